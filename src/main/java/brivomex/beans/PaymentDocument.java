/*
 * Stores and prints payment documents: receipts against invoices, payments made against bills, and
 * advance payments, kept through ORMLite in the payment_documents table and rendered as a Jasper
 * report through the Document interface. A new document gathers its invoice or bill payment
 * children in in-memory lists. generate() then creates the row and inserts those children in one
 * transaction, and when formerId is set it soft-deletes the document being replaced. Deletion is
 * soft throughout: documents and children carry a deleted flag of "y" or "n", and queries filter
 * on 'n'. Static helpers propose the next number, check a number against the current numbering
 * scope, build ledger rows and stamp fiscal-year labels, while getDataForPrint and getJasperParams
 * turn one document into report rows and header parameters.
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
import com.j256.ormlite.stmt.Where;

import in.gardatec.gst.Utils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.db.SBConnection;
import brivomex.entities.BillEntity;
import brivomex.entities.BillPaymentEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoicePaymentEntity;
import brivomex.entities.PaymentDocumentEntity;
import brivomex.entities.StateEntity;
import brivomex.excel.LedgerReportRow;
import brivomex.jasper.Document;
import brivomex.utils.SBStringUtils;

/**
 * Extends the persisted entity so that a Dao typed on PaymentDocumentEntity can create, refresh
 * and update this object directly, with document behavior added on top.
 */
public class PaymentDocument extends PaymentDocumentEntity implements Document {

    /**
     * Values stored in the type column. TYPE_RECEIPT2 works with invoice payments and
     * TYPE_PAYMENT_MADE with bill payments. TYPE_ADVANCE_PAYMENT prints with receipt labels and
     * the client as recipient, but createWithPayments saves it through the bill-payment branch.
     */
    public static final String TYPE_RECEIPT2 = "r";
    public static final String TYPE_PAYMENT_MADE = "m";
    public static final String TYPE_ADVANCE_PAYMENT = "ap";

    /**
     * Returned by getDocumentTypeName; the fiscal-year lookups build their own key as
     * "payment_document_" plus the type.
     */
    public final static String DOCUMENT_TYPE = "payment_document";

    /**
     * Column keys for each row from getDataForPrint, in the same order as the six values built
     * there.
     */
    private static final String[] COLUMN_NAMES;

    static {
        COLUMN_NAMES = new String[]{"no", "invoice_number", "invoice_date", "invoice_amount", "payment_amount", "break"};
    }

    /**
     * Set by the constructor or by initDao. It stays null when no connection existed at
     * construction, so insert, update, delete and findById then need initDao first.
     */
    private Dao<PaymentDocumentEntity, Integer> dao;

    /**
     * Captured once when the object is built, before any constructor body runs; generate passes it
     * to createWithPayments.
     */
    private JdbcConnectionSource connection = Common.connection.getConnection();

    // lazy loading invoice payments
    private List<InvoicePayment> lazyInvoicePayments = new ArrayList<>();

    // lazy loading bill payments
    private List<BillPayment> lazyBillPayments = new ArrayList<>();
    /**
     * Id of an earlier document that this one replaces. A non-zero value makes generate flag that
     * row deleted and drop its invoice payments, and lets isShowResend return true; generate
     * resets it to 0 after saving.
     */
    private Integer formerId = 0;

    // copies all fields of an existing entity
    public PaymentDocument(PaymentDocumentEntity paymentDocument) {
        // Runs the id constructor with 0, so defaults are set and the dao is created without
        // loading any row; every assignment below then overwrites those defaults.
        this(0);
        id = paymentDocument.getId();
        amountPayment = paymentDocument.getAmountPayment();
        amountUsed = paymentDocument.getAmountUsed();
        amountExcessed = paymentDocument.getAmountExcessed();
        bankCharges = paymentDocument.getBankCharges();
        billPayments = paymentDocument.getBillPayments();
        deleted = paymentDocument.getDeleted();
        paymentType = paymentDocument.getPaymentType();
        invoicePaymentsDocument = paymentDocument.getInvoicePaymentsDocument();
        note = paymentDocument.getNote();
        number = paymentDocument.getNumber();
        payDate = paymentDocument.getPayDate();
        reference = paymentDocument.getReference();
        type = paymentDocument.getType();
        client = paymentDocument.getClient();
        vendor = paymentDocument.getVendor();
        flag = paymentDocument.getFlag();
        companyDetails = paymentDocument.getCompanyDetails();
        fiscalYear = paymentDocument.getFiscalYear();
        clientName = paymentDocument.getClientName();
        sent = paymentDocument.isSent();
        logo = paymentDocument.getLogo();
        pageSize = paymentDocument.getPageSize();
        layout = paymentDocument.getLayout();
        printId = paymentDocument.getPrintId();
        convertedPaymentId = paymentDocument.getConvertedPaymentId();
    }

    /**
     * Builds an unsaved document with the default layout, print id and letter page size.
     */
    public PaymentDocument() {
        this(0);
    }

