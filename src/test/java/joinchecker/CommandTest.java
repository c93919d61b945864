/*
 * Drives /jr commands through the ServerTest helpers. Each test calls start(), passes
 * console-style lines to run (join, leave, op, "as <player> <command>", "tab <player> <text>") and
 * checks the output it returns. Lines prefixed with [name] are what that player was told. Some
 * tests also write rows with insert, or reach manager fields through get, to check the database
 * side.
 */
package joinchecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import xyz.torvalia.sql.Table;
import xyz.torvalia.sql.options.FindOptions;

/** /jr as staff type it. */
class CommandTest extends ServerTest {
    @Test
    void tabCompletionIsForOperatorsAndFilters() throws Exception {
        start();
        run("jr open", "op bob", "join bob", "join dave");
        assertTrue(run("tab dave jr o").contains("Completions: \n"));
        assertTrue(run("tab bob jr o").contains("Completions: open\n"));
        assertTrue(run("tab bob jr x:CL").contains("Completions: close, close2\n"));
        assertTrue(run("tab bob jr mod r").contains("Completions: remove\n"));
        assertTrue(run("tab bob jr ban d").contains("Completions: dave\n"));
        assertTrue(run("tab bob jr count 9").contains("Completions: 9, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99\n"));
    }

    @Test
    void onlyOpsAndModeratorsReachTheCommand() throws Exception {
        start();
        run("jr open", "op bob", "join bob", "join mia", "join dave");
        assertTrue(run("as dave /jr baninfo dave").contains("[dave] > 権限がありません。"));
        run("as bob /jr mod add mia");
        assertTrue(run("as mia /jr baninfo dave").contains("[mia] > daveのBAN履歴はありません。"));
        assertTrue(run("as mia /jr open").contains("[mia] You must be an operator"));
        assertTrue(run("jr").contains("/jr open - サーバーを開放します。"));
    }

    @Test
    void logShowsBanLogsFromTheFirstUse() throws Exception {
        start();
        run("op bob", "join bob");
        assertTrue(run("as bob /jr log").contains("[bob] > BAN情報を表示するようにしました。"));
        assertTrue(run("as bob /jr log").contains("[bob] > BAN情報を非表示にしました。"));
    }

    @Test
    void banKicksAndHidelogHidesTheLoginLog() throws Exception {
        start();
        run("jr open", "op bob", "join bob", "as bob /jr log", "join carol");
        String out = run("jr ban carol grief ing");
        assertTrue(out.contains("carol was kicked: あなたはサーバーから永久的にBANされています。") && out.contains("[bob] [JoinChecker] CONSOLEがcarol (ID=1)をBANしました。"), out);
        out = run("join carol");
        assertTrue(out.contains("[bob] [JoinChecker] BANされているプレイヤー(carol)が参加しようとしました。") && out.contains("[bob] [JoinChecker] BANされている理由: grief ing"), out);
        assertTrue(run("as bob /jr hidelog carol").contains("[bob] 非表示にしました。"));
        out = run("join carol");
        assertTrue(out.contains("carol was refused") && !out.contains("[bob]"), out);
        assertTrue(run("jr ban nobody").contains("> プレイヤーが見つかりませんでした。"));
        assertTrue(run("as bob /jr hidelog nobody").contains("> プレイヤーが見つかりませんでした。"));
    }

    @Test
    void banInfoUnbanAndReban() throws Exception {
        start();
        run("join carol", "jr ban carol x");
        assertTrue(run("jr baninfo carol").matches("(?s).*ID: 1 理由: x 日時: \\d+/\\d+/\\d+ \\d+:\\d\\d:\\d\\d 期限: 永久 状態: BAN中.*"));
        run("op bob", "join bob");
        assertTrue(run("as bob /jr unban 1").contains("[bob] [JoinChecker] bobがcarol (ID=1)のBANを解除しました。"));
        assertTrue(run("join carol").contains("carol was refused: > サーバーはまだ解放されていません。"));
        assertTrue(run("jr baninfo carol").contains("状態: 解除済み"));
        assertTrue(run("as bob /jr reban 1").contains("[bob] [JoinChecker] bobが1のBAN解除を元に戻しました。"));
        assertTrue(run("join carol").contains("永久的にBANされています。"));
        assertTrue(run("as bob /jr unban 9").contains("> 指定されたBan IDが見つかりません。"));
    }

    @Test
    void moderatorsAreAddedListedAndRemoved() throws Exception {
        start();
        run("op bob", "join bob", "join mia");
        assertTrue(run("as bob /jr mod add mia").contains("[bob] モデレーターにmiaを追加しました。"));
        assertTrue(run("as bob /jr mod list").contains("[bob] モデレーター: mia"));
        assertTrue(run("as bob /jr mod remove mia").contains("[bob] モデレーターからmiaを削除しました。"));
        assertTrue(run("as bob /jr mod list").contains("[bob] モデレーター: \n"));
    }

    @Test
    void throughListAddAndRemove() throws Exception {
        start();
        run("join carol", "jr add carol");
        assertTrue(run("join carol").contains("carol joined the game"));
        run("leave carol");
        assertTrue(run("jr remove carol").contains("> スルーリストからプレイヤーを削除しました。"));
        assertTrue(run("join carol").contains("carol was refused"));
        assertTrue(run("jr remove guest_alpha").contains("> このプレイヤーはスルーリストから削除できません。"));
        assertTrue(run("jr add nobody").contains("プレイヤーが見つかりません。"));
    }

    @Test
    void removeSubDeletesTheToken() throws Exception {
        start();
        run("join sam");
        insert("user_token", "token", "t", "uuid", uuid("sam").toString());
        assertTrue(run("jr removesub sam").contains("プレイヤーをSubCheckerから削除しました。"));
        Table tokens = (Table) get("JoinCheckerManager", "user_token");
        assertNull(tokens.findOne(new FindOptions.Builder().addWhere("uuid", uuid("sam").toString()).build()).complete());
        assertTrue(run("jr removesub nobody").contains("プレイヤーが見つかりません。"));
    }
}
