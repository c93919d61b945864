package joinchecker;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;

import standin.StandInServer;
import xyz.torvalia.sql.Table;
import xyz.torvalia.sql.options.InsertOptions;

/**
 * Starts the stand-in server in the test's working directory and loads the plug-in the way the
 * server does (plugin.yml, onLoad, onEnable), each test with fresh plug-in classes and so fresh
 * static state and a fresh in-memory database.
 */
abstract class ServerTest {
    static final Path DATA = Path.of("plugins", "JoinChecker");
    StandInServer server;
    ClassLoader plugin;

    /** Starts with config.yml holding base_url (the web stand-in) and the given lines. */
    void start(String... config) throws Exception {
        if (Files.exists(DATA)) try (Stream<Path> files = Files.walk(DATA)) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        Files.createDirectories(DATA);
        server = new StandInServer(new File("."), 0);
        Files.writeString(DATA.resolve("config.yml"), "base_url: http://127.0.0.1:" + server.web.port() + "\n" + String.join("\n", config) + "\n");
        URL classes = new URL(getClass().getClassLoader().getResource("plugin.yml").toString().replace("plugin.yml", ""));
        plugin = new URLClassLoader(new URL[] { classes }, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith("xyz.torvalia.joinChecker.")) return super.loadClass(name, resolve);
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    return c != null ? c : findClass(name);
                }
            }
        };
        server.load(plugin);
        run("wait 0.05"); // one tick, as a server runs before players can connect
    }

    @AfterEach
    void stop() {
        if (server != null) server.run("stop");
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(server.run(line));
        return out.toString();
    }

    /** A static field of a plug-in class, such as ("JoinCheckerManager", "joined"). */
    Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    private Field field(String cls, String name) throws Exception {
        String pkg = cls.endsWith("Command") ? "commands." : cls.startsWith("JoinChecker") ? "" : "utils.";
        Field f = Class.forName("xyz.torvalia.joinChecker." + pkg + cls, true, plugin).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    UUID uuid(String name) {
        return server.uuid(name);
    }

    /** Inserts a row into a table of the plug-in's database: column, value, column, value... */
    void insert(String table, Object... values) throws Exception {
        InsertOptions.Builder row = new InsertOptions.Builder();
        for (int i = 0; i < values.length; i += 2) row.addValue((String) values[i], values[i + 1]);
        ((Table) get("JoinCheckerManager", table)).insert(row.build()).complete();
    }

    /** A users row: qualified or not, with a sponsor rank or null. */
    void user(String name, boolean qualified, String rank) throws Exception {
        insert("users", "minecraft_id", uuid(name).toString().replace("-", ""), "user_id", "d-" + name, "qualified", qualified, "sponsor_rank", rank);
    }

    void config(String name, String text) throws Exception {
        Files.writeString(Path.of(name), text, StandardCharsets.UTF_8);
    }
}
