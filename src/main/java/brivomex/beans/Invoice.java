package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import in.gardatec.utils.DaoUtil;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import brivomex.Common;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.jasper.Document;

/**
 * Document record for one invoice row, with persistence, stock adjustment on save and
 * number-sequence checks. Instances hold their own DAO and connection source, taken from Common
 * when the object is built.
 */
public class Invoice extends InvoiceEntity implements Document {

    public static final String CODE_S = "s";
    public static final String CODE_T = "t";
    public static final String CODE_R = "r";
    public static final String CODE_E = "e";
    public static final String BILL_TYPE = "b";
    private static final String TOTAL_TAX_LABEL = "Total Tax Amount";
    private static final String REVERSE_CHARGE_LABEL = "Tax Under Reverse Charge";
    private static final String TOTAL_CESS_LABEL = "Total Cess Amount";
    private static final String FLOOD_CESS_LABEL = "Kerala Flood Cess 1%";
    /**
     * Per-invoice total and sum of non-deleted payments, for invoices that are neither deleted nor
     * cancelled. paid_amount is NULL when the invoice has no payments.
     */
    private static final String INVOICE_SUMMARY_QUERY = "SELECT i.id, i.total_all, "
            + "(SELECT SUM(amount) FROM invoice_payments ip WHERE ip.invoice_id=i.id AND ip.deleted='n') paid_amount, "
            + "f.total_without_decimals FROM invoices i "
            + "INNER JOIN flags f ON f.id=i.flag_id WHERE i.deleted='n' AND i.cancelled=0";
    private final List<String> KNOWN_TAX_LABELS = Arrays.asList(
            TOTAL_TAX_LABEL, REVERSE_CHARGE_LABEL, TOTAL_CESS_LABEL, FLOOD_CESS_LABEL);
    public static final String INVOICE_KEY = "invoice";
    private static final String[] COLUMNS = {"NO", "PRODUCT", "DESCRIPTION", "UM",
        "QUANTITY", "PRICE", "DISCOUNT", "VALUE", "AMOUNT", "TAX_AMOUNT", "TAX_NAME", "BREAK"};
    private static final String[] COLUMNS_WITH_HSN = {"NO", "PRODUCT", "DESCRIPTION", "HSN", "UM",
        "QUANTITY", "PRICE", "DISCOUNT", "VALUE", "AMOUNT", "CGST_AMOUNT", "CGST_PERCENT", "SGST_AMOUNT", "SGST_PERCENT",
        "IGST_AMOUNT", "IGST_PERCENT", "CESS_AMOUNT", "CESS_PERCENT", "CURRENCY_AMOUNT", "BREAK"};
    public static final String[] ESUGAM_LABELS = {"EWB No", "Waybill No", "e-Sugam No"};
    public static final String[] LR_LABELS = {"LR No.", "GR No."};
    public static final String EXPORT_BOND_LABEL = "Export under Bond/LUT";
    public static final String EXPORT_IGST_LABEL = "Export with IGST";
    public static final String SEZ_IGST_LABEL = "SEZ with IGST";
    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private Dao<InvoiceEntity, Integer> dao;
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();
    private List<InvoiceProduct> legacyProducts = new ArrayList<InvoiceProduct>();
    private Estimate estimate = null;
    private Integer formerId = 0;
    private Payment payment = null;
    private InvoicePayment invoicePayment = null;

