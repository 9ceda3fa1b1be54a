/*
 * Checks that a quotation built as saveEstimate builds it survives generate() and a reload by id
 * with its type, number, client, lines and total intact. The newEstimate and addLine helpers are
 * shared with the invoice tests, which convert such a quotation into an invoice. Both helpers read
 * Common.flag, Common.companyDetails and Common.connection, so CompanyFixture.open must run first.
 * The totals are set on the estimate by hand after the lines are added and before generate().
 */
package in.gardatec.gst.frames;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Client;
import brivomex.beans.Estimate;
import brivomex.beans.EstimateProduct;
import brivomex.beans.FiscYear;
import brivomex.beans.PageSize;
import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.entities.EstimateProductEntity;

/**
 * The quotation frame needs a display, so the quotation is built the way its saveEstimate does and
 * generated as the preview's Finalize does, then read back.
 */
public class JDialogIssueGstEstimateTest {

    /**
     * Lines are 3 x 100.00 = 300.00 with 54.00 tax and 1 x 12.50 = 12.50 with 2.25 tax, giving
     * 312.50, 56.25 and 368.75.
     */
    @Test
    public void quotationSavedAndReadBackWithTotals() throws Exception {
        CompanyFixture.open("GstQuote");
        Tax gst18 = JDialogIssueGstInvoiceTest.gst18();
        Client client = JDialogIssueGstInvoiceTest.client("Quote Buyer", "Maharashtra");
        Product pen = JDialogIssueGstInvoiceTest.product("Pen", "100.00", gst18);

        Estimate quote = newEstimate(client, "Q1");
        addLine(quote, pen, "3", "100.00", gst18);
        addLine(quote, pen, "1", "12.50", gst18);
        // saveEstimate: TotalNoTax = sum of values, TotalTax = sum of taxes, TotalAll = both
        quote.setTotalNoTax(new BigDecimal("312.50"));
        quote.setTotalTax(new BigDecimal("56.25"));
        quote.setTotalAll(new BigDecimal("368.75"));
        quote.generate();

        Estimate read = Estimate.loadById(Common.connection.getConnection(), quote.getId());
        assertEquals("q", read.getType());
        assertEquals("Q1", read.getNumber());
        assertEquals("Quote Buyer", read.getClient().getName());
        assertEquals(0, new BigDecimal("368.75").compareTo(read.getTotalAll()));
        // Summing each stored line's totalAll cross-checks that the header total agrees with its
        // lines.
        BigDecimal lines = BigDecimal.ZERO;
        for (EstimateProductEntity p : read.getEstimateProducts()) {
            lines = lines.add(p.getTotalAll());
        }
        assertEquals(0, new BigDecimal("368.75").compareTo(lines));
        assertEquals(2, read.getEstimateProducts().size());
    }

    /**
     * Fills header fields only, with no lines or totals. Type 'q' is what the test reads back,
     * supply state follows the billing state, and the fiscal year label comes from Common.flag.
     */
    static Estimate newEstimate(Client client, String number) throws Exception {
        Estimate estimate = new Estimate();
        estimate.setType("q");
        estimate.setNumber(number);
        estimate.setIssueDate(new Date());
        estimate.setValidUntil(new Date());
        estimate.setPoDate(new Date());
        estimate.setClient(client);
        estimate.setClientName(client.getName());
        estimate.setClientBillingState(client.getBillingState());
        estimate.setClientShippingState(client.getShippingState());
        estimate.setSupplyState(client.getBillingState());
        estimate.setCompanyDetails(Common.companyDetails);
        estimate.setFlag(Common.flag);
        estimate.setPoNumberLabel(0);
        estimate.setPoDateLabel(0);
        estimate.setGstType("g");
        estimate.setPageSize(new PageSize(1));
        estimate.setLayout(Estimate.getLatestLayout(Common.connection.getConnection()));
        estimate.setDocumentPrintId(1);
        estimate.setFiscalYear(FiscYear.fiscalYearLabel(Common.flag.isEndFiscYear(), Common.flag.getFiscalYearDate()));
        return estimate;
    }

    /**
     * The line tax is the whole percentage, rounded to two places, with no CGST/SGST split.
     * Quantity and price are parsed from strings so they stay exact decimals.
     */
    static void addLine(Estimate estimate, Product product, String qty, String price, Tax tax) {
        BigDecimal quantity = new BigDecimal(qty);
        BigDecimal value = quantity.multiply(new BigDecimal(price)).setScale(2, RoundingMode.HALF_UP);
        // e.g. 12.50 x 18 / 100 = 2.25, so the line total is 14.75.
        BigDecimal taxValue = value.multiply(tax.getTaxPercentage()).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
        EstimateProduct ip = new EstimateProduct();
        ip.setProduct(product);
        ip.setName(product.getName());
        ip.setQuantity(quantity);
        ip.setPrice(new BigDecimal(price));
        ip.setType(product.getType());
        ip.setTax(tax);
        ip.setCessPercentage(BigDecimal.ZERO);
        ip.setHasTaxIncluded(false);
        ip.setDiscountPercentage(BigDecimal.ZERO);
        ip.setIsDiscount(false);
        ip.setTotalNoTax(value);
        ip.setTotalTax(taxValue);
        ip.setTotalAll(value.add(taxValue));
        estimate.addProduct(ip);
    }
}
