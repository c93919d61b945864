/*
 * Tests the login gate from the player's side. Each test sets the gate through /jr commands or
 * direct inserts, joins players, and checks whether they joined or were refused, with which
 * message. It also checks what staff who ran /jr log were told. ban writes rows straight into the
 * bans table with timestamp 0, so expiry and unban state can be set freely.
 */
package joinchecker;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Statement;

import org.junit.jupiter.api.Test;

import util.Collection;
import xyz.torvalia.sql.Sequelize;

/** The login gate, with the settings commands it reads. */
class GateTest extends ServerTest {
    private void ban(String name, String reason, long expiresAt, boolean unbanned) throws Exception {
        insert("bans", "uuid", uuid(name).toString(), "reason", reason, "timestamp", 0L, "expiresAt", expiresAt, "unbanned", unbanned);
    }

    @Test
    void closedServerLetsInOnlyTheListedAndOps() throws Exception {
        start();
        assertTrue(run("join alice").contains("alice was refused: > サーバーはまだ解放されていません。"));
        run("op olive", "join bert");
        assertTrue(run("join olive").contains("olive joined the game"));
        run("jr add bert");
        assertTrue(run("join bert").contains("bert joined the game"));
        @SuppressWarnings("unchecked") Collection<Object, String> permanent = (Collection<Object, String>) get("JoinCheckerManager", "permanentThroughList");
        permanent.add(uuid("perm"), "perm");
        assertTrue(run("jr whitelist", "join perm").contains("perm joined the game"));
    }

    @Test
    void whitelistAdmitsOnlyRegisteredPlayers() throws Exception {
        start();
        run("jr open", "join known", "leave known", "jr whitelist");
        assertTrue(run("join newbie").contains("newbie was refused: You are not whitelisted on this server!"));
        assertTrue(run("join known").contains("known joined the game"));
        assertTrue(run("jr whitelist", "join newbie").contains("newbie joined the game"));
    }

    @Test
    void failingLookupsOnAWorkingConnectionEndInTheirFallbacks() throws Exception {
        start();
        try (Statement s = ((Sequelize) get("JoinCheckerManager", "sequelize")).getConnection().createStatement()) {
            s.execute("DROP TABLE players");
            s.execute("DROP TABLE users");
        }
        String out = run("jr open", "join newbie");
        assertTrue(out.contains("newbie joined the game") && !out.contains("StackOverflowError"), "no endless retries");
    }

    @Test
    void fullServerRefusesWhenSponsorAndPlayerSlotsAreFull() throws Exception {
        start();
        run("jr open", "jr count 1", "join alice");
        assertTrue(run("join bob").contains("bob was refused: > [2] サーバーは満員です。"), "free sponsor slots skip the first check");
        run("jr limit 0");
        assertTrue(run("join bob").contains("bob was refused: > [1] サーバーは満員です。"));
        run("op bob");
        assertTrue(run("join bob").contains("bob joined the game"), "ops skip the check");
    }

    @Test
    void databaseBansRefuseWithTheKickMessageUntilTheyLapse() throws Exception {
        start();
        run("jr open", "join carol", "leave carol");
        ban("carol", "old", System.currentTimeMillis() - 1000, false);
        assertTrue(run("join carol").contains("carol joined the game"), "a lapsed ban lets the login go on");
        run("leave carol");
        ban("carol", "spam", System.currentTimeMillis() + 7_200_000L, false);
        String out = run("join carol");
        assertTrue(out.contains("一時的にBANされています。") && out.contains("理由: spam") && out.contains("BAN解除まであと1h59m") && out.contains("ID: 2"), out);
        ban("carol", "perm-old", -1, true);
        ban("carol", "perm", -1, false);
        out = run("join carol");
        assertTrue(out.contains("永久的にBANされています。") && out.contains("理由: perm") && out.contains("ID: 4") && !out.contains("BAN解除まで"), out);
        run("ban carol");
        assertTrue(run("join carol").contains("carol was refused: You are banned from this server."), "vanilla bans are left to the server");
    }

