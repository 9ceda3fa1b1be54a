/*
 * Represents one dated document in a stock in/out report, holding its header fields and a list of
 * item lines. Each add method creates a new Item and appends it. addInItem fills only the incoming
 * side, addOutItem only the outgoing side and addInOutItem both sides, so the side that is not
 * filled stays null. Duplicate items are appended again, not merged.
 */
package in.gardatec.gst;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InOutReportRow {
    private Date date;
    private String type;
    private String number;
    private String particulars;
    /**
     * This primitive field defaults to 0 when it is never set.
     */
    private int precedence;

    /**
     * Starts empty. getItems returns this live list, so changes a caller makes to it change the
     * row, and setItems replaces it outright; passing null there would make the add methods throw.
     */
    private List<Item> items = new ArrayList<>();

    /**
     * The outgoing quantity, unit and amount of the new item stay null.
     */
    public void addInItem(String itemName, BigDecimal qty, String unitName, BigDecimal amount){
        Item item = new Item();
        item.setItem(itemName);
        item.setQtyIn(qty);
        item.setUnitIn(unitName);
        item.setAmountIn(amount);
        items.add(item);
    }

    /**
     * The incoming quantity, unit and amount of the new item stay null.
     */
    public void addOutItem(String itemName, BigDecimal qty, String unitName, BigDecimal amount){
        Item item = new Item();
        item.setItem(itemName);
        item.setQtyOut(qty);
        item.setUnitOut(unitName);
        item.setAmountOut(amount);
        items.add(item);
    }

    /**
     * Fills both sides of a single item, for a document line that records stock going in and
     * coming out together.
     */
    public void addInOutItem(String itemName,
                             BigDecimal qtyIn,
                             String unitIn,
                             BigDecimal amountIn,
                             BigDecimal qtyOut,
                             String unitOut,
                             BigDecimal amountOut){
        Item item = new Item();
        item.setItem(itemName);
        item.setQtyOut(qtyOut);
        item.setUnitOut(unitOut);
        item.setAmountOut(amountOut);
        item.setQtyIn(qtyIn);
        item.setUnitIn(unitIn);
        item.setAmountIn(amountIn);
        items.add(item);
    }

    /**
     * One item line. getItem and setItem read and write itemName, and each in or out field is null
     * unless an add method or a setter fills it.
     */
    public static class Item{
        private String itemName;
        private BigDecimal qtyIn;
        private String unitIn;
        private BigDecimal amountIn;
        private BigDecimal qtyOut;
        private String unitOut;
        private BigDecimal amountOut;

        public String getItem() {
            return itemName;
        }

        public void setItem(String item) {
            this.itemName = item;
        }

        public BigDecimal getQtyIn() {
            return qtyIn;
        }

        public void setQtyIn(BigDecimal qtyIn) {
            this.qtyIn = qtyIn;
        }

        public String getUnitIn() {
            return unitIn;
        }

        public void setUnitIn(String unitIn) {
            this.unitIn = unitIn;
        }

        public BigDecimal getAmountIn() {
            return amountIn;
        }

        public void setAmountIn(BigDecimal amountIn) {
            this.amountIn = amountIn;
        }

        public BigDecimal getQtyOut() {
            return qtyOut;
        }

        public void setQtyOut(BigDecimal qtyOut) {
            this.qtyOut = qtyOut;
        }

        public String getUnitOut() {
            return unitOut;
        }

        public void setUnitOut(String unitOut) {
            this.unitOut = unitOut;
        }

        public BigDecimal getAmountOut() {
            return amountOut;
        }

        public void setAmountOut(BigDecimal amountOut) {
            this.amountOut = amountOut;
        }
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getParticulars() {
        return particulars;
    }

    public void setParticulars(String particulars) {
        this.particulars = particulars;
    }

    /**
     * The int is boxed on return, so callers always get a non-null value, 0 if it was never set.
     */
    public Integer getPrecedence() {
        return precedence;
    }

    public void setPrecedence(int precedence) {
        this.precedence = precedence;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * The given list is stored as is, and later add calls append to it.
     */
    public void setItems(List<Item> items) {
        this.items = items;
    }
}
