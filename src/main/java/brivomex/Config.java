/*
 * Keeps the program's settings as named flags, each with a default value and a place where it is
 * stored. Most flags are saved in the database through brivomex.beans.Config. Seven flags
 * (version, test_update, ic, show_about_code, jasper_print_fitpage, server and port) are kept in
 * the Common.settings properties instead. The constructor registers each key with its default.
 * After that, loadFromDatabase can fill the cache in one pass; otherwise getFlag loads each flag
 * lazily on its first read and returns the cached value, or the default when that value is null.
 * setFlag writes to the backing store and the cache together, while trySetFlag changes only the
 * cache.
 */
package brivomex;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.sql.SQLException;
import java.util.HashMap;

import brivomex.entities.ConfigEntity;

public class Config {
    
    
    /**
     * Registered in the constructor with the default "1" and saved to the database like the other
     * database flags.
     */
    public static final String defaultEmailTemplateKey = "default_email_template";
    
    /**
     * Default for the messageTemplate flag. Words between # signs, such as #client name# and #due
     * date#, are placeholders; this class only stores the text and replaces none of them.
     */
    public static final String defaultEmailBody = "Dear #client name#,\n" +
                                                  "please find attached #document type# no. #document number# " +
                                                  "dated #issue date#, total amount #document total#.\n" +
                                                  "Please remember that this #document type# is due on #due date#.\n" +
                                                  "Looking forward to doing business with you again!";
    
    /**
     * Default for messageTemplate2. Its first line uses the same placeholders as the subject
     * templates, and the letter text follows it.
     */
    public static final String receivedEmailBody = "You have received #document type# no. #document number#\n"
                                                   + "Dear #client name#,\n"
                                                   + "Please find attached #document type# no. #document number# dated #issue date#, total amount #document total#.\n"
                                                   + "Please remember that the due date is #due date#.\n"
                                                   + "Thank you for your business!\n"
                                                   + "Yours sincerely,";
    
    /**
     * Default for messageTemplate3, built from the same #...# placeholders as the other two
     * bodies.
     */
    public static final String attachedEmailBody = "#document type# attached for #client name#\n"
                                                     + "Dear #client name#,\n" +
                                                  "Please find attached #document type# no. #document number# " +
                                                  "dated #issue date#, total amount #document total#.\n" +
                                                  "Please remember that this #document type# is due on #due date#.\n" +
                                                  "Looking forward to doing business with you again!\n" +
                                                  "Yours sincerely,";
    
    /**
     * Defaults for subjectSetting, subjectSetting2 and subjectSetting3 in that order. The three
     * texts are equal, but each is stored under its own key, so each can be changed without
     * touching the others.
     */
    public static final String documentSubjectTemplate = "#document type# no. #document number#";
    public static final String documentSubjectTemplate2 = "#document type# no. #document number#";
    public static final String documentSubjectTemplate3 = "#document type# no. #document number#";


    /**
     * Current version of this program
     */
    public static final String versionKey = "version";
    /**
     * Handle filesystem path to save invoices
     */
    public static final String invoicesSavePath = "invoices_save_path";
    /**
     * Handle filesystem path to save bills
     */
    public static final String billsSavePath = "bills_save_path";
    /**
     * Handle filesystem path to save bills
     */
    public static final String billsSavePathAlt = "bills_save_path";
    /**
     * Handle filesystem path to save estimates
     */
    public static final String estimatesSavePath = "estimates_save_path";
    /**
     * Handle filesystem path to save proformas
     */
    public static final String proformasSavePath = "proformas_save_path";
    /**
     * Handle filesystem path to save credit note
     */
    public static final String creditNoteSavePath = "credit_note_save_path";
    /**
     * Handle filesystem path to save backups
     */
    public static final String backupSavePath = "backup_save_path";
    /**
     * num of results for page
     */
    public static final String pageResults = "page_results";
    /**
     * Flag if get update Beta build
     */
    public static final String testUpdate = "test_update";

    public static final String icSetting = "ic";

