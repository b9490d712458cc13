/*
 * Runs the repair step of an inspection unit. For each enabled plugin row it creates the plugin,
 * collects the fields the plugin asks for, loads the flagged records and passes them to the
 * plugin's fix methods, then writes one fix-log header plus one detail row per change the plugin
 * reports. Entry ids go through fixDataSet, in batches in-process or, above 40000 ids, as an
 * asynchronous AlgoX job. Bill ids go through fixMainDataSet and, for three named plugin classes,
 * also through fixDynamicObject. executeFixMethod runs in one required transaction; on failure
 * that transaction is marked for rollback and an error log is written in a separate transaction.
 */
package kd.mpscmm.msbd.algox.business.logicsexecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Input;
import kd.bos.algo.input.DataSetInput;
import kd.bos.algo.output.DbOutput;
import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.mpscmm.msbd.algox.business.function.callback.FixLogCallBack;
import kd.mpscmm.msbd.algox.business.function.reduce.FixLogGroupReduceFunction;
import kd.mpscmm.msbd.algox.common.helper.InsExecuteHelper;
import kd.mpscmm.msbd.algox.common.util.DateUtils;
import kd.mpscmm.msbd.datamanage.business.AbstractDmfPlugin;
import kd.mpscmm.msbd.datamanage.common.pojo.ExeDmfUnitInfo;
import kd.mpscmm.msbd.datamanage.common.pojo.FixLogInfo;
import kd.mpscmm.msbd.datamanage.common.pojo.FixedDTO;
import kd.mpscmm.msbd.datamanage.common.pojo.InspectOptionInfo;

public class IuFixPluginExecutor {
    private final static Log logger = LogFactory.getLog(IuFixPluginExecutor.class);

    /**
     * inspectUnit must carry an "entity" reference whose primary key is the entity name used in
     * every query, plus "pluginentry" rows with pluginenable and pluginclassurl. fixedDTO supplies
     * the entry id set, the bill id set and the inspection log entry to mark as fixed.
     */
    public void executeFixMethod(DynamicObject inspectUnit, FixedDTO fixedDTO) {
        String inspectEntity = (String) inspectUnit.getDynamicObject("entity").getPkValue();
        DynamicObjectCollection extPluginEntryList = inspectUnit.getDynamicObjectCollection("pluginentry");
        // TX.required joins a running transaction or opens one, so the header row, all detail rows
        // and the log entry update commit or roll back together.
        try (TXHandle tx = TX.required()) {
            try {
                // The header id is created before any plugin runs, and every detail row of this
                // run points to it.
                long logId = saveFixLog(inspectEntity);
                for (DynamicObject row : extPluginEntryList) {
                    boolean pluginEnable = row.getBoolean("pluginenable");
                    if(!pluginEnable) continue;
                    String pluginClassUrl = row.getString("pluginclassurl");
                    if(StringUtils.isBlank(pluginClassUrl)) continue;
                    Object pluginClassObj = TypesContainer.createInstance(pluginClassUrl);
                    // Rows whose class does not extend AbstractDmfPlugin are skipped without a log
                    // line.
                    if (!(pluginClassObj instanceof AbstractDmfPlugin)) continue;
                    AbstractDmfPlugin pluginService = (AbstractDmfPlugin) pluginClassObj;
                    String className = pluginService.getClass().getName();
                    // Only plugin classes whose name contains this package prefix are run. Any
                    // other class logs an error and returns at once, so later rows are not
                    // processed and updateLogEntry is not reached.
                    if (!className.contains("kd.mpscmm.msbd.datamanage.inspect")) {
                        logger.error("目前不支持扩展的插件，执行数据修复的方式。");
                        return;
                    }
                    // The option object is set on the plugin before onPreparePropertys.
                    // executeFixLogicDs later reads the bill entry symbol back from it through the
                    // plugin.
                    InspectOptionInfo option = InspectOptionInfo.getInstance();
                    pluginService.setInspectOptionInfo(option);
                    pluginService.setExeDmfUnitInfo(new ExeDmfUnitInfo(null,
                            (Long) inspectUnit.getPkValue(),
                            null,
                            null,
                            inspectEntity));
                    PreparePropertysEventArgs preparePropertysEventArgs = new PreparePropertysEventArgs();
                    // The plugin adds the field keys it needs to this list, and they are joined
                    // with commas into the select list of every query below. An empty list gives
                    // an empty string.
                    List<String> fieldKeys = new ArrayList<>(16);
                    preparePropertysEventArgs.setFieldKeys(fieldKeys);
                    pluginService.onPreparePropertys(preparePropertysEventArgs);
                    String queryFieldKeys = String.join(",", fieldKeys);
                    logger.info("巡检修复于时间：{}开始", DateUtils.getCurrentDateStr());
                    // Entry-level fixes run first. The dynamic-object pass for the three named
                    // classes comes next, and the bill-level pass runs last. All three write
                    // detail rows under the same logId.
                    executeFixLogicDs(pluginService, inspectEntity, queryFieldKeys, fixedDTO.getEntryIdSet(), logId);
                    String simpleName = pluginService.getClass().getSimpleName();
                    if ("BaseUnitInspectPlugin".equals(simpleName)
                            || "SumQtyInspectPlugin".equals(simpleName)
                            || "SalOrderConfirmAmountPlugin".equals(simpleName)
                    ) {
                        executeFixLogicDyn(pluginService, inspectEntity, queryFieldKeys, fixedDTO.getIdSet(), logId);
                    }
                    executeFixLogicMainDs(pluginService, inspectEntity, queryFieldKeys, fixedDTO.getIdSet(), logId);
                }
                // Marks the inspection log entry as fixed and stores the header id as text in its
                // detail tag, which links the entry to this run's fix log.
                updateLogEntry(fixedDTO.getLogEntryId(), String.valueOf(logId));
                logger.info("巡检修复于时间：{}结束", DateUtils.getCurrentDateStr());
            } catch (Exception e) {
                tx.markRollback();
                String mainMsg = e.toString();
                String stackTrace = Arrays.toString(e.getStackTrace());
                // The message is a localized prefix followed by the exception text and the whole
                // stack trace. This can easily pass 1000 characters, which saveExpFixLog cuts.
                String expMsg = ResManager.loadKDString("修复过程中出现异常：", "IuFixPluginExecutor_0", "mpscmm-msbd-datamanage", new Object[0]).concat(mainMsg.concat(stackTrace));
                logger.error("修复过程中出现异常：{}", mainMsg.concat(stackTrace));
                // This call writes the exception record in a new transaction of its own, so the record
                // stays when the outer one, marked for rollback above, is rolled back.
                saveExpFixLog(inspectEntity, expMsg);
            }
        }
        logger.info("本次数据修复执行成功。");
    }

