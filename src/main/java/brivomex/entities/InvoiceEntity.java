/*
 * Maps one row of the invoices table through ORMLite annotations. Each annotated field becomes a
 * column, named either by the public string constants or by inline literals, and the accessors
 * read and write those fields with no checks or side effects. The id, number and issue date are
 * inherited from BaseEntity. Ten fields hold references to other entities, stored as integer
 * foreign keys and loaded along with the invoice. Two foreign collections reach rows whose invoice
 * field points back to this row. Client name, code, contact and address values sit in their own
 * columns next to the client reference, so they are stored apart from the referenced client row.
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
 * ORMLite builds and queries the invoices table from this class. It needs a no-argument
 * constructor, which Java supplies here because none is declared.
 */
@DatabaseTable(tableName = "invoices")
public class InvoiceEntity extends BaseEntity{

    /**
     * The column-name constants are public, so query builders elsewhere can name columns without
     * repeating literals. Each constant is used by exactly one field annotation below. The columns
     * page_size_id, layout, print_id and the three tax_source columns have no constant.
     */
    public static final String NUMBER_PREFIX = "number_prefix";
    public static final String SECOND_NUMBER = "second_number";

    public static final String DUE_DATE = "due_date";

    public static final String COMPANY_DETAILS_ID = "company_details_id";

    public static final String CLIENT_ID = "client_id";
    public static final String CLIENT_NAME = "client_name";
    public static final String CLIENT_CODE = "client_code";
    public static final String CLIENT_BILLING_ADDRESS = "client_billing_address";
    public static final String CLIENT_BILLING_CITY = "client_billing_city";
    public static final String CLIENT_BILLING_ZIP = "client_billing_zip";
    public static final String CLIENT_SHIPPING_ADDRESS = "client_shipping_address";
    public static final String CLIENT_SHIPPING_CITY = "client_shipping_city";
    public static final String CLIENT_SHIPPING_ZIP = "client_shipping_zip";
    public static final String CLIENT_SHIPPING_NAME = "client_shipping_name";
    public static final String CLIENT_EMAIL = "client_email";
    public static final String CLIENT_TELEPHONE = "client_telephone";
    public static final String CLIENT_CONTACT = "client_contact";
    public static final String IS_PAID = "is_paid";
    public static final String IS_DRAFT = "is_draft";
    public static final String TOTAL_NO_TAX = "total_no_tax";
    public static final String TOTAL_TAX = "total_tax";
    public static final String TOTAL_ALL = "total_all";
    public static final String INTERNAL_NOTES = "internal_notes";
    /**
     * The value is invoice_notes, without the plural of the constant name, so search by the string
     * when tracing SQL back to this field.
     */
    public static final String INVOICES_NOTES = "invoice_notes";

    public static final String CLIENT_BILLING_STATE_ID = "client_billing_state_id";
    public static final String CLIENT_SHIPPING_STATE_ID = "client_shipping_state_id";

    public static final String DELETED = "deleted";
    public static final String COLOR = "color";
    public static final String PO_NUMBER = "po_number";

    public static final String PAY_EMAIL = "pay_email";
    public static final String PAY_ONLINE = "pay_online";
    public static final String LOGO = "logo";
    public static final String FLAG_ID = "flag_id";
    public static final String DISCOUNT = "discount";

    public static final String SENT = "sent";
    public static final String TYPE = "type";
    public static final String FISCAL_YEAR="fiscal_year";
    public static final String EXCISE_DUTY="excise_duty";

    /**
     * The column string reverses the word order of the constant name, so a search for
     * transport_used in SQL finds nothing.
     */
    public static final String TRANSPORT_USED = "use_transport";
    public static final String DELIVERY_NOTE  ="delivery_note";
    public static final String VEHICLE_NUMBER="vehicle_number";
    public static final String ESUGAM="esugam";

    public static final String LR_NUMBER="lr_number";
    public static final String SHIPPING_METHOD="shipping_method";

    public static final String EXCISE_CESS ="excise_cess";
    public static final String CANCELLED ="cancelled";
    /**
     * Only this constant drops its PRODUCT prefix in the column name. The next one keeps it in
     * product_inline_discount.
     */
    public static final String PRODUCT_QUANTITY_NO_DECIMAL="quantity_no_decimal";
    public static final String PRODUCT_INLINE_DISCOUNT ="product_inline_discount";
    public static final String ESUGAM_LABEL="esugam_label";

