/*
 * Stores, queries and prints estimate documents of three kinds: quotation, proforma and challan.
 * The one-letter type column tells them apart, and the class sits on top of the persisted
 * EstimateEntity fields. Static helpers run ORMLite queries on the estimate table to pick defaults
 * from the newest row and to check, within the numbering scope set by the latest Flag, whether a
 * number is taken or out of order. An instance is filled by the id constructor, by copying an
 * entity, or by the caller; generate() then inserts the row and its products in one transaction
 * and afterwards links an invoice, retires a replaced estimate or records a new payment, so
 * formerId, payment and estimatePayment must be set before it and before printing. The print and
 * total methods read products from the persisted estimateProducts collection when it is non-null
 * and from the in-memory lazyProducts list otherwise, and use the GST layout only when the
 * gst_activated config flag is "true" and gstType is set.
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
import in.gardatec.gst.Utils;
import in.gardatec.utils.DaoUtil;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.db.SBConnection;
import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.EstimateEntity;
import brivomex.entities.EstimateProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.jasper.Document;
import brivomex.utils.SBStringUtils;

/**
 * Reads and writes the inherited entity fields such as id, number, type, flag and client directly.
 * Row cells and most report values are built here as formatted text, so the report receives them
 * already rounded and grouped.
 */
public class Estimate extends EstimateEntity implements Document {

    /**
     * Stored in the type column. Queries filter on it, getJasperParams picks the document title
     * from it, and a quotation also switches the billing heading to "Quote to:".
     */
    public static final String TYPE_QUOTATION = "q";
    /**
     * Proforma: besides its title, getSaveFilePath and setSaveFilePath give it its own save-path
     * config key.
     */
    public static final String TYPE_PROFORMA = "p";
    /**
     * Challan: isLastHideShippingDate reads only this type. getJasperParams labels the valid-until
     * date "Shipping Date" and overrides column and amount-due values for it at its very end.
     */
    public static final String TYPE_CHALLAN = "c";
    /**
     * Indexed by poNumberLabel in getJasperParams. Index 0 is not read from here: in that case the
     * label comes from the latest Flag, and the same "P.O. Number" text appears only if loading
     * the flag throws.
     */
    public final static String[] poNumberLabels = {"P.O. Number", "Ref Number", "Enquiry No"};
    /**
     * Indexed directly by poDateLabel whenever a PO date is present, so that field must be 0 or 1,
     * or the lookup throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] poDateLabels = {"P.O. Date", "Enquiry Date"};
    /**
     * Returned by getDocumentTypeName for every type, proformas and challans included.
     */
    public static final String quotationTypeName = "quotation";

    /**
     * Built in the constructor from the connection source. It stays null when there was no
     * connection or DAO creation threw, and save, findById, updateRecord and deleteRecord all go
     * through it. reconnect replaces it.
     */
    private Dao<EstimateEntity, Integer> mainDao;
    /**
     * Taken from Common.connection when the object is created and kept for its life. generate and
     * the payment lookups in getJasperParams use it, even after reconnect.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();
    /**
     * Products held in memory before the row exists; saveProducts copies them into the persisted
     * collection. The print and total methods fall back to this list only while estimateProducts
     * is null.
     */
    private List<EstimateProduct> lazyProducts = new ArrayList<>();
    /**
     * Stored and returned for the Document interface; this class does not compute it.
     */
    private int documentPrintId = 0;
    /**
     * Id of an earlier estimate that this one replaces, or 0 for none. When it is non-zero,
     * generate marks that row deleted and moves its payments over, getJasperParams looks up paid
     * and advance amounts under it, and isShowResend can return true. generate resets it to 0.
     */
    private Integer formerId = 0;
    /**
     * When set before generate, an EstimateConversion linking this estimate to the invoice is
     * created after the insert.
     */
    private Invoice invoice = null;
    /**
     * Payment entered with a new estimate. generate inserts it only when formerId is 0 and
     * estimatePayment is also set. getJasperParams uses its amount as the advance for an unsaved
     * estimate when it is marked as an advance.
     */
    private Payment payment = null;
    /**
     * Link between this estimate and the payment. Its amount serves as the paid amount while a new
     * estimate is printed. generate creates it after the payment and then clears this field.
     */
    private EstimatePayment estimatePayment = null;
    private static final int LIMIT = 10;

    /**
     * Twelve report field names for the non-GST layout, in the same order as the twelve cells
     * getDataForPrint builds for each row of that layout; change both together.
     */
    private static final String[] columnNamesNoGst = {
        "NO",
        "PRODUCT",
        "DESCRIPTION",
        "UM",
        "QUANTITY",
        "PRICE",
        "DISCOUNT",
        "VALUE",
        "AMOUNT",
        "TAX_AMOUNT",
        "TAX_NAME",
        "BREAK"};

    /**
     * Twenty field names for the GST layout. They match, position by position, the cells of each
     * GST row in getDataForPrint, including HSN, the three GST amount and percent pairs, cess and
     * a currency amount.
     */
    private static final String[] columnNamesGst = {
        "NO",
        "PRODUCT",
        "DESCRIPTION",
        "HSN",
        "UM",
        "QUANTITY",
        "PRICE",
        "DISCOUNT",
        "VALUE",
        "AMOUNT",
        "CGST_AMOUNT",
        "CGST_PERCENT",
        "SGST_AMOUNT",
        "SGST_PERCENT",
        "IGST_AMOUNT",
        "IGST_PERCENT",
        "CESS_AMOUNT",
        "CESS_PERCENT",
        "CURRENCY_AMOUNT",
        "BREAK"};

    /**
     * Used to halve a tax into CGST and SGST. BigDecimal.divide without a scale throws when the
     * quotient does not terminate, but a division by 2 or by 100 always terminates, so the plain
     * divide calls on these constants cannot throw for that reason.
     */
    private static final BigDecimal two = new BigDecimal(2);
    /**
     * Turns percentages into fractions, as in pct / 100 × amount.
     */
    private static final BigDecimal hundred = new BigDecimal(100);

    /**
     * Wraps a loaded entity so the instance methods here can be used on it: the delegated
     * constructor builds a DAO, then each persisted field is copied over. The product collection
     * is the same object as the entity's, so changes made through either are shared. lazyProducts
     * starts empty, and transient fields such as formerId and payment keep their defaults.
     */
    public Estimate(EstimateEntity entity) {
        // An id of 0 creates the DAO but skips the refresh, so no database read happens before the
        // copy below.
        this(0);

        this.id = entity.getId();
        this.number = entity.getNumber();
        this.issueDate = entity.getIssueDate();
        this.validUntil = entity.getValidUntil();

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
        this.estimateNotes = entity.getEstimateNotes();

        this.deleted = entity.getDeleted();
        this.color = entity.getColor();
        this.poNumber = entity.getPoNumber();
        this.pageSize = entity.getPageSize();

        this.clientBillingState = entity.getClientBillingState();
        this.clientShippingState = entity.getClientShippingState();

        this.estimateProducts = entity.getEstimateProducts();

        this.logo = entity.getLogo();
        this.flag = entity.getFlag();
        this.layout = entity.getLayout();
        this.discount = entity.getDiscount();
        this.sent = entity.isSent();
        this.type = entity.getType();
        this.quantityNoDecimal = entity.isQuantityNoDecimal();
        this.hideShippingDate = entity.isHideShippingDate();
        this.fiscalYear = entity.getFiscalYear();
        this.poDate = entity.getPoDate();

        this.gstType = entity.getGstType();
        this.poDateLabel = entity.getPoDateLabel();
        this.poNumberLabel = entity.getPoNumberLabel();
        this.supplyState = entity.getSupplyState();
        this.numberPrefix = entity.getNumberPrefix();

        this.reverseCharges = entity.isReverseCharges();
        this.shippingTax = entity.getShippingTax();
        this.showCess = entity.isShowCess();

        this.clientShippingName = entity.getClientShippingName();
        
        this.discountAll = entity.getDiscountAll();
        this.project = entity.getProject();

        this.keralaCess = entity.isKeralaCess();
    }

    /**
     * Unsaved estimate with its id left at the default; only the DAO is prepared.
     */
    public Estimate() {
        this(0);
    }

