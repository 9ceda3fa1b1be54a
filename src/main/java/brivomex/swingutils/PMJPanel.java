/*
 * Wraps a JTable in a paging view: the main constructor builds an SBPagingModel over the given
 * table model, sets it as the table's model, and surrounds the table with navigation buttons, a
 * page-number field and a results-per-page field. initComponents creates and lays out the widgets.
 * bindPageSizeListener and bindNavigationListeners then attach the handlers, which need both the
 * table and the paging model to exist. Each handler first stops any open cell edit. It then
 * changes the page offset or page size on the model and resyncs the page fields and button states,
 * with refreshPagingState doing the full resync.
 */
package brivomex.swingutils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;

import brivomex.Common;
import brivomex.swingutils.pm.SBPagingModel;

public class PMJPanel extends javax.swing.JPanel
{

    /**
     * Builds only the widgets. Used alone, this constructor leaves pagingModel and table null and
     * binds no listeners, so the navigation controls have no handlers.
     */
    public PMJPanel()
    {
        initComponents();
    }



    boolean documentsTotal = false;
    String title = "";
    private boolean productsTotal = false;



    /**
     * Order matters here. this() must run first so the panels exist. The table must be stored and
     * pagingModel created before the two bind calls, because both read them.
     */
    public PMJPanel(SBAbstractTableModel sbtm, SBJTable jt, JPanelNoResults jpnr, boolean documentsTotal, boolean productsTotal, String dt)
    {
        this();
        // The wrapped model, the two totals flags and the title all go to the paging model, which
        // supplies the rows the table shows.
        pagingModel = new SBPagingModel(sbtm,documentsTotal,productsTotal,dt);
        
        table = jt;
        noResultsPanel = jpnr;
        this.documentsTotal = documentsTotal;
        this.productsTotal = productsTotal;
        title = dt;
        // The no-results panel is centered, unstretched, in column 0, row 3, the same grid cell
        // initComponents gives the page-size panel.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.fill = GridBagConstraints.NONE;
        gridBagConstraints1.anchor = GridBagConstraints.CENTER;
        gridBagConstraints1.insets = new Insets(0,0,0,0);
        add(noResultsPanel, gridBagConstraints1);
        // With the paging model as its model, the table shows one page of rows; getRealRow maps a
        // row on the page back to the wrapped model.
        jt.setModel(pagingModel);
        bindPageSizeListener();
        bindNavigationListeners();
    }


    /**
     * Public, and setPreferredColumnWidths writes into it directly.
     */
    public SBPagingModel pagingModel;

    /**
     * Created by a field initializer, like pageSizeField. Field initializers run before the
     * no-argument constructor body, so initComponents can already name and place both of them.
     */
    protected javax.swing.JButton applyButton = new javax.swing.JButton("Apply");

    protected javax.swing.JButton firstButton;
    protected javax.swing.JButton nextButton;
    protected javax.swing.JTextField pageCountField;
    protected javax.swing.JTextField pageTotalField;
    protected javax.swing.JTextField totalField;    

    protected javax.swing.JTextField currentPageField;
    protected javax.swing.JLabel emptyLabel;
    protected javax.swing.JButton lastButton;
    protected javax.swing.JLabel pageTotalLabel;
    protected javax.swing.JLabel totalLabel;
    protected javax.swing.JLabel slashLabel;
    protected javax.swing.JButton prevButton;
    protected javax.swing.JLabel placeholderLabel;
    protected javax.swing.JTextField pageSizeField = new javax.swing.JTextField(3);
    /**
     * Set only by the main constructor. The listeners use its cell editor and header, so they
     * assume it is non-null.
     */
    protected SBJTable table;
    protected JPanelNoResults noResultsPanel;
    private JPanel pageSizePanel;
    protected javax.swing.JPanel tablePanel;
    protected javax.swing.JPanel totalsPanel;
    protected javax.swing.JPanel navPanel;
    private JPanel pageJumpPanel;
    protected javax.swing.JPanel controlsPanel;
     


