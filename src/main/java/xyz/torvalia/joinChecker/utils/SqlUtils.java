package xyz.torvalia.joinChecker.utils;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import util.Collection;
import util.CollectionList;
import util.JSONAPI;
import util.promise.Promise;

import xyz.torvalia.joinChecker.JoinCheckerManager;
import xyz.torvalia.sql.TableData;
import xyz.torvalia.sql.options.FindOptions;
import xyz.torvalia.sql.options.InsertOptions;
import xyz.torvalia.sql.options.UpsertOptions;
import xyz.torvalia.tomeito_api.utils.Log;

/**
 * Static database helpers over the JoinCheckerManager tables. Most methods block the calling
 * thread.
 */
public final class SqlUtils {
    /**
     * Runs a trivial query. If it fails, the connection is re-authenticated. A failure to
     * re-authenticate is rethrown unchecked.
     */
    public static void ping() {
        try (Statement statement = JoinCheckerManager.sequelize.getConnection().createStatement()) {
            statement.execute("select version();");
        } catch (SQLException e) {
            try {
                JoinCheckerManager.sequelize.authenticate();
            } catch (SQLException th) {
                throw new RuntimeException(th);
            }
        }
    }

    /**
     * Get ban from bans and promise of it.
     * @param id ID of the ban to resolve
     * @return the promise that contains ban info, if the ban could not be found, result resolves as null
     */
    @Contract(pure = true)
    public static @NotNull Promise<@Nullable BanInfo> getBan(int id) {
        // Ping first so a dropped connection is re-authenticated before the query runs.
        ping();
        return JoinCheckerManager.bans.findOne(new FindOptions.Builder().addWhere("id", id).build()).then(data -> {
            if (data == null) return null;
            return extractBanInfo(data);
        });
    }

    /**
     * Get bans from bans table and promise of them.
     * @param player UUID of player to get bans
     * @return the promise that contains all bans of the player
     */
    @Contract(pure = true)
    public static @NotNull Promise<CollectionList<BanInfo>> getBans(UUID player) {
        ping();
        return JoinCheckerManager.bans.findAll(new FindOptions.Builder().addWhere("uuid", player.toString()).build()).then(td -> td.map(SqlUtils::extractBanInfo));
    }

    @Contract(pure = true)
    private static @NotNull BanInfo extractBanInfo(TableData data) {
        // executor and unbanner may be null and map to null UUIDs. uuid must hold a valid UUID
        // string, or UUID.fromString throws.
        int id = data.getInteger("id");
        UUID uuid = UUID.fromString(data.getString("uuid"));
        String rawExecutor = data.getString("executor");
        UUID executor = rawExecutor == null ? null : UUID.fromString(rawExecutor);
        String reason = data.getString("reason");
        long timestamp = data.getLong("timestamp");
        long expiresAt = data.getLong("expiresAt");
        String rawUnbanner = data.getString("unbanner");
        UUID unbanner = rawUnbanner == null ? null : UUID.fromString(rawUnbanner);
        boolean unbanned = data.getBoolean("unbanned");
        return new BanInfo(id, uuid, executor, reason, timestamp, expiresAt, unbanner, unbanned);
    }

    /**
     * Get the last ban of the player
     * @param player Player's UUID
     * @return The promise that result resolves last ban, or null if there are no bans
     */
    @Contract(pure = true)
    public static @NotNull Promise<@Nullable BanInfo> getLastBan(UUID player) {
        // An expiresAt of -1 marks a permanent ban. Example with expiresAt 1000 and 5000 and no
        // active permanent ban: the list is sorted in place and the ban expiring at 5000 is
        // returned.
        return getBans(player).then(bans -> {
            if (bans.size() == 0) return null;
            // if there are those bans, Permanent should be the last.
            if (bans.filter(i -> i.expiresAt == -1L && !i.isUnbanned()).size() != 0) return bans.filter(i -> i.expiresAt == -1L && !i.isUnbanned()).first();
            bans.sort(Comparator.comparingLong(a -> a.expiresAt));
            return Objects.requireNonNull(bans.last());
        });
    }

    @Contract(pure = true)
    public static @NotNull Promise<Integer> upsertBan(@NotNull BanInfo ban) {
        ping();
        String executor = ban.executor == null ? null : ban.executor.toString();
        String unbanner = ban.unbanner == null ? null : ban.unbanner.toString();
        // An id of -1 marks an unsaved ban. It is inserted and the promise resolves to -1, not the
        // generated id. Any other id is upserted by id and resolves to the stored row's id.
        if (ban.id == -1) {
            // insert
            return JoinCheckerManager.bans.insert(new UpsertOptions.Builder()
                    .addValue("uuid", ban.uuid.toString())
                    .addValue("executor", executor)
                    .addValue("reason", ban.reason)
                    .addValue("timestamp", ban.timestamp)
                    .addValue("expiresAt", ban.expiresAt)
                    .addValue("unbanner", unbanner)
                    .addValue("unbanned", ban.unbanned)
                    .build()).then(td -> -1);
        }
        return JoinCheckerManager.bans.upsert(new UpsertOptions.Builder()
                .addWhere("id", ban.id)
                .addValue("id", ban.id)
                .addValue("uuid", ban.uuid.toString())
                .addValue("executor", executor)
                .addValue("reason", ban.reason)
                .addValue("timestamp", ban.timestamp)
                .addValue("expiresAt", ban.expiresAt)
                .addValue("unbanner", unbanner)
                .addValue("unbanned", ban.unbanned)
                .build()).then(td -> Objects.requireNonNull(td.first()).getInteger("id"));
    }

