/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package xyz.torvalia.sql.options;

import java.util.LinkedHashMap;
import java.util.Map;

/** Column values to write to the rows that match, or to a new row. */
public class UpsertOptions extends InsertOptions {
    public final Map<String, Object> where;

    UpsertOptions(Map<String, Object> values, Map<String, Object> where) {
        super(values);
        this.where = where;
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();
        private final Map<String, Object> where = new LinkedHashMap<>();

        public Builder addWhere(String column, Object value) {
            where.put(column, value);
            return this;
        }

        public Builder addValue(String column, Object value) {
            values.put(column, value);
            return this;
        }

        public UpsertOptions build() {
            return new UpsertOptions(values, where);
        }
    }
}
