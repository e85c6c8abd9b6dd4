#!/usr/bin/env bash
# Unzips the AARs that Maven copied to target/aar and target/aar-test, puts their classes on the
# class paths (target/classes, target/test-classes) and links the app's and the AARs' resources
# with Debian's aapt into R.java (target/generated-sources/r) and the resource apk Robolectric loads.
set -euo pipefail
framework_res=$1
cd "$(dirname "$0")/.."
out=target
rm -rf $out/aar-unpacked $out/generated-sources/r
mkdir -p $out/aar-unpacked $out/generated-sources/r $out/robolectric $out/classes $out/test-classes

res_args=(-S src/main/res)
packages=()
for aar in $out/aar/*.aar; do
  dir=$out/aar-unpacked/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $out/classes -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in $out/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  dir=$out/aar-unpacked/test-$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $out/test-classes -x 'META-INF/*'
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$framework_res" -J $out/generated-sources/r --extra-packages "$extra" \
  -F $out/robolectric/resources.ap_
