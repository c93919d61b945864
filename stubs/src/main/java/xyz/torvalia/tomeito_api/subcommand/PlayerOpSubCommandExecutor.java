/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package xyz.torvalia.tomeito_api.subcommand;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Only a player who is an operator reaches onCommand(Player, String[]). */
public abstract class PlayerOpSubCommandExecutor implements SubCommandExecutor {
    public abstract void onCommand(Player player, String[] args);

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        if (!(sender instanceof Player) || !sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "This command is for operators in the game.");
            return;
        }
        onCommand((Player) sender, args);
    }
}
