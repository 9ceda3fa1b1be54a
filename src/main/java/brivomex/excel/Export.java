/*
 * Builds Excel workbooks with the jxl library for reports and list exports. The reports are sales
 * registers grouped by client, a ledger statement and a stock in/out report. The lists are sheets
 * of clients, vendors, products, invoices, bills, expenses, credit notes, estimates and purchase
 * orders. Most exporters follow one sequence: create the workbook, lay down a header through
 * writeColumns or writeBoldColumns, fetch records (ORMLite DAO queries ordered by buildOrderBy,
 * raw SQL, or lists passed in), write one row per record while keeping BigDecimal running totals,
 * add a totals row, then write and close. Shared inputs come from Common: the database connection,
 * company details, the date pattern and config flags, plus the latest Flag for the number of
 * decimals. Rounding uses HALF_UP wherever it is applied.
 */
package brivomex.excel;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import brivomex.Common;
import brivomex.Config;
import brivomex.SBConstants;
import brivomex.beans.Bill;
import brivomex.beans.BillPayment;
import brivomex.beans.Client;
import brivomex.beans.CreditNote;
import brivomex.beans.Estimate;
import brivomex.beans.EstimateConversion;
import brivomex.beans.Expense;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.Product;
import brivomex.beans.PurchaseOrder;
import brivomex.beans.PurchaseOrderConversion;
import brivomex.beans.State;
import brivomex.beans.Stock;
import brivomex.beans.StockHistory;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.BillEntity;
import brivomex.entities.BillPaymentEntity;
import brivomex.entities.BillProductEntity;
import brivomex.entities.ClientEntity;
import brivomex.entities.CreditNoteEntity;
import brivomex.entities.CreditNoteProductEntity;
import brivomex.entities.DebitNoteEntity;
import brivomex.entities.DebitNoteProductEntity;
import brivomex.entities.EstimateEntity;
import brivomex.entities.ExpenseEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoicePaymentEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.PurchaseOrderEntity;
import brivomex.entities.VendorEntity;
import brivomex.frames.records.ProductRecordQuantity;
import brivomex.frames.records.Record;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import in.gardatec.gst.InOutReportRow;
import in.gardatec.gst.StockHistoryItem;
import jxl.CellView;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.CellFormat;
import jxl.format.VerticalAlignment;
import jxl.read.biff.BiffException;
import jxl.write.DateFormat;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Holds only static methods and constants, with no instance state. Each public method opens,
 * fills, writes and closes its own workbook. Calls are therefore independent of each other, apart
 * from the shared Common connection and settings they read.
 */
public class Export {

    /**
     * Column name that writeColumns left-aligns instead of centring. This applies to the column
     * itself and to its header cell, so a column named Payments, whose cells can hold several
     * lines, reads from the left edge.
     */
    private static final String paymentsLabel = "Payments";


    /**
     * Divisor used to split a same-state tax evenly between CGST and SGST. Dividing by two always
     * gives a terminating decimal, so the unscaled divide(TWO) calls cannot throw
     * ArithmeticException.
     */
    private static final BigDecimal TWO = new BigDecimal(2);

    /**
     * Divisor that turns a percentage into a fraction, for example 18 into 0.18. Any decimal
     * divided by 100 terminates, so divide(HUNDRED) without a scale never throws.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);


    /**
     * Shorthand that writes the header at row 0. It is used by the list exports whose data rows
     * start directly below, at row 1.
     */
    private static void writeColumnsDefaultRow(WritableWorkbook workbook,
                                               ArrayList<NameType> columns,
                                               String sheetName) throws WriteException {
        //write spreadsheet with given column names as first row
        writeColumns(workbook, columns, sheetName, 0);
    }


    /**
     * Creates a new sheet at index 0 and walks the columns in list order. For each column it sets
     * a whole-column view (number format chosen by NameType type, Arial 10, top alignment,
     * autosize) and writes a bordered header label at the given row. It always creates a sheet, so
     * each exporter calls it once and then looks the sheet up by name before adding data cells.
     */
    private static void writeColumns(WritableWorkbook workbook,
                                     ArrayList<NameType> columns,
                                     String sheetName, int row)
            throws WriteException {
        //create a new tab in workbook
        WritableSheet sheet = workbook.createSheet(sheetName, 0);

        // Column index i is both the header position and the column whose view is set. The order
        // of the columns list therefore fixes the layout that the data writers address by
        // hard-coded index.
        for (int i = 0; i < columns.size(); i++) {
            NameType col = columns.get(i);

            // A fresh Arial 10 font for each column, shared by that column's view format and its
            // header label format.
            WritableFont font = new WritableFont(WritableFont.ARIAL, 10);

            //create styling metadata for each cell in column
            WritableCellFormat cellFormat;
            // The cell format follows the declared column type: dates, three kinds of numbers, or
            // text. Any other type falls back to the library's default number format.
            switch (columns.get(i).type) {
                case DATE:
                    // Uses the application date pattern with its spaces removed. This is the same
                    // transformation each exporter applies to the SimpleDateFormat it uses for its
                    // date labels.
                    cellFormat = new WritableCellFormat(
                            new DateFormat(Common.dateFormatPattern.replace(" ", "")));
                    break;
                case DECIMAL:
                    cellFormat = new WritableCellFormat(NumberFormats.FORMAT3);
                    break;
                case NUMBER:
                    cellFormat = new WritableCellFormat(NumberFormats.INTEGER);
                    break;
                case STRING:
                    cellFormat = new WritableCellFormat(NumberFormats.TEXT);
                    break;
                default:
                    cellFormat = new WritableCellFormat(NumberFormats.DEFAULT);
                    break;
            }

            //align column to center, the payments column to the left
            cellFormat.setAlignment(paymentsLabel.equals(columns.get(i).name) ? Alignment.LEFT : Alignment.CENTRE);
            cellFormat.setVerticalAlignment(VerticalAlignment.TOP);
            cellFormat.setFont(font);
            // The CellView carries the format and autosize to the column as a whole. It is
            // separate from the explicit format given to the header label.
            CellView cv = new CellView();
            cv.setFormat(cellFormat);
            cv.setAutosize(true);

            //set this styling to all cells in column
            sheet.setColumnView(i, cv);

            //define formatting and styling for header row (all are same)
            WritableCellFormat cellFormat2 = new WritableCellFormat(font);
            cellFormat2.setAlignment(paymentsLabel.equals(columns.get(i).name) ? Alignment.LEFT : Alignment.CENTRE);

            //add border
            cellFormat2.setBorder(Border.ALL, BorderLineStyle.THIN);

            //add and style column name as cell in the given row of sheet
            Label label = new Label(i, row, col.name, cellFormat2);
            sheet.addCell(label);
        }
    }


    /**
     * Bold, unlocked variant of writeColumns that reuses the sheet if one with that name already
     * exists. This lets the report exporters call it once per client block to place a fresh header
     * at any row of the sheet they created. sheetId is only used when the sheet does not exist
     * yet.
     */
    private static void writeBoldColumns(WritableWorkbook workbook,
                                         ArrayList<NameType> columns,
                                         String sheetName, int sheetId,
                                         int row)
            throws WriteException {
        //check if sheet is already created
        WritableSheet writableSheet = workbook.getSheet(sheetName);

        if (writableSheet == null) {
            //create a new tab in workbook
            writableSheet = workbook.createSheet(sheetName, sheetId);
        }

        // One bold Arial 10 font shared by every column view and header format built in this call.
        WritableFont font = new WritableFont(WritableFont.ARIAL, 10);
        font.setBoldStyle(WritableFont.BOLD);

        for (int i = 0; i < columns.size(); i++) {
            //create styling metadata for each cell in column
            WritableCellFormat cellFormat;
            switch (columns.get(i).type) {
                case DATE:
                    // Unlike writeColumns, dates here use the fixed dd-MMM-yyyy pattern rather
                    // than the application date pattern.
                    cellFormat = new WritableCellFormat(
                            new DateFormat("dd-MMM-yyyy"));
                    break;
                case DECIMAL:
                    cellFormat = new WritableCellFormat(NumberFormats.FORMAT3);
                    break;
                case NUMBER:
                    cellFormat = new WritableCellFormat(NumberFormats.INTEGER);
                    break;
                case STRING:
                    cellFormat = new WritableCellFormat(NumberFormats.TEXT);
                    break;
                default:
                    cellFormat = new WritableCellFormat(NumberFormats.DEFAULT);
                    break;
            }

            //align column to center
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setVerticalAlignment(VerticalAlignment.TOP);
            cellFormat.setFont(font);

            //unlock column cells for user input
            cellFormat.setLocked(false);

            CellView cv = new CellView();
            cv.setFormat(cellFormat);
            cv.setAutosize(true);

            //set this styling to all cells in column
            writableSheet.setColumnView(i, cv);

            //define formatting and styling for header row (all are same)
            WritableCellFormat cellFormat2 = new WritableCellFormat(font);
            cellFormat2.setAlignment(Alignment.CENTRE);

            //add border
            cellFormat2.setBorder(Border.ALL, BorderLineStyle.THIN);

            //unlock header cells as well
            cellFormat2.setLocked(false);

            //add and style column name as cell in the given row of sheet
            Label label = new Label(i, row, columns.get(i).name, cellFormat2);
            writableSheet.addCell(label);
        }
    }


    /**
     * Produces a workbook that contains only the header row of the given columns on one sheet,
     * with no data rows.
     */
    public static void exportColumns(File file, ArrayList<NameType> columns,
                                     String sheetName) throws IOException, WriteException {

        WritableWorkbook workbook = Workbook.createWorkbook(file);

        writeColumnsDefaultRow(workbook, columns, sheetName);

        // Nothing reaches the file until write() runs; close() then releases the workbook. This
        // pair ends every exporter in the same order.
        workbook.write();
        workbook.close();
    }


    /**
     * Item-wise sales register. For each distinct client among the invoices it writes a bold
     * header, a client block with name and GSTIN, and one row per invoice product: date, number,
     * product name, quantity, unit, discounted rate and amount. Each client ends with a Total row
     * for quantity and amount. Clients appear in the order first seen in the list, and invoices
     * keep list order within a client.
     */
    public static void exportSaleInventoryReport(File file, List<InvoiceEntity> invoices, String month)
            throws IOException, WriteException, BiffException {

        WritableWorkbook workbook = Workbook.createWorkbook(file);

        String sheetName = "SaleInventoryReport";
        WritableSheet writableSheet = workbook.createSheet(sheetName, 0);

        // BOLD STYLE
        WritableFont normal = new WritableFont(WritableFont.ARIAL, 10);
        // Bold text formats for headings: centre for the client block, right for the Total label,
        // left for the company title. All of them wrap text, so embedded newlines show as separate
        // lines.
        WritableCellFormat scellCenter = new WritableCellFormat(
                NumberFormats.TEXT);
        normal.setBoldStyle(WritableFont.BOLD);
        scellCenter.setFont(normal);
        scellCenter.setWrap(true);
        scellCenter.setAlignment(Alignment.CENTRE);

        WritableCellFormat scellRight = new WritableCellFormat(
                NumberFormats.TEXT);
        scellRight.setFont(normal);
        scellRight.setWrap(true);
        scellRight.setAlignment(Alignment.RIGHT);

        WritableCellFormat scellLeft = new WritableCellFormat(
                NumberFormats.TEXT);
        scellLeft.setFont(normal);
        scellLeft.setWrap(true);
        scellLeft.setAlignment(Alignment.LEFT);

        WritableFont normal2 = new WritableFont(WritableFont.ARIAL, 10);

        // Numeric cells use the FORMAT3 number format, right aligned and unlocked. Plain line text
        // uses the unbolded left and centre formats that follow.
        WritableCellFormat polNumberMoney = new WritableCellFormat(
                NumberFormats.FORMAT3);
        polNumberMoney.setFont(normal2);
        polNumberMoney.setWrap(true);
        polNumberMoney.setAlignment(Alignment.RIGHT);
        polNumberMoney.setLocked(false);

        WritableCellFormat polTextLeft = new WritableCellFormat(
                NumberFormats.TEXT);
        polTextLeft.setFont(normal2);
        polTextLeft.setWrap(true);
        polTextLeft.setAlignment(Alignment.LEFT);

        WritableCellFormat polTextCentre = new WritableCellFormat(
                NumberFormats.TEXT);
        polTextCentre.setFont(normal2);
        polTextCentre.setWrap(true);
        polTextCentre.setAlignment(Alignment.CENTRE);

        // Dates are written as text labels using the application pattern with spaces removed, not
        // as date cells.
        SimpleDateFormat formatter1 = new SimpleDateFormat(
                Common.dateFormatPattern.replace(" ", ""));

        // Distinct client ids in order of first appearance. List.contains means one linear scan
        // per invoice, which is acceptable for the list sizes passed in.
        List<Integer> ids = new ArrayList<>();
        for (InvoiceEntity invoice : invoices) {
            if (!ids.contains(invoice.getClient().getId())) {
                ids.add(invoice.getClient().getId());
            }
        }

        // Title: company name, then GSTIN (left empty when unset), then the report name with the
        // month, each on its own line. The text goes in one wrapped cell merged over columns 2-3
        // and rows 0-2.
        StringBuilder cp = new StringBuilder();

        cp.append(Common.companyDetails.getName());
        cp.append("\nGSTIN No.: ");
        if (Common.companyDetails.getGstin() != null) {
            cp.append(Common.companyDetails.getGstin());
        }
        cp.append("\nSales Register Printing - ");
        cp.append(month);

        Label formatCp = new Label(2, 0, cp.toString(), scellLeft);
        writableSheet.addCell(formatCp);
        writableSheet.mergeCells(2, 0, 3, 2);

        // Per-client layout: header at rowNum, lines below it, then a Total row and two blank
        // rows; the client block sits in the two rows above the next header. With three lines:
        // header at 6, lines at 7-9, Total at 10, next client block at 12-13, next header at 14.
        int rowNum = 6;

        // row of the client details block
        int startRow = 4;
        // Each pass scans the whole invoice list for the current client, so the work grows with
        // clients times invoices.
        for (Integer id : ids) {
            // Totals reset for every client. They are rounded to two places only when the Total
            // row is written.
            BigDecimal qtytotal = BigDecimal.ZERO;
            BigDecimal amounttotal = BigDecimal.ZERO;

            boolean isClientEntered = false;

            // The header goes at the current row and rowNum then moves past it, so the first
            // product line lands directly below.
            writeBoldColumns(workbook, NameType.itemLedgerFields, sheetName, 0, rowNum++);
            for (InvoiceEntity invoice : invoices) {
                if (invoice.getClient().getId() == id) {

                    // The client block is written once per client, taken from the first invoice
                    // that matches.
                    if (!isClientEntered) {
                        //Client Details
                        StringBuilder sb = new StringBuilder();
                        sb.append("Account: ");
                        sb.append(invoice.getClient().getName());
                        sb.append("\nGSTIN No.: ");
                        if (invoice.getClient().getGstin() != null) {
                            sb.append(invoice.getClient().getGstin());
                        }

                        Label cliName = new Label(2, startRow, sb.toString(), scellCenter);
                        writableSheet.addCell(cliName);
                        // The block spans columns 2-3 over two rows. These are the rows that the
                        // startRow arithmetic at the end of the client loop reserves above each
                        // header.
                        writableSheet.mergeCells(2, startRow, 3, startRow + 1);

                        isClientEntered = true;
                    }

                    Label date = new Label(0, rowNum, formatter1.format(invoice.getIssueDate()), polTextCentre);
                    writableSheet.addCell(date);
                    Label invNo = new Label(1, rowNum, invoice.getNumber(), polTextCentre);
                    writableSheet.addCell(invNo);

                    // Every product gets its own row. Date and invoice number are written only on
                    // the row where rowNum stands when the invoice starts, so they appear beside
                    // its first product.
                    for (InvoiceProductEntity pe : invoice.getInvoiceProducts()) {
                        Label name = new Label(2, rowNum, pe.getName(), polTextLeft);
                        writableSheet.addCell(name);

                        // A missing quantity leaves the cell blank but counts as 1 in the quantity
                        // total and in the amount. A priced line without a quantity therefore
                        // still contributes its rate once.
                        BigDecimal quantity = BigDecimal.ONE;
                        if (pe.getQuantity() != null) {
                            quantity = pe.getQuantity().setScale(2, RoundingMode.HALF_UP);
                            Number qty = new Number(3, rowNum, quantity.doubleValue(), polNumberMoney);
                            writableSheet.addCell(qty);
                        } else {
                            Label qty = new Label(3, rowNum, "", polNumberMoney);
                            writableSheet.addCell(qty);
                        }
                        qtytotal = qtytotal.add(quantity);

                        if (pe.getMeasuringUnit() != null) {
                            Label unit = new Label(4, rowNum, pe.getMeasuringUnit(), polTextLeft);
                            writableSheet.addCell(unit);
                        }

                        // Rate is the unit price less its discount percentage: price 200 with 10%
                        // gives 200 - 10/100 x 200 = 180. A missing price leaves the rate cell
                        // blank and makes the amount 0.
                        BigDecimal price = BigDecimal.ZERO;
                        if (pe.getPrice() != null) {
                            // When a price is present its discount percentage is used directly, so
                            // priced lines are expected to carry a non-null percentage.
                            BigDecimal discount = pe.getDiscountPercentage().divide(HUNDRED).multiply(pe.getPrice());
                            price = pe.getPrice().subtract(discount);
                            Number rt = new Number(5, rowNum, price.doubleValue(), polNumberMoney);
                            writableSheet.addCell(rt);
                        } else {
                            Label rt = new Label(5, rowNum, "", polNumberMoney);
                            writableSheet.addCell(rt);
                        }

                        // Amount is quantity times rate, rounded to two places: 3 x 180 = 540.00.
                        // The rounded amount is what accumulates into the client total.
                        BigDecimal amount = quantity.multiply(price).setScale(2, RoundingMode.HALF_UP);
                        Number amt = new Number(6, rowNum, amount.doubleValue(), polNumberMoney);
                        writableSheet.addCell(amt);
                        amounttotal = amounttotal.add(amount);

                        rowNum++;
                    }
                }
            }
            // Total row under the client's lines: the label in column 2, the quantity sum in
            // column 3 and the amount sum in column 6, with the unit and rate columns left empty.
            Label tot = new Label(2, rowNum, "Total", scellRight);
            writableSheet.addCell(tot);

            qtytotal = qtytotal.setScale(2, RoundingMode.HALF_UP);
            Number qtyt = new Number(3, rowNum, qtytotal.doubleValue(), polNumberMoney);
            writableSheet.addCell(qtyt);

            amounttotal = amounttotal.setScale(2, RoundingMode.HALF_UP);
            Number amtt = new Number(6, rowNum, amounttotal.doubleValue(), polNumberMoney);
            writableSheet.addCell(amtt);

            // Leaves two blank rows, records the next client block's row, then skips those two
            // rows to where the next header goes, as in the layout example above.
            rowNum += 2;
            startRow = rowNum;
            rowNum += 2;
        }

        workbook.write();
        workbook.close();
    }


    /**
     * Client-wise sales register. It uses the same client grouping and row layout as the item
     * register, but writes one row per invoice. Each row holds the tax type label, grand total,
     * taxable value, discount, the IGST/CGST/SGST split, shipping with its tax, and a payment
     * status. Each client ends with a Grand Total row.
     */
    public static void exportSaleClientReport(File file, List<InvoiceEntity> invoices, String month)
            throws IOException, WriteException, BiffException {

        WritableWorkbook workbook = Workbook.createWorkbook(file);

        String sheetName = "SaleClientReport";
        WritableSheet writableSheet = workbook.createSheet(sheetName, 0);

        // BOLD STYLE
        WritableFont normal = new WritableFont(WritableFont.ARIAL, 10);
        WritableCellFormat scellCenter = new WritableCellFormat(
                NumberFormats.TEXT);
        normal.setBoldStyle(WritableFont.BOLD);
        scellCenter.setFont(normal);
        scellCenter.setWrap(true);
        scellCenter.setAlignment(Alignment.CENTRE);

        WritableCellFormat scellRight = new WritableCellFormat(
                NumberFormats.TEXT);
        scellRight.setFont(normal);
        scellRight.setWrap(true);
        scellRight.setAlignment(Alignment.RIGHT);

        WritableCellFormat scellLeft = new WritableCellFormat(
                NumberFormats.TEXT);
        scellLeft.setFont(normal);
        scellLeft.setWrap(true);
        scellLeft.setAlignment(Alignment.LEFT);

        WritableFont normal2 = new WritableFont(WritableFont.ARIAL, 10);

        WritableCellFormat polNumberMoney = new WritableCellFormat(
                NumberFormats.FORMAT3);
        polNumberMoney.setFont(normal2);
        polNumberMoney.setWrap(true);
        polNumberMoney.setAlignment(Alignment.RIGHT);
        polNumberMoney.setLocked(false);

        WritableCellFormat polTextLeft = new WritableCellFormat(
                NumberFormats.TEXT);
        polTextLeft.setFont(normal2);
        polTextLeft.setWrap(true);
        polTextLeft.setAlignment(Alignment.LEFT);

        WritableCellFormat polTextCentre = new WritableCellFormat(
                NumberFormats.TEXT);
        polTextCentre.setFont(normal2);
        polTextCentre.setWrap(true);
        polTextCentre.setAlignment(Alignment.CENTRE);

        SimpleDateFormat formatter1 = new SimpleDateFormat(
                Common.dateFormatPattern.replace(" ", ""));

        // Distinct client ids in first-seen order, built the same way as in the item register.
        List<Integer> ids = new ArrayList<>();
        for (InvoiceEntity invoice : invoices) {
            if (!ids.contains(invoice.getClient().getId())) {
                ids.add(invoice.getClient().getId());
            }
        }

        StringBuilder cp = new StringBuilder();

        cp.append(Common.companyDetails.getName());
        cp.append("\nGSTIN No.: ");
        if (Common.companyDetails.getGstin() != null) {
            cp.append(Common.companyDetails.getGstin());
        }
        cp.append("\nSales Register - ");
        cp.append(month);

        Label formatCp = new Label(2, 0, cp.toString(), scellLeft);
        writableSheet.addCell(formatCp);
        writableSheet.mergeCells(2, 0, 3, 2);

        // Same row arithmetic as the item register: first header at row 6, invoices from row 7,
        // and each client block two rows above its header.
        int rowNum = 6;

        // row of the client details block
        int startRow = 4;
        for (Integer id : ids) {

            boolean isClientEntered = false;

            writeBoldColumns(workbook, NameType.transactionFields, sheetName, 0, rowNum++);

            // Per-client running totals. The discount and status columns have no total, so they
            // stay empty on the Grand Total row.
            BigDecimal totalAmt = BigDecimal.ZERO;
            BigDecimal totalValue = BigDecimal.ZERO;
            BigDecimal totalIGST = BigDecimal.ZERO;
            BigDecimal totalCGST = BigDecimal.ZERO;
            BigDecimal totalSGST = BigDecimal.ZERO;
            BigDecimal totalShipTaxAmount = BigDecimal.ZERO;
            for (InvoiceEntity i : invoices) {
                if (i.getClient().getId() == id) {
                    // The Invoice bean wraps the entity and supplies the computed totals, flags
                    // and state test used for this row.
                    Invoice invoice = new Invoice(i);
                    if (!isClientEntered) {
                        //Client Details
                        StringBuilder sb = new StringBuilder();
                        sb.append("Account: ");
                        sb.append(invoice.getClient().getName());
                        sb.append("\nGSTIN No.: ");
                        if (invoice.getClient().getGstin() != null) {
                            sb.append(invoice.getClient().getGstin());
                        }

                        Label cliName = new Label(2, startRow, sb.toString(), scellCenter);
                        writableSheet.addCell(cliName);
                        writableSheet.mergeCells(2, startRow, 3, startRow + 1);

                        isClientEntered = true;
                    }

                    Label date = new Label(0, rowNum, formatter1.format(invoice.getIssueDate()), polTextCentre);
                    writableSheet.addCell(date);
                    Label invNo = new Label(1, rowNum, invoice.getNumber(), polTextCentre);
                    writableSheet.addCell(invNo);
                    // Tax type label: the inclusive-tax flag wins; otherwise type b shows as
                    // BillSupply, and any other type shows as TaxExclusive.
                    if (invoice.getFlag().isInclusiveTax()) {
                        Label taxType = new Label(2, rowNum, "TaxInclusive", polTextCentre);
                        writableSheet.addCell(taxType);
                    } else if ("b".equals(invoice.getType())) {
                        Label taxType = new Label(2, rowNum, "BillSupply", polTextCentre);
                        writableSheet.addCell(taxType);
                    } else {
                        Label taxType = new Label(2, rowNum, "TaxExclusive", polTextCentre);
                        writableSheet.addCell(taxType);
                    }

                    // Invoices flagged to total without decimals round the grand total to whole
                    // units first: 1234.56 becomes 1235 and is written as 1235.00. The rounded
                    // value is also what enters totalAmt.
                    int precision;
                    if (invoice.getFlag().isTotalWithoutDecimals()) {
                        precision = 0;
                    } else {
                        precision = 2;
                    }
                    BigDecimal billSupplyTotal = invoice.getTotalAll().setScale(precision, RoundingMode.HALF_UP);
                    Number rt = new Number(3, rowNum, billSupplyTotal.setScale(2, RoundingMode.HALF_UP).doubleValue(), polNumberMoney);
                    writableSheet.addCell(rt);
                    totalAmt = totalAmt.add(billSupplyTotal);

                    // Taxable value is the total before tax minus the GST discount, both at two
                    // places: 1000.00 - 50.00 = 950.00 goes in column 4. The discount itself goes
                    // in column 5.
                    BigDecimal value = invoice.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    BigDecimal discount = invoice.getTotalDiscountGst().setScale(2, RoundingMode.HALF_UP);
                    value = value.subtract(discount).setScale(2, RoundingMode.HALF_UP);
                    Number amt = new Number(4, rowNum, value.doubleValue(), polNumberMoney);
                    writableSheet.addCell(amt);
                    rt = new Number(5, rowNum, discount.doubleValue(), polNumberMoney);
                    writableSheet.addCell(rt);
                    totalValue = totalValue.add(value);

                    // Tax goes half to CGST and half to SGST when the invoice reports the same
                    // state, otherwise entirely to IGST. For example, 18.10 splits into 9.05 and
                    // 9.05, with IGST left at 0.
                    BigDecimal tax = invoice.getTotalTax().setScale(2, RoundingMode.HALF_UP);
                    BigDecimal iGST = BigDecimal.ZERO;
                    BigDecimal cGST = BigDecimal.ZERO;
                    BigDecimal sGST = BigDecimal.ZERO;
                    if (invoice.isSameState()) {
                        cGST = tax.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                        sGST = tax.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                    } else {
                        iGST = tax;
                    }
                    totalIGST = totalIGST.add(iGST);
                    totalCGST = totalCGST.add(cGST);
                    totalSGST = totalSGST.add(sGST);
                    amt = new Number(6, rowNum, iGST.doubleValue(), polNumberMoney);
                    writableSheet.addCell(amt);
                    rt = new Number(7, rowNum, cGST.doubleValue(), polNumberMoney);
                    writableSheet.addCell(rt);
                    rt = new Number(8, rowNum, sGST.doubleValue(), polNumberMoney);
                    writableSheet.addCell(rt);

                    // The shipping column holds shipping plus its tax. It is filled only when
                    // shipping is shown, the price is positive and a shipping tax exists;
                    // otherwise it stays 0.
                    BigDecimal shipTaxAmount = BigDecimal.ZERO;
                    if (invoice.getFlag().isShowShipping()) {
                        BigDecimal shippingPrice = BigDecimal.ZERO;
                        if (invoice.getFlag().getShippingPrice() != null) {
                            shippingPrice = invoice.getFlag().getShippingPrice();
                        }
                        // compareTo returns -1, 0 or 1, so a result of at least 1 means the
                        // shipping price is strictly positive.
                        if (shippingPrice.compareTo(BigDecimal.ZERO) >= 1) {
                            BigDecimal pTaxValue = BigDecimal.ZERO;
                            BigDecimal taxPercent = BigDecimal.ZERO;
                            if (invoice.getShippingTax() != null) {
                                taxPercent = invoice.getShippingTax().getTaxPercentage();
                                // An inclusive price already contains the tax, so the base is
                                // backed out. 118 at 18% gives 118 x 100 / 118 = 100.00 and tax
                                // 118 x 18 / 118 = 18.00, which add back up to 118.00.
                                if (invoice.getFlag().isInclusiveTax()) {
                                    BigDecimal prodShipPrice = shippingPrice.multiply(HUNDRED).divide(HUNDRED.add(taxPercent), 2, RoundingMode.HALF_UP);
                                    pTaxValue = shippingPrice.multiply(taxPercent)
                                            .divide(HUNDRED.add(taxPercent), 2, RoundingMode.HALF_UP);
                                    shippingPrice = prodShipPrice;
                                } else {
                                    // Exclusive shipping has its tax added on top: 100 at 18%
                                    // gives tax 18.00 and a column value of 118.00.
                                    pTaxValue = shippingPrice.multiply(taxPercent).divide(HUNDRED).setScale(2, RoundingMode.HALF_UP);
                                }
                                // Sits inside the shipping-tax check, so shipping charged without
                                // a shipping tax object leaves the column at 0.
                                shipTaxAmount = shipTaxAmount.add(shippingPrice).add(pTaxValue).setScale(2, RoundingMode.HALF_UP);
                            }
                        }
                    }

                    rt = new Number(9, rowNum, shipTaxAmount.doubleValue(), polNumberMoney);
                    writableSheet.addCell(rt);
                    totalShipTaxAmount = totalShipTaxAmount.add(shipTaxAmount);

                    // Status defaults to PARTIAL and is then overridden in this order. CANCELLED
                    // comes first. PAID applies when the two-place grand total is at most the
                    // amount paid. UNPAID applies when the paid sum is zero or negative. For
                    // example, a total of 500 with 200 paid stays PARTIAL.
                    String status = "PARTIAL";

                    // The paid sum is fetched per invoice at two decimals, which costs one
                    // database lookup per row.
                    BigDecimal totalPaid = InvoicePayment.sumPaid(Common.connection.getConnection(), invoice.getId(), 2);
                    BigDecimal totalAll = invoice.getTotalAll() == null ? BigDecimal.ZERO : invoice.getTotalAll().setScale(2, RoundingMode.HALF_UP);
                    if (invoice.isCancelled()) {
                        status = "CANCELLED";
                    } else if (totalAll.compareTo(totalPaid) == 0 || totalAll.compareTo(totalPaid) == -1) {
                        status = "PAID";
                    } else if (totalPaid.compareTo(BigDecimal.ZERO) == 0 || totalPaid.compareTo(BigDecimal.ZERO) == -1) {
                        status = "UNPAID";
                    }
                    Label stat = new Label(10, rowNum, status, polTextCentre);
                    writableSheet.addCell(stat);

                    rowNum++;
                }
            }
            // Grand Total row for the client: amounts in columns 3, 4 and 6-9. Discount and status
            // are left empty because no totals are kept for them.
            Label tot = new Label(2, rowNum, "Grand Total", scellRight);
            writableSheet.addCell(tot);

            totalAmt = totalAmt.setScale(2, RoundingMode.HALF_UP);
            Number qtyt = new Number(3, rowNum, totalAmt.doubleValue(), scellRight);
            writableSheet.addCell(qtyt);

            totalValue = totalValue.setScale(2, RoundingMode.HALF_UP);
            qtyt = new Number(4, rowNum, totalValue.doubleValue(), scellRight);
            writableSheet.addCell(qtyt);

            totalIGST = totalIGST.setScale(2, RoundingMode.HALF_UP);
            qtyt = new Number(6, rowNum, totalIGST.doubleValue(), scellRight);
            writableSheet.addCell(qtyt);

            totalCGST = totalCGST.setScale(2, RoundingMode.HALF_UP);
            qtyt = new Number(7, rowNum, totalCGST.doubleValue(), scellRight);
            writableSheet.addCell(qtyt);

            totalSGST = totalSGST.setScale(2, RoundingMode.HALF_UP);
            qtyt = new Number(8, rowNum, totalSGST.doubleValue(), scellRight);
            writableSheet.addCell(qtyt);

            totalShipTaxAmount = totalShipTaxAmount.setScale(2, RoundingMode.HALF_UP);
            qtyt = new Number(9, rowNum, totalShipTaxAmount.doubleValue(), scellRight);
            writableSheet.addCell(qtyt);

            // Moves on as in the item register: two blank rows, the next client block's rows, then
            // its header.
            rowNum += 2;
            startRow = rowNum;
            rowNum += 2;
        }

        workbook.write();
        workbook.close();
    }


