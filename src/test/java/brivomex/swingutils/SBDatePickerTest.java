/*
 * Checks how the date picker reads digits typed into its masked field under the company's date
 * format. type clears the field and inserts keys one at a time at the caret, as a user typing
 * would. fieldOf finds the JMaskedDateField among the picker's children. The first test changes
 * the format through the config flag and reopens the company before building a new picker. The
 * second sets the format with Common.applyDateFormat.
 */
package brivomex.swingutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

import brivomex.Common;
import brivomex.Company;
import brivomex.CompanyFixture;
import brivomex.Config;
import brivomex.swingutils.datepicker.calendar.JMaskedDateField;

public class SBDatePickerTest {

    @Test
    public void typedTextUsesTheCompanyDateFormat() throws Exception {
        Company company = CompanyFixture.open("Dates");
        Common.config.setFlag(Config.dateFormat, " dd - MM - yyyy ");
        Common.openCompany(company, false, false);

        SBDatePicker picker = new SBDatePicker(null);
        JMaskedDateField field = fieldOf(picker);
        List<Object> events = new ArrayList<>();
        picker.addPropertyChangeListener("date", evt -> events.add(evt.getNewValue()));

        // In day-first format, "15032024" fills the mask as 15 - 03 - 2024. getDate already
        // returns the date before commitEdit, and the "date" event fires once, on commit.
        type(field, "15032024");
        assertEquals(" 15 - 03 - 2024 ", field.getText());
        assertEquals(day(2024, Calendar.MARCH, 15), picker.getDate());
        field.commitEdit();
        assertEquals(1, events.size());
        assertEquals(day(2024, Calendar.MARCH, 15), events.get(0));

        // A 10:30 time is dropped: the field shows only the day, and getDate returns that day at
        // midnight.
        Calendar withTime = new GregorianCalendar(2023, Calendar.JULY, 1, 10, 30);
        picker.setDate(withTime.getTime());
        assertEquals(" 01 - 07 - 2023 ", field.getText());
        assertEquals(day(2023, Calendar.JULY, 1), picker.getDate());

        picker.setDate(null);
        assertNull(picker.getDate());

        // Back to the default month-first format: the same digits are now read as month first.
        Common.config.setFlag(Config.dateFormat, " MM - dd - yyyy ");
        Common.openCompany(company, false, false);
        SBDatePicker usPicker = new SBDatePicker(null);
        // The same day is typed month first, 03 then 15, and reads as March 15.
        type(fieldOf(usPicker), "03152024");
        assertEquals(day(2024, Calendar.MARCH, 15), usPicker.getDate());
    }

    @Test
    public void invalidTextGivesNoDate() throws Exception {
        Common.applyDateFormat(" MM - dd - yyyy ");
        SBDatePicker picker = new SBDatePicker(day(2024, Calendar.JANUARY, 10));
        JMaskedDateField field = fieldOf(picker);

        // February 30 gives no date, and commitEdit rejects it with ParseException.
        type(field, "02302024");
        assertNull(picker.getDate());
        try {
            field.commitEdit();
            fail("February 30 was accepted");
        } catch (ParseException expected) {
        }

        // A partial entry with only month and day gives no date, and so do letters.
        type(field, "0315");
        assertNull(picker.getDate());

        type(field, "ab");
        assertNull(picker.getDate());
    }

    private static void type(JMaskedDateField field, String keys) {
        field.setText("");
        field.setCaretPosition(0);
        for (char key : keys.toCharArray()) {
            field.replaceSelection(String.valueOf(key));
        }
    }

    private static JMaskedDateField fieldOf(SBDatePicker picker) {
        for (Component c : picker.getComponents()) {
            if (c instanceof JMaskedDateField) {
                return (JMaskedDateField) c;
            }
        }
        throw new AssertionError("no date field");
    }

    /**
     * Without time fields, GregorianCalendar gives local midnight. Months are zero-based, hence
     * the Calendar constants.
     */
    private static Date day(int year, int month, int dayOfMonth) {
        return new GregorianCalendar(year, month, dayOfMonth).getTime();
    }
}
