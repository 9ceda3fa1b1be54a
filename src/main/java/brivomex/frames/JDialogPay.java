/*
 * Shows a payment dialog for one invoice, estimate, bill or debit note: it lists earlier payments
 * as HTML, pre-fills the amount still due, and on Pay checks the entered amount, records a payment
 * and sets the document's is_paid column. The constructors build the widgets in initComponents,
 * then loadDocument stores the document in the matching one of four fields, fills the history and
 * installs a hyperlink listener whose links delete a payment and redraw the list. onPay calls
 * payInvoice, payEstimate, payBill or payDebitNote depending on which field is non-null. Only
 * invoices can be paid from an open credit note, chosen in a second combo, and only invoices and
 * bills get a numbered payment document. The outcome is kept in the modified flag and the message
 * string for whoever opened the dialog.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Bill;
import brivomex.beans.BillPayment;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.CreditNote;
import brivomex.beans.CreditNoteProduct;
import brivomex.beans.DebitNote;
import brivomex.beans.DebitNotePayment;
import brivomex.beans.Estimate;
import brivomex.beans.EstimatePayment;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.Payment;
import brivomex.beans.PaymentDocument;
import brivomex.beans.Vendor;
import brivomex.entities.BillEntity;
import brivomex.entities.CreditNoteEntity;
import brivomex.entities.CreditNoteProductEntity;
import brivomex.entities.DebitNoteEntity;
import brivomex.entities.EstimateEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.jasper.Document;
import brivomex.swingutils.SBDatePicker;
import brivomex.util.SBSwingUtils;

/**
 * Serves one payment session: the constructor loads a single document, and the dialog disposes
 * itself after a successful payment or on Cancel.
 */
public class JDialogPay extends JDialog {
    
    /**
     * Starts at the date the dialog is built; its value becomes the pay date of the Payment and of
     * any payment document.
     */
    SBDatePicker payDatePicker = new SBDatePicker(new Date());
    
    /**
     * loadDocument sets at most one of these four document fields and the rest stay null; onPay
     * tests them in the order invoice, estimate, bill, debit note to pick the pay method.
     */
    private Invoice invoice;
    private Estimate estimate;
    private Bill bill;
    private DebitNote debitNote;
    
    /**
     * Set true after a payment is recorded or a history entry is deleted; onPay clears it first,
     * so a failed Pay leaves it false even if a deletion happened earlier in the same dialog.
     */
    boolean modified = false;
    
    /**
     * Number of fraction digits used for amounts; starts at 2 and is replaced from the latest Flag
     * in loadDocument, keeping 2 if that lookup throws.
     */
    int decimals = 2;
    
    /**
     * Holds DELETED_MESSAGE or PAID_MESSAGE for the last action that changed data, or null if none
     * did.
     */
    private String message;
    
    /**
     * Both texts mention invoices but are also used after estimate, bill and debit note payments
     * and deletions.
     */
    private static final String DELETED_MESSAGE = "You have successfully deleted the invoice payments!";
    private static final String PAID_MESSAGE = "You have successfully paid the invoice!";
  
    /**
     * Hidden until an invoice's payment type becomes "Credit Note"; it holds
     * CreditNoteComboBoxItem entries, and its visibility is what payInvoice checks to take the
     * credit-note path.
     */
    private JComboBox creditNoteCombo;
    private JButton cancelButton;
    private JButton payButton;
    private JComboBox paymentTypeCombo;
    /**
     * Read-only HTML view of earlier payments; its links are the only way this dialog deletes a
     * payment.
     */
    private JEditorPane historyPane;
    private JLabel payDateLabel;
    private JLabel paymentTypeLabel;
    private JLabel amountPaidLabel;
    private JLabel notesLabel;
    private JLabel titleLabel;
    private JLabel historyLabel;
    private JPanel formPanel;
    private JPanel buttonPanel;
    private JPanel outerPanel;
    private JPanel contentPanel;
    private JPanel borderPanel;
    private JPanel payDateHolder;
    private JPanel titlePanel;
    private JPanel historyPanel;
    private JScrollPane historyScrollPane;
    private JScrollPane notesScrollPane;
    private JTextArea notesArea;
    /**
     * Holds the amount to pay as text; the pay methods parse it with the BigDecimal constructor.
     */
    private JTextField amountField;
    private JLabel availableLabel;
    
    private JPanel spacerPanel;

    /**
     * Builds the widgets, then loads the document, and only then packs and centers, so pack runs
     * after the title and history text are set; Escape closes the dialog.
     */
    public JDialogPay(Dialog parent, boolean modal, Document document) {
        super(parent, modal);
        initComponents();

        loadDocument(document);
        
        pack();
        
        setLocationRelativeTo(parent);
        
        SBSwingUtils.closeOnEscape(this);
    }
    
    /**
     * Same sequence as the Dialog-owner constructor, for a Frame owner.
     */
    public JDialogPay(Frame parent, boolean modal, Document document) {
        super(parent, modal);
        initComponents();
        
        loadDocument(document);
        
        pack();
        
        setLocationRelativeTo(parent);
        
        SBSwingUtils.closeOnEscape(this);
    }
    
