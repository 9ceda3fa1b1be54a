/*
 * Loads, saves, soft-deletes and queries purchase_order rows through ORMLite, and turns one order
 * into the column list, item rows and named parameters a Jasper report prints. Items can sit in
 * lazyProducts before the order row exists; createInTransaction inserts the order and then
 * attaches those items to its foreign collection in one transaction. getColumnsNames,
 * getDataForPrint and getJasperParams all branch on the same test: the gst_activated config flag
 * is "true" and gstType is set. That keeps the column set, row shape and footer layout in step.
 * Printed tax figures start from the totals stored on each item. isSameState decides whether they
 * split into CGST and SGST halves or go whole to IGST, and getGstr1ReportRows groups them by rate.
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
import brivomex.entities.CurrencyEntity;
import brivomex.entities.PurchaseOrderEntity;
import brivomex.entities.PurchaseOrderProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.jasper.Document;
import brivomex.utils.SBStringUtils;

/**
 * Extends the persisted entity, so the DAO reads and writes this object directly. Implements
 * Document, so the print layer can ask it for columns, rows, parameters, logo, colour and save
 * path.
 */
public class PurchaseOrder extends PurchaseOrderEntity implements Document {

    /**
     * Printed labels for the PO number, picked by the poNumberLabel index in getJasperParams.
     * Index 2 is only a fallback there: that index normally takes its label from the latest Flag
     * row.
     */
    public static final String[] poNumberLabels = new String[]{
            "Ref Number",
            "Enquiry No",
            "P.O. Number"
    };

    /**
     * Indexed by poDateLabel when a PO date is printed, so that field must hold 0 or 1. Any other
     * value throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] poDateLabels = new String[]{
            "Enquiry Date",
            "P.O. Date"
    };

    public static final String[] refNumberLabels = new String[]{
            "Ref Number",
            "Enquiry No"
    };

    public static final String[] enquiryDateLabels = new String[]{
            "Enquiry Date"
    };

    public static final String documentTypeLabel = "purchase order";

    /**
     * Column names the report binds by position. Each item row built by getDataForPrint holds one
     * value per name, in this order, and fills BREAK with "0". The non-GST set carries a single
     * tax amount and tax name. The GST set adds HSN and splits tax into CGST, SGST, IGST and cess
     * amount and percent pairs.
     */
    private static final String[] nonGstColumns = {"NO", "PRODUCT", "DESCRIPTION", "UM", "QUANTITY", "PRICE", "DISCOUNT", "VALUE", "AMOUNT", "TAX_AMOUNT", "TAX_NAME", "BREAK"};
    private static final String[] gstColumns = {"NO", "PRODUCT", "DESCRIPTION", "HSN", "UM", "QUANTITY", "PRICE", "DISCOUNT", "VALUE", "AMOUNT", "CGST_AMOUNT", "CGST_PERCENT", "SGST_AMOUNT", "SGST_PERCENT", "IGST_AMOUNT", "IGST_PERCENT", "CESS_AMOUNT", "CESS_PERCENT", "CURRENCY_AMOUNT", "BREAK"};

    /**
     * Shared divisors. Dividing by 2 or by 100 always gives a terminating decimal, so the divide
     * calls below that pass no scale or rounding mode cannot throw for a non-terminating result.
     */
    private static final BigDecimal two = new BigDecimal(2);
    private static final BigDecimal hundred = new BigDecimal(100);

    /**
     * Built in the constructor or in initDao. create, update, delete and findEntityById all go
     * through it. If the connection source was null at construction it stays null, and those calls
     * fail with NullPointerException until initDao succeeds.
     */
    private Dao<PurchaseOrderEntity, Integer> dao;
    /**
     * This field initializer runs before any constructor body. The Integer constructor therefore
     * already sees this value when it decides whether to build the DAO.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();
    /**
     * Line items held in memory before the order row exists. attachLazyProducts copies them into
     * the persisted foreign collection. Printing and tax code fall back to this list when
     * purchaseOrderProducts is null. It starts as an empty list, so those fallbacks run over zero
     * items rather than being skipped.
     */
    private List<PurchaseOrderProduct> lazyProducts = new ArrayList<>();

    /**
     * documentPrintId holds the print id passed in through the Document interface. formerId is the
     * id of an earlier order that this one replaces, with 0 meaning none; generate and
     * isShowResend test it.
     */
    private int documentPrintId = 0;
    private Integer formerId = 0;

    /**
     * Copies every persisted field from an entity into a fresh instance. this(0) runs first, so
     * the DAO is set up but no refresh happens, and the copies then fill in the values. The
     * products collection is shared by reference, not rebuilt. The finders use this so callers get
     * an object that can print.
     */
    public PurchaseOrder(PurchaseOrderEntity entity) {
        this(0);
        this.id = entity.getId();
        this.number = entity.getNumber();
        this.issueDate = entity.getIssueDate();
        this.validUntil = entity.getValidUntil();
        this.companyDetails = entity.getCompanyDetails();
        this.vendor = entity.getVendor();
        this.vendorName = entity.getVendorName();
        this.vendorCode = entity.getVendorCode();
        this.vendorEmail = entity.getVendorEmail();
        this.vendorPhone = entity.getVendorPhone();
        this.vendorContact = entity.getVendorContact();
        this.vendorBillingAddress = entity.getVendorBillingAddress();
        this.vendorBillingZip = entity.getVendorBillingZip();
        this.vendorBillingCity = entity.getVendorBillingCity();
        this.vendorShippingAddress = entity.getVendorShippingAddress();
        this.vendorShippingZip = entity.getVendorShippingZip();
        this.vendorShippingCity = entity.getVendorShippingCity();
        // details
        this.isPaid = entity.isPaid();
        this.isDraft = entity.isDraft();
        this.totalNoTax = entity.getTotalNoTax();
        this.totalTax = entity.getTotalTax();
        this.totalAll = entity.getTotalAll();
        this.internalNotes = entity.getInternalNotes();
        this.purchaseOrderNotes = entity.getPurchaseOrderNotes();
        this.deleted = entity.getDeleted();
        this.color = entity.getColor();
        this.poNumber = entity.getPoNumber();
        this.pageSize = entity.getPageSize();
        this.vendorBillingState = entity.getVendorBillingState();
        this.vendorShippingState = entity.getVendorShippingState();
        this.purchaseOrderProducts = entity.getPurchaseOrderProducts();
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
        this.shippingTax = entity.getShippingTax();
        this.showCess = entity.isShowCess();
        this.inclusiveTax = entity.isInclusiveTax();
        this.importCurrency = entity.getImportCurrency();
        this.exchangeRate = entity.getExchangeRate();
        this.advancePayment = entity.getAdvancePayment();
        this.mainCurrency = entity.getMainCurrency();
        this.project = entity.getProject();
    }

    public PurchaseOrder() {
        this(0);
    }

