/*
 * Checks the paging wrapper over a table model. A small source model with numbered ids is wrapped
 * and given a page size, and the tests then move between pages and read row counts, offsets, real
 * row indexes and ids. The count from getRowCount includes any total rows the flags add, while
 * getPageRowCount counts data rows only. Page moves past either end are ignored, and resizing
 * keeps the page that holds the old first row.
 */
package brivomex.swingutils.pm;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import brivomex.CompanyFixture;
import brivomex.frames.records.Record;
import brivomex.swingutils.SBAbstractTableModel;

public class SBPagingModelTest {

    @BeforeClass
    public static void openCompany() throws Exception {
        // The paging model reads the company's latest flag when it is built
        CompanyFixture.open("Paging");
    }

    /** Source model with n records whose ids are 1000 + their row. */
    static class Rows extends SBAbstractTableModel {
        /**
         * Fills the inherited column, width and row fields; the first column is blank in every
         * row, and the ids run from 1000 up to 999 + n.
         */
        Rows(int n) {
            columnNames = new String[] {"#", "Name", "Amount"};
            preferredColumnWidths = new int[] {30, 200, 80};
            for (int i = 0; i < n; i++) {
                Record record = new Record();
                record.id = 1000 + i;
                record.values = new Object[] {"", "row " + i, "1.00"};
                rows.add(record);
            }
        }

        @Override
        public ArrayList<Record> getData() {
            return rows;
        }
    }

    @Test
    public void pagesSplitTheRowsAndTheLastPageHoldsTheRest() {
        // With both flags false no total rows are added, so getRowCount here equals the data rows
        // on the page.
        SBPagingModel model = new SBPagingModel(new Rows(120), false, false, "");
        model.setPageSize(50);

        assertEquals(3, model.getPageCount());
        assertEquals(120, model.getRealRowCount());
        assertEquals(0, model.getPageOffset());
        assertEquals(50, model.getRowCount());
        assertEquals(1000, model.getId(0));
        assertEquals(1049, model.getId(49));

        model.nextPage();
        assertEquals(1, model.getPageOffset());
        assertEquals(50, model.getRealRow(0));
        assertEquals(1050, model.getId(0));

        // The last page starts at real row 2 × 50 = 100 and holds 120 - 100 = 20 rows, ending with
        // id 1119.
        model.lastPage();
        assertEquals(2, model.getPageOffset());
        assertEquals(20, model.getRowCount());
        assertEquals(20, model.getPageRowCount());
        assertEquals(100, model.getRealRow(0));
        assertEquals(1119, model.getId(19));

        // Moving past either end leaves the page where it is
        model.nextPage();
        model.lastPage();
        assertEquals(2, model.getPageOffset());
        model.firstPage();
        assertEquals(0, model.getPageOffset());
        model.previousPage();
        assertEquals(0, model.getPageOffset());
    }

    @Test
    public void exactMultiplesAndEmptySources() {
        // 100 rows fill exactly two pages, so the last page holds a full 50 rows rather than a
        // remainder of 0.
        SBPagingModel full = new SBPagingModel(new Rows(100), false, false, "");
        full.setPageSize(50);
        assertEquals(2, full.getPageCount());
        full.lastPage();
        assertEquals(50, full.getPageRowCount());

        // Without setPageSize one row still makes one page; an empty source has no pages, and page
        // moves leave its offset at 0.
        SBPagingModel single = new SBPagingModel(new Rows(1), false, false, "");
        assertEquals(1, single.getPageCount());
        assertEquals(1, single.getRowCount());

        SBPagingModel empty = new SBPagingModel(new Rows(0), false, false, "");
        assertEquals(0, empty.getPageCount());
        assertEquals(0, empty.getRowCount());
        empty.nextPage();
        empty.lastPage();
        assertEquals(0, empty.getPageOffset());
    }

    @Test
    public void totalRowsAreAddedAfterTheDataOfEachPage() {
        // One page: a blank row and the overall total row
        SBPagingModel onePage = new SBPagingModel(new Rows(30), false, true, "");
        // 30 data rows plus one blank row and one overall total row give 32.
        onePage.setPageSize(50);
        assertEquals(32, onePage.getRowCount());

        // Several pages: blank, page total and overall total rows
        SBPagingModel paged = new SBPagingModel(new Rows(120), true, false, "INVOICES");
        // The first page has 50 data rows plus three extra rows, 53; the last page has 20 plus
        // three, 23, while getPageRowCount stays at the data count.
        paged.setPageSize(50);
        assertEquals(53, paged.getRowCount());
        paged.lastPage();
        assertEquals(23, paged.getRowCount());
        assertEquals(20, paged.getPageRowCount());
    }

    @Test
    public void changingThePageSizeKeepsTheFirstRowInView() {
        SBPagingModel model = new SBPagingModel(new Rows(400), false, false, "");
        model.setPageSize(50);
        // Offset 3 at 50 per page starts at real row 150.
        model.setPageOffset(3);
        assertEquals(150, model.getRealRow(0));

        // The new offset is the old first row divided by the new size, rounded down: 150 / 100 =
        // 1. The view now starts at row 100, the start of the page holding row 150, and 400 / 100
        // gives 4 pages.
        model.setPageSize(100);
        assertEquals(1, model.getPageOffset());
        assertEquals(100, model.getRealRow(0));
        assertEquals(4, model.getPageCount());

        // 100 / 25 = 4 exactly, so row 100 stays first and the page count becomes 400 / 25 = 16.
        model.setPageSize(25);
        assertEquals(4, model.getPageOffset());
        assertEquals(100, model.getRealRow(0));
        assertEquals(16, model.getPageCount());
    }
}
