/*
 * Runs a Runnable on its own thread. start only launches a thread when none is held, and cancel
 * interrupts the thread and clears it, so a later start launches a new one.
 */
package me.altedor.tools;

public class Async {

    private Runnable task = null;
    private Thread th = null;

    public Async(Runnable task) {
        this.task = task;
    }

    public static final void run(Runnable task) {
        (new Async(task)).start();
    }

    public void start() {
        synchronized (this) {
            if (th == null) {
                th = new Thread(task);
                th.start();
            }
        }
    }

    public void cancel() {
        synchronized (this) {
            if (th != null) th.interrupt();
            th = null;
        }
    }

}
