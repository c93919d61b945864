/* Stand-in for Bukkit's API (not served by any registry): only the members JoinChecker calls. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean isOp();

    boolean isBanned();

    boolean isOnline();
}
