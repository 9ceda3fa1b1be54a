/*
 * Builds a product row: name, description, price rounded half-up to precision, unit, tax and a
 * blank last cell.
 */
package brivomex.frames.records;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProductRecord extends Record {
    public ProductRecord(Integer id, String name, String description, BigDecimal price, String tax, String um, Integer precision) {
        this.values = new Object[]{name, description, price.setScale(precision, RoundingMode.HALF_UP), um, tax, ""};
        this.id = id;
    }
}
