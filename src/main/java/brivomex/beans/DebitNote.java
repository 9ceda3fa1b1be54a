/*
 * Stores, loads and prints debit notes raised against a client invoice or a vendor bill, using
 * ORMLite DAOs on the shared Common connection. Products are staged in lazyProducts, and generate
 * writes the note and its products through createDebitNote inside one transaction. After that it
 * adjusts stock for vendor purchase returns, and either retires a replaced note (formerId), moving
 * its payments, or inserts a pending payment. For the Jasper report, getColumnsNames picks a 12-
 * or 20-column layout and getDataForPrint builds rows of the same width. getJasperParams fills
 * header, party, tax and total parameters, and buildGstr1Rows and buildGstr4Rows group the lines
 * by tax rate for the GST summary row and GST returns.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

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
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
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
import brivomex.entities.DebitNoteEntity;
import brivomex.entities.DebitNoteProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.jasper.Document;
import brivomex.util.PayPalUtilities;
import brivomex.utils.SBStringUtils;

/**
 * Extends the entity so the DAO can create, refresh and update this object directly; the fields
 * declared here carry no ORMLite annotations and only hold in-memory state such as the DAO, staged
 * products, the replaced note id and a pending payment.
 */
public class DebitNote extends DebitNoteEntity implements Document {

    /**
     * Returned by getDocumentTypeName and capitalized into the online payment description, so a
     * note numbered 12 is described as "Debitnote 12".
     */
    public static final String DOCUMENT_TYPE = "debitnote";

    /**
     * clientType holds one of these two labels. Only an exact "Client" selects the client, invoice
     * and company-state comparison; any other value is treated as a vendor note that reads vendor,
     * bill and supply state.
     */
    public static final String CLIENT_TYPE = "Client";
    public static final String VENDOR_TYPE = "Vendor";

    /**
     * Column order of the plain (non-GST) layout. Each row built in getDataForPrint must have
     * exactly these 12 cells in this order, ending with the BREAK cell set to "0".
     */
    private static final String[] COLUMN_NAMES = {
        "NO", "PRODUCT", "DESCRIPTION", "UM", "QUANTITY", "PRICE", "DISCOUNT", "VALUE",
        "AMOUNT", "TAX_AMOUNT", "TAX_NAME", "BREAK"
    };
    /**
     * Column order of the GST layout, 20 cells per row. The CESS and CURRENCY columns are always
     * filled with zero values by getDataForPrint.
     */
    private static final String[] COLUMN_NAMES_GST = {
        "NO", "PRODUCT", "DESCRIPTION", "HSN", "UM", "QUANTITY", "PRICE", "DISCOUNT",
        "VALUE", "AMOUNT", "CGST_AMOUNT", "CGST_PERCENT", "SGST_AMOUNT", "SGST_PERCENT", "IGST_AMOUNT",
        "IGST_PERCENT", "CESS_AMOUNT", "CESS_PERCENT", "CURRENCY_AMOUNT", "BREAK"
    };
    /**
     * The reason field stores an index into this array rather than the text.
     * isVendorPurchaseReturn compares the entry at that index with "Purchase Return", so
     * reordering the entries changes which notes move stock.
     */
    public static final String[] REASONS = {
        "Correction in Invoice",
        "Change in POS",
        "Change in Provisional assessment",
        "Purchase Return",
        "Others"
    };

    /**
     * Dividing by two always gives an exact decimal, which is why the CGST/SGST halving calls
     * divide(TWO) without a scale or rounding mode before rounding to two places.
     */
    private static final BigDecimal TWO = new BigDecimal(2);
    /**
     * Percent divisor; divide(HUNDRED) is also always exact, so percentages such as 12.5 become
     * 0.125 without an ArithmeticException.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * Created in the constructors only when a connection exists, and rebuilt by initDao. While it
     * is null, insert, update, delete, findById and reduceStock's final update cannot run.
     */
    private Dao<DebitNoteEntity, Integer> mainDao;
    /**
     * Captured once when the object is built. generate, createDebitNote and the paid-amount lookup
     * in getJasperParams use this reference, while several static helpers read Common.connection
     * again.
     */
    private JdbcConnectionSource connection = Common.connection.getConnection();
    /**
     * Products held in memory before the note is saved. persistProducts copies them into the
     * database collection, and the print and GST builders read them only when debitNoteProducts is
     * null.
     */
    private List<DebitNoteProduct> lazyProducts = new ArrayList<DebitNoteProduct>();
    /**
     * Id of the saved note that this one replaces; 0 means a brand-new note. It drives soft
     * deletion, payment moving and stock restoring in generate, and the paid amount and resend
     * flag elsewhere. generate resets it to 0 when done.
     */
    private Integer formerId = 0;
    /**
     * Payment entered with a new note. generate inserts it only when formerId is 0 and
     * debitNotePayment is also set.
     */
    private Payment payment = null;
    /**
     * Link between the note and the payment above. Before generate, getJasperParams takes the paid
     * amount from it instead of querying stored payments.
     */
    private DebitNotePayment debitNotePayment = null;
    
    /**
     * Builds a full DebitNote from a plain entity, for example one returned by a query. this()
     * runs this(0) first, which creates mainDao without reading any row, and then each persisted
     * field is taken from the entity.
     */
    public DebitNote(DebitNoteEntity entity) {
        this();
        id = entity.getId();
        number = entity.getNumber();
        issueDate = entity.getIssueDate();
        invoiceNumber = entity.getInvoiceNumber();
        invoiceIssueDate = entity.getInvoiceIssueDate();
        companyDetails = entity.getCompanyDetails();
        client = entity.getClient();
        clientName = entity.getClientName();
        clientCode = entity.getClientCode();
        clientEmail = entity.getClientEmail();
        clientPhone = entity.getClientPhone();
        clientContact = entity.getClientContact();
        clientBillingAddress = entity.getClientBillingAddress();
        clientBillingZip = entity.getClientBillingZip();
        clientBillingCity = entity.getClientBillingCity();
        clientShippingAddress = entity.getClientShippingAddress();
        clientShippingZip = entity.getClientShippingZip();
        clientShippingCity = entity.getClientShippingCity();
        totalNoTax = entity.getTotalNoTax();
        totalTax = entity.getTotalTax();
        totalAll = entity.getTotalAll();
        internalNotes = entity.getInternalNotes();
        debitNoteNotes = entity.getDebitNoteNotes();
        deleted = entity.getDeleted();
        color = entity.getColor();
        pageSize = entity.getPageSize();
        clientBillingState = entity.getClientBillingState();
        clientShippingState = entity.getClientShippingState();
        debitNoteProducts = entity.getDebitNoteProducts();
        logo = entity.getLogo();
        flag = entity.getFlag();
        layout = entity.getLayout();
        printId = entity.getPrintId();
        sent = entity.isSent();
        cancelled = entity.isCancelled();
        gstType = entity.getGstType();
        supplyState = entity.getSupplyState();
        shippingTax = entity.getShippingTax();
        clientShippingName = entity.getClientShippingName();
        reason = entity.getReason();
        invoice = entity.getInvoice();
        isPaid = entity.isIsPaid();
        payEmail = entity.getPayEmail();
        isPayOnline = entity.isPayOnline();
        quantityNoDecimal = entity.isQuantityNoDecimal();
        discount = entity.getDiscount();
        clientType = entity.getClientType();
        vendor = entity.getVendor();
        bill = entity.getBill();
        discountAll = entity.getDiscountAll();
        stockReduced = entity.isStockReduced();
        fiscalYear = entity.getFiscalYear();
    }

    /**
     * Delegates with id 0, so the DAO is created but no database row is read.
     */
    public DebitNote() {
        this(0);
    }

    /**
     * Creates mainDao and, when a real id is given, loads that row into this object. Any exception
     * is printed and swallowed, so the caller gets an object in whatever state was reached; if no
     * row matches, refresh updates nothing and the fields keep their defaults.
     */
    public DebitNote(Integer id) {
        // Without a connection the object is left without a DAO; later database calls on it will
        // fail.
        if (connection == null) {
            return;
        }

        try {

            mainDao = DaoManager.createDao(connection, DebitNoteEntity.class);

            // A null or zero id marks an unsaved note, so there is nothing to load.
            if (id == null || id == 0) {
                return;
            }

            //Since we have id, use it to refresh our data
            this.setId(id);
            // refresh fills this object in place from the row whose id was just set, replacing any
            // field values it already had.
            mainDao.refresh(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds mainDao from whatever connection Common holds now, unlike the constructors, which
     * use the connection captured when the object was built. Failures are printed and mainDao is
     * left unchanged.
     */
    public void initDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), DebitNoteEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts this object as a new row. Unlike generate, it writes no products, stock or payments.
     */
    public void insert() throws Exception {
        mainDao.create(this);
    }

    /**
     * Returns the stored entity, not a DebitNote, and ORMLite returns null when no row has that
     * id.
     */
    public DebitNoteEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    public void update() throws Exception {
        mainDao.update(this);
    }

    /**
     * Removes the row outright. generate instead retires replaced notes by setting deleted to "y",
     * which every number and date query here filters on.
     */
    public void delete() throws Exception {
        mainDao.delete(this);
    }

    /**
     * The order of steps matters. The note row and products are written first, so that stock
     * history and payments can point at the new note. Stock is then adjusted, and only after that
     * is the old note retired or a new payment stored.
     */
    @Override
    public void generate() throws Exception {
        createDebitNote(connection, this);
        // Only purchase returns to a vendor move stock, and only when stock tracking is enabled.
        // Passing formerId lets reduceStock first undo the reduction made by the replaced note, so
        // the same goods are not taken out twice.
        if (Common.isStockEnabled() && isVendorPurchaseReturn()) {
            reduceStock(formerId);
        }
        // Editing a saved note creates a new row instead of updating the old one. The old row is
        // hidden by the soft delete below and its payments are moved to the new id.
        if (formerId != 0) {
            //Old id of document was provided, delete the old document and 
            //update the associated payments if any
            Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), DebitNoteEntity.class);
            UpdateBuilder<DebitNoteEntity, Integer> updateBuilder = dao.updateBuilder();
            // Soft delete: queries such as numberExists, findByNumber, getMaxId and lastIssueDate
            // only count rows with deleted = 'n', so the old number stops being taken once this
            // runs.
            updateBuilder.updateColumnValue("deleted", "y");
            updateBuilder.where().eq("id", formerId);
            updateBuilder.update();
            //Finally, update payments
            DebitNotePayment.moveDebitNotePayments(connection, formerId, id);
        } else if (formerId == 0 && payment != null && debitNotePayment != null) {
            payment.insert();
            debitNotePayment.setPayment(payment);
            debitNotePayment.insert();
        }
        // Clears the one-shot state, so a second generate call does not delete or move anything
        // again. With debitNotePayment cleared, getJasperParams reads the paid amount from the
        // stored payments from now on.
        formerId = 0;
        debitNotePayment = null;
    }

