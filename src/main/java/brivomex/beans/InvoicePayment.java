/*
 * Wraps one row linking a payment to an invoice, adding ORMLite persistence and static queries and
 * updates over the payments and invoice_payments tables. Each instance gets its DAO from the
 * shared Common.connection when it is constructed, so insert, update, delete and findById work
 * only once a constructor or initDao has set that DAO. Each static method builds its own DAO,
 * either on the connection it is passed or, for the ones without a connection parameter, on
 * Common.connection. Deletion is soft: rows get deleted set to 'y'. The sums, counts, tooltips and
 * first-date query read only payments whose deleted is 'n'.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.UpdateBuilder;

import in.gardatec.IPayment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.entities.InvoicePaymentEntity;
import brivomex.entities.PaymentEntity;

/**
 * Inherits the mapped columns from InvoicePaymentEntity. The DAO is declared for
 * InvoicePaymentEntity, so an InvoicePayment instance can be passed to it directly.
 */
public class InvoicePayment extends InvoicePaymentEntity implements IPayment {

    /**
     * Used by the instance CRUD methods. It stays null if no connection was available at
     * construction and initDao has not been called.
     */
    private Dao<InvoicePaymentEntity, Integer> dao;
    /**
     * The connection the DAO was built on. Only the id constructor sets it; the copy constructor
     * reaches it through this(0).
     */
    private JdbcConnectionSource connectionSource;

    /**
     * Copy constructor. this(0) builds the DAO without a database refresh, because the id is 0.
     * The fields are then copied from obj, so the result mirrors obj's in-memory state, not the
     * current database row.
     */
    public InvoicePayment(InvoicePaymentEntity obj) {
        this(0);
        this.id = obj.getId();
        this.amount = obj.getAmount();
        this.payment = obj.getPayment();
        this.invoice = obj.getInvoice();
        this.deleted = obj.getDeleted();
        this.creditNote = obj.getCreditNote();
        this.payDocument = obj.getPayDocument();
    }

    public InvoicePayment() {
        this(0);
    }

