/*
 * Holds the number of the entity a plugin repairs; the example plugin uses it as the name of the
 * table to update.
 */
package kd.mpscmm.msbd.datamanage.common.pojo;

/** The inspect unit a plugin runs for. */
public class ExeDmfUnitInfo {
    private final String entityNumber;

    public ExeDmfUnitInfo(Long exeLogId, Long unitId, String unitNumber, String unitName, String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
