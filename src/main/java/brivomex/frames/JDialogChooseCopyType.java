/*
 * Shows a dialog where the user picks which copy types of a document (original, duplicate,
 * triplicate, quadruplicate) to print or to export as one PDF. The constructor picks the mode by
 * attaching either a PrintAction or an ExportPdfAction to the action button, and it relabels the
 * checkboxes with copy-type texts from the document's flag. Both actions collect the checked
 * labels in a fixed order and ask ReportGenerator for the reports. Printing merges the reports'
 * pages and sends them to SBJasperPrintManager.printPages; export writes them to a chosen folder
 * with exportToPdfFile. The checkbox listeners keep the action button enabled only while a box is
 * checked, and both actions dispose the dialog when they finish.
 */
package brivomex.frames;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JasperPrint;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.Config;
import brivomex.Messages;
import brivomex.beans.Invoice;
import brivomex.jasper.Document;
import brivomex.jasper.ReportGenerator;
import brivomex.jasper.SBJasperPrintManager;
import brivomex.util.SBSwingUtils;

/**
 * A dialog bound to one document, whose behaviour is fixed at construction by the export flag.
 */
public class JDialogChooseCopyType extends JDialog {
	/**
	 * The document whose copies are rendered; both actions and getDocumentName read it, and a
	 * successful export stores a new save path on it.
	 */
	private Document document;
	
	/**
	 * Constructor for a Frame owner. With export true the texts switch to PDF mode; with false the
	 * print texts set in initComponents stay and only the listener is added.
	 */
	public JDialogChooseCopyType(java.awt.Frame parent, Document document, boolean export, boolean modal) {
        super(parent, modal);
        this.document = document;
        // Must run first, because it creates every component field that the lines below
        // dereference.
        initComponents();
        this.setLocationRelativeTo(parent);
        if(export){
            this.setTitle("Export as PDF");
            messageLabel.setText("Choose the documents you want to export as PDF.");
            actionButton.setText("Save as PDF");
            actionButton.addActionListener(new ExportPdfAction());
        }else{
            actionButton.addActionListener(new PrintAction());
        }
        // setSelected fires no ActionEvent, so updatePrintButton is not called here; the button
        // starts enabled, which matches one box being checked.
        originalCheckBox.setSelected(true);
        // These labels are more than display text: both actions pass the checked labels to the
        // report generator as the copy-type values.
        originalCheckBox.setText(this.document.getFlag().getCopyTypeOriginal());
        duplicateCheckBox.setText(this.document.getFlag().getCopyTypeDupl());
        triplicateCheckBox.setText(this.document.getFlag().getCopyTypeTripl());
        quadruplicateCheckBox.setText(this.document.getFlag().getCopyTypeQuadr());
    }
	
	/**
	 * Same setup as the Frame constructor but for a Dialog owner, with two extra SBSwingUtils
	 * passes over the already built components.
	 */
	public JDialogChooseCopyType(java.awt.Dialog parent, Document document, boolean export, boolean modal) {
        super(parent, modal);
        this.document = document;
        initComponents();
        this.setLocationRelativeTo(parent);
        SBSwingUtils.setupTextComponents((Container)this);
        SBSwingUtils.applyFocusBorders(this);
        if(export){
            this.setTitle("Export as PDF");
            messageLabel.setText("Choose the documents you want to export as PDF.");
            actionButton.setText("Save as PDF");
            actionButton.addActionListener(new ExportPdfAction());
        }else{
            actionButton.addActionListener(new PrintAction());
        }
        originalCheckBox.setSelected(true);
        originalCheckBox.setText(this.document.getFlag().getCopyTypeOriginal());
        duplicateCheckBox.setText(this.document.getFlag().getCopyTypeDupl());
        triplicateCheckBox.setText(this.document.getFlag().getCopyTypeTripl());
        quadruplicateCheckBox.setText(this.document.getFlag().getCopyTypeQuadr());
    }

