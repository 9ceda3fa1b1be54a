/*
 * Base dialog for paged, sortable report tables. A subclass supplies the table model, the table
 * and a center panel, then calls showResults. showResults builds the results panel, starts a
 * background load and shows a busy panel in its place. The table turns the model's busy flag into
 * a "tableBusyLoading" property change, and propertyChange then shows the results, or the
 * no-results panel when no rows came back. Header clicks sort the model's record list through
 * HeaderListener, and onLoadFinished reapplies that sort after each load, while table actions
 * reach the overridable onRow hooks.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeSet;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.frames.records.Record;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.DoubleClickActionListener;
import brivomex.swingutils.JPanelBusyTable;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.MultiLineCellRenderer;
import brivomex.swingutils.PMJPanel;
import brivomex.swingutils.SBAbstractTableModel;
import brivomex.swingutils.SBDate;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.SBTableUtilities;
import brivomex.swingutils.SortButtonRenderer;
import brivomex.util.AlphanumCompare;

/**
 * Subclasses must assign tableModel, reportTable and centerPanel before calling showResults, which
 * dereferences all three.
 */
public abstract class JDialogBaseReport extends JDialog implements PropertyChangeListener{
    
    private static final long serialVersionUID = -6174148677619604032L;

    protected PMJPanel resultsPanel;

    protected ReportTable reportTable;
    protected ReportTableModel tableModel;
    protected SortButtonRenderer headerRenderer;
    protected JPanel centerPanel;
    /**
     * Added to centerPanel next to the results panel; propertyChange shows one or the other
     * depending on whether the model is loading.
     */
    protected JPanelBusyTable busyPanel = new JPanelBusyTable();

    protected JPanel resultsContainer;

    protected JPanelNoResults noResultsPanel;
    public TreeSet<Integer> selectedIndexes = new TreeSet<Integer>();
    protected HeaderListener headerListener;
    protected LabelGlassPane glassPane = new LabelGlassPane();

    /**
     * Both totals flags go to the PMJPanel constructor and also make getValueAt return empty text
     * for rows past the data list.
     */
    boolean documentsTotal = false;
    public String totalText = "";
    private boolean productsTotal=false;

    public JDialogBaseReport(Frame owner, boolean modal) {
        super(owner, modal);
        initWindow();
    }

    public JDialogBaseReport(Dialog owner, boolean modal) {
        super(owner, modal);
        initWindow();
    }

    /**
     * Sizes the dialog from the screen. A 1024-wide screen gets 1000 pixels by 95 percent of the
     * height, and any other width gets 99 percent of each side. So 1920x1080 gives 1900x1069, and
     * 1024x768 gives 1000x729. It also puts the shared label glass pane on the root pane.
     */
    private void initWindow() {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

        if (dim.width == 1024) {
            setPreferredSize(new Dimension(1000, (dim.height * 95) / 100));
        } else if (dim.width > 1280) {
            setPreferredSize(new Dimension((dim.width * 99) / 100, (dim.height * 99) / 100));
        } else {
            setPreferredSize(new Dimension((dim.width * 99) / 100, (dim.height * 99) / 100));
        }

        JRootPane pane = SwingUtilities.getRootPane(this);
        pane.setGlassPane(glassPane);
       
    }

    /**
     * productsTotal must be stored before showResults runs, because showResults passes it to the
     * PMJPanel constructor.
     */
    public void showResultsWithTotals(JPanel jpresults, JPanelNoResults jpnoresults, boolean documentsTotal,boolean productsTotal) {
        this.productsTotal=productsTotal;
        showResults(jpresults,jpnoresults,documentsTotal);
    }
    
/**
 * Creates the results panel for the current table model, sets up the sortable header
 * and wraps the content pane in a scroll pane
 * @param jpresults
 * @param jpnoresults
 * @param documentsTotal
 */
    
