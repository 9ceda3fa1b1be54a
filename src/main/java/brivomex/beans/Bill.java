/*
 * Models a vendor bill that adds to stock when saved. It extends the ORMLite-mapped BillEntity and
 * implements Document, so one object can be stored, queried and printed. Constructors either start
 * an unsaved record or load a row by id. generate() stores the bill and its lines in one
 * transaction through createWithStock and adjustStock, then links a purchase order and moves or
 * records payments. Static helpers run raw SQL on the bills table for numbering checks, counts and
 * defaults taken from recent bills, while getDataForPrint, getJasperParams and the
 * Gstr4/Gstr1/tax-total builders read the loaded fields. Unsaved lines stay in lazyProducts until
 * syncBillProducts attaches them, and formerId, payment and billPayment steer both generate() and
 * the printed payment figures until generate() resets them.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import in.gardatec.gst.Gstr1ReportRow;
import in.gardatec.gst.Gstr4ReportRow;
import in.gardatec.utils.DaoUtil;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.db.SBConnection;
import brivomex.entities.BillEntity;
import brivomex.entities.BillProductEntity;
import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.jasper.Document;
import brivomex.util.PayPalUtilities;
import brivomex.utils.SBStringUtils;

/**
 * The bill is both the persisted row and the printable document. The report methods read the
 * fields on this instance directly rather than querying the database again, apart from the
 * payment, advance and component-tax lookups.
 */
public class Bill extends BillEntity implements Document
{
    public static final String DOCUMENT_TYPE = "bill";
    /**
     * The twelve report column keys, in the order that getDataForPrint fills each String[] row.
     * Adding or moving a column here means changing both row builders there, and the last column,
     * BREAK, is always filled with "0".
     */
    private static final String COLUMN_NAMES[] = {"NO", "PRODUCT", "DESCRIPTION", "UM", "QUANTITY", "PRICE", "DISCOUNT", "VALUE", "AMOUNT", "TAX_AMOUNT", "TAX_NAME", "BREAK"};
    /**
     * Created in the id constructor only when a connection was available. If it was not, insert,
     * findById, updateRecord and deleteRecord have no dao until initDao or setMainDao supplies
     * one.
     */
    private Dao<BillEntity, Integer> dao;
    /**
     * Taken from the global Common.connection when the object is constructed. generate() hands it
     * to createWithStock and BillPayment.moveBillPayments, and the payment totals in
     * getJasperParams query through it.
     */
    private JdbcConnectionSource connection = Common.connection.getConnection();
    /**
     * Holds lines added before the bill has a database id. syncBillProducts copies them into the
     * billProducts foreign collection. The print, tax and discount methods read this list only
     * when billProducts is null.
     */
    private List<BillProduct> lazyProducts = new ArrayList<BillProduct>();
    //lazy
    private PurchaseOrder purchaseOrder = null;
    /**
     * Id of the existing bill that this one replaces during an edit; 0 means a brand-new bill. A
     * non-zero value makes generate() mark the old row deleted and move its payments. It also
     * makes getJasperParams read paid and advance totals from the old id, because those payments
     * have not moved yet.
     */
    private Integer formerId = 0; //no former invoice, in case id = 0
    //lazy
    private Payment payment = null;
    /**
     * payment and billPayment are saved by generate() only for a new bill (formerId 0) and only
     * when both are set, with payment inserted first so billPayment can reference it.
     * getJasperParams also reads them before saving, so unsaved payments already show on a
     * preview.
     */
    private BillPayment billPayment = null;
    /**
     * Divisor used to split one tax value into two equal halves for the cgst and sgst fields of
     * the report rows and totals.
     */
    private static final BigDecimal TWO = new BigDecimal(2);
    /**
     * Divisor that turns a percentage into a fraction. Every division by it terminates, so
     * BigDecimal.divide without a MathContext does not throw here.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final int TEN = 10;


    /**
     * Wraps a plain entity returned by a query into a full Bill. It calls this(0) first so the new
     * object gets a dao without reading the database, then assigns each entity field by hand. A
     * field added to BillEntity must also be added to this list, or wrapped bills will lack it.
     */
    public Bill(BillEntity entity)
    {
        this(0);
        id = entity.getId();
        number = entity.getNumber();
        numberPrefix = entity.getNumberPrefix();
        secondNumber = entity.getSecondNumber();
        issueDate = entity.getIssueDate();
        dueDate = entity.getDueDate();
        companyDetails = entity.getCompanyDetails();
        vendor = entity.getVendor();
        vendorName = entity.getVendorName();
        vendorCode = entity.getVendorCode();
        vendorEmail = entity.getVendorEmail();
        vendorPhone = entity.getVendorTelephone();
        vendorContact = entity.getVendorContact();
        vendorBillingAddress = entity.getVendorBillingAddress();
        vendorBillingZip = entity.getVendorBillingZip();
        vendorBillingCity = entity.getVendorBillingCity();
        vendorShippingAddress = entity.getVendorShippingAddress();
        vendorShippingZip = entity.getVendorShippingZip();
        vendorShippingCity = entity.getVendorShippingCity();
        isPaid = entity.isPaid();
        isDraft = entity.isDraft();
        totalNoTax = entity.getTotalNoTax();
        totalTax = entity.getTotalTax();
        totalAll = entity.getTotalAll();
        internalNotes = entity.getInternalNotes();
        billNotes = entity.getBillNotes();
        deleted = entity.getDeleted();
        color = entity.getColor();
        poNumber = entity.getPoNumber();
        pageSize = entity.getPageSize();
        vendorBillingState = entity.getVendorBillingState();
        vendorShippingState = entity.getVendorShippingState();
        billProducts = entity.getBillProducts();
        payEmail = entity.getPayEmail();
        isPayOnline = entity.isPayOnline();
        logo = entity.getLogo();
        flag = entity.getFlag();
        layout = entity.getLayout();
        printId = entity.getPrintId();
        discount = entity.getDiscount();
        sent = entity.isSent();
        type = entity.getType();
        fiscalYear = entity.getFiscalYear();
        exciseDuty = entity.getExciseDuty();
        transportUsed = entity.isTransportUsed();
        deliveryNote = entity.getDeliveryNote();
        vehicleNumber = entity.getVehicleNumber();
        esugam = entity.getEsugam();
        lrNumber = entity.getLrNumber();
        shippingMethod = entity.getShippingMethod();
        exciseCess = entity.getExciseCess();
        cancelled = entity.isCancelled();
        quantityNoDecimal = entity.isQuantityNoDecimal();
        inlineDiscount = entity.isInlineDiscount();
        poDate = entity.getPoDate();
        gstType = entity.getGstType();
        supplyState = entity.getSupplyState();
        reverseCharges = entity.isReverseCharges();
        esugamLabel = entity.getEsugamLabel();
        transporterName = entity.getTransporterName();
        transporterId = entity.getTransporterId();
        transporterGstin = entity.getTransporterGstin();
        inclusiveTax = entity.isInclusiveTax();
        lrLabel = entity.getLrLabel();
        shippingTax = entity.getShippingTax();
        discountAll = entity.getDiscountAll();
        invoiceNumber = entity.getInvoiceNumber();
        importCurrency = entity.getImportCurrency();
        exchangeRate = entity.getExchangeRate();
        showCess = entity.isShowCess();
        mainCurrency = entity.getMainCurrency();
        taxSourceEnabled = entity.isTaxSourceEnabled();
        taxSourceType = entity.getTaxSourceType();
        taxSource = entity.getTaxSource();
    }

    /**
     * Same as Bill(0): an unsaved record with defaults and a dao, but no database read.
     */
    public Bill()
    {
        this(0);
    }

