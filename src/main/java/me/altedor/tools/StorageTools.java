/*
 * Returns how many bytes this app may still write on the volume holding the public Downloads
 * directory.
 */
package me.altedor.tools;

import android.os.Environment;

import java.io.File;

public final class StorageTools
{
  public static long usableSizeOfPublicStorage() {
    File parentFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile();
    Environment.getDataDirectory();
    return parentFile.getUsableSpace();
  }
}
