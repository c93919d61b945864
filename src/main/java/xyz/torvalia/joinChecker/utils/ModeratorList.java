package xyz.torvalia.joinChecker.utils;

import java.util.AbstractList;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.Collection;
import util.promise.Promise;

import xyz.torvalia.sql.Table;
import xyz.torvalia.sql.options.FindOptions;
import xyz.torvalia.sql.options.InsertOptions;

/**
 * Moderator UUIDs stored in a database table. get(int) always throws, so iterating through the
 * List interface fails; read through forEach, toMap or the promise-returning contains(UUID)
 * instead. A UUID argument with static type UUID picks contains(UUID), not contains(Object).
 */
public final class ModeratorList extends AbstractList<UUID> {
    @NotNull
    private final Table table;

    public ModeratorList(@NotNull Table table) {
        this.table = table;
    }

    /**
     * Returns a promise of adding moderator
     * @param uuid Player's UUID to add
     * @param name Player's name to add
     * @return Void
     */
    public @NotNull Promise<Void> add(@NotNull UUID uuid, @Nullable String name) {
        // A UUID that is already present is left as is, so its stored name is not updated.
        return this.contains(uuid).then(does -> {
            if (does) {
                // Already exists
                return null;
            }
            // complete() blocks inside the callback, so the returned promise resolves only after
            // the row is written.
            this.table.insert(new InsertOptions.Builder().addValue("uuid", uuid.toString()).addValue("name", name).build()).complete();
            return null;
        });
    }

    /**
     * Remove player from moderator list
     * @param uuid UUID of the player
     * @return Void
     */
    public @NotNull Promise<Void> remove(@NotNull UUID uuid) {
        return this.table.delete(new FindOptions.Builder().addWhere("uuid", uuid.toString()).build()).then(v -> null);
    }

    /**
     * Check if the list contains target player
     * @param uuid Player's UUID
     * @return boolean always true or false
     */
    public @NotNull Promise<@NotNull Boolean> contains(@NotNull UUID uuid) {
        // A failed lookup is logged and resolves to false, so the promise never fails.
        return Promise.async(o -> {
            try {
                return this.table.findOne(new FindOptions.Builder().addWhere("uuid", uuid.toString()).build()).then(Objects::nonNull).complete();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        });
    }

    /**
     * Perform an operation on moderators
     * @param consumer Function to operate on moderators
     * @return Void
     */
    public @NotNull Promise<Void> forEach(@NotNull BiConsumer<UUID, String> consumer) {
        // findAll(null) reads every row with no filter. The name passed to the consumer may be
        // null, since add accepts a null name.
        return this.table.findAll(null).then(v -> {
            v.forEach(td -> consumer.accept(UUID.fromString(td.getString("uuid")), td.getString("name")));
            return null;
        });
    }

    public @NotNull Promise<Collection<UUID, String>> toMap() {
        return this.table.findAll(null).then(v -> v.toMap(td -> UUID.fromString(td.getString("uuid")), td -> td.getString("name")));
    }

    @Override
    public UUID get(int index) {
        throw new UnsupportedOperationException("moderators table does not have index");
    }

    /**
     * Blocks until all moderators are fetched; prefer {@link #sizeAsync()}
     * @return number of moderators
     */
    @Override
    @Deprecated
    public int size() {
        // Blocks the calling thread on a full table read.
        return this.toMap().complete().size();
    }

    public @NotNull Promise<@NotNull Integer> sizeAsync() {
        return this.toMap().then(HashMap::size);
    }
}
