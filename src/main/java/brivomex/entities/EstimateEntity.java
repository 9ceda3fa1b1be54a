/*
 * Maps one row of the ORMLite table "estimate" onto a mutable Java object. The client's name,
 * addresses and contacts are kept as copied text, beside foreign references to the client, company
 * details, states, page size, flag and shipping tax. ORMLite reads the column constants in the
 * annotations to build and query the table, creates objects through the no-argument constructor
 * and fills the fields directly. On each load it refreshes every foreign reference with its own
 * query. Line items hang off the estimate through a lazy foreign collection keyed by the product
 * rows' estimate field. The accessors hold no logic, so all column rules come from the
 * annotations.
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
 * Only the estimate-specific columns are declared below; id, number and issueDate come from
 * BaseEntity, whose fields the accessors further down read and write.
 */
@DatabaseTable(tableName="estimate")
public class EstimateEntity extends BaseEntity{

    /**
     * These constants are shared by the annotations below and by any query code that names these
     * columns. Changing a value changes the column ORMLite reads and writes, so a table created
     * under the old name would no longer match.
     */
    public final static String VALID_UNTIL = "valid_until";
    public final static String COMPANY_DETAILS_ID = "company_details_id";
    public final static String CLIENT_ID="client_id";
    public final static String CLIENT_NAME="client_name";
    public final static String CLIENT_CODE="client_code";
    public final static String CLIENT_BILLING_ADDRESS="client_billing_address";
    public final static String CLIENT_BILLING_CITY="client_billing_city";
    public final static String CLIENT_BILLING_ZIP="client_billing_zip";
    public final static String CLIENT_SHIPPING_ADDRESS="client_shipping_address";
    public final static String CLIENT_SHIPPING_CITY="client_shipping_city";
    public final static String CLIENT_SHIPPING_ZIP="client_shipping_zip";
    public final static String CLIENT_SHIPPING_NAME="client_shipping_name";
    public final static String CLIENT_EMAIL="client_email";
    public final static String CLIENT_TELEPHONE="client_telephone";
    public final static String CLIENT_CONTACT="client_contact";
    public final static String IS_PAID="is_paid";
    public final static String IS_DRAFT="is_draft";
    public final static String TOTAL_NO_TAX="total_no_tax";
    public final static String TOTAL_TAX="total_tax";
    public final static String TOTAL_ALL="total_all";
    public final static String INTERNAL_NOTES="internal_notes";
    public final static String ESTIMATE_NOTES="estimate_notes";
    public final static String CLIENT_BILLING_STATE_ID="client_billing_state_id";
    public final static String CLIENT_SHIPPING_STATE_ID="client_shipping_state_id";
    public final static String DELETED = "deleted";
    public final static String COLOR = "color";
    /**
     * The constant is PAGE_SIZE, but its value is the foreign key column page_size_id, which holds
     * a page_size row id rather than a size.
     */
    public final static String PAGE_SIZE = "page_size_id";
    public final static String PO_NUMBER = "po_number";
    public final static String LOGO = "logo";
    public final static String FLAG_ID = "flag_id";
    public final static String LAYOUT = "layout";
    public final static String DISCOUNT = "discount";
    public final static String SENT = "sent";
    public final static String TYPE = "type";
    /**
     * The constant name and the column name differ: PRODUCT_QUANTITY_NO_DECIMAL maps to
     * quantity_no_decimal, the column behind quantityNoDecimal.
     */
    public final static String PRODUCT_QUANTITY_NO_DECIMAL = "quantity_no_decimal";
    public final static String PAY_EMAIL = "pay_email";
    public final static String PAY_ONLINE = "pay_online";
    public final static String HIDE_SHIPPING_DATE = "hide_shipping_date";
    public final static String PO_NUMBER_LABEL="po_number_label";
    public final static String FISCAL_YEAR="fiscal_year";
    public final static String PO_DATE = "po_date";
    public final static String GST_TYPE = "gst_type";
    public final static String PO_DATE_LABEL = "po_date_label";
    public final static String SUPPLY_STATE_ID = "supply_state_id";
    public final static String DISCOUNT_ALL = "discount_all";
    public final static String NUMBER_PREFIX = "number_prefix";
    public final static String REVERSE_CHARGES = "reverse_charges";
    public final static String SHIPPING_TAX_ID = "shipping_tax_id";
    public final static String SHOW_CESS = "show_cess";
    public final static String PROJECT = "project";

    //fields
    @DatabaseField(columnName=VALID_UNTIL, canBeNull=true, dataType= DataType.DATE_STRING, format="yyyy-MM-dd")
    protected Date validUntil;
    
