/*
 * Flips JoinCheckerManager.oneMoreGame for /jr r; InfoCommand shows this flag as 連戦. GateTest
 * starts with repeats allowed, so the first /jr r makes players from the previous game be refused.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "r",
        usage = "/jr r",
        description = "連戦の許可/拒否を切り替えます。"
)
public class OneMoreGameCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        JoinCheckerManager.oneMoreGame = !JoinCheckerManager.oneMoreGame;
        Utils.announce(sender, "連戦を" + (JoinCheckerManager.oneMoreGame ? ChatColor.GREEN + "許可" : ChatColor.RED + "拒否") + ChatColor.GOLD + "しました。");
    }
}
