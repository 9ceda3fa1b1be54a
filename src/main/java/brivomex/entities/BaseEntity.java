/*
 * Declares ORMLite column mappings that a subclass inherits: a generated integer id, a required
 * number string, and a required issue date persisted as yyyy-MM-dd text.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class BaseEntity {

    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    @DatabaseField(columnName = "number", canBeNull = false)
    protected String number;
    @DatabaseField(columnName = "issue_date", canBeNull = false, dataType = DataType.DATE_STRING,
            format = "yyyy-MM-dd")
    protected Date issueDate;

}
