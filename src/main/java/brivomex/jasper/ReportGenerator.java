/*
 * Builds JasperReports prints for one document and shows them in a modal preview dialog.
 * printDocument or printWithLogo rebuilds the shared jasperParams map. fillPrint then fills one
 * template, or fillCombinedA5Print fills two A5 copies and lays them onto a single sheet. Both
 * fill methods go through fillReportWithTimeout and tidy the last page with fixPageBreak. An A5
 * overflow stores a message and yields null, and printDocument then refills with an A4 layout.
 * showPreview runs this chain, opens the viewer and reads back its finalized and next-document
 * state. Because the fill methods read jasperParams, one of the two print methods must run before
 * them.
 */
package brivomex.jasper;

import in.gardatec.jasper.JRItemsConfig;
import in.gardatec.jasper.PackingSlipJRViewer;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRStyle;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.Messages;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.PageSize;
import brivomex.entities.FlagEntity;
import brivomex.frames.JDialogError;
import brivomex.utils.SBStringUtils;

/**
 * Each instance serves one Document at a time, and its fields carry the outcome of the last print:
 * overflow text, warning text and the viewer's state.
 */
public class ReportGenerator
{

    /**
     * Copied from the viewer after the preview dialog closes, and read through isFinalized.
     */
    private boolean finalized;
    /**
     * When true, valueOrDash returns a run of spaces instead of the given text.
     */
    boolean inAlb = false;
    private Document document;
    /**
     * Replaced on each printDocument or printWithLogo call. The fill steps then add keys such as
     * subReportTop, copy_type and page_count, which stay in the map for later fills of the same
     * call.
     */
    public Map<String, Object> jasperParams;
    private boolean nextDoc;
    private String placeholder = "";
    private String extraNote = "";
    private String headerNote = "";
    /**
     * Empty means no overflow to report. It is set only through setOverflowMessage, or directly
     * through setMessageOverFlow, and cleared once showPreview has displayed it.
     */
    private String overflowMessage = "";

    private FlagEntity flagSettings;
    /**
     * Recomputed by getJasperReportDetailIndex, which gives a value from 1 to 4. It is passed to
     * the templates as show_column and used by positionElement to choose x positions.
     */
    private int detailColumnIndex = 3;
    private static final String TRANSPORT_LABEL_WARNING
            = "<html>This template does not support <b>transport labels</b> (e.g. e-Sugam).<br />"
            + "Do you want to use it anyway?</html>";
    private static final String SHIPPING_WARNING
            = "<html>In this template, <b>transport labels</b> (e.g. e-Sugam) are shown <br />"
            + "instead of the Shipping Address.<br />"
            + "Do you want to use it anyway?</html>";
    /**
     * Null means no warning; getWarningMessage hands this text to callers.
     */
    private String warningMessage = null;
    /**
     * Names the configuration flag that clearWarningFlag switches to "false".
     */
    private String warningSetting = null;

    public ReportGenerator(Document doc)
    {
        document = doc;
        // The style template is loaded only here, so a later setDocument does not reload it for a
        // different layout.
        loadStyleTemplates();
    }

