/*
 * Loads credit notes in an inclusive date range with status 0, 1 or 4 whose client name contains
 * the given text, newest first. Each note becomes a ledger row with precedence 2. Status decides
 * where the total goes: status 1 fills the debit side, while 0 and 4 fill the credit side with
 * includeCreditAmount set to false. SQL errors are printed and give an empty list.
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
import brivomex.beans.CreditNote;
import brivomex.entities.CreditNoteEntity;
import brivomex.excel.LedgerReportRow;

public class LedgerReportCreditNotesTask implements Callable {

    private final Date startDate;
    private final Date endDate;
    private final String clientName;

    public LedgerReportCreditNotesTask(Date startDate, Date endDate, String clientName) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.clientName = clientName;
    }

    public List<LedgerReportRow> getLedgerRows() {
        try {

            Dao<CreditNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), CreditNoteEntity.class);

            Where<CreditNoteEntity, Integer> condition = dao.queryBuilder().orderByRaw(" issue_date DESC, CAST(number as integer) DESC ").where();
            condition.between("issue_date", startDate, endDate);
            condition.and().isNotNull("gst_type");
            // These three statuses are exactly the cases the switch below handles, so every loaded
            // row receives an amount.
            condition.and().in("cn_status", 0, 1, 4);
            condition.and().eq("deleted", "n");
            // This is a substring match, so "Tech" also matches "Infotech Ltd". A null clientName
            // becomes the literal text null inside the pattern.
            condition.and().like("client_name", new SelectArg("%" + clientName + "%"));

            PreparedQuery<CreditNoteEntity> preparedCn = condition.prepare();
            List<CreditNoteEntity> creditNotes = dao.query(preparedCn);

            return toLedgerRows(creditNotes);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // The list is immutable. It is returned only after a SQLException.
        return Collections.emptyList();
    }

    private List<LedgerReportRow> toLedgerRows(List<CreditNoteEntity> creditNoteEntities) {
        List<LedgerReportRow> rows = new ArrayList<>();

        if (creditNoteEntities == null || creditNoteEntities.isEmpty()) {
            return rows;
        }

        for (CreditNoteEntity entity : creditNoteEntities) {
            LedgerReportRow row = new LedgerReportRow();
            row.setPrecedence(2);
            row.setDate(entity.getIssueDate());
            row.setType("Credit Note");
            // Example: note 12 on invoice 340 is shown as "12 (Invoice 340)".
            row.setNumber(entity.getNumber() + " (Invoice " + entity.getInvoiceNumber() + ")");
            // The stored reason is used as an array index. A value outside REASONS throws
            // ArrayIndexOutOfBoundsException, which the SQLException catch in getLedgerRows does
            // not handle.
            row.setAccount(CreditNote.REASONS[entity.getReason()]);
            switch (entity.getStatus()) {
                case 1:
                    row.setDebitAmount(entity.getTotalAll());
                    break;
                case 0:
                case 4:
                    row.setCreditAmount(entity.getTotalAll());
                    // Status 1 leaves this flag at its default. Only status 0 and 4 clear it.
                    row.setIncludeCreditAmount(false);
                    break;
            }
            row.setNotes(entity.getCreditNoteNotes());
            rows.add(row);
        }
        return rows;
    }

    @Override
    public Object call() throws Exception {
        return getLedgerRows();
    }

}
