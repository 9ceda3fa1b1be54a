/*
 * Checks the company database layer against a fresh company from CompanyFixture: a client, a
 * product and a two-line invoice are saved and read back by id, and a tax created through
 * TestORMLite is queried over the same shared connection. Both tests use the connection and
 * details that the fixture leaves in Common.
 */
package brivomex.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import brivomex.Common;
import brivomex.Company;
import brivomex.CompanyFixture;
import brivomex.TestORMLite;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.TaxEntity;

public class CoreLayerTest {

    @Test
    public void companyDatabaseSavesClientProductAndInvoice() throws Exception {
        Company company = CompanyFixture.open("Core");
        // The new company must be listed under its unique name.
        assertTrue(Company.getCompaniesList().stream().anyMatch(c -> c.getName().equals(company.getName())));
        assertNotNull(Common.companyDetails);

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
        // Unlike Client.createClient above, create() is given no connection.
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
        // Two lines: 2 × 10.00 = 20.00 and 3 × 5.50 = 16.50, giving the 36.50 set as the total
        // without tax; tax is zero because each line uses the exempt tax.
        invoice.addLazyProduct(line(product, "2", "10.00"));
        invoice.addLazyProduct(line(product, "3", "5.50"));
        invoice.setTotalNoTax(new BigDecimal("36.50"));
        invoice.setTotalTax(BigDecimal.ZERO);
        invoice.setTotalAll(new BigDecimal("36.50"));
        invoice.generate();

        // Reloaded from the database so the assertions check what was stored, not the object just
        // built.
        Invoice read = Invoice.loadById(Common.connection.getConnection(), invoice.getId());
        assertEquals("Asha Traders", read.getClient().getName());
        List<BigDecimal> lineTotals = new ArrayList<>();
        for (InvoiceProductEntity p : read.getInvoiceProducts()) {
            assertEquals("Pen", p.getProduct().getName());
            lineTotals.add(p.getTotalAll());
        }
        assertEquals(2, lineTotals.size());
        // compareTo is used because BigDecimal.equals also compares scale, so 36.50 and 36.5 would
        // not be equal.
        assertEquals(0, new BigDecimal("36.50").compareTo(read.getRecalculateTotals()[0]));
        assertEquals(0, new BigDecimal("36.50").compareTo(read.getTotalAll()));
        // Exactly one, since the company was created empty for this test.
        assertEquals(1, Invoice.countAll(Common.connection));
    }

    @Test
    public void createTaxLeavesSharedConnectionOpen() throws Exception {
        CompanyFixture.open("Tax");
        TestORMLite.createTax(new Object[]{"name", new BigDecimal("5"), Boolean.FALSE});

        // The DAO is built on Common.connection, the same connection the test expects createTax to
        // have left open.
        Dao<TaxEntity, Integer> taxes = DaoManager.createDao(Common.connection.getConnection(), TaxEntity.class);
        assertEquals(1, taxes.queryForEq(TaxEntity.TAX_NAME, "name").size());
        // A reopened connection would have lost the company's "PRAGMA foreign_keys = ON".
        assertEquals(1, taxes.queryRawValue("PRAGMA foreign_keys"));
    }

    /**
     * Builds an invoice line with total = quantity × price, e.g. "3" and "5.50" give 16.50; with
     * no discount, zero cess and the exempt tax, the total with tax equals the total without.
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
