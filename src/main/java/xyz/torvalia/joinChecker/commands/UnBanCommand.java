/*
 * Lifts a ban by its numeric ID. Unlike the operator-only commands, access is decided by
 * Utils.modCheck. In an asynchronous task the ban is loaded and rewritten with the unban fields
 * set, and every online operator is told the banned player's name and the ID returned by the
 * write.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import xyz.torvalia.api.MojangAPI;
import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.utils.BanInfo;
import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;
import xyz.torvalia.tomeito_api.subcommand.SubCommandExecutor;
import xyz.torvalia.tomeito_api.utils.TypeUtil;

@SubCommand(
        name = "unban",
        usage = "/jr unban <Ban ID>",
        description = "指定したIDに関連付けられているBANを解除します。"
)
public class UnBanCommand implements SubCommandExecutor {
    @Override
    public void onCommand(CommandSender sender, String[] args) {
        // A true result ends the command before any argument is read.
        if (Utils.modCheck(sender)) return;
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "> 引数が足りません。 (Ban ID)");
            return;
        }
        new BukkitRunnable() {
            @Override
            public void run() {
                if (!TypeUtil.isInt(args[0])) {
                    sender.sendMessage(ChatColor.RED + "> /jr unban <Ban ID>");
                    return;
                }
                int id = Integer.parseInt(args[0]);
                BanInfo info = SqlUtils.getBan(id).complete();
                if (info == null) {
                    sender.sendMessage(ChatColor.RED + "> 指定されたBan IDが見つかりません。");
                    return;
                }
                // The unbanning executor is the sender's UUID for a player, and null for the
                // console or any other non-player sender. Every other field is copied unchanged.
                BanInfo newInfo = new BanInfo(info.id, info.uuid, info.executor, info.reason, info.timestamp, info.expiresAt, sender instanceof Player ? ((Player) sender).getUniqueId() : null, true);
                // The ID shown in the notice is the value upsertBan returns, not the typed
                // argument.
                int newId = SqlUtils.upsertBan(newInfo).complete();
                // The banned player's current name is looked up from the UUID stored in the ban
                // record. When the lookup fails, the UUID is shown instead.
                String name;
                try {
                    name = MojangAPI.getName(info.uuid);
                } catch (RuntimeException e) {
                    name = info.uuid.toString();
                }
                // name is assigned in both the try and the catch, so it is not effectively final.
                // This copy lets the lambda capture it.
                String finalName = name;
                Utils.getOnlineOperators().forEach((player) -> player.sendMessage(ChatColor.GREEN + "[JoinChecker] " + sender.getName() + "が" +
                        ChatColor.RED + finalName + ChatColor.GREEN + " (ID=" + newId + ")のBANを解除しました。"));
            }
        }.runTaskAsynchronously(JoinChecker.getInstance());
    }
}
