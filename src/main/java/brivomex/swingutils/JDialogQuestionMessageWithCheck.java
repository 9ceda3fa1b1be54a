/*
 * Asks a Yes/No question in an application-modal dialog, so showing it blocks the caller until the
 * dialog is disposed, after which getAnswer gives the choice. Both buttons run through close,
 * which records the answer, writes "false" to the named config flag when the box is ticked, and
 * disposes the window.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

import brivomex.Common;

/**
 * Modal Yes/No question with a "Don't ask me again" check box. When the box is ticked on closing,
 * the given config flag is set to "false" so the question is not asked again.
 */
public class JDialogQuestionMessageWithCheck extends javax.swing.JDialog {

    protected javax.swing.JLabel iconLabel;
    protected javax.swing.JLabel messageLabel;
    protected javax.swing.JCheckBox dontAskCheckBox;
    protected javax.swing.JButton yesButton;
    protected javax.swing.JButton noButton;
    protected javax.swing.JPanel buttonPanel;

    /**
     * Config key, written only when the box is ticked at a Yes or No click.
     */
    String flagName;
    /**
     * Stays false unless Yes is clicked.
     */
    boolean answer = false;

    public JDialogQuestionMessageWithCheck(java.awt.Window owner, String message, String flagName) {
        // APPLICATION_MODAL blocks input to every other window of the application while the
        // question is open.
        super(owner, ModalityType.APPLICATION_MODAL);
        this.flagName = flagName;
        initComponents();
        // Wrapping the message in html tags lets it carry markup such as line breaks.
        messageLabel.setText("<html>" + message + "</html>");
        pack();
        // Packing before centring lets the dialog be placed by its final size.
        setLocationRelativeTo(owner);
    }

    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        iconLabel = new javax.swing.JLabel();
        messageLabel = new javax.swing.JLabel();
        dontAskCheckBox = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        yesButton = new javax.swing.JButton();
        noButton = new javax.swing.JButton();

        // Closing from the title bar disposes without calling close, so the answer stays false and
        // the flag is left unchanged even when the box is ticked.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Question");
        setResizable(false);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        // The question icon sits left of the message in the first grid row, the check box goes
        // below the message, and the button panel spans both columns underneath.
        iconLabel.setIcon(new ImageIcon("./images/dialogs/icon_question.png"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(15, 15, 10, 10);
        getContentPane().add(iconLabel, gridBagConstraints);

        messageLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(15, 0, 10, 15);
        getContentPane().add(messageLabel, gridBagConstraints);

        dontAskCheckBox.setText("Don't ask me again");
        dontAskCheckBox.setName("cbDontAsk");
        dontAskCheckBox.setForeground(new Color(22, 104, 142));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 15);
        getContentPane().add(dontAskCheckBox, gridBagConstraints);

        yesButton.setText("Yes");
        yesButton.setName("bYes");
        yesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Yes and No differ only in the value passed to close.
                close(true);
            }
        });
        buttonPanel.add(yesButton);

        noButton.setText("No");
        noButton.setName("bNo");
        noButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                close(false);
            }
        });
        buttonPanel.add(noButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(5, 10, 10, 10);
        getContentPane().add(buttonPanel, gridBagConstraints);

        // Enter answers Yes.
        getRootPane().setDefaultButton(yesButton);
    }

    /**
     * Either answer writes the same "false" value; nothing in this dialog writes any other value
     * to the flag.
     */
    private void close(boolean yes) {
        answer = yes;
        if (dontAskCheckBox.isSelected()) {
            Common.config.setFlag(flagName, "false");
        }
        dispose();
    }

    /**
     * True when the dialog was closed with Yes; closing it any other way counts as No.
     */
    public boolean getAnswer() {
        return answer;
    }
}
