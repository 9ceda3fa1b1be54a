/*
 * Exports the viewer's current print as one PDF file. It finds the enclosing JRViewerPlus,
 * proposes a folder and a file name from the shown document, asks before overwriting, writes the
 * file and remembers its folder on the document for the next save. A failure is printed and then
 * shown to the user, preferring the cause's message to the exception's own.
 */
package in.gardatec.jasper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import brivomex.Common;
import brivomex.Messages;
import brivomex.SBConstants;
import brivomex.jasper.Document;
import brivomex.jasper.JRViewerPlus;
import brivomex.jasper.SBJasperPrintManager;

/**
 * Saves the document shown in the enclosing viewer as one PDF file, without the choice of copy
 * types. The viewer is found from the component that fired the event.
 */
public class SimpleExportToPdfAction extends AbstractAction {

    private static final long serialVersionUID = -6218520940745527021L;

    public SimpleExportToPdfAction() {
        super("Save PDF");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // getAncestorOfClass returns null when the source has no viewer above it, and the next
        // check returns quietly in that case.
        JRViewerPlus viewer = (JRViewerPlus) SwingUtilities.getAncestorOfClass(JRViewerPlus.class,
                (Component) e.getSource());
        if (viewer == null || viewer.getJasperPrint() == null) {
            return;
        }
        Document document = viewer.getDocument();
        // Same starting folder rule as the copy-type export: the saved path, else the company folder.
        String path = document.getSaveFilePath();
        if (path == null || path.isEmpty()) {
            path = SBConstants.companiesPath + Common.currentCompany.getName();
        }
        // Only spaces in the label become underscores. A label "Tax Invoice" with the sanitized
        // number "INV7" gives "Tax_Invoice_INV7.pdf".
        String fileName = JRViewerPlus.getDocumentLabel(document).replace(' ', '_') + "_"
                + Common.sanitizeFileName(document.getNumber()) + ".pdf";

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Save as PDF");
        chooser.setCurrentDirectory(new File(path));
        chooser.setFileFilter(new FileNameExtensionFilter("PDF files", "pdf"));
        // Setting the selected file inside the folder fills the proposed name into the chooser.
        chooser.setSelectedFile(new File(path, fileName));
        if (chooser.showSaveDialog(viewer) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        // The check ignores case, so "a.PDF" is kept while "a" becomes "a.pdf". The existence
        // check below runs on this final name.
        if (!file.getName().toLowerCase().endsWith(".pdf")) {
            file = new File(file.getParentFile(), file.getName() + ".pdf");
        }
        // Any answer other than 0 cancels without writing.
        if (file.exists() && Messages.askQuestion(viewer, "File already exists. Do you want to override the existing file \""
                + file.getName() + "\"?", "Careful") != 0) {
            return;
        }
        try {
            SBJasperPrintManager.exportToPdfFile(Collections.singletonList(viewer.getJasperPrint()), file);
            // Stored with a trailing "/" as a folder prefix, and only after the export succeeds.
            document.setSaveFilePath(file.getParentFile().getAbsolutePath() + "/");
            Messages.showTickMessage(viewer, "<html>You have successfully saved a file!</html>", "Success");
        } catch (Exception ex) {
            ex.printStackTrace();
            String errorMessage = ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage();
            Messages.showMessage(viewer, "<html>Error exporting report. Error: " + errorMessage + "</html>", "Error");
        }
    }
}
