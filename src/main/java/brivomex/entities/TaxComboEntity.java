/*
 * Maps one row of tax_combo, which pairs a main tax with one of its component taxes; both columns
 * reference the taxes table. TaxEntity reads these rows from the main tax's side through its
 * combinedTaxes collection, which is keyed on the mainTax field here.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tax_combo")
public class TaxComboEntity {

    public static final String ID = "id";

    public static final String MAIN_TAX = "main_tax_id";

    public static final String COMPONENT_TAX = "component_tax_id";

    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;

    /**
     * Both references auto-refresh on read and auto-create on insert, so saving a combo whose
     * taxes have no id yet inserts those taxes first.
     */
    @DatabaseField(foreign = true, columnName = MAIN_TAX, foreignAutoRefresh = true, foreignAutoCreate=true,columnDefinition = "INTEGER REFERENCES taxes (id)")
    protected TaxEntity mainTax;
    
    @DatabaseField(foreign = true, columnName = COMPONENT_TAX, foreignAutoRefresh = true, foreignAutoCreate=true, columnDefinition = "INTEGER REFERENCES taxes (id)")
    protected TaxEntity componentTax;

    public TaxComboEntity()
    {

    }

    /**
     * Shallow copy that shares the two TaxEntity objects with the source.
     */
    public TaxComboEntity(TaxComboEntity productsEntity)
    {
        this.id = productsEntity.id;
        this.mainTax = productsEntity.mainTax;
        this.componentTax = productsEntity.componentTax;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public TaxEntity getMainTax() {
        return mainTax;
    }

    public void setMainTax(TaxEntity mainTax) {
        this.mainTax = mainTax;
    }

    public TaxEntity getComponentTax() {
        return componentTax;
    }

    public void setComponentTax(TaxEntity componentTax) {
        this.componentTax = componentTax;
    }

    @Override
    public int hashCode() {
        // Folds in the two taxes' own hashCode values. TaxEntity's hash ignores its collections,
        // so this does not loop back through combinedTaxes.
        int hash = 7;
        hash = 97 * hash + this.id;
        hash = 97 * hash + (this.mainTax != null ? this.mainTax.hashCode() : 0);
        hash = 97 * hash + (this.componentTax != null ? this.componentTax.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Taxes are compared with TaxEntity.equals, that is by their field values, so a freshly
        // loaded copy of the same tax still matches.
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TaxComboEntity other = (TaxComboEntity) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.mainTax != other.mainTax && (this.mainTax == null || !this.mainTax.equals(other.mainTax))) {
            return false;
        }
        if (this.componentTax != other.componentTax && (this.componentTax == null || !this.componentTax.equals(other.componentTax))) {
            return false;
        }
        return true;
    }

}
