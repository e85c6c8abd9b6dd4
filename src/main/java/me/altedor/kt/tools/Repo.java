/*
 * Turns a path under the external storage root into a display label: root/Music/Rock becomes
 * "Music | Rock", and the root itself becomes "Home".
 */
package me.altedor.kt.tools;

import android.os.Environment;

import java.io.File;

public class Repo {

    public static File getUserFilesDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    public static String formatRelativeToUserFilesDir(File fullPath) {
        String relativeName = fullPath.getPath().replace(getUserFilesDirectory().getPath(), "");
        return relativeName.trim().isEmpty() ? "Home" : relativeName
                .replaceFirst("/", "")
                .replace("/", " | ");
    }
}
