/*
 * Wraps one bill-to-payment link row in an ORMLite DAO so that the instance can create, refresh,
 * update and delete itself. It also offers static helpers that join the payments table through
 * bill_payments to work with a bill's non-deleted payments: they total them, count them, find the
 * earliest date, and list them in HTML tooltips that show paid and outstanding amounts. Two other
 * helpers re-point link rows from one bill to another, and set the deleted flag on a payment and
 * on its links. Each static helper builds its own DAO from the connection it is given. When an
 * exception occurs, most of them print the trace and return a zero, empty or null result instead
 * of throwing.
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
import brivomex.entities.BillPaymentEntity;
import brivomex.entities.PaymentEntity;

/**
 * Fields are inherited from BillPaymentEntity, so the DAO persists this object itself rather than
 * a separate entity.
 */
public class BillPayment extends BillPaymentEntity implements IPayment {

  /**
   * create, findById, update and delete all call through this DAO, so it must be set either by a
   * constructor or by initDao first.
   */
  private Dao<BillPaymentEntity, Integer> dao;
  /**
   * Read during field initialisation, before any constructor body runs, which is why
   * BillPayment(Integer) can test it for null.
   */
  private JdbcConnectionSource connection = Common.connection.getConnection();

  /**
   * this(0) sets up the DAO without loading any row; the entity's fields are then copied over so
   * the bean can be persisted directly.
   */
  public BillPayment(BillPaymentEntity entity) {
    this(0);

    this.id = entity.getId();
    this.amount = entity.getAmount();
    this.payment = entity.getPayment();
    this.bill = entity.getBill();
    this.deleted = entity.getDeleted();
    this.paymentDocument = entity.getPaymentDocument();
  }

  public BillPayment() {
    this(0);
  }