    /**
     * A non-null, non-zero id loads that row into this object with refresh. When connection is
     * null nothing is loaded and the dao stays null. An exception during creation or loading is
     * printed and swallowed, which leaves the defaults in place.
     */
    public PaymentDocument(Integer id) {
        // Defaults applied before loading; a successful refresh replaces them with the stored
        // values.
        layout = 4;
        printId = 1;
        pageSize = new PageSize(PageSize.letterId);
        if (connection != null) {
            try {
                dao = DaoManager.createDao(connection, PaymentDocumentEntity.class);
                if (id != null && id != 0) {
                    setId(id);
                    dao.refresh(this);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Re-creates the dao from the current shared connection, for objects built while no connection
     * was available.
     */
    public void initDao() {
        try {
            dao = DaoManager.createDao(Common.connection.getConnection(), PaymentDocumentEntity.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * insert, update and delete act on this object's current id through the dao and pass any SQL
     * error to the caller.
     */
    public void insert() throws Exception {
        dao.create(this);
    }

    /**
     * Returns a plain entity, not a PaymentDocument, and leaves this object unchanged.
     */
    public PaymentDocumentEntity findById(Integer id) throws Exception {
        return dao.queryForId(id);
    }

    public void update() throws Exception {
        dao.update(this);
    }

    public void delete() throws Exception {
        dao.delete(this);
    }

    /**
     * Returns null for a non-positive id and when refresh finds no row, since refresh returns the
     * number of rows it loaded.
     */
    public static PaymentDocument get(int id) throws Exception {
        Dao<PaymentDocumentEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), PaymentDocumentEntity.class);
        if (id > 0) {
            // The no-argument constructor already makes its own dao; the local dao here is used
            // only for the refresh.
            PaymentDocument paymentDocument = new PaymentDocument();
            paymentDocument.setId(id);
            if (dao.refresh(paymentDocument) != 0) {
                return paymentDocument;
            }
        }
        return null;
    }

    /**
     * Soft-deletes the document, then its active children: bill payments for payment-made
     * documents and invoice payments for receipts. An advance-payment document only gets its own
     * flag set. The id must exist, because get returns null otherwise.
     */
    public static void deleteDocument(int id) throws Exception {
        PaymentDocument paymentDocument = PaymentDocument.get(id);
        paymentDocument.setDeleted("y");
        paymentDocument.update();

        if (TYPE_PAYMENT_MADE.equals(paymentDocument.getType())) {
            if (paymentDocument.getBillPayments() != null) {
                for (BillPaymentEntity billPayment : paymentDocument.getBillPayments()) {
                    // Only children still marked 'n' are touched. Each one's payment id is passed
                    // with "y" to BillPayment.updateDeletedStatus.
                    if ("n".equals(billPayment.getDeleted())) {
                        BillPayment.updateDeletedStatus(Common.connection.getConnection(), billPayment.getPayment().getId(), "y");
                    }
                }
            }
        } else if (TYPE_RECEIPT2.equals(paymentDocument.getType())) {
            if (paymentDocument.getInvoicePaymentsDocument()!= null) {
                for (InvoicePaymentEntity invoicePayment : paymentDocument.getInvoicePaymentsDocument()) {
                    if ("n".equals(invoicePayment.getDeleted())) {
                        // Receipt children are removed through InvoicePayment.deleteByPaymentId,
                        // using each child's payment id.
                        InvoicePayment.deleteByPaymentId(invoicePayment.getPayment().getId());
                    }
                }
            }
        }
    }

    /**
     * Soft-deletes the document when it has no active child: payment-made documents check bill
     * payments, and all other types check invoice payments. A null or empty collection, or one
     * whose children are all 'y', counts as empty. The first 'n' child returns without any change.
     */
    public void deleteIfEmpty() throws Exception {
        if (TYPE_PAYMENT_MADE.equals(type)) {
            if (billPayments != null) {
                for (BillPaymentEntity billPayment : billPayments) {
                    if ("n".equals(billPayment.getDeleted())) {
                        return;
                    }
                }
            }
        } else {
            if (invoicePaymentsDocument != null) {
                for (InvoicePaymentEntity invoicePayment : invoicePaymentsDocument) {
                    if ("n".equals(invoicePayment.getDeleted())) {
                        return;
                    }
                }
            }
        }
        deleted = "y";
        update();
    }

    /**
     * Reports whether an active document of the given type already uses this number within the
     * current numbering scope; any error yields false.
     */
    public static boolean existsNumber(JdbcConnectionSource conn, String number, String type) {
        try {
            StringBuilder query = new StringBuilder();
            // Number and type are bound as parameters; the scope clauses below are appended as
            // text.
            query.append("SELECT id, number FROM payment_documents WHERE number = ?")
                    .append(" AND deleted = 'n' AND type = ?");

            Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
            // With per-year reset, only ids above the active fiscal year's reset id count, so a
            // number used in an earlier year can be reused.
            if (flag.isResetNumberingFy()) {
                FiscYear fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), "payment_document_" + type);
                // No active year gives 0, so every id takes part.
                int fromId = fy == null ? 0 : fy.getResetNumberFromId();
                query.append(" AND id > ").append(fromId);
            } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
                query.append(" AND fiscal_year IS NULL");
            } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
                // Otherwise only documents labelled with the current fiscal year, computed from
                // the flag's date, are compared.
                String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
                query.append(" AND fiscal_year = '").append(currentFiscalYear).append("'");
            }

            // When no flag option applies, every active document of the type is compared.
            Dao<PaymentDocumentEntity, Integer> dao = DaoManager.createDao(conn, PaymentDocumentEntity.class);
            GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString(), number, type);
            List<String[]> results = queryRaw.getResults();

            // Any returned row means the number is already taken.
            return !results.isEmpty();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the row with the highest id, whatever its deleted flag or type, wrapped by the
     * copying constructor; an empty table gives null.
     */
    public static PaymentDocument findLatest(JdbcConnectionSource connection) throws SQLException {
        Dao<PaymentDocumentEntity, Integer> dao = DaoManager.createDao(connection, PaymentDocumentEntity.class);
        PreparedQuery<PaymentDocumentEntity> pq = dao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<PaymentDocumentEntity> list = dao.query(pq);
        if (list.size() > 0) {
            return new PaymentDocument(list.get(0));
        }
        return null;
    }

    public List<InvoicePayment> getLazyInvoicePayments() {
        return lazyInvoicePayments;
    }

    public void setLazyInvoicePayments(List<InvoicePayment> lazyInvoicePayments) {
        this.lazyInvoicePayments = lazyInvoicePayments;
    }

    /**
     * Queues a payment for saveInvoicePayments; nothing reaches the database until then.
     */
    public void addLazyInvoicePayment(InvoicePayment payment) {
        lazyInvoicePayments.add(payment);
    }

    /**
     * List.remove drops only the first queued element equal to the argument.
     */
    public void removeLazyInvoicePayment(InvoicePayment payment) {
        lazyInvoicePayments.remove(payment);
    }

    /**
     * Replaces invoicePaymentsDocument with an empty ORMLite foreign collection tied to this
     * document, then adds every queued payment. Adding to a foreign collection inserts each item
     * with its foreign field set to this document, so this needs an id and must run after the
     * document row is created.
     */
    public void saveInvoicePayments(
            JdbcConnectionSource connectionSource) throws SQLException {
        Dao<PaymentDocumentEntity, Integer> dao = DaoManager.createDao(connectionSource, PaymentDocumentEntity.class);
        dao.assignEmptyForeignCollection(this, "invoicePaymentsDocument");
        invoicePaymentsDocument.addAll(lazyInvoicePayments);
    }

    public Integer getFormerId() {
        return formerId;
    }

    public void setFormerId(int formerId) {
        this.formerId = formerId;
    }




    // lazy loading bill payments

    public List<BillPayment> getLazyBillPayments() {
        return lazyBillPayments;
    }

    public void setLazyBillPayments(List<BillPayment> lazyBillPayments) {
        this.lazyBillPayments = lazyBillPayments;
    }

    /**
     * Queued in the same way as invoice payments; saveBillPayments inserts them.
     */
    public void addLazyBillPayment(BillPayment payment) {
        lazyBillPayments.add(payment);
    }

    public void removeLazyBillPayment(BillPayment payment) {
        lazyBillPayments.remove(payment);
    }

    /**
     * Same steps as saveInvoicePayments, applied to the billPayments collection;
     * createWithPayments calls it for every type other than receipt.
     */
    public void saveBillPayments(
            JdbcConnectionSource connectionSource) throws SQLException {
        Dao<PaymentDocumentEntity, Integer> dao = DaoManager.createDao(connectionSource, PaymentDocumentEntity.class);
        dao.assignEmptyForeignCollection(this, "billPayments");
        billPayments.addAll(lazyBillPayments);
    }

    /**
     * Creates the document and its queued children in one transaction, so a failure in any insert
     * rolls back the whole set.
     */
    public static void createWithPayments(final JdbcConnectionSource connectionSource, final PaymentDocument paymentDocument) throws SQLException {
        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
                    public Void doInTransaction() throws Exception {
                        Dao<PaymentDocumentEntity, Integer> dao = DaoManager.createDao(connectionSource, PaymentDocumentEntity.class);
                        // Creating the row first assigns the generated id that the children need
                        // as their foreign key.
                        dao.create(paymentDocument);

                        // attach the lazily collected invoice or bill payments to the new document
                        if (TYPE_RECEIPT2.equals(paymentDocument.type)) {
                            paymentDocument.saveInvoicePayments(connectionSource);
                        } else {
                            paymentDocument.saveBillPayments(connectionSource);
                        }

                        return null;
                    }

                    // The Callable entry point; it only delegates to doInTransaction.
                    @Override
                    public Void call() throws Exception {
                        return doInTransaction();
                    }
                });
    }

