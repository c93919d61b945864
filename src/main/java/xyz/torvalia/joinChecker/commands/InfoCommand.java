/*
 * Prints the gate settings for /jr info. It shows open or closed, the repeat-game flag, the three
 * player limits, each admission toggle, the lottery flag from ChusenCommand.on and the names on
 * the through list. It only reads the shared static fields and changes nothing.
 */
package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "info",
        usage = "/jr info",
        description = "現在の設定を表示します。"
)
public class InfoCommand extends OpSubCommandExecutor {
    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        sender.sendMessage(ChatColor.GOLD + "サーバー: " + (JoinCheckerManager.isServerOpen ? ChatColor.GREEN + "開放中" : ChatColor.RED + "閉鎖中"));
        sender.sendMessage(ChatColor.GOLD + "連戦: " + onOff(JoinCheckerManager.oneMoreGame));
        // The limits are printed raw, so a listener limit of -1 set through /jr listenersLimit
        // appears as -1 rather than as a word.
        sender.sendMessage(ChatColor.GOLD + "最大人数: " + ChatColor.WHITE + JoinCheckerManager.maximumPlayers
                + ChatColor.GOLD + " スポンサー枠: " + ChatColor.WHITE + JoinCheckerManager.sponsorsLimit
                + ChatColor.GOLD + " リスナー枠: " + ChatColor.WHITE + JoinCheckerManager.normalPlayersLimit);
        sender.sendMessage(ChatColor.GOLD + "YouTube: " + onOff(JoinCheckerManager.allowYT) + ChatColor.GOLD + " SubChecker: " + onOff(JoinCheckerManager.allowSubs)
                + ChatColor.GOLD + " Discord: " + onOff(JoinCheckerManager.allowDiscord) + ChatColor.GOLD + " リスナー: " + onOff(JoinCheckerManager.allowNoob)
                + ChatColor.GOLD + " ホワイトリスト: " + onOff(JoinCheckerManager.whitelist));
        sender.sendMessage(ChatColor.GOLD + "抽選: " + onOff(ChusenCommand.on));
        sender.sendMessage(ChatColor.GOLD + "スルーリスト: " + ChatColor.WHITE + JoinChecker.getManager().getAllNames().join(", "));
    }

    /**
     * Turns a flag into green ON or red OFF so that every toggle line reads the same way.
     */
    private static String onOff(boolean value) {
        return value ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF";
    }
}
