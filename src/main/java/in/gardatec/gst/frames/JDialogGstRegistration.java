/*
 * Shows a small form that collects a service choice and contact details and posts them to a lead
 * service, closing only when the server answers with the OK status. initDialog builds the widgets,
 * presets the service, copies name, email and telephone from Common.companyDetails when it is
 * loaded, then sizes and centres the dialog. Pressing Send runs onSend, which checks the fields
 * with isComplete, calls sendRequest on the event thread and reports the outcome. isComplete and
 * sendRequest are static and take plain strings, so they work without building the dialog.
 */
package in.gardatec.gst.frames;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import brivomex.Common;
import brivomex.Messages;
import brivomex.SBConstants;
import brivomex.util.EmailValidator;
import brivomex.util.SBSwingUtils;

/**
 * Asks for GST registration or GST return filing help from the partner filing service (the "GST
 * filling" menu of the main window, and the partner link of the GSTR report). The user gives the
 * contact details the request is sent with. The request goes to the vendor's India lead server,
 * which passes it on to the partner.
 */
public class JDialogGstRegistration extends JDialog {

    private static final long serialVersionUID = 4139282615044160530L;

    /**
     * These constants feed both the combo model and the preset in initDialog, so the preselection
     * always matches an entry; the chosen text is also the exact service value the server
     * receives.
     */
    private static final String SERVICE_REGISTRATION = "GST Registration";
    private static final String SERVICE_FILING = "GST Return Filing";

    /**
     * A dialog opened from a frame always starts with the registration service selected.
     */
    public JDialogGstRegistration(Frame parent, boolean modal) {
        super(parent, modal);
        initDialog(parent, false);
    }

    /**
     * filing: the request is preset to GST return filing rather than registration.
     */
    public JDialogGstRegistration(Dialog parent, boolean modal, boolean filing) {
        super(parent, modal);
        initDialog(parent, filing);
    }

    /**
     * Order matters: initComponents creates every field this method touches, the combo needs its
     * model before setSelectedItem can match a value, and the prefilled text has to be in place
     * before pack measures the preferred size.
     */
    private void initDialog(Window parent, boolean filing) {
        initComponents();
        serviceCombo.setSelectedItem(filing ? SERVICE_FILING : SERVICE_REGISTRATION);
        // Prefill happens only when company details are loaded; otherwise name, email and
        // telephone start empty and the user must type them.
        if (Common.companyDetails != null) {
            nameField.setText(Common.companyDetails.getName());
            emailField.setText(Common.companyDetails.getEmail());
            phoneField.setText(Common.companyDetails.getTelephone());
        }
        // pack sets the final size first, so setLocationRelativeTo centres the dialog's real
        // bounds over the parent.
        pack();
        setLocationRelativeTo(parent);
        // The SBSwingUtils helpers run last because they act on the components that already exist
        // in the dialog.
        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.applyFocusBorders(this);
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Builds a nested layout: outerPanel keeps a 15-pixel margin around borderPanel, which holds
     * contentPanel with the title in row 0, the form fields in row 1 and the button bar in row 2;
     * only the fields row takes extra height.
     */
    private void initComponents() {

        outerPanel = new JPanel();
        borderPanel = new JPanel();
        contentPanel = new JPanel();
        titlePanel = new JPanel();
        titleLabel = new JLabel();
        fieldsPanel = new JPanel();
        serviceLabel = new JLabel();
        serviceCombo = new JComboBox<>();
        nameLabel = new JLabel();
        nameField = new JTextField();
        emailLabel = new JLabel();
        emailField = new JTextField();
        phoneLabel = new JLabel();
        phoneField = new JTextField();
        cityLabel = new JLabel();
        cityField = new JTextField();
        buttonPanel = new JPanel();
        sendButton = new JButton();

        // Closing the window disposes it, the same end state onSend reaches after a successful
        // request.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("GST Registration & Filing");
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
        // HTML text lets the label break into two lines at the br tag.
        titleLabel.setText("<html>Get your GST registration or returns done by our filing partner.<br>"
                + "Leave your details and they will contact you.</html>");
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

        fieldsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(203, 209, 213)));
        fieldsPanel.setLayout(new GridBagLayout());

        serviceLabel.setText("Service");
        // Registration is the first entry, so it also shows when no preset is applied; the preset
        // in initDialog picks by value, not by index.
        serviceCombo.setModel(new DefaultComboBoxModel<>(new String[]{SERVICE_REGISTRATION, SERVICE_FILING}));
        serviceCombo.setName("cbService");
        addRow(0, serviceLabel, serviceCombo);

        nameLabel.setText("Company Name");
        nameField.setName("tfName");
        addRow(1, nameLabel, nameField);

