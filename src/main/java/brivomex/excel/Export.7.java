package brivomex.excel;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
import brivomex.beans.CreditNote;
import brivomex.beans.Flag;
import brivomex.beans.PurchaseOrderConversion;
import brivomex.beans.Tax;
import brivomex.entities.BillEntity;
import brivomex.entities.BillPaymentEntity;
import brivomex.entities.CreditNoteEntity;

public class Export {

    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    public static void exportBills2(File output, ArrayList<NameType> columns, ArrayList<Integer> ids, String selectedInterval) throws IOException, WriteException, SQLException {
        WritableWorkbook workbook = Workbook.createWorkbook(output);
        String sheetName = "Documents";
        // Column headers go on row 1, bill rows start at row 2, and row 0 is kept for the date
        // interval label.
        writeColumns(workbook, columns, sheetName, 1);
        WritableSheet worksheet = workbook.getSheet(sheetName);

        // The default is 2 decimal places. It is replaced by the latest flag's setting whenever
        // that lookup succeeds.
        Integer decimals = 2;
        //Decimals
        try {
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            decimals = flag.getDecimals();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        Dao<BillEntity, Integer> queryForBills = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);

        // The ORDER BY built from the ids is meant to return rows in the same order as the ids
        // passed in, rather than the database's own order. Each bill's row index i therefore
        // follows the caller's order, and ids that match nothing leave no gap in the rows.
        QueryBuilder<BillEntity, Integer> orderBy = queryForBills.queryBuilder().orderByRaw(buildOrderBy(ids));
        List<BillEntity> query = queryForBills.query(orderBy.where().in("id", ids.toArray()).prepare());
        // The date pattern has its spaces removed before use, so dates are printed without spaces.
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
        // BigDecimal is immutable and these results are discarded, so the running totals keep
        // scale 0 until an amount is added. After the first addition a total takes the larger
        // scale of the two operands.
        totalNoTaxTotal.setScale(decimals, RoundingMode.HALF_UP);
        totalTaxTotal.setScale(decimals, RoundingMode.HALF_UP);
        cgstTotal.setScale(decimals, RoundingMode.HALF_UP);
        sgstTotal.setScale(decimals, RoundingMode.HALF_UP);
        igstTotal.setScale(decimals, RoundingMode.HALF_UP);
        cessTotal.setScale(decimals, RoundingMode.HALF_UP);
        totalAllTotal.setScale(decimals, RoundingMode.HALF_UP);
        totalPaidTotal.setScale(decimals, RoundingMode.HALF_UP);
        totalBalanceTotal.setScale(decimals, RoundingMode.HALF_UP);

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
            if (bill.getFlag().isShowShipping()) {
                if (bill.getFlag().getShippingPrice() != null) {
                    shippingTotal = bill.getFlag().getShippingPrice().setScale(decimals, RoundingMode.HALF_UP);
                    // Shipping tax is applied only when a shipping tax is set and it is not the
                    // default tax. The resulting shipping amount is what gets written to the
                    // sheet. That amount also counts as positive only above zero, so zero or
                    // negative shipping leaves the cell blank.
                    if (bill.getShippingTax() != null && bill.getShippingTax().getId() != Common.defaultTax.getId()) {
                        BigDecimal[] bd = Tax.applyTax(shippingTotal, shippingTax, bill.getShippingTax(), bill.getFlag().isInclusiveTax());
                        shippingTotal = bd[0];
                        shippingTax = bd[1];
                    }
                }
            }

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

            // The taxable amount starts from the subtotal without tax. This line does not check
            // for null, unlike the subtotal cell above.
            BigDecimal total = bill.getTotalNoTax().setScale(decimals, RoundingMode.HALF_UP);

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
                        PurchaseOrderConversion pc = PurchaseOrderConversion.findByBillId(Common.connection.getConnection(), bill.getId());
                        if (pc != null && pc.getPurchaseOrder() != null) {
                            gstType = pc.getPurchaseOrder().getGstType();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                // With no GST type on the bill or on its purchase order, the bill is treated as
                // the old single-tax model. Its whole tax goes into the Tax column and makes that
                // column visible. GST bills put their tax in the CGST, SGST, IGST and Cess columns
                // instead, leaving Tax at 0.
                if (gstType == null) {
                    totalTaxValue = tax_total;
                    fullHideTax = false;
                    if (!bill.isCancelled()) {
                        totalTaxTotal = totalTaxTotal.add(totalTaxValue);
                    }
                } else {
                    // The taxes array is read by position: index 0 is CGST, 1 is SGST, 2 is IGST
                    // and 3 is Cess. Any null entry is shown as 0.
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
            if (bill.isTaxSourceEnabled()) {
                // TDS/TCS is a percentage of the taxable amount with shipping removed. For
                // example, with a taxable amount of 1100.00, shipping of 100.00 and a rate of 2,
                // the result is 1000 × 2 / 100 = 20.00. Tax source type 0 puts the value in the
                // TDS column, and any other type puts it in TCS.
                BigDecimal taxSourceValue = total.subtract(shippingTotal).multiply(bill.getTaxSource()).divide(HUNDRED).setScale(decimals, RoundingMode.HALF_UP);
                if (0 == bill.getTaxSourceType()) {
                    tds = taxSourceValue;
                } else {
                    tcs = taxSourceValue;
                }
            }

            Label tdsLabel = new Label(16, i + 2, tds.toPlainString());
            worksheet.addCell(tdsLabel);
            Label tcsLabel = new Label(17, i + 2, tcs.toPlainString());
            worksheet.addCell(tcsLabel);

            //Grand Total
            int totalDecimals = bill.getFlag().isTotalWithoutDecimals() ? 0 : decimals;
            BigDecimal totalAll = BigDecimal.ZERO;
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
            // The balance uses the grand total rounded to totalDecimals, which is the same figure
            // shown as the grand total. With the whole-number option on, a total of 118.40 becomes
            // 118, and a payment of 118.40 then leaves a balance of -0.40. That balance is written
            // as "(0.40)" with the type "Cr.".
            BigDecimal amount_round = totalAll.setScale(totalDecimals, RoundingMode.HALF_UP);
            BigDecimal amount_balance = amount_round.subtract(totalPaidById).setScale(decimals, RoundingMode.HALF_UP);
            if (amount_balance != null) {
                isNegativeBalance = amount_balance.compareTo(BigDecimal.ZERO) == -1;
                if (!bill.isCancelled()) {
                    totalBalanceTotal = totalBalanceTotal.add(amount_balance);
                }
                // A negative balance is shown as its absolute value in parentheses, and the next
                // column labels it "Cr.". A zero or positive balance is shown as a plain number
                // with "Dr.". The running balance total still adds the signed value.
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
            Label paidDateLabel = new Label(23, i + 2, paidDate);
            worksheet.addCell(paidDateLabel);

            //Notes
            Label noteCell = new Label(24, i + 2, bill.getInternalNotes() != null ? bill.getInternalNotes() : "");
            worksheet.addCell(noteCell);

            //Payments
            StringBuilder payments = new StringBuilder();
            try {
                Dao<BillPaymentEntity, Integer> billPayment = DaoManager.createDao(Common.connection.getConnection(), BillPaymentEntity.class);
                // Payments are listed newest first, because the query orders them by pay_date
                // descending. Only rows not marked deleted are included, and the bill id goes into
                // the SQL as a number.
                GenericRawResults<String[]> rawResults = billPayment.queryRaw("SELECT P.id, P.amount, P.type, P.note, P.pay_date FROM payments AS P JOIN bill_payments AS IP ON P.id=IP.payment_id where P.deleted='n' and IP.bill_id=" + bill.getId() + " ORDER by P.pay_date DESC", new String[]{});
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
                        // A missing payment amount is shown as 0.00. Payment amounts are always
                        // shown with 2 decimals, whatever the decimals setting is.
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

            // The payments cell copies its format from the TDS cell in the same row, then turns on
            // wrapping and left alignment. Wrapping lets the newline-separated payment lines show
            // as separate lines inside one cell. The TDS cell has already been written at this
            // point in the loop, so the lookup always finds a cell with a format.
            CellFormat out_format = worksheet.getCell(16, i + 2).getCellFormat();
            WritableFont out_font = new WritableFont(out_format.getFont());
            WritableCellFormat out_cell_format = new WritableCellFormat(out_format);
            out_cell_format.setFont(out_font);
            out_cell_format.setWrap(true);
            out_cell_format.setAlignment(Alignment.LEFT);
            Label paymentCell = new Label(25, i + 2, payments.toString(), out_cell_format);
            worksheet.addCell(paymentCell);
        }

        // The Tax column is hidden only if no exported bill used the old single-tax model.
        if (fullHideTax) {
            CellView hiddenTax = new CellView();
            hiddenTax.setHidden(true);
            worksheet.setColumnView(11, hiddenTax);
        }
        Label dateInterval = new Label(0, 0, selectedInterval);
        worksheet.addCell(dateInterval);

        // Bold, wrapped and centred totals cells are built from the format of the interval cell at
        // the top, with bold added on top of it.
        CellFormat original_format = worksheet.getCell(0, 0).getCellFormat();
        WritableFont font = new WritableFont(original_format.getFont());
        WritableCellFormat cell_format = new WritableCellFormat(original_format);
        font.setBoldStyle(WritableFont.BOLD);
        cell_format.setFont(font);
        cell_format.setWrap(true);
        cell_format.setAlignment(Alignment.CENTRE);

        // The totals row sits one blank row below the last bill. Headers are on row 1 and bills
        // start at row 2, so with three bills the totals go on row 6. Cancelled bills are shown in
        // their rows but left out of every total.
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

        Label totalAllLabel = new Label(18, query.size() + 3, totalAllTotal.setScale(decimals, RoundingMode.HALF_UP).toPlainString(), cell_format);
        worksheet.addCell(totalAllLabel);
        Label totalPaidLabel = new Label(20, query.size() + 3, totalPaidTotal.toPlainString(), cell_format);
        worksheet.addCell(totalPaidLabel);
        Label totalBalanceLabel = new Label(21, query.size() + 3, totalBalanceTotal.toPlainString(), cell_format);
        worksheet.addCell(totalBalanceLabel);

        workbook.write();
        workbook.close();
    }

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
        Dao<CreditNoteEntity, Integer> queryForBills = DaoManager.createDao(Common.connection.getConnection(), CreditNoteEntity.class);

        QueryBuilder<CreditNoteEntity, Integer> orderBy = queryForBills.queryBuilder().orderByRaw(buildOrderBy(ids));
        List<CreditNoteEntity> query = queryForBills.query(orderBy.where().in("id", ids.toArray()).prepare());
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
                Label taxableAmount = new Label(4, i + 2, cn.getTotalNoTax().setScale(decimals, RoundingMode.HALF_UP).toString());
                worksheet.addCell(taxableAmount);
            } else {
                Label taxableAmount = new Label(4, i + 2, "");
                worksheet.addCell(taxableAmount);
            }

            //Tax
            if (cn.getTotalTax() != null) {
                BigDecimal totalTax = cn.getTotalTax().setScale(decimals, RoundingMode.HALF_UP);
                if (cn.isGstModel()) {
                    BigDecimal taxValue = BigDecimal.ZERO;
                    BigDecimal cgstValue = BigDecimal.ZERO;
                    BigDecimal sgstValue = BigDecimal.ZERO;
                    BigDecimal igstValue = BigDecimal.ZERO;
                    BigDecimal cessValue = cn.getCessGstTotalValue().setScale(decimals, RoundingMode.HALF_UP);
                    taxValue = totalTax.subtract(cessValue).setScale(decimals, RoundingMode.HALF_UP);
                    if (cn.isSameState()) {
                        // Within one state, the GST apart from cess is split equally between CGST
                        // and SGST, each rounded to 2 places. For example, 18.05 gives 9.03 in
                        // each column, which adds up to 18.06. Between states, the whole amount
                        // goes to IGST.
                        cgstValue = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                        sgstValue = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                    } else {
                        igstValue = taxValue;
                    }
                    // The GST branch writes CGST to IGST in columns 6 to 8 and Cess in column 9.
                    // The other branches use different column numbers for those same labels.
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
                // The status code is used directly as an index into STATUS_NAMES.
                Label statusCell = new Label(11, i + 2, CreditNote.STATUS_NAMES[cn.getStatus()]);
                worksheet.addCell(statusCell);
            } else {
                Label statusCell = new Label(11, i + 2, "");
                worksheet.addCell(statusCell);
            }

            // This runs on every row, so the Tax column stays hidden if the rows written so far
            // were all GST-model notes. A later non-GST row clears fullHideTax, but it does not
            // unhide a column that has already been hidden.
            if (fullHideTax) {
                CellView hiddenTax = new CellView();
                hiddenTax.setHidden(true);
                worksheet.setColumnView(5, hiddenTax);
            }

            // The GST columns 6 to 9 are hidden unless the gst_activated config value is the exact
            // string "true".
            if (!"true".equals(Common.config.getFlag("gst_activated"))) {
                CellView hiddenGst = new CellView();
                hiddenGst.setHidden(true);
                worksheet.setColumnView(6, hiddenGst);
                worksheet.setColumnView(7, hiddenGst);
                worksheet.setColumnView(8, hiddenGst);
                worksheet.setColumnView(9, hiddenGst);
            }
        }

        Label dateInterval = new Label(0, 0, selectedInterval);
        worksheet.addCell(dateInterval);

        workbook.write();
        workbook.close();
    }

    private static final String paymentsLabel = "Payments";

}
