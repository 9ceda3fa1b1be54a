/*
 * Builds a dialog that shows the product header, contact links and, depending on license state,
 * either a trial notice with an order or activate button or, for an already activated India
 * edition on a free or paid plan, a field for entering an upgrade key. The constructor calls
 * initComponents first to create every widget, then fills the HTML panes and shows or hides panels
 * from Common.getLicenseStatus and the "india" config flag. Typing into the key field enables
 * Activate, and activate checks the key against hashes of the company name, saves license data and
 * config flags, and sets the activated field that isActivat returns. The three HTML strings are
 * static, so every instance shares them and each constructor overwrites them.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import brivomex.Common;
import brivomex.Company;
import brivomex.Messages;
import brivomex.SBConstants;
import brivomex.beans.Flag;
import brivomex.db.SBConnection;
import brivomex.util.Modules;
import brivomex.util.SBSwingUtils;
import brivomex.utils.SBDesktop;

public class JDialogAbout extends JDialog
{
	private static final long serialVersionUID=8416414824745587875L;

	/**
	 * Static, so a new dialog replaces whatever an earlier instance left here; the constructor
	 * resets licenseNoticeHtml before appending to it.
	 */
	private static String licenseNoticeHtml="";
	private static String headerHtml="";
	private static String contactHtml="";
	/**
	 * Becomes true only in activate after a key matches, just before dispose, so a caller that
	 * opened the dialog as modal can read the outcome through isActivat once it returns.
	 */
	private boolean activated=false;
	
	/**
	 * Kept for later handlers: orderKey passes both to the purchase page, and activate uses
	 * connection for the license status and for saving license info.
	 */
	Company company;
	SBConnection connection;
	
	/**
	 * One instance is attached to licenseNoticePane and another to contactPane; it holds no state,
	 * so sharing one would behave the same.
	 */
	class AboutHyperlinkListener implements HyperlinkListener
	{
		@Override
		public void hyperlinkUpdate(HyperlinkEvent e)
		{
			// Without desktop support no link is opened, and no message is shown either.
			if (!Desktop.isDesktopSupported())
				 return;
			try
			{
				// Hover enter and exit events also reach this method; only a click (ACTIVATED)
				// goes on.
				if(!e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED))
					return;
				
				// The website link is matched exactly, while the email link is matched with
				// contains because its href is "mailto:" followed by the address. A new mailto URI
				// with a subject parameter is built instead of the clicked one being reused.
				if (e.getDescription().equals(SBConstants.websiteUrl))
					SBDesktop.openUri(new URI(e.getDescription()));
				else
				if (e.getDescription().contains(SBConstants.supportEmail))
				{
					URI uri=new URI("mailto:"+SBConstants.supportEmail+"?subject=error&body=");
					SBDesktop.openUri(uri);
				}
			}
			catch(Exception ex)
			{
				// Bad URI syntax or a failure to open is only printed; the dialog stays as it was.
				ex.printStackTrace();
			}
		}
	}
	
	public JDialogAbout(Frame parent, boolean modal,Company company,SBConnection connection)
	{
		super(parent, modal);
		// Must run before anything below, because it creates every panel, pane and field that the
		// constructor then fills or hides.
		initComponents();
		
		// Centres the dialog on the size packed in initComponents; each branch below packs and
		// centres again after changing the preferred size.
		this.setLocationRelativeTo(parent);

		this.company=company;
		this.connection=connection;
		
		String version = "";
		
		// The title suffix comes from the "india" flag: empty gives " TRIAL", "free" gives "
		// FREE", "premium" gives " PREMIUM Inventory", and any other value, such as "paid", gives
		// " PREMIUM". Outside the India edition the suffix stays empty.
		if (Common.indiaEdition) {
			
			String india = Common.config.getFlag("india");
			
			if (india.isEmpty()) {
				version = " TRIAL";
			}  else if (india.equals("free")) {
				version = " FREE";
			} else if (india.equals("premium")) {  
				version = " PREMIUM Inventory";
			} else {		
				version = " PREMIUM";
			}
			
		}
		
		// Joins the edition name, the year, the suffix and the version as major.minor, followed by
		// a line naming the vendor.
		headerHtml=
				"<div style=\"font-family:Verdana;font-size:11;\"><b>"+
				(Common.indiaEdition?"Sleek Bill for India":"Sleek Bill")+" "+
			    Common.getYear()+
			    version+" </b>"+
			    "(ver. "+Common.getVersionNr()+"."+Common.getVersionMinor()+")"+
				"<br><br>"+
				"<b>"+(Common.indiaEdition?"Sleek Bill for India":"Sleek Bill")+"</b> "+(Common.indiaEdition?"billing":"invoicing")
				+" software is a product of <b>Northwind Labs</b></div>";

		contactHtml=
				"<div style=\"font-family:Verdana;font-size:11;text-align=\"right\"><b><span style=\"color:#2382a5; font-size:11px\">Northwind Labs</span></b><br><a href='"+SBConstants.websiteUrl+"'>"+SBConstants.websiteUrl+"</a>"+"<br><a href='mailto:"+SBConstants.supportEmail+"'>"+SBConstants.supportEmail+"</a></div>";
				
		// Reset before the branches below append with +=, since the static field may still hold
		// text from an earlier dialog.
		licenseNoticeHtml="";

		headerPane.setText(headerHtml);
		contactPane.setText(contactHtml);
		
		// A value of -1 marks an active license (see the branch comments); any other value is
		// treated as a day count. If the invoice query fails, the count stays 0 and the
		// remaining-documents figure below becomes the full MAX_FREE_DOCUMENTS.
		int nrZile=Common.getLicenseStatus(connection);
		long nrFacturiAvizeProformeEmise = 0;
		
		try
		{
			nrFacturiAvizeProformeEmise=Common.getInvoiceCount(connection);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		
		if (nrZile!=-1) // license not activated yet
		{
			// The taller 750x400 size leaves room for the notice and the order button.
			contentPanel.setPreferredSize(new java.awt.Dimension(750, 400));
			
			// Up to 15, the days left are 16-nrZile: nrZile 3 gives 13 days, and nrZile 15 gives
			// 1, shown as "1 day" in the India text. The other text always says "days".
			if (nrZile<=15)
			{
				if (!Common.indiaEdition)
				{
					licenseNoticeHtml+=
						"<div style=\"font-family:Verdana;font-size:11;\"><br>"+
						"You have not ordered your license for Sleek Bill yet. Your program will expire in <strong>"+(16-nrZile)+" days</strong>. "+
						"To order a license please press the button below.</div>";
				}
				else
				{
					{					
						licenseNoticeHtml+=
								"<div style=\"font-family:Verdana;font-size:11;\"><br>"+
								"Your copy of Sleek Bill for India is  <b>not registered</b>. This software will expire in  <strong>"+(16-nrZile)+" day"+(16-nrZile==1?"":"s")+"</strong>. "+
								"Please activate Sleek Bill for India using the button bellow:</div>";						
					}
				}
			}
			else
			{
				// Past 15, the notice switches to documents instead: MAX_FREE_DOCUMENTS minus the
				// issued count. If the limit were 20 and 4 documents were issued, it would say 16
				// more.
				if (!Common.indiaEdition)
					licenseNoticeHtml+="<div style=\"font-family:Verdana;font-size:11;\"><br>"
							+ "You have not ordered your license for Sleek Bill yet. Your 30-days trial copy has expired. However, you may issue "+(JDialogTrial.MAX_FREE_DOCUMENTS-nrFacturiAvizeProformeEmise)+" more documents before termination.</div>";
				else
					licenseNoticeHtml+="<div style=\"font-family:Verdana;font-size:11;\"><br>"
							+ "You have not activated your license for Sleek Bill for India yet. Your 30-days trial copy has expired. However, you may issue "+(JDialogTrial.MAX_FREE_DOCUMENTS-nrFacturiAvizeProformeEmise)+" more documents before termination.</div>";
			}
			
			// Pack so the new preferred size takes effect, then centre again because the window
			// size changed.
			this.pack();
			this.setLocationRelativeTo(parent);
		}
		else // license is active
		{
			// An active license hides the order panel, the key panel and its label, leaving only
			// the logo and header row at 750x200.
			contentPanel.setPreferredSize(new java.awt.Dimension(750, 200));
			orderPanel.setVisible(false);
			licenseKeyPanel.setVisible(false);
			licenseMessageLabel.setVisible(false);

			//
			// offer an upgrade key for free or paid licenses
			//
			
			if (Common.indiaEdition
					&&
				(Common.config.getFlag("india").equals("free") || Common.config.getFlag("india").equals("paid"))
				)
			{
				// Reached only in the India edition when the flag is "free" or "paid": the key
				// panel and label are shown again so a higher plan's key can be entered. The label
				// first offers a Premium key and is changed for "paid" just below.
				contentPanel.setPreferredSize(new java.awt.Dimension(750, 200));
				licenseKeyPanel.setVisible(true);
				licenseMessageLabel.setVisible(true);
				licenseMessageLabel.setText("If you have a Premium License Key, please enter it here:");
				
				if(Common.config.getFlag("india").equals("paid"))
				{
					licenseMessageLabel.setText("If you have a Premium + Inventory License Key, please enter it here:");
				}
				
				// show border only if activate part is displayed
				logoPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,new java.awt.Color(203,209,213)));
			}
			
			// Pack to the 750x200 size, revalidate the content panel for the panels whose
			// visibility changed, then centre again.
			this.pack();

			contentPanel.revalidate();
			
			this.setLocationRelativeTo(parent);
		}
		
		// Set after both branches; for an active license the text is empty and its panel is hidden
		// anyway.
		licenseNoticePane.setText(licenseNoticeHtml);
		licenseNoticePane.addHyperlinkListener(new AboutHyperlinkListener());
		contactPane.addHyperlinkListener(new AboutHyperlinkListener());
		
		SBSwingUtils.setupTextComponents(this);
		SBSwingUtils.setTextFieldFocusBorder(licenseKeyField);
		SBSwingUtils.closeOnEscape(this);
	}
	
	/**
	 * True only after activate has accepted a key in this instance.
	 */
	public boolean isActivat()
	{
		return activated;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
    private void initComponents()
	{
        // Builds the nesting outerPanel > borderPanel > contentPanel. contentPanel holds the logo
        // and header row at y 0, orderPanel at 1, differentKeyCheckBox at 2, licenseMessageLabel
        // at 3 and licenseKeyPanel at 4. Each child gets a fresh GridBagConstraints, so no setting
        // carries over from the previous child.
        GridBagConstraints gridBagConstraints;

        outerPanel = new JPanel();
        borderPanel = new JPanel();
        contentPanel = new JPanel();
        logoPanel = new JPanel();
        logoLabel = new JLabel();
        updatePanel = new JPanel();
        headerPane = new JEditorPane();
        checkUpdateButton = new JButton();
        contactPanel = new JPanel();
        contactPane = new JEditorPane();
        orderPanel = new JPanel();
        orderKeyButton = new JButton();
        licenseNoticePane = new JEditorPane();
        infoIconLabel = new JLabel();
        licenseKeyPanel = new JPanel();
        licenseKeyLabel = new JLabel();
        licenseKeyField = new JTextField();
        activateButton = new JButton();
        differentKeyCheckBox = new JCheckBox();
        licenseMessageLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("About Sleek Bill");
        setResizable(false);
        getContentPane().setLayout(new GridBagLayout());

        outerPanel.setBackground(new Color(229, 235, 242));
        outerPanel.setLayout(new GridBagLayout());

        borderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        borderPanel.setLayout(new GridBagLayout());

        contentPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        // This 580x500 size only applies until the constructor replaces it with 750x400 or
        // 750x200.
        contentPanel.setPreferredSize(new Dimension(580, 500));
        contentPanel.setLayout(new GridBagLayout());

        logoPanel.setLayout(new GridBagLayout());

        logoLabel.setBackground(new Color(255, 255, 255));
        logoLabel.setMinimumSize(new Dimension(200, 100));
        logoLabel.setPreferredSize(new Dimension(200, 100));
        // The logo file depends on the edition; both are relative paths, so they resolve against
        // the working directory.
        logoLabel.setIcon(Common.indiaEdition ? new ImageIcon("./images/icons/logo.png") : new ImageIcon("./images/icons/logo.jpg"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        logoPanel.add(logoLabel, gridBagConstraints);

        updatePanel.setLayout(new GridBagLayout());

        headerPane.setEditable(false);
        headerPane.setContentType("text/html");
        headerPane.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        updatePanel.add(headerPane, gridBagConstraints);

        checkUpdateButton.setText("Check for UPDATE");
        checkUpdateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkForUpdate(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        updatePanel.add(checkUpdateButton, gridBagConstraints);

        // updatePanel takes the spare width through weightx, which pushes contactPanel, anchored
        // EAST, to the right edge of the logo row.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        logoPanel.add(updatePanel, gridBagConstraints);

        contactPanel.setLayout(new GridBagLayout());

        contactPane.setEditable(false);
        contactPane.setContentType("text/html");
        contactPane.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        contactPanel.add(contactPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        logoPanel.add(contactPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        contentPanel.add(logoPanel, gridBagConstraints);

        orderPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(203, 209, 213)));
        orderPanel.setLayout(new GridBagLayout());

        orderKeyButton.setText("Order Key");
        orderKeyButton.setName("bOrder");
        orderKeyButton.setIcon(new ImageIcon("./images/buttons/lock.png"));
        // This second setText decides the label: "Activate License" in the India edition, which
        // orderKey answers with the plan chooser instead of the purchase page.
        orderKeyButton.setText(Common.indiaEdition?"Activate License":"Order Key");
        orderKeyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                orderKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // The button sits at y 1 under the notice pane at y 0, both in column 1, to the right of
        // the info icon in column 0.
        gridBagConstraints.insets = new Insets(5, 0, 20, 0);
        orderPanel.add(orderKeyButton, gridBagConstraints);

        licenseNoticePane.setEditable(false);
        licenseNoticePane.setContentType("text/html");
        licenseNoticePane.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        orderPanel.add(licenseNoticePane, gridBagConstraints);

        infoIconLabel.setPreferredSize(new Dimension(90, 90));
        infoIconLabel.setIcon(new ImageIcon("./images/dialogs/info_64.png"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        orderPanel.add(infoIconLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        contentPanel.add(orderPanel, gridBagConstraints);

        licenseKeyPanel.setLayout(new GridBagLayout());

        licenseKeyLabel.setText("License Key");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(7, 5, 7, 5);
        licenseKeyPanel.add(licenseKeyLabel, gridBagConstraints);

        licenseKeyField.setMaximumSize(new Dimension(200, 20));
        licenseKeyField.setMinimumSize(new Dimension(150, 20));
        licenseKeyField.setName("tfLicenseKey");
        licenseKeyField.setPreferredSize(new Dimension(160, 20));
        // keyReleased drives the Activate button's enabled state; keyTyped goes to an empty
        // handler.
        licenseKeyField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                onKeyReleased(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                onKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(7, 5, 7, 5);
        licenseKeyPanel.add(licenseKeyField, gridBagConstraints);

        activateButton.setText("Activate");
        // Starts disabled and is enabled by onKeyReleased once the field has any text.
        activateButton.setEnabled(false);
        activateButton.setName("bActivate");
        activateButton.setIcon(new ImageIcon("./images/buttons/Key.png"));
        activateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                activate(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(7, 5, 7, 5);
        licenseKeyPanel.add(activateButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        contentPanel.add(licenseKeyPanel, gridBagConstraints);

        differentKeyCheckBox.setText("Use a different license key");
        differentKeyCheckBox.setName("cbDifferentKey");
        differentKeyCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onDifferentKeyToggled(evt);
            }
        });
        // Starts unselected and hidden; when toggled, its listener shows or hides licenseKeyPanel.
        differentKeyCheckBox.setSelected(false);
        differentKeyCheckBox.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        contentPanel.add(differentKeyCheckBox, gridBagConstraints);

        licenseMessageLabel.setText("If you already have a License Key, please enter it here:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        contentPanel.add(licenseMessageLabel, gridBagConstraints);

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
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(outerPanel, gridBagConstraints);

        // Packing here gives the dialog a real size before the constructor centres it on the
        // parent.
        pack();
    }

	/**
	 * Accepts a key only if it equals the hash of the company name with "free", "paid" or
	 * "premium" appended. On a match it stores the license, updates config flags, may enable
	 * inventory features, sets activated and closes the dialog; otherwise it shows an error and
	 * stays open.
	 */
	private void activate(ActionEvent evt)
	{
		String cif=Common.companyDetails.getName();
		// The typed key is uppercased and trimmed before comparison, so letter case and
		// surrounding spaces in the input do not matter.
		String cod=licenseKeyField.getText().toUpperCase().trim();
		
		// Read before anything is saved, so it reflects the license state at the moment the button
		// was pressed.
		boolean dejaActivat=Common.getLicenseStatus(connection)==-1;
		
		// The plain name hash is not among the keys accepted at the comparison below; it is used
		// only in the final else of the type selection.
		String cfNormal=Common.computeLicenseHash(cif);		
		String cfFree=Common.computeLicenseHash(cif+"free");
		String cfPaid=Common.computeLicenseHash(cif+"paid");
		String cfPremium=Common.computeLicenseHash(cif+"premium");

		boolean isEqual=cfFree.equals(cod) || cfPaid.equals(cod) || cfPremium.equals(cod);
		
		if(isEqual)
		{
			// far-future expiry date for the stored license
			Calendar c=Calendar.getInstance();
			// Calendar months start at 0, so 11 is the last month of the year; this gives the
			// stored license a far-off expiry.
			c.set(9999, 11, 31);
			java.util.Date data=new Date(c.getTimeInMillis());
			
			String cf;
			String type="";
			boolean activateInvFeatures=false;

			/**
			 * Setez tipul de product in functie de key-ul intrudus
			 */

			if(cfFree.equals(cod))
			{
				// The matched hash becomes the stored value and sets the type written to the
				// "india" flag; only the premium key turns on inventory features.
				cf=cfFree;
				type="free";
			}
			else
			if(cfPaid.equals(cod))
			{
				cf=cfPaid;
				type="paid";
			}
			else
			if(cfPremium.equals(cod))
			{
				cf=cfPremium;
				type="premium";
				activateInvFeatures=true;
			}
			else
				cf=cfNormal;
			
			// Stores the matched hash with the version, year, OS type, the far expiry, the module
			// value and two fixed arguments.
			Common.saveLicenseInfo(connection,cf,Common.getVersion(),String.valueOf(Common.getYear()),Common.getOsType(), data, Integer.toString(new Modules().getModules()),"0","3");
			
    		// The constructor reads the "india" flag next time to pick the title suffix and to
    		// decide whether to offer the upgrade key panel.
    		Common.config.setFlag("india", type);
    		Common.config.setFlag("activated","true");
    		
    		if(activateInvFeatures)
    		{
    			try
    			{
	    			// Takes the latest Flag, sets its id to 0, turns on both inventory options,
	    			// saves it and makes it the current Common.flag. Any failure is printed and
	    			// the activation still completes.
	    			Flag flag=Flag.findLatestFlag(Common.connection.getConnection());
	    			flag.setId(0);
	    			flag.setBasicInventory(true);
	    			flag.setInventoryDocs(true);
	    			Flag.saveFlag(Common.connection.getConnection(), flag);
	    			Common.flag=flag;
    			}
    			catch(Exception e)
    			{
    				e.printStackTrace();
    			}
    		}
    		
    		// Only when the license was already active before this press is the show_about_code
    		// setting removed and saved.
    		if(dejaActivat)
    		{
    			Common.settings.remove("show_about_code");
    			Common.saveSettings();
    		}
    		
    		// Set before dispose so a caller checking isActivat after a modal show sees the
    		// result.
    		activated=true;
			
    		Messages.showTickMessage(this, "You have successfully activated your copy of "+(Common.indiaEdition?"Sleek Bill for India":"Sleek Bill")+"!","Confirmation!");
			
			this.dispose();
		}
		else
		{
			// On a mismatch the message names the company name used for hashing and the support
			// address, and the dialog stays open so another key can be tried.
			String msg="<html>The activation key you entered does not match your company name <b>"+cif+"</b>.<br>"+
						"The spelling of both is case sensitive. If you still encounter problems,<br>"+
						"please send your company name, as found in <b>Settings > Company Details</b>,<br>"+
						"to <a href=\"mailto:"+SBConstants.supportEmail+"\">"+SBConstants.supportEmail+"</a> "+
						"and we will contact you to solve the problem.</html>";
			
			Messages.showCrossMessage(this,msg,"Error!");
		}
		
	}

    /**
     * Outside the India edition this opens the purchase page for the company; in the India edition
     * it opens a modal plan chooser owned by this dialog.
     */
    private void orderKey(ActionEvent evt)
    {
    	if(!Common.indiaEdition)
    	{
    		Common.openPurchasePage(company, connection);
    	}
    	else
    	{
    		new JDialogChoosePlan(this,true).setVisible(true);
    	}
	}

    private void onKeyTyped(KeyEvent evt)
    {
	}
    
    /**
     * Shows or hides the key panel and sets the content to 580x310 or 580x200, then packs and
     * revalidates so the window fits. Both widths are 580, not the 750 the constructor sets.
     */
    private void onDifferentKeyToggled(ItemEvent evt)
    {
    	if(differentKeyCheckBox.isSelected())
    	{
    		licenseKeyPanel.setVisible(true);
    		contentPanel.setPreferredSize(new java.awt.Dimension(580, 310));
        	this.pack();
        	
        	contentPanel.revalidate();
    	}
    	else
    	{
    		licenseKeyPanel.setVisible(false);
    		contentPanel.setPreferredSize(new java.awt.Dimension(580, 200));
    		this.pack();
    		
    		contentPanel.revalidate();
    	}
    }

    private void onKeyReleased(KeyEvent evt)
	{
		// Enables Activate whenever the field is not empty; a key of only spaces still enables it,
		// and activate then trims it to empty.
		activateButton.setEnabled(!licenseKeyField.getText().isEmpty());
	}

	/**
	 * Opens the fixed update page only if the desktop exists and supports BROWSE; otherwise the
	 * click does nothing, and errors are only printed.
	 */
	private void checkForUpdate(ActionEvent evt)
	{
		try
		{
			if (Desktop.isDesktopSupported())
			{
				Desktop desktop=Desktop.getDesktop();
				if (desktop.isSupported(Desktop.Action.BROWSE))
				{
					URI uri=new URI("https://www.vendor.example/update-details.html");
					SBDesktop.openUri(uri);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		
	}

    // Variables declaration
    private JButton activateButton;
    /**
     * Every widget field below is created in initComponents and is null until the constructor has
     * called it.
     */
    private JButton checkUpdateButton;
    private JButton orderKeyButton;
    private JCheckBox differentKeyCheckBox;
    private JEditorPane contactPane;
    private JEditorPane headerPane;
    private JEditorPane licenseNoticePane;
    private JLabel licenseKeyLabel;
    private JLabel infoIconLabel;
    private JLabel logoLabel;
    private JLabel licenseMessageLabel;
    private JPanel licenseKeyPanel;
    private JPanel orderPanel;
    private JPanel logoPanel;
    private JPanel contactPanel;
    private JPanel updatePanel;
    private JPanel contentPanel;
    private JPanel outerPanel;
    private JPanel borderPanel;
    private JTextField licenseKeyField;
}
