package kd.mpscmm.msbd.datamanage.common.pojo;

/** A plugin's options; the bill entry symbol names the entry whose ".id" the entry repair filters on. */
public class InspectOptionInfo {
    /**
     * The accessors keep the Sympol spelling. An empty value makes the entry filter read ".id".
     */
    private String billEntrySympol;

    public static InspectOptionInfo getInstance() {
        return new InspectOptionInfo();
    }

    public String getBillEntrySympol() {
        return billEntrySympol;
    }

    public void setBillEntrySympol(String billEntrySympol) {
        this.billEntrySympol = billEntrySympol;
    }
}
