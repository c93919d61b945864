/*
 * Stand-in for a Minecraft server (a host program, not rebuilt): loads the plug-ins in plugins/ by
 * their plugin.yml, runs ticks and async tasks, fires the events JoinChecker handles and reads
 * console verbs. It also runs WebStandIn, the loopback stand-in for Mojang and isSub.php.
 */
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarFile;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;
import org.yaml.snakeyaml.Yaml;

/**
 * Runs console lines in place of player actions, but time only moves between lines: each line and
 * the async work it starts settle, for up to 30 seconds, before the next 50 ms tick, where a real
 * Bukkit server keeps ticking meanwhile.
 */
public final class StandInServer {
    public static StandInServer current;

    public final Map<UUID, Player> online = new ConcurrentHashMap<>();
    public final Map<UUID, String> names = new ConcurrentHashMap<>();
    /**
     * Ops and bans live only in memory and start empty, where a real server loads them from files
     * and saves them there.
     */
    public final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    public final Set<UUID> banned = ConcurrentHashMap.newKeySet();
    public final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    public final ScoreboardManager scoreboardManager = new ScoreboardManager();
    public final PluginManager pluginManager = new PluginManager();
    public final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) { print("CONSOLE", message); }
        public String getName() { return "CONSOLE"; }
        public boolean isOp() { return true; }
    };
    public final WebStandIn web;
    private final PrintStream originalOut = System.out;

    private final StringBuffer output = new StringBuffer();
    private final List<Object[]> plugins = new ArrayList<>(); // {plugin, source (jar File or ClassLoader)}
    private final List<Object[]> handlers = new ArrayList<>(); // {listener, method, plugin}
    private final PriorityQueue<Object[]> tasks = new PriorityQueue<>(Comparator.comparingLong(t -> (Long) t[0]));
    private final ExecutorService async = Executors.newCachedThreadPool();
    private final AtomicInteger asyncRunning = new AtomicInteger();
    private long tick = 0;

    /** Starts the stand-in in the given folder (the server's working directory). */
    public StandInServer(File folder, int webPort) throws IOException {
        current = this;
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            public synchronized void write(int b) {
                originalOut.write(b);
                line.write(b);
                if (b == '\n') {
                    output.append(line.toString(StandardCharsets.UTF_8));
                    line.reset();
                }
            }
        }, true, StandardCharsets.UTF_8));
        web = new WebStandIn(this, folder, webPort);
        System.setProperty("mojang.api", "http://127.0.0.1:" + web.port());
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), Integer.getInteger("standin.port", 8765));
        System.out.println("Web stand-in (Mojang, isSub.php) on http://127.0.0.1:" + server.web.port());
        File[] jars = new File("plugins").listFiles((d, n) -> n.endsWith(".jar"));
        if (jars != null) for (File jar : jars) server.load(jar);
        System.out.println("Done. Verbs: join, leave, as, tab, op, ban, list, ping, wait, reload, stop, or a console command.");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (IOException ignored) {}
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long next = System.currentTimeMillis();
        while (true) {
            String line = lines.poll(Math.max(0, next - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (line != null) {
                System.out.println("> " + line);
                server.run(line);
                if (line.trim().equals("stop")) System.exit(0);
            } else {
                server.tick();
                next += 50;
            }
        }
    }

    /** Loads a plug-in jar with a class loader of its own. */
    public JavaPlugin load(File jar) throws Exception {
        try (JarFile file = new JarFile(jar)) {
            return load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader()), file.getInputStream(file.getEntry("plugin.yml")), jar);
        }
    }

    /** Loads a plug-in whose classes and plugin.yml the given class loader holds. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            return load(loader, in, loader);
        }
    }

    @SuppressWarnings("unchecked")
    private JavaPlugin load(ClassLoader loader, InputStream pluginYml, Object source) throws Exception {
        Map<String, Object> description = new Yaml().load(pluginYml);
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(name, new File("plugins", name), loader);
        Map<String, Object> cmds = (Map<String, Object>) description.get("commands");
        // Only command names are registered: aliases, permissions and usage in plugin.yml are
        // ignored, so an alias reaches no executor, unlike Bukkit.
        if (cmds != null) cmds.keySet().forEach(c -> commands.put(c.toLowerCase(), new PluginCommand(c)));
        plugins.add(new Object[] { plugin, source });
        System.out.println("[INFO] Loading " + name + " " + description.get("version"));
        // Each plug-in gets onLoad and onEnable at once as it loads, where a real server calls
        // onLoad for all plug-ins first and enables them afterwards in dependency order.
        plugin.onLoad();
        plugin.onEnable();
        return plugin;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) handlers.add(new Object[] { listener, m, plugin });
        }
        handlers.sort(Comparator.comparing(h -> ((Method) h[1]).getAnnotation(EventHandler.class).priority()));
    }

    /** Calls every handler of the event's type, in priority order. */
    public <T> T fire(T event) {
        for (Object[] h : new ArrayList<>(handlers)) {
            Method m = (Method) h[1];
            // Every matching handler runs, even on a cancelled event, where Bukkit skips handlers
            // marked ignoreCancelled once the event is cancelled.
            if (!m.getParameterTypes()[0].isInstance(event)) continue;
            try {
                m.invoke(h[0], event);
            } catch (Exception e) {
                System.out.println("[SEVERE] Could not pass " + event.getClass().getSimpleName() + " to " + m.getName());
                (e.getCause() != null ? e.getCause() : e).printStackTrace(System.out);
            }
        }
        return event;
    }

    public void schedule(BukkitRunnable task, long delay) {
        synchronized (tasks) {
            tasks.add(new Object[] { tick + Math.max(0, delay), task });
        }
    }

    public void runAsync(Runnable task) {
        asyncRunning.incrementAndGet();
        async.execute(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            } finally {
                asyncRunning.decrementAndGet();
            }
        });
    }

    /** Runs the main-thread tasks that are due. */
    private void runDue() {
        while (true) {
            Object[] t;
            synchronized (tasks) {
                if (tasks.isEmpty() || (Long) tasks.peek()[0] > tick) return;
                t = tasks.poll();
            }
            BukkitRunnable r = (BukkitRunnable) t[1];
            if (r.isCancelled()) continue;
            try {
                r.run();
            } catch (Throwable e) {
                e.printStackTrace(System.out);
            }
        }
    }

    public void tick() {
        tick++;
        runDue();
    }

    /** Waits until async tasks and queued promises are done, and runs what they scheduled for now. */
    private void settle() {
        long end = System.currentTimeMillis() + 30000;
        do {
            while (asyncRunning.get() > 0 && System.currentTimeMillis() < end) sleep(5);
            ForkJoinPool.commonPool().awaitQuiescence(30, TimeUnit.SECONDS);
            runDue();
        } while (asyncRunning.get() > 0 && System.currentTimeMillis() < end);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Everything printed so far. */
    public String output() {
        return output.toString();
    }

    /** Runs one console line on this (the main) thread and returns what was printed meanwhile. */
    public String run(String line) {
        int start = output.length();
        String[] a = line.trim().split(" ", 3);
        try {
            switch (a[0]) {
                case "join" -> join(a[1]);
                case "leave" -> quit(player(a[1]), "left the game");
                case "as" -> as(player(a[1]), a[2]);
                case "tab" -> tab(player(a[1]), a[2]);
                case "op" -> ops.add(uuid(a[1]));
                case "ban" -> banned.add(uuid(a[1]));
                case "list" -> online.values().forEach(p -> {
                    Team team = scoreboardManager.getMainScoreboard().getEntryTeam(p.getName());
                    System.out.println(p.getName() + " | tab-list name: " + p.getPlayerListName().replace(ChatColor.COLOR_CHAR, '&') + " | team: " + (team == null ? "-" : team.getName()));
                });
                case "ping" -> System.out.println("Max players: " + fire(new ServerListPingEvent(20)).getMaxPlayers());
                case "wait" -> {
                    for (int i = 0; i < Double.parseDouble(a[1]) * 20; i++) tick();
                }
                case "reload" -> {
                    List<Object[]> old = new ArrayList<>(plugins);
                    disableAll();
                    for (Object[] p : old) {
                        if (p[1] instanceof File jar) load(jar);
                        else load((ClassLoader) p[1]);
                    }
                }
                case "stop" -> {
                    disableAll();
                    web.stop();
                    System.setOut(originalOut);
                }
                default -> dispatch(console, line.trim());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("Missing argument: " + line);
        } catch (IllegalStateException e) {
            System.out.println(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        settle();
        return output.substring(start);
    }

    private void disableAll() {
        for (Object[] p : plugins) ((JavaPlugin) p[0]).onDisable();
        plugins.clear();
        handlers.clear();
        commands.clear();
        synchronized (tasks) {
            tasks.clear();
        }
    }

    /** The UUID an offline-mode server gives the name; the name counts as seen from then on. */
    public UUID uuid(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        names.putIfAbsent(uuid, name);
        return uuid;
    }

    private Player player(String name) {
        Player p = online.get(uuid(name));
        if (p == null) throw new IllegalStateException(name + " is not online");
        return p;
    }

    public OfflinePlayer offlinePlayer(UUID uuid) {
        return new StandInPlayer(this, uuid, names.get(uuid));
    }

    private void join(String name) throws Exception {
        UUID uuid = uuid(name);
        if (online.containsKey(uuid)) throw new IllegalStateException(name + " is already online");
        AsyncPlayerPreLoginEvent login = async.submit(() -> fire(new AsyncPlayerPreLoginEvent(name, uuid))).get();
        if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            System.out.println(name + " was refused: " + strip(login.getKickMessage()));
        } else if (banned.contains(uuid)) {
            System.out.println(name + " was refused: You are banned from this server.");
        } else {
            Player player = new StandInPlayer(this, uuid, name);
            online.put(uuid, player);
            // The join line is fixed and printed before the event fires, where Bukkit prints the
            // event's join message, which handlers may change or clear.
            System.out.println(name + " joined the game");
            fire(new PlayerJoinEvent(player, name + " joined the game"));
        }
    }

    /** The player goes offline: leaving, or kicked with a message. */
    public void quit(Player player, String why) {
        if (online.remove(player.getUniqueId()) == null) return;
        System.out.println(player.getName() + " " + strip(why));
        // A kick fires only this quit event, with no PlayerKickEvent first, and the line printed
        // above ignores any quit message handlers set.
        fire(new PlayerQuitEvent(player));
    }

    private void as(Player player, String text) throws Exception {
        if (text.startsWith("/")) {
            if (!fire(new PlayerCommandPreprocessEvent(player, text)).isCancelled()) dispatch(player, text.substring(1));
            return;
        }
        AsyncPlayerChatEvent chat = async.submit(() -> fire(new AsyncPlayerChatEvent(player, text, new HashSet<>(online.values())))).get();
        if (chat.isCancelled()) return;
        // Delivers the original text in a fixed "<name> text" form, where Bukkit sends the event's
        // message and format, which handlers may have changed.
        chat.getRecipients().forEach(p -> p.sendMessage("<" + player.getName() + "> " + text));
        console.sendMessage("<" + player.getName() + "> " + text);
    }

    private void dispatch(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        // The executor's boolean result is ignored, where Bukkit sends the command's usage message
        // when it returns false.
        command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private void tab(Player player, String line) {
        String[] parts = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        // A missing completer gives an empty list here, where Bukkit falls back to matching online
        // player names; a line with no space after the command name also gives none.
        List<String> list = command == null || command.getTabCompleter() == null || parts.length < 2 ? List.of()
                : command.getTabCompleter().onTabComplete(player, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        System.out.println("Completions: " + String.join(", ", list));
    }

    public void print(String receiver, String message) {
        System.out.println("[" + receiver + "] " + strip(message));
    }

    public static String strip(String text) {
        return text == null ? "null" : text.replaceAll(ChatColor.COLOR_CHAR + "[0-9a-fk-orA-FK-OR]", "");
    }
}
