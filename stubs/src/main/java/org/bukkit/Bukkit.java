/* Stand-in for Bukkit's API (not served by any registry): only the members JoinChecker calls. */
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scoreboard.ScoreboardManager;

import standin.StandInServer;

public final class Bukkit {
    private Bukkit() {}

    private static StandInServer server() {
        return StandInServer.current;
    }

    /**
     * Returns a fresh copy each call, unlike Bukkit, which returns a reused read-only view of the
     * online players.
     */
    public static Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(server().online.values());
    }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = getPlayer(uuid);
        return player != null ? player : server().offlinePlayer(uuid);
    }

    public static Player getPlayer(UUID uuid) {
        return server().online.get(uuid);
    }

    public static Player getPlayerExact(String name) {
        return server().online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public static Set<OfflinePlayer> getOperators() {
        Set<OfflinePlayer> set = new LinkedHashSet<>();
        server().ops.forEach(uuid -> set.add(getOfflinePlayer(uuid)));
        return set;
    }

    public static ScoreboardManager getScoreboardManager() {
        return server().scoreboardManager;
    }

    public static ConsoleCommandSender getConsoleSender() {
        return server().console;
    }

    public static PluginManager getPluginManager() {
        return server().pluginManager;
    }

    public static PluginCommand getPluginCommand(String name) {
        return server().commands.get(name.toLowerCase());
    }
}
