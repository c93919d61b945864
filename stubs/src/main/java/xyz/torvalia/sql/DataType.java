/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package xyz.torvalia.sql;

/** A column type, with its name in SQLite and in MySQL/MariaDB. */
public class DataType<T> {
    public static final DataType<String> STRING = new DataType<>("TEXT", "VARCHAR(255)");
    public static final DataType<Boolean> BOOLEAN = new DataType<>("BOOLEAN", "BOOLEAN");
    public static final DataType<Integer> INT = new DataType<>("INTEGER", "INT");
    public static final DataType<Long> BIGINT = new DataType<>("BIGINT", "BIGINT");

    private final String sqliteType;
    private final String mysqlType;

    public DataType(String sqliteType, String mysqlType) {
        this.sqliteType = sqliteType;
        this.mysqlType = mysqlType;
    }

    String name(boolean mysql) {
        return mysql ? mysqlType : sqliteType;
    }
}
