/*
 * Builds a modal Swing dialog for composing and sending an email, optionally with a PDF
 * attachment, using SMTP settings from the shared configuration. The base constructor fills the
 * form from its arguments. The four document constructors then call applyTemplate, which picks a
 * subject and body template by the configured index and fills its placeholders from the invoice,
 * estimate, purchase order or payment bean. Pressing Send runs onSendClicked, which makes sure a
 * host is configured and calls sendEmail; sendEmail opens a JavaMail session and uses buildMessage
 * to turn the form fields into a MIME message. After a successful send, an invoice, estimate or
 * purchase order is marked as sent, and alias/address pairs not seen before are stored. The ready
 * flag keeps template-change events inert during construction, and the aliasEmails map filled by
 * buildMessage carries the aliases to that post-send save.
 */
package brivomex.frames;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import brivomex.Common;
import brivomex.Config;
import brivomex.Messages;
import brivomex.beans.AliasEmail;
import brivomex.beans.Estimate;
import brivomex.beans.Invoice;
import brivomex.beans.PaymentDocument;
import brivomex.beans.PurchaseOrder;
import brivomex.frames.autosuggesterdata.SBACAliasEmail;
import brivomex.jasper.Document;
import brivomex.jasper.JRViewerPlus;
import brivomex.swingutils.autosuggesters.SBAutoSuggesterJTextField;
import brivomex.util.EmailValidator;
import brivomex.util.PayPalUtilities;
import brivomex.util.SBSwingUtils;
import brivomex.utils.SBStringUtils;

/**
 * Represents an email dialog.
 */
public class JDialogEmail extends javax.swing.JDialog {

    /**
     * HTML tooltip texts for the help icons beside the form rows; the constructor assigns them to
     * the buttons, and the help click handlers post them at once instead of waiting for the hover
     * delay.
     */
    static final String aliasTooltip = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">The email address you "
            + "entered during email sending configuration will be automatically inserted. The Alias field will use the name of the "
            + "active company. The value in the Alias field can be edited on each email you send.</div></hmtl>";
    static final String recipientTooltip = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Recipient's "
            + "email address.</div></hmtl>";
    static final String ccTooltip = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">The email "
            + "addresses inserted in this field will be visible to all the recipients of this message.</div></hmtl>";
    static final String bccTooltip = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">The email "
            + "addresses inserted in this field will NOT be visible to all the recipients of this message.</div></hmtl>";
    static final String subjectTooltip = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Subject matter.</div></hmtl>";
    static final String messageTooltip = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Your content "
            + "</div></hmtl>";
    static final String templateTooltip = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Here you "
            + "can send by email the documents you issued. </div></hmtl>";
    /**
     * PDF file to attach, or null; when null the attachment label is hidden and buildMessage adds
     * only the text part to the multipart body.
     */
    File attachment;
    /**
     * Alias to address pairs parsed from 'alias<address>' entries of the To, CC and BCC fields by
     * buildMessage; onSendClicked stores the ones not yet in the database after a successful send.
     * No shown code clears the map, so entries from an earlier attempt in the same dialog are
     * kept, and a repeated alias keeps the last address put for it.
     */
    HashMap<String, String> aliasEmails = new HashMap();
    /**
     * Entries without angle brackets, collected by buildMessage; like aliasEmails, it only grows
     * while the dialog lives.
     */
    ArrayList<String> unaliasedAddresses = new ArrayList();
    String draftTo = "";
    String draftCc = "";
    String draftBcc = "";
    String draftSubject = "";
    String draftMessage = "";
    String draftFrom = "";
    String draftNote = "";
    /**
     * Client and vendor keys, -1 when the constructor used supplies none; clientId is the key
     * under which new alias records are saved after sending.
     */
    private int clientId = -1;
    private int vendorId = -1;
    boolean pendingFlag = false;
    /**
     * One suggestion source shared by the To, CC and BCC fields; this field initializer runs
     * before initComponents, so the three fields receive a non-null source.
     */
    SBACAliasEmail aliasSuggestions = new SBACAliasEmail();
    boolean constructed = false;
    boolean confirmReceipt = false;
    /**
     * Copies of the constructor arguments; sendEmail and buildMessage read the form widgets
     * instead, so whatever the user edits in the dialog is what gets sent.
     */
    String fromAddress = "";
    String toAddress = "";
    String subjectText = "";
    String bodyText = "";
    /**
     * The document behind the email; each document constructor sets one of these four,
     * applyTemplate reads the first non-null one in declaration order, and onSendClicked marks
     * only the first three as sent.
     */
    private Invoice invoice = null;
    private Estimate estimate = null;
    private Document document = null;
    private PurchaseOrder purchaseOrder = null;
    private PaymentDocument paymentDocument = null;
    /**
     * Guard for onTemplateChanged: true from this initializer until the end of the base
     * constructor, so selecting the combo entry during construction neither rewrites the
     * configured default nor runs applyTemplate.
     */
    public Boolean ready = true;

