/*
 * Closes the server for operators with no exception. isServerOpen becomes false and allowRejoin is
 * cleared, which undoes an earlier /jr close2, then the change is announced.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "close",
        usage = "/jr close",
        description = "サーバーを閉鎖します。"
)
public class CloseCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        JoinCheckerManager.isServerOpen = false;
        JoinCheckerManager.allowRejoin = false;
        Utils.announce(sender, ChatColor.RED + "サーバーを閉鎖しました。");
    }
}
