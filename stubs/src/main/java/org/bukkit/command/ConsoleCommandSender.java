/* Stand-in for Bukkit's API (not served by any registry): only the members JoinChecker calls. */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
