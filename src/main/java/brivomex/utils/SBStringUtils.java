/*
 * Formats text and numbers for document output. capitalize and capitalizeWords change only first
 * letters, while trimTrailingZeros and formatIndianGrouping rewrite number text. toCurrencyWords
 * parses an amount and splits it into a whole part and hundredths. It spells the whole part
 * through indianWords or internationalWords, which share belowThousand, belowHundred, appendWord
 * and the word tables.
 */
package brivomex.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;

/**
 * String helpers for document output: capitalisation, number grouping and amounts in words.
 */
public class SBStringUtils {

    /**
     * Indexed by values 0 to 19. Index 0 is empty, so a zero part adds no word once appendWord
     * drops it.
     */
    private static final String[] UNITS = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine",
            "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    /**
     * Indexed by the tens digit. The first two are empty because values below 20 come from UNITS.
     */
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"};
    /**
     * Indexed by how many three-digit groups lie below the current one. Index 0 is empty, so the
     * lowest group gets no scale word.
     */
    private static final String[] THOUSAND_SCALES = {"", "Thousand", "Million", "Billion", "Trillion", "Quadrillion"};

    private SBStringUtils() {
    }

    /**
     * Upper-cases the first character and leaves the rest as it is.
     */
    public static String capitalize(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }

