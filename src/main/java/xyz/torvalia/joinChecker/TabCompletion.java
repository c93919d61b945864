/*
 * Supplies tab completion for the jr command to operators only, while everyone else gets an empty
 * list. The first argument is completed from a fixed list of subcommands. The second depends on
 * the first: numbers from Utils.create100List, online player names, or the mod actions. A third
 * argument is completed only after "mod add" or "mod remove". Every filtered list goes through
 * filterArgsList.
 */
package xyz.torvalia.joinChecker;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.HumanEntity;

import util.CollectionList;

import xyz.torvalia.joinChecker.utils.Utils;

public class TabCompletion implements TabCompleter {
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.isOp()) return Collections.emptyList();
        // With no arguments the full subcommand list comes back unfiltered.
        if (args.length == 0) {
            return Arrays.asList("open", "close", "count", "info", "add", "close2", "remove", "log", "reset", "r", "youtube", "listenersLimit", "listener", "ban", "discord", "version", "whitelist", "reload", "rl", "sub", "limit", "chusen", "hidelog", "reban", "baninfo", "mod");
        } else if (args.length == 1) {
            return filterArgsList(new CollectionList<>(new String[] { "open", "close", "count", "info", "add", "close2", "remove", "log", "reset", "r", "youtube", "listenersLimit", "listener", "ban", "discord", "version", "whitelist", "reload", "rl", "sub", "limit", "chusen", "hidelog", "reban", "baninfo", "mod" }), args[0]);
        } else if (args.length == 2) {
            if ("count".equals(args[0])) {
                return filterArgsList(Utils.create100List(), args[1]);
            } else if ("add".equals(args[0])) {
                return filterArgsList(Utils.getOnlinePlayers().map(HumanEntity::getName), args[1]);
            } else if ("remove".equals(args[0])) {
                return filterArgsList(Utils.getOnlinePlayers().map(HumanEntity::getName), args[1]);
            } else if ("ban".equals(args[0])) {
                return filterArgsList(Utils.getOnlinePlayers().map(HumanEntity::getName), args[1]);
            } else if ("mod".equals(args[0])) {
                return filterArgsList(CollectionList.of("add", "remove", "list"), args[1]);
            } else if ("listenersLimit".startsWith(args[0])) {
                return filterArgsList(Utils.create100List(), args[1]);
            } else if ("chusen".startsWith(args[0])) {
                return filterArgsList(Utils.create100List(), args[1]);
            }
        } else if (args.length == 3) {
            if ("mod".equals(args[0])) {
                if ("add".equals(args[1]) || "remove".equals(args[1])) {
                    return filterArgsList(Utils.getOnlinePlayers().map(HumanEntity::getName), args[2]);
                }
            }
        }
        // This is reached for unknown subcommands and for longer argument lists.
        return Collections.emptyList();
    }

    /**
     * Keeps the candidates that start with the typed text, ignoring case. On both sides,
     * everything up to the last colon is dropped first. For example, typed "x:OP" becomes "op",
     * which matches "open".
     */
    private CollectionList<String> filterArgsList(CollectionList<String> list, String s) {
        return list.filter(candidate -> candidate.toLowerCase().replaceAll(".*:(.*)", "$1").startsWith(s.toLowerCase().replaceAll(".*:(.*)", "$1")));
    }
}
