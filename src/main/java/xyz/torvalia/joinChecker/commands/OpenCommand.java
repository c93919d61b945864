/*
 * Opens the server for operators. isServerOpen becomes true and allowRejoin is cleared, so any
 * pass granted by /jr close2 ends here, as GateTest.closeAndClose2 checks.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "open",
        usage = "/jr open",
        description = "サーバーを開放します。"
)
public class OpenCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        JoinCheckerManager.isServerOpen = true;
        JoinCheckerManager.allowRejoin = false;
        Utils.announce(sender, ChatColor.GREEN + "サーバーを開放しました。");
    }
}
