package brivomex;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import brivomex.beans.Bill;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Estimate;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.Stock;
import brivomex.beans.Tax;
import brivomex.beans.Version;
import brivomex.db.DBConnection;
import brivomex.db.SBConnection;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.TaxEntity;
import brivomex.systray.SysTray;
import brivomex.utils.KeyValuePair;
import brivomex.utils.SBDesktop;
import in.gardatec.utils.HttpUtil;
import javax.swing.JFrame;

/**
 * Program-wide state (settings, open company, its connection and cached rows) and the helpers
 * around it: paths, company opening, trial and license information, date formats.
 */
public class Common {

    /**
     * Loaded first: the edition flag below and SBConstants' edition-dependent values read it.
     */
    public static Properties settings = loadSettings();

    /**
     * India edition unless the settings say india_edition=false.
     */
    public static boolean indiaEdition = !"false".equalsIgnoreCase(settings.getProperty("india_edition", "").trim());

    private static final boolean macOs = System.getProperty("os.name").toLowerCase().contains("mac");
    private static final boolean windowsOs = System.getProperty("os.name").toLowerCase().contains("win");

    private static final String versionFull = "2.2.4.8";
    private static final String versionNr = "2.2.4";
    private static final String versionMinor = "8";

    private static final long dayMillis = 24L * 3600 * 1000;
    private static final int trialLength = 16;
    private static final int expiredCode = 23833;
    private static final int newerDatabaseCode = 56842;
    private static final int otherYearCode = 66842;

    private static final String installTimeKey = "install_time";
    private static final String clientIdKey = "client_id";
    private static final String licenseKeyKey = "license_key";
    private static final String licenseStartKey = "license_start";
    private static final String licenseExpiryKey = "license_expiry";
    private static final String licenseVersionKey = "license_version";
    private static final String licenseYearKey = "license_year";
    private static final String licenseOsKey = "license_os";
    private static final String licenseModulesKey = "license_modules";
    private static final String licenseExtraKey = "license_extra";

    /**
     * The companies folder, without the trailing slash of SBConstants.companiesPath.
     */
    public static String companiesPath2 = macOs ? System.getProperty("user.home") + "/Library/InvoiceApp/companies" : "./companies";
    public static String userDataPath = "./userdata";
    public static String dbFilePath = userDataPath + "/dbfile/brivomex.db";
    /**
     * Data location handed to DBConnection.openConnection; a non-empty value selects the
     * companies folder, an empty one the test companies.
     */
    public static String serverName = companiesPath2;
    /**
     * Logos folder of the open company, with a trailing slash.
     */
    public static String logosPath = "";
    public static String background3Path = "./images/notifiers/notification3.png";

    public static String registryKey = "";
    public static String registryPath = "";

    /**
     * Never null; before a company is opened it holds no connection source.
     */
    public static SBConnection connection = new SBConnection(null);
    public static Config config = new Config();
    public static Vector<Company> companies = new Vector<Company>();
    public static Company currentCompany;
    public static CompanyDetails companyDetails;
    public static Flag flag;
    public static String country = "";
    public static Tax defaultTax;
    public static Tax exemptTax;
    public static Tax secondTax;
    public static Tax thirdTax;

    /**
     * The program's main window, once it is open. Dialogs use it as their owner.
     */
    public static JFrame mainFrame;

    /**
     * What the main window shows of the open company; the main window implements it.
     */
    public interface MainWindow {
        void setUnpaidInvoicesCount(int count);
        void setOverdueQuotesCount(int count);
        void setLowStockItemsCount(int count);
        void setUnpaidBillsCount(int count);
        void setVisibleLowStockItemLabels(boolean visible);
        void checkLicense();
    }
    public static SysTray sysTray;

    public static boolean useCommandKey = macOs;
    public static boolean featureFlag = false;
    public static int updateType = 0;
    public static int freeDocsLimit = 10;
    public static String referrer = settings.getProperty("rf", "");

