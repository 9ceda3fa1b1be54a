/*
 * Tax row: blank first cell, name, percentage text, default flag and blank last cell.
 */
package brivomex.frames.records;

public class TaxRecord extends Record {
    public TaxRecord(Integer id, String name, String percentage, Boolean isDefault ) {
        this.values = new Object[]{"", name, percentage, isDefault, ""};
        this.id = id;
    }
}
