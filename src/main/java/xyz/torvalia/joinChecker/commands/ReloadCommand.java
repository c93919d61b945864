/*
 * Calls init() on the manager for /jr reload, which per its description rereads the settings and
 * reconnects the database. RlCommand inherits this method under the name rl.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "reload",
        usage = "/jr reload",
        description = "設定を再読み込みし、データベースに再接続します。"
)
public class ReloadCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        JoinChecker.getManager().init();
        Utils.announce(sender, ChatColor.GREEN + "設定を再読み込みしました。");
    }
}