    /**
     * Proposes the next number as {letters, digits}: the letter part of existing numbers, and one
     * more than their largest numeric part. With no rows, or on any failure, the result stays {"",
     * "1"}.
     */
    public static String[] nextNumber(Flag flag, String type) {
        String[] number = {"", "1"};
        try {
            int max = 0;
            String letters = "";
            Dao<PaymentDocumentEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), PaymentDocumentEntity.class);

            // Under per-year reset, only ids above the active year's reset id take part, so a new
            // year with no such rows restarts at 1.
            int fromId = 0;
            if (flag != null && flag.isResetNumberingFy()) {
                FiscYear fy = null;
                try {
                    // A failed lookup is printed and treated like no active year, so fromId stays
                    // 0.
                    fy = FiscYear.findActiveByDocType(Common.connection.getConnection(), "payment_document_" + type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (fy != null) {
                    fromId = fy.getResetNumberFromId();
                }
            }

            // The first column lower-cases each number, strips the letters a to z, casts the rest
            // to integer and takes the maximum, or 0 when nothing matches. The second column
            // strips the digits 0 to 9 to leave the prefix. For numbers "R7" and "R12" the numeric
            // parts are 7 and 12, so max is 12 and the letters are "R".
            GenericRawResults<String[]> qr = dao.queryRaw("SELECT ifnull(max(CAST(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(number), 'q', ''), 'w', ''), 'e', ''), 'r', ''), 't', ''), "
                    + "'y', ''), 'u', ''), 'i', ''), 'o', ''), "
                    + "'p', ''), 'a', ''), 's', ''), 'd', ''), 'f', ''), 'g', ''), 'h', ''), 'j', ''), 'k', ''), 'l', ''), "
                    + "'m', ''), 'n', ''), 'b', ''), 'v', ''), 'c', ''), 'x', ''), 'z', '') AS integer)), 0) AS number, "
                    + "ifnull(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(number, "
                    + "'0', ''), '1', ''), '2', ''), '3', ''), '4', ''), '5', ''), '6', ''), '7', ''), '8', ''), '9', ''), '') "
                    + "as letter FROM payment_documents WHERE deleted='n' AND type='" + type + "'" + "AND id > " + fromId, new String[0]);
            // Each row overwrites max and letters; a row that fails to parse is skipped and keeps
            // the previous values.
            for (String[] rowData : qr) {
                try {
                    max = Integer.parseInt(rowData[0]);
                    letters = rowData[1];
                } catch (Exception ex) {
                }
            }
            number[0] = letters;
            // In the example above the result becomes {"R", "13"}.
            number[1] = String.valueOf(max + 1);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return number;
    }

    /**
     * Saves this document and its queued children. When it replaces an earlier document, it then
     * flags that row deleted and removes its invoice payments. formerId is cleared once these
     * steps succeed.
     */
    @Override
    public void generate() throws Exception {
        PaymentDocument.createWithPayments(connection, this);

        if (getFormerId() != 0) {
            // The former row is flagged by id through an update builder rather than loaded, so
            // none of its other columns change.
            Dao<PaymentDocumentEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), PaymentDocumentEntity.class);
            UpdateBuilder<PaymentDocumentEntity, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("deleted", "y");
            updateBuilder.where().eq("id", getFormerId());
            updateBuilder.update();

            // Only invoice payments of the former document are removed here, whatever its type.
            InvoicePayment.deleteByPaymentDocument(connection, getFormerId());
        }
        setFormerId(0);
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
    public String getDocumentLogo() {
        return logo;
    }

    @Override
    public void setDocumentLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public int getClientId() {
        // Requires a non-null client; payment-made documents carry a vendor instead.
        return client.getId();
    }

    @Override
    public Integer getDocumentPrintId() {
        return printId;
    }

    @Override
    public void setDocumentPrintId(int printId) {
        this.printId = printId;
    }

   

    /**
     * Fixed answers for the Document interface: this document always reports the GST model and
     * never the same-state case.
     */
    @Override
    public boolean isGstModel() {
        return true;
    }

    @Override
    public boolean isSameState() {
        return false;
    }

    @Override
    public String[] getColumnsNames() {
        return PaymentDocument.COLUMN_NAMES;
    }

    @Override
    public String getDocumentTypeName() {
        return DOCUMENT_TYPE;
    }

