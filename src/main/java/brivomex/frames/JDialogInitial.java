/*
 * Runs the first-run welcome dialog and records which of three starts the user picked:
 * createCompany only sets a flag and closes, useTestCompany finds or builds the test company and
 * opens it, and restoreBackup closes only when the restore dialog reports a confirmed restore. The
 * three flags start false, and each is set by one handler just before dispose(). Callers can
 * therefore tell the outcome once the dialog has gone. The window's close box does not close it;
 * the user is asked instead, and may end the whole program from there. prepareTestCompany is
 * static and needs no dialog instance: it reuses a test company already present, or creates the
 * folders, the database schema, the company details and the tax flag in that order.
 */
package brivomex.frames;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import brivomex.Common;
import brivomex.Company;
import brivomex.Config;
import brivomex.Messages;
import brivomex.SBConstants;
import brivomex.Updates;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Currency;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.db.DBConnection;
import brivomex.db.SBConnection;
import brivomex.frames.BackupRestore.BackupRestore;
import brivomex.util.SBSwingUtils;

/**
 * First-run dialog, shown while no company exists: the user creates the company profile, tries
 * the program on the test company or restores a backup. Callers read the choice back through
 * isFolosit (create), isTest and isRestaurat; the test company is already open and a restored
 * company already switched to when the dialog closes.
 */
