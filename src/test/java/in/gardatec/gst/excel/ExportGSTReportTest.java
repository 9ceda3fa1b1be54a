package in.gardatec.gst.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.Where;

import jxl.Cell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Client;
import brivomex.beans.CreditNote;
import brivomex.beans.CreditNoteProduct;
import brivomex.beans.Invoice;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.entities.BillEntity;
import brivomex.entities.CreditNoteEntity;
import brivomex.entities.DebitNoteEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.TaxEntity;

public class ExportGSTReportTest {

    /**
     * Zero-based JXL column indexes of the IGST, CGST and SGST amounts on the hsn sheet.
     */
    private static final int HSN_IGST = 7;
    private static final int HSN_CGST = 8;
    private static final int HSN_SGST = 9;

    @Test
    public void gstr1SplitsIntraStateIntoCgstSgstAndInterStateIntoIgst() throws Exception {
        CompanyFixture.open("GSTR1");
        // Looks up the 18% GST rate. When the company has none, the default taxes are reset and
        // the lookup is repeated, and assertNotNull stops the test if the rate is still missing.
        TaxEntity gst18 = Tax.findByNameAndPercentage(Common.connection.getConnection(), Tax.gstRateName, new BigDecimal("18"));
        if (gst18 == null) {
            Tax.resetDefaultTaxes(Common.connection.getConnection());
            gst18 = Tax.findByNameAndPercentage(Common.connection.getConnection(), Tax.gstRateName, new BigDecimal("18"));
        }
        assertNotNull(gst18);
        Tax tax = new Tax(gst18);

        // The local client shares the company's state, so its invoice is intra-state; the IGST
        // assertions for the other client rely on Karnataka differing from the company's state.
        State maharashtra = new State(Common.companyDetails.getState());
        State karnataka = State.findByStateCountry(Common.connection.getConnection(), "Karnataka", "India");
        Client local = client("Pune Traders", "27AAAAA0000A1Z5", maharashtra);
        Client remote = client("Bengaluru Stores", "29BBBBB1111B1Z5", karnataka);

        // Each invoice carries one unit at 100.00 with 18.00 tax, 118.00 in all; only the HSN code
        // and the client's state differ.
        saveInvoice("1", local, maharashtra, product("Printer", "8471"), tax);
        saveInvoice("2", remote, karnataka, product("Notebook", "4820"), tax);

        // The same query the GSTR-1 export of the GST report dialog runs.
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
        // Sorted newest first, with the number cast to an integer so that, for example, 10 sorts
        // ahead of 9 instead of being compared as text.
        Where<InvoiceEntity, Integer> where = dao.queryBuilder().orderByRaw(" issue_date DESC, CAST(number as integer) DESC ").where();
        where.isNotNull("gst_type");
        where.and().eq("type", "s");
        where.and().eq("deleted", "n");
        // Only the two sale invoices saved above pass the filter of non-null GST type, type s and
        // not deleted.
        List<InvoiceEntity> invoices = dao.query(where.prepare());
        assertEquals(2, invoices.size());

        File xls = new File("GSTR1.xls");
        // Empty credit note, bill and debit note lists leave the invoices as the only source of
        // figures in the workbook.
        ExportGSTReport.exportWorkbook(xls, invoices, new ArrayList<CreditNoteEntity>(), new ArrayList<BillEntity>(), new ArrayList<DebitNoteEntity>());

        Workbook workbook = Workbook.getWorkbook(xls);
        Sheet b2b = workbook.getSheet("b2b");
        // Row 2 of b2b holds the totals: 236.00 is 118.00 + 118.00, the values of the two
        // invoices.
        assertEquals(2.0, number(b2b.getCell(2, 2)), 0.001);
        assertEquals(236.0, number(b2b.getCell(4, 2)), 0.001);

        Sheet hsn = workbook.getSheet("hsn");
        // Each HSN code gets its own row, found by the code in column 0.
        int printerRow = rowOf(hsn, "8471");
        // The intra-state printer line splits its 18.00 tax into 9.00 CGST and 9.00 SGST, with no
        // IGST.
        assertEquals(0.0, number(hsn.getCell(HSN_IGST, printerRow)), 0.001);
        assertEquals(9.0, number(hsn.getCell(HSN_CGST, printerRow)), 0.001);
        assertEquals(9.0, number(hsn.getCell(HSN_SGST, printerRow)), 0.001);
        int notebookRow = rowOf(hsn, "4820");
        // The inter-state notebook line puts the whole 18.00 into IGST.
        assertEquals(18.0, number(hsn.getCell(HSN_IGST, notebookRow)), 0.001);
        assertEquals(0.0, number(hsn.getCell(HSN_CGST, notebookRow)), 0.001);
        assertEquals(0.0, number(hsn.getCell(HSN_SGST, notebookRow)), 0.001);
        // summary row
        assertEquals(18.0, number(hsn.getCell(HSN_IGST, 2)), 0.001);
        assertEquals(9.0, number(hsn.getCell(HSN_CGST, 2)), 0.001);
        assertEquals(9.0, number(hsn.getCell(HSN_SGST, 2)), 0.001);
        // Closing releases what JXL holds for the file before the JSON step starts.
        workbook.close();

        for (InvoiceEntity entity : invoices) {
            Invoice invoice = new Invoice(entity);
            // One JSON file per invoice, named after its number, in the working directory.
            File json = new File("invoice-" + invoice.getNumber() + ".json");
            ExportGSTReport.writeInvoiceJson(json, invoice);
            JsonObject bill;
            try (Reader reader = new FileReader(json)) {
                // Only the first entry of billLists and, below, the first entry of itemList are
                // checked, since each invoice has one bill and one line.
                bill = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("billLists").get(0).getAsJsonObject();
            }
            JsonObject item = bill.getAsJsonArray("itemList").get(0).getAsJsonObject();
            // Invoice 1 is the intra-state one: 9% CGST and SGST rates, 9.00 of each in value,
            // IGST zero, and hsnCode written as a number.
            if ("1".equals(invoice.getNumber())) {
                assertEquals(0, new BigDecimal("9").compareTo(item.get("cgstRate").getAsBigDecimal()));
                assertEquals(0, new BigDecimal("9").compareTo(item.get("sgstRate").getAsBigDecimal()));
                assertEquals(0, BigDecimal.ZERO.compareTo(item.get("igstRate").getAsBigDecimal()));
                assertEquals(0, new BigDecimal("9").compareTo(bill.get("cgstValue").getAsBigDecimal()));
                assertEquals(0, new BigDecimal("9").compareTo(bill.get("sgstValue").getAsBigDecimal()));
                assertEquals(0, BigDecimal.ZERO.compareTo(bill.get("igstValue").getAsBigDecimal()));
                assertEquals(8471, item.get("hsnCode").getAsInt());
            } else {
                assertEquals(0, BigDecimal.ZERO.compareTo(item.get("cgstRate").getAsBigDecimal()));
                assertEquals(0, BigDecimal.ZERO.compareTo(item.get("sgstRate").getAsBigDecimal()));
                assertEquals(0, new BigDecimal("18").compareTo(item.get("igstRate").getAsBigDecimal()));
                assertEquals(0, BigDecimal.ZERO.compareTo(bill.get("cgstValue").getAsBigDecimal()));
                assertEquals(0, new BigDecimal("18").compareTo(bill.get("igstValue").getAsBigDecimal()));
                assertEquals(4820, item.get("hsnCode").getAsInt());
            }
            // Both invoices total 118.00, the 100.00 taxable value plus 18.00 tax, however the tax
            // is split.
            assertEquals(0, new BigDecimal("118").compareTo(bill.get("totInvValue").getAsBigDecimal()));
        }
    }