	/**
	 * Recomputes from all four boxes, so the toggle order does not matter. For example, with only
	 * duplicate checked the button is enabled, and unchecking it disables the button, so neither
	 * action is started from the button with an empty copy list.
	 */
	private void updatePrintButton() {
		actionButton.setEnabled(originalCheckBox.isSelected() || duplicateCheckBox.isSelected() || quadruplicateCheckBox.isSelected() || triplicateCheckBox.isSelected());
	}

	/**
	 * Blocks the calling worker thread until the message dialog is closed, so the following
	 * cleanup runs only afterwards. invokeAndWait cannot be called from the event dispatch thread;
	 * here it is used only from PrintAction's worker. Any failure is printed and swallowed, so the
	 * caller keeps going.
	 */
	private void showMessageOnEdt(final String message, final String title) {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					Messages.showMessage(JDialogChooseCopyType.this, message, title);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/** This method is called from within the constructor to
     * initialize the form.
     */
	private void initComponents() {
		GridBagConstraints gridBagConstraints;

		outerPanel = new javax.swing.JPanel();
		borderPanel = new javax.swing.JPanel();
		contentPanel = new javax.swing.JPanel();
		copyCheckBoxPanel = new javax.swing.JPanel();
		originalCheckBox = new javax.swing.JCheckBox();
		duplicateCheckBox = new javax.swing.JCheckBox();
		triplicateCheckBox = new javax.swing.JCheckBox();
		quadruplicateCheckBox = new javax.swing.JCheckBox();
		buttonPanel = new javax.swing.JPanel();
		actionButton = new javax.swing.JButton();
		messagePanel = new javax.swing.JPanel();
		messageLabel = new javax.swing.JLabel();
		// Closing the window disposes it, the same end state the actions reach through dispose().
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// The title, label and button texts set here are the print-mode defaults; the constructor
		// overrides them for export.
		setTitle("Print document");
		setMinimumSize(new java.awt.Dimension(356, 292));
		getContentPane().setLayout(new java.awt.GridBagLayout());

		// The outer panel fills the content pane (weights set below) and centres the fixed-size
		// border panel inside 15-pixel insets.
		outerPanel.setBackground(new java.awt.Color(229, 235, 242));
		outerPanel.setMinimumSize(new java.awt.Dimension(356, 292));
		outerPanel.setPreferredSize(new java.awt.Dimension(356, 292));
		outerPanel.setLayout(new java.awt.GridBagLayout());

		borderPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
		borderPanel.setMinimumSize(new java.awt.Dimension(300, 240));
		borderPanel.setPreferredSize(new java.awt.Dimension(300, 240));
		borderPanel.setLayout(new java.awt.GridBagLayout());

		contentPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
		contentPanel.setMinimumSize(new java.awt.Dimension(300, 240));
		contentPanel.setPreferredSize(new java.awt.Dimension(300, 240));
		contentPanel.setLayout(new java.awt.GridBagLayout());

		copyCheckBoxPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 1, 0, new java.awt.Color(203, 209, 213)));
		copyCheckBoxPanel.setMinimumSize(new java.awt.Dimension(296, 170));
		copyCheckBoxPanel.setPreferredSize(new java.awt.Dimension(296, 170));
		copyCheckBoxPanel.setLayout(new java.awt.GridBagLayout());

