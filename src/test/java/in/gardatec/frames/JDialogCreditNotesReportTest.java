/*
 * Checks the credit notes report query. Two notes with different clients and statuses are saved in
 * a fresh company. findCreditNotes is then called over the current month with LIKE patterns and a
 * status combo index, and the returned records are read by column. The month range helper here is
 * also used by the other report tests.
 */
package in.gardatec.frames;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.CreditNote;
import brivomex.frames.records.Record;

public class JDialogCreditNotesReportTest {

    @Test
    public void reportListsTheCreditNotesMatchingClientAndStatus() throws Exception {
        CompanyFixture.open("Credit Notes Report");
        save("CN1", "Kale Stores", 0, "118.00");
        save("CN2", "Joshi Traders", 1, "59.00");
        Date[] month = thisMonth();

        // status combo index 1 is OPEN (stored 0): the refunded note is left out
        List<Record> open = JDialogCreditNotesReport.findCreditNotes(month[0], month[1], "%%", "%%", 1, "%%", 2);
        // Columns read below: 0 is the client, 1 the number, 6 the total as a BigDecimal and 7 the
        // status label.
        assertEquals(1, open.size());
        assertEquals("Kale Stores", open.get(0).getValueAt(0));
        assertEquals("CN1", open.get(0).getValueAt(1));
        assertEquals(0, new BigDecimal("118.00").compareTo((BigDecimal) open.get(0).getValueAt(6)));
        assertEquals("OPEN", open.get(0).getValueAt(7));

        // Combo index 0 returns the note stored with status 1, labelled REFUNDED, so it does not
        // limit the result to open notes.
        List<Record> joshi = JDialogCreditNotesReport.findCreditNotes(month[0], month[1], "%Joshi%", "%%", 0, "%%", 2);
        assertEquals(1, joshi.size());
        assertEquals("REFUNDED", joshi.get(0).getValueAt(7));
    }

    static Date[] thisMonth() {
        // Only the day of the month changes, so both ends keep the current time of day; on day 15
        // of a 30-day month the range runs from day 1 to day 30.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        Date first = cal.getTime();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new Date[]{first, cal.getTime()};
    }

    private static void save(String number, String client, int status, String total) throws Exception {
        CreditNote note = new CreditNote();
        note.setNumber(number);
        note.setIssueDate(new Date());
        note.setClientName(client);
        note.setInvoiceNumber("INV-" + number);
        note.setInvoiceIssueDate(new Date());
        note.setCompanyDetails(Common.companyDetails);
        note.setFlag(Common.flag);
        note.setLayout(1);
        note.setPrintId(1);
        note.setReason(0);
        note.setStatus(status);
        // 18% GST on top of the amount
        note.setTotalNoTax(new BigDecimal(total).multiply(new BigDecimal("100")).divide(new BigDecimal("118")));
        // Tax is what remains of the total after the net above: 118.00 gives net 100 and tax
        // 18.00, and 59.00 gives net 50 and tax 9.00. Because divide is called without a scale, a
        // total whose division by 118 does not terminate would throw ArithmeticException.
        note.setTotalTax(new BigDecimal(total).subtract(note.getTotalNoTax()));
        note.setTotalAll(new BigDecimal(total));
        note.generate();
    }
}