    @Test
    void openServerChecksYouTubeDiscordAndSubscribers() throws Exception {
        start();
        user("yuki", true, null);
        user("dora", false, null);
        config("subscriptions.properties", uuid("sam") + "=subscribed\n" + uuid("nina") + "=not_subscribed\n");
        run("jr open", "jr listener", "op staff", "join staff", "as staff /jr log");
        assertTrue(run("join yuki").contains("yuki was refused: > [2] サーバーは満員です。"));
        run("jr youtube");
        assertTrue(run("join yuki").contains("yuki joined the game"));
        String out = run("join dora");
        assertTrue(out.contains("サンプルチャンネルのメンバーのみ") && out.contains("[staff] [JoinChecker] dora (UUID: " + uuid("dora") + ") がSponsorChecker未登録"), out);
        assertTrue(run("jr discord", "join dora").contains("dora joined the game"));
        run("jr sub");
        assertTrue(run("join sam").contains("sam joined the game"));
        out = run("join nina");
        assertTrue(out.contains("nina was refused: > チャンネル登録されていません。") && out.contains("[staff] [JoinChecker] 理由: チャンネル登録されていません。"), out);
    }

    @Test
    void subscriberErrorNumbersGiveTheirReasons() throws Exception {
        start();
        config("subscriptions.properties", uuid("a") + "=api_error\n" + uuid("c") + "=invalid_token\n");
        run("jr open", "jr listener", "jr sub");
        assertTrue(run("join a").contains("> 登録状況を確認できませんでした。(APIエラー)"));
        assertTrue(run("join b").contains("> SubCheckerに登録されていません。"));
        assertTrue(run("join c").contains("> アクセストークンが無効です。"));
    }

    @Test
    void listenerLimitCountsNonOps() throws Exception {
        start();
        run("jr open", "jr listenersLimit 1", "join alice");
        assertTrue(run("join bob").contains("bob was refused: > [2] サーバーは満員です。"));
        assertTrue(run("jr listenersLimit -1", "join bob").contains("bob joined the game"));
        assertTrue(run("jr listenersLimit x").contains("> /jr listenersLimit <人数 (-1で無制限)>"));
        assertTrue(run("jr count").contains("> /jr count <人数>"));
    }

    @Test
    void repeatPlayersAreRefusedWhenRepeatsAreOff() throws Exception {
        start();
        run("jr open", "op staff", "join staff", "as staff /jr log", "join alice", "join bob", "wait 121", "leave alice", "leave bob", "jr reset");
        assertTrue(run("join alice").contains("alice joined the game"), "repeats are allowed by default");
        String out = run("jr r", "join bob");
        assertTrue(out.contains("bob was refused: > 連戦が拒否されていて") && out.contains("[staff] [JoinChecker] bobが連戦で参加しようとしました。"), out);
        assertTrue(run("jr reset", "join bob").contains("bob joined the game"), "bob was not online two minutes of the game after the reset");
    }

    @Test
    void closeAndClose2() throws Exception {
        start();
        run("jr open", "join alice", "leave alice");
        assertTrue(run("jr close2", "join alice").contains("alice joined the game"));
        run("leave alice");
        assertTrue(run("jr close", "join alice").contains("alice was refused: > サーバーはまだ解放されていません。"));
        run("jr open", "join alice", "wait 121", "leave alice", "jr close2", "jr open", "jr r", "jr reset");
        assertTrue(run("join alice").contains("alice was refused: > 連戦が拒否されていて"), "open ends close2's re-entry pass");
    }

    @Test
    void lotteryEntriesDrawAndPreviousEntrants() throws Exception {
        start();
        assertTrue(run("jr chusen", "join alice").contains("alice was refused: > 抽選に参加しました。"));
        String out = run("jr chusen 1");
        assertTrue(out.contains("当選者(1人): alice"), out);
        assertTrue(run("join bob").contains("bob was refused: > 残念ながら落選となりました。"));
        assertTrue(run("join alice").contains("alice joined the game"));
        run("leave alice", "jr chusen");
        assertTrue(run("join alice").contains("alice was refused: > 前回の抽選に参加したため"));
        assertTrue(run("jr chusen x").contains("> /jr chusen [人数]"));
    }
}