    private void loadStyleTemplates()
    {
        // The template name is "styleTemplate" followed by the layout number, so layout 3 gives
        // "styleTemplate3". A failure is only printed, and construction still completes.
        try
        {
            // load the style template for the current layout
            JRViewerPlus.applyStyleTemplate("styleTemplate" + document.getLayout(), document.getColorText());
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Only "A5" keeps printId; any other page size forces 1, the single-page fill. printId 2 uses
     * the combined two-copy A5 fill. Any other id leaves the result null, which for non-payment
     * documents leads to the A4 fallback below. The fallback also changes the document's page
     * size, layout and print id.
     */
    public JasperPrint printDocument(String pageSize, int printId, int layoutId,
            boolean showErrMessage, String copyType, String secondCopyType)
    {
        jasperParams = new HashMap<>();
        // rezolvare path (documentele rapoartelor se afla in sub dir. template
        jasperParams.putAll(document.getJasperParams());
        // These two keys are put after the document's parameters, so they override any keys of the
        // same name from the document. printWithLogo uses the opposite order.
        jasperParams.put("SUBREPORT_DIR", "./template/");
        jasperParams.put("show_column", getJasperReportDetailIndex());

        // add copy type
        String[] copyTypes = Flag.copyTypeOptions(document.getFlag());
        // When copyType equals the first option, copy_type stays unset and no second copy type is
        // derived. A null copyType skips this block as well.
        if (copyType != null && !copyTypes[0].equals(copyType))
        {
            jasperParams.put("copy_type", copyType);
            // gather second copy type, if the case
            if (secondCopyType == null)
            {
                int copyIndex = 0;
                // Picks the option after the one matching copyType. With three options, a match at
                // index 1 gives copyIndex 2, so the second copy is copyTypes[2]. A match at index
                // 2 gives 3, which is clamped back to 2, so both copies carry the same label. With
                // no match copyIndex stays 0. If values repeat, the last match wins.
                for (int i = 1; i < copyTypes.length; i++)
                {
                    if (copyType.equals(copyTypes[i]))
                    {
                        copyIndex = i + 1; // the copy type following the current one
                    }
                }
                // stay within the array bounds
                if (copyIndex >= copyTypes.length)
                {
                    copyIndex -= 1;
                }
                secondCopyType = copyTypes[copyIndex];
            }
        }

        JasperPrint jasperPrint = null;
        if (!pageSize.equals("A5"))
        {
            printId = 1;
        }

        String text = "";
        //for test
        long startTime = System.currentTimeMillis();

        switch (printId)
        {

            case 1:
                jasperPrint = fillPrint(layoutId, showErrMessage);
                text = "**************** time A4: ";
                break;
            case 2:
                jasperPrint = fillCombinedA5Print(layoutId, secondCopyType, showErrMessage);
                text = "**************** time A5: ";
                break;
        }

        // Payment documents get no fallback and can return null. The document is changed before
        // the refill because fillPrint takes the page size from the document rather than from its
        // arguments.
        if (jasperPrint == null && !"payment_document".equals(document.getDocumentTypeName()))
        {
            // fall back to the A4 template
            int tmpLayoutId = 2;
            // The A4 fallback uses layout 2, or layout 4 when the gst_activated flag is "true".
            if ("true".equals(Common.config.getFlag("gst_activated")))
            {
                tmpLayoutId = 4;
            }
            document.setPageSize(new PageSize(Integer.valueOf(PageSize.a4Id)));
            document.setLayout(tmpLayoutId);
            document.setDocumentPrintId(1);
            jasperPrint = fillPrint(tmpLayoutId, showErrMessage);
            text = "**************** time A4: ";

        }

        long endTime = System.currentTimeMillis();

        //for test
        System.out.println(text + (endTime - startTime));

        return jasperPrint;
    }

    // Prints the document with a title logo
    public JasperPrint printWithLogo(String pageSize, int printId, int layoutId,
            boolean showErrMessage, String logoName, String copyType)
    {
        // Unlike printDocument, this method fills only printId 1. Any other id returns null, with
        // no A4 fallback and no second copy type.
        jasperParams = new HashMap<>();
        // rezolvare path (documentele rapoartelor se afla in sub dir. template
        jasperParams.put("SUBREPORT_DIR", "./template/");
        jasperParams.put("show_column", getJasperReportDetailIndex());
        // The document's parameters are added last here, so they override SUBREPORT_DIR and
        // show_column if the document supplies those keys.
        jasperParams.putAll(document.getJasperParams());

        // Add the title logo
        jasperParams.put("title_logo", (logoName == null || logoName.isEmpty())
                ? "" : Common.logosPath + logoName);

        // add copy type
        String[] copyTypes = Flag.copyTypeOptions(document.getFlag());
        if (copyType != null && !copyTypes[0].equals(copyType))
        {
            jasperParams.put("copy_type", copyType);
        }

        JasperPrint jasperPrint = null;
        String text = "";
        //for test
        long startTime = System.currentTimeMillis();
        switch (printId)
        {
            case 1:
                jasperPrint = fillPrint(layoutId, showErrMessage);
                text = "**************** time A4: ";
                break;
        }
        long endTime = System.currentTimeMillis();
        //for test
        System.out.println(text + (endTime - startTime));
        return jasperPrint;
    }

    /**
     * Fills one template for the document's page size. Text other than Letter, A4 or A5 keeps the
     * A4 type. It returns null when the fill fails or times out, or when a non-payment A5 print
     * overflows. It also sets or clears warningMessage. jasperParams must already be built.
     */
    public JasperPrint fillPrint(int layoutId, boolean showErrMessage)
    {

        JasperPrint jasperPrint = null;

        boolean isA5 = false;
        DocumentType documentType = DocumentType.NORMAL_A4;

        String ps = document.getPageSizeText();
        String ftemplate;
        String title;
        String bottom;

        if (ps.equals("Letter"))
        {
            documentType = DocumentType.NORMAL_LETTER;

        } else if (ps.equals("A4"))
        {
            documentType = DocumentType.NORMAL_A4;

        } else if (ps.equals("A5"))
        {
            documentType = DocumentType.NORMAL_A5;
            isA5 = true;
        }

        // Build the service category text (not used on A5)
        String serviceCategory = !isA5 && jasperParams.get("title_provider_service_category") != null
                && !"".equals(jasperParams.get("title_provider_service_category"))
                ? ("\n" + (String) jasperParams.get("title_provider_service_category")) : "";

        // Insert service_category value into additional_details
        Object providerDetailsObj = jasperParams.get("title_provider_additional_details");
        // Replaces the {service_category} placeholder. A category "Repairs" becomes "\nRepairs".
        // On A5, or with a missing or empty category, the placeholder is simply removed.
        if (providerDetailsObj != null)
        {
            String providerDetails = ((String) providerDetailsObj).replace("{service_category}", serviceCategory);
            jasperParams.put("title_provider_additional_details", providerDetails);
        }

        // Payment documents use fixed template keys: "h_pd" with the header on all pages,
        // otherwise "pd". The title and bottom parts always use "pd".
        if ("payment_document".equals(document.getDocumentTypeName()))
        {
            ftemplate = documentType.getTemplateFile(document.getFlag().isHeaderOnAllPages() ? "h_pd" : "pd");
            title = documentType.getTitleTemplateFile("pd");
            bottom = documentType.getBottomTemplateFile("pd");
        } else
        {
            String gstModel = "";
            if ("true".equals(Common.config.getFlag("gst_activated")) && document.isGstModel())
                gstModel = "_gst";
            
            // The header suffix comes before the GST suffix. A base name "t" with the header on
            // all pages and GST gives "t_h_gst.jasper". Title and bottom names never take either
            // suffix.
            ftemplate = buildTemplateName(documentType.getTemplate(layoutId), 
                    document.getFlag().isHeaderOnAllPages() ? "_h" : "", gstModel);
            title = buildTemplateName(documentType.getTitleTemplate(layoutId), "", "");
            bottom = buildTemplateName(documentType.getBottomTemplate(layoutId), "", "");
        }
        // The title and bottom file names reach the main template as parameters, not through the
        // data source.
        jasperParams.put("subReportTop", title);
        jasperParams.put("subReportBottom", bottom);

        
        String[] columns;
        Object[][] data;
        // GST invoices on layout 5 take their rows from the invoice's items config. The rows must
        // follow the fifteen column names below in that order. The last column, BREAK, is the cell
        // that fixPageBreak sets to "1".
        if("true".equals(Common.config.getFlag("gst_activated")) && document instanceof Invoice && document.isGstModel() &&
                layoutId == 5)
        {
            Invoice invoice = (Invoice)document;
            JRItemsConfig config = invoice.getItemsConfig();
            
            jasperParams.put("show_disc_column", config.isShowDiscColumn());
            jasperParams.put("show_val_column", config.isShowValueColumn());
            
            // Unless the document's own date format flag is set, the dates are formatted with
            // SBConstants.dateFormat. A null date leaves any value already in the map.
            if(!invoice.getFlag().isDocsDateFromat())
            {
                if(invoice.getIssueDate() != null)
                    jasperParams.put("title_document_date", SBConstants.dateFormat.format(invoice.getIssueDate()));
                if(invoice.getPoDate() != null)
                    jasperParams.put("title_po_date", SBConstants.dateFormat.format(invoice.getPoDate()));
                if(invoice.getDueDate() != null)
                    jasperParams.put("title_due_date", SBConstants.dateFormat.format(invoice.getDueDate()));
            }
            
            //no value column: the total before tax is taken from the cess total
            if(!config.isShowValueColumn())
                jasperParams.put("total_before_tax", jasperParams.get("cess_total"));
            // Without a value column, the preceding line reuses cess_total as total_before_tax, so
            // cess_total must already be in the map for that case.
            jasperParams.put("show_cess_column", config.isShowCessColumn());
                
            
            jasperParams.put("detail_disc", config.getDiscountColumnLabel());
            data = config.getData();
            columns = new String[]{"NO","PRODUCT","DESCRIPTION","HSN",
                "QUANTITY","UM",
                "RATE","DISCOUNT","VALUE",
                "AMOUNT",
                "TAX_PERCENT","CGST_AMOUNT","SGST_AMOUNT","IGST_AMOUNT",
                "BREAK"};
            
        }else{
            // In this branch the document supplies both column names and rows. fixPageBreak still
            // writes to the last column of the last row.
            columns = document.getColumnsNames();
            data = document.getDataForPrint();
        }
            
        
        DefaultTableModel table = new DefaultTableModel(data, columns);
        String india = Common.config.getFlag("india");
        // footer_info_sb gets the footer text when the "india" flag is missing, empty or "free",
        // and an empty string otherwise.
        boolean footerInfo = india == null || "".equals(india) || "free".equals(india);
        jasperParams.put("footer_info_sb", footerInfo
                ? "Issued using Acme Invoicing from www.acme-invoicing.example" : "");

        // This can return null after a compile error, a fill error or a timeout. The A5 check
        // below counts a null print as overflow.
        jasperPrint = fillReportWithTimeout(ftemplate, jasperParams, table);

        // Payment documents skip the A5 page check. For other documents an overflow returns null,
        // and printDocument then switches to A4.
        if (!"payment_document".equals(document.getDocumentTypeName()))
        {
            // Check if there are A5 page overflow
            if (isA5 && exceedsA5Pages(jasperPrint, showErrMessage, false))
            {
                // return null in case of A5 overflow
                return null;
            }
        }

        // Check if there are warning messages to be shown
        if (!"true".equals(Common.config.getFlag("gst_activated")))
        {
            String showTransportLabelWarning = Common.config.getFlag("show_transport_label_warning");
            String showShippingWarning = Common.config.getFlag("show_shipping_warning");
            Object obj = jasperParams.get("transport_labels_provided");
            // Warnings apply only when GST is off; with GST on, the previous warning state is
            // kept. transport_labels_provided must hold a Boolean if present. Layout 3 off A5
            // gives the transport warning. Layout 2 off A5 with the address shown gives the
            // shipping warning. Each warning also needs its config flag to equal "true".
            if (obj != null && ((boolean) obj) && !isA5 && layoutId == 3
                    && "true".equals(showTransportLabelWarning))
            {
                warningSetting = "show_transport_label_warning";
                warningMessage = TRANSPORT_LABEL_WARNING;
            } else if (layoutId == 2 && !isA5 && document.getFlag().isShowAddress()
                    && obj != null && ((boolean) obj) && "true".equals(showShippingWarning))
            {
                warningSetting = "show_shipping_warning";
                warningMessage = SHIPPING_WARNING;
            } else
            {
                warningMessage = null;
            }
        }

        // Passing true lets fixPageBreak refill once if the last page ends up with no item rows.
        jasperPrint = fixPageBreak(ftemplate, jasperPrint, table, true);

        return jasperPrint;

    }

    /**
     * Fills the A5 template twice, the second time with secondCopyType as copy_type, and fills the
     * two-copy sheet template once. It then moves the elements of each copy's first page onto the
     * sheet's first page, the second copy lower down. The type stays A5 unless the page size text
     * is "A4", so Letter keeps the A5 type but with isA5 false.
     */
    public JasperPrint fillCombinedA5Print(int layoutId, String secondCopyType, boolean showErrMessage)
    {

        boolean isA5 = false;
        JasperPrint jasperPrint = null;
        JasperPrint jasperPrint1 = null;
        JasperPrint jasperPrint2 = null;

        String ftemplate;
        String title;
        String bottom;
        DocumentType documentType = DocumentType.NORMAL_A5;
        String ps = document.getPageSizeText();

        if (ps.equals("A4"))
        {
            documentType = DocumentType.NORMAL_A4;
        } else if (ps.equals("A5"))
        {
            documentType = DocumentType.NORMAL_A5;
            isA5 = true;
        }

        // Build the service category text (not used on A5)
        String serviceCategory = !isA5 && jasperParams.get("title_provider_service_category") != null
                && !"".equals(jasperParams.get("title_provider_service_category"))
                ? ("\n" + (String) jasperParams.get("title_provider_service_category")) : "";

        // Insert service_category value into additional_details
        Object providerDetailsObj = jasperParams.get("title_provider_additional_details");
        if (providerDetailsObj != null)
        {
            // Here the placeholder becomes "\n" plus the category text. A category "Repairs" gives
            // "\n\nRepairs"; on A5 the category is empty, so a single line break remains.
            String providerDetails = ((String) providerDetailsObj).replace("{service_category}", "\n" + serviceCategory);
            jasperParams.put("title_provider_additional_details", providerDetails);
        }

        String gstModel = "";
        if ("true".equals(Common.config.getFlag("gst_activated")) && document.isGstModel())
            gstModel = "_gst";
        
        ftemplate = buildTemplateName(documentType.getTemplate(layoutId), 
                document.getFlag().isHeaderOnAllPages() ? "_h" : "", gstModel);
        title = buildTemplateName(documentType.getTitleTemplate(layoutId), "", "");
        bottom = buildTemplateName(documentType.getBottomTemplate(layoutId), "", "");
        jasperParams.put("subReportTop", title);
        jasperParams.put("subReportBottom", bottom);

        String[] columns = document.getColumnsNames();
        Object[][] data = document.getDataForPrint();
        DefaultTableModel table = new DefaultTableModel(data, columns);

        String india = Common.config.getFlag("india");
        boolean footerInfo = india == null || "".equals(india) || "free".equals(india);
        jasperParams.put("footer_info_sb", footerInfo
                ? "Issued using Acme Invoicing from www.acme-invoicing.example" : "");

        jasperPrint1 = fillReportWithTimeout(ftemplate, jasperParams, table);

        // Overflow is checked with twoA5 true, so more than one page counts as overflow even when
        // extra A5 pages are allowed.
        if (!"payment_document".equals(document.getDocumentTypeName()))
        {
            // Check if there are A5 page overflow
            if (isA5 && exceedsA5Pages(jasperPrint1, showErrMessage, true))
            {
                // return null in case of A5 overflow
                return null;
            }
        }
        
        // Check if there are warning messages to be shown
        if (!"true".equals(Common.config.getFlag("gst_activated")))
        {
            String showTransportLabelWarning = Common.config.getFlag("show_transport_label_warning");
            String showShippingWarning = Common.config.getFlag("show_shipping_warning");
            Object obj = jasperParams.get("transport_labels_provided");
            if (obj != null && ((boolean) obj) && !isA5 && layoutId == 3
                    && "true".equals(showTransportLabelWarning))
            {
                warningSetting = "show_transport_label_warning";
                warningMessage = TRANSPORT_LABEL_WARNING;
            } else if (layoutId == 2 && !isA5 && document.getFlag().isShowAddress()
                    && obj != null && ((boolean) obj) && "true".equals(showShippingWarning))
            {
                warningSetting = "show_shipping_warning";
                warningMessage = SHIPPING_WARNING;
            } else
            {
                warningMessage = null;
            }
        }

        // This may set the last row's break cell to "1" in the shared table, and the second copy
        // below is then filled with that marker already in place.
        jasperPrint1 = fixPageBreak(ftemplate, jasperPrint1, table, true);

        try
        {
            if (secondCopyType != null)
            {
                // copy_type is overwritten in the shared map, so the sheet fill below and any
                // later reader see the second copy type.
                jasperParams.put("copy_type", secondCopyType);
            }
            jasperPrint2 = fillReportWithTimeout(ftemplate, jasperParams, table);

        } catch (Exception e)
        {
            e.printStackTrace();
            new JDialogError(null, e).setVisible(true);
            throw new RuntimeException(e.getMessage());
        }

        // Any exception in the block above is shown in an error dialog and rethrown as a
        // RuntimeException that carries only the message.
        jasperPrint2 = fixPageBreak(ftemplate, jasperPrint2, table, true);

        // The sheet template takes the header suffix but never the GST suffix.
        ftemplate = buildTemplateName(DocumentType.TWO_A5.getTemplate(),
                document.getFlag().isHeaderOnAllPages() ? "_h" : "", "");

        jasperPrint = fillReportWithTimeout(ftemplate, jasperParams, table);

        // a failed or timed-out fill of any part gives no combined print
        if (jasperPrint == null || jasperPrint1 == null || jasperPrint2 == null)
        {
            // A failed or timed-out fill of any of the three prints yields null, and printDocument
            // then falls back to A4.
            return null;
        }

        List pages;
        JRPrintElement printElement;

        int ySub = 0;
        // Layout 3 moves the first copy up by 10. ySub then grows by 10 for the second copy.
        if (layoutId == 3)
        {
            ySub = 10;
        }

        pages = jasperPrint.getPages();
        // Only page 0 of each print is used and any further pages are dropped, which is why twoA5
        // overflow allows a single page.
        JRPrintPage lastPage = (JRPrintPage) pages.get(0);

        pages = jasperPrint1.getPages();
        List elements = ((JRPrintPage) pages.get(0)).getElements();

        for (int j = 0; j < elements.size(); j++)
        {
            printElement = (JRPrintElement) elements.get(j);
            printElement.setY(printElement.getY() - ySub);
            lastPage.addElement(printElement);
        }

        // The second copy is shifted by 421 minus ySub. For layout 3 that is 421 - 20 = 401, and
        // the first copy moves by -10. For other layouts it is 421 - 10 = 411, and the first copy
        // stays in place.
        int y = 421;
        ySub += 10;

        pages = jasperPrint2.getPages();
        elements = ((JRPrintPage) pages.get(0)).getElements();

        for (Object element : elements)
        {
            printElement = (JRPrintElement) element;
            printElement.setY(printElement.getY() + y - ySub);
            lastPage.addElement(printElement);
        }

        return jasperPrint;
    }

    /**
     * Returns the first style whose name equals styleName exactly, in the report's own style
     * order. If none matches, it throws a plain Exception that names the style.
     */
    public JRStyle findStyle(JasperReport jasperReport, String styleName) throws Exception
    {
        JRStyle[] styles = jasperReport.getStyles();
        for (JRStyle jrStyle : styles)
        {
            if (jrStyle.getName().compareTo(styleName) == 0)
            {
                return jrStyle;
            }
        }
        throw new Exception("Nu s-a gasit stilul cu numele: " + styleName);
    }

    public void previewDefault()
    {
        // With both parents null, showPreview uses the main frame as the dialog owner.
        showPreview((JFrame) null, null);
    }

    public void showPreview(JFrame parentFrame, final JDialog parentDlg)
    {

        final JDialog viewer;
        try
        {
            // add copy flag to all docs from preview
            FlagEntity currentFlag = document.getFlag();
            String copyType = null;
            // && binds tighter than ||, so a quotation needs type "c", while purchase orders and
            // bills qualify whatever their type. All cases also need the ODT setting.
            boolean showCopy = currentFlag.isOdtActivated()
                    && ("invoice".equals(document.getDocumentTypeName())
                    || ("quotation".equals(document.getDocumentTypeName()) && "c".equals(document.getType())
                    || "purchase order".equals(document.getDocumentTypeName()))
                    || "bill".equals(document.getDocumentTypeName()));
            if (showCopy)
            {
                // The preview labels the document with the second copy option, so the flag must
                // offer at least two options. Passing a null second copy type lets printDocument
                // derive it.
                String[] copyTypes = Flag.copyTypeOptions(currentFlag);
                // add second copy type, not first
                copyType = copyTypes[1];
            }
            JasperPrint jasperPrint = printDocument(document.getPageSizeText(),
                    document.getDocumentPrintId(),
                    document.getLayout(), true, copyType, null);
            // A null print for a payment document means A5 overflow and is reported in a dialog.
            // For other documents the JRException is caught at the end of this method, which only
            // prints it.
            if (jasperPrint == null)
            {
                if ("payment_document".equals(document.getDocumentTypeName()))
                {
                    setOverflowMessage(true);
                    Messages.showInfoHtmlMessage(parentFrame != null ? parentFrame : Common.mainFrame,
                            overflowMessage, "Overflow");
                    overflowMessage = "";
                    return;
                } else
                {
                    throw new JRException("Error invoice!");
                }
            }

            // A null dialog parent falls back to the frame, and a null frame falls back to the
            // main frame.
            if (parentDlg == null && parentFrame == null)
                parentFrame = Common.mainFrame;

            String viewerTitle = "Preview " + SBStringUtils.capitalizeWords(JRViewerPlus.getDocumentLabel(document));
            if (parentDlg != null)
            {
                viewer = new JDialog(parentDlg, viewerTitle, true);
            } else
            {
                viewer = new JDialog(parentFrame, viewerTitle, true);
            }

            // A message here means printDocument fell back from A5 to A4. It is queued with
            // invokeLater because setVisible below blocks on the modal dialog, so the message
            // appears over the open viewer.
            if(!overflowMessage.isEmpty())
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Messages.showInfoHtmlMessage(viewer, overflowMessage, "Overflow");
                        overflowMessage = "";
                    }
                });
            }