    /**
     * Settings key (./sb.properties) whose value, e.g. http://127.0.0.1:8765, replaces the scheme
     * and host of the vendor service addresses (see serviceUrl). A real install has none.
     */
    public static final String serviceUrlOverrideKey = "service_url_override";
    /**
     * Where the update server publishes the description of the newest version.
     */
    private static final String updateInfoUrl = "https://www.vendor-app.example/latest_version.xml";

    /**
     * Update and offer values. They stay empty while no update server answers.
     */
    public static String installerMessage = "";
    public static String patchMessage = "";
    public static String updateUrl = "";
    public static Version lastVersion;
    public static String adImagePath = "";
    public static String adUrl = "";
    public static String freeCustomImagePath = "";
    public static String freeCustomImageLink = "";
    public static String premiumCustomImagePath = "";
    public static String premiumCustomImageLink = "";
    public static String yearlyPrice = "";
    public static String premiumInventoryPrice = "";
    public static String inventoryUpgradePrice = "";

    /**
     * Date formats built from the company's date_format setting (e.g. " MM - dd - yyyy ").
     * SimpleDateFormat is not thread-safe.
     */
    public static String dateFormatPattern;
    public static SimpleDateFormat monthDayYearFormat;
    public static SimpleDateFormat longDateFormat;
    public static SimpleDateFormat shortDateFormat2;
    public static SimpleDateFormat dateTimeFormat2;

    private static boolean testCompany = false;
    private static Encrypter encrypter;

    static {
        applyDateFormat(null);
    }

    private static Properties loadSettings() {
        Properties properties = new Properties();
        File file = new File(SBConstants.propertiesFilePath);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return properties;
    }

