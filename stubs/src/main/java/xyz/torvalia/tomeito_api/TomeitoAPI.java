/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package xyz.torvalia.tomeito_api;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandExecutor;
import org.bukkit.entity.Player;

import util.CollectionList;
import xyz.torvalia.tomeito_api.subcommand.SubCommand;
import xyz.torvalia.tomeito_api.subcommand.SubCommandExecutor;

public class TomeitoAPI {
    private static final TomeitoAPI INSTANCE = new TomeitoAPI();

    public static TomeitoAPI getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the command's executor: the check runs first, then the @SubCommand class of the package
     * named by the first argument, with the rest. No or an unknown subcommand lists them all.
     */
    public void registerCommands(ClassLoader loader, String command, String packageName, CommandExecutor check) {
        Map<String, SubCommandExecutor> subCommands = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Map<String, SubCommand> info = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        try {
            for (String className : classNames(loader, packageName)) {
                Class<?> clazz = Class.forName(className, true, loader);
                SubCommand sub = clazz.getAnnotation(SubCommand.class);
                if (sub == null) continue;
                subCommands.put(sub.name(), (SubCommandExecutor) clazz.getDeclaredConstructor().newInstance());
                info.put(sub.name(), sub);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not register the subcommands of " + packageName, e);
        }
        Bukkit.getPluginCommand(command).setExecutor((sender, cmd, label, args) -> {
            if (!check.onCommand(sender, cmd, label, args)) return true;
            SubCommandExecutor executor = args.length == 0 ? null : subCommands.get(args[0]);
            if (executor == null) {
                info.values().forEach(s -> sender.sendMessage(ChatColor.GREEN + s.usage() + ChatColor.GRAY + " - " + ChatColor.YELLOW + s.description()));
                return true;
            }
            executor.onCommand(sender, Arrays.copyOfRange(args, 1, args.length));
            return true;
        });
    }

    /** The classes of the package, in a jar or a classes folder that the loader reads. */
    private static List<String> classNames(ClassLoader loader, String packageName) throws Exception {
        String path = packageName.replace('.', '/');
        List<String> names = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources(path))) {
            if (url.getProtocol().equals("jar")) {
                JarURLConnection conn = (JarURLConnection) url.openConnection();
                conn.setUseCaches(false);
                try (JarFile jar = conn.getJarFile()) {
                    jar.stream().map(e -> e.getName())
                            .filter(n -> n.startsWith(path + "/") && n.endsWith(".class") && n.indexOf('/', path.length() + 1) < 0)
                            .forEach(n -> names.add(n.substring(0, n.length() - 6).replace('/', '.')));
                }
            } else {
                String[] files = new File(url.toURI()).list((d, n) -> n.endsWith(".class"));
                if (files != null) for (String n : files) names.add(packageName + "." + n.substring(0, n.length() - 6));
            }
        }
        return names;
    }

    public static CollectionList<Player> getOnlineOperators() {
        return new CollectionList<Player>(Bukkit.getOnlinePlayers()).filter(Player::isOp);
    }

    public static UUID uuidFromStringWithoutDashes(String s) {
        return UUID.fromString(s.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
    }
}