    /**
     * Show code on About frame
     */
    public static final String showAboutCode = "show_about_code";
    /**
     * Smtp host
     */
    public static final String smtpHost = "smtp_host";
    /**
     * Smtp port
     */
    public static final String smtpPort = "smtp_port";
    /**
     * Smtp TLS
     */
    public static final String smtpTls = "smtp_tls";

    /**
     * Smtp user
     */
    public static final String smtpUser = "smtp_user";

    /**
     * Smtp password
     */
    public static final String smtpPass = "smtp_pass";

    /**
     * last backup date
     */
    public static final String lastBackup = "last_backup";
    /**
     * last color used in application
     */
    public static final String lastColor = "last_color";
    /**
     * last color used in printings
     */
    public static final String lastColorInvoice = "last_color_invoice";
    /**
     * last color used in printings
     */
    public static final String lastColorProforma = "last_color_proforma";
    /**
     * last color used in printings
     */
    public static final String lastColorChallan = "last_color_challan";

    /**
     * Automatically save documents
     */
    public static final String autosaveDocuments = "autosave_documents";

    /**
     * Fit page when printing with Jasper
     */
    public static final String jasperPrintFitpage = "jasper_print_fitpage";

    /**
     * Last page size used
     */
    public static final String lastPageSize = "last_page_size";

    /**
     * Last page print setting used
     */
    public static final String lastPagePrint = "last_page_print";

    public static final String utdb = "utdb";

    /**
     * Show tips if enabled
     */
    public static final String tips = "tips";

    /**
     * Set if will be all articles saved to database
     */
    public static final String saveProducts = "save_products";

    /**
     * Ask user before every save of article if will be saved or not
     */
    public static final String askProducts = "ask_products";

    /**
     * Save logo
     */
    public static final String saveLogo = "save_logo";

    /**
     * Ask before saving logo
     */
    public static final String askLogo = "ask_logo";

    /**
     * Show placeholders on invoice
     */
    public static final String showPlaceholder = "show_placeholdere";

    /**
     * Email message
     */
    public static final String messageTemplate = "message";

    public static final String messageTemplate2 = "message2";

    public static final String messageTemplate3 = "message3";

    /**
     * Email subject
     */
    public static final String subjectSetting = "subject";

    public static final String subjectSetting2 = "subject2";

    public static final String subjectSetting3 = "subject3";

    /**
     * Last used e-mail
     */
    public static final String lastMail = "last_mail";

    /**
     * Last used URL
     */
    public static final String lastUrl = "last_url";

    /**
     * First application close
     */
    public static final String firstClose = "first_close";

    /**
     * Whether feedback was sent
     */
    public static final String sentFeedback = "sent_feedback";

    /**
     * Logo text
     */
    public static final String logoText = "logo_text";

    /**
     * Logo font name
     */
    public static final String logoFontName = "logo_font_name";

    /**
     * Logo font size
     */
    public static final String logoFontSize = "logo_font_size";

    /**
     * Logo Color
     */
    public static final String logoColor = "logo_color";

    /**
     * First document save
     */
    public static final String firstDocumentSave = "first_document_save";

    /**
     * Logo margin
     */
    public static final String logoMargin = "logo_margin";

    /**
     * Use password
     */
    public static final String usePassword = "use_password";

    /**
     * Saved password
     */
    public static final String password = "password";

    /**
     * Save stocks
     */
    public static final String keepStocks = "keep_stocks";

    /**
     * Ask for keeping stocks
     */
    public static final String askStocks = "ask_stocks";

    /**
     * Zoom in show invoice
     */
    public static final String zoom = "zoom";

    /**
     * Date format
     */
    public static final String dateFormat = "date_format";
    
    /**
     * Activation flag
     */
    public static final String activated = "activated";

