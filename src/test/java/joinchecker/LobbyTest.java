/*
 * Checks, through the console harness, three things. With lobby: true, each joining player gets a
 * rank team and a coloured tab-list name, and chat carries the rank prefix. Without that setting
 * chat keeps the usual format. Players who are not op are refused /help.
 */
package joinchecker;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Lobby ranks and chat, and /help for non-ops. */
class LobbyTest extends ServerTest {
    @Test
    void lobbyRanksSetTeamAndTabListName() throws Exception {
        start("lobby: true");
        user("vip", true, "MVP+");
        user("admin", true, null);
        user("fan", false, "VIP");
        // mia joins and leaves, op bob makes her a moderator while she is away, and the list below
        // expects that rank once she joins again.
        run("jr open", "op bob", "join bob", "join mia", "leave mia", "as bob /jr mod add mia", "join mia", "join vip", "join admin", "join fan");
        String list = run("list");
        assertTrue(list.contains("mia | tab-list name: &2[MOD] mia | team: 1moderator"), list);
        assertTrue(list.contains("vip | tab-list name: &d[MVP+] vip | team: 4mvp_plus"), list);
        assertTrue(list.contains("admin | tab-list name: &c[ADMIN] admin | team: 0admin"), list);
        // fan has the sponsor rank VIP but is not qualified, so fan gets the plain gray name and
        // the unnumbered player team, with no prefix.
        assertTrue(list.contains("fan | tab-list name: &7fan | team: player"), list);
    }

    @Test
    void lobbyChatCarriesTheRankPrefix() throws Exception {
        start("lobby: true");
        user("vip", true, "VIP+");
        run("jr open", "join vip", "join fan");
        String out = run("as vip hello");
        // The formatted line reaches every online player and the console, each shown here with its
        // recipient in brackets.
        assertTrue(out.contains("[fan] [VIP+] vip: hello") && out.contains("[vip] [VIP+] vip: hello") && out.contains("[CONSOLE] [VIP+] vip: hello"), out);
        // fan has no users row, so fan's chat carries no rank prefix.
        assertTrue(run("as fan hi").contains("[vip] fan: hi"));
    }

    @Test
    void chatOutsideTheLobbyIsLeftAlone() throws Exception {
        start();
        user("vip", true, "VIP+");
        run("jr open", "join vip");
        assertTrue(run("as vip hello").contains("[vip] <vip> hello"));
    }

    @Test
    void helpIsRefusedToNonOps() throws Exception {
        start();
        run("jr open", "join fan", "op bob", "join bob");
        // Both the bare /help and the namespaced form with a page argument are caught for a player
        // who is not op.
        assertTrue(run("as fan /help").contains("[fan] You are no longer OP."));
        assertTrue(run("as fan /minecraft:help 2").contains("[fan] You are no longer OP."));
        assertTrue(run("as bob /help").contains("[bob] Unknown command."));
    }
}
