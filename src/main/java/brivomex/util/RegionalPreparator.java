package brivomex.util;

import java.util.Arrays;
import java.util.List;

import brivomex.Common;
import brivomex.beans.Flag;

/**
 * Sets the document preferences that depend on the company's country on the newly created
 * company (the current connection).
 */
public class RegionalPreparator {

    /**
     * Countries whose documents write dates month first.
     */
    private static final List<String> MONTH_FIRST_COUNTRIES = Arrays.asList("United States", "Philippines", "Belize",
            "Micronesia", "Marshall Islands", "Palau");

    private RegionalPreparator() {
    }

    /**
     * Indian number grouping for India; month-first dates for the countries that write them so.
     */
    public static void applyRegionalSettings(String country) {
        // Without a country or an open connection, nothing changes.
        if (country == null || Common.connection == null) {
            return;
        }
        try {
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            if (flag == null) {
                return;
            }
            // Both flags are set on every call, so a country that is in neither list clears both.
            // Names must match exactly, case included.
            flag.setIndianFormat("India".equals(country));
            flag.setDocsDateFromat(MONTH_FIRST_COUNTRIES.contains(country));
            Flag.updateFlag(Common.connection.getConnection(), flag);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
