package in.gardatec.gst;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the GST documents and dialogs.
 */
public class Utils {

    /**
     * 2 digits state code, 10 characters PAN, entity number, "Z" by default and a check character.
     */
    private static final Pattern GSTIN_PATTERN = Pattern.compile("[0-9]{2}[A-Z]{5}[0-9]{4}[A-Z][1-9A-Z][A-Z0-9][0-9A-Z]");
    /**
     * The position of a character in this string is its base-36 value: digits 0 to 9 count as 0 to
     * 9, and A to Z count as 10 to 35.
     */
    private static final String GSTIN_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private Utils() {
    }

    /**
     * Checks the GSTIN format and its check character (the last one, computed over the first 14
     * characters in base 36).
     */
    public static boolean isValidGstin(String gstin) {
        if (gstin == null) {
            return false;
        }
        // Surrounding spaces are trimmed and letters upper-cased before checking, so "
        // 27abcde1234f1z5 " is checked as if typed in capitals.
        String value = gstin.trim().toUpperCase();
        if (value.length() != 15 || !GSTIN_PATTERN.matcher(value).matches()) {
            return false;
        }
        int mod = GSTIN_CHARS.length();
        int sum = 0;
        for (int i = 0; i < 14; i++) {
            int codePoint = GSTIN_CHARS.indexOf(value.charAt(i));
            // Even positions, counted from 0, have weight 1 and odd positions have weight 2.
            int product = codePoint * (i % 2 == 0 ? 1 : 2);
            // The product is folded back into one base-36 digit by adding its quotient and
            // remainder. Example: Z (35) at an odd position gives 70, which adds 1 + 34 = 35.
            sum += product / mod + product % mod;
        }
        // The outer % turns a sum that is already a multiple of 36 into check value 0 rather than
        // 36, which would be out of range for GSTIN_CHARS.
        int checkCodePoint = (mod - (sum % mod)) % mod;
        return GSTIN_CHARS.charAt(checkCodePoint) == value.charAt(14);
    }

    /**
     * Breaks every line of the text so that no line holds more than wordsPerLine words. Existing
     * line breaks are kept.
     */
    public static String formatAddress(String text, int wordsPerLine) {
        if (text == null || wordsPerLine <= 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        // The limit of -1 keeps trailing empty strings, so blank lines, including a trailing
        // newline, survive in the output. Both "\n" and "\r\n" are accepted, and the output always
        // uses "\n".
        String[] lines = text.split("\r?\n", -1);
        for (int l = 0; l < lines.length; l++) {
            if (l > 0) {
                sb.append("\n");
            }
            // A blank line splits into a single empty string. The isEmpty check below skips it, so
            // the line stays empty instead of gaining a space.
            String[] words = lines[l].trim().split("\\s+");
            int count = 0;
            for (String word : words) {
                if (word.isEmpty()) {
                    continue;
                }
                // Example with wordsPerLine 2: "a b c d e" becomes "a b\nc d\ne". Runs of spaces
                // between words collapse to one.
                if (count == wordsPerLine) {
                    sb.append("\n");
                    count = 0;
                } else if (count > 0) {
                    sb.append(" ");
                }
                sb.append(word);
                count++;
            }
        }
        return sb.toString();
    }

    /**
     * Compares two amounts rounded (half up) to the given scale. Two nulls are equal; a null and a
     * value are not.
     */
    public static boolean equalsAtScale(BigDecimal a, BigDecimal b, int scale) {
        if (a == null || b == null) {
            // When exactly one side is null this compares references and gives false. It gives
            // true only when both are null.
            return a == b;
        }
        return a.setScale(scale, RoundingMode.HALF_UP).compareTo(b.setScale(scale, RoundingMode.HALF_UP)) == 0;
    }

    /**
     * Equal when both are null or both hold the same text.
     */
    public static boolean nullSafeEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
