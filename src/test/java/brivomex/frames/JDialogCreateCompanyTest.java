/*
 * Opens a company through the fixture and renames it with renameCompany. It then checks that the
 * current company's name, database name, folder path and logos path follow the new name, and that
 * the old folder under companiesPath no longer exists.
 */
package brivomex.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.SBConstants;

public class JDialogCreateCompanyTest {

    @Test
    public void renamedCompanyKeepsItsLogosInTheNewFolder() throws Exception {
        String oldName = CompanyFixture.open("Rename").getName();
        String newName = oldName + " Renamed";

        JDialogCreateCompany.renameCompany(newName);

        File folder = new File(SBConstants.companiesPath + newName);
        assertEquals(newName, Common.currentCompany.getName());
        assertEquals(newName, Common.currentCompany.getDbName());
        // Comparing canonical files makes relative segments or trailing separators irrelevant to
        // the match.
        assertEquals(folder.getCanonicalFile(), new File(Common.currentCompany.getPath()).getCanonicalFile());
        assertEquals(new File(folder, "logos").getCanonicalFile(), new File(Common.logosPath).getCanonicalFile());
        assertFalse(new File(SBConstants.companiesPath + oldName).exists());
    }
}
