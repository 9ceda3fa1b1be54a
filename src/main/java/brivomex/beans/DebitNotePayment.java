/*
 * Links payments to debit notes and answers questions about them with SQL over the payments and
 * debit_note_payments tables. An instance wraps one link row and saves itself through a DAO built
 * in the Integer constructor from the shared connection held by Common. The static helpers each
 * build a DAO on the connection they are given, mostly run raw SQL, and log failures while
 * returning zero, null or an empty string instead of throwing. computePaid feeds the two tooltip
 * builders, which turn the totals and the payment list into HTML. updatePaymentStatus marks the
 * link rows and the payment itself with the same deleted value.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.entities.DebitNotePaymentEntity;
import brivomex.entities.PaymentEntity;

public class DebitNotePayment extends DebitNotePaymentEntity
{
    /**
     * Set by the Integer constructor, initDao or setMainDao; all four instance database methods
     * depend on it.
     */
    private Dao<DebitNotePaymentEntity, Integer> mainDao;

    /**
     * Initialized before the constructor body runs; when null, no DAO is created.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * Calls this(0) so a DAO exists without a database read, then copies the link's fields from
     * the given entity.
     */
    public DebitNotePayment(DebitNotePaymentEntity entity)
    {
        this(0);
        this.id = entity.getId();
        this.amount = entity.getAmount();
        this.payment = entity.getPayment();
        this.debitNote = entity.getDebitNote();
        this.deleted = entity.getDeleted();
    }

    public DebitNotePayment()
    {
        this(0);
    }

    /**
     * A non-zero id is loaded in place by refresh; null or zero leaves default fields.
     */
    public DebitNotePayment(Integer id)
    {

        if (connectionSource != null)
        {
            try
            {
                mainDao = DaoManager.createDao(connectionSource, DebitNotePaymentEntity.class);
                if ( (id != null) && (id != 0))
                {
                    this.setId(id);
                    mainDao.refresh(this);
                }
            } catch (Exception e)
            {
                // Creation and load failures are only printed, so the object may come back
                // unloaded or without a DAO.
                e.printStackTrace();
            }
        }
    }

    public void initDao()
    {
        try
        {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), DebitNotePaymentEntity.class);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public void insert() throws Exception
    {
        mainDao.create(this);
    }

    public DebitNotePaymentEntity loadById(Integer id) throws Exception
    {
        return mainDao.queryForId(id);
    }

    public void saveChanges() throws Exception
    {
        mainDao.update(this);
    }

    public void remove() throws Exception
    {
        mainDao.delete(this);
    }


    /**
     * Sums the amounts of payments not marked deleted that are linked to the debit note with this
     * id. The deleted check applies to the payment row, not the link row.
     */
    public static BigDecimal computePaid(JdbcConnectionSource connection, Integer id, Integer precision)
    {
        BigDecimal ret = BigDecimal.ZERO;

        try
        {
            Dao<DebitNotePaymentEntity, Integer> ipDao = DaoManager.createDao(connection, DebitNotePaymentEntity.class);
            String sql = "SELECT ifnull(sum(P.amount),0.00) as paid " +
                         "FROM payments AS P " +
                         "JOIN debit_note_payments AS IP ON P.id=IP.payment_id " +
                         "where P.deleted='n' and IP.debit_note_id=" + id;

            GenericRawResults<String[]> rawResults = ipDao.queryRaw(sql, new String[0]);
            List<String[]> results = rawResults.getResults();
            // The aggregate always returns one row; ifnull turns "no payments" into 0.00 instead
            // of null.
            String result = results.get(0)[0];
            // Rounded to the requested scale, so a raw sum of 12.345 with precision 2 becomes
            // 12.35. Any failure returns zero at the same scale.
            return new BigDecimal(result).setScale(precision, RoundingMode.HALF_UP);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return ret.setScale(precision, RoundingMode.HALF_UP);
        }
    }

    /**
     * Same as computePaid, but only payments whose advance column is 1 are counted.
     */
    public static BigDecimal computeAdvancePaid(JdbcConnectionSource connection, Integer debitNoteId, Integer precision)
    {
        BigDecimal ret = BigDecimal.ZERO;

        try
        {
            Dao<DebitNotePaymentEntity, Integer> dao = DaoManager.createDao(connection, DebitNotePaymentEntity.class);
            StringBuilder query = new StringBuilder();
            query.append("SELECT IFNULL(SUM(p.amount), 0.00) AS paid ");
            query.append("FROM payments p ");
            query.append("JOIN debit_note_payments ip ON p.id=ip.payment_id ");
            query.append("WHERE p.deleted='n' AND p.advance=1 AND ip.debit_note_id=");
            query.append(debitNoteId);

            GenericRawResults<String[]> rawResults = dao.queryRaw(query.toString(), new String[0]);
            List<String[]> results = rawResults.getResults();
            String result = results.get(0)[0];
            return new BigDecimal(result).setScale(precision, RoundingMode.HALF_UP);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return ret.setScale(precision, RoundingMode.HALF_UP);
        }
    }

    /**
     * Totals a client's non-deleted debit-note payments from the start of the current period up
     * to, but excluding, endDate, always at scale 2; any failure gives 0.00.
     */
    public static BigDecimal sumPaidForClient(int clientId, Date endDate)
    {
        BigDecimal value = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        try
        {
            Dao<DebitNotePaymentEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), DebitNotePaymentEntity.class);
            StringBuilder query = new StringBuilder();
            query.append("SELECT IFNULL(SUM(p.amount), 0.00) AS paid ");
            query.append("FROM payments p ");
            query.append("INNER JOIN debit_note_payments dnp ON p.id=dnp.payment_id ");
            query.append("INNER JOIN debit_notes dn ON dnp.debit_note_id=dn.id ");
            query.append("INNER JOIN clients c ON dn.client_id=c.id ");
            query.append("WHERE p.deleted='n' ");

            // The latest flag decides how the start of the period is found.
            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            Calendar c = Calendar.getInstance();
            // With a fiscal-year end set, the period starts on the latest fiscal-year day and
            // month that is not after today. Otherwise it starts 12 months before now.
            if (flag.isEndFiscYear())
            {
                int tmpYear = c.get(Calendar.YEAR);
                Date now = c.getTime();
                c.setTime(flag.getFiscalYearDate());
                c.set(Calendar.YEAR, tmpYear);
                // The fiscal-year day and month are moved into the current year; if that lands
                // later than now, the start falls back one year, so it is never in the future.
                if (c.getTime().after(now))
                {
                    c.add(Calendar.YEAR, -1);
                }
            }
            else
            {
                // Without a fiscal-year end, the period is the rolling 12 months ending now.
                c.add(Calendar.MONTH, -12);
            }
            Date startDate = c.getTime();

            // Both bounds are formatted with shortDateFormat, so the start is inclusive and the
            // end exclusive at that format's granularity.
            query.append(" AND p.pay_date >= '").append(SBConstants.shortDateFormat.format(startDate)).append("'");
            query.append(" AND p.pay_date < '").append(SBConstants.shortDateFormat.format(endDate)).append("' ");
            query.append("AND c.id=").append(clientId);

            GenericRawResults<String[]> rawResults = dao.queryRaw(query.toString(), new String[0]);
            List<String[]> results = rawResults.getResults();
            String result = results.get(0)[0];
            return new BigDecimal(result).setScale(2, RoundingMode.HALF_UP);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return value;
        }
    }


    /**
     * Counts non-deleted payments linked to the debit note; returns 0 when the query or the number
     * parse fails.
     */
    public static Integer countPayments(JdbcConnectionSource connection, Integer id)
    {
        Integer ret = 0;

        try
        {
            Dao<DebitNotePaymentEntity, Integer> ipDao = DaoManager.createDao(connection, DebitNotePaymentEntity.class);
            String sql = "SELECT count(*) " +
                         "FROM payments AS P " +
                         "JOIN debit_note_payments AS IP ON P.id=IP.payment_id " +
                         "where P.deleted='n' and IP.debit_note_id=" + id;

            GenericRawResults<String[]> rawResults = ipDao.queryRaw(sql, new String[0]);
            List<String[]> results = rawResults.getResults();
            String result = results.get(0)[0];
            return new Integer(result);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return ret;
        }
    }

    /**
     * Matches link rows by payment_id with no deleted filter.
     */
    public static DebitNotePayment findByPaymentId(JdbcConnectionSource connection, Integer paymentId)
    {
        try
        {
            Dao<DebitNotePaymentEntity, Integer> dao = DaoManager.createDao(connection, DebitNotePaymentEntity.class);
            List<DebitNotePaymentEntity> query = dao.queryBuilder().where().eq("payment_id", paymentId).query();
            // An empty result makes get(0) throw, which the catch turns into null; with several
            // matches only the first is used.
            return new DebitNotePayment(query.get(0));
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike findByPaymentId, this skips link rows marked deleted, then wraps the first row's
     * payment; null if none remain or anything fails.
     */
    public static Payment findPaymentByDebitNote(JdbcConnectionSource connection, Integer id)
    {
        try
        {
            Dao<DebitNotePaymentEntity, Integer> dao = DaoManager.createDao(connection, DebitNotePaymentEntity.class);
            List<DebitNotePaymentEntity> query = dao.queryBuilder().where().eq("debit_note_id", id).and().eq("deleted", "n").query();
            return new Payment(query.get(0).getPayment());
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Builds the HTML for a debit note: a summary table of paid and outstanding amounts, then one
     * row per payment, newest first.
     */
    public static String buildTooltip(JdbcConnectionSource connection, DebitNote debitNote, Integer precision)
    {
        try
        {
            // When the flag asks for totals without decimals, the total is rounded to a whole
            // number before the outstanding amount is worked out.
            boolean isRoundedOff = debitNote.getFlag().isTotalWithoutDecimals();
            CompanyDetails cd = new CompanyDetails(debitNote.getCompanyDetails().getId());
            debitNote.setCompanyDetails(cd);
            BigDecimal paid = DebitNotePayment.computePaid(connection,debitNote.getId(), precision);
            // For example, a total of 100.60 rounded off becomes 101; with 50.00 paid, outstanding
            // is 51.00, shown at the given precision.
            BigDecimal total = debitNote.getTotalAll().setScale(isRoundedOff ? 0 : precision, RoundingMode.HALF_UP);
            BigDecimal outstanding = total.subtract(paid);

            String symbol = debitNote.getCompanyDetails().getCurrency().getSymbol();

            String tooltip = "<html><body bgcolor=\"#FFFFFF\">" +
                             "<table>\n" +
                             "<tr>\n" +
                             "  <td>Paid:</td>\n" +
                             "  <td align=right style=\"font-family:'Segoe UI';\">" + symbol + "</td>\n" +
                             "  <td align=right>" + paid.setScale(precision, RoundingMode.HALF_UP) + "</td>\n" +
                             "</tr>\n" +
                             "<tr>\n" +
                             "  <td>Outstanding:</td>\n" +
                             "  <td align=right style=\"font-family:'Segoe UI';\">" + symbol + "</td>\n" +
                             "  <td align=right>" + outstanding.setScale(precision, RoundingMode.HALF_UP) + "</td>\n" +
                             "</tr>\n" +
                             "</table>" +
                             "<br>";

            // This inner try lets the summary table still be returned when listing payments fails
            // on a database or date-parse error.
            try
            {
                //Add payments
                Dao<DebitNotePaymentEntity, Integer> ipDao = DaoManager.createDao(connection, DebitNotePaymentEntity.class);
                String sql = "SELECT P.id, P.amount, P.type, P.note, P.pay_date " +
                             "FROM payments AS P " +
                             "JOIN debit_note_payments AS IP ON P.id=IP.payment_id " +
                             "where P.deleted='n' and IP.debit_note_id=" + debitNote.getId() + " " +
                             "ORDER by P.pay_date DESC";
                GenericRawResults<String[]> rawResults = ipDao.queryRaw(sql, new String[0]);
                List<String[]> results = rawResults.getResults();
                if ( results.size() > 0 )
                {
                    tooltip += "<table>\n";

                    // Each payment's date is reparsed from its stored form and shown with
                    // monthDayYearFormat; the amount is always shown at scale 2, with a null
                    // amount shown as 0.00. A red X link carries the payment's id.
                    for (String[] row : results)
                    {
                        Date parse = SBConstants.shortDateFormat.parse(row[4]);
                        String format = Common.monthDayYearFormat.format(parse);
                        tooltip += "<tr>\n" +
                        "  <td align=left>Payment Type: " + row[2] + "; Amount: <span style=\"font-family:'Segoe UI';\">" + symbol + "</span>" + new BigDecimal(
                                row[1] == null ? "0" : row[1]).setScale(2, RoundingMode.HALF_UP) + "; Payment Date: " + format +
                                   "<br> " +
                                   "Notes: " + (row[3].isEmpty() ? "None" : row[3]) +
                                   "</td>\n" +
                                   "&nbsp;&nbsp;<a href=\"" + "http://invoices.example" + "?debit_note_id=" + row[0] +
                                   "\" style=\"color: red; text-decoration: none;\" title=\"delete payment\">X</a></td>\n" +
                        "</tr>\n";
                    }
                    tooltip += "</table><br>";
                }
            } catch (SQLException ex)
            {
                ex.printStackTrace();
            } catch (ParseException ex)
            {
                ex.printStackTrace();
            }
            // The closing tags are spliced in at the last <br>, which always exists because the
            // summary table ends with one.
            StringBuilder sb = new StringBuilder(tooltip);
            sb.replace(tooltip.lastIndexOf("<br>"), tooltip.lastIndexOf("<br>")+1, "</body></html>");
            tooltip = sb.toString();
            return tooltip;
        }
        catch (Exception e)
        {
            // Any other failure, such as a missing flag or company details, yields an empty
            // tooltip.
            return "";
        }
    }

    /**
     * Same content as buildTooltip, wrapped in a Verdana div, with payments numbered from 1 in
     * pay_date descending order.
     */
    public static String buildDetailedTooltip(JdbcConnectionSource connection, DebitNote debitNote, Integer precision)
    {
        try
        {
            boolean isRoundedOff = debitNote.getFlag().isTotalWithoutDecimals();
            CompanyDetails cd = new CompanyDetails(debitNote.getCompanyDetails().getId());
            debitNote.setCompanyDetails(cd);
            BigDecimal paid = DebitNotePayment.computePaid(connection, debitNote.getId(), precision);
            BigDecimal total = debitNote.getTotalAll().setScale(isRoundedOff ? 0 : precision, RoundingMode.HALF_UP);
            BigDecimal outstanding = total.subtract(paid);

            String symbol = debitNote.getCompanyDetails().getCurrency().getSymbol();

            String tooltip = "<html><body bgcolor=\"#FFFFFF\">" +
                            "<div style=\"font-family:Verdana;font-size:11;\">" +
                            "<table>\n" +
                            "<tr>\n" +
                            "  <td>Paid:</td>\n" +
                            "  <td align=right style=\"font-family:'Segoe UI';\">" + symbol + "</td>\n" +
                            "  <td align=right>" + paid.setScale(precision, RoundingMode.HALF_UP) + "</td>\n" +
                            "</tr>\n" +
                            "<tr>\n" +
                            "  <td>Outstanding:</td>\n" +
                            "  <td align=right style=\"font-family:'Segoe UI';\">" + symbol + "</td>\n" +
                            "  <td align=right>" + outstanding.setScale(precision, RoundingMode.HALF_UP) + "</td>\n" +
                            "</tr>\n" +
                            "</table>" +
                            "<br>";

            try
            {
                Dao<DebitNotePaymentEntity, Integer> ipDao = DaoManager.createDao(connection, DebitNotePaymentEntity.class);
                String sql = "SELECT P.id, P.amount, P.type, P.note, P.pay_date " +
                             "FROM payments AS P " +
                             "JOIN debit_note_payments AS IP ON P.id=IP.payment_id " +
                             "where P.deleted='n' and IP.debit_note_id=" + debitNote.getId() + " " +
                             "ORDER by P.pay_date DESC";
                GenericRawResults<String[]> rawResults = ipDao.queryRaw(sql, new String[0]);
                List<String[]> results = rawResults.getResults();
                // The counter starts at 1 and goes up once per listed payment, so the newest
                // payment is number 1.
                int count = 1;
                if (results.size() > 0)
                {
                    tooltip += "<table>\n";
                    for (String[] row : results)
                    {
                        Date parse = SBConstants.shortDateFormat.parse(row[4]);
                        String format = Common.monthDayYearFormat.format(parse);
                        tooltip += "<tr>\n" +
                                   "  <td align=left> " + count + ". Payment Type: " + row[2] + "; Amount: " + "<span style=\"font-family:'Segoe UI';\">" + symbol +
                                   "</span>" + new BigDecimal(
                                row[1] == null ? "0" : row[1]).setScale(2, RoundingMode.HALF_UP) + "; Payment Date: " + format + "<br> " +
                                   "Notes: " + (row[3].isEmpty() ? "None" : row[3]) +
                                   "&nbsp;&nbsp;<a href=\"" + "http://invoices.example" + "?debit_note_id=" + row[0] +
                                   "\" style=\"color: red; text-decoration: none;\" title=\"delete payment\">X</a></td>\n" +
                                   "</tr>\n";
                        count++;
                    }
                    tooltip += "</table><br>";
                }
            } catch (SQLException ex)
            {
                ex.printStackTrace();
            } catch (ParseException ex)
            {
                ex.printStackTrace();
            }

            StringBuilder sb = new StringBuilder(tooltip);
            sb.replace(tooltip.lastIndexOf("<br>"), tooltip.lastIndexOf("<br>") + 1, "</div></body></html>");
            tooltip = sb.toString();
            return tooltip;
        } catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Returns the earliest non-deleted payment date for the debit note in monthDayYearFormat, or
     * an empty string when there is none or anything fails.
     */
    public static String firstPaymentDate(JdbcConnectionSource connection, DebitNote debitNote)
    {
        try
        {
            Dao<DebitNotePaymentEntity, Integer> dao = DaoManager.createDao(connection, DebitNotePaymentEntity.class);
            String sql = "SELECT P.id, P.amount, P.type, P.note, P.pay_date " +
                         "FROM payments AS P " +
                         "JOIN debit_note_payments AS IP ON P.id=IP.payment_id " +
                         "where P.deleted='n' and IP.debit_note_id=" + debitNote.getId() + " " +
                         "ORDER by P.pay_date ASC LIMIT 1";
            GenericRawResults<String[]> rawResults = dao.queryRaw(sql, new String[0]);
            List<String[]> results = rawResults.getResults();
            if (results.size() <= 0)
            {
                return "";
            }
            // LIMIT 1 leaves at most one row, so the loop returns on its first pass.
            for (String[] row : results)
            {
                Date parse = SBConstants.shortDateFormat.parse(row[4]);
                return Common.monthDayYearFormat.format(parse);
            }

            return "";
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Moves every link row from debit note "from" to debit note "to", including rows marked
     * deleted; failures are only logged.
     */
    public static void moveDebitNotePayments(JdbcConnectionSource connection, Integer from, Integer to)
    {
        try
        {
            Dao<DebitNotePaymentEntity, Integer> dao = DaoManager.createDao(connection, DebitNotePaymentEntity.class);
            UpdateBuilder<DebitNotePaymentEntity, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("debit_note_id", to);
            updateBuilder.where().eq("debit_note_id", from);
            updateBuilder.update();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the status into the deleted column of all link rows for this payment and of the
     * payment row with the same id.
     */
    public static void updatePaymentStatus(JdbcConnectionSource connection, Integer id, String status)
    {
        try
        {
            Dao<DebitNotePaymentEntity, Integer> dao = DaoManager.createDao(connection, DebitNotePaymentEntity.class);
            UpdateBuilder<DebitNotePaymentEntity, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("deleted", status);
            updateBuilder.where().eq("payment_id", id);
            updateBuilder.update();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Runs in its own try block, so the payment row is still updated when the link update
        // fails, and the two can then differ.
        try
        {
            Dao<PaymentEntity, Integer> pDao = DaoManager.createDao(connection, PaymentEntity.class);
            UpdateBuilder<PaymentEntity, Integer> updateBuilder = pDao.updateBuilder();
            updateBuilder.updateColumnValue("deleted", status);
            updateBuilder.where().eq("id", id);
            updateBuilder.update();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
