/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package xyz.torvalia.tomeito_api.subcommand;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/** Only operators (the console among them) reach onOpCommand. */
public abstract class OpSubCommandExecutor implements SubCommandExecutor {
    public abstract void onOpCommand(CommandSender sender, String[] args);

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You must be an operator to use this command.");
            return;
        }
        onOpCommand(sender, args);
    }
}
