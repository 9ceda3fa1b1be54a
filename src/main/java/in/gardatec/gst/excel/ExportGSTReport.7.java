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
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoicePaymentEntity;
import brivomex.excel.NameType;

/**
 * Writes one "Documents" sheet with one row per invoice: amounts per tax rate, payment status and
 * a payment history, then a bold totals row. Columns that stay empty for every invoice are hidden
 * at the end.
 */
public class ExportGSTReport {

    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal THREE = new BigDecimal(3);
    private static final BigDecimal FIVE = new BigDecimal(5);
    private static final BigDecimal SIX = new BigDecimal(6);
    private static final BigDecimal TWELVE = new BigDecimal(12);
    private static final BigDecimal EIGHTEEN = new BigDecimal(18);
    private static final BigDecimal TWENTY_EIGHT = new BigDecimal(28);



    /**
     * Each invoice goes on row i + 2, so rows 0 and 1 are not used for data. Row 0 later holds the
     * interval text. Cancelled invoices still get a row, but they are kept out of the running sums
     * for taxable value, grand total, amount paid and balance.
     */
    public static void writeGstr1Report(File file, List<InvoiceEntity> invoices, String interval)
            throws IOException, WriteException {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        createSheetWithColumns(workbook, NameType.clientInvoiceFields, "Documents", 1);
        WritableSheet sheet = workbook.getSheet("Documents");

        // Defaults to 2 decimals. If the flag lookup fails for any reason, the exception is
        // swallowed and the default is kept, so the export still runs.
        Integer precision = 2;
        try {
            precision = Flag.findLatestFlag(Common.connection.getConnection()).getDecimals();
        } catch (Exception ex) {}

        WritableCellFormat paymentsFormat = null;
        // Spaces are removed from the shared date pattern before use. PO, issue and due dates all
        // use this formatter.
        SimpleDateFormat sdf = new SimpleDateFormat(Common.dateFormatPattern.replace(" ", ""));
        BigDecimal sumTotalNoTax = BigDecimal.ZERO;
        BigDecimal sumTotalAll = BigDecimal.ZERO;
        BigDecimal sumAmountPaid = BigDecimal.ZERO;
        BigDecimal sumBalance = BigDecimal.ZERO;
        BigDecimal totalCgst1 = BigDecimal.ZERO;
        BigDecimal totalCgst3 = BigDecimal.ZERO;
        BigDecimal totalCgst5 = BigDecimal.ZERO;
        BigDecimal totalCgst6 = BigDecimal.ZERO;
        BigDecimal totalCgst12 = BigDecimal.ZERO;
        BigDecimal totalCgst18 = BigDecimal.ZERO;
        BigDecimal totalCgst28 = BigDecimal.ZERO;
        BigDecimal totalIgst1 = BigDecimal.ZERO;
        BigDecimal totalIgst3 = BigDecimal.ZERO;
        BigDecimal totalIgst5 = BigDecimal.ZERO;
        BigDecimal totalIgst6 = BigDecimal.ZERO;
        BigDecimal totalIgst12 = BigDecimal.ZERO;
        BigDecimal totalIgst18 = BigDecimal.ZERO;
        BigDecimal totalIgst28 = BigDecimal.ZERO;
        BigDecimal totalZeroRated = BigDecimal.ZERO;
        BigDecimal totalCess = BigDecimal.ZERO;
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

        int i = 0;
        for (InvoiceEntity inv : invoices) {
            Invoice invoice = new Invoice(inv);
            /*************************************************************************
                    Client Name
             *************************************************************************/
            if (invoice.getClientName() != null) {
                sheet.addCell(new Label(0, (i + 2), invoice.getClientName()));
            } else {
                sheet.addCell(new Label(0, (i + 2), ""));
            }

            /*************************************************************************
                    Flag
             *************************************************************************/
            Flag flag = new Flag(invoice.getFlag());

            /*************************************************************************
                    State
             *************************************************************************/
            State supplyState = new State(invoice.getSupplyState());

            // Builds the state label as "code - name". The separator is added only when a code was
            // written first, so a missing code gives just the name. "Outside India" is written
            // as-is, without any code.
            StringBuilder sp = new StringBuilder();
            if (supplyState != null){
                if (!"Outside India".equals(supplyState.getState())){
                    boolean stateCodeProvided = false;
                    if (supplyState.getStateCode() != null){
                        sp.append(supplyState.getStateCode());
                        stateCodeProvided = true;
                    }
                    if (supplyState.getState() != null){
                        if (stateCodeProvided){
                            sp.append(" - ");
                        }
                        sp.append(supplyState.getState());
                    }
                } else {
                    sp.append("Outside India");
                }
            }
            sheet.addCell(new Label(1, (i+2), sp.toString()));

            /*************************************************************************
                    GSTIN
             *************************************************************************/
            if (invoice.getClient().getGstin() != null) {
                sheet.addCell(new Label(2, (i + 2), invoice.getClient().getGstin()));
            } else {
                sheet.addCell(new Label(2, (i + 2), ""));
            }

            /*************************************************************************
                    Invoice Number
             *************************************************************************/
            if (invoice.getNumber() != null) {
                sheet.addCell(new Label(3, (i + 2), invoice.getNumber()));
            } else {
                sheet.addCell(new Label(3, (i + 2), ""));
            }


            /*************************************************************************
                    PO Number
             *************************************************************************/
            if (invoice.getPoNumber() != null) {
                sheet.addCell(new Label(4, (i + 2), invoice.getPoNumber()));
            } else {
                sheet.addCell(new Label(4, (i + 2), ""));
            }


            /*************************************************************************
                    PO Date
             *************************************************************************/
            if (invoice.getPoDate() != null) {
                sheet.addCell(new Label(5, (i + 2), sdf.format(invoice.getPoDate())));
            } else {
                sheet.addCell(new Label(5, (i + 2), ""));
            }


            /*************************************************************************
                    Issue Date
             *************************************************************************/
            if (invoice.getIssueDate() != null) {
                sheet.addCell(new Label(6, (i + 2), sdf.format(invoice.getIssueDate())));
            } else {
                sheet.addCell(new Label(6, (i + 2), ""));
            }


            /*************************************************************************
                    Due Date
             *************************************************************************/
            if (invoice.getDueDate() != null) {
                sheet.addCell(new Label(7, (i + 2), sdf.format(invoice.getDueDate())));
            } else {
                sheet.addCell(new Label(7, (i + 2), ""));
            }


            /*************************************************************************
                    Shipping Charge
             *************************************************************************/
            BigDecimal shipPrice = BigDecimal.ZERO;
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            // Shipping is shown only when shipping is enabled and its price is positive. Tax is
            // applied only when a shipping tax with a positive percentage is set. applyTaxById
            // returns the adjusted price in [0] and the tax in [1]. Which of the two changes
            // depends on the inclusive-tax flag.
            if (flag.isShowShipping() && flag.getShippingPrice().compareTo(BigDecimal.ZERO) > 0) {
                shipPrice = flag.getShippingPrice().setScale(precision, RoundingMode.HALF_UP);
                if ((invoice.getShippingTax() != null) && invoice.getShippingTax().getTaxPercentage().compareTo(BigDecimal.ZERO) > 0) {
                    BigDecimal[] bd = Tax.applyTaxById(shipPrice, shipTaxValue, invoice.getShippingTax().getId(), flag.isInclusiveTax());
                    shipPrice = bd[0];
                    shipTaxValue = bd[1];
                }
            }
            // A zero shipping price leaves the cell blank rather than writing "0".
            if (shipPrice.compareTo(BigDecimal.ZERO) > 0){
                sheet.addCell(new Label(8, (i + 2), shipPrice.toPlainString()));
            } else {
                sheet.addCell(new Label(8, (i + 2), ""));
            }


            /*************************************************************************
                    Total Before Tax
             *************************************************************************/
            BigDecimal totalBeforeTax = invoice.getTotalNoTax().setScale(precision, RoundingMode.HALF_UP);
            sheet.addCell(new Label(9, (i + 2), totalBeforeTax.toPlainString()));

            /*************************************************************************
                              Total Discount
            *************************************************************************/
            BigDecimal discount = invoice.getTotalDiscountGst();
            if (discount != null) {
                sheet.addCell(new Label(10, (i + 2), discount.setScale(precision,RoundingMode.HALF_UP).toPlainString()));
            } else {
                sheet.addCell(new Label(10, (i + 2), ""));
            }

            /*************************************************************************
                              Total Value
             *************************************************************************/
            if (invoice.getTotalNoTax() != null) {
                if (discount != null && discount.compareTo(BigDecimal.ZERO) > 0) {
                    // Column 11 shows the value after discount. For example, 1000.00 before tax
                    // with a 50.00 discount gives 950.00. A null or non-positive discount leaves
                    // the pre-tax value unchanged.
                    totalBeforeTax = totalBeforeTax.subtract(discount).setScale(precision, RoundingMode.HALF_UP);
                }
                if(!invoice.isCancelled()) {
                    sumTotalNoTax = sumTotalNoTax.add(totalBeforeTax);
                }
                sheet.addCell(new Label(11, (i + 2), totalBeforeTax.toPlainString()));
            } else {
                sheet.addCell(new Label(11, (i + 2), ""));
            }

            // Keys are looked up with BigDecimal.equals, which also compares scale. A row stored
            // under 5.00 would not match FIVE (scale 0) and would be silently skipped, so the map
            // must use scale-0 rate keys.
            Map<BigDecimal, Gstr1ReportRow> map = invoice.getGstr1ReportRows(true);
            BigDecimal cess = BigDecimal.ZERO;
            if (map.get(BigDecimal.ONE) != null) {
                Gstr1ReportRow row = map.get(BigDecimal.ONE);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (invoice.isSameState()) {
                    // For a same-state invoice, the tax is split in half and the same half goes
                    // into two adjacent columns. For example, a tax of 90.05 at precision 2
                    // becomes 45.03 in each column (HALF_UP), so the two columns add up to 90.06.
                    // An invoice from another state puts the whole tax in the single column
                    // further right.
                    cgst = row.taxValue.divide(TWO, precision, RoundingMode.HALF_UP);
                    // The Provided flags record whether any invoice used this rate in this split.
                    // They decide which columns stay visible at the end.
                    cgst1Provided = true;
                } else {
                    igst = row.taxValue;
                    igst1Provided = true;
                }
                totalCgst1 = totalCgst1.add(cgst);
                totalIgst1 = totalIgst1.add(igst);
                cess = cess.add(row.cess);

                sheet.addCell(new Label(12, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(13, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(26, (i + 2), igst.toPlainString()));
            }
            if (map.get(THREE) != null) {
                Gstr1ReportRow row = map.get(THREE);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (invoice.isSameState()) {
                    cgst = row.taxValue.divide(TWO, precision, RoundingMode.HALF_UP);
                    cgst3Provided = true;
                } else {
                    igst = row.taxValue;
                    igst3Provided = true;
                }
                totalCgst3 = totalCgst3.add(cgst);
                totalIgst3 = totalIgst3.add(igst);
                cess = cess.add(row.cess);

                sheet.addCell(new Label(14, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(15, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(27, (i + 2), igst.toPlainString()));
            }
            if (map.get(FIVE) != null) {
                Gstr1ReportRow row = map.get(FIVE);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (invoice.isSameState()) {
                    cgst = row.taxValue.divide(TWO, precision, RoundingMode.HALF_UP);
                    cgst5Provided = true;
                } else {
                    igst = row.taxValue;
                    igst5Provided = true;
                }
                totalCgst5 = totalCgst5.add(cgst);
                totalIgst5 = totalIgst5.add(igst);
                cess = cess.add(row.cess);

                sheet.addCell(new Label(16, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(17, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(28, (i + 2), igst.toPlainString()));
            }
            if (map.get(SIX) != null) {
                Gstr1ReportRow row = map.get(SIX);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (invoice.isSameState()) {
                    cgst = row.taxValue.divide(TWO, precision, RoundingMode.HALF_UP);
                    cgst6Provided = true;
                } else {
                    igst = row.taxValue;
                    igst6Provided = true;
                }
                totalCgst6 = totalCgst6.add(cgst);
                totalIgst6 = totalIgst6.add(igst);
                cess = cess.add(row.cess);

                sheet.addCell(new Label(18, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(19, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(29, (i + 2), igst.toPlainString()));
            }
            if (map.get(TWELVE) != null) {
                Gstr1ReportRow row = map.get(TWELVE);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (invoice.isSameState()) {
                    cgst = row.taxValue.divide(TWO, precision, RoundingMode.HALF_UP);
                    cgst12Provided = true;
                } else {
                    igst = row.taxValue;
                    igst12Provided = true;
                }
                totalCgst12 = totalCgst12.add(cgst);
                totalIgst12 = totalIgst12.add(igst);
                cess = cess.add(row.cess);

                sheet.addCell(new Label(20, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(21, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(30, (i + 2), igst.toPlainString()));
            }
            if (map.get(EIGHTEEN) != null) {
                Gstr1ReportRow row = map.get(EIGHTEEN);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (invoice.isSameState()) {
                    cgst = row.taxValue.divide(TWO, precision, RoundingMode.HALF_UP);
                    cgst18Provided = true;
                } else {
                    igst = row.taxValue;
                    igst18Provided = true;
                }
                totalCgst18 = totalCgst18.add(cgst);
                totalIgst18 = totalIgst18.add(igst);
                cess = cess.add(row.cess);

                sheet.addCell(new Label(22, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(23, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(31, (i + 2), igst.toPlainString()));
            }
            if (map.get(TWENTY_EIGHT) != null) {
                Gstr1ReportRow row = map.get(TWENTY_EIGHT);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (invoice.isSameState()) {
                    cgst = row.taxValue.divide(TWO, precision, RoundingMode.HALF_UP);
                    cgst28Provided = true;
                } else {
                    igst = row.taxValue;
                    igst28Provided = true;
                }
                totalCgst28 = totalCgst28.add(cgst);
                totalIgst28 = totalIgst28.add(igst);
                cess = cess.add(row.cess);

                sheet.addCell(new Label(24, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(25, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(32, (i + 2), igst.toPlainString()));
            }
            // The zero-rated column shows the row's value, not a tax amount, because there is no
            // tax to split.
            if (map.get(BigDecimal.ZERO) != null) {
                Gstr1ReportRow row = map.get(BigDecimal.ZERO);
                totalZeroRated = totalZeroRated.add(row.value);
                zeroProvided = true;
                cess = cess.add(row.cess);
                sheet.addCell(new Label(33, (i + 2), row.value.toPlainString()));
            }
            // Cess from every rate row, including zero-rated, adds up into one per-invoice figure
            // in column 34.
            totalCess = totalCess.add(cess);
            sheet.addCell(new Label(34, (i + 2), cess.toPlainString()));

            /*************************************************************************
                    Tax Sources
             *************************************************************************/
            BigDecimal[] taxSources = invoice.getTaxSources();
            // Index 0 and index 1 of getTaxSources go to columns 35 and 36. Both elements must be
            // non-null.
            sheet.addCell(new Label(35, (i + 2), taxSources[0].toPlainString()));
            sheet.addCell(new Label(36, (i + 2), taxSources[1].toPlainString()));

            /*************************************************************************
                    Total
             *************************************************************************/
            int totalPrecision = (flag.isTotalWithoutDecimals() ? 0 : precision);

            BigDecimal totalAll = BigDecimal.ZERO;
            if (invoice.getTotalAll() != null) {
                totalAll = invoice.getTotalAll().setScale(totalPrecision, RoundingMode.HALF_UP);
                if (!invoice.isCancelled()) {
                    sumTotalAll = sumTotalAll.add(totalAll);
                }
                sheet.addCell(new Label(37, (i + 2), totalAll.setScale(precision, RoundingMode.HALF_UP).toPlainString()));
            } else {
                sheet.addCell(new Label(37, (i + 2), ""));
            }

            /*************************************************************************
                    Status
             *************************************************************************/
            String statusValue = "Partial";
            // The order of the checks matters. Cancelled wins over everything. Next, paid being at
            // least the total counts as "Paid". Only after that does zero or negative paid mean
            // "Unpaid"; anything between is "Partial". When getTotalAll is null, totalAll stays 0,
            // so the "Paid" check comes first and matches even when nothing was paid.
            BigDecimal totalPaid = InvoicePayment.sumPaid(Common.connection.getConnection(), invoice.getId(), precision);
            if (invoice.isCancelled()){
                statusValue = "Cancelled";
            } else if (totalPaid.compareTo(totalAll) >= 0){
                statusValue = "Paid";
            } else if (totalPaid.compareTo(BigDecimal.ZERO) <= 0){
                statusValue = "Unpaid";
            }
            sheet.addCell(new Label(38, (i + 2), statusValue));

            /*************************************************************************
                    Amount Paid
             *************************************************************************/
            if (totalPaid != null) {
                if (!invoice.isCancelled()) {
                    sumAmountPaid = sumAmountPaid.add(totalPaid);
                }
                sheet.addCell(new Label(39, i + 2, totalPaid.toPlainString()));
            } else {
                sheet.addCell(new Label(39, i + 2, ""));
            }

            /*************************************************************************
                    Balance
             *************************************************************************/
            boolean isNegativeBalance = false;
            // The balance is the rounded total minus the amount paid. For example, a total of
            // 500.00 with 520.00 paid gives -20.00. That is written as "(20.00)" with "Cr." in the
            // next column. A zero or positive balance is written plainly with "Dr.".
            BigDecimal needsToBePaid = totalAll.setScale(totalPrecision, RoundingMode.HALF_UP);
            BigDecimal balance = needsToBePaid.subtract(totalPaid).setScale(precision, RoundingMode.HALF_UP);
            isNegativeBalance = balance.compareTo(BigDecimal.ZERO) < 0;
            if (!invoice.isCancelled()) {
                sumBalance = sumBalance.add(balance);
            }

            sheet.addCell(new Label(40, i + 2, (isNegativeBalance
                    ? "(" + balance.setScale(precision, RoundingMode.HALF_UP).negate().toPlainString() + ")"
                    : balance.setScale(precision, RoundingMode.HALF_UP).toPlainString())));
            sheet.addCell(new Label(41, i + 2, (isNegativeBalance ? "Cr." : "Dr.")));

            /*************************************************************************
                    Date Of First Payment
             *************************************************************************/
            String firstPaymentDate = "";
            StringBuilder payments = new StringBuilder();
            try {
                Dao<InvoicePaymentEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), InvoicePaymentEntity.class);
                // Rows are ordered by pay date, newest first. Only deleted='n' payments linked
                // through invoice_payments are read.
                GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT p.id, p.amount, p.type, p.note, p.pay_date " +
                        "FROM payments p " +
                        "INNER JOIN invoice_payments ip ON p.id=ip.payment_id " +
                        "WHERE p.deleted='n' AND ip.invoice_id=" + invoice.getId() + " ORDER BY p.pay_date DESC");
                List<String[]> results = rawResults.getResults();
                int count = 1;
                boolean first = true;
                if (results.size() > 0){
                    for (String[] row : results){
                        // Column 4 of the query (pay_date) must be in the short date format. A
                        // parse failure jumps to the catch and stops the loop.
                        Date parse = SBConstants.shortDateFormat.parse(row[4]);
                        String format = Common.monthDayYearFormat.format(parse);
                        // Only the first row sets firstPaymentDate. With the descending order,
                        // that is the most recent pay date.
                        if (first){
                            firstPaymentDate = format;
                        }
                        first = false;
                        // Entries are numbered from 1 and separated by newlines, so the wrapped
                        // cell shows one payment per line.
                        if (payments.toString().isEmpty()){
                            payments.append(count);
                        } else {
                            payments.append("\n").append(count);
                        }
                        payments.append(". Payment Type: ").append(row[2]);
                        payments.append("; Amount: ").append(invoice.getCompanyDetails().getCurrency().getSymbol());
                        // A null amount is shown as 0. Amounts here always use 2 decimals,
                        // whatever precision the flag sets.
                        payments.append(new BigDecimal(row[1] == null ? "0" : row[1]).setScale(2, RoundingMode.HALF_UP));
                        payments.append("; Payment Date: ").append(format);
                        // An empty note is shown as "None". A null note throws and ends the loop
                        // through the catch.
                        payments.append("; Notes: ").append(row[3].isEmpty() ? "None" : row[3]);
                        count++;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            sheet.addCell(new Label(42, i + 2, firstPaymentDate));

            /*************************************************************************
                    Notes
             *************************************************************************/
            sheet.addCell(new Label(43, i + 2, (invoice.getInternalNotes() != null ? invoice.getInternalNotes() : "")));

            /*************************************************************************
             *                      All Payments
             *************************************************************************/
            if (paymentsFormat == null) {
                CellFormat defaultFormat = sheet.getCell(41, i + 2).getCellFormat();
                WritableFont paymentsFont = new WritableFont(defaultFormat.getFont());
                paymentsFormat = new WritableCellFormat(defaultFormat);
                paymentsFormat.setFont(paymentsFont);
                paymentsFormat.setWrap(true);
                paymentsFormat.setAlignment(Alignment.LEFT);
            }
            sheet.addCell(new Label(44, i + 2, payments.toString(), paymentsFormat));

            i++;
        }
        /*************************************************************************
                Document Date Interval
         *************************************************************************/
        sheet.addCell(new Label(0, 0, interval));
        // The bold format is copied from the cell at (0, 0), so that cell must be written first.
        CellFormat defaultFormat = sheet.getCell(0, 0).getCellFormat();
        WritableFont boldFont = new WritableFont(defaultFormat.getFont());
        WritableCellFormat boldFormat = new WritableCellFormat(defaultFormat);

        boldFont.setBoldStyle(WritableFont.BOLD);

        boldFormat.setFont(boldFont);
        boldFormat.setWrap(true);
        boldFormat.setAlignment(Alignment.CENTRE);
        /*************************************************************************
                Total Records
         *************************************************************************/
        int size = invoices.size();
        // Data fills rows 2 to size + 1. The totals go on size + 3, leaving row size + 2 blank.
        // This assumes every invoice in the list produced exactly one row.
        sheet.addCell(new Label(0, size + 3, "TOTAL INVOICES", boldFormat));
        sheet.addCell(new Label(11, size + 3, sumTotalNoTax.toPlainString(), boldFormat));
        // Each rate's half total is written to both of its paired columns, matching the per-row
        // layout.
        sheet.addCell(new Label(12, size + 3, totalCgst1.toPlainString(), boldFormat));
        sheet.addCell(new Label(13, size + 3, totalCgst1.toPlainString(), boldFormat));
        sheet.addCell(new Label(14, size + 3, totalCgst3.toPlainString(), boldFormat));
        sheet.addCell(new Label(15, size + 3, totalCgst3.toPlainString(), boldFormat));
        sheet.addCell(new Label(16, size + 3, totalCgst5.toPlainString(), boldFormat));
        sheet.addCell(new Label(17, size + 3, totalCgst5.toPlainString(), boldFormat));
        sheet.addCell(new Label(18, size + 3, totalCgst6.toPlainString(), boldFormat));
        sheet.addCell(new Label(19, size + 3, totalCgst6.toPlainString(), boldFormat));
        sheet.addCell(new Label(20, size + 3, totalCgst12.toPlainString(), boldFormat));
        sheet.addCell(new Label(21, size + 3, totalCgst12.toPlainString(), boldFormat));
        sheet.addCell(new Label(22, size + 3, totalCgst18.toPlainString(), boldFormat));
        sheet.addCell(new Label(23, size + 3, totalCgst18.toPlainString(), boldFormat));
        sheet.addCell(new Label(24, size + 3, totalCgst28.toPlainString(), boldFormat));
        sheet.addCell(new Label(25, size + 3, totalCgst28.toPlainString(), boldFormat));
        sheet.addCell(new Label(26, size + 3, totalIgst1.toPlainString(), boldFormat));
        sheet.addCell(new Label(27, size + 3, totalIgst3.toPlainString(), boldFormat));
        sheet.addCell(new Label(28, size + 3, totalIgst5.toPlainString(), boldFormat));
        sheet.addCell(new Label(29, size + 3, totalIgst6.toPlainString(), boldFormat));
        sheet.addCell(new Label(30, size + 3, totalIgst12.toPlainString(), boldFormat));
        sheet.addCell(new Label(31, size + 3, totalIgst18.toPlainString(), boldFormat));
        sheet.addCell(new Label(32, size + 3, totalIgst28.toPlainString(), boldFormat));
        sheet.addCell(new Label(33, size + 3, totalZeroRated.toPlainString(), boldFormat));
        sheet.addCell(new Label(34, size + 3, totalCess.toPlainString(), boldFormat));
        // The grand total is rescaled here because its parts may have been rounded to 0 decimals.
        sheet.addCell(new Label(37, size + 3, sumTotalAll.setScale(precision, RoundingMode.HALF_UP).toPlainString(), boldFormat));
        sheet.addCell(new Label(39, size + 3, sumAmountPaid.toPlainString(), boldFormat));
        sheet.addCell(new Label(40, size + 3, sumBalance.toPlainString(), boldFormat));

        /*************************************************************************
            Hide unused columns
         *************************************************************************/
        CellView cellView = new CellView();
        cellView.setHidden(true);
        if (!cgst1Provided) {
            sheet.setColumnView(12, cellView);
            sheet.setColumnView(13, cellView);
        }
        if (!cgst3Provided) {
            sheet.setColumnView(14, cellView);
            sheet.setColumnView(15, cellView);
        }
        if (!cgst5Provided) {
            sheet.setColumnView(16, cellView);
            sheet.setColumnView(17, cellView);
        }
        if (!cgst6Provided) {
            sheet.setColumnView(18, cellView);
            sheet.setColumnView(19, cellView);
        }
        if (!cgst12Provided) {
            sheet.setColumnView(20, cellView);
            sheet.setColumnView(21, cellView);
        }
        if (!cgst18Provided) {
            sheet.setColumnView(22, cellView);
            sheet.setColumnView(23, cellView);
        }
        if (!cgst28Provided) {
            sheet.setColumnView(24, cellView);
            sheet.setColumnView(25, cellView);
        }
        if (!igst1Provided) sheet.setColumnView(26, cellView);
        if (!igst3Provided) sheet.setColumnView(27, cellView);
        if (!igst5Provided) sheet.setColumnView(28, cellView);
        if (!igst6Provided) sheet.setColumnView(29, cellView);
        if (!igst12Provided) sheet.setColumnView(30, cellView);
        if (!igst18Provided) sheet.setColumnView(31, cellView);
        if (!igst28Provided) sheet.setColumnView(32, cellView);
        if (!zeroProvided) sheet.setColumnView(33, cellView);
        if (totalCess.compareTo(BigDecimal.ZERO) == 0){
            sheet.setColumnView(34, cellView);
        }

        // Nothing is saved to the file until write(). close() must come after it.
        workbook.write();
        workbook.close();
    }
}
