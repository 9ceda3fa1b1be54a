/*
 * Asks for the network server address and port, stores them as the "server" and "port" flags
 * through Config, and then calls Client.connect. The main constructor loads the stored flags into
 * the fields. The other two constructors either replace the red status text with a caller's
 * message or hide it. The dialog cannot be dismissed with the close button: closing runs the same
 * path as Connect, so the dialog only goes away after a valid port and a non-blank address are
 * saved, or when Exit ends the process. Help opens a help page when the desktop API is available.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import brivomex.Config;
import brivomex.Messages;
import brivomex.util.SBSwingUtils;
import brivomex.utils.Ajutor;
import brivomex.xmlrpc.Client;

public class JDialogClientConfig extends JDialog
{

    /** Creates the server connection dialog. */
    public JDialogClientConfig(final Window parent)
    {
        // Toolkit modality blocks input to the application's other windows until this dialog is
        // disposed.
        super(parent, Dialog.ModalityType.TOOLKIT_MODAL);
        initComponents();
        this.setLocationRelativeTo(parent);
        Config config = new Config();
        setTitle("Client retea");
        // Runs after initComponents, so the stored flags replace the "8080" placeholder in the
        // port field.
        serverField.setText(config.getFlag("server"));
        portField.setText(config.getFlag("port"));
        setIconImage(new ImageIcon("./images/icons/icon.png").getImage());
        // Replaces the title set a few lines above; this is the title the user sees.
        this.setTitle("Conectare la server");
        SBSwingUtils.setupTextComponents((Container) this);
        SBSwingUtils.closeOnEscape(this);
    }

    /**
     * Runs the full setup first, then swaps the default red status text for the caller's message.
     */
    public JDialogClientConfig(final Window parent, final String message)
    {
        this(parent);
        messageLabel.setText(message);
    }

    /**
     * The label is hidden whatever the flag's value; the boolean only selects this overload.
     */
    public JDialogClientConfig(final Window parent, final boolean suprimaMesaj)
    {
        this(parent);
        messageLabel.setVisible(false);
    }

    /** Builds the dialog's components and layout. */
    @SuppressWarnings("unchecked")
    private void initComponents()
    {
        formPanel = new JPanel();
        serverField = new JTextField();
        addressLabel = new JLabel();
        portField = new JTextField();
        portLabel = new JLabel();
        buttonPanel = new JPanel();
        connectButton = new JButton();
        exitButton = new JButton();
        helpButton = new JButton();
        messageLabel = new JLabel();

        // With closing disabled, the window listener below decides what the close button does.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setMinimumSize(new Dimension(450, 183));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                onWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.LINE_AXIS));

        formPanel.setBorder(BorderFactory.createTitledBorder("Server")); // NOI18N
        formPanel.setPreferredSize(new Dimension(400, 200));
        formPanel.setLayout(new GridBagLayout());

        serverField.setName("tfServer"); // NOI18N
        serverField.setPreferredSize(new Dimension(100, 20));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 10, 18, 7);
        formPanel.add(serverField, gridBagConstraints);

        addressLabel.setText("Adresa"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 20, 0, 2);
        formPanel.add(addressLabel, gridBagConstraints);

        // Default only; the constructor overwrites it with the stored "port" flag.
        portField.setText("8080"); // NOI18N
        portField.setName("tfPort"); // NOI18N
        portField.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(0, 9, 18, 8);
        formPanel.add(portField, gridBagConstraints);

        portLabel.setText("Port"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        formPanel.add(portLabel, gridBagConstraints);

        buttonPanel.setBorder(BorderFactory.createTitledBorder(""));
        buttonPanel.setPreferredSize(new Dimension(165, 36));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

        connectButton.setText("Conectare"); // NOI18N
        connectButton.setName("bSalveazaServer"); // NOI18N
        connectButton.setIcon(new ImageIcon("./images/buttons/disks.gif"));
        connectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onConnect(evt);
            }
        });
        buttonPanel.add(connectButton);

        exitButton.setText("Iesire din aplicatie"); // NOI18N
        exitButton.setName("bExit"); // NOI18N
        exitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onExit(evt);
            }
        });
        buttonPanel.add(exitButton);

        helpButton.setText("Ajutor"); // NOI18N
        helpButton.setName("bHelp"); // NOI18N
        helpButton.setIcon(new ImageIcon("./images/buttons/help.png"));
        helpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onHelp(evt);
            }
        });
        buttonPanel.add(helpButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        formPanel.add(buttonPanel, gridBagConstraints);

        messageLabel.setForeground(Color.red);
        // Shown in red unless a constructor overload replaces or hides it.
        messageLabel.setText("Legatura cu server-ul nu a reusit!"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        formPanel.add(messageLabel, gridBagConstraints);

        getContentPane().add(formPanel);

        pack();
    }

    /**
     * Checks run in this order: parse the port, check its range, check the address. Only then are
     * both flags saved, the dialog disposed and Client.connect called. "70000" parses but fails
     * the range check. "abc" and " 8080" both fail parsing, because parseInt does not trim, and
     * show the same range message. On any failure the dialog stays open.
     */
    private void onConnect(java.awt.event.ActionEvent evt)
    {
        try {
            Config config = new Config();
            int port = Integer.parseInt(portField.getText());
            if (port < 1 || port > 65535) {
                Messages.showMessage(this, "Portul trebuie sa fie un numar valid intre 1 si 65535", "Eroare setare port");
                return;
            }

            if (serverField.getText().trim().equals("")) {
                Messages.showMessage(this,
                                     "Trebuie sa introduceti o adresa valida!",
                                     "Client retea");
                return;
            }
            // The address is checked after trimming but stored exactly as typed; the port is
            // stored trimmed.
            config.setFlag("server", serverField.getText());
            config.setFlag("port", portField.getText().trim());

            // Disposed before connecting, so the dialog is already closed while Client.connect
            // runs.
            dispose();

            Client.connect();

        } catch (NumberFormatException nfe) {
            Messages.showMessage(this,
                                 "Portul trebuie sa fie un numar valid intre 1 si 65535",
                                 "Eroare setare port");
        }

    }

    private void onExit(java.awt.event.ActionEvent evt)
    {
        // Ends the whole JVM with status 0, not just this dialog.
        System.exit(0);
    }

    private void onWindowClosing(WindowEvent evt)
    {
        // The close button takes the Connect path; the null event is harmless because onConnect
        // never reads it. An invalid entry keeps the window open and shows the error.
        onConnect(null);
    }

    private void onHelp(java.awt.event.ActionEvent evt)
    {
        // The help page is opened only when java.awt.Desktop is supported. Any failure is printed
        // and the dialog stays as it was.
        if (Desktop.isDesktopSupported()) {
            try {
                Ajutor.openHelp("Utilizare_Sleek_Bill_in_Retea.htm");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(final String[] args)
    {
        // Builds and shows the dialog on the event dispatch thread with no parent window. The
        // extra listener is empty, so closing still follows onWindowClosing.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                JDialogClientConfig dialog = new JDialogClientConfig(null);
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e)
                    {
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    private JLabel addressLabel;
    private JPanel buttonPanel;
    private JButton connectButton;
    private JButton exitButton;
    private JPanel formPanel;
    private JButton helpButton;
    private JLabel messageLabel;
    private JTextField portField;
    private JLabel portLabel;
    private JTextField serverField;
}
