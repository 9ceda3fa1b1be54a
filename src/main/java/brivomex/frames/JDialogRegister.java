/*
 * Builds a license order form with a plan combo box and company name, email and telephone fields,
 * which are prefilled from Common.companyDetails when that is set. Every constructor calls
 * initDialog, which creates the widgets first, then installs the plan list and selection, fills
 * the fields, and packs and centres the dialog on its parent. The order button runs onOrder, which
 * checks the name and email, then passes the selected plan text and the trimmed field values to
 * the static placeOrder. Only a true result closes the dialog; otherwise an error message leaves
 * it open with the entered values.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import brivomex.Common;
import brivomex.Messages;
import brivomex.SBConstants;
import brivomex.util.EmailValidator;
import brivomex.util.SBSwingUtils;

/**
 * Orders a license for the open company: the user picks one of the offered plans and gives the
 * contact details the order is placed with. The order goes to the payment server and the license
 * server (see placeOrder); a refused or unanswered order changes nothing about the license.
 */
public class JDialogRegister extends JDialog {

    /**
     * premium: only the premium plans are offered; otherwise the free license is offered first.
     */
    public JDialogRegister(Dialog parent, boolean modal, boolean premium) {
        super(parent, modal);
        // Index 0 picks the first offered plan: FREE when premium is false, the yearly premium
        // plan when it is true.
        initDialog(parent, defaultLicenses(premium), 0);
    }

    /**
     * Same as the Dialog-owned constructor, for a frame owner.
     */
    public JDialogRegister(Frame parent, boolean modal, boolean premium) {
        super(parent, modal);
        initDialog(parent, defaultLicenses(premium), 0);
    }

    /**
     * Offers the given plans with the one at index selected chosen. A null list falls back to the
     * premium plans.
     */
    public JDialogRegister(Dialog parent, boolean modal, String[] licenses, int selected) {
        super(parent, modal);
        // A non-null list is used as given. An out-of-range selected index, such as -1, is skipped
        // in initDialog and keeps the first plan that the combo box model selects by itself.
        initDialog(parent, licenses == null ? defaultLicenses(true) : licenses, selected);
    }

    /**
     * The plan strings serve both as the combo box text and as the license value that placeOrder
     * sends, so the price is written into them here. For example, a yearlyPrice of "1200" turns
     * the first template into "PREMIUM Yearly - 1200 INR".
     */
    private static String[] defaultLicenses(boolean premium) {
        String yearly = "PREMIUM Yearly - x INR".replace("x", Common.yearlyPrice);
        String yearlyInventory = "PREMIUM + Inventory Yearly - x INR".replace("x", Common.premiumInventoryPrice);
        if (premium) {
            return new String[]{yearly, yearlyInventory};
        }
        return new String[]{"FREE", yearly, yearlyInventory};
    }

    /**
     * initComponents must run first, because it creates planCombo and the text fields that the
     * following steps fill.
     */
    private void initDialog(Window parent, String[] licenses, int selected) {
        initComponents();
        // Replaces the empty model left by initComponents; DefaultComboBoxModel selects the first
        // entry of a non-empty array.
        planCombo.setModel(new DefaultComboBoxModel<>(licenses));
        // The bounds check keeps a bad index from throwing. For example, selected 2 with only the
        // two premium plans is skipped.
        if (selected >= 0 && selected < licenses.length) {
            planCombo.setSelectedIndex(selected);
        }
        // The fields are only prefilled; the user can change them, and onOrder reads the fields,
        // not companyDetails.
        if (Common.companyDetails != null) {
            nameField.setText(Common.companyDetails.getName());
            emailField.setText(Common.companyDetails.getEmail());
            phoneField.setText(Common.companyDetails.getTelephone());
        }
        // Sizes the window to its content before centring, so the position is computed from the
        // final size.
        pack();
        this.setLocationRelativeTo(parent);
        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Nests an outer tinted panel, a rounded-border panel and a content panel holding the title
     * row, the four label/field rows and the button row. Only the layout and the listener are set
     * here; the data comes from initDialog.
     */
    private void initComponents() {

        outerPanel = new JPanel();
        borderPanel = new JPanel();
        contentPanel = new JPanel();
        titlePanel = new JPanel();
        titleLabel = new JLabel();
        fieldsPanel = new JPanel();
        planLabel = new JLabel();
        planCombo = new JComboBox<>();
        nameLabel = new JLabel();
        nameField = new JTextField();
        emailLabel = new JLabel();
        emailField = new JTextField();
        phoneLabel = new JLabel();
        phoneField = new JTextField();
        buttonPanel = new JPanel();
        orderButton = new JButton();

        // Closing disposes the window, so each order needs a new dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Activate License");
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
        titleLabel.setText("Choose your license");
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

        fieldsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(203, 209, 213)));
        fieldsPanel.setLayout(new GridBagLayout());

