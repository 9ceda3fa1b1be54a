/*
 * The panel owns one SBAutoSuggesterJTextArea, built by whichever public constructor is used. It
 * forwards data builder, listeners, selection, text, enabling and focus calls to that area, so
 * callers can treat the panel as the field itself. The area wraps at word boundaries inside a
 * borderless scroll pane. The panel draws the border and copies the area's background, so the two
 * look like one text field.
 */
package brivomex.swingutils.autosuggesters;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Text area twin of SBACPanelTextField: a bordered panel around a scrolled
 * SBAutoSuggesterJTextArea. The panel never takes focus; it hands it to the inner area.
 */
public class SBACPanelTextArea extends JPanel {

    private static final long serialVersionUID = 1L;

    private SBAutoSuggesterJTextArea sbTextArea;
    private JScrollPane scrollPane;

    public SBACPanelTextArea() {
        this(new SBAutoSuggesterJTextArea());
    }

    public SBACPanelTextArea(AutosuggesterDataBuilder dataBuilder) {
        this(new SBAutoSuggesterJTextArea(dataBuilder));
    }

    public SBACPanelTextArea(AutosuggesterDataBuilder dataBuilder, boolean showDeleteButton, boolean addNew) {
        this(new SBAutoSuggesterJTextArea(dataBuilder, showDeleteButton, addNew));
    }

    /**
     * All public constructors end here, so init runs exactly once and only after the area has been
     * assigned.
     */
    private SBACPanelTextArea(SBAutoSuggesterJTextArea area) {
        super();
        this.sbTextArea = area;
        init();
    }

    public void init() {
        // The default size is 120 by 60 px. A layout manager that honours preferred sizes shows
        // about three lines before the scroll pane scrolls.
        this.setPreferredSize(new Dimension(120, 60));
        setLayout(new BorderLayout());
        sbTextArea.setLineWrap(true);
        sbTextArea.setWrapStyleWord(true);
        sbTextArea.setBorder(null);
        scrollPane = new JScrollPane(sbTextArea);
        scrollPane.setBorder(null);
        add(scrollPane, BorderLayout.CENTER);
        // As in SBACPanelTextField, only the panel draws the text-field border.
        this.setBorder((UIManager.getBorder("TextField.border") != null ? UIManager.getBorder("TextField.border") : new JTextField().getBorder()));
        setBackground(sbTextArea.getBackground());
        setFocusable(false);
    }

    public SBAutoSuggesterJTextArea getSbTextArea() {
        return sbTextArea;
    }

    public void setDataBuilder(AutosuggesterDataBuilder dataBuilder) {
        sbTextArea.setDataBuilder(dataBuilder);
    }

    public void setAddNewActionListener(AddNewActionListener listener) {
        sbTextArea.setAddNewActionListener(listener);
    }

    public void setDeleteActionListener(DeleteActionListener listener) {
        sbTextArea.setDeleteActionListener(listener);
    }

    public void selectItem(AutosuggesterItem item, String newWord) {
        sbTextArea.selectItem(item, newWord);
    }

    public void setSelectedItem(String word) {
        sbTextArea.setSelectedItem(word);
    }

    public int getIdOfSelectedItem() {
        return sbTextArea.getIdOfSelectedItem();
    }

    /**
     * Focus listeners are attached to the area, because the panel isn't focusable and receives no
     * focus events of its own.
     */
    public void addFocusListener(FocusListener fl) {
        sbTextArea.addFocusListener(fl);
    }

    public void setText(String text) {
        sbTextArea.setText(text);
        // Moving the caret to 0 scrolls the pane back to the top, so long text is shown from its
        // start.
        sbTextArea.setCaretPosition(0);
    }

    public String getText() {
        return sbTextArea.getText();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the inner area changes state. The panel's own enabled flag is left as it was.
        sbTextArea.setEnabled(enabled);
    }

    public void requestFocus() {
        // Focus requests go to the area through requestFocusInWindow, since the panel refuses
        // focus.
        sbTextArea.requestFocusInWindow();
    }

    public boolean requestFocusInWindow() {
        return sbTextArea.requestFocusInWindow();
    }

    public void setName(String name) {
        super.setName(name);
        // This guard covers calls made before the area is assigned. The area's name is the panel's
        // name with sbTa_ in front; for example, a panel named note gets an area named sbTa_note.
        if (sbTextArea != null) {
            sbTextArea.setName("sbTa_" + this.getName());
        }
    }
}
