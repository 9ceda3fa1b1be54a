/*
 * Shows a fixed-size dialog that urges the user to back up data and offers Backup and Cancel
 * buttons. The constructor builds the component tree in initComponents and then fills three of the
 * HTML panes from the static strings, so the panes must exist before setText runs. Pressing Backup
 * hands the work to the BackupRestore passed in, through its performAction method, and leaves the
 * dialog open. Cancel and the window close box both dispose the dialog.
 */
package brivomex.frames.BackupRestore;

import java.awt.Dialog;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

import brivomex.util.SBSwingUtils;

public class JDialogSimpleSave extends JDialog {

	/**
	 * Each text block is a complete HTML fragment with inline CSS, and the panes render it because
	 * initComponents sets their content type to text/html.
	 */
	private static String introText = "<html><div style=\"font-family:Verdana;font-size:15;margin:5px;color:#2382a5;\">"
			+ "To avoid data loss, you should perform regular backups.</html>";

	private static String necessityText = "<html><div style=\"font-family:Verdana;font-size:11;margin:5px;\">"
			+ "<span style=\"color:#2382a5; font-weight:bold;\">A backup is necessary</span> "
			+ " in case of accidents that might result in data loss.</html>";

	private static String recommendationText = "<html><div style=\"font-family:Verdana;font-size:11;margin:5px;\">"
			+ "We strongly recommend that you back up your data <span style=\"color:#2382a5; font-weight:bold;\">every day</span>."
			+ "  If you haven't performed a data backup in 7 days, <span style=\"color:#2382a5; font-weight:bold;\">Sleek Bill</span> will notify you.</html>";

	private static String instructionsText = "<html><div style=\"font-family:Verdana;font-size:11;margin:5px;\">"
			+ "To back up your data, press the <span style=\"color:#2382a5; font-weight:bold;\">Backup</span> button and save the file "
			+ " to an accessible location on your computer. <span style=\"color:#2382a5; font-weight:bold;\">You can use this file to restore your data if necessary.</span></html>";

	/**
	 * Receives the Backup button's work; it is set once by the constructor and used only when that
	 * button is pressed.
	 */
	private BackupRestore backupRestore = null;

	/**
	 * Creates new form JDialogSimpleSave
	 */
	public JDialogSimpleSave(java.awt.Window parent, Dialog.ModalityType mt, BackupRestore backupRestore) {
		// Owner and modality go straight to JDialog, and a modal type makes a later
		// setVisible(true) block the caller until the dialog is disposed.
		super(parent, mt);
		this.backupRestore = backupRestore;
		initComponents();
		// Centering comes after initComponents because the pack() call there gives the dialog its
		// size; with a null parent the dialog is centered on the screen.
		setLocationRelativeTo(parent);
		SBSwingUtils.setupTextComponents(this);
		// Text is set only after setupTextComponents has run on the fully built dialog.
		introPane.setText(introText);
		recommendationPane.setText(recommendationText);
		instructionsPane.setText(instructionsText);
		SBSwingUtils.closeOnEscape(this);
	}

