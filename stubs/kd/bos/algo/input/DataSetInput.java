// Host platform stand-in: a DataSet as an AlgoX input.
package kd.bos.algo.input;

import java.util.Iterator;

import kd.bos.algo.DataSet;
import kd.bos.algo.Input;
import kd.bos.algo.Row;

public class DataSetInput implements Input {
    private final DataSet dataSet;

    public DataSetInput(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    @Override
    public Iterator<Row> iterator() {
        return dataSet.iterator();
    }
}
