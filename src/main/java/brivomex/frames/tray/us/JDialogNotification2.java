/*
 * Shows a borderless trial reminder laid over a background image: a close icon, a title, a
 * message, a "buy or continue" link row and a checkbox. The constructor builds the components and
 * then centres the dialog on screen. Mouse handlers change the close icon and the link colours on
 * hover. The checkbox writes into the shared Common.settings. The close and buy handlers save
 * those settings before ending the process, while the continue link only disposes the dialog.
 */
package brivomex.frames.tray.us;

import java.awt.Color;

import javax.swing.ImageIcon;

import brivomex.Common;
import brivomex.Config;
import brivomex.SBConstants;

/**
 * Undecorated weekly trial reminder. "Continue the trial" only closes the dialog, so the caller
 * goes on into the program window; the buy link and the close icon end the whole JVM. Ticking
 * "Don't remind me again" stores notification2=true in the settings, which the caller saves and
 * checks before showing this dialog again.
 */
public class JDialogNotification2 extends javax.swing.JDialog {

    /**
     * When modal is true, the caller's setVisible(true) blocks until one of the handlers disposes
     * the dialog or ends the process.
     */
    public JDialogNotification2(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Must run after initComponents, because pack() there gives the dialog its size; a null
        // argument centres it on the screen.
        setLocationRelativeTo(null);
    }

