/*
 * Repairs the example bill table in three passes, each feeding its rows to fix. fixDataSet makes
 * each entry's qty its absolute value. fixDynamicObject sets each entry's baseqty to its qty.
 * fixMainDataSet sets each bill's sumqty to the total of its entry quantities. fix writes a
 * changed value straight back to the table named by the unit's entity number and records one
 * FixLogInfo. Values that are already right are neither written nor logged.
 */
package kd.mpscmm.msbd.datamanage.inspect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.mpscmm.msbd.datamanage.business.AbstractDmfPlugin;
import kd.mpscmm.msbd.datamanage.common.pojo.FixLogInfo;

/** The example's plugin: negative quantities, base quantities and header sums that differ from their entries. */
public class SumQtyInspectPlugin extends AbstractDmfPlugin {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The keys equal the example table's column names and must cover every field the passes
        // read.
        e.getFieldKeys().addAll(Arrays.asList("id", "billno", "sumqty", "billentry.id", "billentry.seq",
                "billentry.qty", "billentry.baseqty"));
        // The option info must be set beforehand. The entry pass then filters on "billentry.id".
        getInspectOptionInfo().setBillEntrySympol("billentry");
    }

    @Override
    public List<FixLogInfo> fixDataSet(DataSet dataSet) {
        List<FixLogInfo> fixLogInfos = new ArrayList<>();
        for (Row row : dataSet) {
            // For example, entry 11's qty -5 becomes 5, while a qty of 3 already matches and is
            // skipped.
            fix(fixLogInfos, row::get, "billentry.qty", Math.abs((Integer) row.get("billentry.qty")));
        }
        return fixLogInfos;
    }

    @Override
    public List<FixLogInfo> fixDynamicObject(DynamicObject[] dynamicObjects) {
        List<FixLogInfo> fixLogInfos = new ArrayList<>();
        for (DynamicObject entry : dynamicObjects) {
            // Reads qty from the same object, so entry 21's base 3 becomes 4.
            fix(fixLogInfos, entry::get, "billentry.baseqty", (Integer) entry.get("billentry.qty"));
        }
        return fixLogInfos;
    }

    @Override
    public List<FixLogInfo> fixMainDataSet(DataSet dataSet) {
        // Linked maps keep bills in the order first seen, so their log rows follow the data set.
        Map<Object, Row> heads = new LinkedHashMap<>();
        Map<Object, Integer> sums = new LinkedHashMap<>();
        for (Row row : dataSet) {
            // The first row of each bill supplies its id, billno and sumqty.
            heads.putIfAbsent(row.get("id"), row);
            // For example, bill 3 totals 12 against sumqty 10 and is fixed. Bill 1 totals 8 only
            // if entry 11 was already 5 when the data set was read.
            sums.merge(row.get("id"), (Integer) row.get("billentry.qty"), Integer::sum);
        }
        List<FixLogInfo> fixLogInfos = new ArrayList<>();
        for (Row head : heads.values()) {
            fix(fixLogInfos, head::get, "sumqty", sums.get(head.get("id")));
        }
        return fixLogInfos;
    }

    // A field that differs from what it should be is written back, on its entry or its bill, and logged.
    private void fix(List<FixLogInfo> fixLogInfos, Function<String, Object> row, String field, int after) {
        // Unboxing throws here if the field is null.
        int before = (Integer) row.apply(field);
        if (before == after) {
            return;
        }
        // Entry fields are keyed by entry id and header fields by bill id. Keying by bill id
        // updates every entry row of that bill, because header values repeat on each row.
        boolean onEntry = field.startsWith("billentry.");
        String key = onEntry ? "billentry.id" : "id";
        // The field and key are quoted because they contain dots.
        DB.execute(DBRoute.of("scm"), "update " + getExeDmfUnitInfo().getEntityNumber() + " set \"" + field
                + "\" = ? where \"" + key + "\" = ?", new Object[]{after, row.apply(key)});
        FixLogInfo fixLogInfo = new FixLogInfo();
        fixLogInfo.setBillid((Long) row.apply("id"));
        fixLogInfo.setBillno((String) row.apply("billno"));
        // A header repair leaves seq and entry id null.
        if (onEntry) {
            fixLogInfo.setBillentryseq((Integer) row.apply("billentry.seq"));
            fixLogInfo.setBillentryid((Long) row.apply(key));
        }
        fixLogInfo.setFixfieldmark(field);
        // The field key also serves as the field's name.
        fixLogInfo.setFixfieldname(field);
        fixLogInfo.setFixbeforevalue(String.valueOf(before));
        fixLogInfo.setFixaftervalue(String.valueOf(after));
        fixLogInfos.add(fixLogInfo);
    }
}
