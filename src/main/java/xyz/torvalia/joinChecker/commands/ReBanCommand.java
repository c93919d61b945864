/*
 * Reverses an unban, for operators only. In an asynchronous task it loads a ban record by its
 * numeric ID, writes it back with the unban fields cleared, and tells every online operator.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitRunnable;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.utils.BanInfo;
import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;
import xyz.torvalia.tomeito_api.utils.TypeUtil;

@SubCommand(
        name = "reban",
        usage = "/jr reban <Ban ID>",
        description = "UnBanされたBANを再度Banします。"
)
public class ReBanCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        // A sender that is not an operator gets no reply at all.
        if (!sender.isOp()) return;
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "> 引数が足りません。 (Ban ID)");
            return;
        }
        new BukkitRunnable() {
            @Override
            public void run() {
                // The ID is checked inside the task, so parseInt below only sees an argument that
                // isInt accepted.
                if (!TypeUtil.isInt(args[0])) {
                    sender.sendMessage(ChatColor.RED + "> /jr reban <Ban ID>");
                    return;
                }
                int id = Integer.parseInt(args[0]);
                BanInfo info = SqlUtils.getBan(id).complete();
                if (info == null) {
                    sender.sendMessage(ChatColor.RED + "> 指定されたBan IDが見つかりません。");
                    return;
                }
                // All fields are copied except the last two, which are set to null and false. The
                // unban command writes the opposite there: its executor's UUID and true.
                BanInfo newInfo = new BanInfo(info.id, info.uuid, info.executor, info.reason, info.timestamp, info.expiresAt, null, false);
                SqlUtils.upsertBan(newInfo).complete();
                Utils.getOnlineOperators().forEach((player) -> player.sendMessage(ChatColor.GREEN + "[JoinChecker] " + sender.getName() + "が" + ChatColor.RED + args[0] + ChatColor.GREEN + "のBAN解除を元に戻しました。"));
            }
        }.runTaskAsynchronously(JoinChecker.getInstance());
    }
}
