package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "release_notes")
public class ReleaseEntity
{
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;

    /**
     * Column names for the fields below; the annotations refer to these constants, so changing a
     * value renames the column.
     */
    public static final String VERSION          = "version";
    public static final String YEAR             = "year";
    public static final String RELEASE_NOTES    = "release_notes";
    public static final String SHOW_RELEASE_NOTES = "show_notes";

    /**
     * Declared not-null, so version and year must be set before the row is stored; the no-arg and
     * id-only constructors leave both null.
     */
    @DatabaseField(columnName = VERSION, canBeNull = false)
    protected String version;

    @DatabaseField(columnName = YEAR, canBeNull = false)
    protected String year;

    @DatabaseField(columnName = RELEASE_NOTES, canBeNull = true)
    protected String releaseNotes;

    @DatabaseField(columnName = SHOW_RELEASE_NOTES, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showNotes;

    /**
     * Copies every field; the Strings are immutable, so later setter calls on one object do not
     * show in the other.
     */
    public ReleaseEntity(ReleaseEntity object)
    {
        this.id = object.id;
        this.version = object.version;
        this.year = object.year;
        this.releaseNotes = object.releaseNotes;
        this.showNotes = object.showNotes;
    }

    public ReleaseEntity()
    {
        
    }

    /**
     * Sets only the id, leaving version, year and notes null and showNotes false.
     */
    public ReleaseEntity(int id)
    {
        this.id = id;
    }

    public ReleaseEntity(String version, String year)
    {
        this.version    = version;
        this.year       = year;
    }

    public ReleaseEntity(String version, String year, String releaseNotes, boolean showNotes)
    {
        this.version        = version;
        this.year           = year;
        this.releaseNotes   = releaseNotes;
        this.showNotes      = showNotes;
    }

    /**
     * Returns the database id of this entity
     * @return the entity id
     */
    public int getId()
    {
        return id;
    }

    /**
     * Sets the database id of the entity
     * @param id the id in the database table
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * @return the version
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version)
    {
        this.version = version;
    }

    /**
     * @return the year
     */
    public String getYear()
    {
        return year;
    }

    /**
     * @param year the year to set
     */
    public void setYear(String year)
    {
        this.year = year;
    }

    /**
     * @return the releaseNotes
     */
    public String getReleaseNotes()
    {
        return releaseNotes;
    }

    /**
     * @param releaseNotes the releaseNotes to set
     */
    public void setReleaseNotes(String releaseNotes)
    {
        this.releaseNotes = releaseNotes;
    }

    /**
     * Appends the note after an HTML line break, starting from an empty string when there are no
     * notes yet, so the text always begins with the break. Example: on null notes, adding "A" then
     * "B" gives "<br />A<br />B". A null note is appended as the text "null".
     */
    public void addReleaseNote(String note)
    {
        if (releaseNotes == null) {
            releaseNotes = "";
        }
        
        releaseNotes += "<br />" + note;
    }

    /**
     * @return the showNotes
     */
    public boolean isShowNotes()
    {
        return showNotes;
    }

    /**
     * @param showNotes the showNotes to set
     */
    public void setShowNotes(boolean showNotes)
    {
        this.showNotes = showNotes;
    }

    @Override
    public int hashCode()
    {
        int hash = 5;
        hash = 29 * hash + this.id;
        hash = 29 * hash + (this.version != null ? this.version.hashCode() : 0);
        hash = 29 * hash + (this.year != null ? this.year.hashCode() : 0);
        hash = 29 * hash + (this.releaseNotes != null ? this.releaseNotes.hashCode() : 0);
        // The flag adds 1 or 0 after the running total is multiplied; every term comes from a
        // field that equals also checks, so equal objects get equal hashes.
        hash = 31 * hash + (this.showNotes ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ReleaseEntity other = (ReleaseEntity) obj;
        // The id is compared first, then each String with a null-aware test where two nulls count
        // as equal.
        if (this.id != other.id) {
            return false;
        }
        if ((this.version == null) ? (other.version != null) : !this.version.equals(other.version)) {
            return false;
        }
        if ((this.releaseNotes == null) ? (other.releaseNotes != null) : !this.releaseNotes.equals(other.releaseNotes)) {
            return false;
        }
        if (this.showNotes != other.showNotes) {
            return false;
        }
        if ((this.year == null) ? (other.year != null) : !this.year.equals(other.year)) {
            return false;
        }
        return true;
    }
}
