/*
 * Builds receipt ledger rows from payments linked to client debit notes whose client name contains
 * the given text, with pay dates in an inclusive range. A raw query returns string columns that
 * the loop parses by position into rows with precedence 4. Any exception, including a bad date or
 * amount in one row, throws away every row collected so far and gives an empty list.
 */
package in.gardatec.multithread;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.entities.DebitNotePaymentEntity;
import brivomex.excel.LedgerReportRow;

public class LedgerReportDebitNotePaymentsTask implements Callable {

    private final Date startDate;
    private final Date endDate;
    private final String clientName;

    public LedgerReportDebitNotePaymentsTask(Date startDate, Date endDate, String clientName) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.clientName = clientName;
    }

    public List<LedgerReportRow> getLedgerRows() {

        List<LedgerReportRow> rows = new ArrayList<>();

        try {
            Dao<DebitNotePaymentEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), DebitNotePaymentEntity.class);

            StringBuilder query = new StringBuilder();
            // Both pay date bounds are inclusive, unlike the exclusive endDate of the balance
            // tasks. The loop reads columns by index 0 to 4, so the select list order must not
            // change.
            query.append("SELECT p.pay_date, dn.number, p.type, p.amount, p.note ")
                    .append("FROM payments p ")
                    .append("INNER JOIN debit_note_payments dnp ON p.id=dnp.payment_id ")
                    .append("INNER JOIN debit_notes dn ON dnp.debit_note_id=dn.id ")
                    .append("WHERE p.deleted='n' ")
                    .append(" AND p.pay_date >= '").append(SBConstants.shortDateFormat.format(startDate)).append("'")
                    .append(" AND p.pay_date <= '").append(SBConstants.shortDateFormat.format(endDate)).append("' ")
                    .append(" AND dn.client_type='Client' ")
                    .append(" AND dn.client_name like ?");

            // The client name pattern is bound as a query argument
            GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), new String[]{"%" + clientName + "%"});
            List<String[]> results = queryRaw.getResults();

            for (String[] str : results) {
                LedgerReportRow row = new LedgerReportRow();
                row.setPrecedence(4);
                row.setType("Receipt");
                // pay_date must parse with the same shortDateFormat used to write the bounds. A
                // ParseException ends the whole method in the catch block.
                row.setDate(SBConstants.shortDateFormat.parse(str[0]));
                // Receipts have no number of their own, so only the debit note reference is shown.
                row.setNumber(" - (Debit Note " + str[1] + ")");
                row.setAccount(str[2]);
                // A null amount throws NullPointerException, and the method then returns an empty
                // list for all rows.
                row.setCreditAmount(new BigDecimal(str[3]));
                row.setNotes(str[4]);

                rows.add(row);
            }

            return rows;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The list is immutable. It is reached only after an exception.
        return Collections.emptyList();
    }

    @Override
    public Object call() throws Exception {
        return getLedgerRows();
    }

}
