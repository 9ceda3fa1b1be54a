/*
 * Turns debit notes into ledger report rows for one client type, a client-name substring and an
 * issue-date range. fetchRows builds and runs an ORMLite query, newest first. toRows then maps
 * each entity to a row with precedence 3, a number that cites the referenced invoice or bill, and
 * the reason label as the account. call() only runs fetchRows so the task can be handed to an
 * executor, and a SQLException ends in an empty list.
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
import brivomex.beans.DebitNote;
import brivomex.entities.DebitNoteEntity;
import brivomex.excel.LedgerReportRow;

/**
 * Raw Callable, so call() returns Object and a caller reading the Future must cast it to
 * List<LedgerReportRow>.
 */
public class LedgerReportDebitNotesTask implements Callable {

    private final Date startDate;
    private final Date endDate;
    private final String clientName;
    private final String clientType;

    public LedgerReportDebitNotesTask(Date startDate, Date endDate, String clientName, String clientType) {
        
        this.startDate = startDate;
        this.endDate = endDate;
        this.clientName = clientName;
        this.clientType = clientType;
    }
    
    public List<LedgerReportRow> fetchRows() {
        
        try {
            Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), DebitNoteEntity.class);

            // The number is cast to integer so it sorts numerically within one day: numbers "9"
            // and "10" come out as 10 then 9, where a text sort would put "9" first.
            Where<DebitNoteEntity, Integer> condition = dao.queryBuilder().orderByRaw(" issue_date DESC, CAST(number as integer) DESC ").where();
            // SQL BETWEEN includes both startDate and endDate.
            condition.between("issue_date", startDate, endDate);
            condition.and().isNotNull("gst_type");

            condition.and().eq("deleted", "n");

            condition.and().eq("client_type", clientType);
            // SelectArg binds the pattern as a parameter, and the % on each side makes it a
            // substring match, so "ader" matches "North Traders".
            condition.and().like("client_name", new SelectArg("%" + clientName + "%"));

            PreparedQuery<DebitNoteEntity> preparedQuery = condition.prepare();
            
            List<DebitNoteEntity> debitNotes = dao.query(preparedQuery);
            
            return toRows(debitNotes);
            
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        
        // An immutable empty list, unlike the ArrayList toRows returns; only a SQLException
        // reaches here.
        return Collections.emptyList();
    }
    
    /**
     * Keeps the query order; null or empty input gives an empty list.
     */
    private List<LedgerReportRow> toRows(List<DebitNoteEntity> entities) {
        
        List<LedgerReportRow> rows = new ArrayList<>();
        
        if (entities != null && !entities.isEmpty()) {
                
            for (DebitNoteEntity entity : entities) {
                
                LedgerReportRow row = new LedgerReportRow();
                row.setPrecedence(3);
                row.setDate(entity.getIssueDate());
                row.setType("Debit note");
                
                // With clientType "Client", number "12" citing "INV-5" reads "12 (Invoice INV-5)";
                // with "Vendor" it reads "12 (Bill INV-5)".
                StringBuilder number = new StringBuilder();
                number.append(entity.getNumber());
                
                if ("Client".equals(clientType)) {
                    number.append(" (Invoice ");
                } else if ("Vendor".equals(clientType)) {
                    number.append(" (Bill ");
                }
                number.append(entity.getInvoiceNumber()).append(")");
                
                row.setNumber(number.toString());
                // The stored reason indexes DebitNote.REASONS. A value outside the array throws
                // ArrayIndexOutOfBoundsException, which fetchRows does not catch, so it leaves
                // through call().
                row.setAccount(DebitNote.REASONS[entity.getReason()]);
                row.setDebitAmount(entity.getTotalAll());
                row.setNotes(entity.getDebitNoteNotes());
                rows.add(row);
            }
        }
        
        return rows;
    }

    @Override
    public Object call() throws Exception {
        return fetchRows();
    }
}
