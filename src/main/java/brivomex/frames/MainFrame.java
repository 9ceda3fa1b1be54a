/*
 * Builds and drives the application's main window: a dashboard of document buttons, count badges
 * and HTML link panes, plus a menu bar whose items mostly open modal dialogs. Most actions follow
 * one pattern: set the wait cursor, choose a GST or classic dialog from the gst_activated config
 * flag, show it, refresh the dashboard counts through Common, then clear the cursor. Start-up runs
 * from the window-opened event, where initializeCompanies opens, creates or picks a company before
 * checkTaxationType, refreshPurchaseReports and updateTaxMode decide what shows. State is shared
 * through Common's static fields and config flags, so the order of refreshLinks,
 * refreshPurchaseReports and updateTaxMode matters, because each rewrites HTML or visibility that
 * the others also set.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;

import in.gardatec.frames.JDialogCreditNotesReport;
import in.gardatec.frames.JDialogDebitNotesReport;
import in.gardatec.frames.JDialogFiscalYearSetup;
import in.gardatec.frames.JDialogIssueCreditNote;
import in.gardatec.frames.JDialogIssueDebitNote;
import in.gardatec.frames.JDialogIssuePayment;
import in.gardatec.frames.JDialogPaymentDocumentsReport;
import in.gardatec.gst.frames.JDialogExpensesReport;
import in.gardatec.gst.frames.JDialogGSTReport;
import in.gardatec.gst.frames.JDialogGstRegistration;
import in.gardatec.gst.frames.JDialogIssueGstBill;
import in.gardatec.gst.frames.JDialogIssueGstCreditNote;
import in.gardatec.gst.frames.JDialogIssueGstDebitNote;
import in.gardatec.gst.frames.JDialogIssueGstEstimate;
import in.gardatec.gst.frames.JDialogIssueGstExpense;
import in.gardatec.gst.frames.JDialogIssueGstInvoice;
import in.gardatec.gst.frames.JDialogIssueGstPurchaseOrder;
import in.gardatec.gst.frames.JDialogSalesReport;

import java.awt.AWTException;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.MenuKeyEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.Company;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.FiscYear;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.Release;
import brivomex.beans.SBDaoException;
import brivomex.beans.Stock;
import brivomex.beans.Tax;
import brivomex.db.DBConnection;
import brivomex.db.SBConnection;
import brivomex.entities.EstimateEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.StateEntity;
import brivomex.frames.BackupRestore.BackupRestore;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.JDialogHTMLMessage;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.balloons.SBSpecialBalloonTip;
import brivomex.utils.SBDesktop;

/**
 * Main application window with the dashboard links and the menu bar.
 */
public class MainFrame extends JFrame implements Common.MainWindow {
    private static final long serialVersionUID = -8707520578435143901L;
    /**
     * Inline CSS for the bold heading div at the top of each link pane. It is concatenated
     * straight into the div's style attribute, so it must stay a plain list of declarations, each
     * ending in a semicolon, with no braces around it.
     */
    private static final String HEADING_STYLE = "font-family:Verdana;font-size:18;text-decoration:none;color:#258BB0;white-space:nowrap;font-weight:bold;";
    /**
     * CSS body for the class that unhovered links use. refreshLinks, refreshPurchaseReports and
     * updateTaxMode all wrap it in braces after linkClassName to build each pane's small style
     * sheet.
     */
    private static final String LINK_STYLE = "font-family:Verdana;font-size:12;text-decoration:none;color:#767676;white-space:nowrap;";
    /**
     * CSS body for the hover class. Only the colour differs from LINK_STYLE, so swapping an
     * anchor's class on hover changes the link colour without changing font, size or line layout.
     */
    private static final String HIGHLIGHT_STYLE = "font-family:Verdana;font-size:12;text-decoration:none;color:#0057da;white-space:nowrap;";
    /**
     * Class name used in the generated style sheets for normal links. The anchors themselves are
     * written with the literal class='style', so this field must keep the value "style" or the
     * link CSS stops matching any anchor.
     */
    public static String linkClassName = "style";
    /**
     * Class applied to the hovered anchor. applyLinkStyle writes the literal
     * "HighlightedHyperlink" instead of reading this field, so both must stay equal for the hover
     * colour in the style sheet to take effect.
     */
    public static String highlightClassName = "HighlightedHyperlink";
    /**
     * Character element of the link currently drawn highlighted, or null when none is.
     * highlightLink compares against it so repeated mouse moves over the same link cause no
     * restyling.
     */
    private Element hoveredElement;
    /**
     * Document that owns hoveredElement. It is kept alongside the element because each of the four
     * link panes has its own HTMLDocument, and restoring the old class must touch the document the
     * element belongs to.
     */
    private HTMLDocument hoveredDocument;
    /**
     * Self reference assigned in the constructor. Anonymous listeners and timers use it as dialog
     * owner, since inside them a plain this would refer to the listener object and not to the
     * frame.
     */
    MainFrame mainFrame;
    /**
     * Glass pane created together with the frame, so it already exists when the constructor
     * installs it on the root pane.
     */
    LabelGlassPane glassPane = new LabelGlassPane();

    /**
     * Builds all widgets, fills the link panes and attaches the glass pane. The dashboard is left
     * hidden: refreshLinks shows contentPanel at its end and the line after it hides it again, so
     * the dashboard only appears once onWindowOpened reaches refreshLinks through company setup.
     * The icon list takes one PNG from a path relative to the working directory.
     */
    public MainFrame() {
        initComponents();
        setLocationRelativeTo(null);
        setExtendedState(MAXIMIZED_BOTH);
        mainFrame = this;
        // The test menu and the Feedback item are built and wired like the others but hidden, so
        // their handlers run only if these entries are made visible again.
        testMenu.setVisible(false);
        feedbackItem.setVisible(false);
        ArrayList<Image> imageList = new ArrayList<Image>();
        imageList.add(new ImageIcon("./images/icons/icon.png").getImage());
        this.setIconImages(imageList);
        refreshLinks();
        contentPanel.setVisible(false);
        // add glass pane
        JRootPane pane = SwingUtilities.getRootPane(this);
        pane.setGlassPane(glassPane);
        // Switching only makes sense with two or more companies; the company-creation and
        // switching flows recompute this whenever Common.companies changes.
        switchCompanyItem.setVisible(Common.companies.size() > 1);
    }

    /**
     * Loads the ad image from Common.adImagePath and scales it to exactly 728 by 90 pixels with
     * SCALE_DEFAULT, ignoring its aspect ratio: a 1456 by 300 image comes out 728 by 90, not 728
     * by 150.
     */
    private ImageIcon scaledAdIcon() {
        ImageIcon imageIcon = new ImageIcon(Common.adImagePath);
        Image image = imageIcon.getImage();
        return new ImageIcon(image.getScaledInstance(728, 90, java.awt.Image.SCALE_DEFAULT));
    }

    /**
     * Puts the scaled ad image on the free-license label. The Toolkit image is used only for its
     * null check; scaledAdIcon loads the file again through ImageIcon to do the scaling.
     */
    private void showFreeAdIcon() {
        Image img = Toolkit.getDefaultToolkit().getImage(Common.adImagePath);
        if (img != null) {
            freeLicenseLabel.setIcon(scaledAdIcon());
        }
    }