    /**
     * foreignAutoRefresh makes ORMLite load the referenced company_details row every time an
     * estimate is read, at the cost of one extra query. foreignAutoCreate inserts the referenced
     * object first when the estimate is created with a company details object whose id is not yet
     * set.
     */
    @DatabaseField(foreign = true, columnName=COMPANY_DETAILS_ID, foreignAutoRefresh = true, foreignAutoCreate=true, columnDefinition = "INTEGER REFERENCES company_details (id)")
    protected CompanyDetailsEntity companyDetails;
    
    /**
     * Only the clients id is stored in this column. The clientXxx text fields below are separate
     * columns, and nothing in this class copies values between them, so pointing the estimate at
     * another client leaves the stored name and addresses unchanged.
     */
    @DatabaseField(foreign = true, columnName=CLIENT_ID, foreignAutoRefresh = true, foreignAutoCreate=true, columnDefinition = "INTEGER REFERENCES clients (id)")
    protected ClientEntity client;
    
    /**
     * This is the only client text column declared NOT NULL, so when ORMLite made the table,
     * creating an estimate with a null clientName fails at the database.
     */
    @DatabaseField(columnName=CLIENT_NAME, canBeNull=false)
    protected String clientName;
    
    @DatabaseField(columnName=CLIENT_CODE, canBeNull=true)
    protected String clientCode;
    
    @DatabaseField(columnName=CLIENT_EMAIL, canBeNull=true)
    protected String clientEmail;
    
    @DatabaseField(columnName=CLIENT_TELEPHONE, canBeNull=true)
    protected String clientTelephone;
    
    @DatabaseField(columnName=CLIENT_CONTACT, canBeNull=true)
    protected String clientContact;
    
    @DatabaseField(columnName=CLIENT_BILLING_ADDRESS, canBeNull=true)
    protected String clientBillingAddress;
    
    @DatabaseField(columnName=CLIENT_BILLING_ZIP, canBeNull=true)
    protected String clientBillingZip;
    
    @DatabaseField(columnName=CLIENT_BILLING_CITY, canBeNull=true)
    protected String clientBillingCity;
    
    @DatabaseField(columnName=CLIENT_SHIPPING_ADDRESS, canBeNull=true)
    protected String clientShippingAddress;
    
    @DatabaseField(columnName=CLIENT_SHIPPING_ZIP, canBeNull=true)
    protected String clientShippingZip;
    
    @DatabaseField(columnName=CLIENT_SHIPPING_CITY, canBeNull=true)
    protected String clientShippingCity;
    
    /**
     * Each of these flags is a primitive boolean, so an object built with new starts with false
     * until a setter runs or a row is loaded over it.
     */
    @DatabaseField(columnName=IS_PAID, canBeNull=true, dataType = DataType.BOOLEAN)
    protected  boolean isPaid;
    
    @DatabaseField(columnName=IS_DRAFT, canBeNull=true, dataType = DataType.BOOLEAN)
    protected  boolean isDraft;
    
