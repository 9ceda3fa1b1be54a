package brivomex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits text at the matches of a regular expression. The text between matches comes out as
 * tokens; with returnDelims the matches themselves come out too, in text order. Empty pieces are
 * skipped.
 */
public class RETokenizer implements Iterator<String> {

    private final List<String> tokens = new ArrayList<>();
    private int index;

    public RETokenizer(CharSequence input, String patternStr, boolean returnDelims) {
        // A null input is read as empty text and gives no tokens.
        CharSequence text = input == null ? "" : input;
        Matcher matcher = Pattern.compile(patternStr).matcher(text);
        int position = 0;
        while (matcher.find()) {
            // Zero-length matches are skipped without moving position, so the text around them
            // stays in one token: pattern "x*" on "ab" gives just "ab".
            if (matcher.end() == matcher.start()) {
                continue;
            }
            addToken(text.subSequence(position, matcher.start()).toString());
            if (returnDelims) {
                addToken(matcher.group());
            }
            position = matcher.end();
        }
        // Adds the text after the last match, or the whole text when nothing matched.
        addToken(text.subSequence(position, text.length()).toString());
    }

    private void addToken(String token) {
        if (!token.isEmpty()) {
            tokens.add(token);
        }
    }

    @Override
    public boolean hasNext() {
        return index < tokens.size();
    }

    @Override
    public String next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return tokens.get(index++);
    }
}
