package brivomex.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;

import brivomex.Common;
import brivomex.SBConstants;

/**
 * Handler that will get only one first result date from specified result set.
 */
public class OneDateResultSetHandler implements ResultSetHandler {

    @Override
    public Object readFirstDate(ResultSet rs) throws SQLException {
        if (rs.next()) {
            try {
                return SBConstants.shortDateFormat.parse(rs.getString(1));
            } catch (ParseException ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
