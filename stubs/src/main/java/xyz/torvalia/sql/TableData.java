/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package xyz.torvalia.sql;

import java.util.Map;

/** One row, read as column name to value. */
public class TableData {
    private final Map<String, Object> values;

    TableData(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String column) {
        Object value = values.get(column);
        return value == null ? null : value.toString();
    }

    public Integer getInteger(String column) {
        Object value = values.get(column);
        return value == null ? null : ((Number) value).intValue();
    }

    public Long getLong(String column) {
        Object value = values.get(column);
        return value == null ? null : ((Number) value).longValue();
    }

    public boolean getBoolean(String column) {
        Object value = values.get(column);
        return value instanceof Boolean b ? b : value instanceof Number n && n.intValue() != 0;
    }
}
