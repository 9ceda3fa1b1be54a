/*
 * Compares two values as texts in natural order. Each text is split into alternating runs of
 * digits and non-digits, and the runs are compared in pairs. compareValues deals with identity and
 * null first. compare then walks both strings with chunk, sends each pair of digit runs to
 * compareNumbers and every other pair to a case-insensitive comparison, and the first difference
 * decides.
 */
package brivomex.util;

/**
 * Natural-order comparison of table values: runs of digits compare by their number, the rest of
 * the text compares ignoring case, so "INV-9" comes before "INV-10".
 */
public class AlphanumCompare {

    private AlphanumCompare() {
    }

    /**
     * Compares the values' texts; null sorts before any value.
     */
    public static int compareValues(Object val1, Object val2) {
        // The same reference, including two nulls, counts as equal before any null check runs.
        if (val1 == val2) {
            return 0;
        }
        if (val1 == null) {
            return -1;
        }
        if (val2 == null) {
            return 1;
        }
        return compare(val1.toString(), val2.toString());
    }

    private static int compare(String s1, String s2) {
        int i1 = 0;
        int i2 = 0;
        int len1 = s1.length();
        int len2 = s2.length();
        // Each pass takes one run from each string and moves each index past its run, so the loop
        // ends as soon as either string is used up.
        while (i1 < len1 && i2 < len2) {
            String chunk1 = chunk(s1, i1);
            String chunk2 = chunk(s2, i2);
            i1 += chunk1.length();
            i2 += chunk2.length();

            int result;
            // Runs are compared as numbers only when both are digits. A digit run against a
            // non-digit run falls to text order by character code, ignoring case.
            if (Character.isDigit(chunk1.charAt(0)) && Character.isDigit(chunk2.charAt(0))) {
                result = compareNumbers(chunk1, chunk2);
            } else {
                result = chunk1.compareToIgnoreCase(chunk2);
            }
            if (result != 0) {
                return result;
            }
        }
        // When every paired run is equal, the string with runs left over sorts after: "A1" comes
        // before "A1b".
        if (i1 < len1) {
            return 1;
        }
        if (i2 < len2) {
            return -1;
        }
        // This last tiebreak separates texts that differ only in letter case, such as "A" and "a",
        // which compared equal above.
        return s1.compareTo(s2);
    }

    private static int compareNumbers(String n1, String n2) {
        String a = stripLeadingZeros(n1);
        String b = stripLeadingZeros(n2);
        // Once leading zeros are gone, a longer run is the bigger number: "9" against "10" gives 1
        // - 2 = -1. No parsing is needed, so runs of any length work.
        if (a.length() != b.length()) {
            return a.length() - b.length();
        }
        int result = a.compareTo(b);
        if (result != 0) {
            return result;
        }
        // For the same value with different padding, the run with more leading zeros sorts after:
        // "07" comes after "7".
        return n1.length() - n2.length();
    }

    private static String stripLeadingZeros(String number) {
        int i = 0;
        // The loop stops one character before the end, so an all-zero run keeps a single "0" and
        // never becomes empty: "000" gives "0".
        while (i < number.length() - 1 && number.charAt(i) == '0') {
            i++;
        }
        return number.substring(i);
    }

    private static String chunk(String s, int start) {
        // start is always inside the string, so a run has at least one character. The run grows
        // while each following character is of the same kind, digit or non-digit.
        boolean digit = Character.isDigit(s.charAt(start));
        int end = start + 1;
        while (end < s.length() && Character.isDigit(s.charAt(end)) == digit) {
            end++;
        }
        return s.substring(start, end);
    }
}