    /**
     * Builds one row per active child in COLUMN_NAMES order: running number, invoice or bill
     * number, issue date, its total, the amount paid, and "0" in the break column.
     */
    @Override
    public Object[][] getDataForPrint() {
        ArrayList<String[]> data = new ArrayList<>();
        int no = 1;
        // Date style follows the flag: month-day-year when the docs date format is set, long
        // format otherwise.
        DateFormat df = getFlag().isDocsDateFromat() ? Common.monthDayYearFormat : Common.longDateFormat;
        NumberFormat nf = java.text.NumberFormat.getInstance();
        // Fraction digits are pinned to the flag's decimals. With 2, a total of 1234.5 is
        // formatted with exactly two decimals before Indian grouping is optionally applied.
        nf.setMinimumFractionDigits(getFlag().getDecimals());
        nf.setMaximumFractionDigits(getFlag().getDecimals());
        boolean indianFormat = getFlag().isIndianFormat();

        if (TYPE_RECEIPT2.equals(type)) {
            // Saved children are preferred. The queued list is read only while the collection is
            // null, that is, before saveInvoicePayments has assigned it.
            if (invoicePaymentsDocument != null) {
                for (InvoicePaymentEntity invoicePayment : invoicePaymentsDocument) {
                    if ("y".equals(invoicePayment.getDeleted())) {
                        // Deleted children are skipped without using up a number, so rows stay
                        // numbered 1, 2, 3 with no gaps.
                        continue;
                    }
                    InvoiceEntity invoice = invoicePayment.getInvoice();
                    data.add(new String[]{String.valueOf(no), invoice.getNumber(), df.format(invoice.getIssueDate()),
                        SBStringUtils.formatIndianGrouping(indianFormat, nf.format(invoice.getTotalAll())),
                        SBStringUtils.formatIndianGrouping(indianFormat, nf.format(invoicePayment.getAmount())),
                        "0"});
                    no++;
                }
            } else if (lazyInvoicePayments != null) {
                for (InvoicePaymentEntity invoicePayment : lazyInvoicePayments) {
                    if ("y".equals(invoicePayment.getDeleted())) {
                        continue;
                    }
                    InvoiceEntity invoice = invoicePayment.getInvoice();
                    data.add(new String[]{String.valueOf(no), invoice.getNumber(), df.format(invoice.getIssueDate()),
                        SBStringUtils.formatIndianGrouping(indianFormat, nf.format(invoice.getTotalAll())),
                        SBStringUtils.formatIndianGrouping(indianFormat, nf.format(invoicePayment.getAmount())),
                        "0"});
                    no++;
                }
            }
        } else if (TYPE_PAYMENT_MADE.equals(type)) {
            // Same pattern for the bill payments of payment-made documents; advance payments
            // produce no rows.
            if (billPayments != null) {
                for (BillPaymentEntity billPayment : billPayments) {
                    if ("y".equals(billPayment.getDeleted())) {
                        continue;
                    }
                    BillEntity bill = billPayment.getBill();
                    data.add(new String[]{String.valueOf(no), bill.getNumber(), df.format(bill.getIssueDate()),
                        SBStringUtils.formatIndianGrouping(indianFormat, nf.format(bill.getTotalAll())),
                        SBStringUtils.formatIndianGrouping(indianFormat, nf.format(billPayment.getAmount())),
                        "0"});
                    no++;
                }
            } else if (lazyBillPayments != null) {
                for (BillPaymentEntity billPayment : lazyBillPayments) {
                    if ("y".equals(billPayment.getDeleted())) {
                        continue;
                    }
                    BillEntity bill = billPayment.getBill();
                    data.add(new String[]{String.valueOf(no), bill.getNumber(), df.format(bill.getIssueDate()),
                        SBStringUtils.formatIndianGrouping(indianFormat, nf.format(bill.getTotalAll())),
                        SBStringUtils.formatIndianGrouping(indianFormat, nf.format(billPayment.getAmount())),
                        "0"});
                    no++;
                }
            }
        }
        // An empty result still yields one row of six empty strings, so the report always has a
        // detail row.
        if (data.isEmpty()) {
            data.add(new String[]{"", "", "", "", "", ""});
        }

        return data.toArray(new String[][]{});
    }

    @Override
    public boolean isShowResend() {
        // Resend is offered only for a document that replaces an earlier one and whose own sent
        // flag is set.
        return formerId != 0 && this.sent;
    }

    @Override
    public String getSaveFilePath() {
        // Read from and written to the shared config under the invoices_save_path key, so a change
        // here affects every reader of that key.
        return Common.config.getFlag("invoices_save_path");
    }

    @Override
    public void setSaveFilePath(String path) {
        Common.config.setFlag("invoices_save_path", path);
    }

    @Override
    public String getPageSizeText() {
        return pageSize.getFormat();
    }

