// Host platform stand-in: writes a job's rows with DB.executeBatch in row-meta order.
package kd.bos.algo.output;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class DbOutput {
    private final String routeKey;
    private final String sql;
    private final RowMeta rowMeta;

    public DbOutput(String routeKey, String sql, RowMeta rowMeta) {
        this.routeKey = routeKey;
        this.sql = sql;
        this.rowMeta = rowMeta;
    }

    public void write(Iterable<Row> rows) {
        List<Object[]> params = new ArrayList<>();
        for (Row row : rows) {
            params.add(Arrays.stream(rowMeta.getFieldNames()).map(row::get).toArray());
        }
        DB.executeBatch(DBRoute.of(routeKey), sql, params);
    }
}
