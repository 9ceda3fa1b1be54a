/*
 * Shows a modal dialog that reports where the trial or license stands and offers four ways out:
 * enter a license key, order one, continue, or quit the program. The constructor builds the
 * widgets, reads how many documents have been issued, and picks one of four states from the day
 * count and the optional days-to-expiry it is given. It then fills the texts and sets which
 * buttons are visible for that state. Typing a key enables Activate, which checks the key against
 * hashes of the current company name and, on a match, stores the license and config flags and
 * closes the dialog. Continue closes the dialog, in some cases after a confirmation prompt, while
 * Exit ends the whole process.
 */
package brivomex.frames;

import java.awt.Desktop;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.util.Calendar;
import java.util.Date;

import brivomex.Common;
import brivomex.Company;
import brivomex.Messages;
import brivomex.db.SBConnection;
import brivomex.util.Modules;
import brivomex.util.SBSwingUtils;

public class JDialogTrial extends javax.swing.JDialog {
    
    /**
     * The state codes are tested only inside this class, by the switch in updateTrialMessages;
     * STATE_NONE leads to the default branch there.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_FULL_EXPIRED = 1;
    public static final int STATE_EXPIRED = 2;
    public static final int STATE_EXPIRING = 3;

    /**
     * Starts as STATE_NONE and is set only in the constructor; later checks there overwrite
     * earlier ones, so the last matching rule decides the state.
     */
    private int trialState = STATE_NONE;
    /**
     * Passed to the purchase page when the Order Key button is used outside the indiaEdition.
     */
    private Company company;
    /**
     * Used for saving the license and for the purchase page; the document count and expiry date
     * are read through Common.connection instead.
     */
    private SBConnection connection;
    /**
     * Static final, so it is fixed once when the class is initialized from Common.indiaEdition,
     * giving 3 or 10; changing the flag later does not change it.
     */
    public static final int MAX_FREE_DOCUMENTS = Common.indiaEdition ? 3 : 10;
    /**
     * Day count given to the constructor; the default branch shows 31 minus this as the days left.
     */
    private int trialDays = 0;
    /**
     * Stays 0 if reading the count fails, so the whole quota then looks unused.
     */
    private long documentsIssued = 0;
    /**
     * Stays -1 unless the constructor picks STATE_EXPIRING, which is the only state that reads it.
     */
    private int daysToExpiry = -1;
    /**
     * Both message fields are static, so every instance shares them and each new dialog overwrites
     * the texts of the one before.
     */
    private static String statusMessage;
    private static String activationMessage;
    
    /**
     * Builds the dialog with no days-to-expiry value; passing -1 here means STATE_EXPIRING cannot
     * be chosen.
     */
    public JDialogTrial(java.awt.Frame parent, boolean modal,
            Company company, SBConnection connection, int nrZile) {
        this(parent, modal, company, connection, nrZile, -1);
    }
    
