/*
 * Records and reads stock movements. Each instance creates an ORMLite DAO for stock_history in its
 * constructor when a connection is available, and uses it to insert, load, update or delete
 * itself. Static helpers open their own DAO on the shared connection to find a history row's
 * product, soft-delete a product's Entry rows and build report items for a date range. The
 * description column holds one of the TYPE_ values, and the period query selects rows by them.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.Where;

import in.gardatec.gst.StockHistoryItem;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.entities.StockHistoryEntity;

/**
 * This is the bean class for stock_history table of the database.
 */
public class StockHistory extends StockHistoryEntity{
    
    /**
     * The DAO object for doing repository operations
     */
    private Dao<StockHistoryEntity, Integer> dao;
    /**
     * Read when the object is built, before the constructor body tests it.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();
    
    /**
     * Values stored in the description column; findForPeriod filters on them, and
     * deleteEntriesForProduct matches the literal 'Entry', equal to TYPE_ENTRY.
     */
    public static final String TYPE_ENTRY = "Entry";
    public static final String TYPE_SALE = "Sale";
    public static final String TYPE_SALE_EDIT = "SALE_EDIT";
    public static final String TYPE_PURCHASE = "Purc";
    public static final String TYPE_PURCHASE_EDIT = "PURC_EDIT";
    public static final String TYPE_SALE_RETURN = "SALE_RETURN";
    public static final String TYPE_PURCHASE_RETURN = "PURC_RETURN";
    public static final String TYPE_CREDIT_NOTE_RETURN = "CN_RETURN";
    public static final String TYPE_CREDIT_NOTE_RETURN_BACK = "CN_RETURN_BACK";
    public static final String TYPE_SALE_CANCEL_RETURN = "SALE_CANCEL_RETURN";
    public static final String TYPE_DEBIT_NOTE_REDUCE = "DN_REDUCE";
    public static final String TYPE_DEBIT_NOTE_REDUCE_BACK = "DN_REDUCE_BACK";

    /**
     * this(0) sets up the DAO without a read, then the id, dates, quantities, description, deleted
     * flag and the stock, invoice, bill, credit note and debit note links are copied.
     */
    public StockHistory(StockHistoryEntity entity) {
        this(0);
        this.setId(entity.getId());
        this.setAddedDate(entity.getAddedDate());
        this.setBill(entity.getBill());
        this.setCreditNote(entity.getCreditNote());
        this.setDeleted(entity.getDeleted());
        this.setDescription(entity.getDescription());
        this.setInvoice(entity.getInvoice());
        this.setQuantity(entity.getQuantity());
        this.setStock(entity.getStock());
        this.setOldQuantity(entity.getOldQuantity());
        this.setDebitNote(entity.getDebitNote());
    }
    
    public StockHistory(){
        this(0);
    }
    
