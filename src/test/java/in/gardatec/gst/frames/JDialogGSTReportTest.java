/*
 * Saves two invoices for one client, one dated today and one three months back, and queries
 * JDialogGSTReport.queryInvoices with a window of seven days either side of now.
 */
package in.gardatec.gst.frames;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import brivomex.CompanyFixture;
import brivomex.beans.Client;
import brivomex.entities.InvoiceEntity;

/**
 * The GSTR exports read their invoices through queryInvoices: GST invoices issued in the picked
 * range, of the given type.
 */
public class JDialogGSTReportTest {

    @Test
    public void returnCoversOnlyInvoicesIssuedInThePeriod() throws Exception {
        CompanyFixture.open("GstrReport");
        Client client = ReportInvoices.client("Asha Traders");
        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();
        cal.add(Calendar.MONTH, -3);
        ReportInvoices.save(client, "1", today, false);
        // Invoice 2 is dated three months back, outside the window built below.
        ReportInvoices.save(client, "2", cal.getTime(), false);

        cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -7);
        Date from = cal.getTime();
        cal.add(Calendar.DAY_OF_MONTH, 14);
        Date to = cal.getTime();

        List<InvoiceEntity> period = JDialogGSTReport.queryInvoices(from, to, "s");
        assertEquals(1, period.size());
        assertEquals("1", period.get(0).getNumber());
        // From the epoch with a null type, both invoices come back; type b matches neither of
        // them.
        assertEquals(2, JDialogGSTReport.queryInvoices(new Date(0), to, null).size());
        assertEquals(0, JDialogGSTReport.queryInvoices(new Date(0), to, "b").size());
    }
}
