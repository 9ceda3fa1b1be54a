package brivomex.excel;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;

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
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoicePaymentEntity;

public class Export {
    private static final String paymentsLabel = "Payments";
    
    public static void exportInvoices(File file, ArrayList<NameType> columns, ArrayList<Integer> ids, String interval) throws IOException, WriteException, SQLException {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        
        // writeColumns is expected to create the "Documents" sheet with its header on row 1.
        // Invoice rows start at row 2, and row 0 is kept for the interval headline.
        writeColumns(workbook, columns, "Documents", 1);
        
        WritableSheet sheet = workbook.getSheet("Documents");
        
        // Two decimals is the fallback used when the latest flag cannot be read. Any failure there
        // is only printed, so the export still goes ahead.
        Integer decimals = 2;
        
        try {
            decimals = Flag.findLatestFlag(Common.connection.getConnection()).getDecimals();
            
        } catch (Exception e) { e.printStackTrace(); }
        
        Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
        // Rows come back in the order built by buildOrderBy from ids, not in database order, so
        // row i matches the caller's selection order.
        List<InvoiceEntity> invoices = invoicesDao.query(invoicesDao.queryBuilder().orderByRaw(buildOrderBy(ids)).where().in("id", ids.toArray()).prepare());
        // Spaces are removed from the shared date pattern before it is used for the PO, issue and
        // due date columns.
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
        
        for(int i = 0; i < invoices.size(); i++) {
            Invoice invoice = new Invoice(invoices.get(i));
            
            if(invoice.getClientName() != null)
                sheet.addCell(new Label(0, i + 2, invoice.getClientName()));
            else
                sheet.addCell(new Label(0, i + 2, ""));
            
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
            
            if(invoice.getTotalNoTax() != null) {
                BigDecimal value = invoice.getTotalNoTax().setScale(decimals, RoundingMode.HALF_UP);
                // Cancelled invoices still get their own row, but they are left out of every total
                // at the bottom.
                if(!invoice.isCancelled())
                    sumTotalNoTax = sumTotalNoTax.add(value);
                sheet.addCell(new Label(7, i + 2, value.toPlainString()));
            }
            else
                sheet.addCell(new Label(7, i + 2, ""));
            
            BigDecimal value = invoice.getTotalDiscount();
            if(value != null)
                sheet.addCell(new Label(8, i + 2, value.setScale(decimals, RoundingMode.HALF_UP).toPlainString()));
            else
                sheet.addCell(new Label(8, i + 2, ""));
            
            if(invoice.getTotalTax() != null) {
                BigDecimal value1 = invoice.getTotalTax().setScale(decimals, RoundingMode.HALF_UP);
                if(!invoice.isCancelled())
                    sumTotalTax = sumTotalTax.add(value1);
                sheet.addCell(new Label(9, i + 2, value1.toPlainString()));
            } else {
                sheet.addCell(new Label(9, i + 2, ""));
            }
            
            // Flags with totals without decimals round the grand total to whole units first. For
            // example, 120.50 becomes 121 with HALF_UP and is then shown as "121.00" at the export
            // scale.
            int cents = decimals;
            if(invoice.getFlag().isTotalWithoutDecimals())
                cents = 0;
            
            // If totalAll is null, fAmount stays zero. Status and balance are then worked out
            // against zero.
            BigDecimal fAmount = BigDecimal.ZERO;
            
            if(invoice.getTotalAll() != null) {
                fAmount = invoice.getTotalAll().setScale(cents, RoundingMode.HALF_UP);
                if(!invoice.isCancelled())
                    sumTotalAll = sumTotalAll.add(fAmount);
                sheet.addCell(new Label(10, i + 2, fAmount.setScale(decimals, RoundingMode.HALF_UP).toPlainString()));
            } else {
                sheet.addCell(new Label(10, i + 2, ""));
            }
            
            // Status checks run in order. Cancelled wins, then Paid when paid is at least the
            // total, then Unpaid when paid is zero or less. Anything else stays Partial. For
            // example, a total of 100 with 40 paid gives Partial, and with 100 or 120 paid gives
            // Paid.
            String status = "Partial";
            
            BigDecimal alreadyPaid = InvoicePayment.sumPaid(Common.connection.getConnection(), invoice.getId(), decimals);
            if(invoice.isCancelled())
                status = "Cancelled";
            else if(fAmount.compareTo(alreadyPaid) == 0 || fAmount.compareTo(alreadyPaid) == -1)
                status = "Paid";
            else if(alreadyPaid.compareTo(BigDecimal.ZERO) == 0 || alreadyPaid.compareTo(BigDecimal.ZERO) == -1)
                status = "Unpaid";
            
            sheet.addCell(new Label(11, i + 2, status)); // Status
            if(alreadyPaid != null) {
                if(!invoice.isCancelled())
                    sumAmountPaid = sumAmountPaid.add(alreadyPaid);
                sheet.addCell(new Label(12, i + 2, alreadyPaid.toPlainString()));
            } else {
                sheet.addCell(new Label(12, i + 2, ""));
            }
            
            boolean negative = false;
            
            BigDecimal amount3 = fAmount.setScale(cents, RoundingMode.HALF_UP);
            // The balance is the rounded total minus the amount paid, at the export scale. With a
            // total of 100 and 120 paid, the balance is -20.00.
            BigDecimal balance = amount3.subtract(alreadyPaid).setScale(decimals, RoundingMode.HALF_UP);
            if(balance != null) {
                negative = balance.compareTo(BigDecimal.ZERO) == -1;
                if(!invoice.isCancelled())
                    sumBalance = sumBalance.add(balance);
                // A negative balance is written without its sign, in parentheses, so -20.00 shows
                // as "(20.00)". Column 14 then marks it "Cr." instead of "Dr.".
                sheet.addCell(new Label(13, i + 2, negative ?
                    "(" + balance.setScale(decimals, RoundingMode.HALF_UP).negate().toPlainString() + ")" :
                    balance.setScale(decimals, RoundingMode.HALF_UP).toPlainString()));
            }
            else
                sheet.addCell(new Label(13, i + 2, ""));
            
            sheet.addCell(new Label(14, i + 2, negative ? "Cr." : "Dr."));
            String paymentDate = InvoicePayment.getFirstPaymentDate(Common.connection.getConnection(), invoice);
            sheet.addCell(new Label(15, i + 2, paymentDate));
            
            // Only the codes s, t, r and e are mapped to a label. Any other type leaves the
            // document type cell empty.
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
            
            StringBuilder sPayments = new StringBuilder();
            
            try {
                Dao<InvoicePaymentEntity, Integer> invoicePaymentsDao = DaoManager.createDao(Common.connection.getConnection(), InvoicePaymentEntity.class);
                // Payments linked to this invoice, leaving out deleted ones, come newest first.
                // The numbering below follows that order.
                GenericRawResults<String []> resultPayments = invoicePaymentsDao.queryRaw("SELECT P.id, P.amount, P.type, P.note, P.pay_date FROM payments AS P JOIN invoice_payments AS IP ON P.id=IP.payment_id where P.deleted='n' and IP.invoice_id=" + invoice.getId() + " ORDER by P.pay_date DESC", new String[0]);
                List<String[]> payments = resultPayments.getResults();
                // Payment entries are numbered from 1 within each invoice.
                int key = 1;
                
                if(payments.size() > 0) {
                    for(String []payment : payments) {
                        SimpleDateFormat dateFormatIn = SBConstants.shortDateFormat;
                        // The stored pay_date is parsed with payDateFormat and written back out
                        // with monthDayYearFormat. If parsing fails, the rest of this invoice's
                        // payment list is dropped and what was built so far is kept.
                        Date date = dateFormatIn.parse(payment[4]);
                        
                        SimpleDateFormat dateFormatOut = Common.monthDayYearFormat;
                        String payDate = dateFormatOut.format(date);

                        // A newline goes only between entries, so the cell has no leading or
                        // trailing blank line.
                        if(!sPayments.toString().isEmpty())
                            sPayments.append("\n");

                        sPayments.append(key); // numbers the payments
                        sPayments.append(". Payment Type: ");
                        sPayments.append(payment[2]);
                        sPayments.append("; Amount: ");
                        sPayments.append(invoice.getCompanyDetails().getCurrency().getSymbol());
                        // Payment amounts always use two decimals, whatever the decimals setting.
                        // A null amount is shown as 0.00.
                        sPayments.append(new BigDecimal(payment[1] == null ? "0" : payment[1]).setScale(2, RoundingMode.HALF_UP));
                        sPayments.append("; Payment Date: ");
                        sPayments.append(payDate);
                        sPayments.append("; Notes: ");
                        // An empty note is written as "None".
                        sPayments.append(payment[3].isEmpty() ? "None" : payment[3]);
                        key++;
                    }
                }
            }
            catch(SQLException se) { se.printStackTrace(); }
            catch (ParseException pe) { pe.printStackTrace(); }
                        
            // The payments cell takes column 15's cell format as a base, then turns on wrapping
            // and left alignment. This is needed for the newline-separated entries to show on
            // separate lines.
            CellFormat cf = sheet.getCell(15, i + 2).getCellFormat();
            WritableFont font = new WritableFont(cf.getFont());
            WritableCellFormat format = new WritableCellFormat(cf);
            format.setFont(font);
            format.setWrap(true); // So the multiple lines are shown
            format.setAlignment(Alignment.LEFT);
            
            sheet.addCell(new Label(18, i + 2, sPayments.toString(), format));
        }
        
        // The interval headline goes in the top-left cell, above the column header row.
        sheet.addCell(new Label(0, 0, interval)); // Date interval headline
        
        // The totals format starts from the headline cell's format and adds bold, wrapping and
        // centring. It is built from a new font and a new cell format.
        CellFormat cf = sheet.getCell(0, 0).getCellFormat();
        WritableFont font = new WritableFont(cf.getFont());
        WritableCellFormat format = new WritableCellFormat(cf);
        
        font.setBoldStyle(WritableFont.BOLD);
        format.setFont(font);
        format.setWrap(true); // So the multiple lines are shown
        format.setAlignment(Alignment.CENTRE);
        
        // Totals sit one blank row below the last invoice. For example, with 5 invoices the data
        // fills rows 2 to 6 and the totals land on row 8.
        sheet.addCell(new Label(0, invoices.size() + 3, "TOTAL INVOICES", format));
        sheet.addCell(new Label(7, invoices.size() + 3, sumTotalNoTax.toPlainString(), format));
        sheet.addCell(new Label(9, invoices.size() + 3, sumTotalTax.toPlainString(), format));
        // The grand total is rescaled because whole-unit totals may have been added in at scale 0.
        sheet.addCell(new Label(10, invoices.size() + 3, sumTotalAll.setScale(decimals, RoundingMode.HALF_UP).toPlainString(), format));
        sheet.addCell(new Label(12, invoices.size() + 3, sumAmountPaid.toPlainString(), format));
        sheet.addCell(new Label(13, invoices.size() + 3, sumBalance.toPlainString(), format));
        
        // Nothing reaches the file until write is called, and close must come after it.
        workbook.write();
        workbook.close();
    }