        emailLabel.setText("Email");
        emailField.setName("tfEmail");
        addRow(2, emailLabel, emailField);

        phoneLabel.setText("Telephone");
        phoneField.setName("tfTelephone");
        addRow(3, phoneLabel, phoneField);

        cityLabel.setText("City");
        cityField.setName("tfCity");
        addRow(4, cityLabel, cityField);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        contentPanel.add(fieldsPanel, gridBagConstraints);

        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setLayout(new GridBagLayout());

        // The icon path is relative, so it is resolved against the working directory of the
        // running program.
        sendButton.setIcon(new ImageIcon("./images/buttons/gst_registration.png")); // NOI18N
        sendButton.setText("Send Request");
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
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(sendButton, gridBagConstraints);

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

        // This first pack gives the layout a size; initDialog packs again after the fields are
        // prefilled.
        pack();
    }

    /**
     * Puts a label in column 0 and its field in column 1 of the given row. Only the field column
     * has a weight, so extra width goes to the fields, and every field, the combo included, asks
     * for the same 250 by 20 pixel size.
     */
    private void addRow(int row, JLabel label, JComponent field) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(label, gridBagConstraints);

        field.setPreferredSize(new Dimension(250, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(field, gridBagConstraints);
    }

    private void onSend(ActionEvent evt) {
        // Validation runs before any network work. Each value is trimmed first, so a name of only
        // spaces counts as empty; on missing data one warning is shown and the dialog stays open
        // unchanged.
        if (!isComplete(nameField.getText().trim(), emailField.getText().trim(), phoneField.getText().trim())) {
            Messages.showWarningMessage(this, "Please supply the company name, a valid email address and a telephone number!", "Warning");
            return;
        }
        // The request is sent synchronously on the event thread, so the wait cursor is the only
        // feedback while the server answers; it is cleared before any message box opens.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The combo is not editable, so getSelectedItem returns one of the two service constants.
        boolean sent = sendRequest((String) serviceCombo.getSelectedItem(), nameField.getText().trim(),
                emailField.getText().trim(), phoneField.getText().trim(), cityField.getText().trim());
        setCursor(null);
        // Success shows a thank-you message and disposes the dialog. Failure keeps it open with
        // the entered values, so the user can send again.
        if (sent) {
            Messages.showInfoMessage(this, "Thank you! You will be contacted soon.", "Information");
            dispose();
        } else {
            // The support address comes from SBConstants and is shown in bold inside the HTML
            // error text.
            Messages.showCrossMessage(this, "<html>Your request could not be sent: the server refused the request.<br>"
                    + "Please try again later or write to <b>" + SBConstants.supportEmail + "</b>.</html>", "Error");
        }
    }

    /**
     * The company name, a valid email address and a telephone number are required.
     */
    static boolean isComplete(String name, String email, String telephone) {
        // Expects non-null, already trimmed values, as onSend passes them. Name and telephone need
        // only one character; the email must satisfy EmailValidator. Example: a name, a valid
        // email and an empty telephone give false because the telephone is empty.
        return !name.isEmpty() && EmailValidator.isValid(email) && !telephone.isEmpty();
    }

    /**
     * Sends the request form-encoded to the India lead server (as Common.sendLead sends a new
     * company's lead), which passes it on to the filing partner. True when it answers "ok".
     */
    static boolean sendRequest(String service, String name, String email, String telephone, String city) {
        // askService receives the URL followed by key and value pairs: the five form values, then
        // the client id, program version, operating system type and referrer taken from Common.
        // The city is optional and is sent even when empty.
        String answer = Common.askService(SBConstants.indiaLeadUrl, "service", service, "name", name, "email", email,
                "telephone", telephone, "city", city, "client_id", Common.getClientId(), "version", Common.getVersion(),
                "osType", Common.getOsType(), "ref", Common.referrer);
        // Only an answer equal to okStatus counts as sent; any other text, an empty answer or null
        // is treated as a refusal.
        return SBConstants.okStatus.equals(answer);
    }

    /**
     * The component fields are declared at the end and assigned in initComponents; they stay null
     * until it runs.
     */
    private JPanel borderPanel;
    private JPanel buttonPanel;
    private JLabel cityLabel;
    private JTextField cityField;
    private JPanel contentPanel;
    private JTextField emailField;
    private JLabel emailLabel;
    private JPanel fieldsPanel;
    private JTextField nameField;
    private JLabel nameLabel;
    private JPanel outerPanel;
    private JTextField phoneField;
    private JLabel phoneLabel;
    private JButton sendButton;
    private JComboBox<String> serviceCombo;
    private JLabel serviceLabel;
    private JPanel titlePanel;
    private JLabel titleLabel;
}
