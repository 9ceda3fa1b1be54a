/*
 * Maps one row of the flags table to a Java object through ORMLite annotations, holding document
 * labels, display switches, number formatting and fiscal-year settings. Each column name sits in a
 * public constant that the field annotations use and that other code can use in queries, so that
 * string is the only link between field and column. ORMLite reads and writes the protected fields
 * directly, while the rest of the program goes through plain getters and setters, none of which
 * check or transform a value. A copy constructor duplicates a whole row field by field, and the
 * other two constructors leave most fields at their Java defaults.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Binds the class to the table "flags"; with every field annotated and the id generated, ORMLite
 * can build the table from this class and fill instances from its rows. The class keeps no static
 * state besides the column-name constants, so several instances can describe the same row at once,
 * as the copy constructor shows.
 */
@DatabaseTable(tableName = "flags")
public class FlagEntity {
    /**
     * These constants are the column names used by the field annotations below; changing a string
     * makes ORMLite look for a column the existing table does not have. Several differ from their
     * constant's name: PIN_CODE is "use_pin_code" and DATE_AS_PREFIX is "use_date_prefix", so
     * queries should go through the constant rather than a typed-out name.
     */
    public static final String ID = "id";
    public static final String VALUE_WITH_TAX = "value_with_tax";
    public static final String INVOICE_LABEL = "invoice_label";
    public static final String TAX_INVOICE_LABEL = "tax_invoice_label";
    public static final String RETAIL_INVOICE_LABEL = "retail_invoice_label";
    public static final String EXCISE_INVOICE_LABEL = "excise_invoice_label";
    public static final String PROFORMA_LABEL = "proforma_label";
    public static final String CHALLAN_LABEL = "challan_label";
    public static final String PO_NUMBER_LABEL = "po_number_label";
    public static final String ESTIMATE_LABEL = "estimate_label";
    public static final String PRODUCT_LABEL = "product_label";
    public static final String QUANTITY_LABEL = "quantity_label";
    public static final String PRICE_LABEL = "price_label";
    public static final String DISCOUNT_LABEL = "discount_label";
    public static final String PURCHASE_ORDER_LABEL = "purchase_order_label";
    public static final String SHOW_ADDRESS = "show_address";
    public static final String TOTAL_WITHOUT_DECIMALS = "total_without_decimals";
    public static final String TOTAL_IN_WORDS = "total_in_words";
    public static final String SHOW_SIGNATURE = "show_signature";
    public static final String REPLACE_QUANTITY = "replace_quantity";
    public static final String SHOW_SHIPPING ="show_shipping";
    public static final String SHIPPING_LABEL = "shipping_label";
    public static final String SHIPPING_PRICE = "shipping_price";
    public static final String REPLACE_PAYPAL = "replace_paypal";
    public static final String HIDE_AMOUNT = "hide_amount";
    public static final String SHOW_DELIVERY_NOTE_AMOUNT = "show_delivery_note_amount";
    public static final String TAX_LABEL = "tax_label";
    public static final String UM_LABEL = "um_label";
    public static final String EXCISE_DUTY = "excise_duty";
    public static final String SHOW_UM_COLUMN = "show_um_column";
    public static final String SHOW_UP_COLUMN = "show_up_column";
    public static final String SHOW_TAX_COLUMN = "show_tax_column";
    public static final String SHOW_TAX_PERCENTAGE = "show_tax_percentage";
    public static final String SHOW_DISCOUNT_COLUMN = "show_discount_column";
    public static final String DECIMALS = "decimals";
    public static final String INDIAN_FORMAT = "indian_format";
    public static final String PIN_CODE = "use_pin_code";
    public static final String DOCUMENT_PREFIX = "use_document_prefix";
    public static final String DOCUMENT_PREFIX_SEPARATOR = "prefix_separator";
    public static final String DATE_AS_PREFIX = "use_date_prefix";
    public static final String END_FISC_YEAR = "end_fisc_year";
    public static final String FISC_YEAR_START = "fisc_year_start";
    public static final String ODT_ACTIVATED = "odt_activated";
    public static final String SHOW_CONTACT_NAME = "show_contact_name";
    public static final String COPY_TYPE_ORIGINAL = "copy_type_original";
    public static final String COPY_TYPE_DUPLICATE = "copy_type_dupl";
    public static final String COPY_TYPE_TRIPLICATE = "copy_type_tripl";
    public static final String COPY_TYPE_QUADRUPLICATE = "copy_type_quadr";
    public static final String HEADER_ON_ALL_PAGES = "header_on_all_pages";
    public static final String SHOW_NET_RECEIVED = "show_net_received";
    public static final String ALLOW_A5_MORE_PAGES = "a5_more_pages";
    public static final String USE_SECOND_NUMBER = "use_second_number";
    /**
     * The column name is the literal "change_dosc_df", which does not spell out the constant's
     * name; the field docsDateFromat maps to it.
     */
    public static final String CHANGE_DOCS_DATE_FORMAT = "change_dosc_df";
    public static final String BASIC_INVENTORY = "basic_inventory";
    public static final String INVENTORY_DOCS = "inventory_docs";
    public static final String PRODUCT_REMOVE_QUANTITY_DECIMALS = "rmv_product_qty_decimals";
    public static final String SHOW_GST_TAX_RATES = "show_gst_rates";
    public static final String SHOW_TOTAL_TAX_AMOUNT = "show_total_tax";
    public static final String SHOW_TOTAL_BEFORE_TAX = "show_total_before_tax";
    public static final String SHOW_DN_TAX = "show_dn_tax";
    public static final String SHOW_DN_PRICE = "show_dn_price";
    public static final String CLIENT_NOTE_LABEL = "client_note_label";
    public static final String INCLUSIVE_TAX = "inclusive_tax";
    public static final String SPLIT_CALC_CGST = "split_calc_cgst";
    public static final String HINDI_KEYBOARD = "hindi_keyboard";
    public static final String SHOW_GRAND_TOTAL = "show_grand_total";
    /**
     * Column of the Date field fiscalYearDate, stored as text; it is separate from END_FISC_YEAR,
     * a boolean column, and FISC_YEAR_START, a text column.
     */
    public static final String END_FISCAL_YEAR_DATE = "end_fiscal_year_date";
    public static final String FY_RESET_NUMBERING = "fy_reset_numbering";

