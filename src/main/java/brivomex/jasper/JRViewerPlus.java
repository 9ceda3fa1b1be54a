package brivomex.jasper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.design.JRDesignStyle;
import net.sf.jasperreports.engine.type.ModeEnum;
import net.sf.jasperreports.engine.xml.JRXmlTemplateWriter;
import net.sf.jasperreports.engine.JRSimpleTemplate;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerToolbar;

import brivomex.Common;
import brivomex.Config;
import brivomex.Messages;
import brivomex.beans.Estimate;
import brivomex.beans.Invoice;
import brivomex.beans.PageSize;
import brivomex.beans.PaymentDocument;
import brivomex.beans.PurchaseOrder;
import brivomex.entities.FlagEntity;
import brivomex.frames.JDialogChooseCopyType;
import brivomex.frames.JDialogEmail;

/**
 * Document preview: the JasperReports viewer with the program's own action bar above it (save,
 * print, PDF, email, edit, new document), a layout list and the page sizes. Saving stores the
 * previewed document through its bean (Document.generate); the caller reads isFinalized and
 * isNextDoc once the dialog holding the viewer closes.
 */
public class JRViewerPlus extends JRViewer {

    private static final long serialVersionUID = 3254069781205547716L;

    protected static final String imagePath = "./images/buttons/";
    /**
     * Used when the given colour cannot be read. It must stay valid RRGGBB hex, because its own
     * parse is not caught.
     */
    private static final String DEFAULT_COLOR = "E58B00";

    protected Document document;
    protected ReportGenerator reportGenerator;
    protected JDialog parentDialog;
    /** Layout id the document had when the viewer opened. */
    protected Integer layout;
    /** Layout id of the print on screen. */
    protected int layoutIndex;

    /**
     * Set only by a successful save in this viewer. A document that was already stored when the
     * viewer opened leaves it false.
     */
    private boolean finalized = false;
    /**
     * True only when the close button was in new-document mode at the moment it was clicked.
     */
    private boolean nextDoc = false;
    private boolean newDocumentMode = false;
    /** False while the viewer changes its own controls, so their listeners do not refill. */
    private boolean ready = false;
    /** Copy label the preview was filled with (null: the template's default). */
    private final String copyType;

    protected JButton saveButton;
    protected JButton printButton;
    protected JButton emailButton;
    protected JButton editButton;
    protected JButton copyButton;
    protected JButton deliveryNoteButton;
    protected JButton packingListButton;
    protected JButton conversionButton;
    protected JButton creditNoteButton;
    protected JButton cancelButton;
    protected JButton ewayXlsButton;
    protected JButton ewayJsonButton;
    protected JButton exitButton;
    protected JComboBox<Object> layoutComboBox;
    protected JLabel a4Label;
    protected JLabel a5Label;
    protected JLabel letterLabel;
    private JPanel buttonsPanel;
    private JPanel optionsPanel;
    private JPanel northPanel;

