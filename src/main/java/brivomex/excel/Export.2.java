package brivomex.excel;

import in.gardatec.gst.InOutReportRow;
import in.gardatec.gst.StockHistoryItem;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import brivomex.Common;
import brivomex.beans.Product;
import brivomex.beans.StockHistory;
import brivomex.entities.BillEntity;
import brivomex.entities.BillProductEntity;
import brivomex.entities.CreditNoteEntity;
import brivomex.entities.CreditNoteProductEntity;
import brivomex.entities.DebitNoteEntity;
import brivomex.entities.DebitNoteProductEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;

public class Export {

    private final static String paymentsLabel = "Payments";
    private static final BigDecimal TWO = new BigDecimal(2);

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * This writes a ledger sheet with an opening balance row followed by one row per entry, each
     * carrying the running balance.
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
        // Decimal cells are left unlocked, so they stay editable if the sheet is ever protected.
        formatDecimal.setLocked(false);

        WritableCellFormat format = new WritableCellFormat(NumberFormats.TEXT);
        format.setFont(font);
        format.setWrap(true);
        format.setAlignment(Alignment.LEFT);

        WritableCellFormat formatCenter = new WritableCellFormat(NumberFormats.TEXT);
        formatCenter.setFont(font);
        formatCenter.setWrap(true);
        formatCenter.setAlignment(Alignment.CENTRE);

        // Spaces are stripped from the shared date pattern so dates fit the narrow centred date
        // column.
        SimpleDateFormat sdf = new SimpleDateFormat(Common.dateFormatPattern.replace(" ", ""));
        int startRow = 0;
        StringBuilder headerText = new StringBuilder();
        headerText.append(Common.companyDetails.getName());
        headerText.append("\nGSTIN No.: ");
        // A missing GSTIN leaves the label with nothing after it rather than printing null.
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
        CellView cv = sheet.getColumnView(2);

