/*
 * Maps one row of the "bills" table to a Java object through ORMLite annotations, so a DAO can
 * read, insert and update bills without hand-written SQL. Each persisted field carries a column
 * name from the string constants at the top of the class, plus type and nullability rules that
 * ORMLite turns into table DDL and JDBC conversions. Single-valued references to company details,
 * vendor, states, page size, flag, tax and currencies are stored as integer foreign keys and
 * loaded automatically when a bill is read. Line items are reached through a foreign collection
 * keyed by the product entity's "bill" field. The class keeps no logic of its own beyond a
 * field-by-field copy constructor and plain accessors.
 */
package brivomex.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The tableName must match the table the REFERENCES clauses of other tables point at, and the
 * column constants below must match that table's columns, because ORMLite builds its SQL from
 * these strings.
 */
@DatabaseTable(tableName = "bills")
public class BillEntity {

    /**
     * These public constants are the single source of each column name: the annotations below use
     * them, and being public they let query code name the same columns without repeating string
     * literals.
     */
    public static final String NUMBER = "number";
    public static final String NUMBER_PREFIX = "number_prefix";
    public static final String SECOND_NUMBER = "second_number";
    public static final String ISSUE_DATE = "issue_date";
    public static final String DUE_DATE = "due_date";
    public static final String COMPANY_DETAILS_ID = "company_details_id";
    public static final String VENDOR_ID = "vendor_id";
    public static final String VENDOR_NAME = "vendor_name";
    public static final String VENDOR_CODE = "vendor_code";
    public static final String VENDOR_BILLING_ADDRESS = "vendor_billing_address";
    public static final String VENDOR_BILLING_CITY = "vendor_billing_city";
    public static final String VENDOR_BILLING_ZIP = "vendor_billing_zip";
    public static final String VENDOR_SHIPPING_ADDRESS = "vendor_shipping_address";
    public static final String VENDOR_SHIPPING_CITY = "vendor_shipping_city";
    public static final String VENDOR_SHIPPING_ZIP = "vendor_shipping_zip";
    public static final String VENDOR_EMAIL = "vendor_email";
    public static final String VENDOR_PHONE = "vendor_phone";
    public static final String VENDOR_CONTACT = "vendor_contact";
    public static final String IS_PAID = "is_paid";
    public static final String IS_DRAFT = "is_draft";
    public static final String TOTAL_NO_TAX = "total_no_tax";
    public static final String TOTAL_TAX = "total_tax";
    public static final String TOTAL_ALL = "total_all";
    public static final String INTERNAL_NOTES = "internal_notes";
    /**
     * The constant is named BILLS_NOTES but its value is "bill_notes", so queries must use the
     * constant rather than a string derived from its name.
     */
    public static final String BILLS_NOTES = "bill_notes";
    public static final String VENDOR_BILLING_STATE_ID = "vendor_billing_state_id";
    public static final String VENDOR_SHIPPING_STATE_ID = "vendor_shipping_state_id";
    public static final String DELETED = "deleted";
    public static final String COLOR = "color";
    /**
     * The constant is called PAGE_SIZE but holds the foreign-key column name "page_size_id", which
     * is what the pageSize field is stored under.
     */
    public static final String PAGE_SIZE = "page_size_id";
    public static final String PO_NUMBER = "po_number";
    public static final String PAY_EMAIL = "pay_email";
    public static final String PAY_ONLINE = "pay_online";
    public static final String LOGO = "logo";
    public static final String FLAG_ID = "flag_id";
    public static final String LAYOUT = "layout";
    public static final String PRINT_ID = "print_id";
    public static final String DISCOUNT = "discount";
    public static final String SENT = "sent";
    public static final String TYPE = "type";
    public static final String FISCAL_YEAR = "fiscal_year";
    public static final String EXCISE_DUTY = "excise_duty";
    /**
     * The constant name and column name differ in word order ("use_transport"), so the stored
     * column is found only through the constant's value.
     */
    public static final String TRANSPORT_USED = "use_transport";
    public static final String DELIVERY_NOTE = "delivery_note";
    public static final String VEHICLE_NUMBER = "vehicle_number";
    public static final String ESUGAM = "esugam";
    public static final String LR_NUMBER = "lr_number";
    public static final String SHIPPING_METHOD = "shipping_method";
    public static final String EXCISE_CESS = "excise_cess";
    public static final String CANCELLED = "cancelled";
    /**
     * The column name drops the "product" part of the constant name; the value
     * "quantity_no_decimal" is what the database sees.
     */
    public static final String PRODUCT_QUANTITY_NO_DECIMAL = "quantity_no_decimal";
    public static final String PRODUCT_INLINE_DISCOUNT = "product_inline_discount";
    public static final String PO_DATE = "po_date";
    public static final String GST_TYPE = "gst_type";
    public static final String SUPPLY_STATE_ID = "supply_state_id";
    public static final String DISCOUNT_ALL = "discount_all";
    public static final String REVERSE_CHARGES = "reverse_charges";
    public static final String SHOW_CESS = "show_cess";
    public static final String ESUGAM_LABEL = "esugam_label";
    public static final String TRANSPORTER_NAME = "transporter_name";
    public static final String TRANSPORTER_ID = "transporter_id";
    public static final String TRANSPORTER_GSTIN = "transporter_gstin";
    public static final String INCLUSIVE_TAX = "inclusive_tax";
    public static final String LR_LABEL = "lr_label";
    public static final String SHIPPING_TAX_ID = "shipping_tax_id";
    public static final String INVOICE_NUMBER = "invoice_number";
    public static final String IMPORT_CURRENCY_ID = "import_currency_id";
    public static final String EXCHANGE_RATE = "exchange_rate";
    public static final String MAIN_CURRENCY_ID = "main_currency_id";

