/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package xyz.torvalia.api;

import java.util.UUID;

import util.promise.Promise;
import xyz.torvalia.shared.BaseMojangAPI;

public class MojangAPI extends BaseMojangAPI {
    public static Promise<UUID> getUniqueIdAsync(String name) {
        return Promise.async(o -> getUniqueId(name));
    }
}
