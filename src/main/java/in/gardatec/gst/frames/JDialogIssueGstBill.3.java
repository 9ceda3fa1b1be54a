package in.gardatec.gst.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Observer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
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
import brivomex.beans.Bill;
import brivomex.beans.CompanyDetails;
import brivomex.beans.FiscYear;
import brivomex.beans.Flag;
import brivomex.beans.Product;
import brivomex.beans.PurchaseOrder;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.BillEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.JDialogProductData;
import brivomex.frames.JDialogRegister;
import brivomex.frames.JDialogTaxes;
import brivomex.frames.JDialogTrial;
import brivomex.frames.JDialogVendorData;
import brivomex.frames.autosuggesterdata.SBACCurrency;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.actionlisteners.EditTaxActionListener;
import brivomex.frames.records.Record;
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

public class JDialogIssueGstBill extends javax.swing.JDialog implements Observer{
    //<editor-fold defaultstate="collapsed" desc="Data">

    private SBDatePicker issueDatePicker;
    private SBDatePicker dueDatePicker;
    private SBDatePicker poDatePicker;
    private ArrayList<Record> records  = new ArrayList<Record>();
    private SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
    private SBACCurrency currencyAutosuggester = new SBACCurrency(Common.connection);
    JDialogIssueGstBill parentDialog;
    int decimalPlaces = 2;
    int selectedIndex = 0;
    CompanyDetails companyDetails = null;
    private BigDecimal totalAmount;
    PurchaseOrder purchaseOrder = null;
    private String currencySymbol;
    private LabelGlassPane glassPane = new LabelGlassPane();
    Bill bill = null;
    Integer billId = 0;
    String documentType = "bill";
    boolean usesPoNumbers = false;
    Integer parentId = 0;
    private String defaultNote = Common.config.getFlag("default_bill_note");
    private FlagEntity flagEntity;
    private ProductsTable productsTable = null;
    private int inclusiveTaxIndex = 0;
    private JCheckBox inlineDiscountCheckBox;
    private JCheckBox defaultNoteCheckBox;
    private JCheckBox discountAllCheckBox;
    private JCheckBox payOnlineCheckBox;
    private JCheckBox taxSourceCheckBox;
    private JComboBox paymentTermsCombo;
    private JLabel clientErrorLabel;
    private JLabel gstinLabel;
    private JLabel addPaymentLinkLabel;
    private JLabel discountLabel;
    private JLabel poNumberLabel;
    private JLabel accountLabel;
    private JLabel descriptionLabel2;
    private JLabel advanceLabel;
    private JLabel totalValueLabel;
    private JLabel subtitleLabel;
    private JPanel dueDatePanel;
    private JPanel issueDatePanel;
    private JPanel tablePanel;
    private JPanelNoResults noResultsPanel;
    private JScrollPane productsScrollPane;
    private JTextArea billNotesArea;
    private JTextArea paymentNoteArea;
    private JTextArea internalNotesArea;
    private JTextField discountField;
    private JTextField purchaseRateField;
    private JTextField quantityField;
    private JTextField secondNumberField;
    private JTextField shippingPriceField;
    private JTextField taxSourcePercentField;
    private JPanel gstPanel;
    private SBACPanelTextField vendorField;
    private SBACPanelTextField productField;
    private SBACPanelTextField taxField;
    private SBACPanelTextField measuringUnitField;
    private JTextField paidAmountField;
    private JTextField cessPercentField;
    private JTextField cessValueField;
    private JTextField exchangeRateField;
    private JTextField discountField2;
    
    
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Inner Classes">

    class AddNewClientListener implements AddNewActionListener {
        
        @Override
        public void onAddNew(ActionEvent e) {
            // This flag stays true while the modal vendor dialog is open and is cleared
            // afterwards, whether or not a vendor was saved.
            vendorDialogOpen=true;
            JDialogVendorData vendorData = new JDialogVendorData(JDialogIssueGstBill.this, true);
            vendorData.setVisible(true);
            // Only a saved vendor is selected. Moving focus on and refreshing the details lets the
            // vendor's data fill the form the same way as picking it from the list.
            if(vendorData.saved) {
                Vendor c = vendorData.getVendor();
                vendorField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                vendorField.getSbTextField().transferFocus();
                updateVendorDetails();
            }
            vendorDialogOpen=false;
        }
    }
    
