/*
 * Wraps one expense row with ORMLite persistence. Instances take the shared connection from Common
 * and build a DAO that can load a row by id, while the static helpers open their own DAOs on
 * whatever connection source they are given. Line items wait in an in-memory list until generate
 * runs saveWithItems, which inserts the expense and then attaches the items in one transaction.
 * When formerId is set, generate then marks that older row deleted and moves its bill payments to
 * the new id. The number checks build raw SQL whose scope follows the latest Flag.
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
import com.j256.ormlite.stmt.UpdateBuilder;

import in.gardatec.utils.DaoUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.db.SBConnection;
import brivomex.entities.ExpenseEntity;
import brivomex.entities.ExpenseItemEntity;
import brivomex.entities.PageSizeEntity;
import brivomex.jasper.Document;

public class Expense extends ExpenseEntity implements Document {

    public static final String DOCUMENT_TYPE_NAME = "expense";
    /**
     * Backs the instance CRUD methods; it stays null if the connection was null at construction or
     * DAO creation threw, until initDao is called.
     */
    private Dao<ExpenseEntity, Integer> dao;

    /**
     * Taken once when the object is built; the constructor and generate use this captured source,
     * while initDao and most static helpers fetch the connection again.
     */
    private JdbcConnectionSource connection = Common.connection.getConnection();
    /**
     * Items queued by addProduct; nothing is written until assignItems copies them into the
     * DAO-backed foreign collection.
     */
    private List<ExpenseItem> lazyProducts = new ArrayList<ExpenseItem>();
    /**
     * Id of the row this expense replaces; 0 means a plain new expense. generate sets it back to 0
     * once it has been handled.
     */
    private Integer formerId = 0;
    /**
     * Divisor for splitting an intra-state tax amount evenly between the first two slots of
     * getTaxesTotals.
     */
    private static final BigDecimal TWO = new BigDecimal("2");

    /**
     * this(0) builds the DAO without loading anything, then every persisted field, including the
     * item collection reference, is copied from the entity; the queued lazyProducts list starts
     * empty.
     */
    public Expense(ExpenseEntity entity) {
        this(0);
        id = entity.getId();
        number = entity.getNumber();
        numberPrefix = entity.getNumberPrefix();
        issueDate = entity.getIssueDate();
        companyDetails = entity.getCompanyDetails();
        vendor = entity.getVendor();
        vendorName = entity.getVendorName();
        vendorCode = entity.getVendorCode();
        vendorEmail = entity.getVendorEmail();
        vendorPhone = entity.getVendorPhone();
        vendorContact = entity.getVendorContact();
        vendorBillingAddress = entity.getVendorBillingAddress();
        vendorBillingZip = entity.getVendorBillingZip();
        vendorBillingCity = entity.getVendorBillingCity();
        vendorShippingAddress = entity.getVendorShippingAddress();
        vendorShippingZip = entity.getVendorShippingZip();
        vendorShippingCity = entity.getVendorShippingCity();
        totalNoTax = entity.getTotalNoTax();
        totalTax = entity.getTotalTax();
        totalAll = entity.getTotalAll();
        internalNotes = entity.getInternalNotes();
        expenseNotes = entity.getExpenseNotes();
        deleted = entity.getDeleted();
        vendorBillingState = entity.getVendorBillingState();
        vendorShippingState = entity.getVendorShippingState();
        flag = entity.getFlag();
        fiscalYear = entity.getFiscalYear();
        gstType = entity.getGstType();
        supplyState = entity.getSupplyState();
        reverseCharges = entity.isReverseCharges();
        client = entity.getClient();
        expenseItems = entity.getExpenseItems();
    }

    public Expense() {
        this(0);
    }

    /**
     * A non-null, non-zero id is set and refresh fills this object from that row; id 0 or null
     * only prepares the DAO. Any failure is printed and leaves default field values.
     */
    public Expense(Integer id) {
        
        if (connection != null) {
            try {
                dao = DaoManager.createDao(connection, ExpenseEntity.class);
                if( id != null && id != 0) {
                    setId(id);
                    dao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the DAO from the current shared connection, for objects whose construction left dao
     * null.
     */
    public void initDao() {
        try {
            dao = DaoManager.createDao(Common.connection.getConnection(),
                    ExpenseEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * create, update and delete all use the held dao, so they throw NullPointerException when it
     * was never built.
     */
    public void create() throws Exception {
        dao.create(this);
    }

    /**
     * Returns a separately loaded entity and leaves this object's fields untouched.
     */
    public ExpenseEntity findById(Integer id) throws Exception {
        return dao.queryForId(id);
    }

    public void update() throws Exception {
        dao.update(this);
    }

    public void delete() throws Exception {
        dao.delete(this);
    }
    
    /**
     * The new row is inserted first so that id holds its generated key before payments move. For
     * example, with formerId 7 and a new row given id 12, row 7 gets deleted='y' and its bill
     * payments move from 7 to 12. The delete flag and the payment move run after the insert
     * transaction has finished.
     */
    @Override
    public void generate() throws Exception {
        saveWithItems(connection, this);
        if( formerId != 0 ) {
            Dao<ExpenseEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(),
                ExpenseEntity.class);
            UpdateBuilder<ExpenseEntity, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("deleted", "y");
            updateBuilder.where().eq("id", formerId);
            updateBuilder.update();
            BillPayment.moveBillPayments(connection, formerId, id);
        }
        formerId = 0;
    }

    public static void saveWithItems(JdbcConnectionSource connectionSource, final Expense expense) throws SQLException {

        // callInTransaction commits when the callable returns and rolls back when it throws, so a
        // failure while adding items also undoes the expense insert.
        TransactionManager.callInTransaction(connectionSource,
        new Callable<Void>() {
            public Void call() throws Exception {
                // create the expense
                Dao<ExpenseEntity, Integer> dao = DaoManager.createDao(connectionSource, ExpenseEntity.class);
                // The insert must come before assignItems so the expense already has its generated
                // id when the items reference it.
                dao.create(expense);

                // attach the pending items through the foreign collection
                expense.assignItems(connectionSource);
                return null;
            }
        });
    }

    /**
     * assignEmptyForeignCollection replaces expenseItems with an empty collection tied to the DAO,
     * and addAll then writes each queued item under this expense. Calling it again would add the
     * queued items again.
     */
    public void assignItems(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<ExpenseEntity, Integer> dao = DaoManager.createDao(connectionSource, ExpenseEntity.class);
        dao.assignEmptyForeignCollection(this, "expenseItems");

        // adding to the foreign collection persists the items
        expenseItems.addAll(lazyProducts);
    }

    /**
     * Picks the highest id with no deleted filter, so a deleted row can be returned. An empty
     * table gives null.
     */
    public static Expense findLast(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<ExpenseEntity, Integer> dao = DaoManager.createDao(connectionSource, ExpenseEntity.class);
        PreparedQuery<ExpenseEntity> pq = dao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<ExpenseEntity> list = dao.query(pq);
        if (list.size() > 0) {
            return new Expense(list.get(0));
        } else {
            return null;
        }
    }

    /**
     * Returns true when a non-deleted expense already uses this number within the current
     * numbering scope. The scope has three cases. With reset numbering, only ids above the active
     * fiscal year's reset id count. When the fiscal year has ended and no date is set, only rows
     * with a null fiscal_year count. When it has ended with a date set, only rows carrying that
     * year's label count. Without these flags the whole table is searched. Any exception,
     * including a missing Flag, yields false. Example: with reset id 40, a number last used by row
     * 35 is reported as free.
     */
    public static boolean existsNumber(JdbcConnectionSource connectionSource, String number) {
        try {

            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            StringBuilder query = new StringBuilder();
            query.append("SELECT id, number FROM expenses WHERE number = ? AND deleted = 'n'");
            if(flag.isResetNumberingFy()) {
                FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), FiscYear.DocumentType.EXPENSE.toString());
                int fromId = fy.getResetNumberFromId();
                query.append(" AND id > ").append(fromId);
            } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
                query.append(" AND fiscal_year IS NULL");
            } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
                String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
                query.append(" AND fiscal_year = '").append(currentFiscalYear).append("'");
            }
                Dao<ExpenseEntity, Integer> dao = DaoManager.createDao(connectionSource, ExpenseEntity.class);
                // The number is passed as a bound parameter, while the scope values are written
                // into the SQL text.
                GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), number);
                List<String[]> results = queryRaw.getResults();
                return !results.isEmpty();

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }

    /**
     * Adds up non-deleted expenses, estimates and invoices whose issue_date lies in the current
     * calendar month. SQLite's date modifiers give the first day of the month and, through '+1
     * month' then '-1 day', the last day, and BETWEEN includes both ends. Any error returns 0.
     */
    public static int countThisMonth(JdbcConnectionSource connectionSource) {
        try {

            String SQL = "SELECT     SUM(doc_count) FROM     (         SELECT             COUNT(*) AS doc_count         FROM             expenses         WHERE             issue_date BETWEEN DATE('now', 'start of month') AND DATE('now','start of month',             '+1 month', '-1 day') AND deleted='n'        UNION ALL         SELECT             COUNT(*) AS doc_count         FROM             estimate         WHERE             issue_date BETWEEN DATE('now', 'start of month') AND DATE('now','start of month', '+1 month', '-1 day') AND deleted='n'         UNION ALL         SELECT             COUNT(*) AS doc_count         FROM             invoices         WHERE             issue_date BETWEEN DATE('now', 'start of month') AND DATE('now','start of month', '+1 month', '-1 day') AND deleted='n')";

            Dao<ExpenseEntity, Integer> dao = DaoManager.createDao(connectionSource, ExpenseEntity.class);
            GenericRawResults<String[]> queryRaw = dao.queryRaw(SQL);
            List<String[]> results = queryRaw.getResults();
            return Integer.valueOf(results.get(0)[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }

    }

    /**
     * Hands the expenses table to DaoUtil.endFiscalYear with the given date; failures are only
     * printed.
     */
    public static void updateFiscalYear(Date fiscalYearDate) {
        try {
            Dao<ExpenseEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), ExpenseEntity.class);
            DaoUtil.endFiscalYear(dao, "expenses", fiscalYearDate);
        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    /**
     * Adds up non-deleted rows from the bills, estimate and invoices tables; any error returns 0.
     */
    public static int countAll(JdbcConnectionSource connectionSource) {
        try {

            String SQL = "SELECT SUM(doc_count) FROM     (         SELECT             COUNT(*) AS doc_count         FROM             bills         WHERE deleted='n'        UNION ALL         SELECT             COUNT(*) AS doc_count         FROM             estimate         WHERE deleted='n'        UNION ALL         SELECT             COUNT(*) AS doc_count         FROM             invoices         WHERE deleted='n' )";

            Dao<ExpenseEntity, Integer> dao = DaoManager.createDao(connectionSource, ExpenseEntity.class);
            GenericRawResults<String[]> queryRaw = dao.queryRaw(SQL);
            List<String[]> results = queryRaw.getResults();
            return Integer.parseInt(results.get(0)[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }

    }
    
    /**
     * Returns true when a non-deleted expense in the same numbering scope has a larger number but
     * an earlier issue date. Example: saving number 15 while an earlier-dated expense holds 16
     * gives true. A non-numeric number returns false before any query runs.
     */
    public static boolean hasLaterNumberBefore(JdbcConnectionSource connectionSource, String number,
            Date date) throws Exception {
        if (Common.isNotNumeric(number)) {
            return false;
        }
        Dao<ExpenseEntity, Integer> dao = DaoManager.createDao(connectionSource, ExpenseEntity.class);
        StringBuilder query = new StringBuilder();
        // CAST compares numbers rather than text, so 9 counts as smaller than 10. The strict < on
        // the date leaves out expenses dated the same day.
        query.append("SELECT count(*) FROM expenses WHERE CAST(number as integer) > ").append(number)
                .append(" AND issue_date < '").append(SBConstants.shortDateFormat.format(date)).append("'")
                .append(" AND deleted = 'n'");
        Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
        if(flag.isResetNumberingFy()) {
            FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), FiscYear.DocumentType.EXPENSE.toString());
            int fromId = fy.getResetNumberFromId();
            query.append(" AND id > ").append(fromId);
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
            query.append(" AND fiscal_year IS NULL");
        } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
            String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
            query.append(" AND fiscal_year = '").append(currentFiscalYear).append("'");
        }
        GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString());
        List<String[]> results = queryRaw.getResults();
        // count(*) always yields exactly one row, so get(0) is present even when nothing matches.
        String[] get = results.get(0);

        return Integer.parseInt(get[0]) > 0;
    }

    /**
     * Mirror of hasLaterNumberBefore: true when a later-dated expense in scope carries a smaller
     * number. Example: saving 15 while an expense numbered 14 has a later date gives true.
     */
    public static boolean hasEarlierNumberAfter(JdbcConnectionSource connectionSource, String number,
            Date issueDate) throws Exception {
        if (Common.isNotNumeric(number)) {
            return false;
        }

        Dao<ExpenseEntity, Integer> dao = DaoManager.createDao(connectionSource, ExpenseEntity.class);
        String query = "SELECT count(*) FROM expenses WHERE CAST(number as integer) < " + number
                + " AND issue_date >'" + SBConstants.shortDateFormat.format(issueDate) + "'"
                + " AND deleted = 'n'";
        Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
        if(flag.isResetNumberingFy()) {
            FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), FiscYear.DocumentType.EXPENSE.toString());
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
     * Parses the newest issue_date among non-deleted expenses. When the query or the parse throws,
     * the current date and time are returned instead.
     */
    public static Date latestIssueDate(SBConnection connection) {
        Date ret = new Date();
        try {
            Dao<ExpenseEntity, Integer> dao = DaoManager.createDao(connection.getConnection(),
                    ExpenseEntity.class);
            GenericRawResults<String[]> rawResults =
                    dao.queryRaw("SELECT MAX(issue_date) from expenses where deleted='n'");
            List<String[]> results = rawResults.getResults();
            String date = results.get(0)[0];
            return SBConstants.shortDateFormat.parse(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }
     
    /**
     * Returns totals in the order [CGST, SGST, IGST]. Each item with a positive tax puts half its
     * tax into each of the first two slots when isSameState holds, and all of it into the third
     * otherwise. Items with zero or negative tax add nothing. Each half is rounded to two places
     * half-up, so the split can exceed the tax. Example: a tax of 10.05 splits into 5.03 and 5.03,
     * which total 10.06.
     */
    public BigDecimal[] getTaxesTotals() {
        BigDecimal[] taxes = new BigDecimal[3];
        BigDecimal totalCgst = BigDecimal.ZERO;
        BigDecimal totalSgst = BigDecimal.ZERO;
        BigDecimal totalIgst = BigDecimal.ZERO;
        if(expenseItems != null) {
            for (ExpenseItemEntity item : expenseItems) {
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal sgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                BigDecimal taxValue = item.getTotalTax();

                // compareTo returning below zero means the tax is greater than zero. isSameState
                // is evaluated again for every item.
                if (BigDecimal.ZERO.compareTo(taxValue) < 0 && isSameState()) {
                    cgst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                    sgst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                } else if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                    igst = taxValue;
                }
                totalCgst = totalCgst.add(cgst);
                totalSgst = totalSgst.add(sgst);
                totalIgst = totalIgst.add(igst);
            }
        }
        // Sets every total to two decimals, so IGST amounts added at any scale come out uniform.
        taxes[0] = totalCgst.setScale(2, RoundingMode.HALF_UP);
        taxes[1] = totalSgst.setScale(2, RoundingMode.HALF_UP);
        taxes[2] = totalIgst.setScale(2, RoundingMode.HALF_UP);
        return taxes;
    }

    /**
     * The mapper keeps only the first column of each row. MAX over no rows gives a null value,
     * which is turned into 0, and any error is written to stderr and also returns 0.
     */
    public static int getMaxId() {
    	int maxId = 0;
        try {
            Dao<ExpenseEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(),
                            ExpenseEntity.class);
            GenericRawResults<String> rawResults =
                dao.queryRaw("SELECT MAX(id) FROM expenses WHERE deleted='n'", new RawRowMapper<String>() {

                                @Override
                                public String mapRow(String[] columnNames, String[] resultColumns)
                                                throws SQLException {
                                        return resultColumns[0];
                                }
                        });
            List<String> maxList = rawResults.getResults();
            if( maxList == null || maxList.isEmpty() ) {
            	return maxId;
            }else {
                return maxList.get(0) != null ?Integer.parseInt(maxList.get(0)):0;
            }
            
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
            return maxId;
        }
    }
    
    /**
     * Returns the prefix of the newest non-deleted expense that has one, or null when none exists.
     */
    public static String latestNumberPrefix(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<ExpenseEntity, Integer> dao = DaoManager.createDao(connectionSource, ExpenseEntity.class);
        QueryBuilder<ExpenseEntity, Integer> qb = dao.queryBuilder();
        qb.where().eq("deleted", "n").and().isNotNull("number_prefix");
        qb.orderBy("id", false).limit(1L);
        List<ExpenseEntity> list = dao.query(qb.prepare());
        if (list.size() > 0) {
            ExpenseEntity entity = new ExpenseEntity(list.get(0));
		return entity.getNumberPrefix();
        } else {
            return null;
        }
    }
    
    public List<ExpenseItem> getLazyProducts() {
		return lazyProducts;
	}

	public void setLazyProducts(List<ExpenseItem> lazyProducts) {
		this.lazyProducts = lazyProducts;
	}

	/**
	 * Only queues the item; it is persisted by generate through assignItems.
	 */
	public void addProduct(ExpenseItem product) {
        lazyProducts.add(product);
    }

	@Override
	public String getType() {
		return null;
	}

	@Override
	public int getClientId() {
		return vendor != null ? vendor.getId() : 0;
	}

	@Override
	public Integer getDocumentPrintId() {
		return null;
	}

	@Override
	public void setDocumentPrintId(int printId) {
		
	}

	@Override
	public String[] getColumnsNames() {
		return null;
	}

	@Override
	public Object[][] getDataForPrint() {
		return null;
	}

	@Override
	public String getDocumentTypeName() {
		return DOCUMENT_TYPE_NAME;
	}

	@Override
	public Integer getLayout() {
		return null;
	}

	@Override
	public void setLayout(Integer layout) {
		
	}

	@Override
	public Map<String, Object> getJasperParams() {
		
		// Returns a new empty map on every call, so changes a caller makes to it are not kept.
		return new HashMap<String, Object>();
	}

	@Override
	public boolean isShowResend() {
		return false;
	}

	@Override
	public String getSaveFilePath() {
		return null;
	}

	@Override
	public void setSaveFilePath(String path) {
		
	}

	@Override
	public String getColorText() {
		return null;
	}

	@Override
	public void setColorText(String color) {
		
	}

	@Override
	public String getPageSizeText() {
		return null;
	}

	@Override
	public void setPageSize(PageSizeEntity ps) {
		
	}

	@Override
	public String getDocumentLogo() {
		return null;
	}

	@Override
	public void setDocumentLogo(String logo) {
		
	}

	@Override
	public boolean isGstModel() {
		return false;
	}

	@Override
	public boolean isSameState() {
		if(!vendor.isSez())
			return State.sameState(vendor.getBillingState(), companyDetails.getState());
		return false;
	}

	public Integer getFormerId() {
		return formerId;
	}

	/**
	 * Set this before generate so the old row is marked deleted and its payments are moved.
	 */
	public void setFormerId(Integer formerId) {
		this.formerId = formerId;
	}

}