    /**
     * Kept in a field because markSaved must remove this same instance from the save button.
     */
    protected final ActionListener saveAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            saveDocument();
        }
    };

    /** Print with the choice of copy types. The document is saved first. */
    protected final ActionListener printAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (!saveDocument()) {
                return;
            }
            new JDialogChooseCopyType(parentDialog, document, false, true).setVisible(true);
        }
    };

    /** Save as PDF with the choice of copy types. */
    protected final ActionListener exportPdfAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Unlike print, this does not save first. It is attached to the save button only once
            // the document is stored.
            new JDialogChooseCopyType(parentDialog, document, true, true).setVisible(true);
        }
    };

    public JRViewerPlus(JasperPrint jrp, Document document, JDialog prnt, ReportGenerator reportGenerator)
            throws JRException {
        super(jrp);
        this.document = document;
        this.reportGenerator = reportGenerator;
        this.parentDialog = prnt;
        this.layout = document.getLayout();
        // A null layout counts as 1.
        this.layoutIndex = document.getLayout() == null ? 1 : document.getLayout();
        // A missing parameter map, or a copy_type that is not a String, both mean the template's
        // default.
        Object copy = reportGenerator.jasperParams == null ? null : reportGenerator.jasperParams.get("copy_type");
        this.copyType = copy instanceof String ? (String) copy : null;

        initComponents();

        // Added here rather than in initComponents, so it is in place before markSaved may remove
        // it.
        saveButton.addActionListener(saveAction);
        printButton.addActionListener(printAction);
        // An email needs the stored document (it is marked as sent), so it waits for the save.
        emailButton.setEnabled(false);

        // Filling the list fires its listener, but ready is still false, so nothing reloads during
        // construction.
        onViewerReady();
        updatePageSizeLabels();

        // A document opened from a report is already stored: nothing left to save.
        if (document.getId() > 0) {
            markSaved();
        }
        // From here on, list changes and page size clicks reload the report.
        ready = true;
        // Called last, so a warning from the first fill is asked once the viewer is set up.
        showWarning();
    }

    @Override
    protected JRViewerToolbar createToolbar() {
        // JRViewer calls init() itself once the report is loaded; an earlier call sets the zoom
        // before there is a page and leaves the viewer at a page of no size.
        return new NavigationToolbar(viewerContext);
    }

    /**
     * The JasperReports toolbar keeps its page and zoom controls; saving, printing and reloading
     * go through the program's own buttons.
     */
    private static class NavigationToolbar extends JRViewerToolbar {

        private static final long serialVersionUID = -3018711574127632018L;

        NavigationToolbar(net.sf.jasperreports.swing.JRViewerController viewerContext) {
            super(viewerContext);
        }

        @Override
        public void init() {
            super.init();
            btnSave.setVisible(false);
            btnPrint.setVisible(false);
            btnReload.setVisible(false);
        }
    }

    private void initComponents() {
        northPanel = new JPanel();
        buttonsPanel = new JPanel();
        optionsPanel = new JPanel();

        saveButton = createButton("Save", "viewer_ico_save.png", "Saves the document");
        printButton = createButton("Print", "viewer_ico_print.png", "Prints the document");
        emailButton = createButton("Email", "viewer_ico_email.png", "Sends the document by email as PDF");
        editButton = createButton("Edit", "viewer_ico_edit.png", "Returns to the document to change it");
        copyButton = createButton("Copy", "viewer_ico_copy.png", "Copies the document");
        deliveryNoteButton = createButton("Delivery note", "viewer_ico_delivery.png", "Issues a delivery note");
        packingListButton = createButton("Packing list", "viewer_ico_packing.png", "Issues a packing list");
        conversionButton = createButton("Convert", "viewer_ico_convert.png", "Converts the document");
        creditNoteButton = createButton("Credit note", "viewer_ico_credit.png", "Issues a credit note");
        cancelButton = createButton("Cancel", "viewer_ico_cancel.png", "Cancels the document");
        ewayXlsButton = createButton("E-way XLS", "viewer_ico_xls.png", "E-way bill as Excel");
        ewayJsonButton = createButton("E-way JSON", "viewer_ico_json.png", "E-way bill as JSON");
        exitButton = createButton("Close", "viewer_ico_exit.png", "Closes the preview");

        // These document actions belong to the issuing and report dialogs; the viewer does not
        // offer them.
        copyButton.setVisible(false);
        deliveryNoteButton.setVisible(false);
        packingListButton.setVisible(false);
        conversionButton.setVisible(false);
        creditNoteButton.setVisible(false);
        cancelButton.setVisible(false);
        ewayXlsButton.setVisible(false);
        ewayJsonButton.setVisible(false);

        emailButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onEmailClicked();
            }
        });
        editButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Back to the issuing dialog, which is still open behind the preview.
                closeViewer();
            }
        });
        exitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Read at close time. showNewDocumentButton turns the mode on, and saveDocument
                // calls it after storing.
                nextDoc = newDocumentMode;
                closeViewer();
            }
        });

        buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        buttonsPanel.setBackground(new Color(229, 235, 242));
        buttonsPanel.add(saveButton);
        buttonsPanel.add(printButton);
        buttonsPanel.add(emailButton);
        buttonsPanel.add(editButton);
        buttonsPanel.add(copyButton);
        buttonsPanel.add(deliveryNoteButton);
        buttonsPanel.add(packingListButton);
        buttonsPanel.add(conversionButton);
        buttonsPanel.add(creditNoteButton);
        buttonsPanel.add(cancelButton);
        buttonsPanel.add(ewayXlsButton);
        buttonsPanel.add(ewayJsonButton);
        buttonsPanel.add(exitButton);

        layoutComboBox = new JComboBox<>();
        layoutComboBox.setPreferredSize(new Dimension(120, 25));
        // Also fires when code calls setModel or setSelectedIndex; onLayoutChanged ignores those
        // while ready is false.
        layoutComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onLayoutChanged();
            }
        });

        a4Label = createPageSizeLabel("A4", PageSize.a4Id);
        a5Label = createPageSizeLabel("A5", PageSize.a5Id);
        letterLabel = createPageSizeLabel("Letter", PageSize.letterId);

        optionsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 3));
        optionsPanel.setBackground(new Color(246, 246, 246));
        optionsPanel.add(new JLabel("Layout:"));
        optionsPanel.add(layoutComboBox);
        optionsPanel.add(new JLabel("Page size:"));
        optionsPanel.add(a4Label);
        optionsPanel.add(a5Label);
        optionsPanel.add(letterLabel);

        // The JasperReports toolbar moves under the program's bars.
        remove(tlbToolBar);
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
        northPanel.add(buttonsPanel);
        northPanel.add(optionsPanel);
        northPanel.add(tlbToolBar);
        add(northPanel, BorderLayout.NORTH);
    }

    private JButton createButton(String text, String icon, String tooltip) {
        JButton button = new JButton(text);
        button.setIcon(new ImageIcon(imagePath + icon));
        button.setToolTipText(tooltip);
        button.setName("button");
        // Clicking a button does not take keyboard focus from the report view.
        button.setFocusable(false);
        return button;
    }

    private JLabel createPageSizeLabel(String text, final int pageSizeId) {
        final JLabel label = new JLabel(text);
        label.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // A disabled JLabel still receives mouse events, so the disabled Letter label has
                // to be checked here.
                if (label.isEnabled()) {
                    changePageSize(pageSizeId);
                }
            }
        });
        return label;
    }

    /**
     * Fills the layout list for the document and selects the document's layout. GST documents use
     * layout 4 in place of 2, and GST invoices also have the itemised layout 5.
     */
    public void onViewerReady() {
        // A missing flag counts as not activated.
        boolean gst = "true".equals(Common.config.getFlag("gst_activated")) && document.isGstModel();
        Object[] layouts;
        if (gst && document instanceof Invoice) {
            // Entry names follow the list position, not the layout id. In the GST invoice list,
            // "Model 2" is layout 4 and "Model 4" is layout 5.
            layouts = new Object[]{new Layout("Model 1", 1), new Layout("Model 2", 4),
                new Layout("Model 3", 3), new Layout("Model 4", 5)};
        } else if (gst) {
            layouts = new Object[]{new Layout("Model 1", 1), new Layout("Model 2", 4), new Layout("Model 3", 3)};
        } else {
            layouts = new Object[]{new Layout("Model 1", 1), new Layout("Model 2", 2), new Layout("Model 3", 3)};
        }
        layoutComboBox.setModel(new DefaultComboBoxModel<>(layouts));
        // When layoutIndex is not in this list, the new model's first entry (layout 1) stays
        // selected.
        selectLayout(layoutIndex);
    }

    private void selectLayout(int layoutId) {
        for (int i = 0; i < layoutComboBox.getItemCount(); i++) {
            if (((Layout) layoutComboBox.getItemAt(i)).getLayout() == layoutId) {
                layoutComboBox.setSelectedIndex(i);
                return;
            }
        }
    }

    /**
     * Layout id of the entry chosen in the list; the document's own layout when none is chosen.
     */
    public int getRealIndexLayout() {
        // Null when the list is empty.
        Object selected = layoutComboBox.getSelectedItem();
        if (selected instanceof Layout) {
            return ((Layout) selected).getLayout();
        }
        return layoutIndex;
    }

    /**
     * Position of a page size among the page size labels: A4 0, A5 1, Letter 2.
     */
    public int getPageSizeIndex(String pageSize) {
        // A null or unknown size counts as A4, index 0.
        if (PageSize.a5Format.equalsIgnoreCase(pageSize)) {
            return 1;
        } else if (PageSize.letterFormat.equalsIgnoreCase(pageSize)) {
            return 2;
        }
        return 0;
    }

    /**
     * Turns the close button into the one that closes the preview and asks the issuing dialog for
     * a new, empty document.
     */
    public void showNewDocumentButton() {
        newDocumentMode = true;
        exitButton.setText("New document");
        exitButton.setToolTipText("Closes the preview and opens a new document");
        exitButton.setIcon(new ImageIcon(imagePath + "viewer_ico_new.png"));
    }

    /**
     * Runs once the document is stored: the save button now saves PDF files, and the document can
     * no longer be edited from here.
     */
    public void afterSave() {
        // Call at most once per viewer. Each call attaches exportPdfAction again, so a second call
        // would open two dialogs per click.
        copyButton.setEnabled(false);
        editButton.setEnabled(false);
        saveButton.addActionListener(exportPdfAction);
    }

    private void markSaved() {
        // The save action is removed before afterSave adds the PDF action, so a single click never
        // both saves and exports.
        saveButton.removeActionListener(saveAction);
        saveButton.setText("Save PDF");
        saveButton.setToolTipText("Saves the document as PDF");
        saveButton.setIcon(new ImageIcon(imagePath + "viewer_ico_pdf.png"));
        emailButton.setEnabled(true);
        afterSave();
    }

    /**
     * Stores the previewed document once. Returns true when the document is stored (now or
     * before).
     */
    protected boolean saveDocument() {
        // An id above 0 means the document is already stored, for example when it was opened from
        // a report.
        if (finalized || document.getId() > 0) {
            return true;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // If this throws, finalized stays false and the buttons keep their unsaved state, so
            // the user can try again.
            document.generate();
            finalized = true;
            // Stored as the page size id in decimal text; an unknown size stores the A4 id.
            Common.config.setFlag(Config.lastPageSize, String.valueOf(pageSizeId(document.getPageSizeText())));
            markSaved();
            // Every save in the viewer switches the close button to new-document mode.
            showNewDocumentButton();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showMessage(this, "<html>The document could not be saved. Error: " + ex.getMessage() + "</html>",
                    "Error");
            return false;
        } finally {
            // Null lets the viewer show its parent's cursor again.
            setCursor(null);
        }
    }

    /**
     * A null or unknown size gives the A4 id.
     */
    private static int pageSizeId(String pageSize) {
        if (PageSize.a5Format.equalsIgnoreCase(pageSize)) {
            return PageSize.a5Id;
        } else if (PageSize.letterFormat.equalsIgnoreCase(pageSize)) {
            return PageSize.letterId;
        }
        return PageSize.a4Id;
    }

    private void onLayoutChanged() {
        if (!ready) {
            return;
        }
        int selected = getRealIndexLayout();
        // No reload when the chosen entry is the layout already shown.
        if (selected == layoutIndex) {
            return;
        }
        // Taken before the Letter fallback below changes the size, so a failed reload restores the
        // size the user had.
        int previousPageSize = pageSizeId(document.getPageSizeText());
        document.setLayout(selected);
        // Letter is offered with layouts 2 and 4 only.
        if (getPageSizeIndex(document.getPageSizeText()) == 2 && selected != 2 && selected != 4) {
            // Moving to layout 1, 3 or 5 while on Letter therefore reloads on A4.
            document.setPageSize(new PageSize(Integer.valueOf(PageSize.a4Id)));
        }
        if (!reloadDocument()) {
            document.setPageSize(new PageSize(Integer.valueOf(previousPageSize)));
            // The layout is put back too, so the document matches the print still on screen.
            revertLayout();
        }
    }

    /**
     * Puts the document and the layout list back on the layout that is shown, after a reload that
     * showed nothing.
     */
    private void revertLayout() {
        document.setLayout(layoutIndex);
        // Ready is off so that reselecting does not call onLayoutChanged again.
        ready = false;
        selectLayout(layoutIndex);
        ready = true;
    }

    private void changePageSize(int pageSizeId) {
        // Clicking the size already in use does nothing.
        if (!ready || pageSizeId(document.getPageSizeText()) == pageSizeId) {
            return;
        }
        int previousPageSize = pageSizeId(document.getPageSizeText());
        document.setPageSize(new PageSize(Integer.valueOf(pageSizeId)));
        if (!reloadDocument()) {
            // Only the size is restored; this path never changed the layout.
            document.setPageSize(new PageSize(Integer.valueOf(previousPageSize)));
        }
    }

    /**
     * Fills the document again with its current layout and page size and shows the result. The
     * report generator may fall back to A4 (A5 overflow); the controls follow the document.
     * Returns false when nothing could be shown and the previous print stays.
     */
    protected boolean reloadDocument() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Integer printId = document.getDocumentPrintId();
            // A null print id and a null layout are both passed as 1.
            JasperPrint jasperPrint = reportGenerator.printDocument(document.getPageSizeText(),
                    printId == null ? 1 : printId, document.getLayout() == null ? 1 : document.getLayout(), true, copyType, null);
            // Read before the null check, because an overflow message can come both with no print
            // and with a print filled on another size.
            String overflow = reportGenerator.getMessageOverFlow();
            if (jasperPrint == null) {
                if (overflow != null && !overflow.isEmpty()) {
                    Messages.showInfoHtmlMessage(this, overflow, "Overflow");
                    // Reset to empty so the next reload does not show this message again.
                    reportGenerator.setMessageOverFlow("");
                } else {
                    Messages.showMessage(this, "The document could not be shown in this layout.", "Error");
                }
                return false;
            }
            // The new print replaces the old one only here; every earlier return leaves the old
            // print on screen.
            viewerContext.loadReport(jasperPrint);
            ready = false;
            // The list follows the document after the fill. Ready is off, so the reselect does not
            // reload again.
            layoutIndex = document.getLayout() == null ? 1 : document.getLayout();
            selectLayout(layoutIndex);
            ready = true;
            // This runs after layoutIndex is updated, because the Letter label's state depends on
            // it.
            updatePageSizeLabels();
            if (overflow != null && !overflow.isEmpty()) {
                Messages.showInfoHtmlMessage(this, overflow, "Overflow");
                reportGenerator.setMessageOverFlow("");
            }
            // Each fill may leave a new template warning.
            showWarning();
            return true;
        } finally {
            setCursor(null);
        }
    }

    private void updatePageSizeLabels() {
        int index = getPageSizeIndex(document.getPageSizeText());
        JLabel[] labels = {a4Label, a5Label, letterLabel};
        for (int i = 0; i < labels.length; i++) {
            labels[i].setFont(labels[i].getFont().deriveFont(i == index ? Font.BOLD : Font.PLAIN));
            labels[i].setForeground(i == index ? new Color(0, 90, 160) : Color.DARK_GRAY);
        }
        // Letter is offered with layouts 2 and 4 only.
        letterLabel.setEnabled(layoutIndex == 2 || layoutIndex == 4);
    }

    /**
     * Shows the template warning of the last fill (transport labels on a template that lacks
     * them); the second answer stops that warning for good.
     */
    private void showWarning() {
        final String warning = reportGenerator.getWarningMessage();
        if (warning == null) {
            return;
        }
        // Cleared before asking, so each warning is shown once, even when the reload after the
        // answer calls this method again.
        reportGenerator.setWarningMessage(null);
        // Asked after the current event has finished, so the constructor or reload has returned
        // and the print is on screen first.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Object[] options = {"Yes", "Yes, don't ask again", "No"};
                int answer = Messages.askWarningOptions(JRViewerPlus.this, warning, "Warning", options, options[0]);
                // Answer 1 is "Yes, don't ask again" and 2 is "No". Any other answer, including
                // closing the box, keeps the current layout.
                if (answer == 1) {
                    reportGenerator.clearWarningFlag();
                } else if (answer == 2) {
                    ready = false;
                    // Index 0 is layout 1 in every list.
                    layoutComboBox.setSelectedIndex(0);
                    ready = true;
                    // Set on the document first, because reloadDocument reads the layout from
                    // there.
                    document.setLayout(getRealIndexLayout());
                    if (!reloadDocument()) {
                        revertLayout();
                    }
                }
            }
        });
    }

    private void onEmailClicked() {
        // An email needs a stored document; a failed save has already shown its own error.
        if (!saveDocument()) {
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        File attachment;
        try {
            // For a tax invoice the name is "tax_invoice_", then the sanitised number, then
            // ".pdf".
            String name = getDocumentLabel(document).replace(' ', '_') + "_"
                    + Common.sanitizeFileName(document.getNumber()) + ".pdf";
            // The name is fixed and the file sits in the temporary directory, so a later export of
            // the same document replaces this file.
            attachment = new File(System.getProperty("java.io.tmpdir"), name);
            // Exports the print on screen, so the layout and page size chosen here are what gets
            // sent.
            SBJasperPrintManager.exportToPdfFile(Collections.singletonList(getJasperPrint()), attachment);
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showMessage(this, "<html>Error exporting report. Error: " + ex.getMessage() + "</html>", "Error");
            return;
        } finally {
            setCursor(null);
        }
        JDialogEmail email;
        if (document instanceof Invoice) {
            email = new JDialogEmail(parentDialog, document.getClientId(), attachment, "", "", "", "", false,
                    (Invoice) document, document);
        } else if (document instanceof Estimate) {
            email = new JDialogEmail(parentDialog, document.getClientId(), attachment, "", "", "", "", false,
                    (Estimate) document, document);
        } else if (document instanceof PurchaseOrder) {
            email = new JDialogEmail(parentDialog, document.getClientId(), attachment, "", "", "", "", false,
                    (PurchaseOrder) document, document);
        } else if (document instanceof PaymentDocument) {
            PaymentDocument payment = (PaymentDocument) document;
            // A receipt ('r') goes to the client; any other payment goes to the vendor. The unused
            // side is passed as -1.
            boolean receipt = "r".equals(payment.getType());
            email = new JDialogEmail(parentDialog, receipt ? payment.getClient().getId() : -1,
                    receipt ? -1 : payment.getVendor().getId(), attachment, "", "", "", "", false, payment, document);
        } else {
            email = new JDialogEmail(parentDialog, document.getClientId(), -1, attachment, "", "", "", "", false);
        }
        email.setVisible(true);
    }

    private void closeViewer() {
        if (parentDialog != null) {
            // Without a dialog, nothing closes.
            parentDialog.dispose();
        }
    }

    public JasperPrint getJasperPrint() {
        return viewerContext.getJasperPrint();
    }

    public Document getDocument() {
        return document;
    }

    public boolean isFinalized() {
        return finalized;
    }

    public boolean isNextDoc() {
        return nextDoc;
    }

    /**
     * Lower-case name of the document as printed on it, e.g. "tax invoice", "proforma invoice",
     * "purchase order", "credit note", "receipt".
     */
    public static String getDocumentLabel(Document document) {
        if (document == null) {
            return "document";
        }
        String typeName = document.getDocumentTypeName();
        String type = document.getType();
        FlagEntity flag = document.getFlag();
        String label = null;
        // For invoices and estimates, an empty or null label from the flags falls back to the
        // plain type name below.
        if (Invoice.INVOICE_KEY.equals(typeName)) {
            if ("t".equals(type)) {
                label = flag != null ? flag.getTaxInvoiceLabel() : "tax invoice";
            } else if ("r".equals(type)) {
                label = flag != null ? flag.getRetailInvoiceLabel() : "retail invoice";
            } else if ("e".equals(type)) {
                label = flag != null ? flag.getExciseInvoiceLabel() : "excise invoice";
            } else if ("b".equals(type)) {
                // Bill of supply ignores the flags.
                label = "bill of supply";
            } else {
                label = flag != null ? flag.getInvoiceLabel() : "invoice";
            }
            if (label == null || label.isEmpty()) {
                label = "invoice";
            }
        } else if (Estimate.quotationTypeName.equals(typeName)) {
            if (Estimate.TYPE_PROFORMA.equals(type)) {
                label = flag != null ? flag.getProformaLabel() : "proforma invoice";
            } else if (Estimate.TYPE_CHALLAN.equals(type)) {
                label = flag != null ? flag.getChallanLabel() : "delivery challan";
            } else {
                label = flag != null ? flag.getEstimateLabel() : "quotation";
            }
            if (label == null || label.isEmpty()) {
                label = "quotation";
            }
        } else if ("creditnote".equals(typeName)) {
            label = "credit note";
        } else if ("debitnote".equals(typeName)) {
            label = "debit note";
        } else if ("packingslip".equals(typeName)) {
            label = "packing slip";
        } else if (PaymentDocument.DOCUMENT_TYPE.equals(typeName)) {
            label = "r".equals(type) ? "receipt" : "payment";
        } else {
            // An unknown type is labelled with its type name as it stands.
            label = typeName == null ? "document" : typeName;
        }
        // The label is never null here, because every branch sets a value.
        return label.toLowerCase();
    }

    /**
     * Writes the style template "./template/&lt;name&gt;.jrtx" with the document colour: style
     * "color_text" (text in the colour) and "color_back" (opaque background in the colour). The
     * colour is a hex RGB value with or without '#'; an empty or unreadable one gives the default.
     */
    public static void applyStyleTemplate(String name, String color) throws JRException {
        Color documentColor;
        // Null and blank colours count as empty. An empty string makes parseInt throw, which leads
        // to the default.
        String hex = color == null ? "" : color.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        try {
            // "#1a2b3c" gives 0x1A2B3C. Color keeps only the low 24 bits, so a seven-digit value
            // like 1234567 gives 234567. Eight digits above 7FFFFFFF overflow int and fall back to
            // the default.
            documentColor = new Color(Integer.parseInt(hex, 16));
        } catch (NumberFormatException ex) {
            documentColor = new Color(Integer.parseInt(DEFAULT_COLOR, 16));
        }

        JRDesignStyle textStyle = new JRDesignStyle();
        textStyle.setName("color_text");
        textStyle.setForecolor(documentColor);
        JRDesignStyle backStyle = new JRDesignStyle();
        backStyle.setName("color_back");
        backStyle.setBackcolor(documentColor);
        // The background colour is only painted for opaque elements.
        backStyle.setMode(ModeEnum.OPAQUE);

        JRSimpleTemplate template = new JRSimpleTemplate();
        template.addStyle(textStyle);
        template.addStyle(backStyle);

        File file = new File(DocumentType.getTemplatePath(name + ".jrtx"));
        // getAbsoluteFile gives a bare file name a parent directory. The mkdirs result is not
        // checked; if the directory is missing, the write below fails with a JRException.
        file.getAbsoluteFile().getParentFile().mkdirs();
        // Replaces any existing template of that name.
        JRXmlTemplateWriter.writeTemplateToFile(template, file.getPath(), "UTF-8");
    }
}
