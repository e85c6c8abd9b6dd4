/*
 * Base for a background job: start runs the subclass's run on a new daemon thread, and stop sets
 * the flag run should poll through isStopped and interrupts that thread.
 */
package me.altedor.tools;

import android.util.Log;

abstract public class ThreadController
{
  public static String TAG = "Main.MeteorD";
  private volatile boolean stopped;
  private Thread thread;
  private String url;

  public static void log(String zMessage) { Log.d(TAG, zMessage); }
  protected abstract void run();

  protected final boolean isStopped() { return this.stopped; }

  /**
   * Each start replaces the tracked thread.
   */
  public void start(){
    synchronized(this) {
      stopped = false;
      thread = new Thread(this::run);
      thread.setDaemon(true);
      thread.start();
    }
  }

  public void stop(){
    synchronized(this) {
      stopped = true;
      if (this.thread != null) this.thread.interrupt();
      thread = null;
    }
  }
}