    /**
     * A null or 0 id gives an empty object with a DAO. Any other id sets the key and calls
     * refresh, which reloads this object's columns from the row with that id. Exceptions from DAO
     * creation or the refresh are printed and swallowed, so the caller may get a partly filled
     * object.
     */
    public InvoicePayment(Integer id) {
        this.connectionSource = Common.connection.getConnection();
        if (this.connectionSource != null) {
            try {
                dao = DaoManager.createDao(this.connectionSource, InvoicePaymentEntity.class);
                if (id != null && id != 0) {
                    setId(id);
                    dao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the DAO from whatever Common.connection currently returns. Unlike the constructor,
     * it does not check for a null connection; any failure is only printed.
     */
    public void initDao() {
        try {
            dao = DaoManager.createDao(Common.connection.getConnection(), InvoicePaymentEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insert() throws Exception {
        dao.create(this);
    }

    /**
     * Looks the row up through this instance's DAO and returns a separate entity. It neither reads
     * nor changes the fields of this object.
     */
    public InvoicePaymentEntity findById(Integer id) throws Exception {
        return dao.queryForId(id);
    }

    public void update() throws Exception {
        dao.update(this);
    }

    public void delete() throws Exception {
        dao.delete(this);
    }

    /* STATIC part */

    public static BigDecimal sumPaid(JdbcConnectionSource connection, Integer id, Integer precision) {
        // The zero default is what the method returns, scaled, when the query or parsing fails.
        BigDecimal ret = BigDecimal.ZERO;
        try {
            Dao<InvoicePaymentEntity, Integer> ipDao;
            ipDao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
            // Sums the amounts of all non-deleted payments linked to the invoice. IFNULL makes an
            // invoice with no payments give 0.00 rather than a null column, so the BigDecimal
            // parse below succeeds.
            GenericRawResults<String[]> rawResults = ipDao.queryRaw("SELECT ifnull(sum(P.amount),0.00) as paid "
                    + " FROM payments AS P "
                    + "JOIN invoice_payments AS IP ON P.id=IP.payment_id "
                    + "where P.deleted='n' and IP.invoice_id=" + id, new String[0]);
            List<String[]> results = rawResults.getResults();
            String result = results.get(0)[0];
            ret = new BigDecimal(result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Example: a raw sum of "150.5" with precision 2 gives 150.50. The scale is applied on
        // both the success path and the failure path.
        return ret.setScale(precision, RoundingMode.HALF_UP);
    }

    /**
     * Works like sumPaid but counts only payments flagged advance=1. The success path returns from
     * inside the try, so the final line is reached only after an exception.
     */
    public static BigDecimal sumAdvancePaid(JdbcConnectionSource connection, Integer invoiceId, Integer precision) {
        BigDecimal ret = BigDecimal.ZERO;
        try {
            Dao<InvoicePaymentEntity, Integer> dao;
            dao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
            GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT IFNULL(SUM(p.amount), 0.00) AS paid "
                    + "FROM payments p "
                    + "JOIN invoice_payments ip ON p.id=ip.payment_id "
                    + "WHERE p.deleted='n' AND p.advance=1 AND ip.invoice_id=" + invoiceId, new String[0]);
            List<String[]> results = rawResults.getResults();
            String result = results.get(0)[0];
            return new BigDecimal(result).setScale(precision, RoundingMode.HALF_UP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret.setScale(precision, RoundingMode.HALF_UP);
    }

    /**
     * Counts the same set of payments that sumPaid adds up. It returns 0 when the query fails.
     */
    public static Integer countPayments(JdbcConnectionSource connection, Integer id) {
        Integer ret = 0;
        try {
            Dao<InvoicePaymentEntity, Integer> ipDao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
            GenericRawResults<String[]> rawResults = ipDao.queryRaw("SELECT count(*) "
                    + " FROM payments AS P "
                    + "JOIN invoice_payments AS IP ON P.id=IP.payment_id "
                    + "where P.deleted='n' and IP.invoice_id=" + id, new String[0]);
            List<String[]> results = rawResults.getResults();
            String result = results.get(0)[0];
            return new Integer(result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Takes the first link row for the payment, whether or not that row is soft-deleted. When no
     * row matches, get(0) throws, the exception is caught, and the method returns null.
     */
    public static InvoicePayment findByPaymentId(JdbcConnectionSource connection, Integer paymentId) {
        try {
            Dao<InvoicePaymentEntity, Integer> dao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
            List<InvoicePaymentEntity> query = dao.queryBuilder().where().eq("payment_id", paymentId).query();
            return new InvoicePayment(query.get(0));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Only link rows with deleted='n' are considered. The first one's payment is wrapped in a
     * Payment, and an invoice with no such row yields null through the caught index exception.
     */
    public static Payment findPaymentByInvoiceId(JdbcConnectionSource connection, Integer id) {
        try {
            Dao<InvoicePaymentEntity, Integer> dao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
            List<InvoicePaymentEntity> query = dao.queryBuilder().where().eq("invoice_id", id).and().eq("deleted", "n").query();
            return new Payment(query.get(0).getPayment());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String buildTooltip(JdbcConnectionSource connection, Invoice invoice, Integer precision) {
        try {
            // When the invoice total is shown without decimals, it is rounded to a whole number
            // before the outstanding amount is worked out.
            boolean isRoundedOff = invoice.getFlag().isTotalWithoutDecimals();
            // Replaces the invoice's company details with a copy built from the same id. The
            // currency symbol is read from that copy below.
            CompanyDetails cd = new CompanyDetails(invoice.getCompanyDetails().getId());
            invoice.setCompanyDetails(cd);

            BigDecimal paid = InvoicePayment.sumPaid(connection, invoice.getId(), precision);
            // Example: with precision 2, a total of 100.40 and rounding off enabled, total becomes
            // 100. With paid at 30.00, outstanding is 70.00, because subtract keeps the larger
            // scale.
            BigDecimal total = invoice.getTotalAll().setScale(isRoundedOff ? 0 : precision, RoundingMode.HALF_UP);
            BigDecimal outstanding = total.subtract(paid);

            String symbol = invoice.getCompanyDetails().getCurrency().getSymbol();
            String tooltip = "<html><body bgcolor=\"#FFFFFF\">"
                    + "<table>\n"
                    + "<tr>\n"
                    + "  <td>Paid:</td>\n"
                    + "  <td align=right style=\"font-family:'Segoe UI';\">" + symbol + "</td>\n"
                    + "  <td align=right>" + paid.setScale(precision, RoundingMode.HALF_UP) + "</td>\n"
                    + "</tr>\n"
                    + "<tr>\n"
                    + "  <td>Outstanding:</td>\n"
                    + "  <td align=right style=\"font-family:'Segoe UI';\">" + symbol + "</td>\n"
                    + "  <td align=right>" + outstanding.setScale(precision, RoundingMode.HALF_UP) + "</td>\n"
                    + "</tr>\n"
                    + "</table><br>";
            // The payment list is built in its own try. A failed query or an unparsable pay_date
            // then drops only the list, and the summary table is still returned.
            try {
                Dao<InvoicePaymentEntity, Integer> ipDao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
                // Lists the invoice's non-deleted payments, newest pay date first. The column
                // order id, amount, type, note, pay_date is what row[0] to row[4] rely on below.
                GenericRawResults<String[]> rawResults = ipDao.queryRaw("SELECT "
                        + "P.id, P.amount, P.type, P.note, P.pay_date "
                        + "FROM payments AS P "
                        + "JOIN invoice_payments AS IP ON P.id=IP.payment_id "
                        + "where "
                        + "P.deleted='n' and "
                        + "IP.invoice_id=" + invoice.getId() + " "
                        + "ORDER by P.pay_date DESC", new String[0]);
                List<String[]> results = rawResults.getResults();
                if (results.size() > 0) {
                    tooltip += "<table>\n";
                    for (String[] row : results) {
                        // pay_date comes back as text. It is parsed with the short date format and
                        // re-rendered as month/day/year, and a value that does not fit the format
                        // aborts the whole list.
                        Date parse = SBConstants.shortDateFormat.parse(row[4]);
                        String format = Common.monthDayYearFormat.format(parse);
                        tooltip += "<tr>\n"
                                + "  <td align=left>"
                                + "Payment Type: " + row[2]
                                + "; Amount: "
                                + "<span style=\"font-family:'Segoe UI';\">" + symbol + "</span>"
                                + new BigDecimal(row[1] == null ? "0" : row[1]).setScale(2, RoundingMode.HALF_UP)
                                + "; Payment Date: " + format
                                + "<br> Notes: " + (row[3].isEmpty() ? "None" : row[3])
                                + "</td>\n"
                                + "&nbsp;&nbsp;<a href=\"http://invoices.example?invoice_id=" + row[0]
                                + "\" style=\"color: red; text-decoration: none;\" title=\"delete payment\">X</a></td>\n"
                                + "</tr>\n";
                    }
                    tooltip += "</table><br>";
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            StringBuilder builder = new StringBuilder(tooltip);
            // Swaps the last "<br>" for the closing tags. With payments, that is the break after
            // the payment table; with none, it is the break after the summary table. Either way,
            // the document ends without a trailing line break.
            builder.replace(tooltip.lastIndexOf("<br>"), tooltip.lastIndexOf("<br>") + "<br>".length(), "</body></html>");
            tooltip = builder.toString();
            return tooltip;
        } catch (Exception e) {
            // Any failure outside the payment-list block, such as a missing flag, company or
            // currency, yields an empty tooltip rather than an exception.
            return "";
        }
    }

    /**
     * Produces the same figures as buildTooltip. It wraps everything in a styled div and numbers
     * each payment row from 1.
     */
    public static String buildDetailedTooltip(JdbcConnectionSource connection, Invoice invoice, Integer precision) {
        try {
            boolean isRoundedOff = invoice.getFlag().isTotalWithoutDecimals();
            CompanyDetails cd = new CompanyDetails(invoice.getCompanyDetails().getId());
            invoice.setCompanyDetails(cd);

            BigDecimal paid = InvoicePayment.sumPaid(connection, invoice.getId(), precision);
            BigDecimal total = invoice.getTotalAll().setScale(isRoundedOff ? 0 : precision, RoundingMode.HALF_UP);
            BigDecimal outstanding = total.subtract(paid);

            String symbol = invoice.getCompanyDetails().getCurrency().getSymbol();
            // The div opened here is closed by the replacement at the end, which inserts "</div>"
            // ahead of the body and html closing tags.
            String tooltip = "<html><body bgcolor=\"#FFFFFF\">"
                    + "<div style=\"font-family:Verdana;font-size:11;\">"
                    + "<table>\n"
                    + "<tr>\n"
                    + "  <td>Paid:</td>\n"
                    + "  <td align=right style=\"font-family:'Segoe UI';\">" + symbol + "</td>\n"
                    + "  <td align=right>" + paid.setScale(precision, RoundingMode.HALF_UP) + "</td>\n"
                    + "</tr>\n"
                    + "<tr>\n"
                    + "  <td>Outstanding:</td>\n"
                    + "  <td align=right style=\"font-family:'Segoe UI';\">" + symbol + "</td>\n"
                    + "  <td align=right>" + outstanding.setScale(precision, RoundingMode.HALF_UP) + "</td>\n"
                    + "</tr>\n"
                    + "</table>"
                    + "<br>";
            try {
                Dao<InvoicePaymentEntity, Integer> ipDao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
                GenericRawResults<String[]> rawResults = ipDao.queryRaw("SELECT "
                        + "P.id, P.amount, P.type, P.note, P.pay_date "
                        + "FROM payments AS P "
                        + "JOIN invoice_payments AS IP ON P.id=IP.payment_id "
                        + "where "
                        + "P.deleted='n' and "
                        + "IP.invoice_id=" + invoice.getId() + " "
                        + "ORDER by P.pay_date DESC", new String[0]);
                List<String[]> results = rawResults.getResults();
                // The counter gives the position of each row in the newest-first order, so payment
                // 1 is the most recent.
                int count = 1;
                if (results.size() > 0) {
                    tooltip += "<table>\n";
                    for (String[] row : results) {
                        Date parse = SBConstants.shortDateFormat.parse(row[4]);
                        String format = Common.monthDayYearFormat.format(parse);
                        tooltip += "<tr>\n"
                                + "  <td align=left> " + count + ". Payment Type: " + row[2]
                                + "; Amount: "
                                + "<span style=\"font-family:'Segoe UI';\">" + symbol + "</span>"
                                + new BigDecimal(row[1] == null ? "0" : row[1]).setScale(2, RoundingMode.HALF_UP)
                                + "; Payment Date: " + format
                                + "<br> Notes: " + (row[3].isEmpty() ? "None" : row[3])
                                + "&nbsp;&nbsp;<a href=\"http://invoices.example?invoice_id=" + row[0]
                                + "\" style=\"color: red; text-decoration: none;\" title=\"delete payment\">X</a></td>\n"
                                + "</tr>\n";
                        ++count;
                    }
                    tooltip += "</table><br>";
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            StringBuilder builder = new StringBuilder(tooltip);
            // Removes the final "<br>" in the same way as buildTooltip, but also closes the div
            // opened at the start.
            builder.replace(tooltip.lastIndexOf("<br>"), tooltip.lastIndexOf("<br>") + "<br>".length(), "</div></body></html>");
            tooltip = builder.toString();
            return tooltip;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getFirstPaymentDate(JdbcConnectionSource connection, Invoice invoice) {
        try {
            Dao<InvoicePaymentEntity, Integer> ipDao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
            // Ascending order with LIMIT 1 gives only the earliest non-deleted payment for the
            // invoice.
            GenericRawResults<String[]> rawResults = ipDao.queryRaw("SELECT "
                    + "P.id, P.amount, P.type, P.note, P.pay_date "
                    + "FROM payments AS P "
                    + "JOIN invoice_payments AS IP ON P.id=IP.payment_id "
                    + "where "
                    + "P.deleted='n' and "
                    + "IP.invoice_id=" + invoice.getId() + " "
                    + "ORDER by P.pay_date ASC LIMIT 1", new String[0]);
            List<String[]> results = rawResults.getResults();
            // An invoice with no payments yields an empty string instead of a date.
            if (results.size() <= 0) {
                return "";
            }

            // The loop runs at most once, because it returns the first row's date formatted as
            // month/day/year. A parse failure is caught and also ends in an empty string.
            for (String[] row : results) {
                Date parse = SBConstants.shortDateFormat.parse(row[4]);
                return Common.monthDayYearFormat.format(parse);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Points every link row of invoice from at invoice to, including soft-deleted rows, in one
     * UPDATE. It does nothing when no rows match.
     */
    public static void moveToInvoice(JdbcConnectionSource connection, Integer from, Integer to) {
        try {
            Dao<InvoicePaymentEntity, Integer> dao;
            dao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
            UpdateBuilder<InvoicePaymentEntity, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("invoice_id", to);
            updateBuilder.where().eq("invoice_id", from);
            updateBuilder.update();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void deleteByPaymentDocument(JdbcConnectionSource connection, Integer paymentDocumentId) {
        try {
            Dao<InvoicePaymentEntity, Integer> dao;
            dao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
            // Reads the linked payment ids first, so that each payment can be soft-deleted before
            // its link rows are flagged.
            GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT id, payment_id FROM invoice_payments "
                    + "WHERE payment_document_id=" + paymentDocumentId, new String[0]);
            List<String[]> results = rawResults.getResults();
            if (results.size() > 0) {
                for (String[] row : results) {
                    // Each payment is marked in its own try inside markPaymentDeleted, so one
                    // failing payment does not stop the rest of the loop or the link update.
                    markPaymentDeleted(connection, Integer.parseInt(row[1]));
                }
            }
            // Flags every link row for the document, even those already deleted. If this update
            // fails, the payments marked above stay deleted.
            UpdateBuilder<InvoicePaymentEntity, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("deleted", "y");
            updateBuilder.where().eq("payment_document_id", paymentDocumentId);
            updateBuilder.update();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets deleted='y' on one payments row by id. Errors are printed and not passed on to the
     * caller.
     */
    private static void markPaymentDeleted(JdbcConnectionSource connection, int paymentId) {
        try {
            Dao<PaymentEntity, Integer> pDao;
            pDao = DaoManager.createDao(connection, PaymentEntity.class);
            UpdateBuilder<PaymentEntity, Integer> updateBuilder = pDao.updateBuilder();
            updateBuilder.updateColumnValue("deleted", "y");
            updateBuilder.where().eq("id", paymentId);
            updateBuilder.update();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the shared Common.connection and lets SQLException reach the caller. The link rows are
     * flagged first, so a failure on the payment update leaves the links deleted but the payment
     * not.
     */
    public static void deleteByPaymentId(int paymentId) throws SQLException {
        Dao<InvoicePaymentEntity, Integer> dao;
        dao = DaoManager.createDao(Common.connection.getConnection(), InvoicePaymentEntity.class);
        UpdateBuilder<InvoicePaymentEntity, Integer> updateBuilder = dao.updateBuilder();
        updateBuilder.updateColumnValue("deleted", "y");
        updateBuilder.where().eq("payment_id", paymentId);
        updateBuilder.update();

        Dao<PaymentEntity, Integer> paymentDao;
        paymentDao = DaoManager.createDao(Common.connection.getConnection(), PaymentEntity.class);
        UpdateBuilder< PaymentEntity, Integer> paymentUpdateBuilder = paymentDao.updateBuilder();
        paymentUpdateBuilder.updateColumnValue("deleted", "y");
        paymentUpdateBuilder.where().eq("id", paymentId);
        paymentUpdateBuilder.update();
    }

    /**
     * Flags the link row only when both its id and its credit note match. The payment is flagged
     * regardless of whether that first update changed any row.
     */
    public static void deleteForCreditNote(InvoicePaymentEntity ip, Integer creditNoteId) throws SQLException {
        // update invoice_payments
        Dao<InvoicePaymentEntity, Integer> dao;
        dao = DaoManager.createDao(Common.connection.getConnection(), InvoicePaymentEntity.class);
        UpdateBuilder< InvoicePaymentEntity, Integer> updateBuilder = dao.updateBuilder();
        updateBuilder.updateColumnValue("deleted", "y");
        updateBuilder.where().eq("credit_note_id", creditNoteId).and().eq("id", ip.getId());
        updateBuilder.update();

        // update payment
        Dao<PaymentEntity, Integer> daoPayment;
        daoPayment = DaoManager.createDao(Common.connection.getConnection(), PaymentEntity.class);
        UpdateBuilder< PaymentEntity, Integer> updateBuilderPayment = daoPayment.updateBuilder();
        updateBuilderPayment.updateColumnValue("deleted", "y");
        // ip must carry a non-null payment, because its id picks the payments row to soft-delete.
        updateBuilderPayment.where().eq("id", ip.getPayment().getId());
        updateBuilderPayment.update();
    }

    /**
     * Moves the credit note only while the row still holds formerCreditNoteId. If the row already
     * points elsewhere, nothing is updated.
     */
    public static void reassignCreditNote(JdbcConnectionSource connection, Integer invoicePaymentId, Integer formerCreditNoteId, Integer creditNoteId) {
        try {
            Dao<InvoicePaymentEntity, Integer> dao;
            dao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
            UpdateBuilder<InvoicePaymentEntity, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("credit_note_id", creditNoteId);
            updateBuilder.where().eq("credit_note_id", formerCreditNoteId).and().eq("id", invoicePaymentId);
            updateBuilder.update();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int hashCode() {
        // Combines id, payment, invoice, amount and deleted, the same fields equals compares, so
        // equal objects hash alike. creditNote and payDocument are left out of both.
        int hash = 7;
        hash = 89 * hash + this.id;
        hash = 89 * hash + (this.payment != null ? this.payment.hashCode() : 0);
        hash = 89 * hash + (this.invoice != null ? this.invoice.hashCode() : 0);
        hash = 89 * hash + (this.amount != null ? this.amount.hashCode() : 0);
        hash = 89 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same class. A plain InvoicePaymentEntity with identical columns is
        // therefore never equal to an InvoicePayment.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final InvoicePayment other = (InvoicePayment) obj;
        if (this.id != other.id) {
            return false;
        }
        // Reference equality covers the case where both are null. Otherwise the fields must be
        // equal by equals.
        if (this.payment != other.payment && (this.payment == null || !this.payment.equals(other.payment))) {
            return false;
        }
        if (this.invoice != other.invoice && (this.invoice == null || !this.invoice.equals(other.invoice))) {
            return false;
        }
        if (this.amount != other.amount && (this.amount == null || !this.amount.equals(other.amount))) {
            return false;
        }
        return this.deleted == null ? other.deleted == null : this.deleted.equals(other.deleted);
    }
}
