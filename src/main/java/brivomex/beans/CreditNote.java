/*
 * Wraps a stored credit note with its database access, numbering checks, stock effects and the
 * values a report template needs to print it. A note is built empty, loaded by id through its own
 * ORMLite dao, or copied from an entity. Line items collect in lazyProducts until generate()
 * inserts the note and those items in one transaction. generate() then adjusts stock and retires
 * the note named by formerId. Printing reads creditNoteProducts when set and lazyProducts
 * otherwise, and switches to the GST layout when the gst_activated config flag is "true" and
 * gstType is set.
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
import com.j256.ormlite.stmt.Where;

import in.gardatec.gst.Gstr1ReportRow;
import in.gardatec.gst.Gstr4ReportRow;
import in.gardatec.gst.Utils;
import in.gardatec.utils.DaoUtil;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.db.SBConnection;
import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.CreditNoteEntity;
import brivomex.entities.CreditNoteProductEntity;
import brivomex.entities.InvoicePaymentEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.jasper.Document;
import brivomex.utils.SBStringUtils;

/**
 * Extends the entity so an ORMLite dao typed on CreditNoteEntity can create, update, delete and
 * refresh this object directly.
 */
public class CreditNote extends CreditNoteEntity implements Document {

    /**
     * Returned by both getDocumentTypeName and getType.
     */
    public static final String DOCUMENT_TYPE = "creditnote";

    /**
     * Column keys of the non-GST line table. Each non-GST row from getDataForPrint has exactly
     * these twelve entries in this order, and the last one (BREAK) is always "0".
     */
    private static final String[] COLUMN_NAMES = new String[]{"NO", "PRODUCT", "DESCRIPTION", "UM",
        "QUANTITY", "PRICE", "DISCOUNT", "VALUE", "AMOUNT", "TAX_AMOUNT", "TAX_NAME",
        "BREAK"};

    /**
     * Column keys of the GST line table. The GST branch of getDataForPrint fills twenty values in
     * this order, with CURRENCY_AMOUNT always zero and BREAK always "0". Adding or moving a key
     * means changing both row builders and the empty placeholder row.
     */
    private static final String[] GST_COLUMN_NAMES = new String[]{"NO", "PRODUCT", "DESCRIPTION",
        "HSN", "UM", "QUANTITY", "PRICE", "DISCOUNT", "VALUE",
        "AMOUNT", "CGST_AMOUNT", "CGST_PERCENT", "SGST_AMOUNT", "SGST_PERCENT",
        "IGST_AMOUNT", "IGST_PERCENT", "CESS_AMOUNT", "CESS_PERCENT",
        "CURRENCY_AMOUNT", "BREAK"};

    /**
     * Reason labels indexed by the stored reason value. The REASON_ constants below are positions
     * in this array, so the order must not change. Only REASON_SALES_RETURN is acted on here, by
     * the stock step in generate.
     */
    public static final String[] REASONS = new String[]{"Sales Return", "Post Sale Discount", "Deficiency in services",
        "Change in POS", "Correction in Invoice", "Finalization of Provisional assessment", "Others"};
    public static final int REASON_SALES_RETURN = 0;
    public static final int REASON_POST_SALE_DISCOUNT = 1;
    public static final int REASON_DEFICIENCY_IN_SERVICES = 2;
    public static final int REASON_CHANGE_IN_POS = 3;
    public static final int REASON_CORRECTION_IN_INVOICE = 4;

    /**
     * These status codes are indexes into STATUS_NAMES, naming OPEN and CLOSED. findOpenByClient
     * filters on status 0 alone, and archiveWithPayment stores 4.
     */
    public static List<Integer> OPEN_STATUSES = Arrays.asList(0, 4);

    public static final String[] STATUS_NAMES = new String[]{"OPEN", "REFUNDED", "DELETED", "VOID", "CLOSED"};

    /**
     * These are divisors for BigDecimal.divide calls made without a MathContext. Dividing by 2 or
     * 100 always gives a terminating decimal, so those calls cannot throw for a non-terminating
     * result.
     */
    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * Per-instance dao used by insert, findById, update and delete. It stays null when the
     * connection source was null at construction or DAO creation failed, and those methods then
     * throw NullPointerException.
     */
    private Dao<CreditNoteEntity, Integer> dao;
    /**
     * Read once when the object is built and passed by generate to insertWithProducts. Many other
     * methods fetch Common.connection afresh, so both must point at the same database.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();
    /**
     * Line items held in memory before the note is saved; assignProducts copies them into the
     * creditNoteProducts foreign collection. Printing and tax code read this list only while
     * creditNoteProducts is null.
     */
    private List<CreditNoteProduct> lazyProducts = new ArrayList<>();

    /**
     * Id of the note this one replaces; 0 means none. The archive methods set it, and generate
     * reads it to reverse stock and mark that note deleted, then resets it to 0.
     */
    private Integer formerId = 0;

    private static final int DEFAULT_LIMIT = 10;

    /**
     * Copies every persisted field of an entity. this(0) runs first and creates a dao, but id 0
     * skips the refresh, so no row is read here. creditNoteProducts becomes the entity's own
     * collection, and lazyProducts starts empty.
     */
    public CreditNote(CreditNoteEntity entity) {
        this(0);
        this.id = entity.getId();
        this.number = entity.getNumber();
        this.issueDate = entity.getIssueDate();
        this.invoiceNumber = entity.getInvoiceNumber();
        this.invoiceIssueDate = entity.getInvoiceIssueDate();
        this.companyDetails = entity.getCompanyDetails();
        this.client = entity.getClient();
        this.clientName = entity.getClientName();
        this.clientCode = entity.getClientCode();
        this.clientEmail = entity.getClientEmail();
        this.clientPhone = entity.getClientPhone();
        this.clientContact = entity.getClientContact();
        this.clientBillingAddress = entity.getClientBillingAddress();
        this.clientBillingZip = entity.getClientBillingZip();
        this.clientBillingCity = entity.getClientBillingCity();
        this.clientShippingAddress = entity.getClientShippingAddress();
        this.clientShippingZip = entity.getClientShippingZip();
        this.clientShippingCity = entity.getClientShippingCity();
        this.totalNoTax = entity.getTotalNoTax();
        this.totalTax = entity.getTotalTax();
        this.totalAll = entity.getTotalAll();
        this.internalNotes = entity.getInternalNotes();
        this.creditNoteNotes = entity.getCreditNoteNotes();
        this.deleted = entity.getDeleted();
        this.color = entity.getColor();
        this.pageSize = entity.getPageSize();
        this.clientBillingState = entity.getClientBillingState();
        this.clientShippingState = entity.getClientShippingState();
        this.creditNoteProducts = entity.getCreditNoteProducts();
        this.logo = entity.getLogo();
        this.flag = entity.getFlag();
        this.layout = entity.getLayout();
        this.printId = entity.getPrintId();
        this.discount = entity.getDiscount();
        this.sent = entity.isSent();
        this.cancelled = entity.isCancelled();
        this.quantityNoDecimal = entity.isQuantityNoDecimal();
        this.inlineDiscount = entity.isInlineDiscount();
        this.gstType = entity.getGstType();
        this.supplyState = entity.getSupplyState();
        this.discountAll = entity.getDiscountAll();
        this.shippingTax = entity.getShippingTax();
        this.showCess = entity.isShowCess();
        this.clientShippingName = entity.getClientShippingName();
        this.reason = entity.getReason();
        this.invoice = entity.getInvoice();
        this.invoicePayment = entity.getInvoicePayment();
        this.status = entity.getStatus();
        this.stockReturned = entity.isStockReturned();
        this.fiscalYear = entity.getFiscalYear();
    }

    public CreditNote() {
        this(0);
    }

