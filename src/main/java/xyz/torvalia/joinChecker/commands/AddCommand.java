/*
 * Handles /jr add for operators. It resolves the given name to a UUID away from the main thread,
 * stores the pair in JoinCheckerManager.throughList, saves the config and announces the result.
 * With no argument it only prints the missing-argument error.
 */
package xyz.torvalia.joinChecker.commands;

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
        name = "add",
        usage = "/jr add <プレイヤー>",
        description = "プレイヤーをスルーリストに追加します。"
)
public class AddCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "> 引数が足りません。");
            return;
        }
        // The name lookup goes through MojangAPI, so the whole body runs as an asynchronous task
        // and the server tick does not wait for the reply.
        new BukkitRunnable() {
            @Override
            public void run() {
                UUID uuid;
                try {
                    uuid = MojangAPI.getUniqueId(args[0]);
                } catch (RuntimeException e) {
                    sender.sendMessage(ChatColor.RED + "プレイヤーが見つかりません。");
                    return;
                }
                JoinCheckerManager.throughList.add(uuid, args[0]);
                JoinChecker.getManager().saveConfig();
                Utils.announce(sender, ChatColor.RED + args[0] + ChatColor.GREEN + "をスルーリストに追加しました。");
            }
        }.runTaskAsynchronously(JoinChecker.getInstance());
    }
}
