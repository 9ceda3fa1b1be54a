/*
 * Computes one vendor's bill balance for the period ending before endDate. computeBalance builds a
 * single raw SQL query over non-deleted, non-cancelled bills, joined to their rounding flag and to
 * the vendor, with a correlated subquery that sums the non-deleted payments for each bill. The
 * start of the period depends on the latest Flag. call() returns the BigDecimal from
 * computeBalance for executor use.
 */
package in.gardatec.multithread;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.beans.FiscYear;
import brivomex.beans.Flag;
import brivomex.entities.BillEntity;

public class VendorBillsTask implements Callable {

    /**
     * Appended into the SQL text as a number; as an int it renders only as digits.
     */
    private final int vendorId;
    private final Date endDate;
    
    public VendorBillsTask(int vendorId, Date endDate) {
        
        this.vendorId = vendorId;
        this.endDate = endDate;
    }
    
    /**
     * Each bill subtracts its total and adds what was paid on it, so 0 means settled. A failed
     * query throws an IllegalStateException rather than returning a balance.
     */
    public BigDecimal computeBalance() {
        
        BigDecimal balance = BigDecimal.ZERO;
        
        try {
            
            Dao<BillEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);

            // The loop reads columns by position (1 total_all, 2 paid_amount, 3
            // total_without_decimals), so reordering the SELECT list changes what is summed.
            // paid_amount is NULL for a bill with no payments, because SUM over no rows is NULL.
            StringBuilder query = new StringBuilder();

            //don't fetch deleted or cancelled bills
            //fetch bill total_all
            //also sum amount paid against this bill
            //fetch flag for rounding
            query.append("SELECT i.id, i.total_all, (SELECT SUM(ip.amount) FROM bill_payments ip ")
                    .append("    INNER JOIN payments p ON ip.payment_id=p.id        WHERE ip.bill_id=i.id AND ip.deleted='n' AND p.deleted='n') paid_amount, f.total_without_decimals, i.number, i.issue_date FROM bills i ")
                    .append("    INNER JOIN flags f ON f.id=i.flag_id ")
                    .append("    INNER JOIN vendors c ON c.id=i.vendor_id        WHERE i.deleted='n' AND i.cancelled=0 ");

            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            
            // When the flag marks the fiscal year as ended, a bill's fiscal_year must equal the
            // label FiscYear builds from the flag's fiscal-year date. Otherwise the start is the
            // current clock minus 12 months, independent of endDate.
            if (flag.isEndFiscYear()) {
                String fiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
                query.append(" AND i.fiscal_year = '").append(fiscalYear).append("' ");
            } else {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.MONTH, -12);
                Date startDate = c.getTime();
                query.append(" AND i.issue_date >= '").append(SBConstants.shortDateFormat.format(startDate)).append("'");
            }

            // endDate is exclusive: a bill issued on endDate is left out.
            query.append(" AND i.issue_date < '").append(SBConstants.shortDateFormat.format(endDate)).append("' ")
                    .append("AND c.id=").append(vendorId);

            GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), new String[]{});

            List<String[]> results = queryRaw.getResults();

            for (String[] row : results) {
                
                try {
                    
                    BigDecimal total = new BigDecimal(row[1] != null ? row[1] : "0");
                    BigDecimal paidTotal = new BigDecimal(row[2] != null ? row[2] : "0");
                    // total_without_decimals "1" rounds to whole units. A total of 1234.50 becomes
                    // 1235 with HALF_UP, or stays 1234.50 otherwise; with 1000 paid, the balance
                    // then moves by -235.
                    boolean roundedOff = "1".equals(row[3]);
                    BigDecimal billTotal = total.setScale(roundedOff?0:2, RoundingMode.HALF_UP);

                    balance = balance.subtract(billTotal).add(paidTotal);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IllegalStateException("Could not compute balance for vendor " + vendorId, ex);
        }
        
        //negative balance is the amount still unpaid on the vendor's bills
        return balance;
    }

    @Override
    public Object call() throws Exception {
        return computeBalance();
    }
}
