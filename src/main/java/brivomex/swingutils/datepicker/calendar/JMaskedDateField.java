package brivomex.swingutils.datepicker.calendar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * Text field holding a date. When the date format has only fixed-width numeric fields (such as
 * the company format " MM - dd - yyyy "), typing goes through a mask: only digits are taken, the
 * separators are kept in place and empty positions show '_'. Other formats (such as "MMMMM d")
 * are typed freely. Empty text is no date; text that is not a real date in the format is not
 * accepted (no lenient roll-over, so 02-30-2024 is refused).
 */
public class JMaskedDateField extends JFormattedTextField {

    private static final long serialVersionUID = 1L;

    private static final char PLACEHOLDER = '_';

    private final DateFormat dateFormat;

    public JMaskedDateField(DateFormat dateFormat) {
        super();
        // The format is cloned so that turning lenient parsing off leaves the caller's format
        // unchanged.
        this.dateFormat = (DateFormat) dateFormat.clone();
        this.dateFormat.setLenient(false);

        // Only a SimpleDateFormat exposes a pattern to build a mask from. Any other format is
        // typed freely.
        String mask = dateFormat instanceof SimpleDateFormat ? maskFor(((SimpleDateFormat) dateFormat).toPattern()) : null;
        DefaultFormatter formatter = null;
        if (mask != null) {
            try {
                formatter = new MaskedDateFormatter(mask);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        if (formatter == null) {
            formatter = new DateTextFormatter();
        }
        setFormatterFactory(new DefaultFormatterFactory(formatter));
        setColumns(10);
    }

    /**
     * The date written in the field now (time of day at midnight), or null when the field is
     * empty or its text is not a valid date.
     */
    public Date getDate() {
        try {
            return parse(getText());
        } catch (ParseException ex) {
            return null;
        }
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * Reads a date written in the field's format. Text with no digits or letters is no date.
     */
    Date parse(String text) throws ParseException {
        if (isBlank(text)) {
            return null;
        }
        ParsePosition position = new ParsePosition(0);
        Date date = dateFormat.parse(text, position);
        // A parse that stops early is refused. For example "12-01-2024x" reads a date but leaves
        // "x" unread. Trailing spaces are allowed.
        if (date == null || position.getErrorIndex() >= 0 || !text.substring(position.getIndex()).trim().isEmpty()) {
            throw new ParseException("Not a date: " + text, Math.max(0, position.getErrorIndex()));
        }
        return date;
    }

    String format(Object value) {
        return value instanceof Date ? dateFormat.format((Date) value) : null;
    }

    /**
     * Text made only of separators and placeholders, such as "__-__-____", counts as empty.
     */
    private static boolean isBlank(String text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetterOrDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mask for a date pattern made only of two-digit day, month, hour, minute, second fields,
     * two- or four-digit years and separators; null for any other pattern.
     */
    static String maskFor(String pattern) {
        StringBuilder mask = new StringBuilder();
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            int count = 1;
            // count is the length of the run of the same character. In "yyyy" it is 4.
            while (i + count < pattern.length() && pattern.charAt(i + count) == c) {
                count++;
            }
            if (Character.isLetter(c)) {
                // For example "MM-dd-yyyy" gives "##-##-####". Patterns with "M", "MMM" or "yyy"
                // give no mask.
                boolean fixed = "dMHhms".indexOf(c) >= 0 ? count == 2 : (c == 'y' && (count == 2 || count == 4));
                if (!fixed) {
                    return null;
                }
                for (int k = 0; k < count; k++) {
                    mask.append('#');
                }
            } else if (c == '\'' || "#ULA?*H".indexOf(c) >= 0) {
                // Quotes, and characters MaskFormatter reads as input positions or escapes, can't
                // stand as fixed separators.
                return null;
            } else {
                for (int k = 0; k < count; k++) {
                    mask.append(c);
                }
            }
            i += count;
        }
        // A pattern with no date fields gets no mask.
        return mask.indexOf("#") >= 0 ? mask.toString() : null;
    }

    /**
     * Mask formatter whose value is a Date.
     */
    private class MaskedDateFormatter extends MaskFormatter {

        private static final long serialVersionUID = 1L;

        MaskedDateFormatter(String mask) throws ParseException {
            super(mask);
            setPlaceholderCharacter(PLACEHOLDER);
            // The separators stay in the text handed to parse, so it matches the date pattern.
            setValueContainsLiteralCharacters(true);
            setValueClass(String.class);
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            // This comes before the mask check, so a field left at its placeholders commits as no
            // date instead of being refused.
            if (isBlank(text)) {
                return null;
            }
            // Checks the text against the mask before reading the date.
            super.stringToValue(text);
            return parse(text);
        }

        @Override
        public String valueToString(Object value) throws ParseException {
            String text = format(value);
            // null is shown as the mask's empty text.
            return text != null ? text : super.valueToString(null);
        }
    }

    /**
     * Free-text formatter whose value is a Date, for formats a mask can't follow.
     */
    private class DateTextFormatter extends DefaultFormatter {

        private static final long serialVersionUID = 1L;

        DateTextFormatter() {
            setOverwriteMode(false);
            // Text is read only on commit (Enter or focus loss), so half-typed text fires no
            // "date" change.
            setCommitsOnValidEdit(false);
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            return parse(text);
        }

        @Override
        public String valueToString(Object value) throws ParseException {
            String text = format(value);
            return text != null ? text : "";
        }
    }
}
