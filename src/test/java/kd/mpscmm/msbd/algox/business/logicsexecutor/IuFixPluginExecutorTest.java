/*
 * Checks the repair executor end to end on the example bill table. executeFixMethod runs each
 * enabled plugin class of an inspect unit through three passes. It writes one header log and one
 * detail row per repair, then marks inspect log entry 900. A failing plugin, or a class outside
 * the inspect package, must leave bills, details and the mark untouched. fixAlgoXEntryMethod is
 * checked separately: it commits on another thread and only the entry quantity is repaired. Each
 * test starts from createTables.
 */
package kd.mpscmm.msbd.algox.business.logicsexecutor;

import static java.util.Arrays.asList;
import static kd.mpscmm.msbd.datamanage.inspect.SumQtyInspectExample.BILL;
import static kd.mpscmm.msbd.datamanage.inspect.SumQtyInspectExample.fixedDTO;
import static kd.mpscmm.msbd.datamanage.inspect.SumQtyInspectExample.inspectUnit;
import static kd.mpscmm.msbd.datamanage.inspect.SumQtyInspectExample.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.mpscmm.msbd.datamanage.common.pojo.ExeDmfUnitInfo;
import kd.mpscmm.msbd.datamanage.common.pojo.InspectOptionInfo;
import kd.mpscmm.msbd.datamanage.inspect.SumQtyInspectExample;
import kd.mpscmm.msbd.datamanage.inspect.SumQtyInspectPlugin;

public class IuFixPluginExecutorTest {
    /**
     * Expected as ffixpluginurl, which holds the plugin's class name.
     */
    private static final String SUM_QTY = SumQtyInspectPlugin.class.getName();
    /**
     * ffixfieldname is left out because the example plugin writes the same text there as in the
     * mark.
     */
    private static final String DETAILS = "fid,fseq,ffixpluginurl,fbillno,fbillid,fbillentryseq,fbillentryid,"
            + "ffixfieldmark,ffixbeforevalue,ffixaftervalue";

    /**
     * Lives in the test's package rather than the inspect package, and the failure test relies on
     * that.
     */
    public static class OutsidePlugin extends SumQtyInspectPlugin {
    }

    @Before
    public void createTables() {
        SumQtyInspectExample.createTables();
    }

    @Test
    public void repairsInEveryPassLogsEachRepairAndMarksTheLogEntry() {
        // Pairs are an enabled flag followed by a class name. The disabled "NoSuchPlugin" and the
        // blank class are skipped, so only one header log is written.
        repair(true, SUM_QTY, false, "NoSuchPlugin", true, " ");
        List<String> header = values("t_msbd_fixdatalog", "fid,fentityid,fopuserid,fopreason");
        // fid is read back from the table because the executor generates it.
        String logId = header.get(0).split(" ")[0];
        // Expects entity BILL, user 1 from the request context and no failure reason.
        assertEquals(asList(logId + " " + BILL + " 1 null"), header);
        String detail = logId + " 1 " + SUM_QTY + " SO-00";
        // Each pass numbers its repairs from 1, so all three rows have fseq 1. Entry 11's qty -5
        // becomes 5, entry 21's base 3 becomes its qty 4, and bill 3's sum 10 becomes its entry
        // total 12. Bill 1's sum 8 already matches 5 + 3 once entry 11 is fixed.
        assertEquals(asList(detail + "1 1 1 11 billentry.qty -5 5",
                detail + "2 2 1 21 billentry.baseqty 3 4",
                detail + "3 3 0 0 sumqty 10 12"), values("t_msbd_fixdatalog_e", DETAILS));
        // One line per entry row, written as sumqty, qty and baseqty.
        assertEquals(asList("8 5 5", "8 3 3", "7 4 4", "7 3 3", "12 12 12", "2 2 2"), bills());
        // Log entry 900 now points at the header log and is flagged as fixed.
        assertEquals(asList(logId + " 1"), values("t_msbd_inspectlogentry", "ffixeddatadetail_tag,fisfixed"));
    }

    @Test
    public void repairsMoreThanAThousandBillsInBatchesOfAThousand() {
        List<Object[]> rows = new ArrayList<>();
        List<Object> billIds = new ArrayList<>();
        // Adds 2500 bills with ids 5 to 2504. Each has one entry of qty 1 and a header sum of 0,
        // so each needs exactly one header repair.
        for (long id = 5; id < 2505; id++) {
            rows.add(new Object[]{id, "SO-" + id, 0, id * 100, 1, 1, 1});
            billIds.add(id);
        }
        SumQtyInspectExample.insertBills(rows);
        // No entry ids are given, so only the header pass finds work.
        IuFixPluginExecutor.getInstance().executeFixMethod(inspectUnit(true, SUM_QTY),
                fixedDTO(billIds, Collections.emptyList()));
        List<String> seqs = values("t_msbd_fixdatalog_e", "fseq");
        assertEquals(2500, seqs.size());
        // fseq restarts at 1 in each batch, so three ones mean three batches.
        assertEquals(3, Collections.frequency(seqs, "1")); // 1000, 1000 and 500
        // None of bills 1 to 4 has a sum of 1, so the count covers only the new bills.
        assertEquals(2500, Collections.frequency(values(BILL, "sumqty"), "1"));
    }