    /**
     * generatedId lets the database assign the key on insert, and ORMLite writes it back into this
     * field; until then a new object holds 0. The explicit columnDefinition replaces ORMLite's own
     * type text, so the key clause is exactly what is written here.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;

    /**
     * canBeNull = false makes the generated column NOT NULL, so a bill must have a number set
     * before it is inserted or the database rejects the row.
     */
    @DatabaseField(columnName = NUMBER, canBeNull = false)
    protected String number;

    @DatabaseField(columnName = NUMBER_PREFIX, canBeNull = true)
    protected String numberPrefix;

    @DatabaseField(columnName = SECOND_NUMBER, canBeNull = true)
    protected String secondNumber;

    /**
     * DATE_STRING with this format stores only year, month and day as text; any time of day on the
     * Date is dropped on write, so a value read back lands at the start of that day. Because the
     * text is fixed-width year-month-day, comparing the column as strings also orders it by date.
     */
    @DatabaseField(columnName = ISSUE_DATE, canBeNull = false, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date issueDate;

    /**
     * Uses the same text format as the issue date but may be null, so code reading getDueDate must
     * handle a bill with no due date.
     */
    @DatabaseField(columnName = DUE_DATE, canBeNull = true, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date dueDate;

    /**
     * foreignAutoRefresh loads the full company details row whenever a bill is read, and
     * foreignAutoCreate inserts a referenced object that has no id yet when the bill is created.
     * The columnDefinition makes the column an integer with a REFERENCES clause to
     * company_details.
     */
    @DatabaseField(foreign = true, columnName = COMPANY_DETAILS_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES company_details (id)")
    protected CompanyDetailsEntity companyDetails;

    /**
     * The vendor reference is kept alongside the copied vendor text fields below; those are
     * separate columns, and nothing in this class keeps them in step with the vendor row, so they
     * keep whatever values were set on the bill.
     */
    @DatabaseField(foreign = true, columnName = VENDOR_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES vendors (id)")
    protected VendorEntity vendor;

    /**
     * Unlike the other vendor text fields, the name is NOT NULL, so it must be filled even when
     * the vendor reference itself is set.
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
     * The column allows NULL, but the Java field is a primitive boolean, so on this side it always
     * holds true or false and a new object starts as false.
     */
    @DatabaseField(columnName = IS_PAID, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean isPaid;

    @DatabaseField(columnName = IS_DRAFT, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean isDraft;

    /**
     * ORMLite's BIG_DECIMAL type stores the value as text, so exact decimal digits survive the
     * round trip, but sorting or summing this column in SQL works on strings rather than numbers.
     */
    @DatabaseField(columnName = TOTAL_NO_TAX, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalNoTax;

    @DatabaseField(columnName = TOTAL_TAX, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalTax;

    @DatabaseField(columnName = TOTAL_ALL, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalAll;

    @DatabaseField(columnName = INTERNAL_NOTES, canBeNull = true)
    protected String internalNotes;

    @DatabaseField(columnName = BILLS_NOTES, canBeNull = true)
    protected String billNotes;

    /**
     * A text flag with a column default of "n"; callers compare it as a string, and the column is
     * NOT NULL, so an explicit null from Java is not accepted.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;

    /**
     * NOT NULL with a table default, so rows inserted without a colour through SQL get the default
     * shown here.
     */
    @DatabaseField(columnName = COLOR, canBeNull = false, defaultValue = "E58B00")
    protected String color;

    /**
     * The empty-string default applies at the table level; a new Java object still starts with
     * poNumber null until a value is set.
     */
    @DatabaseField(columnName = PO_NUMBER, canBeNull = true, defaultValue = "")
    protected String poNumber;

    @DatabaseField(columnName = LOGO, canBeNull = true, defaultValue = "")
    protected String logo;

    /**
     * Loaded automatically on read and inserted first on create if it has no id yet, in the same
     * way as the company details reference.
     */
    @DatabaseField(foreign = true, columnName = PAGE_SIZE, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES page_size (id)")
    protected PageSizeEntity pageSize;

    /**
     * Billing and shipping states both point at the states table through separate columns, so the
     * two addresses can name different states.
     */
    @DatabaseField(foreign = true, columnName = VENDOR_BILLING_STATE_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity vendorBillingState;

    @DatabaseField(foreign = true, columnName = VENDOR_SHIPPING_STATE_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity vendorShippingState;

    @DatabaseField(columnName = PAY_EMAIL, canBeNull = true)
    protected String payEmail;

    /**
     * Stored under the "pay_online" column; the field name starts with "is" while the accessors
     * are isPayOnline and setPayOnline.
     */
    @DatabaseField(columnName = PAY_ONLINE, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean isPayOnline;

    @DatabaseField(foreign = true, columnName = FLAG_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES flags (id)")
    protected FlagEntity flag;

    /**
     * An Integer mapped to a NOT NULL column: a new BillEntity starts with null here, so layout
     * must be set before insert or the database refuses the row.
     */
    @DatabaseField(columnName = LAYOUT, canBeNull = false)
    protected Integer layout;

    @DatabaseField(columnName = PRINT_ID, canBeNull = false)
    protected Integer printId;

    @DatabaseField(columnName = DISCOUNT, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal discount;

    /**
     * NOT NULL with a table default of "0", which in the boolean column reads back as false.
     */
    @DatabaseField(columnName = SENT, canBeNull = false, dataType = DataType.BOOLEAN, defaultValue = "0")
    protected boolean sent;

    @DatabaseField(columnName = TYPE, canBeNull = true)
    protected String type;

    @DatabaseField(columnName = FISCAL_YEAR, canBeNull = true)
    protected String fiscalYear;

    @DatabaseField(columnName = EXCISE_DUTY, canBeNull = true)
    protected String exciseDuty;

    @DatabaseField(columnName = TRANSPORT_USED, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean transportUsed;

    @DatabaseField(columnName = DELIVERY_NOTE, canBeNull = true)
    protected String deliveryNote;

    @DatabaseField(columnName = VEHICLE_NUMBER, canBeNull = true)
    protected String vehicleNumber;

    @DatabaseField(columnName = ESUGAM, canBeNull = true)
    protected String esugam;

    @DatabaseField(columnName = LR_NUMBER, canBeNull = true)
    protected String lrNumber;

    @DatabaseField(columnName = SHIPPING_METHOD, canBeNull = true)
    protected String shippingMethod;

    @DatabaseField(columnName = EXCISE_CESS, canBeNull = true)
    protected String exciseCess;

    @DatabaseField(columnName = CANCELLED, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean cancelled;

    @DatabaseField(columnName = PRODUCT_QUANTITY_NO_DECIMAL, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean quantityNoDecimal;

    @DatabaseField(columnName = PRODUCT_INLINE_DISCOUNT, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean inlineDiscount;

    /**
     * Stored in the same date-only text format as the issue and due dates, and may be null.
     */
    @DatabaseField(columnName = PO_DATE, canBeNull = true, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date poDate;

    @DatabaseField(columnName = GST_TYPE, canBeNull = true)
    protected String gstType;

    /**
     * Filled by ORMLite from rows of the product table whose "bill" field points at this bill;
     * eager is not set, so the collection is lazy and each iteration queries the database. On an
     * object built with new and never read from a DAO it stays null.
     */
    @ForeignCollectionField(foreignFieldName = "bill")
    protected ForeignCollection<BillProductEntity> billProducts;

    /**
     * Unlike the references above, this one has no foreignAutoCreate, so creating a bill does not
     * insert a state that lacks an id; the state must already be stored for its id to be written.
     */
    @DatabaseField(foreign = true, columnName = SUPPLY_STATE_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity supplyState;

    @DatabaseField(columnName = DISCOUNT_ALL, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal discountAll;

    @DatabaseField(columnName = REVERSE_CHARGES, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean reverseCharges;

    @DatabaseField(columnName = SHOW_CESS, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean showCess;

    /**
     * Another Integer on a NOT NULL column, so it has to be given a value before insert even
     * though a new object holds null.
     */
    @DatabaseField(columnName = ESUGAM_LABEL, canBeNull = false)
    protected Integer esugamLabel;

    @DatabaseField(columnName = TRANSPORTER_NAME, canBeNull = true)
    protected String transporterName;

    @DatabaseField(columnName = TRANSPORTER_ID, canBeNull = true)
    protected String transporterId;

    @DatabaseField(columnName = TRANSPORTER_GSTIN, canBeNull = true)
    protected String transporterGstin;

    @DatabaseField(columnName = INCLUSIVE_TAX, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean inclusiveTax;

    /**
     * Same rule as the eSugam label: NOT NULL in the table, null on a fresh object, so it must be
     * set before the row is created.
     */
    @DatabaseField(columnName = LR_LABEL, canBeNull = false)
    protected Integer lrLabel;

    /**
     * Loaded with the bill on read but, without foreignAutoCreate, never inserted along with it;
     * the tax must already exist in the taxes table.
     */
    @DatabaseField(foreign = true, columnName = SHIPPING_TAX_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES taxes (id)")
    protected TaxEntity shippingTax;

    @DatabaseField(columnName = INVOICE_NUMBER, canBeNull = true)
    protected String invoiceNumber;

    /**
     * Both currency references point at the currencies table and, like the tax, are refreshed on
     * read but not created on insert.
     */
    @DatabaseField(foreign = true, columnName = IMPORT_CURRENCY_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES currencies (id)")
    protected CurrencyEntity importCurrency;

    /**
     * No canBeNull is given, so ORMLite's default of allowing null applies; like the other
     * BIG_DECIMAL fields it is stored as text.
     */
    @DatabaseField(columnName = EXCHANGE_RATE, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal exchangeRate;

    @DatabaseField(foreign = true, columnName = MAIN_CURRENCY_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES currencies (id)")
    protected CurrencyEntity mainCurrency;

    /**
     * These three columns are named with literal strings instead of constants, so query code has
     * no constant to reuse for them.
     */
    @DatabaseField(columnName = "tax_source_enabled", dataType = DataType.BOOLEAN)
    protected boolean taxSourceEnabled;

    @DatabaseField(columnName = "tax_source_type")
    protected Integer taxSourceType;

    @DatabaseField(columnName = "tax_source", dataType = DataType.BIG_DECIMAL)
    protected BigDecimal taxSource;


    /**
     * Copy constructor: copies the fields of an existing bill.
     */
    public BillEntity(BillEntity bill) {
        // The copy keeps the same id, so passing it to a DAO update, refresh or delete acts on the
        // original bill's row.
        this.id = bill.id;
        this.number = bill.number;
        this.numberPrefix = bill.numberPrefix;
        this.secondNumber = bill.secondNumber;
        // Dates, BigDecimals and related entities are copied by reference, not cloned; mutating a
        // Date through the copy changes it in the source bill as well.
        this.issueDate = bill.issueDate;
        this.dueDate = bill.dueDate;
        this.companyDetails = bill.companyDetails;
        this.vendor = bill.vendor;
        this.vendorName = bill.vendorName;
        this.vendorCode = bill.vendorCode;
        this.vendorEmail = bill.vendorEmail;
        this.vendorPhone = bill.vendorPhone;
        this.vendorContact = bill.vendorContact;
        this.vendorBillingAddress = bill.vendorBillingAddress;
        this.vendorBillingZip = bill.vendorBillingZip;
        this.vendorBillingCity = bill.vendorBillingCity;
        this.vendorShippingAddress = bill.vendorShippingAddress;
        this.vendorShippingZip = bill.vendorShippingZip;
        this.vendorShippingCity = bill.vendorShippingCity;
        this.isPaid = bill.isPaid;
        this.isDraft = bill.isDraft;
        this.totalNoTax = bill.totalNoTax;
        this.totalTax = bill.totalTax;
        this.totalAll = bill.totalAll;
        this.internalNotes = bill.internalNotes;
        this.billNotes = bill.billNotes;
        this.deleted = bill.deleted;
        this.poNumber = bill.poNumber;
        this.color = bill.color;
        this.pageSize = bill.pageSize;
        this.vendorBillingState = bill.vendorBillingState;
        this.vendorShippingState = bill.vendorShippingState;
        // The copy shares the same lazy collection object, which still belongs to the source
        // bill's id, so adding or removing items through either bill affects the same product
        // rows.
        this.billProducts = bill.billProducts;
        this.payEmail = bill.payEmail;
        this.isPayOnline = bill.isPayOnline;
        this.logo = bill.logo;
        this.flag = bill.flag;
        this.layout = bill.layout;
        this.printId = bill.printId;
        this.discount = bill.discount;
        this.sent = bill.sent;
        this.type = bill.type;
        this.fiscalYear = bill.fiscalYear;
        this.exciseDuty = bill.exciseDuty;
        this.transportUsed = bill.transportUsed;
        this.deliveryNote = bill.deliveryNote;
        this.vehicleNumber = bill.vehicleNumber;
        this.esugam = bill.esugam;
        this.lrNumber = bill.lrNumber;
        this.shippingMethod = bill.shippingMethod;
        this.exciseCess = bill.exciseCess;
        this.cancelled = bill.cancelled;
        this.quantityNoDecimal = bill.quantityNoDecimal;
        this.inlineDiscount = bill.inlineDiscount;
        this.poDate = bill.poDate;
        this.gstType = bill.gstType;
        this.supplyState = bill.supplyState;
        this.discountAll = bill.discountAll;
        this.reverseCharges = bill.reverseCharges;
        this.showCess = bill.showCess;
        this.esugamLabel = bill.esugamLabel;
        this.transporterName = bill.transporterName;
        this.transporterId = bill.transporterId;
        this.transporterGstin = bill.transporterGstin;
        this.inclusiveTax = bill.inclusiveTax;
        this.lrLabel = bill.lrLabel;
        this.shippingTax = bill.shippingTax;
        this.invoiceNumber = bill.invoiceNumber;
        this.importCurrency = bill.importCurrency;
        this.exchangeRate = bill.exchangeRate;
        this.mainCurrency = bill.mainCurrency;
        this.taxSourceEnabled = bill.taxSourceEnabled;
        this.taxSourceType = bill.taxSourceType;
        this.taxSource = bill.taxSource;
    }

    /**
     * ORMLite needs a no-argument constructor to create an instance for each row it reads before
     * filling the fields.
     */
    public BillEntity() {
    }

    public int getId() {
        return id;
    }

    /**
     * After insert ORMLite sets the id itself; changing it by hand makes later updates and deletes
     * target whatever row has the new id.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumberPrefix() {
        return numberPrefix;
    }

    public void setNumberPrefix(String numberPrefix) {
        this.numberPrefix = numberPrefix;
    }

    public String getSecondNumber() {
        return secondNumber;
    }

    public void setSecondNumber(String secondNumber) {
        this.secondNumber = secondNumber;
    }

    public Date getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public CompanyDetailsEntity getCompanyDetails() {
        return companyDetails;
    }

    public void setCompanyDetails(CompanyDetailsEntity companyDetails) {
        this.companyDetails = companyDetails;
    }

    public VendorEntity getVendor() {
        return vendor;
    }

    public void setVendor(VendorEntity vendor) {
        this.vendor = vendor;
    }

    public String getVendorName() {
        return vendorName;
    }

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

    /**
     * The accessor name says telephone but it reads the vendorPhone field stored in the
     * "vendor_phone" column.
     */
    public String getVendorTelephone() {
        return vendorPhone;
    }

    /**
     * Writes vendorPhone, the same field getVendorTelephone reads.
     */
    public void setVendorTelephone(String vendorTelephone) {
        this.vendorPhone = vendorTelephone;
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

    public boolean isPaid() {
        return isPaid;
    }

    /**
     * Named setIsPaid to pair with isPaid, and the value goes to the "is_paid" column.
     */
    public void setIsPaid(boolean paid) {
        isPaid = paid;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public void setIsDraft(boolean draft) {
        isDraft = draft;
    }

    public BigDecimal getTotalNoTax() {
        return totalNoTax;
    }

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

    public String getBillNotes() {
        return billNotes;
    }

    public void setBillNotes(String billNotes) {
        this.billNotes = billNotes;
    }

    public StateEntity getVendorBillingState() {
        return vendorBillingState;
    }

    /**
     * The parameter name mentions a town, but the value is stored as the billing StateEntity and
     * saved as its id.
     */
    public void setVendorBillingState(StateEntity vendorTownBilling) {
        this.vendorBillingState = vendorTownBilling;
    }

    public StateEntity getVendorShippingState() {
        return vendorShippingState;
    }

    public void setVendorShippingState(StateEntity vendorTownShipping) {
        this.vendorShippingState = vendorTownShipping;
    }

    /**
     * Returns null on a bill that ORMLite has not loaded or assigned a collection to, so callers
     * must check before iterating.
     */
    public ForeignCollection<BillProductEntity> getBillProducts() {
        return billProducts;
    }

    public void setBillProducts(ForeignCollection<BillProductEntity> billProducts) {
        this.billProducts = billProducts;
    }

    /**
     * Returns the raw text flag as stored, not a boolean, so callers compare it against the stored
     * string values.
     */
    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public PageSizeEntity getPageSize() {
        return pageSize;
    }

    public void setPageSize(PageSizeEntity pageSize) {
        this.pageSize = pageSize;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
    }

    /**
     * Reads payEmail, the same field getPayEmail returns, so both getters always give the same
     * value.
     */
    public String getPayType() {
        return payEmail;
    }

    /**
     * Writes payEmail, so a value set here replaces the one set through setPayEmail and the other
     * way round.
     */
    public void setPayType(String payType) {
        this.payEmail = payType;
    }

    public boolean isPayOnline() {
        return isPayOnline;
    }

    public void setPayOnline(boolean payOnline) {
        isPayOnline = payOnline;
    }

    public String getPayEmail() {
        return payEmail;
    }

    public void setPayEmail(String payEmail) {
        this.payEmail = payEmail;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public FlagEntity getFlag() {
        return flag;
    }

    public void setFlag(FlagEntity flag) {
        this.flag = flag;
    }

    /**
     * May return null on a bill built with new, even though the column itself is NOT NULL once the
     * row is stored.
     */
    public Integer getLayout() {
        return layout;
    }

    public void setLayout(Integer layout) {
        this.layout = layout;
    }

    public Integer getPrintId() {
        return printId;
    }

    public void setPrintId(Integer printId) {
        this.printId = printId;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    /**
     * Reads the field that the NOT NULL "sent" column, defaulting to false, is mapped to.
     */
    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFiscalYear() {
        return fiscalYear;
    }

    public void setFiscalYear(String fiscalYear) {
        this.fiscalYear = fiscalYear;
    }

    public String getExciseDuty() {
        return exciseDuty;
    }

    public void setExciseDuty(String exciseDuty) {
        this.exciseDuty = exciseDuty;
    }

    public boolean isTransportUsed() {
        return transportUsed;
    }

    public void setTransportUsed(boolean transportUsed) {
        this.transportUsed = transportUsed;
    }

    public String getDeliveryNote() {
        return deliveryNote;
    }

    public void setDeliveryNote(String deliveryNote) {
        this.deliveryNote = deliveryNote;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getEsugam() {
        return esugam;
    }

    public void setEsugam(String esugam) {
        this.esugam = esugam;
    }

    public String getLrNumber() {
        return lrNumber;
    }

    public void setLrNumber(String lrNumber) {
        this.lrNumber = lrNumber;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public String getExciseCess() {
        return exciseCess;
    }

    public void setExciseCess(String exciseCess) {
        this.exciseCess = exciseCess;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isQuantityNoDecimal() {
        return quantityNoDecimal;
    }

    public void setQuantityNoDecimal(boolean quantityNoDecimal) {
        this.quantityNoDecimal = quantityNoDecimal;
    }

    public boolean isInlineDiscount() {
        return inlineDiscount;
    }

    public void setInlineDiscount(boolean inlineDiscount) {
        this.inlineDiscount = inlineDiscount;
    }

    public Date getPoDate() {
        return poDate;
    }

    public void setPoDate(Date poDate) {
        this.poDate = poDate;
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

    public BigDecimal getDiscountAll() {
        return discountAll;
    }

    public void setDiscountAll(BigDecimal discountAll) {
        this.discountAll = discountAll;
    }

    public boolean isReverseCharges() {
        return reverseCharges;
    }

    public void setReverseCharges(boolean reverseCharges) {
        this.reverseCharges = reverseCharges;
    }

    public boolean isShowCess() {
        return showCess;
    }

    public void setShowCess(boolean showCess) {
        this.showCess = showCess;
    }

    /**
     * May be null on a fresh object; it must be set before insert because its column is NOT NULL.
     */
    public Integer getEsugamLabel() {
        return esugamLabel;
    }

    public void setEsugamLabel(Integer esugamLabel) {
        this.esugamLabel = esugamLabel;
    }

    public String getTransporterName() {
        return transporterName;
    }

    public void setTransporterName(String transporterName) {
        this.transporterName = transporterName;
    }

    public String getTransporterId() {
        return transporterId;
    }

    public void setTransporterId(String transporterId) {
        this.transporterId = transporterId;
    }

    public String getTransporterGstin() {
        return transporterGstin;
    }

    public void setTransporterGstin(String transporterGstin) {
        this.transporterGstin = transporterGstin;
    }

    public boolean isInclusiveTax() {
        return inclusiveTax;
    }

    public void setInclusiveTax(boolean inclusiveTax) {
        this.inclusiveTax = inclusiveTax;
    }

    /**
     * Same as the eSugam label getter: null on a new object, required non-null for insert.
     */
    public Integer getLrLabel() {
        return lrLabel;
    }

    public void setLrLabel(Integer lrLabel) {
        this.lrLabel = lrLabel;
    }

    public TaxEntity getShippingTax() {
        return shippingTax;
    }

    public void setShippingTax(TaxEntity shippingTax) {
        this.shippingTax = shippingTax;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public CurrencyEntity getImportCurrency() {
        return importCurrency;
    }

    public void setImportCurrency(CurrencyEntity importCurrency) {
        this.importCurrency = importCurrency;
    }

    /**
     * May return null, since the column allows NULL and nothing in this class sets a default rate.
     */
    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public CurrencyEntity getMainCurrency() {
        return mainCurrency;
    }

    public void setMainCurrency(CurrencyEntity mainCurrency) {
        this.mainCurrency = mainCurrency;
    }

    public boolean isTaxSourceEnabled() {
        return taxSourceEnabled;
    }

    public void setTaxSourceEnabled(boolean taxSourceEnabled) {
        this.taxSourceEnabled = taxSourceEnabled;
    }

    public Integer getTaxSourceType() {
        return taxSourceType;
    }

    public void setTaxSourceType(Integer taxSourceType) {
        this.taxSourceType = taxSourceType;
    }

    /**
     * Returns the stored decimal, which may be null; this class does not link it to
     * taxSourceEnabled or taxSourceType, so callers read the three fields together.
     */
    public BigDecimal getTaxSource() {
        return taxSource;
    }

    public void setTaxSource(BigDecimal taxSource) {
        this.taxSource = taxSource;
    }
}