    /**
     * Fills the form from the document: adds the date picker, reads the decimal count, sets up
     * numeric input, then per document type sets the title, the history HTML and the amount still
     * due, and finally hooks the history's delete links. Must run after initComponents, since
     * every component it touches is created there.
     */
    private void loadDocument(Document document) {
        // The picker is made by a field initializer rather than in initComponents, so it is placed
        // in its holder here.
        payDateHolder.add(payDatePicker);
                
        try {
            // The latest Flag supplies the decimal count; any failure is printed and the default
            // of 2 is kept.
            decimals = Flag.findLatestFlag(Common.connection.getConnection()).getDecimals();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        // Setup the common form elements
        SBSwingUtils.setupTextComponents(this);
        SBSwingUtils.applyFocusBorders(formPanel);
        
        // Must follow the decimals lookup so the loaded count, not the default, is passed on to
        // the amount field.
        SBSwingUtils.restrictToNumeric(amountField, decimals);
        
        // If the document is none of the four handled types, text stays empty and both totals stay
        // zero, so the history is blank and the amount field shows zero at the decimals scale,
        // such as 0.00.
        String text = "";
        BigDecimal totalPaidById = BigDecimal.ZERO;
        BigDecimal totalAll = BigDecimal.ZERO;
        if (document instanceof Invoice) {
            invoice = (Invoice)document;
            estimate = null;
            
            // When the flag says totals carry no decimals, the total is rounded to whole units
            // before the amount due is worked out.
            boolean roundedOff = invoice.getFlag().isTotalWithoutDecimals();
            
            text = InvoicePayment.buildDetailedTooltip(
                Common.connection.getConnection(),
                invoice,
                decimals
            );
        
            // The amount already paid, taken from the database, is subtracted from the total
            // further down.
            totalPaidById = InvoicePayment.sumPaid(
                Common.connection.getConnection(),
                invoice.getId(),
                decimals
            );
        
            // HALF_UP rounding: with decimals 2 a total of 100.455 becomes 100.46; with the
            // no-decimals flag it becomes 100.
            totalAll = invoice.getTotalAll().setScale(roundedOff ? 0 : decimals, RoundingMode.HALF_UP);
            
        } else if (document instanceof Estimate) {
            estimate = (Estimate)document;
            
            // Type p or q picks the title; any other value keeps the default "Pay Invoice" set in
            // initComponents.
            if ("p".equals(estimate.getType())) {
                titleLabel.setText("Pay Proforma Invoice");
            } else if ("q".equals(estimate.getType())) {
                titleLabel.setText("Pay Quotation");
            }
            
            invoice = null;
            
            boolean roundedOff = estimate.getFlag().isTotalWithoutDecimals();
        
            text = EstimatePayment.buildNumberedTooltip(
                Common.connection.getConnection(),
                estimate,
                decimals
            );
        
            // Same role as sumPaid in the invoice branch, using the estimate's id.
            totalPaidById = EstimatePayment.getPaidAmount(
                Common.connection.getConnection(),
                estimate.getId(),
                decimals
            );

            totalAll = estimate.getTotalAll().setScale(roundedOff ? 0 : decimals, RoundingMode.HALF_UP);
        } else if (document instanceof Bill) {
            bill = (Bill)document;
            titleLabel.setText("Pay Bill");
            
            invoice = null;
            estimate = null;
            
            // Bills follow the same steps as invoices, with the title changed to match.
            boolean roundedOff = bill.getFlag().isTotalWithoutDecimals();
        
            text = BillPayment.buildNumberedTooltip(
                Common.connection.getConnection(),
                bill,
                decimals
            );

            totalPaidById = BillPayment.getPaidTotal(
                Common.connection.getConnection(),
                bill.getId(),
                decimals
            );

            totalAll = bill.getTotalAll().setScale(roundedOff ? 0 : decimals, RoundingMode.HALF_UP);
        } else if (document instanceof DebitNote) {
            debitNote = (DebitNote)document;
            titleLabel.setText("Pay Debit Note");
            
            // loadDocument runs once per dialog, so any field not cleared in a branch is still
            // null from construction.
            invoice = null;
            estimate = null;
            bill = null;
            
            boolean roundedOff = debitNote.getFlag().isTotalWithoutDecimals();
        
            text = DebitNotePayment.buildDetailedTooltip(
                Common.connection.getConnection(),
                debitNote,
                decimals
            );
        
            totalPaidById = DebitNotePayment.computePaid(
                Common.connection.getConnection(),
                debitNote.getId(),
                decimals
            );

            totalAll = debitNote.getTotalAll().setScale(roundedOff ? 0 : decimals, RoundingMode.HALF_UP);
        }
        
        // The HTML produced above is where the delete links handled by the listener below come
        // from.
        historyPane.setText(text);
        
        // Pre-fills the amount still due at the decimals scale: a rounded-off total of 100 with
        // 40.00 paid shows 60.00. An overpaid document gives a negative value, which is shown as
        // is.
        amountField.setText(totalAll.subtract(totalPaidById).setScale(decimals, RoundingMode.HALF_UP).toString());
        
        // Focus and selection let typing replace the suggested amount at once.
        amountField.requestFocus();
        amountField.selectAll();
        
        // The anonymous listener needs effectively final copies; they are taken after the branches
        // above, so the one matching document is captured and the others are null.
        final Invoice currentInvoice = invoice;
        final Estimate currentEstimate = estimate;
        final Bill currentBill = bill;
        final DebitNote currentDebitNote = debitNote;
        
        // Links in the history carry a query of key=id pairs; activating one deletes that payment.
        // Only the first recognised key is handled before the method returns, and unknown keys are
        // skipped.
        historyPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent hle)	{
                // Only clicks act; hover enter and exit events are ignored.
                if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
                    try {
                        // Each pair is split at its first '='. A URL with no query, or a pair with
                        // no '=', makes indexOf give -1 and the substring throw, which lands in
                        // the catch below before anything is deleted.
                        String[] pairs = hle.getURL().getQuery().split("&");
                        for (String pair : pairs) {
                            int idx = pair.indexOf("=");
                            if ("invoice_id".equals(pair.substring(0, idx))) {
                                // A non-numeric id makes parseInt throw, which the same catch
                                // swallows.
                                Integer id = Integer.parseInt(pair.substring(idx + 1));

                                InvoicePayment.deleteByPaymentId(id);
                                
                                // The record loaded here supplies both the payment document
                                // checked next and the credit note tested below.
                                InvoicePayment ip = InvoicePayment.findByPaymentId(Common.connection.getConnection(), id);
                                PaymentDocument paymentDocument = new PaymentDocument(ip.getPayDocument());
                                paymentDocument.deleteIfEmpty();
                                
                                // If a credit note was used, ask if the credit note status should revert to "Open"
                                if (ip.getCreditNote() != null &&
                                    Messages.askQuestion(
                                        JDialogPay.this,
                                        "Do you want to restore the Credit Note status to \"Open\"?",
                                        "Information"
                                    ) == 0
                                    ) {
                                    // The stored credit note is not edited in place: a new
                                    // CreditNote is built from it, pointed back at the old id
                                    // through formerId, set to status 0 and detached from the
                                    // invoice payment, then generated with copies of its product
                                    // lines.
                                    CreditNote cn = new CreditNote(ip.getCreditNote());

                                    cn.setFormerId(cn.getId());
                                    cn.setStatus(0);
                                    cn.setInvoicePayment(null);
                                    
                                    // Every product line is copied field by field into a fresh
                                    // CreditNoteProduct so the generated note carries the same
                                    // lines.
                                    for (CreditNoteProductEntity pe : cn.getCreditNoteProducts()) {
                                        CreditNoteProduct cproduct = new CreditNoteProduct();

                                        cproduct.setProduct(pe.getProduct());
                                        cproduct.setName(pe.getName());
                                        cproduct.setDescription(pe.getDescription());
                                        cproduct.setMeasuringUnit(pe.getMeasuringUnit());
                                        cproduct.setPrice(pe.getPrice());
                                        cproduct.setQuantity(pe.getQuantity());
                                        cproduct.setType(pe.getType());
                                        cproduct.setSku(pe.getSku());

                                        // Purchase rate and cess are copied only when present, so
                                        // a null leaves whatever value a new CreditNoteProduct
                                        // starts with.
                                        if (pe.getPurchaseRate() != null)
                                            cproduct.setPurchaseRate(pe.getPurchaseRate());

                                        cproduct.setTax(pe.getTax());

                                        if (pe.getCessPercentage() != null)
                                            cproduct.setCessPercentage(pe.getCessPercentage());

                                        cproduct.setTotalNoTax(pe.getTotalNoTax());
                                        cproduct.setTotalTax(pe.getTotalTax());
                                        cproduct.setTotalAll(pe.getTotalAll());
                                        cproduct.setDiscountPercentage(pe.getDiscountPercentage());
                                        cproduct.setSac(pe.getSac());
                                        cproduct.setHsn(pe.getHsn());
                                        cproduct.setUseInlineDiscount(pe.isUseInlineDiscount());

                                        cn.addProduct(cproduct);
                                    }

                                    // Reached only when the payment had a credit note and the
                                    // question returned 0; because of the && the question is not
                                    // asked at all when there is no credit note, and any other
                                    // answer leaves the credit note untouched.
                                    cn.generate();
                                }
                                
                                // The history is rebuilt from the database so the deleted row
                                // disappears; the text stays empty when the dialog holds no
                                // invoice.
                                String text = "";
                                if (currentInvoice != null) {
                                    text = InvoicePayment.buildDetailedTooltip(
                                        Common.connection.getConnection(),
                                        currentInvoice,
                                        decimals
                                    );
                                }
                                
                                historyPane.setText(text);
                                // A deletion counts as a change even without paying, so the opener
                                // sees modified true and the deleted message; pack then resizes
                                // for the new text.
                                setModified(true);
                                setMessage(DELETED_MESSAGE);
                                pack();
                                // Returning ends the loop, so any later pairs in the same query
                                // are ignored.
                                return;
                            } else if ("estimate_id".equals(pair.substring(0, idx))) {
                                Integer id = Integer.parseInt(pair.substring(idx + 1));

                                // Estimate, bill and debit note links only pass "y" for the id to
                                // a status update, with no payment-document or credit-note
                                // handling, and then redraw the list like the invoice branch.
                                EstimatePayment.updateDeletedStatus(Common.connection.getConnection(), id, "y");
                                
                                String text = "";
                                if (currentEstimate != null) {
                                    text = EstimatePayment.buildNumberedTooltip(
                                        Common.connection.getConnection(),
                                        currentEstimate,
                                        decimals
                                    );
                                }
                                
                                historyPane.setText(text);
                                setModified(true);
                                setMessage(DELETED_MESSAGE);
                                pack();
                                return;
                            } else if ("bill_id".equals(pair.substring(0, idx))) {
                                Integer id = Integer.parseInt(pair.substring(idx + 1));

                                // Bill links follow the estimate pattern, using the bill's own
                                // status update and history builder.
                                BillPayment.updateDeletedStatus(Common.connection.getConnection(), id, "y");
                                
                                String text = "";
                                if (currentBill != null) {
                                    text = BillPayment.buildNumberedTooltip(
                                        Common.connection.getConnection(),
                                        currentBill,
                                        decimals
                                    );
                                }
                                
                                historyPane.setText(text);
                                setModified(true);
                                setMessage(DELETED_MESSAGE);
                                pack();
                                return;
                            } else if ("debit_note_id".equals(pair.substring(0, idx))) {
                                Integer id = Integer.parseInt(pair.substring(idx + 1));

                                // Debit note links call updatePaymentStatus with "y", then rebuild
                                // the debit note history.
                                DebitNotePayment.updatePaymentStatus(Common.connection.getConnection(), id, "y");
                                
                                String text = "";
                                if (currentDebitNote != null) {
                                    text = DebitNotePayment.buildDetailedTooltip(
                                        Common.connection.getConnection(),
                                        currentDebitNote,
                                        decimals
                                    );
                                }
                                
                                historyPane.setText(text);
                                setModified(true);
                                setMessage(DELETED_MESSAGE);
                                pack();
                                return;
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure while parsing the link or touching the database is only
                        // printed, and the steps after the failing one are skipped.
                        ex.printStackTrace();
                    }
                }
            }
        });
        
