/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package xyz.torvalia.sql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** A JDBC connection to SQLite or MySQL/MariaDB and the tables defined on it. */
public class Sequelize {
    private final String url;
    private final List<Table> tables = new ArrayList<>();
    private Driver driver;
    private Properties properties = new Properties();
    private Connection connection;

    public Sequelize(String url) {
        this.url = url;
    }

    public Sequelize(String host, String database, String user, String password) {
        this("jdbc:mysql://" + host + "/" + database);
        properties.setProperty("user", user);
        properties.setProperty("password", password);
    }

    boolean isMySQL() {
        return url.startsWith("jdbc:mysql:");
    }

    /** Connects through the driver where it takes the URL, else through DriverManager. */
    public void authenticate(Driver driver, Properties properties) throws SQLException {
        this.driver = driver;
        this.properties = properties;
        connect();
    }

    /** Reconnects only when the connection is no longer valid. */
    public void authenticate() throws SQLException {
        if (connection == null || !connection.isValid(5)) connect();
    }

    private void connect() throws SQLException {
        connection = driver != null && driver.acceptsURL(url) ? driver.connect(url, properties) : DriverManager.getConnection(url, properties);
    }

    public Connection getConnection() {
        return connection;
    }

    public Table define(String name, TableDefinition... definitions) {
        Table table = new Table(this, name, definitions);
        tables.add(table);
        return table;
    }

    /** Creates the defined tables that don't exist yet. */
    public void sync() throws SQLException {
        try (Statement statement = connection.createStatement()) {
            for (Table table : tables) statement.execute(table.createSql());
        }
    }

    public void close() throws SQLException {
        if (connection != null) connection.close();
    }
}
