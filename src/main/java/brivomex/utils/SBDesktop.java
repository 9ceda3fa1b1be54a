package brivomex.utils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import brivomex.SBConstants;

/**
 * Opens links, mail addresses and files with the system applications. java.awt.Desktop is used
 * when it supports the action; otherwise the platform's open command is started.
 */
public class SBDesktop {

    private SBDesktop() {
    }

    /**
     * Opens the address in the default browser.
     */
    public static void browse(URI uri) throws IOException {
        // Desktop can be unsupported, for example when headless or on some Linux desktops. The
        // platform command is used instead.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(uri);
        } else {
            openWithSystem(uri.toString());
        }
    }

    /**
     * Opens a URI with the application that handles it: "mailto:" in the mail program, "file:"
     * with the file's application, anything else in the browser.
     */
    public static void openUri(URI uri) throws IOException {
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if ("mailto".equals(scheme)) {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
                Desktop.getDesktop().mail(uri);
            } else {
                openWithSystem(uri.toString());
            }
        } else if ("file".equals(scheme)) {
            // new File(URI) accepts only an absolute, hierarchical file URI without authority,
            // query or fragment; otherwise it throws IllegalArgumentException.
            File file = new File(uri);
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(file);
            } else {
                openWithSystem(file.getAbsolutePath());
            }
        } else {
            browse(uri);
        }
    }

    private static void openWithSystem(String target) throws IOException {
        String[] command;
        if (SBConstants.isWindows) {
            // rundll32 hands the target to the Windows shell handler, which opens files and links
            // with their associated applications.
            command = new String[]{"rundll32", "url.dll,FileProtocolHandler", target};
        } else if (SBConstants.isMac) {
            command = new String[]{"open", target};
        } else {
            command = new String[]{"xdg-open", target};
        }
        // exec starts the command without waiting for it or reading its output. Only a failure to
        // start it throws IOException.
        Runtime.getRuntime().exec(command);
    }
}
