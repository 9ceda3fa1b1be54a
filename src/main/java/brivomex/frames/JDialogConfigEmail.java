/*
 * A dialog that edits the outgoing-mail settings (address, password, SMTP host, port, TLS) and
 * three subject/message templates, all read from and written to the shared Common.config flags.
 * The constructor builds the widgets, then loadSettings fills them from config; Save runs
 * saveSettings, which checks the port and writes everything back. Typing an address can autofill
 * known server values, and the search button starts a background detection task that fills host,
 * port and TLS when it ends. The template editors are ColorPane instances that show the eight
 * #...# placeholders in gray. Two hidden radio buttons record which editor has focus, so a click
 * on a placeholder label inserts it into that editor.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import brivomex.Common;
import brivomex.Config;
import brivomex.Messages;
import brivomex.RETokenizer;
import brivomex.util.EmailValidator;
import brivomex.util.SBSwingUtils;
import brivomex.util.sleekdetection.SleekDetection;
import brivomex.util.sleekdetection.SleekResponse;

/**
 * Every method relies on the widget fields declared at the end of the class, and those are created
 * only by initComponents, which the constructor runs first.
 */
public class JDialogConfigEmail extends javax.swing.JDialog {
	
	/**
	 * Holds the shared ToolTipManager initial delay while the pointer rests on a help icon or the
	 * search button. 0 means no delay has been saved yet, and in that case the restore methods
	 * leave the delay as it is.
	 */
	int savedToolTipDelay = 0;
	/**
	 * Task of the latest search, or null before the first search. It stays set after the task
	 * finishes, and both dispose and onWindowClosing send a stop request to whatever task it
	 * refers to.
	 */
	SleekDetection detectTask = null;
	/**
	 * While a search runs, the button shows this exact instance. onFetchSettings tests for it with
	 * equals, which ImageIcon does not override, so the test matches only this object.
	 */
	ImageIcon stopIcon = new ImageIcon("./images/buttons/square.png");
	/**
	 * Icon put back when a search ends. It is a separate instance from the Search icon that
	 * initComponents sets first, and only stopIcon is ever compared.
	 */
	ImageIcon searchIcon = new ImageIcon("./images/buttons/Search.png");
	
	/**
	 * Filled in the constructor with the HTML help text from initComponents, so it can be put back
	 * after the search tooltip has been swapped in.
	 */
	String fetchTooltip = "";
	String stopSearchTooltip = "Stop the search";

	/**
	 * Cache for the three templates: combo index 0, 1 and 2 map to the pairs 1, 2 and 3. A pair
	 * stays null until onTemplateChanged loads it or saveSettings takes it from the editors.
	 * saveSettings writes only non-null pairs, and insertVariables sets all six back to null.
	 */
	String message1;
	String message2;
	String message3;
	String subject1;
	String subject2;
	String subject3;

	
	/**
	 * Creates the email configuration dialog.
	 */
	public JDialogConfigEmail(java.awt.Frame parent, boolean modal) {
		
		// initComponents must come before loadSettings and the calls below, because they all use
		// the fields it creates. loadSettings fills those fields before the dialog is placed
		// relative to its parent.
		super(parent, modal);
		initComponents();
		loadSettings();
		setLocationRelativeTo(parent);
		// The spinner stays hidden until onFetchSettings starts a search.
		busyLabel.setVisible(false);
		// The search button can be used only when the stored address passes EmailValidator. From
		// here on, autofillServerSettings updates this state on every key release in the address
		// field.
		fetchSettingsButton.setEnabled(EmailValidator.isValid(emailField.getText()));
		SBSwingUtils.applyFocusBorders(smtpPanel);
		subjectEditor.setBorder(null);
		messageEditor.setBorder(null);
		SBSwingUtils.setScrollPaneFocusBorder(messageScrollPane);
		SBSwingUtils.setScrollPaneFocusBorder(subjectScrollPane);
		SBSwingUtils.setupTextComponents(this);
		// Read after initComponents, so it holds the HTML help text set there. The task's done
		// method puts it back when a search ends.
		fetchTooltip = fetchSettingsButton.getToolTipText();
		// Hiding the checkbox leaves the placeholder labels as initComponents set them from the
		// show_placeholdere flag. saveSettings writes back whatever state the checkbox still
		// holds.
		showAdvancedCheckBox.setVisible(false);
		SBSwingUtils.closeOnEscape(this);
		
	}

	/**
	 * Builds and lays out the dialog's components.
	 */
	@SuppressWarnings("unchecked")
    private void initComponents() {

        // Every widget is built before any of them is configured. This lets later steps, such as
        // setPlaceHoldereVisible during the template layout, reach labels that have not been added
        // to a panel yet.
        rootPanel = new JPanel();
        contentPanel = new JPanel();
        noticePanel = new JPanel();
        noticeArea = new JTextArea();
        smtpContainerPanel = new JPanel();
        smtpPanel = new JPanel();
        tlsLabel = new JLabel();
        tlsCheckBox = new javax.swing.JCheckBox();
        passwordField = new javax.swing.JPasswordField();
        passwordLabel = new javax.swing.JLabel();
        emailAddressLabel = new javax.swing.JLabel();
        emailField = new javax.swing.JTextField();
        smtpPortField = new javax.swing.JTextField();
        portLabel = new javax.swing.JLabel();
        smtpHostField = new javax.swing.JTextField();
        serverAddressLabel = new javax.swing.JLabel();
        fetchSettingsButton = new JButton();
        passwordHelpLabel = new javax.swing.JLabel();
        serverHelpLabel = new javax.swing.JLabel();
        portHelpLabel = new javax.swing.JLabel();
        tlsHelpLabel = new javax.swing.JLabel();
        busyLabel = new JLabel();
        // Fixed 21-pixel filler at column 4, row 4 of smtpPanel, the column that holds the busy
        // spinner on row 0. GridBagLayout gives a hidden component no width, so this filler keeps
        // the column's width while the spinner is hidden.
        spacer = new Box.Filler(new Dimension(21, 0), new Dimension(21, 0), new Dimension(21, 0));
        messagePanel = new JPanel();
        messageConfigLabel = new JLabel();
        buttonPanel = new JPanel();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        resetButton = new javax.swing.JButton();
        emailHeaderPanel = new JPanel();
        emailConfigLabel = new JLabel();
        templatePanel = new JPanel();
        templateInnerPanel = new JPanel();
        messageLabel = new JLabel();
        subjectLabel = new JLabel();
        showAdvancedCheckBox = new javax.swing.JCheckBox();
        placeholderPanel = new JPanel();
        documentTotalLabel = new JLabel();
        documentTypeLabel = new JLabel();
        issueDateLabel = new JLabel();
        dueDateLabel = new JLabel();
        documentNumberLabel = new JLabel();
        clientNameLabel = new JLabel();
        clientContactLabel = new JLabel();
        subjectRadioButton = new JRadioButton();
        messageRadioButton = new JRadioButton();
        paypalLinkLabel = new javax.swing.JLabel();
        messageScrollPane = new JScrollPane();
        // Both editors are built as ColorPane even though their fields are typed JEditorPane.
        // Every later cast to ColorPane depends on this.
        messageEditor = new JDialogConfigEmail.ColorPane();
        subjectScrollPane = new JScrollPane();
        subjectEditor = new JDialogConfigEmail.ColorPane();
        previewLabel = new JLabel();
        templateComboBox = new JComboBox<>();

        // With DISPOSE_ON_CLOSE, the close button first runs the windowClosing listener below and
        // then the overridden dispose, so both send the stop request for a running detection.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Email Configuration");
        setMinimumSize(new Dimension(750, 600));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                onWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        rootPanel.setBackground(new Color(229, 235, 242));
        rootPanel.setLayout(new GridBagLayout());

        // contentPanel stacks its sections in one column by gridy: 0 header, 1 notice, 2 SMTP
        // fields, 3 message header, 4 template editors, 5 buttons. They are added in a different
        // order, so gridy alone decides where each one sits.
        contentPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        contentPanel.setMinimumSize(new Dimension(100, 100));
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new GridBagLayout());

        noticePanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        noticePanel.setPreferredSize(new Dimension(572, 41));
        noticePanel.setLayout(new GridBagLayout());

        noticeArea.setEditable(false);
        noticeArea.setFont(new Font("Verdana", 0, 10));
        noticeArea.setForeground(new Color(0, 0, 1));
        noticeArea.setLineWrap(true);
        noticeArea.setText("Please fill in the mail server information below. If you don’t know where to find it, contact your hosting provider. For free services (e.g., gmail), this information is usually available on the web.");
        noticeArea.setWrapStyleWord(true);
        noticeArea.setBorder(null);
        noticeArea.setFocusable(false);
        noticeArea.setMinimumSize(new Dimension(570, 40));
        noticeArea.setOpaque(false);
        noticeArea.setPreferredSize(new Dimension(570, 40));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.weighty = 0.01;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        noticePanel.add(noticeArea, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        contentPanel.add(noticePanel, gridBagConstraints);

        smtpContainerPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        smtpContainerPanel.setLayout(new GridBagLayout());

        // smtpPanel rows 0 to 4 hold address, password, server, port and TLS. Labels sit in column
        // 0, inputs in column 2, help icons in column 3, and the spinner and filler in column 4.
        smtpPanel.setLayout(new GridBagLayout());

        tlsLabel.setText("TLS");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        smtpPanel.add(tlsLabel, gridBagConstraints);

        tlsCheckBox.setName("cbTls");
        tlsCheckBox.setOpaque(false);
        tlsCheckBox.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                onTlsMouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                onTlsMouseExited(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(2, 2, 0, 10);
        smtpPanel.add(tlsCheckBox, gridBagConstraints);

        passwordField.setMinimumSize(new Dimension(180, 20));
        passwordField.setName("tfSmtpPass");
        passwordField.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        smtpPanel.add(passwordField, gridBagConstraints);

        passwordLabel.setText("Password");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        smtpPanel.add(passwordLabel, gridBagConstraints);

        emailAddressLabel.setText("Email Address");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        smtpPanel.add(emailAddressLabel, gridBagConstraints);

        emailField.setMinimumSize(new Dimension(180, 20));
        emailField.setName("tfSmtpUser");
        emailField.setPreferredSize(new Dimension(180, 20));
        emailField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                onEmailFieldKeyReleased(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        smtpPanel.add(emailField, gridBagConstraints);

        // This default is replaced at once by loadSettings with the stored smtp_port text.
        smtpPortField.setText("25");
        smtpPortField.setMinimumSize(new Dimension(180, 20));
        smtpPortField.setName("tfSmtpPort");
        smtpPortField.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        smtpPanel.add(smtpPortField, gridBagConstraints);

        portLabel.setText("Port");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        smtpPanel.add(portLabel, gridBagConstraints);

        smtpHostField.setMinimumSize(new Dimension(180, 20));
        smtpHostField.setName("tfSmtp");
        smtpHostField.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        smtpPanel.add(smtpHostField, gridBagConstraints);

        serverAddressLabel.setText("SMTP Server Address");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        smtpPanel.add(serverAddressLabel, gridBagConstraints);

        fetchSettingsButton.setIcon(new ImageIcon("./images/buttons/Search.png"));
        fetchSettingsButton.setToolTipText("<html>\nIn order to fetch the connection settings, you typically need to supply a valid email address.<br>\nPlease be aware that some services may only require the username for login.\n</html>");
        fetchSettingsButton.setMaximumSize(new Dimension(18, 18));
        fetchSettingsButton.setMinimumSize(new Dimension(18, 18));
        fetchSettingsButton.setPreferredSize(new Dimension(18, 18));
        // Entering sets the shared tooltip delay to 0 so the help shows at once, and leaving
        // restores the saved delay. The help icons below use the same pair of handlers under other
        // numbers, and all of them share one saved value.
        fetchSettingsButton.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent evt) {
                restoreToolTipDelay5(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                suspendToolTipDelay5(evt);
            }
        });
        fetchSettingsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onFetchSettings(evt);
            }
        });
        smtpPanel.add(fetchSettingsButton, new GridBagConstraints());

        passwordHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png"));
        passwordHelpLabel.setToolTipText("Typically the same as the account password");
        passwordHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        passwordHelpLabel.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent evt) {
                restoreToolTipDelay4(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                suspendToolTipDelay4(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        smtpPanel.add(passwordHelpLabel, gridBagConstraints);

        serverHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png"));
        serverHelpLabel.setToolTipText("The server that will send the email");
        serverHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        serverHelpLabel.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                suspendToolTipDelay3(evt);
            }
            public void mouseExited(MouseEvent evt) {
                restoreToolTipDelay3(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        smtpPanel.add(serverHelpLabel, gridBagConstraints);

        portHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png"));
        portHelpLabel.setToolTipText("Port to connect to the email server");
        portHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        portHelpLabel.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                suspendToolTipDelay2(evt);
            }
            public void mouseExited(MouseEvent evt) {
                restoreToolTipDelay2(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        smtpPanel.add(portHelpLabel, gridBagConstraints);

        tlsHelpLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png"));
        tlsHelpLabel.setToolTipText("Check this box if your sever uses TLS");
        tlsHelpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        tlsHelpLabel.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                suspendToolTipDelay(evt);
            }
            public void mouseExited(MouseEvent evt) {
                restoreToolTipDelay(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        smtpPanel.add(tlsHelpLabel, gridBagConstraints);

        busyLabel.setIcon(new ImageIcon("./images/icons/busy2.gif"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        smtpPanel.add(busyLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        smtpPanel.add(spacer, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        smtpContainerPanel.add(smtpPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        contentPanel.add(smtpContainerPanel, gridBagConstraints);

        messagePanel.setBackground(new Color(253, 253, 253));
        messagePanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        messagePanel.setLayout(new GridBagLayout());

        messageConfigLabel.setFont(new Font("Tahoma", 0, 12));
        messageConfigLabel.setText("Message Configuration");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        messagePanel.add(messageConfigLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(messagePanel, gridBagConstraints);

        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        buttonPanel.setPreferredSize(new Dimension(261, 40));
        buttonPanel.setLayout(new GridBagLayout());

        saveButton.setIcon(new ImageIcon("./images/buttons/ico_check.png"));
        saveButton.setText("Save");
        saveButton.setName("bSalveazaSmtp");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSave(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(saveButton, gridBagConstraints);

        cancelButton.setText("Cancel");
        cancelButton.setName("bIesire");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCancel(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(cancelButton, gridBagConstraints);

        resetButton.setText("Reset Templates");
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onResetTemplates(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(resetButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.01;
        contentPanel.add(buttonPanel, gridBagConstraints);

        emailHeaderPanel.setBackground(new Color(253, 253, 253));
        emailHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));
        emailHeaderPanel.setLayout(new GridBagLayout());

        emailConfigLabel.setFont(new Font("Tahoma", 0, 12));
        emailConfigLabel.setText("Email Configuration");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        emailHeaderPanel.add(emailConfigLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(emailHeaderPanel, gridBagConstraints);

        templatePanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(203, 209, 213)));

        templateInnerPanel.setOpaque(false);
        templateInnerPanel.setLayout(new GridBagLayout());

        messageLabel.setText("Message");
        messageLabel.setToolTipText("<html>\nTo create a customized email template, click the desired variable <br>\non the right-hand side, and it will be placed at the cursor position.\n</html>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        templateInnerPanel.add(messageLabel, gridBagConstraints);

        subjectLabel.setText("Subject");
        subjectLabel.setToolTipText("<html>\nTo create a customized email template click the desired variable on the right-hand side, and it will be placed at the cursor position. \n</html>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 5, 5, 5);
        templateInnerPanel.add(subjectLabel, gridBagConstraints);

        showAdvancedCheckBox.setText("Show Advanced Configuration");
        showAdvancedCheckBox.setName("cbAfiseazaConfAvansate");
        showAdvancedCheckBox.setOpaque(false);
        showAdvancedCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onShowAdvancedChanged(evt);
            }
        });
        // Calls equals on the value the flag returns, so show_placeholdere must exist in config.
        // The listener above is already registered, so selecting true fires onShowAdvancedChanged.
        // The direct call that follows also covers false, which fires no event.
        showAdvancedCheckBox.setSelected(Common.config.getFlag("show_placeholdere").equals("true"));
        setPlaceHoldereVisible(showAdvancedCheckBox.isSelected());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.01;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        templateInnerPanel.add(showAdvancedCheckBox, gridBagConstraints);

        placeholderPanel.setOpaque(false);

        // rowHeights alternates 0 and 5, giving 17 rows in which the odd rows are 5-pixel gaps.
        // Content sits on the even rows: radios on 0, type 2, number 4, total 6, issue date 8, due
        // date 10, client name 12, client contact 14, payment link 16.
        GridBagLayout jPPlaceholdereLayout = new GridBagLayout();
        jPPlaceholdereLayout.columnWidths = new int[] {0};
        jPPlaceholdereLayout.rowHeights = new int[] {0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0};
        placeholderPanel.setLayout(jPPlaceholdereLayout);

        // Each label's text is exactly the placeholder it inserts. It must match the pattern in
        // highlightTemplates and the strings in isPlaceholder, or inserted text will not be grayed
        // when a template is loaded again.
        documentTotalLabel.setText("#document total#");
        documentTotalLabel.setToolTipText("e.g. $200.50");
        documentTotalLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        documentTotalLabel.setIcon(new ImageIcon("./images/buttons/viewer_ico_prevl.png"));
        documentTotalLabel.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                onDocumentTotalFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                onDocumentTotalFocusLost(evt);
            }
        });
        documentTotalLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                onDocumentTotalClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 5, 3, 5);
        placeholderPanel.add(documentTotalLabel, gridBagConstraints);

        documentTypeLabel.setText("#document type#");
        documentTypeLabel.setToolTipText("e.g. Invoice etc");
        documentTypeLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        documentTypeLabel.setIcon(new ImageIcon("./images/buttons/viewer_ico_prevl.png"));
        documentTypeLabel.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                onDocumentTypeFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                onDocumentTypeFocusLost(evt);
            }
        });
        documentTypeLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                onDocumentTypeClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 5, 3, 5);
        placeholderPanel.add(documentTypeLabel, gridBagConstraints);

        issueDateLabel.setText("#issue date#");
        issueDateLabel.setToolTipText("e.g. 09-30-2014");
        issueDateLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        issueDateLabel.setIcon(new ImageIcon("./images/buttons/viewer_ico_prevl.png"));
        issueDateLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                onIssueDateClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 5, 3, 5);
        placeholderPanel.add(issueDateLabel, gridBagConstraints);

        dueDateLabel.setText("#due date#");
        dueDateLabel.setToolTipText("e.g. 09-30-2014");
        dueDateLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        dueDateLabel.setIcon(new ImageIcon("./images/buttons/viewer_ico_prevl.png"));
        dueDateLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                onDueDateClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 5, 3, 5);
        placeholderPanel.add(dueDateLabel, gridBagConstraints);

        documentNumberLabel.setText("#document number#");
        documentNumberLabel.setToolTipText("e.g. 001");
        documentNumberLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        documentNumberLabel.setIcon(new ImageIcon("./images/buttons/viewer_ico_prevl.png"));
        documentNumberLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                onDocumentNumberClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 5, 3, 5);
        placeholderPanel.add(documentNumberLabel, gridBagConstraints);

        clientNameLabel.setText("#client name#");
        clientNameLabel.setToolTipText("Your Client's Name as entered on the document");
        clientNameLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        clientNameLabel.setIcon(new ImageIcon("./images/buttons/viewer_ico_prevl.png"));
        clientNameLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                onClientNameClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 5, 3, 5);
        placeholderPanel.add(clientNameLabel, gridBagConstraints);

        clientContactLabel.setText("#client contact#");
        clientContactLabel.setToolTipText("Your client's Contact Name as entered on the client information");
        clientContactLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        clientContactLabel.setIcon(new ImageIcon("./images/buttons/viewer_ico_prevl.png"));
        clientContactLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                onClientContactClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 5, 3, 5);
        placeholderPanel.add(clientContactLabel, gridBagConstraints);

        // Starts selected, so placeholder clicks go to the subject editor until an editor gains
        // focus. Neither radio is in a ButtonGroup and both stay hidden; they serve only as focus
        // flags that insertPlaceholder reads.
        subjectRadioButton.setSelected(true);
        subjectRadioButton.setText("Subiect");
        subjectRadioButton.setName("rbSubiect");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        placeholderPanel.add(subjectRadioButton, gridBagConstraints);
        subjectRadioButton.setVisible(false);

        // Shares cell 0,0 with the subject radio, with the opposite anchor.
        messageRadioButton.setText("Mesaj");
        messageRadioButton.setName("rbMesaj");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        placeholderPanel.add(messageRadioButton, gridBagConstraints);
        messageRadioButton.setVisible(false);

        paypalLinkLabel.setText("#PayPal payment link#");
        paypalLinkLabel.setToolTipText("Inserts a direct link that will take your customer to a PayPal payment form");
        paypalLinkLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        paypalLinkLabel.setIcon(new ImageIcon("./images/buttons/viewer_ico_prevl.png"));
        paypalLinkLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                onPaypalLinkClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 16;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 5, 3, 5);
        placeholderPanel.add(paypalLinkLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        templateInnerPanel.add(placeholderPanel, gridBagConstraints);

        messageScrollPane.setBorder(null);
        messageScrollPane.setMinimumSize(new Dimension(400, 200));
        messageScrollPane.setPreferredSize(new Dimension(400, 140));

        messageEditor.setBorder(null);
        messageEditor.setToolTipText("<html>\nTo create a customized email template, click the desired variable <br>\non the right-hand side, and it will be placed at the cursor position.\n</html>");
        messageEditor.setMinimumSize(new Dimension(400, 600));
        messageEditor.setName("epMesaj");
        messageEditor.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                onMessageEditorFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                onMessageEditorFocusLost(evt);
            }
        });
        // Key-typed listeners run before the text component inserts the character, so the input
        // color is reset in time for the character being typed.
        messageEditor.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                onMessageKeyTyped(evt);
            }
        });
        messageScrollPane.setViewportView(messageEditor);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        templateInnerPanel.add(messageScrollPane, gridBagConstraints);

        subjectScrollPane.setBorder(null);
        // One-line subject: 25 pixels tall, no vertical scrollbar, and horizontal scrolling only
        // when the text is longer than the view.
        subjectScrollPane.setPreferredSize(new Dimension(400, 25));
        subjectScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        subjectScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        subjectEditor.setBorder(null);
        subjectEditor.setToolTipText("<html>\nYou can create a customized email template by using information directly from the program in both subject and message. \n<br>To do so, you need to locate the cursor where the variable should be placed and click the desired variable on the right hand.\n</html>");
        subjectEditor.setMaximumSize(null);
        subjectEditor.setMinimumSize(new Dimension(400, 20));
        subjectEditor.setName("epSubiect");
        subjectEditor.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                onSubjectEditorFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                onSubjectEditorFocusLost(evt);
            }
        });
        subjectEditor.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                onSubjectKeyTyped(evt);
            }
        });
        subjectScrollPane.setViewportView(subjectEditor);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 5, 5, 5);
        templateInnerPanel.add(subjectScrollPane, gridBagConstraints);

        previewLabel.setText("Preview/Default");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        templateInnerPanel.add(previewLabel, gridBagConstraints);

        // The order of the entries matters: index 0, 1 and 2 map to the config keys
        // message/subject, message2/subject2 and message3/subject3 in onTemplateChanged and
        // saveSettings.
        templateComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Template 1", "Template 2", "Template 3" }));
        // The listener is added after setModel, so the model's first selection fires nothing. The
        // first event comes from loadSettings when the stored index is not 0.
        templateComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onTemplateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        templateInnerPanel.add(templateComboBox, gridBagConstraints);

        templatePanel.add(templateInnerPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        contentPanel.add(templatePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.weighty = 0.01;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        rootPanel.add(contentPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(rootPanel, gridBagConstraints);

        pack();
    }
	
	

	/**
	 * Requires all four inputs to be non-empty before saveSettings checks the port. The dialog
	 * closes only when saveSettings returns true, so a bad port keeps the dialog open with the
	 * user's input still in place.
	 */
	private void onSave(java.awt.event.ActionEvent evt) {

		if (emailField.getText().isEmpty() ||
				smtpHostField.getText().isEmpty() ||
				smtpPortField.getText().isEmpty() ||
				passwordField.getText().isEmpty()){
			
			Messages.showWarningMessage(this,"You haven't provided all the necessary information for the Email Configuration!", "Warning");
			
			return;
		}

		if (saveSettings()) {
			this.dispose();
		}

	}

	private void onCancel(java.awt.event.ActionEvent evt) {
		this.dispose();
	}
	
	/**
	 * The stop request follows super.dispose, so leaving through Save, Cancel or the close button
	 * stops a running detection by the same path.
	 */
	@Override
	public void dispose() {
		
		super.dispose();
		
		if(detectTask != null){
			detectTask.setStop(true);
		}
		
	}

	/**
	 * Runs before dispose when the close button is used, so a single close sends setStop twice to
	 * the same task.
	 */
	private void onWindowClosing(java.awt.event.WindowEvent evt) {

		if(detectTask != null){
			detectTask.setStop(true);
		}

	}

	/**
	 * Puts back the delay saved on entry. It does nothing while savedToolTipDelay is still 0, so
	 * it never leaves a zero delay as the restored value.
	 */
	private void restoreToolTipDelay(java.awt.event.MouseEvent evt) {
		if (savedToolTipDelay > 0)
			ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
	}

	/**
	 * Saves the current delay only when it is positive, so entering another icon while the delay
	 * is already 0 keeps the earlier value. Example: with Swing's default of 750 ms, the field
	 * becomes 750 and the delay 0; leaving sets 750 again.
	 */
	private void suspendToolTipDelay(java.awt.event.MouseEvent evt) {
		savedToolTipDelay = ToolTipManager.sharedInstance()
				.getInitialDelay() > 0 ? ToolTipManager.sharedInstance()
				.getInitialDelay() : savedToolTipDelay;
		ToolTipManager.sharedInstance().setInitialDelay(0);
	}

	/**
	 * Same as restoreToolTipDelay, used by the port help icon and sharing the one saved value.
	 */
	private void restoreToolTipDelay2(java.awt.event.MouseEvent evt) {
		if (savedToolTipDelay > 0)
			ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
	}

	/**
	 * Same as suspendToolTipDelay, used by the port help icon.
	 */
	private void suspendToolTipDelay2(java.awt.event.MouseEvent evt) {
		savedToolTipDelay = ToolTipManager.sharedInstance()
				.getInitialDelay() > 0 ? ToolTipManager.sharedInstance()
				.getInitialDelay() : savedToolTipDelay;
		ToolTipManager.sharedInstance().setInitialDelay(0);
	}

	/**
	 * Same as restoreToolTipDelay, used by the server help icon.
	 */
	private void restoreToolTipDelay3(java.awt.event.MouseEvent evt) {
		if (savedToolTipDelay > 0)
			ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
	}

	/**
	 * Same as suspendToolTipDelay, used by the server help icon.
	 */
	private void suspendToolTipDelay3(java.awt.event.MouseEvent evt) {
		savedToolTipDelay = ToolTipManager.sharedInstance()
				.getInitialDelay() > 0 ? ToolTipManager.sharedInstance()
				.getInitialDelay() : savedToolTipDelay;
		ToolTipManager.sharedInstance().setInitialDelay(0);
	}

	/**
	 * Same as suspendToolTipDelay, used by the password help icon.
	 */
	private void suspendToolTipDelay4(java.awt.event.MouseEvent evt) {
		savedToolTipDelay = ToolTipManager.sharedInstance()
				.getInitialDelay() > 0 ? ToolTipManager.sharedInstance()
				.getInitialDelay() : savedToolTipDelay;
		ToolTipManager.sharedInstance().setInitialDelay(0);
	}

	/**
	 * Same as restoreToolTipDelay, used by the password help icon.
	 */
	private void restoreToolTipDelay4(java.awt.event.MouseEvent evt) {
		if (savedToolTipDelay > 0)
			ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
	}

	/**
	 * The button works as a start/stop toggle. While the stop icon shows, a click only asks the
	 * task to stop and returns, and done then restores the icon, spinner and tooltip. Otherwise it
	 * switches to the stop state and starts a new task for the current address.
	 */
	private void onFetchSettings(java.awt.event.ActionEvent evt) {

		// The button holds the stopIcon instance only from the start of a search to its end, so
		// this branch handles a second click during a search.
		if(fetchSettingsButton.getIcon().equals(stopIcon) && detectTask != null){
			detectTask.setStop(true);
			return;
		}
		
		// The stop state is set before the task starts, so even a quick second click reaches the
		// stop branch.
		fetchSettingsButton.setIcon(stopIcon);
		
		busyLabel.setVisible(true);
		fetchSettingsButton.setToolTipText(stopSearchTooltip);

		// Anonymous subclass that overrides only done, which runs when the task ends. The
		// detection work itself comes from the parent class.
		detectTask = new SleekDetection() {

			@Override
			protected void done() {

				SleekResponse detect = null;
				
				try {
					// get can throw when the task failed or was interrupted. The exception is
					// printed and detect stays null, which leads to the warning branch below.
					detect = detectTask.get(); 
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				// Icon, spinner and tooltip are restored on every ending (result, failure or stop)
				// before any result is applied.
				fetchSettingsButton.setIcon(searchIcon);
				busyLabel.setVisible(false);
				
				fetchSettingsButton.setToolTipText(fetchTooltip);

				// The port is copied as the text the task returned; it is only checked as a number
				// when the user saves.
				if (detect != null) {
					smtpHostField.setText(detect.getSmtp());
					smtpPortField.setText(detect.getPort());
					tlsCheckBox.setSelected(detect.isTls());
					// A null cursor makes the dialog take its parent's cursor again.
					setCursor(null);
				} else {
					
					// A stop requested by the user also leaves the result null; isStop keeps the
					// warning from showing in that case.
					if(!isStop())
						Messages.showMessage(JDialogConfigEmail.this,"Sleek Bill was unable to detect your connection settings!", "Warning");
					
				}
			}

		};

		// The address is set before execute so the task already has it when it starts.
		detectTask.setMail(emailField.getText());
		detectTask.execute();
		
	}

	private void suspendToolTipDelay5(java.awt.event.MouseEvent evt) {
		savedToolTipDelay = ToolTipManager.sharedInstance()
				.getInitialDelay() > 0 ? ToolTipManager.sharedInstance()
				.getInitialDelay() : savedToolTipDelay;
		ToolTipManager.sharedInstance().setInitialDelay(0);
	}

	private void restoreToolTipDelay5(java.awt.event.MouseEvent evt) {
		if (savedToolTipDelay > 0)
			ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
	}

	/**
	 * Every key release runs the domain check again, so the server fields follow the address as it
	 * is typed.
	 */
	private void onEmailFieldKeyReleased(java.awt.event.KeyEvent evt) {
		autofillServerSettings(evt.getSource());
	}

	private void onTlsMouseExited(java.awt.event.MouseEvent evt) {
	}

	private void onTlsMouseEntered(java.awt.event.MouseEvent evt) {
		
		
		if (tlsCheckBox.isSelected()) {

		}

	}

	/**
	 * The checkbox is hidden once the constructor ends, so this handler runs only for the
	 * programmatic change made in initComponents.
	 */
	private void onShowAdvancedChanged(java.awt.event.ItemEvent evt) {

		if (showAdvancedCheckBox.isSelected()) {
			setPlaceHoldereVisible(true);
		} else {

			setPlaceHoldereVisible(false);

		}

	}

	/**
	 * Placeholder handlers pass the label's own text, so changing a label's text changes what gets
	 * inserted.
	 */
	private void onDocumentTotalClicked(java.awt.event.MouseEvent evt) {
	
		insertPlaceholder(documentTotalLabel.getText());
		
	}

	private void onDocumentTotalFocusGained(java.awt.event.FocusEvent evt) {
	}

	private void onDocumentTotalFocusLost(java.awt.event.FocusEvent evt) {
	}

	private void onDocumentTypeClicked(java.awt.event.MouseEvent evt) {
		
		insertPlaceholder(documentTypeLabel.getText());
		
	}

	private void onDocumentTypeFocusGained(java.awt.event.FocusEvent evt) {
	}

	private void onDocumentTypeFocusLost(java.awt.event.FocusEvent evt) {
	}

	private void onIssueDateClicked(java.awt.event.MouseEvent evt) {
		
		insertPlaceholder(issueDateLabel.getText());
		
	}

	private void onDueDateClicked(java.awt.event.MouseEvent evt) {
		
		insertPlaceholder(dueDateLabel.getText());
		
	}

	private void onDocumentNumberClicked(java.awt.event.MouseEvent evt) {
		
		insertPlaceholder(documentNumberLabel.getText());
		
	}

	private void onClientNameClicked(java.awt.event.MouseEvent evt) {
		
		insertPlaceholder(clientNameLabel.getText());
		
	}

	private void onClientContactClicked(java.awt.event.MouseEvent evt) {
		
		insertPlaceholder(clientContactLabel.getText());
		
	}

	/**
	 * Gaining focus marks this editor as the target for placeholder clicks, and losing focus
	 * clears the mark.
	 */
	private void onMessageEditorFocusGained(java.awt.event.FocusEvent evt) {
		messageRadioButton.setSelected(true);

	}

	private void onMessageEditorFocusLost(java.awt.event.FocusEvent evt) {
		messageRadioButton.setSelected(false);
	}

	/**
	 * Resets the input attributes to the look-and-feel TextField foreground before the character
	 * goes in. Without this, a character typed right after a gray placeholder would take the gray
	 * from the text before the caret.
	 */
	private void onMessageKeyTyped(java.awt.event.KeyEvent evt) {
		StyleContext sc = StyleContext.getDefaultStyleContext();
		AttributeSet aset = sc.addAttribute(SimpleAttributeSet.EMPTY,
				StyleConstants.Foreground, UIManager.getDefaults().getColor("TextField.foreground"));

		((ColorPane) messageEditor).setCharacterAttributes(aset, false);
	}

	/**
	 * Marks the subject editor as the placeholder target, and losing focus below clears the mark.
	 */
	private void onSubjectEditorFocusGained(java.awt.event.FocusEvent evt) {
		subjectRadioButton.setSelected(true);
	}

	private void onSubjectEditorFocusLost(java.awt.event.FocusEvent evt) {
		subjectRadioButton.setSelected(false);
	}

	/**
	 * Same color reset as onMessageKeyTyped, applied to the subject editor.
	 */
	private void onSubjectKeyTyped(java.awt.event.KeyEvent evt) {
		StyleContext sc = StyleContext.getDefaultStyleContext();
		AttributeSet aset = sc.addAttribute(SimpleAttributeSet.EMPTY,
				StyleConstants.Foreground, UIManager.getDefaults().getColor("TextField.foreground"));

		((ColorPane) subjectEditor).setCharacterAttributes(aset, false);
	}

	private void onPaypalLinkClicked(java.awt.event.MouseEvent evt) {
		
		insertPlaceholder(paypalLinkLabel.getText());
		
	}

	/**
	 * Switching items fires two events: DESELECTED for the old item and SELECTED for the new one.
	 * Both clear the editors, but only SELECTED loads text. The chosen pair is always read fresh
	 * from config into its cache, so text typed in the editors before a switch is not kept.
	 */
	private void onTemplateChanged(java.awt.event.ItemEvent evt) {

		Config config = Common.config;
		// Clearing must come first, because highlightTemplates appends at the caret.
		subjectEditor.setText("");
		messageEditor.setText("");

		if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {

			// Index 0 reads the keys without a suffix, while 1 and 2 read the keys ending in 2 and
			// 3.
			switch (templateComboBox.getSelectedIndex()) {
			case 0:

				message1 = config.getFlag("message");
				subject1 = config.getFlag("subject");

				highlightTemplates(subject1, message1);
				break;

			case 1:

				message2 = config.getFlag("message2");
				subject2 = config.getFlag("subject2");

				highlightTemplates(subject2, message2);
				break;

			case 2:

				message3 = config.getFlag("message3");
				subject3 = config.getFlag("subject3");

				highlightTemplates(subject3, message3);

			}

		}

	}

	private void onResetTemplates(java.awt.event.ActionEvent evt) {

		insertVariables();

	}

	/**
	 * Restores the built-in templates. The defaults are written to config at once, without Save,
	 * and Cancel does not undo them.
	 */
	private void insertVariables() {

		// Selecting index 0 first can fire onTemplateChanged and load the old stored pair; the
		// setText calls below then overwrite it. This puts the defaults under template 1, so a
		// later save takes them as the first pair.
		templateComboBox.setSelectedIndex(0);

		// Clearing the cache stops saveSettings from writing older cached text over the defaults;
		// only the pair it takes from the editors at save time is written.
		message1 = null;
		subject1 = null;
		message2 = null;
		subject2 = null;
		message3 = null;
		subject3 = null;

		subjectEditor.setText("#document type# no. #document number#");

		messageEditor.setText("Dear #client name#,\n"
				+ "please find attached #document type# no. #document number# dated #issue date#, total amount #document total#.\n"
				+ "Please remember that this #document type# is due on #due date#.\n"
				+ "Looking forward to doing business with you again!");

		Config config = Common.config;

		config.setFlag("message",
				"Dear #client name#,\n"
				+ "please find attached #document type# no. #document number# dated #issue date#, total amount #document total#.\n"
				+ "Please remember that this #document type# is due on #due date#.\n"
				+ "Looking forward to doing business with you again!");
		
		config.setFlag("subject", "#document type# no. #document number#");

		config.setFlag("message2",
				"You have received #document type# no. #document number#\n"
				+ "Dear #client name#,\n"
				+ "Please find attached #document type# no. #document number# dated #issue date#, total amount #document total#.\n"
				+ "Please remember that the due date is #due date#.\n"
				+ "Thank you for your business!\n"
				+ "Yours sincerely,");
		
		config.setFlag("subject2", "#document type# no. #document number#");

		config.setFlag("message3",
				"#document type# attached for #client name#\n"
				+ "Dear #client name#,\n"
				+ "Please find attached #document type# no. #document number# dated #issue date#, total amount #document total#.\n"
				+ "Please remember that this #document type# is due on #due date#.\n"
				+ "Looking forward to doing business with you again!\n"
				+ "Yours sincerely,");
		
		config.setFlag("subject3", "#document type# no. #document number#");

		// The index is stored as text; loadSettings parses it back with Integer.parseInt.
		config.setFlag("default_email_template", String.valueOf(0));

	}

	// Text pane that inserts text in a given color at the caret

	public class ColorPane extends JTextPane {

		/**
		 * Sets the input attributes to the given foreground and inserts txt at the caret through
		 * replaceSelection, replacing any selected text. Example: with the caret after "due on ",
		 * appendColored(Color.gray, "#due date#") inserts the placeholder there in gray.
		 */
		public void appendColored(Color color, String txt) {

			StyleContext sc = StyleContext.getDefaultStyleContext();
			AttributeSet aset = sc.addAttribute(SimpleAttributeSet.EMPTY,
					StyleConstants.Foreground, color);

			setCharacterAttributes(aset, false);
			// Carriage returns are removed, so CRLF line ends give one line break per line in the
			// document.
			txt = txt.replaceAll("\r", "");
			replaceSelection(txt);

			aset = sc.removeAttribute(SimpleAttributeSet.EMPTY,
					StyleConstants.Foreground);

		}

	}

	private void autofillServerSettings(Object source) {
		// Only the address field can trigger the fill.
		if (source == emailField) {
			String text = emailField.getText().toLowerCase();
			if (text.contains("gmail.com")) {
				smtpHostField.setText("smtp.gmail.com");
				smtpPortField.setText("587");
				tlsCheckBox.setSelected(true);
			} else if (text.contains("yahoo.com")) {
				smtpHostField.setText("smtp.mail.yahoo.com");
				smtpPortField.setText("25");
				tlsCheckBox.setSelected(true);
			} else if (text.contains("hotmail.com")) {
				smtpHostField.setText("smtp.live.com");
				smtpPortField.setText("25");
				tlsCheckBox.setSelected(true);
			}else{
				smtpHostField.setText("");
				smtpPortField.setText("");
				tlsCheckBox.setSelected(false);
			}

			// The button state follows every keystroke and is checked on the lower-cased text.
			fetchSettingsButton.setEnabled(EmailValidator.isValid(text));

		}
	}

	/**
	 * Checks the port first. If it is invalid, it shows an error and returns false without writing
	 * anything. Otherwise it writes every setting to Common.config, shows a confirmation and
	 * returns true, and the caller closes the dialog only on true.
	 */
	@SuppressWarnings("deprecation")
	public boolean saveSettings() {

		try {

			int port = Integer.parseInt(smtpPortField.getText());
			// Out-of-range values throw NumberFormatException so they share the parse-failure
			// message. Examples: "0", "70000" and " 587" with a leading space all fail, while
			// "587" passes. The field text is stored, not the parsed number.
			if (port < 1 || port > 65535) {
				throw new NumberFormatException();
			}

		} catch (NumberFormatException nfe) {

			Messages.showMessage(this,"The port must be a valid number between 1 and 65535", "Error");

			return false;

		}

		Config config = Common.config;

		config.setFlag("smtp_host", smtpHostField.getText());
		config.setFlag("smtp_port", smtpPortField.getText());
		config.setFlag("smtp_tls", tlsCheckBox.isSelected() ? "true" : "false");
		config.setFlag("smtp_user", emailField.getText());
		// The password is stored only in encrypted form; loadSettings decrypts it with the same
		// Common encrypter.
		config.setFlag("smtp_pass", Common.getEncrypter().encrypt(
				new String(passwordField.getPassword())));
		config.setFlag("default_email_template",
				String.valueOf(templateComboBox.getSelectedIndex()));
		
		// Only the template shown in the editors is taken from them here; the other two pairs keep
		// their cached values or stay null.
		switch (templateComboBox.getSelectedIndex()) {

			case 0:

					message1 = messageEditor.getText();
					subject1 = subjectEditor.getText();
	
					break;
	
				case 1:
	
					message2 = messageEditor.getText();
					subject2 = subjectEditor.getText();
	
					break;
	
				case 2:
	
					message3 = messageEditor.getText();
					subject3 = subjectEditor.getText();
	
			}

		// A pair is written only when both parts are set, so templates not opened since the dialog
		// opened or since a reset keep their stored text.
		if (message1 != null && subject1 != null) {
			config.setFlag("message", message1);
			config.setFlag("subject", subject1);
		}

		if (message2 != null && subject2 != null) {
			config.setFlag("message2", message2);
			config.setFlag("subject2", subject2);
		}

		if (message3 != null && subject3 != null) {
			config.setFlag("message3", message3);
			config.setFlag("subject3", subject3);
		}

		config.setFlag("show_placeholdere", showAdvancedCheckBox.isSelected() ? "true"
				: "false");

		Messages.showTickMessage(this, "The configuration was saved.", "Confirmation");

		return true;

	}

	/**
	 * Fills every field from config and is called once from the constructor.
	 * default_email_template must hold an integer from 0 to 2: Integer.parseInt throws on anything
	 * else, and the combo rejects an index outside its three entries.
	 */
	@SuppressWarnings("deprecation")
	public void loadSettings() {

		Config config = Common.config;

		smtpHostField.setText(config.getFlag("smtp_host"));
		smtpPortField.setText(config.getFlag("smtp_port"));
		// Comparing with "true".equals handles a missing flag, which leaves TLS unticked.
		tlsCheckBox.setSelected("true".equals(config.getFlag("smtp_tls")));
		emailField.setText(config.getFlag("smtp_user"));
		// A missing password flag gives an empty field instead of trying to decrypt null.
		passwordField.setText(config.getFlag("smtp_pass") != null ? Common
				.getEncrypter().decrypt(config.getFlag("smtp_pass")) : "");
		// A stored index other than 0 fires onTemplateChanged, which loads that template into the
		// editors.
		templateComboBox.setSelectedIndex(Integer.parseInt(config
				.getFlag("default_email_template")));

		// Appends at the current caret, so the editors are expected to be empty or positioned at
		// the end when this runs. Any other index has already been loaded by onTemplateChanged;
		// only index 0, the combo's initial selection, fires no change event.
		if (templateComboBox.getSelectedIndex() == 0) {
			highlightTemplates(config.getFlag("subject"),
					config.getFlag("message"));
		}

	}

	/**
	 * Appends subject and message piece by piece at each editor's caret. Pieces that are
	 * placeholders go gray and all other text takes the look-and-feel TextField foreground. The
	 * editors must already be empty, as onTemplateChanged leaves them, or the text lands wherever
	 * the caret happens to be.
	 */
	private void highlightTemplates(String subiect, String message) {

		Color textColor = UIManager.getDefaults().getColor("TextField.foreground");

		// One capturing group that alternates the eight placeholders. None of them contains a
		// regex metacharacter, so each matches literally. A new placeholder must be added here, in
		// isPlaceholder, in setPlaceHoldereVisible and as a label.
		String patternStr = "("
				 + "#document type#" + "|" 
				 + "#document number#" + "|" 
				 + "#document total#" + "|"
				 + "#issue date#" + "|"
				 + "#due date#" + "|" 
				 + "#client name#" + "|" 
				 + "#client contact#" + "|"
				 + "#PayPal payment link#" + ")";

		boolean returnDelims = true;

		// Subject
		
		Iterator tokenizerSub = new RETokenizer(subiect, patternStr, returnDelims);
		while (tokenizerSub.hasNext()){
			
			// Each piece the tokenizer returns is treated as a String and colored on its own.
			String tokenOrDelim = (String) tokenizerSub.next();
			
			if(isPlaceholder(tokenOrDelim)){
				((ColorPane) subjectEditor).appendColored(Color.gray, tokenOrDelim);
			}else{
				((ColorPane) subjectEditor).appendColored(textColor,
						tokenOrDelim);
			}
			
		}

		// Message
		
		Iterator tokenizerMess = new RETokenizer(message,patternStr, returnDelims);
		while (tokenizerMess.hasNext()) {
			
			String tokenOrDelim = (String) tokenizerMess.next();

			if(isPlaceholder(tokenOrDelim)){
				((ColorPane) messageEditor).appendColored(Color.gray, tokenOrDelim);
			}else{
				((ColorPane) messageEditor).appendColored(textColor,tokenOrDelim);
			}
		}

	}

	/**
	 * Compares without regard to case against the eight placeholder strings. For example, "#Due
	 * Date#" counts, while "#due date" or " #due date#" with extra spaces does not.
	 */
	public boolean isPlaceholder(String text) {

		if (text.equalsIgnoreCase("#document type#"))
			return true;

		if (text.equalsIgnoreCase("#document number#"))
			return true;

		if (text.equalsIgnoreCase("#document total#"))
			return true;

		if (text.equalsIgnoreCase("#issue date#"))
			return true;

		if (text.equalsIgnoreCase("#due date#"))
			return true;

		if (text.equalsIgnoreCase("#client name#"))
			return true;

		if (text.equalsIgnoreCase("#client contact#"))
			return true;

		if (text.equalsIgnoreCase("#PayPal payment link#"))
			return true;

		return false;

	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		/*
		 * Set the Nimbus look and feel
		 */
		try {
			// For a standalone run it tries Nimbus, and if that fails it logs the error and
			// carries on with the current look and feel.
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager
					.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			Logger.getLogger(JDialogConfigEmail.class.getName()).log(Level.SEVERE,
					null, ex);
		} catch (InstantiationException ex) {
			Logger.getLogger(JDialogConfigEmail.class.getName()).log(Level.SEVERE,
					null, ex);
		} catch (IllegalAccessException ex) {
			Logger.getLogger(JDialogConfigEmail.class.getName()).log(Level.SEVERE,
					null, ex);
		} catch (javax.swing.UnsupportedLookAndFeelException ex) {
			Logger.getLogger(JDialogConfigEmail.class.getName()).log(Level.SEVERE,
					null, ex);
		}

		/* Create and display the dialog */
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				// Builds the dialog on the event thread with a new, never-shown frame as its
				// parent.
				JDialogConfigEmail dialog = new JDialogConfigEmail(
						new javax.swing.JFrame(), true);
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					@Override
					public void windowClosing(java.awt.event.WindowEvent e) {
						// Ends the process when the dialog's window is closed.
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}
	
	/**
	 * Shows or hides the eight placeholder labels together. The two focus-flag radios are hidden
	 * in both cases, so the flag value never makes them visible.
	 */
	private void setPlaceHoldereVisible(boolean visible) {

		documentTotalLabel.setVisible(visible);
		documentTypeLabel.setVisible(visible);
		issueDateLabel.setVisible(visible);
		dueDateLabel.setVisible(visible);
		documentNumberLabel.setVisible(visible);
		clientNameLabel.setVisible(visible);
		clientContactLabel.setVisible(visible);
		paypalLinkLabel.setVisible(visible);
		
		// These hide calls repeat the ones in initComponents, so a call with true does not reveal
		// the radios.
		subjectRadioButton.setVisible(false);
		messageRadioButton.setVisible(false);
		
	}
	
/**
 * Inserts the placeholder in gray at the caret of the editor whose flag radio is selected, then
 * gives that editor focus again so typing can go on. The message flag is tested first, so the
 * message editor wins if both are set; if neither is set, nothing is inserted.
 */
private void insertPlaceholder(String placeholder) {
		
		if (messageRadioButton.isSelected()) {

			((ColorPane) messageEditor).appendColored(Color.gray,
					placeholder);
			
			messageEditor.requestFocus();

		} else {

			if (subjectRadioButton.isSelected()) {

				((ColorPane) subjectEditor).appendColored(Color.gray,
						placeholder);
				
				subjectEditor.requestFocus();
			}

		}
		
	}

	private Box.Filler spacer;
	private JButton cancelButton;
	private JButton saveButton;
	private JButton resetButton;
	private JButton fetchSettingsButton;
	private JCheckBox showAdvancedCheckBox;
	private JCheckBox tlsCheckBox;
	/**
	 * Declared without a type argument; its model holds three String entries in the order that
	 * maps to the template keys.
	 */
	private JComboBox templateComboBox;
	private JLabel clientContactLabel;
	private JLabel clientNameLabel;
	private JPanel contentPanel;
	private JLabel documentNumberLabel;
	private JLabel documentTotalLabel;
	private JLabel documentTypeLabel;
	private JLabel dueDateLabel;
	private JPanel emailHeaderPanel;
	private JLabel emailAddressLabel;
	private JLabel emailConfigLabel;
	private JTextField emailField;
	private JLabel issueDateLabel;
	private JLabel messageConfigLabel;
	private JLabel previewLabel;
	private JLabel tlsLabel;
	private JLabel passwordLabel;
	private JLabel portLabel;
	private JLabel serverAddressLabel;
	private JLabel paypalLinkLabel;
	private JLabel passwordHelpLabel;
	private JLabel tlsHelpLabel;
	private JPasswordField passwordField;
	private JPanel placeholderPanel;
	private JLabel portHelpLabel;
	private JLabel serverHelpLabel;
	private JLabel busyLabel;
	private JRadioButton messageRadioButton;
	private JScrollPane messageScrollPane;
	private JPanel messagePanel;
	private JLabel messageLabel;
	/**
	 * Declared as JEditorPane but always a ColorPane, built in initComponents. Code casts it to
	 * ColorPane before coloring text.
	 */
	private JEditorPane messageEditor;
	private JTextArea noticeArea;
	private JPanel noticePanel;
	private JPanel rootPanel;
	private JPanel smtpPanel;
	private JPanel smtpContainerPanel;
	private JPanel templatePanel;
	private JPanel templateInnerPanel;
	private JRadioButton subjectRadioButton;
	/**
	 * Declared as JEditorPane but always a ColorPane, cast the same way as messageEditor.
	 */
	private JEditorPane subjectEditor;
	private JScrollPane subjectScrollPane;
	private JLabel subjectLabel;
	private JTextField smtpHostField;
	private JTextField smtpPortField;
	private JPanel buttonPanel;
	
}
