/*
 * Maps one row of the expenses table through ORMLite annotations: each annotated field is a
 * column, the foreign fields load the referenced company details, client, states, flag and vendor,
 * and the item rows come back as a collection linked by their expense field. Next to the vendor
 * reference, the vendor's name, code, contacts and addresses are also stored as columns of the
 * expense row itself. ORMLite builds instances with the no-argument constructor and sets the
 * fields directly. The copy constructor gives a second object that shares every field value with
 * the first. Totals are BigDecimal, and the issue date is kept as text holding only the day.
 */
package brivomex.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.Date;

@DatabaseTable(tableName = "expenses")
public class ExpenseEntity {

    /**
     * Column names. The public ones can be used from other classes in query conditions, while the
     * private ones only name columns in the annotations below. Changing a value renames the
     * database column, so existing tables would no longer match it.
     */
    public static final String NUMBER = "number";
    public static final String NUMBER_PREFIX = "number_prefix";
    public static final String ISSUE_DATE = "issue_date";
    private static final String COMPANY_DETAILS_ID = "company_details_id";
    private static final String CLIENT_ID = "client_id";
    private static final String TOTAL_NO_TAX = "total_no_tax";
    private static final String TOTAL_TAX = "total_tax";
    private static final String TOTAL_ALL = "total_all";
    public static final String INTERNAL_NOTES = "internal_notes";
    public static final String EXPENSE_NOTES = "expense_notes";
    private static final String VENDOR_ID = "vendor_id";
    public static final String VENDOR_NAME = "vendor_name";
    private static final String VENDOR_CODE = "vendor_code";
    private static final String VENDOR_BILLING_ADDRESS = "vendor_billing_address";
    private static final String VENDOR_BILLING_CITY = "vendor_billing_city";
    private static final String VENDOR_BILLING_ZIP = "vendor_billing_zip";
    private static final String VENDOR_SHIPPING_ADDRESS = "vendor_shipping_address";
    private static final String VENDOR_SHIPPING_CITY = "vendor_shipping_city";
    private static final String VENDOR_SHIPPING_ZIP = "vendor_shipping_zip";
    private static final String VENDOR_EMAIL = "vendor_email";
    private static final String VENDOR_PHONE = "vendor_phone";
    private static final String VENDOR_CONTACT = "vendor_contact";
    private static final String VENDOR_BILLING_STATE_ID = "vendor_billing_state_id";
    private static final String VENDOR_SHIPPING_STATE_ID = "vendor_shipping_state_id";
    public static final String DELETED = "deleted";
    private static final String FLAG_ID = "flag_id";
    private static final String GST_TYPE = "gst_type";
    private static final String SUPPLY_STATE_ID = "supply_state_id";
    public static final String FISCAL_YEAR = "fiscal_year";
    private static final String REVERSE_CHARGES = "reverse_charges";

    /**
     * ORMLite assigns the id when the row is created, so a new object keeps 0 until then. The
     * column definition is written out in full here rather than derived by ORMLite.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;

    /**
     * Required text. The prefix is held in its own nullable column, so the prefix and the number
     * are stored and updated separately.
     */
    @DatabaseField(columnName = NUMBER, canBeNull = false)
    protected String number;

    @DatabaseField(columnName = NUMBER_PREFIX)
    protected String numberPrefix;

