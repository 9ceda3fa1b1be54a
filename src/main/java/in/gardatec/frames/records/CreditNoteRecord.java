/*
 * Builds one credit note list row. Client, number, dates, amounts and status are stored exactly as
 * passed, with no rounding, the emailed flag becomes "1" or "0", and the row ends with a blank
 * cell.
 */
package in.gardatec.frames.records;

import java.math.BigDecimal;
import java.util.Date;

import brivomex.frames.records.Record;

public class CreditNoteRecord extends Record {

    public CreditNoteRecord(Integer id, String clientName, String number,
                            Date issueDate, String invoiceNumber, BigDecimal value, BigDecimal tax, BigDecimal total, String status, boolean emailed) {
        this.values = new Object[] { clientName,
                number,
                issueDate,
                invoiceNumber,
                value,
                tax,
                total,
                status,
                emailed?"1":"0",
                ""
        };
        this.id=id;
    }
}