    public void showResults(JPanel jpresults, JPanelNoResults jpnoresults,boolean documentsTotal) {
        this.documentsTotal=documentsTotal;
        // The totals flags and totalText are read at this point, so they must be set before the
        // call.
        resultsPanel = new PMJPanel(tableModel, reportTable, jpnoresults, documentsTotal,productsTotal,totalText);
        // Starts loading; the table reports progress as tableBusyLoading property changes, which
        // reach propertyChange once this dialog is added as a listener below.
        tableModel.loadInBackground();
        

        // A double click on a row acts like the view action and ends in onRowView with the
        // selected row.
        reportTable.addDoubleClickListener(new DoubleClickActionListener(-1) {

            @Override
            public void actionPerformed(ActionEvent e) {
                reportTable.onViewClicked();
            }
        });
       

        	centerPanel.add(resultsPanel);
        	centerPanel.add(busyPanel);
        	
      

        reportTable.addPropertyChangeListener(this);

        reportTable.applyPreferredColumnWidths();
        
        headerRenderer = new SortButtonRenderer();
        // The last column is skipped and keeps its default header; HeaderListener.sortColumn also
        // refuses to sort it.
        for (int i = 0; i < reportTable.getColumnCount() - 1; i++) {
            reportTable.getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
        }
        headerListener = new HeaderListener(reportTable.getTableHeader(), headerRenderer);
        reportTable.getTableHeader().addMouseListener(headerListener);
        
        this.resultsContainer = jpresults;
        this.noResultsPanel=jpnoresults;
        
        // Starts in the loading state: busy panel shown, results and header hidden until
        // propertyChange sees loading end.
        busyPanel.setVisible(true);
        resultsPanel.revalidate();
        resultsPanel.setVisible(false);
        reportTable.getTableHeader().setVisible(false);
        
        // The content pane must be a JPanel for this cast. It is wrapped in a scroll pane with a
        // 30-pixel scroll step, so the whole dialog content can scroll.
        JPanel main=(JPanel) this.getContentPane();
        JScrollPane mainJsp=new JScrollPane(main);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.setContentPane(mainJsp);
        
    }

    /**
     * Displays or hides the NoResultsPanel depending on the 'areResults' boolean
     * and updates the visibility of the results panel
     * @param areResults
     */
    public void updateResultsVisibility(boolean areResults) {
        // Does nothing until showResults has stored both panels; after that the results panel
        // decides its own visibility.
        if (resultsContainer==null || noResultsPanel==null){
            return;
        }
        
        noResultsPanel.setVisible(!areResults);
        resultsPanel.updateVisibility();
    }
    
    /**
     * Report table with custom cell renderers, built on {@link SBJTable}
     */
    protected class ReportTable extends SBJTable {