    private void updateLogEntry(Object entryPkValue, String resultStr) {
        String updateSql = "update t_msbd_inspectlogentry  set  ffixeddatadetail_tag=?,fisfixed=? where  fentryid =?" ;
        Object[] parameter = new Object[3];
        parameter[0] = resultStr;
        parameter[1] = 1;
        parameter[2] = entryPkValue;
        DB.execute(DBRoute.of("scm"), updateSql, parameter);
    }

    /**
     * Writes a header row that has the exception text in fopreason. A failure while saving is only
     * logged and rolled back inside its own new transaction, so it never hides the original error.
     * The return value is always 0.
     */
    private long saveExpFixLog(String inspectEntity, String expMsg) {
        try (TXHandle tx = TX.requiresNew(this.getClass().getName())) {
            try {
                String sql = "insert into t_msbd_fixdatalog(fid,foptime,fopuserid,ftraceid,fentityid,fopreason) values(?,?,?,?,?,?)";
                long[] pkId = DBServiceHelper.genLongIds("t_msbd_fixdatalog", 1);
                long id = pkId[0];
                Object[] values = new Object[6];
                values[0] = id;
                values[1] = TimeServiceHelper.now();
                values[2] = RequestContext.get().getCurrUserId();
                values[3] = RequestContext.get().getTraceId();
                values[4] = inspectEntity;
                // Strings of 1000 characters or more are cut to their first 999. For example, a
                // 1500-character message is stored as 999 characters.
                if(expMsg.length()>=1000) expMsg = expMsg.substring(0,999);
                values[5] = expMsg;
                DB.execute(DBRoute.of("scm"), sql, values);
            } catch (Exception ex) {
                tx.markRollback();
                logger.error("持久化日志出现了异常:{}", Arrays.toString(ex.getStackTrace()));
            }
        }
        return 0L;
    }

