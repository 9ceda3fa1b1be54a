/*
 * Shows a modal dialog with an icon, an HTML pane and a button bar, used either for rotating tips
 * or as a simple message box. Each of the three constructors calls initComponents first, because
 * every other method uses the components it creates. The tip constructor loads the next tip text
 * from the database through Tip.takeNextTipText and syncs the checkbox with the "tips" flag in
 * Common.config. The two Window constructors set the info or success look with updateStyle and
 * hide the tip controls. Toggling the checkbox writes the flag back, and activated links in the
 * HTML are opened through SBDesktop.browse.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Tip;
import brivomex.util.SBSwingUtils;
import brivomex.utils.SBDesktop;

/**
 * This class is a frame for showing tips.
 */
@SuppressWarnings("serial")
public class JDialogTips extends JDialog implements HyperlinkListener {
    /** Creates new form JDialogTips.
     * @param parent
     * @param modal
     */
    public JDialogTips(Frame parent, boolean modal) {
        // Always passes true to the superclass, so the dialog is modal.
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);

        tipPane.setText(Tip.takeNextTipText(Common.connection.getConnection()));
        // Any flag value other than exactly "true" leaves the box unchecked. setSelected fires no
        // ActionEvent, so this does not trigger onShowTipsToggled or write the flag back.
        showTipsCheckBox.setSelected(Common.config.getFlag("tips").equals("true"));

