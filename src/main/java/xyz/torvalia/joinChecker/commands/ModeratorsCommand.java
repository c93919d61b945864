/*
 * Manages the moderator list through add, remove and list actions given as the first argument. Add
 * and remove resolve the given name to a UUID asynchronously, then write to the shared moderators
 * store and confirm to the player. List reads the store's values and joins them into one line. A
 * missing or unknown action, or a missing name, shows the usage block instead.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import util.Collection;

import xyz.torvalia.api.MojangAPI;
import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.tomeito_api.subcommand.PlayerOpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        description = "モデレーターの管理をします。",
        name = "mod",
        usage = "/jr mod [add/remove/list]"
)
public class ModeratorsCommand extends PlayerOpSubCommandExecutor {
    @Override
    public void onCommand(Player player, String[] args) {
        if (args.length == 0) {
            sendUsage(player);
            return;
        }
        // Actions are matched without regard to case, so ADD and add both take this branch.
        if (args[0].equalsIgnoreCase("add")) {
            if (args.length == 1) {
                sendUsage(player);
                return;
            }
            MojangAPI.getUniqueIdAsync(args[1])
                    .then((uuid) -> {
                        // The entry stores the name exactly as typed, keyed by the resolved UUID.
                        // That typed name is what list later shows, and complete() holds the
                        // confirmation until the write is done.
                        JoinCheckerManager.moderators.add(uuid, args[1]).complete();
                        return null;
                    })
                    .then((n) -> {
                        player.sendMessage(ChatColor.GREEN + "モデレーターに" + ChatColor.LIGHT_PURPLE + args[1] + ChatColor.GREEN + "を追加しました。");
                        return null;
                    })
                    .queue();
        } else if (args[0].equalsIgnoreCase("remove")) {
            if (args.length == 1) {
                sendUsage(player);
                return;
            }
            // Removal is keyed by the resolved UUID, not by the typed name, and complete() waits
            // for the delete before the confirmation is sent.
            MojangAPI.getUniqueIdAsync(args[1])
                    .then((uuid) -> {
                        JoinCheckerManager.moderators.remove(uuid).complete();
                        return null;
                    })
                    .then((n) -> {
                        player.sendMessage(ChatColor.GREEN + "モデレーターから" + ChatColor.LIGHT_PURPLE + args[1] + ChatColor.GREEN + "を削除しました。");
                        return null;
                    })
                    .queue();
        } else if (args[0].equalsIgnoreCase("list")) {
            // Only the map's values, the names stored by add, are listed, with a yellow comma
            // between green names.
            JoinCheckerManager.moderators.toMap()
                    .then(Collection::valuesList)
                    .then((names) -> {
                        player.sendMessage(ChatColor.GREEN + "モデレーター: " + names.join(ChatColor.YELLOW + ", " + ChatColor.GREEN));
                        return null;
                    })
                    .queue();
        } else sendUsage(player);
    }

    /**
     * Prints the three action forms between two divider lines. It is also the reply for any
     * unrecognised first argument.
     */
    public void sendUsage(Player player) {
        player.sendMessage(ChatColor.AQUA + "------------------------------");
        player.sendMessage(ChatColor.GREEN + "/jr mod add <player> " + ChatColor.GRAY + "- " + ChatColor.LIGHT_PURPLE + "モデレーターを追加します。");
        player.sendMessage(ChatColor.GREEN + "/jr mod remove <player> " + ChatColor.GRAY + "- " + ChatColor.LIGHT_PURPLE + "モデレーターを削除します。");
        player.sendMessage(ChatColor.GREEN + "/jr mod list <player> " + ChatColor.GRAY + "- " + ChatColor.LIGHT_PURPLE + "モデレーター一覧を表示します。");
        player.sendMessage(ChatColor.AQUA + "------------------------------");
    }
}
