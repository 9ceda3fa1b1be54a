package brivomex.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a value out of a JDBC result set.
 */
public interface ResultSetHandler {

    /**
     * Any SQLException from reading passes straight to the caller.
     */
    Object readFirstDate(ResultSet rs) throws SQLException;

}
