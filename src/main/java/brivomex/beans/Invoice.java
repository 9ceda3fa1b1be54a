/*
 * Wraps one stored invoice row with what is needed to save it, check its numbering, keep stock in
 * step and feed a printed report. An instance is either loaded by id through its own DAO or copied
 * from an entity. Line items come from the persisted foreign collection invoiceProducts or, before
 * saving, from lazyProducts; getDataForPrint, getJasperParams, getItemsConfig and
 * getGstr1ReportRows read invoiceProducts first and fall back to lazyProducts only when it is
 * null. generate() inserts the invoice, its lines and stock changes in one transaction, then links
 * an estimate and either retires a replaced invoice (formerId) or inserts a pending payment, and
 * finally clears formerId and invoicePayment. The static helpers run lookup and counting queries
 * over the invoices table, mostly filtering out rows whose deleted column is not 'n'.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import in.gardatec.gst.Gstr1ReportRow;
import in.gardatec.gst.Utils;
import in.gardatec.jasper.JRItemRecord;
import in.gardatec.jasper.JRItemsConfig;
import in.gardatec.utils.DaoUtil;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.db.SBConnection;
import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.CreditNoteEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.jasper.Document;
import brivomex.util.PayPalUtilities;
import brivomex.utils.SBStringUtils;

/**
 * Extends InvoiceEntity, so every column (number, totals, client, flag, tax settings) is an
 * inherited field that the methods here read and write directly. Because of that, a method that
 * changes one of them, as getJasperParams does with logo and, for a while, with each line's
 * totalNoTax, changes the same object that create() or update() would store.
 */
public class Invoice extends InvoiceEntity implements Document {

    /**
     * Codes stored in the type column. getJasperParams picks the title from them: s uses the
     * flag's invoice label, t the tax-invoice label, r the retail label, e the excise label, and b
     * prints BILL OF SUPPLY and hides GST taxes. Only e adds excise lines, and the number checks
     * compare only invoices of the same type. CODE_S is also matched against a line's product type
     * in buildItemRecord to pick the SAC code.
     */
    public static final String CODE_S = "s";
    public static final String CODE_T = "t";
    public static final String CODE_R = "r";
    public static final String CODE_E = "e";
    public static final String BILL_TYPE = "b";
    /**
     * Labels of the summary lines in getJasperParams. That method writes the same words as string
     * literals, while KNOWN_TAX_LABELS is built from these constants, so constants and literals
     * must stay letter-for-letter equal or the currency placeholder stops being added.
     */
    private static final String TOTAL_TAX_LABEL = "Total Tax Amount";
    private static final String REVERSE_CHARGE_LABEL = "Tax Under Reverse Charge";
    private static final String TOTAL_CESS_LABEL = "Total Cess Amount";
    private static final String FLOOD_CESS_LABEL = "Kerala Flood Cess 1%";
    private static final String INVOICE_SUMMARY_QUERY = "SELECT i.id, i.total_all, "
            + "(SELECT SUM(amount) FROM invoice_payments ip WHERE ip.invoice_id=i.id AND ip.deleted='n') paid_amount, "
            + "f.total_without_decimals FROM invoices i "
            + "INNER JOIN flags f ON f.id=i.flag_id WHERE i.deleted='n' AND i.cancelled=0";
    /**
     * Checked by exact key while the tax summary text is built: a value whose label is in this
     * list gets the '#cur_sym# ' prefix when the flag shows the total before tax.
     */
    private final List<String> KNOWN_TAX_LABELS = Arrays.asList(
            TOTAL_TAX_LABEL, REVERSE_CHARGE_LABEL, TOTAL_CESS_LABEL, FLOOD_CESS_LABEL);
    /**
     * Returned by getDocumentTypeName; getJasperParams capitalises it for the online payment item
     * name, giving 'Invoice 42' for number 42.
     */
    public static final String INVOICE_KEY = "invoice";
    /**
     * Column names for the classic layout, one per cell of the 12-cell rows getDataForPrint builds
     * when GST is off. Position matters: VALUE is the taxable value, AMOUNT the displayed total,
     * TAX_AMOUNT the difference, BREAK the constant '0'.
     */
    private static final String[] COLUMNS = {"NO", "PRODUCT", "DESCRIPTION", "UM",
        "QUANTITY", "PRICE", "DISCOUNT", "VALUE", "AMOUNT", "TAX_AMOUNT", "TAX_NAME", "BREAK"};
    /**
     * Column names for the GST layout, matching the 20-cell rows of getDataForPrint position by
     * position. getColumnsNames returns this array under the same condition that makes
     * getDataForPrint build GST rows, so a new cell needs a name here and a value there.
     */
    private static final String[] COLUMNS_WITH_HSN = {"NO", "PRODUCT", "DESCRIPTION", "HSN", "UM",
        "QUANTITY", "PRICE", "DISCOUNT", "VALUE", "AMOUNT", "CGST_AMOUNT", "CGST_PERCENT", "SGST_AMOUNT", "SGST_PERCENT",
        "IGST_AMOUNT", "IGST_PERCENT", "CESS_AMOUNT", "CESS_PERCENT", "CURRENCY_AMOUNT", "BREAK"};
    /**
     * Indexed by the invoice's esugamLabel when transport details are printed, so that value must
     * be 0, 1 or 2; LR_LABELS is indexed by lrLabel and allows 0 or 1. Any other value throws
     * ArrayIndexOutOfBoundsException inside getJasperParams.
     */
    public static final String[] ESUGAM_LABELS = {"EWB No", "Waybill No", "e-Sugam No"};
    public static final String[] LR_LABELS = {"LR No.", "GR No."};
    /**
     * Possible values of exchangeExportType; the methods below compare against the same text as
     * literals. Under Bond/LUT no GST rate row or shipping rate is printed and taxes are hidden;
     * with IGST, line, row and shipping amounts leave tax out; each of the three adds its own
     * closing sentence.
     */
    public static final String EXPORT_BOND_LABEL = "Export under Bond/LUT";
    public static final String EXPORT_IGST_LABEL = "Export with IGST";
    public static final String SEZ_IGST_LABEL = "SEZ with IGST";
    /**
     * TWO splits a same-state tax into equal CGST and SGST halves; HUNDRED turns percentages into
     * fractions. Dividing by either without a scale always terminates, so those divisions never
     * throw.
     */
    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * Created in the constructor only when a connection exists. create, update, delete and
     * findById use it directly and throw NullPointerException if it was never created;
     * getClientBalance passes it on, and setMainDao or createDao replace it.
     */
    private Dao<InvoiceEntity, Integer> dao;
    /**
     * Taken from Common.connection when the object is built, before the constructor body runs, so
     * the constructor's null check sees it. generate and the paid-amount and advance lookups in
     * getJasperParams use this captured source.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();
    /**
     * Line items not yet in the database. persistProducts inserts them once the invoice row
     * exists; until then the report methods fall back to this list whenever invoiceProducts is
     * null.
     */
    private List<InvoiceProduct> lazyProducts = new ArrayList<>();
    /**
     * When set, generate stores an EstimateConversion that links this estimate to the newly saved
     * invoice.
     */
    private Estimate estimate = null;
    /**
     * Id of the invoice this one replaces, 0 for a fresh invoice. Non-zero makes saveWithStock
     * give the old quantities back to stock, generate mark the old row deleted and move its
     * payments and credit notes, and getJasperParams read paid and advance amounts from the old
     * id. generate resets it to 0; setFormerId(null) would make the != 0 checks throw on unboxing.
     */
    private Integer formerId = 0;
    /**
     * Pending payment for a fresh invoice. generate inserts payment and then invoicePayment only
     * when formerId is 0 and both are set; before saving, getJasperParams shows invoicePayment's
     * amount as paid and, when payment is an advance, its amount as the advance.
     */
    private Payment payment = null;
    private InvoicePayment invoicePayment = null;

    /**
     * Gets a DAO through the id constructor with 0, which skips the refresh, then copies the
     * entity's columns one by one. A column added to InvoiceEntity needs a line here too, or the
     * copies returned by findLatest, findByNumber and the other finders leave it at its default.
     */
    public Invoice(InvoiceEntity entity) {
        this(Integer.valueOf(0));

        this.id = entity.getId();
        this.number = entity.getNumber();
        this.numberPrefix = entity.getNumberPrefix();
        this.secondNumber = entity.getSecondNumber();
        this.issueDate = entity.getIssueDate();
        this.dueDate = entity.getDueDate();
        this.companyDetails = entity.getCompanyDetails();
        this.client = entity.getClient();
        this.clientName = entity.getClientName();
        this.clientCode = entity.getClientCode();
        this.clientEmail = entity.getClientEmail();
        this.clientTelephone = entity.getClientTelephone();
        this.clientContact = entity.getClientContact();
        this.clientBillingAddress = entity.getClientBillingAddress();
        this.clientBillingZip = entity.getClientBillingZip();
        this.clientBillingCity = entity.getClientBillingCity();
        this.clientShippingAddress = entity.getClientShippingAddress();
        this.clientShippingZip = entity.getClientShippingZip();
        this.clientShippingCity = entity.getClientShippingCity();
        this.isPaid = entity.isPaid();
        this.isDraft = entity.isDraft();
        this.totalNoTax = entity.getTotalNoTax();
        this.totalTax = entity.getTotalTax();
        this.totalAll = entity.getTotalAll();
        this.internalNotes = entity.getInternalNotes();
        this.invoiceNotes = entity.getInvoiceNotes();
        this.deleted = entity.getDeleted();
        this.color = entity.getColor();
        this.poNumber = entity.getPoNumber();
        this.pageSize = entity.getPageSize();
        this.clientBillingState = entity.getClientBillingState();
        this.clientShippingState = entity.getClientShippingState();
        this.invoiceProducts = entity.getInvoiceProducts();
        this.creditNotes = entity.getCreditNotes();
        this.payEmail = entity.getPayEmail();
        this.isPayOnline = entity.isPayOnline();
        this.logo = entity.getLogo();
        this.flag = entity.getFlag();
        this.layout = entity.getLayout();
        this.printId = entity.getPrintId();
        this.discount = entity.getDiscount();
        this.sent = entity.isSent();
        this.type = entity.getType();
        this.fiscalYear = entity.getFiscalYear();
        this.exciseDuty = entity.getExciseDuty();
        this.transportUsed = entity.isTransportUsed();
        this.deliveryNote = entity.getDeliveryNote();
        this.vehicleNumber = entity.getVehicleNumber();
        this.esugam = entity.getEsugam();
        this.lrNumber = entity.getLrNumber();
        this.shippingMethod = entity.getShippingMethod();
        this.exciseCess = entity.getExciseCess();
        this.cancelled = entity.isCancelled();
        this.quantityNoDecimal = entity.isQuantityNoDecimal();
        this.inlineDiscount = entity.isInlineDiscount();
        this.esugamLabel = entity.getEsugamLabel();
        this.poDate = entity.getPoDate();
        this.gstType = entity.getGstType();
        this.reverseCharges = entity.isReverseCharges();
        this.supplyState = entity.getSupplyState();
        this.discountAll = entity.getDiscountAll();
        this.shippingTax = entity.getShippingTax();
        this.showCess = entity.isShowCess();
        this.transporterName = entity.getTransporterName();
        this.transporterId = entity.getTransporterId();
        this.transporterGstin = entity.getTransporterGstin();
        this.clientShippingName = entity.getClientShippingName();
        this.lrLabel = entity.getLrLabel();
        this.gstPortCode = entity.getGstPortCode();
        this.shipBillNumber = entity.getShipBillNumber();
        this.shipBillDate = entity.getShipBillDate();
        this.shipBillDistance = entity.getShipBillDistance();
        this.totalQuantity = entity.getTotalQuantity();
        this.totalMeasuringUnit = entity.getTotalMeasuringUnit();
        this.keralaCess = entity.isKeralaCess();
        this.taxSourceEnabled = entity.isTaxSourceEnabled();
        this.taxSourceType = entity.getTaxSourceType();
        this.taxSource = entity.getTaxSource();
        this.exchangeCurrency = entity.getExchangeCurrency();
        this.exchangeCountry = entity.getExchangeCountry();
        this.exchangeExportType = entity.getExchangeExportType();
        this.exchangeRate = entity.getExchangeRate();
    }

    public Invoice() {
        this(Integer.valueOf(0));
    }

    /**
     * With a connection, creates the DAO and, for a non-null non-zero id, sets the id and
     * refreshes the fields from the database. A missing row is not reported: refresh reads nothing
     * and the object keeps its defaults, so use loadById when absence matters. Exceptions are
     * printed and swallowed, which can leave dao null.
     */
    public Invoice(Integer id) {

        if (connectionSource != null) {
            try {
                dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
                if (id != null && id != 0) {
                    setId(id);
                    dao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the DAO from whatever Common.connection currently returns; on failure the error is
     * printed and the previous DAO stays in place.
     */
    public void createDao() {
        try {
            dao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts only the invoice row through the instance DAO; unlike saveWithStock it attaches no
     * lazyProducts, changes no stock and opens no transaction.
     */
    public void create() throws Exception {
        dao.create(this);
    }

    /**
     * Returns the plain entity rather than a wrapped Invoice, and null when no row has that id.
     */
    public InvoiceEntity findById(Integer id) throws Exception {
        return dao.queryForId(id);
    }

    /**
     * Writes this object's columns over the row with the same id; lines and stock are left as they
     * are.
     */
    public void update() throws Exception {
        dao.update(this);
    }

    /**
     * Removes the row outright, unlike the replacement path in generate, which only sets deleted
     * to 'y' and keeps the row.
     */
    public void delete() throws Exception {
        dao.delete(this);
    }

    /**
     * Saves the invoice, its lines and stock changes inside one transaction, then runs the
     * follow-up steps outside it. saveWithStock always inserts, so the object must not be saved
     * already. If a follow-up step throws, the saved invoice stays committed and formerId is not
     * reset, so a retry would insert a second copy.
     */
    @Override
    public void generate() throws Exception {
        saveWithStock(connectionSource, this, formerId);
        if (estimate != null) {
            EstimateConversion ec = new EstimateConversion();
            ec.setEstimate(estimate);
            ec.setInvoice(this);
            ec.create();
        }
        // The replaced invoice is handled only after the insert above, because its payments and
        // credit notes are re-pointed to this invoice's newly generated id.
        if (formerId != 0) {
            Dao<InvoiceEntity, Integer> invoiceDao = DaoManager
                    .createDao(Common.connection.getConnection(), InvoiceEntity.class);
            // mark the replaced invoice as deleted
            UpdateBuilder<InvoiceEntity, Integer> updateBuilder = invoiceDao
                    .updateBuilder();
            // Setting deleted to 'y' is what drops the old invoice out of every query here that
            // filters on deleted='n', including the number checks and the unpaid count.
            updateBuilder.updateColumnValue("deleted", "y");
            updateBuilder.where().eq("id", formerId);
            updateBuilder.update();
            // link payments and credit notes of the replaced invoice to this one
            InvoicePayment.moveToInvoice(connectionSource, formerId, Integer.valueOf(id));
            CreditNote.moveToInvoice(connectionSource, formerId, Integer.valueOf(id));
        } else if (formerId == 0 && payment != null && invoicePayment != null) {
            payment.insert();
            invoicePayment.setPayment(payment);
            invoicePayment.insert();
        }
        // Cleared so a second generate call does not retire the old invoice again, and so
        // getJasperParams stops using the in-memory payment and reads paid amounts for this
        // invoice's own id. payment itself is left set.
        formerId = 0;
        invoicePayment = null;
    }

    /**
     * Everything runs inside TransactionManager.callInTransaction, so an exception from the
     * invoice insert, the line inserts or the stock updates rolls all of them back and surfaces as
     * SQLException. The former invoice can still be read here because generate marks it deleted
     * only after this returns.
     */
    public static void saveWithStock(final JdbcConnectionSource connectionSource, final Invoice invoice, final int formerId) throws SQLException {

        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
                // create fills in the generated id, which persistProducts needs as the foreign key
                // of each line.
                dao.create(invoice);
                invoice.persistProducts(connectionSource);
                Invoice formerInvoice = null;
                if (formerId != 0) {
                    // Loaded through the id constructor, which reads through Common.connection
                    // rather than the connectionSource passed in.
                    formerInvoice = new Invoice(Integer.valueOf(formerId));
                }
                // Stock rows and history are touched only when stock tracking is on; otherwise
                // only the invoice and its lines are written.
                if (Common.isStockEnabled()) {
                    Invoice.adjustStock(invoice, formerInvoice);
                }

                return null;
            }
        });
    }

    /**
     * Builds one net change per product in two passes. The first adds back what the replaced
     * invoice sold, the second subtracts what this invoice sells, and both add into
     * previousProducts keyed by product id. Example: the old invoice sold 5 of product 7 and the
     * new one sells 3; stock goes up 5 then down 3, and one history row 'SALE_EDIT' with quantity
     * 2 is written, its description fixed by whichever pass first touched the product.
     */
    private static void adjustStock(Invoice invoice, Invoice formerInvoice) throws Exception {
        Map<Integer, StockChanges> previousProducts = new HashMap<>();
        if (formerInvoice != null) {
            // return old quantities to stock
            for (InvoiceProductEntity formerProduct : formerInvoice.getInvoiceProducts()) {
                Integer productId = formerProduct.getProduct().getId();
                Stock stock = Stock.findByProductId(Common.connection.getConnection(), productId);
                // A product with no stock row, or with a null quantity, is skipped in this pass:
                // no quantity change and no history entry.
                if (stock == null || stock.getQuantity() == null) {
                    continue;
                }
                stock.setProduct(formerProduct.getProduct());
                stock.setQuantity(stock.getQuantity().add(formerProduct.getQuantity()));
                // revertSale here is the counterpart of applySale in the second loop; updateStock
                // then stores the restored quantity.
                stock.revertSale(formerProduct, 2);
                stock.updateStock();
                // A product that appears on several old lines adds each line's quantity into the
                // same entry.
                StockChanges stockChanges = previousProducts.get(productId);
                if (stockChanges == null) {
                    stockChanges = new StockChanges("SALE_EDIT");
                    stockChanges.quantity = formerProduct.getQuantity();
                    stockChanges.invoice = invoice;
                    stockChanges.stock = stock;

                } else {
                    stockChanges.quantity = stockChanges.quantity.add(formerProduct.getQuantity());
                }
                previousProducts.put(productId, stockChanges);
            }
        }
        // final quantities
        for (InvoiceProductEntity product : invoice.getInvoiceProducts()) {
            Integer productId = product.getProduct().getId();
            Stock stock = Stock.findByProductId(Common.connection.getConnection(), productId);
            // A product with no stock row is skipped completely: no quantity change, no applySale
            // and no history.
            if (stock == null) {
                continue;
            }
            stock.setProduct(product.getProduct());
            // Three cases. A tracked quantity is reduced by the amount sold; a null quantity on a
            // product whose type is not 's' starts from zero and goes negative, so selling 4 gives
            // -4; a type 's' product keeps a null quantity and gets no history entry. applySale
            // and updateStock run in all three.
            if (stock.getQuantity() != null) {
                stock.setQuantity(stock.getQuantity().subtract(
                        product.getQuantity()));
                // Sales are recorded as negative quantities so they net against the positive
                // returns the first pass recorded for the same product.
                BigDecimal qty = product.getQuantity().negate();
                StockChanges stockChanges = previousProducts.get(productId);
                if (stockChanges == null) {
                    stockChanges = new StockChanges("Sale");
                    stockChanges.quantity = qty;
                    stockChanges.invoice = invoice;
                    stockChanges.stock = stock;
                } else {
                    stockChanges.quantity = stockChanges.quantity.add(qty);
                }
                previousProducts.put(productId, stockChanges);
            } else if (stock.getQuantity() == null && !"s".equals(product.getProduct().getType())) {
                stock.setQuantity(BigDecimal.ZERO.subtract(product.getQuantity()));
                BigDecimal qty = product.getQuantity().negate();
                StockChanges stockChanges = previousProducts.get(productId);
                if (stockChanges == null) {
                    stockChanges = new StockChanges("Sale");
                    stockChanges.quantity = qty;
                    stockChanges.invoice = invoice;
                    stockChanges.stock = stock;

                } else {
                    stockChanges.quantity = stockChanges.quantity.add(qty);
                }
                previousProducts.put(productId, stockChanges);
            } else if ("s".equals(product.getProduct().getType())) {
                stock.setQuantity(null);
            }
            stock.applySale(product, 2, false);
            stock.updateStock();
        }
        // One history row per product is written after both passes, stamped with the current time,
        // so an edit shows as a single net entry instead of a return plus a sale.
        Set<Integer> keySet = previousProducts.keySet();
        for (Integer id : keySet) {
            StockChanges changes = previousProducts.get(id);
            recordStockChange(new Date(), changes.description, changes.quantity, changes.invoice, changes.stock);
        }
    }

    /**
     * Accumulator used only by adjustStock: quantity is the running net change and description is
     * fixed when the entry is first created.
     */
    public static class StockChanges {

        BigDecimal quantity;
        Stock stock;
        Invoice invoice;
        String description;

        public StockChanges(String desc) {
            this.description = desc;
        }
    }

    /**
     * Saves one StockHistory row tying the quantity change to both the invoice and the stock
     * record.
     */
    private static void recordStockChange(Date date, String description,
            BigDecimal qty, Invoice invoice, Stock stock) throws Exception {
        StockHistory h = new StockHistory();
        h.setAddedDate(date);
        h.setDescription(description);
        h.setQuantity(qty);
        h.setInvoice(invoice);
        h.setStock(stock);
        h.saveNew();
    }

    /**
     * Hands the invoices table name and the fiscal-year date to DaoUtil.endFiscalYear on a fresh
     * DAO; any failure is only printed.
     */
    public static void applyFiscalYear(Date fiscalYearDate) {
        // update fiscal year
        try {
            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
            DaoUtil.endFiscalYear(dao, "invoices", fiscalYearDate);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Unlike new Invoice(id), this reports a missing row: refresh returns how many rows it read,
     * and 0 gives null. A null id also returns null.
     */
    public static Invoice loadById(JdbcConnectionSource connectionSource, Integer id) throws Exception {
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        if (id != null) {
            Invoice i = new Invoice();
            i.setId(id);
            if (dao.refresh(i) != 0) {
                return i;
            }
        }
        return null;
    }

    /**
     * Newest invoice by id, deleted and cancelled ones included, wrapped in an Invoice; null on an
     * empty table.
     */
    public static Invoice findLatest(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        PreparedQuery<InvoiceEntity> pq = dao.queryBuilder().orderBy("id", false).limit(1l).prepare();
        List<InvoiceEntity> list = dao.query(pq);
        if (list.size() > 0) {
            return new Invoice(list.get(0));
        }
        return null;
    }

    /**
     * Excise duty text of the newest non-deleted type e invoice that has one; null when there is
     * none.
     */
    public static String findLatestExciseDuty(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        QueryBuilder<InvoiceEntity, Integer> qb = dao.queryBuilder();
        qb.where().eq("type", CODE_E).and().eq("deleted", "n").and().isNotNull("excise_duty");
        qb.orderBy("id", false).limit(1l);
        List<InvoiceEntity> list = dao.query(qb.prepare());
        if (list.size() > 0) {
            return new Invoice(list.get(0)).getExciseDuty();
        }
        return null;

    }

    /**
     * Same pattern for the GST type of the newest non-deleted invoice of the given type that has
     * one.
     */
    public static String findLatestGstType(JdbcConnectionSource connectionSource, String type) throws SQLException {
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        QueryBuilder<InvoiceEntity, Integer> qb = dao.queryBuilder();
        qb.where().eq("type", type).and().eq("deleted", "n").and().isNotNull("gst_type");
        qb.orderBy("id", false).limit(1l);
        List<InvoiceEntity> list = dao.query(qb.prepare());
        if (list.size() > 0) {
            return new Invoice(list.get(0)).getGstType();
        }
        return null;

    }

    /**
     * Number prefix of the newest non-deleted invoice, of any type, whose prefix is not null.
     */
    public static String findLatestNumberPrefix(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        QueryBuilder<InvoiceEntity, Integer> qb = dao.queryBuilder();
        qb.where().eq("deleted", "n").and().isNotNull("number_prefix");
        qb.orderBy("id", false).limit(1l);
        List<InvoiceEntity> list = dao.query(qb.prepare());
        if (list.size() > 0) {
            return new Invoice(list.get(0)).getNumberPrefix();
        }
        return null;

    }

    /**
     * Counts non-deleted invoices of the same type whose number, cast to integer, is larger while
     * their issue date is earlier than the given date. Example: a stored number 12 issued before
     * that date makes number 10 return true. A non-numeric number returns false without a query;
     * the number itself is written into the SQL text.
     */
    public static boolean hasHigherNumber(JdbcConnectionSource connectionSource, String number, Date date, String type,
            String invoiceFiscalYear) throws Exception {
        if (Common.isNotNumeric(number)) {
            return false;
        }
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        StringBuilder query = new StringBuilder();
        List<String> args = new ArrayList<String>();
        query.append("SELECT count(*) FROM invoices WHERE CAST(number as integer) > ").append(number)
                .append(" AND issue_date < '").append(SBConstants.shortDateFormat.format(date))
                .append("' AND deleted = 'n'").append(" AND type = ?");
        args.add(type);

        //fiscal year
        Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
        // Three outcomes. With fiscal-year ending or per-year renumbering on and an active fiscal
        // year for 'invoice_'+type, only rows with that year's label count, and only rows above
        // the year's reset id when it has one; with either flag on but no active year, no fiscal
        // filter is added; with both off, only rows without a fiscal year count. A null label is
        // built from the flag's fiscal-year date.
        if (flag.isEndFiscYear() || flag.isResetNumberingFy()) {
            FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), "invoice_" + type);
            if (fy != null) {
                invoiceFiscalYear = invoiceFiscalYear == null ? FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate()) : invoiceFiscalYear;
                query.append(" AND fiscal_year = ?");
                args.add(invoiceFiscalYear);
                //reset number fy
               
                if (fy.getResetNumberFromId() > 0) {
                    query.append(" AND id > ").append(fy.getResetNumberFromId());
                }

            }
        } else {
            query.append(" AND fiscal_year IS NULL");
        }

        // count(*) always returns exactly one row, so the first row is always there to parse.
        GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), args.toArray(new String[0]));
        List<String[]> results = queryRaw.getResults();
        String[] get = results.get(0);
        return Integer.parseInt(get[0]) > 0;

    }

