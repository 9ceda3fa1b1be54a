package in.gardatec.gst.excel;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import brivomex.beans.Invoice;
import brivomex.entities.InvoiceProductEntity;
import brivomex.excel.NameType;

public class ExportGSTReport {

    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal THREE = new BigDecimal(3);
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * Export e-way bill to excel
     *
     * @param file exported file
     */
    public static void exportEWayBill(File file, Invoice invoice) throws IOException, WriteException {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        // The header sheet must be created before fetching it by name on the next line, which
        // relies on this exact sheet name.
        writeBoldColumnsAutosize(workbook, NameType.ewayBillFields, "eWayBill", 0, 0);

        WritableSheet sheet = workbook.getSheet("eWayBill");

        // Don't make e-way bill for cancelled invoice
        if (invoice.isCancelled()) {
            workbook.write();
            workbook.close();
            return;
        }

        // create formatters
        final WritableFont font = new WritableFont(WritableFont.ARIAL, 10);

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

        WritableCellFormat formatGeneral = new WritableCellFormat(NumberFormats.TEXT);
        formatGeneral.setFont(font);
        formatGeneral.setWrap(true);
        formatGeneral.setAlignment(Alignment.CENTRE);
        formatGeneral.setLocked(false);

        DateFormat df = new SimpleDateFormat("dd.MM.yyyy");

        // prepare data to be exported
        String type, cell05, cell06, cell10, cell11, cell12, cell13, cell15, cell16, cell17, cell19, cell20, cell28, cell29,
                cell30, cell31, cell18, cell07;
        double cell32, cell33;

        type = "Tax Invoice";
        if ("b".equals(invoice.getType())) {
            type = "Bill of Supply";
        }

        cell05 = invoice.getIssueDate() != null ? df.format(invoice.getIssueDate()) : "";
        cell06 = invoice.getCompanyDetails().getGstin() != null ? invoice.getCompanyDetails().getGstin() : "";

        cell10 = invoice.getCompanyDetails().getAddress() != null ? invoice.getCompanyDetails().getAddress() : "";
        cell11 = invoice.getCompanyDetails().getCity() != null ? invoice.getCompanyDetails().getCity() : "";
        cell12 = invoice.getCompanyDetails().getZip() != null ? invoice.getCompanyDetails().getZip() : "";

        cell13 = "";
        if (invoice.getCompanyDetails().getState() != null && invoice.getCompanyDetails().getState().getState() != null) {
            cell13 = invoice.getCompanyDetails().getState().getState();
        }

        cell15 = invoice.getClientShippingName();
        cell16 = invoice.getClient().getGstin() != null ? invoice.getClient().getGstin() : "";
        cell17 = invoice.getClientShippingAddress() != null ? invoice.getClientShippingAddress() : "";
        cell18 = "";
        cell19 = invoice.getClientShippingCity() != null ? invoice.getClientShippingCity() : "";
        cell20 = invoice.getClientShippingZip() != null ? invoice.getClientShippingZip() : "";

        cell30 = "";
        cell31 = "";
        if (invoice.getClientShippingState() != null && invoice.getClientShippingState().getState() != null) {
            cell30 = invoice.getClientShippingState().getState();
        }
        if (invoice.getClientBillingState() != null && invoice.getClientBillingState().getState() != null) {
            cell31 = invoice.getClientBillingState().getState();
        }

        // The invoice grand total is repeated on every product row, not divided among the lines.
        BigDecimal invTotal = invoice.getTotalAll().setScale(2, RoundingMode.HALF_UP);

        // write data to row
        if (invoice.getInvoiceProducts() != null) {
            // Data rows start at 1 because row 0 holds the header.
            int idx = 1;
            for (InvoiceProductEntity ipe : invoice.getInvoiceProducts()) {
                // Exclude service, only do goods
                if ("s".equals(ipe.getType())) {
                    continue;
                }

                cell07 = ipe.getHsn() != null ? ipe.getHsn() : "";

                cell28 = ipe.getDescription() != null ? ipe.getDescription() : "";
                cell29 = ipe.getMeasuringUnit() != null ? ipe.getMeasuringUnit() : "";
                // Quantity and taxable value are rounded to 2 places before conversion to double
                // for the numeric cells.
                cell32 = ipe.getQuantity().setScale(2, RoundingMode.HALF_UP).doubleValue();

                cell33 = ipe.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).doubleValue();

                StringBuilder sb = new StringBuilder();

                BigDecimal sgstv = BigDecimal.ZERO;
                BigDecimal igstv = BigDecimal.ZERO;
                BigDecimal cessv = BigDecimal.ZERO;
                BigDecimal sgstp = BigDecimal.ZERO;
                BigDecimal igstp = BigDecimal.ZERO;
                BigDecimal cessp = BigDecimal.ZERO;

                BigDecimal tax = ipe.getTotalTax();
                // With split CGST calculation on exclusive tax, the raw tax is kept unrounded so
                // the halving below rounds only once; otherwise it is rounded to 2 places first.
                if (!invoice.getFlag().isSplitCalcCgst() || invoice.getFlag().isInclusiveTax()) {
                    tax = tax.setScale(2, RoundingMode.HALF_UP);
                }

                // Tax is split or assigned only when positive; a zero or negative tax leaves every
                // GST value and rate at zero, so the rate string reads all zeros.
                if (BigDecimal.ZERO.compareTo(tax) < 0) {
                    if (invoice.isSameState()) {
                        // Same-state supply splits the tax evenly into central and state halves,
                        // each rounded to 2 places; e.g. 18.05 gives 9.03 per half (HALF_UP), so
                        // the two halves can sum one paisa above the line tax.
                        sgstv = tax.divide(TWO, 2, RoundingMode.HALF_UP);
                        sgstp = ipe.getTax().getTaxPercentage().divide(TWO, 2, RoundingMode.HALF_UP);
                    } else {
                        igstv = tax.setScale(2, RoundingMode.HALF_UP);
                        igstp = ipe.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                    }
                }

                // Cess is only computed when the invoice shows cess; a cess rate of zero or below
                // leaves the cess value at zero, e.g. 1000 at 12 gives 120.00.
                if (invoice.isShowCess()) {
                    cessp = ipe.getCessPercentage();
                    if (BigDecimal.ZERO.compareTo(cessp) < 0) {
                        cessv = ipe.getTotalNoTax().multiply(cessp).divide(HUNDRED, 2, RoundingMode.HALF_UP);
                    }
                }

                BigDecimal othersv = ipe.getCessValue() != null ? ipe.getCessValue() : BigDecimal.ZERO;
                // The rate column repeats the halved rate twice (central and state), then the
                // integrated rate, the cess rate and the other cess value, joined by "+".
                sb.append(sgstp.toString()).append("+").append(sgstp.toString()).append("+").append(igstp.toString()).append("+").append(cessp.toString()).append("+").append(othersv.toString());

                // Calculate inline product, or discount all
                BigDecimal discount = BigDecimal.ZERO;
                // The invoice-wide discount applies unless the product uses its own inline
                // discount, in which case the product's percentage is used; the result is written
                // negative.
                if (invoice.getDiscountAll() != null && !ipe.isUseInlineDiscount()) {
                    // Discount all when product is not marked to use discount
                    discount = invoice.getDiscountAll().divide(HUNDRED).multiply(ipe.getPrice()).multiply(ipe.getQuantity());
                    discount = discount.negate();
                } else if (ipe.getDiscountPercentage() != null) {
                    // Discount on single product
                    discount = ipe.getDiscountPercentage().divide(HUNDRED).multiply(ipe.getPrice()).multiply(ipe.getQuantity());
                    discount = discount.negate();
                }

                // add new cell to sheet
                sheet.addCell(new Label(0, idx, "Outward", format));
                sheet.addCell(new Label(1, idx, "Supply", format));
                sheet.addCell(new Label(2, idx, type, format));
                sheet.addCell(new Label(3, idx, invoice.getFullNumber(), format));
                sheet.addCell(new Label(4, idx, cell05, formatGeneral));
                sheet.addCell(new Label(5, idx, "Regular", format));
                sheet.addCell(new Label(6, idx, invoice.getCompanyDetails().getName(), format));
                sheet.addCell(new Label(7, idx, cell06, format));
                sheet.addCell(new Label(8, idx, cell10, format));
                // The same address string fills both address columns.
                sheet.addCell(new Label(9, idx, cell10, format));
                sheet.addCell(new Label(10, idx, cell11, format));
                sheet.addCell(new Label(11, idx, cell12, format));
                sheet.addCell(new Label(12, idx, cell13, format));
                // The company state fills both state columns.
                sheet.addCell(new Label(13, idx, cell13, format));
                sheet.addCell(new Label(14, idx, cell15, format));
                sheet.addCell(new Label(15, idx, cell16, format));
                sheet.addCell(new Label(16, idx, cell17, format));
                sheet.addCell(new Label(17, idx, cell18, format));
                sheet.addCell(new Label(18, idx, cell19, format));
                sheet.addCell(new Label(19, idx, cell20, format));
                // Billing state goes in the earlier column and shipping state in the later one.
                sheet.addCell(new Label(20, idx, cell31, format));
                sheet.addCell(new Label(21, idx, cell30, format));
                sheet.addCell(new Label(22, idx, ipe.getName(), format));
                sheet.addCell(new Label(23, idx, cell28, format));
                sheet.addCell(new Label(24, idx, cell07, format));
                sheet.addCell(new Label(25, idx, cell29, format));
                sheet.addCell(new jxl.write.Number(26, idx, cell32, formatDecimal));
                sheet.addCell(new jxl.write.Number(27, idx, cell33, formatDecimal));
                sheet.addCell(new Label(28, idx, sb.toString(), format));
                sheet.addCell(new jxl.write.Number(29, idx, sgstv.doubleValue(), formatDecimal));
                sheet.addCell(new jxl.write.Number(30, idx, sgstv.doubleValue(), formatDecimal));
                sheet.addCell(new jxl.write.Number(31, idx, igstv.doubleValue(), formatDecimal));
                sheet.addCell(new jxl.write.Number(32, idx, cessv.doubleValue(), formatDecimal));
                sheet.addCell(new jxl.write.Number(33, idx, othersv.doubleValue(), formatDecimal));
                sheet.addCell(new jxl.write.Number(34, idx, discount.doubleValue(), formatDecimal));
                sheet.addCell(new jxl.write.Number(35, idx, invTotal.doubleValue(), formatDecimal));
                sheet.addCell(new Label(36, idx, "Road", format));
                // Without a distance the cell is written as an empty text label so the column
                // stays present.
                if (invoice.getShipBillDistance() != null) {
                    sheet.addCell(new jxl.write.Number(37, idx, invoice.getShipBillDistance().doubleValue(), formatDecimal));
                } else {
                    sheet.addCell(new Label(37, idx, "", format));
                }
                sheet.addCell(new Label(38, idx, invoice.getTransporterName() != null ? invoice.getTransporterName() : "", format));
                sheet.addCell(new Label(39, idx, invoice.getTransporterId() != null ? invoice.getTransporterId() : "", format));
                // Columns left as empty labels keep the row width fixed at 44 columns, up to 43.
                sheet.addCell(new Label(40, idx, "", format));
                sheet.addCell(new Label(41, idx, "", format));
                sheet.addCell(new Label(42, idx, invoice.getVehicleNumber() != null ? invoice.getVehicleNumber() : "", format));
                sheet.addCell(new Label(43, idx, "", format));

                // increase idx
                idx++;
            }
        }

        workbook.write();
        workbook.close();
    }
}