	/**
	 * Builds nested GridBag panels: the content pane holds outerPanel, which holds borderPanel,
	 * with textPanel in row 0 and buttonPanel in row 1. The 0.1 weights on the filling cells let
	 * those panels absorb all spare space, because any nonzero weight claims the extra room when
	 * sibling cells have zero weight.
	 */
	private void initComponents() {
		java.awt.GridBagConstraints gridBagConstraints;

		outerPanel = new javax.swing.JPanel();
		borderPanel = new javax.swing.JPanel();
		buttonPanel = new javax.swing.JPanel();
		backupButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		textPanel = new javax.swing.JPanel();
		iconLabel = new javax.swing.JLabel();
		necessityPane = new javax.swing.JEditorPane();
		recommendationPane = new javax.swing.JEditorPane();
		instructionsPane = new javax.swing.JEditorPane();
		introPane = new javax.swing.JEditorPane();
		backupImageLabel = new javax.swing.JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Backup");
		// The pack() call at the end sizes the window from this preferred size, and
		// setResizable(false) keeps it at 600 by 300.
		setPreferredSize(new java.awt.Dimension(600, 300));
		setResizable(false);
		getContentPane().setLayout(new java.awt.GridBagLayout());

		outerPanel.setBackground(new java.awt.Color(229, 235, 242));
		outerPanel.setLayout(new java.awt.GridBagLayout());

		borderPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
		borderPanel.setLayout(new java.awt.GridBagLayout());

		buttonPanel.setBackground(new java.awt.Color(253, 253, 253));
		buttonPanel.setBorder(javax.swing.BorderFactory
				.createMatteBorder(0, 1, 1, 1, new java.awt.Color(203, 209, 213)));
		buttonPanel.setLayout(new java.awt.GridBagLayout());

		backupButton.setText("Backup");
		backupButton.setName("bOk");
		backupButton.setPreferredSize(new java.awt.Dimension(100, 25));
		// Icon paths are relative, so they resolve against the process working directory; a
		// missing file yields an empty icon rather than an exception.
		backupButton.setIcon(new ImageIcon("./images/buttons/Save.png"));
		backupButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				startBackup(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		// The EAST anchor with weightx 0.1 lets this cell take the row's spare width and push the
		// Backup button right, next to Cancel, whose zero weight keeps it at its preferred 100 by
		// 25.
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		buttonPanel.add(backupButton, gridBagConstraints);

		cancelButton.setText("Cancel");
		cancelButton.setName("bIesire");
		cancelButton.setPreferredSize(new java.awt.Dimension(100, 25));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closeDialog(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		buttonPanel.add(cancelButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		borderPanel.add(buttonPanel, gridBagConstraints);

		textPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
		textPanel.setLayout(new java.awt.GridBagLayout());

		iconLabel.setPreferredSize(new java.awt.Dimension(90, 90));
		iconLabel.setIcon(new ImageIcon("./images/icons/salvare+simpla2_03.png"));
		// The icon fills column 0 across rows 0 to 3, so the text panes in column 1 stack beside
		// it.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 4;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		textPanel.add(iconLabel, gridBagConstraints);

		// Non-editable, borderless and non-opaque, the pane reads as plain label text on the panel
		// background.
		necessityPane.setEditable(false);
		necessityPane.setBorder(null);
		necessityPane.setContentType("text/html");
		necessityPane.setFont(new java.awt.Font("Verdana", 0, 11));
		necessityPane.setName("epText2");
		necessityPane.setOpaque(false);
		// Panes are placed by gridy, not by creation order: intro is row 0, necessity row 1,
		// recommendation row 2 and instructions row 3.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		textPanel.add(necessityPane, gridBagConstraints);

		recommendationPane.setEditable(false);
		recommendationPane.setBorder(null);
		recommendationPane.setContentType("text/html");
		recommendationPane.setFont(new java.awt.Font("Verdana", 0, 11));
		recommendationPane.setName("epText2");
		recommendationPane.setOpaque(false);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		textPanel.add(recommendationPane, gridBagConstraints);

		instructionsPane.setEditable(false);
		instructionsPane.setBorder(null);
		instructionsPane.setContentType("text/html");
		instructionsPane.setFont(new java.awt.Font("Verdana", 0, 11));
		instructionsPane.setName("epText2");
		instructionsPane.setOpaque(false);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		textPanel.add(instructionsPane, gridBagConstraints);

		introPane.setEditable(false);
		introPane.setBorder(null);
		introPane.setContentType("text/html");
		introPane.setFont(new java.awt.Font("Verdana", 0, 11));
		introPane.setName("epText2");
		introPane.setOpaque(false);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		textPanel.add(introPane, gridBagConstraints);

		backupImageLabel.setIcon(new ImageIcon("./images/buttons/backup_img.png"));
		// This image shares column 1 and rows 0 to 3 with the panes but is anchored NORTHEAST, so
		// it sits in the top-right corner of that area.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		textPanel.add(backupImageLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		borderPanel.add(textPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		// The 15-pixel insets leave outerPanel's blue-grey background showing as a frame around
		// borderPanel.
		gridBagConstraints.insets = new java.awt.Insets(15, 15, 15, 15);
		outerPanel.add(borderPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		getContentPane().add(outerPanel, gridBagConstraints);

		pack();
	}

	/**
	 * Delegates the whole backup to backupRestore and does not close the dialog, so the dialog
	 * stays open until Cancel or the close box is used.
	 */
	private void startBackup(java.awt.event.ActionEvent evt) {
		backupRestore.performAction();
	}

	/**
	 * Has the same effect as the close box under DISPOSE_ON_CLOSE: the dialog is released, and a
	 * modal setVisible call in the caller returns.
	 */
	private void closeDialog(java.awt.event.ActionEvent evt) {
		dispose();
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		// Shows the dialog on its own, application-modal and with no owner window.
		new JDialogSimpleSave(null, Dialog.ModalityType.APPLICATION_MODAL, null).setVisible(true);
	}

	/**
	 * These are assigned only in initComponents, so they are null until the constructor has called
	 * it.
	 */
	private javax.swing.JButton backupButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.JEditorPane introPane;
	private javax.swing.JEditorPane necessityPane;
	private javax.swing.JEditorPane recommendationPane;
	private javax.swing.JEditorPane instructionsPane;
	private javax.swing.JLabel iconLabel;
	private javax.swing.JLabel backupImageLabel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JPanel textPanel;
	private javax.swing.JPanel outerPanel;
	private javax.swing.JPanel borderPanel;
}
