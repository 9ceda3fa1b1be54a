package in.gardatec.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Observer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.CompanyDetails;
import brivomex.beans.DebitNote;
import brivomex.beans.FiscYear;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.Tax;
import brivomex.entities.DebitNoteEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.JDialogRegister;
import brivomex.frames.JDialogTaxes;
import brivomex.frames.JDialogTrial;
import brivomex.frames.autosuggesterdata.SBACBills;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.Placeholder;
import brivomex.util.SBSwingUtils;

/**
 * Dialog for issuing a debit note.
 */
public class JDialogIssueDebitNote extends JDialog implements Observer {

    private SBDatePicker issueDatePicker;
    private SBDatePicker dueDatePicker;
    private SBDatePicker invoiceDatePicker;

    private SBACVendors vendorsSuggester = new SBACVendors(" AND deleted = 'n' ");
    private SBACTaxes taxesSuggester = new SBACTaxes();
    private SBACUoM uomSuggester = new SBACUoM(Common.connection);
    private SBACBills billsSuggester = new SBACBills(Common.connection);

    private JDialogIssueDebitNote owner;
    private int decimalPlaces = 2;
    private CompanyDetails companyDetails = null;
    private BigDecimal subTotal;
    private String currencySymbol;
    private LabelGlassPane glassPane = new LabelGlassPane();
    Integer count = 0;
    public DebitNote debitNote2 = null;
    private String defaultNote = Common.config.getFlag("default_debit_note_note");

    private ProductsTable productsTable = null;
    private JCheckBox discountCheckBox;
    private JComboBox clientTypeComboBox;
    private JPanel buttonPanel;
    private JCheckBox defaultNoteCheckBox;
    private JCheckBox payOnlineCheckBox;
    private JLabel dateLabel;
    private JLabel  grandTotalLabel;
    private JLabel addPaymentLinkLabel;
    private JLabel discountValueLabel;
    private JLabel balanceLabel;
    private JLabel currencyLabel2;
    private JLabel captionLabel;
    private JLabel descriptionLabel;
    private JLabel invoiceLabel;
    private JPanel issueDatePanel;
    private JPanel clientPanel;
    private JPanelNoResults noResultsPanel;
    private JScrollPane clientNotesScrollPane;
    private JTextArea notesTextArea;
    private JTextArea internalNotesTextArea;
    private JTextField discountField;
    private JTextField unitPriceField;
    private JTextField adjustmentField;
    private JTextField roundOffField;
    private JPanel dueDatePanel;
    private SBACPanelTextField clientField;
    private SBACPanelTextField taxField;
    private JTextField amountPaidField;
    private JTextField debitNoteNumberField2;

    class AddNewTaxListener implements brivomex.swingutils.autosuggesters.AddNewActionListener {

        @Override
        public void onAddNew(java.awt.event.ActionEvent e) {
            JDialogTaxes jDialogTaxes = new JDialogTaxes(JDialogIssueDebitNote.this, true);
            jDialogTaxes.setVisible(true);
            // resultTax is read after the modal dialog closes; null means the user cancelled, so
            // the field is left unchanged.
            Tax tax = jDialogTaxes.resultTax;
            if (tax != null) {
                // The new tax is selected with its percentage as text and then fully selected so
                // typing replaces it.
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
                taxField.getSbTextField().selectAll();
            }
        }
    }

