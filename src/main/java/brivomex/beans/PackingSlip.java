/*
 * Represents a stored packing slip and also serves as the printable document for a report.
 * Products are held in memory in lazyProducts until saveInTransaction inserts the slip row and
 * moves them into the ORM foreign collection, and generate builds on that by linking an invoice
 * and soft-deleting the slip it replaces. Static helpers look up slips by id, number or recency.
 * Numbering checks limit their counts to the current numbering scope, which the latest Flag and
 * the active FiscYear decide. getDataForPrint and getJasperParams turn the slip into report rows
 * and parameters, and both read the persisted product collection before the in-memory list.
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
import com.j256.ormlite.stmt.Where;

import in.gardatec.gst.Utils;
import in.gardatec.utils.DaoUtil;

import java.io.File;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.db.SBConnection;
import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.PackingSlipEntity;
import brivomex.entities.PackingSlipProductEntity;
import brivomex.entities.StateEntity;
import brivomex.jasper.Document;

/**
 * Adds DAO-backed persistence and Document printing hooks to the plain entity fields it inherits,
 * so the same object is saved through ORMLite and handed to the report engine.
 */
public class PackingSlip extends PackingSlipEntity implements Document {
    public static final String DOCUMENT_TYPE = "packingslip";
    /**
     * Gives the report column order, which must match the eight values that getDataForPrint puts
     * in each row; the last column, break, is always filled with "0".
     */
    private static final String[] COLUMN_NAMES = new String[]{"no", "product", "description", "um", "qty",
        "shipUm", "shipQty", "break"};
    /**
     * Set by the constructors or by initDao, and left null when no connection source existed at
     * construction, in which case create, queryById, update and delete cannot run until initDao or
     * setMainDao supplies one.
     */
    private Dao<PackingSlipEntity, Integer> mainDao;
    /**
     * Read from Common.connection once, when the object is built and before any constructor body
     * runs; generate later saves through this source, not through whatever connection is current
     * then.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();
    /**
     * Holds products added before the slip has a database id; they reach the database only when
     * assignProducts copies them into the foreign collection.
     */
    private List<PackingSlipProduct> lazyProducts = new ArrayList<>();
    /**
     * Id of the slip this one supersedes, where 0 means none; generate marks that row deleted and
     * then resets the value to 0.
     */
    private Integer formerId = 0;


    /**
     * Copy constructor: this(0) first builds the DAO but skips the database refresh because the id
     * is 0, and then every field is copied from the given entity.
     */
    public PackingSlip(PackingSlipEntity entity) {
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

        this.clientBillingState = entity.getClientBillingState();
        this.clientBillingAddress = entity.getClientBillingAddress();
        this.clientBillingZip = entity.getClientBillingZip();
        this.clientBillingCity = entity.getClientBillingCity();

        this.clientShippingState = entity.getClientShippingState();
        this.clientShippingAddress = entity.getClientShippingAddress();
        this.clientShippingZip = entity.getClientShippingZip();
        this.clientShippingCity = entity.getClientShippingCity();
        this.clientShippingName = entity.getClientShippingName();
        this.packingSlipNotes = entity.getPackingSlipNotes();
        this.deleted = entity.getDeleted();
        this.color = entity.getColor();
        this.pageSize = entity.getPageSize();
        // The product collection is assigned by reference, so both objects share one collection
        // rather than holding separate copies.
        this.packingSlipProducts = entity.getPackingSlipProducts();
        this.logo = entity.getLogo();
        this.flag = entity.getFlag();
        this.layout = entity.getLayout();
        this.printId = entity.getPrintId();
        this.invoice = entity.getInvoice();
        this.fiscalYear = entity.getFiscalYear();
    }

    public PackingSlip() {
        this(0);
    }

    /**
     * Creates the DAO and, for a non-null non-zero id, fills this object from the matching row.
     * Any failure is only printed, so a missing row or a database error leaves an object whose id
     * is set but whose other fields keep their defaults.
     */
    public PackingSlip(Integer id) {
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, PackingSlipEntity.class);
                if (id != null && id != 0) {
                    setId(id);
                    // refresh looks the row up by the id just set and overwrites this object's
                    // columns with the stored values.
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the DAO from the connection Common holds at call time, which helps when the object
     * was built while no connection was available.
     */
    public void initDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), PackingSlipEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts only the slip row; lazyProducts is not touched here, unlike saveInTransaction, which
     * also attaches the products.
     */
    public void create() throws Exception {
        mainDao.create(this);
    }

