package brivomex.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.sql.SQLException;

import brivomex.Common;
import brivomex.entities.ClientEntity;

/**
 * Centralized database connection.
 */
public class DBConnection {

    public static final String DEFAULT_FIRM = "__default__";

    /**
     * Opens a SQLite connection for the given company and enables foreign keys.
     */
    public static JdbcConnectionSource openConnection(String test, String firma) throws SQLException {
        // The reserved names "_FIRMATEST_", "_FIRMATEMP_" and DEFAULT_FIRM are checked before the
        // generic branch, so a company with one of these names never gets a per-company path.
        String url;
        if ("_FIRMATEST_".equals(firma))
            url = "jdbc:sqlite:./test/test.db";
        else if ("_FIRMATEMP_".equals(firma)) {
            url = "jdbc:sqlite:" + Common.defaultCompanyName;
        } else if (DEFAULT_FIRM.equals(firma)) {
            url = "jdbc:sqlite:./userdata/dbfile/brivomex.db";
        } else if (!DEFAULT_FIRM.equals(firma)) {
            // An empty test string selects Common.getTestDbPath and a non-empty one selects
            // Common.getDbPath.
            url = "jdbc:sqlite:" + (test.isEmpty() ? Common.getTestDbPath(firma) : Common.getDbPath(firma));
        } else
            url = "jdbc:sqlite:" + Common.dbFilePath;

        JdbcConnectionSource conn = new JdbcConnectionSource(url);
        Dao<ClientEntity, Integer> cDao = DaoManager.createDao(conn, ClientEntity.class);
        cDao.executeRaw("PRAGMA foreign_keys = ON;");
        return conn;
    }

}
