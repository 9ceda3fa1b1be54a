/*
 * Checks that printing works from templates compiled on demand. TemplateCompiler.ensure produces a
 * .jasper file at the path given, and fill passes it the invoice's Jasper parameters. It also
 * passes top and bottom subreport paths and feeds the invoice rows as a table-model data source.
 * saveInvoice stores a two-line invoice under a 10% tax while the exempt tax stays default, and
 * each test reads it back by id. print deletes any earlier compiled file before compiling, exports
 * to PDF bytes and returns the extracted text.
 */
package brivomex.jasper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Client;
import brivomex.beans.Invoice;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.frames.JDialogTaxes;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

/**
 * The templates are compiled from the shipped designs into ./template/ of a fresh folder at first
 * use, and a saved invoice prints through them with the parameters and rows its bean hands over.
 */
public class TemplateCompilerTest {

    @Test
    public void savedInvoicePrintsThroughTemplatesCompiledAtFirstUse() throws Exception {
        CompanyFixture.open("Templates");
        // Each line is 3 x 12.50 = 37.50 with tax 3.750, making 41.250 per line and 82.500 for the
        // invoice.
        Invoice invoice = saveInvoice("T-17", "Kiran Stores", new BigDecimal("3"), new BigDecimal("12.50"));
        Invoice read = Invoice.loadById(Common.connection.getConnection(), invoice.getId());

        // The blank template is compiled and filled with no parameters and an empty table model,
        // so a template that cannot fill fails here first.
        TemplateCompiler.ensure("./template/blank.jasper");
        JasperFillManager.fillReport("./template/blank.jasper", new HashMap<>(),
                new JRTableModelDataSource(new DefaultTableModel()));

        // Layout 1 without header prints through a4_1i_1.jasper. The asserts expect its top and
        // bottom subreports to be compiled as well.
        String text = print(read, "a4_1i", 1, false);
        assertTrue(new File("./template/a4_1i_t_1.jasper").isFile());
        assertTrue(new File("./template/a4_1i_b_1.jasper").isFile());
        assertTrue(text, text.contains("T-17"));
        assertTrue(text, text.contains("Kiran Stores"));
        assertTrue(text, text.contains("Pen"));
        // "Sales Tax" is the name saveInvoice gave the lines' tax.
        assertTrue(text, text.contains("Sales Tax"));
        assertTrue(text, text.contains((String) read.getJasperParams().get("bottom_total_document")));

        // an A5 copy with the header on all pages comes from the same design
        String a5 = print(read, "a5_1i", 2, true);
        assertTrue(a5, a5.contains("Kiran Stores"));
    }

    @Test
    public void lastRowMarkedForBreakStartsANewPage() throws Exception {
        CompanyFixture.open("TemplatesBreak");
        Invoice invoice = saveInvoice("T-18", "Meera Mart", new BigDecimal("1"), new BigDecimal("2.00"));
        Invoice read = Invoice.loadById(Common.connection.getConnection(), invoice.getId());

        // The layout 3 template is filled twice through fill directly, without the PDF step, and
        // only the page counts are compared.
        String file = "./template/a4_1i_3.jasper";
        TemplateCompiler.ensure(file);
        Object[][] rows = read.getDataForPrint();
        String[] columns = read.getColumnsNames();
        JasperPrint plain = fill(file, read, "a4_1i", 3, rows, columns);
        // the print code marks the last row this way when the last page would hold no item
        rows[rows.length - 1][columns.length - 1] = "1";
        // rows is the same array the first fill read. Its last row now carries "1" in the last
        // column, and the assert expects exactly one more page.
        JasperPrint broken = fill(file, read, "a4_1i", 3, rows, columns);
        assertEquals(plain.getPages().size() + 1, broken.getPages().size());
    }

