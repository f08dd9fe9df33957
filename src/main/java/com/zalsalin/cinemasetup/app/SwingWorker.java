package com.zalsalin.cinemasetup.app;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a new thread, then finished() on the event thread.
 */
public abstract class SwingWorker {

    private Object value;
    private Thread thread;

    /**
     * Computes the value to be returned by get(); runs on the worker thread.
     */
    public abstract Object construct();

    /**
     * Called on the event thread after construct() has returned.
     */
    public void finished() {
    }

    /**
     * @return the value that construct() returned, waiting for it if needed
     */
    public Object get() {
        Thread t = thread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return value;
    }

    /**
     * Starts the worker thread.
     */
    public void start() {
        thread = new Thread(new Runnable() {
            public void run() {
                value = construct();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        finished();
                    }
                });
            }
        });
        thread.start();
    }
}
