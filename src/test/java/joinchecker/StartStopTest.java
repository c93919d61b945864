/*
 * Drives the plug-in's life cycle through the console harness. It covers start-up on the in-memory
 * database or on MariaDB, and what onDisable saves to config.yml and how logins are refused after
 * it. It also covers the record of players who stayed two minutes and how the next start reads it
 * back, plus the ping's maximum players, /jr info and version, and /jr reload.
 */
package joinchecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Start and stop, the two-minute record, the server list ping, /jr info, version and reload. */
class StartStopTest extends ServerTest {
    @Test
    void startsWithTheInMemoryDatabaseAndHandlesPlayersOnlineAfterAReload() throws Exception {
        start();
        String out = server.output();
        assertTrue(out.contains("using memory storage") && out.contains("> Database is ready") && out.contains("Enabled Join Checker."), out);
        assertTrue(Files.readString(DATA.resolve("version.yml")).startsWith("version: "));
        // A fresh start reports the server as closed until jr open is run.
        assertTrue(run("jr info").contains("サーバー: 閉鎖中"));
        run("op bob", "join bob");
        // After a server reload the already online bob must be handled again as a joining player;
        // the one-second wait lets the scheduled work run.
        assertTrue(run("reload", "wait 1").contains("Calling PlayerJoinEvent for bob"));
    }

    /** .ci/run starts MariaDB with this database and user. */
    @Test
    void startsWithMariaDB() throws Exception {
        // Needs MariaDB listening on port 3306; dropping the plug-in's tables makes each run start
        // from empty ones.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/joinchecker", "joinchecker", "joinchecker")) {
            c.createStatement().execute("DROP TABLE IF EXISTS users, players, user_token, bans, moderators");
        }
        // These lines form the nested YAML block db → yt, which replaces the memory storage.
        start("db:", "  yt:", "    host: 127.0.0.1:3306", "    name: joinchecker", "    user: joinchecker", "    password: joinchecker");
        String out = server.output();
        assertFalse(out.contains("memory storage"), out);
        assertTrue(out.contains("> Database is ready"), out);
        run("join carol", "jr ban carol cheat");
        // The ban is stored in the database, so carol's next login is refused as permanently
        // banned.
        assertTrue(run("join carol").contains("永久的にBANされています"));
    }

    @Test
    void stopSavesTheConfigAndRefusesLogins() throws Exception {
        start();
        // carol joins after jr open and stays 121 seconds, past the two minutes, so her UUID
        // should appear in the saved joined list.
        run("join bob", "jr count 7", "jr add bob", "jr open", "join carol", "wait 121");
        Object joinChecker = get("JoinChecker", "instance");
        // The plug-in's classes live in their own class loader, so onDisable is reached by
        // reflection on the static instance.
        joinChecker.getClass().getMethod("onDisable").invoke(joinChecker);
        String config = Files.readString(DATA.resolve("config.yml"));
        assertTrue(config.contains("maximumPlayers: 7") && config.contains(uuid("bob") + ": bob") && config.contains("- " + uuid("carol")), config);
        // Once disabled, a login is refused because the database is no longer loaded.
        assertTrue(run("join dave").contains("データベースの読み込みが完了していないため"));
    }

    @Test
    void recordsPlayersOnlineTwoMinutesForTheNextStart() throws Exception {
        start();
        // alice is online 60 + 59 + 2 = 121 seconds and is recorded; bob leaves after 59 seconds
        // and is not.
        run("jr open", "join alice", "wait 60", "join bob", "wait 59", "leave bob", "wait 2");
        assertEquals(List.of(uuid("alice")), get("JoinCheckerManager", "joined"));
        run("jr count 100");
        stop();
        // start clears the data folder, so the previous run's record is handed back through the
        // config by hand.
        start("joined: [" + uuid("alice") + "]");
        assertEquals(List.of(uuid("alice")), get("JoinCheckerManager", "previouslyJoined"));
    }

    @Test
    void pingReportsMaximumPlayers() throws Exception {
        start("maximumPlayers: 30");
        assertTrue(run("ping").contains("Max players: 30"));
    }

    @Test
    void infoAndVersionShowTheState() throws Exception {
        start();
        // jr limit 3 shows in /jr info as the sponsor slot count.
        run("join carol", "jr add carol", "jr open", "jr youtube", "jr limit 3");
        String info = run("jr info");
        assertTrue(info.contains("サーバー: 開放中") && info.contains("スポンサー枠: 3") && info.contains("YouTube: ON") && info.contains("スルーリスト: carol"), info);
        assertTrue(run("jr version").contains("バージョン: 1.0.0"));
    }

    @Test
    void reloadReadsTheConfigAgain() throws Exception {
        start();
        // Overwrites the live config; both jr reload and its alias rl must reread it.
        config("plugins/JoinChecker/config.yml", "maximumPlayers: 12\n");
        assertTrue(run("jr reload", "ping").contains("Max players: 12"));
        config("plugins/JoinChecker/config.yml", "maximumPlayers: 13\n");
        assertTrue(run("jr rl", "ping").contains("Max players: 13"));
    }
}