		// Placeholder text; the constructor replaces it with the flag's copy-type text.
		originalCheckBox.setText("Original copy");
		// Each of the four checkbox listeners only calls updatePrintButton through its own
		// handler.
		originalCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onOriginalToggled(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		copyCheckBoxPanel.add(originalCheckBox, gridBagConstraints);

		duplicateCheckBox.setText("Duplicate");
		duplicateCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onDuplicateToggled(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		copyCheckBoxPanel.add(duplicateCheckBox, gridBagConstraints);

		triplicateCheckBox.setText("Triplicate");
		triplicateCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onTriplicateToggled(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		copyCheckBoxPanel.add(triplicateCheckBox, gridBagConstraints);

		quadruplicateCheckBox.setText("Quadruplicate");
		quadruplicateCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onQuadruplicateToggled(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		copyCheckBoxPanel.add(quadruplicateCheckBox, gridBagConstraints);

		// Rows of the content panel: message at row 0, checkboxes at row 1, button bar at row 2,
		// whatever order they are added in.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		contentPanel.add(copyCheckBoxPanel, gridBagConstraints);

		buttonPanel.setBackground(new java.awt.Color(246, 246, 246));
		buttonPanel.setLayout(new java.awt.GridBagLayout());

		// The icon path is relative to the process working directory.
		actionButton.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_check.png"));
		actionButton.setText("Print");
		actionButton.setName("button");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		// With the EAST anchor, the extra horizontal weight pushes the button to the right edge of
		// the bar.
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		buttonPanel.add(actionButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		contentPanel.add(buttonPanel, gridBagConstraints);

		messagePanel.setBackground(new java.awt.Color(253, 253, 253));
		messagePanel.setMinimumSize(new java.awt.Dimension(270, 25));
		messagePanel.setPreferredSize(new java.awt.Dimension(270, 25));
		messagePanel.setLayout(new java.awt.GridBagLayout());

		messageLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
		messageLabel.setText("Choose the documents you want to print.");
		messageLabel.setMaximumSize(new java.awt.Dimension(500, 300));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		messagePanel.add(messageLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		contentPanel.add(messagePanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		borderPanel.add(contentPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.insets = new java.awt.Insets(15, 15, 15, 15);
		outerPanel.add(borderPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		getContentPane().add(outerPanel, gridBagConstraints);

		// Sizes the dialog from the preferred sizes above, within the 356x292 minimum.
		pack();
	}
	
    /**
     * The four toggle handlers ignore their event and share updatePrintButton, so each one reacts
     * to the state of every box.
     */
    private void onOriginalToggled(ActionEvent evt) {
    	updatePrintButton();
	}
	
	private void onDuplicateToggled(ActionEvent evt) {
		updatePrintButton();
	}
	
	private void onTriplicateToggled(ActionEvent evt) {
		updatePrintButton();
	}
	
	private void onQuadruplicateToggled(ActionEvent evt) {
		updatePrintButton();
	}
	
	/**
	 * Renders the checked copy types and sends them as one print job.
	 */
	class PrintAction extends AbstractAction{

		@Override
		public void actionPerformed(ActionEvent e) {
			// Printing runs on a separate thread so the dialog can show the wait cursor while
			// reports are built and spooled. Swing updates from this thread go through the event
			// dispatch thread.
			// Disabled first so a second click cannot start another print job while
			// this one runs.
			actionButton.setEnabled(false);
			// Set on the event dispatch thread before the worker starts; the worker's finally
			// block restores it.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try{
						// Checked before any report is built. The early return still runs the
						// finally block, which restores the cursor and disposes the dialog.
						boolean printerAvailable = isPrinterAvailable();
						if(!printerAvailable){
							showMessageOnEdt("<html>No printer available.</html>", "Error");
							return;
						}
						Config config = new Config();
						// fitPage is true only when the config value is exactly "true"; any other
						// value, or none, gives false.
						boolean fitPage = "true".equals(config.getFlag("jasper_print_fitpage"));
						
						// Labels are gathered in the fixed order original, duplicate, triplicate,
						// quadruplicate, whatever order the boxes were ticked in.
						List<String> copies = new ArrayList<String>();
						if(originalCheckBox.isSelected()){
							copies.add(originalCheckBox.getText());
						}
						if(duplicateCheckBox.isSelected()){
							copies.add(duplicateCheckBox.getText());
						}
						if(triplicateCheckBox.isSelected()){
							copies.add(triplicateCheckBox.getText());
						}
						if(quadruplicateCheckBox.isSelected()){
							copies.add(quadruplicateCheckBox.getText());
						}
						System.out.println("copies: " + copies);
						
						ReportGenerator reportGenerator = new ReportGenerator(document);
						List<JasperPrint> listPrint = new ArrayList<JasperPrint>();
						
						// A5 with print id 2: two copy types go into each generated report
						if("A5".equals(document.getPageSizeText()) && 2 == document.getDocumentPrintId().intValue()){
							String copyType = copies.get(0);
							String secondCopyType = null;
							if(copies.size() > 1){
								secondCopyType = copies.get(1);
							}
							JasperPrint jasperPrint = reportGenerator.printDocument(document.getPageSizeText(), document.getDocumentPrintId().intValue(), document.getLayout(), true, copyType, secondCopyType);
							listPrint.add(jasperPrint);
							if(copies.size() > 2){
								copyType = copies.get(2);
								if(copies.size() > 3){
									secondCopyType = copies.get(3);
								}else{
									secondCopyType = null;
								}
								jasperPrint = reportGenerator.printDocument(document.getPageSizeText(), document.getDocumentPrintId().intValue(), document.getLayout(), true, copyType, secondCopyType);
								listPrint.add(jasperPrint);
							}
						}else{
							// For every other layout each copy type gets its own report with no
							// second type; three checked boxes give three reports.
							for(String copyType : copies){
								JasperPrint jasperPrint = reportGenerator.printDocument(document.getPageSizeText(), document.getDocumentPrintId().intValue(), document.getLayout(), true, copyType, null);
								listPrint.add(jasperPrint);
							}
						}
						// The first report becomes the target and every later report's pages are
						// appended to it in order, so one job holds all copies. For example,
						// reports of 2, 2 and 1 pages give 5 pages.
						JasperPrint finalJP = null;
						for(int i=0;i<listPrint.size();i++){
							JasperPrint jasperPrint = listPrint.get(i);
							if(finalJP==null){
								finalJP = jasperPrint;
							}else{
								for(int j=0;j<jasperPrint.getPages().size();j++){
									finalJP.addPage(jasperPrint.getPages().get(j));
								}
							}
						}
						// finalJP stays null only when no report was produced; otherwise the page
						// range covers every merged page, from 0 to size minus 1.
						if(finalJP != null){
							SBJasperPrintManager.printPages(finalJP, 0, finalJP.getPages().size() - 1, true, fitPage);
						}else{
							showMessageOnEdt("<html>Error printing report. Error: JasperPrint is null.</html>", "Error");
						}
					}catch(Exception ex){
						ex.printStackTrace();
						// Prefers the cause's message when the exception wraps another, and
						// otherwise falls back to its own message.
						String errorMessage = ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage();
						showMessageOnEdt("<html>Error exporting report. Error: " + errorMessage + "</html>", "Error");
					}finally{
						// Runs after success, early return or error. The cleanup is posted to the
						// event dispatch thread because this is the worker thread, and the dialog
						// always closes after a print attempt.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							    
							    actionButton.setEnabled(true);
							    
							    dispose();
							}
						});
					}
				}
			});
			thread.start();
		}
		
	}
	
	/**
	 * Runs synchronously on the event dispatch thread: folder choice, overwrite question, report
	 * generation and file writing all finish before the handler returns.
	 */
	class ExportPdfAction implements ActionListener{

		public void actionPerformed(ActionEvent e) {
			// Becomes true once at least one report has been generated; it decides whether the PDF
			// is written and the success message shown.
			boolean flag = false;
			try{
				actionButton.setEnabled(false);
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				JFileChooser chooser = new JFileChooser();
				// The chooser starts in the document's last save folder. When that path is empty
				// it starts in the current company's folder, created with mkdir, which makes only
				// the last level.
				String path = document.getSaveFilePath();
				File fPath = new File(path);
				if(path.isEmpty()){
					path = SBConstants.companiesPath + Common.currentCompany.getName();
					fPath = new File(path);
					if(!fPath.exists()){
						fPath.mkdir();
					}
				}
				String number;
				// A document whose type name is "invoice" must be an Invoice instance for the
				// cast; otherwise the cast throws and the catch block reports it. The invoice
				// number is built as optional prefix, optional separator, number, then "-" and the
				// second number if there is one. For example, prefix "INV", separator "/", number
				// 12 and second number "A" give "INV/12-A" before sanitizing.
				if("invoice".equals(document.getDocumentTypeName())){
					StringBuilder invoiceNumber = new StringBuilder();
					Invoice invoice = (Invoice) document;
					if(invoice.getFlag().isDocumentPrefix()){
						if (invoice.getNumberPrefix() != null && invoice.getNumberPrefix().length() > 0)
							invoiceNumber.append(invoice.getNumberPrefix());
						if(invoice.getFlag().getPrefixSeparator() != null){
							invoiceNumber.append(invoice.getFlag().getPrefixSeparator());
						}
					}
					invoiceNumber.append(invoice.getNumber());
					if (invoice.getSecondNumber() != null && invoice.getSecondNumber().length() > 0) {
						invoiceNumber.append("-");
						invoiceNumber.append(invoice.getSecondNumber());
					}
					// The number becomes part of a file name, so it goes through
					// Common.sanitizeFileName first.
					number = Common.sanitizeFileName(invoiceNumber.toString());
				}else{
					number = Common.sanitizeFileName(document.getNumber());
				}
				chooser.setDialogTitle("Choose folder to save documents");
	            chooser.setCurrentDirectory(fPath);
	            // Only a folder is chosen; the file name is built from the document type and
	            // number.
	            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	            chooser.setAcceptAllFileFilterUsed(false);
					

	            // Cancelling skips all work, but the finally block still restores the cursor and
	            // disposes the dialog.
	            if (chooser.showSaveDialog(JDialogChooseCopyType.this) == JFileChooser.APPROVE_OPTION) { 
	                List<JasperPrint> list = new ArrayList<JasperPrint>();
					ReportGenerator reportGenerator = new ReportGenerator(document);
					// mkdirs also creates any missing parent folders.
					File folder = new File(chooser.getSelectedFile().getAbsolutePath());
					if(!folder.exists()){
						folder.mkdirs();
					}
					// The name is the document name, "_", the trimmed number and ".pdf"; for
					// example, type "p" with number "0042" gives "proforma_0042.pdf" in the chosen
					// folder.
					String documentAbsolutePath = chooser.getSelectedFile().getAbsolutePath() + "/" + getDocumentName() + "_" + number.trim() + ".pdf";
					File file = new File(documentAbsolutePath);
					boolean save;
					if(file.exists()){
						int answer;
						// Only answer 0 overwrites. Any other answer returns inside the try, so
						// finally runs with flag still false: no success message, and the dialog
						// is disposed.
						answer = Messages.askQuestion(JDialogChooseCopyType.this, "File already exists. Do you want to override the existing file " + "\"" + getDocumentName() + "_" + number.trim() + ".pdf\"?", "Careful");
						if(answer == 0){
							save = true;
						}else{
							return;
						}
					}else{
						save = true;
					}
					
					// Same fixed label order as printing, so copies appear in the PDF in the same
					// sequence as in a print job.
					List<String> copies = new ArrayList<String>();
					if(originalCheckBox.isSelected()){
						copies.add(originalCheckBox.getText());
					}
					if(duplicateCheckBox.isSelected()){
						copies.add(duplicateCheckBox.getText());
					}
					if(triplicateCheckBox.isSelected()){
						copies.add(triplicateCheckBox.getText());
					}
					if(quadruplicateCheckBox.isSelected()){
						copies.add(quadruplicateCheckBox.getText());
					}
					if(save){
						// A5 with print id 2: two copy types go into each generated report
						if("A5".equals(document.getPageSizeText()) && 2 == document.getDocumentPrintId().intValue()){
							String copyType = copies.get(0);
							String secondCopyType = null;
							if(copies.size() > 1){
								secondCopyType = copies.get(1);
							}
							JasperPrint jasperPrint = reportGenerator.printDocument(document.getPageSizeText(), document.getDocumentPrintId().intValue(), document.getLayout(), true, copyType, secondCopyType);
							list.add(jasperPrint);
							flag = true;
							if(copies.size() > 2){
								copyType = copies.get(2);
								if(copies.size() > 3){
									secondCopyType = copies.get(3);
								}else{
									secondCopyType = null;
								}
								jasperPrint = reportGenerator.printDocument(document.getPageSizeText(), document.getDocumentPrintId().intValue(), document.getLayout(), true, copyType, secondCopyType);
								list.add(jasperPrint);
							}
						}else{
							for(String copyType : copies){
								JasperPrint jasperPrint = reportGenerator.printDocument(document.getPageSizeText(), document.getDocumentPrintId().intValue(), document.getLayout(), true, copyType, null);
								list.add(jasperPrint);
								flag = true;
							}
						}
						// All reports go into a single PDF file. The chosen folder, with a
						// trailing "/", is stored on the document so the next export starts there
						// instead of the company folder.
						if(flag){
							SBJasperPrintManager.exportToPdfFile(list, file);
							document.setSaveFilePath(chooser.getSelectedFile().getAbsolutePath() + "/");
						}
					}
				}
				
			}catch(Exception ex){
				// Cleared so that the finally block shows no success message after the error
				// message.
				flag = false;
				ex.printStackTrace();
				String errorMessage = ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage();
				Messages.showMessage(JDialogChooseCopyType.this, "<html>Error exporting report. Error: " + errorMessage + "</html>", "Error");
			}finally{
				// Runs on every path (success, cancel, refused overwrite, error), so the cursor
				// and button are always restored and the dialog always closes; the success message
				// appears only when the PDF was written.
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				actionButton.setEnabled(true);
				if(flag){
					Messages.showTickMessage(JDialogChooseCopyType.this, "<html>You have successfully saved a file!</html>", "Success");
				}
				dispose();
			}
		}
		
	}
	
	/**
	 * Returns true as soon as one looked-up print service reports ACCEPTING_JOBS. Services without
	 * that attribute are skipped, and with no services at all the result is false.
	 */
	public static boolean isPrinterAvailable(){
	    boolean result = false;
	    PrintService[] services = PrinterJob.lookupPrintServices();
	    for (int i =0; i < services.length; i++) {
	        PrintServiceAttribute attr = services[i].getAttribute(PrinterIsAcceptingJobs.class);
	        if (attr != null){
	            if (attr.equals(PrinterIsAcceptingJobs.ACCEPTING_JOBS)){
	                result = true;
	                break;
	            }
	        }  
	    }
	    return result; 
	}
	
	/**
	 * Maps the document's one-letter type code to a file-name stem, for example "t" to
	 * "tax_invoice"; any other code falls back to the document type name.
	 */
	public String getDocumentName(){
    	String type = document.getType();
		if(type.equals("e")){
			return "excise_invoice";
		}else if(type.equals("r")){
			return "retail_invoice";
		}else if(type.equals("t")){
			return "tax_invoice";
		}else if(type.equals("s")){
			return "invoice";
		}else if(type.equals("c")){
			return "delivery_note";
		}else if(type.equals("p")){
			return "proforma";
		}else{
			return document.getDocumentTypeName();
		}
    }

	// Variables declaration
	private javax.swing.JButton actionButton;
	/**
	 * The panels are only layout containers used inside initComponents; after construction only
	 * the checkboxes, the action button and the message label are read or changed.
	 */
	private javax.swing.JPanel borderPanel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JPanel contentPanel;
	private javax.swing.JPanel copyCheckBoxPanel;
	private javax.swing.JCheckBox duplicateCheckBox;
	private javax.swing.JCheckBox quadruplicateCheckBox;
	private javax.swing.JPanel messagePanel;
	private javax.swing.JLabel messageLabel;
	private javax.swing.JCheckBox originalCheckBox;
	private javax.swing.JPanel outerPanel;
	private javax.swing.JCheckBox triplicateCheckBox;
	// End of variables declaration
	
}