    /**
     * A credit note whose two lines share one rate must produce a single 18% row. Its central and
     * state tax columns each sum both lines, not just one line's tax.
     */
    @Test
    public void gstr4CreditNoteAddsCgstSgstOfEveryLineAtTheSameRate() throws Exception {
        CompanyFixture.open("GSTR4CN");
        TaxEntity gst18 = Tax.findByNameAndPercentage(Common.connection.getConnection(), Tax.gstRateName, new BigDecimal("18"));
        if (gst18 == null) {
            Tax.resetDefaultTaxes(Common.connection.getConnection());
            gst18 = Tax.findByNameAndPercentage(Common.connection.getConnection(), Tax.gstRateName, new BigDecimal("18"));
        }
        Tax tax = new Tax(gst18);
        State maharashtra = new State(Common.companyDetails.getState());
        Client local = client("Pune Traders", "27AAAAA0000A1Z5", maharashtra);
        Product printer = product("Printer", "8471");

        CreditNote cn = new CreditNote();
        cn.setNumber("CN1");
        cn.setIssueDate(new Date());
        cn.setInvoiceNumber("1");
        cn.setInvoiceIssueDate(new Date());
        cn.setClient(local);
        cn.setClientName(local.getName());
        cn.setClientBillingState(maharashtra);
        cn.setSupplyState(maharashtra);
        cn.setCompanyDetails(Common.companyDetails);
        cn.setFlag(Common.flag);
        // Uses the newest credit note layout stored for the company.
        cn.setLayout(CreditNote.findLatestLayout(Common.connection.getConnection()));
        cn.setDocumentPrintId(1);
        cn.setGstType("g");
        cn.setReason(0);
        cn.setStatus(0);
        // Two lines with the same product, HSN and tax, so the export has to merge them into one
        // rate row.
        for (int i = 0; i < 2; i++) {
            CreditNoteProduct line = new CreditNoteProduct();
            line.setProduct(printer);
            line.setName(printer.getName());
            line.setHsn(printer.getHsn());
            line.setType("p");
            line.setQuantity(BigDecimal.ONE);
            line.setPrice(new BigDecimal("100.00"));
            line.setTax(tax);
            line.setDiscountPercentage(BigDecimal.ZERO);
            line.setCessPercentage(BigDecimal.ZERO);
            line.setTotalNoTax(new BigDecimal("100.00"));
            line.setTotalTax(new BigDecimal("18.00"));
            line.setTotalAll(new BigDecimal("118.00"));
            cn.addProduct(line);
        }
        // The header totals are the sums of the two lines: 2 × 100.00, 2 × 18.00 and 2 × 118.00.
        cn.setTotalNoTax(new BigDecimal("200.00"));
        cn.setTotalTax(new BigDecimal("36.00"));
        cn.setTotalAll(new BigDecimal("236.00"));
        // generate persists the note and assigns the id that fetchById uses below.
        cn.generate();

        List<CreditNoteEntity> notes = new ArrayList<>();
        notes.add(CreditNote.fetchById(Common.connection.getConnection(), cn.getId()));
        File xls = new File("GSTR4.xls");
        // The argument order here is bills, credit notes, invoices, unlike exportWorkbook.
        ExportGSTReport.exportReport(xls, new ArrayList<BillEntity>(), notes, new ArrayList<InvoiceEntity>());

        Workbook workbook = Workbook.getWorkbook(xls);
        Sheet cdnr = workbook.getSheet("5B(CDNR)");
        // one 18% row: 9.00 + 9.00 of central and of state tax
        assertEquals(18.0, number(cdnr.getCell(13, 1)), 0.001);
        assertEquals(18.0, number(cdnr.getCell(14, 1)), 0.001);
        workbook.close();
    }

