/*
 * Follows one product's stock quantity through documents in a fresh company. The product starts
 * with 50 on hand and goes through a sale invoice of 5, a sales-return credit note of 2, an edit
 * of that note, and the credit notes report's delete steps. The same create, edit and report
 * delete then follow for a vendor purchase-return debit note of 3. Two builders fill the notes
 * with the values the dialogs use, taking a former id of 0 for a new note or the saved note's id
 * for an edit. assertStock reads the stored quantity, and history counts stock history rows tied
 * to a note.
 */
package in.gardatec.frames;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.UpdateBuilder;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.Config;
import brivomex.beans.Client;
import brivomex.beans.CreditNote;
import brivomex.beans.CreditNoteProduct;
import brivomex.beans.DebitNote;
import brivomex.beans.DebitNoteProduct;
import brivomex.beans.FiscYear;
import brivomex.beans.Invoice;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.PageSize;
import brivomex.beans.Product;
import brivomex.beans.Stock;
import brivomex.beans.Vendor;
import brivomex.entities.CreditNoteEntity;
import brivomex.entities.StockHistoryEntity;

/**
 * A sales-return credit note puts its lines back into stock when saved and a vendor
 * purchase-return debit note takes them out; an edit replaces the old note's effect, and the
 * reports' delete reverses it.
 */
public class NoteStockTest {

