/*
 * Collects item records and column switches for a report table and flattens them into one
 * String[15] per record through getData. The three show flags only decide which record fields fill
 * columns 7 and 8; every other column comes from a fixed getter. An empty record list still
 * produces one row of blanks, so callers always get at least one row.
 */
package in.gardatec.jasper;

import java.util.ArrayList;

public class JRItemsConfig {

    private boolean showDiscColumn = true;
    private boolean showValueColumn = true;
    private boolean showCessColumn = false;
    private String discountColumnLabel;
    /**
     * Starts as an empty list. setRecords replaces the reference and does not copy the entries, so
     * later changes made through the caller's list show up in getData.
     */
    private ArrayList<JRItemRecord> records = new ArrayList<JRItemRecord>();

    public boolean isShowDiscColumn() {
        return showDiscColumn;
    }

    public void setShowDiscColumn(boolean showDiscColumn) {
        this.showDiscColumn = showDiscColumn;
    }

    public boolean isShowValueColumn() {
        return showValueColumn;
    }

    public void setShowValueColumn(boolean showValueColumn) {
        this.showValueColumn = showValueColumn;
    }

    public ArrayList<JRItemRecord> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<JRItemRecord> records) {
        this.records = records;
    }
    

    public String[][] getData() {
            
        ArrayList<String[]> dataList = new ArrayList<String[]>();
            
        for (JRItemRecord record : records) {
            String[] data = new String[15];
            data[0] = record.getNo();
            data[1] = record.getItem();
            data[2] = record.getDescription();
            data[3] = record.getHsn();
            data[4] = record.getQty();
            data[5] = record.getUom();
            data[6] = record.getRate();
            
            // With cess shown, each disabled discount or value column gives its slot to the cess
            // amount. For example, showDisc false and showValue true puts cessAmount in column 7
            // and value in column 8. With cess off, both flags are ignored and discount and value
            // always fill 7 and 8.
            if( this.showCessColumn ) {
                if ( this.showDiscColumn ) {
                    data[7] = record.getDiscount();
                } else {
                    data[7] = record.getCessAmount();
                }
                
                if ( this.showValueColumn ) {
                    data[8] = record.getValue();
                } else {
                    data[8] = record.getCessAmount();
                }
            } else {
                data[7] = record.getDiscount();
                data[8] = record.getValue();
            }
            
            data[9] = record.getTotal();
            data[10] = record.getTaxPercent();
            data[11] = record.getTaxAmount1();
            data[12] = record.getTaxAmount2();
            data[13] = record.getTaxAmount1();
            // The final column is always an empty string, never null.
            data[14] = "";
            dataList.add(data);        
        }
        // Adds a filler row of 15 empty strings, the same width as a record row, so the table
        // still has data to render when there are no records.
        if ( dataList.isEmpty() ) {
            dataList.add(new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""});
        }
        // The zero-length array only supplies the element type; toArray allocates a String[][] of
        // the correct size.
        return dataList.toArray(new String[][]{});
    }

    public String getDiscountColumnLabel() {
        return discountColumnLabel;
    }

    public void setDiscountColumnLabel(String discountColumnLabel) {
        this.discountColumnLabel = discountColumnLabel;
    }

    public boolean isShowCessColumn() {
        return showCessColumn;
    }

    public void setShowCessColumn(boolean showCessColumn) {
        this.showCessColumn = showCessColumn;
    }
    
    

}