    /**
     * nrZile is the day count used for the trial rules; zilePanaLaExpirare counts only when nrZile
     * is -1 and is then the number of days left before expiry.
     */
    public JDialogTrial(java.awt.Frame parent, boolean modal,
            Company company, SBConnection connection,
            int nrZile, int zilePanaLaExpirare) {
        super(parent, modal);
        // The widgets must exist before updateTrialMessages runs, since it writes to labels, text
        // areas and buttons.
        this.buildUi();
        this.company = company;
        this.connection = connection;
        this.trialDays = nrZile;
        try {
            // Any failure is printed and skipped, so the dialog still opens with the count left at
            // 0.
            this.documentsIssued = Common.getInvoiceCount(Common.connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The trial is over once 30 days have passed and the free document quota is used up, or after 60 days in any case.
        if (nrZile > 30 && documentsIssued >= MAX_FREE_DOCUMENTS ||
            nrZile > 60) {
            trialState = STATE_FULL_EXPIRED;
        }
        // Also, if expired version, stop it also.
        if (nrZile == 23833) {
            trialState = STATE_EXPIRED;
        }
        // Runs last, so it wins over the checks above; with nrZile at -1 neither of them can have
        // matched anyway.
        if (nrZile == -1 && zilePanaLaExpirare >= 0) {
            trialState = STATE_EXPIRING;
            this.daysToExpiry = zilePanaLaExpirare;
        }
        // Must run after the state is settled, since the texts and button visibility depend on it.
        updateTrialMessages();
        // The window close button does nothing, so the user has to leave through Continue, Exit or
        // a successful activation.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // Packing again after the texts are set sizes the dialog to the final messages.
        pack();
        setLocationRelativeTo(parent);
        SBSwingUtils.setupTextComponents(this);
        SBSwingUtils.setTextFieldFocusBorder(licenseKeyField);
    }
    
    /**
     * Fills the title, both message areas and the Continue and Exit buttons from trialState,
     * trialDays, documentsIssued and daysToExpiry. It must run after the constructor has settled
     * the state, and it builds each text from the indiaEdition flag.
     */
    private void updateTrialMessages() {
        Date dataExp;
        switch (trialState) {
        // A hard stop: Continue is hidden and Exit is shown, so the user can only activate, order
        // a key, or quit.
        case STATE_FULL_EXPIRED:
            trialTitleLabel.setText("Your full-feature trial has expired");
            statusMessage = "The free trial version of "+(Common.indiaEdition?"Sleek Bill for India":"Sleek Bill")+" has expired! "
                    +"Please order a license using the "+(Common.indiaEdition?"'Activate Sleek Bill'":"'Order Key'")+" button below.";
            activationMessage = "Please order a license to activate your copy of "+(Common.indiaEdition?"Sleek Bill for India":"Sleek Bill")+". "
                    +"If you already have the license key, please enter it below: ";
            activationTextArea.setText(activationMessage);
            continueButton.setVisible(false);
            exitButton.setVisible(true);
            break;
        case STATE_EXPIRED:
            trialTitleLabel.setText("Your full-feature trial has expired");
            // The stored license expiry date goes into the message and is formatted as month, day
            // and year.
            dataExp = Common.getLicenseExpiryDate(Common.connection);
            statusMessage = "Your "+(Common.indiaEdition?"Sleek Bill for India":"Sleek Bill")+" copy has expired on "
                    + Common.monthDayYearFormat.format(dataExp) + "! "
                    +"Please order a license using the "+(Common.indiaEdition?"'Activate Sleek Bill'":"'Order Key'")+" button below.";
            activationMessage = "Please order a license to activate your copy of "+(Common.indiaEdition?"Sleek Bill for India":"Sleek Bill")
                     +". If you already have the license key, please enter it below: ";
            activationTextArea.setText(activationMessage);
            continueButton.setVisible(false);
            exitButton.setVisible(true);
            break;
        // The user can still continue here, so Exit is hidden and the title keeps the "will expire
        // soon" text set in buildUi.
        case STATE_EXPIRING:
            dataExp = Common.getLicenseExpiryDate(Common.connection);
            exitButton.setVisible(false);
            // daysToExpiry 0 gives "expires today"; 1 gives "will expire in 1 day, on" and the
            // date; 5 gives "in 5 days".
            statusMessage = "Your "+(Common.indiaEdition?"Sleek Bill for India":"Sleek Bill")
                    + (daysToExpiry>0?(" copy will expire in "+daysToExpiry+(daysToExpiry>1?" days":" day")+", on "
                    + Common.monthDayYearFormat.format(dataExp)):" copy expires today") + "! "
                    +"Please order a license using the "
                    + (Common.indiaEdition?"'Activate License'":"'Order Key'") + " button below.";
            activationMessage = "Please order a license to activate your copy of "+(Common.indiaEdition?"Sleek Bill for India":"Sleek Bill")
                     +". If you already have the license key, please enter it below: ";
            activationTextArea.setText(activationMessage);
            break;
        // The free or trial state: Exit stays hidden and Continue stays visible.
        default:
            exitButton.setVisible(false);
            statusMessage = "You are currently using the free version of "+(Common.indiaEdition?"Sleek Bill for India":"Sleek Bill")+".";
            // Days 0 to 30 count down from 31; for example, trialDays 30 gives "It will expire in
            // 1 day." and trialDays 0 gives 31 days.
            if (trialDays <= 30) {
                statusMessage += " It will expire in " + (31 - trialDays) + (31 - trialDays == 1 ? " day. " : " days. ");
            } else
            if (documentsIssued < MAX_FREE_DOCUMENTS) {
                // onContinue compares against this exact title text, so a change here must be made
                // there too.
                trialTitleLabel.setText("Your full-feature trial has expired");
                if (Common.indiaEdition) {
                    statusMessage += "You no longer have access to Premium features. " +
                        "In order to keep using Sleek Bill you must activate either a Free or a Premium license.\n" +
                        "Note: if you are in a rush, you may still issue "+(MAX_FREE_DOCUMENTS - documentsIssued)+(MAX_FREE_DOCUMENTS - documentsIssued>1?" more documents ":" document ")+"before activating.";
                } else {
                    statusMessage += "Your 30-days trial copy has expired. However, you may issue "+(MAX_FREE_DOCUMENTS - documentsIssued)+(MAX_FREE_DOCUMENTS - documentsIssued>1?" more documents ":" document ")+"before termination.";
                }
            }
            activationMessage = ("Please order a license to activate your copy of "+(Common.indiaEdition?"Sleek Bill for India":"Sleek Bill")+". "
                    +"If you already have the license key, please enter it below: ");
            activationTextArea.setText(activationMessage);
            break;
        }
        // Every branch assigns statusMessage before this line, so the text shown always belongs to
        // the current state.
        messageArea.setText(statusMessage);
    }

    /**
     * Creates and lays out all widgets and wires their listeners. The content pane holds one 500
     * by 500 panel with the trial box in row 0 and the activation box in row 1; each box has a
     * title strip placed above its bordered body.
     */
    private void buildUi() {
        activationPanel = new javax.swing.JPanel();
        trialPanel = new javax.swing.JPanel();
        messagePanel = new javax.swing.JPanel();
        messageArea = new javax.swing.JTextArea();
        infoIconLabel = new javax.swing.JLabel();
        buttonsPanel = new javax.swing.JPanel();
        orderKeyButton = new javax.swing.JButton();
        continueButton = new javax.swing.JButton();
        buttonsFillerPanel = new javax.swing.JPanel();
        trialTitlePanel = new javax.swing.JPanel();
        trialTitleLabel = new javax.swing.JLabel();
        activationBodyPanel = new javax.swing.JPanel();
        exitPanel = new javax.swing.JPanel();
        exitFillerPanel = new javax.swing.JPanel();
        exitButton = new javax.swing.JButton();
        exitSpacerPanel = new javax.swing.JPanel();
        licenseKeyPanel = new javax.swing.JPanel();
        licenseKeyLabel = new javax.swing.JLabel();
        licenseKeyField = new javax.swing.JTextField();
        activateButton = new javax.swing.JButton();
        activationTextPanel = new javax.swing.JPanel();
        activationTextArea = new javax.swing.JTextArea();
        activationTitlePanel = new javax.swing.JPanel();
        activationTitleLabel = new javax.swing.JLabel();

        // The constructor sets this again; both leave closing to the dialog's own buttons.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Information");
        setModal(true);
        // A line-axis BoxLayout with a single child lets activationPanel fill the content pane.
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.LINE_AXIS));

        activationPanel.setBackground(new java.awt.Color(229, 235, 242));
        activationPanel.setPreferredSize(new java.awt.Dimension(500, 500));
        activationPanel.setLayout(new java.awt.GridBagLayout());

        trialPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        trialPanel.setLayout(new java.awt.GridBagLayout());

        messagePanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
        messagePanel.setLayout(new java.awt.GridBagLayout());

        // Used as a wrapping, read-only label: it cannot be edited or focused, it is transparent,
        // and it wraps at word boundaries over a base of 3 rows.
        messageArea.setEditable(false);
        // Font style 0 is Font.PLAIN.
        messageArea.setFont(new java.awt.Font("Verdana", 0, 10));
        messageArea.setForeground(new java.awt.Color(0, 0, 1));
        messageArea.setLineWrap(true);
        messageArea.setRows(3);
        messageArea.setWrapStyleWord(true);
        messageArea.setAutoscrolls(false);
        messageArea.setFocusable(false);
        messageArea.setOpaque(false);
        messageArea.setRequestFocusEnabled(false);
        // The message text sits in column 1, row 0, right of the icon in column 0, and takes the
        // spare width.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        messagePanel.add(messageArea, gridBagConstraints);

        infoIconLabel.setPreferredSize(new java.awt.Dimension(64, 64));
        // Image paths are relative, so they resolve against the process's working directory.
        infoIconLabel.setIcon(new javax.swing.ImageIcon("./images/dialogs/info_64.png"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        messagePanel.add(infoIconLabel, gridBagConstraints);

        // Transparent, so the message panel's background shows through behind the buttons.
        buttonsPanel.setOpaque(false);
        buttonsPanel.setLayout(new java.awt.GridBagLayout());

        orderKeyButton.setText("Order Key");
        orderKeyButton.setName("bOrder");
        orderKeyButton.setIcon(new javax.swing.ImageIcon("./images/buttons/lock.png"));
        // This label replaces the one set above and follows the edition flag; the final text also
        // matches the button name quoted in the status messages.
        orderKeyButton.setText(Common.indiaEdition ? "Activate Sleek Bill" : "Order Key");
        orderKeyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onOrderKey(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonsPanel.add(orderKeyButton, gridBagConstraints);

        continueButton.setText("Continue");
        continueButton.setName("bContinue");
        continueButton.setIcon(new javax.swing.ImageIcon("./images/buttons/next.png"));
        continueButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onContinue(evt);
            }
        });
        // Puts the text left of the icon.
        continueButton.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        continueButton.setText(Common.indiaEdition ? "Continue without activation" : "Continue");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonsPanel.add(continueButton, gridBagConstraints);

        // An empty panel with horizontal weight in column 0 takes up the free width, which pushes
        // both buttons to the right edge.
        buttonsFillerPanel.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonsPanel.add(buttonsFillerPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        messagePanel.add(buttonsPanel, gridBagConstraints);

        // Placed in row 2 with the title strip in row 1; row 0 is empty, so the title still lies
        // directly above the message box.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        trialPanel.add(messagePanel, gridBagConstraints);

        // The matte border leaves out the bottom edge, so the title strip joins the message
        // panel's top border without a double line.
        trialTitlePanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
        trialTitlePanel.setLayout(new java.awt.GridBagLayout());

        trialTitleLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        trialTitleLabel.setText("Your full-feature trial will expire soon");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        trialTitlePanel.add(trialTitleLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        trialPanel.add(trialTitlePanel, gridBagConstraints);

        // The trial box takes row 0 of activationPanel and shares the extra height with the
        // activation box through equal weighty.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(15, 15, 0, 15);
        activationPanel.add(trialPanel, gridBagConstraints);

        activationBodyPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        activationBodyPanel.setLayout(new java.awt.GridBagLayout());

        exitPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
        exitPanel.setLayout(new java.awt.GridBagLayout());

        exitFillerPanel.setLayout(new java.awt.GridBagLayout());

        // Shown only for the expired states; updateTrialMessages hides it in the others.
        exitButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Exit.png"));
        exitButton.setText("Exit");
        exitButton.setName("bExit");
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onExit(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        exitFillerPanel.add(exitButton, gridBagConstraints);

        // The weighted spacer in column 0 pushes the Exit button in column 1 to the right.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        exitFillerPanel.add(exitSpacerPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        exitPanel.add(exitFillerPanel, gridBagConstraints);

        licenseKeyPanel.setLayout(new java.awt.GridBagLayout());

        licenseKeyLabel.setText("License Key");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        licenseKeyPanel.add(licenseKeyLabel, gridBagConstraints);

        // The preferred and minimum widths are both fixed at 120 pixels, so the layout does not
        // shrink the field.
        licenseKeyField.setColumns(14);
        licenseKeyField.setMinimumSize(new java.awt.Dimension(120, 20));
        licenseKeyField.setName("tfKey");
        licenseKeyField.setPreferredSize(new java.awt.Dimension(120, 20));
        licenseKeyField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onLicenseKeyAction(evt);
            }
        });
        // Key release updates the Activate button once the field's text has changed; key typed
        // goes to its own handler.
        licenseKeyField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                updateActivateButton(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                onLicenseKeyTyped(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        licenseKeyPanel.add(licenseKeyField, gridBagConstraints);

        activateButton.setText("Activate");
        // Starts disabled; updateActivateButton enables it once the key field has text.
        activateButton.setEnabled(false);
        activateButton.setName("bActivate");
        activateButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Key.png"));
        activateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                activateLicense(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        licenseKeyPanel.add(activateButton, gridBagConstraints);

        // Inside exitPanel the explanation text takes row 0, the key row takes row 1, and the Exit
        // row takes row 2.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        exitPanel.add(licenseKeyPanel, gridBagConstraints);

        activationTextPanel.setLayout(new java.awt.GridBagLayout());

        activationTextArea.setEditable(false);
        activationTextArea.setFont(new java.awt.Font("Verdana", 0, 10));
        activationTextArea.setForeground(new java.awt.Color(0, 0, 1));
        activationTextArea.setLineWrap(true);
        activationTextArea.setRows(3);
        activationTextArea.setWrapStyleWord(true);
        activationTextArea.setAutoscrolls(false);
        activationTextArea.setFocusable(false);
        activationTextArea.setOpaque(false);
        activationTextArea.setRequestFocusEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        activationTextPanel.add(activationTextArea, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        exitPanel.add(activationTextPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        activationBodyPanel.add(exitPanel, gridBagConstraints);

        // Same open-bottom strip as the trial title, here for the activation box.
        activationTitlePanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
        activationTitlePanel.setLayout(new java.awt.GridBagLayout());

        activationTitleLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        activationTitleLabel.setText("Product Activation");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        activationTitlePanel.add(activationTitleLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        activationBodyPanel.add(activationTitlePanel, gridBagConstraints);

        // The activation box gets 15-pixel insets on every side, while the trial box above has no
        // bottom inset, so the gap between the two boxes is 15 pixels.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(15, 15, 15, 15);
        activationPanel.add(activationBodyPanel, gridBagConstraints);

        getContentPane().add(activationPanel);

        // Sizes the dialog to the default texts; the constructor packs again once the real
        // messages are set.
        pack();
    }

    /**
     * Runs on each key release. Any non-empty text, even spaces only, enables Activate;
     * activateLicense trims before comparing.
     */
    private void updateActivateButton(java.awt.event.KeyEvent evt) {
        activateButton.setEnabled(!licenseKeyField.getText().isEmpty());
    }

    private void onLicenseKeyAction(java.awt.event.ActionEvent evt) {
    }

    /**
     * Checks the typed key against hashes of the current company name with a "free" or "paid"
     * suffix. On a match it stores the license with a far-future expiry, sets config flags,
     * confirms and closes; otherwise it shows an error and leaves the dialog open for another try.
     */
    private void activateLicense(java.awt.event.ActionEvent evt) {
        // The name comes from Common.currentCompany, not from the company field passed to the
        // constructor.
        String cif = Common.currentCompany.getName();
        // The entered key is uppercased and trimmed, so equals matches only a hash returned in
        // that same form.
        String cod = licenseKeyField.getText().toUpperCase().trim();
        String cfNormal = Common.computeLicenseHash(cif);
        String cfFree = Common.computeLicenseHash(cif + "free");
        String cfPaid = Common.computeLicenseHash(cif + "paid");
        boolean isEqual = (cfFree.equals(cod) || cfPaid.equals(cod));
        if (isEqual) {
            // Builds 31 December 9999 as the expiry date; the time-of-day fields keep the current
            // time from getInstance.
            Calendar c = Calendar.getInstance ();
            c.set(Calendar.YEAR, 9999);
            c.set(Calendar.MONTH, Calendar.DECEMBER);
            c.set(Calendar.DAY_OF_MONTH, 31);
            Date data = new Date(c.getTimeInMillis());
            String cf = "", type = "";
            // The matched hash decides the stored key and the type string, "free" or "paid".
            if (cfFree.equals(cod)) {
                cf = cfFree; type = "free";
            } else if (cfPaid.equals(cod)) {
                cf = cfPaid; type = "paid";
            } else {
                cf = cfNormal;
            }
            // Uses this dialog's connection, not Common.connection, and stores the matched hash as
            // the license key.
            Common.saveLicenseInfo(connection, cf, Common.getVersion(),
                String.valueOf(Common.getYear()), Common.getOsType(),data,
                Integer.toString(new Modules().getModules()), "0", "3");//Store License Key
            // The type string goes into the "india" flag, and "activated" is set to "true".
            Common.config.setFlag("india", type);
            Common.config.setFlag("activated", "true");
            Messages.showTickMessage(this, "You have successfully activated your copy of "+(Common.indiaEdition?"Sleek Bill for India":"Sleek Bill")+"!", "Confirmation!");
            // Returning right after dispose keeps the error message below from running once
            // activation has succeeded.
            dispose();
            return;
        }
        // The error shows the company name so the user can compare it with the key they were
        // given.
        String message = "<html>The activation key you entered does not match your company name <b>"
                         +cif+"</b>.<br>The spelling of both is case sensitive. If you still encounter problems,<br>please send your company name, as found in "
                         + "<b>Settings > Company Details</b>,<br>to <a href=\"mailto:support@invoicing.example\">support@invoicing.example</a> and we will contact you to solve the problem.</html>";
        Messages.showCrossMessage(this, message, "Error!");
    }

    /**
     * Outside the indiaEdition this opens the purchase page for the company; in the indiaEdition
     * it opens the plan chooser instead.
     */
    private void onOrderKey(java.awt.event.ActionEvent evt) {
        if (!Common.indiaEdition) {
            Common.openPurchasePage(company, connection);
        } else {
            // The plan dialog is modal and owned by this one, so this call waits until it closes,
            // and the trial dialog stays open afterwards.
            JDialogChoosePlan pdf = new JDialogChoosePlan(this, true);
            pdf.setVisible(true);
        }
    }

    /**
     * Ends the whole JVM with status 0, not only this dialog.
     */
    private void onExit(java.awt.event.ActionEvent evt) {
        System.exit(0);
    }

    /**
     * Closes the dialog, except in the indiaEdition when the title shows the expired text.
     * Continue is visible under that title only in the default state past day 30, while documents
     * remain.
     */
    private void onContinue(java.awt.event.ActionEvent evt) {
        if (Common.indiaEdition && trialTitleLabel.getText().equals("Your full-feature trial has expired")) {
            // The warning repeats the remaining document count, for example 3 minus 2 issued gives
            // " 1 document ".
            int result = Messages.askWarningOptions(this,
                    "<html>Are you sure you want to skip activation?<br>This is a limited extension with only " 
                    + (MAX_FREE_DOCUMENTS-documentsIssued)+(MAX_FREE_DOCUMENTS-documentsIssued>1?" documents ":" document ")+" available.<br>Get a Free or a Premium license by clicking <b>Activate Sleek Bill</b>.</html>",
                    "Confirmation",
                    new String[]{"Activate Sleek Bill", "Activate later"},
                    "Activate Sleek Bill"
            );
            // Result 0 is the first option, which opens the plan chooser and leaves this dialog
            // open; any other result closes it.
            if (result == 0) {
                JDialogChoosePlan pdf = new JDialogChoosePlan(this, true);
                pdf.setVisible(true);
            } else {
                dispose();
            }
        } else dispose();
    }

    private void onLicenseKeyTyped(java.awt.event.KeyEvent evt) {
    }

    private void openBrowser(final String url) {
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.BROWSE)) {
                try {
                    URI uri = new URI(url);
                    desktop.browse(uri);
                } catch (Exception ex) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    ex.printStackTrace(pw);
                    System.err.println("Error " + sw.toString());
                }
            }
        }
    }
    // Variables declaration
    private javax.swing.JButton activateButton;
    private javax.swing.JButton orderKeyButton;
    private javax.swing.JButton continueButton;
    /**
     * Its visibility is set only in updateTrialMessages: shown for the two expired states, hidden
     * otherwise.
     */
    private javax.swing.JButton exitButton;
    private javax.swing.JLabel infoIconLabel;
    private javax.swing.JLabel licenseKeyLabel;
    /**
     * Its text doubles as a state marker, since onContinue compares it with the expired title
     * string.
     */
    private javax.swing.JLabel trialTitleLabel;
    private javax.swing.JLabel activationTitleLabel;
    private javax.swing.JPanel licenseKeyPanel;
    private javax.swing.JPanel messagePanel;
    private javax.swing.JPanel trialTitlePanel;
    private javax.swing.JPanel activationTitlePanel;
    private javax.swing.JPanel exitPanel;
    private javax.swing.JPanel activationPanel;
    private javax.swing.JPanel exitFillerPanel;
    private javax.swing.JPanel activationTextPanel;
    private javax.swing.JPanel exitSpacerPanel;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JPanel buttonsFillerPanel;
    private javax.swing.JPanel activationBodyPanel;
    private javax.swing.JPanel trialPanel;

    /**
     * Shows statusMessage, written at the end of updateTrialMessages.
     */
    private javax.swing.JTextArea messageArea;
    private javax.swing.JTextArea activationTextArea;

    /**
     * Its text is read by activateLicense and checked for emptiness by updateActivateButton.
     */
    private javax.swing.JTextField licenseKeyField;
    // End of variables declaration
}