    @Test
    public void salesReturnAndPurchaseReturnMoveStock() throws Exception {
        CompanyFixture.open("NoteStock");
        // The keepStocks setting is switched on before anything is saved, and every stock check
        // below is made with it set.
        Common.config.setFlag(Config.keepStocks, "true");
        Client client = new Client();
        client.setName("Asha Traders");
        client.setBillingState(Common.companyDetails.getState());
        client.setShippingState(Common.companyDetails.getState());
        Client.createClient(Common.connection.getConnection(), client);
        Product product = new Product();
        product.setName("Pen");
        product.setPrice(new BigDecimal("10.00"));
        product.setTax(Common.defaultTax);
        product.setType("p");
        product.setHasTaxIncluded(false);
        product.setCessPercentage(BigDecimal.ZERO);
        product.setCessValue(BigDecimal.ZERO);
        product.create();
        // Opening quantity is 50, and the sold figures and margins start at zero.
        Stock stock = new Stock();
        stock.setProduct(product);
        stock.setQuantity(new BigDecimal("50"));
        stock.setSoldQuantity(BigDecimal.ZERO);
        stock.setSoldTotalAmount(BigDecimal.ZERO);
        stock.setCogs(BigDecimal.ZERO);
        stock.setGrossMargin(BigDecimal.ZERO);
        stock.setGrossMarginPercent(BigDecimal.ZERO);
        stock.saveNew();

        // A sale invoice with one line of 5 pens; saving it takes the quantity from 50 to 45.
        Invoice invoice = new Invoice();
        invoice.setType(Invoice.CODE_S);
        invoice.setNumber("1");
        invoice.setIssueDate(new Date());
        invoice.setDueDate(new Date());
        invoice.setCompanyDetails(Common.companyDetails);
        invoice.setFlag(Common.flag);
        invoice.setLayout(Invoice.latestLayout(Common.connection.getConnection()));
        invoice.setPageSize(new PageSize(1));
        invoice.setEsugamLabel(0);
        invoice.setLrLabel(0);
        invoice.setClient(client);
        invoice.setClientName(client.getName());
        invoice.setTotalNoTax(new BigDecimal("50.00"));
        invoice.setTotalTax(BigDecimal.ZERO);
        invoice.setTotalAll(new BigDecimal("50.00"));
        invoice.setDocumentPrintId(1);
        invoice.setFiscalYear(FiscYear.fiscalYearLabel(Common.flag.isEndFiscYear(), Common.flag.getFiscalYearDate()));
        InvoiceProduct line = new InvoiceProduct();
        line.setProduct(product);
        line.setName("Pen");
        line.setPrice(new BigDecimal("10.00"));
        line.setQuantity(new BigDecimal("5"));
        line.setType("p");
        line.setTax(Common.defaultTax);
        line.setCessPercentage(BigDecimal.ZERO);
        line.setDiscountPercentage(BigDecimal.ZERO);
        line.setTotalNoTax(new BigDecimal("50.00"));
        line.setTotalTax(BigDecimal.ZERO);
        line.setTotalAll(new BigDecimal("50.00"));
        invoice.addLazyProduct(line);
        invoice.generate();
        assertStock(product, "45");

        // sales-return credit note for 2, as the credit note dialog fills it; then edited
        CreditNote cn = creditNote(invoice, client, product, 0);
        cn.generate();
        // Returning 2 pens raises 45 to 47, and exactly one CN_RETURN history row is tied to the
        // note.
        assertStock(product, "47");
        assertEquals(1, history(product, StockHistoryEntity.CREDIT_NOTE_ID, cn.getId(), "CN_RETURN"));
        // The edit is built with the saved note's id as former id and carries over its
        // stock-returned state. The quantity stays at 47 rather than becoming 49, so the old
        // note's return is replaced, not added again.
        CreditNote edited = creditNote(invoice, client, product, cn.getId());
        edited.setStockReturned(cn.isStockReturned());
        edited.generate();
        assertStock(product, "47");
        // the credit notes report's delete: status 2, then the returned stock is taken back
        CreditNote toDelete = new CreditNote(edited.getId());
        Dao<CreditNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), CreditNoteEntity.class);
        UpdateBuilder<CreditNoteEntity, Integer> updateBuilder = dao.updateBuilder();
        updateBuilder.updateColumnValue("cn_status", 2);
        updateBuilder.where().eq("id", toDelete.getId());
        updateBuilder.update();
        if (toDelete.isStockReturned()) {
            toDelete.deductStock();
        }
        assertStock(product, "45");

        // vendor purchase-return debit note for 3; then edited; then deleted by the report
        Vendor vendor = new Vendor();
        vendor.setName("Godavari Supplies");
        vendor.setBillingState(Common.companyDetails.getState());
        vendor.insert();
        DebitNote dn = debitNote(vendor, product, 0);
        dn.generate();
        // Sending 3 pens back to the vendor takes 45 down to 42, with one DN_REDUCE history row
        // tied to the note.
        assertStock(product, "42");
        assertEquals(1, history(product, StockHistoryEntity.DEBIT_NOTE_ID, dn.getId(), "DN_REDUCE"));
        // As with the credit note, the edit uses the saved id as former id and leaves the quantity
        // at 42 instead of 39.
        DebitNote editedDn = debitNote(vendor, product, dn.getId());
        editedDn.generate();
        assertStock(product, "42");
        // The report's delete reverses the note's reduction, returning 42 to 45.
        JDialogDebitNotesReport.deleteDebitNote(editedDn.getId());
        assertStock(product, "45");
    }

    /**
     * Builds a sales-return credit note for 2 pens at 10.00 against the given invoice, 2 × 10.00 =
     * 20.00 with no tax. A formerId of 0 makes a new note, and a saved note's id makes the
     * replacement for that note. The note number is 1 both times, so the edit reuses it.
     */
    private static CreditNote creditNote(Invoice invoice, Client client, Product product, int formerId) throws Exception {
        CreditNote cn = new CreditNote();
        cn.setFormerId(formerId);
        cn.setInvoice(invoice);
        cn.setNumber("1");
        cn.setIssueDate(new Date());
        cn.setInvoiceNumber(invoice.getNumber());
        cn.setInvoiceIssueDate(invoice.getIssueDate());
        cn.setCompanyDetails(Common.companyDetails);
        cn.setFlag(Common.flag);
        cn.setPageSize(new PageSize(1));
        // The layout is read from the database, so the company must already be open when this
        // runs.
        cn.setLayout(CreditNote.findLatestLayout(Common.connection.getConnection()));
        cn.setClient(client);
        cn.setClientName(client.getName());
        cn.setTotalNoTax(new BigDecimal("20.00"));
        cn.setTotalTax(BigDecimal.ZERO);
        cn.setTotalAll(new BigDecimal("20.00"));
        CreditNoteProduct line = new CreditNoteProduct();
        line.setProduct(product);
        line.setName("Pen");
        line.setPrice(new BigDecimal("10.00"));
        line.setQuantity(new BigDecimal("2"));
        line.setType("p");
        line.setHasTaxIncluded(false);
        line.setTax(Common.defaultTax);
        line.setCessPercentage(BigDecimal.ZERO);
        line.setTotalNoTax(new BigDecimal("20.00"));
        line.setTotalTax(BigDecimal.ZERO);
        line.setTotalAll(new BigDecimal("20.00"));
        line.setIsDiscount(false);
        line.setDiscountPercentage(BigDecimal.ZERO);
        cn.addProduct(line);
        cn.setDocumentPrintId(1);
        cn.setReason(CreditNote.REASON_SALES_RETURN);
        // Status 0 is the stored value that the credit notes report labels OPEN.
        cn.setStatus(0);
        cn.setFiscalYear(FiscYear.fiscalYearLabel(Common.flag.isEndFiscYear(), Common.flag.getFiscalYearDate()));
        return cn;
    }

    /**
     * Builds a purchase-return debit note for 3 pens at 10.00 with the vendor as party, 3 × 10.00
     * = 30.00 and no tax; formerId follows the same rule as in creditNote.
     */
    private static DebitNote debitNote(Vendor vendor, Product product, int formerId) throws Exception {
        DebitNote dn = new DebitNote();
        dn.setFormerId(formerId);
        dn.setNumber("1");
        dn.setIssueDate(new Date());
        dn.setCompanyDetails(Common.companyDetails);
        dn.setFlag(Common.flag);
        dn.setPageSize(new PageSize(1));
        dn.setLayout(DebitNote.latestLayout(Common.connection.getConnection()));
        dn.setInvoiceNumber("B1");
        dn.setInvoiceIssueDate(new Date());
        dn.setVendor(vendor);
        // The vendor's name is stored as the note's client name, and the client type set below
        // marks the party as a vendor.
        dn.setClientName(vendor.getName());
        dn.setTotalNoTax(new BigDecimal("30.00"));
        dn.setTotalTax(BigDecimal.ZERO);
        dn.setTotalAll(new BigDecimal("30.00"));
        DebitNoteProduct line = new DebitNoteProduct();
        line.setProduct(product);
        line.setName("Pen");
        line.setPrice(new BigDecimal("10.00"));
        line.setQuantity(new BigDecimal("3"));
        line.setType("p");
        line.setHasTaxIncluded(false);
        line.setTax(Common.defaultTax);
        line.setCessPercentage(BigDecimal.ZERO);
        line.setTotalNoTax(new BigDecimal("30.00"));
        line.setTotalTax(BigDecimal.ZERO);
        line.setTotalAll(new BigDecimal("30.00"));
        line.setIsDiscount(false);
        line.setDiscountPercentage(BigDecimal.ZERO);
        dn.addLazyProduct(line);
        dn.setDocumentPrintId(1);
        dn.setReason(3); // Purchase Return
        dn.setClientType(DebitNote.VENDOR_TYPE);
        dn.setFiscalYear(FiscYear.fiscalYearLabel(Common.flag.isEndFiscYear(), Common.flag.getFiscalYearDate()));
        return dn;
    }

    private static void assertStock(Product product, String expected) throws Exception {
        // Reads the stored stock row again for each check and compares with compareTo, so 45 and
        // 45.00 count as equal.
        Stock stock = Stock.findByProductId(Common.connection.getConnection(), product.getId());
        assertEquals(0, new BigDecimal(expected).compareTo(stock.getQuantity()));
    }

    /**
     * Counts stock history rows for the product's stock whose note column, CREDIT_NOTE_ID or
     * DEBIT_NOTE_ID as passed in, equals the note id and whose description matches; the test
     * expects exactly one right after each note is first saved.
     */
    private static long history(Product product, String noteColumn, int noteId, String description) throws Exception {
        Dao<StockHistoryEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), StockHistoryEntity.class);
        Stock stock = Stock.findByProductId(Common.connection.getConnection(), product.getId());
        List<StockHistoryEntity> rows = dao.queryBuilder().where().eq(StockHistoryEntity.STOCK_ID, stock.getId())
                .and().eq(noteColumn, noteId).and().eq("description", description).query();
        return rows.size();
    }
}
