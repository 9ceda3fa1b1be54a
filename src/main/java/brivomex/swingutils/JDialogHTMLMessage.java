/*
 * Shows an HTML message in a dialog with an icon at the top left, the text in a scrolling
 * read-only pane and an Exit button underneath. The constructor builds the widgets through
 * initComponents, then sets the icon and text and adds a hyperlink listener that opens clicked
 * links through SBDesktop.browse. Exit disposes the dialog, as does closing the window.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import brivomex.utils.SBDesktop;

/**
 * Simple dialog with an Exit button. HTML is rendered inside the text panel.
 * 
 */
public class JDialogHTMLMessage extends javax.swing.JDialog {

    protected javax.swing.JButton exitButton;
    protected javax.swing.JEditorPane textPane;
    protected javax.swing.JLabel iconLabel;
    protected javax.swing.JPanel buttonPanel;
    protected javax.swing.JScrollPane scrollPane;

    /**
    * Creates new form JDialogHTMLMessage 
    * @param parent
    * @param modal
    * @param text
    */
    public JDialogHTMLMessage(java.awt.Frame parent, boolean modal, String text) {
        // Uses the information icon, loaded from the images directory relative to the working
        // directory.
        this(parent, modal, text, new ImageIcon("./images/dialogs/icon_info.png"));
    }

    /** 
     * Creates new form JDialogHTMLMessage 
     * @param parent
     * @param modal
     * @param text
     * @param icon
     */
    public JDialogHTMLMessage(java.awt.Frame parent,
            boolean modal,
            String text,
            ImageIcon icon) {
        super(parent, modal);
        // initComponents has to run first: it creates iconLabel and textPane and sets the pane to
        // text/html, so the text below is parsed as HTML instead of shown raw.
        initComponents();

        iconLabel.setIcon(icon);

        textPane.setText(text);

        // Only ACTIVATED events, which are link clicks, open a browser, while hover events pass
        // through. Any failure, such as a null URL or one that cannot become a URI, is printed and
        // swallowed and the dialog stays open.
        textPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                try {
                    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                        SBDesktop.browse(e.getURL().toURI());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The title is always Warning, whichever icon is passed.
        setTitle("Warning");

        // Set before pack, so pack sizes the dialog to 500 by 200 instead of to the content's own
        // preferred size.
        setPreferredSize(new Dimension(500, 200));

        pack();
        setLocationRelativeTo(parent);
        // Focus goes to Exit so the keyboard acts on the button, and caret 0 keeps the start of
        // the message in view after setText.
        exitButton.requestFocusInWindow();
        textPane.setCaretPosition(0);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        buttonPanel = new javax.swing.JPanel();
        exitButton = new javax.swing.JButton();
        iconLabel = new javax.swing.JLabel();
        scrollPane = new javax.swing.JScrollPane();
        textPane = new javax.swing.JEditorPane();

        // Closing the window disposes the dialog, the same as pressing Exit.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        exitButton.setText("Exit");
        exitButton.setIcon(new ImageIcon("./images/buttons/Exit.png")); // NOI18N
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                handleExit(evt);
            }
        });

        buttonPanel.add(exitButton);

        // The button panel goes in row 2 and spans two columns under the icon and the text.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(buttonPanel, gridBagConstraints);

        iconLabel.setBackground(new java.awt.Color(255, 255, 255));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(iconLabel, gridBagConstraints);

        // Editing is turned off below, which is also what lets JEditorPane fire hyperlink events
        // on clicks.
        textPane.setBackground(new java.awt.Color(255, 255, 204));
        textPane.setBorder(javax.swing.BorderFactory.createEtchedBorder(Color.white, Color.lightGray));
        textPane.setContentType("text/html"); // NOI18N
        textPane.setEditable(false);
        textPane.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                handleKeyPress(evt);
            }
        });
        scrollPane.setViewportView(textPane);

        // Only the scroll pane has weights and fills both ways, so it takes all extra space when
        // the dialog is resized.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(scrollPane, gridBagConstraints);

        // The constructor packs again once the preferred size is set.
        pack();
    }

    private void handleExit(java.awt.event.ActionEvent evt) {
        dispose();
    }

    private void handleKeyPress(java.awt.event.KeyEvent evt) {

    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // Demo that builds and shows a modal dialog with a link on the event dispatch thread under
        // a throwaway frame; closing its window ends the JVM through the windowClosing handler.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                JDialogHTMLMessage dialog = new JDialogHTMLMessage(new javax.swing.JFrame(),
                        true,
                        "Aici este <a href='http://google.com'>google.com</a>");
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
