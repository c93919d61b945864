/*
 * Flips JoinCheckerManager.allowNoob, the flag InfoCommand shows as リスナー, for /jr listener. It
 * announces green 許可 when the flag becomes true and red 拒否 when false, and each call reverses the
 * previous one.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "listener",
        usage = "/jr listener",
        description = "リスナーの参加を切り替えます。"
)
public class ListenerCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        JoinCheckerManager.allowNoob = !JoinCheckerManager.allowNoob;
        Utils.announce(sender, "リスナーの参加を" + (JoinCheckerManager.allowNoob ? ChatColor.GREEN + "許可" : ChatColor.RED + "拒否") + ChatColor.GOLD + "しました。");
    }
}
