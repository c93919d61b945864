/* Stand-in for a Minecraft server's player (a host program, not rebuilt). */
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * A blank location on every call, where Bukkit gives the player's current position.
 */
public class StandInPlayer implements Player {
    private final StandInServer server;
    private final UUID uuid;
    private final String name;
    private String playerListName;

    StandInPlayer(StandInServer server, UUID uuid, String name) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
        this.playerListName = name;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public boolean isOp() {
        return server.ops.contains(uuid);
    }

    public boolean isBanned() {
        return server.banned.contains(uuid);
    }

    public boolean isOnline() {
        return server.online.get(uuid) == this;
    }

    public void sendMessage(String message) {
        server.print(name, message);
    }

    public String getPlayerListName() {
        return playerListName;
    }

    public void setPlayerListName(String name) {
        this.playerListName = name;
    }

    public void kickPlayer(String message) {
        server.quit(this, "was kicked: " + message);
    }

    public Location getLocation() {
        return new Location();
    }

    /**
     * Does nothing, where Bukkit plays the sound to this player.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {}
}
