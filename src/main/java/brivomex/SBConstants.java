/*
 * Holds application-wide settings as interface constants: edition-dependent service addresses,
 * file and folder locations, OS flags, network timings, shared date formats, colour codes, licence
 * type names and one shared task pool. Every field is implicitly public, static and final. The
 * initializers run once, when the interface is first initialized, so values built from
 * Common.indiaEdition or from system properties are fixed from then on.
 */
package brivomex;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public interface SBConstants {

    public static final String year = "2021";
    public static final String separator = "-";
    public static final String websiteUrl = (Common.indiaEdition ? "http://www.vendor-india.example/" : "https://www.vendor-app.example");
    public static final String supportEmail = (Common.indiaEdition ? "support@vendor-india.example" : "support@vendor-app.example");
    public static final String emptyString = "";
    public static final String freeLicenceUrl = "https://www.vendor-app.example/insert_free_licence/";
    public static final String indiaLeadUrl = "https://www.vendor-app.example/insert_india_lead/";
    public static final String validLicenceUrl = (Common.indiaEdition ? "https://www.vendor-app.example/is_valid_licence/" : "https://www.vendor-app.example/is-new-license/");
    public static final String legacyValidLicenceUrl = "http://www.vendor-app.example/is_valid_licence/";
    public static final String buyUrl = "http://www.vendor-app.example/buy-invoicing-software/";
    public static final String pricingUrl = "https://www.vendor-india.example/invoice-pricing.html?utm_source=popup-tooltip-expired&utm_medium=app-india&utm_campaign=app-expired";
    public static final String adConfigUrl = "https://www.vendor-india.example/ad_config.xml";
    public static final String propertiesFilePath = "./sb.properties";
    public static final String secretPhrase = "CHANGE_ME_SECRET";
    public static final String databaseFileName = "invoiceapp.db";
    public static final String testCompanyMarker = "_FIRMATEST_";
    /**
     * On macOS, os.name contains "Mac", so this becomes the user's home directory followed by
     * /Library/InvoiceApp/companies/. On other systems the path is relative to the working
     * directory.
     */
    public static final String companiesPath = (System.getProperty("os.name").toLowerCase().contains("mac") ? System.getProperty("user.home") + "/Library/InvoiceApp/companies/" : "./companies/");
    /**
     * Follows the same rule as companiesPath: under the user's Library folder on macOS, and
     * relative to the working directory elsewhere.
     */
    public static final String backupPath = (System.getProperty("os.name").toLowerCase().contains("mac") ? System.getProperty("user.home") + "/Library/InvoiceApp/backup/" : "./backup/");
    public static final String templatePath = "./template/";
    public static final String testCompanyPath = "./test_company/";
    public static final String imagesPath = "./images/";
    public static final String downloadedImagesPath = "./images/downloaded/";
    public static final String reportsPath = (System.getProperty("os.name").toLowerCase().contains("mac") ? System.getProperty("user.home") + "/Library/InvoiceApp/reports/" : "./reports/");
    public static final String splashScreenPath = "./images/splash/splash-screen.jpg";
    public static final String splashScreenIndiaPath = "./images/splash/splash-screen-india.jpg";
    /**
     * os.name is lower-cased before matching, so both "Mac OS X" and "Linux" set this flag.
     */
    public static final boolean isMacOrLinux = System.getProperty("os.name").toLowerCase().contains("mac") || System.getProperty("os.name").toLowerCase().contains("linux");
    /**
     * Any os.name that contains "win" after lower-casing counts as Windows.
     */
    public static final boolean isWindows = System.getProperty("os.name").toLowerCase().contains("win");
    public static final boolean isMac = System.getProperty("os.name").toLowerCase().contains("mac");
    public static final int roundingScale = 2;
    /**
     * The values are in milliseconds: 5000 is five seconds to connect and 6000 is six seconds for
     * a read.
     */
    public static final int connectTimeoutMillis = 5000;
    public static final int readTimeoutMillis = 6000;
    public static final int retryDelayMillis = 2000;
    public static final int splashDelayMillis = 3500;
    public static final String tempCompanyMarker = "_FIRMATEMP_";
    /**
     * In these patterns MM is the month, mm is minutes and HH is the 24-hour clock, so a time of
     * 9:05:07 p.m. prints as "21:05:07" under timeFormat.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat longDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final String feedbackUrl = (Common.indiaEdition ? "https://www.vendor-app.example/feedback-india/" : "https://www.vendor-app.example/feedback/");
    public static final String indiaFeedbackUrl = "http://www.vendor-app.example/feedback-india/";
    public static final String okStatus = "ok";
    public static final boolean defaultEnabled = true;
    public static final String successStatus = "ok";
    public static final String appIconPath = "./images/icons/icon.png";
    /**
     * GregorianCalendar counts months from zero, so the Calendar constant is used rather than a
     * plain number. Hours, minutes and seconds stay zero.
     */
    public static final GregorianCalendar releaseDate = new GregorianCalendar(2012, Calendar.DECEMBER, 26);
    /**
     * Taken once at initialization: midnight of releaseDate in the JVM's default time zone.
     */
    public static final Date releaseTimestamp = releaseDate.getTime();

    /**
     * Each colour is six hexadecimal digits in red, green, blue order, with no leading #.
     */
    public static final String orangeColor = "E58B00";
    public static final String slateBlueColor = "3D6B86";
    public static final String greenColor = "4B8B4A";
    public static final String magentaColor = "A7127B";
    public static final String redColor = "B82D2D";
    public static final String brightGreenColor = "2CA70F";
    public static final String blueColor = "0091E5";
    public static final String greyColor = "A3A3A3";
    public static final String blackColor = "000000";
    public static final String invoiceFooterText = "Issued using Invoice App from www.vendor-india.example";
    public static final String trueString = "true";
    public static final String freeLicenceType = "free";
    public static final String paidLicenceType = "paid";
    public static final String premiumLicenceType = "premium";
    public static final String updateDetailsUrl = "https://www.vendor-india.example/update-details.html";
    public static final int trialDays = 10;
    public static final int graceDays = 7;
    public static final String publicKeyPath = "./public.pem";
    public static final String billingPublicKeyPath = "./public_billing.pem";
    public static final String noFlag = "n";
    public static final String yesFlag = "y";
    /**
     * A fixed pool created once for the whole process. Threads are started as tasks arrive, up to
     * five, and further tasks wait in the pool's unbounded queue until a thread is free. The
     * threads are non-daemon and live until the pool is shut down.
     */
    public static final ExecutorService threadPool = Executors.newFixedThreadPool(5);

}
