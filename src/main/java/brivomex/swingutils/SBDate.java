package brivomex.swingutils;

import java.util.Date;

/**
 * Date cell value. Made from a null date it is a "linie" value that stands for a missing date
 * and is shown as a dash.
 */
public class SBDate extends Date {

    private final boolean linie;

    public SBDate(Date date) {
        // A null date is stored as time 0 with linie set. Callers must check isLinie, not the
        // time.
        super(date == null ? 0 : date.getTime());
        linie = date == null;
    }

    public boolean isLinie() {
        return linie;
    }
}
