// Host platform stand-in: an entity is a table, one row per entry, a column per property.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    // Each select item is "property [alias]".
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters,
                                       String orderBy) {
        StringJoiner select = new StringJoiner(",");
        for (String field : selectFields.split(",")) {
            String[] item = field.trim().split("\\s+");
            select.add("\"" + item[0] + "\"" + (item.length > 1 ? " as \"" + item[1] + "\"" : ""));
        }
        StringBuilder sql = new StringBuilder("select " + select + " from " + entity);
        List<Object> params = new ArrayList<>();
        for (int i = 0; filters != null && i < filters.length; i++) {
            sql.append(i == 0 ? " where " : " and ").append(filters[i].toSql(params));
        }
        return DB.query(sql.toString(), params.toArray());
    }
}
