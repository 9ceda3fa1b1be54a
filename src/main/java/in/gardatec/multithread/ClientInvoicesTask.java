/*
 * Computes one client's outstanding invoice amount: for each invoice that is not deleted or
 * cancelled, the rounded total minus the payments recorded against it. The date window matches the
 * other balance tasks: either the latest flag's fiscal year or the last 12 months, and always
 * before endDate, exclusive. It runs as a Callable so balances can be computed in parallel. A
 * rounded total and an unrounded paid sum are combined per row.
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
import brivomex.entities.InvoiceEntity;

//Client Invoice Amount
public class ClientInvoicesTask implements Callable {

    private final int clientId;
    private final Date endDate;

    public ClientInvoicesTask(int clientId, Date endDate) {
        this.clientId = clientId;
        this.endDate = endDate;
    }

    public BigDecimal getInvoicesBalance() {
        BigDecimal balance = BigDecimal.ZERO;

        List<String[]> results;
        try {
            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);

            StringBuilder query = new StringBuilder();
            // The correlated subquery counts only payment links and payments that are both
            // undeleted. An invoice with no payments yields NULL here, and the loop treats that as
            // zero.
            query.append("SELECT i.id, i.total_all, ")
                    .append("(SELECT SUM(ip.amount) FROM invoice_payments ip ")
                    .append("    INNER JOIN payments p ON ip.payment_id=p.id ")
                    .append("       WHERE ip.invoice_id=i.id AND ip.deleted='n' AND p.deleted='n') paid_amount, f.total_without_decimals, i.number, i.issue_date ")
                    .append("FROM invoices i ")
                    .append("    INNER JOIN flags f ON f.id=i.flag_id ")
                    .append("    INNER JOIN clients c ON c.id=i.client_id ")
                    .append("       WHERE i.deleted='n' AND i.cancelled=0 ");

            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            // When the latest flag marks a year end, invoices are filtered by fiscal year label.
            // Otherwise they are filtered from 12 months before the current time.
            if (flag.isEndFiscYear()) {
                String fiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
                query.append(" AND i.fiscal_year = '").append(fiscalYear).append("' ");
            } else {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.MONTH, -12);
                Date startDate = c.getTime();

                query.append(" AND i.issue_date >= '").append(SBConstants.shortDateFormat.format(startDate)).append("'");
            }
            // Invoices issued on endDate itself are excluded.
            query.append(" AND i.issue_date < '").append(SBConstants.shortDateFormat.format(endDate)).append("' ")
                    .append("AND c.id=").append(clientId);

            GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), new String[]{});
            results = queryRaw.getResults();

            for (String[] str : results) {
                try {
                    BigDecimal total = new BigDecimal(str[1] != null ? str[1] : "0");
                    BigDecimal paidTotal = new BigDecimal(str[2] != null ? str[2] : "0");
                    // The rounding flag is at index 3 here, because paid_amount takes index 2.
                    boolean roundedOff = "1".equals(str[3]);

                    // Only the invoice total is rounded. For example, a total of 1000.40 with the
                    // flag set becomes 1000, and a paid sum of 600.25 then adds 399.75 to the
                    // balance.
                    BigDecimal invoiceTotal = total.setScale(roundedOff ? 0 : 2, RoundingMode.HALF_UP);

                    // An overpaid invoice adds a negative amount and lowers the balance.
                    balance = balance.add(invoiceTotal).subtract(paidTotal);

                } catch (Exception ex) {
                    // A row that fails to parse is printed and skipped, so the balance leaves out
                    // that invoice.
                    ex.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed query or connection throws instead of returning a partial sum.
            throw new IllegalStateException("Could not compute invoices balance for client " + clientId, ex);
        }
        return balance;

    }

    @Override
    public Object call() throws Exception {
        // Through a Future, a failure arrives as an ExecutionException that wraps the
        // IllegalStateException.
        return getInvoicesBalance();
    }

}
