/*
 * Checks the debit notes report. One fully paid note and one unpaid note are saved in a fresh
 * company. The report query is run with and without the paid-status filter, and the report's
 * delete is then applied to the paid note. Payment status, paid amount and balance come back as
 * strings in the row columns, and after the delete computePaid no longer counts that note's
 * payment.
 */
package in.gardatec.frames;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.DebitNote;
import brivomex.beans.DebitNotePayment;
import brivomex.beans.Payment;
import brivomex.frames.records.Record;

public class JDialogDebitNotesReportTest {

    @Test
    public void reportShowsPaymentStatusAndFiltersOnIt() throws Exception {
        CompanyFixture.open("Debit Notes Report");
        DebitNote paid = save("DN1", "Patil Suppliers", "236.00", "236.00");
        save("DN2", "Kale Stores", "100.00", null);
        Date[] month = JDialogCreditNotesReportTest.thisMonth();

        // Passing null for the status applies no payment-status filter, so both notes come back.
        List<Record> all = JDialogDebitNotesReport.findDebitNotes(month[0], month[1], "%%", "%%", null, "%%", 2);
        assertEquals(2, all.size());

        // the unpaid note is left out of the "Paid" filter
        List<Record> paidOnly = JDialogDebitNotesReport.findDebitNotes(month[0], month[1], "%%", "%%",
                JDialogDebitNotesReport.STATUS_PAID, "%%", 2);
        assertEquals(1, paidOnly.size());
        Record row = paidOnly.get(0);
        assertEquals("Patil Suppliers", row.getValueAt(0));
        assertEquals("DN1", row.getValueAt(1));
        // Columns 8, 10 and 11 are the status label, the paid amount and the balance; paying
        // 236.00 of 236.00 leaves 0.00.
        assertEquals("Paid", row.getValueAt(8));
        assertEquals("236.00", row.getValueAt(10));
        assertEquals("0.00", row.getValueAt(11));

        List<Record> unpaid = JDialogDebitNotesReport.findDebitNotes(month[0], month[1], "%Kale%", "%%", null, "%%", 2);
        assertEquals(1, unpaid.size());
        assertEquals("Unpaid", unpaid.get(0).getValueAt(8));
        // With nothing paid, the balance is the full 100.00 total.
        assertEquals("100.00", unpaid.get(0).getValueAt(11));

        // deleting drops the note from the report and its payment from the paid amount
        JDialogDebitNotesReport.deleteDebitNote(paid.getId());
        assertEquals(1, JDialogDebitNotesReport.findDebitNotes(month[0], month[1], "%%", "%%", null, "%%", 2).size());
        assertEquals(0, BigDecimal.ZERO.compareTo(DebitNotePayment.computePaid(Common.connection.getConnection(), paid.getId(), 2)));
    }

    private static DebitNote save(String number, String name, String total, String paidAmount) throws Exception {
        DebitNote note = new DebitNote();
        note.setNumber(number);
        note.setIssueDate(new Date());
        note.setDueDate(new Date());
        note.setInvoiceNumber("B-" + number);
        note.setClientName(name);
        note.setCompanyDetails(Common.companyDetails);
        note.setFlag(Common.flag);
        note.setLayout(1);
        note.setPrintId(1);
        note.setReason(0);
        note.setTotalNoTax(new BigDecimal(total));
        note.setTotalTax(BigDecimal.ZERO);
        note.setTotalAll(new BigDecimal(total));
        // When paidAmount is given, a Payment and a DebitNotePayment link of that same amount are
        // attached to the note before generate, so they are stored with it; with null the note is
        // saved unpaid.
        if (paidAmount != null) {
            Payment payment = new Payment();
            payment.setAmount(new BigDecimal(paidAmount));
            payment.setType("Cash");
            payment.setNote("");
            payment.setPayDate(new Date());
            DebitNotePayment link = new DebitNotePayment();
            link.setAmount(new BigDecimal(paidAmount));
            link.setDebitNote(note);
            note.setPayment(payment);
            note.setDebitNotePayment(link);
        }
        note.generate();
        return note;
    }
}
