/*
 * Builds and runs a Swing dialog that offers one free and two paid license choices, and records
 * whether a free license was granted. Each constructor ends in initDialog, which has
 * initComponents create the widgets, then adapts the message and the Later button to the reason,
 * fills in the price labels, and sizes and centres the window. The free button goes through
 * onFreePlan to requestFreeLicense, which sends the company and version details to the license
 * service and sets the activated flag that callers read through isActivated after the dialog
 * closes. The two premium buttons share onPremiumPlan and differ only in the index they pass.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import brivomex.Common;
import brivomex.Messages;
import brivomex.SBConstants;
import brivomex.util.SBSwingUtils;

/**
 * Lets the user of the India edition choose a license plan: the free license, which the license
 * server grants, or one of the premium plans, which are ordered through JDialogRegister. A refused
 * request leaves isActivated() false.
 */
public class JDialogChoosePlan extends JDialog {

    /**
     * Opened because the trial or the license is about to end; the user is told so and may leave
     * with "Later".
     */
    private static final int REASON_EXPIRING = 2;

    /**
     * Written only by onFreePlan, and overwritten on each click of the free button; Later and the
     * window's close box dispose the dialog without touching it.
     */
    private boolean activated = false;
    /**
     * Zero unless the three-argument constructor passes a value; only REASON_EXPIRING is tested,
     * so any other value behaves like zero and hides Later.
     */
    private int reason = 0;

    public JDialogChoosePlan(Frame parent, boolean modal) {
        super(parent, modal);
        initDialog(parent);
    }

    public JDialogChoosePlan(Dialog parent, boolean modal) {
        super(parent, modal);
        initDialog(parent);
    }

    public JDialogChoosePlan(Frame parent, boolean modal, int reason) {
        super(parent, modal);
        // Assigned before initDialog, which reads it; in the other order the field would still be
        // zero and Later would always be hidden.
        this.reason = reason;
        initDialog(parent);
    }