            viewer.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

            JRViewerPlus jasperViewer;

            // Packing slips get their own viewer subclass; every other type uses JRViewerPlus.
            if ("packingslip".equals(document.getDocumentTypeName()))
            {
                jasperViewer = new PackingSlipJRViewer(jasperPrint, document, viewer, this);
            } else
            {
                jasperViewer = new JRViewerPlus(jasperPrint, document, viewer, this);
            }
            viewer.setResizable(false);

            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            // Full screen width and 95% of the height, using integer division; a 1920x1080 screen
            // gives 1920x1026.
            Dimension viewerDimension = new Dimension(dim.width, dim.height * 95 / 100);
            viewer.setPreferredSize(viewerDimension);
            viewer.setResizable(true);

            jasperViewer.revalidate();
            viewer.getContentPane().add(jasperViewer);
            viewer.pack();

            viewer.setLocationRelativeTo(null);

            // Recorded before setVisible, which blocks until the modal dialog closes, so the
            // number can be compared with any number the viewer assigned.
            String nrInit = document.getNumber();
            viewer.setVisible(true);

            finalized = jasperViewer.isFinalized();
            nextDoc = jasperViewer.isNextDoc();

            // If the viewer finalized the document and its number changed, the preview reopens
            // recursively with the same parents to show the renumbered document.
            if (document.getNumber() != null && !document.getNumber().equals(nrInit) && finalized)
            {
                showPreview(parentFrame, parentDlg);
            }

        } catch (JRException ex)
        {

            ex.printStackTrace();
        }

    }

    /*
     ad-hoc method to solve the case when one of the values is null
     */
    private String valueOrDash(String text)
    {
        // With inAlb set, twenty-four spaces are returned whatever the text. Otherwise a null or
        // empty text becomes " -".
        if (inAlb)
        {
            return "                        ";
        }
        if (text == null || text.equals(""))
        {
            return " -";
        } else
        {
            return text;
        }
    }

    public boolean isFinalized()
    {
        return finalized;
    }

    public boolean isNextDoc()
    {
        return nextDoc;
    }

    /*
     Solves cases when footer's horizontal lines should not be displayed according to the
     table content printed
     */
    @SuppressWarnings("unchecked")
    private JasperPrint fixPageBreak(String ftemplate, JasperPrint jasperPrint,
            DefaultTableModel articles, boolean procLastPage)
    {
        // A null print, from a failed fill, passes through unchanged. A print with no pages is
        // also returned as is, before page_count is set.
        if (jasperPrint == null)
        {
            return jasperPrint;
        }

        List pages = jasperPrint.getPages();
        int j = 0;
        int nrPages = pages.size();

        if (nrPages == 0)
        {
            return jasperPrint;
        }

        // page_count is stored for the fills that follow. That includes the refill below, which
        // therefore sees the page count of the previous fill.
        jasperParams.put("page_count", nrPages);

        // get last page 
        JRPrintPage lastPage = (JRPrintPage) pages.get(nrPages - 1);
        // Only the last page is examined and edited; earlier pages are left as filled.
        List elements = lastPage.getElements();
        JRPrintElement element;

        int detailHeight = 0;
        int yHeader = 0;
        int yGroupFooter = 0;
        int yPageFooter = 0;

        ArrayList<JRPrintElement> verticalLineGroup = new ArrayList<>();
        ArrayList<JRPrintElement> columnFooterLines = new ArrayList<>();
        ArrayList<JRPrintElement> horizontalFooterLines = new ArrayList<>();
        ArrayList<JRPrintElement> pageNumberElements = new ArrayList<>();

        // Elements are told apart by their report key, checked in this order. A key containing
        // "_articol" or "vertical_line_" is left in place even if it also contains
        // "horizontal_line_1" or "page_number". detailHeight sums every detail_height element, so
        // it stays 0 only when the last page has no item rows.
        for (j = 0; j < elements.size(); j++)
        {

            element = (JRPrintElement) elements.get(j);

            if (element.getKey() == null || element.getKey().equals("title_height"))
            {
                continue;
            } else if (element.getKey().equals("header_height"))
            {
                yHeader = element.getY() + element.getHeight();
            } else if (element.getKey().equals("detail_height"))
            {
                detailHeight += element.getHeight();
            } else if (element.getKey().equals("subreport-bottom"))
            {
                yGroupFooter = element.getY();
            } else if (element.getKey().equals("page_footer_height"))
            {
                yPageFooter = element.getY();
            } else if (element.getKey().contains("_articol") || element.getKey().contains("vertical_line_"))
            {
                // item cells and vertical lines are left in place
            } else if (element.getKey().contains("horizontal_line_1"))
            {
                // collect horizontal group lines
                horizontalFooterLines.add(element);
            } else if (element.getKey().contains("page_number"))
            {
                // page numbers are removed only for single-page documents
                pageNumberElements.add(element);
            }
        }

        // the last page holds no items: mark a break on the last item and refill the report
        if (detailHeight == 0 && nrPages > 1 && procLastPage)
        {
            // The last page has no item rows while earlier pages do. The last cell of the last
            // table row is set to "1" and the report refilled. The recursive call passes false, so
            // there is at most one refill. An empty table skips this and goes on to the removals.
            Vector data = articles.getDataVector();
            if (data.size() > 0)
            {
                Vector lastRow = (Vector) data.get(data.size() - 1);
                // The last column is taken as the break marker. The table model itself is changed,
                // so later fills that reuse it also carry the marker.
                lastRow.set(lastRow.size() - 1, "1");

                System.out.println("page break: ");
                // refill report
                long startTime = System.currentTimeMillis();
                // The refill can return null, and the recursive call then returns that null
                // unchanged.
                jasperPrint = fillReportWithTimeout(ftemplate, jasperParams, articles);
                long endTime = System.currentTimeMillis();
                System.out.println("refill: " + (endTime - startTime));
                // verify last page again
                return fixPageBreak(ftemplate, jasperPrint, articles, false);
            }
        }

        // remove all column footer lines
        for (JRPrintElement jrPrintElement : columnFooterLines)
        {
            elements.remove(jrPrintElement);
        }

        // remove the horizontal footer lines
        for (JRPrintElement jrPrintElement : horizontalFooterLines)
        {
            // Lines keyed with horizontal_line_1 are removed from the last page only.
            elements.remove(jrPrintElement);
        }

        // remove all page number elements
        if (nrPages == 1)
        {
            // Page numbers are removed only from a single-page print.
            for (JRPrintElement jrPrintElement : pageNumberElements)
            {
                elements.remove(jrPrintElement);
            }
        }

        return jasperPrint;
    }

    /*
     Repositions the footer elements on every page except the last one.
     */
    @Deprecated
    private void resolveBottomLines(JasperPrint jasperPrint, int y, int height)
    {
        // Applies positionElement to elements whose key contains "_footer" on every page except
        // the last. A single-page print is left unchanged.
        long startTime = System.currentTimeMillis();

        JRPrintPage page;
        List pages;
        List elementsPerPage;
        JRPrintElement element;
        int i;
        int j;
        int x;
        int m = jasperPrint.getLeftMargin();
        int d = detailColumnIndex;

        pages = jasperPrint.getPages();
        for (i = 0; i < pages.size() - 1; i++)
        {

            page = (JRPrintPage) pages.get(i);
            elementsPerPage = page.getElements();

            x = 0;

            for (j = 0; j < elementsPerPage.size(); j++)
            {
                element = (JRPrintElement) elementsPerPage.get(j);

                if (element.getKey() == null || !element.getKey().contains("_footer"))
                {
                    continue;
                }

                positionElement(element, d, x, y, height, m);

            }
        }
        long endTime = System.currentTimeMillis();
        System.out.println("resolveBottomLines: " + (endTime - startTime));
    }

    @Deprecated
    private void resolveBottomArticol(ArrayList<JRPrintElement> verticalLineGroup,
            int m, int y, int height)
    {
        // Applies positionElement to each element in the list, skipping those with a null key.
        long startTime = System.currentTimeMillis();

        JRPrintElement element;
        int j;
        int x;
        int d = detailColumnIndex;

        x = 0;

        for (j = 0; j < verticalLineGroup.size(); j++)
        {
            element = verticalLineGroup.get(j);

            if (element.getKey() == null)
            {
                continue;
            }
            positionElement(element, d, x, y, height, m);
        }
        long endTime = System.currentTimeMillis();
        System.out.println("resolveBottomArticol: " + (endTime - startTime));
    }

    @Deprecated
    private void positionElement(JRPrintElement element, int d, int x, int y, int height, int m)
    {
        // Every element except horizontal_line_1 gets the given y and height. When d exceeds 1,
        // the x position is then chosen from the column marker in the key ("_2_" to "_6_") and d,
        // plus the left margin m. For example, d = 4 with "_3_" gives 246 + m, and d = 2 with
        // "_6_" gives -10 + m. Keys without a marker, and any d of 1 or less, keep their x.
        if (!element.getKey().contains("horizontal_line_1"))
        {
            element.setY(y);
            element.setHeight(height);
        }

        if (d > 1)
        {
            x = element.getX();

            if (element.getKey().contains("_2_"))
            {
                switch (d)
                {
                    case 1:
                    case 2:
                    case 3:
                        x = 40;
                        break;
                    case 4:
                        x = 30;
                        break;
                }
                element.setX(x + m);
            } else if (element.getKey().contains("_3_"))
            {
                switch (d)
                {
                    case 1:
                    case 2:
                    case 3:
                        x = 281;
                        break;
                    case 4:
                        x = 246;
                        break;
                }
                element.setX(x + m);
            } else if (element.getKey().contains("_4_"))
            {
                switch (d)
                {
                    case 1:
                        x = 371;
                        break;
                    case 2:
                        x = 402;
                        break;
                    case 3:
                    case 4:
                        x = 346;
                        break;
                }
                element.setX(x + m);
            } else if (element.getKey().contains("_5_"))
            {
                switch (d)
                {
                    case 1:
                        x = 465;
                        break;
                    case 2:
                        x = 475;
                        break;
                    case 3:
                    case 4:
                        x = 416;
                        break;
                }
                element.setX(x + m);
            } else if (element.getKey().contains("_6_"))
            {
                switch (d)
                {
                    case 1:
                    case 2:
                        x = -10;
                        break;
                    case 3:
                        x = 480;
                        break;
                    case 4:
                        x = 482;
                        break;
                }
                element.setX(x + m);
            }

        }
    }

    @Deprecated
    public int getJasperReportDetailIndex()
    {
        try
        {
            // Reloads the latest flag from the database on every call. On an SQLException the
            // error is logged and the previously loaded flag is used.
            flagSettings = Flag.findLatestFlag(Common.connection.getConnection());
        } catch (SQLException ex)
        {
            Logger.getLogger(ReportGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
        // One for the base column, plus 1 when the UM column is shown and 2 when the tax column is
        // shown. UM alone gives 2, tax alone gives 3, both give 4.
        detailColumnIndex = 1
                + (flagSettings.isShowUmColumn() ? 1 : 0)
                + (flagSettings.isShowTaxColumn() ? 2 : 0);

        return detailColumnIndex;
    }

    private String buildTemplateName(String filename, String header, String gstModel)
    {
        return filename + header + gstModel + ".jasper";
    }

    private boolean exceedsA5Pages(JasperPrint jasperPrint,
            boolean showErrMessage, boolean twoA5)
    {
        // Check if there are A5 page overflow
        boolean allowMoreA5Pages = Boolean.valueOf(Common.config.getFlag("allow_a5_more_pages"));
        // With allow_a5_more_pages set to "true", a single-copy print may have two pages and a
        // combined print one. Without it, the limit is one page. A missing flag reads as false. A
        // null print counts as overflow in every case, and the message is set only if
        // showErrMessage is true.
        if (allowMoreA5Pages && (jasperPrint == null || (jasperPrint.getPages().size() > 1 && twoA5)
                || (jasperPrint.getPages().size() > 2 && !twoA5)))
        {
            setOverflowMessage(showErrMessage);
            return true;
        }
        if (!allowMoreA5Pages && (jasperPrint == null || jasperPrint.getPages().size() > 1))
        {
            setOverflowMessage(showErrMessage);
            return true;
        }

        return false;
    }

    public void clearWarningFlag()
    {
        // The fill methods raise a warning only when its flag equals "true", so writing "false"
        // stops that warning from appearing again. The setting is then forgotten, and with none
        // stored nothing happens.
        if (warningSetting != null)
        {
            Common.config.setFlag(warningSetting, "false");
            warningSetting = null;
        }
    }

    private void setOverflowMessage(boolean showErrMessage)
    {
        // With messages disabled, any earlier overflowMessage is left as it was.
        if (!showErrMessage)
        {
            return;
        }

        overflowMessage = "<HTML><b>The current amount of data does not fit the A5 format.</b><br>"
                + "Note: If you still want the document in a small format,<br>"
                + "please visit this"
                + " <a href=\"https://www.acme-invoicing.example/small-invoice-format-solution.html\">"
                + " dedicated FAQ page for possible solutions</a>.</HTML>";

    }

    /*
     Fills the report in a worker thread and gives up after 7 seconds.
     */
    private JasperPrint fillReportWithTimeout(final String ftemplate,
            final Map<String, Object> params, final DefaultTableModel table)
    {
        // Returns null on a compile error, a fill error, a timeout after 7 seconds, an
        // interruption or an execution failure. Compilation runs first, on the calling thread, so
        // it is not counted in the time limit.
        JasperPrint jasperPrint = null;
        // A template compiled at first use is built here, outside the fill's time limit.
        try
        {
            TemplateCompiler.ensure(ftemplate);
        } catch (JRException jre)
        {
            jre.printStackTrace();
            return null;
        }
        // A new pool is created on each call and runs only this one task.
        ExecutorService executor = Executors.newCachedThreadPool();
        Callable<Object> task = new Callable<Object>()
        {
            @Override
            public Object call()
            {
                JasperPrint filledPrint = null;
                try
                {
                    filledPrint = JasperFillManager.fillReport(ftemplate, params,
                            new JRTableModelDataSource(table));

                } catch (JRException jre)
                {
                    jre.printStackTrace();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                return filledPrint;
            }
        };
        Future<Object> future = executor.submit(task);
        try
        {
            // Exceptions inside the task are printed there, and null is returned instead of
            // thrown.
            Object result = future.get(7, TimeUnit.SECONDS);
            if (result != null)
            {
                jasperPrint = (JasperPrint) result;
            }
        } catch (TimeoutException ex)
        {
            // the fill took too long
            ex.printStackTrace();
        } catch (InterruptedException e)
        {
            // ignored
        } catch (ExecutionException e)
        {
            // ignored
        } finally
        {
            // The task is cancelled with interruption in all cases; after a completed fill this
            // has no effect.
            future.cancel(true);
        }
        return jasperPrint;
    }

    public Document getDocument()
    {
        return document;
    }

    /**
     * Only the document reference changes; style templates stay those loaded by the constructor.
     */
    public void setDocument(Document document)
    {
        this.document = document;
    }

    public static void verifyTemplate()
    {
        // Checks that the blank template can be compiled and filled, using an empty parameter map
        // and an empty table. A failure is shown in an error dialog and rethrown as a
        // RuntimeException with only the message.
        try
        {
            String ftemplate = DocumentType.BLANK.getTemplate() + ".jasper";
            TemplateCompiler.ensure(ftemplate);
            JasperFillManager.fillReport(ftemplate, new HashMap<>(),
                    new JRTableModelDataSource(new DefaultTableModel()));

        } catch (JRException e)
        {
            e.printStackTrace();
            new JDialogError(null, e).setVisible(true);
            throw new RuntimeException(e.getMessage());
        }
    }

    public boolean isInAlb()
    {
        return inAlb;
    }

    public void setInAlb(boolean inAlb)
    {
        this.inAlb = inAlb;
    }

    public String getMessageOverFlow()
    {
        return overflowMessage;
    }

    /**
     * A non-empty value is shown by the next showPreview call as an overflow notice and then
     * cleared.
     */
    public void setMessageOverFlow(String messageOverFlow)
    {
        this.overflowMessage = messageOverFlow;
    }

    public String getWarningMessage()
    {
        return warningMessage;
    }

    public void setWarningMessage(String warningMessage)
    {
        this.warningMessage = warningMessage;
    }

}
