package in.gardatec.gst.excel;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;

import in.gardatec.gst.Gstr1ReportRow;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.CellFormat;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.beans.Bill;
import brivomex.beans.BillPayment;
import brivomex.beans.Flag;
import brivomex.beans.Tax;
import brivomex.entities.BillEntity;
import brivomex.entities.BillPaymentEntity;
import brivomex.entities.StateEntity;
import brivomex.excel.NameType;

public class ExportGSTReport {


    /**
     * These rate constants are map keys into buildGstr1Rows, so they must keep scale 0 to match
     * the keys there.
     */
    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal THREE = new BigDecimal(3);
    private static final BigDecimal FIVE = new BigDecimal(5);
    private static final BigDecimal SIX = new BigDecimal(6);
    private static final BigDecimal TWELVE = new BigDecimal(12);
    private static final BigDecimal EIGHTEEN = new BigDecimal(18);
    private static final BigDecimal TWENTY_EIGHT ;


 static {
     TWENTY_EIGHT = new BigDecimal(28);
 }

    /**
     * Writes one sheet named "Documents", with one row per bill starting at row 2 and a bold
     * totals row at bills.size() + 3, so one blank row sits between the last bill and the totals.
     * Rows 0 and 1 are never written by the loop, and row 0 later gets monthName. The workbook is
     * only saved by the write() at the end, so an exception before that leaves nothing written.
     */
    public static void exportBills(File file, List<BillEntity> bills, String monthName) throws IOException, WriteException {
        WritableWorkbook ww = Workbook.createWorkbook(file);
        createSheetWithColumns(ww, NameType.vendorInvoiceFields,"Documents",1);
        WritableSheet ws = ww.getSheet("Documents");
        WritableCellFormat paymentCellFormat = null;
        // This defaults to 2 places if the latest flag cannot be read.
        Integer decimals = 2;
        try {
            decimals = Flag.findLatestFlag(Common.connection.getConnection()).getDecimals();
        } catch (Exception ignored) {
        }

        // Spaces are removed from the shared date pattern before it is used for the bill dates.
        SimpleDateFormat df = new SimpleDateFormat(Common.dateFormatPattern.replace(" ", ""));
        BigDecimal totalTotal = BigDecimal.ZERO;
        BigDecimal totalTotalIncTax = BigDecimal.ZERO;
        BigDecimal totalAmountPaid = BigDecimal.ZERO;
        BigDecimal totalBalance = BigDecimal.ZERO;
        totalTotal.setScale(decimals, RoundingMode.HALF_UP);
        totalTotalIncTax.setScale(decimals, RoundingMode.HALF_UP);
        totalAmountPaid.setScale(decimals, RoundingMode.HALF_UP);
        totalBalance.setScale(decimals, RoundingMode.HALF_UP);
        // Item tax
        BigDecimal t1 = BigDecimal.ZERO;
        BigDecimal t3 = BigDecimal.ZERO;
        BigDecimal t5 = BigDecimal.ZERO;
        BigDecimal t6 = BigDecimal.ZERO;
        BigDecimal t12 = BigDecimal.ZERO;
        BigDecimal t18 = BigDecimal.ZERO;
        BigDecimal t28 = BigDecimal.ZERO;
        BigDecimal ind1 = BigDecimal.ZERO;
        BigDecimal ind3 = BigDecimal.ZERO;
        BigDecimal ind5 = BigDecimal.ZERO;
        BigDecimal ind6 = BigDecimal.ZERO;
        BigDecimal ind12 = BigDecimal.ZERO;
        BigDecimal ind18 = BigDecimal.ZERO;
        BigDecimal ind28 = BigDecimal.ZERO;
        BigDecimal ndt = BigDecimal.ZERO;
        BigDecimal cess = BigDecimal.ZERO;
        boolean ndtFound = false;
        boolean t1Found = false;
        boolean t3Found = false;
        boolean t5Found = false;
        boolean t6Found = false;
        boolean t12Found = false;
        boolean t18Found = false;
        boolean t28Found = false;
        boolean ind1Found = false;
        boolean ind3Found = false;
        boolean ind5Found = false;
        boolean ind6Found = false;
        boolean ind12Found = false;
        boolean ind18Found = false;
        boolean ind28Found = false;
        int i = 0;

        for (BillEntity billEntity : bills) {

            Bill bill = new Bill(billEntity);
            if (bill.getVendorName() != null) {
                ws.addCell(new Label(0, i + 2, bill.getVendorName()));
            } else {
                ws.addCell(new Label(0, i + 2, ""));
            }

            Flag flag = new Flag(bill.getFlag());

            // The supply state takes precedence over the vendor's billing state. When neither is
            // set, the state cell is left empty.
            StateEntity state = bill.getSupplyState() != null ? bill.getSupplyState() : bill.getVendorBillingState();
            StringBuilder stateBuilder = new StringBuilder();
            if (state != null) {
                // "Outside India" is written on its own, without a state code. Any other state is
                // written as "code - name", using whichever parts are present.
                if (!"Outside India".equals(state.getState())) {
                    boolean append = false;
                    if (state.getStateCode() != null) {
                        stateBuilder.append(state.getStateCode());
                        append = true;
                    }

                    if (state.getState() != null) {
                        if (append) {
                            stateBuilder.append(" - ");
                        }
                        stateBuilder.append(state.getState());
                    }
                } else {
                    stateBuilder.append("Outside India");
                }
            }
            ws.addCell(new Label(1, i + 2, stateBuilder.toString()));

            if (bill.getVendor().getGstin() != null) {
                ws.addCell(new Label(2, i + 2, bill.getVendor().getGstin()));
            } else {
                ws.addCell(new Label(2, i + 2, ""));
            }
            if (bill.getNumber() != null) {
                ws.addCell(new Label(3, i + 2, bill.getNumber()));
            } else {
                ws.addCell(new Label(3, i + 2, ""));
            }
            if (bill.getPoNumber() != null) {
                ws.addCell(new Label(4, i + 2, bill.getPoNumber()));
            } else {
                ws.addCell(new Label(4, i + 2, ""));
            }
            //add purchase order Date
            if (bill.getPoDate() != null) {
                ws.addCell(new Label(5, i + 2, df.format(bill.getPoDate())));
            } else {
                ws.addCell(new Label(5, i + 2, ""));
            }

            if (bill.getIssueDate() != null) {
                ws.addCell(new Label(6, i + 2, df.format(bill.getIssueDate())));
            } else {
                ws.addCell(new Label(6, i + 2, ""));
            }
            if (bill.getDueDate() != null) {
                ws.addCell(new Label(7, i + 2, df.format(bill.getDueDate())));
            } else {
                ws.addCell(new Label(7, i + 2, ""));
            }
            BigDecimal sp = BigDecimal.ZERO;
            BigDecimal sptx = BigDecimal.ZERO;
            // Shipping is reported only when it is shown on the bill and positive. With a positive
            // shipping tax, applyTaxById returns the adjusted amount and its tax in that order.
            if (flag.isShowShipping()) {
                if (flag.getShippingPrice().compareTo(BigDecimal.ZERO) > 0) {
                    sp = flag.getShippingPrice().setScale(decimals, RoundingMode.HALF_UP);
                    if (bill.getShippingTax() != null && bill.getShippingTax().getTaxPercentage().compareTo(BigDecimal.ZERO) > 0) {
                        BigDecimal[] shippingTaxes = Tax.applyTaxById(sp, sptx, bill.getShippingTax().getId(), flag.isInclusiveTax());
                        sp = shippingTaxes[0];
                        sptx = shippingTaxes[1];
                    }
                }
            }
            if (sp.compareTo(BigDecimal.ZERO) > 0) {
                ws.addCell(new Label(8, i + 2, sp.toPlainString()));
            } else {
                ws.addCell(new Label(8, i + 2, ""));
            }
            //Add Total before Discount and Tax
            BigDecimal tb = bill.getTotalNoTax().setScale(decimals, RoundingMode.HALF_UP);
            ws.addCell(new Label(9, i + 2, tb.toPlainString()));
            //Add total Discount Amount
            BigDecimal td = bill.getTotalDiscountGst();
            if (td != null) {
                ws.addCell(new Label(10, i + 2, td.setScale(decimals, RoundingMode.HALF_UP).toPlainString()));
            } else {
                ws.addCell(new Label(10, i + 2, ""));
            }

            //Add Total Cost after discount
            if (bill.getTotalNoTax() != null) {
                if (td != null) {
                    if (td.compareTo(BigDecimal.ZERO) > 0) {
                        // The after-discount figure subtracts the discount only when the discount
                        // is positive. Otherwise it equals the pre-discount total.
                        tb = tb.subtract(td).setScale(decimals, RoundingMode.HALF_UP);
                    }

                }
                // Cancelled bills still get a full row, but they are left out of every running
                // total in the footer.
                if (!bill.isCancelled()) {
                    totalTotal = totalTotal.add(tb);
                }
                ws.addCell(new Label(11, i + 2, tb.toPlainString()));
            } else {
                ws.addCell(new Label(11, i + 2, ""));
            }
            Bill mapb = bill;
            // The rows are keyed by tax rate. BigDecimal map lookups use equals, which compares
            // scale, so the scale-0 constants match a key of 5 but not one of 5.00. Each rate
            // found fills only its own columns, and the columns of rates the bill lacks stay
            // empty.
            Map<BigDecimal, Gstr1ReportRow> data = mapb.buildGstr1Rows(true);
            BigDecimal itemCesses = BigDecimal.ZERO;
            if (data.get(BigDecimal.ONE) != null) {
                Gstr1ReportRow row = data.get(BigDecimal.ONE);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (mapb.isSameState()) {
                    // For an intra-state bill the rate's tax is split evenly, and the same half
                    // goes into both columns of the pair. For example, a tax of 101.00 gives 50.50
                    // and 50.50, but a tax of 0.05 at 2 decimals gives 0.03 twice, so the pair can
                    // total 0.01 more than the row's tax.
                    cgst = row.taxValue.divide(TWO, decimals, RoundingMode.HALF_UP);
                    // The found flags only record that a rate occurred, even with a zero tax. They
                    // decide which columns are left visible at the end.
                    t1Found = true;
                } else {
                    // For an inter-state bill the whole tax goes to the single IGST column for
                    // this rate (26 to 32), and the pair columns stay empty.
                    igst = row.taxValue;
                    ind1Found = true;
                }
                t1 = t1.add(cgst);
                ind1 = ind1.add(igst);
                itemCesses = itemCesses.add(row.cess);
                ws.addCell(new Label(12, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(13, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(26, i + 2, igst.toPlainString()));

            }
            if (data.get(THREE) != null) {
                Gstr1ReportRow row = data.get(THREE);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (mapb.isSameState()) {
                    cgst = row.taxValue.divide(TWO, decimals, RoundingMode.HALF_UP);
                    t3Found = true;
                } else {
                    igst = row.taxValue;
                    ind3Found = true;
                }
                t3 = t3.add(cgst);
                ind3 = ind3.add(igst);
                itemCesses = itemCesses.add(row.cess);
                ws.addCell(new Label(14, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(15, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(27, i + 2, igst.toPlainString()));

            }
            if (data.get(FIVE) != null) {
                Gstr1ReportRow row = data.get(FIVE);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (mapb.isSameState()) {
                    cgst = row.taxValue.divide(TWO, decimals, RoundingMode.HALF_UP);
                    t5Found = true;
                } else {
                    igst = row.taxValue;
                    ind5Found = true;
                }
                t5 = t5.add(cgst);
                ind5 = ind5.add(igst);
                itemCesses = itemCesses.add(row.cess);
                ws.addCell(new Label(16, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(17, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(28, i + 2, igst.toPlainString()));

            }
            if (data.get(SIX) != null) {
                Gstr1ReportRow row = data.get(SIX);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (mapb.isSameState()) {
                    cgst = row.taxValue.divide(TWO, decimals, RoundingMode.HALF_UP);
                    t6Found = true;
                } else {
                    igst = row.taxValue;
                    ind6Found = true;
                }
                t6 = t6.add(cgst);
                ind6 = ind6.add(igst);
                itemCesses = itemCesses.add(row.cess);
                ws.addCell(new Label(18, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(19, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(29, i + 2, igst.toPlainString()));
            }
            if (data.get(TWELVE) != null) {
                Gstr1ReportRow row = data.get(TWELVE);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (mapb.isSameState()) {
                    cgst = row.taxValue.divide(TWO, decimals, RoundingMode.HALF_UP);
                    t12Found = true;
                } else {
                    igst = row.taxValue;
                    ind12Found = true;
                }
                t12 = t12.add(cgst);
                ind12 = ind12.add(igst);
                itemCesses = itemCesses.add(row.cess);
                ws.addCell(new Label(20, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(21, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(30, i + 2, igst.toPlainString()));
            }
            if (data.get(EIGHTEEN) != null) {
                Gstr1ReportRow row = data.get(EIGHTEEN);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (mapb.isSameState()) {
                    cgst = row.taxValue.divide(TWO, decimals, RoundingMode.HALF_UP);
                    t18Found = true;
                } else {
                    igst = row.taxValue;
                    ind18Found = true;
                }
                t18 = t18.add(cgst);
                ind18 = ind18.add(igst);
                itemCesses = itemCesses.add(row.cess);
                ws.addCell(new Label(22, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(23, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(31, i + 2, igst.toPlainString()));
            }
            if (data.get(TWENTY_EIGHT) != null) {
                Gstr1ReportRow row = data.get(TWENTY_EIGHT);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (mapb.isSameState()) {
                    cgst = row.taxValue.divide(TWO, decimals, RoundingMode.HALF_UP);
                    t28Found = true;
                } else {
                    igst = row.taxValue;
                    ind28Found = true;
                }
                t28 = t28.add(cgst);
                ind28 = ind28.add(igst);
                itemCesses = itemCesses.add(row.cess);
                ws.addCell(new Label(24, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(25, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(32, i + 2, igst.toPlainString()));
            }
            // The zero-rate entry reports the taxable value, not a tax, in column 33. Its cess
            // still counts toward the bill's cess total.
            if (data.get(BigDecimal.ZERO) != null) {
                Gstr1ReportRow row = data.get(BigDecimal.ZERO);
                ndt = ndt.add(row.value);
                ndtFound = true;
                itemCesses = itemCesses.add(row.cess);
                ws.addCell(new Label(33, i + 2, row.value.toPlainString()));
            }
            cess = cess.add(itemCesses);
            ws.addCell(new Label(34, i + 2, itemCesses.toPlainString()));
            // When totals are shown without decimals, the bill total is rounded to whole units
            // first and then padded back out. For example, 1234.56 becomes 1235 and prints as
            // 1235.00. The same rounded value drives the status and the balance.
            int totalScale = flag.isTotalWithoutDecimals() ? 0 : decimals;
            BigDecimal totalAll = BigDecimal.ZERO;
            if (bill.getTotalAll() != null) {
                totalAll = bill.getTotalAll().setScale(totalScale, RoundingMode.HALF_UP);
                if (!bill.isCancelled()) {
                    totalTotalIncTax = totalTotalIncTax.add(totalAll);
                }
                ws.addCell(new Label(35, i + 2, totalAll.setScale(decimals, RoundingMode.HALF_UP).toPlainString()));

            } else {
                ws.addCell(new Label(35, i + 2, ""));
            }

            String paymentStatus = "Partial";
            BigDecimal amountPaid = BillPayment.getPaidTotal(Common.connection.getConnection(), bill.getId(), decimals);
            // Create Payment Status Here
            if (bill.isCancelled()) {
                paymentStatus = "Cancelled";
            } else if (totalAll.compareTo(amountPaid) == 0 || totalAll.compareTo(amountPaid) == -1) {
                paymentStatus = "Paid";
            } else if (amountPaid.compareTo(BigDecimal.ZERO) == 0 || amountPaid.compareTo(BigDecimal.ZERO) == -1) {
                paymentStatus = "Unpaid";
            }
            ws.addCell(new Label(36, i + 2, paymentStatus));

            // Amount Paid
            if (amountPaid != null) {
                if (!bill.isCancelled()) {
                    totalAmountPaid = totalAmountPaid.add(amountPaid);
                }
                ws.addCell(new Label(37, i + 2, amountPaid.toPlainString()));
            } else {
                ws.addCell(new Label(37, i + 2, ""));
            }
            boolean isCr = false;
            BigDecimal tot = totalAll.setScale(totalScale, RoundingMode.HALF_UP);
            // A negative balance means an overpayment. It is shown in parentheses without the sign
            // and marked "Cr." in column 39. For example, a total of 100 with 120 paid shows
            // "(20.00)" and "Cr.".
            BigDecimal balance = ((tot).subtract(amountPaid)).setScale(decimals, RoundingMode.HALF_UP);
            if (balance != null) {
                isCr = balance.compareTo(BigDecimal.ZERO) == -1;
                if (!bill.isCancelled()) {
                    totalBalance = totalBalance.add(balance);
                }
                ws.addCell(new Label(38, i + 2, isCr ? "(" + (balance.setScale(decimals, RoundingMode.HALF_UP)).negate().toPlainString() + ")" : (balance.setScale(decimals, RoundingMode.HALF_UP)).toPlainString()));
            } else {
                ws.addCell(new Label(38, i + 2, ""));

            }

            ws.addCell(new Label(39, i + 2, isCr ? "Cr." : "Dr."));

            // Internal Bill Notes
            ws.addCell(new Label(41, i + 2, bill.getInternalNotes() != null ? bill.getInternalNotes() : ""));

            //Payment Entry Date
            String date = "";
            StringBuilder sb = new StringBuilder();
            try {
                Dao<BillPaymentEntity, Integer> paymentDao = DaoManager.createDao(Common.connection.getConnection(), BillPaymentEntity.class);
                // Payments come newest first, so the first row's date is the one placed in column
                // 40 as the latest payment date.
                GenericRawResults<String[]> payments = paymentDao.queryRaw("SELECT p.id, p.amount, p.type, p.note, p.pay_date FROM payments p INNER JOIN bill_payments ip ON p.id=ip.payment_id WHERE p.deleted='n' AND ip.bill_id=" + bill.getId() + " ORDER BY p.pay_date DESC");
                List<String[]> resultArray = payments.getResults();
                int number = 1;
                boolean firstTime = true;
                if (resultArray.size() > 0) {
                    for (String[] payment : resultArray) {
                        Date payDate = SBConstants.shortDateFormat.parse(payment[4]);
                        SimpleDateFormat valueFormat = Common.monthDayYearFormat;
                        String payDateStr = valueFormat.format(payDate);
                        if (firstTime) {
                            date = payDateStr;
                        }
                        firstTime = false;
                        if (!sb.toString().isEmpty()) {
                            sb.append("\n");
                        }
                        sb.append(number);
                        sb.append(". Payment Type: ");
                        sb.append(payment[2]);
                        sb.append("; Amount: ");
                        sb.append(bill.getCompanyDetails().getCurrency().getSymbol());
                        // Payment amounts in the notes always use 2 places whatever the decimals
                        // setting, and a null amount prints as 0.00.
                        sb.append(new BigDecimal(payment[1] == null ? "0" : payment[1]).setScale(2, RoundingMode.HALF_UP));
                        sb.append("; Payment Date: ");
                        sb.append(payDateStr);
                        sb.append("; Notes: ");
                        // An empty note is written as "None".
                        sb.append(payment[3].isEmpty() ? "None" : payment[3]);
                        number += 1;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            ws.addCell(new Label(40, i + 2, date));

            // The format is built once, from the first row's column 39 cell, and then reused.
            // Wrapping lets the newline-separated payment list show on several lines.
            if (paymentCellFormat == null) {
                CellFormat cf = ws.getCell(39, i + 2).getCellFormat();
                WritableFont cellFont = new WritableFont(cf.getFont());
                paymentCellFormat = new WritableCellFormat(cf);
                paymentCellFormat.setFont(cellFont);
                paymentCellFormat.setWrap(true);
                paymentCellFormat.setAlignment(Alignment.LEFT);

            }

            ws.addCell(new Label(42, i + 2, sb.toString(), paymentCellFormat));
            i++;
        }

        ws.addCell(new Label(0, 0, monthName));
        //Get the cell format of current Cell
        CellFormat cellFormat = ws.getCell(0, 0).getCellFormat();

//Get the cell font from the cell Format
        WritableFont cellFont = new WritableFont(cellFormat.getFont());
//Create a new Cell Format
        WritableCellFormat newFormat = new WritableCellFormat(cellFormat);

//Set Font properties like bold or italic
        cellFont.setBoldStyle(WritableFont.BOLD);
//Now, Set the new cell font to cell format
        newFormat.setFont(cellFont);
//Set Wrap property in the cell format
        newFormat.setWrap(true);
        newFormat.setAlignment(Alignment.CENTRE);
        // The totals row leaves a one-row gap after the last bill, which is at row bills.size() +
        // 1.
        int trow = bills.size() + 3;
        ws.addCell(new Label(0, trow, "TOTAL BILLS", newFormat));
        ws.addCell(new Label(11, trow, totalTotal.toPlainString(), newFormat));
       final  CellView cellView;
        ws.addCell(new Label(12, trow, t1.toPlainString(), newFormat));
        ws.addCell(new Label(13, trow, t1.toPlainString(), newFormat));
        ws.addCell(new Label(14, trow, t3.toPlainString(), newFormat));
        ws.addCell(new Label(15, trow, t3.toPlainString(), newFormat));
        ws.addCell(new Label(16, trow, t5.toPlainString(), newFormat));
        ws.addCell(new Label(17, trow, t5.toPlainString(), newFormat));
        ws.addCell(new Label(18, trow, t6.toPlainString(), newFormat));
        ws.addCell(new Label(19, trow, t6.toPlainString(), newFormat));
        ws.addCell(new Label(20, trow, t12.toPlainString(), newFormat));
        ws.addCell(new Label(21, trow, t12.toPlainString(), newFormat));
        ws.addCell(new Label(22, trow, t18.toPlainString(), newFormat));
        ws.addCell(new Label(23, trow, t18.toPlainString(), newFormat));
        ws.addCell(new Label(24, trow, t28.toPlainString(), newFormat));
        ws.addCell(new Label(25, trow, t28.toPlainString(), newFormat));
        ws.addCell(new Label(26, trow, ind1.toPlainString(), newFormat));
        ws.addCell(new Label(27, trow, ind3.toPlainString(), newFormat));
        ws.addCell(new Label(28, trow, ind5.toPlainString(), newFormat));
        ws.addCell(new Label(29, trow, ind6.toPlainString(), newFormat));
        ws.addCell(new Label(30, trow, ind12.toPlainString(), newFormat));
        ws.addCell(new Label(31, trow, ind18.toPlainString(), newFormat));
        ws.addCell(new Label(32, trow, ind28.toPlainString(), newFormat));
        ws.addCell(new Label(33, trow, ndt.toPlainString(), newFormat));
        ws.addCell(new Label(34, trow, cess.toPlainString(), newFormat));
        ws.addCell(new Label(35, trow, totalTotalIncTax.setScale(decimals, RoundingMode.HALF_UP).toPlainString(), newFormat));
        ws.addCell(new Label(37, trow, totalAmountPaid.toPlainString(), newFormat));
        ws.addCell(new Label(38, trow, totalBalance.toPlainString(), newFormat));


        // Hide zero amount columns
        cellView = new CellView();
        cellView.setHidden(true);
        if (!t1Found) {
            ws.setColumnView(12, cellView);
            ws.setColumnView(13, cellView);
        }
        if (!t3Found) {
            ws.setColumnView(14, cellView);
            ws.setColumnView(15, cellView);
        }
        if (!t5Found) {
            ws.setColumnView(16, cellView);
            ws.setColumnView(17, cellView);
        }
        if (!t6Found) {
            ws.setColumnView(18, cellView);
            ws.setColumnView(19, cellView);
        }
        if (!t12Found) {
            ws.setColumnView(20, cellView);
            ws.setColumnView(21, cellView);
        }
        if (!t18Found) {
            ws.setColumnView(22, cellView);
            ws.setColumnView(23, cellView);
        }
        if (!t28Found) {
            ws.setColumnView(24, cellView);
            ws.setColumnView(25, cellView);
        }
        if (!ind1Found) {
            ws.setColumnView(26, cellView);

        }
        if (!ind3Found) {
            ws.setColumnView(27, cellView);
        }
        if (!ind5Found) {
            ws.setColumnView(28, cellView);
        }
        if (!ind6Found) {
            ws.setColumnView(29, cellView);
        }
        if (!ind12Found) {
            ws.setColumnView(30, cellView);
        }
        if (!ind18Found) {
            ws.setColumnView(31, cellView);
        }
        if (!ind28Found) {
            ws.setColumnView(32, cellView);
        }
        if (!ndtFound) {
            ws.setColumnView(33, cellView);
        }
        if (cess.compareTo(BigDecimal.ZERO) == 0) {
            ws.setColumnView(34, cellView);
        }
        // The workbook must be written before it is closed, or the sheet contents are lost.
        ww.write();
        ww.close();
    }
}
