/*
 * Maps one row of the clients table through ORMLite. Each field's annotation binds it to a column
 * named by one of the constants, and a DAO fills the fields on read and writes them back on create
 * or update. The four state references and the currency reference are foreign fields, so the table
 * stores only the referenced row's id. Because each one auto-refreshes, it still comes back as a
 * loaded object. The invoices collection is the reverse side of InvoiceEntity's client field and
 * adds no column here. The getters and setters only read and assign their field.
 */
package brivomex.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A client. Documents copy the client's name and addresses when issued; deleted is "y" or "n".
 */
@DatabaseTable(tableName = "clients")
public class ClientEntity {

    /**
     * The constants are public so query code can name the same columns the annotations use.
     * Changing a value renames the column in the mapping, and tables already created under the old
     * name would no longer match.
     */
    public static final String NAME = "name";
    public static final String CODE = "code";
    public static final String EMAIL = "email";
    public static final String TELEPHONE = "telephone";
    public static final String CONTACT = "contact";
    public static final String BILLING_ADDRESS = "billing_address";
    public static final String BILLING_ZIP = "billing_zip";
    public static final String BILLING_CITY = "billing_city";
    public static final String SHIPPING_ADDRESS = "shipping_address";
    public static final String SHIPPING_ZIP = "shipping_zip";
    public static final String SHIPPING_CITY = "shipping_city";
    public static final String BILLING_STATE_ID = "billing_state_id";
    public static final String SHIPPING_STATE_ID = "shipping_state_id";
    public static final String DETAILS = "details";
    public static final String DETAILS_PUBLIC = "details_public";
    public static final String DELETED = "deleted";
    public static final String TIN = "tin";
    public static final String PAN = "pan";
    public static final String VAT_NUMBER = "vat_number";
    public static final String GSTIN = "gstin";
    /**
     * Unlike its neighbours, this column name is upper case, so refer to it through the constant
     * rather than retyping the name.
     */
    public static final String SEZ = "SEZ";
    public static final String CURRENCY_ID = "currency_id";
    public static final String SHIPPING_NAME = "shipping_name";
    /**
     * The second and third shipping sets each add a boolean column to the address, city, state,
     * zip and name columns; the first set has those columns without a flag.
     */
    public static final String SHOW_SHIP2 = "show_ship2";
    public static final String SHIPPING_ADDRESS2 = "shipping_address2";
    public static final String SHIPPING_CITY2 = "shipping_city2";
    public static final String SHIPPING2_STATE_ID = "shipping2_state_id";
    public static final String SHIPPING_ZIP2 = "shipping_zip2";
    public static final String SHIPPING_NAME2 = "shipping_name2";
    public static final String SHOW_SHIP3 = "show_ship3";
    public static final String SHIPPING_ADDRESS3 = "shipping_address3";
    public static final String SHIPPING_CITY3 = "shipping_city3";
    public static final String SHIPPING3_STATE_ID = "shipping3_state_id";
    public static final String SHIPPING_ZIP3 = "shipping_zip3";
    public static final String SHIPPING_NAME3 = "shipping_name3";

