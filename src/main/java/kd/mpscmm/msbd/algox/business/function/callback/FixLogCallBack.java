package kd.mpscmm.msbd.algox.business.function.callback;

import kd.bos.algox.JobSession;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/** Hears how the AlgoX job writing the fix log details ended. */
public class FixLogCallBack implements JobSession.Callback {
    private final static Log logger = LogFactory.getLog(FixLogCallBack.class);

    @Override
    public void onSuccess() {
        logger.info("巡检修复日志作业执行完成。");
    }

    /**
     * Only logs. Nothing here marks or rolls back the fix log when the job fails.
     */
    @Override
    public void onFailure(Throwable e) {
        logger.error("巡检修复日志作业执行失败：{}", e);
    }
}
