/*
 * Renders a payment-status cell as small HTML text reading cancelled, paid, partial or unpaid. An
 * overdue line is added to unpaid and partial when the flag is set. Amounts, flags and tooltip are
 * fixed at construction and the cell value passed in is ignored, so one renderer instance shows
 * the same status in every cell it draws.
 */
package brivomex.swingutils;

import java.awt.Color;

import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class PaymentCellRenderer extends javax.swing.JLabel implements javax.swing.table.TableCellRenderer
{
    private java.math.BigDecimal amountDue = java.math.BigDecimal.ZERO;
    private java.math.BigDecimal amountPaid = java.math.BigDecimal.ZERO;
    private boolean overdue = false;
    private String tooltip = "";
    private boolean cancelled = false;

    public PaymentCellRenderer(boolean cancelled,java.math.BigDecimal needsToBePaid,java.math.BigDecimal isPaid, boolean overdue, String tooltip)
    {
        amountDue = needsToBePaid;
        amountPaid = isPaid;
        this.overdue = overdue;
        this.tooltip = tooltip;
        this.cancelled = cancelled;
    }
    
    public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        setBorder(new EmptyBorder(1, 2, 1, 2));

        // Selected rows take the table's selection colors. Otherwise the UIManager's even and odd
        // row colors alternate by row index when set, else the table's own colors are used.
        if (isSelected)
        {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        }
        else if(UIManager.get("Table.evenRowColor") instanceof Color && UIManager.get("Table.evenRowColor") instanceof Color)
        {
            Color rc = row%2 == 0? (Color)UIManager.get("Table.evenRowColor") : (Color)UIManager.get("Table.oddRowColor");
            setForeground(rc);
            setBackground(rc);
        }
        else
        {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        
        if(!cancelled)
        {
            // BigDecimal.compareTo ignores scale, so 100.0 and 100.00 count as equal and show
            // paid. Examples with 100 due: 100 paid is paid, 40 is partial and 0 is unpaid.
            int compare = amountPaid.compareTo(amountDue);

            if(compare == 1)
            {
                // This branch means more was paid than is due. A negative amount due shows unpaid,
                // e.g. 5 owed back with 0 paid; any other overpayment shows as paid.
                if(amountDue.compareTo(java.math.BigDecimal.ZERO) == -1)
                {
                    
                    setText("<html><center><p style=\"color:black;font-size:8px;\">unpaid</p>"+(overdue?"<p style=\"margin-top:-5;color:red;font-size:8px;\">overdue</p></center></html>":"</p></center></html>"));
                }
                else{
                    setText("<html><center><center><p style=\"color:#079D46;font-size:8px;\">paid</p></center></html>");
                    setForeground(new Color(7,157,70));
                }

            }
            else if(compare == 0)
            {
                setText("<html><center><center><p style=\"color:#079D46;font-size:8px;\">paid</p></center></html>");
                setForeground(new Color(7,157,70));
            }
            else if(amountPaid.compareTo(java.math.BigDecimal.ZERO) == 0)
            {
                setText("<html><center><p style=\"color:black;font-size:8px;\">unpaid</p>"+(overdue?"<p style=\"margin-top:-5;color:red;font-size:8px;\">overdue</p></center></html>":"</p></center></html>"));
            }
            else if(compare == -1)
            {
                setText("<html><center><p style=\"color:#E67640;font-size:8px;\">partial</p>"+(overdue?"<p style=\"margin-top:-5;color:red;font-size:8px;\">overdue</p></center></html>":"</p></center></html>"));

            }
            setToolTipText(tooltip);        
    }
    else
    {
        setText("<html><center><p style=\"color:red;font-size:8px;\">cancelled</p></center>");
        setToolTipText("cancelled");
    }
        
        // A JLabel paints its background only when opaque, so the row colors need this.
        setOpaque(true);
        setHorizontalAlignment(CENTER);
        return this;
    }
}
