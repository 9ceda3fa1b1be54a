/*
 * Lists tax percentages that match the typed text for a tax selector, each labelled in HTML with
 * the tax name and the matched part in bold. Composed taxes get their label from
 * Tax.buildTaxPercentageLabel instead of the plain percentage. Unless skipCombinedTaxes is set, a
 * "None" tax is put first. Without the gst_activated flag, two taxes held in Common and any taxes
 * named "Surcharge on ..." are hidden.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.Common;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SBACTaxes implements AutosuggesterDataBuilder {
    /*
     * When set, only taxes of type 'normal' are listed and the 'None' entry is left out
     * */
    private boolean skipCombinedTaxes = false;

    public SBACTaxes() {
    }

    public SBACTaxes(boolean skipCombinedTaxes) {
        this.skipCombinedTaxes = skipCombinedTaxes;
    }

    /*
     * Search and build a List with taxes to be displayed
     * */
	@Override
    public ArrayList<AutosuggesterItem> getSuggestions(final String input, Integer rowNumber) {
        ArrayList<AutosuggesterItem> l = new ArrayList<>();
        try {
            Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(Common.connection.getConnection(), TaxEntity.class);
            // Both fragments start with their own connective and are appended after the deleted
            // filter.
            String skipCombined = skipCombinedTaxes ? " and type = 'normal' " : "";
            /*
            * Without GST activated, the two taxes held in Common and the surcharges are left out
            * */
            String oldTaxesQuery = !("true".equals(Common.config.getFlag("gst_activated"))) ? "and id not in (" + Common.secondTax.getId() + "," + Common.thirdTax.getId() + ")"
                + " and tax_name not like '" + "Surcharge on " + "%' " : "";
            // The percentage is split around the input the same way product names are, and " %" is
            // appended. Rows are sorted by tax_percentage and capped at rowNumber. The parameters
            // are five copies of input, then "%input%". When the flag is not "true",
            // Common.secondTax and Common.thirdTax supply the excluded ids, so both must be set.
            GenericRawResults<AutosuggesterItem> rawResults
                = taxesDao.queryRaw("SELECT '<html>' || substr(tax_percentage,0,CHARINDEX(lower(?), lower(tax_percentage))) || '<b>'"
				+ " || substr(tax_percentage,CHARINDEX(lower(?), lower(tax_percentage)), length(lower(?))) || '</b>'"
                + " || substr(tax_percentage,CHARINDEX(lower(?), lower(tax_percentage)) + length(lower(?)))"
                + " || ' %' || '</html>' AS den, id, tax_name, tax_percentage, is_default_tax, type, explicit_order, tax_on_taxable_value"
                + " FROM taxes"
                + " WHERE tax_percentage LIKE ? and deleted ='n' " + oldTaxesQuery + skipCombined
                + " ORDER by tax_percentage ASC LIMIT " + rowNumber, new RawRowMapper<AutosuggesterItem>() {
                    @Override
                    public AutosuggesterItem mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                        return toItem(columnNames, resultColumns);
                    }

                    public AutosuggesterItem toItem(String[] columnNames, String[] resultColumns) {
                        int id = 0;
                        try {
                            // A non-numeric id leaves the tax with id 0.
                            id = Integer.parseInt(resultColumns[1]);
                        }
                        catch (NumberFormatException ex) {
                        }
                        Tax aux = new Tax();
                        aux.setId(id);
                        aux.setTaxName(resultColumns[2]);
                        aux.setTaxPercentage(new BigDecimal(resultColumns[3]));
                        // Unlike the id, these flags are parsed without a guard, so a non-integer
                        // value throws NumberFormatException out of the mapper. Only the value 1
                        // counts as true.
                        aux.setIsDefaultTax((Integer.parseInt(resultColumns[4]) == 1));
                        aux.setType(resultColumns[5]);
                        aux.setExplicitOrder((Integer.parseInt(resultColumns[6]) == 1));
                        aux.setTaxOnTaxableValue((Integer.parseInt(resultColumns[7]) == 1));
                        boolean isComposed = resultColumns[5].equals("composed");
                        String text = resultColumns[0];
                        String paranthesis = "";
                        if (isComposed) {
                            // The helper receives the highlighted label, the id and the two flags.
                            // Any </html> in its result is removed and a single one is appended at
                            // the end.
                            text = Tax.buildTaxPercentageLabel(Common.connection.getConnection(), text, aux.getId(), aux.isExplicitOrder(), aux.isTaxOnTaxableValue());
                            text = text.replace("</html>", "") + "</html>";
                        }
                        // Example: "<html><b>5</b> %</html>" for tax "VAT" becomes "<html>VAT
                        // <b>5</b> %</html>". If the text has no <html> tag, the name is not
                        // added.
                        text = text.replace("<html>", "<html>" + aux.getTaxName() + " ");
                        // The value is the raw percentage followed by " %", for example "5 %".
                        return new AutosuggesterItem(id, resultColumns[3] + " %" + paranthesis, text, aux, true);
                    }
                }, new String[]{input, input, input, input, input, "%" + input + "%"});
            if (!skipCombinedTaxes) {
                // The None entry is looked up on every call and added before the query results, so
                // it comes first in the list.
                Tax aux = new Tax(Tax.findNoneTax(Common.connection.getConnection()));
                l.add(new AutosuggesterItem(aux.getId(), "0 %", "None", aux, true));
            }
            l.addAll(rawResults.getResults());
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return l;
    }

    /*
     * Count all taxes
     * */
	@Override
    public long getCount() {
        try {
            Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(Common.connection.getConnection(), TaxEntity.class);
            return taxesDao.countOf();
        }
        catch (SQLException ex) {
            // Counts every tax row, including deleted ones and those hidden by the GST filter.
            ex.printStackTrace();
        }
        return 0;
    }
}