    /**
     * The database assigns the id when a row is created and ORMLite writes it back into this
     * field. The columnDefinition text replaces the column type ORMLite would otherwise generate,
     * giving an autoincrementing integer primary key. A newly built object holds 0 until it is
     * saved or the id is set by hand.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * ORMLite fills and reads these protected fields directly, not through the getters, so
     * accessor names such as getValueWithTax have no effect on the mapping. canBeNull = false on a
     * primitive boolean is always met, since such a field cannot hold null.
     */
    @DatabaseField(columnName = VALUE_WITH_TAX, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean valueWithTax;
    @DatabaseField(columnName = SHOW_ADDRESS, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showAddress;
    /**
     * String columns marked canBeNull = false are declared NOT NULL when ORMLite creates the
     * table. An object whose label is still null, as after the no-arg or boolean constructor,
     * cannot be stored until a value is set.
     */
    @DatabaseField(columnName = INVOICE_LABEL, canBeNull = false)
    protected String invoiceLabel;
    @DatabaseField(columnName = TAX_INVOICE_LABEL, canBeNull = false)
    protected String taxInvoiceLabel;
    @DatabaseField(columnName = RETAIL_INVOICE_LABEL, canBeNull = false)
    protected String retailInvoiceLabel;
    @DatabaseField(columnName = EXCISE_INVOICE_LABEL, canBeNull = false)
    protected String exciseInvoiceLabel;
    @DatabaseField(columnName = PROFORMA_LABEL, canBeNull = false)
    protected String proformaLabel;
    @DatabaseField(columnName = CHALLAN_LABEL, canBeNull = false)
    protected String challanLabel;
    @DatabaseField(columnName = PO_NUMBER_LABEL, canBeNull = false)
    protected String poNumberLabel;
    @DatabaseField(columnName = ESTIMATE_LABEL, canBeNull = false)
    protected String estimateLabel;
    @DatabaseField(columnName = PRODUCT_LABEL, canBeNull = false)
    protected String productLabel;
    @DatabaseField(columnName = QUANTITY_LABEL, canBeNull = false)
    protected String quantityLabel;
    @DatabaseField(columnName = PRICE_LABEL, canBeNull = false)
    protected String priceLabel;
    @DatabaseField(columnName = SHIPPING_LABEL, canBeNull = false)
    protected String shippingLabel;
    @DatabaseField(columnName = TOTAL_WITHOUT_DECIMALS, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean totalWithoutDecimals;
    @DatabaseField(columnName = TOTAL_IN_WORDS, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean totalInWords;
    /**
     * Holds the value of the "show_signature" column (constant SHOW_SIGNATURE). True in the
     * database is true here.
     */
    @DatabaseField(columnName = SHOW_SIGNATURE, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showSignature;
    @DatabaseField(columnName = REPLACE_QUANTITY, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean replaceQuantity;
    @DatabaseField(columnName = SHOW_SHIPPING, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showShipping;
    /**
     * DataType.BIG_DECIMAL is kept by ORMLite as text, so the scale survives a round trip: 4.50 is
     * written and read back as 4.50, not 4.5. The column is NOT NULL, yet the field starts as null
     * in every constructor except the copy one.
     */
    @DatabaseField(columnName = SHIPPING_PRICE, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal shippingPrice;
    @DatabaseField(columnName = REPLACE_PAYPAL, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean replacePaypal;
    @DatabaseField(columnName = HIDE_AMOUNT, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean hideAmount;
    @DatabaseField(columnName = SHOW_DELIVERY_NOTE_AMOUNT, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showDeliveryNoteAmount;
    @DatabaseField(columnName = TAX_LABEL, canBeNull = false)
    protected String taxLabel;
    @DatabaseField(columnName = UM_LABEL, canBeNull = false)
    protected String umLabel;
    /**
     * Declared as a String and mapped without a dataType, so it is stored as text and is NOT NULL
     * like the label columns; any numeric use needs parsing by the caller.
     */
    @DatabaseField(columnName = EXCISE_DUTY, canBeNull = false)
    protected String exciseDuty;
    @DatabaseField(columnName = SHOW_UM_COLUMN, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showUmColumn;
    @DatabaseField(columnName = SHOW_TAX_COLUMN, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showTaxColumn;
    @DatabaseField(columnName = SHOW_TAX_PERCENTAGE, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showTaxPercentage;
    /**
     * Boxed Integer on a NOT NULL column. It is null on objects from the no-arg or boolean
     * constructor until assigned, and unboxing getDecimals() into an int at that point throws
     * NullPointerException.
     */
    @DatabaseField(columnName = DECIMALS, canBeNull = false)
    protected Integer decimals;
    @DatabaseField(columnName = SHOW_UP_COLUMN, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showUPColumn;
    @DatabaseField(columnName = INDIAN_FORMAT, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean indianFormat;
    @DatabaseField(columnName = PIN_CODE, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean pinCode;
    @DatabaseField(columnName = DOCUMENT_PREFIX, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean documentPrefix;
    /**
     * Unlike most columns this one has no canBeNull = false, so null is a valid stored value; the
     * same holds for fiscYearStart and the four copy-type strings.
     */
    @DatabaseField(columnName = DOCUMENT_PREFIX_SEPARATOR)
    protected String prefixSeparator;
    @DatabaseField(columnName = DATE_AS_PREFIX, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean prefixAsDate;
    /**
     * A boolean switch in its own NOT NULL column, separate from the text fiscYearStart and the
     * date fiscalYearDate; this class keeps the three independent and never derives one from
     * another.
     */
    @DatabaseField(columnName = END_FISC_YEAR, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean endFiscYear;
    /**
     * A plain nullable text column that is still mapped and still copied by the copy constructor,
     * even though its accessors below are marked deprecated.
     */
    @DatabaseField(columnName = FISC_YEAR_START)
    protected String fiscYearStart;
    @DatabaseField(columnName = ODT_ACTIVATED, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean odtActivated;
    @DatabaseField(columnName = SHOW_CONTACT_NAME, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showContactName;
    /**
     * The four copy-type columns are nullable text and are set, read and copied independently;
     * nothing here ties them together.
     */
    @DatabaseField(columnName = COPY_TYPE_ORIGINAL)
    protected String copyTypeOriginal;
    @DatabaseField(columnName = COPY_TYPE_DUPLICATE)
    protected String copyTypeDupl;
    @DatabaseField(columnName = COPY_TYPE_TRIPLICATE)
    protected String copyTypeTripl;
    @DatabaseField(columnName = COPY_TYPE_QUADRUPLICATE)
    protected String copyTypeQuadr;
    @DatabaseField(columnName = HEADER_ON_ALL_PAGES, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean headerOnAllPages;
    @DatabaseField(columnName = SHOW_NET_RECEIVED, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showNetReceived;
    /**
     * Its accessors are deprecated, but the column is still mapped, NOT NULL and copied, so
     * existing values keep round-tripping.
     */
    @DatabaseField(columnName = ALLOW_A5_MORE_PAGES, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean allowA5MorePages;
    @DatabaseField(columnName = USE_SECOND_NUMBER, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean secondNumber;
    @DatabaseField(columnName = CHANGE_DOCS_DATE_FORMAT, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean docsDateFromat;
    @DatabaseField(columnName = BASIC_INVENTORY, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean basicInventory;
    @DatabaseField(columnName = INVENTORY_DOCS, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean inventoryDocs;
    @DatabaseField(columnName = PRODUCT_REMOVE_QUANTITY_DECIMALS, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean rmvProductQtyDecimals;
    @DatabaseField(columnName = SHOW_GST_TAX_RATES, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showGstTaxRates;
    @DatabaseField(columnName = SHOW_TOTAL_TAX_AMOUNT, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showTotalTax;
    @DatabaseField(columnName = SHOW_TOTAL_BEFORE_TAX, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showTotalBeforeTax;
    @DatabaseField(columnName = SHOW_DN_TAX, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showDnTax;
    @DatabaseField(columnName = SHOW_DN_PRICE, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showDnPrice;
    @DatabaseField(columnName = CLIENT_NOTE_LABEL, canBeNull = false)
    protected String clientNoteLabel;
    @DatabaseField(columnName = INCLUSIVE_TAX, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean inclusiveTax;
    @DatabaseField(columnName = SPLIT_CALC_CGST, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean splitCalcCgst;
    @DatabaseField(columnName = HINDI_KEYBOARD, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean hindiKeyboard;
    @DatabaseField(columnName = SHOW_GRAND_TOTAL, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean grandTotal;
    /**
     * DATE_STRING with format yyyy-MM-dd writes only year, month and day as text, so any time of
     * day on the Date is dropped and the value read back carries none of it. The column is NOT
     * NULL, while the field starts as null outside the copy constructor.
     */
    @DatabaseField(columnName = END_FISCAL_YEAR_DATE, canBeNull = false, dataType = DataType.DATE_STRING, format="yyyy-MM-dd")
    protected Date fiscalYearDate;
    @DatabaseField(columnName = FY_RESET_NUMBERING, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean resetNumberingFy;
    @DatabaseField(columnName = DISCOUNT_LABEL, canBeNull = false)
    protected String discountLabel;
    @DatabaseField(columnName = SHOW_DISCOUNT_COLUMN, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showDiscountColumn;
    @DatabaseField(columnName = PURCHASE_ORDER_LABEL, canBeNull = false)
    protected String purchaseOrderLabel;

    /**
     * Copies every mapped field, id included, so the copy names the same row, and an update of the
     * copy by id would overwrite that row. The copy is shallow: shippingPrice and fiscalYearDate
     * are shared references. BigDecimal cannot change, but Date can, so calling setTime on one
     * object's date changes the other's too. A null entity throws NullPointerException at the
     * first field access.
     */
    public FlagEntity(FlagEntity entity) {
        this.id = entity.id;
        this.valueWithTax = entity.valueWithTax;
        this.showAddress = entity.showAddress;
        this.invoiceLabel = entity.invoiceLabel;
        this.taxInvoiceLabel = entity.taxInvoiceLabel;
        this.retailInvoiceLabel = entity.retailInvoiceLabel;
        this.exciseInvoiceLabel = entity.exciseInvoiceLabel;
        this.proformaLabel = entity.proformaLabel;
        this.challanLabel = entity.challanLabel;
        this.poNumberLabel = entity.poNumberLabel;
        this.estimateLabel = entity.estimateLabel;
        this.productLabel = entity.productLabel;
        this.quantityLabel = entity.quantityLabel;
        this.priceLabel = entity.priceLabel;
        this.totalWithoutDecimals = entity.totalWithoutDecimals;
        this.totalInWords = entity.totalInWords;
        this.showSignature = entity.showSignature;
        this.replaceQuantity = entity.replaceQuantity;
        this.showShipping = entity.showShipping;
        this.shippingLabel = entity.shippingLabel;
        this.shippingPrice = entity.shippingPrice;
        this.replacePaypal = entity.replacePaypal;
        this.hideAmount = entity.hideAmount;
        this.showDeliveryNoteAmount = entity.showDeliveryNoteAmount;
        this.taxLabel = entity.taxLabel;
        this.umLabel = entity.umLabel;
        this.exciseDuty = entity.exciseDuty;
        this.showTaxColumn = entity.showTaxColumn;
        this.showTaxPercentage = entity.showTaxPercentage;
        this.showUmColumn = entity.showUmColumn;
        this.decimals = entity.decimals;
        this.showUPColumn = entity.showUPColumn;
        this.indianFormat = entity.indianFormat;
        this.documentPrefix = entity.documentPrefix;
        this.prefixSeparator = entity.prefixSeparator;
        this.prefixAsDate = entity.prefixAsDate;
        this.endFiscYear = entity.endFiscYear;
        this.fiscYearStart = entity.fiscYearStart;
        this.pinCode = entity.pinCode;
        this.odtActivated = entity.odtActivated;
        this.showContactName = entity.showContactName;
        this.copyTypeOriginal = entity.copyTypeOriginal;
        this.copyTypeDupl = entity.copyTypeDupl;
        this.copyTypeTripl = entity.copyTypeTripl;
        this.copyTypeQuadr = entity.copyTypeQuadr;
        this.headerOnAllPages = entity.headerOnAllPages;
        this.showNetReceived = entity.showNetReceived;
        this.allowA5MorePages = entity.allowA5MorePages;
        this.secondNumber = entity.secondNumber;
        this.docsDateFromat = entity.docsDateFromat;
        this.basicInventory = entity.basicInventory;
        this.inventoryDocs = entity.inventoryDocs;
        this.rmvProductQtyDecimals = entity.rmvProductQtyDecimals;
        this.showGstTaxRates = entity.showGstTaxRates;
        this.showTotalTax = entity.showTotalTax;
        this.showTotalBeforeTax = entity.showTotalBeforeTax;
        this.showDnTax = entity.showDnTax;
        this.showDnPrice = entity.showDnPrice;
        this.clientNoteLabel = entity.clientNoteLabel;
        this.inclusiveTax = entity.inclusiveTax;
        this.splitCalcCgst = entity.splitCalcCgst;
        this.hindiKeyboard = entity.hindiKeyboard;
        this.grandTotal = entity.grandTotal;
        this.fiscalYearDate = entity.fiscalYearDate;
        this.resetNumberingFy = entity.resetNumberingFy;
        this.discountLabel = entity.discountLabel;
        this.showDiscountColumn = entity.showDiscountColumn;
        this.purchaseOrderLabel = entity.purchaseOrderLabel;
    }

    /**
     * No-arg constructor that ORMLite uses to create objects when it reads rows. It leaves every
     * boolean false, id at 0 and every object field null, and the NOT NULL String, BigDecimal,
     * Integer and Date columns do not accept those nulls on save.
     */
    public FlagEntity() {

    }

    /**
     * Sets only valueWithTax; every other field keeps the defaults of the no-arg constructor, so
     * the NOT NULL object-typed columns still need values before the row can be stored.
     */
    public FlagEntity(boolean valueWithTax) {
        this.valueWithTax = valueWithTax;
    }

    /**
     * Returns 0 for an object that was never saved and never given an id, since the primitive
     * field is filled by the database only on create.
     */
    public int getId() {
        return id;
    }

    /**
     * Setting the id by hand points this object at that row for anything that matches rows by id,
     * such as an ORMLite DAO update or delete; nothing here checks that the row exists.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Named with get rather than is, unlike the other boolean accessors; ORMLite uses the field
     * directly, so the name matters only to callers.
     */
    public boolean getValueWithTax() {
        return valueWithTax;
    }

    public void setValueWithTax(boolean valueWithTax) {
        this.valueWithTax = valueWithTax;
    }

    public boolean isShowAddress() {
        return showAddress;
    }

    public void setShowAddress(boolean showAddress) {
        this.showAddress = showAddress;
    }

    /**
     * May return null on an object not loaded from the table, even though the column itself is NOT
     * NULL; the same holds for every label getter.
     */
    public String getInvoiceLabel() {
        return invoiceLabel;
    }

    public void setInvoiceLabel(String invoiceLabel) {
        this.invoiceLabel = invoiceLabel;
    }

    public String getTaxInvoiceLabel() {
        return taxInvoiceLabel;
    }

    public void setTaxInvoiceLabel(String taxInvoiceLabel) {
        this.taxInvoiceLabel = taxInvoiceLabel;
    }

    public String getRetailInvoiceLabel() {
        return retailInvoiceLabel;
    }

    public void setRetailInvoiceLabel(String retailInvoiceLabel) {
        this.retailInvoiceLabel = retailInvoiceLabel;
    }

    public String getExciseInvoiceLabel() {
        return exciseInvoiceLabel;
    }

    public void setExciseInvoiceLabel(String exciseInvoiceLabel) {
        this.exciseInvoiceLabel = exciseInvoiceLabel;
    }

    public String getProformaLabel() {
        return proformaLabel;
    }

    public void setProformaLabel(String proformaLabel) {
        this.proformaLabel = proformaLabel;
    }

    public String getChallanLabel() {
        return challanLabel;
    }

    public void setChallanLabel(String challanLabel) {
        this.challanLabel = challanLabel;
    }

    public String getPoNumberLabel() {
        return poNumberLabel;
    }

    public void setPoNumberLabel(String poNumberLabel) {
        this.poNumberLabel = poNumberLabel;
    }

    public String getEstimateLabel() {
        return estimateLabel;
    }

    public void setEstimateLabel(String estimateLabel) {
        this.estimateLabel = estimateLabel;
    }

    public String getProductLabel() {
        return productLabel;
    }

    public void setProductLabel(String productLabel) {
        this.productLabel = productLabel;
    }

    public String getQuantityLabel() {
        return quantityLabel;
    }

    public void setQuantityLabel(String quantityLabel) {
        this.quantityLabel = quantityLabel;
    }

    public String getPriceLabel() {
        return priceLabel;
    }

    public void setPriceLabel(String priceLabel) {
        this.priceLabel = priceLabel;
    }

    public boolean isTotalWithoutDecimals() {
        return totalWithoutDecimals;
    }

    public void setTotalWithoutDecimals(boolean totalWithoutDecimals) {
        this.totalWithoutDecimals = totalWithoutDecimals;
    }

    public boolean isTotalInWords() {
        return totalInWords;
    }

    public void setTotalInWords(boolean totalInWords) {
        this.totalInWords = totalInWords;
    }

    public boolean isShowSignature() {
        return showSignature;
    }

    public void setShowSignature(boolean showSignature) {
        this.showSignature = showSignature;
    }

    public boolean isReplaceQuantity() {
        return replaceQuantity;
    }

    public void setReplaceQuantity(boolean replaceQuantity) {
        this.replaceQuantity = replaceQuantity;
    }

    public boolean isShowShipping() {
        return showShipping;
    }

    public void setShowShipping(boolean showShipping) {
        this.showShipping = showShipping;
    }

    public String getShippingLabel() {
        return shippingLabel;
    }

    public void setShippingLabel(String shippingLabel) {
        this.shippingLabel = shippingLabel;
    }

    /**
     * Returns the stored BigDecimal as it is; null is possible before a value is set, so callers
     * doing arithmetic must handle that case.
     */
    public BigDecimal getShippingPrice() {
        return shippingPrice;
    }

    public void setShippingPrice(BigDecimal shippingPrice) {
        this.shippingPrice = shippingPrice;
    }

    public boolean isReplacePaypal() {
        return replacePaypal;
    }

    public void setReplacePaypal(boolean replacePaypal) {
        this.replacePaypal = replacePaypal;
    }

    public boolean isHideAmount() {
        return hideAmount;
    }

    public void setHideAmount(boolean hideAmount) {
        this.hideAmount = hideAmount;
    }

    public boolean isShowDeliveryNoteAmount() {
        return showDeliveryNoteAmount;
    }

    public void setShowDeliveryNoteAmount(boolean showDeliveryNoteAmount) {
        this.showDeliveryNoteAmount = showDeliveryNoteAmount;
    }

    public String getTaxLabel() {
        return taxLabel;
    }

    public void setTaxLabel(String taxLabel) {
        this.taxLabel = taxLabel;
    }

    public String getUmLabel() {
        return umLabel;
    }

    public void setUmLabel(String umLabel) {
        this.umLabel = umLabel;
    }

    public String getExciseDuty() {
        return exciseDuty;
    }

    public void setExciseDuty(String exciseDuty) {
        this.exciseDuty = exciseDuty;
    }

    public boolean isShowUmColumn() {
        return showUmColumn;
    }

    public void setShowUmColumn(boolean showUmColumn) {
        this.showUmColumn = showUmColumn;
    }

    public boolean isShowTaxColumn() {
        return showTaxColumn;
    }

    public void setShowTaxColumn(boolean showTaxColumn) {
        this.showTaxColumn = showTaxColumn;
    }

    public boolean isShowTaxPercentage() {
        return showTaxPercentage;
    }

    public void setShowTaxPercentage(boolean showTaxPercentage) {
        this.showTaxPercentage = showTaxPercentage;
    }

    public Integer getDecimals() {
        return decimals;
    }

    /**
     * Accepts null, which the NOT NULL column rejects when the object is saved; no range check is
     * made, so a negative count is kept as given.
     */
    public void setDecimals(Integer decimals) {
        this.decimals = decimals;
    }

    public boolean isShowUPColumn() {
        return showUPColumn;
    }

    public void setShowUPColumn(boolean showUPColumn) {
        this.showUPColumn = showUPColumn;
    }

    public boolean isIndianFormat() {
        return indianFormat;
    }

    public void setIndianFormat(boolean indianFormat) {
        this.indianFormat = indianFormat;
    }

    public boolean isDocumentPrefix() {
        return documentPrefix;
    }

    public void setDocumentPrefix(boolean documentPrefix) {
        this.documentPrefix = documentPrefix;
    }

    public String getPrefixSeparator() {
        return prefixSeparator;
    }

    /**
     * Stores the value unchanged; null is accepted here and by the nullable column.
     */
    public void setPrefixSeparator(String prefixSeparator) {
        this.prefixSeparator = prefixSeparator;
    }

    public boolean isPrefixAsDate() {
        return prefixAsDate;
    }

    public void setPrefixAsDate(boolean prefixAsDate) {
        this.prefixAsDate = prefixAsDate;
    }

    public boolean isEndFiscYear() {
        return endFiscYear;
    }

    public void setEndFiscYear(boolean endFiscYear) {
        this.endFiscYear = endFiscYear;
    }

    /**
     * Marked deprecated, yet still returns whatever the nullable text column holds, including
     * null.
     */
    @Deprecated
    public String getFiscYearStart() {
        return fiscYearStart;
    }

    /**
     * Still writes the mapped field, so a value set here is saved with the row despite the
     * deprecation.
     */
    @Deprecated
    public void setFiscYearStart(String fiscYearStart) {
        this.fiscYearStart = fiscYearStart;
    }

    public boolean isPinCode() {
        return pinCode;
    }

    public void setPinCode(boolean pinCode) {
        this.pinCode = pinCode;
    }

    public boolean isOdtActivated() {
        return odtActivated;
    }

    public void setOdtActivated(boolean odtActivated) {
        this.odtActivated = odtActivated;
    }

    public boolean isShowContactName() {
        return showContactName;
    }

    public void setShowContactName(boolean showContactName) {
        this.showContactName = showContactName;
    }

    public String getCopyTypeOriginal() {
        return copyTypeOriginal;
    }

    public void setCopyTypeOriginal(String copyTypeOriginal) {
        this.copyTypeOriginal = copyTypeOriginal;
    }

    public String getCopyTypeDupl() {
        return copyTypeDupl;
    }

    public void setCopyTypeDupl(String copyTypeDupl) {
        this.copyTypeDupl = copyTypeDupl;
    }

    public String getCopyTypeTripl() {
        return copyTypeTripl;
    }

    public void setCopyTypeTripl(String copyTypeTripl) {
        this.copyTypeTripl = copyTypeTripl;
    }

    public String getCopyTypeQuadr() {
        return copyTypeQuadr;
    }

    public void setCopyTypeQuadr(String copyTypeQuadr) {
        this.copyTypeQuadr = copyTypeQuadr;
    }

    public boolean isHeaderOnAllPages() {
        return headerOnAllPages;
    }

    public void setHeaderOnAllPages(boolean headerOnAllPages) {
        this.headerOnAllPages = headerOnAllPages;
    }

    public boolean isShowNetReceived() {
        return showNetReceived;
    }

    public void setShowNetReceived(boolean showNetReceived) {
        this.showNetReceived = showNetReceived;
    }

    @Deprecated
    public boolean isAllowA5MorePages() {
        return allowA5MorePages;
    }

    /**
     * Still updates the mapped field, so the value is saved with the row and copied by the copy
     * constructor.
     */
    @Deprecated
    public void setAllowA5MorePages(boolean allowA5MorePages) {
        this.allowA5MorePages = allowA5MorePages;
    }

    public boolean isSecondNumber() {
        return secondNumber;
    }

    public void setSecondNumber(boolean secondNumber) {
        this.secondNumber = secondNumber;
    }

    public boolean isDocsDateFromat() {
        return docsDateFromat;
    }

    public void setDocsDateFromat(boolean docsDateFromat) {
        this.docsDateFromat = docsDateFromat;
    }

    public boolean isBasicInventory() {
        return basicInventory;
    }

    public void setBasicInventory(boolean basicInventory) {
        this.basicInventory = basicInventory;
    }

    public boolean isInventoryDocs() {
        return inventoryDocs;
    }

    public void setInventoryDocs(boolean inventoryDocs) {
        this.inventoryDocs = inventoryDocs;
    }

    public boolean isRmvProductQtyDecimals() {
        return rmvProductQtyDecimals;
    }

    public void setRmvProductQtyDecimals(boolean rmvProductQtyDecimals) {
        this.rmvProductQtyDecimals = rmvProductQtyDecimals;
    }

    public boolean isShowGstTaxRates() {
        return showGstTaxRates;
    }

    public void setShowGstTaxRates(boolean showGstTaxRates) {
        this.showGstTaxRates = showGstTaxRates;
    }

    public boolean isShowTotalTax() {
        return showTotalTax;
    }

    public void setShowTotalTax(boolean showTotalTax) {
        this.showTotalTax = showTotalTax;
    }

    public boolean isShowTotalBeforeTax() {
        return showTotalBeforeTax;
    }

    public void setShowTotalBeforeTax(boolean showTotalBeforeTax) {
        this.showTotalBeforeTax = showTotalBeforeTax;
    }

    public boolean isShowDnTax() {
        return showDnTax;
    }

    public void setShowDnTax(boolean showDnTax) {
        this.showDnTax = showDnTax;
    }

    public boolean isShowDnPrice() {
        return showDnPrice;
    }

    public void setShowDnPrice(boolean showDnPrice) {
        this.showDnPrice = showDnPrice;
    }

    public String getClientNoteLabel() {
        return clientNoteLabel;
    }

    public void setClientNoteLabel(String clientNoteLabel) {
        this.clientNoteLabel = clientNoteLabel;
    }

    public boolean isInclusiveTax() {
        return inclusiveTax;
    }

    public void setInclusiveTax(boolean inclusiveTax) {
        this.inclusiveTax = inclusiveTax;
    }

    public boolean isSplitCalcCgst() {
        return splitCalcCgst;
    }

    public void setSplitCalcCgst(boolean splitCalcCgst) {
        this.splitCalcCgst = splitCalcCgst;
    }

    public boolean isHindiKeyboard() {
        return hindiKeyboard;
    }

    public void setHindiKeyboard(boolean hindiKeyboard) {
        this.hindiKeyboard = hindiKeyboard;
    }

    public boolean isGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(boolean grandTotal) {
        this.grandTotal = grandTotal;
    }

    /**
     * Returns the stored Date object itself, so changing it with setTime alters this entity's
     * value without any call to setFiscalYearDate.
     */
    public Date getFiscalYearDate() {
        return fiscalYearDate;
    }

    /**
     * Keeps the caller's Date object, so later changes the caller makes to it show up here and in
     * the next save, where only the yyyy-MM-dd part is written.
     */
    public void setFiscalYearDate(Date fiscalYearDate) {
        this.fiscalYearDate = fiscalYearDate;
    }

    public boolean isResetNumberingFy() {
        return resetNumberingFy;
    }

    public void setResetNumberingFy(boolean resetNumberingFy) {
        this.resetNumberingFy = resetNumberingFy;
    }

    public String getDiscountLabel() {
        return discountLabel;
    }

    public void setDiscountLabel(String discountLabel) {
        this.discountLabel = discountLabel;
    }

    public boolean isShowDiscountColumn() {
        return showDiscountColumn;
    }

    public void setShowDiscountColumn(boolean showDiscountColumn) {
        this.showDiscountColumn = showDiscountColumn;
    }

    public String getPurchaseOrderLabel() {
        return purchaseOrderLabel;
    }

    /**
     * No trimming or checks are done; the string is stored exactly as passed when the row is
     * saved, and a null fails against the NOT NULL column.
     */
    public void setPurchaseOrderLabel(String purchaseOrderLabel) {
        this.purchaseOrderLabel = purchaseOrderLabel;
    }
}
