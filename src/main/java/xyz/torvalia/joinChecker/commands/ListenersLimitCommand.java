/*
 * Sets JoinCheckerManager.normalPlayersLimit from /jr listenersLimit, where the usage text gives
 * -1 as unlimited. GateTest shows a limit of 1 refusing a second non-op with [2], while -1 lets
 * that player in.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;
import xyz.torvalia.tomeito_api.utils.TypeUtil;

@SubCommand(
        name = "listenersLimit",
        usage = "/jr listenersLimit <人数 (-1で無制限)>",
        description = "リスナー枠を設定します。"
)
public class ListenersLimitCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        // A missing or non-integer argument such as "x" only repeats the usage line and leaves the
        // limit unchanged.
        if (args.length == 0 || !TypeUtil.isInt(args[0])) {
            sender.sendMessage(ChatColor.RED + "> /jr listenersLimit <人数 (-1で無制限)>");
            return;
        }
        JoinCheckerManager.normalPlayersLimit = Integer.parseInt(args[0]);
        Utils.announce(sender, "リスナー枠を" + ChatColor.RED + args[0] + ChatColor.GOLD + "人に設定しました。");
    }
}
