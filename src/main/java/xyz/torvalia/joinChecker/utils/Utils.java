/*
 * Shared helpers for the join checker: finding online staff and messaging them, formatting
 * durations, dates and ban kick screens, simple parsing checks, and the moderator permission test.
 * Staff lookups read the moderator table through JoinCheckerManager.moderators and block until it
 * answers, so callers wait on the database.
 */
package xyz.torvalia.joinChecker.utils;

import java.util.Calendar;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

import util.CollectionList;
import util.ICollectionList;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.tomeito_api.TomeitoAPI;

public final class Utils {
    private Utils() {}

    /**
     * Resolved once at class load by trying the newer sound names before the oldest; if none of
     * them exists, Sound.valueOf throws and class loading fails.
     */
    public static Sound BLOCK_NOTE_PLING;

    static {
        if (ICollectionList.asList(Sound.values()).map(Enum::name).contains("BLOCK_NOTE_BLOCK_PLING")) {
            BLOCK_NOTE_PLING = Sound.valueOf("BLOCK_NOTE_BLOCK_PLING");
        } else if (ICollectionList.asList(Sound.values()).map(Enum::name).contains("BLOCK_NOTE_PLING")) {
            BLOCK_NOTE_PLING = Sound.valueOf("BLOCK_NOTE_PLING");
        } else {
            BLOCK_NOTE_PLING = Sound.valueOf("NOTE_PLING");
        }
    }

    /**
     * A null or out-of-range string such as "2147483648" makes parseInt throw, so it returns
     * false.
     */
    public static boolean isInteger(String string) {
        try {
            Integer.parseInt(string);
            return true;
        } catch (NumberFormatException ignore) {
            return false;
        }
    }

    public static CollectionList<OfflinePlayer> getOperators() {
        return new CollectionList<>(Bukkit.getOperators());
    }

    public static CollectionList<Player> getOnlineOperators() {
        // Blocks on the moderator table, maps each moderator UUID to an online player (null when
        // offline), appends the operators reported as online, then drops the nulls.
        return JoinCheckerManager.moderators.toMap().complete().keysList()
                .map(Bukkit::getPlayer)
                .concat(TomeitoAPI.getOnlineOperators())
                .filter(Objects::nonNull);
    }

    public static void sendMessageToOperators(String message) {
        getOnlineOperators().forEach(p -> p.sendMessage(message));
    }

    /**
     * Tells staff that the sender did something, and the sender too when they are not staff, such as
     * the console.
     */
    public static void announce(CommandSender sender, String message) {
        CollectionList<Player> operators = getOnlineOperators();
        String line = ChatColor.GREEN + "[JoinChecker] " + ChatColor.GOLD + sender.getName() + "が" + message;
        operators.forEach(p -> p.sendMessage(line));
        // Skips the sender when they already got the line as staff, so nobody reads it twice.
        if (!operators.contains(sender)) sender.sendMessage(line);
    }

    public static void sendMessageToOperatorsWithFilter(String message, Function<Player, Boolean> filter) {
        getOnlineOperators().filter(filter).forEach(p -> p.sendMessage(message));
    }

    public static CollectionList<Player> getOnlinePlayers() {
        return new CollectionList<>(Bukkit.getOnlinePlayers());
    }

    public static boolean isYouTubeQualified(UUID uuid) {
        return SqlUtils.isQualified(uuid);
    }

    public static boolean containsDiscord(UUID uuid) {
        return SqlUtils.containsUUIDInDiscord(uuid);
    }

    public static boolean isNonFullPlayers(int limit, int players) {
        // A limit of -1 means unlimited; otherwise at least one slot must remain, so limit 20 with
        // 20 players gives false.
        if (limit == -1) return true;
        return limit > players;
    }

    /**
     * Produces the strings "0" to "99" in order.
     */
    public static CollectionList<String> create100List() {
        CollectionList<Integer> list = new CollectionList<>();
        for (int i = 0; i < 100; i++)
            list.add(i);
        return list.map(i -> Integer.toString(i));
    }

    public static boolean isUUID(String toCheck) {
        try {
            UUID.fromString(toCheck);
            return true;
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    public static String timestampToDay(long timestamp) {
        // timestamp should specified in milliseconds
        long d = timestamp / 86400000L;
        // Worked example: 90061000 ms gives d=1, h=1, m=1 and "1d1h1m"; 3000000 ms gives "50m".
        // Days are omitted under one day, hours only when days are omitted too, and seconds are
        // truncated.
        long h = (timestamp - d * 86400000L) / 3600000L;
        long m = (timestamp - (d * 86400000L + h * 3600000L)) / 60000L;
        return (d < 1 ? "" : d + "d") + (d < 1 && h < 1 ? "" : h + "h") + m + "m";
    }

    public static String timestampToDate(long timestamp) {
        // Uses the default time zone; the month is shifted by one because Calendar counts months
        // from zero, and only minutes and seconds are zero-padded.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        String m = Integer.toString(calendar.get(Calendar.MINUTE));
        String s = Integer.toString(calendar.get(Calendar.SECOND));
        return calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DATE) + " " +
                calendar.get(Calendar.HOUR_OF_DAY) + ":" + (m.length() == 1 ? "0" + m : m) + ":" + (s.length() == 1 ? "0" + s : s);
    }

    public static @Nullable String buildKickMessage(BanInfo info) {
        return buildKickMessage(info, info.id);
    }

    /**
     * The id is passed separately so the screen can show a number other than the one stored in the
     * ban.
     */
    public static @Nullable String buildKickMessage(BanInfo ban, int id) {
        long expires = ban.expiresAt;
        long currentTimestamp = System.currentTimeMillis();
        // An expiry at or before now means the ban is over and no kick message is built; any
        // negative expiry counts as permanent and skips the remaining-time lines.
        if (expires >= 0 && expires <= currentTimestamp) return null;
        CollectionList<String> list = new CollectionList<>();
        boolean perm = ban.expiresAt <= -1L;
        list.add(ChatColor.RED + "あなたはサーバーから" + (perm ? "永久的に" : "一時的に") + "BANされています。");
        list.add(ChatColor.GRAY + "理由: " + ChatColor.WHITE + ban.reason);
        if (!perm) list.add("");
        if (!perm) list.add(ChatColor.GRAY + "BAN解除まであと" + ChatColor.WHITE + timestampToDay(expires - currentTimestamp));
        list.add("");
        list.add(ChatColor.GRAY + "ID: " + ChatColor.WHITE + id);
        return list.join("\n");
    }

    /**
     * @param sender Target
     * @return boolean true if sender dont have permission
     */
    public static boolean modCheck(CommandSender sender) {
        if (!sender.isOp()) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "> 権限がありません。");
                return true;
            }
            Player player = (Player) sender;
            // Non-op players pass only if they are listed in the moderator table; this waits for
            // the lookup to complete on the calling thread.
            if (!JoinCheckerManager.moderators.contains(player.getUniqueId()).complete()) {
                sender.sendMessage(ChatColor.RED + "> 権限がありません。");
                return true;
            }
        }
        return false;
    }
}
