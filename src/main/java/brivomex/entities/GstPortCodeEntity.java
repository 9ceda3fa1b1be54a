/*
 * Maps one row of the gst_port_codes table to a plain object through ORMLite annotations. It holds
 * a generated id, four required text columns for the code, port name, state name and details, and
 * a text deleted flag. The getters and setters only read and write fields; nothing here queries or
 * validates.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An Indian port code used on export invoices.
 */
@DatabaseTable(tableName = "gst_port_codes")
public class GstPortCodeEntity {

    /**
     * Public so that query code can name columns by the same strings the annotations use, which
     * keeps both in step when a column is renamed.
     */
    public static final String PORT_CODE = "port_code";
    public static final String PORT_NAME = "port_name";
    public static final String STATE_NAME = "state_name";
    public static final String PORT_CODE_DETAILS = "port_code_details";
    public static final String DELETED = "deleted";

    /**
     * Left at 0 until ORMLite inserts the row and writes back the key the database assigns; SQLite
     * AUTOINCREMENT never reuses a freed id, so with ids 1 to 5 and 5 deleted, the next row gets
     * 6.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * canBeNull = false makes this and the next three columns NOT NULL when ORMLite builds the
     * table.
     */
    @DatabaseField(columnName = PORT_CODE, canBeNull = false)
    protected String portCode;
    @DatabaseField(columnName = PORT_NAME, canBeNull = false)
    protected String port;
    @DatabaseField(columnName = STATE_NAME, canBeNull = false)
    protected String state;
    @DatabaseField(columnName = PORT_CODE_DETAILS, canBeNull = false)
    protected String portCodeDetails;
    /**
     * Stored as text, not a boolean; the table is created with 'n' as its default.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPortCode() {
        return portCode;
    }

    public void setPortCode(String portCode) {
        this.portCode = portCode;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPortCodeDetails() {
        return portCodeDetails;
    }

    public void setPortCodeDetails(String portCodeDetails) {
        this.portCodeDetails = portCodeDetails;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

}
