// Stand-in for the platform's DB access: one H2 in-memory database serves every route.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class DB {

    private static Connection connection;

    /** The shared connection; the tables of both DDL files are made at first use. */
    public static synchronized Connection getConnection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:tmc;DB_CLOSE_DELAY=-1");
            for (String ddl : new String[] {"mon", "cas"}) {
                connection.createStatement().execute("RUNSCRIPT FROM 'classpath:/sql/" + ddl + ".sql'");
            }
        }
        return connection;
    }

    public static int execute(DBRoute route, SqlBuilder sqlBuilder) {
        try (PreparedStatement statement = getConnection().prepareStatement(sqlBuilder.toString())) {
            List<Object> params = sqlBuilder.getParams();
            for (int i = 0; i < params.size(); i++) {
                statement.setObject(i + 1, params.get(i));
            }
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("SQL failed: " + sqlBuilder, e);
        }
    }
}
