/*
 * Builds the button cell for a quotations table column: view, edit, export, copy and delete icons
 * in grid columns 0 to 4. One panel of painted buttons is returned as the renderer for every row.
 * A second panel of live buttons, whose clicks reach this object, is shown while a cell is edited.
 * The constructor adds view, export and copy to the inherited edit and delete buttons, lays out
 * both panels alike, and installs this object as the column's renderer and editor. Rendering
 * refreshes tooltips and row colours; a click stops editing and then calls the matching handler on
 * the SBJTable.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableColumnModel;

import brivomex.util.SBSwingUtils;

public class ButtonsEstimates extends EditDeleteButtonCell {
	/**
	 * Each action exists twice. The renderer copies are only stamped onto the table and never
	 * receive clicks. The editor copies have this object as their ActionListener.
	 */
	JButton rendererViewButton, editorViewButton, rendererExportButton,
			editorExportButton, rendererCopyButton, editorCopyButton;
	/**
	 * Placeholder text; getTableCellRendererComponent overwrites this field with quotation wording
	 * on every paint.
	 */
	String viewToolTip = "View the record";
	/**
	 * Declared in this class and read only by the renderer method below, which assigns it before
	 * each use.
	 */
	String editToolTip = "Edit the record";

	public ButtonsEstimates(final SBJTable t, int column) {
		super(t, column);
		// ImageIcon with a file path resolves it against the process working directory. A missing
		// file gives an empty icon rather than an exception. The fixed 20x17 size, null border and
		// unfilled, non-opaque content let only the icon show over the panel's row colour.
		rendererViewButton = new JButton(new ImageIcon(
				"./images/buttons/Page_view.png"));
		rendererViewButton.setFocusPainted(false);
		rendererViewButton.setPreferredSize(new Dimension(20, 17));
		rendererViewButton.setToolTipText(viewToolTip);
		rendererViewButton.setOpaque(false);
		rendererViewButton.setBorder(null);
		rendererViewButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		rendererViewButton.setContentAreaFilled(false);

		rendererExportButton = new JButton(new ImageIcon(
				"./images/buttons/Page_export.png"));
		rendererExportButton.setFocusPainted(false);
		rendererExportButton.setPreferredSize(new Dimension(20, 17));
		// Starts with the view text; the renderer method replaces it with the convert wording on
		// each paint.
		rendererExportButton.setToolTipText(viewToolTip);
		rendererExportButton.setOpaque(false);
		rendererExportButton.setBorder(null);
		rendererExportButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		rendererExportButton.setContentAreaFilled(false);

		rendererCopyButton = new JButton(new ImageIcon(
				"./images/buttons/copy.png"));
		rendererCopyButton.setFocusPainted(false);
		rendererCopyButton.setPreferredSize(new Dimension(20, 17));
		rendererCopyButton.setToolTipText(viewToolTip);
		rendererCopyButton.setOpaque(false);
		rendererCopyButton.setBorder(null);
		rendererCopyButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		rendererCopyButton.setContentAreaFilled(false);

		//renderer panel
		rendererPanel = new JPanel() {
			// The painted buttons get no mouse events, so the panel answers tooltip queries
			// itself. It tests the point against each button's bounds in turn and returns that
			// button's text, or an empty string for the gaps between buttons.
			@Override
			public String getToolTipText(MouseEvent e) {
				if (rendererEditButton.getBounds().contains(e.getPoint())) {
					return rendererEditButton.getToolTipText();
				} else if (rendererDeleteButton.getBounds().contains(e.getPoint())) {
					return rendererDeleteButton.getToolTipText();
				} else if (rendererViewButton.getBounds().contains(e.getPoint())) {
					return rendererViewButton.getToolTipText();
				} else if (rendererExportButton.getBounds().contains(e.getPoint())) {
					return rendererExportButton.getToolTipText();
				} else if (rendererCopyButton.getBounds().contains(e.getPoint())) {
					return rendererCopyButton.getToolTipText();
				} else {
					return "";
				}
			}
		};
		rendererPanel.setLayout(new GridBagLayout());
		// The inherited edit button keeps its own settings and only has its icon replaced with the
		// pencil image.
		rendererEditButton.setIcon(new ImageIcon(
				"./images/buttons/Pencil.png"));
		
		// With GridBagLayout, add order does not matter. The gridx values give the order view 0,
		// edit 1, export 2, copy 3, delete 4, each with a 1 px left and 2 px right inset.
		rendererPanel.add(rendererExportButton, new GridBagConstraints(2, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));
		rendererPanel.add(rendererCopyButton, new GridBagConstraints(3, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));
		rendererPanel.add(rendererDeleteButton, new GridBagConstraints(4, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));
		rendererPanel.add(rendererViewButton, new GridBagConstraints(0, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));
		rendererPanel.add(rendererEditButton, new GridBagConstraints(1, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));

		//editor panel buttons
		editorViewButton = new JButton(new ImageIcon(
				"./images/buttons/Page_view.png"));
		// Only editor buttons are wired to this listener, because they are the components the
		// table actually shows while a cell is being edited.
		editorViewButton.addActionListener(this);
		editorViewButton.setFocusPainted(false);
		editorViewButton.setPreferredSize(new Dimension(20, 17));
		editorViewButton.setOpaque(false);
		editorViewButton.setBorder(null);
		editorViewButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		editorViewButton.setContentAreaFilled(false);

		editorExportButton = new JButton(new ImageIcon(
				"./images/buttons/Page_export.png"));
		editorExportButton.addActionListener(this);
		editorExportButton.setFocusPainted(false);
		editorExportButton.setPreferredSize(new Dimension(20, 17));
		editorExportButton.setOpaque(false);
		editorExportButton.setBorder(null);
		editorExportButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		editorExportButton.setContentAreaFilled(false);

		editorCopyButton = new JButton(new ImageIcon(
				"./images/buttons/copy.png"));
		editorCopyButton.addActionListener(this);
		editorCopyButton.setFocusPainted(false);
		editorCopyButton.setPreferredSize(new Dimension(20, 17));
		editorCopyButton.setOpaque(false);
		editorCopyButton.setBorder(null);
		editorCopyButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		editorCopyButton.setContentAreaFilled(false);
		editorEditButton.setIcon(new ImageIcon("./images/buttons/Pencil.png"));
		// Empties the editor panel filled by the superclass. The five buttons are then re-added at
		// the same grid columns as the renderer, so the icons stay put when a cell switches into
		// editing.
		editorPanel.removeAll();
		editorPanel.add(editorExportButton, new GridBagConstraints(2, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));
		editorPanel.add(editorCopyButton, new GridBagConstraints(3, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));
		editorPanel.add(editorDeleteButton, new GridBagConstraints(4, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));
		editorPanel.add(editorViewButton, new GridBagConstraints(0, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));
		editorPanel.add(editorEditButton, new GridBagConstraints(1, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));

		// Only the copy pair of the two panels goes through SBSwingUtils.gatePaidFeature. View,
		// edit, export and delete are left as built above.
		SBSwingUtils.gatePaidFeature(rendererCopyButton);
		SBSwingUtils.gatePaidFeature(editorCopyButton);

		// Registration comes last, after both panels are complete. The same object serves as
		// renderer and editor for the given column.
		TableColumnModel tcm = t.getColumnModel();
		tcm.getColumn(column).setCellRenderer(this);
		tcm.getColumn(column).setCellEditor(this);
	}

	/**
	 * Called for each visible cell on every paint, and it always returns the one shared panel.
	 * Tooltips for both panels are therefore reset here on each call, and the colours reflect
	 * whichever row is being painted.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		this.editToolTip = "Edit Quotation";
		this.deleteTooltip = "Delete Quotation";
		this.viewToolTip = "View Quotation";
		rendererEditButton.setToolTipText(editToolTip);
		rendererDeleteButton.setToolTipText(deleteTooltip);
		rendererViewButton.setToolTipText(viewToolTip);
		rendererExportButton.setToolTipText("Convert Quotation to Invoice");
		rendererCopyButton.setToolTipText("Copy Quotation");

		editorEditButton.setToolTipText(editToolTip);
		editorDeleteButton.setToolTipText(deleteTooltip);
		editorViewButton.setToolTipText(viewToolTip);
		editorExportButton.setToolTipText("Convert Quotation to Invoice");
		editorCopyButton.setToolTipText("Copy Quotation");

		// Selected rows take the table's selection colours. Otherwise, when the look and feel
		// gives a Color under Table.evenRowColor, rows alternate by parity: row 4 uses the even
		// colour and row 7 the odd one. Failing that, the table's own foreground and background
		// are used.
		if (isSelected) {
			rendererPanel.setForeground(table.getSelectionForeground());
			rendererPanel.setBackground(table.getSelectionBackground());
		} else {
			if (UIManager.get("Table.evenRowColor") instanceof Color
					&& UIManager.get("Table.evenRowColor") instanceof Color) {
				Color rc = (row % 2) == 0 ? (Color) UIManager
						.get("Table.evenRowColor") : (Color) UIManager
						.get("Table.oddRowColor");
				rendererPanel.setForeground(rc);
				rendererPanel.setBackground(rc);
			} else {
				rendererPanel.setForeground(table.getForeground());
				rendererPanel.setBackground(table.getBackground());
			}
		}
		return rendererPanel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Stopping editing first returns the cell to its rendered panel before the handler runs.
		fireEditingStopped();
		// These are separate ifs, but a source equals at most one editor button, so at most one
		// handler runs. Renderer buttons never reach this method.
		if (e.getSource().equals(editorEditButton)) {
			table.onEditClicked();
		}
		if (e.getSource().equals(editorDeleteButton)) {
			table.onDeleteClicked();
		}
		if (e.getSource().equals(editorViewButton)) {
			table.onViewClicked();
		}
		if (e.getSource().equals(editorExportButton)) {
			// Export goes to onPayOrConvertClicked, the same handler the invoices cell calls from
			// its coins button.
			table.onPayOrConvertClicked();
		}
		if (e.getSource().equals(editorCopyButton)) {
			table.onCopyClicked();
		}
	}

	/**
	 * Returns the editor view button, the instance wired to this listener, not the painted
	 * renderer copy.
	 */
	public JButton getPreviewButton() {
		return this.editorViewButton;
	}
}