    /**
     * Loads the row with this id into the object through the DAO when the id is non-null and
     * non-zero. Without a connection source nothing happens. Any exception is printed and
     * swallowed, so the caller may get an object with only its id set, or with mainDao null.
     */
    public Estimate(Integer id) {
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
                if (id != null && id != 0) {
                    setId(id);
                    // refresh fills this object's fields from the row whose id was just set. If no
                    // row matches, the fields keep their defaults.
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds only mainDao from the current shared connection. The connectionSource field keeps
     * the value captured at construction.
     */
    public void reconnect() {
        try {
            this.mainDao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts only this row; the products stay in lazyProducts. generate is the path that also
     * writes the products and the links.
     */
    public void save() throws Exception {
        mainDao.create(this);
    }

    /**
     * Returns a plain EstimateEntity, not an Estimate, or null when no row has that id.
     */
    public EstimateEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    /**
     * Writes every mapped field of this object over the row with the same id.
     */
    public void updateRecord() throws Exception {
        mainDao.update(this);
    }

    /**
     * Removes the row by id outright. generate, by contrast, retires a replaced estimate by
     * setting deleted to 'y'.
     */
    public void deleteRecord() throws Exception {
        mainDao.delete(this);
    }

    /**
     * Persists a finished estimate, and the order of steps matters. The transaction first inserts
     * the row and its products, so id holds the new key. The later steps run outside that
     * transaction and use that id: an invoice link is made if invoice is set, and then either the
     * replaced estimate is retired with its payments moved, or a new payment is recorded.
     */
    @Override
    public void generate() throws Exception {
        saveInTransaction(connectionSource, this);

        // Links the new estimate to the invoice set by the caller.
        if (invoice != null) {
            EstimateConversion ec = new EstimateConversion();
            ec.setEstimate(this);
            ec.setInvoice(invoice);
            ec.create();
        }

        // Replacement case: the old row is kept but marked deleted='y', so every deleted='n' query
        // in this class skips it from now on.
        if (formerId != 0) {
            Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);

            UpdateBuilder<EstimateEntity, Integer> updateBuilder = estimateDao.updateBuilder();
            updateBuilder.updateColumnValue("deleted", "y");
            updateBuilder.where().eq("id", formerId);
            updateBuilder.update();

            // Moves the payments recorded under the old id onto the new id, so the paid and
            // advance lookups in getJasperParams find them under the new estimate.
            EstimatePayment.transferPayments(connectionSource, formerId, id);
        } else if (formerId == 0 && payment != null && estimatePayment != null) {
            payment.insert();
            estimatePayment.setPayment(payment);
            estimatePayment.create();
        }

        // formerId and estimatePayment are cleared so a repeat call neither retires the old row
        // again nor records the link again. invoice and payment keep their values.
        formerId = 0;
        estimatePayment = null;
    }

    /**
     * Runs the insert and the product saves inside one ORMLite transaction, which commits when
     * call returns and rolls back if it throws, so the row and its products are stored together or
     * not at all. It uses a fresh DAO on the given source, not the instance's mainDao.
     */
    public static void saveInTransaction(final JdbcConnectionSource connectionSource, final Estimate estimate) throws SQLException {
        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                Dao<EstimateEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateEntity.class);
                // create assigns the generated id to estimate, and saveProducts needs that id to
                // attach the products to this row.
                dao.create(estimate);
                estimate.saveProducts(connectionSource);
                return null;
            }

        });
    }

    /**
     * Newest issue date among non-deleted estimates of any type, parsed with shortDateFormat, so
     * the stored text must match that pattern. Returns the current date and time when no such row
     * exists, when the maximum is null, or when the query or the parse fails.
     */
    public static Date getLastIssueDate(SBConnection connection) {
        Date ret = new Date();
        try {
            Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connection.getConnection(), EstimateEntity.class);
            GenericRawResults<String[]> rawResults = estimateDao.queryRaw("SELECT MAX(issue_date) from estimate where deleted='n'", new String[0]);
            List<String[]> results = rawResults.getResults();
            if (!results.isEmpty() && results.get(0).length > 0 && results.get(0)[0] != null) {
                return SBConstants.shortDateFormat.parse(results.get(0)[0]);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Prefix of the newest (highest id) non-deleted estimate of this type that has one, or null
     * when there is none. Wrapping the entity in an Estimate also builds a DAO on each call.
     */
    public static String getLastNumberPrefix(JdbcConnectionSource connectionSource, String type) throws SQLException {
        Dao<EstimateEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        QueryBuilder<EstimateEntity, Integer> qb = dao.queryBuilder();
        qb.where().eq("deleted", "n").and().eq("type", type).and().isNotNull("number_prefix");
        qb.orderBy("id", false).limit(1L);
        List<EstimateEntity> list = dao.query(qb.prepare());
        if (list.size() > 0) {
            return new Estimate(list.get(0)).getNumberPrefix();
        }

        return null;
    }

    /**
     * Whether the newest non-deleted challan hid its shipping date; false when no challan exists.
     */
    public static boolean isLastHideShippingDate(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<EstimateEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        QueryBuilder<EstimateEntity, Integer> qb = dao.queryBuilder();
        qb.where().eq("deleted", "n").and().eq("type", "c");
        qb.orderBy("id", false).limit(1L);
        List<EstimateEntity> list = dao.query(qb.prepare());
        if (list.size() > 0) {
            return new Estimate(list.get(0)).isHideShippingDate();
        }

        return false;
    }

    /**
     * GST type of the newest non-deleted estimate of the given type that has a non-null gst_type,
     * or null.
     */
    public static String getLastGstType(JdbcConnectionSource connectionSource, String type) throws SQLException {
        Dao<EstimateEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        QueryBuilder<EstimateEntity, Integer> qb = dao.queryBuilder();
        qb.where().eq("type", type).and().eq("deleted", "n").and().isNotNull("gst_type");
        qb.orderBy("id", false).limit(1L);
        List<EstimateEntity> list = dao.query(qb.prepare());
        if (list.size() > 0) {
            return new Estimate(list.get(0)).getGstType();
        }

        return null;
    }

    /**
     * Guesses whether PO numbers are in use from the three newest rows by id, deleted ones
     * included: true when more of them had a non-empty PO than not. Example: "A", "" and null give
     * one yes and two no, so the result is false. An empty table gives 0 > 0, which is false; a
     * query error returns true.
     */
    public static boolean arePoNumbersUsed(SBConnection connection) {
        boolean ret = true;
        try {
            Dao<EstimateEntity, Integer> estimatesDao = DaoManager.createDao(connection.getConnection(), EstimateEntity.class);
            GenericRawResults<String> rawResults = estimatesDao.queryRaw("SELECT po_number from estimate ORDER BY id DESC LIMIT 3",
                    new RawRowMapper<String>() {
                        @Override
                        public String mapRow(String[] columnNames, String[] resultColumns) {
                            return resultColumns[0];
                        }
                    }, new String[0]);
            int yes = 0;
            int no = 0;
            List<String> poList = rawResults.getResults();
            for (String po : poList) {
                if (po != null && !po.isEmpty()) {
                    yes++;
                } else {
                    no++;
                }
            }

            return yes > no;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Hands the estimate table to DaoUtil.endFiscalYear with the cut-off date. Failures are
     * printed, not thrown.
     */
    public static void archiveBefore(Date fiscalYearDate) {
        try {
            Dao<EstimateEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
            DaoUtil.endFiscalYear(dao, "estimate", fiscalYearDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a filled Estimate, or null for a null id or when refresh updates no row. The empty
     * Estimate builds its own DAO on Common.connection, but the read itself goes through the given
     * source.
     */
    public static Estimate loadById(JdbcConnectionSource connectionSource, Integer id) throws Exception {
        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connectionSource, EstimateEntity.class);

        if (id != null) {
            Estimate i = new Estimate();
            i.setId(id);
            if (estimateDao.refresh(i) != 0) {
                return i;
            }
        }
        return null;
    }

    /**
     * Newest row by id, deleted rows and all types included, wrapped as an Estimate; null for an
     * empty table. The DAO is built on Common.connection, not on the parameter.
     */
    public static Estimate getLatest(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<EstimateEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
        PreparedQuery<EstimateEntity> pq = dao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<EstimateEntity> list = dao.query(pq);
        if (list.size() > 0) {
            return new Estimate(list.get(0));
        }
        return null;
    }

    /**
     * First non-deleted estimate of the type with exactly this number, or null. The number is sent
     * as a bound SelectArg rather than as part of the SQL text.
     */
    public static Estimate findByNumber(JdbcConnectionSource connectionSource, String number, String type) throws Exception {
        SelectArg selectArg = new SelectArg();
        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        PreparedQuery<EstimateEntity> pq = estimateDao.queryBuilder()
                .where()
                .eq("number", selectArg)
                .and()
                .eq("deleted", "n")
                .and()
                .eq("type", type)
                .prepare();

        // SelectArg values are read when the query runs, so setting the value after prepare is
        // enough.
        selectArg.setValue(number);
        List<EstimateEntity> list = estimateDao.query(pq);

        if (list != null && list.size() > 0) {
            return new Estimate(list.get(0));
        }
        return null;
    }

    /**
     * Numbering check: true if a non-deleted estimate of the same type has a numerically larger
     * number but an earlier issue date. Example: saving number 15 on a date when number 20 already
     * sits on an earlier date gives a count of 1, so the result is true. A non-numeric number
     * skips the check and returns false.
     */
    public static boolean hasHigherNumberBefore(JdbcConnectionSource connectionSource, String number, Date date, String type) throws Exception {
        if (Common.isNotNumeric(number)) {
            return false;
        }

        Dao<EstimateEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateEntity.class);

        StringBuilder query = new StringBuilder();

        // The number is cast to integer in SQL so that 9 and 10 compare as numbers rather than as
        // text.
        query.append("SELECT count(*) FROM estimate WHERE CAST(number as integer) > ")
                .append(number)
                .append(" AND issue_date < '")
                .append(SBConstants.shortDateFormat.format(date))
                .append("' AND deleted = 'n' AND type = '")
                .append(type)
                .append("'");

        // The latest Flag narrows the scope to the current numbering period. After a fiscal-year
        // reset, only ids above the reset point count. With year ending on but no year date, only
        // rows without a fiscal_year count; with a year date, only rows labelled with that year.
        // With none of these set, every row of the type counts.
        Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
        if (flag.isResetNumberingFy()) {
            FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), "estimate_" + type);
            int fromId = fy.getResetNumberFromId();
            query.append(" AND id > ").append(fromId);
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
            query.append(" AND fiscal_year IS NULL");
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
            String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
            query.append(" AND fiscal_year = '")
                    .append(currentFiscalYear)
                    .append("'");
        }

        GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), new String[0]);
        List<String[]> results = queryRaw.getResults();
        // count(*) returns exactly one row, so index 0 holds the count as text.
        String[] get = results.get(0);
        return Integer.parseInt(get[0]) > 0;

    }

    /**
     * Mirror of hasHigherNumberBefore: true if a non-deleted estimate of the type has a smaller
     * number but a later issue date, within the same numbering scope. Example: saving number 15
     * with a date earlier than an existing number 10 gives true.
     */
    public static boolean hasLowerNumberAfter(JdbcConnectionSource connectionSource, String number, Date date, String type) throws Exception {
        if (Common.isNotNumeric(number)) {
            return false;
        }

        Dao<EstimateEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        Flag flag = Flag.findLatestFlag(Common.connection.getConnection());

        String query = "SELECT count(*) FROM estimate WHERE CAST(number as integer) < " + number + " AND issue_date > '"
                + SBConstants.shortDateFormat.format(date) + "' AND deleted = 'n' AND type = '" + type + "'";

        // Same scope rules as hasHigherNumberBefore.
        if (flag != null && flag.isResetNumberingFy()) {
            FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), "estimate_" + type);
            int fromId = fy.getResetNumberFromId();
            query += " AND id > " + fromId;
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
            query += " AND fiscal_year IS NULL";
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
            String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
            query += " AND fiscal_year = '"
                    + currentFiscalYear
                    + "'";
        }
        GenericRawResults<String[]> queryRaw = dao.queryRaw(query, new String[0]);

        List<String[]> results = queryRaw.getResults();
        String[] get = results.get(0);
        return Integer.parseInt(get[0]) > 0;
    }

    /**
     * Counts every row of the table, deleted ones and all types included.
     */
    public static long countAll(SBConnection connection) throws SQLException {
        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connection.getConnection(), EstimateEntity.class);
        return estimateDao.countOf();
    }

    /**
     * True if a non-deleted estimate of the type already uses this number within the current
     * numbering scope, which the latest Flag chooses as in hasHigherNumberBefore. The number is
     * bound to the ? placeholder. Any exception is printed and gives false.
     */
    public static boolean existsNumber(JdbcConnectionSource connectionSource, String number, String type) {
        try {
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());

            StringBuilder query = new StringBuilder();
            query.append("SELECT id, number FROM estimate WHERE number = ?")
                    .append(" AND deleted = 'n' AND type = '").append(type).append("'");

            if (flag.isResetNumberingFy()) {
                FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), "estimate_" + type);
                int fromId = fy.getResetNumberFromId();
                query.append(" AND id > ").append(fromId);
            } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
                query.append(" AND fiscal_year IS NULL");
            } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
                String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
                query.append(" AND fiscal_year = '")
                        .append(currentFiscalYear)
                        .append("'");
            }

            Dao<EstimateEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateEntity.class);
            GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), number);
            List<String[]> results = queryRaw.getResults();

            // Any returned row means the number is taken.
            return !results.isEmpty();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public Dao<EstimateEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<EstimateEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }

    public List<EstimateProduct> getLazyProducts() {
        return lazyProducts;
    }

    /**
     * The Estimate then holds the caller's list itself, so later changes the caller makes to that
     * list show up here.
     */
    public void setLazyProducts(List<EstimateProduct> lazyProducts) {
        this.lazyProducts = lazyProducts;
    }

    /**
     * Adds to the in-memory list only; the product reaches the database when saveProducts runs.
     */
    public void addProduct(EstimateProduct product) {
        lazyProducts.add(product);
    }

    /**
     * Removes the first element equal to product under EstimateProduct.equals, and does nothing if
     * there is none.
     */
    public void removeProduct(EstimateProduct product) {
        lazyProducts.remove(product);
    }

    /**
     * Replaces estimateProducts with an empty ORMLite foreign collection tied to this row, then
     * adds each lazy product; adding to such a collection inserts the item into its table. This
     * row must already have its id, as it does inside saveInTransaction. Afterwards
     * estimateProducts is non-null, so the print methods read it instead of lazyProducts.
     */
    public void saveProducts(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        estimateDao.assignEmptyForeignCollection(this, "estimateProducts");
        for (EstimateProduct item : lazyProducts) {
            estimateProducts.add(item);
        }
    }

    /**
     * Layout of the newest row by id, deleted ones included, or 1 when the table is empty.
     */
    public static int getLatestLayout(JdbcConnectionSource connectionSource) throws Exception {
        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        PreparedQuery<EstimateEntity> pq = estimateDao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<EstimateEntity> list = estimateDao.query(pq);
        if (list.size() > 0) {
            return list.get(0).getLayout();
        }

        return 1;
    }

    /**
     * Bare number; the prefix and separator are added only in getJasperParams.
     */
    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public Integer getDocumentPrintId() {
        return documentPrintId;
    }

    @Override
    public void setDocumentPrintId(int printId) {
        this.documentPrintId = printId;
    }

    /**
     * GST names are returned only when the gst_activated config flag is exactly "true" and gstType
     * is set. getDataForPrint uses the same test, so the names and the row widths match.
     */
    @Override
    public String[] getColumnsNames() {
        if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null) {
            return columnNamesGst;
        }

        return columnNamesNoGst;
    }

    /**
     * Builds one row of formatted strings per product, in the column order from getColumnsNames.
     * Products come from estimateProducts when it is non-null, otherwise from lazyProducts.
     * Amounts go through a NumberFormat with the flag's decimals, or 2 without a flag, and then
     * through optional Indian digit grouping. An empty result gets a single row of blank strings.
     */
    @Override
    public Object[][] getDataForPrint() {
        boolean valueWithTax = false;
        // Decides whether the AMOUNT cell shows the line total with tax or without it.
        if (getFlag() != null) {
            valueWithTax = getFlag().getValueWithTax();
        }

        // getInstance uses the default locale's separators. Fixing both the minimum and maximum
        // digits pads 5 to 5.00 when the flag gives two decimals.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(getFlag() == null ? 2 : getFlag().getDecimals());
        nf.setMaximumFractionDigits(getFlag() == null ? 2 : getFlag().getDecimals());

        ArrayList<String[]> data = new ArrayList<>();
        int no = 1;
        if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null) {
            // Same-state sales split each tax into CGST and SGST halves; other sales show the
            // whole tax as IGST. See isSameState.
            boolean sameState = isSameState();

            // Under reverse charge the amount column excludes tax.
            if (valueWithTax && reverseCharges) {
                valueWithTax = false;
            }

            // These two flags only pick the wording of the discount cell here: "-Disc. " when both
            // columns show, "-Discount " otherwise.
            boolean showQuantityColumn = !getFlag().isReplaceQuantity();
            boolean showPriceColumn = getFlag().isShowUPColumn();

            if (this.estimateProducts != null) {
                for (EstimateProductEntity invEntity : this.estimateProducts) {
                    boolean description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
                    String descriptionProduct = description ? invEntity.getDescription().trim() : "";
                    // Code column: services ("s") use the SAC code and products ("p") the HSN
                    // code. A blank code or another type gives an empty cell.
                    String hsn = null;
                    if ("s".equals(invEntity.getType())
                            && invEntity.getSac() != null && !"".equals(invEntity.getSac().trim())) {
                        hsn = invEntity.getSac();
                    } else if ("p".equals(invEntity.getType())
                            && invEntity.getHsn() != null && !"".equals(invEntity.getHsn().trim())) {
                        hsn = invEntity.getHsn();
                    }
                    if (hsn == null) {
                        hsn = "";
                    }
                    String total = "";

                    BigDecimal price = invEntity.getPrice();
                    // The estimate-wide discountAll replaces the product's own percentage unless
                    // the product is marked to use its inline discount. Example: discountAll 5 and
                    // a product at 10 without the inline mark shows 5.
                    BigDecimal disct = (discountAll != null && !invEntity.isUseInlineDiscount()) ? discountAll : invEntity.getDiscountPercentage();
                    StringBuilder discountSb = new StringBuilder();
                    // A non-zero discount is shown as text, for example "-Disc. 5%". With no
                    // discount and inclusive tax, the price cell becomes the taxable value per
                    // unit: totalNoTax 100 and quantity 3 give 33.33. A zero quantity in that case
                    // throws ArithmeticException.
                    if (disct.compareTo(BigDecimal.ZERO) != 0) {
                        if (showQuantityColumn && showPriceColumn) {
                            discountSb.append("-Disc. ");
                        } else {
                            discountSb.append("-Discount ");
                        }
                        discountSb.append(disct).append("%");
                    } else {
                        if (flag.isInclusiveTax()) {
                            price = invEntity.getTotalNoTax().divide(invEntity.getQuantity(), 2, RoundingMode.HALF_UP);
                        }
                    }

                    // In this branch the line total is rounded half-up to 2 places before
                    // formatting.
                    if (valueWithTax) {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(invEntity.getTotalAll().setScale(2, RoundingMode.HALF_UP)));
                    } else {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax().setScale(2, RoundingMode.HALF_UP)));
                    }

                    BigDecimal valueCGst = BigDecimal.ZERO;
                    BigDecimal valueSGst = BigDecimal.ZERO;
                    BigDecimal valueIGst = BigDecimal.ZERO;
                    BigDecimal valueCess = BigDecimal.ZERO;

                    BigDecimal percentCGst = BigDecimal.ZERO;
                    BigDecimal percentSGst = BigDecimal.ZERO;
                    BigDecimal percentIGst = BigDecimal.ZERO;
                    BigDecimal percentCess = BigDecimal.ZERO;

                    BigDecimal taxValue = invEntity.getTotalTax();

                    // The tax is rounded to 2 places first, unless split CGST calculation is on
                    // with exclusive prices. In that case the raw tax is halved below and each
                    // half is rounded.
                    if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }

                    // Only a positive tax fills the GST cells; a zero or negative tax leaves all
                    // amounts and percentages at zero.
                    if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                        // Example: a tax of 18.25 at 18% within one state gives CGST 9.125,
                        // rounded half-up to 9.13, the same for SGST, and 9.00% each, so the two
                        // halves can add up to 0.01 more than the tax. Across states, the whole
                        // 18.25 at 18.00% goes to IGST.
                        if (sameState) {
                            valueCGst = taxValue.divide(two).setScale(2, RoundingMode.HALF_UP);
                            percentCGst = invEntity.getTax().getTaxPercentage().divide(two).setScale(2, RoundingMode.HALF_UP);
                            valueSGst = taxValue.divide(two).setScale(2, RoundingMode.HALF_UP);
                            percentSGst = invEntity.getTax().getTaxPercentage().divide(two).setScale(2, RoundingMode.HALF_UP);
                        } else {
                            valueIGst = taxValue.setScale(2, RoundingMode.HALF_UP);
                            percentIGst = invEntity.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                        }
                    }

                    // With cess shown, the percentage cell shows the product's cess rate, but the
                    // amount is computed only when that rate is positive: 1000 taxable at 1% gives
                    // 10.00.
                    if (showCess) {
                        percentCess = invEntity.getCessPercentage();
                        if (BigDecimal.ZERO.compareTo(percentCess) == -1) {
                            valueCess = invEntity.getTotalNoTax().multiply(percentCess).divide(hundred).setScale(2, RoundingMode.HALF_UP);
                        }
                    }

                    // Stays zero, so the currency column prints a formatted zero; the report is
                    // told multi_currency is false.
                    BigDecimal totalInCurrency = BigDecimal.ZERO;

                    // Cell order matches columnNamesGst; the final "0" fills BREAK.
                    data.add(new String[]{String.valueOf(no),
                                invEntity.getName(),
                                descriptionProduct,
                                hsn,
                                invEntity.getMeasuringUnit() == null ? "" : invEntity.getMeasuringUnit(),
                                invEntity.getQuantity().toPlainString(),
                                SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(price)),
                                discountSb.toString(),
                                SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax())),
                                total,
                                SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueCGst)),
                                percentCGst.toString() + "%",
                                SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueSGst)),
                                percentSGst.toString() + "%",
                                SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueIGst)),
                                percentIGst.toString() + "%",
                                SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueCess)),
                                percentCess.toString() + "%", SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(totalInCurrency.setScale(2, RoundingMode.HALF_UP))),
                                "0"
                    });
                    no++;
                }
            } else {
                // The same cells for unsaved products, built by the same rules.
                if (this.lazyProducts != null) {
                    for (EstimateProduct invEntity : this.lazyProducts) {
                        boolean description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
                        String descriptionProduct = description ? invEntity.getDescription().trim() : "";
                        String hsn = null;
                        if ("s".equals(invEntity.getType())
                                && invEntity.getSac() != null && !"".equals(invEntity.getSac().trim())) {
                            hsn = invEntity.getSac();
                        } else if ("p".equals(invEntity.getType())
                                && invEntity.getHsn() != null && !"".equals(invEntity.getHsn().trim())) {
                            hsn = invEntity.getHsn();
                        }

                        if (hsn == null) {
                            hsn = "";
                        }

                        String total = "";

                        BigDecimal price = invEntity.getPrice();
                        BigDecimal disct = (discountAll != null && !invEntity.isUseInlineDiscount()) ? discountAll : invEntity.getDiscountPercentage();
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
                                price = invEntity.getTotalNoTax().divide(invEntity.getQuantity(), 2, RoundingMode.HALF_UP);
                            }
                        }

                        if (valueWithTax) {
                            // Here the total goes to the formatter unrounded, so its rounding is
                            // left to the NumberFormat.
                            total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(invEntity.getTotalAll()));
                        } else {
                            total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax()));
                        }

                        BigDecimal valueCGst = BigDecimal.ZERO;
                        BigDecimal valueSGst = BigDecimal.ZERO;
                        BigDecimal valueIGst = BigDecimal.ZERO;
                        BigDecimal valueCess = BigDecimal.ZERO;

                        BigDecimal percentCGst = BigDecimal.ZERO;
                        BigDecimal percentSGst = BigDecimal.ZERO;
                        BigDecimal percentIGst = BigDecimal.ZERO;
                        BigDecimal percentCess = BigDecimal.ZERO;

                        BigDecimal taxValue = invEntity.getTotalTax();
                        if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                            taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                        }

                        if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                            if (sameState) {
                                valueCGst = taxValue.divide(two).setScale(2, RoundingMode.HALF_UP);
                                percentCGst = invEntity.getTax().getTaxPercentage().divide(two).setScale(2, RoundingMode.HALF_UP);
                                valueSGst = taxValue.divide(two).setScale(2, RoundingMode.HALF_UP);
                                percentSGst = invEntity.getTax().getTaxPercentage().divide(two).setScale(2, RoundingMode.HALF_UP);
                            } else {
                                valueIGst = taxValue.setScale(2, RoundingMode.HALF_UP);
                                percentIGst = invEntity.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                            }
                        }

                        if (showCess) {
                            percentCess = invEntity.getCessPercentage();
                            if (BigDecimal.ZERO.compareTo(percentCess) == -1) {
                                valueCess = invEntity.getTotalNoTax().multiply(percentCess).divide(hundred).setScale(2, RoundingMode.HALF_UP);
                            }
                        }

                        BigDecimal totalInCurrency = BigDecimal.ZERO;

                        data.add(new String[]{String.valueOf(no),
                                    invEntity.getName(),
                                    descriptionProduct,
                                    hsn,
                                    invEntity.getMeasuringUnit() == null ? "" : invEntity.getMeasuringUnit(),
                                    invEntity.getQuantity().toPlainString(),
                                    SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(price)),
                                    discountSb.toString(),
                                    SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax())),
                                    total,
                                    SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueCGst)),
                                    percentCGst.toString() + "%",
                                    SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueSGst)),
                                    percentSGst.toString() + "%",
                                    SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueIGst)),
                                    percentIGst.toString() + "%",
                                    SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(valueCess)),
                                    percentCess.toString() + "%", SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(totalInCurrency.setScale(2, RoundingMode.HALF_UP))),
                                    "0"
                        });
                        no++;
                    }
                }
            }

            // Gives the report one blank row when there are no products.
            if (data.isEmpty()) {
                data.add(new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""});
            }
        } else {
            // Non-GST layout: one named tax per line, shown as "name pct%". The tax amount is
            // totalAll minus totalNoTax, and each product's tax must be set.
            if (this.estimateProducts != null) {
                for (EstimateProductEntity invEntity : this.estimateProducts) {
                    boolean description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
                    String descriptionProduct = description ? invEntity.getDescription().trim() : "";
                    String total = "";
                    String strTax = invEntity.getTax().getTaxName() + " " + invEntity.getTax().getTaxPercentage() + "%";
                    // For saved products the discount cell reads, for example, "-Discount 10%",
                    // and a zero discount leaves it empty. discountAll is not applied in this
                    // layout.
                    String strDiscount = invEntity.getDiscountPercentage().compareTo(BigDecimal.ZERO) == 0 ? "" : "-Discount " + invEntity.getDiscountPercentage() + "%";

                    if (valueWithTax) {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(invEntity.getTotalAll()));
                    } else {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax()));
                    }
                    data.add(new String[]{String.valueOf(no),
                                invEntity.getName(),
                                descriptionProduct,
                                invEntity.getMeasuringUnit() == null ? "" : invEntity.getMeasuringUnit(),
                                invEntity.getQuantity().toPlainString(),
                                SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(invEntity.getPrice())),
                                strDiscount,
                                SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax())),
                                total,
                                SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(invEntity.getTotalAll().subtract(invEntity.getTotalNoTax()))),
                                strTax,
                                "0"
                    });
                    no++;
                }
            } else {
                if (this.lazyProducts != null) {
                    for (EstimateProduct invEntity : this.lazyProducts) {
                        boolean description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
                        String descriptionProduct = description ? invEntity.getDescription().trim() : "";
                        String total = "";
                        String strTax = invEntity.getTax().getTaxName() + " " + invEntity.getTax().getTaxPercentage() + "%";
                        // For unsaved products the discount cell shows only the percentage, for
                        // example "-10%".
                        String strDiscount = invEntity.getDiscountPercentage().compareTo(BigDecimal.ZERO) == 0 ? "" : "-" + invEntity.getDiscountPercentage() + "%";

                        if (valueWithTax) {
                            total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(invEntity.getTotalAll()));
                        } else {
                            total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax()));
                        }
                        data.add(new String[]{String.valueOf(no),
                                    invEntity.getName(),
                                    descriptionProduct,
                                    invEntity.getMeasuringUnit() == null ? "" : invEntity.getMeasuringUnit(),
                                    invEntity.getQuantity().toPlainString(),
                                    SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(invEntity.getPrice())),
                                    strDiscount,
                                    SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax())),
                                    total,
                                    SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(invEntity.getTotalAll().subtract(invEntity.getTotalNoTax()))),
                                    strTax,
                                    "0"
                        });
                        no++;
                    }
                }
            }
            // Blank placeholder row for the twelve-column layout.
            if (data.isEmpty()) {
                data.add(new String[]{"", "", "", "", "", "", "", "", "", "", "", ""});
            }
        }
        return data.toArray(new String[][]{});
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
     * Builds the named values the printed report reads: labels, column switches, the GST rate
     * summary, title, number and dates, company and client blocks, tax and discount lines, totals
     * and payment lines. A later put overwrites an earlier one for the same key, so the order of
     * the sections decides what wins; the challan overrides at the end are one example. It also
     * writes the chosen logo back into the logo field.
     */
    @Override
    public Map<String, Object> getJasperParams() {
        boolean totalWithoutDecimals = false;
        boolean totalInWords = false;
        boolean showSignature = false;
        boolean showShipping = false;
        boolean hideAmount = false;
        boolean showUmColumn = false;
        boolean showTaxPercentage = false;
        boolean showPriceColumn = false;
        boolean showQuantityColumn = false;
        boolean showTaxColumn = false;
        boolean showDNAmountColumn = false;
        boolean hideGstTaxes = false;
        boolean sameState = isSameState();
        boolean showGstRow = false;

        // Every switch stays false without a flag, but many later lines call getFlag() or flag
        // directly, so a flag must be present for the method to complete.
        if (getFlag() != null) {
            totalWithoutDecimals = getFlag().isTotalWithoutDecimals();
            // Amount in words needs both the flag setting and a config "india" value other than
            // "free".
            totalInWords = getFlag().isTotalInWords() && !Common.config.getFlag("india").equals("free") ? true : false;
            showSignature = getFlag().isShowSignature();
            showShipping = getFlag().isShowShipping();
            hideAmount = getFlag().isHideAmount();
            showTaxPercentage = getFlag().isShowTaxPercentage();
            showUmColumn = getFlag().isShowUmColumn();
            showQuantityColumn = !getFlag().isReplaceQuantity();
            showPriceColumn = getFlag().isShowUPColumn();
            showTaxColumn = getFlag().isShowTaxColumn();
            showDNAmountColumn = getFlag().isShowDeliveryNoteAmount();
            showGstRow = getFlag().isShowGstTaxRates();
        }

        // Two formats are built. General precision is used for line values, taxes and subtotals;
        // total precision is used for the grand total and drops to 0 decimals when
        // totalWithoutDecimals is on. With 2 decimals, 1234.5 prints as 1234.50 in general and as
        // 1235 for a rounded total, before grouping.
        int generalPrecision = getFlag() == null ? 2 : getFlag().getDecimals();
        NumberFormat nfGeneral = NumberFormat.getInstance();
        nfGeneral.setMinimumFractionDigits(generalPrecision);
        nfGeneral.setMaximumFractionDigits(generalPrecision);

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
        // GST column labels. SGST is printed as UTGST when the company's state is a union
        // territory according to State.isUnionTerritory. Without GST, a single configured tax
        // label is used instead.
        if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null) {
            params.put("detail_cgst", "CGST");
            String sgst = "SGST";
            if (companyDetails.getState() != null && State.isUnionTerritory(companyDetails.getState().getState())) {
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
        params.put("detail_amount", "Amount");
        params.put("show_ship_to", flag.isShowAddress());

        params.put("show_um_column", showUmColumn);
        params.put("show_price_column", showPriceColumn);
        params.put("show_quantity_column", showQuantityColumn);

        params.put("show_tax_column", showTaxColumn);

        params.put("same_state", sameState);
        params.put("multi_currency", false);

        params.put("title_billing_pan", "");

        Map<BigDecimal, Gstr1ReportRow> map = null;

        // GST rate summary: hidden when there is exactly one product, saved or unsaved. Otherwise
        // it is built from getGstr1ReportRows and shown only if some rate group has a positive
        // quantity.
        if (showGstRow) {
            if (estimateProducts != null && estimateProducts.size() == 1) {
                params.put("show_gst_row", false);
            } else if (lazyProducts != null && lazyProducts.size() == 1) {
                params.put("show_gst_row", false);
            } else {
                map = getGstr1ReportRows();
                if (map != null && !map.isEmpty()) {
                    boolean single = false;

                    // single becomes true at the first group whose quantity is above zero.
                    for (BigDecimal rate : map.keySet()) {
                        Gstr1ReportRow row = map.get(rate);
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

                        // Rates are sorted in ascending order so that the nth line of every
                        // newline-joined string belongs to the same rate. For example, groups at 5
                        // and 18 give a tax column of "@5%" then "@18%", and each amount column
                        // follows that order.
                        SortedSet<BigDecimal> keys = new TreeSet<>(map.keySet());
                        for (BigDecimal rate : keys) {
                            BigDecimal valueCGst = BigDecimal.ZERO;
                            BigDecimal valueSGst = BigDecimal.ZERO;
                            BigDecimal valueIGst = BigDecimal.ZERO;
                            Gstr1ReportRow row = map.get(rate);

                            // Same state: each half is the group's tax divided by two and rounded
                            // half-up, so 27.25 gives 13.63 for each. Otherwise the whole tax is
                            // IGST.
                            if (sameState) {
                                valueCGst = row.taxValue.divide(two, 2, RoundingMode.HALF_UP);
                                valueSGst = row.taxValue.divide(two, 2, RoundingMode.HALF_UP);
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
                            // Rates print with no decimals, so 18.00 prints as 18. The one
                            // exception is a rate that rounds to 0.10, which prints in full as
                            // stored.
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
                            // The price column of the summary carries the group's taxable value,
                            // not its summed unit prices.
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

        // The grand CGST, SGST and IGST totals come from the same rate groups, reusing the map
        // when the summary already built it. Shipping tax is added to them later.
        BigDecimal cgstTotal = BigDecimal.ZERO;
        BigDecimal sgstTotal = BigDecimal.ZERO;
        BigDecimal igstTotal = BigDecimal.ZERO;

        if (map == null) {
            map = getGstr1ReportRows();
        }

        SortedSet<BigDecimal> keys = new TreeSet<>(map.keySet());
        for (BigDecimal rate : keys) {
            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;

            Gstr1ReportRow row = map.get(rate);

            // Halves here use plain division followed by rounding, which gives the same result as
            // divide with scale 2 and half-up rounding.
            if (sameState) {
                valueCGst = row.taxValue.divide(two).setScale(2, RoundingMode.HALF_UP);
                valueSGst = row.taxValue.divide(two).setScale(2, RoundingMode.HALF_UP);
                cgstTotal = cgstTotal.add(valueCGst);
                sgstTotal = sgstTotal.add(valueSGst);
            } else {
                valueIGst = row.taxValue;
                igstTotal = igstTotal.add(valueIGst);
            }
        }

        // A company taxation type of 1 hides the GST tax columns.
        hideGstTaxes = companyDetails.getTaxationType() != null && companyDetails.getTaxationType() == 1;
        params.put("hide_gst_taxes", hideGstTaxes);

        // Challans: the price and tax columns follow their own delivery-note flags. With GST, a
        // hidden tax column also hides the GST taxes and the cess column. Without GST, the price
        // and tax columns are turned off.
        if (type.equals(TYPE_CHALLAN)) {
            showPriceColumn = getFlag().isShowDnPrice();
            showTaxColumn = getFlag().isShowDnTax();
            params.put("show_dn_amount_column", showDNAmountColumn);
            params.put("show_price_column", showPriceColumn);
            if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null) {
                if (!hideGstTaxes && !showTaxColumn) {
                    params.put("hide_gst_taxes", true);
                    params.put("show_cess_column", false);
                } else if (!hideGstTaxes && showTaxColumn) {
                    params.put("show_cess_column", showCess);
                } else {
                    params.put("show_cess_column", false);
                }
            } else {
                params.put("show_price_column", false);
                params.put("show_tax_column", false);
            }

        } else {
            // Other types show the amount column, and the cess column follows showCess unless GST
            // taxes are hidden.
            params.put("show_dn_amount_column", true);

            if (hideGstTaxes) {
                params.put("show_cess_column", false);
            } else {
                params.put("show_cess_column", showCess);
            }
        }

        // Shows the currency code or the symbol, depending on the company setting; blank when
        // there is no currency.
        if (cd.getCurrency() != null) {
            if (cd.isShowCurrencyCode()) {
                params.put("currency_symbol", cd.getCurrency().getCurrencySymbol());
            } else {
                params.put("currency_symbol", cd.getCurrency().getSymbol());
            }
        } else {
            params.put("currency_symbol", "");
        }

        // The title comes from the flag's label for the type, capitalised. An unknown type leaves
        // title_txt_document unset.
        if (type.equals(TYPE_QUOTATION)) {
            params.put("title_txt_document", SBStringUtils.capitalize(flag.getEstimateLabel()));
        } else if (type.equals(TYPE_PROFORMA)) {
            params.put("title_txt_document", SBStringUtils.capitalize(flag.getProformaLabel()));
        } else if (type.equals(TYPE_CHALLAN)) {
            params.put("title_txt_document", SBStringUtils.capitalize(flag.getChallanLabel()));
        }

        // With document prefixes on, the number is prefix, then separator, then number: prefix
        // "QT", separator "/" and number 12 give "QT/12". The separator is added even when the
        // prefix is empty, giving "/12".
        if (number != null) {
            StringBuilder documentNumber = new StringBuilder();
            if (flag.isDocumentPrefix()) {
                if (numberPrefix != null && numberPrefix.length() > 0) {
                    documentNumber.append(numberPrefix);
                }
                if (flag.getPrefixSeparator() != null) {
                    documentNumber.append(flag.getPrefixSeparator());
                }
            }
            documentNumber.append(number);
            params.put("title_document_numbrer", documentNumber.toString());
        } else {
            params.put("title_document_numbrer", "");
        }
        params.put("title_txt_amount_due", "Amount Due");
        // Paid so far: for a new estimate carrying a pending estimatePayment, that link's amount;
        // otherwise the stored paid amount under the replaced id or this id. The amount-due value
        // is total minus paid only when isPaid is set, and the full total otherwise. Example:
        // total 1000, paid 400 and isPaid give 600; without isPaid, 1000.
        BigDecimal totalPaid = BigDecimal.ZERO;
        if (totalAll != null) {
            if (formerId == 0 && estimatePayment != null) {
                totalPaid = estimatePayment.getAmount().setScale(totalPrecision, RoundingMode.HALF_UP);
            } else {
                totalPaid = EstimatePayment.getPaidAmount(connectionSource, formerId != 0 ? formerId : id, totalPrecision);
            }
            // With totalWithoutDecimals, the total is rounded to whole units before the paid
            // amount is subtracted.
            BigDecimal localTotalAll = totalWithoutDecimals ? totalAll.setScale(totalPrecision, RoundingMode.HALF_UP) : totalAll;
            String amountDue = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfTotal.format(localTotalAll.subtract(totalPaid).setScale(totalPrecision, RoundingMode.HALF_UP)));
            String t = isPaid ? amountDue : SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfTotal.format(totalAll.setScale(totalPrecision, RoundingMode.HALF_UP)));
            params.put("title_amount_due", t);
        } else {
            params.put("title_amount_due", "");
        }
        params.put("showAmountDue", true);
        // Hiding amounts sets the label and the value to null and turns the amount-due block off.
        if (hideAmount) {
            params.put("title_amount_due", null);
            params.put("showAmountDue", false);
            params.put("title_txt_amount_due", null);
        }

        if (issueDate != null) {
            params.put("title_txt_document_date", "Date");
            // Uses the month-day-year format or the long format, chosen by the flag; the PO date
            // and valid-until date below use the same choice.
            String d = flag.isDocsDateFromat() ? Common.monthDayYearFormat.format(issueDate) : Common.longDateFormat.format(issueDate);
            params.put("title_document_date", d);
        } else {
            params.put("title_txt_document_date", "");
            params.put("title_document_date", "");
        }

        if (poDate != null) {
            String d = flag.isDocsDateFromat() ? Common.monthDayYearFormat.format(poDate) : Common.longDateFormat.format(poDate);
            params.put("title_txt_po_date", Estimate.poDateLabels[poDateLabel]);
            params.put("title_po_date", d);
        } else {
            params.put("title_txt_po_date", "");
            params.put("title_po_date", "");
        }

        // The valid-until date shows unless hideShippingDate is set; challans label it "Shipping
        // Date".
        if (validUntil != null && !hideShippingDate) {
            String d = flag.isDocsDateFromat() ? Common.monthDayYearFormat.format(validUntil) : Common.longDateFormat.format(validUntil);
            params.put("title_due_date", d);
            params.put("title_txt_due_date", type.equals(TYPE_CHALLAN) ? "Shipping Date" : "Valid Until");
        } else {
            params.put("title_due_date", "");
            params.put("title_txt_due_date", "");
        }

        if (poNumber != null && !poNumber.isEmpty()) {
            // Label index 0 takes the latest Flag's own PO label, with & escaped as &amp;. If
            // loading the flag throws, the error is logged and "P.O. Number" is used.
            if (poNumberLabel == 0) {
                try {
                    Flag flagLocal = Flag.findLatestFlag(Common.connection.getConnection());
                    String label = flagLocal.getPoNumberLabel() != null ? flagLocal.getPoNumberLabel().replaceAll("&", "&amp;") : flagLocal.getPoNumberLabel();
                    params.put("title_txt_po_number", label);
                } catch (Exception ex) {
                    Logger.getLogger(Estimate.class.getName()).log(Level.SEVERE, null, ex);
                    params.put("title_txt_po_number", "P.O. Number");
                }
            } else {
                params.put("title_txt_po_number", Estimate.poNumberLabels[poNumberLabel]);
            }

            StringBuilder pon = new StringBuilder();
            // A PO number longer than 40 characters gets a space after its tenth character; for
            // example, 45 characters print as 10 characters, a space, then the other 35.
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
            // Logo choice: the value "smart_edit_mode" is a marker, not a file. An unsaved
            // estimate (id 0 or less) without its own logo takes the company logo, or an empty
            // value when the marker was present. The chosen value is then written back to the logo
            // field, so calling this method changes the object.
            String logoLocal = getLogo();
            if (logoLocal != null && logoLocal.equals("smart_edit_mode")) {
                logo = "";
            }

            if (getId() <= 0 && (getLogo() == null || getLogo().isEmpty())) {
                logoLocal = (logoLocal != null && logoLocal.equals("smart_edit_mode")) ? "" : companyDetails.getLogo();
            }
            logo = logoLocal;

            // A path is passed only if the file exists under Common.logosPath; otherwise the value
            // is blank.
            if (logoLocal != null && !logoLocal.isEmpty() && new File(Common.logosPath + logoLocal).isFile()) {
                params.put("title_logo", Common.logosPath + logoLocal);
            } else {
                params.put("title_logo", "");
            }

            // The signature picture uses the same existence check.
            String sign = companyDetails.getSignaturePicture();
            if (sign != null && !sign.isEmpty() && new File(Common.logosPath + sign).isFile()) {
                params.put("bottom_signature_picture", Common.logosPath + sign);
            } else {
                params.put("bottom_signature_picture", "");
            }

            // The zip text starts with ", " and a label: "Postal Code " for Canada and the United
            // Kingdom, otherwise "PIN Code " or "Zip " depending on the flag. Zip 12345 with PIN
            // gives ", PIN Code 12345".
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

            // Ampersands are escaped to &amp; here, as in the other free-text fields sent to the
            // report.
            params.put("title_provider_company_name", companyDetails.getName().replace("&", "&amp;"));
            params.put("title_provider_address", address.replace("&", "&amp;"));
            params.put("title_provider_phone", companyDetails.getTelephone());
            params.put("title_provider_fax", "");
            params.put("title_provider_email", companyDetails.getEmail());
            params.put("title_provider_web", companyDetails.getWebsite());

            // Location line: the city, ", state", then " (code - TIN)" with whichever of the two
            // exist, then the zip text and ", country". City "C", state "S", code "07" and no TIN
            // give "C, S (07)" before the zip. A missing city leaves the line starting with ", ".
            StateEntity state = companyDetails.getState();
            if (state != null) {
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

                // When nothing came before the zip, every ", " is stripped from it, so the line
                // does not start with a comma.
                if (s.isEmpty()) {
                    zip = zip.replace(", ", "");
                }

                s += zip;

                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s += ", " + state.getCountry();
                }

                params.put("title_provider_location", s.replace("&", "&amp;"));
            }

            // Provider details: the company's free text, then the tax id, GSTIN, service tax
            // number and PAN, each on its own line when present, with labels taken from the
            // company's chosen options.
            String details = "";
            if (companyDetails.getDetails() != null && !companyDetails.getDetails().isEmpty()) {
                details = companyDetails.getDetails();
            }

            String taxIdLabel = "TIN";
            if (companyDetails.getTaxIdLabel() != null) {
                // taxIdLabel indexes CompanyDetails.taxIdLabelOptions directly, so it must be a
                // valid index.
                taxIdLabel = CompanyDetails.taxIdLabelOptions[companyDetails.getTaxIdLabel()];
            }

            if (companyDetails.getTin() != null && !companyDetails.getTin().isEmpty()) {
                details += (details.isEmpty()) ? taxIdLabel : "\n" + taxIdLabel;
                details += ": " + companyDetails.getTin();
            }

            if (companyDetails.getGstin() != null && !companyDetails.getGstin().isEmpty()) {
                details += (details.isEmpty()) ? "GSTIN: " : "\nGSTIN: ";
                details += companyDetails.getGstin();
            }

            String taxLabel = "Service Tax No";
            if (companyDetails.getTaxLabel() != null) {
                // taxLabel likewise indexes CompanyDetails.taxLabelOptions directly.
                taxLabel = CompanyDetails.taxLabelOptions[companyDetails.getTaxLabel()];
            }
            if (companyDetails.getStn() != null && !companyDetails.getStn().isEmpty()) {
                details += (details.isEmpty()) ? taxLabel + ": " : "\n" + taxLabel + ": ";
                details += companyDetails.getStn();
            }

            if (companyDetails.getPan() != null && !companyDetails.getPan().isEmpty()) {
                details += (details.isEmpty()) ? "PAN: " : "\nPAN: ";
                details += companyDetails.getPan();
            }

            params.put("title_provider_additional_details", details.replace("&", "&amp;"));

        } else {
            // Without company details, every provider field is blank.
            params.put("bottom_signature_picture", "");
            params.put("title_logo", "");
            params.put("title_provider_company_name", "");
            params.put("title_provider_address", "");
            params.put("title_provider_location", "");
            params.put("title_provider_phone", "");
            params.put("title_provider_fax", "");
            params.put("title_provider_email", "");
            params.put("title_provider_web", "");
        }

        if (TYPE_QUOTATION.equals(type)) {
            params.put("title_billing_title", "Quote to:");
        } else {
            params.put("title_billing_title", "Bill to:");
        }

        if (clientName != null) {
            params.put("title_billing_company_name", clientName.trim());
        } else {
            params.put("title_billing_company_name", "");
        }

        // The contact name appears on bill-to and ship-to only when the flag asks for it.
        if (flag.isShowContactName() && clientContact != null) {
            params.put("title_billing_contact_name", (clientContact.trim()).replace("&", "&amp;"));
        } else {
            params.put("title_billing_contact_name", "");
        }

        // Billing zip text, built by the same rules as the company's.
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

        if (clientBillingAddress != null && !clientBillingAddress.isEmpty()) {
            String shipAddress = clientBillingAddress.trim();
            // The trimmed address goes through Utils.formatAddress with 8 before & is escaped.
            shipAddress = Utils.formatAddress(shipAddress, 8);
            params.put("title_billing_address", shipAddress.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_address", "");
        }

        if (clientTelephone != null) {
            params.put("title_billing_phone", clientTelephone.trim());
        } else {
            params.put("title_billing_phone", "");
        }

        params.put("title_billing_fax", "");
        params.put("title_billing_web", "");
        params.put("title_billing_location", "");

        // The billing location and client details need a client. The location line follows the
        // same pattern as the company's and uses the estimate's billing state.
        if (client != null) {
            StateEntity state = this.getClientBillingState();
            if (state != null) {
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

            String details = "";

            StringBuilder sp = new StringBuilder();

            // Place-of-supply line for non-SEZ clients: the state code, or the name when there is
            // no code, then the TIN in parentheses; code "XY" and TIN "12" give "Place of Supply:
            // XY (12)". A state named "Outside India" prints as that text. SEZ clients get
            // "Supplies made to SEZ", followed by ": " and the same state text unless the supply
            // state is missing or outside India.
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
                        sp.append(" (").append(supplyState.getTin()).append(")");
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
                        sp.append(" (").append(supplyState.getTin()).append(")");
                    } else if (supplyState.getTin() != null) {
                        sp.append(supplyState.getTin());
                    }
                }
            }

            details = sp.toString();

            // The client's public details follow on a new line when present.
            if (client.getDetailsPublic() != null && !client.getDetailsPublic().isEmpty()) {
                details = details + (details.isEmpty() ? client.getDetailsPublic() : "\n" + client.getDetailsPublic());
            }

            // Tax identifiers go on one line joined by ", " in the order VAT, PAN, TIN, GSTIN, and
            // the project goes on its own line. The whole block follows the earlier details on a
            // new line.
            StringBuilder sb = new StringBuilder();
            boolean vatExists = false;
            if (client.getVatNumber() != null && !client.getVatNumber().isEmpty()) {
                vatExists = true;
                sb.append("VAT no ").append(client.getVatNumber());
            }

            boolean panExists = false;
            if (client.getPan() != null && !client.getPan().isEmpty()) {
                if (vatExists) {
                    sb.append(", ");
                }
                sb.append("PAN no ").append(client.getPan());
                panExists = true;
            }

            boolean tinExists = false;
            if (client.getTin() != null && !client.getTin().isEmpty()) {
                if (vatExists || panExists) {
                    sb.append(", ");
                }
                sb.append("TIN: ").append(client.getTin());
                tinExists = true;
            }

            if (client.getGstin() != null && !client.getGstin().isEmpty()) {
                if (vatExists || panExists || tinExists) {
                    sb.append(", ");
                }
                sb.append("GSTIN: ").append(client.getGstin());
            }
            
            if (project != null && !"".equals(project)) {
                if (!sb.toString().isEmpty()) {
                    sb.append("\n");
                }
                sb.append("Project: ").append(project);
            }

            if (!sb.toString().isEmpty()) {
                details = details + (!details.isEmpty() ? "\n" : "") + sb.toString();
            }

            params.put("title_client_additional_details", details.replace("&", "&amp;"));
        }

        // Ship-to name: the estimate's shipping name, else the client's shipping name, else the
        // client name; blank values count as missing. The client must be set here.
        String shippingClientName = (clientShippingName != null && !clientShippingName.trim().isEmpty()) ? clientShippingName
                : ((client.getShippingName() != null && !client.getShippingName().trim().isEmpty()) ? client.getShippingName() : clientName);
        if (shippingClientName != null) {
            params.put("title_shipping_company_name", shippingClientName.trim().replace("&", "&amp;"));
        } else {
            params.put("title_shipping_company_name", "");
        }

        if (flag.isShowContactName() && clientContact != null) {
            params.put("title_shipping_contact_name", (clientContact.trim()).replace("&", "&amp;"));
        } else {
            params.put("title_shipping_contact_name", "");
        }

        // The shipping zip and location repeat the billing rules using the shipping fields; the
        // phone is the same client telephone.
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

        if (clientTelephone != null) {
            params.put("title_shipping_phone", clientTelephone.trim());
        } else {
            params.put("title_shipping_phone", "");
        }

        params.put("title_shipping_fax", "");
        params.put("title_shipping_web", "");
        params.put("title_shipping_location", "");

        if (client != null) {
            StateEntity state = this.getClientShippingState();
            if (state != null) {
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

        // Icons are chosen by color: color "blue" gives ./images/icons/blue-1.png for the address,
        // and so on for the other icons.
        String iColor = "./images/icons/" + getColorText();
        params.put("icon_address", iColor + "-1.png");
        params.put("icon_web", iColor + "-2.png");
        params.put("icon_phone", iColor + "-4.png");
        params.put("icon_mail", iColor + "-5.png");
        params.put("icon_details", iColor + "-6.png");
        params.put("icon_contact", iColor + "-7.png");

        // With GST, the subtotal label appears only if the flag shows the total before tax;
        // without GST it is "Subtotal".
        if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null) {
            if (this.flag.isShowTotalBeforeTax()) {
                params.put("bottom_txt_subtotal", "Total before tax");
            } else {
                params.put("bottom_txt_subtotal", "");
            }
        } else {
            params.put("bottom_txt_subtotal", "Subtotal");
        }

        params.put("color_txt", getColorText());

        params.put("bottom_txt_signature", showSignature ? "Authorized Signatory" : "");

        params.put("pay_link", "");
        if (this.flag.getClientNoteLabel() != null && !"".equals(this.flag.getClientNoteLabel())) {
            params.put("bottom_notes_label", this.flag.getClientNoteLabel());
        } else {
            params.put("bottom_notes_label", "NOTE");
        }

        if (estimateNotes != null) {
            params.put("bottom_notes", estimateNotes);
        } else {
            params.put("bottom_notes", "");
        }

        params.put("bottom_conditions", "");
        params.put("bottom_txt_total_document", "Total Amount");
        // The subtotal is totalNoTax at general precision, under the same GST rule. It may be
        // blanked later when there are no tax lines.
        if (totalNoTax != null) {
            if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null) {
                if (this.flag.isShowTotalBeforeTax()) {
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

        // Tax and discount lines for the totals block. The LinkedHashMap keeps insertion order,
        // and replacing a value keeps the key's position, so the placeholders put first fix the
        // order: Discount, Total After Discount, the total tax line, the cess line. Unused
        // placeholders are removed later. Per-tax keys "name (pct%)" follow them, and taxKeys
        // remembers those keys so the GST path can fold them into one total.
        if (totalTax != null) {
            // dp stays zero in this method, so each term that subtracts dp/100 of a value leaves
            // the value unchanged.
            BigDecimal dp = BigDecimal.ZERO;
            LinkedHashMap<String, BigDecimal> taxes = new LinkedHashMap<>();
            Set<String> taxKeys = new HashSet<>();

            taxes.put("Discount", BigDecimal.ZERO);
            String totalAfterDiscount = "Total After Discount";

            if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null) {
                taxes.put(totalAfterDiscount, BigDecimal.ZERO);
                if (reverseCharges) {
                    taxes.put("Tax Under Reverse Charge", BigDecimal.ZERO);
                } else {
                    taxes.put("Total Tax Amount", BigDecimal.ZERO);
                }
                taxes.put("Total Cess Amount", BigDecimal.ZERO);
            }

            BigDecimal discountAmountTotal = BigDecimal.ZERO;
            BigDecimal discountAmount = BigDecimal.ZERO;

            // Unit check for the quantity total: -1 before the first product, 1 while every unit
            // so far matches the first one, and 0 once one differs, after which it stays 0. Units
            // "kg", "kg" end at 1; "kg", "pcs" end at 0. The total quantity shows only at 1.
            int compare = -1;
            BigDecimal qtyItems = BigDecimal.ZERO;
            String previousUom = null;

            BigDecimal cessGstTotal = BigDecimal.ZERO;
            if (estimateProducts != null) {
                for (EstimateProductEntity invEntity : estimateProducts) {
                    qtyItems = qtyItems.add(invEntity.getQuantity());

                    if (compare != 0) {
                        if (compare == -1) {
                            previousUom = invEntity.getMeasuringUnit();
                            compare = 1;
                        } else {
                            if (isSameString(previousUom, invEntity.getMeasuringUnit())) {
                                compare = 1;
                            } else {
                                compare = 0;
                            }
                        }
                    }

                    // Cess is summed unrounded as pct/100 × taxable value, and rounded once after
                    // the loop.
                    if (showCess && invEntity.getCessPercentage() != null) {
                        BigDecimal cessAmount = invEntity.getCessPercentage().divide(hundred).multiply(invEntity.getTotalNoTax());
                        cessGstTotal = cessGstTotal.add(cessAmount);
                    }

                    // The discount amount is pct/100 × price × quantity, with discountAll taking
                    // priority unless the product uses its inline discount: 10% on price 50 × 4
                    // gives 20.
                    if (discountAll != null && !invEntity.isUseInlineDiscount()) {
                        discountAmount = discountAll.divide(hundred).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                    } else {
                        discountAmount = invEntity.getDiscountPercentage().divide(hundred).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                    }

                    discountAmountTotal = discountAmountTotal.add(discountAmount);

                    TaxEntity t = invEntity.getTax();
                    // Products with the default tax still add to the quantity, cess and discount,
                    // but add no tax line.
                    if (t.getId() == Common.defaultTax.getId()) {
                        continue;
                    }

                    // Composed tax: each component's share c comes from Tax.computeTaxValue on a
                    // running base that starts at the taxable value. With explicit order the base
                    // shrinks by c after each component; with tax on taxable value it grows by c;
                    // otherwise every component uses the same base. Each share accumulates under
                    // its "name (pct%)" key. An exception is printed, and the product's composed
                    // lines stop at that point.
                    if (t.getType().equals("composed")) {
                        try {
                            BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(hundred).multiply(invEntity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(), t.getId());
                            taxValue = value;
                            for (TaxEntity taxEntity : combined) {
                                BigDecimal calculatedTax = Tax.computeTaxValue(taxValue, taxEntity.getTaxPercentage());
                                BigDecimal auxValue = BigDecimal.ZERO;
                                if (t.isExplicitOrder()) {
                                    auxValue = taxValue.subtract(calculatedTax);
                                    taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                    taxValue = auxValue;

                                } else if (t.isTaxOnTaxableValue()) {
                                    auxValue = taxValue.add(calculatedTax);
                                    taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                    taxValue = auxValue;
                                } else {
                                    auxValue = taxValue.subtract(calculatedTax);
                                    taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                }

                                // Products with the same tax name and percentage add into one
                                // line.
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
                        // Plain tax: one line per name and rate.
                        BigDecimal val = taxes.get(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                        BigDecimal calculatedTax = BigDecimal.ZERO;
                        BigDecimal taxToAdd = BigDecimal.ZERO;
                        BigDecimal valueBeforeTax = invEntity.getTotalNoTax();
                        // With cess shown and the keralaCess option on, the base is first grossed
                        // up by the cess: 1000 at 1% cess becomes 1010.
                        if (showCess && keralaCess && invEntity.getCessPercentage() != null) {
                            valueBeforeTax = valueBeforeTax.multiply(hundred.add(invEntity.getCessPercentage())).divide(hundred);
                        }

                        // Split CGST mode within one state: the rate is halved and rounded, the
                        // half tax is rounded to 2 places, and then doubled. 333.33 at 5% gives
                        // 2.50%, then 8.33325, rounded to 8.33, so 16.66.
                        if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null
                                && flag.isSplitCalcCgst() && sameState && !flag.isInclusiveTax()) {
                            BigDecimal percentCGst = t.getTaxPercentage().divide(two).setScale(2, RoundingMode.HALF_UP);
                            BigDecimal valueCGst = valueBeforeTax.multiply(percentCGst).divide(hundred, 2, RoundingMode.HALF_UP);
                            taxToAdd = valueCGst.add(valueCGst);
                        } else {
                            // Otherwise the full tax comes from Tax.computeTaxValue, rounded to 2
                            // places in GST mode unless split CGST with exclusive prices is on.
                            calculatedTax = Tax.computeTaxValue(valueBeforeTax, t.getTaxPercentage());
                            taxToAdd = calculatedTax.subtract(dp.divide(hundred).multiply(calculatedTax));
                            if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null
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
                        // Any other tax type: components are loaded with Tax.loadComponentTaxes.
                        // The first one applies to the taxable value, and each later one applies
                        // to the running tax, which grows by its share. 1000 with 10% then 2%
                        // gives 100, then 2 on that 100, for a running 102. An empty component
                        // list throws at index 0; the exception is printed and nothing is added.
                        try {
                            BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(hundred).multiply(invEntity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.loadComponentTaxes(Common.connection.getConnection(), t.getId());

                            taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(hundred);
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

                            for (int i = 1; i < combined.size(); i++) {
                                taxEntity = combined.get(i);
                                BigDecimal tv = taxValue.multiply(taxEntity.getTaxPercentage()).divide(hundred);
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
                }
            } else {

                // Unsaved products get the same treatment, except that the plain-tax branch does
                // not gross the base up for cess.
                if (lazyProducts != null) {
                    for (EstimateProduct invEntity : lazyProducts) {
                        qtyItems = qtyItems.add(invEntity.getQuantity());

                        if (compare != 0) {
                            if (compare == -1) {
                                previousUom = invEntity.getMeasuringUnit();
                                compare = 1;
                            } else {
                                if (isSameString(previousUom, invEntity.getMeasuringUnit())) {
                                    compare = 1;
                                } else {
                                    compare = 0;
                                }
                            }
                        }

                        if (showCess && invEntity.getCessPercentage() != null) {
                            BigDecimal cessAmount = invEntity.getCessPercentage().divide(hundred).multiply(invEntity.getTotalNoTax());
                            cessGstTotal = cessGstTotal.add(cessAmount);
                        }

                        if (discountAll != null && !invEntity.isUseInlineDiscount()) {
                            discountAmount = discountAll.divide(hundred).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                        } else {
                            discountAmount = invEntity.getDiscountPercentage().divide(hundred).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                        }
                        discountAmountTotal = discountAmountTotal.add(discountAmount);

                        TaxEntity t = invEntity.getTax();
                        if (t.getId() == Common.defaultTax.getId()) {
                            continue;
                        }

                        if (t.getType().equals("composed")) {
                            try {
                                BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(hundred).multiply(invEntity.getTotalNoTax()));
                                BigDecimal taxValue = BigDecimal.ZERO;
                                List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(), t.getId());
                                taxValue = value;
                                for (TaxEntity taxEntity : combined) {
                                    BigDecimal calculatedTax = Tax.computeTaxValue(taxValue, taxEntity.getTaxPercentage());
                                    BigDecimal auxValue = BigDecimal.ZERO;
                                    if (t.isExplicitOrder()) {
                                        auxValue = taxValue.subtract(calculatedTax);
                                        taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                        taxValue = auxValue;

                                    } else if (t.isTaxOnTaxableValue()) {
                                        auxValue = taxValue.add(calculatedTax);
                                        taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                        taxValue = auxValue;
                                    } else {
                                        auxValue = taxValue.subtract(calculatedTax);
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
                            if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null
                                    && flag.isSplitCalcCgst() && sameState && !flag.isInclusiveTax()) {
                                BigDecimal percentCGst = t.getTaxPercentage().divide(two).setScale(2, RoundingMode.HALF_UP);
                                BigDecimal valueCGst = invEntity.getTotalNoTax().multiply(percentCGst).divide(hundred, 2, RoundingMode.HALF_UP);
                                taxToAdd = valueCGst.add(valueCGst);
                            } else {
                                calculatedTax = Tax.computeTaxValue(invEntity.getTotalNoTax(), t.getTaxPercentage());
                                taxToAdd = calculatedTax.subtract(dp.divide(hundred).multiply(calculatedTax));
                                if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null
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
                            try {
                                BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(hundred).multiply(invEntity.getTotalNoTax()));
                                BigDecimal taxValue = BigDecimal.ZERO;
                                List<TaxEntity> combined = Tax.loadComponentTaxes(Common.connection.getConnection(), t.getId());

                                taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(hundred);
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

                                for (int i = 1; i < combined.size(); i++) {
                                    taxEntity = combined.get(i);
                                    BigDecimal tv = taxValue.multiply(taxEntity.getTaxPercentage()).divide(hundred);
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
                    }
                }
            }

            // The total quantity is the plain sum and is shown only when all units matched.
            params.put("total_qty", qtyItems.toString());
            params.put("show_qty_total", compare == 1);

            // A non-zero discount replaces the placeholder, rounded to the flag's decimals; with
            // GST, Total After Discount is totalNoTax minus that discount. A zero discount removes
            // both lines.
            if (discountAmountTotal.compareTo(BigDecimal.ZERO) != 0) {
                taxes.put("Discount", discountAmountTotal.setScale(getFlag().getDecimals(), RoundingMode.HALF_UP));
                if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null) {
                    taxes.put(totalAfterDiscount, this.totalNoTax.subtract(discountAmountTotal).setScale(2, RoundingMode.HALF_UP));
                }
            } else {
                taxes.remove("Discount");
                taxes.remove(totalAfterDiscount);
            }
            // Written whether or not there is a discount, at 2 places; totalNoTax must be set.
            params.put("total_before_tax", this.totalNoTax.subtract(discountAmountTotal).setScale(2, RoundingMode.HALF_UP).toString());
            
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            BigDecimal shipTotalAmount = BigDecimal.ZERO;
            
            // Shipping uses the flag's price and label. With GST it becomes its own row, with its
            // tax split like the products' taxes; without GST it is one more untaxed line in the
            // totals block.
            if (showShipping) {
                String shippingLabel = getFlag().getShippingLabel();
                BigDecimal shipPrice = BigDecimal.ZERO;
                if (getFlag().getShippingPrice() != null) {
                    shipPrice = getFlag().getShippingPrice();
                }
                
                if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null) {
                    params.put("show_shipping_row", true);
                    params.put("shipping_row_label", shippingLabel);
                    params.put("shipping_row_price", shipPrice.setScale(2, RoundingMode.HALF_UP).toString());
                    
                    BigDecimal shipTaxPercent = BigDecimal.ZERO;
                    StringBuilder rateSb = new StringBuilder();
                    rateSb.append("@");
                    // The shipping rate prints like the summary rates, so 18.00 shows as "@18%".
                    // With no shipping tax the rate prints as "@0%" and the tax stays zero.
                    if (shippingTax != null) {
                        shipTaxPercent = shippingTax.getTaxPercentage();
                        if (shipTaxPercent.setScale(2, RoundingMode.HALF_UP).compareTo(new BigDecimal("0.1")) != 0) {
                            rateSb.append(shipTaxPercent.setScale(0, RoundingMode.HALF_UP).toString());
                        } else {
                            rateSb.append(shipTaxPercent.toString());
                        }

                        // Inclusive prices are split into price × 100 / (100 + pct) as the base
                        // and price × pct / (100 + pct) as the tax, both at 10 places. 118 at 18%
                        // gives 100 and 18.
                        if (flag.isInclusiveTax()) {
                            BigDecimal valueExclusiveTax = shipPrice.multiply(hundred).divide(hundred.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                            shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(hundred.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                            shipPrice = valueExclusiveTax;
                            params.put("shipping_row_price", shipPrice.setScale(2, RoundingMode.HALF_UP).toString());
                            
                        } else {
                            // Exclusive prices: the tax is price × pct / 100, so 100 at 18% gives
                            // 18.
                            shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(hundred);
                        }
                        
                    } else {
                        rateSb.append("0");
                    }
                    rateSb.append("%");
                    
                    params.put("ship_row_rate", rateSb.toString());

                    // Same rounding rule as the product taxes.
                    if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                        shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
                    }

                    BigDecimal valueCGst = BigDecimal.ZERO;
                    BigDecimal valueSGst = BigDecimal.ZERO;
                    BigDecimal valueIGst = BigDecimal.ZERO;

                    // Within one state each half is rounded. In split mode with exclusive prices,
                    // the shipping tax becomes the sum of those halves, so 0.25 becomes 0.13 +
                    // 0.13 = 0.26. The halves also feed the grand CGST and SGST totals.
                    if (sameState) {
                        valueCGst = shipTaxValue.divide(two).setScale(2, RoundingMode.HALF_UP);
                        valueSGst = shipTaxValue.divide(two).setScale(2, RoundingMode.HALF_UP);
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
                    
                    // The row amount is price plus tax, or the price alone under reverse charge.
                    shipTotalAmount = shipPrice.add(reverseCharges ? BigDecimal.ZERO : shipTaxValue).setScale(2, RoundingMode.HALF_UP);

                    params.put("shipping_row_amount", shipTotalAmount.toString());
                    
                } else {
                    params.put("show_shipping_row", false);
                    taxes.put(shippingLabel, shipPrice);
                }
            } else {
                params.put("show_shipping_row", false);
            }

            // The grand GST totals include shipping and print at general precision.
            params.put("cgst_total", cgstTotal.setScale(generalPrecision, RoundingMode.HALF_UP).toString());
            params.put("sgst_total", sgstTotal.setScale(generalPrecision, RoundingMode.HALF_UP).toString());
            params.put("igst_total", igstTotal.setScale(generalPrecision, RoundingMode.HALF_UP).toString());

            cessGstTotal = cessGstTotal.setScale(2, RoundingMode.HALF_UP);
            
            // Extra discount line: discount% of totalNoTax plus totalTax, multiplied by -1 and
            // then negated, so a positive amount is stored; 5% of 1180 gives 59. Any non-null
            // discount adds the line, zero included. A null discount throws here, and the empty
            // catch leaves the line out.
            try {
                BigDecimal discountValue = discount.divide(hundred); // apply discount on tax included
                discountValue = discountValue.multiply(totalTax.add(totalNoTax)).multiply(new BigDecimal(-1));
                taxes.put("Extra Discount (" + discount + "%)", discountValue.negate());
            } catch (Exception e) {
            }

            // With GST, the per-tax lines collapse into one total that also includes the shipping
            // tax. That total shows only when it is positive and the flag asks for the total tax,
            // labelled according to reverse charge; otherwise its placeholder is removed.
            if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null) {
                BigDecimal ttax = shipTaxValue;
                for (String key : taxKeys) {
                    BigDecimal t = taxes.get(key);
                    ttax = ttax.add(t);
                    taxes.remove(key);
                }

                if (ttax.compareTo(BigDecimal.ZERO) == 1 && this.flag.isShowTotalTax()) {
                    String totalTaxString = ttax.setScale(generalPrecision, RoundingMode.HALF_UP).toPlainString();

                    if (reverseCharges) {
                        taxes.put("Tax Under Reverse Charge", ttax);
                    } else {
                        taxes.put("Total Tax Amount", ttax);
                    }
                } else {
                    if (reverseCharges) {
                        taxes.remove("Tax Under Reverse Charge");
                    } else {
                        taxes.remove("Total Tax Amount");
                    }
                }

                // The cess total line follows the same rule.
                if (cessGstTotal.compareTo(BigDecimal.ZERO) == 1 && this.flag.isShowTotalTax()) {
                    taxes.put("Total Cess Amount", cessGstTotal);
                } else {
                    taxes.remove("Total Cess Amount");
                }
            }

            // Names and values become two newline-joined strings whose lines pair up by position.
            // Discount lines get a "(-) " prefix, and each value is rounded to general precision
            // and grouped.
            StringBuilder sbTaxes = new StringBuilder();
            StringBuilder sbValues = new StringBuilder();
            for (String key : taxes.keySet()) {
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
                    sbValues.append(SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(taxes.get(key).setScale(generalPrecision, RoundingMode.HALF_UP))));
                }
            }

            // Rounded-off line: the whole-unit total minus the total at general precision. 1234.56
            // gives 1235 − 1234.56 = 0.44; 1234.40 gives −0.40, printed as "(-) 0.40".
            if (totalWithoutDecimals) {
                BigDecimal totalRounded = totalAll.setScale(totalPrecision, RoundingMode.HALF_UP);
                BigDecimal totalGeneral = totalAll.setScale(generalPrecision, RoundingMode.HALF_UP);
                BigDecimal roundedOffValue = totalRounded.subtract(totalGeneral).setScale(generalPrecision, RoundingMode.HALF_UP);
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
            // Advance: for an unsaved new estimate with an advance payment, that payment's amount;
            // otherwise the stored advance under the replaced id or this id. The line shows only
            // when the advance is positive.
            BigDecimal advance;
            if (formerId == 0 && this.id == 0 && payment != null && payment.isAdvance()) {
                advance = payment.getAmount().setScale(generalPrecision, RoundingMode.HALF_UP);
            } else {
                advance = EstimatePayment.getAdvancePaidAmount(connectionSource, formerId != 0 ? formerId : this.id, generalPrecision);
            }
            if (advance.compareTo(BigDecimal.ZERO) == 1) {
                String advancePayment = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(advance));
                params.put("bottom_advance_payment_txt", "Advance Payment");
                params.put("bottom_advance_payment", "(-) " + advancePayment);
            } else {
                params.put("bottom_advance_payment_txt", null);
            }

            // Amount received reuses totalPaid from the amount-due step and shows only if the flag
            // asks for it and the amount is positive.
            if (this.flag.isShowNetReceived() && totalPaid.compareTo(BigDecimal.ZERO) > 0) {
                String amountReceived = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(totalPaid));
                params.put("bottom_amount_received_txt", "Amount Received");
                params.put("bottom_amount_received", "(-) " + amountReceived);
            } else {
                params.put("bottom_amount_received_txt", null);
            }

            params.put("bottom_txt_total_tax", sbTaxes.toString());
            // When there are no tax lines, the subtotal is blanked too; with GST this happens only
            // when the total before tax is not shown.
            if ("true".equals(Common.config.getFlag("gst_activated")) && gstType != null) {
                if (sbTaxes.toString().isEmpty() && !this.flag.isShowTotalBeforeTax()) {
                    params.put("bottom_txt_subtotal", "");
                    params.put("bottom_subtotal", "");
                }
            } else {
                if (sbTaxes.toString().isEmpty()) {
                    params.put("bottom_txt_subtotal", "");
                    params.put("bottom_subtotal", "");
                }
            }

            params.put("bottom_tax", sbValues.toString());
        }

        // amount_total is plain text at general precision, while bottom_total_document is
        // formatted at total precision.
        if (this.totalAll != null) {
            params.put("amount_total", totalAll.setScale(generalPrecision, RoundingMode.HALF_UP).toString());
            String t = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfTotal.format(this.totalAll.setScale(totalPrecision, RoundingMode.HALF_UP)));
            params.put("bottom_total_document", t);

            if (totalInWords) {
                // Words use at most 2 decimals, so a total precision of 3 still gives words for a
                // 2-place amount. The company currency must be set here.
                int wordPrecision = totalPrecision > 2 ? 2 : totalPrecision;
                String total = totalAll.setScale(wordPrecision, RoundingMode.HALF_UP).toPlainString();
                params.put("bottom_string_total_document", SBStringUtils.toCurrencyWords(getFlag().isIndianFormat(), total, cd.getCurrency().getCurrencySymbol(), totalWithoutDecimals));
            } else {
                params.put("bottom_string_total_document", "");
            }
        } else {
            params.put("bottom_total_document", "");
            params.put("amount_total", "");
            params.put("bottom_string_total_document", "");
        }

        // With GST, the subtotal, the tax lines and the rounded-off line are merged into the
        // subtotal pair, each block starting on a new line, so the report shows them as one
        // column. The tax and rounded-off keys keep their own values as well.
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

            // The rounded-off value is put only when it is shown, so both objects are checked
            // before casting.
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

        // The challan overrides come last so they win: the unit and quantity columns are forced on
        // and the amount due is hidden.
        if (getType().equals(TYPE_CHALLAN)) {
            params.put("show_um_column", true);
            params.put("show_quantity_column", true);
            params.put("title_amount_due", null);
            params.put("showAmountDue", false);
            params.put("is_challan", true);
            params.put("title_txt_amount_due", null);
        }

        // Transport labels are turned off for every estimate.
        params.put("show_transport_labels", false);
        params.put("transport_labels_provided", false);

        return params;
    }

    /**
     * Groups the products by tax rate, summing their values, taxes and quantities.
     */
    public Map<BigDecimal, Gstr1ReportRow> getGstr1ReportRows() {
        // Rate groups are keyed by the tax percentage BigDecimal. HashMap uses equals, which
        // compares scale, so 18 and 18.00 would form separate groups. Products come from
        // estimateProducts when it is non-null, otherwise from lazyProducts.
        Map<BigDecimal, Gstr1ReportRow> map = new HashMap<>();

        boolean sameState = isSameState();

        if (estimateProducts != null) {
            for (EstimateProductEntity product : estimateProducts) {
                Gstr1ReportRow row = map.get(product.getTax().getTaxPercentage());
                if (row != null) {
                    // Adding to a group: value sums the rounded taxable values, and total sums
                    // value plus tax, or value alone under reverse charge. taxValue, quantity and
                    // unit price sum the same way, and cess is reset to zero. Products of 100 (tax
                    // 18) and 50 (tax 9) at 18% give value 150, tax 27 and total 177.
                    row.value = row.value.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    row.cess = BigDecimal.ZERO;
                    BigDecimal taxValue = product.getTotalTax();
                    // Split mode with exclusive prices in one state rounds the half and doubles
                    // it, so 18.25 becomes 9.13 × 2 = 18.26. Across states in that mode the tax
                    // stays unrounded; in every other case it is rounded to 2 places.
                    if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                        if (sameState) {
                            BigDecimal valueCGst = taxValue.divide(two).setScale(2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        }
                    } else {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                    if (reverseCharges) {
                        row.total = row.total.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    } else {
                        row.total = row.total.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue)).setScale(2, RoundingMode.HALF_UP);
                    }
                    row.taxValue = row.taxValue.add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    row.quantity = row.quantity.add(product.getQuantity());
                    row.price = row.price.add(product.getPrice().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);

                    map.put(product.getTax().getTaxPercentage(), row);
                } else {
                    // The first product at a rate starts the group with its own rounded values.
                    row = new Gstr1ReportRow();
                    row.rate = product.getTax().getTaxPercentage();
                    row.value = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    row.cess = BigDecimal.ZERO;
                    BigDecimal taxValue = product.getTotalTax();
                    if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                        if (sameState) {
                            BigDecimal valueCGst = taxValue.divide(two).setScale(2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        }
                    } else {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                    row.taxValue = taxValue;
                    if (reverseCharges) {
                        row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    } else {
                        row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    }
                    row.price = product.getPrice().setScale(2, RoundingMode.HALF_UP);
                    row.quantity = product.getQuantity();

                    map.put(product.getTax().getTaxPercentage(), row);
                }
            }

        } else if (lazyProducts != null) {
            // The same grouping for unsaved products.
            for (EstimateProduct product : lazyProducts) {
                Gstr1ReportRow row = map.get(product.getTax().getTaxPercentage());
                if (row != null) {
                    row.value = row.value.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    row.cess = BigDecimal.ZERO;
                    BigDecimal taxValue = product.getTotalTax();
                    if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                        if (sameState) {
                            BigDecimal valueCGst = taxValue.divide(two).setScale(2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        }
                    } else {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                    if (reverseCharges) {
                        row.total = row.total.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    } else {
                        row.total = row.total.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue)).setScale(2, RoundingMode.HALF_UP);
                    }
                    row.taxValue = row.taxValue.add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    row.quantity = row.quantity.add(product.getQuantity());
                    row.price = row.price.add(product.getPrice().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);

                    map.put(product.getTax().getTaxPercentage(), row);
                } else {
                    row = new Gstr1ReportRow();
                    row.rate = product.getTax().getTaxPercentage();
                    row.value = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    row.cess = BigDecimal.ZERO;
                    BigDecimal taxValue = product.getTotalTax();
                    if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                        if (sameState) {
                            // divide with scale 2 and half-up rounding gives the same halves as
                            // dividing first and rounding afterwards.
                            BigDecimal valueCGst = taxValue.divide(two, 2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        }
                    } else {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                    row.taxValue = taxValue;
                    if (reverseCharges) {
                        row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    } else {
                        row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    }
                    row.price = product.getPrice().setScale(2, RoundingMode.HALF_UP);
                    row.quantity = product.getQuantity();

                    map.put(product.getTax().getTaxPercentage(), row);
                }
            }
        }

        return map;
    }

    /**
     * Highest id among non-deleted estimates of the type; 0 when none match or on an error, whose
     * message goes to standard error.
     */
    public static int getMaxIdByType(String type) {
        int maxId = 0;
        try {
            Dao<EstimateEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
            GenericRawResults<String> rawResults = dao.queryRaw("SELECT MAX(id) FROM estimate WHERE deleted='n' AND type='"
                    + type + "'",
                    new RawRowMapper<String>() {
                @Override
                public String mapRow(String[] columnNames, String[] resultColumns) {
                    return resultColumns[0];
                }
            }, new String[0]);

            List<String> maxList = rawResults.getResults();
            if (maxList == null || maxList.isEmpty()) {
                return maxId;
            }
            maxId = maxList.get(0) != null ? Integer.parseInt(maxList.get(0)) : 0;
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }

        return maxId;
    }

    /**
     * Counts non-deleted estimates of every type whose valid-until date is today or earlier. With
     * year ending on, the scope is the current fiscal year, or the rows without a fiscal year when
     * no year date is set. Otherwise only issue dates within the last four months count. Errors
     * are printed and give 0.
     */
    public static int getOverdueQuotes() {
        int result = 0;
        try {
            Dao<EstimateEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
            Calendar calendar = Calendar.getInstance();
            Date today = calendar.getTime();

            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());

            StringBuilder query = new StringBuilder();
            query.append("SELECT id FROM estimate WHERE deleted='n' AND valid_until<='")
                    .append(SBConstants.shortDateFormat.format(today))
                    .append("' AND ");
            if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
                query.append("fiscal_year IS NULL");
            } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
                String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
                query.append("fiscal_year = '")
                        .append(currentFiscalYear)
                        .append("'");
            } else {
                // The calendar moves back four months only after today was read, so today stays
                // the upper bound.
                calendar.add(Calendar.MONTH, -4);
                Date startDate = calendar.getTime();
                query.append("issue_date BETWEEN '")
                        .append(SBConstants.shortDateFormat.format(startDate))
                        .append("' AND '")
                        .append(SBConstants.shortDateFormat.format(today))
                        .append("'");
            }
            GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), new String[0]);
            // The number of returned ids is the count.
            result = queryRaw != null ? result + queryRaw.getResults().size() : result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Total discount: each product's own percentage × price × quantity, ignoring discountAll, plus
     * the estimate discount applied to the amount after those line discounts, tax included. Line
     * discounts of 20, totalNoTax 1000, totalTax 180 and 5% give 5% of 1160 = 58, so 78 in all.
     * Without an estimate discount, the result is the line sum alone.
     */
    public BigDecimal getTotalDiscount() {
        BigDecimal discountAmount = BigDecimal.ZERO;
        BigDecimal discountAmountTotal = BigDecimal.ZERO;

        if (estimateProducts != null) {
            for (EstimateProductEntity invEntity : estimateProducts) {
                discountAmount = invEntity.getDiscountPercentage().divide(hundred).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                discountAmountTotal = discountAmountTotal.add(discountAmount);
            }
        } else {

            if (lazyProducts != null) {
                for (EstimateProduct invEntity : lazyProducts) {
                    discountAmount = invEntity.getDiscountPercentage().divide(hundred).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                    discountAmountTotal = discountAmountTotal.add(discountAmount);
                }
            }
        }

        if (discount != null) {
            BigDecimal discountValue = discount.divide(hundred);
            discountValue = discountValue.multiply(totalNoTax.subtract(discountAmountTotal).add(totalTax));
            discountValue = discountValue.add(discountAmountTotal);
            return discountValue;

        } else {
            return discountAmountTotal;
        }

    }

    /**
     * Line discounts only, with discountAll applied unless a product uses its inline discount;
     * there is no estimate-level discount.
     */
    public BigDecimal getTotalDiscountGst() {
        BigDecimal discountAmount = BigDecimal.ZERO;
        BigDecimal discountAmountTotal = BigDecimal.ZERO;

        if (estimateProducts != null) {
            for (EstimateProductEntity invEntity : estimateProducts) {
                if (discountAll != null && !invEntity.isUseInlineDiscount()) {
                    discountAmount = discountAll.divide(hundred).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                } else {
                    discountAmount = invEntity.getDiscountPercentage().divide(hundred).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                }
                discountAmountTotal = discountAmountTotal.add(discountAmount);
            }
        } else {

            if (lazyProducts != null) {
                for (EstimateProduct invEntity : lazyProducts) {
                    if (discountAll != null && !invEntity.isUseInlineDiscount()) {
                        discountAmount = discountAll.divide(hundred).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                    } else {
                        discountAmount = invEntity.getDiscountPercentage().divide(hundred).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                    }
                    discountAmountTotal = discountAmountTotal.add(discountAmount);
                }
            }
        }

        return discountAmountTotal;
    }

    /**
     * Returns the CGST, SGST, IGST and cess totals in that order, each rounded to 2 places. Only
     * saved products count, plus the shipping tax whenever shippingTax is set.
     */
    public BigDecimal[] getTaxesTotals() {
        BigDecimal[] taxes = new BigDecimal[4];

        BigDecimal totalCgst = BigDecimal.ZERO;
        BigDecimal totalSgst = BigDecimal.ZERO;
        BigDecimal totalIgst = BigDecimal.ZERO;
        BigDecimal totalCess = BigDecimal.ZERO;

        if (estimateProducts != null) {
            for (EstimateProductEntity product : estimateProducts) {
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal sgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                BigDecimal cess = BigDecimal.ZERO;

                BigDecimal taxValue = product.getTotalTax();
                // Same rounding and split rule as the print rows. Across states in split mode, the
                // unrounded tax goes to IGST and is rounded only in the total.
                if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                    taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                }

                if (BigDecimal.ZERO.compareTo(taxValue) < 0 && isSameState()) {
                    cgst = taxValue.divide(two).setScale(2, RoundingMode.HALF_UP);
                    sgst = taxValue.divide(two).setScale(2, RoundingMode.HALF_UP);
                } else if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                    igst = taxValue;
                }
                // Cess is pct/100 × taxable value and stays unrounded until the end.
                if (showCess && product.getCessPercentage() != null) {
                    cess = product.getCessPercentage().divide(hundred).multiply(product.getTotalNoTax());
                }

                totalCgst = totalCgst.add(cgst);
                totalSgst = totalSgst.add(sgst);
                totalIgst = totalIgst.add(igst);
                totalCess = totalCess.add(cess);
            }
        }

        // The shipping tax mirrors getJasperParams: inclusive prices split the tax out, exclusive
        // prices add pct/100 of the price, and the result is halved for the same state or taken as
        // IGST.
        if (shippingTax != null) {
            BigDecimal shipPrice = BigDecimal.ZERO;
            BigDecimal shipTaxValue = BigDecimal.ZERO;

            if (flag.getShippingPrice() != null) {
                shipPrice = getFlag().getShippingPrice();
            }

            BigDecimal shipTaxPercent = shippingTax.getTaxPercentage();

            if (flag.isInclusiveTax()) {
                BigDecimal valueExclusiveTax = shipPrice.multiply(hundred).divide(hundred.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(hundred.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                shipPrice = valueExclusiveTax;
            } else {
                shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(hundred);
            }

            if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }

            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;

            if (isSameState()) {
                valueCGst = shipTaxValue.divide(two).setScale(2, RoundingMode.HALF_UP);
                valueSGst = shipTaxValue.divide(two).setScale(2, RoundingMode.HALF_UP);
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
        taxes[3] = totalCess.setScale(2, RoundingMode.HALF_UP);

        return taxes;
    }

    @Override
    public String getDocumentTypeName() {
        return quotationTypeName;
    }

    /**
     * Proformas save to their own path; quotations and challans share the estimates path.
     */
    @Override
    public String getSaveFilePath() {
        if ("p".equals(type)) {
            return Common.config.getFlag("proformas_save_path");
        }

        return Common.config.getFlag("estimates_save_path");
    }

    @Override
    public void setSaveFilePath(String path) {
        if ("p".equals(type)) {
            Common.config.setFlag("proformas_save_path", path);
        } else {
            Common.config.setFlag("estimates_save_path", path);
        }
    }

    /**
     * Requires client to be set.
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

    /**
     * Requires pageSize to be set.
     */
    @Override
    public String getPageSizeText() {
        return this.pageSize.getFormat();
    }

    public Integer getFormerId() {
        return formerId;
    }

    public void setFormerId(Integer formerId) {
        this.formerId = formerId;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public EstimatePayment getEstimatePayment() {
        return estimatePayment;
    }

    public void setEstimatePayment(EstimatePayment estimatePayment) {
        this.estimatePayment = estimatePayment;
    }

    /**
     * Combines the same fields that equals compares, so equal estimates hash alike. Products,
     * transient fields such as formerId and payment, and several entity fields take no part.
     * Because getJasperParams can rewrite logo, the hash can change after printing.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + this.id;
        hash = 17 * hash + (this.number != null ? this.number.hashCode() : 0);
        hash = 17 * hash + (this.issueDate != null ? this.issueDate.hashCode() : 0);
        hash = 17 * hash + (this.validUntil != null ? this.validUntil.hashCode() : 0);
        hash = 17 * hash + (this.companyDetails != null ? this.companyDetails.hashCode() : 0);
        hash = 17 * hash + (this.client != null ? this.client.hashCode() : 0);
        hash = 17 * hash + (this.clientName != null ? this.clientName.hashCode() : 0);
        hash = 17 * hash + (this.clientCode != null ? this.clientCode.hashCode() : 0);
        hash = 17 * hash + (this.clientEmail != null ? this.clientEmail.hashCode() : 0);
        hash = 17 * hash + (this.clientTelephone != null ? this.clientTelephone.hashCode() : 0);
        hash = 17 * hash + (this.clientContact != null ? this.clientContact.hashCode() : 0);
        hash = 17 * hash + (this.clientBillingAddress != null ? this.clientBillingAddress.hashCode() : 0);
        hash = 17 * hash + (this.clientBillingZip != null ? this.clientBillingZip.hashCode() : 0);
        hash = 17 * hash + (this.clientBillingCity != null ? this.clientBillingCity.hashCode() : 0);
        hash = 17 * hash + (this.clientShippingAddress != null ? this.clientShippingAddress.hashCode() : 0);
        hash = 17 * hash + (this.clientShippingZip != null ? this.clientShippingZip.hashCode() : 0);
        hash = 17 * hash + (this.clientShippingCity != null ? this.clientShippingCity.hashCode() : 0);
        hash = 17 * hash + (this.isPaid ? 1 : 0);
        hash = 17 * hash + (this.isDraft ? 1 : 0);
        hash = 17 * hash + (this.totalNoTax != null ? this.totalNoTax.hashCode() : 0);
        hash = 17 * hash + (this.totalTax != null ? this.totalTax.hashCode() : 0);
        hash = 17 * hash + (this.totalAll != null ? this.totalAll.hashCode() : 0);
        hash = 17 * hash + (this.internalNotes != null ? this.internalNotes.hashCode() : 0);
        hash = 17 * hash + (this.estimateNotes != null ? this.estimateNotes.hashCode() : 0);
        hash = 17 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        hash = 17 * hash + (this.color != null ? this.color.hashCode() : 0);
        hash = 17 * hash + (this.poNumber != null ? this.poNumber.hashCode() : 0);
        hash = 17 * hash + (this.logo != null ? this.logo.hashCode() : 0);
        hash = 17 * hash + (this.pageSize != null ? this.pageSize.hashCode() : 0);
        hash = 17 * hash + (this.clientBillingState != null ? this.clientBillingState.hashCode() : 0);
        hash = 17 * hash + (this.clientShippingState != null ? this.clientShippingState.hashCode() : 0);
        hash = 17 * hash + (this.flag != null ? this.flag.hashCode() : 0);
        hash = 17 * hash + (this.layout != null ? this.layout.hashCode() : 0);
        hash = 17 * hash + (this.discount != null ? this.discount.hashCode() : 0);
        hash = 17 * hash + (this.sent ? 1 : 0);
        hash = 17 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 17 * hash + (this.quantityNoDecimal ? 1 : 0);
        hash = 17 * hash + (this.hideShippingDate ? 1 : 0);
        hash = 17 * hash + (this.poNumberLabel != null ? this.poNumberLabel.hashCode() : 0);
        hash = 17 * hash + (this.fiscalYear != null ? this.fiscalYear.hashCode() : 0);
        hash = 17 * hash + (this.poDate != null ? this.poDate.hashCode() : 0);
        return hash;
    }

    /**
     * Equal when the other object is exactly an Estimate, not a subclass, and every compared field
     * matches, with null matching null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Estimate other = (Estimate) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.number == null) ? (other.number != null) : !this.number.equals(other.number)) {
            return false;
        }
        if (this.issueDate != other.issueDate && (this.issueDate == null || !this.issueDate.equals(other.issueDate))) {
            return false;
        }
        if (this.validUntil != other.validUntil && (this.validUntil == null || !this.validUntil.equals(other.validUntil))) {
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
        if ((this.clientTelephone == null) ? (other.clientTelephone != null) : !this.clientTelephone.equals(other.clientTelephone)) {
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
        if (this.isPaid != other.isPaid) {
            return false;
        }
        if (this.isDraft != other.isDraft) {
            return false;
        }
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
        if ((this.estimateNotes == null) ? (other.estimateNotes != null) : !this.estimateNotes.equals(other.estimateNotes)) {
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        if ((this.color == null) ? (other.color != null) : !this.color.equals(other.color)) {
            return false;
        }
        if ((this.poNumber == null) ? (other.poNumber != null) : !this.poNumber.equals(other.poNumber)) {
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
        if (this.layout != other.layout && (this.layout == null || !this.layout.equals(other.layout))) {
            return false;
        }
        if (this.discount != other.discount && (this.discount == null || !this.discount.equals(other.discount))) {
            return false;
        }
        if (this.sent != other.sent) {
            return false;
        }
        if (this.quantityNoDecimal != other.quantityNoDecimal) {
            return false;
        }
        if (this.hideShippingDate != other.hideShippingDate) {
            return false;
        }
        if ((this.poNumberLabel == null) ? (other.poNumberLabel != null) : !this.poNumberLabel.equals(other.poNumberLabel)) {
            return false;
        }
        if ((this.fiscalYear == null) ? (other.fiscalYear != null) : !this.fiscalYear.equals(other.fiscalYear)) {
            return false;
        }
        if (this.poDate != other.poDate && (this.poDate == null || !this.poDate.equals(other.poDate))) {
            return false;
        }
        if ((this.type == null) ? (other.type != null) : !this.type.equals(other.type)) {
            return false;
        }
        return true;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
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
     * Resend applies only to a replacement of an estimate that was already sent.
     */
    @Override
    public boolean isShowResend() {
        return formerId != 0 && sent;
    }

    /**
     * Checks gstType only, without the gst_activated config flag that the print methods also test.
     */
    @Override
    public boolean isGstModel() {
        return gstType != null;
    }

    /**
     * Null-safe string equality: two nulls match, and one null against a value does not.
     */
    private boolean isSameString(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        }

        if (s1 == null && s2 != null) {
            return false;
        }

        if (s1 != null && s2 == null) {
            return false;
        }

        if (s1.equals(s2)) {
            return true;
        }

        return false;
    }

    /**
     * SEZ clients count as another state, so their tax prints as IGST; otherwise State.sameState
     * compares the company state with the billing state. The client and company details must be
     * set.
     */
    @Override
    public boolean isSameState() {
        return !client.isSez() && State.sameState(companyDetails.getState(), clientBillingState);
    }

}
