// Host platform stand-in: QueryServiceHelper's rows as DynamicObjects.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        List<DynamicObject> objects = new ArrayList<>();
        for (Row row : QueryServiceHelper.queryDataSet(entity, entity, selectProperties, filters, null)) {
            DynamicObject object = new DynamicObject();
            for (String name : row.getFieldNames()) {
                object.set(name, row.get(name));
            }
            objects.add(object);
        }
        return objects.toArray(new DynamicObject[0]);
    }
}
