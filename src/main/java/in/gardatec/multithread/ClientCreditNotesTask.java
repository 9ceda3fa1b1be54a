/*
 * Sums one client's active credit note totals up to an end date. The class is a Callable so it can
 * run on an executor beside the other balance tasks. The lower date bound is either the fiscal
 * year from the latest flag row or a rolling 12 months before now. The upper bound is endDate,
 * exclusive. Each total is rounded to whole units or to two decimals, depending on the flag joined
 * to that note, and then added to the running sum.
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
import brivomex.entities.CreditNoteEntity;

public class ClientCreditNotesTask implements Callable {

    private final int clientId;
    private final Date endDate;

    public ClientCreditNotesTask(int clientId, Date endDate) {
        this.clientId = clientId;
        this.endDate = endDate;
    }

    public BigDecimal getCreditNotesBalance() {
        BigDecimal balance = BigDecimal.ZERO;

        List<String[]> results;
        try {
            // The Dao is used only for queryRaw. It is built on the shared Common.connection
            // connection.
            Dao<CreditNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), CreditNoteEntity.class);

            StringBuilder query = new StringBuilder();
            // Counts only rows that are not deleted and have cn_status 1. The loop reads columns
            // by position: index 1 is the total and index 2 is the rounding flag, so the select
            // list order must not change.
            query.append("SELECT i.id, i.total_all, f.total_without_decimals, i.number, i.issue_date ")
                    .append("FROM credit_notes i ")
                    .append("INNER JOIN flags f ON f.id=i.flag_id ")
                    .append("INNER JOIN clients c ON c.id=i.client_id ")
                    .append("WHERE i.deleted='n' AND i.cn_status=1 ");

            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            // When the latest flag marks a year end, notes are filtered by fiscal year label.
            // Otherwise they are filtered by issue date.
            if (flag.isEndFiscYear()) {
                String fiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
                query.append(" AND i.fiscal_year = '").append(fiscalYear).append("' ");
            } else {
                Calendar c = Calendar.getInstance();
                // The window is measured back from the current time, not from endDate. A run in
                // March gives a start one year earlier in March, whatever endDate is.
                c.add(Calendar.MONTH, -12);
                Date startDate = c.getTime();

                query.append(" AND i.issue_date >= '").append(SBConstants.shortDateFormat.format(startDate)).append("'");
            }
            // The end bound is exclusive, so notes issued on endDate itself are left out.
            query.append(" AND i.issue_date < '").append(SBConstants.shortDateFormat.format(endDate)).append("' ")
                    .append("AND c.id=").append(clientId);

            GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), new String[]{});
            results = queryRaw.getResults();

            for (String[] str : results) {
                try {
                    // A null total counts as zero.
                    BigDecimal total = new BigDecimal(str[1] != null ? str[1] : "0");
                    boolean roundedOff = "1".equals(str[2]);

                    // Rounding depends on the note's own flag. For example, 1234.50 becomes 1235
                    // when the flag is "1", and stays 1234.50 otherwise.
                    BigDecimal creditNoteTotal = total.setScale(roundedOff ? 0 : 2, RoundingMode.HALF_UP);

                    balance = balance.add(creditNoteTotal);

                } catch (Exception ex) {
                    // A row that fails to parse is printed and skipped, and summing continues
                    // without it.
                    ex.printStackTrace();
                }
            }

        } catch (Exception ex) {
            // A query failure throws rather than returning a sum that looks like a real balance.
            ex.printStackTrace();
            throw new IllegalStateException("Could not compute credit notes balance for client " + clientId, ex);
        }
        return balance;

    }

    /**
     * Returns the BigDecimal as Object. Through a Future, the IllegalStateException reaches the
     * caller wrapped in an ExecutionException.
     */
    @Override
    public Object call() throws Exception {
        return getCreditNotesBalance();
    }

}
