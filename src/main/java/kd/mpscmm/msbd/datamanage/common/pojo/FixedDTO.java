package kd.mpscmm.msbd.datamanage.common.pojo;

import java.util.Set;

/** What an inspection flagged: bill ids, entry ids and the inspect log entry to mark as fixed. */
public class FixedDTO {
    /**
     * The sets hold Object, so ids keep whatever type the caller used, e.g. Long.
     */
    private Set<Object> idSet;
    private Set<Object> entryIdSet;
    /**
     * In the tests this entry gets the fix log id as its detail tag and fisfixed 1 after a run.
     */
    private Long logEntryId;

    public Set<Object> getIdSet() {
        return idSet;
    }

    public void setIdSet(Set<Object> idSet) {
        this.idSet = idSet;
    }

    public Set<Object> getEntryIdSet() {
        return entryIdSet;
    }

    public void setEntryIdSet(Set<Object> entryIdSet) {
        this.entryIdSet = entryIdSet;
    }

    public Long getLogEntryId() {
        return logEntryId;
    }

    public void setLogEntryId(Long logEntryId) {
        this.logEntryId = logEntryId;
    }
}
