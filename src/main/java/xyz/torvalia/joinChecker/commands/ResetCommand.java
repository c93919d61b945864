/*
 * Moves the repeat-game record forward by one game for /jr reset. The players of the current game
 * become previouslyJoined, joined starts empty, and both are saved with saveConfig.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import util.CollectionList;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "reset",
        usage = "/jr reset",
        description = "連戦の記録を次のゲームへ進めます。"
)
public class ResetCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        // As a restart does: this game's players become the previous game's.
        JoinCheckerManager.previouslyJoined = JoinCheckerManager.joined;
        // A new list is created instead of clearing the old one, because previouslyJoined now
        // points at that old list object.
        JoinCheckerManager.joined = new CollectionList<>();
        JoinChecker.getManager().saveConfig();
        Utils.announce(sender, ChatColor.GREEN + "連戦の記録をリセットしました。");
    }
}