    /**
     * Default notes
     */
    public static final String defaultInvoiceNote = "default_invoice_note";
    /**
     * Each of these note keys, like defaultInvoiceNote, is registered in the constructor with an
     * empty default and stored in the database.
     */
    public static final String defaultTaxInvoiceNote = "default_tax_invoice_note";
    public static final String defaultRetailInvoiceNote = "default_retail_invoice_note";
    public static final String defaultExciseInvoiceNote = "default_excise_invoice_note";
    public static final String defaultBillSupplyNote = "default_bill_supply_note";
    public static final String defaultEstimateNote = "default_estimate_note";
    public static final String defaultProformaNote = "default_proforma_note";
    public static final String defaultChallanNote = "default_challan_note";
    public static final String defaultPurchOrderNote = "default_purch_order_note";
    public static final String defaultBillNote = "default_bill_note";
    public static final String defaultCreditNoteNote = "default_credit_note_note";
    public static final String defaultDebitNoteNote = "default_debit_note_note";
    public static final String defaultPaymentDocumentNote = "default_payment_document_note";
    public static final String defaultExpenseNote = "default_expense_note";

    /**
     * Update notifications
     */
    public static final String notification1 = "notification1";
    public static final String notification2 = "notification2";
    public static final String notification3 = "notification3";

    /**
     * Show country balloon
     */
    public static final String showCountryBalloon = "show_country_balloon";

    public static final String india = "india";

    /**
     * Ask for totals
     */
    public static final String askTotals = "ask_totals";

    /**
     * Show transport label warning
     */
    public static final String showTransportLabelWarning = "show_transport_label_warning";

    /**
     * Show warning about shipping address
     */
    public static final String showShippingWarning = "show_shipping_warning";

    /**
     * Show gross margin notice
     */
    public static final String grossMarginNotice = "gross_margin_notice";

    /**
     * Return if gst is activated or not
     */
    public static final String gstActivated = "gst_activated";

    /**
     * Return if GSTR report dialog was showed
     */
    public static final String gstrReportModalShowedOn = "gstr_report_modal_showed_on";

    /**
     * Return if invoice report dialog was showed
     */
    public static final String invoiceReportModalShowedOn = "invoice_report_modal_showed_on";

    /**
     * Return if program updated po selector
     */
    public static final String poSelectorUpdated = "po_selector_updated";

    /**
     * Return if program updated esugam label
     */
    public static final String esugamLabelUpdated = "esugam_label_updated";

    /**
     * Handle filesystem path to save reports
     */
    public static final String reportsSavePath = "reports_save_path";

    public static final String compShipUpdated = "comp_ship_updated";

    /**
     * Allow more pages on A5
     */
    public static final String allowA5MorePages = "allow_a5_more_pages";

    public static final String compShipUpdated2 = "comp_ship_updated_2";

    public static final String compShipUpdated3 = "comp_ship_updated_3";

    /**
     * Show invoice prefix in reports
     */
    public static final String invoicePrefixInReports = "invoice_prefix_inreports";
    
    /**
     * Low stock value
     */
    public static final String lowStockValue = "low_stock_value";
    
    /**
     * Fiscal year setup done
     */
    public static final String fiscalYearSetup = "fiscal_year_setup";
    
    /**
     * Recreate expense products
     */
    public static final String recreateExpenseProducts = "recreate_expense_products";
    
    /**
     * Fiscal year reset enabled?
     */
    public static final String fiscalYearNumberingReset = "fiscal_year_numbering_reset";

    /**
     * Data server address and port in client mode
     */
    public static final String serverAddress = "server";
    public static final String serverPort = "port";
    
    /**
     * Cache of the registered settings, keyed by setting name, with one Flag per key. getFlag and
     * setFlag expect a name that is present here. Among the writers, only trySetFlag checks for an
     * absent name, and loadFromDatabase skips unknown keys.
     */
    HashMap<String, Flag> flags;
    
    /**
     * Builds the registry of defaults. When loadAll is true, it also fills the cache at once from
     * the newest database config set and the settings properties; when false, every flag stays
     * unloaded until getFlag reads it.
     */
    public Config(final boolean loadAll){
        this();
        
        if(loadAll)
            loadFromDatabase();
    }

