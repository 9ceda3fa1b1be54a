/*
 * Checks the payment documents report. A received and a made payment document are saved for
 * different names, then findPaymentDocuments is queried by type and by name pattern over the
 * current month. Rows come back as PaymentDocumentRecord objects, whose typed getters give the
 * type label, the amounts and the credit still available.
 */
package in.gardatec.frames;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.FiscYear;
import brivomex.beans.PaymentDocument;
import brivomex.frames.records.Record;
import in.gardatec.gst.frames.records.PaymentDocumentRecord;

public class JDialogPaymentDocumentsReportTest {

    @Test
    public void reportListsThePaymentDocumentsOfTheChosenType() throws Exception {
        CompanyFixture.open("Payment Documents Report");
        save("r", "Kale Stores", "40.00", "40.00");
        save("m", "Patil Suppliers", "75.00", "50.00");
        Date[] month = JDialogCreditNotesReportTest.thisMonth();

        // type combo "Made" is "m": the received payment is left out
        List<Record> made = JDialogPaymentDocumentsReport.findPaymentDocuments("%%", "%%", "m", month[0], month[1]);
        assertEquals(1, made.size());
        PaymentDocumentRecord row = (PaymentDocumentRecord) made.get(0);
        assertEquals("Patil Suppliers", row.getClientName());
        assertEquals("Made", row.getType());
        assertEquals("Cash", row.getPaymentType());
        assertEquals(0, new BigDecimal("75.00").compareTo(row.getAmount()));
        assertEquals(0, new BigDecimal("50.00").compareTo(row.getAmountUsed()));
        // Available credit is the unused part, 75.00 - 50.00 = 25.00, the same value save stores
        // as the excess.
        assertEquals(0, new BigDecimal("25.00").compareTo(row.getAvailableCredit()));

        // all types, by name
        List<Record> kale = JDialogPaymentDocumentsReport.findPaymentDocuments("%Kale%", "%%", "%", month[0], month[1]);
        // % as the type matches every type, so only the name pattern narrows the result to the
        // received document, whose type label is Received.
        assertEquals(1, kale.size());
        assertEquals("Received", kale.get(0).getValueAt(3));
    }

    /**
     * Numbers each document in its own type's sequence and stores the excess as amount minus used:
     * 40.00 - 40.00 = 0 for the received document and 75.00 - 50.00 = 25.00 for the made one.
     */
    private static void save(String type, String name, String amount, String used) throws Exception {
        String[] number = PaymentDocument.nextNumber(Common.flag, type);
        PaymentDocument pd = new PaymentDocument();
        pd.setFormerId(0);
        pd.setNumber(number[0] + number[1]);
        pd.setPayDate(new Date());
        pd.setCompanyDetails(Common.companyDetails);
        pd.setAmountPayment(new BigDecimal(amount));
        pd.setAmountUsed(new BigDecimal(used));
        pd.setAmountExcessed(new BigDecimal(amount).subtract(new BigDecimal(used)));
        pd.setNote("");
        pd.setColorText("E58B00");
        pd.setPaymentType("Cash");
        pd.setType(type);
        pd.setClientName(name);
        pd.setBankCharges(BigDecimal.ZERO);
        pd.setFlag(Common.flag);
        pd.setReference("");
        pd.setFiscalYear(FiscYear.fiscalYearLabel(pd.getFlag().isEndFiscYear(), pd.getFlag().getFiscalYearDate()));
        pd.generate();
    }
}