    /**
     * Creates the dao and, for a non-null, non-zero id, loads that row into this object with
     * refresh. Any failure is only printed. If no row matches, the caller gets a note that has the
     * id set but default data everywhere else.
     */
    public CreditNote(Integer id) {
        if (connectionSource != null) {
            try {
                dao = DaoManager.createDao(connectionSource, CreditNoteEntity.class);
                if (id != null && id != 0) {
                    this.setId(id);
                    dao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebinds the dao to whatever connection source Common.connection holds now. The
     * connectionSource field keeps the value captured at construction.
     */
    public void initDao() {
        try {
            dao = DaoManager.createDao(Common.connection.getConnection(), CreditNoteEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-row insert through the instance dao; unlike generate, it does not store lazyProducts
     * or touch stock.
     */
    public void insert() throws Exception {
        dao.create(this);
    }

    /**
     * Reads the row into a new entity and leaves this object unchanged.
     */
    public CreditNoteEntity findById(Integer id) throws Exception {
        return dao.queryForId(id);
    }

    /**
     * Writes all mapped columns of this object; restoreStock relies on it to persist the
     * stockReturned flag.
     */
    public void update() throws Exception {
        dao.update(this);
    }

    public void delete() throws Exception {
        dao.delete(this);
    }

    @Override
    public void generate() throws Exception {
        // Inserts the note, which gets a new id, together with its lazyProducts in one
        // transaction. This must come first: the stock step below iterates creditNoteProducts and
        // writes history rows that reference this note.
        insertWithProducts(connectionSource, this);
        // Stock moves only for sales returns and only when stock tracking is enabled. restoreStock
        // also reverses the stock of the note named by formerId when that note had already
        // returned stock.
        if (Common.isStockEnabled() && reason == REASON_SALES_RETURN) {
            restoreStock(formerId);
        }
        // A non-zero formerId means this note replaces an earlier one. That row is flagged deleted
        // by a single column update, so its other data stays intact. A linked payment is passed to
        // InvoicePayment.reassignCreditNote with the old and new note ids.
        if (formerId != 0) {
            Dao<CreditNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), CreditNoteEntity.class);
            UpdateBuilder<CreditNoteEntity, Integer> builder = dao.updateBuilder();
            builder.updateColumnValue("deleted", "y");
            builder.where().eq("id", formerId);
            builder.update();

            if (invoicePayment != null) {
                InvoicePayment.reassignCreditNote(Common.connection.getConnection(), invoicePayment.getId(), formerId, this.id);
            }
        }
        // Cleared so that a second generate on the same object does not retire or reverse the
        // earlier note again.
        formerId = 0;
    }

    /**
     * Runs both inserts in one database transaction, so a failing product insert rolls back the
     * parent row too. The parent is created first because assignProducts attaches an empty foreign
     * collection to it, and each item added there is inserted against the parent's new id.
     */
    public static void insertWithProducts(
            final JdbcConnectionSource connectionSource, final CreditNote creditNote) throws SQLException {
        TransactionManager.callInTransaction(connectionSource, () -> {
            Dao<CreditNoteEntity, Integer> dao
                    = DaoManager.createDao(connectionSource, CreditNoteEntity.class);
            dao.create(creditNote);
            creditNote.assignProducts(connectionSource);
            return null;
        });
    }

    /**
     * Hands fiscal-year closing for the credit_notes table to DaoUtil.endFiscalYear; errors are
     * printed and not propagated.
     */
    public static void purgeBefore(Date fiscalYearDate) {
        try {
            Dao<CreditNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), CreditNoteEntity.class);
            DaoUtil.endFiscalYear(dao, "credit_notes", fiscalYearDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the note for an id, or null when the id is null or refresh reads no row (refresh
     * returns the number of rows read). Deleted notes are returned too, since no deleted filter
     * applies.
     */
    public static CreditNote fetchById(JdbcConnectionSource connectionSource, Integer id)
            throws Exception {
        Dao<CreditNoteEntity, Integer> dao
                = DaoManager.createDao(connectionSource, CreditNoteEntity.class);
        if (id != null) {
            CreditNote i = new CreditNote();
            i.setId(id);
            if (dao.refresh(i) != 0) {
                return i;
            }
        }
        return null;
    }

    /**
     * Tells whether a non-deleted note with a numerically larger number has an earlier issue date
     * than the given one. Non-numeric numbers skip the check and return false. Example: number 15
     * dated the 10th returns true if note 16 is dated the 8th. Only the active numbering range
     * counts, as chosen from the latest Flag below.
     */
    public static boolean hasLaterNumber(JdbcConnectionSource connectionSource, String number, Date date) throws Exception {
        if (Common.isNotNumeric(number)) {
            return false;
        }
        Dao<CreditNoteEntity, Integer> dao = DaoManager.
                createDao(connectionSource, CreditNoteEntity.class);
        StringBuilder query = new StringBuilder();
        // CAST(number as integer) compares numbers by value, so 10 counts as larger than 9 instead
        // of being compared as text.
        query.append("SELECT count(*) FROM credit_notes WHERE CAST(number as integer) > ");
        query.append(number).append(" AND issue_date < '");
        query.append(SBConstants.shortDateFormat.format(date)).append("' AND deleted = 'n'");

        Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
        // Shift doc numbering start
        if (flag.isResetNumberingFy()) {
            // The range filter works as follows. When numbering resets per fiscal year, only rows
            // above the reset id of the active credit-note FiscYear count. Otherwise, once a
            // fiscal year has ended, only rows with no fiscal_year count, or rows with the label
            // built from the flag's fiscal year date when that date is set.
            FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), FiscYear.DocumentType.CREDIT_NOTE.toString());
            int fromId = fy.getResetNumberFromId();
            query.append(" AND id > ").append(fromId);
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
            query.append(" AND fiscal_year IS NULL");
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
            String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
            query.append(" AND fiscal_year = '").append(currentFiscalYear).append("'");
        }

        // count(*) always returns one row, so results.get(0)[0] holds the count as text.
        GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString());
        List<String[]> results = queryRaw.getResults();
        String[] get = results.get(0);
        return Integer.parseInt(get[0]) > 0;
    }

    /**
     * Treats the highest id as the latest note, whether deleted or not and whatever its issue
     * date. Returns null for an empty table.
     */
    public static CreditNote findLatest(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<CreditNoteEntity, Integer> dao = DaoManager.
                createDao(connectionSource, CreditNoteEntity.class);

        PreparedQuery<CreditNoteEntity> pq = dao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<CreditNoteEntity> list = dao.query(pq);
        if (list.size() > 0) {
            return new CreditNote(list.get(0));
        }
        return null;
    }

    /**
     * Mirror of hasLaterNumber: returns true when a non-deleted note with a smaller number has a
     * later issue date, using the same range filters. Example: number 15 dated the 10th returns
     * true if note 14 is dated the 12th.
     */
    public static boolean hasEarlierNumber(JdbcConnectionSource connectionSource, String number, Date date) throws Exception {
        if (Common.isNotNumeric(number)) {
            return false;
        }
        Dao<CreditNoteEntity, Integer> dao = DaoManager.
                createDao(connectionSource, CreditNoteEntity.class);
        String query = "SELECT count(*) FROM credit_notes WHERE CAST(number as integer) < " + number
                + " AND issue_date >'" + SBConstants.shortDateFormat.format(date) + "' AND deleted = 'n'";
        Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
        // Shift doc numbering start
        if (flag.isResetNumberingFy()) {
            FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), FiscYear.DocumentType.CREDIT_NOTE.toString());
            int fromId = fy.getResetNumberFromId();
            query = query + " AND id > " + fromId;
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
            query = query + " AND fiscal_year IS NULL";
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
            String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
            query = query + " AND fiscal_year = '" + currentFiscalYear + "'";
        }

        GenericRawResults<String[]> queryRaw = dao.queryRaw(query);
        List<String[]> results = queryRaw.getResults();
        String[] get = results.get(0);
        return Integer.parseInt(get[0]) > 0;
    }

    /**
     * Checks for a non-deleted note with exactly this number inside the active numbering range.
     * Any error is printed and reported as false, the same answer as not found.
     */
    public static boolean numberExists(JdbcConnectionSource connectionSource, String number) {
        try {
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            StringBuilder query = new StringBuilder();
            query.append("SELECT id, number FROM credit_notes WHERE number = ? AND deleted = 'n'");
            // Shift doc numbering start
            if (flag.isResetNumberingFy()) {
                FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), FiscYear.DocumentType.CREDIT_NOTE.toString());
                int fromId = fy.getResetNumberFromId();
                query.append(" AND id > ").append(fromId);
            } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
                query.append(" AND fiscal_year IS NULL");
            } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
                String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
                query.append(" AND fiscal_year = '").append(currentFiscalYear).append("'");
            }

            Dao<CreditNoteEntity, Integer> dao = DaoManager.createDao(connectionSource, CreditNoteEntity.class);
            // The number fills the single ? placeholder. The filters appended above are built from
            // flag and fiscal-year data.
            GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), number);
            List<String[]> results = queryRaw.getResults();
            return !results.isEmpty();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Finds the first non-deleted note with this exact number, across all fiscal years, or returns
     * null. The SelectArg is bound after the query is prepared and supplies the value when the
     * query runs.
     */
    public static CreditNote findByNumber(JdbcConnectionSource connectionSource, String number) throws Exception {
        SelectArg selectArg = new SelectArg();

        Dao<CreditNoteEntity, Integer> dao = DaoManager.
                createDao(connectionSource, CreditNoteEntity.class);
        PreparedQuery<CreditNoteEntity> pq = dao.queryBuilder().where().eq("number", selectArg).
                and().eq("deleted", "n").prepare();

        selectArg.setValue(number);
        List<CreditNoteEntity> list = dao.query(pq);
        if (list != null && list.size() > 0) {
            return new CreditNote(list.get(0));
        }
        return null;
    }

    public static long countAll(SBConnection connection) throws SQLException {
        Dao<CreditNoteEntity, Integer> dao = DaoManager.
                createDao(connection.getConnection(), CreditNoteEntity.class);
        // Counts every row, deleted ones included.
        return dao.countOf();
    }

    /**
     * Returns the layout of the highest-id note, deleted or not, or 1 when the table is empty.
     */
    public static int findLatestLayout(JdbcConnectionSource connectionSource) throws Exception {
        Dao<CreditNoteEntity, Integer> dao = DaoManager.
                createDao(connectionSource, CreditNoteEntity.class);

        PreparedQuery<CreditNoteEntity> pq = dao.queryBuilder().orderBy("id", false).
                limit(1L).prepare();

        List<CreditNoteEntity> list = dao.query(pq);
        if (list.size() > 0) {
            return list.get(0).getLayout();
        }
        return 1;
    }

    public Dao<CreditNoteEntity, Integer> getMainDao() {
        return dao;
    }

    public void setMainDao(Dao<CreditNoteEntity, Integer> mainDao) {
        this.dao = mainDao;
    }

    public List<CreditNoteProduct> getLazyProducts() {
        return lazyProducts;
    }

    public void setLazyProducts(List<CreditNoteProduct> lazyProducts) {
        this.lazyProducts = lazyProducts;
    }

    /**
     * Changes only the in-memory list; nothing is stored until generate or assignProducts runs.
     */
    public void addProduct(CreditNoteProduct product) {
        this.lazyProducts.add(product);
    }

    /**
     * Removes by equals, so the same instance or an equal one must be passed.
     */
    public void removeProduct(CreditNoteProduct product) {
        this.lazyProducts.remove(product);
    }

    /**
     * assignEmptyForeignCollection replaces creditNoteProducts with an empty ORMLite collection
     * tied to this note, and each add then inserts the item. The note must already have an id.
     * Every call inserts all items of lazyProducts again.
     */
    public void assignProducts(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<CreditNoteEntity, Integer> dao = DaoManager.createDao(connectionSource, CreditNoteEntity.class);
        dao.assignEmptyForeignCollection(this, "creditNoteProducts");
        for (CreditNoteProduct item : lazyProducts) {
            this.creditNoteProducts.add(item);
        }
    }

    /**
     * Returns the latest issue date among non-deleted notes. With none, MAX yields null, parsing
     * fails inside the try, and the current date is returned, just as for any other error.
     */
    public static Date findLastIssueDate(SBConnection connection) {
        Date ret = new Date();
        try {
            Dao<CreditNoteEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), CreditNoteEntity.class);
            GenericRawResults<String[]> rawResults = dao
                    .queryRaw("SELECT MAX(issue_date) from credit_notes where deleted='n'");
            List<String[]> results = rawResults.getResults();
            String date = results.get(0)[0];
            return SBConstants.shortDateFormat.parse(date);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * fid is the id of the replaced note, or 0. If that note had returned stock, its quantities
     * are taken back first, so the old and new notes never both count. Each product of this note
     * that has a stock record with a quantity then gains its quantity and gets a CN_RETURN history
     * row; other lines are skipped. Finally stockReturned is set and saved.
     */
    public void restoreStock(int fid) {
        try {
            if (fid != 0) {
                CreditNote formerCn = new CreditNote(fid);
                // Only a former note that actually returned stock is reversed; deducting otherwise
                // would lower stock that was never raised.
                if (formerCn.isStockReturned()) {
                    formerCn.deductStock();
                }
            }
            for (CreditNoteProductEntity product : creditNoteProducts) {
                Stock stock = Stock.findByProductId(Common.connection.getConnection(), product.getProduct().getId());
                if (stock != null && stock.getQuantity() != null) {
                    stock.setProduct(product.getProduct());
                    // Example: stock 40 and a returned quantity of 3 leave stock at 43, and the
                    // history row records 3.
                    stock.setQuantity(stock.getQuantity().add(product.getQuantity()));
                    StockHistory h = new StockHistory();
                    h.setAddedDate(new Date());
                    h.setDescription("CN_RETURN");
                    h.setQuantity(product.getQuantity());
                    h.setCreditNote(this);
                    h.setStock(stock);
                    // The history row is saved before the stock row. An exception midway is only
                    // printed, so earlier lines keep their changes and stockReturned is not set.
                    h.saveNew();
                    stock.updateStock();
                }
            }
            this.setStockReturned(true);
            update();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reverses restoreStock for this note's products. Each tracked product loses the returned
     * quantity and gets a CN_RETURN_BACK history row with the negated quantity; for example, 3
     * taken from stock 43 leaves 40 with a -3 entry. stockReturned is left as it is.
     */
    public void deductStock() {
        try {
            for (CreditNoteProductEntity product : creditNoteProducts) {
                Stock stock = Stock.findByProductId(Common.connection.getConnection(), product.getProduct().getId());
                if (stock != null && stock.getQuantity() != null) {
                    stock.setProduct(product.getProduct());
                    stock.setQuantity(stock.getQuantity().subtract(product.getQuantity()));
                    StockHistory h = new StockHistory();
                    h.setAddedDate(new Date());
                    // add return back
                    h.setDescription("CN_RETURN_BACK");
                    h.setQuantity(product.getQuantity().negate());
                    h.setCreditNote(this);
                    h.setStock(stock);
                    h.saveNew();
                    stock.updateStock();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public Integer getDocumentPrintId() {
        return printId;
    }

    @Override
    public void setDocumentPrintId(int printId) {
        this.printId = printId;
    }

    /**
     * The GST column set applies only when the gst_activated config flag is the string "true" and
     * this note has a gstType. getDataForPrint and getJasperParams test the same condition, so all
     * three must stay in step.
     */
    @Override
    public String[] getColumnsNames() {
        if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null) {
            return GST_COLUMN_NAMES;
        }
        return COLUMN_NAMES;
    }

    /**
     * Builds one string row per line item, numbered from 1, formatted to the flag's decimal count
     * (2 without a flag) with Indian grouping when enabled. Saved products are used when
     * creditNoteProducts is set, the in-memory list otherwise. With no lines, a single row of
     * empty strings of the right width is returned.
     */
    @Override
    public Object[][] getDataForPrint() {
        boolean valueWithTax = false;
        if (getFlag() != null) {
            // When the flag asks for values with tax, the AMOUNT column shows each line total
            // including tax; otherwise it repeats the pre-tax value.
            valueWithTax = getFlag().getValueWithTax();
        }
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(getFlag() == null ? 2 : getFlag().getDecimals());
        nf.setMaximumFractionDigits(getFlag() == null ? 2 : getFlag().getDecimals());
        ArrayList<String[]> data = new ArrayList<>();
        int no = 1;
        if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null) {
            // The GST branch reads getFlag() without a null check, so a GST note needs a flag.
            // sameState decides between the CGST/SGST pair and IGST for every line.
            boolean sameState = isSameState();
            boolean showQuantityColumn = !getFlag().isReplaceQuantity();
            boolean showPriceColumn = getFlag().isShowUPColumn();
            if (creditNoteProducts != null) {
                for (CreditNoteProductEntity entity : creditNoteProducts) {
                    boolean description = !(entity.getDescription() == null || entity.getDescription().isEmpty());
                    String descriptionProduct = description ? entity.getDescription().trim() : "";
                    String hsn = null;
                    // Services (type s) print their SAC code and products (type p) their HSN code.
                    // A blank or missing code, or any other type, prints an empty cell.
                    if ("s".equals(entity.getType())
                            && entity.getSac() != null && !"".equals(entity.getSac().trim())) {
                        hsn = entity.getSac();
                    } else if ("p".equals(entity.getType())
                            && entity.getHsn() != null && !"".equals(entity.getHsn().trim())) {
                        hsn = entity.getHsn();
                    }
                    if (hsn == null) {
                        hsn = "";
                    }
                    String total = "";
                    BigDecimal price = entity.getPrice();
                    // The note-wide discountAll replaces the line's own percentage unless the line
                    // uses its inline discount. Example: discountAll 10 on a line with inline 5
                    // and useInlineDiscount false prints 10%.
                    BigDecimal disct = (discountAll != null) && !entity.isUseInlineDiscount() ? discountAll : entity.getDiscountPercentage();
                    StringBuilder discountSb = new StringBuilder();
                    if (disct.compareTo(BigDecimal.ZERO) != 0) {
                        // The short -Disc. label is used when both the quantity and unit-price
                        // columns are shown; otherwise -Discount is printed.
                        if (showQuantityColumn && showPriceColumn) {
                            discountSb.append("-Disc. ");
                        } else {
                            discountSb.append("-Discount ");
                        }
                        discountSb.append(disct).append("%");
                    } else if (flag.isInclusiveTax()) {
                        // With no discount and inclusive tax, the printed unit price is the
                        // pre-tax value divided by the quantity, rounded to 2 places. Example:
                        // 84.75 over quantity 3 prints 28.25. A zero quantity makes this division
                        // throw ArithmeticException.
                        price = entity.getTotalNoTax().divide(entity.getQuantity(), 2, RoundingMode.HALF_UP);
                    }
                    if (valueWithTax) {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                                nf.format(entity.getTotalAll().setScale(2, RoundingMode.HALF_UP)));
                    } else {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                                nf.format(entity.getTotalNoTax().setScale(2, RoundingMode.HALF_UP)));
                    }
                    BigDecimal valueCGst = BigDecimal.ZERO;
                    BigDecimal valueSGst = BigDecimal.ZERO;
                    BigDecimal valueIGst = BigDecimal.ZERO;
                    BigDecimal valueCess = BigDecimal.ZERO;
                    BigDecimal percentCGst = BigDecimal.ZERO;
                    BigDecimal percentSGst = BigDecimal.ZERO;
                    BigDecimal percentIGst = BigDecimal.ZERO;
                    BigDecimal percentCess = BigDecimal.ZERO;
                    BigDecimal taxValue = entity.getTotalTax();
                    // Line tax is rounded to 2 places unless split CGST calculation is on without
                    // inclusive tax; in that case it is halved unrounded and each half is rounded
                    // on its own. Only a positive tax fills the GST columns, so zero-rated lines
                    // print 0 in each.
                    if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                    if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                        if (sameState) {
                            // Same-state lines split tax and rate in half. Example: tax 18.05 at
                            // 18% gives CGST and SGST of 9.03 each (9.025 rounded half up) at
                            // 9.00%, so the printed halves can exceed the tax by a cent.
                            // Inter-state lines put the whole tax and rate in IGST.
                            valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            percentCGst = entity.getTax().getTaxPercentage().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            valueSGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            percentSGst = entity.getTax().getTaxPercentage().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                        } else {
                            valueIGst = taxValue.setScale(2, RoundingMode.HALF_UP);
                            percentIGst = entity.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                        }
                    }
                    // Cess is computed from the pre-tax value when showCess is on; for example,
                    // 12% on 250.00 gives 30.00. A zero percentage keeps the value at zero but
                    // still prints the rate. compareTo returning -1 means the rate is positive.
                    if (showCess) {
                        percentCess = entity.getCessPercentage();
                        if (BigDecimal.ZERO.compareTo(percentCess) == -1) {
                            valueCess = entity.getTotalNoTax().multiply(percentCess).divide(HUNDRED).setScale(2, RoundingMode.HALF_UP);
                        }
                    }
                    // CURRENCY_AMOUNT is always zero here, and the last entry fills BREAK.
                    BigDecimal totalInCurrency = BigDecimal.ZERO;
                    data.add(new String[]{String.valueOf(no), entity.getName(), descriptionProduct, hsn, (entity.getMeasuringUnit() == null)
                        ? "" : entity.getMeasuringUnit(), entity.getQuantity().toPlainString(),
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(price)),
                        discountSb.toString(), SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                                nf.format(entity.getTotalNoTax())), total,
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueCGst)),
                        percentCGst.toString() + "%",
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueSGst)),
                        percentSGst.toString() + "%",
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueIGst)),
                        percentIGst.toString() + "%",
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueCess)),
                        percentCess.toString() + "%", SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                                nf.format(totalInCurrency.setScale(2, RoundingMode.HALF_UP))), "0"});
                    no++;
                }
            } else if (lazyProducts != null) {
                // Same row layout as the saved-product loop above. The one difference is that
                // AMOUNT is not rounded half up to 2 places first, so NumberFormat's own rounding
                // (half-even by default) applies directly.
                for (CreditNoteProduct entity : lazyProducts) {
                    boolean description = !(entity.getDescription() == null || entity.getDescription().isEmpty());
                    String descriptionProduct = description ? entity.getDescription().trim() : "";
                    String hsn = null;
                    if ("s".equals(entity.getType())
                            && entity.getSac() != null && !"".equals(entity.getSac().trim())) {
                        hsn = entity.getSac();
                    } else if ("p".equals(entity.getType())
                            && entity.getHsn() != null && !"".equals(entity.getHsn().trim())) {
                        hsn = entity.getHsn();
                    }
                    if (hsn == null) {
                        hsn = "";
                    }
                    String total = "";
                    BigDecimal price = entity.getPrice();
                    BigDecimal disct = (discountAll != null) && !entity.isUseInlineDiscount() ? discountAll : entity.getDiscountPercentage();
                    StringBuilder discountSb = new StringBuilder();
                    if (disct.compareTo(BigDecimal.ZERO) != 0) {
                        if (showQuantityColumn && showPriceColumn) {
                            discountSb.append("-Disc. ");
                        } else {
                            discountSb.append("-Discount ");
                        }
                        discountSb.append(disct).append("%");
                    } else if (flag.isInclusiveTax()) {
                        price = entity.getTotalNoTax().divide(entity.getQuantity(), 2, RoundingMode.HALF_UP);
                    }
                    if (valueWithTax) {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(entity.getTotalAll()));
                    } else {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(entity.getTotalNoTax()));
                    }
                    BigDecimal valueCGst = BigDecimal.ZERO;
                    BigDecimal valueSGst = BigDecimal.ZERO;
                    BigDecimal valueIGst = BigDecimal.ZERO;
                    BigDecimal valueCess = BigDecimal.ZERO;
                    BigDecimal percentCGst = BigDecimal.ZERO;
                    BigDecimal percentSGst = BigDecimal.ZERO;
                    BigDecimal percentIGst = BigDecimal.ZERO;
                    BigDecimal percentCess = BigDecimal.ZERO;
                    BigDecimal taxValue = entity.getTotalTax();
                    if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                    if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                        if (sameState) {
                            valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            percentCGst = entity.getTax().getTaxPercentage().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            valueSGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            percentSGst = entity.getTax().getTaxPercentage().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                        } else {
                            valueIGst = taxValue.setScale(2, RoundingMode.HALF_UP);
                            percentIGst = entity.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                        }
                    }
                    if (showCess) {
                        percentCess = entity.getCessPercentage();
                        if (BigDecimal.ZERO.compareTo(percentCess) == -1) {
                            valueCess = entity.getTotalNoTax().multiply(percentCess).divide(HUNDRED).setScale(2, RoundingMode.HALF_UP);
                        }
                    }
                    BigDecimal totalInCurrency = BigDecimal.ZERO;
                    data.add(new String[]{String.valueOf(no), entity.getName(), descriptionProduct, hsn, (entity.getMeasuringUnit() == null)
                        ? "" : entity.getMeasuringUnit(), entity.getQuantity().toPlainString(),
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(price)),
                        discountSb.toString(), SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                                nf.format(entity.getTotalNoTax())), total,
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueCGst)),
                        percentCGst.toString() + "%",
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueSGst)),
                        percentSGst.toString() + "%",
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueIGst)),
                        percentIGst.toString() + "%",
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueCess)),
                        percentCess.toString() + "%", SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                                nf.format(totalInCurrency.setScale(2, RoundingMode.HALF_UP))), "0"});
                    no++;
                }
            }
            // Twenty empty strings, one per GST column.
            if (data.isEmpty()) {
                data.add(new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""});
            }
        } else {
            // Non-GST rows show the tax name with its rate, and the tax amount as line total minus
            // pre-tax value, rounded to 2. Example: totals 118.00 and 100.00 under a tax named
            // Sales at 18 give 18.00 and "Sales 18%".
            if (creditNoteProducts != null) {
                for (CreditNoteProductEntity entity : creditNoteProducts) {
                    boolean description = !(entity.getDescription() == null || entity.getDescription().isEmpty());
                    String descriptionProduct = description ? entity.getDescription().trim() : "";
                    String total = "";
                    String strTax = entity.getTax().getTaxName() + " " + entity.getTax().getTaxPercentage() + "%";
                    String strDiscount = (entity.getDiscountPercentage().compareTo(BigDecimal.ZERO) == 0) ? ""
                            : "-Discount " + entity.getDiscountPercentage() + "%";
                    if (valueWithTax) {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(entity.getTotalAll()));
                    } else {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(entity.getTotalNoTax()));
                    }
                    data.add(new String[]{String.valueOf(no), entity.getName(), descriptionProduct, (entity.getMeasuringUnit() == null)
                        ? "" : entity.getMeasuringUnit(), entity.getQuantity().toPlainString(),
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(entity.getPrice())), strDiscount,
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(entity.getTotalNoTax())), total,
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(entity.getTotalAll()
                                .subtract(entity.getTotalNoTax()).setScale(2, RoundingMode.HALF_UP))), strTax, "0"});
                    no++;
                }
            } else if (lazyProducts != null) {
                // In-memory rows print the discount as -10% instead of -Discount 10%; they
                // otherwise match the saved-product rows.
                for (CreditNoteProduct entity : lazyProducts) {
                    boolean description = !(entity.getDescription() == null || entity.getDescription().isEmpty());
                    String descriptionProduct = description ? entity.getDescription().trim() : "";
                    String total = "";
                    String strTax = entity.getTax().getTaxName() + " " + entity.getTax().getTaxPercentage() + "%";
                    String strDiscount = (entity.getDiscountPercentage().compareTo(BigDecimal.ZERO) == 0) ? ""
                            : "-" + entity.getDiscountPercentage() + "%";
                    if (valueWithTax) {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(entity.getTotalAll()));
                    } else {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(entity.getTotalNoTax()));
                    }
                    data.add(new String[]{String.valueOf(no), entity.getName(), descriptionProduct, (entity.getMeasuringUnit() == null)
                        ? "" : entity.getMeasuringUnit(), entity.getQuantity().toPlainString(),
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(entity.getPrice())), strDiscount,
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(entity.getTotalNoTax())), total,
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(entity.getTotalAll()
                                .subtract(entity.getTotalNoTax()).setScale(2, RoundingMode.HALF_UP))), strTax, "0"});
                    no++;
                }
            }
            // Twelve empty strings, one per non-GST column.
            if (data.isEmpty()) {
                data.add(new String[]{"", "", "", "", "", "", "", "", "", "", "", ""});
            }
        }
        return data.toArray(new String[0][]);
    }

    /**
     * Fills the named parameters the report template reads for header, parties, tax summary and
     * totals. Option flags default to false and precision to 2 when no Flag is attached, though
     * many later lines call flag or getFlag() directly. The method also overwrites the logo field.
     */
    @Override
    public Map<String, Object> getJasperParams() {
        boolean totalWithoutDecimals = false;
        boolean totalInWords = false;
        boolean showSignature = false;
        boolean showShipping = false;
        boolean showUmColumn = false;
        boolean showTaxPercentage = false;
        boolean showPriceColumn = false;
        boolean showQuantityColumn = false;
        boolean showTaxColumn = false;
        boolean hideGstTaxes = false;
        boolean sameState = isSameState();
        boolean showGstRow = false;

        if (getFlag() != null) {
            totalWithoutDecimals = getFlag().isTotalWithoutDecimals();
            // Amount in words is suppressed whenever the india config flag equals free, whatever
            // the Flag says.
            totalInWords = getFlag().isTotalInWords() && !Common.config.getFlag("india").equals("free");
            showSignature = getFlag().isShowSignature();
            showShipping = getFlag().isShowShipping();
            showTaxPercentage = getFlag().isShowTaxPercentage();
            showUmColumn = getFlag().isShowUmColumn();
            showQuantityColumn = !getFlag().isReplaceQuantity();
            showPriceColumn = getFlag().isShowUPColumn();
            showTaxColumn = getFlag().isShowTaxColumn();
            showGstRow = getFlag().isShowGstTaxRates();
        }

        int generalPrecision = getFlag() == null ? 2 : getFlag().getDecimals();
        NumberFormat nfGeneral = NumberFormat.getInstance();
        nfGeneral.setMinimumFractionDigits(generalPrecision);
        nfGeneral.setMaximumFractionDigits(generalPrecision);

        // Totals use 0 decimals when shown without decimals, otherwise the flag's decimals (2
        // without a flag); other amounts keep generalPrecision. Example: a total of 1234.56 prints
        // as 1235, while line amounts keep two places.
        int totalPrecision = totalWithoutDecimals ? 0 : getFlag() == null ? 2 : getFlag().getDecimals();
        NumberFormat nfTotal = NumberFormat.getInstance();
        nfTotal.setMinimumFractionDigits(totalPrecision);
        nfTotal.setMaximumFractionDigits(totalPrecision);
        CompanyDetailsEntity cd = companyDetails;
        Map<String, Object> params = new HashMap<>();
        params.put("detail_no", "No");
        params.put("detail_product", flag.getProductLabel());
        params.put("detail_quantity", flag.getQuantityLabel());
        params.put("detail_um", flag.getUmLabel());
        params.put("detail_price", flag.getPriceLabel());
        params.put("detail_amount", "Amount");

        if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null) {
            params.put("detail_cgst", "CGST");
            String sgst = "SGST";
            // Companies in a union territory get the second GST column labelled UTGST instead of
            // SGST.
            if (companyDetails.getState() != null
                    && State.isUnionTerritory(companyDetails.getState().getState())) {
                sgst = "UTGST";
            }
            params.put("detail_sgst", sgst);
            params.put("detail_igst", "IGST");
            params.put("detail_hsn", "HSN/SAC");
            params.put("detail_cess", "CESS");
        } else {
            params.put("detail_tax", flag.getTaxLabel());
        }
        params.put("show_tax_percentage", showTaxPercentage);
        params.put("show_ship_to", false);
        params.put("show_um_column", showUmColumn);
        params.put("show_price_column", showPriceColumn);
        params.put("show_quantity_column", showQuantityColumn);
        params.put("show_tax_column", showTaxColumn);
        params.put("same_state", sameState);
        params.put("multi_currency", false);

        params.put("title_billing_pan", "");
        // GST ROW
        Map<BigDecimal, Gstr1ReportRow> map = null;
        // The per-rate GST summary needs the flag and more than one line item; a single line,
        // saved or in memory, hides it. Rows come from buildGstr1Rows without shipping and are
        // kept in map so the totals below reuse them.
        if (showGstRow) {
            if (creditNoteProducts != null && creditNoteProducts.size() == 1) {
                params.put("show_gst_row", false);
            } else if (lazyProducts != null && lazyProducts.size() == 1) {
                params.put("show_gst_row", false);
            } else {
                map = buildGstr1Rows(false);
                if (map != null && !map.isEmpty()) {
                    boolean single = false;
                    for (BigDecimal rate : map.keySet()) {
                        Gstr1ReportRow row = map.get(rate);
                        // The summary shows if any rate group has a positive summed quantity;
                        // otherwise show_gst_row is false even with several lines.
                        if (row.quantity.compareTo(BigDecimal.ZERO) > 0) {
                            single = true;
                            break;
                        }
                    }
                    if (single) {
                        params.put("show_gst_row", true);
                        StringBuilder taxes = new StringBuilder();
                        StringBuilder qty = new StringBuilder();
                        StringBuilder price = new StringBuilder();
                        StringBuilder amount = new StringBuilder();
                        StringBuilder cgst = new StringBuilder();
                        StringBuilder sgst = new StringBuilder();
                        StringBuilder igst = new StringBuilder();
                        boolean taxFirst = true;
                        boolean qtyFirst = true;
                        boolean priceFirst = true;
                        boolean amountFirst = true;
                        boolean cgstFirst = true;
                        boolean sgstFirst = true;
                        boolean igstFirst = true;

                        // Rates print in ascending order, and each parameter is a newline-joined
                        // column, so line n of every string belongs to the same rate. Example:
                        // rates 5 and 18 give gst_row_tax "@5%\n@18%".
                        SortedSet<BigDecimal> keys = new TreeSet<>(map.keySet());
                        for (BigDecimal rate : keys) {
                            BigDecimal valueCGst = BigDecimal.ZERO;
                            BigDecimal valueSGst = BigDecimal.ZERO;
                            BigDecimal valueIGst = BigDecimal.ZERO;

                            Gstr1ReportRow row = map.get(rate);
                            if (sameState) {
                                // Same-state tax per rate splits into equal halves rounded to 2
                                // places. Inter-state tax goes unchanged to IGST, and the unused
                                // columns print 0.
                                valueCGst = row.taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                                valueSGst = row.taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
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
                            // The rate label is rounded to a whole number, so a 2.50% group prints
                            // as @3%.
                            taxes.append(row.rate.setScale(0, RoundingMode.HALF_UP).toString());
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
                            // gst_row_price carries the group's summed pre-tax value, and
                            // gst_row_amount that value plus tax.
                            price.append(row.value.setScale(2, RoundingMode.HALF_UP).toString());

                            if (!amountFirst) {
                                amount.append("\n");
                            } else {
                                amountFirst = false;
                            }
                            amount.append(row.total.setScale(2, RoundingMode.HALF_UP).toString());
                        }
                        params.put("gst_row_cgst", cgst.toString());
                        params.put("gst_row_sgst", sgst.toString());
                        params.put("gst_row_igst", igst.toString());

                        params.put("gst_row_tax", taxes.toString());
                        params.put("gst_row_qty", qty.toString());
                        params.put("gst_row_price", price.toString());
                        params.put("gst_row_amount", amount.toString());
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

        // Built here when the summary was skipped, so the CGST, SGST and IGST totals always cover
        // the line items. Shipping tax is added to them further down.
        if (map == null) {
            map = buildGstr1Rows(false);
        }
        SortedSet<BigDecimal> keys = new TreeSet<>(map.keySet());
        for (BigDecimal rate : keys) {
            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;

            Gstr1ReportRow row = map.get(rate);
            if (sameState) {
                valueCGst = row.taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                valueSGst = row.taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                cgstTotal = cgstTotal.add(valueCGst);
                sgstTotal = sgstTotal.add(valueSGst);
            } else {
                valueIGst = row.taxValue;
                igstTotal = igstTotal.add(valueIGst);
            }
        }

        // With showCurrencyCode set, the currency's getCurrencySymbol value is used, otherwise
        // getSymbol. No currency prints an empty symbol.
        if (cd.getCurrency() != null) {
            if (cd.isShowCurrencyCode()) {
                params.put("currency_symbol", cd.getCurrency().getCurrencySymbol());
            } else {
                params.put("currency_symbol", cd.getCurrency().getSymbol());
            }
        } else {
            params.put("currency_symbol", "");
        }
        params.put("title_txt_document", "CREDIT NOTE");
        if (!hideGstTaxes) {
            // Company taxation type 1 hides the GST tax columns and the cess column.
            hideGstTaxes = (companyDetails.getTaxationType() != null && companyDetails.getTaxationType() == 1);
        }
        params.put("hide_gst_taxes", hideGstTaxes);
        if (hideGstTaxes) {
            params.put("show_cess_column", false);
        } else {
            params.put("show_cess_column", showCess);
        }
        if (number != null) {
            params.put("title_document_numbrer", number);
        } else {
            params.put("title_document_numbrer", "");
        }
        params.put("title_amount_due", null);
        params.put("showAmountDue", false);
        params.put("title_txt_amount_due", null);
        params.put("title_txt_document_date", "Date");
        if (issueDate != null) {
            // Dates print month-day-year when the flag's docs date format option is set, otherwise
            // in the long format.
            String d = flag.isDocsDateFromat() ? Common.monthDayYearFormat.format(issueDate) : Common.longDateFormat.format(issueDate);
            params.put("title_document_date", d);
        } else {
            params.put("title_document_date", "");
        }
        // The referenced invoice number is printed with its prefix and separator when its own flag
        // enables document prefixes, plus -secondNumber when present. Example: prefix INV,
        // separator /, number 42 and second number A give INV/42-A. invoice is read whenever
        // invoiceNumber is non-empty, so the two must be set together.
        if (invoiceNumber != null && !invoiceNumber.isEmpty()) {
            params.put("title_txt_po_number", "Invoice Number");
            StringBuilder sbin = new StringBuilder();
            if (invoice.getFlag().isDocumentPrefix()) {
                if (invoice.getNumberPrefix() != null && invoice.getNumberPrefix().length() > 0) {
                    sbin.append(invoice.getNumberPrefix());
                }
                if (invoice.getFlag().getPrefixSeparator() != null) {
                    sbin.append(invoice.getFlag().getPrefixSeparator());
                }
            }
            sbin.append(invoice.getNumber());
            if (invoice.getSecondNumber() != null && invoice.getSecondNumber().length() > 0) {
                sbin.append("-");
                sbin.append(invoice.getSecondNumber());
            }
            params.put("title_po_number", sbin.toString());
        } else {
            params.put("title_txt_po_number", "");
            params.put("title_po_number", "");
        }
        if (invoiceIssueDate != null) {
            String d = flag.isDocsDateFromat() ? Common.monthDayYearFormat.format(invoiceIssueDate)
                    : Common.longDateFormat.format(invoiceIssueDate);
            params.put("title_txt_po_date", "Invoice Date");
            params.put("title_po_date", d);
        } else {
            params.put("title_txt_po_date", "");
            params.put("title_po_date", "");
        }
        params.put("title_txt_due_date", "");
        params.put("title_due_date", "");
        if (companyDetails != null) {
            String logoLocal = getLogo();
            // smart_edit_mode is a marker, not a file name. The logo field is cleared, and a new
            // note (id 0 or less) carrying the marker gets no logo rather than the company's.
            if (logoLocal != null && logoLocal.equals("smart_edit_mode")) {
                logo = "";
            }
            // a new document without its own logo falls back to the company logo
            if (getId() <= 0 && (getLogo() == null || getLogo().isEmpty())) {
                logoLocal = logoLocal != null && logoLocal.equals("smart_edit_mode") ? "" : companyDetails.getLogo();
            }
            // Because the logo field is overwritten with the resolved value, getDocumentLogo
            // returns the resolved logo after this call.
            logo = logoLocal;

            // Logo and signature paths are passed only when the file exists under
            // Common.logosPath; otherwise the template gets an empty string.
            if (logoLocal != null && !logoLocal.isEmpty() && new File(Common.logosPath + logoLocal).isFile()) {
                params.put("title_logo", Common.logosPath + logoLocal);
            } else {
                params.put("title_logo", "");
            }
            String sign = companyDetails.getSignaturePicture();
            if (sign != null && !sign.isEmpty() && new File(Common.logosPath + sign).isFile()) {
                params.put("bottom_signature_picture", Common.logosPath + sign);
            } else {
                params.put("bottom_signature_picture", "");
            }

            // The zip text starts with ", " so it can be appended to the location line. The label
            // is Postal Code for Canada and the United Kingdom, otherwise PIN Code or Zip by flag.
            // Example: zip 123456 with PIN codes on gives ", PIN Code 123456".
            StringBuilder zipSb = new StringBuilder();
            if (companyDetails.getZip() != null && !companyDetails.getZip().isEmpty()) {
                zipSb.append(", ");
                if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
                    zipSb.append("Postal Code ");
                } else {
                    if (getFlag().isPinCode()) {
                        zipSb.append("PIN Code ");
                    } else {
                        zipSb.append("Zip ");
                    }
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
            // Every free-text value sent to the template has & replaced by &amp;, and new text
            // parameters should follow the same rule.
            params.put("title_provider_company_name", companyDetails.getName().replace("&", "&amp;"));
            params.put("title_provider_address", address.replace("&", "&amp;"));
            params.put("title_provider_phone", companyDetails.getTelephone());
            params.put("title_provider_fax", "");
            params.put("title_provider_email", companyDetails.getEmail());
            params.put("title_provider_web", companyDetails.getWebsite());

            // The location reads city, state, then the state code and TIN in parentheses (either
            // alone, or joined by " - "), then the zip text and the country. Example:
            // "Springfield, Ohio (39), Zip 45501, USA". When city, state and codes are all empty,
            // the zip text loses its leading ", ".
            StateEntity state = companyDetails.getState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s = s + ", " + state.getState();
                }
                if ((state.getStateCode() != null && !"".equals(state.getStateCode().trim()))
                        || (state.getTin() != null && !"".equals(state.getTin().trim()))) {
                    s = s + " (";
                    boolean stateCode = false;
                    if (state.getStateCode() != null && !"".equals(state.getStateCode().trim())) {
                        s = s + state.getStateCode();
                        stateCode = true;
                    }
                    if (state.getTin() != null && !"".equals(state.getTin().trim())) {
                        if (stateCode) {
                            s = s + " - ";
                        }
                        s = s + state.getTin();
                    }
                    s = s + ")";
                }
                if (s.isEmpty()) {
                    zip = zip.replace(", ", "");
                }
                s += zip;
                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s = s + ", " + state.getCountry();
                }
                params.put("title_provider_location", s.replace("&", "&amp;"));
            }

            // The extra details start from the company's free text and gain one line each for tax
            // id, GSTIN, labelled tax number and PAN. A newline is added only when text already
            // precedes the line.
            String details = "";
            if (companyDetails.getDetails() != null && !companyDetails.getDetails().isEmpty()) {
                details = companyDetails.getDetails().trim();
            }

            String taxIdLabel = "TIN";
            if (companyDetails.getTaxIdLabel() != null) {
                // The label arrays are indexed by stored integers. taxIdLabel reads
                // taxIdLabelOptions and taxLabel reads taxLabelOptions, as their own combos do.
                taxIdLabel = CompanyDetails.taxIdLabelOptions[companyDetails.getTaxIdLabel()];
            }
            if (companyDetails.getTin() != null && !companyDetails.getTin().isEmpty()) {
                details += ((!details.isEmpty()) ? ("\n" + taxIdLabel) : taxIdLabel) + ": " + companyDetails.getTin();
            }

            if (companyDetails.getGstin() != null && !companyDetails.getGstin().isEmpty()) {
                details += ((!details.isEmpty()) ? "\nGSTIN: " : "GSTIN: ") + companyDetails.getGstin();
            }

            String taxLabel = "Service Tax No";
            if (companyDetails.getTaxLabel() != null) {
                taxLabel = CompanyDetails.taxLabelOptions[companyDetails.getTaxLabel()];
            }
            if (companyDetails.getStn() != null && !companyDetails.getStn().isEmpty()) {
                details += ((!details.isEmpty()) ? "\n" + taxLabel + ": " : taxLabel + ": ") + companyDetails.getStn();
            }
            // Any service other than id 1 inserts the {service_category} marker, with no newline
            // before it, and supplies the replacement text as its own parameter.
            if (companyDetails.getService() != null && companyDetails.getService().getId() != 1) {
                details += "{service_category}";
                params.put("title_provider_service_category", "Service Category: " + companyDetails.getService().getServiceCategory());
            }
            if (companyDetails.getPan() != null && !companyDetails.getPan().isEmpty()) {
                details += (!details.isEmpty()) ? "\nPAN: " : "PAN: ";
                details += companyDetails.getPan();
            }
            params.put("title_provider_additional_details", details.replace("&", "&amp;"));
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
        }
        params.put("title_billing_title", "Bill to:");
        if (clientName != null) {
            params.put("title_billing_company_name", clientName.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_company_name", "");
        }
        // Contact names print in both the billing and shipping blocks only when the flag's
        // show-contact option is on.
        if (flag.isShowContactName() && clientContact != null) {
            params.put("title_billing_contact_name", clientContact.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_contact_name", "");
        }

        StringBuilder zipSb = new StringBuilder();
        if (clientBillingZip != null && !clientBillingZip.isEmpty()) {
            zipSb.append(", ");
            if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
                zipSb.append("Postal Code ");
            } else {
                if (getFlag().isPinCode()) {
                    zipSb.append("PIN Code ");
                } else {
                    zipSb.append("Zip ");
                }
            }
            zipSb.append(clientBillingZip);
        } else {
            zipSb.append("");
        }
        String zipB = zipSb.toString();

        // The address is trimmed and passed through Utils.formatAddress with 8 before escaping.
        if (clientBillingAddress != null && !clientBillingAddress.isEmpty()) {
            String shipAddress = clientBillingAddress.trim();
            shipAddress = Utils.formatAddress(shipAddress, 8);
            params.put("title_billing_address", shipAddress.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_address", "");
        }
        if (clientPhone != null) {
            params.put("title_billing_phone", clientPhone.trim());
        } else {
            params.put("title_billing_phone", "");
        }
        params.put("title_billing_email", clientEmail);
        params.put("title_billing_fax", "");
        params.put("title_billing_web", "");
        params.put("title_billing_location", "");
        // The location and extra client details are built only for notes with a client. Without
        // one, title_billing_location stays empty and title_client_additional_details is never
        // put.
        if (client != null) {
            StateEntity state = getClientBillingState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s = s + ", " + state.getState();
                }
                if ((state.getStateCode() != null && !"".equals(state.getStateCode().trim()))
                        || (state.getTin() != null && !"".equals(state.getTin().trim()))) {
                    s = s + " (";
                    boolean stateCode = false;
                    if (state.getStateCode() != null && !"".equals(state.getStateCode().trim())) {
                        s = s + state.getStateCode();
                        stateCode = true;
                    }
                    if (state.getTin() != null && !"".equals(state.getTin().trim())) {
                        if (stateCode) {
                            s = s + " - ";
                        }
                        s = s + state.getTin();
                    }
                    s = s + ")";
                }
                if (s.isEmpty()) {
                    zipB = zipB.replace(", ", "");
                }
                s = s + zipB;
                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s = s + ", " + state.getCountry();
                }
                params.put("title_billing_location", s.replace("&", "&amp;"));
            }

            String clientDetails = "";

            StringBuilder sp = new StringBuilder();
            // Place of supply is shown for non-SEZ clients with a supply state. The state code is
            // preferred over the name, with the TIN in parentheses; for example, code KA and TIN
            // 29 give "Place of Supply: KA (29)". Outside India replaces the codes. SEZ clients
            // get "Supplies made to SEZ" plus ": " and the same code text for a state in India.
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

            // The client's public details follow on a new line. After them comes one line joining
            // any VAT, PAN, TIN and GSTIN values with commas, such as "PAN no X, GSTIN: Y".
            if (client.getDetailsPublic() != null && !client.getDetailsPublic().isEmpty()) {
                clientDetails += clientDetails.isEmpty() ? client.getDetailsPublic() : "\n" + client.getDetailsPublic();
            }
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
            }
            if (!sb.toString().isEmpty()) {
                clientDetails += (!clientDetails.isEmpty()) ? "\n" : "";
                clientDetails += sb.toString();
            }
            params.put("title_client_additional_details", clientDetails.replace("&", "&amp;"));
        }
        // The shipping name falls back from the note's own shipping name, to the client's shipping
        // name, to the billing name; blank values count as missing.
        String shippingClientName = (clientShippingName != null && !clientShippingName.trim().isEmpty()) ? clientShippingName
                : client.getShippingName() != null && !client.getShippingName().trim().isEmpty()
                ? client.getShippingName() : clientName;
        if (shippingClientName != null) {
            params.put("title_shipping_company_name", shippingClientName.trim().replace("&", "&amp;"));
        } else {
            params.put("title_shipping_company_name", "");
        }
        if (flag.isShowContactName() && clientContact != null) {
            params.put("title_shipping_contact_name", clientContact.trim().replace("&", "&amp;"));
        } else {
            params.put("title_shipping_contact_name", "");
        }

        zipSb = new StringBuilder();
        if (clientShippingZip != null && !clientShippingZip.isEmpty()) {
            zipSb.append(", ");
            if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
                zipSb.append("Postal Code ");
            } else {
                if (getFlag().isPinCode()) {
                    zipSb.append("PIN Code ");
                } else {
                    zipSb.append("Zip ");
                }
            }
            zipSb.append(clientShippingZip);
        } else {
            zipSb.append("");
        }
        String zipS = zipSb.toString();

        if (clientShippingAddress != null && !clientShippingAddress.isEmpty()) {
            String shipAddress = clientShippingAddress.trim();
            shipAddress = Utils.formatAddress(shipAddress, 8);
            params.put("title_shipping_address", shipAddress.trim().replace("&", "&amp;"));
        } else {
            params.put("title_shipping_address", "");
        }
        // The shipping block reuses the single phone and email stored for the client.
        if (clientPhone != null) {
            params.put("title_shipping_phone", clientPhone.trim());
        } else {
            params.put("title_shipping_phone", "");
        }
        params.put("title_shipping_fax", "");
        params.put("title_shipping_web", "");
        params.put("title_shipping_location", "");
        params.put("title_shipping_email", clientEmail);

        if (client != null) {
            StateEntity state = getClientShippingState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s = s + ", " + state.getState();
                }
                if ((state.getStateCode() != null && !"".equals(state.getStateCode().trim()))
                        || (state.getTin() != null && !"".equals(state.getTin().trim()))) {
                    s = s + " (";
                    boolean stateCode = false;
                    if (state.getStateCode() != null && !"".equals(state.getStateCode().trim())) {
                        s = s + state.getStateCode();
                        stateCode = true;
                    }
                    if (state.getTin() != null && !"".equals(state.getTin().trim())) {
                        if (stateCode) {
                            s = s + " - ";
                        }
                        s = s + state.getTin();
                    }
                    s = s + ")";
                }
                if (s.isEmpty()) {
                    zipS = zipS.replace(", ", "");
                }
                s = s + zipS;
                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s = s + ", " + state.getCountry();
                }
                params.put("title_shipping_location", s.replace("&", "&amp;"));
            }

        }

        // Icon paths are built from the colour text. Colour blue gives ./images/icons/blue-1.png
        // through blue-7.png for address, web, email, phone, mail, details and contact.
        String iColor = "./images/icons/" + getColorText();
        params.put("icon_address", iColor + "-1.png");
        params.put("icon_web", iColor + "-2.png");
        params.put("icon_email", iColor + "-3.png");
        params.put("icon_phone", iColor + "-4.png");
        params.put("icon_mail", iColor + "-5.png");
        params.put("icon_details", iColor + "-6.png");
        params.put("icon_contact", iColor + "-7.png");

        if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null) {
            params.put("bottom_txt_subtotal", "Total before tax");
        } else {
            params.put("bottom_txt_subtotal", "Subtotal");
        }
        params.put("color_txt", getColorText());
        // The flag's client note label heads the notes; NOTE is used when it is null or empty.
        if (flag.getClientNoteLabel() != null && !"".equals((flag.getClientNoteLabel()))) {
            params.put("bottom_notes_label", flag.getClientNoteLabel());
        } else {
            params.put("bottom_notes_label", "NOTE");
        }
        if (creditNoteNotes != null) {
            params.put("bottom_notes", creditNoteNotes);
        } else {
            params.put("bottom_notes", "");
        }
        params.put("bottom_conditions", "");
        params.put("bottom_txt_total_document", "Total Amount");
        // bottom_subtotal is the pre-tax total at general precision. In GST mode it is later
        // stacked with the tax and rounding lines.
        if (totalNoTax != null) {
            params.put("bottom_subtotal", SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                    nfGeneral.format(totalNoTax.setScale(generalPrecision, RoundingMode.HALF_UP))));
        } else {
            params.put("bottom_subtotal", "");
        }
        // Everything below, down to the tax lines, runs only when totalTax is set. Otherwise
        // bottom_tax is empty and bottom_txt_total_tax is never put. taxes keeps insertion order,
        // which becomes the printed order of the summary rows.
        if (totalTax != null) {
            BigDecimal dp = BigDecimal.ZERO;
            LinkedHashMap<String, BigDecimal> taxes = new LinkedHashMap<>();
            Set<String> taxKeys = new HashSet<>();
            BigDecimal discountAmountTotal = BigDecimal.ZERO;
            BigDecimal discountAmount = BigDecimal.ZERO;
            // Discount, and in GST mode the two total rows, are first put with zero to fix their
            // position. Re-putting a key in a LinkedHashMap keeps its original slot, so these rows
            // print before the per-tax rows however they are filled later.
            taxes.put("Discount", BigDecimal.ZERO);

            if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null) {
                taxes.put("Total Tax Amount", BigDecimal.ZERO);
                taxes.put("Total Cess Amount", BigDecimal.ZERO);
            }
            // compare tracks whether all lines share one measuring unit. It is -1 before the first
            // line, 1 while every unit matches the first, and 0 once any unit differs. Units kg,
            // kg, pcs end at 0, and no lines leave -1.
            int compare = -1;
            String previousUom = null;

            BigDecimal cessGstTotal = BigDecimal.ZERO;

            if (creditNoteProducts != null) {
                for (CreditNoteProductEntity entity : creditNoteProducts) {
                    if (compare != 0) {
                        if (compare == -1) {
                            previousUom = entity.getMeasuringUnit();
                            compare = 1;
                        } else {
                            if (equalsNullSafe(previousUom, entity.getMeasuringUnit())) {
                                compare = 1;
                            } else {
                                compare = 0;
                            }
                        }
                    }
                    TaxEntity t = entity.getTax();
                    // Cess Gst Total
                    if (showCess) {
                        // Cess is summed unrounded from each line's pre-tax value and rounded to 2
                        // places once after the loop.
                        if (entity.getCessPercentage() != null) {
                            BigDecimal cessAmount = entity.getCessPercentage().divide(HUNDRED).multiply(entity.getTotalNoTax());
                            cessGstTotal = cessGstTotal.add(cessAmount);
                        }
                    }
                    // Discount is the percentage of price times quantity, with discountAll taking
                    // over unless the line uses its inline discount. Example: 10% on price 50 and
                    // quantity 3 adds 15. It is counted before the default-tax skip, so untaxed
                    // lines still add their discount.
                    if ((discountAll != null) && !entity.isUseInlineDiscount()) {
                        discountAmount = discountAll.divide(HUNDRED)
                                .multiply(entity.getPrice()).multiply(entity.getQuantity());
                    } else {
                        discountAmount = entity.getDiscountPercentage().divide(HUNDRED).
                                multiply(entity.getPrice()).multiply(entity.getQuantity());
                    }
                    discountAmountTotal = discountAmountTotal.add(discountAmount);
                    // Lines whose tax is Common.defaultTax add no tax row.
                    if (t.getId() == Common.defaultTax.getId()) {
                        continue;
                    }
                    entity.setTotalNoTax(entity.getTotalNoTax());
                    // Composed taxes load their components and compute each one with
                    // Tax.computeTaxValue on a running base. With explicit order, each tax is
                    // taken off the base for the next component. With tax on taxable value, it is
                    // added, so later components also tax earlier tax. Otherwise every component
                    // uses the line value. Rows are keyed "name (rate%)", so equal names and rates
                    // on different lines share one row.
                    if (t.getType().equals("composed")) { //Check if composed
                        try {
                            BigDecimal value = entity.getTotalNoTax().subtract(dp.divide(HUNDRED).multiply(entity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(), t.getId());
                            taxValue = value;
                            for (TaxEntity taxEntity : combined) {
                                BigDecimal calculatedTax = Tax.computeTaxValue(taxValue, taxEntity.getTaxPercentage());
                                if (t.isExplicitOrder()) {
                                    BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                    taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                    taxValue = auxValue;
                                } else if (t.isTaxOnTaxableValue()) {
                                    BigDecimal auxValue = taxValue.add(calculatedTax);
                                    taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                    taxValue = auxValue;
                                } else {
                                    BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                    taxEntity.setTaxValue(taxValue.subtract(auxValue));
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
                    } else if (t.getType().equals("normal")) { // or Normal
                        // A normal tax accumulates into one row per name and rate. In GST mode
                        // with split calculation, same state and exclusive tax, the line tax is
                        // twice its CGST half rounded to 2. Example: 5% on 1005.00 gives half-rate
                        // 2.50, half-tax 25.13 and tax 50.26. Otherwise Tax.computeTaxValue
                        // supplies the tax, rounded to 2 in GST mode under the same rule as the
                        // line table.
                        BigDecimal val = taxes.get(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                        BigDecimal calculatedTax = BigDecimal.ZERO;
                        BigDecimal taxToAdd = BigDecimal.ZERO;

                        // split tax calc
                        if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null
                                && flag.isSplitCalcCgst() && sameState && !flag.isInclusiveTax()) {
                            BigDecimal percentCGst = t.getTaxPercentage().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            BigDecimal valueCGst = entity.getTotalNoTax().multiply(percentCGst).divide(HUNDRED, 2, RoundingMode.HALF_UP);
                            taxToAdd = valueCGst.add(valueCGst);
                        } else {
                            calculatedTax = Tax.computeTaxValue(entity.getTotalNoTax(), t.getTaxPercentage());
                            taxToAdd = calculatedTax.subtract(dp.divide(HUNDRED).multiply(calculatedTax));
                            if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null && (!flag.isSplitCalcCgst() || flag.isInclusiveTax())) {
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
                        // Any other tax type loads components with Tax.loadComponentTaxes. The
                        // first is charged on the line value, and each later one on the tax
                        // accumulated so far. Example: value 1000 with 10%, 2% and 1% gives 100,
                        // then 2 on 100, then 1.02 on 102. An empty component list throws inside
                        // the try, so that line adds no tax rows.
                        try {
                            BigDecimal value = entity.getTotalNoTax().subtract(dp.divide(HUNDRED).multiply(entity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.loadComponentTaxes(Common.connection.getConnection(), t.getId());
                            taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                            combined.get(0).setTaxValue(taxValue);
                            TaxEntity taxEntity = combined.get(0);
                            {
                                BigDecimal val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                                BigDecimal taxToAdd = taxEntity.getTaxValue();
                                if (val == null) {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                                } else {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                                }
                                taxKeys.add(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                            }
                            for (int i = 1; i < combined.size(); i++) {
                                taxEntity = combined.get(i);
                                BigDecimal tv = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                                taxEntity.setTaxValue(tv);
                                taxValue = taxValue.add(tv);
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
                    }
                    entity.setTotalNoTax(entity.getTotalNoTax());
                }
            } else if (lazyProducts != null) {
                // Same accumulation as the saved-product loop, over the in-memory lines.
                for (CreditNoteProduct entity : lazyProducts) {
                    if (compare != 0) {
                        if (compare == -1) {
                            previousUom = entity.getMeasuringUnit();
                            compare = 1;
                        } else {
                            if (equalsNullSafe(previousUom, entity.getMeasuringUnit())) {
                                compare = 1;
                            } else {
                                compare = 0;
                            }
                        }
                    }
                    TaxEntity t = entity.getTax();
                    // Cess Gst Total
                    if (showCess) {
                        if (entity.getCessPercentage() != null) {
                            BigDecimal cessAmount = entity.getCessPercentage().divide(HUNDRED).multiply(entity.getTotalNoTax());
                            cessGstTotal = cessGstTotal.add(cessAmount);
                        }
                    }
                    if ((discountAll != null) && !entity.isUseInlineDiscount()) {
                        discountAmount = discountAll.divide(HUNDRED)
                                .multiply(entity.getPrice()).multiply(entity.getQuantity());
                    } else {
                        discountAmount = entity.getDiscountPercentage().divide(HUNDRED).
                                multiply(entity.getPrice()).multiply(entity.getQuantity());
                    }
                    entity.setTotalNoTax(entity.getTotalNoTax());
                    discountAmountTotal = discountAmountTotal.add(discountAmount);
                    if (t.getId() == Common.defaultTax.getId()) {
                        continue;
                    }
                    if (t.getType().equals("composed")) {
                        try {
                            BigDecimal value = entity.getTotalNoTax().subtract(dp.divide(HUNDRED).multiply(entity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(), t.getId());
                            taxValue = value;
                            for (TaxEntity taxEntity : combined) {
                                BigDecimal calculatedTax = Tax.computeTaxValue(taxValue, taxEntity.getTaxPercentage());
                                if (t.isExplicitOrder()) {
                                    BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                    taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                    taxValue = auxValue;
                                } else if (t.isTaxOnTaxableValue()) {
                                    BigDecimal auxValue = taxValue.add(calculatedTax);
                                    taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                    taxValue = auxValue;
                                } else {
                                    BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                    taxEntity.setTaxValue(taxValue.subtract(auxValue));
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

                        // split tax calc
                        if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null
                                && flag.isSplitCalcCgst() && sameState && !flag.isInclusiveTax()) {
                            BigDecimal percentCGst = t.getTaxPercentage().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            BigDecimal valueCGst = entity.getTotalNoTax().multiply(percentCGst).divide(HUNDRED, 2, RoundingMode.HALF_UP);
                            taxToAdd = valueCGst.add(valueCGst);
                        } else {
                            calculatedTax = Tax.computeTaxValue(entity.getTotalNoTax(), t.getTaxPercentage());
                            taxToAdd = calculatedTax.subtract(dp.divide(HUNDRED).multiply(calculatedTax));
                            if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null && (!flag.isSplitCalcCgst() || flag.isInclusiveTax())) {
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
                            BigDecimal value = entity.getTotalNoTax().subtract(dp.divide(HUNDRED).multiply(entity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.loadComponentTaxes(Common.connection.getConnection(), t.getId());
                            taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                            combined.get(0).setTaxValue(taxValue);
                            TaxEntity taxEntity = combined.get(0);
                            {
                                BigDecimal val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                                BigDecimal taxToAdd = taxEntity.getTaxValue();
                                if (val == null) {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                                } else {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                                }
                                taxKeys.add(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                            }
                            for (int i = 1; i < combined.size(); i++) {
                                taxEntity = combined.get(i);
                                BigDecimal tv = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                                taxEntity.setTaxValue(tv);
                                taxValue = taxValue.add(tv);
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
                    }
                    entity.setTotalNoTax(entity.getTotalNoTax());
                }
            }
            // True only when there is at least one line and every line has the same unit.
            params.put("show_qty_total", compare == 1);
            BigDecimal totalWith = totalTax;
            // A non-zero discount total becomes the Discount row, rounded to the flag's decimals,
            // and is subtracted from totalWith before the extra discount below. A zero total
            // removes the row.
            if (discountAmountTotal.compareTo(BigDecimal.ZERO) != 0) {
                taxes.put("Discount", discountAmountTotal.setScale(getFlag().getDecimals(), RoundingMode.HALF_UP));
                totalWith = totalWith.subtract(discountAmountTotal);
            } else {
                taxes.remove("Discount");
            }
            // Example: totalNoTax 500 with discounts of 15 gives total_before_tax 485.00.
            params.put("total_before_tax", totalNoTax.subtract(discountAmountTotal).setScale(2, RoundingMode.HALF_UP).toString());

            BigDecimal shipTaxValue = BigDecimal.ZERO;
            BigDecimal shipTotalAmount = BigDecimal.ZERO;
            // Shipping uses the flag's label and price (0 when unset). In GST mode it gets its own
            // taxed row; otherwise it is only listed in the summary at the untaxed price.
            if (showShipping) {
                String shippingLabel = getFlag().getShippingLabel();
                BigDecimal shipPrice = BigDecimal.ZERO;
                if (getFlag().getShippingPrice() != null) {
                    shipPrice = getFlag().getShippingPrice();
                }
                // show shipping row only is GST
                if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null) {
                    params.put("show_shipping_row", true);
                    params.put("shipping_row_label", shippingLabel);
                    params.put("shipping_row_price", shipPrice.setScale(2, RoundingMode.HALF_UP).toString());
                    BigDecimal shipTaxPercent = BigDecimal.ZERO;
                    StringBuilder rateSb = new StringBuilder();
                    rateSb.append("@");
                    if (shippingTax != null) {
                        shipTaxPercent = shippingTax.getTaxPercentage();
                        rateSb.append(shipTaxPercent.setScale(0, RoundingMode.HALF_UP).toString());
                        if (flag.isInclusiveTax()) {
                            // Inclusive tax backs the tax out of the price: 118 at 18% gives a
                            // pre-tax price of 100 and a tax of 18, kept to 10 places until
                            // rounded. Exclusive tax is price times rate over 100.
                            BigDecimal valueExclusiveTax = (shipPrice.multiply(HUNDRED)).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                            shipTaxValue = (shipPrice.multiply(shipTaxPercent)).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                            shipPrice = valueExclusiveTax;
                            params.put("shipping_row_price", shipPrice.setScale(2, RoundingMode.HALF_UP).toString());
                        } else {
                            shipTaxValue = (shipPrice.multiply(shipTaxPercent)).divide(HUNDRED);
                        }
                    } else {
                        rateSb.append("0");
                    }
                    rateSb.append("%");
                    params.put("ship_row_rate", rateSb.toString());
                    // Shipping tax is rounded to 2 places unless split calculation without
                    // inclusive tax is on. In that case, same-state halves are rounded separately
                    // and their sum replaces the tax; for example, 2.25 gives 1.13 twice and 2.26.
                    if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                        shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                    BigDecimal valueCGst = BigDecimal.ZERO;
                    BigDecimal valueSGst = BigDecimal.ZERO;
                    BigDecimal valueIGst = BigDecimal.ZERO;

                    // Shipping tax is added to the CGST/SGST totals or to IGST, so those totals
                    // include shipping while the per-rate summary rows do not.
                    if (sameState) {
                        valueCGst = shipTaxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                        valueSGst = shipTaxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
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
                    shipTotalAmount = shipPrice.add(shipTaxValue).setScale(2, RoundingMode.HALF_UP);
                    params.put("shipping_row_amount", shipTotalAmount.toString());
                } else {
                    params.put("show_shipping_row", false);
                    // Without GST, the shipping price is listed under its label like a tax row,
                    // with no tax computed.
                    taxes.put(shippingLabel, shipPrice);
                }
            } else {
                params.put("show_shipping_row", false);
            }
            params.put("cgst_total", cgstTotal.setScale(generalPrecision, RoundingMode.HALF_UP).toString());
            params.put("sgst_total", sgstTotal.setScale(generalPrecision, RoundingMode.HALF_UP).toString());
            params.put("igst_total", igstTotal.setScale(generalPrecision, RoundingMode.HALF_UP).toString());
            cessGstTotal = cessGstTotal.setScale(2, RoundingMode.HALF_UP);

            // Extra discount is the note's discount percentage of totalWith plus totalNoTax; for
            // example, 5% with 18 and 100 gives 5.90, printed as (-) 5.90. The value is multiplied
            // by -1 and then negated, so the stored row is positive. A null discount throws inside
            // the try and adds nothing. A zero discount still adds a zero row.
            try {
                BigDecimal discountValue = discount.divide(HUNDRED);
                discountValue = discountValue.multiply(
                        totalWith.add(totalNoTax)).multiply(new BigDecimal(-1));
                taxes.put("Extra Discount (" + discount + "%)", discountValue.negate());
            } catch (Exception e) {
            }

            // In GST mode every per-tax row is folded into one Total Tax Amount, starting from the
            // shipping tax. That row and the cess row appear only when positive and the flag's
            // show-total-tax option is on; otherwise the placeholders are removed.
            if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null) {
                BigDecimal ttax = shipTaxValue;
                for (String key : taxKeys) {
                    BigDecimal t = taxes.get(key);
                    ttax = ttax.add(t);
                    taxes.remove(key);
                }
                if (ttax.compareTo(BigDecimal.ZERO) == 1 && flag.isShowTotalTax()) {
                    ttax.setScale(generalPrecision, 4).toPlainString();
                    taxes.put("Total Tax Amount", ttax);
                } else {
                    taxes.remove("Total Tax Amount");
                }
                if (cessGstTotal.compareTo(BigDecimal.ZERO) == 1 && flag.isShowTotalTax()) {
                    taxes.put("Total Cess Amount", cessGstTotal);
                } else {
                    taxes.remove("Total Cess Amount");
                }
            }
            StringBuilder sbTaxes = new StringBuilder();
            StringBuilder sbValues = new StringBuilder();
            // Rows whose label contains None are skipped. The rest become parallel newline-joined
            // label and value strings, with discount rows prefixed by (-) and values rounded half
            // up to generalPrecision.
            for (String key : taxes.keySet()) {
                if (key != null && !key.contains("None")) {
                    if (sbTaxes.length() > 0) {
                        sbTaxes.append("\n");
                    }
                    sbTaxes.append(key);

                    if (sbValues.length() > 0) {
                        sbValues.append("\n");
                    }
                    if (key.equals("Discount") || key.contains("Extra Discount")) {
                        sbValues.append("(-) ").append(SBStringUtils.
                                formatIndianGrouping(getFlag().isIndianFormat(),
                                        nfGeneral.format(taxes.get(key).setScale(generalPrecision, RoundingMode.HALF_UP))));
                    } else {
                        sbValues.append(SBStringUtils.
                                formatIndianGrouping(getFlag().isIndianFormat(),
                                        nfGeneral.format(taxes.get(key).setScale(generalPrecision, RoundingMode.HALF_UP))));
                    }
                }
            }
            // The rounded-off line is the total at 0 decimals minus the total at general
            // precision, with the sign moved into a (-) prefix. Example: 1234.56 gives 0.44, and
            // 1234.40 gives (-) 0.40. The int 4 passed to setScale is BigDecimal.ROUND_HALF_UP.
            if (totalWithoutDecimals) {
                BigDecimal totalRounded = totalAll.setScale(totalPrecision, RoundingMode.HALF_UP);
                BigDecimal totalGeneral = totalAll.setScale(generalPrecision, RoundingMode.HALF_UP);
                BigDecimal roundedOffValue = totalRounded.subtract(totalGeneral).setScale(generalPrecision, 4);
                String roundedOffString = "";
                if (BigDecimal.ZERO.compareTo(roundedOffValue) > 0) {
                    roundedOffString += "(-) ";
                    roundedOffValue = roundedOffValue.negate();
                }
                roundedOffString += SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                        nfGeneral.format(roundedOffValue));
                params.put("bottom_rounded_off_txt", "Rounded off");
                params.put("bottom_rounded_off", roundedOffString);
            } else {
                params.put("bottom_rounded_off_txt", null);
            }
            params.put("bottom_advance_payment_txt", null);
            params.put("bottom_advance_payment", "");
            params.put("bottom_amount_received_txt", null);
            params.put("bottom_amount_received", "");
            params.put("bottom_txt_total_tax", sbTaxes.toString());
            // When no tax or discount rows are printed, the subtotal line is blanked as well.
            if (sbTaxes.toString().isEmpty()) {
                params.put("bottom_txt_subtotal", "");
                params.put("bottom_subtotal", "");
            }
            params.put("bottom_tax", sbValues.toString());
        } else {
            params.put("bottom_tax", "");
        }
        // amount_total is the unformatted total at general precision, and bottom_total_document
        // the formatted total at total precision. Words use at most 2 decimals and need a company
        // currency whenever totalInWords is on.
        if (totalAll != null) {
            params.put("amount_total", totalAll.setScale(generalPrecision, RoundingMode.HALF_UP).toString());
            String t = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                    nfTotal.format(totalAll.setScale(totalPrecision, RoundingMode.HALF_UP)));
            params.put("bottom_total_document", t);
            if (totalInWords) {
                final int wordPrecision = totalPrecision > 2 ? 2 : totalPrecision;
                String total = totalAll.setScale(wordPrecision, RoundingMode.HALF_UP).toPlainString();
                params.put("bottom_string_total_document", SBStringUtils.toCurrencyWords(getFlag().isIndianFormat(),
                        total, cd.getCurrency().getCurrencySymbol(), totalWithoutDecimals));
            } else {
                params.put("bottom_string_total_document", "");
            }
        } else {
            params.put("bottom_total_document", "");
            params.put("amount_total", "");
            params.put("bottom_string_total_document", "");
        }

        // In GST mode the subtotal, tax and rounded-off label/value pairs are stacked into the
        // subtotal parameters, with a newline only where a part already precedes. This reads the
        // tax entries that are put only inside the totalTax block.
        if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null) {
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
        params.put("bottom_txt_signature", showSignature ? "Authorized Signatory" : "");
        params.put("pay_link", "");
        params.put("pay_text", "");
        params.put("show_dn_amount_column", true);
        params.put("show_transport_labels", false);
        params.put("transport_labels_provided", false);

        return params;
    }

    /**
     * Re-points every credit note linked to invoice from to invoice to, deleted ones included.
     * Errors are printed, and nothing is updated then.
     */
    public static void moveToInvoice(JdbcConnectionSource connection, Integer from, Integer to) {
        try {
            Dao<CreditNoteEntity, Integer> dao = DaoManager.createDao(connection, CreditNoteEntity.class);
            UpdateBuilder<CreditNoteEntity, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("invoice_id", to);
            updateBuilder.where().eq("invoice_id", from);
            updateBuilder.update();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Lists a client's non-deleted notes with status 0, highest number first. When the flag has
     * ended a fiscal year, only the current fiscal year is included, and notes are filtered to
     * those with or without a GST type as requested. No reset-numbering filter applies, and any
     * error returns an empty list.
     */
    public static List<CreditNoteEntity> findOpenByClient(JdbcConnectionSource connectionSource,
            boolean gstType, int clientId) {
        try {
            Dao<CreditNoteEntity, Integer> dao = DaoManager.createDao(connectionSource, CreditNoteEntity.class);
            QueryBuilder<CreditNoteEntity, Integer> qb = dao.queryBuilder().orderBy("number", false);
            Where<CreditNoteEntity, Integer> where = qb.where().eq("deleted", "n")
                    .and().eq("cn_status", 0).and().eq("client_id", clientId);

            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
                where = where.and().isNull("fiscal_year");
            } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
                String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
                where = where.and().eq("fiscal_year", currentFiscalYear);
            }

            if (gstType) {
                where = where.and().isNotNull("gst_type");
            } else {
                where = where.and().isNull("gst_type");
            }
            PreparedQuery<CreditNoteEntity> pq = where.prepare();
            return dao.query(pq);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Replaces a note with a copy that has status 4 and the given payment. Clearing the id makes
     * generate insert a new row, and formerId keeps the old one. Saved products are copied into
     * lazyProducts with their parent cleared, so they attach to the new note. generate then
     * retires the old note and reassigns the payment. Errors are only printed.
     */
    public static int archiveWithPayment(JdbcConnectionSource connection, CreditNote cn, InvoicePaymentEntity ip) {
        try {
            int formerId = cn.getId();
            cn.setId(0);
            cn.setFormerId(formerId);
            cn.setStatus(4);
            cn.setInvoicePayment(ip);
            if (cn.getCreditNoteProducts() != null) {
                cn.getLazyProducts().clear();
                for (CreditNoteProductEntity productEntity : cn.getCreditNoteProducts()) {
                    CreditNoteProduct product = new CreditNoteProduct(productEntity);
                    product.setCreditNote(null);
                    cn.addProduct(product);
                }
            }
            cn.generate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cn.getId();
    }
    
    /**
     * Same copy-and-replace as archiveWithPayment, but with a chosen status and without setting
     * the payment. After generate, InvoicePayment.deleteForCreditNote is called with the given
     * payment and the old note id.
     */
    public static int archiveWithStatus(JdbcConnectionSource connection, CreditNote cn, int status, InvoicePaymentEntity ip) {
        try {
            int formerId = cn.getId();
            cn.setId(0);
            cn.setFormerId(formerId);
            cn.setStatus(status);
            
            if (cn.getCreditNoteProducts() != null) {
                cn.getLazyProducts().clear();
                for (CreditNoteProductEntity productEntity : cn.getCreditNoteProducts()) {
                    CreditNoteProduct product = new CreditNoteProduct(productEntity);
                    product.setCreditNote(null);
                    cn.addProduct(product);
                }
            }
            cn.generate();
            if (ip != null) {
                InvoicePayment.deleteForCreditNote(ip, formerId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cn.getId();
    }

    /**
     * Sums cess percentage times pre-tax value over saved products only, unrounded. It returns
     * zero for in-memory lines or with showCess off.
     */
    public BigDecimal getCessGstTotalValue() {
        BigDecimal cessGstTotal = BigDecimal.ZERO;
        if (creditNoteProducts != null && showCess) {
            for (CreditNoteProductEntity product : creditNoteProducts) {
                BigDecimal cessAmount = product.getCessPercentage().divide(HUNDRED).multiply(product.getTotalNoTax());
                cessGstTotal = cessGstTotal.add(cessAmount);
            }
        }
        return cessGstTotal;
    }

    /**
     * Groups lines by tax rate into report rows. Pre-tax value, tax, total and quantity are
     * summed, price adds up unit prices, and cess is zero. Keys are the rate as stored and use
     * BigDecimal.equals, so 18 and 18.00 form separate rows, while row.rate holds the rate at 2
     * decimals.
     */
    public Map<BigDecimal, Gstr1ReportRow> buildGstr1Rows(boolean includeShippingCharges) {
        Map<BigDecimal, Gstr1ReportRow> map = new HashMap<>();
        boolean sameState = isSameState();

        if (creditNoteProducts != null) {
            for (CreditNoteProductEntity product : creditNoteProducts) {
                Gstr1ReportRow row = map.get(product.getTax().getTaxPercentage());
                if (row != null) {
                    row.value = row.value.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    row.cess = BigDecimal.ZERO;
                    BigDecimal taxValue = product.getTotalTax();
                    // With split calculation and exclusive tax, same-state tax becomes twice its
                    // rounded half (18.05 gives 18.06) and inter-state tax stays unrounded.
                    // Otherwise tax is rounded to 2.
                    if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                        if (sameState) {
                            BigDecimal valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        }
                    } else {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                    row.taxValue = row.taxValue.add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    row.total = row.total.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue)).setScale(2, RoundingMode.HALF_UP);
                    row.quantity = row.quantity.add(product.getQuantity());
                    row.price = row.price.add(product.getPrice().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    map.put(product.getTax().getTaxPercentage(), row);
                } else {
                    row = new Gstr1ReportRow();
                    row.rate = product.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                    row.value = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    row.cess = BigDecimal.ZERO;
                    BigDecimal taxValue = product.getTotalTax();
                    if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                        if (sameState) {
                            BigDecimal valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        }
                    } else {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                    row.taxValue = taxValue;
                    row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    row.price = product.getPrice().setScale(2, RoundingMode.HALF_UP);
                    row.quantity = product.getQuantity();
                    map.put(product.getTax().getTaxPercentage(), row);
                }
            }
        } else if (lazyProducts != null) {
            for (CreditNoteProduct product : lazyProducts) {
                Gstr1ReportRow row = map.get(product.getTax().getTaxPercentage());
                if (row != null) {
                    row.value = row.value.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    row.cess = BigDecimal.ZERO;
                    BigDecimal taxValue = product.getTotalTax();
                    if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                        if (sameState) {
                            BigDecimal valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        }
                    } else {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                    row.taxValue = row.taxValue.add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    row.total = row.total.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue)).setScale(2, RoundingMode.HALF_UP);
                    row.quantity = row.quantity.add(product.getQuantity());
                    row.price = row.price.add(product.getPrice().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    map.put(product.getTax().getTaxPercentage(), row);
                } else {
                    row = new Gstr1ReportRow();
                    row.rate = product.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                    row.value = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    row.cess = BigDecimal.ZERO;
                    BigDecimal taxValue = product.getTotalTax();
                    if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                        if (sameState) {
                            BigDecimal valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        }
                    } else {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                    row.taxValue = taxValue;
                    row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    row.price = product.getPrice().setScale(2, RoundingMode.HALF_UP);
                    row.quantity = product.getQuantity();
                    map.put(product.getTax().getTaxPercentage(), row);
                }
            }
        }

        // Shipping is added only on request and when there is a shipping tax; a zero shipping
        // price returns the map unchanged. Shipping joins the row of its rate as one unit of
        // quantity, or opens a row whose rate is the percentage as stored.
        if (includeShippingCharges && shippingTax != null) {
            BigDecimal shipPrice = BigDecimal.ZERO;
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            if (flag.getShippingPrice() != null) {
                shipPrice = getFlag().getShippingPrice();
            }
            if (shipPrice.compareTo(BigDecimal.ZERO) == 0) {
                return map;
            }
            BigDecimal shipTaxPercent = shippingTax.getTaxPercentage();
            if (flag.isInclusiveTax()) {
                BigDecimal valueExclusiveTax = (shipPrice.multiply(HUNDRED)).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                shipTaxValue = (shipPrice.multiply(shipTaxPercent)).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP); // incl tax value
                shipPrice = valueExclusiveTax;
            } else {
                shipTaxValue = (shipPrice.multiply(shipTaxPercent)).divide(HUNDRED);
            }
            if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }
            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;
            if (sameState) {
                valueCGst = shipTaxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                valueSGst = shipTaxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
            } else {
                valueIGst = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }
            if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                // Under split calculation, the shipping tax becomes the sum of its rounded halves,
                // or the rounded IGST, matching the columns shown.
                shipTaxValue = valueCGst.add(valueSGst).add(valueIGst).setScale(2, RoundingMode.HALF_UP);
            } else {
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }
            // Shipping joins an existing row only when its rate equals a product key under
            // BigDecimal.equals, scale included.
            Gstr1ReportRow row = map.get(shipTaxPercent);
            if (row != null) {
                row.value = row.value.add(shipPrice.setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                row.total = row.total.add(shipPrice.setScale(2, RoundingMode.HALF_UP).add(shipTaxValue)).setScale(2, RoundingMode.HALF_UP);
                row.taxValue = row.taxValue.add(shipTaxValue).setScale(2, RoundingMode.HALF_UP);
                row.quantity = row.quantity.add(BigDecimal.ONE);
                row.price = row.price.add(shipPrice.setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                map.put(shipTaxPercent, row);
            } else {
                row = new Gstr1ReportRow();
                row.rate = shipTaxPercent;
                row.value = shipPrice.setScale(2, RoundingMode.HALF_UP);
                row.taxValue = shipTaxValue;
                row.total = shipPrice.setScale(2, RoundingMode.HALF_UP).add(shipTaxValue).setScale(2, RoundingMode.HALF_UP);
                row.price = shipPrice.setScale(2, RoundingMode.HALF_UP);
                row.quantity = BigDecimal.ONE;
                row.cess = BigDecimal.ZERO;
                map.put(shipTaxPercent, row);
            }
        }
        return map;
    }

    /**
     * Like buildGstr1Rows, but it also keeps CGST, SGST and IGST per rate and reads saved products
     * only, so lines still in lazyProducts give no rows. Same-state tax becomes twice its rounded
     * half in both rounding modes; for example, 18.05 gives 9.03, 9.03 and 18.06.
     */
    public Map<BigDecimal, Gstr4ReportRow> buildGstr4Rows(boolean includeShippingCharges) {
        Map<BigDecimal, Gstr4ReportRow> map = new HashMap<>();
        boolean sameState = isSameState();

        if (creditNoteProducts != null) {
            for (CreditNoteProductEntity product : creditNoteProducts) {
                Gstr4ReportRow row = map.get(product.getTax().getTaxPercentage());
                if (row != null) {
                    row.value = row.value.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    row.cess = BigDecimal.ZERO;
                    BigDecimal taxValue = product.getTotalTax();
                    if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                        if (sameState) {
                            BigDecimal valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                            row.cgst = row.cgst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                            row.sgst = row.sgst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        } else {
                            row.igst = row.igst.add(taxValue).setScale(2, RoundingMode.HALF_UP);
                        }
                    } else {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                        if (sameState) {
                            BigDecimal valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                            row.cgst = row.cgst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                            row.sgst = row.sgst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        } else {
                            row.igst = row.igst.add(taxValue).setScale(2, RoundingMode.HALF_UP);
                        }
                    }
                    row.taxValue = row.taxValue.add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    row.total = row.total.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue)).setScale(2, RoundingMode.HALF_UP);
                    row.quantity = row.quantity.add(product.getQuantity());
                    row.price = row.price.add(product.getPrice().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    map.put(product.getTax().getTaxPercentage(), row);
                } else {
                    row = new Gstr4ReportRow();
                    row.rate = product.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                    row.value = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    row.cess = BigDecimal.ZERO;
                    BigDecimal taxValue = product.getTotalTax();
                    if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                        if (sameState) {
                            BigDecimal valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                            row.cgst = valueCGst;
                            row.sgst = valueCGst;
                        } else {
                            row.igst = taxValue;
                        }
                    } else {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                        if (sameState) {
                            BigDecimal valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                            row.cgst = valueCGst;
                            row.sgst = valueCGst;
                        } else {
                            row.igst = taxValue;
                        }
                    }
                    row.taxValue = taxValue;
                    row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    row.price = product.getPrice().setScale(2, RoundingMode.HALF_UP);
                    row.quantity = product.getQuantity();
                    map.put(product.getTax().getTaxPercentage(), row);
                }
            }
        }

        // Unlike buildGstr1Rows, a zero shipping price is not skipped and still adds a row with
        // quantity 1.
        if (includeShippingCharges && shippingTax != null) {
            BigDecimal shipPrice = BigDecimal.ZERO;
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            if (flag.getShippingPrice() != null) {
                shipPrice = getFlag().getShippingPrice();
            }
            BigDecimal shipTaxPercent = shippingTax.getTaxPercentage();
            if (flag.isInclusiveTax()) {
                BigDecimal valueExclusiveTax = (shipPrice.multiply(HUNDRED)).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                shipTaxValue = (shipPrice.multiply(shipTaxPercent)).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                shipPrice = valueExclusiveTax;
            } else {
                shipTaxValue = (shipPrice.multiply(shipTaxPercent)).divide(HUNDRED);
            }
            if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }
            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;
            if (sameState) {
                valueCGst = shipTaxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                valueSGst = shipTaxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
            } else {
                valueIGst = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }
            if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                shipTaxValue = valueCGst.add(valueSGst).add(valueIGst).setScale(2, RoundingMode.HALF_UP);
            } else {
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }
            Gstr4ReportRow row = map.get(shipTaxPercent);
            if (row != null) {
                row.value = row.value.add(shipPrice.setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                row.total = row.total.add(shipPrice.setScale(2, RoundingMode.HALF_UP).add(shipTaxValue)).setScale(2, RoundingMode.HALF_UP);
                row.taxValue = row.taxValue.add(shipTaxValue).setScale(2, RoundingMode.HALF_UP);
                row.cgst = row.cgst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                row.sgst = row.sgst.add(valueSGst).setScale(2, RoundingMode.HALF_UP);
                row.igst = row.igst.add(valueIGst).setScale(2, RoundingMode.HALF_UP);
                row.quantity = row.quantity.add(BigDecimal.ONE);
                row.price = row.price.add(shipPrice.setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                map.put(shipTaxPercent, row);
            } else {
                row = new Gstr4ReportRow();
                row.rate = shipTaxPercent;
                row.value = shipPrice.setScale(2, RoundingMode.HALF_UP);
                row.taxValue = shipTaxValue;
                row.cgst = valueCGst;
                row.sgst = valueSGst;
                row.igst = valueIGst;
                row.total = shipPrice.setScale(2, RoundingMode.HALF_UP).add(shipTaxValue).setScale(2, RoundingMode.HALF_UP);
                row.price = shipPrice.setScale(2, RoundingMode.HALF_UP);
                row.quantity = BigDecimal.ONE;
                row.cess = BigDecimal.ZERO;
                map.put(shipTaxPercent, row);
            }
        }
        return map;
    }

    /**
     * Copies each saved product into lazyProducts with id 0 and no parent, so a later generate
     * inserts them as new rows. Existing lazyProducts entries stay.
     */
    public void copyProductsAsNew() {
        if (creditNoteProducts != null) {
            for (CreditNoteProductEntity p : creditNoteProducts) {
                CreditNoteProduct product = new CreditNoteProduct(p);
                product.setId(0);
                product.setCreditNote(null);
                addProduct(product);
            }
        }
    }

    /**
     * Returns the highest id among non-deleted notes, or 0 when there are none or the query fails;
     * only the error message is printed.
     */
    public static int getMaxId() {
        int maxId = 0;
        try {
            Dao<CreditNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), CreditNoteEntity.class);
            GenericRawResults<String> rawResults = dao.queryRaw("SELECT MAX(id) FROM credit_notes WHERE deleted='n'",
                    new RawRowMapper<String>() {
                @Override
                public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    return resultColumns[0];
                }
            });
            List<String> maxList = rawResults.getResults();
            if (maxList != null && !maxList.isEmpty()) {
                return maxList.get(0) != null ? Integer.parseInt(maxList.get(0)) : 0;
            }
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }
        return maxId;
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
     * Uppercases the first character. An empty string throws StringIndexOutOfBoundsException, and
     * null throws NullPointerException.
     */
    String capitalize(String input) {
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }

    @Override
    public String getDocumentTypeName() {
        return DOCUMENT_TYPE;
    }

    /**
     * The save path is a global config flag, shared by every credit note.
     */
    @Override
    public String getSaveFilePath() {
        return Common.config.getFlag("credit_note_save_path");
    }

    @Override
    public void setSaveFilePath(String path) {
        Common.config.setFlag("credit_note_save_path", path);
    }

    /**
     * Needs a client; a note without one throws NullPointerException.
     */
    @Override
    public int getClientId() {
        return client.getId();
    }

    @Override
    public String getColorText() {
        return color;
    }

    @Override
    public void setColorText(String color) {
        this.color = color;
    }

    @Override
    public String getType() {
        return DOCUMENT_TYPE;
    }

    /**
     * Needs pageSize to be set.
     */
    @Override
    public String getPageSizeText() {
        return pageSize.getFormat();
    }

    public Integer getFormerId() {
        return formerId;
    }

    public void setFormerId(Integer formerId) {
        this.formerId = formerId;
    }

    @Override
    public String getDocumentLogo() {
        return logo;
    }

    @Override
    public void setDocumentLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Since generate resets formerId to 0, this can be true only after an archive call sets
     * formerId and before generate finishes.
     */
    @Override
    public boolean isShowResend() {
        // both sent and formerId is not zero
        return formerId != 0 && sent;
    }

    @Override
    public boolean isGstModel() {
        // Only gstType decides this; unlike the print checks, it ignores the gst_activated config
        // flag.
        return gstType != null;
    }

    /**
     * Null-safe equality: two nulls are equal, and a null and a value are not.
     */
    private boolean equalsNullSafe(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        }
        return s1 != null ? s1.equals(s2) : s2.equals(s1);
    }

    /**
     * SEZ clients always count as inter-state, so their tax goes to IGST. Otherwise the company
     * state is compared with the billing state through State.sameState, and every GST split in
     * this class follows this result.
     */
    @Override
    public boolean isSameState() {
        return !client.isSez() && State.sameState(companyDetails.getState(), clientBillingState);
    }
}