    /**
     * Ledger statement for one client or vendor. It writes a bold title block, the ledger header
     * at row 6, an Opening Balance row taken from firstRow, then one row per entry with a running
     * balance. Debits are always added. Credits are subtracted only when the row says they count;
     * otherwise they are shown in square brackets and left out of the balance.
     */
    public static void exportLedgerReport(File file, boolean isClient, String clientOrVendorName, String dateRange, LedgerReportRow firstRow,
                                          List<LedgerReportRow> reportRows) throws IOException, WriteException {

        WritableWorkbook workbook = Workbook.createWorkbook(file);
        // Sheet name
        WritableSheet sheet = workbook.createSheet("LedgerReport", 0);

        WritableFont boldFont = new WritableFont(WritableFont.ARIAL, 10);
        WritableCellFormat boldFormatCentre = new WritableCellFormat(NumberFormats.TEXT);
        boldFont.setBoldStyle(WritableFont.BOLD);
        boldFormatCentre.setFont(boldFont);
        boldFormatCentre.setWrap(true);
        boldFormatCentre.setAlignment(Alignment.CENTRE);
        WritableCellFormat boldFormatRight = new WritableCellFormat(NumberFormats.TEXT);
        boldFormatRight.setFont(boldFont);
        boldFormatRight.setWrap(true);
        boldFormatRight.setAlignment(Alignment.RIGHT);
        WritableCellFormat boldFormatLeft = new WritableCellFormat(NumberFormats.TEXT);
        boldFormatLeft.setFont(boldFont);
        boldFormatLeft.setWrap(true);
        boldFormatLeft.setAlignment(Alignment.LEFT);

        WritableFont font = new WritableFont(WritableFont.ARIAL, 10);
        WritableCellFormat formatDecimal = new WritableCellFormat(NumberFormats.FORMAT3);
        formatDecimal.setFont(font);
        formatDecimal.setWrap(true);
        formatDecimal.setAlignment(Alignment.RIGHT);
        formatDecimal.setLocked(false);

        WritableCellFormat format = new WritableCellFormat(NumberFormats.TEXT);
        format.setFont(font);
        format.setWrap(true);
        format.setAlignment(Alignment.LEFT);

        WritableCellFormat formatCenter = new WritableCellFormat(NumberFormats.TEXT);
        formatCenter.setFont(font);
        formatCenter.setWrap(true);
        formatCenter.setAlignment(Alignment.CENTRE);

        SimpleDateFormat sdf = new SimpleDateFormat(Common.dateFormatPattern.replace(" ", ""));
        int startRow = 0;
        StringBuilder headerText = new StringBuilder();
        headerText.append(Common.companyDetails.getName());
        headerText.append("\nGSTIN No.: ");
        if (Common.companyDetails.getGstin() != null) {
            headerText.append(Common.companyDetails.getGstin());
        }
        if (isClient) {
            headerText.append("\nCLIENT: ");
        } else {
            headerText.append("\nVENDOR: ");
        }
        headerText.append(clientOrVendorName);
        headerText.append("\nDate: ");
        headerText.append(dateRange);
        sheet.addCell(new Label(2, 0, headerText.toString(), boldFormatLeft));
        // Column 2 holds the title, so it gets a fixed size with autosize switched off. The title
        // cell is then merged over columns 2-4 and rows 0-4.
        CellView cv = sheet.getColumnView(2);

        cv.setSize(100);
        cv.setAutosize(false);
        sheet.setColumnView(2, cv);
        sheet.mergeCells(2, 0, 4, 4);
        // Putting the header at row 6 leaves the merged five-row title plus one blank row above
        // it.
        startRow += 6;
        writeBoldColumns(workbook, NameType.ledgerFields, "LedgerReport", 0, startRow);
        startRow += 1;
        // The running balance starts from the opening balance and is rounded to two places after
        // each debit or credit is applied.
        BigDecimal balance = firstRow.getBalance();
        // The opening row shows only the date, the Opening Balance text and the balance in column
        // 6; its number, account, debit and credit cells stay empty.
        sheet.addCell(new Label(0, startRow, sdf.format(firstRow.getDate()), formatCenter));
        sheet.addCell(new Label(1, startRow, "Opening Balance", formatCenter));
        sheet.addCell(new jxl.write.Number(6, startRow,
                firstRow.getBalance().doubleValue(),
                formatDecimal));
        startRow += 1;
        // For each entry: date, type, number and account as centred text, debit in column 4,
        // credit in column 5, running balance in column 6 and notes in column 7. Rows are written
        // in list order, so the caller's order defines the running balance.
        for (LedgerReportRow row : reportRows) {
            sheet.addCell(new Label(0, startRow, sdf.format(row.getDate()), formatCenter));
            sheet.addCell(new Label(1, startRow, row.getType(), formatCenter));
            sheet.addCell(new Label(2, startRow, row.getNumber(), formatCenter));
            sheet.addCell(new Label(3, startRow, row.getAccount(), formatCenter));
            // Example: opening 1000 with a debit of 200 and a counted credit of 50 gives 1150.00.
            // An uncounted credit of 50 instead shows as [50] and leaves the balance at 1200.00.
            balance = balance.add(row.getDebitAmount()).setScale(2, RoundingMode.HALF_UP);
            sheet.addCell(new jxl.write.Number(4, startRow,
                    row.getDebitAmount().doubleValue(),
                    formatDecimal));
            if (row.isIncludeCreditAmount()) {
                sheet.addCell(new jxl.write.Number(5, startRow,
                        row.getCreditAmount().doubleValue(),
                        formatDecimal));
                balance = balance.subtract(row.getCreditAmount()).setScale(2, RoundingMode.HALF_UP);
            } else {
                // Written as a text label, so the bracketed figure is visible but is not a numeric
                // cell.
                sheet.addCell(new Label(5, startRow, "[" + row.getCreditAmount().toString() + "]",
                        formatDecimal));

            }

            sheet.addCell(new jxl.write.Number(6, startRow,
                    balance.doubleValue(),
                    formatDecimal));
            // Notes reuse the decimal format, so they appear right aligned and wrapped like the
            // amounts.
            sheet.addCell(new Label(7, startRow, row.getNotes(), formatDecimal));
            startRow += 1;
        }
        workbook.write();
        workbook.close();
    }


    /**
     * Stock movement report. It converts stock history entries, purchase bills, credit notes,
     * sales invoices and debit notes into InOutReportRow objects, then sorts them by date and
     * precedence. It writes one sheet row per item, with quantity, unit and amount on the in side
     * or the out side, and finishes with a Grand Total row.
     */
    public static void exportInOutInventoryReport(
            File file, List<StockHistoryItem> histories, List<BillEntity> bills,
            List<InvoiceEntity> invoices, List<CreditNoteEntity> credits, List<DebitNoteEntity> debitNotes,
            String client, String vendor, String dateRange) throws IOException, WriteException, BiffException {

        WritableWorkbook workbook = Workbook.createWorkbook(file);
        // Sheet name
        WritableSheet sheet = workbook.createSheet("InOutInventoryReport", 0);

        WritableFont boldFont = new WritableFont(WritableFont.ARIAL, 10);
        WritableCellFormat boldFormatCentre = new WritableCellFormat(NumberFormats.TEXT);
        boldFont.setBoldStyle(WritableFont.BOLD);
        boldFormatCentre.setFont(boldFont);
        boldFormatCentre.setWrap(true);
        boldFormatCentre.setAlignment(Alignment.CENTRE);
        WritableCellFormat boldFormatRight = new WritableCellFormat(NumberFormats.TEXT);
        boldFormatRight.setFont(boldFont);
        boldFormatRight.setWrap(true);
        boldFormatRight.setAlignment(Alignment.RIGHT);
        WritableCellFormat boldFormatLeft = new WritableCellFormat(NumberFormats.TEXT);
        boldFormatLeft.setFont(boldFont);
        boldFormatLeft.setWrap(true);
        boldFormatLeft.setAlignment(Alignment.LEFT);

        WritableFont font = new WritableFont(WritableFont.ARIAL, 10);
        WritableCellFormat formatDecimal = new WritableCellFormat(NumberFormats.FORMAT3);
        formatDecimal.setFont(font);
        formatDecimal.setWrap(true);
        formatDecimal.setAlignment(Alignment.RIGHT);
        formatDecimal.setLocked(false);

        WritableCellFormat format = new WritableCellFormat(NumberFormats.TEXT);
        format.setFont(font);
        format.setWrap(true);
        format.setAlignment(Alignment.LEFT);

        WritableCellFormat formatCenter = new WritableCellFormat(NumberFormats.TEXT);
        formatCenter.setFont(font);
        formatCenter.setWrap(true);
        formatCenter.setAlignment(Alignment.CENTRE);

        SimpleDateFormat sdf = new SimpleDateFormat(Common.dateFormatPattern.replace(" ", ""));
        int startRow = 0;
        StringBuilder headerText = new StringBuilder();
        headerText.append(Common.companyDetails.getName());
        headerText.append("\nGSTIN No.: ");
        if (Common.companyDetails.getGstin() != null) {
            headerText.append(Common.companyDetails.getGstin());
        }
        headerText.append("\nCLIENT: ");
        headerText.append(client);
        headerText.append("\nVENDOR: ");
        headerText.append(vendor);
        headerText.append("\nDate: ");
        headerText.append(dateRange);
        // The title block goes in column 3, merged over columns 3-4 and rows 0-4. The header
        // follows at row 6.
        sheet.addCell(new Label(3, 0, headerText.toString(), boldFormatLeft));
        sheet.mergeCells(3, 0, 4, 4);
        startRow += 6;
        writeBoldColumns(workbook, NameType.stockMovementFields, "InOutInventoryReport", 0, startRow);
        startRow += 1;

        BigDecimal quantityInSum = BigDecimal.ZERO;
        BigDecimal amountInSum = BigDecimal.ZERO;
        BigDecimal quantityOutSum = BigDecimal.ZERO;
        BigDecimal amountOutSum = BigDecimal.ZERO;
        // The list returned by stockHistoryRows is the one the other document rows are appended
        // to, so it must be a mutable list.
        List<InOutReportRow> rows = stockHistoryRows(histories);
        rows.addAll(billRows(bills));
        rows.addAll(creditNoteRows(credits));
        rows.addAll(invoiceRows(invoices));
        rows.addAll(debitNoteRows(debitNotes));
        // Raw Comparator: compare casts both arguments to InOutReportRow and delegates to
        // compareRows. Rows on the same date order by precedence: plain history entries 0,
        // purchases 1, sales 2, credit notes 3, debit notes 4. Collections.sort is stable, so rows
        // with equal keys keep the order in which they were appended above.
        Collections.sort(rows, new Comparator() {

            public int compareRows(InOutReportRow obj1, InOutReportRow obj2) {
                int result = obj1.getDate().compareTo(obj2.getDate());
                if (result == 0) {
                    return obj1.getPrecedence().compareTo(obj2.getPrecedence());
                } else {
                    return result;
                }
            }

            @Override
            public int compare(Object x0, Object x1) {
                return compareRows((InOutReportRow) x0, (InOutReportRow) x1);
            }
        });
        // A document with several items fills one sheet row per item. Date, type, number and
        // particulars are written only at the row where the document starts, so they sit beside
        // its first item.
        for (InOutReportRow row : rows) {
            sheet.addCell(new Label(0, startRow, sdf.format(row.getDate()), formatCenter));
            sheet.addCell(new Label(1, startRow, row.getType(), formatCenter));
            if (row.getNumber() != null) {
                sheet.addCell(new Label(2, startRow, row.getNumber(), formatCenter));
            }
            if (row.getParticulars() != null) {
                sheet.addCell(new Label(3, startRow, row.getParticulars(), formatCenter));
            }
            for (InOutReportRow.Item item : row.getItems()) {
                if (item.getItem() != null) {
                    sheet.addCell(new Label(4, startRow, item.getItem(), format));
                }
                // Only non-null fields are written and summed. In quantities and amounts add to
                // the in totals, out quantities and amounts add to the out totals, and empty sides
                // leave their cells blank.
                if (item.getQtyIn() != null) {
                    quantityInSum = quantityInSum.add(item.getQtyIn());
                    sheet.addCell(new jxl.write.Number(5, startRow, item.getQtyIn().doubleValue(), formatDecimal));
                }
                if (item.getUnitIn() != null) {
                    sheet.addCell(new Label(6, startRow, item.getUnitIn(), formatCenter));
                }
                if (item.getAmountIn() != null) {
                    amountInSum = amountInSum.add(item.getAmountIn());
                    sheet.addCell(new jxl.write.Number(7, startRow, item.getAmountIn().doubleValue(), formatDecimal));
                }
                if (item.getQtyOut() != null) {
                    quantityOutSum = quantityOutSum.add(item.getQtyOut());
                    sheet.addCell(new jxl.write.Number(8, startRow, item.getQtyOut().doubleValue(), formatDecimal));
                }
                if (item.getUnitOut() != null) {
                    sheet.addCell(new Label(9, startRow, item.getUnitOut(), formatCenter));
                }
                if (item.getAmountOut() != null) {
                    amountOutSum = amountOutSum.add(item.getAmountOut());
                    sheet.addCell(new jxl.write.Number(10, startRow, item.getAmountOut().doubleValue(), formatDecimal));
                }

                startRow += 1;
            }
        }
        // Grand totals are rounded to two places only here. The unit columns carry the text Units
        // rather than a specific unit.
        sheet.addCell(new Label(4, startRow, "Grand Total", boldFormatRight));
        quantityInSum = quantityInSum.setScale(2, RoundingMode.HALF_UP);
        sheet.addCell(new jxl.write.Number(5, startRow, quantityInSum.doubleValue(), boldFormatRight));
        sheet.addCell(new Label(6, startRow, "Units", boldFormatCentre));
        amountInSum = amountInSum.setScale(2, RoundingMode.HALF_UP);
        sheet.addCell(new jxl.write.Number(7, startRow, amountInSum.doubleValue(), boldFormatRight));
        quantityOutSum = quantityOutSum.setScale(2, RoundingMode.HALF_UP);
        sheet.addCell(new jxl.write.Number(8, startRow, quantityOutSum.doubleValue(), boldFormatRight));
        sheet.addCell(new Label(9, startRow, "Units", boldFormatCentre));
        amountOutSum = amountOutSum.setScale(2, RoundingMode.HALF_UP);
        sheet.addCell(new jxl.write.Number(10, startRow, amountOutSum.doubleValue(), boldFormatRight));

        workbook.write();
        workbook.close();
    }


    /**
     * Debit note lines become out items at price less line discount, with precedence 4 and the
     * note's client name as particulars.
     */
    private static List<InOutReportRow> debitNoteRows(List<DebitNoteEntity> entities) {
        List<InOutReportRow> rows = new ArrayList();
        for (DebitNoteEntity entity : entities) {
            InOutReportRow row = new InOutReportRow();
            row.setDate(entity.getIssueDate());
            row.setType("DN");
            row.setPrecedence(4);
            row.setNumber(entity.getNumber());
            row.setParticulars(entity.getClientName());
            for (DebitNoteProductEntity product : entity.getDebitNoteProducts()) {
                // A missing quantity or price counts as 0, so such a line shows a zero amount.
                // Price 50 with a 20% discount and quantity 4 gives (50 - 10) x 4 = 160.00.
                BigDecimal quantity = BigDecimal.ZERO;
                if (product.getQuantity() != null) {
                    quantity = product.getQuantity().setScale(2, RoundingMode.HALF_UP);
                }
                BigDecimal price = BigDecimal.ZERO;
                if (product.getPrice() != null) {
                    BigDecimal discount = product.getDiscountPercentage().divide(HUNDRED).multiply(product.getPrice());
                    price = product.getPrice().subtract(discount);
                }
                BigDecimal amount = quantity.multiply(price).setScale(2, RoundingMode.HALF_UP);
                row.addOutItem(product.getName(), quantity, product.getMeasuringUnit(), amount);
            }
            rows.add(row);
        }
        return rows;
    }


    /**
     * Sales invoice lines become out items valued at price less line discount, with precedence 2.
     * The arithmetic is the same as for debit notes.
     */
    private static List<InOutReportRow> invoiceRows(List<InvoiceEntity> entities) {
        List<InOutReportRow> rows = new ArrayList();
        for (InvoiceEntity entity : entities) {
            InOutReportRow row = new InOutReportRow();
            row.setDate(entity.getIssueDate());
            row.setType("Sale");
            row.setPrecedence(2);
            row.setNumber(entity.getNumber());
            row.setParticulars(entity.getClient().getName());
            for (InvoiceProductEntity product : entity.getInvoiceProducts()) {
                BigDecimal quantity = BigDecimal.ZERO;
                if (product.getQuantity() != null) {
                    quantity = product.getQuantity().setScale(2, RoundingMode.HALF_UP);
                }
                BigDecimal price = BigDecimal.ZERO;
                if (product.getPrice() != null) {
                    BigDecimal discount = product.getDiscountPercentage().divide(HUNDRED).multiply(product.getPrice());
                    price = product.getPrice().subtract(discount);
                }
                BigDecimal amount = quantity.multiply(price).setScale(2, RoundingMode.HALF_UP);
                row.addOutItem(product.getName(), quantity, product.getMeasuringUnit(), amount);
            }
            rows.add(row);
        }
        return rows;
    }


    /**
     * Credit note lines become in items valued at purchase rate less the line discount, with
     * precedence 3. Quantity and unit are filled only when the note returned stock, but the amount
     * is always set. A note that returned no stock therefore adds value to the in total without
     * adding quantity.
     */
    private static List<InOutReportRow> creditNoteRows(List<CreditNoteEntity> entities) {
        List<InOutReportRow> rows = new ArrayList();
        for (CreditNoteEntity entity : entities) {
            InOutReportRow row = new InOutReportRow();
            row.setDate(entity.getIssueDate());
            row.setType("CN");
            row.setPrecedence(3);
            row.setNumber(entity.getNumber());
            row.setParticulars(entity.getClient().getName());
            for (CreditNoteProductEntity product : entity.getCreditNoteProducts()) {
                InOutReportRow.Item item = new InOutReportRow.Item();
                item.setItem(product.getName());
                BigDecimal quantity = BigDecimal.ZERO;
                if (product.getQuantity() != null) {
                    quantity = product.getQuantity().setScale(2, RoundingMode.HALF_UP);
                }
                if (entity.isStockReturned()) {
                    item.setQtyIn(quantity);
                    item.setUnitIn(product.getMeasuringUnit());
                }
                BigDecimal price = BigDecimal.ZERO;
                if (product.getPurchaseRate() != null) {
                    BigDecimal discount = product.getDiscountPercentage().divide(HUNDRED).multiply(product.getPurchaseRate());
                    price = product.getPurchaseRate().subtract(discount);
                }
                BigDecimal amount = quantity.multiply(price).setScale(2, RoundingMode.HALF_UP);
                item.setAmountIn(amount);
                row.getItems().add(item);
            }
            rows.add(row);
        }
        return rows;
    }


    /**
     * Purchase bill lines become in items with quantity, unit and purchase rate less discount,
     * with precedence 1 and the vendor name as particulars.
     */
    private static List<InOutReportRow> billRows(List<BillEntity> entities) {
        List<InOutReportRow> rows = new ArrayList();
        for (BillEntity entity : entities) {
            InOutReportRow row = new InOutReportRow();
            row.setDate(entity.getIssueDate());
            row.setType("Purc");
            row.setPrecedence(1);
            row.setNumber(entity.getNumber());
            row.setParticulars(entity.getVendor().getName());
            for (BillProductEntity product : entity.getBillProducts()) {
                InOutReportRow.Item item = new InOutReportRow.Item();
                item.setItem(product.getName());
                BigDecimal quantity = BigDecimal.ZERO;
                if (product.getQuantity() != null) {
                    quantity = product.getQuantity().setScale(2, RoundingMode.HALF_UP);
                }
                item.setQtyIn(quantity);
                item.setUnitIn(product.getMeasuringUnit());
                BigDecimal price = BigDecimal.ZERO;
                if (product.getPurchaseRate() != null) {
                    BigDecimal discount = product.getDiscountPercentage().divide(HUNDRED).multiply(product.getPurchaseRate());
                    price = product.getPurchaseRate().subtract(discount);
                }
                BigDecimal amount = quantity.multiply(price).setScale(2, RoundingMode.HALF_UP);
                item.setAmountIn(amount);
                row.getItems().add(item);
            }
            rows.add(row);
        }
        return rows;
    }


