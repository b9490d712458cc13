/*
 * Repairs bill entries inside an AlgoX reduce. The group's row ids are taken as entry ids, and
 * each list of up to 1000 is queried from the inspected entity by billEntrySymbol + ".id". The
 * plugin's fixDataSet repairs those rows and returns one FixLogInfo per repair. Each report
 * becomes an output row under the given log id, with a newly generated detail id and a sequence
 * number that starts again at 1 in every list.
 */
package kd.mpscmm.msbd.algox.business.function.reduce;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algox.ReduceGroupFunction;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.msbd.algox.common.helper.InsExecuteHelper;
import kd.mpscmm.msbd.datamanage.business.AbstractDmfPlugin;
import kd.mpscmm.msbd.datamanage.common.pojo.FixLogInfo;

/**
 * Runs the entry repair on a group's entry ids, 1000 at a time; one row per repair, as saveFixLogEntry writes it.
 */
public class FixLogGroupReduceFunction extends ReduceGroupFunction {
    private final AbstractDmfPlugin pluginService;
    private final String inspectEntity;
    private final String billEntrySymbol;
    private final String queryFieldKeys;
    /**
     * Written as fid on every detail row, which ties each detail to its header log.
     */
    private final long logId;

    public FixLogGroupReduceFunction(AbstractDmfPlugin pluginService, String inspectEntity, String billEntrySymbol,
                                     String queryFieldKeys, long logId) {
        this.pluginService = pluginService;
        this.inspectEntity = inspectEntity;
        this.billEntrySymbol = billEntrySymbol;
        this.queryFieldKeys = queryFieldKeys;
        this.logId = logId;
    }

    @Override
    public RowMeta getResultRowMeta() {
        // Values are matched to these names by position, so this order must follow the array built
        // in reduce.
        return new RowMeta("fid", "fentryid", "fseq", "ffixpluginurl", "fbillno", "fbillid", "fbillentryseq",
                "fbillentryid", "ffixfieldmark", "ffixfieldname", "ffixbeforevalue", "ffixaftervalue");
    }

    @Override
    public void reduce(Iterable<Row> rows, Collector out) {
        List<Object> entryIds = new ArrayList<>();
        rows.forEach(row -> entryIds.add(row.get("id")));
        for (List<Object> batchEntryId : InsExecuteHelper.partition(entryIds, 1000)) {
            DataSet bizDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), inspectEntity,
                    queryFieldKeys, new QFilter(billEntrySymbol + ".id", "in", batchEntryId).toArray(), null);
            List<FixLogInfo> fixLogInfos;
            // The data set is closed even if fixDataSet throws. The exception then leaves reduce,
            // and rows from earlier lists have already been collected.
            try {
                fixLogInfos = pluginService.fixDataSet(bizDataSet);
            } finally {
                bizDataSet.close();
            }
            // One id is generated per repair, so a list with no repairs asks for none and collects
            // nothing.
            long[] detailPkIdList = DBServiceHelper.genLongIds("t_msbd_fixdatalog_e", fixLogInfos.size());
            for (int i = 0; i < fixLogInfos.size(); i++) {
                FixLogInfo info = fixLogInfos.get(i);
                // A null bill id, entry seq or entry id becomes 0, as for a header repair that
                // names no entry. fseq runs 1, 2, 3 and starts again with each list of 1000.
                out.collect(new Object[]{logId, detailPkIdList[i], i + 1, pluginService.getClass().getName(),
                        info.getBillno(), info.getBillid() == null ? 0L : info.getBillid(),
                        info.getBillentryseq() == null ? 0 : info.getBillentryseq(),
                        info.getBillentryid() == null ? 0L : info.getBillentryid(), info.getFixfieldmark(),
                        info.getFixfieldname(), info.getFixbeforevalue(), info.getFixaftervalue()});
            }
        }
    }
}
