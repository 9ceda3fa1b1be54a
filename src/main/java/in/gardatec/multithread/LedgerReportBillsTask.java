/*
 * Loads bills that are not cancelled or deleted, have a GST type, and fall within an inclusive
 * issue date range, optionally for one vendor. Each bill becomes a ledger row with its total as
 * the credit amount. Rows come newest first. A SQL failure is printed and gives an empty list, so
 * callers cannot tell a failure from a period with no bills.
 */
package in.gardatec.multithread;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import brivomex.Common;
import brivomex.entities.BillEntity;
import brivomex.excel.LedgerReportRow;

public class LedgerReportBillsTask implements Callable {

    private final Date startDate;
    private final Date endDate;
    private final String vendorName;

    public LedgerReportBillsTask(Date startDate, Date endDate, String vendorName) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.vendorName = vendorName;
    }

    /**
     * Catches only SQLException. Any other runtime exception reaches the caller, or the Future
     * when run through call.
     */
    public List<LedgerReportRow> getLedgerRows() {
        try {

            List<BillEntity> bills = queryBills(startDate, endDate, vendorName);
            return toLedgerRows(bills);

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // The empty list is immutable, unlike the ArrayList from toLedgerRows, so callers that add
        // to it get UnsupportedOperationException.
        return Collections.emptyList();
    }

    private List<LedgerReportRow> toLedgerRows(List<BillEntity> entities) {
        List<LedgerReportRow> rows = new ArrayList<>();

        if (entities == null || entities.isEmpty()) {
            return rows;
        }

        for (BillEntity entity : entities) {
            LedgerReportRow row = new LedgerReportRow();
            // Precedence 0 here differs from the 2 used for credit notes and the 4 used for debit
            // note receipts in this package.
            row.setPrecedence(0);
            row.setDate(entity.getIssueDate());
            row.setType("Bill");
            row.setNumber(entity.getNumber());
            row.setAccount("Purc");
            // The bill total goes to the credit amount, and the debit amount is left unset.
            row.setCreditAmount(entity.getTotalAll());
            row.setNotes(entity.getBillNotes());
             
            rows.add(row);
        }

        return rows;
    }

    private List<BillEntity> queryBills(Date startDate, Date endDate, String vendorName) throws SQLException {
        Dao<BillEntity, Integer> daoBill = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);

        // Numbers are cast to integer so they sort by numeric value. For example, bill 10 comes
        // before bill 9, where text ordering would put 9 first.
        Where<BillEntity, Integer> cond = daoBill.queryBuilder()
                .orderByRaw(" issue_date DESC, CAST(number as integer) DESC ")
                .where();

        // BETWEEN includes both ends, unlike the raw SQL balance tasks where the end date is
        // exclusive.
        cond.between("issue_date", startDate, endDate); //Issue Date between the given range
        cond.and().isNotNull("gst_type");
        cond.and().eq("cancelled", false); //We do not include cancelled Bills
        cond.and().eq("deleted", "n");
        
        // A null vendorName includes every vendor. Otherwise the match is exact equality, not a
        // pattern.
        if (vendorName != null) {
            cond.and().eq("vendor_name", new SelectArg(vendorName));
        }

        PreparedQuery<BillEntity> prepare = cond.prepare();

        return daoBill.query(prepare);
    }

    @Override
    public Object call() throws Exception {
        return getLedgerRows();
    }

}
