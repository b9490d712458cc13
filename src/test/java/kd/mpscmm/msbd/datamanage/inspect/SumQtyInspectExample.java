/*
 * Builds the example data for the repair executor and shows one run. createTables rebuilds the
 * schema and a flattened bill table with one row per entry. inspectUnit and fixedDTO build the
 * executor's inputs. values reads any table back as lines of space-joined text, which main prints
 * and the tests compare.
 */
package kd.mpscmm.msbd.datamanage.inspect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.msbd.algox.business.logicsexecutor.IuFixPluginExecutor;
import kd.mpscmm.msbd.datamanage.common.pojo.FixedDTO;

/** The README's example: a caller of the repair executor. */
public class SumQtyInspectExample {
    public static final DBRoute SCM = DBRoute.of("scm");
    /**
     * Serves as both the table name and the unit's entity id. The example plugin updates the table
     * named by that entity number, so the two must match.
     */
    public static final String BILL = "t_example_bill";

    public static void main(String[] args) {
        createTables();
        // One enabled plugin; a disabled row and a blank class are skipped.
        IuFixPluginExecutor.getInstance().executeFixMethod(
                inspectUnit(true, SumQtyInspectPlugin.class.getName(), false, "NoSuchPlugin", true, " "),
                fixedDTO(Arrays.asList(1L, 2L, 3L, 4L), Arrays.asList(11L, 21L, 31L, 41L)));
        // Prints the header log, the detail rows and the inspect log entry after the run.
        print("t_msbd_fixdatalog", "fid,fentityid,fopreason");
        print("t_msbd_fixdatalog_e", "fseq,fbillno,fbillentryseq,ffixfieldmark,ffixbeforevalue,ffixaftervalue");
        print("t_msbd_inspectlogentry", "fentryid,ffixeddatadetail_tag,fisfixed");
    }

    private static void print(String table, String fields) {
        System.out.println(table + " (" + fields + "):");
        values(table, fields).forEach(row -> System.out.println("  " + row));
    }

    // The schema, inspect log entry 900 and a bill table, one row per entry, with faults in bills 1 to 3.
    public static void createTables() {
        // Drops every object, including constraints added by tests, so each call starts from an
        // empty database.
        DB.execute(SCM, "drop all objects", null);
        // Loads the schema of the log tables from the classpath.
        DB.execute(SCM, "runscript from 'classpath:/msbd_fixdatalog.sql'", null);
        // Log entry 900 starts unmarked, with no tag and fisfixed 0; fixedDTO always points at it.
        DB.execute(SCM, "insert into t_msbd_inspectlogentry values (?, ?, ?)", new Object[]{900L, null, 0});
        // Column names contain dots and are quoted, so field keys such as "billentry.qty" name
        // them directly. Header columns repeat on every entry row. billentry.id is the primary
        // key, so an entry id may appear only once.
        DB.execute(SCM, "create table " + BILL + " (id bigint, billno varchar(20), sumqty int, \"billentry.id\" bigint"
                + " primary key, \"billentry.seq\" int, \"billentry.qty\" int, \"billentry.baseqty\" int)", null);
        // The faults are entry 11's qty -5, entry 21's base 3 against qty 4, and bill 3's sum 10
        // against its entry total 12. Bill 1's sum 8 is right only after entry 11 becomes 5, since
        // -5 + 3 = -2.
        insertBills(Arrays.asList(new Object[][]{
                {1L, "SO-001", 8, 11L, 1, -5, 5}, {1L, "SO-001", 8, 12L, 2, 3, 3},
                {2L, "SO-002", 7, 21L, 1, 4, 3}, {2L, "SO-002", 7, 22L, 2, 3, 3},
                {3L, "SO-003", 10, 31L, 1, 12, 12}, {4L, "SO-004", 2, 41L, 1, 2, 2}}));
    }

    public static void insertBills(List<Object[]> rows) {
        // Each row gives id, billno, sumqty, entry id, seq, qty and baseqty, in column order.
        DB.executeBatch(SCM, "insert into " + BILL + " values (?, ?, ?, ?, ?, ?, ?)", rows);
    }

    /**
     * Arguments alternate between an enabled flag and a class name, and an odd count fails on the
     * missing class. The unit gets id 100 and entity BILL.
     */
    public static DynamicObject inspectUnit(Object... enabledAndClassPairs) {
        DynamicObject entity = new DynamicObject();
        entity.set("id", BILL);
        DynamicObject inspectUnit = new DynamicObject();
        inspectUnit.set("id", 100L);
        inspectUnit.set("entity", entity);
        for (int i = 0; i < enabledAndClassPairs.length; i += 2) {
            DynamicObject row = new DynamicObject();
            row.set("pluginenable", enabledAndClassPairs[i]);
            row.set("pluginclassurl", enabledAndClassPairs[i + 1]);
            inspectUnit.getDynamicObjectCollection("pluginentry").add(row);
        }
        return inspectUnit;
    }

    public static FixedDTO fixedDTO(List<Object> billIds, List<Object> entryIds) {
        FixedDTO fixedDTO = new FixedDTO();
        // The sets drop duplicate ids and keep no order.
        fixedDTO.setIdSet(new HashSet<>(billIds));
        fixedDTO.setEntryIdSet(new HashSet<>(entryIds));
        // Always 900, the log entry that createTables inserts.
        fixedDTO.setLogEntryId(900L);
        return fixedDTO;
    }

    /**
     * Fields are split on commas, so the list must contain no spaces. Each row becomes its values
     * joined by single spaces, with null written as "null".
     */
    public static List<String> values(String table, String fields) {
        List<String> values = new ArrayList<>();
        for (Row row : QueryServiceHelper.queryDataSet("example", table, fields, null, null)) {
            StringJoiner line = new StringJoiner(" ");
            for (String field : fields.split(",")) {
                line.add(String.valueOf(row.get(field)));
            }
            values.add(line.toString());
        }
        return values;
    }
}
