/*
 * Adapts the general report viewer to packing slips by disabling controls that do not apply and
 * fixing the layout to one entry. The constructor runs the parent setup first, because the buttons
 * and actions it changes are inherited fields. It then swaps the print handler for a simpler
 * action. onViewerReady and afterSave are overrides that the parent calls later, and they apply
 * the same kind of restrictions at those points.
 */
package in.gardatec.jasper;

import java.awt.Dimension;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JDialog;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

import brivomex.jasper.Document;
import brivomex.jasper.JRViewerPlus;
import brivomex.jasper.Layout;
import brivomex.jasper.ReportGenerator;

public class PackingSlipJRViewer extends JRViewerPlus {

    private static final long serialVersionUID = -1952493425884884672L;
    
    public PackingSlipJRViewer(
        JasperPrint jrp,
        Document document,
        JDialog prnt,
        ReportGenerator reportGenerator) throws JRException {
        // This must come first. The button fields and printAction used below are set up by the
        // parent.
        super(jrp, document, prnt, reportGenerator);
        //Disable not needed buttons
        copyButton.setEnabled(false);
        editButton.setEnabled(false);
        letterLabel.setEnabled(false);
        a5Label.setEnabled(false);
        
        emailButton.setVisible(false);
        
        // The parent's printAction is removed before SimplePrintAction is added, so a click runs
        // only the simple print.
        printButton.removeActionListener(printAction);
        printButton.addActionListener(new SimplePrintAction());
    }

    @Override
    public void onViewerReady() {
        // The list has a single layout numbered 6. layoutIndex and getRealIndexLayout also return
        // 6, so all three must change together.
        Object[] layouts = {
            /*0*/ new Layout("Model 4", 6),
        };
        layoutComboBox.setModel(new DefaultComboBoxModel<>(layouts));
        layout = document.getLayout();
        // Index 0 is the only entry, and the combo box is disabled so the user cannot pick
        // another.
        layoutComboBox.setSelectedIndex(0);
        layoutIndex = 6;
        layoutComboBox.setEnabled(false);
        
        emailButton.setEnabled(false);
        deliveryNoteButton.setEnabled(false);
        packingListButton.setEnabled(false);
        conversionButton.setEnabled(false);
        cancelButton.setEnabled(false);
        creditNoteButton.setEnabled(false);
        ewayXlsButton.setEnabled(false);
        ewayJsonButton.setEnabled(false);
    }

    @Override
    public int getRealIndexLayout() {
        return 6;
    }

    @Override
    public int getPageSizeIndex(String pageSize) {
        // Returns 0 for any pageSize string, null included.
        return 0;
    }
    
    @Override
    public void showNewDocumentButton() {
        // Despite the method name, this only turns the exit button into a labelled Exit button
        // with an icon loaded from the inherited imagePath.
        exitButton.setText("Exit");
        exitButton.setToolTipText("Exits the current window");
        exitButton.setIcon(new ImageIcon(imagePath + "viewer_ico_exit.png"));
        exitButton.setPreferredSize(new Dimension(90, 30));
    }

    /**
     * Disables the copy and edit buttons and switches the save button to a plain PDF export
     */
    @Override
    public void afterSave() {
        copyButton.setEnabled(false);
        editButton.setEnabled(false);
        
        // exportPdfAction is removed before the new listener is added, so a later save click no
        // longer reaches the parent's export handler.
        saveButton.removeActionListener(exportPdfAction);
        saveButton.addActionListener(new SimpleExportToPdfAction());
    }

}
