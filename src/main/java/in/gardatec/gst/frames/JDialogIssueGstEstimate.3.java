package in.gardatec.gst.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Observer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Estimate;
import brivomex.beans.FiscYear;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.Tax;
import brivomex.entities.EstimateEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.JDialogClientData;
import brivomex.frames.JDialogRegister;
import brivomex.frames.JDialogTaxes;
import brivomex.frames.JDialogTrial;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.autosuggesterdata.actionlisteners.EditTaxActionListener;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.JTextFieldLimit;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.DeleteActionListener;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.Placeholder;
import brivomex.util.SBSwingUtils;

/**
 * Estimate editor window for quotations. It observes the client text field so that changes in the
 * typed client reach update(), and it keeps the working flag settings, the totals and the
 * numbering for one document.
 */
public class JDialogIssueGstEstimate extends JFrame implements Observer{

    private static final long serialVersionUID = -6150813528406401270L;

    private SBDatePicker issueDatePicker;
    private SBDatePicker dueDatePicker;
    private SBDatePicker poDatePicker;
    private SBACClients clientSuggestions = new SBACClients(" AND deleted = 'n' ");
    private SBACProducts productSuggestions = new SBACProducts(" AND deleted = 'n' ");
    private SBACTaxes taxSuggestions = new SBACTaxes();
    private SBACUoM uomSuggestions = new SBACUoM(Common.connection);
    private JDialogIssueGstEstimate dialogInstance;
    private int decimalPlaces = 2;
    private int mode = 0;
    private CompanyDetails companyDetails = null;
    private BigDecimal subTotal;
    private BigDecimal total;
    private String currencySymbol;
    private Estimate estimate2 = null;
    private LabelGlassPane glassPane = new LabelGlassPane();
    private String documentType = "estimate";
    private boolean gstRegistered = false;
    public Estimate resultEstimate = null;
    private String defaultNote = Common.config.getFlag("default_estimate_note");
    private FlagEntity flags;
    private String defaultType = "q";
    private int gstTypeIndex = 0;
    
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private JCheckBox hideShippingDateCheckBox;
    private JCheckBox balanceCheckBox;
    private JComboBox gstTypeComboBox;
    private JCheckBox cgstCheckBox;
    private JCheckBox discountCheckBox;
    private JCheckBox shippingCheckBox;
    private JCheckBox roundOffCheckBox;
    private JLabel infoLabel3;
    private JLabel discountLabel;
    private JLabel infoLabel17;
    private JLabel prefixSeparatorLabel;
    private JLabel infoLabel20;
    private JLabel infoLabel22;
    private JLabel headerLabel;
    private JLabel infoLabel25;
    private JPanel expiryDatePanel;
    private JPanel headerPanel2;
    private JPanel headerPanel3;
    private JPanelNoResults noResultsPanel;
    private JScrollPane tableScrollPane;
    private JTable productsTable;
    private JTextArea clientNotesArea;
    private JTextArea addressArea;
    private JTextField discountField;
    private JTextField numberField;
    private JTextField numberPrefixField;
    private JTextField unitPriceField;
    private JTextField quantityField;
    private JTextField shippingField;
    private JLabel addPaymentLinkLabel;
    private JLabel documentNumberLabel;
    private JLabel clientMessageLabel;
    private JLabel inclusiveTaxLabel;
    private JLabel clientNoteLabel;
    private JLabel shippingTaxLabel;
    private JPanel documentNumberDatePanel;
    private SBACPanelTextField clientField;
    private SBACPanelTextField productField;
    private SBACPanelTextField shippingTaxField;
    private SBACPanelTextField taxField;
    private SBACPanelTextField uomField;
    private JTextField paymentAmountField;
    