public class JDialogInitial extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Folder name of the test company created when none ships with the program.
     */
    public static final String TEST_COMPANY_NAME = "Test Company";

    /**
     * Set only by createCompany; the caller reads it through isFolosit after the dialog is
     * disposed.
     */
    private boolean folosit = false;
    /**
     * Set only after Common.openCompany succeeded for the test company.
     */
    private boolean test = false;
    /**
     * Set only when the backup dialog reports a confirmed restore.
     */
    private boolean restaurat = false;

    private JButton createButton;
    private JButton testButton;
    private JButton restoreButton;
    private JLabel headerLabel;
    private JLabel messageLabel;
    private JPanel borderPanel;
    private JPanel buttonPanel;
    private JPanel headerPanel;
    private JPanel outerPanel;

    /**
     * Whether the caller blocks until a choice is made depends on the modal argument.
     */
    public JDialogInitial(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // These helpers run after initComponents because they work on the components already added
        // to the dialog.
        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.applyFocusBorders(this);
        // pack() must come before setLocationRelativeTo, since the centering uses the dialog's
        // final size.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        outerPanel = new JPanel();
        borderPanel = new JPanel();
        headerPanel = new JPanel();
        headerLabel = new JLabel();
        messageLabel = new JLabel();
        buttonPanel = new JPanel();
        createButton = new JButton();
        testButton = new JButton();
        restoreButton = new JButton();

        // Closing the window is handled by onWindowClosing, which asks whether to leave the
        // program.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Welcome");
        setResizable(false);
        // The minimum size matches outerPanel's preferred size, and resizing is off, so the dialog
        // keeps a fixed 520x300 layout.
        setMinimumSize(new java.awt.Dimension(520, 300));
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                onWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new java.awt.GridBagLayout());

        outerPanel.setBackground(new java.awt.Color(229, 235, 242));
        outerPanel.setMinimumSize(new java.awt.Dimension(520, 300));
        outerPanel.setPreferredSize(new java.awt.Dimension(520, 300));
        outerPanel.setLayout(new java.awt.GridBagLayout());

        borderPanel.setBackground(new java.awt.Color(246, 246, 246));
        borderPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        borderPanel.setLayout(new java.awt.GridBagLayout());

        headerPanel.setBackground(new java.awt.Color(253, 253, 253));
        headerPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(203, 209, 213)));
        headerPanel.setLayout(new java.awt.GridBagLayout());

        // Style 1 is Font.BOLD.
        headerLabel.setFont(new java.awt.Font("Tahoma", 1, 13));
        headerLabel.setText("Welcome! How would you like to start?");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(8, 10, 8, 10);
        headerPanel.add(headerLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        borderPanel.add(headerPanel, gridBagConstraints);

        messageLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        messageLabel.setText("<html>To issue invoices you first need your company's profile. You can also try the program "
                + "on a test company first, or bring back your data from a backup file.</html>");
        // The fixed 440-pixel width makes the HTML text wrap onto several lines instead of
        // widening the dialog.
        messageLabel.setPreferredSize(new java.awt.Dimension(440, 50));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 5, 10);
        borderPanel.add(messageLabel, gridBagConstraints);

        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new java.awt.GridBagLayout());

        // The icon path is relative to the working directory; when the file is absent the button
        // shows only its text.
        createButton.setIcon(new javax.swing.ImageIcon("./images/buttons/nav_ico_new.png")); // NOI18N
        createButton.setText("Create my company profile");
        createButton.setName("bCreateCompany"); // NOI18N
        createButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                createCompany(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(createButton, gridBagConstraints);

        testButton.setText("Try it on a test company");
        testButton.setName("bTestCompany"); // NOI18N
        testButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                useTestCompany(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(testButton, gridBagConstraints);

        restoreButton.setText("Restore data from a backup");
        restoreButton.setName("bRestore"); // NOI18N
        restoreButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restoreBackup(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(restoreButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 10, 10);
        borderPanel.add(buttonPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(15, 15, 15, 15);
        outerPanel.add(borderPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(outerPanel, gridBagConstraints);

        // Pressing Enter anywhere in the dialog triggers the create choice.
        getRootPane().setDefaultButton(createButton);

        pack();
    }

    private void createCompany(ActionEvent evt) {
        // The caller opens the company details dialog.
        folosit = true;
        // Disposing the dialog hands control back to the caller, which sees folosit set.
        dispose();
    }

    private void useTestCompany(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Company company = prepareTestCompany();
            // When openCompany returns false, no flag is set and the dialog stays open for another
            // choice.
            if (Common.openCompany(company, true, true)) {
                test = true;
                dispose();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showMessage(this, "The test company couldn't be opened : " + ex.getMessage(), "Error");
        }
        setCursor(null);
    }

    private void restoreBackup(ActionEvent evt) {
        // The restore flow switches to the restored company itself; the dialog stays open when
        // nothing was restored.
        BackupRestore backupRestore = new BackupRestore(this, Dialog.ModalityType.APPLICATION_MODAL, false, true);
        // Only a confirmed restore closes the dialog; a cancelled one leaves all three flags
        // false.
        if (backupRestore.isConfirmed()) {
            restaurat = true;
            dispose();
        }
    }

    private void onWindowClosing(java.awt.event.WindowEvent evt) {
        // Index 1 is the second option, "Exit program".
        int result = Messages.askOptions(this,
                "In order to be able to issue invoices, you first need to create your company's profile.\n"
                        + "You can also try the program on the test company.",
                "Warning", new String[] { "Ok", "Exit program" }, "Ok");
        // Any other answer, including "Ok", just leaves the dialog open, so closing the window
        // alone never skips the first-run choice.
        if (result == 1) {
            // System.exit ends the whole program, not only this dialog.
            System.exit(0);
        }
    }

    /**
     * Returns the test company from the test companies folder. When none ships with the program,
     * one is created there the way any company is: its folder, a database brought to the current
     * schema and the company details, with the GST setting of the edition.
     */
    public static Company prepareTestCompany() throws IOException, SQLException {
        File testFolder = new File(SBConstants.testCompanyPath);
        // A stored test company is looked up only when the test companies folder exists; otherwise
        // one is built below.
        Company company = testFolder.isDirectory() ? Company.getTestCompany() : null;
        if (company != null) {
            return company;
        }

        File folder = new File(testFolder, TEST_COMPANY_NAME);
        // mkdirs also creates the company folder, and it returns false when the folder already
        // exists, so the isDirectory check tells an existing folder apart from a failed creation.
        if (!new File(folder, "dbfile").mkdirs() && !new File(folder, "dbfile").isDirectory()) {
            throw new IOException("The folder " + folder.getPath() + " could not be created.");
        }
        // The result of mkdirs is not checked here, so a missing logos folder does not stop the
        // creation.
        new File(folder, "logos").mkdirs();

        company = new Company(TEST_COMPANY_NAME, folder.getPath(), "", false, 0, null, 0, TEST_COMPANY_NAME);
        // An empty data location selects the test companies folder.
        SBConnection conn = new SBConnection(DBConnection.openConnection("", TEST_COMPANY_NAME));
        try {
            // The schema upgrade runs first, so that the tables used by the inserts below exist.
            Updates.upgrade(conn, company);

            String country = Common.indiaEdition ? "India" : "United States of America";
            String stateName = Common.indiaEdition ? "Maharashtra" : "New York";
            // An existing state row is reused, so repeated creations do not insert the same state
            // twice.
            State state = State.findByStateCountry(conn.getConnection(), stateName, country);
            if (state == null) {
                state = new State();
                state.setState(stateName);
                state.setCity(stateName);
                state.setCountry(country);
                State.insertState(conn.getConnection(), state);
            }

            CompanyDetails details = new CompanyDetails();
            details.setName(TEST_COMPANY_NAME);
            details.setState(state);
            details.setCity(state.getCity());
            // The currency comes from rows already in the database, looked up by its full name,
            // rather than from a new insert.
            details.setCurrency(Currency.findByName(conn.getConnection(),
                    Common.indiaEdition ? "Indian rupee" : "United States dollar"));
            // GST for the India edition, the traditional taxation otherwise.
            details.setTaxationType(Common.indiaEdition ? 0 : 2);
            CompanyDetails.createCompanyDetails(conn.getConnection(), details);

            // The gst_activated flag is stored as the string "true" or "false", the same text the
            // invoices report compares against.
            new Config().setFlag(conn.getConnection(), "gst_activated", Common.indiaEdition ? "true" : "false");
            if (Common.indiaEdition) {
                Tax.resetDefaultTaxes(conn.getConnection());
            }
        } finally {
            // The connection is closed in the finally block, whether the setup succeeded or threw.
            conn.getConnection().closeQuietly();
        }
        // The company is read back through the same lookup used at the start, so a second call
        // finds the company created here.
        return Company.getTestCompany();
    }

    /**
     * @return true when the user chose to create the company profile
     */
    public boolean isFolosit() {
        return folosit;
    }

    /**
     * @return true when the test company was opened
     */
    public boolean isTest() {
        return test;
    }

    /**
     * @return true when a backup was restored and its company opened
     */
    public boolean isRestaurat() {
        return restaurat;
    }
}