    /**
     * Returns a plain entity read through this object's DAO and leaves this object's own fields
     * unchanged.
     */
    public PackingSlipEntity queryById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    /**
     * Writes this object's current field values to the row with the same id; products are not
     * handled here.
     */
    public void update() throws Exception {
        mainDao.update(this);
    }

    /**
     * Removes the row outright, whereas generate and the queries in this class rely on the
     * soft-delete flag deleted.
     */
    public void delete() throws Exception {
        mainDao.delete(this);
    }
    
    /**
     * The order matters: the transactional save gives this slip its id before the invoice link is
     * built, and the superseded slip is retired only after the new one exists. If saving throws,
     * neither later step runs.
     */
    @Override
    public void generate() throws Exception {
        saveInTransaction(connectionSource, this);
        if (invoice != null) {
            // The conversion record ties this slip to the invoice it was issued against; it is
            // created only when an invoice is set.
            PackingSlipConversion packingSlipConv = new PackingSlipConversion();
            packingSlipConv.setPackingSlip(this);
            packingSlipConv.setInvoice(invoice);
            packingSlipConv.insert();
        }
        
        // the slip this one replaces is marked as deleted
        if (formerId != 0) {
            // Uses a fresh DAO from Common.connection rather than the connection source captured
            // by this object.
            Dao<PackingSlipEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), PackingSlipEntity.class);
            UpdateBuilder<PackingSlipEntity, Integer> builder = dao.updateBuilder();
            // Sets the soft-delete marker to 'y'; the lookups here filter on deleted = 'n', so the
            // replaced slip drops out of them.
            builder.updateColumnValue("deleted", "y");
            Where<PackingSlipEntity, Integer> where = builder.where();
            where.eq("id", formerId);
            builder.update();
        }
        // Cleared so that a repeated generate on the same object does not mark the old slip again.
        formerId = 0;
    }
    

    // creates the slip and its products in one transaction
    public static void saveInTransaction(JdbcConnectionSource connectionSource, PackingSlip packingSlip) throws SQLException {
        // ORMLite runs the callable inside one database transaction and rolls it back if anything
        // inside throws, so a slip row is never kept without the products that were being attached
        // to it.
        TransactionManager.callInTransaction(connectionSource,
            new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Dao<PackingSlipEntity, Integer> dao = DaoManager.createDao(connectionSource, PackingSlipEntity.class);
                    // create stores the generated id back into packingSlip, and assignProducts
                    // needs that id because the products are linked to their parent through it.
                    dao.create(packingSlip);
                    // Must come after create; assigning the foreign collection before the slip has
                    // an id would leave the products with no parent to point to.
                    packingSlip.assignProducts(connectionSource);
                    return null;
                }
            });
    }

    /**
     * Returns null for a null id and also when refresh reports 0 rows, meaning no row has that id.
     * A found row is returned whether or not it is soft-deleted.
     */
    public static PackingSlip findById(JdbcConnectionSource connectionSource, Integer id) throws Exception {
        Dao<PackingSlipEntity, Integer> dao = DaoManager.createDao(connectionSource, PackingSlipEntity.class);
        if (id != null) {
            // The no-argument constructor creates its own DAO from Common.connection, separate
            // from the connection source passed in.
            PackingSlip slip = new PackingSlip();
            slip.setId(id);
            // refresh returns how many rows were read, 1 on a match and 0 otherwise.
            int refresh = dao.refresh(slip);
            if (refresh != 0) {
                return slip;
            }
        }
        return null;
    }

    /**
     * Sorts by id descending and takes one row, so the result is the most recently inserted slip,
     * deleted or not; an empty table gives null.
     */
    public static PackingSlip findLast(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<PackingSlipEntity, Integer> dao = DaoManager.createDao(connectionSource, PackingSlipEntity.class);
        PreparedQuery<PackingSlipEntity> pq = dao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<PackingSlipEntity> list = dao.query(pq);
        if (list.size() > 0) {
            // The copy constructor wraps the plain entity so the caller gets a full PackingSlip
            // with its own DAO.
            return new PackingSlip(list.get(0));
        }
        return null;
    }

    /**
     * Answers whether a live slip with a numerically larger number was issued before the given
     * date in the current numbering scope. For example, number "15" counts rows whose CAST(number
     * as integer) is above 15 and whose issue_date is earlier than the formatted date.
     */
    public static boolean hasNumberAbove(JdbcConnectionSource connectionSource, String number, Date date) throws Exception {

        // Non-numeric numbers return false at once, so only numeric text reaches the SQL, where it
        // is placed directly into the statement and compared with the integer cast of each stored
        // number.
        if (Common.isNotNumeric(number)) {
            return false;
        }

        Dao<PackingSlipEntity, Integer> dao = DaoManager.createDao(connectionSource, PackingSlipEntity.class);

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT count(*) FROM packing_slips")
            .append(" WHERE CAST(number as integer) > ")
            .append(number)
            .append(" AND issue_date < '")
            .append(SBConstants.shortDateFormat.format(date))
            .append("' AND deleted = 'n'");

        // Picks the numbering scope from the latest flag. If reset numbering is on, only ids above
        // the active fiscal year's reset point count. Otherwise, when the fiscal year has ended
        // with no date, only rows without a fiscal year count, and with a date only rows labelled
        // with that year count. With neither flag set, no scope filter is added.
        Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
        if (flag.isResetNumberingFy()) {
            FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), FiscYear.DocumentType.PACKING_SLIP.toString());
            int fromId = fy.getResetNumberFromId();
            sb.append(" AND id > ").append(fromId);
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
            sb.append(" AND fiscal_year IS NULL");
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
            String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
            sb.append(" AND fiscal_year = '").append(currentFiscalYear).append("'");
        }

        // count(*) always gives exactly one row, so the first result row exists and its first
        // column holds the count as text.
        GenericRawResults<String[]> queryRaw = dao.queryRaw(sb.toString());
        List<String[]> results = queryRaw.getResults();
        String[] get = results.get(0);
        return Integer.parseInt(get[0]) > 0;
    }

    /**
     * Mirrors hasNumberAbove in the other direction: it looks for a live slip with a numerically
     * smaller number issued after the given date, and uses the same non-numeric shortcut and the
     * same three scope branches.
     */
    public static boolean hasNumberBelow(JdbcConnectionSource connectionSource, String number, Date date) throws Exception {

        if (Common.isNotNumeric(number)) {
            return false;
        }

        Dao<PackingSlipEntity, Integer> dao = DaoManager.createDao(connectionSource, PackingSlipEntity.class);

        String query = "SELECT count(*) FROM packing_slips"
            + " WHERE CAST(number as integer) < " + number
            + " AND issue_date >'" + SBConstants.shortDateFormat.format(date) + "' AND deleted = 'n'";

        Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
        if (flag.isResetNumberingFy()) {
            FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), FiscYear.DocumentType.PACKING_SLIP.toString());
            int fromId = fy.getResetNumberFromId();
            query += " AND id > " + fromId;
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
            query += " AND fiscal_year IS NULL";
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
            String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
            query += " AND fiscal_year = '" + currentFiscalYear + "'";
        }

        GenericRawResults<String[]> queryRaw = dao.queryRaw(query);
        List<String[]> results = queryRaw.getResults();
        String[] get = results.get(0);
        return Integer.parseInt(get[0]) > 0;
    }

    /**
     * Answers whether a live slip with exactly this number exists in the current numbering scope,
     * using the same scope branches as the numbering checks. Any exception, including a failed
     * flag or fiscal-year lookup, is printed and reported as false.
     */
    public static boolean existsByNumber(JdbcConnectionSource connectionSource, String number) {
        try {
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, number")
                .append(" FROM packing_slips")
                .append(" WHERE number = ?")
                .append(" AND deleted = 'n'");
            if (flag.isResetNumberingFy()) {
                FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), FiscYear.DocumentType.PACKING_SLIP.toString());
                int fromId = fy.getResetNumberFromId();
                sb.append(" AND id > ").append(fromId);
            } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
                sb.append(" AND fiscal_year IS NULL");
            } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
                String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
                sb.append(" AND fiscal_year = '").append(currentFiscalYear).append("'");
            }
            Dao<PackingSlipEntity, Integer> dao = DaoManager.createDao(connectionSource, PackingSlipEntity.class);
            // The number is bound to the ? placeholder as a query argument instead of being joined
            // into the SQL text, so it need not be numeric here.
            GenericRawResults<String[]> queryRaw = dao.queryRaw(sb.toString(), number);
            List<String[]> results = queryRaw.getResults();
            // Only whether rows came back matters; the selected id and number columns are not
            // read.
            return !results.isEmpty();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Looks for a live slip with this exact number and takes the first match. No fiscal-year scope
     * is applied, so a slip from any year can match, and no match gives null.
     */
    public static PackingSlip findByNumber(JdbcConnectionSource connectionSource, String number) throws Exception {
        SelectArg selectArg = new SelectArg();
        Dao<PackingSlipEntity, Integer> dao = DaoManager.createDao(connectionSource, PackingSlipEntity.class);
        PreparedQuery<PackingSlipEntity> pq = dao.queryBuilder().where().eq("number", selectArg).and().eq("deleted", "n").prepare();
        // A SelectArg may get its value after prepare, as long as the value is set before the
        // query runs.
        selectArg.setValue(number);
        List<PackingSlipEntity> list = dao.query(pq);
        if (list != null && list.size() > 0) {
            return new PackingSlip(list.get(0));
        }
        return null;
    }

    /**
     * countOf counts every row in the table, soft-deleted slips included.
     */
    public static long countAll(SBConnection connection) throws SQLException {
        Dao<PackingSlipEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), PackingSlipEntity.class);
        return dao.countOf();
    }

    public Dao<PackingSlipEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<PackingSlipEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller change what this
     * slip will save and print.
     */
    public List<PackingSlipProduct> getLazyProducts() {
        return lazyProducts;
    }

    public void setLazyProducts(List<PackingSlipProduct> lazyProducts) {
        this.lazyProducts = lazyProducts;
    }

    /**
     * Only changes the in-memory list; nothing is written until assignProducts runs during
     * saveInTransaction.
     */
    public void addProduct(PackingSlipProduct product) {
        lazyProducts.add(product);
    }

    /**
     * Removal goes by the list's equality check and does nothing if the product is not present.
     */
    public void removeProduct(PackingSlipProduct product) {
        lazyProducts.remove(product);
    }

    /**
     * assignEmptyForeignCollection replaces packingSlipProducts with an empty ORMLite collection
     * bound to this slip. Adding to such a collection also inserts the item into its table with
     * this slip as parent, so this needs an id that is already saved.
     */
    public void assignProducts(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<PackingSlipEntity, Integer> dao = DaoManager.createDao(connectionSource, PackingSlipEntity.class);
        dao.assignEmptyForeignCollection(this, "packingSlipProducts");
        for (PackingSlipProduct item : lazyProducts) {
            this.packingSlipProducts.add(item);
        }
    }

    /**
     * Returns the latest issue date among live slips, parsed with the short date format. If there
     * is no row, MAX returns null and parsing fails, or if any other error occurs, the exception
     * is printed and the current time is returned.
     */
    public static Date lastIssueDate(SBConnection connection) {
        Date ret = new Date();
        try {
            Dao<PackingSlipEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), PackingSlipEntity.class);
            GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT MAX(issue_date) from packing_slips where deleted='n'");
            List<String[]> results = rawResults.getResults();
            String date = results.get(0)[0];
            return SBConstants.shortDateFormat.parse(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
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

    @Override
    public String[] getColumnsNames() {
        return COLUMN_NAMES;
    }

    /**
     * Builds one string row per product, numbered from 1 in collection order. The persisted
     * collection is used whenever it is non-null, even if empty, and the in-memory list is used
     * only when it is null. For example, two products give rows numbered "1" and "2", and a
     * description of "  Blue  " prints as "Blue".
     */
    @Override
    public Object[][] getDataForPrint() {
        ArrayList<String[]> data = new ArrayList<>();
        int no = 1;
        if (packingSlipProducts != null) {
            for (PackingSlipProductEntity entity : packingSlipProducts) {
                boolean description = entity.getDescription() != null && !entity.getDescription().isEmpty();
                String descriptionProduct = description
                    ? entity.getDescription().trim() : "";
                data.add(new String[]{String.valueOf(no),
                    entity.getName(),
                    descriptionProduct,
                    entity.getMeasuringUnit() == null ? "" : entity.getMeasuringUnit(),
                    entity.getQuantity().toPlainString(),
                    entity.getShipMeasuringUnit() == null ? "" : entity.getShipMeasuringUnit(),
                    entity.getShipQuantity().toPlainString(),
                    "0"});
                no++;
            }
        } else if (lazyProducts != null) {
            for (PackingSlipProduct entity : lazyProducts) {
                boolean description = entity.getDescription() != null && !entity.getDescription().isEmpty();
                String descriptionProduct = description
                    ? entity.getDescription().trim() : "";
                data.add(new String[]{String.valueOf(no),
                    entity.getName(),
                    descriptionProduct,
                    entity.getMeasuringUnit() == null ? "" : entity.getMeasuringUnit(),
                    entity.getQuantity().toPlainString(),
                    entity.getShipMeasuringUnit() == null ? "" : entity.getShipMeasuringUnit(),
                    entity.getShipQuantity().toPlainString(),
                    "0"});
                no++;
            }
        }

        // A slip with no products still gets one row of eight blank cells, so the report always
        // has a detail row to lay out.
        if (data.isEmpty()) {
            data.add(new String[]{"", "", "", "", "", "", "", ""});
        }

        return data.toArray(new String[0][]);
    }

    /**
     * Builds the full parameter map for the report: column labels and visibility, the title block,
     * the provider block from company details, the billing and shipping blocks from the client
     * fields, color icons, notes and quantity totals. Most text values are trimmed and have &
     * escaped, and missing values become empty strings.
     */
    @Override
    public Map<String, Object> getJasperParams() {

        // All three visibility switches stay false when the slip has no flag; when it has one, the
        // quantity column shows unless the flag replaces it.
        boolean showUmColumn = false;
        boolean showQuantityColumn = false;
        boolean showShipTo = false;
        if (getFlag() != null) {
            showUmColumn = getFlag().isShowUmColumn();
            showQuantityColumn = !getFlag().isReplaceQuantity();
            showShipTo = getFlag().isShowAddress();
        }

        int generalPrecision = getFlag() == null ? 2 : getFlag().getDecimals().intValue();
        NumberFormat nfGeneral = NumberFormat.getInstance();
        nfGeneral.setMinimumFractionDigits(generalPrecision);
        nfGeneral.setMaximumFractionDigits(generalPrecision);

        CompanyDetailsEntity cd = companyDetails;

        Map<String, Object> params = new HashMap<>();
        params.put("detail_no", "No");
        // Column headings come from the slip's flag and are read without a null check.
        params.put("detail_product", flag.getProductLabel());
        params.put("detail_quantity", flag.getQuantityLabel());
        params.put("detail_um", flag.getUmLabel());
        params.put("detail_ship_qty", "Ship Qty");
        params.put("detail_ship_um", "Ship UoM");

        params.put("show_ship_to", showShipTo);

        params.put("show_um_column", showUmColumn);
        params.put("show_quantity_column", showQuantityColumn);

        params.put("title_txt_document", "PACKING SLIP");
        if (number != null) {
            params.put("title_document_numbrer", number);
        } else {
            params.put("title_document_numbrer", "");
        }
        params.put("title_txt_document_date", "Date");
        if (issueDate != null) {
            // The flag chooses between the month-day-year format and the long date format, and the
            // invoice date below uses the same choice.
            String dateText = flag.isDocsDateFromat()
                ? Common.monthDayYearFormat.format(issueDate)
                : Common.longDateFormat.format(issueDate);
            params.put("title_document_date", dateText);
        } else {
            params.put("title_document_date", "");
        }

        params.put("title_billing_pan", "");
        // The displayed invoice reference is built from the linked invoice rather than from the
        // stored invoice number text. For example, with prefixes enabled, prefix "INV", separator
        // "/", number "42" and second number "A", it becomes "INV/42-A".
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
            String dateText = flag.isDocsDateFromat()
                ? Common.monthDayYearFormat.format(invoiceIssueDate)
                : Common.longDateFormat.format(invoiceIssueDate);
            params.put("title_txt_po_date", "Invoice Date");
            params.put("title_po_date", dateText);
        } else {
            params.put("title_txt_po_date", "");
            params.put("title_po_date", "");
        }

        // Chooses the logo. The marker value smart_edit_mode clears the stored logo, and a slip
        // not yet saved (id 0 or less) with no logo of its own takes the company logo. For a new
        // slip whose logo is the marker, the result is an empty logo.
        if (companyDetails != null) {
            String logoLocal = getLogo();
            if (logoLocal != null && logoLocal.equals("smart_edit_mode")) {
                logo = "";
            }
            // a new slip without its own logo takes the company logo
            if (getId() <= 0 && (getLogo() == null || getLogo().isEmpty())) {
                logoLocal = (logoLocal != null && logoLocal.equals("smart_edit_mode")) ? "" : companyDetails.getLogo();
            }
            logo = logoLocal;
            // The report gets the full path only when that file exists under the logos folder;
            // otherwise it gets an empty string and shows no image.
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
            // The postal label depends on country and flag: Canada and the United Kingdom use
            // "Postal Code", others use "PIN Code" when the flag asks for it and "Zip" otherwise.
            // The leading ", " lets the result be appended to a location; for example, zip 560001
            // with the PIN flag gives ", PIN Code 560001".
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
            // Text values have "&" escaped as "&amp;" because the report renders them as markup.
            // Phone, web and email are passed through unescaped.
            params.put("title_provider_company_name", companyDetails.getName().replace("&", "&amp;"));
            params.put("title_provider_address", address.replace("&", "&amp;"));
            params.put("title_provider_phone", companyDetails.getTelephone());
            params.put("title_provider_fax", "");
            params.put("title_provider_email", companyDetails.getEmail());
            params.put("title_provider_web", companyDetails.getWebsite());
            // Builds the location line as city, state, a bracketed state code and state TIN joined
            // by " - ", then the zip text and the country. For example, city Pune, state
            // Maharashtra, code 27, no TIN, zip ", Zip 411001" and country India give "Pune,
            // Maharashtra (27), Zip 411001, India".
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
                    if ((state.getStateCode() != null && !"".equals(state.getStateCode().trim()))) {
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
                // When nothing comes before the zip, the ", " is removed from the zip text so the
                // line does not begin with a comma.
                if (s.isEmpty()) {
                    zip = zip.replace(", ", "");
                }
                s += zip;
                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s += ", " + state.getCountry();
                }
                params.put("title_provider_location", s.replace("&", "&amp;"));
            }
            // details collects a multi-line block: the free-text details, then tax id, GSTIN, the
            // service-category token, tax number and PAN, each starting a new line when something
            // already precedes it. The second details parameter carries only the free text.
            String details = "";
            if (companyDetails.getDetails() != null && !companyDetails.getDetails().isEmpty()) {
                details = companyDetails.getDetails().trim();
                params.put("title_provider_additional_details2", companyDetails.getDetails().trim().replace("&", "&amp;"));
            } else {
                params.put("title_provider_additional_details2", "");
            }
            String taxIdLabel = "TIN";
            if (companyDetails.getTaxIdLabel() != null) {
                // A set label value is used as an index into the shared options array; with no
                // value the label stays "TIN".
                taxIdLabel = CompanyDetails.taxIdLabelOptions[companyDetails.getTaxIdLabel()];
            }
            if (companyDetails.getTin() != null && !companyDetails.getTin().isEmpty()) {
                details += !details.isEmpty() ? ("\n" + taxIdLabel) : taxIdLabel;
                details += ": " + companyDetails.getTin();
            }
            if (companyDetails.getGstin() != null && !companyDetails.getGstin().isEmpty()) {
                details += !details.isEmpty() ? "\nGSTIN: " : "GSTIN: ";
                details += companyDetails.getGstin();
                params.put("title_provider_gstin", companyDetails.getGstin());
            } else {
                params.put("title_provider_gstin", "");
            }
            String taxLabel = "Service Tax No";
            if (companyDetails.getTaxLabel() != null) {
                // The tax label follows the same rule, indexing the shared options array and
                // otherwise staying "Service Tax No".
                taxLabel = CompanyDetails.taxLabelOptions[companyDetails.getTaxLabel()];
            }
            if (companyDetails.getStn() != null && !companyDetails.getStn().isEmpty()) {
                details += !details.isEmpty() ? ("\n" + taxLabel + ": ") : (taxLabel + ": ");
                details += companyDetails.getStn();
            }
            // For any service other than id 1, a {service_category} token goes into the details
            // text, and the words to put in its place travel in a separate parameter.
            if (companyDetails.getService() != null && companyDetails.getService().getId() != 1) {
                details += "{service_category}";
                params.put("title_provider_service_category", "Service Category: " + companyDetails.getService().getServiceCategory());
            }
            if (companyDetails.getPan() != null && !companyDetails.getPan().isEmpty()) {
                details += !details.isEmpty() ? "\nPAN: " : "PAN: ";
                details += companyDetails.getPan();
            }
            params.put("title_provider_additional_details", details.replace("&", "&amp;"));
            // Sets the email again so that a null email, which was put unchanged earlier, becomes
            // an empty string.
            if (companyDetails.getEmail() != null) {
                params.put("title_provider_email", companyDetails.getEmail());
            } else {
                params.put("title_provider_email", "");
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
            params.put("title_provider_gstin", "");
        }

        params.put("title_billing_title", "Bill to:");
        if (clientName != null) {
            params.put("title_billing_company_name", clientName.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_company_name", "");
        }
        // The contact name appears only when the flag enables contact names, and the shipping
        // block below follows the same rule.
        if (flag.isShowContactName() && clientContact != null) {
            params.put("title_billing_contact_name", clientContact.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_contact_name", "");
        }
        // Billing zip text follows the same country and flag rules as the company zip above.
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
        // Email is passed as stored and can be null, unlike the phone, which falls back to an
        // empty string.
        params.put("title_billing_email", clientEmail);
        params.put("title_billing_fax", "");
        params.put("title_billing_web", "");
        // Starts empty and is overwritten only when a client and a billing state are both present.
        params.put("title_billing_location", "");
        if (client != null) {
            // Uses the same location format as the provider block, and the billing zip loses its
            // leading ", " when the location has nothing before it.
            StateEntity state = getClientBillingState();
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
                    if ((state.getStateCode() != null && !"".equals(state.getStateCode().trim()))) {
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
            // The client details text is the public details, followed on a new line by tax ids
            // joined with ", ". For example, VAT V1 and GSTIN G1 give "VAT no V1, GSTIN: G1"; the
            // three flags decide whether a separator is needed.
            String clientDetails = "";
            StringBuilder sb = new StringBuilder();
            if (client.getDetailsPublic() != null && !client.getDetailsPublic().isEmpty()) {
                clientDetails += clientDetails.isEmpty() ? client.getDetailsPublic() : "\n" + client.getDetailsPublic();
            }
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
                params.put("title_billing_gstin", client.getGstin());
            } else {
                params.put("title_billing_gstin", "");
            }
            params.put("title_billing_supply_place", "");
            if (!sb.toString().isEmpty()) {
                clientDetails += (!clientDetails.isEmpty() ? "\n" : "") + sb.toString();
            }
            params.put("title_client_additional_details", clientDetails.replace("&", "&amp;"));
        }
        // The shipping name is the slip's own shipping name if it is not blank, then the client's
        // shipping name if that is not blank, then the billing client name. The client is read
        // only when the slip's shipping name is blank, so a client must be set in that case.
        String shippingClientName = clientShippingName != null 
            && !clientShippingName.trim().isEmpty() ? clientShippingName : (
                (client.getShippingName() != null && !client.getShippingName().trim().isEmpty() 
                ? client.getShippingName() : clientName));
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
        // Shipping zip text follows the same country and flag rules as the billing and company
        // zips.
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
        // The shipping phone reuses the client phone, the same value the billing block shows.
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
            // Builds the shipping location from the shipping state in the same format as the
            // billing location, and only when a client is set.
            StateEntity state = getClientShippingState();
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
                    if ((state.getStateCode() != null && !"".equals(state.getStateCode().trim()))) {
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
        // Icon paths come from the color text; for example, color "blue" gives
        // ./images/icons/blue-1.png through blue-7.png.
        String iColor = "./images/icons/" + getColorText();
        params.put("icon_address", iColor + "-1.png");
        params.put("icon_web", iColor + "-2.png");
        params.put("icon_email", iColor + "-3.png");
        params.put("icon_phone", iColor + "-4.png");
        params.put("icon_mail", iColor + "-5.png");
        params.put("icon_details", iColor + "-6.png");
        params.put("icon_contact", iColor + "-7.png");

        params.put("color_txt", getColorText());
        
        if (packingSlipNotes != null) {
            params.put("bottom_notes", packingSlipNotes);
        } else {
            params.put("bottom_notes", "");
        }
        params.put("bottom_conditions", "");

        // The totals read the same product source that getDataForPrint uses, so they match the
        // printed rows. BigDecimal addition keeps the larger scale; for example, 2.5 plus 1.50
        // prints as "4.00".
        params.put("show_qty_total", true);
        BigDecimal totalQty = BigDecimal.ZERO;
        BigDecimal totalShipQty = BigDecimal.ZERO;
        if (packingSlipProducts != null) {
            for (PackingSlipProductEntity product : packingSlipProducts) {
                totalQty = totalQty.add(product.getQuantity());
                totalShipQty = totalShipQty.add(product.getShipQuantity());
            }
        } else if (lazyProducts != null) {
            for (PackingSlipProduct product : lazyProducts) {
                totalQty = totalQty.add(product.getQuantity());
                totalShipQty = totalShipQty.add(product.getShipQuantity());
            }
        }
        params.put("total_qty", totalQty.toString());
        params.put("total_ship_qty", totalShipQty.toString());

        return params;
    }

    /**
     * Hands the fiscal-year closing for the packing_slips table to DaoUtil; any failure is only
     * printed.
     */
    public static void resetFiscalYear(Date fiscalYearDate) {
        try {
            Dao<PackingSlipEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), PackingSlipEntity.class);
            DaoUtil.endFiscalYear(dao, "packing_slips", fiscalYearDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves every slip linked to invoice from to invoice to in one UPDATE, soft-deleted slips
     * included; errors are printed and not passed on.
     */
    public static void reassignInvoice(JdbcConnectionSource connection, Integer from, Integer to) {
        try {
            Dao<PackingSlipEntity, Integer> dao = DaoManager.createDao(connection, PackingSlipEntity.class);
            UpdateBuilder<PackingSlipEntity, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("invoice_id", to);
            Where<PackingSlipEntity, Integer> where = updateBuilder.where();
            where.eq("invoice_id", from);
            updateBuilder.update();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wraps each persisted product in a new PackingSlipProduct and queues it in lazyProducts. The
     * id is reset to 0 so that saving inserts new rows instead of reusing the old ids. Nothing
     * happens when the persisted collection is null.
     */
    public void copyProductsFromEntity() {
        if (packingSlipProducts != null) {
            for (PackingSlipProductEntity p : packingSlipProducts) {
                PackingSlipProduct product = new PackingSlipProduct(p);
                product.setId(0);
                addProduct(product);
            }
        }
    }

    public static int getMaxId() {
        int maxId = 0;
        try {
            Dao<PackingSlipEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), PackingSlipEntity.class);
            // The row mapper keeps only the first column, the MAX(id) text of live slips.
            GenericRawResults<String> rawResults = dao.queryRaw("SELECT MAX(id) FROM packing_slips WHERE deleted='n'",
                new RawRowMapper<String>() {

                    @Override
                    public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                        return resultColumns[0];
                    }
                });
            List<String> maxList = rawResults.getResults();
            if (maxList != null && !maxList.isEmpty()) {
                // MAX over no rows gives null, which maps to 0; otherwise the text is parsed as an
                // int. Errors print their message and also give 0.
                return maxList.get(0) != null ? Integer.parseInt(maxList.get(0)) : 0;
            }
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }
        return maxId;
    }

    /**
     * Both layout accessors only pass through to the entity, making the inherited accessors serve
     * as the document's layout.
     */
    @Override
    public Integer getLayout() {
        return super.getLayout();
    }

    @Override
    public void setLayout(Integer layout) {
        super.setLayout(layout);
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

    /**
     * Reads the id from the linked client, so a client must be set before this is called.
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

    @Override
    public String getPageSizeText() {
        // Reads the format text from the page size, which must be set.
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
     * These document hooks return fixed false values for packing slips: no resend option, no GST
     * model and no same-state handling.
     */
    @Override
    public boolean isShowResend() {
        return false;
    }

    @Override
    public boolean isGstModel() {
        return false;
    }

    @Override
    public boolean isSameState() {
        return false;
    }

}
