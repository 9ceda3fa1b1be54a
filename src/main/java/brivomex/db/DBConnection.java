package brivomex.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.io.File;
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
    public static JdbcConnectionSource openConnection(String serverName, String firma) throws SQLException {
        // The reserved names "_FIRMATEST_", "_FIRMATEMP_" and DEFAULT_FIRM are checked before the
        // generic branch, so a company with one of these names never gets a per-company path.
        String path;
        if ("_FIRMATEST_".equals(firma))
            path = "./test/test.db";
        else if ("_FIRMATEMP_".equals(firma)) {
            path = Common.getDbPath(firma);
        } else if (DEFAULT_FIRM.equals(firma)) {
            path = Common.dbFilePath;
        } else {
            // An empty serverName selects Common.getTestDbPath and a non-empty one selects
            // Common.getDbPath.
            path = serverName.isEmpty() ? Common.getTestDbPath(firma) : Common.getDbPath(firma);
        }

        // SQLite creates a missing database file on connect, but not its folders.
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }

        JdbcConnectionSource conn = new JdbcConnectionSource("jdbc:sqlite:" + path);
        Dao<ClientEntity, Integer> cDao = DaoManager.createDao(conn, ClientEntity.class);
        cDao.executeRaw("PRAGMA foreign_keys = ON;");
        return conn;
    }

}