    /**
     * generatedId lets the database assign the key on create, after which ORMLite writes it back
     * into this field. columnDefinition replaces ORMLite's own DDL for the column, and
     * AUTOINCREMENT there keeps SQLite from reusing the ids of deleted rows.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * canBeNull=false creates the column NOT NULL, so creating or updating a client whose name is
     * null fails at the database.
     */
    @DatabaseField(columnName = NAME, canBeNull = false)
    protected String name;
    @DatabaseField(columnName = CODE)
    protected String code;
    @DatabaseField(columnName = EMAIL)
    protected String email;
    @DatabaseField(columnName = TELEPHONE)
    protected String telephone;
    @DatabaseField(columnName = CONTACT)
    protected String contact;
    @DatabaseField(columnName = BILLING_ADDRESS)
    protected String billingAddress;
    @DatabaseField(columnName = BILLING_ZIP)
    protected String billingZip;
    @DatabaseField(columnName = BILLING_CITY)
    protected String billingCity;
    @DatabaseField(columnName = SHIPPING_ADDRESS)
    protected String shippingAddress;
    @DatabaseField(columnName = SHIPPING_ZIP)
    protected String shippingZip;
    @DatabaseField(columnName = SHIPPING_CITY)
    protected String shippingCity;
    /**
     * Only the state's id goes into billing_state_id. foreignAutoRefresh makes ORMLite query the
     * states table on each read, so getBillingState returns a filled object rather than one
     * holding just the id. A null field leaves the column null.
     */
    @DatabaseField(foreign = true, columnName = BILLING_STATE_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity billingState;
    /**
     * Stored and loaded like billingState but in its own column, so billing and shipping may point
     * at different state rows.
     */
    @DatabaseField(foreign = true, columnName = SHIPPING_STATE_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity shippingState;
    @DatabaseField(columnName = DETAILS)
    protected String details;
    @DatabaseField(columnName = DETAILS_PUBLIC)
    protected String detailsPublic;
    /**
     * Created NOT NULL with default 'n', and held as a String rather than a boolean.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;
    /**
     * Among the client's tax identifiers, only tin has a column default, the empty string; pan,
     * vatNumber and gstin have none.
     */
    @DatabaseField(columnName = TIN, defaultValue = "")
    protected String tin;
    @DatabaseField(columnName = PAN)
    protected String pan;
    @DatabaseField(columnName = VAT_NUMBER)
    protected String vatNumber;
    @DatabaseField(columnName = GSTIN)
    protected String gstin;
    /**
     * DataType.BOOLEAN maps the primitive flag to the column, which defaults to '0'. A client
     * built with new starts false and saves false unless setSez changes it.
     */
    @DatabaseField(columnName = SEZ, dataType = DataType.BOOLEAN, defaultValue = "0")
    protected boolean sez;
    /**
     * Auto-refreshed like the state references, so reading a client also loads its row from
     * currencies.
     */
    @DatabaseField(foreign = true, columnName = CURRENCY_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES currencies (id)")
    protected CurrencyEntity currency;
    @DatabaseField(columnName = SHIPPING_NAME)
    protected String shippingName;
    @DatabaseField(columnName = SHOW_SHIP2, dataType = DataType.BOOLEAN, defaultValue = "0")
    protected boolean shipAddress2;
    @DatabaseField(columnName = SHIPPING_ADDRESS2)
    protected String shippingAddress2;
    @DatabaseField(columnName = SHIPPING_CITY2)
    protected String shippingCity2;
    /**
     * The second shipping set's state is a separate foreign reference, loaded on read the same way
     * as the others.
     */
    @DatabaseField(foreign = true, columnName = SHIPPING2_STATE_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity shippingState2;
    @DatabaseField(columnName = SHIPPING_ZIP2)
    protected String shippingZip2;
    @DatabaseField(columnName = SHIPPING_NAME2)
    protected String shippingName2;
    @DatabaseField(columnName = SHOW_SHIP3, dataType = DataType.BOOLEAN, defaultValue = "0")
    protected boolean shipAddress3;
    @DatabaseField(columnName = SHIPPING_ADDRESS3)
    protected String shippingAddress3;
    @DatabaseField(columnName = SHIPPING_CITY3)
    protected String shippingCity3;
    @DatabaseField(foreign = true, columnName = SHIPPING3_STATE_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity shippingState3;
    @DatabaseField(columnName = SHIPPING_ZIP3)
    protected String shippingZip3;
    @DatabaseField(columnName = SHIPPING_NAME3)
    protected String shippingName3;
    /**
     * Reverse side of InvoiceEntity's client field. ORMLite assigns this collection when the
     * client is read through a DAO, and, being lazy by default, it queries the invoices only when
     * iterated. On a client built with new it stays null until setInvoices is called or a DAO
     * assigns it.
     */
    @ForeignCollectionField(foreignFieldName = "client")
    protected ForeignCollection<InvoiceEntity> invoices;

    /**
     * Returns 0 on a client built with new until create assigns the generated id or setId sets
     * one.
     */
    public int getId() {
        return id;
    }

    /**
     * ORMLite uses this field as the key, so after setId an update or delete targets the row with
     * that id.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getBillingZip() {
        return billingZip;
    }

    public void setBillingZip(String billingZip) {
        this.billingZip = billingZip;
    }

    public String getBillingCity() {
        return billingCity;
    }

    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getShippingZip() {
        return shippingZip;
    }

    public void setShippingZip(String shippingZip) {
        this.shippingZip = shippingZip;
    }

    public String getShippingCity() {
        return shippingCity;
    }

    public void setShippingCity(String shippingCity) {
        this.shippingCity = shippingCity;
    }

    public StateEntity getBillingState() {
        return billingState;
    }

    public void setBillingState(StateEntity billingState) {
        this.billingState = billingState;
    }

    public StateEntity getShippingState() {
        return shippingState;
    }

    public void setShippingState(StateEntity shippingState) {
        this.shippingState = shippingState;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDetailsPublic() {
        return detailsPublic;
    }

    public void setDetailsPublic(String detailsPublic) {
        this.detailsPublic = detailsPublic;
    }

    public String getDeleted() {
        return deleted;
    }

    /**
     * Stores the given text as is; the value is neither checked nor normalised.
     */
    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getTin() {
        return tin;
    }

    public void setTin(String tin) {
        this.tin = tin;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    public String getGstin() {
        return gstin;
    }

    public void setGstin(String gstin) {
        this.gstin = gstin;
    }

    public boolean isSez() {
        return sez;
    }

    public void setSez(boolean sez) {
        this.sez = sez;
    }

    public CurrencyEntity getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyEntity currency) {
        this.currency = currency;
    }

    public String getShippingName() {
        return shippingName;
    }

    public void setShippingName(String shippingName) {
        this.shippingName = shippingName;
    }

    public boolean isShipAddress2() {
        return shipAddress2;
    }

    /**
     * Only sets the flag; the second set's address fields keep whatever values they hold when the
     * flag is turned off.
     */
    public void setShipAddress2(boolean shipAddress2) {
        this.shipAddress2 = shipAddress2;
    }

    public String getShippingAddress2() {
        return shippingAddress2;
    }

    public void setShippingAddress2(String shippingAddress2) {
        this.shippingAddress2 = shippingAddress2;
    }

    public String getShippingCity2() {
        return shippingCity2;
    }

    public void setShippingCity2(String shippingCity2) {
        this.shippingCity2 = shippingCity2;
    }

    public StateEntity getShippingState2() {
        return shippingState2;
    }

    public void setShippingState2(StateEntity shippingState2) {
        this.shippingState2 = shippingState2;
    }

    public String getShippingZip2() {
        return shippingZip2;
    }

    public void setShippingZip2(String shippingZip2) {
        this.shippingZip2 = shippingZip2;
    }

    public String getShippingName2() {
        return shippingName2;
    }

    public void setShippingName2(String shippingName2) {
        this.shippingName2 = shippingName2;
    }

    public boolean isShipAddress3() {
        return shipAddress3;
    }

    public void setShipAddress3(boolean shipAddress3) {
        this.shipAddress3 = shipAddress3;
    }

    public String getShippingAddress3() {
        return shippingAddress3;
    }

    public void setShippingAddress3(String shippingAddress3) {
        this.shippingAddress3 = shippingAddress3;
    }

    public String getShippingCity3() {
        return shippingCity3;
    }

    public void setShippingCity3(String shippingCity3) {
        this.shippingCity3 = shippingCity3;
    }

    public StateEntity getShippingState3() {
        return shippingState3;
    }

    public void setShippingState3(StateEntity shippingState3) {
        this.shippingState3 = shippingState3;
    }

    public String getShippingZip3() {
        return shippingZip3;
    }

    public void setShippingZip3(String shippingZip3) {
        this.shippingZip3 = shippingZip3;
    }

    public String getShippingName3() {
        return shippingName3;
    }

    public void setShippingName3(String shippingName3) {
        this.shippingName3 = shippingName3;
    }

    /**
     * Returns the ORMLite collection itself, not a copy, so add and remove on it write invoice
     * rows through the DAO rather than changing only this object.
     */
    public ForeignCollection<InvoiceEntity> getInvoices() {
        return invoices;
    }

    /**
     * Replacing the collection changes only this object; the setter writes and deletes no invoice
     * rows.
     */
    public void setInvoices(ForeignCollection<InvoiceEntity> invoices) {
        this.invoices = invoices;
    }

}
