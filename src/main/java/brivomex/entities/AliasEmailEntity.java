/*
 * Maps one row of alias_email through ORMLite: a required email address with an optional alias and
 * an optional client id.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A display name remembered for an email address of a client.
 */
@DatabaseTable(tableName = "alias_email")
public class AliasEmailEntity {

    /**
     * ORMLite fills id when the row is created; when ORMLite creates the table, it uses this
     * column definition as written.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * Integer rather than int, so an address can be stored with no client.
     */
    @DatabaseField(columnName = "client_id", canBeNull = true)
    protected Integer clientId;
    @DatabaseField(columnName = "alias", canBeNull = true)
    protected String alias;
    @DatabaseField(columnName = "email", canBeNull = false)
    protected String email;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getClientId() {
        return clientId;
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
