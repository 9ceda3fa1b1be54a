/*
 * Maps one credit note to a row of the credit_notes table through ORMLite annotations. Each row
 * holds foreign references (company details, client, states, page size, flag, tax, invoice,
 * invoice payment) and also copies of client and invoice details kept in their own columns. The
 * public string constants supply the column names to the annotations, so each column is spelled in
 * one place. Line items are reached through a foreign collection tied to the product entity's
 * creditNote field. A copy constructor duplicates every field shallowly, and equals and hashCode
 * compare the same subset of 37 fields.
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
 * The table name is fixed here, while the foreign columnDefinitions below name their target tables
 * by hand (company_details, clients, page_size, states, flags, taxes, invoice_payments, invoices).
 * Renaming any of those tables means editing these strings as well.
 */
@DatabaseTable(tableName = "credit_notes")
public class CreditNoteEntity {
    
    /**
     * Column names shared by the field annotations below. Changing a value renames the column
     * ORMLite reads and writes, so a database created with the old name would no longer match.
     */
    public static final String NUMBER = "number";
    public static final String ISSUE_DATE = "issue_date";
    public static final String INVOICE_NUMBER = "invoice_number";
    public static final String INVOICE_ISSUE_DATE = "invoice_issue_date";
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
    public static final String CLIENT_PHONE = "client_phone";
    public static final String CLIENT_CONTACT = "client_contact";
    public static final String TOTAL_NO_TAX = "total_no_tax";
    public static final String TOTAL_TAX = "total_tax";
    public static final String TOTAL_ALL = "total_all";
    public static final String INTERNAL_NOTES = "internal_notes";
    public static final String CREDIT_NOTE_NOTES = "credit_note_notes";
    public static final String CLIENT_BILLING_STATE_ID = "client_billing_state_id";
    public static final String CLIENT_SHIPPING_STATE_ID = "client_shipping_state_id";
    public static final String DELETED = "deleted";
    public static final String COLOR = "color";
    /**
     * The constant lacks the _id suffix but its column, page_size_id, holds the foreign id of the
     * page size row.
     */
    public static final String PAGE_SIZE = "page_size_id";
    public static final String LOGO = "logo";
    public static final String FLAG_ID = "flag_id";
    public static final String LAYOUT = "layout";
    public static final String PRINT_ID = "print_id";
    public static final String DISCOUNT = "discount";
    public static final String SENT = "sent";
    public static final String CANCELLED = "cancelled";
    /**
     * The constant carries a PRODUCT_ prefix that the column name quantity_no_decimal does not.
     */
    public static final String PRODUCT_QUANTITY_NO_DECIMAL = "quantity_no_decimal";
    public static final String PRODUCT_INLINE_DISCOUNT = "product_inline_discount";
    public static final String GST_TYPE = "gst_type";
    public static final String SUPPLY_STATE_ID = "supply_state_id";
    public static final String DISCOUNT_ALL = "discount_all";
    public static final String SHIPPING_TAX_ID = "shipping_tax_id";
    public static final String SHOW_CESS = "show_cess";
    public static final String INVOICE_ID = "invoice_id";
    public static final String REASON = "reason";
    public static final String FISCAL_YEAR = "fiscal_year";
    public static final String INVOICE_PAYMENT_ID = "invoice_payment_id";
    /**
     * The column is cn_status rather than status, so queries must use this constant and not the
     * field name.
     */
    public static final String STATUS = "cn_status";
    public static final String STOCK_RETURNED = "stock_returned";
    
    /**
     * ORMLite assigns the generated key on create and writes it back into this field, treating 0
     * as not yet saved. The columnDefinition replaces the generated DDL with SQLite-style
     * AUTOINCREMENT syntax.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    
    /**
     * canBeNull = false becomes a NOT NULL constraint, so creating a row with a null number fails
     * in the database rather than in Java.
     */
    @DatabaseField(columnName = NUMBER, canBeNull = false)
    protected String number;
    
