/*
 * A plugin fills one of these per repair, and FixLogGroupReduceFunction copies its fields into a
 * detail row.
 */
package kd.mpscmm.msbd.datamanage.common.pojo;

/** One repaired field: its bill and entry, the field, its value before and after. */
public class FixLogInfo {
    private String billno;
    /**
     * A null bill id becomes 0 in the detail row.
     */
    private Long billid;
    /**
     * Null for a header repair and stored as 0. The example's repair of bill 3's sum logs seq 0
     * and entry id 0.
     */
    private Integer billentryseq;
    private Long billentryid;
    /**
     * The example plugin puts the field key both here and in fixfieldname, for example
     * "billentry.qty".
     */
    private String fixfieldmark;
    private String fixfieldname;
    /**
     * Values are kept as text. The example stores String.valueOf of the ints, so -5 becomes "-5".
     */
    private String fixbeforevalue;
    private String fixaftervalue;

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public Long getBillid() {
        return billid;
    }

    public void setBillid(Long billid) {
        this.billid = billid;
    }

    public Integer getBillentryseq() {
        return billentryseq;
    }

    public void setBillentryseq(Integer billentryseq) {
        this.billentryseq = billentryseq;
    }

    public Long getBillentryid() {
        return billentryid;
    }

    public void setBillentryid(Long billentryid) {
        this.billentryid = billentryid;
    }

    public String getFixfieldmark() {
        return fixfieldmark;
    }

    public void setFixfieldmark(String fixfieldmark) {
        this.fixfieldmark = fixfieldmark;
    }

    public String getFixfieldname() {
        return fixfieldname;
    }

    public void setFixfieldname(String fixfieldname) {
        this.fixfieldname = fixfieldname;
    }

    public String getFixbeforevalue() {
        return fixbeforevalue;
    }

    public void setFixbeforevalue(String fixbeforevalue) {
        this.fixbeforevalue = fixbeforevalue;
    }

    public String getFixaftervalue() {
        return fixaftervalue;
    }

    public void setFixaftervalue(String fixaftervalue) {
        this.fixaftervalue = fixaftervalue;
    }
}
