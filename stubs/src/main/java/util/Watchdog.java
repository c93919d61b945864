/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package util;

import xyz.torvalia.tomeito_api.utils.Log;

/** Runs a task on a thread of its own; a failure or a time-out is logged with its name. */
public class Watchdog {
    private final String name;
    private final Runnable runnable;
    private final long timeout;

    public Watchdog(String name, Runnable runnable, long timeoutMillis) {
        this.name = name;
        this.runnable = runnable;
        this.timeout = timeoutMillis;
    }

    private Thread thread() {
        Thread thread = new Thread(() -> {
            try {
                runnable.run();
            } catch (Throwable t) {
                Log.error("Watchdog " + name + " failed: " + t);
                t.printStackTrace(System.out);
            }
        }, name);
        thread.setDaemon(true);
        return thread;
    }

    public void start() {
        thread().start();
    }

    /** Waits until the task is done or the timeout has passed. */
    public void startAwait() {
        Thread thread = thread();
        thread.start();
        try {
            thread.join(timeout);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (thread.isAlive()) Log.error("Watchdog " + name + " timed out after " + timeout + "ms");
    }
}
