/*
 * Swing dialog that creates or edits a payment document: money received from a client, paid to a
 * vendor, or taken from a client in advance. Choosing a party makes the table model query that
 * party's unpaid invoices or bills of the last six months into the shared records list, guarded by
 * lastPartyId. Each change to the amount field runs updateTotals, which spreads the amount over
 * those rows starting from the oldest, unless loadingRecords tells it to only sum the amounts
 * already on them. Preview validates the form, builds a PaymentDocument with one invoice or bill
 * payment per row and passes it to ReportGenerator.
 */
package in.gardatec.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;

import in.gardatec.gst.frames.JDialogPaymentRecordEdit;
import in.gardatec.gst.frames.records.PaymentItemRecord;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.Messages;
import brivomex.beans.Bill;
import brivomex.beans.BillPayment;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.FiscYear;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.Payment;
import brivomex.beans.PaymentDocument;
import brivomex.beans.Vendor;
import brivomex.entities.BillPaymentEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.InvoicePaymentEntity;
import brivomex.entities.PaymentDocumentEntity;
import brivomex.frames.JDialogBaseReport;
import brivomex.frames.JDialogClientData;
import brivomex.frames.JDialogRegister;
import brivomex.frames.JDialogTrial;
import brivomex.frames.JDialogVendorData;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACVendors;
import brivomex.frames.records.Record;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.EditDeleteButtonCell;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.SBTableUtilities;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.Placeholder;
import brivomex.util.SBSwingUtils;
import brivomex.utils.SBStringUtils;

/**
 * Builds on the inherited report dialog, whose tableModel, reportTable, resultsPanel, centerPanel,
 * headerRenderer and glassPane members it fills or uses, and whose onRowEdit and onRowDelete hooks
 * it overrides for payment rows.
 */
public class JDialogIssuePayment extends JDialogBaseReport {

  private static final long serialVersionUID = -9076137748437847946L;
  /**
   * Created in setupView and placed in payDateHolderPanel; it starts on the current date, and a
   * null date blocks the preview.
   */
  private SBDatePicker payDatePicker;
  //Suggesters for clients and vendors
  private SBACClients clientSuggester = new SBACClients(" AND deleted = 'n' ");
  /**
   * Both suggesters carry the same filter fragment, so parties marked deleted are left out.
   * onTypeChanged swaps which one feeds clientField, and clientField is built with clientSuggester
   * to match the default received type.
   */
  private SBACVendors vendorSuggester = new SBACVendors(" AND deleted = 'n' ");
  /**
   * Fraction digits used to format totals and to restrict amountField and bankChargesField. It is
   * 2 until a flag supplies its own value, which each constructor reads before setupView so the
   * input restrictions use it.
   */
  private int decimals = 2;
  /**
   * Global tooltip initial delay saved while the pointer is over a help icon, so it can be
   * restored on exit; 0 means nothing has been saved yet.
   */
  private int savedToolTipDelay = 0;
  /**
   * Loaded in setupView and reloaded at preview time; the preview refuses to continue while it is
   * null.
   */
  private CompanyDetails companyDetails = null;
  /**
   * These three are rewritten by every updateTotals run: the parsed amount field (zero when it
   * does not parse), the sum of the rows' payment amounts, and received minus used. Preview
   * rejects a received amount of zero or less and a negative excess.
   */
  private BigDecimal amountReceived;
  private BigDecimal amountUsed;
  private BigDecimal amountExcess;
  /**
   * Stays 0 for new documents and for copies; loadExistingDocument sets it, isEdit tests it, and
   * preview copies it into the built document.
   */
  private Integer formerId = 0; //id of the edited document
  /**
   * Id of the document passed to fillFromDocument; when positive, the preview links it to the id
   * of the newly built document.
   */
  private Integer paymentDocumentId = 0;
  /**
   * Holds this sentinel until loadExistingDocument stores the edited number. While the sentinel is
   * in place, a type change regenerates the suggested number; preview skips the duplicate-number
   * question when the number still equals the stored one.
   */
  private String originalNumber = "payment_document";
  /**
   * Set to the document built by the last preview and cleared on each windowClosing event. dispose
   * does not fire windowClosing, so after a finalized preview a caller still finds the built
   * document here.
   */
  public PaymentDocument savedDocument = null;
  /**
   * Flag whose decimals, Indian number format, fiscal-year settings and total-in-words setting the
   * dialog uses: the latest flag for new documents, the document's own flag for loaded ones.
   */
  private FlagEntity flag;
  private String documentTypeCode = "r"; //received, made or advance payment
  /**
   * Document passed to the loading constructors; when set, the close confirmation is skipped and
   * preview reuses its fiscal year.
   */
  private PaymentDocument editedDocument = null;
  /**
   * Id of the party whose rows records currently holds; -1 means none. getData re-queries whenever
   * the selected party differs, so writing -1 forces a reload and writing the loaded party's id
   * prevents one.
   */
  private int lastPartyId = -1;
  /**
   * Payment rows shared with the table model, whose getData returns this same list;
   * loadExistingDocument fills it directly and a type change clears it.
   */
  private ArrayList<Record> records = new ArrayList<>();
  /**
   * Matches documentTypeCombo's index: 0 received from a client, 1 made to a vendor, 2 advance
   * payment from a client.
   */
  private int partyType = 0; //Received, made or advance payment
  /**
   * True only while a loading constructor runs; recalculate passes it to updateTotals so that the
   * amounts read from a document are summed rather than overwritten by redistribution while fields
   * are being filled.
   */
  private boolean loadingRecords = false;
  /**
   * Stored default note, shown in notesArea for each new dialog and compared with the current text
   * to tick the default check box.
   */
  private String defaultNote = Common.config.getFlag("default_payment_document_note");
  /**
   * Headers, also passed as the model's column keys; index 6, the Action column, is the only
   * editable one and receives the edit and delete buttons.
   */
  private static final String[] columnNames = new String[]{"No.",
    "Document Number",
    "Document Date", "Document Amount",
    "Amount Due",
    "Payment Amount",
    "Action"};
  /**
   * Preferred widths, one per column in the same order as the headers.
   */
  private static final int[] columnWidths = new int[]{30, 60, 60, 60, 60, 60, 60};

  /**
   * Creates new form JDialogIssuePayment
   *
   * @param parent
   * @param modal
   */
  public JDialogIssuePayment(java.awt.Frame parent, boolean modal) {
    // decimals must come from the latest flag before setupView, which restricts the numeric fields
    // and computes totals with it; a failed flag lookup leaves the default of 2.
    super(parent, modal);
    initWindow();
    flag = getLastFlag();
    if (flag != null) {
      decimals = flag.getDecimals();
    }
    setupView(parent);
    scheduleFocus();
    SBSwingUtils.closeOnEscape(this);
  }

  /**
   * Same start-up sequence as the Frame constructor, for a dialog parent.
   */
  public JDialogIssuePayment(java.awt.Dialog parent, boolean modal) {
    super(parent, modal);
    initWindow();
    flag = getLastFlag();
    if (flag != null) {
      decimals = flag.getDecimals();
    }
    setupView(parent);
    scheduleFocus();
    SBSwingUtils.closeOnEscape(this);
  }

  public JDialogIssuePayment(java.awt.Dialog parent, boolean modal, PaymentDocument payment) {
    // Delegates with isEdit true, so this form edits the given document instead of copying it.
    this(parent, modal, payment, true);
  }

  public JDialogIssuePayment(java.awt.Dialog parent, boolean modal, PaymentDocument payment, boolean isEdit) {
    super(parent, modal);
    // Set before any field is filled so every recalculation triggered while loading only sums the
    // loaded payment amounts; it is cleared only after scheduleFocus has captured its value.
    loadingRecords = true;
    initWindow();
    editedDocument = payment;
    flag = payment.getFlag();
    // Decimals come from the document's own flag rather than the latest one, so an existing
    // document keeps its precision.
    decimals = payment.getFlag().getDecimals();

    setupView(parent);

    if (isEdit) {
      //loads an existing document for edit
      loadExistingDocument(payment);
    } else {
      //fills a new document with the data of an existing one
      fillFromDocument(payment);
    }
    scheduleFocus();
    loadingRecords = false;
    SBSwingUtils.closeOnEscape(this);
  }

  /**
   * Frame-parent counterpart of the Dialog loading constructor; it calls loadExistingDocument
   * unconditionally, so it opens in edit mode.
   */
  public JDialogIssuePayment(Frame parent, boolean modal, PaymentDocument payment) {
    super(parent, modal);
    loadingRecords = true;
    initWindow();
    editedDocument = payment;
    flag = payment.getFlag();
    decimals = payment.getFlag().getDecimals();

    setupView(parent);
    loadExistingDocument(payment);

    scheduleFocus();
    loadingRecords = false;
    SBSwingUtils.closeOnEscape(this);
  }

