/*
 * Holds the plugin's join settings and shared player lists in public static fields that other code
 * reads and writes. An instance loads them from config.yml in init, registers the plugin's
 * listeners and the "jr" command, then connects to the database through a Watchdog and defines the
 * users, players, user_token, bans and moderators tables. The constructor must run before init
 * because it creates the config providers. saveConfig writes only some of the static fields back
 * to the yaml file.
 */
package xyz.torvalia.joinChecker;

import java.sql.Driver;
import java.sql.SQLException;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

import util.Collection;
import util.CollectionList;
import util.ICollectionList;
import util.Watchdog;

import xyz.torvalia.joinChecker.utils.ModeratorList;
import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.sql.DataType;
import xyz.torvalia.sql.Sequelize;
import xyz.torvalia.sql.Table;
import xyz.torvalia.sql.TableDefinition;
import xyz.torvalia.tomeito_api.TomeitoAPI;
import xyz.torvalia.tomeito_api.providers.ConfigProvider;
import xyz.torvalia.tomeito_api.utils.Log;

public class JoinCheckerManager extends DataType<String> {
    public static boolean isServerOpen = false;
    public static boolean oneMoreGame = true;
    public static int maximumPlayers = 100;
    /**
     * UUID to name pairs read from the "throughList" config section and written back by
     * saveConfig. init adds to this map without clearing it, so a reload keeps earlier entries.
     */
    public static Collection<UUID, String> throughList = new Collection<>();
    /**
     * Filled only by the static block below and never written to the config file.
     */
    public static Collection<UUID, String> permanentThroughList = new Collection<>();
    public static Collection<UUID, Boolean> showBanLogs = new Collection<>();
    public static CollectionList<UUID> hideLogs = new CollectionList<>();
    private final ConfigProvider config;
    public static boolean allowSubs = false;
    public static boolean allowYT = false;
    public static boolean allowDiscord = false;
    public static boolean allowNoob = true;
    public static boolean whitelist = false;
    public static boolean debug = false;
    public static int normalPlayersLimit = -1;
    /**
     * Loaded from the "joined" config key on each init. saveConfig writes the separate joined list
     * under that key, so those UUIDs become this list on the next init.
     */
    public static CollectionList<UUID> previouslyJoined = new CollectionList<>();
    public static CollectionList<UUID> joined = new CollectionList<>();
    public static ConfigProvider version;
    /**
     * False while init is running and true once it has finished, whether or not the database
     * connection succeeded.
     */
    public static boolean init = false;
    public static String base_url = null;
    public static int sponsorsLimit = 100;
    public static boolean allowRejoin = false;
    /**
     * Set to true only at the very end of the first init call.
     */
    private static boolean eventsRegistered = false;
    /**
     * These stay null until the Watchdog connection task succeeds. If a reload fails, they keep
     * the values from the previous connection.
     */
    public static Sequelize sequelize = null;
    public static Table users = null;
    public static Table players = null;
    public static Table user_token = null;
    public static Table bans = null;
    public static ModeratorList moderators = null;
    public static CollectionList<UUID> hasJoinedBefore = new CollectionList<>();
    public static CollectionList<UUID> qualified = new CollectionList<>();
    public static Collection<UUID, String> discordIDs = new Collection<>();
    public static CollectionList<UUID> verifiedDiscord = new CollectionList<>();
    public static CollectionList<UUID> subbed = new CollectionList<>();
    public static boolean lobby = false;

    // players that are always allowed to join
    static {
        permanentThroughList.add(UUID.fromString("24a39443-20f5-44e4-9095-7d17e2412bfa"), "guest_alpha");
        permanentThroughList.add(UUID.fromString("9f317138-f088-4480-babb-fc91a6d0a5a8"), "guest_bravo");
        permanentThroughList.add(UUID.fromString("1865ab8c-700b-478b-9b52-a8c58739df1a"), "guest_charlie");
        permanentThroughList.add(UUID.fromString("5b905498-a19d-40f8-8a57-427f4c0c0279"), "guest_delta");
        permanentThroughList.add(UUID.fromString("78bf4b09-6645-47bb-87ca-098f2f6501c7"), "guest_echo");
        permanentThroughList.add(UUID.fromString("271e8a5d-da46-46fb-9f35-f2ffe382cfd0"), "guest_foxtrot");
    }

    /**
     * Creates the config providers, call {@link #init} to load the settings.
     */
    public JoinCheckerManager() {
        super("TEXT", "VARCHAR(255)");
        Log.info("> Loading config");
        // Both paths are relative to the server's working directory.
        this.config = new ConfigProvider("./plugins/JoinChecker/config.yml");
        version = new ConfigProvider("./plugins/JoinChecker/version.yml");
    }

