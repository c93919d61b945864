/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package xyz.torvalia.sql.options;

import java.util.LinkedHashMap;
import java.util.Map;

/** Rows whose columns equal every given value. */
public class FindOptions {
    public final Map<String, Object> where;

    FindOptions(Map<String, Object> where) {
        this.where = where;
    }

    public static class Builder {
        private final Map<String, Object> where = new LinkedHashMap<>();

        public Builder addWhere(String column, Object value) {
            where.put(column, value);
            return this;
        }

        public FindOptions build() {
            return new FindOptions(where);
        }
    }
}