    /**
     * Registers each flag with its default and storage. The third Flag argument chooses where the
     * value lives: true means the database, false means the Common.settings properties. No value
     * is set here, so every flag starts unloaded.
     */
    public Config() {
        this.flags = new HashMap<>();

        // The version flag defaults to "2" and lives in the settings properties, so getFlag reads
        // it without looking up a config id.
        flags.put(versionKey, new Flag(versionKey, "2", false));
        flags.put(invoicesSavePath, new Flag(invoicesSavePath, "", true));
        flags.put(estimatesSavePath, new Flag(estimatesSavePath, "", true));
        flags.put(proformasSavePath, new Flag(proformasSavePath, "", true));
        flags.put(creditNoteSavePath, new Flag(creditNoteSavePath, "", true));
        flags.put(backupSavePath, new Flag(backupSavePath, "", true));
        // Values are kept as strings, so callers parse them; getFlag(pageResults) gives "10" until
        // something else is stored or loaded.
        flags.put(pageResults, new Flag(pageResults, "10", true));
        flags.put(testUpdate, new Flag(testUpdate, "false", false));
        flags.put(icSetting, new Flag(icSetting, "", false));
        flags.put(showAboutCode, new Flag(showAboutCode, "false", false));
        flags.put(smtpHost, new Flag(smtpHost, "", true));
        flags.put(smtpPort, new Flag(smtpPort, "", true));
        flags.put(smtpTls, new Flag(smtpTls, "", true));
        flags.put(smtpUser, new Flag(smtpUser, "", true));
        flags.put(smtpPass, new Flag(smtpPass, "", true));
        flags.put(lastBackup, new Flag(lastBackup, "", true));
        flags.put(lastColor, new Flag(lastColor, "3D6B86", true));
        flags.put(lastColorInvoice, new Flag(lastColorInvoice, "", true));
        flags.put(lastColorProforma, new Flag(lastColorProforma, "", true));
        flags.put(lastColorChallan, new Flag(lastColorChallan, "", true));
        flags.put(autosaveDocuments, new Flag(autosaveDocuments, "true", true));
        flags.put(jasperPrintFitpage, new Flag(jasperPrintFitpage, "true", false));
        flags.put(lastPageSize, new Flag(lastPageSize, "1", true));
        flags.put(lastPagePrint, new Flag(lastPagePrint, "1", true));
        flags.put(utdb, new Flag(utdb, "false", true));
        flags.put(tips, new Flag(tips, "true", true));
        flags.put(saveProducts, new Flag(saveProducts, "true", true));
        flags.put(askProducts, new Flag(askProducts, "true", true));
        flags.put(showPlaceholder, new Flag(showPlaceholder, "true", true));
        flags.put(defaultEmailTemplateKey, new Flag(defaultEmailTemplateKey, "1", true));
        
        // The three message templates and three subjects default to the constant texts above, so
        // full email text is returned even before anything is saved.
        flags.put(messageTemplate, new Flag(messageTemplate, defaultEmailBody, true));
        flags.put(messageTemplate2, new Flag(messageTemplate2, receivedEmailBody, true));
        flags.put(messageTemplate3, new Flag(messageTemplate3, attachedEmailBody, true));
        flags.put(subjectSetting, new Flag(subjectSetting, documentSubjectTemplate, true));
        flags.put(subjectSetting2, new Flag(subjectSetting2, documentSubjectTemplate2, true));
        flags.put(subjectSetting3, new Flag(subjectSetting3, documentSubjectTemplate3, true));
        
        flags.put(lastMail, new Flag(lastMail, "", true));
        flags.put(lastUrl, new Flag(lastUrl, "", true));
        flags.put(firstClose, new Flag(firstClose, "false", true));
        flags.put(sentFeedback, new Flag(sentFeedback, "false", true));
        flags.put(firstDocumentSave, new Flag(firstDocumentSave, "true", true));
        flags.put(saveLogo, new Flag(saveLogo, "true", true));
        flags.put(askLogo, new Flag(askLogo, "true", true));
        flags.put(logoText, new Flag(logoText, "", true));
        flags.put(logoFontName, new Flag(logoFontName, "", true));
        flags.put(logoFontSize, new Flag(logoFontSize, "", true));
        flags.put(logoColor, new Flag(logoColor, "", true));
        flags.put(logoMargin, new Flag(logoMargin, "", true));
        flags.put(usePassword, new Flag(usePassword, "false", true));
        flags.put(password, new Flag(password, "", true));
        flags.put(keepStocks, new Flag(keepStocks, "false", true));
        flags.put(askStocks, new Flag(askStocks, "false", true));
        flags.put(askTotals, new Flag(askTotals, "false", true));
        flags.put(zoom, new Flag(zoom, "fit_to_page", true));
        // The default includes a leading and a trailing space, and getFlag returns it exactly as
        // written.
        flags.put(dateFormat, new Flag(dateFormat, " MM - dd - yyyy ", true));
        flags.put(activated, new Flag(activated, "false", true));

        flags.put(defaultInvoiceNote, new Flag(defaultInvoiceNote, "", true));
        flags.put(defaultEstimateNote, new Flag(defaultEstimateNote, "", true));
        flags.put(defaultProformaNote, new Flag(defaultProformaNote, "", true));
        flags.put(defaultChallanNote, new Flag(defaultChallanNote, "", true));
        flags.put(defaultPurchOrderNote, new Flag(defaultPurchOrderNote, "", true));

        flags.put(showCountryBalloon, new Flag(showCountryBalloon, "true", true));
        flags.put(india, new Flag(india, "", true));
        flags.put(showTransportLabelWarning, new Flag(showTransportLabelWarning, "true", true));
        flags.put(showShippingWarning, new Flag(showShippingWarning, "true", true));

        // billsSavePath and billsSavePathAlt hold the same key, so both names reach one flag; the
        // second put below stores an equal Flag under that key and the map keeps only the latter.
        flags.put(billsSavePath, new Flag(billsSavePath, "", true));

        flags.put(billsSavePath, new Flag(billsSavePath, "", true));
        flags.put(defaultBillNote, new Flag(defaultBillNote, "", true));
        flags.put(defaultCreditNoteNote, new Flag(defaultCreditNoteNote, "", true));
        flags.put(defaultDebitNoteNote, new Flag(defaultDebitNoteNote, "", true));
        flags.put(defaultExpenseNote, new Flag(defaultExpenseNote, "", true));
        flags.put(defaultPaymentDocumentNote, new Flag(defaultPaymentDocumentNote, "", true));

        flags.put(defaultTaxInvoiceNote, new Flag(defaultTaxInvoiceNote, "", true));
        flags.put(defaultRetailInvoiceNote, new Flag(defaultRetailInvoiceNote, "", true));
        flags.put(defaultExciseInvoiceNote, new Flag(defaultExciseInvoiceNote, "", true));

        flags.put(grossMarginNotice, new Flag(grossMarginNotice, "true", true));

        flags.put(gstActivated, new Flag(gstActivated, "", true));

        flags.put(defaultBillSupplyNote, new Flag(defaultBillSupplyNote, "", true));

        flags.put(gstrReportModalShowedOn, new Flag(gstrReportModalShowedOn, "", true));
        flags.put(invoiceReportModalShowedOn, new Flag(invoiceReportModalShowedOn, "", true));

        flags.put(poSelectorUpdated, new Flag(poSelectorUpdated, "false", true));
        flags.put(esugamLabelUpdated, new Flag(esugamLabelUpdated, "false", true));

        flags.put(compShipUpdated, new Flag(compShipUpdated, "false", true));

        flags.put(reportsSavePath, new Flag(reportsSavePath, "", true));

        flags.put(allowA5MorePages, new Flag(allowA5MorePages, "", true));

        flags.put(compShipUpdated2, new Flag(compShipUpdated2, "false", true));
        flags.put(compShipUpdated3, new Flag(compShipUpdated3, "false", true));

        flags.put(invoicePrefixInReports, new Flag(invoicePrefixInReports, "false", true));
                
        flags.put(lowStockValue, new Flag(lowStockValue, "5", true));
       
        flags.put(fiscalYearSetup, new Flag(fiscalYearSetup, "false", true));
       
        flags.put(recreateExpenseProducts, new Flag(recreateExpenseProducts, "true", true));
       
        flags.put(fiscalYearNumberingReset, new Flag(fiscalYearNumberingReset, "", true));

        // Server address and port live in the settings properties, so getFlag reads them with
        // configId 0 and no database lookup of the value.
        flags.put(serverAddress, new Flag(serverAddress, "", false));
        flags.put(serverPort, new Flag(serverPort, "", false));
        
    }

