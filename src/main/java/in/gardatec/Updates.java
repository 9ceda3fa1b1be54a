/*
 * Brings an existing database's schema and stored data up to the latest release by replaying
 * ordered upgrade steps. upgradeDatabase reads the stored version and year and turns the part
 * after the first dot into a step number. The year picks the first outer case of a two-level
 * switch and the step number picks the first inner case; both levels fall through, so each later
 * step runs in turn. Each step issues raw SQL through ORMLite DAOs and applies some one-time data
 * fixes behind Config flags. It then saves the new version and its release notes, so a later call
 * resumes from there. The private helpers at the end look up and insert rows of the states table
 * for the state-related steps.
 */
package in.gardatec;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import brivomex.Common;
import brivomex.Company;
import brivomex.Config;
import brivomex.beans.CreditNote;
import brivomex.beans.CreditNoteProduct;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.Release;
import brivomex.beans.Tax;
import brivomex.beans.Version;
import brivomex.db.SBConnection;
import brivomex.entities.BillEntity;
import brivomex.entities.BillPaymentEntity;
import brivomex.entities.BillProductEntity;
import brivomex.entities.ClientEntity;
import brivomex.entities.ClientVendorConversionEntity;
import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.CreditNoteEntity;
import brivomex.entities.CreditNoteProductEntity;
import brivomex.entities.DebitNoteEntity;
import brivomex.entities.DebitNotePaymentEntity;
import brivomex.entities.DebitNoteProductEntity;
import brivomex.entities.EstimateEntity;
import brivomex.entities.EstimateProductEntity;
import brivomex.entities.ExpenseEntity;
import brivomex.entities.ExpenseItemEntity;
import brivomex.entities.ExpenseProductEntity;
import brivomex.entities.FiscYearEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.GstPortCodeEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoicePaymentEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.PackingSlipConversionEntity;
import brivomex.entities.PackingSlipEntity;
import brivomex.entities.PackingSlipProductEntity;
import brivomex.entities.PaymentDocumentEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.PurchaseOrderEntity;
import brivomex.entities.PurchaseOrderProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.StockHistoryEntity;
import brivomex.entities.TaxEntity;
import brivomex.entities.VendorEntity;
import brivomex.frames.JDialogError;

/**
 * Holds only static members and keeps no state between calls. upgradeDatabase is the only public
 * method, and the five private methods after it serve its state-table steps.
 */
public class Updates {

    public static final String TEMP_MARKER = "_TEMP_";