        // Scroll to top
        historyPane.setCaretPosition(0);
    }
    
    /**
     * Creates and lays out every widget with GridBagLayout. contentPanel stacks, from row 0 down,
     * the title, the form, the History header, the history scroll pane and the buttons; only the
     * scroll pane has weight, so it takes any extra height.
     */
    private void initComponents() {
        outerPanel = new JPanel();
        borderPanel = new JPanel();
        contentPanel = new JPanel();
        historyPanel = new JPanel();
        historyLabel = new JLabel();
        titlePanel = new JPanel();
        titleLabel = new JLabel();
        buttonPanel = new JPanel();
        payButton = new JButton();
        cancelButton = new JButton();
        historyScrollPane = new JScrollPane();
        historyPane = new JEditorPane();
        formPanel = new JPanel();
        payDateLabel = new JLabel();
        payDateHolder = new JPanel();
        amountField = new JTextField();
        amountPaidLabel = new JLabel();
        paymentTypeLabel = new JLabel();
        paymentTypeCombo = new JComboBox<>();
        notesLabel = new JLabel();
        notesScrollPane = new JScrollPane();
        notesArea = new JTextArea();
        availableLabel = new JLabel();
        creditNoteCombo = new JComboBox<>();
        spacerPanel = new JPanel();
        
        // Closing disposes the window, as Cancel and a successful Pay also do.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Payment");
        setMinimumSize(new java.awt.Dimension(392, 263));
        getContentPane().setLayout(new java.awt.GridBagLayout());
        
        // Three nested panels frame the content: 534 wide minus 15-pixel insets on both sides
        // gives the 504 of borderPanel, whose 1-pixel border leaves the 502 of contentPanel.
        outerPanel.setBackground(new Color(229, 235, 242));
        outerPanel.setMinimumSize(new Dimension(534, 351));
        outerPanel.setPreferredSize(new Dimension(534, 351));
        outerPanel.setLayout(new java.awt.GridBagLayout());
        
        borderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        borderPanel.setMinimumSize(new Dimension(504, 321));
        borderPanel.setPreferredSize(new Dimension(504, 321));
        borderPanel.setLayout(new java.awt.GridBagLayout());

        contentPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        contentPanel.setMinimumSize(new Dimension(502, 319));
        contentPanel.setPreferredSize(new Dimension(502, 319));
        contentPanel.setLayout(new java.awt.GridBagLayout());
        
        historyPanel.setBackground(new Color(253, 253, 253));
        historyPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(203, 209, 213)));
        historyPanel.setLayout(new java.awt.GridBagLayout());
        
        historyLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        historyLabel.setText("History");
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        historyPanel.add(historyLabel, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(historyPanel, gridBagConstraints);
        
        titlePanel.setBackground(new Color(253, 253, 253));
        titlePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(203, 209, 213)));
        titlePanel.setLayout(new java.awt.GridBagLayout());
        
        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        // Default title; loadDocument overwrites it for proforma invoices, quotations, bills and
        // debit notes.
        titleLabel.setText("Pay Invoice");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        titlePanel.add(titleLabel, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        contentPanel.add(titlePanel, gridBagConstraints);
        
        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(203, 209, 213)));
        buttonPanel.setLayout(new java.awt.GridBagLayout());
        
        // A relative file path is resolved against the working directory, so the icon only appears
        // when the program starts from the folder that holds images.
        payButton.setIcon(new ImageIcon("./images/buttons/ico_check.png"));
        payButton.setText("Pay");
        // The Pay button is the only route into onPay.
        payButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onPay(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(payButton, gridBagConstraints);
        
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onCancel(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(cancelButton, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        contentPanel.add(buttonPanel, gridBagConstraints);
        
        historyScrollPane.setBorder(null);
        historyScrollPane.setMinimumSize(new Dimension(450, 140));
        historyScrollPane.setPreferredSize(new Dimension(450, 140));

        // JEditorPane only fires hyperlink events while not editable, which the delete links in
        // loadDocument depend on.
        historyPane.setEditable(false);
        historyPane.setBorder(null);
        // HTML content type lets the history text carry those links.
        historyPane.setContentType("text/html");
        historyPane.setFont(new Font("Verdana", 0, 11));
        historyPane.setMinimumSize(new Dimension(106, 180));
        historyPane.setPreferredSize(new Dimension(106, 180));
        historyScrollPane.setViewportView(historyPane);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        contentPanel.add(historyScrollPane, gridBagConstraints);
        
        // Form grid: row 1 payment type, row 2 the hidden credit-note choice, row 3 amount, row 4
        // pay date, all in columns 0 and 1; notes sit in column 3 spanning rows 1 to 4, and
        // spacerPanel at column 4 row 5 takes the spare weight.
        formPanel.setMinimumSize(new Dimension(500, 134));
        formPanel.setPreferredSize(new Dimension(500, 134));
        formPanel.setLayout(new java.awt.GridBagLayout());
        
        payDateLabel.setText("Pay Date");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(payDateLabel, gridBagConstraints);
        
        payDateHolder.setMinimumSize(new Dimension(80, 20));
        payDateHolder.setName("tfData");
        payDateHolder.setPreferredSize(new Dimension(10, 20));
        payDateHolder.setLayout(new BoxLayout(payDateHolder, BoxLayout.LINE_AXIS));
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // ipadx widens the date holder by 120 pixels beyond its preferred width of 10.
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(payDateHolder, gridBagConstraints);
        
        amountField.setMinimumSize(new Dimension(50, 20));
        amountField.setPreferredSize(new Dimension(75, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(amountField, gridBagConstraints);
        
        amountPaidLabel.setText("Amount Paid");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(amountPaidLabel, gridBagConstraints);
        
        paymentTypeLabel.setText("Payment Type");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(paymentTypeLabel, gridBagConstraints);
        
        // The exact "Credit Note" string is compared in onPaymentTypeChanged, so renaming that
        // entry turns off the credit-note path; the selected text is stored as the payment type
        // for every document type.
        paymentTypeCombo.setModel(new DefaultComboBoxModel<>(new String[]{ "Cash", "Cash memo", "Credit Note", "Credit Card", "Check", "Cheque", "Bank Transfer", "Pay slip", "Other" }));
        paymentTypeCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                onPaymentTypeChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(paymentTypeCombo, gridBagConstraints);
        
        notesLabel.setText("Notes");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(notesLabel, gridBagConstraints);
        
        notesScrollPane.setBorder(null);
        notesScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        notesScrollPane.setMinimumSize(new Dimension(150, 50));
        notesScrollPane.setPreferredSize(new Dimension(150, 50));
        notesArea.setColumns(30);
        notesArea.setFont(new Font("Tahoma", 0, 11));
        notesArea.setLineWrap(true);
        notesArea.setRows(3);
        notesArea.setWrapStyleWord(true);
        notesArea.setName("taNotes1");
        notesScrollPane.setViewportView(notesArea);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        // Spanning four rows lets the notes area sit beside the payment type, credit note, amount
        // and pay date rows.
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(notesScrollPane, gridBagConstraints);
        
        // Hidden by default; shown together with creditNoteCombo only for invoices when Credit
        // Note is chosen.
        availableLabel.setText("Available");
        availableLabel.setVisible(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(availableLabel, gridBagConstraints);
        
        creditNoteCombo.setVisible(false);
        creditNoteCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                onCreditNoteSelected(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(creditNoteCombo, gridBagConstraints);
        
        // The weighted spacer in the far corner soaks up extra space so the real fields keep their
        // own sizes.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        formPanel.add(spacerPanel, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        contentPanel.add(formPanel, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        borderPanel.add(contentPanel, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        outerPanel.add(borderPanel, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(outerPanel, gridBagConstraints);

        pack();
    }
    
    /**
     * Shows the wait cursor, calls the pay method for whichever document field is set, and on
     * success records the outcome and disposes. Each pay method resets the cursor itself before
     * returning false, so only the success path clears it here.
     */
    private void onPay(ActionEvent evt) {
        // Reset modified status
        setModified(false);
        
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        boolean success = false;
        
        // If no document field is set, success stays false and nothing is written.
        if (invoice != null) {
            success = payInvoice();
        } else if (estimate != null) {
            success = payEstimate();
        } else if (bill != null) {
            success = payBill();
        } else if (debitNote != null) {
            success = payDebitNote();
        }
            
        if (success) {
            setCursor(null);
            
            setModified(true);
            setMessage(PAID_MESSAGE);
            dispose();
        }
    }
    
    /**
     * Checks and records one invoice payment, returning true only when every step, including the
     * is_paid update, succeeds. Checks run in order: overpayment confirmation, zero amount, then
     * the credit-note rules; each failure refills the amount or moves focus and resets the cursor.
     */
    private boolean payInvoice() {
        boolean isRoundedOff = invoice.getFlag().isTotalWithoutDecimals();
        
        // The paid total is read again when Pay is clicked, so deletions made from the history are
        // counted.
        BigDecimal totalPaidById = InvoicePayment.sumPaid(
            Common.connection.getConnection(),
            invoice.getId(),
            decimals
        );
            
        BigDecimal totalAll = invoice.getTotalAll().setScale(isRoundedOff ? 0 : decimals, RoundingMode.HALF_UP);
            
        BigDecimal paid = BigDecimal.ZERO;
        // Empty or unparsable text makes the BigDecimal constructor throw, leaving paid at zero,
        // which the zero check below then rejects.
        try {
            paid = new BigDecimal(amountField.getText());
        } catch (Exception ex) { }
        
        // Overpayment check: with a total of 100.00, 80.00 already paid and 30.00 entered, 110.00
        // exceeds the total and the user is asked; any answer other than 0 cancels and refills
        // 20.00. Because of the &&, the question is never shown when the total is zero or
        // negative.
        if (totalAll.compareTo(totalPaidById.add(paid)) < 0 && totalAll.compareTo(BigDecimal.ZERO) > 0 &&
            Messages.askQuestion(this, "<html>The total payment is greater than the invoiced amount!<br>Would you like to continue?", "Confirmation") != 0) {

            amountField.setText(totalAll.subtract(totalPaidById).setScale(decimals, RoundingMode.HALF_UP).toString());
            amountField.requestFocus();
            amountField.selectAll();

            setCursor(null);
            
            return false;
        }
        
        // compareTo ignores scale, so 0, 0.0 and 0.00 are all rejected; negative amounts pass this
        // check.
        if (paid.compareTo(BigDecimal.ZERO) == 0) {
            Messages.showWarningMessage(this, "The Amount Paid should not be 0.00!", "Warning");

            amountField.setText(totalAll.subtract(totalPaidById).setScale(decimals, RoundingMode.HALF_UP).toString());
            amountField.requestFocus();
            amountField.selectAll();

            setCursor(null);
            
            return false;
        }
        
        CreditNoteEntity creditNote = null;
        
        // The credit-note path follows the combo's visibility, which onPaymentTypeChanged ties to
        // the Credit Note payment type.
        if (creditNoteCombo.isVisible()) {
            CreditNoteComboBoxItem item = (CreditNoteComboBoxItem)creditNoteCombo.getSelectedItem();
            // A null selection happens when loadCreditNotes has put nothing into the combo.
            if (item == null) {
                Messages.showWarningMessage(this, "There are no available credit notes!", "Warning");
                creditNoteCombo.requestFocus();
                
                setCursor(null);
                
                return false;
            }
            
            if (item.getCreditNote() == null) {
                Messages.showWarningMessage(this, "Selected credit note is not available!", "Warning");
                creditNoteCombo.requestFocus();
                
                setCursor(null);
                
                return false;
            }
            
            // Rounding both to decimals means a note of 30.004 is compared as 30.00.
            BigDecimal creditNoteTotalAll = item.getCreditNote().getTotalAll().setScale(decimals, RoundingMode.HALF_UP);
            paid = paid.setScale(decimals, RoundingMode.HALF_UP);
            
            BigDecimal amountDue = totalAll.subtract(totalPaidById).setScale(decimals, RoundingMode.HALF_UP);
            
            // A credit note worth more than the amount due is refused: with 40.00 due, a 50.00
            // note fails. The note must then be used in full: for a 30.00 note the amount must be
            // exactly 30.00, and entering 25.00 is refused with the field reset to 30.00.
            if (creditNoteTotalAll.compareTo(amountDue) > 0) {
                Messages.showWarningMessage(
                    this,
                    "Credit note total amount is greater than the invoice amount due, you can not use this credit note for the invoice!",
                    "Warning"
                );
                creditNoteCombo.requestFocus();
                
                setCursor(null);
                
                return false;
            }
            
            if (creditNoteTotalAll.compareTo(paid) != 0) {
                Messages.showWarningMessage(this, "The Amount Paid should be " + creditNoteTotalAll + " (from selected credit note)!", "Warning");

                amountField.setText(creditNoteTotalAll.toString());
                amountField.requestFocus();
                amountField.selectAll();
                
                setCursor(null);
                
                return false;
            }
            
            creditNote = item.getCreditNote();
        }
        
        // Create the payments in the DB
        try {
            // The Payment is inserted first and then referenced by the InvoicePayment built below.
            Payment p = new Payment();
            p.setAmount(paid);
            p.setPayDate(payDatePicker.getDate());
            
            // For a credit-note payment the type is the combo item's text, such as "Credit Note
            // #15", so the note number is kept with the payment.
            if (creditNote != null) {
                p.setType(creditNoteCombo.getSelectedItem().toString());
            } else {
                p.setType(paymentTypeCombo.getSelectedItem().toString());
            }
            
            p.setNote(notesArea.getText());
            
            p.insert();
                
            // No insert is called on the InvoicePayment here; it is handed to the payment document
            // through addLazyInvoicePayment before generate runs.
            InvoicePayment ip = new InvoicePayment();
            ip.setAmount(paid);
            ip.setInvoice(invoice);
            ip.setPayment(p);
            ip.setCreditNote(creditNote);
                
            // Generate payment document
            PaymentDocument pd = createInvoicePaymentDocument(ip, new Client(invoice.getClient()));
            pd.generate();
            
            if (creditNote != null) {
                // archiveWithPayment runs only for credit-note payments and only after generate
                // has returned without throwing.
                CreditNote.archiveWithPayment(Common.connection.getConnection(), new CreditNote(creditNote), ip);
            }
        } catch (Exception ex) {
            Messages.showMessage(this, ex.getMessage(), "Error");
            setCursor(null);
            ex.printStackTrace();
            return false;
        }
        
        // is_paid is set in a separate step after the payment is written, for any accepted amount,
        // including one smaller than the amount due.
        try {
            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
            UpdateBuilder<InvoiceEntity, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("is_paid", true);
            updateBuilder.where().eq("id", invoice.getId());
            updateBuilder.update();
            
            return true;
        } catch (Exception ex) {
            Messages.showMessage(this, ex.getMessage(), "Error");
            setCursor(null);
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Builds, but does not generate, a payment document for one invoice payment: number from the
     * "r" sequence of the latest flag, the payment's date and note, the latest company details,
     * and the payment amount as both paid and used, with zero excess and zero bank charges.
     */
    private PaymentDocument createInvoicePaymentDocument(InvoicePayment payment, Client client) {
        Flag activeFlag = getLastFlag();
        
        PaymentDocument pd = new PaymentDocument();
        pd.setNumber(generateNumber(activeFlag, "r"));
        pd.setPayDate(payment.getPayment().getPayDate());
        pd.setCompanyDetails(getLastCompanyDetails());
        pd.setAmountExcessed(BigDecimal.ZERO);
        pd.setAmountPayment(payment.getAmount());
        pd.setAmountUsed(payment.getAmount());
        pd.setNote(payment.getPayment().getNote());
        
        // The colour falls back to last_color when last_color_invoice is unset or empty.
        String color = Common.config.getFlag("last_color_invoice");
        if (color == null || color.length() == 0) {
            color = Common.config.getFlag("last_color");
        }
        
        pd.setColorText(color);
        // The payment type comes from the main combo, so a credit-note payment is labelled "Credit
        // Note" here while its Payment carries the numbered combo text.
        pd.setPaymentType(paymentTypeCombo.getSelectedItem().toString());
        pd.setBankCharges(BigDecimal.ZERO);
        pd.setFlag(activeFlag);
        pd.addLazyInvoicePayment(payment);
        
        assignClient(pd, client);
        
        return pd;
    }
    
    /**
     * Mirrors the invoice version for a bill payment, using the "m" number sequence and
     * assignVendor; it reads the same invoice colour setting.
     */
    private PaymentDocument createBillPaymentDocument(BillPayment payment, Vendor vendor) {
        Flag activeFlag = getLastFlag();
        
        PaymentDocument pd = new PaymentDocument();
        pd.setNumber(generateNumber(activeFlag, "m"));
        pd.setPayDate(payment.getPayment().getPayDate());
        pd.setCompanyDetails(getLastCompanyDetails());
        pd.setAmountExcessed(BigDecimal.ZERO);
        pd.setAmountPayment(payment.getAmount());
        pd.setAmountUsed(payment.getAmount());
        pd.setNote(payment.getPayment().getNote());
        
        String color = Common.config.getFlag("last_color_invoice");
        if (color == null || color.length() == 0) {
            color = Common.config.getFlag("last_color");
        }
        
        pd.setColorText(color);
        pd.setPaymentType(paymentTypeCombo.getSelectedItem().toString());
        pd.setBankCharges(BigDecimal.ZERO);
        pd.setFlag(activeFlag);
        pd.addLazyBillPayment(payment);
        
        assignVendor(pd, vendor);
        
        return pd;
    }
    
    /**
     * Sets type "r" and the client, and copies the client's name into the document's name field;
     * returns the same document it was given.
     */
    private PaymentDocument assignClient(PaymentDocument pd, Client client) {
        pd.setType("r");
        pd.setClient(client);
        pd.setClientName(client.getName());
        
        return pd;
    }
    
    /**
     * Vendor documents reuse the client-name field for the vendor's name and take type "m", the
     * same letter used for their number sequence.
     */
    private PaymentDocument assignVendor(PaymentDocument pd, Vendor vendor) {
        pd.setType("m");
        pd.setVendor(vendor);
        pd.setClientName(vendor.getName());
        
        return pd;
    }
    
    /**
     * Returns null when the lookup throws SQLException, and that null is passed on to
     * generateNumber and setFlag.
     */
    private Flag getLastFlag() {
        Flag flag = null;
        
        try {
            flag = Flag.findLatestFlag(Common.connection.getConnection());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        
        return flag;
    }
    
    /**
     * Returns null when the lookup throws, leaving the document without company details.
     */
    private CompanyDetails getLastCompanyDetails() {
        CompanyDetails companyDetails = null;
        
        try {
            companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return companyDetails;
    }
    
    /**
     * Joins the two strings nextNumber returns, first then second, into the document number; the
     * array must hold at least two elements.
     */
    private String generateNumber(Flag activeFlag, String paymentType) {
        String[] numbers = PaymentDocument.nextNumber(activeFlag, paymentType);
        
        return numbers[0]+numbers[1];
    }
    
    /**
     * Same checks as payInvoice without the credit-note rules, then creates an EstimatePayment
     * with a new Payment and sets is_paid. No payment document is produced, and exceptions are
     * shown but not printed.
     */
    private boolean payEstimate() {
        boolean isRoundedOff = estimate.getFlag().isTotalWithoutDecimals();
            
        BigDecimal totalPaidById = EstimatePayment.getPaidAmount(
            Common.connection.getConnection(),
            estimate.getId(),
            decimals
        );
            
        BigDecimal totalAll = estimate.getTotalAll().setScale(isRoundedOff ? 0 : decimals, RoundingMode.HALF_UP);
            
        BigDecimal paid = BigDecimal.ZERO;
        try {
            paid = new BigDecimal(amountField.getText());
        } catch (Exception ex) { }
        
        // Same overpayment rule as payInvoice, worded for estimates.
        if (totalAll.compareTo(totalPaidById.add(paid)) < 0 && totalAll.compareTo(BigDecimal.ZERO) > 0 &&
            Messages.askQuestion(this, "<html>The total payment is greater than the estimate amount!<br>Would you like to continue?", "Confirmation") != 0) {

            amountField.setText(totalAll.subtract(totalPaidById).setScale(decimals, RoundingMode.HALF_UP).toString());
            amountField.requestFocus();
            amountField.selectAll();

            setCursor(null);
            
            return false;
        }
        
        if (paid.compareTo(BigDecimal.ZERO) == 0) {
            Messages.showWarningMessage(this, "The Amount Paid should not be 0.00!", "Warning");

            amountField.setText(totalAll.subtract(totalPaidById).setScale(decimals, RoundingMode.HALF_UP).toString());
            amountField.requestFocus();
            amountField.selectAll();

            setCursor(null);
            
            return false;
        }
        
        // Create the payments in the DB
        try {
            Payment p = new Payment();
            p.setAmount(paid);
            p.setPayDate(payDatePicker.getDate());
            // Estimates always take the type from the main combo; choosing Credit Note here only
            // records that text, as the credit-note combo is never shown for non-invoices.
            p.setType(paymentTypeCombo.getSelectedItem().toString());
            p.setNote(notesArea.getText());
                
            EstimatePayment ep = new EstimatePayment();
            ep.setAmount(paid);
            ep.setEstimate(estimate);
            ep.setPayment(p);
            // create() is called on the EstimatePayment only; no insert is called on p in this
            // method.
            ep.create();
        } catch (Exception ex) {
            Messages.showMessage(this, ex.getMessage(), "Error");
            setCursor(null);
            return false;
        }
        
        try {
            Dao<EstimateEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
            UpdateBuilder<EstimateEntity, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("is_paid", true);
            updateBuilder.where().eq("id", estimate.getId());
            updateBuilder.update();
            
            return true;
        } catch (Exception ex) {
            Messages.showMessage(this, ex.getMessage(), "Error");
            setCursor(null);
            return false;
        }
    }
    
    /**
     * Checks the amount like payEstimate, then builds a BillPayment with a vendor payment
     * document, generates it, and sets is_paid on the bill.
     */
    private boolean payBill() {
        boolean isRoundedOff = bill.getFlag().isTotalWithoutDecimals();
            
        BigDecimal totalPaidById = BillPayment.getPaidTotal(
            Common.connection.getConnection(),
            bill.getId(),
            decimals
        );
            
        BigDecimal totalAll = bill.getTotalAll().setScale(isRoundedOff ? 0 : decimals, RoundingMode.HALF_UP);
            
        BigDecimal paid = BigDecimal.ZERO;
        try {
            paid = new BigDecimal(amountField.getText());
        } catch (Exception ex) { }
        
        if (totalAll.compareTo(totalPaidById.add(paid)) < 0 && totalAll.compareTo(BigDecimal.ZERO) > 0 &&
            Messages.askQuestion(this, "<html>The total payment is greater than the billed amount!<br>Would you like to continue?", "Confirmation") != 0) {

            amountField.setText(totalAll.subtract(totalPaidById).setScale(decimals, RoundingMode.HALF_UP).toString());
            amountField.requestFocus();
            amountField.selectAll();

            setCursor(null);
            
            return false;
        }
        
        if (paid.compareTo(BigDecimal.ZERO) == 0) {
            Messages.showWarningMessage(this, "The Amount Paid should not be 0.00!", "Warning");

            amountField.setText(totalAll.subtract(totalPaidById).setScale(decimals, RoundingMode.HALF_UP).toString());
            amountField.requestFocus();
            amountField.selectAll();

            setCursor(null);
            
            return false;
        }
        
        // Create the payments in the DB
        try {
            Payment p = new Payment();
            p.setAmount(paid);
            p.setPayDate(payDatePicker.getDate());
            p.setType(paymentTypeCombo.getSelectedItem().toString());
            p.setNote(notesArea.getText());
                
            BillPayment bp = new BillPayment();
            bp.setAmount(paid);
            bp.setBill(bill);
            bp.setPayment(p);
            
            // No insert is called on p or bp in this method; both are handed to the payment
            // document before generate.
            PaymentDocument pd = createBillPaymentDocument(bp, new Vendor(bill.getVendor()));
            pd.generate();
        } catch (Exception ex) {
            Messages.showMessage(this, ex.getMessage(), "Error");
            setCursor(null);
            return false;
        }
        
        try {
            Dao<BillEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);
            UpdateBuilder<BillEntity, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("is_paid", true);
            updateBuilder.where().eq("id", bill.getId());
            updateBuilder.update();
            
            return true;
        } catch (Exception ex) {
            Messages.showMessage(this, ex.getMessage(), "Error");
            setCursor(null);
            return false;
        }
    }
    
    /**
     * Same checks as payEstimate; the DebitNotePayment is inserted directly with no payment
     * document, then the debit note's is_paid is set.
     */
    private boolean payDebitNote() {
        boolean isRoundedOff = debitNote.getFlag().isTotalWithoutDecimals();
            
        BigDecimal totalPaidById = DebitNotePayment.computePaid(
            Common.connection.getConnection(),
            debitNote.getId(),
            decimals
        );
            
        BigDecimal totalAll = debitNote.getTotalAll().setScale(isRoundedOff ? 0 : decimals, RoundingMode.HALF_UP);
            
        BigDecimal paid = BigDecimal.ZERO;
        try {
            paid = new BigDecimal(amountField.getText());
        } catch (Exception ex) { }
        
        if (totalAll.compareTo(totalPaidById.add(paid)) < 0 && totalAll.compareTo(BigDecimal.ZERO) > 0 &&
            Messages.askQuestion(this, "<html>The total payment is greater than the debit note amount!<br>Would you like to continue?", "Confirmation") != 0) {

            amountField.setText(totalAll.subtract(totalPaidById).setScale(decimals, RoundingMode.HALF_UP).toString());
            amountField.requestFocus();
            amountField.selectAll();

            setCursor(null);
            
            return false;
        }
        
        if (paid.compareTo(BigDecimal.ZERO) == 0) {
            Messages.showWarningMessage(this, "The Amount Paid should not be 0.00!", "Warning");

            amountField.setText(totalAll.subtract(totalPaidById).setScale(decimals, RoundingMode.HALF_UP).toString());
            amountField.requestFocus();
            amountField.selectAll();

            setCursor(null);
            
            return false;
        }
        
        // Create the payments in the DB
        try {
            Payment p = new Payment();
            p.setAmount(paid);
            p.setPayDate(payDatePicker.getDate());
            p.setType(paymentTypeCombo.getSelectedItem().toString());
            p.setNote(notesArea.getText());
                
            DebitNotePayment bp = new DebitNotePayment();
            bp.setAmount(paid);
            bp.setDebitNote(debitNote);
            bp.setPayment(p);
            
            bp.insert();
        } catch (Exception ex) {
            Messages.showMessage(this, ex.getMessage(), "Error");
            setCursor(null);
            return false;
        }
        
        try {
            Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), DebitNoteEntity.class);
            UpdateBuilder<DebitNoteEntity, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("is_paid", true);
            updateBuilder.where().eq("id", debitNote.getId());
            updateBuilder.update();
            
            return true;
        } catch (Exception ex) {
            Messages.showMessage(this, ex.getMessage(), "Error");
            setCursor(null);
            return false;
        }
    }
    
    /**
     * Closes without writing; modified and message keep whatever earlier history deletions set.
     */
    private void onCancel(ActionEvent evt) {
        dispose();
    }
    
    /**
     * On a new selection, copies the chosen note's total into the amount field, or 0.00 when the
     * item has no note. The total is shown unrounded and is only rounded when payInvoice compares
     * it. Errors such as a null selection are printed, and focus still moves to the amount.
     */
    private void onCreditNoteSelected(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            try {
                CreditNoteComboBoxItem item = (CreditNoteComboBoxItem)creditNoteCombo.getSelectedItem();
                if (item.getCreditNote() != null) {
                    amountField.setText(item.getCreditNote().getTotalAll().toString());
                } else {
                    amountField.setText("0.00");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
            amountField.requestFocus();
        }
    }
    
    /**
     * Reacts only to SELECTED events and only while an invoice is loaded. Choosing Credit Note
     * shows the credit-note controls and reloads the client's open notes every time; choosing
     * anything else hides them, which also turns off the credit-note path in payInvoice.
     */
    private void onPaymentTypeChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED &&
            "Credit Note".equals(paymentTypeCombo.getSelectedItem()) &&
            invoice != null) {

            // The wait cursor covers the database lookup in loadCreditNotes.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            availableLabel.setVisible(true);
            creditNoteCombo.setVisible(true);
            
            loadCreditNotes();

            setCursor(null);
        } else if (evt.getStateChange() == ItemEvent.SELECTED &&
            !"Credit Note".equals(paymentTypeCombo.getSelectedItem()) &&
            invoice != null) {
            
            availableLabel.setVisible(false);
            creditNoteCombo.setVisible(false);
        }
    }
    
    /**
     * Fetches the client's open credit notes, passing whether the gst_activated setting is exactly
     * "true", and replaces the combo model with one labelled item per note. When nothing is found
     * the previous model stays as it was.
     */
    private void loadCreditNotes() {
        List<CreditNoteEntity> creditNotes = CreditNote.findOpenByClient(
            Common.connection.getConnection(),
            "true".equals(Common.config.getFlag("gst_activated")),
            invoice.getClient().getId()
        );

        if (!creditNotes.isEmpty()) {
            List<CreditNoteComboBoxItem> itemsList = new ArrayList<>();
            
            for (CreditNoteEntity entity : creditNotes) {
                // Labels read "Credit Note #" plus the number; this text becomes the Payment type
                // in payInvoice.
                itemsList.add(new CreditNoteComboBoxItem("Credit Note #"+entity.getNumber(), entity));
            }
            
            CreditNoteComboBoxItem[] items = new CreditNoteComboBoxItem[itemsList.size()];
            items = itemsList.toArray(items);
            
            // A DefaultComboBoxModel built from a non-empty array selects its first item, so the
            // amount is filled from that note just below.
            creditNoteCombo.setModel(new DefaultComboBoxModel<>(items));
            
            if (!itemsList.isEmpty()) {
                try {
                    CreditNoteComboBoxItem item = (CreditNoteComboBoxItem)creditNoteCombo.getSelectedItem();
                    if (item.getCreditNote() != null) {
                        amountField.setText(item.getCreditNote().getTotalAll().toString());
                    } else {
                        amountField.setText("0.00");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Focus moves to the amount so the prefilled note total can be checked or edited.
                amountField.requestFocus();
            }
        }
    }
    
    /**
     * Reports whether this dialog changed data; read together with getMessage.
     */
    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
    
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    
    /**
     * Pairs a display label with a credit-note entity for the combo; toString supplies the text
     * the combo shows and payInvoice stores as the payment type.
     */
    private class CreditNoteComboBoxItem {
        private String creditNoteNumber;
        private CreditNoteEntity creditNote;

        public CreditNoteComboBoxItem(String creditNoteNumber, CreditNoteEntity creditNote) {
            this.creditNoteNumber = creditNoteNumber;
            this.creditNote = creditNote;
        }

        public CreditNoteEntity getCreditNote() {
            return creditNote;
        }

        public void setCreditNote(CreditNoteEntity creditNote) {
            this.creditNote = creditNote;
        }

        public String getCreditNoteNumber() {
            return creditNoteNumber;
        }

        public void setCreditNoteNumber(String creditNoteNumber) {
            this.creditNoteNumber = creditNoteNumber;
        }

        @Override
        public String toString() {
            // A null label shows as an empty string, and surrounding whitespace is trimmed.
            return creditNoteNumber != null ? creditNoteNumber.trim() : "";
        }

        /**
         * Two items are equal when their labels match and either both notes are null or their ids
         * compare equal with ==.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final CreditNoteComboBoxItem other = (CreditNoteComboBoxItem) obj;
            if ((this.creditNoteNumber == null) ? (other.creditNoteNumber != null) : !this.creditNoteNumber.equals(other.creditNoteNumber)) {
                return false;
            }
            if (this.creditNote == null) {
                return other.creditNote == null;
            } else {
                return this.creditNote.getId() == other.creditNote.getId();
            }
        }

        /**
         * Mixes the label's hash and the note id with multiplier 97 from seed 7: for a null label
         * and a note with id 5, 97 times 679 plus 5 gives 65868. Items equal under equals share
         * label and id, so they share this hash.
         */
        @Override
        public int hashCode() {
            int hash = 7;
            hash = 97 * hash + (this.creditNoteNumber != null ? this.creditNoteNumber.hashCode() : 0);
            if (this.creditNote != null) {
                hash = 97 * hash + this.creditNote.getId();
            }
            return hash;
        }
    }
}
