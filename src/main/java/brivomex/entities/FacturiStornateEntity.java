/*
 * Maps one row of facturi_stornate: an optional plain integer column plus three required text
 * values. It defines value equality over every column, including the generated id, and a hashCode
 * built from the same fields, so the two stay consistent. A value constructor builds a row before
 * it has an id, and a copy constructor duplicates one field by field.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "facturi_stornate")
public class FacturiStornateEntity {

    public static final String FACTURA_ID = "factura_id";
    public static final String DATA_STORNARII = "data_stornarii";
    public static final String VALOARE1 = "valoare1";
    public static final String VALOARE2 = "valoare2";

    @DatabaseField( generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE" )
    protected int id;

    /**
     * Boxed Integer so the column can hold null. It is a plain integer column with no foreign key
     * declared.
     */
    @DatabaseField( columnName = FACTURA_ID, canBeNull = true )
    protected Integer facturaId;

    /**
     * Required text column; no format is enforced on it.
     */
    @DatabaseField( columnName = DATA_STORNARII, canBeNull = false )
    protected String dataStornarii;

    @DatabaseField( columnName = VALOARE1, canBeNull = false )
    protected String valoare1;

    @DatabaseField( columnName = VALOARE2, canBeNull = false )
    protected String valoare2;

    public FacturiStornateEntity( FacturiStornateEntity facturiStornate ) {
        this.id = facturiStornate.id;
        this.facturaId = facturiStornate.facturaId;
        this.dataStornarii = facturiStornate.dataStornarii;
        this.valoare1 = facturiStornate.valoare1;
        this.valoare2 = facturiStornate.valoare2;
    }

    /**
     * Leaves id at 0 until ORMLite assigns one on create. Since equals and hashCode include id,
     * the hash changes once the row is saved, so the object should not sit in a hash set or be
     * used as a map key across that insert.
     */
    public FacturiStornateEntity( Integer facturaId, String dataStornarii, String valoare1, String valoare2 ) {
        this.facturaId = facturaId;
        this.dataStornarii = dataStornarii;
        this.valoare1 = valoare1;
        this.valoare2 = valoare2;
    }

    public FacturiStornateEntity() {
        // for ormlite
    }

    public int getId() {
        return id;
    }

    public void setId( int id ) {
        this.id = id;
    }

    public Integer getFacturaId() {
        return facturaId;
    }

    public void setFacturaId( Integer facturaId ) {
        this.facturaId = facturaId;
    }

    public String getDataStornarii() {
        return dataStornarii;
    }

    public void setDataStornarii( String dataStornarii ) {
        this.dataStornarii = dataStornarii;
    }

    public String getValoare1() {
        return valoare1;
    }

    public void setValoare1( String valoare1 ) {
        this.valoare1 = valoare1;
    }

    public String getValoare2() {
        return valoare2;
    }

    public void setValoare2( String valoare2 ) {
        this.valoare2 = valoare2;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 71 and adds the next field, with null counting as 0. With id 0
        // and all fields null, the steps give 497, 35287, 2505377, 177881767, and then the last
        // step overflows int to -255296431.
        int hash = 7;
        hash = 71 * hash + this.id;
        hash = 71 * hash + ( this.facturaId != null ? this.facturaId.hashCode() : 0 );
        hash = 71 * hash + ( this.dataStornarii != null ? this.dataStornarii.hashCode() : 0 );
        hash = 71 * hash + ( this.valoare1 != null ? this.valoare1.hashCode() : 0 );
        hash = 71 * hash + ( this.valoare2 != null ? this.valoare2.hashCode() : 0 );
        return hash;
    }

    @Override
    public boolean equals( Object obj ) {
        if ( obj == null ) {
            return false;
        }
        // Exact class comparison, so a subclass instance never equals a plain one even when every
        // field matches.
        if ( getClass() != obj.getClass() ) {
            return false;
        }
        final FacturiStornateEntity other = ( FacturiStornateEntity )obj;
        // Two unsaved objects with equal values are equal, but a saved row and an unsaved copy of
        // it differ here.
        if ( this.id != other.id ) {
            return false;
        }
        // Passes when both references are the same, including both null; otherwise this side must
        // be non-null and equal by value.
        if ( this.facturaId != other.facturaId && ( this.facturaId == null || !this.facturaId.equals( other.facturaId ) ) ) {
            return false;
        }
        if ( ( this.dataStornarii == null ) ? ( other.dataStornarii != null ) : !this.dataStornarii.equals( other.dataStornarii ) ) {
            return false;
        }
        if ( ( this.valoare1 == null ) ? ( other.valoare1 != null ) : !this.valoare1.equals( other.valoare1 ) ) {
            return false;
        }
        if ( ( this.valoare2 == null ) ? ( other.valoare2 != null ) : !this.valoare2.equals( other.valoare2 ) ) {
            return false;
        }
        return true;
    }

}
