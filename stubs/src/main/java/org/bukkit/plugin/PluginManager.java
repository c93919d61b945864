/* Stand-in for Bukkit's API (not served by any registry): only the members JoinChecker calls. */
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInServer;

public class PluginManager {
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        StandInServer.current.registerEvents(listener, plugin);
    }
}
