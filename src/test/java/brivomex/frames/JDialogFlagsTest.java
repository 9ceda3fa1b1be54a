/*
 * Calls JDialogFlags.savePreferences twice on a fresh company. The first call passes an edited
 * latest Flag row plus five settings, and the second passes only an empty low-stock value. Results
 * are read back three ways: the newest Flag row in the database, a newly built Config, and the
 * values Common derives (results per page, the low-stock alert, the date pattern).
 * CompanyFixture.open sets the Common.connection and Common.flag this relies on.
 */
package brivomex.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.Config;
import brivomex.beans.Flag;

/**
 * The Preferences dialog needs a display, so this drives the save path its Save button calls
 * (JDialogFlags.savePreferences with the edited flags row and the settings map).
 */
public class JDialogFlagsTest {

    @Test
    public void savedPreferencesAreReadBackFromTheDatabaseAndTheCurrentSettings() throws Exception {
        CompanyFixture.open("Preferences");
        Flag before = Flag.findLatestFlag(Common.connection.getConnection());
        int oldDecimals = before.getDecimals();

        // The flag is loaded a second time so there is a separate object to edit, leaving before
        // with the old values for comparison.
        Flag edited = Flag.findLatestFlag(Common.connection.getConnection());
        edited.setDecimals(3);
        edited.setTotalWithoutDecimals(true);
        edited.setBasicInventory(true);
        edited.setInvoiceLabel("Bill of Sale");
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put(Config.dateFormat, JDialogFlags.DATE_FORMATS[1]);
        settings.put(Config.pageResults, "50");
        settings.put(Config.keepStocks, "true");
        settings.put(Config.lowStockValue, "7");
        settings.put(Config.tips, "false");

        JDialogFlags.savePreferences(edited, settings);

        Flag latest = Flag.findLatestFlag(Common.connection.getConnection());
        // Saving stores a new Flag row instead of updating the old one, so the latest id differs.
        assertNotEquals(before.getId(), latest.getId());
        assertEquals(Integer.valueOf(3), latest.getDecimals());
        assertTrue(latest.isTotalWithoutDecimals());
        assertTrue(latest.isBasicInventory());
        assertEquals("Bill of Sale", latest.getInvoiceLabel());
        // Common.flag becomes the same object that was passed in, not a reloaded copy.
        assertSame(edited, Common.flag);
        assertEquals(latest.getId(), Common.flag.getId());
        // Documents issued before keep the row they point to.
        assertEquals(Integer.valueOf(oldDecimals), new Flag(before.getId()).getDecimals());

        Config reread = new Config();
        // DATE_FORMATS[1] is stored exactly as listed, spaces included, while the formatter
        // checked below uses the pattern without them.
        assertEquals(" dd - MM - yyyy ", reread.getFlag(Config.dateFormat));
        assertEquals("50", reread.getFlag(Config.pageResults));
        assertEquals("7", reread.getFlag(Config.lowStockValue));
        assertEquals("false", reread.getFlag(Config.tips));
        assertEquals(50, Common.getRezPerPagina());
        // The alert is on because lowStockValue "7" was saved.
        assertTrue(Common.isLowStockEnabled());
        assertEquals("dd-MM-yyyy", Common.monthDayYearFormat.toPattern());

        // An empty low-stock value turns the alert off.
        Flag again = Flag.findLatestFlag(Common.connection.getConnection());
        Map<String, String> off = new LinkedHashMap<>();
        off.put(Config.lowStockValue, "");
        JDialogFlags.savePreferences(again, off);
        assertFalse(Common.isLowStockEnabled());
        assertEquals("", new Config().getFlag(Config.lowStockValue));
    }
}