    /**
     * Picks between a new and an existing bill. A null or zero id leaves an unsaved record with
     * esugamLabel, taxSource and taxSourceType defaulted to zero. Any other id is loaded through
     * dao.refresh. Exceptions are printed and swallowed, so a failed load yields an object with
     * only the id set and no error for the caller.
     */
    public Bill(Integer id)
    {
        // Without a global connection nothing is initialised, not even the defaults of the unsaved
        // branch.
        if (connection != null) {
            try {
                dao = DaoManager.createDao(connection, BillEntity.class);
                if (id == null || id == 0) {
                    this.esugamLabel = 0;
                    this.taxSource = BigDecimal.ZERO;
                    this.taxSourceType = 0;
                    //unsaved record
                }
                else {
                    // refresh looks the row up by the id field, so the id must be set before
                    // refresh is called.
                    this.setId(id);    //refresh
                    dao.refresh(this); //will trigger auto refresh
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the dao from the current global connection, for instances whose dao is missing or
     * bound to an earlier connection.
     */
    public void initDao()
    {
        try {
            dao = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores only the bill row. Unlike generate(), it neither saves lazyProducts nor touches stock
     * or payments.
     */
    public void insert() throws Exception
    {
        dao.create(this);
    }

    /**
     * Looks up another row by id with this instance's dao and returns the plain entity, not a
     * Bill.
     */
    public BillEntity findById(Integer id) throws Exception
    {
        return dao.queryForId(id);
    }

    /**
     * Writes every mapped field of this object back to its row and requires a set id. It does not
     * sync line items.
     */
    public void updateRecord() throws Exception
    {
        dao.update(this);
    }

    /**
     * Removes the row itself, unlike the edit path in generate(), which only sets deleted to 'y'.
     */
    public void deleteRecord() throws Exception
    {
        dao.delete(this);
    }

    /**
     * Creates current bill with transaction
     */
    @Override
    public void generate() throws Exception
    {
        // Runs first so the bill has a generated id before the purchase order link and the payment
        // steps use getId(). Those later steps run outside the transaction, so an exception in
        // them leaves the saved bill and stock changes in place.
        Bill.createWithStock(connection, this, formerId);
        // A purchase order set through setPurchaseOrder is linked to this bill by a new
        // PurchaseOrderConversion row.
        if (purchaseOrder != null) {
            PurchaseOrderConversion po = new PurchaseOrderConversion();
            po.setPurchaseOrder(purchaseOrder);
            po.setBill(this);
            po.create(); 
        }
        //move all former payments to this new bill
        if (formerId != 0) {
            // The old bill is flagged deleted='y' rather than removed, so its row, lines and
            // history stay in the database while every query that filters on deleted='n' stops
            // seeing it.
            Dao<BillEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);
            UpdateBuilder<BillEntity, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("deleted", "y");
            updateBuilder.where().eq("id", formerId);
            updateBuilder.update();
            // Re-points the former bill's payments to the new id. After this, payment totals must
            // be read with this.getId(), which is why formerId is reset below.
            BillPayment.moveBillPayments(this.connection, formerId, this.getId());
        }
        else {
            //save the payment recorded with the new bill
            if (formerId == 0 && payment != null && billPayment != null) {
                // The Payment row is created first because billPayment stores a reference to it
                // and is then saved with that link.
                payment.insert();
                billPayment.setPayment(payment);
                billPayment.create();
            }
        }
        // Clearing the edit and payment state means that a later getJasperParams or a repeated
        // generate() reads payments from the database under this bill's own id instead of reusing
        // in-memory objects. payment itself is not cleared.
        this.formerId = 0;
        this.billPayment = null;
    }
    
    /**
     * Saves the bill row, its lines and any stock changes in one ORMLite transaction. An exception
     * from any step rolls all of them back and is rethrown as SQLException. formerId must be the
     * id of the bill being replaced, or 0.
     */
    public static void createWithStock(final JdbcConnectionSource connectionSource, final Bill bill, final int formerId) throws SQLException
    {
        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception
                    {
                        // A dao bound to the transaction's connection source, so the insert joins
                        // the transaction.
                        Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
                        // create assigns the generated id to bill, which syncBillProducts needs so
                        // the stored lines point at the new row.
                        dao.create(bill);
                        // Adding the lazy lines to the freshly assigned foreign collection inserts
                        // each one with this bill as parent.
                        bill.syncBillProducts(connectionSource);
                        Bill former = null;
                        if (formerId != 0) {
                            // Loads the replaced bill through the global connection, along with
                            // its still-attached lines, so adjustStock can reverse their
                            // quantities.
                            former = new Bill(formerId);
                        }
                        // With stock tracking disabled, only the bill and its lines are stored and
                        // no Stock or StockHistory row is written.
                        if (Common.isStockEnabled()) {
                                Bill.adjustStock(former, bill);                            
                        }
                        return null;
                    }
                }); //the transaction is committed here automatically
    }
    
    /**
     * Reverses the replaced bill's quantities, then adds this bill's quantities, and writes one
     * StockHistory row per product with the net change. Example: the former bill had product 7 × 5
     * and the new one 7 × 8, with stock at 100. Stock goes 100 → 95 → 103, and one "PURC_EDIT"
     * entry with -5 + 8 = 3 is recorded.
     */
    private static void adjustStock(Bill former, Bill bill) throws Exception
    {
        // Keyed by product id, so several lines for the same product, in either bill, collapse
        // into a single StockChanges entry and a single history row.
        Map<Integer, StockChanges> previousProducts = new HashMap<Integer, StockChanges>();
        if (former != null) {
            // Each former line lowers its product's stock by the quantity it had added. The Stock
            // row is updated immediately, inside the caller's transaction.
            for (BillProductEntity formerProduct : former.getBillProducts()) {
                Integer productId = formerProduct.getProduct().getId();
                Stock stock = Stock.findByProductId(Common.connection.getConnection(), productId);
                // Former lines whose product has no Stock row, or a stock with a null quantity,
                // are skipped entirely, with no reversal and no history.
                if (stock == null || stock.getQuantity() == null) continue;
                stock.setProduct(formerProduct.getProduct());
                stock.setQuantity(stock.getQuantity().subtract(formerProduct.getQuantity()));
                stock.updateStock();
                // The reversal enters the history as a negative quantity.
                BigDecimal qty = formerProduct.getQuantity().negate();
                StockChanges stockChanges = previousProducts.get(productId);
                if (stockChanges == null) {
                    // Entries first created in the reversal pass carry the "PURC_EDIT" label and
                    // keep it when the new bill's quantities are added to them. History rows point
                    // at the new bill, not the replaced one.
                    stockChanges = new StockChanges("PURC_EDIT");
                    stockChanges.quantity = qty;
                    stockChanges.bill = bill;
                    stockChanges.stock = stock;
                }
                else {
                    stockChanges.quantity = stockChanges.quantity.add(qty);
                }
                previousProducts.put(productId, stockChanges);
            }
        }

        //add the quantities of the new bill to stock
        for (BillProductEntity product : bill.getBillProducts()) {
            // New lines are matched to stock by product id. A line is either added to an existing
            // Stock row or creates a new one.
            Integer productId = product.getProduct().getId();
            Stock stock = Stock.findByProductId(Common.connection.getConnection(), productId);
            if (stock != null) {
                stock.setProduct(product.getProduct());
                // Lines of type "s" do not carry stock. Their product's stock quantity is set to
                // null and no change is recorded for them.
                if (!"s".equals(product.getType())) {
                    // A stock row with a null quantity is treated as 0 before the line's quantity
                    // is added. Example: null + 4 gives 4.
                    BigDecimal quantity = stock.getQuantity() == null ? BigDecimal.ZERO : stock.getQuantity();
                    stock.setQuantity(quantity.add(product.getQuantity()));
                    BigDecimal qty =  product.getQuantity();
                    StockChanges stockChanges = previousProducts.get(productId);
                    if (stockChanges == null) {
                        // "Purc" marks a plain purchase, used only when the former bill had no
                        // line for this product. Otherwise the PURC_EDIT entry from the first pass
                        // absorbs the quantity.
                        stockChanges = new StockChanges("Purc");
                        stockChanges.quantity = qty;
                        stockChanges.bill = bill;
                        stockChanges.stock = stock;
                    }
                    else {
                        stockChanges.quantity = stockChanges.quantity.add(qty);
                    }
                    previousProducts.put(productId, stockChanges);
                }
                else {
                    stock.setQuantity(null);
                }
                stock.updateStock();
            }
            else {
                // No stock row exists yet, so one is created with the line's quantity as its
                // starting level, whatever the line's type.
                stock = new Stock();
                stock.setProduct(product.getProduct());
                stock.setQuantity(product.getQuantity());
                BigDecimal qty = product.getQuantity();
                StockChanges stockChanges = previousProducts.get(productId);
                if (stockChanges == null) {
                    stockChanges = new StockChanges("Purc");
                    stockChanges.quantity = qty;
                    stockChanges.bill = bill;
                    stockChanges.stock = stock;
                }
                else {
                    stockChanges.quantity = stockChanges.quantity.add(qty);
                }
                // The new Stock is saved before the history is written, so addStockHistory can
                // reference a stored row.
                stock.saveNew();
                // Points the entry at the saved Stock even when the entry came from the reversal
                // pass.
                stockChanges.stock = stock;
                previousProducts.put(productId, stockChanges);
            }
        }
        
        // Writes the history only after both passes, so each product gets its net change once.
        Set<Integer> keySet = previousProducts.keySet();
        for (Integer id : keySet) {
            StockChanges changes = previousProducts.get(id);
            // Each row gets the current time as its added date.
            addStockHistory(new Date(), changes.description, changes.quantity, changes.bill, changes.stock);
        }
        
    }

    /**
     * Decides whether line taxes are split into cgst and sgst (true) or reported whole as igst
     * (false). A vendor whose isSez() is true always yields false. Otherwise the vendor's billing
     * state is compared with the company's state by State.sameState. vendor and companyDetails
     * must both be set.
     */
    @Override
    public boolean isSameState()
    {
        if (!vendor.isSez()) {
            return State.sameState(vendor.getBillingState(), companyDetails.getState());
        }
        return false;
    }
    
    /**
     * Per-product accumulator filled by adjustStock: the net quantity, the Stock row it applies
     * to, the bill and the history label.
     */
    public static class StockChanges {
        BigDecimal quantity;
        Stock stock;
        Bill bill;
        String description;
        public StockChanges(String desc) {
            description = desc;
        }
    }
    
    
    /**
     * Stores one StockHistory row with the given values; a save failure propagates and aborts the
     * surrounding transaction.
     */
    private static void addStockHistory(Date date, String description, BigDecimal qty, Bill bill, Stock stock) throws Exception
    {
        StockHistory h = new StockHistory();
        h.setAddedDate(date);
        h.setDescription(description);
        h.setQuantity(qty);
        h.setBill(bill);
        h.setStock(stock);
        h.saveNew();
    }  
    
    /**
     * Closes the numbering period for the bills table through DaoUtil.endFiscalYear. Errors are
     * only printed, so the caller cannot tell whether it succeeded.
     */
    public static void resetNumbering(Date fiscalYearDate)
    {
        try {
            Dao<BillEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);
            DaoUtil.endFiscalYear(dao, "bills", fiscalYearDate);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
     /**
      * Returns a loaded bill, or null when id is null or no row has that id. refresh returns the
      * number of rows it read, and 0 means not found.
      */
     public static Bill loadBill(final JdbcConnectionSource connectionSource, final Integer id) throws Exception
    {
        Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
        if (id != null) {
            Bill i = new Bill();
            i.setId(id);
            // The lookup uses the given connection source, but the Bill created above gets its own
            // dao from the global connection.
            if (dao.refresh(i) != 0) return i;
        }
        return null;
    }
     
    /**
     * Takes the row with the highest id, deleted or not, and wraps it with the copy constructor.
     * Returns null when the table is empty.
     */
    public static Bill findLatest(JdbcConnectionSource connectionSource) throws SQLException
    {
        Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
        // limit(1) with descending id order returns at most one row.
        PreparedQuery<BillEntity> pq = dao.queryBuilder().orderBy("id", false).limit(1L).prepare();    
        List<BillEntity> list = dao.query(pq);
        if (list.size() > 0) return new Bill(list.get(0));
        return null;
    }
     
    /**
     * Same highest-id rule as findLatest, but ignores deleted bills and bills without a number
     * prefix, so the result is the last prefix actually used.
     */
    public static String findLatestNumberPrefix(JdbcConnectionSource connectionSource) throws SQLException
    {
        Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
        QueryBuilder<BillEntity, Integer> qb = dao.queryBuilder();
        // number_prefix is compared against SQL NULL; an empty-string prefix still counts as
        // present.
        qb.where().eq("deleted", "n").and().isNotNull("number_prefix");
        qb.orderBy("id", false).limit(1L);
        List<BillEntity> list = dao.query(qb.prepare());
        if (list.size() > 0) return new Bill(list.get(0)).getNumberPrefix();
        return null;
    }
    
    /**
     * Reports whether a bill of this type with a numerically larger number was issued before date.
     * Such a bill would put the given number out of order. Example: if bill 12 has an issue date
     * earlier than the date given for number 10, the count is 1 and the result is true.
     */
    public static boolean existsNumberAfter(JdbcConnectionSource connectionSource, String number, Date date, String type) throws Exception
    {
        // Non-numeric numbers skip the check and return false, because the query compares number
        // as an integer.
        if (Common.isNotNumeric(number)) return false;
        Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
            StringBuilder query = new StringBuilder();
            // Only issue dates strictly before the given date count; the date is written in
            // SBConstants.shortDateFormat.
            query.append("SELECT count(*) FROM bills WHERE CAST(number as integer) > ")
                    .append(number)
                    .append(" AND issue_date < '")
                    .append(SBConstants.shortDateFormat.format(date))
                    .append("' AND deleted = 'n' AND type = ?");
        //find number based on flag
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            // The latest flag narrows the search to the current numbering period. With per-year
            // reset, only ids after the active fiscal year's reset id count. With a year ended but
            // no date, only rows with a null fiscal_year count. With a date, only rows labelled
            // with that year count. With none of these flags, all bills count.
            if (flag.isResetNumberingFy()) {
                FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), FiscYear.DocumentType.BILL.toString());
                int fromId = fy.getResetNumberFromId();
                query.append(" AND id > ").append(fromId);
            }
            else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
                query.append(" AND fiscal_year IS NULL");
            }
            else if(flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
                String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
                query.append(" AND fiscal_year = '").append(currentFiscalYear).append("'");
            }        
            GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), type);
            List<String[]> results = queryRaw.getResults();
            String[] get = results.get(0);
            // count(*) yields exactly one row, and its first column holds the count as text.
            return Integer.parseInt(get[0]) > 0;
    }
    
    /**
     * Mirror of existsNumberAfter: true when a bill of this type with a smaller number was issued
     * after date. Example: if bill 8 is dated after the date given for number 10, the result is
     * true. The same period filter applies.
     */
    public static boolean existsNumberBefore(JdbcConnectionSource connectionSource, String number, Date date, String type) throws Exception
    {
        // Non-numeric numbers return false without querying.
        if (Common.isNotNumeric(number)) return false;
        Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
            String query = "SELECT count(*) FROM bills WHERE CAST(number as integer) < "+number+" AND issue_date >'"+SBConstants.shortDateFormat.format(date)+"' AND deleted = 'n' AND type = ?";
        //find number based on flag
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            if (flag.isResetNumberingFy()) {
                FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), FiscYear.DocumentType.BILL.toString());
                int fromId = fy.getResetNumberFromId();
                query += " AND id > "+fromId;
            }
            else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
                query += " AND fiscal_year IS NULL";
            }
            else if(flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
                String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
                query += " AND fiscal_year = '"+currentFiscalYear+"'";
            }        
            GenericRawResults<String[]> queryRaw = dao.queryRaw(query, type);
            List<String[]> results = queryRaw.getResults();
            String[] get = results.get(0);
            return Integer.parseInt(get[0]) > 0;
    }
    

    /**
     * Checks whether the exact number text is already used by a non-deleted bill of this type
     * within the current numbering period. Any exception, including a missing flag, is printed and
     * reported as false.
     */
    public static boolean numberExists(JdbcConnectionSource connectionSource, String number, String type)
    {
        try {
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            StringBuilder query = new StringBuilder();
            // Here number is compared as text, so "010" and "10" are different numbers, unlike the
            // integer cast in the exists-before/after checks.
            query.append("SELECT id, number FROM bills WHERE number = ? AND deleted = 'n' AND type = ?");
            if (flag.isResetNumberingFy()) {
                FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), FiscYear.DocumentType.BILL.toString());
                int fromId = fy.getResetNumberFromId();
                query.append(" AND id > ").append(fromId);
            }
            else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
                query.append(" AND fiscal_year IS NULL");
            }
            else if(flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
                String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
                query.append(" AND fiscal_year = '").append(currentFiscalYear).append("'");
            }
            Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
            // Both number and type are bound as parameters, in the order of the two placeholders.
            GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), number, type);
            List<String[]> results = queryRaw.getResults();
            // Only the presence of a row matters; the selected id and number are not read.
            return !results.isEmpty();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Finds the first non-deleted bill of the given type with this number and returns it wrapped,
     * or null. Unlike numberExists, it does not limit the search to a fiscal period, so the same
     * number in different years can match.
     */
    public static Bill findByNumber(JdbcConnectionSource connectionSource, String number, String type) throws Exception
    {
        // The SelectArg placeholder is prepared first and its value set afterwards, before the
        // query runs, so number is bound rather than written into the SQL.
        SelectArg selectArg = new SelectArg();
        Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
        PreparedQuery<BillEntity> pq = dao.queryBuilder().where().eq("number", selectArg).and().eq("deleted", "n").and().eq("type", type).prepare();
        selectArg.setValue(number);
        List<BillEntity> list = dao.query(pq);
        if (list != null && list.size() > 0) return new Bill(list.get(0));
        return null;
    }

     /**
      * Counts every row in the table, deleted bills included.
      */
     public static long countAll(final SBConnection connection) throws SQLException
    {
        Dao<BillEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), BillEntity.class);
        return dao.countOf();
    }
     
    /**
     * Number of non-deleted bills, estimates and invoices whose issue date falls in the current
     * calendar month. Any failure returns 0.
     */
    public static long countThisMonth(final JdbcConnectionSource connectionSource)
    {
        try {
            // SQLite date modifiers give the first day of the month and, via '+1 month' then '-1
            // day', its last day. BETWEEN includes both ends, and the three counts are summed.
            String SQL = "SELECT     SUM(doc_count) FROM     (         SELECT             COUNT(*) AS doc_count         FROM             bills         WHERE             issue_date BETWEEN DATE('now', 'start of month') AND DATE('now','start of month',             '+1 month', '-1 day') AND deleted='n'        UNION ALL         SELECT             COUNT(*) AS doc_count         FROM             estimate         WHERE             issue_date BETWEEN DATE('now', 'start of month') AND DATE('now','start of month', '+1 month', '-1 day') AND deleted='n'         UNION ALL         SELECT             COUNT(*) AS doc_count         FROM             invoices         WHERE             issue_date BETWEEN DATE('now', 'start of month') AND DATE('now','start of month', '+1 month', '-1 day') AND deleted='n')";
            Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
            GenericRawResults<String[]> queryRaw = dao.queryRaw(SQL);
            List<String[]> results = queryRaw.getResults();
            return Integer.valueOf(results.get(0)[0]).intValue();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }
     /**
      * Counts all active records from bills, estimates and invoices
      */
    public static long countActive(final JdbcConnectionSource connectionSource)
    {
        try {
            // Same union as countThisMonth but with no date filter, so every non-deleted document
            // of the three kinds is counted.
            String SQL = "SELECT     SUM(doc_count) FROM     (         SELECT             COUNT(*) AS doc_count         FROM             bills         WHERE deleted='n'        UNION ALL         SELECT             COUNT(*) AS doc_count         FROM             estimate         WHERE deleted='n'        UNION ALL         SELECT             COUNT(*) AS doc_count         FROM             invoices         WHERE deleted='n' )";
            Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
            GenericRawResults<String[]> queryRaw = dao.queryRaw(SQL);
            List<String[]> results = queryRaw.getResults();
            return Integer.valueOf(results.get(0)[0]).intValue();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
       
    }
    
    /**
     * Layout of the most recent bill by id, deleted or not, so a new bill can reuse it. Returns 1
     * when no bill exists.
     */
    public static int getLatestLayout(JdbcConnectionSource connectionSource) throws Exception
    {
        Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
        PreparedQuery<BillEntity> pq = dao.queryBuilder().orderBy("id", false).limit(1L).prepare();    
        List<BillEntity> list = dao.query(pq);
        if (list.size() > 0) return list.get(0).getLayout();
        return 1; //default layout
    }
    
     /**
      * Label for the due terms most used by recent bills: getDueDaysMode picks the day count and
      * dueTermsLabel turns it into text.
      */
     public static String getDueTermsLabel(final SBConnection connection)
     {
         return Bill.dueTermsLabel(Bill.getDueDaysMode(connection));
     }
     /**
      * Maps a number of days to its label. Example: 30 gives "Net 30" and 0 gives "Due On
      * Receipt". Any other value, including -1 from a failed lookup, gives "Due On The Specified
      * Date".
      */
     public static String dueTermsLabel(long days)
     {
        // Only these exact counts get a "Net" label.
        if (days == 7 || days == 10 || days == 15 || days == 30 || days == 45 || days == 60 || days == 90) {
            return "Net "+days;
        }
        else {
            if (days == 0) return "Due On Receipt";
        }
        return "Due On The Specified Date";
     }

    /**
     * dao accessors let callers swap the dao, for example to one bound to another connection.
     */
    public Dao<BillEntity, Integer> getMainDao()
    {
        return dao;
    }

    public void setMainDao(Dao<BillEntity, Integer> mainDao)
    {
        this.dao = mainDao;
    }

    /**
     * Returns the live list, so changes made by the caller affect what syncBillProducts later
     * saves.
     */
    public List<BillProduct> getLazyProducts()
    {
        return lazyProducts;
    }

    public void setLazyProducts(List<BillProduct> lazyProducts)
    {
        this.lazyProducts = lazyProducts;
    }
    
    /**
     * Lines added here are stored only when generate() or syncBillProducts runs.
     */
    public void addProduct(BillProduct product)
    {
        this.lazyProducts.add(product);
    }
    
    /**
     * Removal uses the list's equals comparison, so the same BillProduct instance or an equal one
     * must be passed.
     */
    public void removeProduct(BillProduct product)
    {
        this.lazyProducts.remove(product);
    }
    
    /**
     * Replaces billProducts with an empty ORMLite foreign collection tied to this bill, then adds
     * every lazy line. Each add inserts a line row, so the bill must already have its id and the
     * calls should run inside the caller's transaction.
     */
    public void syncBillProducts(JdbcConnectionSource connectionSource) throws SQLException
    {
        Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
        // Any collection loaded earlier is dropped in favour of the new empty one.
        dao.assignEmptyForeignCollection(this, "billProducts");
        for (BillProduct item : lazyProducts) {
            billProducts.add(item);
        }
    }
    
    /**
     * Finds the most common due-date gap among the three most recent bills. Gaps outside the SQL's
     * list are grouped as 100, groups are ordered by size and ties by id, and the days column of
     * the first group is returned. Example: gaps 30, 30 and 15 give 30. No rows or an SQL error
     * give -1.
     */
    public static int getDueDaysMode(final SBConnection connection)
     {
        int ret = -1;
        try {
            Dao<BillEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), BillEntity.class);
            // The inner query computes due_date minus issue_date in whole days with julianday. A
            // missing due date is replaced by a fixed literal before subtracting.
            GenericRawResults<Integer> rawResults = dao.queryRaw("SELECT COUNT(days) AS cdays,vt.days FROM( SELECT id, CASE WHEN (CAST((julianday(ifnull(due_date,'1990-01-17')) - julianday(issue_date)) AS INTEGER) NOT IN (0,10,15,30,45,60,90)) THEN 100 ELSE CAST((julianday(ifnull(due_date,'1990-01-17')) - julianday(issue_date)) AS INTEGER) END AS days FROM bills ORDER BY id DESC LIMIT 3 ) AS vt GROUP BY vt.days ORDER BY COUNT(days) DESC, vt.id DESC", new RawRowMapper<Integer>() {
                @Override
                public Integer mapRow(String[] columnNames, String[] resultColumns)
                {
                    int days = 0;
                    try {
                        // The mapper reads the second column, days. A value that is not an integer
                        // becomes 0.
                        days = Integer.parseInt(resultColumns[1]);
                    }
                    catch (NumberFormatException e) {}
                    return days;
                }
            });
             List<Integer> days = rawResults.getResults();
             // An empty table returns -1, which dueTermsLabel shows as the specified-date label.
             if (days.size() <= 0) return ret;
             return days.get(0);
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            return ret;
        }
    }
    
    /**
     * Decides from the three most recent bills whether the P.O. number field is in use. Example:
     * two of three with a non-empty po_number gives true. An SQL error returns true, and an empty
     * table gives 0 > 0, which is false.
     */
    public static boolean usesPoNumbers(final SBConnection connection)
     {
        boolean ret = true; // force to Ponumber label
        int yes;
        int no;
        try {
            Dao<BillEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), BillEntity.class);
            GenericRawResults<String> rawResults = dao.queryRaw("SELECT po_number from bills ORDER BY id DESC LIMIT 3", new RawRowMapper<String>() {
                @Override
                public String mapRow(String[] columnNames, String[] resultColumns)
                {
                    return resultColumns[0]; 
                }
            });
            yes = 0;
            no = 0;
            List<String> poList = rawResults.getResults();
            for (String po : poList) {
                // A null or empty po_number counts against; anything else counts for.
                if (po == null || po.isEmpty()) {
                    no++;
                }
                else {
                    yes++;
                }
            }
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            return ret;
        }
        // A strict majority is needed, so with no rows the counts tie at zero and the result is
        // false.
        return yes > no;
    }
     
     /**
      * Returns max(id) of the bills that are not deleted
      */
    public static int getMaxId()
    {
        // Highest id among non-deleted bills, or 0 when there are none or the query fails. The
        // error message goes to standard error.
        int maxId = 0;
        try {
            Dao<BillEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);
            GenericRawResults<String> rawResults = dao.queryRaw("SELECT MAX(id) FROM bills WHERE deleted='n'", new RawRowMapper<String>() {
                @Override
                public String mapRow(String[] columnNames, String[] resultColumns)
                {           
                    return resultColumns[0];
                }
            });
            List<String> maxList = rawResults.getResults();
            if (maxList != null && !maxList.isEmpty()) {
                // MAX over no rows returns a single null value, which is mapped to 0.
                return maxList.get(0) != null ? Integer.parseInt(maxList.get(0)) : 0;
            }
        }
        catch (Exception ex) {
            System.err.println(ex.getMessage());
        }
        return maxId;
    }
    
    /**
     * Latest issue date among non-deleted bills. With no bills, MAX yields null, parsing fails and
     * the current date is returned, as for any other error.
     */
    public static Date getLastIssueDate(final SBConnection connection)
    {
        // The fallback is taken when the method is called, not when the bill was built.
        Date ret = new Date();
        try {
            Dao<BillEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), BillEntity.class);
            GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT MAX(issue_date) from bills where deleted='n'");
            List<String[]> results = rawResults.getResults();
            String date = results.get(0)[0];
            // Parsed with SBConstants.shortDateFormat, the same format used when writing dates
            // into the SQL above.
            return SBConstants.shortDateFormat.parse(date);
        }
        catch (Exception e) {
            return ret;
        }
    }

    @Override
    public String getNumber()
    {
        return number;
    }

    @Override
    public Integer getDocumentPrintId()
    {
        return printId;
    }

    @Override
    public void setDocumentPrintId(int printId)
    {
        this.printId = printId;
    }

    /**
     * Returns the shared static array itself; changing its entries changes the columns for every
     * bill.
     */
    @Override
    public String[] getColumnsNames()
    {
        return COLUMN_NAMES;
    }
    
    /**
     * Builds one twelve-value String row per line item for the report's detail table, in the order
     * of COLUMN_NAMES. Saved lines in billProducts are used when present, otherwise the unsaved
     * lazyProducts. Numbers use the flag's decimal count, 2 when there is no flag, and Indian
     * grouping when the flag asks for it.
     */
    @Override
    public Object [][] getDataForPrint() {
       
        // With the flag's value-with-tax option, the AMOUNT column shows each line's total
        // including tax instead of the pre-tax value.
        boolean valueWithTax = false;
            if (this.getFlag() != null) {
                valueWithTax = this.getFlag().getValueWithTax();
            }
            // Minimum and maximum fraction digits are the same, so 5 prints as 5.00 when decimals
            // is 2.
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMinimumFractionDigits((this.getFlag() == null) ? 2 : this.getFlag().getDecimals());
            nf.setMaximumFractionDigits((this.getFlag() == null) ? 2 : this.getFlag().getDecimals());
        //populate data source
        ArrayList<String[]> data = new ArrayList<String[]>();
        // Running row number printed in the NO column, starting at 1.
        int no = 1;
        if (billProducts != null) {
            for (BillProductEntity invEntity : billProducts)
            {
                // A null or empty description prints as an empty DESCRIPTION cell.
                boolean description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
                String descriptionProduct = (description) ? invEntity.getDescription() : "";  //product part of the name of the column
                String total = "";
                String strTax = invEntity.getTax().getTaxName()+" "+invEntity.getTax().getTaxPercentage()+"%";
                // A zero discount leaves the cell empty. Saved lines print as, for example,
                // "-Discount 10%", while unsaved lines in the loop below print only "-10%".
                String strDiscount = invEntity.getDiscountPercentage().compareTo(BigDecimal.ZERO) == 0 ? "" 
                    : "-Discount "+invEntity.getDiscountPercentage()+"%";
                // VALUE always shows totalNoTax, while AMOUNT switches between totalAll and
                // totalNoTax depending on valueWithTax.
                if (valueWithTax) {
                    total = SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalAll()));
                }
                else {
                    total = SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax()));
                }
                // TAX_AMOUNT is totalAll minus totalNoTax, rounded half-up to 2 places before
                // formatting. Example: 118.004 - 100 = 18.004, which gives 18.00.
                data.add(new String[]{
                        String.valueOf(no),
                        invEntity.getName(),
                        descriptionProduct, 
                        (invEntity.getMeasuringUnit() == null) ? "" : invEntity.getMeasuringUnit(),         //U.M.
                        invEntity.getQuantity().toPlainString(), //quantity
                        SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getPrice())),               //price
                        strDiscount, 
                        SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax())),                //value
                        total,                               //amount
                        SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalAll().subtract(invEntity.getTotalNoTax()).setScale(2, java.math.RoundingMode.HALF_UP))),
                        strTax,
                        "0"
                });
                no++;
            }       
        }
        else {
            // The unsaved-line branch builds the same columns from BillProduct objects.
            if (lazyProducts != null) {
                for (BillProduct invEntity : lazyProducts)
                {
                    boolean description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
                    String descriptionProduct = (description) ? invEntity.getDescription() : "";  //product part of the name of the column
                    String total = "";
                    String strTax = invEntity.getTax().getTaxName()+" "+invEntity.getTax().getTaxPercentage()+"%";
                    // Unsaved lines omit the word "Discount" in this cell.
                    String strDiscount = invEntity.getDiscountPercentage().compareTo(BigDecimal.ZERO) == 0 ? "" 
                        : "-"+invEntity.getDiscountPercentage()+"%";
                    if (valueWithTax) {
                        total = SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalAll()));
                    }
                    else {
                        total = SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax()));
                    }
                    data.add(new String[]{
                            String.valueOf(no),
                            invEntity.getName(),
                            descriptionProduct, 
                            (invEntity.getMeasuringUnit() == null) ? "" : invEntity.getMeasuringUnit(),         //U.M.
                            invEntity.getQuantity().toPlainString(), //quantity
                            SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getPrice())),               //price
                            strDiscount, 
                            SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax())),                //value
                            total ,                               //amount
                            SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalAll().subtract(invEntity.getTotalNoTax()).setScale(2, java.math.RoundingMode.HALF_UP))),
                            strTax,
                            "0"
                    });
                    no++;
                }
            }
        }
        // An empty bill still gets one row of twelve empty strings, so the report always has a
        // detail row.
        if (data.isEmpty()) {
            data.add(new String[]{"", "", "", "", "", "", "", "", "", "", "", ""});
        }
        return data.toArray(new String[0][]);
    }
    
    /**
     * This method builds all jasper inline params, labels  personalized labels in printout.
     * @return 
     */

    @Override
    public Map<String, Object> getJasperParams()
    {
        // Flag-controlled switches default to false here and keep those values when the bill has
        // no flag. Later sections of this method still read flag directly, so a flag is needed to
        // build the parameters.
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
        String poLabel = "P.O. Number";
        if (getFlag() != null) {
            totalWithoutDecimals = getFlag().isTotalWithoutDecimals();
            // Total in words also requires that the "india" configuration flag is not "free".
            totalInWords = getFlag().isTotalInWords() && !Common.config.getFlag("india").equals("free");
            showSignature = getFlag().isShowSignature();
            showShipping = getFlag().isShowShipping();
            replacePaypal = getFlag().isReplacePaypal();
            hideAmount = getFlag().isHideAmount();
            showTaxPercentage = getFlag().isShowTaxPercentage();
            showUmColumn = getFlag().isShowUmColumn();
            // The flag stores the opposite setting: replaceQuantity true hides the quantity
            // column.
            showQuantityColumn = !getFlag().isReplaceQuantity(); // reverse
            showPriceColumn = getFlag().isShowUPColumn();
            showTaxColumn = getFlag().isShowTaxColumn();
            poLabel = getFlag().getPoNumberLabel();
        }
        // General precision drives line values and the tax breakdown; total precision below drives
        // the totals and the amount due.
        int generalPrecision = (getFlag() == null) ? 2 : getFlag().getDecimals();
        NumberFormat nfGeneral = NumberFormat.getInstance();
        nfGeneral.setMinimumFractionDigits(generalPrecision);
        nfGeneral.setMaximumFractionDigits(generalPrecision);
        // Total precision is 0 when totals are printed without decimals, otherwise the flag's
        // decimals or 2. Example: with 2 decimals and totalWithoutDecimals, 1234.56 prints as
        // 1,235 while the tax rows still show two places.
        int totalPrecision = (totalWithoutDecimals) ? 0 : (getFlag() == null) ? 2 : getFlag().getDecimals();
        NumberFormat nfTotal = NumberFormat.getInstance();
        nfTotal.setMinimumFractionDigits(totalPrecision);
        nfTotal.setMaximumFractionDigits(totalPrecision);
        // cd is used below for the currency and for the amount in words.
        CompanyDetailsEntity cd = companyDetails;
        Map<String, Object> params = new HashMap<String, Object>();
        // Detail headers: the product, quantity, unit and tax labels come from the flag, the rest
        // are fixed texts.
        params.put("detail_no", "No");
        params.put("detail_product", flag.getProductLabel());
        params.put("detail_quantity", flag.getQuantityLabel());
        params.put("detail_um", flag.getUmLabel());
        params.put("detail_price", "Purchase Rate");
        params.put("detail_amount", "Amount");
        params.put("detail_tax", flag.getTaxLabel()); 
        params.put("show_ship_to", flag.isShowAddress());           
        params.put("show_tax_percentage", showTaxPercentage);
        params.put("show_um_column", showUmColumn);
        params.put("show_price_column", showPriceColumn);
        params.put("show_quantity_column", showQuantityColumn);
        params.put("show_tax_column", showTaxColumn);
        params.put("title_billing_pan", "");
        // A company without a currency prints an empty symbol.
        if (cd.getCurrency() != null) {
            params.put("currency_symbol", cd.getCurrency().getSymbol());
        }
        else {
            params.put("currency_symbol", "");
        }
        params.put("title_txt_document", "Bill");
        // Composes the printed number as prefix, separator, number and an optional "-" with the
        // second number. Example: prefix "PB", separator "/", number 45 and second number 2 give
        // "PB/45-2". The separator is added whenever document prefixes are on, even with an empty
        // prefix.
        if (number != null) {
            StringBuilder billNumber = new StringBuilder();
            if (flag.isDocumentPrefix()) {
                if (numberPrefix != null && numberPrefix.length() > 0) {
                    billNumber.append(numberPrefix);
                }
                if (flag.getPrefixSeparator() != null) {
                    billNumber.append(flag.getPrefixSeparator());
                }
            }
            billNumber.append(number);
            if (secondNumber != null && secondNumber.length() > 0) {
                billNumber.append("-");
                billNumber.append(secondNumber);
            }
            // The key is spelled exactly as the report parameter expects.
            params.put("title_document_numbrer", billNumber.toString());
        }
        else {
            params.put("title_document_numbrer", "");
        }
        params.put("title_txt_amount_due", "Amount Due");
        // totalPaid is computed once here and reused later for the "Amount Received" row.
        BigDecimal totalPaid = BigDecimal.ZERO;
        if (totalAll != null) {
            // A new bill that has not been saved yet uses the amount of the in-memory billPayment.
            // Otherwise payments are summed from the database for the replaced bill during an
            // edit, or for this bill.
            if (formerId == 0 && this.billPayment != null) {
                totalPaid = this.billPayment.getAmount().setScale(totalPrecision, java.math.RoundingMode.HALF_UP);
            }
            else {
                totalPaid = BillPayment.getPaidTotal(connection, (formerId != 0)?formerId:this.id, totalPrecision);
            }
            // When totals drop decimals, the total is rounded before subtracting payments.
            // Example: 999.60 rounds to 1000, and with 400 paid the amount due is 600.
            BigDecimal localTotalAll = (totalWithoutDecimals) ? totalAll.setScale(totalPrecision, java.math.RoundingMode.HALF_UP) : totalAll;
            String amountDue = SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), 
                    nfTotal.format(localTotalAll.subtract(totalPaid).setScale(totalPrecision, java.math.RoundingMode.HALF_UP)));
            // A bill marked paid shows the remaining amount due; an unpaid bill shows its full
            // total. Example: total 1000 with 400 paid prints 1,000.00 unless isPaid is set, in
            // which case it prints 600.00.
            String t = (isPaid) 
                    ? amountDue 
                    : SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), 
                    nfTotal.format(totalAll.setScale(totalPrecision, java.math.RoundingMode.HALF_UP))); // 0 -> 0 / 0.00 -> 0.00
            params.put("title_amount_due", t);
        }
        else {
            params.put("title_amount_due", (totalWithoutDecimals)  ? "0" : "0.00");
        }
        params.put("showAmountDue", true);
        // Hiding the amount nulls both the value and its caption and turns the showAmountDue
        // switch off.
        if (hideAmount) {
            params.put("title_amount_due", null);
            params.put("showAmountDue", false);
            params.put("title_txt_amount_due", null);
        }
        params.put("title_txt_document_date", "Date");
        if (issueDate != null) {
            // The flag chooses month-day-year or long date formatting for the issue, P.O. and due
            // dates alike.
            String d = (flag.isDocsDateFromat()) ? Common.monthDayYearFormat.format(issueDate) : Common.longDateFormat.format(issueDate);
            params.put("title_document_date", d);
        }
        else {
            params.put("title_document_date", "");
        }
        // Without a P.O. date both the caption and the value are blank, so the report leaves the
        // line empty.
        if (poDate != null) {
            String d = (flag.isDocsDateFromat()) ? Common.monthDayYearFormat.format(poDate) : Common.longDateFormat.format(poDate);
            params.put("title_txt_po_date", "P.O. Date");
            params.put("title_po_date", d);
        }
        else {
            params.put("title_txt_po_date", "");
            params.put("title_po_date", "");
        }
        if (dueDate != null) {
            params.put("title_txt_due_date", "Due Date");
            String d = (flag.isDocsDateFromat()) ? Common.monthDayYearFormat.format(dueDate) : Common.longDateFormat.format(dueDate);
            params.put("title_due_date", d);
        }
        else {
            params.put("title_txt_due_date", "");
            params.put("title_due_date", "");
        }
        if(poNumber != null && !poNumber.isEmpty()) {      
            // Ampersands are escaped as "&amp;" for the report markup, in both the flag's label
            // and the number.
            poLabel = (poLabel != null) ? poLabel.replaceAll("&", "&amp;") : poLabel;
            params.put("title_txt_po_number", poLabel);
            params.put("title_po_number", poNumber.replaceAll("&", "&amp;"));
        }
        else {
            params.put("title_txt_po_number", "");
            params.put("title_po_number", "");
        }
        //
        //company details
        //
        if (companyDetails != null) {
            //logo
            String logoLocal = getLogo();
            // "smart_edit_mode" is a marker value and never a file name. It clears the logo field
            // and is not printed.
            if (logoLocal != null && logoLocal.equals("smart_edit_mode")) logo = "";
            // An unsaved bill without its own logo takes the company logo, or an empty string when
            // the marker was set.
            if (getId() <= 0 && (getLogo() == null || getLogo().isEmpty())) {
                logoLocal = (logoLocal != null && logoLocal.equals("smart_edit_mode")) ? "" : companyDetails.getLogo();
            }
            // The chosen logo is written back to the field, so getDocumentLogo afterwards returns
            // what was used.
            logo = logoLocal;
            // The logo is printed only when the file exists under Common.logosPath; otherwise the
            // parameter is empty.
            if (logoLocal != null && !logoLocal.isEmpty() && new File(Common.logosPath + logoLocal).isFile()) {
                params.put("title_logo", Common.logosPath + logoLocal);
            }
            else {
                params.put("title_logo", "");
            }            
            //address
            StringBuilder zipSb = new StringBuilder();
            // Builds the postal-code suffix. Example: zip "12345" gives ", Zip 12345", or ", PIN
            // Code 12345" when the flag asks for it, and ", Postal Code 12345" when Common.country
            // is Canada or United Kingdom. An empty zip adds nothing.
            if (companyDetails.getZip()!= null && !companyDetails.getZip().isEmpty()) {
                zipSb.append(", ");
                if (!Common.country.equals("Canada") && !Common.country.equals("United Kingdom")) {
                    if (this.getFlag().isPinCode()) 
                        zipSb.append("PIN Code "); 
                    else 
                        zipSb.append("Zip ");
                }
                else zipSb.append("Postal Code ");
                zipSb.append(companyDetails.getZip());
            }
            else {
                zipSb.append("");
            }
            String zip = zipSb.toString();
            String address = (companyDetails.getAddress() != null && !companyDetails.getAddress().isEmpty()) ? companyDetails.getAddress() : "";
            // Values sent to the report have "&" escaped as "&amp;". Phone, email and web values
            // are passed unescaped.
            params.put("title_provider_company_name", companyDetails.getName().replace("&", "&amp;"));
            params.put("title_provider_address", address.replace("&", "&amp;"));
            params.put("title_provider_phone", companyDetails.getTelephone());
            params.put("title_provider_fax", "");
            params.put("title_provider_email", companyDetails.getEmail());
            params.put("title_provider_web", companyDetails.getWebsite());
            //location 
            StateEntity state = companyDetails.getState();
            // Location text is city, then ", state", then the zip suffix, then ", country".
            // Example: city "Springfield", no state, zip 12345 and no country give "Springfield,
            // Zip 12345". Without a state row, title_provider_location is not set at all.
            if (state != null) {
                String s = ""; //reset
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) s += ", "+ state.getState();
                // With neither city nor state, the ", " is stripped from the zip suffix so the
                // line does not start with a comma.
                if (s.isEmpty()) {
                    zip = zip.replace(", ", "");
                }
                s += zip;
                if (state.getCountry() != null && !state.getCountry().isEmpty()) s += ", " + state.getCountry();
                params.put("title_provider_location", s.replace("&", "&amp;"));
            }
            //additional details
            String details = "";
            // Additional details start from the company's free text, trimmed, with each tax
            // identifier appended on its own line.
            if (companyDetails.getDetails() != null && !companyDetails.getDetails().isEmpty()) {
                details = companyDetails.getDetails().trim();
            }
            String taxIdLabel = "TIN";
            // The stored label value is used as an index into the option arrays. The TIN label is
            // read from taxIdLabelOptions and the second label from taxLabelOptions.
            if (companyDetails.getTaxIdLabel() != null) taxIdLabel = CompanyDetails.taxIdLabelOptions[companyDetails.getTaxIdLabel()];
            // The identifier line is added only for a non-empty value; a newline is placed in
            // front only when text already precedes it.
            if (companyDetails.getTin() != null && !companyDetails.getTin().isEmpty()) {
                details += ((!details.isEmpty()) ? "\n"+taxIdLabel : taxIdLabel) + ": " + companyDetails.getTin();
            }
            String taxLabel = "Service Tax No";
            if (companyDetails.getTaxLabel() != null) taxLabel = CompanyDetails.taxLabelOptions[companyDetails.getTaxLabel()];
            if (companyDetails.getStn() != null && !companyDetails.getStn().isEmpty()) {
                details += ((!details.isEmpty()) ? "\n"+taxLabel+": " : taxLabel + ": ") + companyDetails.getStn();
            }
            // A service other than id 1 appends the "{service_category}" token with no newline,
            // and the text for it is supplied separately in title_provider_service_category.
            if (companyDetails.getService() != null && companyDetails.getService().getId() != 1) {
                details += "{service_category}";
                params.put("title_provider_service_category", "Service Category: " + companyDetails.getService().getServiceCategory());
            }
            // PAN is added last, on its own line.
            if (companyDetails.getPan() != null && !companyDetails.getPan().isEmpty()) {
                details += ((!details.isEmpty()) ? "\nPAN: " : "PAN: ") + companyDetails.getPan();
            }
            // The whole block is escaped for "&" once all parts are joined.
            params.put("title_provider_additional_details", details.replace("&", "&amp;"));
        }
        else {
            // Without company details every provider field is blank, so the report still finds
            // each key it reads.
            params.put("title_logo", "");
            params.put("title_provider_company_name", "");
            params.put("title_provider_address", "");
            params.put("title_provider_location", "");
            params.put("title_provider_phone", "");
            params.put("title_provider_fax", "");
            params.put("title_provider_web", "");
            params.put("title_provider_email", "");
        }
        //
        // client details
        //
        params.put("title_billing_title", "Vendor:");
        // Vendor values come from the copies stored on the bill, not from the vendor record, apart
        // from the location state and the identifiers below.
        if (vendorName != null) {
            params.put("title_billing_company_name", vendorName.trim().replace("&", "&amp;"));
        }
        else {
            params.put("title_billing_company_name", "");
        }
        // The contact name is printed only when the flag enables it.
        if (flag.isShowContactName() && vendorContact != null) {
            params.put("title_billing_contact_name", vendorContact.trim().replace("&", "&amp;"));
        }
        else {
            params.put("title_billing_contact_name", "");
        }
        // The vendor zip suffix follows the same country and flag rules as the company's.
        StringBuilder zipSb = new StringBuilder();
        if (vendorBillingZip != null && !vendorBillingZip.isEmpty()) {
            zipSb.append(", ");
            if (!Common.country.equals("Canada") && !Common.country.equals("United Kingdom")) { 
                if (this.getFlag().isPinCode()) 
                    zipSb.append("PIN Code ");
                else 
                    zipSb.append("Zip ");
            }
            else zipSb.append("Postal Code ");
            zipSb.append(vendorBillingZip);
        }
        else zipSb.append("");
        String zipB = zipSb.toString();
        if (vendorBillingAddress != null && !vendorBillingAddress.isEmpty()) {
            params.put("title_billing_address", vendorBillingAddress.trim().replace("&", "&amp;"));
        }
        else {
            params.put("title_billing_address", "");
        }
        if (vendorPhone != null) {
            params.put("title_billing_phone", vendorPhone.trim());
        }
        else {
            params.put("title_billing_phone", "");
        }
        // The email is passed as stored and may be null.
        params.put("title_billing_email", vendorEmail);
        params.put("title_billing_fax", "");
        params.put("title_billing_web", "");
        params.put("title_billing_location", "");
        // Location and identifiers need a linked vendor. Without one, title_billing_location stays
        // empty and title_client_additional_details is not set.
        if (vendor != null) {
            StateEntity state = getVendorBillingState();
            // The location is built exactly like the company location, using the vendor's billing
            // state and zip.
            if (state != null) {
                String s = ""; //reset
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s += ", " + state.getState();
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
            String clientDetails = "";
            if (vendor.getDetailsPublic() != null && !vendor.getDetailsPublic().isEmpty()) {
                clientDetails += vendor.getDetailsPublic();
            }
            // Identifiers are joined with ", " in the order VAT, PAN, TIN. Example: VAT "V1" and
            // TIN "T9" give "VAT no V1, TIN: T9".
            StringBuilder sb = new StringBuilder();
            boolean vatExists = false;
            boolean panExists = false;
            if (vendor.getVatNumber() != null && !vendor.getVatNumber().isEmpty()) {
                vatExists = true;
                sb.append("VAT no ");
                sb.append(vendor.getVatNumber());
            }
            if (vendor.getPan() != null && !vendor.getPan().isEmpty()) {
                if (vatExists) sb.append(", ");
                sb.append("PAN no ");
                sb.append(vendor.getPan());
                panExists = true;
            }
            if (vendor.getTin() != null && !vendor.getTin().isEmpty()) {
                if (vatExists || panExists) sb.append(", ");
                sb.append("TIN: ");
                sb.append(vendor.getTin());
            }
            // The identifier line follows the vendor's public details on a new line, or stands
            // alone when those are empty.
            if (!sb.toString().isEmpty()) clientDetails += ((!clientDetails.isEmpty()) ? "\n" : "") + sb.toString();
            params.put("title_client_additional_details", clientDetails.replace("&", "&amp;"));
        }
        //
        // shipping details
        //
        if (vendorName != null) {
            // The shipping block repeats the billing one using the shipping address, zip and
            // state, with the same name, contact, phone and email.
            params.put("title_shipping_company_name", vendorName.trim().replace("&", "&amp;"));
        }
        else {
            params.put("title_shipping_company_name", "");
        }
        if (flag.isShowContactName() && vendorContact != null) {
            params.put("title_shipping_contact_name", vendorContact.trim().replace("&", "&amp;"));
        }
        else {
            params.put("title_shipping_contact_name", "");
        }
        zipSb = new StringBuilder();
        if (vendorShippingZip != null && !vendorShippingZip.isEmpty()) {
            zipSb.append(", ");
            if (!Common.country.equals("Canada") && !Common.country.equals("United Kingdom")) { 
                if (this.getFlag().isPinCode()) 
                    zipSb.append("PIN Code ");
                else 
                    zipSb.append("Zip ");
            }
            else zipSb.append("Postal Code ");
            zipSb.append(vendorShippingZip);
        }
        else zipSb.append("");
        String zipS = zipSb.toString();
        if (vendorShippingAddress != null && !vendorShippingAddress.isEmpty()) {
            params.put("title_shipping_address", vendorShippingAddress.trim().replace("&", "&amp;"));
        }
        else {
            params.put("title_shipping_address", "");
        }
        if (vendorPhone != null) {
            params.put("title_shipping_phone", vendorPhone.trim());
        }
        else {
            params.put("title_shipping_phone", "");
        }
        params.put("title_shipping_fax", "");
        params.put("title_shipping_web", "");
        params.put("title_shipping_location", "");
        params.put("title_shipping_email", vendorEmail);
        // The shipping location is computed only with a linked vendor and a shipping state.
        if (vendor != null) {
            StateEntity state = getVendorShippingState();
            if (state != null) {
                String s = ""; //reset
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s += ", " + state.getState();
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
        // colors
        String iColor = "./images/icons/"+this.getColorText();
        // Icon paths are built from the colour text. Example: colour "blue" gives
        // "./images/icons/blue-1.png" through "blue-7.png".
        params.put("icon_address", iColor+"-1.png");
        params.put("icon_web", iColor+"-2.png");
        params.put("icon_email", iColor+"-3.png");
        params.put("icon_phone", iColor+"-4.png");
        params.put("icon_mail", iColor+"-5.png");
        params.put("icon_details", iColor+"-6.png");
        params.put("icon_contact", iColor+"-7.png");
        params.put("bottom_txt_subtotal", "Subtotal");
        params.put("color_txt", this.getColorText());
        // Notes go to the report as stored, without ampersand escaping.
        if (billNotes != null) {
            params.put("bottom_notes", billNotes);
        }
        else {
            params.put("bottom_notes", "");
        }
        params.put("bottom_conditions", ""); //unused here
        params.put("bottom_txt_total_document", "Total Amount");
        // The subtotal is rounded half-up to the general precision before formatting.
        if (totalNoTax != null) {
            params.put("bottom_subtotal", SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nfGeneral.format(totalNoTax.setScale(generalPrecision, java.math.RoundingMode.HALF_UP))));
        }
        else {
            params.put("bottom_subtotal", "");
        }
        BigDecimal exciseTotal = BigDecimal.ZERO;
        BigDecimal exciseCessTotal = BigDecimal.ZERO;
        // Builds the tax breakdown as ordered label and amount pairs. Line discounts, per-tax
        // amounts for each line, shipping and the extra discount are collected, then printed as
        // two newline-joined columns. Without totalTax, only bottom_tax is blanked and the
        // rounding, advance and received rows are not set.
        if (totalTax != null) {
            BigDecimal dp = BigDecimal.ZERO;
            // A LinkedHashMap keeps the first-insertion order of labels, and the printed rows
            // follow that order.
            LinkedHashMap<String, BigDecimal> taxes = new LinkedHashMap<String, BigDecimal>();
            BigDecimal discountAmountTotal = BigDecimal.ZERO;
            BigDecimal discountAmount = BigDecimal.ZERO;
            BigDecimal excisePercentage = BigDecimal.ZERO;
            BigDecimal exciseCessPrecentage = BigDecimal.ZERO;
            // The entry is inserted first so that a non-zero discount prints at the top. It is
            // replaced or removed once the line discounts are summed.
            taxes.put("Discount", BigDecimal.ZERO); //hook for discount 
            // Saved lines are used when present; the else branch applies the same tax paths to
            // unsaved lines.
            if (billProducts != null) {
                for (BillProductEntity invEntity : billProducts) {
                    TaxEntity t = invEntity.getTax();
                    //
                    // excise duty part
                    //
                    BigDecimal exciseAmount = excisePercentage.divide(HUNDRED).multiply(invEntity.getTotalNoTax());
                    exciseTotal = exciseTotal.add(exciseAmount);
                    BigDecimal exciseCessAmount = exciseCessPrecentage.divide(HUNDRED).multiply(invEntity.getTotalNoTax());
                    exciseCessTotal = exciseCessTotal.add(exciseCessAmount);
                    
                    //
                    discountAmount = invEntity.getDiscountPercentage().divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                    discountAmountTotal = discountAmountTotal.add(discountAmount);
                    // Lines with the default tax add no tax row.
                    if (t.getId() == Common.defaultTax.getId()) {
                        //do nothing, the value will be added as it is, no tax is added
                    } 
                    else {
                        invEntity.setTotalNoTax(invEntity.getTotalNoTax().add(exciseAmount).add(exciseCessAmount));
                        // "composed" taxes are broken into component taxes, each added to the
                        // breakdown under its own name and percentage.
                        if (t.getType().equals("composed")) {
                            try {
                                BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(HUNDRED).multiply(invEntity.getTotalNoTax()));
                                BigDecimal taxValue = BigDecimal.ZERO;
                                // The component list is read from the database for every line that
                                // uses a composed tax.
                                List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(), t.getId());
                                taxValue = value;
                                for (TaxEntity taxEntity : combined) {
                                    BigDecimal calculatedTax = Tax.computeTaxValue(taxValue, taxEntity.getTaxPercentage());
                                    // With explicit order, each component is computed on a base
                                    // reduced by the previous component's tax. Example: if the
                                    // first component yields 10 on 100, the next is computed on
                                    // 90. The recorded value equals the computed tax.
                                    if (t.isExplicitOrder()) {
                                        BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                        taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                        taxValue = auxValue;
                                    }
                                    else {
                                        // With tax on taxable value, the base grows instead. After
                                        // 10 on 100, the next component is computed on 110.
                                        if (t.isTaxOnTaxableValue()) {
                                            BigDecimal auxValue = taxValue.add(calculatedTax);
                                            taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                            taxValue = auxValue;
                                        }
                                        else {
                                            // Otherwise every component is computed on the same
                                            // base and taxValue is left unchanged.
                                            BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                            taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                        }
                                    }
                                    // Labels read "name (pct%)", so the same tax from different
                                    // lines or components adds into one row.
                                    BigDecimal val = taxes.get(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)");
                                    final BigDecimal taxToAdd = taxEntity.getTaxValue();
                                    if (val == null) {
                                        taxes.put(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)", taxToAdd);
                                    }
                                    else {
                                        taxes.put(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)", val.add(taxToAdd));
                                    }
                                }
                            } 
                            catch (Exception ex) {
                                // A failed component lookup is printed and skipped, leaving the
                                // rows already added in place.
                                ex.printStackTrace();
                            }
                        }
                        else {
                            // A "normal" tax is a single rate on the line's totalNoTax, reduced by
                            // dp percent of itself.
                            if (t.getType().equals("normal")) {
                                BigDecimal val = taxes.get(t.getTaxName()+" ("+t.getTaxPercentage()+"%)");
                                BigDecimal calculatedTax = Tax.computeTaxValue(invEntity.getTotalNoTax(), t.getTaxPercentage());
                                // final only fixes the local variable; the value is added to any
                                // existing amount under the same label.
                                final BigDecimal taxToAdd = calculatedTax.subtract(dp.divide(HUNDRED).multiply(calculatedTax));
                                if (val == null) {
                                    taxes.put(t.getTaxName()+" ("+t.getTaxPercentage()+"%)", taxToAdd);
                                }
                                else {
                                    taxes.put(t.getTaxName()+" ("+t.getTaxPercentage()+"%)", val.add(taxToAdd));
                                }
                            }
                            else {
                                // compound tax 
                                try {
                                    BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(HUNDRED).multiply(invEntity.getTotalNoTax()));
                                    BigDecimal taxValue = BigDecimal.ZERO;
                                    // Any type other than composed or normal is treated as
                                    // compound, with components loaded through
                                    // Tax.loadComponentTaxes.
                                    List<TaxEntity> combined = Tax.loadComponentTaxes(Common.connection.getConnection(), t.getId());
                                    // The first component is a plain percentage of the value.
                                    // Example: 10% of 1000 gives 100.
                                    taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                                    combined.get(0).setTaxValue(taxValue);
                                    TaxEntity taxEntity = combined.get(0);
                                    BigDecimal val = taxes.get(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)");
                                    BigDecimal taxToAdd = taxEntity.getTaxValue();
                                    if (val == null) {
                                        taxes.put(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)", taxToAdd);
                                    }
                                    else {
                                        taxes.put(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)", val.add(taxToAdd));
                                    }
                                    // Each later component is a percentage of the running tax,
                                    // which then grows by it. Example: 2% of 100 gives 2 (running
                                    // 102), then 1% of 102 gives 1.02. An empty component list
                                    // throws on get(0) and the line adds no rows.
                                    for (int i = 1; i < combined.size(); i++) {
                                        taxEntity = combined.get(i);
                                        // The same label merging as above applies to every
                                        // component.
                                        BigDecimal tv = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                                        taxEntity.setTaxValue(tv);
                                        taxValue = taxValue.add(tv);
                                        val = taxes.get(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)");
                                        taxToAdd = taxEntity.getTaxValue();
                                        if (val == null) {
                                            taxes.put(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)", taxToAdd);
                                        }
                                        else {
                                            taxes.put(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)", val.add(taxToAdd));
                                        }
                                    }
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        invEntity.setTotalNoTax(invEntity.getTotalNoTax().subtract(exciseAmount));
                    } //exclude default tax

                }
            }
            else {
                //search in lazy
                if (lazyProducts != null) {
                    // Applies the same composed, normal and compound paths to unsaved lines when
                    // billProducts is null.
                    for (BillProduct invEntity : lazyProducts) {
                        TaxEntity t = invEntity.getTax();
                        //
                        // excise duty part
                        //
                        BigDecimal exciseAmount = excisePercentage.divide(HUNDRED).multiply(invEntity.getTotalNoTax());
                        exciseTotal = exciseTotal.add(exciseAmount);
                        BigDecimal exciseCessAmount = exciseCessPrecentage.divide(HUNDRED).multiply(invEntity.getTotalNoTax());
                        exciseCessTotal = exciseCessTotal.add(exciseCessAmount);
                        discountAmount = invEntity.getDiscountPercentage().divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                        invEntity.setTotalNoTax(invEntity.getTotalNoTax().add(exciseAmount).add(exciseCessAmount));
                        discountAmountTotal = discountAmountTotal.add(discountAmount);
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
                                    }
                                    else {
                                        if (t.isTaxOnTaxableValue()) {
                                            BigDecimal auxValue = taxValue.add(calculatedTax);
                                            taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                            taxValue = auxValue;
                                        }
                                        else {
                                            BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                            taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                        }
                                    }
                                    BigDecimal val = taxes.get(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)");
                                    final BigDecimal taxToAdd = taxEntity.getTaxValue();
                                    if (val == null) {
                                        taxes.put(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)", taxToAdd);
                                    }
                                    else {
                                        taxes.put(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)", val.add(taxToAdd));
                                    }
                                }
                            } 
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        else {
                            if (t.getType().equals("normal")) {
                                BigDecimal val = taxes.get(t.getTaxName()+" ("+t.getTaxPercentage()+"%)");
                                BigDecimal calculatedTax = Tax.computeTaxValue(invEntity.getTotalNoTax(), t.getTaxPercentage());
                                final BigDecimal taxToAdd = calculatedTax.subtract(dp.divide(HUNDRED).multiply(calculatedTax));
                                if (val == null) {
                                    taxes.put(t.getTaxName()+" ("+t.getTaxPercentage()+"%)", taxToAdd);
                                }
                                else {
                                    taxes.put(t.getTaxName()+" ("+t.getTaxPercentage()+"%)", val.add(taxToAdd));
                                }
                            }
                            else {
                                // compound tax 
                                try {
                                    BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(HUNDRED).multiply(invEntity.getTotalNoTax()));
                                    BigDecimal taxValue = BigDecimal.ZERO;
                                    List<TaxEntity> combined = Tax.loadComponentTaxes(Common.connection.getConnection(), t.getId());
                                    taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                                    combined.get(0).setTaxValue(taxValue);
                                    TaxEntity taxEntity = combined.get(0);
                                    BigDecimal val = taxes.get(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)");
                                    BigDecimal taxToAdd = taxEntity.getTaxValue();
                                    if (val == null) {
                                        taxes.put(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)", taxToAdd);
                                    }
                                    else {
                                        taxes.put(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)", val.add(taxToAdd));
                                    }
                                    for (int i = 1; i < combined.size(); i++) {
                                        taxEntity = combined.get(i);
                                        BigDecimal tv = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                                        taxEntity.setTaxValue(tv);
                                        taxValue = taxValue.add(tv);
                                        val = taxes.get(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)");
                                        taxToAdd = taxEntity.getTaxValue();
                                        if (val == null) {
                                            taxes.put(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)", taxToAdd);
                                        }
                                        else {
                                            taxes.put(taxEntity.getTaxName()+" ("+taxEntity.getTaxPercentage()+"%)", val.add(taxToAdd));
                                        }
                                    }
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        invEntity.setTotalNoTax(invEntity.getTotalNoTax().subtract(exciseAmount).subtract(exciseCessAmount));
                    }
                }
            }
            // totalWith starts from the tax total and, when line discounts exist, is reduced by
            // them before the extra discount is taken.
            BigDecimal totalWith = totalTax;
            // A zero discount total removes the placeholder so no "Discount" row prints.
            if (discountAmountTotal.compareTo(BigDecimal.ZERO) != 0) {
                taxes.put("Discount", discountAmountTotal.setScale(this.getFlag().getDecimals(), java.math.RoundingMode.HALF_UP));
                totalWith = totalWith.subtract(discountAmountTotal);
            }
            else {
                taxes.remove("Discount");
            }
            /*** Shipping price ***/
            if (showShipping) {
                // Shipping appears whenever the flag shows it, using the flag's label and price,
                // even when that price is zero.
                String shippingLabel = this.getFlag().getShippingLabel();
                taxes.put(shippingLabel, this.getFlag().getShippingPrice());
            }
            try {
                // If discount is null, the division throws and the empty catch skips the
                // extra-discount row.
                BigDecimal discountValue =  (discount).divide(HUNDRED); //0.10
                // The extra discount is discount percent of tax plus pre-tax total, less line
                // discounts. Example: 10% with tax 180, totalNoTax 1000 and no line discount gives
                // -118, stored below as 118.
                discountValue = discountValue.multiply(totalWith.add(totalNoTax)).multiply(new BigDecimal(-1));
                // Stored positive; the "(-) " marker is added when printing.
                taxes.put("Extra Discount ("+discount+"%)", discountValue.negate());
            }
            catch (Exception e) {}
            //build taxes and tax values rows
            StringBuilder sbTaxes = new StringBuilder();
            StringBuilder sbValues = new StringBuilder();
            // Labels and values are appended in step, each on its own line, so row n of one column
            // matches row n of the other.
            for (String key : taxes.keySet()) {
                // Null labels and any label containing "None" are left out of both columns.
                if (key != null  && !key.contains("None")) {
                    if (sbTaxes.length() > 0) sbTaxes.append("\n");
                    sbTaxes.append(key);
                    if (sbValues.length() > 0) sbValues.append("\n");
                    // Discount rows get a "(-) " marker; every other row prints its amount
                    // unsigned.
                    if (!key.equals("Discount") && !key.contains("Extra Discount")) {
                        sbValues.append(SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nfGeneral.format(taxes.get(key).setScale(generalPrecision, java.math.RoundingMode.HALF_UP))));
                    }
                    else {
                        sbValues.append("(-) ").append(SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nfGeneral.format(taxes.get(key).setScale(generalPrecision, java.math.RoundingMode.HALF_UP))));
                    }
                }
            }
            
            //rounded off
            if (totalWithoutDecimals) {
                // Rounding off shows the difference between the total at the printed total
                // precision and at the general precision. Example: 1234.56 → 1235 - 1234.56 =
                // 0.44, and 1234.40 → 1234 - 1234.40 = -0.40, printed as "(-) 0.40".
                BigDecimal totalRounded = totalAll.setScale(totalPrecision, java.math.RoundingMode.HALF_UP);
                BigDecimal totalGeneral = totalAll.setScale(generalPrecision, java.math.RoundingMode.HALF_UP);
                BigDecimal roundedOffValue = totalRounded.subtract(totalGeneral).setScale(generalPrecision, java.math.BigDecimal.ROUND_HALF_UP);

                String roundedOffString = "";
                // Negative differences are printed as a positive value with a "(-) " marker.
                if (BigDecimal.ZERO.compareTo(roundedOffValue) > 0) {
                    roundedOffString += "(-) ";
                    roundedOffValue = roundedOffValue.negate();
                }
                roundedOffString +=  SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nfGeneral.format(roundedOffValue));
                params.put("bottom_rounded_off_txt", "Rounded off");
                params.put("bottom_rounded_off", roundedOffString);
            }
            else {
                params.put("bottom_rounded_off_txt", null);
            }
            // advance payment
            BigDecimal advance;
            // An unsaved new bill with an in-memory advance payment prints that amount. Otherwise
            // the advance is read from stored payments of the replaced bill or of this bill.
            if (formerId == 0 && id == 0 && payment != null && payment.isAdvance()) {
                advance = payment.getAmount().setScale(generalPrecision, java.math.RoundingMode.HALF_UP);
            }
            else {
                advance = BillPayment.getAdvancePaidTotal(this.connection, (formerId != 0)?formerId:this.id, generalPrecision);
            }
        
            // The row appears only for an advance above zero; otherwise its caption is null and
            // the report hides it.
            if (advance.compareTo(BigDecimal.ZERO) == 1) {
                String advancePayment =  SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nfGeneral.format(advance));
                params.put("bottom_advance_payment_txt", "Advance Payment");
                params.put("bottom_advance_payment", "(-) "+advancePayment);
            } 
            else {
                params.put("bottom_advance_payment_txt", null);
            }
            //amount received
            if (flag.isShowNetReceived() && totalPaid.compareTo(BigDecimal.ZERO) > 0) {
                // The received row reuses totalPaid from the amount-due section and appears only
                // when the flag enables it and something was paid.
                String amountReceived =  SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nfGeneral.format(totalPaid));
                params.put("bottom_amount_received_txt", "Amount Received");
                params.put("bottom_amount_received", "(-) "+amountReceived);
            } 
            else {
                params.put("bottom_amount_received_txt", null);
            }
            params.put("bottom_txt_total_tax", sbTaxes.toString());
            // With no breakdown rows, the subtotal caption and value are also blanked, so the
            // totals area shows only the total.
            if (sbTaxes.toString().isEmpty()) {
                params.put("bottom_txt_subtotal", "");
                params.put("bottom_subtotal", "");
            }
            params.put("bottom_tax", sbValues.toString());
        }
        else {
            // Without totalTax, the breakdown is empty and the rounding, advance and received keys
            // are left unset.
            params.put("bottom_tax", "");
        }
        // The printed total uses total precision. Example: 1234.56 with totalWithoutDecimals
        // prints 1,235.
        if (totalAll != null) {
            String t = SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nfTotal.format(totalAll.setScale(totalPrecision, java.math.RoundingMode.HALF_UP)));
            params.put("bottom_total_document", t);
            if (totalInWords) {   
                // Words use at most two decimals. Example: with 3 decimals, 12.345 becomes "12.35"
                // before conversion.
                int wordPrecision = totalPrecision > 2 ? 2 : totalPrecision;
                String total = totalAll.setScale(wordPrecision, java.math.RoundingMode.HALF_UP).toPlainString();
                // The conversion receives the Indian-format switch, the company currency symbol
                // and whether decimals are dropped.
                params.put("bottom_string_total_document", SBStringUtils.toCurrencyWords(this.getFlag().isIndianFormat(), total, cd.getCurrency().getCurrencySymbol(), totalWithoutDecimals));
            }
            else {
                params.put("bottom_string_total_document", "");
            }
        }
        else {
            params.put("bottom_total_document", "");
            params.put("bottom_string_total_document", "");
        }
        String exAmount = "";
        exciseTotal = BigDecimal.ZERO;
                // The signatory caption is printed only when the flag enables the signature.
                params.put("bottom_txt_signature", (showSignature) ? exAmount + "Authorized Signatory" : exAmount);
        // reports footer
        params.put("pay_link", "");
        // Pay-online bills get a payment link. Currency defaults to "USD" unless the company has a
        // currency.
        if (this.isPayOnline) {
            String currency = "USD";
            if (cd.getCurrency() != null) {
                currency = this.getCompanyDetails().getCurrency().getCurrencySymbol();
            }
            String link = "";
            // Normally a checkout URL is built from the pay email, currency, total and a
            // description such as "Bill 45". With replacePaypal, the stored pay email value itself
            // is used as the link.
            if (!replacePaypal) {
                link = PayPalUtilities.buildCheckoutUrl(this.getPayEmail(), currency, this.getTotalAll(), capitalize(this.getDocumentTypeName()) + " " + this.getNumber());
            }
            else {
                link = this.getPayEmail();
            }             
            params.put("pay_link", link);
            params.put("pay_text", replacePaypal ? "Pay Online Now" : "Pay Now with PayPal");
        }
        // The amount column of the delivery section is always shown.
        params.put("show_dn_amount_column", true);
        // transport details
        if (transportUsed) {
            // Each transport field gets its own parameter, empty when blank. provided records
            // whether any of them, or the shipping texts below, has a value.
            params.put("show_transport_labels", true);
            boolean provided = false;
            if (deliveryNote == null || "".equals(deliveryNote)) {
                params.put("transport_delivery_note", "");
            }
            else {
                params.put("transport_delivery_note", deliveryNote);
                provided = true;
            }
            if (vehicleNumber == null || "".equals(vehicleNumber)) {
                params.put("transport_vehicle_no", "");
            }
            else {
                params.put("transport_vehicle_no", vehicleNumber);
                provided = true;
            }
           if (esugam == null || "".equals(esugam)) {
                params.put("transport_esugam", "");
            }
            else {
                params.put("transport_esugam", esugam);
                provided = true;
            }
            if (lrNumber == null || "".equals(lrNumber)) {
                params.put("transport_lr_no", "");
            }
            else {
                params.put("transport_lr_no", lrNumber);
                provided = true;
            }
            // Shipping method, transporter name and transporter GSTIN are joined into one text,
            // each ending in a newline, in that order.
            StringBuilder sm = new StringBuilder();
            if (shippingMethod != null && !"".equals(shippingMethod)) {
                sm.append("Shipping method: ").append(shippingMethod).append("\n");
                provided = true;
            }
            if (transporterName != null && !"".equals(transporterName)) {
                sm.append("Transporter Name: ").append(transporterName).append("\n");
                provided = true;
            }
            if (transporterGstin != null && !"".equals(transporterGstin)) {
                sm.append("Transporter GSTIN No: ").append(transporterGstin).append("\n");
                provided = true;
            }
            // Without transport, only the two switches are set and the individual transport keys
            // are absent.
            params.put("transport_ship_method", sm.toString());
            params.put("transport_labels_provided", provided);
        }
        else {
            params.put("show_transport_labels", false);
            params.put("transport_labels_provided", false);
        }
        return params;
    }
    
    //builds the full bill number with prefix and second number
     public String getFullNumber()
     {
        // Same composition as the printed number in getJasperParams: prefix and separator when
        // document prefixes are on, then number, then "-" with the second number when present.
        // Example: "PB", "/", 45 and 2 give "PB/45-2".
        StringBuilder billNumber = new StringBuilder();
        if (flag.isDocumentPrefix()) {
            if (numberPrefix != null && numberPrefix.length() > 0) {
                billNumber.append(numberPrefix);
            }
            if (flag.getPrefixSeparator() != null) {
                billNumber.append(flag.getPrefixSeparator());
            }
        }
        billNumber.append(number);
        if (secondNumber != null && secondNumber.length() > 0) {
            billNumber.append("-");
            billNumber.append(secondNumber);
        }
        return billNumber.toString();
     }
    /***
     * Unified total discount value
     * @return total discount value
     */
    public BigDecimal getTotalDiscount()
    {
        // Line discounts here use the purchase rate rather than the price. Example: 5% of rate 200
        // × 2 gives 20.
        BigDecimal discountAmount = BigDecimal.ZERO;
        BigDecimal discountAmountTotal = BigDecimal.ZERO;
        if (billProducts != null) {
            for (BillProductEntity invEntity : billProducts) {
                discountAmount = invEntity.getDiscountPercentage().divide(HUNDRED).multiply(invEntity.getPurchaseRate()).multiply(invEntity.getQuantity());
                discountAmountTotal = discountAmountTotal.add(discountAmount);
            }
        }
        else {
            if (lazyProducts != null) {
                for (BillProduct invEntity : lazyProducts) {
                    discountAmount = invEntity.getDiscountPercentage().divide(HUNDRED).multiply(invEntity.getPurchaseRate()).multiply(invEntity.getQuantity());
                    discountAmountTotal = discountAmountTotal.add(discountAmount);
                }
            }
        }
        // With a bill discount, the result is discount percent of (totalNoTax - line discounts +
        // totalTax) plus the line discounts. Example: line discounts 20, totalNoTax 1000, tax 180
        // and 5% give 5% × 1160 = 58, plus 20, for a result of 78.
        if (this.discount != null) {
            BigDecimal discountValue = discount.divide(HUNDRED); //0.10
            // Requires totalNoTax and totalTax to be set whenever discount is.
            discountValue = discountValue.multiply(totalNoTax.subtract(discountAmountTotal).add(totalTax));
            discountValue = discountValue.add(discountAmountTotal);
            return discountValue;
        }
        return discountAmountTotal;
    }
    public BigDecimal getTotalDiscountGst()
    {
        // Per-line discount only, with no bill-level amount added. Each line uses its own
        // percentage when discountAll is null or the line uses inline discount; otherwise
        // discountAll applies. Example: discountAll 5 with rate 200 × 2 gives 20 for that line.
        BigDecimal discountAmount = BigDecimal.ZERO;
        BigDecimal discountAmountTotal = BigDecimal.ZERO;
        if (billProducts != null) {
            for (BillProductEntity invEntity : billProducts) {
                if (discountAll == null || invEntity.isUseInlineDiscount()) {
                    discountAmount = invEntity.getDiscountPercentage().divide(HUNDRED).multiply(invEntity.getPurchaseRate()).multiply(invEntity.getQuantity());                    
                }
                else {
                    discountAmount = discountAll.divide(HUNDRED).multiply(invEntity.getPurchaseRate()).multiply(invEntity.getQuantity())  ;
                }
                discountAmountTotal = discountAmountTotal.add(discountAmount);
            }
        }
        else {
            if (lazyProducts != null) {
                for (BillProduct invEntity : lazyProducts) {
                    if (discountAll == null || invEntity.isUseInlineDiscount()) {
                        discountAmount = invEntity.getDiscountPercentage().divide(HUNDRED).multiply(invEntity.getPurchaseRate()).multiply(invEntity.getQuantity());                    
                    }
                    else {
                        discountAmount = discountAll.divide(HUNDRED).multiply(invEntity.getPurchaseRate()).multiply(invEntity.getQuantity())  ;
                    }
                    discountAmountTotal = discountAmountTotal.add(discountAmount);
                }
            }
        }
        return discountAmountTotal;
    }
    
    /**
     * Returns Map<Tax_value, row object>
     * @param includeShippingCharges
     * @param itemType (s)ervice, (p)roduct, null=both types.
     * @return 
     */
    public Map<BigDecimal, Gstr4ReportRow> buildGstr4Rows(boolean includeShippingCharges, String itemType)
    {
        // Groups line values by tax percentage into Gstr4ReportRow entries, optionally for one
        // item type, and optionally adds shipping. BigDecimal keys compare by scale too, so 5 and
        // 5.00 would form separate rows.
        Map<BigDecimal, Gstr4ReportRow> map = new HashMap<BigDecimal, Gstr4ReportRow>();
        if (billProducts != null) {
            for (BillProductEntity product : billProducts) {
                // A non-null itemType keeps only lines of that type: "s" for services, "p" for
                // products.
                if (itemType != null && !itemType.equals(product.getType())) {
                    continue;
                }
                // An existing row for this rate is added to; otherwise a new row is created in the
                // else branch.
                Gstr4ReportRow row = map.get(product.getTax().getTaxPercentage());
                if (row != null)  {
                    // c 
                    row.value = (row.value.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP))).setScale(2, RoundingMode.HALF_UP);
                    // Cess is the line's cess percentage of totalNoTax plus any fixed cess value,
                    // rounded to 2 places. Example: 2% of 500 plus 3 gives 13.00.
                    if (showCess) {
                        BigDecimal cessAmount = BigDecimal.ZERO;
                        if (product.getCessPercentage() != null) {
                            cessAmount = product.getTotalNoTax().multiply(product.getCessPercentage()).divide(HUNDRED);
                        }
                        if (product.getCessValue() != null) {
                            cessAmount = cessAmount.add(product.getCessValue());
                        }
                        //add to d
                        row.cess = (row.cess.add(cessAmount.setScale(2, RoundingMode.HALF_UP)));
                    }
                    //g, h, i add all tax values, do not vary the G/H due to rounding
                    BigDecimal taxValue = product.getTotalTax().setScale(2, RoundingMode.HALF_UP);
                    //is-same? g,h: i
                    if (isSameState()) {
                        // In the same state, the rounded tax is halved and each half rounded
                        // again, and the tax value is rebuilt as the sum of the halves so cgst +
                        // sgst equals it. Example: 10.05 gives 5.03 + 5.03 = 10.06.
                        BigDecimal valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                        taxValue = (valueCGst.add(valueCGst)).setScale(2, RoundingMode.HALF_UP);
                        row.cgst = (row.cgst.add(valueCGst)).setScale(2, RoundingMode.HALF_UP);
                        row.sgst = (row.sgst.add(valueCGst)).setScale(2, RoundingMode.HALF_UP);
                    }
                    else {
                        row.igst = (row.igst.add(taxValue)).setScale(2, RoundingMode.HALF_UP);
                    }
                    // With reverse charges, the row total excludes tax; otherwise it is value plus
                    // tax.
                    if (reverseCharges) {
                        row.total = (row.total.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP))).setScale(2, RoundingMode.HALF_UP);
                    }
                    else {
                        row.total = (row.total.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue))).setScale(2, RoundingMode.HALF_UP);
                    }
                    row.taxValue = (row.taxValue.add(taxValue)).setScale(2, RoundingMode.HALF_UP);    
                    // Quantities and prices of all lines sharing a rate are summed into the row.
                    row.quantity = (row.quantity.add(product.getQuantity()));
                    row.price = (row.price.add(product.getPrice().setScale(2, RoundingMode.HALF_UP))).setScale(2, RoundingMode.HALF_UP);
                    map.put(product.getTax().getTaxPercentage(), row);
                }
                else {
                    // A new row takes the same values as an update, starting from this line alone.
                    row = new Gstr4ReportRow();
                    row.rate = product.getTax().getTaxPercentage();
                    // c
                    row.value = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    //cess
                    if (showCess) {
                        BigDecimal cessAmount = BigDecimal.ZERO;
                        if (product.getCessPercentage() != null) {
                            cessAmount = product.getTotalNoTax().multiply(product.getCessPercentage()).divide(HUNDRED);
                        }
                        if (product.getCessValue() != null) {
                            cessAmount = cessAmount.add(product.getCessValue());
                        }
                        row.cess = (cessAmount.setScale(2, RoundingMode.HALF_UP));
                    }
                    //uses 2-decimals rounding
                    BigDecimal taxValue = product.getTotalTax().setScale(2, RoundingMode.HALF_UP);
                    //is-same? g,h: i
                    if (isSameState()) {
                        BigDecimal valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                        taxValue = (valueCGst.add(valueCGst)).setScale(2, RoundingMode.HALF_UP);
                        row.cgst = valueCGst;
                        row.sgst = valueCGst;
                    }
                    else {
                        row.igst = taxValue;  // tax value
                    }
                    //f
                    row.taxValue = taxValue;
                    //a
                    if (reverseCharges) {
                        row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    }
                    else {
                        row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    }           
                    row.price = product.getPrice().setScale(2, RoundingMode.HALF_UP); // PRice 
                    row.quantity = product.getQuantity();  // quantity
                    map.put(product.getTax().getTaxPercentage(), row);
                }
            }
        }
        // Shipping is added only for product rows ("p"), when requested, and when the bill has a
        // shipping tax. Unlike buildGstr1Rows, a zero shipping price still adds or updates a row
        // with quantity 1.
        if ("p".equals(itemType) && includeShippingCharges && shippingTax != null) {
            BigDecimal shipPrice = BigDecimal.ZERO;
            BigDecimal shipTaxValue = BigDecimal.ZERO;

            // A missing shipping price is treated as 0.
            if (flag.getShippingPrice() != null) {
                shipPrice = getFlag().getShippingPrice();
            }
            BigDecimal shipTaxPercent = shippingTax.getTaxPercentage();

            //here we should adjust the shipPrice to the inclusive tax limit
            if (inclusiveTax) {
                //adjust shipPrice to exclude tax
                BigDecimal valueExclusiveTax = (shipPrice.multiply(HUNDRED)).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                //the tax value of the shipping charges
                shipTaxValue = (shipPrice.multiply(shipTaxPercent)).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                //shipPrice is now exlusive tax
                shipPrice = valueExclusiveTax;
            }
            else {
                // With tax-exclusive prices, tax is price × rate / 100. Example: 100 at 18% gives
                // 18. The inclusive branch above splits 118 at 18% into 100 plus 18.
                shipTaxValue = (shipPrice.multiply(shipTaxPercent)).divide(HUNDRED);
            }

            // Inclusive tax is rounded to 2 places before it is split.
            if (inclusiveTax) {
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }    

            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;
            //g, h, i values
            if (isSameState()) {
                // Both halves are rounded independently, so the split can exceed the whole by
                // 0.01.
                valueCGst = (shipTaxValue.divide(TWO)).setScale(2, RoundingMode.HALF_UP);
                valueSGst = (shipTaxValue.divide(TWO)).setScale(2, RoundingMode.HALF_UP);                
            }
            else {
                valueIGst = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }
            // For exclusive prices, the tax is rebuilt from the rounded parts so that taxValue
            // matches cgst + sgst + igst.
            if (!inclusiveTax) {
                // add shipTaxValue here
                shipTaxValue = (valueCGst.add(valueSGst).add(valueIGst)).setScale(2, RoundingMode.HALF_UP);
            }
            else {
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }
            // Shipping joins the row for its own tax rate, or creates one.
            Gstr4ReportRow row = map.get(shipTaxPercent);
            if (row != null)  {
                //we have already created it, update values

                // c values
                row.value = (row.value.add(shipPrice.setScale(2, RoundingMode.HALF_UP))).setScale(2, RoundingMode.HALF_UP);
                
                if (reverseCharges) {
                    row.total = row.total.add(shipPrice.setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP) ;
                }
                else {
                    row.total = row.total.add(shipPrice.setScale(2, RoundingMode.HALF_UP).add(shipTaxValue)).setScale(2, RoundingMode.HALF_UP) ;
                }

                row.cgst = (row.cgst.add(valueCGst)).setScale(2, RoundingMode.HALF_UP);
                row.sgst = (row.sgst.add(valueSGst)).setScale(2, RoundingMode.HALF_UP);
                row.igst = (row.igst.add(valueIGst)).setScale(2, RoundingMode.HALF_UP);

                row.taxValue = (row.taxValue.add(shipTaxValue)).setScale(2, RoundingMode.HALF_UP);


                // Shipping counts as one unit and adds its exclusive price to the row's price.
                row.quantity = row.quantity.add(BigDecimal.ONE);
                row.price = (row.price.add(shipPrice.setScale(2, RoundingMode.HALF_UP))).setScale(2, RoundingMode.HALF_UP);
                map.put(shipTaxPercent, row);
            }
            else {
                // A new shipping-only row takes its cgst, sgst and igst straight from the split
                // above.
                row = new Gstr4ReportRow();
                row.rate = shipTaxPercent;
                // c
                row.value =  shipPrice.setScale(2, RoundingMode.HALF_UP);
                row.taxValue = shipTaxValue;
                row.cgst = valueCGst;
                row.sgst = valueSGst;
                row.igst = valueIGst;
                if (reverseCharges) {
                    row.total = shipPrice.setScale(2, RoundingMode.HALF_UP);
                }
                else {
                    row.total = shipPrice.setScale(2, RoundingMode.HALF_UP).add(shipTaxValue).setScale(2, RoundingMode.HALF_UP);;
                }
                row.price = shipPrice.setScale(2, RoundingMode.HALF_UP);
                row.quantity = BigDecimal.ONE;
                map.put(shipTaxPercent, row);
            }
        }
        return map;
    }
    /**
     * this counts how many unpaid bills it exists
     * @return 
     */
    public static int getUnpaidBillsCount()
    {
        // Counts unpaid bills within the current fiscal scope, or within an issue-date range
        // ending today when no fiscal year is ended. Errors for single rows are printed and that
        // row is skipped; a failing query returns 0.
        int result = 0;
        try {
            Dao<BillEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);
            Calendar calendar = Calendar.getInstance();
            Date today = calendar.getTime();            
            StringBuilder query = new StringBuilder();
            // Each row carries the bill total, the sum of its non-deleted payments and the flag's
            // total_without_decimals setting from the joined flag row.
            query.append("SELECT i.id, i.total_all, (SELECT SUM(amount) FROM bill_payments ip WHERE ip.bill_id=i.id AND ip.deleted='n') paid_amount, f.total_without_decimals FROM bills i INNER JOIN flags f ON f.id=i.flag_id WHERE i.deleted='n' AND ");
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            // The fiscal-year branches mirror the numbering checks, without the per-year reset
            // case.
            if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {              
                    query.append("i.fiscal_year IS NULL");                
                }
                else if(flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
                    String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
                    query.append("i.fiscal_year = '").append(currentFiscalYear).append("'");                 
                }
                else {
                    calendar.set(Calendar.MONTH, -4);
                    Date startDate = calendar.getTime();
                    query.append("i.issue_date BETWEEN '")
                       .append(SBConstants.shortDateFormat.format(startDate))
                       .append("' AND '")
                       .append(SBConstants.shortDateFormat.format(today))
                       .append("'");
                } 
            // The query text is complete only after one of the three branches has added its
            // condition.
            GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString());
            List<String[]> results = queryRaw.getResults();
            for (String[] str : results) {
                try {
                    // A missing total or payment sum counts as 0.
                    BigDecimal totalAll = new BigDecimal((str[1] != null) ? str[1] : "0");
                    BigDecimal paid = new BigDecimal((str[2] != null) ? str[2] : "0");
                    // Bills whose flag prints totals without decimals are compared after rounding
                    // to whole units.
                    boolean roundedOff = "1".equals(str[3]);
                    // A bill counts as unpaid when its rounded total exceeds the payments.
                    // Example: 999.60 rounded to 1000 against 999.60 paid counts as unpaid.
                    if (totalAll.setScale((roundedOff) ? 0 : 2, RoundingMode.HALF_UP).compareTo(paid) > 0) {
                        result++;
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            } 
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
    
    /***
     * This computes the amount due for current bill
     * @param exceptBillPaymentId
     * @return 
     */
    public BigDecimal getAmountDue(int exceptBillPaymentId)
    {
        // Returns the bill's total minus its payments, leaving out payment exceptBillPaymentId.
        // Example: total 500 with payments 200 and 100, excluding the 100 payment, gives 300. A
        // deleted, cancelled or missing bill returns 0.
        BigDecimal amountDue = BigDecimal.ZERO;;
        try {
            Dao<BillEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), BillEntity.class);            
            StringBuilder query = new StringBuilder();
            // Excluding one payment lets a caller check the remaining amount while that payment is
            // being edited.
            query.append("SELECT i.id, i.total_all, (SELECT SUM(amount) FROM bill_payments ip WHERE ip.bill_id=i.id AND ip.deleted='n' AND ip.id!=")
                    .append(exceptBillPaymentId);
            // Only non-deleted bills with cancelled = 0 are considered, with this bill's id added
            // to the filter next.
            query.append(") paid_amount, f.total_without_decimals FROM bills i INNER JOIN flags f ON f.id=i.flag_id WHERE i.deleted='n' AND i.cancelled=0 AND ");
            query.append("i.id=").append(this.id);
            GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString());
            List<String[]> results = queryRaw.getResults();
            for (String[] str : results) {
                try {
                    BigDecimal ta = new BigDecimal((str[1] != null) ? str[1] : "0");
                    BigDecimal paid = new BigDecimal((str[2] != null) ? str[2] : "0");
                    boolean roundedOff = "1".equals(str[3]);
                    // Rounding follows the bill's flag: whole units when totals drop decimals, 2
                    // places otherwise.
                    BigDecimal generalTotalAll = ta.setScale((roundedOff) ? 0 : 2, RoundingMode.HALF_UP);
                    amountDue =  generalTotalAll.subtract(paid);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            } 
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return amountDue;
    }
    
    /**
     * Returns array of 4 positions with bill taxes totals: CGST, SGST, IGST, CESS
     * @return 
     */
    public BigDecimal [] getTaxesTotals()
    {
        // Totals CGST, SGST, IGST and cess over all saved lines, plus shipping tax whenever a
        // shipping tax is set, each rounded to 2 places. Unsaved lazyProducts are not included.
        BigDecimal [] taxes = new BigDecimal[4];
        BigDecimal totalCgst = BigDecimal.ZERO;
        BigDecimal totalSgst = BigDecimal.ZERO;
        BigDecimal totalIgst = BigDecimal.ZERO;
        BigDecimal totalCess = BigDecimal.ZERO;
        // Bill prouct totals
        if (billProducts != null) {
            for (BillProductEntity product : billProducts) {
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal sgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                BigDecimal cess = BigDecimal.ZERO;
                //is-same? g,h: i
                BigDecimal taxValue = product.getTotalTax();
                // Only positive line tax is split. Zero or negative tax adds nothing to any of the
                // three totals.
                if (BigDecimal.ZERO.compareTo(taxValue) < 0 && isSameState()) {
                    cgst = (taxValue.divide(TWO)).setScale(2, RoundingMode.HALF_UP);
                    sgst = (taxValue.divide(TWO)).setScale(2, RoundingMode.HALF_UP);
                }
                else if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                    // igst takes the full unrounded line tax; rounding happens once at the end.
                    igst = taxValue;
                }
                //cess
                if (showCess) { 
                    // Cess is cess percentage of totalNoTax plus the fixed cess value, added only
                    // when showCess is on.
                    if (product.getCessPercentage() != null) {
                        cess = ((product.getCessPercentage()).divide(HUNDRED)).multiply(product.getTotalNoTax());
                    }
                    if (product.getCessValue() != null) {
                        cess = cess.add(product.getCessValue());
                    }
                }
                totalCgst = totalCgst.add(cgst);
                totalSgst = totalSgst.add(sgst);
                totalIgst = totalIgst.add(igst);
                totalCess = totalCess.add(cess);
            }
        }
        //  Shipping details, if applicable
        if (shippingTax != null) {
            // Shipping tax is counted here whenever shippingTax is set, without the
            // includeShippingCharges switch the report builders take.
            BigDecimal shipPrice = BigDecimal.ZERO;
            BigDecimal shipTaxValue = BigDecimal.ZERO;

            if (flag.getShippingPrice() != null) {
                shipPrice = getFlag().getShippingPrice();
            }
            BigDecimal shipTaxPercent = shippingTax.getTaxPercentage();
            //here we should adjust the shipPrice to the inclusive tax limit
            if (inclusiveTax) {
                //adjust shipPrice to exclude tax
                BigDecimal valueExclusiveTax = (shipPrice.multiply(HUNDRED)).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                //the tax value of the shipping charges
                shipTaxValue = (shipPrice.multiply(shipTaxPercent)).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                //shipPrice is now exlusive tax
                shipPrice = valueExclusiveTax;
            }
            else {
                shipTaxValue = (shipPrice.multiply(shipTaxPercent)).divide(HUNDRED);
            }

            // The shipping tax is rounded to 2 places before splitting in both the inclusive and
            // exclusive cases. Example: 100 at 18% exclusive gives 9.00 + 9.00.
            shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;
            //g, h, i values
            if (isSameState()) {
                valueCGst = (shipTaxValue.divide(TWO)).setScale(2, RoundingMode.HALF_UP);
                valueSGst = (shipTaxValue.divide(TWO)).setScale(2, RoundingMode.HALF_UP);
                totalCgst = totalCgst.add(valueCGst);
                totalSgst = totalSgst.add(valueSGst);
            }
            else {
                valueIGst = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
                totalIgst = totalIgst.add(valueIGst);
            }

        }
        // Result order is fixed: index 0 cgst, 1 sgst, 2 igst, 3 cess.
        taxes[0] = totalCgst.setScale(2, RoundingMode.HALF_UP);
        taxes[1] = totalSgst.setScale(2, RoundingMode.HALF_UP);
        taxes[2] = totalIgst.setScale(2, RoundingMode.HALF_UP);
        taxes[3] = totalCess.setScale(2, RoundingMode.HALF_UP);
        return taxes;
    }
    