    /**
     * Writes the note and then its products inside one ORMLite transaction. If either step throws,
     * the whole call is rolled back, so a note never ends up saved without its products. The note
     * is created before persistProducts because the products need the parent row to exist.
     */
    public static void createDebitNote(final JdbcConnectionSource connectionSource, final DebitNote debitNote) throws SQLException {

        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(connectionSource, DebitNoteEntity.class);
                dao.create(debitNote);
                debitNote.persistProducts(connectionSource);
                return null;
            }
        }
        );
    }

    /**
     * Hands the debit_notes table to DaoUtil.endFiscalYear together with the closing date. Errors
     * are printed only, so the caller cannot tell whether the year was closed.
     */
    public static void endFiscalYear(Date fiscalYearDate) {
        try {
            Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(
                    Common.connection.getConnection(),
                    DebitNoteEntity.class);

            DaoUtil.endFiscalYear(dao, "debit_notes", fiscalYearDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null id or when refresh reports that no row matched (count 0). The DAO is
     * created before the null check, so a broken connection throws even when id is null.
     */
    public static DebitNote loadById(JdbcConnectionSource connectionSource, Integer id) throws Exception {
        Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(connectionSource, DebitNoteEntity.class);
        if (id == null) {
            return null;
        }

        DebitNote debitNote = new DebitNote();
        debitNote.setId(id);
        int count = dao.refresh(debitNote);
        if (count != 0) {
            return debitNote;
        }
        return null;
    }

    /**
     * Takes the row with the highest id, including rows marked deleted, because no deleted filter
     * is applied. Returns null on an empty table.
     */
    public static DebitNote findLatest(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(connectionSource, DebitNoteEntity.class);

        PreparedQuery<DebitNoteEntity> pq = dao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<DebitNoteEntity> list = dao.query(pq);
        if (list.size() > 0) {
            return new DebitNote(list.get(0));
        } else {
            return null;
        }
    }

    /**
     * Tells whether a live note dated before the given date already carries a larger numeric
     * number, meaning the new number would break ascending order. Example: number "15" with a date
     * in June returns true if an earlier-dated live note has number 20. Non-numeric numbers skip
     * the check and return false.
     */
    public static boolean hasHigherNumber(JdbcConnectionSource connectionSource, String number, Date date) throws Exception {

        if (Common.isNotNumeric(number)) {
            return false;
        }

        Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(connectionSource, DebitNoteEntity.class);

        StringBuilder query = new StringBuilder();
        // The number is placed into the SQL only after the numeric test above. The date uses
        // SBConstants.shortDateFormat, the same format that lastIssueDate parses.
        query.append("SELECT count(*) FROM debit_notes WHERE CAST(number as integer) > ")
                .append(number)
                .append(" AND issue_date < '").append(SBConstants.shortDateFormat.format(date)).append("' AND deleted = 'n'");

        //Check whether this is a new fiscal year and if current database belongs
        //to previous fiscal year
        Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
        if (flag.isResetNumberingFy()) {
            FiscYear fy = FiscYear.findActiveByDocType(
                    Common.connection.getConnection(),
                    FiscYear.DocumentType.DEBIT_NOTE.toString());
            // With numbering restarted each fiscal year, only notes created after the reset point
            // (ids above this value) take part in the comparison.
            int fromId = fy.getResetNumberFromId();

            query.append(" AND id > ").append(fromId);
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {

            query.append(" AND fiscal_year IS NULL");

        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
            String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
            query.append(" AND fiscal_year = '").append(currentFiscalYear).append("'");
        }

        // A count query always returns exactly one row, so the first cell of the first row holds
        // the count; any value above zero means a conflict.
        GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), new String[]{});

        List<String[]> results = queryRaw.getResults();
        String[] get = results.get(0);
        return Integer.parseInt(get[0]) > 0;
    }

    /**
     * Mirror of hasHigherNumber: true when a live note dated after the given date carries a
     * smaller numeric number. Example: number "15" returns true if a later-dated live note has
     * number 9.
     */
    public static boolean hasLowerNumber(JdbcConnectionSource connectionSource, String number, Date date) throws Exception {

        if (Common.isNotNumeric(number)) {
            return false;
        }

        Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(connectionSource, DebitNoteEntity.class);

        String query = "SELECT count(*) FROM debit_notes WHERE "
                + "CAST(number as integer) < " + number
                + " AND issue_date >'"
                + SBConstants.shortDateFormat.format(date)
                + "' AND deleted = 'n'";

        //Check whether this is a new fiscal year and if current database belongs
        //to previous fiscal year
        Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
        if (flag.isResetNumberingFy()) {
            FiscYear fy = FiscYear.findActiveByDocType(
                    Common.connection.getConnection(),
                    FiscYear.DocumentType.DEBIT_NOTE.toString());
            int fromId = fy.getResetNumberFromId();
            query = query + " AND id > " + fromId;
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
            query = query + " AND fiscal_year IS NULL";
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
            String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
            query = query + " AND fiscal_year = '" + currentFiscalYear + "'";
        }

        GenericRawResults<String[]> queryRaw = dao.queryRaw(query, new String[]{});

        List<String[]> results = queryRaw.getResults();
        String[] get = results.get(0);
        return Integer.parseInt(get[0]) > 0;
    }
    
    /**
     * Checks whether a live note already uses this number within the current numbering period,
     * with the same fiscal-year filters as the two order checks. The number is bound as a query
     * parameter. Any failure, including a missing flag row, is printed and reported as false.
     */
    public static boolean numberExists(JdbcConnectionSource connectionSource, String number) {
        try {
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());

            StringBuilder query = new StringBuilder();
            query.append("SELECT id, number FROM debit_notes WHERE number = ?")
                    .append(" AND deleted = 'n'");

            if (flag.isResetNumberingFy()) {
                FiscYear fy = FiscYear.findActiveByDocType(
                        Common.connection.getConnection(),
                        FiscYear.DocumentType.DEBIT_NOTE.toString());
                int fromId = fy.getResetNumberFromId();
                query.append(" AND id > ").append(fromId);
            } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
                query.append(" AND fiscal_year IS NULL");
            } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
                String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
                query.append(" AND fiscal_year = '").append(currentFiscalYear).append("'");
            }

            Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(connectionSource, DebitNoteEntity.class);
            GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), new String[]{number});

            List<String[]> results = queryRaw.getResults();

            // Any matching row means the number is taken; the selected columns are not used.
            return !results.isEmpty();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the first live note with exactly this number, or null. The SelectArg value is set
     * after prepare because ORMLite binds it only when the query runs.
     */
    public static DebitNote findByNumber(JdbcConnectionSource connectionSource, String number) throws Exception {
        SelectArg selectArg = new SelectArg();
        Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(connectionSource, DebitNoteEntity.class);

        PreparedQuery<DebitNoteEntity> pq = dao.queryBuilder().where().
                eq("number", selectArg).and().eq("deleted", "n").prepare();

        selectArg.setValue(number);
        List<DebitNoteEntity> list = dao.query(pq);
        if (list != null && list.size() > 0) {
            return new DebitNote(list.get(0));
        } else {
            return null;
        }
    }

    /**
     * countOf counts every row, including soft-deleted ones.
     */
    public static long countAll(SBConnection connection) throws SQLException {
        Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), DebitNoteEntity.class);
        return dao.countOf();
    }

    /**
     * Gives a new note the layout of the most recent row (highest id, deleted or not), or layout 1
     * when the table is empty.
     */
    public static int latestLayout(JdbcConnectionSource connectionSource) throws Exception {
        Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(connectionSource, DebitNoteEntity.class);

        PreparedQuery<DebitNoteEntity> pq = dao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<DebitNoteEntity> list = dao.query(pq);
        if (list.size() > 0) {
            return list.get(0).getLayout();
        }

        return 1;
    }

    public Dao<DebitNoteEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<DebitNoteEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }

    public List<DebitNoteProduct> getLazyProducts() {
        return lazyProducts;
    }

    public void setLazyProducts(List<DebitNoteProduct> lazyProducts) {
        this.lazyProducts = lazyProducts;
    }

    /**
     * Staged products are kept only in memory until persistProducts runs during generate.
     */
    public void addLazyProduct(DebitNoteProduct product) {
        lazyProducts.add(product);
    }

    /**
     * Removal goes through List.remove, so it depends on the product's equals; without an
     * override, only the same instance is removed.
     */
    public void removeLazyProduct(DebitNoteProduct product) {
        lazyProducts.remove(product);
    }

    /**
     * Replaces debitNoteProducts with an empty ORMLite foreign collection bound to this note. Each
     * add then writes the product to its table with this note as parent, which is why the note row
     * must already exist. lazyProducts itself is left as it was.
     */
    public void persistProducts(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(connectionSource, DebitNoteEntity.class);
        dao.assignEmptyForeignCollection(this, "debitNoteProducts");
        for (DebitNoteProduct item : lazyProducts) {
            debitNoteProducts.add(item);
        }
    }

    /**
     * Latest issue date among live notes. When the table has no live rows, MAX returns null and
     * parsing it throws; that, like any other failure, is swallowed, and the current date and time
     * are returned.
     */
    public static Date lastIssueDate(SBConnection connection) {
        Date ret = new Date();
        try {
            Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), DebitNoteEntity.class);
            GenericRawResults<String[]> rawResults = dao.queryRaw(
                    "SELECT MAX(issue_date) from debit_notes where deleted='n'",
                    new String[]{});
            List<String[]> results = rawResults.getResults();
            String date = results.get(0)[0];
            return SBConstants.shortDateFormat.parse(date);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Requires reason to be a valid index into REASONS. Example: clientType "Vendor" with reason 3
     * points at "Purchase Return" and gives true; a client note with the same reason gives false.
     */
    public boolean isVendorPurchaseReturn() {
        return VENDOR_TYPE.equals(clientType) && "Purchase Return".equals(REASONS[reason]);
    }

    /**
     * Takes this note's product quantities out of stock and records a history entry per product.
     * When fid names a replaced note whose stock was already reduced, that reduction is undone
     * first, so editing a return does not count the goods twice. Failures are printed and stop the
     * loop wherever it was.
     */
    public void reduceStock(int fid) {

        try {

            if (fid != 0) {
                // The replaced note is loaded fresh by id through the id constructor, so its own
                // product collection is used for the restore.
                DebitNote formerCn = new DebitNote(fid);
                if (formerCn.isStockReduced()) {
                    formerCn.restoreStock();
                }
            }

            for (DebitNoteProductEntity product : debitNoteProducts) {

                Stock stock = Stock.findByProductId(Common.connection.getConnection(),
                        product.getProduct().getId());

                // Products without a stock record, or with no recorded quantity, are left alone
                // and get no history entry.
                if (stock == null || stock.getQuantity() == null) {
                    continue;
                }
                stock.setProduct(product.getProduct());

                // Example: stock 50 and a returned quantity of 5 leave 45.
                stock.setQuantity(stock.getQuantity().subtract(product.getQuantity()));

                // History stores the positive quantity with "DN_REDUCE". restoreStock writes the
                // negated quantity with "DN_REDUCE_BACK", so a reduce and restore pair sums to
                // zero.
                StockHistory h = new StockHistory();
                h.setAddedDate(new Date());
                h.setDescription("DN_REDUCE");
                h.setQuantity(product.getQuantity());
                h.setDebitNote(this);
                h.setStock(stock);
                h.saveNew();

                stock.updateStock();
            }

            // Marks this note as having reduced stock and saves it through mainDao, so a later
            // replacement knows it has to restore this quantity first.
            setStockReduced(true);
            this.update();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inverse of reduceStock: adds each product's quantity back to its stock record and logs a
     * negative history entry. It does not change this note's stockReduced flag.
     */
    public void restoreStock() {
        try {
            for (DebitNoteProductEntity product : debitNoteProducts) {
                Stock stock = Stock.findByProductId(Common.connection.getConnection(),
                        product.getProduct().getId());

                if (stock == null || stock.getQuantity() == null) {
                    continue;
                }

                stock.setProduct(product.getProduct());

                // Example: stock 45 and a quantity of 5 give 50 again.
                stock.setQuantity(stock.getQuantity().add(product.getQuantity()));

                StockHistory h = new StockHistory();
                h.setAddedDate(new Date());
                h.setDescription("DN_REDUCE_BACK");
                h.setQuantity(product.getQuantity().negate());
                h.setDebitNote(this);
                h.setStock(stock);
                h.saveNew();

                stock.updateStock();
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
     * The GST layout needs the config flag to be exactly the text "true" and the note to have a
     * gstType. getDataForPrint and getJasperParams repeat the same test, so the column names, row
     * width and labels always agree.
     */
    @Override
    public String[] getColumnsNames() {
        if ("true".equals(Common.config.getFlag("gst_activated"))
                && gstType != null) {
            return COLUMN_NAMES_GST;
        }
        return COLUMN_NAMES;
    }

    /**
     * Builds one String row per product for the report detail band: 20 cells in GST mode, 12
     * otherwise. Saved products are read when debitNoteProducts is non-null, otherwise the staged
     * lazyProducts. An empty result gets one blank row, so the report always has a detail line.
     */
    @Override
    public Object[][] getDataForPrint() {
        boolean valueWithTax = false;

        // When true, the AMOUNT column shows the line total including tax; otherwise the total
        // before tax.
        if (getFlag() != null) {
            valueWithTax = getFlag().getValueWithTax();
        }

        // Minimum and maximum fraction digits are both set to the flag's decimals (2 without a
        // flag), so every amount has a fixed width; with 3 decimals, 12.5 prints as "12.500".
        // formatIndianGrouping is then applied to the formatted text.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(getFlag() == null ? 2
                : getFlag().getDecimals());
        nf.setMaximumFractionDigits(getFlag() == null ? 2
                : getFlag().getDecimals());

        ArrayList<String[]> data = new ArrayList<String[]>();

        int no = 1;
        String total;

        if ("true".equals(Common.config.getFlag("gst_activated"))
                && gstType != null) {

            // Decides whether each line's tax is split into CGST and SGST (same state) or shown
            // entirely as IGST.
            boolean sameState = isSameState();

            String hsn;
            BigDecimal disct;

            // The quantity column counts as shown unless the flag replaces it; together with the
            // price column this picks the short or long discount label. getFlag() must be non-null
            // on this path.
            boolean showQuantityColumn = getFlag().isReplaceQuantity() ? false
                    : true;
            boolean showPriceColumn = getFlag().isShowUPColumn();
            String descriptionProduct;
            boolean hasDescription;

            // A saved collection, even an empty one, takes priority over the staged list. An empty
            // saved collection therefore produces the blank placeholder row.
            if (debitNoteProducts != null) {
                for (DebitNoteProductEntity entity : debitNoteProducts) {

                    hasDescription = entity.getDescription() != null
                            && !entity.getDescription().isEmpty()
                            ? true : false;

                    descriptionProduct = hasDescription ? entity.getDescription().trim() : "";

                    // Service lines ("s") print their SAC code and product lines ("p") their HSN
                    // code. A blank code or any other type leaves the HSN/SAC cell empty.
                    if ("s".equals(entity.getType())
                            && entity.getSac() != null
                            && !"".equals(entity.getSac().trim())) {
                        hsn = entity.getSac();
                    } else if ("p".equals(entity.getType())
                            && entity.getHsn() != null
                            && !"".equals(entity.getHsn().trim())) {
                        hsn = entity.getHsn();
                    } else {
                        hsn = null;
                    }

                    if (hsn == null) {
                        hsn = "";
                    }

                    total = "";
                    
                    BigDecimal valueCGst, percentCGst, valueSGst, percentSGst, valueIGst, percentIGst;
                    valueCGst = valueSGst = valueIGst = BigDecimal.ZERO;
                    // Each GST line starts with zero tax amounts and rates. Only positive tax
                    // fills them in below; cess always stays zero.
                    percentCGst = percentSGst = percentIGst = BigDecimal.ZERO;

                    //Get unit price
                    BigDecimal p = entity.getPrice();

                    //Check whether a discount has to be applied
                    disct = discountAll != null && entity.isUseInlineDiscount() == false ? discountAll
                            : entity.getDiscountPercentage();

                    StringBuilder discountSb = new StringBuilder();
                    // Example: 5 gives "-Disc. 5%" when both quantity and price columns are shown,
                    // and "-Discount 5%" otherwise. A zero discount leaves the cell empty.
                    if (disct.compareTo(BigDecimal.ZERO) != 0) {
                        if (showQuantityColumn && showPriceColumn) {
                            discountSb.append("-Disc. ");
                        } else {
                            discountSb.append("-Discount ");
                        }
                        discountSb.append(disct).append("%");
                    } else {
                        // With tax-inclusive prices and no discount, the unit price shown is
                        // recomputed from the net line value. Example: net 200.00 over quantity 3
                        // gives 66.67. The quantity must not be zero here, otherwise the division
                        // throws.
                        if (flag.isInclusiveTax()) {
                            p = entity.getTotalNoTax().divide(entity.getQuantity(), 2, RoundingMode.HALF_UP);
                        }
                    }

                    //Get total value
                    if (valueWithTax) {
                        // Saved lines are rounded to two places here; nf then applies the
                        // configured number of decimals.
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                                nf.format(entity.getTotalAll().setScale(2, RoundingMode.HALF_UP)));
                    } else {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                                nf.format(entity.getTotalNoTax().setScale(2, RoundingMode.HALF_UP)));
                    }

                    BigDecimal valueCess = BigDecimal.ZERO;
                    BigDecimal percentCess = BigDecimal.ZERO;
                    //CGST and SGST Taxes for this product

                    BigDecimal taxValue = entity.getTotalTax();

                    // The tax is rounded to two places at once unless split calculation is on with
                    // exclusive prices; in that case each half is rounded separately below, which
                    // can change the total by a cent.
                    if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }

                    // Zero or negative tax leaves all GST cells at zero.
                    if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                        if (sameState) {
                            // Example: line tax 18.25 at 18% gives CGST 9.13 and SGST 9.13 (9.125
                            // rounded half up) with rates of 9.00% each, so the two halves total
                            // 18.26.
                            valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            percentCGst = entity.getTax().getTaxPercentage().divide(TWO).setScale(2, RoundingMode.HALF_UP);

                            valueSGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            percentSGst = entity.getTax().getTaxPercentage().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                        } else {
                            // For a different state, or an SEZ party, the whole tax is IGST at the
                            // full rate.
                            valueIGst = taxValue.setScale(2, RoundingMode.HALF_UP);
                            percentIGst = entity.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                        }

                    }

                    BigDecimal totalInCurrency = BigDecimal.ZERO;

                    // Cells follow COLUMN_NAMES_GST exactly. The VALUE cell holds the net amount,
                    // the AMOUNT cell the total chosen above, and the last cell is the BREAK
                    // marker "0".
                    data.add(new String[]{
                        String.valueOf(no),
                        entity.getName(),
                        descriptionProduct,
                        hsn,
                        entity.getMeasuringUnit() == null ? "" : entity.getMeasuringUnit(),
                        entity.getQuantity().toPlainString(),
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(p)),
                        discountSb.toString(),
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(entity.getTotalNoTax())),
                        total,
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueCGst)),
                        percentCGst.toString() + "%",
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueSGst)),
                        percentSGst.toString() + "%",
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueIGst)),
                        percentIGst.toString() + "%",
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueCess)),
                        percentCess.toString() + "%",
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(totalInCurrency.setScale(2, RoundingMode.HALF_UP))),
                        "0",});
                    no++;

                }

            } else if (lazyProducts != null) {

                // Same layout for staged products that have not been saved yet. The only
                // difference is that the amount is not pre-rounded to two places before nf formats
                // it.
                for (DebitNoteProduct entity : lazyProducts) {

                    hasDescription = entity.getDescription() != null
                            && !entity.getDescription().isEmpty()
                            ? true : false;

                    descriptionProduct = hasDescription ? entity.getDescription().trim() : "";

                    if ("s".equals(entity.getType())
                            && entity.getSac() != null
                            && !"".equals(entity.getSac().trim())) {
                        hsn = entity.getSac();
                    } else if ("p".equals(entity.getType())
                            && entity.getHsn() != null
                            && !"".equals(entity.getHsn().trim())) {
                        hsn = entity.getHsn();
                    } else {
                        hsn = null;
                    }

                    if (hsn == null) {
                        hsn = "";
                    }

                    total = "";

                    //Get unit price
                    BigDecimal p = entity.getPrice();

                    //Check whether a discount has to be applied
                    disct = discountAll != null && entity.isUseInlineDiscount()== false ? discountAll
                            : entity.getDiscountPercentage();

                    StringBuilder discountSb = new StringBuilder();
                    if (disct.compareTo(BigDecimal.ZERO) != 0) {
                        if (showQuantityColumn && showPriceColumn) {
                            discountSb.append("-Disc. ");
                        } else {
                            discountSb.append("-Discount ");
                        }
                        discountSb.append(disct).append("%");
                    } else {
                        if (flag.isInclusiveTax()) {
                            p = entity.getTotalNoTax().divide(entity.getQuantity(), 2, RoundingMode.HALF_UP);
                        }
                    }

                    //Get total value
                    if (valueWithTax) {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                                nf.format(entity.getTotalAll()));
                    } else {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                                nf.format(entity.getTotalNoTax()));
                    }

                    //CGST and SGST Taxes for this product
                    BigDecimal valueCGst, percentCGst, valueSGst, percentSGst, valueIGst, percentIGst, valueCess, percentCess;
                    valueCGst = valueSGst = valueIGst = valueCess = BigDecimal.ZERO;
                    percentCGst = percentSGst = percentIGst = percentCess = BigDecimal.ZERO;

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

                    BigDecimal totalInCurrency = BigDecimal.ZERO;

                    data.add(new String[]{
                        String.valueOf(no),
                        entity.getName(),
                        descriptionProduct,
                        hsn, entity.getMeasuringUnit() == null ? ""
                        : entity.getMeasuringUnit(),
                        entity.getQuantity().toPlainString(),
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(p)),
                        discountSb.toString(),
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(entity.getTotalNoTax())),
                        total,
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueCGst)),
                        percentCGst.toString() + "%",
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueSGst)),
                        percentSGst.toString() + "%",
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueIGst)),
                        percentIGst.toString() + "%",
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueCess)),
                        percentCess.toString() + "%",
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                                nf.format(totalInCurrency.setScale(2, RoundingMode.HALF_UP))),
                        "0",});
                    no++;

                }
            }
            // The 20 empty cells match the GST column count.
            if (data.isEmpty()) {
                data.add(new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""});
            }
        } else {

            // Plain layout: one tax name and one tax amount per line, with no state split and no
            // HSN column.
            String strTax;

            boolean hasDescription;
            String descriptionProduct;
            String discount;

            if (debitNoteProducts != null) {

                for (DebitNoteProductEntity entity : debitNoteProducts) {

                    hasDescription = entity.getDescription() != null
                            && !entity.getDescription().isEmpty()
                            ? true : false;

                    descriptionProduct = hasDescription ? entity.getDescription().trim() : "";

                    total = "";

                    // Example: a tax named "VAT" at 20 gives "VAT 20%". Each line must have a tax.
                    strTax = entity.getTax().getTaxName()
                            + " "
                            + entity.getTax().getTaxPercentage() + "%";

                    // Only the line's own discount percentage is shown here; the document-wide
                    // discountAll is not used in this layout.
                    discount = entity.getDiscountPercentage().compareTo(BigDecimal.ZERO) == 0 ? "" : "-Discount "
                            + entity.getDiscountPercentage() + "%";

                    if (valueWithTax) {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                                nf.format(entity.getTotalAll()));
                    } else {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                                nf.format(entity.getTotalNoTax()));
                    }

                    // Cells follow COLUMN_NAMES. The tax amount is the gross minus the net, for
                    // example 120.00 minus 100.00 gives 20.00, rounded to two places.
                    data.add(new String[]{
                        String.valueOf(no),
                        entity.getName(),
                        descriptionProduct,
                        entity.getMeasuringUnit() == null ? ""
                        : entity.getMeasuringUnit(),
                        entity.getQuantity().toPlainString(),
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(entity.getPrice())),
                        discount,
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(entity.getTotalNoTax())),
                        total,
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                                nf.format(entity.getTotalAll().subtract(entity.getTotalNoTax()).setScale(2, RoundingMode.HALF_UP))),
                        strTax,
                        "0",});
                    no++;

                }

            } else if (lazyProducts != null) {

                for (DebitNoteProduct entity : lazyProducts) {

                    hasDescription = entity.getDescription() != null
                            && !entity.getDescription().isEmpty()
                            ? true : false;

                    descriptionProduct = hasDescription ? entity.getDescription().trim() : "";

                    total = "";

                    strTax = entity.getTax().getTaxName()
                            + " "
                            + entity.getTax().getTaxPercentage() + "%";

                    discount = entity.getDiscountPercentage().compareTo(BigDecimal.ZERO) == 0 ? "" : "-Discount "
                            + entity.getDiscountPercentage() + "%";

                    if (valueWithTax) {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                                nf.format(entity.getTotalAll()));
                    } else {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                                nf.format(entity.getTotalNoTax()));
                    }

                    data.add(new String[]{
                        String.valueOf(no),
                        entity.getName(),
                        descriptionProduct,
                        entity.getMeasuringUnit() == null ? ""
                        : entity.getMeasuringUnit(),
                        entity.getQuantity().toPlainString(),
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(entity.getPrice())),
                        discount,
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(entity.getTotalNoTax())),
                        total,
                        SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                                nf.format(entity.getTotalAll().subtract(entity.getTotalNoTax()).setScale(2, RoundingMode.HALF_UP))),
                        strTax,
                        "0",});
                    no++;

                }
            }
            // The 12 empty cells match the plain column count.
            if (data.isEmpty()) {
                data.add(new String[]{"", "", "", "", "", "", "", "", "", "", "",""});
            }
        }

        return data.toArray(new String[][]{});
    }

    /**
     * Collects every report parameter in one map, in this order: labels and visibility switches,
     * the GST summary row, the amount due, header dates, company block, billing and shipping
     * blocks, tax and total lines, the GST stacked bottom panel, and the payment link. Several
     * later steps read values put earlier, so the order of these blocks matters.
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
        boolean sameState = isSameState();
        boolean showGstRow = false;

        // Without a flag every switch stays false; with one, each switch comes straight from the
        // matching flag setting.
        if (getFlag() != null) {
            totalWithoutDecimals = getFlag().isTotalWithoutDecimals();
            // Writing the total in words also requires the "india" config flag not to be "free".
            totalInWords = getFlag().isTotalInWords()
                    && !Common.config.getFlag("india").equals("free");
            showSignature = getFlag().isShowSignature();
            showShipping = getFlag().isShowShipping();
            replacePaypal = getFlag().isReplacePaypal();
            hideAmount = getFlag().isHideAmount();
            showTaxPercentage = getFlag().isShowTaxPercentage();
            showUmColumn = getFlag().isShowUmColumn();
            showQuantityColumn = !getFlag().isReplaceQuantity();
            showPriceColumn = getFlag().isShowUPColumn();
            showTaxColumn = getFlag().isShowTaxColumn();
            showGstRow = getFlag().isShowGstTaxRates();
        }

        //Determine the number format used
        int generalPrecision = getFlag() == null ? 2 : getFlag().getDecimals();
        NumberFormat nfGeneral = NumberFormat.getInstance();
        nfGeneral.setMinimumFractionDigits(generalPrecision);
        nfGeneral.setMaximumFractionDigits(generalPrecision);

        int totalPrecision = totalWithoutDecimals ? 0 : (getFlag() == null ? 2
                : getFlag().getDecimals());
        NumberFormat nfTotal = NumberFormat.getInstance();
        nfTotal.setMinimumFractionDigits(totalPrecision);
        nfTotal.setMaximumFractionDigits(totalPrecision);

        CompanyDetailsEntity cd = companyDetails;

        //Use a local map of strings to collect report params
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("detail_no", "No");
        params.put("detail_product", flag.getProductLabel());
        params.put("detail_quantity", flag.getQuantityLabel());
        params.put("detail_um", flag.getUmLabel());
        params.put("detail_price", flag.getPriceLabel());
        params.put("detail_amount", "Amount");

        if ("true".equals(Common.config.getFlag("gst_activated"))
                && gstType != null) {
            params.put("detail_cgst", "CGST");
            String sgst = "SGST";
            // The second GST column is labelled UTGST instead of SGST when the company's state is
            // a union territory.
            if (companyDetails.getState() != null) {
                if (State.isUnionTerritory(companyDetails.getState().getState())) {
                    sgst = "UTGST";
                }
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
        // isClient decides which party object is read from here on: the client for client notes,
        // otherwise the vendor. The selected one must be non-null.
        boolean isClient = CLIENT_TYPE.equals(clientType);
        boolean sez = isClient ? client.isSez() : vendor.isSez();

        params.put("same_state", sameState);

        params.put("multi_currency", false);

        params.put("title_billing_pan", "");

        Map<BigDecimal, Gstr1ReportRow> map = null;

        // The GST summary row, one text line per tax rate, is shown only when there is more than
        // one product and the rate map has at least one row.
        if (showGstRow) {
            if (debitNoteProducts != null && debitNoteProducts.size() == 1) {
                params.put("show_gst_row", false);
            } else if (lazyProducts != null && lazyProducts.size() == 1) {
                params.put("show_gst_row", false);
            } else {

                map = buildGstr1Rows(false);
                if (map == null || map.isEmpty()) {
                    params.put("show_gst_row", false);
                } else {
                    // Each row built by buildGstr1Rows starts with quantity one, so any non-empty
                    // map passes this check.
                    boolean single = false;
                    for (BigDecimal rate : map.keySet()) {
                        Gstr1ReportRow row = map.get(rate);
                        if (row.quantity.compareTo(BigDecimal.ZERO) > 0) {
                            single = true;
                            break;
                        }
                    }
                    if (!single) {
                        params.put("show_gst_row", false);
                    } else {
                        params.put("show_gst_row", true);

                        // Each column is one newline-separated string with a line per rate. Every
                        // builder gets its separator and value at the same time, so the lines stay
                        // aligned across columns. The TreeSet puts the rates in ascending order.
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

                        BigDecimal valueCGst, valueSGst, valueIGst;

                        SortedSet<BigDecimal> keys = new TreeSet<>(map.keySet());
                        for (BigDecimal rate : keys) {
                            valueCGst = valueSGst = valueIGst = BigDecimal.ZERO;
                            Gstr1ReportRow row = map.get(rate);

                            if (sameState) {
                                // Example: a 36.50 tax for one rate prints 18.25 under CGST and
                                // 18.25 under SGST. For a different state the full value goes to
                                // IGST.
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
                            // Rates are printed as whole numbers with half up rounding: 18.00
                            // becomes "@18%" and 2.5 becomes "@3%".
                            taxes.append(row.rate.setScale(0, RoundingMode.HALF_UP).toString());
                            taxes.append("%");

                            if (!qtyFirst) {
                                qty.append("\n");
                            } else {
                                qtyFirst = false;
                            }
                            // Here quantity is the number of products at that rate, not the sum of
                            // their quantities.
                            qty.append(row.quantity.setScale(2, RoundingMode.HALF_UP).toString());

                            if (!priceFirst) {
                                price.append("\n");
                            } else {
                                priceFirst = false;
                            }
                            // The price column carries the rate's taxable value, not the summed
                            // unit prices.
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
                    }
                }
            }
        }

        //IGST and CGST for taxes
        BigDecimal cgstTotal = BigDecimal.ZERO;
        BigDecimal sgstTotal = BigDecimal.ZERO;
        BigDecimal igstTotal = BigDecimal.ZERO;

        // The rate map from the summary row is reused when it was built; otherwise it is built
        // now. Shipping tax is not in it and is added to these totals in the shipping block.
        if (map == null) {
            map = buildGstr1Rows(false);
        }

        SortedSet<BigDecimal> keys = new TreeSet<BigDecimal>(map.keySet());
        for (BigDecimal rate : keys) {
            BigDecimal valueCGst, valueSGst, valueIGst;
            valueCGst = valueSGst = valueIGst = BigDecimal.ZERO;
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

        // The currency code or the currency symbol is shown, depending on the company setting;
        // with no currency the symbol is empty.
        if (cd.getCurrency() != null) {
            if (cd.isShowCurrencyCode()) {
                params.put("currency_symbol", cd.getCurrency().getCurrencySymbol());
            } else {
                params.put("currency_symbol", cd.getCurrency().getSymbol());
            }
        } else {
            params.put("currency_symbol", "");
        }

        params.put("title_txt_document", "DEBIT NOTE");

        // hideGstTaxes is still false here, so the company taxation type alone decides whether GST
        // taxes are hidden.
        if (!hideGstTaxes) {
            hideGstTaxes = companyDetails.getTaxationType() != null
                    && companyDetails.getTaxationType() == 1;
        }

        params.put("hide_gst_taxes", hideGstTaxes);
        params.put("show_cess_column", false);

        if (number != null) {
            params.put("title_document_numbrer", number);
        } else {
            params.put("title_document_numbrer", "");
        }

        params.put("title_txt_amount_due", "Amount Due");

        // The amount due depends on payments: a pending payment that has not been generated yet
        // counts as paid; otherwise computePaid sums the stored payments of the replaced note
        // (formerId) or of this note.
        BigDecimal totalPaid = BigDecimal.ZERO;
        if (totalAll != null) {

            if (formerId == 0 && debitNotePayment != null) {
                totalPaid = debitNotePayment.getAmount().setScale(totalPrecision, RoundingMode.HALF_UP);
            } else {
                totalPaid = DebitNotePayment.computePaid(connection,
                        formerId != 0 ? formerId : id,
                        totalPrecision);
            }

            // Example: totalAll 1000.00 and 400.00 paid give an amount due of "600.00" when isPaid
            // is set. Otherwise the full 1000.00 is shown no matter what was paid.
            BigDecimal localTotalAll = totalWithoutDecimals ? totalAll.setScale(totalPrecision, RoundingMode.HALF_UP) : totalAll;

            String amountDue = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                    nfTotal.format(localTotalAll.subtract(totalPaid).setScale(totalPrecision, RoundingMode.HALF_UP)));
            String t = isPaid ? amountDue : SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                    nfTotal.format(totalAll.setScale(totalPrecision, RoundingMode.HALF_UP)));
            params.put("title_amount_due", t);
        } else {
            params.put("title_amount_due", totalWithoutDecimals ? "0" : "0.00");
        }

        //Check whether amount due must be visible
        params.put("showAmountDue", true);
        // Hiding the amount clears both the label and the value and switches the amount-due band
        // off.
        if (hideAmount) {
            params.put("title_amount_due", null);
            params.put("showAmountDue", false);
            params.put("title_txt_amount_due", null);
        }

        params.put("title_txt_document_date", "Date");

        String d;
        if (issueDate != null) {
            // The date flag picks month-day-year or the long format. The same choice applies to
            // the invoice date and due date below.
            d = flag.isDocsDateFromat() ? Common.monthDayYearFormat.format(issueDate)
                    : Common.longDateFormat.format(issueDate);
            params.put("title_document_date", d);
        } else {
            params.put("title_document_date", "");
        }

        // The reference number comes from the linked invoice (client note) or bill (vendor note),
        // not from the invoiceNumber text, which only decides whether the block is shown. Example:
        // prefix "INV", separator "/", number 7 and second number "A" give "INV/7-A", with the
        // prefix parts only when the document flag enables prefixes.
        if (invoiceNumber != null && !invoiceNumber.isEmpty()) {
            params.put("title_txt_po_number", "Invoice Number");

            StringBuilder sbin = new StringBuilder();
            if (isClient) {
                if (invoice.getFlag().isDocumentPrefix()) {
                    if (invoice.getNumberPrefix() != null
                            && invoice.getNumberPrefix().length() > 0) {
                        sbin.append(invoice.getNumberPrefix());
                    }
                    if (invoice.getFlag().getPrefixSeparator() != null) {
                        sbin.append(invoice.getFlag().getPrefixSeparator());
                    }
                }

                sbin.append(invoice.getNumber());

                if (invoice.getSecondNumber() != null
                        && invoice.getSecondNumber().length() > 0) {

                    sbin.append("-");
                    sbin.append(invoice.getSecondNumber());
                }
            } else {
                if (bill.getFlag().isDocumentPrefix()) {
                    if (bill.getNumberPrefix() != null
                            && bill.getNumberPrefix().length() > 0) {
                        sbin.append(bill.getNumberPrefix());
                    }
                    if (bill.getFlag().getPrefixSeparator() != null) {
                        sbin.append(bill.getFlag().getPrefixSeparator());
                    }
                }

                sbin.append(bill.getNumber());

                if (bill.getSecondNumber() != null
                        && bill.getSecondNumber().length() > 0) {

                    sbin.append("-");
                    sbin.append(bill.getSecondNumber());
                }
            }
            params.put("title_po_number", sbin.toString());
        } else {
            params.put("title_txt_po_number", "");
            params.put("title_po_number", "");
        }

        if (invoiceIssueDate != null) {
            d = flag.isDocsDateFromat() ? Common.monthDayYearFormat.format(invoiceIssueDate)
                    : Common.longDateFormat.format(invoiceIssueDate);
            params.put("title_txt_po_date", "Invoice Date");
            params.put("title_po_date", d);
        } else {
            params.put("title_txt_po_date", "");
            params.put("title_po_date", "");
        }

        //Invoice due date
        if (dueDate != null) {
            params.put("title_txt_due_date", "Due Date");
            d = flag.isDocsDateFromat() ? Common.monthDayYearFormat.format(dueDate)
                    : Common.longDateFormat.format(dueDate);
            params.put("title_due_date", d);
        } else {
            params.put("title_txt_due_date", "");
            params.put("title_due_date", "");
        }

        //Company name and logo
        if (companyDetails != null) {
            // "smart_edit_mode" clears the stored logo. An unsaved note (id 0 or less) with no
            // logo takes the company's current logo instead.
            String logoLocal = getLogo();
            if (logoLocal != null && logoLocal.equals("smart_edit_mode")) {
                logo = "";
            }

            if (getId() <= 0 && (getLogo() == null || getLogo().isEmpty())) {
                //Use logo defined currently in company settings
                logoLocal = (logoLocal != null) && logoLocal.equals("smart_edit_mode") ? "" : companyDetails.getLogo();
            }

            logo = logoLocal;

            //Logo
            if (logoLocal == null || logoLocal.isEmpty() || !(new File(Common.logosPath + logoLocal).isFile())) {
                params.put("title_logo", "");
            } else {
                params.put("title_logo", Common.logosPath + logoLocal);
            }

            //Signature
            String sign = companyDetails.getSignaturePicture();
            if (sign != null && !sign.isEmpty() && new File(Common.logosPath + sign).isFile()) {
                params.put("bottom_signature_picture", Common.logosPath + sign);
            } else {
                params.put("bottom_signature_picture", "");
            }

            // The postal label depends on the country and the flag: "Postal Code" for Canada and
            // the United Kingdom, otherwise "PIN Code" or "Zip". Example: zip 12345 gives ", Zip
            // 12345".
            StringBuilder zipSb = new StringBuilder();
            if (companyDetails.getZip() == null || companyDetails.getZip().isEmpty()) {
                zipSb.append("");
            } else {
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
            }
            String zip = zipSb.toString();

            String address = "";
            if (companyDetails.getAddress() != null && !companyDetails.getAddress().isEmpty()) {
                address = companyDetails.getAddress();
            }
            params.put("title_provider_company_name", companyDetails.getName().replace("&", "&amp;"));
            params.put("title_provider_address", address.replace("&", "&amp;"));
            params.put("title_provider_phone", companyDetails.getTelephone());
            params.put("title_provider_fax", "");
            params.put("title_provider_email", companyDetails.getEmail());
            params.put("title_provider_web", companyDetails.getWebsite());

            // Builds a line such as city "A", state "B", code "X1", TIN "T9", zip 12345 and
            // country "C": "A, B (X1 - T9), Zip 12345, C". The parentheses appear when at least
            // one of code or TIN is present, and the dash only when both are.
            StateEntity state = companyDetails.getState();
            if (state == null) {
            } else {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }

                if (state.getState() != null && !state.getState().isEmpty()) {
                    s += ", " + state.getState();
                }

                if ((state.getStateCode() != null && !"".equals(state.getStateCode().trim()))
                        || (state.getTin() != null && !"".equals(state.getTin().trim()))) {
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

                // When there is no city or state text, the zip's leading ", " is dropped, so the
                // line does not start with a separator.
                if (s.isEmpty()) {
                    zip = zip.replace(", ", "");
                }

                s += zip;

                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s += ", " + state.getCountry();
                }

                params.put("title_provider_location", s.replace("&", "&amp;"));
            }

            // Company details are stacked as newline-separated lines in a fixed order: free text,
            // tax id, GSTIN, service tax number, service category token, PAN. Each line adds a
            // newline only when something came before it.
            String details = "";
            if (companyDetails.getDetails() != null
                    && !companyDetails.getDetails().isEmpty()) {
                details = companyDetails.getDetails().trim();
            }

            String taxIdLabel = "TIN";
            if (companyDetails.getTaxIdLabel() != null) {
                // taxIdLabel is an index into CompanyDetails.taxIdLabelOptions. The tax label below
                // indexes taxLabelOptions.
                taxIdLabel = CompanyDetails.taxIdLabelOptions[companyDetails.getTaxIdLabel()];
            }

            if (companyDetails.getTin() != null
                    && !companyDetails.getTin().isEmpty()) {
                details += details.isEmpty() ? taxIdLabel
                        : "\n" + taxIdLabel;
                details += ": " + companyDetails.getTin();
            }

            if (companyDetails.getGstin() != null
                    && !companyDetails.getGstin().isEmpty()) {
                details += details.isEmpty() ? "GSTIN: " : "\nGSTIN: ";
                details += companyDetails.getGstin();
            }

            String taxLabel = "Service Tax No";
            if (companyDetails.getTaxLabel() != null) {
                taxLabel = CompanyDetails.taxLabelOptions[companyDetails.getTaxLabel()];
            }

            if (companyDetails.getStn() != null
                    && !companyDetails.getStn().isEmpty()) {
                details += details.isEmpty() ? taxLabel + ": "
                        : "\n" + taxLabel + ": ";
                details += companyDetails.getStn();
            }

            if (companyDetails.getService() != null
                    && companyDetails.getService().getId() != 1) {
                // Only a literal token goes into the details text; the category wording itself is
                // passed separately as title_provider_service_category.
                details += "{service_category}";
                params.put("title_provider_service_category", "Service Category: "
                        + companyDetails.getService().getServiceCategory());
            }

            if (companyDetails.getPan() != null
                    && !companyDetails.getPan().isEmpty()) {
                details += details.isEmpty() ? "PAN: " : "\nPAN: ";
                details += companyDetails.getPan();
            }

            // Free-text fields such as names, addresses, locations and details go to the report
            // with every "&" written as "&amp;".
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

        // The party name is trimmed and escaped; a missing name prints as empty text.
        if (clientName != null) {
            params.put("title_billing_company_name", clientName.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_company_name", "");
        }

        //Client contact name
        if (flag.isShowContactName() && clientContact != null) {
            params.put("title_billing_contact_name", clientContact.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_contact_name", "");
        }

        //Billing zip
        StringBuilder zipSb = new StringBuilder();

        // Same postal label rules as the company block, applied to the billing zip.
        if (clientBillingZip == null || clientBillingZip.isEmpty()) {
            zipSb.append("");
        } else {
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
        }
        String zipB = zipSb.toString();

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

        // The location and details lines are added only when a client or vendor is linked;
        // otherwise title_billing_location keeps the empty value set just above.
        if (client != null || vendor != null) {

            StateEntity state = getClientBillingState();
            if (state == null) {
            } else {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }

                if (state.getState() != null && !state.getState().isEmpty()) {
                    s += ", " + state.getState();
                }

                if ((state.getStateCode() != null && !"".equals(state.getStateCode().trim()))
                        || (state.getTin() != null && !"".equals(state.getTin().trim()))) {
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

            String clientDetails = "";
            StringBuilder sp = new StringBuilder();
            // Place of supply uses the state code if there is one, otherwise the state name,
            // followed by the TIN in parentheses. Example: code "X1" and TIN "T9" give "Place of
            // Supply: X1 (T9)". "Outside India" is printed as is.
            if (supplyState != null && !sez) {
                sp.append("Place of Supply: ");
                if ("Outside India".equals(supplyState.getState())) {
                    sp.append("Outside India");
                } else {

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
            } else if (sez) {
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

            // Identifiers are joined with ", " in a fixed order, for example "VAT no V1, PAN no
            // P1, TIN: T1, GSTIN: G1". Each separator is added only when an earlier identifier was
            // written.
            StringBuilder sb = new StringBuilder();
            if (isClient) {

                if (client.getDetailsPublic() != null
                        && !client.getDetailsPublic().isEmpty()) {
                    clientDetails += clientDetails.isEmpty() ? client.getDetailsPublic()
                            : "\n"
                            + client.getDetailsPublic();
                }

                boolean vatExists = false;
                if (client.getVatNumber() != null
                        && !client.getVatNumber().isEmpty()) {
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

                if (client.getGstin() != null
                        && !client.getGstin().isEmpty()) {
                    if (vatExists || panExists || tinExists) {
                        sb.append(", ");
                    }
                    sb.append("GSTIN: ");
                    sb.append(client.getGstin());
                }

            } else {

                if (vendor.getDetailsPublic() != null
                        && !vendor.getDetailsPublic().isEmpty()) {
                    clientDetails += clientDetails.isEmpty() ? vendor.getDetailsPublic()
                            : "\n"
                            + vendor.getDetailsPublic();
                }

                boolean vatExists = false;
                if (vendor.getVatNumber() != null
                        && !vendor.getVatNumber().isEmpty()) {
                    vatExists = true;
                    sb.append("VAT no ");
                    sb.append(vendor.getVatNumber());
                }
                boolean panExists = false;
                if (vendor.getPan() != null && !vendor.getPan().isEmpty()) {
                    if (vatExists) {
                        sb.append(", ");
                    }

                    sb.append("PAN no ");
                    sb.append(vendor.getPan());
                    panExists = true;
                }

                boolean tinExists = false;
                if (vendor.getTin() != null && !vendor.getTin().isEmpty()) {
                    if (vatExists || panExists) {
                        sb.append(", ");
                    }
                    sb.append("TIN: ");
                    sb.append(vendor.getTin());
                    tinExists = true;
                }

                if (vendor.getGstin() != null
                        && !vendor.getGstin().isEmpty()) {
                    if (vatExists || panExists || tinExists) {
                        sb.append(", ");
                    }
                    sb.append("GSTIN: ");
                    sb.append(vendor.getGstin());
                }

            }

            // The identifiers go on their own line after the place of supply and the public
            // details.
            if (!sb.toString().isEmpty()) {
                clientDetails += clientDetails.isEmpty() ? "" : "\n";
                clientDetails += sb.toString();
            }

            params.put("title_client_additional_details", clientDetails.replace("&", "&amp;"));
        }

        String shippingClientName;
        // Shipping name fallback: the note's shipping name, then (for clients only) the client's
        // stored shipping name, then the billing name. Blank names are skipped.
        if (isClient) {

            shippingClientName = clientShippingName != null
                    && !clientShippingName.trim().isEmpty() ? clientShippingName
                    : client.getShippingName() != null
                    && !client.getShippingName().trim().isEmpty()
                    ? client.getShippingName()
                    : clientName;

        } else {
            shippingClientName = clientShippingName != null
                    && !clientShippingName.trim().isEmpty() ? clientShippingName : clientName;
        }
        if (shippingClientName != null) {
            params.put("title_shipping_company_name", shippingClientName.trim().replace("&", "&amp;"));
        } else {
            params.put("title_shipping_company_name", "");
        }

        //Client contact name
        if (flag.isShowContactName() && clientContact != null) {
            params.put("title_shipping_contact_name", clientContact.trim().replace("&", "&amp;"));
        } else {
            params.put("title_shipping_contact_name", "");
        }

        //Shipping zip
        zipSb = new StringBuilder();

        if (clientShippingZip == null || clientShippingZip.isEmpty()) {
            zipSb.append("");
        } else {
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
        }

        String zipS = zipSb.toString();

        if (clientShippingAddress != null && !clientShippingAddress.isEmpty()) {
            String shipAddress = clientShippingAddress.trim();
            shipAddress = Utils.formatAddress(shipAddress, 8);
            params.put("title_shipping_address", shipAddress.trim().replace("&", "&amp;"));
        } else {
            params.put("title_shipping_address", "");
        }
        if (clientPhone != null) {
            params.put("title_shipping_phone", clientPhone.trim());
        } else {
            params.put("title_shipping_phone", "");
        }
        params.put("title_shipping_fax", "");
        params.put("title_shipping_web", "");
        params.put("title_shipping_location", "");
        params.put("title_shipping_email", clientEmail);

        if (client != null || vendor != null) {

            StateEntity state = getClientShippingState();

            if (state == null) {
            } else {

                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }

                if (state.getState() != null && !state.getState().isEmpty()) {
                    s += ", " + state.getState();
                }

                if ((state.getStateCode() != null && !"".equals(state.getStateCode().trim()))
                        || (state.getTin() != null && !"".equals(state.getTin().trim()))) {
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

        // Icon files are named by the document colour plus a suffix from 1 to 7, for example
        // colour "blue" gives "./images/icons/blue-3.png" for the email icon.
        String iColor = "./images/icons/" + getColorText();

        params.put("icon_address", iColor + "-1.png");
        params.put("icon_web", iColor + "-2.png");
        params.put("icon_email", iColor + "-3.png");
        params.put("icon_phone", iColor + "-4.png");
        params.put("icon_mail", iColor + "-5.png");
        params.put("icon_details", iColor + "-6.png");
        params.put("icon_contact", iColor + "-7.png");

        //Bottom panel
        if ("true".equals(Common.config.getFlag("gst_activated"))
                && gstType != null) {
            params.put("bottom_txt_subtotal", "Total before tax");
        } else {
            params.put("bottom_txt_subtotal", "Subtotal");
        }

        params.put("color_txt", getColorText());

        // The notes heading falls back to "NOTE" when the flag has no label or an empty one.
        if (flag.getClientNoteLabel() == null
                || "".equals(flag.getClientNoteLabel())) {
            params.put("bottom_notes_label", "NOTE");
        } else {
            params.put("bottom_notes_label", flag.getClientNoteLabel());
        }

        if (debitNoteNotes != null) {
            params.put("bottom_notes", debitNoteNotes);
        } else {
            params.put("bottom_notes", "");
        }

        //no custom conditions for this document
        params.put("bottom_conditions", "");

        //The bottom panel contains the corresponding amounts, taxes to Total
        params.put("bottom_txt_total_document", "Total Amount");

        //Subtotal = Total without tax
        if (totalNoTax != null) {
            params.put("bottom_subtotal",
                    SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                            nfGeneral.format(totalNoTax.setScale(generalPrecision, RoundingMode.HALF_UP))));
        } else {
            params.put("bottom_subtotal", "");
        }

        // Tax lines are built only when a total tax exists. Each tax is summed into a map under a
        // "Name (rate%)" key, discounts are added, shipping and extra discount are appended, and
        // in GST mode the single taxes are then folded into one total line.
        BigDecimal taxTotal;
        //Total taxes with percentage amounts of each
        if (totalTax != null) {

            BigDecimal dp = BigDecimal.ZERO;

            //Create a map to keep taxes and their values for current document
            LinkedHashMap<String, BigDecimal> taxes = new LinkedHashMap<String, BigDecimal>();
            Set<String> taxKeys = new HashSet<String>();
            BigDecimal discountAmountTotal = BigDecimal.ZERO;
            BigDecimal discountAmount = BigDecimal.ZERO;
            taxes.put("Discount", BigDecimal.ZERO);
            String totalAfterDiscount = "Total After Discount";
            if ("true".equals(Common.config.getFlag("gst_activated"))
                    && gstType != null) {
                taxes.put("Total Tax Amount", BigDecimal.ZERO);
                taxes.put("Total Cess Amount", BigDecimal.ZERO);
            }

            BigDecimal cessGstTotal = BigDecimal.ZERO;

            if (debitNoteProducts != null) {

                for (DebitNoteProductEntity entity : debitNoteProducts) {

                    TaxEntity t = entity.getTax();

                    //Calculate the discount applied to current product
                    if (discountAll != null && entity.isUseInlineDiscount() == false) {
                        discountAmount = discountAll.divide(HUNDRED).multiply(entity.getPrice()).multiply(entity.getQuantity());
                    } else {
                        discountAmount = entity.getDiscountPercentage().divide(HUNDRED).multiply(entity.getPrice()).multiply(entity.getQuantity());
                    }
                    discountAmountTotal = discountAmountTotal.add(discountAmount);

                    // Lines on the default tax add no tax line, but their discount has already
                    // been counted above.
                    if (t.getId() == Common.defaultTax.getId()) {
                        continue;
                    }
                    entity.setTotalNoTax(entity.getTotalNoTax());

                    // Composed taxes are applied one component after another, in the order in
                    // which findComponentTaxes returns them. Each component's amount is added to
                    // the map under its own name and rate.
                    if (t.getType().equals("composed")) {
                        try {
                            BigDecimal value = entity.getTotalNoTax().subtract(dp.divide(HUNDRED).multiply(entity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(), t.getId());
                            BigDecimal val;
                            BigDecimal taxToAdd;

                            taxValue = value;

                            for (TaxEntity taxEntity : combined) {
                                BigDecimal calculatedTax = Tax.computeTaxValue(taxValue, taxEntity.getTaxPercentage());
                                // Explicit order: the component takes its calculated amount and
                                // the base drops by that amount for the next component. Tax on
                                // taxable value: the base grows by the amount, so later components
                                // are charged on it. Otherwise every component uses the same base.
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
                    } else if (t.getType().equals("normal")) {
                        BigDecimal val = taxes.get(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                        BigDecimal calculatedTax = BigDecimal.ZERO;
                        BigDecimal taxToAdd = BigDecimal.ZERO;

                        // GST split calculation at the same state with exclusive prices. Example:
                        // net 333.33 at 18% uses a 9.00% half, giving 333.33 × 9 / 100 = 30.00
                        // after rounding, so 60.00 is added.
                        if (("true".equals(Common.config.getFlag("gst_activated")) && gstType != null)
                                && flag.isSplitCalcCgst() && sameState && !flag.isInclusiveTax()) {
                            BigDecimal percentCGst = t.getTaxPercentage().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            BigDecimal valueCGst = entity.getTotalNoTax().multiply(percentCGst).divide(HUNDRED, 2, RoundingMode.HALF_UP);
                            taxToAdd = valueCGst.add(valueCGst);
                        } else {
                            // Otherwise the tax comes from Tax.computeTaxValue on the net amount,
                            // rounded to two places in GST mode when split calculation is off or
                            // prices are inclusive.
                            calculatedTax = Tax.computeTaxValue(entity.getTotalNoTax(), t.getTaxPercentage());
                            taxToAdd = calculatedTax.subtract(dp.divide(HUNDRED).multiply(calculatedTax));
                            if (("true".equals(Common.config.getFlag("gst_activated")) && gstType != null)
                                    && (!flag.isSplitCalcCgst() || flag.isInclusiveTax())) {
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
                        //Single child for TYPE_GROUP
                        try {
                            BigDecimal value = entity.getTotalNoTax().subtract(dp.divide(HUNDRED).multiply(entity.getTotalNoTax()));

                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.loadComponentTaxes(Common.connection.getConnection(), t.getId());
                            taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                            combined.get(0).setTaxValue(taxValue);

                            TaxEntity taxEntity = combined.get(0);
                            BigDecimal val = taxes.get(taxEntity.getTaxName()
                                    + " (" + taxEntity.getTaxPercentage() + "%)");
                            BigDecimal taxToAdd = taxEntity.getTaxValue();
                            if (val == null) {
                                taxes.put(taxEntity.getTaxName()
                                        + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                            } else {
                                taxes.put(taxEntity.getTaxName()
                                        + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                            }

                            taxKeys.add(taxEntity.getTaxName()
                                    + " (" + taxEntity.getTaxPercentage() + "%)");

                            for (int i = 1; i < combined.size(); i++) {
                                taxEntity = combined.get(i);
                                BigDecimal tv = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                                taxEntity.setTaxValue(tv);
                                taxValue = taxValue.add(tv);
                                val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                                taxToAdd = taxEntity.getTaxValue();
                                if (val == null) {
                                    taxes.put(taxEntity.getTaxName()
                                            + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                                } else {
                                    taxes.put(taxEntity.getTaxName()
                                            + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                                }

                                taxKeys.add(taxEntity.getTaxName()
                                        + " (" + taxEntity.getTaxPercentage() + "%)");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    entity.setTotalNoTax(entity.getTotalNoTax());
                }
            } else if (lazyProducts != null) {

                // Same tax collection for staged products that have not been saved yet.
                for (DebitNoteProduct entity : lazyProducts) {

                    TaxEntity t = entity.getTax();
                    entity.setTotalNoTax(entity.getTotalNoTax());

                    //Calculate the discount applied to current product
                    if (discountAll != null && entity.isUseInlineDiscount()==false) {

                        discountAmount = discountAll.divide(HUNDRED).multiply(entity.getPrice()).multiply(entity.getQuantity());

                    } else {

                        discountAmount = entity.getDiscountPercentage().divide(HUNDRED).multiply(entity.getPrice()).multiply(entity.getQuantity());

                    }
                    discountAmountTotal = discountAmountTotal.add(discountAmount);

                    if (t.getId() == Common.defaultTax.getId()) {
                        continue;
                    }

                    //Only add taxes to their value in total if necessary
                    if (t.getType().equals("composed")) {
                        try {
                            BigDecimal value = entity.getTotalNoTax().subtract(dp.divide(HUNDRED).multiply(entity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(), t.getId());
                            BigDecimal val;
                            BigDecimal taxToAdd;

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
                    } else if (t.getType().equals("normal")) {
                        BigDecimal val = taxes.get(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                        BigDecimal calculatedTax = BigDecimal.ZERO;
                        BigDecimal taxToAdd = BigDecimal.ZERO;

                        if (("true".equals(Common.config.getFlag("gst_activated")) && gstType != null)
                                && flag.isSplitCalcCgst() && sameState && !flag.isInclusiveTax()) {
                            BigDecimal percentCGst = t.getTaxPercentage().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            BigDecimal valueCGst = entity.getTotalNoTax().multiply(percentCGst).divide(HUNDRED, 2, RoundingMode.HALF_UP);
                            taxToAdd = valueCGst.add(valueCGst);
                        } else {
                            calculatedTax = Tax.computeTaxValue(entity.getTotalNoTax(), t.getTaxPercentage());
                            taxToAdd = calculatedTax.subtract(dp.divide(HUNDRED).multiply(calculatedTax));
                            if (("true".equals(Common.config.getFlag("gst_activated")) && gstType != null)
                                    && (!flag.isSplitCalcCgst() || flag.isInclusiveTax())) {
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
                        //Single child for TYPE_GROUP
                        try {
                            BigDecimal value = entity.getTotalNoTax().subtract(dp.divide(HUNDRED).multiply(entity.getTotalNoTax()));

                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.loadComponentTaxes(Common.connection.getConnection(), t.getId());
                            taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(HUNDRED);
                            combined.get(0).setTaxValue(taxValue);

                            TaxEntity taxEntity = combined.get(0);
                            BigDecimal val = taxes.get(taxEntity.getTaxName()
                                    + " (" + taxEntity.getTaxPercentage() + "%)");
                            BigDecimal taxToAdd = taxEntity.getTaxValue();
                            if (val == null) {
                                taxes.put(taxEntity.getTaxName()
                                        + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                            } else {
                                taxes.put(taxEntity.getTaxName()
                                        + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                            }

                            taxKeys.add(taxEntity.getTaxName()
                                    + " (" + taxEntity.getTaxPercentage() + "%)");

                            for (int i = 1; i < combined.size(); i++) {
                                taxEntity = combined.get(i);
                                BigDecimal tv = taxValue.multiply(taxEntity.getTaxPercentage()).divide(HUNDRED);
                                taxEntity.setTaxValue(tv);
                                taxValue = taxValue.add(tv);
                                val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                                taxToAdd = taxEntity.getTaxValue();
                                if (val == null) {
                                    taxes.put(taxEntity.getTaxName()
                                            + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                                } else {
                                    taxes.put(taxEntity.getTaxName()
                                            + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                                }

                                taxKeys.add(taxEntity.getTaxName()
                                        + " (" + taxEntity.getTaxPercentage() + "%)");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    entity.setTotalNoTax(entity.getTotalNoTax());
                }
            }

            params.put("show_qty_total", true);

            // taxTotal starts from the stored tax total and is reduced by the discount below. It
            // is used only for the extra-discount base.
            taxTotal = totalTax;

            // A non-zero discount becomes a "Discount" line rounded to the flag's decimals; in GST
            // mode a "Total After Discount" line follows. With no discount, both placeholders are
            // removed.
            if (discountAmountTotal.compareTo(BigDecimal.ZERO) != 0) {
                taxes.put("Discount", discountAmountTotal.setScale(getFlag().getDecimals(), RoundingMode.HALF_UP));
                taxTotal = taxTotal.subtract(discountAmountTotal);
                if ("true".equals(Common.config.getFlag("gst_activated"))
                        && gstType != null) {
                    taxes.put("Total After Discount", totalNoTax.subtract(discountAmountTotal).setScale(2, RoundingMode.HALF_UP));
                }
            } else {
                taxes.remove("Discount");
                taxes.remove("Total After Discount");
            }

            //The field before taxes might be hidden or changed
            params.put("total_before_tax", totalNoTax.subtract(discountAmountTotal).setScale(2, RoundingMode.HALF_UP).toString());

            params.put("total_before_tax", totalNoTax.setScale(2, RoundingMode.HALF_UP).toString());

            //Show shipping label and price if shipping detailed is active
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            BigDecimal shipTotalAmount = BigDecimal.ZERO;
            // With GST, shipping gets its own row with rate, split tax and amount, and its tax is
            // added to the GST totals. Without GST, it becomes a plain line in the tax list under
            // the flag's shipping label.
            if (showShipping) {
                String shippingLabel = getFlag().getShippingLabel();
                BigDecimal shipPrice = BigDecimal.ZERO;

                if (getFlag().getShippingPrice() != null) {
                    shipPrice = getFlag().getShippingPrice();
                }

                if (("true".equals(Common.config.getFlag("gst_activated")) && gstType != null)) {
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
                            // Inclusive shipping is split back into net and tax. Example: 118.00
                            // at 18% gives a net of 118 × 100 / 118 = 100 and a tax of 118 × 18 /
                            // 118 = 18.
                            BigDecimal valueExclusiveTax = shipPrice.multiply(HUNDRED).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                            shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                            shipPrice = valueExclusiveTax;
                            params.put("shipping_row_price", shipPrice.setScale(2, RoundingMode.HALF_UP).toString());
                        } else {
                            // Exclusive shipping: 100.00 at 18% adds 18.00 of tax.
                            shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED);
                        }

                    } else {
                        rateSb.append("0");
                    }
                    rateSb.append("%");
                    params.put("ship_row_rate", rateSb.toString());

                    if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                        shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
                    }

                    BigDecimal valueCGst = BigDecimal.ZERO;
                    BigDecimal valueSGst = BigDecimal.ZERO;
                    BigDecimal valueIGst = BigDecimal.ZERO;
                    if (sameState) {
                        valueCGst = shipTaxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                        valueSGst = shipTaxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                        // With split calculation and exclusive prices, the shipping tax is
                        // replaced by the sum of its rounded halves, so the row amount matches the
                        // CGST and SGST shown.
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
                    taxes.put(shippingLabel, shipPrice);
                }

            } else {
                params.put("show_shipping_row", false);
            }

            // The totals include the product rates from the map plus any shipping tax added above,
            // rounded to the configured decimals.
            params.put("cgst_total", cgstTotal.setScale(generalPrecision, RoundingMode.HALF_UP).toString());
            params.put("sgst_total", sgstTotal.setScale(generalPrecision, RoundingMode.HALF_UP).toString());
            params.put("igst_total", igstTotal.setScale(generalPrecision, RoundingMode.HALF_UP).toString());
            cessGstTotal = cessGstTotal.setScale(2, RoundingMode.HALF_UP);

            try {
                // Extra discount is the document discount percentage applied to the tax total plus
                // the net total. Example: 5% of 1000.00 is stored as 50.00 under "Extra Discount
                // (5%)" and printed with "(-) ". When no discount percentage is set, the exception
                // is swallowed and no line is added.
                BigDecimal discountValue = discount.divide(HUNDRED);
                discountValue = discountValue.multiply(taxTotal.add(totalNoTax)).multiply(new BigDecimal(-1));
                taxes.put("Extra Discount (" + discount + "%)", discountValue.negate());
            } catch (Exception e) {
            }

            if ("true".equals(Common.config.getFlag("gst_activated"))
                    && gstType != null) {

                // In GST mode the separate tax lines are removed and their sum, plus the shipping
                // tax, is shown as one "Total Tax Amount" line, but only when it is positive and
                // the flag asks for it.
                BigDecimal ttax = shipTaxValue;
                BigDecimal t;
                for (String key : taxKeys) {
                    t = taxes.get(key);
                    ttax = ttax.add(t);
                    taxes.remove(key);
                }

                if (ttax.compareTo(BigDecimal.ZERO) == 1 && flag.isShowTotalTax()) {
                    ttax.setScale(generalPrecision, RoundingMode.HALF_UP).toPlainString();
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
            // Labels and values go into two parallel newline-separated strings, one line per
            // entry, in map order. Null keys and keys containing "None" are skipped, and discount
            // lines get a "(-) " prefix.
            for (String key : taxes.keySet()) {
                if (key == null) {
                    continue;
                }
                if (key.contains("None")) {
                    continue;
                }

                if (sbTaxes.length() > 0) {
                    sbTaxes.append("\n");
                }
                sbTaxes.append(key);
                if (sbValues.length() > 0) {
                    sbValues.append("\n");
                }
                if (key.equals("Discount") || key.contains("Extra Discount")) {
                    sbValues.append("(-) ").append(SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                            nfGeneral.format(taxes.get(key).setScale(generalPrecision, RoundingMode.HALF_UP))));
                } else {
                    sbValues.append(SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                            nfGeneral.format(taxes.get(key).setScale(generalPrecision, RoundingMode.HALF_UP))));
                }
            }

            // Shows how much rounding to whole units changed the total. Example: 1234.56 rounds to
            // 1235, shown as 0.44; 1234.40 rounds to 1234, shown as "(-) 0.40".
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

            //Don't show any value by default for advance payment
            params.put("bottom_advance_payment_txt", null);
            params.put("bottom_advance_payment", "");

            //Don't show any value by default for amount received
            params.put("bottom_amount_received_txt", null);
            params.put("bottom_amount_received", "");

            params.put("bottom_txt_total_tax", sbTaxes.toString());
            // When no tax line survived, the subtotal label and value are blanked as well.
            if (sbTaxes.toString().isEmpty()) {
                params.put("bottom_txt_subtotal", "");
                params.put("bottom_subtotal", "");
            }

            params.put("bottom_tax", sbValues.toString());
        } else {
            params.put("bottom_tax", "");
        }
        if (totalAll != null) {
            params.put("amount_total", totalAll.setScale(generalPrecision, RoundingMode.HALF_UP).toString());
            String t = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(),
                    nfTotal.format(totalAll.setScale(totalPrecision, RoundingMode.HALF_UP)));
            params.put("bottom_total_document", t);

            if (totalInWords) {
                // Words use at most two decimals, or none when totals drop decimals. The company
                // must have a currency on this path.
                int wordPrecision = totalPrecision > 2 ? 2 : totalPrecision;
                String total = totalAll.setScale(wordPrecision, RoundingMode.HALF_UP).toPlainString();
                params.put("bottom_string_total_document", SBStringUtils.
                        toCurrencyWords(getFlag().isIndianFormat(), total, cd.getCurrency().getCurrencySymbol(), totalWithoutDecimals));
            } else {
                params.put("bottom_string_total_document", "");
            }
        } else {
            params.put("bottom_total_document", "");
            params.put("amount_total", "");
            params.put("bottom_string_total_document", "");
        }

        // In GST mode the subtotal, tax lines and rounded-off line are stacked into the single
        // subtotal text and value pair, one newline-separated block each. This reads the entries
        // set above, so it must run after them.
        if ("true".equals(Common.config.getFlag("gst_activated"))
                && gstType != null) {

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
        // The link is either a checkout URL built from the pay email, currency code, total and a
        // description such as "Debitnote 12", or, when the flag replaces the default provider, the
        // pay email text itself. The currency code defaults to USD.
        if (isPayOnline) {
            String currency = "USD";
            if (cd.getCurrency() != null) {
                currency = getCompanyDetails().getCurrency().getCurrencySymbol();
            }

            String link = "";
            if (!replacePaypal) {
                link = PayPalUtilities.buildCheckoutUrl(
                        getPayEmail(), currency, getTotalAll(), capitalize(getDocumentTypeName()) + " " + getNumber());
            } else {
                link = getPayEmail();
            }

            params.put("pay_link", link);
            params.put("pay_text", replacePaypal ? "Pay Online Now" : "Pay Now with PayPal");
        }
        if (!isPayOnline) {
            params.put("pay_link", "");
            params.put("pay_text", "");
        }
        params.put("show_dn_amount_column", true);
        params.put("show_transport_labels", false);
        params.put("transport_labels_provided", false);
        return params;
    }

    /**
     * Points every debit note linked to invoice id from at invoice id to instead, for example
     * after an invoice is replaced. Errors are printed only.
     */
    public static void reassignInvoice(
            JdbcConnectionSource connection, Integer from, Integer to) {
        try {
            Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(connection, DebitNoteEntity.class);
            UpdateBuilder<DebitNoteEntity, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("invoice_id", to);
            updateBuilder.where().eq("invoice_id", from);
            updateBuilder.update();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Groups the lines by tax percentage into one summary row per rate. Each row holds the summed
     * taxable value, tax, total and unit prices, a count of products, and zero cess. Saved
     * products are preferred over staged ones, and with the argument set the shipping charge joins
     * the row for its tax rate.
     */
    public Map<BigDecimal, Gstr1ReportRow> buildGstr1Rows(boolean includeShippingCharges) {
        Gstr1ReportRow row;
        BigDecimal taxValue;
        BigDecimal valueCGst;
        Map<BigDecimal, Gstr1ReportRow> map = new HashMap<>();

        boolean sameState = isSameState();

        if (debitNoteProducts != null) {
            for (DebitNoteProductEntity product : debitNoteProducts) {
                // The map key is the tax's percentage as stored, while row.rate keeps a copy
                // rounded to two places.
                row = map.get(product.getTax().getTaxPercentage());
                if (row != null) {
                    row.value = row.value.add(product.getTotalNoTax()
                            .setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    row.cess = BigDecimal.ZERO;
                    //CGST and SGST Taxes for this product
                    taxValue = product.getTotalTax();

                    // Matches getDataForPrint. Example: with split calculation at the same state,
                    // 10.25 is halved to 5.125, rounded to 5.13 and doubled to 10.26.
                    if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    } else {
                        if (sameState) {
                            valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        }
                    }

                    row.taxValue = row.taxValue.add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    row.total = row.total.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue)).setScale(2, RoundingMode.HALF_UP);
                    // quantity counts products at the rate (one per line), and price sums their
                    // unit prices.
                    row.quantity = row.quantity.add(BigDecimal.ONE);
                    row.price = row.price.add(product.getPrice().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    map.put(product.getTax().getTaxPercentage(), row);
                } else {
                    row = new Gstr1ReportRow();
                    row.rate = product.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                    row.value = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    row.cess = BigDecimal.ZERO;
                    //CGST and SGST Taxes for this product
                    taxValue = product.getTotalTax();

                    if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    } else {
                        if (sameState) {
                            valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        }
                    }

                    row.taxValue = taxValue;
                    row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    row.price = product.getPrice().setScale(2, RoundingMode.HALF_UP);
                    row.quantity = BigDecimal.ONE;
                    map.put(product.getTax().getTaxPercentage(), row);
                }
            }
        } else if (lazyProducts != null) {
            for (DebitNoteProduct product : lazyProducts) {
                row = map.get(product.getTax().getTaxPercentage());
                if (row != null) {
                    row.value = row.value.add(product.getTotalNoTax()
                            .setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    row.cess = BigDecimal.ZERO;
                    //CGST and SGST Taxes for this product
                    taxValue = product.getTotalTax();

                    if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    } else {
                        if (sameState) {
                            valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        }
                    }

                    row.taxValue = row.taxValue.add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    row.total = row.total.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue)).setScale(2, RoundingMode.HALF_UP);
                    row.quantity = row.quantity.add(BigDecimal.ONE);
                    row.price = row.price.add(product.getPrice().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    map.put(product.getTax().getTaxPercentage(), row);
                } else {
                    row = new Gstr1ReportRow();
                    row.rate = product.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                    row.value = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    row.cess = BigDecimal.ZERO;
                    //CGST and SGST Taxes for this product
                    taxValue = product.getTotalTax();

                    if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    } else {
                        if (sameState) {
                            valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        }
                    }

                    row.taxValue = taxValue;
                    row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    row.price = product.getPrice().setScale(2, RoundingMode.HALF_UP);
                    row.quantity = BigDecimal.ONE;
                    map.put(product.getTax().getTaxPercentage(), row);
                }
            }
        }

        // Shipping is added only when asked for and when the note has a shipping tax. Inclusive
        // prices are split into net and tax with the same formula as getJasperParams.
        if (includeShippingCharges && shippingTax != null) {

            BigDecimal shipPrice = BigDecimal.ZERO;
            BigDecimal shipTaxValue = BigDecimal.ZERO;

            if (flag.getShippingPrice() != null) {
                shipPrice = getFlag().getShippingPrice();
            }
            BigDecimal shipTaxPercent = shippingTax.getTaxPercentage();

            if (flag.isInclusiveTax()) {
                BigDecimal valueExclusiveTax = shipPrice.multiply(HUNDRED).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                shipPrice = valueExclusiveTax;
            } else {
                shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED);
            }

            if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }

            valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;
            if (sameState) {
                valueCGst = shipTaxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                valueSGst = shipTaxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
            } else {
                valueIGst = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }

            if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            } else {
                // With split calculation, the shipping tax becomes the sum of its rounded parts;
                // only one of CGST+SGST or IGST is non-zero.
                shipTaxValue = valueCGst.add(valueSGst).add(valueIGst).setScale(2, RoundingMode.HALF_UP);
            }

            row = map.get(shipTaxPercent);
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
     * Like buildGstr1Rows, but each rate row also records its CGST, SGST and IGST parts, and only
     * the saved debitNoteProducts collection is read.
     */
    public Map<BigDecimal, Gstr4ReportRow> buildGstr4Rows(boolean includeShippingCharges) {
        Gstr4ReportRow row;
        BigDecimal taxValue;
        BigDecimal valueCGst;
        Map<BigDecimal, Gstr4ReportRow> map = new HashMap<BigDecimal, Gstr4ReportRow>();

        boolean sameState = isSameState();

        if (debitNoteProducts != null) {
            for (DebitNoteProductEntity product : debitNoteProducts) {
                row = map.get(product.getTax().getTaxPercentage());
                if (row != null) {
                    row.value = row.value.add(product.getTotalNoTax()
                            .setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    row.cess = BigDecimal.ZERO;
                    //CGST and SGST Taxes for this product
                    taxValue = product.getTotalTax();

                    // Both branches halve and double at the same state, so even when the total is
                    // rounded first, CGST and SGST are equal and the row's tax is twice the
                    // rounded half.
                    if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                        if (sameState) {
                            valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                            row.cgst = row.cgst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                            row.sgst = row.sgst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        } else {
                            row.igst = row.igst.add(taxValue).setScale(2, RoundingMode.HALF_UP);
                        }
                    } else {
                        if (sameState) {
                            valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                            row.cgst = row.cgst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                            row.sgst = row.sgst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        } else {
                            row.igst = row.igst.add(taxValue).setScale(2, RoundingMode.HALF_UP);
                        }
                    }

                    row.taxValue = row.taxValue.add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    row.total = row.total.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue)).setScale(2, RoundingMode.HALF_UP);
                    row.quantity = row.quantity.add(BigDecimal.ONE);
                    row.price = row.price.add(product.getPrice().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    map.put(product.getTax().getTaxPercentage(), row);
                } else {
                    row = new Gstr4ReportRow();
                    row.rate = product.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                    row.value = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    row.cess = BigDecimal.ZERO;
                    //CGST and SGST Taxes for this product
                    taxValue = product.getTotalTax();

                    if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                        if (sameState) {
                            valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                            row.cgst = valueCGst;
                            row.sgst = valueCGst;
                        } else {
                            row.igst = taxValue;
                        }
                    } else {
                        if (sameState) {
                            valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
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
                    row.quantity = BigDecimal.ONE;
                    map.put(product.getTax().getTaxPercentage(), row);
                }
            }
        }

        if (includeShippingCharges && shippingTax != null) {

            BigDecimal shipPrice = BigDecimal.ZERO;
            BigDecimal shipTaxValue = BigDecimal.ZERO;

            if (flag.getShippingPrice() != null) {
                shipPrice = getFlag().getShippingPrice();
            }
            BigDecimal shipTaxPercent = shippingTax.getTaxPercentage();

            if (flag.isInclusiveTax()) {
                BigDecimal valueExclusiveTax = shipPrice.multiply(HUNDRED).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                shipPrice = valueExclusiveTax;
            } else {
                shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED);
            }

            if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }

            valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;
            if (sameState) {
                valueCGst = shipTaxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                valueSGst = shipTaxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
            } else {
                valueIGst = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }

            if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            } else {
                shipTaxValue = valueCGst.add(valueSGst).add(valueIGst).setScale(2, RoundingMode.HALF_UP);
            }

            row = map.get(shipTaxPercent);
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
     * Copies each saved product into a new staged product with id 0, so that persistProducts will
     * add them as fresh rows, for example when a saved note is turned into a replacement.
     */
    public void loadLazyProducts() {
        if (debitNoteProducts != null) {
            for (DebitNoteProductEntity p : debitNoteProducts) {
                DebitNoteProduct product = new DebitNoteProduct(p);
                product.setId(0);
                addLazyProduct(product);
            }
        }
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
     * Upper-cases the first character: "debitnote" becomes "Debitnote". An empty string would
     * throw.
     */
    String capitalize(String input) {
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }

    @Override
    public String getDocumentTypeName() {
        return DOCUMENT_TYPE;
    }

    @Override
    public String getSaveFilePath() {
        return Common.config.getFlag("credit_note_save_path");
    }

    @Override
    public void setSaveFilePath(String path) {
        Common.config.setFlag("credit_note_save_path", path);
    }

    @Override
    public int getClientId() {
        // Only valid for client notes; client must be non-null.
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
        // Same text as DOCUMENT_TYPE.
        return "debitnote";
    }

    @Override
    public String getPageSizeText() {
        // pageSize must be set before printing.
        return pageSize.getFormat();
    }

    public Integer getFormerId() {
        return formerId;
    }

    public void setFormerId(Integer formerId) {
        this.formerId = formerId;
    }

    /**
     * Highest id among live notes, or 0 when there are none or the query fails; failures are only
     * written to standard error.
     */
    public static int getMaxId() {
        int maxId = 0;
        try {

            Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), DebitNoteEntity.class);
            GenericRawResults<String> rawResults = dao.queryRaw(
                    "SELECT MAX(id) FROM debit_notes WHERE deleted='n'",
                    new RawRowMapper<String>() {
                @Override
                public String mapRow(String[] columnNames,
                        String[] resultColumns) {
                    return resultColumns[0];
                }
            },
                    new String[]{});

            List<String> maxList = rawResults.getResults();

            if (maxList == null || maxList.isEmpty()) {
                return maxId;
            } else {
                // MAX over no rows returns a single null value, which is mapped to 0 here.
                return maxList.get(0) != null ? Integer.parseInt(maxList.get(0)) : 0;
            }

        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }

        return maxId;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public void setDebitNotePayment(DebitNotePayment debitNotePayment) {
        this.debitNotePayment = debitNotePayment;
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
     * Resending is offered only for a sent note that is being replaced.
     */
    @Override
    public boolean isShowResend() {
        return formerId != 0 && isSent();
    }

    @Override
    public boolean isGstModel() {
        // Any gstType counts as GST. Many display checks also require the gst_activated config
        // flag.
        return gstType != null;
    }

    /**
     * Client notes compare the company state with the billing state. Vendor notes compare the
     * billing state with the supply state, or with itself when there is no supply state. An SEZ
     * party always counts as a different state, which sends all tax to IGST.
     */
    @Override
    public boolean isSameState() {
        if (CLIENT_TYPE.equals(clientType)) {
            return !client.isSez() && State.sameState(companyDetails.getState(), clientBillingState);
        } else {
            return !vendor.isSez() && State.sameState(clientBillingState, supplyState != null ? supplyState : clientBillingState);
        }
    }
}
