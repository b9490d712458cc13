// Host platform stand-in: a condition whose collection value becomes parameters.
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class QFilter {
    private final String property;
    private final String cp;
    private final Collection<?> values;

    public QFilter(String property, String cp, Collection<?> values) {
        this.property = property;
        this.cp = cp;
        this.values = values;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String toSql(List<Object> params) {
        params.addAll(values);
        return "\"" + property + "\" " + cp + " (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
    }
}