    /**
     * With an id other than null or 0, loads that row into this object through dao.refresh; with 0
     * or null only the DAO is made. Any failure, such as a missing table or an SQL error, is
     * printed and swallowed. The object can then be left with a DAO but no loaded values.
     */
    public PurchaseOrder(Integer id) {
        if (connectionSource != null) {
            try {
                this.dao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
                if (id != null && id != 0) {
                    this.setId(id);
                    this.dao.refresh(this);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the DAO from the current shared connection. Use it for instances built while no
     * connection existed, or after the connection changed. Errors are printed, not thrown, so dao
     * keeps its previous value on failure.
     */
    public void initDao() {
        try {
            this.dao = DaoManager.createDao(Common.connection.getConnection(), PurchaseOrderEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * create, update and delete all use the instance DAO on this object. delete removes the row
     * outright, unlike the soft delete in generate, which sets deleted to "y".
     */
    public void create() throws Exception {
        this.dao.create(this);
    }

    /**
     * Returns a plain entity, not a PurchaseOrder, so the caller gets no Document methods. The
     * result is null when the id has no row.
     */
    public PurchaseOrderEntity findEntityById(Integer id) throws Exception {
        return this.dao.queryForId(id);
    }

    public void update() throws Exception {
        this.dao.update(this);
    }

    public void delete() throws Exception {
        this.dao.delete(this);
    }

    /**
     * Saves this order as a new row together with its lazy items. When it replaces an earlier
     * order, it then soft-deletes that row by setting deleted to "y" and moves that row's payments
     * to this one. The insert must come first because this.id is only known after it. The soft
     * delete and the payment transfer run after the transaction has finished, not inside it.
     */
    @Override
    public void generate() throws Exception {
        createInTransaction(connectionSource, this);
        if (formerId != 0) {
            // mark deleted
            Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), PurchaseOrderEntity.class);
            UpdateBuilder<PurchaseOrderEntity, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("deleted", "y");
            updateBuilder.where().eq("id", formerId);
            updateBuilder.update();
            EstimatePayment.transferPayments(connectionSource, formerId, this.id);
        }
    }

    /**
     * Runs the insert and the item attach in one transaction, so a failure while adding items
     * rolls back the order row too.
     */
    public static void createInTransaction(JdbcConnectionSource connectionSource, PurchaseOrder purchaseOrder) throws SQLException {
        TransactionManager.callInTransaction(connectionSource,
                new Callable() {
                    @Override
                    public Void call() throws Exception {
                        return createAndAttach();
                    }

                    // dao.create fills the generated id into the passed object. attachLazyProducts
                    // needs that id, because the collection it assigns writes child rows that
                    // point to it.
                    public Void createAndAttach() throws Exception {
                        Dao<PurchaseOrderEntity, Integer> dao = DaoManager
                                .createDao(connectionSource, PurchaseOrderEntity.class);
                        dao.create(purchaseOrder);
                        purchaseOrder.attachLazyProducts(connectionSource);
                        return null;
                    }
                });
    }

    /**
     * Returns the newest issue_date among rows that are not soft-deleted, parsed with
     * SBConstants.shortDateFormat. It returns the current date instead when there are no rows,
     * when the maximum is NULL, or on an SQL or parse error.
     */
    public static Date getLatestIssueDate(SBConnection connection) {
        Date ret = new Date();
        try {
            Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), PurchaseOrderEntity.class);
            GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT MAX(issue_date) from purchase_order where deleted='n'", new String[]{});
            List<String[]> results = rawResults.getResults();
            if (results.isEmpty() || results.get(0).length <= 0 || results.get(0)[0] == null) {
                return ret;
            }
            return SBConstants.shortDateFormat.parse(results.get(0)[0]);
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Finds the prefix of the newest order (highest id) that is not deleted and has a prefix, so a
     * new order can default to it. Returns null when there is none. getLastGstType below does the
     * same for gst_type.
     */
    public static String getLastNumberPrefix(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
        QueryBuilder<PurchaseOrderEntity, Integer> qb = dao.queryBuilder();
        qb.where().eq("deleted", "n").and().isNotNull("number_prefix");
        qb.orderBy("id", false).limit(1L);
        List<PurchaseOrderEntity> list = dao.query(qb.prepare());
        if (list.size() > 0) {
            return new PurchaseOrder(list.get(0)).getNumberPrefix();
        }
        return null;
    }

    public static String getLastGstType(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
        QueryBuilder<PurchaseOrderEntity, Integer> qb = dao.queryBuilder();
        qb.where().eq("deleted", "n").and().isNotNull("gst_type");
        qb.orderBy("id", false).limit(1L);
        List<PurchaseOrderEntity> list = dao.query(qb.prepare());
        if (list.size() > 0) {
            return new PurchaseOrder(list.get(0)).getGstType();
        }
        return null;
    }

    /**
     * Guesses whether PO numbers are in use from the three rows with the highest ids, deleted ones
     * included. It returns true when more of them have a non-empty po_number than not. For
     * example, two filled and one empty gives true. With no rows both counts are 0 and the result
     * is false. Only an SQL error returns the starting value, true.
     */
    public static boolean isPoNumberingUsed(SBConnection connection) {
        boolean ret = true;
        try {
            Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), PurchaseOrderEntity.class);
            // ORMLite passes column names first and row values second. The mapper therefore reads
            // the first column of the second array, which is the po_number value.
            GenericRawResults<String> rawResults = dao.queryRaw("SELECT po_number from purchase_order ORDER BY id DESC LIMIT 3", new RawRowMapper<String>() {
                @Override
                public String mapRow(String[] string, String[] string1) throws SQLException {
                    return firstColumn(string, string1);
                }

                public String firstColumn(String[] string, String[] srings) {
                    return srings[0];
                }
            }, new String[]{});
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
        }
        return ret;
    }

    /**
     * Hands the fiscal-year closing of purchase_order rows to DaoUtil.endFiscalYear, using the
     * shared connection. Any exception is printed and not passed on, so callers cannot tell
     * whether it worked.
     */
    public static void resetForFiscalYear(Date fiscalYearDate) {
        try {
            Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), PurchaseOrderEntity.class);
            DaoUtil.endFiscalYear(dao, "purchase_order", fiscalYearDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the row with this id into a new instance. refresh returns the number of rows it read,
     * so 0 means no such id and the method returns null. A null id also gives null, without any
     * query.
     */
    public static PurchaseOrder findById(JdbcConnectionSource connectionSource, Integer id) throws Exception {
        PurchaseOrder i;
        Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
        if (id != null) {
            i = new PurchaseOrder();
            i.setId(id);
            if (dao.refresh(i) != 0) {
                return i;
            }
        }
        return null;
    }

    /**
     * Returns the order with the highest id, deleted rows included, wrapped through the copy
     * constructor. Returns null for an empty table.
     */
    public static PurchaseOrder getLatest(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), PurchaseOrderEntity.class);
        PreparedQuery<PurchaseOrderEntity> pq = dao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<PurchaseOrderEntity> list = dao.query(pq);
        if (list.size() > 0) {
            return new PurchaseOrder(list.get(0));
        }
        return null;
    }

    /**
     * Returns the first non-deleted order whose number equals the given string, or null when
     * nothing matches. The SelectArg binds its value when the query runs, which is why the value
     * is set after the query is prepared and before it is executed.
     */
    public static PurchaseOrder findByNumber(JdbcConnectionSource connectionSource, String number) throws Exception {
        SelectArg selectArg = new SelectArg();
        Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
        PreparedQuery<PurchaseOrderEntity> pq = dao.queryBuilder().where().eq("number", selectArg).and().
                eq("deleted", "n").prepare();

        selectArg.setValue(number);
        List<PurchaseOrderEntity> list = dao.query(pq);
        if (list != null && list.size() > 0) {
            return new PurchaseOrder(list.get(0));
        }
        return null;
    }

    /**
     * Tells whether a non-deleted order with a larger numeric number was issued before the given
     * date, which would put numbers out of date order. For number 10 and date D, any row with
     * CAST(number) of 11 or more and issue_date before D counts. A non-numeric number returns
     * false without a query. The number and date are written straight into the SQL text.
     */
    public static boolean hasConflictingHigherNumber(JdbcConnectionSource connectionSource, String number, Date date) throws Exception {
        if (Common.isNotNumeric(number)) {
            return false;
        }
        Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
        StringBuilder query = new StringBuilder();
        query.append("SELECT count(*) FROM purchase_order WHERE CAST(number as integer) > ");
        query.append(number);
        query.append(" AND issue_date < '");
        query.append(SBConstants.shortDateFormat.format(date));
        query.append("' AND deleted = 'n'");
        // The latest Flag narrows which rows count. After a numbering reset, only ids past the
        // active fiscal year's reset point count. With fiscal-year closing on, only rows whose
        // fiscal_year matches the label for the flag's date count, or rows with NULL fiscal_year
        // when no date is set.
        Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
        if (flag.isResetNumberingFy()) {
            FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), FiscYear.DocumentType.PURCHASE_ORDER.toString());
            int fromId = fy.getResetNumberFromId();
            query.append(" AND id > ").append(fromId);
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
            query.append(" AND fiscal_year IS NULL");
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
            String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
            query.append(" AND fiscal_year = '").append(currentFiscalYear).append("'");
        }
        // count(*) returns exactly one row, so the first cell of the first row holds the count,
        // which is parsed as an int.
        GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), new String[]{});
        List<String[]> results;
        results = queryRaw.getResults();
        String[] get = results.get(0);
        return Integer.parseInt(get[0]) > 0;
    }

    /**
     * The mirror of hasConflictingHigherNumber, with the same Flag-based scoping. It returns true
     * when a non-deleted order with a smaller numeric number has a later issue date. For number 10
     * and date D, a row numbered 9 issued after D counts.
     */
    public static boolean hasConflictingLowerNumber(JdbcConnectionSource connectionSource, String number, Date date) throws Exception {
        if (Common.isNotNumeric(number)) {
            return false;
        }
        Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
        String query = "SELECT count(*) FROM purchase_order WHERE CAST(number as integer) < " + number + " AND issue_date > '" + SBConstants.shortDateFormat.format(date) + "' AND deleted = 'n'";
        Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
        if (flag.isResetNumberingFy()) {
            FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), FiscYear.DocumentType.PURCHASE_ORDER.toString());
            int fromId = fy.getResetNumberFromId();
            query += (" AND id > " + fromId);
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
            query += " AND fiscal_year IS NULL";
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
            String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
            query = query + " AND fiscal_year = '" + currentFiscalYear + "'";
        }
        GenericRawResults<String[]> queryRaw = dao.queryRaw(query, new String[]{});
        List<String[]> results;
        results = queryRaw.getResults();
        String[] get = results.get(0);
        return Integer.parseInt(get[0]) > 0;
    }

    /**
     * Counts every row in the table, soft-deleted ones included.
     */
    public static long countAll(SBConnection connection) throws SQLException {
        Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), PurchaseOrderEntity.class);
        return dao.countOf();
    }

    public Dao<PurchaseOrderEntity, Integer> getMainDao() {
        return dao;
    }

    public void setMainDao(Dao<PurchaseOrderEntity, Integer> mainDao) {
        this.dao = mainDao;
    }

    public List<PurchaseOrderProduct> getLazyProducts() {
        return lazyProducts;
    }

    public void setLazyProducts(List<PurchaseOrderProduct> lazyProducts) {
        this.lazyProducts = lazyProducts;
    }

    /**
     * Items are only collected here; nothing reaches the database until attachLazyProducts runs.
     * List.remove takes out the first item that equals the argument, and does nothing if none
     * matches.
     */
    public void addLazyProduct(PurchaseOrderProduct product) {
        this.lazyProducts.add(product);
    }

    public void removeLazyProduct(PurchaseOrderProduct product) {
        this.lazyProducts.remove(product);
    }

    /**
     * Must run after this order has an id. assignEmptyForeignCollection replaces
     * purchaseOrderProducts with an empty ORMLite collection bound to this row. addAll then
     * inserts each lazy item as a child row of it.
     */
    public void attachLazyProducts(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
        dao.assignEmptyForeignCollection(this, "purchaseOrderProducts");
        this.purchaseOrderProducts.addAll(lazyProducts);
    }

    /**
     * Reuses the layout of the most recently created order, deleted ones included, so a new order
     * starts with it. Returns 1 on an empty table.
     */
    public static int getLatestLayout(JdbcConnectionSource connectionSource) throws Exception {
        Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
        PreparedQuery<PurchaseOrderEntity> pq = dao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<PurchaseOrderEntity> list = dao.query(pq);
        if (list.size() > 0) {
            return list.get(0).getLayout();
        }
        return 1;
    }

    /**
     * Checks whether the number is already taken by a non-deleted order in the current numbering
     * scope, using the same Flag rules as the conflict checks. Here the number is bound as a query
     * parameter instead of being written into the SQL. Any error is printed and reported as not
     * taken.
     */
    public static boolean hasNumber(JdbcConnectionSource connectionSource, String number) {
        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT id, number FROM purchase_order WHERE number = ?");
            query.append(" AND deleted = 'n'");
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            if (flag.isResetNumberingFy()) {
                FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), FiscYear.DocumentType.PURCHASE_ORDER.toString());
                int fromId = fy.getResetNumberFromId();
                query.append(" AND id > ").append(fromId);
            } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
                query.append(" AND fiscal_year IS NULL");
            } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
                String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
                query.append(" AND fiscal_year = '").append(currentFiscalYear).append("'");
            }
            Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);

            GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), number);
            List<String[]> results = queryRaw.getResults();
            return !results.isEmpty();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public String getNumber() {
        return number;
    }

    /**
     * The print id set and read through the Document interface. It is held only in memory and is
     * not part of the persisted entity.
     */
    @Override
    public Integer getDocumentPrintId() {
        return documentPrintId;
    }

    @Override
    public void setDocumentPrintId(int printId) {
        this.documentPrintId = printId;
    }

    /**
     * Picks the GST column set only when GST is switched on in config and this order has a GST
     * type. The same test in getDataForPrint decides the row shape, so the two must change
     * together.
     */
    @Override
    public String[] getColumnsNames() {
        if ("true".equals(Common.config.getFlag("gst_activated")) && this.gstType != null) {
            return gstColumns;
        }
        return nonGstColumns;
    }

    /**
     * Builds one string row per item, numbered from 1, in the column order of getColumnsNames.
     * Items come from purchaseOrderProducts when that is set, otherwise from lazyProducts, so
     * unsaved orders print too. Amounts use the flag's decimal count (2 without a flag) and pass
     * through SBStringUtils.formatIndianGrouping.
     */
    @Override
    public Object[][] getDataForPrint() {
        boolean valueWithTax = false;
        if (this.getFlag() != null) {
            valueWithTax = this.getFlag().getValueWithTax();
        }
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(this.getFlag() == null ? 2 : this.getFlag().getDecimals());
        nf.setMaximumFractionDigits(this.getFlag() == null ? 2 : this.getFlag().getDecimals());
        ArrayList<String[]> data = new ArrayList<>();
        int no = 1;
        if ("true".equals(Common.config.getFlag("gst_activated")) && this.gstType != null) {
            // Same-state orders split tax into CGST and SGST halves; otherwise the whole tax goes
            // to IGST. It is worked out once because it does not change from item to item.
            boolean sameState = isSameState();
            // These two settings only choose the discount label. It is "-Disc. " when both the
            // quantity and the price columns print, and "-Discount " otherwise.
            boolean showQuantityColumn = !this.getFlag().isReplaceQuantity();
            boolean showPriceColumn = this.getFlag().isShowUPColumn();
            if (this.purchaseOrderProducts != null) {
                for (PurchaseOrderProductEntity product : this.purchaseOrderProducts) {
                    boolean description = product.getDescription() != null && !product.getDescription().isEmpty();
                    String descriptionProduct = description ? product.getDescription().trim() : "";
                    String hsn = null;
                    // Services ("s") show their SAC code and products ("p") show their HSN code,
                    // both in the HSN column. A blank or missing code, or any other type, leaves
                    // the cell empty.
                    if ("s".equals(product.getType()) && product.getSac() != null && !"".equals(product.getSac().trim())) {
                        hsn = product.getSac();
                    } else if ("p".equals(product.getType()) && product.getHsn() != null && !"".equals(product.getHsn().trim())) {
                        hsn = product.getHsn();
                    }
                    if (hsn == null) {
                        hsn = "";
                    }
                    String total = "";
                    BigDecimal price = product.getPurchaseRate();
                    // The order-wide discountAll applies unless it is null or the item uses its
                    // own inline discount. A non-zero rate prints as, for example, "-Disc. 10%".
                    BigDecimal disct = (this.discountAll == null || product.isUseInlineDiscount()) ? product.getDiscountPercentage() : this.discountAll;
                    StringBuilder discountSb = new StringBuilder();
                    if (disct.compareTo(BigDecimal.ZERO) != 0) {
                        if (showQuantityColumn && showPriceColumn) {
                            discountSb.append("-Disc. ");
                        } else {
                            discountSb.append("-Discount ");
                        }
                        discountSb.append(disct).append("%");
                    } else {
                        // With no discount and tax-inclusive pricing, the rate shown is recomputed
                        // from the stored pre-tax total. For example, 100.00 over quantity 3
                        // prints 33.33. A zero quantity makes this division throw
                        // ArithmeticException.
                        if (this.flag.isInclusiveTax()) {
                            price = product.getTotalNoTax().divide(product.getQuantity(), 2, RoundingMode.HALF_UP);
                        }
                    }
                    // The AMOUNT column shows the tax-inclusive total when the flag's valueWithTax
                    // is on, and the pre-tax total otherwise. The VALUE column always shows the
                    // pre-tax total.
                    if (valueWithTax) {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(product.getTotalAll().setScale(2, RoundingMode.HALF_UP)));
                    } else {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP)));
                    }
                    BigDecimal valueCGst = BigDecimal.ZERO;
                    BigDecimal valueSGst = BigDecimal.ZERO;
                    BigDecimal valueIGst = BigDecimal.ZERO;
                    BigDecimal valueCess = BigDecimal.ZERO;
                    BigDecimal percentCGst = BigDecimal.ZERO;
                    BigDecimal percentSGst = BigDecimal.ZERO;
                    BigDecimal percentIGst = BigDecimal.ZERO;
                    BigDecimal percentCess = BigDecimal.ZERO;
                    // Stored tax is rounded to cents first, and only a positive amount is split.
                    // Same state: 18.00 at 18% becomes CGST 9.00 at 9.00% and SGST 9.00 at 9.00%.
                    // Another state: IGST 18.00 at 18.00%. Zero or negative tax leaves all six
                    // values at zero.
                    BigDecimal taxValue = product.getTotalTax().setScale(2, RoundingMode.HALF_UP);
                    if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                        if (sameState) {
                            valueCGst = taxValue.divide(new BigDecimal("2")).setScale(2, RoundingMode.HALF_UP);
                            percentCGst = product.getTax().getTaxPercentage().divide(new BigDecimal("2")).setScale(2, RoundingMode.HALF_UP);
                            valueSGst = taxValue.divide(new BigDecimal("2")).setScale(2, RoundingMode.HALF_UP);
                            percentSGst = product.getTax().getTaxPercentage().divide(new BigDecimal("2")).setScale(2, RoundingMode.HALF_UP);
                        } else {
                            valueIGst = taxValue;
                            percentIGst = product.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                        }
                    }
                    // Cess adds a percentage of the pre-tax total and a fixed per-item value, each
                    // only when positive. For example, 250.00 at 12% gives 30.00, and a fixed 5
                    // raises it to 35.00. With showCess off, the cess cells print zero.
                    if (showCess) {
                        percentCess = product.getCessPercentage();
                        if (BigDecimal.ZERO.compareTo(percentCess) == -1) {
                            valueCess = product.getTotalNoTax().multiply(percentCess).divide(hundred).setScale(2, RoundingMode.HALF_UP);
                        }
                        if (product.getCessValue() != null && BigDecimal.ZERO.compareTo(product.getCessValue()) == -1) {
                            valueCess = valueCess.add(product.getCessValue()).setScale(2, RoundingMode.HALF_UP);
                        }
                    }
                    BigDecimal totalInCurrency = BigDecimal.ZERO;
                    data.add(new String[]{
                            String.valueOf(no),
                            product.getName(),
                            descriptionProduct,
                            hsn,
                            product.getMeasuringUnit() == null ? "" : product.getMeasuringUnit(),
                            product.getQuantity().toPlainString(),
                            SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(price)),
                            discountSb.toString(),
                            SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(product.getTotalNoTax())),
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
                            "0"
                    });
                    no++;
                }
            } else if (this.lazyProducts != null) {
                // The same row building for unsaved items in lazyProducts. Here the AMOUNT value
                // is not first rounded to two places; only the NumberFormat digit limit rounds it.
                for (PurchaseOrderProduct product : this.lazyProducts) {
                    boolean description = product.getDescription() != null && !product.getDescription().isEmpty();
                    String descriptionProduct = description ? product.getDescription().trim() : "";
                    String hsn = null;
                    if ("s".equals(product.getType()) && product.getSac() != null && !"".equals(product.getSac().trim())) {
                        hsn = product.getSac();
                    } else if ("p".equals(product.getType()) && product.getHsn() != null && !"".equals(product.getHsn().trim())) {
                        hsn = product.getHsn();
                    }
                    if (hsn == null) {
                        hsn = "";
                    }
                    String total = "";
                    BigDecimal price = product.getPurchaseRate();
                    BigDecimal disct = (this.discountAll == null || product.isUseInlineDiscount()) ? product.getDiscountPercentage() : this.discountAll;
                    StringBuilder discountSb = new StringBuilder();
                    if (disct.compareTo(BigDecimal.ZERO) != 0) {
                        if (showQuantityColumn && showPriceColumn) {
                            discountSb.append("-Disc. ");
                        } else {
                            discountSb.append("-Discount ");
                        }
                        discountSb.append(disct).append("%");
                    } else {
                        if (this.flag.isInclusiveTax()) {
                            price = product.getTotalNoTax().divide(product.getQuantity(), 2, RoundingMode.HALF_UP);
                        }
                    }
                    if (valueWithTax) {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(product.getTotalAll()));
                    } else {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(product.getTotalNoTax()));
                    }
                    BigDecimal valueCGst = BigDecimal.ZERO;
                    BigDecimal valueSGst = BigDecimal.ZERO;
                    BigDecimal valueIGst = BigDecimal.ZERO;
                    BigDecimal valueCess = BigDecimal.ZERO;
                    BigDecimal percentCGst = BigDecimal.ZERO;
                    BigDecimal percentSGst = BigDecimal.ZERO;
                    BigDecimal percentIGst = BigDecimal.ZERO;
                    BigDecimal percentCess = BigDecimal.ZERO;
                    BigDecimal taxValue = product.getTotalTax().setScale(2, RoundingMode.HALF_UP);
                    if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                        if (sameState) {
                            valueCGst = taxValue.divide(new BigDecimal("2")).setScale(2, RoundingMode.HALF_UP);
                            percentCGst = product.getTax().getTaxPercentage().divide(new BigDecimal("2")).setScale(2, RoundingMode.HALF_UP);
                            valueSGst = taxValue.divide(new BigDecimal("2")).setScale(2, RoundingMode.HALF_UP);
                            percentSGst = product.getTax().getTaxPercentage().divide(new BigDecimal("2")).setScale(2, RoundingMode.HALF_UP);
                        } else {
                            valueIGst = taxValue;
                            percentIGst = product.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                        }
                    }
                    if (showCess) {
                        percentCess = product.getCessPercentage();
                        if (BigDecimal.ZERO.compareTo(percentCess) == -1) {
                            valueCess = product.getTotalNoTax().multiply(percentCess).divide(hundred).setScale(2, RoundingMode.HALF_UP);
                        }
                        if (product.getCessValue() != null && BigDecimal.ZERO.compareTo(product.getCessValue()) == -1) {
                            valueCess = valueCess.add(product.getCessValue()).setScale(2, RoundingMode.HALF_UP);
                        }
                    }
                    BigDecimal totalInCurrency = BigDecimal.ZERO;
                    data.add(new String[]{
                            String.valueOf(no),
                            product.getName(),
                            descriptionProduct,
                            hsn,
                            product.getMeasuringUnit() == null ? "" : product.getMeasuringUnit(),
                            product.getQuantity().toPlainString(),
                            SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(price)),
                            discountSb.toString(),
                            SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(product.getTotalNoTax())),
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
                            "0"
                    });
                    no++;
                }
            }
            // Adds a single blank row when there are no items, so the GST layout still gets a
            // detail row.
            if (data.isEmpty()) {
                data.add(new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""});
            }
        } else {
            // Non-GST rows show one combined tax cell, such as "VAT 5%", built from the tax name
            // and percentage. The tax amount is the total with tax minus the total without tax.
            if (this.purchaseOrderProducts != null) {
                for (PurchaseOrderProductEntity product : this.purchaseOrderProducts) {
                    boolean description = product.getDescription() != null && !product.getDescription().isEmpty();
                    String descriptionProduct = description ? product.getDescription().trim() : "";
                    String total = "";
                    String strTax = product.getTax().getTaxName() + " " + product.getTax().getTaxPercentage() + "%";
                    // A zero discount leaves the cell empty; otherwise it reads like "-Discount
                    // 5%".
                    String strDiscount = product.getDiscountPercentage().compareTo(BigDecimal.ZERO) == 0
                            ? "" : "-Discount " + product.getDiscountPercentage() + "%";
                    if (valueWithTax) {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(product.getTotalAll()));
                    } else {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(product.getTotalNoTax()));
                    }
                    data.add(new String[]{
                            String.valueOf(no),
                            product.getName(),
                            descriptionProduct,
                            product.getMeasuringUnit() == null ? "" : product.getMeasuringUnit(),
                            product.getQuantity().toPlainString(),
                            SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(product.getPurchaseRate())),
                            strDiscount,
                            SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(product.getTotalNoTax())),
                            total,
                            SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(product.getTotalAll().subtract(product.getTotalNoTax()))),
                            strTax,
                            "0"
                    });
                    no++;
                }
            } else if (this.lazyProducts != null) {
                for (PurchaseOrderProduct product : this.lazyProducts) {
                    boolean description = product.getDescription() != null && !product.getDescription().isEmpty();
                    String descriptionProduct = description ? product.getDescription().trim() : "";
                    String total = "";
                    String strTax = product.getTax().getTaxName() + " " + product.getTax().getTaxPercentage() + "%";
                    // For unsaved items the discount text leaves out the word, reading like "-5%".
                    String strDiscount = product.getDiscountPercentage().compareTo(BigDecimal.ZERO) == 0
                            ? "" : "-" + product.getDiscountPercentage() + "%";
                    if (valueWithTax) {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(product.getTotalAll()));
                    } else {
                        total = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(product.getTotalNoTax()));
                    }
                    data.add(new String[]{
                            String.valueOf(no),
                            product.getName(),
                            descriptionProduct,
                            product.getMeasuringUnit() == null ? "" : product.getMeasuringUnit(),
                            product.getQuantity().toPlainString(),
                            SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(product.getPurchaseRate())),
                            strDiscount,
                            SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(product.getTotalNoTax())),
                            total,
                            SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nf.format(product.getTotalAll().subtract(product.getTotalNoTax()))),
                            strTax,
                            "0"
                    });
                    no++;
                }
            }
            // A blank row with one cell per non-GST column, so the report still has a detail row
            // when there are no items.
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
     * Fills the map of named values the report template reads: header labels, company and vendor
     * blocks, dates and numbers, GST summary rows, tax and discount lines, shipping, rounding,
     * advance payment and totals in words. Some later steps read back values stored earlier, such
     * as the provider address for ship-to-my-address and the subtotal and tax texts for the GST
     * footer. The order of the blocks therefore matters.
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
        // Flag settings stay off when the order has no flag. Totals in words also need the india
        // config flag to hold something other than "free".
        if (getFlag() != null) {
            totalWithoutDecimals = getFlag().isTotalWithoutDecimals();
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
        // Totals use 0 decimals when totals-without-decimals is on, and otherwise the flag's
        // decimals (2 without a flag). All other figures use generalPrecision. For example, with 2
        // decimals and hidden total decimals, 1234.567 shows as 1234.57 in a line and 1235 as the
        // total.
        int totalPrecision = totalWithoutDecimals ? 0 : getFlag() == null ? 2 : getFlag().getDecimals();
        NumberFormat nfTotal = NumberFormat.getInstance();
        nfTotal.setMinimumFractionDigits(totalPrecision);
        nfTotal.setMaximumFractionDigits(totalPrecision);
        CompanyDetailsEntity company = this.companyDetails;
        Map<String, Object> params = new HashMap<>();
        // head labels
        params.put("detail_no", "No");
        // The product, quantity, unit and tax headers come from the flag. The price header is
        // always "Purchase Rate".
        params.put("detail_product", flag.getProductLabel());
        params.put("detail_quantity", flag.getQuantityLabel());
        params.put("detail_um", flag.getUmLabel());
        params.put("detail_price", "Purchase Rate");
        if ("true".equals(Common.config.getFlag("gst_activated"))
                && this.gstType != null) {
            params.put("detail_cgst", "CGST");
            String sgst = "SGST";
            // When State.isUnionTerritory reports the company's state name as a union territory,
            // the SGST column is labelled UTGST.
            if (this.companyDetails.getState() != null && State.isUnionTerritory(this.companyDetails.getState().getState())) {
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
        // These are copied straight from the flag. is_po marks the parameters as belonging to a
        // purchase order, and the billing PAN title is left blank.
        params.put("show_ship_to", flag.isShowAddress());
        params.put("show_um_column", showUmColumn);
        params.put("show_price_column", showPriceColumn);
        params.put("show_quantity_column", showQuantityColumn);
        params.put("show_tax_column", showTaxColumn);
        params.put("is_po", true);
        params.put("title_billing_pan", "");
        params.put("same_state", sameState);
        // True only when an import currency is set, its code is not "INR", and an exchange rate
        // exists. It drives the converted amounts per rate and the second-currency totals.
        boolean multiCurrency = (this.importCurrency != null && !"INR".equals(importCurrency.getCurrencySymbol()) && this.exchangeRate != null);
        params.put("multi_currency", false);
        // GST rows
        Map<BigDecimal, Gstr1ReportRow> map = null;
        // The GST summary by rate is hidden when purchaseOrderProducts holds exactly one item, or
        // lazyProducts holds exactly one. Otherwise items are grouped by rate, and the summary is
        // shown only if some group has a positive quantity.
        if (showGstRow) {
            if (this.purchaseOrderProducts != null  && this.purchaseOrderProducts.size() == 1) {
                params.put("show_gst_row", false);
            } else if (this.lazyProducts != null && this.lazyProducts.size() == 1) {
                    params.put("show_gst_row", false);
            } else {
                map = getGstr1ReportRows();
                if (map != null && !map.isEmpty()) {
                    boolean single = false;
                    for (BigDecimal rate : map.keySet()) {
                        Gstr1ReportRow row = map.get(rate);
                        if (row.quantity.compareTo(BigDecimal.ZERO) > 0) {
                            single = true;
                            break;
                        }
                    }
                    if (single) {
                        params.put("show_gst_row", true);
                        StringBuilder taxes, qty, price, amount, cgst, sgst, igst, currAmount;
                        taxes = new StringBuilder();
                        qty = new StringBuilder();
                        price = new StringBuilder();
                        amount = new StringBuilder();
                        cgst = new StringBuilder();
                        sgst = new StringBuilder();
                        igst = new StringBuilder();
                        currAmount = new StringBuilder();
                        boolean taxFirst = true;
                        boolean qtyFirst = true;
                        boolean priceFirst = true;
                        boolean amountFirst = true;
                        boolean cgstFirst = true;
                        boolean sgstFirst = true;
                        boolean igstFirst = true;
                        // Rates are walked in ascending order through a TreeSet. Each column is a
                        // newline-joined string with one line per rate, so line n of every column
                        // belongs to the same rate. With rates 5 and 18 the tax column reads "@5%"
                        // and then "@18%". The rate is rounded to a whole number, so 12.5 prints
                        // as "@13%".
                        SortedSet<BigDecimal> keys = new TreeSet<>(map.keySet());
                        for (BigDecimal rate : keys) {
                            BigDecimal valueCGst = BigDecimal.ZERO;
                            BigDecimal valueSGst = BigDecimal.ZERO;
                            BigDecimal valueIGst = BigDecimal.ZERO;
                            Gstr1ReportRow row = map.get(rate);
                            // Same state halves each group's tax into CGST and SGST, so 36.00
                            // gives 18.00 each. Otherwise the group's full tax is IGST and the
                            // halves stay zero.
                            if (sameState) {
                                valueCGst = (row.taxValue.divide(new BigDecimal("2"))).setScale(2, RoundingMode.HALF_UP);
                                valueSGst = (row.taxValue.divide(new BigDecimal("2"))).setScale(2, RoundingMode.HALF_UP);
                            } else {
                                valueIGst = row.taxValue;
                            }
                            // cgst
                            if (!cgstFirst) {
                                cgst.append("\n");
                            } else {
                                cgstFirst = false;
                            }
                            cgst.append(valueCGst.toString());
                            // sgst
                            if (!sgstFirst) {
                                sgst.append("\n");
                            } else {
                                sgstFirst = false;
                            }
                            sgst.append(valueSGst.toString());
                            // igst
                            if (!igstFirst) {
                                igst.append("\n");
                            } else {
                                igstFirst = false;
                            }
                            igst.append(valueIGst.toString());
                            // tax rate
                            if (!taxFirst) {
                                taxes.append("\n");
                            } else {
                                taxFirst = false;
                            }
                            taxes.append("@");
                            taxes.append(row.rate.setScale(0, RoundingMode.HALF_UP).toString());
                            taxes.append("%");
                            // qty
                            if (!qtyFirst) {
                                qty.append("\n");
                            } else {
                                qtyFirst = false;
                            }
                            qty.append(row.quantity.setScale(2, RoundingMode.HALF_UP).toString());
                            // taxable value
                            if (!priceFirst) {
                                price.append("\n");
                            } else {
                                priceFirst = false;
                            }
                            price.append(row.value.setScale(2, RoundingMode.HALF_UP).toString());
                            // total main currency
                            if (!amountFirst) {
                                amount.append("\n");
                                currAmount.append("\n");
                            } else {
                                amountFirst = false;
                            }
                            // The converted column gets its separator at the same time as the
                            // amount column, so the lines stay aligned; without multiCurrency it
                            // holds only separators. A group total of 8300.00 at exchange rate 83
                            // converts to 100.00.
                            BigDecimal amountMain = row.total.setScale(2, RoundingMode.HALF_UP);
                            amount.append(amountMain.toString());
                            if (multiCurrency) {
                                BigDecimal amountCurr = amountMain.divide(exchangeRate, 2, RoundingMode.HALF_UP);
                                currAmount.append(amountCurr.toString());
                            }
                        }
                        // set values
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
                } else { // case no products
                    params.put("show_gst_row", false);
                }
            }
        }
        // compute taxes
        BigDecimal cgstTotal = BigDecimal.ZERO;
        BigDecimal sgstTotal = BigDecimal.ZERO;
        BigDecimal igstTotal = BigDecimal.ZERO;
        // Reuses the grouping built for the summary when there is one, so the summary and the
        // totals agree. Otherwise the grouping is built here.
        if (map == null) {
            map = getGstr1ReportRows();
        }
        SortedSet<BigDecimal> keys = new TreeSet<>(map.keySet());
        for (BigDecimal rate : keys) {
            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;
            Gstr1ReportRow row = map.get(rate);
            // Here the halves are rounded to two places for each rate: tax of 10.05 gives 5.03 for
            // CGST and 5.03 for SGST. Every rate group counts, whether or not GST is active for
            // the order.
            if (sameState) {
                valueCGst = row.taxValue.divide(two, 2, RoundingMode.HALF_UP);
                valueSGst = row.taxValue.divide(two, 2, RoundingMode.HALF_UP);
                cgstTotal = cgstTotal.add(valueCGst);
                sgstTotal = sgstTotal.add(valueSGst);
            } else {
                valueIGst = row.taxValue;
                igstTotal = igstTotal.add(valueIGst);
            }
        }
        params.put("show_dn_amount_column", true);
        // The order's own main currency comes before the company currency, and a company setting
        // picks the currency code or the symbol. With neither currency set, the symbol is blank.
        CurrencyEntity curr = this.mainCurrency != null ? this.mainCurrency : company.getCurrency();
        if (curr != null) {
            if (company.isShowCurrencyCode()) {
                params.put("currency_symbol", curr.getCurrencySymbol());
            } else {
                params.put("currency_symbol", curr.getSymbol());
            }
        } else {
            params.put("currency_symbol", "");
        }
        params.put("title_txt_document", SBStringUtils.capitalize(this.flag.getPurchaseOrderLabel()));
        // A company taxation type of 1 hides the GST taxes and also hides the cess column.
        // Otherwise the cess column follows showCess.
        hideGstTaxes = (this.companyDetails.getTaxationType() != null && this.companyDetails.getTaxationType() == 1);
        params.put("hide_gst_taxes", hideGstTaxes);
        if (hideGstTaxes) {
            params.put("show_cess_column", false);
        } else {
            params.put("show_cess_column", this.showCess);
        }
        // document number
        if (this.number != null) {
            StringBuilder documentNumber = new StringBuilder();
            if (this.flag.isDocumentPrefix()) {
                if (this.numberPrefix != null && this.numberPrefix.length() > 0) {
                    documentNumber.append(this.numberPrefix);
                }
                if (this.flag.getPrefixSeparator() != null) {
                    documentNumber.append(this.flag.getPrefixSeparator());
                }
            }
            documentNumber.append(this.number);
            params.put("title_document_numbrer", documentNumber.toString());
        } else {
            params.put("title_document_numbrer", "");
        }
        // init values
        params.put("title_amount_due", null);
        params.put("showAmountDue", false);
        params.put("title_txt_amount_due", null);
        // Issue, PO and valid-until dates use month-day-year or the long format, as the flag's
        // isDocsDateFromat says. A missing date blanks both its label and its value.
        if (this.issueDate != null) {
            params.put("title_txt_document_date", "Date");
            String d = this.flag.isDocsDateFromat() ? Common.monthDayYearFormat.format(this.issueDate) : Common.longDateFormat.format(this.issueDate);
            params.put("title_document_date", d);
        } else {
            params.put("title_txt_document_date", "");
            params.put("title_document_date", "");
        }
        if (this.poDate != null) {
            String d = this.flag.isDocsDateFromat() ? Common.monthDayYearFormat.format(this.poDate) : Common.longDateFormat.format(this.poDate);
            params.put("title_txt_po_date", poDateLabels[this.poDateLabel]);
            params.put("title_po_date", d);
        } else {
            params.put("title_txt_po_date", "");
            params.put("title_po_date", "");
        }
        if (this.validUntil != null) {
            String d = this.flag.isDocsDateFromat() ? Common.monthDayYearFormat.format(this.validUntil) : Common.longDateFormat.format(this.validUntil);
            params.put("title_due_date", d);
            params.put("title_txt_due_date", "Valid Until");
        } else {
            params.put("title_due_date", "");
            params.put("title_txt_due_date", "");
        }
        // For the PO number label, index 2 takes the custom label from the latest Flag row and
        // falls back to "P.O. Number" if that lookup throws; other indexes read poNumberLabels. A
        // PO number longer than 40 characters gets a space after its 12th character. For example,
        // a 45-character value becomes 12 characters, a space and the other 33.
        if (this.poNumber != null && !this.poNumber.isEmpty()) {
            if (poNumberLabel == 2) {
                try {
                    Flag flagLocal = Flag.findLatestFlag(Common.connection.getConnection());
                    String label = flagLocal.getPoNumberLabel() != null ? flagLocal.getPoNumberLabel().replaceAll("&", "&amp;") : flagLocal.getPoNumberLabel();
                    params.put("title_txt_po_number", label);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    params.put("title_txt_po_number", "P.O. Number");
                }
            } else {
                params.put("title_txt_po_number", poNumberLabels[this.poNumberLabel]);
            }
            StringBuilder pon = new StringBuilder();
            if (this.poNumber.length() > 40) {
                pon.append(this.poNumber.substring(0, 12)).append(" ").append(this.poNumber.substring(12));
            } else {
                pon.append(this.poNumber);
            }
            params.put("title_po_number", pon.toString().replaceAll("&", "&amp;"));
        } else {
            params.put("title_txt_po_number", "");
            params.put("title_po_number", "");
        }
        // A stored logo of "smart_edit_mode" means no logo. A new order (id 0 or less) with no
        // logo of its own falls back to the company logo. The result is written back to this.logo,
        // so getDocumentLogo sees it later. Logo and signature paths are passed only when the file
        // exists under Common.logosPath, and are blank otherwise.
        if (this.companyDetails != null) {
            String logoLocal = this.getLogo();
            if (logoLocal != null && logoLocal.equals("smart_edit_mode")) {
                logo = "";
            }
            if (getId() <= 0 && (getLogo() == null || getLogo().isEmpty())) {
                logoLocal = logoLocal != null && logoLocal.equals("smart_edit_mode")
                        ? "" : this.companyDetails.getLogo();
            }
            this.logo = logoLocal;
            if (logoLocal != null && !logoLocal.isEmpty() && new File(Common.logosPath + logoLocal).isFile()) {
                params.put("title_logo", Common.logosPath + logoLocal);
            } else {
                params.put("title_logo", "");
            }
            String sign = this.companyDetails.getSignaturePicture();
            if (sign != null && !sign.isEmpty() && new File(Common.logosPath + sign).isFile()) {
                params.put("bottom_signature_picture", Common.logosPath + sign);
            } else {
                params.put("bottom_signature_picture", "");
            }
            // The zip text starts with ", " and a label: "Postal Code" for Canada or the United
            // Kingdom, "PIN Code" when the flag asks for it, and "Zip" otherwise. If the city and
            // state part later turns out empty, the leading ", " is removed.
            StringBuilder zipSb = new StringBuilder();
            if (this.companyDetails.getZip() != null && !this.companyDetails.getZip().isEmpty()) {
                zipSb.append(", ");
                if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
                    zipSb.append("Postal Code ");
                } else if (this.getFlag().isPinCode()) {
                    zipSb.append("PIN Code ");
                } else {
                    zipSb.append("Zip ");
                }
                zipSb.append(this.companyDetails.getZip());
            } else {
                zipSb.append("");
            }
            String zip = zipSb.toString();
            String address = "";
            if (this.companyDetails.getAddress() != null && !this.companyDetails.getAddress().isEmpty()) {
                address = this.companyDetails.getAddress();
            }
            // Name and address have & escaped as &amp; for the template, like the other free text
            // in this method. Phone, email and web are passed as stored, and fax is always blank.
            params.put("title_provider_company_name", this.companyDetails.getName().replace("&", "&amp;"));
            params.put("title_provider_address", address.replace("&", "&amp;"));
            params.put("title_provider_phone", this.companyDetails.getTelephone());
            params.put("title_provider_fax", "");
            params.put("title_provider_email", this.companyDetails.getEmail());
            params.put("title_provider_web", this.companyDetails.getWebsite());
            StateEntity state = this.companyDetails.getState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s = s + ", " + state.getState();
                }
                if ((state.getStateCode() != null && !"".equals(state.getStateCode().trim())) || (state.getTin() != null && !"".equals(state.getTin().trim()))) {
                    s = s + " (";
                    boolean stateCode = false;
                    if (state.getStateCode() != null && !"".equals(state.getStateCode().trim())) {
                        s += state.getStateCode();
                        stateCode = true;
                    }
                    if (state.getTin() != null && !"".equals(state.getTin().trim())) {
                        if (stateCode) {
                            s += " - ";
                        }
                        s = s + state.getTin();
                    }
                    s = s + ")";
                }
                if (s.isEmpty()) {
                    zip = zip.replace(", ", "");
                }
                s = s + zip;
                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s = s + ", " + state.getCountry();
                }
                params.put("title_provider_location", s.replace("&", "&amp;"));
            }
            // additional details
            String details = "";
            // Company extra lines are the free-text details, then tax ID, GSTIN, the second tax
            // number and PAN, each on its own line. The tax ID label and the tax label are looked
            // up in CompanyDetails option arrays by the company's stored index. They default to
            // "TIN" and "Service Tax No" when no index is set.
            if (companyDetails.getDetails() != null && !companyDetails.getDetails().isEmpty()) {
                details = companyDetails.getDetails();
            }
            String taxIdLabel = "TIN";
            if (companyDetails.getTaxIdLabel() != null) {
                taxIdLabel = CompanyDetails.taxIdLabelOptions[companyDetails.getTaxIdLabel()];
            }
            if (companyDetails.getTin() != null && !companyDetails.getTin().isEmpty()) {
                details = details + (!details.isEmpty() ? "\n" + taxIdLabel : taxIdLabel) + ": " + companyDetails.getTin();
            }
            if (companyDetails.getGstin() != null && !companyDetails.getGstin().isEmpty()) {
                details = details + (!details.isEmpty() ? "\nGSTIN: " : "GSTIN: ") + companyDetails.getGstin();
            }
            String taxLabel = "Service Tax No";
            if (companyDetails.getTaxLabel() != null) {
                taxLabel = CompanyDetails.taxLabelOptions[companyDetails.getTaxLabel()];
            }
            if (companyDetails.getStn() != null && !companyDetails.getStn().isEmpty()) {
                details = details + (!details.isEmpty() ? "\n" + taxLabel + ": " : taxLabel + ": ") + companyDetails.getStn();
            }
            if (companyDetails.getPan() != null && !companyDetails.getPan().isEmpty()) {
                details = details + (!details.isEmpty() ? "\nPAN: " : "PAN: ") + companyDetails.getPan();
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
            params.put("title_provider_email", "");
            params.put("title_provider_web", "");
        }
        // vendor
        params.put("title_billing_title", "Vendor:");
        if (this.vendorName != null) {
            params.put("title_billing_company_name", this.vendorName.trim());
        } else {
            params.put("title_billing_company_name", "");
        }
        if (flag.isShowContactName() && this.vendorContact != null) {
            params.put("title_billing_contact_name", this.vendorContact.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_contact_name", "");
        }
        // zip billing
        StringBuilder zipSb = new StringBuilder();
        if (this.vendorBillingZip != null && !this.vendorBillingZip.isEmpty()) {
            zipSb.append(", ");
            if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
                zipSb.append("Postal Code ");
            } else if (this.getFlag().isPinCode()) {
                zipSb.append("PIN Code ");
            } else {
                zipSb.append("Zip ");
            }
            zipSb.append(this.vendorBillingZip);
        } else {
            zipSb.append("");
        }
        String zipB = zipSb.toString();
        if (this.vendorBillingAddress != null && !this.vendorBillingAddress.isEmpty()) {
            String shipAddress = this.vendorBillingAddress.trim();
            shipAddress = Utils.formatAddress(shipAddress, 8);
            params.put("title_billing_address", shipAddress.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_address", "");
        }
        if (vendorPhone != null) {
            params.put("title_billing_phone", vendorPhone.trim());
        } else {
            params.put("title_billing_phone", "");
        }
        params.put("title_billing_fax", "");
        params.put("title_billing_web", "");
        params.put("title_billing_location", "");
        // The billing location and the details text are built only when a vendor record is linked.
        // Otherwise the location stays blank and no vendor details are set.
        if (this.vendor != null) {
            StateEntity state = this.getVendorBillingState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s = s + ", " + state.getState();
                }
                if ((state.getStateCode() != null && !"".equals(state.getStateCode().trim())) || (state.getTin() != null && !"".equals(state.getTin().trim()))) {
                    s = s + " (";
                    boolean stateCode = false;
                    if (state.getStateCode() != null && !"".equals(state.getStateCode().trim())) {
                        s += state.getStateCode();
                        stateCode = true;
                    }
                    if (state.getTin() != null && !"".equals(state.getTin().trim())) {
                        if (stateCode) {
                            s += " - ";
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
            // details for vendor
            StringBuilder sp = new StringBuilder();
            // For a non-SEZ vendor with a supply state, the place of supply prints the state code,
            // or else the state name, plus the TIN in brackets; an outside-India state prints just
            // "Outside India". For example, code 27 with TIN X reads "Place of Supply: 27 (X)".
            // SEZ vendors get "Supplies made to SEZ", followed by the same state text unless the
            // supply state is missing or outside India.
            if (supplyState != null && !vendor.isSez()) {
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
            } else if (vendor.isSez()) {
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
            // The vendor's public details follow the place-of-supply line on a new line, or stand
            // alone when there is no such line.
            clientDetails = sp.toString();
            if (vendor.getDetailsPublic() != null && !vendor.getDetailsPublic().isEmpty()) {
                clientDetails = clientDetails + (clientDetails.isEmpty() ? vendor.getDetailsPublic() : "\n" + vendor.getDetailsPublic());
            }
            // Vendor tax IDs share one comma-separated line in the order VAT, PAN, TIN, GSTIN.
            // Vendor code, project and import currency each start a new line. The conversion rate
            // joins the import currency line after ", ", or starts its own line when there is no
            // import currency.
            StringBuilder sb = new StringBuilder();
            boolean vatExists = false;
            if (this.vendor.getVatNumber() != null && !this.vendor.getVatNumber().isEmpty()) {
                vatExists = true;
                sb.append("VAT no ");
                sb.append(this.vendor.getVatNumber());
            }
            boolean panExists = false;
            if (this.vendor.getPan() != null && !this.vendor.getPan().isEmpty()) {
                if (vatExists) {
                    sb.append(", ");
                }
                sb.append("PAN no ");
                sb.append(this.vendor.getPan());
                panExists = true;
            }
            boolean tinExists = false;
            if (this.vendor.getTin() != null && !this.vendor.getTin().isEmpty()) {
                if (vatExists || panExists) {
                    sb.append(", ");
                }
                sb.append("TIN: ");
                sb.append(this.vendor.getTin());
                tinExists = true;
            }
            if (this.vendor.getGstin() != null && !this.vendor.getGstin().isEmpty()) {
                if (vatExists || panExists || tinExists) {
                    sb.append(", ");
                }
                sb.append("GSTIN: ");
                sb.append(this.vendor.getGstin());
            }
            if (this.vendor.getVendorCode() != null && !"".equals(this.vendor.getVendorCode())) {
                if (!sb.toString().isEmpty()) {
                    sb.append("\n");
                }
                sb.append("Vendor Code: ");
                sb.append(this.vendor.getVendorCode());
            }
            if (project != null && !"".equals(project)) {
                if (!sb.toString().isEmpty()) {
                    sb.append("\n");
                }
                sb.append("Project: ").append(project);
            }
            boolean importCurrencyProvided = false;
            if (this.importCurrency != null) {
                if (!sb.toString().isEmpty()) {
                    sb.append("\n");
                }
                importCurrencyProvided = true;
                sb.append("Import Currency: <b>").append(this.importCurrency.getCurrencySymbol()).append("</b>");
            }
            if (this.exchangeRate != null) {
                if (importCurrencyProvided) {
                    sb.append(", ");
                } else {
                    if (!sb.toString().isEmpty()) {
                        sb.append("\n");
                    }
                }
                sb.append("Conv. Rate: <b>").append(this.exchangeRate.toString()).append("</b>");
            }
            if (!sb.toString().isEmpty()) {
                clientDetails = clientDetails + (clientDetails.isEmpty() ? "" : "\n") + sb.toString();
            }
            params.put("title_client_additional_details", clientDetails.replace("&", "&amp;"));
        } // End if vendor
        // When the vendor is not marked ship-my-address, the vendor's shipping fields fill the
        // ship-to block. Otherwise the ship-to block copies the company details and reuses the
        // provider address and location already stored in params. The provider block must
        // therefore run before this one.
        if (!this.vendor.isShipMyAddress()) {
            zipSb = new StringBuilder();
            if (this.vendorShippingZip != null && !this.vendorShippingZip.isEmpty()) {
                zipSb.append(", ");
                if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
                    zipSb.append("Postal Code ");
                } else if (this.getFlag().isPinCode()) {
                    zipSb.append("PIN Code ");
                } else {
                    zipSb.append("Zip ");
                }
                zipSb.append(this.vendorShippingZip);
            } else {
                zipSb.append("");
            }
            String zipS = zipSb.toString();
            String shippingAddress = "";
            if (this.vendorShippingAddress != null && !this.vendorShippingAddress.isEmpty()) {
                shippingAddress = this.vendorShippingAddress.trim().replace("&", "&amp;");
                String shipAddress = this.vendorShippingAddress.trim();
                shipAddress = Utils.formatAddress(shipAddress, 8);
                params.put("title_shipping_address", shipAddress.trim().replace("&", "&amp;"));
            } else {
                params.put("title_shipping_address", "");
            }
            String billingAddress = (String) params.get("title_billing_address");
            if (this.vendorName != null && shippingAddress.equals(billingAddress)) {
                params.put("title_shipping_company_name", "");
            } else {
                params.put("title_shipping_company_name", "");
            }
            // contact name for shipping company not present
            params.put("title_shipping_contact_name", "");
            if (this.vendorPhone != null) {
                params.put("title_shipping_phone", this.vendorPhone.trim());
            } else {
                params.put("title_shipping_phone", "");
            }
            params.put("title_shipping_fax", "");
            params.put("title_shipping_web", "");
            params.put("title_shipping_location", "");
            if (this.vendor != null) {
                StateEntity state = this.getVendorShippingState();
                if (state != null) {
                    String s = "";
                    if (state.getCity() != null && !state.getCity().isEmpty()) {
                        s = state.getCity();
                    }
                    if (state.getState() != null && !state.getState().isEmpty()) {
                        s = s + ", " + state.getState();
                    }
                    if ((state.getStateCode() != null && !"".equals(state.getStateCode().trim())) || (state.getTin() != null && !"".equals(state.getTin().trim()))) {
                        s = s + " (";
                        boolean stateCode = false;
                        if (state.getStateCode() != null && !"".equals(state.getStateCode().trim())) {
                            s += state.getStateCode();
                            stateCode = true;
                        }
                        if (state.getTin() != null && !"".equals(state.getTin().trim())) {
                            if (stateCode) {
                                s += " - ";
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
            } // end if vendor 2nd
        } else {
            params.put("title_shipping_company_name", this.companyDetails.getName());
            params.put("title_shipping_contact_name", "");
            params.put("title_shipping_email", this.companyDetails.getEmail());
            params.put("title_shipping_web", this.companyDetails.getWebsite());
            if (params.get("title_provider_address") != null) {
                params.put("title_shipping_address", params.get("title_provider_address"));
            } else {
                params.put("title_shipping_address", "");
            }
            params.put("title_shipping_phone", this.companyDetails.getTelephone());
            if (params.get("title_provider_location") != null) {
                params.put("title_shipping_location", params.get("title_provider_location"));
            } else {
                params.put("title_shipping_location", "");
            }
        } // end if ship my address
        // Icon file names are built from the colour text. For example, colour "blue" gives
        // ./images/icons/blue-1.png for the address icon.
        String iColor = "./images/icons/" + this.getColorText();
        params.put("icon_address", iColor + "-1.png");
        params.put("icon_web", iColor + "-2.png");
        params.put("icon_phone", iColor + "-4.png");
        params.put("icon_mail", iColor + "-5.png");
        params.put("icon_details", iColor + "-6.png");
        params.put("icon_contact", iColor + "-7.png");
        if ("true".equals(Common.config.getFlag("gst_activated"))
                && this.gstType != null) {
            params.put("bottom_txt_subtotal", "Total before tax");
        } else {
            params.put("bottom_txt_subtotal", "Subtotal");
        }
        // The signature caption is printed only when the flag shows a signature. The notes label
        // comes from the flag's client note label, and defaults to "NOTE" when that is empty.
        params.put("color_txt", this.getColorText());
        params.put("bottom_txt_signature", showSignature ? "Authorized Signatory" : "");
        params.put("pay_link", "");

        if (flag.getClientNoteLabel() != null && !"".equals(flag.getClientNoteLabel())) {
            params.put("bottom_notes_label", flag.getClientNoteLabel());
        } else {
            params.put("bottom_notes_label", "NOTE");
        }
        if (this.purchaseOrderNotes != null) {
            params.put("bottom_notes", this.purchaseOrderNotes);
        } else {
            params.put("bottom_notes", "");
        }
        params.put("bottom_conditions", "");
        params.put("bottom_txt_total_document", "Total Amount");
        // The subtotal is the stored pre-tax total at general precision. It is blanked further
        // down if the tax list ends up empty.
        if (this.totalNoTax != null) {
            params.put("bottom_subtotal", SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(totalNoTax.setScale(generalPrecision, RoundingMode.HALF_UP))));
        } else {
            params.put("bottom_subtotal", "");
        }
        // Everything up to the tax output runs only when totalTax is set. A LinkedHashMap keeps a
        // key's first insertion position even when its value is overwritten. Seeding Discount,
        // Total Tax Amount and Total Cess Amount first therefore fixes their place at the top, and
        // unused placeholders are removed afterwards.
        if (this.totalTax != null) {
            BigDecimal dp = BigDecimal.ZERO;
            // total taxes
            LinkedHashMap<String, BigDecimal> taxes = new LinkedHashMap<>();
            Set<String> taxKeys = new HashSet<>();
            taxes.put("Discount", BigDecimal.ZERO);
            if ("true".equals(Common.config.getFlag("gst_activated")) && this.gstType != null) {
                taxes.put("Total Tax Amount", BigDecimal.ZERO);
                taxes.put("Total Cess Amount", BigDecimal.ZERO);
            }
            BigDecimal discountAmountTotal = BigDecimal.ZERO;
            BigDecimal discountAmount = BigDecimal.ZERO;
            // unit of measure check, for showing the quantity total
            int compare = -1;
            // compare tracks whether all items share one unit. It is -1 before the first item, 1
            // while every unit matches the first, and 0 once any unit differs, after which it
            // stays 0. show_qty_total is set only for 1, so an order with no items gives false.
            String previousUom = null;
            // cess
            BigDecimal cessGstTotal = BigDecimal.ZERO;
            if (this.purchaseOrderProducts != null) {
                for (PurchaseOrderProductEntity product : this.purchaseOrderProducts) {
                    if (compare != 0) {
                        if (compare == -1) {
                            previousUom = product.getMeasuringUnit();
                            compare = 1;
                        } else if (isSameUnit(previousUom, product.getMeasuringUnit())) {
                            compare = 1;
                        } else {
                            compare = 0;
                        }
                    }
                    // Cess per item is a percentage of the pre-tax total plus a fixed value: 12%
                    // of 250 plus 5 gives 35. It is summed unrounded and rounded to cents once,
                    // after the loop.
                    if (showCess) {
                        BigDecimal cessAmount = BigDecimal.ZERO;
                        if (product.getCessPercentage() != null) {
                            cessAmount = (product.getCessPercentage().divide(hundred)).multiply(product.getTotalNoTax());
                        }
                        if (product.getCessValue() != null) {
                            cessAmount = cessAmount.add(product.getCessValue());
                        }
                        cessGstTotal = cessGstTotal.add(cessAmount);
                    }
                    // The discount amount per item is the rate percent times the purchase rate
                    // times the quantity: 10% of 50.00 times 4 gives 20.00. The order-wide
                    // discountAll applies unless it is null or the item uses its own inline
                    // discount.
                    if (this.discountAll != null && !product.isUseInlineDiscount()) {
                        discountAmount = this.discountAll.divide(hundred).multiply(product.getPurchaseRate()).multiply(product.getQuantity());
                    } else {
                        discountAmount = product.getDiscountPercentage().divide(hundred).multiply(product.getPurchaseRate()).multiply(product.getQuantity());
                    }
                    discountAmountTotal = discountAmountTotal.add(discountAmount);
                    TaxEntity t = product.getTax();
                    // Items with the application's default tax add no tax lines. They are skipped
                    // only after their discount has been added, so they still count toward the
                    // discount total.
                    if (t.getId() == Common.defaultTax.getId()) {
                        continue;
                    }
                    // Tax lines are keyed "Name (p%)", so items with the same tax name and rate
                    // add into one line. Composed taxes walk the component list from
                    // Tax.findComponentTaxes. With explicit order, each component comes out of a
                    // running value that shrinks by it. With tax on taxable value, the running
                    // value grows by each component. Otherwise every component is computed on the
                    // same base. dp is zero here, so the base is the item's pre-tax total.
                    if (t.getType().equals("composed")) {
                        try {
                            BigDecimal value = product.getTotalNoTax().subtract(dp.divide(hundred).multiply(product.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(), t.getId());
                            taxValue = value;
                            for (TaxEntity taxEntity : combined) {
                                BigDecimal auxValue;
                                BigDecimal calculatedTax = Tax.computeTaxValue(taxValue, taxEntity.getTaxPercentage());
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
                                // add taxes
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
                        BigDecimal calculatedTax = Tax.computeTaxValue(product.getTotalNoTax(), t.getTaxPercentage());
                        BigDecimal taxToAdd = calculatedTax.subtract(dp.divide(hundred).multiply(calculatedTax));
                        if (val == null) {
                            taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", taxToAdd);
                        } else {
                            taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", val.add(taxToAdd));
                        }
                        taxKeys.add(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                    } else { // two-level
                        try {
                            BigDecimal value = product.getTotalNoTax().subtract(dp.divide(hundred).multiply(product.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.loadComponentTaxes(Common.connection.getConnection(), t.getId());
                            taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(hundred);
                            combined.get(0).setTaxValue(taxValue);

                            TaxEntity taxEntity = combined.get(0);
                            // add taxes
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
                                // add taxes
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
                    }// end else
                } // end foreach for compute taxes
            } else if (this.lazyProducts != null) {
                // The same accumulation for unsaved items held in lazyProducts.
                for (PurchaseOrderProduct product : this.lazyProducts) {
                    if (compare != 0) {
                        if (compare == -1) {
                            previousUom = product.getMeasuringUnit();
                            compare = 1;
                        } else if (isSameUnit(previousUom, product.getMeasuringUnit())) {
                            compare = 1;
                        } else {
                            compare = 0;
                        }
                    }
                    if (showCess) {
                        BigDecimal cessAmount = BigDecimal.ZERO;
                        if (product.getCessPercentage() != null) {
                            cessAmount = (product.getCessPercentage().divide(hundred)).multiply(product.getTotalNoTax());
                        }
                        if (product.getCessValue() != null) {
                            cessAmount = cessAmount.add(product.getCessValue());
                        }
                        cessGstTotal = cessGstTotal.add(cessAmount);
                    }
                    if (this.discountAll != null && !product.isUseInlineDiscount()) {
                        discountAmount = this.discountAll.divide(hundred).multiply(product.getPurchaseRate()).multiply(product.getQuantity());
                    } else {
                        discountAmount = product.getDiscountPercentage().divide(hundred).multiply(product.getPurchaseRate()).multiply(product.getQuantity());
                    }
                    discountAmountTotal = discountAmountTotal.add(discountAmount);
                    TaxEntity t = product.getTax();
                    if (t.getId() == Common.defaultTax.getId()) {
                        continue;
                    }
                    if (t.getType().equals("composed")) {
                        try {
                            BigDecimal value = product.getTotalNoTax().subtract(dp.divide(hundred).multiply(product.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(), t.getId());
                            taxValue = value;
                            for (TaxEntity taxEntity : combined) {
                                BigDecimal auxValue;
                                BigDecimal calculatedTax = Tax.computeTaxValue(taxValue, taxEntity.getTaxPercentage());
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
                                // add taxes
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
                        BigDecimal calculatedTax = Tax.computeTaxValue(product.getTotalNoTax(), t.getTaxPercentage());
                        BigDecimal taxToAdd = calculatedTax.subtract(dp.divide(hundred).multiply(calculatedTax));
                        if (val == null) {
                            taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", taxToAdd);
                        } else {
                            taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", val.add(taxToAdd));
                        }
                        taxKeys.add(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                    } else { // two-level
                        try {
                            BigDecimal value = product.getTotalNoTax().subtract(dp.divide(hundred).multiply(product.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.loadComponentTaxes(Common.connection.getConnection(), t.getId());
                            taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(hundred);
                            combined.get(0).setTaxValue(taxValue);
                            TaxEntity taxEntity = combined.get(0);
                            // add taxes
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
                                // add taxes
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
                    }// end else
                } // end for each
            } // end else
            // The quantity total is shown only when at least one item exists and all items share
            // one unit.
            params.put("show_qty_total", compare == 1);
            // The discount line is shown only when the summed discount is not zero, rounded to the
            // flag's decimals.
            if (discountAmountTotal.compareTo(BigDecimal.ZERO) != 0) {
                taxes.put("Discount", discountAmountTotal.setScale(this.getFlag().getDecimals(), RoundingMode.HALF_UP));
            } else {
                taxes.remove("Discount");
            }
            // The pre-tax total minus the summed item discounts. For example, 1000.00 minus 20.00
            // gives total_before_tax 980.00.
            params.put("total_before_tax", totalNoTax.subtract(discountAmountTotal).setScale(2, RoundingMode.HALF_UP).toString());
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            BigDecimal shipTotalAmount = BigDecimal.ZERO;
            // Shipping uses the flag's price, or 0 when none is set. Under GST it becomes its own
            // row with its tax rate. With tax-inclusive pricing, 118.00 at 18% splits into a
            // 100.00 price and 18.00 tax (price×100/118 and price×18/118). Exclusive pricing adds
            // 18.00 tax to 100.00. Without GST, the price is simply another line in the tax list
            // under the shipping label.
            if (showShipping) {
                String shippingLabel = this.getFlag().getShippingLabel();
                BigDecimal shipPrice = BigDecimal.ZERO;
                if (this.getFlag().getShippingPrice() != null) {
                    shipPrice = this.getFlag().getShippingPrice();
                }
                if (("true".equals(Common.config.getFlag("gst_activated"))) && (this.gstType != null)) {
                    params.put("show_shipping_row", true);
                    params.put("shipping_row_label", shippingLabel);
                    params.put("shipping_row_price", shipPrice.setScale(2, RoundingMode.HALF_UP).toString());
                    BigDecimal shipTaxPercent = BigDecimal.ZERO;
                    StringBuilder rateSb = new StringBuilder();
                    rateSb.append("@");
                    if (this.shippingTax != null) {
                        shipTaxPercent = this.shippingTax.getTaxPercentage();
                        rateSb.append(shipTaxPercent.setScale(0, RoundingMode.HALF_UP).toString());
                        if (this.inclusiveTax) {
                            BigDecimal valueExclusiveTax = (shipPrice.multiply(hundred)).divide((hundred.add(shipTaxPercent)), 2, RoundingMode.HALF_UP);
                            shipTaxValue = (shipPrice.multiply(shipTaxPercent)).divide((hundred.add(shipTaxPercent)), 2, RoundingMode.HALF_UP);
                            shipPrice = valueExclusiveTax;
                            params.put("shipping_row_price", shipPrice.setScale(2, RoundingMode.HALF_UP).toString());
                        } else {
                            shipTaxValue = (shipPrice.multiply(shipTaxPercent)).divide(hundred);
                        }
                    } else {
                        rateSb.append("0");
                    }
                    rateSb.append("%");
                    params.put("ship_row_rate", rateSb.toString());
                    BigDecimal valueCGst = BigDecimal.ZERO;
                    BigDecimal valueSGst = BigDecimal.ZERO;
                    BigDecimal valueIGst = BigDecimal.ZERO;
                    // Shipping tax is split the same way as item tax and added to the CGST, SGST
                    // or IGST totals. For example, 18.00 gives 9.00 each for a same-state order.
                    if (sameState) {
                        valueCGst = (shipTaxValue.divide(two)).setScale(2, RoundingMode.HALF_UP);
                        valueSGst = (shipTaxValue.divide(two)).setScale(2, RoundingMode.HALF_UP);
                        cgstTotal = cgstTotal.add(valueCGst);
                        sgstTotal = sgstTotal.add(valueSGst);
                    } else {
                        valueIGst = shipTaxValue;
                        igstTotal = igstTotal.add(valueIGst);
                    }
                    params.put("shipping_row_cgst", valueCGst.toString());
                    params.put("shipping_row_sgst", valueSGst.toString());
                    params.put("shipping_row_igst", valueIGst.toString());
                    shipTotalAmount = shipPrice.add(shipTaxValue).setScale(2, RoundingMode.HALF_UP);
                    params.put("shipping_row_amount", shipTotalAmount.toString());
                } else { // no GST
                    params.put("show_shipping_row", false);
                    taxes.put(shippingLabel, shipPrice);
                }
            } else { // no shipping
                params.put("show_shipping_row", false);
            }
            // The CGST, SGST and IGST totals include the rate groups and the GST shipping tax,
            // rounded to general precision.
            params.put("cgst_total", cgstTotal.setScale(generalPrecision, RoundingMode.HALF_UP).toString());
            params.put("sgst_total", sgstTotal.setScale(generalPrecision, RoundingMode.HALF_UP).toString());
            params.put("igst_total", igstTotal.setScale(generalPrecision, RoundingMode.HALF_UP).toString());
            // round cess
            cessGstTotal = cessGstTotal.setScale(2, RoundingMode.HALF_UP);
            // The extra order discount is the discount percent of the tax plus pre-tax totals. It
            // is stored as a positive amount and printed with "(-)": 5% of 1180 gives 59. The line
            // is added whenever discount is set, zero included. A null discount throws inside the
            // try, and no line is added.
            try {
                BigDecimal discountValue = discount.divide(hundred);
                discountValue = discountValue.multiply(totalTax.add(totalNoTax)).multiply(new BigDecimal(-1));
                taxes.put("Extra Discount (" + discount + "%)", discountValue.negate());
            } catch (Exception e) {

            }
            // Under GST, the separate tax lines are folded into one Total Tax Amount that also
            // includes shipping tax. It is shown only when it is positive and the flag shows total
            // tax. Cess is handled the same way.
            if (("true".equals(Common.config.getFlag("gst_activated"))) && (this.gstType != null)) {
                // cum total
                BigDecimal ttax = shipTaxValue; // add shipping tax
                for (String key : taxKeys) {
                    BigDecimal t = taxes.get(key);
                    ttax = ttax.add(t);
                    taxes.remove(key);
                }
                // if tax
                if (ttax.compareTo(BigDecimal.ZERO) == 1 && this.flag.isShowTotalTax()) { // then show
                    ttax.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP).toPlainString();
                    taxes.put("Total Tax Amount", ttax);
                } else {
                    taxes.remove("Total Tax Amount");
                }
                if (cessGstTotal.compareTo(BigDecimal.ZERO) == 1 && this.flag.isShowTotalTax()) {
                    taxes.put("Total Cess Amount", cessGstTotal);
                } else {
                    taxes.remove("Total Cess Amount");
                }
            }
            // Labels and amounts go into two newline-joined strings with the same line order.
            // Discount lines get a "(-) " prefix.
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
                    sbValues.append("(-) ").append(SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(taxes.get(key).setScale(generalPrecision, RoundingMode.HALF_UP))));
                } else {
                    sbValues.append(SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(taxes.get(key).setScale(generalPrecision, RoundingMode.HALF_UP))));
                }
            }
            // round off
            if (totalWithoutDecimals) {
                // When totals hide decimals, the rounding difference is shown. For example,
                // 1234.56 rounds to 1235, a difference of 0.44, and 1234.40 rounds to 1234, shown
                // as "(-) 0.40".
                BigDecimal totalRounded = totalAll.setScale(totalPrecision, RoundingMode.HALF_UP);
                BigDecimal totalGeneral = totalAll.setScale(generalPrecision, RoundingMode.HALF_UP);
                BigDecimal roundedOffValue = (totalRounded.subtract(totalGeneral)).setScale(generalPrecision, 4);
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
            // advance payment
            if (this.advancePayment != null && advancePayment.compareTo(BigDecimal.ZERO) == 1) {
                // An advance payment above zero is listed as a deduction. This method does not
                // change totalAll for it.
                String advancePaymentStr = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(advancePayment));
                params.put("bottom_advance_payment_txt", "Advance Payment");
                params.put("bottom_advance_payment", "(-) " + advancePaymentStr);
            } else {
                params.put("bottom_advance_payment_txt", null);
            }
            params.put("bottom_amount_received_txt", null);
            // tax total
            params.put("bottom_txt_total_tax", sbTaxes.toString());
            // When the tax list is empty, the subtotal label and value are blanked too.
            if (sbTaxes.toString().isEmpty()) {
                params.put("bottom_txt_subtotal", "");
                params.put("bottom_subtotal", "");
            }
            params.put("bottom_tax", sbValues.toString());
        } // end if tax != null
        // The document total uses totalPrecision, while amount_total uses general precision.
        // Totals in words use at most two decimals: with 3 decimals configured, the words still
        // use 2.
        if (this.totalAll != null) {
            BigDecimal amountTotal = this.totalAll.setScale(generalPrecision, RoundingMode.HALF_UP);
            params.put("amount_total", amountTotal.toString());
            String t = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfTotal.format(this.totalAll.setScale(totalPrecision, RoundingMode.HALF_UP)));
            params.put("bottom_total_document", t);
            int wordPrecision = totalPrecision > 2 ? 2 : totalPrecision;
            // The second-currency total divides by the exchange rate: 8300 at rate 83 gives 100 in
            // the import currency, both as an amount and in words.
            if (multiCurrency) {
                params.put("second_currency_symbol", this.importCurrency.getSymbol());
                params.put("second_currency", this.importCurrency.getCurrencySymbol());
                BigDecimal amountTotalInCurrency = amountTotal.divide(exchangeRate, generalPrecision, RoundingMode.HALF_UP);
                params.put("amount_total_currency", amountTotalInCurrency.toString());
                BigDecimal totalInCurrency = this.totalAll.divide(exchangeRate, totalPrecision, RoundingMode.HALF_UP);
                String totalInCurrencyStr = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfTotal.format(totalInCurrency));
                params.put("bottom_currency_total_document", totalInCurrencyStr);
                String plainTotalInCurrency = totalInCurrency.setScale(wordPrecision, RoundingMode.HALF_UP).toPlainString();
                params.put("bottom_string_currency_total_document",
                        SBStringUtils.toCurrencyWords(getFlag().isIndianFormat(), plainTotalInCurrency, this.importCurrency.getCurrencySymbol(), totalWithoutDecimals));
            } else {
                params.put("second_currency_symbol", null);
                params.put("second_currency", null);
                params.put("bottom_string_currency_total_document", null);
                params.put("bottom_currency_total_document", null);
            }
            // Words for the main total use the company currency's code, not the order's main
            // currency.
            if (totalInWords) {
                String total = this.totalAll.setScale(wordPrecision, RoundingMode.HALF_UP).toPlainString();
                params.put("bottom_string_total_document",
                        SBStringUtils.toCurrencyWords(getFlag().isIndianFormat(), total, company.getCurrency().getCurrencySymbol(), totalWithoutDecimals));
            } else {
                params.put("bottom_string_total_document", "");
            }
        } else {
            params.put("bottom_total_document", "");
            params.put("amount_total", "");
            params.put("bottom_string_total_document", "");
        }
        // For GST orders, the subtotal, total tax and rounded-off entries are merged in that order
        // into one newline-joined label and value pair, skipping empty parts. It reads values
        // stored above, so it must stay after them.
        if (("true".equals(Common.config.getFlag("gst_activated"))) && (this.gstType != null)) {
            // subtotal before tax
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
            // total taxes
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
            // rounded off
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
        // init amount cues
        params.put("title_amount_due", null);
        params.put("title_txt_amount_due", null);
        params.put("show_transport_labels", false);
        params.put("transport_labels_provided", false);
        return params;
    }

    /**
     * Returns the highest id among non-deleted orders. It returns 0 when there are none, when the
     * maximum is NULL, or on any error; errors print only their message to standard error.
     */
    public static int getMaxId() {
        int maxId = 0;
        try {
            Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), PurchaseOrderEntity.class);
            GenericRawResults<String> rawResults = dao.queryRaw("SELECT MAX(id) FROM purchase_order WHERE deleted='n'", new RawRowMapper<String>() {
                @Override
                public String mapRow(String[] string, String[] string1) throws SQLException {
                    return firstColumn(string, string1);
                }

                public String firstColumn(String[] string, String[] srings) {
                    return srings[0];
                }
            }, new String[]{});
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
     * Groups items by tax percentage into rows holding the total with tax, the pre-tax value, the
     * tax, the quantity and the summed purchase rate, each amount at cents; cess is always 0. The
     * key is the raw percentage, and BigDecimal equality counts scale, so 18 and 18.00 form
     * separate groups. Two 18% items of 118.00 and 236.00 give one row with total 354.00.
     */
    public Map<BigDecimal, Gstr1ReportRow> getGstr1ReportRows() {
        Map<BigDecimal, Gstr1ReportRow> map = new HashMap<>();
        if (this.purchaseOrderProducts != null) {
            for (PurchaseOrderProductEntity product : this.purchaseOrderProducts) {
                Gstr1ReportRow row = map.get(product.getTax().getTaxPercentage());
                if (row != null) { // update values
                    row.total = row.total.add(product.getTotalAll().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    row.value = row.value.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    row.cess = BigDecimal.ZERO;
                    row.taxValue = row.taxValue.add(product.getTotalTax().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    row.quantity = row.quantity.add(product.getQuantity());
                    row.price = row.price.add(product.getPurchaseRate().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    map.put(product.getTax().getTaxPercentage(), row);
                } else { // new object
                    row = new Gstr1ReportRow();
                    row.total = product.getTotalAll().setScale(2, RoundingMode.HALF_UP);
                    row.rate = product.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                    row.value = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    row.cess = BigDecimal.ZERO;
                    row.taxValue = product.getTotalTax().setScale(2, RoundingMode.HALF_UP);
                    row.price = product.getPurchaseRate().setScale(2, RoundingMode.HALF_UP);
                    row.quantity = product.getQuantity();
                    map.put(product.getTax().getTaxPercentage(), row);
                } // end if new row
            } // end foreach
        } else if (this.lazyProducts != null) {
            // For lazy items the sums are not rescaled after each addition. Each addend is already
            // at two places and BigDecimal addition keeps the larger scale, so the sums stay at
            // two places.
            for (PurchaseOrderProduct product : this.lazyProducts) {
                Gstr1ReportRow row = map.get(product.getTax().getTaxPercentage());
                if (row != null) { // update values
                    row.total = row.total.add(product.getTotalAll().setScale(2, RoundingMode.HALF_UP));
                    row.value = row.value.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP));
                    row.cess = BigDecimal.ZERO;
                    row.taxValue = row.taxValue.add(product.getTotalTax().setScale(2, RoundingMode.HALF_UP));
                    row.quantity = row.quantity.add(product.getQuantity());
                    row.price = row.price.add(product.getPurchaseRate().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                    map.put(product.getTax().getTaxPercentage(), row);
                } else { // new object
                    row = new Gstr1ReportRow();
                    row.total = product.getTotalAll().setScale(2, RoundingMode.HALF_UP);
                    row.rate = product.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                    row.value = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    row.cess = BigDecimal.ZERO;
                    row.taxValue = product.getTotalTax().setScale(2, RoundingMode.HALF_UP);
                    row.price = product.getPurchaseRate().setScale(2, RoundingMode.HALF_UP);
                    row.quantity = product.getQuantity();
                    map.put(product.getTax().getTaxPercentage(), row);
                } // end if new row
            } // end foreach
        } // end else

        return map;
    }

    /**
     * Returns the order's tax totals as an array of CGST, SGST, IGST and cess, each rounded to
     * cents. Only purchaseOrderProducts count, not lazyProducts, plus the shipping tax when a
     * shipping tax is set.
     */
    public BigDecimal[] getTaxesTotals() {
        BigDecimal[] taxes = new BigDecimal[4];
        BigDecimal totalCgst = BigDecimal.ZERO;
        BigDecimal totalSgst = BigDecimal.ZERO;
        BigDecimal totalIgst = BigDecimal.ZERO;
        BigDecimal totalCess = BigDecimal.ZERO;
        if (this.purchaseOrderProducts != null) {
            for (PurchaseOrderProductEntity product : this.purchaseOrderProducts) {
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal sgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                BigDecimal cess = BigDecimal.ZERO;
                BigDecimal taxValue = product.getTotalTax();
                // Item tax is rounded to cents before splitting unless the flag splits CGST on
                // exact values and tax is not inclusive. Same state halves it, so 18.00 gives 9.00
                // each; otherwise it all goes to IGST. Zero or negative tax adds nothing. Cess
                // stays unrounded until the end.
                if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                    taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                }
                if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                    //Check whether same state
                    if (isSameState()) {
                        cgst = (taxValue.divide(two)).setScale(2, RoundingMode.HALF_UP);
                        sgst = (taxValue.divide(two)).setScale(2, RoundingMode.HALF_UP);
                    } else {
                        cgst = BigDecimal.ZERO;
                        sgst = BigDecimal.ZERO;
                        igst = taxValue;
                    }
                } else {
                    cgst = BigDecimal.ZERO;
                    sgst = BigDecimal.ZERO;
                    igst = BigDecimal.ZERO;
                }
                if (showCess) {
                    if (product.getCessPercentage() != null) {
                        cess = (product.getCessPercentage().divide(hundred)).multiply(product.getTotalNoTax());
                    }
                    if (product.getCessValue() != null) {
                        cess = cess.add(product.getCessValue());
                    }
                }
                totalCgst = totalCgst.add(cgst);
                totalSgst = totalSgst.add(sgst);
                totalIgst = totalIgst.add(igst);
                totalCess = totalCess.add(cess);
            } // end foreach
        } // end if products != null
        // shipping row
        if (this.shippingTax != null) {
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            BigDecimal shipPrice = BigDecimal.ZERO;
            if (this.flag.getShippingPrice() != null) {
                shipPrice = this.getFlag().getShippingPrice();
            }
            BigDecimal shipTaxPercent = this.shippingTax.getTaxPercentage();
            if (this.flag.isInclusiveTax()) {
                BigDecimal valueExclusiveTax = (shipPrice.multiply(hundred)).divide((hundred.add(shipTaxPercent)), 10, RoundingMode.HALF_UP);
                shipTaxValue = (shipPrice.multiply(shipTaxPercent)).divide((hundred.add(shipTaxPercent)), 10, RoundingMode.HALF_UP);
                shipPrice = valueExclusiveTax;
            } else {
                shipTaxValue = (shipPrice.multiply(shipTaxPercent)).divide(hundred);
            }
            if (!this.flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }
            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;
            if (this.isSameState()) {
                valueCGst = (shipTaxValue.divide(two)).setScale(2, RoundingMode.HALF_UP);
                valueSGst = (shipTaxValue.divide(two)).setScale(2, RoundingMode.HALF_UP);
                totalCgst = totalCgst.add(valueCGst);
                totalSgst = totalSgst.add(valueSGst);
            } else {
                valueIGst = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
                totalIgst = totalIgst.add(valueIGst);
            }
        } // end ship product
        taxes[0] = totalCgst.setScale(2, RoundingMode.HALF_UP);
        taxes[1] = totalSgst.setScale(2, RoundingMode.HALF_UP);
        taxes[2] = totalIgst.setScale(2, RoundingMode.HALF_UP);
        taxes[3] = totalCess.setScale(2, RoundingMode.HALF_UP);
        return taxes;
    }

    /**
     * Both the type label and the save path are shared by every purchase order. The save path is
     * read from and written to the bills_save_path config flag, not stored per order.
     */
    @Override
    public String getDocumentTypeName() {
        return documentTypeLabel;
    }

    @Override
    public String getSaveFilePath() {
        return Common.config.getFlag("bills_save_path");
    }

    @Override
    public void setSaveFilePath(String path) {
        Common.config.setFlag("bills_save_path", path);
    }

    /**
     * Returns the vendor's id as the client id, so a vendor must be set.
     */
    @Override
    public int getClientId() {
        return vendor.getId();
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
     * The page size format comes from the linked page size record, which must be set.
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

    /**
     * Returns this.logo, which getJasperParams may have replaced with the company logo or an empty
     * string.
     */
    @Override
    public String getDocumentLogo() {
        return logo;
    }

    @Override
    public void setDocumentLogo(String logo) {
        this.logo = logo;
    }

    /**
     * The resend option applies to a replacement order (formerId not 0) whose sent flag is set.
     */
    @Override
    public boolean isShowResend() {
        return this.formerId != 0 && this.sent;
    }

    /**
     * An order counts as GST when it has any GST type, whatever the gst_activated config flag
     * says.
     */
    @Override
    public boolean isGstModel() {
        return this.gstType != null;
    }

    /**
     * Null-aware string equality: two nulls match, a single null does not, and otherwise
     * String.equals decides.
     */
    private boolean isSameUnit(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        } else if (s1 == null && s2 != null) {
            return false;
        } else if (s1 != null && s2 == null) {
            return false;
        } else {
            if (s1.equals(s2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * SEZ vendors never count as same state, so their tax always prints as IGST. Otherwise
     * State.sameState compares the vendor's billing state with the company's state.
     */
    @Override
    public boolean isSameState() {
        if (!vendor.isSez()) {
            return State.sameState(vendor.getBillingState(), companyDetails.getState());
        }
        return false;
    }
}
