/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package xyz.torvalia.sql.options;

import java.util.LinkedHashMap;
import java.util.Map;

/** Column values to write. */
public class InsertOptions {
    public final Map<String, Object> values;

    InsertOptions(Map<String, Object> values) {
        this.values = values;
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public Builder addValue(String column, Object value) {
            values.put(column, value);
            return this;
        }

        public InsertOptions build() {
            return new InsertOptions(values);
        }
    }
}