  /**
   * A non-null, non-zero id is stored and the matching row is loaded into this object through
   * refresh. An id of 0 or null gives an empty bean that only has a DAO. Errors are printed, and
   * the fields stay as they were.
   */
  public BillPayment(Integer id) {
    if (this.connection != null) {
      try {
        this.dao = DaoManager.createDao(this.connection, BillPaymentEntity.class);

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
   * Rebuilds the DAO from the current shared connection, for an instance whose DAO was not set
   * when it was constructed.
   */
  public void initDao() {
    try {
      this.dao = DaoManager.createDao(Common.connection.getConnection(), BillPaymentEntity.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void create() throws Exception {
    this.dao.create(this);
  }

  /**
   * Returns a separate entity from the DAO and leaves this object untouched; ORMLite returns null
   * when no row has that id.
   */
  public BillPaymentEntity findById(Integer id) throws Exception {
    return this.dao.queryForId(id);
  }

  public void update() throws Exception {
    this.dao.update(this);
  }

  public void delete() throws Exception {
    this.dao.delete(this);
  }

  /**
   * Sums the amount of every non-deleted payment linked to the bill. IFNULL turns an empty sum
   * into 0.00, so the single result row always holds a number. HALF_UP scaling turns a sum of
   * 12.345 at precision 2 into 12.35. Any error returns zero at the requested scale.
   */
  public static BigDecimal getPaidTotal(JdbcConnectionSource connection, Integer id, Integer precision) {
    BigDecimal ret = BigDecimal.ZERO;
    try {
      Dao<BillPaymentEntity, Integer> dao = DaoManager.createDao(connection, BillPaymentEntity.class);
      GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT ifnull(sum(P.amount),0.00) as paid  FROM payments AS P "
              + "JOIN bill_payments AS IP ON P.id=IP.payment_id where P.deleted='n' and IP.bill_id=" + id, new String[0]);

      List<String[]> results = rawResults.getResults();
      String result = results.get(0)[0];
      return new BigDecimal(result).setScale(precision, RoundingMode.HALF_UP);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return ret.setScale(precision, RoundingMode.HALF_UP);
  }

  // *** Get total value from advance payments *** //
  public static BigDecimal getAdvancePaidTotal(JdbcConnectionSource connection, Integer bill_id, Integer precision) {
    // Same join and rounding as getPaidTotal, but only payments flagged advance=1 are counted. A
    // bill with no such payments gives 0 at the requested precision.
    BigDecimal ret = BigDecimal.ZERO;
    try {
      Dao<BillPaymentEntity, Integer> dao = DaoManager.createDao(connection, BillPaymentEntity.class);
      GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT IFNULL(SUM(p.amount), 0.00) AS paid "
              + "FROM payments p JOIN bill_payments ip ON p.id=ip.payment_id WHERE p.deleted='n' AND p.advance=1 AND ip.bill_id=" + bill_id, new String[0]);

      List<String[]> results = rawResults.getResults();
      String result = results.get(0)[0];
      return new BigDecimal(result).setScale(precision, RoundingMode.HALF_UP);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return ret.setScale(precision, RoundingMode.HALF_UP);
  }

  /**
   * count(*) always returns exactly one row, so get(0) is present and its text is parsed as an
   * Integer. Any error returns 0.
   */
  public static Integer countPayments(JdbcConnectionSource connection, Integer id) {
    Integer ret = 0;
    try {
      Dao<BillPaymentEntity, Integer> dao = DaoManager.createDao(connection, BillPaymentEntity.class);
      GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT count(*)  FROM payments AS P "
              + "JOIN bill_payments AS IP ON P.id=IP.payment_id where P.deleted='n' and IP.bill_id=" + id, new String[0]);

      List<String[]> results = rawResults.getResults();
      String result = results.get(0)[0];
      return new Integer(result);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return ret;
  }

  /**
   * Filters the link rows by their own deleted flag, not the payment's, and sets no order, so
   * "first" is whichever row the database returns first. An empty result makes get(0) throw, which
   * is caught, and null is returned.
   */
  public static Payment getFirstPayment(JdbcConnectionSource connection, Integer id) {
    try {
      Payment p;
      Dao<BillPaymentEntity, Integer> dao = DaoManager.createDao(connection, BillPaymentEntity.class);
      List<BillPaymentEntity> query = dao.queryBuilder().where().eq("bill_id", id).and().eq("deleted", "n").query();

      BillPaymentEntity billPaymentEntity = query.get(0);

      p = new Payment(billPaymentEntity.getPayment());
      return p;
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return null;
  }

  public static String buildTooltip(JdbcConnectionSource connection, Bill bill, Integer precision) {

    try {
      // True when the bill's totals are shown without decimals; the bill total is then rounded to
      // 0 places before the outstanding amount is computed.
      boolean isRoundedOff = bill.getFlag().isTotalWithoutDecimals() ? true : false;

      // Reloads the company details by id, so the currency symbol used below comes from the stored
      // row.
      CompanyDetails cd = new CompanyDetails(bill.getCompanyDetails().getId());
      bill.setCompanyDetails(cd);

      BigDecimal paid = getPaidTotal(connection, bill.getId(), precision);

      // For example, a total of 100.40 with rounding off becomes 100; subtracting a paid amount of
      // 40.00 gives an outstanding amount of 60.00, because subtract keeps the larger scale.
      BigDecimal total = bill.getTotalAll().setScale(isRoundedOff ? 0 : precision, RoundingMode.HALF_UP);

      // Negative when more has been paid than the total.
      BigDecimal outstanding = total.subtract(paid);
      String symbol = bill.getCompanyDetails().getCurrency().getSymbol();

      String tooltip = "<html><body bgcolor=\"#FFFFFF\"><table>\n"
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
      // SQL and date-parse errors are printed here, and the tooltip still closes with the summary
      // part that was already built.
      try {
        Dao<BillPaymentEntity, Integer> dao = DaoManager.createDao(connection, BillPaymentEntity.class);
        // Lists payments newest first; row columns are id, amount, type, note and pay_date, in
        // that order.
        GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT P.id, P.amount, P.type, P.note, P.pay_date FROM "
                + "payments AS P JOIN bill_payments AS IP ON P.id=IP.payment_id where P.deleted='n' and IP.bill_id=" + bill.getId() + " ORDER by P.pay_date DESC", new String[0]);

        List<String[]> results = rawResults.getResults();
        // The wrapper table is added only when rows exist, so a bill with no payments adds no
        // extra markup.
        if (results.size() > 0) {
          tooltip += "<table>\n";

        }
        for (String[] row : results) {
          // pay_date is parsed with the short date format and shown in month-day-year form; a
          // value that does not parse jumps to the ParseException catch below, and the remaining
          // rows are skipped.
          Date parse = SBConstants.shortDateFormat.parse(row[4]);
          String format = Common.monthDayYearFormat.format(parse);
          // Each amount is shown at scale 2 whatever the requested precision, and a null amount
          // shows as 0.00. The link's query parameter carries the payment id from row[0].
          tooltip += "<tr>\n"
                  + "  <td align=left>Payment Type: " + row[2]
                  + "; Amount: <span style=\"font-family:'Segoe UI';\">" + symbol + "</span>"
                  + (new BigDecimal(row[1] == null ? "0" : row[1])).setScale(2, RoundingMode.HALF_UP)
                  + "; Payment Date: " + format + "<br>"
                  + " Notes: " + (row[3].isEmpty() ? "None" : row[3])
                  + "</td>\n"
                  + "&nbsp;&nbsp;<a href=\"http://payments.example?bill_id=" + row[0] + "\" style=\"color: red; text-decoration: none;\" title=\"delete payment\">X</a></td>\n"
                  + "</tr>\n";
        }

        if (results.size() > 0) {
          tooltip += "</table><br>";
        }
      } catch (SQLException ex) {
        ex.printStackTrace();
      } catch (ParseException ex) {
        ex.printStackTrace();
      }

      // Replace the trailing <br> with the closing tags
      StringBuilder buffer = new StringBuilder(tooltip);
      // The last <br> is either the one after the payments table or, when there are no payments,
      // the one after the summary table; the summary always contains one, so lastIndexOf finds a
      // match.
      buffer.replace(tooltip.lastIndexOf("<br>"), tooltip.lastIndexOf("<br>") + "<br>".length(), "</body></html>");
      tooltip = buffer.toString();

      return tooltip;
    } catch (Exception e) {
      return "";
    }

  }

  /**
   * Builds the same markup as buildTooltip, but wraps it in a styled div and numbers the payment
   * rows.
   */
  public static String buildNumberedTooltip(JdbcConnectionSource connection, Bill bill, Integer precision) {

    try {
      boolean isRoundedOff = bill.getFlag().isTotalWithoutDecimals() ? true : false;
      CompanyDetails cd = new CompanyDetails(bill.getCompanyDetails().getId());
      bill.setCompanyDetails(cd);
      BigDecimal paid = getPaidTotal(connection, bill.getId(), precision);
      BigDecimal total = bill.getTotalAll().setScale(isRoundedOff ? 0 : precision, RoundingMode.HALF_UP);
      BigDecimal outstanding = total.subtract(paid);
      String symbol = bill.getCompanyDetails().getCurrency().getSymbol();

      String tooltip = "<html><body bgcolor=\"#FFFFFF\"><div style=\"font-family:Verdana;font-size:11;\"><table>\n"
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
        Dao<BillPaymentEntity, Integer> ipDao = DaoManager.createDao(connection, BillPaymentEntity.class);
        GenericRawResults<String[]> rawResults = ipDao.queryRaw("SELECT P.id, P.amount, P.type, P.note, P.pay_date FROM "
                + "payments AS P JOIN bill_payments AS IP ON P.id=IP.payment_id where P.deleted='n' and IP.bill_id=" + bill.getId() + " ORDER by P.pay_date DESC", new String[0]);

        List<String[]> results = rawResults.getResults();
        // Starts at 1 and rises after each row, so the newest payment is numbered 1.
        int count = 1;

        if (results.size() > 0) {
          tooltip += "<table>\n";

        }

        for (String[] row : results) {
          Date parse = SBConstants.shortDateFormat.parse(row[4]);
          String format = Common.monthDayYearFormat.format(parse);
          tooltip += "<tr>\n"
                  + "  <td align=left> " + count + ". Payment Type: " + row[2]
                  + "; Amount: <span style=\"font-family:'Segoe UI';\">" + symbol + "</span>"
                  + (new BigDecimal(row[1] == null ? "0" : row[1])).setScale(2, RoundingMode.HALF_UP)
                  + "; Payment Date: " + format + "<br>"
                  + " Notes: " + (row[3].isEmpty() ? "None" : row[3])
                  + "&nbsp;&nbsp;<a href=\"http://payments.example?bill_id=" + row[0] + "\" style=\"color: red; text-decoration: none;\" title=\"delete payment\">X</a></td>\n"
                  + "</tr>\n";
          count++;
        }

        if (results.size() > 0) {
          tooltip += "</table><br>";
        }
      } catch (SQLException ex) {
        ex.printStackTrace();
      } catch (ParseException ex) {
        ex.printStackTrace();
      }

      // Replace the trailing <br> with the closing tags
      StringBuilder buffer = new StringBuilder(tooltip);
      // Closes the div as well, to match the opening wrapper.
      buffer.replace(tooltip.lastIndexOf("<br>"), tooltip.lastIndexOf("<br>") + "<br>".length(), "</div></body></html>");
      tooltip = buffer.toString();

      return tooltip;
    } catch (Exception e) {
      return "";
    }
  }

  // Get earliest payment date for this Bill //
  public static String getFirstPaymentDate(JdbcConnectionSource connection, Bill bill) {
    // ASC with LIMIT 1 picks the oldest pay_date, and the loop returns on its single row. An empty
    // string comes back when there are no payments or when any error occurs.
    try {
      Dao<BillPaymentEntity, Integer> dao = DaoManager.createDao(connection, BillPaymentEntity.class);
      GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT p.id, p.amount, p.type, p.note, p.pay_date FROM "
              + "payments AS p JOIN bill_payments AS ip ON p.id=ip.payment_id where p.deleted='n' and ip.bill_id=" + bill.getId() + " ORDER BY p.pay_date ASC LIMIT 1", new String[0]);

      List<String[]> results = rawResults.getResults();
      if (results.size() > 0) {
        for (String[] row : results) {
          Date parse = SBConstants.shortDateFormat.parse(row[4]);
          return Common.monthDayYearFormat.format(parse);
        }
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return "";
  }

  /**
   * A single bulk update moves every link row from bill `from` to bill `to`, deleted rows
   * included; the payments table itself is left unchanged. Errors are only printed.
   */
  public static void moveBillPayments(JdbcConnectionSource connection, Integer from, Integer to) {
    try {
      Dao<BillPaymentEntity, Integer> dao = DaoManager.createDao(connection, BillPaymentEntity.class);
      UpdateBuilder<BillPaymentEntity, Integer> updateBuilder = dao.updateBuilder();
      updateBuilder.updateColumnValue("bill_id", to);
      updateBuilder.where().eq("bill_id", from);
      // Update data //
      updateBuilder.update();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  // Update deleted status for the payment and its Bill Payment records //
  public static void updateDeletedStatus(JdbcConnectionSource connection, Integer id, String status) {
    // id is a payment id. The first block flags the link rows with that payment_id, and the second
    // flags the payment row itself. Because each block has its own try, a failure in the first is
    // printed and the second still runs.
    try {
      Dao<BillPaymentEntity, Integer> dao = DaoManager.createDao(connection, BillPaymentEntity.class);
      UpdateBuilder<BillPaymentEntity, Integer> updateBuilder = dao.updateBuilder();
      updateBuilder.updateColumnValue("deleted", status);
      updateBuilder.where().eq("payment_id", id);

      // Update data //
      updateBuilder.update();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    try {
      Dao<PaymentEntity, Integer> pDao = DaoManager.createDao(connection, PaymentEntity.class);
      UpdateBuilder<PaymentEntity, Integer> updateBuilder = pDao.updateBuilder();
      updateBuilder.updateColumnValue("deleted", status);
      updateBuilder.where().eq("id", id);

      // Update data //
      updateBuilder.update();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Combines id, payment, bill, amount and deleted, starting at 7 with multiplier 77;
   * paymentDocument is left out, so rows that differ only in it hash alike.
   */
  @Override
  public int hashCode() {
    int hash = 7;
    hash = 77 * hash + this.id;
    hash = 77 * hash + (this.payment != null ? payment.hashCode() : 0);
    hash = 77 * hash + (this.bill != null ? bill.hashCode() : 0);
    hash = 77 * hash + (this.amount != null ? amount.hashCode() : 0);
    hash = 77 * hash + (this.deleted != null ? deleted.hashCode() : 0);
    return hash;
  }

  /**
   * Compares the same fields as hashCode, keeping the two consistent. Requiring the exact runtime
   * class means a BillPayment never equals a plain BillPaymentEntity, and a null field matches
   * only another null.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final BillPayment other = (BillPayment) obj;
    if (this.id != other.id) {
      return false;
    }
    if (this.payment != other.payment && (this.payment == null || !this.payment.equals(other.payment))) {
      return false;
    }
    if (this.bill != other.bill && (this.bill == null || !this.bill.equals(other.bill))) {
      return false;
    }
    if (this.amount != other.amount && (this.amount == null || !this.amount.equals(other.amount))) {
      return false;
    }
    return this.deleted == null ? other.deleted == null : this.deleted.equals(other.deleted);
  }
}
