/*
 * Writes tax rows through ORMLite, either over the application's shared connection source or over
 * its own connection to a separate SQLite test database, and builds DAOs for client, state and tax
 * entities. Each write prints a line to standard output once create returns.
 */
package brivomex;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.math.BigDecimal;
import java.sql.SQLException;

import brivomex.beans.Tax;
import brivomex.entities.ClientEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;

public class TestORMLite {

    private static final String databaseUrl = "jdbc:sqlite:invoiceapp-test.db";

    /**
     * values must hold a String name, a BigDecimal and a Boolean at indexes 0 to 2, in the order
     * of TaxEntity's constructor. A shorter array or other types throws before anything is
     * written.
     */
    public static void createTax(Object values[]) throws SQLException {
        JdbcConnectionSource connectionSource = Common.connection.getConnection();

        // With no shared connection nothing is attempted, and an SQLException is thrown instead.
        if (connectionSource != null) {

            // Locks the shared source so concurrent callers do not interleave; the source stays
            // open because it belongs to the application, not to this method.
            synchronized (connectionSource) {
                Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(connectionSource, TaxEntity.class);
                TaxEntity tax = new TaxEntity((String)values[0], (BigDecimal)values[1], (Boolean)values[2]);

                // persist the tax object to the database
                taxesDao.create(tax);
                System.out.println("\n\nIt seems to have worked\n\n");
            }
        } else {
            throw new SQLException("Conexiune inexistenta!");
        }
    }

    /**
     * Opens its own source on databaseUrl and closes it whether or not create throws, so it never
     * uses the shared connection.
     */
    public static void saveTax(TaxEntity tax) throws SQLException {
        JdbcConnectionSource connectionSource = null;
        try {
            connectionSource = new JdbcConnectionSource(databaseUrl);
            Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(connectionSource, TaxEntity.class);

            taxesDao.create(tax);
            System.out.println("\n\nIt seems to have worked\n\n");

        } finally {
            // close the connection source
            if (connectionSource != null) {
                connectionSource.close();
            }
        }
    }

    public static void createTables(JdbcConnectionSource connectionSource) throws SQLException {

        Dao<ClientEntity, Integer> clientsDao = DaoManager.createDao(connectionSource, ClientEntity.class);
        Dao<StateEntity, Integer> statesDao = DaoManager.createDao(connectionSource, StateEntity.class);

        StateEntity bstate = new StateEntity();
        bstate.setState("stat1");
        bstate.setCountry("tara1");

        StateEntity sstate = new StateEntity();
        sstate.setState("stat2");
        sstate.setCountry("tara2");

        System.out.println("\n\nIt seems to have worked\n\n");
    }

    public static void insertSampleTax(JdbcConnectionSource connectionSource) throws SQLException {

        Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(connectionSource, TaxEntity.class);

        // Tax is accepted by the TaxEntity DAO, so it is a TaxEntity subtype, and it is stored in
        // that entity's table.
        Tax tax = new Tax();
        tax.setTaxName("tn ' z");
        tax.setTaxPercentage(new BigDecimal(10));

        // persist the tax object to the database
        taxesDao.create(tax);
        System.out.println("\n\nIt seems to have worked\n\n");
    }
}
