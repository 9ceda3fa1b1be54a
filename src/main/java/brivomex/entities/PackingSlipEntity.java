/*
 * Maps one row of packing_slips through ORMLite. A row holds header data, text copies of the
 * client's contact and address details, and print settings. It also links to company details, the
 * client, a page size, a flag, two states and a source invoice; reading a row loads these linked
 * objects, and creating one inserts any that are not yet saved. Product lines are kept in
 * packing_slip_products, which point back through their packingSlip field and are reached lazily
 * through the foreign collection. There is no custom equals, so two instances are equal only when
 * they are the same object.
 */
package brivomex.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "packing_slips")
public class PackingSlipEntity {
    
    /**
     * Column names are shared with the annotations below. INVOICE_NUMBER and INVOICE_ISSUE_DATE
     * are plain text and date columns, separate from the INVOICE_ID foreign key.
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
    public static final String CLIENT_BILLING_STATE_ID = "client_billing_state_id";
    public static final String CLIENT_SHIPPING_STATE_ID = "client_shipping_state_id"; 
    public static final String PACKING_SLIP_NOTES = "packing_slip_notes";
    public static final String INVOICE_ID = "invoice_id"; //Id faktore iz koje se kreira packing slip
    public static final String DELETED = "deleted";
    public static final String COLOR = "color";
    public static final String PAGE_SIZE = "page_size_id";
    public static final String LOGO = "logo";
    public static final String FLAG_ID = "flag_id"; //Zastavica za evidencije
    public static final String LAYOUT = "layout";
    public static final String PRINT_ID = "print_id";
    public static final String FISCAL_YEAR = "fiscal_year";
    
    /**
     * Stays zero until ORMLite creates the row and writes back the generated key.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    
    /**
     * Required text column; because it is a String, SQL ordering on it is alphabetical, so "10"
     * sorts before "9".
     */
    @DatabaseField(columnName = NUMBER, canBeNull = false)
    protected String number;
    