    /**
     * Copies every field from an existing entity into a new Invoice with its own DAO. The product
     * list is shared by reference, not copied.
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
     * An id of null or 0 builds an empty invoice. Any other id is loaded from the database. Errors
     * are only printed, which leaves the fields unset.
     */
    public Invoice(Integer id) {

        // Without a connection, dao stays null, and create, update, delete and findById will then
        // throw.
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

    public void createDao() {
        try {
            dao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void create() throws Exception {
        dao.create(this);
    }

    public InvoiceEntity findById(Integer id) throws Exception {
        return dao.queryForId(id);
    }

    public void update() throws Exception {
        dao.update(this);
    }

    public void delete() throws Exception {
        dao.delete(this);
    }

    @Override
    public void generate() throws Exception {
        // Must run before the conversion and payment links below, because they reference this
        // invoice's id, which only exists after the insert.
        saveWithStock(connectionSource, this, formerId);
        if (estimate != null) {
            EstimateConversion ec = new EstimateConversion();
            ec.setEstimate(estimate);
            ec.setInvoice(this);
            ec.create();
        }
        // A nonzero formerId means this save replaces an older invoice. That older row is
        // soft-deleted and its payments and credit notes are re-pointed, which happens outside the
        // stock transaction.
        if (formerId != 0) {
            Dao<InvoiceEntity, Integer> invoiceDao = DaoManager
                    .createDao(Common.connection.getConnection(), InvoiceEntity.class);
            // mark the replaced invoice as deleted
            UpdateBuilder<InvoiceEntity, Integer> updateBuilder = invoiceDao
                    .updateBuilder();
            updateBuilder.updateColumnValue("deleted", "y");
            updateBuilder.where().eq("id", formerId);
            updateBuilder.update();
            // link payments and credit notes of the replaced invoice to this one
            InvoicePayment.moveToInvoice(connectionSource, formerId, Integer.valueOf(id));
            CreditNote.moveToInvoice(connectionSource, formerId, Integer.valueOf(id));
        } else if (formerId == 0 && payment != null && invoicePayment != null) {
            payment.create();
            invoicePayment.setPayment(payment);
            invoicePayment.create();
        }
        // Resetting the state stops a second generate() call from deleting the old invoice again
        // or creating the same payment twice.
        formerId = 0;
        invoicePayment = null;
    }

    /**
     * Runs the insert, product persistence and stock adjustment in one transaction, so a failure
     * in any step rolls back the invoice row as well. The replaced invoice is loaded inside the
     * transaction, before it is marked deleted by the caller.
     */
    public static void saveWithStock(final JdbcConnectionSource connectionSource, final Invoice invoice, final int formerId) throws SQLException {

        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
                dao.create(invoice);
                invoice.persistProducts(connectionSource);
                Invoice formerInvoice = null;
                if (formerId != 0) {
                    formerInvoice = new Invoice(Integer.valueOf(formerId));
                }
                if (Common.isStockTracked()) {
                    Invoice.adjustStock(invoice, formerInvoice);
                }

                return null;
            }
        });
    }

