/*
 * Handles /jr ban after Utils.modCheck lets the sender through. In an async task it resolves the
 * name, stores a permanent ban with the remaining words as the reason, and reads the saved row
 * back. It then kicks the target on the main thread if they are online and announces the new ban
 * id. Each SqlUtils call is blocked on with complete(), so the upsert has finished before
 * getLastBan reads it.
 */
package xyz.torvalia.joinChecker.commands;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import util.CollectionList;
import util.ICollectionList;

import xyz.torvalia.api.MojangAPI;
import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.utils.BanInfo;
import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;
import xyz.torvalia.tomeito_api.subcommand.SubCommandExecutor;

@SubCommand(
        name = "ban",
        usage = "/jr ban <プレイヤー> [理由]",
        description = "プレイヤーを永久BANします。"
)
public class BanCommand implements SubCommandExecutor {
    @Override
    public void onCommand(CommandSender sender, String[] args) {
        if (Utils.modCheck(sender)) return;
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "> 引数が足りません。 (プレイヤー)");
            return;
        }
        new BukkitRunnable() {
            @Override
            public void run() {
                UUID uuid;
                try {
                    uuid = MojangAPI.getUniqueId(args[0]);
                } catch (RuntimeException e) {
                    sender.sendMessage(ChatColor.RED + "> プレイヤーが見つかりませんでした。");
                    return;
                }
                // The player name is dropped so that only the reason words remain. For "/jr ban
                // carol grief ing" the stored reason is "grief ing", and with no extra words it is
                // null.
                CollectionList<String> list = ICollectionList.asList(args);
                list.shift();
                // The console has no UUID, so bans it issues keep a null executor.
                UUID executor = sender instanceof Player ? ((Player) sender).getUniqueId() : null;
                SqlUtils.upsertBan(new BanInfo(-1, uuid, executor, list.isEmpty() ? null : list.join(" "), System.currentTimeMillis(), -1, null, false)).complete();
                // upsertBan gives -1 for a new ban, so the stored ban is read back for its id.
                BanInfo info = SqlUtils.getLastBan(uuid).complete();
                // Bukkit requires kickPlayer to run on the main server thread, so the kick is
                // handed back with runTask instead of running in this async task.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        Player target = Bukkit.getPlayer(uuid);
                        if (target != null) target.kickPlayer(Utils.buildKickMessage(info));
                    }
                }.runTask(JoinChecker.getInstance());
                Utils.announce(sender, ChatColor.RED + args[0] + ChatColor.GREEN + " (ID=" + info.id + ")をBANしました。");
            }
        }.runTaskAsynchronously(JoinChecker.getInstance());
    }
}
