// Host platform stand-in: values by field name.
package kd.bos.algo;

import java.util.Arrays;

public class Row {
    private final String[] fieldNames;
    private final Object[] values;

    public Row(String[] fieldNames, Object[] values) {
        this.fieldNames = fieldNames;
        this.values = values;
    }

    public String[] getFieldNames() {
        return fieldNames;
    }

    public Object get(String fieldName) {
        return values[Arrays.asList(fieldNames).indexOf(fieldName)];
    }
}
