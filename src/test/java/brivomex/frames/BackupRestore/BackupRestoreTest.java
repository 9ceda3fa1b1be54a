/*
 * Writes a company backup with BackupRestore, damages the company, then extracts the backup and
 * switches to the restored company to check its data. One test deletes a client after the backup;
 * the other opens a second company and removes the first one's folder. Both rely on switchCompany
 * to make the restored company current before querying Common.connection.
 */
package brivomex.frames.BackupRestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import brivomex.Common;
import brivomex.Company;
import brivomex.CompanyFixture;
import brivomex.beans.Client;

public class BackupRestoreTest {

    @Test
    public void backupRestoresDeletedClient() throws Exception {
        Company company = CompanyFixture.open("Backup");
        Client client = new Client();
        client.setName("Mehta Stores");
        client.setBillingState(Common.companyDetails.getState());
        client.setShippingState(Common.companyDetails.getState());
        Client.createClient(Common.connection.getConnection(), client);

        // Named after the company, under a relative backups folder, with the .sbf extension.
        File backup = new File("backups", company.getName() + "_1_1_2024.sbf");
        BackupRestore.writeBackup(backup);
        assertTrue(backup.length() > 0);

        Client.deleteById(Common.connection.getConnection(), client.getId());
        assertNull(Client.findByName(Common.connection.getConnection(), "Mehta Stores"));

        Company restored = BackupRestore.extractBackup(backup);
        assertNotNull(restored);
        assertEquals(company.getName(), restored.getName());
        assertTrue(Common.switchCompany(restored));

        Client back = Client.findByName(Common.connection.getConnection(), "Mehta Stores");
        assertNotNull(back);
        // The same id shows the row came back from the backup rather than being created again.
        assertEquals(client.getId(), back.getId());
    }

    @Test
    public void backupRestoresRemovedCompanyFolder() throws Exception {
        Company company = CompanyFixture.open("Moved");
        Client client = new Client();
        client.setName("Kiran Textiles");
        client.setBillingState(Common.companyDetails.getState());
        client.setShippingState(Common.companyDetails.getState());
        Client.createClient(Common.connection.getConnection(), client);

        File backup = new File("backups", company.getName() + ".sbf");
        BackupRestore.writeBackup(backup);

        // Another company is opened and the backed up one's folder removed, as on a new computer.
        CompanyFixture.open("Other");
        deleteFolder(new File(company.getPath()));
        // Removing the folder must also drop the company from the listed companies.
        assertTrue(Company.getCompaniesList().stream().noneMatch(c -> c.getName().equals(company.getName())));

        Company restored = BackupRestore.extractBackup(backup);
        assertNotNull(restored);
        assertTrue(Common.switchCompany(restored));
        assertEquals(company.getName(), Common.currentCompany.getName());
        assertNotNull(Client.findByName(Common.connection.getConnection(), "Kiran Textiles"));
    }

    /**
     * Deletes depth first, children before their folder, since File.delete does not remove a
     * non-empty directory; listFiles returns null for a plain file, which ends the recursion, and
     * failed deletes are ignored.
     */
    private static void deleteFolder(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child);
            }
        }
        folder.delete();
    }
}
