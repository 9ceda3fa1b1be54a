/*
 * Centres a busy icon and a loading message in a transparent panel.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

/**
 * Panel shown in place of a report table while its rows load.
 */
public class JPanelBusyTable extends javax.swing.JPanel {

    protected javax.swing.JLabel busyLabel;

    public JPanelBusyTable() {
        initComponents();
    }

    private void initComponents() {
        busyLabel = new javax.swing.JLabel();

        setLayout(new java.awt.GridBagLayout());
        // Not opaque, so whatever lies behind the panel shows around the label.
        setOpaque(false);

        busyLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        busyLabel.setForeground(new Color(22, 104, 142));
        busyLabel.setIcon(new ImageIcon("./images/icons/busy2.gif"));
        busyLabel.setText("Loading, please wait...");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        // Default constraints centre the label; the insets keep 30 pixels above and below it and
        // 20 at each side.
        gridBagConstraints.insets = new java.awt.Insets(30, 20, 30, 20);
        add(busyLabel, gridBagConstraints);
    }
}
