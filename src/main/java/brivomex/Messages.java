/*
 * Shows modal Swing dialogs for notices, yes/no questions, text input and custom button choices,
 * each pairing a JOptionPane message type with one of the application's own icons. The html
 * variants pass the message through createHtmlPane, which wraps it in an HTML body styled with the
 * option pane's font and opens clicked links through SBDesktop.browse. Question and option methods
 * return JOptionPane's result code unchanged, so callers compare it with the index constants below
 * or with JOptionPane's own constants.
 */
package brivomex;

import java.awt.Component;
import java.awt.Font;
import java.net.URI;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import brivomex.utils.SBDesktop;

/**
 * Class to contain some static methods for common message notifications
 */

public class Messages {

    /**
     * The icons load once, when the class is first used, from paths relative to the working
     * directory. ImageIcon does not throw on a missing file, so starting from another directory
     * leaves the icon image empty instead of failing.
     */
    private static final ImageIcon crossIcon = new ImageIcon("./images/dialogs/icon_x.png");
    private static final ImageIcon tickIcon = new ImageIcon("./images/dialogs/icon_tick.png");
    private static final ImageIcon warningIcon = new ImageIcon("./images/dialogs/icon_exclamare.png");
    private static final ImageIcon questionIcon = new ImageIcon("./images/dialogs/icon_question.png");
    private static final ImageIcon infoIcon = new ImageIcon("./images/dialogs/icon_info.png");

    /**
     * These are button indexes as showOptionDialog returns them: the first element of the options
     * array is 0, the second 1 and the third 2.
     */
    public static final int firstOption = 0;
    public static final int secondOption = 1;
    public static final int thirdOption = 2;

    public static final int defaultOption = firstOption;
    /**
     * This matches JOptionPane.CLOSED_OPTION, which is returned when the dialog is closed without
     * pressing any button.
     */
    public static final int noSelection = -1;

    public static void showMessage(Component parent, String message, String title) {
        // The explicit icon replaces the look-and-feel icon for the information type, so this
        // plain-text notice shows the cross image.
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE, crossIcon);
    }

    public static void showCrossMessage(Component parent, String message, String title) {
        showHtmlMessage(parent, message, title, crossIcon);
    }

    public static void showInfoHtmlMessage(Component parent, String message, String title) {
        showHtmlMessage(parent, message, title, infoIcon);
    }

    /**
     * The message is not escaped, so any markup in it is rendered as HTML and any links in it open
     * through the pane's listener.
     */
    public static void showHtmlMessage(Component parent, String message, String title, ImageIcon icon) {
        JEditorPane ep = createHtmlPane(message);

        JOptionPane.showMessageDialog(parent, ep, title, JOptionPane.INFORMATION_MESSAGE, icon);
    }

    public static void showTickHtmlMessage(Component parent, String message, String title) {
        showHtmlMessage(parent, message, title, tickIcon);
    }

    public static void showTickMessage(Component parent, String message, String title) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE, tickIcon);
    }

    public static void showInfoMessage(Component parent, String message, String title) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE, infoIcon);
    }

    public static void showWarningMessage(Component parent, String message, String title) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE, warningIcon);
    }

    public static void showWarningObjectMessage(Component parent, Object message, String title) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE, warningIcon);
    }

    public static int askQuestion(Component parent, String question, String title) {
        // Returns JOptionPane.YES_OPTION (0), NO_OPTION (1), or CLOSED_OPTION (-1) when the window
        // is closed.
        return JOptionPane.showConfirmDialog(parent, question, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon);
    }

    public static int askQuestionObject(Component parent, Object question, String title) {
        return JOptionPane.showConfirmDialog(parent, question, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon);
    }

    public static int askInfoQuestion(Component parent, String message, String title) {
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, questionIcon);
    }

    public static Object askInput(Component parent, String question, String title) {
        // With no selection values, JOptionPane shows a text field, so the result is the typed
        // String, or null if the user cancels or closes the dialog.
        return JOptionPane.showInputDialog(parent, question, title, JOptionPane.WARNING_MESSAGE, warningIcon,
                null, null);
    }

    public static int askOptions(Component parent, String message, String title, Object[] options, Object defaultOption) {
        // The buttons come from options, so the result is an index into that array. For {"Save",
        // "Discard", "Cancel"}, a click on Discard returns 1, which equals secondOption, and
        // closing the window returns -1.
        return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, questionIcon, options, defaultOption);
    }

    public static int askWarningOptions(Component parent, String message, String title, Object[] options, Object defaultOption) {
        return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE, warningIcon, options, defaultOption);
    }

    public static int askHtmlWarningOptions(Component parent, String message, String title, Object[] options, Object defaultOption) {
        JEditorPane ep = createHtmlPane(message);

        return JOptionPane.showOptionDialog(parent, ep, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE, warningIcon, options, defaultOption);
    }

    public static int askHtmlErrorOptions(Component parent, String message, String title, Object[] options, Object defaultOption) {
        JEditorPane ep = createHtmlPane(message);

        return JOptionPane.showOptionDialog(parent, ep, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE, crossIcon, options, defaultOption);
    }

    /**
     * Builds the non-editable HTML pane shared by every html variant, styled to look like
     * JOptionPane's plain text.
     */
    private static JEditorPane createHtmlPane(String message) {
        Font font;
        // Falls back to a new JLabel's font if the look and feel throws here or has no entry for
        // the key; the null check below covers the missing entry.
        try {
            font = UIManager.getFont("OptionPane.messageFont");
        } catch (Exception ex) {
            font = new JLabel().getFont();
        }

        if (font == null) {
            font = new JLabel().getFont();
        }

        // For a plain 12-point Dialog font this yields
        // "font-family:Dialog;font-weight:normal;font-size:12pt;". Italic is not carried over.
        String style = "font-family:" + font.getFamily() + ";"
                + "font-weight:" + (font.isBold() ? "bold" : "normal") + ";"
                + "font-size:" + font.getSize() + "pt;";
        String msg = "<html><body style=\"" + style + "\">" + message + "</body></html>";

        JEditorPane ep = new JEditorPane("text/html", msg);

        ep.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only clicks act; ENTERED and EXITED events from hovering are ignored.
                if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    try {
                        // A relative link gives a null URL, so toString throws. That exception,
                        // and any URI syntax or browse failure, is caught and printed, and the
                        // dialog stays open.
                        SBDesktop.browse(new URI(e.getURL().toString()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        // HTML links fire hyperlink events only while the pane is not editable. This also stops
        // the user from changing the message text.
        ep.setEditable(false);
        return ep;
    }
}
