/*
 * Flips JoinCheckerManager.allowDiscord on each call and announces the new state: green 許可 when it
 * becomes true, red 拒否 when false. This command does not call saveConfig, so the change only lives
 * in the static field.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "discord",
        usage = "/jr discord",
        description = "Discord認証済みプレイヤーの参加を切り替えます。"
)
public class DiscordCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        JoinCheckerManager.allowDiscord = !JoinCheckerManager.allowDiscord;
        Utils.announce(sender, "Discord認証済みプレイヤーの参加を" + (JoinCheckerManager.allowDiscord ? ChatColor.GREEN + "許可" : ChatColor.RED + "拒否") + ChatColor.GOLD + "しました。");
    }
}
