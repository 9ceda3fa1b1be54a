package brivomex.swingutils;

import java.util.Date;

/**
 * Date cell value that is shown with its time of day.
 */
public class SBDateTime extends Date {

    public SBDateTime(Date date) {
        // date must not be null. This class has no missing-date form.
        super(date.getTime());
    }
}
