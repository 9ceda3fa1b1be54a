package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The database's schema version and year; the upgrade steps read and advance it.
 */
@DatabaseTable(tableName = "version")
public class VersionEntity {

    /**
     * The columnDefinition text is used as written in the generated table definition, in place of
     * the column type ORMLite would derive from the int field.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * Both text columns are declared canBeNull = false, so a row with either left null is rejected
     * by the table.
     */
    @DatabaseField(columnName = "version", canBeNull = false)
    protected String version;
    @DatabaseField(columnName = "year", canBeNull = false)
    protected String year;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

}
