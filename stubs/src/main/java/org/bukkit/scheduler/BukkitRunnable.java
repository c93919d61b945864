/* Stand-in for Bukkit's API (not served by any registry): only the members JoinChecker calls. */
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInServer;

/** Delays are in ticks (20 a second); sync tasks run on the stand-in server's tick thread. */
public abstract class BukkitRunnable implements Runnable {
    private volatile boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    public void runTask(JavaPlugin plugin) {
        runTaskLater(plugin, 0);
    }

    public void runTaskLater(JavaPlugin plugin, long delay) {
        StandInServer.current.schedule(this, delay);
    }

    public void runTaskAsynchronously(JavaPlugin plugin) {
        StandInServer.current.runAsync(this);
    }
}
