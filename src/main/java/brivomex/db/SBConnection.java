package brivomex.db;

import com.j256.ormlite.jdbc.JdbcConnectionSource;

/**
 * Holds the ORMLite connection source of one SQLite database (a company's or the program's own).
 */
public class SBConnection {

    /**
     * This class never closes the source; closing it is left to its creator.
     */
    private JdbcConnectionSource connection;

    public SBConnection(JdbcConnectionSource connection) {
        this.connection = connection;
    }

    public JdbcConnectionSource getConnection() {
        return connection;
    }

}
