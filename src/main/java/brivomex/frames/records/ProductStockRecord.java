/*
 * Builds a stock row: name, description, quantity as given, price rounded half-up to precision,
 * unit, tax and a blank cell.
 */
package brivomex.frames.records;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProductStockRecord extends Record {
    public ProductStockRecord(Integer id, String name, String description, String quantity, BigDecimal price, String tax, String um, int precision) {
        this.values = new Object[]{name, description, quantity, price.setScale(precision, RoundingMode.HALF_UP), um, tax, ""};
        this.id = id;
    }
}
