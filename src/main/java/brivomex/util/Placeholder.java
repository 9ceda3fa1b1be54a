/*
 * Lays a grey label over a text component and shows it only while the component's document is
 * empty. The constructor copies the component's font and insets so the hint lines up with typed
 * text. It makes the label fill the component through a BorderLayout and listens both for edits
 * and for the document itself being replaced. Each insert or removal checks the length again. A
 * "document" property change moves the listener from the old document to the new one.
 */
package brivomex.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Grey hint text shown inside a text field or area while it is empty.
 */
public class Placeholder extends JLabel implements DocumentListener, PropertyChangeListener {

    private final JTextComponent component;
    /**
     * This is the document currently listened to. It is kept so the listener can be removed from
     * it once the component gets another document.
     */
    private Document document;

    public Placeholder(String text, JTextComponent component) {
        this.component = component;

        setText(text);
        setFont(component.getFont());
        setForeground(Color.GRAY);
        setBorder(new EmptyBorder(component.getInsets()));
        setHorizontalAlignment(JLabel.LEADING);
        // Text areas show the hint at the top, level with their first line, while single-line
        // fields centre it vertically.
        setVerticalAlignment(component instanceof JTextArea ? JLabel.TOP : JLabel.CENTER);

        document = component.getDocument();
        document.addDocumentListener(this);
        component.addPropertyChangeListener("document", this);

        component.setLayout(new BorderLayout());
        component.add(this);
        updateVisibility();
    }

    private void updateVisibility() {
        // The check reads the component's current document rather than the cached field.
        setVisible(component.getDocument().getLength() == 0);
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        updateVisibility();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        updateVisibility();
    }

    /**
     * Attribute changes do not alter the length, so visibility is not checked again.
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * Follows the component when it is given another document.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (document != null) {
            document.removeDocumentListener(this);
        }
        // When the new document is null, the listener stays detached and visibility is left as it
        // was.
        document = component.getDocument();
        if (document != null) {
            document.addDocumentListener(this);
            updateVisibility();
        }
    }
}
