// Host platform stand-in: an AlgoX job's input rows.
package kd.bos.algo;

public interface Input extends Iterable<Row> {
}