    /**
     * Bulk load: reads each key and value of the newest config set in one query, then copies the
     * settings-property values into the flags that are not stored in the database. Returns this so
     * the call can be chained after the constructor.
     */
    public Config loadFromDatabase() {
        try {
            JdbcConnectionSource conn = Common.connection.getConnection();
            Dao<ConfigEntity, Integer> configDao = DaoManager.createDao(conn, ConfigEntity.class);

            // Only rows whose config_id equals the largest config_id are read, so older config
            // sets are ignored. Each result row is a String array holding the key, then the value.
            GenericRawResults<String[]> rawResults = configDao.queryRaw("SELECT key, value FROM config WHERE config_id = (SELECT max(config_id) FROM config)");

            Flag configFlag;
            // Values from the database replace any cached value, whether or not the flag was
            // already loaded.
            for (String[] resultArray : rawResults) {
                // Keys with no registered flag are skipped, and rows for settings-property flags
                // are ignored so the properties stay their source. A database flag with no row in
                // the newest set stays unloaded, and a later getFlag looks it up on its own.
                configFlag = flags.get(resultArray[0]);

                if (configFlag != null && configFlag.isSaveToDB())
                    configFlag.setValue(resultArray[1]);
            }
            rawResults.close();

            // Runs after the query inside the same try block, so an SQLException in the database
            // part leaves these flags unloaded too. A missing property gives null, which still
            // marks the flag loaded and makes getFlag fall back to the default.
            for (Flag flag : flags.values())
                if (!flag.isSaveToDB())
                    flag.setValue(Common.settings.getProperty(flag.getName()));

        } catch (SQLException e) {
            // Errors are only printed. The method still returns this, with whatever flags were set
            // before the error.
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Loads the flag's value using the given connection
     */
    protected String loadFlag(Flag flag, int configId, JdbcConnectionSource conn) throws SQLException {
        // Fetches one flag from its backing store into the cache; configId and conn are used only
        // for database flags. The result is stored even when null, so the flag counts as loaded
        // and is not looked up again.
        if (flag.isSaveToDB())
            flag.setValue(brivomex.beans.Config.findValueByConfigIdAndKey(conn, configId, flag.getName()));
        else
            flag.setValue(Common.settings.getProperty(flag.getName()));
        // Returns null in every case; callers read the value from the flag after the call.
        return null;
    }

    /**
     * Same as the loadFlag above, but takes the connection from Common.connection.
     */
    protected String loadFlag(Flag flag, int configId) throws SQLException {
        if (flag.isSaveToDB())
            flag.setValue(brivomex.beans.Config.findValueByConfigIdAndKey(Common.connection.getConnection(), configId, flag.getName()));
        else
            flag.setValue(Common.settings.getProperty(flag.getName()));
        return null;
    }

    /**
     * Saves a value to the flag's store, then updates the cache. The name must be registered.
     */
    public void setFlag(String flag, String value) {
        Flag f = flags.get(flag);
        // For a database flag, a failed save is only printed. The cache is still updated below, so
        // this instance returns the new value until the flag is loaded again.
        if (f.isSaveToDB())
            try {
                brivomex.beans.Config.saveValue(Common.connection.getConnection(), f.getName(), value);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        else {
            // A null value is not written to the properties, but the settings are still saved and
            // the cached value becomes null. For example, after setFlag(serverPort, null) the
            // stored property stays as it was, and getFlag(serverPort) returns the default ""
            // because the flag is loaded with a null value.
            if (value != null)
                Common.settings.setProperty(f.getName(), value);
            Common.saveSettings();
        }

        // setValue also marks the flag loaded, so later reads use this value without a lookup.
        f.setValue(value);
    }

    /**
     * Same steps as setFlag(String, String), except that database flags are saved through the
     * given connection.
     */
    public void setFlag(JdbcConnectionSource conn, String flag, String value) {
        Flag f = flags.get(flag);
        if (f.isSaveToDB())
            try {
                brivomex.beans.Config.saveValue(conn, f.getName(), value);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        else {
            if (value != null)
                Common.settings.setProperty(f.getName(), value);
            Common.saveSettings();
        }

        f.setValue(value);
    }

    /**
     * Reads a flag using the shared connection. For a settings-property flag it passes configId 0,
     * which loadFlag does not use in that case. Any SQLException returns the default value.
     */
    public String getFlag(String name) {
        Flag flag = flags.get(name);

        try {
            if (flag.isSaveToDB()) {
                // findConfigId runs on every call, even when the flag is already cached, so each
                // read of a database flag needs the connection. If the lookup throws, the default
                // is returned even when a cached value exists.
                return getFlag(name, brivomex.beans.Config.findConfigId(Common.connection.getConnection()));
            } else {
                return getFlag(name, 0);
            }
        } catch (SQLException e) {
            return flag.getDefaultValue();
        }
    }

    /**
     * Same as getFlag(String), but the config id lookup and any load go through conn.
     */
    public String getFlag(String name, JdbcConnectionSource conn) {
        Flag flag = flags.get(name);

        try {
            if (flag.isSaveToDB()) {
                return getFlag(name, brivomex.beans.Config.findConfigId(conn), conn);
            } else {
                return getFlag(name, 0, conn);
            }
        } catch (SQLException e) {
            return flag.getDefaultValue();
        }
    }

    /**
     * Loads the flag only when it is not yet cached, then returns the cached value, or the default
     * when that value is null. For example, after trySetFlag(zoom, null) the cache holds null, so
     * this returns "fit_to_page" without reading the store.
     */
    public String getFlag(String name, int configId, JdbcConnectionSource conn) throws SQLException {
        Flag flag = flags.get(name);

        // A flag is loaded once per instance; call setLoaded(false) first to force a new lookup.
        if (!flag.isLoaded())
            loadFlag(flag, configId, conn);

        return ((flag.getValue() == null) ? flag.getDefaultValue() : flag.getValue());
    }

    /**
     * Shared-connection form of the method above. configId matters only for database flags.
     */
    public String getFlag(String name, int configId) throws SQLException {
        Flag flag = flags.get(name);

        if (!flag.isLoaded())
            loadFlag(flag, configId);

        return ((flag.getValue() == null) ? flag.getDefaultValue() : flag.getValue());
    }

    /**
     * Changes only the cached value and writes nothing to the database or the settings file.
     * Returns false, changing nothing, when the name is not registered.
     */
    public boolean trySetFlag(String flag, String value) {
        Flag f = flags.get(flag);

        if (f == null)
            return false;

        // Marks the flag loaded, so getFlag returns this value, or the default for null, without
        // reading the store.
        f.setValue(value);

        return true;
    }

    /**
     * One setting: its name, the default used when the value is null, whether it is stored in the
     * database, and the cached value. loaded records whether the value has been fetched or set,
     * which is separate from the value being null.
     */
    public static class Flag {
        String name;
        String value;
        String defaultValue;
        boolean saveToDB;
        /**
         * Starts false and becomes true through setValue or setLoaded; of the methods shown, only
         * the getFlag overloads that take a configId test it.
         */
        boolean loaded = false;

        /**
         * The value starts null and unloaded, so the first getFlag fetches it from the store.
         */
        public Flag(String name, String defaultValue, boolean saveToDB) {
            this.name = name;
            this.defaultValue = defaultValue;
            this.saveToDB = saveToDB;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSaveToDB() {
            return saveToDB;
        }

        public void setSaveToDB(boolean saveToDB) {
            this.saveToDB = saveToDB;
        }

        public String getValue() {
            return value;
        }

        /**
         * Every call marks the flag loaded, including with null; this is how a null lookup result
         * still stops repeated lookups.
         */
        public void setValue(String value) {
            this.value = value;
            this.loaded = true;
        }

        public boolean isLoaded() {
            return loaded;
        }

        /**
         * Setting false makes the next getFlag read the backing store again; the old value stays
         * in place until then.
         */
        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }


    }

}
