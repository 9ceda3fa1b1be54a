/*
 * Collects a name, an email and a message, posts them together with program and client details to
 * the feedback service, then reports success or failure in a message box. onSend validates the
 * form and calls submitFeedback. submitFeedback calls sendFeedback, which builds the form-encoded
 * body with appendField, opens an HTTP or HTTPS stream and reads the reply into one trimmed
 * string. submitFeedback turns any reply other than the OK status into an IllegalStateException,
 * and onSend tells that apart from connection errors when it words the error. The static methods
 * need no dialog instance and take any address.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import brivomex.Common;
import brivomex.Config;
import brivomex.Messages;
import brivomex.SBConstants;
import brivomex.util.SBSwingUtils;
import in.gardatec.stream.CustomInputStream;
import in.gardatec.utils.HttpUtil;

/**
 * Help > Feedback: sends the user's message to the feedback server (HTTP POST, form-encoded) and
 * shows its answer or the error. Once the server takes the message the sent_feedback setting is
 * set, which stops the feedback reminders of the main window.
 */
public class JDialogFeedback extends JDialog {

    public JDialogFeedback(Frame parent, boolean modal) {
        // Modality is the caller's choice; with modal true, setVisible(true) blocks until the
        // dialog is disposed.
        super(parent, modal);
        initComponents();
        // Prefills the name and email from the company details when they are loaded. Null values
        // become empty fields, so the getText().trim() calls in onSend never meet null.
        if (Common.companyDetails != null) {
            nameField.setText(Common.companyDetails.getName() == null ? "" : Common.companyDetails.getName());
            emailField.setText(Common.companyDetails.getEmail() == null ? "" : Common.companyDetails.getEmail());
        }
        // Packs again after the prefill, so the window fits the filled form before
        // setLocationRelativeTo centres it on the parent.
        pack();
        setLocationRelativeTo(parent);
        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.tabToTransferFocus(messageArea);
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Address the feedback is posted to (the feedback server, or the address the service_url_override
     * setting points it at).
     */
    static String feedbackAddress() {
        return Common.serviceUrl(SBConstants.feedbackUrl);
    }

    /**
     * Posts the feedback form-encoded to the address and returns the server's answer (trimmed).
     * Throws when the server cannot be reached or answers with an HTTP error.
     */
    static String sendFeedback(String address, String name, String email, String message) throws Exception {
        // Builds the body as key=value pairs joined by '&', in the order of these calls. Example:
        // name "Ann Lee", an empty email and message "Hi & bye" give
        // "name=Ann+Lee&email=&message=Hi+%26+bye&version=..." followed by the remaining fields.
        StringBuilder data = new StringBuilder();
        appendField(data, "name", name);
        appendField(data, "email", email);
        appendField(data, "message", message);
        appendField(data, "version", Common.getVersion());
        appendField(data, "osType", Common.getOsType());
        appendField(data, "client_id", Common.getClientId());
        appendField(data, "product", Common.getProductId());

        // A malformed address throws MalformedURLException here, before any connection is tried,
        // and the caller gets it as the error.
        URL url = new URL(address);
        CustomInputStream stream = "https".equalsIgnoreCase(url.getProtocol())
                ? HttpUtil.fetchSecureStream(url, SBConstants.readTimeoutMillis, true, data.toString(), false, false)
                : HttpUtil.fetchStream(url, SBConstants.readTimeoutMillis, true, data.toString(), false, false);
        StringBuilder answer = new StringBuilder();
        // try-with-resources closes the reader and the stream even when reading throws.
        try (InputStream in = stream.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A '\n' goes only between lines, so the reply "ok\r\n" reads as "ok" and a reply
                // of several lines keeps its inner breaks.
                if (answer.length() > 0) {
                    answer.append('\n');
                }
                answer.append(line);
            }
        }
        // Trimming lets a reply with surrounding blanks still match the OK status in
        // submitFeedback.
        return answer.toString().trim();
    }

    private static void appendField(StringBuilder data, String name, String value) {
        // The separator is added only when the buffer already holds a field, so the first pair has
        // no leading '&'.
        if (data.length() > 0) {
            data.append('&');
        }
        // Both the key and the value are URL-encoded as UTF-8: a space becomes '+', '&' becomes
        // "%26" and '=' becomes "%3D", so a value cannot split the pairs. A null value is sent as
        // empty.
        data.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
    }

    /**
     * Sends the message and records it as sent when the server takes it (answers "ok"); any other
     * answer is thrown as the error to show.
     */
    static void submitFeedback(String address, String name, String email, String message) throws Exception {
        String answer = sendFeedback(address, name, email, message);
        // The comparison ignores case. The sent_feedback setting is written only on this path, so
        // a failed or refused send leaves the reminders running.
        if (SBConstants.okStatus.equalsIgnoreCase(answer)) {
            Common.config.setFlag(Config.sentFeedback, "true");
            return;
        }
        // IllegalStateException marks an answer the server did give, as opposed to a network or
        // HTTP failure; onSend relies on this to choose the wording. Example: the reply "busy"
        // produces the text: the feedback server answered "busy".
        throw new IllegalStateException(answer.isEmpty() ? "the feedback server gave no answer."
                : "the feedback server answered \"" + answer + "\".");
    }

