/*
 * Prints a stored invoice end to end. A client, a product and a two-line tax-free invoice are
 * saved, and the invoice is read back by id. It is filled through ReportGenerator.printDocument
 * with the original-copy label and exported to a PDF file by SBJasperPrintManager. Its text is
 * then pulled out with PdfReader and searched for the number, the client name and the formatted
 * total. The exempt tax is made default before any product or line is built, and generate runs
 * before loadById.
 */
package brivomex.jasper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import net.sf.jasperreports.engine.JasperPrint;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Client;
import brivomex.beans.Invoice;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.PageSize;
import brivomex.beans.Product;
import brivomex.frames.JDialogTaxes;

public class ReportGeneratorTest {

    @Test
    public void savedInvoiceRendersToPdfWithNumberClientAndTotal() throws Exception {
        CompanyFixture.open("Print");
        // start-up check of the program: the blank template must fill
        ReportGenerator.verifyTemplate();
        // a fresh company has no default tax until one is chosen in the tax list
        JDialogTaxes.makeDefault(Common.exemptTax);

        Client client = new Client();
        client.setName("Asha Traders");
        client.setBillingState(Common.companyDetails.getState());
        client.setShippingState(Common.companyDetails.getState());
        Client.createClient(Common.connection.getConnection(), client);

        Product product = new Product();
        product.setName("Pen");
        product.setPrice(new BigDecimal("10.00"));
        product.setHasTaxIncluded(false);
        product.setCessPercentage(BigDecimal.ZERO);
        product.setCessValue(BigDecimal.ZERO);
        product.create();

        Invoice invoice = new Invoice();
        invoice.setType("s");
        invoice.setNumber("INV-4711");
        invoice.setIssueDate(new Date());
        invoice.setPoDate(new Date());
        invoice.setClient(client);
        invoice.setClientName(client.getName());
        invoice.setCompanyDetails(Common.companyDetails);
        invoice.setFlag(Common.flag);
        invoice.setEsugamLabel(0);
        invoice.setLrLabel(0);
        invoice.setPageSize(new PageSize(Integer.valueOf(PageSize.a4Id)));
        invoice.setLayout(1);
        invoice.setDocumentPrintId(1);
        // Line totals are 2 x 10.00 = 20.00 and 3 x 5.50 = 16.50, which sum to the 36.50 set
        // below. With the exempt tax the tax is zero, so net equals gross.
        invoice.addLazyProduct(line(product, "2", "10.00"));
        invoice.addLazyProduct(line(product, "3", "5.50"));
        invoice.setTotalNoTax(new BigDecimal("36.50"));
        invoice.setTotalTax(BigDecimal.ZERO);
        invoice.setTotalAll(new BigDecimal("36.50"));
        invoice.generate();

        // as a report's preview/export does: the stored invoice, filled through ReportGenerator
        Invoice stored = Invoice.loadById(Common.connection.getConnection(), invoice.getId());
        // The loaded bean is given the same print id 1 that was used when saving.
        stored.setDocumentPrintId(1);
        // The expected total is read as the formatted parameter text the template prints, not as
        // the number 36.50, so the check does not depend on number formatting.
        String total = (String) stored.getJasperParams().get("bottom_total_document");
        String originalCopy = stored.getFlag().getCopyTypeOriginal();
        ReportGenerator generator = new ReportGenerator(stored);
        JasperPrint print = generator.printDocument(stored.getPageSizeText(), stored.getDocumentPrintId(),
                stored.getLayout(), true, originalCopy, null);
        assertNotNull("the invoice did not fill", print);

        // The PDF goes to the working folder under a name built from the invoice number.
        File pdf = new File("invoice_INV-4711.pdf");
        SBJasperPrintManager.exportToPdfFile(Collections.singletonList(print), pdf);
        assertTrue(pdf.length() > 0);

        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        StringBuilder text = new StringBuilder();
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        // PdfReader numbers pages from 1, so the loop runs up to getNumberOfPages inclusive.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(extractor.getTextFromPage(page)).append('\n');
        }
        reader.close();
        String content = text.toString();
        assertTrue("number missing in:\n" + content, content.contains("INV-4711"));
        assertTrue("client missing in:\n" + content, content.contains("Asha Traders"));
        // The null check comes first so the contains calls cannot fail on a missing parameter; the
        // total must show 36 and appear in the extracted text.
        assertTrue("total " + total + " missing in:\n" + content, total != null && total.contains("36")
                && content.contains(total));
    }

    /**
     * Builds an unsaved line with the exempt tax and no discount or cess. The total is quantity x
     * price, e.g. "3" x "5.50" = 16.50, and serves as both net and gross because the tax is zero.
     */
    private static InvoiceProduct line(Product product, String quantity, String price) {
        InvoiceProduct line = new InvoiceProduct();
        BigDecimal total = new BigDecimal(quantity).multiply(new BigDecimal(price));
        line.setProduct(product);
        line.setName(product.getName());
        line.setQuantity(new BigDecimal(quantity));
        line.setPrice(new BigDecimal(price));
        line.setTax(Common.exemptTax);
        line.setDiscountPercentage(BigDecimal.ZERO);
        line.setCessPercentage(BigDecimal.ZERO);
        line.setTotalNoTax(total);
        line.setTotalTax(BigDecimal.ZERO);
        line.setTotalAll(total);
        return line;
    }
}
