package in.gardatec.gst.frames;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.List;

import org.junit.Test;

import brivomex.CompanyFixture;
import brivomex.beans.Client;
import brivomex.entities.InvoiceEntity;

/**
 * The inventory and sales exports read their invoices through queryInvoices: live, not cancelled
 * GST invoices of the range, optionally of one client.
 */
public class JDialogSalesReportTest {

    @Test
    public void salesLeaveOutCancelledInvoicesAndOtherClients() throws Exception {
        CompanyFixture.open("SalesReport");
        Client asha = ReportInvoices.client("Asha Traders");
        Client ravi = ReportInvoices.client("Ravi Stores");
        ReportInvoices.save(asha, "1", new Date(), false);
        ReportInvoices.save(asha, "2", new Date(), true);
        ReportInvoices.save(ravi, "3", new Date(), false);

        Date from = new Date(0);
        Date to = new Date(System.currentTimeMillis() + 86400000L);
        List<InvoiceEntity> all = JDialogSalesReport.queryInvoices(from, to, null);
        assertEquals(2, all.size());

        List<InvoiceEntity> asha1 = JDialogSalesReport.queryInvoices(from, to, "Asha");
        assertEquals(1, asha1.size());
        assertEquals("1", asha1.get(0).getNumber());
    }
}
