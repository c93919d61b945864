/*
 * Flips JoinCheckerManager.whitelist for /jr whitelist. GateTest shows that while it is on, only
 * players who joined before may enter, and that turning it off lets newcomers in again.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "whitelist",
        usage = "/jr whitelist",
        description = "ホワイトリストの状態を切り替えます。"
)
public class WhitelistCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        JoinCheckerManager.whitelist = !JoinCheckerManager.whitelist;
        Utils.announce(sender, "ホワイトリストの状態を" + (JoinCheckerManager.whitelist ? ChatColor.GREEN + "有効に" : ChatColor.RED + "無効に") + ChatColor.GOLD + "しました。");
    }
}