    /**
     * Runs once per constructor. initComponents must come first because every field used here is
     * null until then. pack follows the label changes so the window is sized for the final texts,
     * and setLocationRelativeTo follows pack so it centres using that size.
     */
    private void initDialog(Window parent) {
        initComponents();
        // For any other reason the Later button is hidden, so the dialog can only be left by
        // choosing a plan or closing the window.
        if (reason == REASON_EXPIRING) {
            messageLabel.setText("<html>Your trial or license period is about to end.<br>Please choose a plan to keep using the program.</html>");
        } else {
            laterButton.setVisible(false);
        }
        freeButton.setText("FREE");
        // String.replace swaps every "x", and the template has only the lowercase one, so a price
        // of "999" gives "PREMIUM Yearly - 999 INR". The same templates are rebuilt in
        // onPremiumPlan, so the two places must be changed together.
        premiumButton.setText("PREMIUM Yearly - x INR".replace("x", Common.yearlyPrice));
        inventoryButton.setText("PREMIUM + Inventory Yearly - x INR".replace("x", Common.premiumInventoryPrice));
        pack();
        this.setLocationRelativeTo(parent);
        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Builds three nested frames: outerPanel with a 15-pixel margin, borderPanel with a rounded
     * line border, and contentPanel holding the title, plans and button rows in grid rows 0 to 2.
     * Only the plans row has weight in both directions, so any extra height goes there.
     */
    private void initComponents() {

        outerPanel = new JPanel();
        borderPanel = new JPanel();
        contentPanel = new JPanel();
        titlePanel = new JPanel();
        titleLabel = new JLabel();
        plansPanel = new JPanel();
        messageLabel = new JLabel();
        freeButton = new JButton();
        premiumButton = new JButton();
        inventoryButton = new JButton();
        buttonPanel = new JPanel();
        laterButton = new JButton();

        // Closing through the title bar disposes the dialog just as Later does, leaving activated
        // as it was.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Choose Plan");
        getContentPane().setLayout(new GridBagLayout());

        outerPanel.setBackground(new Color(229, 235, 242));
        outerPanel.setLayout(new GridBagLayout());

        borderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        borderPanel.setLayout(new GridBagLayout());

        contentPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        contentPanel.setLayout(new GridBagLayout());

        titlePanel.setBackground(new Color(253, 253, 253));
        titlePanel.setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        titleLabel.setText("Choose your plan");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        titlePanel.add(titleLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(titlePanel, gridBagConstraints);

        plansPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(203, 209, 213)));
        plansPanel.setLayout(new GridBagLayout());

        messageLabel.setText("<html>Please choose the license that fits your business.</html>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        plansPanel.add(messageLabel, gridBagConstraints);

        freeButton.setName("bFree");
        freeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onFreePlan(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 10, 5, 10);
        plansPanel.add(freeButton, gridBagConstraints);

        premiumButton.setName("bPremium");
        premiumButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Index 0 selects the first entry of the array built in onPremiumPlan, the yearly
                // plan; the inventory button passes 1 for the second entry.
                onPremiumPlan(evt, 0);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 10, 5, 10);
        plansPanel.add(premiumButton, gridBagConstraints);

        inventoryButton.setName("bPremiumInventory");
        inventoryButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onPremiumPlan(evt, 1);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        // The last plan button gets a 10-pixel bottom inset instead of 5, which separates it from
        // the button row below.
        plansPanel.add(inventoryButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        contentPanel.add(plansPanel, gridBagConstraints);

        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setLayout(new GridBagLayout());

        laterButton.setText("Later");
        laterButton.setName("bLater");
        laterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Disposes without any request, so activated stays false.
                dispose();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(laterButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(buttonPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        // No gridx or gridy is set; with a single child the default relative placement puts it in
        // the first cell.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        borderPanel.add(contentPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        outerPanel.add(borderPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(outerPanel, gridBagConstraints);

        // This pack sizes the window for the default texts; initDialog packs again after changing
        // them.
        pack();
    }

    /**
     * The free license is granted by the license server for the company name.
     */
    private void onFreePlan(ActionEvent evt) {
        // The request runs synchronously inside the click handler on the event thread, so the wait
        // cursor is set first; setCursor(null) then returns to the cursor inherited from the
        // owner.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // A missing companyDetails sends an empty name rather than failing here.
        activated = requestFreeLicense(Common.companyDetails == null ? "" : Common.companyDetails.getName());
        setCursor(null);
        if (activated) {
            Messages.showTickMessage(this, "<html>Your free license has been granted.<br>"
                    + "The license key is sent to your email address; please enter it in Help > About.</html>", "Confirmation");
            // Only a granted license closes the dialog; on refusal it stays open, so the user can
            // retry or choose a premium plan.
            this.dispose();
        } else {
            Messages.showCrossMessage(this, "<html>The free license could not be activated: the license server refused the request.<br>"
                    + "Please try again later or write to <b>" + SBConstants.supportEmail + "</b>.</html>", "Error");
        }
    }

    /**
     * Both premium plans are offered in the order dialog, with the chosen one selected.
     */
    private void onPremiumPlan(ActionEvent evt, int selected) {
        String yearly = "PREMIUM Yearly - x INR".replace("x", Common.yearlyPrice);
        String yearlyInventory = "PREMIUM + Inventory Yearly - x INR".replace("x", Common.premiumInventoryPrice);
        // The order dialog is modal and owned by this dialog, so setVisible returns only after it
        // closes. This dialog then stays open, and activated is not changed.
        new JDialogRegister(this, true, new String[]{yearly, yearlyInventory}, selected).setVisible(true);
    }

    /**
     * Asks the license server (the free-license address) for a free license for the company,
     * with the fields the company dialog registers a free license with. Granted only when it
     * answers "ok"; a refusal or no answer leaves everything as it is. The key itself is sent by
     * the vendor and entered in the About dialog, where it is checked.
     */
    static boolean requestFreeLicense(String companyName) {
        // After the URL the arguments are passed as name and value pairs. nr_version joins the
        // number and the minor with a dot, so 3 and 2 give "3.2". Address and email fall back to
        // empty when companyDetails is null, and days carries getLicenseStatus for the current
        // connection as text.
        String answer = Common.askService(SBConstants.freeLicenceUrl, "version", Common.getVersion(),
                "nr_version", Common.getVersionNr() + "." + Common.getVersionMinor(), "ref", Common.referrer,
                "osType", Common.getOsType(),
                "addr", Common.companyDetails == null ? "" : Common.companyDetails.getAddress(), "name", companyName,
                "email", Common.companyDetails == null ? "" : Common.companyDetails.getEmail(),
                "days", String.valueOf(Common.getLicenseStatus(Common.connection)));
        // With the constant on the left, a null answer compares false instead of throwing.
        return SBConstants.okStatus.equals(answer);
    }

    /**
     * True only when a license was granted while the dialog was open.
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * All are created in initComponents and are null before it runs; initDialog and the handlers
     * depend on that order.
     */
    private JPanel borderPanel;
    private JPanel buttonPanel;
    private JPanel contentPanel;
    private JButton freeButton;
    private JButton inventoryButton;
    private JButton laterButton;
    private JLabel messageLabel;
    private JPanel outerPanel;
    private JPanel plansPanel;
    private JButton premiumButton;
    private JPanel titlePanel;
    private JLabel titleLabel;
}
