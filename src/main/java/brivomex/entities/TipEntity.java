/*
 * Maps a tip row to an object through ORMLite. It holds a generated id, required text, a priority
 * and a count that the table defaults to 0, and an optional version string.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A tip shown at start-up. Columns are declared in the order the raw tip query reads them by
 * position: id, text, priority, version, count.
 */
@DatabaseTable(tableName = "tips")
public class TipEntity {

    /**
     * Assigned by SQLite on insert and copied back into the field by ORMLite.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    @DatabaseField(columnName = "text", canBeNull = false)
    protected String text;
    /**
     * Boxed, so a tip built in Java returns null from getPriority and getCount until they are set,
     * even though the column default is 0. Unboxing that null throws NullPointerException.
     */
    @DatabaseField(columnName = "priority", canBeNull = false, defaultValue = "0")
    protected Integer priority;
    @DatabaseField(columnName = "version", canBeNull = true)
    protected String version;
    @DatabaseField(columnName = "count", canBeNull = false, defaultValue = "0")
    protected Integer count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

}