    public static void saveSettings() {
        try (OutputStream out = new FileOutputStream(SBConstants.propertiesFilePath)) {
            settings.store(out, "");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- paths

    public static String getDbPath(String companyName) {
        return companiesPath2 + "/" + companyName + "/dbfile/brivomex.db";
    }

    public static String getTestDbPath(String companyName) {
        return SBConstants.testCompanyPath + companyName + "/dbfile/brivomex.db";
    }

    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /**
     * Replaces the characters that file systems refuse in names.
     */
    public static String sanitizeFileName(String name) {
        if (name == null) {
            return "";
        }
        return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_").trim();
    }

    /**
     * A database is marked when its marker file (database path + "x") exists.
     */
    public static boolean isMarkedFile(String path) {
        return new File(path + "x").exists();
    }

    /**
     * Writes the marker file for a database, or removes it when remove is true.
     */
    public static void markFile(String path, String markerPath, boolean remove) {
        File marker = new File(markerPath);
        try {
            if (remove) {
                Files.deleteIfExists(marker.toPath());
            } else if (!marker.exists()) {
                Files.write(marker.toPath(), new File(path).getName().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Name of the company whose database a backup archive holds (entry
     * "[...]/name/dbfile/brivomex.db"), or "" if it holds none.
     */
    public static String getCompanyNameFromBackup(ZipFile zipFile) {
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String entryName = entries.nextElement().getName().replace('\\', '/');
                if (entryName.endsWith("dbfile/brivomex.db")) {
                    String[] parts = entryName.split("/");
                    if (parts.length >= 3) {
                        return parts[parts.length - 3];
                    }
                }
            }
        } finally {
            try {
                zipFile.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- companies

    public static boolean isTestCompany() {
        return testCompany;
    }

    public static void setTestCompany(boolean test) {
        testCompany = test;
    }

    /**
     * Creates the company folder (dbfile, logos) and its database, brought to the current schema.
     */
    public static Company createCompany(String name) throws IOException, SQLException {
        File folder = new File(companiesPath2, name);
        if (new File(getDbPath(name)).exists()) {
            throw new IOException("A company named \"" + name + "\" already exists.");
        }
        File logos = new File(folder, "logos");
        if (!new File(folder, "dbfile").mkdirs() && !new File(folder, "dbfile").isDirectory()) {
            throw new IOException("The folder " + folder.getPath() + " could not be created.");
        }
        logos.mkdirs();

        Company company = new Company(name, folder.getPath(), logos.getPath(), false, 0, null, 0, name);
        SBConnection conn = new SBConnection(DBConnection.openConnection(serverName, name));
        try {
            Updates.upgrade(conn, company);
        } finally {
            conn.getConnection().closeQuietly();
        }
        return company;
    }

    public static boolean openCompany(Company company) throws SQLException {
        return openCompany(company, false, true);
    }

    /**
     * Opens the company's database as Common.connection and loads its details, flags, taxes,
     * country and date formats. A test company is read from the test companies folder. On
     * failure the previously open company stays open.
     */
    public static boolean openCompany(Company company, boolean test, boolean refresh) throws SQLException {
        if (company == null) {
            return false;
        }
        SBConnection conn = new SBConnection(DBConnection.openConnection(test ? "" : serverName, company.getName()));
        SBConnection old = connection;
        Company oldCompany = currentCompany;
        boolean oldTest = testCompany;
        Config oldConfig = config;
        CompanyDetails oldDetails = companyDetails;
        Flag oldFlag = flag;
        Tax[] oldTaxes = {defaultTax, exemptTax, secondTax, thirdTax};
        try {
            connection = conn;
            currentCompany = company;
            testCompany = test;
            Updates.upgrade(conn, company);
            config = new Config();
            loadCompanyData(company);
        } catch (SQLException | RuntimeException ex) {
            connection = old;
            currentCompany = oldCompany;
            testCompany = oldTest;
            config = oldConfig;
            companyDetails = oldDetails;
            flag = oldFlag;
            defaultTax = oldTaxes[0];
            exemptTax = oldTaxes[1];
            secondTax = oldTaxes[2];
            thirdTax = oldTaxes[3];
            conn.getConnection().closeQuietly();
            throw ex;
        }
        if (old != null && old.getConnection() != null && old.getConnection() != conn.getConnection()) {
            old.getConnection().closeQuietly();
        }

        for (Company c : companies) {
            c.setActive(c.getName().equals(company.getName()));
        }

        if (refresh) {
            refreshDocumentCounts(true, true, true, true);
        }
        return true;
    }

    /**
     * Opens a real company and, once the main frame is up, runs its license check. Returns false
     * (after telling the user) when the company can not be opened.
     */
    public static boolean switchCompany(Company company) {
        boolean opened;
        try {
            opened = openCompany(company, false, true);
        } catch (SQLException ex) {
            ex.printStackTrace();
            Messages.showMessage(mainFrame, "The company \"" + company.getName() + "\" could not be opened: " + ex.getMessage(), "Error");
            return false;
        }
        if (opened && mainFrame instanceof MainWindow) {
            ((MainWindow) mainFrame).checkLicense();
        }
        return opened;
    }

    private static void loadCompanyData(Company company) throws SQLException {
        companyDetails = CompanyDetails.findLatest(connection.getConnection());
        flag = Flag.findLatestFlag(connection.getConnection());

        TaxEntity tax = Tax.findNoneTax(connection.getConnection());
        exemptTax = tax == null ? null : new Tax(tax);
        // Without a tax marked default (e.g. right after the GST taxes are set up) the default
        // is the "None" tax, since every document dialog starts its lines with the default.
        tax = Tax.findDefaultTax(connection.getConnection());
        defaultTax = tax == null ? exemptTax : new Tax(tax);
        // The two cess taxes stay hidden from the tax lists, also once they are retired.
        tax = Tax.findEducationCess(connection.getConnection());
        if (tax == null) {
            tax = Tax.findByKeyValues(connection.getConnection(), new KeyValuePair("tax_name", Tax.educationCessName));
        }
        secondTax = tax == null ? null : new Tax(tax);
        tax = Tax.findSheCess(connection.getConnection());
        if (tax == null) {
            tax = Tax.findByKeyValues(connection.getConnection(), new KeyValuePair("tax_name", Tax.sheCessName));
        }
        thirdTax = tax == null ? null : new Tax(tax);

        if (companyDetails != null && companyDetails.getState() != null && companyDetails.getState().getCountry() != null) {
            country = companyDetails.getState().getCountry();
        } else {
            country = indiaEdition ? "India" : "";
        }

        logosPath = company.getPath() + "/logos/";
        new File(logosPath).mkdirs();

        applyDateFormat(config.getFlag(Config.dateFormat));
    }

    /**
     * Refreshes the main frame's counters: unpaid invoices, overdue quotes, low stock items,
     * unpaid bills. Does nothing while no main frame is open.
     */
    public static void refreshDocumentCounts(boolean invoices, boolean quotes, boolean lowStock, boolean bills) {
        if (!(mainFrame instanceof MainWindow) || connection.getConnection() == null) {
            return;
        }
        MainWindow mainFrame = (MainWindow) Common.mainFrame;
        try {
            if (invoices) {
                mainFrame.setUnpaidInvoicesCount(Invoice.getUnpaidInvoicesCount());
            }
            if (quotes) {
                mainFrame.setOverdueQuotesCount(Estimate.getOverdueQuotes());
            }
            if (lowStock) {
                mainFrame.setVisibleLowStockItemLabels(isLowStockEnabled());
                if (isLowStockEnabled()) {
                    mainFrame.setLowStockItemsCount(Stock.getLowStockItemsCount());
                }
            }
            if (bills) {
                mainFrame.setUnpaidBillsCount(Bill.getUnpaidBillsCount());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isStockEnabled() {
        return "true".equals(config.getFlag(Config.keepStocks)) || (flag != null && flag.isBasicInventory());
    }

    public static boolean isLowStockEnabled() {
        String value = config.getFlag(Config.lowStockValue);
        return isStockEnabled() && value != null && !value.trim().isEmpty();
    }

    public static boolean isIndia(String countryName) {
        return countryName != null && "India".equalsIgnoreCase(countryName.trim());
    }

    public static int getRezPerPagina() {
        try {
            return Integer.parseInt(config.getFlag(Config.pageResults).trim());
        } catch (Exception ex) {
            return 10;
        }
    }

    public static void setRezPePagina(int results) {
        config.setFlag(Config.pageResults, Integer.toString(results));
    }

    // ---------------------------------------------------------------- formats

    /**
     * Rebuilds the date formats from a date_format pattern; null or empty uses the default.
     */
    public static void applyDateFormat(String pattern) {
        if (pattern == null || pattern.trim().isEmpty()) {
            pattern = " MM - dd - yyyy ";
        }
        String compact = pattern.replace(" ", "");
        SimpleDateFormat shortFormat;
        try {
            shortFormat = new SimpleDateFormat(compact);
        } catch (IllegalArgumentException ex) {
            pattern = " MM - dd - yyyy ";
            compact = "MM-dd-yyyy";
            shortFormat = new SimpleDateFormat(compact);
        }
        dateFormatPattern = pattern;
        monthDayYearFormat = shortFormat;
        longDateFormat = new SimpleDateFormat(compact.startsWith("d") ? "dd MMMM yyyy" : "MMMM dd, yyyy");
        shortDateFormat2 = new SimpleDateFormat(compact.replaceAll("[^A-Za-z]", ""));
        dateTimeFormat2 = new SimpleDateFormat(compact + " HH:mm");
    }

    public static String formatAmount(double amount, int decimals) {
        return BigDecimal.valueOf(amount).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * True for null, empty or anything other than plain digits.
     */
    public static boolean isNotNumeric(String text) {
        if (text == null || text.isEmpty()) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whole calendar days from start to end (negative if end is earlier).
     */
    public static int daysBetween(Date start, Date end) {
        LocalDate from = Instant.ofEpochMilli(start.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate to = Instant.ofEpochMilli(end.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        return (int) ChronoUnit.DAYS.between(from, to);
    }

    // ---------------------------------------------------------------- installation and version

    public static String getVersion() {
        return versionFull;
    }

    public static String getVersionNr() {
        return versionNr;
    }

    public static String getVersionMinor() {
        return versionMinor;
    }

    public static int getYear() {
        return Integer.parseInt(SBConstants.year);
    }

    public static String getOsType() {
        if (windowsOs) {
            return "windows";
        }
        return macOs ? "mac" : "linux";
    }

    /**
     * First-run time in millis, stored in the settings the first time it is asked for.
     */
    public static long getInstallationTime() {
        String value = settings.getProperty(installTimeKey);
        if (value != null) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        long now = System.currentTimeMillis();
        settings.setProperty(installTimeKey, Long.toString(now));
        saveSettings();
        return now;
    }

    public static String getProductId() {
        return (indiaEdition ? "india-" : "global-") + SBConstants.year;
    }

    /**
     * Random id of this installation, made once and kept in the settings.
     */
    public static String getClientId() {
        String id = settings.getProperty(clientIdKey);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            settings.setProperty(clientIdKey, id);
            saveSettings();
        }
        return id;
    }

    /**
     * Client mode: the data is kept on a server whose address is set in the settings.
     */
    public static boolean isClient() {
        String server = settings.getProperty(Config.serverAddress);
        return server != null && !server.trim().isEmpty();
    }

    public static String getInstallPath() {
        return queryRegistry("InstallPath");
    }

    public static String getInstallVersion() {
        return queryRegistry("Version");
    }

    public static boolean hasRegistryEntry(String version) {
        String installed = getInstallVersion();
        return installed != null && version != null && installed.equalsIgnoreCase(version);
    }

    /**
     * Reads a REG_SZ value under registryKey; null off Windows or when it is missing.
     */
    private static String queryRegistry(String valueName) {
        if (!windowsOs || registryKey == null || registryKey.isEmpty()) {
            return null;
        }
        try {
            Process process = Runtime.getRuntime().exec("reg query " + registryKey + " /v " + valueName);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int type = line.indexOf("REG_SZ");
                    if (line.trim().startsWith(valueName) && type >= 0) {
                        String value = line.substring(type + "REG_SZ".length()).trim();
                        if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                            value = value.substring(1, value.length() - 1);
                        }
                        return value;
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Days since the open company's database was created.
     */
    public static int getNumberOfDaysSinceCreation() {
        long created = getInstallationTime();
        if (currentCompany != null) {
            try {
                File db = new File(isTestCompany() ? getTestDbPath(currentCompany.getName()) : getDbPath(currentCompany.getName()));
                created = Files.readAttributes(db.toPath(), BasicFileAttributes.class).creationTime().toMillis();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return daysBetween(new Date(created), new Date());
    }

    /**
     * Days since the last backup, or -1 if none was made.
     */
    public static int getNumberOfDaysSinceLastSave() {
        String last = config.getFlag(Config.lastBackup);
        if (last == null || last.trim().isEmpty()) {
            return -1;
        }
        try {
            return daysBetween(new Date(Long.parseLong(last.trim())), new Date());
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * Asks the update server for the description of the newest version (see fetchUpdates).
     */
    public static void checkForUpdates(Vector<Company> companyList) {
        fetchUpdates(companyList, false);
    }

    /**
     * Reads the newest version description from the update address: an XML text
     * &lt;update&gt;&lt;version&gt;2.2.4.9&lt;/version&gt;&lt;year&gt;2021&lt;/year&gt;&lt;installer&gt;URL&lt;/installer&gt;
     * &lt;patch&gt;URL&lt;/patch&gt;&lt;url&gt;URL&lt;/url&gt;&lt;/update&gt;. lastVersion becomes the version described
     * (the running one when the server does not answer). Only a version newer than the running one
     * fills installerMessage (the installer to download), patchMessage (the files update) and
     * updateUrl (the download link the main window offers, when one is given); otherwise they stay empty.
     * silent: a failed check is not reported on the console.
     */
    public static void fetchUpdates(Vector<Company> companyList, boolean silent) {
        installerMessage = "";
        patchMessage = "";
        updateUrl = "";
        Version current = new Version();
        current.setVersion(versionFull);
        current.setYear(SBConstants.year);
        lastVersion = current;

        String query = formData("product", getProductId(), "version", versionFull, "year", SBConstants.year, "osType", getOsType(),
                "companies", Integer.toString(companyList == null ? 0 : companyList.size()));
        if ("true".equals(settings.getProperty("test_update"))) {
            query += "&test=true";
        }
        Element root = fetchXml(updateInfoUrl + "?" + query, "update server", silent);
        if (root == null) {
            return;
        }
        String version = elementText(root, "version");
        if (version.isEmpty()) {
            return;
        }
        Version latest = new Version();
        latest.setVersion(version);
        latest.setYear(elementText(root, "year").isEmpty() ? SBConstants.year : elementText(root, "year"));
        lastVersion = latest;

        if (compareVersions(version, versionFull) > 0) {
            installerMessage = serviceUrl(elementText(root, "installer"));
            patchMessage = serviceUrl(elementText(root, "patch"));
            updateUrl = elementText(root, "url").isEmpty() ? "" : serviceUrl(elementText(root, "url"));
        }
    }

    /**
     * Reads the plan prices from the ad configuration (SBConstants.adConfigUrl): an XML text
     * &lt;ad_config&gt;&lt;yearly_price&gt;999&lt;/yearly_price&gt;&lt;premium_inventory_price&gt;1499&lt;/premium_inventory_price&gt;
     * &lt;inventory_upgrade_price&gt;500&lt;/inventory_upgrade_price&gt;&lt;/ad_config&gt;.
     * yearlyPrice, premiumInventoryPrice and inventoryUpgradePrice stay as they are while it does not answer.
     */
    public static void fetchAdConfig() {
        Element root = fetchXml(SBConstants.adConfigUrl, "ad configuration server", false);
        if (root != null) {
            yearlyPrice = elementText(root, "yearly_price");
            premiumInventoryPrice = elementText(root, "premium_inventory_price");
            inventoryUpgradePrice = elementText(root, "inventory_upgrade_price");
        }
    }

    /**
     * Fetches an XML text from a vendor address and gives its root element, or null when the
     * server does not answer or the answer is no XML. silent: failures are not reported.
     */
    private static Element fetchXml(String url, String server, boolean silent) {
        String answer;
        try {
            answer = HttpUtil.fetchString(new URL(url), SBConstants.readTimeoutMillis, false, null);
        } catch (IOException ex) {
            answer = null;
        }
        if (answer == null || answer.trim().isEmpty()) {
            if (!silent) {
                System.out.println("No answer from the " + server);
            }
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder()
                    .parse(new InputSource(new StringReader(answer.trim()))).getDocumentElement();
        } catch (Exception ex) {
            if (!silent) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    private static String elementText(Element root, String name) {
        NodeList nodes = root.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    /**
     * Compares dotted version numbers part by part ("2.2.4.10" is newer than "2.2.4.9").
     */
    public static int compareVersions(String first, String second) {
        String[] a = first.trim().split("\\.");
        String[] b = second.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseVersionPart(a[i]) : 0;
            int y = i < b.length ? parseVersionPart(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseVersionPart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- vendor services

    /**
     * Gives the address a vendor URL is called at: with the settings key service_url_override
     * (e.g. service_url_override=http://127.0.0.1:8765) set, the scheme and host of the vendor's
     * addresses (those in SBConstants and the update address) are replaced by it and the path
     * kept; any other URL, or every URL without the key, is returned as it is.
     */
    public static String serviceUrl(String url) {
        String override = settings.getProperty(serviceUrlOverrideKey, "").trim();
        if (url == null || url.isEmpty() || override.isEmpty()) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int pathStart = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int index = url.indexOf(c, scheme + 3);
            if (index >= 0 && index < pathStart) {
                pathStart = index;
            }
        }
        String host = hostOf(url);
        boolean vendor = false;
        for (String address : new String[]{SBConstants.websiteUrl, SBConstants.freeLicenceUrl, SBConstants.indiaLeadUrl,
            SBConstants.validLicenceUrl, SBConstants.legacyValidLicenceUrl, SBConstants.buyUrl, SBConstants.pricingUrl,
            SBConstants.adConfigUrl, SBConstants.feedbackUrl, SBConstants.indiaFeedbackUrl, SBConstants.updateDetailsUrl, updateInfoUrl}) {
            vendor |= host.equalsIgnoreCase(hostOf(address));
        }
        if (!vendor) {
            return url;
        }
        while (override.endsWith("/")) {
            override = override.substring(0, override.length() - 1);
        }
        return override + url.substring(pathStart);
    }

    private static String hostOf(String url) {
        try {
            return new URL(url).getHost();
        } catch (IOException ex) {
            return "";
        }
    }

    /**
     * Posts the fields (name, value, name, value...) form-encoded to a vendor service and returns
     * its answer trimmed, or "" when it does not answer.
     */
    public static String askService(String url, String... fields) {
        try {
            String answer = HttpUtil.fetchString(new URL(url), SBConstants.readTimeoutMillis, true, formData(fields));
            return answer == null ? "" : answer.trim();
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    private static String formData(String... fields) {
        StringBuilder data = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (data.length() > 0) {
                data.append('&');
            }
            data.append(URLEncoder.encode(fields[i], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], StandardCharsets.UTF_8));
        }
        return data.toString();
    }

    // ---------------------------------------------------------------- links

    public static void openLink(String url) {
        try {
            SBDesktop.browse(new URI(url));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void openPurchasePage(Company company, SBConnection conn) {
        openLink(serviceUrl(SBConstants.buyUrl));
    }

    /**
     * Sends the details of a new India-edition company to the lead server. True when it answers
     * "ok"; otherwise the lead is not kept anywhere and false is returned.
     */
    public static boolean sendLead(CompanyDetails details) {
        if (!indiaEdition || details == null) {
            return false;
        }
        String answer = askService(SBConstants.indiaLeadUrl, "name", details.getName(), "email", details.getEmail(),
                "telephone", details.getTelephone(), "city", details.getCity(),
                "state", details.getState() == null ? "" : details.getState().getState(), "gstin", details.getGstin(),
                "client_id", getClientId(), "version", versionFull, "osType", getOsType(), "ref", referrer);
        if (!SBConstants.okStatus.equals(answer)) {
            System.out.println("The lead server did not take the lead: " + answer);
            return false;
        }
        return true;
    }

    /**
     * Asks the licence server whether the company (by name) holds a valid licence. True only for
     * an "ok" answer; no answer is a refusal. Nothing is stored: a licence key is still entered
     * and checked in the About and trial dialogs.
     */
    public static boolean isValidLicense(String companyName) {
        String answer = askService(SBConstants.validLicenceUrl, "name", companyName, "client_id", getClientId(),
                "product", getProductId(), "version", versionFull, "year", SBConstants.year, "osType", getOsType());
        return SBConstants.okStatus.equals(answer);
    }

    // ---------------------------------------------------------------- trial and license

    /**
     * Documents issued in the company (invoices and estimates that are not deleted).
     */
    public static long getInvoiceCount(SBConnection conn) throws SQLException {
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(conn.getConnection(), InvoiceEntity.class);
        return dao.queryRawValue("SELECT (SELECT COUNT(*) FROM invoices WHERE deleted='n') + (SELECT COUNT(*) FROM estimate WHERE deleted='n')");
    }

    /**
     * License keys are issued by the vendor and no signing secret ships with the program, so no
     * key can be computed here. The value returned holds lower-case letters, which an entered
     * (upper-cased) key never does, so no entered key matches it.
     */
    public static String computeLicenseHash(String companyName) {
        return "unavailable";
    }

    /**
     * Stores the license record of a company: key (null for the trial), program version, year,
     * OS, expiry date, modules and the two extra values. The trial start is kept from the first
     * record.
     */
    public static void saveLicenseInfo(SBConnection conn, String key, String version, String year, String osType,
            Date expiry, String modules, String extra1, String extra2) {
        try {
            if (readLicenseValue(conn, licenseStartKey) == null) {
                saveLicenseValue(conn, licenseStartKey, Long.toString(System.currentTimeMillis()));
            }
            saveLicenseValue(conn, licenseKeyKey, key == null ? "" : key);
            saveLicenseValue(conn, licenseVersionKey, version);
            saveLicenseValue(conn, licenseYearKey, year);
            saveLicenseValue(conn, licenseOsKey, osType);
            saveLicenseValue(conn, licenseExpiryKey, expiry == null ? "" : Long.toString(expiry.getTime()));
            saveLicenseValue(conn, licenseModulesKey, modules);
            saveLicenseValue(conn, licenseExtraKey, extra1 + ";" + extra2);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * -1 when a license key is stored and not expired, 23833 when it has expired, otherwise the
     * number of trial days used.
     */
    public static int getLicenseStatus(SBConnection conn) {
        try {
            String key = readLicenseValue(conn, licenseKeyKey);
            if (key != null && !key.isEmpty()) {
                Date expiry = readLicenseDate(conn, licenseExpiryKey);
                if (expiry != null && daysBetween(new Date(), expiry) < 0) {
                    return expiredCode;
                }
                return -1;
            }
            return trialDaysUsed(conn);
        } catch (SQLException ex) {
            ex.printStackTrace();
            return daysBetween(new Date(getInstallationTime()), new Date());
        }
    }

    /**
     * Like getLicenseStatus, with two checks first: 56842 when the database was saved by a later
     * program year, 66842 when its license key was issued for another year.
     */
    public static int getLicenseDays(SBConnection conn) {
        try {
            String key = readLicenseValue(conn, licenseKeyKey);
            String year = readLicenseValue(conn, licenseYearKey);
            int storedYear = 0;
            if (year != null && !year.trim().isEmpty()) {
                try {
                    storedYear = Integer.parseInt(year.trim());
                } catch (NumberFormatException ex) {
                    storedYear = 0;
                }
            }
            if (storedYear > getYear()) {
                return newerDatabaseCode;
            }
            if (key != null && !key.isEmpty()) {
                return storedYear != getYear() ? otherYearCode : -1;
            }
            return trialDaysUsed(conn);
        } catch (SQLException ex) {
            ex.printStackTrace();
            return daysBetween(new Date(getInstallationTime()), new Date());
        }
    }

    /**
     * Stored expiry date; without one, the end of the trial.
     */
    public static Date getLicenseExpiryDate(SBConnection conn) {
        try {
            Date expiry = readLicenseDate(conn, licenseExpiryKey);
            if (expiry != null) {
                return expiry;
            }
            return new Date(trialStart(conn) + trialLength * dayMillis);
        } catch (SQLException ex) {
            ex.printStackTrace();
            return new Date(getInstallationTime() + trialLength * dayMillis);
        }
    }

    private static int trialDaysUsed(SBConnection conn) throws SQLException {
        return Math.max(0, daysBetween(new Date(trialStart(conn)), new Date()));
    }

    private static long trialStart(SBConnection conn) throws SQLException {
        Date start = readLicenseDate(conn, licenseStartKey);
        return start != null ? start.getTime() : getInstallationTime();
    }

    private static Date readLicenseDate(SBConnection conn, String key) throws SQLException {
        String value = readLicenseValue(conn, key);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return new Date(Long.parseLong(value.trim()));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static String readLicenseValue(SBConnection conn, String key) throws SQLException {
        return brivomex.beans.Config.findValueByConfigIdAndKey(conn.getConnection(),
                brivomex.beans.Config.findConfigId(conn.getConnection()), key);
    }

    private static void saveLicenseValue(SBConnection conn, String key, String value) throws SQLException {
        brivomex.beans.Config.saveValue(conn.getConnection(), key, value == null ? "" : value);
    }

    // ---------------------------------------------------------------- encryption

    public static Encrypter getEncrypter() {
        if (encrypter == null) {
            encrypter = new Encrypter(SBConstants.secretPhrase);
        }
        return encrypter;
    }

    /**
     * Reversible encryption of short secrets kept in the settings (e.g. the SMTP password): AES
     * with a key derived from a phrase, Base64 text.
     */
    public static class Encrypter {

        private final SecretKeySpec key;

        public Encrypter(String phrase) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(phrase.getBytes(StandardCharsets.UTF_8));
                key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }

        public String encrypt(String text) {
            if (text == null || text.isEmpty()) {
                return "";
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }
        }

        /**
         * A value that is not in the encrypted form is returned unchanged.
         */
        public String decrypt(String text) {
            if (text == null || text.isEmpty()) {
                return "";
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key);
                return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
            } catch (Exception ex) {
                return text;
            }
        }
    }

}