    /**
     * Stored as text in yyyy-MM-dd form, so only the calendar day survives a save and reload. Any
     * time of day on the Date is lost, and reading it back gives the start of that day.
     */
    @DatabaseField(columnName = ISSUE_DATE, canBeNull = false, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date issueDate;

    /**
     * foreignAutoRefresh loads the referenced company details whenever an expense is read.
     * foreignAutoCreate inserts an unsaved company details object first when the expense is
     * created. The client, vendor state, flag and vendor references below use the same two
     * options.
     */
    @DatabaseField(foreign = true, columnName = COMPANY_DETAILS_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES company_details (id)")
    protected CompanyDetailsEntity companyDetails;

    @DatabaseField(foreign = true, columnName = CLIENT_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES clients (id)")
    protected ClientEntity client;

    /**
     * The three totals are nullable BigDecimal columns. Nothing in this class derives them from
     * the items, so the code that saves the expense must set them itself.
     */
    @DatabaseField(columnName = TOTAL_NO_TAX, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalNoTax;

    @DatabaseField(columnName = TOTAL_TAX, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalTax;

    @DatabaseField(columnName = TOTAL_ALL, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalAll;

    @DatabaseField(columnName = INTERNAL_NOTES, canBeNull = true)
    protected String internalNotes;

    @DatabaseField(columnName = EXPENSE_NOTES, canBeNull = true)
    protected String expenseNotes;

    /**
     * Required text column whose table default is "n". The copy constructor carries the value over
     * unchanged.
     */
    @DatabaseField (columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;

    /**
     * The vendor's billing and shipping states are references to the states table held on the
     * expense. They are separate from whatever the vendor row itself holds.
     */
    @DatabaseField(foreign = true, columnName = VENDOR_BILLING_STATE_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity vendorBillingState;

    @DatabaseField(foreign = true, columnName = VENDOR_SHIPPING_STATE_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity vendorShippingState;

    @DatabaseField(foreign = true, columnName = FLAG_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES flags (id)")
    protected FlagEntity flag;

    @DatabaseField(columnName = GST_TYPE, canBeNull = true)
    protected String gstType;

    /**
     * Unlike the other references, this one has no foreignAutoCreate. Creating an expense
     * therefore never inserts a new state for it, so the referenced state has to be saved
     * beforehand.
     */
    @DatabaseField(foreign = true, columnName = SUPPLY_STATE_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity supplyState;

    /**
     * Plain text column, not a reference to another table.
     */
    @DatabaseField(columnName = FISCAL_YEAR, canBeNull = true)
    protected String fiscalYear;

    /**
     * Reference to the vendor row. The vendor name, code, contacts and addresses below are
     * separate columns of this row, so they keep the values written with the expense even if the
     * vendor row changes later.
     */
    @DatabaseField(foreign = true, columnName = VENDOR_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES vendors (id)")
    protected VendorEntity vendor;

    /**
     * Required even though the vendor reference itself may be null, so an expense can carry a
     * vendor name without any vendors row behind it.
     */
    @DatabaseField(columnName = VENDOR_NAME, canBeNull = false)
    protected String vendorName;

    @DatabaseField(columnName = VENDOR_CODE, canBeNull = true)
    protected String vendorCode;

    @DatabaseField(columnName = VENDOR_EMAIL, canBeNull = true)
    protected String vendorEmail;

    @DatabaseField(columnName = VENDOR_PHONE, canBeNull = true)
    protected String vendorPhone;

    @DatabaseField(columnName = VENDOR_CONTACT, canBeNull = true)
    protected String vendorContact;

    @DatabaseField(columnName = VENDOR_BILLING_ADDRESS, canBeNull = true)
    protected String vendorBillingAddress;

    @DatabaseField(columnName = VENDOR_BILLING_ZIP, canBeNull = true)
    protected String vendorBillingZip;

    @DatabaseField(columnName = VENDOR_BILLING_CITY, canBeNull = true)
    protected String vendorBillingCity;

    @DatabaseField(columnName = VENDOR_SHIPPING_ADDRESS, canBeNull = true)
    protected String vendorShippingAddress;

    @DatabaseField(columnName = VENDOR_SHIPPING_ZIP, canBeNull = true)
    protected String vendorShippingZip;

    @DatabaseField(columnName = VENDOR_SHIPPING_CITY, canBeNull = true)
    protected String vendorShippingCity;

    /**
     * Mapped as a boolean column. Because the Java field is primitive, a new object starts with
     * false and never holds null.
     */
    @DatabaseField(columnName = REVERSE_CHARGES, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean reverseCharges;

    /**
     * Collection of expense_items rows whose expense field points at this expense.
     * foreignFieldName must match the field name in ExpenseItemEntity, so renaming that field
     * breaks the link. ORMLite fills this on query, and the collection reads the item rows as it
     * is iterated. An object built with new keeps it null until one is assigned.
     */
    @ForeignCollectionField(foreignFieldName = "expense")
    protected ForeignCollection<ExpenseItemEntity> expenseItems;

    /**
     * Copies every field, including id and the item collection, by reference. The copy maps to the
     * same row and shares the same Date, BigDecimal and related entity objects, so a change made
     * through one entity object shows in both. Passing null throws NullPointerException on the
     * first field read.
     */
    public ExpenseEntity(ExpenseEntity entity) {
        id = entity.id;
        number = entity.number;
        numberPrefix = entity.numberPrefix;
        issueDate = entity.issueDate;
        companyDetails = entity.companyDetails;
        client = entity.client;
        totalNoTax = entity.totalNoTax;
        totalTax = entity.totalTax;
        totalAll = entity.totalAll;
        internalNotes = entity.internalNotes;
        expenseNotes = entity.expenseNotes;
        deleted = entity.deleted;
        vendorBillingState = entity.vendorBillingState;
        vendorShippingState = entity.vendorShippingState;
        expenseItems = entity.expenseItems;
        flag = entity.flag;
        gstType = entity.gstType;
        supplyState = entity.supplyState;
        fiscalYear = entity.fiscalYear;
        vendor = entity.vendor;
        vendorName = entity.vendorName;
        vendorCode = entity.vendorCode;
        vendorEmail = entity.vendorEmail;
        vendorPhone = entity.vendorPhone;
        vendorContact = entity.vendorContact;
        vendorBillingAddress = entity.vendorBillingAddress;
        vendorBillingZip = entity.vendorBillingZip;
        vendorBillingCity = entity.vendorBillingCity;
        vendorShippingAddress = entity.vendorShippingAddress;
        vendorShippingZip = entity.vendorShippingZip;
        vendorShippingCity = entity.vendorShippingCity;
        reverseCharges = entity.reverseCharges;

    }

    public ExpenseEntity() {
        // for ormlite
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Date getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public CompanyDetailsEntity getCompanyDetails() {
        return companyDetails;
    }

    public void setCompanyDetails(CompanyDetailsEntity companyDetails) {
        this.companyDetails = companyDetails;
    }

    public ClientEntity getClient() {
        return client;
    }

    public void setClient(ClientEntity client) {
        this.client = client;
    }

    public BigDecimal getTotalNoTax() {
        return totalNoTax;
    }

    /**
     * Stores the value as given; no rounding or scale is applied in this class.
     */
    public void setTotalNoTax(BigDecimal totalNoTax) {
        this.totalNoTax = totalNoTax;
    }

    public BigDecimal getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(BigDecimal totalTax) {
        this.totalTax = totalTax;
    }

    public BigDecimal getTotalAll() {
        return totalAll;
    }

    public void setTotalAll(BigDecimal totalAll) {
        this.totalAll = totalAll;
    }

    public String getInternalNotes() {
        return internalNotes;
    }

    public void setInternalNotes(String internalNotes) {
        this.internalNotes = internalNotes;
    }

    public String getExpenseNotes() {
        return expenseNotes;
    }

    public void setExpenseNotes(String expenseNotes) {
        this.expenseNotes = expenseNotes;
    }

    public StateEntity getVendorBillingState() {
        return vendorBillingState;
    }

    public void setVendorBillingState(StateEntity vendorBillingState) {
        this.vendorBillingState = vendorBillingState;
    }

    public StateEntity getVendorShippingState() {
        return vendorShippingState;
    }

    public void setVendorShippingState(StateEntity vendorShippingState) {
        this.vendorShippingState = vendorShippingState;
    }

    /**
     * Null for objects made with new until set. After a query it is ORMLite's collection, not a
     * plain list.
     */
    public ForeignCollection<ExpenseItemEntity> getExpenseItems() {
        return expenseItems;
    }

    public void setExpenseItems(ForeignCollection<ExpenseItemEntity> expenseItems) {
        this.expenseItems = expenseItems;
    }

    public String getDeleted() {
        return deleted;
    }

    /**
     * Any string is accepted here, but the column is declared not null, so null fails on insert or
     * update.
     */
    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public FlagEntity getFlag() {
        return flag;
    }

    public void setFlag(FlagEntity flag) {
        this.flag = flag;
    }

    public String getGstType() {
        return gstType;
    }

    public void setGstType(String gstType) {
        this.gstType = gstType;
    }

    public StateEntity getSupplyState() {
        return supplyState;
    }

    public void setSupplyState(StateEntity supplyState) {
        this.supplyState = supplyState;
    }

    public String getFiscalYear() {
        return fiscalYear;
    }

    public void setFiscalYear(String fiscalYear) {
        this.fiscalYear = fiscalYear;
    }

    public VendorEntity getVendor() {
        return vendor;
    }

    /**
     * Changes only the reference. vendorName and the other vendor columns keep their old values
     * and must be set on their own.
     */
    public void setVendor(VendorEntity vendor) {
        this.vendor = vendor;
    }

    public String getNumberPrefix() {
        return numberPrefix;
    }

    public void setNumberPrefix(String numberPrefix) {
        this.numberPrefix = numberPrefix;
    }

    public boolean isReverseCharges() {
        return reverseCharges;
    }

    public void setReverseCharges(boolean reverseCharges) {
        this.reverseCharges = reverseCharges;
    }

    public String getVendorName() {
        return vendorName;
    }

    /**
     * Must be non-null by the time the expense is inserted or updated, since the column is
     * declared not null.
     */
    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getVendorCode() {
        return vendorCode;
    }

    public void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    public String getVendorEmail() {
        return vendorEmail;
    }

    public void setVendorEmail(String vendorEmail) {
        this.vendorEmail = vendorEmail;
    }

    public String getVendorPhone() {
        return vendorPhone;
    }

    public void setVendorPhone(String vendorPhone) {
        this.vendorPhone = vendorPhone;
    }

    public String getVendorContact() {
        return vendorContact;
    }

    public void setVendorContact(String vendorContact) {
        this.vendorContact = vendorContact;
    }

    public String getVendorBillingAddress() {
        return vendorBillingAddress;
    }

    public void setVendorBillingAddress(String vendorBillingAddress) {
        this.vendorBillingAddress = vendorBillingAddress;
    }

    public String getVendorBillingZip() {
        return vendorBillingZip;
    }

    public void setVendorBillingZip(String vendorBillingZip) {
        this.vendorBillingZip = vendorBillingZip;
    }

    public String getVendorBillingCity() {
        return vendorBillingCity;
    }

    public void setVendorBillingCity(String vendorBillingCity) {
        this.vendorBillingCity = vendorBillingCity;
    }

    public String getVendorShippingAddress() {
        return vendorShippingAddress;
    }

    /**
     * Shipping address, zip and city are independent of the billing fields; nothing here copies
     * billing values into them.
     */
    public void setVendorShippingAddress(String vendorShippingAddress) {
        this.vendorShippingAddress = vendorShippingAddress;
    }

    public String getVendorShippingZip() {
        return vendorShippingZip;
    }

    public void setVendorShippingZip(String vendorShippingZip) {
        this.vendorShippingZip = vendorShippingZip;
    }

    public String getVendorShippingCity() {
        return vendorShippingCity;
    }

    public void setVendorShippingCity(String vendorShippingCity) {
        this.vendorShippingCity = vendorShippingCity;
    }

}