    /**
     * DataType.BIG_DECIMAL persists the value as text, so scale survives a round trip: 10.50 is
     * read back as 10.50, not 10.5. The three totals are stored exactly as given, and no method
     * here recomputes one from the others, so callers must keep them in step when line items
     * change.
     */
    @DatabaseField(columnName=TOTAL_NO_TAX, canBeNull=true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalNoTax;
    
    @DatabaseField(columnName=TOTAL_TAX, canBeNull=true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalTax;
    
    @DatabaseField(columnName=TOTAL_ALL, canBeNull=true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalAll;
    
    @DatabaseField(columnName=INTERNAL_NOTES, canBeNull=true)
    protected String internalNotes;
    
    @DatabaseField(columnName=ESTIMATE_NOTES, canBeNull=true)
    protected String estimateNotes;
    
    /**
     * The soft-delete marker is a string, with 'n' as the column default. This class never checks
     * it, so any query that should skip deleted estimates has to filter on DELETED itself.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;
    
    /**
     * The column is NOT NULL with a default, but the default only shapes the table definition; an
     * object made with new still holds null here until setColor runs.
     */
    @DatabaseField(columnName = COLOR, canBeNull = false, defaultValue = "3D6B86")
    protected String color;
    
    /**
     * The column is declared NOT NULL with an empty-string default, while the Java field starts as
     * null on a new object; set it before create so the NOT NULL rule is not hit.
     */
    @DatabaseField(columnName = PO_NUMBER, canBeNull = false, defaultValue = "")
    protected String poNumber;
    
    @DatabaseField(columnName = LOGO, canBeNull = true, defaultValue = "")
    protected String logo;

    /**
     * Only the page_size id is written in this row; the full PageSizeEntity is filled in from
     * page_size on every read.
     */
    @DatabaseField(foreign=true, columnName = PAGE_SIZE, foreignAutoCreate=true, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES page_size (id)")
    protected PageSizeEntity pageSize;

    /**
     * The billing state and shipping state use separate columns into the same states table, so
     * they may name different rows or the same one.
     */
    @DatabaseField(foreign=true, columnName = CLIENT_BILLING_STATE_ID, foreignAutoCreate=true, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity clientBillingState;

    @DatabaseField(foreign=true, columnName = CLIENT_SHIPPING_STATE_ID, foreignAutoCreate=true, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity clientShippingState;

    /**
     * ORMLite collections are lazy unless marked eager, so the product rows are queried when the
     * collection is iterated, matched through the estimate field on EstimateProductEntity. On an
     * object created with new, the field stays null until a DAO assigns a collection.
     */
    @ForeignCollectionField(foreignFieldName = "estimate")
    protected ForeignCollection<EstimateProductEntity> estimateProducts;

    /**
     * The flag is linked and refreshed in the same way as the other auto-created references: one
     * extra flags query per loaded estimate.
     */
    @DatabaseField(foreign = true, columnName = FLAG_ID, foreignAutoRefresh=true, foreignAutoCreate=true, columnDefinition = "INTEGER REFERENCES flags (id)")
    protected FlagEntity flag;

    /**
     * layout, poNumberLabel and poDateLabel are Integer columns declared NOT NULL with no default,
     * so each must be set before the estimate is created.
     */
    @DatabaseField(columnName = LAYOUT, canBeNull = false)
    protected Integer layout;

    /**
     * The per-estimate discount is stored as text like the totals; no range or sign is checked
     * here.
     */
    @DatabaseField(columnName = DISCOUNT, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal discount;

    /**
     * Unlike the other boolean columns, sent is NOT NULL, with a column default of 0.
     */
    @DatabaseField(columnName = SENT, canBeNull = false, dataType = DataType.BOOLEAN, defaultValue = "0")
    protected boolean sent;

    @DatabaseField(columnName = TYPE, canBeNull = true)
    protected String type;

    @DatabaseField(columnName = PRODUCT_QUANTITY_NO_DECIMAL, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean quantityNoDecimal;
    
    @DatabaseField(columnName = PAY_EMAIL, canBeNull = true)
    protected String payEmail;
    
    @DatabaseField(columnName = PAY_ONLINE, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean payOnline;
    
    /**
     * The explicit false matches the primitive default; a loaded row overwrites it with the stored
     * column value.
     */
    @DatabaseField(columnName = HIDE_SHIPPING_DATE, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean hideShippingDate=false;
    
    @DatabaseField(columnName = PO_NUMBER_LABEL, canBeNull = false)
    protected Integer poNumberLabel;

    @DatabaseField(columnName = FISCAL_YEAR, canBeNull = true)
    protected String fiscalYear;

    @DatabaseField(columnName = PO_DATE, canBeNull = true, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date poDate;

    @DatabaseField(columnName = GST_TYPE, canBeNull = true)
    protected String gstType;

    @DatabaseField(columnName = PO_DATE_LABEL, canBeNull = false)
    protected Integer poDateLabel;

    /**
     * Unlike the state references above, this one has no foreignAutoCreate. Creating an estimate
     * therefore writes only the id of the state object given and never inserts a states row,
     * though the state is still refreshed on read.
     */
    @DatabaseField(foreign=true, columnName = SUPPLY_STATE_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity supplyState;

    @DatabaseField(columnName = DISCOUNT_ALL, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal discountAll;

    @DatabaseField(columnName = NUMBER_PREFIX, canBeNull = true)
    protected String numberPrefix;

    @DatabaseField(columnName = REVERSE_CHARGES, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean reverseCharges;

    /**
     * As with supplyState, only the taxes id is written; the TaxEntity must already be saved for
     * the stored id to point at a real row.
     */
    @DatabaseField(foreign=true, columnName = SHIPPING_TAX_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES taxes (id)")
    protected TaxEntity shippingTax;

    @DatabaseField(columnName = SHOW_CESS, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean showCess;


    /**
     * This column is declared near the end of the class but belongs to the client shipping group;
     * its column name constant sits with the other shipping constants above.
     */
    @DatabaseField(columnName=CLIENT_SHIPPING_NAME, canBeNull=true)
    protected String clientShippingName;

    @DatabaseField(columnName = PROJECT, canBeNull = true)
    protected String project;

    /**
     * ORMLite builds every loaded row through this no-argument constructor and then sets the
     * fields itself, so this constructor must remain and must not require arguments.
     */
    public EstimateEntity(){

    }


    /**
     * id is inherited from BaseEntity; setting it by hand on a new object changes which row a
     * later update or create targets.
     */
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

    public Date getValidUntil() {
        return validUntil;
    }

    /**
     * The argument is stored as validUntil. The column keeps only the yyyy-MM-dd part, so any time
     * of day set here is dropped on save and reads back as midnight.
     */
    public void setValidUntil(Date dueDate) {
        this.validUntil = dueDate;
    }

    public CompanyDetailsEntity getCompanyDetails() {
        return companyDetails;
    }

    public void setCompanyDetails(CompanyDetailsEntity companyDetails) {
        this.companyDetails = companyDetails;
    }

    /**
     * After a load this returns the refreshed ClientEntity; for a row whose client_id is null, it
     * returns null.
     */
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

    public String getEstimateNotes() {
        return estimateNotes;
    }

    public void setEstimateNotes(String estimateNotes) {
        this.estimateNotes = estimateNotes;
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
     * This returns the live ORMLite collection rather than a detached list: adding to or removing
     * from it writes to the estimate products table.
     */
    public ForeignCollection<EstimateProductEntity> getEstimateProducts() {
        return estimateProducts;
    }

    /**
     * This call replaces only the field reference; it writes and deletes no product rows.
     */
    public void setEstimateProducts(ForeignCollection<EstimateProductEntity> estimateProducts) {
        this.estimateProducts=estimateProducts;
    }

    /**
     * Returns the raw soft-delete marker, which is 'n' by column default; any other value comes
     * from callers.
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
     * This can return null on an object made with new, since the Integer field has no initializer;
     * code that unboxes it to int needs a value set first.
     */
    public Integer getLayout() {
        return layout;
    }

    public void setLayout(Integer layout) {
        this.layout = layout;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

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

    public boolean isQuantityNoDecimal() {
        return quantityNoDecimal;
    }

    public void setQuantityNoDecimal(boolean quantityNoDecimal) {
        this.quantityNoDecimal = quantityNoDecimal;
    }
    
    public String getPayEmail() {
        return payEmail;
    }

    public void setPayEmail(String payEmail) {
        this.payEmail = payEmail;
    }

    public boolean isPayOnline() {
        return payOnline;
    }
    
    public void setPayOnline(boolean payOnline) {
        this.payOnline = payOnline;
    }

    public boolean isHideShippingDate() {
        return hideShippingDate;
    }

    public void setHideShippingDate(boolean hideShippingDate) {
        this.hideShippingDate = hideShippingDate;
    }

    public Integer getPoNumberLabel() {
        return poNumberLabel;
    }

    public void setPoNumberLabel(Integer poNumberLabel) {
        this.poNumberLabel = poNumberLabel;
    }

    public String getFiscalYear() {
        return fiscalYear;
    }

    public void setFiscalYear(String fiscalYear) {
        this.fiscalYear = fiscalYear;
    }

    /**
     * Like validUntil, poDate is stored as a yyyy-MM-dd string, so it reads back with the time of
     * day at zero.
     */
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

    public Integer getPoDateLabel() {
        return poDateLabel;
    }

    public void setPoDateLabel(Integer poDateLabel) {
        this.poDateLabel = poDateLabel;
    }

    public StateEntity getSupplyState() {
        return supplyState;
    }

    public void setSupplyState(StateEntity supplyState) {
        this.supplyState = supplyState;
    }

    /**
     * Stored as text like the other BigDecimal columns; this class keeps no link between
     * discountAll and the per-estimate discount.
     */
    public BigDecimal getDiscountAll() {
        return discountAll;
    }

    public void setDiscountAll(BigDecimal discountAll) {
        this.discountAll = discountAll;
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

    public String getClientShippingName() {
        return clientShippingName;
    }

    public void setClientShippingName(String clientShippingName) {
        this.clientShippingName = clientShippingName;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    /**
     * The column name is a literal rather than one of the constants above, so query code has no
     * shared constant for kerala_cess and must repeat the string.
     */
    @DatabaseField(columnName = "kerala_cess", canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean keralaCess;

    public boolean isKeralaCess() {
        return keralaCess;
    }

    public void setKeralaCess(boolean keralaCess) {
        this.keralaCess = keralaCess;
    }
}
