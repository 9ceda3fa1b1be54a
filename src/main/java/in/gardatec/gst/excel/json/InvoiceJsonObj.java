package in.gardatec.gst.excel.json;

import java.util.List;

/**
 * Root of the e-way bill JSON file: the schema version and the list of bills it carries.
 */
public class InvoiceJsonObj {

    private String version;
    /**
     * The list is stored as passed, not copied, so later changes to the caller's list show up in
     * this object.
     */
    private List<InvoiceObj> billLists;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setBillLists(List<InvoiceObj> billLists) {
        this.billLists = billLists;
    }
}