    @Test
    public void aFailingOrUnsupportedPluginLeavesNoRepairAndNoMark() {
        // The database refuses the main pass's sum of 12, after the entry pass repaired an entry.
        DB.execute(SumQtyInspectExample.SCM, "alter table " + BILL + " add constraint small check sumqty < 12", null);
        // Entry 21's base qty is also repaired before bill 3's header update fails.
        repair(true, SUM_QTY);
        List<String> reasons = values("t_msbd_fixdatalog", "fopreason");
        assertEquals(1, reasons.size());
        // The exception's text is stored as the header's failure reason.
        assertTrue(reasons.get(0).startsWith("修复过程中出现异常：java.lang.RuntimeException: org.h2.jdbc.JdbcSQLIntegrityConstraintViolationException"));
        // The reason is cut to 999 characters.
        assertEquals(999, reasons.get(0).length());
        // The entry repairs made before the failure must be undone as well.
        assertNothingRepaired();
        // A class outside the inspect package ends the run before the next row.
        createTables();
        // createTables above dropped the constraint and restored the faulty rows. OutsidePlugin
        // comes first, so SUM_QTY in the next row never runs.
        repair(true, OutsidePlugin.class.getName(), true, SUM_QTY);
        assertNothingRepaired();
    }

    @Test
    public void algoXRepairsTheEntriesAndWritesTheirDetailRows() throws InterruptedException {
        // Set up the plugin in this order: options and unit first, because onPreparePropertys
        // writes into the options. The field keys it adds then become the query fields.
        SumQtyInspectPlugin plugin = new SumQtyInspectPlugin();
        plugin.setInspectOptionInfo(InspectOptionInfo.getInstance());
        plugin.setExeDmfUnitInfo(new ExeDmfUnitInfo(null, 100L, null, null, BILL));
        PreparePropertysEventArgs args = new PreparePropertysEventArgs();
        args.setFieldKeys(new ArrayList<>());
        plugin.onPreparePropertys(args);
        String fields = String.join(",", args.getFieldKeys());
        // Of these entries, only 11 has a negative qty.
        HashSet<Object> entryIds = new HashSet<>(asList(11L, 12L, 21L, 31L));
        // Without a bill entry symbol nothing is submitted: the query it would run fails on ".id".
        plugin.getInspectOptionInfo().setBillEntrySympol("");
        // If this call submitted a job, its rows would carry fid 7; the details asserted below
        // hold only 8.
        IuFixPluginExecutor.getInstance().fixAlgoXEntryMethod(plugin, BILL, fields, entryIds, 7L);
        plugin.getInspectOptionInfo().setBillEntrySympol("billentry");
        IuFixPluginExecutor.getInstance().fixAlgoXEntryMethod(plugin, BILL, fields, entryIds, 8L);
        // The job commits on another thread, so the loop waits up to 200 × 50 ms = 10 s for the
        // first detail row.
        for (int i = 0; i < 200 && values("t_msbd_fixdatalog_e", "fid").isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Only the entry pass runs here: entry 21's base qty and bill 3's sum stay as they were.
        assertEquals(asList("8 1 " + SUM_QTY + " SO-001 1 1 11 billentry.qty -5 5"),
                values("t_msbd_fixdatalog_e", DETAILS));
        assertEquals(asList("8 5 5", "8 3 3", "7 4 3", "7 3 3", "10 12 12", "2 2 2"), bills());
    }

    /**
     * Uses bill ids 1 to 4 and entry ids 11, 21, 31 and 41; entries 12 and 22 are left out.
     */
    private static void repair(Object... enabledAndClassPairs) {
        IuFixPluginExecutor.getInstance().executeFixMethod(inspectUnit(enabledAndClassPairs),
                fixedDTO(asList(1L, 2L, 3L, 4L), asList(11L, 21L, 31L, 41L)));
    }

    /**
     * Expects the rows createTables loaded, no details, and log entry 900 still unmarked.
     */
    private static void assertNothingRepaired() {
        assertEquals(0, values("t_msbd_fixdatalog_e", "fid").size());
        assertEquals(asList("8 -5 5", "8 3 3", "7 4 3", "7 3 3", "10 12 12", "2 2 2"), bills());
        assertEquals(asList("null 0"), values("t_msbd_inspectlogentry", "ffixeddatadetail_tag,fisfixed"));
    }

    private static List<String> bills() {
        return values(BILL, "sumqty,billentry.qty,billentry.baseqty");
    }
}
