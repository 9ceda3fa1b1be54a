/*
 * Sums the debit note totals of one client or vendor up to an end date. clientType does two jobs:
 * it picks which table is joined as alias c, and it is bound as the value i.client_type must
 * equal. The lower date bound is the latest flag's fiscal year or a rolling 12 months back, and
 * endDate is exclusive. Each total is rounded by its own flag before it is added.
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
import brivomex.entities.DebitNoteEntity;

public class ClientVendorDebitNotesTask implements Callable {

    private final int clientVendorId;
    private final String clientType;
    private final Date endDate;

    public ClientVendorDebitNotesTask(int clientVendorId, String clientType, Date endDate) {
        this.clientVendorId = clientVendorId;
        this.endDate = endDate;
        this.clientType = clientType;
    }

    public BigDecimal getDebitNotesBalance() {
        BigDecimal balance = BigDecimal.ZERO;

        List<String[]> results;
        try {
            Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), DebitNoteEntity.class);

            StringBuilder query = new StringBuilder();
            query.append("SELECT i.id, i.total_all, f.total_without_decimals, i.number, i.issue_date ")
                    .append("FROM debit_notes i ")
                    .append("INNER JOIN flags f ON f.id=i.flag_id ");
            // Only the exact text "Client" joins clients. Any other value, null included, joins
            // vendors through vendor_id.
            if ("Client".equals(clientType)) {
                query.append(" INNER JOIN clients c ON c.id=i.client_id ");
            } else {
                query.append(" INNER JOIN vendors c ON c.id=i.vendor_id ");
            }
            // The client type is bound as a query argument
            query.append(" WHERE i.deleted='n' AND i.client_type=? ");

            // When the latest flag marks a year end, notes are filtered by fiscal year label.
            // Otherwise they are filtered by issue date.
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            if (flag.isEndFiscYear()) {
                String fiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
                query.append(" AND i.fiscal_year = '").append(fiscalYear).append("' ");
            } else {
                Calendar c = Calendar.getInstance();
                // The 12 months are counted back from the current time, not from endDate.
                c.add(Calendar.MONTH, -12);
                Date startDate = c.getTime();

                query.append(" AND i.issue_date >= '").append(SBConstants.shortDateFormat.format(startDate)).append("'");
            }
            // c.id refers to whichever table was joined above, so clientVendorId must be an id in
            // that table.
            query.append(" AND i.issue_date < '").append(SBConstants.shortDateFormat.format(endDate)).append("' ")
                    .append("AND c.id=").append(clientVendorId);

            // The query has one placeholder, so this array holds exactly clientType. Any new ?
            // must get a matching argument in the same order.
            GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), new String[]{clientType});
            results = queryRaw.getResults();

            for (String[] str : results) {
                try {
                    BigDecimal total = new BigDecimal(str[1] != null ? str[1] : "0");
                    // The rounding flag is at index 2, after id and total.
                    boolean roundedOff = "1".equals(str[2]);

                    // For example, 500.50 becomes 501 with HALF_UP when the flag is "1", and stays
                    // 500.50 otherwise.
                    BigDecimal debitNoteTotal = total.setScale(roundedOff ? 0 : 2, RoundingMode.HALF_UP);

                    balance = balance.add(debitNoteTotal);

                } catch (Exception ex) {
                    // A row that fails to parse is printed and skipped, and the sum continues.
                    ex.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure throws, so callers never receive a partial balance as if it were complete.
            throw new IllegalStateException("Could not compute debit notes balance for " + clientType + " " + clientVendorId, ex);
        }
        return balance;

    }

    @Override
    public Object call() throws Exception {
        return getDebitNotesBalance();
    }

}
