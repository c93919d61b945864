/*
 * Deletes a player's SubChecker registration. An online player's UUID is taken on the calling
 * thread. Otherwise the name is resolved through the Mojang API inside an asynchronous task, and
 * the UUID is then passed to SqlUtils for removal.
 */
package xyz.torvalia.joinChecker.commands;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import xyz.torvalia.api.MojangAPI;
import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "removesub",
        usage = "/jr removesub <プレイヤー>",
        description = "プレイヤーのSubChecker登録を削除します。"
)
public class RemoveSubCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) return;
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "/jr removesub <プレイヤー> " + ChatColor.GRAY + "- " + ChatColor.YELLOW + "プレイヤーのSubChecker登録を削除します。");
            return;
        }
        // A one-element array lets the anonymous task below store the UUID it looks up, since a
        // captured local variable must be effectively final.
        UUID[] target = new UUID[] { null };
        // getPlayerExact matches the full name only, so a partial name falls through to the Mojang
        // lookup.
        Player pl = Bukkit.getPlayerExact(args[0]);
        if (pl != null) target[0] = pl.getUniqueId();
        new BukkitRunnable() {
            @Override
            public void run() {
                if (target[0] == null) {
                    try {
                        target[0] = MojangAPI.getUniqueId(args[0]);
                    } catch (RuntimeException e) {
                        sender.sendMessage(ChatColor.RED + "プレイヤーが見つかりません。");
                        return;
                    }
                }
                SqlUtils.removeSubCheckerEntry(target[0]);
                sender.sendMessage(ChatColor.GREEN + "プレイヤーをSubCheckerから削除しました。");
            }
        }.runTaskAsynchronously(JoinChecker.getInstance());
    }
}
