/*
 * Maps the company_details row through ORMLite. The constants name the columns, each annotation
 * binds a field to one, and a DAO fills and saves the fields. The state, currency and service
 * references are foreign fields, stored as ids and loaded as full objects on each read because
 * they auto-refresh. Five text columns default to an empty string, and three Integer columns are
 * NOT NULL with numeric defaults. The invoices collection is the reverse side of InvoiceEntity's
 * companyDetails field and has no column here.
 */
package brivomex.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The company's own details as printed on its documents: one row per company database.
 */
@DatabaseTable(tableName = "company_details")
public class CompanyDetailsEntity {

    /**
     * Public so query code can use the same column names the annotations do. Changing one renames
     * the mapped column, which would then no longer match an existing table.
     */
    public static final String NAME = "name";
    public static final String ADDRESS = "address";
    public static final String ZIP = "zip";
    public static final String CITY = "city";
    public static final String EMAIL = "email";
    public static final String TELEPHONE = "telephone";
    public static final String WEBSITE = "website";
    public static final String LOGO = "logo";
    public static final String STATE_ID = "state_id";
    public static final String CURRENCY_ID = "currency_id";
    public static final String DETAILS = "details";
    public static final String TIN = "tin";
    public static final String PAN = "pan";
    public static final String STN = "stn";
    public static final String TAX_LABEL = "tax_label";
    public static final String TAX_ID_LABEL = "tax_id_label";
    public static final String SERVICE_CATEGORY_ID = "service_category_id";
    public static final String GSTIN = "gstin";
    public static final String TAXATION_TYPE = "taxation_type";
    public static final String SIGNATURE_PICTURE = "signature_picture";
    public static final String SHOW_CURRENCY_CODE = "show_currency_code";

    /**
     * The database assigns the key on create and ORMLite copies it back into id. The SQLite-style
     * AUTOINCREMENT stops the ids of deleted rows from being reused.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * This is the only NOT NULL text column without a default, so a null name makes create or
     * update fail.
     */
    @DatabaseField(columnName = NAME, canBeNull = false)
    protected String name;
    @DatabaseField(columnName = ADDRESS)
    protected String address;
    @DatabaseField(columnName = ZIP)
    protected String zip;
    @DatabaseField(columnName = CITY)
    protected String city;
    @DatabaseField(columnName = EMAIL)
    protected String email;
    @DatabaseField(columnName = TELEPHONE)
    protected String telephone;
    @DatabaseField(columnName = WEBSITE)
    protected String website;
    @DatabaseField(columnName = LOGO)
    protected String logo;
    /**
     * Only the state id is stored; auto-refresh queries states on each read, so getState returns a
     * loaded row.
     */
    @DatabaseField(foreign = true, columnName = STATE_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity state;
    @DatabaseField(foreign = true, columnName = CURRENCY_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES currencies (id)")
    protected CurrencyEntity currency;
    @DatabaseField(columnName = DETAILS, defaultValue = "")
    protected String details;
    @DatabaseField(columnName = TIN, defaultValue = "")
    protected String tin;
    @DatabaseField(columnName = PAN, defaultValue = "")
    protected String pan;
    @DatabaseField(columnName = STN, defaultValue = "")
    protected String stn;
    /**
     * taxLabel and taxIdLabel are created NOT NULL with default 0. The class stores whatever
     * number is set and checks no range.
     */
    @DatabaseField(columnName = TAX_LABEL, canBeNull = false, defaultValue = "0")
    protected Integer taxLabel;
    @DatabaseField(columnName = TAX_ID_LABEL, canBeNull = false, defaultValue = "0")
    protected Integer taxIdLabel;
    /**
     * The column keeps the name service_category_id while the field is service. It references
     * service_tax_services and is loaded on read like state and currency.
     */
    @DatabaseField(foreign = true, columnName = SERVICE_CATEGORY_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES service_tax_services (id)")
    protected ServiceTaxServiceEntity service;
    @DatabaseField(columnName = GSTIN)
    protected String gstin;
    /**
     * Created NOT NULL with default 1, unlike the two label columns, which default to 0.
     */
    @DatabaseField(columnName = TAXATION_TYPE, canBeNull = false, defaultValue = "1")
    protected Integer taxationType;
    @DatabaseField(columnName = SIGNATURE_PICTURE, defaultValue = "")
    protected String signaturePicture;
    /**
     * Primitive flag mapped by DataType.BOOLEAN with column default '0'; a new instance starts
     * false.
     */
    @DatabaseField(columnName = SHOW_CURRENCY_CODE, dataType = DataType.BOOLEAN, defaultValue = "0")
    protected boolean showCurrencyCode;
    /**
     * Reverse side of InvoiceEntity's companyDetails field. ORMLite assigns it on read and, as a
     * lazy collection by default, queries invoices only when iterated. It is null on an instance
     * built with new.
     */
    @ForeignCollectionField(foreignFieldName = "companyDetails")
    protected ForeignCollection<InvoiceEntity> invoices;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public StateEntity getState() {
        return state;
    }

    public void setState(StateEntity state) {
        this.state = state;
    }

    public CurrencyEntity getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyEntity currency) {
        this.currency = currency;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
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

    public String getStn() {
        return stn;
    }

    public void setStn(String stn) {
        this.stn = stn;
    }

    /**
     * Returns an Integer that is null on an instance built with new until it is set or read.
     * Assigning that null to an int throws NullPointerException.
     */
    public Integer getTaxLabel() {
        return taxLabel;
    }

    public void setTaxLabel(Integer taxLabel) {
        this.taxLabel = taxLabel;
    }

    public Integer getTaxIdLabel() {
        return taxIdLabel;
    }

    public void setTaxIdLabel(Integer taxIdLabel) {
        this.taxIdLabel = taxIdLabel;
    }

    public ServiceTaxServiceEntity getService() {
        return service;
    }

    public void setService(ServiceTaxServiceEntity service) {
        this.service = service;
    }

    public String getGstin() {
        return gstin;
    }

    public void setGstin(String gstin) {
        this.gstin = gstin;
    }

    /**
     * Like getTaxLabel, this returns null until the field is set or read, even though the column
     * itself defaults to 1.
     */
    public Integer getTaxationType() {
        return taxationType;
    }

    public void setTaxationType(Integer taxationType) {
        this.taxationType = taxationType;
    }

    public String getSignaturePicture() {
        return signaturePicture;
    }

    public void setSignaturePicture(String signaturePicture) {
        this.signaturePicture = signaturePicture;
    }

    public boolean isShowCurrencyCode() {
        return showCurrencyCode;
    }

    public void setShowCurrencyCode(boolean showCurrencyCode) {
        this.showCurrencyCode = showCurrencyCode;
    }

    /**
     * Returns the live ORMLite collection, so adding or removing through it writes invoice rows
     * via the DAO.
     */
    public ForeignCollection<InvoiceEntity> getInvoices() {
        return invoices;
    }

    public void setInvoices(ForeignCollection<InvoiceEntity> invoices) {
        this.invoices = invoices;
    }

}