  /**
   * Returns the latest flag, or null when the lookup throws, in which case the constructors keep
   * their defaults.
   */
  private Flag getLastFlag() {
    try {
      return Flag.findLatestFlag(Common.connection.getConnection());
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Creates and lays out every component with GridBagLayout and wires the listeners. It runs
   * before setupView and before any field is filled, because setupView and the loading code write
   * into these components.
   */
  private void initWindow() {
    mainPanel = new JPanel();
    notePanel = new JPanel();
    noteLabel = new JLabel();
    previewButton = new JButton();
    notesScrollPane = new JScrollPane();
    notesArea = new JTextArea();
    notesSpacer = new Box.Filler(new Dimension(0, 25), new Dimension(0, 25), new Dimension(0, 25));
    defaultNoteCheckBox = new JCheckBox();
    documentPanel = new JPanel();
    contentPanel = new JPanel();
    headerPanel = new JPanel();
    clientInfoPanel = new JPanel();
    partyLabel = new JLabel();
    clientField = new SBACPanelTextField(clientSuggester, true, true);
    editClientLabel = new JLabel();
    clientEditSpacer = new Box.Filler(new Dimension(25, 0), new Dimension(25, 0), new Dimension(25, 0));
    billingAddressLabel = new JLabel();
    numberAmountPanel = new JPanel();
    numberLabel = new JLabel();
    referenceLabel = new JLabel();
    numberHelpLabel = new JLabel();
    referenceHelpLabel = new JLabel();
    numberField = new JTextField();
    amountHelpLabel = new JLabel();
    referenceField = new JTextField();
    amountLabel = new JLabel();
    amountField = new JTextField();
    payDatePanel = new JPanel();
    payDateLabel = new JLabel();
    payDateHolderPanel = new JPanel();
    paymentTypeLabel = new JLabel();
    paymentTypeCombo = new JComboBox<>();
    bankChargesLabel = new JLabel();
    bankChargesField = new JTextField();
    typePanel = new JPanel();
    typeLabel = new JLabel();
    documentTypeCombo = new JComboBox<>();
    typeHelpLabel = new JLabel();
    headerSeparator = new JSeparator();
    invoicesPanel = new JPanel();
    tableInvoicesPanel = new JPanel();
    totalsPanel = new JPanel();
    totalsInnerPanel = new JPanel();
    totalsSeparator = new JSeparator();
    taxesLabel = new JLabel();
    valuesLabel = new JLabel();
    summaryLabel = new JLabel();
    summaryValueLabel = new JLabel();
    totalsSpacer = new Box.Filler(new Dimension(300, 0), new Dimension(300, 0), new Dimension(300, 0));
    totalsSpacerPanel = new JPanel();
    documentDataPanel = new JPanel();
    documentDataLabel = new JLabel();
    noResultsPanel4 = new JPanelNoResults();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("New Payment Document");
    // Window listeners run before the dialog applies its default close operation, which lets
    // onWindowClosing cancel a close by switching that operation.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        onWindowClosing(evt);
      }
    });
    getContentPane().setLayout(new GridBagLayout());

    // Same background as notePanel below.
    mainPanel.setBackground(new Color(229, 235, 242));
    mainPanel.setLayout(new GridBagLayout());

    notePanel.setBackground(new Color(229, 235, 242));
    notePanel.setLayout(new GridBagLayout());

    noteLabel.setText("Note");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    notePanel.add(noteLabel, gridBagConstraints);

    previewButton.setFont(new Font("Tahoma", 1, 11)); // NOI18N
    previewButton.setForeground(new Color(35, 130, 165));
    previewButton.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_right.png")); // NOI18N
    previewButton.setText("Preview Document");
    previewButton.setName("bPreview"); // NOI18N
    previewButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onPreviewClicked(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    notePanel.add(previewButton, gridBagConstraints);

    notesScrollPane.setBorder(null);
    notesScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    // Every edit of the note, including the setText calls made during setup and loading,
    // re-evaluates the default check box.
    notesArea.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        updateMarkDefault();
      }

      public void removeUpdate(DocumentEvent e) {
        updateMarkDefault();
      }