    class DeleteClientListener implements DeleteActionListener {

        @Override
        public void onDelete(ActionEvent e, AutosuggesterItem item) {
            try {
                Vendor c = (Vendor)item.getObj();
                int response = Messages.askQuestion(JDialogIssueGstBill.this, "Are you sure you want to delete vendor \"" + c.getName() + "\" ?", "Warning");
                // 0 is the first option of the question. If a hard delete throws, the vendor is
                // only marked deleted, so existing records that refer to it keep working.
                if(response == 0) {
                    try {
                        c.delete();
                    } catch (Exception ex) {
                        //Delete failed, mark the vendor as deleted instead
                        c.updateDeletedFlag(true);
                    }
                }
            } catch(Exception ex) {
                ex.printStackTrace();
                Messages.showMessage(JDialogIssueGstBill.this, ex.getMessage(), "Error");
            }
            // The address and the error label are cleared even when the user declined or the
            // delete failed.
            clientAddressLabel.setText("");
            clientErrorLabel.setVisible(false);
        }
    }
    class AddNewProductListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            ProductEntity pe = null;
            try {
                pe = Product.findByName(Common.connection.getConnection(), productField.getText());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The typed text is passed as the new product's name only when no product with that
            // name exists yet; otherwise the dialog opens blank to avoid a duplicate.
            JDialogProductData pd = new JDialogProductData(JDialogIssueGstBill.this, true, pe == null ? productField.getText() : "");
            pd.setVisible(true);
            // After a new product is saved, it is selected, its details are filled in and the
            // quantity is set to 1 and selected so it can be typed over.
            if(pd.isDirty()) {
                Product p = pd.getProduct();
                productField.selectItem(new AutosuggesterItem(p.getId(), p.getName(), p.getName(), p), p.getName());
                fillProductDetails();
                quantityField.requestFocus();
                quantityField.setText("1");
                quantityField.selectAll();
            }
        }
    }
    class AddNewTaxListener implements AddNewActionListener {
        @Override
        public void onAddNew(ActionEvent e) {
            JDialogTaxes dlg = new JDialogTaxes(JDialogIssueGstBill.this, true);
            dlg.setVisible(true);
            Tax tax = dlg.resultTax;
            if(tax != null) {
                // The list shows the tax name followed by "%", while the field holds just the
                // percentage. The default tax in setup uses the same format.
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
                taxField.getSbTextField().selectAll();
            }
        }
    }
    //</editor-fold>
    //<editor-fold defaultstate="" desc="Setup">
    

 
    private void setupDialog(Component parent) {
        productsTable = new ProductsTable();
        
        
        productsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        productsTable.setModel(new ProductsTableModel());
        productsTable.setName("tTableProducts");
        tablePanel.add(productsTable);
 
        Flag flag = getLastFlag();
        
        if(flag != null) {
            poNumberLabel.setText(flag.getPoNumberLabel());
        }
        addPaymentLinkLabel.setVisible(false);
        secondNumberField.setVisible(false);
        // The second number field accepts at most 4 characters.
        secondNumberField.setDocument(new JTextFieldLimit(4));
        JRootPane pane = SwingUtilities.getRootPane(this);
        pane.setGlassPane(glassPane);

        new Placeholder("ex.: Declaration or Terms & Conditions", billNotesArea);
        
        // The default-note checkbox is hidden when no default note is configured, and the notes
        // area starts with that note.
        defaultNoteCheckBox.setVisible(!defaultNote.isEmpty());
        
        billNotesArea.setText(defaultNote);
        
        descriptionLabel2.setFont(new Font("Segoe UI", Font.PLAIN, 0));
        subtitleLabel.setFont(new Font("Segoe UI", Font.PLAIN, 0));
        gstinLabel.setFont(new Font("Segoe UI", Font.BOLD, 0));
        totalValueLabel.setFont(new Font("Segoe UI", Font.BOLD, 0));
        parentDialog = this;
        JPanel pmain = (JPanel)getContentPane();
        JScrollPane mainJsp = new JScrollPane(pmain);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED); 
        setContentPane(mainJsp);     
        
        clientErrorLabel.setVisible(false);
        
        vendorField.getSbTextField().addObserver(this);
        
        // The issue date is today and the due date starts 14 days later. The purchase order date
        // starts empty.
        Calendar c = Calendar.getInstance();
        issueDatePicker = new SBDatePicker(c.getTime());
        poDatePicker = new SBDatePicker(null);
        c.add(Calendar.DAY_OF_MONTH, 14);
        dueDatePicker = new SBDatePicker(c.getTime());

        issueDatePanel.add(issueDatePicker);
        dueDatePanel.add(dueDatePicker);
        gstPanel.add(poDatePicker);

        SBSwingUtils.tabToTransferFocus(billNotesArea);
        SBSwingUtils.tabToTransferFocus(internalNotesArea);
        SBSwingUtils.tabToTransferFocus(paymentNoteArea);
        
        noResultsPanel.setLabel("You haven't added any product/service to this bill yet.");
        noResultsPanel.setIcon(null);
        
        // The header, the empty-state panel and the table are added in this order, so the
        // empty-state panel sits between the header and the rows.
        tablePanel.add(productsTable.getTableHeader());
        tablePanel.add(noResultsPanel);
        tablePanel.add(productsTable);
        
        vendorField.setAddNewActionListener(new AddNewClientListener());
        vendorField.setDeleteActionListener(new DeleteClientListener());
        productField.setAddNewActionListener(new AddNewProductListener());
        productField.setDeleteActionListener(new DeleteProductListener());
        taxField.setAddNewActionListener(new AddNewTaxListener());
        taxField.setEditActionListener(new EditTaxActionListener(this.taxField, this));

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // A screen exactly 768 high gets fixed 350-pixel popups. Other screens under 1024 high get
        // half the screen height, so 900 gives 450. Taller screens keep the default popup size.
        if (dim.height == 768) {
            vendorField.setMaximumPopupSize(new Dimension(600, 350));
            productField.setMaximumPopupSize(new Dimension(600, 350));
            taxField.setMaximumPopupSize(new Dimension(600, 350));
        } else if (dim.height < 1024) {
            vendorField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            productField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            taxField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
        }

        measuringUnitField.setMinimumPopupSize(new Dimension(200, 140));
        
        dim = Toolkit.getDefaultToolkit().getScreenSize();
        // With a 1024-wide screen the dialog asks for 1000 pixels. Wider than 1280 it is capped at
        // 1088. Otherwise it takes 80%, so 1280 gives 1024. The height is always 95% of the
        // screen, so 768 gives 729.
        if(dim.width == 1024) {
            setPreferredSize(new Dimension(1000, dim.height * 95 / 100));
        } else if(dim.width > 1280) {
            setPreferredSize(new Dimension(1024 + 64, dim.height * 95 / 100));
        } else {
            setPreferredSize(new Dimension(dim.width * 80 / 100, dim.height * 95 / 100));
        }
        SBSwingUtils.setupTextComponents(this);
        SBSwingUtils.applyFocusBorders(this);
        toggleNoResults(false);
        suggestBillNumber();

        productsScrollPane.getVerticalScrollBar().setUnitIncrement(30);
        productsScrollPane.getVerticalScrollBar().setUnitIncrement(30);

        try {
            // A missing default tax or a lookup failure leaves the tax field empty without
            // stopping the setup.
            TaxEntity tax = Tax.findDefaultTax(Common.connection.getConnection());
            if(tax != null) {
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        loadCompanyDetails();
        accountLabel.setText(currencySymbol);
        discountField.setVisible(discountAllCheckBox.isSelected());
        discountLabel.setVisible(discountAllCheckBox.isSelected());
        taxSourcePercentField.setVisible(taxSourceCheckBox.isSelected());
        advanceLabel.setVisible(taxSourceCheckBox.isSelected());
        SBSwingUtils.restrictToNumeric(purchaseRateField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(quantityField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(paidAmountField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(discountField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(discountField2, decimalPlaces);
        SBSwingUtils.restrictToNumeric(shippingPriceField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(exchangeRateField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(cessPercentField, decimalPlaces);
        SBSwingUtils.restrictToNumeric(cessValueField, decimalPlaces);
        // The tax source percentage always allows at least 3 decimals, even when amounts use 2.
        SBSwingUtils.restrictToNumeric(taxSourcePercentField, Math.max(decimalPlaces, 3));
        updateTotals();
        updateTotals2();
        
        paymentTermsCombo.setSelectedItem(Bill.getDueTermsLabel(Common.connection));
        // This runs after the payment terms are selected, so the initial due date follows the
        // stored terms rather than the 14-day default.
        updateDueDate();
        updateExtraChargesVisibility();
        SBSwingUtils.gatePaidFeature(payOnlineCheckBox);
        
        updateInlineDiscountVisibility();
        
        usesPoNumbers = Bill.usesPoNumbers(Common.connection);

        addDateListeners();
        
        updateSaveButton();
        
        addInputListeners();
        
        vendorField.getSbTextField().requestFocus();
        
        // For the free India edition, once this month's bill count is above the free limit, the
        // dialog closes whichever button is pressed. invokeLater lets the setup finish and the
        // dialog appear before the question and dispose() run.
        if(Common.indiaEdition && Common.config.getFlag("india").equals("free") && Bill.countThisMonth(Common.connection.getConnection()) > Common.freeDocsLimit) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // A return of 1 is the second option, "Go Premium"; Cancel and closing the
                    // window both just dispose.
                    if(1 == Messages.askWarningOptions(JDialogIssueGstBill.this, "<html>The limit of free documents was reached.<br>" +
                            "To issue more documents, please purchase a <b>Premium License</b>.</html>",
                            "Information", new String[]{"Cancel","Go Premium"}, "Go Premium")) {
                                    new JDialogRegister(JDialogIssueGstBill.this, true, true).setVisible(true);
                    }
                    dispose();
                }
            });
        }

        if(Common.config.getFlag("india").isEmpty() && Common.getLicenseStatus(Common.connection) > 15) {   
            // "> MAX_FREE_DOCUMENTS - 1" means the check trips once the active count reaches
            // MAX_FREE_DOCUMENTS, not only when it goes past it. This only applies when "india" is
            // empty and the license status is above 15.
            if(   Bill.countActive(Common.connection.getConnection()) > JDialogTrial.MAX_FREE_DOCUMENTS -1  ) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if(1 == Messages.askWarningOptions(JDialogIssueGstBill.this, "<html>The limit of allowed documents was reached.<br>" +
                                "To issue more documents, please register the program.</html>",
                                "Information", new String[]{"Cancel","Register"}, "Register")) {
                                        new JDialogRegister(JDialogIssueGstBill.this, true, true).setVisible(true);
                        }
                        dispose();
                    }
                });
            }
        }
        
        // pack() must run before reading the preferred size, so the extra 200 pixels are added to
        // the packed width.
        pack();

        try {
            Dimension pref = getPreferredSize();
            // For example, a packed width of 1088 becomes 1288, while the height stays as packed.
            int newWidth = (int)pref.getWidth()+200;
            Dimension pref2 = new Dimension(newWidth, (int)pref.getHeight());
            setPreferredSize(pref2);
            setSize(pref2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setLocationRelativeTo(parent);
    }
    
    private void loadLastSettings() {
        String mail = Common.config.getFlag("last_mail");
        String url = Common.config.getFlag("last_url");
        // The stored e-mail only applies when PayPal is not replaced; the stored link only applies
        // when it is, and then the checkbox label changes too.
        if(!mail.isEmpty() && !flagEntity.isReplacePaypal()) {
            payEmailField.setText(mail);
        }
        if(!url.isEmpty() && flagEntity.isReplacePaypal()) {
            payOnlineCheckBox.setText("Get Paid Online");
            payEmailField.setText(url);
        }
        
        AutosuggesterItem selectedShippingTax = shippingTaxField.getSbTextField().getSelectedItem();
        // The shipping tax falls back to the program's default tax only when nothing is selected
        // yet.
        if(selectedShippingTax == null) {
            shippingTaxField.selectItem(new AutosuggesterItem(Common.defaultTax.getId(), Common.defaultTax.getTaxName() + " %", Common.defaultTax.getTaxPercentage() + "", Common.defaultTax), Common.defaultTax.getTaxPercentage() + "");
        }
        
        try {
            Bill lastBill = Bill.findLatest(Common.connection.getConnection());
            // The inline discount setting follows the latest bill; with no bills it defaults to
            // on. If the lookup fails, the checkbox is left as it was.
            if(lastBill != null) {
                inlineDiscountCheckBox.setSelected(lastBill.isInlineDiscount());
            } else {
                inlineDiscountCheckBox.setSelected(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void addDateListeners() {
        issueDatePicker.addPropertyChangeListener("date", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The due date is recomputed first, so the warning compares against the date the
                // payment terms produce for the new issue date.
                updateDueDate();
                
                Date due = dueDatePicker.getDate();
                Date issue = issueDatePicker.getDate();
                // Either date may be null; the check is skipped then. The warning only shows and
                // never blocks or changes the dates.
                if(due != null && issue != null) {
                    if(due.compareTo(issue) < 0) {
                         glassPane.showMessage("Warning! The <b>Due Date</b> is set before the <b>Issue Date</b>");
                    }
                }
            }
        });
        
        dueDatePicker.addPropertyChangeListener("date", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Date due = dueDatePicker.getDate();
                Date issue = issueDatePicker.getDate();
                if(due != null && issue != null) {
                    if(due.compareTo(issue) < 0) { 
                         glassPane.showMessage("Warning! The <b>Due Date</b> is set before the <b>Issue Date</b>");
                    }
                }
            }
        });
    }
    
    private void loadCompanyDetails() {
        try {
            companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // Without company details the currency symbol is empty rather than null, so the label text
        // set from it is always a string.
        if(companyDetails != null) {
            currencySymbol = companyDetails.getCurrency().getSymbol();
        } else {
            currencySymbol = "";
        }
    }
    
    private void suggestBillNumber() {
        try {
            long max = 0;
            String letters = "";
            Dao<BillEntity, Integer> billDao = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);
            Flag flag = null;
            try {
                flag = Flag.findLatestFlag(Common.connection.getConnection());
            } catch(Exception ex) {ex.printStackTrace();}
            int fromId = 0;
            // When numbering resets each fiscal year, only bills with an id above the active
            // year's reset id are counted, so the first bill of a new year is suggested as 1
            // again. If there is no flag, no active year or the lookup fails, fromId stays 0 and
            // every bill counts.
            if(flag != null && flag.isResetNumberingFy()) {
                FiscYear fy = null;
                try {
                    fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), FiscYear.DocumentType.BILL.toString());
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                if(fy != null) {
                    fromId = fy.getResetNumberFromId();
                }
            }
            // Numbers are taken as letters plus a numeric tail. The first column lowercases each
            // number, removes the letters a–z, casts what is left to an integer and takes the
            // maximum; the second column removes the digits 0–9 to keep the prefix. For example,
            // "B12" gives 12 and "B", so the suggestion becomes "B13". Other characters such as
            // "-" or "/" are not removed by either column. Only bills not marked deleted count, so
            // a deleted last bill's number can be suggested again.
            GenericRawResults<String[]> qr = 
                    billDao.queryRaw("SELECT ifnull(max(CAST(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(number), 'q', ''), 'w', ''), 'e', ''), 'r', ''), 't', ''), 'y', ''), 'u', ''), 'i', ''), 'o', ''), 'p', ''), 'a', ''), 's', ''), 'd', ''), 'f', ''), 'g', ''), 'h', ''), 'j', ''), 'k', ''), 'l', ''), 'm', ''), 'n', ''), 'b', ''), 'v', ''), 'c', ''), 'x', ''), 'z', '') AS integer)), 0) AS number, ifnull(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(number, '0', ''), '1', ''), '2', ''), '3', ''), '4', ''), '5', ''), '6', ''), '7', ''), '8', ''), '9', ''), '') as letter FROM bills WHERE deleted='n' AND id > " + fromId,
                    new String[]{});

            // If parsing fails, max stays 0 and letters stays empty, so the suggestion falls back
            // to "1" with no prefix.
            for(String[] rowData: qr) {
                try {
                    max = Integer.parseInt(rowData[0]);
                     letters = rowData[1];
                }catch(Exception ex2) {}
            }
            Long suggestedNumber = max + 1;
            billNumberField.setText(letters + suggestedNumber.toString());
            
            // A suggestion of 1 means no earlier numbered bill was found in range, so the tooltip
            // gives a hint instead of the last number.
            if(suggestedNumber == 1) {
                currencyLabel.setToolTipText("You may change the suggested bill number according to your preferences");
            } else{
                currencyLabel.setToolTipText("Your last bill number is " + letters + max);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
    
    
    //</editor-fold>

}
