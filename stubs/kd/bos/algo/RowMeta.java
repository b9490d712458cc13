// Host platform stand-in: a row's field names.
package kd.bos.algo;

public class RowMeta {
    private final String[] fieldNames;

    public RowMeta(String... fieldNames) {
        this.fieldNames = fieldNames;
    }

    public String[] getFieldNames() {
        return fieldNames;
    }
}
