/*
 * Shows a Throwable to the user in a modal window: a red one-line summary above a read-only,
 * scrollable stack trace, with a Close button below. The constructor builds the widgets first and
 * then fills them through three static helpers: describe picks the summary text, escape makes it
 * fit for the label's HTML, and stackTrace renders the full trace. Close, Escape and Enter all
 * dispose the dialog.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;

/**
 * Modal dialog that shows an error's message and its stack trace, with a button to close it.
 */
public class JDialogError extends JDialog {

    private JButton closeButton;
    private JLabel messageLabel;
    private JPanel buttonPanel;
    private JPanel outerPanel;
    private JScrollPane traceScrollPane;
    private JTextArea traceArea;

    public JDialogError(Frame parent, Throwable error) {
        // Modal, so a caller's setVisible(true) blocks until the dialog is disposed.
        super(parent, true);

        // initComponents must run first, because the text calls below dereference the fields it
        // creates.
        initComponents();

        // describe never returns null, so escape always gets a string. Escaping keeps a message
        // such as "List<String> expected" from being read as HTML tags.
        messageLabel.setText("<html><b>An error occurred:</b> " + escape(describe(error)) + "</html>");
        traceArea.setText(stackTrace(error));
        // Moves the caret to offset 0 so the scroll pane opens at the top of the trace, where the
        // exception and its message are.
        traceArea.setCaretPosition(0);

        // Registered on the root pane with WHEN_IN_FOCUSED_WINDOW, so Escape closes the dialog
        // whichever child has the focus.
        getRootPane().registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // As the root pane's default button, Close is also triggered by Enter.
        getRootPane().setDefaultButton(closeButton);

        // Runs after the pack() in initComponents, so the final size is known when the dialog is
        // centred over the parent; a null parent centres it on the screen.
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        outerPanel = new JPanel();
        messageLabel = new JLabel();
        traceScrollPane = new JScrollPane();
        traceArea = new JTextArea();
        buttonPanel = new JPanel();
        closeButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Error");
        setMinimumSize(new Dimension(520, 340));
        getContentPane().setLayout(new GridBagLayout());

        outerPanel.setBackground(new Color(229, 235, 242));
        outerPanel.setLayout(new GridBagLayout());

        messageLabel.setFont(new Font("Lucida Grande", 0, 13));
        messageLabel.setForeground(new Color(180, 0, 0));
        // Row 0 holds the message, which stretches across the full width.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        outerPanel.add(messageLabel, gridBagConstraints);

        traceArea.setEditable(false);
        traceArea.setFont(new Font(Font.MONOSPACED, 0, 11));
        traceArea.setTabSize(4);
        traceScrollPane.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        traceScrollPane.setPreferredSize(new Dimension(500, 240));
        traceScrollPane.setViewportView(traceArea);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Both weights are 1.0, so the trace area takes all the growth when the dialog is resized,
        // and the label and button rows keep their preferred heights.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 5, 10);
        outerPanel.add(traceScrollPane, gridBagConstraints);

        buttonPanel.setOpaque(false);
        closeButton.setFont(new Font("Lucida Grande", 0, 13));
        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        buttonPanel.add(closeButton);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // Row 2 has no fill, so the button panel keeps its preferred size in the trailing corner.
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        outerPanel.add(buttonPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(outerPanel, gridBagConstraints);

        pack();
    }

    private static String describe(Throwable error) {
        // A null error still yields a summary, so the label is never blank.
        if (error == null) {
            return "Unknown error";
        }
        String message = error.getLocalizedMessage();
        // Falls back to the class name when the message is null or empty; for example, a bare
        // NullPointerException shows "java.lang.NullPointerException".
        return message == null || message.isEmpty() ? error.getClass().getName() : message;
    }

    private static String stackTrace(Throwable error) {
        if (error == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        // printStackTrace also writes the cause chain and any suppressed exceptions into the
        // StringWriter.
        error.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    private static String escape(String text) {
        // The ampersand must be replaced first; otherwise the "&" of each "&lt;" or "&gt;" just
        // inserted would be escaped again into "&amp;lt;". Example: "a<b & c" becomes "a&lt;b
        // &amp; c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
