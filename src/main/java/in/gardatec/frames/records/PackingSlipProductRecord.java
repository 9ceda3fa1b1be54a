/*
 * Holds one packing slip product line as a table row of ordered quantity and unit and shipped
 * quantity and unit. The constructor rounds both quantity strings to whole numbers, stores them
 * and puts the same rounded values into the row. The setters change only the fields, so the row
 * keeps its values from construction.
 */
package in.gardatec.frames.records;

import java.math.BigDecimal;
import java.math.RoundingMode;

import brivomex.beans.Product;
import brivomex.frames.records.Record;

public class PackingSlipProductRecord extends Record {

    private String productName;
    private String description;
    private BigDecimal quantity;
    private String measuringUnit;
    private BigDecimal shipQty;
    private String shipMeasuringUnit;
    private Product product;

    public PackingSlipProductRecord(Integer id, Product product, String productName, String description,
                                    String quantity, String measuringUnit, String shipQty, String shipMeasuringUnit) {
        this.id = id;
        this.productName=productName;
        this.description=description;
        // quantity must be a numeric string, or the BigDecimal constructor throws. Rounding is
        // HALF_UP to zero decimals, so "2.5" becomes 3 and "2.4" becomes 2.
        this.quantity= new BigDecimal(quantity).setScale(0, RoundingMode.HALF_UP);
        this.measuringUnit=measuringUnit;
        // shipQty follows the same rule as quantity, so a fractional shipped amount is rounded to
        // a whole number as well.
        this.shipQty = new BigDecimal(shipQty).setScale(0, RoundingMode.HALF_UP);
        this.shipMeasuringUnit = shipMeasuringUnit;
        this.product = product;

        // The cells are a blank, name, description, rounded quantity, unit, rounded ship quantity,
        // ship unit and a blank, so the row and the getters agree until a setter is used.
        values = new Object[] { "",
                productName,
                description,
                this.quantity,
                measuringUnit,
                this.shipQty,
                shipMeasuringUnit,
                ""
        };

    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getMeasuringUnit() {
        return measuringUnit;
    }

    public void setMeasuringUnit(String measuringUnit) {
        this.measuringUnit = measuringUnit;
    }

    public BigDecimal getShipQty() {
        return shipQty;
    }

    public void setShipQty(BigDecimal shipQty) {
        this.shipQty = shipQty;
    }

    public String getShipMeasuringUnit() {
        return shipMeasuringUnit;
    }

    public void setShipMeasuringUnit(String shipMeasuringUnit) {
        this.shipMeasuringUnit = shipMeasuringUnit;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
