/*
 * Provides the edit and delete button cell for an expenses column. It reuses the buttons and
 * panels of EditDeleteButtonCell but rebuilds both panels with the two buttons in grid columns 1
 * and 5. The renderer panel is painted for every row; the editor panel is shown while a cell is
 * edited and is where clicks arrive. Rendering sets expense tooltips and row colours. A click
 * stops editing and forwards to the SBJTable's edit or delete handler.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableColumnModel;

public class ButtonsExpenses extends EditDeleteButtonCell {
	private static final long serialVersionUID = -936779107795981103L;
	/**
	 * Assigned by the renderer, but no button in this cell displays it.
	 */
	String viewToolTip = "View the record";

	public ButtonsExpenses(final SBJTable t, int column) {
		super(t, column);
		// renderer panel
		rendererPanel = new JPanel() {

			// The painted panel answers tooltip queries because its buttons get no mouse events.
			// It checks edit, then delete, and returns an empty string elsewhere.
			@Override
			public String getToolTipText(MouseEvent e) {
				if (rendererEditButton.getBounds().contains(e.getPoint())) {
					return rendererEditButton.getToolTipText();
				} else if (rendererDeleteButton.getBounds().contains(
						e.getPoint())) {
					return rendererDeleteButton.getToolTipText();
				} else {
					return "";
				}
			}
		};
		rendererPanel.setLayout(new GridBagLayout());
		// GridBagLayout gives empty columns zero width, so columns 1 and 5 place the two buttons
		// side by side. These are the same columns the invoices cell uses for edit and delete.
		rendererPanel.add(rendererEditButton, new GridBagConstraints(1, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));
		rendererPanel.add(rendererDeleteButton, new GridBagConstraints(5, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));

		// editor panel buttons

		editorPanel.removeAll();
		// The editor panel, emptied just above, gets the same two columns as the renderer, so the
		// buttons do not shift when editing starts.
		editorPanel.add(editorEditButton, new GridBagConstraints(1, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));
		editorPanel.add(editorDeleteButton, new GridBagConstraints(5, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 2), 0, 0));

		// This object becomes both the renderer and the editor of the given column.
		TableColumnModel tcm = t.getColumnModel();
		tcm.getColumn(column).setCellRenderer(this);
		tcm.getColumn(column).setCellEditor(this);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// Tooltips are rewritten on every paint because both panels are shared by all rows.
		this.editTooltip = "Edit Expense";
		this.deleteTooltip = "Delete Expense";
		this.viewToolTip = "View Expense";
		rendererEditButton.setToolTipText(editTooltip);
		rendererDeleteButton.setToolTipText(deleteTooltip);

		editorEditButton.setToolTipText(editTooltip);
		editorDeleteButton.setToolTipText(deleteTooltip);

		if (isSelected) {
			rendererPanel.setForeground(table.getSelectionForeground());
			rendererPanel.setBackground(table.getSelectionBackground());
		} else {

			// The same colour rule as the other button cells: selection colours first, then
			// even/odd by row parity when the look and feel provides a Color, else the table's own
			// colours.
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
		// Editing is stopped before the handler runs, so the cell goes back to the renderer panel.
		fireEditingStopped();

		if (e.getSource().equals(editorEditButton)) {
			table.onEditClicked();
		} else if (e.getSource().equals(editorDeleteButton)) {
			table.onDeleteClicked();
		}

	}

	/**
	 * Delegates unchanged, so the editor panel from EditDeleteButtonCell, refilled in the
	 * constructor, is what the table shows.
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		return super.getTableCellEditorComponent(table, value, isSelected, row,
				column);
	}
}
