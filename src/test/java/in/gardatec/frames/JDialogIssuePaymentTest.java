/*
 * Checks the amount-due arithmetic behind the issue-payment dialog. A client, a product and a
 * 100.00 tax-exempt invoice are saved. A received payment document of 40.00 is then built the way
 * the dialog builds one and saved with generate. The invoice is reloaded by id after each step,
 * and getAmountDue takes a payment link id to leave out, with 0 leaving none out.
 */
package in.gardatec.frames;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Client;
import brivomex.beans.FiscYear;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.Payment;
import brivomex.beans.PaymentDocument;
import brivomex.beans.Product;

public class JDialogIssuePaymentTest {

    @Test
    public void receivedPaymentReducesTheInvoiceAmountDue() throws Exception {
        CompanyFixture.open("Payment");
        Client client = new Client();
        client.setName("Kale Stores");
        client.setBillingState(Common.companyDetails.getState());
        client.setShippingState(Common.companyDetails.getState());
        Client.createClient(Common.connection.getConnection(), client);

        Product product = new Product();
        product.setName("Notebook");
        product.setPrice(new BigDecimal("25.00"));
        product.setHasTaxIncluded(false);
        product.setCessPercentage(BigDecimal.ZERO);
        product.setCessValue(BigDecimal.ZERO);
        product.create();

        Invoice invoice = new Invoice();
        invoice.setNumber("1");
        invoice.setIssueDate(new Date());
        invoice.setPoDate(new Date());
        invoice.setClient(client);
        invoice.setClientName(client.getName());
        invoice.setCompanyDetails(Common.companyDetails);
        invoice.setFlag(Common.flag);
        invoice.setEsugamLabel(0);
        invoice.setLrLabel(0);
        invoice.setLayout(Invoice.latestLayout(Common.connection.getConnection()));
        invoice.setDocumentPrintId(1);
        // One line of 4 at 25.00 with the exempt tax gives 100.00 and no tax, matching the invoice
        // totals set below.
        InvoiceProduct line = new InvoiceProduct();
        line.setProduct(product);
        line.setName(product.getName());
        line.setQuantity(new BigDecimal("4"));
        line.setPrice(new BigDecimal("25.00"));
        line.setTax(Common.exemptTax);
        line.setDiscountPercentage(BigDecimal.ZERO);
        line.setCessPercentage(BigDecimal.ZERO);
        line.setTotalNoTax(new BigDecimal("100.00"));
        line.setTotalTax(BigDecimal.ZERO);
        line.setTotalAll(new BigDecimal("100.00"));
        invoice.addLazyProduct(line);
        invoice.setTotalNoTax(new BigDecimal("100.00"));
        invoice.setTotalTax(BigDecimal.ZERO);
        invoice.setTotalAll(new BigDecimal("100.00"));
        invoice.generate();
        // Before any payment the full 100.00 is due.
        assertEquals(0, new BigDecimal("100.00").compareTo(new Invoice(invoice.getId()).getAmountDue(0)));

        // the payment document the dialog builds for a "Received" payment of 40 on that invoice
        String[] number = PaymentDocument.nextNumber(Common.flag, "r");
        // nextNumber returns the number in two parts, which are joined; its type argument r
        // matches the type set on the document below.
        PaymentDocument pd = new PaymentDocument();
        // Former id 0 makes a new document; the note stock test passes a saved note's id in this
        // position to replace that note.
        pd.setFormerId(0);
        pd.setNumber(number[0] + number[1]);
        pd.setPayDate(new Date());
        pd.setCompanyDetails(Common.companyDetails);
        // All 40.00 is applied to the invoice, so nothing is left over as excess.
        pd.setAmountExcessed(BigDecimal.ZERO);
        pd.setAmountPayment(new BigDecimal("40.00"));
        pd.setAmountUsed(new BigDecimal("40.00"));
        pd.setNote("");
        pd.setColorText("E58B00");
        pd.setPaymentType("Cash");
        pd.setType("r");
        pd.setClient(new Client(client.getId()));
        pd.setClientName(client.getName());
        pd.setBankCharges(BigDecimal.ZERO);
        pd.setFlag(Common.flag);
        pd.setReference("");

        Payment p = new Payment();
        p.setAmount(new BigDecimal("40.00"));
        p.setNote("");
        p.setPayDate(new Date());
        p.setType("Cash");
        InvoicePayment ip = new InvoicePayment();
        // Id 0 marks a new link; after generate the link carries the id that the last assertion
        // passes back.
        ip.setId(0);
        ip.setInvoice(new Invoice(invoice.getId()));
        ip.setPayment(p);
        ip.setAmount(new BigDecimal("40.00"));
        ip.setPayDocument(pd);
        // The link is added to the document rather than saved on its own; generate on the document
        // stores it along with the payment, which the amount-due checks then see.
        pd.addLazyInvoicePayment(ip);
        pd.setFiscalYear(FiscYear.fiscalYearLabel(pd.getFlag().isEndFiscYear(), pd.getFlag().getFiscalYearDate()));
        pd.generate();

        // 100.00 less the 40.00 received leaves 60.00 due.
        assertEquals(0, new BigDecimal("60.00").compareTo(new Invoice(invoice.getId()).getAmountDue(0)));
        // the dialog shows a loaded row's amount due without the row's own payment
        assertEquals(0, new BigDecimal("100.00").compareTo(new Invoice(invoice.getId()).getAmountDue(ip.getId())));
    }
}
