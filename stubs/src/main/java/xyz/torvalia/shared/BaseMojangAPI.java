/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package xyz.torvalia.shared;

import java.util.UUID;

import org.json.JSONObject;

import util.JSONAPI;
import xyz.torvalia.tomeito_api.TomeitoAPI;

/** Look-ups at Mojang's profile API. */
public class BaseMojangAPI {
    /** The player's name, or null when Mojang knows no such UUID. */
    public static String getName(UUID uuid) {
        JSONAPI.Response<JSONObject> response = new JSONAPI("https://api.mojang.com/user/profile/" + uuid.toString().replace("-", "")).call(JSONObject.class);
        return response.getResponseCode() == 200 ? response.getResponse().getString("name") : null;
    }

    /** The player's UUID; throws when Mojang knows no such name. */
    public static UUID getUniqueId(String name) {
        JSONAPI.Response<JSONObject> response = new JSONAPI("https://api.mojang.com/users/profiles/minecraft/" + name).call(JSONObject.class);
        if (response.getResponseCode() != 200) throw new IllegalArgumentException("Player not found: " + name);
        return TomeitoAPI.uuidFromStringWithoutDashes(response.getResponse().getString("id"));
    }
}
