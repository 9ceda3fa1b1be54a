/*
 * Maps a vendor row through ORMLite. It holds identity and contact text, separate billing and
 * shipping address sets each linked to a state, tax identifiers, a currency link and several
 * flags. Linked states and currency are filled by extra lookups when a vendor is read, but saving
 * a vendor never inserts them. The class holds values only, with one getter and setter per field
 * and no checks.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A vendor; the supplier-side twin of a client. deleted is "y" or "n".
 */
@DatabaseTable(tableName = "vendors")
public class VendorEntity {

    /**
     * These column names are shared with the annotations below, so query code that names columns
     * through them follows any rename.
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
    public static final String SEZ = "SEZ";
    public static final String CURRENCY_ID = "currency_id";
    public static final String VENDOR_CODE = "vendor_code";
    public static final String SHIP_MY_ADDRESS = "ship_my_address";

    /**
     * Zero until ORMLite inserts the vendor and writes back the key; SQLite AUTOINCREMENT never
     * hands a deleted vendor's id to a new one.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * Name and deleted are the only text columns declared NOT NULL; all the others accept null.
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
    /**
     * Billing and shipping are stored as two independent sets of address, zip, city and state;
     * nothing here copies one into the other.
     */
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
     * Stores only the state id. Because there is no foreignAutoCreate, saving a vendor never
     * inserts the state, so the state must already be saved for the column to get a real id.
     */
    @DatabaseField(foreign = true, columnName = BILLING_STATE_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity billingState;
    /**
     * Follows the same rules as the billing state; a null state stores NULL.
     */
    @DatabaseField(foreign = true, columnName = SHIPPING_STATE_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity shippingState;
    @DatabaseField(columnName = DETAILS)
    protected String details;
    @DatabaseField(columnName = DETAILS_PUBLIC)
    protected String detailsPublic;
    /**
     * A text flag, not a boolean; the table default is 'n'.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;
    @DatabaseField(columnName = TIN, defaultValue = "")
    protected String tin;
    @DatabaseField(columnName = PAN)
    protected String pan;
    @DatabaseField(columnName = VAT_NUMBER)
    protected String vatNumber;
    /**
     * Free text; nothing here checks the format or length of gstin, pan, tin or the vat number.
     */
    @DatabaseField(columnName = GSTIN)
    protected String gstin;
    /**
     * Primitive, so false on a vendor built in Java until setSez is called.
     */
    @DatabaseField(columnName = SEZ, dataType = DataType.BOOLEAN, defaultValue = "0")
    protected boolean sez;
    /**
     * As with the states, the currency must already have an id; reading a vendor triggers a lookup
     * to load it.
     */
    @DatabaseField(foreign = true, columnName = CURRENCY_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES currencies (id)")
    protected CurrencyEntity currency;
    @DatabaseField(columnName = VENDOR_CODE)
    protected String vendorCode;
    /**
     * Primitive, so a vendor built in Java carries false here until setShipMyAddress is called,
     * whatever the column default.
     */
    @DatabaseField(columnName = SHIP_MY_ADDRESS, dataType = DataType.BOOLEAN, defaultValue = "true")
    protected boolean shipMyAddress;

    public int getId() {
        return id;
    }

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

    /**
     * Replaces the linked state object; only its id reaches the vendor row on save.
     */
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
     * Accepts any string; the NOT NULL column rejects null, and nothing here limits the value to
     * particular letters.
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

    /**
     * Swapping the currency changes only currency_id on the next save; the currency row itself is
     * not updated.
     */
    public void setCurrency(CurrencyEntity currency) {
        this.currency = currency;
    }

    public String getVendorCode() {
        return vendorCode;
    }

    public void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    public boolean isShipMyAddress() {
        return shipMyAddress;
    }

    public void setShipMyAddress(boolean shipMyAddress) {
        this.shipMyAddress = shipMyAddress;
    }

}