    /**
     * Turns stock history entries into rows. Each entry's change is its quantity minus its old
     * quantity. Zero changes and SALE_CANCEL_RETURN entries are dropped, and the sign of the
     * change decides whether the item is stock in or stock out.
     */
    private static List<InOutReportRow> stockHistoryRows(List<StockHistoryItem> histories) {
        List<InOutReportRow> rows = new ArrayList();
        for (StockHistoryItem entity : histories) {
            if ("SALE_CANCEL_RETURN".equals(entity.getDescription())) {
                continue;
            }
            // Without an old quantity, the whole recorded quantity counts as the change.
            BigDecimal quantity = entity.getQuantity();
            if (entity.getOldQuantity() != null) {
                quantity = quantity.subtract(entity.getOldQuantity());
            }
            // compare is the sign of the change reversed: -1 for an increase, 1 for a decrease and
            // 0 for no change, which is skipped.
            int compare = BigDecimal.ZERO.compareTo(quantity);
            if (compare == 0) {
                continue;
            }
            InOutReportRow row = new InOutReportRow();
            row.setDate(entity.getAddedDate());
            int precedence = 0;
            String type = "Entry";
            // SALE_EDIT and PURC_EDIT entries take the Sale and Purc labels and precedences, so
            // they sort alongside those documents. Every other description becomes Entry with
            // precedence 0, which places it first on its date.
            if ("SALE_EDIT".equals(entity.getDescription())) {
                type = "Sale";
                precedence = 2;
            } else if ("PURC_EDIT".equals(entity.getDescription())) {
                type = "Purc";
                precedence = 1;
            }
            row.setType(type);
            row.setPrecedence(precedence);
            row.setNumber(entity.getDocumentNumber());
            row.setParticulars(entity.getClientName());
            // The product is looked up from the history entry id. When none is found, the item
            // name, unit and price stay null or zero.
            Product product = StockHistory.getProduct(entity.getId());
            String itemName = product != null ? product.getName() : null;
            InOutReportRow.Item item = new InOutReportRow.Item();
            item.setItem(itemName);
            // a positive change is stock coming in, a negative one stock going out
            if (compare < 0) {
                if (!"SALE_CANCEL_RETURN".equals(entity.getDescription())) {
                    item.setQtyIn(quantity);
                }
                if (product != null) {
                    item.setUnitIn(product.getMeasuringUnit());
                }
                BigDecimal price = BigDecimal.ZERO;
                if (product != null && product.getPurchaseRate() != null) {
                    price = product.getPurchaseRate();
                }
                // Stock in is valued at the product's purchase rate. Old 5 and new 8 give 3 in; at
                // a rate of 40 that is 120.00.
                BigDecimal amount = quantity.multiply(price).setScale(2, RoundingMode.HALF_UP);
                item.setAmountIn(amount);
            } else {
                // A decrease is negated so that out quantities are positive. Old 10 and new 7 give
                // -3, shown as 3 out and valued at the product's sale price.
                quantity = quantity.negate();
                item.setQtyOut(quantity);
                if (product != null) {
                    item.setUnitOut(product.getMeasuringUnit());
                }
                BigDecimal price = BigDecimal.ZERO;
                if (product != null && product.getPrice() != null) {
                    price = product.getPrice();
                }
                BigDecimal amount = quantity.multiply(price).setScale(2, RoundingMode.HALF_UP);
                item.setAmountOut(amount);

            }
            row.getItems().add(item);
            rows.add(row);
        }
        return rows;
    }


	/**
	 * Clients sheet: the header comes from the given columns, followed by one row per client from
	 * loadClientRows. Missing fields become empty strings and the outstanding total goes in column
	 * 18. The data columns are fixed positions, so the columns list must name them in the same
	 * order.
	 */
	public static void exportClients(File file, ArrayList<NameType> columns, ArrayList<Integer> ids) throws IOException, WriteException, SQLException {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		writeColumnsDefaultRow(workbook, columns, "Clients");
		WritableSheet sheet = workbook.getSheet("Clients");

		// Rows come back in whatever order the database returns for the IN query, not the order of
		// ids. Clients that are deleted, or whose row failed to load, are simply absent.
		List<ClientExportRow> clients = loadClientRows(ids);
		// Row i of the list goes to sheet row i + 1, directly under the header.
		for (int i = 0; i < clients.size(); i++) {
			ClientExportRow client = clients.get(i);
			// Every column receives a cell, holding an empty string when the field is null, so
			// each row is fully populated across columns 0-17.
			if (client.getName() != null)
				sheet.addCell(new Label(0, i + 1, client.getName()));
			else
				sheet.addCell(new Label(0, i + 1, ""));
			if (client.getContact() != null)
				sheet.addCell(new Label(1, i + 1, client.getContact()));
			else
				sheet.addCell(new Label(1, i + 1, ""));
			if (client.getTin() != null)
				sheet.addCell(new Label(2, i + 1, client.getTin()));
			else
				sheet.addCell(new Label(2, i + 1, ""));
			if (client.getEmail() != null)
				sheet.addCell(new Label(3, i + 1, client.getEmail()));
			else
				sheet.addCell(new Label(3, i + 1, ""));
			if (client.getPhone() != null)
				sheet.addCell(new Label(4, i + 1, client.getPhone()));
			else
				sheet.addCell(new Label(4, i + 1, ""));
			if (client.getBillingAddress() != null)
				sheet.addCell(new Label(5, i + 1, client.getBillingAddress()));
			else
				sheet.addCell(new Label(5, i + 1, ""));
			if (client.getBillingZip() != null)
				sheet.addCell(new Label(6, i + 1, client.getBillingZip()));
			else
				sheet.addCell(new Label(6, i + 1, ""));
			if (client.getBillingCity() != null)
				sheet.addCell(new Label(7, i + 1, client.getBillingCity()));
			else
				sheet.addCell(new Label(7, i + 1, ""));
			if (client.getBillingState() != null)
				sheet.addCell(new Label(8, i + 1, client.getBillingState()));
			else
				sheet.addCell(new Label(8, i + 1, ""));
			if (client.getBillingCountry() != null)
				sheet.addCell(new Label(9, i + 1, client.getBillingCountry()));
			else
				sheet.addCell(new Label(9, i + 1, ""));
			if (client.getShippingAddress() != null)
				sheet.addCell(new Label(10, i + 1, client.getShippingAddress()));
			else
				sheet.addCell(new Label(10, i + 1, ""));
			if (client.getShippingZip() != null)
				sheet.addCell(new Label(11, i + 1, client.getShippingZip()));
			else
				sheet.addCell(new Label(11, i + 1, ""));
			if (client.getShippingCity() != null)
				sheet.addCell(new Label(12, i + 1, client.getShippingCity()));
			else
				sheet.addCell(new Label(12, i + 1, ""));
			if (client.getShippingState() != null)
				sheet.addCell(new Label(13, i + 1, client.getShippingState()));
			else
				sheet.addCell(new Label(13, i + 1, ""));
			if (client.getShippingCountry() != null)
				sheet.addCell(new Label(14, i + 1, client.getShippingCountry()));
			else
				sheet.addCell(new Label(14, i + 1, ""));
			if (client.getDetails() != null)
				sheet.addCell(new Label(15, i + 1, client.getDetails()));
			else
				sheet.addCell(new Label(15, i + 1, ""));
			
			// GSTIN and PAN follow the same null-to-empty rule as the address fields above.
			if (client.getGstin() != null) {				
				sheet.addCell(new Label(16, i + 1, client.getGstin()));
			}
			else {
				sheet.addCell(new Label(16, i + 1, ""));
			}
			
			if (client.getPan() != null) {				
				sheet.addCell(new Label(17, i + 1, client.getPan()));
			}
			else {
				sheet.addCell(new Label(17, i + 1, ""));
			}
			
			// The outstanding total is already a string, converted from the BigDecimal by
			// loadClientRows.
			sheet.addCell(new Label(18, i + 1, client.getGrandTotal()));
		}

		workbook.write();
		workbook.close();
	}


	/**
	 * Loads client rows with one raw SQL query. The query joins billing and shipping state names
	 * and countries and keeps only non-deleted clients among the ids. Each result row is mapped by
	 * position into ClientExportRow and given its outstanding total. A row that throws is printed
	 * and skipped; a failing query returns whatever was built so far, possibly an empty list.
	 */
	private static List<ClientExportRow> loadClientRows(List<Integer> ids) {
		List<ClientExportRow> list = new ArrayList<ClientExportRow>();
		try {
			Dao<ClientEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class);
			StringBuilder query = new StringBuilder();
			query.append(
					"SELECT c.id, c.name, c.contact, c.tin, c.email, c.telephone, c.billing_address, c.billing_zip, c.billing_city, bs.state, bs.country, c.shipping_address, c.shipping_zip, c.shipping_city, ss.state, ss.country, c.details, c.gstin, c.pan FROM clients c LEFT JOIN states bs ON c.billing_state_id=bs.id LEFT JOIN states ss ON c.shipping_state_id=ss.id WHERE c.deleted='n' AND ");
			// The IN list is built by joining the ids with commas, so [4, 9] becomes c.id in (4,
			// 9).
			query.append("c.id in (");
			for (int i = 0; i < ids.size(); i++) {
				query.append(ids.get(i));
				if (ids.size() - 1 != i)
					query.append(", ");
			}
			query.append(")");
			GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString());
			List<String[]> results = queryRaw.getResults();
			for (String[] values : results) {
				try {
					ClientExportRow row = new ClientExportRow();
					// Positions follow the SELECT list: 0 id, 1-5 name and contact data, 6-10
					// billing address with state and country, 11-15 shipping address with state
					// and country, 16 details, 17 GSTIN, 18 PAN.
					row.setId(Integer.parseInt(values[0]));
					row.setName(values[1]);
					row.setContact(values[2]);
					row.setTin(values[3]);
					row.setEmail(values[4]);
					row.setPhone(values[5]);
					row.setBillingAddress(values[6]);
					row.setBillingZip(values[7]);
					row.setBillingCity(values[8]);
					row.setBillingState(values[9]);
					row.setBillingCountry(values[10]);
					row.setShippingAddress(values[11]);
					row.setShippingZip(values[12]);
					row.setShippingCity(values[13]);
					row.setShippingState(values[14]);
					row.setShippingCountry(values[15]);
					row.setDetails(values[16]);
					
					row.setGstin(values[17]);
					row.setPan(values[18]);
					
					// The outstanding total is computed per client through the same DAO, which
					// adds one more database call per row.
					BigDecimal grandTotal = Client.computeOutstandingTotal(dao, row.getId(), 0, 0);
					row.setGrandTotal(grandTotal.toString());
					list.add(row);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}


	/**
	 * Vendors sheet. Columns 0-16 use the same layout as the clients sheet. Vendors load through
	 * the DAO in the order of ids, and state and country come from the vendor's State objects.
	 */
	public static void exportVendors(File file, ArrayList<NameType> columns, ArrayList<Integer> ids) throws IOException, WriteException, SQLException {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		writeColumnsDefaultRow(workbook, columns, "Vendors");
		WritableSheet sheet = workbook.getSheet("Vendors");

		Dao<VendorEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), VendorEntity.class);
		// buildOrderBy turns the id list into a CASE expression, so rows come back in the caller's
		// order.
		List<VendorEntity> queryForAll = dao.query(dao.queryBuilder().orderByRaw(buildOrderBy(ids)).where().in("id", ids.toArray()).prepare());

		for (int i = 0; i < queryForAll.size(); i++) {
			Vendor vendor = new Vendor(queryForAll.get(i));
			if (vendor.getName() != null)
				sheet.addCell(new Label(0, i + 1, vendor.getName()));
			else
				sheet.addCell(new Label(0, i + 1, ""));
			if (vendor.getContact() != null)
				sheet.addCell(new Label(1, i + 1, vendor.getContact()));
			else
				sheet.addCell(new Label(1, i + 1, ""));
			if (vendor.getTin() != null)
				sheet.addCell(new Label(2, i + 1, vendor.getTin()));
			else
				sheet.addCell(new Label(2, i + 1, ""));
			if (vendor.getEmail() != null)
				sheet.addCell(new Label(3, i + 1, vendor.getEmail()));
			else
				sheet.addCell(new Label(3, i + 1, ""));
			if (vendor.getTelephone() != null)
				sheet.addCell(new Label(4, i + 1, vendor.getTelephone()));
			else
				sheet.addCell(new Label(4, i + 1, ""));
			if (vendor.getBillingAddress() != null)
				sheet.addCell(new Label(5, i + 1, vendor.getBillingAddress()));
			else
				sheet.addCell(new Label(5, i + 1, ""));
			if (vendor.getBillingZip() != null)
				sheet.addCell(new Label(6, i + 1, vendor.getBillingZip()));
			else
				sheet.addCell(new Label(6, i + 1, ""));
			if (vendor.getBillingCity() != null)
				sheet.addCell(new Label(7, i + 1, vendor.getBillingCity()));
			else
				sheet.addCell(new Label(7, i + 1, ""));
			// State and country need both the State object and the field itself; if either is
			// missing the cell is empty.
			if (vendor.getBillingState() != null && vendor.getBillingState().getState() != null)
				sheet.addCell(new Label(8, i + 1, vendor.getBillingState().getState()));
			else
				sheet.addCell(new Label(8, i + 1, ""));
			if (vendor.getBillingState() != null && vendor.getBillingState().getCountry() != null)
				sheet.addCell(new Label(9, i + 1, vendor.getBillingState().getCountry()));
			else
				sheet.addCell(new Label(9, i + 1, ""));
			if (vendor.getShippingAddress() != null)
				sheet.addCell(new Label(10, i + 1, vendor.getShippingAddress()));
			else
				sheet.addCell(new Label(10, i + 1, ""));
			if (vendor.getShippingZip() != null)
				sheet.addCell(new Label(11, i + 1, vendor.getShippingZip()));
			else
				sheet.addCell(new Label(11, i + 1, ""));
			if (vendor.getShippingCity() != null)
				sheet.addCell(new Label(12, i + 1, vendor.getShippingCity()));
			else
				sheet.addCell(new Label(12, i + 1, ""));
			if (vendor.getShippingState() != null && vendor.getShippingState().getState() != null)
				sheet.addCell(new Label(13, i + 1, vendor.getShippingState().getState()));
			else
				sheet.addCell(new Label(13, i + 1, ""));
			if (vendor.getShippingState() != null && vendor.getShippingState().getCountry() != null)
				sheet.addCell(new Label(14, i + 1, vendor.getShippingState().getCountry()));
			else
				sheet.addCell(new Label(14, i + 1, ""));
			if (vendor.getDetails() != null)
				sheet.addCell(new Label(15, i + 1, vendor.getDetails()));
			else
				sheet.addCell(new Label(15, i + 1, ""));
			
			if (vendor.getGstin() != null) {				
				sheet.addCell(new Label(16, i + 1, vendor.getGstin()));
			}
			else {
				sheet.addCell(new Label(16, i + 1, ""));
			}

		}