    /**
     * Builds the dialog's components and layout.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        outerPanel = new javax.swing.JPanel();
        contentPanel = new javax.swing.JPanel();
        closeButton = new javax.swing.JLabel();
        titleLabel = new javax.swing.JLabel();
        messageLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        continueButton = new javax.swing.JLabel();
        orLabel = new javax.swing.JLabel();
        buyButton = new javax.swing.JLabel();
        remindCheckBox = new javax.swing.JCheckBox();
        backgroundLabel = new javax.swing.JLabel();

        // A window-system close request behaves like "continue the trial": the dialog is disposed
        // and settings are not saved here.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Has to be set before pack() makes the dialog displayable, since Swing refuses to change
        // decoration on a displayable window.
        setUndecorated(true);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        outerPanel.setBackground(new java.awt.Color(35, 130, 165));
        outerPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(102, 102, 102)));
        outerPanel.setLayout(new java.awt.GridBagLayout());

        contentPanel.setOpaque(false);
        contentPanel.setLayout(new java.awt.GridBagLayout());

        // The path is relative to the process's working directory, so the images folder must sit
        // next to where the program is started.
        closeButton.setIcon(new javax.swing.ImageIcon("./images/buttons/x.png")); // NOI18N
        closeButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        // Acts on press rather than click, so the dialog reacts before the mouse button is
        // released.
        closeButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onCloseClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onCloseExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onCloseEntered(evt);
            }
        });
        // Row 0 of the single column; the NORTHEAST anchor pushes the close icon into the
        // top-right corner of its cell.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        contentPanel.add(closeButton, gridBagConstraints);

        titleLabel.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        titleLabel.setForeground(new java.awt.Color(255, 255, 255));
        titleLabel.setText("Enjoying your trial?");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(10, 30, 5, 30);
        contentPanel.add(titleLabel, gridBagConstraints);

        messageLabel.setFont(new java.awt.Font("Tahoma", 0, 16)); // NOI18N
        messageLabel.setForeground(new java.awt.Color(255, 255, 255));
        messageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        messageLabel.setText("<html><center>You are using the trial version.<br>"
                + "Buy a license to keep issuing invoices and to keep all your clients, products and documents after the trial ends.</center></html>");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // The only vertical weight in the content panel, so any extra height goes to the message
        // row.
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 30, 10, 30);
        contentPanel.add(messageLabel, gridBagConstraints);

        // Transparent so the background shows through behind the two links.
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new java.awt.GridBagLayout());

        // The link row reads left to right as "Buy now", "or", "continue the trial" (gridx 0, 1,
        // 2).
        buyButton.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        buyButton.setForeground(new java.awt.Color(255, 255, 255));
        buyButton.setText("Buy now");
        buyButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        buyButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onBuyClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onBuyExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onBuyEntered(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(buyButton, gridBagConstraints);

        orLabel.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        orLabel.setForeground(new java.awt.Color(255, 255, 255));
        orLabel.setText("or");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 10);
        buttonPanel.add(orLabel, gridBagConstraints);

        continueButton.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        continueButton.setForeground(new java.awt.Color(255, 255, 255));
        continueButton.setText("continue the trial");
        continueButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        continueButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onContinueClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onContinueExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onContinueEntered(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(continueButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        contentPanel.add(buttonPanel, gridBagConstraints);

        remindCheckBox.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        remindCheckBox.setForeground(new java.awt.Color(255, 255, 255));
        remindCheckBox.setText("Don't remind me again");
        // Non-opaque so the background image shows behind the checkbox, as it does behind the
        // panels.
        remindCheckBox.setOpaque(false);
        // Fires on every toggle, so unticking writes the value again rather than leaving the
        // earlier one.
        remindCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onRemindToggled(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 15, 5);
        contentPanel.add(remindCheckBox, gridBagConstraints);

        // The content panel is added before the background label in the same cell, so it is
        // painted above it.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        outerPanel.add(contentPanel, gridBagConstraints);

        // The background shares cell (0,0) with the content panel and both fill it, so the cell
        // takes the larger preferred size of the two and pack() sizes the dialog from that.
        backgroundLabel.setIcon(new javax.swing.ImageIcon("./images/notifiers/notification2.png")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        outerPanel.add(backgroundLabel, gridBagConstraints);

        // No grid position is set, so the outer panel takes the default cell; fill BOTH with
        // weights lets it stretch with the content pane.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(outerPanel, gridBagConstraints);

        // Sizes the dialog to its preferred size, which the constructor's centring call depends
        // on.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Saves settings before exiting, because System.exit skips the caller's own save.
     */
    private void onCloseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onCloseClicked
        Common.saveSettings();
        // System.exit does not return, so nothing after the caller's setVisible runs; the process
        // ends with status -1.
        System.exit(-1);
    }//GEN-LAST:event_onCloseClicked

    private void onCloseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onCloseEntered
        // Swaps to the hover image; onCloseExited puts back the same file set in initComponents,
        // so both paths must change together.
        closeButton.setIcon(new ImageIcon("./images/buttons/x-hover.png"));
    }//GEN-LAST:event_onCloseEntered

    private void onCloseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onCloseExited
        closeButton.setIcon(new ImageIcon("./images/buttons/x.png"));
    }//GEN-LAST:event_onCloseExited

    /**
     * Opens the buy page, then saves settings and ends the process. The link opens before the
     * exit so the browser launch is not cut off.
     */
    private void onBuyClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onBuyClicked
        // Fixed query parameters are appended to the buy URL held in SBConstants.
        Common.openLink(SBConstants.buyUrl + "?utm_source=notifier2&utm_medium=popup&utm_campaign=buynow");
        // Saving here keeps an unsaved "Don't remind me again" tick from being lost when the
        // process ends.
        Common.saveSettings();
        System.exit(-1);
    }//GEN-LAST:event_onBuyClicked

    private void onBuyEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onBuyEntered
        buyButton.setForeground(Color.LIGHT_GRAY);
    }//GEN-LAST:event_onBuyEntered

    private void onBuyExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onBuyExited
        buyButton.setForeground(Color.WHITE);
    }//GEN-LAST:event_onBuyExited

    /**
     * Only changes the settings in memory; the caller saves them after the dialog, and the close
     * and buy paths save them before exiting.
     */
    private void onRemindToggled(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onRemindToggled
        // Stored as the text "true" or "false", never removed, so after any toggle the key is
        // present in the settings.
        Common.settings.setProperty(Config.notification2, remindCheckBox.isSelected() ? "true" : "false");
    }//GEN-LAST:event_onRemindToggled

    /**
     * Only closes the dialog; the caller then opens the program window.
     */
    private void onContinueClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onContinueClicked
        // Disposing the dialog returns control to a caller blocked in a modal setVisible(true).
        dispose();
    }//GEN-LAST:event_onContinueClicked

    private void onContinueEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onContinueEntered
        // The exit handler restores WHITE, the colour set in initComponents; a different start
        // colour would have to change there as well.
        continueButton.setForeground(Color.LIGHT_GRAY);
    }//GEN-LAST:event_onContinueEntered

    private void onContinueExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onContinueExited
        continueButton.setForeground(Color.WHITE);
    }//GEN-LAST:event_onContinueExited

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel backgroundLabel;
    /**
     * The three links are JLabels driven only by mouse listeners, so they cannot be triggered from
     * the keyboard.
     */
    private javax.swing.JLabel buyButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JLabel closeButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JLabel continueButton;
    private javax.swing.JLabel messageLabel;
    private javax.swing.JLabel orLabel;
    private javax.swing.JPanel outerPanel;
    private javax.swing.JCheckBox remindCheckBox;
    private javax.swing.JLabel titleLabel;
    // End of variables declaration//GEN-END:variables
}
