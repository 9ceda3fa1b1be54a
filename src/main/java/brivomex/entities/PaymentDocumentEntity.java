/*
 * Maps one row of the payment_documents table for ORMLite, holding the amounts, dates and print
 * settings of a payment document with links to a client or vendor, a flag, company details and a
 * page size. The string constants give the column names and feed the field annotations below.
 * Foreign fields are loaded with the row and inserted first if their own id is unset when the
 * document is created. The two foreign collections list the invoice and bill payment rows that
 * point back at this document. Apart from the mapping, the class only carries data through
 * getters, setters and a shallow copy constructor.
 */
package brivomex.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.Date;

@DatabaseTable(tableName = "payment_documents") 
public class PaymentDocumentEntity {

    /**
     * Column-name constants; editing one renames the mapped column, so an existing table built
     * with the old name no longer matches the mapping.
     */
    public static final String NUMBER = "number";
    public static final String REFERENCE = "reference";
    public static final String BANK_CHARGES = "bank_charges";
    public static final String PAYMENT_TYPE = "payment_type";
    public static final String TYPE = "type";
    public static final String NOTE = "note";
    public static final String PAY_DATE = "pay_date";
    public static final String DELETED = "deleted";
    public static final String AMOUNT_PAYMENT = "amount_payment";
    public static final String AMOUNT_USED = "amount_used";
    public static final String AMOUNT_EXCESSED = "amount_excessed";
    public static final String CLIENT_ID = "client_id";
    public static final String VENDOR_ID = "vendor_id";
    public static final String FLAG_ID = "flag_id";
    public static final String COMPANY_DETAILS_ID = "company_details_id";
    public static final String FISCAL_YEAR = "fiscal_year";
    public static final String COLOR = "color";
    public static final String CLIENT_NAME = "client_name";
    public static final String SENT = "sent";
    public static final String LOGO = "logo";
    public static final String CONVERTED_PAYMENT_ID = "converted_payment_id";
    /**
     * The columnDefinition replaces the SQL ORMLite would generate for the key; generatedId means
     * the key is assigned on insert and written back into this field, which stays 0 on a new
     * object until then.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;

    @DatabaseField(columnName = NUMBER, canBeNull = false)
    protected String number;

    @DatabaseField(columnName = REFERENCE, canBeNull = false)
    protected String reference;

    /**
     * Money values use DataType.BIG_DECIMAL, which ORMLite stores as text, so the exact digits and
     * scale survive a round trip.
     */
    @DatabaseField(columnName = BANK_CHARGES, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal bankCharges;

    @DatabaseField(columnName = PAYMENT_TYPE, canBeNull = false)
    protected String paymentType;

    @DatabaseField(columnName = TYPE, canBeNull = false)
    protected String type;

    @DatabaseField(columnName = NOTE, canBeNull = false)
    protected String note;

    /**
     * DATE_STRING writes the date as yyyy-MM-dd text, so any time of day on payDate is dropped
     * when saved and a loaded value falls at midnight.
     */
    @DatabaseField(columnName = PAY_DATE, canBeNull = false, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date payDate;

    /**
     * A text flag rather than a boolean, with column default n, so code reading it must compare
     * strings.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;

    @DatabaseField(columnName = AMOUNT_PAYMENT, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal amountPayment;
    /**
     * foreignAutoRefresh loads the full client whenever this row is read, and foreignAutoCreate
     * inserts the client first if its id is still unset when this document is created; the
     * columnDefinition supplies the reference to clients (id) itself. The vendor, flag, company
     * details and page size fields follow the same pattern.
     */
    @DatabaseField(foreign = true, columnName = CLIENT_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES clients (id)")
    protected ClientEntity client;
    @DatabaseField(foreign = true, columnName = VENDOR_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES vendors (id)")
    protected VendorEntity vendor;
    @DatabaseField(foreign = true, columnName = FLAG_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES flags (id)")
    protected FlagEntity flag;
    /**
     * Unlike amountPayment, this amount and amountExcessed may be null in both the column and the
     * object, so callers must check before doing arithmetic.
     */
    @DatabaseField(columnName = AMOUNT_USED, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal amountUsed;
    @DatabaseField(columnName = AMOUNT_EXCESSED, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal amountExcessed;
    @DatabaseField(foreign = true, columnName = COMPANY_DETAILS_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES company_details (id)")
    protected CompanyDetailsEntity companyDetails;
    @DatabaseField(columnName = FISCAL_YEAR)
    protected String fiscalYear;
    /**
     * NOT NULL with column default E58B00, whereas logo below may be null and has an empty-string
     * column default.
     */
    @DatabaseField(columnName = COLOR, canBeNull = false, defaultValue = "E58B00")
    protected String color;
    @DatabaseField(columnName = CLIENT_NAME, canBeNull = false)
    protected String clientName;
    @DatabaseField(columnName = SENT, canBeNull = false, dataType = DataType.BOOLEAN, defaultValue = "0")
    protected boolean sent;
    @DatabaseField(columnName= LOGO, defaultValue = "")
    protected String logo;
    
    /**
     * This column and the layout and print_id columns use literal names instead of constants, so
     * any lookup by name must spell them the same way.
     */
    @DatabaseField(foreign = true, columnName = "page_size_id", foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES page_size (id)")
    protected PageSizeEntity pageSize;
    /**
     * Integer objects on NOT NULL columns: layout and printId must both be set before the row is
     * created or the insert is rejected.
     */
    @DatabaseField(columnName = "layout", canBeNull = false)
    protected Integer layout; 
   
    @DatabaseField(columnName = "print_id", canBeNull = false)
    protected Integer printId;
    
    /**
     * A plain nullable integer column, not a foreign field, so ORMLite neither loads nor checks
     * anything it refers to.
     */
    @DatabaseField(columnName = CONVERTED_PAYMENT_ID)
    protected Integer convertedPaymentId;   
    /**
     * ORMLite fills this with the InvoicePaymentEntity rows whose payDocument field, and
     * billPayments with the BillPaymentEntity rows whose paymentDocument field, point at this
     * document; those field names must exist in the child classes. The collections are lazy by
     * default, so they query the database when iterated.
     */
    @ForeignCollectionField(foreignFieldName = "payDocument")
    protected ForeignCollection<InvoicePaymentEntity> invoicePaymentsDocument;
    @ForeignCollectionField(foreignFieldName = "paymentDocument")
    protected ForeignCollection<BillPaymentEntity> billPayments;

    /**
     * Shallow copy of every field: the copy shares the same Date, related entities and foreign
     * collections with the source, so mutating payDate in place or changing a collection through
     * one object shows in the other. The id is copied too, so the copy refers to the same row.
     */
    public PaymentDocumentEntity(PaymentDocumentEntity entity) {
        this.id = entity.id;
        this.number = entity.number;
        this.reference = entity.reference;
        this.bankCharges = entity.bankCharges;
        this.paymentType = entity.paymentType;
        this.type = entity.type;
        this.note = entity.note;
        this.payDate = entity.payDate;
        this.deleted = entity.deleted;
        this.amountPayment = entity.amountPayment;
        this.amountExcessed = entity.amountExcessed;
        this.amountUsed = entity.amountUsed;
        this.client = entity.client;
        this.vendor = entity.vendor;
        this.invoicePaymentsDocument = entity.invoicePaymentsDocument;
        this.billPayments = entity.billPayments;
        this.flag = entity.flag;
        this.companyDetails = entity.companyDetails;
        this.fiscalYear = entity.fiscalYear;
        this.color = entity.color;
        this.clientName = entity.clientName;
        this.sent = entity.sent;
        this.logo = entity.logo;
        this.pageSize = entity.pageSize;
        this.layout = entity.layout;
        this.printId = entity.printId;
        this.convertedPaymentId = entity.convertedPaymentId;
        
    }

    /**
     * No-argument constructor that ORMLite needs to build objects when reading rows.
     */
    public PaymentDocumentEntity() {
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

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public BigDecimal getBankCharges() {
        return bankCharges;
    }

    public void setBankCharges(BigDecimal bankCharges) {
        this.bankCharges = bankCharges;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public BigDecimal getAmountPayment() {
        return amountPayment;
    }

    public void setAmountPayment(BigDecimal amount) {
        this.amountPayment = amount;
    }

   
    public ClientEntity getClient() {
        return client;
    }

    public void setClient(ClientEntity client) {
        this.client = client;
    }

    public VendorEntity getVendor() {
        return vendor;
    }

    public void setVendor(VendorEntity vendor) {
        this.vendor = vendor;
    }

    /**
     * Holds the collection ORMLite attached on load; on an object made with new it is null until
     * set.
     */
    public ForeignCollection<InvoicePaymentEntity> getInvoicePaymentsDocument() {
        return invoicePaymentsDocument;
    }

    public void setInvoicePaymentsDocument(ForeignCollection<InvoicePaymentEntity> invoicePaymentsDocument) {
        this.invoicePaymentsDocument = invoicePaymentsDocument;
    }

    public ForeignCollection<BillPaymentEntity> getBillPayments() {
        return billPayments;
    }

    public void setBillPayments(ForeignCollection<BillPaymentEntity> billPayments) {
        this.billPayments = billPayments;
    }

    public FlagEntity getFlag() {
        return flag;
    }

    public void setFlag(FlagEntity flag) {
        this.flag = flag;
    }

    public BigDecimal getAmountUsed() {
        return amountUsed;
    }

    public void setAmountUsed(BigDecimal amountUsed) {
        this.amountUsed = amountUsed;
    }

    public BigDecimal getAmountExcessed() {
        return amountExcessed;
    }

    public void setAmountExcessed(BigDecimal amountExcessed) {
        this.amountExcessed = amountExcessed;
    }

    

    public CompanyDetailsEntity getCompanyDetails() {
        return companyDetails;
    }

    public void setCompanyDetails(CompanyDetailsEntity companyDetails) {
        this.companyDetails = companyDetails;
    }

    public String getFiscalYear() {
        return fiscalYear;
    }

    public void setFiscalYear(String fiscalYear) {
        this.fiscalYear = fiscalYear;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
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

    public Integer getConvertedPaymentId() {
        return convertedPaymentId;
    }

    public void setConvertedPaymentId(Integer convertedPaymentId) {
        this.convertedPaymentId = convertedPaymentId;
    }
        
}
