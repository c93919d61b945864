/* Stand-in for Bukkit's API (not served by any registry): only the members JoinChecker calls. */
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING
}
