package brivomex.excel;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;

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
import brivomex.beans.Bill;
import brivomex.beans.BillPayment;
import brivomex.beans.Expense;
import brivomex.beans.Flag;
import brivomex.entities.BillEntity;
import brivomex.entities.BillPaymentEntity;
import brivomex.entities.ExpenseEntity;

public class Export {

    private static final String paymentsLabel = "Payments";
    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal HUNDRED = new BigDecimal(100); 
    
    public static void exportBills(File fileName, ArrayList<NameType> fieldNames, ArrayList<Integer> ids, String exportPeriod) throws IOException, WriteException, SQLException {
        WritableWorkbook wb = Workbook.createWorkbook(fileName);
        
        writeColumns(wb, fieldNames, "Documents", 1);
        
        WritableSheet excelSheet = wb.getSheet("Documents");
        
        // Precision falls back to 2 decimals when the latest flag cannot be read; a failure here
        // is only printed and does not stop the export.
        Integer dbDecimals = 2;
        try {
            Flag flagData = Flag.findLatestFlag(Common.connection.getConnection());
            dbDecimals = flagData.getDecimals();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        
        
        Dao<BillEntity, Integer> billDao = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);  
        // The rows come back in the order built from ids, so the sheet keeps the caller's order
        // rather than the database order. Data starts at row 2, below the header written by
        // writeColumns, and the TOTAL row sits one empty row after the last record, at size + 3.
        PreparedQuery<BillEntity> preparedQuery = billDao.queryBuilder().orderByRaw(buildOrderBy(ids))
                .where()
                .in("id", ids.toArray())
                .prepare();
        List<BillEntity> bills = billDao.query(preparedQuery);
        
        // Spaces are removed from the shared date pattern before formatting the issue and due date
        // cells.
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
        
        for (int i = 0; i < bills.size(); i++) {
            Bill bill = new Bill(bills.get(i));
            
            if(bill.getVendorName()!=null){
                excelSheet.addCell(new Label(0, i + 2, bill.getVendorName()));
            }else{
                excelSheet.addCell(new Label(0, i + 2, ""));
            };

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
            
            if(bill.getTotalNoTax()!=null){
                BigDecimal temp = bill.getTotalNoTax().setScale(dbDecimals, RoundingMode.HALF_UP);
                
                // Cancelled bills still show their row values, but they are left out of every sum
                // in the TOTAL row.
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
            
            // Bills whose flag asks for totals without decimals are rounded to whole units before
            // summing or comparing, while the cell still shows dbDecimals places; for example
            // 99.50 becomes 100 and is shown as 100.00.
            int totalDecimals = bill.getFlag().isTotalWithoutDecimals()? 0 : dbDecimals;
            BigDecimal totalAll = BigDecimal.ZERO;
            
            if(bill.getTotalAll()!=null){
                // The grand total is added at this whole-unit precision, so the TOTAL row in
                // column 8 sums the same rounded values the status and balance were based on.
                totalAll = bill.getTotalAll().setScale(totalDecimals, RoundingMode.HALF_UP);
                BigDecimal temp = totalAll.setScale(dbDecimals, RoundingMode.HALF_UP);
                
                if(!bill.isCancelled())
                sumTotalAll = sumTotalAll.add(totalAll);
                
                excelSheet.addCell(new Label(8, i + 2, temp.toPlainString()));
                
            }else{
                excelSheet.addCell(new Label(8, i + 2, ""));
            };
            
            String status = "Partial";
            // Amounts paid come already scaled to dbDecimals, so they are added to the sum and
            // written without further rounding.
            BigDecimal amountPaid = BillPayment.getPaidTotal(Common.connection.getConnection(), Integer.valueOf(bill.getId()), dbDecimals);
            
            
            // Status is decided in this order: Cancelled first, then Paid when the payments reach
            // or exceed the total, then Unpaid when nothing or a negative amount was paid; any
            // other case stays Partial.
            if(bill.isCancelled()){
                status = "Cancelled";
            }else if(totalAll.compareTo(amountPaid) == 0 || totalAll.compareTo(amountPaid) == -1 ){
                status = "Paid";
                
            }else if(amountPaid.compareTo(BigDecimal.ZERO)==0 || amountPaid.compareTo(BigDecimal.ZERO)==-1){
                status = "Unpaid";
            };
            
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
            // The balance is taken from the total rounded to the bill's own total precision, so a
            // bill whose totals have no decimals is compared whole: a total of 100.40 becomes 100,
            // and with 100 paid the balance is 0.00, not 0.40.
            subTotal = totalAll.setScale(totalDecimals, RoundingMode.HALF_UP);
            BigDecimal balance = subTotal.subtract(amountPaid);
            balance = balance.setScale(dbDecimals, RoundingMode.HALF_UP);
            
            if(balance!=null){
                // A negative balance means more was paid than owed. It is shown in parentheses
                // without its sign and marked Cr. in column 12; otherwise the plain value is
                // marked Dr.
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
            
            excelSheet.addCell(new Label(12, i + 2, (negativeBalance?"Cr.":"Dr.")));

            String firstPaymentDate = BillPayment.getFirstPaymentDate(Common.connection.getConnection(), bill);
            
            excelSheet.addCell(new Label(13, i + 2, firstPaymentDate));

            excelSheet.addCell(new Label(14, i + 2, ((bill.getInternalNotes() != null) ? bill.getInternalNotes() : "")));
            
            //payments of the bill, one per line
            
            StringBuilder sb = new StringBuilder();
            
            try {
                Dao<BillPaymentEntity, Integer> billPaymentDao = DaoManager.createDao(Common.connection.getConnection(), BillPaymentEntity.class); 
                // Payments are listed newest first and numbered from 1 in that order. Rows marked
                // deleted are left out.
                GenericRawResults<String[]> results = billPaymentDao.queryRaw(
                "SELECT P.id, P.amount, P.type, P.note, P.pay_date FROM payments AS P JOIN bill_payments AS IP ON P.id=IP.payment_id where P.deleted='n' and IP.bill_id="+bill.getId()+" ORDER by P.pay_date DESC");
                List<String[]> firstResult = results.getResults();
                int increment = 1;
                if(firstResult.size()>0) {
                    for (String[] arr : firstResult) {
                        // pay_date is read as text in the short date format and written as
                        // month/day/year; a value that fails to parse drops the rest of the list,
                        // because the catch below ends the loop.
                        Date payDate = SBConstants.shortDateFormat.parse(arr[4]);
                        String formattedPayDate = Common.monthDayYearFormat.format(payDate);
                        
                        // A newline goes before every entry except the first, so the cell has no
                        // leading or trailing blank line.
                        if(!sb.toString().isEmpty()){
                            sb.append("\n");
                        };
                        sb.append(increment);
                        sb.append(". Payment Type: ");
                        sb.append(arr[2]);
                        sb.append("; Amount: ");
                        sb.append(bill.getCompanyDetails().getCurrency().getSymbol());
                        // A null amount is shown as 0. Payment amounts here always use 2 decimals,
                        // whatever dbDecimals is set to.
                        sb.append(new BigDecimal(arr[1]==null?"0":arr[1]).setScale(2, RoundingMode.HALF_UP));
                        sb.append("; Payment Date: ");
                        sb.append(formattedPayDate);
                        sb.append("; Notes: ");
                        // An empty note is shown as "None".
                        sb.append((arr[3].isEmpty())?"None":arr[3]);
                        increment++;
                    }
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            
            // The payments cell copies its format from the Cr./Dr. cell of the same row, so that
            // cell must already be written above; wrapping is then switched on so each payment
            // line shows on its own line inside one cell.
            CellFormat paymentsCellFormat = excelSheet.getCell(12, i + 2).getCellFormat();
            WritableFont font2 = new WritableFont(paymentsCellFormat.getFont());
            WritableCellFormat formatOfPayments = new WritableCellFormat(paymentsCellFormat);

            formatOfPayments.setFont(font2);
            formatOfPayments.setWrap(true);
            formatOfPayments.setAlignment(Alignment.LEFT);

            excelSheet.addCell(new Label(15, i + 2, sb.toString(), formatOfPayments));
        
        }
        
        // The export period goes into the top-left cell, and its format becomes the base for the
        // bold, centred, wrapped style used by the TOTAL row.
        excelSheet.addCell(new Label(0, 0, exportPeriod));
        
        CellFormat docTypeCellFormat = excelSheet.getCell(0, 0).getCellFormat();
        WritableFont font2 = new WritableFont(docTypeCellFormat.getFont());
        WritableCellFormat formatOfExportPeriod = new WritableCellFormat(docTypeCellFormat);

        // Bold is set on a copy of the font, so the export period cell keeps its own look.
        font2.setBoldStyle(WritableFont.BOLD);
        
        formatOfExportPeriod.setFont(font2);
        formatOfExportPeriod.setWrap(true);
        formatOfExportPeriod.setAlignment(Alignment.CENTRE);

        excelSheet.addCell(new Label(0, bills.size()+3, "TOTAL BILLS", formatOfExportPeriod));
        
        excelSheet.addCell(new Label(6, bills.size()+3, sumTotalNoTax.toPlainString(), formatOfExportPeriod));
        excelSheet.addCell(new Label(7, bills.size()+3, sumTotalTax.toPlainString(), formatOfExportPeriod));
        excelSheet.addCell(new Label(8, bills.size()+3, sumTotalAll.setScale(dbDecimals, RoundingMode.HALF_UP).toPlainString(), formatOfExportPeriod));
        excelSheet.addCell(new Label(10, bills.size()+3, sumAmountPaid.toPlainString(), formatOfExportPeriod));
        excelSheet.addCell(new Label(11, bills.size()+3, sumBalance.toPlainString(), formatOfExportPeriod));
        
        
        // Nothing is saved to fileName until write; close must follow it for the workbook to be
        // finished.
        wb.write();
        wb.close();
    }
    
    /**
     * Writes the GST expense sheet with CGST, SGST and IGST in separate columns. Expenses have no
     * cancelled state here, so every row counts toward the sums.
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
        
        // The sums start at dbDecimals scale, so a list with no expenses still shows zeros with
        // the configured number of decimals in the TOTAL row.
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
            
            BigDecimal temp = e.getTotalNoTax().setScale(dbDecimals, RoundingMode.HALF_UP);
            
            if(temp!=null){
                sumTotalNoTax = sumTotalNoTax.add(temp);
                excelSheet.addCell(new Label(4, i + 2,temp.toPlainString()));
            }else{
                excelSheet.addCell(new Label(4, i + 2, ""));
            };
            

            if(e.getTotalTax()!=null){
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal sgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;

                // Positions 0, 1 and 2 of the totals array are read as CGST, SGST and IGST; a null
                // entry counts as zero.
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

                    // The three tax parts are summed only for expenses that have a total tax. A
                    // null total tax leaves all three cells blank.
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
            
            int totalDecimals = e.getFlag().isTotalWithoutDecimals()? 0 : dbDecimals;
            
            BigDecimal totalAll = BigDecimal.ZERO;
            
            if(e.getTotalAll()!=null){
                // As with bills, a total without decimals is rounded to whole units before
                // summing, and then shown padded to dbDecimals.
                totalAll = e.getTotalAll().setScale(totalDecimals, RoundingMode.HALF_UP);
                BigDecimal total = totalAll.setScale(dbDecimals, RoundingMode.HALF_UP);
                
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

        // The expense TOTAL row starts at column 4, since columns 1 to 3 hold text and dates that
        // are not summed.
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
     * Writes the VAT expense sheet, which has a single tax column instead of the three GST parts.
     * It uses the same row layout and TOTAL row placement as the other exports.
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
        
        
        Dao<ExpenseEntity, Integer> billDao = DaoManager.createDao(Common.connection.getConnection(), ExpenseEntity.class);  
        PreparedQuery<ExpenseEntity> preparedQuery = billDao.queryBuilder().orderByRaw(buildOrderBy(ids))
                .where()
                .in("id", ids.toArray())
                .prepare();
        List<ExpenseEntity> expenses = billDao.query(preparedQuery);
        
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
            
            // The net amount is summed for every expense; unlike the tax and total columns, it has
            // no blank-cell branch.
            BigDecimal temp = e.getTotalNoTax().setScale(dbDecimals, RoundingMode.HALF_UP);
            
            sumTotalNoTax = sumTotalNoTax.add(temp);
            
            excelSheet.addCell(new Label(4, i + 2, temp.toPlainString()));
            
            if(e.getTotalTax()!=null){
                // temp is reused here for the tax and then for the displayed total, so each cell
                // shows the value computed just above it.
                temp = e.getTotalTax().setScale(dbDecimals, RoundingMode.HALF_UP);
            
                sumTotalTax = sumTotalTax.add(temp);
                excelSheet.addCell(new Label(5, i + 2, temp.toPlainString()));
            }else{
                excelSheet.addCell(new Label(5, i + 2, ""));
            };
            
            int totalDecimals = e.getFlag().isTotalWithoutDecimals()? 0 : dbDecimals;
            
            BigDecimal totalAll = BigDecimal.ZERO;
            
            if(e.getTotalAll()!=null){
                // The sum takes the total at its own precision, while the cell shows it at
                // dbDecimals; the TOTAL cell is rescaled again when it is written.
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
        
        excelSheet.addCell(new Label(4, expenses.size()+3, sumTotalNoTax.toPlainString(), formatOfExportPeriod));
        excelSheet.addCell(new Label(5, expenses.size()+3, sumTotalTax.toPlainString(), formatOfExportPeriod));
        excelSheet.addCell(new Label(6, expenses.size()+3, sumTotalAll.setScale(dbDecimals, RoundingMode.HALF_UP).toPlainString(), formatOfExportPeriod));
        
        wb.write();
        wb.close();
    }
    
}
