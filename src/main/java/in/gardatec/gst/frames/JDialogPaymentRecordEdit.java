/*
 * Builds a modal form that shows fixed facts about one paid document next to an editable payment
 * amount, then checks the entry when the user presses Save or Enter. The constructor lays out the
 * widgets through initComponents and addRow, keeps the due, payment and available amounts, and
 * fills the labels through format so every number shows at one scale. save checks the typed text
 * against the kept amounts. Only when every check passes does it replace paymentAmount, set
 * modified and dispose. Cancel and closing the window dispose without touching either field.
 */
package in.gardatec.gst.frames;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import brivomex.Common;
import brivomex.Messages;
import brivomex.util.SBSwingUtils;

/**
 * Modal editor for the amount of one payment row of a payment document. It shows the document the
 * row pays (number, date, amount, amount due) and lets the user change the payment amount, within
 * the amount due and the amount still free on the payment document. Callers read
 * getPaymentAmount() after it closes, and only when isModified() is true.
 */
public class JDialogPaymentRecordEdit extends JDialog {

    private static final long serialVersionUID = 4385529806413795720L;
    /**
     * Decimal places used both to show amounts and to round the entry. It stays 2 unless the
     * constructor finds Common.flag set.
     */
    private int precision = 2;
    private BigDecimal amountDue;
    /**
     * Holds the starting amount passed in until save replaces it with a checked entry, so a
     * cancelled dialog still returns the original value.
     */
    private BigDecimal paymentAmount;
    /** What the payment document still has free for this row, its current payment included. */
    private BigDecimal availableAmount;
    /**
     * Set only by a successful save, so it stays false after Cancel, after closing the window and
     * after any failed check.
     */
    private boolean modified = false;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel numberLabel;
    private javax.swing.JLabel numberValueLabel;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JLabel dateValueLabel;
    private javax.swing.JLabel amountLabel;
    private javax.swing.JLabel amountValueLabel;
    private javax.swing.JLabel amountDueLabel;
    private javax.swing.JLabel amountDueValueLabel;
    private javax.swing.JLabel availableLabel;
    private javax.swing.JLabel availableValueLabel;
    private javax.swing.JLabel paymentLabel;
    private javax.swing.JTextField paymentField;
    private javax.swing.JPanel outerPanel;
    private javax.swing.JPanel innerPanel;
    private javax.swing.JPanel titlePanel;
    private javax.swing.JPanel formPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel spacerPanel;

