package brivomex.swingutils;

import java.awt.Color;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Text area that turns grey while it is not editable, the same as a read-only text field.
 */
public class JTABackground extends JTextArea {

    private static final Color READ_ONLY_COLOR = new Color(240, 240, 240);

    public JTABackground() {
        super();
    }

    @Override
    public void setEditable(boolean editable) {
        // The constructor does not call this, so a new area keeps the look-and-feel background
        // until the first setEditable.
        super.setEditable(editable);
        // This is read on every call; when the key is absent, white is used.
        Color editableColor = UIManager.getColor("TextArea.background");
        setBackground(editable ? (editableColor == null ? Color.WHITE : editableColor) : READ_ONLY_COLOR);
    }
}
