/*
 * Represents a tax row as an active record and supplies static lookups plus the arithmetic that
 * turns a price into tax amounts. Instance writes go through a DAO built in the constructor from
 * the shared Common connection, while each static finder builds its own DAO from the connection
 * passed in and returns the first matching row or null. How an amount is computed depends on the
 * tax type: a normal tax applies one percentage, and a composed tax walks its component rows from
 * tax_combo in one of three modes. Any other type chains each later component onto the running
 * tax. calculateTaxes adds quantity, cess and the split into CGST/SGST or IGST on top of this.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import brivomex.Common;
import brivomex.entities.TaxEntity;
import brivomex.utils.KeyValuePair;

public class Tax extends TaxEntity {
    
    /**
     * Divisor that turns a percentage into a fraction. Dividing by 100 always ends in a finite
     * decimal, so the plain divide calls that use it never throw for a non-terminating result.
     */
    private static final BigDecimal percentBase = new BigDecimal(100);
    
    /**
     * Names matched exactly against tax_name by the cess and service tax finders below.
     */
    public static final String educationCessName = "Education Cess";
    public static final String sheCessName = "SHE Cess";
    public static final String swachhBharatCessName = "Swachh Bharat Cess";
    public static final String krishiKalyanCessName = "Krishi Kalyan Cess";
    public static final String surchargePrefix = "Surcharge on ";
    public static final String serviceTaxName = "Service Tax";
    /**
     * Name of the zero-percent row that findNoneTax looks up among rows marked deleted.
     */
    public static final String noneName = "None";
    /**
     * Name shared by all six rows that resetDefaultTaxes inserts; those rows are then told apart
     * only by percentage.
     */
    public static final String gstRateName = "GST rate";    
    
    /**
     * Halves the tax for the CGST/SGST split; like percentBase, it divides exactly.
     */
    private static final BigDecimal two = new BigDecimal(2);
          
    /**
     * DAO used by the instance methods. It stays null if there was no connection or creation
     * failed, and then create, update and delete fail with a NullPointerException.
     */
    private Dao<TaxEntity, Integer> dao;
    
    /**
     * Taken from Common when the object is built. Field initializers run before the constructor
     * body, so the Integer constructor can already test it.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();
    
    /**
     * Copies a loaded entity into a Tax that also has a DAO. The call to this(0) builds the DAO
     * without a refresh, because id 0 skips the database read, so the fields copied afterwards are
     * not overwritten.
     */
    public Tax(TaxEntity taxEntity) {
        this(0);
        this.id = taxEntity.getId();
        this.taxName = taxEntity.getTaxName();
        this.taxPercentage = taxEntity.getTaxPercentage();
        this.isDefaultTax = taxEntity.isDefaultTax();
        this.deleted = taxEntity.getDeleted();
        this.products = taxEntity.getProducts();
        this.invoiceProducts = taxEntity.getInvoiceProducts();
        this.combinedTaxes = taxEntity.getCombinedTaxes();
        this.type = taxEntity.getType();
        this.explicitOrder = taxEntity.isExplicitOrder();
        this.taxOnTaxableValue = taxEntity.isTaxOnTaxableValue();
    }
    
    public Tax() {
        this(0);
    }
    
    /**
     * Builds the DAO and, for a non-null, non-zero id, loads that row into this object's fields.
     * Any failure is printed and swallowed, which leaves a partly built object rather than
     * throwing.
     */
    public Tax(Integer id) {
        if (connectionSource != null) {
            try {                              
                dao = DaoManager.createDao(connectionSource, TaxEntity.class);
                if (id != null && id != 0) {
                    // The id must be set before refresh, because refresh reads the row matching
                    // the id held on the object.
                    this.setId(id);
                    dao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Recreates the DAO from Common's current connection rather than from the connectionSource
     * field captured at construction.
     */
    public void initDao() {
        try {                      
            this.dao = DaoManager.createDao(Common.connection.getConnection(), TaxEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * These write methods use the instance DAO, so a constructor, initDao or setMainDao must have
     * set it first.
     */
    public void create() throws Exception {
        dao.create(this);
    }
    
    public TaxEntity findById(Integer id) throws Exception {
        return dao.queryForId(id);
    }
    
    public void update() throws Exception {
        dao.update(this);
    }
    
    public void delete() throws Exception {
        dao.delete(this);
    }
    
    /**
     * Inserts the given tax with a DAO built for this call, independent of any instance DAO.
     */
    public static void saveTax(JdbcConnectionSource connectionSource, Tax taxes) throws SQLException {
       Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(connectionSource, TaxEntity.class);
       taxesDao.create(taxes);       
    }       
    
    /**
     * Soft-deletes every tax row, then seeds six active GST rates of 1, 3, 5, 12, 18 and 28
     * percent. Existing rows keep their ids and only have deleted set to 'y'.
     */
    public static void resetDefaultTaxes(JdbcConnectionSource connectionSource) throws SQLException {
        
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
        // There is no WHERE clause, so this marks every row, including rows already deleted.
        dao.executeRaw("UPDATE taxes SET deleted='y'");
        TaxEntity entity = new TaxEntity();
        entity.setDeleted("n");
        entity.setTaxName(gstRateName);
        entity.setTaxPercentage(new BigDecimal("1"));
        dao.create(entity);
        entity = new TaxEntity();
        entity.setDeleted("n");
        entity.setTaxName(gstRateName);
        entity.setTaxPercentage(new BigDecimal("3"));
        dao.create(entity);
        entity = new TaxEntity();
        entity.setDeleted("n");
        entity.setTaxName(gstRateName);
        entity.setTaxPercentage(new BigDecimal("5"));
        dao.create(entity);
        entity = new TaxEntity();
        entity.setDeleted("n");
        entity.setTaxName(gstRateName);
        entity.setTaxPercentage(new BigDecimal("12"));
        dao.create(entity);
        entity = new TaxEntity();
        entity.setDeleted("n");
        entity.setTaxName(gstRateName);
        entity.setTaxPercentage(new BigDecimal("18"));
        dao.create(entity);
        entity = new TaxEntity();
        entity.setDeleted("n");
        entity.setTaxName(gstRateName);
        entity.setTaxPercentage(new BigDecimal("28"));
        dao.create(entity);
    }
            
    /**
     * Returns the first row whose columns equal all the given key/value pairs joined with AND, or
     * null if none match. With null or no pairs, no WHERE clause is added and the first row of the
     * whole table comes back. Keys must be column names.
     */
    public static TaxEntity findByKeyValues(JdbcConnectionSource connectionSource, KeyValuePair... pairs) throws SQLException {
       Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
       QueryBuilder<TaxEntity, Integer> qb = dao.queryBuilder();
       if(pairs!=null && pairs.length > 0) {
            Where<TaxEntity, Integer> where = qb.where();
            boolean first = true;
            for(KeyValuePair pair : pairs) {
                // The first condition goes in directly; each later one needs and() before it so
                // the builder combines the two.
                if(first) {
                    where.eq(pair.getKey(), pair.getValue());
                    first = false;
                } else { 
                    where.and().eq(pair.getKey(), pair.getValue());
                }
            }
       }
       // Only the first row is returned; any further matches are ignored.
       PreparedQuery<TaxEntity> pq = qb.prepare();
       List<TaxEntity> list = dao.query(pq);
       if(list.size() > 0)
        return list.get(0);
       else
        return null;
    }
    
    /**
     * Matches both columns with LIKE, so any % or _ in the name acts as a wildcard. Deleted rows
     * are not filtered out.
     */
    public static TaxEntity findByNameAndPercentage(JdbcConnectionSource connectionSource, String name, BigDecimal percentage) throws SQLException {
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
        PreparedQuery<TaxEntity> pq = dao.queryBuilder().where().like("tax_name", name).and().like("tax_percentage", percentage).prepare();
        List<TaxEntity> list = dao.query(pq);
        if(list.size() > 0)
            return list.get(0);
        else
            return null;                        
    }    
    
    /**
     * Matches the name with LIKE, limited to rows whose deleted flag is 'n'.
     */
    public static TaxEntity findByName(JdbcConnectionSource connectionSource, String name) throws SQLException {
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
        PreparedQuery<TaxEntity> pq = dao.queryBuilder().where().like("tax_name", name).and().like("deleted", "n").prepare();
        List<TaxEntity> list = dao.query(pq);
        if(list.size() > 0)
            return list.get(0);
        else
            return null;                        
    }
    
    /**
     * Returns {CGST, SGST, IGST, cess} for a line of quantity × price. The tax is worked out by
     * type and rounded, then either halved into CGST and SGST or put whole into IGST. Cess is a
     * percentage of the tax-exclusive value plus a fixed amount. INCLUSIVE_TAX_PRECISION is the
     * scale used only when backing tax out of an inclusive price. tax.getType() must not be null.
     */
    public static BigDecimal[] calculateTaxes(BigDecimal price, BigDecimal quantity, BigDecimal cessPercent, BigDecimal cessValue, Tax tax, int INCLUSIVE_TAX_PRECISION, boolean sameState, boolean inclusiveTax, 
            boolean splitCalcCgst) {
        
        // The slots the split does not choose hold zero.
        BigDecimal[] taxes = new BigDecimal[4];
        // The line value is rounded to cents first, so every later percentage works on a money
        // amount; for example, 3 × 10.005 = 30.015 becomes 30.02.
        BigDecimal value = quantity.multiply(price).setScale(2, RoundingMode.HALF_UP);
        BigDecimal txValue = BigDecimal.ZERO;        
        List<TaxEntity> combined = null;
        
        // Compute tax value
        if(tax.getType().equals("normal")) { // normal
            // Backs both tax and cess out of a gross price by dividing by 100 plus the tax percent
            // plus the cess percent. Example: gross 120.00 with tax 18 and cess 2 at precision 4
            // gives an exclusive value of 12000.00/120 = 100.0000 and a tax of 120.00×18/120 =
            // 18.0000; cess later takes 2% of 100, which is 2.00.
            if (inclusiveTax) {
                BigDecimal valueExclusiveTax = value.multiply(percentBase)
                        .divide(percentBase.add(tax.getTaxPercentage()).add(cessPercent), INCLUSIVE_TAX_PRECISION, RoundingMode.HALF_UP);
                txValue = value.multiply(tax.getTaxPercentage())                                    
                        .divide(percentBase.add(tax.getTaxPercentage()).add(cessPercent), INCLUSIVE_TAX_PRECISION, RoundingMode.HALF_UP);
                // From here on, value is the tax-exclusive base, and the cess step below uses it.
                value = valueExclusiveTax;
            } else
                txValue = value.multiply(tax.getTaxPercentage()).divide(percentBase);
        } else if(tax.getType().equals("composed")) {
            // The inclusive flag is not applied in this branch, so value is treated as exclusive.
            // Components are walked in list order with a running amount.
            try {
                combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                BigDecimal auxValue, currentTaxValue;
                txValue = value;
                for (TaxEntity taxEntity : combined) {
                    currentTaxValue = txValue.multiply(taxEntity.getTaxPercentage()).divide(new BigDecimal("100"));
                    // Explicit order: each component takes its share of the running amount, which
                    // then shrinks by that share. With 100 at 10% then 5%, the running amount goes
                    // to 90 and then 85.5, so the total tax is 100 − 85.5 = 14.5.
                    if (tax.isExplicitOrder()) { //explicit order
                        auxValue = txValue.subtract(currentTaxValue);
                        taxEntity.setTaxValue(txValue.subtract(auxValue));
                        txValue = auxValue;
                    } else if (tax.isTaxOnTaxableValue()) { // same order tax on taxable value (+)
                        auxValue = txValue.add(currentTaxValue);
                        taxEntity.setTaxValue(auxValue.subtract(txValue));
                        txValue = auxValue;
                    } else { // Implicit order
                        auxValue = txValue.subtract(currentTaxValue);
                        taxEntity.setTaxValue(txValue.subtract(auxValue));
                    }
                }
                // Converts the running amount back into a tax total for whichever mode was used.
                if (tax.isExplicitOrder())
                    txValue = value.subtract(txValue);
                else if (tax.isTaxOnTaxableValue())
                    txValue = txValue.subtract(value);
                else
                    txValue = value.multiply(tax.getTaxPercentage()).divide(new BigDecimal("100"));
            } catch (Exception ex) {
                ex.printStackTrace();
                // A composed tax that cannot be resolved stops the calculation with an exception
                // rather than returning zero tax.
                throw new IllegalStateException("Could not compute composed tax components", ex);
            }
        } else {
            // Any other type, such as the 'multi' type findServiceTax requires: the first
            // component is taken on the value, and each later one on the running tax total.
            // Example: 100 with 12%, 2% and 1% gives 12, then 0.24 on 12, then 0.1224 on 12.24,
            // for a total of 12.3624.
            try {
                combined = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                txValue = value.multiply(combined.get(0).getTaxPercentage()).divide(new BigDecimal("100"));
                combined.get(0).setTaxValue(txValue);
                BigDecimal tv;
                for(int index = 1; index < combined.size(); index++) {
                    tv = txValue.multiply(combined.get(index).getTaxPercentage()).divide(new BigDecimal("100"));
                    combined.get(index).setTaxValue(tv);
                    txValue = txValue.add(tv);
                }                        
            } catch(Exception ex) {
                // Failures here are only printed. With no components, get(0) throws and txValue
                // stays zero, so the line comes back with no tax.
                ex.printStackTrace();
            }
        }
        
        // Rounding
        if (!splitCalcCgst || inclusiveTax) 
            txValue = txValue.setScale(2, RoundingMode.HALF_UP);
                
        // Split
        BigDecimal valueCGst = BigDecimal.ZERO;
        BigDecimal valueSGst = BigDecimal.ZERO;
        BigDecimal valueIGst = BigDecimal.ZERO;
        
        // When splitCalcCgst is set and the price is exclusive, txValue is not rounded above, so
        // each half is rounded from the full value: 0.045 halves to 0.0225, giving 0.02 each,
        // whereas rounding first gives 0.05 and 0.03 each. A zero or negative tax, or a sale with
        // sameState false, goes whole to IGST.
        if (BigDecimal.ZERO.compareTo(txValue) < 0 && sameState) {
            valueCGst = txValue.divide(two).setScale(2, RoundingMode.HALF_UP);
            valueSGst = txValue.divide(two).setScale(2, RoundingMode.HALF_UP);
        } else
            valueIGst = txValue.setScale(2, RoundingMode.HALF_UP);
            
        // Cess
        BigDecimal cessAmount = value.multiply(cessPercent).divide(Tax.percentBase); 
        // The fixed cessValue is added to the percentage part before rounding to cents.
        cessAmount = cessAmount.add(cessValue).setScale(2, RoundingMode.HALF_UP);

        taxes[0] = valueCGst;
        taxes[1] = valueSGst;
        taxes[2] = valueIGst;
        taxes[3] = cessAmount;

        return taxes;
    }
        
    /**
     * Same as findByName except that the name must match exactly.
     */
    public static TaxEntity findActiveByName(JdbcConnectionSource connectionSource, String name) throws SQLException {
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
        PreparedQuery<TaxEntity> pq = dao.queryBuilder().where().eq("tax_name", name).and().like("deleted", "n").prepare();
        List<TaxEntity> list = dao.query(pq);                
        if(list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }                                                
    }
    
    /**
     * The name is bound through a SelectArg as a query parameter. Setting its value after prepare
     * still works because the value is read when the query runs. Percentage and default flag must
     * match exactly as well.
     */
    public static TaxEntity findByNamePercentageDefault(JdbcConnectionSource connectionSource, String name, BigDecimal percentage, boolean defaultTax) throws SQLException {
        SelectArg selectArg = new SelectArg();
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
        PreparedQuery<TaxEntity> pq = dao.queryBuilder().where().eq("tax_name", selectArg).and().eq("tax_percentage", percentage)
                .and().eq("is_default_tax", defaultTax).prepare();
        // This must be set before dao.query below, or the argument has no value.
        selectArg.setValue(name);
        List<TaxEntity> list = dao.query(pq);                
        if(list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }                        
    }
    
    /**
     * Exact id lookup that returns null rather than throwing when the row is missing; deleted rows
     * are included.
     */
    public static TaxEntity findTaxById(JdbcConnectionSource connectionSource, int id) throws SQLException {
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
        PreparedQuery<TaxEntity> pq = dao.queryBuilder().where().eq("id", id).prepare();
        List<TaxEntity> list = dao.query(pq);                
        if(list.size() > 0)
            return list.get(0);
        else
            return null;                        
    }
    
    /**
     * Returns the first row with this exact percentage, deleted or not. Several rows can share a
     * percentage, for example old rows left after resetDefaultTaxes, and the database decides
     * which one comes back.
     */
    public static TaxEntity findByPercentage(JdbcConnectionSource connectionSource, BigDecimal percentage) throws SQLException {
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
        PreparedQuery<TaxEntity> pq = dao.queryBuilder().where().eq("tax_percentage", percentage).prepare();
        List<TaxEntity> list = dao.query(pq);                
        if(list.size() > 0)
            return list.get(0);
        else
            return null;                        
    }
    
    /**
     * Like findByPercentage, but only among rows with deleted = 'n'.
     */
    public static TaxEntity findActiveByPercentage(JdbcConnectionSource connectionSource, BigDecimal percentage) throws SQLException {
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
        PreparedQuery<TaxEntity> pq = dao.queryBuilder().where().eq("tax_percentage", percentage).and().eq("deleted", "n").prepare();
        List<TaxEntity> list = dao.query(pq);                
        if(list.size() > 0)
            return list.get(0);
        else
            return null;                        
    }
    
    /**
     * Looks for the zero-percent None row only among rows marked deleted = 'y'; an active row with
     * that name does not match.
     */
    public static TaxEntity findNoneTax(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
        PreparedQuery<TaxEntity> pq = dao.queryBuilder().where().eq("tax_percentage", BigDecimal.ZERO).and().eq("tax_name", noneName).and().eq("deleted", "y").prepare();
        List<TaxEntity> list = dao.query(pq);                
        if(list.size() > 0)
            return list.get(0);
        else
            return null;                        
    }

    /**
     * Exact name match, limited to active rows.
     */
    public static TaxEntity findEducationCess(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
        PreparedQuery<TaxEntity> pq = dao.queryBuilder().where().eq("tax_name", educationCessName).and().eq("deleted", "n").prepare();
        List<TaxEntity> list = dao.query(pq);                
        if(list.size() > 0)
            return list.get(0);
        else
            return null;                        
    }
    
    /**
     * Exact name match with no deleted filter, so a soft-deleted row can be returned.
     */
    public static TaxEntity findSwachhBharatCess(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
        PreparedQuery<TaxEntity> pq = dao.queryBuilder().where().eq("tax_name", swachhBharatCessName).prepare();
        List<TaxEntity> list = dao.query(pq);                
        if(list.size() > 0)
            return list.get(0);
        else
            return null;                        
    }
    
    /**
     * Same lookup as findSwachhBharatCess for the other cess name, also with no deleted filter.
     */
    public static TaxEntity findKrishiKalyanCess(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
        PreparedQuery<TaxEntity> pq = dao.queryBuilder().where().eq("tax_name", krishiKalyanCessName).prepare();
        List<TaxEntity> list = dao.query(pq);                
        if(list.size() > 0)
            return list.get(0);
        else
            return null;                        
    }
    
    /**
     * Requires all three conditions: the service tax name, an active row, and type 'multi'. That
     * type takes the chained branch in calculateTaxes and applyTax.
     */
    public static TaxEntity findServiceTax(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(connectionSource, TaxEntity.class);
        PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder().where().eq("tax_name", serviceTaxName).and().eq("deleted", "n").and().eq("type", "multi").prepare();
        List<TaxEntity> list = taxesDao.query(pq);                
        if(list.size() > 0)
            return list.get(0);
        else
            return null;                        
    }
    
    /**
     * Exact name match, limited to active rows.
     */
    public static TaxEntity findSheCess(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
        PreparedQuery<TaxEntity> pq = dao.queryBuilder().where().eq("tax_name", sheCessName).and().eq("deleted", "n").prepare();
        List<TaxEntity> list = dao.query(pq);                
        if(list.size() > 0)
            return list.get(0);
        else
            return null;                        
    }
    
    /**
     * First active row flagged as default; if several are flagged, the database decides which one
     * comes back.
     */
    public static TaxEntity findDefaultTax(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
        PreparedQuery<TaxEntity> pq = dao.queryBuilder().where().eq("is_default_tax", true).and().eq("deleted","n").prepare();
        List<TaxEntity> list = dao.query(pq);                
        if(list.size() > 0)
            return list.get(0);
        else
            return null;                        
    }
    
    /**
     * Returns the component rows of a tax as listed in tax_combo. A tax with no components gets a
     * one-element list holding the tax itself, so callers always have something to iterate. The
     * ids come back from the raw query as strings and go straight into an IN query on id. If the
     * fallback id has no row either, queryForId returns null and the list holds that null.
     */
    public static List<TaxEntity> findComponentTaxes(JdbcConnectionSource connectionSource, Integer id) throws SQLException {
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
        GenericRawResults<String> rawResults = dao.queryRaw("SELECT component_tax_id from tax_combo where main_tax_id=" + id.toString() + " ORDER BY id", 
                new RawRowMapper<String>() {
                    // Each raw row has one column, the id, so only the first value is kept.
                    public String mapFirstColumn(String[] columnNames, String[] resultColumns) {
                        return resultColumns[0];
                    }

                    @Override
                    public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                        return mapFirstColumn(columnNames, resultColumns);
                    }
                });
        List<String> results = rawResults.getResults();  
        PreparedQuery<TaxEntity> pq = dao.queryBuilder().where().in("id", results).prepare();
        List<TaxEntity> list = dao.query(pq);
        if(list.size() > 0)
            return list;
        else {
            // No components: the tax stands for itself
            List<TaxEntity> auxList = new ArrayList<TaxEntity>();
            auxList.add(dao.queryForId(id));
            return auxList;
        }
    }
    
    /**
     * Loads the component rows one at a time through refresh, so the list keeps the tax_combo
     * ORDER BY id order. The chained calculation depends on that order, because the first entry is
     * the one taxed on the value. Unlike findComponentTaxes, a tax without components yields an
     * empty list.
     */
    public static List<TaxEntity> loadComponentTaxes(JdbcConnectionSource connectionSource, Integer id) throws SQLException {
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
        GenericRawResults<String> rawResults = dao.queryRaw("SELECT component_tax_id from tax_combo where main_tax_id=" + id.toString() + " ORDER BY id", 
                new RawRowMapper<String>() {
                    public String mapFirstColumn(String[] columnNames, String[] resultColumns) {
                        return resultColumns[0];
                    }

                    @Override
                    public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                        return mapFirstColumn(columnNames, resultColumns);
                    }
                });
        List<String> results = rawResults.getResults();  
        List<TaxEntity> list = new ArrayList<TaxEntity>();
        TaxEntity entity = null;
        for(String componentId: results) {
            entity = new TaxEntity();
            entity.setId(Integer.parseInt(componentId));
            // Fills the blank entity with the stored row whose id was just set.
            dao.refresh(entity);
            list.add(entity);
        }
        return list;
    }
    
    /**
     * True when any tax_combo row lists this id as a component, that is, when the tax is part of
     * at least one other tax.
     */
    public static boolean isComponentTax(JdbcConnectionSource connectionSource, Integer id) throws SQLException {
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
        GenericRawResults<String> rawResults = dao.queryRaw("SELECT main_tax_id from tax_combo where component_tax_id=" + id.toString() + " ORDER BY id", 
                new RawRowMapper<String>() {
                    public String mapFirstColumn(String[] columnNames, String[] resultColumns) {
                        return resultColumns[0];
                    }

                    @Override
                    public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                        return mapFirstColumn(columnNames, resultColumns);
                    }
                });
        List<String> results = rawResults.getResults();
        return results.size() > 0;
    }
    
    /**
     * Counts active rows of type normal. Any failure is printed and 0 is returned.
     */
    public static long countActiveNormal(JdbcConnectionSource connectionSource) {
        long count = 0;
        try {
            Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
            PreparedQuery<TaxEntity> pq = dao.queryBuilder().setCountOf(true).where().eq("type", "normal").and()
                    .eq("deleted", "n").prepare();
            return dao.countOf(pq);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }
    
    /**
     * The same count as countActiveNormal minus 2. With fewer than two such rows the result is
     * negative, and on failure it is 0.
     */
    public static long countCustomNormal(JdbcConnectionSource connectionSource) {
        long count = 0;
        try {
            Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(connectionSource, TaxEntity.class);
            PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder().setCountOf(true).where().eq("type", "normal").and()
                    .eq("deleted", "n").prepare();
            return taxesDao.countOf(pq) - 2;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }
    
    /**
     * Counts every active row regardless of type and subtracts 2. It is negative when fewer than
     * two rows exist, and 0 on failure.
     */
    public static long countActiveMinusTwo(JdbcConnectionSource connectionSource) {
        long count = 0;
        try {
            Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(connectionSource, TaxEntity.class);
            PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder().setCountOf(true).where().eq("deleted", "n").prepare();
            return taxesDao.countOf(pq) - 2;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }
    
    /**
     * Counts active composed taxes; returns 0 on failure.
     */
    public static long countActiveComposed(JdbcConnectionSource connectionSource) {
        long count = 0;
        try {
            Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(connectionSource, TaxEntity.class);
            PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder().setCountOf(true).where().eq("type", "composed").and()
                    .eq("deleted", "n").prepare();
            return taxesDao.countOf(pq);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }
    
    /**
     * Appends the component names in parentheses plus a marker for the calculation mode: * for
     * explicit order, ** for tax on taxable value, and nothing for implicit. For example, "GST"
     * with components CGST and SGST in explicit order becomes "GST (CGST, SGST)*". Components come
     * from findComponentTaxes on Common's connection, so a tax without components lists its own
     * name, as in "X (X)".
     */
    public static String buildTaxName(JdbcConnectionSource connection, String taxName, Integer id, boolean isExplicitOrder, boolean taxOnTaxableValue) {
        try {                
            List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(), id);
            if (combined != null) {
                taxName += " (";
                boolean replaceLast2Characters = false;
                for (TaxEntity taxEntity : combined) {
                    taxName += taxEntity.getTaxName() + ", ";
                    replaceLast2Characters = true;
                }
                // Drops the trailing ", " left by the loop. findComponentTaxes never returns an
                // empty list, so at least one name and separator are always present.
                taxName = taxName.substring(0, taxName.length() - 2);
                if (replaceLast2Characters)
                    taxName += ")";
                if (isExplicitOrder)
                    taxName += "*";
                else if (taxOnTaxableValue)
                    taxName += "**";
            }
        } catch (Exception ex) {
            // On failure, the name built so far is returned, which may already include the opening
            // parenthesis.
            ex.printStackTrace();
        }
        return taxName;
    }
    
    /**
     * Builds the matching percentage label, with each component percentage followed by % and the
     * same markers; for example, "18" with components stored as 9 and 9 becomes "18 (9%, 9%)".
     * Percentages print through BigDecimal.toString, so the stored scale shows, as in 9.00%.
     */
    public static String buildTaxPercentageLabel(JdbcConnectionSource connection, String taxPercentage, Integer id, boolean isExplicitOrder, boolean taxOnTaxableValue) {
        try {                
            List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(), id);
            if(combined != null) {
                taxPercentage += " (";
                boolean replaceLast2Characters = false;
                for (TaxEntity taxEntity : combined) {
                    taxPercentage += taxEntity.getTaxPercentage() + "%, ";
                    replaceLast2Characters = true;
                }
                taxPercentage = taxPercentage.substring(0, taxPercentage.length() - 2);
                if(replaceLast2Characters)
                    taxPercentage += ")";
                if(isExplicitOrder)
                    taxPercentage += "*";
                else if(taxOnTaxableValue)
                    taxPercentage += "**";
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return taxPercentage;
    }
    
    /**
     * Computes value × percentage / 100 exactly, with no rounding. The result's scale can grow,
     * for example 0.25 at 18 percent gives 0.045.
     */
    public static BigDecimal computeTaxValue(BigDecimal value, BigDecimal percentage) {
        return value.multiply(percentage).divide(percentBase);
    }
    
    /**
     * Per-unit version of the same type rules, without quantity, cess or the state split. Returns
     * {price, tax}, where for an inclusive normal tax the price becomes the exclusive amount
     * rounded to 2 places, so 118 at 18% gives {100.00, 18.00}. The taxValue argument only comes
     * back as given, along with the original price, when something fails.
     */
    public static BigDecimal[] applyTax(BigDecimal price, BigDecimal taxValue, TaxEntity tax, boolean inclusive) {
        // The array holds the inputs until the end. The reassigned locals are copied in only after
        // every step succeeds, so an exception part-way leaves the inputs in place.
        BigDecimal[] resultArray = {price, taxValue};
        try {            
            if(tax.getType().equals("normal")) { // normal
                if (inclusive) {
                    BigDecimal valueExclusiveTax = price.multiply(percentBase)
                            .divide(percentBase.add(tax.getTaxPercentage()), 2, RoundingMode.HALF_UP);
                    taxValue = price.multiply(tax.getTaxPercentage())                                    
                            .divide(percentBase.add(tax.getTaxPercentage()), 2, RoundingMode.HALF_UP);
                    price = valueExclusiveTax;
                } else
                    taxValue = Tax.computeTaxValue(price, tax.getTaxPercentage());
            } else if(tax.getType().equals("composed")) {
                // Uses the same three composed modes as calculateTaxes; amounts are not rounded
                // here.
                List<TaxEntity> combinedTaxes = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                BigDecimal auxValue, currentTaxValue;
                taxValue = price;
                for(TaxEntity taxEntity: combinedTaxes) {
                    currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(Tax.percentBase);
                    if(tax.isExplicitOrder()) { // Explicit order
                        auxValue = taxValue.subtract(currentTaxValue);
                        taxEntity.setTaxValue(taxValue.subtract(auxValue));
                        taxValue = auxValue;
                    } else if(tax.isTaxOnTaxableValue()) { // Same order (+)
                        auxValue = taxValue.add(currentTaxValue);
                        taxEntity.setTaxValue(auxValue.subtract(taxValue));
                        taxValue = auxValue;
                    } else { // Implicit order
                        auxValue = taxValue.subtract(currentTaxValue);
                        taxEntity.setTaxValue(taxValue.subtract(auxValue));
                    }
                }
                if(tax.isExplicitOrder())
                    taxValue = price.subtract(taxValue);
                else if(tax.isTaxOnTaxableValue())
                    taxValue = taxValue.subtract(price);                
                else
                    taxValue = price.multiply(tax.getTaxPercentage()).divide(Tax.percentBase);
            } else {
                // Uses the same chained rule as calculateTaxes. With no components, get(0) throws
                // and the inputs come back unchanged.
                List<TaxEntity> combinedTaxes = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                taxValue = price.multiply(combinedTaxes.get(0).getTaxPercentage()).divide(Tax.percentBase);
                combinedTaxes.get(0).setTaxValue(taxValue);
                BigDecimal tv;
                for(int index = 1; index < combinedTaxes.size(); index++) {
                    tv = taxValue.multiply(combinedTaxes.get(index).getTaxPercentage()).divide(Tax.percentBase);
                    combinedTaxes.get(index).setTaxValue(tv);
                    taxValue = taxValue.add(tv);
                }
            }
            resultArray[0] = price;
            resultArray[1] = taxValue;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultArray;
    }
    
    /**
     * Same as applyTax, after looking the tax up by id. An id with no row falls back to
     * Common.defaultTax.
     */
    public static BigDecimal[] applyTaxById(BigDecimal price, BigDecimal taxValue, int taxId, boolean inclusive) {
        BigDecimal[] resultArray = {price, taxValue};
        try {
            TaxEntity tax = Tax.findTaxById(Common.connection.getConnection(), taxId);
            if (tax == null)
                tax = Common.defaultTax;
            if(tax.getType().equals("normal")) { // normal
                if (inclusive) {
                    BigDecimal valueExclusiveTax = price.multiply(percentBase)
                            .divide(percentBase.add(tax.getTaxPercentage()), 2, RoundingMode.HALF_UP);
                    taxValue = price.multiply(tax.getTaxPercentage())                                    
                            .divide(percentBase.add(tax.getTaxPercentage()), 2, RoundingMode.HALF_UP);
                    price = valueExclusiveTax;
                } else
                    taxValue = Tax.computeTaxValue(price, tax.getTaxPercentage());
            } else if(tax.getType().equals("composed")) {
                List<TaxEntity> combinedTaxes = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                BigDecimal auxValue, currentTaxValue;
                taxValue = price;
                for(TaxEntity taxEntity: combinedTaxes) {
                    currentTaxValue = taxValue.multiply(taxEntity.getTaxPercentage()).divide(Tax.percentBase);
                    if(tax.isExplicitOrder()) { // Explicit order
                        auxValue = taxValue.subtract(currentTaxValue);
                        taxEntity.setTaxValue(taxValue.subtract(auxValue));
                        taxValue = auxValue;
                    } else if(tax.isTaxOnTaxableValue()) { // Same order (+)
                        auxValue = taxValue.add(currentTaxValue);
                        taxEntity.setTaxValue(auxValue.subtract(taxValue));
                        taxValue = auxValue;
                    } else { // Implicit order
                        auxValue = taxValue.subtract(currentTaxValue);
                        taxEntity.setTaxValue(taxValue.subtract(auxValue));
                    }
                }
                if(tax.isExplicitOrder())
                    taxValue = price.subtract(taxValue);
                else if(tax.isTaxOnTaxableValue())
                    taxValue = taxValue.subtract(price);                
                else
                    taxValue = price.multiply(tax.getTaxPercentage()).divide(Tax.percentBase);
            } else {
                List<TaxEntity> combinedTaxes = Tax.loadComponentTaxes(Common.connection.getConnection(), tax.getId());
                taxValue = price.multiply(combinedTaxes.get(0).getTaxPercentage()).divide(Tax.percentBase);
                combinedTaxes.get(0).setTaxValue(taxValue);
                BigDecimal tv;
                for(int index = 1; index < combinedTaxes.size(); index++) {
                    tv = taxValue.multiply(combinedTaxes.get(index).getTaxPercentage()).divide(Tax.percentBase);
                    combinedTaxes.get(index).setTaxValue(tv);
                    taxValue = taxValue.add(tv);
                }
            }
            resultArray[0] = price;
            resultArray[1] = taxValue;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultArray;
    }
    
    /**
     * create, update and delete use whichever DAO was set last, whether here, by a constructor or
     * by initDao.
     */
    public Dao<TaxEntity, Integer> getMainDao() {
        return dao;
    }

    public void setMainDao(Dao<TaxEntity, Integer> mainDao) {
        this.dao = mainDao;
    }
    
    /**
     * Mixes the same scalar fields that equals compares; the product and combined-tax collections
     * and the DAO play no part.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 89 * hash + this.id;
        hash = 89 * hash + (this.taxName != null ? this.taxName.hashCode() : 0);
        hash = 89 * hash + (this.taxPercentage != null ? this.taxPercentage.hashCode() : 0);
        hash = 89 * hash + (this.isDefaultTax ? 1 : 0);
        hash = 89 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        hash = 89 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 89 * hash + (this.explicitOrder ? 1 : 0);
        hash = 89 * hash + (this.taxOnTaxableValue ? 1 : 0);
        return hash;
    }

    /**
     * A Tax is equal only to another object of exactly the same class, so never to a plain
     * TaxEntity. taxPercentage is compared with BigDecimal.equals, which counts scale, so 18 and
     * 18.00 differ. hashCode agrees with this, because BigDecimal.hashCode also depends on scale.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Tax other = (Tax) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.taxName == null) ? (other.taxName != null) : !this.taxName.equals(other.taxName)) {
            return false;
        }
        if (this.taxPercentage != other.taxPercentage && (this.taxPercentage == null || !this.taxPercentage.equals(other.taxPercentage))) {
            return false;
        }
        if (this.isDefaultTax != other.isDefaultTax) {
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        if ((this.type == null) ? (other.type != null) : !this.type.equals(other.type)) {
            return false;
        }
        if (this.taxOnTaxableValue != other.taxOnTaxableValue) {
            return false;
        }
        if (this.explicitOrder != other.explicitOrder) {
            return false;
        }
        return true;
    }

}
