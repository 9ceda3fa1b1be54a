/*
 * Date picker preset for the English locale, with no holidays and Sunday as its weekend day. The
 * selection, header and mouse-over backgrounds come from the look-and-feel's Table.oddRowColor, or
 * a fixed light blue when that key is unset. Both constructors apply the same setup and differ
 * only in how the date format is given.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JFormattedTextField;
import javax.swing.UIManager;

import brivomex.swingutils.datepicker.calendar.DatePicker;
import brivomex.swingutils.datepicker.calendar.HolidayPolicy;
import brivomex.swingutils.datepicker.common.AbstractPolicy;

public class SBDatePicker extends DatePicker {
    public SBDatePicker(Date initialDate) {
        super(initialDate, DateFormat.MEDIUM, new Locale("en"));
        setHolidayPolicy(new HolidayPol());
        Map ov = new HashMap<>();
        // All three keys get the same color. The lookup returns null when the current
        // look-and-feel defines no Table.oddRowColor, which selects the fallback.
        ov.put("calendar.grid.selection.background.enabled", (UIManager.getDefaults().get("Table.oddRowColor") == null) ? new Color(231, 237, 249) : UIManager.getDefaults().get("Table.oddRowColor"));
        ov.put("calendar.header.background.enabled", (UIManager.getDefaults().get("Table.oddRowColor") == null) ? new Color(231, 237, 249) : UIManager.getDefaults().get("Table.oddRowColor"));
        ov.put("calendar.grid.background.mouseover.enabled", (UIManager.getDefaults().get("Table.oddRowColor") == null) ? new Color(231, 237, 249) : UIManager.getDefaults().get("Table.oddRowColor"));
        this.setColorOverrideMap(ov);
        // COMMIT writes the typed text into the value when focus leaves if the text parses;
        // otherwise the edited text stays.
        this.setFocusLostBehavior(JFormattedTextField.COMMIT);
    }

    public SBDatePicker(Date initialDate, DateFormat dateFormat) {
        super(initialDate, dateFormat, new Locale("en"));
        setHolidayPolicy(new HolidayPol());
        Map ov = new HashMap<>();
        ov.put("calendar.grid.selection.background.enabled", (UIManager.getDefaults().get("Table.oddRowColor") == null) ? new Color(231, 237, 249) : UIManager.getDefaults().get("Table.oddRowColor"));
        ov.put("calendar.header.background.enabled", (UIManager.getDefaults().get("Table.oddRowColor") == null) ? new Color(231, 237, 249) : UIManager.getDefaults().get("Table.oddRowColor"));
        ov.put("calendar.grid.background.mouseover.enabled", (UIManager.getDefaults().get("Table.oddRowColor") == null) ? new Color(231, 237, 249) : UIManager.getDefaults().get("Table.oddRowColor"));
        this.setColorOverrideMap(ov);
        this.setFocusLostBehavior(JFormattedTextField.COMMIT);
    }

    /**
     * Policy handed to DatePicker; it never reports a holiday and gives no holiday names, so
     * Sundays are the only days it marks.
     */
    private class HolidayPol extends AbstractPolicy implements HolidayPolicy {

        @Override
        public String getHolidayName(Object source, Calendar date) {
            return null;
        }

        @Override
        public boolean isHoliday(Object source, Calendar date) {
            return false;
        }

        // Sundays are marked as weekend days
        @Override
        public boolean isWeekend(Object source, Calendar date) {
            return date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        }
    }
}
