/*
 * Suggests invoices by number. Only invoices that are not deleted, not cancelled and issued within
 * the last seven months are included, with the newest first. When GST is switched on in the
 * config, invoices without a GST type are also left out. A client filter set through setClientId
 * narrows the results further. Each row becomes an Invoice bean holding id, number and issue date,
 * and getCount counts every invoice row.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.beans.Invoice;
import brivomex.db.SBConnection;
import brivomex.entities.InvoiceEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SBACInvoices implements AutosuggesterDataBuilder {

    private final SBConnection connection;
    /**
     * A value of 0 or less means no client filter, and the constructor starts it at 0.
     */
    private int clientId;

    public SBACInvoices(SBConnection sbConnection) {
        this.clientId = 0;
        this.connection = sbConnection;
    }

    @Override
    public ArrayList<AutosuggesterItem> getSuggestions(final String input, Integer rowNumber) {

        // A request for exactly 2000 rows is reduced to 100. Any other value passes through
        // unchanged, so 1999 or 5000 are used as given.
        if (rowNumber == 2000) {
            rowNumber = 100;
        }

        ArrayList<AutosuggesterItem> l = new ArrayList<>();

        try {

            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), InvoiceEntity.class);

            final StringBuilder sb = new StringBuilder();
            // The five leading placeholders bold the first match inside the invoice number, and
            // the sixth placeholder is the LIKE pattern.
            sb.append("SELECT '<html>' || substr(number,0,CHARINDEX(lower(?), lower(number))) || '<b>' || substr(number,CHARINDEX(lower(?), lower(number)), length(lower(?))) || '</b>' || substr(number,CHARINDEX(lower(?), lower(number)) + length(lower(?))) || '</html>' AS den, ");
            sb.append("id, number, issue_date FROM invoices ");
            sb.append("WHERE number LIKE ? AND deleted='n' AND cancelled=0 ");
            // The filter applies only when the flag is the exact string "true". Any other value,
            // or a missing flag, leaves invoices without a GST type in the results.
            if ("true".equals(Common.config.getFlag("gst_activated"))) {
                sb.append("AND gst_type IS NOT NULL ");
            }

            Calendar c = Calendar.getInstance();
            // Only invoices issued within the last seven months are included. The date is
            // formatted by SBConstants.shortDateFormat, so the string comparison assumes issue_date is
            // stored in that same format.
            c.add(Calendar.MONTH, -7);
            String startDate = SBConstants.shortDateFormat.format(c.getTime());
            sb.append("AND issue_date >= '").append(startDate).append("' ");

            if (clientId > 0) {
                // The client id is written into the SQL as an integer literal rather than bound as
                // a parameter.
                sb.append("AND client_id=").append(clientId).append(" ");
            }
            // Newest first, so LIMIT keeps the most recent matching invoices.
            sb.append("ORDER BY issue_date DESC ");
            sb.append("LIMIT ").append(rowNumber);

            GenericRawResults<AutosuggesterItem> rawResults = dao.queryRaw(
                    sb.toString(),
                    new RawRowMapper<AutosuggesterItem>() {
                public AutosuggesterItem mapInvoice(String[] columnNames, String[] resultColumns) {

                    int id = 0;

                    try {
                        // If the id column cannot be parsed, id stays 0.
                        id = Integer.parseInt(resultColumns[1]);
                    } catch (NumberFormatException ex) {
                    }

                    Invoice aux = new Invoice();
                    aux.setId(id);
                    aux.setNumber(resultColumns[2]);

                    String issueDate = resultColumns[3];
                    try {
                        // A date that cannot be parsed leaves the issue date unset.
                        aux.setIssueDate(SBConstants.shortDateFormat.parse(issueDate));
                    } catch (Exception ex) {
                    }

                    // The invoice number is the item's value, and its payload is the Invoice bean.
                    return new AutosuggesterItem(id, resultColumns[2], resultColumns[0], aux, true);
                }

                @Override
                public AutosuggesterItem mapRow(String[] strings, String[] strings1) throws SQLException {
                    return mapInvoice(strings, strings1);
                }
            }, new String[]{input, input, input, input, input, "%" + input + "%"});

            l.addAll(rawResults.getResults());

        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return l;
    }

    @Override
    public long getCount() {

        try {

            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), InvoiceEntity.class);

            String query = "SELECT number FROM invoices";

            // Counts by reading every invoice number. It ignores the client, date, deleted and
            // cancelled filters, and returns 0 when there are no rows or on failure.
            GenericRawResults<String[]> queryRaw = dao.queryRaw(query, new String[]{});

            List<String[]> results = queryRaw.getResults();

            if (results == null || results.isEmpty()) {
                return 0;
            }

            return results.size();

        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    public int getClientId() {
        return clientId;
    }

    /**
     * Read when the next query is built. Setting 0 or a negative value removes the client filter.
     */
    public void setClientId(int clientId) {
        this.clientId = clientId;
    }
}
