/*
 * Decodes percent-encoded text as UTF-8, then runs a fixed list of regex replacements that also
 * unwrap double-encoded escapes and drop backslashes; failures are skipped so the input passes
 * through as far as it got.
 */
package me.altedor.tools;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public final class UTF8Decoder
{
  public static final String decode(String text) { return decodeText(text, utf8Charset()); }

  /**
   * Finds UTF-8 among installed charsets by canonical name or the alias unicode-1-1-utf-8,
   * throwing UnsupportedCharsetException when neither exists.
   */
  private static Charset utf8Charset() {
    for (Map.Entry<String, Charset> entry : Charset.availableCharsets().entrySet()) {
      if ("UTF-8".equals(entry.getKey()))
        return entry.getValue();
      for (String alias : entry.getValue().aliases()) {
        if ("unicode-1-1-utf-8".equals(alias))
          return entry.getValue();
      }
    }

    throw new UnsupportedCharsetException("utf-8");
  }

  public static Charset charset() { return utf8Charset(); }

  private static String decodeText(String text, Charset zCharset) {
    // A malformed escape such as a lone % makes URLDecoder throw; the text then stays undecoded
    // and only the list below applies.
    try { text = URLDecoder.decode(text, zCharset.name()); } catch (Exception e) {}

    for (Map.Entry<String, String> replacement : decodingList()) {
      try { text = text.replaceAll(replacement.getKey(), replacement.getValue()); } catch (Exception e) {}
    }

    return text;
  }

  private static List<Map.Entry<String, String>> decodingList() {
    List<Map.Entry<String, String>> list = new ArrayList<>();

    // Keys are regexes and order matters: double-encoded %25xx forms come before %25, so %2525
    // becomes %, whereas running %25 first would leave %25.
    list.add(new AbstractMap.SimpleImmutableEntry("%253A", ":"));
    list.add(new AbstractMap.SimpleImmutableEntry("%252F", "/"));
    list.add(new AbstractMap.SimpleImmutableEntry("%253F", "?"));
    list.add(new AbstractMap.SimpleImmutableEntry("%253D", "="));
    list.add(new AbstractMap.SimpleImmutableEntry("%2526", "&"));
    list.add(new AbstractMap.SimpleImmutableEntry("%2525", "%"));
    list.add(new AbstractMap.SimpleImmutableEntry("%253B", ";"));
    list.add(new AbstractMap.SimpleImmutableEntry("%2522", "\""));
    list.add(new AbstractMap.SimpleImmutableEntry("%25", "%"));
    list.add(new AbstractMap.SimpleImmutableEntry("%26", "&"));
    list.add(new AbstractMap.SimpleImmutableEntry("%3D", "="));
    list.add(new AbstractMap.SimpleImmutableEntry("%2F", "/"));
    list.add(new AbstractMap.SimpleImmutableEntry("%2C", ","));
    list.add(new AbstractMap.SimpleImmutableEntry("%3B", ";"));
    list.add(new AbstractMap.SimpleImmutableEntry("%3A", ":"));
    list.add(new AbstractMap.SimpleImmutableEntry("%2B", "+"));
    list.add(new AbstractMap.SimpleImmutableEntry("%3F", "?"));
    list.add(new AbstractMap.SimpleImmutableEntry("%22", "\""));
    list.add(new AbstractMap.SimpleImmutableEntry(Matcher.quoteReplacement("\\"), ""));
    list.add(new AbstractMap.SimpleImmutableEntry("u0026", "&"));

    return list;
  }
}