    private void initializeDialog(Component parent) {
        productsTable = new ProductsTable();
        productsTable.setAutoResizeMode(0);
        productsTable.setModel(new ProductsTableModel());
        productsTable.setName("tTableProducts");
        clientPanel.add(productsTable);
        addPaymentLinkLabel.setVisible(false);
        JRootPane pane = SwingUtilities.getRootPane(this);
        pane.setGlassPane(glassPane);
        new Placeholder("ex.: Declaration or Terms & Conditions", notesTextArea);
        // The default-note checkbox only makes sense when a default note is configured.
        defaultNoteCheckBox.setVisible(!defaultNote.isEmpty());
        notesTextArea.setText(defaultNote);
        captionLabel.setFont(new Font("Segoe UI", Font.PLAIN, 0));
        invoiceLabel.setFont(new Font("Segoe UI", Font.PLAIN, 0));
        grandTotalLabel.setFont(new Font("Segoe UI", Font.BOLD, 0));
        descriptionLabel.setFont(new Font("Segoe UI", Font.BOLD, 0));
        // Kept as a field so listeners built below can refer to this dialog as their owner.
        owner = this;
        // The existing content pane is wrapped in a scroll pane so the form stays reachable when
        // the dialog is smaller than its contents.
        JPanel pmain = (JPanel) this.getContentPane();
        JScrollPane mainJsp = new JScrollPane(pmain);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.setContentPane(mainJsp);
        dateLabel.setVisible(false);
        clientField.getSbTextField().addObserver(this);
        Calendar calendar = Calendar.getInstance();
        issueDatePicker = new SBDatePicker(calendar.getTime());
        dueDatePicker = new SBDatePicker(null);
        invoiceDatePicker = new SBDatePicker(null);
        issueDatePanel.add(issueDatePicker);
        dueDatePanel.add(dueDatePicker);
        buttonPanel.add(invoiceDatePicker);
        SBSwingUtils.tabToTransferFocus(notesTextArea);
        SBSwingUtils.tabToTransferFocus(internalNotesTextArea);
        noResultsPanel.setLabel("You haven't added any product/service to this debit note yet.");
        noResultsPanel.setIcon(null);
        clientPanel.add(productsTable.getTableHeader());
        clientPanel.add(noResultsPanel);
        clientPanel.add(productsTable);
        clientField.setAddNewActionListener(new AddNewClientListener());
        clientField.setDeleteActionListener(new DeleteClientListener());
        taxField.setAddNewActionListener(new AddNewTaxListener());
        taxField.setEditActionListener(new brivomex.frames.autosuggesterdata.actionlisteners.EditTaxActionListener(taxField, owner));
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Popups are capped on short screens: exactly 768 pixels high gets a fixed 600x350,
        // anything else under 1024 gets half the screen height, taller screens keep the default.
        if (dim.height == 768) {
            clientField.setMaximumPopupSize(new Dimension(600, 350));
            taxField.setMaximumPopupSize(new Dimension(600, 350));
        } else if (dim.height < 1024) {
            clientField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            taxField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
        }
        dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Width sets the dialog size: 1000 on a 1024-wide screen, 1088 when wider than 1280,
        // otherwise 80% of width; height is always 95% of the screen, e.g. 1026 on a 1080-high
        // display.
        if (dim.width == 1024) {
            this.setPreferredSize(new Dimension(1000, dim.height * 95 / 100));
        } else if (dim.width > 1280) {
            this.setPreferredSize(new Dimension(1088, dim.height * 95 / 100));
        } else {
            this.setPreferredSize(new Dimension(dim.width * 80 / 100, dim.height * 95 / 100));
        }
        // Packing must follow the preferred size so the size takes effect, and must come before
        // centring on the parent so the final size is used.
        this.pack();
        SBSwingUtils.setupTextComponents(this);
        SBSwingUtils.applyFocusBorders(this);
        updateNoResultsPanel(false);
        this.setLocationRelativeTo(parent);
        suggestNumber();
        clientNotesScrollPane.getVerticalScrollBar().setUnitIncrement(30);
        clientNotesScrollPane.getVerticalScrollBar().setUnitIncrement(30);

        // Auto-load default tax
        try {
            TaxEntity tax = Tax.findDefaultTax(Common.connection.getConnection());
            if (tax != null) {
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Company details must load before the currency label is filled, since they supply the
        // symbol.
        loadCompanyDetails();
        currencyLabel2.setText(currencySymbol);
        discountField.setVisible(discountCheckBox.isSelected());
        discountValueLabel.setVisible(discountCheckBox.isSelected());
        // Numeric fields accept at most decimalPlaces decimals, 2 here.
        SBSwingUtils.restrictToNumeric(unitPriceField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(roundOffField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(amountPaidField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(adjustmentField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(discountField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(roundOffField, decimalPlaces);

        recalculateTotals();
        updateSummaryPanel();
        togglePaymentFields();
        SBSwingUtils.gatePaidFeature(this.payOnlineCheckBox);
        updatePaymentLinkFields();
        initializeExtraFields();
        applyInitialState();
        clientField.getSbTextField().requestFocus();

        // In the free India edition, once this month's invoice count passes the free limit the
        // dialog shows a warning after it appears and then closes whichever option is chosen;
        // invokeLater lets construction finish first.
        if (Common.indiaEdition && Common.config.getFlag("india").equals("free")) {
            int total = Invoice.countThisMonth(Common.connection.getConnection());
            if (total > Common.freeDocsLimit) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        int answer = Messages.askWarningOptions(JDialogIssueDebitNote.this, "<html>The limit of free documents was reached.<br>To issue more documents, please purchase a <b>Premium License</b>.</html>", "Information", new String[]{"Cancel", "Go Premium"}, "Go Premium");
                        // Index 1 is the second option, the upgrade choice; the dialog is disposed
                        // either way.
                        if (answer == 1) {
                            JDialogRegister jDialogRegister = new JDialogRegister(JDialogIssueDebitNote.this, true, true);
                            jDialogRegister.setVisible(true);
                        }
                        dispose();
                    }
                });

            }
        }

        // With no india setting, a license status above 15 together with a document count reaching
        // MAX_FREE_DOCUMENTS triggers the same deferred warning and close.
        if (Common.config.getFlag("india").isEmpty()) {
            if (Common.getLicenseStatus(Common.connection) > 15 && Invoice.countAllDocuments(Common.connection.getConnection()) > JDialogTrial.MAX_FREE_DOCUMENTS - 1) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        int answer = Messages.askWarningOptions(JDialogIssueDebitNote.this, "<html>The limit of allowed documents was reached.<br>To issue more documents, please register the program.</html>", "Information", new String[]{"Cancel", "Register"}, "Register");
                        if (answer == 1) {
                            JDialogRegister jDialogRegister = new JDialogRegister(JDialogIssueDebitNote.this, true, true);
                            jDialogRegister.setVisible(true);
                        }
                        dispose();
                    }
                });
            }
        }
    }

    private void loadCompanyDetails() {
        try {
            // If lookup fails or finds nothing, the currency symbol falls back to an empty string.
            companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        if (companyDetails != null) {
            currencySymbol = companyDetails.getCurrency().getSymbol();
        } else {
            currencySymbol = "";
        }
    }

    private void suggestNumber() {
        try {
            int max = 0;
            String letters = "";
            Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), DebitNoteEntity.class);

            Flag flag = null;
            try {
                flag = Flag.findLatestFlag(Common.connection.getConnection());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            int fromId = 0;
            // When numbering resets per fiscal year, the active debit-note year supplies the id
            // after which notes are counted; any failure or missing year leaves fromId at 0,
            // counting every note.
            if (flag != null && flag.isResetNumberingFy()) {
                FiscYear fy = null;
                try {
                    fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), FiscYear.DocumentType.DEBIT_NOTE.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (fy != null) {
                    fromId = fy.getResetNumberFromId();
                }
            }

            // The query strips every ASCII letter (after lowercasing) from each number and casts
            // the rest to integer, taking the max; a second column strips the digits to recover
            // the prefix. Example: "DN12" becomes 12 and "dn". Only letters a-z are removed, so a
            // number holding other characters such as '-' or '/' casts to whatever leading digits
            // survive. Only non-deleted rows with id above fromId count, so a fiscal-year reset
            // restarts the sequence from that id.
            GenericRawResults<String[]> qr = dao.queryRaw("SELECT ifnull(max(CAST(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(number), 'q', ''), 'w', ''), 'e', ''), 'r', ''), 't', ''), 'y', ''), 'u', ''), 'i', ''), 'o', ''), 'p', ''), 'a', ''), 's', ''), 'd', ''), 'f', ''), 'g', ''), 'h', ''), 'j', ''), 'k', ''), 'l', ''), 'm', ''), 'n', ''), 'b', ''), 'v', ''), 'c', ''), 'x', ''), 'z', '') AS integer)), 0) AS number"
                    + ", ifnull(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(number, '0', ''), '1', ''), '2', ''), '3', ''), '4', ''), '5', ''), '6', ''), '7', ''), '8', ''), '9', ''), '') as letter FROM debit_notes WHERE deleted='n' AND id > " + fromId);

            // The aggregate yields one row; a row that fails to parse keeps max at 0 and letters
            // empty, so the suggestion falls back to "1" with no prefix.
            for (String[] rowData : qr) {
                try {
                    max = Integer.parseInt(rowData[0]);
                    letters = rowData[1];
                } catch (Exception e) {}
            }
            // With no prior notes max is 0, giving 1; otherwise the next number follows the
            // highest numeric part, e.g. max 12 with letters "dn" suggests "dn13".
            Integer suggestedNumber = max + 1;
            debitNoteNumberField2.setText(letters + suggestedNumber.toString());
            // The tooltip shows the previous number only when one exists, rebuilt from the same
            // prefix and max.
            if (suggestedNumber == 1) {
                balanceLabel.setToolTipText("You may change the suggested debit note number according to your preferences");
            } else {
                balanceLabel.setToolTipText("Your last debit note number is " + letters + max);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

}
