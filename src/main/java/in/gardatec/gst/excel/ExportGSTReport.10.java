package in.gardatec.gst.excel;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import brivomex.beans.State;
import brivomex.entities.BillEntity;
import brivomex.entities.BillProductEntity;
import brivomex.excel.NameType;

/**
 * Builds the item-wise purchases GST summary sheet. Tax amounts are bucketed by rate into fixed
 * column pairs: CGST and SGST for same-state bills, and one IGST column per rate otherwise.
 */
public class ExportGSTReport {

    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal THREE = new BigDecimal(3);
    private static final BigDecimal FIVE = new BigDecimal(5);
    private static final BigDecimal SIX = new BigDecimal(6);
    private static final BigDecimal TWELVE = new BigDecimal(12);
    private static final BigDecimal EIGHTEEN = new BigDecimal(18);
    private static final BigDecimal TWENTY_EIGHT = new BigDecimal(28);
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final String EXPORT_WITH_IGST = "Export with IGST";

    /**
     * Writes to the given file and closes the workbook at the end. Each product id becomes one
     * sheet row, and a grand-total row follows. Columns for rate groups no bill used are hidden.
     */
    public static void writeItemWiseSummary(File file, List<BillEntity> bills, String vendor, String dateRange) throws IOException, WriteException, BiffException {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet("ItemWisePurchasesGSTSummary", 0);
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
        // Bold numeric format for the grand-total row. FORMAT3 shows the two-decimal values the
        // method writes.
        WritableCellFormat boldFormatDecimal = new WritableCellFormat(NumberFormats.FORMAT3);
        boldFormatDecimal.setFont(boldFont);
        boldFormatDecimal.setWrap(true);
        boldFormatDecimal.setAlignment(Alignment.CENTRE);
        boldFormatDecimal.setLocked(false);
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
        WritableCellFormat formatLeft = new WritableCellFormat(NumberFormats.TEXT);
        formatLeft.setFont(font);
        formatLeft.setWrap(true);
        formatLeft.setAlignment(Alignment.LEFT);
        // Four header lines go into one cell: company name, GSTIN, vendor and date range. A null
        // GSTIN leaves the label with nothing after it.
        StringBuilder headerText = new StringBuilder();
        headerText.append(Common.companyDetails.getName());
        headerText.append("\nGSTIN No.: ");
        if (Common.companyDetails.getGstin() != null) {
            headerText.append(Common.companyDetails.getGstin());
        }
        headerText.append("\nVENDOR: ");
        headerText.append(vendor);
        headerText.append("\nDate: ");
        headerText.append(dateRange);
        sheet.addCell(new Label(1, 0, headerText.toString(), boldFormatLeft));
        // Spans columns 1 to 2 and rows 0 to 3, so the four wrapped header lines have room. Rows 4
        // and 5 stay outside the merge for the title.
        sheet.mergeCells(1, 0, 2, 3);
        sheet.addCell(new Label(1, 5, "Item-wise Purchases GST Summary", boldFormatCentre));
        // Column headings go on row 6, so item data starts at row 7.
        writeBoldColumnsAutosize(workbook, NameType.itemListGstFields, "ItemWisePurchasesGSTSummary", 0, 6);
        // Keyed by product id. Lines for the same product on different bills add into one row.
        Map<Integer, ItemWiseReportRow> products = new HashMap<>();
        // Grand totals per rate and tax kind. They feed the total row, so they must receive the
        // same values that go into the rows.
        BigDecimal totalCgst1 = BigDecimal.ZERO;
        BigDecimal totalSgst1 = BigDecimal.ZERO;
        BigDecimal totalCgst3 = BigDecimal.ZERO;
        BigDecimal totalSgst3 = BigDecimal.ZERO;
        BigDecimal totalCgst5 = BigDecimal.ZERO;
        BigDecimal totalSgst5 = BigDecimal.ZERO;
        BigDecimal totalCgst6 = BigDecimal.ZERO;
        BigDecimal totalSgst6 = BigDecimal.ZERO;
        BigDecimal totalCgst12 = BigDecimal.ZERO;
        BigDecimal totalSgst12 = BigDecimal.ZERO;
        BigDecimal totalCgst18 = BigDecimal.ZERO;
        BigDecimal totalSgst18 = BigDecimal.ZERO;
        BigDecimal totalCgst28 = BigDecimal.ZERO;
        BigDecimal totalSgst28 = BigDecimal.ZERO;
        BigDecimal totalIgst1 = BigDecimal.ZERO;
        BigDecimal totalIgst3 = BigDecimal.ZERO;
        BigDecimal totalIgst5 = BigDecimal.ZERO;
        BigDecimal totalIgst6 = BigDecimal.ZERO;
        BigDecimal totalIgst12 = BigDecimal.ZERO;
        BigDecimal totalIgst18 = BigDecimal.ZERO;
        BigDecimal totalIgst28 = BigDecimal.ZERO;
        BigDecimal totalZeroRated = BigDecimal.ZERO;
        BigDecimal totalCess = BigDecimal.ZERO;
        // Each flag records whether any line fell into that rate group. A group whose flag stays
        // false has its columns hidden after the data is written.
        boolean zeroProvided = false;
        boolean cgst1Provided = false;
        boolean cgst3Provided = false;
        boolean cgst5Provided = false;
        boolean cgst6Provided = false;
        boolean cgst12Provided = false;
        boolean cgst18Provided = false;
        boolean cgst28Provided = false;
        boolean igst1Provided = false;
        boolean igst3Provided = false;
        boolean igst5Provided = false;
        boolean igst6Provided = false;
        boolean igst12Provided = false;
        boolean igst18Provided = false;
        boolean igst28Provided = false;
        boolean cessProvided = false;
        for (BillEntity bill : bills) {
            // An SEZ vendor always counts as inter-state and is taxed as IGST, even when the
            // states match.
            boolean sameState = !bill.getVendor().isSez() && State.sameState(bill.getVendorBillingState(), bill.getCompanyDetails().getState());
            boolean isShowCess = bill.isShowCess();
            // A bill with a null product list adds no item rows, but its shipping block below
            // still runs.
            if (bill.getBillProducts() != null) {
                for (BillProductEntity ipe : bill.getBillProducts()) {
                    // Zero-rated lines report the line total, kept to two decimals so row sums
                    // match the grand total.
                    BigDecimal totalAll = ipe.getTotalAll().setScale(2, RoundingMode.HALF_UP);
                    BigDecimal cgst = BigDecimal.ZERO;
                    BigDecimal sgst = BigDecimal.ZERO;
                    BigDecimal igst = BigDecimal.ZERO;
                    BigDecimal cess = BigDecimal.ZERO;
                    // Same-state tax is split evenly into CGST and SGST, each rounded separately.
                    // Example: total tax 10.05 gives 5.025, which rounds to 5.03 for each half.
                    // The halves then sum to 10.06.
                    if (sameState) {
                        // Dividing by two always terminates, so no scale or rounding mode is
                        // needed before setScale.
                        cgst = ipe.getTotalTax().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                        sgst = ipe.getTotalTax().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                    } else {
                        igst = ipe.getTotalTax().setScale(2, RoundingMode.HALF_UP);
                    }
                    // Cess counts only when the bill shows cess. It is the percentage part on the
                    // pre-tax amount plus any fixed cess value. Example: 200 at 2% plus 5 gives
                    // 9.00.
                    if (isShowCess) {
                        if (ipe.getCessPercentage() != null) {
                            // Dividing by 100 always terminates, so the exact quotient is kept
                            // until the two-decimal rounding below.
                            cess = ipe.getTotalNoTax().multiply(ipe.getCessPercentage()).divide(HUNDRED);
                        }
                        if (ipe.getCessValue() != null) {
                            cess = cess.add(ipe.getCessValue());
                        }
                        cess = cess.setScale(2, RoundingMode.HALF_UP);
                    }
                    // A product seen before is merged into its existing row. The first occurrence
                    // fixes the product name.
                    ItemWiseReportRow row = products.get(ipe.getProduct().getId());
                    if (row != null) {
                        // A blank or missing HSN/SAC on the stored row is filled from this line.
                        // Services (type "s") use the SAC, and goods use the HSN.
                        if (row.hsnCode == null || "".equals(row.hsnCode.trim())) {
                            row.hsnCode = "s".equals(ipe.getType()) ? ipe.getSac() : ipe.getHsn();
                        }
                        row.quantity = row.quantity.add(ipe.getQuantity());
                        // Rates are matched with compareTo, so 5 and 5.00 fall into the same
                        // bucket. A rate outside 0, 1, 3, 5, 6, 12, 18 and 28 adds only quantity
                        // and cess.
                        if (BigDecimal.ZERO.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
                            row.netTax = row.netTax.add(totalAll);
                            totalZeroRated = totalZeroRated.add(totalAll);
                            zeroProvided = true;
                        } else if (BigDecimal.ONE.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
                            // The 1% group is stored in taxableValue, igstRate and adjustedValue.
                            // These are written to columns 4, 5 and 18, the same columns as
                            // totalCgst1, totalSgst1 and totalIgst1. Every rate group below
                            // follows this field-to-column pairing, so a field and its total must
                            // move together.
                            row.taxableValue = row.taxableValue.add(cgst);
                            row.igstRate = row.igstRate.add(sgst);
                            row.adjustedValue = row.adjustedValue.add(igst);
                            totalCgst1 = totalCgst1.add(cgst);
                            totalSgst1 = totalSgst1.add(sgst);
                            totalIgst1 = totalIgst1.add(igst);
                            // Each line sets only one flag. A same-state line has zero IGST, and
                            // an inter-state line has zero CGST and SGST.
                            if (sameState) {
                                cgst1Provided = true;
                            } else {
                                igst1Provided = true;
                            }
                        } else if (THREE.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
                            row.igstAmount = row.igstAmount.add(cgst);
                            row.cgstRate = row.cgstRate.add(sgst);
                            row.taxRate = row.taxRate.add(igst);
                            totalCgst3 = totalCgst3.add(cgst);
                            totalSgst3 = totalSgst3.add(sgst);
                            totalIgst3 = totalIgst3.add(igst);
                            if (sameState) {
                                cgst3Provided = true;
                            } else {
                                igst3Provided = true;
                            }
                        } else if (FIVE.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
                            row.cgstAmount = row.cgstAmount.add(cgst);
                            row.sgstRate = row.sgstRate.add(sgst);
                            row.taxAmount = row.taxAmount.add(igst);
                            totalCgst5 = totalCgst5.add(cgst);
                            totalSgst5 = totalSgst5.add(sgst);
                            totalIgst5 = totalIgst5.add(igst);
                            if (sameState) {
                                cgst5Provided = true;
                            } else {
                                igst5Provided = true;
                            }
                        } else if (SIX.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
                            row.sgstAmount = row.sgstAmount.add(cgst);
                            row.cessRate = row.cessRate.add(sgst);
                            row.cessValue = row.cessValue.add(igst);
                            totalCgst6 = totalCgst6.add(cgst);
                            totalSgst6 = totalSgst6.add(sgst);
                            totalIgst6 = totalIgst6.add(igst);
                            if (sameState) {
                                cgst6Provided = true;
                            } else {
                                igst6Provided = true;
                            }
                        } else if (TWELVE.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
                            row.cessAmount = row.cessAmount.add(cgst);
                            row.totalValue = row.totalValue.add(sgst);
                            row.returnQuantity = row.returnQuantity.add(igst);
                            totalCgst12 = totalCgst12.add(cgst);
                            totalSgst12 = totalSgst12.add(sgst);
                            totalIgst12 = totalIgst12.add(igst);
                            if (sameState) {
                                cgst12Provided = true;
                            } else {
                                igst12Provided = true;
                            }
                        } else if (EIGHTEEN.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
                            row.netValue = row.netValue.add(cgst);
                            row.grossValue = row.grossValue.add(sgst);
                            row.returnValue = row.returnValue.add(igst);
                            totalCgst18 = totalCgst18.add(cgst);
                            totalSgst18 = totalSgst18.add(sgst);
                            totalIgst18 = totalIgst18.add(igst);
                            if (sameState) {
                                cgst18Provided = true;
                            } else {
                                igst18Provided = true;
                            }
                        } else if (TWENTY_EIGHT.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
                            row.refundAmount = row.refundAmount.add(cgst);
                            row.adjustment = row.adjustment.add(sgst);
                            row.returnTax = row.returnTax.add(igst);
                            totalCgst28 = totalCgst28.add(cgst);
                            totalSgst28 = totalSgst28.add(sgst);
                            totalIgst28 = totalIgst28.add(igst);
                            if (sameState) {
                                cgst28Provided = true;
                            } else {
                                igst28Provided = true;
                            }
                        }
                        // Only positive cess is added, so the cess column stays hidden when no
                        // line has cess.
                        if (cess.compareTo(BigDecimal.ZERO) > 0) {
                            row.totalTax = row.totalTax.add(cess);
                            totalCess = totalCess.add(cess);
                            cessProvided = true;
                        }
                    } else {
                        // First sighting of a product. Fields for the other rate groups are left
                        // at their initial values from ItemWiseReportRow.
                        row = new ItemWiseReportRow();
                        row.productName = ipe.getName();
                        row.hsnCode = "s".equals(ipe.getType()) ? ipe.getSac() : ipe.getHsn();
                        row.quantity = ipe.getQuantity();
                        if (BigDecimal.ZERO.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
                            row.netTax = totalAll;
                            totalZeroRated = totalZeroRated.add(totalAll);
                            zeroProvided = true;
                        } else if (BigDecimal.ONE.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
                            row.taxableValue = cgst;
                            row.igstRate = sgst;
                            row.adjustedValue = igst;
                            totalCgst1 = totalCgst1.add(cgst);
                            totalSgst1 = totalSgst1.add(sgst);
                            totalIgst1 = totalIgst1.add(igst);
                            if (sameState) {
                                cgst1Provided = true;
                            } else {
                                igst1Provided = true;
                            }
                        } else if (THREE.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
                            row.igstAmount = cgst;
                            row.cgstRate = sgst;
                            row.taxRate = igst;
                            totalCgst3 = totalCgst3.add(cgst);
                            totalSgst3 = totalSgst3.add(sgst);
                            totalIgst3 = totalIgst3.add(igst);
                            if (sameState) {
                                cgst3Provided = true;
                            } else {
                                igst3Provided = true;
                            }
                        } else if (FIVE.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
                            row.cgstAmount = cgst;
                            row.sgstRate = sgst;
                            row.taxAmount = igst;
                            totalCgst5 = totalCgst5.add(cgst);
                            totalSgst5 = totalSgst5.add(sgst);
                            totalIgst5 = totalIgst5.add(igst);
                            if (sameState) {
                                cgst5Provided = true;
                            } else {
                                igst5Provided = true;
                            }
                        } else if (SIX.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
                            row.sgstAmount = cgst;
                            row.cessRate = sgst;
                            row.cessValue = igst;
                            totalCgst6 = totalCgst6.add(cgst);
                            totalSgst6 = totalSgst6.add(sgst);
                            totalIgst6 = totalIgst6.add(igst);
                            if (sameState) {
                                cgst6Provided = true;
                            } else {
                                igst6Provided = true;
                            }
                        } else if (TWELVE.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
                            row.cessAmount = cgst;
                            row.totalValue = sgst;
                            row.returnQuantity = igst;
                            totalCgst12 = totalCgst12.add(cgst);
                            totalSgst12 = totalSgst12.add(sgst);
                            totalIgst12 = totalIgst12.add(igst);
                            if (sameState) {
                                cgst12Provided = true;
                            } else {
                                igst12Provided = true;
                            }
                        } else if (EIGHTEEN.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
                            row.netValue = cgst;
                            row.grossValue = sgst;
                            row.returnValue = igst;
                            totalCgst18 = totalCgst18.add(cgst);
                            totalSgst18 = totalSgst18.add(sgst);
                            totalIgst18 = totalIgst18.add(igst);
                            if (sameState) {
                                cgst18Provided = true;
                            } else {
                                igst18Provided = true;
                            }
                        } else if (TWENTY_EIGHT.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
                            row.refundAmount = cgst;
                            row.adjustment = sgst;
                            row.returnTax = igst;
                            totalCgst28 = totalCgst28.add(cgst);
                            totalSgst28 = totalSgst28.add(sgst);
                            totalIgst28 = totalIgst28.add(igst);
                            if (sameState) {
                                cgst28Provided = true;
                            } else {
                                igst28Provided = true;
                            }
                        }
                        if (cess.compareTo(BigDecimal.ZERO) > 0) {
                            row.totalTax = cess;
                            totalCess = totalCess.add(cess);
                            cessProvided = true;
                        }
                        // The row is stored only after it is fully set, keyed the same way as the
                        // lookup above.
                        products.put(ipe.getProduct().getId(), row);
                    }
                }
            }
            // Shipping tax is worked out for bills that carry a shipping tax rate. A missing
            // shipping price counts as zero.
            if (bill.getShippingTax() != null) {
                BigDecimal shipPrice = BigDecimal.ZERO;
                BigDecimal shipTaxValue = BigDecimal.ZERO;
                if (bill.getFlag().getShippingPrice() != null) {
                    shipPrice = bill.getFlag().getShippingPrice();
                }
                BigDecimal shipTaxPercent = bill.getShippingTax().getTaxPercentage();
                if (bill.isInclusiveTax()) {
                    // For inclusive prices, the tax is backed out of the gross. Example: 118 at
                    // 18% gives 118×100/118 = 100 exclusive and 118×18/118 = 18 tax. A scale of 10
                    // is needed because 100 plus the rate may not divide exactly.
                    BigDecimal valueExclusiveTax = shipPrice.multiply(HUNDRED).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                    shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                    shipPrice = valueExclusiveTax;
                } else {
                    // For exclusive prices, tax is simply price × rate / 100. Example: 100 at 18%
                    // gives 18.
                    shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED);
                }
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }
        }
        // Rows 0 to 6 hold the header, title and column headings.
        int rowIndex = 7;
        // Rows come out in HashMap key order, not bill or name order.
        for (Integer id : products.keySet()) {
            ItemWiseReportRow row = products.get(id);
            // The serial number is derived from the sheet row. Example: the first data row, 7,
            // shows 3.
            sheet.addCell(new Label(0, rowIndex, Integer.toString(rowIndex - 4), formatCenter));
            // A null name or HSN is written as an empty text cell, so every column in the row gets
            // a cell.
            if (row.productName != null) {
                sheet.addCell(new Label(1, rowIndex, row.productName, formatLeft));
            } else {
                sheet.addCell(new Label(1, rowIndex, "", formatLeft));
            }
            if (row.hsnCode != null) {
                sheet.addCell(new Label(2, rowIndex, row.hsnCode, formatCenter));
            } else {
                sheet.addCell(new Label(2, rowIndex, "", formatCenter));
            }
            // Every numeric cell is rounded to two decimals before conversion to double for jxl.
            sheet.addCell(new jxl.write.Number(3, rowIndex, row.quantity.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(4, rowIndex, row.taxableValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(5, rowIndex, row.igstRate.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(6, rowIndex, row.igstAmount.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(7, rowIndex, row.cgstRate.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(8, rowIndex, row.cgstAmount.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(9, rowIndex, row.sgstRate.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(10, rowIndex, row.sgstAmount.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(11, rowIndex, row.cessRate.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(12, rowIndex, row.cessAmount.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(13, rowIndex, row.totalValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(14, rowIndex, row.netValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(15, rowIndex, row.grossValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(16, rowIndex, row.refundAmount.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(17, rowIndex, row.adjustment.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(18, rowIndex, row.adjustedValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(19, rowIndex, row.taxRate.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(20, rowIndex, row.taxAmount.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(21, rowIndex, row.cessValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(22, rowIndex, row.returnQuantity.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(23, rowIndex, row.returnValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(24, rowIndex, row.returnTax.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(25, rowIndex, row.netTax.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(26, rowIndex, row.totalTax.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            rowIndex++;
        }
        // The grand total has no quantity cell. Columns 4 to 26 follow the same rate layout as the
        // item rows.
        sheet.addCell(new Label(1, rowIndex, "Grand total", boldFormatRight));
        sheet.addCell(new jxl.write.Number(4, rowIndex, totalCgst1.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(5, rowIndex, totalSgst1.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(6, rowIndex, totalCgst3.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(7, rowIndex, totalSgst3.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(8, rowIndex, totalCgst5.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(9, rowIndex, totalSgst5.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(10, rowIndex, totalCgst6.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(11, rowIndex, totalSgst6.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(12, rowIndex, totalCgst12.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(13, rowIndex, totalSgst12.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(14, rowIndex, totalCgst18.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(15, rowIndex, totalSgst18.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(16, rowIndex, totalCgst28.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(17, rowIndex, totalSgst28.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(18, rowIndex, totalIgst1.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(19, rowIndex, totalIgst3.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(20, rowIndex, totalIgst5.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(21, rowIndex, totalIgst6.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(22, rowIndex, totalIgst12.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(23, rowIndex, totalIgst18.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(24, rowIndex, totalIgst28.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(25, rowIndex, totalZeroRated.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(26, rowIndex, totalCess.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        // One hidden CellView is reused for every column that has no data.
        CellView cellView = new CellView();
        cellView.setHidden(true);
        // CGST and SGST for a rate are hidden as a pair, since a same-state line always fills
        // both.
        if (!cgst1Provided) {
            sheet.setColumnView(4, cellView);
            sheet.setColumnView(5, cellView);
        }
        if (!cgst3Provided) {
            sheet.setColumnView(6, cellView);
            sheet.setColumnView(7, cellView);
        }
        if (!cgst5Provided) {
            sheet.setColumnView(8, cellView);
            sheet.setColumnView(9, cellView);
        }
        if (!cgst6Provided) {
            sheet.setColumnView(10, cellView);
            sheet.setColumnView(11, cellView);
        }
        if (!cgst12Provided) {
            sheet.setColumnView(12, cellView);
            sheet.setColumnView(13, cellView);
        }
        if (!cgst18Provided) {
            sheet.setColumnView(14, cellView);
            sheet.setColumnView(15, cellView);
        }
        if (!cgst28Provided) {
            sheet.setColumnView(16, cellView);
            sheet.setColumnView(17, cellView);
        }
        // Each IGST rate has a single column, hidden on its own.
        if (!igst1Provided) {
            sheet.setColumnView(18, cellView);
        }
        if (!igst3Provided) {
            sheet.setColumnView(19, cellView);
        }
        if (!igst5Provided) {
            sheet.setColumnView(20, cellView);
        }
        if (!igst6Provided) {
            sheet.setColumnView(21, cellView);
        }
        if (!igst12Provided) {
            sheet.setColumnView(22, cellView);
        }
        if (!igst18Provided) {
            sheet.setColumnView(23, cellView);
        }
        if (!igst28Provided) {
            sheet.setColumnView(24, cellView);
        }
        if (!zeroProvided) {
            sheet.setColumnView(25, cellView);
        }
        if (!cessProvided) {
            sheet.setColumnView(26, cellView);
        }
        // Nothing reaches the file until write. Closing afterwards releases the file, and an
        // exception before this point skips both calls.
        workbook.write();
        workbook.close();
    }

}