		workbook.write();
		workbook.close();
	}


	/**
	 * Products sheet: one row per product in id order. Each row holds price, unit, optional stock
	 * quantity, description, Service or Product, purchase rate and currency, HSN or SAC code, SKU,
	 * tax percentage and cess figures. Data cells copy the header cell's format with wrapping on,
	 * left aligned for the name and right aligned for everything else.
	 */
	public static void exportProducts(File file, ArrayList<NameType> columns, ArrayList<Integer> ids, boolean stockEnabled, boolean inventory)
			throws IOException, WriteException, SQLException {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		writeColumnsDefaultRow(workbook, columns, "Products");
		WritableSheet sheet = workbook.getSheet("Products");

		Dao<ProductEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
		// Products load in the order of ids through buildOrderBy.
		List<ProductEntity> queryForAll = dao.query(dao.queryBuilder().orderByRaw(buildOrderBy(ids)).where().in("id", ids.toArray()).prepare());

		// Cell (0,0) is the first header label, so its format serves as the base for both data
		// formats.
		CellFormat defaultFormat = sheet.getCell(0, 0).getCellFormat();
		WritableFont font = new WritableFont(defaultFormat.getFont());
		WritableCellFormat nameFormat = new WritableCellFormat(defaultFormat);
		nameFormat.setFont(font);
		nameFormat.setWrap(true);
		nameFormat.setAlignment(Alignment.LEFT);
		WritableCellFormat format = new WritableCellFormat(defaultFormat);
		format.setFont(font);
		format.setWrap(true);
		format.setAlignment(Alignment.RIGHT);

		for (int i = 0; i < queryForAll.size(); i++) {

			Product product = new Product(queryForAll.get(i));
			try {
				if (product.getName() != null)
					sheet.addCell(new Label(0, i + 1, product.getName(), nameFormat));
				else
					sheet.addCell(new Label(0, i + 1, "", nameFormat));
				// Price and purchase rate are written as text with their stored scale; they are
				// not rounded here.
				if (product.getPrice() != null)
					sheet.addCell(new Label(1, i + 1, product.getPrice().toString(), format));
				else
					sheet.addCell(new Label(1, i + 1, "", format));
				if (product.getMeasuringUnit() != null)
					sheet.addCell(new Label(2, i + 1, product.getMeasuringUnit(), format));
				else
					sheet.addCell(new Label(2, i + 1, "", format));
				// Stock quantity is looked up per product, rounded to two places, only when stock
				// tracking is on. Otherwise the column is left blank.
				if (stockEnabled) {
					Stock stock = Stock.findByProductId(Common.connection.getConnection(), product.getId());
					if (stock != null && stock.getQuantity() != null) {
						sheet.addCell(new Label(3, i + 1, stock.getQuantity().setScale(2, RoundingMode.HALF_UP).toString(), format));
					} else {
						sheet.addCell(new Label(3, i + 1, "", format));
					}
				} else {
					sheet.addCell(new Label(3, i + 1, "", format));
				}
				if (product.getDescription() != null)
					sheet.addCell(new Label(4, i + 1, product.getDescription(), format));
				else
					sheet.addCell(new Label(4, i + 1, "", format));
				// Type s marks a service, whose code column shows the SAC. Any other type is a
				// product and shows the HSN.
				if ("s".equals(product.getType())) {
					sheet.addCell(new Label(5, i + 1, "Service", format));
					sheet.addCell(new Label(8, i + 1, product.getSac() != null ? product.getSac() : "", format));
				} else {
					sheet.addCell(new Label(5, i + 1, "Product", format));
					sheet.addCell(new Label(8, i + 1, product.getHsn() != null ? product.getHsn() : "", format));
				}
				if (product.getPurchaseRate() != null)
					sheet.addCell(new Label(6, i + 1, product.getPurchaseRate().toString(), format));
				else
					sheet.addCell(new Label(6, i + 1, "", format));
				// Without a purchase currency the currency column reads INR. With one, it shows
				// that currency's symbol.
				if (product.getPurchaseCurrency() != null)
					sheet.addCell(new Label(7, i + 1, product.getPurchaseCurrency().getCurrencySymbol(), format));
				else
					sheet.addCell(new Label(7, i + 1, "INR", format));
				if (product.getSku() != null)
					sheet.addCell(new Label(9, i + 1, product.getSku(), format));
				else
					sheet.addCell(new Label(9, i + 1, "", format));
				// The tax percentage needs both the tax object and its value; otherwise the cell
				// is empty.
				if (product.getTax() != null && product.getTax().getTaxPercentage() != null)
					sheet.addCell(new Label(10, i + 1, product.getTax().getTaxPercentage().toString(), format));
				else
					sheet.addCell(new Label(10, i + 1, "", format));
				if (product.getCessPercentage() != null)
					sheet.addCell(new Label(11, i + 1, product.getCessPercentage().toString(), format));
				else
					sheet.addCell(new Label(11, i + 1, "", format));
				if (product.getCessValue() != null)
					sheet.addCell(new Label(12, i + 1, product.getCessValue().toString(), format));
				else
					sheet.addCell(new Label(12, i + 1, "", format));
			} catch (Exception ex) {
				// A failure on one product is printed and the loop continues, leaving that row
				// partly written.
				ex.printStackTrace();
			}
		}
		workbook.write();
		workbook.close();
	}


	/**
	 * Product report sheet built from ProductRecordQuantity records, with an optional title row
	 * holding the report type and date range. With a title, the header moves to row 2 and data
	 * starts at row 3. Without one, the header is at row 0 and data starts at row 1.
	 */
	public static void exportProductRecords(File file, ArrayList<NameType> columns, ArrayList<Record> records, String reportType, String fromDate, String toDate)
			throws IOException, WriteException, SQLException {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		// With a report title the column header moves down two rows to leave room for it
		int headerRows = 0;
		int dataStart = 1;
		if (reportType != null) {
			dataStart = 3;
			headerRows = 2;
		}
		writeColumns(workbook, columns, "Products", headerRows);
		WritableSheet sheet = workbook.getSheet("Products");

		// The base format is read from the first header cell at whichever row the header was
		// written.
		CellFormat defaultFormat = sheet.getCell(0, headerRows).getCellFormat();
		WritableFont font = new WritableFont(defaultFormat.getFont());
		WritableCellFormat nameFormat = new WritableCellFormat(defaultFormat);
		nameFormat.setFont(font);
		nameFormat.setWrap(true);
		nameFormat.setAlignment(Alignment.LEFT);
		WritableCellFormat format = new WritableCellFormat(defaultFormat);
		format.setFont(font);
		format.setWrap(true);
		format.setAlignment(Alignment.RIGHT);

		if (reportType != null) {
			WritableFont boldFont = new WritableFont(defaultFormat.getFont());
			WritableCellFormat boldFormat = new WritableCellFormat(defaultFormat);
			boldFont.setBoldStyle(WritableFont.BOLD);
			boldFormat.setFont(boldFont);
			boldFormat.setWrap(true);
			boldFormat.setAlignment(Alignment.CENTRE);

			sheet.addCell(new Label(0, 0, reportType, boldFormat));
			sheet.addCell(new Label(2, 0, fromDate, boldFormat));
			sheet.addCell(new Label(3, 0, "to", boldFormat));
			sheet.addCell(new Label(4, 0, toDate, boldFormat));
		}

		for (int i = 0; i < records.size(); i++) {

			// Every record is cast to ProductRecordQuantity, so the list must hold only that type.
			ProductRecordQuantity product = (ProductRecordQuantity) records.get(i);
			try {
				// Each field falls back to an empty string when null, except the purchase
				// currency, which falls back to INR.
				sheet.addCell(new Label(0, i + dataStart, product.getName() != null ? product.getName() : "", nameFormat));
				sheet.addCell(new Label(1, i + dataStart, product.getPurchaseRate() != null ? product.getPurchaseRate() : "", format));
				if (product.getPurchaseCurrency() != null) {
					sheet.addCell(new Label(2, i + dataStart, product.getPurchaseCurrency(), format));
				} else {
					sheet.addCell(new Label(2, i + dataStart, "INR", format));
				}
				if (product.getPrice() != null) {
					// Money fields are rounded to two places and written as text. Purchase rate,
					// quantity and quantity sold are written as the strings the record holds.
					sheet.addCell(new Label(3, i + dataStart, product.getPrice().setScale(2, RoundingMode.HALF_UP).toString(), format));
				} else {
					sheet.addCell(new Label(3, i + dataStart, "", format));
				}
				sheet.addCell(new Label(4, i + dataStart, product.getUom() != null ? product.getUom() : "", format));
				sheet.addCell(new Label(5, i + dataStart, product.getQuantity() != null ? product.getQuantity() : "", format));
				if (product.getCog() != null) {
					sheet.addCell(new Label(6, i + dataStart, product.getCog().toString(), format));
				} else {
					sheet.addCell(new Label(6, i + dataStart, "", format));
				}
				sheet.addCell(new Label(7, i + dataStart, product.getQuantitySold() != null ? product.getQuantitySold() : "", format));
				if (product.getAmount() != null) {
					sheet.addCell(new Label(8, i + dataStart, product.getAmount().setScale(2, RoundingMode.HALF_UP).toString(), format));
				} else {
					sheet.addCell(new Label(8, i + dataStart, "", format));
				}
				if (product.getCogs() != null) {
					sheet.addCell(new Label(9, i + dataStart, product.getCogs().setScale(2, RoundingMode.HALF_UP).toString(), format));
				} else {
					sheet.addCell(new Label(9, i + dataStart, "", format));
				}
				if (product.getGrossMargin() != null) {
					sheet.addCell(new Label(10, i + dataStart, product.getGrossMargin().setScale(2, RoundingMode.HALF_UP).toString(), format));
				} else {
					sheet.addCell(new Label(10, i + dataStart, "", format));
				}
				if (product.getGrossMarginPercent() != null) {
					sheet.addCell(new Label(11, i + dataStart, product.getGrossMarginPercent().setScale(2, RoundingMode.HALF_UP).toString(), format));
				} else {
					sheet.addCell(new Label(11, i + dataStart, "", format));
				}
				sheet.addCell(new Label(12, i + dataStart, product.getDesc() != null ? product.getDesc() : "", format));

				sheet.addCell(new Label(13, i + dataStart, "s".equals(product.getType()) ? "Service" : "Product", format));
				sheet.addCell(new Label(14, i + dataStart, product.getHsnSac() != null ? product.getHsnSac() : "", format));
				sheet.addCell(new Label(15, i + dataStart, product.getSku() != null ? product.getSku() : "", format));

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		workbook.write();
		workbook.close();
	}


	/**
	 * Writes the given product header and two fixed example rows. Row 1 is a product with stock
	 * and a currency; row 2 is a service with several fields empty.
	 */
	public static void exportSampleProducts(File file, ArrayList<NameType> columns, boolean stockEnabled, boolean inventoryEnabled) throws IOException, WriteException {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		writeColumnsDefaultRow(workbook, columns, "Products");
		WritableSheet sheet = workbook.getSheet("Products");

		sheet.addCell(new Label(0, 1, "Sample Product"));
		sheet.addCell(new Label(1, 1, "12.5"));
		sheet.addCell(new Label(2, 1, "Pieces"));
		sheet.addCell(new Label(3, 1, "10"));
		sheet.addCell(new Label(4, 1, "Sample Product Description"));
		sheet.addCell(new Label(5, 1, "Product"));
		sheet.addCell(new Label(6, 1, "8.5"));
		sheet.addCell(new Label(7, 1, "USD"));
		sheet.addCell(new Label(8, 1, "P12345"));
		sheet.addCell(new Label(9, 1, "222222"));
		sheet.addCell(new Label(10, 1, "5"));
		sheet.addCell(new Label(11, 1, "2"));
		sheet.addCell(new Label(12, 1, "100"));

		sheet.addCell(new Label(0, 2, "Sample Service"));
		sheet.addCell(new Label(1, 2, "20.1"));
		sheet.addCell(new Label(2, 2, "Hours"));
		sheet.addCell(new Label(3, 2, ""));
		sheet.addCell(new Label(4, 2, "Sample Service Description"));
		sheet.addCell(new Label(5, 2, "Service"));
		sheet.addCell(new Label(6, 2, ""));
		sheet.addCell(new Label(7, 2, ""));
		sheet.addCell(new Label(8, 2, "S0000"));
		// The service row writes no cell in column 9, so that cell stays empty.
		sheet.addCell(new Label(10, 2, "3"));

		workbook.write();
		workbook.close();
	}

    
    /**
     * Invoice list sheet: interval text at row 0, header at row 1, one row per invoice from row 2
     * in id order, then a TOTAL INVOICES row after one blank row. For each invoice it writes
     * client data, dates, totals, status, amount paid, balance with Cr./Dr., first payment date,
     * type name, notes and a multi-line payment list. Cancelled invoices are written but kept out
     * of every sum.
     */
    public static void exportInvoices(File file, ArrayList<NameType> columns, ArrayList<Integer> ids, String interval) throws IOException, WriteException, SQLException {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        
        writeColumns(workbook, columns, "Documents", 1);
        
        WritableSheet sheet = workbook.getSheet("Documents");
        
        // Decimal places default to 2 and take the latest Flag's value when that can be read.
        Integer decimals = 2;
        
        try {
            decimals = Flag.findLatestFlag(Common.connection.getConnection()).getDecimals();
            
        } catch (Exception e) { e.printStackTrace(); }
        
        Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
        List<InvoiceEntity> invoices = invoicesDao.query(invoicesDao.queryBuilder().orderByRaw(buildOrderBy(ids)).where().in("id", ids.toArray()).prepare());
        SimpleDateFormat sdf = new SimpleDateFormat(Common.dateFormatPattern.replace(" ", ""));
        BigDecimal sumTotalNoTax = BigDecimal.ZERO;
        BigDecimal sumTotalTax = BigDecimal.ZERO;
        BigDecimal sumTotalAll = BigDecimal.ZERO;
        BigDecimal sumAmountPaid = BigDecimal.ZERO;
        BigDecimal sumBalance = BigDecimal.ZERO;
                
        sumTotalNoTax.setScale(decimals, RoundingMode.HALF_UP);
        sumTotalTax.setScale(decimals, RoundingMode.HALF_UP);
        sumTotalAll.setScale(decimals, RoundingMode.HALF_UP);
        sumAmountPaid.setScale(decimals, RoundingMode.HALF_UP);
        sumBalance.setScale(decimals, RoundingMode.HALF_UP);
        
        // Row i of the list goes to sheet row i + 2, below the interval and header rows.
        for(int i = 0; i < invoices.size(); i++) {
            Invoice invoice = new Invoice(invoices.get(i));
            
            // Each text column gets an empty string when its value is null, so every data row is
            // fully populated.
            if(invoice.getClientName() != null)
                sheet.addCell(new Label(0, i + 2, invoice.getClientName()));
            else
                sheet.addCell(new Label(0, i + 2, ""));
            
            // Column 1 holds the client's VAT number.
            if(invoice.getClient().getVatNumber() != null)
                sheet.addCell(new Label(1, i + 2, invoice.getClient().getVatNumber()));
            else
                sheet.addCell(new Label(1, i + 2, ""));
            
            if(invoice.getNumber() != null)
                sheet.addCell(new Label(2, i + 2, invoice.getNumber()));
            else
                sheet.addCell(new Label(2, i + 2, ""));
            
            if(invoice.getPoNumber() != null)
                sheet.addCell(new Label(3, i + 2, invoice.getPoNumber()));
            else
                sheet.addCell(new Label(3, i + 2, ""));
            
            // Dates are written as text in the application pattern with spaces removed.
            if(invoice.getPoDate() != null)
                sheet.addCell(new Label(4, i + 2, sdf.format(invoice.getPoDate())));
            else
                sheet.addCell(new Label(4, i + 2, ""));
            
            if(invoice.getIssueDate() != null)
                sheet.addCell(new Label(5, i + 2, sdf.format(invoice.getIssueDate())));
            else
                sheet.addCell(new Label(5, i + 2, ""));
            
            if(invoice.getDueDate() != null)
                sheet.addCell(new Label(6, i + 2, sdf.format(invoice.getDueDate())));
            else
                sheet.addCell(new Label(6, i + 2, ""));
            
            // Pre-tax totals are rounded to the export decimals, written as plain strings, and
            // summed only for invoices that are not cancelled.
            if(invoice.getTotalNoTax() != null) {
                BigDecimal value = invoice.getTotalNoTax().setScale(decimals, RoundingMode.HALF_UP);
                if(!invoice.isCancelled())
                    sumTotalNoTax = sumTotalNoTax.add(value);
                sheet.addCell(new Label(7, i + 2, value.toPlainString()));
            }
            else
                sheet.addCell(new Label(7, i + 2, ""));
            
            // The discount is written at the export decimals but is never summed.
            BigDecimal value = invoice.getTotalDiscount();
            if(value != null)
                sheet.addCell(new Label(8, i + 2, value.setScale(decimals, RoundingMode.HALF_UP).toPlainString()));
            else
                sheet.addCell(new Label(8, i + 2, ""));
            
            if(invoice.getTotalTax() != null) {
                BigDecimal totalTax = invoice.getTotalTax().setScale(decimals, RoundingMode.HALF_UP);
                if(!invoice.isCancelled())
                    sumTotalTax = sumTotalTax.add(totalTax);
                sheet.addCell(new Label(9, i + 2, totalTax.toPlainString()));
            } else {
                sheet.addCell(new Label(9, i + 2, ""));
            }
            
            // Grand totals of invoices flagged without decimals are rounded to whole units before
            // status and balance are worked out, then shown with the usual decimals. For example,
            // 999.60 becomes 1000 and is written as 1000.00.
            int cents = decimals;
            if(invoice.getFlag().isTotalWithoutDecimals())
                cents = 0;
            
            BigDecimal fAmount = BigDecimal.ZERO;
            
            if(invoice.getTotalAll() != null) {
                fAmount = invoice.getTotalAll().setScale(cents, RoundingMode.HALF_UP);
                if(!invoice.isCancelled())
                    sumTotalAll = sumTotalAll.add(fAmount);
                sheet.addCell(new Label(10, i + 2, fAmount.setScale(decimals, RoundingMode.HALF_UP).toPlainString()));
            } else {
                sheet.addCell(new Label(10, i + 2, ""));
            }
            
            // Same status rule as the client register, applied to the rounded total fAmount and to
            // the paid sum at the export decimals. An invoice without a total compares 0 against
            // its payments.
            String status = "Partial";
            
            // The paid sum for the invoice is looked up at the export decimals, one database call
            // per row.
            BigDecimal alreadyPaid = InvoicePayment.sumPaid(Common.connection.getConnection(), invoice.getId(), decimals);
            if(invoice.isCancelled())
                status = "Cancelled";
            else if(fAmount.compareTo(alreadyPaid) == 0 || fAmount.compareTo(alreadyPaid) == -1)
                status = "Paid";
            else if(alreadyPaid.compareTo(BigDecimal.ZERO) == 0 || alreadyPaid.compareTo(BigDecimal.ZERO) == -1)
                status = "Unpaid";
            
            // Column 11 holds the status and column 12 the paid amount.
            sheet.addCell(new Label(11, i + 2, status)); // Status
            if(alreadyPaid != null) {
                if(!invoice.isCancelled())
                    sumAmountPaid = sumAmountPaid.add(alreadyPaid);
                sheet.addCell(new Label(12, i + 2, alreadyPaid.toPlainString()));
            } else {
                sheet.addCell(new Label(12, i + 2, ""));
            }
            
            // Balance is the rounded total minus the amount paid. A negative balance means
            // overpayment: a total of 500 with 600 paid gives -100, written as (100.00) and marked
            // Cr. A zero or positive balance is marked Dr.
            boolean negative = false;
            
            BigDecimal roundedTotal = fAmount.setScale(cents, RoundingMode.HALF_UP);
            BigDecimal balance = roundedTotal.subtract(alreadyPaid).setScale(decimals, RoundingMode.HALF_UP);
            if(balance != null) {
                negative = balance.compareTo(BigDecimal.ZERO) == -1;
                if(!invoice.isCancelled())
                    sumBalance = sumBalance.add(balance);
                sheet.addCell(new Label(13, i + 2, negative ?
                    "(" + balance.setScale(decimals, RoundingMode.HALF_UP).negate().toPlainString() + ")" :
                    balance.setScale(decimals, RoundingMode.HALF_UP).toPlainString()));
            }
            else
                sheet.addCell(new Label(13, i + 2, ""));
            
            sheet.addCell(new Label(14, i + 2, negative ? "Cr." : "Dr."));
            // InvoicePayment.getFirstPaymentDate supplies the text for column 15 on every row.
            String paymentDate = InvoicePayment.getFirstPaymentDate(Common.connection.getConnection(), invoice);
            sheet.addCell(new Label(15, i + 2, paymentDate));
            
            // Type codes map to names: s Standard, t Tax, r Retail, e Excise. Any other code
            // leaves the cell empty.
            String dtype = "";
            if(invoice.getType().equals("s"))
                dtype = "Standard";
            else if(invoice.getType().equals("t"))
                dtype = "Tax";
            else if(invoice.getType().equals("r"))
                dtype = "Retail";
            else if(invoice.getType().equals("e"))
                dtype = "Excise";
            
            sheet.addCell(new Label(16, i + 2, dtype));
            sheet.addCell(new Label(17, i + 2, invoice.getInternalNotes() != null ? invoice.getInternalNotes() : ""));
            
            // Payments are listed newest first (ordered by pay_date descending) and numbered from
            // 1, one per line. Each line gives type, amount with the company currency symbol at
            // two places, date in month-day-year form, and the note or None.
            StringBuilder sPayments = new StringBuilder();
            
            try {
                Dao<InvoicePaymentEntity, Integer> invoicePaymentsDao = DaoManager.createDao(Common.connection.getConnection(), InvoicePaymentEntity.class);
                GenericRawResults<String []> resultPayments = invoicePaymentsDao.queryRaw("SELECT P.id, P.amount, P.type, P.note, P.pay_date FROM payments AS P JOIN invoice_payments AS IP ON P.id=IP.payment_id where P.deleted='n' and IP.invoice_id=" + invoice.getId() + " ORDER by P.pay_date DESC", new String[0]);
                List<String[]> payments = resultPayments.getResults();
                int key = 1;
                
                if(payments.size() > 0) {
                    for(String []payment : payments) {
                        // pay_date comes back as text and is parsed with the short date format
                        // before being reformatted for display.
                        SimpleDateFormat dateFormatIn = SBConstants.shortDateFormat;
                        Date date = dateFormatIn.parse(payment[4]);
                        
                        SimpleDateFormat dateFormatOut = Common.monthDayYearFormat;
                        String payDate = dateFormatOut.format(date);

                        // A newline separates entries, so the wrapped cell shows one payment per
                        // line.
                        if(!sPayments.toString().isEmpty())
                            sPayments.append("\n");

                        sPayments.append(key); // numbers the payments
                        sPayments.append(". Payment Type: ");
                        sPayments.append(payment[2]);
                        sPayments.append("; Amount: ");
                        sPayments.append(invoice.getCompanyDetails().getCurrency().getSymbol());
                        // A null amount prints as 0.00. Amounts here always have two places,
                        // regardless of the export decimals.
                        sPayments.append(new BigDecimal(payment[1] == null ? "0" : payment[1]).setScale(2, RoundingMode.HALF_UP));
                        sPayments.append("; Payment Date: ");
                        sPayments.append(payDate);
                        sPayments.append("; Notes: ");
                        // An empty note prints as None, so the note text is expected to be
                        // non-null.
                        sPayments.append(payment[3].isEmpty() ? "None" : payment[3]);
                        key++;
                    }
                }
            }
            catch(SQLException se) { se.printStackTrace(); }
            catch (ParseException pe) { pe.printStackTrace(); }
                        
            // The payments cell copies the format of column 15 in the same row, then turns on
            // wrapping and left alignment.
            CellFormat cf = sheet.getCell(15, i + 2).getCellFormat();
            WritableFont font = new WritableFont(cf.getFont());
            WritableCellFormat format = new WritableCellFormat(cf);
            format.setFont(font);
            format.setWrap(true); // So the multiple lines are shown
            format.setAlignment(Alignment.LEFT);
            
            sheet.addCell(new Label(18, i + 2, sPayments.toString(), format));
        }
        
        // The interval headline goes in the top-left cell, and its format is then the base for the
        // bold total labels.
        sheet.addCell(new Label(0, 0, interval)); // Date interval headline
        
        CellFormat cf = sheet.getCell(0, 0).getCellFormat();
        WritableFont font = new WritableFont(cf.getFont());
        WritableCellFormat format = new WritableCellFormat(cf);
        
        // The bold, wrapped, centred copy of the interval cell's format is used for every label on
        // the total row.
        font.setBoldStyle(WritableFont.BOLD);
        format.setFont(font);
        format.setWrap(true); // So the multiple lines are shown
        format.setAlignment(Alignment.CENTRE);
        
        // Rows 0 and 1 are taken and data ends at row size + 1, so the total row at size + 3
        // leaves one blank row above it.
        sheet.addCell(new Label(0, invoices.size() + 3, "TOTAL INVOICES", format));
        sheet.addCell(new Label(7, invoices.size() + 3, sumTotalNoTax.toPlainString(), format));
        sheet.addCell(new Label(9, invoices.size() + 3, sumTotalTax.toPlainString(), format));
        sheet.addCell(new Label(10, invoices.size() + 3, sumTotalAll.setScale(decimals, RoundingMode.HALF_UP).toPlainString(), format));
        sheet.addCell(new Label(12, invoices.size() + 3, sumAmountPaid.toPlainString(), format));
        sheet.addCell(new Label(13, invoices.size() + 3, sumBalance.toPlainString(), format));
        
        workbook.write();
        workbook.close();
    }


    /**
     * Reads everything the GST invoice export needs for the given ids in one raw SQL query and
     * maps each result row by position into an InvoiceExportRow. Numbers and dates are parsed
     * field by field. A value that fails to parse keeps its default (zero, 0 or unset) instead of
     * dropping the row. Boolean columns count as true only when the text is 1. Results are ordered
     * by issue date and then by numeric invoice number, both newest first, whatever the order of
     * the ids.
     */
    public static List<InvoiceExportRow> loadExportRows(List<Integer> invoiceIds, int decimals) {
        List<InvoiceExportRow> result = new ArrayList<>();

        try {
            Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
            StringBuilder sb = new StringBuilder();
            
            // Column positions in this SELECT are the indexes read below, grouped by the range
            // comments. Inserting a column means shifting every later index.
            sb.append("SELECT ");
            // 0-7
            sb.append("i.id, i.client_name, s.state, s.state_code, c.gstin, i.number, i.po_number, i.po_date, ");
            // 8-17
            sb.append("i.issue_date, i.due_date, f.show_shipping, f.shipping_price, t.tax_percentage shipping_tax_percentage, i.total_no_tax, i.cancelled, i.gst_type, i.total_tax, f.total_without_decimals, ");
            // 18-27
            sb.append("i.total_all, i.type, i.internal_notes, t.id shipping_tax_id, f.inclusive_tax, i.discount_all, i.discount, s.country, cds.country, cds.state, ");
            // 28-37
            sb.append("i.supply_state_id, cbs.country, cbs.state, c.sez, i.show_cess, f.split_calc_cgst, (SELECT SUM(amount) FROM invoice_payments ip WHERE ip.invoice_id=i.id AND ip.deleted='n') paid_amount, cr.symbol, f.use_document_prefix, i.number_prefix, ");
            // 38-45
            sb.append("f.prefix_separator, i.second_number, i.kerala_cess, i.tax_source_enabled, i.tax_source_type, i.tax_source, c.pan, i.fiscal_year ");
            
            // Flags and clients are inner joins, so an invoice lacking either is left out. States,
            // shipping tax, company details and currency are left joins and may come back null.
            sb.append("FROM invoices i ");
            sb.append("INNER JOIN flags f ON f.id=i.flag_id ");
            sb.append("INNER JOIN clients c ON c.id=i.client_id ");
            sb.append("LEFT JOIN states s ON s.id=i.supply_state_id ");
            sb.append("LEFT JOIN taxes t ON t.id=i.shipping_tax_id ");
            sb.append("LEFT JOIN company_details cd ON cd.id=i.company_details_id ");
            sb.append("LEFT JOIN states cds ON cd.state_id=cds.id ");
            sb.append("LEFT JOIN states cbs ON i.client_billing_state_id=cbs.id ");
            sb.append("LEFT JOIN currencies cr ON cr.id=cd.currency_id ");
            sb.append("WHERE ");

            // The IN list is joined with commas, as in loadClientRows.
            sb.append("i.id in (");

            for(int i = 0; i < invoiceIds.size(); i++) {
                sb.append(invoiceIds.get(i));
                if(invoiceIds.size() - 1 != i)
                    sb.append(", ");
            }

            sb.append(") ");
            sb.append("ORDER BY ");
            // Casting the number to integer orders invoice numbers numerically, so 10 sorts after
            // 9 instead of before it.
            sb.append("i.issue_date DESC, CAST(i.number as integer) DESC");

            GenericRawResults<String []> resultsInvoices = invoiceDao.queryRaw(sb.toString(), new String[0]);
            List<String[]> rowsInvoices = resultsInvoices.getResults();

            for(String []rowInvoice : rowsInvoices) {
                try {
                    InvoiceExportRow row = new InvoiceExportRow();

                    // 0-7
                    row.setId(Integer.parseInt(rowInvoice[0]));
                    row.setClientName(rowInvoice[1]);
                    row.setSupplyState(rowInvoice[2]);
                    row.setSupplyStateCode(rowInvoice[3]);
                    row.setClientGstin(rowInvoice[4]);
                    row.setNumber(rowInvoice[5]);
                    row.setPoNumber(rowInvoice[6]);

                    // A null or unparseable PO date leaves the field unset; issue and due dates
                    // are handled the same way.
                    try {
                        row.setPoDate(SBConstants.shortDateFormat.parse(rowInvoice[7]));
                    } catch(Exception e) {}

                    // 8-17
                    try {
                        row.setIssueDate(SBConstants.shortDateFormat.parse(rowInvoice[8]));
                    } catch(Exception e) {}
                    
                    try {
                        row.setDueDate(SBConstants.shortDateFormat.parse(rowInvoice[9]));
                    } catch(Exception e) {}

                    // Shipping price and tax percent are read only when the flag shows shipping.
                    // Otherwise both are set to zero, so every row carries non-null shipping
                    // values.
                    boolean show_shipping = "1".equals(rowInvoice[10]);

                    if(show_shipping) {
                        try {
                            row.setShipPrice(new BigDecimal(rowInvoice[11]));
                        } catch(Exception e) {
                            row.setShipPrice(BigDecimal.ZERO);
                        }

                        try {
                            row.setShipTaxPercent(new BigDecimal(rowInvoice[12]));
                        } catch(Exception e) {
                            row.setShipTaxPercent(BigDecimal.ZERO);
                        }
                    } else {
                        row.setShipPrice(BigDecimal.ZERO);
                        row.setShipTaxPercent(BigDecimal.ZERO);
                    }

                    BigDecimal totalNoTax = BigDecimal.ZERO;

                    try {
                        totalNoTax = new BigDecimal(rowInvoice[13]);
                    } catch(Exception e) {}

                    row.setTotalNoTax(totalNoTax);

                    boolean cancelled = "1".equals(rowInvoice[14]);

                    row.setCancelled(cancelled);
                    row.setGstType(rowInvoice[15]);

                    BigDecimal totalTax = BigDecimal.ZERO;

                    try {
                        totalTax = new BigDecimal(rowInvoice[16]);
                    } catch(Exception e) {}

                    row.setTotalTax(totalTax);

                    boolean totalWithoutDecimals = "1".equals(rowInvoice[17]);

                    row.setTotalWithoutDecimals(totalWithoutDecimals);

                    // 18-27
                    BigDecimal totalAll = BigDecimal.ZERO;

                    try {
                        totalAll = new BigDecimal(rowInvoice[18]);
                    } catch(Exception e) {}

                    row.setTotalAll(totalAll);

                    row.setType(rowInvoice[19]);
                    row.setInternalNotes(rowInvoice[20]);

                    // A missing shipping tax id becomes 0.
                    int shipTaxId = 0;

                    try {
                        shipTaxId = Integer.parseInt(rowInvoice[21]);
                    } catch(Exception e) {}

                    row.setShipTaxId(shipTaxId);

                    boolean inclusiveTax = "1".equals(rowInvoice[22]);

                    row.setInclusiveTax(inclusiveTax);

                    try {
                        row.setDiscountAll(new BigDecimal(rowInvoice[23]));
                    } catch(Exception e) {}

                    try {
                        row.setDiscount(new BigDecimal(rowInvoice[24]));
                    } catch(Exception e) {}

                    row.setSupplyStateCountry(rowInvoice[25]);
                    row.setCompanyStateCountry(rowInvoice[26]);
                    row.setCompanyState(rowInvoice[27]);

                    // 28-37
                    try {
                        row.setSupplyStateId(Integer.parseInt(rowInvoice[28]));
                    } catch(Exception e) {}

                    row.setBillingStateCountry(rowInvoice[29]);
                    row.setBillingState(rowInvoice[30]);
                    row.setClientSez("1".equals(rowInvoice[31]));
                    row.setShowCess("1".equals(rowInvoice[32]));
                    row.setSplitCalcCgst("1".equals(rowInvoice[33]));

                    // paid_amount is the SUM subquery over non-deleted invoice payments. With no
                    // payments the sum is null and the parse falls back to zero.
                    BigDecimal amountPaid = BigDecimal.ZERO;

                    try {
                        amountPaid = new BigDecimal(rowInvoice[34]);
                    } catch(Exception e) {}

                    row.setTotalPaid(amountPaid);
                    row.setCurrencySymbol(rowInvoice[35]);
                    row.setDocumentPrefix("1".equals(rowInvoice[36]));
                    row.setNumberPrefix(rowInvoice[37]);
                    row.setPrefixSeparator(rowInvoice[38]);
                    row.setSecondNumber(rowInvoice[39]);
                    row.setKeralaCessActivated("1".equals(rowInvoice[40]));

                    // Tax source
                    row.setTaxSourceEnabled("1".equals(rowInvoice[41]));

                    // The tax source type defaults to 0 when missing or non-numeric, the same
                    // value the exporter treats as TDS.
                    int taxSourceType = 0;

                    try {
                        taxSourceType = Integer.parseInt(rowInvoice[42]);
                    } catch(NumberFormatException nfe) {}

                    row.setTaxSourceType(taxSourceType);

                    BigDecimal taxSourcePercent = BigDecimal.ZERO;

                    try {
                        taxSourcePercent = new BigDecimal(rowInvoice[43]);
                    } catch(Exception e) {}

                    row.setTaxSourcePercent(taxSourcePercent);
                    row.setClientPan(rowInvoice[44]);
                    row.setFiscalYear(rowInvoice[45]);

                    result.add(row);
                } catch(Exception e) {
                    // A row that throws during mapping is printed and left out of the result.
                    e.printStackTrace();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Export all invoice data, including calculated totals and payments, to the "Documents" sheet.
     */
    public static void exportInvoices(File fOut,ArrayList<Integer> sList,String startAndEndDate) throws IOException, WriteException, SQLException {
        // Builds the GST invoice sheet from loadExportRows. The date range goes at row 0, the
        // NameType.taxInvoiceFields header at row 1, one row per invoice from row 2 in the
        // loader's date order, and a bold TOTAL INVOICES row after a blank row. GST taxes are
        // recomputed from the stored invoice products rather than read from totals, and cancelled
        // invoices are shown but kept out of the sums.
        WritableWorkbook outBook = Workbook.createWorkbook(fOut);

        writeColumns(outBook,NameType.taxInvoiceFields,"Documents",1);
        WritableSheet outSheet = outBook.getSheet("Documents"); 
        
        //write the start and end date of invoices exported
        Integer decimals = 2;
            // Decimal places default to 2; a failure to read the latest flag is ignored and the
            // default kept.
            try {
                decimals = Flag.findLatestFlag(Common.connection.getConnection()).getDecimals();
            } catch (Exception ex) {  }
        outSheet.addCell(new Label(0, 0, startAndEndDate));
        // The date-range cell's format is the base for the wrapped payments cell and, later, for
        // the bold totals.
        CellFormat invoiceColumnFormat = outSheet.getCell(0,0).getCellFormat();
        WritableFont numFont=new WritableFont(invoiceColumnFormat.getFont());
        WritableCellFormat cellFormatNumber=new WritableCellFormat(invoiceColumnFormat);
        cellFormatNumber.setFont(numFont);
        cellFormatNumber.setWrap(true);
        cellFormatNumber.setAlignment(Alignment.LEFT);
        SimpleDateFormat sdf = new SimpleDateFormat(Common.dateFormatPattern.replace(" ",""));

        BigDecimal sumTotalNoTax = BigDecimal.ZERO;
        BigDecimal sumTotalTax = BigDecimal.ZERO;
        BigDecimal sumTotalCgst = BigDecimal.ZERO;
        BigDecimal sumTotalSgst = BigDecimal.ZERO;
        BigDecimal sumTotalIgst = BigDecimal.ZERO;
        BigDecimal sumTotalKeralaCess = BigDecimal.ZERO;
        BigDecimal sumTotalAll = BigDecimal.ZERO;
        BigDecimal sumAmountPaid = BigDecimal.ZERO;
        BigDecimal sumBalance = BigDecimal.ZERO;
    
        
        // Results arrive sorted by issue date and number, so i counts rows in that order, not in
        // the order of sList.
        List<InvoiceExportRow> results = loadExportRows(sList, decimals);
        // Stays true until some exported invoice has no GST type. While it is true at the end,
        // column 13 (the pre-GST tax) is hidden.
        boolean isOldInvoice = true;

        int i = 0;
        Config config = Common.config;
        // A config flag decides whether the number column shows the full prefixed number or the
        // bare number.
        boolean showFullInvoiceNumber = "true".equals(config.getFlag("invoice_prefix_inreports"));
        for (InvoiceExportRow invoiceExport : results) {
            // Client name, or an empty string when missing.
            if (invoiceExport.getClientName() != null) outSheet.addCell(new Label(0,  i + 2, invoiceExport.getClientName()));
            else outSheet.addCell(new Label(0,  i + 2,""));
            StringBuilder sp = new StringBuilder();
            // Place-of-supply text is "code - name" when both are known and just one of them
            // otherwise. Outside India is written as the fixed label. The cell is empty when
            // neither code nor name is known.
            if (invoiceExport.getSupplyState()!=null || invoiceExport.getSupplyStateCode()!=null) {
                    if (!"Outside India".equals(invoiceExport.getSupplyState())) {
                        boolean stateCodeProvided = false;
                        if (invoiceExport.getSupplyStateCode()!=null) {
                            sp.append(invoiceExport.getSupplyStateCode());
                            stateCodeProvided = true;
                        }
                        if (invoiceExport.getSupplyState()!=null) {
                            if (stateCodeProvided) sp.append(" - ");
                            sp.append(invoiceExport.getSupplyState());
                        }
                    } else {
                        sp.append("Outside India");
                    }
            }
            outSheet.addCell(new Label(1,i + 2,sp.toString()));
            if (invoiceExport.getClientGstin()!= null) outSheet.addCell(new Label(2,  i + 2, invoiceExport.getClientGstin()));
            else outSheet.addCell(new Label(2,  i + 2,""));
            if (invoiceExport.getClientPan() != null) outSheet.addCell(new Label(3,  i + 2, invoiceExport.getClientPan()));
            else outSheet.addCell(new Label(3,  i + 2,""));
            // The number column honours the prefix setting read above; the other text columns fall
            // back to empty strings.
            if (invoiceExport.getNumber() != null) outSheet.addCell(new Label(4,  i + 2, (showFullInvoiceNumber) ? invoiceExport.getFullNumber() : invoiceExport.getNumber()));
            else outSheet.addCell(new Label(4,  i + 2,""));
            if (invoiceExport.getPoNumber() != null) outSheet.addCell(new Label(5,  i + 2, invoiceExport.getPoNumber()));
            else outSheet.addCell(new Label(5,  i + 2,""));
            if (invoiceExport.getPoDate() != null) outSheet.addCell(new Label(6,  i + 2, sdf.format(invoiceExport.getPoDate())));
            else outSheet.addCell(new Label(6,  i + 2,""));
            if (invoiceExport.getIssueDate() != null) outSheet.addCell(new Label(7,  i + 2, sdf.format(invoiceExport.getIssueDate())));
            else outSheet.addCell(new Label(7,  i + 2,""));
            if (invoiceExport.getDueDate() != null) outSheet.addCell(new Label(8,  i + 2, sdf.format(invoiceExport.getDueDate())));
            else outSheet.addCell(new Label(8,  i + 2,""));

            // Shipping column: a positive price is rounded to the export decimals. When it carries
            // a tax percent, Tax.applyTaxById returns the pair [price, tax] for that tax id and
            // inclusive setting, and the price part is shown.
            BigDecimal shipPrice = BigDecimal.ZERO;
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            // loadExportRows sets the shipping price and percent on every row, zero when absent,
            // so these comparisons always have values.
            if (invoiceExport.getShipPrice().compareTo(BigDecimal.ZERO)>0) {
                 shipPrice = invoiceExport.getShipPrice().setScale(decimals,RoundingMode.HALF_UP);
                // Only a positive tax percent triggers the tax step; otherwise the rounded price
                // stands and the shipping tax stays 0.
                if (invoiceExport.getShipTaxPercent().compareTo(BigDecimal.ZERO)>0) {
                    BigDecimal[] bd = Tax.applyTaxById(shipPrice, shipTaxValue, invoiceExport.getShipTaxId().intValue(), invoiceExport.isInclusiveTax());
                    shipPrice = bd[0];
                    shipTaxValue = bd[1];
                }
            }

            if (shipPrice.compareTo(BigDecimal.ZERO)>0) outSheet.addCell(new Label(9,  i + 2, shipPrice.toPlainString()));
            else outSheet.addCell(new Label(9,  i + 2, ""));

            // Total before tax at the export decimals. The discount is taken off further down,
            // once it has been worked out.
            BigDecimal totalBeforeTax = invoiceExport.getTotalNoTax().setScale(decimals,RoundingMode.HALF_UP);
            outSheet.addCell(new Label(10,  i + 2, totalBeforeTax.toPlainString()));

            BigDecimal discount = BigDecimal.ZERO;
            BigDecimal totalCgst = BigDecimal.ZERO;
            BigDecimal totalSgst = BigDecimal.ZERO;
            BigDecimal totalIgst = BigDecimal.ZERO;
            BigDecimal totalCess = BigDecimal.ZERO;
            BigDecimal totalKeralaCess = BigDecimal.ZERO;
            BigDecimal oldTax = BigDecimal.ZERO;

            try {
                // Products are loaded per invoice. Any failure in this block blanks the tax
                // columns 13-18 for this row but keeps every other column.
                List<InvoiceProductEntity> productsInList = InvoiceProduct.listByInvoiceId(Common.connection.getConnection(), invoiceExport.getId());
                
                // A GST type marks an invoice whose tax is split per product into CGST, SGST and
                // IGST. Invoices without one use their stored total tax in column 13 instead.
                if (invoiceExport.getGstType() !=null) { //invoice after GST is introduced
                    boolean sameState = false;
                    // SEZ clients always count as a different state, which sends all their tax to
                    // IGST. Other clients compare billing state and country with the company's
                    // through State.sameLocation.
                    if (!invoiceExport.isClientSez()) {
                        String billingStateCountry = invoiceExport.getBillingStateCountry();
                        String billingState = invoiceExport.getBillingState();
                        String companyStateCountry = invoiceExport.getCompanyStateCountry();
                        String companyState = invoiceExport.getCompanyState();
                        sameState = State.sameLocation(billingStateCountry,billingState,companyStateCountry,companyState);
                    }
                    
                    for (InvoiceProductEntity product : productsInList) {
                        BigDecimal itemDiscount;
                        // Line discount uses the invoice-wide percentage unless the line uses its
                        // own inline discount. For example, 10% of price 50 times quantity 4 gives
                        // 20.
                        if (invoiceExport.getDiscountAll()!=null && !product.isUseInlineDiscount()) {
                            itemDiscount = invoiceExport.getDiscountAll().divide(HUNDRED).multiply(product.getPrice()).multiply(product.getQuantity());
                        } else {
                            itemDiscount = product.getDiscountPercentage().divide(HUNDRED).multiply(product.getPrice()).multiply(product.getQuantity());
                        }
                        // Line discounts accumulate unrounded; they are rounded only when the
                        // discount cell is written.
                        discount = discount.add(itemDiscount);
                        
                        BigDecimal cgst = BigDecimal.ZERO;
                        BigDecimal sgst = BigDecimal.ZERO;
                        BigDecimal igst = BigDecimal.ZERO;
                        BigDecimal cess = BigDecimal.ZERO;
                        BigDecimal keralaCessValue = BigDecimal.ZERO;
                        // With split CGST calculation on an exclusive-tax invoice, the line tax
                        // keeps its full precision. In every other case it is rounded to two
                        // places first.
                        BigDecimal taxValue = product.getTotalTax();
                        if (invoiceExport.isSplitCalcCgst() && !invoiceExport.isInclusiveTax()) { 
                        } else taxValue = taxValue.setScale(2,RoundingMode.HALF_UP);
                        // Positive tax goes half and half, each half rounded to two places, to
                        // CGST and SGST for same-state supply, and otherwise entirely to IGST.
                        // Zero or negative tax adds nothing.
                        if (BigDecimal.ZERO.compareTo(taxValue)<0 && sameState) {
                            cgst = taxValue.divide(TWO,2,RoundingMode.HALF_UP);
                            sgst = taxValue.divide(TWO,2,RoundingMode.HALF_UP);
                        } else if (BigDecimal.ZERO.compareTo(taxValue)<0) {
                            igst = taxValue;
                        }
                        
                        // Cess, when shown, is the line's cess percentage of its pre-tax value
                        // plus any fixed cess value. For example, 2% of 500 plus 10 gives 20.
                        if (invoiceExport.isShowCess()) {
                            if (product.getCessPercentage()!=null) {
                                cess = product.getCessPercentage().divide(HUNDRED).multiply(product.getTotalNoTax());
                            }
                            if (product.getCessValue()!=null) {
                                cess = cess.add(product.getCessValue());
                            }
                        }
                        
                        if (invoiceExport.isKeralaCessActivated()) { //1% Kerala Cess on product value
                            keralaCessValue = product.getTotalNoTax().multiply(BigDecimal.ONE).divide(HUNDRED);
                        }
                        
                        totalCgst = totalCgst.add(cgst);
                        totalSgst = totalSgst.add(sgst);
                        totalIgst = totalIgst.add(igst);
                        totalCess = totalCess.add(cess);
                        totalKeralaCess = totalKeralaCess.add(keralaCessValue);
                    }
                    
                    // Shipping tax is recomputed here from the raw shipping price at ten-place
                    // precision and joins the GST split like product tax. For example, 118
                    // inclusive at 18% gives 100 and 18, split 9 and 9 for the same state. This
                    // overwrites shipPrice and shipTaxValue, so the tax-at-source step below uses
                    // these values.
                    if (invoiceExport.getShipPrice().compareTo(BigDecimal.ZERO)>0 && invoiceExport.getShipTaxPercent().compareTo(BigDecimal.ZERO)>0) {
                        shipPrice = invoiceExport.getShipPrice();
                        BigDecimal shipTaxPercent = invoiceExport.getShipTaxPercent();
                        if (invoiceExport.isInclusiveTax()) {
                            BigDecimal valueExclusiveTax = shipPrice.multiply(HUNDRED).divide(HUNDRED.add(shipTaxPercent),10,RoundingMode.HALF_UP);
                            shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED.add(shipTaxPercent),10,RoundingMode.HALF_UP);
                            shipPrice = valueExclusiveTax;
                        } else {
                            shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED);
                        }
                        
                        // Shipping tax is rounded to two places under the same rule as line tax,
                        // except for split calculation on exclusive invoices.
                        if (invoiceExport.isSplitCalcCgst() && !invoiceExport.isInclusiveTax()) { 
                        } else shipTaxValue = shipTaxValue.setScale(2,RoundingMode.HALF_UP); 
                        BigDecimal valueCGst = BigDecimal.ZERO;
                        BigDecimal valueSGst = BigDecimal.ZERO;
                        BigDecimal valueIGst = BigDecimal.ZERO;
                        // Same-state shipping tax splits into two halves at two places. Otherwise
                        // the whole amount, at two places, goes to IGST.
                        if (sameState) {
                            valueCGst = shipTaxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                            valueSGst = shipTaxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                            totalCgst = totalCgst.add(valueCGst);
                            totalSgst = totalSgst.add(valueSGst);
                        } else {
                            valueIGst = shipTaxValue.setScale(2,RoundingMode.HALF_UP);
                            totalIgst = totalIgst.add(valueIGst);
                        }
                    }
                } else { //invoice before GST is introduced
                    // Pre-GST invoices take their total tax from the invoice. The discount is the
                    // sum of line percentages plus an invoice-wide percentage applied to the value
                    // after line discounts, including tax.
                    BigDecimal totalTax = invoiceExport.getTotalTax().setScale(decimals,RoundingMode.HALF_UP);
                    
                    for (InvoiceProductEntity product : productsInList) {
                        BigDecimal itemDiscount = product.getDiscountPercentage().divide(HUNDRED).multiply(product.getPrice()).multiply(product.getQuantity());
                        discount = discount.add(itemDiscount);
                    }
                    if (invoiceExport.getDiscount() != null) {
                        // With a total of 1000, line discounts of 50, tax of 100 and a 5% invoice
                        // discount: 5/100 x (1000 - 50 + 100) = 52.50, giving a discount of 102.50
                        // in all.
                        BigDecimal discountValue = invoiceExport.getDiscount().divide(HUNDRED); //discount applied to value including tax
                        discountValue = discountValue.multiply(invoiceExport.getTotalNoTax().subtract(discount).
                            add(invoiceExport.getTotalTax())); //product based discount is deducted before calculating invoice based discount
                        discount = discount.add(discountValue);
                    }
                    oldTax = totalTax;
                    // This invoice needs the old tax column, so the flag that would hide column 13
                    // is cleared.
                    isOldInvoice = false;
                    
                    // The old tax enters the sum here; this is the only place sumTotalTax grows.
                    if (!invoiceExport.isCancelled()) sumTotalTax = sumTotalTax.add(oldTax);
                }
                
                // Column 13 carries the old tax, which stays 0 for GST invoices.
                outSheet.addCell(new Label(13, i + 2, oldTax.toPlainString()));
                outSheet.addCell(new Label(14, i + 2, totalCgst.toPlainString()));
                outSheet.addCell(new Label(15, i + 2, totalSgst.toPlainString()));
                outSheet.addCell(new Label(16, i + 2, totalIgst.toPlainString()));
                // Cess is rounded to two places for output. The CGST, SGST, IGST and Kerala cess
                // figures are written as accumulated.
                outSheet.addCell(new Label(17, i + 2, totalCess.setScale(2,RoundingMode.HALF_UP).toPlainString()));
                outSheet.addCell(new Label(18, i + 2, totalKeralaCess.toPlainString()));
            }catch(Exception ex) {
                ex.printStackTrace();
                outSheet.addCell(new Label(13, i + 2, ""));
                outSheet.addCell(new Label(14, i + 2, ""));
                outSheet.addCell(new Label(15, i + 2, ""));
                outSheet.addCell(new Label(16, i + 2, ""));
                outSheet.addCell(new Label(17, i + 2, ""));
                outSheet.addCell(new Label(18, i + 2, ""));
            }
            // These sums run after the try block, so a failed product load adds zeros for that
            // invoice.
            if (!invoiceExport.isCancelled()) {
                sumTotalCgst = sumTotalCgst.add(totalCgst);
                sumTotalSgst = sumTotalSgst.add(totalSgst);
                sumTotalIgst = sumTotalIgst.add(totalIgst);
                sumTotalKeralaCess = sumTotalKeralaCess.add(totalKeralaCess);
            }
            

            // The discount is written at the export decimals even when the invoice has no pre-tax
            // total.
            outSheet.addCell(new Label(11, i + 2, discount.setScale(decimals,RoundingMode.HALF_UP).toPlainString()));
            if (invoiceExport.getTotalNoTax() !=null) {
                // Taxable value is the total before tax minus the discount when the discount is
                // positive: 1000.00 - 102.50 = 897.50. Only non-cancelled invoices enter the sum.
                if (discount.compareTo(BigDecimal.ZERO)>0) totalBeforeTax = totalBeforeTax.subtract(discount).setScale(decimals,RoundingMode.HALF_UP);
                if (!invoiceExport.isCancelled()) sumTotalNoTax = sumTotalNoTax.add(totalBeforeTax);
                outSheet.addCell(new Label(12,i+2,totalBeforeTax.toPlainString()));
            } else {
                    outSheet.addCell(new Label(12, i + 2, ""));
            }
            
            BigDecimal tds = BigDecimal.ZERO;
            BigDecimal tcs = BigDecimal.ZERO;
            // Tax at source is a percentage of the taxable value less shipping, at the export
            // decimals. Type 0 fills TDS and puts its percent in column 19. Type 1 fills TCS with
            // its percent in column 21. Type 2 fills TCS on the value including tax, less shipping
            // and shipping tax. Any other type writes neither percent cell and leaves both amounts
            // at 0.
            if (invoiceExport.isTaxSourceEnabled()) {
                BigDecimal taxSourceValue = totalBeforeTax.subtract(shipPrice).multiply(invoiceExport.getTaxSourcePercent()).divide(HUNDRED,decimals,RoundingMode.HALF_UP);
                if (0 == invoiceExport.getTaxSourceType()) {
                    tds = taxSourceValue;
                    outSheet.addCell(new Label(19, i + 2, invoiceExport.getTaxSourcePercent().toPlainString()));
                    outSheet.addCell(new Label(21, i + 2, BigDecimal.ZERO.toPlainString()));
                }
                else if (1 == invoiceExport.getTaxSourceType()) {
                    tcs = taxSourceValue;
                    outSheet.addCell(new Label(19, i + 2, BigDecimal.ZERO.toPlainString()));
                    outSheet.addCell(new Label(21, i + 2, invoiceExport.getTaxSourcePercent().toPlainString()));
                }
                else if (2 == invoiceExport.getTaxSourceType()) { //206C, computed on the value including tax, without shipping
                    // Type 2 example: taxable 1000, shipping 100, tax 180 and shipping tax 18 at
                    // 1% give (1000 - 100 + 180 - 18) x 1/100 = 10.62.
                    BigDecimal totalValueForTCS206C = totalBeforeTax.subtract(shipPrice).add(invoiceExport.getTotalTax()).subtract(shipTaxValue);
                    tcs = totalValueForTCS206C.multiply(invoiceExport.getTaxSourcePercent()).divide(HUNDRED,decimals,RoundingMode.HALF_UP);
                    outSheet.addCell(new Label(19, i + 2, BigDecimal.ZERO.toPlainString()));
                    outSheet.addCell(new Label(21, i + 2, invoiceExport.getTaxSourcePercent().toPlainString()));
                }
            } else {
                outSheet.addCell(new Label(19, i + 2, BigDecimal.ZERO.toPlainString()));
                outSheet.addCell(new Label(21, i + 2, BigDecimal.ZERO.toPlainString()));
            }
            
            // TDS and TCS amounts are always written, as 0 when tax at source is off or does not
            // apply.
            outSheet.addCell(new Label(20, i + 2, tds.toPlainString()));
            outSheet.addCell(new Label(22, i + 2, tcs.toPlainString()));

            
            // Total precision is 0 for invoices flagged without decimals, so status and balance
            // use the whole-unit grand total.
            int totalPrecision = invoiceExport.isTotalWithoutDecimals() ? 0 : decimals;
            BigDecimal totalAll = BigDecimal.ZERO;
            if (invoiceExport.getTotalAll() !=null) {
                totalAll = invoiceExport.getTotalAll().setScale(totalPrecision, RoundingMode.HALF_UP);
                if (!invoiceExport.isCancelled()) sumTotalAll = sumTotalAll.add(totalAll);
                outSheet.addCell(new Label(23, i + 2, totalAll.setScale(decimals,RoundingMode.HALF_UP).toPlainString()));
            } else {
                outSheet.addCell(new Label(23, i + 2, ""));
            }
    
            // Status order: Cancelled; Paid when the total is at most the amount paid; Unpaid when
            // the amount paid is zero or less; otherwise Partial.
            String statusValue = "Partial";
            // The paid amount comes from the loader's SUM subquery, rounded to the export
            // decimals.
            BigDecimal totalPaid = invoiceExport.getTotalPaid().setScale(decimals, RoundingMode.HALF_UP);
            if (invoiceExport.isCancelled()) {
                statusValue = "Cancelled";
            } else if (totalAll.compareTo(totalPaid) == 0
                    || totalAll.compareTo(totalPaid) < 0) statusValue = "Paid";
            else if (totalPaid.compareTo(BigDecimal.ZERO) == 0
                    || totalPaid.compareTo(BigDecimal.ZERO) < 0)
                statusValue = "Unpaid";

            outSheet.addCell(new Label(24, i + 2, statusValue));
            
            // The paid amount is written for every invoice; only the sum skips cancelled ones.
            if (!invoiceExport.isCancelled()) sumAmountPaid = sumAmountPaid.add(totalPaid);
                outSheet.addCell(new Label(25, i + 2, totalPaid.toPlainString()));

            // A negative balance is an overpayment and appears in parentheses with Cr. A total of
            // 500 with 600 paid gives (100.00); a total of 500 with 200 paid gives 300.00 and Dr.
            boolean isNegativeBalance = false;
            BigDecimal needsToBePaid = totalAll.setScale(totalPrecision, RoundingMode.HALF_UP);
            BigDecimal balance = needsToBePaid.subtract(totalPaid).setScale(decimals, RoundingMode.HALF_UP);
            isNegativeBalance = (balance.compareTo(BigDecimal.ZERO)<0);
            // Balances of non-cancelled invoices are summed with their sign, so overpayments
            // reduce the balance total.
            if (!invoiceExport.isCancelled()) sumBalance = sumBalance.add(balance);
            //negative balances are shown in parentheses and marked as credit
            outSheet.addCell(new Label(26, i + 2, ( isNegativeBalance ? "(" + balance.setScale(decimals,RoundingMode.HALF_UP).negate().toPlainString() + ")" : balance.setScale(decimals,RoundingMode.HALF_UP).toPlainString() ) ) );
            outSheet.addCell(new Label(27, i + 2, ( isNegativeBalance ?  "Cr." : "Dr.")));
             
            // Same type names as the plain invoice export, plus b for Bill of Supply.
            String typeValue = "";
            if (invoiceExport.getType().equals("s")) {
                typeValue = "Standard";
            } else if (invoiceExport.getType().equals("t")) {
                typeValue = "Tax";
            } else if (invoiceExport.getType().equals("r")) {
                typeValue = "Retail";
            } else if (invoiceExport.getType().equals("e")) {
                typeValue = "Excise";
            } else if (invoiceExport.getType().equals("b")) {
                typeValue = "Bill of Supply";
            }

            // Column 29 holds the type name, column 30 the fiscal year and column 31 the notes;
            // column 28 receives the payment date after the payment query.
            outSheet.addCell(new Label(29, i + 2, typeValue));
            outSheet.addCell(new Label(30, i + 2, invoiceExport.getFiscalYear()));
            outSheet.addCell(new Label(31, i + 2, (invoiceExport.getInternalNotes() != null) ? invoiceExport.getInternalNotes() : ""));
            
            //payments
            String firstPaymentDate = "";
            // Payments are read newest first, so firstPaymentDate, taken from the first row
            // visited, holds the most recent payment date.
            StringBuilder payments = new StringBuilder();
            try {
                Dao<InvoicePaymentEntity,Integer> invoice_payment_dao = DaoManager.createDao(Common.connection.getConnection(), InvoicePaymentEntity.class);
                GenericRawResults<String[]> rawResults = invoice_payment_dao.queryRaw("SELECT p.id, p.amount, p.type, p.note, p.pay_date FROM payments p " +
                        "INNER JOIN invoice_payments ip ON p.id=ip.payment_id WHERE p.deleted='n' AND ip.invoice_id=" + invoiceExport.getId() + " ORDER BY p.pay_date DESC");
                List<String[]> results2 = rawResults.getResults();
                int payId = 1;
                boolean first = true;
                if (results2.size()>0) {
                    for (String[] row : results2) { //id, amount, type, note, pay_date
                        // Each pay_date is parsed with the short date format. A parse error ends
                        // the list for this invoice through the catch below, keeping the lines
                        // already appended.
                        Date parse = SBConstants.shortDateFormat.parse(row[4]);
                        String date = Common.monthDayYearFormat.format(parse);
                        if (first) { firstPaymentDate = date; first = false; }
                        if (!payments.toString().isEmpty()) payments.append( "\n" );
                        //note: invoice payments are ordered by date desc, i.e. most recent first
                        payments.append(payId).append(". Payment Type: ").append(row[2])
                                .append("; Amount: ").append(invoiceExport.getCurrencySymbol())
                                .append(new BigDecimal((row[1]==null) ? "0": row[1]).setScale(2, RoundingMode.HALF_UP))
                                .append("; Payment Date: ").append(date)
                                .append("; Notes: ").append((row[3].isEmpty()) ? "None" : row[3]);
                        payId++;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Written even when there are no payments, as an empty string.
            outSheet.addCell(new Label(28, i + 2, firstPaymentDate)); //date of the most recent payment
            //payments column is multiline, so the cell wraps its text
            outSheet.addCell(new Label(32, i + 2, payments.toString(),cellFormatNumber));
            
            i++;
        }
        
        // Hides column 13 when no exported invoice was pre-GST.
        if (isOldInvoice) {
            CellView cv = new CellView();
            cv.setHidden(true);
            outSheet.setColumnView(13, cv);
        }
        
        // The fiscal year column 30 is hidden unless the latest flag has the end-of-fiscal-year
        // setting on. A failure reading the flag leaves the column visible.
        try {
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            if (!flag.isEndFiscYear()) {
                CellView cv = new CellView();
                cv.setHidden(true);
                outSheet.setColumnView(30, cv);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        // The Kerala cess column 18 is hidden when the sum over non-cancelled invoices is zero.
        if (sumTotalKeralaCess.compareTo(BigDecimal.ZERO)==0) {
            CellView cv = new CellView();
            cv.setHidden(true);
            outSheet.setColumnView(18, cv);
        }
        
        //total fields reuse the column format, in bold and centred
        WritableFont totalFont=new WritableFont(invoiceColumnFormat.getFont());
        WritableCellFormat cellFormatTotal=new WritableCellFormat(invoiceColumnFormat);
        totalFont.setBoldStyle(WritableFont.BOLD);
        cellFormatTotal.setFont(totalFont);
        cellFormatTotal.setWrap(true);
        cellFormatTotal.setAlignment(Alignment.CENTRE);

        // The totals row sits at results.size() + 3, one blank row below the last invoice.
        int total = results.size();
        outSheet.addCell(new Label(0, total + 3, "TOTAL INVOICES", cellFormatTotal ));

        // Sums are rounded once here, so the unrounded GST parts are rounded on the total rather
        // than on each invoice.
        sumTotalNoTax = sumTotalNoTax.setScale(decimals,RoundingMode.HALF_UP);
        sumTotalTax = sumTotalTax.setScale(decimals,RoundingMode.HALF_UP);
        sumTotalCgst = sumTotalCgst.setScale(decimals,RoundingMode.HALF_UP);
        sumTotalSgst = sumTotalSgst.setScale(decimals,RoundingMode.HALF_UP);
        sumTotalIgst = sumTotalIgst.setScale(decimals,RoundingMode.HALF_UP);
        sumTotalKeralaCess = sumTotalKeralaCess.setScale(decimals,RoundingMode.HALF_UP);
        sumTotalAll = sumTotalAll.setScale(decimals,RoundingMode.HALF_UP);
        sumAmountPaid = sumAmountPaid.setScale(decimals,RoundingMode.HALF_UP);
        sumBalance = sumBalance.setScale(decimals,RoundingMode.HALF_UP);
        
        // Only summed columns get a value. Discount, cess, tax at source, status and dates stay
        // empty on the total row.
        outSheet.addCell(new Label(12, total + 3, sumTotalNoTax.toPlainString(), cellFormatTotal));
        outSheet.addCell(new Label(13, total + 3, sumTotalTax.toPlainString(), cellFormatTotal));
        outSheet.addCell(new Label(14, total + 3, sumTotalCgst.toPlainString(), cellFormatTotal));
        outSheet.addCell(new Label(15, total + 3, sumTotalSgst.toPlainString(), cellFormatTotal));
        outSheet.addCell(new Label(16, total + 3, sumTotalIgst.toPlainString(), cellFormatTotal));
        outSheet.addCell(new Label(18, total + 3, sumTotalKeralaCess.toPlainString(), cellFormatTotal));
        outSheet.addCell(new Label(23, total + 3, sumTotalAll.toPlainString(), cellFormatTotal));
        outSheet.addCell(new Label(25, total + 3, sumAmountPaid.toPlainString(), cellFormatTotal));
        outSheet.addCell(new Label(26, total + 3, sumBalance.toPlainString(), cellFormatTotal));

        outBook.write();
        outBook.close();
    }
 
    
    /**
     * Bill list sheet, with the same shape as the plain invoice export: period at row 0, header at
     * row 1, bills from row 2 in id order, and TOTAL BILLS after a blank row. Each row holds
     * vendor, VAT number, numbers, dates, totals, status, paid, balance with Cr./Dr., first
     * payment date, notes and a multi-line payment list. Cancelled bills are excluded from the
     * sums.
     */
    public static void exportBills(File fileName, ArrayList<NameType> fieldNames, ArrayList<Integer> ids, String exportPeriod) throws IOException, WriteException, SQLException {
        WritableWorkbook wb = Workbook.createWorkbook(fileName);
        
        writeColumns(wb, fieldNames, "Documents", 1);
        
        WritableSheet excelSheet = wb.getSheet("Documents");
        
        // Decimal places default to 2 and follow the latest flag when it can be read; a failure is
        // printed.
        Integer dbDecimals = 2;
        try {
            Flag flagData = Flag.findLatestFlag(Common.connection.getConnection());
            dbDecimals = flagData.getDecimals();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        
        
        Dao<BillEntity, Integer> billDao = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);  
        PreparedQuery<BillEntity> preparedQuery = billDao.queryBuilder().orderByRaw(buildOrderBy(ids))
                .where()
                .in("id", ids.toArray())
                .prepare();
        List<BillEntity> bills = billDao.query(preparedQuery);
        
        SimpleDateFormat sdf = new SimpleDateFormat(Common.dateFormatPattern.replace(" ", ""));
       
        BigDecimal sumTotalNoTax = BigDecimal.ZERO;
        BigDecimal sumTotalTax = BigDecimal.ZERO;
        BigDecimal sumTotalAll = BigDecimal.ZERO;
        BigDecimal sumAmountPaid = BigDecimal.ZERO;
        BigDecimal sumBalance = BigDecimal.ZERO;
        
        sumTotalNoTax.setScale(dbDecimals, RoundingMode.HALF_UP);
        sumTotalTax.setScale(dbDecimals, RoundingMode.HALF_UP);
        sumTotalAll.setScale(dbDecimals, RoundingMode.HALF_UP);
        sumAmountPaid.setScale(dbDecimals, RoundingMode.HALF_UP);
        sumBalance.setScale(dbDecimals, RoundingMode.HALF_UP);
        
        // Row i of the bill list goes to sheet row i + 2.
        for (int i = 0; i < bills.size(); i++) {
            Bill bill = new Bill(bills.get(i));
            
            if(bill.getVendorName()!=null){
                excelSheet.addCell(new Label(0, i + 2, bill.getVendorName()));
            }else{
                excelSheet.addCell(new Label(0, i + 2, ""));
            };

            // Column 1 holds the vendor's VAT number, empty when missing.
            if(bill.getVendor().getVatNumber()!=null){
                excelSheet.addCell(new Label(1, i + 2, bill.getVendor().getVatNumber()));
            }else{
                excelSheet.addCell(new Label(1, i + 2, ""));
            };
            
            if(bill.getNumber()!=null){
                excelSheet.addCell(new Label(2, i + 2, bill.getNumber()));
            }else{
                excelSheet.addCell(new Label(2, i + 2, ""));
            };
            
            if(bill.getPoNumber()!=null){
                excelSheet.addCell(new Label(3, i + 2, bill.getPoNumber()));
            }else{
                excelSheet.addCell(new Label(3, i + 2, ""));
            };
            
            if(bill.getIssueDate()!=null){
                excelSheet.addCell(new Label(4, i + 2, sdf.format(bill.getIssueDate())));
            }else{
                excelSheet.addCell(new Label(4, i + 2, ""));
            };
            
            if(bill.getDueDate()!=null){
                excelSheet.addCell(new Label(5, i + 2, sdf.format(bill.getDueDate())));
            }else{
                excelSheet.addCell(new Label(5, i + 2, ""));
            };
            
            // Pre-tax and tax totals are rounded to the export decimals before they are written
            // and summed.
            if(bill.getTotalNoTax()!=null){
                BigDecimal temp = bill.getTotalNoTax().setScale(dbDecimals, RoundingMode.HALF_UP);
                
                if(!bill.isCancelled())
                sumTotalNoTax = sumTotalNoTax.add(temp);
                
                excelSheet.addCell(new Label(6, i + 2, temp.toPlainString()));
            }else{
                excelSheet.addCell(new Label(6, i + 2, ""));
            };
            
            if(bill.getTotalTax()!=null){
                BigDecimal temp = bill.getTotalTax().setScale(dbDecimals, RoundingMode.HALF_UP);
                
                if(!bill.isCancelled())
                sumTotalTax = sumTotalTax.add(temp);
                
                excelSheet.addCell(new Label(7, i + 2, temp.toPlainString()));
            }else{
                excelSheet.addCell(new Label(7, i + 2, ""));
            };
            
            // Bills flagged without decimals round the grand total to whole units, and that
            // rounded total drives status, balance and the sum.
            int totalDecimals = bill.getFlag().isTotalWithoutDecimals()? 0 : dbDecimals;
            BigDecimal totalAll = BigDecimal.ZERO;
            
            // The grand total cell shows the rounded total at the export decimals, for example
            // 1235 as 1235.00.
            if(bill.getTotalAll()!=null){
                totalAll = bill.getTotalAll().setScale(totalDecimals, RoundingMode.HALF_UP);
                BigDecimal temp = totalAll.setScale(dbDecimals, RoundingMode.HALF_UP);
                
                if(!bill.isCancelled())
                sumTotalAll = sumTotalAll.add(totalAll);
                
                excelSheet.addCell(new Label(8, i + 2, temp.toPlainString()));
                
            }else{
                excelSheet.addCell(new Label(8, i + 2, ""));
            };
            
            // Same status rule as for invoices, using BillPayment's paid total at the export
            // decimals.
            String status = "Partial";
            BigDecimal amountPaid = BillPayment.getPaidTotal(Common.connection.getConnection(), Integer.valueOf(bill.getId()), dbDecimals);
            
            
            if(bill.isCancelled()){
                status = "Cancelled";
            }else if(totalAll.compareTo(amountPaid) == 0 || totalAll.compareTo(amountPaid) == -1 ){
                status = "Paid";
                
            }else if(amountPaid.compareTo(BigDecimal.ZERO)==0 || amountPaid.compareTo(BigDecimal.ZERO)==-1){
                status = "Unpaid";
            };
            
            // Column 9 holds the status and column 10 the paid amount.
            excelSheet.addCell(new Label(9, i + 2, status));

            if(amountPaid!=null){
                BigDecimal temp = amountPaid;
                
                if(!bill.isCancelled())
                sumAmountPaid = sumAmountPaid.add(temp);
                
                excelSheet.addCell(new Label(10, i + 2, temp.toPlainString()));
            }else{
                excelSheet.addCell(new Label(10, i + 2, ""));
            };
            
            boolean negativeBalance = false;
            BigDecimal subTotal = BigDecimal.ZERO;
            subTotal = totalAll.setScale(totalDecimals, RoundingMode.HALF_UP);
            // Balance example: a total of 1000 with 400 paid gives 600.00 and Dr.; with 1200 paid
            // it gives (200.00) and Cr.
            BigDecimal balance = subTotal.subtract(amountPaid);
            balance = balance.setScale(dbDecimals, RoundingMode.HALF_UP);
            
            if(balance!=null){
                negativeBalance = (balance.compareTo(BigDecimal.ZERO) == -1);
                
                if(!bill.isCancelled())
                sumBalance = sumBalance.add(balance);
                
                excelSheet.addCell(new Label(11, i + 2, (negativeBalance? "(" + 
                        balance.setScale(dbDecimals, RoundingMode.HALF_UP).negate().toPlainString() + ")":
                        balance.setScale(dbDecimals, RoundingMode.HALF_UP).toPlainString()
                        )));
            }else{
                excelSheet.addCell(new Label(11, i + 2, ""));
            };
            
            // Cr. marks an overpaid bill and Dr. any other balance, including zero.
            excelSheet.addCell(new Label(12, i + 2, (negativeBalance?"Cr.":"Dr.")));

            // BillPayment.getFirstPaymentDate fills column 13 for every bill.
            String firstPaymentDate = BillPayment.getFirstPaymentDate(Common.connection.getConnection(), bill);
            
            excelSheet.addCell(new Label(13, i + 2, firstPaymentDate));

            excelSheet.addCell(new Label(14, i + 2, ((bill.getInternalNotes() != null) ? bill.getInternalNotes() : "")));
            
            //payments of the bill, one per line
            
            StringBuilder sb = new StringBuilder();
            
            // Payment list from the bill_payments link table, newest first, formatted like the
            // invoice payment list.
            try {
                Dao<BillPaymentEntity, Integer> billPaymentDao = DaoManager.createDao(Common.connection.getConnection(), BillPaymentEntity.class); 
                GenericRawResults<String[]> results = billPaymentDao.queryRaw(
                "SELECT P.id, P.amount, P.type, P.note, P.pay_date FROM payments AS P JOIN bill_payments AS IP ON P.id=IP.payment_id where P.deleted='n' and IP.bill_id="+bill.getId()+" ORDER by P.pay_date DESC");
                List<String[]> firstResult = results.getResults();
                int increment = 1;
                if(firstResult.size()>0) {
                    for (String[] arr : firstResult) {
                        Date payDate = SBConstants.shortDateFormat.parse(arr[4]);
                        String formattedPayDate = Common.monthDayYearFormat.format(payDate);
                        
                        if(!sb.toString().isEmpty()){
                            sb.append("\n");
                        };
                        sb.append(increment);
                        sb.append(". Payment Type: ");
                        sb.append(arr[2]);
                        sb.append("; Amount: ");
                        sb.append(bill.getCompanyDetails().getCurrency().getSymbol());
                        sb.append(new BigDecimal(arr[1]==null?"0":arr[1]).setScale(2, RoundingMode.HALF_UP));
                        sb.append("; Payment Date: ");
                        sb.append(formattedPayDate);
                        sb.append("; Notes: ");
                        sb.append((arr[3].isEmpty())?"None":arr[3]);
                        increment++;
                    }
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            
            // The payments cell copies the format of column 12 in the same row before turning on
            // wrapping and left alignment.
            CellFormat paymentsCellFormat = excelSheet.getCell(12, i + 2).getCellFormat();
            WritableFont font2 = new WritableFont(paymentsCellFormat.getFont());
            WritableCellFormat formatOfPayments = new WritableCellFormat(paymentsCellFormat);

            formatOfPayments.setFont(font2);
            formatOfPayments.setWrap(true);
            formatOfPayments.setAlignment(Alignment.LEFT);

            excelSheet.addCell(new Label(15, i + 2, sb.toString(), formatOfPayments));
        
        }
        
        // The period headline goes at row 0 after the data, and its format becomes the base for
        // the bold totals.
        excelSheet.addCell(new Label(0, 0, exportPeriod));
        
        CellFormat docTypeCellFormat = excelSheet.getCell(0, 0).getCellFormat();
        WritableFont font2 = new WritableFont(docTypeCellFormat.getFont());
        WritableCellFormat formatOfExportPeriod = new WritableCellFormat(docTypeCellFormat);

        font2.setBoldStyle(WritableFont.BOLD);
        
        formatOfExportPeriod.setFont(font2);
        formatOfExportPeriod.setWrap(true);
        formatOfExportPeriod.setAlignment(Alignment.CENTRE);

        // The totals row is one blank row below the last bill.
        excelSheet.addCell(new Label(0, bills.size()+3, "TOTAL BILLS", formatOfExportPeriod));
        
        // Sums cover pre-tax total, tax, grand total, paid and balance; other columns stay empty.
        excelSheet.addCell(new Label(6, bills.size()+3, sumTotalNoTax.toPlainString(), formatOfExportPeriod));
        excelSheet.addCell(new Label(7, bills.size()+3, sumTotalTax.toPlainString(), formatOfExportPeriod));
        excelSheet.addCell(new Label(8, bills.size()+3, sumTotalAll.setScale(dbDecimals, RoundingMode.HALF_UP).toPlainString(), formatOfExportPeriod));
        excelSheet.addCell(new Label(10, bills.size()+3, sumAmountPaid.toPlainString(), formatOfExportPeriod));
        excelSheet.addCell(new Label(11, bills.size()+3, sumBalance.toPlainString(), formatOfExportPeriod));
        
        
        wb.write();
        wb.close();
    }

    
    /**
     * GST expense sheet. Each row holds vendor, GSTIN, number, date, pre-tax total, CGST/SGST/IGST
     * from the expense's tax breakdown, grand total and notes. Every listed expense is summed,
     * with no cancelled test.
     */
    public static void exportExpensesGst(File fileName, ArrayList<NameType> fieldNames, ArrayList<Integer> ids, String exportPeriod) throws IOException, WriteException, SQLException {
        WritableWorkbook wb = Workbook.createWorkbook(fileName);
        
        writeColumns(wb, fieldNames, "Expenses", 1);
        
        WritableSheet excelSheet = wb.getSheet("Expenses");
        
        Integer dbDecimals = 2;
        try {
            Flag flagData = Flag.findLatestFlag(Common.connection.getConnection());
            dbDecimals = flagData.getDecimals();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        Dao<ExpenseEntity, Integer> expenseDao = DaoManager.createDao(Common.connection.getConnection(), ExpenseEntity.class);  
        PreparedQuery<ExpenseEntity> preparedExpenseQuery = expenseDao.queryBuilder().orderByRaw(buildOrderBy(ids))
                .where()
                .in("id", ids.toArray())
                .prepare();
        List<ExpenseEntity> expense = expenseDao.query(preparedExpenseQuery);
        
        SimpleDateFormat sdf = new SimpleDateFormat(Common.dateFormatPattern.replace(" ", ""));
        
        // Sums start at the export scale, so the printed totals carry that many decimals even when
        // nothing is added.
        BigDecimal sumTotalNoTax = BigDecimal.ZERO.setScale(dbDecimals, RoundingMode.HALF_UP);
        BigDecimal sumTotalCgst = BigDecimal.ZERO.setScale(dbDecimals, RoundingMode.HALF_UP);
        BigDecimal sumTotalSgst = BigDecimal.ZERO.setScale(dbDecimals, RoundingMode.HALF_UP);
        BigDecimal sumTotalIgst = BigDecimal.ZERO.setScale(dbDecimals, RoundingMode.HALF_UP);
        BigDecimal sumTotalAll = BigDecimal.ZERO.setScale(dbDecimals, RoundingMode.HALF_UP);
        
        for (int i = 0; i < expense.size(); i++) {
            Expense e = new Expense(expense.get(i));
            
            if(e.getVendorName()!=null){
                excelSheet.addCell(new Label(0, i + 2, e.getVendorName()));
            }else{
                excelSheet.addCell(new Label(0, i + 2, ""));
            };

            if(e.getVendor().getGstin()!=null){
                excelSheet.addCell(new Label(1, i + 2, e.getVendor().getGstin()));
            }else{
                excelSheet.addCell(new Label(1, i + 2, ""));
            };
            
            if(e.getNumber()!=null){
                excelSheet.addCell(new Label(2, i + 2, e.getNumber()));
            }else{
                excelSheet.addCell(new Label(2, i + 2, ""));
            };
            
            if(e.getIssueDate()!=null){
                excelSheet.addCell(new Label(3, i + 2, sdf.format(e.getIssueDate())));
            }else{
                excelSheet.addCell(new Label(3, i + 2, ""));
            };
            
            // The pre-tax total is rounded to the export decimals and summed for every expense.
            BigDecimal temp = e.getTotalNoTax().setScale(dbDecimals, RoundingMode.HALF_UP);
            
            if(temp!=null){
                sumTotalNoTax = sumTotalNoTax.add(temp);
                excelSheet.addCell(new Label(4, i + 2,temp.toPlainString()));
            }else{
                excelSheet.addCell(new Label(4, i + 2, ""));
            };
            

            // The GST cells are filled only when the expense has a total tax. Otherwise the three
            // cells stay empty and add nothing to the sums.
            if(e.getTotalTax()!=null){
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal sgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;

                // getTaxesTotals is read by position: 0 CGST, 1 SGST, 2 IGST. A null entry counts
                // as zero.
                BigDecimal[] gst = e.getTaxesTotals();

                if(gst[0]!=null){
                    cgst = gst[0];
                };

                if(gst[1]!=null){
                    sgst = gst[1];
                };

                if(gst[2]!=null){
                    igst = gst[2];
                };

                    sumTotalCgst = sumTotalCgst.add(cgst);
                    sumTotalSgst = sumTotalSgst.add(sgst);
                    sumTotalIgst = sumTotalIgst.add(igst);
                
                excelSheet.addCell(new Label(5, i + 2, cgst.toPlainString()));
                excelSheet.addCell(new Label(6, i + 2, sgst.toPlainString()));
                excelSheet.addCell(new Label(7, i + 2, igst.toPlainString()));
            }else{
                excelSheet.addCell(new Label(5, i + 2, ""));
                excelSheet.addCell(new Label(6, i + 2, ""));
                excelSheet.addCell(new Label(7, i + 2, ""));
            };
            
            // Expenses flagged without decimals round the grand total to whole units before it is
            // written and summed.
            int totalDecimals = e.getFlag().isTotalWithoutDecimals()? 0 : dbDecimals;
            
            BigDecimal totalAll = BigDecimal.ZERO;
            
            if(e.getTotalAll()!=null){
                totalAll = e.getTotalAll().setScale(totalDecimals, RoundingMode.HALF_UP);
                BigDecimal total = totalAll.setScale(dbDecimals, RoundingMode.HALF_UP);
                
                // The rounded grand total is what is summed, so whole-unit expenses add whole
                // units.
                sumTotalAll = sumTotalAll.add(totalAll);
                
                excelSheet.addCell(new Label(8, i + 2, total.toPlainString()));
            }else{
                excelSheet.addCell(new Label(8, i + 2, ""));
            };

            excelSheet.addCell(new Label(9, i + 2, ((e.getInternalNotes() != null) ? e.getInternalNotes() : "")));

        }
        
        excelSheet.addCell(new Label(0, 0, exportPeriod));
        
        CellFormat docTypeCellFormat = excelSheet.getCell(0, 0).getCellFormat();
        WritableFont font2 = new WritableFont(docTypeCellFormat.getFont());
        WritableCellFormat formatOfExportPeriod = new WritableCellFormat(docTypeCellFormat);

        font2.setBoldStyle(WritableFont.BOLD);
        
        formatOfExportPeriod.setFont(font2);
        formatOfExportPeriod.setWrap(true);
        formatOfExportPeriod.setAlignment(Alignment.CENTRE);

        // The totals row is one blank row below the last expense.
        excelSheet.addCell(new Label(0, expense.size()+3, "TOTAL EXPENSES", formatOfExportPeriod));
        
        excelSheet.addCell(new Label(4, expense.size()+3, sumTotalNoTax.toPlainString(), formatOfExportPeriod));
        excelSheet.addCell(new Label(5, expense.size()+3, sumTotalCgst.toPlainString(), formatOfExportPeriod));
        excelSheet.addCell(new Label(6, expense.size()+3, sumTotalSgst.toPlainString(), formatOfExportPeriod));
        excelSheet.addCell(new Label(7, expense.size()+3, sumTotalIgst.toPlainString(), formatOfExportPeriod));
        excelSheet.addCell(new Label(8, expense.size()+3, sumTotalAll.setScale(dbDecimals, RoundingMode.HALF_UP).toPlainString(), formatOfExportPeriod));
        
        wb.write();
        wb.close();
    }

    
    /**
     * VAT expense sheet: like the GST version, but with the vendor's VAT number and one total tax
     * column instead of the GST split.
     */
    public static void exportExpensesVat(File fileName, ArrayList<NameType> fieldNames, ArrayList<Integer> ids, String exportPeriod) throws IOException, WriteException, SQLException {
        WritableWorkbook wb = Workbook.createWorkbook(fileName);
        
        writeColumns(wb, fieldNames, "Expenses", 1);
        
        WritableSheet excelSheet = wb.getSheet("Expenses");
        
        Integer dbDecimals = 2;
        try {
            Flag flagData = Flag.findLatestFlag(Common.connection.getConnection());
            dbDecimals = flagData.getDecimals();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        
        Dao<ExpenseEntity, Integer> expenseDao = DaoManager.createDao(Common.connection.getConnection(), ExpenseEntity.class);  
        PreparedQuery<ExpenseEntity> preparedQuery = expenseDao.queryBuilder().orderByRaw(buildOrderBy(ids))
                .where()
                .in("id", ids.toArray())
                .prepare();
        List<ExpenseEntity> expenses = expenseDao.query(preparedQuery);
        
        SimpleDateFormat sdf = new SimpleDateFormat(Common.dateFormatPattern.replace(" ", ""));
        
        BigDecimal sumTotalNoTax = BigDecimal.ZERO.setScale(dbDecimals, RoundingMode.HALF_UP);
        BigDecimal sumTotalTax = BigDecimal.ZERO.setScale(dbDecimals, RoundingMode.HALF_UP);
        BigDecimal sumTotalAll = BigDecimal.ZERO.setScale(dbDecimals, RoundingMode.HALF_UP);
        
        for (int i = 0; i < expenses.size(); i++) {
            Expense e = new Expense(expenses.get(i));
            if(e.getVendorName()!=null){
                excelSheet.addCell(new Label(0, i + 2, e.getVendorName()));
            }else{
                excelSheet.addCell(new Label(0, i + 2, ""));
            };

            if(e.getVendor().getVatNumber()!=null){
                excelSheet.addCell(new Label(1, i + 2, e.getVendor().getVatNumber()));
            }else{
                excelSheet.addCell(new Label(1, i + 2, ""));
            };
            
            if(e.getNumber()!=null){
                excelSheet.addCell(new Label(2, i + 2, e.getNumber()));
            }else{
                excelSheet.addCell(new Label(2, i + 2, ""));
            };
            if(e.getIssueDate()!=null){
                excelSheet.addCell(new Label(3, i + 2, sdf.format(e.getIssueDate())));
            }else{
                excelSheet.addCell(new Label(3, i + 2, ""));
            };
            
            // The pre-tax total is always written and summed here, rounded to the export decimals.
            BigDecimal temp = e.getTotalNoTax().setScale(dbDecimals, RoundingMode.HALF_UP);
            
            sumTotalNoTax = sumTotalNoTax.add(temp);
            
            excelSheet.addCell(new Label(4, i + 2, temp.toPlainString()));
            
            // Single total tax column: rounded, written and summed when present, otherwise empty.
            if(e.getTotalTax()!=null){
                temp = e.getTotalTax().setScale(dbDecimals, RoundingMode.HALF_UP);
            
                sumTotalTax = sumTotalTax.add(temp);
                excelSheet.addCell(new Label(5, i + 2, temp.toPlainString()));
            }else{
                excelSheet.addCell(new Label(5, i + 2, ""));
            };
            
            int totalDecimals = e.getFlag().isTotalWithoutDecimals()? 0 : dbDecimals;
            
            BigDecimal totalAll = BigDecimal.ZERO;
            
            if(e.getTotalAll()!=null){
                totalAll = e.getTotalAll().setScale(totalDecimals, RoundingMode.HALF_UP);
                temp = totalAll.setScale(dbDecimals, RoundingMode.HALF_UP);
                
                sumTotalAll = sumTotalAll.add(totalAll);
                
                excelSheet.addCell(new Label(6, i + 2, temp.toPlainString()));
            }else{
                excelSheet.addCell(new Label(6, i + 2, ""));
            };

            excelSheet.addCell(new Label(7, i + 2, ((e.getInternalNotes() != null) ? e.getInternalNotes() : "")));

        }
        
        excelSheet.addCell(new Label(0, 0, exportPeriod));
        
        CellFormat docTypeCellFormat = excelSheet.getCell(0, 0).getCellFormat();
        WritableFont font2 = new WritableFont(docTypeCellFormat.getFont());
        WritableCellFormat formatOfExportPeriod = new WritableCellFormat(docTypeCellFormat);

        font2.setBoldStyle(WritableFont.BOLD);
        
        formatOfExportPeriod.setFont(font2);
        formatOfExportPeriod.setWrap(true);
        formatOfExportPeriod.setAlignment(Alignment.CENTRE);

        excelSheet.addCell(new Label(0, expenses.size()+3, "TOTAL EXPENSES", formatOfExportPeriod));
        
        // Sums for pre-tax total, tax and grand total on the totals row.
        excelSheet.addCell(new Label(4, expenses.size()+3, sumTotalNoTax.toPlainString(), formatOfExportPeriod));
        excelSheet.addCell(new Label(5, expenses.size()+3, sumTotalTax.toPlainString(), formatOfExportPeriod));
        excelSheet.addCell(new Label(6, expenses.size()+3, sumTotalAll.setScale(dbDecimals, RoundingMode.HALF_UP).toPlainString(), formatOfExportPeriod));
        
        wb.write();
        wb.close();
    }


    /**
     * GST bill sheet. It extends the bill list with vendor invoice number, shipping, discount,
     * taxable amount, tax split with cess, TDS and TCS. Bills without a GST type fall back to the
     * GST type of the purchase order they were converted from. Bills with neither show their total
     * tax in column 11, which is hidden when no bill needs it.
     */
    public static void exportBills2(File output, ArrayList<NameType> columns, ArrayList<Integer> ids, String selectedInterval) throws IOException, WriteException, SQLException {
        WritableWorkbook workbook = Workbook.createWorkbook(output);
        String sheetName = "Documents";
        writeColumns(workbook, columns, sheetName, 1);
        WritableSheet worksheet = workbook.getSheet(sheetName);

        Integer decimals = 2;
        //Decimals
        try {
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            decimals = flag.getDecimals();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Bills load through the DAO in the order of ids via buildOrderBy.
        Dao<BillEntity, Integer> billDao = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);

        QueryBuilder<BillEntity, Integer> orderBy = billDao.queryBuilder().orderByRaw(buildOrderBy(ids));
        List<BillEntity> query = billDao.query(orderBy.where().in("id", ids.toArray()).prepare());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Common.dateFormatPattern.replace(" ", ""));
        BigDecimal totalNoTaxTotal = BigDecimal.ZERO;
        BigDecimal totalTaxTotal = BigDecimal.ZERO;
        BigDecimal cgstTotal = BigDecimal.ZERO;
        BigDecimal sgstTotal = BigDecimal.ZERO;
        BigDecimal igstTotal = BigDecimal.ZERO;
        BigDecimal cessTotal = BigDecimal.ZERO;
        BigDecimal totalAllTotal = BigDecimal.ZERO;
        BigDecimal totalPaidTotal = BigDecimal.ZERO;
        BigDecimal totalBalanceTotal = BigDecimal.ZERO;
        totalNoTaxTotal.setScale(decimals, RoundingMode.HALF_UP);
        totalTaxTotal.setScale(decimals, RoundingMode.HALF_UP);
        cgstTotal.setScale(decimals, RoundingMode.HALF_UP);
        sgstTotal.setScale(decimals, RoundingMode.HALF_UP);
        igstTotal.setScale(decimals, RoundingMode.HALF_UP);
        cessTotal.setScale(decimals, RoundingMode.HALF_UP);
        totalAllTotal.setScale(decimals, RoundingMode.HALF_UP);
        totalPaidTotal.setScale(decimals, RoundingMode.HALF_UP);
        totalBalanceTotal.setScale(decimals, RoundingMode.HALF_UP);

        // Stays true while every taxed bill has a GST type. Any bill shown with a plain total tax
        // makes the Tax column visible.
        boolean fullHideTax = true;
        for (int i = 0; i < query.size(); i++) {
            Bill bill = new Bill(query.get(i));

            //Vendor
            if (bill.getVendorName() != null) {
                Label vendorNameCell = new Label(0, i + 2, bill.getVendorName());
                worksheet.addCell(vendorNameCell);
            } else {
                Label vendorNameCell = new Label(0, i + 2, "");
                worksheet.addCell(vendorNameCell);
            }
            //Vendor GSTIN
            if (bill.getVendor().getGstin() != null) {
                Label vendorGst = new Label(1, i + 2, bill.getVendor().getGstin());
                worksheet.addCell(vendorGst);
            } else {
                Label vendorGst = new Label(1, i + 2, "");
                worksheet.addCell(vendorGst);
            }
            //Bill Number
            if (bill.getNumber() != null) {
                Label invoiceNumberCell = new Label(2, i + 2, bill.getNumber());
                worksheet.addCell(invoiceNumberCell);
            } else {
                Label invoiceNumberCell = new Label(2, i + 2, "");
                worksheet.addCell(invoiceNumberCell);
            }

            //Vendor Invoice Number
            if (bill.getInvoiceNumber() != null) {
                Label invoiceNumberCell = new Label(3, i + 2, bill.getInvoiceNumber());
                worksheet.addCell(invoiceNumberCell);
            } else {
                Label invoiceNumberCell = new Label(3, i + 2, "");
                worksheet.addCell(invoiceNumberCell);
            }

            //PO Number
            if (bill.getPoNumber() != null) {
                Label poNumberCell = new Label(4, i + 2, bill.getPoNumber());
                worksheet.addCell(poNumberCell);
            } else {
                Label poNumberCell = new Label(4, i + 2, "");
                worksheet.addCell(poNumberCell);
            }

            //Bill Date
            if (bill.getIssueDate() != null) {
                Label createdDate = new Label(5, i + 2, simpleDateFormat.format(bill.getIssueDate()));
                worksheet.addCell(createdDate);
            } else {
                Label createdDate = new Label(5, i + 2, "");
                worksheet.addCell(createdDate);
            }

            //Due Date
            if (bill.getDueDate() != null) {
                Label dueDate = new Label(6, i + 2, simpleDateFormat.format(bill.getDueDate()));
                worksheet.addCell(dueDate);
            } else {
                Label dueDate = new Label(6, i + 2, "");
                worksheet.addCell(dueDate);
            }

            //Shipping
            BigDecimal shippingTotal = BigDecimal.ZERO;
            BigDecimal shippingTax = BigDecimal.ZERO;
            // Shipping is shown only when the flag enables it and a price is set. A shipping tax
            // other than the application default is applied through Tax.applyTax, which returns
            // [price, tax].
            if (bill.getFlag().isShowShipping()) {
                if (bill.getFlag().getShippingPrice() != null) {
                    shippingTotal = bill.getFlag().getShippingPrice().setScale(decimals, RoundingMode.HALF_UP);
                    if (bill.getShippingTax() != null && bill.getShippingTax().getId() != Common.defaultTax.getId()) {
                        BigDecimal[] bd = Tax.applyTax(shippingTotal, shippingTax, bill.getShippingTax(), bill.getFlag().isInclusiveTax());
                        shippingTotal = bd[0];
                        shippingTax = bd[1];
                    }
                }
            }

            // The shipping cell is blank when shipping is zero.
            if (shippingTotal.compareTo(BigDecimal.ZERO) > 0) {
                Label shippingLabel = new Label(7, i + 2, shippingTotal.toPlainString());
                worksheet.addCell(shippingLabel);
            } else {
                Label shippingLabel = new Label(7, i + 2, "");
                worksheet.addCell(shippingLabel);
            }

            //Subtotal
            if (bill.getTotalNoTax() != null) {
                BigDecimal totalNoTax = bill.getTotalNoTax().setScale(decimals, RoundingMode.HALF_UP);
                if (!bill.isCancelled()) {
                    totalNoTaxTotal = totalNoTaxTotal.add(totalNoTax);
                }
                Label sub_total = new Label(8, i + 2, totalNoTax.toPlainString());
                worksheet.addCell(sub_total);
            } else {
                Label sub_total = new Label(8, i + 2, "");
                worksheet.addCell(sub_total);
            }

            //Discount
            BigDecimal discount = bill.getGstType() != null ? bill.getTotalDiscountGst() : bill.getTotalDiscount();

            // Taxable amount is the pre-tax total minus the discount. GST bills use the GST
            // discount and others the plain discount, for example 1000.00 - 50.00 = 950.00.
            BigDecimal total = bill.getTotalNoTax().setScale(decimals, RoundingMode.HALF_UP);

            // A missing discount leaves the taxable amount equal to the rounded pre-tax total.
            if (discount != null) {
                discount = discount.setScale(decimals, RoundingMode.HALF_UP);
                total = total.subtract(discount).setScale(decimals, RoundingMode.HALF_UP);
                Label discountLabel = new Label(9, i + 2, discount.toPlainString());
                worksheet.addCell(discountLabel);
            } else {
                Label discountLabel = new Label(9, i + 2, "");
                worksheet.addCell(discountLabel);
            }

            //Taxable Amount
            if (total != null) {
                Label taxableAmount = new Label(10, i + 2, total.toPlainString());
                worksheet.addCell(taxableAmount);
            } else {
                Label taxableAmount = new Label(10, i + 2, "");
                worksheet.addCell(taxableAmount);
            }

            String gstType = null;

            //Tax
            if (bill.getTotalTax() != null) {
                // Tax fills columns 11-15: the plain total in 11 and the split parts in 12-15,
                // with zeros wherever the chosen branch does not set a value.
                BigDecimal tax_total = bill.getTotalTax().setScale(decimals, RoundingMode.HALF_UP);
                BigDecimal cgstValue = BigDecimal.ZERO;
                BigDecimal sgstValue = BigDecimal.ZERO;
                BigDecimal igstValue = BigDecimal.ZERO;
                BigDecimal cessValue = BigDecimal.ZERO;

                BigDecimal totalTaxValue = BigDecimal.ZERO;
                gstType = bill.getGstType();
                if (gstType == null) {
                    //Fall back to the GST type of the purchase order this bill was converted from.
                    try {
                        // A conversion lookup that fails is printed, and the bill keeps no GST
                        // type.
                        PurchaseOrderConversion pc = PurchaseOrderConversion.findByBillId(Common.connection.getConnection(), bill.getId());
                        if (pc != null && pc.getPurchaseOrder() != null) {
                            gstType = pc.getPurchaseOrder().getGstType();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                // Without any GST type, the whole tax goes to column 11 and its sum. With one,
                // getTaxesTotals supplies CGST, SGST, IGST and cess by position, with nulls
                // counting as zero.
                if (gstType == null) {
                    totalTaxValue = tax_total;
                    fullHideTax = false;
                    if (!bill.isCancelled()) {
                        totalTaxTotal = totalTaxTotal.add(totalTaxValue);
                    }
                } else {
                    BigDecimal[] taxes = bill.getTaxesTotals();
                    if (taxes[0] != null) {
                        cgstValue = taxes[0];
                    }
                    if (taxes[1] != null) {
                        sgstValue = taxes[1];
                    }
                    if (taxes[2] != null) {
                        igstValue = taxes[2];
                    }
                    if (taxes[3] != null) {
                        cessValue = taxes[3];
                    }

                    if (!bill.isCancelled()) {
                        cgstTotal = cgstTotal.add(cgstValue);
                        sgstTotal = sgstTotal.add(sgstValue);
                        igstTotal = igstTotal.add(igstValue);
                        cessTotal = cessTotal.add(cessValue);
                    }
                }

                Label taxLabel = new Label(11, i + 2, totalTaxValue.toPlainString());
                worksheet.addCell(taxLabel);
                Label cgstLabel = new Label(12, i + 2, cgstValue.toPlainString());
                worksheet.addCell(cgstLabel);
                Label sgstLabel = new Label(13, i + 2, sgstValue.toPlainString());
                worksheet.addCell(sgstLabel);
                Label igstLabel = new Label(14, i + 2, igstValue.toPlainString());
                worksheet.addCell(igstLabel);
                Label cessLabel = new Label(15, i + 2, cessValue.toPlainString());
                worksheet.addCell(cessLabel);

            } else {
                Label taxLabel = new Label(11, i + 2, "");
                worksheet.addCell(taxLabel);
                Label cgstLabel = new Label(12, i + 2, "");
                worksheet.addCell(cgstLabel);
                Label sgstLabel = new Label(13, i + 2, "");
                worksheet.addCell(sgstLabel);
                Label igstLabel = new Label(14, i + 2, "");
                worksheet.addCell(igstLabel);
                Label cessLabel = new Label(15, i + 2, "");
                worksheet.addCell(cessLabel);
            }

            BigDecimal tds = BigDecimal.ZERO;
            BigDecimal tcs = BigDecimal.ZERO;
            // Tax at source is (taxable amount - shipping) x percent / 100, at the export
            // decimals. Type 0 goes to TDS and every other type to TCS. For example, taxable 950
            // with shipping 50 at 1% gives 9.00.
            if (bill.isTaxSourceEnabled()) {
                BigDecimal taxSourceValue = total.subtract(shippingTotal).multiply(bill.getTaxSource()).divide(HUNDRED).setScale(decimals, RoundingMode.HALF_UP);
                if (0 == bill.getTaxSourceType()) {
                    tds = taxSourceValue;
                } else {
                    tcs = taxSourceValue;
                }
            }

            // Both TDS and TCS cells are always written, as 0 when tax at source is off.
            Label tdsLabel = new Label(16, i + 2, tds.toPlainString());
            worksheet.addCell(tdsLabel);
            Label tcsLabel = new Label(17, i + 2, tcs.toPlainString());
            worksheet.addCell(tcsLabel);

            //Grand Total
            int totalDecimals = bill.getFlag().isTotalWithoutDecimals() ? 0 : decimals;
            BigDecimal totalAll = BigDecimal.ZERO;
            // The grand total is rounded to whole units when flagged, then written at the export
            // decimals and summed for non-cancelled bills.
            if (bill.getTotalAll() != null) {
                totalAll = bill.getTotalAll().setScale(totalDecimals, RoundingMode.HALF_UP);
                if (!bill.isCancelled()) {
                    totalAllTotal = totalAllTotal.add(totalAll);
                }
                Label totalAllCell = new Label(18, i + 2, totalAll.setScale(decimals, RoundingMode.HALF_UP).toPlainString());
                worksheet.addCell(totalAllCell);
            } else {
                Label totalAllCell = new Label(18, i + 2, "");
                worksheet.addCell(totalAllCell);
            }

            String status = "Partial";

            //Status
            BigDecimal totalPaidById = BillPayment.getPaidTotal(Common.connection.getConnection(), bill.getId(), decimals);
            // Status order as elsewhere: Cancelled, Paid, Unpaid, otherwise Partial.
            if (bill.isCancelled()) {
                status = "Cancelled";
            } else if (totalAll.compareTo(totalPaidById) == 0 || totalAll.compareTo(totalPaidById) == -1) {
                status = "Paid";
            } else if (totalPaidById.compareTo(BigDecimal.ZERO) == 0 || totalPaidById.compareTo(BigDecimal.ZERO) == -1) {
                status = "Unpaid";
            }
            Label statusCell = new Label(19, i + 2, status);
            worksheet.addCell(statusCell);

            //Paid
            if (totalPaidById != null) {
                if (!bill.isCancelled()) {
                    totalPaidTotal = totalPaidTotal.add(totalPaidById);
                }

                Label totalPaidCell = new Label(20, i + 2, totalPaidById.toPlainString());
                worksheet.addCell(totalPaidCell);
            } else {
                Label totalPaidCell = new Label(20, i + 2, "");
                worksheet.addCell(totalPaidCell);
            }

            //Balance
            boolean isNegativeBalance = false;
            // The balance comes from the rounded total. A negative balance gets parentheses and
            // Cr.
            BigDecimal amount_round = totalAll.setScale(totalDecimals, RoundingMode.HALF_UP);
            BigDecimal amount_balance = amount_round.subtract(totalPaidById).setScale(decimals, RoundingMode.HALF_UP);
            if (amount_balance != null) {
                isNegativeBalance = amount_balance.compareTo(BigDecimal.ZERO) == -1;
                if (!bill.isCancelled()) {
                    totalBalanceTotal = totalBalanceTotal.add(amount_balance);
                }
                Label totalBalanceCell = new Label(21, i + 2, isNegativeBalance ? ("(" + amount_balance.setScale(decimals, RoundingMode.HALF_UP).negate().toPlainString() + ")") : amount_balance.setScale(decimals, RoundingMode.HALF_UP).toPlainString());
                worksheet.addCell(totalBalanceCell);
            } else {
                Label totalBalanceCell = new Label(21, i + 2, "");
                worksheet.addCell(totalBalanceCell);
            }

            Label balanceTypeCell = new Label(22, i + 2, isNegativeBalance ? "Cr." : "Dr.");
            worksheet.addCell(balanceTypeCell);

            //Paid Date
            String paidDate = BillPayment.getFirstPaymentDate(Common.connection.getConnection(), bill);
            // Column 23 takes the date text from BillPayment.getFirstPaymentDate.
            Label paidDateLabel = new Label(23, i + 2, paidDate);
            worksheet.addCell(paidDateLabel);

            //Notes
            Label noteCell = new Label(24, i + 2, bill.getInternalNotes() != null ? bill.getInternalNotes() : "");
            worksheet.addCell(noteCell);

            //Payments
            StringBuilder payments = new StringBuilder();
            try {
                Dao<BillPaymentEntity, Integer> billPaymentDao = DaoManager.createDao(Common.connection.getConnection(), BillPaymentEntity.class);
                // Bill payments newest first, from the bill_payments link table, numbered and
                // formatted like the other payment lists.
                GenericRawResults<String[]> rawResults = billPaymentDao.queryRaw("SELECT P.id, P.amount, P.type, P.note, P.pay_date FROM payments AS P JOIN bill_payments AS IP ON P.id=IP.payment_id where P.deleted='n' and IP.bill_id=" + bill.getId() + " ORDER by P.pay_date DESC", new String[]{});
                List<String[]> results = rawResults.getResults();
                int count = 1;
                if (results.size() > 0) {
                    for (String[] item : results) {
                        SimpleDateFormat format = SBConstants.shortDateFormat;
                        Date p = format.parse(item[4]);
                        SimpleDateFormat formatter = Common.monthDayYearFormat;
                        String formattedDate = formatter.format(p);
                        if (!payments.toString().isEmpty()) {
                            payments.append("\n");
                        }
                        payments.append(count).append(". ").append("Payment Type: ");
                        payments.append(item[2]).append("; ").append("Amount: ").append(bill.getCompanyDetails().getCurrency().getSymbol());
                        payments.append(new BigDecimal(item[1] == null ? "0" : item[1]).setScale(2, RoundingMode.HALF_UP)).append("; ");
                        payments.append("Payment Date: ").append(formattedDate).append("; ").append("Notes: ");
                        payments.append(item[3].isEmpty() ? "None" : item[3]);
                        count++;
                    }
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            // The payments cell format is copied from column 16 of the same row before turning on
            // wrapping and left alignment.
            CellFormat out_format = worksheet.getCell(16, i + 2).getCellFormat();
            WritableFont out_font = new WritableFont(out_format.getFont());
            WritableCellFormat out_cell_format = new WritableCellFormat(out_format);
            out_cell_format.setFont(out_font);
            out_cell_format.setWrap(true);
            out_cell_format.setAlignment(Alignment.LEFT);
            Label paymentCell = new Label(25, i + 2, payments.toString(), out_cell_format);
            worksheet.addCell(paymentCell);
        }

        // Column 11 is hidden when no bill needed the plain tax figure.
        if (fullHideTax) {
            CellView hiddenTax = new CellView();
            hiddenTax.setHidden(true);
            worksheet.setColumnView(11, hiddenTax);
        }
        Label dateInterval = new Label(0, 0, selectedInterval);
        worksheet.addCell(dateInterval);

        CellFormat original_format = worksheet.getCell(0, 0).getCellFormat();
        WritableFont font = new WritableFont(original_format.getFont());
        WritableCellFormat cell_format = new WritableCellFormat(original_format);
        font.setBoldStyle(WritableFont.BOLD);
        cell_format.setFont(font);
        cell_format.setWrap(true);
        cell_format.setAlignment(Alignment.CENTRE);

        // The totals row is one blank row below the last bill.
        Label total_label = new Label(0, query.size() + 3, "TOTAL BILLS", cell_format);
        worksheet.addCell(total_label);
        Label total_no_tax = new Label(8, query.size() + 3, totalNoTaxTotal.toPlainString(), cell_format);
        worksheet.addCell(total_no_tax);
        Label total_tax = new Label(11, query.size() + 3, totalTaxTotal.toPlainString(), cell_format);
        worksheet.addCell(total_tax);

        Label cgstTotalLabel = new Label(12, query.size() + 3, cgstTotal.toPlainString(), cell_format);
        worksheet.addCell(cgstTotalLabel);
        Label sgstTotalLabel = new Label(13, query.size() + 3, sgstTotal.toPlainString(), cell_format);
        worksheet.addCell(sgstTotalLabel);
        Label igstTotalLabel = new Label(14, query.size() + 3, igstTotal.toPlainString(), cell_format);
        worksheet.addCell(igstTotalLabel);
        Label cessTotalLabel = new Label(15, query.size() + 3, cessTotal.toPlainString(), cell_format);
        worksheet.addCell(cessTotalLabel);

        // The grand total sum is rounded to the export decimals on output; the other sums print at
        // their accumulated scale.
        Label totalAllLabel = new Label(18, query.size() + 3, totalAllTotal.setScale(decimals, RoundingMode.HALF_UP).toPlainString(), cell_format);
        worksheet.addCell(totalAllLabel);
        Label totalPaidLabel = new Label(20, query.size() + 3, totalPaidTotal.toPlainString(), cell_format);
        worksheet.addCell(totalPaidLabel);
        Label totalBalanceLabel = new Label(21, query.size() + 3, totalBalanceTotal.toPlainString(), cell_format);
        worksheet.addCell(totalBalanceLabel);

        workbook.write();
        workbook.close();
    }


    /**
     * Credit note sheet: client, number, issue date, linked invoice number, taxable value, tax
     * columns, grand total and status name. The period goes at row 0 and the header at row 1, with
     * no totals row. GST-model notes split their tax less cess into CGST/SGST or IGST. Older notes
     * put their whole tax in column 5, which is hidden when no note needs it.
     */
    public static void exportCreditNotes(File output, ArrayList<NameType> columns, ArrayList<Integer> ids, String selectedInterval) throws IOException, WriteException, SQLException {
        WritableWorkbook workbook = Workbook.createWorkbook(output);
        String sheetName = "Documents";
        writeColumns(workbook, columns, sheetName, 1);
        WritableSheet worksheet = workbook.getSheet(sheetName);

        Integer decimals = 2;
        //Decimals
        try {
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            decimals = flag.getDecimals();
        } catch (Exception exception) {
        }
        Dao<CreditNoteEntity, Integer> creditNoteDao = DaoManager.createDao(Common.connection.getConnection(), CreditNoteEntity.class);

        QueryBuilder<CreditNoteEntity, Integer> orderBy = creditNoteDao.queryBuilder().orderByRaw(buildOrderBy(ids));
        List<CreditNoteEntity> query = creditNoteDao.query(orderBy.where().in("id", ids.toArray()).prepare());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Common.dateFormatPattern.replace(" ", ""));
        boolean fullHideTax = true;
        for (int i = 0; i < query.size(); i++) {
            CreditNote cn = new CreditNote(query.get(i));
            //Client
            if (cn.getClientName() != null) {
                Label vendorNameCell = new Label(0, i + 2, cn.getClientName());
                worksheet.addCell(vendorNameCell);
            } else {
                Label vendorNameCell = new Label(0, i + 2, "");
                worksheet.addCell(vendorNameCell);
            }

            //Credit Note Number
            if (cn.getNumber() != null) {
                Label invoiceNumberCell = new Label(1, i + 2, cn.getNumber());
                worksheet.addCell(invoiceNumberCell);
            } else {
                Label invoiceNumberCell = new Label(1, i + 2, "");
                worksheet.addCell(invoiceNumberCell);
            }

            //Issue Date
            if (cn.getIssueDate() != null) {
                Label createdDate = new Label(2, i + 2, simpleDateFormat.format(cn.getIssueDate()));
                worksheet.addCell(createdDate);
            } else {
                Label createdDate = new Label(2, i + 2, "");
                worksheet.addCell(createdDate);
            }

            //Inv No
            if (cn.getInvoiceNumber() != null) {
                Label invoiceNumberCell = new Label(3, i + 2, cn.getInvoiceNumber());
                worksheet.addCell(invoiceNumberCell);
            } else {
                Label invoiceNumberCell = new Label(3, i + 2, "");
                worksheet.addCell(invoiceNumberCell);
            }

            //Taxable
            if (cn.getTotalNoTax() != null) {
                // Amounts are rounded to the export decimals and written with toString; nothing is
                // summed in this export.
                Label taxableAmount = new Label(4, i + 2, cn.getTotalNoTax().setScale(decimals, RoundingMode.HALF_UP).toString());
                worksheet.addCell(taxableAmount);
            } else {
                Label taxableAmount = new Label(4, i + 2, "");
                worksheet.addCell(taxableAmount);
            }

            //Tax
            if (cn.getTotalTax() != null) {
                BigDecimal totalTax = cn.getTotalTax().setScale(decimals, RoundingMode.HALF_UP);
                // Cess is taken out before the split. Tax of 190 with cess of 10 leaves 180, which
                // splits into 90.00 and 90.00 for the same state or stays as 180 IGST.
                if (cn.isGstModel()) {
                    BigDecimal taxValue = BigDecimal.ZERO;
                    BigDecimal cgstValue = BigDecimal.ZERO;
                    BigDecimal sgstValue = BigDecimal.ZERO;
                    BigDecimal igstValue = BigDecimal.ZERO;
                    BigDecimal cessValue = cn.getCessGstTotalValue().setScale(decimals, RoundingMode.HALF_UP);
                    taxValue = totalTax.subtract(cessValue).setScale(decimals, RoundingMode.HALF_UP);
                    if (cn.isSameState()) {
                        cgstValue = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                        sgstValue = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                    } else {
                        igstValue = taxValue;
                    }
                    Label taxIgnored = new Label(5, i + 2, "");
                    worksheet.addCell(taxIgnored);
                    Label cgstLabel = new Label(6, i + 2, cgstValue.setScale(decimals, RoundingMode.HALF_UP).toString());
                    worksheet.addCell(cgstLabel);
                    Label sgstLabel = new Label(7, i + 2, sgstValue.setScale(decimals, RoundingMode.HALF_UP).toString());
                    worksheet.addCell(sgstLabel);
                    Label igstLabel = new Label(8, i + 2, igstValue.setScale(decimals, RoundingMode.HALF_UP).toString());
                    worksheet.addCell(igstLabel);
                    Label cessLabel = new Label(9, i + 2, cessValue.toString());
                    worksheet.addCell(cessLabel);
                } else {
                    // An old-model note makes the Tax column necessary. Its GST cells are written
                    // as empty strings.
                    fullHideTax = false;
                    //Old non-GST Model
                    Label taxValue = new Label(5, i + 2, cn.getTotalTax().setScale(decimals, RoundingMode.HALF_UP).toString());
                    worksheet.addCell(taxValue);

                    Label taxIgnored = new Label(6, i + 2, "");
                    worksheet.addCell(taxIgnored);
                    Label cgstLabel = new Label(7, i + 2, "");
                    worksheet.addCell(cgstLabel);
                    Label sgstLabel = new Label(8, i + 2, "");
                    worksheet.addCell(sgstLabel);
                    Label cessLabel = new Label(9, i + 2, "");
                    worksheet.addCell(cessLabel);
                }
            } else {
                // A note with no tax at all writes empty cells across columns 5-9.
                Label taxValue = new Label(5, i + 2, "");
                worksheet.addCell(taxValue);

                Label taxIgnored = new Label(6, i + 2, "");
                worksheet.addCell(taxIgnored);
                Label cgstLabel = new Label(7, i + 2, "");
                worksheet.addCell(cgstLabel);
                Label sgstLabel = new Label(8, i + 2, "");
                worksheet.addCell(sgstLabel);
                Label igstLabel = new Label(9, i + 2, "");
                worksheet.addCell(igstLabel);
            }

            //Grand Total
            if (cn.getTotalAll() != null) {
                Label totalAllCell = new Label(10, i + 2, cn.getTotalAll().setScale(decimals, RoundingMode.HALF_UP).toString());
                worksheet.addCell(totalAllCell);
            } else {
                Label totalAllCell = new Label(10, i + 2, "");
                worksheet.addCell(totalAllCell);
            }

            //Status
            if (cn.getStatus() != null) {
                // The status number indexes CreditNote.STATUS_NAMES directly, so it must fall
                // within that array.
                Label statusCell = new Label(11, i + 2, CreditNote.STATUS_NAMES[cn.getStatus()]);
                worksheet.addCell(statusCell);
            } else {
                Label statusCell = new Label(11, i + 2, "");
                worksheet.addCell(statusCell);
            }

            // GST columns 6-9 are hidden when the gst_activated config flag is not true. The check
            // repeats for each note with the same result.
            if (!"true".equals(Common.config.getFlag("gst_activated"))) {
                CellView hiddenGst = new CellView();
                hiddenGst.setHidden(true);
                worksheet.setColumnView(6, hiddenGst);
                worksheet.setColumnView(7, hiddenGst);
                worksheet.setColumnView(8, hiddenGst);
                worksheet.setColumnView(9, hiddenGst);
            }
        }

        // The Tax column is hidden only if no exported note used the old non-GST model.
        if (fullHideTax) {
            CellView hiddenTax = new CellView();
            hiddenTax.setHidden(true);
            worksheet.setColumnView(5, hiddenTax);
        }
        // The period headline is added after the rows, in row 0.
        Label dateInterval = new Label(0, 0, selectedInterval);
        worksheet.addCell(dateInterval);

        workbook.write();
        workbook.close();
    }


	/**
	 * Estimate sheet: client, number, PO number, issue and valid-until dates, totals, discount
	 * amount, whether the estimate was converted to an invoice, and document type. The period goes
	 * at row 0 and the header at row 1, with no totals row.
	 */
	public static void exportEstimates(File file,
			ArrayList<NameType> columnNameTypeArrayList,
			ArrayList<Integer> arrayListIds, String period)
			throws IOException, WriteException, SQLException {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		writeColumns(workbook, columnNameTypeArrayList, "Documents", 1);
		WritableSheet Estimates_sheet = workbook.getSheet("Documents");
		Integer digits = 2;
		try {
			Flag latest = Flag.findLatestFlag(Common.connection
					.getConnection());
			digits = latest.getDecimals();
		} catch (Exception e) {
		}
		// Load the selected rows, keeping the order of the given ids
		Dao<EstimateEntity, Integer> daoForEstimate = DaoManager.createDao(
				Common.connection.getConnection(), EstimateEntity.class);
		PreparedQuery<EstimateEntity> query = daoForEstimate.queryBuilder()
				.orderByRaw(buildOrderBy(arrayListIds)).where()
				.in("id", arrayListIds.toArray()).prepare();
		List<EstimateEntity> estimateEntities = daoForEstimate.query(query);
		SimpleDateFormat sdf = new SimpleDateFormat(Common.dateFormatPattern
				.replace(" ", ""));
		// Row i of the list goes to sheet row i + 2.
		for (int i = 0; i < estimateEntities.size(); i++) {
			Estimate estimate = new Estimate(estimateEntities.get(i));
			if (estimate.getClientName() != null) {
				Estimates_sheet
						.addCell(new Label(0, i + 2, estimate.getClientName()));
			} else {
				Estimates_sheet.addCell(new Label(0, i + 2, ""));
			}
			if (estimate.getNumber() != null) {
				Estimates_sheet.addCell(new Label(1, i + 2, estimate.getNumber()));
			} else {
				Estimates_sheet.addCell(new Label(1, i + 2, ""));
			}
			if (estimate.getPoNumber() != null) {
				Estimates_sheet.addCell(new Label(2, i + 2, estimate.getPoNumber()));
			} else {
				Estimates_sheet.addCell(new Label(2, i + 2, ""));
			}
			if (estimate.getIssueDate() != null) {
				Estimates_sheet.addCell(new Label(3, i + 2, sdf.format(estimate
						.getIssueDate())));
			} else {
				Estimates_sheet.addCell(new Label(3, i + 2, ""));
			}
			if (estimate.getValidUntil() != null) {
				Estimates_sheet.addCell(new Label(4, i + 2, sdf.format(estimate
						.getValidUntil())));
			} else {
				Estimates_sheet.addCell(new Label(4, i + 2, ""));
			}
			// Totals are rounded to the export decimals and written as text.
			if (estimate.getTotalNoTax() != null) {
				Estimates_sheet.addCell(new Label(5, i + 2, estimate
						.getTotalNoTax().setScale(digits, RoundingMode.HALF_UP)
						.toString()));
			} else {
				Estimates_sheet.addCell(new Label(5, i + 2, ""));
			}
			if (estimate.getTotalTax() != null) {
				Estimates_sheet.addCell(new Label(6, i + 2, estimate
						.getTotalTax().setScale(digits, RoundingMode.HALF_UP)
						.toString()));
			} else {
				Estimates_sheet.addCell(new Label(6, i + 2, ""));
			}
			// Discount amount is the discount percent times (pre-tax total + tax) / 100, so 5% of
			// 1000 + 180 is 59.00. If either total is missing the calculation throws, is printed,
			// and the cell is left empty.
			if (estimate.getDiscount() != null) {
				try {
					BigDecimal discountAmount = estimate.getDiscount()
							.multiply(
									estimate.getTotalNoTax().add(
											estimate.getTotalTax())).divide(
							HUNDRED);
					Estimates_sheet.addCell(new Label(7, i + 2, discountAmount
							.setScale(digits, RoundingMode.HALF_UP).toString()));
				} catch (Exception e) {
					e.printStackTrace();
					Estimates_sheet.addCell(new Label(7, i + 2, ""));
				}
			} else {
				Estimates_sheet.addCell(new Label(7, i + 2, ""));
			}
			if (estimate.getTotalAll() != null) {
				Estimates_sheet.addCell(new Label(8, i + 2, estimate
						.getTotalAll().setScale(digits, RoundingMode.HALF_UP)
						.toString()));
			} else {
				Estimates_sheet.addCell(new Label(8, i + 2, ""));
			}
			// Invoiced is Yes when a conversion record exists and No when none does. It stays N/A
			// when the lookup throws.
			String invoiced = "N/A";
			try {
				EstimateConversion estimateConversion = EstimateConversion
						.findByEstimateId(Common.connection.getConnection(),
								estimate.getId());
				if (estimateConversion != null) {
					invoiced = "Yes";
				} else {
					invoiced = "No";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Estimates_sheet.addCell(new Label(9, i + 2, invoiced));

			String docType;
			// Type q is Quotation and p is Proforma; any other type is Delivery.
			if (estimate.getType().equals("q")) {
				docType = "Quotation";
			} else if (estimate.getType().equals("p")) {
				docType = "Proforma";
			} else {
				docType = "Delivery";
			}
			Estimates_sheet.addCell(new Label(10, i + 2, docType));
		}

		// The period headline goes at row 0 after the rows.
		Estimates_sheet.addCell(new Label(0, 0, period));

		workbook.write();
		workbook.close();
	}


	/**
	 * Estimate sheet with GST detail. It adds discount, taxable amount and CGST/SGST/IGST/cess
	 * from the estimate's tax breakdown. Estimates without a GST type show their total tax in
	 * column 8, which is hidden when none do.
	 */
	public static void exportEstimatesWithTax(File file,
			ArrayList<NameType> columnNameTypeArrayList,
			ArrayList<Integer> arrayListIds, String period)
			throws IOException, WriteException, SQLException {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		writeColumns(workbook, columnNameTypeArrayList, "Documents", 1);
		WritableSheet Estimates_sheet = workbook.getSheet("Documents");
		Integer digits = 2;
		try {
			Flag latest = Flag.findLatestFlag(Common.connection
					.getConnection());
			digits = latest.getDecimals();
		} catch (Exception e) {
		}
		// Load the selected rows, keeping the order of the given ids
		Dao<EstimateEntity, Integer> daoForEstimate = DaoManager.createDao(
				Common.connection.getConnection(), EstimateEntity.class);
		PreparedQuery<EstimateEntity> query = daoForEstimate.queryBuilder()
				.orderByRaw(buildOrderBy(arrayListIds)).where()
				.in("id", arrayListIds.toArray()).prepare();
		List<EstimateEntity> estimateEntities = daoForEstimate.query(query);
		SimpleDateFormat sdf = new SimpleDateFormat(Common.dateFormatPattern
				.replace(" ", ""));
		boolean hideTax = true;
		// Row i of the list goes to sheet row i + 2.
		for (int i = 0; i < estimateEntities.size(); i++) {
			Estimate estimate = new Estimate(estimateEntities.get(i));
			if (estimate.getClientName() != null) {
				Estimates_sheet
						.addCell(new Label(0, i + 2, estimate.getClientName()));
			} else {
				Estimates_sheet.addCell(new Label(0, i + 2, ""));
			}
			if (estimate.getNumber() != null) {
				Estimates_sheet.addCell(new Label(1, i + 2, estimate.getNumber()));
			} else {
				Estimates_sheet.addCell(new Label(1, i + 2, ""));
			}
			if (estimate.getPoNumber() != null) {
				Estimates_sheet.addCell(new Label(2, i + 2, estimate.getPoNumber()));
			} else {
				Estimates_sheet.addCell(new Label(2, i + 2, ""));
			}
			if (estimate.getIssueDate() != null) {
				Estimates_sheet.addCell(new Label(3, i + 2, sdf.format(estimate
						.getIssueDate())));
			} else {
				Estimates_sheet.addCell(new Label(3, i + 2, ""));
			}
			if (estimate.getValidUntil() != null) {
				Estimates_sheet.addCell(new Label(4, i + 2, sdf.format(estimate
						.getValidUntil())));
			} else {
				Estimates_sheet.addCell(new Label(4, i + 2, ""));
			}
			// Taxable amount is the pre-tax total minus the discount when the discount is
			// positive: 1000.00 - 59.00 = 941.00.
			BigDecimal totalBeforeTaxDiscount = estimate.getTotalNoTax().setScale(digits, RoundingMode.HALF_UP);
			Estimates_sheet.addCell(new Label(5, i + 2, totalBeforeTaxDiscount.toPlainString()));
			// GST estimates use the GST discount and older ones the plain discount.
			BigDecimal totalNoTaxDiscount = estimate.getGstType() != null ? estimate.getTotalDiscountGst() : estimate.getTotalDiscount();
            if (totalNoTaxDiscount != null) {
				Estimates_sheet.addCell(new Label(6, i + 2, totalNoTaxDiscount.setScale(digits, RoundingMode.HALF_UP).toPlainString()));
			} else {
				Estimates_sheet.addCell(new Label(6, i + 2, ""));
			}
			if (estimate.getTotalNoTax() != null) {
            	if(totalNoTaxDiscount != null && totalNoTaxDiscount.compareTo(BigDecimal.ZERO) > 0) {
            		totalBeforeTaxDiscount = totalBeforeTaxDiscount.subtract(totalNoTaxDiscount).setScale(digits, RoundingMode.HALF_UP);
            	}
				Estimates_sheet.addCell(new Label(7, i + 2, totalBeforeTaxDiscount.toPlainString()));
			} else {
				Estimates_sheet.addCell(new Label(7, i + 2, ""));
			}
			// Columns 8-12 hold the plain tax for pre-GST estimates, or CGST, SGST, IGST and cess
			// from getTaxesTotals for GST ones, with zeros for the parts a branch does not set.
			if (estimate.getTotalTax() != null) {
				BigDecimal totalTax = estimate.getTotalTax().setScale(digits, RoundingMode.HALF_UP);
				BigDecimal CGST = BigDecimal.ZERO,	SGST = BigDecimal.ZERO,	IGST = BigDecimal.ZERO,	CESS = BigDecimal.ZERO, totalTaxAmount = BigDecimal.ZERO;
				if(estimate.getGstType() == null) {
					totalTaxAmount = totalTax;
					hideTax = false;
				} else {
					BigDecimal[] taxesBreakdown = estimate.getTaxesTotals();
	            	if(taxesBreakdown[0] != null) {
	            		CGST = taxesBreakdown[0];
	            	}
	            	if(taxesBreakdown[1] != null) {
	            		SGST = taxesBreakdown[1];
	            	}
	            	if(taxesBreakdown[2] != null) {
	            		IGST = taxesBreakdown[2];
	            	}
	            	if(taxesBreakdown[3] != null) {
	            		CESS = taxesBreakdown[3];
	            	}
				}
				Estimates_sheet.addCell(new Label(8, i + 2, totalTaxAmount.toPlainString()));
				Estimates_sheet.addCell(new Label(9, i + 2, CGST.toPlainString()));
				Estimates_sheet.addCell(new Label(10, i + 2, SGST.toPlainString()));
				Estimates_sheet.addCell(new Label(11, i + 2, IGST.toPlainString()));
				Estimates_sheet.addCell(new Label(12, i + 2, CESS.toPlainString()));
			} else {
				Estimates_sheet.addCell(new Label(8, i + 2, ""));
				Estimates_sheet.addCell(new Label(9, i + 2, ""));
				Estimates_sheet.addCell(new Label(10, i + 2, ""));
				Estimates_sheet.addCell(new Label(11, i + 2, ""));
				Estimates_sheet.addCell(new Label(12, i + 2, ""));
			}
			// The grand total is rounded to whole units first for estimates flagged without
			// decimals, then shown at the export decimals.
			int scale = estimate.getFlag().isTotalWithoutDecimals() ? 0 : digits;
			if (estimate.getTotalAll() != null) {
				BigDecimal total = estimate
						.getTotalAll().setScale(scale, RoundingMode.HALF_UP);
				Estimates_sheet.addCell(new Label(13, i + 2, total.setScale(digits, RoundingMode.HALF_UP).toPlainString()));
			} else {
				Estimates_sheet.addCell(new Label(13, i + 2, ""));
			}
			String invoiced = "N/A";
			try {
				EstimateConversion estimateConversion = EstimateConversion
						.findByEstimateId(Common.connection.getConnection(),
								estimate.getId());
				if (estimateConversion != null) {
					invoiced = "Yes";
				} else {
					invoiced = "No";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Estimates_sheet.addCell(new Label(14, i + 2, invoiced));

			String docType;
			if (estimate.getType().equals("q")) {
				docType = "Quotation";
			} else if (estimate.getType().equals("p")) {
				docType = "Proforma";
			} else {
				docType = "Delivery";
			}
			Estimates_sheet.addCell(new Label(15, i + 2, docType));
		}

		Estimates_sheet.addCell(new Label(0, 0, period));
		
		// Column 8 is hidden when every taxed estimate had a GST type.
		if(hideTax) {
			CellView cellView = new CellView();
	        cellView.setHidden(true);
	        Estimates_sheet.setColumnView(8, cellView);
		}

		workbook.write();
		workbook.close();
	}


	/**
	 * Purchase order sheet: vendor, GSTIN, numbers, dates and totals, plus whether the order was
	 * converted into a bill (Yes or No, N/A if the lookup fails). The period goes at row 0 and the
	 * header at row 1.
	 */
	public static void exportPurchaseOrders(File file,
			ArrayList<NameType> columnNameTypeArrayList,
			ArrayList<Integer> arrayListIds, String period)
			throws IOException, WriteException, SQLException {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		writeColumns(workbook, columnNameTypeArrayList, "Purchase Orders", 1);
		WritableSheet PurchaseOrders_sheet = workbook
				.getSheet("Purchase Orders");
		Integer digits = 2;
		try {
			Flag latest = Flag.findLatestFlag(Common.connection
					.getConnection());
			digits = latest.getDecimals();
		} catch (Exception e) {
		}
		// Load the selected rows, keeping the order of the given ids
		Dao<PurchaseOrderEntity, Integer> daoForPurchaseOrder = DaoManager
				.createDao(Common.connection.getConnection(),
						PurchaseOrderEntity.class);
		PreparedQuery<PurchaseOrderEntity> query = daoForPurchaseOrder
				.queryBuilder().orderByRaw(buildOrderBy(arrayListIds)).where()
				.in("id", arrayListIds.toArray()).prepare();
		List<PurchaseOrderEntity> purchaseOrderEntities = daoForPurchaseOrder
				.query(query);
		SimpleDateFormat sdf = new SimpleDateFormat(Common.dateFormatPattern
				.replace(" ", ""));
		// Row i of the list goes to sheet row i + 2.
		for (int i = 0; i < purchaseOrderEntities.size(); i++) {
			PurchaseOrder purchaseOrder = new PurchaseOrder(purchaseOrderEntities.get(i));
			if (purchaseOrder.getVendorName() != null) {
				PurchaseOrders_sheet.addCell(new Label(0, i + 2,
						purchaseOrder.getVendorName()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(0, i + 2, ""));
			}
			if (purchaseOrder.getVendor().getGstin() != null) {
				PurchaseOrders_sheet.addCell(new Label(1, i + 2,
						purchaseOrder.getVendor().getGstin()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(1, i + 2, ""));
			}
			if (purchaseOrder.getNumber() != null) {
				PurchaseOrders_sheet.addCell(new Label(2, i + 2,
						purchaseOrder.getNumber()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(2, i + 2, ""));
			}
			if (purchaseOrder.getPoNumber() != null) {
				PurchaseOrders_sheet.addCell(new Label(3, i + 2, purchaseOrder.getPoNumber()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(3, i + 2, ""));
			}
			if (purchaseOrder.getIssueDate() != null) {
				PurchaseOrders_sheet.addCell(new Label(4, i + 2,
						sdf.format(purchaseOrder.getIssueDate())));
			} else {
				PurchaseOrders_sheet.addCell(new Label(4, i + 2, ""));
			}
			if (purchaseOrder.getValidUntil() != null) {
				PurchaseOrders_sheet.addCell(new Label(5, i + 2,
						sdf.format(purchaseOrder.getValidUntil())));
			} else {
				PurchaseOrders_sheet.addCell(new Label(5, i + 2, ""));
			}
			if (purchaseOrder.getTotalNoTax() != null) {
				PurchaseOrders_sheet.addCell(new Label(6, i + 2, purchaseOrder
						.getTotalNoTax()
						.setScale(digits, RoundingMode.HALF_UP).toString()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(6, i + 2, ""));
			}
			if (purchaseOrder.getTotalTax() != null) {
				PurchaseOrders_sheet.addCell(new Label(7, i + 2, purchaseOrder
						.getTotalTax().setScale(digits, RoundingMode.HALF_UP)
						.toString()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(7, i + 2, ""));
			}
			
			// The grand total is written at the export decimals, with no whole-unit rounding in
			// this export.
			if (purchaseOrder.getTotalAll() != null) {
				PurchaseOrders_sheet.addCell(new Label(8, i + 2, purchaseOrder
						.getTotalAll().setScale(digits, RoundingMode.HALF_UP)
						.toString()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(8, i + 2, ""));
			}

			/*IF ORDER WAS BILLED?*/
			String billed = "N/A";
			try {
				// A conversion record for the order means it was billed.
				PurchaseOrderConversion purchaseOrderConversion = PurchaseOrderConversion.findByPurchaseOrderId(Common.connection.getConnection(), purchaseOrder.getId());
				if(purchaseOrderConversion != null) {
					billed = "Yes";
				}else {
					billed = "No";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			PurchaseOrders_sheet.addCell(new Label(9, i + 2, billed));

		}

		PurchaseOrders_sheet.addCell(new Label(0, 0, period));
		workbook.write();
		workbook.close();
	}


	/**
	 * Purchase order sheet with GST detail and advance payment. Orders without a GST type show
	 * their total tax in column 7, which is hidden when none do.
	 */
	public static void exportPurchaseOrdersWithTax(File file,
			ArrayList<NameType> columnNameTypeArrayList,
			ArrayList<Integer> arrayListIds, String period)
			throws IOException, WriteException, SQLException {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		writeColumns(workbook, columnNameTypeArrayList, "Purchase Orders", 1);
		WritableSheet PurchaseOrders_sheet = workbook
				.getSheet("Purchase Orders");
		Integer digits = 2;
		try {
			Flag latest = Flag.findLatestFlag(Common.connection
					.getConnection());
			digits = latest.getDecimals();
		} catch (Exception e) {
		}
		// Load the selected rows, keeping the order of the given ids
		Dao<PurchaseOrderEntity, Integer> daoForPurchaseOrder = DaoManager
				.createDao(Common.connection.getConnection(),
						PurchaseOrderEntity.class);
		PreparedQuery<PurchaseOrderEntity> query = daoForPurchaseOrder
				.queryBuilder().orderByRaw(buildOrderBy(arrayListIds)).where()
				.in("id", arrayListIds.toArray()).prepare();
		List<PurchaseOrderEntity> purchaseOrderEntities = daoForPurchaseOrder
				.query(query);
		SimpleDateFormat sdf = new SimpleDateFormat(Common.dateFormatPattern
				.replace(" ", ""));
		boolean hideTax = true;
		// Row i of the list goes to sheet row i + 2.
		for (int i = 0; i < purchaseOrderEntities.size(); i++) {
			PurchaseOrder purchaseOrder = new PurchaseOrder(purchaseOrderEntities.get(i));
			if (purchaseOrder.getVendorName() != null) {
				PurchaseOrders_sheet.addCell(new Label(0, i + 2,
						purchaseOrder.getVendorName()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(0, i + 2, ""));
			}
			if (purchaseOrder.getVendor().getGstin() != null) {
				PurchaseOrders_sheet.addCell(new Label(1, i + 2,
						purchaseOrder.getVendor().getGstin()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(1, i + 2, ""));
			}
			if (purchaseOrder.getNumber() != null) {
				PurchaseOrders_sheet.addCell(new Label(2, i + 2,
						purchaseOrder.getNumber()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(2, i + 2, ""));
			}
			if (purchaseOrder.getPoNumber() != null) {
				PurchaseOrders_sheet.addCell(new Label(3, i + 2, purchaseOrder.getPoNumber()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(3, i + 2, ""));
			}
			if (purchaseOrder.getIssueDate() != null) {
				PurchaseOrders_sheet.addCell(new Label(4, i + 2,
						sdf.format(purchaseOrder.getIssueDate())));
			} else {
				PurchaseOrders_sheet.addCell(new Label(4, i + 2, ""));
			}
			if (purchaseOrder.getValidUntil() != null) {
				PurchaseOrders_sheet.addCell(new Label(5, i + 2,
						sdf.format(purchaseOrder.getValidUntil())));
			} else {
				PurchaseOrders_sheet.addCell(new Label(5, i + 2, ""));
			}
			if (purchaseOrder.getTotalNoTax() != null) {
				PurchaseOrders_sheet.addCell(new Label(6, i + 2, purchaseOrder
						.getTotalNoTax()
						.setScale(digits, RoundingMode.HALF_UP).toString()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(6, i + 2, ""));
			}
			// Columns 7-11 hold the plain tax for pre-GST orders, or the CGST, SGST, IGST and cess
			// breakdown for GST ones.
			if (purchaseOrder.getTotalTax() != null) {
				BigDecimal totalTax = purchaseOrder
						.getTotalTax().setScale(digits, RoundingMode.HALF_UP);
				BigDecimal CGST = BigDecimal.ZERO,	SGST = BigDecimal.ZERO,	IGST = BigDecimal.ZERO,	CESS = BigDecimal.ZERO, totalTaxAmount = BigDecimal.ZERO;
				if(purchaseOrder.getGstType() == null) {
					totalTaxAmount = totalTax;
					hideTax = false;
				} else {
					BigDecimal[] taxesBreakdown = purchaseOrder.getTaxesTotals();
	            	if(taxesBreakdown[0] != null) {
	            		CGST = taxesBreakdown[0];
	            	}
	            	if(taxesBreakdown[1] != null) {
	            		SGST = taxesBreakdown[1];
	            	}
	            	if(taxesBreakdown[2] != null) {
	            		IGST = taxesBreakdown[2];
	            	}
	            	if(taxesBreakdown[3] != null) {
	            		CESS = taxesBreakdown[3];
	            	}
				}
				PurchaseOrders_sheet.addCell(new Label(7, i + 2, totalTaxAmount.toPlainString()));
				PurchaseOrders_sheet.addCell(new Label(8, i + 2, CGST.toPlainString()));
				PurchaseOrders_sheet.addCell(new Label(9, i + 2, SGST.toPlainString()));
				PurchaseOrders_sheet.addCell(new Label(10, i + 2, IGST.toPlainString()));
				PurchaseOrders_sheet.addCell(new Label(11, i + 2, CESS.toPlainString()));
            	
			} else {
				PurchaseOrders_sheet.addCell(new Label(7, i + 2, ""));
				PurchaseOrders_sheet.addCell(new Label(8, i + 2, ""));
				PurchaseOrders_sheet.addCell(new Label(9, i + 2, ""));
				PurchaseOrders_sheet.addCell(new Label(10, i + 2, ""));
				PurchaseOrders_sheet.addCell(new Label(11, i + 2, ""));
			}
			if (purchaseOrder.getTotalAll() != null) {
				PurchaseOrders_sheet.addCell(new Label(12, i + 2, purchaseOrder
						.getTotalAll().setScale(digits, RoundingMode.HALF_UP)
						.toString()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(12, i + 2, ""));
			}

			/*IF ORDER WAS BILLED?*/
			String billed = "N/A";
			try {
				PurchaseOrderConversion purchaseOrderConversion = PurchaseOrderConversion.findByPurchaseOrderId(Common.connection.getConnection(), purchaseOrder.getId());
				if(purchaseOrderConversion != null) {
					billed = "Yes";
				}else {
					billed = "No";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			PurchaseOrders_sheet.addCell(new Label(13, i + 2, billed));
			
			// Advance payment goes in column 14 at the export decimals, empty when missing.
			if (purchaseOrder.getAdvancePayment() != null) {
				PurchaseOrders_sheet.addCell(new Label(14, i + 2, purchaseOrder
						.getAdvancePayment().setScale(digits, RoundingMode.HALF_UP)
						.toString()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(14, i + 2, ""));
			}
		}
		
		// Column 7 is hidden when every taxed order had a GST type.
		if(hideTax) {
			CellView cellView = new CellView();
	        cellView.setHidden(true);
	        PurchaseOrders_sheet.setColumnView(7, cellView);
		}

		PurchaseOrders_sheet.addCell(new Label(0, 0, period));
		workbook.write();
		workbook.close();
	}


	// Builds an ORDER BY clause that keeps the rows in the order of the given ids
	public static String buildOrderBy(ArrayList<Integer> arrayListIds) {
		// An empty list falls back to plain id order.
		if (arrayListIds.isEmpty()) {
			return "id";
		}

		// Each id maps to its position in the list, so [7, 3, 9] gives CASE id WHEN 7 THEN 0 WHEN
		// 3 THEN 1 WHEN 9 THEN 2 END. Rows then sort in the caller's order; the ids are appended
		// as numbers.
		String result = "CASE id ";
		for (int i = 0; i < arrayListIds.size(); i++) {
			result += "WHEN " + arrayListIds.get(i) + " THEN " + i + " ";
		}
		result += "END";
		return result;
	}
}
