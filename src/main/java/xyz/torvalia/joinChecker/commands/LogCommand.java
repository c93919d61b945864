package xyz.torvalia.joinChecker.commands;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.tomeito_api.subcommand.PlayerOpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;

@SubCommand(
        name = "log",
        usage = "/jr log",
        description = "BANログの表示を切り替えます。"
)
public class LogCommand extends PlayerOpSubCommandExecutor {
    @Override
    public void onCommand(Player player, String[] args) {
        // A player with no stored entry counts as not showing ban logs, as the login gate reads it,
        // so their first use shows them. The inverse of the current value is stored.
        JoinCheckerManager.showBanLogs.add(player.getUniqueId(), !JoinCheckerManager.showBanLogs.getOrDefault(player.getUniqueId(), false));
        JoinChecker.getManager().saveConfig();
        // This reads the value stored just above, so it always has an entry here.
        player.sendMessage(ChatColor.YELLOW + "> BAN情報を" + (JoinCheckerManager.showBanLogs.get(player.getUniqueId()) ? ChatColor.GREEN + "表示するように" : ChatColor.RED + "非表示に") + ChatColor.YELLOW + "しました。");
    }
}
