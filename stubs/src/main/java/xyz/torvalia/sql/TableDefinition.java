/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package xyz.torvalia.sql;

/** One column of a table. */
public class TableDefinition {
    final String name;
    final DataType<?> type;
    final boolean allowNull;
    final boolean primaryKey;
    final boolean autoIncrement;
    final Object defaultValue;

    private TableDefinition(Builder b) {
        name = b.name;
        type = b.type;
        allowNull = b.allowNull;
        primaryKey = b.primaryKey;
        autoIncrement = b.autoIncrement;
        defaultValue = b.defaultValue;
    }

    String sql(boolean mysql) {
        String def = "`" + name + "` " + type.name(mysql);
        if (primaryKey) def += " PRIMARY KEY";
        if (autoIncrement) def += mysql ? " AUTO_INCREMENT" : " AUTOINCREMENT";
        if (!allowNull) def += " NOT NULL";
        if (defaultValue != null) def += " DEFAULT " + (defaultValue instanceof Boolean bool ? (bool ? 1 : 0) : "'" + defaultValue.toString().replace("'", "''") + "'");
        return def;
    }

    public static class Builder {
        private final String name;
        private final DataType<?> type;
        private boolean allowNull = true;
        private boolean primaryKey;
        private boolean autoIncrement;
        private Object defaultValue;

        public Builder(String name, DataType<?> type) {
            this.name = name;
            this.type = type;
        }

        public Builder setAllowNull(boolean allowNull) {
            this.allowNull = allowNull;
            return this;
        }

        public Builder setPrimaryKey(boolean primaryKey) {
            this.primaryKey = primaryKey;
            return this;
        }

        public Builder setAutoIncrement(boolean autoIncrement) {
            this.autoIncrement = autoIncrement;
            return this;
        }

        public Builder setDefaultValue(Object defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public TableDefinition build() {
            return new TableDefinition(this);
        }
    }
}