    /**
     * Register a new player if they are not exist in database
     * @param player Target player
     */
    public static void registerPlayer(UUID player) throws SQLException {
        // The players table stores UUIDs without dashes. Insert and lookup must use the same
        // format.
        Validate.notNull(player, "Player cannot be null");
        if (SqlUtils.hasJoinedBefore(player)) return;
        // In debug mode, the stack dump shows which caller registered the player.
        if (JoinCheckerManager.debug) Thread.dumpStack();
        Promise.awaitT(JoinCheckerManager.players.insert(new InsertOptions.Builder().addValue("uuid", player.toString().replaceAll("-", "")).build()));
    }

    /**
     * Returns true if the player has joined the server and false otherwise
     * @param player player
     * @return boolean "Is the player exist in database or not"
     */
    public static boolean hasJoinedBefore(UUID player) throws SQLException {
        Validate.notNull(player, "Player cannot be null");
        // Only positive results are cached, so a player not yet found is queried again on every
        // call.
        if (JoinCheckerManager.hasJoinedBefore.contains(player)) return true;
        boolean hasJoinedBefore;
        try {
            hasJoinedBefore = Promise.awaitT(JoinCheckerManager.players.findOne(new FindOptions.Builder().addWhere("uuid", player.toString().replaceAll("-", "")).build())) != null;
        } catch (Throwable e) {
            e.printStackTrace();
            // If reconnecting is not possible, the player counts as joined, so registerPlayer
            // skips the insert. The lookup is retried only after a lost connection was
            // re-authenticated.
            if (SqlUtils.tryReconnect()) return true;
            return hasJoinedBefore(player);
        }
        if (hasJoinedBefore) JoinCheckerManager.hasJoinedBefore.add(player);
        return hasJoinedBefore;
    }

