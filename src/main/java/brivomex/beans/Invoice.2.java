package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import brivomex.Common;
import brivomex.db.SBConnection;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.jasper.Document;

public class Invoice extends InvoiceEntity implements Document {
    
    public static final String CODE_S = "s";
    public static final String CODE_T = "t";
    public static final String CODE_R = "r";
    public static final String CODE_E = "e";
    public static final String BILL_TYPE = "b";

    public static final String INVOICE_KEY = "invoice";
    private static final String[] COLUMNS = {"NO", "PRODUCT", "DESCRIPTION", "UM", "QUANTITY", "PRICE", "DISCOUNT", "VALUE", "AMOUNT", "TAX_AMOUNT","TAX_NAME","BREAK"};
    public static final String[] ESUGAM_LABELS = {"EWB No", "Waybill No", "e-Sugam No"};
    public static final String EXPORT_BOND_LABEL = "Export under Bond/LUT"; 
    private static final  BigDecimal HUNDRED = new BigDecimal(100);
    
    private Dao<InvoiceEntity, Integer> dao;
    /**
     * Products are kept in memory here until persistProducts copies them into the stored
     * collection.
     */
    private List<InvoiceProduct> lazyProducts = new ArrayList<>();

    public static long countAll(SBConnection connection) throws SQLException {
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), InvoiceEntity.class);
        long ret = dao.countOf();
        return ret;
    }
    
    public static long countThisMonth(JdbcConnectionSource connectionSource) {
        try {
            // SQLite date functions bound the current calendar month, from the first to the last
            // day. Non-deleted invoices and estimates are counted together.
            String SQL = "SELECT SUM(doc_count) FROM ( "+
            "SELECT COUNT(*) AS doc_count FROM invoices WHERE issue_date BETWEEN DATE('now', 'start of month') AND DATE('now','start of month', '+1 month', '-1 day') AND deleted='n' "+
            "UNION ALL "+
            " SELECT COUNT(*) AS doc_count FROM estimate WHERE issue_date BETWEEN DATE('now', 'start of month') AND DATE('now','start of month', '+1 month', '-1 day') AND deleted='n' )";
            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
            GenericRawResults<String[]> queryRaw = dao.queryRaw(SQL);
            List<String[]> results = queryRaw.getResults();
            // Any failure, parsing included, is printed and reported as 0 instead of being thrown.
            return Integer.parseInt(results.get(0)[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public static long countAllDocuments(JdbcConnectionSource connectionSource) {
        try {
            String SQL = "SELECT SUM(doc_count) FROM ( "+
            "SELECT COUNT(*) AS doc_count FROM invoices WHERE deleted='n' "+
            "UNION ALL "+
            " SELECT COUNT(*) AS doc_count FROM estimate WHERE deleted='n')";
            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
            GenericRawResults<String[]> queryRaw = dao.queryRaw(SQL);
            List<String[]> results = queryRaw.getResults();
            // Any failure here is likewise reported as 0.
            return Integer.parseInt(results.get(0)[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }
    
    public static int latestLayout(JdbcConnectionSource connectionSource) throws Exception {
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        // Takes the invoice with the highest id, deleted or not. With no invoices, layout 1 is the
        // default.
        PreparedQuery<InvoiceEntity> pq = dao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<InvoiceEntity> list = dao.query(pq);
        if (list.size() > 0) {
            return list.get(0).getLayout();
        } else {
            return 1;
        }
    }

    public static String paymentTermsLabel(SBConnection connection) {
        return paymentTermsText(mostCommonTermDays(connection));
    }

    public static String paymentTermsText(long days) {
        // Only these exact day counts get a "Net" label. The sentinels 100 and -1 from
        // mostCommonTermDays fall to the last branch.
        if (days == 7 || days == 10 || days == 15 || days == 30 || days == 45 || days == 60 || days == 90) {
            return "Net " + days;
        } else {
            if (days == 0) {
                return "Due On Receipt";
            } else {
                return "Due On The Specified Date";
            }
        }
    }

    public Dao<InvoiceEntity, Integer> getMainDao() {
        return dao;
    }

    public void setMainDao(Dao<InvoiceEntity, Integer> mainDao) {
        this.dao = mainDao;
    }

    public List<InvoiceProduct> getLazyProducts() {
        return lazyProducts;
    }

    public void setLazyProducts(List<InvoiceProduct> lazyProducts) {
        this.lazyProducts = lazyProducts;
    }

    public void addLazyProduct(InvoiceProduct product) {
        lazyProducts.add(product);
    }

    public void removeLazyProduct(InvoiceProduct product) {
        lazyProducts.remove(product);
    }

    public void persistProducts(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        // The foreign collection must be assigned before addAll. Adding to an ORMLite foreign
        // collection inserts the rows, so this invoice needs its id already.
        dao.assignEmptyForeignCollection(this, "invoiceProducts");
        this.invoiceProducts.addAll(lazyProducts);
    }

    /**
     *
     * @param connection
     * @return Returns 100 for custom not matched with any fixed numbers
     * programmers responsibility to find 100 and edit
     */
    public static int mostCommonTermDays(SBConnection connection) {
        int ret = -1;
        try {
            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), InvoiceEntity.class);
            // Looks at the three newest invoices by id, deleted ones included. Each gap between
            // due and issue date outside 0, 7, 10, 15, 30, 45, 60 and 90 is put in bucket 100. A
            // null due_date is replaced by a fixed past date, so it gives a negative gap and lands
            // in 100. Groups are ordered by count, and ties go to the newer id. For example, gaps
            // 30, 30 and 12 give buckets 30, 30 and 100, so 30 wins.
            GenericRawResults<Integer> rawResults = dao.queryRaw("SELECT COUNT(days) AS cdays,vt.days FROM( "
                    + "SELECT id, CASE WHEN (CAST((julianday(ifnull(due_date,'1990-01-17')) - julianday(issue_date)) AS INTEGER) NOT IN (0,7,10,15,30,45,60,90)) THEN 100 "
                    + "ELSE CAST((julianday(ifnull(due_date,'1990-01-17')) - julianday(issue_date)) AS INTEGER) END AS days FROM invoices ORDER BY id DESC LIMIT 3 ) "
                    + "AS vt GROUP BY vt.days ORDER BY COUNT(days) DESC, vt.id DESC",
                    new RawRowMapper<Integer>() {

                public Integer mapRow(String[] columnNames, String[] resultColumns) {
                    int days = 0;
                    try {
                        // A value that does not parse maps to 0, which reads as "Due On Receipt".
                        days = Integer.parseInt(resultColumns[1]);
                    } catch (NumberFormatException e) {
                        //ignore
                    }
                    return days;
                }
            });
            List<Integer> results = rawResults.getResults();
            if (results.size() <= 0) {
                // Returns -1 when there are no invoices and also on a SQL error. Like 100, it
                // falls through to "Due On The Specified Date".
                return ret;
            } else {
                ret = results.get(0);
                return ret;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public static boolean usesPoNumber(SBConnection connection) {
        boolean ret = true;
        try {
            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), InvoiceEntity.class);
            GenericRawResults<String> rawResults = dao.queryRaw("SELECT po_number FROM invoices ORDER BY id DESC LIMIT 3",
                    new RawRowMapper<String>() {

                public String mapRow(String[] columnNames, String[] resultColumns) {
                    return resultColumns[0];
                }
            });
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
            // Majority of the three newest invoices by id, deleted ones included. A tie or no
            // invoices gives false, while a SQL error gives true.
            return yes > no;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return ret;
        }
    }

    public static Date lastIssueDate(SBConnection connection) {
        Date ret = new Date();
        try {
            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), InvoiceEntity.class);
            GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT MAX(issue_date) from invoices where deleted='n'");
            List<String[]> results = rawResults.getResults();
            // MAX gives null when there are no non-deleted invoices. The parse then fails and the
            // current date is returned.
            String date = results.get(0)[0];
            return Common.shortDateFormat.parse(date);
        } catch (Exception e) {
            return ret;
        }
    }

    public static String[] issueYears(SBConnection connection) {
        try {
            Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), InvoiceEntity.class);
            // The year is the first four characters of issue_date, so this relies on dates stored
            // year first. Returns null, not an empty array, when there are no rows or on any
            // error.
            GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT "
                    + "SUBSTR(issue_date, 1, 4) FROM invoices WHERE deleted='n' "
                    + "GROUP BY SUBSTR(issue_date, 1, 4)");
            List<String[]> results = rawResults.getResults();
            if (results == null || results.isEmpty()) {
                return null;
            }
            String[] rr = new String[results.size()];
            for (int i = 0; i < results.size(); i++) {
                rr[i] = results.get(i)[0];
            }
            return rr;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean isSameState() {
        // An SEZ client is always treated as a different state, whatever the billing state.
        if (client.isSez()){
            return false;
        }
        return State.sameStateName(companyDetails.getState(), clientBillingState);
    }

    @Override
    public String getNumber() {
        return this.number;
    }

    @Override
    public Integer getDocumentPrintId() {
        return this.printId;
    }

    @Override
    public void setDocumentPrintId(int printId) {
        this.printId = printId;
    }

    @Override
    public String[] getColumnsNames() {
        // The GST column set is used only when GST is switched on in the config and this invoice
        // has a gstType.
        if ("true".equals(Common.config.getValue("gst_activated")) && this.gstType != null) {
            return GST_COLUMNS;
        } else {
            return COLUMNS;
        }
    }

    // Only the first product is used to derive the excise percentage.
    public static BigDecimal calculateExciseFromEntities(ForeignCollection<InvoiceProductEntity> products) {
        BigDecimal localExcise = BigDecimal.ZERO;
        if (products == null || products.isEmpty()) {
            return localExcise;
        }
        for (InvoiceProductEntity product : products) {
            BigDecimal totalPrecentage = product.getTax().getTaxPercentage().add(HUNDRED);
            //(total*100)/totalPercentage
            BigDecimal totalWithExcise = (product.getTotalAll().multiply(HUNDRED)).divide(totalPrecentage, 2, RoundingMode.HALF_UP);
            // ((total_with_excise - total_no_tax) * 100)/(total_no_tax)
            localExcise = ((totalWithExcise.subtract(product.getTotalNoTax())).multiply(HUNDRED)).divide(product.getTotalNoTax(), 2, RoundingMode.HALF_UP);
            // The loop returns on its first element, so only the first product counts.
            return localExcise;
        }
        return localExcise;
    }

    public static BigDecimal calculateExcise(List<InvoiceProduct> products) {
        BigDecimal localExcise = BigDecimal.ZERO;
        if (products == null || products.isEmpty()) {
            return localExcise;
        }
        for (InvoiceProduct product : products) {
            BigDecimal totalPrecentage = product.getTax().getTaxPercentage().add(HUNDRED);
            //(total*100)/totalPercentage
            BigDecimal totalWithExcise = (product.getTotalAll().multiply(HUNDRED)).divide(totalPrecentage, 2, RoundingMode.HALF_UP);
            // ((total_with_excise - total_no_tax) * 100)/(total_no_tax)
            localExcise = ((totalWithExcise.subtract(product.getTotalNoTax())).multiply(HUNDRED)).divide(product.getTotalNoTax(), 2, RoundingMode.HALF_UP);
            // Same rule as calculateExciseFromEntities: only the first product's figures decide
            // the result.
            return localExcise;
        }
        return localExcise;
    }
}
