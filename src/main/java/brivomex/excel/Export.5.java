package brivomex.excel;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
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
import brivomex.Config;
import brivomex.beans.Flag;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.entities.InvoicePaymentEntity;
import brivomex.entities.InvoiceProductEntity;

/**
 * Exports data from the database to Excel workbooks using the jxl API.
 */
public class Export {

    final private static String paymentsLabel = "Payments";
    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * Export all invoice data, including calculated totals and payments, to the "Documents" sheet.
     */
    public static void exportInvoices(File fOut,ArrayList<Integer> sList,String startAndEndDate) throws IOException, WriteException, SQLException {
        WritableWorkbook outBook = Workbook.createWorkbook(fOut);

        writeColumns(outBook,NameType.INVOICE_COLUMNS,"Documents",1);
        WritableSheet outSheet = outBook.getSheet("Documents"); 
        
        //write the start and end date of invoices exported
        Integer decimals = 2;
            // Any failure reading the flag leaves the default of 2 decimals.
            try {
                decimals = Flag.findLatestFlag(Common.connection.getConnection()).getDecimals();
            } catch (Exception ex) {  }
        outSheet.addCell(new Label(0, 0, startAndEndDate));
        // The date-range cell's format is reused as the base for the wrapped payments cell and for
        // the bold totals.
        CellFormat invoiceColumnFormat = outSheet.getCell(0,0).getCellFormat();
        WritableFont numFont=new WritableFont(invoiceColumnFormat.getFont());
        WritableCellFormat cellFormatNumber=new WritableCellFormat(invoiceColumnFormat);
        cellFormatNumber.setFont(numFont);
        cellFormatNumber.setWrap(true);
        cellFormatNumber.setAlignment(Alignment.LEFT);
        // Spaces are stripped from the app-wide date pattern before it is used for the PO, issue
        // and due dates.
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
    
        
        List<InvoiceExportRow> results = loadExportRows(sList, decimals);
        boolean isOldInvoice = true;

        int i = 0;
        Config config = Common.config;
        // The flag must be exactly "true" for the prefixed full number to be shown instead of the
        // bare number.
        boolean showFullInvoiceNumber = "true".equals(config.getFlag("invoice_prefix_inreports"));
        for (InvoiceExportRow invoiceExport : results) {
            // Rows start at sheet row 2. Row 0 holds the date range, and row 1 is presumably the
            // header row written by writeColumns.
            if (invoiceExport.getClientName() != null) outSheet.addCell(new Label(0,  i + 2, invoiceExport.getClientName()));
            else outSheet.addCell(new Label(0,  i + 2,""));
            StringBuilder sp = new StringBuilder();
            if (invoiceExport.getSupplyState()!=null || invoiceExport.getSupplyStateCode()!=null) {
                    // For "Outside India" only the text is shown. Otherwise the place of supply is
                    // "code - state", or whichever of the two is present.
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

            BigDecimal shipPrice = BigDecimal.ZERO;
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            // This first pass fills column 9 with the rounded shipping price, split by tax id when
            // taxed. The GST block below recomputes shipPrice and shipTaxValue from the raw values
            // for the tax columns.
            if (invoiceExport.getShipPrice().compareTo(BigDecimal.ZERO)>0) {
                 shipPrice = invoiceExport.getShipPrice().setScale(decimals,RoundingMode.HALF_UP);
                if (invoiceExport.getShipTaxPercent().compareTo(BigDecimal.ZERO)>0) {
                    BigDecimal[] bd = Tax.applyTaxById(shipPrice, shipTaxValue, invoiceExport.getShipTaxId().intValue(), invoiceExport.isInclusiveTax());
                    shipPrice = bd[0];
                    shipTaxValue = bd[1];
                }
            }

            if (shipPrice.compareTo(BigDecimal.ZERO)>0) outSheet.addCell(new Label(9,  i + 2, shipPrice.toPlainString()));
            else outSheet.addCell(new Label(9,  i + 2, ""));

            BigDecimal totalBeforeTax = invoiceExport.getTotalNoTax().setScale(decimals,RoundingMode.HALF_UP);
            outSheet.addCell(new Label(10,  i + 2, totalBeforeTax.toPlainString()));

            BigDecimal discount = BigDecimal.ZERO;
            BigDecimal totalCgst = BigDecimal.ZERO;
            BigDecimal totalSgst = BigDecimal.ZERO;
            BigDecimal totalIgst = BigDecimal.ZERO;
            BigDecimal totalCess = BigDecimal.ZERO;
            BigDecimal totalKeralaCess = BigDecimal.ZERO;
            BigDecimal oldTax = BigDecimal.ZERO;

            // Any failure while reading products or computing tax blanks columns 13-18 for this
            // row. The row's other columns are still written.
            try {
                List<InvoiceProductEntity> productsInList = InvoiceProduct.listByInvoiceId(Common.connection.getConnection(), invoiceExport.getId());
                
                if (invoiceExport.getGstType() !=null) { //invoice after GST is introduced
                    boolean sameState = false;
                    // Clients flagged as SEZ never count as same-state, so all of their tax goes
                    // to IGST.
                    if (!invoiceExport.isClientSez()) {
                        String billingStateCountry = invoiceExport.getBillingStateCountry();
                        String billingState = invoiceExport.getBillingState();
                        String companyStateCountry = invoiceExport.getCompanyStateCountry();
                        String companyState = invoiceExport.getCompanyState();
                        sameState = State.sameLocation(billingStateCountry,billingState,companyStateCountry,companyState);
                    }
                    
                    for (InvoiceProductEntity product : productsInList) {
                        BigDecimal itemDiscount;
                        if (invoiceExport.getDiscountAll()!=null && !product.isUseInlineDiscount()) {
                            // The invoice-wide discount percentage applies unless the line uses
                            // its own inline discount. Example: 10% on price 50 and quantity 3
                            // gives 15.
                            itemDiscount = invoiceExport.getDiscountAll().divide(HUNDRED).multiply(product.getPrice()).multiply(product.getQuantity());
                        } else {
                            itemDiscount = product.getDiscountPercentage().divide(HUNDRED).multiply(product.getPrice()).multiply(product.getQuantity());
                        }
                        discount = discount.add(itemDiscount);
                        
                        BigDecimal cgst = BigDecimal.ZERO;
                        BigDecimal sgst = BigDecimal.ZERO;
                        BigDecimal igst = BigDecimal.ZERO;
                        BigDecimal cess = BigDecimal.ZERO;
                        BigDecimal keralaCessValue = BigDecimal.ZERO;
                        BigDecimal taxValue = product.getTotalTax();
                        // With split CGST calculation on exclusive prices the tax keeps its full
                        // precision, so rounding happens only when it is halved into CGST and
                        // SGST. In every other case it is rounded to 2 decimals first.
                        if (invoiceExport.isSplitCalcCgst() && !invoiceExport.isInclusiveTax()) { 
                        } else taxValue = taxValue.setScale(2,RoundingMode.HALF_UP);
                        if (BigDecimal.ZERO.compareTo(taxValue)<0 && sameState) {
                            // Intra-state tax is halved into CGST and SGST, each rounded
                            // separately to 2 decimals. Example: 10.01 gives 5.01 for each half,
                            // so the two halves can sum to one paisa more than the tax.
                            cgst = taxValue.divide(TWO,2,RoundingMode.HALF_UP);
                            sgst = taxValue.divide(TWO,2,RoundingMode.HALF_UP);
                        } else if (BigDecimal.ZERO.compareTo(taxValue)<0) {
                            igst = taxValue;
                        }
                        
                        if (invoiceExport.isShowCess()) {
                            if (product.getCessPercentage()!=null) {
                                // The percentage cess and the fixed cess value add together when
                                // both are set.
                                cess = product.getCessPercentage().divide(HUNDRED).multiply(product.getTotalNoTax());
                            }
                            if (product.getCessValue()!=null) {
                                cess = cess.add(product.getCessValue());
                            }
                        }
                        
                        if (invoiceExport.isKeralaCessActivated()) { //1% Kerala Cess on product value
                            // Kerala cess is 1% of the line's pre-tax value. Example: 2500 gives
                            // 25. It is left unrounded until the totals row.
                            keralaCessValue = product.getTotalNoTax().multiply(BigDecimal.ONE).divide(HUNDRED);
                        }
                        
                        totalCgst = totalCgst.add(cgst);
                        totalSgst = totalSgst.add(sgst);
                        totalIgst = totalIgst.add(igst);
                        totalCess = totalCess.add(cess);
                        totalKeralaCess = totalKeralaCess.add(keralaCessValue);
                    }
                    
                    if (invoiceExport.getShipPrice().compareTo(BigDecimal.ZERO)>0 && invoiceExport.getShipTaxPercent().compareTo(BigDecimal.ZERO)>0) {
                        shipPrice = invoiceExport.getShipPrice();
                        BigDecimal shipTaxPercent = invoiceExport.getShipTaxPercent();
                        if (invoiceExport.isInclusiveTax()) {
                            // For inclusive pricing the gross shipping price is split back into
                            // net and tax. Example: 118 at 18% gives 118*100/118 = 100 net and
                            // 118*18/118 = 18 tax, each kept at 10 decimals before any later
                            // rounding.
                            BigDecimal valueExclusiveTax = shipPrice.multiply(HUNDRED).divide(HUNDRED.add(shipTaxPercent),10,RoundingMode.HALF_UP);
                            shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED.add(shipTaxPercent),10,RoundingMode.HALF_UP);
                            shipPrice = valueExclusiveTax;
                        } else {
                            shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED);
                        }
                        
                        if (invoiceExport.isSplitCalcCgst() && !invoiceExport.isInclusiveTax()) { 
                        } else shipTaxValue = shipTaxValue.setScale(2,RoundingMode.HALF_UP); 
                        BigDecimal valueCGst = BigDecimal.ZERO;
                        BigDecimal valueSGst = BigDecimal.ZERO;
                        BigDecimal valueIGst = BigDecimal.ZERO;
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
                    // The pre-GST tax is reported as a single figure in column 13. Only these
                    // invoices add to the column 13 total.
                    BigDecimal totalTax = invoiceExport.getTotalTax().setScale(decimals,RoundingMode.HALF_UP);
                    
                    for (InvoiceProductEntity product : productsInList) {
                        BigDecimal itemDiscount = product.getDiscountPercentage().divide(HUNDRED).multiply(product.getPrice()).multiply(product.getQuantity());
                        discount = discount.add(itemDiscount);
                    }
                    if (invoiceExport.getDiscount() != null) {
                        // Pre-GST invoices apply the invoice-level discount percentage to the
                        // total including tax, after the per-line discounts have been removed.
                        // Example: 5% of (1000 - 100 + 90) = 49.5.
                        BigDecimal discountValue = invoiceExport.getDiscount().divide(HUNDRED); //discount applied to value including tax
                        discountValue = discountValue.multiply(invoiceExport.getTotalNoTax().subtract(discount).
                            add(invoiceExport.getTotalTax())); //product based discount is deducted before calculating invoice based discount
                        discount = discount.add(discountValue);
                    }
                    oldTax = totalTax;
                    // Despite its name, this flag is cleared when any pre-GST invoice is found.
                    // Column 13 stays visible only in that case.
                    isOldInvoice = false;
                    
                    if (!invoiceExport.isCancelled()) sumTotalTax = sumTotalTax.add(oldTax);
                }
                
                outSheet.addCell(new Label(13, i + 2, oldTax.toPlainString()));
                outSheet.addCell(new Label(14, i + 2, totalCgst.toPlainString()));
                outSheet.addCell(new Label(15, i + 2, totalSgst.toPlainString()));
                outSheet.addCell(new Label(16, i + 2, totalIgst.toPlainString()));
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
            // Cancelled invoices are listed but left out of every running total.
            if (!invoiceExport.isCancelled()) {
                sumTotalCgst = sumTotalCgst.add(totalCgst);
                sumTotalSgst = sumTotalSgst.add(totalSgst);
                sumTotalIgst = sumTotalIgst.add(totalIgst);
                sumTotalKeralaCess = sumTotalKeralaCess.add(totalKeralaCess);
            }
            

            outSheet.addCell(new Label(11, i + 2, discount.setScale(decimals,RoundingMode.HALF_UP).toPlainString()));
            if (invoiceExport.getTotalNoTax() !=null) {
                // The discount reduces the pre-tax total only when it is positive. The result is
                // what column 12 shows and what the TDS/TCS base uses.
                if (discount.compareTo(BigDecimal.ZERO)>0) totalBeforeTax = totalBeforeTax.subtract(discount).setScale(decimals,RoundingMode.HALF_UP);
                if (!invoiceExport.isCancelled()) sumTotalNoTax = sumTotalNoTax.add(totalBeforeTax);
                outSheet.addCell(new Label(12,i+2,totalBeforeTax.toPlainString()));
            } else {
                    outSheet.addCell(new Label(12, i + 2, ""));
            }
            
            BigDecimal tds = BigDecimal.ZERO;
            BigDecimal tcs = BigDecimal.ZERO;
            if (invoiceExport.isTaxSourceEnabled()) {
                // TDS/TCS for types 0 and 1 is computed on the discounted pre-tax total with
                // shipping removed. Example: totalBeforeTax 1100, ship 100, 2% gives 20.00.
                // shipPrice here is whatever the GST block last assigned, so for GST invoices with
                // taxed shipping it is the re-derived exclusive price.
                BigDecimal taxSourceValue = totalBeforeTax.subtract(shipPrice).multiply(invoiceExport.getTaxSourcePercent()).divide(HUNDRED,decimals,RoundingMode.HALF_UP);
                if (0 == invoiceExport.getTaxSourceType()) {
                    tds = taxSourceValue;
                    outSheet.addCell(new Label(19, i + 2, invoiceExport.getTaxSourcePercent().toPlainString()));
                    outSheet.addCell(new Label(21, i + 2, BigDecimal.ZERO.toPlainString()));
                }
                else if (1 == invoiceExport.getTaxSourceType()) {
                    tcs = taxSourceValue;
                    outSheet.addCell(new Label(19, i + 2, BigDecimal.ZERO.toPlainString()));
                    // For type 2 the base is the pre-tax total minus shipping, plus the invoice
                    // tax, minus the shipping tax. Example: 1000 before tax, 100 shipping, 180
                    // tax, 18 shipping tax gives a base of 1062; at 0.1% that is 1.06 at two
                    // decimals.
                    outSheet.addCell(new Label(21, i + 2, invoiceExport.getTaxSourcePercent().toPlainString()));
                }
                else if (2 == invoiceExport.getTaxSourceType()) { //206C, computed on the value including tax, without shipping
                    BigDecimal totalValueForTCS206C = totalBeforeTax.subtract(shipPrice).add(invoiceExport.getTotalTax()).subtract(shipTaxValue);
                    tcs = totalValueForTCS206C.multiply(invoiceExport.getTaxSourcePercent()).divide(HUNDRED,decimals,RoundingMode.HALF_UP);
                    outSheet.addCell(new Label(19, i + 2, BigDecimal.ZERO.toPlainString()));
                    outSheet.addCell(new Label(21, i + 2, invoiceExport.getTaxSourcePercent().toPlainString()));
                }
            } else {
                outSheet.addCell(new Label(19, i + 2, BigDecimal.ZERO.toPlainString()));
                outSheet.addCell(new Label(21, i + 2, BigDecimal.ZERO.toPlainString()));
            }
            
            outSheet.addCell(new Label(20, i + 2, tds.toPlainString()));
            outSheet.addCell(new Label(22, i + 2, tcs.toPlainString()));

            
            // If the invoice total is shown without decimals, it is rounded to a whole number
            // before summing and before the balance is taken. Example: 1234.56 becomes 1235.
            int totalPrecision = invoiceExport.isTotalWithoutDecimals() ? 0 : decimals;
            BigDecimal totalAll = BigDecimal.ZERO;
            if (invoiceExport.getTotalAll() !=null) {
                totalAll = invoiceExport.getTotalAll().setScale(totalPrecision, RoundingMode.HALF_UP);
                if (!invoiceExport.isCancelled()) sumTotalAll = sumTotalAll.add(totalAll);
                outSheet.addCell(new Label(23, i + 2, totalAll.setScale(decimals,RoundingMode.HALF_UP).toPlainString()));
            } else {
                outSheet.addCell(new Label(23, i + 2, ""));
            }
    
            String statusValue = "Partial";
            BigDecimal totalPaid = invoiceExport.getTotalPaid().setScale(decimals, RoundingMode.HALF_UP);
            if (invoiceExport.isCancelled()) {
                statusValue = "Cancelled";
            } else if (totalAll.compareTo(totalPaid) == 0
                    || totalAll.compareTo(totalPaid) < 0) statusValue = "Paid";
            else if (totalPaid.compareTo(BigDecimal.ZERO) == 0
                    || totalPaid.compareTo(BigDecimal.ZERO) < 0)
                statusValue = "Unpaid";

            outSheet.addCell(new Label(24, i + 2, statusValue));
            
            if (!invoiceExport.isCancelled()) sumAmountPaid = sumAmountPaid.add(totalPaid);
                outSheet.addCell(new Label(25, i + 2, totalPaid.toPlainString()));

            boolean isNegativeBalance = false;
            BigDecimal needsToBePaid = totalAll.setScale(totalPrecision, RoundingMode.HALF_UP);
            // Example: a total of 1000 with 1200 paid gives a balance of -200. It is shown as
            // "(200.00)" with Cr.; positive balances get Dr.
            BigDecimal balance = needsToBePaid.subtract(totalPaid).setScale(decimals, RoundingMode.HALF_UP);
            isNegativeBalance = (balance.compareTo(BigDecimal.ZERO)<0);
            if (!invoiceExport.isCancelled()) sumBalance = sumBalance.add(balance);
            //negative balances are shown in parentheses and marked as credit
            outSheet.addCell(new Label(26, i + 2, ( isNegativeBalance ? "(" + balance.setScale(decimals,RoundingMode.HALF_UP).negate().toPlainString() + ")" : balance.setScale(decimals,RoundingMode.HALF_UP).toPlainString() ) ) );
            outSheet.addCell(new Label(27, i + 2, ( isNegativeBalance ?  "Cr." : "Dr.")));
             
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

            outSheet.addCell(new Label(29, i + 2, typeValue));
            outSheet.addCell(new Label(30, i + 2, invoiceExport.getFiscalYear()));
            outSheet.addCell(new Label(31, i + 2, (invoiceExport.getInternalNotes() != null) ? invoiceExport.getInternalNotes() : ""));
            
            //payments
            String firstPaymentDate = "";
            StringBuilder payments = new StringBuilder();
            try {
                Dao<InvoicePaymentEntity,Integer> invoice_payment_dao = DaoManager.createDao(Common.connection.getConnection(), InvoicePaymentEntity.class);
                // The most recent payment is listed first, so the first parsed date fills column
                // 28.
                GenericRawResults<String[]> rawResults = invoice_payment_dao.queryRaw("SELECT p.id, p.amount, p.type, p.note, p.pay_date FROM payments p " +
                        "INNER JOIN invoice_payments ip ON p.id=ip.payment_id WHERE p.deleted='n' AND ip.invoice_id=" + invoiceExport.getId() + " ORDER BY p.pay_date DESC");
                List<String[]> results2 = rawResults.getResults();
                int payId = 1;
                boolean first = true;
                if (results2.size()>0) {
                    for (String[] row : results2) { //id, amount, type, note, pay_date
                        Date parse = SBConstants.shortDateFormat.parse(row[4]);
                        String date = Common.monthDayYearFormat.format(parse);
                        if (first) { firstPaymentDate = date; first = false; }
                        // A newline separates payments; none is added before the first one.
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
            outSheet.addCell(new Label(28, i + 2, firstPaymentDate)); //date of the most recent payment
            //payments column is multiline, so the cell wraps its text
            outSheet.addCell(new Label(32, i + 2, payments.toString(),cellFormatNumber));
            
            i++;
        }
        
        // The pre-GST tax column is hidden unless at least one pre-GST invoice was exported, and
        // the same holds for an empty list.
        if (isOldInvoice) {
            CellView cv = new CellView();
            cv.setHidden(true);
            outSheet.setColumnView(13, cv);
        }
        
        try {
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            // The fiscal-year column is shown only when the end-of-fiscal-year flag is set. A
            // failed lookup leaves it visible.
            if (!flag.isEndFiscYear()) {
                CellView cv = new CellView();
                cv.setHidden(true);
                outSheet.setColumnView(30, cv);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        // The Kerala cess column is hidden when no non-cancelled invoice carries any Kerala cess.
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

        int total = results.size();
        // The totals row leaves one blank row after the last invoice row: invoices fill rows 2 to
        // total+1, and the totals go in row total+3.
        outSheet.addCell(new Label(0, total + 3, "TOTAL INVOICES", cellFormatTotal ));

        sumTotalNoTax = sumTotalNoTax.setScale(decimals,RoundingMode.HALF_UP);
        sumTotalTax = sumTotalTax.setScale(decimals,RoundingMode.HALF_UP);
        sumTotalCgst = sumTotalCgst.setScale(decimals,RoundingMode.HALF_UP);
        sumTotalSgst = sumTotalSgst.setScale(decimals,RoundingMode.HALF_UP);
        sumTotalIgst = sumTotalIgst.setScale(decimals,RoundingMode.HALF_UP);
        sumTotalKeralaCess = sumTotalKeralaCess.setScale(decimals,RoundingMode.HALF_UP);
        sumTotalAll = sumTotalAll.setScale(decimals,RoundingMode.HALF_UP);
        sumAmountPaid = sumAmountPaid.setScale(decimals,RoundingMode.HALF_UP);
        sumBalance = sumBalance.setScale(decimals,RoundingMode.HALF_UP);
        
        outSheet.addCell(new Label(12, total + 3, sumTotalNoTax.toPlainString(), cellFormatTotal));
        outSheet.addCell(new Label(13, total + 3, sumTotalTax.toPlainString(), cellFormatTotal));
        outSheet.addCell(new Label(14, total + 3, sumTotalCgst.toPlainString(), cellFormatTotal));
        outSheet.addCell(new Label(15, total + 3, sumTotalSgst.toPlainString(), cellFormatTotal));
        outSheet.addCell(new Label(16, total + 3, sumTotalIgst.toPlainString(), cellFormatTotal));
        outSheet.addCell(new Label(18, total + 3, sumTotalKeralaCess.toPlainString(), cellFormatTotal));
        outSheet.addCell(new Label(23, total + 3, sumTotalAll.toPlainString(), cellFormatTotal));
        outSheet.addCell(new Label(25, total + 3, sumAmountPaid.toPlainString(), cellFormatTotal));
        outSheet.addCell(new Label(26, total + 3, sumBalance.toPlainString(), cellFormatTotal));

        // Nothing reaches the file until write(). close() must follow to release it.
        outBook.write();
        outBook.close();
    }

}
