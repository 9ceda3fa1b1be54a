/*
 * Builds a row for one company: its name, a logo scaled to at most 60 pixels high, a tinted
 * background when the company is active, and the caller's listener on the Select button.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import brivomex.Company;

/**
 * One company in the switch-company list: its logo, its name and a Select button. The button is
 * a direct child of this panel, so a listener can find the panel, and its company, from the
 * button's parent.
 */
public class JPanelFirma extends javax.swing.JPanel {

    /**
     * Kept as passed, not copied, and returned unchanged by getFirma.
     */
    protected Company firma;
    public JButton selectButton;
    protected javax.swing.JLabel logoLabel;
    protected javax.swing.JLabel nameLabel;

    public JPanelFirma(Company company, ActionListener selectListener) {
        firma = company;
        initComponents();
        nameLabel.setText(company.getName());
        String logoPath = company.getLogoPath();
        // No logo is set for a null, empty or missing path; the label still keeps its 120 by 60
        // size, so rows line up.
        if (logoPath != null && !logoPath.isEmpty() && new File(logoPath).isFile()) {
            ImageIcon logo = new ImageIcon(logoPath);
            if (logo.getIconHeight() > 60) {
                // The width keeps the aspect ratio using integer division: a 300 by 150 logo
                // becomes 120 by 60, and logos up to 60 pixels high are used as they are.
                int width = logo.getIconWidth() * 60 / logo.getIconHeight();
                logo = new ImageIcon(logo.getImage().getScaledInstance(width, 60, Image.SCALE_SMOOTH));
            }
            logoLabel.setIcon(logo);
        }
        // Comes after initComponents, which paints every row white, so the tint wins for the
        // active company.
        if (company.isActive()) {
            setBackground(new Color(232, 241, 246));
        }
        selectButton.addActionListener(selectListener);
    }

    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        logoLabel = new javax.swing.JLabel();
        nameLabel = new javax.swing.JLabel();
        selectButton = new JButton();

        setLayout(new java.awt.GridBagLayout());
        setBackground(Color.WHITE);

        logoLabel.setPreferredSize(new Dimension(120, 60));
        logoLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(logoLabel, gridBagConstraints);

        nameLabel.setFont(new Font("Tahoma", Font.BOLD, 13));
        nameLabel.setForeground(new Color(22, 104, 142));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // The name column takes all spare width, which pushes the Select button to the right edge.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(nameLabel, gridBagConstraints);

        selectButton.setText("Select");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(selectButton, gridBagConstraints);
    }

    public JButton getButton() {
        return selectButton;
    }

    public Company getFirma() {
        return firma;
    }
}
