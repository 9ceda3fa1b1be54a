/*
 * Wraps an estimate-payment link row with an ORMLite DAO and adds static queries over the payments
 * joined to one estimate. Each instance binds a DAO to Common's shared connection when built, and
 * loads its own fields when given a non-zero id. It then creates, updates or deletes itself
 * through that DAO, and initDao rebinds the DAO when it is missing. The static helpers each build
 * their own DAO from the connection passed in. They sum or count non-deleted payments, build HTML
 * tooltips from those sums and rows, move links between estimates, or flag a payment deleted in
 * both tables. Failures are printed and turned into zero, empty or null results instead of being
 * thrown.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.entities.EstimatePaymentEntity;

/**
 * Class containing methods for processing estimate payments.
 *
 * Inherits from EstimatePaymentEntity for direct access to the entity data.
 */
public class EstimatePayment extends EstimatePaymentEntity {
    
    /**
     * DAO used by create, findById, update and delete. It stays null if the shared connection was
     * null or DAO creation failed, so it must be set by a constructor or initDao before those
     * methods are called.
     */
    private Dao<EstimatePaymentEntity, Integer> dao;
    /**
     * Read by the field initializer, which runs after super() and before the constructor body, so
     * the id constructor sees whatever connection Common holds at that moment.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();
    
    /**
     * Delegating with id 0 only sets up the DAO and skips the refresh, so the copied entity values
     * below are not overwritten by a database read.
     */
    public EstimatePayment( EstimatePaymentEntity estimatePaymentEntity) {
        
        this(Integer.valueOf(0));
        this.id = estimatePaymentEntity.getId(); 
        this.amount = estimatePaymentEntity.getAmount();
        this.payment = estimatePaymentEntity.getPayment();
        this.estimate = estimatePaymentEntity.getEstimate();
        this.deleted = estimatePaymentEntity.getDeleted();
    }
    
