/*
 * Turns sales invoices into ledger report rows for an issue-date range, optionally limited to
 * client names containing a substring. fetchRows runs queryInvoices and passes the result to
 * toRows, which gives every row precedence 0, type "Invoice", account "Sales" and the invoice
 * total as the debit amount. A SQLException is printed and yields an empty list; call() wraps
 * fetchRows for executor use.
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
import brivomex.entities.InvoiceEntity;
import brivomex.excel.LedgerReportRow;

/**
 * Raw Callable: the Future holds an Object that is the List<LedgerReportRow> from fetchRows.
 */
public class LedgerReportInvoicesTask implements Callable {

    private final Date startDate;
    private final Date endDate;
    private final String clientName;

    public LedgerReportInvoicesTask(Date startDate, Date endDate, String clientName) {
        
        this.startDate = startDate;
        this.endDate = endDate;
        this.clientName = clientName;
    }
    
    public List<LedgerReportRow> fetchRows() {
        
        try {
            List<InvoiceEntity> invoices = queryInvoices(startDate, endDate, clientName);
            
            return toRows(invoices);
            
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        
        return Collections.emptyList();
    }
    
    private List<LedgerReportRow> toRows(List<InvoiceEntity> invoices) {
        
        List<LedgerReportRow> rows = new ArrayList<>();
        
            if (invoices != null && !invoices.isEmpty()) {
                
                for (InvoiceEntity invoice : invoices) {
                    
                    LedgerReportRow row = new LedgerReportRow();
                    // Debit note rows from LedgerReportDebitNotesTask use precedence 3.
                    row.setPrecedence(0);
                    row.setDate(invoice.getIssueDate());
                    row.setType("Invoice");
                    row.setNumber(invoice.getNumber());
                    row.setAccount("Sales");
                    row.setDebitAmount(invoice.getTotalAll());
                    row.setNotes(invoice.getInvoiceNotes());
                    rows.add(row);
                }
            }
        
        return rows;
    }
    
    /**
     * The parameters shadow the fields of the same names; fetchRows passes the fields in.
     */
    private List<InvoiceEntity> queryInvoices(Date startDate, Date endDate, String clientName) throws SQLException {
        
        Dao<InvoiceEntity, Integer> daoInvoice = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
        // Ascending issue date with no tie-break, the reverse of the debit note task's order.
        Where<InvoiceEntity, Integer> condition = daoInvoice.queryBuilder().orderByRaw("issue_date").where();
        condition.between("issue_date", startDate, endDate);
        condition.and().isNotNull("gst_type");
        // Cancelled invoices are left out, as are rows flagged deleted.
        condition.and().eq("cancelled", false);

        condition.and().eq("deleted", "n");

        // A null name drops the filter, so every client in the range is returned. An empty string
        // becomes "%%", which matches any non-null client name.
        if(clientName != null){
            condition.and().like("client_name", new SelectArg("%" + clientName + "%"));
        }           
        
        PreparedQuery<InvoiceEntity> prepare = condition.prepare();

        return daoInvoice.query(prepare);
    }

    @Override
    public Object call() throws Exception {
        return fetchRows();
    }
}
