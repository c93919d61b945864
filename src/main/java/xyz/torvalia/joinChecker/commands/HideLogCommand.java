/*
 * Toggles whether a player's failed-login log is hidden, for operators only. The name is resolved
 * to a UUID in an asynchronous task, the UUID is added to or removed from the shared hideLogs set,
 * the configuration is saved, and every online operator is told the new state.
 */
package xyz.torvalia.joinChecker.commands;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitRunnable;

import xyz.torvalia.api.MojangAPI;
import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "hidelog",
        usage = "/jr hidelog <Player>",
        description = "プレイヤーのログイン失敗ログを非表示にします。"
)
public class HideLogCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (!sender.isOp()) return;
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "> 引数が足りません。 (プレイヤー)");
            return;
        }
        new BukkitRunnable() {
            @Override
            public void run() {
                UUID uuid;
                try {
                    // requireNonNull turns a null lookup result into a NullPointerException, so a
                    // null result and a failed lookup both reach the not-found reply below.
                    uuid = Objects.requireNonNull(MojangAPI.getUniqueId(args[0]));
                } catch (RuntimeException e) {
                    sender.sendMessage(ChatColor.RED + "> プレイヤーが見つかりませんでした。");
                    return;
                }
                // Membership is flipped: a listed UUID is removed and an unlisted one is added, so
                // running the command twice restores the first state.
                if (JoinCheckerManager.hideLogs.contains(uuid)) {
                    JoinCheckerManager.hideLogs.remove(uuid);
                } else {
                    JoinCheckerManager.hideLogs.add(uuid);
                }
                JoinChecker.getManager().saveConfig();
                Utils.getOnlineOperators().forEach((player) -> {
                    player.playSound(player.getLocation(), Utils.BLOCK_NOTE_PLING, 1F, 1F);
                    player.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + sender.getName() + "が" + ChatColor.RED + args[0] + ChatColor.GREEN + "に対してのログイン失敗ログを");
                    // hideLogs is read again after the toggle, so the wording reports the state
                    // that was just saved.
                    player.sendMessage(ChatColor.GREEN + (JoinCheckerManager.hideLogs.contains(uuid) ? "非表示" : "表示するよう") + "にしました。");
                });
            }
        }.runTaskAsynchronously(JoinChecker.getInstance());
    }
}