    /**
     * Rewrites the HTML of all four link panes, reinstalls one hyperlink listener on each and
     * decides whether the free-license ad shows. It resets toolsPane to the two base links, so the
     * GST report links only come back when updateTaxMode runs afterwards, and it writes the full
     * purchase list that refreshPurchaseReports later trims to the license. One instance of each
     * hover listener is shared by all panes.
     */
    public void refreshLinks() {
        // Test mode shows the done-testing menu and hides the order-license menu; outside test
        // mode the order-license menu keeps whatever visibility it had.
        this.doneTestingMenu.setVisible(Common.isTestCompany());
        if (Common.isTestCompany()) this.orderLicenseMenu.setVisible(false);
        MouseExitedHyperlink mouseExitedHyperlink = new MouseExitedHyperlink();
        MouseMotionHyperlink mouseMotionHyperlink = new MouseMotionHyperlink();
        // Each pane's HTML starts with a small style sheet defining the normal and hover classes,
        // then a heading div, then anchors whose href is the key that the hyperlink listener below
        // compares against getDescription().
        settingsPane.setText("<html><style type=\"text/css\">." + linkClassName + " {" +
                LINK_STYLE + "} " + "." + highlightClassName + " {" + HIGHLIGHT_STYLE + "} " +
                "</style>" + "<div style='margin-bottom:7px;" + HEADING_STYLE + "'>SETTINGS:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>" +
                "<a href='company details' class='style'>Company Details</a><br>" +
                "<a href='taxes' class='style'>Taxes</a><br>" +
                "<a href='email' class='style'>Email</a><br>" +
                "<a href='preferences' class='style'>Preferences</a><br>" +
                "</html>");
        // The listener installed by the previous call sits at index 0 and is dropped before a new
        // one is added, so each pane keeps one click handler from this method instead of gaining
        // one per refresh.
        if (settingsPane.getHyperlinkListeners().length > 0) {
            settingsPane.removeHyperlinkListener(settingsPane.getHyperlinkListeners()[0]);
        }
        settingsPane.addMouseListener(mouseExitedHyperlink);
        settingsPane.addMouseMotionListener(mouseMotionHyperlink);
        settingsPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Hyperlink listeners also receive ENTERED and EXITED events as the pointer
                // crosses links; only ACTIVATED, a click, opens anything, while hover colouring is
                // left to the two mouse listeners.
                if (!e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    return;
                }
                try {
                    // Same flow as Settings > Company Details: edit the current company on
                    // Common.connection and, when the dialog reports a non-empty saved name, show
                    // a notice and retitle the window.
                    if ("company details".equals(e.getDescription())) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        JDialogCreateCompany dlg = new JDialogCreateCompany(MainFrame.this, true, Common.connection,
                                Common.companyDetails);
                        // The test company keeps a fixed name, so its name field is locked; any
                        // real company can be renamed here.
                        dlg.setCompanyNameEditable(!Common.isTestCompany());
                        dlg.setVisible(true);
                        if (dlg.getCreatedName() != null && !dlg.getCreatedName().isEmpty()) {
                            Messages.showInfoMessage(mainFrame, "You have successfully updated the company details for \"" +
                                    dlg.getCreatedName() + "\"!", "Information");
                            setTitle("Sleek Bill 2021 " + "2.2.4.8".substring("2.2.4.8".indexOf(".") + 1) +
                                    " - " + Common.companyDetails.getName());
                        }
                        // A saved dialog may carry taxation changes, so menu items, dashboard
                        // buttons and the tools pane are re-synced through updateTaxMode.
                        if (dlg.isSaved()) updateTaxMode();
                        setCursor(null);
                    } else if ("taxes".equals(e.getDescription())) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        new JDialogTaxes(MainFrame.this, true).setVisible(true);
                        setCursor(null);
                    } else if ("email".equals(e.getDescription())) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        JDialogConfigEmail configEmail = new JDialogConfigEmail(MainFrame.this, true);
                        configEmail.setVisible(true);
                        setCursor(null);
                    } else if ("preferences".equals(e.getDescription())) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        JDialogFlags df = new JDialogFlags(mainFrame, true, null);
                        df.setVisible(true);
                        // Only a saved preferences dialog re-applies purchase-report visibility
                        // and the low-stock badge; the low-stock count is queried only when that
                        // feature is enabled, otherwise the badge is just hidden.
                        if (df.isSaved()) {
                            refreshPurchaseReports();
                            setVisibleLowStockItemLabels(Common.isLowStockEnabled());
                            if (Common.isLowStockEnabled()) setLowStockItemsCount(Stock.getLowStockItemsCount());
                        }
                        setCursor(null);
                    }
                } catch (Exception ex) {
                    // Any failure inside a handler is shown in the error dialog and the cursor
                    // reset, because the success path's own reset is skipped when an exception is
                    // thrown.
                    new JDialogError(Common.mainFrame, ex).setVisible(true);
                    setCursor(null);
                }
            }
        });
        toolsPane.setText("<html><style type=\"text/css\">." + linkClassName + " {" +
                LINK_STYLE + "} " + "." + highlightClassName + " {" + HIGHLIGHT_STYLE + "} " +
                "</style>" + "<div style='margin-bottom:7px;" + HEADING_STYLE + "'>TOOLS:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>" +
                "<a href='backup data' class='style'>Backup Data</a><br>" +
                "<a href='restore data' class='style'>Restore Data</a><br>" +
                "</html>");
        if (toolsPane.getHyperlinkListeners().length > 0) {
            toolsPane.removeHyperlinkListener(toolsPane.getHyperlinkListeners()[0]);
        }
        toolsPane.addMouseListener(mouseExitedHyperlink);
        toolsPane.addMouseMotionListener(mouseMotionHyperlink);
        toolsPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (!e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    return;
                }
                try {
                    // BackupRestore gets true as its third argument for backup and false for
                    // restore, exactly as the Tools menu items pass it; no setVisible call follows
                    // the constructor.
                    if ("backup data".equals(e.getDescription())) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        new BackupRestore(MainFrame.this, Dialog.ModalityType.APPLICATION_MODAL, true, false);
                        setCursor(null);
                    } else if ("restore data".equals(e.getDescription())) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        new BackupRestore(MainFrame.this, Dialog.ModalityType.APPLICATION_MODAL, false, false);
                        setCursor(null);
                    } else if ("gstReport".equals(e.getDescription())) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        JDialogGSTReport dlg = new JDialogGSTReport(MainFrame.this, true);
                        dlg.setVisible(true);
                        setCursor(null);
                    } else if ("salesReport".equals(e.getDescription())) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        JDialogSalesReport dlg = new JDialogSalesReport(MainFrame.this, true);
                        dlg.setVisible(true);
                        setCursor(null);
                    } else if ("add new company".equals(e.getDescription())) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        SBConnection userDataConn =
                                new SBConnection(DBConnection.openConnection(Common.serverName, "__default__"));
                        JDialogCreateCompany dlg = new JDialogCreateCompany(MainFrame.this, true, userDataConn, null);
                        dlg.setVisible(true);
                        userDataConn.getConnection().close();
                        Company createdCompany = dlg.getCreatedCompany();
                        if (createdCompany != null) {
                            // Every known company is marked inactive before the new one is added
                            // as active, so afterwards only the new entry in Common.companies is
                            // flagged active.
                            for (Company company : Common.companies) {
                                company.setActive(false);
                            }
                            createdCompany.setActive(true);
                            Common.companies.add(createdCompany);
                            refreshLinks();
                            switchCompanyItem.setVisible(Common.companies.size() > 1);
                            Common.switchCompany(createdCompany);
                            // A non-empty created name triggers the success notice and also takes
                            // the application out of test mode.
                            if (dlg.getCreatedName() != null && !dlg.getCreatedName().isEmpty()) {
                                Messages.showInfoMessage(mainFrame, "You have successfully created the company profile \"" +
                                        dlg.getCreatedName() + "\"! This is now the active company.", "Information");
                                Common.setTestCompany(false);
                            }
                            if (dlg.isSaved()) updateTaxMode();
                        }
                        setCursor(null);
                        // The test and license menus are re-evaluated after every outcome,
                        // including a cancelled dialog that created nothing.
                        doneTestingMenu.setVisible(Common.isTestCompany());
                        if (Common.indiaEdition) orderLicenseMenu.setVisible(!Common.isTestCompany());
                    } else if ("switch current company".equals(e.getDescription())) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // A failed switch only prints its SQLException; the cursor is still
                        // cleared on the next step.
                        try {
                            chooseCompany(false);
                            refreshLinks();
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                        setCursor(null);
                    }
                } catch (Exception ex) {
                    new JDialogError(Common.mainFrame, ex).setVisible(true);
                    setCursor(null);
                }
            }
        });
        salesReportsPane.setText("<html><style type=\"text/css\">." + linkClassName + " {" +
                LINK_STYLE + "} " + "." + highlightClassName + " {" + HIGHLIGHT_STYLE + "} " +
                "</style>" + "<div style='margin-bottom:7px;" + HEADING_STYLE + "'>SALES REPORTS:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>" +
                "<a href='Invoices' class='style'>Invoices</a><br>" +
                "<a href='Quotations' class='style'>Quotations, Proformas & Challans</a><br>" +
                "<a href='CreditNotes' class='style'>Credit Notes</a><br>" +
                "<a href='DebitNotes' class='style'>Debit Notes</a><br>" +
                "<a href='PaymentDocuments' class='style'>Payment Documents</a><br>" +
                "<a href='Clients' class='style'>Clients</a><br>" +
                "<a href='Products/Services' class='style'>Products/Services</a><br>" +
                "</html>");
        if (salesReportsPane.getHyperlinkListeners().length > 0) {
            salesReportsPane.removeHyperlinkListener(salesReportsPane.getHyperlinkListeners()[0]);
        }
        salesReportsPane.addMouseListener(mouseExitedHyperlink);
        salesReportsPane.addMouseMotionListener(mouseMotionHyperlink);
        salesReportsPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (!e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    return;
                }
                try {
                    // The wait cursor is set once before the branch because every link in this
                    // pane opens a dialog; it is cleared after that dialog returns.
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    if ("Invoices".equals(e.getDescription())) {
                        // After the invoices and quotations reports the dashboard counts are
                        // recalculated through Common with the same flag set that the matching
                        // menu actions use.
                        new JDialogInvoicesReport(MainFrame.this, false).setVisible(true);
                        Common.refreshDocumentCounts(true, true, true, false);
                    } else if ("Quotations".equals(e.getDescription())) {
                        new JDialogEstimatesReport(MainFrame.this, false).setVisible(true);
                        Common.refreshDocumentCounts(true, true, true, false);
                    } else if ("Clients".equals(e.getDescription())) {
                        // Clients, debit notes and payment documents refresh no counts after their
                        // report closes.
                        new JDialogClientsReport(MainFrame.this, true).setVisible(true);
                    } else if ("Products/Services".equals(e.getDescription())) {
                        new JDialogProductsReport(MainFrame.this, true, null).setVisible(true);
                        Common.refreshDocumentCounts(false, false, true, false);
                    } else if ("CreditNotes".equals(e.getDescription())) {
                        new JDialogCreditNotesReport(MainFrame.this, true).setVisible(true);
                        Common.refreshDocumentCounts(false, false, true, false);
                    } else if ("DebitNotes".equals(e.getDescription())) {
                        new JDialogDebitNotesReport(MainFrame.this, true).setVisible(true);
                    } else if ("PaymentDocuments".equals(e.getDescription())) {
                        new JDialogPaymentDocumentsReport(MainFrame.this, true).setVisible(true);
                    }
                    setCursor(null);
                } catch (Exception ex) {
                    new JDialogError(Common.mainFrame, ex).setVisible(true);
                    setCursor(null);
                }
            }
        });
        purchaseReportsPane.setText("<html><style type=\"text/css\">." + linkClassName + " {" +
                LINK_STYLE + "} " + "." + highlightClassName + " {" + HIGHLIGHT_STYLE + "} " +
                "</style>" + "<div style='margin-bottom:7px;" + HEADING_STYLE + "'>PURCHASE REPORTS:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>" +
                "<a href='Vendors' class='style'>Vendors</a><br>" +
                "<a href='Bills' class='style'>Bills</a><br>" +
                "<a href='Purchase Orders' class='style'>Purchase Orders</a><br>" +
                "<a href='Expenses' class='style'>Expenses</a><br>" +
                "</html>");
        if (purchaseReportsPane.getHyperlinkListeners().length > 0) {
            purchaseReportsPane.removeHyperlinkListener(purchaseReportsPane.getHyperlinkListeners()[0]);
        }
        purchaseReportsPane.addMouseListener(mouseExitedHyperlink);
        purchaseReportsPane.addMouseMotionListener(mouseMotionHyperlink);
        purchaseReportsPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (!e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    return;
                }
                try {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    if ("Purchase Orders".equals(e.getDescription())) {
                        new JDialogPurchaseOrdersReport(MainFrame.this, false).setVisible(true);
                        // Purchase-order and bill reports refresh counts with different flag sets,
                        // matching showPurchaseOrdersReport and showBillsReport.
                        Common.refreshDocumentCounts(false, true, false, true);
                    } else if ("Vendors".equals(e.getDescription())) {
                        new JDialogVendorsReport(MainFrame.this, true).setVisible(true);
                    } else if ("Bills".equals(e.getDescription())) {
                        new JDialogBillsReport(MainFrame.this, true).setVisible(true);
                        Common.refreshDocumentCounts(false, false, true, true);
                    } else if ("Expenses".equals(e.getDescription())) {
                        new JDialogExpensesReport(MainFrame.this, true).setVisible(true);
                    }
                    setCursor(null);
                } catch (Exception ex) {
                    new JDialogError(Common.mainFrame, ex).setVisible(true);
                    setCursor(null);
                }
            }
        });
        // The dashboard is shown once all four panes hold their HTML and listeners.
        contentPanel.setVisible(true);
        try {
            // The ad shows only with an open company connection and an india flag equal to "free";
            // an exception from the flag lookup is printed and leaves the label as it was.
            if (Common.connection.getConnection() != null && "free".equals(Common.config.getFlag("india"))) {
                showFreeAdIcon();
                freeLicenseLabel.setVisible(true);
            } else {
                freeLicenseLabel.setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates every widget, wires each one to its handler, lays them out and packs the frame. All
     * fields are created first because several listeners and layouts refer across groups. Only
     * edition and key settings from Common are read here, for the window title, the license menu
     * text and accelerator modifiers.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        contentPanel = new javax.swing.JPanel();
        summaryPanel = new javax.swing.JPanel();
        unpaidIconLabel = new javax.swing.JLabel();
        unpaidCountLabel = new javax.swing.JLabel();
        overdueIconLabel = new javax.swing.JLabel();
        overdueCountLabel = new javax.swing.JLabel();
        lowStockIconLabel = new javax.swing.JLabel();
        lowStockCountLabel = new javax.swing.JLabel();
        unpaidBillsIconLabel = new javax.swing.JLabel();
        unpaidBillsCountLabel = new javax.swing.JLabel();
        separatorLine = new javax.swing.JLabel();
        bodyPanel = new javax.swing.JPanel();
        iconPanel = new javax.swing.JPanel();
        invoiceLabel = new javax.swing.JLabel();
        quotationLabel = new javax.swing.JLabel();
        proformaLabel = new javax.swing.JLabel();
        taxInvoiceLabel = new javax.swing.JLabel();
        retailInvoiceLabel = new javax.swing.JLabel();
        exciseInvoiceLabel = new javax.swing.JLabel();
        purchaseOrderLabel = new javax.swing.JLabel();
        deliveryNoteLabel = new javax.swing.JLabel();
        billLabel = new javax.swing.JLabel();
        creditNoteLabel = new javax.swing.JLabel();
        debitNoteLabel = new javax.swing.JLabel();
        separatorLabel = new javax.swing.JLabel();
        paymentLabel = new javax.swing.JLabel();
        expenseLabel = new javax.swing.JLabel();
        linksPanel = new javax.swing.JPanel();
        // Filler with a minimum and preferred width of 200 pixels and a maximum of 1000, placed
        // first in the links column so the column keeps that width even when some link panels are
        // hidden.
        spacer = new javax.swing.Box.Filler(new java.awt.Dimension(200, 1), new java.awt.Dimension(200, 1), new java.awt.Dimension(1000, 1));
        salesPanel = new javax.swing.JPanel();
        salesReportIcon = new javax.swing.JLabel();
        salesReportsPane = new javax.swing.JEditorPane();
        purchasePanel = new javax.swing.JPanel();
        purchaseReportIcon = new javax.swing.JLabel();
        purchaseReportsPane = new javax.swing.JEditorPane();
        toolsPanel = new javax.swing.JPanel();
        toolsIcon = new javax.swing.JLabel();
        toolsPane = new javax.swing.JEditorPane();
        settingsPanel = new javax.swing.JPanel();
        settingsIcon = new javax.swing.JLabel();
        settingsPane = new javax.swing.JEditorPane();
        freeLicenseLabel = new javax.swing.JLabel();
        menuBar = new javax.swing.JMenuBar();
        newMenu = new javax.swing.JMenu();
        standardInvoiceItem = new javax.swing.JMenuItem();
        taxInvoiceItem = new javax.swing.JMenuItem();
        billOfSupplyItem = new javax.swing.JMenuItem();
        retailInvoiceItem = new javax.swing.JMenuItem();
        exciseInvoiceItem = new javax.swing.JMenuItem();
        proformaInvoiceItem = new javax.swing.JMenuItem();
        quotationItem = new javax.swing.JMenuItem();
        deliveryNoteItem = new javax.swing.JMenuItem();
        purchaseOrderItem = new javax.swing.JMenuItem();
        billItem = new javax.swing.JMenuItem();
        creditNoteItem = new javax.swing.JMenuItem();
        debitNoteItem = new javax.swing.JMenuItem();
        paymentItem = new javax.swing.JMenuItem();
        expenseItem = new javax.swing.JMenuItem();
        settingsMenu = new javax.swing.JMenu();
        companyDetailsItem = new javax.swing.JMenuItem();
        taxesItem = new javax.swing.JMenuItem();
        emailItem = new javax.swing.JMenuItem();
        preferencesItem = new javax.swing.JMenuItem();
        logoSetupItem = new javax.swing.JMenuItem();
        toolsMenu = new javax.swing.JMenu();
        backupDataItem = new javax.swing.JMenuItem();
        restoreDataItem = new javax.swing.JMenuItem();
        menuSeparator = new javax.swing.JPopupMenu.Separator();
        addNewCompanyItem = new javax.swing.JMenuItem();
        switchToTestItem = new javax.swing.JMenuItem();
        switchCompanyItem = new javax.swing.JMenuItem();
        reportsMenu = new javax.swing.JMenu();
        invoicesItem = new javax.swing.JMenuItem();
        quotationsItem = new javax.swing.JMenuItem();
        purchaseOrdersItem = new javax.swing.JMenuItem();
        billsItem = new javax.swing.JMenuItem();
        expensesItem = new javax.swing.JMenuItem();
        clientsItem = new javax.swing.JMenuItem();
        productsItem = new javax.swing.JMenuItem();
        creditNotesItem = new javax.swing.JMenuItem();
        debitNotesItem = new javax.swing.JMenuItem();
        vendorsItem = new javax.swing.JMenuItem();
        inventorySalesItem = new javax.swing.JMenuItem();
        doneTestingMenu = new javax.swing.JMenu();
        testMenu = new javax.swing.JMenu();
        saveTaxesServerItem = new javax.swing.JMenuItem();
        saveTaxesClientItem = new javax.swing.JMenuItem();
        bundlesTestItem = new javax.swing.JMenuItem();
        testJDialogItem = new javax.swing.JMenuItem();
        testJasperItem = new javax.swing.JMenuItem();
        testExportItem = new javax.swing.JMenuItem();
        testNomenclatorItem = new javax.swing.JMenuItem();
        addProductItem = new javax.swing.JMenuItem();
        testNomenclator2Item = new javax.swing.JMenuItem();
        addCityItem = new javax.swing.JMenuItem();
        gstFilingMenu = new javax.swing.JMenu();
        helpMenu = new javax.swing.JMenu();
        aboutItem = new javax.swing.JMenuItem();
        feedbackItem = new javax.swing.JMenuItem();
        orderLicenseMenu = new javax.swing.JMenu();
        contactMenu = new javax.swing.JMenu();

        // Closing ends the process by default; onWindowClosing can switch this to
        // DO_NOTHING_ON_CLOSE for one close when the user cancels at the backup prompt.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Sleek Bill" + (Common.indiaEdition ? " for India" : "") + " 2021 ");
        setExtendedState(javax.swing.JFrame.MAXIMIZED_BOTH);
        // The dashboard needs at least 1024 by 780 pixels; the window still starts maximised.
        setMinimumSize(new java.awt.Dimension(1024, 780));
        // Opening starts company setup, closing runs the feedback, activation and backup prompts,
        // and losing activation closes any open menu.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                onWindowOpened(evt);
            }
            public void windowClosing(java.awt.event.WindowEvent evt) {
                onWindowClosing(evt);
            }
            public void windowDeactivated(java.awt.event.WindowEvent evt) {
                onWindowDeactivated(evt);
            }
        });
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.LINE_AXIS));

        contentPanel.setLayout(new GridBagLayout());

        // The summary row holds four icon and count pairs in grid columns 0 to 7, with the
        // separator image spanning the row below them.
        summaryPanel.setLayout(new GridBagLayout());

        // Each summary icon swaps between a normal and a hover image on enter and exit and opens a
        // filtered report when pressed; the hand cursor marks it as clickable.
        unpaidIconLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/main/1_.png")); // NOI18N
        unpaidIconLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        unpaidIconLabel.setPreferredSize(new java.awt.Dimension(101, 20));
        unpaidIconLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onUnpaidClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onUnpaidExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onUnpaidEntered(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        summaryPanel.add(unpaidIconLabel, gridBagConstraints);

        // Count labels start empty; setUnpaidInvoicesCount and its sibling setters fill them in.
        unpaidCountLabel.setFont(new java.awt.Font("Verdana", 1, 13)); // NOI18N
        unpaidCountLabel.setForeground(new java.awt.Color(27, 100, 126));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 4, 0);
        summaryPanel.add(unpaidCountLabel, gridBagConstraints);

        overdueIconLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/main/2_.png")); // NOI18N
        overdueIconLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        overdueIconLabel.setPreferredSize(new java.awt.Dimension(105, 20));
        overdueIconLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onOverdueClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onOverdueExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onOverdueEntered(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 30, 2, 0);
        summaryPanel.add(overdueIconLabel, gridBagConstraints);

        overdueCountLabel.setFont(new java.awt.Font("Verdana", 1, 13)); // NOI18N
        overdueCountLabel.setForeground(new java.awt.Color(27, 100, 126));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 4, 0);
        summaryPanel.add(overdueCountLabel, gridBagConstraints);

        lowStockIconLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/main/3_.png")); // NOI18N
        lowStockIconLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lowStockIconLabel.setPreferredSize(new java.awt.Dimension(103, 20));
        lowStockIconLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onLowStockClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onLowStockExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onLowStockEntered(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 30, 4, 0);
        summaryPanel.add(lowStockIconLabel, gridBagConstraints);

        lowStockCountLabel.setFont(new java.awt.Font("Verdana", 1, 13)); // NOI18N
        lowStockCountLabel.setForeground(new java.awt.Color(27, 100, 126));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 4, 0);
        summaryPanel.add(lowStockCountLabel, gridBagConstraints);

        unpaidBillsIconLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/main/4_.png")); // NOI18N
        unpaidBillsIconLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        unpaidBillsIconLabel.setPreferredSize(new java.awt.Dimension(77, 20));
        unpaidBillsIconLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onUnpaidBillsClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onUnpaidBillsExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onUnpaidBillsEntered(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
        summaryPanel.add(unpaidBillsIconLabel, gridBagConstraints);

        unpaidBillsCountLabel.setFont(new java.awt.Font("Verdana", 1, 13)); // NOI18N
        unpaidBillsCountLabel.setForeground(new java.awt.Color(27, 100, 126));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 4, 0);
        summaryPanel.add(unpaidBillsCountLabel, gridBagConstraints);

        separatorLine.setIcon(new javax.swing.ImageIcon("./images/buttons/main/line.png")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // A gridwidth of 9 lets the line run under all eight icon and count columns.
        gridBagConstraints.gridwidth = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(20, 0, 0, 0);
        summaryPanel.add(separatorLine, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        // The summary row sits left-aligned at the top of the content panel with 35 pixels of
        // space before the body.
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 35, 0);
        contentPanel.add(summaryPanel, gridBagConstraints);

        bodyPanel.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        bodyPanel.setLayout(new GridBagLayout());

        // iconPanel is a two-column grid: the invoice button spans row 0, then one pair per row
        // follows: quotation and proforma, tax and retail, excise and delivery note, purchase
        // order and bill, credit and debit note, the separator in row 6, then expense and payment
        // in row 7.
        iconPanel.setLayout(new GridBagLayout());

        invoiceLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/i-normal.png")); // NOI18N
        invoiceLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        // The big invoice button acts on mouse press rather than click; its click and release
        // handlers do nothing.
        invoiceLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onInvoicePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                onInvoiceReleased(evt);
            }
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onInvoiceClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onInvoiceExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onInvoiceEntered(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Spanning both columns centres the invoice button over the two-column grid below it.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 7, 0);
        iconPanel.add(invoiceLabel, gridBagConstraints);

        quotationLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/q-normal.png")); // NOI18N
        quotationLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        quotationLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onQuotationPressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                onQuotationReleased(evt);
            }
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onQuotationClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onQuotationExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onQuotationEntered(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Left-column buttons anchor WEST and right-column buttons EAST, so each pair hugs the
        // outer edges of its row.
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(7, 0, 7, 0);
        iconPanel.add(quotationLabel, gridBagConstraints);

        proformaLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/p-normal.png")); // NOI18N
        proformaLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        proformaLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onProformaEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onProformaExited(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onProformaPressed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(7, 0, 7, 0);
        iconPanel.add(proformaLabel, gridBagConstraints);

        taxInvoiceLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ti-normal.png")); // NOI18N
        taxInvoiceLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        taxInvoiceLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onTaxInvoiceEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onTaxInvoiceExited(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onTaxInvoicePressed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(7, 0, 7, 0);
        iconPanel.add(taxInvoiceLabel, gridBagConstraints);

        retailInvoiceLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ri-normal.png")); // NOI18N
        retailInvoiceLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        retailInvoiceLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onRetailEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onRetailExited(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onRetailPressed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(7, 0, 7, 0);
        iconPanel.add(retailInvoiceLabel, gridBagConstraints);

        exciseInvoiceLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ei-normal.png")); // NOI18N
        exciseInvoiceLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        exciseInvoiceLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onExciseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onExciseExited(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onExcisePressed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(7, 0, 7, 0);
        iconPanel.add(exciseInvoiceLabel, gridBagConstraints);

        purchaseOrderLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/po-normal.png")); // NOI18N
        purchaseOrderLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        purchaseOrderLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onPurchaseOrderPressed(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onPurchaseOrderExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onPurchaseOrderEntered(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(7, 0, 7, 0);
        iconPanel.add(purchaseOrderLabel, gridBagConstraints);

        deliveryNoteLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/dn-normal.png")); // NOI18N
        deliveryNoteLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        deliveryNoteLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onDeliveryNotePressed(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onDeliveryNoteExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onDeliveryNoteEntered(evt);
            }
        });
        // Delivery note starts in row 3; updateTaxMode moves it to row 2 under GST, into the cell
        // of the retail button it hides.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(7, 0, 7, 0);
        iconPanel.add(deliveryNoteLabel, gridBagConstraints);

        billLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/bill-normal.png")); // NOI18N
        billLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        billLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onBillPressed(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onBillExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onBillEntered(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(7, 0, 7, 0);
        iconPanel.add(billLabel, gridBagConstraints);

        creditNoteLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/cn-normal.png")); // NOI18N
        creditNoteLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        creditNoteLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onCreditNoteClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onCreditNoteExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onCreditNoteEntered(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(7, 0, 7, 0);
        iconPanel.add(creditNoteLabel, gridBagConstraints);

        debitNoteLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/db-normal.png")); // NOI18N
        debitNoteLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        debitNoteLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onDebitNoteClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onDebitNoteExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onDebitNoteEntered(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(7, 0, 7, 0);
        iconPanel.add(debitNoteLabel, gridBagConstraints);

        // The separator spans both columns with 13 pixels above and below, splitting the document
        // buttons from payment and expense.
        separatorLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/separator.png")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(13, 1, 13, 0);
        iconPanel.add(separatorLabel, gridBagConstraints);

        paymentLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/payment-normal.png")); // NOI18N
        paymentLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        paymentLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onPaymentPressed(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onPaymentExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onPaymentEntered(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.insets = new java.awt.Insets(7, 0, 7, 0);
        iconPanel.add(paymentLabel, gridBagConstraints);

        expenseLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/expense-normal.png")); // NOI18N
        expenseLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        expenseLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onExpensePressed(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onExpenseExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onExpenseEntered(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.insets = new java.awt.Insets(7, 0, 7, 0);
        iconPanel.add(expenseLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 50);
        // gridheight 3 with PAGE_START keeps the icon column pinned to the top beside the taller
        // links column.
        bodyPanel.add(iconPanel, gridBagConstraints);

        // The minimum size keeps room for the stacked link panes when the window is narrowed to
        // its minimum.
        linksPanel.setMinimumSize(new java.awt.Dimension(300, 308));
        linksPanel.setLayout(new javax.swing.BoxLayout(linksPanel, javax.swing.BoxLayout.Y_AXIS));
        linksPanel.add(spacer);

        salesPanel.setLayout(new GridBagLayout());

        salesReportIcon.setIcon(new javax.swing.ImageIcon("./images/icons/sales_report.png")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        salesPanel.add(salesReportIcon, gridBagConstraints);

        // The link panes are read-only HTML views; a JEditorPane fires hyperlink events only while
        // it is not editable, and setFocusable(false) keeps keyboard focus away from them.
        salesReportsPane.setEditable(false);
        salesReportsPane.setContentType("text/html");
        salesReportsPane.setFocusable(false);
        salesReportsPane.setMinimumSize(new java.awt.Dimension(90, 100));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 0, 0);
        salesPanel.add(salesReportsPane, gridBagConstraints);

        linksPanel.add(salesPanel);

        purchasePanel.setLayout(new GridBagLayout());

        purchaseReportIcon.setIcon(new javax.swing.ImageIcon("./images/icons/purchase_report.png")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        purchasePanel.add(purchaseReportIcon, gridBagConstraints);

        purchaseReportsPane.setEditable(false);
        purchaseReportsPane.setContentType("text/html");
        purchaseReportsPane.setFocusable(false);
        purchaseReportsPane.setMinimumSize(new java.awt.Dimension(90, 100));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 0, 0);
        purchasePanel.add(purchaseReportsPane, gridBagConstraints);

        linksPanel.add(purchasePanel);

        toolsPanel.setLayout(new GridBagLayout());

        toolsIcon.setIcon(new javax.swing.ImageIcon("./images/icons/dashboard_ico_tools.png")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        toolsPanel.add(toolsIcon, gridBagConstraints);

        toolsPane.setEditable(false);
        toolsPane.setContentType("text/html");
        toolsPane.setFocusable(false);
        toolsPane.setMinimumSize(new java.awt.Dimension(90, 100));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 0, 0);
        toolsPanel.add(toolsPane, gridBagConstraints);

        linksPanel.add(toolsPanel);

        settingsPanel.setLayout(new GridBagLayout());

        settingsIcon.setIcon(new javax.swing.ImageIcon("./images/icons/dashboard_ico_settings.png")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        settingsPanel.add(settingsIcon, gridBagConstraints);

        settingsPane.setEditable(false);
        settingsPane.setContentType("text/html");
        settingsPane.setFocusable(false);
        settingsPane.setMinimumSize(new java.awt.Dimension(90, 100));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 0, 0);
        settingsPanel.add(settingsPane, gridBagConstraints);

        linksPanel.add(settingsPanel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.weighty = 0.01;
        bodyPanel.add(linksPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 50);
        contentPanel.add(bodyPanel, gridBagConstraints);

        // The ad label starts hidden; refreshLinks shows it only for the free license with an open
        // connection.
        freeLicenseLabel.setVisible(false);
        freeLicenseLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        freeLicenseLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onFreeLicenseClicked(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(20, 0, 5, 0);
        contentPanel.add(freeLicenseLabel, gridBagConstraints);

        getContentPane().add(contentPanel);

        menuBar.setBorderPainted(false);
        menuBar.setFont(new java.awt.Font("Segoe UI", 0, 13)); // NOI18N
        menuBar.setPreferredSize(new java.awt.Dimension(700, 30));

        newMenu.setIcon(new javax.swing.ImageIcon("./images/buttons/nav_ico_new.png")); // NOI18N
        newMenu.setText("New  ");

        // Each accelerator uses the Command key when Common.useCommandKey is set and Ctrl
        // otherwise; the same choice is repeated for every shortcut in the menu bar.
        standardInvoiceItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_I, Common.useCommandKey ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_MASK));
        standardInvoiceItem.setText("Standard Invoice");
        standardInvoiceItem.setName("mNewInvoice");
        standardInvoiceItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newStandardInvoice(evt);
            }
        });
        newMenu.add(standardInvoiceItem);

        taxInvoiceItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_T, Common.useCommandKey ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_MASK));
        taxInvoiceItem.setText("Tax Invoice");
        taxInvoiceItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newTaxInvoice(evt);
            }
        });
        newMenu.add(taxInvoiceItem);

        billOfSupplyItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_U, Common.useCommandKey ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_MASK));
        billOfSupplyItem.setText("Bill of Supply");
        billOfSupplyItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newBillOfSupply(evt);
            }
        });
        newMenu.add(billOfSupplyItem);

        retailInvoiceItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_R, Common.useCommandKey ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_MASK));
        retailInvoiceItem.setText("Retail Invoice");
        retailInvoiceItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newRetailInvoice(evt);
            }
        });
        newMenu.add(retailInvoiceItem);

        exciseInvoiceItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_X, Common.useCommandKey ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_MASK));
        exciseInvoiceItem.setText("Excise Invoice");
        exciseInvoiceItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newExciseInvoice(evt);
            }
        });
        newMenu.add(exciseInvoiceItem);

        proformaInvoiceItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_P, Common.useCommandKey ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_MASK));
        proformaInvoiceItem.setText("Proforma Invoice");
        proformaInvoiceItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newProformaInvoice(evt);
            }
        });
        newMenu.add(proformaInvoiceItem);

        quotationItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_E, Common.useCommandKey ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_MASK));
        quotationItem.setText("Quotation");
        quotationItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newQuotation(evt);
            }
        });
        newMenu.add(quotationItem);

        deliveryNoteItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_D, Common.useCommandKey ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_MASK));
        deliveryNoteItem.setText("Delivery Note / Challan");
        deliveryNoteItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newDeliveryNote(evt);
            }
        });
        newMenu.add(deliveryNoteItem);

        purchaseOrderItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, Common.useCommandKey ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_MASK));
        purchaseOrderItem.setText("Purchase Order");
        purchaseOrderItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newPurchaseOrder(evt);
            }
        });
        newMenu.add(purchaseOrderItem);

        billItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_B, Common.useCommandKey ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_MASK));
        billItem.setText("Bill");
        billItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newBill(evt);
            }
        });
        newMenu.add(billItem);

        creditNoteItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, Common.useCommandKey ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_MASK));
        creditNoteItem.setText("Credit Note");
        creditNoteItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newCreditNoteFromMenu(evt);
            }
        });
        newMenu.add(creditNoteItem);

        // Debit note, payment and expense have no keyboard shortcut.
        debitNoteItem.setText("Debit Note");
        debitNoteItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newDebitNoteFromMenu(evt);
            }
        });
        newMenu.add(debitNoteItem);

        paymentItem.setText("Payment");
        paymentItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newPayment(evt);
            }
        });
        newMenu.add(paymentItem);

        expenseItem.setText("Expense");
        expenseItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newExpense(evt);
            }
        });
        newMenu.add(expenseItem);

        menuBar.add(newMenu);

        settingsMenu.setIcon(new javax.swing.ImageIcon("./images/buttons/nav_ico_settings.png")); // NOI18N
        settingsMenu.setText("Settings  ");

        companyDetailsItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_B, Common.useCommandKey ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_MASK));
        companyDetailsItem.setText("Company Details");
        companyDetailsItem.setName("mCompanyDetails");
        companyDetailsItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showCompanyDetails(evt);
            }
        });
        settingsMenu.add(companyDetailsItem);

        taxesItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_T, Common.useCommandKey ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_MASK));
        taxesItem.setText("Taxes");
        taxesItem.setName("mTaxes");
        taxesItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showTaxes(evt);
            }
        });
        settingsMenu.add(taxesItem);

        emailItem.setText("Email");
        emailItem.setName("mEmail");
        emailItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showEmailConfig(evt);
            }
        });
        settingsMenu.add(emailItem);

        preferencesItem.setText("Preferences");
        preferencesItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showPreferences(evt);
            }
        });
        settingsMenu.add(preferencesItem);

        logoSetupItem.setText("Logo Setup");
        logoSetupItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showLogoSetup(evt);
            }
        });
        settingsMenu.add(logoSetupItem);

        menuBar.add(settingsMenu);

        toolsMenu.setIcon(new javax.swing.ImageIcon("./images/buttons/save.png")); // NOI18N
        toolsMenu.setIcon(new javax.swing.ImageIcon("./images/buttons/nav_ico_tools.png")); // NOI18N
        toolsMenu.setText("Tools  ");
        toolsMenu.setMargin(new java.awt.Insets(0, 3, 0, 0));
        toolsMenu.setName("jMenuTools");

        backupDataItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, Common.useCommandKey ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_MASK));
        backupDataItem.setText("Backup Data");
        backupDataItem.setName("mBackupData");
        backupDataItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backupData(evt);
            }
        });
        toolsMenu.add(backupDataItem);

        restoreDataItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_R, Common.useCommandKey ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_MASK));
        restoreDataItem.setText("Restore Data");
        restoreDataItem.setName("mRestoreData");
        restoreDataItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restoreData(evt);
            }
        });
        toolsMenu.add(restoreDataItem);
        // The separator splits the data tools from the company commands that follow.
        toolsMenu.add(menuSeparator);

        addNewCompanyItem.setText("Add New Company");
        addNewCompanyItem.setName("mAddNewCompany");
        addNewCompanyItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addNewCompany(evt);
            }
        });
        toolsMenu.add(addNewCompanyItem);

        switchToTestItem.setText("Switch to Test Company");
        switchToTestItem.setToolTipText("");
        switchToTestItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                switchToTestCompany(evt);
            }
        });
        toolsMenu.add(switchToTestItem);

        switchCompanyItem.setText("Switch Current Company");
        switchCompanyItem.setName("mSwitchCompany");
        switchCompanyItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                switchCurrentCompany(evt);
            }
        });
        toolsMenu.add(switchCompanyItem);

        menuBar.add(toolsMenu);

        reportsMenu.setIcon(new javax.swing.ImageIcon("./images/buttons/nav_ico_reports.png")); // NOI18N
        reportsMenu.setText("Reports  ");

        invoicesItem.setText("Invoices");
        invoicesItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showInvoicesReport(evt);
            }
        });
        reportsMenu.add(invoicesItem);

        quotationsItem.setText("Quotations");
        quotationsItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showQuotationsReport(evt);
            }
        });
        reportsMenu.add(quotationsItem);

        purchaseOrdersItem.setText("Purchase Orders");
        purchaseOrdersItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showPurchaseOrdersReport(evt);
            }
        });
        reportsMenu.add(purchaseOrdersItem);

        billsItem.setText("Bills");
        billsItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showBillsReport(evt);
            }
        });
        reportsMenu.add(billsItem);

        expensesItem.setText("Expenses");
        expensesItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showExpensesReport(evt);
            }
        });
        reportsMenu.add(expensesItem);

        clientsItem.setText("Clients");
        clientsItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showClientsReport(evt);
            }
        });
        reportsMenu.add(clientsItem);

        productsItem.setText("Products/Services");
        productsItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showProductsReport(evt);
            }
        });
        reportsMenu.add(productsItem);

        creditNotesItem.setText("Credit Notes");
        creditNotesItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showCreditNotesReport(evt);
            }
        });
        reportsMenu.add(creditNotesItem);

        debitNotesItem.setText("Debit Notes");
        debitNotesItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showDebitNotesReport(evt);
            }
        });
        reportsMenu.add(debitNotesItem);

        vendorsItem.setText("Vendors");
        vendorsItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showVendorsReport(evt);
            }
        });
        reportsMenu.add(vendorsItem);

        inventorySalesItem.setText("Inventory & Sales Reports");
        inventorySalesItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showInventorySalesReport(evt);
            }
        });
        reportsMenu.add(inventorySalesItem);

        menuBar.add(reportsMenu);

        // The done-testing entry is a top-level JMenu used as a button: its popup is forced to 0
        // by 0, and the action runs from a mouse click, from menu selection on macOS, or from the
        // d key through the listeners below.
        doneTestingMenu.setIcon(new javax.swing.ImageIcon("./images/buttons/finish.png")); // NOI18N
        doneTestingMenu.setForeground(new java.awt.Color(35, 130, 165));
        doneTestingMenu.setIcon(new javax.swing.ImageIcon("./images/buttons/nav_ico_star.png")); // NOI18N
        doneTestingMenu.setMnemonic('d');
        doneTestingMenu.setText("I'm done testing!");
        doneTestingMenu.setToolTipText("<html>Press to start issuing your own documents with real data.<br>The program will expire within <b>30 days.</b></html>");
        doneTestingMenu.setFont(new java.awt.Font("Verdana", 1, 13)); // NOI18N
        doneTestingMenu.setName("");
        doneTestingMenu.getPopupMenu().setPopupSize(0, 0);
        doneTestingMenu.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onDoneTestingClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onDoneTestingExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onDoneTestingEntered(evt);
            }
        });
        doneTestingMenu.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuSelected(javax.swing.event.MenuEvent evt) {
                onDoneTestingMenuSelected(evt);
            }
            public void menuDeselected(javax.swing.event.MenuEvent evt) {
            }
            public void menuCanceled(javax.swing.event.MenuEvent evt) {
            }
        });
        doneTestingMenu.addMenuKeyListener(new javax.swing.event.MenuKeyListener() {
            public void menuKeyPressed(javax.swing.event.MenuKeyEvent evt) {
                onDoneTestingMenuKey(evt);
            }
            public void menuKeyReleased(javax.swing.event.MenuKeyEvent evt) {
            }
            public void menuKeyTyped(javax.swing.event.MenuKeyEvent evt) {
            }
        });
        menuBar.add(doneTestingMenu);

        // The test menu has a blank title and is hidden by the constructor; its items lead to the
        // test handlers further down.
        testMenu.setText("              ");
        testMenu.setMargin(new java.awt.Insets(0, 3, 0, 0));

        saveTaxesServerItem.setText("save taxes server");
        saveTaxesServerItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveTaxesServer(evt);
            }
        });
        testMenu.add(saveTaxesServerItem);

        saveTaxesClientItem.setText("save taxes client");
        saveTaxesClientItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveTaxesClient(evt);
            }
        });
        testMenu.add(saveTaxesClientItem);

        bundlesTestItem.setText("bundles test");
        bundlesTestItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bundlesTest(evt);
            }
        });
        testMenu.add(bundlesTestItem);

        testJDialogItem.setText("test JDialog");
        testJDialogItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                testJDialog(evt);
            }
        });
        testMenu.add(testJDialogItem);

        testJasperItem.setText("test jasper");
        testJasperItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                testJasper(evt);
            }
        });
        testMenu.add(testJasperItem);

        testExportItem.setText("Test export/import");
        testExportItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                testExportImport(evt);
            }
        });
        testMenu.add(testExportItem);

        testNomenclatorItem.setText("Test nomenclator");
        testNomenclatorItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                testNomenclator(evt);
            }
        });
        testMenu.add(testNomenclatorItem);

        addProductItem.setText("Add new product");
        addProductItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addNewProduct(evt);
            }
        });
        testMenu.add(addProductItem);

        testNomenclator2Item.setText("Test Nomenclator 2");
        testNomenclator2Item.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                testNomenclator2(evt);
            }
        });
        testMenu.add(testNomenclator2Item);

        addCityItem.setText("add new city");
        addCityItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addNewCity(evt);
            }
        });
        testMenu.add(addCityItem);

        menuBar.add(testMenu);

        // GST filing starts hidden and updateTaxMode shows it when GST is active; it reacts to a
        // mouse click rather than menu selection, as it has no items.
        gstFilingMenu.setIcon(new javax.swing.ImageIcon("./images/buttons/gst_registration.png")); // NOI18N
        gstFilingMenu.setText("GST filling  ");
        gstFilingMenu.setVisible(false);
        gstFilingMenu.setMargin(new java.awt.Insets(0, 3, 0, 0));
        gstFilingMenu.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onGstRegistrationClicked(evt);
            }
        });
        // Horizontal glue pushes GST filing, Help, the license entry and Contact to the right end
        // of the menu bar.
        menuBar.add(Box.createHorizontalGlue());
        menuBar.add(gstFilingMenu);

        helpMenu.setIcon(new javax.swing.ImageIcon("./images/buttons/colac.png")); // NOI18N
        helpMenu.setIcon(new javax.swing.ImageIcon("./images/buttons/nav_ico_help.png")); // NOI18N
        helpMenu.setText("Help  ");

        aboutItem.setText("About  ");
        aboutItem.setName("mAbout");
        aboutItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showAbout(evt);
            }
        });
        helpMenu.add(aboutItem);

        feedbackItem.setText("Feedback");
        feedbackItem.setName("mFeedback");
        feedbackItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showFeedback(evt);
            }
        });
        helpMenu.add(feedbackItem);

        menuBar.add(helpMenu);

        orderLicenseMenu.setIcon(new javax.swing.ImageIcon("./images/buttons/lock.png")); // NOI18N
        orderLicenseMenu.setText("Order license");
        // Like the done-testing entry, the license entry acts as a button with an empty popup; its
        // text depends on the edition and is later changed by showAbout, checkLicense or
        // setOrderText.
        orderLicenseMenu.getPopupMenu().setPopupSize(0, 0);
        orderLicenseMenu.setText(Common.indiaEdition ? "Get Premium Features" : "Order license");
        orderLicenseMenu.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuSelected(javax.swing.event.MenuEvent evt) {
                onOrderLicenseMenuSelected(evt);
            }
            public void menuDeselected(javax.swing.event.MenuEvent evt) {
            }
            public void menuCanceled(javax.swing.event.MenuEvent evt) {
            }
        });
        orderLicenseMenu.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onOrderLicenseClicked(evt);
            }
        });
        menuBar.add(orderLicenseMenu);

        contactMenu.setIcon(new javax.swing.ImageIcon("./images/buttons/email.png")); // NOI18N
        contactMenu.setText("Contact");
        contactMenu.setName("mFeedback2");
        // Contact opens feedback three ways: the g key, menu selection on macOS, and a mouse click
        // that goes through the Robot sequence in openFeedbackByRobot.
        contactMenu.addMenuKeyListener(new javax.swing.event.MenuKeyListener() {
            public void menuKeyPressed(javax.swing.event.MenuKeyEvent evt) {
                onContactMenuKey(evt);
            }
            public void menuKeyReleased(javax.swing.event.MenuKeyEvent evt) {
            }
            public void menuKeyTyped(javax.swing.event.MenuKeyEvent evt) {
            }
        });
        contactMenu.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuSelected(javax.swing.event.MenuEvent evt) {
                onContactMenuSelected(evt);
            }
            public void menuDeselected(javax.swing.event.MenuEvent evt) {
            }
            public void menuCanceled(javax.swing.event.MenuEvent evt) {
            }
        });
        contactMenu.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                openFeedbackByRobot(evt);
            }
        });
        menuBar.add(contactMenu);

        setJMenuBar(menuBar);

        getAccessibleContext().setAccessibleName("slick");

        pack();
    }

    /**
     * Reopens the only company or lets the user pick one, then refreshes links, purchase reports
     * and taxation for the result. A single company is switched to again and its fiscal year
     * checked; with several, chooseCompany runs the fiscal check itself after a successful switch.
     * An empty company list skips straight to the refresh steps. A SQLException from the chooser
     * is printed and the cursor is still reset.
     */
    private void switchCurrentCompany(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            if (Common.companies.size() == 1) {
                Company company = Common.companies.get(0);
                Common.switchCompany(company);
                switchCompanyItem.setVisible(false);
                this.checkFiscalYear();
            } else if (Common.companies.size() > 1) {
                chooseCompany(false);
                switchCompanyItem.setVisible(true);
            }
            refreshLinks();
            refreshPurchaseReports();
            checkTaxationType();
            // After any switch the Switch to Test Company item is offered again.
            switchToTestItem.setVisible(true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        setCursor(null);
    }

    /**
     * The backup dialog is opened by constructing BackupRestore with true as its third argument;
     * restoreData passes false.
     */
    private void backupData(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new BackupRestore(this, Dialog.ModalityType.APPLICATION_MODAL, true, false);
        setCursor(null);
    }

    /**
     * Runs the restore dialog, then re-reads state taken from company data: the taxation mode, and
     * whether the test company is open, which decides the done-testing menu and the switch-to-test
     * item.
     */
    private void restoreData(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new BackupRestore(this, Dialog.ModalityType.APPLICATION_MODAL, false, false);
        checkTaxationType();
        doneTestingMenu.setVisible(Common.isTestCompany());
        switchToTestItem.setVisible(!Common.isTestCompany());
        setCursor(null);
    }

    /**
     * Runs when the frame first appears: offers an update, sets up companies, installs a Ctrl+M
     * minimise shortcut and may show a feedback balloon. The update check and company setup come
     * before the balloon, and the wait cursor is cleared only after both.
     */
    private void onWindowOpened(java.awt.event.WindowEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // An update is offered only when Common.updateUrl is non-empty and this is not a
            // client install. On macOS, accepting opens the download page in the browser and exits
            // so the file can be replaced; on other systems JDialogUpdate handles it.
            if (!Common.updateUrl.isEmpty() && !Common.isClient()) {
                if (SBConstants.isMac) {
                    if (Messages.askQuestion(this, "There is a new version of Sleek Bill available.\n" +
                            "Would you like to download it now?\n" +
                            "Please replace the existing file with the new one", "Information") == 0) {
                        if (Desktop.isDesktopSupported()) {
                            SBDesktop.browse(new URI(Common.updateUrl));
                            // The exit happens only after the browser call returns; declining, or
                            // a platform without Desktop support, continues start-up normally.
                            System.exit(0);
                        }
                    }
                } else {
                    new JDialogUpdate(this, true).setVisible(true);
                }
            }
            initializeCompanies();
            // Ctrl+M minimizes the window
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
                    new KeyEventDispatcher() {
                        public boolean dispatchKeyEvent(KeyEvent e) {
                            // getModifiers must equal CTRL_MASK exactly, so Ctrl+Shift+M is not
                            // caught. ICONIFIED is ORed into the current state so the maximised
                            // bits survive, and returning true consumes the key so no focused
                            // component also receives it.
                            if (e.getKeyCode() == KeyEvent.VK_M && e.getModifiers() == InputEvent.CTRL_MASK) {
                                setExtendedState(ICONIFIED | getExtendedState());
                                return true;
                            }
                            return false;
                        }
                    }
            );
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        setCursor(null);
        String tooltip = "<html><font size=3><center>" +
                "What do you think about Sleek Bill?<br>" +
                "Please use the Feedback button to tell us your opinion.<br>" +
                "As often as you wish!" +
                "</font></html>";
        // Reminders appear only while sent_feedback is "false". A balloon shows on days 2, 4, 8,
        // 15 and 30 after creation, then on 64, 128, 256 and so on: for 100 days the loop tries 64
        // and 128 and shows nothing, for 64 it shows once and stops, and day 32 itself gets none.
        if (Common.config.getFlag("sent_feedback").equals("false")) {
            int numberOfDaysSinceCreation = Common.getNumberOfDaysSinceCreation();
            switch(numberOfDaysSinceCreation) {
                case 2:
                case 4:
                case 8:
                case 15:
                case 30:
                    new SBSpecialBalloonTip(contactMenu, new JLabel(tooltip));
                    break;
                default:
                    int days = 32;
                    while (numberOfDaysSinceCreation > days) {
                        days = days * 2;
                        if (days == numberOfDaysSinceCreation) {
                            new SBSpecialBalloonTip(contactMenu, new JLabel(tooltip));
                        }
                    }
            }
        }
    }

    /**
     * Test-menu routine for nested ORMLite transactions. The inner transaction inserts client1;
     * the outer one then inserts client2 and throws, so callInTransaction rolls back the outer
     * transaction and rethrows, and the outer catch prints the result. An exception from the inner
     * block is printed and the outer work continues.
     */
    private void saveTaxesServer(ActionEvent evt) {
        try {
            TransactionManager.callInTransaction(Common.connection.getConnection(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        TransactionManager.callInTransaction(Common.connection.getConnection(), new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                Client client = new Client();
                                client.setName("client1");
                                client.setCode("code");
                                client.setEmail("email@email.ro");
                                client.setTelephone("123");
                                client.setContact("contact");
                                client.setBillingAddress("billing_address");
                                client.setBillingZip("billing_zip");
                                client.setBillingCity("billing_city");
                                client.setShippingAddress("shipping_address");
                                client.setShippingZip("shipping_zip");
                                client.setShippingCity("shipping_city");
                                client.setBillingState(new StateEntity(10, "state1", "couttry1", "x", "y"));
                                client.setShippingState(new StateEntity(0, "state2", "couttry2", "y", "y"));
                                Client.createClient(Common.connection.getConnection(), client);
                                return null;
                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Client client = new Client();
                    client.setName("client2");
                    client.setCode("code");
                    client.setEmail("email@email.ro");
                    client.setTelephone("123");
                    client.setContact("contact");
                    client.setBillingAddress("billing_address");
                    client.setBillingZip("billing_zip");
                    client.setBillingCity("billing_city");
                    client.setShippingAddress("shipping_address");
                    client.setShippingZip("shipping_zip");
                    client.setShippingCity("shipping_city");
                    client.setBillingState(new StateEntity(10, "state1", "couttry1", "x", "y"));
                    client.setShippingState(new StateEntity(0, "state2", "couttry2", "y", "y"));
                    Client.createClient(Common.connection.getConnection(), client);
                    // Throwing after the insert is what makes callInTransaction roll back the
                    // outer transaction.
                    throw new SBDaoException("buba");
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void saveTaxesClient(ActionEvent evt) {
    }

    private void bundlesTest(ActionEvent evt) {
    }

    private void testJDialog(ActionEvent evt) {
    }

    /**
     * Shows the about dialog with the current company and connection, then re-reads the license.
     * For a real company whose getLicenseDays is negative, the non-India edition hides the license
     * menu, while the India edition keeps it only for the free or paid level, relabels it Upgrade
     * License and re-applies purchase-report visibility.
     */
    private void showAbout(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new JDialogAbout(this, true, Common.currentCompany, Common.connection).setVisible(true);
        if (Common.getLicenseDays(Common.connection) < 0 && !Common.isTestCompany()) {
            if (!Common.indiaEdition) {
                this.orderLicenseMenu.setVisible(false);
            } else {
                orderLicenseMenu.setVisible(Common.config.getFlag("india").equals("free")
                        || Common.config.getFlag("india").equals("paid"));
                this.orderLicenseMenu.setText("Upgrade License");
                refreshPurchaseReports();
            }
        }
        setCursor(null);
    }

    /**
     * Creates a company through its own connection to the __default__ database, then makes it the
     * single active company and switches to it. refreshLinks runs before Common.switchCompany
     * here, and checkTaxationType is not called; updateTaxMode runs only when the dialog saved.
     * Any failure shows its message in a plain message box rather than the error dialog.
     */
    private void addNewCompany(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            SBConnection userDataConn =
                    new SBConnection(DBConnection.openConnection(Common.serverName, "__default__"));
            JDialogCreateCompany dlg = new JDialogCreateCompany(this, true, userDataConn, null);
            dlg.setVisible(true);
            userDataConn.getConnection().close();
            Company createdCompany = dlg.getCreatedCompany();
            if (createdCompany != null) {
                for (Company company : Common.companies) {
                    company.setActive(false);
                }
                createdCompany.setActive(true);
                Common.companies.add(createdCompany);
                refreshLinks();
                switchCompanyItem.setVisible(Common.companies.size() > 1);
                Common.switchCompany(createdCompany);
                if (dlg.getCreatedName() != null && !dlg.getCreatedName().isEmpty()) {
                    Messages.showInfoMessage(mainFrame, "You have successfully created the company profile \"" +
                            dlg.getCreatedName() + "\"! This is now the active company.", "Information");
                    Common.setTestCompany(false);
                }
                if (dlg.isSaved()) updateTaxMode();
            }
        } catch (Exception ex) {
            Messages.showMessage(mainFrame, "The company couldn't be created : " + ex.getMessage(), "Error");
        }
        setCursor(null);
        doneTestingMenu.setVisible(Common.isTestCompany());
        if (Common.indiaEdition) orderLicenseMenu.setVisible(!Common.isTestCompany());
    }

    /**
     * Test-menu routine: previews the invoice with id 1 using print id 1 and layout 1. A missing
     * invoice makes it return quietly; any other error is printed.
     */
    private void testJasper(ActionEvent evt) {
        JdbcConnectionSource connectionSource = Common.connection.getConnection();
        try {
            Invoice invoice = Invoice.loadById(connectionSource, 1);
            if (invoice == null) return;
            invoice.setDocumentPrintId(1);
            invoice.setLayout(1);
            ReportGenerator generator = new ReportGenerator(invoice);
            generator.previewDefault();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Test-menu routine that opens the import dialog with 1 as its second argument.
     */
    private void testExportImport(ActionEvent evt) {
        JDialogImportExcelEx importDlg = new JDialogImportExcelEx(this, 1);
        importDlg.setVisible(true);
    }

    /**
     * Test-menu copy of showProductsReport without the cursor change.
     */
    private void testNomenclator(ActionEvent evt) {
        new JDialogProductsReport(this, true, null).setVisible(true);
        Common.refreshDocumentCounts(false, false, true, false);
    }

    private void showFeedback(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new JDialogFeedback(this, true).setVisible(true);
        setCursor(null);
    }

    /**
     * Opens the GST invoice dialog when gst_activated is "true" and the classic one otherwise;
     * only the classic branch refreshes dashboard counts afterwards. Pressing the big invoice
     * button runs this too, with a null event.
     */
    private void newStandardInvoice(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if ("true".equals(Common.config.getFlag("gst_activated"))) {
            new JDialogIssueGstInvoice().setVisible(true);
        } else {
            new JDialogIssueInvoice(this, true).setVisible(true);
            Common.refreshDocumentCounts(true, true, true, false);
        }
        setCursor(null);
    }

    /**
     * Menu twin of the Company Details link; on failure it shows the exception message in a
     * message box instead of the error dialog.
     */
    private void showCompanyDetails(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            JDialogCreateCompany dlg = new JDialogCreateCompany(this, true, Common.connection,
                    Common.companyDetails);
            dlg.setCompanyNameEditable(!Common.isTestCompany());
            dlg.setVisible(true);
            if (dlg.getCreatedName() != null && !dlg.getCreatedName().isEmpty()) {
                Messages.showInfoMessage(mainFrame, "You have successfully updated the company details for \"" +
                        dlg.getCreatedName() + "\"!", "Information");
                setTitle("Sleek Bill 2021 " + "2.2.4.8".substring("2.2.4.8".indexOf(".") + 1) +
                        " - " + Common.companyDetails.getName());
            }
            if (dlg.isSaved()) updateTaxMode();
        } catch (Exception ex) {
            Messages.showMessage(mainFrame, "The company details couldn't be updated : " + ex.getMessage(), "Error");
        }
        setCursor(null);
    }

    private void showTaxes(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new JDialogTaxes(this, true).setVisible(true);
        setCursor(null);
    }

    private void showEmailConfig(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogConfigEmail configEmail = new JDialogConfigEmail(this, true);
        configEmail.setVisible(true);
        setCursor(null);
    }

    private void showClientsReport(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new JDialogClientsReport(this, true).setVisible(true);
        setCursor(null);
    }

    /**
     * Counts are refreshed after the report returns, with the flag set used by every invoice and
     * quotation flow.
     */
    private void showInvoicesReport(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new JDialogInvoicesReport(this, false).setVisible(true);
        Common.refreshDocumentCounts(true, true, true, false);
        setCursor(null);
    }

    private void showProductsReport(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new JDialogProductsReport(this, true, null).setVisible(true);
        Common.refreshDocumentCounts(false, false, true, false);
        setCursor(null);
    }

    private void addNewProduct(ActionEvent evt) {
    }

    private void testNomenclator2(ActionEvent evt) {
        new JDialogProductsReport(this, true, null).setVisible(true);
        Common.refreshDocumentCounts(false, false, true, false);
    }

    private void onInvoiceClicked(java.awt.event.MouseEvent evt) {
    }

    private void addNewCity(ActionEvent evt) {
    }

    /**
     * Only the g key opens feedback. The menu is deselected and focus moved off the menu bar
     * first, so the bar does not stay in menu mode behind the modal dialog.
     */
    private void onContactMenuKey(MenuKeyEvent evt) {
        if (evt.getKeyChar() != 'g') return;

        contactMenu.setSelected(false);
        menuBar.transferFocus();

        JDialogFeedback feedback = new JDialogFeedback(this, true);
        feedback.setVisible(true);
    }

    /**
     * Only on macOS does selecting the Contact menu open the dialog; other platforms go through
     * the mouse-click handler.
     */
    private void onContactMenuSelected(javax.swing.event.MenuEvent evt) {
        if (!SBConstants.isMac) return;

        contactMenu.setSelected(false);
        menuBar.transferFocus();

        JDialogFeedback feedback = new JDialogFeedback(this, true);
        feedback.setVisible(true);
    }

    /**
     * Opens feedback after a synthetic click. The Robot clicks 100 pixels right and down from the
     * frame's top-left corner, puts the pointer back where the user clicked, and a single-shot 500
     * ms Swing timer then shows the dialog on the event thread. An AWTException from creating the
     * Robot is printed and nothing opens.
     */
    private void openFeedbackByRobot(MouseEvent evt) {
        try {
            // click inside the window to close the menu, then open the dialog shortly after
            Robot robot = new Robot();
            Rectangle rct = this.getBounds();
            robot.mouseMove(rct.x + 100, rct.y + 100);
            robot.mousePress(InputEvent.BUTTON1_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_MASK);
            robot.mouseMove(evt.getXOnScreen(), evt.getYOnScreen());
            Timer timer = new Timer(500, new ActionListener() {public void actionPerformed(ActionEvent e) {
                JDialogFeedback feedback = new JDialogFeedback(mainFrame, true);
                feedback.setVisible(true);
            }});
            timer.setRepeats(false);
            timer.start();
        } catch (AWTException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs before Swing applies the default close operation, so setting that operation here
     * decides whether this very close exits. The steps are a one-time feedback dialog, a one-time
     * macOS install page, an activation page, then the backup reminder; a test company returns
     * after the install step and skips the last two.
     */
    private void onWindowClosing(java.awt.event.WindowEvent evt) {
        // Feedback is requested only while sent_feedback and first_close are both "false";
        // first_close is then set to "true" so later closes skip it.
        if (Common.config.getFlag("sent_feedback").equals("false") &&
            Common.config.getFlag("first_close").equals("false")
            ) {
            JDialogFeedback feedback = new JDialogFeedback(this, true);
            feedback.setVisible(true);
            Common.config.setFlag("first_close", "true");
        }
        // On macOS, a "typ" setting of "false" opens an installation page once; the setting is
        // then stored as "true" in sb.properties, relative to the working directory, so later
        // closes skip it.
        if (SBConstants.isMac &&
                Common.settings.containsKey("typ") &&
                Common.settings.get("typ").equals("false")
                ) {
            if (Desktop.isDesktopSupported()) {
                try {
                    SBDesktop.browse(new URI(
                            (Common.indiaEdition ? "http://www.vendor-india.example/installation-complete.html"
                            : "http://www.vendor-global.example/installation-complete/"
                            ) + "?version=1" +
                                    "&ref=" + Common.settings.getProperty("rf") +
                                    "&ic=0"
                    ));

                    Common.settings.setProperty("typ", "true");
                    File propertiesFile = new File("sb.properties");
                    OutputStream out = new FileOutputStream( propertiesFile );
                    Common.settings.store(out, "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // The test company never triggers the activation page or the backup reminder.
        if (Common.isTestCompany()) return;
        // An "activated" flag of "true" opens the activation page with product and client ids, the
        // rf referral setting and, in the India edition, the license flag; the flag is then reset
        // so the page opens once.
        if (Common.config.getFlag("activated").equals("true")) {
            if (Desktop.isDesktopSupported()) {
                try {
                    SBDesktop.browse(new URI(
                            (Common.indiaEdition ? "http://www.vendor-india.example/activation-complete.html"
                                    : "http://www.vendor-global.example/activation-complete/"
                                    ) + "?pi=" + Common.getProductId() +
                                    "&ci=" + Common.getClientId() +
                                    "&ref=" + Common.settings.getProperty("rf") +
                                    (Common.indiaEdition ? "&license=" + Common.config.getFlag("india") : "")
                    ));

                    Common.config.setFlag("activated", "false");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Days since the last backup, or days since creation when getNumberOfDaysSinceLastSave
        // returns a negative value.
        int save = Common.getNumberOfDaysSinceLastSave();
        int nr_zile = save < 0 ? Common.getNumberOfDaysSinceCreation() : save;

        // The close operation is reset to exit on every close, so an earlier cancel does not keep
        // the window from closing later.
        setDefaultCloseOperation(JDialog.EXIT_ON_CLOSE);
        // From seven days on the user is asked: option 0 runs a backup and the window then exits,
        // option 2 cancels this close, and any other answer exits without a backup. At 6 days
        // nothing is asked.
        if (nr_zile >= 7) {
            int option = Messages.askInfoQuestion(
                    this,
                    "Warning! You haven't performed a data backup for " +
                            nr_zile + " days. We highly recommend that you back up your data." +
                            "\nWould you like to do that now?" +
                            "\n(Select Cancel in order not to close the program.)",
                    "Warning "
            );
            if (option == 0) {
                new BackupRestore(this, Dialog.ModalityType.APPLICATION_MODAL, true, false);
            } else if (option == 2) {
                setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            }
        }
    }

    /**
     * Counts are refreshed after both the GST and the classic quotation dialogs.
     */
    private void newQuotation(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if ("true".equals(Common.config.getFlag("gst_activated"))) {
            new JDialogIssueGstEstimate().setVisible(true);
        } else {
            new JDialogIssueEstimate(mainFrame, true).setVisible(true);
        }

        Common.refreshDocumentCounts(true, true, true, false);
        setCursor(null);
    }

    private void showQuotationsReport(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new JDialogEstimatesReport(this, false).setVisible(true);
        Common.refreshDocumentCounts(true, true, true, false);
        setCursor(null);
    }

    /**
     * Each dashboard button swaps between its -normal and -hover image on enter and exit; the
     * image is loaded again from disk every time.
     */
    private void onInvoiceEntered(java.awt.event.MouseEvent evt) {
        invoiceLabel.setIcon(new ImageIcon("./images/buttons/i-hover.png"));
    }

    private void onInvoiceExited(java.awt.event.MouseEvent evt) {
        invoiceLabel.setIcon(new ImageIcon("./images/buttons/i-normal.png"));
    }

    private void onInvoicePressed(java.awt.event.MouseEvent evt) {
        // Button presses reuse the menu actions by passing a null ActionEvent, which none of those
        // methods reads.
        newStandardInvoice((ActionEvent) null);
    }

    private void onInvoiceReleased(java.awt.event.MouseEvent evt) {
    }

    private void onQuotationClicked(java.awt.event.MouseEvent evt) {
    }

    private void onQuotationEntered(java.awt.event.MouseEvent evt) {
        quotationLabel.setIcon(new ImageIcon("./images/buttons/q-hover.png"));
    }

    private void onQuotationExited(java.awt.event.MouseEvent evt) {
        quotationLabel.setIcon(new ImageIcon("./images/buttons/q-normal.png"));
    }

    private void onQuotationPressed(java.awt.event.MouseEvent evt) {
        newQuotation((ActionEvent) null);
    }

    private void onQuotationReleased(java.awt.event.MouseEvent evt) {
    }

    /**
     * Off macOS the entry is deselected and its empty popup hidden before the Robot step.
     * finishTesting then runs from a single-shot 500 ms timer on the event thread; an AWTException
     * from the Robot is printed and testing is not finished.
     */
    private void onDoneTestingClicked(java.awt.event.MouseEvent evt) {
        if (!SBConstants.isMac) {
            doneTestingMenu.setSelected(false);
            doneTestingMenu.getPopupMenu().setVisible(false);
        }
        try {
            // click inside the window to close the menu, then continue shortly after
            Robot robot = new Robot();
            Rectangle rct = this.getBounds();
            robot.mouseMove(rct.x + 100, rct.y + 100);
            robot.mousePress(InputEvent.BUTTON1_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_MASK);
            robot.mouseMove(evt.getXOnScreen(), evt.getYOnScreen());
            Timer timer = new Timer(500, new ActionListener() {public void actionPerformed(ActionEvent e) {
                finishTesting();
            }});
            timer.setRepeats(false);
            timer.start();
        } catch (AWTException ex) {
            ex.printStackTrace();
        }
    }

    private void onDoneTestingExited(java.awt.event.MouseEvent evt) {
    }

    private void onDoneTestingEntered(java.awt.event.MouseEvent evt) {
    }

    /**
     * macOS path: selecting the menu itself finishes testing, after deselecting it and hiding the
     * empty popup.
     */
    private void onDoneTestingMenuSelected(javax.swing.event.MenuEvent evt) {
        if (!SBConstants.isMac) return;

        doneTestingMenu.setSelected(false);
        doneTestingMenu.getPopupMenu().setVisible(false);

        finishTesting();
    }

    /**
     * The d key, also the menu's mnemonic, finishes testing; other keys are ignored.
     */
    private void onDoneTestingMenuKey(MenuKeyEvent evt) {
        if (evt.getKeyChar() != 'd') return;

        doneTestingMenu.setSelected(false);

        finishTesting();
    }

    /**
     * The non-India edition opens the purchase page for the current company; the India edition
     * opens the plan chooser.
     */
    private void onOrderLicenseClicked(MouseEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (!Common.indiaEdition) {
            Common.openPurchasePage(Common.currentCompany, Common.connection);
        } else {
            new JDialogChoosePlan(mainFrame, true).setVisible(true);
        }
        setCursor(null);
    }

    /**
     * Same action triggered by menu selection, but only on macOS.
     */
    private void onOrderLicenseMenuSelected(javax.swing.event.MenuEvent evt) {
        if (!SBConstants.isMac) return;

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (!Common.indiaEdition) {
            Common.openPurchasePage(Common.currentCompany, Common.connection);
        } else {
            new JDialogChoosePlan(mainFrame, true).setVisible(true);
        }
        setCursor(null);
    }

    /**
     * Menu twin of the Preferences link, with the same saved-only refresh of purchase reports and
     * the low-stock badge.
     */
    private void showPreferences(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogFlags df = new JDialogFlags(mainFrame, true, null);
        df.setVisible(true);
        if (df.isSaved()) {
            refreshPurchaseReports();
            setVisibleLowStockItemLabels(Common.isLowStockEnabled());
            if (Common.isLowStockEnabled()) setLowStockItemsCount(Stock.getLowStockItemsCount());
        }
        setCursor(null);
    }

    /**
     * The logo box defaults to 260 by 83 pixels and becomes 170 by 100 when the most recent
     * invoice layout is 3. Any error reading the layout is swallowed and the default size stays.
     */
    private void showLogoSetup(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        int logoWidth = 260;
        int logoHeight = 83;
        try {
            if (3 == Invoice.latestLayout(Common.connection.getConnection())) {
                logoWidth = 170;
                logoHeight = 100;
            }
        } catch (Exception e) {}
        new JDialogLogoGenerator(
                mainFrame,
                true,
                true, Common.companyDetails.getLogo(),
                logoWidth, logoHeight
        ).setVisible(true);
        setCursor(null);
    }

    /**
     * Clearing the selected path closes any open menu when the frame loses activation, for example
     * when a dialog or another window takes over.
     */
    private void onWindowDeactivated(java.awt.event.WindowEvent evt) {
        MenuSelectionManager.defaultManager().clearSelectedPath();
    }

    /**
     * The license gate shared by the premium document actions: any india flag other than "free"
     * counts as paid. A free user sees two buttons where index 1, Go Premium, opens registration;
     * either way the action stops. With GST on this opens the GST invoice dialog with type "b",
     * the same as Bill of Supply; otherwise the classic dialog with "t".
     */
    private void newTaxInvoice(ActionEvent evt) {
        boolean bPaid = !Common.config.getFlag("india").equals("free");

        if (!bPaid) {
            if (1 == Messages.askOptions(
                    null,
                    "<html><center>This is a Premium only feature.</center></html>",
                    "Information",
                    new String[]{"Cancel", "Go Premium"},
                    "Go Premium"
            )) {
                new JDialogRegister(new JDialog(), true, true).setVisible(true);
            }
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if ("true".equals(Common.config.getFlag("gst_activated"))) {
            JDialogIssueGstInvoice invoiceDlg = new JDialogIssueGstInvoice();
            invoiceDlg.setDocumentType("b");
            invoiceDlg.setVisible(true);
        } else {
            JDialogIssueInvoice dlg = new JDialogIssueInvoice(mainFrame, true);
            dlg.setDocumentType("t");
            dlg.setVisible(true);
        }
        Common.refreshDocumentCounts(true, true, true, false);
        setCursor(null);
    }

    /**
     * Same license gate as newTaxInvoice, then always the classic invoice dialog with type "r";
     * updateTaxMode hides its menu item and button under GST.
     */
    private void newRetailInvoice(ActionEvent evt) {
        boolean bPaid = !Common.config.getFlag("india").equals("free");

        if (!bPaid) {
            if (1 == Messages.askOptions(
                    null,
                    "<html><center>This is a Premium only feature.</center></html>",
                    "Information",
                    new String[]{"Cancel", "Go Premium"},
                    "Go Premium"
            )) {
                new JDialogRegister(new JDialog(), true, true).setVisible(true);
            }
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogIssueInvoice dlg = new JDialogIssueInvoice(mainFrame, true);
        dlg.setDocumentType("r");
        dlg.setVisible(true);
        Common.refreshDocumentCounts(true, true, true, false);
        setCursor(null);
    }

    /**
     * Same license gate, then the classic invoice dialog with type "e"; its entry points are also
     * hidden under GST.
     */
    private void newExciseInvoice(ActionEvent evt) {
        boolean bPaid = !Common.config.getFlag("india").equals("free");

        if (!bPaid) {
            if (1 == Messages.askOptions(
                    null,
                    "<html><center>This is a Premium only feature.</center></html>",
                    "Information",
                    new String[]{"Cancel", "Go Premium"},
                    "Go Premium"
            )) {
                new JDialogRegister(new JDialog(), true, true).setVisible(true);
            }
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogIssueInvoice dlg = new JDialogIssueInvoice(mainFrame, true);
        dlg.setDocumentType("e");
        dlg.setVisible(true);
        Common.refreshDocumentCounts(true, true, true, false);
        setCursor(null);
    }

    /**
     * Same license gate; the estimate dialog, GST or classic, opens with type "p".
     */
    private void newProformaInvoice(ActionEvent evt) {
        boolean bPaid = !Common.config.getFlag("india").equals("free");

        if (!bPaid) {
            if (1 == Messages.askOptions(
                    null,
                    "<html><center>This is a Premium only feature.</center></html>",
                    "Information",
                    new String[]{"Cancel", "Go Premium"},
                    "Go Premium"
            )) {
                new JDialogRegister(new JDialog(), true, true).setVisible(true);
            }
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if ("true".equals(Common.config.getFlag("gst_activated"))) {
            JDialogIssueGstEstimate dlg = new JDialogIssueGstEstimate();
            dlg.setDocumentType("p");
            dlg.setVisible(true);
        } else {
            JDialogIssueEstimate dlg = new JDialogIssueEstimate(mainFrame, true);
            dlg.setDocumentType("p");
            dlg.setVisible(true);
        }
        Common.refreshDocumentCounts(true, true, true, false);
        setCursor(null);
    }

    private void onProformaEntered(java.awt.event.MouseEvent evt) {
        proformaLabel.setIcon(new ImageIcon("./images/buttons/p-hover.png"));
    }

    private void onProformaExited(java.awt.event.MouseEvent evt) {
        proformaLabel.setIcon(new ImageIcon("./images/buttons/p-normal.png"));
    }

    private void onProformaPressed(java.awt.event.MouseEvent evt) {
        newProformaInvoice((ActionEvent) null);
    }

    /**
     * Under GST the tax-invoice button doubles as Bill of Supply, so its hover image follows
     * gst_activated, matching the normal image that updateTaxMode sets.
     */
    private void onTaxInvoiceEntered(java.awt.event.MouseEvent evt) {
        if ("true".equals(Common.config.getFlag("gst_activated"))) {
            taxInvoiceLabel.setIcon(new ImageIcon("./images/buttons/supply-hover.png"));
        } else {
            taxInvoiceLabel.setIcon(new ImageIcon("./images/buttons/ti-hover.png"));
        }
    }

    private void onTaxInvoiceExited(java.awt.event.MouseEvent evt) {
        if ("true".equals(Common.config.getFlag("gst_activated"))) {
            taxInvoiceLabel.setIcon(new ImageIcon("./images/buttons/supply-normal.png"));
        } else {
            taxInvoiceLabel.setIcon(new ImageIcon("./images/buttons/ti-normal.png"));
        }
    }

    private void onTaxInvoicePressed(java.awt.event.MouseEvent evt) {
        newTaxInvoice((ActionEvent) null);
    }

    private void onRetailEntered(java.awt.event.MouseEvent evt) {
        retailInvoiceLabel.setIcon(new ImageIcon("./images/buttons/ri-hover.png"));
    }

    private void onRetailExited(java.awt.event.MouseEvent evt) {
        retailInvoiceLabel.setIcon(new ImageIcon("./images/buttons/ri-normal.png"));
    }

    private void onRetailPressed(java.awt.event.MouseEvent evt) {
        newRetailInvoice((ActionEvent) null);
    }

    private void onExciseEntered(java.awt.event.MouseEvent evt) {
        exciseInvoiceLabel.setIcon(new ImageIcon("./images/buttons/ei-hover.png"));
    }

    private void onExciseExited(java.awt.event.MouseEvent evt) {
        exciseInvoiceLabel.setIcon(new ImageIcon("./images/buttons/ei-normal.png"));
    }

    private void onExcisePressed(java.awt.event.MouseEvent evt) {
        newExciseInvoice((ActionEvent) null);
    }

    private void onDeliveryNoteEntered(java.awt.event.MouseEvent evt) {
        deliveryNoteLabel.setIcon(new ImageIcon("./images/buttons/dn-hover.png"));
    }

    private void onDeliveryNoteExited(java.awt.event.MouseEvent evt) {
        deliveryNoteLabel.setIcon(new ImageIcon("./images/buttons/dn-normal.png"));
    }

    private void onDeliveryNotePressed(java.awt.event.MouseEvent evt) {
        newDeliveryNote((ActionEvent) null);
    }

    /**
     * Same license gate; delivery notes use the estimate dialogs with type "c".
     */
    private void newDeliveryNote(ActionEvent evt) {
        boolean bPaid = !Common.config.getFlag("india").equals("free");

        if (!bPaid) {
            if (1 == Messages.askOptions(
                    null,
                    "<html><center>This is a Premium only feature.</center></html>",
                    "Information",
                    new String[]{"Cancel", "Go Premium"},
                    "Go Premium"
            )) {
                new JDialogRegister(new JDialog(), true, true).setVisible(true);
            }
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if ("true".equals(Common.config.getFlag("gst_activated"))) {
            JDialogIssueGstEstimate dn = new JDialogIssueGstEstimate();
            dn.setDocumentType("c");
            dn.setVisible(true);
        } else {
            JDialogIssueEstimate dn = new JDialogIssueEstimate(mainFrame, true);
            dn.setDocumentType("c");
            dn.setVisible(true);
        }
        Common.refreshDocumentCounts(true, true, true, false);
        setCursor(null);
    }

    private void showVendorsReport(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new JDialogVendorsReport(this, true).setVisible(true);
        setCursor(null);
    }

    /**
     * Purchase-order flows refresh counts with one flag set and bill flows with another; each menu
     * item and its button use the same set.
     */
    private void showPurchaseOrdersReport(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new JDialogPurchaseOrdersReport(this, false).setVisible(true);
        Common.refreshDocumentCounts(false, true, false, true);
        setCursor(null);
    }

    private void newPurchaseOrder(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if ("true".equals(Common.config.getFlag("gst_activated"))) {
            new JDialogIssueGstPurchaseOrder(this, true).setVisible(true);
        } else {
            new JDialogIssuePurchaseOrder(this, true).setVisible(true);
        }
        Common.refreshDocumentCounts(false, true, false, true);
        setCursor(null);
    }

    private void newBill(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if ("true".equals(Common.config.getFlag("gst_activated"))) {
            new JDialogIssueGstBill(this, true).setVisible(true);
        } else {
            new JDialogIssueBill(this, true).setVisible(true);
        }
        Common.refreshDocumentCounts(false, false, true, true);
        setCursor(null);
    }

    private void showBillsReport(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new JDialogBillsReport(this, true).setVisible(true);
        Common.refreshDocumentCounts(false, false, true, true);
        setCursor(null);
    }

    private void onPurchaseOrderEntered(java.awt.event.MouseEvent evt) {
        purchaseOrderLabel.setIcon(new ImageIcon("./images/buttons/po-hover.png"));
    }

    private void onPurchaseOrderExited(java.awt.event.MouseEvent evt) {
        purchaseOrderLabel.setIcon(new ImageIcon("./images/buttons/po-normal.png"));
    }

    /**
     * Repeats newPurchaseOrder inline instead of calling it, so a change to one must be mirrored
     * in the other.
     */
    private void onPurchaseOrderPressed(java.awt.event.MouseEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if ("true".equals(Common.config.getFlag("gst_activated"))) {
            new JDialogIssueGstPurchaseOrder(this, true).setVisible(true);
        } else {
            new JDialogIssuePurchaseOrder(mainFrame, true).setVisible(true);
        }
        Common.refreshDocumentCounts(false, true, false, true);
        setCursor(null);
    }

    private void onBillEntered(java.awt.event.MouseEvent evt) {
        billLabel.setIcon(new ImageIcon("./images/buttons/bill-hover.png"));
    }

    private void onBillExited(java.awt.event.MouseEvent evt) {
        billLabel.setIcon(new ImageIcon("./images/buttons/bill-normal.png"));
    }

    /**
     * Repeats newBill inline, with the same GST choice and count refresh; changes must be mirrored
     * in both.
     */
    private void onBillPressed(java.awt.event.MouseEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if ("true".equals(Common.config.getFlag("gst_activated"))) {
            new JDialogIssueGstBill(mainFrame, true).setVisible(true);
        } else {
            new JDialogIssueBill(mainFrame, true).setVisible(true);
        }
        Common.refreshDocumentCounts(false, false, true, true);
        setCursor(null);
    }

    /**
     * Opens GST registration on mouse click, since the menu has no items to select.
     */
    private void onGstRegistrationClicked(java.awt.event.MouseEvent evt) {
        JDialogGstRegistration gst = new JDialogGstRegistration(mainFrame, true);
        gst.setVisible(true);
    }

    /**
     * Gets the test company from JDialogInitial.prepareTestCompany, announces mock-data mode and
     * opens it unless it is already current by name, then brings its sample data up to date before
     * marking test mode. The menus then switch to test mode: done-testing shown, switch-to-test
     * hidden, and company switching offered whenever any real company exists.
     */
    private void switchToTestCompany(ActionEvent evt) {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Company selectedCompany = JDialogInitial.prepareTestCompany();
            if (selectedCompany != null) {
                Messages.showInfoHtmlMessage(
                        mainFrame,
                        "<html>You opted to use Sleek Bill with the set of predefined mock data.<br>" +
                                "The documents issued in this mode are sample documents.</html>",
                        "Information"
                );
            }
            if (selectedCompany != null && !selectedCompany.getName().equals(
                    Common.currentCompany.getName())
            ) {
                Common.openCompany(selectedCompany, true, true);
            }
            upgradeTestDatabase();
            Common.setTestCompany(true);
            refreshPurchaseReports();
            doneTestingMenu.setVisible(true);
            switchToTestItem.setVisible(false);
            switchCompanyItem.setVisible(Common.companies.size() > 0);
            checkTaxationType();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            setCursor(null);
        }
    }

    /**
     * Bill of Supply is always a GST invoice with type "b", behind the same license gate, and
     * refreshes no counts.
     */
    private void newBillOfSupply(ActionEvent evt) {
        boolean paid = !Common.config.getFlag("india").equals("free");
        if (!paid) {
            if (1 == Messages.askOptions(
                    null,
                    "<html><center>This is a Premium only feature.</center></html>",
                    "Information",
                    new String[]{"Cancel", "Go Premium"},
                    "Go Premium"
            )) {
                new JDialogRegister(new JDialog(), true, true).setVisible(true);
            }
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogIssueGstInvoice invoiceDlg = new JDialogIssueGstInvoice();
        invoiceDlg.setDocumentType("b");
        invoiceDlg.setVisible(true);
        setCursor(null);
    }

    /**
     * Credit notes need the india flag to be exactly "premium". Otherwise an HTML warning offers
     * Activate Inventory at index 1, which opens registration with a license list built from the
     * current level; a premium user gets the GST or classic credit-note dialog and a count
     * refresh.
     */
    private void onCreditNoteClicked(java.awt.event.MouseEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        boolean premium = Common.config.getFlag("india").equals("premium");
        if (!premium) {
            if (1 == Messages.askHtmlWarningOptions(
                    null,
                    "This feature is only available with Inventory license.<br /><a href=\"https://www.vendor-india.example/upgrade-inventory-lp.html?utm_source=upgrade-inv-link&utm_medium=product&utm_campaign=upgrade\">View benefits of upgrading.</a>",
                    "Information",
                    new String[]{"Cancel", "Activate Inventory"},
                    "Go Premium Inventory"
            )) {
                // The offered list depends on the current level: free gets both PREMIUM and
                // PREMIUM + Inventory with the second, index 1, preselected; paid gets only the
                // inventory upgrade at index 0; any other value passes a null list.
                String[] licenses = null;
                int selected = 0;
                String india = Common.config.getFlag("india");
                if (india.equals("free")) {
                    // String.replace swaps every lowercase x in the template for the price, so a
                    // price of "999" gives "PREMIUM + Inventory Yearly - 999 INR"; a template must
                    // therefore hold no other lowercase x.
                    String yearlyInventory = "PREMIUM + Inventory Yearly - x INR".replace("x", Common.premiumInventoryPrice);
                    String yearly = "PREMIUM Yearly - x INR".replace("x", Common.yearlyPrice);
                    licenses = new String[]{yearly, yearlyInventory};
                    selected = 1;
                } else if (india.equals("paid")) {
                    String yearlyOnlyInventory =
                            "Inventory Upgrade Yearly - x INR".replace("x", Common.inventoryUpgradePrice);
                    licenses = new String[]{yearlyOnlyInventory};
                }
                new JDialogRegister(new JDialog(), true, licenses, selected).setVisible(true);
            }
        } else if (premium) {
            if ("true".equals(Common.config.getFlag("gst_activated"))) {
                JDialogIssueGstCreditNote dlg = new JDialogIssueGstCreditNote(mainFrame, true);
                dlg.setVisible(true);
            } else {
                JDialogIssueCreditNote dlg = new JDialogIssueCreditNote(mainFrame, true);
                dlg.setVisible(true);
            }
            Common.refreshDocumentCounts(false, false, true, false);
        }
        setCursor(null);
    }

    private void onCreditNoteExited(java.awt.event.MouseEvent evt) {
        creditNoteLabel.setIcon(new ImageIcon("./images/buttons/cn-normal.png"));
    }

    private void onCreditNoteEntered(java.awt.event.MouseEvent evt) {
        creditNoteLabel.setIcon(new ImageIcon("./images/buttons/cn-hover.png"));
    }

    /**
     * The menu item reuses the button handler with a null MouseEvent, which the handler does not
     * read.
     */
    private void newCreditNoteFromMenu(ActionEvent evt) {
        onCreditNoteClicked((MouseEvent) null);
    }

    /**
     * Same premium check and upgrade offer as credit notes; a premium user gets the GST or classic
     * debit-note dialog, and no counts are refreshed afterwards.
     */
    private void onDebitNoteClicked(java.awt.event.MouseEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        boolean premium = Common.config.getFlag("india").equals("premium");
        if (!premium) {
            if (1 == Messages.askHtmlWarningOptions(
                    null,
                    "This feature is only available with Inventory license.<br /><a href=\"https://www.vendor-india.example/upgrade-inventory-lp.html?utm_source=upgrade-inv-link&utm_medium=product&utm_campaign=upgrade\">View benefits of upgrading.</a>",
                    "Information",
                    new String[]{"Cancel", "Activate Inventory"},
                    "Go Premium Inventory"
            )) {
                String[] licenses = null;
                int selected = 0;
                String india = Common.config.getFlag("india");
                if (india.equals("free")) {
                    String yearlyInventory = "PREMIUM + Inventory Yearly - x INR".replace("x", Common.premiumInventoryPrice);
                    String yearly = "PREMIUM Yearly - x INR".replace("x", Common.yearlyPrice);
                    licenses = new String[]{yearly, yearlyInventory};
                    selected = 1;
                } else if (india.equals("paid")) {
                    String yearlyOnlyInventory =
                            "Inventory Upgrade Yearly - x INR".replace("x", Common.inventoryUpgradePrice);
                    licenses = new String[]{yearlyOnlyInventory};
                }
                new JDialogRegister(new JDialog(), true, licenses, selected).setVisible(true);
            }
        } else if (premium) {
            if ("true".equals(Common.config.getFlag("gst_activated"))) {
                JDialogIssueGstDebitNote dlg = new JDialogIssueGstDebitNote(mainFrame, true);
                dlg.setVisible(true);
            } else {
                JDialogIssueDebitNote dlg = new JDialogIssueDebitNote(mainFrame, true);
                dlg.setVisible(true);
            }
        }
        setCursor(null);
    }

    private void onDebitNoteExited(java.awt.event.MouseEvent evt) {
        debitNoteLabel.setIcon(new ImageIcon("./images/buttons/db-normal.png"));
    }

    private void onDebitNoteEntered(java.awt.event.MouseEvent evt) {
        debitNoteLabel.setIcon(new ImageIcon("./images/buttons/db-hover.png"));
    }

    private void showCreditNotesReport(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new JDialogCreditNotesReport(this, true).setVisible(true);
        Common.refreshDocumentCounts(false, false, true, false);
        setCursor(null);
    }

    /**
     * Opens the inventory and sales report; its menu item is visible only while GST is active.
     */
    private void showInventorySalesReport(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogSalesReport dlg = new JDialogSalesReport(this, true);
        dlg.setVisible(true);
        setCursor(null);
    }

    private void onUnpaidEntered(java.awt.event.MouseEvent evt) {
        unpaidIconLabel.setIcon(new ImageIcon("./images/buttons/main/1_hover.png"));
    }

    private void onUnpaidExited(java.awt.event.MouseEvent evt) {
        unpaidIconLabel.setIcon(new ImageIcon("./images/buttons/main/1_.png"));
    }

    /**
     * Opens the invoices report pre-filtered to "Unpaid/Partial", then refreshes counts with the
     * invoice flag set.
     */
    private void onUnpaidClicked(java.awt.event.MouseEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new JDialogInvoicesReport(this, false, "Unpaid/Partial").setVisible(true);
        Common.refreshDocumentCounts(true, true, true, false);
        setCursor(null);
    }

    private void onOverdueEntered(java.awt.event.MouseEvent evt) {
        overdueIconLabel.setIcon(new ImageIcon("./images/buttons/main/2_hover.png"));
    }

    private void onOverdueExited(java.awt.event.MouseEvent evt) {
        overdueIconLabel.setIcon(new ImageIcon("./images/buttons/main/2_.png"));
    }

    private void onOverdueClicked(java.awt.event.MouseEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new JDialogEstimatesReport(this, false, "").setVisible(true);
        Common.refreshDocumentCounts(true, true, true, false);
        setCursor(null);
    }

    private void onLowStockEntered(java.awt.event.MouseEvent evt) {
        lowStockIconLabel.setIcon(new ImageIcon("./images/buttons/main/3_hover.png"));
    }

    private void onLowStockExited(java.awt.event.MouseEvent evt) {
        lowStockIconLabel.setIcon(new ImageIcon("./images/buttons/main/3_.png"));
    }

    /**
     * Passes the low-stock threshold minus one, as text, to the products report: a low_stock_value
     * of "5" becomes "4". A value that is not a decimal number makes the BigDecimal constructor
     * throw NumberFormatException before the dialog opens.
     */
    private void onLowStockClicked(java.awt.event.MouseEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        BigDecimal lowStock = new BigDecimal(Common.config.getFlag("low_stock_value"));
        new JDialogProductsReport(
                this, true, lowStock.subtract(BigDecimal.ONE).toString()
        ).setVisible(true);
        Common.refreshDocumentCounts(false, false, true, false);
        setCursor(null);
    }

    private void onUnpaidBillsEntered(java.awt.event.MouseEvent evt) {
        unpaidBillsIconLabel.setIcon(new ImageIcon("./images/buttons/main/4_hover.png"));
    }

    private void onUnpaidBillsExited(java.awt.event.MouseEvent evt) {
        unpaidBillsIconLabel.setIcon(new ImageIcon("./images/buttons/main/4_.png"));
    }

    /**
     * Opens the bills report pre-filtered to "Unpaid/Partial", then refreshes counts with the bill
     * flag set.
     */
    private void onUnpaidBillsClicked(java.awt.event.MouseEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new JDialogBillsReport(this, true, "Unpaid/Partial").setVisible(true);
        Common.refreshDocumentCounts(false, false, true, true);
        setCursor(null);
    }

    private void newDebitNoteFromMenu(ActionEvent evt) {
        onDebitNoteClicked((MouseEvent) null);
    }

    private void showDebitNotesReport(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new JDialogDebitNotesReport(this, true).setVisible(true);
        setCursor(null);
    }

    /**
     * Payments have no license gate and no GST variant, and refresh no counts.
     */
    private void newPayment(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new JDialogIssuePayment(this, true).setVisible(true);
        setCursor(null);
    }

    private void onPaymentPressed(java.awt.event.MouseEvent evt) {
        newPayment((ActionEvent) null);
    }

    private void onPaymentExited(java.awt.event.MouseEvent evt) {
        paymentLabel.setIcon(new ImageIcon("./images/buttons/payment-normal.png"));
    }

    private void onPaymentEntered(java.awt.event.MouseEvent evt) {
        paymentLabel.setIcon(new ImageIcon("./images/buttons/payment-hover.png"));
    }

    private void onExpensePressed(java.awt.event.MouseEvent evt) {
        newExpense((ActionEvent) null);
    }

    private void onExpenseExited(java.awt.event.MouseEvent evt) {
        expenseLabel.setIcon(new ImageIcon("./images/buttons/expense-normal.png"));
    }

    private void onExpenseEntered(java.awt.event.MouseEvent evt) {
        expenseLabel.setIcon(new ImageIcon("./images/buttons/expense-hover.png"));
    }

    /**
     * Expenses always use the GST expense dialog whatever gst_activated says;
     * refreshPurchaseReports shows the expense entry points only for the premium level.
     */
    private void newExpense(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new JDialogIssueGstExpense(this, true).setVisible(true);
        setCursor(null);
    }

    /**
     * The ad opens Common.adUrl in the browser only when it is non-null and non-empty; a malformed
     * URL is printed and nothing opens.
     */
    private void onFreeLicenseClicked(MouseEvent evt) {
        if (Common.adUrl != null && !"".equals(Common.adUrl)) {
            try {
                SBDesktop.browse(new URL(Common.adUrl).toURI());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void showExpensesReport(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new JDialogExpensesReport(this, true).setVisible(true);
        setCursor(null);
    }

    /**
     * Brings the application to a usable company at start-up and when finishTesting's create
     * dialog is cancelled. With no companies it loops over JDialogInitial until a company is
     * created, the test company is chosen or a restore is reported; with one it switches to it;
     * with several the chooser runs. It then shows pending release notes once, settles taxation,
     * may show tips and applies purchase and tax visibility. An exception in the company part
     * shows its message and the later steps still run.
     */
    private void initializeCompanies() {
        // Every run starts outside test mode; the test branch below turns it back on, and
        // refreshLinks later re-evaluates the done-testing menu.
        Common.setTestCompany(false);
        this.doneTestingMenu.setVisible(!Common.isTestCompany());
        if (Common.indiaEdition) this.orderLicenseMenu.setVisible(!Common.isTestCompany());
        try {
            if (Common.companies.isEmpty()) {
                JDialogInitial jdi = new JDialogInitial(mainFrame, true);
                jdi.setVisible(true);
                Company createdCompany = null;
                while (createdCompany == null) {
                    // isFolosit, isTest and isRestaurat report which start choice was taken. A
                    // create attempt can fail or be cancelled, leaving createdCompany null so the
                    // loop continues.
                    if (jdi.isFolosit()) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        try {
                            SBConnection userDataConn = new SBConnection(
                                    DBConnection.openConnection(
                                            Common.serverName,
                                            "__default__"
                                    )
                            );
                            JDialogCreateCompany dlg = new JDialogCreateCompany(mainFrame, true, userDataConn, null);
                            dlg.setVisible(true);
                            userDataConn.getConnection().close();
                            createdCompany = dlg.getCreatedCompany();
                            if (createdCompany != null) {
                                for (Company company : Common.companies) {
                                    company.setActive(false);
                                }
                                createdCompany.setActive(true);
                                Common.companies.add(createdCompany);
                                Common.switchCompany(createdCompany);
                                if (dlg.getCreatedName() != null && !dlg.getCreatedName().isEmpty()) {
                                    Messages.showInfoMessage(mainFrame, "You have successfully created the company profile \"" +
                                            dlg.getCreatedName() + "\"! This is now the active company.", "Information");
                                    Common.setTestCompany(false);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Messages.showMessage(mainFrame, "The company couldn't be created : " + ex.getMessage(), "Error");
                        }
                        setCursor(null);
                    }
                    // The test choice opens the test company unless it is already current by name,
                    // updates its sample data and leaves the loop even though no company was
                    // created.
                    if (jdi.isTest()) {
                        Company selectedCompany = Company.getTestCompany();
                        if (selectedCompany != null) {
                            Messages.showInfoHtmlMessage(
                                    mainFrame,
                                    "<html>You opted to use Sleek Bill with the set of predefined mock data.<br>" +
                                            "The documents issued in this mode are sample documents.</html>",
                                    "Information"
                            );
                        }
                        if (selectedCompany != null && (Common.currentCompany == null || !selectedCompany.getName().equals(
                                Common.currentCompany.getName()))
                        ) {
                            Common.openCompany(selectedCompany, true, true);
                        }
                        upgradeTestDatabase();
                        Common.setTestCompany(true);
                        break;
                    } else if (jdi.isRestaurat()) {
                        break;
                    } else if (createdCompany == null && !jdi.isTest() && !jdi.isRestaurat()) {
                        jdi = new JDialogInitial(mainFrame, true);
                        jdi.setVisible(true);
                    }
                }
            } else if (Common.companies.size() == 1) {
                Company company = Common.companies.get(0);
                // If switching to the single company fails, the initial dialog is shown once,
                // without the loop used for an empty list.
                boolean switched = Common.switchCompany(company);
                if (switched) {
                    checkFiscalYear();
                } else {
                    JDialogInitial jdi = new JDialogInitial(mainFrame, true);
                    jdi.setVisible(true);
                }
            } else if (Common.companies.size() > 1) {
                chooseCompany(false);
            }
            // This reveals the dashboard that the constructor left hidden.
            refreshLinks();
        } catch (Exception ex) {
            Messages.showMessage(mainFrame, ex.getMessage(), "Error");
        }
        try {
            // Release notes are read from the __default__ database. Once shown, the show flag is
            // cleared in both the current company's database and __default__, so neither copy
            // shows them again.
            SBConnection conn =
                    new SBConnection(DBConnection.openConnection(Common.serverName, "__default__"));
            Release release = Release.loadCurrent(conn);
            if (release.isShowNotes()) {
                new JDialogReleaseNote(mainFrame, true, release.getReleaseNotes()).setVisible(true);
                release.setShowNotes(false);
                Release.updateCurrent(Common.connection.getConnection(), release);
                release.setShowNotes(false);
                Release.updateCurrent(conn.getConnection(), release);
                conn.getConnection().close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Order matters: the taxation question needs the opened company's details, and
        // updateTaxMode runs last so it restores the GST tools links that refreshLinks reset.
        checkTaxationType();
        if (Common.config.getFlag("tips").equals("true")) {
            new JDialogTips(mainFrame, true).setVisible(true);
        }
        refreshPurchaseReports();
        updateTaxMode();
    }

    /**
     * Shows the company chooser, passing forceSelect to JDialogSwitchCompany. A failed switch
     * calls this again with the same flag, so the chooser repeats until the user picks a company
     * that opens, picks the current one, or closes it without a selection.
     */
    private void chooseCompany(boolean forceSelect) throws SQLException {
        JDialogSwitchCompany dlg = new JDialogSwitchCompany(this, forceSelect);
        dlg.setVisible(true);
        Company selectedCompany = dlg.getSelectedCompany();
        // Companies are compared by name. Choosing the one already open does nothing; at start-up
        // none is open yet.
        if (selectedCompany != null && (Common.currentCompany == null || !selectedCompany.getName().equals(
                Common.currentCompany.getName()))
        ) {
            boolean switched = Common.switchCompany(selectedCompany);
            if (switched) {
                // The fiscal-year check, company list refresh and notice run after each
                // successful switch.
                checkFiscalYear();
                // Common.companies is replaced with the dialog's own list, and only after a
                // successful switch.
                Common.companies = dlg.getCompanies();
                // The notice prefers the database name and falls back to the display name when the
                // database name is null.
                Messages.showInfoMessage(
                        mainFrame,
                        "\"" + (selectedCompany.getDbName() == null ? selectedCompany.getName() :
                                selectedCompany.getDbName()) + "\""  +
                                " is now the active company.",
                        "Information"
                );
            } else {
                chooseCompany(forceSelect);
            }
        }
    }

    /**
     * Applies license-dependent visibility to purchase entries and rebuilds the purchase pane.
     * Bills and purchase orders need premium plus the inventory-docs flag, vendors need premium
     * plus basic inventory, and expenses need premium alone. If reading the latest Flag row fails,
     * both inventory options count as off. Premium with basic inventory but no inventory docs
     * shows Vendors and Expenses only.
     */
    public void refreshPurchaseReports() {
        String india = Common.config.getFlag("india");
        boolean premium = "premium".equals(india);
        boolean showNewDocs = false;
        boolean showBasicInventory = false;
        try {
            Flag activeFlag = Flag.findLatestFlag(Common.connection.getConnection());
            showNewDocs = premium && activeFlag.isInventoryDocs();
            showBasicInventory = premium && activeFlag.isBasicInventory();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        purchaseOrderItem.setVisible(showNewDocs);
        billItem.setVisible(showNewDocs);
        purchaseOrdersItem.setVisible(showNewDocs);
        billsItem.setVisible(showNewDocs);
        billLabel.setVisible(showNewDocs);
        purchaseOrderLabel.setVisible(showNewDocs);
        vendorsItem.setVisible(showBasicInventory);
        // The whole purchase block, heading included, is hidden below the premium level.
        purchasePanel.setVisible(premium);
        expenseItem.setVisible(premium);
        expensesItem.setVisible(premium);
        expenseLabel.setVisible(premium);
        StringBuilder sb = new StringBuilder();
        sb.append("<html><style type=\"text/css\">.");
        sb.append(linkClassName).append(" {" + LINK_STYLE + "} ");
        sb.append("." + highlightClassName + " {");
        sb.append(HIGHLIGHT_STYLE + "} </style>");
        sb.append("<div style='margin-bottom:7px;");
        sb.append(HEADING_STYLE + "'>PURCHASE REPORTS:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>");
        if (showBasicInventory) sb.append("<a href='Vendors' class='style'>Vendors</a><br>");
        if (showNewDocs) {
            sb.append("<a href='Bills' class='style'>Bills</a><br>");
            sb.append("<a href='Purchase Orders' class='style'>Purchase Orders</a><br>");
            sb.append("<a href='Expenses' class='style'>Expenses</a><br>");
        } else if (premium) {
            sb.append("<a href='Expenses' class='style'>Expenses</a><br>");
        }
        sb.append("</html>");
        // setText keeps the pane's hyperlink listener from refreshLinks, which already handles
        // every href written here.
        purchaseReportsPane.setText(sb.toString());
    }

    /**
     * Leaves test mode after a confirmation where answer 0 means yes. With no real companies it
     * loops on the create dialog: a failed create shows its message and asks again, and a
     * cancelled one falls back to initializeCompanies and returns. With one company it reopens it;
     * with several the chooser is forced. Links, purchase reports and taxation are then refreshed
     * for the company now open.
     */
    private void finishTesting() {
        if (Messages.askQuestion(
                mainFrame,
                "<html>You are currently using a test database.<br>" +
                        "Do you wish to start using the the program with your own data?</html>",
                "Confirmation"
        ) != 0) return;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            if (Common.companies.isEmpty()) {
                Company createdCompany = null;
                while (createdCompany == null) {
                    try {
                        SBConnection userDataConn = new SBConnection(
                                DBConnection.openConnection(
                                        Common.serverName,
                                        "__default__"
                                )
                        );
                        JDialogCreateCompany dlg = new JDialogCreateCompany(this, true, userDataConn, null);
                        dlg.setVisible(true);
                        userDataConn.getConnection().close();
                        createdCompany = dlg.getCreatedCompany();
                        if (createdCompany != null) {
                            for (Company company : Common.companies) {
                                company.setActive(false);
                            }
                            createdCompany.setActive(true);
                            Common.companies.add(createdCompany);
                            Common.switchCompany(createdCompany);
                            if (dlg.getCreatedName() != null && !dlg.getCreatedName().isEmpty()) {
                                Messages.showInfoMessage(mainFrame, "You have successfully created the company profile \"" +
                                        dlg.getCreatedName() + "\"! This is now the active company.", "Information");
                                Common.setTestCompany(false);
                                // Tips are offered here as well as at start-up, since this is the
                                // first real company being opened.
                                if (Common.config.getFlag("tips").equals("true")) {
                                    new JDialogTips(mainFrame, true).setVisible(true);
                                }
                                if (dlg.isSaved()) updateTaxMode();
                            }
                        } else {
                            // A cancelled create dialog runs the start-up flow instead, which
                            // offers the test, create and restore choices again.
                            initializeCompanies();
                            setCursor(null);
                            return;
                        }
                    } catch (Exception ex) {
                        Messages.showMessage(mainFrame, "The company couldn't be created : " + ex.getMessage(), "Error");
                    }
                }
                setCursor(null);
                switchCompanyItem.setVisible(false);
            } else if (Common.companies.size() == 1) {
                Company company = Common.companies.get(0);
                Common.switchCompany(company);
                this.checkFiscalYear();
                switchCompanyItem.setVisible(false);
            } else if (Common.companies.size() > 1) {
                // true is passed to JDialogSwitchCompany as forceSelect.
                chooseCompany(true);
            }
            refreshLinks();
            // As after Tools > Switch Current Company, the reports and tax mode follow the real
            // company now open.
            refreshPurchaseReports();
            checkTaxationType();
            switchToTestItem.setVisible(true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        setCursor(null);
    }

    /**
     * Runs once per test database: moves the sample documents' dates up to today,
     * fills in sample tax ids and switches the license to premium.
     */
    private void upgradeTestDatabase() {
        // The utdb flag records that this update ran. It is set at the end even when a block below
        // failed and printed its exception, so a failed update is not retried.
        if (Common.config.getFlag("utdb").equals("false")) {
            try {
                // Issue dates restart at the current time and step back one day after every third
                // document, walking from the highest number down: numbers 10, 9 and 8 get today,
                // 7, 6 and 5 get yesterday.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(Common.connection.getConnection(),
                        InvoiceEntity.class);
                // CAST(number as INTEGER) sorts numerically, so 10 comes before 9, where a text
                // sort would put 9 first. Only rows whose deleted column equals "n" are updated.
                PreparedQuery<InvoiceEntity> pq = invoiceDao.queryBuilder().orderByRaw(
                        " CAST(number as INTEGER) DESC ").where().eq("deleted", "n").prepare();
                List<InvoiceEntity> invoices = invoiceDao.query(pq);
                int ct = 0;
                for (InvoiceEntity invoice : invoices) {
                    Date due = invoice.getDueDate();
                    Date issue = invoice.getIssueDate();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(calendar.getTime());
                    if (due != null && issue != null) {
                        // The due date keeps its old gap in whole days: issue on day 0 and due on
                        // day 15 gives a due date 15 days after the new issue date. The division
                        // truncates, so a 36-hour gap counts as one day. An invoice missing either
                        // date loses its due date.
                        int diff = (int)
                                ((due.getTime() - issue.getTime()) / 1000 / 60 / 60 / 24);
                        cal.add(Calendar.DAY_OF_MONTH, diff);
                        invoice.setDueDate(cal.getTime());
                    } else {
                        invoice.setDueDate(null);
                    }
                    // Every document in the batch of three gets the same issue date before the
                    // counter decides whether to step the date back.
                    invoice.setIssueDate(calendar.getTime());
                    ct++;
                    if (ct == 3) {
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        ct = 0;
                    }
                    invoiceDao.update(invoice);
                }
                // Raw SQL then sets sample settings and tax ids for the company and the clients,
                // appending each client's id to its tin so the values differ.
                // Common.companyDetails is reloaded because it would otherwise still hold the row
                // from before these updates.
                invoiceDao.executeRawNoArgs("update flags set total_in_words = 1;");
                invoiceDao.executeRawNoArgs("update flags set estimate_label = 'Quotation';");
                invoiceDao.executeRawNoArgs("update company_details set tin = '14123456789';");
                invoiceDao.executeRawNoArgs("update company_details set pan = 'AAAAA9999A';");
                invoiceDao.executeRawNoArgs("update company_details set stn = 'AAAAA9999AST001';");
                invoiceDao.executeRawNoArgs("update clients set tin = '141234567' || id;");
                Common.companyDetails = CompanyDetails.findLatest(Common.connection.getConnection());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // Estimates get the same treatment, with validUntil in the due date's role; this
                // block has its own try, so an invoice failure does not stop it.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(Common.connection.getConnection(),
                        EstimateEntity.class);
                PreparedQuery<EstimateEntity> pq = estimateDao.queryBuilder().orderByRaw(
                        " CAST(number as INTEGER) DESC ").where().eq("deleted", "n").prepare();
                List<EstimateEntity> estimates = estimateDao.query(pq);
                int ct = 0;
                for (EstimateEntity estimate : estimates) {
                    Date due = estimate.getValidUntil();
                    Date issue = estimate.getIssueDate();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(calendar.getTime());
                    if (due != null && issue != null) {
                        int diff = (int)
                                ((due.getTime() - issue.getTime()) / 1000 / 60 / 60 / 24);
                        cal.add(Calendar.DAY_OF_MONTH, diff);
                        estimate.setValidUntil(cal.getTime());
                    } else {
                        estimate.setValidUntil(null);
                    }
                    estimate.setIssueDate(calendar.getTime());
                    ct++;
                    if (ct == 3) {
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        ct = 0;
                    }
                    estimateDao.update(estimate);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // Setting india to "premium" makes refreshPurchaseReports and the credit and debit
                // note checks treat the test data as premium.
                Common.config.setFlag("india", "premium");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Common.config.setFlag("utdb", "true");
        }
    }

    /**
     * Leaving a link pane removes any highlight, since no further mouse-move events reach the pane
     * once the pointer is outside it.
     */
    class MouseExitedHyperlink extends java.awt.event.MouseAdapter {
        public void mouseExited(MouseEvent e) {
            clearHoveredLink();
            // Repainting the whole content panel redraws whichever pane held the restyled link.
            contentPanel.repaint();
        }
    }
    /**
     * Highlights the link under the pointer as it moves over any of the four panes and clears the
     * highlight when it is over plain text.
     */
    class MouseMotionHyperlink implements java.awt.event.MouseMotionListener {
        public void mouseDragged(MouseEvent e) {
        }

        public void mouseMoved(MouseEvent e) {
            if (e.getSource() instanceof JEditorPane) {
                JEditorPane editor = (JEditorPane)e.getSource();
                Point pt = new Point(e.getX(), e.getY());
                // viewToModel maps the pointer to a document offset, or returns a negative value
                // when it cannot, in which case nothing changes.
                int pos = editor.viewToModel(pt);
                if (pos >= 0) {
                    HTMLDocument hdoc = (HTMLDocument) editor.getDocument();
                    // The character element at that offset carries an A attribute set when its
                    // text belongs to an anchor.
                    Element elem = hdoc.getCharacterElement(pos);
                    if (elem != null) {
                        AttributeSet attributes = elem.getAttributes();
                        AttributeSet anchor = (AttributeSet) attributes.getAttribute(HTML.Tag.A);
                        if (anchor != null) {
                            highlightLink(hdoc, elem, highlightClassName);
                        } else {
                            clearHoveredLink();
                        }
                        contentPanel.repaint();
                    }
                }
            }
        }
    }

    /**
     * Restores the previously highlighted link, then forgets it. applyLinkStyle must run before
     * the fields are cleared, because it checks hoveredElement to decide whether there is anything
     * to restore; with no link hovered it does nothing.
     */
    private void clearHoveredLink() {
        applyLinkStyle(hoveredDocument, hoveredElement, null);
        hoveredElement = null;
        hoveredDocument = null;
    }

    /**
     * Moving within the same link does nothing; moving onto another link first restores the old
     * one, then records and highlights the new one. The fields are set before applyLinkStyle
     * because that method does nothing while hoveredElement is null.
     */
    private void highlightLink(HTMLDocument doc, Element hyperlinkElement, String styleName) {
        if (hyperlinkElement != hoveredElement) {
            clearHoveredLink();
            hoveredElement = hyperlinkElement;
            hoveredDocument = doc;
            applyLinkStyle(doc, hyperlinkElement, styleName);
        }
    }

    /**
     * Swaps the anchor's class in place: highlighting saves the current class under an "oldClass"
     * attribute and sets the hover class, restoring puts "oldClass" back. styleName acts only as a
     * switch between the two. setCharacterAttributes then re-applies the element's attributes over
     * its range so the view restyles the text.
     */
    private void applyLinkStyle(HTMLDocument doc, Element el, String styleName) {
        if (hoveredElement != null) {
            AttributeSet attributes = el.getAttributes();
            AttributeSet anchor = (AttributeSet) attributes.getAttribute(HTML.Tag.A);
            if (anchor != null && anchor instanceof MutableAttributeSet) {
                MutableAttributeSet mutableAnchor = (MutableAttributeSet) anchor;
                if (styleName != null) {
                    // The class is saved on each highlight, so a restore returns to whatever class
                    // the anchor had, normally "style".
                    mutableAnchor.addAttribute("oldClass", anchor.getAttribute(HTML.Attribute.CLASS).toString());
                    mutableAnchor.addAttribute(HTML.Attribute.CLASS, "HighlightedHyperlink");
                } else {
                    mutableAnchor.addAttribute(HTML.Attribute.CLASS, anchor.getAttribute("oldClass").toString());
                }
            }
            int start = el.getStartOffset();
            int end = el.getEndOffset();
            // Passing false merges instead of replacing, keeping the element's other attributes;
            // the length is end minus start, the element's full span.
            doc.setCharacterAttributes(start, end - start, attributes, false);
        }
    }

    /**
     * While fiscal_year_setup is "false" the setup dialog opens instead of any check. Otherwise
     * FiscYear.checkFiscalYearEnd runs, and a non-empty fiscal_year_numbering_reset message is
     * shown once and then cleared.
     */
    public void checkFiscalYear() {
        if (Common.config.getFlag("fiscal_year_setup").equals("false")) {
            JDialogFiscalYearSetup dlg = new JDialogFiscalYearSetup(this, true);
            dlg.setVisible(true);
        } else {
            FiscYear.checkFiscalYearEnd();
            String message = Common.config.getFlag("fiscal_year_numbering_reset");
            if (!"".equals(message)) {
                Messages.showInfoMessage(this, message, "Information");
                Common.config.setFlag("fiscal_year_numbering_reset", "");
            }
        }
    }

    /**
     * Checks the current company's license and may end the process. getLicenseDays drives each
     * branch: two exact values show a version message and exit, a count of at least 10 in the
     * India edition or 7 elsewhere opens the plan chooser, and -1 with an expiry under 14 days
     * away opens it too. Declining the plan can exit with one company and forces the company
     * chooser with several.
     */
    public void checkLicense() {
        Company company = Common.currentCompany;
        Company.OnlineStatus onlineStatus = company == null ? null : company.getOnlineStatus();
        int days = Common.getLicenseDays(Common.connection);
        if (!Common.indiaEdition) {
            // Outside India the license menu shows unless getLicenseDays returns -1, and always
            // for the test company; in India it shows for any level below premium.
            orderLicenseMenu.setVisible(days != -1 || Common.isTestCompany());
        } else {
            orderLicenseMenu.setVisible(!Common.config.getFlag(
                    "india"
            ).equals("premium"));
        }
        // The exact value 56842 leads to the newer-database message and an immediate exit.
        if (days == 56842) {
            new JDialogHTMLMessage(this, true,
                    "<html>" +
                            "<div style='font-family:Tahoma;font-size:12;margin:5px;'>" +
                            "You can not open in program version " + Common.getYear() +
                            " a database that was saved on a superior version!" +
                            "</div>" +
                            "</html>").setVisible(true);
            System.exit(0);
        }
        // The exact value 66842 leads to the invalid-license message and an exit.
        if (days == 66842) {
            new JDialogHTMLMessage(this,
                    true,
                    "<html>" +
                            "<div style='font-family:Tahoma;font-size:12;margin:5px;'>" +
                            "Your license is not valid for version " + Common.getYear()
            ).setVisible(true);
            System.exit(0);
        }
        // Threshold 10 in the India edition and 7 otherwise. With one company an unaccepted plan
        // exits only past 15 days, so 7 to 15 days outside India, or 10 to 15 in India, let the
        // user continue; with several companies an unaccepted plan forces picking a company.
        if (days >= (Common.indiaEdition ? 10 : 7)) {
            JDialogChoosePlan jdcp = new JDialogChoosePlan(mainFrame, true, 2);
            jdcp.setVisible(true);
            if (Common.companies.size() == 1 && !jdcp.isActivated() && days > 15) {
                System.exit(0);
            } else if (Common.companies.size() > 1 && !jdcp.isActivated()) {
                try {
                    chooseCompany(true);
                    refreshLinks();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
            // After the plan dialog the license is read again; a negative count for a real company
            // applies the same menu changes as showAbout.
            if (Common.getLicenseDays(Common.connection) < 0 && !Common.isTestCompany()) {
                if (!Common.indiaEdition) {
                    this.orderLicenseMenu.setVisible(false);
                } else {
                    orderLicenseMenu.setVisible(
                            Common.config.getFlag("india").equals("free")
                                    || Common.config.getFlag("india").equals("paid")
                    );
                    this.orderLicenseMenu.setText("Upgrade License");
                    refreshPurchaseReports();
                }
            }
        }
        int nrZileExp;
        // Second check: a current company with no online status and getLicenseDays equal to -1 is
        // warned when its expiry is less than 14 whole days away. Dividing by 86400000
        // milliseconds per day truncates toward zero, so 13.9 days left gives 13 and triggers, as
        // does an expiry already past.
        if (company != null &&
                onlineStatus == null &&
                days == -1 &&
                (nrZileExp =
                        (int) ((Common.getLicenseExpiryDate(Common.connection).getTime() - System.currentTimeMillis()) / 86400000)
                ) < 14) {
            JDialogChoosePlan jdcp = new JDialogChoosePlan(mainFrame, true, 2);
            jdcp.setVisible(true);
            // Here an unaccepted plan with a single company always exits, with no day threshold.
            if (Common.companies.size() == 1 && !jdcp.isActivated()) {
                System.exit(0);
            } else if (Common.companies.size() > 1 && !jdcp.isActivated()) {
                try {
                    chooseCompany(true);
                    refreshLinks();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
            // days is refreshed from a new read before the same menu update as in the first check.
            if ((days = Common.getLicenseDays(Common.connection)) < 0 && !Common.isTestCompany()) {
                if (!Common.indiaEdition) {
                    this.orderLicenseMenu.setVisible(false);
                } else {
                    orderLicenseMenu.setVisible(
                            Common.config.getFlag("india").equals("free")
                                    || Common.config.getFlag("india").equals("paid")
                    );
                    this.orderLicenseMenu.setText("Upgrade License");
                    refreshPurchaseReports();
                }
            }
        }
    }

    /**
     * Lets other code relabel the license menu, which checkLicense and showAbout also relabel
     * directly.
     */
    public void setOrderText(String text) {
        this.orderLicenseMenu.setText(text);
    }

    public void setOrderVisible(boolean visible) {
        this.orderLicenseMenu.setVisible(visible);
    }

    /**
     * Settles the gst_activated flag. An empty flag with the company's state in India asks for the
     * taxation type: a saved type 0 or 1 turns GST on and resets the default taxes, a cancelled
     * dialog records type 2 and turns GST off, and a saved choice of any other type leaves the
     * flag empty, so the question returns next time. An empty flag elsewhere becomes "false".
     * updateTaxMode always runs at the end, and twice when GST was just turned on.
     */
    public void checkTaxationType() {
        if ("".equals(Common.config.getFlag("gst_activated")) &&
            Common.companyDetails.getState() != null &&
            "India".equals(Common.companyDetails.getState().getCountry())
        ) {
            JDialogChooseTaxationType taxationDialog = new JDialogChooseTaxationType(this, true);
            taxationDialog.setVisible(true);
            if (taxationDialog.isSaved() &&
                   (
                        Common.companyDetails.getTaxationType() == 0 ||
                        Common.companyDetails.getTaxationType() == 1
                   )
            ) {
                Common.config.setFlag("gst_activated", "true");
                try {
                    Tax.resetDefaultTaxes(Common.connection.getConnection());
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                updateTaxMode();
            } else if (!taxationDialog.isSaved()) {
                try {
                    CompanyDetails cd = Common.companyDetails;
                    // The cancelled case writes taxation type 2 to the company record before the
                    // flag is set to "false"; a failed save is printed and the flag is still set.
                    cd.setTaxationType(2);
                    cd.update();
                    Common.companyDetails = cd;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Common.config.setFlag("gst_activated", "false");
            }
        } else if ("".equals(Common.config.getFlag("gst_activated"))) {
            Common.config.setFlag("gst_activated", "false");
        }
        updateTaxMode();
    }

    /**
     * Switches the dashboard between GST and classic layout from gst_activated. Under GST the
     * retail, excise and tax invoice menu items give way to Bill of Supply, GST filing and the
     * inventory sales report appear, the tax-invoice button gets the supply image, and the
     * delivery-note button moves into the cell the hidden retail button leaves. It also rewrites
     * the tools pane, adding the GSTR and sales report links under GST.
     */
    private void updateTaxMode() {
        boolean gstActivated = "true".equals(Common.config.getFlag("gst_activated"));
        retailInvoiceItem.setVisible(!gstActivated);
        exciseInvoiceItem.setVisible(!gstActivated);
        taxInvoiceItem.setVisible(!gstActivated);
        billOfSupplyItem.setVisible(gstActivated);
        exciseInvoiceLabel.setVisible(!gstActivated);
        retailInvoiceLabel.setVisible(!gstActivated);
        gstFilingMenu.setVisible(gstActivated);

        inventorySalesItem.setVisible(gstActivated);

        if (gstActivated) {
            taxInvoiceLabel.setIcon(new ImageIcon("./images/buttons/supply-normal.png"));
            java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
            gridBagConstraints.insets = new java.awt.Insets(7, 0, 7, 0);
            // Adding a component already in iconPanel removes it and re-adds it with the new
            // constraints, so the button moves rather than being duplicated; under GST row 3 keeps
            // only the hidden excise button.
            iconPanel.add(deliveryNoteLabel, gridBagConstraints);
            toolsPane.setText("<html><style type=\"text/css\">." + linkClassName + " {" +
                    LINK_STYLE + "} " + "." + highlightClassName + " {" + HIGHLIGHT_STYLE + "} " +
                    "</style>" + "<div style='margin-bottom:7px;" + HEADING_STYLE + "'>TOOLS:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>" +
                    "<a href='backup data' class='style'>Backup Data</a><br>" +
                    "<a href='restore data' class='style'>Restore Data</a><br>" +
                    "<a href='gstReport' class='style'>GSTR Reports</a><br>" +
                    "<a href='salesReport' class='style'>Inventory & Sales Reports</a><br>" +
                    "</html>");
        } else {
            taxInvoiceLabel.setIcon(new ImageIcon("./images/buttons/ti-normal.png"));
            java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 3;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
            gridBagConstraints.insets = new java.awt.Insets(7, 0, 7, 0);
            // Classic mode puts the delivery note back in row 3, next to the visible excise
            // button.
            iconPanel.add(deliveryNoteLabel, gridBagConstraints);
            toolsPane.setText("<html><style type=\"text/css\">." + linkClassName + " {" +
                    LINK_STYLE + "} " + "." + highlightClassName + " {" + HIGHLIGHT_STYLE + "} " +
                    "</style>" + "<div style='margin-bottom:7px;" + HEADING_STYLE + "'>TOOLS:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>" +
                    "<a href='backup data' class='style'>Backup Data</a><br>" +
                    "<a href='restore data' class='style'>Restore Data</a><br>" +
                    "</html>");
        }
    }

    /**
     * Writes the count as plain decimal text, so 12 becomes "12"; the sibling setters do the same
     * for their badges.
     */
    public void setUnpaidInvoicesCount(int count) {
        unpaidCountLabel.setText(Integer.toString(count));
    }

    public void setOverdueQuotesCount(int count) {
        overdueCountLabel.setText(Integer.toString(count));
    }

    public void setLowStockItemsCount(int count) {
        lowStockCountLabel.setText(Integer.toString(count));
    }

    public void setUnpaidBillsCount(int count) {
        unpaidBillsCountLabel.setText(Integer.toString(count));
    }

    /**
     * Hides or shows the low-stock icon and its count together, so the pair never appears
     * half-visible.
     */
    public void setVisibleLowStockItemLabels(boolean visible) {
        lowStockCountLabel.setVisible(visible);
        lowStockIconLabel.setVisible(visible);
    }

    private Box.Filler spacer;

    /**
     * HTML link panes; each holds one hyperlink listener from refreshLinks and shares the two
     * hover listeners.
     */
    private JEditorPane purchaseReportsPane;
    private JEditorPane salesReportsPane;
    private JEditorPane settingsPane;
    private JEditorPane toolsPane;

    private JLabel salesReportIcon;
    private JLabel purchaseReportIcon;
    private JLabel toolsIcon;
    private JLabel settingsIcon;
    private JLabel invoiceLabel;
    private JLabel quotationLabel;
    private JLabel proformaLabel;
    private JLabel taxInvoiceLabel;
    private JLabel retailInvoiceLabel;
    private JLabel exciseInvoiceLabel;
    private JLabel purchaseOrderLabel;
    private JLabel deliveryNoteLabel;
    private JLabel billLabel;
    private JLabel creditNoteLabel;
    private JLabel debitNoteLabel;
    private JLabel separatorLabel;
    private JLabel paymentLabel;
    private JLabel expenseLabel;
    /**
     * Summary icons and count badges; the icons open filtered reports and the counts are filled
     * through the public setters.
     */
    private JLabel unpaidIconLabel;
    private JLabel unpaidCountLabel;
    private JLabel overdueIconLabel;
    private JLabel overdueCountLabel;
    private JLabel lowStockIconLabel;
    private JLabel lowStockCountLabel;
    private JLabel unpaidBillsIconLabel;
    private JLabel unpaidBillsCountLabel;

    /**
     * Test menu, hidden by the constructor.
     */
    private JMenu testMenu;
    private JMenuBar menuBar;
    private JMenu contactMenu;
    private JMenu helpMenu;

    private JMenuItem saveTaxesServerItem;
    private JMenuItem addCityItem;
    private JMenuItem emailItem;
    private JMenuItem saveTaxesClientItem;
    private JMenuItem bundlesTestItem;
    private JMenuItem testJDialogItem;
    private JMenuItem testJasperItem;
    private JMenuItem addProductItem;
    private JMenuItem testNomenclator2Item;
    private JMenuItem testExportItem;
    private JMenuItem testNomenclatorItem;
    private JMenuItem aboutItem;
    private JMenuItem addNewCompanyItem;
    private JMenuItem backupDataItem;
    private JMenuItem billItem;
    private JMenuItem billsItem;
    private JMenuItem deliveryNoteItem;
    private JMenuItem clientsItem;
    private JMenuItem companyDetailsItem;
    private JMenuItem creditNoteItem;
    private JMenuItem creditNotesItem;
    private JMenuItem debitNoteItem;
    private JMenuItem debitNotesItem;
    private JMenuItem quotationItem;
    private JMenuItem quotationsItem;
    private JMenuItem exciseInvoiceItem;
    private JMenuItem expenseItem;
    private JMenuItem expensesItem;
    private JMenuItem feedbackItem;
    private JMenuItem standardInvoiceItem;
    private JMenuItem invoicesItem;
    private JMenuItem logoSetupItem;
    private JMenuItem paymentItem;
    private JMenuItem preferencesItem;
    private JMenuItem productsItem;
    private JMenuItem proformaInvoiceItem;
    private JMenuItem purchaseOrderItem;
    private JMenuItem purchaseOrdersItem;
    private JMenuItem restoreDataItem;
    private JMenuItem retailInvoiceItem;
    private JMenuItem switchCompanyItem;
    private JMenuItem taxInvoiceItem;
    private JMenuItem taxesItem;
    private JMenuItem vendorsItem;
    private JMenu newMenu;
    /**
     * Top-level menus used as buttons with an empty popup: the license entry and the done-testing
     * entry.
     */
    private JMenu orderLicenseMenu;
    private JMenu reportsMenu;
    private JMenu settingsMenu;
    private JMenu doneTestingMenu;
    private JMenu toolsMenu;
    private JPanel contentPanel;
    private JPanel salesPanel;
    private JPanel settingsPanel;
    private JPanel toolsPanel;
    private JPanel bodyPanel;
    private JPanel linksPanel;
    private JPanel iconPanel;
    private javax.swing.JPopupMenu.Separator menuSeparator;
    /**
     * Ad label under the dashboard, shown by refreshLinks only for the free license with an open
     * connection.
     */
    private javax.swing.JLabel freeLicenseLabel;
    private javax.swing.JLabel separatorLine;
    /**
     * Shown by updateTaxMode only while GST is active.
     */
    private javax.swing.JMenu gstFilingMenu;
    /**
     * Visible only under GST, where it replaces the classic invoice types in the New menu.
     */
    private javax.swing.JMenuItem billOfSupplyItem;
    private javax.swing.JMenuItem inventorySalesItem;
    /**
     * Hidden while the test company is open and offered again once a real company is opened.
     */
    private javax.swing.JMenuItem switchToTestItem;
    private javax.swing.JPanel summaryPanel;
    /**
     * Purchase-reports block, shown by refreshPurchaseReports only for the premium level.
     */
    private javax.swing.JPanel purchasePanel;

}