    /**
     * Creates the DAO and loads the record from the database when a non-zero id is given
     * @param id
     */
    public StockHistory(Integer id){
        // Without a connection the object has no DAO, so saveNew, loadById, updateRecord and
        // deleteRecord cannot run. refresh runs only for a non-zero id, and errors are just
        // printed.
        if(connectionSource!=null){
            try {
                dao = DaoManager.createDao(connectionSource,
                        StockHistoryEntity.class);
                if (id != null && id != 0) {
                    this.setId(id);
                    dao.refresh(this);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Persists this object in the database
     * 
     * @throws Exception
     */
    public void saveNew() throws Exception {
        dao.create(this);
    }
    
    /**
     * Loads a StockHistoryEntity from database
     * 
     * @param id The ID for which the data needs to be loaded
     * @throws java.lang.Exception 
     */
    public StockHistoryEntity loadById(Integer id) throws Exception{
        return dao.queryForId(id);
    }
    
    /**
     * Updates the StockHistoryEntity to database
     * @throws Exception 
     */
    public void updateRecord()throws Exception{
        dao.update(this);
    }
    
    /**
     * Delete the StockHistoryEntity from database
     * 
     * @throws Exception 
     */
    public void deleteRecord()throws Exception{
        dao.delete(this);
    }
    
    /**
     * Joins the history row to its stock and that stock's product. Returns null when no row
     * matches or a SQLException occurs; if several rows come back, the last one wins.
     */
    public static Product getProduct(int histId) {
        Product product = null;

        try {
            Dao<StockHistoryEntity, Integer> dao = DaoManager.createDao(Common.connection.
                    getConnection(), StockHistoryEntity.class);
            GenericRawResults<String[]> qr = dao.queryRaw("SELECT p.id, p.name, p.price, p.purchase_rate, "
                    + "p.measuring_unit FROM products p INNER JOIN stocks s ON s.product_id=p.id "
                    + "INNER JOIN stock_history h ON h.stock_id=s.id WHERE h.id=" + histId);

            for (String[] result : qr) {
                product = new Product();
                product.setId(Integer.parseInt(result[0]));
                product.setName(result[1]);
                // Only the purchase rate has a fallback, so an unreadable rate becomes zero. An
                // unreadable price throws out of the method, since only SQLException is caught.
                product.setPrice(new BigDecimal(result[2]));
                BigDecimal purchaseRate = BigDecimal.ZERO;
                try {
                    purchaseRate = new BigDecimal(result[3]);
                } catch (Exception e) {
                    System.err.println("Purchase rate is incorrect!! " + e.getMessage());
                }
                product.setPurchaseRate(purchaseRate);
                product.setMeasuringUnit(result[4]);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return product;
    }
    
    /**
     * Delete all the entries for a product
     * 
     * @param productId
     */
    public static void deleteEntriesForProduct(int productId) {
        try {
            Dao<StockHistoryEntity, Integer> dao = DaoManager.createDao(Common.connection.
                    getConnection(), StockHistoryEntity.class);
            // Soft delete: only rows of this product's stocks with description 'Entry' get
            // deleted='y'; other history types stay.
            dao.executeRaw(String.format("UPDATE stock_history SET deleted='y' WHERE id IN "
                    + "(select sh.id from stock_history sh inner join stocks s on sh.stock_id=s.id\n"
                    + "inner join products p on p.id=s.product_id where p.id=%d and sh.description='Entry')",
                    productId));
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Get Stock History records for a period of time.
     * 
     * @param startDate Start date of the period
     * @param endDate End date of the period
     */
    public static List<StockHistoryItem> findForPeriod(Date startDate, Date endDate) {
        // Results come from two queries appended in order. Items from the first are sorted by
        // added date, but the list as a whole is not.
        List<StockHistoryItem> items = new ArrayList<StockHistoryItem>();
        List<StockHistoryEntity> histories = new ArrayList<StockHistoryEntity>();
        try {
            Dao<StockHistoryEntity, Integer> dao = DaoManager.createDao(Common.connection.
                    getConnection(), StockHistoryEntity.class);
            
            // First part: non-deleted Entry and SALE_CANCEL_RETURN rows added between the two
            // dates, ends included. These items get no document number or client name.
            Where<StockHistoryEntity, Integer> condH = dao.queryBuilder().orderByRaw("added_date").where();
            condH.between("added_date", startDate, endDate).and().in("description", 
                    TYPE_ENTRY, TYPE_SALE_CANCEL_RETURN).and().eq("deleted", "n");
            PreparedQuery<StockHistoryEntity> preparedH = condH.prepare();
            histories = dao.query(preparedH);

            if (histories != null && !histories.isEmpty()) {
                for (StockHistoryEntity history : histories) {
                    StockHistoryItem item = new StockHistoryItem();
                    item.setId(history.getId());
                    item.setAddedDate(history.getAddedDate());
                    item.setDescription(history.getDescription());
                    item.setOldQuantity(history.getOldQuantity());
                    item.setQuantity(history.getQuantity());
                    items.add(item);
                }
            }
            
            // The second query puts these formatted dates directly into its SQL text.
            String sd = SBConstants.shortDateFormat.format(startDate);
            String ed = SBConstants.shortDateFormat.format(endDate);
            
            // Second part: SALE_EDIT and PURC_EDIT rows added in the period whose invoice or bill,
            // if any, is neither deleted nor cancelled and was issued outside the period. Columns
            // 5 to 8 are invoice number, bill number, client name and vendor name.
            String query = "SELECT sh.id, sh.added_date, sh.description, sh.quantity, sh.old_quantity,"
                    + " i.number, b.number, c.name, v.name FROM stock_history sh" 
                    + " LEFT JOIN invoices i ON sh.invoice_id=i.id"
                    + " LEFT JOIN bills b ON sh.bill_id=b.id LEFT JOIN clients c ON i.client_id=c.id"
                    + " LEFT JOIN vendors v ON b.vendor_id=v.id"
                    + " WHERE sh.added_date BETWEEN '" + sd + "'"
                    + " AND '" + ed + "' AND sh.description IN ('"
                    + TYPE_SALE_EDIT + "', '" + TYPE_PURCHASE_EDIT + "')"
                    + " AND (i.id IS NULL OR (i.deleted='n' AND i.issue_date"
                    + " NOT BETWEEN '" + sd + "' AND '" + ed + "'"
                    + " AND i.cancelled=0))"
                    + " AND (b.id IS NULL OR (b.deleted='n' AND b.issue_date"
                    + " NOT BETWEEN '" + sd + "' AND '" + ed + "'"
                    + " AND b.cancelled=0))";
            
            GenericRawResults<String[]> qr = dao.queryRaw(query);
            
            for(String[] resultArray : qr){
                BigDecimal qty = BigDecimal.ZERO;
                try {
                    // A quantity that cannot be read stays zero, which the next test drops.
                    qty = new BigDecimal(resultArray[3]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                 String desc = resultArray[2];
                // Keeps only sale edits with a negative quantity and purchase edits with a
                // positive one: SALE_EDIT -3 and PURC_EDIT 2 pass, SALE_EDIT 3 does not.
                if(TYPE_SALE_EDIT.equals(desc) && BigDecimal.ZERO.compareTo(qty)>0 
                        || TYPE_PURCHASE_EDIT.equals(desc) && BigDecimal.ZERO.compareTo(qty)<0){
                    StockHistoryItem item = new StockHistoryItem();
                    item.setId(Integer.parseInt(resultArray[0]));
                    item.setAddedDate(SBConstants.shortDateFormat.parse(resultArray[1]));
                    item.setDescription(desc);
                    item.setQuantity(qty);
                    item.setOldQuantity(resultArray[4]!=null?new BigDecimal(resultArray[4]):null);
                    // An invoice link takes precedence and supplies the number and client;
                    // otherwise the bill's number and vendor name fill the same fields.
                    if(resultArray[5]!=null){
                        item.setDocumentNumber(resultArray[5]);
                        item.setClientName(resultArray[7]);
                    }else if(resultArray[6]!=null){
                        item.setDocumentNumber(resultArray[6]);
                        item.setClientName(resultArray[8]);
                    }
                    items.add(item);
                }
            }
        } catch (Exception ex) {
            // Any failure, including a date that does not parse, ends the call with an unchecked
            // exception wrapping the cause.
            throw new RuntimeException("Could not load stock history for the period", ex);
        }
        return items;
    }
    
    /**
     * @see java.lang.Object#hashCode() 
     */
    @Override
    public int hashCode() {
        // Hashes the id only, matching equals.
        int hash = 7;
        hash = 53 * hash + this.id;
        return hash;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object) 
     */
    @Override
    public boolean equals(Object obj) {
        // Equality uses the id alone; all other fields are ignored.
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final StockHistory other = (StockHistory) obj;
        if (this.id != other.id) {
            return false;
        }
        return true;
    }
    
    
}
