// Host platform stand-in: an AlgoX job's rows, computed when it runs; all rows make one group.
package kd.bos.algox;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.output.DbOutput;

public class DataSetX {
    private final JobSession session;
    private final Supplier<List<Row>> rows;
    private final RowMeta rowMeta;

    DataSetX(JobSession session, Supplier<List<Row>> rows, RowMeta rowMeta) {
        this.session = session;
        this.rows = rows;
        this.rowMeta = rowMeta;
    }

    /**
     * The fields are ignored, so all rows form one group, whereas AlgoX groups rows by their
     * values in these fields.
     */
    public DataSetX groupBy(String[] fields) {
        return this;
    }

    public DataSetX reduceGroup(ReduceGroupFunction function) {
        RowMeta resultMeta = function.getResultRowMeta();
        return new DataSetX(session, () -> {
            List<Row> result = new ArrayList<>();
            function.reduce(rows.get(), values -> result.add(new Row(resultMeta.getFieldNames(), values)));
            return result;
        }, resultMeta);
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public void output(DbOutput output) {
        session.outputs.add(() -> output.write(rows.get()));
    }
}