    /**
     * Builds and wires the window. The order matters: suggestNumber and loadGstType read estimate2
     * and defaultType. loadCompanyDetails must run before currencySymbol is put on infoLabel20.
     * The decimal filters use decimalPlaces, so they must be applied before the first totals are
     * computed.
     */
    private void initUi() {
        JRootPane pane = SwingUtilities.getRootPane(this);
        pane.setGlassPane(glassPane);
        new Placeholder("ex.: Declaration or Terms & Conditions", clientNotesArea);
        // The checkbox is shown only when a default estimate note is configured. With an empty
        // setting it stays hidden and the notes area starts blank.
        cgstCheckBox.setVisible(!defaultNote.isEmpty());
        clientNotesArea.setText(defaultNote);
        infoLabel22.setFont(new Font("Segoe UI", 0, 0));
        infoLabel25.setFont(new Font("Segoe UI", 0, 0));
        infoLabel3.setFont(new Font("Segoe UI", 1, 0));
        headerLabel.setFont(new Font("Segoe UI", 1, 0));
        dialogInstance = this;
        JPanel pmain = (JPanel) getContentPane();
        // The original content pane is wrapped in a scroll pane, so the whole form can scroll on
        // small screens.
        JScrollPane mainJsp = new JScrollPane(pmain);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.setContentPane(mainJsp);
        clientMessageLabel.setVisible(false);
        clientField.getSbTextField().addObserver(this);
        // DATE PICKERS
        Calendar calendar = Calendar.getInstance();
        issueDatePicker = new SBDatePicker(calendar.getTime());
        poDatePicker = new SBDatePicker(null);
        // The expiry date defaults to 14 days after today, and the calendar is moved only after
        // the issue date has been taken. For example, issued on the 1st, it expires on the 15th.
        calendar.add(Calendar.DATE, 14);
        dueDatePicker = new SBDatePicker(calendar.getTime());
        
        headerPanel2.add(issueDatePicker);
        
        
        expiryDatePanel.add(dueDatePicker);
        documentNumberDatePanel.add(poDatePicker);
        SBSwingUtils.configureTextArea(clientNotesArea);
        SBSwingUtils.configureTextArea(addressArea);
        noResultsPanel.setLabel("You haven't added any product/service to this quotation yet.");
        noResultsPanel.setIcon(null);
        headerPanel3.add(productsTable.getTableHeader());
        headerPanel3.add(noResultsPanel);
        headerPanel3.add(productsTable);
        addPaymentLinkLabel.setVisible(false);
        clientField.setAddNewActionListener(new AddNewClientListener());
        clientField.setDeleteActionListener(new DeleteClientListener());
        productField.setAddNewActionListener(new AddNewProductListener());
        productField.setDeleteActionListener(new DeleteProductListener());
        taxField.setAddNewActionListener(new AddNewTaxListener());
        taxField.setEditActionListener(new EditTaxActionListener(taxField, null));
        
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // A 768-pixel-high screen gets a fixed 600x350 popup cap. Other screens under 1024 high
        // get half the screen height, for example 450 on a 900-high screen. Taller screens keep
        // the component default.
        if (dim.height == 768) {
            clientField.setMaximumPopupSize(new Dimension(600, 350));
            productField.setMaximumPopupSize(new Dimension(600, 350));
            taxField.setMaximumPopupSize(new Dimension(600, 350));
        } else if (dim.height < 1024) {
            clientField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            productField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            taxField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
        }
        uomField.setMinimumPopupSize(new Dimension(200, 140));
        dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Window width is 1000 on a 1024-wide screen and 1088 above 1280. Otherwise it is 80% of
        // the width, for example 1024 on 1280. Height is always 95% of the screen, for example
        // 1026 on 1080.
        if (dim.width == 1024) {
            setPreferredSize(new Dimension(1000, (dim.height * 95) / 100));
        } else if (dim.width > 1280) {
            setPreferredSize(new Dimension(1088, (dim.height * 95) / 100));
        } else {
            setPreferredSize(new Dimension((dim.width * 80) / 100, (dim.height * 95) / 100));
        }
        SBSwingUtils.styleComponents((Container) this);
        SBSwingUtils.configureFrame(this);
        
        // Fields start disabled. The rest of the form is expected to enable them once a client is
        // chosen.
        setFieldsEnabled(false);
        
        suggestNumber();
        loadGstType();
        tableScrollPane.getVerticalScrollBar().setUnitIncrement(30);
        tableScrollPane.getVerticalScrollBar().setUnitIncrement(30);
        
        try {
            // Preselects the default tax when one exists. A failed lookup only leaves the tax
            // field empty and does not stop the window from opening.
            TaxEntity tax = Tax.findDefaultTax(Common.connection.getConnection());
            if (tax != null) {
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        loadCompanyDetails();
        infoLabel20.setText(currencySymbol);
        discountField.setVisible(discountCheckBox.isSelected());
        discountLabel.setVisible(discountCheckBox.isSelected());
        
        SBSwingUtils.applyDecimalFilter(unitPriceField, decimalPlaces);
        SBSwingUtils.applyDecimalFilter(quantityField, decimalPlaces);
        SBSwingUtils.applyDecimalFilter(discountField, decimalPlaces);
        SBSwingUtils.applyDecimalFilter(shippingField, decimalPlaces);
        SBSwingUtils.applyDecimalFilter(paymentAmountField, decimalPlaces);
        
        calculateTotals();
        updateTotals();
        togglePaymentFields();
        SBSwingUtils.configureCheckBox(balanceCheckBox);
        updatePaymentVisibility();
        gstRegistered = Estimate.arePoNumbersUsed(Common.connection);
        fillFromProduct();
        initNumbering();
        initDefaults();
        clientField.getSbTextField().requestFocus();
        // Free India edition: once this month's documents exceed the limit, a warning is queued
        // and the window is then disposed whatever the user picks. invokeLater lets the window
        // finish building before the modal question appears.
        if (Common.indiaEdition && Common.config.getFlag("india").equals("free")
                && Invoice.countThisMonth(Common.connection.getConnection()) > Common.freeDocsLimit) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (1 == Messages.askWarningOptions(JDialogIssueGstEstimate.this, "<html>The limit of free documents was reached.<br>To issue more documents, please purchase a <b>Premium License</b>.</html>",
                            "Information", new String[]{"Cancel", "Go Premium"}, "Go Premium")) {
                        new JDialogRegister(JDialogIssueGstEstimate.this, true, true).setVisible(true);
                    }
                    dispose();
                }
            });
        }
        // Unregistered installs past 15 on the license status count get the same treatment. Here
        // the check is against the total of all documents: with N allowed, the dialog closes once
        // N or more exist.
        if (Common.config.getFlag("india").isEmpty() && Common.getLicenseStatus(Common.connection) > 15
                && Invoice.countAllDocuments(Common.connection.getConnection()) > (JDialogTrial.MAX_FREE_DOCUMENTS - 1)) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (1 == Messages.askWarningOptions(JDialogIssueGstEstimate.this, "<html>The limit of allowed documents was reached.<br>To issue more documents, please register the program.</html>",
                            "Information", new String[]{"Cancel", "Register"}, "Register")) {
                        new JDialogRegister(JDialogIssueGstEstimate.this, true, true).setVisible(true);
                    }
                    dispose();
                }
            });
        }
        // pack() computes the natural size first, then 200 pixels are added to its width. For
        // example, a packed width of 1088 becomes 1288.
        this.pack();
        try {
            Dimension pref = this.getPreferredSize();
            int newWidth = ((int) pref.getWidth()) + 200;
            Dimension pref2 = new Dimension(newWidth, (int) pref.getHeight());
            this.setPreferredSize(pref2);
            this.setSize(pref2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Applies display flags. An edited estimate's own flag always wins over the last saved flag.
     * If both are null, the calls on flags fail.
     */
    private void loadFlagSettings() {
        if (flags == null) {
            flags = getLastFlag();
        }
        if (estimate2 != null) {
            flags = estimate2.getFlag();
        }
        roundOffCheckBox.setSelected(flags.isTotalWithoutDecimals());
        shippingCheckBox.setSelected(flags.isShowShipping());
        // Shipping price is shown rounded half-up to decimalPlaces, for example 12.345 with 2
        // places gives 12.35.
        shippingField.setText(flags.getShippingPrice().setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString());
        shippingField.setVisible(shippingCheckBox.isSelected());
        infoLabel20.setVisible(shippingCheckBox.isSelected());
        // Taxation type 1 keeps the shipping tax label and field out of the shipping toggle.
        if (Common.companyDetails.getTaxationType() != 1) {
            shippingTaxLabel.setVisible(shippingCheckBox.isSelected());
            shippingTaxField.setVisible(shippingCheckBox.isSelected());
        }
        // With prefixes on, the number field is capped at 5 characters. An existing number is cut
        // to fit before the cap would reject it, for example "123456" becomes "12345".
        if (flags.isDocumentPrefix()) {
            documentNumberLabel.setText("Prefix and Doc No");
            String currentInvoiceNumber = numberField.getText();
            numberField.setDocument(new JTextFieldLimit(5));
            if (currentInvoiceNumber != null && currentInvoiceNumber.length() > 0) {
                if (currentInvoiceNumber.length() > 5) {
                    currentInvoiceNumber = currentInvoiceNumber.substring(0, 5);
                }
                numberField.setText(currentInvoiceNumber);
            }
            updatePrefix();
            if (flags.getPrefixSeparator() != null) {
                prefixSeparatorLabel.setText(flags.getPrefixSeparator());
            }
        } else {
            numberPrefixField.setVisible(false);
            prefixSeparatorLabel.setVisible(false);
            numberField.setPreferredSize(new Dimension(200, 20));
        }
        if (flags.getClientNoteLabel() != null && !"".equals(flags.getClientNoteLabel())) {
            clientNoteLabel.setText(flags.getClientNoteLabel());
        }
        inclusiveTaxLabel.setVisible(flags.isInclusiveTax());
        if (flags.isHindiKeyboard()) {
            productField.getSbTextField().setFont(new Font("Shivaji02", 0, 11));
            clientNotesArea.setFont(new Font("Shivaji02", 0, 11));
        }
        // Only new estimates take the last hide-shipping-date choice. Lookup failures are ignored
        // and the box keeps its state.
        try {
            if (!isEdit()) {
                hideShippingDateCheckBox.setSelected(Estimate.isLastHideShippingDate(Common.connection.getConnection()));
            }
        } catch (Exception e) {
        }
        calculateTotals();
        updateTotals();
    }
    
    /**
     * Prefix field holds at most 13 characters. New documents get today's date or the last stored
     * prefix for defaultType, and fall back to whatever was typed. Edits always keep the current
     * prefix.
     */
    private void updatePrefix() {
        String currentPrefix = numberPrefixField.getText();
        numberPrefixField.setDocument(new JTextFieldLimit(13));
        
        if (flags.isPrefixAsDate() && !isEdit()) {
            numberPrefixField.setText(Common.shortDateFormat2.format(new Date()));
        } else if (!flags.isPrefixAsDate() && !isEdit()) {
            String prefix = null;
            try {
                prefix = Estimate.getLastNumberPrefix(Common.connection.getConnection(), defaultType);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (prefix != null) {
                numberPrefixField.setText(prefix);
            } else {
                numberPrefixField.setText(currentPrefix);
            }
        } else if (isEdit()) {
            numberPrefixField.setText(currentPrefix);
        }
    }
    
    /**
     * Saves a new flag row copied from the current flags with id 0 and the three
     * shipping/round-off choices applied, then re-reads the latest flag. Unparsable shipping text
     * is saved as zero. On any failure the old flags are returned.
     */
    private FlagEntity saveFlag() {
        try {
            BigDecimal shippingPrice = BigDecimal.ZERO;
            try {
                shippingPrice = new BigDecimal(shippingField.getText()).setScale(decimalPlaces, RoundingMode.HALF_UP);
            } catch (Exception e) {
            }
            Flag flag = new Flag(flags);
            flag.setId(0);
            flag.setTotalWithoutDecimals(roundOffCheckBox.isSelected());
            flag.setShowShipping(shippingCheckBox.isSelected());
            flag.setShippingPrice(shippingPrice);
            Flag.saveFlag(Common.connection.getConnection(), flag);
            Common.flag = flag;
            return getLastFlag();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return flags;
    }
    
    /**
     * A missing company record or a query error gives an empty currency symbol instead of null.
     */
    private void loadCompanyDetails() {
        try {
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
    
    /**
     * Suggests the next number as the letter part plus the highest numeric part plus one. For
     * example, rows Q7 and Q12 give max 12 and suggest "Q13"; no rows gives "1". When fiscal-year
     * reset is on, only rows with an id above the year's reset id count.
     */
    private void suggestNumber() {
        String type = defaultType;
        if (estimate2 != null) {
            type = estimate2.getType();
        }
        try {
            int max = 0;
            String letters = "";
            Dao<EstimateEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
            Flag flag = null;
            try {
                flag = Flag.findLatestFlag(Common.connection.getConnection());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            int fromId = 0;
            if (flag != null && flag.isResetNumberingFy()) {
                FiscYear fy = null;
                try {
                    fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), "estimate_" + type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (fy != null) {
                    fromId = fy.getResetNumberFromId();
                }
            }
            // Highest numeric part of the numbers (letters stripped) and their letter part (digits stripped)
            GenericRawResults<String[]> qr = dao.queryRaw("SELECT ifnull(max(CAST(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(number), 'q', ''), 'w', ''), 'e', ''), 'r', ''), 't', ''), 'y', ''), 'u', ''), 'i', ''), 'o', ''), 'p', ''), 'a', ''), 's', ''), 'd', ''), 'f', ''), 'g', ''), 'h', ''), 'j', ''), 'k', ''), 'l', ''), 'm', ''), 'n', ''), 'b', ''), 'v', ''), 'c', ''), 'x', ''), 'z', '') AS integer)), 0) AS number, ifnull(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(number, '0', ''), '1', ''), '2', ''), '3', ''), '4', ''), '5', ''), '6', ''), '7', ''), '8', ''), '9', ''), '') as letter FROM estimate WHERE deleted='n' AND type = ? "+"AND id > " + fromId, type);
            // The aggregate returns one row. Its letter part comes from an arbitrary row in the
            // group, not necessarily the one holding the max. A parse failure keeps max 0 and no
            // letters.
            for (String[] rowData : qr) {
                try {
                    max = Integer.parseInt(rowData[0]);
                    letters = rowData[1];
                } catch (Exception e) {
                }
            }
            Integer suggestedNumber = max + 1;
            numberField.setText(letters + suggestedNumber.toString());
            if (suggestedNumber == 1) {
                infoLabel17.setToolTipText("You may change the suggested quotation number according to your preferences");
            } else {
                infoLabel17.setToolTipText("Your last quotation number is " + letters + max);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Index 1 is chosen only when the last estimate of this type stored gst type "s". Anything
     * else, including errors, selects index 0.
     */
    private void loadGstType() {
        int result = 0;
        String type = defaultType;
        if (estimate2 != null) {
            type = estimate2.getType();
        }
        try {
            String gstType = Estimate.getLastGstType(Common.connection.getConnection(), type);
            if ("s".equals(gstType)) {
                result = 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        gstTypeIndex = result;
        gstTypeComboBox.setSelectedIndex(result);
    }
    
    class AddNewClientListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            // Enter on a filled client field only moves focus: to the PO number when PO numbers
            // are in use, otherwise to the product field. An empty field opens the new-client
            // dialog instead.
            if (!clientField.getText().isEmpty()) {
                if (gstRegistered) {
                    poNumberField.requestFocus();
                } else {
                    productField.getSbTextField().requestFocus();
                }
            } else {
                JDialogClientData jDialogClientData = new JDialogClientData(JDialogIssueGstEstimate.this, true);
                jDialogClientData.setVisible(true);
                if (jDialogClientData.saved) {
                    Client c = jDialogClientData.getClient();
                    clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                    clientField.getSbTextField().transferFocus();
                    updateClientAddresses();
                }
            }
        }
    }

    class DeleteClientListener implements DeleteActionListener {

        @Override
        public void onDelete(ActionEvent e, AutosuggesterItem item) {
            try {
                Client c = (Client) item.getObj();
                if (0 == Messages.askQuestion(JDialogIssueGstEstimate.this, "Are you sure you want to delete client \"" + c.getName() + "\" ?", "Warning")) {
                    // A client that cannot be removed, for example one still referenced by
                    // documents, is marked deleted instead. The address and message are cleared
                    // even when the user declines.
                    try {
                        c.remove();
                    } catch (Exception e1) {
                        c.updateDeletedFlag(true);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Messages.showMessage(JDialogIssueGstEstimate.this, e1.getMessage(), "Error");
            }
            clientAddressLabel.setText("");
            clientMessageLabel.setVisible(false);
        }
    }
    
    class AddNewTaxListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            JDialogTaxes jDialogTaxes = new JDialogTaxes(JDialogIssueGstEstimate.this, true);
            jDialogTaxes.setVisible(true);
            // resultTax stays null when the tax dialog is cancelled, and then nothing is selected.
            Tax tax = jDialogTaxes.resultTax;
            if (tax != null) {
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
                taxField.getSbTextField().selectAll();
            }
        }
    }
}
