/*
 * Handles /jr baninfo after Utils.modCheck lets the sender through. In an async task it resolves
 * the name and loads every ban row for that UUID with SqlUtils.getBans. It prints one line per ban
 * with the id, reason, start time, expiry and whether the ban was lifted. An empty history gets a
 * single yellow notice instead.
 */
package xyz.torvalia.joinChecker.commands;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitRunnable;

import util.CollectionList;

import xyz.torvalia.api.MojangAPI;
import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.utils.BanInfo;
import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;
import xyz.torvalia.tomeito_api.subcommand.SubCommandExecutor;

@SubCommand(
        name = "baninfo",
        usage = "/jr baninfo <プレイヤー>",
        description = "プレイヤーのBAN履歴を表示します。"
)
public class BanInfoCommand implements SubCommandExecutor {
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
                // complete() waits for the query to finish; the wait happens on this async thread,
                // not on the server thread.
                CollectionList<BanInfo> bans = SqlUtils.getBans(uuid).complete();
                if (bans.isEmpty()) {
                    sender.sendMessage(ChatColor.YELLOW + "> " + args[0] + "のBAN履歴はありません。");
                    return;
                }
                // A null reason prints as 不明. A stored reason may contain & colour codes, which
                // are turned into colours. Any negative expiresAt prints as 永久, so the -1 written
                // by BanCommand shows as permanent.
                bans.forEach(ban -> sender.sendMessage(ChatColor.GOLD + "ID: " + ChatColor.WHITE + ban.id
                        + ChatColor.GOLD + " 理由: " + ChatColor.WHITE + (ban.reason == null ? "不明" : ChatColor.translateAlternateColorCodes('&', ban.reason))
                        + ChatColor.GOLD + " 日時: " + ChatColor.WHITE + Utils.timestampToDate(ban.timestamp)
                        + ChatColor.GOLD + " 期限: " + ChatColor.WHITE + (ban.expiresAt < 0 ? "永久" : Utils.timestampToDate(ban.expiresAt))
                        + ChatColor.GOLD + " 状態: " + (ban.isUnbanned() ? ChatColor.GREEN + "解除済み" : ChatColor.RED + "BAN中")));
            }
        }.runTaskAsynchronously(JoinChecker.getInstance());
    }
}
