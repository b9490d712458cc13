// Host platform stand-in: the job's one group in one reduce call.
package kd.bos.algox;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public abstract class ReduceGroupFunction {
    public abstract RowMeta getResultRowMeta();

    public abstract void reduce(Iterable<Row> rows, Collector out);

    public interface Collector {
        void collect(Object[] values);
    }
}
