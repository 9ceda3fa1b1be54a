/*
 * Maps a row of client_vendor_conversions, pairing one client with one vendor by foreign key.
 * Identity rests on the generated id alone, because equals and hashCode ignore the linked client
 * and vendor.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "client_vendor_conversions")
public class ClientVendorConversionEntity {

    public static final String CLIENT_ID = "client_id";
    public static final String VENDOR_ID = "vendor_id";

    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * Without foreignAutoRefresh, a row read from the database carries client and vendor objects
     * that hold only their id, and the rest must be fetched separately.
     */
    @DatabaseField(foreign = true, columnName = CLIENT_ID, columnDefinition = "INTEGER REFERENCES clients (id)")
    protected ClientEntity client;
    @DatabaseField(foreign = true, columnName = VENDOR_ID, columnDefinition = "INTEGER REFERENCES vendors (id)")
    protected VendorEntity vendor;

    public ClientVendorConversionEntity() {
    }

    /**
     * Shallow copy that shares the same client and vendor references.
     */
    public ClientVendorConversionEntity(ClientVendorConversionEntity entity) {
        this.id = entity.id;
        this.client = entity.client;
        this.vendor = entity.vendor;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ClientEntity getClient() {
        return client;
    }

    public void setClient(ClientEntity client) {
        this.client = client;
    }

    public VendorEntity getVendor() {
        return vendor;
    }

    public void setVendor(VendorEntity vendor) {
        this.vendor = vendor;
    }

    @Override
    public int hashCode() {
        // Only id feeds the hash; for example, id 4 gives 41*3+4 = 127. Two unsaved instances both
        // have id 0 and therefore compare equal.
        int hash = 3;
        hash = 41 * hash + this.id;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ClientVendorConversionEntity other = (ClientVendorConversionEntity) obj;
        if (this.id != other.id) {
            return false;
        }
        return true;
    }

}
