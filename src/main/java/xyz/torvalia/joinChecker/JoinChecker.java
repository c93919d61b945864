/*
 * Admits or refuses players at login against a database and shared settings, and tracks who has
 * joined and how long they stay. Before login, a player passes a fixed series of checks: database
 * readiness, the permanent through list, whitelist, capacity and stored bans. After those come the
 * bypass rules and finally either the open-server rules or the lottery rules. On join, a delayed
 * task records players still online after two minutes, and in lobby mode each player is put on a
 * scoreboard team named after their rank. Most state lives in static fields of JoinCheckerManager
 * and ChusenCommand, shared between these handlers and the commands. onEnable must run
 * manager.init before the first login can get past the readiness check.
 */
package xyz.torvalia.joinChecker;

import java.sql.SQLException;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Team;
import org.jetbrains.annotations.NotNull;

import util.Collection;
import util.CollectionList;
import util.Watchdog;

import xyz.torvalia.api.MojangAPI;
import xyz.torvalia.joinChecker.commands.ChusenCommand;
import xyz.torvalia.joinChecker.utils.BanInfo;
import xyz.torvalia.joinChecker.utils.Performance;
import xyz.torvalia.joinChecker.utils.SponsorRank;
import xyz.torvalia.joinChecker.utils.SqlUtils;
import xyz.torvalia.joinChecker.utils.SubbedStatus;
import xyz.torvalia.joinChecker.utils.Utils;
import xyz.torvalia.shared.BaseMojangAPI;
import xyz.torvalia.tomeito_api.utils.Log;

public class JoinChecker extends JavaPlugin implements Listener {
    /**
     * Static and built when the class loads, so getManager returns the same manager from any
     * thread, even before onEnable.
     */
    private static final JoinCheckerManager manager = new JoinCheckerManager();
    /**
     * Holds each online player's pending two-minute task by UUID, so onPlayerQuit can find and
     * cancel it.
     */
    private final Collection<UUID, BukkitRunnable> runnable = new Collection<>();
    /**
     * Set only in onLoad; until then getInstance returns null and getClassLoaderStatic would
     * throw.
     */
    private static JoinChecker instance = null;
    @NotNull
    public static CollectionList<UUID> joinedSinceStart = new CollectionList<>();

    public void onLoad() {
        instance = this;
    }

    public void onEnable() {
        try {
            // Passing true overwrites version.yml on every enable; a failure is only logged, and
            // enabling goes on.
            saveResource("version.yml", true);
        } catch (RuntimeException e) {
            Log.warn("An error occurred while saving version.yml.");
            e.printStackTrace();
        }
        manager.init();
        // One tick later, a join event is replayed for each player already online, such as after a
        // reload, so they get the same timer, joinedSinceStart entry and rank team as a fresh
        // join.
        new BukkitRunnable() {
            @Override
            public void run() {
                // リロード用の処理
                for (Player player : Bukkit.getOnlinePlayers()) {
                    Log.warn("Calling PlayerJoinEvent for " + player.getName());
                    onPlayerJoin(new PlayerJoinEvent(player, ""));
                }
            }
        }.runTaskLater(this, 1);
        Log.info("Enabled Join Checker.");
    }

    public void onDisable() {
        // The config is saved before init is cleared, and clearing init makes
        // onAsyncPlayerPreLogin refuse new logins from then on; the log text marks the database
        // close as background work.
        getManager().saveConfig();
        JoinCheckerManager.init = false;
        new Watchdog("Sequelize#close", () -> {
            try {
                Log.info("Closing database connection in background...");
                JoinCheckerManager.sequelize.close();
                Log.info("Database connection was successfully closed.");
            } catch (SQLException e) {
                Log.error("Could not close database connection");
                e.printStackTrace();
            }
        }, 15000).start();
    }

    public static JoinCheckerManager getManager() {
        return manager;
    }

    public static JoinChecker getInstance() {
        return instance;
    }

    public static ClassLoader getClassLoaderStatic() {
        return instance.getClassLoader();
    }

