/*
 * Supplies city suggestions from the states table, each shown as an HTML line of highlighted city,
 * county and state and carried as a StateEntity. The type fixed at construction picks the query.
 * The default query filters by country and excludes 'Outside India', TYPE_CLIENT keeps cities used
 * as a client billing city, and TYPE_INVOICED also requires that such a client has an invoice. The
 * country is read at query time, so setCountry affects later calls, and an unset country is
 * replaced by Common.country on first use.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.Common;
import brivomex.db.SBConnection;
import brivomex.entities.StateEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SBACCities implements AutosuggesterDataBuilder {


	/**
	 * Selectors for the query in getSuggestions; any other value behaves like TYPE_DEFAULT,
	 * because neither join branch matches it.
	 */
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_INVOICED = 1;
	public static final int TYPE_CLIENT = 2;

	private final SBConnection connection;
	/**
	 * Null or empty until it is set or until the first getSuggestions call fills it from
	 * Common.country; only the default query uses it.
	 */
	private String country;
	private int cityType;

	public SBACCities(SBConnection sbConnection) {
		this(sbConnection, TYPE_DEFAULT);
	}

	public SBACCities(SBConnection sbConnection, int type) {
		connection = sbConnection;
		cityType = type;
	}


	@Override
	public ArrayList<AutosuggesterItem> getSuggestions(String input, Integer rowNumber) {
		ArrayList<AutosuggesterItem> items = new ArrayList<AutosuggesterItem>();

		try {
			// The fallback is written back to the field, so later calls keep it even if
			// Common.country changes; if both are empty, the country test becomes LIKE '%', which
			// matches any country.
			if (country == null || "".equals(country)) {
				country = Common.country;
			}
			// quotes in the country are doubled so it stays a single SQL literal
			String query = "SELECT '<html>' || substr(ifnull(nullif(city, ''), 'n/a'),0,CHARINDEX(lower(?), lower(ifnull(nullif(city, ''), 'n/a')))) "
					+ "|| '<b>' || substr(ifnull(nullif(city, ''), 'n/a'),CHARINDEX(lower(?), lower(ifnull(nullif(city, ''), 'n/a'))), length(lower(?))) "
					+ "|| '</b>' || substr(ifnull(nullif(city, ''), 'n/a'),CHARINDEX(lower(?), lower(ifnull(nullif(city, ''), 'n/a'))) + length(lower(?))) "
					+ "|| ', ' || ifnull(nullif(county, ''), 'n/a') ||', ' || ifnull(nullif(state, ''), 'n/a') ||'</html>' AS den, "
					+ "id, city, state, county, country, state_code, tin "
					+ "FROM states "
					+ "WHERE city LIKE ? AND country like '" + (country != null && !"".equals(country) ? country.replace("'", "''") : "%") + "' AND state!='Outside India' "
					+ "ORDER BY lower(city) ASC LIMIT "
					+ rowNumber;
			// The join queries use DISTINCT because one city can match many clients, and in the
			// invoiced case many invoices per client, which would otherwise repeat rows; neither
			// join query filters by country.
			if (TYPE_INVOICED == cityType) {
				query = "SELECT DISTINCT '<html>' || substr(ifnull(nullif(s.city, ''), 'n/a'),0,CHARINDEX(lower(?), lower(ifnull(nullif(s.city, ''), 'n/a')))) "
						+ "|| '<b>' || substr(ifnull(nullif(s.city, ''), 'n/a'),CHARINDEX(lower(?), lower(ifnull(nullif(s.city, ''), 'n/a'))), length(lower(?))) "
						+ "|| '</b>' || substr(ifnull(nullif(s.city, ''), 'n/a'),CHARINDEX(lower(?), lower(ifnull(nullif(s.city, ''), 'n/a'))) + length(lower(?))) "
						+ "|| ', ' || ifnull(nullif(s.county, ''), 'n/a') ||', ' || ifnull(nullif(s.state, ''), 'n/a') ||'</html>' AS den, "
						+ "s.id, s.city, s.state, s.county, s.country, s.state_code, s.tin "
						+ "FROM states s "
						+ "INNER JOIN clients c ON s.city=c.billing_city "
						+ "INNER JOIN invoices i ON i.client_id=c.id "
						+ "WHERE s.city LIKE ? AND state!='Outside India' "
						+ "ORDER BY lower(s.city) ASC LIMIT "
						+ rowNumber;
			} else if (TYPE_CLIENT == cityType) {
				query = "SELECT DISTINCT '<html>' || substr(ifnull(nullif(s.city, ''), 'n/a'),0,CHARINDEX(lower(?), lower(ifnull(nullif(s.city, ''), 'n/a')))) "
						+ "|| '<b>' || substr(ifnull(nullif(s.city, ''), 'n/a'),CHARINDEX(lower(?), lower(ifnull(nullif(s.city, ''), 'n/a'))), length(lower(?))) "
						+ "|| '</b>' || substr(ifnull(nullif(s.city, ''), 'n/a'),CHARINDEX(lower(?), lower(ifnull(nullif(s.city, ''), 'n/a'))) + length(lower(?))) "
						+ "|| ', ' || ifnull(nullif(s.county, ''), 'n/a') ||', ' || ifnull(nullif(s.state, ''), 'n/a') ||'</html>' AS den, "
						+ "s.id, s.city, s.state, s.county, s.country, s.state_code, s.tin "
						+ "FROM states s "
						+ "INNER JOIN clients c ON s.city=c.billing_city "
						+ "WHERE s.city LIKE ? AND state!='Outside India' "
						+ "ORDER BY lower(s.city) ASC LIMIT "
						+ rowNumber;
			}
			// Every query binds the same six parameters: five copies of input for the highlight
			// expressions and %input% for the city LIKE.
			Dao<StateEntity, Integer> stateDao = DaoManager.createDao(
					connection.getConnection(), StateEntity.class);
			GenericRawResults<AutosuggesterItem> rawResults = stateDao
					.queryRaw(query, new RawRowMapper<AutosuggesterItem>() {
						// A non-numeric id becomes 0, and the other seven columns are copied as
						// strings into the StateEntity.
						public AutosuggesterItem buildItem(String[] columnNames, String[] resultColumns) {
							int id = 0;
							try {
								id = Integer.parseInt(resultColumns[1]);
							} catch (NumberFormatException e) {
							}
							StateEntity aux = new StateEntity();
							aux.setId(id);
							aux.setCity(resultColumns[2]);
							aux.setState(resultColumns[3]);
							aux.setCounty(resultColumns[4]);
							aux.setCountry(resultColumns[5]);
							aux.setStateCode(resultColumns[6]);
							aux.setTin(resultColumns[7]);

							// ifnull(nullif(...)) turns a null or empty county or state into n/a,
							// and removing ", n/a" here drops it. For example, a row with an empty
							// county and state Maharashtra ends its label as ", n/a, Maharashtra"
							// in SQL and as ", Maharashtra" here. An empty city stays n/a because
							// no comma precedes it. The last argument is true only for
							// TYPE_DEFAULT.
							return new AutosuggesterItem(id, resultColumns[2], resultColumns[0].replace(", n/a", ""), aux,
									TYPE_DEFAULT == cityType);
						}

						@Override
						public AutosuggesterItem mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
							return buildItem(columnNames, resultColumns);
						}

					}, new String[] { input, input, input, input, input, "%" + input + "%" });
			items.addAll(rawResults.getResults());

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return items;
	}


	@Override
	public long getCount() {
		// Counts all states rows regardless of type and country, and returns 0 on failure.
		try {
			Dao<StateEntity, Integer> stateDao = DaoManager.createDao(
					connection.getConnection(), StateEntity.class);
			return stateDao.countOf();
		} catch (SQLException ex) {
			ex.printStackTrace();
			return 0;
		}
	}


	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}


	/**
	 * @param country
	 *            the country to set
	 */
	public void setCountry(String country) {
		// Takes effect on the next getSuggestions call; a null or empty value makes that call fall
		// back to Common.country.
		this.country = country;
	}
}
