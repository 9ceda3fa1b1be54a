package in.gardatec.gst.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Observer;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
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
import brivomex.entities.FlagEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.JDialogRegister;
import brivomex.frames.JDialogTaxes;
import brivomex.frames.JDialogTrial;
import brivomex.frames.autosuggesterdata.SBACBills;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.autosuggesterdata.actionlisteners.EditTaxActionListener;
import brivomex.frames.records.Record;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.Placeholder;
import brivomex.util.SBSwingUtils;

public class JDialogIssueGstDebitNote extends JDialog implements Observer {

    /**
     * Opens the tax dialog modally. If the user creates a tax, it becomes the product tax with all
     * of its text selected. Cancelling leaves the current selection unchanged.
     */
    class AddNewTaxListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            JDialogTaxes jDialogTaxes = new JDialogTaxes(JDialogIssueGstDebitNote.this, true);
            jDialogTaxes.setVisible(true);
            Tax tax = jDialogTaxes.resultTax;
            if (tax != null) {
                productTaxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");

                productTaxField.getSbTextField().selectAll();
            }
        }
    }

    private SBDatePicker issueDatePicker;
    private SBDatePicker dueDatePicker;
    private SBDatePicker invoiceDatePicker;

    private ArrayList<Record> records = new ArrayList<Record>();

    private SBACClients clientsAutosuggester = new SBACClients(" AND deleted = 'n' ");
    private SBACTaxes taxesAutosuggester = new SBACTaxes();
    private SBACVendors vendorsAutosuggester = new SBACVendors(" AND deleted = 'n' ");
    private SBACBills billsAutosuggester = new SBACBills(Common.connection);
    private JDialogIssueGstDebitNote ownerDialog;
    private int decimalPlaces = 2;
    private int counter = 0;
    private CompanyDetails companyDetails = null;
    private BigDecimal grandTotal;
    private BigDecimal taxTotal;

    private String currencySymbol;
    private LabelGlassPane glassPane = new LabelGlassPane();

    Integer editCounter = 0;
    public DebitNote debitNote = null;
    private String defaultNote = Common.config.getFlag("default_debit_note_note");

    private FlagEntity flag;

    private ProductsTable productsTable = null;

    private StateEntity companyState = null;

    private JCheckBox discountCheckBox;
    private JPanel invoiceDatePanel;
    private JCheckBox defaultNoteCheckBox;
    private JCheckBox payOnlineCheckBox;
    private JLabel editClientIcon;
    private JLabel leftTotalLabel;
    private JLabel addPaymentLinkLabel;
    private JLabel discountLabel;
    private JLabel documentNumberHelpIcon;
    private JLabel currencyLabel;
    private JLabel leftSummaryLabel;
    private JLabel boldLabel;
    private JLabel rightSummaryLabel;
    private JPanel issueDatePanel;
    private JPanel extraFieldsPanel;
    private JPanelNoResults noResultsPanel;
    private JScrollPane notesScrollPane1;
    private JTextArea debitNoteNotesArea;
    private JTextArea internalNotesArea;
    private JTextField discountField;
    private JTextField extraChargeField;
    private JTextField priceField;
    private JTextField quantityField;
    private JTextField shippingField;
    private JPanel dueDatePanel;
    private SBACPanelTextField clientAutosuggester;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField productTaxField;
    private JTextField amountPaidField;
    private JTextField numberField;


    /**
     * Order matters here. The date pickers, table and listeners must exist before totals, summary
     * and save-button state are computed. The default tax is selected before loadCompanyDetails,
     * and the currency label is set only after it runs.
     */
    private void setupDialog(Component parent) {
        // attach table
        productsTable = new ProductsTable();
        productsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);


        productsTable.setModel(new ProductsTableModel());
        productsTable.setName("tTableProducts");

        extraFieldsPanel.add(productsTable);


        addPaymentLinkLabel.setVisible(false);

        JRootPane pane = SwingUtilities.getRootPane(this);
        pane.setGlassPane(glassPane);
        new Placeholder("ex.: Declaration or Terms & Conditions", debitNoteNotesArea);
        // The default-note checkbox is shown only when a default note is configured.
        defaultNoteCheckBox.setVisible(!defaultNote.isEmpty());

        debitNoteNotesArea.setText(defaultNote);

        leftSummaryLabel.setFont(new Font("Segoe UI", 0, 0));
        rightSummaryLabel.setFont(new Font("Segoe UI", 0, 0));
        leftTotalLabel.setFont(new Font("Segoe UI", 1, 0));
        boldLabel.setFont(new Font("Segoe UI", 1, 0));



        // The content pane is wrapped in a scroll pane, so tall forms can scroll on short screens.
        ownerDialog = this;
        JPanel pmain = (JPanel) this.getContentPane();
        JScrollPane mainJsp = new JScrollPane(pmain);
        //adjust scroll speed
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        this.setContentPane(mainJsp);
        editClientIcon.setVisible(false);
        clientAutosuggester.getSbTextField().addObserver(this);

        // add date fields
        Calendar calendar = Calendar.getInstance();

        this.issueDatePicker = new SBDatePicker(calendar.getTime());

        this.dueDatePicker = new SBDatePicker(null);

        this.invoiceDatePicker = new SBDatePicker(null);

        this.issueDatePanel.add(issueDatePicker);
        this.dueDatePanel.add(dueDatePicker);
        this.invoiceDatePanel.add(invoiceDatePicker);

        SBSwingUtils.configureTextArea(debitNoteNotesArea);
        SBSwingUtils.configureTextArea(internalNotesArea);


        noResultsPanel.setLabel("You haven't added any product/service to this debit note yet.");
        noResultsPanel.setIcon(null);

        extraFieldsPanel.add(productsTable.getTableHeader());
        extraFieldsPanel.add(noResultsPanel);
        extraFieldsPanel.add(productsTable);


        clientAutosuggester.setAddNewActionListener(new AddNewClientListener());
        clientAutosuggester.setDeleteActionListener(new DeleteClientListener());

        productTaxField.setAddNewActionListener(new AddNewTaxListener());

        productTaxField.setEditActionListener(new EditTaxActionListener(productTaxField, ownerDialog));

        // limit the popup sizes on smaller screens
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // A 768-pixel-high screen caps the popups at 350 pixels. Other screens under 1024 pixels
        // get half the screen height, for example 900 gives 450. Taller screens keep the default
        // size.
        if (dim.height == 768) {
            clientAutosuggester.setMaximumPopupSize(new Dimension(600, 350));
            productTaxField.setMaximumPopupSize(new Dimension(600, 350));
        } else if (dim.height < 1024) {
            //height = 1/2 height of the screen
            clientAutosuggester.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            productTaxField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
        }
        dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Width is fixed at 1000 on 1024-wide screens and at 1088 above 1280. Otherwise it is 80%
        // of the screen, for example 1280 gives 1024. Height is always 95% of the screen height.
        if (dim.width == 1024) {
            this.setPreferredSize(new Dimension(1000, dim.height * 95 / 100));
        } else if (dim.width > 1280) {
            this.setPreferredSize(new Dimension(1088, dim.height * 95 / 100));
        } else {
            this.setPreferredSize(new Dimension(dim.width * 80 / 100, dim.height * 95 / 100));
        }

        SBSwingUtils.configureContainer((Container) this);

        SBSwingUtils.configureDialog(this);

        setResultsVisible(false);

        suggestNumber();

        // adjust scroll speed
        notesScrollPane1.getVerticalScrollBar().setUnitIncrement(30);
        notesScrollPane1.getVerticalScrollBar().setUnitIncrement(30);

        // attach default tax
        try {
            TaxEntity tax = Tax.findDefaultTax(Common.connection.getConnection());
            if (null != tax) {
                productTaxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // load company details
        loadCompanyDetails();

        // attach currency symbol
        currencyLabel.setText(currencySymbol);


        discountField.setVisible(discountCheckBox.isSelected());

        discountLabel.setVisible(discountCheckBox.isSelected());


        // apply decimal validator to amount fields
        SBSwingUtils.applyDecimalValidator(priceField, decimalPlaces);
        SBSwingUtils.applyDecimalValidator(shippingField, decimalPlaces);
        SBSwingUtils.applyDecimalValidator(amountPaidField, decimalPlaces);

        SBSwingUtils.applyDecimalValidator(quantityField, decimalPlaces);

        SBSwingUtils.applyDecimalValidator(discountField, decimalPlaces);
        SBSwingUtils.applyDecimalValidator(shippingField, decimalPlaces);

        calculateTotals();

        updateSummary();


        updateAdvancedVisibility();

        SBSwingUtils.configureCheckBox(payOnlineCheckBox);


        updateExtraChargeVisibility();
        addInputListeners();
        updateSaveButton();

        clientAutosuggester.getSbTextField().requestFocus();

        // On the free India edition, once this month's count passes freeDocsLimit, a prompt
        // appears after construction finishes. The dialog is disposed whichever option the user
        // picks.
        if (Common.indiaEdition && Common.config.getFlag("india").equals("free") && Invoice.countThisMonth(Common.connection.getConnection()) > Common.freeDocsLimit) {
            // invokeLater lets the constructor finish before the modal prompt and dispose run.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (1 == Messages.askWarningOptions(JDialogIssueGstDebitNote.this, "<html>The limit of free documents was reached.<br>To issue more documents, please purchase a <b>Premium License</b>.</html>", "Information", new String[]{"Cancel", "Go Premium"}, "Go Premium")) {
                        JDialogRegister dialogRegister = new JDialogRegister(JDialogIssueGstDebitNote.this, true, true);
                        dialogRegister.setVisible(true);
                    }
                    JDialogIssueGstDebitNote.this.dispose();
                }
            });
        }

        // With no India setting, once the license status passes 15 and the total document count
        // reaches MAX_FREE_DOCUMENTS, the user is prompted to register. The dialog closes either
        // way.
        if (Common.config.getFlag("india").isEmpty()
                && Common.getLicenseStatus(Common.connection) > 15
                && Invoice.countAllDocuments(Common.connection.getConnection()) > JDialogTrial.MAX_FREE_DOCUMENTS - 1) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (1 == Messages.askWarningOptions(JDialogIssueGstDebitNote.this, "<html>The limit of allowed documents was reached.<br>To issue more documents, please register the program.</html>", "Information", new String[]{"Cancel", "Register"}, "Register")) {
                        JDialogRegister dialogRegister = new JDialogRegister(JDialogIssueGstDebitNote.this, true, true);
                        dialogRegister.setVisible(true);
                    }
                    JDialogIssueGstDebitNote.this.dispose();
                }
            });
        }

        // The dialog is packed first so the preferred size is real, then widened by 200 pixels.
        // Example: a packed width of 1088 becomes 1288.
        this.pack();
        try {
            Dimension pref = getPreferredSize();
            int newWidth = (int) pref.getWidth() + 200;
            Dimension pref2 = new Dimension(newWidth, (int) pref.getHeight());
            this.setPreferredSize(pref2);
            this.setSize(pref2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is centered on the parent only after its final size is set.
        this.setLocationRelativeTo(parent);
    }

    /**
     * The field gets last_mail when the flag does not replace PayPal and last_url when it does;
     * only one branch can run. When the chosen value is empty, the field keeps its current text.
     */
    private void prefillFields() {
        String mail = Common.config.getFlag("last_mail");
        String url = Common.config.getFlag("last_url");
        if (!mail.isEmpty() && !flag.isReplacePaypal()) {
            extraChargeField.setText(mail);
        }
        if (!url.isEmpty() && flag.isReplacePaypal()) {
            payOnlineCheckBox.setText("Get Paid Online");
            extraChargeField.setText(url);

        }

        // default the shipping tax when none is selected
        AutosuggesterItem selectedShippingTax = shippingTaxField.getSbTextField().getSelectedItem();
        // This only fills the shipping tax when nothing is selected yet, so an existing choice is
        // never overwritten.
        if (null == selectedShippingTax) {
            shippingTaxField.selectItem(new AutosuggesterItem(
                    Common.defaultTax.getId(),
                    Common.defaultTax.getTaxName() + " %",
                    Common.defaultTax.getTaxPercentage() + "",
                    Common.defaultTax
            ), Common.defaultTax.getTaxPercentage() + "");
        }
        // Focus moves to the number field first and then to the client field, so the client field
        // ends up with focus.
        numberField.requestFocus();
        clientAutosuggester.getSbTextField().requestFocus();
    }

    /**
     * currencySymbol is never left null. If the lookup fails or finds no company, it falls back to
     * "".
     */
    private void loadCompanyDetails() {
        try {
            companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // attach currency symbol
        if (companyDetails != null) {
            currencySymbol = companyDetails.getCurrency().getSymbol();
        } else {
            currencySymbol = "";
        }
    }

    private void suggestNumber() {
        //suggest number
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
            // fromId stays 0 unless the latest flag asks for numbering to reset each fiscal year
            // and there is an active debit-note fiscal year. In those cases every non-deleted
            // debit note counts toward the maximum.
            int fromId = 0;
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
            // The query strips every letter from the lowercased number and casts the remaining
            // digits to an integer to find the highest numeric part, with 0 when no row matches.
            // It also strips the digits from the original number to get its letter part. Example:
            // "DN12" gives 12 and "DN". Rows with id at or below fromId are ignored, so numbering
            // restarts after a fiscal-year reset.
            GenericRawResults<String[]> qr = dao.queryRaw("SELECT ifnull(max(CAST(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(number), 'q', ''), 'w', ''), 'e', ''), 'r', ''), 't', ''), 'y', ''), 'u', ''), 'i', ''), 'o', ''), 'p', ''), 'a', ''), 's', ''), 'd', ''), 'f', ''), 'g', ''), 'h', ''), 'j', ''), 'k', ''), 'l', ''), 'm', ''), 'n', ''), 'b', ''), 'v', ''), 'c', ''), 'x', ''), 'z', '') AS integer)), 0) AS number, ifnull(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(number, '0', ''), '1', ''), '2', ''), '3', ''), '4', ''), '5', ''), '6', ''), '7', ''), '8', ''), '9', ''), '') as letter FROM debit_notes WHERE deleted='n' AND id > " + fromId, new String[0]);

            // The aggregate yields one row, so max and letters are set at most once. A row that
            // cannot be parsed leaves them at 0 and "", and the suggestion becomes "1".
            for (String[] rowData : qr) {
                try {
                    max = Integer.parseInt(rowData[0]);
                    letters = rowData[1];
                } catch (Exception e) {
                }
            }
            // Example: a last number of "DN12" gives max 12, letters "DN" and a suggested "DN13".
            // With no earlier notes the suggestion is plain "1".
            Integer suggestedNumber = max + 1;
            numberField.setText(letters + suggestedNumber.toString());

            // A suggested value of 1 means no earlier number was found, so there is no "last
            // number" to show in the tooltip.
            if (suggestedNumber == 1) {
                documentNumberHelpIcon.setToolTipText("You may change the suggested debit note number according to your preferences");
            } else {
                documentNumberHelpIcon.setToolTipText("Your last debit note number is " + letters + max);
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
}
