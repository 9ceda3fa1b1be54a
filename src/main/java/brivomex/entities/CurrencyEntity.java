/*
 * Maps a row of the currencies table with two required strings, currencySymbol and currencyName,
 * an optional symbol, and an isUsed flag that defaults to false. Constructors cover ORMLite's
 * no-argument creation, copying, and building a new unsaved currency from its strings. equals and
 * hashCode both cover all five fields.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "currencies")
public class CurrencyEntity {

    public static final String CURRENCY_SYMBOL = "currency_symbol";
    public static final String CURRENCY_NAME = "currency_name";
    public static final String IS_USED = "is_used";
    public static final String SYMBOL = "symbol";

    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    @DatabaseField(columnName = CURRENCY_SYMBOL, canBeNull = false)
    protected String currencySymbol;
    @DatabaseField(columnName = CURRENCY_NAME, canBeNull = false)
    protected String currencyName;
    /**
     * The default "0" in the table definition matches the primitive field's starting value of
     * false.
     */
    @DatabaseField(columnName = IS_USED, canBeNull = true, dataType = DataType.BOOLEAN, defaultValue = "0")
    protected boolean isUsed;
    @DatabaseField(columnName = SYMBOL, canBeNull = true)
    protected String symbol;

    /**
     * Copies every field including id, so the copy compares equal to its source.
     */
    public CurrencyEntity(CurrencyEntity currenciesEntity) {
        this.id = currenciesEntity.id;
        this.currencySymbol = currenciesEntity.currencySymbol;
        this.currencyName = currenciesEntity.currencyName;
        this.isUsed = currenciesEntity.isUsed;
        this.symbol = currenciesEntity.symbol;
    }

    public CurrencyEntity() {
    }

    /**
     * Leaves id at 0, so ORMLite assigns a generated key when the object is created, and leaves
     * isUsed at false and symbol null.
     */
    public CurrencyEntity(String currencySymbol, String currencyName) {
        this.currencySymbol = currencySymbol;
        this.currencyName = currencyName;
    }

    /**
     * Same as the two-string constructor, but it also sets isUsed; symbol stays null.
     */
    public CurrencyEntity(String currencySymbol, String currencyName, boolean isUsed) {
        this.currencySymbol = currencySymbol;
        this.currencyName = currencyName;
        this.isUsed = isUsed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public void setIsUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String Symbol) {
        this.symbol = Symbol;
    }

    @Override
    public int hashCode() {
        // Mixes all five fields, the same ones equals compares. For example, id 1 with every other
        // field null or false gives 31*5+1 = 156 after the first step, then 156*31 = 4836 after
        // currencySymbol.
        int hash = 5;
        hash = 31 * hash + this.id;
        hash = 31 * hash + (this.currencySymbol != null ? this.currencySymbol.hashCode() : 0);
        hash = 31 * hash + (this.currencyName != null ? this.currencyName.hashCode() : 0);
        hash = 31 * hash + (this.isUsed ? 1 : 0);
        hash = 31 * hash + (this.symbol != null ? this.symbol.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Rejects null and objects of any other runtime class, then compares id, both strings
        // null-safely, the flag and symbol; any difference returns false.
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CurrencyEntity other = (CurrencyEntity) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.currencySymbol == null) ? (other.currencySymbol != null) : !this.currencySymbol.equals(other.currencySymbol)) {
            return false;
        }
        if ((this.currencyName == null) ? (other.currencyName != null) : !this.currencyName.equals(other.currencyName)) {
            return false;
        }
        if (this.isUsed != other.isUsed) {
            return false;
        }
        if ((this.symbol == null) ? (other.symbol != null) : !this.symbol.equals(other.symbol)) {
            return false;
        }
        return true;
    }

}
