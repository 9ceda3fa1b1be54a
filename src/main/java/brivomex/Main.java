/*
 * Launches the desktop application along one of three paths chosen by the first argument. "/s"
 * runs license checks and then starts only a tray icon. "/n" shows timed notification dialogs and
 * then either exits or continues into normal start-up. Any other argument runs the full start-up:
 * enforce a single instance, record install time, path and version in the Windows registry through
 * reg.exe, upgrade the default database, apply look-and-feel defaults, check for updates behind a
 * splash screen, and open the maximized main window. The steps share state through static fields
 * of Common (companies, settings, update messages, main frame), and each step reads what an
 * earlier step stored there.
 */
package brivomex;

import de.muntjak.tinylookandfeel.TinyLookAndFeel;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import brivomex.beans.Invoice;
import brivomex.db.DBConnection;
import brivomex.db.SBConnection;
import brivomex.frames.JDialogUpdate;
import brivomex.frames.MainFrame;
import brivomex.frames.tray.india.JDialogNotification4;
import brivomex.frames.tray.us.JDialogNotification1;
import brivomex.frames.tray.us.JDialogNotification2;
import brivomex.frames.tray.us.JDialogNotification3;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.JDialogSplashScreen;
import brivomex.systray.SysTray;
import brivomex.utils.SBDesktop;

public class Main {
    private static final Logger logger = Logger.getLogger(Main.class.getName());

    /**
     * Assigned only at the very end of full start-up and mirrored into Common.mainFrame; it stays
     * null on the "/s" path and on any "/n" run that exits.
     */
    public static MainFrame mainFrame;

