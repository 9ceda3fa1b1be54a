/*
 * Maps one row of the config table: a key and its value, tagged with the set number in configId.
 * The no-argument constructor lets ORMLite build instances when reading rows, and the
 * three-argument one prepares a row for create.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One key/value setting. Rows sharing a config_id form one set; the highest config_id is the
 * current set.
 */
@DatabaseTable(tableName = "config")
public class ConfigEntity {

    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * An Integer on a NOT NULL column, so an entity made with the no-argument constructor needs
     * configId set before create.
     */
    @DatabaseField(columnName = "config_id", canBeNull = false)
    protected Integer configId;
    @DatabaseField(columnName = "key", canBeNull = false)
    protected String key;
    @DatabaseField(columnName = "value")
    protected String value;

    public ConfigEntity() {
    }

    /**
     * id stays 0 here, so create lets the database assign it.
     */
    public ConfigEntity(int configId, String key, String value) {
        this.configId = configId;
        this.key = key;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getConfigId() {
        return configId;
    }

    public void setConfigId(Integer configId) {
        this.configId = configId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
