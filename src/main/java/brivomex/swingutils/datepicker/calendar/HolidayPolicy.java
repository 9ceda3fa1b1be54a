package brivomex.swingutils.datepicker.calendar;

import java.util.Calendar;

/**
 * Tells the calendar of a date picker which days are holidays or weekend days. The calendar
 * marks them; they can still be chosen.
 */
public interface HolidayPolicy {

    /**
     * Name shown as the tooltip of a holiday, or null.
     */
    String getHolidayName(Object source, Calendar date);

    /**
     * The date picker passes itself as source. The date is a day at midnight.
     */
    boolean isHoliday(Object source, Calendar date);

    boolean isWeekend(Object source, Calendar date);
}
