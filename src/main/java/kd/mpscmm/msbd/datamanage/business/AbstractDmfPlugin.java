/*
 * Defines the hooks an inspect plugin overrides and holds the options and unit it runs with. Every
 * default does nothing or returns a new empty list, so a plugin that overrides only some passes
 * reports no repairs for the others.
 */
package kd.mpscmm.msbd.datamanage.business;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.mpscmm.msbd.datamanage.common.pojo.ExeDmfUnitInfo;
import kd.mpscmm.msbd.datamanage.common.pojo.FixLogInfo;
import kd.mpscmm.msbd.datamanage.common.pojo.InspectOptionInfo;

/** Base of the inspect plugins: each overrides the passes it repairs in, with one FixLogInfo a repair. */
public abstract class AbstractDmfPlugin {
    /**
     * Null until set. A plugin's onPreparePropertys may write into it, as the example's does.
     */
    private InspectOptionInfo inspectOptionInfo;
    private ExeDmfUnitInfo exeDmfUnitInfo;

    public InspectOptionInfo getInspectOptionInfo() {
        return inspectOptionInfo;
    }

    public void setInspectOptionInfo(InspectOptionInfo inspectOptionInfo) {
        this.inspectOptionInfo = inspectOptionInfo;
    }

    public ExeDmfUnitInfo getExeDmfUnitInfo() {
        return exeDmfUnitInfo;
    }

    public void setExeDmfUnitInfo(ExeDmfUnitInfo exeDmfUnitInfo) {
        this.exeDmfUnitInfo = exeDmfUnitInfo;
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    /**
     * FixLogGroupReduceFunction passes in the rows of up to 1000 entries at a time and closes the
     * data set afterwards.
     */
    public List<FixLogInfo> fixDataSet(DataSet dataSet) {
        return new ArrayList<>();
    }

    public List<FixLogInfo> fixMainDataSet(DataSet dataSet) {
        return new ArrayList<>();
    }

    public List<FixLogInfo> fixDynamicObject(DynamicObject[] dynamicObjects) {
        return new ArrayList<>();
    }
}