    private void initComponents() {
        outerPanel = new JPanel();
        borderPanel = new JPanel();
        contentPanel = new JPanel();
        titlePanel = new JPanel();
        titleLabel = new JLabel();
        formPanel = new JPanel();
        introLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        emailLabel = new JLabel();
        emailField = new JTextField();
        messageLabel = new JLabel();
        messageArea = new JTextArea();
        messageScrollPane = new JScrollPane();
        buttonPanel = new JPanel();
        sendButton = new JButton();
        cancelButton = new JButton();

        // Closing from the window frame disposes the dialog without sending anything.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Feedback");
        getContentPane().setLayout(new GridBagLayout());

        outerPanel.setBackground(new Color(229, 235, 242));
        outerPanel.setLayout(new GridBagLayout());

        borderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        borderPanel.setLayout(new GridBagLayout());

        contentPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        contentPanel.setLayout(new GridBagLayout());

        titlePanel.setBackground(new Color(253, 253, 253));
        titlePanel.setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        titleLabel.setText("Send us your feedback");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        titlePanel.add(titleLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(titlePanel, gridBagConstraints);

        formPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(203, 209, 213)));
        formPanel.setLayout(new GridBagLayout());

        // The HTML wrapper lets the intro text wrap inside the label's fixed 420x45 size.
        introLabel.setText("<html>What do you think about the program? Tell us what you like, what is missing "
                + "or what does not work as you expect. As often as you wish!</html>");
        introLabel.setPreferredSize(new Dimension(420, 45));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The intro spans both columns. The rows below put labels in column 0 and fields in column
        // 1.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(introLabel, gridBagConstraints);

        nameLabel.setText("Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        formPanel.add(nameLabel, gridBagConstraints);

        nameField.setName("tfName");
        nameField.setPreferredSize(new Dimension(300, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Only column 1 has horizontal weight, so widening the dialog widens the fields and not
        // the labels.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        formPanel.add(nameField, gridBagConstraints);

        emailLabel.setText("Email");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        formPanel.add(emailLabel, gridBagConstraints);

        emailField.setName("tfEmail");
        emailField.setPreferredSize(new Dimension(300, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        formPanel.add(emailField, gridBagConstraints);

        messageLabel.setText("Message");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        // NORTHWEST keeps this label level with the first line of the tall message box instead of
        // its vertical middle.
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        formPanel.add(messageLabel, gridBagConstraints);

        messageArea.setName("taMessage");
        // Long lines wrap at word boundaries, so the text area never needs a horizontal scroll
        // bar.
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        messageArea.setRows(8);
        messageScrollPane.setViewportView(messageArea);
        messageScrollPane.setPreferredSize(new Dimension(300, 150));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        // The message box is the only form cell with vertical weight, so it takes any extra
        // height.
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        formPanel.add(messageScrollPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        contentPanel.add(formPanel, gridBagConstraints);

        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(203, 209, 213)));
        buttonPanel.setLayout(new GridBagLayout());

        // The icon files are resolved relative to the working directory, not the classpath.
        sendButton.setIcon(new ImageIcon("./images/buttons/ico_check.png")); // NOI18N
        sendButton.setText("Send");
        sendButton.setName("bSend");
        sendButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onSend(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The weight on the first cell pushes both buttons to the right edge of the bar.
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(sendButton, gridBagConstraints);

        cancelButton.setIcon(new ImageIcon("./images/buttons/Cross.png")); // NOI18N
        cancelButton.setText("Cancel");
        cancelButton.setName("bCancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Cancel disposes the dialog without sending and without touching any setting.
                dispose();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        buttonPanel.add(cancelButton, gridBagConstraints);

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
        outerPanel.add(borderPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(outerPanel, gridBagConstraints);

        pack();
    }

    private void onSend(ActionEvent evt) {
        // A blank message is refused before any network call; the name and email may be empty.
        if (messageArea.getText().trim().isEmpty()) {
            Messages.showMessage(this, "Please write your message.", "Error");
            messageArea.requestFocus();
            return;
        }
        // The send runs synchronously inside the action listener on the Swing event thread. The
        // dialog neither repaints nor reacts until the reply arrives or the read times out, and
        // the wait cursor signals this.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            submitFeedback(feedbackAddress(), nameField.getText().trim(), emailField.getText().trim(),
                    messageArea.getText().trim());
        } catch (Exception ex) {
            ex.printStackTrace();
            // setCursor(null) restores the cursor inherited from the parent; the cursor is reset
            // on both the failure path and the success path.
            setCursor(null);
            // The server's own answer is shown as it is; a connection failure with its kind
            // (e.g. UnknownHostException, FileNotFoundException for an HTTP 404).
            String reason = ex instanceof IllegalStateException ? ex.getMessage()
                    : ex.getClass().getSimpleName() + (ex.getMessage() == null ? "" : ": " + ex.getMessage());
            // The dialog stays open after a failure and keeps the typed text for another try. An
            // exception without a message is shown by its simple class name alone.
            Messages.showCrossMessage(this, "Your feedback could not be sent: " + reason, "Error");
            return;
        }
        setCursor(null);
        // The confirmation appears over the still-visible dialog; dispose follows once it is
        // closed.
        Messages.showTickMessage(this, "Thank you for your feedback!", "Confirmation");
        dispose();
    }

    /**
     * Swing components created in initComponents; after construction, only the three input fields
     * are read.
     */
    private JPanel outerPanel;
    private JPanel borderPanel;
    private JPanel contentPanel;
    private JPanel titlePanel;
    private JLabel titleLabel;
    private JPanel formPanel;
    private JLabel introLabel;
    private JLabel nameLabel;
    private JTextField nameField;
    private JLabel emailLabel;
    private JTextField emailField;
    private JLabel messageLabel;
    private JTextArea messageArea;
    private JScrollPane messageScrollPane;
    private JPanel buttonPanel;
    private JButton sendButton;
    private JButton cancelButton;
}
