/*
 * Closes the server for operators but sets allowRejoin, so players who already joined can come
 * back. Both /jr open and /jr close clear that flag again.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "close2",
        usage = "/jr close2",
        description = "サーバーを閉鎖します。起動後に参加したプレイヤーは再参加できます。"
)
public class Close2Command extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        JoinCheckerManager.isServerOpen = false;
        JoinCheckerManager.allowRejoin = true;
        Utils.announce(sender, ChatColor.RED + "サーバーを閉鎖しました。" + ChatColor.GOLD + "(参加済みのプレイヤーは再参加できます)");
    }
}
