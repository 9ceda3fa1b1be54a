/*
 * Builds and shows an undecorated, non-modal startup window as soon as it is constructed. Callers
 * set the bar's maximum through setBarMaximum to the number of steps and call advanceStatus once
 * per step. They must dispose the window themselves, since the close button does nothing.
 */
package brivomex.swingutils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import brivomex.Common;
import brivomex.SBConstants;

/**
 * Startup window: the splash image (or a plain panel when the image file is missing), a progress
 * bar and a status line. It shows itself when created; every advanceStatus moves the bar one
 * step.
 */
public class JDialogSplashScreen extends javax.swing.JDialog {

    protected javax.swing.JLabel imageLabel;
    protected javax.swing.JProgressBar progressBar;
    protected javax.swing.JLabel statusLabel;
    protected javax.swing.JPanel bottomPanel;

    public JDialogSplashScreen() {
        super((java.awt.Frame) null, false);
        initComponents();
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    private void initComponents() {
        imageLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        statusLabel = new javax.swing.JLabel();
        bottomPanel = new javax.swing.JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setUndecorated(true);
        getContentPane().setLayout(new BorderLayout());
        ((javax.swing.JComponent) getContentPane()).setBorder(BorderFactory.createLineBorder(new Color(22, 104, 142), 1));

        String imagePath = Common.indiaEdition ? SBConstants.splashScreenIndiaPath : SBConstants.splashScreenPath;
        // An ImageIcon of a missing file has no size, so the file is checked first and a white 480
        // by 260 block keeps the window's layout.
        if (new File(imagePath).isFile()) {
            imageLabel.setIcon(new ImageIcon(imagePath));
        } else {
            // Plain panel when the image is not installed
            imageLabel.setOpaque(true);
            imageLabel.setBackground(Color.WHITE);
            imageLabel.setPreferredSize(new Dimension(480, 260));
        }
        getContentPane().add(imageLabel, BorderLayout.CENTER);

        bottomPanel.setLayout(new BorderLayout(0, 4));
        bottomPanel.setBackground(Color.WHITE);
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(6, 10, 8, 10));

        progressBar.setMinimum(0);
        progressBar.setValue(0);
        progressBar.setPreferredSize(new Dimension(200, 12));
        bottomPanel.add(progressBar, BorderLayout.NORTH);

        statusLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
        statusLabel.setForeground(new Color(22, 104, 142));
        statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // A single space gives the label a text height, so the window does not grow when the first
        // status appears.
        statusLabel.setText(" ");
        bottomPanel.add(statusLabel, BorderLayout.SOUTH);

        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
    }

    /**
     * JProgressBar's default maximum is 100, so this is called before the first step for the bar
     * to match the real number of steps.
     */
    public void setBarMaximum(int maximum) {
        progressBar.setMaximum(maximum);
    }

    /**
     * Shows the text and moves the bar one step; the bar stops at its maximum.
     */
    public void advanceStatus(String text) {
        advanceStatusColored(text, new Color(22, 104, 142));
    }

    public void advanceStatusColored(String text, Color color) {
        statusLabel.setForeground(color);
        statusLabel.setText(text);
        // The value is capped at the maximum: with a maximum of 3, a fourth call leaves the bar at
        // 3 and only changes the text.
        progressBar.setValue(Math.min(progressBar.getValue() + 1, progressBar.getMaximum()));
        // paintImmediately draws now instead of queueing a repaint, so the update shows even while
        // the caller keeps the event thread busy.
        statusLabel.paintImmediately(statusLabel.getVisibleRect());
        progressBar.paintImmediately(progressBar.getVisibleRect());
    }
}