    @EventHandler
    public void onPlayerCommandPreprocess(@NotNull PlayerCommandPreprocessEvent e) {
        // The prefix match is case-insensitive and uses startsWith, so "/HELP" and "/helpme" are
        // caught too; ops pass untouched, and everyone else has the command cancelled and gets the
        // message.
        if (e.getMessage().toLowerCase().startsWith("/help") || e.getMessage().toLowerCase().startsWith("/bukkit:help") || e.getMessage().toLowerCase().startsWith("/minecraft:help")) {
            if (e.getPlayer().isOp()) return;
            e.setCancelled(true);
            e.getPlayer().sendMessage(ChatColor.RED + "You are no longer OP.");
        }
    }

    @EventHandler
    public void onServerListPingEvent(@NotNull ServerListPingEvent e) {
        // The server list always shows maximumPlayers as the player limit, whatever the server's
        // own setting is.
        e.setMaxPlayers(JoinCheckerManager.maximumPlayers);
    }

    @EventHandler
    public void onAsyncPlayerPreLogin(@NotNull AsyncPlayerPreLoginEvent e) {
        if (JoinCheckerManager.debug) Log.info("Fired");
        // Every login is refused until JoinCheckerManager.init is true, so no check below runs
        // against a database that has not loaded.
        if (!JoinCheckerManager.init) {
            e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.GREEN + "[JoinChecker] " + ChatColor.RED + "データベースの読み込みが完了していないため、現在はまだ参加できません。");
            return;
        }
        // A permanent through list entry skips everything below, including the whitelist, capacity
        // and ban checks.
        if (JoinCheckerManager.permanentThroughList.containsKey(e.getUniqueId())) {
            Log.info("Allowing " + e.getUniqueId() + " as they're listed in permanent through list");
            return;
        }
        Performance performance = new Performance(Performance.PerformanceUnit.MILLISECONDS);
        performance.start();
        OfflinePlayer player = Bukkit.getOfflinePlayer(e.getUniqueId());
        try {
            // In whitelist mode only UUIDs the database already knows may join; this runs before
            // registerPlayer, so a refused newcomer is not registered. An SQLException is printed
            // and the login goes on.
            if (JoinCheckerManager.whitelist && !SqlUtils.hasJoinedBefore(e.getUniqueId())) {
                Log.info("Kicking " + player.getName() + " as they're not whitelisted");
                e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, "You are not whitelisted on this server!");
                return;
            }
            SqlUtils.registerPlayer(e.getUniqueId());
        } catch (SQLException ex) { ex.printStackTrace(); }
        performance.end();
        if (JoinCheckerManager.debug) Log.info("Registered player: " + performance.toString());
        // This is computed once, before the Watchdog body, and reused by the YouTube rule inside
        // it.
        boolean ytQualified = Utils.isYouTubeQualified(e.getUniqueId());
        // A non-op is refused with "[1]" only when the sponsor slots, counted as online players in
        // qualified, are not reported non-full, and the online players who are neither op nor on
        // the through list already number maximumPlayers or more. With a limit of 20, 20 such
        // players online and the sponsor slots full, the next non-op is turned away.
        if (!player.isOp() && !Utils.isNonFullPlayers(JoinCheckerManager.sponsorsLimit, JoinCheckerManager.qualified.clone().map(Bukkit::getPlayer).filter(Objects::nonNull).size()) && JoinCheckerManager.maximumPlayers <= Utils.getOnlinePlayers().filter(p -> !p.isOp() && !JoinCheckerManager.throughList.containsKey(p.getUniqueId())).size()) {
            e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.RED + "> [1] サーバーは満員です。");
            return;
        }
        // A player on Bukkit's own ban list returns here, so the login result is left as it is and
        // no database ban check runs.
        if (player.isBanned()) {
            return;
        }
        if (JoinCheckerManager.sequelize == null) {
            throw new NullPointerException("Database is null. (Error when connecting to database?)");
        }
        // The remaining checks run as a Watchdog body; the timing log after it reports the whole
        // event.
        new Watchdog("JoinChecker#onAsyncPlayerPreLogin", () -> {
            if (JoinCheckerManager.debug) Log.debug("Checking if the player has banned: " + performance.toString());
            // complete() waits on this async login thread for the latest ban record.
            BanInfo info = SqlUtils.getLastBan(e.getUniqueId()).complete();
            if (JoinCheckerManager.debug) Log.debug("Ban Info: " + info);
            // A lapsed temporary ban has no kick message and lets the login go on.
            String kickMessage = info == null ? null : Utils.buildKickMessage(info);
            // The player is kicked only when a record exists, it yields a kick message, and it is
            // not marked unbanned.
            if (kickMessage != null && !info.isUnbanned()) {
                String name = BaseMojangAPI.getName(e.getUniqueId());
                // hideLogs only hides the staff notices; the kick still happens.
                if (!JoinCheckerManager.hideLogs.contains(e.getUniqueId())) {
                    // Only staff whose showBanLogs flag is true and who are online get the notice.
                    JoinCheckerManager.showBanLogs.filter(Boolean::booleanValue).foreachKeys((u, i) -> {
                        Player staff = Bukkit.getPlayer(u);
                        if (staff != null) {
                            staff.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.RED + "BANされているプレイヤー(" + name + ChatColor.RED + ")が参加しようとしました。");
                            staff.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + "Ban ID: " + info.id);
                            staff.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + "プレイヤーのUUID: " + e.getUniqueId().toString());
                            // A missing reason shows as "不明"; otherwise '&' colour codes in the
                            // stored reason are turned into chat colours.
                            staff.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + "BANされている理由: " + ChatColor.RED + (info.reason == null ? "不明" : ChatColor.translateAlternateColorCodes('&', info.reason)));
                        }
                    });
                }
                e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, kickMessage);
                return;
            } else {
                // 何もBANされていなかったので、以下のプレイヤーのみの確認項目へ
                if (JoinCheckerManager.throughList.containsKey(e.getUniqueId())) {
                    if (JoinCheckerManager.debug) Log.info("Bypassing check for " + e.getUniqueId() + " because they're listed in the through list");
                    return;
                }
                if (player.isOp()) {
                    if (JoinCheckerManager.debug) Log.info("Bypassing check for " + e.getUniqueId() + " because they've been /op'd");
                    return;
                }
                // allowRejoin admits anyone in joinedSinceStart. onPlayerJoin adds every joining
                // player to joinedSinceStart.
                if (ChusenCommand.entries.contains(e.getUniqueId()) || (JoinCheckerManager.allowRejoin && joinedSinceStart.contains(e.getUniqueId()))) return;
                // While the server is open, the sponsor, membership and capacity rules decide;
                // while it is closed, the lottery rules decide.
                if (JoinCheckerManager.isServerOpen) {
                    Log.debug("Is player listed at previouslyJoined list: " + JoinCheckerManager.previouslyJoined.contains(e.getUniqueId()));
                    // With oneMoreGame off, anyone in previouslyJoined is refused. The kick text
                    // refers to the two-minute mark that onPlayerJoin's delayed task records into
                    // joined.
                    if (!JoinCheckerManager.oneMoreGame && JoinCheckerManager.previouslyJoined.contains(e.getUniqueId())) {
                        if (!JoinCheckerManager.hideLogs.contains(e.getUniqueId())) {
                            String name = MojangAPI.getName(e.getUniqueId());
                            JoinCheckerManager.showBanLogs.filter(Boolean::booleanValue).foreachKeys((u, i) -> {
                                Player staff = Bukkit.getPlayer(u);
                                if (staff != null)
                                    staff.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.RED + name + ChatColor.GOLD + "が連戦で参加しようとしました。");
                            });
                        }
                        e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.RED + "> 連戦が拒否されていて、前回のゲームで2分以上参加したためこのゲームは参加できません。");
                        return;
                    }
                    if (JoinCheckerManager.debug) Log.info("Checking for YouTube: " + performance.toString());
                    // A YouTube-qualified player gets in only while the sponsor slots are reported
                    // non-full, the same count as the "[1]" check.
                    if (JoinCheckerManager.allowYT && ytQualified && Utils.isNonFullPlayers(JoinCheckerManager.sponsorsLimit, JoinCheckerManager.qualified.clone().map(Bukkit::getPlayer).filter(Objects::nonNull).size())) return;
                    if (JoinCheckerManager.debug) Log.info("Checking for Discord: " + performance.toString());
                    if (JoinCheckerManager.allowDiscord && Utils.containsDiscord(e.getUniqueId())) {
                        return;
                    }
                    if (JoinCheckerManager.debug) Log.info("Checking for subs: " + performance.toString());
                    // status stays null when allowSubs is off, which later keeps the login out of
                    // the subscriber-kick branch.
                    SubbedStatus status = null;
                    if (JoinCheckerManager.allowSubs) {
                        status = SqlUtils.isSubbed(e.getUniqueId());
                    }
                    if (JoinCheckerManager.allowSubs && status == SubbedStatus.SUBSCRIBED) {
                        return;
                    }
                    if (JoinCheckerManager.debug) Log.info("Checking for listeners: " + performance.toString());
                    // A plain player needs room under normalPlayersLimit counting all non-ops, and
                    // also room under maximumPlayers counting non-ops who are not on the through
                    // list.
                    if (JoinCheckerManager.allowNoob) {
                        if (Utils.isNonFullPlayers(JoinCheckerManager.normalPlayersLimit, Utils.getOnlinePlayers().filter(p -> !p.isOp()).size())) {
                            if (Utils.isNonFullPlayers(JoinCheckerManager.maximumPlayers, Utils.getOnlinePlayers().filter(p -> !p.isOp() && !JoinCheckerManager.throughList.containsKey(p.getUniqueId())).size())) {
                                return;
                            }
                        }
                    }
                    // Anyone not admitted gets one of three kicks: the subscriber kick when subs
                    // are checked and allowNoob is off, else the channel-member kick when allowYT
                    // is on and allowNoob is off, else "[2]" full. With allowNoob on, a refused
                    // player always lands in "[2]".
                    if (status != null && JoinCheckerManager.allowSubs && !JoinCheckerManager.allowNoob) {
                        if (!JoinCheckerManager.hideLogs.contains(e.getUniqueId())) {
                            String name = MojangAPI.getName(e.getUniqueId());
                            // The copy is needed because status is reassigned above, so the lambda
                            // cannot capture it directly.
                            SubbedStatus finalStatus = status;
                            JoinCheckerManager.showBanLogs.filter(Boolean::booleanValue).foreachKeys((u, i) -> {
                                Player staff = Bukkit.getPlayer(u);
                                if (staff != null) {
                                    staff.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + name + " (UUID: " + player.getUniqueId() + ") が" + "SubChecker未登録で参加しようとしました。");
                                    staff.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + "理由: " + ChatColor.GOLD + finalStatus.getString());
                                }
                            });
                        }
                        e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.RED + "> " + status.getString() + " \n" + ChatColor.AQUA + "https://join.example" + ChatColor.RED + "から参加申請をしてください！\n\n" + ChatColor.RED + "> You are not verified.\n" + ChatColor.RED + "You must apply at " + ChatColor.AQUA + "https://join.example" + ChatColor.RED + ".");
                    } else if (JoinCheckerManager.allowYT && !JoinCheckerManager.allowNoob) {
                        if (!JoinCheckerManager.hideLogs.contains(e.getUniqueId())) {
                            String name = MojangAPI.getName(e.getUniqueId());
                            JoinCheckerManager.showBanLogs.filter(Boolean::booleanValue).foreachKeys((u, i) -> {
                                Player staff = Bukkit.getPlayer(u);
                                if (staff != null) {
                                    staff.sendMessage(ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + name + " (UUID: " + player.getUniqueId() + ") が" + "SponsorChecker未登録で参加しようとしました。");
                                }
                            });
                        }
                        e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.RED + "> 現在、サンプルチャンネルのメンバーのみの参加が可能になっています。\n\nメンバーのなり方についてはこちらをご覧ください:\nhttps://youtube.com/c/examplechannel/join");
                    } else {
                        e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.RED + "> [2] サーバーは満員です。");
                    }
                } else {
                    // While the lottery is running, the kick itself confirms entry: last round's
                    // entrants are refused, and everyone else is queued in pendingEntries.
                    if (ChusenCommand.on) {
                        if (ChusenCommand.previousEntries.contains(e.getUniqueId())) {
                            e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.RED + "> 前回の抽選に参加したためこの抽選では参加できません。");
                            return;
                        }
                        ChusenCommand.pendingEntries.add(e.getUniqueId());
                        e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.YELLOW + "> 抽選に参加しました。");
                        return;
                    }
                    // Once the lottery has drawn winners and is off, anyone not among the entries
                    // is told they lost; with no draw, the server is simply not open yet.
                    if (!ChusenCommand.entries.isEmpty()) {
                        e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.RED + "> 残念ながら落選となりました。次の試合の抽選までお待ちください。");
                        return;
                    }
                    e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.RED + "> サーバーはまだ解放されていません。");
                    return;
                }
            }
        }, 6000).startAwait();
        performance.end();
        if (JoinCheckerManager.debug) Log.info("End of event: " + performance.toString());
    }

    @EventHandler
    public void onPlayerJoin(@NotNull PlayerJoinEvent e) {
        // The task runs 2400 ticks later, two minutes at 20 ticks per second. It adds the player
        // to joined only if they are still online, and cancels itself otherwise.
        BukkitRunnable br = new BukkitRunnable() {
            @Override
            public void run() {
                if (!e.getPlayer().isOnline()) {
                    cancel();
                    return;
                }
                JoinCheckerManager.joined.add(e.getPlayer().getUniqueId());
            }
        };
        br.runTaskLater(this, 20 * 60 * 2);
        joinedSinceStart.add(e.getPlayer().getUniqueId());
        runnable.add(e.getPlayer().getUniqueId(), br);
        // The cached rank is dropped first, so a rank from an earlier session is not used before
        // the new lookup finishes.
        SqlUtils.cachedRank.remove(e.getPlayer().getUniqueId());
        if (JoinCheckerManager.lobby) {
            // In lobby mode the rank is fetched asynchronously and cached even when it is null,
            // meaning no rank.
            SqlUtils.getRank(e.getPlayer().getUniqueId()).then((rank) -> {
                SqlUtils.cachedRank.add(e.getPlayer().getUniqueId(), rank);
                if (rank != null) {
                    Team team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("player");
                    if (team == null) team = Bukkit.getScoreboardManager().getMainScoreboard().registerNewTeam("player");
                    // A ranked player is taken off the default "player" team before being added to
                    // a rank team.
                    team.removeEntry(e.getPlayer().getName());
                    // The team name is the rank's ordinal followed by its lowercase name; for
                    // example, ordinal 2 with name ABC gives "2abc". The team is created the first
                    // time that rank appears.
                    Team rankTeam = Bukkit.getScoreboardManager().getMainScoreboard().getTeam(rank.ordinal() + rank.name().toLowerCase());
                    if (rankTeam == null) rankTeam = Bukkit.getScoreboardManager().getMainScoreboard().registerNewTeam(rank.ordinal() + rank.name().toLowerCase());
                    rankTeam.addEntry(e.getPlayer().getName());
                    e.getPlayer().setPlayerListName(rank.getPrefix() + e.getPlayer().getName());
                } else {
                    Team team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("player");
                    if (team == null) team = Bukkit.getScoreboardManager().getMainScoreboard().registerNewTeam("player");
                    team.addEntry(e.getPlayer().getName());
                    e.getPlayer().setPlayerListName(ChatColor.GRAY + e.getPlayer().getName());
                }
                // The callback passed to then must return a value, and nothing downstream uses it,
                // so null is returned.
                return null;
            }).queue();
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAsyncPlayerChat(@NotNull AsyncPlayerChatEvent e) {
        // This runs at HIGHEST priority, so cancellations by other handlers are seen first and
        // such messages are left alone.
        if (e.isCancelled()) return;
        if (!JoinCheckerManager.lobby) return;
        // The rank is fetched from the database with complete() on the async chat thread, not read
        // from cachedRank.
        SponsorRank rank = SqlUtils.getRank(e.getPlayer().getUniqueId()).complete();
        // The event is cancelled and the message is sent again to each recipient and to the
        // console with the rank prefix; a player with no rank shows no prefix.
        e.setCancelled(true);
        e.getRecipients().forEach((player) -> {
            player.sendMessage((rank == null ? "" : rank.getPrefix()) + e.getPlayer().getName() + ChatColor.GREEN + ": " + ChatColor.WHITE + e.getMessage());
        });
        Bukkit.getConsoleSender().sendMessage((rank == null ? "" : rank.getPrefix()) + e.getPlayer().getName() + ChatColor.GREEN + ": " + ChatColor.WHITE + e.getMessage());
    }

    @EventHandler
    public void onPlayerQuit(@NotNull PlayerQuitEvent e) {
        // Cancelling the pending task keeps a player who leaves within two minutes out of joined;
        // the task's own isOnline check covers any task that is not found here.
        BukkitRunnable bukkitRunnable = this.runnable.remove(e.getPlayer().getUniqueId());
        if (bukkitRunnable != null) bukkitRunnable.cancel();
    }
}
