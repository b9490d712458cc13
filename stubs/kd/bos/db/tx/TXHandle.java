// Host platform stand-in: the handle that began a transaction commits it on close, or rolls back if marked.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

public class TXHandle implements AutoCloseable {
    final Connection connection;
    final TXHandle owner;
    private final TXHandle outer = TX.CURRENT.get();
    private boolean rollback;

    TXHandle(Connection connection, TXHandle owner) {
        this.connection = connection;
        this.owner = owner == null ? this : owner;
        TX.CURRENT.set(this);
    }

    public Connection getConnection() {
        return connection;
    }

    public void markRollback() {
        owner.rollback = true;
    }

    @Override
    public void close() {
        TX.CURRENT.set(outer);
        if (owner == this) {
            try (Connection c = connection) {
                if (rollback) {
                    c.rollback();
                } else {
                    c.commit();
                }
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
