/*
 * Runs both steps of /jr chusen for operators. With no argument it starts a fresh lottery; with a
 * count it draws that many distinct winners at random and closes the lottery. The static fields
 * are shared state, so the draw only sees players who reached pendingEntries while on was true.
 */
package xyz.torvalia.joinChecker.commands;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import util.CollectionList;

import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.tomeito_api.subcommand.OpSubCommandExecutor;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;
import xyz.torvalia.tomeito_api.utils.TypeUtil;

/**
 * The lottery the login gate reads: while on, connecting players are entered into pendingEntries;
 * the draw puts the winners into entries. previousEntries holds those who entered the previous
 * lottery.
 */
@SubCommand(
        name = "chusen",
        usage = "/jr chusen [人数]",
        description = "抽選を開始します。人数を指定すると当選者を抽選します。"
)
public class ChusenCommand extends OpSubCommandExecutor {
    public static boolean on = false;
    public static CollectionList<UUID> pendingEntries = new CollectionList<>();
    public static CollectionList<UUID> entries = new CollectionList<>();
    public static CollectionList<UUID> previousEntries = new CollectionList<>();

    @Override
    public void onOpCommand(CommandSender sender, String[] args) {
        if (args.length == 0) {
            // The old list object is moved before the new empty lists are made; doing these steps
            // the other way round would lose it.
            previousEntries = pendingEntries;
            pendingEntries = new CollectionList<>();
            entries = new CollectionList<>();
            on = true;
            Utils.announce(sender, ChatColor.GREEN + "抽選を開始しました。");
            return;
        }
        if (!TypeUtil.isInt(args[0])) {
            sender.sendMessage(ChatColor.RED + "> /jr chusen [人数]");
            return;
        }
        // The LinkedHashSet removes duplicate UUIDs while keeping entry order, so a player entered
        // twice gets only one chance.
        CollectionList<UUID> candidates = new CollectionList<>(new LinkedHashSet<>(pendingEntries));
        Collections.shuffle(candidates);
        // The count is clamped to 0..size. With 3 candidates, a count of 5 draws all 3 and -2
        // draws none, instead of subList throwing.
        entries = new CollectionList<>(candidates.subList(0, Math.max(0, Math.min(Integer.parseInt(args[0]), candidates.size()))));
        on = false;
        Utils.announce(sender, ChatColor.GREEN + "抽選を行いました。当選者(" + entries.size() + "人): " + ChatColor.WHITE + entries.map(u -> Bukkit.getOfflinePlayer(u).getName()).join(", "));
    }
}