    /**
     * Mirror of hasHigherNumber: true when a smaller number already carries a later issue date,
     * e.g. a stored number 8 issued after the given date makes number 10 return true. Fiscal
     * filtering is the same.
     */
    public static boolean hasLowerNumber(JdbcConnectionSource connectionSource, String number, Date date, String type,
            String invoiceFiscalYear) throws Exception {
        if (Common.isNotNumeric(number)) {
            return false;
        }
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        String query = "SELECT count(*) FROM invoices WHERE CAST(number as integer) < " + number + " AND issue_date >'" + SBConstants.shortDateFormat.format(date)
                + "' AND deleted = 'n'" + " AND type = ?";
        List<String> args = new ArrayList<String>();
        args.add(type);

          Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
        if (flag.isEndFiscYear() || flag.isResetNumberingFy()) {
            FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), "invoice_" + type);
            if (fy != null) {
                invoiceFiscalYear = invoiceFiscalYear == null ? FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate()) : invoiceFiscalYear;
                query += " AND fiscal_year = ?";
                args.add(invoiceFiscalYear);
                //reset number fy
               
                if (fy.getResetNumberFromId() > 0) {
                    query +=" AND id > " +fy.getResetNumberFromId();
                }

            }
        } else {
            query += " AND fiscal_year IS NULL";
        }

        GenericRawResults<String[]> queryRaw = dao.queryRaw(query, args.toArray(new String[0]));
        List<String[]> results = queryRaw.getResults();
        String[] get = results.get(0);
        return Integer.parseInt(get[0]) > 0;

    }

    /**
     * True when a non-deleted invoice of the same type already has exactly this number text, after
     * the same fiscal-year filtering as the order checks; the number is bound as a parameter. Any
     * error is printed and reported as false.
     */
    public static boolean numberExists(JdbcConnectionSource connectionSource, String number, String type,
            String invoiceFiscalYear) {
        try {
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());

            StringBuilder query = new StringBuilder();
            List<String> args = new ArrayList<String>();
            query.append("SELECT id, number FROM invoices WHERE number = ?")
                    .append(" AND deleted = 'n'").append(" AND type = ?");
            args.add(number);
            args.add(type);

          
            if (flag.isEndFiscYear() || flag.isResetNumberingFy()) {
                FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), "invoice_" + type);
                if (fy != null) {
                    invoiceFiscalYear = invoiceFiscalYear == null ? FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate()) : invoiceFiscalYear;
                    query.append(" AND fiscal_year = ?");
                    args.add(invoiceFiscalYear);
                    //reset number fy
                    if (fy.getResetNumberFromId() > 0) {
                        query.append(" AND id > ").append(fy.getResetNumberFromId());
                    }

                }
            } else {
                query.append(" AND fiscal_year IS NULL");
            }

            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
            GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), args.toArray(new String[0]));
            List<String[]> results = queryRaw.getResults();

            return (!results.isEmpty());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * The number is bound through a SelectArg whose value is set after prepare; the first
     * non-deleted match of the given type is wrapped, otherwise null.
     */
    public static Invoice findByNumber(JdbcConnectionSource connectionSource,
            String number, String type) throws Exception {
        SelectArg selectArg = new SelectArg();
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        PreparedQuery<InvoiceEntity> pq = dao.queryBuilder().where().eq("number", selectArg)
                .and().eq("deleted", "n").and().eq("type", type).prepare();
        selectArg.setValue(number);
        List<InvoiceEntity> list = dao.query(pq);
        if (list != null && list.size() > 0) {
            return new Invoice(list.get(0));
        }
        return null;
    }

    /**
     * Counts every row, including deleted and cancelled invoices.
     */
    public static long countAll(SBConnection connection) throws SQLException {
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), InvoiceEntity.class);
        return dao.countOf();
    }
    
    /**
     * Adds non-deleted invoices and estimates whose issue date falls in the current calendar
     * month, using SQLite date functions: 'start of month' gives the first day, and '+1 month',
     * '-1 day' the last day. In SQLite 'now' is in UTC. Errors are printed and give 0.
     */
    public static long countThisMonth(JdbcConnectionSource connectionSource) {
        try {
            String SQL = "SELECT SUM(doc_count) FROM ( "+
            "SELECT COUNT(*) AS doc_count FROM invoices WHERE issue_date BETWEEN DATE('now', 'start of month') AND DATE('now','start of month', '+1 month', '-1 day') AND deleted='n' "+
            "UNION ALL "+
            " SELECT COUNT(*) AS doc_count FROM estimate WHERE issue_date BETWEEN DATE('now', 'start of month') AND DATE('now','start of month', '+1 month', '-1 day') AND deleted='n' )";
            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
            GenericRawResults<String[]> queryRaw = dao.queryRaw(SQL);
            List<String[]> results = queryRaw.getResults();
            return Integer.parseInt(results.get(0)[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Same sum without the month limit: all non-deleted invoices plus all non-deleted estimates,
     * or 0 on error.
     */
    public static long countAllDocuments(JdbcConnectionSource connectionSource) {
        try {
            String SQL = "SELECT SUM(doc_count) FROM ( "+
            "SELECT COUNT(*) AS doc_count FROM invoices WHERE deleted='n' "+
            "UNION ALL "+
            " SELECT COUNT(*) AS doc_count FROM estimate WHERE deleted='n')";
            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
            GenericRawResults<String[]> queryRaw = dao.queryRaw(SQL);
            List<String[]> results = queryRaw.getResults();
            return Integer.parseInt(results.get(0)[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }
    
    /**
     * Layout of the newest invoice by id, deleted ones included; 1 when the table is empty.
     */
    public static int latestLayout(JdbcConnectionSource connectionSource) throws Exception {
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        PreparedQuery<InvoiceEntity> pq = dao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<InvoiceEntity> list = dao.query(pq);
        if (list.size() > 0) {
            return list.get(0).getLayout();
        } else {
            return 1;
        }
    }

    /**
     * Wording for the most common term among recent invoices; both sentinels from
     * mostCommonTermDays, -1 and 100, end up as 'Due On The Specified Date'.
     */
    public static String paymentTermsLabel(SBConnection connection) {
        return paymentTermsText(mostCommonTermDays(connection));
    }

    /**
     * Only the listed day counts get a 'Net N' label, so 30 gives 'Net 30'; 0 gives 'Due On
     * Receipt'; any other value gives 'Due On The Specified Date'.
     */
    public static String paymentTermsText(long days) {
        if (days == 7 || days == 10 || days == 15 || days == 30 || days == 45 || days == 60 || days == 90) {
            return "Net " + days;
        } else {
            if (days == 0) {
                return "Due On Receipt";
            } else {
                return "Due On The Specified Date";
            }
        }
    }

    public Dao<InvoiceEntity, Integer> getMainDao() {
        return dao;
    }

    public void setMainDao(Dao<InvoiceEntity, Integer> mainDao) {
        this.dao = mainDao;
    }

    public List<InvoiceProduct> getLazyProducts() {
        return lazyProducts;
    }

    public void setLazyProducts(List<InvoiceProduct> lazyProducts) {
        this.lazyProducts = lazyProducts;
    }

    /**
     * Changes to this list reach the database only when persistProducts runs; removeLazyProduct
     * relies on the line's equals.
     */
    public void addLazyProduct(InvoiceProduct product) {
        lazyProducts.add(product);
    }

    public void removeLazyProduct(InvoiceProduct product) {
        lazyProducts.remove(product);
    }

    /**
     * Replaces invoiceProducts with an empty ORMLite foreign collection bound to this invoice and
     * then adds the pending lines; adding to a foreign collection inserts each line with its
     * foreign key set. It therefore needs the invoice id and must run after the row is created,
     * and running it twice inserts the lines twice.
     */
    public void persistProducts(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        dao.assignEmptyForeignCollection(this, "invoiceProducts");
        this.invoiceProducts.addAll(lazyProducts);
    }

    /**
     *
     * @param connection
     * @return Returns 100 for custom not matched with any fixed numbers
     * programmers responsibility to find 100 and edit
     */
    public static int mostCommonTermDays(SBConnection connection) {
        // Samples only the three newest invoices by id, deleted ones included. Each gap in days
        // between issue and due date outside 0, 7, 10, 15, 30, 45, 60, 90 becomes 100, a missing
        // due date being replaced by a fixed literal date first. Groups are ordered by how often
        // they occur, so gaps 30, 30, 15 give 30. The result stays -1 with no invoices or on an
        // SQL error.
        int ret = -1;
        try {
            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), InvoiceEntity.class);
            GenericRawResults<Integer> rawResults = dao.queryRaw("SELECT COUNT(days) AS cdays,vt.days FROM( "
                    + "SELECT id, CASE WHEN (CAST((julianday(ifnull(due_date,'1990-01-17')) - julianday(issue_date)) AS INTEGER) NOT IN (0,7,10,15,30,45,60,90)) THEN 100 "
                    + "ELSE CAST((julianday(ifnull(due_date,'1990-01-17')) - julianday(issue_date)) AS INTEGER) END AS days FROM invoices ORDER BY id DESC LIMIT 3 ) "
                    + "AS vt GROUP BY vt.days ORDER BY COUNT(days) DESC, vt.id DESC",
                    new RawRowMapper<Integer>() {

                // Reads the days column; a null or non-numeric value maps to 0, which
                // paymentTermsText turns into 'Due On Receipt'.
                public Integer mapRow(String[] columnNames, String[] resultColumns) {
                    int days = 0;
                    try {
                        days = Integer.parseInt(resultColumns[1]);
                    } catch (NumberFormatException e) {
                        //ignore
                    }
                    return days;
                }
            });
            List<Integer> results = rawResults.getResults();
            if (results.size() <= 0) {
                return ret;
            } else {
                ret = results.get(0);
                return ret;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Majority vote over the three newest invoices, deleted ones included: two with a PO number
     * and one without gives true. An empty table votes 0 to 0 and gives false; an SQL error gives
     * true.
     */
    public static boolean usesPoNumber(SBConnection connection) {
        boolean ret = true;
        try {
            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), InvoiceEntity.class);
            GenericRawResults<String> rawResults = dao.queryRaw("SELECT po_number FROM invoices ORDER BY id DESC LIMIT 3",
                    new RawRowMapper<String>() {

                public String mapRow(String[] columnNames, String[] resultColumns) {
                    return resultColumns[0];
                }
            });
            int yes = 0;
            int no = 0;
            List<String> poList = rawResults.getResults();
            for (String po : poList) {
                if (po == null || po.isEmpty()) {
                    no++;
                } else {
                    yes++;
                }
            }
            return yes > no;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return ret;
        }
    }

    /**
     * Latest issue date of a non-deleted invoice, parsed with the short date format. With no
     * invoices MAX yields null and parsing throws; that, or any other failure, falls back to the
     * current date and time.
     */
    public static Date lastIssueDate(SBConnection connection) {
        Date ret = new Date();
        try {
            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), InvoiceEntity.class);
            GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT MAX(issue_date) from invoices where deleted='n'");
            List<String[]> results = rawResults.getResults();
            String date = results.get(0)[0];
            return SBConstants.shortDateFormat.parse(date);
        } catch (Exception e) {
            return ret;
        }
    }

    /**
     * Distinct first four characters of issue_date among non-deleted invoices; returns null, not
     * an empty array, when there are none or on any failure.
     */
    public static String[] issueYears(SBConnection connection) {
        try {
            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), InvoiceEntity.class);
            GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT "
                    + "SUBSTR(issue_date, 1, 4) FROM invoices WHERE deleted='n' "
                    + "GROUP BY SUBSTR(issue_date, 1, 4)");
            List<String[]> results = rawResults.getResults();
            if (results == null || results.isEmpty()) {
                return null;
            }
            String[] rr = new String[results.size()];
            for (int i = 0; i < results.size(); i++) {
                rr[i] = results.get(i)[0];
            }
            return rr;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * SEZ clients always count as another state, which sends their tax to IGST; otherwise
     * State.sameState compares the company's state with the billing state. client is read first
     * and must be set. Every CGST/SGST versus IGST split in this class comes from this method.
     */
    @Override
    public boolean isSameState() {
        if (client.isSez()){
            return false;
        }
        return State.sameState(companyDetails.getState(), clientBillingState);
    }

    /**
     * The bare number only; getFullNumber adds prefix, separator and second number.
     */
    @Override
    public String getNumber() {
        return this.number;
    }

    @Override
    public Integer getDocumentPrintId() {
        return this.printId;
    }

    @Override
    public void setDocumentPrintId(int printId) {
        this.printId = printId;
    }

    /**
     * GST columns need both the config flag gst_activated equal to the text 'true' and a gstType
     * on the invoice; getDataForPrint tests the same pair, which keeps column names and row width
     * in step.
     */
    @Override
    public String[] getColumnsNames() {
        if ("true".equals(Common.config.getFlag("gst_activated")) && this.gstType != null) {
            return COLUMNS_WITH_HSN;
        } else {
            return COLUMNS;
        }
    }

    // Only the first product is used to derive the excise percentage.
    public static BigDecimal calculateExciseFromEntities(ForeignCollection<InvoiceProductEntity> products) {
        BigDecimal localExcise = BigDecimal.ZERO;
        if (products == null || products.isEmpty()) {
            return localExcise;
        }
        for (InvoiceProductEntity product : products) {
            // Backs the excise rate out of the line's totals: remove the sales tax by scaling
            // totalAll by 100/(100+tax%), then express what exceeds totalNoTax as a percentage of
            // it. Example: totalNoTax 100, tax 10%, totalAll 121 gives 12100/110 = 110.00, then
            // (110.00 - 100) x 100 / 100 = 10.00%. A zero totalNoTax throws ArithmeticException.
            BigDecimal totalPrecentage = product.getTax().getTaxPercentage().add(HUNDRED);
            //(total*100)/totalPercentage
            BigDecimal totalWithExcise = (product.getTotalAll().multiply(HUNDRED)).divide(totalPrecentage, 2, RoundingMode.HALF_UP);
            // ((total_with_excise - total_no_tax) * 100)/(total_no_tax)
            localExcise = ((totalWithExcise.subtract(product.getTotalNoTax())).multiply(HUNDRED)).divide(product.getTotalNoTax(), 2, RoundingMode.HALF_UP);
            return localExcise;
        }
        return localExcise;
    }

    /**
     * Same calculation for unsaved lines, also returning after the first line; a null or empty
     * list gives 0.
     */
    public static BigDecimal calculateExcise(List<InvoiceProduct> products) {
        BigDecimal localExcise = BigDecimal.ZERO;
        if (products == null || products.isEmpty()) {
            return localExcise;
        }
        for (InvoiceProduct product : products) {
            BigDecimal totalPrecentage = product.getTax().getTaxPercentage().add(HUNDRED);
            //(total*100)/totalPercentage
            BigDecimal totalWithExcise = (product.getTotalAll().multiply(HUNDRED)).divide(totalPrecentage, 2, RoundingMode.HALF_UP);
            // ((total_with_excise - total_no_tax) * 100)/(total_no_tax)
            localExcise = ((totalWithExcise.subtract(product.getTotalNoTax())).multiply(HUNDRED)).divide(product.getTotalNoTax(), 2, RoundingMode.HALF_UP);
            return localExcise;
        }
        return localExcise;
    }

    /**
     * Builds one string row per line for the item table, in the GST layout (20 cells) or the
     * classic layout (12 cells). Amounts use the flag's decimal count and Indian digit grouping
     * when the flag asks for it. An invoice with no lines still yields one row of blank cells, so
     * the returned array is never empty.
     */
    @Override
    public Object[][] getDataForPrint() {

        boolean valueWithTax = false;
        if (this.getFlag() != null)
            valueWithTax = this.getFlag().getValueWithTax();

        NumberFormat nf = NumberFormat.getInstance();
        // The null fallback covers only the decimal count; later cells call getFlag() without a
        // check, so printing expects a flag.
        nf.setMinimumFractionDigits(this.getFlag() == null ? 2 : this.getFlag().getDecimals().intValue());
        nf.setMaximumFractionDigits(this.getFlag() == null ? 2 : this.getFlag().getDecimals().intValue());

        ArrayList<String[]> data = new ArrayList<>();
        int no = 1;

        if ("true".equals(Common.config.getFlag("gst_activated")) && this.gstType != null) {
            boolean sameState = this.isSameState();
            // Under reverse charge or 'Export with IGST' the AMOUNT cell shows the taxable value
            // even when the flag wants tax included, matching getGstr1ReportRows, which leaves tax
            // out of row totals in the same two cases.
            if (valueWithTax && (this.reverseCharges || "Export with IGST".equals(this.exchangeExportType))) {
                valueWithTax = false;
            }
            boolean showQuantityColumn = !this.getFlag().isReplaceQuantity();
            boolean showPriceColumn = this.getFlag().isShowUPColumn();
            // A second currency is used only when one is set, it is not INR and a rate exists;
            // each row then also gets its total divided by the rate.
            boolean multiCurrency = this.exchangeCurrency != null && !"INR".equals(this.exchangeCurrency.getCurrencySymbol()) && this.exchangeRate != null;
            // Persisted lines win; unsaved lazyProducts are printed only when the foreign
            // collection is null, not when it is merely empty.
            if (this.invoiceProducts != null) {

                for (InvoiceProductEntity invEntity : this.invoiceProducts) {

                    boolean description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
                    String descriptionProduct = description ? invEntity.getDescription().trim() : "";
                    String hsn = null;

                    // The code cell takes the SAC for type 's' lines and the HSN for type 'p'
                    // lines, each only when not blank; any other type prints an empty code.
                    if ("s".equals(invEntity.getType()))
                        if (invEntity.getSac() != null && !"".equals(invEntity.getSac().trim()))
                            hsn = invEntity.getSac();
                    if ("p".equals(invEntity.getType()))
                        if (invEntity.getHsn() != null && !"".equals(invEntity.getHsn().trim()))
                            hsn = invEntity.getHsn();

                    if (hsn == null)
                        hsn = "";

                    BigDecimal price = invEntity.getPrice();
                    // use the global discount unless the line uses its own
                    BigDecimal disct = discountAll != null && !invEntity.isUseInlineDiscount() ? discountAll : invEntity.getDiscountPercentage();

                    StringBuilder discountSb = new StringBuilder();
                    // A non-zero discount prints as text in the discount cell: '-Disc. 5%' when
                    // both the quantity and price columns are shown, '-Discount 5%' otherwise.
                    if (disct.compareTo(BigDecimal.ZERO) != 0) {
                        if (showQuantityColumn && showPriceColumn)
                            discountSb.append("-Disc. ");
                        else
                            discountSb.append("-Discount ");
                        discountSb.append(disct).append("%");
                    } else if (flag.isInclusiveTax()) {
                        price = invEntity.getTotalNoTax().divide(invEntity.getQuantity(), 2, RoundingMode.HALF_UP);
                    }

                    BigDecimal totalInr;
                    if (valueWithTax) {
                        totalInr = invEntity.getTotalAll().setScale(2, RoundingMode.HALF_UP);
                    } else {
                        totalInr = invEntity.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    }

                    String total = SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(totalInr));

                    BigDecimal valueCGst = BigDecimal.ZERO;
                    BigDecimal valueSGst = BigDecimal.ZERO;
                    BigDecimal valueIGst = BigDecimal.ZERO;
                    BigDecimal valueCess = BigDecimal.ZERO;

                    BigDecimal percentCGst = BigDecimal.ZERO;
                    BigDecimal percentSGst = BigDecimal.ZERO;
                    BigDecimal percentIGst = BigDecimal.ZERO;
                    BigDecimal percentCess = BigDecimal.ZERO;

                    BigDecimal taxValue = invEntity.getTotalTax();
                    // round the tax unless CGST/SGST is split-calculated on exclusive tax
                    if (!flag.isSplitCalcCgst() || flag.isInclusiveTax())
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);

                    // Only a positive tax is split. Same state: tax and rate are halved into CGST
                    // and SGST with half-up rounding, so 18.05 at 18% gives 9.03 and 9.03 at 9.00%
                    // each, 0.01 more than the tax; other state: the whole tax and rate go to
                    // IGST.
                    if (BigDecimal.ZERO.compareTo(taxValue) < 0) {

                        if (sameState) {
                            // same state
                            valueCGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);

                            percentCGst = invEntity.getTax().getTaxPercentage().divide(TWO, 2, RoundingMode.HALF_UP);

                            valueSGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);

                            percentSGst = invEntity.getTax().getTaxPercentage().divide(TWO, 2, RoundingMode.HALF_UP);
                        } else {
                            // different state
                            valueIGst = taxValue.setScale(2, RoundingMode.HALF_UP);
                            percentIGst = invEntity.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                        }

                    }

                    if (this.showCess) {

                        // Cess is the percentage applied to the taxable value plus any fixed cess
                        // value: 1000 at 12% plus a fixed 5 gives 125.00. With showCess off both
                        // cess cells stay at 0.
                        percentCess = invEntity.getCessPercentage();

                        if (BigDecimal.ZERO.compareTo(percentCess) < 0) {

                            valueCess = invEntity.getTotalNoTax().multiply(percentCess).divide(HUNDRED, 2, RoundingMode.HALF_UP);

                        }

                        if (invEntity.getCessValue() != null && BigDecimal.ZERO.compareTo(invEntity.getCessValue()) < 0) {
                            valueCess = valueCess.add(invEntity.getCessValue()).setScale(2, RoundingMode.HALF_UP);
                        }
                    }

                    // Foreign amount is the rupee total divided by the rate, so 8300.00 at 83
                    // gives 100.00; without a second currency it stays 0.
                    BigDecimal totalInCurrency = BigDecimal.ZERO;
                    if (multiCurrency)
                        totalInCurrency = totalInr.divide(this.exchangeRate, 2, RoundingMode.HALF_UP);

                    // Cell order must match COLUMNS_WITH_HSN exactly; the trailing index comments
                    // give each position.
                    String[] dataRow = new String[] { String.valueOf(no) // 0
                            , invEntity.getName() // 1
                            , descriptionProduct // 2
                            , hsn // 3
                            , (invEntity.getMeasuringUnit() == null ? "" : invEntity.getMeasuringUnit()) // 4
                            , invEntity.getQuantity().toPlainString() // 5
                            , SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(price)) // 6
                            , discountSb.toString() // 7
                            , SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax())) // 8
                            , total // 9
                            , SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(valueCGst)) // 10
                            , percentCGst.toString() + "%" // 11
                            , SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(valueSGst)) // 12
                            , percentSGst.toString() + "%" // 13
                            , SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(valueIGst)) // 14
                            , percentIGst.toString() + "%" // 15
                            , SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(valueCess)) // 16
                            , percentCess.toString() + "%" // 17
                            , SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(totalInCurrency.setScale(2, RoundingMode.HALF_UP))) // 18
                            , "0" // 19 spare
                    };
                    data.add(dataRow);
                    no++;
                }
            } else if (this.lazyProducts != null) {

                // Unsaved lines go through the same steps as the persisted branch above; a change
                // to one row layout has to be made in both.
                for (InvoiceProduct invEntity : this.lazyProducts) {

                    boolean description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
                    String descriptionProduct = description ? invEntity.getDescription().trim() : "";
                    String hsn = null;

                    if ("s".equals(invEntity.getType()))
                        if (invEntity.getSac() != null && !"".equals(invEntity.getSac().trim()))
                            hsn = invEntity.getSac();
                    if ("p".equals(invEntity.getType()))
                        if (invEntity.getHsn() != null && !"".equals(invEntity.getHsn().trim()))
                            hsn = invEntity.getHsn();

                    if (hsn == null)
                        hsn = "";

                    BigDecimal price = invEntity.getPrice();
                    // use the global discount unless the line uses its own
                    BigDecimal disct = discountAll != null && !invEntity.isUseInlineDiscount() ? discountAll : invEntity.getDiscountPercentage();

                    StringBuilder discountSb = new StringBuilder();
                    if (disct.compareTo(BigDecimal.ZERO) != 0) {
                        if (showQuantityColumn && showPriceColumn)
                            discountSb.append("-Disc. ");
                        else
                            discountSb.append("-Discount ");
                        discountSb.append(disct).append("%");
                    } else if (flag.isInclusiveTax()) {
                        price = invEntity.getTotalNoTax().divide(invEntity.getQuantity(), 2, RoundingMode.HALF_UP);
                    }

                    BigDecimal totalInr;
                    if (valueWithTax) {
                        totalInr = invEntity.getTotalAll().setScale(2, RoundingMode.HALF_UP);
                    } else {
                        totalInr = invEntity.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    }

                    String total = SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(totalInr));

                    BigDecimal valueCGst = BigDecimal.ZERO;
                    BigDecimal valueSGst = BigDecimal.ZERO;
                    BigDecimal valueIGst = BigDecimal.ZERO;
                    BigDecimal valueCess = BigDecimal.ZERO;

                    BigDecimal percentCGst = BigDecimal.ZERO;
                    BigDecimal percentSGst = BigDecimal.ZERO;
                    BigDecimal percentIGst = BigDecimal.ZERO;
                    BigDecimal percentCess = BigDecimal.ZERO;

                    BigDecimal taxValue = invEntity.getTotalTax();
                    // round the tax unless CGST/SGST is split-calculated on exclusive tax
                    if (!flag.isSplitCalcCgst() || flag.isInclusiveTax())
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);

                    if (BigDecimal.ZERO.compareTo(taxValue) < 0) {

                        if (sameState) {
                            // same state
                            valueCGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);

                            percentCGst = invEntity.getTax().getTaxPercentage().divide(TWO, 2, RoundingMode.HALF_UP);

                            valueSGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);

                            percentSGst = invEntity.getTax().getTaxPercentage().divide(TWO, 2, RoundingMode.HALF_UP);
                        } else {
                            // different state
                            valueIGst = taxValue;
                            percentIGst = invEntity.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                        }

                    }

                    if (this.showCess) {

                        percentCess = invEntity.getCessPercentage();

                        if (BigDecimal.ZERO.compareTo(percentCess) < 0) {

                            valueCess = invEntity.getTotalNoTax().multiply(percentCess).divide(HUNDRED, 2, RoundingMode.HALF_UP);

                        }

                        if (invEntity.getCessValue() != null && BigDecimal.ZERO.compareTo(invEntity.getCessValue()) < 0) {
                            valueCess = valueCess.add(invEntity.getCessValue()).setScale(2, RoundingMode.HALF_UP);
                        }
                    }

                    BigDecimal totalInCurrency = BigDecimal.ZERO;
                    if (multiCurrency)
                        totalInCurrency = totalInr.divide(this.exchangeRate, 2, RoundingMode.HALF_UP);

                    String[] dataRow = new String[] { String.valueOf(no) // 0
                            , invEntity.getName() // 1
                            , descriptionProduct // 2
                            , hsn // 3
                            , (invEntity.getMeasuringUnit() == null ? "" : invEntity.getMeasuringUnit()) // 4
                            , invEntity.getQuantity().toPlainString() // 5
                            , SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(price)) // 6
                            , discountSb.toString() // 7
                            , SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax())) // 8
                            , total // 9
                            , SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(valueCGst)) // 10
                            , percentCGst.toString() + "%" // 11
                            , SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(valueSGst)) // 12
                            , percentSGst.toString() + "%" // 13
                            , SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(valueIGst)) // 14
                            , percentIGst.toString() + "%" // 15
                            , SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(valueCess)) // 16
                            , percentCess.toString() + "%" // 17
                            , SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(totalInCurrency.setScale(2, RoundingMode.HALF_UP))) // 18
                            , "0" // 19 spare
                    };
                    data.add(dataRow);
                    no++;
                }
            }

            // Blank cells in the GST row width, used when there were no lines.
            if (data.isEmpty())
                data.add(new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" });

        } else {
            /*
             * classic billing
             */
            if (this.invoiceProducts != null) {

                // Classic rows show the tax as name plus percentage, e.g. 'VAT 5%', and the tax
                // amount as totalAll minus totalNoTax rounded to two places; the discount cell
                // reads '-Discount 5%'.
                for (InvoiceProductEntity invEntity : this.invoiceProducts) {

                    boolean description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
                    String descriptionProduct = description ? invEntity.getDescription().trim() : "";

                    String total = "";

                    String strTax = invEntity.getTax().getTaxName() + " " + invEntity.getTax().getTaxPercentage() + "%";

                    String strDiscount = invEntity.getDiscountPercentage().compareTo(BigDecimal.ZERO) == 0 ? "" : "-Discount " + invEntity.getDiscountPercentage() + "%";

                    if (valueWithTax) {
                        total = SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalAll()));

                    } else {
                        total = SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax()));

                    }
                    String[] dataRow = new String[] { String.valueOf(no) // 0
                            , invEntity.getName() // 1
                            , descriptionProduct // 2
                            , (invEntity.getMeasuringUnit() == null ? "" : invEntity.getMeasuringUnit()) // 3
                            , invEntity.getQuantity().toPlainString() // 4
                            , SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getPrice())) // 5
                            , strDiscount // 6
                            , SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax())) // 7
                            , total // 8
                            , SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalAll().subtract(invEntity.getTotalNoTax()).setScale(2, RoundingMode.HALF_UP))) // 9
                            , strTax // 10
                            , "0" // 11 spare
                    };
                    data.add(dataRow);
                    no++;
                }
            } else if (this.lazyProducts != null) {

                // Unsaved classic lines; here the discount cell is only '-5%', without the word.
                for (InvoiceProduct invEntity : this.lazyProducts) {

                    boolean description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
                    String descriptionProduct = description ? invEntity.getDescription().trim() : "";

                    String total = "";
                    String strTax = invEntity.getTax().getTaxName() + " " + invEntity.getTax().getTaxPercentage() + "%";

                    String strDiscount = invEntity.getDiscountPercentage().compareTo(BigDecimal.ZERO) == 0 ? "" : "-" + invEntity.getDiscountPercentage() + "%";

                    if (valueWithTax) {
                        total = SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalAll()));

                    } else {
                        total = SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax()));

                    }
                    String[] dataRow = new String[] { String.valueOf(no) // 0
                            , invEntity.getName() // 1
                            , descriptionProduct // 2
                            , (invEntity.getMeasuringUnit() == null ? "" : invEntity.getMeasuringUnit()) // 3
                            , invEntity.getQuantity().toPlainString() // 4
                            , SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getPrice())) // 5
                            , strDiscount // 6
                            , SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax())) // 7
                            , total // 8
                            , SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalAll().subtract(invEntity.getTotalNoTax()).setScale(2, RoundingMode.HALF_UP))) // 9
                            , strTax // 10
                            , "0" // 11 spare
                    };
                    data.add(dataRow);
                    no++;
                }
            }
            // Blank cells in the classic row width, used when there were no lines.
            if (data.isEmpty())
                data.add(new String[] { "", "", "", "", "", "", "", "", "", "", "", "" });
        }
        return data.toArray(new String[0][]);// convert list to array
    }

    /**
     * Builds the parameter map for the report template: labels, title and number, dates, provider
     * and client blocks, tax summary, totals, payment link and transport details. Besides reading
     * fields it queries the database for payments, advances, the client balance and component
     * taxes. Side effects: the logo field may be rewritten, and each line's totalNoTax is raised
     * by its excise while taxes are computed and lowered again afterwards. Much of the free text
     * gets '&' escaped as '&amp;'.
     */
    @Override
    public Map<String, Object> getJasperParams() {

        boolean totalWithoutDecimals = false;
        boolean totalInWords = false;
        boolean showSignature = false;
        boolean showShipping = false;
        boolean replacePaypal = false;
        boolean hideAmount = false;
        boolean showUmColumn = false;
        boolean showTaxPercentage = false;
        boolean showPriceColumn = false;
        boolean showQuantityColumn = false;
        boolean showTaxColumn = false;
        boolean hideGstTaxes = false;
        // Computed up front; it reads the client, and the rate rows, tax totals and shipping split
        // below all depend on it.
        boolean sameState = this.isSameState();
        boolean showGstRow = false;
        boolean showGrandTotal = false;

        String poLabel = "P.O. Number";

        if (flag != null) {
            totalWithoutDecimals = flag.isTotalWithoutDecimals();
            // The amount in words is never shown when the 'india' config flag is 'free', whatever
            // the flag says.
            totalInWords = flag.isTotalInWords() && !Common.config.getFlag("india").equals("free");
            showSignature = flag.isShowSignature();
            showShipping = flag.isShowShipping();
            replacePaypal = flag.isReplacePaypal();
            hideAmount = flag.isHideAmount();
            showTaxPercentage = flag.isShowTaxPercentage();
            showUmColumn = flag.isShowUmColumn();
            showQuantityColumn = flag.isReplaceQuantity() ? false : true;
            showPriceColumn = flag.isShowUPColumn();
            showTaxColumn = flag.isShowTaxColumn();
            poLabel = flag.getPoNumberLabel();
            showGstRow = flag.isShowGstTaxRates();
            showGrandTotal = flag.isGrandTotal();
        }

        // Two precisions: generalPrecision, the flag's decimals or 2 without a flag, for line and
        // tax amounts; totalPrecision, 0 when totals print without decimals, for the grand total
        // and amount due. Example: with 2 decimals and whole-number totals, a total of 1234.56
        // prints as 1235 while a tax line of 12.50 keeps its decimals.
        int generalPrecision = flag == null ? 2 : flag.getDecimals();
        NumberFormat nfGeneral = NumberFormat.getInstance();
        nfGeneral.setMinimumFractionDigits(generalPrecision);
        nfGeneral.setMaximumFractionDigits(generalPrecision);
        int totalPrecision = totalWithoutDecimals ? 0 : (getFlag() == null ? 2 : getFlag().getDecimals());
        NumberFormat nfTotal = NumberFormat.getInstance();
        nfTotal.setMinimumFractionDigits(totalPrecision);
        nfTotal.setMaximumFractionDigits(totalPrecision);



        CompanyDetailsEntity cd = companyDetails;

        Map<String, Object> params = new HashMap<>();

        // From here on flag is used without a null check, so the null handling above only covers
        // the booleans and precisions.
        params.put("detail_no", "No");
        params.put("detail_product", flag.getProductLabel());
        params.put("detail_quantity", flag.getQuantityLabel());
        params.put("detail_um", flag.getUmLabel());
        params.put("detail_price", flag.getPriceLabel());
        params.put("detail_amount", "Amount");
        if( "true".equals(Common.config.getFlag("gst_activated")) && gstType != null ) {
            params.put("detail_cgst", "CGST");
            String sgst = "SGST";
            // The state tax column is labelled UTGST instead of SGST when the company's state is a
            // union territory.
            if(companyDetails.getState() != null && State.isUnionTerritory(companyDetails.getState().getState())){
                sgst = "UTGST";
            }
            params.put("detail_sgst", sgst);
            params.put("detail_igst", "IGST");
            params.put("detail_hsn", "HSN/SAC");
            params.put("detail_cess", "CESS");
        } else {
            // Excise invoices label the tax column 'Excise + Tax', and the next parameter hides
            // the tax percentage for them.
            params.put("detail_tax", type.equals("e") ? "Excise + Tax" : flag.getTaxLabel());
        }

        params.put("show_tax_percentage", !type.equals("e") && showTaxPercentage);

        params.put("show_ship_to", flag.isShowAddress());
        params.put("show_um_column", showUmColumn);
        params.put("show_price_column", showPriceColumn);
        params.put("show_quantity_column", showQuantityColumn);
        params.put("show_tax_column", showTaxColumn);
        params.put("same_state", sameState);

        boolean multiCurrency = exchangeCurrency != null
                && !"INR".equals(exchangeCurrency.getCurrencySymbol()) && exchangeRate != null;

        params.put("multi_currency", multiCurrency);

        /**
         * compose values for tax related columns / rows if the company prints
         * GST tax rates in the report
         */
        Map<BigDecimal, Gstr1ReportRow> map = null;
        // The per-rate block runs only when the flag asks for GST rate rows and the export is not
        // under Bond/LUT; when skipped, show_gst_row is not put at all.
        if (showGstRow
                && !"Export under Bond/LUT".equals(exchangeExportType)) {

            // no GST row for a single product line
            if ((invoiceProducts != null && invoiceProducts.size() == 1)
                    || ((lazyProducts != null && lazyProducts.size() == 1))) {
                params.put("show_gst_row", false);
            } else {

                // Grouped without shipping, which gets a separate row of its own; the map is kept
                // for the tax totals below.
                map = getGstr1ReportRows(false);

                if (map != null && !map.isEmpty()) {

                    boolean singleRow = false;
                    Iterator<BigDecimal> rates = map.keySet().iterator();

                    // the GST row is shown only if some rate has a positive quantity
                    while (rates.hasNext()) {
                        BigDecimal rate = rates.next();

                        Gstr1ReportRow row = map.get(rate);

                        if (row.quantity.compareTo(BigDecimal.ZERO) > 0) {

                            singleRow = true;
                            break;
                        }
                    }

                    if (singleRow) {

                        params.put("show_gst_row", true);

                        StringBuilder taxes = new StringBuilder();
                        StringBuilder qty = new StringBuilder();
                        StringBuilder price = new StringBuilder();
                        StringBuilder amount = new StringBuilder();
                        StringBuilder cgst = new StringBuilder();
                        StringBuilder sgst = new StringBuilder();
                        StringBuilder igst = new StringBuilder();
                        StringBuilder currAmount = new StringBuilder();

                        boolean taxFirst = true;
                        boolean qtyFirst = true;
                        boolean priceFirst = true;
                        boolean amountFirst = true;
                        boolean cgstFirst = true;
                        boolean sgstFirst = true;
                        boolean igstFirst = true;

                        // Rates print in ascending order. Each column is a single
                        // newline-separated string, so line n of every column belongs to the same
                        // rate.
                        SortedSet<BigDecimal> keys = new TreeSet<>(map.keySet());

                        for (BigDecimal rate : keys) {
                            BigDecimal valueCGst = BigDecimal.ZERO;
                            BigDecimal valueSGst = BigDecimal.ZERO;
                            BigDecimal valueIGst = BigDecimal.ZERO;

                            Gstr1ReportRow row = (Gstr1ReportRow) map.get(rate);

                            if (sameState) {
                                // Same-state tax is halved per rate with half-up rounding, so a
                                // rate row's CGST and SGST together can exceed its tax by 0.01:
                                // 12.05 gives 6.03 twice.
                                valueCGst = row.taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                                valueSGst = row.taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                            } else {
                                valueIGst = row.taxValue;
                            }

                            if (!cgstFirst) {
                                cgst.append("\n");
                            } else {
                                cgstFirst = false;
                            }
                            cgst.append(valueCGst.toString());

                            if (!sgstFirst) {
                                sgst.append("\n");
                            } else {
                                sgstFirst = false;
                            }
                            sgst.append(valueSGst.toString());

                            if (!igstFirst) {
                                igst.append("\n");
                            } else {
                                igstFirst = false;
                            }
                            igst.append(valueIGst.toString());

                            if (!taxFirst) {
                                taxes.append("\n");
                            } else {
                                taxFirst = false;
                            }

                            taxes.append("@");
                            BigDecimal rowRate = row.rate;
                            // Rates print as whole numbers, '@18%' for 18.00; only a rate equal to
                            // 0.1 keeps its decimals, since rounding to a whole number would print
                            // 0.
                            if (rowRate.setScale(2, RoundingMode.HALF_UP).compareTo(new BigDecimal("0.1")) != 0) {
                                taxes.append(rowRate.setScale(0, RoundingMode.HALF_UP).toString());
                            } else {
                                taxes.append(rowRate.toString());
                            }
                            taxes.append("%");

                            if (!qtyFirst) {
                                qty.append("\n");
                            } else {
                                qtyFirst = false;
                            }
                            qty.append(row.quantity.setScale(2, RoundingMode.HALF_UP).toString());

                            if (!priceFirst) {
                                price.append("\n");
                            } else {
                                priceFirst = false;
                            }

                            price.append(row.value.setScale(2, RoundingMode.HALF_UP).toString());

                            // The currency column gets its separator together with the amount
                            // column, so its lines stay aligned with the others even though it
                            // receives values only for a second currency.
                            if (!amountFirst) {
                                amount.append("\n");
                                currAmount.append("\n");
                            } else {
                                amountFirst = false;
                            }
                            BigDecimal amountMain = row.total.setScale(2, RoundingMode.HALF_UP);
                            amount.append(amountMain.toString());

                            if (multiCurrency) {
                                BigDecimal amountCurr = amountMain.divide(exchangeRate, 2, RoundingMode.HALF_UP);
                                currAmount.append(amountCurr.toString());
                            }
                        }

                        params.put("gst_row_cgst", cgst.toString());
                        params.put("gst_row_sgst", sgst.toString());
                        params.put("gst_row_igst", igst.toString());
                        params.put("gst_row_tax", taxes.toString());
                        params.put("gst_row_qty", qty.toString());
                        params.put("gst_row_price", price.toString());
                        params.put("gst_row_amount", amount.toString());
                        params.put("gst_row_amount_curr", currAmount.toString());
                    } else {
                        params.put("show_gst_row", false);
                    }
                } else {
                    params.put("show_gst_row", false);
                }
            }
        }

        BigDecimal cgstTotal = BigDecimal.ZERO;
        BigDecimal sgstTotal = BigDecimal.ZERO;
        BigDecimal igstTotal = BigDecimal.ZERO;

        // When the rate rows were not built above, the same grouping is computed here only to sum
        // the tax totals.
        if (map == null) {
            map = getGstr1ReportRows(false);
        }

        SortedSet<BigDecimal> keys = new TreeSet<>(map.keySet());

        for (BigDecimal rate : keys) {
            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;

            Gstr1ReportRow row = (Gstr1ReportRow) map.get(rate);

            // These totals start from the rate rows only; the shipping block below adds the
            // shipping tax before they are stored.
            if (sameState) {
                valueCGst = row.taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                valueSGst = row.taxValue.divide(TWO, 2, RoundingMode.HALF_UP);

                cgstTotal = cgstTotal.add(valueCGst);
                sgstTotal = sgstTotal.add(valueSGst);
            } else {
                valueIGst = row.taxValue;

                igstTotal = igstTotal.add(valueIGst);
            }
        }
        /**
         * generate general invoice properties
         */

        if (cd.getCurrency() != null) {
            // The company chooses between its currency code (getCurrencySymbol, the value compared
            // with INR elsewhere) and its symbol (getSymbol); without a currency nothing is
            // printed.
            if (cd.isShowCurrencyCode()) {
                params.put("currency_symbol", cd.getCurrency().getCurrencySymbol());
            } else {
                params.put("currency_symbol", cd.getCurrency().getSymbol());
            }
        } else {
            params.put("currency_symbol", "");
        }

        // A type outside the five codes leaves the title parameter unset.
        if (type.equals("s")) {
            params.put("title_txt_document", SBStringUtils.capitalize(flag.getInvoiceLabel()));
        } else if (type.equals("t")) {
            params.put("title_txt_document", SBStringUtils.capitalize(flag.getTaxInvoiceLabel()));
        } else if (type.equals("r")) {
            params.put("title_txt_document", SBStringUtils.capitalize(flag.getRetailInvoiceLabel()));
        } else if (type.equals("e")) {
            params.put("title_txt_document", SBStringUtils.capitalize(flag.getExciseInvoiceLabel()));
        } else if ("b".equals(type)) {
            params.put("title_txt_document", "BILL OF SUPPLY");
            hideGstTaxes = true;
        }

        if (!hideGstTaxes) {
            // A company with taxation type 1 hides GST taxes as well, in addition to bills of
            // supply.
            hideGstTaxes = companyDetails.getTaxationType() != null && companyDetails.getTaxationType() == 1;
        }

        params.put("hide_gst_taxes", hideGstTaxes);

        if (hideGstTaxes) {
            params.put("show_cess_column", false);
        } else {
            params.put("show_cess_column", showCess);
        }

        if (number != null) {

            StringBuilder invoiceNumber = new StringBuilder();

            // Number shown as prefix, separator, number, then '-' and the second number: prefix
            // 'INV', separator '/', number '42', second '7' gives 'INV/42-7'. The separator is
            // added whenever it is set, even without a prefix. getFullNumber builds the same text.
            if (flag.isDocumentPrefix()) {
                if (numberPrefix != null && numberPrefix.length() > 0) {
                    invoiceNumber.append(numberPrefix);
                }
                if (flag.getPrefixSeparator() != null) {
                    invoiceNumber.append(flag.getPrefixSeparator());
                }
            }

            invoiceNumber.append(number);

            if (secondNumber != null && secondNumber.length() > 0) {
                invoiceNumber.append("-");
                invoiceNumber.append(secondNumber);
            }

            params.put("title_document_numbrer", invoiceNumber.toString());
        } else {
            params.put("title_document_numbrer", "");
        }

        params.put("reverse_charges", reverseCharges ? "Yes" : "No");

        params.put("title_txt_amount_due", "Amount Due");

        BigDecimal totalPaid = BigDecimal.ZERO;

        // Shipping-bill text: with port code and number it reads 'Port Code: P,' then 'No. 77' on
        // the next line; a date follows the number after ', ', follows a lone port code on a new
        // line, and with neither before it the text starts with ', '. The date prints as
        // day/month/year.
        if ((gstPortCode != null)
                || (shipBillDate != null)
                || (shipBillNumber != null && !shipBillNumber.isEmpty())) {
            StringBuilder sb = new StringBuilder();
            boolean portCodeProvided = false;
            if (gstPortCode != null) {
                portCodeProvided = true;
                sb.append("Port Code: ").append(gstPortCode.getPortCode());
            }

            if (shipBillNumber != null && !shipBillNumber.isEmpty()) {
                if (portCodeProvided) {
                    sb.append(",\n");
                }
                sb.append("No. ").append(shipBillNumber);
            }

            if (shipBillDate != null) {
                if ((shipBillNumber != null && !shipBillNumber.isEmpty()) || !portCodeProvided) {
                    sb.append(", ");
                } else {
                    sb.append(",\n");
                }
                DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                sb.append("Date ").append(df.format(shipBillDate));
            }

            params.put("ship_bill_info", sb.toString());
        }

        String totalDocumentTitle = "Total Amount";
        if (totalAll != null) {

            BigDecimal totalAllLocal = totalAll;

            // Paid amount: for a fresh invoice with a pending invoicePayment, that payment's
            // amount; otherwise the stored payments of the replaced invoice while formerId is set,
            // or of this id, rounded to totalPrecision.
            if (formerId == 0 && invoicePayment != null) {
                totalPaid = invoicePayment.getAmount().setScale(totalPrecision, RoundingMode.HALF_UP);
            } else {
                totalPaid = InvoicePayment.sumPaid(connectionSource, (formerId != 0) ? formerId : id, totalPrecision);
            }

            // Amount due is total minus paid, but the header shows it only when the invoice is
            // marked paid: total 1000.00 with 400.00 paid shows 600.00 when isPaid is set and the
            // full 1000.00 otherwise.
            BigDecimal localTotalAll = totalWithoutDecimals ? totalAll.setScale(totalPrecision, RoundingMode.HALF_UP) : totalAll;
            BigDecimal amountDue = localTotalAll.subtract(totalPaid).setScale(totalPrecision, RoundingMode.HALF_UP);

            String amountDueStr = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfTotal.format(amountDue));
            String t = isPaid ? amountDueStr : SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfTotal.format(totalAllLocal));
            params.put("title_amount_due", t);

            // The grand total adds this invoice's amount due to the balance from
            // Client.computeOutstandingTotal, and leaves the amount due out when the invoice is
            // cancelled.
            if (showGrandTotal) {
                BigDecimal grandTotal = getClientBalance();
                if (!cancelled) {
                    grandTotal = grandTotal.add(amountDue);
                }

                String grandTotalStr = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(grandTotal));
                params.put("bottom_grand_total", grandTotalStr);
            }

            // With a second currency the main-currency captions gain the code, e.g. 'Amount
            // (INR)', and the amount due and total are also restated in the other currency: due
            // 8300 at rate 83 gives 100.00 at two decimals.
            if (multiCurrency) {

                String mainCurrCode = companyDetails.getCurrency().getCurrencySymbol();

                params.put("detail_amount", "Amount (" + mainCurrCode + ")");
                params.put("detail_price", flag.getPriceLabel() + " (" + mainCurrCode + ")");
                params.put("detail_igst", "IGST (" + mainCurrCode + ")");
                params.put("detail_cess", "CESS (" + mainCurrCode + ")");

                amountDue = amountDue.divide(exchangeRate, totalPrecision, RoundingMode.HALF_UP);
                totalAllLocal = totalAll.setScale(totalPrecision, RoundingMode.HALF_UP).divide(exchangeRate, totalPrecision, RoundingMode.HALF_UP);
                totalDocumentTitle = "Total Amount (" + mainCurrCode + ")";

                params.put("title_txt_amount_due", "Amount Due (" + exchangeCurrency.getCurrencySymbol() + ")");
                amountDueStr = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfTotal.format(amountDue));
                t = isPaid ? amountDueStr : SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfTotal.format(totalAllLocal));

                params.put("title_currency_amount_due", t);
                params.put("detail_currency_amount", "AMOUNT (" + exchangeCurrency.getCurrencySymbol() + ")");
            }
        } else {
            params.put("title_amount_due", totalWithoutDecimals ? "0" : "0.00");
        }

        // Hiding amounts nulls the amount due and its caption and turns showAmountDue off,
        // overriding everything computed above.
        if (hideAmount) {
            params.put("title_amount_due", null);
            params.put("showAmountDue", false);
            params.put("title_txt_amount_due", null);
        } else {
            params.put("showAmountDue", true);
        }

        params.put("title_txt_document_date", "Date");
        // Issue, PO and due dates all follow one flag choice between month-day-year and the long
        // format; a missing PO or due date blanks both its caption and value.
        if (issueDate != null) {
            String d = flag.isDocsDateFromat()
                    ? Common.monthDayYearFormat.format(issueDate)
                    : Common.longDateFormat.format(issueDate);
            params.put("title_document_date", d);
        } else {
            params.put("title_document_date", "");
        }

        if (poDate != null) {
            String d = flag.isDocsDateFromat()
                    ? Common.monthDayYearFormat.format(poDate)
                    : Common.longDateFormat.format(poDate);
            params.put("title_txt_po_date", "P.O. Date");
            params.put("title_po_date", d);
        } else {
            params.put("title_txt_po_date", "");
            params.put("title_po_date", "");
        }

        if (dueDate != null) {
            params.put("title_txt_due_date", "Due Date");
            String d = flag.isDocsDateFromat()
                    ? Common.monthDayYearFormat.format(dueDate)
                    : Common.longDateFormat.format(dueDate);
            params.put("title_due_date", d);
        } else {
            params.put("title_txt_due_date", "");
            params.put("title_due_date", "");
        }

        // A PO number longer than 40 characters gets a space after its tenth character, so 45
        // characters print as 10, a space, then 35.
        if (poNumber != null && !poNumber.isEmpty()) {
            poLabel = poLabel != null ? poLabel.replaceAll("&", "&amp;") : poLabel;
            params.put("title_txt_po_number", poLabel);
            StringBuilder pon = new StringBuilder();
            if (poNumber.length() > 40) {
                pon.append(poNumber.substring(0, 10)).append(" ").append(poNumber.substring(10));
            } else {
                pon.append(poNumber);
            }
            params.put("title_po_number", pon.toString().replaceAll("&", "&amp;"));
        } else {
            params.put("title_txt_po_number", "");
            params.put("title_po_number", "");
        }

        if (companyDetails != null) {

            // An unsaved invoice (id 0 or less) without a logo of its own takes the company logo,
            // unless its logo was the marker 'smart_edit_mode', which gives an empty name. The
            // chosen name is written back into the logo field and reaches the report only if that
            // file exists under Common.logosPath.
            String logoLocal = getLogo();
            if (logoLocal != null && logoLocal.equals("smart_edit_mode")) {
                logo = "";
            }

            if (getId() <= 0 && (getLogo() == null || getLogo().isEmpty())) {
                logoLocal = (logoLocal != null && logoLocal.equals("smart_edit_mode")) ? "" : companyDetails.getLogo();
            }

            logo = logoLocal;

            if (logoLocal != null && !logoLocal.isEmpty() && (new File(Common.logosPath + logoLocal).isFile())) {
                params.put("title_logo", Common.logosPath + logoLocal);
            } else {
                params.put("title_logo", "");
            }

            String sign = companyDetails.getSignaturePicture();
            if (sign != null && !sign.isEmpty() && (new File(Common.logosPath + sign).isFile())) {
                params.put("bottom_signature_picture", Common.logosPath + sign);
            } else {
                params.put("bottom_signature_picture", "");
            }

            // Zip caption depends on the country setting: 'Postal Code' for Canada and the United
            // Kingdom, 'PIN Code' when the flag asks for it, 'Zip' otherwise, e.g. ', Zip 12345'.
            // An empty zip gives empty text.
            StringBuilder zipSb = new StringBuilder();
            if (companyDetails.getZip() != null && !companyDetails.getZip().isEmpty()) {
                zipSb.append(", ");
                if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
                    zipSb.append("Postal Code ");
                } else if (getFlag().isPinCode()) {
                    zipSb.append("PIN Code ");
                } else {
                    zipSb.append("Zip ");
                }
                zipSb.append(companyDetails.getZip());

            } else {
                zipSb.append("");
            }
            String zip = zipSb.toString();
            String address = "";

            if (companyDetails.getAddress() != null && !companyDetails.getAddress().isEmpty()) {
                address = companyDetails.getAddress();
            }

            // The company name is used without a null check, unlike the other provider fields.
            params.put("title_provider_company_name", companyDetails.getName().replace("&", "&amp;"));
            params.put("title_provider_address", address.replace("&", "&amp;"));
            if (companyDetails.getTelephone() != null) {
                params.put("title_provider_phone", companyDetails.getTelephone());
            } else {
                params.put("title_provider_phone", "");
            }
            params.put("title_provider_fax", "");
            if (companyDetails.getEmail() != null) {
                params.put("title_provider_email", companyDetails.getEmail());
            } else {
                params.put("title_provider_email", "");
            }
            params.put("title_provider_web", companyDetails.getWebsite());
            // Location reads city, state, then code and TIN in brackets, zip and country: 'C, S
            // (SC - 27), Zip 12345, Country'. The brackets appear only when code or TIN is
            // present, and a city alone leaves no leading comma while a state alone starts with ',
            // '.
            StateEntity state = companyDetails.getState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s += ", " + state.getState();
                }

                if (((state.getStateCode() != null && !"".equals(state.getStateCode().trim()))
                        || (state.getTin() != null && !"".equals(state.getTin().trim())))) {
                    s += " (";
                    boolean stateCode = false;
                    if (state.getStateCode() != null && !"".equals(state.getStateCode().trim())) {
                        s += state.getStateCode();
                        stateCode = true;
                    }
                    if (state.getTin() != null && !"".equals(state.getTin().trim())) {
                        if (stateCode) {
                            s += " - ";
                        }
                        s += state.getTin();
                    }
                    s += ")";
                }

                // With neither city nor state, the leading ', ' is removed from the zip text so
                // the location does not start with a comma.
                if (s.isEmpty()) {
                    zip = zip.replace(", ", "");
                }
                s += zip;

                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s += ", " + state.getCountry();
                }

                params.put("title_provider_location", s.replace("&", "&amp;"));
            }
            //Provider Details
            String details = "";
            // details2 holds PAN first and then the escaped company details; details collects the
            // details text followed by tax ID, GSTIN, tax number, service category token and PAN,
            // each on its own line, and is escaped once at the end.
            String details2 = "";
            if (companyDetails.getPan() != null && !companyDetails.getPan().isEmpty()) {
                details2 = "PAN: " + companyDetails.getPan();
            }
            if (companyDetails.getDetails() != null && !companyDetails.getDetails().isEmpty()) {
                details = companyDetails.getDetails().trim();

                if (!details2.isEmpty()) {
                    details2 += "\n" + companyDetails.getDetails().trim().replace("&", "&amp;");
                } else {
                    details2 = companyDetails.getDetails().trim().replace("&", "&amp;");
                }
            }
            params.put("title_provider_additional_details2", details2);

            //Tax ID Label
            String taxIdLabel = "TIN";
            if (companyDetails.getTaxIdLabel() != null) {
                // getTaxIdLabel is used as an index into taxIdLabelOptions, and getTaxLabel further
                // down into taxLabelOptions. An index outside those arrays throws.
                taxIdLabel = CompanyDetails.taxIdLabelOptions[companyDetails.getTaxIdLabel()];
            }

            //Provider Tax ID
            if (companyDetails.getTin() != null && !companyDetails.getTin().isEmpty()) {
                // The TIN is captioned with the company's chosen tax ID label, 'TIN' when none is
                // chosen.
                details += !details.isEmpty() ? "\n" + taxIdLabel : taxIdLabel;
                details += ": " + companyDetails.getTin();
            }
            
            
            if (companyDetails.getGstin() != null && !companyDetails.getGstin().isEmpty()) {
                details += !details.isEmpty() ? "\nGSTIN: " : "GSTIN: ";
                details += companyDetails.getGstin();
                params.put("title_provider_gstin", companyDetails.getGstin());
            } else {
                params.put("title_provider_gstin", "");
            }

            //Tax Label
            String taxLabel = "Service Tax No";
            if (companyDetails.getTaxLabel() != null) {
                taxLabel = CompanyDetails.taxLabelOptions[companyDetails.getTaxLabel()];
            }

            //Provider Service Tax No
            if (companyDetails.getStn() != null && !companyDetails.getStn().isEmpty()) {
                details += !details.isEmpty() ? "\n" + taxLabel + ": " : taxLabel + ": ";
                details += companyDetails.getStn();
            }

            // For a service other than id 1, the literal token '{service_category}' is appended to
            // details with no separator, and the category text goes under its own key.
            if(companyDetails.getService() != null && companyDetails.getService().getId() != 1){
                details += "{service_category}";
                params.put("title_provider_service_category", "Service Category: " +  companyDetails.getService().getServiceCategory());
            }
            //Permanent account number - PAN
            if (companyDetails.getPan() != null && !companyDetails.getPan().isEmpty()) {
                // PAN therefore appears in both details strings: first in details2, last in
                // details.
                details += !details.isEmpty() ? "\nPAN: " : "PAN: ";
                details += companyDetails.getPan();
            }
            params.put("title_provider_additional_details", details.replace("&", "&amp;"));
            //Provider GSTIN
            if (companyDetails.getGstin() != null) {
                params.put("title_provider_additional_gstin", companyDetails.getGstin());
            } else {
                params.put("title_provider_additional_gstin", "");
            }

        } else {
            params.put("bottom_signature_picture", "");
            params.put("title_logo", "");
            params.put("title_provider_company_name", "");
            params.put("title_provider_address", "");
            params.put("title_provider_location", "");
            params.put("title_provider_phone", "");
            params.put("title_provider_fax", "");
            params.put("title_provider_web", "");
            params.put("title_provider_email", "");
            params.put("title_provider_additional_gstin", "");
        }

        params.put("title_billing_title", "Bill to:");
        if (clientName != null) {
            //Client name
            params.put("title_billing_company_name", clientName.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_company_name", "");
        }

        // The contact name is printed only when the flag asks for it, and the same rule applies to
        // the shipping block.
        if (flag.isShowContactName() && clientContact != null) {
            //Client contact name
            params.put("title_billing_contact_name", clientContact.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_contact_name", "");
        }

        StringBuilder zipSb = new StringBuilder();
        if (clientBillingZip != null && !clientBillingZip.isEmpty()) {
            zipSb.append(", ");
            if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
                zipSb.append("Postal Code ");
            } else if (getFlag().isPinCode()) {
                zipSb.append("PIN Code ");
            } else {
                zipSb.append("Zip ");
            }
            zipSb.append(clientBillingZip);

        } else {
            zipSb.append("");
        }
        String zipB = zipSb.toString();

        if (clientBillingAddress != null && !clientBillingAddress.isEmpty()) {
            //Client Address
            String shipAddress = clientBillingAddress.trim();
            // Addresses are passed through Utils.formatAddress with 8 before printing.
            shipAddress = Utils.formatAddress(shipAddress, 8);
            params.put("title_billing_address", shipAddress.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_address", "");
        }

        if (clientTelephone != null) {
            //Client phone
            params.put("title_billing_phone", clientTelephone.trim());
        } else {
            params.put("title_billing_phone", "");
        }

        if (clientEmail != null) {
            //Client email
            params.put("title_billing_email", clientEmail);
        } else {
            params.put("title_billing_email", "");
        }

        //Client fax
        params.put("title_billing_fax", "");

        //Client web
        params.put("title_billing_web", "");

        //Client location
        params.put("title_billing_location", "");

        // Blank default, replaced below only when the client has a PAN.
        params.put("title_billing_pan", "");

        /**
         * the invoice still prints when the client is missing
         */
        if (client != null) {
            // Billing location in the same format as the provider's, using the billing zip text
            // built above.
            StateEntity state = getClientBillingState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s += ", " + state.getState();
                }
                if (((state.getStateCode() != null && !"".equals(state.getStateCode().trim()))
                        || (state.getTin() != null && !"".equals(state.getTin().trim())))) {
                    s += " (";
                    boolean stateCode = false;
                    if (state.getStateCode() != null && !"".equals(state.getStateCode().trim())) {
                        s += state.getStateCode();
                        stateCode = true;
                    }
                    if (state.getTin() != null && !"".equals(state.getTin().trim())) {
                        if (stateCode) {
                            s += " - ";
                        }
                        s += state.getTin();
                    }
                    s += ")";
                }

                if (s.isEmpty()) {
                    zipB = zipB.replace(", ", "");
                }
                s += zipB;

                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s += ", " + state.getCountry();
                }

                params.put("title_billing_location", s.replace("&", "&amp;"));
            }

            /**
             * client details
             */
            String clientDetails = "";
            StringBuilder sp = new StringBuilder();
            // Place of supply: the state code is preferred over the state name, and the TIN
            // follows in brackets, so code 'MH' with TIN '27' gives 'Place of Supply: MH (27)'; a
            // TIN alone prints bare, and 'Outside India' prints as such. SEZ clients get 'Supplies
            // made to SEZ', followed by ': ' and the same state text unless the state is missing
            // or outside India.
            if (supplyState != null && !client.isSez()) {
                sp.append("Place of Supply: ");

                if (!"Outside India".equals(supplyState.getState())) {
                    boolean stateProvided = false;
                    if (supplyState.getStateCode() != null) {
                        sp.append(supplyState.getStateCode());
                        stateProvided = true;
                    } else if (supplyState.getState() != null) {
                        sp.append(supplyState.getState());
                        stateProvided = true;
                    }

                    if (stateProvided && supplyState.getTin() != null) {
                        sp.append(" (");
                        sp.append(supplyState.getTin());
                        sp.append(")");
                    } else if (supplyState.getTin() != null) {
                        sp.append(supplyState.getTin());
                    }
                } else {
                    sp.append("Outside India");
                }
            } else if (client.isSez()) {
                sp.append("Supplies made to SEZ");

                if (supplyState != null && !"Outside India".equals(supplyState.getState())) {
                    sp.append(": ");

                    boolean stateProvided = false;
                    if (supplyState.getStateCode() != null) {
                        sp.append(supplyState.getStateCode());
                        stateProvided = true;
                    } else if (supplyState.getState() != null) {
                        sp.append(supplyState.getState());
                        stateProvided = true;
                    }

                    if (stateProvided && supplyState.getTin() != null) {
                        sp.append(" (");
                        sp.append(supplyState.getTin());
                        sp.append(")");
                    } else if (supplyState.getTin() != null) {
                        sp.append(supplyState.getTin());
                    }
                }
            }

            clientDetails = sp.toString();
            params.put("title_billing_supply_place", clientDetails);

            if (client.getDetailsPublic() != null && !client.getDetailsPublic().isEmpty()) {
                clientDetails += clientDetails.isEmpty() ? client.getDetailsPublic() : ("\n" + client.getDetailsPublic());
            }

            // Client tax IDs are joined with ', ' in a fixed order, VAT, PAN, TIN, GSTIN: 'VAT no
            // V, PAN no P, TIN: T, GSTIN: G'.
            StringBuilder sb = new StringBuilder();

            boolean vatExists = false;
            if (client.getVatNumber() != null && !client.getVatNumber().isEmpty()) {
                vatExists = true;
                sb.append("VAT no ");
                sb.append(client.getVatNumber());
            }

            boolean panExists = false;
            if (client.getPan() != null && !client.getPan().isEmpty()) {
                if (vatExists) {
                    sb.append(", ");
                }
                sb.append("PAN no ");
                sb.append(client.getPan());
                panExists = true;
                //Client pan
                params.put("title_billing_pan", "PAN no " + client.getPan());
            }

            boolean tinExists = false;
            if (client.getTin() != null && !client.getTin().isEmpty()) {
                if (vatExists || panExists) {
                    sb.append(", ");
                }
                sb.append("TIN: ");
                sb.append(client.getTin());
                tinExists = true;
            }

            if (client.getGstin() != null && !client.getGstin().isEmpty()) {
                if (vatExists || panExists || tinExists) {
                    sb.append(", ");
                }
                sb.append("GSTIN: ");
                sb.append(client.getGstin());
                params.put("title_billing_gstin", client.getGstin());
            } else {
                params.put("title_billing_gstin", "");
            }

            boolean exchangeCountryProvided = false;
            boolean exchangeCurrencyProvided = false;

            // Export details go on new lines after the tax IDs; the rate shares the currency's
            // line, giving 'Currency: <b>USD</b>, Conv. Rate: <b>83</b>'. The bold tags are passed
            // to the template as text.
            if (exchangeCountry != null && !"".equals(exchangeCountry)) {
                if (!sb.toString().isEmpty()) {
                    sb.append("\n");
                }
                exchangeCountryProvided = true;
                sb.append("Country of Supply: ").append(exchangeCountry);
            }

            if (exchangeCurrency != null) {
                if (!sb.toString().isEmpty()) {
                    sb.append("\n");
                }
                exchangeCurrencyProvided = true;
                sb.append("Currency: <b>").append(exchangeCurrency.getCurrencySymbol()).append("</b>");
            }

            if (exchangeRate != null) {
                if (exchangeCountryProvided || exchangeCurrencyProvided) {
                    sb.append(", ");
                } else if (!sb.toString().isEmpty()) {
                    sb.append("\n");
                }

                sb.append("Conv. Rate: <b>").append(exchangeRate.toString()).append("</b>");
            }

            if (!sb.toString().isEmpty()) {
                clientDetails += (!clientDetails.isEmpty() ? "\n" : "") + sb.toString();
            }

            params.put("title_client_additional_details", clientDetails.replace("&", "&amp;"));
        }//Shipping Company

        // Shipping name fallback: the invoice's own shipping name, then the client's shipping
        // name, then the billing name; blank values are skipped.
        String shippingClientName = (clientShippingName != null && !clientShippingName.trim().isEmpty())
                ? clientShippingName
                : (client != null && client.getShippingName() != null && !client.getShippingName().trim().isEmpty()
                ? client.getShippingName() : clientName);

        if (shippingClientName != null) {
            //Client name
            params.put("title_shipping_company_name", shippingClientName.trim().replace("&", "&amp;"));
        } else {
            params.put("title_shipping_company_name", "");
        }

        if (flag.isShowContactName() && clientContact != null) {
            //Client contact name
            params.put("title_shipping_contact_name", clientContact.trim().replace("&", "&amp;"));
        } else {
            params.put("title_shipping_contact_name", "");
        }

        zipSb = new StringBuilder();
        if (clientShippingZip != null && !clientShippingZip.isEmpty()) {
            zipSb.append(", ");
            if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
                zipSb.append("Postal Code ");
            } else if (getFlag().isPinCode()) {
                zipSb.append("PIN Code ");
            } else {
                zipSb.append("Zip ");
            }
            zipSb.append(clientShippingZip);

        } else {
            zipSb.append("");
        }
        String zipS = zipSb.toString();

        if (clientShippingAddress != null && !clientShippingAddress.isEmpty()) {
            //Client Address
            String shipAddress = clientShippingAddress.trim();
            shipAddress = Utils.formatAddress(shipAddress, 8);
            params.put("title_shipping_address", shipAddress.trim().replace("&", "&amp;"));
        } else {
            params.put("title_shipping_address", "");
        }

        if (clientTelephone != null) {
            //Client phone
            params.put("title_shipping_phone", clientTelephone.trim());
        } else {
            params.put("title_shipping_phone", "");
        }

        //Client fax
        params.put("title_shipping_fax", "");

        //Client web
        params.put("title_shipping_web", "");

        //Client location
        params.put("title_shipping_location", "");

        //Client email
        params.put("title_shipping_email", clientEmail);

        /**
         * the invoice still prints when the client is missing
         */
        if (client != null) {
            // Shipping location in the same format as the billing one, using the shipping zip
            // text.
            StateEntity state = getClientShippingState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s += ", " + state.getState();
                }
                if (((state.getStateCode() != null && !"".equals(state.getStateCode().trim()))
                        || (state.getTin() != null && !"".equals(state.getTin().trim())))) {
                    s += " (";
                    boolean stateCode = false;
                    if (state.getStateCode() != null && !"".equals(state.getStateCode().trim())) {
                        s += state.getStateCode();
                        stateCode = true;
                    }
                    if (state.getTin() != null && !"".equals(state.getTin().trim())) {
                        if (stateCode) {
                            s += " - ";
                        }
                        s += state.getTin();
                    }
                    s += ")";
                }

                if (s.isEmpty()) {
                    zipS = zipS.replace(", ", "");
                }
                s += zipS;

                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s += ", " + state.getCountry();
                }

                params.put("title_shipping_location", s.replace("&", "&amp;"));
            }
        }

        /**
         * choose the right set of icons for current template
         */
        String iColor = "./images/icons/" + getColorText();

        // Icon paths are built from the colour text, so colour 'blue' needs
        // './images/icons/blue-1.png' up to 'blue-7.png'.
        params.put("icon_address", iColor + "-1.png");
        params.put("icon_web", iColor + "-2.png");
        params.put("icon_email", iColor + "-3.png");
        params.put("icon_phone", iColor + "-4.png");
        params.put("icon_mail", iColor + "-5.png");
        params.put("icon_details", iColor + "-6.png");
        params.put("icon_contact", iColor + "-7.png");

        // In GST mode the subtotal caption appears only when the flag shows the total before tax;
        // classic invoices always say 'Subtotal'.
        if( "true".equals(Common.config.getFlag("gst_activated")) && gstType != null ) {
            if(flag.isShowTotalBeforeTax()) {
                params.put("bottom_txt_subtotal", "Total before tax");
            } else {
                params.put("bottom_txt_subtotal", "");
            }
        } else {
            params.put("bottom_txt_subtotal", "Subtotal");
        }

        //Text Color
        params.put("color_txt", getColorText());

        if (flag.getClientNoteLabel() != null && !"".equals(flag.getClientNoteLabel())) {
            params.put("bottom_notes_label", flag.getClientNoteLabel());
        } else {
            params.put("bottom_notes_label", "NOTE");
        }

        if (invoiceNotes != null) {
            params.put("bottom_notes", invoiceNotes);
        } else {
            params.put("bottom_notes", "");
        }

        String bottomCondition = "";

        // Bond/LUT exports overwrite hide_gst_taxes with true, even when the checks further up
        // left it false.
        if ("Export under Bond/LUT".equals(exchangeExportType)) {
            bottomCondition = "SUPPLY MEANT FOR EXPORT UNDER BOND OR LETTER OF UNDERTAKING WITHOUT PAYMENT OF INTEGRATED TAX";
            params.put("hide_gst_taxes", true);
        } else if ("Export with IGST".equals(exchangeExportType)) {
            bottomCondition = "SUPPLY MEANT FOR EXPORT ON PAYMENT OF INTEGRATED TAX";
        } else if ("SEZ with IGST".equals(exchangeExportType)) {
            bottomCondition = "SUPPLY TO SEZ UNIT OR SEZ DEVELOPER FOR AUTHORISED OPERATIONS ON PAYMENT OF INTEGRATED TAX";
        }

        params.put("bottom_conditions", bottomCondition);

        params.put("bottom_txt_total_document", totalDocumentTitle);
        // In GST mode the subtotal value is printed only together with the flag that shows the
        // total before tax.
        if (totalNoTax != null) {
            if( "true".equals(Common.config.getFlag("gst_activated")) && gstType != null ) {
                if(flag.isShowTotalBeforeTax()){
                    params.put("bottom_subtotal", SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(totalNoTax.setScale(generalPrecision, RoundingMode.HALF_UP))));
                } else {
                    params.put("bottom_subtotal", "");
                }
            } else {
                params.put("bottom_subtotal", SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(totalNoTax.setScale(generalPrecision, RoundingMode.HALF_UP))));
            }
        } else {
            params.put("bottom_subtotal", "");
        }

        /**
         * the taxes map is a LinkedHashMap so the lines print in insertion order
         */
        BigDecimal exciseTotal = BigDecimal.ZERO;
        BigDecimal exciseCessTotal = BigDecimal.ZERO;

        // The whole summary depends on a stored totalTax; without one the summary value text is
        // empty and no discount, shipping, rounding, advance or received lines are produced.
        if (totalTax != null) {
            BigDecimal dp = BigDecimal.ZERO;

            // taxes maps each summary label to its amount in print order; taxKeys remembers which
            // labels are per-rate tax lines, so GST mode can fold them into one total later.
            LinkedHashMap<String, BigDecimal> taxes = new LinkedHashMap<>();
            Set<String> taxKeys = new HashSet<>();

            BigDecimal discountAmountTotal = BigDecimal.ZERO;
            BigDecimal discountAmount = BigDecimal.ZERO;
            BigDecimal excisePercentage = BigDecimal.ZERO;
            BigDecimal exciseCessPrecentage = BigDecimal.ZERO;

            // An explicit excise duty is parsed from its text and must be numeric; without one,
            // the rate is backed out of the first line's totals.
            if (getType().equals("e")) {
                if (exciseDuty == null) {
                    if (invoiceProducts != null) {
                        excisePercentage = calculateExciseFromEntities(invoiceProducts);
                    } else {
                        excisePercentage = calculateExcise(lazyProducts);
                    }
                } else {
                    excisePercentage = new BigDecimal(exciseDuty);
                }

                if (exciseCess != null) {
                    exciseCessPrecentage = new BigDecimal(exciseCess);
                }
            }

            /**
             * enhance taxes hashmap with the discount value if applicable
             */
            taxes.put("Discount", BigDecimal.ZERO);
            // The zero entries in this stretch only reserve print positions. A LinkedHashMap keeps
            // a key's first position when it is put again, so later code fills them in place or
            // removes them.
            String totalAfterDiscount = "Total After Discount";
            
            String taxSourceLabel = null;
            boolean tds = false;

            if( "true".equals(Common.config.getFlag("gst_activated")) && gstType != null ) {
                taxes.put(totalAfterDiscount, BigDecimal.ZERO);
                if(reverseCharges) {
                    taxes.put("Tax Under Reverse Charge", BigDecimal.ZERO);
                } else {
                    taxes.put("Total Tax Amount", BigDecimal.ZERO);
                }
                taxes.put("Total Cess Amount", BigDecimal.ZERO);
                taxes.put("Kerala Flood Cess 1%", BigDecimal.ZERO);
                
                
                // The withholding label shows its type and rate without trailing zeros: type 0 and
                // 2.00 give 'TDS (2%)', type 1 and 0.10 give 'TCS (0.1%)'. Only type 0 counts as a
                // deduction when printed.
                if(taxSourceEnabled && taxSource.compareTo(BigDecimal.ZERO) > 0){
                    tds = taxSourceType == 0;
                    taxSourceLabel = getTaxSourceLabel() + " (" + taxSource.stripTrailingZeros().toPlainString() + "%)" ;
                    taxes.put(taxSourceLabel, BigDecimal.ZERO);
                    
                }
            }
            // Excise labels embed the rate at general precision, so the later put and remove must
            // rebuild exactly the same text to hit the same key.
            if (type.equals("e")) {
                 taxes.put("Excise Duty (" + excisePercentage.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP).toPlainString() + "%)", BigDecimal.ZERO);
                 taxes.put("Cess (" + exciseCessPrecentage.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP).toPlainString() + "%)", BigDecimal.ZERO);
            }

            // Unit-of-measure tracker: -1 before any line, 1 while every line so far shares the
            // first line's unit, 0 once they differ. Only 1 lets the summed quantity be shown, so
            // 'kg' and 'kg' show a total while 'kg' and 'pcs' do not.
            int compare = -1;
            BigDecimal qtyItems = BigDecimal.ZERO;
            String previousUom = null;

            BigDecimal cessGstTotal = BigDecimal.ZERO;
            BigDecimal keralaCessTotal = BigDecimal.ZERO;

            if (invoiceProducts != null) {
                for (InvoiceProductEntity invEntity : invoiceProducts) {

                    qtyItems = qtyItems.add(invEntity.getQuantity());
                    if (compare != 0) {
                        if (compare == -1) {
                            previousUom = invEntity.getMeasuringUnit();
                            compare = 1;
                        } else if (isSameText(previousUom, invEntity.getMeasuringUnit())) {
                            compare = 1;
                        } else {
                            compare = 0;
                        }
                    }

                    TaxEntity t = invEntity.getTax();

                    // Excise and excise cess for the line are their rates applied to the taxable
                    // value; they are 0 for anything but type e.
                    BigDecimal exciseAmount = excisePercentage.divide(HUNDRED).multiply(invEntity.getTotalNoTax());
                    exciseTotal = exciseTotal.add(exciseAmount);
                    BigDecimal exciseCessAmount = exciseCessPrecentage.divide(HUNDRED).multiply(invEntity.getTotalNoTax());
                    exciseCessTotal = exciseCessTotal.add(exciseCessAmount);

                    // Total cess amount
                    if (showCess) {
                        if (invEntity.getCessPercentage() != null) {

                            // Line cess adds the percentage of the taxable value and any fixed
                            // cess value, left unrounded until the total is rounded.
                            BigDecimal cessAmount = invEntity.getCessPercentage().divide(HUNDRED).multiply(invEntity.getTotalNoTax());
                            cessGstTotal = cessGstTotal.add(cessAmount);
                        }
                        if (invEntity.getCessValue() != null) {
                            cessGstTotal = cessGstTotal.add(invEntity.getCessValue());
                        }
                    }
                    if (keralaCess) {
                        // With the flood cess on, each line adds 1% of its taxable value: 2500.00
                        // adds 25.00.
                        BigDecimal keralaCessValue = invEntity.getTotalNoTax().multiply(new BigDecimal(1)).divide(HUNDRED);
                        keralaCessTotal = keralaCessTotal.add(keralaCessValue);
                    }
                    // Discount amount is the percentage of the gross price times quantity, using
                    // the invoice-wide discount unless the line keeps its own: price 50, quantity
                    // 4 at 10% gives 20.
                    if (discountAll != null && !invEntity.isUseInlineDiscount()) {
                        discountAmount = discountAll.divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                    } else {
                        discountAmount = invEntity.getDiscountPercentage().divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                    }
                    discountAmountTotal = discountAmountTotal.add(discountAmount);

                    // Lines on the default tax still count toward quantity, excise, cess and
                    // discount, but add no tax line.
                    if (t.getId() == Common.defaultTax.getId()) {
                        continue;
                    }

                    // The excise amounts are added to the line's taxable value only while its
                    // taxes are computed and taken off again at the end of the iteration;
                    // exceptions inside the branches are caught, so the restoring step always
                    // runs.
                    invEntity.setTotalNoTax(invEntity.getTotalNoTax().add(exciseAmount).add(exciseCessAmount));
                    // Composed taxes use their component list in order. With explicit order each
                    // component takes its computed tax and the base shrinks by it; with tax on
                    // taxable value the base grows by each tax, so later components also tax
                    // earlier ones; otherwise every component is computed on the same base.
                    if (t.getType().equals("composed")) {

                        try {
                            BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(HUNDRED).multiply(invEntity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;

                            List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(), t.getId());

                            taxValue = value;
                            for (TaxEntity taxEntity : combined) {
                                BigDecimal calculatedTax = Tax.computeTaxValue(taxValue, taxEntity.getTaxPercentage());

                                // Each component's value comes out equal to its computed tax; only
                                // what happens to taxValue for the next component differs between
                                // the branches.
                                if (t.isExplicitOrder()) {
                                    BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                    taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                    taxValue = auxValue;
                                } else {
                                    if (t.isTaxOnTaxableValue()) {
                                        BigDecimal auxValue = taxValue.add(calculatedTax);
                                        taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                        taxValue = auxValue;
                                    } else {
                                        BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                        taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                    }
                                }

                                // Components with the same name and percentage on different lines
                                // add into one entry; the percentage text is used as stored, so 18
                                // and 18.00 would make two separate labels.
                                BigDecimal val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                                BigDecimal taxToAdd = taxEntity.getTaxValue();
                                if (val == null) {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                                } else {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                                }
                                taxKeys.add(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (t.getType().equals("normal")) {
                        BigDecimal val = taxes.get(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                        BigDecimal calculatedTax = BigDecimal.ZERO;
                        BigDecimal taxToAdd = BigDecimal.ZERO;

                        // In GST mode with split CGST, same state and exclusive tax, the line tax
                        // is rebuilt from a rounded half: 333.33 at 18% gives 9.00% x 333.33 =
                        // 30.00, doubled to 60.00. Otherwise the computed tax is used, rounded to
                        // two places in GST mode unless split calculation on exclusive tax is in
                        // force.
                        if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null && flag.isSplitCalcCgst() && sameState && !flag.isInclusiveTax()) {
                            BigDecimal percentCGst = t.getTaxPercentage().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            BigDecimal valueCGst = invEntity.getTotalNoTax().multiply(percentCGst).divide(HUNDRED, 2, RoundingMode.HALF_UP);
                            taxToAdd = valueCGst.add(valueCGst);
                        } else {
                            calculatedTax = Tax.computeTaxValue(invEntity.getTotalNoTax(), t.getTaxPercentage());
                            taxToAdd = calculatedTax.subtract(dp.divide(HUNDRED).multiply(calculatedTax));
                            if( "true".equals(Common.config.getFlag("gst_activated")) && gstType != null && (!flag.isSplitCalcCgst() || flag.isInclusiveTax())) {
                                taxToAdd = taxToAdd.setScale(2, RoundingMode.HALF_UP);
                            }
                        }

                        if (val == null) {
                            taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", taxToAdd);
                        } else {
                            taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", val.add(taxToAdd));
                        }
                        taxKeys.add(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                    } else {
                        try {
                            BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(HUNDRED).multiply(invEntity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;

                            List<TaxEntity> combined = Tax.loadComponentTaxes(Common.connection.getConnection(), t.getId());

                            taxValue = (value.multiply(combined.get(0).getTaxPercentage())).divide(HUNDRED);
                            combined.get(0).setTaxValue(taxValue);
                            TaxEntity taxEntity = combined.get(0);
                            BigDecimal val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                            BigDecimal taxToAdd = taxEntity.getTaxValue();
                            if (val == null) {
                                taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                            } else {
                                taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                            }
                            taxKeys.add(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");

                            BigDecimal tv;
                            for (int i = 1; i < combined.size(); i++) {
                                taxEntity = combined.get(i);
                                // tv is a percentage of the tax accumulated so far, and that tax
                                // then grows by tv before the next component.
                                tv = (taxValue.multiply(taxEntity.getTaxPercentage())).divide(HUNDRED);
                                taxEntity.setTaxValue(tv);
                                taxValue = taxValue.add(tv);

                                val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                                taxToAdd =
                                        taxEntity.getTaxValue();
                                if (val == null) {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                                } else {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                                }

                                taxKeys.add(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Restores the line's taxable value, undoing the excise added before the taxes
                    // were computed.
                    invEntity.setTotalNoTax(invEntity.getTotalNoTax().subtract(exciseAmount).subtract(exciseCessAmount));
                }
            } else if (lazyProducts != null) {
                // Unsaved lines go through the same steps as the persisted branch above, including
                // the temporary excise adjustment.
                for (InvoiceProduct invEntity : lazyProducts) {
                    qtyItems = qtyItems.add(invEntity.getQuantity());
                    if (compare != 0) {
                        if (compare == -1) {
                            previousUom = invEntity.getMeasuringUnit();
                            compare = 1;
                        } else if (isSameText(previousUom, invEntity.getMeasuringUnit())) {
                            compare = 1;
                        } else {
                            compare = 0;
                        }
                    }

                    TaxEntity t = invEntity.getTax();

                    BigDecimal exciseAmount = excisePercentage.divide(HUNDRED).multiply(invEntity.getTotalNoTax());
                    exciseTotal = exciseTotal.add(exciseAmount);
                    BigDecimal exciseCessAmount = exciseCessPrecentage.divide(HUNDRED).multiply(invEntity.getTotalNoTax());
                    exciseCessTotal = exciseCessTotal.add(exciseCessAmount);

                    // Total cess amount
                    if (showCess) {
                        if (invEntity.getCessPercentage() != null) {
                            BigDecimal cessAmount = invEntity.getCessPercentage().divide(HUNDRED).multiply(invEntity.getTotalNoTax());
                            cessGstTotal = cessGstTotal.add(cessAmount);
                        }
                        if (invEntity.getCessValue() != null) {
                            cessGstTotal = cessGstTotal.add(invEntity.getCessValue());
                        }
                    }
                    if (keralaCess) {
                        BigDecimal keralaCessValue = invEntity.getTotalNoTax().multiply(new BigDecimal(1)).divide(HUNDRED);
                        keralaCessTotal = keralaCessTotal.add(keralaCessValue);
                    }
                    if (discountAll != null && !invEntity.isUseInlineDiscount()) {
                        discountAmount = discountAll.divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                    } else {
                        discountAmount = invEntity.getDiscountPercentage().divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                    }
                    discountAmountTotal = discountAmountTotal.add(discountAmount);

                    if (t.getId() == Common.defaultTax.getId()) {
                        continue;
                    }
                    invEntity.setTotalNoTax(invEntity.getTotalNoTax().add(exciseAmount).add(exciseCessAmount));
                    if (t.getType().equals("composed")) {

                        try {
                            BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(HUNDRED).multiply(invEntity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;

                            List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(), t.getId());

                            taxValue = value;
                            for (TaxEntity taxEntity : combined) {
                                BigDecimal calculatedTax = Tax.computeTaxValue(taxValue, taxEntity.getTaxPercentage());

                                if (t.isExplicitOrder()) {
                                    BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                    taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                    taxValue = auxValue;
                                } else {
                                    if (t.isTaxOnTaxableValue()) {
                                        BigDecimal auxValue = taxValue.add(calculatedTax);
                                        taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                        taxValue = auxValue;
                                    } else {
                                        BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                        taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                    }
                                }

                                BigDecimal val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                                BigDecimal taxToAdd = taxEntity.getTaxValue();
                                if (val == null) {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                                } else {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                                }

                                taxKeys.add(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (t.getType().equals("normal")) {
                        BigDecimal val = taxes.get(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                        BigDecimal calculatedTax = BigDecimal.ZERO;
                        BigDecimal taxToAdd = BigDecimal.ZERO;

                        if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null && flag.isSplitCalcCgst() && sameState && !flag.isInclusiveTax()) {
                            BigDecimal percentCGst = t.getTaxPercentage().divide(TWO, 2, RoundingMode.HALF_UP);
                            BigDecimal valueCGst = invEntity.getTotalNoTax().multiply(percentCGst).divide(HUNDRED, 2, RoundingMode.HALF_UP);
                            taxToAdd = valueCGst.add(valueCGst);
                        } else {
                            calculatedTax = Tax.computeTaxValue(invEntity.getTotalNoTax(), t.getTaxPercentage());
                            taxToAdd = calculatedTax.subtract(dp.divide(HUNDRED).multiply(calculatedTax));
                            if( "true".equals(Common.config.getFlag("gst_activated")) && gstType != null && (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) ) {
                                taxToAdd = taxToAdd.setScale(2, RoundingMode.HALF_UP);
                            }
                        }

                        if (val == null) {
                            taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", taxToAdd);
                        } else {
                            taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", val.add(taxToAdd));
                        }
                        taxKeys.add(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                    } else {
                        try {
                            BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(HUNDRED).multiply(invEntity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;

                            List<TaxEntity> combined = Tax.loadComponentTaxes(Common.connection.getConnection(), t.getId());

                            taxValue = (value.multiply(combined.get(0).getTaxPercentage())).divide(HUNDRED);
                            combined.get(0).setTaxValue(taxValue);
                            TaxEntity taxEntity = combined.get(0);
                            BigDecimal val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                            BigDecimal taxToAdd = taxEntity.getTaxValue();
                            if (val == null) {
                                taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                            } else {
                                taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                            }
                            taxKeys.add(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");

                            BigDecimal tv;
                            for (int i = 1; i < combined.size(); i++) {
                                taxEntity = combined.get(i);
                                tv = (taxValue.multiply(taxEntity.getTaxPercentage())).divide(HUNDRED);
                                taxEntity.setTaxValue(tv);
                                taxValue = taxValue.add(tv);

                                val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                                taxToAdd = taxEntity.getTaxValue();
                                if (val == null) {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                                } else {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                                }

                                taxKeys.add(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    invEntity.setTotalNoTax(invEntity.getTotalNoTax().subtract(exciseAmount).subtract(exciseCessAmount));
                }
            }

            // A stored total quantity above zero wins and is always shown, rounded to two places
            // with its unit on the next line, e.g. '12.50' then 'kg'; otherwise the summed line
            // quantities are shown only when every line shares one unit.
            if (totalQuantity != null && totalQuantity.compareTo(BigDecimal.ZERO) > 0) {
                String totalUom = (totalMeasuringUnit == null || "".equals(totalMeasuringUnit.trim())) ? ""
                        : "\n" + totalMeasuringUnit.trim();
                params.put("total_qty", totalQuantity.setScale(2, RoundingMode.HALF_UP).toString() + totalUom);
                params.put("show_qty_total", true);
            } else {
                params.put("total_qty", qtyItems.toString());
                params.put("show_qty_total", compare == 1);
            }

            // totalWith starts from the stored tax, loses the line discounts and gains excise;
            // together with totalNoTax it forms the base of the extra discount.
            BigDecimal totalWith = totalTax;

            // With any line discount the reserved 'Discount' entry is filled at the flag's
            // decimals and, in GST mode, 'Total After Discount' becomes totalNoTax minus the
            // discount; with none, both reserved entries are removed.
            if (discountAmountTotal.compareTo(BigDecimal.ZERO) != 0) {
                taxes.put("Discount", discountAmountTotal.setScale(getFlag().getDecimals(), BigDecimal.ROUND_HALF_UP));
                totalWith = totalWith.subtract(discountAmountTotal);
                if( "true".equals(Common.config.getFlag("gst_activated")) && gstType != null ) {
                    taxes.put(totalAfterDiscount, totalNoTax.subtract(discountAmountTotal).setScale(2, RoundingMode.HALF_UP));
                }
            } else {
                taxes.remove("Discount");
                taxes.remove(totalAfterDiscount);
            }

            // Taxable value after line discounts, always two places, e.g. 1000 minus 20 gives
            // 980.00.
            params.put("total_before_tax", totalNoTax.subtract(discountAmountTotal).setScale(2, RoundingMode.HALF_UP).toString());

            /**
             * put shipping expenses either in a separate line or in the taxes
             * list (to add to the final sum) if there is a valid price
             * associated with the shipping
             */
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            BigDecimal shipTotalAmount = BigDecimal.ZERO;
            BigDecimal shipPrice = BigDecimal.ZERO;

            // Shipping comes only from the flag's price. In GST mode it gets its own row with rate
            // and tax split; in classic mode it becomes a plain summary line.
            if (showShipping) {
                String shippingLabel = getFlag().getShippingLabel();

                if (getFlag().getShippingPrice() != null) {
                    shipPrice = getFlag().getShippingPrice();
                }

                if( "true".equals(Common.config.getFlag("gst_activated")) && gstType != null ) {
                    params.put("show_shipping_row", true);
                    params.put("shipping_row_label", shippingLabel);
                    params.put("shipping_row_price", shipPrice.setScale(2, RoundingMode.HALF_UP).toString());

                    StringBuilder rateSb = new StringBuilder();

                    BigDecimal shipTaxPercent = BigDecimal.ZERO;
                    if (!"Export under Bond/LUT".equals(exchangeExportType)) {
                        rateSb.append("@");
                        if (shippingTax != null) {
                            shipTaxPercent = shippingTax.getTaxPercentage();
                            if (shipTaxPercent.setScale(2, RoundingMode.HALF_UP).compareTo(new BigDecimal("0.1")) != 0) {
                                rateSb.append(shipTaxPercent.setScale(0, RoundingMode.HALF_UP).toString());
                            } else {
                                rateSb.append(shipTaxPercent.toString());
                            }

                            if (flag.isInclusiveTax()) {
                                // With inclusive tax the price is split into value and tax: 118 at
                                // 18% gives 118 x 100 / 118 = 100.00 and 118 x 18 / 118 = 18.00.
                                // Exclusive tax is added on top: 100 at 18% gives 18.
                                BigDecimal valueExclusiveTax = shipPrice.multiply(HUNDRED).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                                shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);

                                shipPrice = valueExclusiveTax;
                                params.put("shipping_row_price", shipPrice.setScale(2, RoundingMode.HALF_UP).toString());
                            } else {
                                shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED);
                            }
                        } else {
                            // Without a shipping tax the rate shows '@0%' and the tax stays 0;
                            // under Bond/LUT the rate text stays empty.
                            rateSb.append("0");
                        }
                        rateSb.append("%");
                    }

                    params.put("ship_row_rate", rateSb.toString());

                    if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                        shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
                    }

                    BigDecimal valueCGst = BigDecimal.ZERO;
                    BigDecimal valueSGst = BigDecimal.ZERO;
                    BigDecimal valueIGst = BigDecimal.ZERO;

                    if (sameState) {
                        valueCGst = shipTaxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                        valueSGst = shipTaxValue.divide(TWO, 2, RoundingMode.HALF_UP);

                        // With split CGST on exclusive tax, the shipping tax is rebuilt from its
                        // rounded halves: 50.05 at 18% gives 9.009, halves of 4.50 each, so 9.00.
                        if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                            shipTaxValue = valueCGst.add(valueSGst).setScale(2, RoundingMode.HALF_UP);
                        }

                        cgstTotal = cgstTotal.add(valueCGst);
                        sgstTotal = sgstTotal.add(valueSGst);
                    } else {
                        valueIGst = shipTaxValue.setScale(2, RoundingMode.HALF_UP);

                        igstTotal = igstTotal.add(valueIGst);
                    }

                    params.put("shipping_row_cgst", valueCGst.toString());
                    params.put("shipping_row_sgst", valueSGst.toString());
                    params.put("shipping_row_igst", valueIGst.toString());

                    // The shipping amount leaves tax out under reverse charge or 'Export with
                    // IGST', as the line amounts do.
                    shipTotalAmount = shipPrice.add(!reverseCharges && !"Export with IGST".equals(exchangeExportType) ? shipTaxValue : BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);

                    BigDecimal shipTotalAmountCurr = BigDecimal.ZERO;

                    if (multiCurrency) {
                        shipTotalAmountCurr = shipTotalAmount.divide(exchangeRate, 2, RoundingMode.HALF_UP);
                    }

                    params.put("shipping_row_amount_curr", shipTotalAmountCurr.toString());
                    params.put("shipping_row_amount", shipTotalAmount.toString());
                } else {
                    params.put("show_shipping_row", false);
                    // Classic invoices print shipping as a summary line carrying the flag's price,
                    // without tax.
                    taxes.put(shippingLabel, shipPrice);
                }
            } else {
                params.put("show_shipping_row", false);

            }

            // Now that the shipping tax has been added, the CGST, SGST and IGST totals are rounded
            // to general precision for the report.
            params.put("cgst_total", cgstTotal.setScale(generalPrecision, RoundingMode.HALF_UP).toString());
            params.put("sgst_total", sgstTotal.setScale(generalPrecision, RoundingMode.HALF_UP).toString());
            params.put("igst_total", igstTotal.setScale(generalPrecision, RoundingMode.HALF_UP).toString());

            cessGstTotal = cessGstTotal.setScale(2, RoundingMode.HALF_UP);
            params.put("cess_total", cessGstTotal.toString());
            // Excise fills its reserved line and raises totalWith; excise cess does the same only
            // when positive, otherwise its reserved line is removed.
            if (type.equals("e")) {
                taxes.put("Excise Duty (" + excisePercentage.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP).toPlainString() + "%)", exciseTotal.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP));
                totalWith = totalWith.add(exciseTotal);

                int compared = exciseCessTotal.compareTo(BigDecimal.ZERO);
                if (compared > 0) {
                    totalWith = totalWith.add(exciseCessTotal);
                    taxes.put("Cess (" + exciseCessPrecentage.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP).toPlainString() + "%)", exciseCessTotal.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP));
                } else {
                    taxes.remove("Cess (" + exciseCessPrecentage.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP).toPlainString() + "%)");
                }
            }

            // Extra discount
            try {
                // Extra discount is its rate applied to totalWith plus totalNoTax, stored as a
                // positive amount: 5% of 180 + 1000 gives 59.00. A null discount throws inside the
                // try and simply leaves the line out.
                BigDecimal discountValue = discount.divide(HUNDRED);
                discountValue = discountValue
                        .multiply(totalWith.add(totalNoTax))
                        .multiply(new BigDecimal(-1));
                taxes.put("Extra Discount (" + discount + "%)", discountValue.negate());
            } catch (Exception e) {
            }

            if( "true".equals(Common.config.getFlag("gst_activated")) && gstType != null ) {
                // In GST mode the per-rate entries in taxKeys are summed with the shipping tax
                // into the single reserved total line and removed, so no per-rate line prints.
                // Total, cess and flood cess lines remain only when positive and the flag shows
                // total tax; otherwise their reserved entries are removed.
                BigDecimal ttax = shipTaxValue;
                for (String key : taxKeys) {
                    BigDecimal t = taxes.get(key);
                    ttax = ttax.add(t);
                    taxes.remove(key);
                }

                if (ttax.compareTo(BigDecimal.ZERO) > 0 && flag.isShowTotalTax()) {
                    if(reverseCharges) {
                        taxes.put("Tax Under Reverse Charge", ttax);
                    } else {
                        taxes.put("Total Tax Amount", ttax);
                    }
                } else {
                    if(reverseCharges) {
                        taxes.remove("Tax Under Reverse Charge");
                    } else {
                        taxes.remove("Total Tax Amount");
                    }
                }
                // Total cess amount
                if (cessGstTotal.compareTo(BigDecimal.ZERO) > 0 && flag.isShowTotalTax()) {
                    taxes.put("Total Cess Amount", cessGstTotal);
                } else {
                    taxes.remove("Total Cess Amount");
                }

                if (keralaCessTotal.compareTo(BigDecimal.ZERO) > 0 && flag.isShowTotalTax()) {
                    taxes.put("Kerala Flood Cess 1%", keralaCessTotal);
                } else {
                    taxes.remove("Kerala Flood Cess 1%");
                }
                
                // Withholding base is the taxable value after discounts, less the shipping price;
                // type 2 also adds the tax and takes off the shipping tax. Example: 10000 at 1%
                // gives 100.00. getTaxSources repeats this calculation.
                if(taxSourceEnabled && taxSource.compareTo(BigDecimal.ZERO) > 0){
                    
                    BigDecimal totalValueForCalcTaxSource = totalNoTax.subtract(discountAmountTotal).subtract(shipPrice);
                    
                    if(taxSourceType == 2){
                        totalValueForCalcTaxSource = totalValueForCalcTaxSource.add(totalTax).subtract(shipTaxValue);
                    }
                    BigDecimal taxSourceTotalValue = totalValueForCalcTaxSource.setScale(2, RoundingMode.HALF_UP).multiply(taxSource).divide(HUNDRED, generalPrecision, RoundingMode.HALF_UP);
                    taxes.put(taxSourceLabel, taxSourceTotalValue);
                } else {
                    taxes.remove(taxSourceLabel);
                }

                // Amount total is the taxable value after discounts plus the stored tax, at
                // general precision.
                BigDecimal amountTotal = totalNoTax.subtract(discountAmountTotal);

                amountTotal = amountTotal.add(totalTax).setScale(generalPrecision, RoundingMode.HALF_UP);

                params.put("amount_total", amountTotal.toString());
            }

            BigDecimal creditNoteTotal = BigDecimal.ZERO;

            // Credit notes count only when their status is 0 or 4 and they are not deleted; their
            // sum prints as 'Credited'.
            if (creditNotes != null) {
                for (CreditNoteEntity credit : creditNotes) {
                    if ((0 == credit.getStatus() || 4 == credit.getStatus())
                            && "n".equals(credit.getDeleted())) {
                        creditNoteTotal = creditNoteTotal.add(credit.getTotalAll());
                    }
                }
            }

            creditNoteTotal = creditNoteTotal.setScale(generalPrecision, RoundingMode.HALF_UP);

            if (creditNoteTotal.compareTo(BigDecimal.ZERO) > 0) {
                taxes.put("Credited", creditNoteTotal);
            }

            StringBuilder sbTaxes = new StringBuilder();
            StringBuilder sbValues = new StringBuilder();

            // Labels and values are built as two parallel newline-separated strings; a label
            // containing 'None' is skipped in both. Discount, extra discount, credit and a TDS
            // line print with '(-) ', e.g. '(-) 20.00'; the known totals get '#cur_sym# ' when the
            // flag shows the total before tax.
            for (String key : taxes.keySet()) {
                if (key != null && !key.contains("None")) {
                    if (sbTaxes.length() > 0) {
                        sbTaxes.append("\n");
                    }
                    sbTaxes.append(key);

                    if (sbValues.length() > 0) {
                        sbValues.append("\n");
                    }

                    if (!key.equals("Discount") && !key.contains("Extra Discount") && !key.equals("Credited") && !(key.equals(taxSourceLabel) && tds)) {
                        String taxValue = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(taxes.get(key).setScale(generalPrecision, RoundingMode.HALF_UP)));
                        if(KNOWN_TAX_LABELS.contains(key) && flag.isShowTotalBeforeTax()) {
                           taxValue = "#cur_sym# " + taxValue;
                        }
                        sbValues.append(taxValue);
                    } else {
                        sbValues.append("(-) ").append(SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(taxes.get(key).setScale(generalPrecision, RoundingMode.HALF_UP))));

                    }
                }
            }

            // Rounded-off shows how far the whole-number total is from the exact total after
            // credits: 1234.56 gives 1235 - 1234.56 = 0.44, and 1234.40 gives 1234 - 1234.40,
            // printed '(-) 0.40'.
            if (totalWithoutDecimals) {
                BigDecimal totalRounded = totalAll.subtract(creditNoteTotal).setScale(totalPrecision, RoundingMode.HALF_UP);
                BigDecimal totalGeneral = totalAll.subtract(creditNoteTotal).setScale(generalPrecision, RoundingMode.HALF_UP);
                BigDecimal roundedOffValue = totalRounded.subtract(totalGeneral).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
                String roundedOffString = "";

                if (BigDecimal.ZERO.compareTo(roundedOffValue) > 0) {
                    roundedOffString += "(-) ";
                    roundedOffValue = roundedOffValue.negate();
                }

                roundedOffString += SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(roundedOffValue));

                params.put("bottom_rounded_off_txt", "Rounded off");
                params.put("bottom_rounded_off", roundedOffString);
            } else {
                params.put("bottom_rounded_off_txt", null);
            }

            BigDecimal advance;

            // The advance comes from the pending payment only for an unsaved fresh invoice whose
            // payment is an advance; otherwise stored advances for the replaced invoice or this id
            // are summed.
            if (formerId == 0 && id == 0 && payment != null && payment.isAdvance()) {
                advance = payment.getAmount().setScale(generalPrecision, RoundingMode.HALF_UP);
            } else {
                advance = InvoicePayment.sumAdvancePaid(connectionSource, (formerId != 0) ? formerId : id, generalPrecision);
            }

            if (advance.compareTo(BigDecimal.ZERO) > 0) {
                String advancePayment = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(advance));

                params.put("bottom_advance_payment_txt", "Advance Payment");
                params.put("bottom_advance_payment", "(-) " + advancePayment);
            } else {
                params.put("bottom_advance_payment_txt", null);
            }

            // 'Amount Received' appears only when the flag asks for it and something has been
            // paid, using the paid amount from the amount-due calculation.
            if (flag.isShowNetReceived() && totalPaid.compareTo(BigDecimal.ZERO) > 0) {
                String amountReceived = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(totalPaid));

                params.put("bottom_amount_received_txt", "Amount Received");
                params.put("bottom_amount_received", "(-) " + amountReceived);
            } else {
                params.put("bottom_amount_received_txt", null);
            }

            params.put("bottom_txt_total_tax", sbTaxes.toString());
            
            if( "true".equals(Common.config.getFlag("gst_activated")) && gstType != null ) {
                // With no summary lines the subtotal is blanked too; in GST mode only when the
                // flag does not show the total before tax.
                if(sbTaxes.toString().isEmpty() && !flag.isShowTotalBeforeTax()) {
                    params.put("bottom_txt_subtotal", "");
                    params.put("bottom_subtotal", "");
                }
            } else {
                if(sbTaxes.toString().isEmpty()) {
                    params.put("bottom_txt_subtotal", "");
                    params.put("bottom_subtotal", "");
                }
            }
            
            params.put("bottom_tax", sbValues.toString());
        } else {
            params.put("bottom_tax", "");
        }

        // Grand total uses total precision, while the second-currency amount_total uses general
        // precision; neither subtracts credit notes.
        if (totalAll != null) {
            BigDecimal amountTotal = totalAll.setScale(generalPrecision, RoundingMode.HALF_UP);

            String t = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfTotal.format(totalAll.setScale(totalPrecision, RoundingMode.HALF_UP)));
            params.put("bottom_total_document", t);

            // Amounts in words never use more than two decimals, so with four configured decimals
            // the total is rounded to two before conversion.
            int wordPrecision = Math.min(totalPrecision, 2);

            if (multiCurrency) {
                params.put("second_currency_symbol", exchangeCurrency.getSymbol());
                params.put("second_currency", exchangeCurrency.getCurrencySymbol());

                BigDecimal amountTotalInCurrency = amountTotal.divide(exchangeRate, generalPrecision, RoundingMode.HALF_UP);

                params.put("amount_total_currency", amountTotalInCurrency.toString());

                BigDecimal totalInCurrency = totalAll.divide(exchangeRate, totalPrecision, RoundingMode.HALF_UP);
                String totalInCurrencyStr = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfTotal.format(totalInCurrency));
                
                params.put("bottom_currency_total_document", totalInCurrencyStr);

                String plainTotalInCurrency = totalInCurrency.setScale(wordPrecision, RoundingMode.HALF_UP).toPlainString();

                params.put("bottom_string_currency_total_document", SBStringUtils.toCurrencyWords(getFlag().isIndianFormat(), plainTotalInCurrency, exchangeCurrency.getCurrencySymbol(), totalWithoutDecimals));
            } else {
                params.put("second_currency_symbol", null);
                params.put("second_currency", null);
                params.put("bottom_string_currency_total_document", null);
                params.put("bottom_currency_total_document", null);
            }

            if (totalInWords) {
                String total = totalAll.setScale(wordPrecision, RoundingMode.HALF_UP).toPlainString();
                params.put("bottom_string_total_document", SBStringUtils.toCurrencyWords(getFlag().isIndianFormat(), total, cd.getCurrency().getCurrencySymbol(), totalWithoutDecimals));
            } else {
                params.put("bottom_string_total_document", "");
            }
        } else {
            params.put("bottom_total_document", "");
            params.put("bottom_string_total_document", "");
        }

        // In GST mode the subtotal, tax summary and rounded-off line are merged, newline-separated
        // and in that order, into the subtotal caption and value, so 'Total before tax' and 'Total
        // Tax Amount' become one two-line block.
        if( "true".equals(Common.config.getFlag("gst_activated")) && gstType != null ) {
            StringBuilder subTxt = new StringBuilder();
            StringBuilder sub = new StringBuilder();
            String subtotalTxt = (String) params.get("bottom_txt_subtotal");
            String subtotal = (String) params.get("bottom_subtotal");

            boolean subTotalProvided = false;

            if (!subtotalTxt.isEmpty()) {
                subTxt.append(subtotalTxt);
                sub.append(subtotal);
                subTotalProvided = true;
            }

            String totalTxt = (String) params.get("bottom_txt_total_tax");
            String total = (String) params.get("bottom_tax");

            boolean totalTaxProvided = false;

            if (!totalTxt.isEmpty()) {
                if (subTotalProvided) {
                    subTxt.append("\n");
                    sub.append("\n");
                }
                subTxt.append(totalTxt);
                sub.append(total);
                totalTaxProvided = true;
            }

            Object rofObjTxt = params.get("bottom_rounded_off_txt");
            Object rofObj = params.get("bottom_rounded_off");

            if (rofObjTxt != null && rofObj != null) {
                String roundOffTxt = (String) rofObjTxt;
                String roundOff = (String) rofObj;

                if (!roundOffTxt.isEmpty()) {
                    if (subTotalProvided || totalTaxProvided) {
                        subTxt.append("\n");
                        sub.append("\n");
                    }
                    subTxt.append(roundOffTxt);
                    sub.append(roundOff);
                }
            }

            params.put("bottom_txt_subtotal", subTxt.toString());
            params.put("bottom_subtotal", sub.toString());
        }

        // Excise invoices show the excise total in words above the signature caption, separated by
        // a blank line only when the signature is shown.
        String exAmount = "";
        if (type.equals("e")) {
            String total = exciseTotal.setScale(totalPrecision, RoundingMode.HALF_UP).toPlainString();
            exAmount = SBStringUtils.toCurrencyWords(getFlag().isIndianFormat(), total, cd.getCurrency().getCurrencySymbol(), false);
            exAmount = "Excise Duty: " + exAmount + (showSignature ? "\n\n" : "");
        }
        exciseTotal = BigDecimal.ZERO;
        params.put("bottom_txt_signature", showSignature ? exAmount + "Authorized Signatory" : exAmount);

        params.put("pay_link", "");
        // With a PayPal link the checkout URL carries the pay email, the company currency code
        // (USD when none is set), the total and an item name such as 'Invoice 42'; when the flag
        // replaces PayPal, the pay email itself becomes the link.
        if (isPayOnline) {
            String currency = "USD";
            if (cd.getCurrency() != null) {
                currency = getCompanyDetails().getCurrency().getCurrencySymbol();
            }
            String link = "";
            if (!replacePaypal) {
                link = PayPalUtilities.buildCheckoutUrl(getPayEmail(), currency, getTotalAll(), capitalize(getDocumentTypeName()) + " " + getNumber());
            } else {
                link = getPayEmail();
            }
            params.put("pay_link", link);

            params.put("pay_text", replacePaypal ? "Pay Online Now" : "Pay Now with PayPal");
        }

        // Always true for invoices; the parameter is still put so the template receives it.
        params.put("show_dn_amount_column", true);

        /**
         * Populate transport labels
         *
         * NOTE: Transport labels will be used in the report to show/hide "Shipment Details"
         * section. We also show this section for shipping method
         */
        if (transportUsed) {
            // Each transport detail fills its own parameter and is also appended to one
            // comma-separated summary line, e.g. 'EWB No: 123, Vehicle No: V1'; provided records
            // whether any detail was present.
            params.put("show_transport_labels", true);

            StringBuilder sbLong = new StringBuilder(); // The string that shows the list of all transport information labels {eg e-sugam no, LR no, delivery note number, vehicle number} in a single line
            boolean provided = false;

            if (esugam != null && !"".equals(esugam)) {
                String esugamLabelTxt = ESUGAM_LABELS[esugamLabel];

                params.put("transport_esugam_label", esugamLabelTxt + ": ");
                params.put("transport_esugam", esugam);
                sbLong.append(esugamLabelTxt).append(": ").append(esugam);
                provided = true;
            } else {
                params.put("transport_esugam", "");
            }

            if (lrNumber != null
                    && !"".equals(lrNumber)) {
                String lrLabelTxt = LR_LABELS[lrLabel];

                params.put("transport_lr_no", lrLabelTxt + ": " + lrNumber);
                if (provided) {
                    sbLong.append(", ");
                }
                sbLong.append(lrLabelTxt).append(": ").append(lrNumber);

                provided = true;
            } else {
                params.put("transport_lr_no", "");
            }

            if (deliveryNote != null
                    && !"".equals(deliveryNote)) {
                params.put("transport_delivery_note", deliveryNote);
                if (provided) {
                    sbLong.append(", ");
                }
                sbLong.append("Delivery Note: ").append(deliveryNote);
                provided = true;
            } else {
                params.put("transport_delivery_note", "");
            }

            if (vehicleNumber != null && !"".equals(vehicleNumber)) {
                params.put("transport_vehicle_no", vehicleNumber);
                if (provided) {
                    sbLong.append(", ");
                }
                sbLong.append("Vehicle No: ").append(vehicleNumber);
                provided = true;
            } else {
                params.put("transport_vehicle_no", "");
            }

            // In GST mode shipping method and transporter details join the summary line and also
            // form a multi-line text, each line ending in a newline except the GSTIN; classic
            // invoices get only the bare shipping method.
            if( "true".equals(Common.config.getFlag("gst_activated")) && gstType != null ) {
                StringBuilder sm = new StringBuilder();

                if (shippingMethod != null && !"".equals(shippingMethod)) {
                    if (provided) {
                        sbLong.append(", ");
                    }
                    sbLong.append("Ship. Method: ").append(shippingMethod);
                    sm.append("Ship. Method: ").append(shippingMethod).append("\n");
                    provided = true;
                }

                if (transporterName != null && !"".equals(transporterName)) {
                    if (provided) {
                        sbLong.append(", ");
                    }
                    sbLong.append("Transp. Name: ").append(transporterName);
                    sm.append("Transp. Name: ").append(transporterName).append("\n");
                    provided = true;
                }

                if (transporterId != null && !"".equals(transporterId)) {
                    if (provided) {
                        sbLong.append(", ");
                    }
                    sbLong.append("Transp. ID: ").append(transporterId);
                    sm.append("Transp. ID: ").append(transporterId).append("\n");
                    provided = true;
                }

                if (transporterGstin != null && !"".equals(transporterGstin)) {
                    if (provided) {
                        sbLong.append(", ");
                    }
                    sbLong.append("Transp. GSTIN No: ").append(transporterGstin);
                    sm.append("Transp. GSTIN No: ").append(transporterGstin);
                    provided = true;
                }

                params.put("transporter_labels_long", sbLong.toString());
                params.put("transport_ship_method", sm.toString());
            } else {
                // The single-line summary is put only in GST mode; classic invoices rely on the
                // separate fields.
                if (shippingMethod != null && !"".equals(shippingMethod)) {
                    params.put("transport_ship_method", shippingMethod);
                    provided = true;
                } else {
                    params.put("transport_ship_method", "");
                }
            }

            params.put("transport_labels_provided", provided);
        } else {
            params.put("show_transport_labels", false);
            params.put("transport_labels_provided", false);
        }
        return params;
    }

    /**
     * Same composition as the printed number: prefix and separator when the flag uses prefixes,
     * then the number, then '-' and any second number. flag must be set.
     */
    public String getFullNumber() {
        StringBuilder invoiceNumber = new StringBuilder();
        if (this.flag.isDocumentPrefix()) {
            if (this.numberPrefix != null && this.numberPrefix.length() > 0) {
                invoiceNumber.append(this.numberPrefix);
            }
            if (this.flag.getPrefixSeparator() != null) {
                invoiceNumber.append(this.flag.getPrefixSeparator());
            }
        }
        invoiceNumber.append(this.number);
        if (this.secondNumber != null && this.secondNumber.length() > 0) {
            invoiceNumber.append("-");
            invoiceNumber.append(this.secondNumber);
        }
        return invoiceNumber.toString();
    }

    /**
      * Invoice amount balance.
      * @param exceptInvoicePaymentId id of invoice payment to ignore
      * @return amount in money
      */
    public BigDecimal getAmountDue(int exceptInvoicePaymentId) {
        // Re-reads the invoice's total and the sum of its non-deleted payments, leaving out the
        // given payment id. A deleted or cancelled invoice returns no row, and the result then
        // stays 0, as on any error.
        BigDecimal amountDue = BigDecimal.ZERO;
        try {
            Dao<InvoiceEntity, Integer> dao =
                    DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
            StringBuilder query = new StringBuilder();
            query
                    .append("SELECT i.id, i.total_all, (SELECT SUM(amount) FROM invoice_payments ip WHERE ip.invoice_id=i.id AND ip.deleted='n'")
                    .append(" AND ip.id!=").append(exceptInvoicePaymentId).append(") paid_amount")
                    .append(", f.total_without_decimals FROM invoices i INNER JOIN flags f ON f.id=i.flag_id WHERE i.deleted='n' AND i.cancelled=0 AND ")
                    .append("i.id=").append(this.id);
            GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString());
            List<String[]> results = queryRaw.getResults();
            for (String[] row : results) {
                try {
                    BigDecimal ta = new BigDecimal((row[1] != null) ? row[1] : "0");
                    BigDecimal paid = new BigDecimal((row[2] != null) ? row[2] : "0");
                    // '1' in the flag's total_without_decimals column rounds the total to a whole
                    // number before payments are subtracted: 999.60 becomes 1000, and with 400
                    // paid the result is 600.
                    boolean roundedOff = "1".equals(row[3]);
                    BigDecimal generalTotalAll = ta.setScale(roundedOff ? 0 : 2, RoundingMode.HALF_UP);
                    amountDue = generalTotalAll.subtract(paid);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return amountDue;
    }

    /**
     * Returns the withholding amount as [TDS, TCS]: type 0 fills index 0, any other type index 1,
     * and the other stays 0. Shipping is treated as in getJasperParams, but only when the flag
     * shows shipping and has a price, and the discount comes from getTotalDiscountGst.
     */
    public BigDecimal[] getTaxSources() {
        BigDecimal[] taxSources = {BigDecimal.ZERO, BigDecimal.ZERO};

        BigDecimal shipPrice = BigDecimal.ZERO;
        BigDecimal shipTaxValue = BigDecimal.ZERO;

        if (this.flag.isShowShipping() && this.flag.getShippingPrice() != null) {
            shipPrice = this.flag.getShippingPrice();
            if ("true".equals(Common.config.getFlag("gst_activated")) && this.gstType != null) {
                BigDecimal shipTaxPercent = BigDecimal.ZERO;
                if (!"Export under Bond/LUT".equals(this.exchangeExportType) && this.shippingTax != null) {
                    shipTaxPercent = this.shippingTax.getTaxPercentage();
                    if (this.flag.isInclusiveTax()) {
                        BigDecimal valueExclusiveTax = shipPrice.multiply(HUNDRED).divide(
                                HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                        shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(
                                HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                        shipPrice = valueExclusiveTax;
                    } else {
                        shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED);
                    }
                }
                if (!this.flag.isSplitCalcCgst() || this.flag.isInclusiveTax()) {
                    shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
                }
            }
        }


        // Same base as the summary line in getJasperParams: taxable value after discounts less
        // shipping, with type 2 adding the tax less the shipping tax; 10000 at 1% gives 100.00.
        if (taxSourceEnabled && this.taxSource.compareTo(BigDecimal.ZERO) > 0) {
            int generalPrecision = this.flag == null ? 2 : this.flag.getDecimals().intValue();

            BigDecimal discountAmountTotal = getTotalDiscountGst();
            BigDecimal totalValueForCalcTaxSource = this.totalNoTax.subtract(discountAmountTotal)
                    .subtract(shipPrice);

            if (this.taxSourceType.intValue() == 2) {
                totalValueForCalcTaxSource = totalValueForCalcTaxSource.add(this.totalTax)
                        .subtract(shipTaxValue);
            }

            if (this.taxSourceType.intValue() == 0) {
                taxSources[0] = totalValueForCalcTaxSource.setScale(2, RoundingMode.HALF_UP)
                        .multiply(this.taxSource).divide(HUNDRED,
                                generalPrecision, RoundingMode.HALF_UP);
            } else {
                taxSources[1] = totalValueForCalcTaxSource.setScale(2, RoundingMode.HALF_UP)
                        .multiply(this.taxSource).divide(HUNDRED,
                                generalPrecision, RoundingMode.HALF_UP);
            }
        }

        return taxSources;
    }

    /**
     * Counts non-deleted, non-cancelled invoices whose rounded total exceeds the sum of their
     * non-deleted payments: 500.40 with whole-number totals rounds to 500, so a 500 payment makes
     * it paid. Errors on a row or the query are printed and skipped.
     */
    public static int getUnpaidInvoicesCount() {
        int result = 0;
        try {
            Dao<InvoiceEntity, Integer> dao =
                    DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
            Calendar calendar = Calendar.getInstance();
            // today is read before the calendar is moved back, so it keeps the current date as the
            // end of the range.
            Date today = calendar.getTime();
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            StringBuilder query = new StringBuilder();
            query.append("SELECT i.id, i.total_all, (SELECT SUM(amount) FROM invoice_payments ip WHERE ip.invoice_id=i.id AND ip.deleted='n') paid_amount, f.total_without_decimals FROM invoices i INNER JOIN flags f ON f.id=i.flag_id WHERE i.deleted='n' AND i.cancelled=0");

            // With fiscal years ending but no fiscal date, only invoices without a fiscal year
            // count; with a date, only the current year's label; without fiscal years, only issue
            // dates in a range ending today.
            if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
                query.append(" AND i.fiscal_year IS NULL");
            } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
                String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
                query.append(" AND i.fiscal_year = '").append(currentFiscalYear).append("'");
            } else {
                calendar.set(Calendar.MONTH, -4);
                Date startDate = calendar.getTime();
                query.append(" AND i.issue_date BETWEEN '")
                        .append(SBConstants.shortDateFormat.format(startDate)).append("' AND '")
                        .append(SBConstants.shortDateFormat.format(today)).append("'");
            }

            GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString());
            List<String[]> results = queryRaw.getResults();
            for (String[] row : results) {
                try {
                    BigDecimal totalAll = new BigDecimal((row[1] != null) ? row[1] : "0");
                    BigDecimal paid = new BigDecimal((row[2] != null) ? row[2] : "0");
                    boolean roundedOff = "1".equals(row[3]);
                    if (totalAll.setScale(roundedOff ? 0 : 2, RoundingMode.HALF_UP).compareTo(paid) > 0) {
                        result++;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Builds item records for the report and decides the optional columns. The cess column appears
     * once any line has a positive cess, and the discount column only for a line that has both a
     * positive cess and a positive discount. Without cess the discount column follows the flag and
     * the value column always shows; with cess but no such line, the discount slot is relabelled
     * 'Cess'.
     */
    public JRItemsConfig getItemsConfig() {
        JRItemsConfig config = new JRItemsConfig();
        boolean valueWithTax = false;
        if (this.getFlag() != null) {
            valueWithTax = this.getFlag().getValueWithTax();
        }
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(this.getFlag() == null ? 2 : this.getFlag().getDecimals().intValue());
        nf.setMaximumFractionDigits(this.getFlag() == null ? 2 : this.getFlag().getDecimals().intValue());

        int no = 1;
        boolean sameState = isSameState();
        if (valueWithTax && (this.reverseCharges || "Export with IGST".equals(this.exchangeExportType))) {
            valueWithTax = false;
        }

        boolean showQuantityColumn = !this.getFlag().isReplaceQuantity();
        boolean showPriceColumn = this.getFlag().isShowUPColumn();
        boolean multiCurrency = this.exchangeCurrency != null &&
                !"INR".equals(this.exchangeCurrency.getCurrencySymbol()) && this.exchangeRate != null;

        boolean showDiscColumn = false;

        if (invoiceProducts != null) {
            for (InvoiceProductEntity product : invoiceProducts) {
                // buildItemRecord takes an InvoiceProductEntity, and the unsaved loop passes
                // InvoiceProduct values to it, so those are entities too.
                JRItemRecord record = buildItemRecord(no, showQuantityColumn, showPriceColumn, valueWithTax,
                        sameState, multiCurrency, nf, product);

                if (BigDecimal.ZERO.compareTo(record.getCess()) < 0) {
                    config.setShowCessColumn(true);
                    if (BigDecimal.ZERO.compareTo(record.getDisc()) < 0 && !showDiscColumn) {
                        showDiscColumn = true;
                    }
                }

                config.getRecords().add(record);
                no++;
            }
        } else if (lazyProducts != null) {
            for (InvoiceProduct product : lazyProducts) {
                JRItemRecord record = buildItemRecord(no, showQuantityColumn, showPriceColumn, valueWithTax,
                        sameState, multiCurrency, nf, product);

                if (BigDecimal.ZERO.compareTo(record.getCess()) < 0) {
                    config.setShowCessColumn(true);
                    if (BigDecimal.ZERO.compareTo(record.getDisc()) < 0 && !showDiscColumn) {
                        showDiscColumn = true;
                    }
                }

                config.getRecords().add(record);
                no++;
            }
        }

        // The value column is shown exactly when the discount column is not, until the adjustments
        // below.
        config.setShowDiscColumn(showDiscColumn);
        config.setShowValueColumn(!showDiscColumn);
        config.setDiscountColumnLabel(this.flag.getDiscountLabel());

        if (!config.isShowCessColumn()) {
            config.setShowDiscColumn(this.flag.isShowDiscountColumn());
            config.setShowValueColumn(true);
        } else if (!config.isShowDiscColumn()) {
            config.setDiscountColumnLabel("Cess");
        }

        return config;
    }

    /**
     * Fills one record from a line, formatted with the flag's decimals and grouping. Unlike
     * getDataForPrint, the same-state tax percent is the full rate while the two amounts are
     * halves: 18.05 at 18% gives 9.03, 9.03 and '18.00'. Other-state lines put IGST in the first
     * amount, '0' in the second, and the rate only when the tax is positive.
     */
    private JRItemRecord buildItemRecord(int no, boolean showQuantityColumn, boolean showPriceColumn,
                                                                              boolean valueWithTax, boolean sameState, boolean multiCurrency,
                                                                              NumberFormat nf, InvoiceProductEntity product) {
        if (product == null) {
            return null;
        }

        JRItemRecord record = new JRItemRecord(Integer.toString(no));

        boolean description = (product.getDescription() != null && !product.getDescription().isEmpty());
        String descriptionProduct = description ? product.getDescription().trim() : "";

        String hsn = null;

        if (CODE_S.equals(product.getType()) && product.getSac() != null &&
                !"".equals(product.getSac().trim())) {
            hsn = product.getSac();
        } else if ("p".equals(product.getType()) && product.getHsn() != null &&
                !"".equals(product.getHsn().trim())) {
            hsn = product.getHsn();
        }

        hsn = hsn == null ? "" : hsn;
        BigDecimal price = product.getPrice();
        BigDecimal disct = this.discountAll != null && !product.isUseInlineDiscount() ?
                this.discountAll : product.getDiscountPercentage();

        // With no discount and inclusive tax the rate shown is the tax-exclusive line value per
        // unit: 200.00 over 3 units gives 66.67.
        if (disct.compareTo(BigDecimal.ZERO) == 0 && this.flag.isInclusiveTax()) {
            price = product.getTotalNoTax().divide(product.getQuantity(), 2, RoundingMode.HALF_UP);
        }


        BigDecimal totalInr;
        if (valueWithTax) {
            totalInr = product.getTotalAll().setScale(2, RoundingMode.HALF_UP);
        } else {
            totalInr = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
        }

        String total = SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(),
                nf.format(totalInr));

        BigDecimal valueCGst = BigDecimal.ZERO;
        BigDecimal valueSGst = BigDecimal.ZERO;
        BigDecimal valueIGst = BigDecimal.ZERO;
        BigDecimal valueCess = BigDecimal.ZERO;
        BigDecimal percentIGst = BigDecimal.ZERO;

        BigDecimal taxValue = product.getTotalTax();
        if (!this.flag.isSplitCalcCgst() || this.flag.isInclusiveTax()) {
            taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
        }

        if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
            if (sameState) {
                valueCGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                valueSGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
            } else {
                valueIGst = taxValue.setScale(2, RoundingMode.HALF_UP);
                percentIGst = product.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
            }
        }

        if (this.showCess) {
            BigDecimal percentCess = product.getCessPercentage();
            if (BigDecimal.ZERO.compareTo(percentCess) < 0) {
                valueCess = ((product.getTotalNoTax().multiply(percentCess))
                        .divide(HUNDRED, 2, RoundingMode.HALF_UP));
            }
            if (product.getCessValue() != null &&
                    BigDecimal.ZERO.compareTo(product.getCessValue()) < 0) {
                valueCess = valueCess.add(product.getCessValue()).setScale(2, RoundingMode.HALF_UP);
            }
        }

        record.setCess(valueCess);
        record.setCessAmount(SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(),
                nf.format(valueCess)));
        record.setDescription(descriptionProduct);
        // Discount is a money amount here, the rate applied to gross price times quantity: 10% of
        // 50 x 4 gives 20.00.
        BigDecimal discountValue = disct.divide(HUNDRED).multiply(product.getPrice())
                .multiply(product.getQuantity());
        record.setDisc(discountValue);

        record.setDiscount(SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(),
                nf.format(discountValue)));
        record.setHsn(hsn);
        record.setItem(product.getName());
        record.setNo(Integer.toString(no));
        record.setQty(product.getQuantity().toPlainString());
        record.setRate(SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(),
                nf.format(price)));

        // Same-state lines show the full rate next to the two halves; other-state lines show the
        // IGST rate.
        if (sameState) {
            record.setTaxAmount1(SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(),
                    nf.format(valueCGst)));
            record.setTaxAmount2(SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(),
                    nf.format(valueSGst)));
            record.setTaxPercent(product.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP).toString());
        } else {
            record.setTaxAmount1(SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(),
                    nf.format(valueIGst)));
            record.setTaxAmount2("0");
            record.setTaxPercent(percentIGst.toString());
        }

        record.setTotal(total);
        record.setValue(SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(),
                nf.format(product.getTotalNoTax())));

        record.setUom((product.getMeasuringUnit() == null) ? "" : product.getMeasuringUnit());

        return record;
    }

    /**
      * Find biggest ID in invoices by type.
      * @param type invoice type
      * @return max ID
      */
    public static int getMaxIdByType(String type) {
        // MAX over non-deleted invoices of the type with the type bound as a parameter; MAX yields
        // a single null row when none match, which becomes 0. Errors are written to standard error
        // and also give 0.
        int maxId = 0;
        try {
            Dao<InvoiceEntity, Integer> dao =
                    DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
            //select max id
            GenericRawResults<String> rawResults = dao.queryRaw("SELECT MAX(id) FROM invoices " +
                    "WHERE deleted='n' AND type=?",
                    new RawRowMapper<String>() {
                        public String firstColumn(
                                String[] columnNames,
                                String[] resultColumns) {
                            return resultColumns[0];
                        }

                        public String mapRow(
                                String[] columnNames,
                                String[] resultColumns) throws SQLException {
                            return firstColumn(columnNames, resultColumns);
                        }
                    },
                    type
            );
            List<String> maxList = rawResults.getResults();
            if (maxList == null || maxList.isEmpty()) {
                return maxId;
            }
            return maxList.get(0) != null ? Integer.parseInt(maxList.get(0)) : 0;
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }
        return maxId;
    }

    /**
      * Client total outstanding.
      *
      * @return total
      */
    private BigDecimal getClientBalance() {
        // Hands the client id together with this id and formerId to
        // Client.computeOutstandingTotal; client must be set.
        return Client.computeOutstandingTotal(dao, this.client.getId(), this.id, this.formerId);
    }



    @Override
    public Integer getLayout() {
        return super.getLayout();
    }

    @Override
    public void setLayout(Integer layout) {
        super.setLayout(layout);
    }

    /**
     * Upper-cases only the first character, so 'invoice' becomes 'Invoice'; an empty string throws
     * StringIndexOutOfBoundsException.
     */
    String capitalize(String input) {
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }



    @Override
    public String getDocumentTypeName() {
        return INVOICE_KEY;
    }


    /**
     * The save folder lives in the shared config under invoices_save_path, so it is one setting
     * for every invoice, and the setter changes it for all of them.
     */
    @Override
    public String getSaveFilePath() {
        return Common.config.getFlag("invoices_save_path");
    }

    @Override
    public void setSaveFilePath(String path) {
        Common.config.setFlag("invoices_save_path", path);
    }

    @Override
    public int getClientId() {
        // client must be set; a missing client throws NullPointerException here.
        return this.client.getId();
    }

    @Override
    public String getColorText() {
        return this.color;
    }

    @Override
    public void setColorText(String color) {
        this.color = color;
    }

    public Estimate getEstimate() {
        return estimate;
    }

    public void setEstimate(Estimate estimate) {
        this.estimate = estimate;
    }

    @Override
    public String getPageSizeText() {
        // pageSize must be set before printing, since its format is read without a check.
        return this.pageSize.getFormat();
    }

    public Integer getFormerId() {
        return formerId;
    }

    public void setFormerId(Integer formerId) {
        this.formerId = formerId;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public void setInvoicePayment(InvoicePayment invoicePayment) {
        this.invoicePayment = invoicePayment;
    }

    @Override
    public String getDocumentLogo() {
        return this.logo;
    }

    @Override
    public void setDocumentLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public boolean isShowResend() {
        // True only while this invoice is replacing another one and has been sent; generate resets
        // formerId, so after saving it turns false.
        return this.formerId != 0 && this.sent;
    }

    @Override
    public boolean isGstModel() {
        // Only the invoice side of the GST test; the report methods also require the gst_activated
        // config flag.
        return this.gstType != null;
    }

    /**
     * Null-aware equality with the same result as Objects.equals: two nulls match, one null does
     * not.
     */
    private boolean isSameText(String first, String second) {
        if (first == null && second == null) {
            return true;
        }
        if (first == null && second != null) {
            return false;
        }
        if (first != null && second == null) {
            return false;
        }
        if (first.equals(second)) {
            return true;
        }
        return false;
    }

    /**
     * Line discounts use each line's own percentage and ignore the invoice-wide discount; the
     * extra discount rate is then applied to the taxable value after those discounts plus tax.
     * Example: line discounts 20, totalNoTax 1000, tax 180 and 5% give 20 + 5% of 1160 = 78.
     */
    public BigDecimal getTotalDiscount() {
        BigDecimal discountAmount = BigDecimal.ZERO;
        BigDecimal discountAmountTotal = BigDecimal.ZERO;


        if (invoiceProducts != null) {
            for (InvoiceProductEntity invEntity : invoiceProducts) {
                discountAmount = invEntity.getDiscountPercentage().divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                discountAmountTotal = discountAmountTotal.add(discountAmount);

            }
        } else if (lazyProducts != null) {
            for (InvoiceProduct invEntity : lazyProducts) {
                discountAmount = invEntity.getDiscountPercentage().divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                discountAmountTotal = discountAmountTotal.add(discountAmount);
            }
        }

        if (discount != null) {
            BigDecimal discountValue = discount.divide(HUNDRED);
            discountValue = discountValue.multiply(totalNoTax.subtract(discountAmountTotal).add(totalTax));
            discountValue = discountValue.add(discountAmountTotal);

            return discountValue;
        }
        return discountAmountTotal;
    }

    /**
     * Uses the invoice-wide discount unless a line keeps its own, the same rule as the summary in
     * getJasperParams, and leaves out the extra discount.
     */
    public BigDecimal getTotalDiscountGst() {
        BigDecimal discountAmount = BigDecimal.ZERO;
        BigDecimal discountAmountTotal = BigDecimal.ZERO;


        if (invoiceProducts != null) {
            for (InvoiceProductEntity invEntity : invoiceProducts) {
                if (this.discountAll != null && !invEntity.isUseInlineDiscount()) {
                    discountAmount = discountAll.divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                } else {
                    discountAmount = invEntity.getDiscountPercentage().divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                }

                discountAmountTotal = discountAmountTotal.add(discountAmount);
            }
        } else if (lazyProducts != null) {
            for (InvoiceProduct invEntity : lazyProducts) {
                if (this.discountAll != null && !invEntity.isUseInlineDiscount()) {
                    discountAmount = discountAll.divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                } else {
                    discountAmount = invEntity.getDiscountPercentage().divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                }

                discountAmountTotal = discountAmountTotal.add(discountAmount);
            }
        }

        return discountAmountTotal;
    }

    /**
     * Label for the withholding type: 0 'TDS', 1 'TCS', 2 'TCS 206C(1H)', anything else empty; a
     * null type throws on unboxing.
     */
    private String getTaxSourceLabel() {
        switch (this.taxSourceType) {
            case 0:
                return "TDS";
            case 1:
                return "TCS";
            case 2:
                return "TCS 206C(1H)";
            default:
                return "";
        }
    }

    /**
     * @return Invoice total[0] value and total[1] rounded value if
     * flag.isTotalWithoutDecimals
     */
    public BigDecimal[] getRecalculateTotals() {
        // Sums the persisted lines' taxable values and adds the flag's shipping price when
        // shipping is shown; unsaved lines and tax are not included. Example with 2 decimals:
        // 100.255 + 50 + 20 gives [170.26, 170] when totals are whole numbers.
        BigDecimal[] totals = new BigDecimal[2];
        BigDecimal totalnt = BigDecimal.ZERO;
        if (this.invoiceProducts != null) {
            for (InvoiceProductEntity invEntity : this.invoiceProducts) {
                totalnt = totalnt.add(invEntity.getTotalNoTax());
            }
        }
        if (this.flag.isShowShipping() && this.flag.getShippingPrice() != null) {
            totalnt = totalnt.add(this.flag.getShippingPrice());
        }
        boolean totalWithoutDecimals = this.flag.isTotalWithoutDecimals();
        int generalPrecision = this.flag == null ? 2 : this.flag.getDecimals().intValue();
        int totalPrecision = totalWithoutDecimals ? 0 : generalPrecision;
        totals[0] = totalnt.setScale(generalPrecision, RoundingMode.HALF_UP);
        totals[1] = totalnt.setScale(totalPrecision, RoundingMode.HALF_UP);
        return totals;
    }

    /**
     * Groups the invoice lines (and optionally the shipping charge) by tax percentage.
     */
    public Map<BigDecimal, Gstr1ReportRow> getGstr1ReportRows(boolean includeShippingCharges) {
        // Keys are the tax percentages as BigDecimal; a HashMap compares them with equals, which
        // includes scale, so 18 and 18.00 form separate rows. Each row adds up taxable value,
        // cess, tax, total, quantity and unit prices, so price is a sum of unit prices rather than
        // an average.
        Map<BigDecimal, Gstr1ReportRow> map = new HashMap<>();
        boolean sameState = isSameState();
        if (this.invoiceProducts != null) {
            for (InvoiceProductEntity product : this.invoiceProducts) {
                Gstr1ReportRow row = map.get(product.getTax().getTaxPercentage());
                if (row != null) {
                    row.value = row.value.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP)).setScale(2,
                            RoundingMode.HALF_UP);
                    if (this.showCess) {
                        BigDecimal cessAmount = BigDecimal.ZERO;
                        if (product.getCessPercentage() != null) {
                            cessAmount = product.getTotalNoTax().multiply(product.getCessPercentage())
                                    .divide(HUNDRED);
                        }
                        if (product.getCessValue() != null) {
                            cessAmount = cessAmount.add(product.getCessValue());
                        }
                        row.cess = row.cess.add(cessAmount.setScale(2, RoundingMode.HALF_UP));
                    }
                    // Tax per line: split CGST on exclusive tax rebuilds same-state tax from a
                    // rounded half (18.05 gives 18.06) and keeps other-state tax unrounded;
                    // otherwise it is rounded to two places.
                    BigDecimal taxValue = product.getTotalTax();
                    if (this.flag.isSplitCalcCgst() && !this.flag.isInclusiveTax()) {
                        if (sameState) {
                            BigDecimal valueCGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        }
                    } else {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }

                    // Row totals leave tax out under reverse charge or 'Export with IGST',
                    // matching the AMOUNT cell of getDataForPrint.
                    if (this.reverseCharges || "Export with IGST".equals(this.exchangeExportType)) {
                        row.total = row.total.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP))
                                .setScale(2, RoundingMode.HALF_UP);
                    } else {
                        row.total = row.total.add(
                                product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue))
                                .setScale(2, RoundingMode.HALF_UP);
                    }
                    row.taxValue = row.taxValue.add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    row.quantity = row.quantity.add(product.getQuantity());
                    // The per-row price adds the line's unit price, each rounded to two places.
                    row.price = row.price.add(product.getPrice().setScale(2, RoundingMode.HALF_UP)).setScale(2,
                            RoundingMode.HALF_UP);
                    map.put(product.getTax().getTaxPercentage(), row);
                } else {
                    row = new Gstr1ReportRow();
                    row.rate = product.getTax().getTaxPercentage();
                    row.value = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    if (this.showCess) {
                        BigDecimal cessAmount = BigDecimal.ZERO;
                        if (product.getCessPercentage() != null) {
                            cessAmount = product.getTotalNoTax().multiply(product.getCessPercentage())
                                    .divide(HUNDRED);
                        }
                        if (product.getCessValue() != null) {
                            cessAmount = cessAmount.add(product.getCessValue());
                        }
                        row.cess = cessAmount.setScale(2, RoundingMode.HALF_UP);
                    }
                    BigDecimal taxValue = product.getTotalTax();
                    if (this.flag.isSplitCalcCgst() && !this.flag.isInclusiveTax()) {
                        if (sameState) {
                            BigDecimal valueCGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        }
                    } else {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                    row.taxValue = taxValue;

                    if (this.reverseCharges || "Export with IGST".equals(this.exchangeExportType)) {
                        row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    } else {
                        row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue).setScale(2,
                                RoundingMode.HALF_UP);
                    }
                    row.price = product.getPrice().setScale(2, RoundingMode.HALF_UP);
                    row.quantity = product.getQuantity();
                    map.put(product.getTax().getTaxPercentage(), row);
                }
            }
        } else if (this.lazyProducts != null) {
            for (InvoiceProduct product : this.lazyProducts) {
                Gstr1ReportRow row = map.get(product.getTax().getTaxPercentage());
                if (row != null) {
                    row.value = row.value.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP)).setScale(2,
                            RoundingMode.HALF_UP);
                    if (this.showCess) {
                        BigDecimal cessAmount = BigDecimal.ZERO;
                        if (product.getCessPercentage() != null) {
                            cessAmount = product.getTotalNoTax().multiply(product.getCessPercentage())
                                    .divide(HUNDRED);
                        }
                        if (product.getCessValue() != null) {
                            cessAmount = cessAmount.add(product.getCessValue());
                        }
                        row.cess = row.cess.add(cessAmount.setScale(2, RoundingMode.HALF_UP));
                    }
                    BigDecimal taxValue = product.getTotalTax();
                    if (this.flag.isSplitCalcCgst() && !this.flag.isInclusiveTax()) {
                        if (sameState) {
                            BigDecimal valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        }
                    } else {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }

                    if (this.reverseCharges || "Export with IGST".equals(this.exchangeExportType)) {
                        row.total = row.total.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP))
                                .setScale(2, RoundingMode.HALF_UP);
                    } else {
                        row.total = row.total.add(
                                product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue))
                                .setScale(2, RoundingMode.HALF_UP);
                    }
                    row.taxValue = row.taxValue.add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    row.quantity = row.quantity.add(product.getQuantity());
                    row.price = row.price.add(product.getPrice().setScale(2, RoundingMode.HALF_UP)).setScale(2,
                            RoundingMode.HALF_UP);
                    map.put(product.getTax().getTaxPercentage(), row);
                } else {
                    row = new Gstr1ReportRow();
                    row.rate = product.getTax().getTaxPercentage();
                    row.value = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    if (this.showCess) {
                        BigDecimal cessAmount = BigDecimal.ZERO;
                        if (product.getCessPercentage() != null) {
                            cessAmount = product.getTotalNoTax().multiply(product.getCessPercentage())
                                    .divide(HUNDRED);
                        }
                        if (product.getCessValue() != null) {
                            cessAmount = cessAmount.add(product.getCessValue());
                        }
                        row.cess = cessAmount.setScale(2, RoundingMode.HALF_UP);
                    }
                    BigDecimal taxValue = product.getTotalTax();
                    if (this.flag.isSplitCalcCgst() && !this.flag.isInclusiveTax()) {
                        if (sameState) {
                            BigDecimal valueCGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        }
                    } else {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                    row.taxValue = taxValue;

                    if (this.reverseCharges || "Export with IGST".equals(this.exchangeExportType)) {
                        row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    } else {
                        row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue).setScale(2,
                                RoundingMode.HALF_UP);
                    }
                    row.price = product.getPrice().setScale(2, RoundingMode.HALF_UP);
                    row.quantity = product.getQuantity();
                    map.put(product.getTax().getTaxPercentage(), row);
                }
            }
        }

        // Shipping joins the rows only on request and with a shipping tax set; its rate picks the
        // row, and it counts as a quantity of one.
        if (includeShippingCharges && this.shippingTax != null) {
            BigDecimal shipPrice = BigDecimal.ZERO;
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            if (this.flag.getShippingPrice() != null) {
                shipPrice = getFlag().getShippingPrice();
            }

            // A zero or missing shipping price returns the line rows unchanged.
            if (shipPrice.compareTo(BigDecimal.ZERO) == 0) {
                // Free shipping
                return map;
            }

            BigDecimal shipTaxPercent = this.shippingTax.getTaxPercentage();

            if (this.flag.isInclusiveTax()) {
                BigDecimal valueExclusiveTax = shipPrice.multiply(HUNDRED).divide(HUNDRED.add(shipTaxPercent), 10,
                        RoundingMode.HALF_UP);
                shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED.add(shipTaxPercent), 10,
                        RoundingMode.HALF_UP);
                shipPrice = valueExclusiveTax;
            } else {
                shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED);
            }

            if ((!this.flag.isSplitCalcCgst() || this.flag.isInclusiveTax())) {
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }

            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;
            if (sameState) {
                valueCGst = shipTaxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                valueSGst = shipTaxValue.divide(TWO, 2, RoundingMode.HALF_UP);
            } else {
                valueIGst = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }

            // With split CGST on exclusive tax the shipping tax is rebuilt from its rounded parts,
            // so 9.009 becomes 4.50 + 4.50 = 9.00 for the same state.
            if (this.flag.isSplitCalcCgst() && !this.flag.isInclusiveTax()) {
                shipTaxValue = valueCGst.add(valueSGst).add(valueIGst).setScale(2, RoundingMode.HALF_UP);
            } else {
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }
            Gstr1ReportRow row = map.get(shipTaxPercent);
            if (row != null) {
                row.value = row.value.add(shipPrice.setScale(2, RoundingMode.HALF_UP)).setScale(2,
                        RoundingMode.HALF_UP);

                if (this.reverseCharges || "Export with IGST".equals(this.exchangeExportType)) {
                    row.total = row.total.add(shipPrice.setScale(2, RoundingMode.HALF_UP)).setScale(2,
                            RoundingMode.HALF_UP);
                } else {
                    row.total = row.total.add(shipPrice.setScale(2, RoundingMode.HALF_UP).add(shipTaxValue))
                            .setScale(2, RoundingMode.HALF_UP);
                }
                row.taxValue = row.taxValue.add(shipTaxValue).setScale(2, RoundingMode.HALF_UP);
                // Shipping adds exactly one to the row's quantity and its exclusive price to the
                // summed price.
                row.quantity = row.quantity.add(BigDecimal.ONE);
                row.price = row.price.add(shipPrice.setScale(2, RoundingMode.HALF_UP)).setScale(2,
                        RoundingMode.HALF_UP);
                map.put(shipTaxPercent, row);
            } else {
                row = new Gstr1ReportRow();
                row.rate = shipTaxPercent;
                row.value = shipPrice.setScale(2, RoundingMode.HALF_UP);
                row.taxValue = shipTaxValue;

                if (this.reverseCharges || "Export with IGST".equals(this.exchangeExportType)) {
                    row.total = shipPrice.setScale(2, RoundingMode.HALF_UP);
                } else {
                    row.total = shipPrice.setScale(2, RoundingMode.HALF_UP).add(shipTaxValue).setScale(2,
                            RoundingMode.HALF_UP);
                }
                row.price = shipPrice.setScale(2, RoundingMode.HALF_UP);
                row.quantity = BigDecimal.ONE;
                map.put(shipTaxPercent, row);
            }
        }
        return map;
    }

    /**
     * Groups only persisted lines by tax percentage. Taxable value, total, quantity and unit price
     * are summed unrounded; tax is rounded to two places, then halved into CGST and SGST for the
     * same state or kept whole as IGST. Totals leave tax out under reverse charge or 'Export with
     * IGST'.
     */
    public Map<BigDecimal, Gstr1LegalRaastaRow> getGstr1LegalRaastaRows() {
        Map<BigDecimal, Gstr1LegalRaastaRow> map = new HashMap<BigDecimal, Gstr1LegalRaastaRow>();
        boolean sameState = isSameState();
        if (this.invoiceProducts != null) {
            for (InvoiceProductEntity product : this.invoiceProducts) {
                Gstr1LegalRaastaRow row = map.get(product.getTax().getTaxPercentage());
                if (row != null) {
                    if (this.reverseCharges || "Export with IGST".equals(this.exchangeExportType)) {
                        row.totalAmount = row.totalAmount.add(product.getTotalAll().subtract(product.getTotalTax()));
                    } else {
                        row.totalAmount = row.totalAmount.add(product.getTotalAll());
                    }
                    row.taxableValue = row.taxableValue.add(product.getTotalNoTax());

                    if (this.showCess && product.getCessPercentage() != null) {
                        BigDecimal cessAmount = product.getTotalNoTax().multiply(product.getCessPercentage())
                                .divide(HUNDRED);
                        if (product.getCessValue() != null) {
                            cessAmount = cessAmount.add(product.getCessValue());
                        }
                        row.cessAmount = row.cessAmount.add(cessAmount.setScale(2, RoundingMode.HALF_UP));
                    }

                    // Only a positive tax is split; a zero or negative one leaves all three
                    // amounts at 0 for this line.
                    BigDecimal taxValue = product.getTotalTax().setScale(2, RoundingMode.HALF_UP);
                    BigDecimal valueCGst = BigDecimal.ZERO;
                    BigDecimal valueSGst = BigDecimal.ZERO;
                    BigDecimal valueIGst = BigDecimal.ZERO;
                    if (BigDecimal.ZERO.compareTo(taxValue) < 0 && sameState) {
                        valueCGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                        valueSGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                    } else if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                        valueIGst = taxValue;
                    }
                    row.cgstAmount = row.cgstAmount.add(valueCGst);
                    row.sgstAmount = row.sgstAmount.add(valueSGst);
                    row.igstAmount = row.igstAmount.add(valueIGst);
                    row.quantity = row.quantity.add(product.getQuantity());
                    row.unitPrice = row.unitPrice.add(product.getPrice());
                    map.put(product.getTax().getTaxPercentage(), row);
                } else {
                    row = new Gstr1LegalRaastaRow();
                    if (this.reverseCharges || "Export with IGST".equals(this.exchangeExportType)) {
                        row.totalAmount = product.getTotalAll().subtract(product.getTotalTax());
                    } else {
                        row.totalAmount = product.getTotalAll();
                    }
                    row.taxRate = product.getTax().getTaxPercentage();
                    row.taxableValue = product.getTotalNoTax();

                    if (this.showCess && product.getCessPercentage() != null) {
                        BigDecimal cessAmount = product.getTotalNoTax().multiply(product.getCessPercentage())
                                .divide(HUNDRED);
                        if (product.getCessValue() != null) {
                            cessAmount = cessAmount.add(product.getCessValue());
                        }
                        row.cessAmount = cessAmount.setScale(2, RoundingMode.HALF_UP);
                    }

                    row.igstAmount = BigDecimal.ZERO;
                    row.cgstAmount = BigDecimal.ZERO;
                    row.sgstAmount = BigDecimal.ZERO;
                    BigDecimal taxValue = product.getTotalTax().setScale(2, RoundingMode.HALF_UP);
                    if (BigDecimal.ZERO.compareTo(taxValue) < 0 && sameState) {
                        row.cgstAmount = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                        row.sgstAmount = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                        row.igstAmount = BigDecimal.ZERO;
                    } else if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                        row.igstAmount = taxValue;
                        row.cgstAmount = BigDecimal.ZERO;
                        row.sgstAmount = BigDecimal.ZERO;
                    }
                    row.unitPrice = product.getPrice();
                    row.quantity = product.getQuantity();
                    map.put(product.getTax().getTaxPercentage(), row);
                }
            }
        }
        return map;
    }

    /**
     * Returns the CGST, SGST, IGST and cess totals; with separateCess the fixed cess
     * values are returned apart at index 4.
     */
    public BigDecimal[] getTaxTotals(boolean separateCess) {
        // Index 0 CGST, 1 SGST, 2 IGST, 3 percentage cess; index 4 holds fixed cess values when
        // separateCess is true, otherwise they are added into index 3. Only persisted lines count,
        // and each line's cess percentage is applied to its taxable value without rounding until
        // the final total.
        BigDecimal[] taxes = new BigDecimal[separateCess ? 5 : 4];
        BigDecimal totalCgst = BigDecimal.ZERO;
        BigDecimal totalSgst = BigDecimal.ZERO;
        BigDecimal totalIgst = BigDecimal.ZERO;
        BigDecimal totalCess = BigDecimal.ZERO;
        BigDecimal totalCessValue = BigDecimal.ZERO;

        boolean sameState = isSameState();

        if (this.invoiceProducts != null) {
            for (InvoiceProductEntity product : this.invoiceProducts) {
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal sgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                BigDecimal cess = BigDecimal.ZERO;

                BigDecimal taxValue = product.getTotalTax();
                if (!this.flag.isSplitCalcCgst() || this.flag.isInclusiveTax()) {
                    taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                }

                if (BigDecimal.ZERO.compareTo(taxValue) < 0 && sameState) {
                    cgst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                    sgst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                } else if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                    igst = taxValue;
                }

                if (this.showCess) {
                    if (product.getCessPercentage() != null) {
                        cess = product.getCessPercentage().divide(HUNDRED).multiply(product.getTotalNoTax());
                    }

                    if (product.getCessValue() != null) {
                        totalCessValue = totalCessValue.add(product.getCessValue());
                    }
                }

                totalCgst = totalCgst.add(cgst);
                totalSgst = totalSgst.add(sgst);
                totalIgst = totalIgst.add(igst);
                totalCess = totalCess.add(cess);
            }
        }

        // The shipping tax is added whenever a shipping tax is set, using the flag's price or 0,
        // split into CGST and SGST for the same state or taken whole as IGST.
        if (this.shippingTax != null) {
            BigDecimal shipPrice = BigDecimal.ZERO;
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            if (this.flag.getShippingPrice() != null) {
                shipPrice = getFlag().getShippingPrice();
            }
            BigDecimal shipTaxPercent = this.shippingTax.getTaxPercentage();
            if (this.flag.isInclusiveTax()) {
                BigDecimal valueExclusiveTax = shipPrice.multiply(HUNDRED).divide(HUNDRED.add(shipTaxPercent), 10,
                        RoundingMode.HALF_UP);
                shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED.add(shipTaxPercent), 10,
                        RoundingMode.HALF_UP);
                shipPrice = valueExclusiveTax;
            } else {
                shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED);
            }

            if ((!this.flag.isSplitCalcCgst() || this.flag.isInclusiveTax())) {
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }

            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;
            if (sameState) {
                valueCGst = shipTaxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                valueSGst = shipTaxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                totalCgst = totalCgst.add(valueCGst);
                totalSgst = totalSgst.add(valueSGst);
            } else {
                valueIGst = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
                totalIgst = totalIgst.add(valueIGst);
            }
        }

        taxes[0] = totalCgst.setScale(2, RoundingMode.HALF_UP);
        taxes[1] = totalSgst.setScale(2, RoundingMode.HALF_UP);
        taxes[2] = totalIgst.setScale(2, RoundingMode.HALF_UP);

        // Fixed cess values are kept apart only on request; otherwise they are folded into the
        // cess total before it is rounded.
        if (separateCess) {
            taxes[4] = totalCessValue.setScale(2, RoundingMode.HALF_UP);
        } else {
            totalCess = totalCess.add(totalCessValue);
        }

        taxes[3] = totalCess.setScale(2, RoundingMode.HALF_UP);

        return taxes;
    }

    /**
     * Per-rate row filled by getGstr1LegalRaastaRows: amounts are running sums across the lines
     * sharing one tax rate, and unitPrice is the sum of their unit prices.
     */
    public static class Gstr1LegalRaastaRow {

        public BigDecimal totalAmount;
        public BigDecimal taxRate;
        public BigDecimal taxableValue;
        public BigDecimal cessAmount;
        public BigDecimal unitPrice;
        public BigDecimal igstAmount;
        public BigDecimal cgstAmount;
        public BigDecimal sgstAmount;
        public BigDecimal quantity;
    }
}