    /**
     * amountDue and availableAmount may be null: format then shows an empty label, and save skips
     * that limit.
     */
    public JDialogPaymentRecordEdit(java.awt.Dialog parent, boolean modal, String invoiceNumber, Date invoiceDate,
            BigDecimal invoiceAmount, BigDecimal amountDue, BigDecimal paymentAmount, BigDecimal availableAmount) {
        super(parent, modal);
        // Must run first, because the labels and the field filled below are null until
        // initComponents creates them.
        initComponents();
        // precision is settled before any format call and before the field is set up, so what is
        // shown and what is accepted share one scale.
        if (Common.flag != null) {
            precision = Common.flag.getDecimals();
        }
        this.amountDue = amountDue;
        this.paymentAmount = paymentAmount;
        this.availableAmount = availableAmount;

        numberValueLabel.setText(invoiceNumber);
        // A null date leaves the label blank rather than failing in the formatter.
        dateValueLabel.setText(invoiceDate != null ? new SimpleDateFormat(Common.dateFormatPattern).format(invoiceDate) : "");
        amountValueLabel.setText(format(invoiceAmount));
        amountDueValueLabel.setText(format(amountDue));
        availableValueLabel.setText(format(availableAmount));
        // The field starts from the current payment at the working scale, so 100.5 with precision
        // 2 shows as "100.50".
        paymentField.setText(format(paymentAmount));

        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.setupTextComponents(this);
        SBSwingUtils.restrictToNumeric(paymentField, precision);
        // Packed again because the labels now hold text, which changes their preferred sizes
        // compared with the empty pack in initComponents.
        pack();
        setLocationRelativeTo(parent);
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Rounds half up to precision and prints without an exponent. With precision 2, 1234.565 shows
     * as "1234.57" and 1E+3 shows as "1000.00". Null gives an empty string.
     */
    private String format(BigDecimal value) {
        if (value == null) {
            return "";
        }
        return value.setScale(precision, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Creates every widget before laying any out. The outer panel holds the inner one with 15
     * pixel insets. The inner panel stacks the title in row 0, the form in row 1 and the buttons
     * in row 2. Only the form row has a vertical weight, so it takes any extra height.
     */
    private void initComponents() {
        outerPanel = new JPanel();
        innerPanel = new JPanel();
        titlePanel = new JPanel();
        titleLabel = new JLabel();
        formPanel = new JPanel();
        numberLabel = new JLabel();
        numberValueLabel = new JLabel();
        dateLabel = new JLabel();
        dateValueLabel = new JLabel();
        amountLabel = new JLabel();
        amountValueLabel = new JLabel();
        amountDueLabel = new JLabel();
        amountDueValueLabel = new JLabel();
        availableLabel = new JLabel();
        availableValueLabel = new JLabel();
        paymentLabel = new JLabel();
        paymentField = new JTextField();
        spacerPanel = new JPanel();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();

        // Closing from the title bar disposes without going through save, so modified stays false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Edit Payment");
        setMinimumSize(new Dimension(425, 330));
        getContentPane().setLayout(new GridBagLayout());

        outerPanel.setBackground(new Color(229, 235, 242));
        outerPanel.setMinimumSize(new Dimension(420, 325));
        outerPanel.setPreferredSize(new Dimension(420, 325));
        outerPanel.setLayout(new GridBagLayout());

        innerPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        innerPanel.setLayout(new GridBagLayout());

        titlePanel.setBackground(new Color(253, 253, 253));
        titlePanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        titlePanel.setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        titleLabel.setText("Edit Payment Amount");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // In this single-column panel any nonzero weight gives the cell the spare width, and the
        // WEST anchor keeps the title at the left.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        titlePanel.add(titleLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        innerPanel.add(titlePanel, gridBagConstraints);

        formPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, new Color(203, 209, 213)));
        formPanel.setLayout(new GridBagLayout());

        numberLabel.setText("Document Number");
        // Rows 0 to 5 follow screen order. addRow puts the caption in column 0 and the value in
        // column 1, so inserting a row means renumbering the rows below it.
        addRow(numberLabel, numberValueLabel, 0);
        dateLabel.setText("Document Date");
        addRow(dateLabel, dateValueLabel, 1);
        amountLabel.setText("Document Amount");
        addRow(amountLabel, amountValueLabel, 2);
        amountDueLabel.setText("Amount Due");
        addRow(amountDueLabel, amountDueValueLabel, 3);
        availableLabel.setText("Amount Available");
        addRow(availableLabel, availableValueLabel, 4);

        paymentLabel.setText("Payment Amount");
        paymentField.setMinimumSize(new Dimension(150, 20));
        paymentField.setPreferredSize(new Dimension(150, 20));
        paymentField.setName("tfPaymentAmount");
        // Enter in the field runs the same save as the button, with the same checks.
        paymentField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                save(evt);
            }
        });
        addRow(paymentLabel, paymentField, 5);

        // This spacer in column 2, row 6 is the only cell with weight in the form, so it absorbs
        // all spare width and height and keeps the six rows packed at the top left.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        formPanel.add(spacerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        innerPanel.add(formPanel, gridBagConstraints);

        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        buttonPanel.setLayout(new GridBagLayout());

        // The relative path is resolved against the working directory. A missing file gives a
        // button without an image, not an exception.
        saveButton.setIcon(new ImageIcon("./images/buttons/ico_check.png"));
        saveButton.setText("Save");
        saveButton.setName("bSave");
        saveButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                save(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Column 0 takes the spare width while Save is anchored east in it, which pushes both
        // buttons to the right edge.
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(saveButton, gridBagConstraints);

        cancelButton.setText("Cancel");
        cancelButton.setName("bCancel");
        cancelButton.addActionListener(new ActionListener() {

            // Leaves paymentAmount and modified as they were.
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(cancelButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // No vertical weight, so the button bar keeps its preferred height when the dialog grows.
        innerPanel.add(buttonPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        outerPanel.add(innerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(outerPanel, gridBagConstraints);

        pack();
    }

    /**
     * Both cells are anchored WEST so that short values stay left instead of centring in a wide
     * column.
     */
    private void addRow(JLabel label, java.awt.Component value, int row) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(label, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(value, gridBagConstraints);
    }

    /**
     * The amount must be a number, not negative, and no greater than the amount due or the amount
     * available on the payment document. A failed check shows a message and keeps the dialog open
     * with modified still false.
     */
    private void save(ActionEvent evt) {
        BigDecimal amount;
        try {
            // The trimmed text is rounded before any comparison, so with precision 2 an entry of
            // "10.004" becomes 10.00 and passes an amount due of 10.00. Empty text also throws
            // NumberFormatException and lands in the catch.
            amount = new BigDecimal(paymentField.getText().trim()).setScale(precision, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            Messages.showMessage(this, "Please supply a valid payment amount", "Error");
            return;
        }
        // Zero passes this check, so a payment can be cleared to 0.
        if (amount.compareTo(BigDecimal.ZERO) < 0) {
            Messages.showMessage(this, "The payment amount cannot be less than zero!", "Error");
            return;
        }
        // compareTo ignores scale, so 10.0 and 10.00 count as equal, and the check is skipped when
        // no amount due was given.
        if (amountDue != null && amount.compareTo(amountDue) > 0) {
            Messages.showMessage(this, "The payment amount cannot be greater than the amount due!", "Error");
            return;
        }
        // availableAmount already includes this row's current payment, so saving the amount
        // unchanged passes here.
        if (availableAmount != null && amount.compareTo(availableAmount) > 0) {
            Messages.showMessage(this, "The payment amount cannot be greater than the amount available!", "Error");
            return;
        }
        // Reached only after all checks. Together with the dispose below, this ends the modal wait
        // in the caller, which can then read the new amount.
        paymentAmount = amount;
        modified = true;
        dispose();
    }

    public boolean isModified() {
        return modified;
    }

    public BigDecimal getPaymentAmount() {
        return paymentAmount;
    }
}
