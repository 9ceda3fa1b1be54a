/*
 * Builds an estimate table row of twelve cells, turning a one-letter type code into a label.
 */
package brivomex.frames.records;

import java.math.BigDecimal;
import java.util.Date;

public class EstimateRecord extends Record {

    public EstimateRecord(Integer id,
                          String name,
                          String number,
                          Date issueDate,
                          Date dueDate,
                          BigDecimal value,
                          BigDecimal tax,
                          BigDecimal total,
                          String notes,
                          String invoicedStatus,
                          boolean isSent,
                          String type) {
        // "q", "p" and "c" map to their labels, and any other code is shown as is. A null type
        // throws NullPointerException here.
        if (type.equals("q")) {
            type = "Quotation";
        } else if (type.equals("p")) {
            type = "Proforma";
        } else if (type.equals("c")) {
            type = "Delivery Note";
        }
        super.values = new Object[] {
            name,
            number,
            issueDate,
            dueDate,
            value,
            tax,
            total,
            notes,
            invoicedStatus,
            isSent ? "1" : "0",
            type,
            ""
        };
        super.id = id;
    }

}
