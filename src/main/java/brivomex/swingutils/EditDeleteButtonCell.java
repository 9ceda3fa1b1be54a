/*
 * Supplies one object that is both the renderer and the editor of a single table column, drawing
 * an edit button and a delete button in each cell and turning a click on either into a call on the
 * owning SBJTable. It builds two panels, each with its own pair of buttons. The renderer pair only
 * paints rows and answers tooltips, while the editor pair has this object as action listener and
 * is shown in the cell being edited. A click first stops editing and then calls onEditClicked or
 * onDeleteClicked on the table. The align setting chooses icon buttons side by side or stacked
 * text buttons, and in text mode rendering raises the row's custom height so both buttons fit.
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
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Each constructor ends by installing the new instance as both renderer and editor of the given
 * column, so no separate registration step follows construction.
 */
public class EditDeleteButtonCell extends AbstractCellEditor
        implements
            ActionListener,
            TableCellEditor,
            TableCellRenderer {

    /**
     * Receives the onEditClicked and onDeleteClicked calls; every constructor sets it before the
     * column is registered.
     */
    SBJTable table;
    JPanel rendererPanel; // the panel for the renderer
    JPanel editorPanel; // the panel for the editor

    /**
     * The renderer buttons get no listeners because one panel is reused to paint every row, so
     * clicks never reach them; only the editor pair below receives real clicks.
     */
    JButton rendererEditButton; // used for rendering the edit button
    JButton rendererDeleteButton; // used for rendering the delete button
    JButton editorEditButton; // used for handling click
    JButton editorDeleteButton; // used for handling click

    /**
     * Only the five-argument constructor sets this; when true it replaces both tooltips and, in
     * text mode, labels the edit button "edit(%)".
     */
    boolean discount = false; //daca are buton discount

    /**
     * These two texts are read again on every render, so a change made after construction, as the
     * icon constructor makes, still reaches all four buttons on the next paint.
     */
    String editTooltip = "Edit the record";
    String deleteTooltip = "Delete the record";

    /**
     * ALIGN_TEXT stacks labelled 100-by-17 buttons in one column, and ALIGN_ICON places 20-by-17
     * icon buttons side by side; any other value gets the stacked placement but neither labels nor
     * the wider size.
     */
    public static final int ALIGN_TEXT = 1;
    public static final int ALIGN_ICON = 2;
    /**
     * Every constructor overwrites this default, and the two-argument, three-argument and icon
     * constructors all pass ALIGN_ICON.
     */
    int align = ALIGN_TEXT;
    /**
     * When true, unselected rows are painted a fixed pale yellow instead of alternating colours,
     * but only where the look and feel defines both row colour keys; it is read only at render
     * time.
     */
    boolean special = false;

    /**
     * Delegates with no discount and then sets special; because the flag is read only when
     * rendering, setting it after delegation still takes effect.
     */
    public EditDeleteButtonCell(SBJTable table,
            int column,
            boolean special) {
        this(table, column, EditDeleteButtonCell.ALIGN_ICON, false);
        this.special = special;
    }

    /**
     * Icon-mode cell with the default tooltips, no discount and no special colouring.
     */
    public EditDeleteButtonCell(SBJTable table, int column) {
        this(table, column, EditDeleteButtonCell.ALIGN_ICON, false);
    }

    /**
     * Builds the same layout as the four-argument constructor. discount is applied first, so the
     * replaced tooltips are in place before the renderer buttons copy them. column must index an
     * existing column of the table's column model.
     */
    public EditDeleteButtonCell(SBJTable table, int column, int align, boolean iconSmall, boolean discount) {

        this.discount = discount;
        if (discount) {
            editTooltip = "Edit/Discount";
            deleteTooltip = "Delete";
        }

        this.table = table;

        this.align = align;

        // Tooltip lookups for the cell arrive here with a point on the panel, which is tested
        // against each button's bounds so each half shows its own tip; over padding or the gap an
        // empty string is returned.
        rendererPanel = new JPanel() {
            @Override
            public String getToolTipText(MouseEvent e) {
                if (rendererEditButton.getBounds().contains(e.getPoint())) {
                    return rendererEditButton.getToolTipText();
                }
                if (rendererDeleteButton.getBounds().contains(e.getPoint())) {
                    return rendererDeleteButton.getToolTipText();
                }
                return "";
            }
        };

        rendererPanel.setLayout(new GridBagLayout());

        rendererEditButton = iconSmall ? new JButton(new ImageIcon("./images/buttons/Pencil.png")) : new JButton(
                new ImageIcon("./images/buttons/Pencil.png"));
        rendererEditButton.setFocusPainted(false);
        // 20 by 17 fits an icon-only button; text mode widens it to 100 further down.
        rendererEditButton.setPreferredSize(new Dimension(20, 17));
        rendererEditButton.setToolTipText(editTooltip);
        // Non-opaque with no content fill, so the panel's row background shows through the button.
        rendererEditButton.setOpaque(false);
        rendererEditButton.setBorder(new EmptyBorder(2, 0, 0, 0));
        rendererEditButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        rendererEditButton.setContentAreaFilled(false);

        // Icon mode centres edit in cell (0,0) with 2 pixels on its outer left; otherwise edit is
        // anchored top-left in that cell so delete can sit below it in row 1.
        if (align == EditDeleteButtonCell.ALIGN_ICON) {
            rendererPanel.add(rendererEditButton, new GridBagConstraints(0,
                    0,
                    1,
                    1,
                    0.0D,
                    0.0D,
                    GridBagConstraints.CENTER,
                    GridBagConstraints.NONE,
                    new Insets(0, 2, 0, 1),
                    0,
                    0));
        } else {
            rendererPanel.add(rendererEditButton, new GridBagConstraints(0,
                    0,
                    1,
                    1,
                    0.0D,
                    0.0D,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE,
                    new Insets(2, 1, 2, 1),
                    0,
                    0));
        }

        rendererDeleteButton = new JButton(new ImageIcon("./images/buttons/Cross.png"));
        rendererDeleteButton.setFocusPainted(false);
        rendererDeleteButton.setPreferredSize(new Dimension(20, 17));
        rendererDeleteButton.setToolTipText(deleteTooltip);
        rendererDeleteButton.setOpaque(false);
        rendererDeleteButton.setBorder(new EmptyBorder(0, 0, 2, 0));
        rendererDeleteButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        rendererDeleteButton.setContentAreaFilled(false);

        // Icon mode puts delete beside edit in column 1 with 2 pixels on its outer right;
        // otherwise it goes under edit in row 1 of column 0.
        if (align == EditDeleteButtonCell.ALIGN_ICON) {
            rendererPanel.add(rendererDeleteButton, new GridBagConstraints(1,
                    0,
                    1,
                    1,
                    0.0D,
                    0.0D,
                    GridBagConstraints.CENTER,
                    GridBagConstraints.NONE,
                    new Insets(0, 1, 0, 2),
                    0,
                    0));
        } else {
            rendererPanel.add(rendererDeleteButton, new GridBagConstraints(0,
                    1,
                    1,
                    1,
                    0.0D,
                    0.0D,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE,
                    new Insets(2, 1, 2, 1),
                    0,
                    0));
        }

        //create the panel and the buttons for the editor
        editorPanel = new JPanel();
        // The editor pair repeats the renderer's sizes and placement, so the cell looks the same
        // when it switches from painted to edited.
        editorPanel.setLayout(new GridBagLayout());

        // No tooltip is set on the editor buttons here; getTableCellRendererComponent copies the
        // current texts onto them on every render.
        editorEditButton = iconSmall ? new JButton(new ImageIcon("./images/buttons/Pencil.png")) : new JButton(
                new ImageIcon("./images/buttons/Pencil.png"));
        // Clicks on this button and the delete button reach actionPerformed.
        editorEditButton.addActionListener(this);
        editorEditButton.setFocusPainted(false);
        editorEditButton.setPreferredSize(new Dimension(20, 17));
        editorEditButton.setOpaque(false);
        editorEditButton.setBorder(new EmptyBorder(2, 0, 0, 0));
        editorEditButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        editorEditButton.setContentAreaFilled(false);

        editorDeleteButton = new JButton(new ImageIcon("./images/buttons/Cross.png"));
        editorDeleteButton.addActionListener(this);
        editorDeleteButton.setFocusPainted(false);
        editorDeleteButton.setPreferredSize(new Dimension(20, 17));
        editorDeleteButton.setOpaque(false);
        editorDeleteButton.setBorder(new EmptyBorder(0, 0, 2, 0));
        editorDeleteButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        editorDeleteButton.setContentAreaFilled(false);

        if (align == EditDeleteButtonCell.ALIGN_ICON) {
            editorPanel.add(editorEditButton, new GridBagConstraints(0,
                    0,
                    1,
                    1,
                    0.0D,
                    0.0D,
                    GridBagConstraints.CENTER,
                    GridBagConstraints.NONE,
                    new Insets(0, 2, 0, 1),
                    0,
                    0));
        } else {
            editorPanel.add(editorEditButton, new GridBagConstraints(0,
                    0,
                    1,
                    1,
                    0.0D,
                    0.0D,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE,
                    new Insets(2, 1, 2, 1),
                    0,
                    0));
        }

        if (align == EditDeleteButtonCell.ALIGN_ICON) {
            editorPanel.add(editorDeleteButton, new GridBagConstraints(1,
                    0,
                    1,
                    1,
                    0.0D,
                    0.0D,
                    GridBagConstraints.CENTER,
                    GridBagConstraints.NONE,
                    new Insets(0, 1, 0, 2),
                    0,
                    0));
        } else {
            editorPanel.add(editorDeleteButton, new GridBagConstraints(0,
                    1,
                    1,
                    1,
                    0.0D,
                    0.0D,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE,
                    new Insets(1, 1, 2, 1),
                    0,
                    0));
        }

        // Runs after placement, so in text mode the 100-by-17 preferred sizes set here replace the
        // 20-by-17 ones; all four buttons get labels and black text.
        if (align == EditDeleteButtonCell.ALIGN_TEXT) {
            editorEditButton.setText(discount ? "edit(%)" : "edit");
            rendererEditButton.setText(discount ? "edit(%)" : "edit");
            editorDeleteButton.setText("delete");
            rendererDeleteButton.setText("delete");

            editorEditButton.setForeground(Color.black);
            rendererEditButton.setForeground(Color.black);
            editorDeleteButton.setForeground(Color.BLACK);
            rendererDeleteButton.setForeground(Color.BLACK);

            editorEditButton.setPreferredSize(new Dimension(100, 17));
            editorDeleteButton.setPreferredSize(new Dimension(100, 17));

            rendererDeleteButton.setPreferredSize(new Dimension(100, 17));
            rendererEditButton.setPreferredSize(new Dimension(100, 17));

        }

        //set this to be the renderer for our cells
        TableColumnModel columnModel = table.getColumnModel();
        // Both panels are then shared by every row of this column.
        columnModel.getColumn(column).setCellRenderer(this);
        columnModel.getColumn(column).setCellEditor(this);

    }

    /**
     * Leaves discount at its false default, so the tooltips stay at their defaults and the
     * text-mode edit label is "edit".
     */
    public EditDeleteButtonCell(SBJTable table,
            int column,
            int align,
            boolean iconSmall) {

        this.table = table;

        this.align = align;

        rendererPanel = new JPanel() {
            @Override
            public String getToolTipText(MouseEvent e) {
                if (rendererEditButton.getBounds().contains(e.getPoint())) {
                    return rendererEditButton.getToolTipText();
                }
                if (rendererDeleteButton.getBounds().contains(e.getPoint())) {
                    return rendererDeleteButton.getToolTipText();
                }
                return "";
            }
        };

        rendererPanel.setLayout(new GridBagLayout());

        rendererEditButton = iconSmall ? new JButton(new ImageIcon("./images/buttons/Pencil.png")) : new JButton(
                new ImageIcon("./images/buttons/Pencil.png"));
        rendererEditButton.setFocusPainted(false);
        rendererEditButton.setPreferredSize(new Dimension(20, 17));
        rendererEditButton.setToolTipText(editTooltip);
        rendererEditButton.setOpaque(false);
        rendererEditButton.setBorder(new EmptyBorder(2, 0, 0, 0));
        rendererEditButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        rendererEditButton.setContentAreaFilled(false);

        if (align == EditDeleteButtonCell.ALIGN_ICON) {
            rendererPanel.add(rendererEditButton, new GridBagConstraints(0,
                    0,
                    1,
                    1,
                    0.0D,
                    0.0D,
                    GridBagConstraints.CENTER,
                    GridBagConstraints.NONE,
                    new Insets(0, 2, 0, 1),
                    0,
                    0));
        } else {
            rendererPanel.add(rendererEditButton, new GridBagConstraints(0,
                    0,
                    1,
                    1,
                    0.0D,
                    0.0D,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE,
                    new Insets(2, 1, 2, 1),
                    0,
                    0));
        }

        rendererDeleteButton = new JButton(new ImageIcon("./images/buttons/Cross.png"));
        rendererDeleteButton.setFocusPainted(false);
        rendererDeleteButton.setPreferredSize(new Dimension(20, 17));
        rendererDeleteButton.setToolTipText(deleteTooltip);
        rendererDeleteButton.setOpaque(false);
        rendererDeleteButton.setBorder(new EmptyBorder(0, 0, 2, 0));
        rendererDeleteButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        rendererDeleteButton.setContentAreaFilled(false);

        if (align == EditDeleteButtonCell.ALIGN_ICON) {
            rendererPanel.add(rendererDeleteButton, new GridBagConstraints(1,
                    0,
                    1,
                    1,
                    0.0D,
                    0.0D,
                    GridBagConstraints.CENTER,
                    GridBagConstraints.NONE,
                    new Insets(0, 1, 0, 2),
                    0,
                    0));
        } else {
            rendererPanel.add(rendererDeleteButton, new GridBagConstraints(0,
                    1,
                    1,
                    1,
                    0.0D,
                    0.0D,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE,
                    new Insets(2, 1, 2, 1),
                    0,
                    0));
        }

        //create the panel and the buttons for the editor
        editorPanel = new JPanel();
        editorPanel.setLayout(new GridBagLayout());

        editorEditButton = iconSmall ? new JButton(new ImageIcon("./images/buttons/Pencil.png")) : new JButton(
                new ImageIcon("./images/buttons/Pencil.png"));
        editorEditButton.addActionListener(this);
        editorEditButton.setFocusPainted(false);
        editorEditButton.setPreferredSize(new Dimension(20, 17));
        editorEditButton.setOpaque(false);
        editorEditButton.setBorder(new EmptyBorder(2, 0, 0, 0));
        editorEditButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        editorEditButton.setContentAreaFilled(false);

        editorDeleteButton = new JButton(new ImageIcon("./images/buttons/Cross.png"));
        editorDeleteButton.addActionListener(this);
        editorDeleteButton.setFocusPainted(false);
        editorDeleteButton.setPreferredSize(new Dimension(20, 17));
        editorDeleteButton.setOpaque(false);
        editorDeleteButton.setBorder(new EmptyBorder(0, 0, 2, 0));
        editorDeleteButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        editorDeleteButton.setContentAreaFilled(false);

        if (align == EditDeleteButtonCell.ALIGN_ICON) {
            editorPanel.add(editorEditButton, new GridBagConstraints(0,
                    0,
                    1,
                    1,
                    0.0D,
                    0.0D,
                    GridBagConstraints.CENTER,
                    GridBagConstraints.NONE,
                    new Insets(0, 2, 0, 1),
                    0,
                    0));
        } else {
            editorPanel.add(editorEditButton, new GridBagConstraints(0,
                    0,
                    1,
                    1,
                    0.0D,
                    0.0D,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE,
                    new Insets(2, 1, 2, 1),
                    0,
                    0));
        }

        if (align == EditDeleteButtonCell.ALIGN_ICON) {
            editorPanel.add(editorDeleteButton, new GridBagConstraints(1,
                    0,
                    1,
                    1,
                    0.0D,
                    0.0D,
                    GridBagConstraints.CENTER,
                    GridBagConstraints.NONE,
                    new Insets(0, 1, 0, 2),
                    0,
                    0));
        } else {
            editorPanel.add(editorDeleteButton, new GridBagConstraints(0,
                    1,
                    1,
                    1,
                    0.0D,
                    0.0D,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE,
                    new Insets(1, 1, 2, 1),
                    0,
                    0));
        }

        if (align == EditDeleteButtonCell.ALIGN_TEXT) {
            editorEditButton.setText(this.discount ? "edit(%)" : "edit");
            rendererEditButton.setText(this.discount ? "edit(%)" : "edit");
            editorDeleteButton.setText("delete");
            rendererDeleteButton.setText("delete");

            editorEditButton.setForeground(Color.black);
            rendererEditButton.setForeground(Color.black);
            editorDeleteButton.setForeground(Color.BLACK);
            rendererDeleteButton.setForeground(Color.BLACK);

            editorEditButton.setPreferredSize(new Dimension(100, 17));
            editorDeleteButton.setPreferredSize(new Dimension(100, 17));

            rendererDeleteButton.setPreferredSize(new Dimension(100, 17));
            rendererEditButton.setPreferredSize(new Dimension(100, 17));

        }

        //set this to be the renderer for our cells
        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn(column).setCellRenderer(this);
        columnModel.getColumn(column).setCellEditor(this);

    }

    /**
     * Icon-mode cell whose buttons show the given icons instead of the pencil and cross, with
     * their own tooltips. Both icons must be non-null because their heights size the buttons: each
     * button becomes 20 wide and two pixels taller than its icon, so a 16-pixel icon gives 20 by
     * 18.
     */
    public EditDeleteButtonCell(SBJTable table,
            int column,
            ImageIcon editIcon,
            ImageIcon deleteIcon) {
        this(table, column);

        // Changing the fields after delegation is enough, since the renderer copies them onto all
        // four buttons on each render.
        editTooltip = "Vizualizare factura";
        deleteTooltip = "Vizualizare chitante";

        rendererEditButton.setIcon(editIcon);
        rendererEditButton.setText("");
        // Minimum and preferred sizes are both set, so GridBagLayout keeps this size even when the
        // cell is narrower than preferred.
        rendererEditButton.setMinimumSize(new Dimension(20, editIcon.getIconHeight() + 2));
        rendererEditButton.setPreferredSize(new Dimension(20, editIcon.getIconHeight() + 2));

        rendererDeleteButton.setIcon(deleteIcon);
        rendererDeleteButton.setDisabledIcon(null);
        rendererDeleteButton.revalidate();
        rendererDeleteButton.setText("");
        rendererDeleteButton.setMinimumSize(new Dimension(20, deleteIcon.getIconHeight() + 2));
        rendererDeleteButton.setPreferredSize(new Dimension(20, deleteIcon.getIconHeight() + 2));

        editorEditButton.setIcon(editIcon);
        editorEditButton.setText("");
        editorEditButton.setMinimumSize(new Dimension(20, editIcon.getIconHeight() + 2));
        editorEditButton.setPreferredSize(new Dimension(20, editIcon.getIconHeight() + 2));

        editorDeleteButton.setIcon(deleteIcon);
        editorDeleteButton.setDisabledIcon(null);
        editorDeleteButton.revalidate();
        editorDeleteButton.setText("");
        editorDeleteButton.setMinimumSize(new Dimension(20, deleteIcon.getIconHeight() + 2));
        editorDeleteButton.setPreferredSize(new Dimension(20, deleteIcon.getIconHeight() + 2));

    }

    /**
     * Called for each painted cell of the column. It always returns the one shared rendererPanel
     * after restyling it, so anything set for the previous row has to be overwritten each time.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {
        // This is how later changes to editTooltip and deleteTooltip reach both button pairs.
        rendererEditButton.setToolTipText(editTooltip);
        rendererDeleteButton.setToolTipText(deleteTooltip);

        editorEditButton.setToolTipText(editTooltip);
        editorDeleteButton.setToolTipText(deleteTooltip);

        // Selected rows take the table's selection colours. Other rows use the look-and-feel's
        // alternating colours when both keys hold a Color, with row 0 counting as even, and
        // otherwise the table's own colours.
        if (isSelected) {
            rendererPanel.setForeground(table.getSelectionForeground());
            rendererPanel.setBackground(table.getSelectionBackground());
        } else {
            if (UIManager.get("Table.evenRowColor") instanceof Color
                    && UIManager.get("Table.oddRowColor") instanceof Color) {
                Color rc = (row % 2 == 0) ? (Color) UIManager.get("Table.evenRowColor") : (Color) UIManager
                        .get("Table.oddRowColor");
                rendererPanel.setForeground(special ? new Color(255, 254, 211) : rc);
                rendererPanel.setBackground(special ? new Color(255, 254, 211) : rc);
            } else {
                rendererPanel.setForeground(table.getForeground());
                rendererPanel.setBackground(table.getBackground());
            }
        }

        // Text mode stacks two 17-pixel buttons, so the row needs 17 + 17 + 3 = 37 pixels; a row
        // whose custom height is lower is set to 37 and repainted through the model. The casts
        // require an SBJTable with an AbstractTableModel. The comparison stops the update from
        // firing once the stored height meets the minimum.
        if (align == ALIGN_TEXT) {
            int minRowHeight = (int) (editorDeleteButton.getPreferredSize().getHeight()
                    + editorEditButton.getPreferredSize().getHeight() + 3);
            if (((SBJTable) table).getCustomRowHeight(row, column) < minRowHeight) {
                ((SBJTable) table).setCustomRowHeight(minRowHeight, row, column);
                ((AbstractTableModel) table.getModel()).fireTableRowsUpdated(row, row);
            }
        }

        return rendererPanel;
    }

    /**
     * The cell being edited is in the row just clicked, so the editor panel always takes the
     * selection colours; value, row and column are ignored.
     */
    @Override
    public Component getTableCellEditorComponent(JTable table,
            Object value,
            boolean isSelected,
            int row,
            int column) {
        editorPanel.setForeground(table.getSelectionForeground());
        editorPanel.setBackground(table.getSelectionBackground());

        return editorPanel;
    }

    /**
     * When editing stops, JTable passes this value to the model's setValueAt for the edited cell,
     * so the model receives an empty string after every click.
     */
    @Override
    public Object getCellEditorValue() {
        return "";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Editing is stopped before the callback so the editor panel is taken out of the cell
        // first, and the table is no longer editing when onEditClicked or onDeleteClicked runs.
        fireEditingStopped();
        if (e.getSource().equals(editorEditButton)) {
            // A click on the edit button runs onEditClicked, and a click on the delete button
            // runs onDeleteClicked. Callers depend on this mapping.
            table.onEditClicked();
        }
        // Checked separately rather than with else, but only one of the two buttons can be the
        // source.
        if (e.getSource().equals(editorDeleteButton)) {
            table.onDeleteClicked();
        }
    }

    /**
     * Returns the editor button, the one that receives clicks; changes to it do not reach the
     * painted renderer button.
     */
    public JButton getDeleteButton() {
        return editorDeleteButton;
    }

    public JButton getEditButton() {
        return editorEditButton;
    }

}