        // Column 2 gets a fixed width so the merged multi-line header does not stretch to fit its
        // text.
        cv.setSize(100);
        cv.setAutosize(false);
        sheet.setColumnView(2, cv);
        // The header sits in columns 2 to 4 across rows 0 to 4. Row 5 stays blank, and the column
        // titles go on row 6, which is why startRow jumps by 6.
        sheet.mergeCells(2, 0, 4, 4);
        startRow += 6;
        writeBoldColumns(workbook, NameType.ledgerFields, "LedgerReport", 0, startRow);
        startRow += 1;
        // Any balance stored on the first row is used as the starting point. Only its date and
        // balance are written to the sheet.
        BigDecimal balance = firstRow.getBalance();
        sheet.addCell(new Label(0, startRow, sdf.format(firstRow.getDate()), formatCenter));
        sheet.addCell(new Label(1, startRow, "Opening Balance", formatCenter));
        sheet.addCell(new jxl.write.Number(6, startRow,
                firstRow.getBalance().doubleValue(),
                formatDecimal));
        startRow += 1;
        for (LedgerReportRow row : reportRows) {
            sheet.addCell(new Label(0, startRow, sdf.format(row.getDate()), formatCenter));
            sheet.addCell(new Label(1, startRow, row.getType(), formatCenter));
            sheet.addCell(new Label(2, startRow, row.getNumber(), formatCenter));
            sheet.addCell(new Label(3, startRow, row.getAccount(), formatCenter));
            // The running balance is the opening balance plus each debit minus each included
            // credit, rounded to 2 places after every step. For example, 1000 + 250 - 100 gives
            // 1150.00.
            balance = balance.add(row.getDebitAmount()).setScale(2, RoundingMode.HALF_UP);
            sheet.addCell(new jxl.write.Number(4, startRow,
                    row.getDebitAmount().doubleValue(),
                    formatDecimal));
            // A credit that is not included is shown in brackets as text and is left out of the
            // balance, so the balance column no longer equals debit minus credit for that row.
            if (row.isIncludeCreditAmount()) {
                sheet.addCell(new jxl.write.Number(5, startRow,
                        row.getCreditAmount().doubleValue(),
                        formatDecimal));
                balance = balance.subtract(row.getCreditAmount()).setScale(2, RoundingMode.HALF_UP);
            } else {
                // This cell is a text label, not a number, so spreadsheet sums over column 5 skip
                // it.
                sheet.addCell(new Label(5, startRow, "[" + row.getCreditAmount().toString() + "]",
                        formatDecimal));

            }

            sheet.addCell(new jxl.write.Number(6, startRow,
                    balance.doubleValue(),
                    formatDecimal));
            sheet.addCell(new Label(7, startRow, row.getNotes(), formatDecimal));
            startRow += 1;
        }
        // The workbook must be written before it is closed; closing without writing leaves no
        // sheet content in the file.
        workbook.write();
        workbook.close();
    }

    /**
     * This writes every stock movement in the period, from history entries and documents, into one
     * sheet sorted by date, and ends with a grand total row.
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
        // The header here starts at column 3, so it is merged across columns 3 and 4 only.
        sheet.addCell(new Label(3, 0, headerText.toString(), boldFormatLeft));
        sheet.mergeCells(3, 0, 4, 4);
        startRow += 6;
        writeBoldColumns(workbook, NameType.stockMovementFields, "InOutInventoryReport", 0, startRow);
        startRow += 1;

        BigDecimal quantityInSum = BigDecimal.ZERO;
        BigDecimal amountInSum = BigDecimal.ZERO;
        BigDecimal quantityOutSum = BigDecimal.ZERO;
        BigDecimal amountOutSum = BigDecimal.ZERO;
        List<InOutReportRow> rows = stockHistoryRows(histories);
        rows.addAll(billRows(bills));
        rows.addAll(creditNoteRows(credits));
        rows.addAll(invoiceRows(invoices));
        rows.addAll(debitNoteRows(debitNotes));
        // Rows are ordered by date, and on the same date by precedence: stock entries 0, purchases
        // 1, sales 2, credit notes 3, debit notes 4. Collections.sort is stable, so rows that tie
        // on both keep the order they were added in: history, bills, credit notes, invoices, debit
        // notes.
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
        for (InOutReportRow row : rows) {
            sheet.addCell(new Label(0, startRow, sdf.format(row.getDate()), formatCenter));
            sheet.addCell(new Label(1, startRow, row.getType(), formatCenter));
            if (row.getNumber() != null) {
                sheet.addCell(new Label(2, startRow, row.getNumber(), formatCenter));
            }
            if (row.getParticulars() != null) {
                sheet.addCell(new Label(3, startRow, row.getParticulars(), formatCenter));
            }
            // Each item takes its own sheet row, while date, type, number and particulars go only
            // on the row of the first item. A document with no items writes those cells but never
            // advances startRow, so the next document's cells land on the same sheet row.
            for (InOutReportRow.Item item : row.getItems()) {
                if (item.getItem() != null) {
                    sheet.addCell(new Label(4, startRow, item.getItem(), format));
                }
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
        sheet.addCell(new Label(4, startRow, "Grand Total", boldFormatRight));
        // Sums are built from unrounded item values and rounded to 2 places only once, here, so
        // per-item rounding does not add up into the total. Quantities are added across all units
        // alike, so the total mixes units whenever items use different ones.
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
     * This builds one report row per debit note, with every product listed as stock going out.
     */
    private static List<InOutReportRow> debitNoteRows(List<DebitNoteEntity> entities) {
        List<InOutReportRow> rows = new ArrayList();
        for (DebitNoteEntity entity : entities) {
            InOutReportRow row = new InOutReportRow();
            row.setDate(entity.getIssueDate());
            row.setType("DN");
            // Debit notes are written as stock going out, like sales, and sort last among the
            // documents on the same date.
            row.setPrecedence(4);
            row.setNumber(entity.getNumber());
            row.setParticulars(entity.getClientName());
            for (DebitNoteProductEntity product : entity.getDebitNoteProducts()) {
                BigDecimal quantity = BigDecimal.ZERO;
                if (product.getQuantity() != null) {
                    quantity = product.getQuantity().setScale(2, RoundingMode.HALF_UP);
                }
                BigDecimal price = BigDecimal.ZERO;
                if (product.getPrice() != null) {
                    // The discount is a percentage of the unit price. For example, price 200 at
                    // 10% gives a discount of 20 and a net price of 180, so a quantity of 3 comes
                    // to 540.00. Dividing by 100 always gives an exact result, so no scale or
                    // rounding is needed here.
                    BigDecimal discount = product.getDiscountPercentage().divide(HUNDRED).multiply(product.getPrice());
                    price = product.getPrice().subtract(discount);
                }
                // A missing price leaves the amount at 0.00, while the quantity is still reported.
                BigDecimal amount = quantity.multiply(price).setScale(2, RoundingMode.HALF_UP);
                row.addOutItem(product.getName(), quantity, product.getMeasuringUnit(), amount);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * This builds one report row per invoice, with every product listed as stock going out at the
     * discounted sale price.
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
     * This builds one report row per credit note. Products count as stock coming in only when the
     * note returned stock.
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
                // Quantity and unit are filled in only when the stock was returned. The amount is
                // always set, so it counts toward the amount-in total even when no quantity is
                // shown.
                if (entity.isStockReturned()) {
                    item.setQtyIn(quantity);
                    item.setUnitIn(product.getMeasuringUnit());
                }
                BigDecimal price = BigDecimal.ZERO;
                if (product.getPurchaseRate() != null) {
                    // Credit notes and bills are valued at the purchase rate, whereas invoices and
                    // debit notes use the sale price.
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
     * This builds one report row per bill, with every product listed as stock coming in at the
     * discounted purchase rate.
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
     * This turns each stock history change into a single-item row: an incoming change is valued at
     * the purchase rate and an outgoing one at the sale price.
     */
    private static List<InOutReportRow> stockHistoryRows(List<StockHistoryItem> histories) {
        List<InOutReportRow> rows = new ArrayList();
        for (StockHistoryItem entity : histories) {
            // Entries with this description are dropped before any quantity is computed, so they
            // never appear in the report.
            if ("SALE_CANCEL_RETURN".equals(entity.getDescription())) {
                continue;
            }
            // The reported movement is the change from the old quantity to the new one. For
            // example, old 10 and new 7 gives -3, which is reported as 3 going out at the
            // product's sale price. An entry with no old quantity counts its whole quantity as the
            // change.
            BigDecimal quantity = entity.getQuantity();
            if (entity.getOldQuantity() != null) {
                quantity = quantity.subtract(entity.getOldQuantity());
            }
            // compare is negative when the change is positive, so compare < 0 below means stock
            // came in. A zero change produces no row.
            int compare = BigDecimal.ZERO.compareTo(quantity);
            if (compare == 0) {
                continue;
            }
            InOutReportRow row = new InOutReportRow();
            row.setDate(entity.getAddedDate());
            int precedence = 0;
            String type = "Entry";
            // Only sale and purchase edits get a document type. Every other description is
            // reported as a plain entry with precedence 0, so it sorts first on its date.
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
            // The product is looked up by the history entry's id. When it is not found, the item
            // name, unit and price stay empty and the amount works out to 0.00.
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
                BigDecimal amount = quantity.multiply(price).setScale(2, RoundingMode.HALF_UP);
                item.setAmountIn(amount);
            } else {
                // Outgoing quantities are stored as positive numbers, so the Qty Out column and
                // its total are never negative.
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

}