    /**
     * Every step runs inside one outer try, so an exception after the early checks skips the rest
     * of start-up, including creation of the main window, and is only printed.
     */
    public static void main(final String args[]) {

        logger.log(Level.INFO, System.getProperty("os.name"));
 
       // The directory is created before the permission check below because File.canWrite returns
       // false for a path that does not exist.
       ensureInstallDirectory();
       disableCertificateChecks();

        try {

            System.out.println("java: " + System.getProperty("java.version"));
            System.out.println("1. sun.java2d.dpiaware: " + System.getProperty("sun.java2d.dpiaware"));
            System.out.println("javax.accessibility.assistive_technologies: " + System.getProperty("javax.accessibility.assistive_technologies"));
            System.out.println("javax.accessibility.screen_magnifier_present: " + System.getProperty("javax.accessibility.screen_magnifier_present"));

            // The single-instance check applies only to interactive launches, so "/s" and "/n"
            // runs can start while a window is already open. args[0] is read only after the length
            // test has passed.
            if (args == null || args.length == 0 || (!args[0].equals("/s") && !args[0].equals("/n"))) {

                // A false result means another process already holds the registration, and this
                // launch quits with status 0 before touching any data.
                if (!ApplicationInstanceManager.registerInstance()) {

                    System.out.println("Another instance of this application is already running.  Exiting.");
                    System.exit(0);

                }

                ApplicationInstanceManager.setApplicationInstanceListener(new ApplicationInstanceManager.ApplicationInstanceListener() {
                    /**
                     * Brings the running application to front when another instance is started.
                     */
                    @Override
                    public void onNewInstance() {
                        System.out.println("New instance detected...");
                        // This callback runs in the first instance when a later launch is
                        // detected: it raises a visible main window, or else shows the tray when
                        // no window is showing.
                        if (Common.mainFrame != null && Common.mainFrame.isShowing()) {
                            Common.mainFrame.toFront();
                        } else if (Common.sysTray != null) {
                            Common.sysTray.show();
                        }
                    }
                });
            }

            // The US locale is set before any company data or dialogs are loaded, so every later
            // formatting call uses US conventions.
            Locale.setDefault(Locale.US);

            // askOptions returns the index of the chosen option, so 1 means the second entry,
            // "Exit". Any other answer, including "Ignore", continues the start-up.
            if (!new File(Common.companiesPath2).canWrite()
                    && Messages.askOptions(null,
                            "You don't have write permissions for the directory where Sleek Bill is installed.\n"
                            + "Therefore, it is very likely that the program will not work.\n(" +
                            new File(".").getCanonicalPath() + ")" + "\nDo you wish to proceed?", "Warning", new Object[]{"Ignore", "Exit"}, "Exit") == 1) {
                System.exit(1);
            }

            // isConfigured is true when at least one company exists, and the tray receives it on
            // the "/s" path.
            Vector<Company> comp = Company.getCompaniesList();

            Common.companies = comp;

            final boolean isConfigured = !comp.isEmpty();

            // Both registry paths carry their own surrounding quotes, so they can be spliced
            // straight into reg.exe command lines even though the keys contain spaces.
            Common.registryKey = "\"HKLM\\Software\\Example Soft\\Sleek Bill\"";

            Common.registryPath = "\"HKLM\\Software\\Microsoft\\Windows\\CurrentVersion\\Run\"";


            // "/s": start only the system tray icon
            if (args != null && args.length > 0 && args[0].equals("/s")) {
                long installTime = Common.getInstallationTime();
                long nowMillis = System.currentTimeMillis();

                // Integer division by 86,400,000 ms truncates to whole days; 3 days and 20 hours
                // gives 3. Math.abs treats an install time in the future the same way, so any
                // value under 7 in either direction ends the tray run silently.
                long days = (nowMillis - installTime) / (24 * 3600 * 1000);

                if (Math.abs(days) < 7) {
                    System.exit(0);
                }

                int status = 0;
                SBConnection newConn;
                // A company whose connection or status lookup throws is skipped, and status keeps
                // its previous value. With no companies, or none that succeed, status stays 0.
                for (Company company : Common.companies) {
                    try {
                        newConn = new SBConnection(DBConnection.openConnection(Common.serverName, company.getName()));
                        status = Common.getLicenseStatus(newConn);
                        newConn.getConnection().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    // The status kept is the one from the last company that opened without error.
                    // Any negative status removes the BrivoMexSys autostart entry on Windows and
                    // ends the process without a tray.
                    if (status < 0) {
                        if (SBConstants.isWindows) {
                            try {
                                Runtime.getRuntime().exec("reg delete " + Common.registryPath + " /v BrivoMexSys /f");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        System.exit(0);
                    }

                }

                // status is reassigned inside the loop, so it is not effectively final; it is
                // copied here so the anonymous Runnable can capture it.
                final int finalStatus = status;

                // The tray is built on the event dispatch thread, and main returns right after
                // scheduling it, so none of the full start-up steps run for "/s".
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        Common.sysTray = new SysTray(finalStatus, isConfigured);
                    }

                });

                return;
            }


            try {
                // The registry block runs only on Windows. Any exception inside it is printed and
                // start-up continues without the registry values.
                if (!SBConstants.isMacOrLinux) {

                    // reg.exe output is read until the first line containing "int". line is null
                    // when no such line exists, and the matcher then gets an empty string.
                    Process process = Runtime.getRuntime().exec("reg query " + Common.registryKey + " /v int");

                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                    String line = "";

                    while ((line = reader.readLine()) != null && !line.contains("int")) {
                    }

                    reader.close();

                    // The first run of digits in the matched line is taken; a line such as "int
                    // REG_SZ 12345" yields 12345. With no digits, a new int value holding the
                    // current time in milliseconds is written.
                    Pattern pattern = Pattern.compile("\\d{1,}");

                    Matcher matcher = pattern.matcher(line != null ? line : "");

                    if (matcher.find()) {
                        line = matcher.group();
                    } else {
                        final String regAdd = "reg add " + Common.registryKey + " /v int /t REG_SZ /d " + System.currentTimeMillis() + " /f";
                        Runtime.getRuntime().exec(regAdd);
                    }

                    String currentDir = new File(".").getCanonicalPath();

                    String installPath = Common.getInstallPath();

                    // The current working directory is compared with the stored install path
                    // ignoring case, and it is written back when the stored path is absent or
                    // differs.
                    if (installPath == null || !currentDir.toLowerCase().equals(installPath.toLowerCase())) {
                        final String regAdd = "reg add " + Common.registryKey + " /v InstallPath /t REG_SZ /d " + "\"" + currentDir + "\"" + " /f";
                        Runtime.getRuntime().exec(regAdd);
                        System.err.println("updated registry InstallPath to " + currentDir);
                    }

                    String installedVersion = Common.getInstallVersion();

                    String version = "2.2.4.8".substring("2.2.4.8".indexOf(".") + 1);

                    if (installedVersion == null || !version.toLowerCase().equals(installedVersion.toLowerCase())) {
                        final String regAdd = "reg add " + Common.registryKey + " /v Version /t REG_SZ /d " + "\"" + version + "\"" + " /f";
                        Runtime.getRuntime().exec(regAdd);
                        System.err.println("updated registry Version to " + version);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // "/n": show notification dialogs
            if (!Common.indiaEdition) {

                if (args != null && args.length > 0 && args[0].equals("/n")) {

                    String notification1 = Common.settings.get("notification1") == null ? "false" : Common.settings.get("notification1").toString();
                    String notification2 = Common.settings.get("notification2") == null ? "false" : Common.settings.get("notification2").toString();
                    String notification3 = Common.settings.get("notification3") == null ? "false" : Common.settings.get("notification3").toString();

                    int daysBetween = Common.daysBetween(new Date(Common.getInstallationTime()), new Date(System.currentTimeMillis()));
                    int daysUntilExpire = 31 - daysBetween;

                    SBConnection newConn;
                    int status;

                    boolean closeAfter = true;

                    // The company loop runs when notification1 is already set or companies exist.
                    // Only with no companies and an unset or "false" flag is the first
                    // notification shown; the flag is then marked "true" and saved below.
                    if (!notification1.equals("false") || Common.companies.size() != 0) {

                        for (Company company : Common.companies) {
                            try {
                                newConn = new SBConnection(DBConnection.openConnection(Common.serverName, company.getName()));
                                status = Common.getLicenseStatus(newConn);
                                // Within the loop, daysBetween is replaced by the license status
                                // and daysUntilExpire becomes 16 minus that status, so the 31-day
                                // value computed above is discarded for every company that opens.
                                daysBetween = status;
                                daysUntilExpire = 16 - daysBetween;
                                newConn.getConnection().close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }

                            // After a five-minute wait, notification3 is shown when 7 or 1 days
                            // remain. For example, status 9 gives 16 - 9 = 7. closeAfter stays
                            // true, so the process exits afterwards.
                            if (notification3.equals("false") && (daysUntilExpire == 7 || daysUntilExpire == 1)) {
                                Thread.sleep(5 * 60 * 1000);
                                new JDialogNotification3(null, true).setVisible(true);

                                break;
                            }

                            // notification2 is shown when the status is a multiple of 7, including
                            // 0; status 14 gives 2 days left and reaches this test. Clearing
                            // closeAfter lets normal start-up follow the dialog.
                            if (notification2.equals("false") && (daysBetween % 7 == 0)) {
                                closeAfter = false;
                                Thread.sleep(5 * 60 * 1000);
                                new JDialogNotification2(null, true).setVisible(true);

                                break;
                            }
                        }

                    } else {
                        Common.settings.setProperty("notification1", "true");
                        closeAfter = false;
                        Thread.sleep(5 * 60 * 1000);
                        new JDialogNotification1(null, true).setVisible(true);
                    }

                    // Settings are saved on every "/n" path here, which persists notification1 =
                    // "true" when the first notification was shown.
                    Common.saveSettings();

                    // The process exits with -1 when no dialog cleared closeAfter, or after
                    // notification3; otherwise execution falls through to full start-up.
                    if (closeAfter) {
                        System.exit(-1);
                    }
                }
            } else if (args != null && args.length > 0 && args[0].equals("/n")) {

                // In the India edition, "/n" first runs the update check, then waits five minutes
                // before classifying each company by its "india" flag.
                Common.checkForUpdates(Common.companies);
                Config config;
                int daysBetween = Common.daysBetween(new Date(Common.getInstallationTime()), new Date(System.currentTimeMillis()));
                Map<Integer, Company> companies = new HashMap<>();
                Integer level;
                SBConnection newConn;
                Thread.sleep(5 * 60 * 1000);
                for (Company company : Common.companies) {
                    try {
                        newConn = new SBConnection(DBConnection.openConnection(Common.serverName, company.getName()));
                        config = new Config();
                        String version = config.getFlag("india",newConn.getConnection());
                        // The flag maps "" to 1, "free" to 2 and "paid" to 3, and any other value
                        // to 0. The map is keyed by level, so a later company with the same level
                        // replaces an earlier one. Companies that throw are skipped.
                        level = 0;

                        if (version.equals("")) {
                            level = 1;
                        } else if (version.equals("free")) {
                            level = 2;
                        } else if (version.equals("paid")) {
                            level = 3;
                        }

                        companies.put(level, company);
                        newConn.getConnection().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // level_value ends as the highest of levels 1 to 3 present in the map; for
                // example, one "" company and one "free" company give 2. A level-0 entry counts
                // the same as having no companies.
                int level_value = 0;

                if (companies.containsKey(1)) {
                    level_value = 1;
                }
                if (companies.containsKey(2)) {
                    level_value = 2;
                }
                if (companies.containsKey(3)) {
                    level_value = 3;
                }
                Company company;

                if (level_value == 0) {
                    // With no classified company, the trial image without a company is shown only
                    // on day 1 or day 6 after installation.
                    if (daysBetween == 1 || daysBetween == 6) {

                        new JDialogNotification4(null, true, new ImageIcon("./images/notifiers/Trial2-no-company.jpg"), false, "", "").setVisible(true);

                    }
                } else if (level_value == 1) {
                    company = companies.get(level_value);
                    // This connection is opened outside any inner try, so a failure here lands in
                    // the outer catch and skips the rest of start-up.
                    newConn = new SBConnection(DBConnection.openConnection(Common.serverName, company.getName()));
                    // The no-invoice image appears only on day 10 or 14 when the company has no
                    // invoices. Otherwise days 19 and 27 share one image, while day 23 and day 30
                    // each have their own.
                    if (0 == Invoice.countAll(newConn) && (daysBetween == 10 || daysBetween == 14)) {
                        new JDialogNotification4(null, true, new ImageIcon("./images/notifiers/Trial3-no-invoice.jpg"), false, "", "").setVisible(true);
                    } else if (daysBetween == 19 || daysBetween == 23 || daysBetween == 27 || daysBetween == 30) {
                        switch (daysBetween) {
                            case 19:
                            case 27:
                                new JDialogNotification4(null, true, new ImageIcon("./images/notifiers/1.19-27-trial.jpg"), true, "notifier1", "Notifier").setVisible(true);
                                break;
                            case 23:
                                new JDialogNotification4(null, true, new ImageIcon("./images/notifiers/2.23-trial.jpg"), false, "", "").setVisible(true);
                                break;
                            case 30:
                                new JDialogNotification4(null, true, new ImageIcon("./images/notifiers/3.30-trial.jpg"), false, "", "").setVisible(true);
                                break;
                        }
                    }
                    newConn.getConnection().close();
                } else if (level_value == 2) {
                    // For free companies a dialog appears every sixth day after installation (day
                    // greater than 0), and a configured custom image takes precedence. Without
                    // one, multiples of 12 get one image and other multiples of 6 another, so day
                    // 24 shows free-2b and day 18 shows free-1.
                    if (!Common.freeCustomImagePath.isEmpty() && (daysBetween % 6 == 0 && daysBetween>0)) {
                        new JDialogNotification4(null, true, new ImageIcon(Common.freeCustomImagePath), Common.freeCustomImageLink).setVisible(true);
                    } else if (daysBetween % 6 == 0 && daysBetween>0) {
                        if (daysBetween % 12 == 0 && daysBetween>0) {
                            new JDialogNotification4(null, true, new ImageIcon("./images/notifiers/free-2b.jpg"), true, "notifier-free-black", "NotifierFree").setVisible(true);
                        } else if (daysBetween % 6 == 0 && daysBetween>0) {
                            new JDialogNotification4(null, true, new ImageIcon("./images/notifiers/free-1.jpg"), true, "notofier-free-blue", "NotifierFree").setVisible(true);
                        }
                    }

                } else if (level_value == 3) {
                    // Paid companies see a dialog only when a custom image path has been
                    // configured.
                    if(!Common.premiumCustomImagePath.isEmpty()){
                        new JDialogNotification4(null, true, new ImageIcon(Common.premiumCustomImagePath), Common.premiumCustomImageLink).setVisible(true);
                    }
                }


                // The India "/n" run ends with -1 unless featureFlag is set, in which case it
                // continues into full start-up.
                if (!Common.featureFlag) {
                    System.exit(-1);
                }
            }


            // The version setting is seeded once from the Config flag and is never overwritten on
            // later launches.
            if (Common.settings.get("version") == null) {
                Common.settings.setProperty("version", new Config().getFlag("version"));
                Common.saveSettings();
            }

            final JDialogSplashScreen splash = new JDialogSplashScreen();
            splash.setBarMaximum(6);
            splash.advanceStatus("Loading Sleek Bill. Please wait.");

            // The "__default__" database is upgraded through a Company built with that name and
            // empty or zero fields. Its connection is closed right after the upgrade.
            SBConnection conn = new SBConnection(DBConnection.openConnection(Common.serverName, "__default__"));

            Updates.upgrade(conn, new Company("__default__", "", "", false, 0, null, 0, ""));

            conn.getConnection().close();

            if (!new File(Common.companiesPath2).canWrite()
                    && Messages.askOptions(null,
                            "You don't have write permissions for the directory where Sleek Bill is installed.\n"
                            + "Therefore, it is very likely that the program will not work.\n(" +
                            new File(".").getCanonicalPath() + ")" + "\nDo you wish to proceed?", "Warning", new Object[]{"Ignore", "Exit"}, "Exit") == 1) {
                System.exit(1);
            }

            // UI defaults are stored before any component is created, because Swing reads these
            // keys when a component installs its UI.
            setUiDefaults();

            // On Mac and Linux the look and feel is installed later on the event queue, and any
            // exception there is swallowed. On Mac, Command+C/V/X are mapped to the clipboard
            // actions in the text field and text area input maps.
            if (SBConstants.isMacOrLinux) {
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UIManager.setLookAndFeel(new TinyLookAndFeel());

                            if (SBConstants.isMac) {
                                InputMap im = (InputMap) UIManager.get("TextField.focusInputMap");

                                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_DOWN_MASK), "copy-to-clipboard");
                                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_DOWN_MASK), "paste-from-clipboard");
                                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_DOWN_MASK), "cut-to-clipboard");

                                InputMap im2 = (InputMap) UIManager.get("TextArea.focusInputMap");

                                im2.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_DOWN_MASK), "copy-to-clipboard");
                                im2.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_DOWN_MASK), "paste-from-clipboard");
                                im2.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_DOWN_MASK), "cut-to-clipboard");
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                // On Windows the system look and feel is set directly on the main thread, before
                // the splash continues.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ReportGenerator.verifyTemplate();
                }
            });

            splash.advanceStatus("Checking for new version");

            try {

                Common.checkForUpdates(Common.companies);

                Common.fetchAdConfig();

                // Only Windows consults the registry for an entry matching the latest version;
                // elsewhere the result is always false.
                boolean wasVersionInstalled = (SBConstants.isMacOrLinux ? false : Common.hasRegistryEntry(Common.lastVersion.getVersion()));

                // If the latest version is already installed or no installer is offered, the patch
                // message becomes the update source, with update type 1 (files).
                if (wasVersionInstalled || Common.installerMessage.isEmpty()) {

                    Common.installerMessage = Common.patchMessage;

                    Common.updateType = 1;

                }

                if (Common.installerMessage.isEmpty()) {

                    splash.advanceStatus("There are no updates available.");

                } else {

                    splash.advanceStatus("There are updates available.");

                    // Only clients are prompted. On Mac and Linux, an answer of 0 with desktop
                    // support opens the message as a URI and exits so the user can replace the
                    // file. Windows shows the update dialog instead.
                    if (Common.isClient()) {


                        if (SBConstants.isMacOrLinux) {

                            if (Messages.askQuestion(null, "There is a new version of Sleek Bill available.\nWould you like to download it now?\nPlease replace the existing file with the new one", "Information") == 0) {

                                if (Desktop.isDesktopSupported()) {

                                    SBDesktop.browse(new URI(Common.installerMessage));

                                    System.exit(0);
                                }

                            }
                        } else {

                            new JDialogUpdate(null, true).setVisible(true);
                        }
                    }
                }

                Thread.sleep(500);

            } catch (Exception e) {

                // Any failure during the update checks is shown in red on the splash, and start-up
                // goes on to open the main window.
                splash.advanceStatusColored(e.getMessage(), Color.RED);

            }

            splash.advanceStatus("done");

            splash.dispose();

            mainFrame = new MainFrame();

            // Common.mainFrame is what the instance listener raises, so both fields must point at
            // the same frame.
            Common.mainFrame = mainFrame;
            // The component tree is refreshed so the frame picks up a look and feel that may have
            // been installed on the event queue after its components were built.
            SwingUtilities.updateComponentTreeUI(mainFrame);
            // MAXIMIZED_BOTH already includes the MAXIMIZED_VERT bits, so the OR leaves the state
            // as MAXIMIZED_BOTH.
            mainFrame.setExtendedState(Frame.MAXIMIZED_BOTH | Frame.MAXIMIZED_VERT);
            mainFrame.setVisible(true);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For each class, this looks up a declared constructor taking (Frame, boolean), calls it with
     * a null owner and true, and discards the instance, advancing the splash once per instance
     * created. A null array does nothing, and classes without that constructor or whose
     * construction throws are skipped silently.
     */
    private static void loadFrames(Class[] frames, JDialogSplashScreen splash) {

        if (frames != null) {

            for (int index = 0; index < frames.length; index++) {
                Class<?> cls = frames[index];

                Class[] params = {Frame.class, boolean.class};

                Constructor constructor = null;
                Object[] objects = {null, true};

                try {
                    constructor = cls.getDeclaredConstructor(params);
                } catch (Exception e) {
                }

                try {
                    if (constructor != null) {
                        constructor.newInstance(objects);

                        splash.advanceStatus("Sleek Bill se incarca. Va rugam asteptati cateva momente.");
                    }
                } catch (IllegalArgumentException | InvocationTargetException | InstantiationException | IllegalAccessException e) {

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Overrides UIManager defaults for button texts, colors and fonts. It affects only components
     * whose UI is installed after it runs.
     */
    public static void setUiDefaults() {
        UIManager.put("OptionPane.okButtonText", "Ok");
        UIManager.put("OptionPane.yesButtonText", "Yes");
        UIManager.put("OptionPane.noButtonText", "No");
        UIManager.put("OptionPane.cancelButtonText", "Cancel");

        UIManager.put("FileChooser.openButtonText", "Open");
        UIManager.put("FileChooser.saveButtonText", "Save");
        UIManager.put("FileChooser.cancelButtonText", "Cancel");

        Color blue = new Color(35, 130, 165);

        Color blue_tabel = new Color(0, 102, 153);

        Font font = new Font("Verdana", Font.PLAIN, 10);
        Font menu_font = new Font("Verdana", Font.PLAIN, 12);
        Font boldFont = new Font("Verdana", Font.BOLD, 11);


        UIManager.put("Button.background", Color.white);
        UIManager.put("TextField.foreground", blue);

        // A fully transparent color (alpha 0) makes the button focus painting invisible.
        UIManager.put("Button.focus", new javax.swing.plaf.ColorUIResource(new Color(0, 0, 0, 0)));

        UIManager.put("TextArea.foreground", blue);

        UIManager.put("Panel.background", Color.white);


        // Menu.background is stored back with its current value and then copied to MenuBar and
        // MenuItem, so all three share the same color.
        UIManager.put("Menu.background", UIManager.getColor("Menu.background"));

        UIManager.put("MenuBar.background", UIManager.getColor("Menu.background"));

        UIManager.put("MenuItem.background", UIManager.getColor("Menu.background"));

        UIManager.put("Menu.selectionBackground", new Color(17, 157, 229));

        UIManager.put("MenuItem.selectionBackground", new Color(17, 157, 229));

        UIManager.put("Menu.submenuPopupOffsetX", 0);

        UIManager.put("ComboBox.background", Color.white);
        UIManager.put("ComboBox.foreground", blue);
        UIManager.put("ComboBox.selectionBackground", new Color(17, 157, 229));

        UIManager.put("CheckBox.background", Color.white);
        UIManager.put("OptionPane.background", Color.white);
        UIManager.put("RadioButton.background", Color.white);
        UIManager.put("List.background", Color.white);

        UIManager.put("FormattedTextField.foreground", blue);
        UIManager.put("FormattedTextField.background", Color.white);

        UIManager.put("TitledBorder.font", font);
        UIManager.put("Table.font", font);
        UIManager.put("ToolTip.font", font);
        UIManager.put("Label.font", font);
        UIManager.put("TextField.font", font);
        UIManager.put("TextArea.font", font);
        UIManager.put("CheckBox.font", font);
        UIManager.put("ComboBox.font", font);
        UIManager.put("RadioButton.font", font);
        UIManager.put("FormattedTextField.font", font);
        UIManager.put("MenuBar.font", menu_font);
        UIManager.put("MenuItem.font", menu_font);
        UIManager.put("Menu.font", menu_font);
        UIManager.put("Button.font", font);
        UIManager.put("List.font", font);

        UIManager.put("TableHeader.background", blue_tabel);
        UIManager.put("ScrollPane.background", Color.white);
        UIManager.put("TableHeader.foreground", Color.WHITE);
        UIManager.put("Table.evenRowColor", Color.WHITE);
        UIManager.put("Table.oddRowColor", new Color(231, 237, 249));
        UIManager.put("TabbedPane.background", new Color(240, 240, 240));

        UIManager.put("TableHeader.cellBorder", javax.swing.BorderFactory.createEmptyBorder());
        UIManager.put("TitledBorder.titleColor", java.awt.Color.BLACK);
        UIManager.put("Table.selectionBackground", new Color(190, 218, 255));
        UIManager.put("Table.selectionForeground", Color.BLACK);

        UIManager.put("TextField.alertColor", Color.PINK);

        UIManager.put("TextField.alertForegroundColor", Color.BLACK);

        // The text area's inactive background copies the text field's, which is null if the look
        // and feel does not define that key.
        UIManager.put("TextArea.inactiveBackground", UIManager.getColor("TextField.inactiveBackground"));
    }

    /**
     * The mkdirs result is not checked, so a failure surfaces only through the canWrite check in
     * main.
     */
    public static void ensureInstallDirectory() {
        if (!new File(Common.companiesPath2).isDirectory()) {
            new File(Common.companiesPath2).mkdirs();
        }
    }

    /**
     * Replaces the process-wide default socket factory used by HttpsURLConnection. When either
     * exception occurs it is printed and the previous default factory stays in place.
     */
    private static void disableCertificateChecks() {
        try {

            // Install a socket factory backed by the platform's default trust managers
            SSLContext sc = SSLContext.getInstance("SSL");
            // Null key managers select the default key manager factory, and a new SecureRandom
            // seeds the context.
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (KeyManagementException ex) {
            ex.printStackTrace();
        }
    }
}