      public void changedUpdate(DocumentEvent e) {
        updateMarkDefault();
      }
    });
    notesArea.setColumns(30);
    notesArea.setFont(new Font("Tahoma", 0, 11));
    notesArea.setLineWrap(true);
    notesArea.setRows(5);
    notesArea.setWrapStyleWord(true);
    notesArea.setName("taNotes1");
    notesScrollPane.setViewportView(notesArea);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    notePanel.add(notesScrollPane, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    notePanel.add(notesSpacer, gridBagConstraints);

    defaultNoteCheckBox.setText("Mark as default");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    notePanel.add(defaultNoteCheckBox, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(0, 16, 15, 16);
    mainPanel.add(notePanel, gridBagConstraints);

    documentPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
    documentPanel.setLayout(new GridBagLayout());

    contentPanel.setBorder(BorderFactory.createLineBorder(new Color(195, 210, 219)));
    contentPanel.setLayout(new GridBagLayout());

    headerPanel.setLayout(new GridBagLayout());

    clientInfoPanel.setLayout(new GridBagLayout());

    partyLabel.setText("Client");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weighty = 0.1;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    clientInfoPanel.add(partyLabel, gridBagConstraints);

    clientField.setName("tfClient"); // NOI18N
    clientField.setPreferredSize(new Dimension(200, 20));
    clientField.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusLost(java.awt.event.FocusEvent evt) {
        onClientFocusLost(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.weighty = 0.1;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    clientInfoPanel.add(clientField, gridBagConstraints);

    editClientLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/Pencil.png")); // NOI18N
    editClientLabel.setToolTipText("Edit client");
    editClientLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
    editClientLabel.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        onEditClientClicked(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.weighty = 0.1;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    clientInfoPanel.add(editClientLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    clientInfoPanel.add(clientEditSpacer, gridBagConstraints);

    // Fixed size keeps the address text, which changes with the selected party, from resizing the
    // header.
    billingAddressLabel.setVerticalAlignment(SwingConstants.TOP);
    billingAddressLabel.setMaximumSize(new Dimension(280, 60));
    billingAddressLabel.setMinimumSize(new Dimension(280, 60));
    billingAddressLabel.setPreferredSize(new Dimension(280, 60));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    clientInfoPanel.add(billingAddressLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    headerPanel.add(clientInfoPanel, gridBagConstraints);

    numberAmountPanel.setLayout(new GridBagLayout());

    numberLabel.setText("Number");
    numberLabel.setMaximumSize(new Dimension(120, 14));
    numberLabel.setMinimumSize(new Dimension(120, 14));
    numberLabel.setPreferredSize(new Dimension(120, 14));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    numberAmountPanel.add(numberLabel, gridBagConstraints);

    referenceLabel.setText("Reference #");
    referenceLabel.setMaximumSize(new Dimension(120, 14));
    referenceLabel.setMinimumSize(new Dimension(120, 14));
    referenceLabel.setPreferredSize(new Dimension(120, 14));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    numberAmountPanel.add(referenceLabel, gridBagConstraints);

    numberHelpLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
    numberHelpLabel.setToolTipText("You may change the suggested payment received number according to your preferences");
    numberHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
    numberHelpLabel.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseExited(java.awt.event.MouseEvent evt) {
        onNumberHelpExited(evt);
      }

      public void mouseEntered(java.awt.event.MouseEvent evt) {
        onNumberHelpEntered(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    numberAmountPanel.add(numberHelpLabel, gridBagConstraints);

    referenceHelpLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
    referenceHelpLabel.setToolTipText("Reference number for your payment");
    referenceHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
    referenceHelpLabel.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseExited(java.awt.event.MouseEvent evt) {
        onReferenceHelpExited(evt);
      }

      public void mouseEntered(java.awt.event.MouseEvent evt) {
        onReferenceHelpEntered(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    numberAmountPanel.add(referenceHelpLabel, gridBagConstraints);

    numberField.setMinimumSize(new Dimension(200, 20));
    numberField.setName("tfNumber"); // NOI18N
    numberField.setPreferredSize(new Dimension(200, 20));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    numberAmountPanel.add(numberField, gridBagConstraints);

    amountHelpLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
    amountHelpLabel.setToolTipText("Payment amount for your payment document");
    amountHelpLabel.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseExited(java.awt.event.MouseEvent evt) {
        onAmountHelpExited(evt);
      }

      public void mouseEntered(java.awt.event.MouseEvent evt) {
        onAmountHelpEntered(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    numberAmountPanel.add(amountHelpLabel, gridBagConstraints);

    referenceField.setMinimumSize(new Dimension(200, 20));
    referenceField.setName("tfNumber"); // NOI18N
    referenceField.setPreferredSize(new Dimension(200, 20));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    numberAmountPanel.add(referenceField, gridBagConstraints);

    amountLabel.setText("Amount ");
    amountLabel.setMaximumSize(new Dimension(120, 14));
    amountLabel.setMinimumSize(new Dimension(120, 14));
    amountLabel.setPreferredSize(new Dimension(120, 14));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    numberAmountPanel.add(amountLabel, gridBagConstraints);

    amountField.setMinimumSize(new Dimension(200, 20));
    amountField.setName("tfNumber"); // NOI18N
    amountField.setPreferredSize(new Dimension(200, 20));
    // Each keystroke in the amount field recalculates the totals and, outside loading, spreads the
    // amount over the rows again.
    amountField.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        recalculate();
      }

      public void removeUpdate(DocumentEvent e) {
        recalculate();
      }

      public void changedUpdate(DocumentEvent e) {
        recalculate();
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    numberAmountPanel.add(amountField, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.weighty = 0.1;
    headerPanel.add(numberAmountPanel, gridBagConstraints);

    payDatePanel.setLayout(new GridBagLayout());

    payDateLabel.setText("Pay Date");
    payDateLabel.setPreferredSize(new Dimension(90, 14));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    payDatePanel.add(payDateLabel, gridBagConstraints);

    payDateHolderPanel.setMinimumSize(new Dimension(80, 20));
    payDateHolderPanel.setName("tfData"); // NOI18N
    payDateHolderPanel.setPreferredSize(new Dimension(10, 20));
    payDateHolderPanel.setLayout(new BoxLayout(payDateHolderPanel, BoxLayout.LINE_AXIS));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipadx = 120;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    // Empty holder; setupView adds the date picker into it.
    payDatePanel.add(payDateHolderPanel, gridBagConstraints);

    paymentTypeLabel.setText("Payment Type");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    payDatePanel.add(paymentTypeLabel, gridBagConstraints);

    // The selected text is stored as the payment type and restored by value on load; for this
    // non-editable combo a stored value missing from the list leaves the selection unchanged.
    paymentTypeCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Cash", "Cash memo", "Credit Note", "Credit Card", "Check", "Cheque", "Bank Transfer", "Pay slip", "Payment Gateway", "Other"}));
    paymentTypeCombo.setMinimumSize(new Dimension(200, 20));
    paymentTypeCombo.setPreferredSize(new Dimension(200, 20));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    payDatePanel.add(paymentTypeCombo, gridBagConstraints);

    bankChargesLabel.setText("Bank Charges ");
    bankChargesLabel.setMaximumSize(new Dimension(120, 14));
    bankChargesLabel.setMinimumSize(new Dimension(120, 14));
    bankChargesLabel.setPreferredSize(new Dimension(120, 14));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    payDatePanel.add(bankChargesLabel, gridBagConstraints);

    bankChargesField.setMinimumSize(new Dimension(200, 20));
    bankChargesField.setName("tfNumber"); // NOI18N
    bankChargesField.setPreferredSize(new Dimension(200, 20));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    payDatePanel.add(bankChargesField, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.weightx = 0.1;
    headerPanel.add(payDatePanel, gridBagConstraints);

    typePanel.setLayout(new GridBagLayout());

    typeLabel.setText("<html><b>Payment TYPE</b></html>");
    typeLabel.setMaximumSize(new Dimension(120, 16));
    typeLabel.setMinimumSize(new Dimension(120, 16));
    typeLabel.setPreferredSize(new Dimension(120, 16));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    typePanel.add(typeLabel, gridBagConstraints);

    // Indexes 0, 1 and 2 match partyType and the codes r, m and ap; loadExistingDocument selects
    // by these exact strings.
    documentTypeCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Received", "Made", "Advance Payment"}));
    documentTypeCombo.setMinimumSize(new Dimension(200, 22));
    documentTypeCombo.setPreferredSize(new Dimension(200, 22));
    documentTypeCombo.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        onTypeChanged(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    typePanel.add(documentTypeCombo, gridBagConstraints);

    typeHelpLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
    typeHelpLabel.setToolTipText("Payment document type");
    typeHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
    typeHelpLabel.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseExited(java.awt.event.MouseEvent evt) {
        onTypeHelpExited(evt);
      }

      public void mouseEntered(java.awt.event.MouseEvent evt) {
        onTypeHelpEntered(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    typePanel.add(typeHelpLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.weighty = 0.1;
    headerPanel.add(typePanel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(0, 5, 0, 5);
    contentPanel.add(headerPanel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    contentPanel.add(headerSeparator, gridBagConstraints);

    invoicesPanel.setMaximumSize(new Dimension(0, 500));
    invoicesPanel.setLayout(new GridBagLayout());

    // Becomes centerPanel in setupView, where the payments table is placed.
    tableInvoicesPanel.setName("tableInvoices"); // NOI18N
    tableInvoicesPanel.setLayout(new BoxLayout(tableInvoicesPanel, BoxLayout.LINE_AXIS));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.weighty = 0.1;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    invoicesPanel.add(tableInvoicesPanel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.SOUTH;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    contentPanel.add(invoicesPanel, gridBagConstraints);

    totalsPanel.setLayout(new GridBagLayout());

    totalsInnerPanel.setLayout(new GridBagLayout());

    totalsSeparator.setPreferredSize(new Dimension(300, 5));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    totalsInnerPanel.add(totalsSeparator, gridBagConstraints);

    taxesLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    totalsInnerPanel.add(taxesLabel, gridBagConstraints);

    valuesLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(5, 5, 5, 10);
    totalsInnerPanel.add(valuesLabel, gridBagConstraints);

    summaryLabel.setFont(new Font("Tahoma", 1, 12)); // NOI18N
    summaryLabel.setForeground(new Color(35, 130, 165));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(-5, 5, 5, 5);
    totalsInnerPanel.add(summaryLabel, gridBagConstraints);

    summaryValueLabel.setFont(new Font("Tahoma", 1, 12)); // NOI18N
    summaryValueLabel.setForeground(new Color(35, 130, 165));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(-5, 5, 5, 10);
    totalsInnerPanel.add(summaryValueLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    totalsInnerPanel.add(totalsSpacer, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
    gridBagConstraints.insets = new Insets(0, 0, 0, 10);
    totalsPanel.add(totalsInnerPanel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    totalsPanel.add(totalsSpacerPanel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.SOUTH;
    gridBagConstraints.insets = new Insets(0, 5, 0, 5);
    contentPanel.add(totalsPanel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.weighty = 0.1;
    documentPanel.add(contentPanel, gridBagConstraints);

    documentDataPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
    documentDataPanel.setLayout(new GridBagLayout());

    documentDataLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
    documentDataLabel.setText("Document Data");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    documentDataPanel.add(documentDataLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    documentPanel.add(documentDataPanel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.weighty = 0.1;
    gridBagConstraints.insets = new Insets(15, 15, 0, 15);
    mainPanel.add(documentPanel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    getContentPane().add(mainPanel, gridBagConstraints);

    // Shown in place of the table when there are no rows; getData replaces this text when a
    // selected party has no open documents in range.
    noResultsPanel4.setLabel("You haven't select a client which has unpaid invoices.");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.SOUTH;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    getContentPane().add(noResultsPanel4, gridBagConstraints);

    pack();
  }

  /**
   * Second start-up step: creates the table model and table, the date picker and note defaults,
   * sizes the dialog to the screen, suggests a number, applies numeric restrictions with decimals
   * and runs a first totals pass. It also queues the document-limit warnings.
   */
  private void setupView(java.awt.Component parent) {
    centerPanel = tableInvoicesPanel;
    // Both the model and the table must exist before recalculate below, which casts tableModel to
    // PaymentsTableModel.
    this.tableModel = new PaymentsTableModel(columnNames, columnNames, columnWidths);
    this.reportTable = new PaymentsTable(centerPanel);
    this.reportTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    showResults(tableInvoicesPanel, noResultsPanel4, false);

    new Placeholder("ex.: Declaration or Terms & Conditions", notesArea);
    // The check box starts visible only when a default note exists; when it does, setting the text
    // fires the note listener, which ticks the box because the text equals the default.
    defaultNoteCheckBox.setVisible(!defaultNote.isEmpty());
    notesArea.setText(defaultNote);

    taxesLabel.setFont(new Font("Segoe UI", 0, 0));
    valuesLabel.setFont(new Font("Segoe UI", 0, 0));
    summaryLabel.setFont(new Font("Segoe UI", 1, 0));
    summaryValueLabel.setFont(new Font("Segoe UI", 1, 0));
    editClientLabel.setVisible(false);
    //Set pay date picked to current date
    Calendar calendar = Calendar.getInstance();
    // Starts on the moment the dialog is built; loading code replaces it with the document's pay
    // date.
    payDatePicker = new SBDatePicker(calendar.getTime());
    payDateHolderPanel.add(payDatePicker);

    SBSwingUtils.tabToTransferFocus(notesArea);
    //Limit the client popup size according to the screen

    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    // Popup cap: 600x350 on a 768-pixel-high screen, 600 by half the height on other screens under
    // 1024 pixels, and no cap at 1024 or more. A 900-pixel-high screen gets 600x450.
    if (dim.height == 768) {
      clientField.setMaximumPopupSize(new Dimension(600, 350));
    } else if (dim.height < 1024) {
      clientField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
    }

    dim = Toolkit.getDefaultToolkit().getScreenSize();
    // Width 1000 on a 1024-wide screen, 1088 above 1280, otherwise 80 percent of the width; height
    // is 95 percent in every case. A 1280x800 screen gives 1024x760.
    if (dim.width == 1024) {
      this.setPreferredSize(new Dimension(1000, dim.height * 95 / 100));
    } else if (dim.width > 1280) {
      this.setPreferredSize(new Dimension(1088, dim.height * 95 / 100));
    } else {
      this.setPreferredSize(new Dimension(dim.width * 80 / 100, dim.height * 95 / 100));
    }

    SBSwingUtils.setupTextComponents((Container) this);
    SBSwingUtils.applyFocusBorders(this);
    // Suggests a number for the default received type; the loading code overwrites it afterwards.
    refreshDocumentNumber();
    notesScrollPane.getVerticalScrollBar().setUnitIncrement(30);
    notesScrollPane.getVerticalScrollBar().setUnitIncrement(30);
    loadCompanyDetails();
    // Uses the decimals chosen by the constructor, which is why the constructors set it before
    // calling this method.
    SBSwingUtils.restrictToNumeric(amountField, decimals);
    SBSwingUtils.restrictToNumeric(bankChargesField, decimals);
    // First totals pass; with no party selected there are no rows, so the totals labels stay
    // hidden unless the type is advance payment.
    recalculate();

      // Both limit checks are queued with invokeLater so they run after construction returns. Each
      // disposes the dialog whichever option is picked, after opening the registration dialog when
      // the second option was chosen.
      if (Common.indiaEdition) {
          if (Common.config.getFlag("india").equals("free") && Invoice.countThisMonth(Common.connection.getConnection()) > Common.freeDocsLimit) {
              SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                      if (Messages.askWarningOptions(JDialogIssuePayment.this, "<html>The limit of free documents was reached.<br>To issue more documents, please purchase a <b>Premium License</b>.</html>", "Information", new String[]{"Cancel", "Go Premium"}, "Go Premium") == 1) {
                          new JDialogRegister(JDialogIssuePayment.this, true, true).setVisible(true);
                      }
                      dispose();
                  }
              });
          }
      }
      // countAllDocuments greater than MAX_FREE_DOCUMENTS - 1 means the check fires once the count
      // reaches MAX_FREE_DOCUMENTS; with a limit of 10, the tenth stored document already triggers
      // it.
      if (Common.config.getFlag("india").isEmpty() && Common.getLicenseStatus(Common.connection) > 15 && Invoice.countAllDocuments(Common.connection.getConnection()) > JDialogTrial.MAX_FREE_DOCUMENTS - 1) {
          SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                  if (Messages.askWarningOptions(JDialogIssuePayment.this, "<html>The limit of allowed documents was reached.<br>To issue more documents, please register the program.</html>", "Information", new String[]{"Cancel", "Register"}, "Register") == 1) {
                      new JDialogRegister(JDialogIssuePayment.this, true, true).setVisible(true);
                  }
                  dispose();
              }
          });
      }

    // Packs with the screen-based preferred size, then widens by 200 pixels, so the 1024x760 case
    // above becomes 1224x760. Centring comes last so it uses the final size.
    pack();
    try{
        Dimension pref = getPreferredSize();
         int newWidth = (int) pref.getWidth() + 200;
        Dimension pref2 = new Dimension(newWidth,(int) pref.getHeight());
        setPreferredSize(pref2);
        setSize(pref2);
    }catch(Exception ex){
        ex.printStackTrace();
    }
    setLocationRelativeTo(parent);
  }

  /**
   * keepLoadedAmounts is captured now, while loadingRecords may still be true; it is true only for
   * an edited document, so its loaded row amounts survive the deferred totals pass, while a copy
   * made by fillFromDocument gets its amount redistributed. The deferred pass runs under a wait
   * cursor, then focus ends on the party field.
   */
  private void scheduleFocus() {
    final boolean keepLoadedAmounts = loadingRecords && isEdit();
    //Schedule focus
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JDialogIssuePayment.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        updateTotals(keepLoadedAmounts);
        numberField.requestFocus();
        JDialogIssuePayment.this.setCursor(null);
        clientField.getSbTextField().requestFocus();
      }
    });

  }

  //Load the latest company details
  private void loadCompanyDetails() {
    // A failed lookup leaves companyDetails null; preview tries again and refuses to continue
    // while it stays null.
    try {
      companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
    } catch (SQLException ex) {
      ex.printStackTrace();
    }

  }

  //Generate a suggested number by recognizing the last number being used
  private void refreshDocumentNumber() {
    // Reads the latest flag itself rather than the flag field. nextNumber returns a prefix and a
    // number that are joined, so A and 7 give A7; a number of 1 gets the generic tooltip, any
    // other a tooltip naming the joined value.
    Flag flag = null;
    try {
      flag = Flag.findLatestFlag(Common.connection.getConnection());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    String numbers[] = PaymentDocument.nextNumber(flag, documentTypeCode);
    numberField.setText(numbers[0] + numbers[1]);
    if ("1".equals(numbers[1])) {
      numberHelpLabel.setToolTipText("You may change the suggested payment document number according to your preferences");
    } else {
      numberHelpLabel.setToolTipText("Your last payment document number is " + numbers[0] + numbers[1]);
    }
  }

  /**
   * Validates in a fixed order, stopping at the first failure with a message and a reset cursor:
   * company details, party, pay date, at least one row unless advance payment, a non-blank number,
   * a positive amount, a non-negative excess, then a duplicate-number question. It then builds the
   * document, previews it, and closes the dialog if the preview was finalized.
   */
  private void onPreviewClicked(ActionEvent evt) {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // A failed refresh is ignored and leaves the details loaded in setupView in place.
    try {
      companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
    } catch (Exception ex) {

    }

    try {
      if (this.companyDetails == null) {
        Messages.showMessage(this, "Company details error!", "Error");
        setCursor(null);
        return;
      }
      AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();
      if (selectedClient == null) {
        Messages.showMessage(this, "Please select a Client for your payment document!", "Error");
        setCursor(null);
        return;
      }
      if (payDatePicker.getDate() == null) {
        Messages.showMessage(this, "Please select a Pay Date for your payment document!", "Error");
        setCursor(null);
        return;
      }
      // Index 2 is advance payment, the only type accepted without reference rows.
      if (documentTypeCombo.getSelectedIndex() != 2 && records.size() <= 0) {
        Messages.showMessage(this, "Payments cannot be added without a reference invoice selected. Please add an invoice first.", "Error");
        setCursor(null);
        return;
      }

      if (numberField.getText() == null || "".equals(numberField.getText().trim())) {
        Messages.showMessage(this, "Please supply correct a Payment Document Number to your payment document before proceeding!", "Error");
        setCursor(null);
        numberField.requestFocus();
        numberField.selectAll();
        return;
      }

      // amountReceived comes from the last updateTotals run, so an empty or unparsable amount
      // field reads as zero and stops here.
      if (BigDecimal.ZERO.compareTo(amountReceived) >= 0) {
        Messages.showMessage(this, "Please supply correct a payment amount!", "Error");
        setCursor(null);
        amountField.requestFocus();
        amountField.selectAll();
        return;
      }

      // Excess turns negative when the rows' amounts add up to more than the received amount,
      // which can occur when loaded or hand-edited amounts are only summed rather than
      // redistributed.
      if (amountExcess.compareTo(BigDecimal.ZERO) < 0) {
        Messages.showMessage(this, "Amount in excess cannot be less than zero!", "Error");
        setCursor(null);
        return;
      }

      //Check whether we should warn the user that we have already entered a document with this number
      if (PaymentDocument.existsNumber(Common.connection.getConnection(), numberField.getText(), this.documentTypeCode)
	&& !this.originalNumber.equals(numberField.getText())
          && 0 != Messages.askQuestion(this, "You have already created a payment document with the same number. Would you like to continue?",
          "Confirmation")) {
        // Reached only when the number already exists for this type code, differs from the number
        // being edited, and the answer to the question is anything other than 0.
        setCursor(null);
        return;
      }

      /* Ask if we should print totals in words */
      if (!Common.config.getFlag("india").equals("free") && Common.config.getFlag("ask_totals").equals("false")) {
        // Asked at most once: only outside the free edition and while ask_totals is false. An
        // answer of 0 turns totals in words on in the flag, and ask_totals is then set so later
        // previews skip the question.
        int result = Messages.askQuestion(this, "<html>Do you want to display the amount in words on your documents?<br>You will be able to change the setting from <b>Preferences > Document Preferences</b></html>", "Confirmation");
        flag.setTotalInWords(result == 0);
        // We asked for it so it doesn't get asked again!
        Common.config.setFlag("ask_totals", "true");
      }

      // Uses the invoice colour when it is set, otherwise the general last colour.
      String color = Common.config.getFlag("last_color_invoice");
      if (color == null || color.length() == 0) {
        color = Common.config.getFlag("last_color");
      }

      // A fresh document is built on each click; formerId carries the id being edited, or 0 for a
      // new document or a copy.
      PaymentDocument pd = new PaymentDocument();
      pd.setFormerId(formerId);
      pd.setNumber(numberField.getText());
      pd.setPayDate(payDatePicker.getDate());
      pd.setCompanyDetails(companyDetails);
      pd.setAmountExcessed(amountExcess);
      pd.setAmountPayment(amountReceived);
      pd.setAmountUsed(amountUsed);
      pd.setNote(notesArea.getText());
      pd.setColorText(color);
      pd.setPaymentType(paymentTypeCombo.getSelectedItem().toString());
      //set client
      if (this.partyType == 0 || this.partyType == 2) {
        // Types 0 and 2 record a client with codes r and ap; type 1 records a vendor with code m.
        // In both cases the party is read by the autosuggester item's id.
        Client c = new Client(Integer.valueOf(selectedClient.getId()));
        pd.setType(this.partyType == 0 ? "r" : "ap");
        pd.setClient(c);
        pd.setClientName(c.getName());
      } else {
        Vendor v = new Vendor(Integer.valueOf(selectedClient.getId()));
        pd.setType("m");
        pd.setVendor(v);
        pd.setClientName(v.getName());
      }
      
      // Bank charges fall back to zero when the field is empty or does not parse, so a blank field
      // stores 0.
      BigDecimal bankCharges = BigDecimal.ZERO;
      try{
          bankCharges = new BigDecimal(bankChargesField.getText());
      }catch(Exception ex){}
      pd.setBankCharges(bankCharges);

      pd.setFlag(flag);
      pd.setReference(referenceField.getText());

      // One new Payment per row, all sharing the document's note, pay date and payment type. The
      // row's own InvoicePayment or BillPayment is reused with its id reset to 0, linked to the
      // invoice or bill by the row's stored id, and attached to the document; rows with a zero
      // amount are included too.
      for (Record record : records) {
        PaymentItemRecord pdRecord = (PaymentItemRecord) record;
        Payment p = new Payment();
        p.setAmount(pdRecord.getPaymentAmount());
        p.setNote(notesArea.getText());
        p.setPayDate(payDatePicker.getDate());
        p.setType(paymentTypeCombo.getSelectedItem().toString());

        if (this.partyType == 0) {
          InvoicePayment ip = (InvoicePayment) pdRecord.getPayment();
          ip.setId(0);
          Invoice invoice = new Invoice(Integer.valueOf(pdRecord.getInvoiceId()));
          ip.setInvoice(invoice);
          ip.setPayment(p);
          ip.setAmount(pdRecord.getPaymentAmount());
          ip.setPayDocument(pd);
          pd.addLazyInvoicePayment(ip);
        } else {
          BillPayment bp = (BillPayment) pdRecord.getPayment();
          bp.setId(0);
          Bill bill = new Bill(Integer.valueOf(pdRecord.getInvoiceId()));
          bp.setBill(bill);
          bp.setPayment(p);
          bp.setAmount(pdRecord.getPaymentAmount());
          bp.setPaymentDocument(pd);
          pd.addLazyBillPayment(bp);
        }
      }

      // An edited document keeps its fiscal year; any other document derives the label from the
      // flag's fiscal-year settings.
      if (editedDocument != null && editedDocument.getFiscalYear() != null) {
        pd.setFiscalYear(editedDocument.getFiscalYear());
      } else {
        pd.setFiscalYear(FiscYear.fiscalYearLabel(pd.getFlag().isEndFiscYear(), pd.getFlag().getFiscalYearDate()));
      }
      // Stored before the preview, so savedDocument reflects this attempt even when the preview is
      // not finalized.
      this.savedDocument = pd;
      ReportGenerator reportGenerator = new ReportGenerator(pd);
      reportGenerator.showPreview(null, this);
      //Save new text as default?
      if (defaultNoteCheckBox.isSelected() && defaultNoteCheckBox.isVisible()) {
        // Runs after the preview, whatever its outcome, and only when the box is both ticked and
        // visible.
        Common.config.setFlag("default_payment_document_note", notesArea.getText());
      }

      // Applies only to a dialog opened through fillFromDocument, which sets paymentDocumentId,
      // and only when the built document carries a positive id after the preview.
      if (paymentDocumentId != null && paymentDocumentId > 0 && pd.getId() > 0) {
        PaymentDocument.setConvertedPaymentId2(paymentDocumentId, pd.getId());
      }

      //if the document was finalized
      if (reportGenerator.isFinalized()) {

        //close the dialog
        dispose();
        // A request for the next document opens a new, empty dialog on the main frame once this
        // one has been disposed.
        if (reportGenerator.isNextDoc()) {
          //open new dialog with a new empty payment document
          JDialogIssuePayment dlg = new JDialogIssuePayment(Common.mainFrame, true);
          dlg.setVisible(true);
        }
      }
    } catch (Exception ex) {
      // Any exception from building or previewing is shown with its message; the cursor is reset
      // below.
      Messages.showMessage(this, ex.getMessage(), "Error");
      ex.printStackTrace();
    }
    setCursor(null);
  }

  /**
   * The address is refreshed when nothing is selected or the selection differs from the party
   * whose rows are loaded. recalculate follows in every case; through updateTotals and getData it
   * loads the new party's rows and moves lastPartyId, so it has to run after this comparison or
   * the address would not refresh.
   */
  private void onClientFocusLost(FocusEvent evt) {
    AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();
    if (selectedClient == null || lastPartyId != selectedClient.getId()) {
      updateBillingAddress();
    }
    recalculate();
  }

  /**
   * Builds an HTML label from address, zip, city and state, appending each part only when present:
   * parts A, Z, C and S give Receipt To: A, a line break, then Z C, S. The label is written only
   * when at least one part exists, and cleared when nothing is selected.
   */
  private void updateBillingAddress() {
    AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();
    if (selectedClient != null) {
      // Received and advance payments (types 0 and 2) read a client; payments made read a vendor.
      if (this.partyType == 0 || this.partyType == 2) {
        Client client = new Client(Integer.valueOf(selectedClient.getId()));
        billingAddressLabel.setForeground(Color.GRAY);
        boolean billAddress = false;
        StringBuilder billing = new StringBuilder();
        billing.append("<html> Receipt To: ");
        if (client.getBillingAddress() != null && !client.getBillingAddress().isEmpty()) {
          billAddress = true;
          billing.append(client.getBillingAddress()).append("<br />");
        }
        if (client.getBillingZip() != null && !"".equals(client.getBillingZip())) {
          billAddress = true;
          billing.append(client.getBillingZip()).append(" ");
        }
        if (client.getBillingState() != null) {
          if (client.getBillingState().getCity() != null && !client.getBillingState().getCity().isEmpty()) {
            billAddress = true;
            billing.append(client.getBillingState().getCity()).append(", ");
          }
          if (client.getBillingState().getState() != null && !client.getBillingState().getState().isEmpty()) {
            billAddress = true;
            billing.append(client.getBillingState().getState());
          }
        }
        billing.append("</html>");
        if (billAddress) {
          billingAddressLabel.setText(billing.toString());
        }
      } else {
        // Same layout for a vendor read by the selected item's id.
        Vendor client = new Vendor(Integer.valueOf(selectedClient.getId()));
        billingAddressLabel.setForeground(Color.GRAY);
        boolean billAddress = false;
        StringBuilder billing = new StringBuilder();
        billing.append("<html> Receipt To: ");
        if (client.getBillingAddress() != null && !client.getBillingAddress().isEmpty()) {
          billAddress = true;
          billing.append(client.getBillingAddress()).append("<br />");
        }
        if (client.getBillingZip() != null && !"".equals(client.getBillingZip())) {
          billAddress = true;
          billing.append(client.getBillingZip()).append(" ");
        }
        if (client.getBillingState() != null) {
          if (client.getBillingState().getCity() != null && !client.getBillingState().getCity().isEmpty()) {
            billAddress = true;
            billing.append(client.getBillingState().getCity()).append(", ");
          }
          if (client.getBillingState().getState() != null && !client.getBillingState().getState().isEmpty()) {
            billAddress = true;
            billing.append(client.getBillingState().getState());
          }
        }
        billing.append("</html>");
        if (billAddress) {
          billingAddressLabel.setText(billing.toString());
        }
      }
    } else {
      billingAddressLabel.setText("");
    }
  }

  /**
   * Opens the matching editor on a fresh copy of the selected party read by id. After a save,
   * lastPartyId is set to -1 so the next getData re-queries the party's rows and rebuilds records,
   * and the address is refreshed.
   */
  private void onEditClientClicked(MouseEvent evt) {
    AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();
    //No choice selected
    if (selectedClient == null) {
      Messages.showMessage(this, "Please select a Client for your payment document!", "Error");
      return;
    }
    //edit an existing client
    if (this.partyType == 0) {
      // Type 0 edits a client; any other type takes the vendor branch and casts the item's object
      // to Vendor.
      Client c = (Client) selectedClient.getObj();
      Client c1 = new Client(Integer.valueOf(c.getId()));
      JDialogClientData clientData = new JDialogClientData(this, true, c1, true);
      clientData.setVisible(true);
      if (clientData.saved) {
        lastPartyId = -1;
        updateBillingAddress();
      }
    } else {
      Vendor c = (Vendor) selectedClient.getObj();
      Vendor c1 = new Vendor(Integer.valueOf(c.getId()));
      JDialogVendorData vendorData = new JDialogVendorData(c1, true, this, true);
      vendorData.setVisible(true);
      if (vendorData.saved) {
        lastPartyId = -1;
        updateBillingAddress();
      }
    }

  }

  /**
   * The delay belongs to the shared ToolTipManager, so it affects the whole application. A
   * positive current delay is saved before being set to 0 so the help tooltip shows at once; a 0
   * left by another icon does not overwrite the saved value.
   */
  private void onNumberHelpEntered(MouseEvent evt) {
    savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0
      ? ToolTipManager.sharedInstance().getInitialDelay()
      : savedToolTipDelay;
    ToolTipManager.sharedInstance().setInitialDelay(0);
  }

  /**
   * Restores the saved delay; nothing changes until an earlier entry has saved a positive value.
   */
  private void onNumberHelpExited(MouseEvent evt) {
    if (savedToolTipDelay > 0) {
      ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
    }
  }

  /**
   * Confirmation is asked only for a new document that has rows or a selected party. An answer
   * other than 0 switches the close operation to do nothing for this event and queues a switch
   * back, so the next close disposes normally. savedDocument is cleared on every closing event,
   * including a cancelled one.
   */
  private void onWindowClosing(WindowEvent evt) {
    if (editedDocument == null && (records.size() > 0 || clientField.getSbTextField().getSelectedItem() != null)) {
      if (0 != Messages.askQuestion(this, "You have already entered information on this payment document. You will   \n"
        + "lose all data by closing the form.\nAre you sure you want to close the window?",
        "Confirmation")) {
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            JDialogIssuePayment.this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
          }
        });
      }
    }
    savedDocument = null;
  }

  /**
   * Same save-and-zero handling as the number help icon.
   */
  private void onReferenceHelpEntered(MouseEvent evt) {
    savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0
      ? ToolTipManager.sharedInstance().getInitialDelay()
      : savedToolTipDelay;
    ToolTipManager.sharedInstance().setInitialDelay(0);
  }

  /**
   * Same restore as the number help icon.
   */
  private void onReferenceHelpExited(MouseEvent evt) {
    if (savedToolTipDelay > 0) {
      ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
    }
  }

  /**
   * Same save-and-zero handling for the amount help icon.
   */
  private void onAmountHelpEntered(MouseEvent evt) {
    savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0
      ? ToolTipManager.sharedInstance().getInitialDelay()
      : savedToolTipDelay;
    ToolTipManager.sharedInstance().setInitialDelay(0);
  }

  private void onAmountHelpExited(MouseEvent evt) {
    if (savedToolTipDelay > 0) {
      ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
    }
  }

  /**
   * Same restore for the type help icon.
   */
  private void onTypeHelpExited(MouseEvent evt) {
    if (savedToolTipDelay > 0) {
      ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
    }
  }

  private void onTypeHelpEntered(MouseEvent evt) {
    savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0
      ? ToolTipManager.sharedInstance().getInitialDelay()
      : savedToolTipDelay;
    ToolTipManager.sharedInstance().setInitialDelay(0);
  }

  /**
   * Acts only on the selection event and only when the index differs from partyType. It swaps the
   * suggester and label, sets the type code, regenerates the number while originalNumber holds its
   * sentinel, clears the rows, and clears the party and lastPartyId so that the next getData loads
   * for the new type. partyType is updated only after the rows are cleared and refreshTable has
   * been called.
   */
  private void onTypeChanged(ItemEvent evt) {
    if (evt.getStateChange() == ItemEvent.SELECTED && this.partyType != documentTypeCombo.getSelectedIndex()) {
      if (documentTypeCombo.getSelectedIndex() == 0 || documentTypeCombo.getSelectedIndex() == 2) {
        clientField.setDataBuilder(clientSuggester);
        partyLabel.setText("Client");
        this.documentTypeCode = documentTypeCombo.getSelectedIndex() == 0 ? "r" : "ap";
      } else if (documentTypeCombo.getSelectedIndex() == 1) {
        clientField.setDataBuilder(vendorSuggester);
        partyLabel.setText("Vendor");
        this.documentTypeCode = "m";
      }
      //Automatic number changing if needed
      if ("payment_document".equals(this.originalNumber)) {
        refreshDocumentNumber();
      }
      records.clear();
      refreshTable();
      this.partyType = documentTypeCombo.getSelectedIndex();
      clientField.setSelectedItem("");
      lastPartyId = -1;

    }
  }

  /**
   * Delegates to the inherited background load of the model.
   */
  private void refreshTable() {
    PaymentsTableModel ptm = (PaymentsTableModel) this.tableModel;
    ptm.loadInBackground();
  }

  /**
   * Entry point for the listeners and focus handler: it redistributes the amount normally, but
   * only sums the rows' amounts while a loading constructor runs.
   */
  private void recalculate() {
    updateTotals(this.loadingRecords);
  }

  /**
   * With paymentRecordEdit true, used is the sum of the rows' current amounts. Otherwise a
   * positive received amount is spread from the last row to the first, each row getting the
   * smaller of its due amount and what is left, and a zero or unparsable amount sets every row to
   * zero. Reading rows through getData is also what loads a newly selected party.
   */
  private void updateTotals(boolean paymentRecordEdit) {

    int generalPrecision = this.decimals;
    NumberFormat nfGeneral = NumberFormat.getInstance();
    nfGeneral.setMinimumFractionDigits(generalPrecision);
    nfGeneral.setMaximumFractionDigits(generalPrecision);

    PaymentsTableModel ptm = (PaymentsTableModel) tableModel;
    updateResultsVisibility(ptm.getRowCount() > 0);

    //loop through records
    ArrayList<Record> data = ptm.getData();

    LinkedHashMap<String, BigDecimal> mp = new LinkedHashMap<>();
    boolean show = false;
    amountReceived = BigDecimal.ZERO;
    amountExcess = BigDecimal.ZERO;
    amountUsed = BigDecimal.ZERO;
    PaymentItemRecord record;
    mp.put("Amount used for payments", BigDecimal.ZERO);
    mp.put("Amount in excess", BigDecimal.ZERO);
    //update total received
    try {
      // Empty or unparsable text leaves amountReceived at zero.
      amountReceived = new BigDecimal(amountField.getText());
    } catch (Exception ex) {

    }

    //distribute the received amount over the records in reverse order
    if (paymentRecordEdit) {
      //we are doing an edit of a record, so only count up the payment amounts
      for (Record item : data) {
        record = (PaymentItemRecord) item;
        amountUsed = amountUsed.add(record.getPaymentAmount());
      }
    } else {
      // getData's rows are newest first, so walking from the end pays the oldest document first.
      // With 150 received and rows due 100 then 80, the last row takes 80 leaving 70, the first
      // takes 70, used is 150 and excess 0; with 300 both are paid in full and excess is 120. A
      // row whose due equals what is left takes all of it.
      if (BigDecimal.ZERO.compareTo(amountReceived) == -1) {
        BigDecimal tempTotalReceived = amountReceived;
        int firstRow = data.size() - 1;
        for (int i = data.size() - 1; i > -1; i--) {
          record = (PaymentItemRecord) data.get(i);
          firstRow = i;
          if (BigDecimal.ZERO.compareTo(tempTotalReceived) == 0) {
            record.updatePaymentAmount(BigDecimal.ZERO);
          } else if (record.getAmountDue().compareTo(tempTotalReceived) == -1) {
            record.updatePaymentAmount(record.getAmountDue());
            tempTotalReceived = tempTotalReceived.subtract(record.getAmountDue());
          } else {
            record.updatePaymentAmount(tempTotalReceived);
            tempTotalReceived = BigDecimal.ZERO;
          }
          amountUsed = amountUsed.add(record.getPaymentAmount());
        }
        // The loop ends at row 0, so when there are rows this repaints all of them.
        ptm.fireTableRowsUpdated(firstRow, data.size() - 1);
      } else {
        for (int i = data.size() - 1; i > -1; i--) {
          record = (PaymentItemRecord) data.get(i);
          record.updatePaymentAmount(BigDecimal.ZERO);
        }
        ptm.fireTableRowsUpdated(0, data.size() - 1);
      }
    }
    // Preview refuses the document while this is negative.
    amountExcess = amountReceived.subtract(amountUsed);
    mp.put("Amount used for payments", amountUsed);
    mp.put("Amount in excess", amountExcess);

    //We have the items now we have to show them
    Set s = mp.entrySet();
    // The map keeps insertion order, so the rows read Amount received, Amount used for payments
    // and Amount in excess. Values are rounded half up to the dialog's decimals and optionally
    // given Indian grouping; with 2 decimals in a locale that groups by thousands, 1234.5 shows as
    // 1,234.50.
    Iterator it = s.iterator();
    String taxes = "<html><p style=\"font-size:11px;text-align:left\"> Amount received<br>";
    String values = "<html><p style=\"font-size:11px;text-align:right\">";
    values += SBStringUtils.formatIndianGrouping(this.flag != null && this.flag.isIndianFormat(), nfGeneral.format(amountReceived.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP))) + "<br>";
    while (it.hasNext()) {
      Map.Entry m = (Map.Entry) it.next();
      String key = (String) m.getKey();
      BigDecimal value = (BigDecimal) m.getValue();
      taxes += key + "<br>";
      values += SBStringUtils.formatIndianGrouping(this.flag != null && this.flag.isIndianFormat(), nfGeneral.format(value.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP))) + "<br>";
    }
    // Totals show for advance payments, which have no rows, or once records holds rows.
    show = documentTypeCombo.getSelectedIndex() == 2 || records.size() > 0;
    taxes += "</p></html>";
    values += "</p></html>";
    //update data
    taxesLabel.setText(taxes);
    valuesLabel.setText(values);
    taxesLabel.setVisible(show);
    valuesLabel.setVisible(show);
  }

  /**
   * Fills the form with the data of an existing document.
   *
   * @param paymentDocument
   */
  private void fillFromDocument(PaymentDocument paymentDocument) {
    // Copies the document into a new one: the source id is kept only for linking at preview,
    // formerId stays 0 and the number is replaced by a fresh suggestion. The type is forced to
    // Received and the party treated as a client, and lastPartyId is left unset so the client's
    // current unpaid invoices are queried rather than the source's payments.
    paymentDocumentId = paymentDocument.getId();
    documentTypeCombo.setSelectedItem("Received");
    Client c = new Client(paymentDocument.getClient());

    clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());

    notesArea.setText(paymentDocument.getNote());
    numberField.setText(paymentDocument.getNumber());
    amountField.setText(paymentDocument.getAmountPayment().toString());
    bankChargesField.setText(paymentDocument.getBankCharges().toString());
    referenceField.setText(paymentDocument.getReference());
    paymentTypeCombo.setSelectedItem(paymentDocument.getPaymentType());
    try {
      Date issue = paymentDocument.getPayDate();
      payDatePicker.setDate(issue);
    } catch (PropertyVetoException ex) {
      ex.printStackTrace();
    }
    // Runs with lastPartyId still at -1, so the address is refreshed and the recalculation queries
    // the client's unpaid invoices.
    onClientFocusLost(null);
    // Overwrites the copied number with a new suggestion for the current type code.
    refreshDocumentNumber();
    updateBillingAddress();

  }

  /**
   * Loads an existing document for edit.
   *
   * @param paymentDocument
   */
  private void loadExistingDocument(PaymentDocument paymentDocument) {
    // The type is selected before the party and rows because a type change clears both;
    // lastPartyId is then set to the loaded party so getData does not re-query and replace the
    // loaded rows. Rows marked deleted are skipped.
    glassPane.showMessage("Warning! Please be careful when editing existing documents!");

    this.setTitle("Edit Payment Document");

    // A nonzero formerId puts the dialog in edit mode, and originalNumber lets the document keep
    // its number without the duplicate question.
    formerId = paymentDocument.getId();
    originalNumber = paymentDocument.getNumber();
    if ("r".equals(paymentDocument.getType())) {
      documentTypeCombo.setSelectedItem("Received");
      Client c = new Client(paymentDocument.getClient());
      clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
      lastPartyId = c.getId();
      //Get payments associated with this document
      ForeignCollection<InvoicePaymentEntity> paymentDocumentPayments = paymentDocument.getInvoicePaymentsDocument();

      for (InvoicePaymentEntity item : paymentDocumentPayments) {
        if ("y".equals(item.getDeleted())) {
          continue;
        }
        InvoicePayment ip = new InvoicePayment(item);
        Invoice invoice = new Invoice(item.getInvoice());
        // The due amount is computed by the invoice with this payment's id passed in, and the row
        // keeps the payment's stored amount as its payment amount.
        BigDecimal amountDue = invoice.getAmountDue(ip.getId());
        PaymentItemRecord record = new PaymentItemRecord(item.getId(), ip, item.getInvoice().getNumber(),
          item.getInvoice().getIssueDate(), item.getInvoice().getTotalAll(), amountDue, ip.getAmount());
        record.setInvoiceId(item.getInvoice().getId());
        records.add(record);
      }

    } else if ("ap".equals(paymentDocument.getType())) {
      // Advance payments carry no rows.
      documentTypeCombo.setSelectedItem("Advance Payment");
      Client c = new Client(paymentDocument.getClient());
      clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
      lastPartyId = c.getId();
    } else if ("m".equals(paymentDocument.getType())) {
      documentTypeCombo.setSelectedItem("Made");
      Vendor c = new Vendor(paymentDocument.getVendor());
      clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
      lastPartyId = c.getId();
      ForeignCollection<BillPaymentEntity> paymentDocumentPayments = paymentDocument.getBillPayments();
      for (BillPaymentEntity item : paymentDocumentPayments) {
        if ("y".equals(item.getDeleted())) {
          continue;
        }
        BillPayment bp = new BillPayment(item);
        Bill bill = new Bill(item.getBill());
        // Same due-amount computation as for invoices, done by the bill with this payment's id
        // passed in.
        BigDecimal amountDue = bill.getAmountDue(bp.getId());
        PaymentItemRecord record = new PaymentItemRecord(item.getId(),
          bp, item.getBill().getNumber(),
          item.getBill().getIssueDate(), item.getBill().getTotalAll(),
          amountDue, bp.getAmount());
        record.setInvoiceId(item.getBill().getId());
        records.add(record);
      }
    }
    notesArea.setText(paymentDocument.getNote());
    numberField.setText(paymentDocument.getNumber());
    amountField.setText(paymentDocument.getAmountPayment().toString());
    bankChargesField.setText(paymentDocument.getBankCharges().toString());
    referenceField.setText(paymentDocument.getReference());
    paymentTypeCombo.setSelectedItem(paymentDocument.getPaymentType());
    try {
      Date issue = paymentDocument.getPayDate();
      payDatePicker.setDate(issue);
    } catch (PropertyVetoException ex) {
      ex.printStackTrace();
    }
    // lastPartyId already equals the loaded party, so the address branch is skipped; the call
    // still recalculates, which with loadingRecords set only sums the loaded amounts.
    onClientFocusLost(null);

  }

  // Mark note as default automatically
  private void updateMarkDefault() {
    // The box is visible while the note has text and ticked while the text equals the stored
    // default, so changing the text away from the default unticks it.
    defaultNoteCheckBox.setVisible(!notesArea.getText().isEmpty());
    defaultNoteCheckBox.setSelected(this.defaultNote.equals(notesArea.getText()));
  }

  /**
   * Model whose getData loads the selected party's open invoices or bills into the dialog's
   * records list and returns that list; it reads and updates the dialog's lastPartyId and reads
   * partyType.
   */
  public class PaymentsTableModel extends ReportTableModel {

    private static final long serialVersionUID = -1416459547953188942L;

    public PaymentsTableModel(String[] columnNames, String[] columns, int[] preferredColumnWidths) {
      super(columnNames, columns, preferredColumnWidths, null, null);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
      // Only the Action column accepts editing, which lets its edit and delete buttons receive
      // clicks.
      if (col == 6) {
        return true;
      }
      return false;
    }

    @Override
    public ArrayList<Record> getData() {
      //Load the unpaid documents of the selected party
      AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();
      // Advance payments have no reference documents, so nothing is loaded for them.
      if (selectedClient != null && partyType != 2) {
        // A query runs only when the selected party differs from lastPartyId; repeated calls for
        // the same party return the existing rows, hand-edited amounts included.
        if (lastPartyId != selectedClient.getId()) {
          lastPartyId = selectedClient.getId();
          records.clear();
          //Read items from the database
          try {
            Dao<PaymentDocumentEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), PaymentDocumentEntity.class);
            StringBuilder query = new StringBuilder();
            //Payment received records
            if (partyType == 0) {
              query.append("SELECT ");
              // Paid amount is the sum of non-deleted payments on the document; it is null when
              // there are none and read as 0 below.
              query.append("i.id, i.total_all, (SELECT SUM(amount) FROM invoice_payments ip WHERE ip.invoice_id=i.id AND ip.deleted='n') paid_amount, ");
              query.append("f.total_without_decimals, i.number, i.issue_date ");
              query.append("FROM invoices i ");
              query.append("INNER JOIN flags f ON f.id=i.flag_id ");
              query.append("INNER JOIN clients c ON c.id=i.client_id ");
              query.append("WHERE i.deleted='n' AND i.cancelled=0 AND ");
            } else {
              //Payment paid records
              query.append("SELECT ");
              query.append("i.id, i.total_all, (SELECT SUM(amount) FROM bill_payments ip WHERE ip.bill_id=i.id AND ip.deleted='n') paid_amount, ");
              query.append("f.total_without_decimals, i.number, i.issue_date ");
              query.append("FROM bills i ");
              query.append("INNER JOIN flags f ON f.id=i.flag_id ");
              query.append("INNER JOIN vendors c ON c.id=i.vendor_id ");
              query.append("WHERE i.deleted='n' AND i.cancelled=0 AND ");
            }

            // lastPartyId is an int, so it is appended as digits. Only documents issued in the
            // last six months are loaded, newest first, with equal dates ordered by number cast to
            // an integer.
            query.append("c.id=").append(lastPartyId);
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, -6);
            String startDate = SBConstants.shortDateFormat.format(c.getTime());
            query.append(" AND i.issue_date >= '").append(startDate).append("' ");

            query.append(" ORDER BY i.issue_date DESC, CAST(number as integer) DESC");
            GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), new String[]{});
            List<String[]> results = queryRaw.getResults();
            for (String[] str : results) {
              try {
                // The total is rounded to whole units when the flag's total_without_decimals is 1,
                // otherwise to 2 places, and only documents whose rounded total exceeds the paid
                // sum become rows. A total of 1000.40 rounded to 1000 with 600 paid gives a due of
                // 400; the same total unrounded with 1000.40 paid is skipped.
                BigDecimal totalAll = new BigDecimal(str[1] != null ? str[1] : "0");
                BigDecimal paid = new BigDecimal(str[2] != null ? str[2] : "0");
                boolean roundedOff = "1".equals(str[3]);
                BigDecimal generalTotalAll = totalAll.setScale(roundedOff ? 0 : 2, RoundingMode.HALF_UP);
                if (generalTotalAll.compareTo(paid) > 0) {
                  String invoiceNumber = str[4];
                  Date invoiceDate = SBConstants.shortDateFormat.parse(str[5]);
                  BigDecimal amountDue = generalTotalAll.subtract(paid);
                  PaymentItemRecord record;
                  // Each row starts with a new payment object of the right kind and zero amounts;
                  // updateTotals sets the amount afterwards.
                  if (partyType == 0) {
                    InvoicePayment ip = new InvoicePayment();
                    ip.setAmount(BigDecimal.ZERO);

                    record = new PaymentItemRecord(0,
                      ip, invoiceNumber,
                      invoiceDate, generalTotalAll,
                      amountDue, BigDecimal.ZERO);
                  } else {
                    BillPayment ip = new BillPayment();
                    ip.setAmount(BigDecimal.ZERO);

                    record = new PaymentItemRecord(0,
                      ip, invoiceNumber,
                      invoiceDate, generalTotalAll,
                      amountDue, BigDecimal.ZERO);
                  }
                  record.setInvoiceId(Integer.parseInt(str[0]));
                  records.add(record);
                }
              } catch (Exception ex) {
                // A row that fails to parse is skipped and the remaining rows still load.
                ex.printStackTrace();
              }
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          // Changes the empty-table message when the party has no open documents in range.
          if (records.isEmpty()) {
            noResultsPanel4.setLabel("The client doesn't have unpaid invoices.");
          }
        }
      }
      // This block runs on every call, whether or not a query ran: paging is reset, the edit and
      // delete buttons are installed on the last column, and header renderers and widths are
      // reapplied.
      if (resultsPanel != null) {
        resultsPanel.resetToFirstPageStructure();
      }
      if (reportTable != null && reportTable.getColumnCount() > 0) {
        new EditDeleteButtonCell(reportTable, reportTable.getColumnCount() - 1, 1, true);
      }
      SBTableUtilities.updateRowHeights(reportTable, SBJTable.defaultRowHeight);
      if (reportTable != null) {
        for (int i = 0; i < reportTable.getColumnCount() - 1; i++) {
          reportTable.getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
        }
        reportTable.applyPreferredColumnWidths();
      }
      return records;
    }
  }

  /**
   * Keeps the base renderer for the Action column and draws every other cell with a new CellLabel
   * on each call.
   */
  private class PaymentsTable extends ReportTable {

    public PaymentsTable(JPanel p) {
      super(p);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {

      if (column == 6) {
        return super.getCellRenderer(row, column);
      }
      return new CellLabel();
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
      return super.getCellEditor(row, column);
    }
  }

  /**
   * True only after loadExistingDocument has stored a nonzero id; copies made by fillFromDocument
   * are not edits.
   */
  public boolean isEdit() {
    return this.formerId != 0;
  }

  @Override
  public void onRowDelete(int row) {
    // Ignores rows past the page size or past the model's real size; otherwise the view row is
    // mapped through the pager before removal.
    if (row >= resultsPanel.pagingModel.getPageSize() || resultsPanel.getRealRow(row) >= tableModel.getRealSize()) {
      return;
    }
    int realRow = resultsPanel.getRealRow(row);
    // An answer of 0 confirms; the removal is followed by recalculate, which outside loading
    // spreads the amount again over the remaining rows.
    if (Messages.askQuestion(reportTable, "Are you sure you want to delete this payment?", "Confirmation") == 0) {
      tableModel.removeRow(realRow);
      recalculate();
    }

  }

  @Override
  public void onRowEdit(int row) {
    // The edit dialog receives the current excess plus this row's amount, the most this row could
    // take: with an excess of 20 and a row paying 70 it gets 90. A changed amount is kept by
    // updateTotals(true), which only sums; a later edit of the amount field redistributes and
    // replaces it.
    int realRow = resultsPanel.getRealRow(row);
    PaymentItemRecord record = (PaymentItemRecord) tableModel.getData().get(realRow);
    BigDecimal localExcess = amountExcess.add(record.getPaymentAmount());
    JDialogPaymentRecordEdit dlg = new JDialogPaymentRecordEdit(this, true, record.getInvoiceNumber(),
      record.getInvoiceDate(), record.getInvoiceAmount(), record.getAmountDue(), record.getPaymentAmount(), localExcess);
    dlg.setVisible(true);

    //The amount has changed
    if (dlg.isModified()) {
      record.updatePaymentAmount(dlg.getPaymentAmount());
              //Update table
      tableModel.replaceRow(record, realRow);
              //Update payment
      updateTotals(true);
    }
  }
    /**
     * Component fields created in initWindow, before setupView or any loading code reads them.
     */
    private javax.swing.Box.Filler clientEditSpacer;
  private javax.swing.Box.Filler totalsSpacer;
  private javax.swing.Box.Filler notesSpacer;
  private javax.swing.JLabel amountHelpLabel;
  private javax.swing.JLabel amountLabel;
  private javax.swing.JTextField amountField;
  private javax.swing.JTextField bankChargesField;
  private javax.swing.JLabel bankChargesLabel;
  private javax.swing.JLabel billingAddressLabel;
  private javax.swing.JLabel editClientLabel;
  private javax.swing.JComboBox<String> paymentTypeCombo;
  private javax.swing.JPanel contentPanel;
  private javax.swing.JPanel documentPanel;
  private javax.swing.JComboBox<String> documentTypeCombo;
  private javax.swing.JLabel documentDataLabel;
  private javax.swing.JPanel documentDataPanel;
  private javax.swing.JPanel headerPanel;
  private javax.swing.JSeparator headerSeparator;
  private javax.swing.JPanel invoicesPanel;
  private javax.swing.JPanel tableInvoicesPanel;
  
  private javax.swing.JPanel clientInfoPanel;
  private javax.swing.JPanel numberAmountPanel;
  private JPanelNoResults noResultsPanel4;
  private javax.swing.JLabel noteLabel;
  private javax.swing.JPanel notePanel;
  private javax.swing.JTextArea notesArea;
  private javax.swing.JScrollPane notesScrollPane;
  private javax.swing.JLabel numberHelpLabel;
  private javax.swing.JTextField numberField;
  private javax.swing.JLabel numberLabel;
  private javax.swing.JLabel partyLabel;
  private javax.swing.JLabel paymentTypeLabel;
  private javax.swing.JLabel referenceHelpLabel;
  private javax.swing.JTextField referenceField;
  private javax.swing.JLabel referenceLabel;
  private javax.swing.JPanel payDatePanel;
  private javax.swing.JLabel payDateLabel;
  private javax.swing.JPanel payDateHolderPanel;
  private javax.swing.JLabel summaryLabel;
  private javax.swing.JLabel summaryValueLabel;
  private javax.swing.JLabel taxesLabel;
  private javax.swing.JSeparator totalsSeparator;
  private javax.swing.JPanel totalsPanel;
  private javax.swing.JPanel totalsInnerPanel;
  private javax.swing.JPanel mainPanel;
  private javax.swing.JButton previewButton;
  private javax.swing.JCheckBox defaultNoteCheckBox;
  private javax.swing.JPanel totalsSpacerPanel;
  private javax.swing.JPanel typePanel;
  private javax.swing.JLabel typeLabel;
  private javax.swing.JLabel typeHelpLabel;
  private javax.swing.JLabel valuesLabel;
  /**
   * Party field whose suggester, client or vendor, is swapped by onTypeChanged; its selected item
   * drives row loading, the address label and the preview.
   */
  private SBACPanelTextField clientField;

}
