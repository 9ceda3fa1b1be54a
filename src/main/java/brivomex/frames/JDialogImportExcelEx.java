/*
 * A modal dialog that guides the user through importing clients, products or vendors from .xls
 * spreadsheets. The type code given to a constructor picks the HTML help text and the title.
 * Download Sample writes a blank template chosen by type through Export. Upload File lets the user
 * pick a .xls file with a shared chooser and passes it to the Import routine for that type,
 * closing the dialog on success. The type is fixed at construction, and basicInventory is set only
 * by the three-argument constructor and is consulted only for products.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;

import brivomex.Common;
import brivomex.Messages;
import brivomex.excel.Export;
import brivomex.excel.Import;
import brivomex.excel.NameType;
import brivomex.util.SBSwingUtils;

public class JDialogImportExcelEx extends JDialog {

	/**
	 * HTML help shown in infoPane for TYPE_CLIENTS; the inline styles carry the font because
	 * infoPane renders its text as HTML.
	 */
	private static String clientsHelp = "<div style='font-family:Verdana;font-size:10px;'>"
			+ "<span style=\"color:#2382a5; font-weight:bold;\"> "
			+ "Importing Your Clients from Excel</span> (.xls) <br/> <br/>"
			+ "<b>Follow these steps: </b> <br/>"
			+ "1 Download the Excel template to your computer by clicking the <b>Download Sample</b> button. <br/>"
			+ "2 Integrate your data into the template file, minding the column order. <br/>"
			+ "3 Click <b>Upload File</b>. <br/><br/><br/>"
			+ "<b>IMPORTANT : </b> <br/>"
			+ "- Do not change the column order in the template file.<br/>" 
			+ " - If you do not have data for a particular column, leave it empty and do not move or delete the column.<br/>"
			+ "- If the shipping address is the same as the billing address, leave the shipping address columns empty.<br/>"
			+ "</div>";
	
	private static String vendorsHelp = "<div style='font-family:Verdana;font-size:10px;'>"
			+ "<span style=\"color:#2382a5; font-weight:bold;\"> "
			+ "Importing Your Vendors from Excel</span> (.xls) <br/> <br/>"
			+ "<b>Follow these steps: </b> <br/>"
			+ "1 Download the Excel template to your computer by clicking the <b>Download Sample</b> button. <br/>"
			+ "2 Integrate your data into the template file, minding the column order. <br/>"
			+ "3 Click <b>Upload File</b>. <br/><br/><br/>"
			+ "<b>IMPORTANT : </b> <br/>"
			+ "- Do not change the column order in the template file.<br/>" 
			+ " - If you do not have data for a particular column, leave it empty and do not move or delete the column.<br/>"
			+ "- If the shipping address is the same as the billing address, leave the shipping address columns empty.<br/>"
			+ "</div>";
	
	private static String productsHelp = "<div style='font-family:Verdana;font-size:10px;'>"
			+ "<span style=\"color:#2382a5; font-weight:bold;\"> "
			+ "Importing Your Products from Excel</span>(.xls) <br/> <br/>"
			+ "<b>Follow these steps: </b> <br/>"
			+ "1 Download the Excel template to your computer by clicking the <b>Download Sample</b> button. <br/>"
			+ "2 Integrate your data into the template file, minding the column order. <br/>"
			+ "3 Click <b>Upload File</b>. <br/><br/><br/>"
			+ "<b>IMPORTANT : </b> <br/>"
			+ "- Do not change the column order in the template file.<br/>" 
			+ " - If you do not have data for a particular column, leave it empty and do not move or delete the column.<br/>"
			+ "</div>";
	
	/**
	 * Type codes choose the help text, title, template columns and import routine; any other value
	 * leaves the help pane empty and keeps the title set in initComponents.
	 */
	public final static int TYPE_CLIENTS = 1;
	public final static int TYPE_PRODUCTS = 2;
	public final static int TYPE_VENDORS = 3;

	
	/**
	 * Set by uploadFile to the file picked for import.
	 */
	private File selectedFile;
	/**
	 * One chooser reused for every upload, so it keeps the last directory between clicks and
	 * getFile can read its selection.
	 */
	private JFileChooser fileChooser = new JFileChooser();
	private boolean confirmed;
	
	int type = TYPE_CLIENTS;

	/**
	 * Only the three-argument constructor sets this; it is passed to the product sample export and
	 * the product import, and ignored for clients and vendors.
	 */
	private boolean basicInventory = false;
	
	
	/**
	 * initComponents must run before the switch because infoPane does not exist until it is built
	 * there.
	 */
	public JDialogImportExcelEx(Frame parent, int type) {
		super(parent, true);
		initComponents();
		this.type = type;
		switch(type){
		case TYPE_CLIENTS:
			this.infoPane.setText(clientsHelp);
			this.setTitle("Import Clients");
			break;
		case TYPE_PRODUCTS:
			this.infoPane.setText(productsHelp);
			this.setTitle("Import Products/Services");
			break;
		case TYPE_VENDORS:
			this.infoPane.setText(vendorsHelp);
			this.setTitle("Import Vendors");
			break;
		default:
			this.infoPane.setText("");
			break;
		}

		// Centring uses the size that pack computed, so it has to follow initComponents.
		this.setLocationRelativeTo(parent);

		fileChooser.setFileFilter(new ExcelFileFilter());

		// Runs last so that it reaches every component initComponents added.
		SBSwingUtils.setupTextComponents((Container) this);
	}
	
	/**
	 * Chains to the two-argument Dialog constructor and then stores the flag; nothing reads the
	 * flag before a button is clicked, so setting it after construction is enough.
	 */
	JDialogImportExcelEx(Dialog parent, int type, boolean basicInventory) {
		this(parent, type);	
		this.basicInventory = basicInventory;
	}
	
	/**
	 * Same steps as the Frame constructor, for a dialog owned by another Dialog.
	 */
	JDialogImportExcelEx(Dialog parent, int type) {
		super(parent, true);
		initComponents();
		this.type = type;
		switch(type){
		case TYPE_CLIENTS:
			this.infoPane.setText(clientsHelp);
			this.setTitle("Import Clients");
			break;
		case TYPE_PRODUCTS:
			this.infoPane.setText(productsHelp);
			this.setTitle("Import Products/Services");
			break;
		case TYPE_VENDORS:
			this.infoPane.setText(vendorsHelp);
			this.setTitle("Import Vendors");
			break;
		default:
			this.infoPane.setText("");
			break;
		}

		this.setLocationRelativeTo(parent);

		fileChooser.setFileFilter(new ExcelFileFilter());

		SBSwingUtils.setupTextComponents((Container) this);
	}

	/**
	 * Reads the shared upload chooser, so it returns the file picked in the most recent upload.
	 */
	public File getFile() {
		return fileChooser.getSelectedFile();
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JTextArea descriptionArea;
	private JButton downloadButton;
	private JPanel buttonPanel;
	private JPanel contentPanel;
	private JLabel iconLabel;
	private JEditorPane infoPane;
	private JPanel infoPanel;
	private JPanel rootPanel;
	private JButton uploadButton;
	// End of variables declaration//GEN-END:variables

	private void initComponents() {
		descriptionArea = new JTextArea();
		rootPanel = new JPanel();
		contentPanel = new JPanel();
		buttonPanel = new JPanel();
		downloadButton = new JButton();
		uploadButton = new JButton();
		infoPanel = new JPanel();
		iconLabel = new JLabel();
		infoPane = new JEditorPane();

		descriptionArea.setEditable(false);
		descriptionArea.setColumns(25);
		descriptionArea.setForeground(new Color(0, 0, 1));
		descriptionArea.setLineWrap(true);
		descriptionArea.setRows(12);
		descriptionArea
				.setText("Cu ajutorul acestei sectiuni puteti importa produsele dumneavoastra in baza de date a programului Tallybook. Tot ceea ce aveti de facut este sa selectati fisierul in format Excel (.xls) sau orice alt tip de fisier in care datele sunt separate prin 'Tab' si apoi sa apasati butonul \"Importa\". Trebuie insa ca ordinea coloanelor din fisier sa fie urmatoarea: Denumire produs / Pret / UM / Cota TVA. Este important ca datele sa fie in aceasta ordine. Daca de exemplu nu completati datele referitoare la Pret dar completati campul Cota TVA, atunci trebuie sa lasati o coloana libera pentru campul respectiv. Este recomandat sa faceti un backup inainte de a merge mai departe. ");
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setOpaque(false);
		descriptionArea.setPreferredSize(new Dimension(300, 190));

		// Closing the window releases the dialog rather than just hiding it.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Default title; the constructors replace it for each known type.
		setTitle("Import Products/Services");
		getContentPane().setLayout(new GridBagLayout());

		rootPanel.setBackground(new Color(229, 235, 242));
		rootPanel.setLayout(new GridBagLayout());

		contentPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
		contentPanel.setPreferredSize(new Dimension(600, 330));
		contentPanel.setLayout(new GridBagLayout());

		// Matte border with no top edge, so the button strip joins the bottom of the info panel
		// above it.
		buttonPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(203, 209, 213)));
		buttonPanel.setPreferredSize(new Dimension(357, 33));
		buttonPanel.setLayout(new GridBagLayout());

		downloadButton.setIcon(new ImageIcon("./images/buttons/Page_export.png"));
		downloadButton.setText("Download Sample");
		downloadButton.setName("bDownload");
		downloadButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				downloadSample(evt);
			}
		});
		// The EAST anchor with weightx gives the download cell the spare width and pushes the
		// button right, against the upload button in the next cell.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		buttonPanel.add(downloadButton, gridBagConstraints);

		uploadButton.setText("Upload File");
		uploadButton.setName("bUpload");
		uploadButton.setIcon(new ImageIcon("./images/buttons/Page_import.png"));
		uploadButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				uploadFile(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		buttonPanel.add(uploadButton, gridBagConstraints);

		// The button strip goes in row 1 across two columns, under the info panel, which takes row
		// 0 by default.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		gridBagConstraints.weightx = 0.1;
		contentPanel.add(buttonPanel, gridBagConstraints);

		infoPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
		infoPanel.setLayout(new GridBagLayout());

		// The icon takes a fixed 90 by 90 cell in column 0, beside the help pane.
		iconLabel.setPreferredSize(new Dimension(90, 90));
		iconLabel.setIcon(new ImageIcon("./images/dialogs/icon_exclamare.png"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		infoPanel.add(iconLabel, gridBagConstraints);

		infoPane.setEditable(false);
		infoPane.setBorder(null);
		// Sets HTML content so that the help strings passed to setText render as markup, not as
		// literal tags.
		infoPane.setContentType("text/html");
		infoPane.setFont(new Font("Verdana", 0, 11)); // NOI18N
		
		// Preferred size for the help pane in column 1, the cell that takes the extra space.
		infoPane.setPreferredSize(new Dimension(350, 200));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		infoPanel.add(infoPane, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		contentPanel.add(infoPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		// 15-pixel margin between the tinted root panel and the bordered content panel.
		gridBagConstraints.insets = new Insets(15, 15, 15, 15);
		rootPanel.add(contentPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		getContentPane().add(rootPanel, gridBagConstraints);

		// Sizes the dialog from the preferred sizes set above.
		pack();
	}

	/**
	 * Picks columns, sheet name and a default file name by type, asks where to save, confirms any
	 * overwrite, then writes the template. The client name is built from the current date as
	 * month-day-year, giving "Clients MM-dd-yyyy.xls".
	 */
	private void downloadSample(ActionEvent evt) {
		String filename = "";
		ArrayList<NameType> columns;
		Date data = new Date();
		DateFormat zi = new SimpleDateFormat("dd");
		DateFormat luna = new SimpleDateFormat("MM");
		DateFormat an = new SimpleDateFormat("yyyy");

		String sheetName = "";
		// For any other type the column list is empty and the file name stays empty.
		switch (this.type) {
		case JDialogImportExcelEx.TYPE_CLIENTS:
			columns = NameType.clientFields;
			sheetName = "Clients";
			filename = "Clients " + luna.format(data)  + "-"+ zi.format(data) + "-" + an.format(data) + ".xls";
			break;
		case JDialogImportExcelEx.TYPE_PRODUCTS:
			columns = NameType.productExportFields;
			sheetName = "Products";
			filename = "Products & Services Sample.xls";
			break;
		case JDialogImportExcelEx.TYPE_VENDORS:
			columns = NameType.vendorFields;
			sheetName = "Vendors";
			filename = "Vendors Sample.xls";
			break;
		default:
			columns = new ArrayList<NameType>(Arrays.asList(new NameType[0]));
			break;
		}

		File file = new File(filename);
		// A fresh chooser on each call, so the save location is not shared with the upload chooser
		// and no .xls filter applies.
		JFileChooser efc = new JFileChooser();
		efc.setSelectedFile(file);

		if (efc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {

			file = efc.getSelectedFile();

			// Any answer other than Yes returns without writing, leaving the existing file
			// untouched.
			if (file.exists()) {
				if (Messages.askQuestion(this, "The file already exists. Would you like to overwrite?",
						"Save file") != JOptionPane.YES_OPTION) {
					return;
				}
			}

			// Products use exportSampleProducts, which also receives whether stock is enabled and
			// the basicInventory flag; clients and vendors write only the column headers through
			// exportColumns.
			try {
				switch (this.type) {
				case JDialogImportExcelEx.TYPE_CLIENTS:
					Export.exportColumns(file, columns, sheetName);
					break;
				case JDialogImportExcelEx.TYPE_PRODUCTS:
					Export.exportSampleProducts(file, NameType.productExportFields, Common.isStockEnabled(), this.basicInventory);
					break;
				case JDialogImportExcelEx.TYPE_VENDORS:
					Export.exportColumns(file, columns, sheetName);
					break;
				default:
					break;
				}
				Messages.showTickMessage(this, "Download Complete!", "Download");
			} catch (Exception e) {
				Messages.showMessage(this, "Operation could not complete! If it exists, see that the file is closed",
						"Error");
			}
		}

	}

	/**
	 * Shows the shared chooser with a Select button. On approval it runs the import for the type,
	 * reports success and disposes the dialog. On failure it shows the exception's message and
	 * keeps the dialog open so another file can be chosen. Cancelling the chooser does nothing.
	 */
	private void uploadFile(ActionEvent evt) {
			
		if(fileChooser.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION){
			
			selectedFile = fileChooser.getSelectedFile();

			try {
				switch (this.type) {
				case JDialogImportExcelEx.TYPE_CLIENTS:
					Import.importClients(selectedFile);
					break;
				case JDialogImportExcelEx.TYPE_PRODUCTS:
					Import.importProducts(selectedFile, basicInventory);
					break;
				case JDialogImportExcelEx.TYPE_VENDORS:
					Import.importVendors(selectedFile);
					break;
				default:
					break;
				}
				Messages.showTickMessage(this, "Upload complete!", "Upload");
				// Disposing only after the import returns keeps the dialog open if the import
				// throws.
				this.dispose();
				
				
			} catch (Exception ex) {
				// The exception's own message is shown; the stack trace goes to standard error.
				Messages.showMessage(this, ex.getMessage(), "Error");
				ex.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Filter for the upload chooser. Directories are always accepted so the user can browse into
	 * them. A file passes only when its extension equals "xls"; the comparison is case-sensitive,
	 * and a null extension is rejected.
	 */
	private class ExcelFileFilter extends FileFilter{

		@Override
		public boolean accept(File file) {
			if(file.isDirectory())
				return true;

			String extension = Common.getFileExtension(file);
			
			if(extension != null){
				if(extension.equals("xls"))
					return true;
				else 
					return false;
			}
			
			return false;
		}

		@Override
		public String getDescription() {
			// Label shown in the chooser's file-type list.
			return "Excel files";
		}
	}
	
	public boolean isConfirmed() {
		return confirmed;
	}


}