    /**
     * Initializes everything. Call this to sync your manager object's content list with the file.
     */
    public void init() {
        // Clears the flag first so readers can tell that a reload is in progress.
        init = false;
        lobby = this.config.getBoolean("lobby", false);
        // Resets the per-player caches so that data from the previous load does not survive a
        // reload.
        SqlUtils.cachedRank.clear();
        hasJoinedBefore = new CollectionList<>();
        qualified = new CollectionList<>();
        discordIDs = new Collection<>();
        verifiedDiscord = new CollectionList<>();
        subbed = new CollectionList<>();
        {
            // The section may be missing, which gives null. Each key must parse as a UUID and each
            // value must be a String, or the load throws.
            Map<String, Object> rawThroughList = config.getConfigSectionValue("throughList", false);
            if (rawThroughList != null)
                rawThroughList.forEach((s, o) -> throughList.add(UUID.fromString(s), (String) o));
        }
        // Rebuilds the map from the section by turning each key into a UUID and casting each value
        // to Boolean.
        showBanLogs = new Collection<>(config.getConfigSectionValue("showBanLogs", true)).map((s, o) -> UUID.fromString(s), (s, o) -> (Boolean) o);
        maximumPlayers = config.getInt("maximumPlayers", 114514);
        hideLogs = ICollectionList.asList(config.getStringList("hideLogs")).map(UUID::fromString);
        // Reads the four db.yt.* settings. If any of them is missing, the connection task below
        // falls back to in-memory SQLite.
        String db_host = config.getString("db.yt.host"), db_name = config.getString("db.yt.name"), db_user = config.getString("db.yt.user"), db_pass = config.getString("db.yt.password");
        base_url = config.getString("base_url", "https://join.example/v1/");
        previouslyJoined = ICollectionList.asList(config.getStringList("joined")).map(UUID::fromString);
        Log.info("> Registering events");
        // eventsRegistered ensures listeners are registered only on the first init(), so a reload
        // does not attach the handlers twice.
        if (!eventsRegistered) Bukkit.getPluginManager().registerEvents(JoinChecker.getInstance(), JoinChecker.getInstance());
        Log.info("> Registering commands");
        // Bukkit returns null here if "jr" is not declared for the plugin, and that would throw
        // before the commands are registered.
        Bukkit.getPluginCommand("jr").setTabCompleter(new TabCompletion());
        // Registers the command classes from the commands package under "jr". When
        // Utils.modCheck(sender) is true, the sender gets a red no-permission message and the
        // callback returns false.
        TomeitoAPI.getInstance().registerCommands(JoinChecker.getClassLoaderStatic(), "jr", "xyz.torvalia.joinChecker.commands", (sender, command, label, args) -> {
            if (Utils.modCheck(sender)) {
                sender.sendMessage(ChatColor.RED + "権限がありません。");
                return false;
            }
            return true;
        });
        Log.info("> Connecting to database");
        // The connection work runs through Watchdog's startAwait, and init sets its flag only
        // after this step.
        new Watchdog("JoinCheckerManager#connect", () -> {
            try {
                try {
                    // On a reload this closes the previous connection. A failure, or a connection
                    // that was never opened, is ignored.
                    if (sequelize != null) sequelize.close();
                } catch (SQLException | NullPointerException ignored) {}
                if (db_host == null || db_name == null || db_user == null || db_pass == null) {
                    Log.warn("Host, name, user, or password was null, using memory storage");
                    sequelize = new Sequelize("jdbc:sqlite::memory:"); // use sqlite in memory
                } else {
                    sequelize = new Sequelize(db_host, db_name, db_user, db_pass);
                }
                // The user and password are passed to authenticate as connection properties, along
                // with the two reconnect settings.
                Properties prop = new Properties();
                // Properties refuses null values, which the in-memory path has.
                if (db_user != null) prop.setProperty("user", db_user);
                if (db_pass != null) prop.setProperty("password", db_pass);
                prop.put("maxReconnects", "2");
                prop.put("autoReconnect", "true");
                Log.info("> Authenticating with database");
                Driver driver = null;
                // Tries the newer MySQL driver class first and the older one second. If neither
                // loads, the NoSuchElementException is caught by the outer handler, and the tables
                // keep the values they had before.
                try {
                    driver = (com.mysql.cj.jdbc.Driver) Class.forName("com.mysql.cj.jdbc.Driver").newInstance(); // instantiate the MySQL driver
                } catch (ReflectiveOperationException cn) {
                    Log.warn("Could not load com.mysql.cj.jdbc.Driver");
                }
                if (driver == null) {
                    try {
                        driver = (com.mysql.cj.jdbc.Driver) Class.forName("com.mysql.jdbc.Driver").newInstance();
                    } catch (ReflectiveOperationException cn) {
                        Log.warn("Could not load com.mysql.jdbc.Driver");
                    }
                }
                if (driver == null) throw new NoSuchElementException("Could not find any MySQL drivers");
                sequelize.authenticate(driver, prop);
                Log.debug("> Connection: " + sequelize.getConnection());
                Log.info("> Connected to database");
                // Each user row is keyed by minecraft_id and links to a user_id. The qualified
                // column defaults to 0, and sponsor_rank may be null.
                users = sequelize.define("users",
                        new TableDefinition.Builder("minecraft_id", DataType.STRING).setAllowNull(false).setPrimaryKey(true).build(),
                        new TableDefinition.Builder("user_id", DataType.STRING).setAllowNull(false).build(),
                        new TableDefinition.Builder("qualified", DataType.BOOLEAN).setAllowNull(false).setDefaultValue(0).build(),
                        new TableDefinition.Builder("sponsor_rank", DataType.STRING).setAllowNull(true).build()
                );
                players = sequelize.define("players",
                        new TableDefinition.Builder("uuid", DataType.STRING).setAllowNull(false).setPrimaryKey(true).build()
                );
                user_token = sequelize.define("user_token",
                        new TableDefinition.Builder("token", DataType.STRING).build(),
                        new TableDefinition.Builder("uuid", DataType.STRING).build()
                );
                // Bans use an auto-increment id, so one UUID can have several rows. Both timestamp
                // and expiresAt are required BIGINT values.
                bans = sequelize.define("bans", new TableDefinition.Builder("id", DataType.INT).setAllowNull(false).setPrimaryKey(true).setAutoIncrement(true).build(),
                        new TableDefinition.Builder("uuid", DataType.STRING).setAllowNull(false).build(),
                        new TableDefinition.Builder("executor", DataType.STRING).build(),
                        new TableDefinition.Builder("reason", DataType.STRING).setAllowNull(true).build(),
                        new TableDefinition.Builder("timestamp", DataType.BIGINT).setAllowNull(false).build(),
                        new TableDefinition.Builder("expiresAt", DataType.BIGINT).setAllowNull(false).build(),
                        new TableDefinition.Builder("unbanner", DataType.STRING).build(),
                        new TableDefinition.Builder("unbanned", DataType.BOOLEAN).setDefaultValue(false).setAllowNull(true).build()
                );
                moderators = new ModeratorList(sequelize.define("moderators",
                        new TableDefinition.Builder("uuid", DataType.STRING).setAllowNull(false).setPrimaryKey(true).build(),
                        new TableDefinition.Builder("name", DataType.STRING).build()
                ));
                Log.info("> Syncing data");
                // Called only after every define, so sync covers all five tables.
                sequelize.sync();
                Log.info("> Database is ready");
            } catch (Exception e) {
                Log.error("An error occurred while connecting to database");
                e.printStackTrace();
                if (e instanceof SQLException) {
                    SQLException se = (SQLException) e;
                    Log.error("SQLState: " + se.getSQLState());
                    Log.error("VendorError: " + se.getErrorCode());
                }
            }
        }, 15000).startAwait();
        JoinCheckerManager.init = true;
        eventsRegistered = true;
    }

    /**
     * Returns config provider class
     * @return {@link ConfigProvider}
     */
    public ConfigProvider getConfig() {
        return this.config;
    }

    /**
     * Gets all names in {@link #throughList}
     * @return the list
     */
    public CollectionList<String> getAllNames() {
        // Returns only the stored names; the UUID keys are left out.
        return throughList.valuesList();
    }

    /**
     * Saves this manager's contents to the yaml file
     */
    public void saveConfig() {
        // Persists five values: joined, maximumPlayers, throughList, showBanLogs and hideLogs.
        // Other settings, such as lobby, are never written here. UUIDs are turned into strings so
        // the yaml file holds plain text keys and values.
        this.config.set("joined", joined.map(UUID::toString).toList());
        this.config.set("maximumPlayers", maximumPlayers);
        this.config.set("throughList", throughList.map((u, s) -> u.toString(), (u, s) -> s));
        this.config.set("showBanLogs", showBanLogs.map((u, b) -> u.toString(), (u, b) -> b));
        this.config.set("hideLogs", hideLogs.map(UUID::toString).toList());
        this.config.save();
    }
}