        closeButton.requestFocusInWindow();
        // Type 0 falls under type < 1, so tips get the blue info look.
        updateStyle(0);
        SBSwingUtils.setupTextComponents((Container) this);
    }

    /** Creates new form JDialogTips behaving like a dialog for showing messages. When type is 1 it looks
     * like an success message. When type is 0 or -1 it wil look like an info message.
     * @param parent
     * @param type
     */
    public JDialogTips(Window parent, int type) {
        // Application modal, so it blocks input to every other window of the application until
        // disposed.
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);
        initComponents();
        setLocationRelativeTo(parent);
        // Type 1 or higher gives the green tick look and keeps the Next Tip button and the
        // checkbox. Type 0 or -1 gives the info look and hides them below.
        updateStyle(type);
        tipPane.setText(Tip.takeNextTipText(Common.connection.getConnection()));

        if (type < 1) {
            nextButton.setVisible(false);
            showTipsCheckBox.setVisible(false);
            // Set after initComponents, which would otherwise leave the title "Tips".
            setTitle("Atentie");
        }

        SBSwingUtils.setupTextComponents((Container) this);
    }

    /** Creates new form JDialogTips behaving like a dialog for showing messages.
     * @param parent
     * @param message
     */
    public JDialogTips(Window parent, String message) {
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);
        initComponents();
        setLocationRelativeTo(parent);
        // -1 selects the info look, the same as type 0.
        updateStyle(-1);
        // Rendered as HTML, so the message may contain tags such as <b>.
        tipPane.setText(message);
        nextButton.setVisible(false);
        showTipsCheckBox.setVisible(false);
        setTitle("Atentie");
        SBSwingUtils.setupTextComponents((Container) this);
    }

    /**
     * @param type
     */
    public void updateStyle(int type) {
        // Only two looks exist: any type below 1 is info (light blue background), and 1 or more is
        // success (light green). The icon files are read from paths relative to the working
        // directory.
        if (type < 1) {
            iconLabel.setIcon(new ImageIcon("./images/dialogs/info_64.png"));
            systrayIconLabel.setIcon(new ImageIcon("./images/dialogs/systray_info_ico.png"));
            tipPanel.setBackground(new Color(239, 246, 255));
        } else {
            iconLabel.setIcon(new ImageIcon("./images/dialogs/icon_tick.png"));
            systrayIconLabel.setIcon(new ImageIcon("./images/dialogs/tips-green.png"));
            tipPanel.setBackground(new Color(234, 249, 230));
        }
    }

    /** This method is called from within the constructor to
     * initialize the form. */
    private void initComponents() {
        // Every field is created here before any layout, and the constructors rely on these fields
        // existing when they set text or style.
        rootPanel = new JPanel();
        borderPanel = new JPanel();
        contentPanel = new JPanel();
        buttonPanel = new JPanel();
        showTipsCheckBox = new JCheckBox();
        nextButton = new JButton();
        closeButton = new JButton();
        tipPanel = new JPanel();
        iconLabel = new JLabel();
        tipPane = new JEditorPane();
        systrayIconLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Tips");
        getContentPane().setLayout(new GridBagLayout());

        rootPanel.setBackground(new Color(229, 235, 242));
        rootPanel.setLayout(new GridBagLayout());

        borderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        borderPanel.setForeground(new Color(195, 210, 219));
        borderPanel.setLayout(new GridBagLayout());

        contentPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        contentPanel.setLayout(new GridBagLayout());

        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(203, 209, 213)));
        buttonPanel.setLayout(new GridBagLayout());

        // Checked by default; the tip constructor then overrides it from the config.
        showTipsCheckBox.setSelected(true);
        showTipsCheckBox.setText("Show tips when program starts");
        showTipsCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        showTipsCheckBox.setOpaque(false);
        // The item listener calls an empty handler; the config write happens only in the action
        // listener, which fires on user clicks.
        showTipsCheckBox.addItemListener(new java.awt.event.ItemListener() {
            @Override
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onItemStateChanged(evt);
            }
        });
        showTipsCheckBox.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                onShowTipsToggled(evt);
            }
        });

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(showTipsCheckBox, gridBagConstraints);

        nextButton.setText("Next Tip");
        nextButton.setIcon(new ImageIcon("./images/buttons/nav_ico_new.png"));
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                onNextTip(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(nextButton, gridBagConstraints);

        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                onClose(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(closeButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        contentPanel.add(buttonPanel, gridBagConstraints);

        // A fixed preferred size keeps the dialog the same size whatever the tip's length.
        tipPanel.setPreferredSize(new Dimension(580, 175));
        tipPanel.setLayout(new GridBagLayout());

        iconLabel.setBackground(new Color(255, 255, 255));
        iconLabel.setPreferredSize(new Dimension(90, 90));
        iconLabel.setIcon(new ImageIcon("./images/dialogs/icon_info.png"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        tipPanel.add(iconLabel, gridBagConstraints);

        // A JEditorPane fires hyperlink events only while it is not editable, so hyperlinkUpdate
        // depends on this.
        tipPane.setEditable(false);
        // Must be set before any setText call so the tip and message strings are parsed as HTML
        // rather than shown as raw tags.
        tipPane.setContentType("text/html");
        tipPane.setFont(new Font("Arial", 0, 11));
        tipPane.setOpaque(false);
        // This dialog is the listener, so clicks on links go to hyperlinkUpdate.
        tipPane.addHyperlinkListener(this);
        tipPane.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
			public void keyPressed(java.awt.event.KeyEvent evt) {
                onKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        // The 15-pixel bottom inset leaves room under the text for the small icon that shares this
        // cell.
        gridBagConstraints.insets = new Insets(0, 0, 15, 0);
        tipPanel.add(tipPane, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // Same cell (1, 0) as tipPane, but anchored south-east, so the small icon sits over the
        // bottom-right corner of the text area.
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.weighty = 0.01;
        gridBagConstraints.insets = new Insets(0, 0, 1, 1);
        tipPanel.add(systrayIconLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.weighty = 0.01;
        // tipPanel fills the space above the button bar, which was placed in row 1 of
        // contentPanel.
        contentPanel.add(tipPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        borderPanel.add(contentPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        // The 15-pixel margin shows the rootPanel background as a frame around the bordered
        // content.
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        rootPanel.add(borderPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(rootPanel, gridBagConstraints);

        // Sizes the dialog from the preferred sizes above; the constructors centre it on the
        // parent only after this.
        pack();
    }

    private void onClose(java.awt.event.ActionEvent evt) {
        // Ends the modal wait of whichever constructor opened the dialog.
        dispose();
    }

    private void onItemStateChanged(java.awt.event.ItemEvent evt) {
    }

    private void onNextTip(java.awt.event.ActionEvent evt) {
        // Each click asks the database for another tip and replaces the whole pane content.
        tipPane.setText(Tip.takeNextTipText(Common.connection.getConnection()));
    }

    private void onShowTipsToggled(java.awt.event.ActionEvent evt) {
        // Unchecking first shows a hint that tips can be turned back on, then stores "false";
        // checking stores "true". The flag is kept as a string.
        if (!showTipsCheckBox.isSelected()) {
            Messages.showTickMessage(this, "<html>You can enable the tips in the <b>Preferences</b> menu<html>", "Information");
            Common.config.setFlag("tips", "false");
        } else {
            Common.config.setFlag("tips", "true");
        }
    }

    private void onKeyPressed(java.awt.event.KeyEvent evt) {
    }

    /** This method the main method to initiate the class.
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Create and display the form
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
			public void run() {
                // Opens the tip-mode dialog with no owner, created on the event dispatch thread.
                new JDialogTips(null, true).setVisible(true);
            }
        });
    }

    /*
     * @see
     * javax.swing.event.HyperlinkListener#hyperlinkUpdate(javax.swing.event.HyperlinkEvent
     * )
     */
    @Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only clicks count; mouse enter and exit events over a link are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                // Uses the raw href text from getDescription, so any href that is not a valid URI
                // ends in URISyntaxException and nothing is opened.
                URI uri = new URI(e.getDescription());
                SBDesktop.browse(uri);
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            } catch (IOException ex1) {
            } catch (URISyntaxException ex2) {
                ex2.printStackTrace();
            }
        }
    }
    private javax.swing.JPanel borderPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton closeButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JLabel iconLabel;
    private javax.swing.JButton nextButton;
    private javax.swing.JPanel rootPanel;
    private javax.swing.JCheckBox showTipsCheckBox;
    private javax.swing.JPanel tipPanel;
    /**
     * Shows either the current tip or a caller's message; it is filled only after construction, by
     * the constructors or onNextTip.
     */
    private javax.swing.JEditorPane tipPane;
    /**
     * Swapped by updateStyle between the info and the success corner icon.
     */
    private javax.swing.JLabel systrayIconLabel;

}
