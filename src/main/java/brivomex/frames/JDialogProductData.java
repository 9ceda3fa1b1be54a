/*
 * Swing dialog that adds, views or edits one product or service record together with its stock
 * row. Each constructor builds the widgets with initComponents, reads the decimal count and
 * feature switches from the latest Flag, and then does one of two things: it starts from a blank
 * Product, or it fills the form from a given one through loadFromProduct. View mode makes the
 * fields read-only and turns the save button into an Edit button. Document listeners keep the save
 * button enabled only while the name is filled and the price parses. On save, onSave copies the
 * fields into the shared product field and checks that the name is unique. It then creates or
 * updates the product, lets saveStock write the quantity and its history, and closes the dialog;
 * callers read getProduct and isDirty afterwards.
 */
package brivomex.frames;

import com.j256.ormlite.support.ConnectionSource;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Currency;
import brivomex.beans.Flag;
import brivomex.beans.Product;
import brivomex.beans.Stock;
import brivomex.beans.StockHistory;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACCurrencyShort;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.SBACUoM;
import brivomex.frames.autosuggesterdata.actionlisteners.EditTaxActionListener;
import brivomex.swingutils.JTABackground;
import brivomex.swingutils.JTextFieldLimit;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Widgets are plain fields so the constructors, listeners and save logic can all reach them. Which
 * ones are visible depends on the stock, inventory, GST and taxation settings read from Common and
 * the Flag record.
 */
public class JDialogProductData extends JDialog {

	/**
	 * The suggesters are field initialisers, so they already exist when a constructor body calls
	 * initComponents, which wraps them in the SBACPanelTextField selectors.
	 */
	private SBACCurrencyShort currencySuggester = new SBACCurrencyShort(Common.connection);
	SBACTaxes taxSuggester = new SBACTaxes();
	SBACUoM uomSuggester=new SBACUoM(Common.connection);
	/**
	 * True when onSave should update an existing record instead of creating one. It is set by the
	 * edit constructor, or later when the user clicks the Edit button in view mode.
	 */
	boolean editing=false;
	/**
	 * Set to true as soon as onSave reaches the persistence step, and exposed through isDirty.
	 */
	private boolean dirty=false;

	/**
	 * The record the form writes into on save. The add constructors give it a fresh Product, and
	 * the edit constructor stores the caller's object, so the caller's reference sees the saved
	 * values.
	 */
	public Product product;
	private JComboBox typeCombo;
	private JButton cancelButton;
	private JButton saveButton;
	private JLabel priceLabel;
	private JLabel productNameLabel;
	private JLabel uomLabel;
	private JLabel descriptionLabel;
	private JLabel taxLabel;
	private JLabel titleLabel;
	private JLabel typeLabel;
	private JLabel quantityLabel;
	private JLabel skuLabel;
	private JLabel salesInfoLabel;
	private JPanel contentPanel;
	private JPanel borderPanel;
	private JPanel headerPanel;
	private JPanel spacerPanel;
	private JPanel buttonPanel;
	private JPanel detailsPanel;
	private JScrollPane descriptionScroll;
	private JTextArea descriptionArea;
	private JTextField nameField;
	private JTextField quantityField;
	private JTextField priceField;
	private JLabel cessLabel;
	private JLabel percentLabel;
	private JLabel plusLabel;
	private JLabel hsnLabel;
	private JLabel purchaseInfoLabel;
	private JLabel purchaseRateLabel;
	private JLabel sacLabel;
	private JPanel spacerPanel2;
	private JPanel purchasePanel;
	private SBACPanelTextField currencySelector;
	private SBACPanelTextField taxSelector;
	private SBACPanelTextField uomSelector;
	private JTextField cessPercentField;
	private JTextField cessValueField;
	private JTextField hsnField;
	private JTextField purchaseRateField;
	private JTextField sacField;
	private JTextField skuField;

	/**
	 * Delegates with an empty name prefix and then adds Escape-to-close. The three-argument Dialog
	 * constructor it calls does not add Escape-to-close itself.
	 */
	public JDialogProductData(Dialog parent, boolean modal) {
		this(parent, modal, "");
		SBSwingUtils.closeOnEscape(this);
	}