    /**
     * Runs inside the caller's transaction, so this header row disappears if executeFixMethod
     * rolls back.
     */
    private long saveFixLog(String inspectEntity) {
        String sql = "insert into t_msbd_fixdatalog(fid,foptime,fopuserid,ftraceid,fentityid) values(?,?,?,?,?)";
        long[] pkId = DBServiceHelper.genLongIds("t_msbd_fixdatalog", 1);
        long id = pkId[0];
        Object[] values = new Object[5];
        values[0] = id;
        values[1] = TimeServiceHelper.now();
        values[2] = RequestContext.get().getCurrUserId();
        values[3] = RequestContext.get().getTraceId();
        values[4] = inspectEntity;
        DB.execute(DBRoute.of("scm"), sql, values);
        return id;
    }


    /**
     * Bill-level repair selects rows by the main "id" field and hands them to fixMainDataSet.
     * Returns at once when there are no ids.
     */
    private void executeFixLogicMainDs(AbstractDmfPlugin pluginService, String inspectEntity,
                                       String queryFieldKeys, Set<Object> expIdSet,
                                       long logId
    ) {
        if (expIdSet == null || expIdSet.size() <= 0) {
            return;
        }
        int count = expIdSet.size();
        long factBatchMaxNum = 1000L;
        List<FixLogInfo> fixLogInfos;
        // The test is strictly greater than, so exactly 1000 ids still take the single-query
        // branch, while 1001 ids go to InsExecuteHelper.partition with size 1000.
        if (count > factBatchMaxNum) {
            List<Object> expIdList = expIdSet.stream().collect(Collectors.toList());
            List<List<Object>> partitionList = InsExecuteHelper.partition(expIdList, (int) factBatchMaxNum);
            for (List<Object> batchBillId : partitionList) {
                // Each batch is queried, fixed and logged before the next one, and its detail rows
                // are saved per batch.
                DataSet bizDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), inspectEntity,
                        queryFieldKeys, new QFilter("id", "in", batchBillId).toArray(), null);
                try {
                    fixLogInfos = pluginService.fixMainDataSet(bizDataSet);
                } finally {
                    // The DataSet is closed in finally even when the plugin throws. The exception
                    // then still reaches executeFixMethod, which rolls back.
                    if (bizDataSet != null) {
                        bizDataSet.close();
                    }
                }
                if (fixLogInfos.size() > 0) {
                    saveFixLogEntry(logId, fixLogInfos, pluginService.getClass().getName());
                }
            }
        } else {
            DataSet bizDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), inspectEntity,
                    queryFieldKeys, new QFilter("id", "in", expIdSet).toArray(), null);
            try {
                fixLogInfos = pluginService.fixMainDataSet(bizDataSet);
            } finally {
                if (bizDataSet != null) {
                    bizDataSet.close();
                }
            }
            if (fixLogInfos.size() > 0) {
                saveFixLogEntry(logId, fixLogInfos, pluginService.getClass().getName());
            }
        }
    }


    /**
     * Entry-level repair filters on "<entry symbol>.id" and hands rows to fixDataSet. Nothing
     * happens when the id set is empty or the plugin's option info has no entry symbol.
     */
    private void executeFixLogicDs(AbstractDmfPlugin pluginService, String inspectEntity,
                                   String queryFieldKeys, Set<Object> expEntryIdSet, long logId) {
        String billEntrySymbol = pluginService.getInspectOptionInfo().getBillEntrySympol();
        if (expEntryIdSet == null || expEntryIdSet.size() <= 0) {
            return;
        }
        int count = expEntryIdSet.size();
        long factBatchMaxNum = 1000L;
        List<FixLogInfo> fixLogInfos;
        if (billEntrySymbol == null || "".equals(billEntrySymbol)) {
            return;
        }
        // Worked thresholds: 800 ids take one query; 5000 ids take batched queries of at most
        // 1000; 40001 ids go to the AlgoX path, while exactly 40000 still uses batches.
        if (count > factBatchMaxNum) {
            // very large sets are repaired through an AlgoX job instead of in-process batches
            if (count > 40000) {
                fixAlgoXEntryMethod(pluginService, inspectEntity, queryFieldKeys, expEntryIdSet, logId);
            } else {
                List<Object> expEntryIdList = expEntryIdSet.stream().collect(Collectors.toList());
                List<List<Object>> partitionList = InsExecuteHelper.partition(expEntryIdList, (int) factBatchMaxNum);
                for (List<Object> batchBillId : partitionList) {
                    // The filter key joins the entry symbol with ".id" so that the query matches
                    // entry rows, not bill headers.
                    String entryKey = billEntrySymbol + ".id";
                    DataSet bizDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), inspectEntity,
                            queryFieldKeys, new QFilter(entryKey, "in", batchBillId).toArray(), null);
                    try {
                        fixLogInfos = pluginService.fixDataSet(bizDataSet);
                    } finally {
                        if (bizDataSet != null) {
                            bizDataSet.close();
                        }
                    }
                    if (fixLogInfos.size() > 0) {
                        saveFixLogEntry(logId, fixLogInfos, pluginService.getClass().getName());
                    }
                }
            }
        } else {
            String entryKey = billEntrySymbol + ".id";
            DataSet bizDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), inspectEntity,
                    queryFieldKeys, new QFilter(entryKey, "in", expEntryIdSet).toArray(), null);
            try {
                fixLogInfos = pluginService.fixDataSet(bizDataSet);
            } finally {
                if (bizDataSet != null) {
                    bizDataSet.close();
                }
            }
            if (fixLogInfos.size() > 0) {
                saveFixLogEntry(logId, fixLogInfos, pluginService.getClass().getName());
            }
        }
    }


    /**
     * Runs in a new transaction of its own, separate from executeFixMethod's. Any exception is
     * wrapped in a KDBizException, which propagates and makes the caller roll back too.
     */
    public void fixAlgoXEntryMethod(AbstractDmfPlugin pluginService, String inspectEntity,
                                    String queryFieldKeys, Set<Object> expEntryIdSet, long logId) {
        try (TXHandle tx = TX.requiresNew(this.getClass().getName())) {
            try {
                String billEntrySymbol = pluginService.getInspectOptionInfo().getBillEntrySympol();
                if (billEntrySymbol == null || "".equals(billEntrySymbol)) {
                    return;
                }
                // The session reads the entry ids from getFixIdInput. groupBy with no key columns
                // puts all rows into a single group, and FixLogGroupReduceFunction receives the
                // plugin, entity, symbol, fields and logId to do the repair.
                JobSession jobSession = AlgoX.createSession(this.getClass().getName());
                Input[] fixIdInput = getFixIdInput(inspectEntity, billEntrySymbol, expEntryIdSet);
                DataSetX dataSetx = jobSession.fromInput(fixIdInput);
                dataSetx = dataSetx.groupBy(new String[0])
                        .reduceGroup(new FixLogGroupReduceFunction(
                                pluginService, inspectEntity, billEntrySymbol, queryFieldKeys, logId));
                String insertSql = "insert into t_msbd_fixdatalog_e(fid,fentryid,fseq ,ffixpluginurl,fbillno,fbillid,fbillentryseq,fbillentryid,ffixfieldmark,ffixfieldname,ffixbeforevalue,ffixaftervalue) values(?,?,?,?,?,?,?,?,?,?,?,?)";
                // The reduced rows' metadata is bound to the same twelve-column insert that
                // saveFixLogEntry uses. The reduce function's output columns must therefore match
                // these placeholders in number and order.
                DbOutput output = new DbOutput("scm", insertSql, dataSetx.getRowMeta());
                dataSetx.output(output);
                logger.info("commitTimeOut : " + 30 + " runningTimeOut : " + 28 + " " + TimeUnit.MINUTES);
                // The job is committed asynchronously with a 30-minute commit timeout and a
                // 28-minute running timeout, and FixLogCallBack handles its completion. Detail
                // rows from this path may arrive after the surrounding method has returned.
                jobSession.asyncCommit(30, 28, TimeUnit.MINUTES, new FixLogCallBack());
            } catch (Exception e) {
                tx.markRollback();
                String mainMsg = e.toString();
                String stackTrace = Arrays.toString(e.getStackTrace());
                throw new KDBizException("AlgoX execute Exception：".concat(mainMsg.concat(stackTrace)));
            }
        }
    }

    private Input[] getFixIdInput(String inspectEntity, String billEntrySymbol,
                                  Set<Object> expEntryIdSet) {
        // The entry id column is aliased as "id", so the AlgoX input has one column named id.
        String entryKey = billEntrySymbol.concat(".id");
        DataSet bizDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), inspectEntity,
                entryKey.concat(" id"), new QFilter(entryKey, "in", expEntryIdSet).toArray(), null);
        DataSetInput input = new DataSetInput(bizDataSet);
        return new Input[]{input};
    }


    /**
     * Builds one twelve-value row per FixLogInfo and inserts all of them in one batch on the scm
     * route. fseq is 1-based within each call, so three infos get 1, 2, 3, and the next batch of
     * the same run starts again at 1.
     */
    private void saveFixLogEntry(Long id, List<FixLogInfo> fixLogInfos, String pluginName) {
        String insertSql = "insert into t_msbd_fixdatalog_e(fid,fentryid,fseq ,ffixpluginurl,fbillno,fbillid,fbillentryseq,fbillentryid,ffixfieldmark,ffixfieldname,ffixbeforevalue,ffixaftervalue) values(?,?,?,?,?,?,?,?,?,?,?,?)";
        int fixLogInfoSize = fixLogInfos.size();
        List<Object[]> parameters = new ArrayList<>(fixLogInfoSize);
        // Detail primary keys are requested in one call, one per info, and are indexed in step
        // with the list.
        long[] detailPkIdList = DBServiceHelper.genLongIds("t_msbd_fixdatalog_e", fixLogInfoSize);
        for (int i = 0; i < fixLogInfoSize; i++) {
            FixLogInfo fixLogInfo = fixLogInfos.get(i);
            Object[] obj = new Object[12];
            obj[0] = id;
            obj[1] = detailPkIdList[i];
            obj[2] = i + 1;
            obj[3] = pluginName;
            obj[4] = fixLogInfo.getBillno();
            Long billid = fixLogInfo.getBillid();
            // Missing bill id, entry sequence and entry id are stored as 0 instead of null.
            if (billid == null) {
                billid = 0L;
            }
            obj[5] = billid;
            Integer billentryseq = fixLogInfo.getBillentryseq();
            if (billentryseq == null) {
                billentryseq = 0;
            }
            obj[6] = billentryseq;
            Long billentryid = fixLogInfo.getBillentryid();
            if (billentryid == null) {
                billentryid = 0L;
            }
            obj[7] = billentryid;
            obj[8] = fixLogInfo.getFixfieldmark();
            obj[9] = fixLogInfo.getFixfieldname();
            obj[10] = fixLogInfo.getFixbeforevalue();
            obj[11] = fixLogInfo.getFixaftervalue();
            parameters.add(obj);
        }
        if (parameters.size() > 0) {
            DB.executeBatch(DBRoute.of("scm"), insertSql, parameters);
            // Clears the list the plugin returned after the insert, so the same list object is
            // left empty for the caller.
            fixLogInfos.clear();
        }
    }


    /**
     * Same batching as the bill-level path, but it loads full DynamicObjects for fixDynamicObject
     * instead of a DataSet. The loaded array needs no close.
     */
    private void executeFixLogicDyn(AbstractDmfPlugin pluginService, String inspectEntity,
                                    String queryFieldKeys, Set<Object> expIdSet, long logId) {
        if (expIdSet == null || expIdSet.size() <= 0) {
            return;
        }
        int count = expIdSet.size();
        long factBatchMaxNum = 1000L;
        List<FixLogInfo> fixLogInfos;
        if (count > factBatchMaxNum) {
            List<Object> expIdList = expIdSet.stream().collect(Collectors.toList());
            List<List<Object>> partitionList = InsExecuteHelper.partition(expIdList, (int) factBatchMaxNum);
            for (List<Object> batchBillId : partitionList) {
                DynamicObject[] bizDataArray = queryBizDataArray(inspectEntity, queryFieldKeys, new QFilter("id", "in", batchBillId).toArray());
                fixLogInfos = pluginService.fixDynamicObject(bizDataArray);
                if (fixLogInfos.size() > 0) {
                    saveFixLogEntry(logId, fixLogInfos, pluginService.getClass().getName());
                }
            }
        } else {
            DynamicObject[] bizDataArray = queryBizDataArray(inspectEntity, queryFieldKeys, new QFilter("id", "in", expIdSet).toArray());
            fixLogInfos = pluginService.fixDynamicObject(bizDataArray);
            if (fixLogInfos.size() > 0) {
                saveFixLogEntry(logId, fixLogInfos, pluginService.getClass().getName());
            }
        }
    }

    /**
     * Loads the entity with only the prepared field keys, filtered by the given id filter.
     */
    private DynamicObject[] queryBizDataArray(String inspectEntity, String queryFieldKeys, QFilter[] qFilters) {
        return BusinessDataServiceHelper.load(inspectEntity, queryFieldKeys, qFilters);
    }

    /**
     * Instances hold no fields, and getInstance returns a new object on every call.
     */
    private IuFixPluginExecutor() {
    }

    public static IuFixPluginExecutor getInstance() {
        return new IuFixPluginExecutor();
    }
}
