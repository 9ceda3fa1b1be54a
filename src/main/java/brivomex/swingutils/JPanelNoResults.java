/*
 * Centres one label with a search icon and a "No results found." message; setLabel and setIcon
 * replace that default text and icon.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Panel shown in place of a table when a search has no results.
 */
public class JPanelNoResults extends javax.swing.JPanel {

    protected javax.swing.JLabel messageLabel;

    public JPanelNoResults() {
        initComponents();
    }

    private void initComponents() {
        messageLabel = new javax.swing.JLabel();

        setLayout(new java.awt.GridBagLayout());

        messageLabel.setFont(new Font("Tahoma", Font.BOLD, 13));
        messageLabel.setForeground(new Color(22, 104, 142));
        messageLabel.setIcon(new ImageIcon("./images/buttons/Search.png"));
        messageLabel.setText("No results found.");
        // A fixed component name, so the label can be looked up by name.
        messageLabel.setName("lNoResults");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        // Default constraints centre the label, with 20 pixels clear on every side.
        gridBagConstraints.insets = new java.awt.Insets(20, 20, 20, 20);
        add(messageLabel, gridBagConstraints);
    }

    public void setLabel(String text) {
        messageLabel.setText(text);
    }

    public void setIcon(Icon icon) {
        messageLabel.setIcon(icon);
    }
}
