/*
 * Maps one row of fisc_year, holding a required document type, a required start number, an active
 * flag and a reset id.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "fisc_year")
public class FiscYearEntity {

    public static final String ACTIVE = "active";
    public static final String DOCUMENT_TYPE = "document_type";
    public static final String START_NUMBER = "start_number";
    public static final String RESET_NUMBER_FROM_ID = "reset_number_from_id";

    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;

    @DatabaseField(columnName = DOCUMENT_TYPE, canBeNull = false)
    protected String documentType;

    @DatabaseField(columnName = START_NUMBER, canBeNull = false)
    protected String startNumber;

    /**
     * The table default is "1", but the Java field is primitive, so a new object starts with
     * false.
     */
    @DatabaseField(columnName = ACTIVE, dataType = DataType.BOOLEAN, defaultValue = "1")
    protected boolean active;

    /**
     * Primitive int with no null allowed in Java, so a new object starts at 0.
     */
    @DatabaseField(columnName = RESET_NUMBER_FROM_ID)
    protected int resetNumberFromId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    /**
     * Marked deprecated, yet the column is still declared not null, so every insert needs a start
     * number.
     */
    @Deprecated
    public String getStartNumber() {
        return startNumber;
    }

    @Deprecated
    public void setStartNumber(String startNumber) {
        this.startNumber = startNumber;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getResetNumberFromId() {
        return resetNumberFromId;
    }

    public void setResetNumberFromId(int resetNumberFromId) {
        this.resetNumberFromId = resetNumberFromId;
    }

}
