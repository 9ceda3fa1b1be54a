package brivomex.systray;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.io.IOException;

import brivomex.SBConstants;

/**
 * The tray icon of the "/s" mode. It tells the trial state and opens the program window on
 * request. On a desktop without a tray nothing is shown.
 */
public class SysTray {

    private TrayIcon trayIcon;
    private final String message;

    /**
     * status is the licence status of the companies (-1 licensed, 23833 licence expired,
     * otherwise trial days used), configured tells whether any company exists.
     */
    public SysTray(int status, boolean configured) {
        // Having no company takes precedence over any licence status.
        if (!configured) {
            message = "No company is set up yet. Open the program to create one.";
        } else if (status == -1) {
            message = "The program is licensed.";
        } else if (status == 23833) {
            message = "The license has expired.";
        } else {
            message = "Trial version: day " + status + ".";
        }

        // Without a tray the message is still set, trayIcon stays null and show does nothing.
        if (!SystemTray.isSupported()) {
            return;
        }

        PopupMenu menu = new PopupMenu();
        MenuItem openItem = new MenuItem("Open");
        openItem.addActionListener(e -> openProgram());
        MenuItem exitItem = new MenuItem("Exit");
        exitItem.addActionListener(e -> {
            SystemTray.getSystemTray().remove(trayIcon);
            System.exit(0);
        });
        menu.add(openItem);
        menu.add(exitItem);

        trayIcon = new TrayIcon(Toolkit.getDefaultToolkit().getImage(SBConstants.appIconPath), message, menu);
        trayIcon.setImageAutoSize(true);
        // The icon's own action, the platform's default click, opens the program too.
        trayIcon.addActionListener(e -> openProgram());
        try {
            SystemTray.getSystemTray().add(trayIcon);
        } catch (AWTException e) {
            e.printStackTrace();
            // Cleared so that show does nothing when the icon could not be added.
            trayIcon = null;
        }
    }

    /**
     * Brings the tray forward by showing its message.
     */
    public void show() {
        if (trayIcon != null) {
            trayIcon.displayMessage("Invoicing", message, TrayIcon.MessageType.INFO);
        }
    }

    /**
     * Starts the program's window as a new process, from the same folder and class path.
     */
    private void openProgram() {
        // This uses the running JVM's executable, or "java" from the path when it can't be found.
        String java = ProcessHandle.current().info().command().orElse("java");
        try {
            // Only the class path and this export flag are passed on, not this process's other JVM
            // options. The child shares this process's console.
            new ProcessBuilder(java, "--add-exports", "java.desktop/com.sun.imageio.plugins.png=ALL-UNNAMED",
                    "-cp", System.getProperty("java.class.path"), "brivomex.Main").inheritIO().start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
