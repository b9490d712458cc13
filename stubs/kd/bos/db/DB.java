// Host platform stand-in: SQL through JDBC, in the thread's transactions (TX).
package kd.bos.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

public class DB {
    /**
     * The route is ignored here, and each statement uses the connection of the thread's
     * transaction. The platform's DB instead sends it to the database the route names.
     */
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return call(sql, ps -> bind(ps, params).execute());
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return call(sql, ps -> {
            for (Object[] row : params) {
                bind(ps, row).addBatch();
            }
            return ps.executeBatch();
        });
    }

    public static DataSet query(String sql, Object[] params) {
        return call(sql, ps -> {
            try (ResultSet rs = bind(ps, params).executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                String[] names = new String[meta.getColumnCount()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = meta.getColumnLabel(i + 1);
                }
                List<Row> rows = new ArrayList<>();
                while (rs.next()) {
                    Object[] values = new Object[names.length];
                    for (int i = 0; i < names.length; i++) {
                        values[i] = rs.getObject(i + 1);
                    }
                    rows.add(new Row(names, values));
                }
                return new DataSet(rows);
            }
        });
    }

    private static <T> T call(String sql, Work<T> work) {
        try (TXHandle tx = TX.required(); PreparedStatement ps = tx.getConnection().prepareStatement(sql)) {
            return work.apply(ps);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private static PreparedStatement bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    private interface Work<T> {
        T apply(PreparedStatement ps) throws SQLException;
    }
}