    /**
     * Fills every header, footer and label parameter of the report. Labels switch on type:
     * receipts and advance payments show invoice columns and the client as recipient, while
     * payment-made documents show bill columns and the vendor. Free text placed in the map has &
     * replaced by &amp;.
     */
    @Override
    public Map<String, Object> getJasperParams() {
        Map<String, Object> params = new HashMap<>();

        params.put("detail_no", "No");
        if (TYPE_RECEIPT2.equals(type) || TYPE_ADVANCE_PAYMENT.equals(type)) {
            params.put("detail_invoice_number", "Invoice Number");
            params.put("detail_invoice_date", "Invoice Date");
            params.put("detail_invoice_amount", "Invoice Amount");
            params.put("title_txt_document", TYPE_RECEIPT2.equals(type) ? "PAYMENT RECEIPT" : "ADVANCE PAYMENT");
        } else if (TYPE_PAYMENT_MADE.equals(type)) {
            params.put("detail_invoice_number", "Bill Number");
            params.put("detail_invoice_date", "Bill Date");
            params.put("detail_invoice_amount", "Bill Amount");
            params.put("title_txt_document", "PAYMENT MADE");
        }
        params.put("detail_payment_amount", "Payment Amount");

        params.put("title_document_numbrer", number);
        params.put("color_txt", color);
        params.put("title_txt_document_date", "Payment Date");
        // payDate must be set; the style choice matches getDataForPrint.
        params.put("title_document_date", flag.isDocsDateFromat() ? Common.monthDayYearFormat.format(payDate) : Common.longDateFormat.format(payDate));

        // A null or empty reference blanks both label and value.
        if (reference != null && !"".equals(reference)) {
            params.put("title_txt_reference", "Reference #");
            params.put("title_reference", reference);
        } else {
            params.put("title_txt_reference", "");
            params.put("title_reference", "");
        }

        int generalPrecision = getFlag().getDecimals();
        NumberFormat nfGeneral = java.text.NumberFormat.getInstance();
        nfGeneral.setMinimumFractionDigits(generalPrecision);
        nfGeneral.setMaximumFractionDigits(generalPrecision);

        boolean indianFormat = getFlag().isIndianFormat();

        // Sums the total of every invoice or bill linked to the document. Unlike getDataForPrint,
        // this loop does not skip children flagged deleted, and advance payments leave it at zero.
        BigDecimal invoiceTotalAmount = BigDecimal.ZERO;
        if (TYPE_RECEIPT2.equals(type)) {
            if (invoicePaymentsDocument != null) {
                for (InvoicePaymentEntity ip : invoicePaymentsDocument) {
                    invoiceTotalAmount = invoiceTotalAmount.add(ip.getInvoice().getTotalAll());
                }
            } else if (lazyInvoicePayments != null) {
                for (InvoicePaymentEntity ip : lazyInvoicePayments) {
                    invoiceTotalAmount = invoiceTotalAmount.add(ip.getInvoice().getTotalAll());
                }
            }
        } else if (PaymentDocument.TYPE_PAYMENT_MADE.equals(type)) {
            if (billPayments != null) {
                for (BillPaymentEntity bp : billPayments) {
                    invoiceTotalAmount = invoiceTotalAmount.add(bp.getBill().getTotalAll());
                }
            } else if (lazyBillPayments != null) {
                for (BillPaymentEntity bp : lazyBillPayments) {
                    invoiceTotalAmount = invoiceTotalAmount.add(bp.getBill().getTotalAll());
                }
            }
        }

        // Rounded HALF_UP to the flag's decimals and printed with toString, without grouping:
        // 10.005 at 2 decimals becomes "10.01".
        params.put("invoice_amount_total", invoiceTotalAmount.setScale(generalPrecision, RoundingMode.HALF_UP).toString());

        // The payment total comes from amountUsed, not from a sum over the children.
        params.put("payment_amount_total", amountUsed.setScale(generalPrecision, RoundingMode.HALF_UP).toString());

        // Template slots named for due date, PO number and PO date carry amount received,
        // available credit and bank charges; these use grouping, unlike the two totals above.
        params.put("title_txt_due_date", "Amount Received");
        params.put("title_due_date", 
                SBStringUtils.formatIndianGrouping(indianFormat, nfGeneral.format(amountPayment.setScale(generalPrecision, RoundingMode.HALF_UP))));

        params.put("title_txt_po_number", "Available Credit");
        params.put("title_po_number", 
                SBStringUtils.formatIndianGrouping(indianFormat, nfGeneral.format(amountExcessed.setScale(generalPrecision, RoundingMode.HALF_UP))));

        // Bank charges appear only when positive; zero or null blanks both slots.
        if (bankCharges != null && bankCharges.compareTo(BigDecimal.ZERO) > 0) {
            params.put("title_txt_po_date", "Bank Charges");
            params.put("title_po_date", 
                    SBStringUtils.formatIndianGrouping(indianFormat, nfGeneral.format(bankCharges.setScale(generalPrecision, RoundingMode.HALF_UP))));
        } else {
            params.put("title_txt_po_date", "");
            params.put("title_po_date", "");
        }

        params.put("title_txt_pay_method", "Payment Method");
        params.put("title_pay_method", paymentType);

        params.put("title_billing_pan", "");

        if (note != null) {
            params.put("bottom_notes", note);
        } else {
            params.put("bottom_notes", "");
        }

        if (companyDetails != null) {

            // The "smart_edit_mode" marker clears the stored logo. For a new document (id <= 0)
            // without a logo of its own, the company logo is used, unless the marker was set, in
            // which case the logo is empty. The resolved name is written back to logo, so calling
            // this method changes the object.
            String logoLocal = getLogo();
            if (logoLocal != null && logoLocal.equals("smart_edit_mode")) {
            	logo = "";
            }

            if (getId() <= 0 && (getLogo() == null || getLogo().isEmpty())) {
                logoLocal = logoLocal != null && logoLocal.equals("smart_edit_mode") ? "" : companyDetails.getLogo();
            }
            logo = logoLocal;
            // The path is passed only when the file exists under logosPath; otherwise the slot is
            // empty.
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

            // The zip prefix is "Postal Code" for Canada and United Kingdom, and otherwise "PIN
            // Code" or "Zip" depending on the flag. The leading ", " joins it to the location
            // text.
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

            // The company name is read without a null check, so companyDetails needs a name.
            params.put("title_provider_company_name", companyDetails.getName().replace("&", "&amp;"));

            params.put("title_provider_address", address.replace("&", "&amp;"));

            params.put("title_provider_phone", companyDetails.getTelephone());
            params.put("title_provider_fax", "");
            params.put("title_provider_email", companyDetails.getEmail());
            params.put("title_provider_web", companyDetails.getWebsite());

            // Location reads as city, state, a bracket holding state code and state TIN joined by
            // " - ", the zip text, then country. City A, state B, code C, TIN D, zip E and country
            // F give "A, B (C - D), Zip E, F".
            StateEntity state = companyDetails.getState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s += ", " + state.getState();
                }
                if ((state.getStateCode() != null && !"".equals(state.getStateCode().trim())) || (state.getTin() != null && !"".equals(state.getTin().trim()))) {
                    s += " (";
                    boolean stateCode = false;
                    if (state.getStateCode() != null && !"".equals(state.getStateCode().trim())) {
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

                // With nothing before it, the zip text loses its ", " so the line does not start
                // with a comma: "Zip E, F".
                if (s.isEmpty()) {
                    zip = zip.replace(", ", "");
                }
                s += zip;

                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s += ", " + state.getCountry();
                }

                params.put("title_provider_location", s.replace("&", "&amp;"));
            }

            // Additional details stack one item per line after the trimmed free text: tax id,
            // GSTIN, the second tax number, then PAN.
            String details = "";
            if (companyDetails.getDetails() != null && !companyDetails.getDetails().isEmpty()) {
                details = companyDetails.getDetails().trim();
            }

            String taxIdLabel = "TIN";
            if (companyDetails.getTaxIdLabel() != null) {
                // A stored label index picks the text from CompanyDetails.taxIdLabelOptions; "TIN"
                // is used when none is stored.
                taxIdLabel = CompanyDetails.taxIdLabelOptions[companyDetails.getTaxIdLabel()];
            }
            if (companyDetails.getTin() != null && !companyDetails.getTin().isEmpty()) {
                details += (!details.isEmpty() ? "\n" + taxIdLabel : taxIdLabel) + ": " + companyDetails.getTin();
            }

            if (companyDetails.getGstin() != null && !companyDetails.getGstin().isEmpty()) {
                details += (!details.isEmpty() ? "\nGSTIN: " : "GSTIN: ") + companyDetails.getGstin();
            }

            String taxLabel = "Service Tax No";
            if (companyDetails.getTaxLabel() != null) {
                taxLabel = CompanyDetails.taxLabelOptions[companyDetails.getTaxLabel()];
            }
            if (companyDetails.getStn() != null && !companyDetails.getStn().isEmpty()) {
                details += (!details.isEmpty() ? "\n" + taxLabel + ": " : taxLabel + ": ") + companyDetails.getStn();
            }

            // Any service other than id 1 appends a {service_category} placeholder to the details
            // and supplies its text in a separate parameter.
            if (companyDetails.getService() != null) {
                if (companyDetails.getService().getId() != 1) {
                    details += "{service_category}";
                    params.put("title_provider_service_category", "Service Category: " + companyDetails.getService().getServiceCategory());
                }
            }

            if (companyDetails.getPan() != null && !companyDetails.getPan().isEmpty()) {
                details += (!details.isEmpty() ? "\nPAN: " : "PAN: ") + companyDetails.getPan();
            }
            

            params.put("title_provider_additional_details", details.replace("&", "&amp;"));
            // GSTIN is also passed on its own, empty when absent.
            if (companyDetails.getGstin() != null) {
                params.put("title_provider_additional_gstin", companyDetails.getGstin());
            } else {
                params.put("title_provider_additional_gstin", "");
            }

        } else {
            // Without company details the provider slots are emptied;
            // title_provider_additional_details is not put on this path.
            params.put("bottom_signature_picture", "");
            params.put("title_logo", "");

            params.put("title_provider_company_name", "");
            params.put("title_provider_address", "");
            params.put("title_provider_location", "");
            params.put("title_provider_phone", "");
            params.put("title_provider_fax", "");
            params.put("title_provider_web", "");
            params.put("title_provider_email", "");

            params.put("title_provider_additional_gstin", "");
        }