    /**
     * This constructor is called from outside in order to open a new empty (standard) email dialog.
     *
     * @param parent the parent component
     * @param clientId the client id
     * @param vendorId the vendor id
     * @param attachment the attachment
     * @param from the sender
     * @param to the recipient
     * @param body the body
     * @param subject the subject
     * @param confirmationReceipt true to request a confirmation receipt
     */
    public JDialogEmail(java.awt.Window parent, int clientId, int vendorId, File attachment, String from, String to, String body,
            String subject, boolean confirmationReceipt) {
        // Application modal: while the dialog is shown it blocks input to the application's other
        // windows, and a caller that makes it visible waits until it is disposed.
        super(parent, java.awt.Dialog.ModalityType.APPLICATION_MODAL);

        this.clientId = clientId;
        this.vendorId = vendorId;

        constructed = true;
        // initComponents must run before any widget is touched below, since it creates every form
        // field, button and label used in the rest of the constructor.
        initComponents();
        setPreferredSize(new Dimension(600, 500));

        this.attachment = attachment;
        // With an attachment the label shows the file name and a PDF icon; without one the label
        // is hidden, and buildMessage later skips the attachment part for the same null check.
        if (attachment != null) {
            attachmentLabel.setText("Attachment: " + attachment.getName());
            // Image paths are relative to the working directory, so the icons appear only when the
            // program runs from the folder that holds the images directory.
            attachmentLabel.setIcon(new ImageIcon("./images/buttons/viewer_ico_pdf.png"));
            mainPanel.revalidate();
        } else {
            attachmentLabel.setVisible(false);
        }

        // An empty from argument falls back to the configured SMTP user. The field then reads
        // 'database name<address>;', the shape buildMessage parses; a company database named Co
        // with user a@b gives 'Co<a@b>;'.
        if ("".equals(from)) {
            from = Common.config.getFlag("smtp_user");
        }
        subjectField.setText(subject);
        // If the configured user is empty as well, the field stays blank, and buildMessage then
        // sets no From header on the message.
        if (from.isEmpty()) {
            fromField.setText("");
        } else {
            fromField.setText(Common.currentCompany.getDbName() + "<" + from + ">;");
        }
        toField.setText(to);

        // setting Tooltips for the help icons
        aliasHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        // Each help button gets the question-mark icon, its tooltip text and a hand cursor; the
        // template help button receives the message tooltip.
        aliasHelpButton.setToolTipText(aliasTooltip);
        aliasHelpButton.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));

        recipientHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        recipientHelpButton.setToolTipText(recipientTooltip);
        recipientHelpButton.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));

        ccHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        ccHelpButton.setToolTipText(ccTooltip);
        ccHelpButton.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));

        bccHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        bccHelpButton.setToolTipText(bccTooltip);
        bccHelpButton.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));

        subjectHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        subjectHelpButton.setToolTipText(subjectTooltip);
        subjectHelpButton.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));

        templateHelpButton.setIcon(new ImageIcon("./images/icons/icon_question_mark.jpg"));
        templateHelpButton.setToolTipText(messageTooltip);
        templateHelpButton.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));

        // Set default email template
        templateComboBox.setSelectedIndex(Integer.parseInt(Common.config.getFlag("default_email_template")));

        // The text area starts with the body argument; a document constructor later replaces both
        // it and the subject through applyTemplate.
        confirmReceipt = confirmationReceipt;
        fromAddress = from;
        toAddress = to;
        subjectText = subject;
        bodyText = body;
        messageArea.setText(body);

        // pack sizes the dialog to the preferred 600x500 set above, then the dialog is centred on
        // the parent window.
        pack();
        setLocationRelativeTo(parent);

        // Shared text-component setup and focus borders are applied after pack, when every
        // component exists; To, CC and BCC also get the text-field focus border individually.
        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.setTextFieldFocusBorder(toField);
        SBSwingUtils.setTextFieldFocusBorder(ccField);
        SBSwingUtils.setTextFieldFocusBorder(bccField);
        // The Exit button is hidden, so the dialog is closed with the window close button, which
        // disposes it, or through the handler registered by closeOnEscape.
        exitButton.setVisible(false);
        // From here on template changes by the user take effect: onTemplateChanged saves the index
        // and reapplies the template. The setSelectedIndex call above, which requires
        // default_email_template to be 0, 1 or 2, ran while ready was still true, so it only set
        // the displayed entry.
        ready = Boolean.FALSE;

        SBSwingUtils.closeOnEscape(this);
    }// end of constructor

    /**
     * This constructor is called from outside in order to open a new email dialog with forwarded data from invoice dialog and
     * document viewer.
     *
     * @param parent the parent component
     * @param clientId the client id
     * @param attachment the attachment
     * @param from the sender
     * @param to the recipient
     * @param body the body
     * @param subject the subject
     * @param confirmationReceipt true to request a confirmation receipt
     * @param inv the invoice to be attached
     * @param doc the document
     */
    public JDialogEmail(java.awt.Window parent, int clientId, File attachment, String from, String to, String body,
            String subject, boolean confirmationReceipt, Invoice inv, Document doc) {
        // Delegates with vendorId -1, then stores the invoice and document and runs applyTemplate,
        // which overwrites the subject and message set from the arguments whenever doc is not
        // null.
        this(parent, clientId, -1, attachment, from, to, body, subject, confirmationReceipt);

        this.invoice = inv;
        document = doc;
        applyTemplate();

        SBSwingUtils.closeOnEscape(this);
    }// end of constructor

    /**
     * This constructor is called from outside in order to open a new email dialog with forwarded data from estimate dialog and
     * document viewer.
     *
     * @param parent the parent component
     * @param clientId the client id
     * @param attachment the attachment
     * @param from the sender
     * @param to the recipient
     * @param body the body
     * @param subject the subject
     * @param confirmationReceipt true to request a confirmation receipt
     * @param estimate the estimate to be attached
     * @param doc the document
     */
    public JDialogEmail(java.awt.Window parent, int clientId, File attachment, String from, String to, String body,
            String subject, boolean confirmationReceipt, Estimate estimate, Document doc) {
        // Same order as the invoice constructor: the base constructor builds the form, then
        // applyTemplate replaces subject and body from the estimate, using its valid-until date as
        // the due date.
        this(parent, clientId, -1, attachment, from, to, body, subject, confirmationReceipt);

        this.estimate = estimate;
        document = doc;
        applyTemplate();

        SBSwingUtils.closeOnEscape(this);
    }// end of constructor

    /**
     * This constructor is called from outside in order to open a new email dialog with forwarded data from purchase order dialog and
     * document viewer.
     *
     * @param parent the parent component
     * @param vendorId the vendor id
     * @param attachment the attachment
     * @param from the sender
     * @param to the recipient
     * @param body the body
     * @param subject the subject
     * @param confirmationReceipt true to request a confirmation receipt
     * @param purchaseOrder the purchase order to be attached
     * @param doc the document
     */
    public JDialogEmail(java.awt.Window parent, int vendorId, File attachment, String from, String to, String body,
            String subject, boolean confirmationReceipt, PurchaseOrder purchaseOrder, Document doc) {
        // The vendor id goes into the vendor slot and clientId stays -1, so aliases typed in this
        // dialog are saved under client id -1 by onSendClicked.
        this(parent, -1, vendorId, attachment, from, to, body, subject, confirmationReceipt);

        this.purchaseOrder = purchaseOrder;
        document = doc;
        applyTemplate();

        SBSwingUtils.closeOnEscape(this);
    }// end of constructor

    /**
     * This constructor is called from outside in order to open a new email dialog with forwarded data from a payment document dialog and
     * document viewer.
     *
     * @param parent the parent component
     * @param clientId the client id
     * @param vendorId the vendor id
     * @param attachment the attachment
     * @param from the sender
     * @param to the recipient
     * @param body the body
     * @param subject the subject
     * @param confirmationReceipt true to request a confirmation receipt
     * @param pymtDoc the payment document
     * @param doc the document
     */
    public JDialogEmail(java.awt.Window parent, int clientId, int vendorId, File attachment, String from, String to, String body,
            String subject, boolean confirmationReceipt, PaymentDocument pymtDoc, Document doc) {
        // Both ids are passed through unchanged; applyTemplate later picks the client or the
        // vendor of the payment by its type.
        this(parent, clientId, vendorId, attachment, from, to, body, subject, confirmationReceipt);

        this.paymentDocument = pymtDoc;
        document = doc;
        applyTemplate();

        SBSwingUtils.closeOnEscape(this);
    }// end of constructor

    /**
     * Sends the email.
     */
    public boolean sendEmail() {
        // Returns true after a successful send and false after any error it reports to the user;
        // an IOException from building the message is rethrown unchecked instead of being
        // reported.
        try {
            // verify recipient address
            String[] toAddress = splitRecipients(toField.getText());
            // Every To entry must pass EmailValidator before any connection is made; the first
            // invalid one is named in the error and stops the send. Entries are checked exactly as
            // split, so an 'alias<address>' entry reaches the validator in that form.
            for (String toEmail : toAddress) {
                if (!EmailValidator.isValid(toEmail)) {
                    Messages.showMessage(this, "The message could not be sent! "
                            + "Please check the recipient address details: " + toEmail, "Error");
                    return false;
                }//end if
            }//end for

            // setting session props
            java.util.Properties props = new java.util.Properties();
            Config config = Common.config;
            // Only the exact text "true" selects the TLS branch. The stored password is decrypted
            // here and handed only to the authenticator.
            boolean isTls = "true".equals(config.getFlag("smtp_tls"));
            String user = config.getFlag("smtp_user");
            String pass = Common.getEncrypter().decrypt(config.getFlag("smtp_pass"));

            // Connection and read timeouts of 5000 ms bound how long an unreachable or silent
            // server holds up the send; a read timeout surfaces as the 'Read timed out' case
            // below.
            props.put("mail.smtp.connectiontimeout", "5000");
            props.put("mail.smtp.timeout", "5000");
            props.put("mail.smtp.port", config.getFlag("smtp_port"));
            props.put("mail.smtp.host", config.getFlag("smtp_host"));
            props.put("mail.mime.multipart.ignoremissingendboundary", "false");

            // Plain SMTP: authentication is requested only when a user is configured; host and
            // port are put again with the same values as above.
            if (!isTls) {// check if tls needed

                props.put("mail.smtp.host", config.getFlag("smtp_host"));
                props.put("mail.smtp.port", config.getFlag("smtp_port"));
                if (user != null) // check if user&pass needed
                {
                    props.put("mail.smtp.auth", "true");
                }//end if
            } else { // tls needed

                // TLS branch: sending uses the smtps protocol with an SSL socket factory on the
                // configured port, no fallback to a plain socket, and authentication always
                // enabled.
                props.put("mail.transport.protocol", "smtps");
                props.put("mail.smtp.ssl", "true");
                props.put("mail.smtp.starttls.enable", "true");
                props.put("mail.smtp.auth", "true");
                props.put("mail.smtps.socketFactory.port", config.getFlag("smtp_port"));
                props.put("mail.smtps.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                props.put("mail.smtps.socketFactory.fallback", "false");
            }//end else

            Session session = null;
            // A session that may need authentication gets a MailAuthenticator holding the
            // configured user and decrypted password; otherwise the session is created with no
            // authenticator.
            if (isTls || user != null) {// generate session based on user/pass
                session = Session.getInstance(props, new MailAuthenticator(user, pass));
            } else { // generate session without authentication
                session = Session.getInstance(props, null);
            }//end else

            // saveChanges fills in the derived MIME headers before sending. The wait cursor is set
            // only after the message is built, and the finally block resets it on every exit path.
            MimeMessage message = buildMessage(session);
            message.saveChanges();
            // send the message
            setCursor(java.awt.Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Transport.send opens the connection, sends and closes it using the session
            // properties; it blocks until the server answers or a timeout fires.
            Transport.send(message);

            Messages.showTickMessage(this, "You have successfully sent your document by email!", "Success");
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } catch (MessagingException ex) {
            // MessagingException is classified by substrings of its text, checked in the order
            // below; the first match picks the message and the method returns false. A 'Could not
            // connect to SMTP host' text gets the port advice, as does any text containing
            // 'port:'; text matching none of them gets the general configuration message.
            ex.printStackTrace();
            // analyse the exception text to present the matching error message
            String errorText = ex.toString();
            System.out.println(errorText);
            if (errorText.contains("Unknown SMTP host:")) {
                Messages.showMessage(this, "The message could not be sent! "
                        + "Please check the internet connection or the server address!", "Error");
                return false;
            } else if (errorText.contains("port out of range")) {
                Messages.showMessage(this, "The message could not be sent! "
                        + "Please check the port configuration!", "Error");
                return false;
            } else if (errorText.contains("Could not connect to SMTP host")
                    || errorText.contains("port:")) {
                Messages.showMessage(this, "The message could not be sent! "
                        + "Please check the port configuration!", "Error");
                return false;
            } else if (errorText.contains("No recipient addresses")) {
                Messages.showMessage(this, "The message could not be sent! "
                        + "Please provide at least one recipient address!", "Error");
                return false;
            } else if (errorText.contains("Read timed out")) {
                Messages.showMessage(this, "The message could not be sent! "
                        + "Please try again!", "Error");
                return false;

            } else {
                Messages.showCrossMessage(this, "<html>The message could not be sent! "
                        + "Please check the configuration details!<br>NOTE: if you are using a Gmail address please follow these "
                        + "<a href=\"https://www.vendor-site.example/gmail-third-party-emailing-enable.html\">steps to activate sending via email</a>.</html>", "Error");
                return false;
            }//end else
        } finally {
            // setCursor(null) makes the dialog use its parent's cursor again; it runs after every
            // return above and after the rethrow.
            setCursor(null);
        }//end finally
    }//sendEmail

    /**
     * Turns the form fields into a multipart MIME message for the given session: optional receipt
     * headers, To, CC and BCC recipients, From, subject, a text part and an optional PDF part. As
     * a side effect, parsing records aliases and unaliased addresses into the dialog's fields.
     */
    public MimeMessage buildMessage(Session session) throws IOException, MessagingException {
        MimeMessage mesg = new MimeMessage(session);

        // add headers if confirmation required
        if (receiptCheckBox.isSelected()) {
            // The receipt headers name the sender address, the text between '<' (char 60) and '>'
            // (char 62) of the From field. For 'Co<a@b>;' the indexes are 2 and 6, giving
            // substring(3, 6) = 'a@b'; without brackets indexOf returns -1, substring throws, and
            // the whole From text is used.
            String fromText = fromField.getText();
            String email = "";
            try {
                email = fromText.substring(fromText.indexOf(60) + 1, fromText.indexOf(62));
            } catch (Exception ex) {
                // no alias
                email = fromText;
            }//end catch

            // Both headers ask the receiving side for a receipt sent to that address; they are
            // added only while the checkbox is ticked, which is its initial state.
            mesg.addHeader("Disposition-Notification-To", email);
            mesg.addHeader("Return-Receipt-To", email);
        }//end if

        //1 - add recipients
        if (toField.getText() != null && !toField.getText().isEmpty()) {
            // Each To entry from splitRecipients goes into the array slot with the same index;
            // blank entries are skipped and leave their slot null.
            String[] ToAdr = splitRecipients(toField.getText());
            InternetAddress[] toAddresses = new InternetAddress[ToAdr.length];
            //pentru fiecare adresa de email
            for (int i = 0; i < ToAdr.length; i++) {
                String address = ToAdr[i];
                if (address != null && !address.trim().isEmpty()) {
                    try {
                        // The text before '<' becomes the personal name, including any spaces left
                        // over from the split, and the text between the brackets becomes the
                        // address; for ' Co<a@b>' the alias is ' Co'. Without '<', substring(0,
                        // -1) throws and the catch handles the entry as a plain address.
                        String alias = address.substring(0, address.indexOf('<'));
                        String email = address.substring(address.indexOf('<') + 1, address.indexOf('>'));
                        toAddresses[i] = new InternetAddress(email, alias);
                        aliasEmails.put(alias, email);
                    } catch (Exception ex) {
                        // A plain entry is used untrimmed and recorded in unaliasedAddresses; an
                        // address that InternetAddress rejects throws AddressException, a
                        // MessagingException, out of buildMessage.
                        String email = address;
                        if (email != null && !email.isEmpty()) {
                            unaliasedAddresses.add(email);
                            toAddresses[i] = new InternetAddress(email);
                        }//end if
                    }//end catch
                }//end if
            }//end for
            // The array is never null here and has one slot per split entry, so all slots are
            // passed, including null ones left by blank entries.
            if (toAddresses != null && toAddresses.length > 0) {
                mesg.addRecipients(Message.RecipientType.TO, toAddresses);
            }//end if
        }//end if

        //2 - add CC recipients
        if (ccField.getText() != null && !ccField.getText().isEmpty()) {
            // CC entries go through the same alias parsing as To, and aliases found here are also
            // saved after a successful send.
            String[] CCAdr = splitRecipients(ccField.getText());
            InternetAddress[] CCAddresses = new InternetAddress[CCAdr.length];
            for (int i = 0; i < CCAdr.length; i++) {
                String address = CCAdr[i];
                if (address != null && !address.trim().isEmpty()) {
                    try {
                        String alias = address.substring(0, address.indexOf('<'));
                        String email = address.substring(address.indexOf('<') + 1, address.indexOf('>'));
                        CCAddresses[i] = new InternetAddress(email, alias);
                        aliasEmails.put(alias, email);
                    } catch (Exception ex) {
                        String email = address;
                        if (email != null && !email.isEmpty()) {
                            unaliasedAddresses.add(email);
                            CCAddresses[i] = new InternetAddress(email);
                        }//end if
                    }//end catch
                }//end if
            }//end for
            if (CCAddresses != null && CCAddresses.length > 0) {
                mesg.addRecipients(Message.RecipientType.CC, CCAddresses);
            }//end if
        }//end if

        //3 - add BCC recipients
        if (bccField.getText() != null && !bccField.getText().isEmpty()) {
            // BCC entries use the same parsing again and feed the same alias map and unaliased
            // list as To and CC.
            String[] BCCAdr = splitRecipients(bccField.getText());
            InternetAddress[] BCCAddresses = new InternetAddress[BCCAdr.length];
            for (int i = 0; i < BCCAdr.length; i++) {
                String address = BCCAdr[i];
                if (address != null && !address.trim().isEmpty()) {
                    try {
                        String alias = address.substring(0, address.indexOf('<'));
                        String email = address.substring(address.indexOf('<') + 1, address.indexOf('>'));
                        BCCAddresses[i] = new InternetAddress(email, alias);
                        aliasEmails.put(alias, email);
                    } catch (Exception ex) {
                        String email = address;
                        if (email != null && !email.isEmpty()) {
                            unaliasedAddresses.add(email);
                            BCCAddresses[i] = new InternetAddress(email);
                        }//end if
                    }//end catch
                }//end if
            }//end for
            if (BCCAddresses != null && BCCAddresses.length > 0) {
                mesg.addRecipients(Message.RecipientType.BCC, BCCAddresses);
            }//end if
        }//end if

        //4 - set from address
        String fromText = fromField.getText();
        try {
            // From uses the same alias<address> parsing; with no '<' the whole text is the
            // address, and an empty field sets no From here.
            String alias = fromText.substring(0, fromText.indexOf('<'));
            String email = fromText.substring(fromText.indexOf('<') + 1, fromText.indexOf('>'));
            mesg.setFrom(new InternetAddress(email, alias));
        } catch (Exception ex) {
            String email = fromText;
            if (email != null && !email.isEmpty()) {
                mesg.setFrom(new InternetAddress(email));
            }//end if
        }//end catch

        // 5 - set subject
        mesg.setSubject(subjectField.getText());

        //6 - create email body
        Multipart mp = new MimeMultipart();
        // The body is the plain text of the message area; the text part is added first, so it
        // precedes the attachment in the multipart.
        MimeBodyPart textPart = new MimeBodyPart();
        // setting e-mail text
        textPart.setText(messageArea.getText());

        //7 - add attachment
        mp.addBodyPart(textPart);
        if (attachment != null) {
            MimeBodyPart pdfPart = new MimeBodyPart();
            // The attachment is read fully into memory by InputStreamDataSource and labelled
            // application/pdf whatever the file holds; the attachment's file name becomes the
            // part's file name, while the data source name is the fixed 'name'.
            pdfPart.setDataHandler(new DataHandler(new InputStreamDataSource("name", "application/pdf",
                    new FileInputStream(attachment))));
            pdfPart.setFileName(attachment.getName());
            mp.addBodyPart(pdfPart);
        }//end if
        // The multipart becomes the whole message content; sendEmail calls saveChanges on the
        // result before sending.
        mesg.setContent(mp);
        return mesg;
    }//buildMessage

    /**
     * Splits a recipient line on ';' first and falls back to ',' only when splitOn finds no usable
     * ';', so the two are never mixed: 'a;b,c' gives ['a', 'b,c']. A line with neither yields a
     * one-element array holding the whole line, even an empty one.
     */
    public String[] splitRecipients(String line) {
        String[] adrese = null;
        if ((adrese = splitOn(line, ";")) == null) {
            if ((adrese = splitOn(line, ",")) == null) {
                return new String[]{line};
            } else {
                return adrese;
            }//end else
        } else {
            return adrese;
        }//end else
    }//end splitRecipients

    /**
     * Returns the pieces of the line split on the separator, or null when the line cannot be split
     * that way. The separator is passed to String.split as a regular expression, which for ';' and
     * ',' matches the literal character.
     */
    private String[] splitOn(String line, String separator) {
        String[] address = null;
        int index = line.lastIndexOf(separator);
        // index > 0 rejects a missing separator and one at position 0: ';a' is not split here and
        // falls through to the comma check in splitRecipients.
        if (index > 0) {
            // A trailing separator followed only by blanks is cut off first, so 'a;b; ' gives
            // ['a', 'b'] instead of a third blank entry; otherwise the whole line is split.
            if (line.substring(index + 1).trim().isEmpty()) {
                address = line.substring(0, index).split(separator);
            } else {
                address = line.split(separator);
            }//end else
        }//end if
        return address;
    }//end splitOn

    /**
     * Read-only DataSource that copies the input stream into memory at construction, so the
     * content can be read any number of times through fresh streams.
     */
    private class InputStreamDataSource implements DataSource {

        private String name;
        private String contentType;
        private ByteArrayOutputStream data;

        InputStreamDataSource(String name, String contentType, InputStream inputStream) throws IOException {
            this.name = name;
            this.contentType = contentType;
            data = new ByteArrayOutputStream();
            byte[] buff = new byte[256];
            int read;
            // Copies in 256-byte chunks until read returns -1; a 1000-byte file takes four reads
            // with data, then one more that returns -1.
            while ((read = inputStream.read(buff)) != -1) {
                data.write(buff, 0, read);
            }
        }

        public String getContentType() {
            return contentType;
        }

        /**
         * Each call returns a new stream over a copy of the buffered bytes, so every reader starts
         * at the beginning.
         */
        public InputStream getInputStream() throws IOException {
            return new ByteArrayInputStream(data.toByteArray());
        }

        public String getName() {
            return name;
        }

        /**
         * Writing is refused: this source only provides data to the mail part.
         */
        public OutputStream getOutputStream() throws IOException {
            throw new IOException("Cannot write to this read-only resource");
        }
    }//end InputStreamDataSource

    /**
     * Supplies the user name and password given at construction whenever the mail session asks for
     * authentication.
     */
    public class MailAuthenticator
            extends Authenticator {

        String username, password;

        public MailAuthenticator(String user, String pass) {
            username = user;
            password = pass;
        }

        public PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(username, password);
        }
    }//end MailAuthenticator

    /**
     * Fills subject and message from the template picked by the default_email_template flag,
     * replacing placeholders with values from the one document bean that is set. Without a
     * document it returns at once and leaves both fields as they are.
     */
    private void applyTemplate() {
        if (document == null) {
            return;
        }//end if
        // retrieve fields
        String docType = formatDocumentType(JRViewerPlus.getDocumentLabel(document));
        // Values for the placeholders; the first non-null bean in the order invoice, estimate,
        // purchase order, payment document supplies them.
        String docNr = null;
        String docTotal = null;
        String issueDate = null;
        String dueDate = null;
        String clientName = null;
        String clientContact = null;
        String paypal = null;

        if (invoice != null) {
            docNr = invoice.getFullNumber();
            // Totals are the currency symbol followed by the amount rounded half up to two places:
            // 12.345 becomes '12.35' and 7 becomes '7.00'.
            docTotal = invoice.getCompanyDetails().getCurrency().getSymbol()
                    + invoice.getTotalAll().setScale(2, RoundingMode.HALF_UP).toString();
            issueDate = invoice.getIssueDate() != null ? Common.monthDayYearFormat.format(invoice.getIssueDate()) : "";
            dueDate = invoice.getDueDate() != null ? Common.monthDayYearFormat.format(invoice.getDueDate()) : "";
            clientName = invoice.getClient().getName();
            clientContact = invoice.getClient().getContact();
            // The payment link is built only when the invoice allows online payment, from its pay
            // address, currency, unrounded total and a description made of the formatted type name
            // and full number; otherwise it is empty.
            paypal = invoice.isPayOnline() ? PayPalUtilities.buildCheckoutUrl(invoice.getPayEmail(), 
                    invoice.getCompanyDetails().getCurrency().getCurrencySymbol(), invoice.getTotalAll(),
                    formatDocumentType(invoice.getDocumentTypeName()) + " " + invoice.getFullNumber()) : "";
        } else if (estimate != null) {
            docNr = estimate.getNumber();
            docTotal = estimate.getCompanyDetails().getCurrency().getSymbol()
                    + estimate.getTotalAll().setScale(2, RoundingMode.HALF_UP).toString();
            issueDate = estimate.getIssueDate() != null ? Common.monthDayYearFormat.format(estimate.getIssueDate()) : "";
            // Estimates have no due date, so the valid-until date fills the due date placeholder;
            // a missing date becomes an empty string.
            dueDate = estimate.getValidUntil() != null ? Common.monthDayYearFormat.format(estimate.getValidUntil()) : "";
            clientName = estimate.getClient().getName();
            clientContact = estimate.getClient().getContact();
            paypal = estimate.isPayOnline() ? PayPalUtilities.buildCheckoutUrl(estimate.getPayEmail(), 
                    estimate.getCompanyDetails().getCurrency().getCurrencySymbol(), estimate.getTotalAll(),
                    formatDocumentType(estimate.getDocumentTypeName()) + " " + estimate.getNumber()) : "";
        } else if (purchaseOrder != null) {
            // Purchase orders take the vendor's name and contact for the client placeholders.
            docNr = purchaseOrder.getNumber();
            docTotal = purchaseOrder.getCompanyDetails().getCurrency().getSymbol()
                    + purchaseOrder.getTotalAll().setScale(2, RoundingMode.HALF_UP).toString();
            issueDate = purchaseOrder.getIssueDate() != null ? Common.monthDayYearFormat.format(purchaseOrder.getIssueDate()) : "";
            dueDate = purchaseOrder.getValidUntil() != null ? Common.monthDayYearFormat.format(purchaseOrder.getValidUntil()) : "";
            clientName = purchaseOrder.getVendor().getName();
            clientContact = purchaseOrder.getVendor().getContact();
            paypal = purchaseOrder.isPayOnline() ? PayPalUtilities.buildCheckoutUrl(purchaseOrder.getPayEmail(), 
                    purchaseOrder.getCompanyDetails().getCurrency().getCurrencySymbol(), purchaseOrder.getTotalAll(),
                    formatDocumentType(purchaseOrder.getDocumentTypeName()) + " " + purchaseOrder.getNumber()) : "";
        } else if (paymentDocument != null) {
            // Payments use the payment amount and pay date; the due date and the payment link are
            // always empty.
            docNr = paymentDocument.getNumber();
            docTotal = paymentDocument.getCompanyDetails().getCurrency().getSymbol()
                    + paymentDocument.getAmountPayment().setScale(2, RoundingMode.HALF_UP).toString();
            issueDate = paymentDocument.getPayDate() != null ? Common.monthDayYearFormat.format(paymentDocument.getPayDate()) : "";
            dueDate = "";
            // Type 'r' takes the client's name and contact; any other type takes the vendor's.
            clientName = "r".equals(paymentDocument.getType()) ? paymentDocument.getClient().getName()
                    : paymentDocument.getVendor().getName();
            clientContact = "r".equals(paymentDocument.getType()) ? paymentDocument.getClient().getContact()
                    : paymentDocument.getVendor().getContact();
            paypal = "";
        }

        // choose fields by selected template
        Config config = Common.config;
        // The template index comes from configuration, not from the combo box, which is why
        // onTemplateChanged saves the selection before calling this. Values 0, 1 and 2 pick the
        // unsuffixed, '2' and '3' message and subject keys; any other number leaves both empty,
        // and a non-numeric value throws NumberFormatException.
        Integer defaultTemplate = Integer.parseInt(config.getFlag("default_email_template"));
        String message = "";
        String subjectLocal = "";
        switch (defaultTemplate) {
            case 0: //Template 1
                message = config.getFlag("message");
                subjectLocal = config.getFlag("subject");
                break;
            case 1: //Template 2
                message = config.getFlag("message2");
                subjectLocal = config.getFlag("subject2");
                break;
            case 2: //Template 3
                message = config.getFlag("message3");
                subjectLocal = config.getFlag("subject3");
                break;
        }//end switch

        //   #generic placeholders
        message = message.replace("#document type#", docType);
        // Each placeholder is replaced wherever it occurs, one after another; template text
        // without placeholders passes through unchanged.
        message = message.replace("#document number#", docNr);
        // A document of type 'c' always shows 0.00 as its total, with no currency symbol.
        message = message.replace("#document total#", document.getType().equals("c") ? "0.00" : docTotal);
        message = message.replace("#issue date#", issueDate);
        message = message.replace("#due date#", dueDate);
        message = message.replace("#client name#", clientName);
        message = message.replace("#client contact#", clientContact);
        message = message.replace("#PayPal payment link#", paypal);

        //   #generic placeholders
        subjectLocal = subjectLocal.replace("#document type#", docType);
        // The subject gets the same placeholders filled with the same values as the message.
        subjectLocal = subjectLocal.replace("#document number#", docNr);
        subjectLocal = subjectLocal.replace("#document total#", document.getType().equals("c") ? "0.00" : docTotal);
        subjectLocal = subjectLocal.replace("#issue date#", issueDate);
        subjectLocal = subjectLocal.replace("#due date#", dueDate);
        subjectLocal = subjectLocal.replace("#client name#", clientName);
        subjectLocal = subjectLocal.replace("#client contact#", clientContact);
        subjectLocal = subjectLocal.replace("#PayPal payment link#", paypal);

        // set retrieved fields
        subjectField.setText(subjectLocal);
        // Both fields are overwritten, discarding any text the user typed before a template change
        // or a reconfiguration.
        messageArea.setText(message);
    }// end applyTemplate

    /**
     * Passes a type label through SBStringUtils.capitalizeWords; the document label and each
     * bean's type name both go through here before substitution.
     */
    String formatDocumentType(String input) {
        return SBStringUtils.capitalizeWords(input);
    }// end formatDocumentType

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Form layout: formPanel uses column 0 for labels, column 1 for help icons and column 2
        // for inputs, with rows 0 attachment, 1 From, 2 To, 3 CC, 4 BCC, 5 template, 6 subject, 7
        // message and 8 the receipt checkbox.
        outerPanel = new javax.swing.JPanel();
        mainPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        sendButton = new javax.swing.JButton();
        configureEmailButton = new javax.swing.JButton();
        exitButton = new javax.swing.JButton();
        formPanel = new javax.swing.JPanel();
        fromLabel = new javax.swing.JLabel();
        messageLabel = new javax.swing.JLabel();
        ccLabel = new javax.swing.JLabel();
        // CC, To and BCC are auto-suggest fields over the shared aliasSuggestions; From and
        // subject are plain text fields.
        ccField = new SBAutoSuggesterJTextField(aliasSuggestions, false, false);
        bccLabel = new javax.swing.JLabel();
        toField = new SBAutoSuggesterJTextField(aliasSuggestions, false, false);
        attachmentLabel = new javax.swing.JLabel();
        subjectLabel = new javax.swing.JLabel();
        receiptCheckBox = new javax.swing.JCheckBox();
        aliasHelpButton = new javax.swing.JButton();
        fromField = new javax.swing.JTextField();
        subjectField = new javax.swing.JTextField();
        recipientHelpButton = new javax.swing.JButton();
        toLabel = new javax.swing.JLabel();
        ccHelpButton = new javax.swing.JButton();
        bccField = new SBAutoSuggesterJTextField(aliasSuggestions, false, false);
        messageScrollPane = new javax.swing.JScrollPane();
        messageArea = new javax.swing.JTextArea();
        bccHelpButton = new javax.swing.JButton();
        subjectHelpButton = new javax.swing.JButton();
        templateHelpButton = new javax.swing.JButton();
        templateLabel = new javax.swing.JLabel();
        templateComboBox = new javax.swing.JComboBox<>();

        // Closing the window disposes the dialog, which ends the modal wait of the code that
        // showed it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Send by Email");
        setMinimumSize(new java.awt.Dimension(600, 500));
        // The window-open listener calls an empty handler, so opening the dialog adds no work
        // beyond what the constructor did.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                onWindowOpened(evt);
            }
        });
        getContentPane().setLayout(new java.awt.GridBagLayout());

        outerPanel.setBackground(new java.awt.Color(229, 235, 242));
        outerPanel.setLayout(new java.awt.GridBagLayout());

        mainPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        mainPanel.setMinimumSize(new java.awt.Dimension(380, 262));
        mainPanel.setPreferredSize(new java.awt.Dimension(410, 362));
        mainPanel.setLayout(new java.awt.GridBagLayout());

        buttonPanel.setBackground(new java.awt.Color(246, 246, 246));
        buttonPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 1, 1, 1, new java.awt.Color(203, 209, 213)));
        buttonPanel.setMinimumSize(new java.awt.Dimension(273, 36));
        buttonPanel.setPreferredSize(new java.awt.Dimension(165, 36));
        buttonPanel.setLayout(new java.awt.GridBagLayout());

        sendButton.setText("Send Email");
        sendButton.setName("bSend"); // NOI18N
        sendButton.setIcon(new javax.swing.ImageIcon("./images/buttons/email.png")); // NOI18N
        // Send runs onSendClicked on the event thread, so the whole SMTP exchange happens there
        // and the dialog cannot repaint until it ends.
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSendClicked(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(sendButton, gridBagConstraints);

        configureEmailButton.setIcon(new javax.swing.ImageIcon("./images/buttons/nav_ico_tools.png")); // NOI18N
        configureEmailButton.setText("Configure Email");
        configureEmailButton.setName("bConfigureEmail"); // NOI18N
        configureEmailButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onConfigureEmail(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The Configure button sits in the weighted column 0, anchored east, so it and the Send
        // and Exit buttons gather at the right edge of the bar.
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(configureEmailButton, gridBagConstraints);

        exitButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Exit.png")); // NOI18N
        exitButton.setText("Exit");
        exitButton.setName("bExit"); // NOI18N
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onExitClicked(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(exitButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        mainPanel.add(buttonPanel, gridBagConstraints);

        formPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
        formPanel.setLayout(new java.awt.GridBagLayout());

        fromLabel.setText("From");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(fromLabel, gridBagConstraints);

        messageLabel.setText("Message");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(messageLabel, gridBagConstraints);

        ccLabel.setText("CC");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(ccLabel, gridBagConstraints);

        ccField.setMinimumSize(new java.awt.Dimension(400, 20));
        ccField.setName("tfCC"); // NOI18N
        ccField.setPreferredSize(new java.awt.Dimension(400, 20));
        ccField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCcFieldAction(evt);
            }
        });
        ccField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                onCcFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                onCcFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(ccField, gridBagConstraints);

        bccLabel.setText("BCC");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(bccLabel, gridBagConstraints);

        toField.setMinimumSize(new java.awt.Dimension(400, 20));
        toField.setName("tfTo"); // NOI18N
        toField.setPreferredSize(new java.awt.Dimension(400, 20));
        toField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onToFieldAction(evt);
            }
        });
        toField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                onToFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                onToFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(toField, gridBagConstraints);

        attachmentLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/viewer_ico_pdf.png")); // NOI18N
        attachmentLabel.setText("Attachment");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(attachmentLabel, gridBagConstraints);

        subjectLabel.setText("Subject");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(subjectLabel, gridBagConstraints);

        // The receipt box starts ticked, so receipt headers are added unless the user clears it;
        // the confirmationReceipt constructor argument does not change it.
        receiptCheckBox.setSelected(true);
        receiptCheckBox.setText("I want to receive confirmation of receipt");
        receiptCheckBox.setName("cbConfirmation"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(receiptCheckBox, gridBagConstraints);

        aliasHelpButton.setBorder(null);
        aliasHelpButton.setFocusable(false);
        aliasHelpButton.setOpaque(false);
        aliasHelpButton.setRequestFocusEnabled(false);
        // Help buttons are created hidden and unfocusable; their mouse listener posts the tooltip
        // on click.
        aliasHelpButton.setVisible(false);
        aliasHelpButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onAliasHelpClick(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(aliasHelpButton, gridBagConstraints);

        fromField.setMinimumSize(new java.awt.Dimension(400, 20));
        fromField.setName("tfFrom"); // NOI18N
        fromField.setPreferredSize(new java.awt.Dimension(400, 20));
        fromField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                onFromFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                onFromFocusLost(evt);
            }
        });
        fromField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onFromFieldAction(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(fromField, gridBagConstraints);

        subjectField.setMinimumSize(new java.awt.Dimension(400, 20));
        subjectField.setName("tfSubject"); // NOI18N
        subjectField.setPreferredSize(new java.awt.Dimension(400, 20));
        subjectField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                onSubjectFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                onSubjectFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(subjectField, gridBagConstraints);

        recipientHelpButton.setBorder(null);
        recipientHelpButton.setFocusable(false);
        recipientHelpButton.setOpaque(false);
        recipientHelpButton.setRequestFocusEnabled(false);
        recipientHelpButton.setVisible(false);
        recipientHelpButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onRecipientHelpClick(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(recipientHelpButton, gridBagConstraints);

        toLabel.setText("To");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(toLabel, gridBagConstraints);

        ccHelpButton.setBorder(null);
        ccHelpButton.setFocusable(false);
        ccHelpButton.setOpaque(false);
        ccHelpButton.setRequestFocusEnabled(false);
        ccHelpButton.setVisible(false);
        ccHelpButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onCcHelpClick(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(ccHelpButton, gridBagConstraints);

        bccField.setMinimumSize(new java.awt.Dimension(400, 20));
        bccField.setName("tfBCC"); // NOI18N
        bccField.setPreferredSize(new java.awt.Dimension(400, 20));
        bccField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                onBccFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                onBccFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(bccField, gridBagConstraints);

        messageScrollPane.setBorder(null);
        messageScrollPane.setMinimumSize(new java.awt.Dimension(400, 150));
        messageScrollPane.setPreferredSize(new java.awt.Dimension(400, 150));

        // Word wrapping keeps long template lines within the message area, which is 400 pixels
        // wide by default.
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        messageArea.setName("tfMessage"); // NOI18N
        messageArea.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                onMessageFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                onMessageFocusLost(evt);
            }
        });
        messageScrollPane.setViewportView(messageArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(messageScrollPane, gridBagConstraints);

        bccHelpButton.setBorder(null);
        bccHelpButton.setFocusable(false);
        bccHelpButton.setOpaque(false);
        bccHelpButton.setRequestFocusEnabled(false);
        bccHelpButton.setVisible(false);
        bccHelpButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onBccHelpClick(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(bccHelpButton, gridBagConstraints);

        subjectHelpButton.setBorder(null);
        subjectHelpButton.setFocusable(false);
        subjectHelpButton.setOpaque(false);
        subjectHelpButton.setRequestFocusEnabled(false);
        subjectHelpButton.setVisible(false);
        subjectHelpButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onSubjectHelpClick(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(subjectHelpButton, gridBagConstraints);

        templateHelpButton.setBorder(null);
        templateHelpButton.setFocusable(false);
        templateHelpButton.setOpaque(false);
        templateHelpButton.setRequestFocusEnabled(false);
        templateHelpButton.setVisible(false);
        templateHelpButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onTemplateHelpClick(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(templateHelpButton, gridBagConstraints);

        templateLabel.setText("Template");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(templateLabel, gridBagConstraints);

        // The three entries match the values 0 to 2 stored in default_email_template and handled
        // by the switch in applyTemplate; a new entry needs a matching case there.
        templateComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Template 1", "Template 2", "Template 3" }));
        templateComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onTemplateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        formPanel.add(templateComboBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        mainPanel.add(formPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(15, 15, 15, 15);
        outerPanel.add(mainPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(outerPanel, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Makes sure a host is configured, possibly through the configuration dialog, rewrites From
     * from the current configuration, sends, and on success marks the document sent and stores new
     * aliases.
     */
    private void onSendClicked(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onSendClicked

        // ask for configuration if not done
        if (Common.config.getFlag("smtp_host").isEmpty()) {
            // 1: the user declined to configure
            if (Messages.askQuestion(this, "To send documents by email, you need to configure your email."
                    + "\nDo you want to configure now? ", "Information") == 1) {
                return;
            }// end if
            // The configuration dialog is modal, so the host is checked again only after it
            // closes; if it is still empty, the user gave up and nothing is sent.
            JDialogConfigEmail configEmail = new JDialogConfigEmail(Common.mainFrame, true);
            configEmail.setVisible(true);
            if (Common.config.getFlag("smtp_host").isEmpty()) {
                return;
            }// end if
        }// end if

        // refresh sender with new data from configuration
        String email = Common.config.getFlag("smtp_user");
        // From is rebuilt from the configured user before each send, so any alias typed into the
        // From field is replaced by the database name.
        if (email.isEmpty()) {
            fromField.setText("");
        } else {
            fromField.setText(Common.currentCompany.getDbName() + "<" + email + ">;");
        }// end if

        // The failure paths of sendEmail have already shown a message, so only success is handled
        // here; an IOException from building passes through unhandled.
        if (sendEmail()) {
            try {
                // mark the document as sent
                if (invoice != null) {
                    // Each bean that is set is flagged and written back, estimates through
                    // updateRecord and the others through update. An exception is only printed, so
                    // alias saving below still runs; a payment document is not flagged.
                    invoice.setSent(true);
                    invoice.update();
                }//end if
                if (estimate != null) {
                    estimate.setSent(true);
                    estimate.updateRecord();
                }//end if
                if (purchaseOrder != null) {
                    purchaseOrder.setSent(true);
                    purchaseOrder.update();
                }//end if
            } catch (Exception ex) {
                ex.printStackTrace();
            }//end catch

            // insert also in AliasEmail
            for (String key : aliasEmails.keySet()) {
                // check if the alias-email pair already exists in DB
                try {
                    // An alias already stored for this clientId is skipped, so each alias is
                    // inserted once per client; a failure for one alias is printed and the loop
                    // continues with the next.
                    if (AliasEmail.findByClientAndAlias(Common.connection, clientId, key) == null) {
                        AliasEmail aliasEmail = new AliasEmail();
                        aliasEmail.setClientId(clientId);
                        aliasEmail.setAlias(key);
                        aliasEmail.setEmail(aliasEmails.get(key));
                        aliasEmail.save();
                    }// end if
                } catch (Exception ex) {
                    ex.printStackTrace();
                }//end catch
            }//end for
        }//end if
    }//GEN-LAST:event_onSendClicked

    /**
     * Disposes the dialog without sending, so aliases collected by an earlier failed attempt are
     * not saved.
     */
    private void onExitClicked(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onExitClicked
        dispose();
    }//GEN-LAST:event_onExitClicked

    private void onAliasHelpClick(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onAliasHelpClick
        // The 'postTip' action from the component's action map shows the tooltip at once; if none
        // is registered, the click does nothing.
        JComponent component = (JComponent) evt.getSource();
        Action toolTipAction = component.getActionMap().get("postTip");
        if (toolTipAction != null) {
            ActionEvent postTip = new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "");
            toolTipAction.actionPerformed(postTip);
        }//end if
    }//GEN-LAST:event_onAliasHelpClick

    private void onRecipientHelpClick(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onRecipientHelpClick
        // Same tooltip posting as the alias help, for the recipient help icon.
        JComponent component = (JComponent) evt.getSource();
        Action toolTipAction = component.getActionMap().get("postTip");
        if (toolTipAction != null) {
            ActionEvent postTip = new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "");
            toolTipAction.actionPerformed(postTip);
        }//end if
    }//GEN-LAST:event_onRecipientHelpClick

    private void onSubjectHelpClick(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onSubjectHelpClick
        // Same tooltip posting, for the subject help icon.
        JComponent component = (JComponent) evt.getSource();
        Action toolTipAction = component.getActionMap().get("postTip");
        if (toolTipAction != null) {
            ActionEvent postTip = new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "");
            toolTipAction.actionPerformed(postTip);
        }//end if
    }//GEN-LAST:event_onSubjectHelpClick

    private void onTemplateHelpClick(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onTemplateHelpClick
        // Same tooltip posting, for the template help icon, which shows the message tooltip.
        JComponent component = (JComponent) evt.getSource();
        Action toolTipAction = component.getActionMap().get("postTip");
        if (toolTipAction != null) {
            ActionEvent postTip = new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "");
            toolTipAction.actionPerformed(postTip);
        }//end if
    }//GEN-LAST:event_onTemplateHelpClick

    /**
     * Empty handler for the window-open event; the dialog's contents are fully prepared by the
     * constructor before it is shown.
     */
    private void onWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_onWindowOpened
    }//GEN-LAST:event_onWindowOpened

    /**
     * The field action and focus handlers below are empty: pressing Enter or moving focus in the
     * form changes nothing, and the text is only read when sending.
     */
    private void onToFieldAction(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onToFieldAction
    }//GEN-LAST:event_onToFieldAction

    /**
     * Opens the configuration dialog, then refreshes From and, when a document is set, the subject
     * and message from the possibly changed settings.
     */
    private void onConfigureEmail(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onConfigureEmail

        // open configuration frame
        JDialogConfigEmail configEmail = new JDialogConfigEmail(Common.mainFrame, true);
        // The modal dialog returns only after it closes, so the refresh below reads the saved
        // values.
        configEmail.setVisible(true);

        // refresh sender with new data from configuration
        fromField.setText(Common.currentCompany.getDbName() + "<" + Common.config.getFlag("smtp_user") + ">;");

        // refresh message and subject with new data from configuration
        applyTemplate();
    }//GEN-LAST:event_onConfigureEmail

    private void onCcFieldAction(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onCcFieldAction
    }//GEN-LAST:event_onCcFieldAction

    /**
     * Unlike the other help icons, the CC and BCC help clicks do nothing, so those tooltips appear
     * only on hover.
     */
    private void onCcHelpClick(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onCcHelpClick
    }//GEN-LAST:event_onCcHelpClick

    private void onBccHelpClick(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_onBccHelpClick
    }//GEN-LAST:event_onBccHelpClick

    private void onFromFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_onFromFocusGained
    }//GEN-LAST:event_onFromFocusGained

    private void onToFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_onToFocusGained
    }//GEN-LAST:event_onToFocusGained

    private void onCcFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_onCcFocusLost
    }//GEN-LAST:event_onCcFocusLost

    private void onBccFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_onBccFocusGained
    }//GEN-LAST:event_onBccFocusGained

    private void onSubjectFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_onSubjectFocusLost
    }//GEN-LAST:event_onSubjectFocusLost

    private void onSubjectFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_onSubjectFocusGained
    }//GEN-LAST:event_onSubjectFocusGained

    private void onCcFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_onCcFocusGained
    }//GEN-LAST:event_onCcFocusGained

    private void onFromFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_onFromFocusLost
    }//GEN-LAST:event_onFromFocusLost

    private void onToFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_onToFocusLost
    }//GEN-LAST:event_onToFocusLost

    private void onBccFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_onBccFocusLost
    }//GEN-LAST:event_onBccFocusLost

    private void onMessageFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_onMessageFocusLost
    }//GEN-LAST:event_onMessageFocusLost

    private void onMessageFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_onMessageFocusGained
    }//GEN-LAST:event_onMessageFocusGained

    private void onFromFieldAction(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onFromFieldAction
    }//GEN-LAST:event_onFromFieldAction

    /**
     * Ignored while ready is true during construction; afterwards the new index is saved as the
     * configured default, which later dialogs also read, and applyTemplate rebuilds subject and
     * message from it.
     */
    private void onTemplateChanged(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onTemplateChanged
        if (!ready) {
            Common.config.setFlag("default_email_template", String.valueOf(templateComboBox.getSelectedIndex()));
            applyTemplate();
        }
    }//GEN-LAST:event_onTemplateChanged

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel attachmentLabel;
    private javax.swing.JButton aliasHelpButton;
    /**
     * To, CC and BCC are declared as JTextField but hold SBAutoSuggesterJTextField instances
     * created in initComponents.
     */
    private javax.swing.JTextField bccField;
    private javax.swing.JLabel bccLabel;
    private javax.swing.JButton bccHelpButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JTextField ccField;
    private javax.swing.JLabel ccLabel;
    private javax.swing.JButton ccHelpButton;
    private javax.swing.JButton configureEmailButton;
    private javax.swing.JButton exitButton;
    private javax.swing.JPanel formPanel;
    private javax.swing.JTextField fromField;
    private javax.swing.JLabel fromLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JTextArea messageArea;
    private javax.swing.JLabel messageLabel;
    private javax.swing.JScrollPane messageScrollPane;
    private javax.swing.JPanel outerPanel;
    private javax.swing.JCheckBox receiptCheckBox;
    private javax.swing.JButton recipientHelpButton;
    private javax.swing.JButton sendButton;
    private javax.swing.JTextField subjectField;
    private javax.swing.JLabel subjectLabel;
    private javax.swing.JButton subjectHelpButton;
    /**
     * Its selected index is what onTemplateChanged stores as default_email_template.
     */
    private javax.swing.JComboBox<String> templateComboBox;
    private javax.swing.JLabel templateLabel;
    private javax.swing.JButton templateHelpButton;
    private javax.swing.JTextField toField;
    private javax.swing.JLabel toLabel;
    // End of variables declaration//GEN-END:variables
}//JDialogEmail