    /**
     * Creates the widgets and fixes the outer grid: the controls row at row 0, the table panel at
     * row 1 and the page-size panel at row 3.
     */
    private void initComponents() 
    {
        emptyLabel = new JLabel();

        tablePanel = new javax.swing.JPanel();
        
        
        controlsPanel = new JPanel();
        
        navPanel = new javax.swing.JPanel();
        prevButton = new javax.swing.JButton();
        prevButton.setName("bPrev");
        placeholderLabel = new javax.swing.JLabel();
        slashLabel = new javax.swing.JLabel();
        nextButton = new javax.swing.JButton();
        nextButton.setName("bNext");

        totalsPanel = new javax.swing.JPanel();
        pageTotalLabel = new javax.swing.JLabel();
        pageTotalField = new javax.swing.JTextField();
        pageTotalField.setName("tfPageTotal");
        totalLabel = new javax.swing.JLabel();
        totalField = new javax.swing.JTextField();
        totalField.setName("tfTotal");
        firstButton = new javax.swing.JButton();
        firstButton.setName("bFirst");
        lastButton = new javax.swing.JButton();
        lastButton.setName("bLast");
        currentPageField = new javax.swing.JTextField();
        currentPageField.setName("tfNrPagCurenta");
        pageCountField = new javax.swing.JTextField();
        pageCountField.setName("nrTotalPagini");

        pageSizeField.setName("tfPageNumber");
        applyButton.setName("bAlege");
        
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));     
        
        pageSizePanel =  new JPanel(new FlowLayout(FlowLayout.LEADING,10,0));
        
        
        pageJumpPanel = new JPanel();
        pageJumpPanel.setLayout(new FlowLayout(FlowLayout.LEADING,10,0));
        
        setLayout(new GridBagLayout());
            
        // The table panel fills its cell both ways. Its small vertical weight leaves most spare
        // height to row 3, which has weight 1.0.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;     
        gridBagConstraints.weightx = 0.1;        
        gridBagConstraints.weighty = 0.01;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        add(tablePanel, gridBagConstraints);

        
        controlsPanel.setLayout(new GridBagLayout());
        controlsPanel.setBorder(null);
        
        pageSizePanel.add(new JLabel("Results Per Page : "));
        pageSizePanel.add(pageSizeField);
        pageSizePanel.add(applyButton);
        
        GridBagConstraints gcs = new GridBagConstraints();
        
        navPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));

        // The navigation buttons show only an 18 by 18 icon. Each icon is loaded from a path
        // relative to the process working directory.
        firstButton.setText("");
        firstButton.setPreferredSize(new Dimension(18,18));
        firstButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Left_last.png"));
        navPanel.add(firstButton);

        prevButton.setText("");
        prevButton.setPreferredSize(new Dimension(18,18));
        prevButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Left.png"));
        navPanel.add(prevButton);

        // A single space is shown until refreshPagingState or a handler writes the current page
        // number.
        currentPageField.setText(" ");
        
        navPanel.add(currentPageField);

        slashLabel.setText("/");
        navPanel.add(slashLabel);

        pageCountField.setText(" ");
        // The page count is display-only. Only currentPageField accepts a page number, which
        // applyCurrentPage applies on Enter.
        pageCountField.setEnabled(false);
        navPanel.add(pageCountField);

        nextButton.setText("");
        nextButton.setPreferredSize(new Dimension(18,18));
        nextButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Right.png"));
        navPanel.add(nextButton);

        lastButton.setText("");
        lastButton.setPreferredSize(new Dimension(18,18));
        lastButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Right_last.png"));
        navPanel.add(lastButton);
        
       
        
        // With weight 1.0 and a WEST anchor, the navigation bar stays at the left of the controls
        // row and spare width goes to its right.
        gcs.anchor = GridBagConstraints.WEST;
        gcs.weightx = 1.0;
        gcs.insets = new Insets(0,0,0,0);
        
        controlsPanel.add(navPanel,gcs);

               

        totalsPanel.setLayout(new GridBagLayout());

        pageTotalLabel.setText("");

        totalsPanel.add(pageTotalLabel, new GridBagConstraints());

        pageTotalField.setEditable(false);
        pageTotalField.setBorder(null);
        pageTotalField.setPreferredSize(new Dimension(55, 20));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(6, 6, 5, 6);
        totalsPanel.add(pageTotalField, gridBagConstraints);

        totalLabel.setText("");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        totalsPanel.add(totalLabel, gridBagConstraints);

        totalField.setEditable(false);
        totalField.setBorder(null);
        totalField.setPreferredSize(new Dimension(55, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(6, 6, 5, 6);
        totalsPanel.add(totalField, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.weightx = 0.1;        
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0,0,5,0);
        // The controls row sits at the top (row 0) and stretches horizontally, but takes no extra
        // height.
        add(controlsPanel, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10,0,5,0);
        add(pageSizePanel, gridBagConstraints);
        // The whole panel starts hidden.
        setVisible(false);
            
        }

    /**
     * One listener serves both Enter in pageSizeField and the Apply button. For a nonzero entry it
     * commits any open cell edit, clamps negatives to 1, and stores the size through
     * Common.setRezPePagina. It then applies the size to the paging model and resyncs through
     * refreshPagingState. Example: entering -4 shows 1 and gives one-row pages.
     */
    public void bindPageSizeListener()
    {
        ActionListener pageNumberListener = new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    
                    if(Integer.parseInt(pageSizeField.getText()) != 0)
                    {
                        int ps = 1;
                        // Stopping the edit first pushes the pending value into the model before
                        // its row moves to another page.
                        if(table.getCellEditor()!=null)
                        table.getCellEditor().stopCellEditing();
                        try
                        {
                            ps = Integer.parseInt(pageSizeField.getText());
                            ps = ps <= 0 ? 1 : ps;
                            pageSizeField.setText(""+ps);
                            Common.setRezPePagina(ps);
                        }
                        catch (NumberFormatException ex)
                        {
                            return;
                        }
                        
                        
                        pagingModel.setPageSize(ps);
                        pagingModel.getPageCount();
                        // These enable states are provisional; refreshPagingState below sets all
                        // four navigation buttons again from the new offset and count.
                        if(pagingModel.getPageCount() <= 1)
                        {
                            nextButton.setEnabled(false);
                            prevButton.setEnabled(false);
                        }
                        else
                        {
                            nextButton.setEnabled(true);
                            prevButton.setEnabled(true);
                        }
                        if(pagingModel.getPageCount() > 1)
                        {
                             nextButton.setEnabled(true);
                        }
                        else
                        {
                            nextButton.setEnabled(false);
                        }
                        refreshPagingState();
                    }
                }
            };

        pageSizeField.addActionListener(pageNumberListener);
        applyButton.addActionListener(pageNumberListener);
    }

    /**
     * Sets the initial page size and puts the header and table into tablePanel. It then attaches
     * handlers to the four navigation buttons and to currentPageField. Offsets are zero-based but
     * shown one-based, so each handler displays getPageOffset() + 1.
     */
    private void bindNavigationListeners()
    {
        tablePanel.setLayout(new BoxLayout(tablePanel,BoxLayout.Y_AXIS));
        // Default of 50 rows per page, replaced just below when the stored preference is positive.
        pagingModel.setPageSize(50);

        
        currentPageField.setMinimumSize(new Dimension(40,20));

        pageCountField.setMinimumSize(new Dimension(40,20));

        currentPageField.setPreferredSize(new Dimension(40,20));

        pageCountField.setPreferredSize(new Dimension(40,20));

        // Example: a stored 20 gives 20-row pages. A stored 0 keeps 50 rows per page, while the
        // field still shows 0.
        int rpp = Common.getRezPerPagina();

        if(rpp > 0){
            pagingModel.setPageSize(rpp);
        }
        pageSizeField.setText(rpp+"");
        
        // Without an enclosing scroll pane a JTable does not display its header, so the header is
        // added above the table. These sizes keep it 25 to 30 pixels high. It is only added when
        // it is not already showing.
        table.getTableHeader().setMinimumSize(new Dimension(10,30));
        table.getTableHeader().setPreferredSize(new Dimension(10,25));
        table.getTableHeader().setMaximumSize(new Dimension(10000,30));
        if(!table.getTableHeader().isShowing())
        tablePanel.add(table.getTableHeader());  
        tablePanel.add(table);

        // The page count is written here once; later changes reach this field through
        // refreshPagingState.
        int nrPagini = pagingModel.getPageCount();
        pageCountField.setText(nrPagini+"");

        firstButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                
                if(table.getCellEditor()!=null)
                    table.getCellEditor().stopCellEditing();

                // firstPage moves the offset to 0, so the check below disables prev and first.
                // Next and last are enabled whatever the page count.
                pagingModel.firstPage();

                int nrPaginaCurenta = pagingModel.getPageOffset() + 1;

                currentPageField.setText(nrPaginaCurenta+"");
                
                
                if(pagingModel.getPageOffset() == 0)
                {
                    prevButton.setEnabled(false);
                    firstButton.setEnabled(false);
                }

                nextButton.setEnabled(true);
                lastButton.setEnabled(true);

            }
        });

        lastButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {

                if(table.getCellEditor()!=null)
                table.getCellEditor().stopCellEditing();

                pagingModel.lastPage();

                int nrPaginaCurenta = pagingModel.getPageOffset() + 1;

                currentPageField.setText(nrPaginaCurenta+"");
                
                // Example: with 6 pages the last page has offset 5, which equals 6 - 1, so next
                // and last turn off. Prev and first are enabled in every case.
                if(pagingModel.getPageOffset() == pagingModel.getPageCount() - 1)
                {
                    nextButton.setEnabled(false);
                    lastButton.setEnabled(false);
                }

                prevButton.setEnabled(true);
                firstButton.setEnabled(true);

            }
        });

            nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {

                if(table.getCellEditor()!=null)
                table.getCellEditor().stopCellEditing();

                // The same last-page test as the last button follows the step forward.
                pagingModel.nextPage();


                int nrPaginaCurenta = pagingModel.getPageOffset() + 1;
                


                currentPageField.setText(nrPaginaCurenta+"");
                
                if(pagingModel.getPageOffset() == pagingModel.getPageCount() - 1)
                {
                    nextButton.setEnabled(false);
                    lastButton.setEnabled(false);
                }

                prevButton.setEnabled(true);
                firstButton.setEnabled(true);

            }
        });

            prevButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    
                    if(table.getCellEditor()!=null)
                    table.getCellEditor().stopCellEditing();

                    // Stepping back to offset 0 disables prev and first; next and last are enabled
                    // unconditionally.
                    pagingModel.previousPage();

                    int nrPaginaCurenta = pagingModel.getPageOffset() + 1;
                    
                    currentPageField.setText(nrPaginaCurenta+"");
                    
                    if(pagingModel.getPageOffset() == 0)
                    {
                        prevButton.setEnabled(false);
                        firstButton.setEnabled(false);
                    }

                    nextButton.setEnabled(true);
                    lastButton.setEnabled(true);
                }
            });

            // Enter in the page field jumps to the typed page.
            currentPageField.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    applyCurrentPage();
                }
            });

    }
    
    /**
     * Reads the one-based page number from currentPageField and clamps it into 1 to page count. It
     * then sets the zero-based offset and the four buttons for a first, last or middle page.
     * Example with 8 pages: 3 sets offset 2 and enables every button, while 12 is rewritten to 8
     * and applied by a second call that disables next and last.
     */
    private void applyCurrentPage()
    {
        if(Integer.parseInt(currentPageField.getText()) != 0)
        {
            int ps = 1;
            // Commits an open cell edit before the rows it belongs to are replaced by another
            // page.
            if(table.getCellEditor()!=null)
            table.getCellEditor().stopCellEditing();
            try
            {
                ps = Integer.parseInt(currentPageField.getText());
                ps = (ps <= 0) ? 1 : ps;
                currentPageField.setText(""+ps);
            }
            catch (NumberFormatException ex)
            {
                return;
            }
            // Past the end: clamp to the last page and apply again
            if(ps > pagingModel.getPageCount())
            {
                currentPageField.setText(pagingModel.getPageCount()+"");
                // With zero pages the field becomes 0, and the recursive call stops at the nonzero
                // check.
                applyCurrentPage();
                return;
            }
            // The field is one-based and the offset zero-based, so page 3 becomes offset 2.
            pagingModel.setPageOffset(ps-1);

            if(ps == pagingModel.getPageCount())
            {
                nextButton.setEnabled(false);
                lastButton.setEnabled(false);
                firstButton.setEnabled(true);
                prevButton.setEnabled(true);

            }
            else if(ps == 1)
            {
                nextButton.setEnabled(true);
                lastButton.setEnabled(true);
                firstButton.setEnabled(false);
                prevButton.setEnabled(false);

            }
            else if(ps > 1 && ps < pagingModel.getPageCount())
            {
                nextButton.setEnabled(true);
                lastButton.setEnabled(true);
                firstButton.setEnabled(true);
                prevButton.setEnabled(true);
            }


            // Changing the offset alone does not notify the table; this event makes it reload the
            // rows of the new page.
            pagingModel.fireTableDataChanged();
        }
    }

    /**
     * Resyncs the page fields, button states and visibility with the paging model. The page-size
     * listener and the reset methods call it after changing the model.
     */
    private void refreshPagingState()
    {
        // Move to the last page if the current one no longer exists
        if(pagingModel.getPageOffset()+1 > pagingModel.getPageCount()){
            // Example: offset 9 becomes offset 3 when a larger page size leaves 4 pages. With 0
            // pages the offset is set to 0 rather than -1.
            pagingModel.setPageOffset(pagingModel.getPageCount() - 1 < 0 ? 0 : pagingModel.getPageCount() - 1);
            pagingModel.fireTableDataChanged();
        }

        int nrPagini = pagingModel.getPageCount();
        pageCountField.setText(nrPagini+"");

        int nrPaginaCurenta = pagingModel.getPageOffset() + 1;
        currentPageField.setText(nrPaginaCurenta+"");
        // Prev and first are enabled only past page one; next and last only when later pages
        // exist.
        if(nrPaginaCurenta <= 1)
        {
            prevButton.setEnabled(false);
            firstButton.setEnabled(false);
        }
        else
        {
            prevButton.setEnabled(true);
            firstButton.setEnabled(true);
        }
        if(pagingModel.getPageCount() > 1 && nrPaginaCurenta < pagingModel.getPageCount())
        {
            nextButton.setEnabled(true);
            lastButton.setEnabled(true);
        }
        else
        {
            nextButton.setEnabled(false);
            lastButton.setEnabled(false);
        }
        // One page or none hides the navigation bar. With more than five pages the first and last
        // buttons appear, otherwise only prev and next; for example, 5 pages shows just prev and
        // next.
        if(nrPagini <= 1)
        {
            navPanel.setVisible(false);
            pageJumpPanel.setVisible(false);
        }
        else
        {
            navPanel.setVisible(true);
            pageJumpPanel.setVisible(true);

            if(nrPagini > 5)
            {
                firstButton.setVisible(true);
                lastButton.setVisible(true);
            }
            else
            {
                firstButton.setVisible(false);
                lastButton.setVisible(false);
            }
        }

        // This replaces the page-jump visibility set above: it depends only on the model's
        // getPageRowCount() being 25 or more.
        pageJumpPanel.setVisible(pagingModel.getPageRowCount() >= 25);
        
        
    }    

    /**
     * Hides the page-size controls when the model has no rows, or when either totals flag is set
     * and the model reports exactly two rows. Otherwise it shows them and the table.
     */
    public void updateVisibility()
    {
        if(pagingModel.getRowCount() == 0 ||
        ((documentsTotal||productsTotal) && pagingModel.getRowCount() == 2))
        {
            pageSizePanel.setVisible(false);
        }
        else
        {
            pageSizePanel.setVisible(true);
            table.setVisible(true);
        }
    }

    /**
     * Resyncs the page controls, then re-fires the event with pagingModel as its source. The
     * incoming event's row indexes, column and type are kept as they are, so listeners on the
     * paging model, including the table, receive it.
     */
    public void tableChanged(TableModelEvent e)
    {
        refreshPagingState();
        TableModelEvent ne = new TableModelEvent(pagingModel, e.getFirstRow(),
        e.getLastRow(),
        e.getColumn(),
        e.getType());
        pagingModel.fireTableChanged(ne);
    }

    public void fireStructureChanged()
    {
        pagingModel.fireTableStructureChanged();
    }
     
    /**
     * Delegates to the paging model, turning a row index on the current page into an index in the
     * wrapped model.
     */
    public int getRealRow(int row)
    {
        return pagingModel.getRealRow(row);
    }

    /**
     * Returns to page one with a structure event, so a JTable that creates its columns from the
     * model rebuilds them as well as its rows. resetToFirstPage below sends only a data event.
     */
    public void resetToFirstPageStructure()
    {
        pagingModel.setPageOffset(0);
        pagingModel.fireTableStructureChanged();
        refreshPagingState();
    }

    public void resetToFirstPage()
    {
        pagingModel.setPageOffset(0);
        pagingModel.fireTableDataChanged();
        refreshPagingState();
    }

    /**
     * Stores the array reference itself on the paging model.
     */
    public void setPreferredColumnWidths(int[] pcws)
    {
        pagingModel.preferredColumnWidths = pcws;
    }

    /**
     * Extra components go into the controls row beside the navigation bar; this form uses default
     * GridBag constraints.
     */
    public void addComponent(JComponent b)
    {
        controlsPanel.add(b);
    }

    public void addComponent(JComponent b, GridBagConstraints gridBagConstraints)
    {
        controlsPanel.add(b,gridBagConstraints);
    }

    
    /**
     * Shows a panel built with the no-argument constructor, so it has no table or paging model,
     * inside a scroll pane that becomes the frame's content.
     */
    private static void showDemoFrame()
    {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(new PMJPanel());
        JPanel main = (JPanel)frame.getContentPane();
        final JScrollPane mainJsp = new JScrollPane(main);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        frame.setContentPane(mainJsp);
        frame.pack();
        frame.setVisible(true);
    }


    /**
     * Sets the system look and feel before building the demo. If that fails, the stack trace is
     * printed and the default look and feel stays in use.
     */
    public static void main(String[] args)
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (javax.swing.UnsupportedLookAndFeelException ex)
        {
            ex.printStackTrace();
        }
        catch (IllegalAccessException ex)
        {
            ex.printStackTrace();
        }
        catch (InstantiationException ex)
        {
            ex.printStackTrace();
        }
        catch (ClassNotFoundException ex)
        {
            ex.printStackTrace();
        }

        showDemoFrame();
    }
}
