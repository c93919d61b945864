/*
 * Prints the version key from JoinCheckerManager.version for /jr version, or 不明 when the key is
 * absent. Like the other OpSubCommandExecutor commands, it needs operator rights.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "version",
        usage = "/jr version",
        description = "バージョンを表示します。"
)
public class VersionCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        sender.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + "バージョン: " + ChatColor.WHITE + JoinCheckerManager.version.getString("version", "不明"));
    }
}
