/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package xyz.torvalia.sql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import util.CollectionList;
import util.promise.Promise;
import xyz.torvalia.sql.options.FindOptions;
import xyz.torvalia.sql.options.InsertOptions;
import xyz.torvalia.sql.options.UpsertOptions;

/** A table; every value goes to the database as a parameter. */
public class Table {
    private final Sequelize sequelize;
    private final String name;
    private final TableDefinition[] definitions;

    Table(Sequelize sequelize, String name, TableDefinition[] definitions) {
        this.sequelize = sequelize;
        this.name = name;
        this.definitions = definitions;
    }

    String createSql() {
        List<String> columns = new ArrayList<>();
        for (TableDefinition d : definitions) columns.add(d.sql(sequelize.isMySQL()));
        return "CREATE TABLE IF NOT EXISTS `" + name + "` (" + String.join(", ", columns) + ")";
    }

    /** Resolves to the number of rows inserted. */
    public Promise<Integer> insert(InsertOptions options) {
        return Promise.async(o -> update("INSERT INTO `" + name + "` (" + columns(options.values, ", ") + ") VALUES ("
                + options.values.keySet().stream().map(k -> "?").collect(Collectors.joining(", ")) + ")", new ArrayList<>(options.values.values())));
    }

    /** Updates the rows that match, or inserts when none does; resolves to the matching rows. */
    public Promise<CollectionList<TableData>> upsert(UpsertOptions options) {
        return Promise.async(o -> {
            List<Object> params = new ArrayList<>(options.values.values());
            params.addAll(options.where.values());
            int updated = update("UPDATE `" + name + "` SET " + columns(options.values, " = ?, ") + " = ?" + where(options.where), params);
            if (updated == 0) insert(options).complete();
            return query(options.where);
        });
    }

    /** Resolves to the first matching row, or null when none. */
    public Promise<TableData> findOne(FindOptions options) {
        return Promise.async(o -> query(options.where).first());
    }

    /** Resolves to the matching rows; null options match every row. */
    public Promise<CollectionList<TableData>> findAll(FindOptions options) {
        return Promise.async(o -> query(options == null ? Map.of() : options.where));
    }

    /** Resolves to the number of rows deleted. */
    public Promise<Integer> delete(FindOptions options) {
        return Promise.async(o -> update("DELETE FROM `" + name + "`" + where(options.where), new ArrayList<>(options.where.values())));
    }

    private static String columns(Map<String, Object> values, String separator) {
        return values.keySet().stream().map(k -> "`" + k + "`").collect(Collectors.joining(separator));
    }

    private static String where(Map<String, Object> where) {
        return where.isEmpty() ? "" : " WHERE " + columns(where, " = ? AND ") + " = ?";
    }

    private int update(String sql, List<Object> params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private CollectionList<TableData> query(Map<String, Object> where) {
        try (PreparedStatement statement = prepare("SELECT * FROM `" + name + "`" + where(where), new ArrayList<>(where.values()));
             ResultSet rs = statement.executeQuery()) {
            CollectionList<TableData> rows = new CollectionList<>();
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) row.put(meta.getColumnLabel(i), rs.getObject(i));
                rows.add(new TableData(row));
            }
            return rows;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private PreparedStatement prepare(String sql, List<Object> params) throws SQLException {
        PreparedStatement statement = sequelize.getConnection().prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) statement.setObject(i + 1, params.get(i));
        return statement;
    }
}
