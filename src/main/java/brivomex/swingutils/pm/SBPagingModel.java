/*
 * Shows the rows of a wrapped SBAbstractTableModel one page at a time, so a table can page through
 * long document or product lists. A page index and a page size turn each visible row into a source
 * row; reads, edits, ids and cell editability are all passed on at that shifted row. When document
 * or product totals are on, getRowCount adds a blank row and one or two total rows after the
 * page's data rows. getValueAt fills those rows with sums from getTotalValue (every non-cancelled
 * row) and getPageTotalValue (only the current page). The paging methods change the page index and
 * fire a table-data-changed event only when the index actually moves.
 */
package brivomex.swingutils.pm;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import brivomex.Common;
import brivomex.beans.Flag;
import brivomex.frames.records.Record;
import brivomex.swingutils.SBAbstractTableModel;
import brivomex.utils.SBStringUtils;

/**
 * Table model that shows another model one page at a time, optionally with
 * page and overall total rows.
 */
public class SBPagingModel extends SBAbstractTableModel {

    /**
     * Document types that getValueAt compares with documentType to decide which columns get
     * totals, or whether total rows are filled at all.
     */
    private static final String DOC_TYPE_INVOICES = "INVOICES";
    private static final String DOC_TYPE_BILLS = "BILLS";
    private static final String DOC_TYPE_DEBIT_NOTES = "DEBITNOTES";
    private static final String DOC_TYPE_EXPENSES = "EXPENSES";

    /**
     * When true, getValueAt fills the extra rows with document totals, using the column layout
     * chosen by documentType.
     */
    private boolean showDocumentsTotal = false;
    /**
     * Also printed in the grand total label as "TOTAL " plus this value.
     */
    private String documentType = "";
    
    /**
     * When true and document totals are not used, getValueAt fills the extra rows with product
     * totals in columns 3, 4, 5, 8 and 9.
     */
    private boolean showProductsTotal = false;
    /**
     * Latest flag record read from the database; it gives the number of decimals and the
     * isIndianFormat setting used to format totals, and may be null.
     */
    private Flag flag;
    
    /**
     * Formats every total; the constructors set its minimum and maximum fraction digits to the
     * flag's decimals, or to 2 when no flag is found.
     */
    private NumberFormat numberFormat = NumberFormat.getInstance();