        public ReportTable(JPanel panel) {
            super(panel);
        }
        
        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            // Every column except the last gets a new CellLabel on each call, and the last column
            // uses what SBJTable provides. The count compared is the model's visible count, with
            // hidden columns excluded.
            if (column != getModel().getColumnCount() - 1) {
                return new CellLabel();
          } else {
                return super.getCellRenderer(row, column);
             }
       }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            return super.getCellEditor(row, column);
        }

        @Override
        public void onDeleteClicked() {
            // Each action passes the selected view row to the matching dialog hook; JTable reports
            // -1 when no row is selected, so hooks receive -1 then.
            JDialogBaseReport.this.onRowDelete(getSelectedRow());
            
        }

        @Override
        public void onEditClicked() {
            JDialogBaseReport.this.onRowEdit(getSelectedRow());
        }

        @Override
        public void onViewClicked() {
            JDialogBaseReport.this.onRowView(getSelectedRow());
        }

        @Override
        public void onPayOrConvertClicked() {
            JDialogBaseReport.this.onRowPayOrConvert(getSelectedRow());
        }

        @Override
        public void onCopyClicked() {
            JDialogBaseReport.this.onRowCopy(getSelectedRow());
        }

        @Override
        public void onDeliveryNoteClicked() {
            JDialogBaseReport.this.onRowDeliveryNote(getSelectedRow());
        }

        @Override
        public void tableChanged(TableModelEvent event) {
            super.tableChanged(event);
            // No event is fired while the dialog's model field is still null.
            SBAbstractTableModel tableModel = JDialogBaseReport.this.tableModel;
            if (JDialogBaseReport.this.tableModel == null) {
                return;
            }

            // Reports the model's busy flag as a boolean property change; the two directions let
            // propertyChange tell the start of loading from its end.
            if (tableModel.isBusyLoading()) {
                firePropertyChange("tableBusyLoading", false, true);
            } else {
                firePropertyChange("tableBusyLoading", true, false);
            }

        }
       
        @Override
        public void applyPreferredColumnWidths() {
            SBAbstractTableModel tableModel = JDialogBaseReport.this.tableModel;
            if (tableModel == null) {
                return;
            }
            if (tableModel.getPreferredColumnWidths() == null) {
                return;
            }

            // Widths are stored per model column, so each view column is mapped through
            // getRealCol; with column 2 hidden, view column 2 takes the width at index 3.
            for (int i = 0; i < getColumnCount(); i++) {

                int realCol = JDialogBaseReport.this.tableModel.getRealCol(i);
                getColumnModel().getColumn(i).setPreferredWidth(tableModel.getPreferredColumnWidths()[realCol]);
            }
        }
    }

    public abstract class ReportTableModel extends SBAbstractTableModel {

        private static final long serialVersionUID = -6267704355159236364L;
        /**
         * The length of dbColumnNames also marks where each record's id sits in its values array,
         * see getRowId and getIndex.
         */
        private String tableName;//type of report/table
        private String idName;
        private String[] dbColumnNames;
        public String whereClause = "";
        /**
         * Model column indexes hidden from the view; column counts, names, values and widths all
         * skip them through getRealCol.
         */
        public TreeSet<Integer> hiddenColumns = new TreeSet<Integer>();
        private String query = null;
        boolean sortPushed = false;
        boolean exporting = false;
        
        public ReportTableModel(String[] columnNames, String[] columns,int[] preferredColumnWidths, String table, String id) {
            this.columnNames = columnNames;
            this.dbColumnNames = columns;
            this.tableName=table;
            this.idName=id;
            this.preferredColumnWidths=preferredColumnWidths;

        }
        
        public ReportTableModel(String[] columnNames, String[] columns,int[] preferredColumnWidths, String table, String id,String query) {
            this(columnNames,columns,preferredColumnWidths,table,id);
            this.query=query;
        }

        /**
         * Converts a visible column index to a model index by counting hidden columns before it.
         * Take hidden {1, 3} and col 2. At i=1 the column is hidden, so realCol becomes 3. i=2 is
         * not hidden and the loop ends at 3. The trailing while then steps past hidden 3 to 4.
         * Index 0 is always checked, so col 0 maps to 1 when 0 is hidden.
         */
        public int getRealCol(int col) {
            int realCol = col;
            int i = 0;
            do {
                if (hiddenColumns.contains(i)) {
                    realCol++;
                }
            } while (++i < realCol);
            while (hiddenColumns.contains(realCol)) {
                realCol++;
            }

            return realCol;
        }
               
        public int getRealSize(){
            return rows.size();

        }

        @Override
        public boolean isCellEditable(int row, int col) {
           // Only the last column is editable; all data cells are read-only.
           return (col==this.getColumnCount()-1?true:false);
        }

        @Override
        public Object getValueAt(int row, int col) {
            // With a totals flag on, indexes past the data list return empty text instead of
            // failing in rows.get.
            if(JDialogBaseReport.this.documentsTotal || JDialogBaseReport.this.productsTotal){
                if(row>rows.size()-1)
                    return "";
            }
            
                  
            // The last column carries no data. Model column 0 is the 1-based row number, so model
            // column c reads record value c-1; with nothing hidden, view column 3 returns
            // values[2].
            if (col == getColumnCount() - 1) {//on the last vertical column
                return "";
            }else{
                
                col = getRealCol(col);
                
                    if (col == 0) {
                            return row + 1;
                    }
                
                return rows.get(row).getValueAt(col - 1);
            }
        }

        @Override
        public abstract ArrayList<Record> getData();

        @Override
        public int getColumnCount() {
            // Hidden columns are subtracted here, so the table never builds columns for them.
            return super.getColumnCount() - hiddenColumns.size();
        }

        @Override
        public String getColumnName(int col) {
            col = getRealCol(col);
            return super.getColumnName(col);
        }

        /**
         * The id is the Integer stored right after the database columns: with five column names it
         * is row[5].
         */
        public int getRowId(Object[] row) {
            return (Integer) row[getDBColumnCount()];
        }
        
        public String getTableName(){
            return tableName;
        }
        
        public String getIdName(){
            return idName;
        }
        
        public String[] getDBColumnNames() {
            return dbColumnNames;
        }
        
        /**
         * Both mutators refresh through the dialog's tableModel field; addRow also sends the
         * results panel back to its first page.
         */
        public void removeRow2(int row){
            rows.remove(row);
            tableModel.refresh();
        }

        public void addRow(Record row) {
            rows.add(row);
           tableModel.refresh();
            resultsPanel.resetToFirstPage();

        }
      
        
        public void setSearchWhereClause(String wc) {
            this.whereClause = wc;
        }

        public String getWhereClause() {
            return whereClause;
        }

        public int getDBColumnCount() {
            return dbColumnNames.length;
        }
        
        public Record getRow(int index){
            return rows.get(index);
        }
        
        @Override
        public void replaceRow(Record record, int index) {
            // An index of -1, which getIndex returns for an unknown id, is ignored. Otherwise the
            // record is replaced in place and only that row is announced as updated.
            if (index == -1) {
                return;
            }
            rows.remove(index);
            rows.add(index, record);
            fireTableRowsUpdated(index, index);
        }
        
  /**
   * Sorts the record list in place by a visible column. Column 0, the row-number column, and
   * non-positive indexes leave the order unchanged, though sortPushed is still set.
   */
  public void sortByColumn(final int column, final boolean isAscent) {
    sortPushed = true;
    final int col = column > 0 ? getRealCol(column) : 0;
    if (col == 0) {
        return;
    }
    Collections.sort(rows, new Comparator() {
        public int compareRecords(Record row1, Record row2){
            if(row1 instanceof Record && row2 instanceof Record){
                // Model column c holds record value c-1, since model column 0 is the row number.
                int newCol = col -1;//because it uses the position from the table
                if (newCol < 0){
                    return 0;
                }
                Object val1 = row1.values[newCol];
                Object val2 = row2.values[newCol];
                
                //we have to cast once we have detected the type of the object
                
                int compareValue = 0;
                if (val1 instanceof BigDecimal && val2 instanceof BigDecimal) {
                    BigDecimal bdVal1 = (BigDecimal) val1, bdVal2 = (BigDecimal) val2;
                    compareValue = bdVal1.compareTo(bdVal2);
                } else if (val1 instanceof Integer && val2 instanceof Integer) {
                    compareValue = ((Integer) val1).compareTo((Integer) val2);
                } else if (val1 instanceof String && val2 instanceof String && ((String) val1).contains("%") && ((String) val2).contains("%")) {

                    // Two strings that both contain a percent sign are compared as whole numbers
                    // after removing '%', ':' and spaces. So '12 %' against '5 %' becomes 12
                    // against 5, and 5 comes first ascending. Text that still fails to parse, such
                    // as one with a decimal point, falls back to alphanumeric order.
                    try {
                        String sVal1 = (String) val1;
                        sVal1 = sVal1.replace("%", "");
                        sVal1 = sVal1.replace(":", "");
                        sVal1 = sVal1.replace(" ", "");
                        String sVal2 = (String) val2;
                        sVal2 = sVal2.replace("%", "");
                        sVal2 = sVal2.replace(":", "");
                        sVal2 = sVal2.replace(" ", "");

                        BigInteger biVal1 = new BigInteger(sVal1);
                        BigInteger biVal2 = new BigInteger(sVal2);
                        
                        
                        compareValue = biVal1.compareTo(biVal2);

                    } catch (Exception ex) {
                        compareValue = AlphanumCompare.compareValues(val1, val2);
                    }
                } else if (val1 instanceof SBDate && val2 instanceof SBDate) { //Both dates
                    // In ascending order, isLinie dates come before ordinary ones and tie with
                    // each other; two ordinary ones compare as Dates.
                    if(((SBDate) val1).isLinie() && ((SBDate) val2).isLinie()){
                        compareValue = 0;
                    }else if (((SBDate) val1).isLinie() && !((SBDate) val2).isLinie()) {
                        compareValue=-1;

                    } else if (!((SBDate) val1).isLinie() && ((SBDate) val2).isLinie()) {
                        compareValue=1;
                    } else if(!((SBDate) val1).isLinie() && !((SBDate) val2).isLinie()){
                        compareValue=((Date) val1).compareTo((Date) val2);
                    }
                    
                } else if (val1 instanceof Date && val2 instanceof Date) {//both dates
                    // An SBDate paired with a plain Date is compared alphanumerically; two plain
                    // Dates compare by time.
                    if(val1 instanceof SBDate || val2 instanceof SBDate){
                        compareValue=AlphanumCompare.compareValues(val1, val2);
                    }else{
                         compareValue=((Date) val1).compareTo((Date) val2);
                    }
                } else {
                    compareValue = AlphanumCompare.compareValues(val1, val2);
                }
                // Only the primary comparison follows isAscent. Ties fall back to getExtraSortAsc
                // compared in reverse, so equal values keep larger-first order in both directions.
                if (compareValue != 0) {
                    return isAscent ? compareValue : -compareValue;
                } 
                
                else {
                    Integer id1 = row1.getExtraSortAsc();
                    Integer id2 = row2.getExtraSortAsc();
                    return id1.compareTo(id2) * (-1);
                }
                
            }else{
                return 0;
            }
        }
        @Override
        public int compare(Object x0, Object x1) {
            return compareRecords((Record)x0, (Record)x1);
        }
    });
}
       
        /**
         * Linear search for the record whose Integer at index getDBColumnCount equals id; it is
         * unboxed, so the match is by value, and -1 means no record matched.
         */
        public int getIndex(int id) {
  
            for (int i = 0; i < this.rows.size(); i++) {
                Object[] row = this.rows.get(i).values;
                if ((Integer) row[getDBColumnCount()] == id) {
                    return i;
                }

            }

            return -1;

        }

        @Override
        public void onLoadFinished() {
            // After a load, this reapplies the first column whose header shows a sort, with DOWN
            // meaning ascending. Nothing happens before showResults creates the header renderer.
            if (JDialogBaseReport.this.headerRenderer == null) {
                return;
            }
            
            for (int i = 0; i < getColumnCount(); i++) {
                if (JDialogBaseReport.this.headerRenderer.getState(i) != SortButtonRenderer.NONE) {
                    boolean isAscent = (JDialogBaseReport.this.headerRenderer.getState(i) == SortButtonRenderer.DOWN);
                    sortByColumn(i, isAscent);
                    break;
                }
            }
        }
        
        
        
        @Override
        public void fireTableChanged(TableModelEvent event) {
            // The results panel receives each change before the table and other model listeners.
            if (resultsPanel != null) {
                resultsPanel.tableChanged(event);
                
            }
            super.fireTableChanged(event);
        }

        public boolean isSortPushed() {
            return sortPushed;
        }

        public void setSortPushed(boolean pushed) {
            this.sortPushed = pushed;
        }

        public void setExporting(boolean exporting) {
            this.exporting = exporting;
        }
    }

    /**
     * Empty hooks called with the selected view row, or -1 when none; subclasses override the
     * actions they support.
     */
    public void onRowEdit(int row) {
    }

    public void onRowDelete(int row) {
    }

    public void onRowView(int row) {
    }

    public void onRowPayOrConvert(int row) {
    }

    public void onRowCopy(int row) {
    }

    public void onRowDeliveryNote(int row) {
    }
    
    public Record getRow(int row) {
        return tableModel.getRow(row);
    }

    public int getRowId(Object[] row) {
        return tableModel.getRowId(row);
    }

    public class BasicMultiLineCellRenderer extends MultiLineCellRenderer {

        public BasicMultiLineCellRenderer(SBJTable t) {
            super(t);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            
            // Null values render as empty text, and the same text is used as the tooltip.
            String text = value == null ? "" : value.toString();
            textPane.setText(text);
            textPane.setFont(UIManager.getFont("Table.font"));
            textPane.setToolTipText(text);
            currentRow = row;
            currentColumn = column;

            if (isSelected) {
                // Replaces the attributes of the paragraph at offset 0 with the pane's named
                // style.
                textPane.getStyledDocument().setParagraphAttributes(0, 0, textPane.getStyle("selected"), true);
                textPane.setBackground(table.getSelectionBackground());
            } else {
                // When the look and feel supplies an even-row color, rows alternate: row 0 and
                // other even rows get Table.evenRowColor, and odd rows get Table.oddRowColor.
                // Otherwise the table background is used.
                if(UIManager.get("Table.evenRowColor") instanceof Color && UIManager.get("Table.evenRowColor") instanceof Color){
                 Color rc = (row % 2 == 0 ? (Color) UIManager.get("Table.evenRowColor") : (Color) UIManager.get("Table.oddRowColor"));
                    
                 textPane.getStyledDocument().setParagraphAttributes(0, 0, textPane.getStyle("notselected"), true);
                 textPane.setBackground(rc);
        }else{
        
                textPane.getStyledDocument().setParagraphAttributes(0, 0, textPane.getStyle("notselected"), true);
                textPane.setBackground(table.getBackground());
            }
            
            }//end else
           
            return textPane;
        }

    }

    public class HeaderListener extends MouseAdapter {

        JTableHeader header;
        SortButtonRenderer renderer;

        HeaderListener(JTableHeader header, SortButtonRenderer renderer) {
            this.header = header;
            this.renderer = renderer;
        }

        @Override
        public void mouseClicked(MouseEvent event) {
            // columnAtPoint returns a view index, or -1 outside any column.
            int col = header.columnAtPoint(event.getPoint());
            sortColumn(col);
        }

        public void sortColumn(int col) {
            int sortCol = header.getTable().convertColumnIndexToModel(col);
            // The guard uses the view index, so the row-number column and the last column never
            // sort; sortByColumn receives the model index.
            if (col == 0 || col == tableModel.getColumnCount() - 1) {
                return;
            }
            renderer.setPressedColumn(col);
            renderer.setSelectedColumn(col);
            header.repaint();
            // An open editor is stopped first, so its value is committed before rows change places
            // under it.
            if (header.getTable().isEditing()) {
                header.getTable().getCellEditor().stopCellEditing();
            }
            
            // The direction is read after the column is selected; DOWN means ascending, the same
            // rule onLoadFinished uses.
            boolean isAscent = (SortButtonRenderer.DOWN == renderer.getState(col));
            tableModel.sortByColumn(sortCol, isAscent);
            // Listeners are told that all data changed, then row heights are recomputed from the
            // default height because rows have moved.
            tableModel.fireTableDataChanged();
            SBTableUtilities.updateRowHeights(reportTable, SBJTable.defaultRowHeight);
            // Only the pressed mark is cleared; the selected column stays, and onLoadFinished
            // reads its state on the next load.
            renderer.setPressedColumn(-1);
            header.repaint();

        }

        /**
         * Clears both the pressed and selected marks and redraws the header.
         */
        public void resetHeader() {
            renderer.setPressedColumn(-1);
            renderer.setSelectedColumn(-1);
            header.revalidate();
            header.repaint();

        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events are ignored while centerPanel is null.
        if (centerPanel == null) {
            return;
        }
        
        // Only the busy property fired by ReportTable.tableChanged is handled; its old and new
        // values tell the start of loading from its end, and other table properties fall through.
        if ("tableBusyLoading".equals(evt.getPropertyName())) {
            if (evt.getOldValue() == Boolean.FALSE && evt.getNewValue() == Boolean.TRUE) {
                busyPanel.setVisible(true);
                resultsPanel.setVisible(false);
                reportTable.getTableHeader().setVisible(false);
            } else if (evt.getOldValue() == Boolean.TRUE && evt.getNewValue() == Boolean.FALSE) {
                busyPanel.setVisible(false);
                resultsPanel.setVisible(true);
                reportTable.getTableHeader().setVisible(true);
                // Once loading ends, an empty model brings up the no-results panel.
                updateResultsVisibility(tableModel.getRowCount()>0);
                  
            }

        }
    }
}