	/**
	 * Add-mode constructor. initComponents must run before initialize because initialize reads and
	 * configures the widgets. pack then sizes the dialog, which is then centred on the parent.
	 */
	public JDialogProductData(Dialog parent, boolean modal, String productNamePart) {
		super(parent, modal);
		initComponents();
		initialize(productNamePart);
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Same add-mode setup for a Frame parent, with Escape-to-close added directly.
	 */
	public JDialogProductData(Frame parent, boolean modal, String productNamePart) {
		super(parent, modal);
		initComponents();
		initialize(productNamePart);
		pack();
		setLocationRelativeTo(parent);
		SBSwingUtils.closeOnEscape(this);
	}

        /**
         * Alias of this for the anonymous listeners, which use it as the parent of the tax dialog
         * and the tax edit listener.
         */
        JDialogProductData dialog=this;
	/**
	 * The product name at load time. In edit mode the duplicate-name lookup runs only when the
	 * saved name differs from it. It stays empty in add mode, where the lookup always runs.
	 */
	String originalName="";
        /**
         * Number of decimal places. It defaults to 2 and is replaced by the Flag setting. It is
         * passed to every numeric restriction and used to scale loaded amounts and stock margins.
         */
        int decimals=2;
        /**
         * The latest Flag record. It stays null if the lookup fails, and it is read later for the
         * keyboard and inventory switches.
         */
        private Flag flag;
        
	/**
	 * Add-mode setup: a blank product, the name pre-filled, the default tax selected, and field
	 * visibility set from the feature switches.
	 */
	private void initialize(String productNamePart){
            try {
                // Any failure here is only printed, and decimals keeps its default of 2.
                flag=Flag.findLatestFlag(Common.connection.getConnection());
                decimals=flag.getDecimals();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A new Product with no stored record, so onSave takes the create branch because
            // editing is false.
            product = new Product();
            nameField.requestFocus();
            // Pre-fills the name with whatever text the caller passed, for example a partial name
            // typed elsewhere, so the user can finish it.
            nameField.setText(productNamePart);
            SBSwingUtils.applyFocusBorders(this);
            SBSwingUtils.setupTextComponents((Container) this);
            // Amount fields accept only numeric input limited by the decimal count read above.
            SBSwingUtils.restrictToNumeric(priceField, decimals);
            SBSwingUtils.restrictToNumeric(purchaseRateField, decimals);
            SBSwingUtils.restrictToNumeric(cessPercentField, decimals);
            SBSwingUtils.restrictToNumeric(cessValueField, decimals);
            bindAddNewTax();
            updatePopupSize();
            // Cancel stays hidden, so the dialog is closed with Escape or the window's close
            // control.
            cancelButton.setVisible(false);
            // Appends the company currency symbol, so "Unit Price" becomes, for example, "Unit
            // Price (€)".
            priceLabel.setText(priceLabel.getText() + " ("+Common.companyDetails.getCurrency().getCurrencySymbol()+")");
            //get default tax
            try {
                // Pre-selects the default tax. The item label is the tax name plus " %", and the
                // text shown in the field is the percentage, for example "18". If there is no
                // default tax, the field is left empty.
                TaxEntity tax = Tax.findDefaultTax(Common.connection.getConnection());
                if(tax!=null){
                    taxSelector.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName()+" %", tax.getTaxPercentage()+"",tax), tax.getTaxPercentage()+"");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Computes the initial button state once, before listeners exist. The price field is
            // empty at this point, and new BigDecimal("") throws, so Save starts disabled.
            updateSaveEnabled();
            // From here on, every edit to the name, price or tax text re-runs updateSaveEnabled.
            bindDocumentListeners();
            SBSwingUtils.restrictToNumeric(quantityField, decimals);
            // Hides quantity at once when stock tracking is off. updateStockFields below applies
            // the same rule again together with the product type.
            if(!Common.isStockEnabled()){
                quantityField.setVisible(false);
                quantityLabel.setVisible(false);
            }
            // The combo box is still at index 0 (Product), so the SKU, quantity and purchase
            // widgets are shown only if stock tracking is enabled.
            updateStockFields();
            // The tax selector's edit action opens the tax editor with this dialog as its parent.
            taxSelector.setEditActionListener(new EditTaxActionListener(taxSelector, dialog));
            SBSwingUtils.tabToTransferFocus(descriptionArea);
            // HSN applies to index 0 (Product) and SAC to every other index (Service).
            // onTypeChanged repeats this rule whenever the selection changes.
            hsnLabel.setVisible(typeCombo.getSelectedIndex()==0);
            hsnField.setVisible(typeCombo.getSelectedIndex()==0);
            sacLabel.setVisible(typeCombo.getSelectedIndex()!=0);
            sacField.setVisible(typeCombo.getSelectedIndex()!=0);
            // The purchase rate field goes through SBSwingUtils.gateInventoryFeature after its
            // visibility was set by updateStockFields.
            SBSwingUtils.gateInventoryFeature(purchaseRateField);
            uomSelector.setMinimumPopupSize(new Dimension(200,140));
            // When the Flag enables the Hindi keyboard, name and description switch to the named
            // font at size 11. This dereferences flag, which is null only if the lookup above
            // failed.
            if(flag.isHindiKeyboard()){
                nameField.setFont(new Font("Shivaji02", Font.PLAIN, 11));
                descriptionArea.setFont(new Font("Shivaji02", Font.PLAIN, 11));
            }
            //hide HSN/SAC for taxation type 2 when the state is outside India
            if(Common.companyDetails.getTaxationType().intValue()==2 && (Common.companyDetails.getState()!=null && !"India".equals(Common.companyDetails.getState().getCountry()))){
                hsnLabel.setVisible(false);
                sacLabel.setVisible(false);
                hsnField.setVisible(false);
                sacField.setVisible(false);
            }
	}

        /**
         * Edit or view constructor. bEdit true opens the product for editing, and false opens it
         * read-only with an Edit button that switches to edit mode.
         */
        public JDialogProductData(Dialog parent, boolean modal, boolean bEdit, Product product) {
            super(parent, modal);
            initComponents();
            try {
                flag=Flag.findLatestFlag(Common.connection.getConnection());
                decimals=flag.getDecimals();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Here centring happens before the final pack, unlike the add constructors, which pack
            // first.
            setLocationRelativeTo(parent);
            editing=bEdit;
            this.product = product;
            // In view mode the fields become read-only and the button text becomes "Edit".
            // updateSaveEnabled and onSave both check for that exact text.
            if (editing) {
                setTitle("Edit Product/Service");
            } else {
                setFieldsEditable(false);
                setTitle("View Product/Service");
                saveButton.setText("Edit");
            }
            if (product == null) {
                product = new Product();
            }
            // Records the starting name, which the edit-mode uniqueness check in onSave compares
            // against.
            originalName=product.getName();
            SBSwingUtils.applyFocusBorders(this);
            SBSwingUtils.setupTextComponents((Container) this);
            SBSwingUtils.restrictToNumeric(priceField, decimals);
            SBSwingUtils.restrictToNumeric(purchaseRateField, decimals);
            SBSwingUtils.restrictToNumeric(cessPercentField, decimals);
            SBSwingUtils.restrictToNumeric(cessValueField, decimals);
            // Loads the product after the numeric restrictions are installed and before the
            // document listeners are bound, so filling the fields does not trigger save checks.
            // loadFromProduct reads the product field, not the local parameter.
            loadFromProduct();
            bindAddNewTax();
            updatePopupSize();
            cancelButton.setVisible(false);
            priceLabel.setText(priceLabel.getText() + " ("+Common.companyDetails.getCurrency().getCurrencySymbol()+")");
            // In view mode this always leaves the button enabled, because its text is "Edit".
            updateSaveEnabled();
            bindDocumentListeners();
            SBSwingUtils.restrictToNumeric(quantityField, decimals);
            if(!Common.isStockEnabled()){
                quantityField.setVisible(false);
                quantityLabel.setVisible(false);
            }
            // Uses the type index that loadFromProduct just set, so a stored Service hides the
            // SKU, quantity and purchase widgets.
            updateStockFields();
            taxSelector.setEditActionListener(new EditTaxActionListener(taxSelector, dialog));
            SBSwingUtils.tabToTransferFocus(descriptionArea);
            hsnLabel.setVisible(typeCombo.getSelectedIndex()==0);
            hsnField.setVisible(typeCombo.getSelectedIndex()==0);
            sacLabel.setVisible(typeCombo.getSelectedIndex()!=0);
            sacField.setVisible(typeCombo.getSelectedIndex()!=0);
            SBSwingUtils.gateInventoryFeature(purchaseRateField);
            if(flag.isHindiKeyboard()){
                nameField.setFont(new Font("Shivaji02", Font.PLAIN, 11));
                descriptionArea.setFont(new Font("Shivaji02", Font.PLAIN, 11));
            }
            //hide HSN/SAC for taxation type 2 when the state is outside India
            if(Common.companyDetails.getTaxationType().intValue()==2 && (Common.companyDetails.getState()!=null && !"India".equals(Common.companyDetails.getState().getCountry()))){
                hsnLabel.setVisible(false);
                sacLabel.setVisible(false);
                hsnField.setVisible(false);
                sacField.setVisible(false);
            }
            // Packs only after all visibility changes, so the final size matches the widgets
            // actually shown.
            pack();
            SBSwingUtils.closeOnEscape(this);
        }
        
        /**
         * Caps the tax popup height from the screen height. A 768-pixel screen gets a fixed 600 by
         * 300. Otherwise the height is (height - 100) / 2, so 1080 gives 490 and 900 gives 400.
         */
        private void updatePopupSize(){
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            if(dim.height==768){
                 taxSelector.setMaximumPopupSize(new Dimension(600,300));
            }else{
                 taxSelector.setMaximumPopupSize(new Dimension(600,(dim.height-100)/2));
            }
        }
        
	/**
	 * Handles "add new" from the tax selector. It opens JDialogTaxes modally, and setVisible
	 * blocks until that dialog closes. It then selects the new tax, restores the previous
	 * selection, or clears the field.
	 */
	private void bindAddNewTax(){
            taxSelector.setAddNewActionListener(new AddNewActionListener(){
                @Override
                public void onAddNew(ActionEvent e) {
                    // Captures the current selection before the modal dialog, so it can be
                    // restored if no tax is created.
                    AutosuggesterItem aux = taxSelector.getSbTextField().getSelectedItem();
                    JDialogTaxes taxes = new JDialogTaxes(dialog, true);
                    taxes.setVisible(true);
                    // A created tax is selected by id only, with its percentage as the displayed
                    // text, for example "5".
                    if(taxes.resultTax != null){
                        AutosuggesterItem item = new AutosuggesterItem(taxes.resultTax.getId(), null, null, null);
                        taxSelector.selectItem(item, taxes.resultTax.getTaxPercentage().toString());
                    }
                    else if(aux != null){
                        // The previous selection is restored only when its object carries a
                        // percentage. Otherwise the field is left as it is.
                        Tax tax = (Tax)aux.getObj();
                        if (tax != null && tax.getTaxPercentage() != null) {
                            taxSelector.selectItem(aux, tax.getTaxPercentage().toString());
                        }
                    }else{
                        // With no new tax and no prior selection, the field is cleared.
                        taxSelector.getSbTextField().setText("");
                    }
                }
            });
	}
	
	/**
	 * Enables Save only when the price text parses as a BigDecimal and the name is non-empty. For
	 * example, name "Pen" with price "12.5" enables it, while "" or "abc" as the price disables
	 * it. The name check uses isEmpty, so a name of spaces passes.
	 */
	private void updateSaveEnabled(){
            boolean bEnable = true;
            //check that the price is a number and the name is not empty
            try {
                new BigDecimal(priceField.getText());
            } catch (NumberFormatException ex) {
                bEnable = false;
            }
            bEnable &= !nameField.getText().isEmpty();
            // In view mode the button acts as Edit and must always stay clickable, whatever the
            // field contents.
            if(saveButton.getText().equals("Edit")){
                bEnable = true;
            }
            saveButton.setEnabled(bEnable);
	}
	
        /**
         * Wires the save-button check to text changes. Each listener re-runs updateSaveEnabled on
         * insertions, removals and attribute changes.
         */
        private void bindDocumentListeners() {
            nameField.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    updateSaveEnabled();
                }

                public void removeUpdate(DocumentEvent e) {
                    updateSaveEnabled();
                }

                public void changedUpdate(DocumentEvent e) {
                    updateSaveEnabled();
                }
            });
            // The price listener covers typing, pasting and programmatic setText, since all of
            // these change the document.
            priceField.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    updateSaveEnabled();
                }