        // The billing title reads "Receipt to:" for every type, including payment-made.
        params.put("title_billing_title", "Receipt to:");
        if (clientName != null) {
            params.put("title_billing_company_name", clientName.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_company_name", "");
        }
        if (TYPE_RECEIPT2.equals(type) || TYPE_ADVANCE_PAYMENT.equals(type)) {

            // The contact name is shown only when the flag allows it and the client has one.
            if (flag.isShowContactName() && client.getContact() != null) {
                params.put("title_billing_contact_name", client.getContact().trim().replace("&", "&amp;"));
            } else {
                params.put("title_billing_contact_name", "");
            }

            StringBuilder zipSb = new StringBuilder();
            if (client.getBillingZip() != null && !client.getBillingZip().isEmpty()) {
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
                zipSb.append(client.getBillingZip());
            } else {
                zipSb.append("");
            }
            String zipB = zipSb.toString();

            // The billing address is trimmed and passed through Utils.formatAddress with 8 before
            // escaping.
            if (client.getBillingAddress() != null && !client.getBillingAddress().isEmpty()) {
                String shipAddress = client.getBillingAddress().trim();
                shipAddress = Utils.formatAddress(shipAddress, 8);
                params.put("title_billing_address", shipAddress.trim().replace("&", "&amp;"));
            } else {
                params.put("title_billing_address", "");
            }

            if (client.getTelephone() != null) {
                params.put("title_billing_phone", client.getTelephone().trim());
            } else {
                params.put("title_billing_phone", "");
            }

            if (client.getEmail() != null) {
                params.put("title_billing_email", client.getEmail());
            } else {
                params.put("title_billing_email", "");
            }

            params.put("title_billing_fax", "");
            params.put("title_billing_web", "");

            params.put("title_billing_location", "");
            // Location and identifiers follow the same layout as the provider block, using the
            // client's billing state and billing zip.
            if (client != null) {
                StateEntity state = client.getBillingState();
                if (state != null) {
                    String s = "";
                    if (state.getCity() != null && !state.getCity().isEmpty()) {
                        s = state.getCity();
                    }
                    if (state.getState() != null && !state.getState().isEmpty()) {
                        s += ", " + state.getState();
                    }
                    if ((state.getStateCode() != null && !"".equals(state.getStateCode().trim())) || (state.getTin() != null && !"".equals(state.getTin().trim()))) {
                        s += " (";
                        boolean stateCode = false;
                        if (state.getStateCode() != null && !"".equals(state.getStateCode().trim())) {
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
                String clientDetails = "";

                params.put("title_billing_supply_place", "");

                if (client.getDetailsPublic() != null && !client.getDetailsPublic().isEmpty()) {
                    clientDetails += clientDetails.isEmpty() ? client.getDetailsPublic() : "\n" + client.getDetailsPublic();
                }

                // Identifiers join with ", " in the order VAT, PAN, TIN, GSTIN, skipping absent
                // ones: with only PAN Y and GSTIN W the text is "PAN no Y, GSTIN: W".
                StringBuilder sb = new StringBuilder();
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

                // The identifier line goes under the public details, on its own line when details
                // exist.
                if (!sb.toString().isEmpty()) {
                    clientDetails += (!clientDetails.isEmpty() ? "\n" : "") + sb.toString();
                }

                params.put("title_client_additional_details", clientDetails.replace("&", "&amp;"));
            }
        } else {

            // Payment-made documents fill the same billing slots from the vendor, with the same
            // formatting rules as the client branch.
            if (flag.isShowContactName() && vendor.getContact() != null) {
                params.put("title_billing_contact_name", vendor.getContact().trim().replace("&", "&amp;"));
            } else {
                params.put("title_billing_contact_name", "");
            }

            StringBuilder zipSb = new StringBuilder();
            if (vendor.getBillingZip() != null && !vendor.getBillingZip().isEmpty()) {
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
                zipSb.append(vendor.getBillingZip());
            } else {
                zipSb.append("");
            }
            String zipB = zipSb.toString();

            if (vendor.getBillingAddress() != null && !vendor.getBillingAddress().isEmpty()) {
                String shipAddress = vendor.getBillingAddress().trim();
                shipAddress = Utils.formatAddress(shipAddress, 8);
                params.put("title_billing_address", shipAddress.trim().replace("&", "&amp;"));
            } else {
                params.put("title_billing_address", "");
            }

            if (vendor.getTelephone() != null) {
                params.put("title_billing_phone", vendor.getTelephone().trim());
            } else {
                params.put("title_billing_phone", "");
            }

            if (vendor.getEmail() != null) {
                params.put("title_billing_email", vendor.getEmail());
            } else {
                params.put("title_billing_email", "");
            }

            params.put("title_billing_fax", "");
            params.put("title_billing_web", "");

            params.put("title_billing_location", "");
            if (vendor != null) {
                StateEntity state = vendor.getBillingState();
                if (state != null) {
                    String s = "";
                    if (state.getCity() != null && !state.getCity().isEmpty()) {
                        s = state.getCity();
                    }
                    if (state.getState() != null && !state.getState().isEmpty()) {
                        s += ", " + state.getState();
                    }
                    if ((state.getStateCode() != null && !"".equals(state.getStateCode().trim())) || (state.getTin() != null && !"".equals(state.getTin().trim()))) {
                        s += " (";
                        boolean stateCode = false;
                        if (state.getStateCode() != null && !"".equals(state.getStateCode().trim())) {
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
                String clientDetails = "";

                params.put("title_billing_supply_place", "");

                if (vendor.getDetailsPublic() != null && !vendor.getDetailsPublic().isEmpty()) {
                    clientDetails += (clientDetails.isEmpty() ? vendor.getDetailsPublic() : "\n" + vendor.getDetailsPublic());
                }

                StringBuilder sb = new StringBuilder();
                boolean vatExists = false;
                if (vendor.getVatNumber() != null && !vendor.getVatNumber().isEmpty()) {
                    vatExists = true;
                    sb.append("VAT no ");
                    sb.append(vendor.getVatNumber());
                }

                boolean panExists = false;
                if (vendor.getPan() != null && !vendor.getPan().isEmpty()) {
                    if (vatExists) {
                        sb.append(", ");
                    }
                    sb.append("PAN no ");
                    sb.append(vendor.getPan());
                    panExists = true;
                }

                boolean tinExists = false;
                if (vendor.getTin() != null && !vendor.getTin().isEmpty()) {
                    if (vatExists || panExists) {
                        sb.append(", ");
                    }
                    sb.append("TIN: ");
                    sb.append(vendor.getTin());
                    tinExists = true;
                }

                if (vendor.getGstin() != null && !vendor.getGstin().isEmpty()) {
                    if (vatExists || panExists || tinExists) {
                        sb.append(", ");
                    }
                    sb.append("GSTIN: ");
                    sb.append(vendor.getGstin());
                    params.put("title_billing_gstin", vendor.getGstin());
                } else {
                    params.put("title_billing_gstin", "");
                }

                if (!sb.toString().isEmpty()) {
                    clientDetails += (!clientDetails.isEmpty() ? "\n" : "") + sb.toString();
                }

                params.put("title_client_additional_details", clientDetails.replace("&", "&amp;"));
            }
        }

        params.put("bottom_txt_signature", getFlag().isShowSignature() ? "Authorized Signatory" : "");

        // Amount in words needs the flag set and a config "india" value other than "free"; that
        // config key must exist.
        boolean totalInWords = getFlag().isTotalInWords() && !Common.config.getFlag("india").equals("free");
        if (totalInWords) {
            // Always two decimals whatever the flag says: 1500 becomes "1500.00" before conversion
            // to words.
            String total = amountPayment.setScale(2, RoundingMode.HALF_UP).toPlainString();
            
            params.put("bottom_string_total_document", SBStringUtils.toCurrencyWords(getFlag().isIndianFormat(), total, companyDetails != null ? companyDetails.getCurrency().getCurrencySymbol() : "", false));
        } else {
            params.put("bottom_string_total_document", "");
        }
        // Icon paths are the color name plus a suffix from -1 to -7; color "blue" gives
        // "./images/icons/blue-1.png" for the address icon.
        String iColor = "./images/icons/" + color;
        params.put("icon_address", iColor + "-1.png");
        params.put("icon_web", iColor + "-2.png");
        params.put("icon_email", iColor + "-3.png");
        params.put("icon_phone", iColor + "-4.png");
        params.put("icon_mail", iColor + "-5.png");
        params.put("icon_details", iColor + "-6.png");
        params.put("icon_contact", iColor + "-7.png");

        
        // With show currency code set, the currency's getCurrencySymbol value is used, otherwise
        // getSymbol; no company or no currency gives an empty symbol.
        if (companyDetails != null && companyDetails.getCurrency() != null) {
            if (companyDetails.isShowCurrencyCode()) {
                params.put("currency_symbol", companyDetails.getCurrency().getCurrencySymbol());
            } else {
                params.put("currency_symbol", companyDetails.getCurrency().getSymbol());
            }
        } else {
            params.put("currency_symbol", "");
        }

        return params;
    }

    /**
     * Returns ledger rows for active documents of one type paid between the two dates whose
     * client_name contains clientName. Rows are ordered newest pay date first, then by number cast
     * to integer, descending.
     */
    public static List<LedgerReportRow> queryLedgerRows(Date startDate, Date endDate, String clientName, String type) throws SQLException {
        Dao<PaymentDocumentEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), PaymentDocumentEntity.class);

        QueryBuilder<PaymentDocumentEntity, Integer> queryBuilder = dao.queryBuilder()
                .orderByRaw(" pay_date DESC, CAST(number as integer) DESC ");
        Where<PaymentDocumentEntity, Integer> condition = queryBuilder.where();
        // BETWEEN includes both end dates.
        condition.between("pay_date", startDate, endDate);
        condition.and().eq("deleted", "n");
        condition.and().eq("type", type);
        // The pattern is bound through SelectArg; an empty clientName gives "%%", which matches
        // any non-null client_name.
        condition.and().like("client_name", new SelectArg("%" + clientName + "%"));

        PreparedQuery<PaymentDocumentEntity> preparedQuery = condition.prepare();
        List<PaymentDocumentEntity> paymentDocuments = dao.query(preparedQuery);

        return toLedgerRows(paymentDocuments, type);
    }

    /**
     * Maps each entity to a ledger row labelled "Receipt" with precedence 1, whatever its type.
     */
    private static List<LedgerReportRow> toLedgerRows(List<PaymentDocumentEntity> entities, String type) {
        List<LedgerReportRow> rows = new ArrayList<>();
        if (entities != null && !entities.isEmpty()) {
            for (PaymentDocumentEntity entity : entities) {
                LedgerReportRow row = new LedgerReportRow();
                row.setPrecedence(1);
                row.setDate(entity.getPayDate());
                row.setType("Receipt");

                StringBuilder sb = new StringBuilder();
                // Appends the numbers of children with a positive amount: document "12" paying
                // invoices 5 and 7 becomes "12 (Invoice 5) (Invoice 7)". A child with a credit
                // note adds " (Credit Note N)" after its invoice.
                if (TYPE_RECEIPT2.equals(entity.getType())) {
                    if (entity.getInvoicePaymentsDocument() != null) {
                        for (InvoicePaymentEntity invoicePayment : entity.getInvoicePaymentsDocument()) {
                            if (BigDecimal.ZERO.compareTo(invoicePayment.getAmount()) < 0) {
                                sb.append(" (Invoice ").append(invoicePayment.getInvoice().getNumber()).append(")");
                                if (invoicePayment.getCreditNote() != null) {
                                    sb.append(" (Credit Note ").append(invoicePayment.getCreditNote().getNumber()).append(")");
                                }
                            }
                        }
                    }
                } else {
                    // Every non-receipt entity is read through its bill payments.
                    if (entity.getBillPayments() != null) {
                        for (BillPaymentEntity billPayment : entity.getBillPayments()) {
                            if (BigDecimal.ZERO.compareTo(billPayment.getAmount()) < 0) {
                                sb.append(" (Bill ").append(billPayment.getBill().getNumber()).append(")");
                            }
                        }
                    }
                }

                row.setNumber(entity.getNumber() + sb.toString());
                row.setAccount(entity.getPaymentType());

                // The requested type, not the entity's type, picks the side: receipts credit and
                // payments made debit, while advance payments set neither amount.
                if (TYPE_RECEIPT2.equals(type)) {
                    row.setCreditAmount(entity.getAmountPayment());
                } else if (TYPE_PAYMENT_MADE.equals(type)) {
                    row.setDebitAmount(entity.getAmountPayment());
                }

                row.setNotes(entity.getNote());
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Parses the latest active pay_date with shortDateFormat. On an empty table MAX is null,
     * parsing fails, and the current time built at the start is returned, as for any other error.
     */
    public static Date lastPayDate(SBConnection connection) {
        Date ret = new Date();
        try {
            Dao<PaymentDocumentEntity, Integer> dao = DaoManager.createDao(connection.getConnection(), PaymentDocumentEntity.class);
            GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT MAX(pay_date) from payment_documents where deleted='n'", new String[]{});
            List<String[]> results = rawResults.getResults();
            String date = results.get(0)[0];
            return SBConstants.shortDateFormat.parse(date);
        } catch (Exception e) {
            return ret;
        }
    }

    /**
     * Highest id among active documents of a type. It is 0 when none exist, and 0 on error, with
     * the message printed to standard error.
     */
    public static int findMaxId(String type) {
        int maxId = 0;
        try {
            Dao<PaymentDocumentEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), PaymentDocumentEntity.class);
            GenericRawResults<String> rawResults = dao.queryRaw("SELECT MAX(id) FROM payment_documents WHERE deleted='n' AND type='" + type + "'", new RawRowMapper<String>() {
                // The mapper keeps only the first column, the MAX value, which is null when no row
                // matches.
                public String mapColumns(String[] columnNames, String[] resultColumns) {
                    return resultColumns[0];
                }

                @Override
                public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    return mapColumns(columnNames, resultColumns);
                }

            }, new String[]{});

            List<String> maxList = rawResults.getResults();
            if (maxList == null || maxList.isEmpty()) {
                return maxId;
            }
            // Integer.parseInt reads the MAX text; a null value gives 0.
            return maxList.get(0) != null ? Integer.parseInt(maxList.get(0)) : 0;
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }
        return maxId;
    }

    /**
     * Sets converted_payment_id on one row with a raw update; errors are printed and swallowed.
     */
    public static void setConvertedPaymentId2(int id, int convertedPaymentId) {
        try {
            Dao<PaymentDocumentEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), PaymentDocumentEntity.class);
            String query = "update payment_documents SET converted_payment_id=" + convertedPaymentId + " where id=" + id;
            dao.executeRaw(query, new String[]{});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Labels unlabelled active documents with fiscal-year strings. These are built from the
     * current calendar year, Y, and the month and day of fiscalYearDate, called D here.
     */
    public static void endFiscalYear(Date fiscalYearDate) {
        try {
            System.out.println("going to end fiscal year for payment_documents");
            Dao<PaymentDocumentEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), PaymentDocumentEntity.class);

            Calendar calendar = Calendar.getInstance();

            int currentYear = calendar.get(Calendar.YEAR);

            calendar.setTime(fiscalYearDate);
            // previousFrom becomes the day before D in year Y-1. previousTo, set below, is the day
            // before D in year Y, and realFiscalYearDate is D in year Y.
            calendar.set(Calendar.YEAR, currentYear - 1);
            calendar.add(Calendar.DATE, -1);

            Date previousFrom = calendar.getTime();
            calendar.set(Calendar.YEAR, currentYear);
            Date previousTo = calendar.getTime();

            calendar.add(Calendar.DATE, 1);
            Date realFiscalYearDate = calendar.getTime();

            // The labels read "(Y-1)-Y" for the previous year and "Y-(Y+1)" for the current one.
            String previousFiscalYear = ((currentYear - 1) + "-" + currentYear);
            String currentFiscalYear = currentYear + "-" + (currentYear + 1);

            // Rows paid after previousFrom, up to and including previousTo, get the previous
            // label. The start bound is exclusive, so a payment made on previousFrom itself is not
            // included.
            String queryPreviousFy = String.format("UPDATE payment_documents SET fiscal_year = '%s' "
                    + "WHERE deleted = 'n' AND pay_date > '%s' AND pay_date <= '%s' AND fiscal_year IS NULL", previousFiscalYear,
                    SBConstants.shortDateFormat.format(previousFrom), SBConstants.shortDateFormat.format(previousTo));
            System.out.println("previous FY query: " + queryPreviousFy);

            int result = dao.executeRaw(queryPreviousFy, new String[]{});
            System.out.println("previous FY update result: " + result);

            // Rows paid on or after D in year Y get the current label. Both updates touch only
            // rows whose fiscal_year is still null, so rows labelled earlier keep their label.
            String query = String.format("UPDATE payment_documents SET fiscal_year = '%s' "
                    + "WHERE deleted = 'n' AND pay_date >= '%s' AND fiscal_year IS NULL", currentFiscalYear, SBConstants.shortDateFormat.format(realFiscalYearDate));
            System.out.println("current FY query: " + query);

            result = dao.executeRaw(query, new String[]{});
            System.out.println("current FY update result: " + result);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