    private static String print(Invoice invoice, String base, int layout, boolean header) throws Exception {
        // For example, a4_1i, layout 1 and no header give ./template/a4_1i_1.jasper.
        String file = "./template/" + base + "_" + layout + (header ? "_h" : "") + ".jasper";
        // compiled again from the design, also when the folder keeps an earlier run's file
        new File(file).delete();
        TemplateCompiler.ensure(file);
        JasperPrint print = fill(file, invoice, base, layout, invoice.getDataForPrint(), invoice.getColumnsNames());
        byte[] pdf = JasperExportManager.exportReportToPdf(print);
        PdfReader reader = new PdfReader(pdf);
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(extractor.getTextFromPage(page)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    private static JasperPrint fill(String file, Invoice invoice, String base, int layout, Object[][] rows,
            String[] columns) throws Exception {
        // The map is copied so the entries put below do not change the map getJasperParams
        // returned.
        Map<String, Object> params = new HashMap<>(invoice.getJasperParams());
        params.put("SUBREPORT_DIR", "./template/");
        // Subreport names follow base_t_layout and base_b_layout without the header suffix, so the
        // a5 header print uses a5_1i_t_2.jasper.
        params.put("subReportTop", "./template/" + base + "_t_" + layout + ".jasper");
        params.put("subReportBottom", "./template/" + base + "_b_" + layout + ".jasper");
        // JRTableModelDataSource matches report fields to the model's column names, so columns
        // must be the names the template's fields use.
        return JasperFillManager.fillReport(file, params,
                new JRTableModelDataSource(new DefaultTableModel(rows, columns)));
    }

    /**
     * Creates a product and a line at a fixed 10% tax: value = quantity x price and tax = value /
     * 10. divide without a scale throws when the quotient has no exact decimal, but dividing by
     * ten always ends.
     */
    private static InvoiceProduct line(String name, BigDecimal quantity, BigDecimal price, Tax tax)
            throws Exception {
        Product product = new Product();
        product.setName(name);
        product.setPrice(price);
        product.setHasTaxIncluded(false);
        product.setCessPercentage(BigDecimal.ZERO);
        product.setCessValue(BigDecimal.ZERO);
        product.create();

        BigDecimal value = quantity.multiply(price);
        BigDecimal taxValue = value.divide(BigDecimal.TEN);
        InvoiceProduct line = new InvoiceProduct();
        line.setProduct(product);
        line.setName(name);
        line.setQuantity(quantity);
        line.setPrice(price);
        line.setTax(tax);
        line.setDiscountPercentage(BigDecimal.ZERO);
        line.setCessPercentage(BigDecimal.ZERO);
        line.setTotalNoTax(value);
        line.setTotalTax(taxValue);
        line.setTotalAll(value.add(taxValue));
        return line;
    }

    private static Invoice saveInvoice(String number, String clientName, BigDecimal quantity, BigDecimal price)
            throws Exception {
        // The new tax goes on the lines while the exempt tax is set back as the default.
        Tax tax = JDialogTaxes.addTax("Sales Tax", new BigDecimal("10"));
        JDialogTaxes.makeDefault(Common.exemptTax);

        Client client = new Client();
        client.setName(clientName);
        client.setBillingState(Common.companyDetails.getState());
        client.setShippingState(Common.companyDetails.getState());
        Client.createClient(Common.connection.getConnection(), client);

        BigDecimal value = quantity.multiply(price);
        BigDecimal taxValue = value.divide(BigDecimal.TEN);
        BigDecimal total = value.add(taxValue);

        Invoice invoice = new Invoice();
        invoice.setType("s");
        invoice.setNumber(number);
        invoice.setIssueDate(new Date());
        invoice.setPoDate(new Date());
        invoice.setClient(client);
        invoice.setClientName(client.getName());
        invoice.setCompanyDetails(Common.companyDetails);
        invoice.setFlag(Common.flag);
        invoice.setEsugamLabel(0);
        invoice.setLrLabel(0);
        invoice.setLayout(1);
        invoice.setDocumentPrintId(1);
        invoice.addLazyProduct(line("Pen", quantity, price, tax));
        invoice.addLazyProduct(line("Ink", quantity, price, tax));
        // The header totals are each line's figure doubled, since both lines carry the same
        // quantity and price.
        invoice.setTotalNoTax(value.add(value));
        invoice.setTotalTax(taxValue.add(taxValue));
        invoice.setTotalAll(total.add(total));
        invoice.generate();
        return invoice;
    }
}
