/*
 * Shows a fixed notice made of labels laid over a background image, with two labels acting as
 * buttons. initComponents nests a transparent content panel above a background label in one cell
 * of a coloured outer panel, then packs the dialog so the constructor can centre it. Each
 * clickable label reacts to mouse press, enter and exit: entering changes its icon or text colour,
 * and leaving restores the look set at build time. The only ways out are the start label, which
 * disposes the dialog, and the close label, which saves settings and ends the program.
 */
package brivomex.frames.tray.us;

import java.awt.Color;

import javax.swing.ImageIcon;

import brivomex.Common;

/**
 * Undecorated first-run reminder, shown when no company has been set up yet. "Start now" only
 * closes the dialog, so the caller goes on into the program window where the company is created;
 * the close icon ends the whole JVM instead.
 */
public class JDialogNotification1 extends javax.swing.JDialog {

    /**
     * When modal is true, the caller's setVisible(true) blocks until the dialog is disposed.
     * Centring must come after initComponents, because the size is known only after pack.
     */
    public JDialogNotification1(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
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
        startButton = new javax.swing.JLabel();
        backgroundLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Must be set before the dialog becomes displayable, or Swing throws
        // IllegalComponentStateException. Without a title bar, the two labels are the only
        // controls the user sees.
        setUndecorated(true);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        outerPanel.setBackground(new java.awt.Color(35, 130, 165));
        outerPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(102, 102, 102)));
        outerPanel.setLayout(new java.awt.GridBagLayout());

        // Not opaque, so the background image and the outer panel's colour show through behind the
        // text.
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new java.awt.GridBagLayout());

        // The image path is relative to the working directory. A missing file gives an empty icon
        // without an exception, which leaves the close control invisible but still clickable.
        closeButton.setIcon(new javax.swing.ImageIcon("./images/buttons/x.png")); // NOI18N
        closeButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        // Acts on mousePressed rather than mouseClicked, so a press alone triggers the action even
        // if the mouse moves before release.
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
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // With weight on the column, the NORTHEAST anchor pushes the icon into the top-right
        // corner of the first row.
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        contentPanel.add(closeButton, gridBagConstraints);

        titleLabel.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        titleLabel.setForeground(new java.awt.Color(255, 255, 255));
        titleLabel.setText("Welcome!");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(10, 30, 5, 30);
        contentPanel.add(titleLabel, gridBagConstraints);

        messageLabel.setFont(new java.awt.Font("Tahoma", 0, 16)); // NOI18N
        messageLabel.setForeground(new java.awt.Color(255, 255, 255));
        messageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // HTML is used so the text can break into two centred lines inside a JLabel.
        messageLabel.setText("<html><center>You have not set up your company yet.<br>"
                + "Add your company details and issue your first invoice in minutes.</center></html>");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // Gives this row the spare vertical space, which pushes the start label down toward the
        // bottom.
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 30, 10, 30);
        contentPanel.add(messageLabel, gridBagConstraints);

        startButton.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        startButton.setForeground(new java.awt.Color(255, 255, 255));
        startButton.setText("Start now");
        startButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        startButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onStartClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onStartExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onStartEntered(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 20, 5);
        contentPanel.add(startButton, gridBagConstraints);

        // The content panel is added before the background label in the same cell, so it is
        // painted above it.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Filling BOTH with weights makes the content panel stretch over the same area as the
        // background label that shares its cell.
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        outerPanel.add(contentPanel, gridBagConstraints);

        backgroundLabel.setIcon(new javax.swing.ImageIcon("./images/notifiers/notification1.png")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        // Both children sit in cell 0,0, so the cell takes the larger of the two preferred sizes,
        // usually the image.
        outerPanel.add(backgroundLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(outerPanel, gridBagConstraints);

        // Sizes the dialog to its preferred layout. The constructor relies on this having happened
        // before it centres the dialog.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Saves settings before exiting, because System.exit skips the caller's own save.
     */
    private void onCloseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onCloseClicked
        Common.saveSettings();
        // Ends the JVM with a nonzero status, so nothing the caller would run after the dialog
        // closes ever runs.
        System.exit(-1);
    }//GEN-LAST:event_onCloseClicked

    private void onCloseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onCloseEntered
        closeButton.setIcon(new ImageIcon("./images/buttons/x-hover.png"));
    }//GEN-LAST:event_onCloseEntered

    private void onCloseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onCloseExited
        // Uses the same path as the initial icon, so the control looks the same after every hover.
        closeButton.setIcon(new ImageIcon("./images/buttons/x.png"));
    }//GEN-LAST:event_onCloseExited

    /**
     * Only closes the dialog; the caller then opens the program window.
     */
    private void onStartClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onStartClicked
        // Disposing makes a modal caller's blocked setVisible return, letting the caller carry on.
        dispose();
    }//GEN-LAST:event_onStartClicked

    private void onStartEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onStartEntered
        startButton.setForeground(Color.LIGHT_GRAY);
    }//GEN-LAST:event_onStartEntered

    private void onStartExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onStartExited
        // Restores the white set at build time, matching the other text on the panel.
        startButton.setForeground(Color.WHITE);
    }//GEN-LAST:event_onStartExited

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel backgroundLabel;
    private javax.swing.JLabel closeButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JLabel messageLabel;
    private javax.swing.JPanel outerPanel;
    private javax.swing.JLabel startButton;
    private javax.swing.JLabel titleLabel;
    // End of variables declaration//GEN-END:variables
}
