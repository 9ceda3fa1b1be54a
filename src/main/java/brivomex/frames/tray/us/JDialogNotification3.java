/*
 * Shows an undecorated, screen-centred promotional dialog: a background image overlaid with a
 * close icon, a "get" button image and a "choose a different plan" text link, all built as JLabels
 * in initComponents. Each clickable label changes its icon or text colour on mouse enter and exit.
 * A press on any of the three calls Common.saveSettings and then ends the whole JVM with status
 * -1. The two purchase labels first pass a campaign-tagged link to Common.openLink. main can run
 * the dialog on its own and prefers the Nimbus look and feel when it is installed.
 */
package brivomex.frames.tray.us;

import java.awt.Color;

import javax.swing.ImageIcon;

import brivomex.Common;

public class JDialogNotification3 extends javax.swing.JDialog {

    /**
     * modal is passed straight to JDialog; with true, setVisible blocks its caller until the
     * dialog is hidden, disposed or the JVM exits.
     */
    public JDialogNotification3(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Passing null centres the dialog on the screen; this must come after initComponents,
        // because pack there fixes the size that the centring uses.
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
        buttonPanel = new javax.swing.JPanel();
        getButton = new javax.swing.JLabel();
        orLabel = new javax.swing.JLabel();
        choosePlanLabel = new javax.swing.JLabel();
        backgroundLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // An undecorated window has no title bar or close box, so the labels' handlers are the
        // visible way out; DISPOSE_ON_CLOSE covers close requests that come from the window
        // system.
        setUndecorated(true);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        // This grey line border is the only edge the undecorated window draws.
        outerPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(102, 102, 102)));
        outerPanel.setLayout(new java.awt.GridBagLayout());

        // contentPanel is transparent so the background image, which shares its grid cell, shows
        // through behind the labels.
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new java.awt.GridBagLayout());

        // Image paths are relative to the process working directory; ImageIcon does not throw on a
        // missing file, it just yields an empty icon.
        closeButton.setIcon(new javax.swing.ImageIcon("./images/buttons/x.png")); // NOI18N
        closeButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        // mousePressed fires as soon as the button goes down, so the action runs even if the
        // pointer moves off before release.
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
        // Each component gets a fresh GridBagConstraints, so settings such as gridwidth or anchor
        // never carry over into the next cell.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        // Spanning all three columns with non-zero weights gives this cell the panel's spare
        // space, and NORTHEAST pins the icon to the top-right corner inside 5-pixel insets.
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        contentPanel.add(closeButton, gridBagConstraints);

        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new java.awt.GridBagLayout());

        // This idle icon path must match the one onBuyExited restores, or the button changes look
        // after the first hover.
        getButton.setIcon(new javax.swing.ImageIcon("./images/buttons/get.png")); // NOI18N
        getButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        getButton.addMouseListener(new java.awt.event.MouseAdapter() {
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
        buttonPanel.add(getButton, gridBagConstraints);

        // Style 0 is Font.PLAIN, at 18 points.
        orLabel.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        orLabel.setForeground(new java.awt.Color(255, 255, 255));
        orLabel.setText("or");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 10);
        buttonPanel.add(orLabel, gridBagConstraints);

        choosePlanLabel.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        choosePlanLabel.setForeground(new java.awt.Color(255, 255, 255));
        choosePlanLabel.setText("choose a different plan");
        choosePlanLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        choosePlanLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onChoosePlanClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onChoosePlanExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onChoosePlanEntered(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(choosePlanLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Row 1 has no vertical weight, so row 0 above takes all extra height; the button row
        // therefore sits at the bottom of the content panel, 10 pixels above the edge.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
        contentPanel.add(buttonPanel, gridBagConstraints);

        // contentPanel and backgroundLabel cover the same cells and both fill them. contentPanel
        // is added first, so it has the lower child index, and Swing paints it on top of the
        // background.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        outerPanel.add(contentPanel, gridBagConstraints);

        // The background image path comes from Common, and the image's size largely sets the
        // preferred size that pack gives the dialog.
        backgroundLabel.setIcon(new javax.swing.ImageIcon(Common.background3Path));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        outerPanel.add(backgroundLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(outerPanel, gridBagConstraints);

        // pack sizes the window from the preferred sizes set up above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Settings are saved before System.exit, because nothing after the exit call runs; this exit
     * status of -1 is the same in all three press handlers.
     */
    private void onCloseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onCloseClicked
        Common.saveSettings();
        System.exit(-1);
    }//GEN-LAST:event_onCloseClicked

    /**
     * Entering shows x-hover.png and leaving restores x.png, the icon set in initComponents.
     */
    private void onCloseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onCloseEntered
        closeButton.setIcon(new ImageIcon("./images/buttons/x-hover.png"));
    }//GEN-LAST:event_onCloseEntered

    private void onCloseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onCloseExited
        closeButton.setIcon(new ImageIcon("./images/buttons/x.png"));
    }//GEN-LAST:event_onCloseExited

    private void onChoosePlanClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onChoosePlanClicked
        // The link carries the chooseplan campaign tag and is handed to Common.openLink before
        // settings are saved and the JVM exits.
        Common.openLink("http://www.vendor.example/buy-billing-software/?utm_source=notifier3&utm_medium=popup&utm_campaign=chooseplan");
        Common.saveSettings();
        System.exit(-1);
    }//GEN-LAST:event_onChoosePlanClicked

    /**
     * The text link gives hover feedback through colour alone: light grey on enter, and white, its
     * starting colour, on exit.
     */
    private void onChoosePlanEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onChoosePlanEntered
        choosePlanLabel.setForeground(Color.LIGHT_GRAY);
    }//GEN-LAST:event_onChoosePlanEntered

    private void onChoosePlanExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onChoosePlanExited
        choosePlanLabel.setForeground(Color.WHITE);
    }//GEN-LAST:event_onChoosePlanExited

    private void onBuyClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onBuyClicked
        // Same sequence as onChoosePlanClicked, but the link carries the buynow campaign tag.
        Common.openLink("http://www.vendor.example/buy-billing-software/?utm_source=notifier3&utm_medium=popup&utm_campaign=buynow");
        Common.saveSettings();
        System.exit(-1);
    }//GEN-LAST:event_onBuyClicked

    private void onBuyExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onBuyExited
        getButton.setIcon(new ImageIcon("./images/buttons/get.png"));
    }//GEN-LAST:event_onBuyExited

    /**
     * Swapping to geth.png on enter and back to get.png on exit gives the image button its hover
     * look.
     */
    private void onBuyEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onBuyEntered
        getButton.setIcon(new ImageIcon("./images/buttons/geth.png"));
    }//GEN-LAST:event_onBuyEntered

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

        // The loop picks Nimbus if it is among the installed look and feels; if it is not found,
        // nothing changes and the default stays.
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each failure is only logged, so the dialog still opens with whichever look and feel
            // is active.
            java.util.logging.Logger.getLogger(JDialogNotification3.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(JDialogNotification3.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(JDialogNotification3.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(JDialogNotification3.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {

            // The dialog is built on the event dispatch thread, as Swing requires, with a new
            // JFrame that is never shown as its owner.
            public void run() {
                JDialogNotification3 dialog = new JDialogNotification3(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    // A window-system close request ends the JVM with status 0, unlike the -1 used
                    // by the label press handlers.
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                // Because the dialog is modal, this call does not return until the dialog is
                // hidden or disposed.
                dialog.setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel backgroundLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JLabel choosePlanLabel;
    /**
     * closeButton and getButton are JLabels made to act as buttons through a hand cursor and mouse
     * listeners.
     */
    private javax.swing.JLabel closeButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JLabel getButton;
    private javax.swing.JLabel orLabel;
    private javax.swing.JPanel outerPanel;
    // End of variables declaration//GEN-END:variables
}
