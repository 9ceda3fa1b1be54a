/*
 * Backs up the open company's folder into a zipped .sbf file and restores one, using a save or
 * restore dialog built by the constructor. performAction routes to save or restore according to
 * the mode fixed at construction. Both share one file chooser limited to .sbf files, which starts
 * in the folder stored in the config flag backup_save_path; a successful save or restore stores
 * the chosen file's folder there. saveVersionedBackup writes a dated, versioned copy with no
 * dialog, and confirmed records whether the last save or restore succeeded.
 */
package brivomex.frames.BackupRestore;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.Company;
import brivomex.Messages;
import brivomex.Ziper;

public class BackupRestore {

    /**
     * One chooser serves both modes, so it keeps its last selection; restore's deferred task reads
     * that selection later.
     */
    private JFileChooser fileChooser = new JFileChooser();
    /**
     * Becomes true only after a save has written its file or a restored company has been opened.
     */
    private boolean confirmed;
    private JDialog dialog;
    private boolean saving;
    private boolean fromCompanyAdd = false;
    private boolean test = false;

    public BackupRestore(Window parent, Dialog.ModalityType mt, boolean saveMode, boolean isFromAdaugareFirma) {
        // Directories are always accepted so the user can browse; files must end in ".sbf", and
        // because endsWith is case-sensitive, "X.SBF" stays hidden.
        fileChooser.setFileFilter(new FileFilter() {

            @Override
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    return true;
                }
                return file.getName().endsWith(".sbf");
            }

            @Override
            public String getDescription() {
                return "BrivoMex backup files";
            }
        });

        confirmed = false;
        dialog = null;

        saving = saveMode;
        fromCompanyAdd = isFromAdaugareFirma;

        // With a blocking modality type, setVisible returns only when the dialog closes, so the
        // constructor blocks until then.
        if (saveMode == true) {
            dialog = new JDialogSimpleSave(parent, mt, this);
            dialog.setVisible(true);
        } else {
            dialog = new JDialogSimpleRestore(parent, mt, this, true);
            dialog.setVisible(true);
        }
    }

    public void performAction() {
        if (saving == true) {
            save();
        } else {
            // Exceptions escaping restore are only printed, never shown to the user; save reports
            // its own failures.
            try {
                restore();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void save() {
        try {
            // If the flag is missing or reading it fails, the chooser keeps its default folder.
            String path = Common.config.getFlag("backup_save_path");
            if (path != null && !"".equals(path)) {
                File dir = new File(path);
                fileChooser.setCurrentDirectory(dir);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Calendar date = new GregorianCalendar();

        String name = Common.currentCompany.getName() + "_";
        // The default name is company, day, month and year joined by "_"; MONTH is zero-based,
        // hence +1. For a company named Shop, DAY_OF_MONTH 5 and MONTH 2 give
        // "Shop_5_3_<year>.sbf", with no zero padding.
        fileChooser.setSelectedFile(new File(name + date.get(Calendar.DAY_OF_MONTH) + "_" + (date.get(Calendar.MONTH) + 1)
                + "_" + date.get(Calendar.YEAR) + ".sbf"));

        if (fileChooser.showDialog(dialog, "Save") == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            // A name typed without the suffix gets it appended, so "mine" becomes "mine.sbf"; this
            // happens before the existence check, so the overwrite question is about the real
            // target.
            if (!file.getName().endsWith(".sbf")) {
                file = new File(file.getPath() + ".sbf");
            }

            if (file.exists()) {
                if (Messages.askQuestion(dialog, "The file already exists. Would you like to overwrite?",
                        "Save file") != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            // A failed write shows the error and returns, leaving the dialog open and confirmed
            // false.
            try {
                writeBackup(file);
            } catch (Exception e) {
                Messages.showMessage(dialog, "The backup couldn't complete:" + e.getMessage(), "Save file");
                e.printStackTrace();
                return;
            }

            confirmed = true;
            Messages.showTickMessage(dialog, "You have successfully saved the file!", "Save file");

            // last_backup holds epoch milliseconds as text; the saved path ends in "/" so the next
            // chooser opens in that folder.
            Common.config.setFlag("last_backup", Long.toString(System.currentTimeMillis()));
            Common.config.setFlag("backup_save_path", file.getParent() + "/");

            // The dialog closes only on success; cancelling the chooser leaves it open.
            dialog.dispose();
        }
    }

    /**
     * Writes under reportsPath in a folder named after the company, adding "_v" and version to the
     * dated name; an empty company name writes nothing, and failures are logged at SEVERE rather
     * than thrown.
     */
    public static void saveVersionedBackup(String version)
    {
        Calendar date = new GregorianCalendar();

        // Before any company is open there is nothing to back up.
        if (Common.currentCompany == null) {
            return;
        }
        String name = Common.currentCompany.getName();
        if (!name.isEmpty())
        {
            // For company Shop and version "3" this gives reportsPath +
            // "Shop/Shop_5_3_<year>_v3.sbf".
            File file = new File(SBConstants.reportsPath + name + "/" + name + "_" +
                    date.get(Calendar.DAY_OF_MONTH) + "_" +
                    (date.get(Calendar.MONTH) + 1) + "_" +
                    date.get(Calendar.YEAR) + "_v" + version + ".sbf" );

            try {
                writeBackup(file);
            } catch (Exception ex) {
                Logger.getLogger(BackupRestore.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Zips the open company's folder (database, logos) into file. The entries start with the
     * company folder's name, so extracting the file into the companies folder recreates it.
     */
    static void writeBackup(File file) throws IOException {
        // Requires Common.currentCompany to be set; saveVersionedBackup checks this first, and
        // save already reads its name.
        Ziper.compress(Common.currentCompany.getPath(), file);
    }

    /**
     * Extracts a backup into the companies folder, replacing the files of a company of the same
     * name, and returns that company from the refreshed company list; null when the file holds no
     * company database.
     */
    static Company extractBackup(File file) throws IOException {
        // The archive is opened twice, once to read the company name and once to extract; an empty
        // name returns null before anything is written.
        String name = Common.getCompanyNameFromBackup(new ZipFile(file));
        if (name.isEmpty()) {
            return null;
        }
        Ziper.extract(new ZipFile(file), Common.companiesPath2);

        // The company list is reloaded after extraction so that a company new to this installation
        // can be found.
        Common.companies = Company.getCompaniesList();
        // Names are compared ignoring case.
        for (Company c : Common.companies) {
            if (c.getName().equalsIgnoreCase(name)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Lets the user pick a backup file, extracts it and opens the company it contains.
     */
    public void restore() {
        Company company = null;

        try {
            // The remembered folder is applied only while a database connection exists.
            if (Common.connection.getConnection() != null) {
                String path = Common.config.getFlag("backup_save_path");
                if (path != null && !"".equals(path)) {
                    File dir = new File(path);
                    fileChooser.setCurrentDirectory(dir);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (fileChooser.showDialog(dialog, "Restore") == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();

            // Only the suffix is checked here; the archive's contents are checked by
            // extractBackup.
            if( !file.getName().endsWith(".sbf") ) {
                Messages.showMessage(fileChooser, "Invalid file !!!", "Error");
                return;
            }

            // Asked before anything is overwritten.
            int ok = Messages.askQuestion(
                    fileChooser,
                    "Are you sure you want to restore? All changes will be lost.",
                    "Confirmation"
            );
            if (ok != JOptionPane.YES_OPTION) {
                return;
            }

            try {
                company = extractBackup(file);
            } catch (ZipException ex) {
                Messages.showMessage( fileChooser, ex.getMessage(), "Error" );
                return;
            } catch (IOException ex) {
                Messages.showMessage( fileChooser, ex.getMessage(), "Error" );
                return;
            }

            try {
                // Runs on the reloaded list even when no matching company was found; its failures
                // are only printed.
                Common.fetchUpdates(Common.companies, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // If no company matches the name read from the archive, this returns with the dialog
            // still open.
            if (company == null) {
                Messages.showMessage(fileChooser, "The file holds no company data.", "Error");
                return;
            }
            // The dialog is disposed before the company is opened, so later messages go to the
            // main frame. switchCompany tells the user itself when the company can not be opened.
            dialog.dispose();
            // confirmed takes switchCompany's result, so it stays false when the company could not
            // be opened.
            confirmed = Common.switchCompany(company);

            if( true == confirmed ) {
                // Deferred to the event queue so the success message and refresh run after
                // switchCompany has returned.
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Messages.showTickMessage(Common.mainFrame, "You have successfully restored your file!", "Info");
                        // Reads the shared chooser's selection when the task runs, which is the
                        // restored file's folder.
                        Common.config.setFlag("backup_save_path", fileChooser.getSelectedFile().getParent() + "/");
                        Common.refreshDocumentCounts(true, true, true, true);
                    }
                });
            }
        }
    }

    /**
     * The test flag is only read and written through these accessors here.
     */
    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    /**
     * Meaningful once the dialog has closed; it is false after a cancel or a failed save or
     * restore.
     */
    public boolean isConfirmed() {
        return confirmed;
    }
}
