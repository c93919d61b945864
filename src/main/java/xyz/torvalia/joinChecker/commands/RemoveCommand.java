/*
 * Removes a player from the shared through list unless they are on the permanent through list. The
 * name is first checked against the permanent list's values. It is then resolved through the
 * public Mojang profile endpoint, and the resulting UUID is checked against the permanent list's
 * keys before removal and a config save.
 */
package xyz.torvalia.joinChecker.commands;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitRunnable;
import org.json.JSONObject;

import util.JSONAPI;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.tomeito_api.TomeitoAPI;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "remove",
        usage = "/jr remove <プレイヤー>",
        description = "プレイヤーをスルーリストから削除します。"
)
public class RemoveCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "> 引数が足りません。");
            return;
        }
        // This check needs no web request and compares the name exactly as typed. The UUID check
        // inside the task covers a permanent player whose stored name differs from the argument.
        if (JoinCheckerManager.permanentThroughList.containsValue(args[0])) {
            sender.sendMessage(ChatColor.RED + "> このプレイヤーはスルーリストから削除できません。");
            return;
        }
        // The Mojang lookup and the config save run in an asynchronous task, off the main server
        // thread.
        new BukkitRunnable() {
            @Override
            public void run() {
                JSONAPI.Response<JSONObject> response =
                        new JSONAPI("https://api.mojang.com/users/profiles/minecraft/" + args[0])
                                .call(JSONObject.class);
                // Any status other than 200 is treated as an unknown player.
                if (response.getResponseCode() != 200) {
                    sender.sendMessage(ChatColor.RED + "プレイヤーが見つかりません。");
                    return;
                }
                JSONObject json = response.getResponse();
                // The profile id is 32 hex digits without dashes, e.g.
                // 0123456789abcdef0123456789abcdef becomes 01234567-89ab-cdef-0123-456789abcdef.
                UUID uuid = TomeitoAPI.uuidFromStringWithoutDashes(json.getString("id"));
                if (JoinCheckerManager.permanentThroughList.containsKey(uuid)) {
                    sender.sendMessage(ChatColor.RED + "> このプレイヤーはスルーリストから削除できません。");
                    return;
                }
                // The success message below is sent whether or not the UUID was on the list.
                JoinCheckerManager.throughList.remove(uuid);
                JoinChecker.getManager().saveConfig();
                sender.sendMessage(ChatColor.GREEN + "> スルーリストからプレイヤーを削除しました。");
            }
        }.runTaskAsynchronously(JoinChecker.getInstance());
    }
}