    /**
     * Walks the upgrade chain from the stored version up to step 248 (version x.2.4.8). It gives
     * up by exiting the process only when the version cannot be loaded. Every later failure is
     * logged and the walk moves on, so a partly failed upgrade still returns normally. Progress is
     * written back through Version.updateCurrent after each step, which is what makes calling this
     * again on the same database resume rather than restart.
     */
    public static void upgradeDatabase(SBConnection connection, Company company) {
        // One JDBC connection source is taken up front and shared by the DAOs built below. The
        // credit-note lookup inside step 236 is the exception: it builds its DAO from
        // Common.connection instead.
        JdbcConnectionSource connectionSource = connection.getConnection();
        Version ver = null;
        // v holds the stored version text and is refreshed from ver after each step, so the step
        // number can be recomputed from it. y holds the year text and is read only once, before
        // the outer switch.
        String v = "", y = "";
        // Without a readable version there is no starting point. Any exception while loading it is
        // printed, shown in an error dialog, and followed by System.exit(0), before any SQL runs.
        try {
            ver = Version.loadCurrent(connection);
        } catch (Exception e) {
            e.printStackTrace();
            new JDialogError(Common.mainFrame, e).setVisible(true);
            System.exit(0);
        }
        // A load that returns null is handled like a failed load: a dialog built from an exception
        // with the message "Version error", then an immediate exit.
        if (ver == null) {
            new JDialogError(Common.mainFrame, new Exception("Version error")).setVisible(true);
            System.exit(0);
        }
        v = ver.getVersion();
        y = ver.getYear();
        String majorVer = v.substring(0, v.indexOf("."));
        String mVer = v.substring(v.indexOf(".") + 1, v.length());
        // These are the fallbacks used when parsing fails. Step 0 matches no inner case label, and
        // year 2018 sends the run into the 2018 block. The unconditional work placed after the
        // 2020 and 2021 switches still runs.
        int version = 0, year = 2018;
        try {
            // Removing the dots turns "2.3.5" into the integer 235, which is the label the inner
            // switch cases use. A part that is not numeric leaves version at 0, so no
            // step-specific case matches.
            version = Integer.parseInt(mVer.replace(".", ""));
        } catch (NumberFormatException ex) {
            version = 0;
        }

        try {
            // The stored year decides which outer case the run enters. Text that is not a number
            // is read as 2018, which starts the run in the 2018 block.
            year = Integer.parseInt(y);
        } catch (NumberFormatException ex) {
            year = 2018;
        }

        // Each year block falls through into the next one, so an old database runs every later step in order.
        switch (year) {
            // Handles step 235 only, lifting the database to 2.3.6. The local year variable is
            // never reassigned. Only version moves forward, and after the fall-through the 2018
            // switch reads that new value.
            case 2017:
                try {
                    // Each inner switch is evaluated once on entry, so reassigning version inside
                    // a case does not re-dispatch this switch. The new value is read by the next
                    // year's switch after the outer fall-through.
                    switch (version) {
                        case 235:
                            // Each table's changes sit in their own try, so one failing statement
                            // does not stop the other tables. A failure can come, for example,
                            // from an ALTER on a column that a partly upgraded database already
                            // has. Inside one try, the first statement that throws skips the rest
                            // of that group, and the failure is only printed.
                            try {
                                // DaoManager.createDao supplies a DAO bound to this connection
                                // source. Only its executeRaw is used, so the entity class passed
                                // in does not affect the statement; the SQL names its own table.
                                Dao<EstimateEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateEntity.class);
                                dao.executeRaw("ALTER TABLE estimate ADD COLUMN client_shipping_name VARCHAR(255)");
                                dao.executeRaw("ALTER TABLE estimate ADD COLUMN show_cess BOOLEAN DEFAULT 0");
                                dao.executeRaw("ALTER TABLE estimate ADD COLUMN reverse_charges BOOLEAN DEFAULT 0");
                                dao.executeRaw("ALTER TABLE estimate ADD COLUMN shipping_tax_id INTEGER REFERENCES taxes (id)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Because of the DEFAULT clause, existing company_details rows and new
                            // ones both get an empty string for signature_picture rather than
                            // NULL.
                            try {
                                Dao<CompanyDetailsEntity, Integer> dao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);
                                dao.executeRaw("ALTER TABLE company_details ADD COLUMN signature_picture VARCHAR DEFAULT ''");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Adds seven invoice columns in one group. lr_label is NOT NULL, so it
                            // carries DEFAULT (0) to give the rows already in the table a value
                            // when the column is added. shipping_tax_id references taxes(id).
                            try {
                                Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN lr_label INTEGER NOT NULL DEFAULT (0)");
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN transporter_id VARCHAR(40)");
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN client_shipping_name VARCHAR(255)");
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN transporter_name VARCHAR(40)");
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN transporter_gstin VARCHAR(40)");
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN show_cess BOOLEAN DEFAULT 0");
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN shipping_tax_id INTEGER REFERENCES taxes (id)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Purchase orders gain inclusive_tax and show_cess, both off by
                            // default, and a shipping_tax_id reference into taxes.
                            try {
                                Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
                                dao.executeRaw("ALTER TABLE purchase_order ADD COLUMN inclusive_tax BOOLEAN DEFAULT 0");
                                dao.executeRaw("ALTER TABLE purchase_order ADD COLUMN show_cess BOOLEAN DEFAULT 0");
                                dao.executeRaw("ALTER TABLE purchase_order ADD COLUMN shipping_tax_id INTEGER REFERENCES taxes (id)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // The same cess_percentage column, INTEGER NOT NULL DEFAULT (0), is
                            // added in this step to products and to each line table: estimate,
                            // invoice, purchase order and bill lines. Existing lines therefore
                            // read as zero.
                            try {
                                Dao<EstimateProductEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateProductEntity.class);
                                dao.executeRaw("ALTER TABLE estimate_products ADD COLUMN cess_percentage INTEGER NOT NULL DEFAULT (0)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                Dao<InvoiceProductEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceProductEntity.class);
                                dao.executeRaw("ALTER TABLE invoice_products ADD COLUMN cess_percentage INTEGER NOT NULL DEFAULT (0)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                Dao<PurchaseOrderProductEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderProductEntity.class);
                                dao.executeRaw("ALTER TABLE purchase_order_products ADD COLUMN cess_percentage INTEGER NOT NULL DEFAULT (0)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Clients get shipping_name here. The numbered second and third
                            // shipping address sets are added further down in a separate group, so
                            // a failure in one group does not block the other.
                            try {
                                Dao<ClientEntity, Integer> dao = DaoManager.createDao(connectionSource, ClientEntity.class);
                                dao.executeRaw("ALTER TABLE clients ADD COLUMN shipping_name VARCHAR(255)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Bills receive eight columns in one group, including esugam_label as
                            // NOT NULL DEFAULT 0, so existing bills start at label 0. If an early
                            // ALTER here throws, the later columns in this group are not added in
                            // this step.
                            try {
                                Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
                                dao.executeRaw("ALTER TABLE bills ADD COLUMN lr_label INTEGER NOT NULL DEFAULT (0)");
                                dao.executeRaw("ALTER TABLE bills ADD COLUMN transporter_id VARCHAR(40)");
                                dao.executeRaw("ALTER TABLE bills ADD COLUMN inclusive_tax BOOLEAN DEFAULT 0");
                                dao.executeRaw("ALTER TABLE bills ADD COLUMN esugam_label INTEGER NOT NULL DEFAULT 0");
                                dao.executeRaw("ALTER TABLE bills ADD COLUMN transporter_name VARCHAR(40)");
                                dao.executeRaw("ALTER TABLE bills ADD COLUMN transporter_gstin VARCHAR(40)");
                                dao.executeRaw("ALTER TABLE bills ADD COLUMN show_cess BOOLEAN DEFAULT 0");
                                dao.executeRaw("ALTER TABLE bills ADD COLUMN reverse_charges BOOLEAN DEFAULT 0");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                Dao<BillProductEntity, Integer> dao = DaoManager.createDao(connectionSource, BillProductEntity.class);
                                dao.executeRaw("ALTER TABLE bill_products ADD COLUMN cess_percentage INTEGER NOT NULL DEFAULT (0)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // This data change would corrupt labels if repeated, so it is guarded
                            // by the esugam_label_updated flag. setFlag runs only after both
                            // UPDATE statements return; if either throws, the flag stays unset and
                            // the change is attempted again on a later run of this step.
                            try {
                                Config config = new Config();
                                String updated = config.getFlag("esugam_label_updated", connectionSource);
                                if (!"true".equals(updated)) {
                                    Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
                                    // The order matters: labels at 1 are moved to 2 before labels
                                    // at 0 are moved to 1. Reversed, a row at 0 would become 1 and
                                    // then 2. Traced: rows with use_transport=1 and labels 0 and 1
                                    // end as 1 and 2, and rows without use_transport=1 are
                                    // untouched.
                                    dao.executeRaw("UPDATE invoices SET esugam_label=2 WHERE use_transport=1 AND esugam_label=1");
                                    dao.executeRaw("UPDATE invoices SET esugam_label=1 WHERE use_transport=1 AND esugam_label=0");
                                    config.setFlag(connectionSource, "esugam_label_updated", "true");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Adds two extra shipping slots per client, numbered 2 and 3. Each has
                            // a show flag defaulting to off, an address, a city, a state reference
                            // into states, a zip and a name, beside the original unnumbered
                            // shipping fields.
                            try {
                                Dao<ClientEntity, Integer> dao = DaoManager.createDao(connectionSource, ClientEntity.class);
                                dao.executeRaw("ALTER TABLE clients ADD COLUMN show_ship2 BOOLEAN DEFAULT 0");
                                dao.executeRaw("ALTER TABLE clients ADD COLUMN shipping_address2 VARCHAR(255)");
                                dao.executeRaw("ALTER TABLE clients ADD COLUMN shipping_city2 VARCHAR(40)");
                                dao.executeRaw("ALTER TABLE clients ADD COLUMN shipping2_state_id INTEGER REFERENCES states (id)");
                                dao.executeRaw("ALTER TABLE clients ADD COLUMN shipping_zip2 VARCHAR(20)");
                                dao.executeRaw("ALTER TABLE clients ADD COLUMN shipping_name2 VARCHAR(255)");
                                dao.executeRaw("ALTER TABLE clients ADD COLUMN show_ship3 BOOLEAN DEFAULT 0");
                                dao.executeRaw("ALTER TABLE clients ADD COLUMN shipping_address3 VARCHAR(255)");
                                dao.executeRaw("ALTER TABLE clients ADD COLUMN shipping_city3 VARCHAR(40)");
                                dao.executeRaw("ALTER TABLE clients ADD COLUMN shipping3_state_id INTEGER REFERENCES states (id)");
                                dao.executeRaw("ALTER TABLE clients ADD COLUMN shipping_zip3 VARCHAR(20)");
                                dao.executeRaw("ALTER TABLE clients ADD COLUMN shipping_name3 VARCHAR(255)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Through its DEFAULT clause, client_note_label starts as 'Note' on
                            // every existing flags row. split_calc_cgst is also attempted again in
                            // step 237.
                            try {
                                Dao<FlagEntity, Integer> dao = DaoManager.createDao(connectionSource, FlagEntity.class);
                                dao.executeRaw("ALTER TABLE flags ADD COLUMN split_calc_cgst BOOLEAN DEFAULT 0");
                                dao.executeRaw("ALTER TABLE flags ADD COLUMN inclusive_tax BOOLEAN DEFAULT 0");
                                dao.executeRaw("ALTER TABLE flags ADD COLUMN client_note_label VARCHAR(50) DEFAULT 'Note' ");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                Dao<ProductEntity, Integer> dao = DaoManager.createDao(connectionSource, ProductEntity.class);
                                dao.executeRaw("ALTER TABLE products ADD COLUMN cess_percentage INTEGER NOT NULL DEFAULT (0)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Creates credit_notes with its whole column set in one statement,
                            // including links to invoices, invoice_payments, flags and states. If
                            // the table already exists the CREATE throws and is only printed, and
                            // the existing table is left as it is.
                            try {
                                Dao<CreditNoteEntity, Integer> dao = DaoManager.createDao(connectionSource, CreditNoteEntity.class);
                                dao.executeRaw("CREATE TABLE credit_notes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , number VARCHAR(20) NOT NULL , issue_date VARCHAR(12) NOT NULL , invoice_number VARCHAR(20) NOT NULL , invoice_issue_date VARCHAR(12) , `company_details_id` INTEGER REFERENCES company_details (id) , `client_id` INTEGER REFERENCES clients (id) , `client_name` VARCHAR(100) NOT NULL , `client_code` VARCHAR(20), `client_email` VARCHAR(50), `client_phone` VARCHAR(50), `client_contact` VARCHAR(100) , `client_billing_address` VARCHAR(255) , `client_billing_zip` VARCHAR(15) , `client_billing_city` VARCHAR(25) , `client_shipping_address` VARCHAR(255) , `client_shipping_zip` VARCHAR(15) , `client_shipping_city` VARCHAR(25) , `total_no_tax` VARCHAR(20) , `total_tax` VARCHAR(20) , `total_all` VARCHAR(20) , `internal_notes` VARCHAR(255) , `credit_note_notes` VARCHAR(255) , `deleted` VARCHAR DEFAULT 'n' NOT NULL , `color` VARCHAR DEFAULT 'E58B00' NOT NULL , `logo` VARCHAR DEFAULT '' , `page_size_id` INTEGER REFERENCES page_size (id) , `client_billing_state_id` INTEGER REFERENCES states (id) , `client_shipping_state_id` INTEGER REFERENCES states (id) , `flag_id` INTEGER REFERENCES flags (id) , `layout` INTEGER NOT NULL , `discount` VARCHAR(20) , sent BOOLEAN DEFAULT 0, print_id INTEGER NOT NULL DEFAULT (1), cancelled BOOLEAN DEFAULT 0, quantity_no_decimal BOOLEAN DEFAULT 0, product_inline_discount BOOLEAN DEFAULT 1 ,gst_type VARCHAR(5), supply_state_id INTEGER REFERENCES states (id), discount_all VARCHAR(15), shipping_tax_id INTEGER REFERENCES taxes (id), show_cess BOOLEAN DEFAULT 0, invoice_id INTEGER REFERENCES invoices (id),fiscal_year VARCHAR(20),client_shipping_name VARCHAR(255),reason INTEGER NOT NULL DEFAULT (0), invoice_payment_id INTEGER REFERENCES invoice_payments (id),cn_status INTEGER NOT NULL DEFAULT (0))");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Credit-note line items point back through credit_note_id. type
                            // defaults to 'p', and cess_percentage to 0 as on the other line
                            // tables.
                            try {
                                Dao<CreditNoteProductEntity, Integer> dao = DaoManager.createDao(connectionSource, CreditNoteProductEntity.class);
                                dao.executeRaw("CREATE TABLE credit_note_products (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , `product_id` INTEGER REFERENCES products (id) , `credit_note_id` INTEGER REFERENCES credit_notes (id) , `name` VARCHAR(255) NOT NULL , `description` VARCHAR(500) , `measuring_unit` VARCHAR(50) , `price` VARCHAR(20) NOT NULL , `quantity` VARCHAR(20) NOT NULL , `has_tax_included` BOOLEAN , `tax_id` INTEGER REFERENCES taxes (id) , `total_no_tax` VARCHAR(20) , `total_tax` VARCHAR(20) , `total_all` VARCHAR(20) , `is_discount` BOOLEAN , `discount_percentage` INTEGER , type VARCHAR(5) NOT NULL DEFAULT 'p', sku VARCHAR(50), purchase_rate VARCHAR(20) , hsn VARCHAR(50),sac VARCHAR(50),use_inline_discount BOOLEAN DEFAULT 0,cess_percentage INTEGER NOT NULL DEFAULT (0))");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Lets a payment row refer to a credit note through the new
                            // credit_notes table.
                            try {
                                Dao<InvoicePaymentEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoicePaymentEntity.class);
                                dao.executeRaw("ALTER TABLE invoice_payments ADD COLUMN credit_note_id INTEGER REFERENCES credit_notes (id)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            ver.setVersion(majorVer + ".2.3.6");
                            ver.setYear("2018");
                            // Saving right after each step keeps the steps already done if a run
                            // stops part way, and the next call resumes from the saved step.
                            Version.updateCurrent(connection, ver);
                            // The step number is recomputed from the saved string rather than
                            // incremented: "2.3.6" gives 236, the case label the 2018 switch
                            // starts from. A parse failure is ignored and leaves the previous
                            // value.
                            v = ver.getVersion();
                            mVer = v.substring(v.indexOf(".") + 1, v.length());
                            try {
                                version = Integer.parseInt(mVer.replace(".", ""));
                            } catch (NumberFormatException ex) {
                            }

                            // Builds the notes for the version just reached, tagged with its
                            // version and year. It stores them through Release.updateCurrent with
                            // showNotes set to true.
                            Release r = new Release();
                            r.setVersion(ver.getVersion());
                            r.setYear(ver.getYear());
                            r.addReleaseNote("1. <b>Feature</b>: Inclusive Taxation option [in Company Details];");
                            r.addReleaseNote("2. <b>Feature</b>: Inventory report section;");
                            r.addReleaseNote("3. <b>Feature</b>: Credit Note;");
                            r.addReleaseNote("4. <b>Feature</b>: Upload signature;");
                            r.addReleaseNote("5. <b>Feature</b>: Shipping charges TAX;");
                            r.addReleaseNote("6. <b>Feature</b>: CESS % format on items;");
                            r.addReleaseNote("7. <b>Feature</b>: Label for Notes can be renamed;");
                            r.addReleaseNote("8. <b>Feature</b>: Multiple shipping addresses per client ;");
                            r.addReleaseNote("9. <b>Feature</b>: PO can be converted to quote;");
                            r.addReleaseNote("10. <b>Feature</b>: GSTR3B report available;");
                            r.addReleaseNote("11. <b>Feature</b>: New fields in Transport details;");
                            r.addReleaseNote("12. FIX: <b>Cgst/Sgst calculation alternative</b> in Options;");
                            r.addReleaseNote("13. FIX: Support for HINDI in products & Notes;");
                            r.addReleaseNote("14. FIX: GSTR report improvements;");
                            r.addReleaseNote("15. FIX: Composition scheme – taxes in bills;");
                            r.addReleaseNote("16. FIX: GSTIN validation warning on client gstin;");
                            r.addReleaseNote("17. FIX: Small changes to export/import templates;");
                            r.addReleaseNote("18. FIX: PO number fix for long labels;");
                            r.addReleaseNote("19. Bug Fix: Reverse charges on quote.");
                            r.setShowNotes(true);
                            Release.updateCurrent(connectionSource, r);
                    }
                } catch (Exception ex) {
                    // An exception that escapes this block, for example from Version.updateCurrent
                    // or Release.updateCurrent, ends the 2017 work. Control still falls into case
                    // 2018 with whatever step number version holds at that moment.
                    ex.printStackTrace();
                }
            // Covers steps 236 through 242, each case falling into the next. A database whose
            // stored year is 2018 enters here directly; one coming from 2017 arrives with step
            // 236.
            case 2018:
                try {
                    Release r;
                    switch (version) {
                        // Step 236 adds a few columns, repairs credit notes that lost their lines,
                        // and lifts the database to 2.3.7.
                        case 236:

                            // Bills get shipping_tax_id here; invoices, estimates and purchase
                            // orders received it in step 235.
                            try {
                                Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
                                dao.executeRaw("ALTER TABLE bills ADD COLUMN shipping_tax_id INTEGER REFERENCES taxes (id)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Adds the hindi_keyboard setting to flags, off by default for every
                            // existing row.
                            try {
                                Dao<FlagEntity, Integer> dao = DaoManager.createDao(connectionSource, FlagEntity.class);
                                dao.executeRaw("ALTER TABLE flags ADD COLUMN hindi_keyboard BOOLEAN DEFAULT 0");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // stock_returned starts false on every existing credit note.
                            try {

                                Dao<CreditNoteEntity, Integer> dao = DaoManager.createDao(connectionSource, CreditNoteEntity.class);
                                dao.executeRaw("ALTER TABLE credit_notes ADD COLUMN stock_returned BOOLEAN DEFAULT 0");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Repairs credit notes that are live (not deleted, cn_status other
                            // than 0) but have no product lines. It copies the lines from the
                            // newest deleted credit note with the same number and cn_status 0,
                            // then regenerates the live note through CreditNote.
                            try {
                                Dao<CreditNoteEntity, Integer> daoCn = DaoManager.createDao(connectionSource, CreditNoteEntity.class);
                                // notIn with the single value 0 selects rows whose cn_status is
                                // anything but 0. The and() below also restricts the result to
                                // rows with deleted 'n'.
                                Where<CreditNoteEntity, Integer> cond = daoCn.queryBuilder().where();
                                cond
                                        .notIn("cn_status", 0);
                                cond.and().eq("deleted", "n");
                                PreparedQuery<CreditNoteEntity> prepared = cond.prepare();
                                List<CreditNoteEntity> creditNotes = daoCn.query(prepared);
                                for (CreditNoteEntity cn : creditNotes) {
                                    // A null product list and an empty one both count as missing
                                    // lines. Credit notes that already have at least one line are
                                    // left alone.
                                    if (cn.getCreditNoteProducts() == null || cn.getCreditNoteProducts().isEmpty()) {
                                        CreditNote creditNote = new CreditNote(cn);
                                        SelectArg selectNumber = new SelectArg();
                                        SelectArg selectStatus = new SelectArg();
                                        // This DAO is built from Common.connection rather than the
                                        // connectionSource passed in. The lookup therefore reads
                                        // through whatever connection Common holds at this point.
                                        Dao<CreditNoteEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), CreditNoteEntity.class);
                                        // Ordering by id descending puts the newest matching
                                        // deleted row first. The SelectArg placeholders let the
                                        // query be prepared here and given values below.
                                        PreparedQuery<CreditNoteEntity> pq = dao.queryBuilder().orderBy("id", false)
                                                .where().eq("number", selectNumber).and()
                                                .eq("cn_status", selectStatus).and()
                                                .eq("deleted", "y").prepare();
                                        // The number comes from the live credit note and the
                                        // status is fixed at 0, so only deleted rows saved with
                                        // status 0 are candidates. Example: a live note "CN-7"
                                        // with status 2 and no lines matches the latest deleted
                                        // "CN-7" with status 0.
                                        selectNumber.setValue(cn.getNumber());
                                        selectStatus.setValue(0);

                                        List<CreditNoteEntity> list = dao.query(pq);
                                        // When no deleted counterpart exists, the live note keeps
                                        // no lines and generate is not called for it.
                                        if (list != null && list.size() > 0) {
                                            CreditNote ocn = new CreditNote(list.get(0));
                                            // Every line of the deleted note is copied in its
                                            // stored order. Each copy gets id 0 and a cleared
                                            // credit-note link before being added to the live
                                            // note, so it carries no tie to the deleted note's
                                            // rows.
                                            for (CreditNoteProductEntity p : ocn.getCreditNoteProducts()) {
                                                CreditNoteProduct product = new CreditNoteProduct(p);
                                                product.setId(0);
                                                product.setCreditNote(null);
                                                creditNote.addProduct(product);
                                            }
                                            // The live note's own id is passed to setFormerId just
                                            // before generate. What generate writes is decided
                                            // inside CreditNote.
                                            creditNote.setFormerId(creditNote.getId());
                                            creditNote.generate();
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Lifts the database to 2.3.7, which gives step 237 for the case label
                            // right below.
                            ver.setVersion(majorVer + ".2.3.7");
                            ver.setYear("2018");
                            Version.updateCurrent(connection, ver);
                            v = ver.getVersion();
                            mVer = v.substring(v.indexOf(".") + 1, v.length());
                            try {
                                version = Integer.parseInt(mVer.replace(".", ""));
                            } catch (NumberFormatException ex) {
                            }

                            // Creates a fresh Release for 2.3.7 and stores it with its own
                            // thirteen notes and showNotes set to true.
                            r = new Release();
                            r.setVersion(ver.getVersion());
                            r.setYear(ver.getYear());
                            r.addReleaseNote("1. Bug Fix: Hindi language issue in some cases;");
                            r.addReleaseNote("2. MOD: <b>Option to activate Hindi</b> added (disabled by default);");
                            r.addReleaseNote("3. Bug Fix: GSTR1 bugs with calculations, taxes, extra columns;");
                            r.addReleaseNote("4. Fix: GSTR1 & GSTR3B updates;");
                            r.addReleaseNote("5. Fix: <b>A5 template improvements</b>;");
                            r.addReleaseNote("6. Fix: Credit note in GSTR1 & In & Out Report;");
                            r.addReleaseNote("7. Fix: Amount with discount in Inventory Reports;");
                            r.addReleaseNote("8. Bug fix: Due date misaligned in some cases;");
                            r.addReleaseNote("9. MOD: Inventory Reports now only for Inventory license;");
                            r.addReleaseNote("10. Bug Fix: Inclusive taxation - Unit Price row values adapted;");
                            r.addReleaseNote("11. Bug Fix: Shipping Charges Tax added to Bills;");
                            r.addReleaseNote("12. <b>Feature</b>: Client listing: <b>search by GSTIN</b>;");
                            r.addReleaseNote("13. Traditional taxation fixes (invoice export, state optional, HSN removed).");
                            r.setShowNotes(true);
                            Release.updateCurrent(connectionSource, r);
                        // Step 237 adds currencies, debit notes, stock history, export fields and
                        // GST port codes, then lifts the database to 2.4.0.
                        case 237:

                            // Besides adding currency_id, this group sets a NULL gstin to an empty
                            // string on every client. Both statements share one try, so an ALTER
                            // that fails on an existing currency_id column also skips the gstin
                            // update.
                            try {
                                Dao<ClientEntity, Integer> dao = DaoManager.createDao(connectionSource, ClientEntity.class);
                                dao.executeRaw("ALTER TABLE clients ADD COLUMN currency_id INTEGER REFERENCES currencies (id)");
                                dao.executeRaw("UPDATE clients SET gstin='' WHERE gstin IS NULL");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Attempts split_calc_cgst again for databases that did not get it in
                            // step 235. Where the column already exists, the exception is
                            // swallowed without any output, unlike the other groups.
                            try {
                                Dao<FlagEntity, Integer> dao = DaoManager.createDao(connectionSource, FlagEntity.class);
                                dao.executeRaw("ALTER TABLE flags ADD COLUMN split_calc_cgst BOOLEAN DEFAULT 0");
                            } catch (Exception ex) {
                            }

                            // Creates debit_notes in one statement. Beside client and invoice
                            // links it carries vendor_id and bill_id, a due_date, and payment
                            // fields (pay_email, pay_online, is_paid). An existing table makes the
                            // CREATE throw and only be printed.
                            try {
                                Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(connectionSource, DebitNoteEntity.class);
                                dao.executeRaw("CREATE TABLE debit_notes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , number VARCHAR(20) NOT NULL , issue_date VARCHAR(12) NOT NULL , due_date VARCHAR(12), invoice_number VARCHAR(20) NOT NULL , invoice_issue_date VARCHAR(12) , `company_details_id` INTEGER REFERENCES company_details (id) , `client_id` INTEGER REFERENCES clients (id) , `client_name` VARCHAR(100) NOT NULL , `client_code` VARCHAR(20), `client_email` VARCHAR(50), `client_phone` VARCHAR(50), `client_contact` VARCHAR(100) , `client_billing_address` VARCHAR(255) , `client_billing_zip` VARCHAR(15) , `client_billing_city` VARCHAR(25) , `client_shipping_address` VARCHAR(255) , `client_shipping_zip` VARCHAR(15) , `client_shipping_city` VARCHAR(25) , `total_no_tax` VARCHAR(20) , `total_tax` VARCHAR(20) , `total_all` VARCHAR(20) , `internal_notes` VARCHAR(255) , `debit_note_notes` VARCHAR(255) , `deleted` VARCHAR DEFAULT 'n' NOT NULL , `color` VARCHAR DEFAULT 'E58B00' NOT NULL , `logo` VARCHAR DEFAULT '' , `page_size_id` INTEGER REFERENCES page_size (id) , `client_billing_state_id` INTEGER REFERENCES states (id) , `client_shipping_state_id` INTEGER REFERENCES states (id) , `flag_id` INTEGER REFERENCES flags (id) , `layout` INTEGER NOT NULL , sent BOOLEAN DEFAULT 0, print_id INTEGER NOT NULL DEFAULT (1), cancelled BOOLEAN DEFAULT 0, gst_type VARCHAR(5), supply_state_id INTEGER REFERENCES states (id), shipping_tax_id INTEGER REFERENCES taxes (id), invoice_id INTEGER REFERENCES invoices (id), fiscal_year VARCHAR(20), client_shipping_name VARCHAR(255), reason INTEGER NOT NULL DEFAULT (0), pay_email VARCHAR(255), pay_online BOOLEAN DEFAULT 0, is_paid BOOLEAN DEFAULT 0, quantity_no_decimal BOOLEAN DEFAULT 0, discount VARCHAR(20) , client_type VARCHAR(20) , vendor_id INTEGER REFERENCES vendors (id) , bill_id INTEGER REFERENCES bills (id), discount_all VARCHAR(20))");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                Dao<DebitNoteProductEntity, Integer> dao = DaoManager.createDao(connectionSource, DebitNoteProductEntity.class);
                                dao.executeRaw("CREATE TABLE debit_note_products (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , `product_id` INTEGER REFERENCES products (id) , `debit_note_id` INTEGER REFERENCES debit_notes (id) , `name` VARCHAR(255) NOT NULL , `description` VARCHAR(500) , `measuring_unit` VARCHAR(50) , `price` VARCHAR(20) NOT NULL , `quantity` VARCHAR(20) NOT NULL , `has_tax_included` BOOLEAN , `tax_id` INTEGER REFERENCES taxes (id) , `total_no_tax` VARCHAR(20) , `total_tax` VARCHAR(20) , `total_all` VARCHAR(20) , `is_discount` BOOLEAN , `discount_percentage` INTEGER , type VARCHAR(5) NOT NULL DEFAULT 'p', sku VARCHAR(50), purchase_rate VARCHAR(20) , hsn VARCHAR(50),sac VARCHAR(50),use_inline_discount BOOLEAN DEFAULT 0,cess_percentage INTEGER NOT NULL DEFAULT (0))");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // debit_note_payments links a payment to a debit note with the amount
                            // stored as text. deleted defaults to 'n'.
                            try {
                                Dao<DebitNotePaymentEntity, Integer> dao = DaoManager.createDao(connectionSource, DebitNotePaymentEntity.class);
                                dao.executeRaw("CREATE TABLE debit_note_payments (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , payment_id INTEGER REFERENCES payments (id), debit_note_id INTEGER REFERENCES debit_notes (id) , amount VARCHAR(20) NOT NULL, deleted VARCHAR DEFAULT 'n' NOT NULL)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // products and, in the next group, invoice_products get cess_value as
                            // text, next to the integer cess_percentage from step 235. Bill and
                            // purchase-order lines get it in step 241.
                            try {
                                Dao<ProductEntity, Integer> dao = DaoManager.createDao(connectionSource, ProductEntity.class);
                                dao.executeRaw("ALTER TABLE products ADD COLUMN cess_value VARCHAR(20)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                Dao<InvoiceProductEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceProductEntity.class);
                                dao.executeRaw("ALTER TABLE invoice_products ADD COLUMN cess_value VARCHAR(20)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Creates stock_history. Each row ties to a stock and optionally to an
                            // invoice, bill or credit note, and holds quantity and old_quantity as
                            // text, a description and an added_date. debit_note_id is added in
                            // step 245.
                            try {
                                Dao<StockHistoryEntity, Integer> dao = DaoManager.createDao(connectionSource, StockHistoryEntity.class);
                                dao.executeRaw("CREATE TABLE stock_history (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , stock_id INTEGER REFERENCES stocks (id), quantity VARCHAR(20) NOT NULL, description VARCHAR(255) NOT NULL, deleted VARCHAR DEFAULT 'n' NOT NULL, added_date VARCHAR(12) NOT NULL, invoice_id INTEGER REFERENCES invoices (id), bill_id INTEGER REFERENCES bills (id), credit_note_id INTEGER REFERENCES credit_notes (id), old_quantity VARCHAR(20))");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // show_currency_code starts off for every existing company_details
                            // row.
                            try {
                                Dao<CompanyDetailsEntity, Integer> dao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);
                                dao.executeRaw("ALTER TABLE company_details ADD COLUMN show_currency_code BOOLEAN DEFAULT 0");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Bills get an invoice_number column of up to 50 characters.
                            try {
                                Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
                                dao.executeRaw("ALTER TABLE bills ADD COLUMN invoice_number VARCHAR(50)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                Dao<ProductEntity, Integer> dao = DaoManager.createDao(connectionSource, ProductEntity.class);
                                dao.executeRaw("ALTER TABLE products ADD COLUMN purchase_currency_id INTEGER REFERENCES currencies (id)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // The table creation and both INSERT statements share one try. When
                            // gst_port_codes already exists, the CREATE throws first and no rows
                            // are inserted a second time. Only the four named columns are given;
                            // deleted takes its 'n' default and id comes from AUTOINCREMENT.
                            // Values are stored exactly as written, including spaces inside some
                            // codes.
                            try {

                                Dao<GstPortCodeEntity, Integer> dao = DaoManager.createDao(connectionSource, GstPortCodeEntity.class);
                                dao.executeRaw("CREATE TABLE gst_port_codes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , port_code VARCHAR(20) NOT NULL, port_name VARCHAR(150) NOT NULL, state_name VARCHAR(150) NOT NULL, port_code_details VARCHAR(255) NOT NULL, deleted VARCHAR DEFAULT 'n' NOT NULL)");
                                dao.executeRaw("INSERT INTO gst_port_codes (port_code, port_name, state_name, port_code_details) VALUES "
                                        + "('INCNB1', 'Car-Nicobar', 'Andaman and Nicobar', 'Port code for Car-Nicobar is INCNB1'), "
                                        + "('INCRN1', 'Cornwallis', 'Andaman and Nicobar', 'Port code for Cornwallis is INCRN1'), "
                                        + "('INMYB1', 'Mayabandar', 'Andaman and Nicobar', 'Port code for Mayabandar is INMYB1'), "
                                        + "('INESH1', 'Elphinstone Harbour', 'Andaman and Nicobar', 'Port code for Elphinstone Harbour is INESH1'), "
                                        + "('INRGT1', 'Ranghat Bay', 'Andaman and Nicobar', 'Port code for Ranghat Bay is INRGT1'), "
                                        + "('INMDW1', 'Meadows', 'Andaman and Nicobar', 'Port code for Meadows is INMDW1'), "
                                        + "('INNAN1', 'Nancowrie', 'Andaman and Nicobar Isl.', 'Port code for Nancowrie is INNAN1'), "
                                        + "('INIXZ1', 'Port Blair', 'Andaman and Nicobar Isl.', 'Port code for Port Blair is INIXZ1'), "
                                        + "('INIXZ4', 'Port Blair', 'Andaman and Nicobar Isl.', 'Port code for Port Blair is INIXZ4'), "
                                        + "('INHYD4', 'Hyderabad Air Cargo', 'Andhra Pradesh', 'Port code for Hyderabad Air Cargo is INHYD4'), "
                                        + "('INBNP1', 'Bheemunipatnam', 'Andhra Pradesh', 'Port code for Bheemunipatnam is INBNP1'), "
                                        + "('INNVP1', 'Navaspur', 'Andhra Pradesh', 'Port code for Navaspur is INNVP1'), "
                                        + "('INVTZ1', 'Vizac Sea', 'Andhra Pradesh', 'Port code for Vizac Sea is INVTZ1'), "
                                        + "('INSRV1', 'Surasani – Yanam', 'Andhra Pradesh', 'Port code for Surasani – Yanam is INSRV1'), "
                                        + "('INVTZ6', 'Visakhapatnam (EPZ/SEZ)', 'Andhra Pradesh', 'Port code for Visakhapatnam (EPZ/SEZ) is INVTZ6'), "
                                        + "('INVRU1', 'Vadarevu', 'Andhra Pradesh', 'Port code for Vadarevu is INVRU1'), "
                                        + "('INKAK1', 'Kakinada', 'Andhra Pradesh', 'Port code for Kakinada is INKAK1'), "
                                        + "('INRPL6', 'Raddipalem', 'Andhra Pradesh', 'Port code for Raddipalem is INRPL6'), "
                                        + "('INKDD6', 'Karedu', 'Andhra Pradesh', 'Port code for Karedu is INKDD6'), "
                                        + "('INVTZ4', 'Vishakapatnam', 'Andhra Pradesh', 'Port code for Vishakapatnam is INVTZ4'), "
                                        + "('INAPT6', 'Anaparthi', 'Andhra Pradesh', 'Port code for Anaparthi is INAPT6'), "
                                        + "('INCLX6', 'Chirala', 'Andhra Pradesh', 'Port code for Chirala is INCLX6'), "
                                        + "('INSNF6', 'Hyderabad', 'Andhra Pradesh', 'Port code for Hyderabad is INSNF6'), "
                                        + "('INCOI6', 'Kakinada', 'Andhra Pradesh', 'Port code for Kakinada is INCOI6'), "
                                        + "('INMAP1', 'Masulipatnam', 'Andhra Pradesh', 'Port code for Masulipatnam is INMAP1'), "
                                        + "('INKRI1', 'Krishnapatnam', 'Andhra Pradesh', 'Port code for Krishnapatnam is INKRI1'), "
                                        + "('INAKP6', 'APIICL SEZ/Visakhapatnam', 'Andhra Pradesh', 'Port code for APIICL SEZ/Visakhapatnam is INAKP6'), "
                                        + "('INTNI6', 'HIPL SEZ/Visakhapatnam', 'Andhra Pradesh', 'Port code for HIPL SEZ/Visakhapatnam is INTNI6'), "
                                        + "('INAKR6', 'RPCIPL SEZ/Visakhapatnam', 'Andhra Pradesh', 'Port code for RPCIPL SEZ/Visakhapatnam is INAKR6'), "
                                        + "('INVZM6', 'DLL SEZ/Visakhapatnam', 'Andhra Pradesh', 'Port code for DLL SEZ/Visakhapatnam is INVZM6'), "
                                        + "('INAKB6', 'BIACPL SEZ/Visakhapatnam', 'Andhra Pradesh', 'Port code for BIACPL SEZ/Visakhapatnam is INAKB6'), "
                                        + "('INNRP6', 'AAL-SEZ/Visakhapatnam', 'Andhra Pradesh', 'Port code for AAL-SEZ/Visakhapatnam is INNRP6'), "
                                        + "('INMOV6', 'VBTL-SEZ/Medak', 'Andhra Pradesh', 'Port code for VBTL-SEZ/Medak is INMOV6'), "
                                        + "('INKVR6', 'WFPML-SEZ/KOVVUR', 'Andhra Pradesh', 'Port code for WFPML-SEZ/KOVVUR is INKVR6'), "
                                        + "('INFMA6', 'APIICL/Medak District', 'Andhra Pradesh', 'Port code for APIICL/Medak District is INFMA6'), "
                                        + "('INFMH6', 'hgsezl/Ranga Reddy', 'Andhra Pradesh', 'Port code for hgsezl/Ranga Reddy is INFMH6'), "
                                        + "('INCOA6', 'KSPL-SEZ/KAKINADA', 'Andhra Pradesh', 'Port code for KSPL-SEZ/KAKINADA is INCOA6'), "
                                        + "('INGLY6', 'APIICL-SEZ/MAHABOOBNAGAR', 'Andhra Pradesh', 'Port code for APIICL-SEZ/MAHABOOBNAGAR is INGLY6'), "
                                        + "('INSPE6', 'ASDIPL-SEZ/NELLORE', 'Andhra Pradesh', 'Port code for ASDIPL-SEZ/NELLORE is INSPE6'), "
                                        + "('INCOP6', 'PICPL-SEZ/KAKINADA', 'Andhra Pradesh', 'Port code for PICPL-SEZ/KAKINADA is INCOP6'), "
                                        + "('INMDE6', 'APIICL SEZ/MEDAK', 'Andhra Pradesh', 'Port code for APIICL SEZ/MEDAK is INMDE6'), "
                                        + "('INKOH6', 'RLL-SEZ/Medak', 'Andhra Pradesh', 'Port code for RLL-SEZ/Medak is INKOH6'), "
                                        + "('INURF 6', 'FAB CITY SPV Distt. Ranga Reddy', 'Andhra Pradesh', 'Port code for FAB CITY SPV Distt. Ranga Reddy is INURF 6'), "
                                        + "('INMEA 6', 'APIIC-SEZ/Vill-Lalgadi Distt.-Ranga', 'Andhra Pradesh', 'Port code for APIIC-SEZ/Vill-Lalgadi Distt.-Ranga is INMEA 6'), "
                                        + "('IN DBS 6', 'SANTA-SEZ/Vill-Muppireddipally', 'Andhra Pradesh', 'Port code for SANTA-SEZ/Vill-Muppireddipally is IN DBS 6'), "
                                        + "('IN URG 6', 'GMR Hyderabad', 'Andhra Pradesh', 'Port code for GMR Hyderabad  is IN URG 6'), "
                                        + "('IN TAS 6', 'Sri City Private Limited', 'Andhra Pradesh', 'Port code for Sri City Private Limited is IN TAS 6'), "
                                        + "('IN GNR 6', 'LIPL-ICD/Marripalem, Guntur', 'Andhra Pradesh', 'Port code for LIPL-ICD/Marripalem, Guntur is IN GNR 6'), "
                                        + "('IN FMS 6', 'Stargaze/Rangareddy/SEZ', 'Andhra Pradesh', 'Port code for Stargaze/Rangareddy/SEZ is IN FMS 6'), "
                                        + "('IN FMJ 6', 'J T/SEZ/Rangareddy', 'Andhra Pradesh', 'Port code for J T/SEZ/Rangareddy is IN FMJ 6'), "
                                        + "('IN LPI 6', 'Sundew/SEZ/Rangareddy', 'Andhra Pradesh', 'Port code for Sundew/SEZ/Rangareddy is IN LPI 6'), "
                                        + "('IN LPD 6', 'DLF/SEZ/Rangareddy', 'Andhra Pradesh', 'Port code for DLF/SEZ/Rangareddy is IN LPD 6'), "
                                        + "('IN TMI 6', 'IIFFCO/SEZ/Nellore', 'Andhra Pradesh', 'Port code for IIFFCO/SEZ/Nellore is IN TMI 6'), "
                                        + "('IN HUR 6', 'Rassi/SEZ/Anantpur', 'Andhra Pradesh', 'Port code for Rassi/SEZ/Anantpur is IN HUR 6'), "
                                        + "('IN VZR 6', 'Reddy’r/SEZ/Srikakulam', 'Andhra Pradesh', 'Port code for Reddy’r/SEZ/Srikakulam is IN VZR 6'), "
                                        + "('IN CDP 6', 'APIIC/SEZ/Cuddapah', 'Andhra Pradesh', 'Port code for APIIC/SEZ/Cuddapah is IN CDP 6'), "
                                        + "('INTMX6', 'M/s CONTINENTAL MULTIMODAL', 'Andhra Pradesh', 'Port code for M/s CONTINENTAL MULTIMODAL is INTMX6'), "
                                        + "('INNPGB', 'TNEaRmMpIoNnAgLS LTD.', 'Arunachal Pradesh', 'Port code for TNEaRmMpIoNnAgLS LTD. is INNPGB'), "
                                        + "('INDRGB', 'Darranga', 'Assam', 'Port code for Darranga is INDRGB'), "
                                        + "('INGAU4', 'Gauhati', 'Assam', 'Port code for Gauhati is INGAU4'), "
                                        + "('INGHWB', 'Gauhati Steamerghat', 'Assam', 'Port code for Gauhati Steamerghat is INGHWB'), "
                                        + "('INDHBB', 'Dhubri Steamerghat', 'Assam', 'Port code for Dhubri Steamerghat is INDHBB'), "
                                        + "('INGTGB', 'Gitaldah road', 'Assam', 'Port code for Gitaldah road is INGTGB'), "
                                        + "('INGKJ2', 'Golakganj Raiiway Station', 'Assam', 'Port code for Golakganj Raiiway Station is INGKJ2'), "
                                        + "('INHTSB', 'Hatisar', 'Assam', 'Port code for Hatisar is INHTSB'), "
                                        + "('INKGJB', 'Karimganj Steamerghat and Ferry', 'Assam', 'Port code for Karimganj Steamerghat and Ferry is INKGJB'), "
                                        + "('INSTRB', 'Sutarkandi', 'Assam', 'Port code for Sutarkandi is INSTRB'), "
                                        + "('INSLRB', 'Silcher Steamerghat', 'Assam', 'Port code for Silcher Steamerghat is INSLRB'), "
                                        + "('INSLR2', 'Silcher R.M.S. Office', 'Assam', 'Port code for Silcher R.M.S. Office is INSLR2'), "
                                        + "('INPHBB', 'Phulbari', 'Assam', 'Port code for Phulbari is INPHBB'), "
                                        + "('INNMTB', 'Neamati steamer Ghat', 'Assam', 'Port code for Neamati steamer Ghat is INNMTB'), "
                                        + "('INMNUB', 'Manu', 'Assam', 'Port code for Manu is INMNUB'), "
                                        + "('INMKCB', 'Manikarchar', 'Assam', 'Port code for Manikarchar is INMKCB'), "
                                        + "('INMHN2', 'Mahisashan Railway Station', 'Assam', 'Port code for Mahisashan Railway Station is INMHN2'), "
                                        + "('INLTBB', 'Latu Bazar', 'Assam', 'Port code for Latu Bazar is INLTBB'), "
                                        + "('INULPB', 'Ultapani', 'Assam', 'Port code for Ultapani is INULPB'), "
                                        + "('INTJPB', 'Tezpur Steamerghat', 'Assam', 'Port code for Tezpur Steamerghat is INTJPB'), "
                                        + "('INKXJ2', 'Karimganj Railway Station', 'Assam', 'Port code for Karimganj Railway Station is INKXJ2'), "
                                        + "('INHLD2', 'Haldibari Railway Station', 'Assam', 'Port code for Haldibari Railway Station is INHLD2'), "
                                        + "('INGKJB', 'Golakganj (LCS )', 'Assam', 'Port code for Golakganj (LCS ) is INGKJB'), "
                                        + "('INAMG6', 'Amingaon(Gauhati)', 'Assam', 'Port code for Amingaon(Gauhati) is INAMG6'), "
                                        + "('INRXL8', 'Rexaul', 'Bihar', 'Port code for Rexaul is INRXL8'), "
                                        + "('INGALB', 'Galgalia', 'Bihar', 'Port code for Galgalia is INGALB'), "
                                        + "('INJBNB', 'Jogbani', 'Bihar', 'Port code for Jogbani is INJBNB'), "
                                        + "('INSNBB', 'Sonabarsa', 'Bihar', 'Port code for Sonabarsa is INSNBB'), "
                                        + "('INRXLB', 'Raxaul', 'Bihar', 'Port code for Raxaul is INRXLB'), "
                                        + "('INKNLB', 'Kunauli', 'Bihar', 'Port code for Kunauli is INKNLB'), "
                                        + "('INKTRB', 'Kathihar', 'Bihar', 'Port code for Kathihar is INKTRB'), "
                                        + "('INJAYB', 'Jayanagar', 'Bihar', 'Port code for Jayanagar is INJAYB'), "
                                        + "('INBTMB', 'Bhithamore(Sursnad)', 'Bihar', 'Port code for Bhithamore(Sursnad) is INBTMB'), "
                                        + "('INBGUB', 'Bairgania', 'Bihar', 'Port code for Bairgania is INBGUB'), "
                                        + "('INBNRB', 'Bhimnagar', 'Bihar', 'Port code for Bhimnagar is INBNRB'), "
                                        + "('INGAY4', 'Gaya', 'Bihar', 'Port code for Gaya is INGAY4'), "
                                        + "('INPAT4', 'Patna', 'Bihar', 'Port code for Patna is INPAT4'), "
                                        + "('INRAI6', 'Raipur', 'Chhattisgarh', 'Port code for Raipur is INRAI6'), "
                                        + "('INRJN6', 'M/s LANCO SOLAR PRIVATE LTD.', 'Chhattisgarh', 'Port code for M/s LANCO SOLAR PRIVATE LTD. is INRJN6'), "
                                        + "('INDAM1', 'Daman & Diu', 'Daman &Diu', 'Port code for Daman & Diu is INDAM1'), "
                                        + "('INSHP1', 'Sinbhour Port', 'Daman and Diu', 'Port code for Sinbhour Port is INSHP1'), "
                                        + "('INDEL4', 'Delhi Air Cargo', 'Delhi', 'Port code for Delhi Air Cargo is INDEL4'), "
                                        + "('INDLI2', 'Delhi Railway Station', 'Delhi', 'Port code for Delhi Railway Station is INDLI2'), "
                                        + "('INTKD6', 'Tughlakabad', 'Delhi', 'Port code for Tughlakabad is INTKD6'), "
                                        + "('INPPG6', 'Patparganj', 'Delhi', 'Port code for Patparganj is INPPG6'), "
                                        + "('INMRM1', 'Goa Sea', 'Goa', 'Port code for Goa Sea is INMRM1'), "
                                        + "('INTPN1', 'Talpona', 'Goa', 'Port code for Talpona is INTPN1'), "
                                        + "('INPPJ1', 'Pellet Plant Jetty at Shiroda', 'Goa', 'Port code for Pellet Plant Jetty at Shiroda is INPPJ1'), "
                                        + "('INPNJ1', 'Panjim', 'Goa', 'Port code for Panjim is INPNJ1'), "
                                        + "('INCHR1', 'Chapora', 'Goa', 'Port code for Chapora is INCHR1'), "
                                        + "('INBET1', 'Betul', 'Goa', 'Port code for Betul is INBET1'), "
                                        + "('INMDG6', 'Margao', 'Goa', 'Port code for Margao is INMDG6'), "
                                        + "('INGOI4', 'Dabolim', 'Goa', 'Port code for Dabolim is INGOI4'), "
                                        + "('INPAN1', 'Panaji Port', 'Goa', 'Port code for Panaji Port is INPAN1'), "
                                        + "('INSBI6', 'Sabarmati ICD', 'Gujarat', 'Port code for Sabarmati ICD is INSBI6'), "
                                        + "('INPAV1', 'Pipavav(Victor) Port', 'Gujarat', 'Port code for Pipavav(Victor) Port is INPAV1'), "
                                        + "('INBED1', 'Bedi(Including Rozi-Jamnagar)', 'Gujarat', 'Port code for Bedi(Including Rozi-Jamnagar) is INBED1'), "
                                        + "('INBGW1', 'Bhagwa', 'Gujarat', 'Port code for Bhagwa is INBGW1'), "
                                        + "('INKDN1', 'Kodinar(Muldwarka)', 'Gujarat', 'Port code for Kodinar(Muldwarka) is INKDN1'), "
                                        + "('INKVI1', 'Kavi', 'Gujarat', 'Port code for Kavi is INKVI1'), "
                                        + "('INGHA1', 'Ghogha', 'Gujarat', 'Port code for Ghogha is INGHA1'), "
                                        + "('INGIN6', 'Gandhidham', 'Gujarat', 'Port code for Gandhidham is INGIN6'), "
                                        + "('INDRK1', 'Dwarka (Rupen)', 'Gujarat', 'Port code for Dwarka (Rupen) is INDRK1'), "
                                        + "('INDHR1', 'Dholera', 'Gujarat', 'Port code for Dholera is INDHR1'), "
                                        + "('INCMB1', 'Cambay', 'Gujarat', 'Port code for Cambay is INCMB1'), "
                                        + "('INBSR1', 'Bulsar', 'Gujarat', 'Port code for Bulsar is INBSR1'), "
                                        + "('INBLM1', 'Bilimora', 'Gujarat', 'Port code for Bilimora is INBLM1'), "
                                        + "('INHZA6', 'Hazira SEZ / Surat', 'Gujarat', 'Port code for Hazira SEZ / Surat is INHZA6'), "
                                        + "('INBHD6', 'Dahez SEZ', 'Gujarat', 'Port code for Dahez SEZ is INBHD6'), "
                                        + "('INLPJ6', 'Reliance SEZ/ Jamnagar', 'Gujarat', 'Port code for Reliance SEZ/ Jamnagar is INLPJ6'), "
                                        + "('INBCO6', 'Euro Multivision Bhachau SEZ / Kutch', 'Gujarat', 'Port code for Euro Multivision Bhachau SEZ / Kutch is INBCO6'), "
                                        + "('INAJE6', 'Welspun Anjar SEZ / Anjar', 'Gujarat', 'Port code for Welspun Anjar SEZ / Anjar is INAJE6'), "
                                        + "('INJBL6', 'E-Complex SEZ / Amreli', 'Gujarat', 'Port code for E-Complex SEZ / Amreli is INJBL6'), "
                                        + "('INKDL6', 'Kandla SEZ / Gandhidham', 'Gujarat', 'Port code for Kandla SEZ / Gandhidham is INKDL6'), "
                                        + "('INVAL6', 'Valvada ICD', 'Gujarat', 'Port code for Valvada ICD is INVAL6'), "
                                        + "('INSBH1', 'Sinbhour', 'Gujarat', 'Port code for Sinbhour is INSBH1'), "
                                        + "('INSMR1', 'Simor', 'Gujarat', 'Port code for Simor is INSMR1'), "
                                        + "('INRJP1', 'Rajpara', 'Gujarat', 'Port code for Rajpara is INRJP1'), "
                                        + "('INONJ1', 'Onjal', 'Gujarat', 'Port code for Onjal is INONJ1'), "
                                        + "('INOMU1', 'Old Mundra', 'Gujarat', 'Port code for Old Mundra is INOMU1'), "
                                        + "('INNVB1', 'Navabunder', 'Gujarat', 'Port code for Navabunder is INNVB1'), "
                                        + "('INMTW1', 'Metwad', 'Gujarat', 'Port code for Metwad is INMTW1'), "
                                        + "('INKTW1', 'Koteshwar', 'Gujarat', 'Port code for Koteshwar is INKTW1'), "
                                        + "('INKTD1', 'Kotda', 'Gujarat', 'Port code for Kotda is INKTD1'), "
                                        + "('INUMR1', 'Umarsadi', 'Gujarat', 'Port code for Umarsadi is INUMR1'), "
                                        + "('INTNK1', 'T ankari', 'Gujarat', 'Port code for T ankari is INTNK1'), "
                                        + "('INBYT1', 'Beyt', 'Gujarat', 'Port code for Beyt is INBYT1'), "
                                        + "('INADA6', 'Adalaj', 'Gujarat', 'Port code for Adalaj is INADA6'), "
                                        + "('INBHU1', 'Bhavanagar', 'Gujarat', 'Port code for Bhavanagar is INBHU1'), "
                                        + "('INDIV1', 'Div', 'Gujarat', 'Port code for Div is INDIV1'), "
                                        + "('INIXY1', 'Kandla', 'Gujarat', 'Port code for Kandla is INIXY1'), "
                                        + "('INJBD1', 'Jafrabad', 'Gujarat', 'Port code for Jafrabad is INJBD1'), "
                                        + "('INUMB1', 'Umbergoan', 'Gujarat', 'Port code for Umbergoan is INUMB1'), "
                                        + "('INTUN1', 'Tuna', 'Gujarat', 'Port code for Tuna is INTUN1'), "
                                        + "('INTJA1', 'Talaja', 'Gujarat', 'Port code for Talaja is INTJA1'), "
                                        + "('INSIK1', 'Sikka', 'Gujarat', 'Port code for Sikka is INSIK1'), "
                                        + "('INSAL1', 'Salaya', 'Gujarat', 'Port code for Salaya is INSAL1'), "
                                        + "('INPIN1', 'Pindhara', 'Gujarat', 'Port code for Pindhara is INPIN1'), "
                                        + "('INPBD1', 'Porbandar', 'Gujarat', 'Port code for Porbandar is INPBD1'), "
                                        + "('INOKH1', 'Okha', 'Gujarat', 'Port code for Okha is INOKH1'), "
                                        + "('INNAV1', 'Navlakhi', 'Gujarat', 'Port code for Navlakhi is INNAV1'), "
                                        + "('INRAJ6', 'Rajkot', 'Gujarat', 'Port code for Rajkot is INRAJ6'), "
                                        + "('INVPI6', 'Vapi', 'Gujarat', 'Port code for Vapi is INVPI6'), "
                                        + "('INSTV6', 'Surat (EPZ/SEZ)', 'Gujarat', 'Port code for Surat (EPZ/SEZ) is INSTV6'), "
                                        + "('INIXY6', 'Kandla (EPZ/SEZ)', 'Gujarat', 'Port code for Kandla (EPZ/SEZ) is INIXY6'), "
                                        + "('INSAC6', 'Sachin(Surat)', 'Gujarat', 'Port code for Sachin(Surat) is INSAC6'), "
                                        + "('INKAP6', 'Kapadra(Surat)', 'Gujarat', 'Port code for Kapadra(Surat) is INKAP6'), "
                                        + "('INBRC6', 'Baroda', 'Gujarat', 'Port code for Baroda is INBRC6'), "
                                        + "('INAMD5', 'Amhedabad', 'Gujarat', 'Port code for Amhedabad is INAMD5'), "
                                        + "('INAMD4', 'Ahmedabad', 'Gujarat', 'Port code for Ahmedabad is INAMD4'), "
                                        + "('INALA1', 'ALANG SBY', 'Gujarat', 'Port code for ALANG SBY is INALA1'), "
                                        + "('INMDV1', 'Mandvi', 'Gujarat', 'Port code for Mandvi is INMDV1'), "
                                        + "('INVVA1', 'Veraval', 'Gujarat', 'Port code for Veraval is INVVA1'), "
                                        + "('INVSI1', 'Vansi-Borsi', 'Gujarat', 'Port code for Vansi-Borsi is INVSI1'), "
                                        + "('INVAD1', 'Vadinar', 'Gujarat', 'Port code for Vadinar is INVAD1'), "
                                        + "('INMUN1', 'Mundra', 'Gujarat', 'Port code for Mundra is INMUN1'), "
                                        + "('INMLI1', 'Maroli', 'Gujarat', 'Port code for Maroli is INMLI1'), "
                                        + "('INMHA1', 'Mahuva', 'Gujarat', 'Port code for Mahuva is INMHA1'), "
                                        + "('INMGR1', 'Mangrol', 'Gujarat', 'Port code for Mangrol is INMGR1'), "
                                        + "('INMDK1', 'Muldwarka', 'Gujarat', 'Port code for Muldwarka is INMDK1'), "
                                        + "('INMDA1', 'Magdalla', 'Gujarat', 'Port code for Magdalla is INMDA1'), "
                                        + "('INKOK1', 'Koka', 'Gujarat', 'Port code for Koka is INKOK1'), "
                                        + "('INJDA1', 'Jodia', 'Gujarat', 'Port code for Jodia is INJDA1'), "
                                        + "('INJAK1', 'Jakhau', 'Gujarat', 'Port code for Jakhau is INJAK1'), "
                                        + "('INGGA1', 'Gogha', 'Gujarat', 'Port code for Gogha is INGGA1'), "
                                        + "('INDAH1', 'Dahej', 'Gujarat', 'Port code for Dahej is INDAH1'), "
                                        + "('INBRH1', 'Broach', 'Gujarat', 'Port code for Broach is INBRH1'), "
                                        + "('INAKV6', 'Ankleshwar', 'Gujarat', 'Port code for Ankleshwar is INAKV6'), "
                                        + "('INCHN6', 'Vadodara – Chhani', 'Gujarat', 'Port code for Vadodara – Chhani is INCHN6'), "
                                        + "('INSAU6', 'Thar Dry Port – Ahemdabad ICD', 'Gujarat', 'Port code for Thar Dry Port – Ahemdabad ICD is INSAU6'), "
                                        + "('INUDN6', 'GHB-SEZ/SURAT', 'Gujarat', 'Port code for GHB-SEZ/SURAT is INUDN6'), "
                                        + "('INAJM6', 'Mundra Port SEZ', 'Gujarat', 'Port code for Mundra Port SEZ is INAJM6'), "
                                        + "('INSCH6', 'SAP-SEZ/SURAT', 'Gujarat', 'Port code for SAP-SEZ/SURAT is INSCH6'), "
                                        + "('INAPI6', 'AAP-SEZ/AHMEDABAD', 'Gujarat', 'Port code for AAP-SEZ/AHMEDABAD is INAPI6'), "
                                        + "('INGNG6', 'GIDC-SEZ/GANDHINAGAR', 'Gujarat', 'Port code for GIDC-SEZ/GANDHINAGAR is INGNG6'), "
                                        + "('INADG6', 'GIPL-SEZ/AHMEDABAD', 'Gujarat', 'Port code for GIPL-SEZ/AHMEDABAD is INADG6'), "
                                        + "('INADC6', 'CCIPL-SEZ/AHMEDABAD', 'Gujarat', 'Port code for CCIPL-SEZ/AHMEDABAD is INADC6'), "
                                        + "('INZIP6', 'ZIPL-SEZ/AHMEDABAD', 'Gujarat', 'Port code for ZIPL-SEZ/AHMEDABAD is INZIP6'), "
                                        + "('INGNS6', 'SREHPL-SEZ/GANDHINAGAR', 'Gujarat', 'Port code for SREHPL-SEZ/GANDHINAGAR is INGNS6'), "
                                        + "('INADM6', 'MRPL-SEZ/AHMEDABAD', 'Gujarat', 'Port code for MRPL-SEZ/AHMEDABAD is INADM6'), "
                                        + "('INADR6', 'CGRPL-SEZ/AHMEDABAD', 'Gujarat', 'Port code for CGRPL-SEZ/AHMEDABAD is INADR6'), "
                                        + "('INGNT6', 'TCS-SEZ/GANDHINAGAR', 'Gujarat', 'Port code for TCS-SEZ/GANDHINAGAR is INGNT6'), "
                                        + "('INBHS6', 'Sterling – SEZ / Bharuch', 'Gujarat', 'Port code for Sterling – SEZ / Bharuch is INBHS6'), "
                                        + "('IN VLN 6', 'NG REALTY- SEZ/Taluka Bavla Distt.', 'Gujarat', 'Port code for NG REALTY- SEZ/Taluka Bavla Distt. is IN VLN 6'), "
                                        + "('INBRS6', 'SAhE m&e Cd aLbTaD.d- SEZ /WAGHODIA', 'Gujarat', 'Port code for SAhE m&e Cd aLbTaD.d- SEZ /WAGHODIA is INBRS6'), "
                                        + "('IN BHC 6', 'Jubilant-Chemical-SEZ/Vilayat', 'Gujarat', 'Port code for Jubilant-Chemical-SEZ/Vilayat is IN BHC 6'), "
                                        + "('IN VLD 6', 'Dishman-Pharmaceutical-', 'Gujarat', 'Port code for Dishman-Pharmaceutical- is IN VLD 6'), "
                                        + "('IN HZR 6', 'Surat ICD', 'Gujarat', 'Port code for Surat ICD is IN HZR 6'), "
                                        + "('IN BRL 6', 'L and T ltd./SEZ/Vadodara', 'Gujarat', 'Port code for L and T ltd./SEZ/Vadodara is IN BRL 6'), "
                                        + "('IN KBC6', 'M/s Kribhco Infrastructure Ltd.', 'Gujarat', 'Port code for M/s Kribhco Infrastructure Ltd. is IN KBC6'), "
                                        + "('IN HZA1', 'HAZIRA PORT/SURAT', 'Gujarat', 'Port code for HAZIRA PORT/SURAT is IN HZA1'), "
                                        + "('INGNA6', 'APPL SEZ/Gandhinagar', 'Gujarat', 'Port code for APPL SEZ/Gandhinagar is INGNA6'), "
                                        + "('INGNC6', 'GIFT SEZ/Gandhinagar', 'Gujarat', 'Port code for GIFT SEZ/Gandhinagar is INGNC6'), "
                                        + "('INKBC6', 'KRIL ICD / HAZIRA', 'Gujarat', 'Port code for KRIL ICD / HAZIRA is INKBC6'), "
                                        + "('INGAO6', 'OPGS SEZ / Gandhidham', 'Gujarat', 'Port code for OPGS SEZ / Gandhidham is INGAO6'), "
                                        + "('INBDM6', 'PANCHI GUJARAN, Sonepat ICD', 'Haryana', 'Port code for PANCHI GUJARAN, Sonepat ICD is INBDM6'), "
                                        + "('INGHR6', 'Garhi Harsaru – Gurgaon ICD', 'Haryana', 'Port code for Garhi Harsaru – Gurgaon ICD is INGHR6'), "
                                        + "('INREA6', 'Rewari', 'Haryana', 'Port code for Rewari is INREA6'), "
                                        + "('INPTL6', 'Patli ICD', 'Haryana', 'Port code for Patli ICD is INPTL6'), "
                                        + "('INNUR6', 'Kundli', 'Haryana', 'Port code for Kundli is INNUR6'), "
                                        + "('INPNP6', 'Babarpur', 'Haryana', 'Port code for Babarpur is INPNP6'), "
                                        + "('INFBD6', 'Faridabad', 'Haryana', 'Port code for Faridabad is INFBD6'), "
                                        + "('INBVC6', 'CONCOR-ICD/BALLABHGARH', 'Haryana', 'Port code for CONCOR-ICD/BALLABHGARH is INBVC6'), "
                                        + "('IN BFR 6', 'Piyala/Ballabhgarh ICD', 'Haryana', 'Port code for Piyala/Ballabhgarh ICD is IN BFR 6'), "
                                        + "('INCDD6', 'DCA-I SEZ/CHANDIGARH', 'Haryana', 'Port code for DCA-I SEZ/CHANDIGARH is INCDD6'), "
                                        + "('INCDC6', 'DCA-II SEZ/CHANDIGARH', 'Haryana', 'Port code for DCA-II SEZ/CHANDIGARH is INCDC6'), "
                                        + "('INPKR6', 'KRIL ICD/PALI', 'Haryana', 'Port code for KRIL ICD/PALI is INPKR6'), "
                                        + "('INNGSB', 'Village Namgaya Shipkila', 'Himachal Pradesh', 'Port code for Village Namgaya Shipkila is INNGSB'), "
                                        + "('INSXR4', 'Srinagar', 'Jammu & Kashmir', 'Port code for Srinagar is INSXR4'), "
                                        + "('INBBM6', 'Bari Brahma', 'Jammu Kashmir', 'Port code for Bari Brahma is INBBM6'), "
                                        + "('INIXW6', 'Jamshedpur (ICD)', 'Jharkhand', 'Port code for Jamshedpur (ICD) is INIXW6'), "
                                        + "('INTAT6', 'Jamshedpur (ICD)', 'Jharkhand', 'Port code for Jamshedpur (ICD) is INTAT6'), "
                                        + "('INBLR4', 'Banglore Air Cargo', 'Karnataka', 'Port code for Banglore Air Cargo is INBLR4'), "
                                        + "('INBLR5', 'Bangalore', 'Karnataka', 'Port code for Bangalore is INBLR5'), "
                                        + "('INDRU6', 'Belgaum – Desur', 'Karnataka', 'Port code for Belgaum – Desur is INDRU6'), "
                                        + "('INCDP1', 'Coondapur (Ganguly)', 'Karnataka', 'Port code for Coondapur (Ganguly) is INCDP1'), "
                                        + "('INPDD1', 'Padubidri Minor Port', 'Karnataka', 'Port code for Padubidri Minor Port is INPDD1'), "
                                        + "('INKRW1', 'Karwar(including Sardeshivagad)', 'Karnataka', 'Port code for Karwar(including Sardeshivagad) is INKRW1'), "
                                        + "('INHWR1', 'Honawar', 'Karnataka', 'Port code for Honawar is INHWR1'), "
                                        + "('INHGT1', 'Hangarkatta', 'Karnataka', 'Port code for Hangarkatta is INHGT1'), "
                                        + "('INBTK1', 'Bhatkal', 'Karnataka', 'Port code for Bhatkal is INBTK1'), "
                                        + "('INBKR1', 'Belekeri', 'Karnataka', 'Port code for Belekeri is INBKR1'), "
                                        + "('INBDR1', 'Baindur', 'Karnataka', 'Port code for Baindur is INBDR1'), "
                                        + "('INNML1', 'Mangalore Sea', 'Karnataka', 'Port code for Mangalore Sea is INNML1'), "
                                        + "('INBGQ6', 'Quest SEZ Belgaum', 'Karnataka', 'Port code for Quest SEZ Belgaum is INBGQ6'), "
                                        + "('INMAQ6', 'Mangalore SEZ', 'Karnataka', 'Port code for Mangalore SEZ is INMAQ6'), "
                                        + "('INUDI6', 'Synefra SEZ / Udipi', 'Karnataka', 'Port code for Synefra SEZ / Udipi is INUDI6'), "
                                        + "('INBNC6', 'KBITS SEZ / Bangalore', 'Karnataka', 'Port code for KBITS SEZ / Bangalore is INBNC6'), "
                                        + "('INHSP6', 'KIADBP SEZ / Hassan', 'Karnataka', 'Port code for KIADBP SEZ / Hassan is INHSP6'), "
                                        + "('INHSF6', 'KIADBFP SEZ / Hassan', 'Karnataka', 'Port code for KIADBFP SEZ / Hassan is INHSF6'), "
                                        + "('INHST6', 'KIADBT SEZ / Hassan', 'Karnataka', 'Port code for KIADBT SEZ / Hassan is INHST6'), "
                                        + "('INSBC6', 'Biocon SEZ / Bangalore', 'Karnataka', 'Port code for Biocon SEZ / Bangalore is INSBC6'), "
                                        + "('INBLK1', 'Belekeri', 'Karnataka', 'Port code for Belekeri is INBLK1'), "
                                        + "('INCOO1', 'Coondapur (Ganguly)', 'Karnataka', 'Port code for Coondapur (Ganguly) is INCOO1'), "
                                        + "('INMAL1', 'Malpe', 'Karnataka', 'Port code for Malpe is INMAL1'), "
                                        + "('INHAS6', 'Hassan (EPZ/SEZ)', 'Karnataka', 'Port code for Hassan (EPZ/SEZ) is INHAS6'), "
                                        + "('INWFD6', 'Bangalore', 'Karnataka', 'Port code for Bangalore is INWFD6'), "
                                        + "('INTRI1', 'Tadri', 'Karnataka', 'Port code for Tadri is INTRI1'), "
                                        + "('INIXE1', 'Mangalore', 'Karnataka', 'Port code for Mangalore is INIXE1'), "
                                        + "('INTRV4', 'Trivendrun Air Cargo', 'Kerala', 'Port code for Trivendrun Air Cargo is INTRV4'), "
                                        + "('INANG1', 'Anijengo', 'Kerala', 'Port code for Anijengo is INANG1'), "
                                        + "('INBDG1', 'Badagara', 'Kerala', 'Port code for Badagara is INBDG1'), "
                                        + "('INKAL1', 'Kallai', 'Kerala', 'Port code for Kallai is INKAL1'), "
                                        + "('INKSG1', 'Kasargod', 'Kerala', 'Port code for Kasargod is INKSG1'), "
                                        + "('INKVL1', 'Kovalam', 'Kerala', 'Port code for Kovalam is INKVL1'), "
                                        + "('INMHE1', 'Mahe', 'Kerala', 'Port code for Mahe is INMHE1'), "
                                        + "('INPNN1', 'Ponnani', 'Kerala', 'Port code for Ponnani is INPNN1'), "
                                        + "('INCCT6', 'KINFRAFP SEZ / Kozhikkode', 'Kerala', 'Port code for KINFRAFP SEZ / Kozhikkode is INCCT6'), "
                                        + "('INTVC6', 'KINFRAA SEZ / Thiruvananthapuram', 'Kerala', 'Port code for KINFRAA SEZ / Thiruvananthapuram is INTVC6'), "
                                        + "('INERV6', 'Vallarpadom SEZ / Ernakulam', 'Kerala', 'Port code for Vallarpadom SEZ / Ernakulam is INERV6'), "
                                        + "('INERP6', 'Puthuvypeen SEZ / Ernakulam', 'Kerala', 'Port code for Puthuvypeen SEZ / Ernakulam is INERP6'), "
                                        + "('INRKG1', 'Rajakkamangalam', 'Kerala', 'Port code for Rajakkamangalam is INRKG1'), "
                                        + "('INMLP1', 'Mallipuram', 'Kerala', 'Port code for Mallipuram is INMLP1'), "
                                        + "('INLPR1', 'Leapuram', 'Kerala', 'Port code for Leapuram is INLPR1'), "
                                        + "('INKDP1', 'Kondiapetnam', 'Kerala', 'Port code for Kondiapetnam is INKDP1'), "
                                        + "('INKND1', 'Kankudy', 'Kerala', 'Port code for Kankudy is INKND1'), "
                                        + "('INCNN1', 'Cannanore', 'Kerala', 'Port code for Cannanore is INCNN1'), "
                                        + "('INCOK1', 'Cochin Sea', 'Kerala', 'Port code for Cochin Sea is INCOK1'), "
                                        + "('INALF1', 'Allepey', 'Kerala', 'Port code for Allepey is INALF1'), "
                                        + "('INCOK6', 'Cochin (EPZ/SEZ)', 'Kerala', 'Port code for Cochin (EPZ/SEZ) is INCOK6'), "
                                        + "('INARR6', 'Aroor', 'Kerala', 'Port code for Aroor is INARR6'), "
                                        + "('INCCJ4', 'Karipur(Calicut)', 'Kerala', 'Port code for Karipur(Calicut) is INCCJ4'), "
                                        + "('INMCI1', 'Minicoy Island', 'Kerala', 'Port code for Minicoy Island is INMCI1'), "
                                        + "('INTEL1', 'Tellichery', 'Kerala', 'Port code for Tellichery is INTEL1'), "
                                        + "('INVZJ1', 'Vazhinjam', 'Kerala', 'Port code for Vazhinjam is INVZJ1'), "
                                        + "('INCOK4', 'Cochin', 'Kerala', 'Port code for Cochin is INCOK4'), "
                                        + "('INNEE1', 'Neendakara', 'Kerala', 'Port code for Neendakara is INNEE1'), "
                                        + "('INCCJ1', 'C.H. Kozikode', 'Kerala', 'Port code for C.H. Kozikode is INCCJ1'), "
                                        + "('INAZK1', 'Azhikkal', 'Kerala', 'Port code for Azhikkal is INAZK1'), "
                                        + "('INKYM6', 'Kottayam (10.11.09)', 'Kerala', 'Port code for Kottayam (10.11.09) is INKYM6'), "
                                        + "('IN TCR 6', 'Thrissur ICD', 'Kerala', 'Port code for Thrissur ICD is IN TCR 6'), "
                                        + "('INAGI1', 'Agatti Island', 'Lakshadweep', 'Port code for Agatti Island is INAGI1'), "
                                        + "('INKTI1', 'Kiltan Island', 'Lakshadweep', 'Port code for Kiltan Island is INKTI1'), "
                                        + "('INADI1', 'Androth Island', 'Lakshadweep', 'Port code for Androth Island is INADI1'), "
                                        + "('INBTR1', 'Bitra Island', 'Lakshadweep', 'Port code for Bitra Island is INBTR1'), "
                                        + "('INCTI1', 'Chettat Island', 'Lakshadweep', 'Port code for Chettat Island is INCTI1'), "
                                        + "('INKVT1', 'Kavaratti Island', 'Lakshadweep', 'Port code for Kavaratti Island is INKVT1'), "
                                        + "('INKDI1', 'Kadmat lsland', 'Lakshadweep', 'Port code for Kadmat lsland is INKDI1'), "
                                        + "('INAMI1', 'Amini IsTand', 'Lakshadweep', 'Port code for Amini IsTand is INAMI1'), "
                                        + "('INMPR6', 'Malanpur ICD', 'Madhya Pradesh', 'Port code for Malanpur ICD is INMPR6'), "
                                        + "('INKHD6', 'Kheda -Dhar ICD', 'Madhya Pradesh', 'Port code for Kheda -Dhar ICD is INKHD6'), "
                                        + "('INDHA6', 'Indore-Dhannad', 'Madhya Pradesh', 'Port code for Indore-Dhannad is INDHA6'), "
                                        + "('INMDD6', 'Mandideep', 'Madhya Pradesh', 'Port code for Mandideep is INMDD6'), "
                                        + "('INIDR4', 'Indore', 'Madhya Pradesh', 'Port code for Indore is INIDR4'), "
                                        + "('INGWL6', 'Malanpur(Gwalior)', 'Madhya Pradesh', 'Port code for Malanpur(Gwalior) is INGWL6'), "
                                        + "('ININD6', 'Pithampur', 'Madhya Pradesh', 'Port code for Pithampur is ININD6'), "
                                        + "('INIDR6', 'Indore (EPZ/SEZ)', 'Madhya Pradesh', 'Port code for Indore (EPZ/SEZ) is INIDR6'), "
                                        + "('INRTM6', 'RATLAM(CONCOR)', 'Madhya Pradesh', 'Port code for RATLAM(CONCOR) is INRTM6'), "
                                        + "('ININB6', 'MPAKVN SEZ/Indore', 'Madhya Pradesh', 'Port code for MPAKVN SEZ/Indore is ININB6'), "
                                        + "('ININI6', 'IIPL SEZ / Indore', 'Madhya Pradesh', 'Port code for IIPL SEZ / Indore is ININI6'), "
                                        + "('ININN6', 'Infosys SEZ / Indore', 'Madhya Pradesh', 'Port code for Infosys SEZ / Indore is ININN6'), "
                                        + "('ININT6', 'TCS SEZ / Indore', 'Madhya Pradesh', 'Port code for TCS SEZ / Indore is ININT6'), "
                                        + "('INACH1', 'Achra', 'Maharashtra', 'Port code for Achra is INACH1'), "
                                        + "('INBOM4', 'Bombay Air Cargo', 'Maharashtra', 'Port code for Bombay Air Cargo is INBOM4'), "
                                        + "('INNSA1', 'Nhava Sheva Sea', 'Maharashtra', 'Port code for Nhava Sheva Sea is INNSA1'), "
                                        + "('INVYD1', 'Vijaydurg', 'Maharashtra', 'Port code for Vijaydurg is INVYD1'), "
                                        + "('INVNG1', 'Vengurla', 'Maharashtra', 'Port code for Vengurla is INVNG1'), "
                                        + "('INVSV1', 'Varsava', 'Maharashtra', 'Port code for Varsava is INVSV1'), "
                                        + "('INVRD1', 'Varavda', 'Maharashtra', 'Port code for Varavda is INVRD1'), "
                                        + "('INUTN1', 'Uttan', 'Maharashtra', 'Port code for Uttan is INUTN1'), "
                                        + "('INULW1', 'Ulwa', 'Maharashtra', 'Port code for Ulwa is INULW1'), "
                                        + "('INTMP1', 'Trombay', 'Maharashtra', 'Port code for Trombay is INTMP1'), "
                                        + "('INTNA1', 'Thana', 'Maharashtra', 'Port code for Thana is INTNA1'), "
                                        + "('INTHL1', 'Thal', 'Maharashtra', 'Port code for Thal is INTHL1')");
                                // Continues the list in a second statement, reached only after the
                                // first INSERT returns. If this one throws, the rows from the
                                // first statement remain in the table.
                                dao.executeRaw("INSERT INTO gst_port_codes (port_code, port_name, state_name, port_code_details) VALUES "
                                        + "('INTRP1', 'Tarapur', 'Maharashtra', 'Port code for Tarapur is INTRP1'), "
                                        + "('INDEG1', 'Deogad', 'Maharashtra', 'Port code for Deogad is INDEG1'), "
                                        + "('INDLB6', 'Daulatabad ICD', 'Maharashtra', 'Port code for Daulatabad ICD is INDLB6'), "
                                        + "('INDTW1', 'Dantiwara', 'Maharashtra', 'Port code for Dantiwara is INDTW1'), "
                                        + "('INDHN1', 'Dahanu', 'Maharashtra', 'Port code for Dahanu is INDHN1'), "
                                        + "('INBRY1', 'Borya', 'Maharashtra', 'Port code for Borya is INBRY1'), "
                                        + "('INBRM1', 'Borlai – Mandla', 'Maharashtra', 'Port code for Borlai – Mandla is INBRM1'), "
                                        + "('INBSL6', 'Bhusaval ICD', 'Maharashtra', 'Port code for Bhusaval ICD is INBSL6'), "
                                        + "('INBWN1', 'Bhiwandi', 'Maharashtra', 'Port code for Bhiwandi is INBWN1'), "
                                        + "('INBLP1', 'Belapur', 'Maharashtra', 'Port code for Belapur is INBLP1'), "
                                        + "('INKRP1', 'Kiranpani', 'Maharashtra', 'Port code for Kiranpani is INKRP1'), "
                                        + "('INKIW1', 'Kelwa', 'Maharashtra', 'Port code for Kelwa is INKIW1'), "
                                        + "('INKSH1', 'Kelshi', 'Maharashtra', 'Port code for Kelshi is INKSH1'), "
                                        + "('INKRN1', 'Karanja', 'Maharashtra', 'Port code for Karanja is INKRN1'), "
                                        + "('INKLY1', 'Kalyan', 'Maharashtra', 'Port code for Kalyan is INKLY1'), "
                                        + "('INJTP1', 'Jaitapur', 'Maharashtra', 'Port code for Jaitapur is INJTP1'), "
                                        + "('INJGD1', 'Jaigad', 'Maharashtra', 'Port code for Jaigad is INJGD1'), "
                                        + "('INHRN1', 'Harnai', 'Maharashtra', 'Port code for Harnai is INHRN1'), "
                                        + "('INDIG1', 'Dighi Port', 'Maharashtra', 'Port code for Dighi Port is INDIG1'), "
                                        + "('INJNR4', 'Nashik-Janori ACC', 'Maharashtra', 'Port code for Nashik-Janori ACC is INJNR4'), "
                                        + "('INJNR6', 'Nashik-Janori ICD', 'Maharashtra', 'Port code for Nashik-Janori ICD is INJNR6'), "
                                        + "('INTLG6', 'Pune-Talegoan ICD', 'Maharashtra', 'Port code for Pune-Talegoan ICD is INTLG6'), "
                                        + "('INMWA6', 'ICD Maliwada', 'Maharashtra', 'Port code for ICD Maliwada is INMWA6'), "
                                        + "('INPVL6', 'Panvel', 'Maharashtra', 'Port code for Panvel is INPVL6'), "
                                        + "('INSWD1', 'Shriwardhan', 'Maharashtra', 'Port code for Shriwardhan is INSWD1'), "
                                        + "('INSTP1', 'Satpati', 'Maharashtra', 'Port code for Satpati is INSTP1'), "
                                        + "('INRJR1', 'Rajpuri', 'Maharashtra', 'Port code for Rajpuri is INRJR1'), "
                                        + "('INPRG1', 'Purangad', 'Maharashtra', 'Port code for Purangad is INPRG1'), "
                                        + "('INPSH1', 'Palshet', 'Maharashtra', 'Port code for Palshet is INPSH1'), "
                                        + "('INNVT1', 'Nivti', 'Maharashtra', 'Port code for Nivti is INNVT1'), "
                                        + "('INNWP1', 'Newapur', 'Maharashtra', 'Port code for Newapur is INNWP1'), "
                                        + "('INNDG1', 'Nandgaon', 'Maharashtra', 'Port code for Nandgaon is INNDG1'), "
                                        + "('INMRD1', 'Murad', 'Maharashtra', 'Port code for Murad is INMRD1'), "
                                        + "('INGRD6', 'Mumbai DP-II', 'Maharashtra', 'Port code for Mumbai DP-II is INGRD6'), "
                                        + "('INGRR6', 'Mumbai -DP-I', 'Maharashtra', 'Port code for Mumbai -DP-I is INGRR6'), "
                                        + "('INMRA1', 'Mora', 'Maharashtra', 'Port code for Mora is INMRA1'), "
                                        + "('INMRJ6', 'Miraj', 'Maharashtra', 'Port code for Miraj is INMRJ6'), "
                                        + "('INMNR1', 'Manori', 'Maharashtra', 'Port code for Manori is INMNR1'), "
                                        + "('INMNW1', 'Mandwa', 'Maharashtra', 'Port code for Mandwa is INMNW1'), "
                                        + "('INMLW1', 'Malwan', 'Maharashtra', 'Port code for Malwan is INMLW1'), "
                                        + "('INKMB1', 'Kumbharu', 'Maharashtra', 'Port code for Kumbharu is INKMB1'), "
                                        + "('INBSN1', 'Bassein', 'Maharashtra', 'Port code for Bassein is INBSN1'), "
                                        + "('INBKT1', 'Bankot', 'Maharashtra', 'Port code for Bankot is INBKT1'), "
                                        + "('INBND1', 'Bandra', 'Maharashtra', 'Port code for Bandra is INBND1'), "
                                        + "('INANL1', 'Arnala', 'Maharashtra', 'Port code for Arnala is INANL1'), "
                                        + "('INABG1', 'Alibag', 'Maharashtra', 'Port code for Alibag is INABG1'), "
                                        + "('INBOM1', 'Bombay Sea', 'Maharashtra', 'Port code for Bombay Sea is INBOM1'), "
                                        + "('INDHP1', 'Dabhol Port', 'Maharashtra', 'Port code for Dabhol Port is INDHP1'), "
                                        + "('INRED1', 'Redi', 'Maharashtra', 'Port code for Redi is INRED1'), "
                                        + "('INKHP6', 'Khopta (EPZ/SEZ)', 'Maharashtra', 'Port code for Khopta (EPZ/SEZ) is INKHP6'), "
                                        + "('INBOM6', 'Mumbai (EPZ/SEZ)', 'Maharashtra', 'Port code for Mumbai (EPZ/SEZ) is INBOM6'), "
                                        + "('INCCH6', 'Chinchwad ( ICD)', 'Maharashtra', 'Port code for Chinchwad ( ICD) is INCCH6'), "
                                        + "('INWAL6', 'Waluj(Aurangabad)', 'Maharashtra', 'Port code for Waluj(Aurangabad) is INWAL6'), "
                                        + "('INPMP6', 'Pimpri', 'Maharashtra', 'Port code for Pimpri is INPMP6'), "
                                        + "('INNSK6', 'Nasik', 'Maharashtra', 'Port code for Nasik is INNSK6'), "
                                        + "('INNGP6', 'Nagpur', 'Maharashtra', 'Port code for Nagpur is INNGP6'), "
                                        + "('INMUL6', 'Mulund', 'Maharashtra', 'Port code for Mulund is INMUL6'), "
                                        + "('INJAL6', 'Jalgaon', 'Maharashtra', 'Port code for Jalgaon is INJAL6'), "
                                        + "('INDIG6', 'Dighi(Pune)', 'Maharashtra', 'Port code for Dighi(Pune) is INDIG6'), "
                                        + "('INNAG4', 'Nagpur', 'Maharashtra', 'Port code for Nagpur is INNAG4'), "
                                        + "('INPNQ4', 'Pune', 'Maharashtra', 'Port code for Pune is INPNQ4'), "
                                        + "('INDHU1', 'Dahanu', 'Maharashtra', 'Port code for Dahanu is INDHU1'), "
                                        + "('INRVD1', 'Revdanda', 'Maharashtra', 'Port code for Revdanda is INRVD1'), "
                                        + "('INRTC1', 'Ratnagiri', 'Maharashtra', 'Port code for Ratnagiri is INRTC1'), "
                                        + "('INRNR1', 'Ranpar', 'Maharashtra', 'Port code for Ranpar is INRNR1'), "
                                        + "('INPNV6', 'ARSHIYA-SEZ/PANVEL', 'Maharashtra', 'Port code for ARSHIYA-SEZ/PANVEL is INPNV6'), "
                                        + "('INDMT1', 'Dharamtar', 'Maharashtra', 'Port code for Dharamtar is INDMT1'), "
                                        + "('INBAP6', 'MultiService-SEZ', 'Maharashtra', 'Port code for MultiService-SEZ is INBAP6'), "
                                        + "('INKLM6', 'Multi Service-SEZ Kalambolli', 'Maharashtra', 'Port code for Multi Service-SEZ Kalambolli is INKLM6'), "
                                        + "('INBAU6', 'IT/ITES-A-SEZ/Ulwe', 'Maharashtra', 'Port code for IT/ITES-A-SEZ/Ulwe is INBAU6'), "
                                        + "('INBAI6', 'IT/ITES-B-SEZ/Ulwe', 'Maharashtra', 'Port code for IT/ITES-B-SEZ/Ulwe is INBAI6'), "
                                        + "('INBAG6', 'Gem & Jewellery-SEZ/Ulwe(Distt.', 'Maharashtra', 'Port code for Gem & Jewellery-SEZ/Ulwe(Distt. is INBAG6'), "
                                        + "('INBAM6', 'Multi Service-SEZ/Ulwe(Distt. Raigad)', 'Maharashtra', 'Port code for Multi Service-SEZ/Ulwe(Distt. Raigad) is INBAM6'), "
                                        + "('IN BAT 6', 'IT/ITES-C SEZ/Ulwe', 'Maharashtra', 'Port code for IT/ITES-C SEZ/Ulwe is IN BAT 6'), "
                                        + "('AIN PNQ 6', 'Hadapsar, SEZ, Pune', 'Maharashtra', 'Port code for Hadapsar, SEZ, Pune is AIN PNQ 6'), "
                                        + "('INMUC6', 'SUNSTREAM CITY PVT.', 'Maharashtra', 'Port code for SUNSTREAM CITY PVT. is INMUC6'), "
                                        + "('INPSI6', 'SYNTEL INTERNATIONAL', 'Maharashtra', 'Port code for SYNTEL INTERNATIONAL is INPSI6'), "
                                        + "('INPMT6', 'MAGARPATTA TOWNSHIP', 'Maharashtra', 'Port code for MAGARPATTA TOWNSHIP is INPMT6'), "
                                        + "('INPIT6', 'INFOSYS TECHNOLOGIES', 'Maharashtra', 'Port code for INFOSYS TECHNOLOGIES is INPIT6'), "
                                        + "('INPEK6', 'EON KHARADI INFRASTRUCTURE', 'Maharashtra', 'Port code for EON KHARADI INFRASTRUCTURE is INPEK6'), "
                                        + "('INKRM6', 'Maharashtra Airport', 'Maharashtra', 'Port code for Maharashtra Airport is INKRM6'), "
                                        + "('INAIR6', 'Serene Properties Private Limited', 'Maharashtra', 'Port code for Serene Properties Private Limited is INAIR6'), "
                                        + "('INVKH6', 'HNB SEZ/ MUMBAI', 'Maharashtra', 'Port code for HNB SEZ/ MUMBAI is INVKH6'), "
                                        + "('INCHJ6', 'WWIL ICD/ WARDHA', 'Maharashtra', 'Port code for WWIL ICD/ WARDHA is INCHJ6'), "
                                        + "('INDPC4', 'PCCCC, Bandra- Kurla Complex,', 'Maharashtra', 'Port code for PCCCC, Bandra- Kurla Complex, is INDPC4'), "
                                        + "('INBNG6', 'MMAuHmAbGaAiONICD/THAN', 'Maharashtra', 'Port code for MMAuHmAbGaAiONICD/THAN is INBNG6'), "
                                        + "('INAIG6', 'GEPL SEZ/Thane', 'Maharashtra', 'Port code for GEPL SEZ/Thane is INAIG6'), "
                                        + "('INAWM6', 'MIDC SEZ/AURANGABAD (Maharashtra', 'Maharashtra', 'Port code for MIDC SEZ/AURANGABAD (Maharashtra is INAWM6'), "
                                        + "('INDID6', 'MIDC SEZ/NANDED', 'Maharashtra', 'Port code for MIDC SEZ/NANDED is INDID6'), "
                                        + "('INPUM6', 'MIDC SEZ/PUNE', 'Maharashtra', 'Port code for MIDC SEZ/PUNE is INPUM6'), "
                                        + "('INKLE6', 'MIDC SEZ / RAIGAD', 'Maharashtra', 'Port code for MIDC SEZ / RAIGAD is INKLE6'), "
                                        + "('INSTU6', 'MIDC SEZ / KESURDE', 'Maharashtra', 'Port code for MIDC SEZ / KESURDE is INSTU6'), "
                                        + "('INNKI6', 'IIIL SEZ / SINNAR', 'Maharashtra', 'Port code for IIIL SEZ / SINNAR is INNKI6'), "
                                        + "('INSTM6', 'MIDC PHALTAN SEZ / SATARA', 'Maharashtra', 'Port code for MIDC PHALTAN SEZ / SATARA is INSTM6'), "
                                        + "('INPNU6', 'MSFPL SEZ / PUNE', 'Maharashtra', 'Port code for MSFPL SEZ / PUNE is INPNU6'), "
                                        + "('INAWW6', 'WIDL SEZ / AURANGABAD', 'Maharashtra', 'Port code for WIDL SEZ / AURANGABAD is INAWW6'), "
                                        + "('INWRR6', 'WPCL CHANDRAPUR', 'Maharashtra', 'Port code for WPCL CHANDRAPUR is INWRR6'), "
                                        + "('INCCW6', 'WIPRO / PUNE', 'Maharashtra', 'Port code for WIPRO / PUNE is INCCW6'), "
                                        + "('INTGN6', 'KEIPL / PUNE', 'Maharashtra', 'Port code for KEIPL / PUNE is INTGN6'), "
                                        + "('INPUN6', 'KBTV / PUNE', 'Maharashtra', 'Port code for KBTV / PUNE is INPUN6'), "
                                        + "('INPNE6', 'NTPL / PUNE', 'Maharashtra', 'Port code for NTPL / PUNE is INPNE6'), "
                                        + "('INCCQ6', 'QBP / PUNE', 'Maharashtra', 'Port code for QBP / PUNE is INCCQ6'), "
                                        + "('INMREB', 'Moreh', 'Manipur', 'Port code for Moreh is INMREB'), "
                                        + "('INIMF4', 'Imphal', 'Manipur', 'Port code for Imphal is INIMF4'), "
                                        + "('INBGMB', 'Baghmara', 'Meghalaya', 'Port code for Baghmara is INBGMB'), "
                                        + "('INBRAB', 'Barsora', 'Meghalaya', 'Port code for Barsora is INBRAB'), "
                                        + "('INSBZB', 'Shella Bazar', 'Meghalaya', 'Port code for Shella Bazar is INSBZB'), "
                                        + "('INRGUB', 'Ryngku', 'Meghalaya', 'Port code for Ryngku is INRGUB'), "
                                        + "('INMGHB', 'Mahendraganj', 'Meghalaya', 'Port code for Mahendraganj is INMGHB'), "
                                        + "('INGHPB', 'Ghasuapara', 'Meghalaya', 'Port code for Ghasuapara is INGHPB'), "
                                        + "('INDWKB', 'Dawki', 'Meghalaya', 'Port code for Dawki is INDWKB'), "
                                        + "('INDLUB', 'Dalu', 'Meghalaya', 'Port code for Dalu is INDLUB'), "
                                        + "('INBOLB', 'Bolanganj', 'Meghalaya', 'Port code for Bolanganj is INBOLB'), "
                                        + "('INBLTB', 'Balet', 'Meghalaya', 'Port code for Balet is INBLTB'), "
                                        + "('INCHPB', 'Champai', 'Mizoram', 'Port code for Champai is INCHPB'), "
                                        + "('INDMRB', 'Demagir', 'Nagaland', 'Port code for Demagir is INDMRB'), "
                                        + "('INBBP1', 'Bahabal Pur', 'Orissa', 'Port code for Bahabal Pur is INBBP1'), "
                                        + "('INPRT1', 'Paradeep', 'Orissa', 'Port code for Paradeep is INPRT1'), "
                                        + "('INBBI4', 'Bhubaneswar', 'Orissa', 'Port code for Bhubaneswar is INBBI4'), "
                                        + "('INGPR1', 'Gopalpur', 'Orissa', 'Port code for Gopalpur is INGPR1'), "
                                        + "('INSKD6', 'Kalinganagar', 'Orissa', 'Port code for Kalinganagar is INSKD6'), "
                                        + "('INBBS6', 'OIIDC SEZ/Bhubneshwar', 'Orissa', 'Port code for OIIDC SEZ/Bhubneshwar is INBBS6'), "
                                        + "('INCAS6', 'SAPL SEZ / Ganjam', 'Orissa', 'Port code for SAPL SEZ / Ganjam is INCAS6'), "
                                        + "('INKRK1', 'Karaikal', 'Pondicherry', 'Port code for Karaikal is INKRK1'), "
                                        + "('INPNY1', 'Pondicherry', 'Pondicherry', 'Port code for Pondicherry is INPNY1'), "
                                        + "('INPNY6', 'Pondicherry ICD', 'Pondicherry', 'Port code for Pondicherry ICD is INPNY6'), "
                                        + "('INLUD6', 'Ludhiana', 'Punjab', 'Port code for Ludhiana is INLUD6'), "
                                        + "('INASR2', 'Amritsar Railway Station', 'Punjab', 'Port code for Amritsar Railway Station is INASR2'), "
                                        + "('INATT2', 'Attari Railway Station', 'Punjab', 'Port code for Attari Railway Station is INATT2'), "
                                        + "('INATRB', 'Attari Road', 'Punjab', 'Port code for Attari Road is INATRB'), "
                                        + "('INDPR6', 'DAPPER', 'Punjab', 'Port code for DAPPER is INDPR6'), "
                                        + "('INATQ4', 'Rajasansi(Amritsar)', 'Punjab', 'Port code for Rajasansi(Amritsar) is INATQ4'), "
                                        + "('INJUC6', 'Jalandhar', 'Punjab', 'Port code for Jalandhar is INJUC6'), "
                                        + "('INLDH6', 'Ludhiana', 'Punjab', 'Port code for Ludhiana is INLDH6'), "
                                        + "('INASR6', 'Amritsar', 'Punjab', 'Port code for Amritsar is INASR6'), "
                                        + "('INBTI6', 'Bhatinda', 'Punjab', 'Port code for Bhatinda is INBTI6'), "
                                        + "('INJAI6', 'Jaipur ICD', 'Rajasthan', 'Port code for Jaipur ICD is INJAI6'), "
                                        + "('INTHA6', 'Thar Dry Port – Jodhpur ICD', 'Rajasthan', 'Port code for Thar Dry Port – Jodhpur ICD is INTHA6'), "
                                        + "('INMNB2', 'Munabao Railway Station', 'Rajasthan', 'Port code for Munabao Railway Station is INMNB2'), "
                                        + "('INKKU6', 'Kanakpura – Jaipur ICD', 'Rajasthan', 'Port code for Kanakpura – Jaipur ICD is INKKU6'), "
                                        + "('INBRN6', 'Jodhpur- Boranda (EPZ/SEZ)', 'Rajasthan', 'Port code for Jodhpur- Boranda (EPZ/SEZ) is INBRN6'), "
                                        + "('INJAI5', 'Jaipur', 'Rajasthan', 'Port code for Jaipur is INJAI5'), "
                                        + "('INJSZ6', 'Jaipur – Sitapur (EPZ/SEZ)', 'Rajasthan', 'Port code for Jaipur – Sitapur (EPZ/SEZ) is INJSZ6'), "
                                        + "('INBGK6', 'Bhagat ki Kothi – Jodhpur ICD', 'Rajasthan', 'Port code for Bhagat ki Kothi – Jodhpur ICD is INBGK6'), "
                                        + "('INBMR2', 'Barmer Railway Station', 'Rajasthan', 'Port code for Barmer Railway Station is INBMR2'), "
                                        + "('INJAI4', 'Jaipur', 'Rajasthan', 'Port code for Jaipur is INJAI4'), "
                                        + "('INBHL6', 'Bhilwara', 'Rajasthan', 'Port code for Bhilwara is INBHL6'), "
                                        + "('INJUX6', 'Jodhpur', 'Rajasthan', 'Port code for Jodhpur is INJUX6'), "
                                        + "('INUDZ6', 'Udaipur', 'Rajasthan', 'Port code for Udaipur is INUDZ6'), "
                                        + "('INKTT6', 'Kota', 'Rajasthan', 'Port code for Kota is INKTT6'), "
                                        + "('INBWD6', 'Bhiwadi', 'Rajasthan', 'Port code for Bhiwadi is INBWD6'), "
                                        + "('INCHMB', 'Chamurchi', 'Sikkim', 'Port code for Chamurchi is INCHMB'), "
                                        + "('INAJJ6', 'Arakkonam – Melpakkam – Chennai', 'Tamil Nadu', 'Port code for Arakkonam – Melpakkam – Chennai is INAJJ6'), "
                                        + "('INIXM6', 'Madurai ICD', 'Tamil Nadu', 'Port code for Madurai ICD is INIXM6'), "
                                        + "('INCHE6', 'Tiruppur – Chettipalayam CFS', 'Tamil Nadu', 'Port code for Tiruppur – Chettipalayam CFS is INCHE6'), "
                                        + "('INKAR6', 'KARUR', 'Tamil Nadu', 'Port code for KARUR is INKAR6'), "
                                        + "('INIGU6', 'Coimbatore – Irugur ICD', 'Tamil Nadu', 'Port code for Coimbatore – Irugur ICD is INIGU6'), "
                                        + "('INMAA6', 'Chennai (EPZ/SEZ)', 'Tamil Nadu', 'Port code for Chennai (EPZ/SEZ) is INMAA6'), "
                                        + "('INMAA4', 'Chennai Air Cargo', 'Tamil Nadu', 'Port code for Chennai Air Cargo is INMAA4'), "
                                        + "('INTUT1', 'Tuticorin Sea', 'Tamil Nadu', 'Port code for Tuticorin Sea is INTUT1'), "
                                        + "('INTUT6', 'Tuticorin ICD', 'Tamil Nadu', 'Port code for Tuticorin ICD is INTUT6'), "
                                        + "('INMAA1', 'Chennai Sea', 'Tamil Nadu', 'Port code for Chennai Sea is INMAA1'), "
                                        + "('INDSK1', 'Dhanu – Shkodi', 'Tamil Nadu', 'Port code for Dhanu – Shkodi is INDSK1'), "
                                        + "('INKSP1', 'Kulasekarapatnam', 'Tamil Nadu', 'Port code for Kulasekarapatnam is INKSP1'), "
                                        + "('INPTN1', 'Portonovo', 'Tamil Nadu', 'Port code for Portonovo is INPTN1'), "
                                        + "('INTPH1', 'Thopputhurai', 'Tamil Nadu', 'Port code for Thopputhurai is INTPH1'), "
                                        + "('INTDE6', 'Tudiyalur – Coimbatore ICD', 'Tamil Nadu', 'Port code for Tudiyalur – Coimbatore ICD is INTDE6'), "
                                        + "('INTND1', 'Tondi', 'Tamil Nadu', 'Port code for Tondi is INTND1'), "
                                        + "('INTHO6', 'Tiruppur – Thottiplayam ICD', 'Tamil Nadu', 'Port code for Tiruppur – Thottiplayam ICD is INTHO6'), "
                                        + "('INRWR1', 'Rameshwaram', 'Tamil Nadu', 'Port code for Rameshwaram is INRWR1'), "
                                        + "('INPMB1', 'Pamban', 'Tamil Nadu', 'Port code for Pamban is INPMB1'), "
                                        + "('INKKR1', 'Kilakari', 'Tamil Nadu', 'Port code for Kilakari is INKKR1'), "
                                        + "('INCHL1', 'Colachel', 'Tamil Nadu', 'Port code for Colachel is INCHL1'), "
                                        + "('INTRL6', 'Tiruvallur ICD', 'Tamil Nadu', 'Port code for Tiruvallur ICD is INTRL6'), "
                                        + "('INILP6', 'Irungattukottai-ILP ICD', 'Tamil Nadu', 'Port code for Irungattukottai-ILP ICD is INILP6'), "
                                        + "('INCDL1', 'Cuddalore', 'Tamil Nadu', 'Port code for Cuddalore is INCDL1'), "
                                        + "('INNPT1', 'Nagapattinam', 'Tamil Nadu', 'Port code for Nagapattinam is INNPT1'), "
                                        + "('INTYR1', 'Tirukkadayyur', 'Tamil Nadu', 'Port code for Tirukkadayyur is INTYR1'), "
                                        + "('INVKM1', 'Valinokkam', 'Tamil Nadu', 'Port code for Valinokkam is INVKM1'), "
                                        + "('INSLL6', 'Singnallur', 'Tamil Nadu', 'Port code for Singnallur is INSLL6'), "
                                        + "('INTUP6', 'Tirupur', 'Tamil Nadu', 'Port code for Tirupur is INTUP6'), "
                                        + "('INSXT6', 'Salem', 'Tamil Nadu', 'Port code for Salem is INSXT6'), "
                                        + "('INCBE6', 'Coimbatore', 'Tamil Nadu', 'Port code for Coimbatore is INCBE6'), "
                                        + "('INTRZ4', 'Tiruchirapalli', 'Tamil Nadu', 'Port code for Tiruchirapalli is INTRZ4'), "
                                        + "('INCJB4', 'Coimbatore', 'Tamil Nadu', 'Port code for Coimbatore is INCJB4'), "
                                        + "('INVEP1', 'Veppalodai', 'Tamil Nadu', 'Port code for Veppalodai is INVEP1'), "
                                        + "('INRAM1', 'Rameshwaram', 'Tamil Nadu', 'Port code for Rameshwaram is INRAM1'), "
                                        + "('INMDP1', 'Mandapam', 'Tamil Nadu', 'Port code for Mandapam is INMDP1'), "
                                        + "('INCGI6', 'MWCDL-IT SEZ/Chengalpattu', 'Tamil Nadu', 'Port code for MWCDL-IT SEZ/Chengalpattu is INCGI6'), "
                                        + "('INCGA6', 'MWCDL-Apparel-sez/Chengalpattu', 'Tamil Nadu', 'Port code for MWCDL-Apparel-sez/Chengalpattu is INCGA6'), "
                                        + "('INCGL6', 'MWCDL-Auto ANCILLARIES-', 'Tamil Nadu', 'Port code for MWCDL-Auto ANCILLARIES- is INCGL6'), "
                                        + "('INCJN6', 'NIPL-SEZ Sriperumbudur', 'Tamil Nadu', 'Port code for NIPL-SEZ Sriperumbudur is INCJN6'), "
                                        + "('INCJS6', 'SIPCOT Hi-Tech-SEZ Sriperumbudur', 'Tamil Nadu', 'Port code for SIPCOT Hi-Tech-SEZ Sriperumbudur is INCJS6'), "
                                        + "('INCJO6', 'SIPCOT', 'Tamil Nadu', 'Port code for SIPCOT is INCJO6'), "
                                        + "('INCJF6', 'FTIL-SEZ Sriperumbudur', 'Tamil Nadu', 'Port code for FTIL-SEZ Sriperumbudur is INCJF6'), "
                                        + "('INCBS6', 'SE&C Ltd-SEZ/Coimbatore', 'Tamil Nadu', 'Port code for SE&C Ltd-SEZ/Coimbatore is INCBS6'), "
                                        + "('INVTC6', 'CHEYYAR-SEZ/Vellore', 'Tamil Nadu', 'Port code for CHEYYAR-SEZ/Vellore is INVTC6'), "
                                        + "('INTEN6', 'SIPCOT-Gangaikondan-SEZ/Tirunelveli', 'Tamil Nadu', 'Port code for SIPCOT-Gangaikondan-SEZ/Tirunelveli is INTEN6'), "
                                        + "('INTNC6', 'CCCL Infrastructure Ltd. –', 'Tamil Nadu', 'Port code for CCCL Infrastructure Ltd. – is INTNC6'), "
                                        + "('INNNN6', 'AMRL International Tech City Ltd.-', 'Tamil Nadu', 'Port code for AMRL International Tech City Ltd.- is INNNN6'), "
                                        + "('INTBM6', 'SPEHZP/L -NSaEnZg/Kuannerciheepuram', 'Tamil Nadu', 'Port code for SPEHZP/L -NSaEnZg/Kuannerciheepuram is INTBM6'), "
                                        + "('INUKL6', 'ETLISL-SEZ/Erode', 'Tamil Nadu', 'Port code for ETLISL-SEZ/Erode is INUKL6'), "
                                        + "('INPYS6', 'SIPCOT-SEZ/Erode', 'Tamil Nadu', 'Port code for SIPCOT-SEZ/Erode is INPYS6'), "
                                        + "('INGDP6', 'FLLPL-SEZ/Thirruvallur', 'Tamil Nadu', 'Port code for FLLPL-SEZ/Thirruvallur is INGDP6'), "
                                        + "('INENR1', 'Ennore', 'Tamil Nadu', 'Port code for Ennore is INENR1'), "
                                        + "('INTVT6', 'ICD/Tondiarpet Chennai', 'Tamil Nadu', 'Port code for ICD/Tondiarpet Chennai is INTVT6'), "
                                        + "('INKAT1', 'KATTUPALLI', 'Tamil Nadu', 'Port code for KATTUPALLI is INKAT1'), "
                                        + "('INTBT6', 'TCSL SEZ / SIRUSERI', 'Tamil Nadu', 'Port code for TCSL SEZ / SIRUSERI is INTBT6'), "
                                        + "('INCSP6', 'SIPL SEZ / KANCHEEPURAM', 'Tamil Nadu', 'Port code for SIPL SEZ / KANCHEEPURAM is INCSP6'), "
                                        + "('INCJI6', 'IG3I SEZ / KANCHEEPURAM', 'Tamil Nadu', 'Port code for IG3I SEZ / KANCHEEPURAM is INCJI6'), "
                                        + "('INCJD6', 'DLFC SEZ / KANCHEEPURAM', 'Tamil Nadu', 'Port code for DLFC SEZ / KANCHEEPURAM is INCJD6'), "
                                        + "('INCEC6', 'ECTN SEZ / COIMBATORE', 'Tamil Nadu', 'Port code for ECTN SEZ / COIMBATORE is INCEC6'), "
                                        + "('INCJE6', 'ECTN SEZ / KANCHEEPURAM', 'Tamil Nadu', 'Port code for ECTN SEZ / KANCHEEPURAM is INCJE6'), "
                                        + "('INCJA6', 'AEIP SEZ / KANCHEEPURAM', 'Tamil Nadu', 'Port code for AEIP SEZ / KANCHEEPURAM is INCJA6'), "
                                        + "('INCSV6', 'SVPL SEZ / COIMBATORE', 'Tamil Nadu', 'Port code for SVPL SEZ / COIMBATORE is INCSV6'), "
                                        + "('INCGE6', 'ETA SEZ / KANCHEEPURAM', 'Tamil Nadu', 'Port code for ETA SEZ / KANCHEEPURAM is INCGE6'), "
                                        + "('INCNC6', 'NCTL SEZ / KANCHEEPURAM', 'Tamil Nadu', 'Port code for NCTL SEZ / KANCHEEPURAM is INCNC6'), "
                                        + "('INTBC6', 'CTSI SEZ / SIRUSERI', 'Tamil Nadu', 'Port code for CTSI SEZ / SIRUSERI is INTBC6'), "
                                        + "('INMAS6', 'TIPL SEZ / CHENNAI', 'Tamil Nadu', 'Port code for TIPL SEZ / CHENNAI is INMAS6'), "
                                        + "('INTLT6', 'LTSL SEZ / TIRUVALLUR', 'Tamil Nadu', 'Port code for LTSL SEZ / TIRUVALLUR is INTLT6'), "
                                        + "('INTBH6', 'HIRL SEZ / KANCHEEPURAM', 'Tamil Nadu', 'Port code for HIRL SEZ / KANCHEEPURAM is INTBH6'), "
                                        + "('INCBT6', 'TDPL SEZ / COIMBATORE', 'Tamil Nadu', 'Port code for TDPL SEZ / COIMBATORE is INCBT6'), "
                                        + "('INVLR6', 'SIPC SEZ / VELLORE', 'Tamil Nadu', 'Port code for SIPC SEZ / VELLORE is INVLR6'), "
                                        + "('INCJV6', 'VTPL SEZ / KANCHEEPURAM', 'Tamil Nadu', 'Port code for VTPL SEZ / KANCHEEPURAM is INCJV6'), "
                                        + "('INMEC6', 'ECTN SEZ / MADURAI – I', 'Tamil Nadu', 'Port code for ECTN SEZ / MADURAI – I is INMEC6'), "
                                        + "('INMDC6', 'ECTN SEZ / MADURAI – II', 'Tamil Nadu', 'Port code for ECTN SEZ / MADURAI – II is INMDC6'), "
                                        + "('INSXE6', 'ECTN SEZ / SALEM', 'Tamil Nadu', 'Port code for ECTN SEZ / SALEM is INSXE6'), "
                                        + "('INMDR6', 'RTPL SEZ / MADURAI', 'Tamil Nadu', 'Port code for RTPL SEZ / MADURAI is INMDR6'), "
                                        + "('INCFI6', 'FIPL SEZ / KANCHEEPURAM', 'Tamil Nadu', 'Port code for FIPL SEZ / KANCHEEPURAM is INCFI6'), "
                                        + "('INHSI6', 'SIPC SEZ / KRISHNAGIRI', 'Tamil Nadu', 'Port code for SIPC SEZ / KRISHNAGIRI is INHSI6'), "
                                        + "('INMAE6', 'ECTNL SEZ / Gangaikondan', 'Tamil Nadu', 'Port code for ECTNL SEZ / Gangaikondan is INMAE6'), "
                                        + "('INTBS6', 'HTL SEZ / Sireseri', 'Tamil Nadu', 'Port code for HTL SEZ / Sireseri is INTBS6'), "
                                        + "('INAGTB', 'Agartala', 'Tripura', 'Port code for Agartala is INAGTB'), "
                                        + "('INMHGB', 'Mahurighat', 'Tripura', 'Port code for Mahurighat is INMHGB'), "
                                        + "('INSABB', 'Sabroom', 'Tripura', 'Port code for Sabroom is INSABB'), "
                                        + "('INSMPB', 'Srimantapur', 'Tripura', 'Port code for Srimantapur is INSMPB'), "
                                        + "('INRGBB', 'Old Raghna Bazar', 'Tripura', 'Port code for Old Raghna Bazar is INRGBB'), "
                                        + "('INKWGB', 'Khowaighat', 'Tripura', 'Port code for Khowaighat is INKWGB'), "
                                        + "('INDHLB', 'Dhalaighat', 'Tripura', 'Port code for Dhalaighat is INDHLB'), "
                                        + "('INKELB', 'Kel Sahar Subdivision', 'Tripura', 'Port code for Kel Sahar Subdivision is INKELB'), "
                                        + "('INBSAB', 'Banbasa', 'Uttar Pradesh', 'Port code for Banbasa is INBSAB'), "
                                        + "('INGAIB', 'Gauriphanta', 'Uttar Pradesh', 'Port code for Gauriphanta is INGAIB'), "
                                        + "('INRDT6', 'Kota-Ravtha Road', 'Uttar Pradesh', 'Port code for Kota-Ravtha Road is INRDT6'), "
                                        + "('INGJIB', 'Gunji', 'Uttar Pradesh', 'Port code for Gunji is INGJIB'), "
                                        + "('INJHOB', 'Jhulaghat (Pithoragarh)', 'Uttar Pradesh', 'Port code for Jhulaghat (Pithoragarh) is INJHOB'), "
                                        + "('INKTGB', 'Katarniyaghat', 'Uttar Pradesh', 'Port code for Katarniyaghat is INKTGB'), "
                                        + "('INNGRB', 'Nepalgunj Road', 'Uttar Pradesh', 'Port code for Nepalgunj Road is INNGRB'), "
                                        + "('INMBS6', 'Madhosingh ICD', 'Uttar Pradesh', 'Port code for Madhosingh ICD is INMBS6'), "
                                        + "('INLON6', 'ICD Loni', 'Uttar Pradesh', 'Port code for ICD Loni is INLON6'), "
                                        + "('INCPL6', 'Dadri-CGML', 'Uttar Pradesh', 'Port code for Dadri-CGML is INCPL6'), "
                                        + "('INBDH6', 'ICD Badohi', 'Uttar Pradesh', 'Port code for ICD Badohi is INBDH6'), "
                                        + "('INTTP6', 'Dadri TTPL', 'Uttar Pradesh', 'Port code for Dadri TTPL is INTTP6'), "
                                        + "('INAPL6', 'Dadri-ACPL CFS', 'Uttar Pradesh', 'Port code for Dadri-ACPL CFS is INAPL6'), "
                                        + "('INTKNB', 'Tikonia', 'Uttar Pradesh', 'Port code for Tikonia is INTKNB'), "
                                        + "('INSNLB', 'Sonauli', 'Uttar Pradesh', 'Port code for Sonauli is INSNLB'), "
                                        + "('INKWAB', 'Khunwa', 'Uttar Pradesh', 'Port code for Khunwa is INKWAB'), "
                                        + "('INKNU6', 'Kanpur – JRY (ICD )', 'Uttar Pradesh', 'Port code for Kanpur – JRY (ICD ) is INKNU6'), "
                                        + "('INJWAB', 'Jarwa', 'Uttar Pradesh', 'Port code for Jarwa is INJWAB'), "
                                        + "('INSJR6', 'Greater Noida-Surajpur', 'Uttar Pradesh', 'Port code for Greater Noida-Surajpur is INSJR6'), "
                                        + "('INDLAB', 'Dharchula', 'Uttar Pradesh', 'Port code for Dharchula is INDLAB'), "
                                        + "('INBNYB', 'Berhni', 'Uttar Pradesh', 'Port code for Berhni is INBNYB'), "
                                        + "('INSTT6', 'Dadri – STTPL (CFS)', 'Uttar Pradesh', 'Port code for Dadri – STTPL (CFS) is INSTT6'), "
                                        + "('INAGR4', 'Agra', 'Uttar Pradesh', 'Port code for Agra is INAGR4'), "
                                        + "('INDER6', 'Noida-Dadri (ICD)', 'Uttar Pradesh', 'Port code for Noida-Dadri (ICD) is INDER6'), "
                                        + "('INMBC6', 'Moradabad (EPZ/SEZ)', 'Uttar Pradesh', 'Port code for Moradabad (EPZ/SEZ) is INMBC6'), "
                                        + "('INNDA6', 'Noida (EPZ/SEZ)', 'Uttar Pradesh', 'Port code for Noida (EPZ/SEZ) is INNDA6'), "
                                        + "('INSRE6', 'Saharanpur', 'Uttar Pradesh', 'Port code for Saharanpur is INSRE6'), "
                                        + "('INMTC6', 'Meerut', 'Uttar Pradesh', 'Port code for Meerut is INMTC6'), "
                                        + "('INMBD6', 'Pakwara (Moradabad)', 'Uttar Pradesh', 'Port code for Pakwara (Moradabad) is INMBD6'), "
                                        + "('INCPC6', 'Kanpur', 'Uttar Pradesh', 'Port code for Kanpur is INCPC6'), "
                                        + "('INBSB6', 'Varanasi', 'Uttar Pradesh', 'Port code for Varanasi is INBSB6'), "
                                        + "('INBLJ6', 'Agra', 'Uttar Pradesh', 'Port code for Agra is INBLJ6'), "
                                        + "('INVNS4', 'Varanasi', 'Uttar Pradesh', 'Port code for Varanasi is INVNS4'), "
                                        + "('INPNK6', 'KLPPL-ICD/PANKI', 'Uttar Pradesh', 'Port code for KLPPL-ICD/PANKI is INPNK6'), "
                                        + "('INBEK4', 'Bareilly', 'Uttar Pradesh', 'Port code for Bareilly is INBEK4'), "
                                        + "('INLKO4', 'Lucknow', 'Uttar Pradesh', 'Port code for Lucknow is INLKO4'), "
                                        + "('INKNU4', 'Kanpur', 'Uttar Pradesh', 'Port code for Kanpur is INKNU4'), "
                                        + "('IN BUL 6', 'AN FTWZ LTD – FTWZ/ BULANDSHAHR', 'Uttar Pradesh', 'Port code for AN FTWZ LTD – FTWZ/ BULANDSHAHR is IN BUL 6'), "
                                        + "('IN ALP 6', 'Dadri, Greater Noida', 'Uttar Pradesh', 'Port code for Dadri, Greater Noida is IN ALP 6'), "
                                        + "('IN NOI6', 'LONI-1 ICD Ghaziabad', 'Uttar Pradesh', 'Port code for LONI-1 ICD Ghaziabad is IN NOI6'), "
                                        + "('INCCU4', 'Kolkata Air Cargo', 'West Bengal', 'Port code for Kolkata Air Cargo is INCCU4'), "
                                        + "('INGTZB', 'Getandah', 'West Bengal', 'Port code for Getandah is INGTZB'), "
                                        + "('INHLIB', 'Hilli', 'West Bengal', 'Port code for Hilli is INHLIB'), "
                                        + "('INJIGB', 'Jaigaon', 'West Bengal', 'Port code for Jaigaon is INJIGB'), "
                                        + "('INSNG2', 'Singabad Railway Station', 'West Bengal', 'Port code for Singabad Railway Station is INSNG2'), "
                                        + "('INRNG2', 'Ranaghat Railway Station', 'West Bengal', 'Port code for Ranaghat Railway Station is INRNG2'), "
                                        + "('INRDP2', 'Radhikapur Railway Station', 'West Bengal', 'Port code for Radhikapur Railway Station is INRDP2'), "
                                        + "('INPTPB', 'Petrapole Road', 'West Bengal', 'Port code for Petrapole Road is INPTPB'), "
                                        + "('INPNTB', 'Pan itanki (Naxabari)', 'West Bengal', 'Port code for Pan itanki (Naxabari) is INPNTB'), "
                                        + "('INNKNB', 'Namkhana', 'West Bengal', 'Port code for Namkhana is INNKNB'), "
                                        + "('INLGLB', 'Lalgola Town', 'West Bengal', 'Port code for Lalgola Town is INLGLB'), "
                                        + "('INMHDB', 'Kotawalighat (Mohedipur)', 'West Bengal', 'Port code for Kotawalighat (Mohedipur) is INMHDB'), "
                                        + "('INJPGB', 'Jalpaiguri', 'West Bengal', 'Port code for Jalpaiguri is INJPGB'), "
                                        + "('INDUR6', 'ICD Durgapur', 'West Bengal', 'Port code for ICD Durgapur is INDUR6'), "
                                        + "('INTNGB', 'Tungi', 'West Bengal', 'Port code for Tungi is INTNGB'), "
                                        + "('INTTSB', 'T.T. Shed (Kidcerpore)', 'West Bengal', 'Port code for T.T. Shed (Kidcerpore) is INTTSB'), "
                                        + "('INSKPB', 'Sukhia Pokhari', 'West Bengal', 'Port code for Sukhia Pokhari is INSKPB'), "
                                        + "('INSTIB', 'Sitai', 'West Bengal', 'Port code for Sitai is INSTIB'), "
                                        + "('INHGLB', 'Hingalganj', 'West Bengal', 'Port code for Hingalganj is INHGLB'), "
                                        + "('INGJXB', 'Ghojadanga', 'West Bengal', 'Port code for Ghojadanga is INGJXB'), "
                                        + "('INGED2', 'Gede Railway Station', 'West Bengal', 'Port code for Gede Railway Station is INGED2'), "
                                        + "('INPTP8', 'Patrapole', 'West Bengal', 'Port code for Patrapole is INPTP8'), "
                                        + "('INCBDB', 'Changrabandh', 'West Bengal', 'Port code for Changrabandh is INCBDB'), "
                                        + "('INFBRB', 'Fulbari', 'West Bengal', 'Port code for Fulbari is INFBRB'), "
                                        + "('INCCU1', 'Kolkata Sea', 'West Bengal', 'Port code for Kolkata Sea is INCCU1'), "
                                        + "('INHAL1', 'Haldia', 'West Bengal', 'Port code for Haldia is INHAL1'), "
                                        + "('INSLT6', 'Salt Lake (EPZ/SEZ)', 'West Bengal', 'Port code for Salt Lake (EPZ/SEZ) is INSLT6'), "
                                        + "('INFLT6', 'Falta (EPZ/SEZ)', 'West Bengal', 'Port code for Falta (EPZ/SEZ) is INFLT6'), "
                                        + "('INIXB4', 'Bagdogra', 'West Bengal', 'Port code for Bagdogra is INIXB4'), "
                                        + "('INBNT6', 'TCS SEZ/Kolkata', 'West Bengal', 'Port code for TCS SEZ/Kolkata is INBNT6'), "
                                        + "('INBXR6', 'DLF SEZ/Kolkata', 'West Bengal', 'Port code for DLF SEZ/Kolkata is INBXR6'), "
                                        + "('INBNX6', 'UNITECH SEZ/Kolkata', 'West Bengal', 'Port code for UNITECH SEZ/Kolkata is INBNX6'), "
                                        + "('INBNK6', 'Kolkata IT Park/Bantala', 'West Bengal', 'Port code for Kolkata IT Park/Bantala is INBNK6'), "
                                        + "('INBNW6', 'Wipro SEZ/ Kolkata', 'West Bengal', 'Port code for Wipro SEZ/ Kolkata is INBNW6')");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Adds the export columns to invoices: shipping bill number, date and
                            // distance; exchange country, currency, export type and rate; and a
                            // gst_port_code_id reference into the table just filled. All sit in
                            // one try, so the first existing column stops the rest.
                            try {
                                Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN ship_bill_distance VARCHAR(25)");
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN exchange_country VARCHAR(100)");
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN exchange_curr_id INTEGER REFERENCES currencies (id)");
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN exchange_export_type VARCHAR(100)");
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN exchange_rate VARCHAR(25)");
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN gst_port_code_id INTEGER REFERENCES gst_port_codes (id)");
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN ship_bill_number VARCHAR(60)");
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN ship_bill_date VARCHAR(12)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Purchase orders get an import currency reference and an
                            // exchange_rate stored as text; bills get the same pair in the next
                            // group.
                            try {
                                Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
                                dao.executeRaw("ALTER TABLE purchase_order ADD COLUMN import_currency_id INTEGER REFERENCES currencies (id)");
                                dao.executeRaw("ALTER TABLE purchase_order ADD COLUMN exchange_rate VARCHAR(25)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
                                dao.executeRaw("ALTER TABLE bills ADD COLUMN import_currency_id INTEGER REFERENCES currencies (id)");
                                dao.executeRaw("ALTER TABLE bills ADD COLUMN exchange_rate VARCHAR(25)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Vendors get a currency_id reference, as clients did earlier in this
                            // step.
                            try {
                                Dao<VendorEntity, Integer> dao = DaoManager.createDao(connectionSource, VendorEntity.class);
                                dao.executeRaw("ALTER TABLE vendors ADD COLUMN currency_id INTEGER REFERENCES currencies (id)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // client_vendor_conversions pairs a client id with a vendor id, both
                            // nullable references.
                            try {

                                Dao<ClientVendorConversionEntity, Integer> dao = DaoManager.createDao(connectionSource, ClientVendorConversionEntity.class);
                                dao.executeRaw("CREATE TABLE client_vendor_conversions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , client_id INTEGER REFERENCES clients (id), vendor_id INTEGER REFERENCES vendors (id))");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // This is a one-time data correction guarded by the comp_ship_updated
                            // flag. For each matching invoice, the flags row's shipping_price is
                            // added to both stored totals. Running it twice would add the shipping
                            // price twice, which the flag check prevents.
                            try {
                                Config config = new Config();
                                String updated = config.getFlag("comp_ship_updated", connectionSource);
                                if (!"true".equals(updated)) {
                                    Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
                                    // Selects non-deleted invoices that meet all of these
                                    // conditions: the company has taxation_type 1, the invoice's
                                    // flags row has a positive shipping_price, gst_type is set,
                                    // and issue_date sorts after '2018-01-01'. issue_date is text,
                                    // so that last test is a string comparison.
                                    GenericRawResults<String[]> queryRaw = dao.queryRaw("SELECT i.id, i.total_all, i.total_no_tax, f.shipping_price "
                                            + "FROM invoices i "
                                            + "INNER JOIN company_details c ON c.id=i.company_details_id "
                                            + "INNER JOIN flags f ON f.id=i.flag_id "
                                            + "WHERE i.deleted='n' AND c.taxation_type=1 "
                                            + "AND f.shipping_price>0 "
                                            + "AND i.gst_type IS NOT NULL AND i.issue_date>'2018-01-01'");
                                    List<String[]> results = queryRaw.getResults();
                                    // Each row is handled in its own try, so one bad value skips
                                    // only that invoice. A value that is not a valid decimal, or a
                                    // NULL reaching the BigDecimal constructor, is such a case.
                                    for (String[] str : results) {
                                        try {
                                            String id = str[0];
                                            // Columns arrive as strings in SELECT order: id,
                                            // total_all, total_no_tax, shipping_price. BigDecimal
                                            // keeps the larger scale when adding, so "1180.00"
                                            // plus "50" gives "1230.00", and "1000.00" plus "50"
                                            // gives "1050.00".
                                            BigDecimal totalAll = new BigDecimal(str[1]);
                                            BigDecimal totalNoTax = new BigDecimal(str[2]);
                                            BigDecimal shipPrice = new BigDecimal(str[3]);

                                            totalAll = totalAll.add(shipPrice);
                                            totalNoTax = totalNoTax.add(shipPrice);

                                            // The new totals and the id are bound as arguments
                                            // rather than concatenated into the SQL, and the id
                                            // string is passed exactly as read.
                                            dao.executeRaw("UPDATE invoices SET total_all=?, total_no_tax=? WHERE id=?",
                                                    totalAll.toString(),
                                                    totalNoTax.toString(), id);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    // The flag is set after the loop even when single rows failed,
                                    // so those rows are not retried by a later run of this step.
                                    config.setFlag(connectionSource, "comp_ship_updated", "true");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Adds any of the listed states that are missing. seedStates and its
                            // helpers catch their own exceptions, so this catch only sees failures
                            // that escape them.
                            try {
                                seedStates(connectionSource);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // "2.4.0" becomes 240 once the dots are removed. No case exists for
                            // 238 or 239, and the chain continues straight into the 240 case
                            // below.
                            ver.setVersion(majorVer + ".2.4.0");
                            ver.setYear("2018");
                            Version.updateCurrent(connection, ver);
                            v = ver.getVersion();
                            mVer = v.substring(v.indexOf(".") + 1, v.length());
                            try {
                                version = Integer.parseInt(mVer.replace(".", ""));
                            } catch (NumberFormatException ex) {
                            }

                            r = new Release();
                            r.setVersion(ver.getVersion());
                            r.setYear(ver.getYear());
                            r.addReleaseNote("1. Feature:EXPORT invoice format + multi currency option in invoice;");
                            r.addReleaseNote("2. Feature:Debit note now available;");
                            r.addReleaseNote("3. Feature:GSTR4 report for Composition Dealers;");
                            r.addReleaseNote("4. Feature:Bills Export Report with Tax breakdown;");
                            r.addReleaseNote("5. Feature:Inventory Reports with Date Range;");
                            r.addReleaseNote("6. Feature:Delivery Challan with inclusive taxation;");
                            r.addReleaseNote("7. Feature:Convert Challan to invoice;");
                            r.addReleaseNote("8. Feature:Search by SKU in items;");
                            r.addReleaseNote("9. Feature:Search by contact name in Clients;");
                            r.addReleaseNote("10. Feature:Credit Note in In&Out report;");
                            r.addReleaseNote("11. Feature:Last save location for reports;");
                            r.addReleaseNote("12. Feature:Dashboard notification icons;");
                            r.addReleaseNote("13. Feature:Report: Export Invoice Item Wise with taxes;");
                            r.addReleaseNote("14. Feature:Make credit note from Invoice Preview;");
                            r.addReleaseNote("15. Feature:Cess as both % and Value;");
                            r.addReleaseNote("16. Feature:Major change in DB tos tock tracking system;");
                            r.addReleaseNote("17. Feature:Opening stock added to In&Out report;");
                            r.addReleaseNote("18. Feature:Currency code option instead of symbol;");
                            r.addReleaseNote("19. Feature:Eway bills export for invoices;");
                            r.addReleaseNote("20. Feature:Bills now have another field for invoice number;");
                            r.addReleaseNote("21. BUG FIX:Cancelled invoices not shown correctly GSTR1 now solved;");
                            r.addReleaseNote("22. BUG FIX:Export Bills Report discount&shipping now showing;");
                            r.addReleaseNote("23. BUG FIX:Traditional taxation docs Null error;");
                            r.addReleaseNote("24. BUG FIX:Place of supply auto selected as outside India in some cases;");
                            r.addReleaseNote("25. BUG FIX:HSN/SAC field appears properly for products and services;");
                            r.addReleaseNote("26. BUG FIX:Credit note can now be added for previous fiscal year also;");
                            r.addReleaseNote("27. BUG FIX:GSTR3B SEZ clients now see IGST correctly;");
                            r.addReleaseNote("28. BUG FIX:Editing tax on shipping charges in old invoices now saves;");
                            r.addReleaseNote("29. BUG FIX:Import client/vendor lists overwriting data;");
                            r.addReleaseNote("30. BUG FIX:Taxes in export Bills / POs appear correctly;");
                            r.addReleaseNote("31. BUG FIX:Place of supply outside India showing ok at reinstall;");
                            r.addReleaseNote("32. FIX:Increase character limit in document number prefix upto 5;");
                            r.addReleaseNote("33. FIX:Client data saved directly from invoice, if it does not exist;");
                            r.addReleaseNote("34. FIX:Partial status for some paid invoices added in report;");
                            r.addReleaseNote("35. IMPROVEMENT:New discount columns now appear in reports;");
                            r.addReleaseNote("36. IMPROVEMENT:Document template (smaller spacing, smaller labels etc).");
                            r.setShowNotes(true);
                            Release.updateCurrent(connectionSource, r);
                        // Step 240 copies one flag setting into Config, recomputes invoice totals,
                        // and lifts the database to 2.4.1.
                        case 240:

                            // Copies the A5-more-pages setting from the latest flags row into a
                            // Config flag. This happens only while getFlag returns an empty
                            // string, so a value already stored is never overwritten.
                            // Boolean.toString stores "true" or "false".
                            try {
                                Config config = new Config();
                                String updated = config.getFlag("allow_a5_more_pages", connectionSource);
                                if ("".equals(updated)) {
                                    Flag f = Flag.findLatestFlag(connectionSource);
                                    config.setFlag(connectionSource, "allow_a5_more_pages", Boolean.toString(f.isAllowA5MorePages()));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // start and end bracket the recalculation, and the line printed after
                            // it shows their difference in milliseconds. For example, end 5000 and
                            // start 3500 print "5000 - 3500 = 1500".
                            try {
                                Date start = new Date();
                                Config config = new Config();
                                // A second correction over the same selection of invoices, behind
                                // its own flag. Instead of adding shipping_price to the stored
                                // totals, each invoice is reloaded and its totals are taken from
                                // Invoice.getRecalculateTotals.
                                String updated2 = config.getFlag("comp_ship_updated_2", connectionSource);
                                if (!"true".equals(updated2)) {
                                    Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
                                    GenericRawResults<String[]> queryRaw = dao.queryRaw("SELECT i.id, i.total_all, i.total_no_tax, f.shipping_price, f.show_shipping "
                                            + "FROM invoices i "
                                            + "INNER JOIN company_details c ON c.id=i.company_details_id "
                                            + "INNER JOIN flags f ON f.id=i.flag_id "
                                            + "WHERE i.deleted='n' AND c.taxation_type=1 "
                                            + "AND f.shipping_price>0 "
                                            + "AND i.gst_type IS NOT NULL AND i.issue_date>'2018-01-01'");
                                    List<String[]> results = queryRaw.getResults();
                                    for (String[] str : results) {
                                        try {
                                            String id = str[0];

                                            // The invoice is loaded through the Invoice bean by
                                            // its id. A row whose id does not parse, or whose load
                                            // or recalculation throws, is printed and skipped.
                                            Invoice invoice = Invoice.loadById(connectionSource, Integer.parseInt(id));
                                            BigDecimal[] totals = invoice.getRecalculateTotals();

                                            // The returned array is read as [0] total without tax
                                            // and [1] total with tax. The arguments are therefore
                                            // passed as [1] then [0] to match total_all=? and
                                            // total_no_tax=?.
                                            dao.executeRaw("UPDATE invoices SET total_all=?, total_no_tax=? WHERE id=?",
                                                    totals[1].toString(),
                                                    totals[0].toString(), id);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    // As in the first pass, the flag is written after the loop
                                    // whatever happened to single rows.
                                    config.setFlag(connectionSource, "comp_ship_updated_2", "true");
                                }

                                Date end = new Date();
                                System.out.println(end.getTime() + " - " + start.getTime() + " = " + (end.getTime() - start.getTime()));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Lifts the database to 2.4.1, giving step 241 for the case label
                            // right below.
                            ver.setVersion(majorVer + ".2.4.1");
                            ver.setYear("2018");
                            Version.updateCurrent(connection, ver);
                            v = ver.getVersion();
                            mVer = v.substring(v.indexOf(".") + 1, v.length());
                            try {
                                version = Integer.parseInt(mVer.replace(".", ""));
                            } catch (NumberFormatException ex) {
                            }

                            // Repeats the 2.4.0 list with item 36 now ending in a semicolon and
                            // adds item 37 about composition-scheme shipping charges.
                            r = new Release();
                            r.setVersion(ver.getVersion());
                            r.setYear(ver.getYear());
                            r.addReleaseNote("1. Feature:EXPORT invoice format + multi currency option in invoice;");
                            r.addReleaseNote("2. Feature:Debit note now available;");
                            r.addReleaseNote("3. Feature:GSTR4 report for Composition Dealers;");
                            r.addReleaseNote("4. Feature:Bills Export Report with Tax breakdown;");
                            r.addReleaseNote("5. Feature:Inventory Reports with Date Range;");
                            r.addReleaseNote("6. Feature:Delivery Challan with inclusive taxation;");
                            r.addReleaseNote("7. Feature:Convert Challan to invoice;");
                            r.addReleaseNote("8. Feature:Search by SKU in items;");
                            r.addReleaseNote("9. Feature:Search by contact name in Clients;");
                            r.addReleaseNote("10. Feature:Credit Note in In&Out report;");
                            r.addReleaseNote("11. Feature:Last save location for reports;");
                            r.addReleaseNote("12. Feature:Dashboard notification icons;");
                            r.addReleaseNote("13. Feature:Report: Export Invoice Item Wise with taxes;");
                            r.addReleaseNote("14. Feature:Make credit note from Invoice Preview;");
                            r.addReleaseNote("15. Feature:Cess as both % and Value;");
                            r.addReleaseNote("16. Feature:Major change in DB tos tock tracking system;");
                            r.addReleaseNote("17. Feature:Opening stock added to In&Out report;");
                            r.addReleaseNote("18. Feature:Currency code option instead of symbol;");
                            r.addReleaseNote("19. Feature:Eway bills export for invoices;");
                            r.addReleaseNote("20. Feature:Bills now have another field for invoice number;");
                            r.addReleaseNote("21. BUG FIX:Cancelled invoices not shown correctly GSTR1 now solved;");
                            r.addReleaseNote("22. BUG FIX:Export Bills Report discount&shipping now showing;");
                            r.addReleaseNote("23. BUG FIX:Traditional taxation docs Null error;");
                            r.addReleaseNote("24. BUG FIX:Place of supply auto selected as outside India in some cases;");
                            r.addReleaseNote("25. BUG FIX:HSN/SAC field appears properly for products and services;");
                            r.addReleaseNote("26. BUG FIX:Credit note can now be added for previous fiscal year also;");
                            r.addReleaseNote("27. BUG FIX:GSTR3B SEZ clients now see IGST correctly;");
                            r.addReleaseNote("28. BUG FIX:Editing tax on shipping charges in old invoices now saves;");
                            r.addReleaseNote("29. BUG FIX:Import client/vendor lists overwriting data;");
                            r.addReleaseNote("30. BUG FIX:Taxes in export Bills / POs appear correctly;");
                            r.addReleaseNote("31. BUG FIX:Place of supply outside India showing ok at reinstall;");
                            r.addReleaseNote("32. FIX:Increase character limit in document number prefix upto 5;");
                            r.addReleaseNote("33. FIX:Client data saved directly from invoice, if it does not exist;");
                            r.addReleaseNote("34. FIX:Partial status for some paid invoices added in report;");
                            r.addReleaseNote("35. IMPROVEMENT:New discount columns now appear in reports;");
                            r.addReleaseNote("36. IMPROVEMENT:Document template (smaller spacing, smaller labels etc);");
                            r.addReleaseNote("37. BUG FIX:Composition scheme shipping charges.");
                            r.setShowNotes(true);
                            Release.updateCurrent(connectionSource, r);
                        // Step 241 adds cess and discount columns, makes sure a 1 percent tax
                        // exists when GST is activated, adds advance payments to purchase orders,
                        // and lifts the database to 2.4.2.
                        case 241:
                            try {
                                // Bill lines, and purchase-order lines in the next group, get
                                // cess_value as text, matching invoice_products from step 237.
                                Dao<BillProductEntity, Integer> dao = DaoManager.createDao(connectionSource, BillProductEntity.class);
                                dao.executeRaw("ALTER TABLE bill_products ADD COLUMN cess_value VARCHAR(20)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                Dao<PurchaseOrderProductEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderProductEntity.class);
                                dao.executeRaw("ALTER TABLE purchase_order_products ADD COLUMN cess_value VARCHAR(20)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // discount_type is NOT NULL with DEFAULT (0), so existing invoice
                            // lines get 0. discount_value is nullable text.
                            try {
                                Dao<InvoiceProductEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceProductEntity.class);
                                dao.executeRaw("ALTER TABLE invoice_products ADD COLUMN discount_type INTEGER NOT NULL DEFAULT (0)");
                                dao.executeRaw("ALTER TABLE invoice_products ADD COLUMN discount_value VARCHAR(25)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // This tax block has no try of its own. An exception from the config
                            // lookup, the tax query or the create or update escapes to the catch
                            // around the whole 2018 switch, skipping the rest of 241 and all of
                            // 242. Because 2.4.2 is not saved in that case, the next call starts
                            // again at 241.
                            String gstActivation = brivomex.beans.Config.findValueByKey(connectionSource, "gst_activated");
                            if ("true".equals(gstActivation)) {
                                // Looks for an active tax at exactly 1 percent. A missing one is
                                // created as "GST rate" with deleted 'n', and an existing one is
                                // renamed only if its name differs. A second run that finds the
                                // row already named "GST rate" writes nothing.
                                BigDecimal taxPercent = new BigDecimal("1");
                                TaxEntity t = Tax.findActiveByPercentage(connectionSource, taxPercent);
                                if (t == null) {
                                    Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
                                    t = new TaxEntity();
                                    t.setDeleted("n");
                                    t.setTaxName("GST rate");
                                    t.setTaxPercentage(taxPercent);
                                    dao.create(t);
                                } else {
                                    if (!"GST rate".equals(t.getTaxName())) {
                                        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
                                        t.setTaxName("GST rate");
                                        dao.update(t);
                                    }
                                }
                            }

                            // Purchase orders get an advance_payment amount stored as text.
                            try {
                                Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
                                dao.executeRaw("ALTER TABLE purchase_order ADD COLUMN advance_payment VARCHAR(25)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Lifts the database to 2.4.2, giving step 242 for the case label
                            // right below.
                            ver.setVersion(majorVer + ".2.4.2");
                            ver.setYear("2018");
                            Version.updateCurrent(connection, ver);
                            v = ver.getVersion();
                            mVer = v.substring(v.indexOf(".") + 1, v.length());
                            try {
                                version = Integer.parseInt(mVer.replace(".", ""));
                            } catch (NumberFormatException ex) {
                            }

                            r = new Release();
                            r.setVersion(ver.getVersion());
                            r.setYear(ver.getYear());
                            r.addReleaseNote("1. Feature: New document can be minimized;");
                            r.addReleaseNote("2. Feature: Advance payment can be added in POs;");
                            r.addReleaseNote("3. Feature: 1% gst added;");
                            r.addReleaseNote("4. FIX: Cess amount available in bills & POs;");
                            r.addReleaseNote("5. FIX: Eway bill json format updated;");
                            r.addReleaseNote("6. BUG: Proforma title character limit increased;");
                            r.addReleaseNote("7. BUG: In&Out Report not generating for some;");
                            r.addReleaseNote("8. BUG: GSTR1 csv not saving;");
                            r.addReleaseNote("9. BUG: Debit note qty and desc did not appear.");
                            r.setShowNotes(true);
                            Release.updateCurrent(connectionSource, r);
                        // Step 242 adds payment documents and several columns, rewrites bill-edit
                        // stock history, extends the end-of-fiscal-year marking on flags, and
                        // lifts the database to 2.4.3 with year 2019.
                        case 242:
                            try {
                                Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
                                // Purchase orders, and bills in the next group, get a
                                // main_currency_id reference next to the import currency added in
                                // step 237.
                                dao.executeRaw("ALTER TABLE purchase_order ADD COLUMN main_currency_id INTEGER REFERENCES currencies (id)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
                                dao.executeRaw("ALTER TABLE bills ADD COLUMN main_currency_id INTEGER REFERENCES currencies (id)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // The GstPortCodeEntity DAO only carries the raw statement. The SQL
                            // creates payment_documents, which the two ALTER groups below
                            // reference from invoice_payments and bill_payments.
                            try {
                                Dao<GstPortCodeEntity, Integer> dao = DaoManager.createDao(connectionSource, GstPortCodeEntity.class);
                                dao.executeRaw("CREATE TABLE payment_documents (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, number VARCHAR(40) NOT NULL, client_name VARCHAR(255) NOT NULL, reference VARCHAR(40), bank_charges VARCHAR(40), type VARCHAR(2) NOT NULL, payment_type VARCHAR(50) NOT NULL, note VARCHAR(1000), pay_date VARCHAR(12), amount_payment VARCHAR(25) NOT NULL, amount_used VARCHAR(25) NOT NULL, amount_excessed VARCHAR(25) NOT NULL, fiscal_year VARCHAR(5), color VARCHAR(10), client_id INTEGER REFERENCES clients (id), vendor_id INTEGER REFERENCES vendors (id), flag_id INTEGER REFERENCES flags (id), company_details_id INTEGER REFERENCES company_details (id), sent BOOLEAN DEFAULT 0, logo VARCHAR(255), deleted VARCHAR DEFAULT 'n' NOT NULL)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                Dao<InvoicePaymentEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoicePaymentEntity.class);
                                dao.executeRaw("ALTER TABLE invoice_payments ADD COLUMN payment_document_id INTEGER REFERENCES payment_documents (id)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                Dao<BillPaymentEntity, Integer> dao = DaoManager.createDao(connectionSource, BillPaymentEntity.class);
                                dao.executeRaw("ALTER TABLE bill_payments ADD COLUMN payment_document_id INTEGER REFERENCES payment_documents (id)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Invoices get total_quantity and total_measuring_unit as text, both
                            // nullable.
                            try {
                                Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN total_quantity VARCHAR(25)");
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN total_measuring_unit VARCHAR(100)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Rewrites stock_history rows written for bill edits (description
                            // 'PURC_EDIT') so their quantity equals the quantity of the matching
                            // bill line. The row's stock is joined to its product, and then to the
                            // bill_products rows of the same bill that carry that product.
                            try {
                                // The selected columns are, in order: history id, stock id,
                                // history quantity, bill line quantity (aliased product_qty),
                                // description, added_date, bill id and stock quantity. The loop
                                // below reads index 0 and index 3. DISTINCT drops exact duplicates
                                // only. A product listed on two lines of one bill yields two rows
                                // for one history id, and the second UPDATE wins.
                                String QUERY_SELECT = "SELECT DISTINCT sh.id, sh.stock_id, sh.quantity, bp.quantity product_qty, sh.description, sh.added_date, sh.bill_id, s.quantity "
                                        + "FROM stock_history sh "
                                        + "INNER JOIN stocks s ON s.id=sh.stock_id "
                                        + "INNER JOIN bill_products bp ON s.product_id=bp.product_id "
                                        + "WHERE sh.bill_id IS NOT NULL AND sh.description IN ('PURC_EDIT') "
                                        + "AND bp.bill_id=sh.bill_id";
                                // No flag guards this correction, so it runs each time step 242
                                // runs. It always copies the value from bill_products, so
                                // repeating it with unchanged bills writes the same quantities
                                // again.
                                String QUERY_UPDATE = "UPDATE stock_history SET quantity=? WHERE id=?";

                                Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
                                GenericRawResults<String[]> queryRaw = dao.queryRaw(QUERY_SELECT);
                                List<String[]> results = queryRaw.getResults();
                                for (String[] str : results) {
                                    try {
                                        String id = str[0];
                                        // Parsing through BigDecimal rejects a non-numeric bill
                                        // quantity, so that row is only printed. toString writes
                                        // an accepted value back in plain form; "12.500" stays
                                        // "12.500".
                                        BigDecimal correctQty = new BigDecimal(str[3]);

                                        dao.executeRaw(QUERY_UPDATE, correctQty.toString(), id);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Estimates, and purchase orders in the next group, get a free-text
                            // project field of up to 100 characters.
                            try {
                                Dao<EstimateEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateEntity.class);
                                dao.executeRaw("ALTER TABLE estimate ADD COLUMN project VARCHAR(100)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
                                dao.executeRaw("ALTER TABLE purchase_order ADD COLUMN project VARCHAR(100)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Adds the show_grand_total setting to flags, off by default.
                            try {
                                Dao<FlagEntity, Integer> dao = DaoManager.createDao(connectionSource, FlagEntity.class);
                                dao.executeRaw("ALTER TABLE flags ADD COLUMN show_grand_total BOOLEAN DEFAULT 0");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Finds the lowest flags id already marked end_fisc_year=1 and marks
                            // every flags row with a higher id as well. Example: with rows 5 and 9
                            // marked, MIN gives 5, and rows 6 onwards become 1.
                            try {
                                Dao<FlagEntity, Integer> dao = DaoManager.createDao(connectionSource, FlagEntity.class);
                                GenericRawResults<String[]> queryRaw = dao.queryRaw("SELECT MIN(id) FROM flags WHERE end_fisc_year=1");
                                String[] result = queryRaw.getFirstResult();
                                // MIN over no rows gives SQL NULL, so result[0] is null, parseInt
                                // throws, and the catch below skips the update. The id is
                                // concatenated into the UPDATE, but it is the integer text just
                                // read from the flags table.
                                if (result.length > 0 && Integer.parseInt(result[0]) > 0) {
                                    dao.executeRaw("UPDATE flags SET end_fisc_year=1 WHERE id>" + result[0]);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // The year moves to 2019 together with step 243, matching the first
                            // case of the 2019 block the outer switch falls into next.
                            ver.setVersion(majorVer + ".2.4.3");
                            ver.setYear("2019");
                            Version.updateCurrent(connection, ver);
                            v = ver.getVersion();
                            mVer = v.substring(v.indexOf(".") + 1, v.length());
                            try {
                                version = Integer.parseInt(mVer.replace(".", ""));
                            } catch (NumberFormatException ex) {
                            }

                            r = new Release();
                            r.setVersion(ver.getVersion());
                            r.setYear(ver.getYear());
                            r.addReleaseNote("1. <b>Feature</b>: Payments section with Receipts;");
                            r.addReleaseNote("2. <b>Feature</b>: New GST template design added;");
                            r.addReleaseNote("3. <b>Feature</b>: Option to show invoice prefix in reports;");
                            r.addReleaseNote("4. <b>Feature</b>: Total Quantity field & option on Invoice;");
                            r.addReleaseNote("5. <b>Feature</b>: Custom Low Stock Value for dashboard;");
                            r.addReleaseNote("6. <b>Feature</b>: Project field in Purchase Orders & Quotes;");
                            r.addReleaseNote("7. <b>Feature</b>: Invoice Export report with tax % breakdown;");
                            r.addReleaseNote("8. <b>Feature</b>: Kerala 1% Cess tax rule option added;");
                            r.addReleaseNote("9. <b>Feature</b>: Grand Total Amount option on invoices;");
                            r.addReleaseNote("10. <b>Feature</b>: Ad pictures now appear on some Free accounts;");
                            r.addReleaseNote("11. <b>Feature</b>: Filter by client/vendor in 3 Inventory reports;");
                            r.addReleaseNote("12. <b>Feature</b>: Option to show invoice prefix in exported reports;");
                            r.addReleaseNote("13. Improvement: Updated GSTR1 and GSTR3B reports;");
                            r.addReleaseNote("14. Improvement: ESC key to function as CLOSE on open tabs;");
                            r.addReleaseNote("15. Improvement: 0.1% GST tax rate added;");
                            r.addReleaseNote("<b>See the other 13 here: <a href=\"https://www.vendor-site.example/update-details.html\">https://www.vendor-site.example/update-details.html</a></b>");
                            r.setShowNotes(true);
                            Release.updateCurrent(connectionSource, r);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            // Covers steps 243 and 244. A database whose stored year is 2019 enters here directly;
            // one coming from 2018 arrives with step 243 if step 242 completed.
            case 2019:
                try {
                    Release r;
                    switch (version) {
                        // Step 243 adds Kerala cess switches, makes sure a 0.1 percent tax exists
                        // under GST, recomputes composition-shipping totals once more, and lifts
                        // the database to 2.4.4.
                        case 243:
                            // Invoices, and estimates in the next group, get a kerala_cess switch,
                            // off by default. These groups print only the exception message to
                            // standard error instead of a full stack trace.
                            try {
                                Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN kerala_cess BOOLEAN DEFAULT 0");
                            } catch (Exception ex) {
                                System.err.println(ex.getMessage());
                            }

                            try {
                                Dao<EstimateEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateEntity.class);
                                dao.executeRaw("ALTER TABLE estimate ADD COLUMN kerala_cess BOOLEAN DEFAULT 0");
                            } catch (Exception ex) {
                                System.err.println(ex.getMessage());
                            }

                            // This is the same create-or-rename logic as step 241, at 0.1 percent
                            // and again outside any local try. An exception here ends the 2019
                            // block before the rest of 243 and before 244, and 2.4.4 is not saved.
                            String gstActivation2 = brivomex.beans.Config.findValueByKey(connectionSource, "gst_activated");
                            if ("true".equals(gstActivation2)) {
                                // The value is built from the string "0.1" so it is exactly one
                                // tenth. The double constructor would carry the binary
                                // approximation of 0.1 and could fail to equal a stored 0.1.
                                BigDecimal taxPercent = new BigDecimal("0.1");
                                TaxEntity t = Tax.findActiveByPercentage(connectionSource, taxPercent);
                                if (t == null) {
                                    Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
                                    t = new TaxEntity();
                                    t.setDeleted("n");
                                    t.setTaxName("GST rate");
                                    t.setTaxPercentage(taxPercent);
                                    dao.create(t);
                                } else {
                                    if (!"GST rate".equals(t.getTaxName())) {
                                        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
                                        t.setTaxName("GST rate");
                                        dao.update(t);
                                    }
                                }
                            }

                            // Reruns the step-240 recalculation under a new flag name,
                            // comp_ship_updated_3. Databases where comp_ship_updated_2 is already
                            // "true" therefore recompute these invoice totals once more, with the
                            // same selection and the same [1] then [0] binding.
                            try {
                                Date start = new Date();
                                Config config = new Config();
                                String updated2 = config.getFlag("comp_ship_updated_3", connectionSource);
                                if (!"true".equals(updated2)) {
                                    Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
                                    GenericRawResults<String[]> queryRaw = dao.queryRaw("SELECT i.id, i.total_all, i.total_no_tax, f.shipping_price, f.show_shipping "
                                            + "FROM invoices i "
                                            + "INNER JOIN company_details c ON c.id=i.company_details_id "
                                            + "INNER JOIN flags f ON f.id=i.flag_id "
                                            + "WHERE i.deleted='n' AND c.taxation_type=1 "
                                            + "AND f.shipping_price>0 "
                                            + "AND i.gst_type IS NOT NULL AND i.issue_date>'2018-01-01'");
                                    List<String[]> results = queryRaw.getResults();
                                    for (String[] str : results) {
                                        try {
                                            String id = str[0];

                                            Invoice invoice = Invoice.loadById(connectionSource, Integer.parseInt(id));
                                            BigDecimal[] totals = invoice.getRecalculateTotals();

                                            dao.executeRaw("UPDATE invoices SET total_all=?, total_no_tax=? WHERE id=?",
                                                    totals[1].toString(),
                                                    totals[0].toString(), id);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    config.setFlag(connectionSource, "comp_ship_updated_3", "true");
                                }

                                Date end = new Date();
                                System.out.println(end.getTime() + " - " + start.getTime() + " = " + (end.getTime() - start.getTime()));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Lifts the database to 2.4.4 and keeps year 2019, giving step 244 for
                            // the next case.
                            ver.setVersion(majorVer + ".2.4.4");
                            ver.setYear("2019");
                            Version.updateCurrent(connection, ver);
                            v = ver.getVersion();
                            mVer = v.substring(v.indexOf(".") + 1, v.length());
                            try {
                                version = Integer.parseInt(mVer.replace(".", ""));
                            } catch (NumberFormatException ex) {
                            }

                            r = new Release();
                            r.setVersion(ver.getVersion());
                            r.setYear(ver.getYear());
                            r.addReleaseNote("1. <b>Improvement</b>: filter of invoice listing in Payment;");
                            r.addReleaseNote("2. <b>FIX</b>: Print and export old invoices in New GST template possible;");
                            r.addReleaseNote("3. <b>FIX</b>: Purchase Rate added in Quotation item edit;");
                            r.addReleaseNote("4. <b>FIX</b>: Invoice prefix added in report GSTR1 for CSV format;");
                            r.addReleaseNote("5. BUG: Shipping tax stays on edit;");
                            r.addReleaseNote("6. BUG: Edit old Bills issue fixed;");
                            r.addReleaseNote("7. BUG: Contact form issue on send fixed;");
                            r.addReleaseNote("8. Multiple small bugs and fixes.");
                            r.setShowNotes(true);
                            Release.updateCurrent(connectionSource, r);

                        // A version-only step with no schema or data change, just the move to
                        // 2.4.5 and its notes. The year becomes 2020, so a restart enters the 2020
                        // block.
                        case 244:
                            ver.setVersion(majorVer + ".2.4.5");
                            ver.setYear("2020");
                            Version.updateCurrent(connection, ver);
                            v = ver.getVersion();
                            mVer = v.substring(v.indexOf(".") + 1, v.length());
                            try {
                                version = Integer.parseInt(mVer.replace(".", ""));
                            } catch (NumberFormatException ex) {
                            }

                            r = new Release();
                            r.setVersion(ver.getVersion());
                            r.setYear(ver.getYear());
                            r.addReleaseNote("1. <b>Improvement</b>: CGST/SGST or IGST based on clients \"Bill to\" state;");
                            r.addReleaseNote("2. <b>Improvement</b>: Hide columns feature in New GST template;");
                            r.addReleaseNote("3. <b>Improvement</b>: Document number prefix in Bills;");
                            r.addReleaseNote("4. <b>Improvement</b>: Export clients with balance;");
                            r.addReleaseNote("5. <b>Improvement</b>: PAN added in clients report export file;");
                            r.addReleaseNote("6. <b>FIX</b>: E-way Bill Json shows invoice number prefix;");
                            r.addReleaseNote("7. BUG: Bill reports export default save directory;");
                            r.addReleaseNote("8. BUG: Delivery Note doesn't have quantity column in document;");
                            r.addReleaseNote("9. Multiple small bugs and fixes.");
                            r.setShowNotes(true);
                            Release.updateCurrent(connectionSource, r);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            // Covers steps 245 and 246 and then runs one tax cleanup whatever the step. A database
            // whose stored year is 2020 enters here directly.
            case 2020:
                try {
                    Release r;
                    switch (version) {
                        // Unlike the earlier steps, 245 saves version 2.4.6 and its notes before
                        // its schema work. If the process stops during the changes below, the next
                        // call starts from 246 and these changes are not attempted again.
                        case 245:
                            ver.setVersion(majorVer + ".2.4.6");
                            ver.setYear("2020");
                            Version.updateCurrent(connection, ver);
                            v = ver.getVersion();
                            mVer = v.substring(v.indexOf(".") + 1, v.length());
                            try {
                                version = Integer.parseInt(mVer.replace(".", ""));
                            } catch (NumberFormatException ex) {
                            }

                            r = new Release();
                            r.setVersion(ver.getVersion());
                            r.setYear(ver.getYear());
                            r.addReleaseNote("1. <b>Feature</b>: Packing slip document;");
                            r.addReleaseNote("2. <b>Feature</b>: TDS/TCS + TCS(206C) support;");
                            r.addReleaseNote("3. <b>Feature</b>: Add and Track Expenses;");
                            r.addReleaseNote("4. <b>MOD</b>: Fiscal Year with auto doc number reset feature;");
                            r.addReleaseNote("5. <b>Improvement</b>: A4 template for Payment;");
                            r.addReleaseNote("6. <b>Improvement</b>: Document prefix default separate by doc type;");
                            r.addReleaseNote("7. <b>Improvement</b>: \"Bill To\" label added in Model 4 template;");
                            r.addReleaseNote("8. <b>Improvement</b>: Debit Note added to In&Out Inventory Report;");
                            r.addReleaseNote("9. <b>Improvement</b>: Invoice Export report now has TDS, TCS, PAN columns;");
                            r.addReleaseNote("10. <b>Improvement</b>: Option to rename Purchase Order title label;");
                            r.addReleaseNote("11. <b>Improvement</b>: Payment Note - \"Mark as default\" option;");
                            r.addReleaseNote("12. <b>FIX</b>: Template 4 option to hide disc column added;");
                            r.addReleaseNote("13. <b>FIX</b>: Dadra and Nagar Haveli / Daman and Diu merged;");
                            r.addReleaseNote("14. <b>FIX</b>: Jammu & Kasmir state removal and 2UTs added;");
                            r.addReleaseNote("15. BUG: Scaling issue on Resolutions with Windows zoom enabled;");
                            r.addReleaseNote("16. See all Bugs and Fixes here: <a href=\"https://www.vendor-site.example/update-details.html\">https://www.vendor-site.example/update-details.html</a>.");
                            r.setShowNotes(true);
                            Release.updateCurrent(connectionSource, r);

                            // Stock history can now point at a debit note as well as the invoice,
                            // bill and credit-note links it already has.
                            try {
                                Dao<StockHistoryEntity, Integer> dao = DaoManager.createDao(connectionSource, StockHistoryEntity.class);
                                dao.executeRaw("ALTER TABLE stock_history ADD COLUMN debit_note_id INTEGER REFERENCES debit_notes (id)");
                            } catch (Exception ex) {
                                System.err.println(ex.getMessage());
                            }

                            // stock_reduced starts false on every existing debit note.
                            try {
                                Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(connectionSource, DebitNoteEntity.class);
                                dao.executeRaw("ALTER TABLE debit_notes ADD COLUMN stock_reduced BOOLEAN DEFAULT 0");
                            } catch (Exception ex) {
                                System.err.println(ex.getMessage());
                            }

                            // Invoices, and bills in the next group, get tax_source as text,
                            // tax_source_type as NOT NULL DEFAULT (0), and tax_source_enabled off
                            // by default.
                            try {
                                Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN tax_source VARCHAR(25)");
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN tax_source_type INTEGER NOT NULL DEFAULT (0)");
                                dao.executeRaw("ALTER TABLE invoices ADD COLUMN tax_source_enabled BOOLEAN DEFAULT 0");
                            } catch (Exception ex) {
                                System.err.println(ex.getMessage());
                            }

                            try {
                                Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
                                dao.executeRaw("ALTER TABLE bills ADD COLUMN tax_source VARCHAR(25)");
                                dao.executeRaw("ALTER TABLE bills ADD COLUMN tax_source_type INTEGER NOT NULL DEFAULT (0)");
                                dao.executeRaw("ALTER TABLE bills ADD COLUMN tax_source_enabled BOOLEAN DEFAULT 0");
                            } catch (Exception ex) {
                                System.err.println(ex.getMessage());
                            }

                            // Adds layout columns to payment documents, with layout defaulting to
                            // 4 and print_id to 1. The UPDATE that follows has no WHERE clause, so
                            // every existing payment document gets page_size_id 3. It runs only if
                            // all three ALTERs before it succeed.
                            try {
                                Dao<PaymentDocumentEntity, Integer> dao = DaoManager.createDao(connectionSource, PaymentDocumentEntity.class);
                                dao.executeRaw("ALTER TABLE payment_documents ADD COLUMN page_size_id INTEGER REFERENCES page_size (id)");
                                dao.executeRaw("ALTER TABLE payment_documents ADD COLUMN layout INTEGER NOT NULL DEFAULT (4)");
                                dao.executeRaw("ALTER TABLE payment_documents ADD COLUMN print_id INTEGER NOT NULL DEFAULT (1)");

                                dao.executeRaw("UPDATE payment_documents SET page_size_id=3");
                            } catch (Exception ex) {
                                System.err.println(ex.getMessage());
                            }

                            // Creates packing_slips in one statement, with client, invoice, state
                            // and flags links. Unlike the credit and debit notes it holds no
                            // totals or tax fields.
                            try {
                                Dao<PackingSlipEntity, Integer> dao = DaoManager.createDao(connectionSource, PackingSlipEntity.class);
                                dao.executeRaw("CREATE TABLE packing_slips (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , number VARCHAR(20) NOT NULL , issue_date VARCHAR(12) NOT NULL , invoice_number VARCHAR(20) NOT NULL , invoice_issue_date VARCHAR(12) , `company_details_id` INTEGER REFERENCES company_details (id) , `client_id` INTEGER REFERENCES clients (id) , `client_name` VARCHAR(100) NOT NULL , `client_code` VARCHAR(20), `client_email` VARCHAR(50), `client_phone` VARCHAR(50), `client_contact` VARCHAR(100) , `client_billing_address` VARCHAR(255) , `client_billing_zip` VARCHAR(15) , `client_billing_city` VARCHAR(25) , `client_shipping_address` VARCHAR(255) , `client_shipping_zip` VARCHAR(15) , `client_shipping_city` VARCHAR(25) , `packing_slip_notes` VARCHAR(1000) , `deleted` VARCHAR DEFAULT 'n' NOT NULL , `color` VARCHAR DEFAULT 'E58B00' NOT NULL , `logo` VARCHAR DEFAULT '' , `page_size_id` INTEGER REFERENCES page_size (id) , `flag_id` INTEGER REFERENCES flags (id) , `layout` INTEGER NOT NULL , print_id INTEGER NOT NULL DEFAULT (1), invoice_id INTEGER REFERENCES invoices (id), client_shipping_name VARCHAR(255), client_billing_state_id INTEGER REFERENCES states (id) , client_shipping_state_id INTEGER REFERENCES states (id), fiscal_year VARCHAR(20))");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Packing slip lines hold a quantity and a ship_quantity, both NOT
                            // NULL with no default, so every insert must supply both.
                            try {
                                Dao<PackingSlipProductEntity, Integer> dao = DaoManager.createDao(connectionSource, PackingSlipProductEntity.class);
                                dao.executeRaw("CREATE TABLE packing_slip_products (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , `product_id` INTEGER REFERENCES products (id) , `packing_slip_id` INTEGER REFERENCES packing_slips (id) , `name` VARCHAR(255) NOT NULL , `description` VARCHAR(500) , `measuring_unit` VARCHAR(50) , `quantity` VARCHAR(20) NOT NULL , `ship_measuring_unit` VARCHAR(50) , `ship_quantity` VARCHAR(20) NOT NULL)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // packing_slip_conversions pairs a packing slip id with an invoice id.
                            try {
                                Dao<PackingSlipConversionEntity, Integer> dao = DaoManager.createDao(connectionSource, PackingSlipConversionEntity.class);
                                dao.executeRaw("CREATE TABLE packing_slip_conversions (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , `packing_slip_id` INTEGER REFERENCES packing_slips (id) , `invoice_id` INTEGER REFERENCES invoices (id))");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Adds one states row per listed city under the state name "Jammu and
                            // Kashmir (UT)" with code JK and tin "01". Any state-and-city pair
                            // already present is skipped. The asterisk in "Srinagar*" is part of
                            // the stored city text.
                            try {
                                Dao<StateEntity, Integer> dao = DaoManager.createDao(connectionSource, StateEntity.class);

                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Achabbal");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Akhnoor");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Anantnag");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Arnia");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Awantipora");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Bandipore");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Baramula");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Jammu");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Kathua");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Katra");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Punch");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Rajauri");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Sopore");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Srinagar*");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Udhampur");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Chadoora");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Ramnagar");

                                // Adds two cities under "Ladhakh (UT)" with code LA and tin "38";
                                // lookups only match this exact spelling.
                                createStateIfAbsentForCity(dao, "Ladhakh (UT)", "LA", "38", "Leh");
                                createStateIfAbsentForCity(dao, "Ladhakh (UT)", "LA", "38", "Kargil");

                                // Clears tin and state_code on the old "Jammu and Kashmir" rows
                                // but keeps the rows, so records that reference them still point
                                // at an existing row. It runs only if the inserts above did not
                                // throw.
                                dao.executeRaw("UPDATE states SET tin=null, state_code=null WHERE state='Jammu and Kashmir'");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // IF NOT EXISTS turns this into a no-op on a database that already has
                            // an expenses table, so nothing is printed in that case.
                            try {
                                Dao<ExpenseEntity, Integer> dao = DaoManager.createDao(connectionSource, ExpenseEntity.class);
                                dao.executeRaw("CREATE TABLE IF NOT EXISTS expenses (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , number VARCHAR(20) NOT NULL , number_prefix VARCHAR(15) NOT NULL , issue_date VARCHAR(12) NOT NULL , company_details_id INTEGER REFERENCES company_details (id) , `client_id` INTEGER REFERENCES clients (id) , `total_no_tax` VARCHAR(20) , `total_tax` VARCHAR(20) , `total_all` VARCHAR(20) , `internal_notes` VARCHAR(255) , `expense_notes` VARCHAR(255) , `vendor_id` INTEGER REFERENCES vendors (id) , `vendor_name` VARCHAR(100) NOT NULL , `vendor_code` VARCHAR(20), `vendor_email` VARCHAR(50), `vendor_phone` VARCHAR(50), `vendor_contact` VARCHAR(100) , `vendor_billing_address` VARCHAR(255) , `vendor_billing_zip` VARCHAR(15) , `vendor_billing_city` VARCHAR(25) , `vendor_shipping_address` VARCHAR(255) , `vendor_shipping_zip` VARCHAR(15) , `vendor_shipping_city` VARCHAR(25) , vendor_billing_state_id INTEGER REFERENCES states (id) , vendor_shipping_state_id INTEGER REFERENCES states (id), `deleted` VARCHAR DEFAULT 'n' NOT NULL , `flag_id` INTEGER REFERENCES flags (id) , gst_type VARCHAR(5), supply_state_id INTEGER REFERENCES states (id), fiscal_year VARCHAR(20), reverse_charges BOOLEAN DEFAULT 0)");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Repeats the Jammu and Kashmir and Ladhakh pass. Each insert is keyed
                            // on state, city and country, so rows created by the first pass are
                            // found and not added again, and the UPDATE sets the same nulls.
                            try {
                                Dao<StateEntity, Integer> dao = DaoManager.createDao(connectionSource, StateEntity.class);

                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Achabbal");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Akhnoor");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Anantnag");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Arnia");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Awantipora");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Bandipore");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Baramula");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Jammu");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Kathua");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Katra");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Punch");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Rajauri");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Sopore");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Srinagar*");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Udhampur");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Chadoora");
                                createStateIfAbsentForCity(dao, "Jammu and Kashmir (UT)", "JK", "01", "Ramnagar");

                                createStateIfAbsentForCity(dao, "Ladhakh (UT)", "LA", "38", "Leh");
                                createStateIfAbsentForCity(dao, "Ladhakh (UT)", "LA", "38", "Kargil");

                                dao.executeRaw("UPDATE states SET tin=null, state_code=null WHERE state='Jammu and Kashmir'");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Flags get fy_reset_numbering, off by default, and
                            // end_fiscal_year_date as text; fisc_year gets reset_number_from_id in
                            // the next group.
                            try {
                                Dao<FlagEntity, Integer> dao = DaoManager.createDao(connectionSource, FlagEntity.class);
                                dao.executeRaw("ALTER TABLE flags ADD COLUMN fy_reset_numbering BOOLEAN DEFAULT 0");
                                dao.executeRaw("ALTER TABLE flags ADD COLUMN end_fiscal_year_date VARCHAR(12)");
                            } catch (Exception ex) {
                                System.err.println(ex.getMessage());
                            }

                            try {
                                Dao<FiscYearEntity, Integer> dao = DaoManager.createDao(connectionSource, FiscYearEntity.class);
                                dao.executeRaw("ALTER TABLE fisc_year ADD COLUMN reset_number_from_id INTEGER");
                            } catch (Exception ex) {
                                System.err.println(ex.getMessage());
                            }

                            // Adds three cities under the merged name, with code DNHDD and tin
                            // "26". It then clears tin and state_code on the two former state
                            // rows, which stay in the table.
                            try {
                                Dao<StateEntity, Integer> dao = DaoManager.createDao(connectionSource, StateEntity.class);

                                createStateIfAbsentForCity(dao, "Dadra and Nagar Haveli and Daman and Diu (UT)", "DNHDD", "26", "Amli");
                                createStateIfAbsentForCity(dao, "Dadra and Nagar Haveli and Daman and Diu (UT)", "DNHDD", "26", "Silvassa*");
                                createStateIfAbsentForCity(dao, "Dadra and Nagar Haveli and Daman and Diu (UT)", "DNHDD", "26", "Daman and Diu");

                                dao.executeRaw("UPDATE states SET tin=null, state_code=null WHERE state='Dadra and Nagar Haveli'");
                                dao.executeRaw("UPDATE states SET tin=null, state_code=null WHERE state='Daman and Diu'");
                            } catch (Exception ex) {
                                System.err.println(ex.getMessage());
                            }

                            // Rebuilds the expense tables only when the recreate_expense_products
                            // flag reads "true". getFlag and the final setFlag sit outside any
                            // local try, so a failure in either escapes to the catch around the
                            // 2020 switch.
                            Config config = new Config();
                            String updated = config.getFlag("recreate_expense_products", connectionSource);
                            if ("true".equals(updated)) {
                                try {
                                    Dao<ExpenseProductEntity, Integer> dao = DaoManager.createDao(connectionSource, ExpenseProductEntity.class);
                                    // Drops expense_products and deletes every expenses row; WHERE
                                    // 1=1 matches all rows. Both statements share one try, so if
                                    // the DROP throws, for example because the table is missing,
                                    // the expenses rows are kept.
                                    dao.executeRaw("DROP TABLE expense_products;");
                                    dao.executeRaw("DELETE FROM expenses WHERE 1=1;");
                                } catch (Exception ex) {
                                    System.err.println(ex.getMessage());
                                }

                                try {
                                    Dao<ExpenseProductEntity, Integer> dao = DaoManager.createDao(connectionSource, ExpenseProductEntity.class);
                                    // The table is recreated with a nullable price, measuring_unit
                                    // and tax_id. If the CREATE throws, none of the names below
                                    // are inserted.
                                    dao.executeRaw("CREATE TABLE IF NOT EXISTS expense_products (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , `name` VARCHAR(255) NOT NULL , `measuring_unit` VARCHAR(50) , `price` VARCHAR(20) , `deleted` VARCHAR(1) DEFAULT 'n' NOT NULL , `tax_id` INTEGER REFERENCES taxes (id))");

                                    // Seeds twenty-two expense categories by name only.
                                    // measuring_unit, price and tax_id stay NULL and deleted takes
                                    // its 'n' default.
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Adjustment on purchase');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Adjustment on sales');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Automobile expense');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Bonus');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Credit card charges');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Gain or loss on fluctuation in foreign currency');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('IT & Internet expense');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Meals & Entertainment');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Medical expenses');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Office supplies');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Operational');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Payment gateway charge');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Payroll');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Petrol expenses');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Printing & Stationery');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Rent');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Repairs & Maintenance');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Shipping charge');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Team building');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Telephone expense');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Travel expense');");
                                    dao.executeRaw("INSERT INTO expense_products (name) VALUES ('Utilities');");
                                } catch (Exception ex) {
                                    System.err.println(ex.getMessage());
                                }

                                try {
                                    Dao<ExpenseItemEntity, Integer> dao = DaoManager.createDao(connectionSource, ExpenseItemEntity.class);
                                    // expense_items references both expense_products and expenses
                                    // and keeps per-line totals as text.
                                    dao.executeRaw("CREATE TABLE IF NOT EXISTS expense_items (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , `expense_product_id` INTEGER REFERENCES expense_products (id) , `expense_id` INTEGER REFERENCES expenses (id) , `name` VARCHAR(255) NOT NULL , `measuring_unit` VARCHAR(50) , `price` VARCHAR(20) , `quantity` VARCHAR(20) NOT NULL , `tax_id` INTEGER REFERENCES taxes (id) , `total_no_tax` VARCHAR(20) , `total_tax` VARCHAR(20) , `total_all` VARCHAR(20))");
                                } catch (Exception ex) {
                                    System.err.println(ex.getMessage());
                                }

                                // The flag is reset to "false" once the three groups have been
                                // attempted, whether or not each one succeeded, so the rebuild
                                // happens once per time the flag is set to "true".
                                config.setFlag(connectionSource, "recreate_expense_products", "false");
                            }

                            // Through their DEFAULT clauses, existing flags rows get the label
                            // 'Purchase Order', the discount column shown (1), and the label
                            // 'Disc.'.
                            try {
                                Dao<FlagEntity, Integer> dao = DaoManager.createDao(connectionSource, FlagEntity.class);
                                dao.executeRaw("ALTER TABLE flags ADD COLUMN purchase_order_label VARCHAR(100) DEFAULT 'Purchase Order' ");
                                dao.executeRaw("ALTER TABLE flags ADD COLUMN show_discount_column BOOLEAN DEFAULT 1");
                                dao.executeRaw("ALTER TABLE flags ADD COLUMN discount_label VARCHAR(50) DEFAULT 'Disc.' ");
                            } catch (Exception ex) {
                                System.err.println(ex.getMessage());
                            }

                            // Marks as deleted the 'Entry' history rows whose stock belongs to a
                            // deleted product, found with a subquery joining stock_history to
                            // stocks and products. The embedded newline is only whitespace inside
                            // the SQL.
                            try {
                                Dao<StockHistoryEntity, Integer> dao = DaoManager.createDao(connectionSource, StockHistoryEntity.class);
                                dao.executeRaw("UPDATE stock_history SET deleted='y' WHERE id IN (select sh.id from stock_history sh inner join stocks s on sh.stock_id=s.id\n" +
                                    "inner join products p on p.id=s.product_id where p.deleted='y' and sh.description='Entry')");
                            } catch (Exception ex) {
                                System.err.println(ex.getMessage());
                            }
                        // A version-only step to 2.4.7 that moves the year to 2021, so a restart
                        // enters the 2021 block.
                        case 246:
                            ver.setVersion(majorVer + ".2.4.7");
                            ver.setYear("2021");
                            Version.updateCurrent(connection, ver);
                            v = ver.getVersion();
                            mVer = v.substring(v.indexOf(".") + 1, v.length());
                            try {
                                version = Integer.parseInt(mVer.replace(".", ""));
                            } catch (NumberFormatException ex) {
                            }

                            r = new Release();
                            r.setVersion(ver.getVersion());
                            r.setYear(ver.getYear());

                            r.addReleaseNote("1. BUG: Traditional taxation - Bill Creation fixed;");
                            r.addReleaseNote("2. BUG: Traditional taxation - New Payment Creation fixed;");
                            r.addReleaseNote("3. BUG: GST - TCS206C no longer applied on shipping fees;");
                            // The empty note adds a blank entry between the bug list and the
                            // closing line.
                            r.addReleaseNote("");
                            r.addReleaseNote("See all Bugs and Fixes here: <a href=\"https://www.vendor-site.example/update-details.html\">https://www.vendor-site.example/update-details.html</a>.");

                            r.setShowNotes(true);
                            Release.updateCurrent(connectionSource, r);
                    }

                    // This sits after the inner switch, so it runs every time the 2020 block is
                    // reached, whatever the step number. Both named cess taxes are marked deleted
                    // rather than removed, and repeating it sets the same value again.
                    try {
                        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
                        dao.executeRaw("UPDATE taxes SET deleted='y' WHERE tax_name in ('Swachh Bharat Cess', 'Krishi Kalyan Cess')");
                    } catch (Exception ex) {
                        System.err.println(ex.getMessage());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            // The last block. Every upgrade that starts at a year from 2017 to 2021 ends here and
            // leaves through the break below.
            case 2021:
                try {
                    switch (version) {
                        // Step 247 saves 2.4.8 and its notes first, then adds a column to payment
                        // documents.
                        case 247:
                            ver.setVersion(majorVer + ".2.4.8");
                            ver.setYear("2021");
                            Version.updateCurrent(connection, ver);
                            v = ver.getVersion();
                            mVer = v.substring(v.indexOf(".") + 1, v.length());
                            try {
                                version = Integer.parseInt(mVer.replace(".", ""));
                            } catch (NumberFormatException ex) {
                            }

                            Release r = new Release();
                            r.setVersion(ver.getVersion());
                            r.setYear(ver.getYear());
                            r.addReleaseNote("1. <b>New feature</b>: New client/vendor statement report;");
                            r.addReleaseNote("2. <b>Improvement</b>: Show PAN on model 4;");
                            r.addReleaseNote("3. <b>BUG</b>: Gstr1 report update with rate column;");
                            r.addReleaseNote("4. <b>New feature</b>: Advance payment feature for internal tracking;");
                            r.addReleaseNote("5. <b>Improvement</b>: PAN added in clients report export file;");
                            r.addReleaseNote("6. <b>FIX</b>: E-way Bill Json shows invoice number prefix;");
                            r.addReleaseNote("7. BUG: Bill reports export default save directory;");
                            r.addReleaseNote("8. BUG: Delivery Note doesn't have quantity column in document;");
                            r.addReleaseNote("9. Multiple small bugs and fixes.");
                            r.setShowNotes(true);
                            Release.updateCurrent(connectionSource, r);

                            // converted_payment_id lets one payment document reference another row
                            // of the same table.
                            try {
                                Dao<PaymentDocumentEntity, Integer> dao = DaoManager.createDao(connectionSource, PaymentDocumentEntity.class);
                                dao.executeRaw("ALTER TABLE payment_documents ADD COLUMN converted_payment_id INTEGER REFERENCES payment_documents (id)");
                            } catch (Exception ex) {
                                System.err.println(ex.getMessage());
                            }
                        // Step 248, or any number without a case, lands here and does nothing
                        // inside the switch; the debit-note work below still runs.
                        default:

                    }

                    // Runs on every call that reaches the 2021 block, outside the step switch. On
                    // a debit_notes table that already has discount_all, the first ALTER throws.
                    // Because all six share one try, the rest are skipped, and only the message
                    // goes to standard error.
                    try {
                        Dao<DebitNoteEntity, Integer> dao = DaoManager.createDao(connectionSource, DebitNoteEntity.class);

                        dao.executeRaw("ALTER TABLE debit_notes ADD COLUMN discount_all VARCHAR(20)");
                        dao.executeRaw("ALTER TABLE debit_notes ADD COLUMN quantity_no_decimal BOOLEAN DEFAULT 0");
                        dao.executeRaw("ALTER TABLE debit_notes ADD COLUMN discount VARCHAR(20)");
                        dao.executeRaw("ALTER TABLE debit_notes ADD COLUMN client_type VARCHAR(20)");
                        dao.executeRaw("ALTER TABLE debit_notes ADD COLUMN vendor_id INTEGER REFERENCES vendors (id)");
                        dao.executeRaw("ALTER TABLE debit_notes ADD COLUMN bill_id INTEGER REFERENCES bills (id)");
                    } catch (Exception ex) {
                        System.err.println(ex.getMessage());
                    }

                    // The same pattern applies to debit_note_products. Columns are added in order
                    // until the first one that already exists ends the group; the columns after it
                    // are not added.
                    try {
                        Dao<DebitNoteProductEntity, Integer> dao = DaoManager.createDao(connectionSource, DebitNoteProductEntity.class);

                        dao.executeRaw("ALTER TABLE debit_note_products ADD COLUMN quantity VARCHAR(20)");
                        dao.executeRaw("ALTER TABLE debit_note_products ADD COLUMN has_tax_included BOOLEAN");
                        dao.executeRaw("ALTER TABLE debit_note_products ADD COLUMN is_discount BOOLEAN");
                        dao.executeRaw("ALTER TABLE debit_note_products ADD COLUMN discount_percentage INTEGER");
                        dao.executeRaw("ALTER TABLE debit_note_products ADD COLUMN type VARCHAR(5) NOT NULL DEFAULT 'p'");
                        dao.executeRaw("ALTER TABLE debit_note_products ADD COLUMN sku VARCHAR(50)");
                        dao.executeRaw("ALTER TABLE debit_note_products ADD COLUMN purchase_rate VARCHAR(20)");
                        dao.executeRaw("ALTER TABLE debit_note_products ADD COLUMN hsn VARCHAR(50)");
                        dao.executeRaw("ALTER TABLE debit_note_products ADD COLUMN sac VARCHAR(50)");
                        dao.executeRaw("ALTER TABLE debit_note_products ADD COLUMN use_inline_discount BOOLEAN DEFAULT 0");
                        dao.executeRaw("ALTER TABLE debit_note_products ADD COLUMN cess_percentage INTEGER NOT NULL DEFAULT (0)");
                        dao.executeRaw("ALTER TABLE debit_note_products ADD COLUMN product_id INTEGER REFERENCES products (id)");
                        dao.executeRaw("ALTER TABLE debit_note_products ADD COLUMN description VARCHAR(500)");
                        dao.executeRaw("ALTER TABLE debit_note_products ADD COLUMN measuring_unit VARCHAR(50)");
                    } catch (Exception ex) {
                        System.err.println(ex.getMessage());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // This is the only break in the outer switch; it ends the fall-through after the
                // 2021 block.
                break;
            // Years before 2017 or after 2021 leave the database untouched. An unparsable year
            // never gets here because it was already replaced by 2018.
            default:
                return;
        }
    }

    /**
     * Returns the first states row whose state equals stateName and whose country is "India", or
     * null when there is none. An exception while building or running the query is printed and
     * also ends in null, so callers treat a failed query like a missing row.
     */
    private static StateEntity findStateByName(Dao<StateEntity, Integer> stateDao, String stateName) {
        try {
            PreparedQuery<StateEntity> preparedQuery = stateDao.queryBuilder().where()
                    .eq("state", stateName)
                    .and()
                    .eq("country", "India")
                    .prepare();

            List<StateEntity> state = stateDao.query(preparedQuery);

            // No orderBy is set, so "first" is whatever row the database returns first when
            // several rows share the state name.
            if (state.size() > 0) {
                return state.get(0);
            } else {
                return null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Like findStateByName but also requires city to match. Several rows per state can exist, and
     * this picks the one for one city.
     */
    private static StateEntity findStateByNameAndCity(Dao<StateEntity, Integer> stateDao, String stateName, String city) {
        try {
            PreparedQuery<StateEntity> preparedQuery = stateDao.queryBuilder().where()
                    .eq("state", stateName)
                    .and()
                    .eq("city", city)
                    .and()
                    .eq("country", "India")
                    .prepare();

            List<StateEntity> state = stateDao.query(preparedQuery);

            if (state.size() > 0) {
                return state.get(0);
            } else {
                return null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Inserts a states row for stateName only when no row with that name exists in India at all.
     * The city argument only fills the new row's city, so any existing row for the state, whatever
     * its city, prevents the insert. Country is set to "India" and county to an empty string,
     * which lets findStateByName find the new row later.
     */
    private static void createStateIfAbsent(Dao<StateEntity, Integer> stateDao, String stateName, String shortcode, String tin, String city) {
        try {
            StateEntity state = findStateByName(stateDao, stateName);

            if (state == null) {
                state = new StateEntity();

                state.setCity(city);
                state.setCountry("India");
                state.setCounty("");
                state.setState(stateName);
                state.setStateCode(shortcode);
                state.setTin(tin);

                stateDao.create(state);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keyed on state plus city, unlike createStateIfAbsent, so calling it for several cities adds
     * one row per city under the same state name. A pair already present is left unchanged, even
     * if its code or tin differ from the arguments.
     */
    private static void createStateIfAbsentForCity(Dao<StateEntity, Integer> stateDao, String stateName, String shortcode, String tin, String city) {
        try {
            StateEntity state = findStateByNameAndCity(stateDao, stateName, city);

            if (state == null) {
                state = new StateEntity();

                state.setCity(city);
                state.setCountry("India");
                state.setCounty("");
                state.setState(stateName);
                state.setStateCode(shortcode);
                state.setTin(tin);

                stateDao.create(state);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes sure each of the 37 named states and territories has at least one states row. It calls
     * createStateIfAbsent with a sample first city and the given short code and tin. States
     * already present keep their stored code and tin, even where these differ from the values
     * here.
     */
    private static void seedStates(JdbcConnectionSource connectionSource) {
        try {
            // One DAO is created from the connection source and reused for every lookup and insert
            // below.
            Dao<StateEntity, Integer> stateDao = DaoManager.createDao(connectionSource, StateEntity.class);

            createStateIfAbsent(stateDao, "Andaman and Nicobar Islands", "AN", "35", "Port Blair*");
            createStateIfAbsent(stateDao, "Andhra Pradesh", "AP", "28", "Adilabad");
            createStateIfAbsent(stateDao, "Andhra Pradesh (New)", "AD", "37", "Amadalavalasa");
            createStateIfAbsent(stateDao, "Arunachal Pradesh", "AR", "12", "Along");
            createStateIfAbsent(stateDao, "Assam", "AS", "18", "Abhayapuri");
            createStateIfAbsent(stateDao, "Bihar", "BH", "10", "Amarpur");
            createStateIfAbsent(stateDao, "Chandigarh", "CH", "04", "Chandigarh*");
            createStateIfAbsent(stateDao, "Chhattisgarh", "CT", "22", "Ahiwara");
            createStateIfAbsent(stateDao, "Dadra and Nagar Haveli", "DN", "26", "Amli");
            createStateIfAbsent(stateDao, "Daman and Diu", "DD", "25", "Daman and Diu");
            createStateIfAbsent(stateDao, "Delhi", "DL", "07", "Delhi");
            createStateIfAbsent(stateDao, "Goa", "GA", "30", "Aldona");
            createStateIfAbsent(stateDao, "Gujarat", "GJ", "24", "Adalaj");
            createStateIfAbsent(stateDao, "Haryana", "HR", "06", "Asankhurd");
            createStateIfAbsent(stateDao, "Himachal Pradesh", "HP", "02", "Arki");
            createStateIfAbsent(stateDao, "Jammu and Kashmir", "JK", "01", "Achabbal");
            createStateIfAbsent(stateDao, "Jharkhand", "JH", "20", "Amlabad");
            createStateIfAbsent(stateDao, "Karnataka", "KA", "29", "Adiyara");
            createStateIfAbsent(stateDao, "Kerala", "KL", "32", "Adoor");
            createStateIfAbsent(stateDao, "Lakshadweep", "LD", "31", "Amini");
            createStateIfAbsent(stateDao, "Madhya Pradesh", "MP", "23", "Ashok Nagar");
            createStateIfAbsent(stateDao, "Maharashtra", "MH", "27", "Achalpur");
            createStateIfAbsent(stateDao, "Manipur", "MN", "14", "Thoubal");
            createStateIfAbsent(stateDao, "Meghalaya", "ME", "17", "Jowai");
            createStateIfAbsent(stateDao, "Mizoram", "MI", "15", "Aizawl");
            createStateIfAbsent(stateDao, "Nagaland", "NL", "13", "Dimapur");
            createStateIfAbsent(stateDao, "Odisha", "OR", "21", "Anandapur");
            createStateIfAbsent(stateDao, "Puducherry", "PY", "34", "Karaikal");
            createStateIfAbsent(stateDao, "Punjab", "PB", "03", "Ahmedgarh");
            createStateIfAbsent(stateDao, "Rajasthan", "RJ", "08", "Ajmer");
            createStateIfAbsent(stateDao, "Sikkim", "SK", "11", "Gangtok*");
            createStateIfAbsent(stateDao, "Tamil Nadu", "TN", "33", "Arakkonam");
            createStateIfAbsent(stateDao, "Telangana", "TS", "36", "Hyderabad");
            createStateIfAbsent(stateDao, "Tripura", "TR", "16", "Agartala");
            createStateIfAbsent(stateDao, "Uttar Pradesh", "UP", "09", "Achhnera");
            createStateIfAbsent(stateDao, "Uttarakhand", "UT", "05", "Almora");
            createStateIfAbsent(stateDao, "West Bengal", "WB", "19", "Adra");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
