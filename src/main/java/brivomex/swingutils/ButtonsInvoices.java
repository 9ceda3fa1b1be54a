/*
 * Builds the button cell for an invoices column with six icons in grid columns 0 to 5: view, edit,
 * mark paid (coins), delivery note (export), copy and delete. Renderer copies are painted for
 * every row from one shared panel. Editor copies are wired to this object and shown while a cell
 * is edited. The constructor adds four buttons of each kind to the inherited edit and delete pair,
 * lays out both panels alike, passes the copy and delivery-note buttons to
 * SBSwingUtils.gatePaidFeature, and installs this object as renderer and editor. Clicks stop
 * editing, then dispatch through an else-if chain to SBJTable handlers.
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

public class ButtonsInvoices extends EditDeleteButtonCell {
	/**
	 * Four actions, each as a renderer and an editor copy. Only the editor copies receive clicks.
	 */
	JButton rendererViewButton, editorViewButton, rendererCoinsButton,
			editorCoinsButton, rendererCopyButton, editorCopyButton,
			rendererExportButton, editorExportButton;
	/**
	 * Replaced with invoice wording by getTableCellRendererComponent on every paint.
	 */
	String viewToolTip = "View the record";

	public ButtonsInvoices(final SBJTable t, int column) {
		super(t, column);
		// A path-based ImageIcon resolves against the working directory and yields an empty icon
		// if the file is missing. Size, border and transparency settings let only the icon show on
		// the row colour.
		rendererViewButton = new JButton(new ImageIcon(
				"./images/buttons/Page_view.png"));
		rendererViewButton.setFocusPainted(false);
		rendererViewButton.setPreferredSize(new Dimension(20, 17));
		rendererViewButton.setToolTipText(viewToolTip);
		rendererViewButton.setOpaque(false);
		rendererViewButton.setBorder(null);
		rendererViewButton.setCursor(Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR));
		rendererViewButton.setContentAreaFilled(false);

		rendererCoinsButton = new JButton(new ImageIcon(
				"./images/buttons/coins.png"));
		rendererCoinsButton.setFocusPainted(false);
		rendererCoinsButton.setPreferredSize(new Dimension(20, 17));
		// Every new renderer button starts with the view text. The renderer method replaces each
		// with its own wording before it is shown.
		rendererCoinsButton.setToolTipText(viewToolTip);
		rendererCoinsButton.setOpaque(false);
		rendererCoinsButton.setBorder(null);
		rendererCoinsButton.setCursor(Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR));
		rendererCoinsButton.setContentAreaFilled(false);

		rendererCopyButton = new JButton(new ImageIcon(
				"./images/buttons/copy.png"));
		rendererCopyButton.setFocusPainted(false);
		rendererCopyButton.setPreferredSize(new Dimension(20, 17));
		rendererCopyButton.setToolTipText(viewToolTip);
		rendererCopyButton.setOpaque(false);
		rendererCopyButton.setBorder(null);
		rendererCopyButton.setCursor(Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR));
		rendererCopyButton.setContentAreaFilled(false);

		// Make Delivery Note button
		rendererExportButton = new JButton(new ImageIcon(
				"./images/buttons/Page_export.png"));
		// This export button is the one the renderer labels Make Delivery Note and the editor copy
		// sends to onDeliveryNoteClicked.
		rendererExportButton.setFocusPainted(false);
		rendererExportButton.setPreferredSize(new Dimension(20, 17));
		rendererExportButton.setToolTipText(viewToolTip);
		rendererExportButton.setOpaque(false);
		rendererExportButton.setBorder(null);
		rendererExportButton.setCursor(Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR));
		rendererExportButton.setContentAreaFilled(false);

		// renderer panel
		rendererPanel = new JPanel() {

			// The panel resolves tooltips itself by testing the point against each button's bounds
			// in turn. It falls back to an empty string between buttons.
			@Override
			public String getToolTipText(MouseEvent e) {
				if (rendererEditButton.getBounds().contains(e.getPoint())) {
					return rendererEditButton.getToolTipText();
				} else if (rendererDeleteButton.getBounds().contains(
						e.getPoint())) {
					return rendererDeleteButton.getToolTipText();
				} else if (rendererViewButton.getBounds().contains(e.getPoint())) {
					return rendererViewButton.getToolTipText();
				} else if (rendererCoinsButton.getBounds().contains(e.getPoint())) {
					return rendererCoinsButton.getToolTipText();
				} else if (rendererCopyButton.getBounds().contains(e.getPoint())) {
					return rendererCopyButton.getToolTipText();
				} else if (rendererExportButton.getBounds().contains(
						e.getPoint())) {
					return rendererExportButton.getToolTipText();
				} else {
					return "";
				}
			}
		};
		rendererPanel.setLayout(new GridBagLayout());
		// Grid columns run view 0, edit 1, coins 2, export 3, copy 4, delete 5. Each button has a
		// 1 px left and 2 px right inset, and nothing grows or fills.
		rendererPanel.add(rendererViewButton, new GridBagConstraints(0, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));
		rendererPanel.add(rendererEditButton, new GridBagConstraints(1, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));
		rendererPanel.add(rendererCoinsButton, new GridBagConstraints(2, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));
		rendererPanel.add(rendererExportButton, new GridBagConstraints(3, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));
		rendererPanel.add(rendererCopyButton, new GridBagConstraints(4, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));
		rendererPanel.add(rendererDeleteButton, new GridBagConstraints(5, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));

		// editor panel buttons
		editorViewButton = new JButton(new ImageIcon(
				"./images/buttons/Page_view.png"));
		// Each editor button registers this object, so actionPerformed sees every click on the
		// editing panel.
		editorViewButton.addActionListener(this);
		editorViewButton.setFocusPainted(false);
		editorViewButton.setPreferredSize(new Dimension(20, 17));
		editorViewButton.setOpaque(false);
		editorViewButton.setBorder(null);
		editorViewButton.setCursor(Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR));
		editorViewButton.setContentAreaFilled(false);

		editorCoinsButton = new JButton(new ImageIcon(
				"./images/buttons/coins.png"));
		editorCoinsButton.addActionListener(this);
		editorCoinsButton.setFocusPainted(false);
		editorCoinsButton.setPreferredSize(new Dimension(20, 17));
		editorCoinsButton.setOpaque(false);
		editorCoinsButton.setBorder(null);
		editorCoinsButton.setCursor(Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR));
		editorCoinsButton.setContentAreaFilled(false);

		editorCopyButton = new JButton(new ImageIcon(
				"./images/buttons/copy.png"));
		editorCopyButton.addActionListener(this);
		editorCopyButton.setFocusPainted(false);
		editorCopyButton.setPreferredSize(new Dimension(20, 17));
		editorCopyButton.setOpaque(false);
		editorCopyButton.setBorder(null);
		editorCopyButton.setCursor(Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR));
		editorCopyButton.setContentAreaFilled(false);

		editorExportButton = new JButton(new ImageIcon(
				"./images/buttons/Page_export.png"));
		editorExportButton.addActionListener(this);
		editorExportButton.setFocusPainted(false);
		editorExportButton.setPreferredSize(new Dimension(20, 17));
		editorExportButton.setOpaque(false);
		editorExportButton.setBorder(null);
		editorExportButton.setCursor(Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR));
		editorExportButton.setContentAreaFilled(false);

		// Removes what the superclass placed in the editor panel. The same six columns as the
		// renderer are then re-added, so the icons stay aligned when a cell enters editing.
		editorPanel.removeAll();
		editorPanel.add(editorViewButton, new GridBagConstraints(0, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));
		editorPanel.add(editorEditButton, new GridBagConstraints(1, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));
		editorPanel.add(editorCoinsButton, new GridBagConstraints(2, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));
		editorPanel.add(editorExportButton, new GridBagConstraints(3, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));
		editorPanel.add(editorCopyButton, new GridBagConstraints(4, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));
		editorPanel.add(editorDeleteButton, new GridBagConstraints(5, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));

		// Both copy buttons and both delivery-note buttons go through gatePaidFeature after
		// styling. View, edit, coins and delete are left as built.
		SBSwingUtils.gatePaidFeature(rendererCopyButton);
		SBSwingUtils.gatePaidFeature(editorCopyButton);
		SBSwingUtils.gatePaidFeature(rendererExportButton);
		SBSwingUtils.gatePaidFeature(editorExportButton);

		// Registering last installs a fully built panel pair as the column's renderer and editor.
		TableColumnModel tcm = t.getColumnModel();
		tcm.getColumn(column).setCellRenderer(this);
		tcm.getColumn(column).setCellEditor(this);
	}

	/**
	 * Runs for each visible cell on every paint and returns the single shared panel. It therefore
	 * resets the tooltips of both panels every time, and sets colours for the row being painted.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		this.editTooltip = "Edit Invoice";
		this.deleteTooltip = "Delete Invoice";
		this.viewToolTip = "View Invoice";
		rendererEditButton.setToolTipText(editTooltip);
		rendererDeleteButton.setToolTipText(deleteTooltip);
		rendererViewButton.setToolTipText(viewToolTip);
		// The coins button's text describes full or partial payment. The handler it leads to is
		// onPayOrConvertClicked.
		rendererCoinsButton.setToolTipText("Mark Invoice Paid - in full or partially");
		rendererCopyButton.setToolTipText("Copy Invoice");
		rendererExportButton.setToolTipText("Make Delivery Note");
		
		editorEditButton.setToolTipText(editTooltip);
		editorDeleteButton.setToolTipText(deleteTooltip);
		editorViewButton.setToolTipText(viewToolTip);
		editorCoinsButton.setToolTipText("Mark Invoice Paid - in full or partially");
		editorCopyButton.setToolTipText("Copy Invoice");
		editorExportButton.setToolTipText("Make Delivery Note");

		// Selection colours win. Otherwise a Color under Table.evenRowColor enables alternation by
		// parity: row 0 takes the even colour and row 3 the odd one. Without it, the table's own
		// colours are used.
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
		// Editing ends before dispatch, so the cell repaints as its renderer whatever the handler
		// does.
		fireEditingStopped();
		// The else-if chain runs at most one handler per click. Coins maps to
		// onPayOrConvertClicked and export to onDeliveryNoteClicked.
		if (e.getSource().equals(editorEditButton)) {
			table.onEditClicked();
		} else if (e.getSource().equals(editorDeleteButton)) {
			table.onDeleteClicked();
		} else if (e.getSource().equals(editorViewButton)) {
			table.onViewClicked();
		} else if (e.getSource().equals(editorCoinsButton)) {
			table.onPayOrConvertClicked();
		} else if (e.getSource().equals(editorCopyButton)) {
			table.onCopyClicked();
		}
		else if (e.getSource().equals(editorExportButton)) {
			table.onDeliveryNoteClicked();
		}
	}

	/**
	 * Returns the editor view button, the copy wired to this listener, not the painted renderer
	 * copy.
	 */
	public JButton getPreviewButton() {
		return this.editorViewButton;
	}

	/**
	 * Delegates unchanged; the editor panel rebuilt in the constructor is what the table shows.
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		return super.getTableCellEditorComponent(table, value, isSelected, row,
				column);
	}
}
