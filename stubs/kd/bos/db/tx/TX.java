// Host platform stand-in: JDBC transactions bound to the thread, on the database kd.bos.db.url names.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class TX {
    private static final String URL = System.getProperty("kd.bos.db.url",
            "jdbc:h2:mem:scm;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    // Joins the thread's open transaction, or begins one.
    public static TXHandle required() {
        TXHandle open = CURRENT.get();
        return open == null ? requiresNew("required") : new TXHandle(open.connection, open.owner);
    }

    // Always begins a transaction of its own.
    public static TXHandle requiresNew(String name) {
        try {
            Connection connection = DriverManager.getConnection(URL);
            connection.setAutoCommit(false);
            return new TXHandle(connection, null);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
