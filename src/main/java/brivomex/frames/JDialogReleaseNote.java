/*
 * Displays release notes in a read-only HTML pane inside a scroll pane, under a title label and
 * above a Close button. The constructor builds the widgets, wraps the given notes in an html/body
 * element that sets a base font, scrolls back to the top and centres the dialog on its parent. The
 * dialog is its own pane's hyperlink listener and hands activated links to SBDesktop.browse.
 * Close, Escape or the window's close box disposes it.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import brivomex.util.SBSwingUtils;
import brivomex.utils.SBDesktop;

/**
 * Shows the notes of the current release once after an update. The notes are the HTML fragments
 * the upgrade steps stored (lines joined by line breaks, links allowed); a link opens in the
 * browser.
 */
@SuppressWarnings("serial")
public class JDialogReleaseNote extends JDialog implements HyperlinkListener {

    /**
     * @param releaseNotes the stored notes of the release; null shows an empty list
     */
    public JDialogReleaseNote(Frame parent, boolean modal, String releaseNotes) {
        super(parent, modal);
        initComponents();
        // The notes are inserted as they are, so their markup, links included, is rendered. The
        // body style applies to any text that has no style of its own.
        notesPane.setText("<html><body style=\"font-family: Verdana; font-size: 10pt\">"
                + (releaseNotes == null ? "" : releaseNotes) + "</body></html>");
        // setText scrolls to the end; the notes are read from the top.
        notesPane.setCaretPosition(0);
        // Centring comes after initComponents has packed the dialog, so its size is already known.
        setLocationRelativeTo(parent);
        SBSwingUtils.closeOnEscape(this);
        // Puts keyboard focus on Close rather than in the notes pane.
        closeButton.requestFocusInWindow();
    }

    /** This method is called from within the constructor to
     * initialize the form. */
    private void initComponents() {
        rootPanel = new JPanel();
        borderPanel = new JPanel();
        contentPanel = new JPanel();
        titleLabel = new JLabel();
        notesScrollPane = new JScrollPane();
        notesPane = new JEditorPane();
        buttonPanel = new JPanel();
        closeButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("What's new");
        getContentPane().setLayout(new GridBagLayout());

        rootPanel.setBackground(new Color(229, 235, 242));
        rootPanel.setLayout(new GridBagLayout());

        borderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        borderPanel.setLayout(new GridBagLayout());

        contentPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        contentPanel.setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Verdana", Font.BOLD, 12));
        titleLabel.setIcon(new ImageIcon("./images/dialogs/info_64.png"));
        titleLabel.setText("The program was updated. Here is what's new in this version:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        contentPanel.add(titleLabel, gridBagConstraints);

        // The pane must stay non-editable to report link clicks; an editable JEditorPane fires no
        // hyperlink events.
        notesPane.setEditable(false);
        // The content type is set before any setText call, so the constructor's text is parsed as
        // HTML rather than shown as plain text.
        notesPane.setContentType("text/html");
        notesPane.addHyperlinkListener(this);
        notesScrollPane.setBorder(BorderFactory.createEmptyBorder());
        // Sets the initial viewport to 560 by 320; longer notes scroll.
        notesScrollPane.setPreferredSize(new Dimension(560, 320));
        notesScrollPane.setViewportView(notesPane);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        contentPanel.add(notesScrollPane, gridBagConstraints);

        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(203, 209, 213)));
        buttonPanel.setLayout(new GridBagLayout());

        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onClose(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(closeButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(buttonPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        borderPanel.add(contentPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        rootPanel.add(borderPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(rootPanel, gridBagConstraints);

        pack();
    }

    /**
     * Disposing releases the window; nothing is saved when the dialog closes.
     */
    private void onClose(java.awt.event.ActionEvent evt) {
        dispose();
    }

    /**
     * Opens a clicked link in the browser; a failure is only printed.
     */
    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Hover events (ENTERED, EXITED) are ignored. getURL is null when an href cannot be turned
        // into a URL, for example a relative link with no base, and such clicks do nothing.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
            try {
                // toURI throws for a URL that is not a valid URI. That failure and any failure
                // from browse reach the catch, and the dialog stays open.
                SBDesktop.browse(e.getURL().toURI());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private JPanel borderPanel;
    private JPanel buttonPanel;
    private JButton closeButton;
    private JPanel contentPanel;
    private JEditorPane notesPane;
    private JScrollPane notesScrollPane;
    private JPanel rootPanel;
    private JLabel titleLabel;
}
