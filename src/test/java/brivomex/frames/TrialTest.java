package brivomex.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;

/**
 * The trial day count that decides when the plan dialog shows. The decision is inline in
 * MainFrame.checkLicense (nothing constructs JDialogTrial): with days = Common.getLicenseDays it
 * shows the plan dialog from day 7 (day 10 in the India edition) and, with one company and no
 * activation, ends the program past day 15. The trial itself lasts 16 days
 * (Common.getLicenseExpiryDate). This test goes through those Common members.
 */
public class TrialTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. The long keeps days * DAY from
     * overflowing int, which it would from 25 days (2,160,000,000).
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** The plan-dialog check of MainFrame.checkLicense. */
    private static boolean showsPlanDialog(int days) {
        // Example: day 7 shows the plan dialog in the standard edition but not in the India
        // edition, which waits until day 10.
        return days >= (Common.indiaEdition ? 10 : 7);
    }

    /** The exit check of MainFrame.checkLicense for one company that did not activate. */
    private static boolean endsWithoutActivation(int days) {
        // Example: day 12 shows the dialog but does not end the program; day 20 does both.
        return showsPlanDialog(days) && days > 15;
    }

    private static void startTrialDaysAgo(int days) throws Exception {
        Calendar expiry = Calendar.getInstance();
        // The expiry is 100 days ahead so the stored record itself is not expired; only the trial
        // day count is tested.
        expiry.add(Calendar.DAY_OF_YEAR, 100);
        // As a new company is stored: no key, the program version and year.
        Common.saveLicenseInfo(Common.connection, null, Common.getVersion(), String.valueOf(Common.getYear()),
                Common.getOsType(), expiry.getTime(), "0", "0", "3");
        // Backdating license_start by days × DAY makes getLicenseDays return exactly that many
        // days.
        brivomex.beans.Config.saveValue(Common.connection.getConnection(), "license_start",
                Long.toString(System.currentTimeMillis() - days * DAY));
    }

    @Test
    public void aDayInsideTheTrialShowsNoPlanDialog() throws Exception {
        CompanyFixture.open("Trial inside");
        startTrialDaysAgo(3);

        // During the trial the status equals the day count.
        assertEquals(3, Common.getLicenseStatus(Common.connection));
        int days = Common.getLicenseDays(Common.connection);
        assertEquals(3, days);
        assertFalse(showsPlanDialog(days));
        assertFalse(endsWithoutActivation(days));
    }

    @Test
    public void aDayPastTheTrialShowsThePlanDialogAndEndsWithoutActivation() throws Exception {
        CompanyFixture.open("Trial past");
        startTrialDaysAgo(20);

        assertEquals(20, Common.getLicenseStatus(Common.connection));
        int days = Common.getLicenseDays(Common.connection);
        assertEquals(20, days);
        assertTrue(showsPlanDialog(days));
        assertTrue(endsWithoutActivation(days));
        // The stored 100-day date is the expiry of the record; the trial days still count.
        assertTrue(Common.getLicenseExpiryDate(Common.connection).after(new Date()));
    }

    @Test
    public void noKeyIsAcceptedLocally() throws Exception {
        CompanyFixture.open("Trial key");
        startTrialDaysAgo(12);
        String name = Common.currentCompany.getName();
        String hash = Common.computeLicenseHash(name);
        // The trial dialog compares the upper-cased key the user enters with these hashes.
        assertFalse(hash.equals(hash.toUpperCase().trim()));
        assertFalse(Common.computeLicenseHash(name + "free").equals(Common.computeLicenseHash(name + "free").toUpperCase()));
        assertEquals(12, Common.getLicenseStatus(Common.connection));
        // Past the plan-dialog day of either edition, still inside the 16-day trial.
        int days = Common.getLicenseDays(Common.connection);
        // Day 12 is at or past both 7 and 10, and not past 15.
        assertTrue(showsPlanDialog(days));
        assertFalse(endsWithoutActivation(days));
    }
}
