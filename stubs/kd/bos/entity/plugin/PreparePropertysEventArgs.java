// Host platform stand-in: the field keys a plugin asks for.
package kd.bos.entity.plugin;

import java.util.List;

public class PreparePropertysEventArgs {
    private List<String> fieldKeys;

    public List<String> getFieldKeys() {
        return fieldKeys;
    }

    public void setFieldKeys(List<String> fieldKeys) {
        this.fieldKeys = fieldKeys;
    }
}
