/*
 * Shows a dialog where the user picks a kind of invoice for a Document, then passes the document
 * and a one-letter type code to an invoice-issuing dialog. The constructor builds the form with
 * initComponents, then replaces the title and instruction text and sets four radio labels from the
 * document's flag object. Selecting any radio in the shared ButtonGroup enables the Make Invoice
 * button through updateMakeButtonState. Pressing it runs InvoiceAction on a new thread, which
 * reads the code from getInvoiceType, opens the GST or non-GST issue dialog according to the
 * gst_activated configuration flag, and finally disposes this dialog.
 */
package brivomex.frames;

import in.gardatec.gst.frames.JDialogIssueGstInvoice;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Estimate;
import brivomex.jasper.Document;

/**
 * Owned by a parent Dialog. The document field supplies the radio labels and is cast to Estimate
 * when the invoice is issued. parentDialog becomes the owner of the non-GST issue dialog.
 */
public class JDialogChooseInvoiceType extends JDialog {

    /** Document under consideration */
    private Document document;

    /** Parent Dialog */
    private Dialog parentDialog;

    /**
     * Starts disabled and is enabled by updateMakeButtonState once any radio is selected;
     * InvoiceAction disables it again while the issue dialog is open.
     */
    private JButton makeInvoiceButton;
    /**
     * Holds all five radio buttons, so at most one is selected at a time; clicking the selected
     * one again does not clear it, so once a choice is made the selection can move but not vanish.
     */
    private ButtonGroup invoiceTypeGroup;
    private JLabel instructionLabel;
    private JPanel buttonPanel;
    /**
     * Three stacked rows: labelPanel at gridy 0, radioPanel at gridy 1 and buttonPanel at gridy 2.
     */
    private JPanel contentPanel;
    private JPanel radioPanel;
    private JPanel outerPanel;
    private JPanel borderPanel;
    private JPanel labelPanel;
    /**
     * Its text is fixed in initComponents rather than taken from the document's flag labels, and
     * it maps to type code b.
     */
    private JRadioButton billOfSupplyRadio;
    private JRadioButton exciseInvoiceRadio;
    /**
     * Plain invoice option, mapped to type code s; unlike the other three flag-labelled radios it
     * is not hidden by the GST check.
     */
    private JRadioButton invoiceRadio;
    private JRadioButton retailInvoiceRadio;
    /**
     * Shown only when GST is not activated, like the retail and excise radios; maps to type code
     * t.
     */
    private JRadioButton taxInvoiceRadio;

    /**
     * parent is also kept as the owner for the non-GST issue dialog. document must return a
     * non-null flag object, since its labels are read here, and must be an Estimate for issuing to
     * succeed.
     */
    public JDialogChooseInvoiceType(Dialog parent, Document document, boolean modal) {
        super(parent, modal);

        this.parentDialog = parent;
        this.document = document;

        // initComponents must run first: it creates every component configured below, and using
        // them earlier would throw NullPointerException.
        initComponents();
        setLocationRelativeTo(parent);
        // Overrides the title set inside initComponents.
        setTitle("Convert to Invoice");

        //Set text for components
        instructionLabel.setText("Choose the type of invoice you want");

        // The button's only listener; it starts disabled because no radio is selected yet.
        makeInvoiceButton.addActionListener(new InvoiceAction());
        makeInvoiceButton.setEnabled(false);

        //Now set the labels - fetch them from document
        invoiceRadio.setText(document.getFlag().getInvoiceLabel());
        // The tax, retail and excise labels are set even when the GST check in initComponents has
        // hidden those radios.
        taxInvoiceRadio.setText(document.getFlag().getTaxInvoiceLabel());
        retailInvoiceRadio.setText(document.getFlag().getRetailInvoiceLabel());
        exciseInvoiceRadio.setText(document.getFlag().getExciseInvoiceLabel());
    }