    /**
     * Check if the player has qualified in database or not
     * @param player Player's UUID
     * @return boolean check result
     */
    public static boolean isQualified(UUID player) {
        Validate.notNull(player, "Player cannot be null");
        // Only qualified players are cached. Unqualified ones are queried each time.
        if (JoinCheckerManager.qualified.contains(player)) return true;
        TableData data;
        try {
            data = Promise.awaitT(JoinCheckerManager.users.findOne(new FindOptions.Builder().addWhere("minecraft_id", player.toString().replaceAll("-", "")).build()));
        } catch (Throwable throwable) {
            try {
                throwable.printStackTrace();
                // If reconnecting is not possible, the player counts as not qualified.
                if (SqlUtils.tryReconnect()) return false;
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return isQualified(player);
        }
        // A player with no users row is treated as not qualified.
        if (data == null) {
            Log.debug("Player " + player + " returned null");
            return false;
        }
        boolean qualified = data.getBoolean("qualified");
        Log.debug("Player " + player + "(" + Bukkit.getOfflinePlayer(player).getName() + ") is " + (qualified ? "qualified" : "not qualified"));
        if (qualified) JoinCheckerManager.qualified.add(player);
        return qualified;
    }

    /**
     * Tries to reconnect to the mysql server
     * @return true if reconnecting is not possible or the connection still works (a retry would fail again) and the caller should not retry, false after re-authenticating
     */
    public static boolean tryReconnect() throws SQLException {
        // Only a lost connection that is not closed is re-authenticated here. A closed one is not
        // reopened.
        Log.info("Disconnected from MySQL Server, reconnecting and retrying!");
        if (JoinCheckerManager.sequelize == null || JoinCheckerManager.sequelize.getConnection() == null) {
            Log.as("JoinChecker").warning("sequelize is null!");
            return true; // recursive avoidance
        }
        if (JoinCheckerManager.sequelize.getConnection().isClosed()) {
            Log.as("JoinChecker").warning("Connection was already closed");
            return true; // recursive avoidance
        }
        if (JoinCheckerManager.sequelize.getConnection().isValid(5)) return true; // recursive avoidance
        JoinCheckerManager.sequelize.authenticate();
        return false; // will try to reconnect
    }

    /**
     * get user_id (Discord) of the player
     * @param player Player's UUID
     * @return String user_id (Discord)
     */
    public static @Nullable String uuidToDiscordId(UUID player) {
        // Only non-null Discord IDs are cached.
        if (JoinCheckerManager.discordIDs.containsKey(player)) return JoinCheckerManager.discordIDs.get(player);
        TableData data;
        try {
            data = Promise.awaitT(JoinCheckerManager.users.findOne(new FindOptions.Builder().addWhere("minecraft_id", player.toString().replaceAll("-", "")).build()));
        } catch (Throwable e) {
            try {
                // If reconnecting is not possible, this returns null instead of retrying.
                if (tryReconnect()) return null;
                JoinCheckerManager.sequelize.authenticate();
                return uuidToDiscordId(player);
            } catch (SQLException ex) {
                ex.printStackTrace();
                return null;
            }
        }
        if (data == null) return null;
        String discordId = data.getString("user_id");
        Log.debug("Player " + player + "(" + Bukkit.getOfflinePlayer(player).getName() + ")'s discord user id: " + discordId);
        if (discordId != null) JoinCheckerManager.discordIDs.add(player, discordId);
        return discordId;
    }

    /**
     * Check if the player has an entry in the Discord users table
     * @param player Player's UUID
     * @return boolean true if the entry exists
     */
    public static boolean containsUUIDInDiscord(UUID player) {
        if (JoinCheckerManager.verifiedDiscord.contains(player)) return true;
        // Unlike the other lookups, a query failure here propagates to the caller.
        boolean contains = Promise.awaitT(JoinCheckerManager.users.findOne(new FindOptions.Builder().addWhere("minecraft_id", player.toString().replaceAll("-", "")).build())) != null;
        Log.debug("Player " + player + "(" + Bukkit.getOfflinePlayer(player).getName() + ")'s discord status: " + contains);
        if (contains) JoinCheckerManager.verifiedDiscord.add(player);
        return contains;
    }

    /**
     * Only SUBSCRIBED is cached. The endpoint receives the UUID with dashes, unlike the users
     * table lookups.
     */
    public static @NotNull SubbedStatus isSubbed(UUID player) {
        if (JoinCheckerManager.subbed.contains(player)) return SubbedStatus.SUBSCRIBED;
        JSONAPI api = new JSONAPI(JoinCheckerManager.base_url + "/isSub.php", "POST", new JSONAPI.BodyBuilder().setJSON(new JSONObject().put("uuid", player.toString())).build());
        api.setPostConnection(conn -> conn.setDoOutput(true));
        JSONObject response = api.call(JSONObject.class).getResponse();
        Log.debug("Player " + player + " (" + Bukkit.getOfflinePlayer(player).getName() + ")'s subscribe status: " + response.getBoolean("subscribed") + ", errno=" + response.getInt("error"));
        if (response.getBoolean("subscribed")) JoinCheckerManager.subbed.add(player);
        // { "subscribed": true | false, "error": 0 }
        if (response.getBoolean("subscribed")) return SubbedStatus.SUBSCRIBED;
        int error = response.getInt("error");
        // An error code of 0 with subscribed false maps to API_ERROR. Codes outside 0 to 3 throw.
        if (error == 0) return SubbedStatus.API_ERROR;
        if (error == 1) return SubbedStatus.NOT_REGISTERED;
        if (error == 2) return SubbedStatus.INVALID_ACCESS_TOKEN;
        if (error == 3) return SubbedStatus.NOT_SUBSCRIBED;
        throw new IllegalStateException("Server returned unknown error number: " + error);
    }

    public static void removeSubCheckerEntry(@NotNull UUID player) {
        // user_token rows are keyed by the dashed UUID string. complete() blocks until the delete
        // finishes.
        JoinCheckerManager.user_token.delete(new FindOptions.Builder().addWhere("uuid", player.toString()).build()).complete();
    }

    /**
     * Get a rank of the given uuid
     * @param uuid UUID of player to check rank
     * @return The SponsorRank found associated with UUID, may be null
     */
    public static @NotNull Promise<@Nullable SponsorRank> getRank(@NotNull UUID uuid) {
        return getRank(uuid, true);
    }

    /**
     * getRank reads this map but does not fill it.
     */
    public static final Collection<UUID, SponsorRank> cachedRank = new Collection<>();

    /**
     * Get a rank of the given uuid
     * @param uuid UUID of player to check rank
     * @param cache If true, a cached rank is returned when present. If false, it will always resolve from database.
     * @return The SponsorRank found associated with UUID, may be null
     */
    public static @NotNull Promise<@Nullable SponsorRank> getRank(@NotNull UUID uuid, boolean cache) {
        if (cache && cachedRank.containsKey(uuid)) return Promise.of(cachedRank.get(uuid));
        // Moderator status takes precedence over the sponsor rank. A missing or unqualified user
        // resolves to null. A qualified user with a null or unknown rank name resolves to ADMIN.
        return JoinCheckerManager.moderators.contains(uuid).then(result -> {
            if (result) return SponsorRank.MODERATOR;
            return JoinCheckerManager.users.findOne(new FindOptions.Builder().addWhere("minecraft_id", uuid.toString().replaceAll("-", "")).build())
                    .then(td -> {
                        if (td == null) return null;
                        if (!td.getBoolean("qualified")) return null;
                        return SponsorRank.getByName(td.getString("sponsor_rank"));
                    }).complete();
        });
    }
}