/**
     * Returns Map<Tax_value, row object>
     * @param includeShippingCharges
     * @return 
     */
    public Map<BigDecimal, Gstr1ReportRow> buildGstr1Rows(boolean includeShippingCharges)
    {
        // Groups all saved lines by tax percentage into Gstr1ReportRow entries, with no item-type
        // filter and without cgst, sgst or igst fields. Shipping is added when requested, a
        // shipping tax is set and the shipping price is not zero.
        Map<BigDecimal, Gstr1ReportRow> map = new HashMap<BigDecimal, Gstr1ReportRow>();
        if (billProducts != null) {
            for (BillProductEntity product : billProducts) {
                // As in buildGstr4Rows, BigDecimal keys separate equal rates written with
                // different scales.
                Gstr1ReportRow row = map.get(product.getTax().getTaxPercentage());
                if (row != null)  {
                    // value
                    row.value = (row.value.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP))).setScale(2, RoundingMode.HALF_UP);
                    //cess
                    if (showCess) {
                        BigDecimal cessAmount = BigDecimal.ZERO;
                        if (product.getCessPercentage() != null) {
                            cessAmount = product.getTotalNoTax().multiply(product.getCessPercentage()).divide(HUNDRED);
                        }
                        if (product.getCessValue() != null) {
                            cessAmount = cessAmount.add(product.getCessValue());
                        }
                        //update
                        row.cess = (row.cess.add(cessAmount.setScale(2, RoundingMode.HALF_UP)));
                    }
                    //uses 2-decimals rounding
                    BigDecimal taxValue = product.getTotalTax();
                    // Inclusive prices keep the line tax rounded to 2 places. For exclusive prices
                    // in the same state, the tax becomes twice its rounded half, e.g. 10.05
                    // becomes 10.06. Across states the exclusive tax stays unrounded until it is
                    // added into the total.
                    if (inclusiveTax) {
                       taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                    else {
                        //is-same? g,h: i
                        if (isSameState()) {
                            BigDecimal valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            taxValue = (valueCGst.add(valueCGst)).setScale(2, RoundingMode.HALF_UP);
                        }
                    }
                    // With reverse charges, the total excludes tax.
                    if (reverseCharges) {
                        row.total = (row.total.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP))).setScale(2, RoundingMode.HALF_UP);
                    }
                    else {
                        row.total = (row.total.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue))).setScale(2, RoundingMode.HALF_UP);
                    }
                    row.taxValue = (row.taxValue.add(taxValue)).setScale(2, RoundingMode.HALF_UP);
                    row.quantity = (row.quantity.add(product.getQuantity()));
                    row.price = (row.price.add(product.getPrice().setScale(2, RoundingMode.HALF_UP))).setScale(2, RoundingMode.HALF_UP);
                    map.put(product.getTax().getTaxPercentage(), row);
                }
                else {
                    // A new row is filled from this line alone, with the same rounding rules as
                    // the update branch.
                    row = new Gstr1ReportRow();
                    row.rate = product.getTax().getTaxPercentage();
                    // c
                    row.value = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
        //cess
                    if (showCess) {
                        BigDecimal cessAmount = BigDecimal.ZERO;
                        if (product.getCessPercentage() != null) {
                            cessAmount = product.getTotalNoTax().multiply(product.getCessPercentage()).divide(HUNDRED);
                        }
                        if (product.getCessValue() != null) {
                            cessAmount = cessAmount.add(product.getCessValue());
                        }
                        row.cess = cessAmount.setScale(2, RoundingMode.HALF_UP);
                    }                    
                    //uses 2-decimals rounding
                    BigDecimal taxValue = product.getTotalTax();
                    // Same tax rounding choice as for an existing row.
                    if (inclusiveTax) {
                       taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                    else {
                        //is-same? g,h: i
                        if (isSameState()) {
                            BigDecimal valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            taxValue = (valueCGst.add(valueCGst)).setScale(2, RoundingMode.HALF_UP);
                        }
                    }
                    //f
                    row.taxValue = taxValue; // Tax value
                    //a
                    if (reverseCharges) {
                        row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP); 
                    }
                    else {
                        row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    }
                    //e
                    row.price = product.getPrice().setScale(2, RoundingMode.HALF_UP); /// PRice 
                    row.quantity = product.getQuantity();  // quantity    
                    map.put(product.getTax().getTaxPercentage(), row);
                }
            }
        }
        // Shipping is added only when requested and when the bill has a shipping tax.
        if (includeShippingCharges && shippingTax != null) {
            BigDecimal shipPrice = BigDecimal.ZERO;
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            
            if (flag.getShippingPrice() != null) {
                shipPrice = getFlag().getShippingPrice();
            }
            // A zero shipping price returns the product rows as built, without a shipping row.
            if (shipPrice.compareTo(BigDecimal.ZERO) == 0) {
                //no shipping allowed
                return map;
            }
            // Inclusive shipping prices are split into an exclusive price and a tax, e.g. 118 at
            // 18% into 100 and 18; exclusive prices get price × rate / 100.
            BigDecimal shipTaxPercent = shippingTax.getTaxPercentage();
            //here we should adjust the shipPrice to the inclusive tax limit
            if (inclusiveTax) {
                //adjust shipPrice to exclude tax
                BigDecimal valueExclusiveTax = (shipPrice.multiply(HUNDRED)).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                //the tax value of the shipping charges
                shipTaxValue = (shipPrice.multiply(shipTaxPercent)).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                //shipPrice is now exlusive tax
                shipPrice = valueExclusiveTax;
            }
            else {
                shipTaxValue = (shipPrice.multiply(shipTaxPercent)).divide(HUNDRED);
            }
            if (inclusiveTax) {
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }    
            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;
            //g, h, i values
            if (isSameState()) {
                valueCGst = (shipTaxValue.divide(TWO)).setScale(2, RoundingMode.HALF_UP);
                valueSGst = (shipTaxValue.divide(TWO)).setScale(2, RoundingMode.HALF_UP);                
            }
            else {
                valueIGst = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }
            // For exclusive prices, the tax is rebuilt from the rounded cgst, sgst and igst parts,
            // though this row type stores only the combined tax value.
            if (!inclusiveTax) {
                // add shipTaxValue here
                shipTaxValue = (valueCGst.add(valueSGst).add(valueIGst)).setScale(2, RoundingMode.HALF_UP);
            }
            else {
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }
            // Shipping joins the row for its own rate, adding one unit and its exclusive price, or
            // starts a new row.
            Gstr1ReportRow row = map.get(shipTaxPercent);
            if (row != null)  {
                //we have already created it, update values
                row.value = (row.value.add(shipPrice.setScale(2, RoundingMode.HALF_UP))).setScale(2, RoundingMode.HALF_UP);
                if (reverseCharges) {
                    row.total = (row.total.add(shipPrice.setScale(2, RoundingMode.HALF_UP))).setScale(2, RoundingMode.HALF_UP);
                }
                else {
                    row.total = (row.total.add(shipPrice.setScale(2, RoundingMode.HALF_UP).add(shipTaxValue))).setScale(2, RoundingMode.HALF_UP);
                }
                row.taxValue = (row.taxValue.add(shipTaxValue)).setScale(2, RoundingMode.HALF_UP);
                row.quantity = (row.quantity.add(BigDecimal.ONE));
                row.price = (row.price.add(shipPrice.setScale(2, RoundingMode.HALF_UP))).setScale(2, RoundingMode.HALF_UP);
                map.put(shipTaxPercent, row);
            }
            else {
                row = new Gstr1ReportRow();
                row.rate = shipTaxPercent;
                // c
                row.value =  (shipPrice.setScale(2, RoundingMode.HALF_UP));
                row.taxValue = shipTaxValue;
                if (reverseCharges) {
                    row.total = shipPrice.setScale(2, RoundingMode.HALF_UP);
                }
                else {
                    row.total = shipPrice.setScale(2, RoundingMode.HALF_UP).add(shipTaxValue).setScale(2, RoundingMode.HALF_UP);
                }
                row.price = shipPrice.setScale(2, RoundingMode.HALF_UP);
                row.quantity = BigDecimal.ONE;    
                map.put(shipTaxPercent, row);
            }
        }
        return map;
    }

    @Override
    public Integer getLayout()
    {
        return super.getLayout();
    }

    @Override
    public void setLayout(Integer layout)
    {
        super.setLayout(layout);
    }
    
    /**
     * Upper-cases the first character. Example: "bill" becomes "Bill". An empty string throws,
     * because substring(0, 1) needs at least one character.
     */
    String capitalize(String input) {
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }

    @Override
    public String getDocumentTypeName()
    {
      return DOCUMENT_TYPE;  
    }

    /**
     * The save folder is shared by all bills through the "bills_save_path" configuration flag.
     */
    @Override
    public String getSaveFilePath()
    {
        return Common.config.getFlag("bills_save_path");
    }

    @Override
    public void setSaveFilePath(String path)
    {
        Common.config.setFlag("bills_save_path", path);
    }

    /**
     * Requires a linked vendor; the vendor's id stands in as the client id.
     */
    @Override
    public int getClientId()
    {
        return this.vendor.getId();
    }

    @Override
    public String getColorText()
    {
        return this.color;
    }

    @Override
    public void setColorText(String color)
    {
        this.color = color;
    }

    public PurchaseOrder getPurchaseOrder()
    {
        return purchaseOrder;
    }

    public void setPurchaseOrder(PurchaseOrder purchaseOrder)
    {
        this.purchaseOrder = purchaseOrder;
    }

    @Override
    public String getPageSizeText()
    {
       // Requires a page size to be set on the bill.
       return pageSize.getFormat();
    }

    public Integer getFormerId()
    {
        return formerId;
    }

    /**
     * Set a non-zero id before generate() to turn saving into an edit of that bill. The value must
     * not be null, because it is unboxed when compared with 0.
     */
    public void setFormerId(Integer formerId)
    {
        this.formerId = formerId;
    }

    public void setPayment(Payment payment)
    {
        this.payment = payment;
    }
    
    /**
     * The bill payment is saved by generate() only together with a Payment and only for a new
     * bill.
     */
    public void setBillPayment(BillPayment payment)
    {
        this.billPayment = payment;
    }

    @Override
    public String getDocumentLogo()
    {
        return logo;
    }

    @Override
    public void setDocumentLogo(String logo)
    {
        this.logo = logo;
    }

    @Override
    public boolean isShowResend()
    {
        // Resend applies only to an edit of a bill that was already sent. generate() resets
        // formerId, so after saving this returns false.
        return formerId != 0 && sent;
    }

    @Override
    public boolean isGstModel()
    {
        // A bill counts as GST-based whenever any GST type is set.
        return gstType != null;
    }
    
}