                public void removeUpdate(DocumentEvent e) {
                    updateSaveEnabled();
                }

                public void changedUpdate(DocumentEvent e) {
                    updateSaveEnabled();
                }
            });
            // The tax field is also watched, although the check itself reads only the name and
            // price, so tax edits simply re-evaluate the same two conditions.
            taxSelector.getSbTextField().getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    updateSaveEnabled();
                }

                public void removeUpdate(DocumentEvent e) {
                    updateSaveEnabled();
                }

                public void changedUpdate(DocumentEvent e) {
                    updateSaveEnabled();
                }
            });
            // In addition to the document listener, every key event in the tax field (typed,
            // pressed, released) re-runs the check.
            taxSelector.getSbTextField().addKeyListener(new KeyListener() {
                public void keyTyped(KeyEvent e) {
                    updateSaveEnabled();
                }

                public void keyPressed(KeyEvent e) {
                    updateSaveEnabled();
                }

                public void keyReleased(KeyEvent e) {
                    updateSaveEnabled();
                }
            });
        }
	
        /** This method is called from within the constructor to
         * initialize the form.
         */
        private void initComponents() {
                // Builds the widget tree contentPanel > borderPanel, with header (row 0), details
                // (row 1) and buttons (row 2), and sets up grid-bag constraints and listeners.
                // Visibility is adjusted later by the constructors.
                contentPanel = new JPanel();
                borderPanel = new JPanel();
                headerPanel = new JPanel();
                titleLabel = new JLabel();
                buttonPanel = new JPanel();
                saveButton = new JButton();
                cancelButton = new JButton();
                spacerPanel = new JPanel();
                detailsPanel = new JPanel();
                priceLabel = new JLabel();
                descriptionLabel = new JLabel();
                nameField = new JTextField();
                priceField = new JTextField();
                taxLabel = new JLabel();
                // The tax selector wraps taxSuggester, which is why the field initialisers must
                // have run before this call.
                taxSelector = new SBACPanelTextField(taxSuggester, true, true, true);
                typeLabel = new JLabel();
                quantityLabel = new JLabel();
                quantityField = new JTextField();
                descriptionScroll = new JScrollPane();
                // The description is a JTABackground placed inside a scroll pane with no
                // horizontal scroll bar, so long lines wrap by word.
                descriptionArea = new JTABackground();
                skuLabel = new JLabel();
                uomSelector = new SBACPanelTextField(uomSuggester, false, false, false);
                purchaseInfoLabel = new JLabel();
                spacerPanel2 = new JPanel();
                salesInfoLabel = new JLabel();
                productNameLabel = new JLabel();
                typeCombo = new JComboBox<>();
                uomLabel = new JLabel();
                skuField = new JTextField();
                hsnLabel = new JLabel();
                hsnField = new JTextField();
                sacLabel = new JLabel();
                sacField = new JTextField();
                cessLabel = new JLabel();
                cessPercentField = new JTextField();
                percentLabel = new JLabel();
                plusLabel = new JLabel();
                cessValueField = new JTextField();
                purchasePanel = new JPanel();
                purchaseRateLabel = new JLabel();
                purchaseRateField = new JTextField();
                currencySelector = new SBACPanelTextField(currencySuggester, false, false);

                // Closing disposes the dialog, but the Java object stays reachable, so getProduct
                // and isDirty still work after it closes.
                setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                setTitle("Add Product/Service");
                // The dialog's minimum and preferred sizes are both 632 by 520.
                setMinimumSize(new Dimension(632, 520));
                setPreferredSize(new Dimension(632, 520));
                getContentPane().setLayout(new GridBagLayout());

                contentPanel.setBackground(new Color(229, 235, 242));
                contentPanel.setMinimumSize(new Dimension(562, 520));
                contentPanel.setPreferredSize(new Dimension(562, 520));
                contentPanel.setLayout(new GridBagLayout());

                borderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
                borderPanel.setMinimumSize(new Dimension(532, 460));
                borderPanel.setPreferredSize(new Dimension(532, 460));
                borderPanel.setLayout(new GridBagLayout());

                headerPanel.setBackground(new Color(253, 253, 253));
                headerPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
                headerPanel.setLayout(new GridBagLayout());

                titleLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
                titleLabel.setText("Product/Service");
                // Each component gets a new GridBagConstraints instance, so settings such as
                // gridwidth or fill never carry over from the previous component.
                GridBagConstraints gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 0;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.weightx = 0.1;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                headerPanel.add(titleLabel, gridBagConstraints);

                // The header uses the default relative position and so lands in the first cell of
                // borderPanel, above details (gridy 1) and buttons (gridy 2).
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
                borderPanel.add(headerPanel, gridBagConstraints);

                buttonPanel.setBackground(new Color(246, 246, 246));
                buttonPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
                buttonPanel.setLayout(new GridBagLayout());

                saveButton.setIcon(new ImageIcon("./images/buttons/ico_check.png")); // NOI18N
                saveButton.setText("Save");
                saveButton.setName("bSave");
                // The mouse listener runs on clicks alongside the action listener. validateOnClick
                // acts only while the button is disabled, when no action event is fired, to
                // explain why saving is blocked.
                saveButton.addMouseListener(new MouseAdapter() {
                        public void mouseClicked(MouseEvent evt) {
                                JDialogProductData.this.validateOnClick(evt);
                        }
                });
                saveButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                JDialogProductData.this.onSave(evt);
                        }
                });
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 1;
                gridBagConstraints.gridy = 0;
                gridBagConstraints.anchor = GridBagConstraints.LINE_END;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                buttonPanel.add(saveButton, gridBagConstraints);

                cancelButton.setText("Cancel");
                cancelButton.setName("bCancel");
                cancelButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                JDialogProductData.this.onCancel(evt);
                        }
                });
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 2;
                gridBagConstraints.gridy = 0;
                gridBagConstraints.anchor = GridBagConstraints.LINE_END;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                buttonPanel.add(cancelButton, gridBagConstraints);

                // The spacer in column 0 takes all the extra width (weightx 1), which pushes Save
                // and Cancel to the right edge.
                spacerPanel.setBackground(new Color(246, 246, 246));
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 0;
                gridBagConstraints.weightx = 1.0;
                gridBagConstraints.weighty = 1.0;
                buttonPanel.add(spacerPanel, gridBagConstraints);

                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 2;
                gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
                borderPanel.add(buttonPanel, gridBagConstraints);

                // Details grid rows: 0 type, UoM and SKU; 1 name; 2 description; 3 HSN; 4 SAC; 5
                // section headings; 6 price and purchase panel; 7 tax; 8 quantity; 9 cess percent;
                // 10 cess value; 11 spacer.
                detailsPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, new Color(203, 209, 213)));
                detailsPanel.setMinimumSize(new Dimension(530, 360));
                detailsPanel.setPreferredSize(new Dimension(530, 360));
                detailsPanel.setLayout(new GridBagLayout());

                priceLabel.setText("Unit Price");
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 6;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(priceLabel, gridBagConstraints);

                descriptionLabel.setText("Description");
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 2;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(descriptionLabel, gridBagConstraints);

                // The name and description span six columns at 467 pixels wide, so they line up
                // under the row-0 controls.
                nameField.setMinimumSize(new Dimension(467, 20));
                nameField.setName("tfProductName");
                nameField.setPreferredSize(new Dimension(467, 20));
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 1;
                gridBagConstraints.gridy = 1;
                gridBagConstraints.gridwidth = 6;
                gridBagConstraints.anchor = GridBagConstraints.LINE_START;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(nameField, gridBagConstraints);

                priceField.setMinimumSize(new Dimension(125, 20));
                priceField.setName("tfPrice");
                priceField.setPreferredSize(new Dimension(125, 20));
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 1;
                gridBagConstraints.gridy = 6;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(priceField, gridBagConstraints);

                taxLabel.setText("Tax");
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 7;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(taxLabel, gridBagConstraints);

                taxSelector.setMinimumSize(new Dimension(125, 20));
                taxSelector.setName("tfTax");
                taxSelector.setPreferredSize(new Dimension(125, 20));
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 1;
                gridBagConstraints.gridy = 7;
                gridBagConstraints.anchor = GridBagConstraints.EAST;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(taxSelector, gridBagConstraints);

                typeLabel.setText("Type");
                typeLabel.setMaximumSize(new Dimension(30, 27));
                typeLabel.setMinimumSize(new Dimension(30, 27));
                typeLabel.setPreferredSize(new Dimension(30, 27));
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 0;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(typeLabel, gridBagConstraints);

                quantityLabel.setText("Quantity");
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 8;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(quantityLabel, gridBagConstraints);

                quantityField.setMinimumSize(new Dimension(125, 20));
                quantityField.setPreferredSize(new Dimension(125, 20));
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 1;
                gridBagConstraints.gridy = 8;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(quantityField, gridBagConstraints);

                descriptionScroll.setBorder(null);
                descriptionScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                descriptionScroll.setMinimumSize(new Dimension(467, 70));
                descriptionScroll.setPreferredSize(new Dimension(467, 70));

                descriptionArea.setColumns(30);
                descriptionArea.setLineWrap(true);
                descriptionArea.setRows(5);
                descriptionArea.setWrapStyleWord(true);
                descriptionArea.setMinimumSize(new Dimension(467, 50));
                descriptionArea.setName("taNotes1");
                descriptionScroll.setViewportView(descriptionArea);

                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 1;
                gridBagConstraints.gridy = 2;
                gridBagConstraints.gridwidth = 6;
                gridBagConstraints.anchor = GridBagConstraints.LINE_START;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(descriptionScroll, gridBagConstraints);

                // SKU sits in column 4 of row 0, after the UoM selector in column 3, and its field
                // spans columns 5 and 6.
                skuLabel.setText("SKU");
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 4;
                gridBagConstraints.gridy = 0;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(skuLabel, gridBagConstraints);

                uomSelector.setMinimumSize(new Dimension(125, 20));
                uomSelector.setName("tfTax");
                uomSelector.setPreferredSize(new Dimension(125, 20));
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 3;
                gridBagConstraints.gridy = 0;
                gridBagConstraints.anchor = GridBagConstraints.EAST;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(uomSelector, gridBagConstraints);

                purchaseInfoLabel.setFont(new Font("Lucida Grande", 0, 15));
                purchaseInfoLabel.setText("Purchase Information");
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 3;
                gridBagConstraints.gridy = 5;
                gridBagConstraints.gridwidth = 6;
                gridBagConstraints.anchor = GridBagConstraints.LINE_START;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(purchaseInfoLabel, gridBagConstraints);

                // The weighted spacer at column 7, row 11 absorbs the leftover space and keeps the
                // other details pinned to the top-left.
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 7;
                gridBagConstraints.gridy = 11;
                gridBagConstraints.weightx = 1.0;
                gridBagConstraints.weighty = 1.0;
                detailsPanel.add(spacerPanel2, gridBagConstraints);

                salesInfoLabel.setFont(new Font("Lucida Grande", 0, 15));
                salesInfoLabel.setText("Sales Information");
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 5;
                gridBagConstraints.gridwidth = 2;
                gridBagConstraints.anchor = GridBagConstraints.LINE_START;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(salesInfoLabel, gridBagConstraints);

                productNameLabel.setText("Product Name");
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 1;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(productNameLabel, gridBagConstraints);

                // Index 0 is "Product" and index 1 is "Service". onSave maps these indices to type
                // codes "p" and "s", and loadFromProduct maps them back.
                typeCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Product", "Service" }));
                // Item events arrive for both deselection and selection, and onTypeChanged handles
                // each of them.
                typeCombo.addItemListener(new ItemListener() {
                        public void itemStateChanged(ItemEvent evt) {
                                JDialogProductData.this.onTypeChanged(evt);
                        }
                });
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 1;
                gridBagConstraints.gridy = 0;
                gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
                gridBagConstraints.anchor = GridBagConstraints.LINE_START;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(typeCombo, gridBagConstraints);

                uomLabel.setText("UoM");
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 2;
                gridBagConstraints.gridy = 0;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(uomLabel, gridBagConstraints);

                skuField.setMinimumSize(new Dimension(125, 20));
                skuField.setPreferredSize(new Dimension(125, 20));
                // SKU uses a JTextFieldLimit document built with 15, while HSN and SAC below are
                // built with 10.
                skuField.setDocument(new JTextFieldLimit(15));
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 5;
                gridBagConstraints.gridy = 0;
                gridBagConstraints.gridwidth = 2;
                gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
                gridBagConstraints.anchor = GridBagConstraints.LINE_START;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(skuField, gridBagConstraints);

                hsnLabel.setText("HSN");
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 3;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(hsnLabel, gridBagConstraints);

                hsnField.setMinimumSize(new Dimension(125, 20));
                hsnField.setPreferredSize(new Dimension(125, 20));
                hsnField.setDocument(new JTextFieldLimit(10));
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 1;
                gridBagConstraints.gridy = 3;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(hsnField, gridBagConstraints);

                sacLabel.setText("SAC");
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 4;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(sacLabel, gridBagConstraints);

                sacField.setMinimumSize(new Dimension(125, 20));
                sacField.setPreferredSize(new Dimension(125, 20));
                sacField.setDocument(new JTextFieldLimit(10));
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 1;
                gridBagConstraints.gridy = 4;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(sacField, gridBagConstraints);

                cessLabel.setText("CESS");
                // Every cess widget is visible only when the settings property gst_activated is
                // exactly "true". A missing property compares as not equal, so they stay hidden.
                cessLabel.setVisible("true".equals(Common.settings.getProperty("gst_activated")));
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 9;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(cessLabel, gridBagConstraints);

                cessPercentField.setMinimumSize(new Dimension(125, 20));
                cessPercentField.setPreferredSize(new Dimension(125, 20));
                cessPercentField.setVisible("true".equals(Common.settings.getProperty("gst_activated")));
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 1;
                gridBagConstraints.gridy = 9;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(cessPercentField, gridBagConstraints);

                percentLabel.setText("%");
                percentLabel.setVisible("true".equals(Common.settings.getProperty("gst_activated")));
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 2;
                gridBagConstraints.gridy = 9;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(percentLabel, gridBagConstraints);

                plusLabel.setText("+");
                plusLabel.setVisible("true".equals(Common.settings.getProperty("gst_activated")));
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 10;
                gridBagConstraints.anchor = GridBagConstraints.EAST;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(plusLabel, gridBagConstraints);

                cessValueField.setMinimumSize(new Dimension(125, 20));
                cessValueField.setPreferredSize(new Dimension(125, 20));
                cessValueField.setVisible("true".equals(Common.settings.getProperty("gst_activated")));
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 1;
                gridBagConstraints.gridy = 10;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                detailsPanel.add(cessValueField, gridBagConstraints);

                // The purchase rate and currency share one sub-panel, placed at column 3, row 6
                // and spanning four columns beside the price.
                purchasePanel.setLayout(new GridBagLayout());

                purchaseRateLabel.setText("Purchase Rate");
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 0;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                purchasePanel.add(purchaseRateLabel, gridBagConstraints);

                purchaseRateField.setMinimumSize(new Dimension(125, 20));
                purchaseRateField.setName("tfPrice");
                purchaseRateField.setPreferredSize(new Dimension(125, 20));
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 1;
                gridBagConstraints.gridy = 0;
                gridBagConstraints.gridwidth = 3;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                purchasePanel.add(purchaseRateField, gridBagConstraints);

                currencySelector.setMinimumPopupSize(new Dimension(80, 20));
                currencySelector.setMinimumSize(new Dimension(80, 20));
                currencySelector.setName("tfCurrency");
                currencySelector.setPreferredSize(new Dimension(80, 20));
                // The currency selector starts hidden, and updateStockFields or onTypeChanged
                // reveal it.
                currencySelector.setVisible(false);
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 4;
                gridBagConstraints.gridy = 0;
                gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
                gridBagConstraints.insets = new Insets(5, 5, 5, 5);
                purchasePanel.add(currencySelector, gridBagConstraints);

                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 3;
                gridBagConstraints.gridy = 6;
                gridBagConstraints.gridwidth = 4;
                detailsPanel.add(purchasePanel, gridBagConstraints);

                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 1;
                gridBagConstraints.fill = GridBagConstraints.BOTH;
                gridBagConstraints.weightx = 0.1;
                gridBagConstraints.weighty = 0.1;
                borderPanel.add(detailsPanel, gridBagConstraints);

                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.fill = GridBagConstraints.BOTH;
                gridBagConstraints.weightx = 0.1;
                gridBagConstraints.weighty = 0.1;
                gridBagConstraints.insets = new Insets(15, 15, 15, 15);
                contentPanel.add(borderPanel, gridBagConstraints);

                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 0;
                gridBagConstraints.fill = GridBagConstraints.BOTH;
                gridBagConstraints.weightx = 0.1;
                gridBagConstraints.weighty = 0.1;
                getContentPane().add(contentPanel, gridBagConstraints);

                pack();
        }
        /**
         * Cancel only disposes the dialog without touching the product. The button is hidden by
         * every constructor.
         */
        private void onCancel(ActionEvent evt) {
            dispose();
        }
        
        /**
         * Either switches from view to edit mode, or validates and persists the form. Any early
         * return leaves the dialog open for correction.
         */
        private void onSave(ActionEvent evt) {
            // The first click in view mode only unlocks the fields and relabels the button.
            // Nothing is saved until a second click.
            if (saveButton.getText().equals("Edit")) {
                saveButton.setText("Save");
                setTitle("Edit Product/Service");
                setFieldsEditable(true);
                editing = true;
                return;
            }
            // Name is checked first, and an empty name stops before any product field is touched.
            if (nameField.getText().isEmpty()) {
                Messages.showMessage(this, "Please supply a valid \"Product Name\"!", "Error");
                return;
            }
            // These setters run before the price is validated, so if the price check then returns,
            // the product object already holds the new text values.
            product.setDescription(descriptionArea.getText());
            product.setMeasuringUnit(uomSelector.getText());
            product.setName(nameField.getText());
            product.setHsn(hsnField.getText());
            product.setSac(sacField.getText());
            BigDecimal price;
            try {
                price = new BigDecimal(priceField.getText());
            } catch (NumberFormatException ex) {
                Messages.showMessage(this, "Please supply a valid \"Unit Price\"!", "Error");
                return;
            }
            product.setPrice(price);
            // The purchase rate is read only when stock is enabled, the type is Product and the
            // field holds non-blank text. Otherwise the stored rate is left unchanged and no
            // change is flagged.
            boolean stockEnabled = Common.isStockEnabled();
            boolean purchaserRateChanged=false;
            if (stockEnabled && typeCombo.getSelectedIndex() == 0 && purchaseRateField.getText() != null && !"".equals(purchaseRateField.getText().trim())) {
                BigDecimal purchaserRate;
                try {
                    purchaserRate = new BigDecimal(purchaseRateField.getText());
                    // Negative rates are rejected, while zero is accepted.
                    if (purchaserRate.compareTo(BigDecimal.ZERO) < 0) {
                        Messages.showMessage(this, "Please supply a valid \"Purchaser Rate\"!", "Error");
                        return;
                    }
                } catch (NumberFormatException ex) {
                    Messages.showMessage(this, "Please supply a valid \"Purchaser Rate\"!", "Error");
                    return;
                }
                // Flags a rate change for stock margins. Old null with new 0 gives false, and old
                // null with new 5 gives true. Old 0 with new 5 reaches the third test and gives
                // true, while old 5 with new 5 stays false.
                BigDecimal oldPurchaserRate = product.getPurchaseRate();
                //check if a change in purchase rate has happened
                if ((oldPurchaserRate == null || oldPurchaserRate.compareTo(BigDecimal.ZERO) == 0) && purchaserRate.compareTo(BigDecimal.ZERO) == 0) {
                    purchaserRateChanged = false;
                } else if (oldPurchaserRate == null && purchaserRate.compareTo(BigDecimal.ZERO) > 0) {
                    purchaserRateChanged = true;
                } else if (oldPurchaserRate != null && purchaserRate.compareTo(oldPurchaserRate) != 0) {
                    purchaserRateChanged = true;
                }

                product.setPurchaseRate(purchaserRate);
            }
            // SKU follows the same stock and Product conditions, so a Service keeps whatever SKU
            // it already had.
            if (stockEnabled && typeCombo.getSelectedIndex() == 0 && skuField.getText() != null) {
                product.setSku(skuField.getText());
            }
            //set product type
            String type = typeCombo.getSelectedIndex() == 0 ? "p" : "s";
            product.setType(type);
            //set tax
            AutosuggesterItem selectedTax = taxSelector.getSbTextField().getSelectedItem();
            if (selectedTax != null) {
                TaxEntity aux = (TaxEntity) selectedTax.getObj();
                product.setTax(aux);
            } else {
                product.setTax(Common.defaultTax);
            }
            // Cess defaults to zero. A visible but unparsable field also becomes zero, and hidden
            // cess fields save zero, replacing any stored values.
            BigDecimal cessPercent = BigDecimal.ZERO;
            BigDecimal cessValue = BigDecimal.ZERO;
            if(cessPercentField.isVisible()){
                try {
                    cessPercent = new BigDecimal(cessPercentField.getText());
                } catch (NumberFormatException ex) {
                    cessPercent = BigDecimal.ZERO;
                }
                try {
                    cessValue = new BigDecimal(cessValueField.getText());
                } catch (NumberFormatException ex) {
                    cessValue = BigDecimal.ZERO;
                }
            }
            product.setCessPercentage(cessPercent);
            product.setCessValue(cessValue);
            
            // The purchase currency is replaced only when an item is selected. It is built from
            // the item's id alone.
            AutosuggesterItem selectedCurrency = currencySelector.getSbTextField().getSelectedItem();
            if (selectedCurrency != null) {
                Currency currency = new Currency(Integer.valueOf(selectedCurrency.getId()));
                product.setPurchaseCurrency(currency);
            }
            try {
                // dirty becomes true before the duplicate check and the database write, so isDirty
                // reports true even when a duplicate name or a failing write stops the save.
                dirty=true;
                if (editing) {
                    try {
                        // In edit mode the duplicate lookup runs only if the name changed. A
                        // SQLException from the lookup is printed and the save goes ahead.
                        if(!originalName.equals(product.getName()) && Product.findByName(Common.connection.getConnection(), product.getName()) != null) {
                            Messages.showMessage(this, "A product/service with the same name already exists! Please supply a unique name for your product/service", "Error");
                            return;
                        }
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                    // Order matters: the product row is updated before saveStock links the stock
                    // to it. The dialog closes only if neither call throws.
                    product.update();
                    saveStock(product, purchaserRateChanged);
		
                    dispose();
                } //end if
                else {
                    try {
                        // In add mode every name is checked against existing records before
                        // creating.
                        if(Product.findByName(Common.connection.getConnection(), product.getName()) != null) {
                            Messages.showMessage(this, "A product/service with the same name already exists! Please supply a unique name for your product/service", "Error");
                            return;
                        }
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                    // create runs before saveStock, which reads product.getId() to find or link
                    // the stock row.
                    product.create();
                    saveStock(product, purchaserRateChanged);
                    dispose();
                } //end else
            } 
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        /**
         * Explains a disabled Save button when clicked. A missing name is reported first.
         * Otherwise a message appears only if the price text fails to parse.
         */
        private void validateOnClick(MouseEvent evt) {
            if(!saveButton.isEnabled()){
            if(nameField.getText().isEmpty()){
                Messages.showMessage(this, "Please supply a valid \"Product Name\"!", "Error");
                return;
            }
            //check if product price is valid
            BigDecimal price = BigDecimal.ZERO;
            try{
                price = new BigDecimal(priceField.getText());
            }
            catch(NumberFormatException nfe){
                Messages.showMessage(this, "Please supply a valid \"Unit Price\"!", "Error");
            }
            }
        }
        
        /**
         * Re-applies type-dependent visibility. selectedProduct is true only for a SELECTED event
         * at index 0. Switching from Service to Product fires a DESELECTED event, which shows SAC,
         * then a SELECTED event, which shows HSN, and the last event wins.
         */
        private void onTypeChanged(ItemEvent evt) {
            boolean selectedProduct = evt.getStateChange() == ItemEvent.SELECTED && typeCombo.getSelectedIndex() == 0;
            boolean india = Common.companyDetails.getState()!=null && "India".equals(Common.companyDetails.getState().getCountry());
            boolean traditional =  (Common.companyDetails.getTaxationType().intValue()==2);
            // Taxation type 2 outside India hides both codes. Here a null state also counts as not
            // India, so with type 2 and no state both stay hidden.
            if(traditional && !india){
                hsnLabel.setVisible(false);
                hsnField.setVisible(false);
                sacLabel.setVisible(false);
                sacField.setVisible(false);
            }else{
            hsnLabel.setVisible(selectedProduct);
            hsnField.setVisible(selectedProduct);
            sacLabel.setVisible(!selectedProduct);
            sacField.setVisible(!selectedProduct);
            }
            // SKU and quantity need both the Product type and stock tracking.
            skuLabel.setVisible(selectedProduct && Common.isStockEnabled());
            skuField.setVisible(selectedProduct && Common.isStockEnabled());
            quantityLabel.setVisible(selectedProduct && Common.isStockEnabled());
            quantityField.setVisible(selectedProduct && Common.isStockEnabled());
            // Purchase widgets additionally need the Flag's basic-inventory switch. The currency
            // selector appears only when the taxation type is also 0.
            boolean purchase = selectedProduct && Common.isStockEnabled() && flag.isBasicInventory();
            purchaseInfoLabel.setVisible(purchase);
            purchaseRateLabel.setVisible(purchase);
            purchaseRateField.setVisible(purchase);
            currencySelector.setVisible(purchase && Common.companyDetails.getTaxationType().intValue()==0);
            // Cess widgets are toggled only when GST is activated. Otherwise they stay hidden as
            // set in initComponents.
            if("true".equals(Common.settings.getProperty("gst_activated"))){
                cessLabel.setVisible(selectedProduct);
                cessPercentField.setVisible(selectedProduct);
                percentLabel.setVisible(selectedProduct);
                cessValueField.setVisible(selectedProduct);
                plusLabel.setVisible(selectedProduct);
            }
        }
        
        /**
         * Sets stock and purchase visibility from the current type index, and fills in the company
         * currency when the currency selector is shown and empty.
         */
        private void updateStockFields(){
            boolean visible = Common.isStockEnabled() && typeCombo.getSelectedIndex() == 0;
            skuLabel.setVisible(visible);
            skuField.setVisible(visible);
            quantityLabel.setVisible(visible);
            quantityField.setVisible(visible);
            boolean purchase = visible && flag.isBasicInventory();
            purchaseInfoLabel.setVisible(purchase);
            purchaseRateLabel.setVisible(purchase);
            purchaseRateField.setVisible(purchase);
            boolean showPurchaseCurrency = purchase && Common.companyDetails.getTaxationType().intValue()==0;
            currencySelector.setVisible(showPurchaseCurrency);
            // The company currency is selected only if the field is empty, so a purchase currency
            // loaded from the product is kept. The display text is the currency name, and the item
            // label shows name and symbol, as in "Euro (€)".
            if(showPurchaseCurrency && (currencySelector.getSbTextField().getText()==null || currencySelector.getSbTextField().getText().isEmpty())){
                if (Common.companyDetails.getCurrency() != null) {
                    currencySelector.selectItem(new AutosuggesterItem(Common.companyDetails.getCurrency().getId(), Common.companyDetails.getCurrency().getCurrencySymbol(), 
                            Common.companyDetails.getCurrency().getCurrencyName()+" ("+Common.companyDetails.getCurrency().getCurrencySymbol()+")", Common.companyDetails.getCurrency()), Common.companyDetails.getCurrency().getCurrencyName());
                }
            }            
        }
	
        /**
         * Locks or unlocks input. Most fields use setEditable, so their text stays selectable,
         * while HSN, SAC, the cess percent and the selector buttons use setEnabled.
         */
        private void setFieldsEditable(boolean bEnabled) {
            nameField.setEditable(bEnabled);
            priceField.setEditable(bEnabled);
            taxSelector.getSbTextField().setEditable(bEnabled);
            taxSelector.getButton().setEnabled(bEnabled);
            uomSelector.getSbTextField().setEditable(bEnabled);
            uomSelector.getButton().setEnabled(bEnabled);
            descriptionArea.setEditable(bEnabled);
            quantityField.setEditable(bEnabled);
            typeCombo.setEditable(bEnabled);
            typeCombo.setEnabled(bEnabled);
            skuField.setEditable(bEnabled);
            purchaseRateField.setEditable(bEnabled);
            hsnField.setEnabled(bEnabled);
            sacField.setEnabled(bEnabled);
            cessPercentField.setEnabled(bEnabled);
        }

	/**
	 * Copies the product into the widgets. The price and tax are dereferenced without null checks,
	 * so the product must carry both. Amounts are scaled HALF_UP to the decimal count, so 9.999
	 * with 2 decimals shows "10.00".
	 */
	private void loadFromProduct() {
            nameField.setText(product.getName());
            priceField.setText(product.getPrice().setScale(decimals, RoundingMode.HALF_UP).toString());
            if (Common.isStockEnabled() && product.getPurchaseRate() != null) {
                purchaseRateField.setText(product.getPurchaseRate().setScale(decimals, RoundingMode.HALF_UP).toString());
            }
            if (Common.isStockEnabled() && product.getSku() != null) {
                skuField.setText(product.getSku());
            }
            // Type "p" selects index 0, and any other value, including null, selects index 1.
            // Choosing index 1 fires onTypeChanged, while index 0 fires nothing because it is
            // already selected.
            int selectedType = "p".equals(product.getType()) ? 0 : 1;
            typeCombo.setSelectedIndex(selectedType);
            descriptionArea.setText(product.getDescription());
            uomSelector.setText(product.getMeasuringUnit());
            hsnField.setText(product.getHsn());
            sacField.setText(product.getSac());
            //load stock
            Stock stock;
            try {
                // The quantity is loaded from the product's stock row. A failed lookup is printed
                // and the quantity field stays blank.
                stock = Stock.findByProductId((ConnectionSource) Common.connection.getConnection(), Integer.valueOf(product.getId()));
                if (stock != null && stock.getQuantity() != null) {
                    quantityField.setText(stock.getQuantity().setScale(decimals, RoundingMode.HALF_UP).toString());
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            //load tax percentage
            AutosuggesterItem item = new AutosuggesterItem(product.getTax().getId(), null, null, null);
            taxSelector.selectItem(item, product.getTax().getTaxPercentage().toString());
            //load cess
            if(product.getCessPercentage()!=null){
                // Cess amounts are shown as stored, without rescaling to the decimal count.
                cessPercentField.setText(product.getCessPercentage().toString());
            }
            if(product.getCessValue()!=null){
                cessValueField.setText(product.getCessValue().toString());
            }
            //purchase currency
            if(product.getPurchaseCurrency()!=null){
                currencySelector.selectItem(new AutosuggesterItem(product.getPurchaseCurrency().getId(), product.getPurchaseCurrency().getCurrencySymbol(), 
                        product.getPurchaseCurrency().getCurrencyName()+" ("+product.getPurchaseCurrency().getCurrencySymbol()+")", product.getPurchaseCurrency()),
                        product.getPurchaseCurrency().getCurrencyName());
            }
        }
	
	/**
	* @return the product
		*/
	public Product getProduct() {
            // Returns the same object onSave filled. In add mode it is a fresh Product even if the
            // user never saved.
            return product;
	}

	/**
	 * Creates or updates the stock row for a saved product from the quantity field, logging
	 * quantity entries as StockHistory. Failures, including an unparsable quantity, are printed
	 * and the remaining stock steps are skipped.
	 */
	private void saveStock(Product product, boolean purchaserRateChanged){
            Stock stock;
            try {
                stock = Stock.findByProductId((ConnectionSource) Common.connection.getConnection(), Integer.valueOf(product.getId()));
                // A first stock row starts with zero sold quantity, sold amount, cost and margins.
                if(stock==null){
                    stock = new Stock();
                    stock.setProduct(product);
                    stock.setSoldQuantity(BigDecimal.ZERO);
                    stock.setSoldTotalAmount(BigDecimal.ZERO);
                    stock.setCogs(BigDecimal.ZERO);
                    stock.setGrossMargin(BigDecimal.ZERO);
                    stock.setGrossMarginPercent(BigDecimal.ZERO);
                    // An entered quantity becomes both the stock quantity and the first "Entry"
                    // history amount, so 25 records a history of 25.
                    if(!quantityField.getText().isEmpty()){
                        BigDecimal currentQty = new BigDecimal(quantityField.getText());
                        stock.setQuantity(currentQty);
                        StockHistory history = new StockHistory();
                        history.setAddedDate(new Date());
                        history.setDescription("Entry");
                        history.setQuantity(currentQty);
                        stock.addHistory(history);
                    }else{
                        // With no quantity, the stock quantity stays null, but the opening history
                        // entry still records zero.
                        stock.setQuantity(null);
                        StockHistory history = new StockHistory();
                        history.setAddedDate(new Date());
                        history.setDescription("Entry");
                        history.setQuantity(BigDecimal.ZERO);
                        stock.addHistory(history);
                    }
                    stock.saveNew();
                }else{
                    stock.setProduct(product);
                    // An empty field clears the stored quantity to null rather than setting it to
                    // zero.
                    BigDecimal currentQty = quantityField.getText().isEmpty()?null:new BigDecimal(quantityField.getText());
                    BigDecimal oldQty = stock.getQuantity();
                    stock.setQuantity(currentQty);
                    // Margins are recalculated with the decimal count only when onSave detected a
                    // purchase rate change.
                    if(purchaserRateChanged){
                        stock.recalculateMargins(decimals);
                    }
                    stock.updateStock();
                    // History is written only when both quantities exist and differ. Old 10 with
                    // new 12 logs 12 with an old quantity of 10, while old null with new 5 logs
                    // nothing.
                    if(oldQty != null && currentQty != null && oldQty.compareTo(currentQty)!=0){
                        StockHistory history = new StockHistory();
                        history.setAddedDate(new Date());
                        history.setDescription("Entry");
                        history.setQuantity(currentQty);
                        history.setOldQuantity(oldQty);
                        history.setStock(stock);
                        history.saveNew();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    /**
     * Tells the caller whether a save reached the persistence step, which may include saves that
     * later failed.
     */
    public boolean isDirty() {
        return dirty;
    }
}