    /**
     * DATE_STRING with yyyy-MM-dd keeps only the day: a Date at 14:30 reads back at midnight of
     * the same day, so any time part is lost after a round trip.
     */
    @DatabaseField(columnName = ISSUE_DATE, canBeNull = false, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date issueDate;
    
    /**
     * Optional text copy of an invoice number, kept in its own column beside the invoice link
     * rather than read through it.
     */
    @DatabaseField(columnName = INVOICE_NUMBER, canBeNull = true)
    protected String invoiceNumber;
    
    /**
     * Uses the same day-only format as issueDate but is nullable, so a slip can leave it empty.
     */
    @DatabaseField(columnName = INVOICE_ISSUE_DATE, canBeNull = true, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date invoiceIssueDate;

    /**
     * Auto-refresh loads the company details with every slip that is read; auto-create inserts
     * unsaved details when the slip is created.
     */
    @DatabaseField(foreign = true, columnName = COMPANY_DETAILS_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES company_details (id)")
    protected CompanyDetailsEntity companyDetails;

    @DatabaseField(foreign = true, columnName = CLIENT_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES clients (id)")
    protected ClientEntity client;
    
    /**
     * The client columns below hold their own text and are stored apart from the client row, so
     * later edits to that ClientEntity leave them unchanged. Only clientName is required.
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

    @DatabaseField(columnName = PACKING_SLIP_NOTES, canBeNull = true)
    protected String packingSlipNotes;

    /**
     * Text flag that gets the default "n" when it is null at insert; code that filters on it must
     * compare strings.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;
    
    /**
     * The column is required, but the default fills it when the field is null at insert, so a new
     * slip need not set it.
     */
    @DatabaseField(columnName = COLOR, canBeNull = false, defaultValue = "E58B00")
    protected String color; 
    
    /**
     * Nullable text column that also carries a default for inserts where the field is null.
     */
    @DatabaseField(columnName = LOGO, canBeNull = true, defaultValue = "")
    protected String logo; 
    
    /**
     * Page size and flag, like the other links, are loaded on read and inserted first on create if
     * they have no id yet.
     */
    @DatabaseField(foreign = true, columnName = PAGE_SIZE, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES page_size (id)")
    protected PageSizeEntity pageSize;
    
    @DatabaseField(foreign = true, columnName = FLAG_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES flags (id)")
    protected FlagEntity flag;
    
    /**
     * Required with no default, so layout must be set before create, or the NOT NULL column
     * rejects the row.
     */
    @DatabaseField(columnName = LAYOUT, canBeNull = false)
    protected Integer layout; //Identifikator layouta
    
    /**
     * Follows the same rule as layout: printId must be set before the row is created.
     */
    @DatabaseField(columnName = PRINT_ID, canBeNull = false)
    protected Integer printId; //Identifikator print-a
    
    @DatabaseField(columnName = CLIENT_SHIPPING_NAME, canBeNull = true)
    protected String clientShippingName;
    
    /**
     * The billing and shipping states point at the same states table through two columns, so one
     * StateEntity may serve both.
     */
    @DatabaseField(foreign = true, columnName = CLIENT_BILLING_STATE_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity clientBillingState;
    
    @DatabaseField(foreign = true, columnName = CLIENT_SHIPPING_STATE_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity clientShippingState;
    
    /**
     * Nullable text rather than a number, so any arithmetic on the year must parse it first.
     */
    @DatabaseField(columnName = FISCAL_YEAR, canBeNull = true)
    protected String fiscalYear;
    
    /*
     * Kolekcija proizvoda packing slip-a
     */
    @ForeignCollectionField(foreignFieldName = "packingSlip")
    protected ForeignCollection<PackingSlipProductEntity> packingSlipProducts;
    
    /**
     * Auto-create means an unsaved InvoiceEntity set here is inserted along with the slip, and
     * auto-refresh loads it on every read.
     */
    @DatabaseField(foreign = true, columnName = INVOICE_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES invoices (id)")
    protected InvoiceEntity invoice;

    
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

    /**
     * Returns the Date object held in the field, so changing that object changes this slip's date
     * in memory.
     */
    public Date getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public Date getInvoiceIssueDate() {
        return invoiceIssueDate;
    }

    public void setInvoiceIssueDate(Date invoiceIssueDate) {
        this.invoiceIssueDate = invoiceIssueDate;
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

    public String getClientPhone() {
        return clientPhone;
    }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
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

    public String getPackingSlipNotes() {
        return packingSlipNotes;
    }

    public void setPackingSlipNotes(String packingSlipNotes) {
        this.packingSlipNotes = packingSlipNotes;
    }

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public PageSizeEntity getPageSize() {
        return pageSize;
    }

    public void setPageSize(PageSizeEntity pageSize) {
        this.pageSize = pageSize;
    }

    public FlagEntity getFlag() {
        return flag;
    }

    public void setFlag(FlagEntity flag) {
        this.flag = flag;
    }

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

    public String getClientShippingName() {
        return clientShippingName;
    }

    public void setClientShippingName(String clientShippingName) {
        this.clientShippingName = clientShippingName;
    }

    /**
     * Returns the lazy collection that ORMLite fills for rows read through a DAO. Iterating it
     * runs a query for product rows whose packingSlip is this slip, and an iterator left open
     * before the end keeps its database connection until it is closed.
     */
    public ForeignCollection<PackingSlipProductEntity> getPackingSlipProducts() {
        return packingSlipProducts;
    }

    /**
     * Changes only this field; no rows in packing_slip_products are added or removed by this call.
     */
    public void setPackingSlipProducts(ForeignCollection<PackingSlipProductEntity> packingSlipProducts) {
        this.packingSlipProducts = packingSlipProducts;
    }

    public InvoiceEntity getInvoice() {
        return invoice;
    }

    /**
     * Sets only the link; invoiceNumber and invoiceIssueDate are separate columns and are not
     * filled from this invoice.
     */
    public void setInvoice(InvoiceEntity invoice) {
        this.invoice = invoice;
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

    public String getFiscalYear() {
        return fiscalYear;
    }

    public void setFiscalYear(String fiscalYear) {
        this.fiscalYear = fiscalYear;
    }
       
}
