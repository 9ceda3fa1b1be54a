/*
 * Bean for one entry in a product's stock history. It holds the new and old quantities and the
 * description, date, client name and document number of the entry. It has no logic: every getter
 * returns what its setter stored.
 */
package in.gardatec.gst;

import java.math.BigDecimal;
import java.util.Date;

public class StockHistoryItem {
    /**
     * Defaults to 0 until it is set.
     */
    private int id;
    private String description;
    private Date addedDate;
    /**
     * Both quantities are stored as given, and nothing in this class computes the change between
     * them.
     */
    private BigDecimal quantity;
    private BigDecimal oldQuantity;
    private String clientName;
    private String documentNumber;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getOldQuantity() {
        return oldQuantity;
    }

    public void setOldQuantity(BigDecimal oldQuantity) {
        this.oldQuantity = oldQuantity;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }
}