    public SBPagingModel() {
        try {
            // Any exception from the lookup is printed and swallowed, so the model is still built;
            // in that case flag may stay null and the formatter may keep its locale defaults.
            flag = Flag.findLatestFlag(Common.connection.getConnection());
            numberFormat.setMinimumFractionDigits(flag == null ? 2 : flag.getDecimals()
                    .intValue());
            numberFormat.setMaximumFractionDigits(flag == null ? 2 : flag.getDecimals()
                    .intValue());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wraps sbtm; documentsTotal and productsTotal turn on the extra total rows, and dt selects
     * the document column layout.
     */
    public SBPagingModel(SBAbstractTableModel sbtm, boolean documentsTotal, boolean productsTotal,
            String dt) {
        this();
        sourceModel = sbtm;
        // Takes the column widths from the wrapped model so the paged table lays out like the
        // source.
        preferredColumnWidths = sbtm.getPreferredColumnWidths();
        showDocumentsTotal = documentsTotal;
        showProductsTotal = productsTotal;
        documentType = dt;

        // The flag lookup and formatter setup here are the same steps that this() has already run.
        try {
            flag = Flag.findLatestFlag(Common.connection.getConnection());
            numberFormat.setMinimumFractionDigits(flag == null ? 2 : flag.getDecimals()
                    .intValue());
            numberFormat.setMaximumFractionDigits(flag == null ? 2 : flag.getDecimals()
                    .intValue());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Number of source rows per page; pageOffset is the zero-based page index, so page pageOffset
     * starts at source row pageOffset * pageSize.
     */
    public int pageSize = 50;
    public int pageOffset;
    public int extraCount;
    protected HashMap<String,Integer> columnIndexMap = new HashMap<>();

    boolean loaded = false;
    int cachedIndex = 0;
    int cursor = 0;
    boolean dirty = false;
    int lastIndex = 0;

    /**
     * Every row, column and value query is passed to this model, and the null checks assume it has
     * been set.
     */
    SBAbstractTableModel sourceModel;

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
        // An empty or missing source shows no rows at all, not even total rows.
        if (sourceModel == null || getDataLength() == 0) {
            return 0;
        }
        // With a single page there is no page-total row, so only two extra rows are added: a blank
        // spacer and the grand total. For example, 30 rows with totals on gives 32.
        if (getDataLength() <= pageSize) {
            return getDataLength() + ((showDocumentsTotal || showProductsTotal) ? 2 : 0);
        }
        // A full page with totals gets three extra rows: spacer, page total and grand total. For
        // example, 120 rows, page size 50 and offset 0 give 53.
        if (getDataLength() - (pageSize * pageOffset) >= pageSize) {
            return pageSize + ((showDocumentsTotal || showProductsTotal) ? 3 : 0);
        } else {
            // On a short last page only the remaining rows are shown. For example, 120 rows, page
            // size 50 and offset 2 leave 20 data rows, so the count is 23.
            return (getDataLength() - (pageSize * pageOffset))
                    + ((showDocumentsTotal || showProductsTotal) ? 3 : 0);
        }
    }

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        return sourceModel.getColumnCount();
    }

    /**
     * Maps the page row to its source row before asking. For example, row 5 on page 2 with size 50
     * asks about source row 105.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        int realRow = row + pageOffset * pageSize;
        
        
        return sourceModel.isCellEditable(realRow, col);
    }

    @Override
    public int getId(int row) {
        int realRow = row + pageOffset * pageSize;
        return sourceModel.getId(realRow);
    }

    /**
     * Adds up column col over all source rows, not just the current page, and skips cancelled rows
     * and empty strings.
     */
    public Object getTotalValue(int col) {
        BigDecimal val = BigDecimal.ZERO;

        for(int i = 0; i < getDataLength(); i++) {
            
            // Cancelled rows are left out of the sum.
            boolean cancelled = sourceModel.isCancelled(i);
            
            if(cancelled == false) {
                String value = sourceModel.getValueAt(i, col).toString();
                // A blank cell adds nothing. Any other text must parse as a BigDecimal, or a
                // NumberFormatException is thrown to the caller.
                if (value == null || value.isEmpty()) {
                    continue;
                }

                BigDecimal toAdd;
                // Values in parentheses are negative amounts
                if ("(".equals(value.substring(0, 1))
                        && ")".equals(value.substring(value.length() - 1, value.length()))) {
                    // For example, "(12.50)" loses both parentheses, parses as 12.50 and is added
                    // as -12.50.
                    toAdd = (new BigDecimal(value.replace("(", "").replace(")", ""))).negate();
                } else {
                    toAdd = new BigDecimal(value);
                }
                
                toAdd = toAdd == null ? BigDecimal.ZERO : toAdd;
                val = val.add(toAdd);
            }
        }

        // The sum is formatted with the flag's decimals and then passed through
        // formatIndianGrouping; Indian grouping counts as off when there is no flag.
        return (SBStringUtils.formatIndianGrouping(flag != null && flag.isIndianFormat(), numberFormat.format(val)));
    }

    /**
     * Uses the same parsing rules as getTotalValue, but only for the source rows that belong to
     * the current page.
     */
    public Object getPageTotalValue(int col) {
        int pgsize = getPageSize();
        BigDecimal ptotal = BigDecimal.ZERO;

        // For example, page 2 with size 50 covers source rows 100 to 149.
        int realFirstRow = 0 + pageOffset * pageSize;
        for(int i = realFirstRow; i < realFirstRow + pgsize; i++) {
            // Stops at the end of the data so a short last page does not read past the source.
            if (i < getDataLength()) {
                
                boolean cancelled = sourceModel.isCancelled(i);
                if(cancelled == false) {
                    String value = sourceModel.getValueAt(i, col).toString();
                    if (value == null || value.isEmpty()) {
                        continue;
                    } else {
                        BigDecimal toAdd = null;
                        if ("(".equals(value.substring(0, 1))
                                && ")".equals(value.substring(value.length() - 1,
                                        value.length()))) {
                            toAdd = (new BigDecimal(value.replace("(", "").replace(")", "")))
                                    .negate();
                        } else {
                            toAdd = new BigDecimal(value);
                        }
                        toAdd = toAdd == null ? BigDecimal.ZERO : toAdd;
                        ptotal = ptotal.add(toAdd == null ? BigDecimal.ZERO : toAdd);
                    }
                }
            }

        }
        return (SBStringUtils.formatIndianGrouping(flag != null && flag.isIndianFormat(), numberFormat.format(ptotal)));
    }

    /**
     * Rows past the page's data are total rows, which are built here. Data rows are read from the
     * source at the shifted row.
     */
    @Override
    public Object getValueAt(int row, int col) {

        // The screen width decides which column holds the last totalled amount for invoices and
        // bills: column 11 and 12 on screens at least 1360 pixels wide, and column 9 on narrower
        // screens.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

        // Total rows are not shown for debit notes
        if (!DOC_TYPE_DEBIT_NOTES.equals(documentType)) {
            // Document totals
            if (row >= pageSize && showDocumentsTotal) {
                // diff is 3 when a page-total row exists and 2 when only the grand total follows
                // the spacer.
                int diff = getRowCount() <= pageSize ? 2 : 3;
                // When the data exactly fills one page, getRowCount only adds two rows, so no
                // page-total row is shown, even though the row count is above pageSize.
                if(getDataLength() == pageSize) {
                    diff = 2;
                }
                // The last row is always the grand total; column 1 holds its label.
                if (row == (getRowCount() - 1) && col == 1) {
                    return "TOTAL " + documentType;
                }

                // Non-expense documents total columns 5, 6 and 7, plus the screen-dependent
                // columns for invoices and bills; expenses total columns 4, 5 and 6 instead.
                if (!DOC_TYPE_EXPENSES.equals(documentType)) {
                    if (row == (getRowCount() - 1) && col == 5) {
                        return getTotalValue(col);
                    }
                    else if (row == (getRowCount() - 1) && col == 6) {
                        return getTotalValue(col);
                    }
                    else if (row == (getRowCount() - 1) && col == 7) {
                        return getTotalValue(col);
                    }
                    else if (row == (getRowCount() - 1) && col == 11 && (DOC_TYPE_INVOICES.equals(documentType)
                            || DOC_TYPE_BILLS.equals(documentType)) && dim.width >= 1360) {
                        return getTotalValue(col);
                    }
                    else if (row == (getRowCount() - 1) && (col == 12 && dim.width >= 1360 || col == 9 && dim.width < 1360) && (DOC_TYPE_INVOICES.equals(documentType)
                            || DOC_TYPE_BILLS.equals(documentType))) {
                        return getTotalValue(col);
                    }
                } else {
                    if (row == (getRowCount() - 1) && col == 4) {
                        return getTotalValue(col);
                    } else if (row == (getRowCount() - 1) && col == 5) {
                        return getTotalValue(col);
                    }
                    else if (row == (getRowCount() - 1) && col == 6) {
                        return getTotalValue(col);
                    }
                }

                // The second-to-last row holds the page totals, but only when the page-total row
                // exists.
                if (row == (getRowCount() - 2) && col == 1 && diff == 3) {
                    return "TOTAL On Page";
                }

                if (!DOC_TYPE_EXPENSES.equals(documentType)) {
                    if (row == (getRowCount() - 2) && col == 5 && diff == 3) {
                        return getPageTotalValue(col);
                    }
                    else if (row == (getRowCount() - 2) && col == 6 && diff == 3) {
                        return getPageTotalValue(col);
                    }
                    else if (row == (getRowCount() - 2) && col == 7 && diff == 3) {
                        return getPageTotalValue(col);
                    }
                    else if (row == (getRowCount() - 2) && col == 11
                            && (DOC_TYPE_INVOICES.equals(documentType) || DOC_TYPE_BILLS.equals(documentType))
                            && dim.width >= 1360 && diff == 3) {
                        return getPageTotalValue(col);
                    }
                    else if (row == (getRowCount() - 2) && (col == 12 && dim.width >= 1360 || col == 9 && dim.width < 1360) && (DOC_TYPE_INVOICES.equals(documentType) || DOC_TYPE_BILLS
                            .equals(documentType)) && diff == 3) {
                        return getPageTotalValue(col);
                    }
                } else {
                    if (row == (getRowCount() - 2) && col == 4 && diff == 3) {
                        return getPageTotalValue(col);
                    } else if (row == (getRowCount() - 2) && col == 5 && diff == 3) {
                        return getPageTotalValue(col);
                    }
                    else if (row == (getRowCount() - 2) && col == 6 && diff == 3) {
                        return getPageTotalValue(col);
                    }
                }

                // The spacer row and every total-row cell that is not totalled show an empty
                // string.
                return "";
            } else if (row <= pageSize && showDocumentsTotal) {
                // Rows below pageSize reach this branch on a single page or a short last page,
                // where the total rows come before index pageSize. For example, on a last page of
                // 20 rows, row 20 is the spacer, 21 the page total and 22 the grand total.
                if (row == (getRowCount() - 1) && col == 1) {
                    return "TOTAL " + documentType;
                }

                if (!DOC_TYPE_EXPENSES.equals(documentType)) {
                    if (row == (getRowCount() - 1) && col == 5) {
                        return getTotalValue(col);
                    }
                    else if (row == (getRowCount() - 1) && col == 6) {
                        return getTotalValue(col);
                    }
                    else if (row == (getRowCount() - 1) && col == 7) {
                        return getTotalValue(col);
                    }
                    else if (row == (getRowCount() - 1) && col == 11 && (DOC_TYPE_INVOICES.equals(documentType)
                            || DOC_TYPE_BILLS.equals(documentType)) && dim.width >= 1360) {
                        return getTotalValue(col);
                    }
                    else if (row == (getRowCount() - 1) && (col == 12 && dim.width >= 1360 || col == 9 && dim.width < 1360) && (DOC_TYPE_INVOICES.equals(documentType)
                            || DOC_TYPE_BILLS.equals(documentType))) {
                        return getTotalValue(col);
                    }
                } else {
                    if (row == (getRowCount() - 1) && col == 4) {
                        return getTotalValue(col);
                    } else if (row == (getRowCount() - 1) && col == 5) {
                        return getTotalValue(col);
                    }
                    else if (row == (getRowCount() - 1) && col == 6) {
                        return getTotalValue(col);
                    }
                }

                // The page-total row only exists when there is more than one page, matching the
                // two-versus-three extra rows in getRowCount.
                if (getPageCount() > 1) {
                    if (row == (getRowCount() - 2) && col == 1) {
                        return "TOTAL On Page";
                    }

                    if (!DOC_TYPE_EXPENSES.equals(documentType)) {
                        if (row == (getRowCount() - 2) && col == 5) {
                            return getPageTotalValue(col);
                        }
                        else if (row == (getRowCount() - 2) && col == 6) {
                            return getPageTotalValue(col);
                        }
                        else if (row == (getRowCount() - 2) && col == 7) {
                            return getPageTotalValue(col);
                        }
                        else if (row == (getRowCount() - 2) && col == 11 && (DOC_TYPE_INVOICES.equals(documentType)
                                || DOC_TYPE_BILLS.equals(documentType)) && dim.width >= 1360) {
                            return getPageTotalValue(col);
                        }
                        else if (row == (getRowCount() - 2) && (col == 12 && dim.width >= 1360 || col == 9 && dim.width < 1360) && (DOC_TYPE_INVOICES.equals(documentType) || DOC_TYPE_BILLS
                                .equals(documentType))) {
                            return getPageTotalValue(col);
                        }
                    } else {
                        if (row == (getRowCount() - 2) && col == 4) {
                            return getPageTotalValue(col);
                        } else if (row == (getRowCount() - 2) && col == 5) {
                            return getPageTotalValue(col);
                        }
                        else if (row == (getRowCount() - 2) && col == 6) {
                            return getPageTotalValue(col);
                        }
                    }
                }
                // Covers the spacer row and the unmatched cells of total rows; real data rows are
                // below getPageRowCount and fall through to the source lookup.
                if (row >= getPageRowCount()) {
                    return "";
                }
            }

            // Product totals
            if (row >= pageSize && showProductsTotal) {
                // Product totals use the same row layout and diff rule as document totals, but
                // with fixed columns 3, 4, 5, 8 and 9 and the label "TOTAL ALL".
                int diff = getRowCount() <= pageSize ? 2 : 3;
                if(getDataLength() == pageSize) {
                    diff = 2;
                }
                if (row == (getRowCount() - 1) && col == 1) {
                    return "TOTAL ALL";
                }
                if (row == (getRowCount() - 1) && col == 3) {
                    return getTotalValue(col);
                }
                else if (row == (getRowCount() - 1) && col == 4) {
                    return getTotalValue(col);
                }
                else if (row == (getRowCount() - 1) && col == 5) {
                    return getTotalValue(col);
                }
                else if (row == (getRowCount() - 1) && col == 8) {
                    return getTotalValue(col);
                }
                else if (row == (getRowCount() - 1) && col == 9) {
                    return getTotalValue(col);
                }

                if (row == (getRowCount() - 2) && col == 1 && diff == 3) {
                    return "TOTAL On Page";
                }

                if (row == (getRowCount() - 2) && col == 3 && diff == 3) {
                    return getPageTotalValue(col);
                }
                if (row == (getRowCount() - 2) && col == 4 && diff == 3) {
                    return getPageTotalValue(col);
                }
                else if (row == (getRowCount() - 2) && col == 5 && diff == 3) {
                    return getPageTotalValue(col);
                }
                else if (row == (getRowCount() - 2) && col == 8 && diff == 3) {
                    return getPageTotalValue(col);
                }
                else if (row == (getRowCount() - 2) && col == 9 && diff == 3) {
                    return getPageTotalValue(col);
                }
                // Every other cell in the extra rows of a full page is blank.
                return "";
            } else if (row <= pageSize && showProductsTotal) {
                // This is the single-page or short-last-page case for product totals, laid out
                // like the document case.
                if (row == (getRowCount() - 1) && col == 1) {
                    return "TOTAL ALL";
                }
                if (row == (getRowCount() - 1) && col == 3) {
                    return getTotalValue(col);
                }
                else if (row == (getRowCount() - 1) && col == 4) {
                    return getTotalValue(col);
                }
                else if (row == (getRowCount() - 1) && col == 5) {
                    return getTotalValue(col);
                }
                else if (row == (getRowCount() - 1) && col == 8) {
                    return getTotalValue(col);
                }
                else if (row == (getRowCount() - 1) && col == 9) {
                    return getTotalValue(col);
                }

                // The page-total row appears only when there are several pages.
                if (getPageCount() > 1) {
                    if (row == (getRowCount() - 2) && col == 1) {
                        return "TOTAL On Page";
                    }
                    if (row == (getRowCount() - 2) && col == 3) {
                        return getPageTotalValue(col);
                    }
                    if (row == (getRowCount() - 2) && col == 4) {
                        return getPageTotalValue(col);
                    }
                    else if (row == (getRowCount() - 2) && col == 5) {
                        return getPageTotalValue(col);
                    }
                    else if (row == (getRowCount() - 2) && col == 8) {
                        return getPageTotalValue(col);
                    }
                    else if (row == (getRowCount() - 2) && col == 9) {
                        return getPageTotalValue(col);
                    }
                }
                // Blanks the spacer and unmatched total-row cells so they never reach the source
                // model.
                if (row >= getPageRowCount()) {
                    return "";
                }
            }
        }

        // Debit notes, and any row that matched no total case, end here and are read from the
        // source at the shifted row.
        int realRow = row + pageOffset * pageSize;
        return sourceModel.getValueAt(realRow, col);
    }

    @Override
    public String getColumnName(int col) {
        return sourceModel.getColumnName(col);
    }

    public int getPageOffset() {
        return pageOffset;
    }

    public void setPageOffset(int pOfs) {
        pageOffset = pOfs;
    }

    /**
     * Rounds up, so 120 rows at 50 per page give 3 pages.
     */
    public int getPageCount() {
        return (int) Math.ceil((double) getDataLength() / pageSize);
    }

    public int getRealRowCount() {
            return getDataLength();
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Keeps the page index pointing near the same data when the size changes. For example, offset
     * 3 at size 50 (first row 150) becomes offset 1 at size 100, which covers rows 100 to 199. A
     * size of 0 resets the offset to 0.
     */
    public void setPageSize(int newSize) {
        if (newSize == pageSize) {
            return;
        }
        int oldPageSize = pageSize;
        pageSize = newSize;
        pageOffset = pageSize != 0 ? (oldPageSize * pageOffset) / pageSize : 0;
        fireTableDataChanged();
    }

    public void nextPage() {
        // Moves only if a later page exists, so a listener is notified only on a real change.
        if (pageOffset < getPageCount() - 1) {
            pageOffset++;
            fireTableDataChanged();
        }
    }

    public void previousPage() {
        if (pageOffset > 0) {
            pageOffset--;
            fireTableDataChanged();
        }
    }

    public void firstPage() {
        // Does nothing, and fires nothing, when already on the first page.
        if (pageOffset > 0) {
            pageOffset = 0;
            fireTableDataChanged();
        }
    }

    public void lastPage() {
        // Jumps to index getPageCount() - 1; with 120 rows at 50 per page that is offset 2.
        if (pageOffset < getPageCount() - 1) {
            pageOffset = getPageCount() - 1;
            fireTableDataChanged();
        }
    }

    public int getPageRowCount() {
        // Number of data rows on the current page, without the extra total rows: pageSize, or the
        // remainder on the last page.
        return getDataLength() - (pageSize * pageOffset) >= pageSize ? pageSize : getDataLength()
                - (pageSize * pageOffset);
    }

    /**
     * Always the source's row count, including cancelled rows.
     */
    public int getDataLength() {
        return sourceModel.getRowCount();
    }

    /**
     * Turns a visible row into a source row index using the current page.
     */
    public int getRealRow(int row) {
        return (row + pageOffset * pageSize);
    }

    @Override
    public Class getColumnClass(int col) {
        // Infers the column type from the value in visible row 0.
        return getValueAt(0, col).getClass();
    }

    @Override
    public ArrayList<Record> getData() {
        // The page model keeps no records of its own.
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // Writes go to the source at the shifted row, so an edit on page 2 at size 50, row 5,
        // changes source row 105.
        int realRow = row + pageOffset * pageSize;
        sourceModel.setValueAt(value, realRow, col);
    }
}
