/*
 * Flips JoinCheckerManager.allowSubs for /jr sub and announces the new state. GateTest shows that
 * while it is on, a subscribed player gets in and a not-subscribed one is refused with that
 * reason.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "sub",
        usage = "/jr sub",
        description = "SubChecker登録者の参加を切り替えます。"
)
public class SubsCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        JoinCheckerManager.allowSubs = !JoinCheckerManager.allowSubs;
        Utils.announce(sender, "SubChecker登録者の参加を" + (JoinCheckerManager.allowSubs ? ChatColor.GREEN + "許可" : ChatColor.RED + "拒否") + ChatColor.GOLD + "しました。");
    }
}