    public static final String PO_DATE = "po_date";

    public static final String GST_TYPE = "gst_type";
    public static final String REVERSE_CHARGES="reverse_charges";
    public static final String SUPPLY_STATE_ID="supply_state_id";
    public static final String DISCOUNT_ALL = "discount_all";

    public static final String SHIPPING_TAX_ID="shipping_tax_id";
    public static final String SHOW_CESS="show_cess";
    public static final String TRANSPORTER_NAME="transporter_name";
    public static final String TRANSPORTER_ID="transporter_id";
    public static final String TRANSPORTER_GSTIN="transporter_gstin";
    public static final String LR_LABEL = "lr_label";
    public static final String GST_PORT_CODE_ID="gst_port_code_id";
    public static final String SHIP_BILL_NUMBER="ship_bill_number";
    public static final String SHIP_BILL_DATE="ship_bill_date";
    public static final String SHIP_BILL_DISTANCE="ship_bill_distance";
    public static final String EXCHANGE_CURR_ID="exchange_curr_id";
    public static final String EXCHANGE_COUNTRY="exchange_country";
    public static final String EXCHANGE_RATE="exchange_rate";
    public static final String EXCHANGE_EXPORT_TYPE ="exchange_export_type";
    public static final String TOTAL_QUANTITY="total_quantity";
    public static final String TOTAL_MEASURING_UNIT="total_measuring_unit";
    public static final String KERALA_CESS="kerala_cess";

    /**
     * Both columns are nullable strings kept apart from the inherited number. Nothing in this
     * class combines them into a displayed invoice number.
     */
    @DatabaseField(columnName = NUMBER_PREFIX, canBeNull = true)
    protected String numberPrefix;

    @DatabaseField(columnName = SECOND_NUMBER, canBeNull = true)
    protected String secondNumber;

