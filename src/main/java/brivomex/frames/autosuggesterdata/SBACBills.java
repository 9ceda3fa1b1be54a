/*
 * Supplies autosuggester rows for bills whose number contains the typed text, limited to undeleted
 * bills issued in the last six months and, when a vendor is set, to that vendor. The query string
 * is rebuilt on each call: the GST flag and vendorId decide the extra WHERE clauses, the bound
 * parameters fill the highlight expressions and the LIKE pattern, and each row maps to a Bill with
 * its id, number and issue date. setVendorId changes the filter for later getSuggestions calls.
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
import brivomex.beans.Bill;
import brivomex.db.SBConnection;
import brivomex.entities.BillEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SBACBills implements AutosuggesterDataBuilder {


	private final SBConnection connection;
	/**
	 * A value of 0 or less means no vendor filter; the value is appended to the SQL as a number,
	 * not bound.
	 */
	private int vendorId = 0;

	public SBACBills(SBConnection sbConnection) {
		connection = sbConnection;
	}


	@Override
	public ArrayList<AutosuggesterItem> getSuggestions(String input, Integer rowNumber) {
		// A request for 2000 rows is cut to 100; the comparison unboxes rowNumber, so it must not
		// be null.
		if (rowNumber == 2000) {
			rowNumber = 100;
		}
		ArrayList<AutosuggesterItem> items = new ArrayList<AutosuggesterItem>();

		try {
			Dao<BillEntity, Integer> dao = DaoManager.createDao(
					connection.getConnection(), BillEntity.class);
			StringBuilder sb = new StringBuilder();

			sb.append("SELECT '<html>' || substr(number,0,CHARINDEX(lower(?), lower(number))) ");
			sb.append("|| '<b>' || substr(number,CHARINDEX(lower(?), lower(number)), length(lower(?))) ");
			sb.append("|| '</b>' || substr(number,CHARINDEX(lower(?), lower(number)) + length(lower(?))) ");
			sb.append("|| '</html>' AS den, ");
			sb.append("id, number, issue_date FROM bills ");
			sb.append("WHERE number LIKE ? AND deleted='n' ");
			// When the gst_activated flag is the string "true", bills without a GST type are left
			// out.
			if ("true".equals(Common.config.getFlag("gst_activated"))) {
				sb.append("AND gst_type IS NOT NULL ");
			}
			Calendar calendar = Calendar.getInstance();
			// Calendar.add clamps the day, so a run on the 31st of a month whose sixth-earlier
			// month is shorter takes that month's last day as the cutoff.
			calendar.add(Calendar.MONTH, -6);
			String startDate = SBConstants.shortDateFormat.format(calendar.getTime());
			// The cutoff is a quoted string compared with issue_date, which the mapper below also
			// parses with shortDateFormat.
			sb.append("AND issue_date >= '").append(startDate).append("' ");
			if (vendorId > 0) {
				sb.append("AND vendor_id=").append(vendorId).append(" ");
			}
			sb.append("ORDER BY issue_date DESC ");
			sb.append("LIMIT ").append(rowNumber);

			// Five copies of input feed the highlight placeholders and %input% feeds the LIKE;
			// their order must match the ? marks in sb.
			GenericRawResults<AutosuggesterItem> rawResults = dao
					.queryRaw(sb.toString(), new RawRowMapper<AutosuggesterItem>() {
						public AutosuggesterItem buildItem(String[] columnNames, String[] resultColumns) {
							int id = 0;
							try {
								id = Integer.parseInt(resultColumns[1]);
							} catch (NumberFormatException e) {
							}
							Bill aux = new Bill();
							aux.setId(id);
							aux.setNumber(resultColumns[2]);
							String issueDate = resultColumns[3];
							// An issue date that fails to parse leaves the Bill's date unset
							// instead of dropping the row.
							try {
								aux.setIssueDate(SBConstants.shortDateFormat.parse(issueDate));
							} catch (Exception e) {
							}

							return new AutosuggesterItem(id, resultColumns[2], resultColumns[0], aux, true);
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
		// Counts every row in bills by loading all numbers, so deleted bills, older bills and
		// other vendors' bills are included, unlike in getSuggestions.
		try {
			Dao<BillEntity, Integer> dao = DaoManager.createDao(
					connection.getConnection(), BillEntity.class);
			String query = "SELECT number FROM bills";
			GenericRawResults<String[]> queryRaw = dao.queryRaw(query);
			List<String[]> results = queryRaw.getResults();
			if (results == null || results.isEmpty()) {
				return 0L;
			} else {
				return results.size();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return 0;
		}
	}


	/**
	 * @return the vendorId
	 */
	public int getVendorId() {
		return vendorId;
	}


	/**
	 * @param vendorId the vendorId to set
	 */
	public void setVendorId(int vendorId) {
		this.vendorId = vendorId;
	}

}
