/*
 * Maps the page_size table to an object with a generated id and a required format text, with plain
 * accessors and no other logic.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A printable page format (A4, A5, LETTER); documents point to it through page_size_id.
 */
@DatabaseTable(tableName = "page_size")
public class PageSizeEntity {

    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * Required; ORMLite makes the column NOT NULL when it builds the table.
     */
    @DatabaseField(columnName = "format", canBeNull = false)
    protected String format;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

}
