package brivomex.frames;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.Config;
import brivomex.beans.Product;
import brivomex.beans.Stock;
import brivomex.frames.records.Record;

/**
 * The products report loads its table through findProducts; the low stock link passes the low
 * stock value minus one as the largest stock to list.
 */
public class JDialogProductsReportTest {

    @Test
    public void lowStockReportListsOnlyProductsAtOrBelowTheLimit() throws Exception {
        CompanyFixture.open("ProductsReport");
        // Keep-stocks is on for this company, so products carry the stock rows saved below.
        Common.config.setFlag(Config.keepStocks, "true");
        saveProduct("Pen", "10.00", "3");
        saveProduct("Paper", "250.00", "20");

        // low_stock_value 10 -> the report is opened with "9"
        ArrayList<Record> low = JDialogProductsReport.findProducts("%%", "%%", null, new BigDecimal("9"), true, 2);
        // Pen's stock of 3 is within 9; Paper's 20 is not.
        assertEquals(1, low.size());
        // columns: name, description, stock, price, UoM, tax
        assertEquals("Pen", low.get(0).getValueAt(0));
        // Stock comes back as text with two decimals, while price stays a BigDecimal.
        assertEquals("3.00", low.get(0).getValueAt(2));
        assertEquals(0, new BigDecimal("10.00").compareTo((BigDecimal) low.get(0).getValueAt(3)));

        // Without a largest stock, both products are listed.
        assertEquals(2, JDialogProductsReport.findProducts("%%", "%%", null, null, true, 2).size());
    }

    /**
     * Uses the default tax; the stock row starts with nothing sold and zero cost and margin.
     */
    private static void saveProduct(String name, String price, String quantity) throws Exception {
        // as JDialogProductData saves a product and then its stock row
        Product product = new Product();
        product.setName(name);
        product.setDescription("");
        product.setMeasuringUnit("pcs");
        product.setType(Product.codeP);
        product.setPrice(new BigDecimal(price));
        product.setHasTaxIncluded(false);
        product.setTax(Common.defaultTax);
        product.setCessPercentage(BigDecimal.ZERO);
        product.setCessValue(BigDecimal.ZERO);
        product.create();

        Stock stock = new Stock();
        stock.setProduct(product);
        stock.setQuantity(new BigDecimal(quantity));
        stock.setSoldQuantity(BigDecimal.ZERO);
        stock.setSoldTotalAmount(BigDecimal.ZERO);
        stock.setCogs(BigDecimal.ZERO);
        stock.setGrossMargin(BigDecimal.ZERO);
        stock.setGrossMarginPercent(BigDecimal.ZERO);
        stock.saveNew();
    }
}