    /**
     * DATE_STRING writes the date as text in the yyyy-MM-dd pattern. Any time of day is lost on
     * save, and the value reloads at midnight of that day. Because the text has a fixed width, SQL
     * ordering on this column is also chronological.
     */
    @DatabaseField(columnName = DUE_DATE, canBeNull = true, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date dueDate;

    /**
     * The column is created as an integer foreign key to company_details. With foreignAutoCreate,
     * an unsaved CompanyDetailsEntity set here is inserted first when the invoice is created, and
     * its new id is stored. With foreignAutoRefresh, loading the invoice runs a second query to
     * fill the referenced object.
     */
    @DatabaseField(foreign = true, columnName = COMPANY_DETAILS_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES company_details (id)")
    protected CompanyDetailsEntity companyDetails;

    /**
     * The client reference and the copied client columns below are independent fields. Setting one
     * never changes the other.
     */
    @DatabaseField(foreign = true, columnName = CLIENT_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES clients (id)")
    protected ClientEntity client;

    /**
     * This is the only client column declared NOT NULL, so an invoice must have a non-null
     * clientName before it is inserted. The field is null on an instance built with new.
     */
    @DatabaseField(columnName = CLIENT_NAME, canBeNull = false)
    protected String clientName;

    @DatabaseField(columnName = CLIENT_CODE, canBeNull = true)
    protected String clientCode;

    @DatabaseField(columnName = CLIENT_EMAIL, canBeNull = true)
    protected String clientEmail;

    @DatabaseField(columnName = CLIENT_TELEPHONE, canBeNull = true)
    protected String clientTelephone;

    @DatabaseField(columnName = CLIENT_CONTACT, canBeNull = true)
    protected String clientContact;

    @DatabaseField(columnName = CLIENT_BILLING_ADDRESS, canBeNull = true)
    protected String clientBillingAddress;

    @DatabaseField(columnName = CLIENT_BILLING_ZIP, canBeNull = true)
    protected String clientBillingZip;

    @DatabaseField(columnName = CLIENT_BILLING_CITY, canBeNull = true)
    protected String clientBillingCity;

    @DatabaseField(columnName = CLIENT_SHIPPING_ADDRESS, canBeNull = true)
    protected String clientShippingAddress;

    @DatabaseField(columnName = CLIENT_SHIPPING_ZIP, canBeNull = true)
    protected String clientShippingZip;

    @DatabaseField(columnName = CLIENT_SHIPPING_CITY, canBeNull = true)
    protected String clientShippingCity;

    /**
     * These are primitive booleans, so a newly constructed invoice starts as not paid and not
     * draft, even though the columns allow NULL.
     */
    @DatabaseField(columnName = IS_PAID, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean isPaid;

    @DatabaseField(columnName = IS_DRAFT, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean isDraft;

    /**
     * DataType.BIG_DECIMAL stores the value as text and keeps its scale. For example, 1.50 reloads
     * as 1.50, not 1.5, and BigDecimal.equals treats those two as different values. SQL
     * comparisons or ORDER BY on these columns compare strings, not numbers.
     */
    @DatabaseField(columnName = TOTAL_NO_TAX, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalNoTax;

    @DatabaseField(columnName = TOTAL_TAX, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalTax;

    @DatabaseField(columnName = TOTAL_ALL, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalAll;

    @DatabaseField(columnName = INTERNAL_NOTES, canBeNull = true)
    protected String internalNotes;

    @DatabaseField(columnName = INVOICES_NOTES, canBeNull = true)
    protected String invoiceNotes;

    /**
     * The deleted marker is text, not a boolean, with schema default n. Filters on it must compare
     * strings.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;

    /**
     * The column is NOT NULL with schema default E58B00. A null set through setColor therefore
     * fails on insert if ORMLite sends the null explicitly.
     */
    @DatabaseField(columnName = COLOR, canBeNull = false, defaultValue = "E58B00")
    protected String color;

    /**
     * The schema default is an empty string rather than NULL. The column still accepts NULL.
     */
    @DatabaseField(columnName = PO_NUMBER, canBeNull = true, defaultValue = "")
    protected String poNumber;

    @DatabaseField(columnName = LOGO, canBeNull = true, defaultValue = "")
    protected String logo;

    /**
     * The column name is an inline literal rather than a constant. It references page_size, and
     * like the company details it is auto-created and auto-refreshed.
     */
    @DatabaseField(foreign = true, columnName = "page_size_id", foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES page_size (id)")
    protected PageSizeEntity pageSize;

    /**
     * Billing and shipping states are two separate foreign keys to the same states table. Each one
     * is refreshed with its own query.
     */
    @DatabaseField(foreign = true, columnName = CLIENT_BILLING_STATE_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity clientBillingState;

    @DatabaseField(foreign = true, columnName = CLIENT_SHIPPING_STATE_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity clientShippingState;

    /**
     * The column name pay_email comes from PAY_EMAIL. The pay-online flag next to it is a separate
     * primitive boolean.
     */
    @DatabaseField(columnName = PAY_EMAIL, canBeNull = true)
    protected String payEmail;

    @DatabaseField(columnName = PAY_ONLINE, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean isPayOnline;

    /**
     * The flag reference is auto-created on insert and auto-refreshed on load, the same as company
     * details and client.
     */
    @DatabaseField(foreign = true, columnName = FLAG_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES flags (id)")
    protected FlagEntity flag;

    /**
     * Both are boxed Integers but NOT NULL columns. Each must be set before the first insert,
     * because a fresh instance holds null in both.
     */
    @DatabaseField(columnName = "layout", canBeNull = false)
    protected Integer layout;

    @DatabaseField(columnName = "print_id", canBeNull = false)
    protected Integer printId;

    @DatabaseField(columnName = DISCOUNT, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal discount;

    /**
     * The column is NOT NULL with schema default 0. The primitive field already starts as false,
     * so a new invoice is saved as not sent unless setSent(true) is called.
     */
    @DatabaseField(columnName = SENT, canBeNull = false,dataType = DataType.BOOLEAN, defaultValue = "0")
    protected boolean sent;

    @DatabaseField(columnName = TYPE,canBeNull = true)
    protected String type;

    @DatabaseField(columnName = FISCAL_YEAR, canBeNull = true)
    protected String fiscalYear;

    @DatabaseField(columnName = EXCISE_DUTY, canBeNull = true)
    protected String exciseDuty;

    @DatabaseField(columnName = TRANSPORT_USED,canBeNull = true,dataType = DataType.BOOLEAN)
    protected boolean transportUsed;

    @DatabaseField(columnName = DELIVERY_NOTE,canBeNull = true)
    protected String deliveryNote;

    /**
     * With canBeNull left out, ORMLite treats these columns as nullable.
     */
    @DatabaseField(columnName = VEHICLE_NUMBER)
    protected String vehicleNumber;

    @DatabaseField(columnName = ESUGAM)
    protected String esugam;

    @DatabaseField(columnName = LR_NUMBER)
    protected String lrNumber;

    @DatabaseField(columnName = SHIPPING_METHOD)
    protected String shippingMethod;

    @DatabaseField(columnName = EXCISE_CESS)
    protected String exciseCess;

    /**
     * Cancelled, paid and draft are independent booleans. No setter checks the others, so any
     * combination can be stored.
     */
    @DatabaseField(columnName = CANCELLED,dataType = DataType.BOOLEAN)
    protected boolean cancelled;

    @DatabaseField(columnName = PRODUCT_QUANTITY_NO_DECIMAL,dataType = DataType.BOOLEAN)
    protected boolean quantityNoDecimal;

    @DatabaseField(columnName = PRODUCT_INLINE_DISCOUNT,dataType = DataType.BOOLEAN)
    protected boolean inlineDiscount;

    /**
     * This is a NOT NULL boxed Integer, like layout and printId. It must be assigned before
     * insert.
     */
    @DatabaseField(columnName = ESUGAM_LABEL,canBeNull = false)
    protected Integer esugamLabel;

    /**
     * Like dueDate, this is stored as yyyy-MM-dd text, so only the calendar day survives a save.
     */
    @DatabaseField(columnName = PO_DATE, canBeNull = true, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date poDate;

    @DatabaseField(columnName = GST_TYPE)
    protected String gstType;

    @DatabaseField(columnName = REVERSE_CHARGES, dataType = DataType.BOOLEAN)
    protected boolean reverseCharges;

    /**
     * This is auto-refreshed on load but, unlike the earlier references, not auto-created. Only
     * the id of the state set here is written, so that state must already be saved.
     */
    @DatabaseField(foreign = true, columnName = SUPPLY_STATE_ID, foreignAutoRefresh = true,columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity supplyState;

    /**
     * This is a separate column from discount. No code here keeps the two consistent.
     */
    @DatabaseField(columnName = DISCOUNT_ALL, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal discountAll;

    /**
     * Without foreignAutoCreate, only the id of the TaxEntity is written. The tax row must already
     * exist.
     */
    @DatabaseField(foreign = true, columnName = SHIPPING_TAX_ID,foreignAutoRefresh = true,columnDefinition = "INTEGER REFERENCES taxes (id)")
    protected TaxEntity shippingTax;

    @DatabaseField(columnName = SHOW_CESS, dataType = DataType.BOOLEAN)
    protected boolean showCess;

    @DatabaseField(columnName = TRANSPORTER_NAME)
    protected String transporterName;

    @DatabaseField(columnName = TRANSPORTER_ID)
    protected String transporterId;

    @DatabaseField(columnName = TRANSPORTER_GSTIN)
    protected String transporterGstin;

    @DatabaseField(columnName = CLIENT_SHIPPING_NAME)
    protected String clientShippingName;

    /**
     * This is another NOT NULL boxed Integer that needs a value before insert.
     */
    @DatabaseField(columnName = LR_LABEL, canBeNull = false)
    protected Integer lrLabel;

    /**
     * The port code, like the shipping tax and exchange currency, is loaded on read but never
     * inserted on the invoice's behalf.
     */
    @DatabaseField(foreign = true, columnName = GST_PORT_CODE_ID,foreignAutoRefresh = true,columnDefinition = "INTEGER REFERENCES gst_port_codes (id)")
    protected GstPortCodeEntity gstPortCode;

    @DatabaseField(columnName = SHIP_BILL_NUMBER)
    protected String shipBillNumber;

    /**
     * Stored as yyyy-MM-dd text, so the time of day is dropped.
     */
    @DatabaseField(columnName = SHIP_BILL_DATE, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date shipBillDate;

    /**
     * Distance is a BigDecimal stored as text, so SQL range filters on it compare strings.
     */
    @DatabaseField(columnName = SHIP_BILL_DISTANCE, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal shipBillDistance;

    /**
     * The currency reference must point to an already saved row, because there is no
     * foreignAutoCreate.
     */
    @DatabaseField(foreign = true, columnName = EXCHANGE_CURR_ID,foreignAutoRefresh = true,columnDefinition = "INTEGER REFERENCES currencies (id)")
    protected CurrencyEntity exchangeCurrency;

    @DatabaseField(columnName = EXCHANGE_COUNTRY)
    protected String exchangeCountry;

    /**
     * The rate keeps the exact scale it was saved with, because BIG_DECIMAL stores it as text.
     */
    @DatabaseField(columnName = EXCHANGE_RATE, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal exchangeRate;

    @DatabaseField(columnName = EXCHANGE_EXPORT_TYPE)
    protected String exchangeExportType;

    @DatabaseField(columnName = TOTAL_QUANTITY, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalQuantity;

    @DatabaseField(columnName = TOTAL_MEASURING_UNIT)
    protected String totalMeasuringUnit;

    @DatabaseField(columnName = KERALA_CESS, dataType = DataType.BOOLEAN)
    protected boolean keralaCess;

    /**
     * These three columns use inline literals with no matching constants. Queries on them must
     * repeat the strings.
     */
    @DatabaseField(columnName = "tax_source_enabled", dataType = DataType.BOOLEAN)
    protected boolean taxSourceEnabled;

    @DatabaseField(columnName = "tax_source_type")
    protected Integer taxSourceType;

    @DatabaseField(columnName = "tax_source", dataType = DataType.BIG_DECIMAL)
    protected BigDecimal taxSource;

    /**
     * ORMLite fills this on load with the InvoiceProductEntity rows whose invoice field references
     * this invoice. By default the collection is lazy, so each iteration runs a query and the
     * iterator should be closed when done.
     */
    @ForeignCollectionField(foreignFieldName = "invoice")
    protected ForeignCollection<InvoiceProductEntity> invoiceProducts;

    /**
     * This collection works the same way as invoiceProducts, but for CreditNoteEntity rows linked
     * through their invoice field.
     */
    @ForeignCollectionField(foreignFieldName = "invoice")
    protected ForeignCollection<CreditNoteEntity> creditNotes;



    /**
     * id is inherited from BaseEntity. Children in both foreign collections are matched against
     * this value.
     */
    public int getId() {
        return id;
    }

    /**
     * ORMLite updates by id. Changing it on a loaded invoice makes the next update write to
     * whichever row has the new id.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * number is inherited from BaseEntity, and its column mapping lives there.
     */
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

    /**
     * issueDate is inherited from BaseEntity. Its storage format is set there, not by the
     * yyyy-MM-dd pattern used for dueDate here.
     */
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

    /**
     * An unsaved CompanyDetailsEntity passed here is inserted when this invoice is created,
     * because of foreignAutoCreate.
     */
    public void setCompanyDetails(CompanyDetailsEntity companyDetails) {
        this.companyDetails = companyDetails;
    }

    public ClientEntity getClient() {
        return client;
    }

    /**
     * This changes only the foreign key. The copied client name, code and address fields keep
     * their old values until their own setters are called.
     */
    public void setClient(ClientEntity client) {
        this.client = client;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    public String getClientTelephone() {
        return clientTelephone;
    }

    public void setClientTelephone(String clientTelephone) {
        this.clientTelephone = clientTelephone;
    }

    public String getClientContact() {
        return clientContact;
    }

    public void setClientContact(String clientContact) {
        this.clientContact = clientContact;
    }

    public String getClientBillingAddress() {
        return clientBillingAddress;
    }

    public void setClientBillingAddress(String clientBillingAddress) {
        this.clientBillingAddress = clientBillingAddress;
    }

    public String getClientBillingZip() {
        return clientBillingZip;
    }

    public void setClientBillingZip(String clientBillingZip) {
        this.clientBillingZip = clientBillingZip;
    }

    public String getClientBillingCity() {
        return clientBillingCity;
    }

    public void setClientBillingCity(String clientBillingCity) {
        this.clientBillingCity = clientBillingCity;
    }

    public String getClientShippingAddress() {
        return clientShippingAddress;
    }

    public void setClientShippingAddress(String clientShippingAddress) {
        this.clientShippingAddress = clientShippingAddress;
    }

    public String getClientShippingZip() {
        return clientShippingZip;
    }

    public void setClientShippingZip(String clientShippingZip) {
        this.clientShippingZip = clientShippingZip;
    }

    public String getClientShippingCity() {
        return clientShippingCity;
    }

    public void setClientShippingCity(String clientShippingCity) {
        this.clientShippingCity = clientShippingCity;
    }

    public boolean isPaid() {
        return isPaid;
    }

    /**
     * ORMLite maps the field itself, not these accessors, so the setIsPaid and setIsDraft names do
     * not affect the column.
     */
    public void setIsPaid(boolean isPaid) {
        this.isPaid = isPaid;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public void setIsDraft(boolean isDraft) {
        this.isDraft = isDraft;
    }

    public BigDecimal getTotalNoTax() {
        return totalNoTax;
    }

    /**
     * Totals are stored values, not computed here. Setting one total does not recompute totalTax
     * or totalAll.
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

    public String getInvoiceNotes() {
        return invoiceNotes;
    }

    public void setInvoiceNotes(String invoiceNotes) {
        this.invoiceNotes = invoiceNotes;
    }

    public StateEntity getClientBillingState() {
        return clientBillingState;
    }

    public void setClientBillingState(StateEntity clientBillingState) {
        this.clientBillingState = clientBillingState;
    }

    public StateEntity getClientShippingState() {
        return clientShippingState;
    }

    public void setClientShippingState(StateEntity clientShippingState) {
        this.clientShippingState = clientShippingState;
    }

    /**
     * This is null on an invoice built with new until the DAO assigns a collection. After a query
     * it is the lazy collection described above.
     */
    public ForeignCollection<InvoiceProductEntity> getInvoiceProducts() {
        return invoiceProducts;
    }

    /**
     * Replacing the collection object only changes this reference. No product rows are added or
     * removed in the database.
     */
    public void setInvoiceProducts(ForeignCollection<InvoiceProductEntity> invoiceProducts) {
        this.invoiceProducts = invoiceProducts;
    }

    public String getDeleted() {
        return deleted;
    }

    /**
     * The value is stored as given. Readers comparing against the default n must match the exact
     * string.
     */
    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * This returns the auto-refreshed page size. Beyond ORMLite's auto-refresh depth limit, it
     * holds only the id.
     */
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

    public String getPayType() {
        return payEmail;
    }

    public void setPayType(String payType) {
        this.payEmail = payType;
    }

    public boolean isPayOnline() {
        return isPayOnline;
    }

    /**
     * This only sets the flag. It does not check or change payEmail.
     */
    public void setPayOnline(boolean isPayOnline) {
        this.isPayOnline = isPayOnline;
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
        return this.flag;
    }

    public void setFlag(FlagEntity flag) {
        this.flag = flag;
    }

    /**
     * This can return null on a fresh instance even though the column is NOT NULL. Unboxing the
     * result to int would then throw NullPointerException.
     */
    public Integer getLayout() {
        return this.layout;
    }

    public void setLayout(Integer layout) {
        this.layout = layout;
    }

    public Integer getPrintId() {
        return this.printId;
    }

    public void setPrintId(Integer printId) {
        this.printId = printId;
    }

    public BigDecimal getDiscount() {
        return this.discount;
    }

    /**
     * This sets only discount. The separate discountAll value is left unchanged.
     */
    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public boolean isSent() {
        return this.sent;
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

    /**
     * No state is checked here. A paid or draft invoice can be marked cancelled.
     */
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

    /**
     * Null is accepted here, but the column is NOT NULL, so the insert fails if this is null when
     * the invoice is saved.
     */
    public Integer getEsugamLabel() { return esugamLabel;   }

    public void setEsugamLabel(Integer esugamLabel) { this.esugamLabel = esugamLabel; }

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

    public boolean isReverseCharges() {
        return reverseCharges;
    }

    public void setReverseCharges(boolean reverseCharges) {
        this.reverseCharges = reverseCharges;
    }

    /**
     * This holds whatever state was set or loaded. It is never created on save, so a state with no
     * id cannot be persisted through this reference.
     */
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

    public TaxEntity getShippingTax() {
        return shippingTax;
    }

    public void setShippingTax(TaxEntity shippingTax) {
        this.shippingTax = shippingTax;
    }

    public boolean isShowCess() {
        return showCess;
    }

    public void setShowCess(boolean showCess) {
        this.showCess = showCess;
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

    public String getClientShippingName() {
        return clientShippingName;
    }

    public void setClientShippingName(String clientShippingName) {
        this.clientShippingName = clientShippingName;
    }

    /**
     * This is lazy like the product collection. Iterating it queries the credit notes table each
     * time.
     */
    public ForeignCollection<CreditNoteEntity> getCreditNotes() {
        return creditNotes;
    }

    public void setCreditNotes(ForeignCollection<CreditNoteEntity> creditNotes) {
        this.creditNotes = creditNotes;
    }

    /**
     * This can be null before assignment, even though lrLabel is a NOT NULL column.
     */
    public Integer getLrLabel() {
        return lrLabel;
    }

    public void setLrLabel(Integer lrLabel) {
        this.lrLabel = lrLabel;
    }

    public GstPortCodeEntity getGstPortCode() {
        return gstPortCode;
    }

    public void setGstPortCode(GstPortCodeEntity gstPortCode) {
        this.gstPortCode = gstPortCode;
    }

    public String getShipBillNumber() {
        return shipBillNumber;
    }

    public void setShipBillNumber(String shipBillNumber) {
        this.shipBillNumber = shipBillNumber;
    }

    /**
     * The value returned after a reload is midnight of the stored day, because the column holds
     * only yyyy-MM-dd.
     */
    public Date getShipBillDate() {
        return shipBillDate;
    }

    public void setShipBillDate(Date shipBillDate) {
        this.shipBillDate = shipBillDate;
    }

    public CurrencyEntity getExchangeCurrency() {
        return exchangeCurrency;
    }

    public void setExchangeCurrency(CurrencyEntity exchangeCurrency) {
        this.exchangeCurrency = exchangeCurrency;
    }

    public String getExchangeCountry() {
        return exchangeCountry;
    }

    public void setExchangeCountry(String exchangeCountry) {
        this.exchangeCountry = exchangeCountry;
    }

    /**
     * The returned scale matches the value that was saved, so compareTo, not equals, tells whether
     * two rates are numerically equal.
     */
    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getExchangeExportType() {
        return exchangeExportType;
    }

    public void setExchangeExportType(String exchangeExportType) {
        this.exchangeExportType = exchangeExportType;
    }

    public BigDecimal getShipBillDistance() {
        return shipBillDistance;
    }

    public void setShipBillDistance(BigDecimal shipBillDistance) {
        this.shipBillDistance = shipBillDistance;
    }

    public BigDecimal getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(BigDecimal totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public String getTotalMeasuringUnit() {
        return totalMeasuringUnit;
    }

    public void setTotalMeasuringUnit(String totalMeasuringUnit) {
        this.totalMeasuringUnit = totalMeasuringUnit;
    }

    public boolean isKeralaCess() {
        return keralaCess;
    }

    public void setKeralaCess(boolean keralaCess) {
        this.keralaCess = keralaCess;
    }

    public boolean isTaxSourceEnabled() {
        return taxSourceEnabled;
    }

    public void setTaxSourceEnabled(boolean taxSourceEnabled) {
        this.taxSourceEnabled = taxSourceEnabled;
    }

    /**
     * The column is nullable, so the result can be null. Assigning it to an int throws
     * NullPointerException.
     */
    public Integer getTaxSourceType() {
        return taxSourceType;
    }

    public void setTaxSourceType(Integer taxSourceType) {
        this.taxSourceType = taxSourceType;
    }

    /**
     * This may be null when the tax source is disabled or never set. Callers must check before
     * arithmetic.
     */
    public BigDecimal getTaxSource() {
        return taxSource;
    }

    /**
     * The value is stored as text with its scale, like the other BIG_DECIMAL columns.
     */
    public void setTaxSource(BigDecimal taxSource) {
        this.taxSource = taxSource;
    }
}