    public EstimatePayment(){
        
        this(Integer.valueOf(0));
    }
    /**
     * A null or zero id leaves the fields as the superclass set them. Any other id is assigned and
     * the row is read into this object. Exceptions, including a failed read, are printed and
     * swallowed, so the caller gets a partly filled object rather than an error.
     */
    public EstimatePayment(Integer id){
        
        super();
        
        if(connectionSource != null){
            try{
                dao = DaoManager.createDao(connectionSource, EstimatePaymentEntity.class);
                
                 // 0 marks a new, unsaved record; the id must be set before refresh because
                 // refresh looks the row up by it.
                 if(null != id && 0 != id){
                    this.setId(id);
                    dao.refresh(this);
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    
    }
    /**
     * Rebuilds the DAO from the connection Common holds now, for instances built without a DAO or
     * that must follow a new connection.
     */
    public void initDao(){
        try{
        
            dao = DaoManager.createDao(Common.connection.getConnection(), EstimatePaymentEntity.class);

        }
        catch(Exception e){
         e.printStackTrace();
        }
    }
    public void create() throws Exception{
        
        dao.create(this);
    }
    /**
     * Returns the stored entity for the id as a plain entity and leaves this instance's fields
     * unchanged.
     */
    public EstimatePaymentEntity findById(Integer id) throws Exception{
        
      return dao.queryForId(id);
    }
    public void update() throws Exception{
        
        dao.update(this);
    }
    public void delete() throws Exception{
        
        dao.delete(this);
    }
    // static methods
    public static BigDecimal getPaidAmount(JdbcConnectionSource connection, Integer estimateId, Integer decimals){
        
        // Sums the amounts of all non-deleted payments linked to the estimate, rounded half-up to
        // the given decimals. For example, a sum of 12.345 with decimals 2 gives 12.35. IFNULL
        // turns the NULL sum of an estimate with no payments into 0.00, which parses as zero.
        Dao<EstimatePaymentEntity, Integer> daoEstimatePayment;
        
        try{
            daoEstimatePayment = DaoManager.createDao(connection, EstimatePaymentEntity.class);
            GenericRawResults<String[]> rawResults;
            
            String preparedSql ="SELECT IFNULL(SUM(p.amount),0.00) AS paid "
                    + " FROM payments AS p JOIN estimate_payments AS ep ON p.id=ep.payment_id WHERE p.deleted='n' AND ep.estimate_id=" + estimateId;
            rawResults = daoEstimatePayment.queryRaw(preparedSql);
            
            List<String[]> results = rawResults.getResults();
            // An aggregate with no GROUP BY yields exactly one row, so index 0 exists; column 0 is
            // the sum as text.
            String[] firstResult = results.get(0);
            String paidStr = firstResult[0]; 
            return new BigDecimal(paidStr).setScale(decimals, RoundingMode.HALF_UP);
            
        }
        catch(Exception ex){
            ex.printStackTrace();
          
        }
        // Reached only when the query or parsing failed; zero at the requested scale keeps the
        // result shaped like a real sum.
        return java.math.BigDecimal.ZERO.setScale(decimals, RoundingMode.HALF_UP);
    }
    
    public static BigDecimal getAdvancePaidAmount(JdbcConnectionSource connection, Integer estimateId, Integer decimals){
        
        // Same sum as getPaidAmount, but limited to payments whose advance column is 1.
        Dao<EstimatePaymentEntity, Integer> daoEstimatePayment;
        
        try{
            daoEstimatePayment = DaoManager.createDao(connection, EstimatePaymentEntity.class);
            GenericRawResults<String[]> rawResults;
            String preparedSql ="SELECT IFNULL(SUM(p.amount), 0.00) AS paid FROM payments p JOIN estimate_payments ip ON p.id=ip.payment_id"
                                +" WHERE p.deleted='n' AND p.advance=1 AND ip.estimate_id="+ estimateId;
            rawResults = daoEstimatePayment.queryRaw(preparedSql);
            List<String[]> results = rawResults.getResults();
            String[] firstResult = results.get(0);
            String paidStr = firstResult[0]; 
            BigDecimal decPaid = new BigDecimal(paidStr).setScale(decimals, RoundingMode.HALF_UP);
            
            return decPaid;
            
        }
        catch(Exception ex){
            ex.printStackTrace();

        }
        return java.math.BigDecimal.ZERO.setScale(decimals, RoundingMode.HALF_UP);
    }
    public static Integer countPayments(JdbcConnectionSource connection, Integer estimateId){
        
        // Counts non-deleted payments linked to the estimate. COUNT(*) returns one row even when
        // nothing matches, so an estimate without payments gives 0. A failed query also returns 0,
        // so the caller cannot tell the two apart.
        Dao<EstimatePaymentEntity, Integer> daoEstimatePayment;
        
        try{
          daoEstimatePayment = DaoManager.createDao(connection, EstimatePaymentEntity.class);
          GenericRawResults<String[]> rawResults;
          String preparedSql = "SELECT COUNT(*) FROM payments AS p JOIN estimate_payments AS ep ON p.id=ep.payment_id"
                              + " WHERE p.deleted='n' AND ep.estimate_id="+  estimateId;
          rawResults = daoEstimatePayment.queryRaw(preparedSql);

          List<String[]> results = rawResults.getResults();
          String[] result = results.get(0);
          String countStr = result[0];
          Integer countInt = new Integer(countStr);
          
          return countInt;
                    
        } catch(Exception ex){
            ex.printStackTrace();

        }
        return 0;
    }
    public static Payment findPayment(JdbcConnectionSource connection, Integer estimateId){
     
        // Returns the payment of the first link row for the estimate, in whatever order the
        // database yields, wrapped as a Payment. This filters on the link table's own deleted
        // flag, not the payment's. With no matching link, get(0) throws, and the catch turns that
        // into null.
        Dao<EstimatePaymentEntity, Integer> daoEstimatePayment;
        
        try{
           daoEstimatePayment = DaoManager.createDao(connection, EstimatePaymentEntity.class);
           
           QueryBuilder<EstimatePaymentEntity, Integer> baseQueryBuilder = daoEstimatePayment.queryBuilder();
           Where<EstimatePaymentEntity, Integer> clause = baseQueryBuilder.where();
           clause.eq("estimate_id", estimateId);
           clause.and();
           clause.eq("deleted", "n"); 
           List<EstimatePaymentEntity> invoicePaymentList = baseQueryBuilder.query();
           return new Payment(invoicePaymentList.get(0).getPayment());
        }
        catch(Exception ex){
            ex.printStackTrace();
                    
        }
   
        return null;
    }
    
        /**
         * Builds an HTML tooltip with the estimate's paid and outstanding totals, then one line
         * per non-deleted payment, newest first. When the estimate's flag asks for totals without
         * decimals, the total is rounded to 0 places before subtracting. For example, 100.40 with
         * 15.25 paid gives 100 − 15.25 = 84.75. An exception outside the inner query block makes
         * the whole method return an empty string.
         */
        public static String buildTooltip(JdbcConnectionSource connection, Estimate estimate, Integer decimals){
        
        try {
            boolean isTotalWithoutDecimals = estimate.getFlag().isTotalWithoutDecimals();
            // Replaces the estimate's company details with a new CompanyDetails built from the
            // same id, which also changes the caller's estimate object; the currency symbol below
            // is read from this replacement.
            CompanyDetails cd = new CompanyDetails(estimate.getCompanyDetails().getId());
                    estimate.setCompanyDetails(cd);
            String tooltip="";
            Dao<EstimatePaymentEntity, Integer> daoEstimatePayment;
        
            BigDecimal paid = getPaidAmount(connection, estimate.getId(),decimals);
            BigDecimal total = estimate.getTotalAll().setScale(isTotalWithoutDecimals?0:decimals, RoundingMode.HALF_UP);
            // Outstanding can be negative when recorded payments exceed the rounded total.
            BigDecimal outstanding =  total.subtract(paid);
            String symbol = estimate.getCompanyDetails().getCurrency().getSymbol();

            tooltip = "<html><body bgcolor=\"#FFFFFF\"><table>\n";
            tooltip += "<tr>\n";
            tooltip += "  <td>Paid:</td>\n";
            tooltip += "  <td align=right style=\"font-family:'Segoe UI';\">" + symbol + "</td>\n";
            tooltip += "  <td align=right>" + paid.setScale(decimals, RoundingMode.HALF_UP) + "</td>\n";
            tooltip += "</tr>\n";
            tooltip += "<tr>\n";
            tooltip += "  <td>Outstanding:</td>\n";
            tooltip += "  <td align=right style=\"font-family:'Segoe UI';\">" + symbol + "</td>\n";
            tooltip += "  <td align=right>" + outstanding.setScale(decimals, RoundingMode.HALF_UP)+ "</td>\n";
            tooltip += "</tr>\n";
            // This trailing <br> acts as a marker: the last <br> in the string is later swapped
            // for the closing tags.
            tooltip += "</table><br>";
        
            // SQL and date-parse errors are caught here so the summary part is still returned.
            // Payment lines appended before a failure stay in the tooltip.
            try {
                daoEstimatePayment = DaoManager.createDao(connection, EstimatePaymentEntity.class);
                GenericRawResults<String[]> rawResults;
            
                String preparedSql ="SELECT p.id, p.amount, p.type, p.note, p.pay_date FROM payments AS p "
                                    + "JOIN estimate_payments AS ep ON p.id=ep.payment_id WHERE p.deleted='n' AND ep.estimate_id=" 
                                    + estimate.getId() + " ORDER BY p.pay_date DESC";
            
                rawResults = daoEstimatePayment.queryRaw(preparedSql);
                List<String[]> results = rawResults.getResults();
            
                if(results.size()>0){
                {
                    tooltip += "<table>\n";
                    for (String[] row : results) {
                            // pay_date is parsed with the short date pattern from SBConstants and
                            // reprinted in Common's month-day-year format. Text the short pattern
                            // cannot parse raises ParseException and ends the list.
                            String date = row[4];
                            Date dateFormatted = SBConstants.shortDateFormat.parse(date);
                            String monthDayYear = Common.monthDayYearFormat.format(dateFormatted);
                            tooltip += "<tr>\n";
                            // Each line shows type, amount, date and note. The amount is always
                            // shown at 2 places regardless of decimals, a null amount shows as
                            // 0.00 and an empty note as None. The X link's query value is row[0],
                            // the payment id.
                            tooltip += "  <td align=left>Payment Type: " + row[2] + "; Amount: <span style=\"font-family:'Segoe UI';\">"
                                    + symbol + "</span>" +
                                       new BigDecimal(row[1]==null?"0":row[1]).setScale(2, RoundingMode.HALF_UP) +
                                       "; Payment Date: " +
                                       monthDayYear+
                                       "<br>" +
                                       " Notes: " +
                                       (row[3].isEmpty() ? "None" : row[3])+
                                       "</td>\n" +
                                       "&nbsp;&nbsp;<a href=\"http://billing.example?estimate_id=" + row[0] + "\" style=\"color: red; text-decoration: none;\" title=\"delete payment\">X</a></td>\n";
                            
                            tooltip += "</tr>\n";                           
                    }
                    tooltip += "</table><br>";
                    }
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            } catch (ParseException ex) {
                 ex.printStackTrace();
            }
            // replace the trailing <br> with the closing tags
            StringBuilder tooltipSb = new StringBuilder(tooltip);
            // Only the last <br> is replaced. That is the one after the payment table when
            // payments exist, otherwise the one after the summary. The <br> inside each line
            // cannot be last because the table's own break follows it.
            int index=tooltip.lastIndexOf("<br>");
            tooltipSb.replace(index,index+"<br>".length(), "</body></html>");
            tooltip = tooltipSb.toString();
            return tooltip;
        }
        catch(Exception e) {
            return "";
        }
    } 

    /**
     * Produces the same content as buildTooltip inside a div with its own font settings, and
     * numbers each payment line from 1 in date-descending order.
     */
    public static String buildNumberedTooltip(JdbcConnectionSource connection, Estimate estimate, Integer decimals){
        
        try {
            boolean isTotalWithoutDecimals = estimate.getFlag().isTotalWithoutDecimals();
            String tooltip="";
            CompanyDetails cd = new CompanyDetails(estimate.getCompanyDetails().getId());
                    estimate.setCompanyDetails(cd);
         
            BigDecimal paid = getPaidAmount(connection, estimate.getId(),decimals);
            BigDecimal total = estimate.getTotalAll().setScale(isTotalWithoutDecimals?0:decimals, RoundingMode.HALF_UP);
            BigDecimal outstanding =  total.subtract(paid);
            String symbol = estimate.getCompanyDetails().getCurrency().getSymbol();

            tooltip = "<html><body bgcolor=\"#FFFFFF\"><div style=\"font-family:Verdana;font-size:11;\"><table>\n";
            tooltip += "<tr>\n";
            tooltip += "  <td>Paid:</td>\n";
            tooltip += "  <td align=right style=\"font-family:'Segoe UI';\">" + symbol + "</td>\n";
            tooltip += "  <td align=right>" + paid.setScale(decimals, RoundingMode.HALF_UP) + "</td>\n";
            tooltip += "</tr>\n";
            tooltip += "<tr>\n";
            tooltip += "  <td>Outstanding:</td>\n";
            tooltip += "  <td align=right style=\"font-family:'Segoe UI';\">" + symbol + "</td>\n";
            tooltip += "  <td align=right>" + outstanding.setScale(decimals, RoundingMode.HALF_UP)+ "</td>\n";
            tooltip += "</tr>\n";
            tooltip += "</table>";
        
            // Kept separate from the table close so the summary's <br> is still the last one when
            // no payments are listed.
            tooltip += "<br>";
            try {
                GenericRawResults<String[]> rawResults;
                Dao<EstimatePaymentEntity, Integer> daoEstimatePayment = DaoManager.createDao(connection, EstimatePaymentEntity.class);
      
                String preparedSql ="SELECT p.id, p.amount, p.type, p.note, p.pay_date FROM payments AS P "
                                   + "JOIN estimate_payments AS ep ON p.id=ep.payment_id WHERE p.deleted='n' AND ep.estimate_id=" 
                                   + estimate.getId() + " ORDER BY p.pay_date DESC";
                rawResults = daoEstimatePayment.queryRaw(preparedSql);
                
                List<String[]> results = rawResults.getResults();
               
                if(results.size()>0){
                {
                    tooltip += "<table>\n";
                    int counter = 1;
                    for (String[] row : results) {
                            String date = row[4];
                            Date dateFormatted = SBConstants.shortDateFormat.parse(date);
                            String monthDayYear = Common.monthDayYearFormat.format(dateFormatted);
                            System.out.println("row[0]="+row[0]);
                            tooltip += "<tr>\n";
                            
                            // Here the cell is closed once, after the delete link.
                            tooltip += "  <td align=left> "+counter+". Payment Type: "+row[2]+"; Amount: <span style=\"font-family:'Segoe UI';\">"
                                    +symbol+"</span>"+
                                    new BigDecimal(row[1] == null ? "0" : row[1]).setScale(2, RoundingMode.HALF_UP) +
                                    "; Payment Date: " +
                                    monthDayYear +
                                    "<br>" +
                                    " Notes: " +
                                    (row[3].isEmpty() ? "None" : row[3])+
                                    "&nbsp;&nbsp;<a href=\"http://billing.example?estimate_id=" + row[0] + "\" style=\"color: red; text-decoration: none;\" title=\"delete payment\">X</a></td>\n";
                            
                            tooltip += "</tr>\n";
                            counter++;
                    }
                    tooltip += "</table><br>";
                    }
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            } catch (ParseException ex) {
                ex.printStackTrace();
            } 
            
            // replace the trailing <br> with the closing tags
            StringBuilder tooltipSb = new StringBuilder(tooltip);
            int index=tooltip.lastIndexOf("<br>");
            // The replacement also closes the div opened at the start, so the markup nests
            // correctly whether or not payment lines were added.
            tooltipSb.replace(index,index+"<br>".length(), "</div></body></html>");
            tooltip = tooltipSb.toString();
            return tooltip;
                   
        }
        catch(Exception e) {
            return "";
        }
    } 
    
    /**
     * Returns the earliest non-deleted payment date for the estimate in month-day-year form. It
     * returns an empty string when there are no payments or the query or parsing fails.
     */
    public static String getFirstPaymentDate(JdbcConnectionSource connection, Estimate estimate){
        
        try {
            Dao<EstimatePaymentEntity, Integer> daoEstimatePayment;
    
            try {
                daoEstimatePayment = DaoManager.createDao(connection, EstimatePaymentEntity.class);
                GenericRawResults<String[]> rawResults;
            
                String preparedSql ="SELECT p.id, p.amount, p.type, p.note, p.pay_date FROM payments AS p "
                                    + "JOIN estimate_payments AS ep ON p.id=ep.payment_id WHERE p.deleted='n' AND ep.estimate_id=" 
                                    + estimate.getId() + " ORDER BY p.pay_date ASC LIMIT 1";
            
                rawResults = daoEstimatePayment.queryRaw(preparedSql);
                List<String[]> results = rawResults.getResults();
           
                // Ascending order with LIMIT 1 leaves at most one row, so the loop returns on its
                // first pass.
                if(results.size()>0){
                {
                    for (String[] row : results) {
                        String date = row[4];
                        Date dateFormatted = SBConstants.shortDateFormat.parse(date);
                        return Common.monthDayYearFormat.format(dateFormatted);
                    }
                 }
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            } catch (ParseException ex) {
                 ex.printStackTrace();
            }
            return "";
        }
        catch(Exception ex){
            ex.printStackTrace();
            return "";
        }
    }
    
    /**
     * Re-points every link row from one estimate to the other in one UPDATE, whether or not the
     * link is flagged deleted; payment rows are untouched. Errors are printed and not reported to
     * the caller.
     */
    public static void transferPayments(JdbcConnectionSource connection, Integer fromEstimateId, Integer toEstimateId) {
        try{
            Dao<EstimatePaymentEntity, Integer> daoEstimatePayment;
            daoEstimatePayment = DaoManager.createDao(connection, EstimatePaymentEntity.class);
            UpdateBuilder<EstimatePaymentEntity, Integer> updateBuilder = daoEstimatePayment.updateBuilder();
            
            updateBuilder.updateColumnValue("estimate_id", toEstimateId);
            updateBuilder.where().eq("estimate_id", fromEstimateId);
            updateBuilder.update();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Writes status into the deleted flag of the payment's link rows and of the payment row
     * itself, in two separate updates. Each update has its own try, so a failure in the first does
     * not stop the second.
     */
    public static void updateDeletedStatus(JdbcConnectionSource connection, Integer paymentId, String status) {
        
        try{
            Dao<EstimatePaymentEntity, Integer> daoEstimatePayment;
            daoEstimatePayment = DaoManager.createDao(connection, EstimatePaymentEntity.class);
            UpdateBuilder<EstimatePaymentEntity, Integer> updateBuilder = daoEstimatePayment.updateBuilder();
            
            updateBuilder.updateColumnValue("deleted", status);
            // Matches on payment_id, so every link row for the payment is flagged, across all
            // estimates.
            updateBuilder.where().eq("payment_id", paymentId);
            updateBuilder.update();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        
        try{
            Dao<brivomex.entities.PaymentEntity, Integer> paymentDao;
            paymentDao = DaoManager.createDao(connection, brivomex.entities.PaymentEntity.class);
            UpdateBuilder<brivomex.entities.PaymentEntity, Integer> updateBuilder = paymentDao.updateBuilder();
      
            updateBuilder.updateColumnValue("deleted", status);
            updateBuilder.where().eq("id", paymentId);
            updateBuilder.update();
        }
        catch(Exception ex){
            
            ex.printStackTrace();
            
        }
    }
    /**
     * Combines id and the four data fields with the 7/89 multiply-add pattern; null fields add 0.
     * It uses the same fields as equals, so objects that compare equal produce the same hash.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 89 * hash + this.id;
        hash = 89 * hash + (this.payment != null ? this.payment.hashCode() : 0);
        hash = 89 * hash + (this.estimate != null ? this.estimate.hashCode() : 0);
        hash = 89 * hash + (this.amount != null ? this.amount.hashCode() : 0);
        hash = 89 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        return hash;
    }
    /**
     * Requires the exact runtime class, so an EstimatePayment never equals a plain
     * EstimatePaymentEntity with the same values. A field passes when both sides hold the same
     * reference or both are null; otherwise this side's equals decides.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final EstimatePayment other = (EstimatePayment) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.payment != other.payment && (this.payment == null || !this.payment.equals(other.payment))) {
            return false;
        }
        if (this.estimate != other.estimate && (this.estimate == null || !this.estimate.equals(other.estimate))) {
            return false;
        }
        if (this.amount != other.amount && (this.amount == null || !this.amount.equals(other.amount))) {
            return false;
        }
        if (this.deleted != other.deleted && (this.deleted == null || !this.deleted.equals(other.deleted))) {
            return false;
        }
        return true;
    }
} // end of EstimatePayment class
