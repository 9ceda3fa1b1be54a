package brivomex.excel;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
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

import brivomex.Common;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;

public class Export {

    private static final String paymentsLabel = "Payments";

    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private static void writeColumnsDefaultRow(WritableWorkbook workbook,
                                               ArrayList<NameType> columns,
                                               String sheetName) throws WriteException {
        //write spreadsheet with given column names as first row
        writeColumns(workbook, columns, sheetName, 0);
    }

    /**
     * Creates the sheet at index 0, so every call adds a new first tab. Column i gets a format
     * matched to its type, and its name is written as a bordered header at the given row.
     */
    private static void writeColumns(WritableWorkbook workbook,
                                     ArrayList<NameType> columns,
                                     String sheetName, int row)
            throws WriteException {
        //create a new tab in workbook
        WritableSheet sheet = workbook.createSheet(sheetName, 0);

        for (int i = 0; i < columns.size(); i++) {
            NameType col = columns.get(i);

            WritableFont font = new WritableFont(WritableFont.ARIAL, 10);

            //create styling metadata for each cell in column
            WritableCellFormat cellFormat;
            switch (columns.get(i).type) {
                case DATE:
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
     * Reuses a sheet of the same name if one exists, so repeated calls stack header rows on one
     * tab. The bold header and the column formats are unlocked, so they stay editable if the sheet
     * is protected.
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

        WritableFont font = new WritableFont(WritableFont.ARIAL, 10);
        font.setBoldStyle(WritableFont.BOLD);

        for (int i = 0; i < columns.size(); i++) {
            //create styling metadata for each cell in column
            WritableCellFormat cellFormat;
            switch (columns.get(i).type) {
                case DATE:
                    // Fixed pattern here, unlike writeColumns, which uses the shared application
                    // pattern.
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
     * Writes a workbook holding only the header row. The file is overwritten, and the workbook
     * stays open if a write fails.
     */
    public static void exportColumns(File file, ArrayList<NameType> columns,
                                     String sheetName) throws IOException, WriteException {

        WritableWorkbook workbook = Workbook.createWorkbook(file);

        writeColumnsDefaultRow(workbook, columns, sheetName);

        workbook.write();
        workbook.close();
    }

    /**
     * One block per client: each invoice line shows quantity, net unit price and amount, followed
     * by a per-client total row.
     */
    public static void exportSaleInventoryReport(File file, List<InvoiceEntity> invoices, String month)
            throws IOException, WriteException, BiffException {

        WritableWorkbook workbook = Workbook.createWorkbook(file);

        String sheetName = "SaleInventoryReport";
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

        // Spaces are removed from the shared date pattern so dates stay compact. The same stripped
        // pattern is used for the date column format in writeColumns.
        SimpleDateFormat formatter1 = new SimpleDateFormat(
                Common.dateFormatPattern.replace(" ", ""));

        // Distinct client ids in first-seen order; each client gets one block. contains() is
        // linear, so this is quadratic in the number of invoices.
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
        cp.append("\nSales Register Printing - ");
        cp.append(month);

        Label formatCp = new Label(2, 0, cp.toString(), scellLeft);
        writableSheet.addCell(formatCp);
        // Merges columns 2 to 3 over rows 0 to 2 so the three-line company text fits. The cell
        // must be added before merging so the merged region keeps its content.
        writableSheet.mergeCells(2, 0, 3, 2);

        int rowNum = 6;

        // row of the client details block
        int startRow = 4;
        // Block layout per client: header row at rowNum, then invoice lines, then a total row. The
        // next client's details start two rows later, and its header two rows after that. The
        // first block starts with details at row 4 and header at row 6, below the company block in
        // rows 0 to 2.
        for (Integer id : ids) {
            BigDecimal qtytotal = BigDecimal.ZERO;
            BigDecimal amounttotal = BigDecimal.ZERO;

            boolean isClientEntered = false;

            // The sheet already exists, so writeBoldColumns reuses it and only writes this block's
            // header. Its column views are reapplied on each call, and the last call wins.
            writeBoldColumns(workbook, NameType.itemLedgerFields, sheetName, 0, rowNum++);
            for (InvoiceEntity invoice : invoices) {
                // Integer compared with == against getId(); this relies on getId() returning a
                // primitive int so that id is unboxed. Every invoice list is rescanned once per
                // client.
                if (invoice.getClient().getId() == id) {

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
                        // Client details take a 2x2 merged block at startRow. It is written once
                        // per client, on that client's first invoice.
                        writableSheet.mergeCells(2, startRow, 3, startRow + 1);

                        isClientEntered = true;
                    }

                    Label date = new Label(0, rowNum, formatter1.format(invoice.getIssueDate()), polTextCentre);
                    writableSheet.addCell(date);
                    Label invNo = new Label(1, rowNum, invoice.getNumber(), polTextCentre);
                    writableSheet.addCell(invNo);

                    for (InvoiceProductEntity pe : invoice.getInvoiceProducts()) {
                        Label name = new Label(2, rowNum, pe.getName(), polTextLeft);
                        writableSheet.addCell(name);

                        // A missing quantity leaves the cell blank but counts as 1, both in the
                        // amount and in the quantity total.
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

                        // A missing price leaves the cell blank and counts as zero, so the line
                        // amount is 0.00.
                        BigDecimal price = BigDecimal.ZERO;
                        if (pe.getPrice() != null) {
                            // Price is reduced by the discount percentage: 200 at 10% gives 180.
                            // This reads getDiscountPercentage() whenever the price is set.
                            // divide(HUNDRED) is exact here, since dividing by 100 only shifts the
                            // scale.
                            BigDecimal discount = pe.getDiscountPercentage().divide(HUNDRED).multiply(pe.getPrice());
                            price = pe.getPrice().subtract(discount);
                            Number rt = new Number(5, rowNum, price.doubleValue(), polNumberMoney);
                            writableSheet.addCell(rt);
                        } else {
                            Label rt = new Label(5, rowNum, "", polNumberMoney);
                            writableSheet.addCell(rt);
                        }

                        // Line amount is rounded to 2 places before being added to the total, so
                        // the total equals the sum of the printed amounts.
                        BigDecimal amount = quantity.multiply(price).setScale(2, RoundingMode.HALF_UP);
                        Number amt = new Number(6, rowNum, amount.doubleValue(), polNumberMoney);
                        writableSheet.addCell(amt);
                        amounttotal = amounttotal.add(amount);

                        rowNum++;
                    }
                }
            }
            Label tot = new Label(2, rowNum, "Total", scellRight);
            writableSheet.addCell(tot);

            qtytotal = qtytotal.setScale(2, RoundingMode.HALF_UP);
            Number qtyt = new Number(3, rowNum, qtytotal.doubleValue(), polNumberMoney);
            writableSheet.addCell(qtyt);

            amounttotal = amounttotal.setScale(2, RoundingMode.HALF_UP);
            Number amtt = new Number(6, rowNum, amounttotal.doubleValue(), polNumberMoney);
            writableSheet.addCell(amtt);

            // Two blank rows follow each total, then two rows are held for the next client's
            // details.
            rowNum += 2;
            startRow = rowNum;
            rowNum += 2;
        }

        workbook.write();
        workbook.close();
    }

    /**
     * One row per invoice, with the amount, net value, discount, the GST split, shipping with its
     * tax and the payment status. Each client block ends in a grand total row.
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

        int rowNum = 6;

        // row of the client details block
        int startRow = 4;
        for (Integer id : ids) {

            boolean isClientEntered = false;

            writeBoldColumns(workbook, NameType.transactionFields, sheetName, 0, rowNum++);

            BigDecimal totalAmt = BigDecimal.ZERO;
            BigDecimal totalValue = BigDecimal.ZERO;
            BigDecimal totalIGST = BigDecimal.ZERO;
            BigDecimal totalCGST = BigDecimal.ZERO;
            BigDecimal totalSGST = BigDecimal.ZERO;
            BigDecimal totalShipTaxAmount = BigDecimal.ZERO;
            for (InvoiceEntity i : invoices) {
                if (i.getClient().getId() == id) {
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
                    // Inclusive-tax takes precedence over the bill-of-supply type "b" when both
                    // apply.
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

                    int precision;
                    if (invoice.getFlag().isTotalWithoutDecimals()) {
                        precision = 0;
                    } else {
                        precision = 2;
                    }
                    // The stored total is rounded to the invoice's own precision, 0 when totals
                    // are shown without decimals. The running total uses this rounded value, so
                    // the grand total matches the printed per-invoice amounts.
                    BigDecimal billSupplyTotal = invoice.getTotalAll().setScale(precision, RoundingMode.HALF_UP);
                    Number rt = new Number(3, rowNum, billSupplyTotal.setScale(2, RoundingMode.HALF_UP).doubleValue(), polNumberMoney);
                    writableSheet.addCell(rt);
                    totalAmt = totalAmt.add(billSupplyTotal);

                    // Value column is the net before tax less the GST discount, both rounded to 2
                    // places first, so rounding happens before the subtraction.
                    BigDecimal value = invoice.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    BigDecimal discount = invoice.getTotalDiscountGst().setScale(2, RoundingMode.HALF_UP);
                    value = value.subtract(discount).setScale(2, RoundingMode.HALF_UP);
                    Number amt = new Number(4, rowNum, value.doubleValue(), polNumberMoney);
                    writableSheet.addCell(amt);
                    rt = new Number(5, rowNum, discount.doubleValue(), polNumberMoney);
                    writableSheet.addCell(rt);
                    totalValue = totalValue.add(value);

                    BigDecimal tax = invoice.getTotalTax().setScale(2, RoundingMode.HALF_UP);
                    BigDecimal iGST = BigDecimal.ZERO;
                    BigDecimal cGST = BigDecimal.ZERO;
                    BigDecimal sGST = BigDecimal.ZERO;
                    if (invoice.isSameState()) {
                        // Same-state tax is split evenly into CGST and SGST, each rounded on its
                        // own. An odd-paisa tax such as 0.05 gives 0.03 + 0.03, so CGST + SGST can
                        // exceed the tax by 0.01.
                        cGST = tax.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                        sGST = tax.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                    } else {
                        // Inter-state tax goes wholly to IGST; CGST and SGST stay zero.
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

                    BigDecimal shipTaxAmount = BigDecimal.ZERO;
                    if (invoice.getFlag().isShowShipping()) {
                        BigDecimal shippingPrice = BigDecimal.ZERO;
                        if (invoice.getFlag().getShippingPrice() != null) {
                            shippingPrice = invoice.getFlag().getShippingPrice();
                        }
                        // Shipping is counted only when strictly greater than zero; compareTo
                        // returns -1, 0 or 1, so ">= 1" means "> 0". A zero or negative shipping
                        // price leaves the column at zero.
                        if (shippingPrice.compareTo(BigDecimal.ZERO) >= 1) {
                            BigDecimal pTaxValue = BigDecimal.ZERO;
                            BigDecimal taxPercent = BigDecimal.ZERO;
                            if (invoice.getShippingTax() != null) {
                                taxPercent = invoice.getShippingTax().getTaxPercentage();
                                if (invoice.getFlag().isInclusiveTax()) {
                                    // Inclusive price is split into net and tax: net = price * 100
                                    // / (100 + rate). For 118.00 at 18%, net is 100.00 and tax is
                                    // 18.00, each rounded to 2 places on its own.
                                    BigDecimal prodShipPrice = shippingPrice.multiply(HUNDRED).divide(HUNDRED.add(taxPercent), 2, RoundingMode.HALF_UP);
                                    pTaxValue = shippingPrice.multiply(taxPercent)
                                            .divide(HUNDRED.add(taxPercent), 2, RoundingMode.HALF_UP);
                                    shippingPrice = prodShipPrice;
                                } else {
                                    // Exclusive price already is the net amount, so only the tax
                                    // is added on top: 100.00 at 18% gives 18.00.
                                    pTaxValue = shippingPrice.multiply(taxPercent).divide(HUNDRED).setScale(2, RoundingMode.HALF_UP);
                                }
                                // The column holds shipping plus its tax. Without a shipping tax
                                // record it stays zero even when a shipping price is set.
                                shipTaxAmount = shipTaxAmount.add(shippingPrice).add(pTaxValue).setScale(2, RoundingMode.HALF_UP);
                            }
                        }
                    }

                    rt = new Number(9, rowNum, shipTaxAmount.doubleValue(), polNumberMoney);
                    writableSheet.addCell(rt);
                    totalShipTaxAmount = totalShipTaxAmount.add(shipTaxAmount);

                    String status = "PARTIAL";

                    // Queried once per invoice row over the shared connection.
                    BigDecimal totalPaid = InvoicePayment.sumPaid(Common.connection.getConnection(), invoice.getId(), 2);
                    // A null total is treated as zero, so with any payment recorded the invoice
                    // shows as PAID. Rounding to 2 places lines it up with the 2-place paid sum.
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
            Label tot = new Label(2, rowNum, "Grand Total", scellRight);
            writableSheet.addCell(tot);

            totalAmt = totalAmt.setScale(2, RoundingMode.HALF_UP);
            // Totals use the bold right-aligned text format and not the 2-decimal money format.
            // The discount column 5 gets no total.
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

            rowNum += 2;
            startRow = rowNum;
            rowNum += 2;
        }

        workbook.write();
        workbook.close();
    }
}