    /**
     * Upper-cases the first character of every word; whitespace is kept as it is.
     */
    public static String capitalizeWords(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }
        StringBuilder sb = new StringBuilder(input.length());
        boolean wordStart = true;
        // A word starts at the beginning of the text and after any whitespace character.
        // Character.toUpperCase leaves digits and punctuation unchanged.
        for (char c : input.toCharArray()) {
            if (Character.isWhitespace(c)) {
                wordStart = true;
                sb.append(c);
            } else if (wordStart) {
                sb.append(Character.toUpperCase(c));
                wordStart = false;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Removes the zeros after the decimal point that carry no value: "10.00" gives "10", "12.50"
     * gives "12.5".
     */
    public static String trimTrailingZeros(String number) {
        // Text with no decimal point is returned as it is, so "100" keeps its zeros.
        if (number == null || number.indexOf('.') < 0) {
            return number;
        }
        // Strips the zeros at the end: "10.00" becomes "10.", and the check below then removes the
        // lone point.
        String result = number.replaceAll("0+$", "");
        if (result.endsWith(".")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Regroups a number formatted with the default locale's NumberFormat into the Indian system
     * (last three digits, then groups of two: 12,34,567.89) when indian is true; otherwise the text
     * is returned unchanged.
     */
    public static String formatIndianGrouping(boolean indian, String formatted) {
        if (!indian || formatted == null || formatted.isEmpty()) {
            return formatted;
        }
        // The grouping character comes from the default locale, so the input has to be formatted
        // with that same locale for its separators to be recognised.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        char groupingSeparator = symbols.getGroupingSeparator();

        // leading text (sign, currency) and the decimals after the integer digits are kept
        int start = 0;
        // Skips the leading text: in "-Rs 1,234,567.89" that is "-Rs ".
        while (start < formatted.length() && !Character.isDigit(formatted.charAt(start))) {
            start++;
        }
        // With no digits at all, there is nothing to regroup.
        if (start == formatted.length()) {
            return formatted;
        }
        int end = start;
        // Stops at the first character that is neither a digit nor a grouping separator, such as
        // the decimal separator. Everything from there on goes into rest unchanged.
        while (end < formatted.length() && (Character.isDigit(formatted.charAt(end)) || formatted.charAt(end) == groupingSeparator)) {
            end++;
        }
        String prefix = formatted.substring(0, start);
        String digits = formatted.substring(start, end).replace(String.valueOf(groupingSeparator), "");
        String rest = formatted.substring(end);

        StringBuilder grouped = new StringBuilder();
        int length = digits.length();
        // Three digits or fewer need no separator.
        if (length <= 3) {
            grouped.append(digits);
        } else {
            String head = digits.substring(0, length - 3);
            // For "1234567" the head is "1234", which has even length, so firstGroup is 0. The
            // pairs "12" and "34" are followed by ",567", giving "12,34,567". For "123456" the
            // head "123" has odd length, so "1" comes first, then "23", giving "1,23,456".
            int firstGroup = head.length() % 2;
            if (firstGroup > 0) {
                grouped.append(head, 0, firstGroup);
            }
            for (int i = firstGroup; i < head.length(); i += 2) {
                // A separator goes before each pair unless nothing has been written yet, which
                // happens for the first pair of an even-length head.
                if (grouped.length() > 0) {
                    grouped.append(groupingSeparator);
                }
                grouped.append(head, i, i + 2);
            }
            grouped.append(groupingSeparator).append(digits.substring(length - 3));
        }
        return prefix + grouped + rest;
    }

    /**
     * Writes an amount (plain number text such as "1234.50") in words for the document total,
     * like "INR One Thousand Two Hundred Thirty Four and Fifty Paise Only". Indian format counts in
     * lakhs and crores. Without decimals the amount is rounded to a whole number.
     */
    public static String toCurrencyWords(boolean indian, String amount, String currency, boolean withoutDecimals) {
        // An empty or non-numeric amount gives an empty string instead of an exception.
        if (amount == null || amount.trim().isEmpty()) {
            return "";
        }
        BigDecimal value;
        try {
            value = new BigDecimal(amount.trim());
        } catch (NumberFormatException ex) {
            return "";
        }
        // The sign is kept apart, and the words are built from the absolute value.
        boolean negative = value.signum() < 0;
        value = value.abs();
        if (withoutDecimals) {
            value = value.setScale(0, RoundingMode.HALF_UP);
        } else {
            value = value.setScale(2, RoundingMode.HALF_UP);
        }
        long whole = value.longValue();
        // These are the hundredths left after rounding: 1234.50 gives whole 1234 and fraction 50.
        // Without decimals the scale is 0, so the fraction is 0 and no paise or cents part is
        // written.
        int fraction = value.subtract(new BigDecimal(whole)).movePointRight(2).intValue();

        StringBuilder sb = new StringBuilder();
        if (negative) {
            sb.append("Minus ");
        }
        if (currency != null && !currency.isEmpty()) {
            sb.append(currency).append(" ");
        }
        // A zero whole part still writes "Zero": "0.25" with no currency gives "Zero and Twenty
        // Five Cents Only".
        sb.append(whole == 0 ? "Zero" : (indian ? indianWords(whole) : internationalWords(whole)));
        if (fraction > 0) {
            sb.append(" and ").append(belowHundred(fraction)).append(" ");
            // Only "INR", in any letter case, names the fraction Paise. Every other code, and a
            // missing currency, gives Cents.
            sb.append("INR".equalsIgnoreCase(currency) ? "Paise" : "Cents");
        }
        sb.append(" Only");
        return sb.toString();
    }

    private static String indianWords(long number) {
        StringBuilder sb = new StringBuilder();
        // A crore is ten million. A count of 100 crores or more is spelled again in the Indian
        // system, so 1000000000 gives "One Hundred Crore".
        long crores = number / 10000000L;
        long rest = number % 10000000L;
        if (crores > 0) {
            appendWord(sb, crores >= 100 ? indianWords(crores) : belowHundred((int) crores));
            appendWord(sb, "Crore");
        }
        // rest is below ten million here, so the lakh and thousand counts each stay below 100 and
        // fit belowHundred.
        int lakhs = (int) (rest / 100000L);
        rest = rest % 100000L;
        if (lakhs > 0) {
            appendWord(sb, belowHundred(lakhs));
            appendWord(sb, "Lakh");
        }
        int thousands = (int) (rest / 1000L);
        rest = rest % 1000L;
        if (thousands > 0) {
            appendWord(sb, belowHundred(thousands));
            appendWord(sb, "Thousand");
        }
        appendWord(sb, belowThousand((int) rest));
        return sb.toString();
    }

    private static String internationalWords(long number) {
        String result = "";
        int scale = 0;
        // Takes three digits at a time from the right and puts each nonzero group, with its scale
        // word, in front of what is already built. 1002003 builds "Three", then "Two Thousand
        // Three", then "One Million Two Thousand Three". A zero group is skipped, but the scale
        // still moves up.
        while (number > 0) {
            int group = (int) (number % 1000);
            if (group > 0) {
                String words = belowThousand(group);
                if (!THOUSAND_SCALES[scale].isEmpty()) {
                    words = words + " " + THOUSAND_SCALES[scale];
                }
                result = result.isEmpty() ? words : words + " " + result;
            }
            number = number / 1000;
            scale++;
        }
        return result;
    }

    private static String belowThousand(int number) {
        StringBuilder sb = new StringBuilder();
        if (number >= 100) {
            appendWord(sb, UNITS[number / 100]);
            appendWord(sb, "Hundred");
        }
        // A zero remainder gives an empty string that appendWord skips, so 300 is "Three Hundred"
        // with no trailing space.
        appendWord(sb, belowHundred(number % 100));
        return sb.toString();
    }

    private static String belowHundred(int number) {
        if (number < 20) {
            return UNITS[number];
        }
        String tens = TENS[number / 10];
        // Exact tens have no units word: 40 is "Forty" and 42 is "Forty Two".
        return number % 10 == 0 ? tens : tens + " " + UNITS[number % 10];
    }

    private static void appendWord(StringBuilder sb, String word) {
        // Empty words are dropped and a single space goes only between words, so the result has no
        // doubled spaces and none at either end.
        if (word == null || word.isEmpty()) {
            return;
        }
        if (sb.length() > 0) {
            sb.append(' ');
        }
        sb.append(word);
    }
}
