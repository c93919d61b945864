/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package xyz.torvalia.tomeito_api.subcommand;

import org.bukkit.command.CommandSender;

public interface SubCommandExecutor {
    void onCommand(CommandSender sender, String[] args);
}
