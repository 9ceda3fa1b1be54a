/*
 * Shows a fixed-size dialog holding a single clickable image. Common.featureFlag is true from
 * construction until the window closes. A press on the image may open a browser page and always
 * disposes the dialog. One constructor fills the source and campaign placeholders in the built-in
 * template, while the other replaces the template with a given address and always opens it.
 */
package brivomex.frames.tray.india;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;

import javax.swing.ImageIcon;

import brivomex.Common;
import brivomex.utils.SBDesktop;

public class JDialogNotification4 extends javax.swing.JDialog {

    String source = "";
    String campaign = "";
    boolean openBrowser = false;

    /**
     * openLink replaces #source# and #campaign# here. With the second constructor source and
     * campaign stay "", so any placeholders in the given address become empty.
     */
    private String urlTemplate = "https://www.vendor.example/invoice-pricing.html?utm_source=#source#&utm_medium=soft-notifier&utm_campaign=#campaign#";

    public JDialogNotification4(java.awt.Frame parent, boolean modal, ImageIcon icon, boolean openBrowser, String source, String campaign) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(null);
        // With DISPOSE_ON_CLOSE, windowClosed runs after both the close button and openLink's
        // dispose, so either path clears the flag.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                Common.featureFlag = false;
            }
        });
        this.iconLabel.setIcon(icon);

        this.openBrowser = openBrowser;
        this.source = source;
        this.campaign = campaign;
        // Set last, after the listener that will clear it is in place.
        Common.featureFlag = true;
    }

    public JDialogNotification4(java.awt.Frame parent, boolean modal, ImageIcon icon, String url) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(null);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                Common.featureFlag = false;
            }
        });
        this.iconLabel.setIcon(icon);
        // This form always opens the given address on a press.
        this.openBrowser = true;
        this.urlTemplate = url;
        Common.featureFlag = true;
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        panel = new javax.swing.JPanel();
        iconLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Minimum, maximum and preferred sizes are equal and resizing is off, so pack keeps the
        // dialog at 800 by 600.
        setMaximumSize(new java.awt.Dimension(800, 600));
        setMinimumSize(new java.awt.Dimension(800, 600));
        setPreferredSize(new java.awt.Dimension(800, 600));
        setResizable(false);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        panel.setLayout(new java.awt.GridBagLayout());

        iconLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        // Reacts to a mouse press, not a full click.
        iconLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                openLink(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        panel.add(iconLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(panel, gridBagConstraints);

        pack();
    }

    private void openLink(java.awt.event.MouseEvent evt) {
        if (openBrowser) {
            try {
                // A null source or campaign makes replace throw, and a malformed address makes URI
                // throw. Both are printed and swallowed, so the dialog still closes.
                SBDesktop.browse(new URI(urlTemplate.replace("#source#", this.source).replace("#campaign#", this.campaign)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Common.featureFlag = false;
        }
        // Runs even when openBrowser is false, so any press on the image closes the dialog.
        dispose();
    }

    private javax.swing.JLabel iconLabel;
    private javax.swing.JPanel panel;
}