    /**
     * Creates and persists a client with one state for both billing and shipping, so that state
     * alone decides the invoice's tax split.
     */
    private static Client client(String name, String gstin, State state) throws Exception {
        Client client = new Client();
        client.setName(name);
        client.setGstin(gstin);
        client.setBillingState(state);
        client.setShippingState(state);
        Client.createClient(Common.connection.getConnection(), client);
        return client;
    }

    /**
     * Persists a goods product priced at 100.00 before tax with no cess; only the name and HSN
     * vary.
     */
    private static Product product(String name, String hsn) throws Exception {
        Product product = new Product();
        product.setName(name);
        product.setHsn(hsn);
        product.setType("p");
        product.setMeasuringUnit("Pieces");
        product.setPrice(new BigDecimal("100.00"));
        product.setHasTaxIncluded(false);
        product.setCessPercentage(BigDecimal.ZERO);
        product.setCessValue(BigDecimal.ZERO);
        product.create();
        return product;
    }

    /**
     * Saves a one-line sale invoice for one unit at 100.00 with 18.00 tax. Client billing,
     * shipping and supply state all take the given state, and type s with GST type g matches the
     * GSTR-1 query filter in the test.
     */
    private static void saveInvoice(String number, Client client, State state, Product product, Tax tax) throws Exception {
        InvoiceProduct line = new InvoiceProduct();
        line.setProduct(product);
        line.setName(product.getName());
        line.setHsn(product.getHsn());
        line.setType("p");
        line.setMeasuringUnit("Pieces");
        line.setQuantity(BigDecimal.ONE);
        line.setPrice(new BigDecimal("100.00"));
        line.setTax(tax);
        line.setDiscountPercentage(BigDecimal.ZERO);
        line.setCessPercentage(BigDecimal.ZERO);
        line.setCessValue(BigDecimal.ZERO);
        line.setTotalNoTax(new BigDecimal("100.00"));
        line.setTotalTax(new BigDecimal("18.00"));
        line.setTotalAll(new BigDecimal("118.00"));

        Invoice invoice = new Invoice();
        invoice.setNumber(number);
        invoice.setIssueDate(new Date());
        invoice.setPoDate(new Date());
        invoice.setClient(client);
        invoice.setClientName(client.getName());
        invoice.setClientShippingName(client.getName());
        invoice.setClientBillingState(state);
        invoice.setClientShippingState(state);
        invoice.setSupplyState(state);
        invoice.setGstType("g");
        invoice.setType("s");
        invoice.setCompanyDetails(Common.companyDetails);
        invoice.setFlag(Common.flag);
        invoice.setEsugamLabel(0);
        invoice.setLrLabel(0);
        invoice.setLayout(Invoice.latestLayout(Common.connection.getConnection()));
        invoice.setDocumentPrintId(1);
        invoice.addLazyProduct(line);
        invoice.setTotalNoTax(new BigDecimal("100.00"));
        invoice.setTotalTax(new BigDecimal("18.00"));
        invoice.setTotalAll(new BigDecimal("118.00"));
        invoice.generate();
    }

    /**
     * Scans column 0 from row 4 down, so rows 0 to 3, including the summary row at row 2, are
     * never matched. A code that is not found fails the test with an AssertionError naming it.
     */
    private static int rowOf(Sheet sheet, String firstColumn) {
        for (int r = 4; r < sheet.getRows(); r++) {
            if (firstColumn.equals(sheet.getCell(0, r).getContents())) {
                return r;
            }
        }
        throw new AssertionError("no row for " + firstColumn);
    }

    /**
     * Casts to NumberCell, so a value written as text or left empty fails with ClassCastException
     * instead of reading as zero.
     */
    private static double number(Cell cell) {
        return ((NumberCell) cell).getValue();
    }
}