    /**
     * Each invoice becomes one InvoiceExportRow from a single raw query. The numbered comments in
     * the select list give each field's index in the result array, and the parsing below depends
     * on those positions. If the query fails, the error is printed and an empty list is returned.
     */
    public static List<InvoiceExportRow> loadExportRows(List<Integer> invoiceIds, int decimals) {
        List<InvoiceExportRow> result = new ArrayList<>();

        try {
            Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
            StringBuilder sb = new StringBuilder();
            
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
            
            sb.append("FROM invoices i ");
            // Inner joins drop any invoice without a matching flag or client. The left joins keep
            // invoices whose state, tax, company, or currency is missing, with nulls in those
            // fields.
            sb.append("INNER JOIN flags f ON f.id=i.flag_id ");
            sb.append("INNER JOIN clients c ON c.id=i.client_id ");
            sb.append("LEFT JOIN states s ON s.id=i.supply_state_id ");
            sb.append("LEFT JOIN taxes t ON t.id=i.shipping_tax_id ");
            sb.append("LEFT JOIN company_details cd ON cd.id=i.company_details_id ");
            sb.append("LEFT JOIN states cds ON cd.state_id=cds.id ");
            sb.append("LEFT JOIN states cbs ON i.client_billing_state_id=cbs.id ");
            sb.append("LEFT JOIN currencies cr ON cr.id=cd.currency_id ");
            sb.append("WHERE ");

            // The ids are written straight into the IN list as numbers, separated by commas.
            sb.append("i.id in (");

            for(int i = 0; i < invoiceIds.size(); i++) {
                sb.append(invoiceIds.get(i));
                if(invoiceIds.size() - 1 != i)
                    sb.append(", ");
            }

            sb.append(") ");
            sb.append("ORDER BY ");
            // Newest issue date comes first. Invoices with the same date are ordered by their
            // number read as an integer, highest first.
            sb.append("i.issue_date DESC, CAST(i.number as integer) DESC");

            GenericRawResults<String []> resultsInvoices = invoiceDao.queryRaw(sb.toString(), new String[0]);
            List<String[]> rowsInvoices = resultsInvoices.getResults();

            for(String []rowInvoice : rowsInvoices) {
                // A row that fails to convert is printed and skipped, and the other rows are still
                // returned.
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

                    // A date that is null or not in ISO format leaves that date unset on the row.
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

                    // Flags and other booleans count as true only for the exact string "1". Null
                    // or any other value means false.
                    boolean show_shipping = "1".equals(rowInvoice[10]);

                    // Shipping price and shipping tax are kept only when the flag shows shipping.
                    // Otherwise both are forced to zero, as they are when a value cannot be
                    // parsed.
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

                    // Money fields default to zero when the column is null or not numeric, because
                    // BigDecimal throws on both.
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

                    // A missing shipping tax from the left join leaves the tax id at 0.
                    int shipTaxId = 0;

                    try {
                        shipTaxId = Integer.parseInt(rowInvoice[21]);
                    } catch(Exception e) {}

                    row.setShipTaxId(shipTaxId);

                    boolean inclusiveTax = "1".equals(rowInvoice[22]);

                    row.setInclusiveTax(inclusiveTax);

                    // Unlike the totals, an unparsable discount is left unset on the row instead
                    // of being set to zero.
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

                    // The paid subquery returns null when an invoice has no live payments. In that
                    // case the paid total stays zero.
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

                    // A tax source type that is null or not numeric stays 0.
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
                    e.printStackTrace();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
