package brivomex.swingutils;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field document that refuses text beyond a maximum length.
 */
public class JTextFieldLimit extends PlainDocument {

    private final int limit;

    public JTextFieldLimit(int limit) {
        super();
        this.limit = limit;
    }

    /**
     * An insert that would make the text longer than the limit is dropped whole.
     */
    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        // A null insert does nothing.
        if (str == null) {
            return;
        }
        // The whole text length is checked, wherever the insert goes. With limit 5 and "abc"
        // present, "de" is accepted, but "def" is dropped entirely, not cut to "de".
        if ((getLength() + str.length()) <= limit) {
            super.insertString(offset, str, attr);
        }
    }
}
