/*
 * Flips JoinCheckerManager.allowYT for /jr youtube and announces 許可 or 拒否. GateTest shows a player
 * added with user(name, true, null) refused as full while it is off and admitted once it is on.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "youtube",
        usage = "/jr youtube",
        description = "YouTubeメンバーの参加を切り替えます。"
)
public class YouTubeCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        JoinCheckerManager.allowYT = !JoinCheckerManager.allowYT;
        Utils.announce(sender, "YouTubeメンバーの参加を" + (JoinCheckerManager.allowYT ? ChatColor.GREEN + "許可" : ChatColor.RED + "拒否") + ChatColor.GOLD + "しました。");
    }
}
