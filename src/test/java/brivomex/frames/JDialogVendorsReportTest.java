package brivomex.frames;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Vendor;
import brivomex.frames.records.Record;

/**
 * The vendors report loads its table through findVendors with the terms its search fields
 * produce ("%" + text + "%"); a soft-deleted vendor is left out as well.
 */
public class JDialogVendorsReportTest {

    @Test
    public void reportListsOnlyVendorsMatchingTheEmailFilter() throws Exception {
        CompanyFixture.open("VendorsReport");
        saveVendor("Paper Mill Co", "sales@papermill.example");
        Vendor ink = saveVendor("Ink Works", "orders@ink.example");

        // The second term matches only the first vendor's address, so one row comes back.
        ArrayList<Record> found = JDialogVendorsReport.findVendors("%%", "%papermill%", "%%", "%%", "%%");
        assertEquals(1, found.size());
        assertEquals("Paper Mill Co", found.get(0).getValueAt(0));

        // With every term "%%" both vendors are listed before the delete.
        assertEquals(2, JDialogVendorsReport.findVendors("%%", "%%", "%%", "%%", "%%").size());
        // the report's delete falls back to flagging the vendor as deleted
        Vendor.updateDeletedById(Common.connection.getConnection(), ink.getId(), true);
        assertEquals(1, JDialogVendorsReport.findVendors("%%", "%%", "%%", "%%", "%%").size());
    }

    /**
     * Stores a vendor with empty text fields and both states taken from the company, so only name
     * and email tell vendors apart.
     */
    private static Vendor saveVendor(String name, String email) throws Exception {
        Vendor vendor = new Vendor();
        vendor.setName(name);
        vendor.setEmail(email);
        vendor.setContact("");
        vendor.setTelephone("");
        vendor.setBillingAddress("");
        vendor.setBillingCity("");
        vendor.setDetails("");
        vendor.setBillingState(Common.companyDetails.getState());
        vendor.setShippingState(Common.companyDetails.getState());
        Vendor.createVendor(Common.connection.getConnection(), vendor);
        return vendor;
    }
}