    /**
     * DATE_STRING stores the date as text in yyyy-MM-dd form, so any time of day is dropped. A
     * Date at 14:30 is read back as midnight of the same day in the default time zone. The
     * zero-padded text still sorts in date order.
     */
    @DatabaseField(columnName = ISSUE_DATE, canBeNull = false,
                   dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date issueDate;
    
    /**
     * Invoice number and issue date live in their own nullable columns, separate from the invoice
     * reference further down, so a credit note can carry them with or without a linked invoice
     * row.
     */
    @DatabaseField(columnName = INVOICE_NUMBER, canBeNull = true)
    protected String invoiceNumber;
    
    /**
     * Same text date format as issueDate, so time of day is lost here too.
     */
    @DatabaseField(columnName = INVOICE_ISSUE_DATE, canBeNull = true,
                   dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date invoiceIssueDate;
    
    /**
     * Only the company details id is stored in this column. foreignAutoRefresh makes ORMLite run
     * an extra query on each read to fill the object, and foreignAutoCreate inserts an unsaved
     * referenced object before this row is created.
     */
    @DatabaseField(foreign = true, columnName = COMPANY_DETAILS_ID, foreignAutoRefresh = true,
                   foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES company_details (id)" )
    protected CompanyDetailsEntity companyDetails;
    
    /**
     * Client reference with the same refresh and auto-create behaviour. The client fields that
     * follow are stored in their own columns, so they keep whatever values were set even if the
     * referenced client row later changes.
     */
    @DatabaseField(foreign = true, columnName = CLIENT_ID, foreignAutoRefresh = true,
                   foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES clients (id)")
    protected ClientEntity client;
    
    /**
     * The only client detail declared NOT NULL; every other copied client field may be null.
     */
    @DatabaseField(columnName = CLIENT_NAME, canBeNull = false)
    protected String clientName;
    
    @DatabaseField(columnName = CLIENT_CODE, canBeNull = true)
    protected String clientCode;
    
    @DatabaseField(columnName = CLIENT_EMAIL, canBeNull = true)
    protected String clientEmail;
    
    @DatabaseField(columnName = CLIENT_PHONE, canBeNull = true)
    protected String clientPhone;
    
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
     * ORMLite's BIG_DECIMAL type stores the value as a string, which keeps its scale. 10.50 is
     * read back as 10.50 and not 10.5, and that matters because BigDecimal.equals, used in equals
     * below, treats those two as different.
     */
    @DatabaseField(columnName = TOTAL_NO_TAX, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalNoTax;
    
    @DatabaseField(columnName = TOTAL_TAX, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalTax;
    
    /**
     * Nothing in this class derives totalAll from totalNoTax and totalTax; all three are stored
     * exactly as set.
     */
    @DatabaseField(columnName = TOTAL_ALL, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalAll;
    
    @DatabaseField(columnName = INTERNAL_NOTES, canBeNull = true)
    protected String internalNotes;
    
    @DatabaseField(columnName = CREDIT_NOTE_NOTES, canBeNull = true)
    protected String creditNoteNotes;
    
    /**
     * The marker is a string rather than a boolean, and its column default is "n". Code testing it
     * has to compare strings.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;
    
    /**
     * Applied as the column default when the table is created. The setter accepts any string.
     */
    @DatabaseField(columnName = COLOR, canBeNull = false, defaultValue = "E58B00")
    protected String color;
    
    /**
     * Nullable, but rows inserted without a value get an empty string from the column default.
     */
    @DatabaseField(columnName = LOGO, canBeNull = true, defaultValue = "")
    protected String logo;
    
    /**
     * Page size reference, refreshed on read and auto-created when unsaved, like the company
     * details.
     */
    @DatabaseField(foreign = true, columnName = PAGE_SIZE, foreignAutoRefresh = true,
                   foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES page_size (id)")
    protected PageSizeEntity pageSize;
    
    /**
     * Billing and shipping states are two separate references into the same states table, each
     * refreshed on read.
     */
    @DatabaseField(foreign = true, columnName = CLIENT_BILLING_STATE_ID, foreignAutoRefresh = true,
                   foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES states (id)" )
    protected StateEntity clientBillingState;
    
    @DatabaseField(foreign = true, columnName = CLIENT_SHIPPING_STATE_ID, foreignAutoRefresh = true,
                   foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES states (id)" )
    protected StateEntity clientShippingState;
    
    @DatabaseField(foreign = true, columnName = FLAG_ID, foreignAutoRefresh = true,
                   foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES flags (id)")
    protected FlagEntity flag;
    
    /**
     * Layout and printId are boxed Integers, so Java allows null, but the NOT NULL columns make a
     * create with either one null fail.
     */
    @DatabaseField(columnName = LAYOUT, canBeNull = false)
    protected Integer layout;
    
    @DatabaseField(columnName = PRINT_ID, canBeNull = false)
    protected Integer printId;
    
    @DatabaseField(columnName = DISCOUNT, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal discount;
    
    /**
     * The column default is "0", and the primitive field already starts false, so a new credit
     * note is unsent either way.
     */
    @DatabaseField(columnName = SENT, canBeNull = false, dataType = DataType.BOOLEAN,
                   defaultValue = "0")
    protected boolean sent;
    
    /**
     * Declared nullable, but the primitive field cannot hold null and starts false. The same holds
     * for the other primitive boolean columns below.
     */
    @DatabaseField(columnName = CANCELLED, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean cancelled;
    
    @DatabaseField(columnName = PRODUCT_QUANTITY_NO_DECIMAL, canBeNull = true,
                   dataType = DataType.BOOLEAN)
    protected boolean quantityNoDecimal;
    
    @DatabaseField(columnName = PRODUCT_INLINE_DISCOUNT, canBeNull = true,
                   dataType = DataType.BOOLEAN)
    protected boolean inlineDiscount;
    
    @DatabaseField(columnName = GST_TYPE, canBeNull = true)
    protected String gstType;
    
    /**
     * No foreignAutoCreate here: only the id of the given state is written, and a state that has
     * not been saved is not inserted for it.
     */
    @DatabaseField(foreign = true, columnName = SUPPLY_STATE_ID, foreignAutoRefresh = true,
                   columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity supplyState;
    
    @DatabaseField(columnName = DISCOUNT_ALL, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal discountAll;
    
    /**
     * Like supplyState, the tax must already exist in the taxes table, because only its id is
     * stored and nothing is auto-created.
     */
    @DatabaseField(foreign = true, columnName = SHIPPING_TAX_ID, foreignAutoRefresh = true,
                   columnDefinition = "INTEGER REFERENCES taxes (id)")
    protected TaxEntity shippingTax;
    
    @DatabaseField(columnName = SHOW_CESS, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean showCess;
    
    @DatabaseField(columnName = CLIENT_SHIPPING_NAME, canBeNull = true)
    protected String clientShippingName;
    
    /**
     * Reason and status are NOT NULL integer codes whose meanings are not defined in this class,
     * so every creation path must set both.
     */
    @DatabaseField(columnName = REASON, canBeNull = false)
    protected Integer reason;
    
    @DatabaseField(columnName = FISCAL_YEAR, canBeNull = true)
    protected String fiscalYear;
    
    /**
     * Reference to an invoice payment, refreshed on read but never auto-created.
     */
    @DatabaseField(foreign = true, columnName = INVOICE_PAYMENT_ID, foreignAutoRefresh = true,
                   columnDefinition = "INTEGER REFERENCES invoice_payments (id)")
    protected InvoicePaymentEntity invoicePayment;
    
    @DatabaseField(columnName = STATUS, canBeNull = false)
    protected Integer status;
    
    /**
     * ORMLite fills this collection with the product rows whose creditNote field points at this
     * credit note. By default it is lazy, so iterating it queries the database each time.
     */
    @ForeignCollectionField(foreignFieldName = "creditNote")
    protected ForeignCollection<CreditNoteProductEntity> creditNoteProducts;
    
    /**
     * Invoice reference with auto-create, so saving a credit note can also insert an unsaved
     * invoice object attached to it.
     */
    @DatabaseField(foreign = true, columnName = INVOICE_ID, foreignAutoRefresh = true, 
                    foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES invoices (id)")
    protected InvoiceEntity invoice;
    
    @DatabaseField(columnName = STOCK_RETURNED, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean stockReturned;

    /**
     * Copies every field by reference, so the copy shares Date, BigDecimal, related entities and
     * the product collection with the source. A null argument throws NullPointerException at the
     * first field read.
     */
    public CreditNoteEntity(CreditNoteEntity entity) {
        // The id is copied too, so an update or delete through the copy targets the same database
        // row as the original.
        this.id = entity.id;
        this.number = entity.number;
        // Date is mutable, so calling setTime on either object's issueDate changes the other's as
        // well.
        this.issueDate = entity.issueDate;
        this.invoiceNumber = entity.invoiceNumber;
        this.invoiceIssueDate = entity.invoiceIssueDate;
        this.companyDetails = entity.companyDetails;
        this.client = entity.client;
        this.clientName = entity.clientName;
        this.clientCode = entity.clientCode;
        this.clientEmail = entity.clientEmail;
        this.clientPhone = entity.clientPhone;
        this.clientContact = entity.clientContact;
        this.clientBillingAddress = entity.clientBillingAddress;
        this.clientBillingZip = entity.clientBillingZip;
        this.clientBillingCity = entity.clientBillingCity;
        this.clientShippingAddress = entity.clientShippingAddress;
        this.clientShippingZip = entity.clientShippingZip;
        this.clientShippingCity = entity.clientShippingCity;
        this.totalNoTax = entity.totalNoTax;
        this.totalTax = entity.totalTax;
        this.totalAll = entity.totalAll;
        this.internalNotes = entity.internalNotes;
        this.creditNoteNotes = entity.creditNoteNotes;
        this.deleted = entity.deleted;
        this.color = entity.color;
        this.pageSize = entity.pageSize;
        this.clientBillingState = entity.clientBillingState;
        this.clientShippingState = entity.clientShippingState;
        // The shared foreign collection still queries by the source's id, and that is the same id
        // the copy holds.
        this.creditNoteProducts = entity.creditNoteProducts;
        this.logo = entity.logo;
        this.flag = entity.flag;
        this.layout = entity.layout;
        this.printId = entity.printId;
        this.discount = entity.discount;
        this.sent = entity.sent;
        this.cancelled = entity.cancelled;
        this.quantityNoDecimal = entity.quantityNoDecimal;
        this.inlineDiscount = entity.inlineDiscount;
        this.gstType = entity.gstType;
        this.supplyState = entity.supplyState;
        this.discountAll = entity.discountAll;
        this.shippingTax = entity.shippingTax;
        this.showCess = entity.showCess;
        this.clientShippingName = entity.clientShippingName;
        this.reason = entity.reason;
        this.invoice = entity.invoice;
        this.fiscalYear = entity.fiscalYear;
        this.invoicePayment = entity.invoicePayment;
        this.status = entity.status;
        this.stockReturned = entity.stockReturned;
    }

    /**
     * ORMLite needs a no-argument constructor to build objects when it reads rows.
     */
    public CreditNoteEntity() {
        
    }
    
    public int getId() {
        return this.id;
    }

    /**
     * Changing the id points later updates and deletes at a different row, and it also changes
     * equals and hashCode results.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Returns the stored Date object itself, so a caller that mutates it changes this entity
     * without a setter call.
     */
    public Date getIssueDate() {
        return this.issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public CompanyDetailsEntity getCompanyDetails() {
        return this.companyDetails;
    }

    public void setCompanyDetails(CompanyDetailsEntity companyDetails) {
        this.companyDetails = companyDetails;
    }

    public ClientEntity getClient() {
        return this.client;
    }

    public void setClient(ClientEntity client) {
        this.client = client;
    }

    public String getClientName() {
        return this.clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientCode() {
        return this.clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getClientEmail() {
        return this.clientEmail;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    public String getClientPhone() {
        return this.clientPhone;
    }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }

    public String getClientContact() {
        return this.clientContact;
    }

    public void setClientContact(String clientContact) {
        this.clientContact = clientContact;
    }

    public String getClientBillingAddress() {
        return this.clientBillingAddress;
    }

    public void setClientBillingAddress(String clientBillingAddress) {
        this.clientBillingAddress = clientBillingAddress;
    }

    public String getClientBillingZip() {
        return this.clientBillingZip;
    }

    public void setClientBillingZip(String clientBillingZip) {
        this.clientBillingZip = clientBillingZip;
    }

    public String getClientBillingCity() {
        return this.clientBillingCity;
    }

    public void setClientBillingCity(String clientBillingCity) {
        this.clientBillingCity = clientBillingCity;
    }

    public String getClientShippingAddress() {
        return this.clientShippingAddress;
    }

    public void setClientShippingAddress(String clientShippingAddress) {
        this.clientShippingAddress = clientShippingAddress;
    }

    public String getClientShippingZip() {
        return this.clientShippingZip;
    }

    public void setClientShippingZip(String clientShippingZip) {
        this.clientShippingZip = clientShippingZip;
    }

    public String getClientShippingCity() {
        return this.clientShippingCity;
    }

    public void setClientShippingCity(String clientShippingCity) {
        this.clientShippingCity = clientShippingCity;
    }

    public BigDecimal getTotalNoTax() {
        return this.totalNoTax;
    }

    public void setTotalNoTax(BigDecimal totalNoTax) {
        this.totalNoTax = totalNoTax;
    }

    public BigDecimal getTotalTax() {
        return this.totalTax;
    }

    public void setTotalTax(BigDecimal totalTax) {
        this.totalTax = totalTax;
    }

    public BigDecimal getTotalAll() {
        return this.totalAll;
    }

    public void setTotalAll(BigDecimal totalAll) {
        this.totalAll = totalAll;
    }

    public String getInternalNotes() {
        return this.internalNotes;
    }

    public void setInternalNotes(String internalNotes) {
        this.internalNotes = internalNotes;
    }

    public String getCreditNoteNotes() {
        return this.creditNoteNotes;
    }

    public void setCreditNoteNotes(String creditNoteNotes) {
        this.creditNoteNotes = creditNoteNotes;
    }

    public StateEntity getClientBillingState() {
        return this.clientBillingState;
    }

    public void setClientBillingState(StateEntity clientBillingState) {
        this.clientBillingState = clientBillingState;
    }

    public StateEntity getClientShippingState() {
        return this.clientShippingState;
    }

    public void setClientShippingState(StateEntity clientShippingState) {
        this.clientShippingState = clientShippingState;
    }

    /**
     * The returned collection is ORMLite's lazy view for loaded entities. Iterating it needs an
     * open connection.
     */
    public ForeignCollection<CreditNoteProductEntity> getCreditNoteProducts() {
        return this.creditNoteProducts;
    }

    public void setCreditNoteProducts(ForeignCollection<CreditNoteProductEntity> creditNoteProducts) {
        this.creditNoteProducts = creditNoteProducts;
    }

    public String getDeleted() {
        return this.deleted;
    }

    /**
     * Any string is accepted. Only the column default "n" is fixed by this class.
     */
    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getColor() {
        return this.color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public PageSizeEntity getPageSize() {
        return this.pageSize;
    }

    public void setPageSize(PageSizeEntity pageSize) {
        this.pageSize = pageSize;
    }

    public String getLogo() {
        return this.logo;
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

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    /**
     * Backed by a primitive, so it is never null, even for rows whose column is NULL in the
     * database.
     */
    public boolean isSent() {
        return this.sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isQuantityNoDecimal() {
        return this.quantityNoDecimal;
    }

    public void setQuantityNoDecimal(boolean quantityNoDecimal) {
        this.quantityNoDecimal = quantityNoDecimal;
    }

    public boolean isInlineDiscount() {
        return this.inlineDiscount;
    }

    public void setInlineDiscount(boolean inlineDiscount) {
        this.inlineDiscount = inlineDiscount;
    }

    public String getGstType() {
        return this.gstType;
    }

    public void setGstType(String gstType) {
        this.gstType = gstType;
    }

    public StateEntity getSupplyState() {
        return this.supplyState;
    }

    public void setSupplyState(StateEntity supplyState) {
        this.supplyState = supplyState;
    }

    public BigDecimal getDiscountAll() {
        return this.discountAll;
    }

    public void setDiscountAll(BigDecimal discountAll) {
        this.discountAll = discountAll;
    }

    public TaxEntity getShippingTax() {
        return this.shippingTax;
    }

    public void setShippingTax(TaxEntity shippingTax) {
        this.shippingTax = shippingTax;
    }

    public boolean isShowCess() {
        return this.showCess;
    }

    public void setShowCess(boolean showCess) {
        this.showCess = showCess;
    }
    
    public String getClientShippingName() {
        return this.clientShippingName;
    }
    
    public void setClientShippingName(String clientShippingName) {
        this.clientShippingName = clientShippingName;
    }
    
    public String getInvoiceNumber() {
        return this.invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public Date getInvoiceIssueDate() {
        return this.invoiceIssueDate;
    }

    public void setInvoiceIssueDate(Date invoiceIssueDate) {
        this.invoiceIssueDate = invoiceIssueDate;
    }

    /**
     * Returns the raw integer code, with no mapping to a meaning in this class.
     */
    public Integer getReason() {
        return this.reason;
    }

    public void setReason(Integer reason) {
        this.reason = reason;
    }
    
    public InvoiceEntity getInvoice() {
        return this.invoice;
    }

    public void setInvoice(InvoiceEntity invoice) {
        this.invoice = invoice;
    }
    
    public String getFiscalYear() {
        return this.fiscalYear;
    }

    public void setFiscalYear(String fiscalYear) {
        this.fiscalYear = fiscalYear;
    }

    /**
     * Raw value of the cn_status column, null only on an object that has not been loaded or set.
     */
    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
    
    public InvoicePaymentEntity getInvoicePayment() {
        return this.invoicePayment;
    }

    public void setInvoicePayment(InvoicePaymentEntity invoicePayment) {
        this.invoicePayment = invoicePayment;
    }
    
    public boolean isStockReturned() {
        return this.stockReturned;
    }

    public void setStockReturned(boolean stockReturned) {
        this.stockReturned = stockReturned;
    }

    /**
     * Mixes id and the same 37 fields that equals compares, in a fixed order. gstType,
     * supplyState, discountAll, shippingTax, showCess, clientShippingName, reason, fiscalYear,
     * invoicePayment, status, invoice, stockReturned and the product collection do not affect the
     * hash. The result changes whenever a hashed field changes, including when create assigns an
     * id, so an object stored in a HashSet before saving is not found afterwards.
     */
    @Override
    public int hashCode() {
        // Each step multiplies by 61 and adds the next field's hash, with int overflow wrapping.
        // Starting at 3, an id of 5 gives 61*3+5=188, and a null number then gives 61*188+0=11468.
        int hash = 3;
        hash = 61 * hash + this.id;
        hash = 61 * hash + (this.number != null ? this.number.hashCode() : 0);
        hash = 61 * hash + (this.issueDate != null ? this.issueDate.hashCode() : 0);
        hash = 61 * hash + (this.invoiceNumber != null ? this.invoiceNumber.hashCode() : 0);
        hash = 61 * hash + (this.invoiceIssueDate != null ? this.invoiceIssueDate.hashCode() : 0);
        // Delegates to the related entities' own hashCode, so the result here depends on how those
        // classes define it.
        hash = 61 * hash + (this.companyDetails != null ? this.companyDetails.hashCode() : 0);
        hash = 61 * hash + (this.client != null ? this.client.hashCode() : 0);
        hash = 61 * hash + (this.clientName != null ? this.clientName.hashCode() : 0);
        hash = 61 * hash + (this.clientCode != null ? this.clientCode.hashCode() : 0);
        hash = 61 * hash + (this.clientEmail != null ? this.clientEmail.hashCode() : 0);
        hash = 61 * hash + (this.clientPhone != null ? this.clientPhone.hashCode() : 0);
        hash = 61 * hash + (this.clientContact != null ? this.clientContact.hashCode() : 0);
        hash = 61 * hash + (this.clientBillingAddress != null ? this.clientBillingAddress.hashCode() : 0);
        hash = 61 * hash + (this.clientBillingZip != null ? this.clientBillingZip.hashCode() : 0);
        hash = 61 * hash + (this.clientBillingCity != null ? this.clientBillingCity.hashCode() : 0);
        hash = 61 * hash + (this.clientShippingAddress != null ? this.clientShippingAddress.hashCode() : 0);
        hash = 61 * hash + (this.clientShippingZip != null ? this.clientShippingZip.hashCode() : 0);
        hash = 61 * hash + (this.clientShippingCity != null ? this.clientShippingCity.hashCode() : 0);
        // BigDecimal.hashCode depends on scale, so 1.0 and 1.00 hash differently, matching equals.
        hash = 61 * hash + (this.totalNoTax != null ? this.totalNoTax.hashCode() : 0);
        hash = 61 * hash + (this.totalTax != null ? this.totalTax.hashCode() : 0);
        hash = 61 * hash + (this.totalAll != null ? this.totalAll.hashCode() : 0);
        hash = 61 * hash + (this.internalNotes != null ? this.internalNotes.hashCode() : 0);
        hash = 61 * hash + (this.creditNoteNotes != null ? this.creditNoteNotes.hashCode() : 0);
        hash = 61 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        hash = 61 * hash + (this.color != null ? this.color.hashCode() : 0);
        hash = 61 * hash + (this.logo != null ? this.logo.hashCode() : 0);
        hash = 61 * hash + (this.pageSize != null ? this.pageSize.hashCode() : 0);
        hash = 61 * hash + (this.clientBillingState != null ? this.clientBillingState.hashCode() : 0);
        hash = 61 * hash + (this.clientShippingState != null ? this.clientShippingState.hashCode() : 0);
        hash = 61 * hash + (this.flag != null ? this.flag.hashCode() : 0);
        hash = 61 * hash + (this.layout != null ? this.layout.hashCode() : 0);
        hash = 61 * hash + (this.printId != null ? this.printId.hashCode() : 0);
        hash = 61 * hash + (this.discount != null ? this.discount.hashCode() : 0);
        // Booleans add 1 or 0, so flipping sent alone shifts the final hash by a multiple of 61
        // cubed.
        hash = 61 * hash + (this.sent ? 1 : 0);
        hash = 61 * hash + (this.cancelled ? 1 : 0);
        hash = 61 * hash + (this.quantityNoDecimal ? 1 : 0);
        hash = 61 * hash + (this.inlineDiscount ? 1 : 0);
        return hash;
    }

    /**
     * Compares the same 37 fields as hashCode, keeping the rule that equal objects have equal
     * hashes. Any field added to one method must be added to the other.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so an instance of a subclass never equals a CreditNoteEntity
        // even when all fields match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CreditNoteEntity other = (CreditNoteEntity) obj;
        if (this.id != other.id) {
            return false;
        }
        // For strings, the null test is done first so two nulls count as equal and a null never
        // calls equals.
        if ((this.number == null) ? (other.number != null) : !this.number.equals(other.number)) {
            return false;
        }
        if ((this.invoiceNumber == null) ? (other.invoiceNumber != null) : !this.invoiceNumber.equals(other.invoiceNumber)) {
            return false;
        }
        // The reference check first accepts two nulls or the same object, and the right-hand side
        // then rejects a null on this side only. A Date with a time of day will not equal the same
        // note reloaded from the database, because storage drops the time.
        if (this.issueDate != other.issueDate && (this.issueDate == null || !this.issueDate.equals(other.issueDate))) {
            return false;
        }
        if (this.invoiceIssueDate != other.invoiceIssueDate && (this.invoiceIssueDate == null || !this.invoiceIssueDate.equals(other.invoiceIssueDate))) {
            return false;
        }
        if (this.companyDetails != other.companyDetails && (this.companyDetails == null || !this.companyDetails.equals(other.companyDetails))) {
            return false;
        }
        if (this.client != other.client && (this.client == null || !this.client.equals(other.client))) {
            return false;
        }
        if ((this.clientName == null) ? (other.clientName != null) : !this.clientName.equals(other.clientName)) {
            return false;
        }
        if ((this.clientCode == null) ? (other.clientCode != null) : !this.clientCode.equals(other.clientCode)) {
            return false;
        }
        if ((this.clientEmail == null) ? (other.clientEmail != null) : !this.clientEmail.equals(other.clientEmail)) {
            return false;
        }
        if ((this.clientPhone == null) ? (other.clientPhone != null) : !this.clientPhone.equals(other.clientPhone)) {
            return false;
        }
        if ((this.clientContact == null) ? (other.clientContact != null) : !this.clientContact.equals(other.clientContact)) {
            return false;
        }
        if ((this.clientBillingAddress == null) ? (other.clientBillingAddress != null) : !this.clientBillingAddress.equals(other.clientBillingAddress)) {
            return false;
        }
        if ((this.clientBillingZip == null) ? (other.clientBillingZip != null) : !this.clientBillingZip.equals(other.clientBillingZip)) {
            return false;
        }
        if ((this.clientBillingCity == null) ? (other.clientBillingCity != null) : !this.clientBillingCity.equals(other.clientBillingCity)) {
            return false;
        }
        if ((this.clientShippingAddress == null) ? (other.clientShippingAddress != null) : !this.clientShippingAddress.equals(other.clientShippingAddress)) {
            return false;
        }
        if ((this.clientShippingZip == null) ? (other.clientShippingZip != null) : !this.clientShippingZip.equals(other.clientShippingZip)) {
            return false;
        }
        if ((this.clientShippingCity == null) ? (other.clientShippingCity != null) : !this.clientShippingCity.equals(other.clientShippingCity)) {
            return false;
        }
        // Uses BigDecimal.equals, which compares scale: a total of 10.5 is not equal to 10.50.
        if (this.totalNoTax != other.totalNoTax && (this.totalNoTax == null || !this.totalNoTax.equals(other.totalNoTax))) {
            return false;
        }
        if (this.totalTax != other.totalTax && (this.totalTax == null || !this.totalTax.equals(other.totalTax))) {
            return false;
        }
        if (this.totalAll != other.totalAll && (this.totalAll == null || !this.totalAll.equals(other.totalAll))) {
            return false;
        }
        if ((this.internalNotes == null) ? (other.internalNotes != null) : !this.internalNotes.equals(other.internalNotes)) {
            return false;
        }
        if ((this.creditNoteNotes == null) ? (other.creditNoteNotes != null) : !this.creditNoteNotes.equals(other.creditNoteNotes)) {
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        if ((this.color == null) ? (other.color != null) : !this.color.equals(other.color)) {
            return false;
        }
        if ((this.logo == null) ? (other.logo != null) : !this.logo.equals(other.logo)) {
            return false;
        }
        if (this.pageSize != other.pageSize && (this.pageSize == null || !this.pageSize.equals(other.pageSize))) {
            return false;
        }
        if (this.clientBillingState != other.clientBillingState && (this.clientBillingState == null || !this.clientBillingState.equals(other.clientBillingState))) {
            return false;
        }
        if (this.clientShippingState != other.clientShippingState && (this.clientShippingState == null || !this.clientShippingState.equals(other.clientShippingState))) {
            return false;
        }
        if (this.flag != other.flag && (this.flag == null || !this.flag.equals(other.flag))) {
            return false;
        }
        // Integer objects are compared by reference first, which only short-circuits when both are
        // the same object or both null, and then by value.
        if (this.layout != other.layout && (this.layout == null || !this.layout.equals(other.layout))) {
            return false;
        }
        if (this.printId != other.printId && (this.printId == null || !this.printId.equals(other.printId))) {
            return false;
        }
        if (this.discount != other.discount && (this.discount == null || !this.discount.equals(other.discount))) {
            return false;
        }
        // The primitive booleans are compared directly, because they cannot be null.
        if (this.sent != other.sent) {
            return false;
        }
        if (this.cancelled != other.cancelled) {
            return false;
        }
        if (this.quantityNoDecimal != other.quantityNoDecimal) {
            return false;
        }
        if (this.inlineDiscount != other.inlineDiscount) {
            return false;
        }
        // Reached only when all 37 compared fields match. Fields outside that set, such as status
        // or reason, may still differ.
        return true;
    }
    
}
