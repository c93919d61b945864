/*
 * Sets JoinCheckerManager.maximumPlayers from /jr count, writes it at once with saveConfig, then
 * announces the new value.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;
import xyz.torvalia.tomeito_api.utils.TypeUtil;

@SubCommand(
        name = "count",
        usage = "/jr count <人数>",
        description = "最大人数を設定します。"
)
public class CountCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        // A missing argument or a non-integer such as "x" prints the usage line and changes
        // nothing. isInt is checked first so that parseInt is not reached with such input.
        if (args.length == 0 || !TypeUtil.isInt(args[0])) {
            sender.sendMessage(ChatColor.RED + "> /jr count <人数>");
            return;
        }
        JoinCheckerManager.maximumPlayers = Integer.parseInt(args[0]);
        JoinChecker.getManager().saveConfig();
        Utils.announce(sender, "最大人数を" + ChatColor.RED + args[0] + ChatColor.GOLD + "人に設定しました。");
    }
}