    /**
     * Stock effect of saving an invoice. When replacing, the old quantities are first returned to
     * stock, then the new quantities are taken out. One history row per product records the net
     * change. Example: old invoice 5 units, new 3 units, giving +5 then -3, so history records 2
     * under "SALE_EDIT".
     */
    private static void adjustStock(Invoice invoice, Invoice formerInvoice) throws Exception {
        Map<Integer, StockChanges> previousProducts = new HashMap<>();
        if (formerInvoice != null) {
            // return old quantities to stock
            for (InvoiceProductEntity formerProduct : formerInvoice.getInvoiceProducts()) {
                Integer productId = formerProduct.getProduct().getId();
                Stock stock = Stock.findByProduct((ConnectionSource) Common.connection.getConnection(), productId);
                // Products with no stock row or with an untracked quantity are skipped when
                // returning old amounts.
                if (stock == null || stock.getQuantity() == null) {
                    continue;
                }
                stock.setProduct(formerProduct.getProduct());
                stock.setQuantity(stock.getQuantity().add(formerProduct.getQuantity()));
                stock.applyInvoiceProduct(formerProduct, 2);
                stock.updateStock();
                // The same product may appear on several lines, so quantities are summed per
                // product id.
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
            Stock stock = Stock.findByProduct((ConnectionSource) Common.connection.getConnection(), productId);
            if (stock == null) {
                continue;
            }
            stock.setProduct(product.getProduct());
            // Tracked stock is reduced by the sold quantity. The history delta is negative because
            // stock leaves.
            if (stock.getQuantity() != null) {
                stock.setQuantity(stock.getQuantity().subtract(
                        product.getQuantity()));
                BigDecimal qty = product.getQuantity().negate();
                // An entry already present from the former invoice keeps its "SALE_EDIT"
                // description and only accumulates the new negative delta.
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
            stock.applyInvoiceProduct(product, 2, false);
            stock.updateStock();
        }
        // History is written only after all products are processed, so each product gets a single
        // row with the combined change.
        Set<Integer> keySet = previousProducts.keySet();
        for (Integer id : keySet) {
            StockChanges changes = previousProducts.get(id);
            recordStockChange(new Date(), changes.description, changes.quantity, changes.invoice, changes.stock);
        }
    }

    /**
     * Accumulator for one product's net stock change and the data needed to record it in history.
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
     * Closes the fiscal year on the invoices table. Failures are printed and not rethrown.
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
     * Returns null when the id is null or no row matches. refresh reports the number of rows it
     * loaded.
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

    public static Invoice findLatest(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        // Highest id is taken as the latest. This ignores the deleted and cancelled flags.
        PreparedQuery<InvoiceEntity> pq = dao.queryBuilder().orderBy("id", false).limit(1l).prepare();
        List<InvoiceEntity> list = dao.query(pq);
        if (list.size() > 0) {
            return new Invoice(list.get(0));
        }
        return null;
    }

    public static String findLatestExciseDuty(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        QueryBuilder<InvoiceEntity, Integer> qb = dao.queryBuilder();
        // Latest non-deleted type-e invoice that has an excise duty set, or null if none.
        qb.where().eq("type", CODE_E).and().eq("deleted", "n").and().isNotNull("excise_duty");
        qb.orderBy("id", false).limit(1l);
        List<InvoiceEntity> list = dao.query(qb.prepare());
        if (list.size() > 0) {
            return new Invoice(list.get(0)).getExciseDuty();
        }
        return null;

    }

    public static String findLatestGstType(JdbcConnectionSource connectionSource, String type) throws SQLException {
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        QueryBuilder<InvoiceEntity, Integer> qb = dao.queryBuilder();
        // Latest non-deleted invoice of the given type whose GST type is set, or null.
        qb.where().eq("type", type).and().eq("deleted", "n").and().isNotNull("gst_type");
        qb.orderBy("id", false).limit(1l);
        List<InvoiceEntity> list = dao.query(qb.prepare());
        if (list.size() > 0) {
            return new Invoice(list.get(0)).getGstType();
        }
        return null;

    }

    public static String findLatestNumberPrefix(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        QueryBuilder<InvoiceEntity, Integer> qb = dao.queryBuilder();
        // Latest non-deleted prefix across all invoice types, or null.
        qb.where().eq("deleted", "n").and().isNotNull("number_prefix");
        qb.orderBy("id", false).limit(1l);
        List<InvoiceEntity> list = dao.query(qb.prepare());
        if (list.size() > 0) {
            return new Invoice(list.get(0)).getNumberPrefix();
        }
        return null;

    }

    /**
     * True if a non-deleted invoice of the same type, dated before the given date, already has a
     * larger number. This would break the rule that numbering rises with date. Non-numeric numbers
     * always return false.
     */
    public static boolean hasHigherNumber(JdbcConnectionSource connectionSource, String number, Date date, String type,
            String invoiceFiscalYear) throws Exception {
        if (Common.isNotNumeric(number)) {
            return false;
        }
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        StringBuilder query = new StringBuilder();
        List<String> args = new ArrayList<String>();
        // Number is compared as an integer in SQL. It is appended directly into the query, so the
        // isNotNumeric check above must stay in front of it.
        query.append("SELECT count(*) FROM invoices WHERE CAST(number as integer) > ").append(number)
                .append(" AND issue_date < '").append(Common.sqlDateFormat.format(date))
                .append("' AND deleted = 'n'").append(" AND type = ?");
        args.add(type);

        //fiscal year
        Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
        // While fiscal years are in use, only the active year's invoices count. After a numbering
        // reset, only ids above the reset point count, so numbers from before the reset are not
        // compared.
        if (flag.isEndFiscYear() || flag.isResetNumberingFy()) {
            FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), "invoice_" + type);
            if (fy != null) {
                // With no fiscal year given, the label comes from the flag's fiscal year date.
                invoiceFiscalYear = invoiceFiscalYear == null ? FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate()) : invoiceFiscalYear;
                query.append(" AND fiscal_year = ?");
                args.add(invoiceFiscalYear);
                //reset number fy
               
                if (fy.getResetNumberFromId() > 0) {
                    query.append(" AND id > ").append(fy.getResetNumberFromId());
                }

            }
        } else {
            // Without fiscal years, only rows never assigned a year are compared.
            query.append(" AND fiscal_year IS NULL");
        }

        GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), args.toArray(new String[0]));
        List<String[]> results = queryRaw.getResults();
        String[] get = results.get(0);
        // count(*) always returns exactly one row, so index 0 is safe to read.
        return Integer.parseInt(get[0]) > 0;

    }

    /**
     * Mirror of hasHigherNumber. True if an invoice dated after the given date already has a
     * smaller number.
     */
    public static boolean hasLowerNumber(JdbcConnectionSource connectionSource, String number, Date date, String type,
            String invoiceFiscalYear) throws Exception {
        if (Common.isNotNumeric(number)) {
            return false;
        }
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        String query = "SELECT count(*) FROM invoices WHERE CAST(number as integer) < " + number + " AND issue_date >'" + Common.sqlDateFormat.format(date)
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
     * True if the number is already used by a non-deleted invoice of this type within the same
     * fiscal-year scope as the order checks. Any error is printed and reported as false.
     */
    public static boolean numberExists(JdbcConnectionSource connectionSource, String number, String type,
            String invoiceFiscalYear) {
        try {
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());

            StringBuilder query = new StringBuilder();
            List<String> args = new ArrayList<String>();
            // Number is matched as text here, unlike the integer casts above, so "007" and "7" are
            // treated as different numbers.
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
     * First non-deleted invoice of the type with this number, across all fiscal years, or null.
     * The number is passed as a bound argument.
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

}
