/*
 * Gives the system data directory and a File for a named entry in public Downloads, which is not
 * created.
 */
package me.altedor.tools;

import android.os.Environment;

import java.io.File;

public class SystemEnv
{
  public static File dataDir() { return Environment.getDataDirectory(); }
  public static File downloadsDir(final String filename) {
    return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
  }
}
