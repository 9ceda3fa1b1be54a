/*
 * Sends every page of the viewer's current print to the printer, showing the wait cursor
 * meanwhile. It stops with a message when no printer is found, and uses the configuration flag to
 * decide whether pages are fitted. Errors are printed and shown to the user.
 */
package in.gardatec.jasper;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JasperPrint;

import brivomex.Common;
import brivomex.Messages;
import brivomex.frames.JDialogChooseCopyType;
import brivomex.jasper.JRViewerPlus;
import brivomex.jasper.SBJasperPrintManager;

/**
 * Prints the document shown in the enclosing viewer as it is, without the choice of copy types.
 * The viewer is found from the component that fired the event.
 */
public class SimplePrintAction extends AbstractAction {

    private static final long serialVersionUID = 4113546417702262311L;

    public SimplePrintAction() {
        super("Print");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JRViewerPlus viewer = (JRViewerPlus) SwingUtilities.getAncestorOfClass(JRViewerPlus.class,
                (Component) e.getSource());
        if (viewer == null || viewer.getJasperPrint() == null) {
            return;
        }
        JasperPrint jasperPrint = viewer.getJasperPrint();
        try {
            // The wait cursor is set before the printer check. The finally block clears it on
            // every path, including the early return below.
            viewer.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (!JDialogChooseCopyType.isPrinterAvailable()) {
                Messages.showMessage(viewer, "<html>No printer available.</html>", "Error");
                return;
            }
            // Fitting is on only when the flag is exactly "true". A missing or different value
            // prints at normal size.
            boolean fitPage = "true".equals(Common.config.getFlag("jasper_print_fitpage"));
            // The page range 0 to size - 1 is inclusive, so every page is printed.
            SBJasperPrintManager.printPages(jasperPrint, 0, jasperPrint.getPages().size() - 1, true, fitPage);
        } catch (Exception ex) {
            ex.printStackTrace();
            String errorMessage = ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage();
            Messages.showMessage(viewer, "<html>Error printing report. Error: " + errorMessage + "</html>", "Error");
        } finally {
            viewer.setCursor(null);
        }
    }
}
