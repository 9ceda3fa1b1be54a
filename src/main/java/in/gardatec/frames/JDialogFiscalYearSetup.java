/*
 * Lets the user choose the day the company's fiscal year ends, and whether document numbers
 * restart each fiscal year, then saves both choices. The constructor builds the layout, adds a
 * month-and-day date picker and fills both controls from the company's latest flags row. Save
 * checks the date and calls the static saveFiscalYearSetup, which does all the database and
 * shared-state work through Common's connection, flag and config. Because that method takes only
 * its two arguments, it can run without the dialog. Later, or closing the window, disposes the
 * dialog without storing anything.
 */
package in.gardatec.frames;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.FiscYear;
import brivomex.beans.Flag;
import brivomex.swingutils.SBDatePicker;
import brivomex.util.SBSwingUtils;

/**
 * Asks once per company for the day its fiscal year ends and whether document numbers start
 * again in every new fiscal year. Saving stores both on a new row of the company's flags, applies
 * the fiscal year to the documents and marks the setup done (config flag fiscal_year_setup).
 */
public class JDialogFiscalYearSetup extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Created in the constructor, after initComponents has made fiscalYearDatePanel to hold it.
     * Its "MMMMM d" format shows only month and day, so the year inside its Date is never visible
     * to the user.
     */
    private SBDatePicker fiscalYearDatePicker;
    private JButton laterButton;
    private JButton saveButton;
    private JCheckBox resetNumberingCheckBox;
    private JLabel fiscalYearDateLabel;
    private JLabel headerLabel;
    private JLabel messageLabel;
    private JPanel borderPanel;
    private JPanel buttonPanel;
    private JPanel fiscalYearDatePanel;
    private JPanel formPanel;
    private JPanel headerPanel;
    private JPanel outerPanel;

    /**
     * initComponents has to run first, because the rest of the constructor uses
     * fiscalYearDatePanel and resetNumberingCheckBox, which it creates.
     */
    public JDialogFiscalYearSetup(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // The company's current settings are shown; without a stored date the picker starts on
        // April 1 of this year, as in the company details dialog.
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so 3 is April. The year and the time of day keep their
        // current values.
        calendar.set(Calendar.MONTH, 3);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        fiscalYearDatePicker = new SBDatePicker(calendar.getTime(), new SimpleDateFormat("MMMMM d"));
        fiscalYearDatePanel.add(fiscalYearDatePicker);
        try {
            // The latest flags row holds the current settings. If it is null, the picker stays on
            // April 1 and the check box stays unchecked.
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            if (flag != null) {
                if (flag.getFiscalYearDate() != null) {
                    fiscalYearDatePicker.setDate(flag.getFiscalYearDate());
                }
                resetNumberingCheckBox.setSelected(flag.isResetNumberingFy());
            }
        } catch (SQLException | PropertyVetoException ex) {
            // If reading the flags fails, the defaults above stay on screen and the dialog still
            // opens.
            ex.printStackTrace();
        }

        // These helpers run only after every component, the picker included, has been added to the
        // dialog.
        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.closeOnEscape(this);
        // A second pack is needed because the picker was added after the pack in initComponents.
        // Centring comes after it, so the final size is used.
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
        formPanel = new JPanel();
        messageLabel = new JLabel();
        fiscalYearDateLabel = new JLabel();
        fiscalYearDatePanel = new JPanel();
        resetNumberingCheckBox = new JCheckBox();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        laterButton = new JButton();

        // Closing the window has the same effect as Later: nothing is written.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Fiscal Year Setup");
        setResizable(false);
        setMinimumSize(new java.awt.Dimension(460, 280));
        getContentPane().setLayout(new java.awt.GridBagLayout());

        outerPanel.setBackground(new java.awt.Color(229, 235, 242));
        outerPanel.setLayout(new java.awt.GridBagLayout());

        borderPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        borderPanel.setLayout(new java.awt.GridBagLayout());

        headerPanel.setBackground(new java.awt.Color(253, 253, 253));
        headerPanel.setLayout(new java.awt.GridBagLayout());

        headerLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        headerLabel.setText("Fiscal Year Setup");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(6, 8, 6, 8);
        headerPanel.add(headerLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        borderPanel.add(headerPanel, gridBagConstraints);

        formPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 1, 0, new java.awt.Color(203, 209, 213)));
        formPanel.setLayout(new java.awt.GridBagLayout());

        messageLabel.setText("<html>Please choose the day your fiscal year ends on. Document numbers can start again "
                + "from the beginning in every new fiscal year.</html>");
        // A fixed width of 400 makes the HTML text wrap onto a second line instead of stretching
        // the dialog. The height of 40 leaves room for two lines.
        messageLabel.setPreferredSize(new java.awt.Dimension(400, 40));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 8, 8, 8);
        formPanel.add(messageLabel, gridBagConstraints);

        fiscalYearDateLabel.setText("End Fiscal Year Date");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 8, 5, 5);
        formPanel.add(fiscalYearDateLabel, gridBagConstraints);

        fiscalYearDatePanel.setOpaque(false);
        // A 1x1 grid makes the single picker fill the panel's cell.
        fiscalYearDatePanel.setLayout(new java.awt.GridLayout(1, 1));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 8);
        formPanel.add(fiscalYearDatePanel, gridBagConstraints);

        resetNumberingCheckBox.setText("Reset document numbering at the end of every fiscal year");
        resetNumberingCheckBox.setName("cbResetNumbering"); // NOI18N
        resetNumberingCheckBox.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 4, 8, 8);
        formPanel.add(resetNumberingCheckBox, gridBagConstraints);

        // The form goes in row 1 of borderPanel, between the header in row 0 and the buttons in
        // row 2.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        borderPanel.add(formPanel, gridBagConstraints);

        buttonPanel.setBackground(new java.awt.Color(246, 246, 246));
        buttonPanel.setLayout(new java.awt.GridBagLayout());

        saveButton.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_check.png")); // NOI18N
        saveButton.setText("Save");
        saveButton.setName("buttonSave"); // NOI18N
        // The listener only hands the event on; onSave does the checking and the saving.
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSave(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(saveButton, gridBagConstraints);

        laterButton.setText("Later");
        laterButton.setName("bCancel"); // NOI18N
        laterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onLater(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(laterButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        borderPanel.add(buttonPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        // The bordered panel fills the outer panel, with a 15-pixel margin on every side.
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

        // This first pack sizes the dialog without the picker. The constructor packs again after
        // adding it.
        pack();
    }

    /**
     * Checks run in order: an empty date first, then February 29. Each failed check shows a
     * message, moves focus back to the picker and keeps the dialog open. Only a save that finishes
     * without throwing closes the dialog.
     */
    private void onSave(ActionEvent evt) {
        Date date = fiscalYearDatePicker.getDate();
        if (date == null) {
            Messages.showMessage(this, "Please select End Fiscal year Date", "Error");
            fiscalYearDatePicker.requestFocus();
            return;
        }
        // February 29 is refused because it does not exist in most years.
        if ("February 29".equals(new SimpleDateFormat("MMMMM d").format(date))) {
            Messages.showMessage(this, "Please choose another date for End Fiscal year Date", "Error");
            fiscalYearDatePicker.requestFocus();
            return;
        }
        // The save runs synchronously on the event thread. The cursor is therefore reset by hand
        // on both the success path and the failure path.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // An exception from any step of the save, the backup included, lands in the catch
            // below. This method itself does not undo steps that finished before the exception.
            saveFiscalYearSetup(date, resetNumberingCheckBox.isSelected());
            setCursor(null);
            dispose();
        } catch (Exception ex) {
            ex.printStackTrace();
            setCursor(null);
            // The dialog stays open after this message, so the user can press Save again or choose
            // Later.
            Messages.showMessage(this, "The fiscal year couldn't be set up : " + ex.getMessage(), "Error");
        }
    }

    private void onLater(ActionEvent evt) {
        // The setup stays pending and is offered again the next time the company is opened.
        dispose();
    }

    /**
     * Stores the fiscal year end (moved into the current fiscal year) and the numbering reset on
     * a new flags row of the open company, after backing the company up; then starts the fiscal
     * year for the documents and marks the setup done.
     */
    public static void saveFiscalYearSetup(Date fiscalYearDate, boolean resetNumbering) throws Exception {
        // A backup is taken before anything is changed.
        FiscYear.backupBeforeFiscYearEnd();

        // The latest row is reused as a template, so settings this dialog does not touch carry
        // over into the new row.
        Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
        // Id 0 makes saveFlag insert a new row, which becomes the company's current settings.
        flag.setId(0);
        flag.setEndFiscYear(true);
        flag.setFiscalYearDate(FiscYear.toCurrentFiscalYearDate(fiscalYearDate));
        flag.setResetNumberingFy(resetNumbering);
        Flag.saveFlag(Common.connection.getConnection(), flag);
        // The shared Common.flag now points at the object just saved, so code that reads it sees
        // the new settings without loading them again.
        Common.flag = flag;

        // The steps below use the date as stored, after it was moved into the current fiscal year,
        // not the raw date from the picker.
        Date storedDate = flag.getFiscalYearDate();
        if (resetNumbering) {
            // The fiscal year is renewed only when numbering is to be reset. The fiscal year date
            // is applied in both cases.
            FiscYear.renewFiscalYear(storedDate);
        }
        FiscYear.applyFiscalYearDate(storedDate);
        // The config flag is written only after every earlier step returned without an exception,
        // so a failure earlier leaves it unset.
        Common.config.setFlag("fiscal_year_setup", "true");
        Common.refreshDocumentCounts(true, true, true, true);
    }
}
