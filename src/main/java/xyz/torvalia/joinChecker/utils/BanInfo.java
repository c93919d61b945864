/*
 * Holds one ban as an unchangeable value. BanCommand builds one for a new ban, and SqlUtils hands
 * them back from its queries. Every field is public and final, so callers read the fields
 * directly.
 */
package xyz.torvalia.joinChecker.utils;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One row of the bans table. An id of -1 marks a ban not saved yet, an expiresAt of -1 a
 * permanent ban.
 */
public class BanInfo {
    public final int id;
    @NotNull
    public final UUID uuid;
    @Nullable
    public final UUID executor;
    @Nullable
    public final String reason;
    public final long timestamp;
    /**
     * BanInfoCommand tests this with < 0, so any negative value counts as permanent, not just -1.
     */
    public final long expiresAt;
    @Nullable
    public final UUID unbanner;
    /**
     * Lifted bans stay in the history with this set to true, and /jr baninfo shows them as 解除済み
     * rather than BAN中.
     */
    public final boolean unbanned;

    public BanInfo(int id, @NotNull UUID uuid, @Nullable UUID executor, @Nullable String reason, long timestamp, long expiresAt, @Nullable UUID unbanner, boolean unbanned) {
        this.id = id;
        this.uuid = uuid;
        this.executor = executor;
        this.reason = reason;
        this.timestamp = timestamp;
        this.expiresAt = expiresAt;
        this.unbanner = unbanner;
        this.unbanned = unbanned;
    }

    public boolean isUnbanned() {
        return unbanned;
    }

    @Override
    public String toString() {
        return "BanInfo{id=" + id + ", uuid=" + uuid + ", executor=" + executor + ", reason=" + reason + ", timestamp=" + timestamp
                + ", expiresAt=" + expiresAt + ", unbanner=" + unbanner + ", unbanned=" + unbanned + "}";
    }
}