        planLabel.setText("License");
        planCombo.setName("cbLicense");
        // Rows 0 to 3 of fieldsPanel. addRow gives each field the same fixed preferred size, so a
        // long plan name does not widen the combo box.
        addRow(0, planLabel, planCombo);

        nameLabel.setText("Company Name");
        nameField.setName("tfName");
        addRow(1, nameLabel, nameField);

        emailLabel.setText("Email");
        emailField.setName("tfEmail");
        addRow(2, emailLabel, emailField);

        phoneLabel.setText("Telephone");
        phoneField.setName("tfTelephone");
        addRow(3, phoneLabel, phoneField);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        contentPanel.add(fieldsPanel, gridBagConstraints);

        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setLayout(new GridBagLayout());

        // The icon path is relative to the working directory. A missing file leaves the button
        // without an image rather than raising an error.
        orderButton.setIcon(new ImageIcon("./images/buttons/Key.png")); // NOI18N
        orderButton.setText("Order License");
        orderButton.setName("bOrder");
        orderButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onOrder(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(orderButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(buttonPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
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

        // initDialog packs again after the fields are filled.
        pack();
    }

    /**
     * Places one label in column 0 and its field in column 1 of the given row. Only the field cell
     * has horizontal weight, so extra width goes to the field column.
     */
    private void addRow(int row, JLabel label, JComponent field) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(label, gridBagConstraints);

        // A fixed 250 by 20 size keeps all four inputs the same width.
        field.setPreferredSize(new Dimension(250, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(field, gridBagConstraints);
    }

    /**
     * Validation runs before any server call. A name that is blank after trimming, or an email
     * that EmailValidator rejects, shows a warning and sends nothing. The telephone may be empty.
     */
    private void onOrder(ActionEvent evt) {
        if (nameField.getText().trim().isEmpty() || !EmailValidator.isValid(emailField.getText().trim())) {
            Messages.showWarningMessage(this, "Please supply the company name and a valid email address!", "Warning");
            return;
        }
        // placeOrder runs inside this handler and returns only after both servers have answered.
        // The wait cursor marks that time, and setCursor(null) afterwards restores the inherited
        // cursor.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The selected plan string, price text included, is sent as the license value. Each field
        // is trimmed again, so surrounding spaces never reach the servers.
        boolean ordered = placeOrder((String) planCombo.getSelectedItem(), nameField.getText().trim(), emailField.getText().trim(), phoneField.getText().trim());
        setCursor(null);
        if (ordered) {
            Messages.showTickMessage(this, "<html>Your order has been paid and your license confirmed.<br>"
                    + "The license key is sent to <b>" + emailField.getText().trim() + "</b>; please enter it in Help > About.</html>", "Confirmation");
            // The dialog closes only on success; on failure it stays open for another try with the
            // same values.
            this.dispose();
        } else {
            Messages.showCrossMessage(this, "<html>Your order could not be placed: the license server refused the request.<br>"
                    + "Please try again later or write to <b>" + SBConstants.supportEmail + "</b>.</html>", "Error");
        }
    }

    /**
     * Sends the order to the payment server (the purchase address), which answers "paid" or
     * "unpaid"; a paid order is then confirmed by the license server for the company name. True
     * only when both agree; no answer counts as a refusal. Nothing about the license is stored
     * here: the key the vendor sends is entered in the About dialog, where it is checked.
     */
    static boolean placeOrder(String license, String name, String email, String telephone) {
        // The arguments alternate key and value: the four order fields, then the client, product,
        // version and OS details taken from Common.
        String payment = Common.askService(SBConstants.buyUrl, "license", license, "name", name, "email", email,
                "telephone", telephone, "client_id", Common.getClientId(), "product", Common.getProductId(),
                "version", Common.getVersion(), "osType", Common.getOsType());
        // Anything except the exact string "paid", including "unpaid" or null, returns here
        // without asking the license server.
        if (!"paid".equals(payment)) {
            return false;
        }
        // Only the company name is passed on, so the confirmation depends on the name the order
        // was placed with, not on the plan or the email.
        return Common.isValidLicense(name);
    }

    private JPanel borderPanel;
    private JPanel buttonPanel;
    private JPanel contentPanel;
    private JTextField emailField;
    private JLabel emailLabel;
    private JPanel fieldsPanel;
    private JTextField nameField;
    private JLabel nameLabel;
    private JButton orderButton;
    private JPanel outerPanel;
    private JTextField phoneField;
    private JLabel phoneLabel;
    /**
     * Holds the strings given to initDialog; its selected item is the license value that onOrder
     * sends.
     */
    private JComboBox<String> planCombo;
    private JLabel planLabel;
    private JPanel titlePanel;
    private JLabel titleLabel;
}
