/*
 * Defines the display prefixes for staff and sponsor ranks, and maps a stored rank name back to a
 * constant, falling back to ADMIN.
 */
package xyz.torvalia.joinChecker.utils;

import org.bukkit.ChatColor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.ICollectionList;

import xyz.torvalia.joinChecker.JoinChecker;
import xyz.torvalia.tomeito_api.utils.Log;

public enum SponsorRank {
    ADMIN("", ChatColor.RED + "[ADMIN] "),
    /**
     * The moderator prefix is read from the plugin configuration when the enum first loads, with &
     * colour codes translated, so the manager must already exist at that point.
     */
    MODERATOR("", ChatColor.translateAlternateColorCodes('&', JoinChecker.getManager().getConfig().getString("moderatorPrefix", ChatColor.DARK_GREEN + "[MOD] "))),
    HYPERMVP_PLUS_PLUS_PLUS("HYPERMVP+++", ChatColor.AQUA + "[" + ChatColor.RED + "Hyper" + ChatColor.AQUA + "MVP" + ChatColor.GOLD + "+++" + ChatColor.AQUA + "] "),
    MVP_PLUS_PLUS("MVP++", ChatColor.GOLD + "[MVP++] "),
    MVP_PLUS("MVP+", ChatColor.LIGHT_PURPLE + "[MVP+] "),
    MVP("MVP", ChatColor.DARK_PURPLE + "[MVP] "),
    VIP_PLUS("VIP+", ChatColor.GREEN + "[VIP" + ChatColor.GOLD + "+" + ChatColor.GREEN + "] "),
    VIP("VIP", ChatColor.GREEN + "[VIP] ");

    private final String rankName;
    private final String prefix;

    static {
        Log.info("SponsorRank is now initialized.");
    }

    SponsorRank(String name, String prefix) {
        this.rankName = name;
        this.prefix = prefix;
    }

    public String getRankName() {
        return rankName;
    }

    public String getPrefix() {
        return prefix;
    }

    @NotNull
    public static SponsorRank getByName(@Nullable String name) {
        if (name == null) return ADMIN;
        // Matches exactly and takes the first hit in declaration order. For example, "MVP++" gives
        // MVP_PLUS_PLUS, while "" hits ADMIN before MODERATOR, and any unknown name also ends at
        // ADMIN.
        SponsorRank r = ICollectionList.asList(SponsorRank.values()).filter(rank -> rank.getRankName().equals(name)).first();
        if (r == null) {
            return ADMIN;
        }
        return r;
    }
}
