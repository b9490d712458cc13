// Host platform stand-in: runs a job's outputs on a thread of its own.
package kd.bos.algox;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.Input;
import kd.bos.algo.Row;

public class JobSession {
    final List<Runnable> outputs = new ArrayList<>();

    public DataSetX fromInput(Input... inputs) {
        List<Row> rows = new ArrayList<>();
        for (Input input : inputs) {
            input.forEach(rows::add);
        }
        return new DataSetX(this, () -> rows, null);
    }

    public void asyncCommit(int commitTimeout, int runningTimeout, TimeUnit unit, Callback callback) {
        new Thread(() -> {
            try {
                outputs.forEach(Runnable::run);
            } catch (RuntimeException e) {
                callback.onFailure(e);
                return;
            }
            callback.onSuccess();
        }).start();
    }

    public interface Callback {
        void onSuccess();

        void onFailure(Throwable e);
    }
}