    private void initComponents() {
        invoiceTypeGroup = new ButtonGroup();
        outerPanel = new JPanel();
        borderPanel = new JPanel();
        contentPanel = new JPanel();
        radioPanel = new JPanel();
        invoiceRadio = new JRadioButton();
        taxInvoiceRadio = new JRadioButton();
        retailInvoiceRadio = new JRadioButton();
        exciseInvoiceRadio = new JRadioButton();
        billOfSupplyRadio = new JRadioButton();
        buttonPanel = new JPanel();
        makeInvoiceButton = new JButton();
        labelPanel = new JPanel();
        instructionLabel = new JLabel();
        // Closing the window disposes it without running InvoiceAction, so no invoice is made.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Print document");
        // The same 356x256 size is given to outerPanel, which holds the 300x200 bordered block,
        // the 296x134 radio area and the 270x25 label strip.
        setMinimumSize(new Dimension(356, 256));
        getContentPane().setLayout(new GridBagLayout());
        outerPanel.setBackground(new Color(229, 235, 242));
        outerPanel.setMinimumSize(new Dimension(356, 256));
        outerPanel.setPreferredSize(new Dimension(356, 256));
        outerPanel.setLayout(new GridBagLayout());
        borderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        borderPanel.setMinimumSize(new Dimension(300, 200));
        borderPanel.setPreferredSize(new Dimension(300, 200));
        borderPanel.setLayout(new GridBagLayout());
        contentPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        contentPanel.setMinimumSize(new Dimension(300, 200));
        contentPanel.setPreferredSize(new Dimension(300, 200));
        contentPanel.setLayout(new GridBagLayout());
        radioPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(203, 209, 213)));
        radioPanel.setMinimumSize(new Dimension(296, 134));
        radioPanel.setPreferredSize(new Dimension(296, 134));
        radioPanel.setLayout(new GridBagLayout());
        invoiceTypeGroup.add(invoiceRadio);
        invoiceRadio.setFont(new Font("Lucida Grande", 0, 14));
        invoiceRadio.setMaximumSize(new Dimension(120, 23));
        invoiceRadio.setMinimumSize(new Dimension(120, 23));
        invoiceRadio.setPreferredSize(new Dimension(120, 23));
        // Each radio's listener only re-evaluates the make button; the chosen type is read later,
        // at click time, from the selection itself.
        invoiceRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onInvoiceSelected(evt);
            }
        });
        // Each radio gets a fresh constraints object with the next gridy, stacking the options in
        // one column: invoice, tax, retail, excise, bill of supply.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        radioPanel.add(invoiceRadio, gridBagConstraints);
        invoiceTypeGroup.add(taxInvoiceRadio);
        taxInvoiceRadio.setFont(new Font("Lucida Grande", 0, 14));
        taxInvoiceRadio.setMaximumSize(new Dimension(120, 23));
        taxInvoiceRadio.setMinimumSize(new Dimension(120, 23));
        taxInvoiceRadio.setPreferredSize(new Dimension(120, 23));
        // "true".equals treats a missing (null) flag as not activated, so these three options
        // appear unless the flag is exactly the string true.
        taxInvoiceRadio.setVisible(!"true".equals(Common.config.getFlag("gst_activated")));
        taxInvoiceRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onTaxInvoiceSelected(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        radioPanel.add(taxInvoiceRadio, gridBagConstraints);
        invoiceTypeGroup.add(retailInvoiceRadio);
        retailInvoiceRadio.setFont(new Font("Lucida Grande", 0, 14));
        retailInvoiceRadio.setMaximumSize(new Dimension(120, 23));
        retailInvoiceRadio.setMinimumSize(new Dimension(120, 23));
        retailInvoiceRadio.setPreferredSize(new Dimension(120, 23));
        retailInvoiceRadio.setVisible(!"true".equals(Common.config.getFlag("gst_activated")));
        retailInvoiceRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onRetailInvoiceSelected(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        radioPanel.add(retailInvoiceRadio, gridBagConstraints);
        invoiceTypeGroup.add(exciseInvoiceRadio);
        exciseInvoiceRadio.setFont(new Font("Lucida Grande", 0, 14));
        exciseInvoiceRadio.setMaximumSize(new Dimension(120, 23));
        exciseInvoiceRadio.setMinimumSize(new Dimension(120, 23));
        exciseInvoiceRadio.setPreferredSize(new Dimension(120, 23));
        exciseInvoiceRadio.setVisible(!"true".equals(Common.config.getFlag("gst_activated")));
        exciseInvoiceRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onExciseInvoiceSelected(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        radioPanel.add(exciseInvoiceRadio, gridBagConstraints);
        invoiceTypeGroup.add(billOfSupplyRadio);
        billOfSupplyRadio.setFont(new Font("Lucida Grande", 0, 14));
        billOfSupplyRadio.setText("Bill of Supply");
        billOfSupplyRadio.setVisible("true".equals(Common.config.getFlag("gst_activated")));
        billOfSupplyRadio.setVisible(false);
        billOfSupplyRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onBillOfSupplySelected(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        radioPanel.add(billOfSupplyRadio, gridBagConstraints);
        // radioPanel goes in the middle row of contentPanel; labelPanel is added later but sits
        // above it at gridy 0.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(radioPanel, gridBagConstraints);
        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setLayout(new GridBagLayout());
        // The icon path is relative to the working directory, so the image appears only when the
        // program runs from the folder that holds images.
        makeInvoiceButton.setIcon(new ImageIcon("./images/buttons/ico_check.png"));
        makeInvoiceButton.setText("Make Invoice");
        makeInvoiceButton.setName("button");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(makeInvoiceButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(buttonPanel, gridBagConstraints);
        labelPanel.setBackground(new Color(253, 253, 253));
        labelPanel.setMinimumSize(new Dimension(270, 25));
        labelPanel.setPreferredSize(new Dimension(270, 25));
        labelPanel.setLayout(new GridBagLayout());
        instructionLabel.setFont(new Font("Tahoma", 0, 12));
        instructionLabel.setText("Choose invoice type");
        instructionLabel.setMaximumSize(new Dimension(500, 300));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        labelPanel.add(instructionLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(labelPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        borderPanel.add(contentPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        // The 15-pixel insets leave a margin of outerPanel's background colour around the bordered
        // block.
        outerPanel.add(borderPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        // BOTH fill with nonzero weights lets outerPanel take all extra space when the dialog is
        // resized.
        getContentPane().add(outerPanel, gridBagConstraints);
        // Sizes the dialog to the panels' preferred sizes; the constructor then centres it over
        // the parent.
        pack();
    }

    /**
     * All five selection handlers do the same thing and ignore the event.
     */
    private void onInvoiceSelected(ActionEvent evt) {
        updateMakeButtonState();
    }

    private void onTaxInvoiceSelected(ActionEvent evt) {
        updateMakeButtonState();
    }

    private void onRetailInvoiceSelected(ActionEvent evt) {
        updateMakeButtonState();
    }

    private void onExciseInvoiceSelected(ActionEvent evt) {
        updateMakeButtonState();
    }

    private void onBillOfSupplySelected(ActionEvent evt) {
        updateMakeButtonState();
    }

    /** Private class for creating invoice */
    @SuppressWarnings("serial")
    class InvoiceAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent event) {
            // Issuing runs on a newly started thread, so actionPerformed returns right after
            // thread.start().
            Thread thread = new Thread(new Runnable() {

                public void run() {

                    // Nothing sets close to false, so the finally block disposes this dialog after
                    // success and after an error alike.
                    boolean close = true;

                    try {
                        //Change cursor
                        makeInvoiceButton.setEnabled(false);
                        // The button is disabled and the wait cursor set before the issue dialog
                        // opens; finally undoes both.
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                        // Read from the current radio selection; for example, the tax invoice
                        // radio gives t. It is null only if nothing is selected.
                        String invoiceType = getInvoiceType();
                        // Same test as in initComponents: a null flag takes the non-GST branch.
                        if ("true".equals(Common.config.getFlag("gst_activated"))) {
                            // The cast throws ClassCastException for a Document that is not an
                            // Estimate; the catch below reports it.
                            JDialogIssueGstInvoice dialog = new JDialogIssueGstInvoice((Estimate) document);
                            dialog.setDocumentType(invoiceType);
                            dialog.setVisible(true);
                        } else {
                            // Built modal with parentDialog as owner, so setVisible blocks this
                            // worker thread until the issue dialog closes, and only then does
                            // finally dispose this one.
                            JDialogIssueInvoice dialog = new JDialogIssueInvoice(parentDialog, true,
                                    (Estimate) document);
                            dialog.setDocumentType(invoiceType);
                            dialog.setVisible(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The text prefers the cause's message: an exception wrapping one whose
                        // message is disk full shows disk full instead of the wrapper's own text.
                        Messages.showMessage(JDialogChooseInvoiceType.this,
                                "<html>Could not covert to invoice. Error: "
                                        + (e.getCause() != null ? e.getCause() : e).getMessage() + "</html>", "Error");
                    } finally {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        makeInvoiceButton.setEnabled(true);
                        if (close) {
                            dispose();
                        }
                    }
                }
            });
            thread.start();
        }
    }

    /** Update the MakeInvocie button to enabled/disabled based on radio buttons */
    private void updateMakeButtonState() {
        // True as soon as any one of the five radios is selected; the ButtonGroup allows at most
        // one.
        makeInvoiceButton.setEnabled(invoiceRadio.isSelected()
                || taxInvoiceRadio.isSelected() || retailInvoiceRadio.isSelected()
                || exciseInvoiceRadio.isSelected() || billOfSupplyRadio.isSelected());
    }

    /** Get the Invoice Type chosen */
    private String getInvoiceType() {
        // Because the ButtonGroup allows only one selection, the order of these tests does not
        // change the result.
        if (invoiceRadio.isSelected()) {
            //invoice
            return "s";
        } else if (exciseInvoiceRadio.isSelected()) {
            //excise invoice
            return "e";
        } else if (taxInvoiceRadio.isSelected()) {
            //tax invoice
            return "t";
        } else if (retailInvoiceRadio.isSelected()) {
            //retail invoice
            return "r";
        } else if (billOfSupplyRadio.isSelected()) {
            //bill of supply
            return "b";
        }
		// Reached only when no radio is selected, which the disabled button guards against; the
		// issue dialog would then receive null as its type.
		return null;
    }
}
