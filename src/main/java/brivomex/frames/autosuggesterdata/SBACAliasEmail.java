/*
 * Supplies autosuggester rows for alias/email pairs. A raw SQL query over alias_email finds rows
 * whose alias or email contains the typed text and returns each row as an item whose HTML label
 * shows the matched part in bold. The alias branch shows the alias followed by the escaped email
 * in angle brackets, and the other branch shows only the email.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.Common;
import brivomex.beans.AliasEmail;
import brivomex.entities.AliasEmailEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SBACAliasEmail implements AutosuggesterDataBuilder {


	@Override
	public ArrayList<AutosuggesterItem> getSuggestions(String input, Integer rowNumber) {
		ArrayList<AutosuggesterItem> items = new ArrayList<AutosuggesterItem>();

		try {
			Dao<AliasEmailEntity, Integer> aliasEmailDao = DaoManager.createDao(
					Common.connection.getConnection(), AliasEmailEntity.class);
			// The ten placeholders before WHERE are bound in order to input, and the last two to
			// %input% for the LIKE tests, so adding a ? anywhere shifts every later binding.
			// rowNumber is concatenated into LIMIT rather than bound.
			final String query = "SELECT CASE WHEN (alias IS NOT NULL OR alias != '') "
					+ "\t\tTHEN '<html>' || substr(alias,0,CHARINDEX(lower(?), lower(alias))) || '<b>' || substr(alias,CHARINDEX(lower(?), lower(alias)), length(lower(?))) || '</b>' "
					+ "|| substr(alias,CHARINDEX(lower(?), lower(alias)) + length(lower(?))) || ' &lt;' || email || '&gt;' || '</html>'"
					+ " \t\tELSE '<html>&lt;' || substr(email,0,CHARINDEX(lower(?), lower(email))) || '<b>' || substr(email,CHARINDEX(lower(?), lower(email)), length(lower(?))) || '</b>' "
					+ "|| substr(email,CHARINDEX(lower(?), lower(email)) + length(lower(?))) || '&gt;' || '</html>' END  AS den, id, client_id, alias, email "
					+ "FROM alias_email "
					+ "WHERE (alias LIKE ? OR email LIKE ?) "
					+ "ORDER by lower(alias), lower(email) ASC LIMIT " + rowNumber;
			GenericRawResults<AutosuggesterItem> rawResults = aliasEmailDao
					.queryRaw(query, new RawRowMapper<AutosuggesterItem>() {
						public AutosuggesterItem buildItem(String[] columnNames, String[] resultColumns) {
							// A non-numeric id falls back to 0, while client_id has no such
							// fallback.
							int id = 0;
							try {
								id = Integer.parseInt(resultColumns[1]);
							} catch (NumberFormatException e) {
							}
							AliasEmail aux = new AliasEmail();
							aux.setId(id);
							aux.setClientId(Integer.parseInt(resultColumns[2]));
							aux.setAlias(resultColumns[3]);
							aux.setEmail(resultColumns[4]);

							// The plain text is alias<email> with raw brackets, and the HTML label
							// from column 0 is kept separately for display.
							return new AutosuggesterItem(id, resultColumns[3] + "<" + resultColumns[4] + ">",
									resultColumns[0], aux, true);
						}

						@Override
						public AutosuggesterItem mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
							return buildItem(columnNames, resultColumns);
						}

					}, new String[] { input, input, input, input, input, input, input, input, input, input, "%" + input + "%", "%" + input + "%" });
			items.addAll(rawResults.getResults());

		} catch (SQLException e) {
			// On a database error the list is returned empty instead of the exception being
			// rethrown.
			e.printStackTrace();
		}

		return items;
	}


	@Override
	public long getCount() {
		// Counts every alias_email row regardless of any input, and returns 0 if the count fails.
		try {
			Dao<AliasEmailEntity, Integer> aliasEmailDao = DaoManager.createDao(
					Common.connection.getConnection(), AliasEmailEntity.class);
			return aliasEmailDao.countOf();
		} catch (SQLException ex) {
			ex.printStackTrace();
			return 0;
		}
	}

}
