/*
 * Brings a company's SQLite database up to the current schema and seed data, one release step at a
 * time, then passes the same connection on to a further upgrade routine. upgrade seeds an empty
 * database through applyBaseSchemaIfEmpty, reads the stored version and year, turns the digits
 * after the major part into an integer key, and switches on the year. Year blocks, and the step
 * cases inside them, have no breaks, so execution starts at the stored step and falls through
 * every later one. Each step runs raw SQL and entity writes through ORMLite DAOs, then stores the
 * next version, whose key picks the entry case of the following year block. updateStateCodes
 * serves two of the steps.
 */
package brivomex;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import brivomex.beans.CompanyDetails;
import brivomex.beans.Currency;
import brivomex.beans.Flag;
import brivomex.beans.PageSize;
import brivomex.beans.Release;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.beans.Version;
import brivomex.db.DBConnection;
import brivomex.db.SBConnection;
import brivomex.entities.AliasEmailEntity;
import brivomex.entities.BillEntity;
import brivomex.entities.BillPaymentEntity;
import brivomex.entities.BillProductEntity;
import brivomex.entities.ClientEntity;
import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.ConfigEntity;
import brivomex.entities.CurrencyEntity;
import brivomex.entities.EstimateConversionEntity;
import brivomex.entities.EstimateEntity;
import brivomex.entities.EstimatePaymentEntity;
import brivomex.entities.EstimateProductEntity;
import brivomex.entities.FacturiStornateEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoicePaymentEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.PageSizeEntity;
import brivomex.entities.PaymentEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.PurchaseOrderConversionEntity;
import brivomex.entities.PurchaseOrderEntity;
import brivomex.entities.PurchaseOrderProductEntity;
import brivomex.entities.ReleaseEntity;
import brivomex.entities.ServiceTaxServiceEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.StockEntity;
import brivomex.entities.TaxComboEntity;
import brivomex.entities.TaxEntity;
import brivomex.entities.TipEntity;
import brivomex.entities.VendorEntity;
import brivomex.entities.VersionEntity;
import brivomex.frames.BackupRestore.BackupRestore;
import brivomex.frames.JDialogError;
import brivomex.updatedata.CurrencyList;
import brivomex.updatedata.Tips;
import brivomex.utils.KeyValuePair;

/**
 * Runs the schema and data migrations a database needs to reach the current release, then hands
 * off to in.gardatec.Updates for the later steps. The stored version and year pick the
 * entry point. Every step below saves the new version before the next step starts, so a run that
 * stops partway resumes from the last step it saved.
 */
public class Updates {
	public static final String TEMP_MARKER = "_TEMP_";
	/**
	 * Classpath resource holding the base schema of an empty database
	 */
	public static final String BASE_SCHEMA = "/sql/base_schema.sql";
	/**
	 * Update database if the version is lower than current version
	 */
	public static void upgrade(SBConnection connection, Company company) {
		// connectionSource is the ORMLite source that every DAO, raw statement and transaction
		// below runs on. The Version helpers take the SBConnection wrapper instead, and both reach
		// the same database.
		JdbcConnectionSource connectionSource = connection.getConnection();
		Version v = null;
		String currentVers = "";
		String currentYear = "";
		// Becomes true only when the base schema was applied in this call. Its sole use is to skip
		// the versioned backup at the start of the 2013 steps from 140 to 145.
		boolean freshDatabase = false;
		try {
			// A database file that SQLite has just created has no tables yet; it gets the base
			// schema and its first version row, and the steps below build the rest.
			freshDatabase = applyBaseSchemaIfEmpty(connectionSource);
		} catch (Exception e) {
			// Any failure while counting tables, reading the schema script or running it shows the
			// error dialog and ends the process with exit status 0. No upgrade step then runs
			// against a database whose state was not checked.
			e.printStackTrace();
			new JDialogError(Common.mainFrame, e).setVisible(true);
			System.exit(0);
		}
		try {
			// A failure while loading the version and a null result below both end the process the
			// same way. Everything after this point can therefore rely on v being non-null.
			v = Version.loadCurrent(connection);
		} catch (Exception e) {
			e.printStackTrace();
			new JDialogError(Common.mainFrame, e).setVisible(true);
			System.exit(0);
		}
		if (v == null) {
			new JDialogError(Common.mainFrame, new Exception("Version error")).setVisible(true);
			System.exit(0);
		}
		// The stored string is read as a major part followed by dot-separated numbers. The year
		// string separately selects which year block the switch enters first.
		currentVers = v.getVersion();
		currentYear = v.getYear();
		String majorVersion = currentVers.substring(0, currentVers.indexOf("."));
		String currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
		// These defaults stand when parsing fails. Version 0 matches only the first 2013 case, and
		// a year that does not parse is treated as 2015.
		int version = 0;
		int year = 2015;
		try {
			// Removing the dots joins the parts into one number: "2.1.3" gives 213 and "1.4.0"
			// gives 140, which are the labels of the cases below. Parts are not padded, so
			// "2.1.10" would give 2110, which matches no case.
			version = Integer.parseInt(currentNumbers.replace(".", ""));
		} catch(NumberFormatException e) {
			//if wrong version format do nothing
		}
		try {
			year = Integer.parseInt(currentYear);
		} catch(NumberFormatException e) {
			//if wrong year format do nothing
		}
		/*
		 * Run updates based on year; each year falls through to the next one
		 */
		switch (year) {
		// No year case ends in break. After its inner switch, each block falls into the next
		// year's block, whose inner switch reads the key recomputed by the previous step. A year
		// outside 2013 to 2017 matches nothing and goes straight to the final call.
		case 2013:
			try {
				// The cases inside a block fall through as well, so the stored key only chooses
				// where to start. Every later case in the block also runs, in order.
				switch (version) {
				// Key 0 also results from a version whose numbers do not parse, so such a 2013
				// database runs every step of this block from the first one.
				case 0:
				case 100:
					Dao<FacturiStornateEntity, Integer> facDao = DaoManager.createDao(connectionSource, FacturiStornateEntity.class);
					// The outer isTableExists test only avoids a needless call, because
					// createTableIfNotExists checks for the table itself.
					if (!facDao.isTableExists()) {
						TableUtils.createTableIfNotExists(connectionSource, FacturiStornateEntity.class);
					}
					Dao<AliasEmailEntity, Integer> aliasDao = DaoManager.createDao(connectionSource, AliasEmailEntity.class);
					if (!aliasDao.isTableExists()) {
						TableUtils.createTableIfNotExists(connectionSource, AliasEmailEntity.class);
					}
					v.setVersion(majorVersion + ".1.4.0");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				case 140:
					// A copy of the database tagged with the version being left is saved before
					// this step changes anything.
					// a database created just now holds nothing to back up
					if (!freshDatabase) {
						BackupRestore.saveVersionedBackup("140");
					}
					// Raw SQL does not depend on a DAO's entity type, so this company details DAO
					// also carries the invoice statements further down.
					Dao<CompanyDetailsEntity, Integer> cdDao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);
					try {
						// ALTER TABLE ADD COLUMN fails when the column already exists, so each
						// such statement has its own catch that prints and moves on. This lets a
						// step run again over a database that already has part of its changes.
						cdDao.executeRaw("ALTER TABLE company_details ADD COLUMN details varchar(1024) DEFAULT ''", new String[0]);
					} catch (Exception e) { e.printStackTrace(); }
					
					try {
						// Only rows whose currency_id is NULL are filled, with the id of the first
						// currency whose currency_symbol is like 'USD'. If no such currency
						// exists, the subquery gives NULL and those rows stay empty.
						cdDao.executeRaw("UPDATE company_details SET currency_id = (select id from currencies where currency_symbol like 'USD' LIMIT 1) WHERE currency_id IS NULL", new String[0]);
					} catch (Exception e) { e.printStackTrace(); }
					//add symbol column to currencies
					Dao<CurrencyEntity, Integer> cDao = DaoManager.createDao(connectionSource, CurrencyEntity.class);
					try {
						// symbol has no default, so existing rows hold NULL until the transaction
						// below fills them.
						cDao.executeRaw("ALTER TABLE currencies ADD COLUMN symbol varchar(10)", new String[0]);
					} catch (Exception e) { e.printStackTrace(); }
					try {
						// The currency merge runs in one transaction. If any insert or update
						// throws, all of them roll back, the outer catch prints the failure, and
						// the step continues with the symbols unset.
						TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
							
							// Each CurrencyList entry is read as c[0] for the code compared with
							// currency_symbol, c[1] for the symbol and c[3] for the name. c[2] is
							// not used here.
							CurrencyList currencyList = new CurrencyList();
							
							@Override
							public Void call() throws Exception {
								try {
									for (String[] c : currencyList.currencies) {
										// A code not yet in the table gets a new row. A code
										// already present keeps its row and only has its symbol
										// column rewritten, on every row carrying that code.
										Currency aux = Currency.findBySymbol(connectionSource, c[0]); 
							    		if (aux == null) {
							    			aux = new Currency();
							    			aux.setCurrencyName(c[3]);
							    			aux.setCurrencySymbol(c[0]);
							    			aux.setSymbol(c[1]);
							    			Currency.addCurrency(connectionSource, aux);
							    		} else {
							    			UpdateBuilder<CurrencyEntity, Integer> updateBuilder = cDao.updateBuilder();
							    			updateBuilder.updateColumnValue("symbol", c[1]); 
							    			updateBuilder.where().eq("currency_symbol", c[0]);
							    			updateBuilder.update();
							    		}
									}
									// Currencies the list did not cover take their own code as
									// symbol, so after this no symbol is NULL or empty.
									cDao.executeRaw("update currencies set symbol = currencies.currency_symbol where symbol is null or symbol = ''", new String[0]);
									UpdateBuilder<CurrencyEntity, Integer> updateBuilder = cDao.updateBuilder();
					    			// With no where clause, this sets is_used to NULL on every
					    			// currency row, not just the merged ones.
					    			updateBuilder.updateColumnValue("is_used", null);
					    			updateBuilder.update();
					    			return null;
								} catch (Exception e) {
									e.printStackTrace();
									throw e;
								}
							}
				        });
					} catch (Exception e) { e.printStackTrace(); }
					//remove duplicate currencies
					try {
						TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
							
							@Override
							public Void call() throws Exception {
								// Ordered by code, duplicates sit side by side. Walking back from
								// the end and comparing each row with the one before it keeps only
								// the first of each run. For EUR, USD, USD the row at index 2 is
								// deleted, and index 1 stays because EUR differs. Which of two
								// equal rows counts as first depends on the order the database
								// returns ties. Deletions touch only the table, so the list
								// indices stay valid.
								List<CurrencyEntity> queryForAll = cDao.queryBuilder().orderBy("currency_symbol", true).query();
								for (int i = queryForAll.size() - 1; i > 0; i--) {
									if (queryForAll.get(i).getCurrencySymbol().equals(queryForAll.get(i - 1).getCurrencySymbol())) {
										cDao.delete(queryForAll.get(i));
									}
								}
								return null;
							}
				        });
					} catch (Exception e) { e.printStackTrace(); }
					try {
						// Invoices missing a billing state take it from the client whose name
						// equals their client_name. Matching is by name: with no such client the
						// subquery gives NULL, and with two clients of one name SQLite uses
						// whichever row it reads first.
						cdDao.executeRaw("update invoices set client_billing_state_id = (select billing_state_id from clients where clients.name = invoices.client_name) where client_billing_state_id is null or client_billing_state_id = ''", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// coalesce falls back to the client's billing state when its shipping
						// state is NULL. For example, a client with shipping NULL and billing 5
						// gives the invoice shipping state 5.
						cdDao.executeRaw("update invoices set client_shipping_state_id = coalesce((select shipping_state_id from clients where clients.name = invoices.client_name),(select billing_state_id from clients where clients.name = invoices.client_name)) where client_shipping_state_id is null or client_shipping_state_id = ''", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Dao<EstimateEntity, Integer> eDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
					if (!eDao.isTableExists()) {
						TableUtils.createTableIfNotExists(connectionSource, EstimateEntity.class);
					}
					Dao<EstimateProductEntity, Integer> epDao = DaoManager.createDao(connectionSource, EstimateProductEntity.class);
					if (!epDao.isTableExists()) {
						TableUtils.createTableIfNotExists(connectionSource, EstimateProductEntity.class);
					}
					Dao<EstimateConversionEntity, Integer> ecDao = DaoManager.createDao(connectionSource, EstimateConversionEntity.class);
					if (!ecDao.isTableExists()) {
						TableUtils.createTableIfNotExists(connectionSource, EstimateConversionEntity.class);
					}
					// The two page sizes are inserted only in the call that creates the table,
					// with ids taken from PageSize constants. Running the step again therefore
					// does not add them twice.
					Dao<PageSizeEntity, Integer> psDao = DaoManager.createDao(connectionSource, PageSizeEntity.class);
					if (!psDao.isTableExists()) {
						TableUtils.createTableIfNotExists(connectionSource, PageSizeEntity.class);
						PageSizeEntity a4 = new PageSizeEntity();
						a4.setId(PageSize.a4Id);
						a4.setFormat("A4");
						PageSize.insertRecord(connectionSource, a4);
						PageSizeEntity letter = new PageSizeEntity();
						letter.setId(PageSize.letterId);
						letter.setFormat("Letter");
						PageSize.insertRecord(connectionSource, letter);
					}
					try {
						cdDao.executeRaw("ALTER TABLE invoices ADD COLUMN color VARCHAR(10) DEFAULT E58B00", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// Existing invoices get page_size_id 1 through the column default.
						cdDao.executeRaw("ALTER TABLE invoices ADD COLUMN page_size_id integer DEFAULT 1", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						cdDao.executeRaw("ALTER TABLE invoices ADD COLUMN po_number varchar(50) DEFAULT ''", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					v.setVersion(majorVersion + ".1.4.1");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				case 141:
					// Step 141 makes no schema change: it takes its backup and stores 1.4.2.
					if (!freshDatabase) {
						BackupRestore.saveVersionedBackup("141");
					}
					v.setVersion(majorVersion + ".1.4.2");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				case 142:
					if (!freshDatabase) {
						BackupRestore.saveVersionedBackup("142");
					}
					Dao<TaxEntity, Integer> taxDao = DaoManager.createDao(connectionSource, TaxEntity.class);
					try {
						// Both columns share one try, so when type already exists the
						// explicit_order statement is skipped as well. Step 145 issues the same
						// two statements again.
						taxDao.executeRaw("ALTER TABLE taxes ADD COLUMN type VARCHAR DEFAULT 'normal'", new String[0]);
						taxDao.executeRaw("ALTER TABLE taxes ADD COLUMN explicit_order BOOLEAN DEFAULT 0", new String[0]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						// The None tax is stored as deleted with a zero rate. No lookup precedes
						// the create, so each run of this step adds one. The 2016 block later
						// creates it only when Tax.findNoneTax returns null.
						TaxEntity tax = new TaxEntity();
						tax.setDeleted("y");
						tax.setTaxName("None");
						tax.setTaxPercentage(BigDecimal.ZERO);
						taxDao.create(tax);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
					try {
						// pay_online has no default, so existing invoices hold NULL in it.
						invoiceDao.executeRaw("ALTER TABLE invoices ADD COLUMN pay_online BOOLEAN", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						invoiceDao.executeRaw("ALTER TABLE invoices ADD COLUMN pay_email VARCHAR DEFAULT ''", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Dao<PaymentEntity, Integer> pDao = DaoManager.createDao(connectionSource, PaymentEntity.class);
					// The payment tables must exist before the loop below writes paid invoices
					// into them.
					if (!pDao.isTableExists()) {
						TableUtils.createTableIfNotExists(connectionSource, PaymentEntity.class);
					}
					Dao<InvoicePaymentEntity, Integer> ipDao = DaoManager.createDao(connectionSource, InvoicePaymentEntity.class);
					if (!ipDao.isTableExists()) {
						TableUtils.createTableIfNotExists(connectionSource, InvoicePaymentEntity.class);
					}
					// Each non-deleted invoice with is_paid '1' gets one payment for its full
					// total_all, dated at its issue date, plus one invoice_payments row joining
					// the two. The loop is not in a transaction. A failure partway leaves the rows
					// written so far, and a repeat of the step writes them again.
					GenericRawResults<String[]> rawResults =
							invoiceDao.queryRaw("SELECT i.total_all, i.issue_date, i.id FROM invoices AS i WHERE i.deleted = 'n' AND i.is_paid = '1'", new String[0]);
					for (String[] resultArray : rawResults) {
						// new BigDecimal throws on a NULL or non-numeric total. Like the date
						// parse below, that failure reaches the block's handler and ends the
						// process.
						BigDecimal totalAll = new BigDecimal(resultArray[0]);
						// The date must match SBConstants.shortDateFormat. A parse error here is not
						// caught locally and reaches the outer handler, which ends the process.
						Date issueDate = SBConstants.shortDateFormat.parse(resultArray[1]);
						PaymentEntity p = new PaymentEntity();
						p.setAmount(totalAll);
						p.setPayDate(issueDate);
						p.setType("");
						p.setNote("");
						// The payment is created before the link row so that it exists when ip
						// refers to it.
						pDao.create(p);
						InvoicePaymentEntity ip = new InvoicePaymentEntity();
						ip.setAmount(totalAll);
						// An InvoiceEntity holding only its id is enough for the foreign key
						// column; the invoice itself is not loaded.
						InvoiceEntity i = new InvoiceEntity();
						// The raw query returns every column as text, so the id is parsed here. A
						// non-numeric id would throw NumberFormatException to the block's handler.
						i.setId(Integer.valueOf(resultArray[2]));
						ip.setInvoice(i);
						ip.setPayment(p);
						ipDao.create(ip);
					}
					// Closing releases the cursor that the raw query holds open.
					rawResults.close();
					Dao<TipEntity, Integer> tipsDao = DaoManager.createDao(connectionSource, TipEntity.class);
					// Tips are seeded only by the call that creates the table. Tips.tips and
					// Tips.tipPriorities are read by the same index, so the priorities array must
					// be at least as long as the texts.
					if (!tipsDao.isTableExists()) {
						TableUtils.createTableIfNotExists(connectionSource, TipEntity.class);
						try {
							TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
								@Override
								public Void call() throws Exception {
									try {
										for (int i = 0; i < Tips.tips.length; i++) {
											TipEntity t = new TipEntity();
											t.setText(Tips.tips[i]);
											t.setPriority(Tips.tipPriorities[i]);
											tipsDao.create(t);
										}
										return null;
									} catch (Exception e) {
										e.printStackTrace();
										throw e;
									}
								}
							});
						} catch (Exception e) { e.printStackTrace(); } 
					}
					v.setVersion(majorVersion + ".1.4.3");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				case 143:
					if (!freshDatabase) {
						BackupRestore.saveVersionedBackup("143");
					}
					try {
						Dao<EstimateEntity, Integer> daoEstimate = DaoManager.createDao(connectionSource, EstimateEntity.class);
						daoEstimate.executeRaw("ALTER TABLE estimate ADD COLUMN logo VARCHAR DEFAULT ''", new String[0]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						Dao<InvoiceEntity, Integer> daoInvoice = DaoManager.createDao(connectionSource, InvoiceEntity.class);
						daoInvoice.executeRaw("ALTER TABLE invoices ADD COLUMN logo VARCHAR DEFAULT ''", new String[0]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						Dao<ClientEntity, Integer> daoClient = DaoManager.createDao(connectionSource, ClientEntity.class);
						daoClient.executeRaw("ALTER TABLE clients ADD COLUMN details_public VARCHAR DEFAULT ''", new String[0]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					Dao<FlagEntity, Integer> daoFlag = DaoManager.createDao(connectionSource, FlagEntity.class);
					// The flags table is created by hand and given one row with value_with_tax
					// set. The insert has no existence check, so a repeat adds another row.
					// Invoices and estimates below point at flag id 1, the id SQLite gives the
					// first row of a new AUTOINCREMENT table.
					daoFlag.executeRaw("CREATE TABLE IF NOT EXISTS `flags` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, `value_with_tax` BOOLEAN NOT NULL)", new String[0]);
					daoFlag.executeRaw("INSERT INTO flags (value_with_tax) VALUES ('1')", new String[0]);
					try {
						Dao<EstimateEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateEntity.class);
						dao.executeRaw("ALTER TABLE estimate ADD COLUMN discount VARCHAR", new String[0]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
						dao.executeRaw("ALTER TABLE invoices ADD COLUMN discount VARCHAR", new String[0]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						Dao<FlagEntity, Integer> dao = DaoManager.createDao(connectionSource, FlagEntity.class);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN invoice_label VARCHAR DEFAULT 'Invoice'", new String[0]);
						// The estimate label default comes from the saved settings and falls back
						// to Estimate. Every single quote is doubled so the SQL literal stays
						// valid: Client's Quote becomes 'Client''s Quote'.
						dao.executeRaw("ALTER TABLE flags ADD COLUMN estimate_label VARCHAR DEFAULT '" + Common.settings.getProperty("estimate_title", "Estimate").replace("'", "''") + "'", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN product_label VARCHAR DEFAULT 'Product/Service Name'", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN quantity_label VARCHAR DEFAULT 'Quantity'", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN price_label VARCHAR DEFAULT 'Unit Price'", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN show_address BOOLEAN DEFAULT 1", new String[0]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						Dao<InvoiceEntity, Integer> daoInvoice = DaoManager.createDao(connectionSource, InvoiceEntity.class);
						// The three statements share one try. If flag_id already exists, the
						// UPDATE and the layout column are skipped too.
						daoInvoice.executeRaw("ALTER TABLE invoices ADD COLUMN flag_id INTEGER REFERENCES flags ( id )", new String[0]);
						daoInvoice.executeRaw("UPDATE invoices SET flag_id = 1", new String[0]);
						daoInvoice.executeRaw("ALTER TABLE invoices ADD COLUMN layout INTEGER NOT NULL DEFAULT (1)", new String[0]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					Dao<EstimateEntity, Integer> daoEstimate = DaoManager.createDao(connectionSource, EstimateEntity.class);
					try {
						daoEstimate.executeRaw("ALTER TABLE estimate ADD COLUMN flag_id INTEGER REFERENCES flags ( id )", new String[0]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// This UPDATE sits outside any try, so a failure here goes to the block's
					// handler and ends the process.
					daoEstimate.executeRaw("UPDATE estimate SET flag_id = 1", new String[0]);
					try {
						daoEstimate.executeRaw("ALTER TABLE estimate ADD COLUMN layout INTEGER NOT NULL DEFAULT (1)", new String[0]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					Dao<ConfigEntity, Integer> configDao = DaoManager.createDao(connectionSource, ConfigEntity.class);
					configDao.executeRaw("PRAGMA foreign_keys = OFF;", new String[0]);
					// Renames leave the references of other tables as they are, as they did when
					// foreign keys were off (current SQLite rewrites them unless this is on).
					configDao.executeRaw("PRAGMA legacy_alter_table = ON;", new String[0]);
					// rebuild the tables from their entity definitions, keeping the rows
					TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

						@Override
						public Void call() throws Exception {
							// Each table is handled the same way. Read all rows through its DAO,
							// move the old table aside, create the table from the entity's current
							// definition so its new fields become columns, write the rows back
							// through the DAO, then drop the old copy. The read must come first,
							// because after the rename the DAO's table name refers to the new,
							// empty table.
							Dao<ClientEntity, Integer> dao1 = DaoManager.createDao(connectionSource, ClientEntity.class);
							Dao<CompanyDetailsEntity, Integer> dao2 = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);
							Dao<EstimateConversionEntity, Integer> dao3 = DaoManager.createDao(connectionSource, EstimateConversionEntity.class);
							Dao<EstimateEntity, Integer> dao4 = DaoManager.createDao(connectionSource, EstimateEntity.class);
							Dao<EstimateProductEntity, Integer> dao5 = DaoManager.createDao(connectionSource, EstimateProductEntity.class);
							Dao<InvoiceEntity, Integer> dao6 = DaoManager.createDao(connectionSource, InvoiceEntity.class);
							Dao<InvoicePaymentEntity, Integer> dao7 = DaoManager.createDao(connectionSource, InvoicePaymentEntity.class);
							Dao<InvoiceProductEntity, Integer> dao8 = DaoManager.createDao(connectionSource, InvoiceProductEntity.class);
							Dao<ProductEntity, Integer> dao9 = DaoManager.createDao(connectionSource, ProductEntity.class);
							List<ClientEntity> queryForAll = dao1.queryForAll();
							// Dropping any leftover clients_old first lets the rename succeed even
							// if an earlier attempt stopped after renaming.
							dao1.executeRaw("DROP TABLE IF EXISTS clients_old;", new String[0]);
							dao1.executeRaw("ALTER TABLE clients RENAME TO clients_old", new String[0]);
							// Right after the rename no clients table exists, so this test always
							// passes and the table is created here.
							if (!dao1.isTableExists()) {
								TableUtils.createTableIfNotExists(connectionSource, ClientEntity.class);
							}
							for (ClientEntity client : queryForAll) {
								dao1.create(client);
							}
							dao1.executeRaw("DROP TABLE IF EXISTS clients_old;", new String[0]);

							List<CompanyDetailsEntity> queryForAll1 = dao2.queryForAll();
							dao2.executeRaw("DROP TABLE IF EXISTS company_details_old;", new String[0]);
							dao2.executeRaw("ALTER TABLE company_details RENAME TO company_details_old", new String[0]);
							if (!dao2.isTableExists()) {
								TableUtils.createTableIfNotExists(connectionSource, CompanyDetailsEntity.class);
							}
							for (CompanyDetailsEntity cd : queryForAll1) {
								dao2.create(cd);
							}
							dao2.executeRaw("DROP TABLE IF EXISTS company_details_old;", new String[0]);

							List<EstimateConversionEntity> queryForAll2 = dao3.queryForAll();
							dao3.executeRaw("DROP TABLE IF EXISTS estimate_conversions_old;", new String[0]);
							dao3.executeRaw("ALTER TABLE estimate_conversions RENAME TO estimate_conversions_old", new String[0]);
							if (!dao3.isTableExists()) {
								TableUtils.createTableIfNotExists(connectionSource, EstimateConversionEntity.class);
							}
							for (EstimateConversionEntity ec : queryForAll2) {
								dao3.create(ec);
							}
							dao3.executeRaw("DROP TABLE IF EXISTS estimate_conversions_old;", new String[0]);

							List<EstimateEntity> queryForAll3 = dao4.queryForAll();
							// Unlike the other tables, estimate_old is dropped right after the
							// rename. The rows are already held in queryForAll3, so they are
							// written back from memory as for the rest.
							dao4.executeRaw("ALTER TABLE estimate RENAME TO estimate_old", new String[0]);
							dao4.executeRaw("DROP TABLE IF EXISTS estimate_old;", new String[0]);
							if (!dao4.isTableExists()) {
								TableUtils.createTableIfNotExists(connectionSource, EstimateEntity.class);
							}
							for (EstimateEntity e : queryForAll3) {
								dao4.create(e);
							}
							dao4.executeRaw("DROP TABLE IF EXISTS estimate_old;", new String[0]);

							List<EstimateProductEntity> queryForAll4 = dao5.queryForAll();
							dao5.executeRaw("DROP TABLE IF EXISTS estimate_products_old;", new String[0]);
							dao5.executeRaw("ALTER TABLE estimate_products RENAME TO estimate_products_old", new String[0]);
							if (!dao5.isTableExists()) {
								TableUtils.createTableIfNotExists(connectionSource, EstimateProductEntity.class);
							}
							for (EstimateProductEntity ep : queryForAll4) {
								dao5.create(ep);
							}
							dao5.executeRaw("DROP TABLE IF EXISTS estimate_products_old;", new String[0]);

							List<InvoiceEntity> queryForAll5 = dao6.queryForAll();
							dao6.executeRaw("DROP TABLE IF EXISTS invoices_old;", new String[0]);
							dao6.executeRaw("ALTER TABLE invoices RENAME TO invoices_old", new String[0]);
							if (!dao6.isTableExists()) {
								TableUtils.createTableIfNotExists(connectionSource, InvoiceEntity.class);
							}
							for (InvoiceEntity i : queryForAll5) {
								dao6.create(i);
							}
							dao6.executeRaw("DROP TABLE IF EXISTS invoices_old;", new String[0]);

							List<InvoicePaymentEntity> queryForAll6 = dao7.queryForAll();
							dao7.executeRaw("DROP TABLE IF EXISTS invoice_payments_old;", new String[0]);
							dao7.executeRaw("ALTER TABLE invoice_payments RENAME TO invoice_payments_old", new String[0]);
							if (!dao7.isTableExists()) {
								TableUtils.createTableIfNotExists(connectionSource, InvoicePaymentEntity.class);
							}
							for (InvoicePaymentEntity ip : queryForAll6) {
								dao7.create(ip);
							}
							dao7.executeRaw("DROP TABLE IF EXISTS invoice_payments_old;", new String[0]);

							List<InvoiceProductEntity> queryForAll7 = dao8.queryForAll();
							dao8.executeRaw("DROP TABLE IF EXISTS invoice_products_old;", new String[0]);
							dao8.executeRaw("ALTER TABLE invoice_products RENAME TO invoice_products_old", new String[0]);
							if (!dao8.isTableExists()) {
								TableUtils.createTableIfNotExists(connectionSource, InvoiceProductEntity.class);
							}
							for (InvoiceProductEntity ip : queryForAll7) {
								dao8.create(ip);
							}
							dao8.executeRaw("DROP TABLE IF EXISTS invoice_products_old;", new String[0]);

							List<ProductEntity> queryForAll8 = dao9.queryForAll();
							dao9.executeRaw("DROP TABLE IF EXISTS products_old;", new String[0]);
							dao9.executeRaw("ALTER TABLE products RENAME TO products_old", new String[0]);
							if (!dao9.isTableExists()) {
								TableUtils.createTableIfNotExists(connectionSource, ProductEntity.class);
							}
							for (ProductEntity p : queryForAll8) {
								dao9.create(p);
							}
							dao9.executeRaw("DROP TABLE IF EXISTS products_old;", new String[0]);

							// If any statement throws, the transaction rolls back everything it
							// did, renames included. The exception then reaches the block's
							// handler, which ends the process.
							return null;
						}
			        });
					try {
						// Each estimate and invoice takes the logo of the company details row it
						// references. A row whose company_details_id matches nothing gets NULL.
						daoEstimate.executeRaw("update estimate set logo = (select logo from company_details where id = company_details_id)", new String[0]);
						Dao<InvoiceEntity, Integer> daoInvoice = DaoManager.createDao(connectionSource, InvoiceEntity.class);
						daoInvoice.executeRaw("update invoices set logo = (select logo from company_details where id = company_details_id)", new String[0]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					v.setVersion(majorVersion + ".1.4.4");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
					configDao.executeRaw("PRAGMA legacy_alter_table = OFF;", new String[0]);
					configDao.executeRaw("PRAGMA foreign_keys = ON;", new String[0]);
				case 144:
					if (!freshDatabase) {
						BackupRestore.saveVersionedBackup("144");
					}
					// The stocks table is created here if absent; later steps add columns to it.
					Dao<StockEntity, Integer> stockDao = DaoManager.createDao(connectionSource, StockEntity.class);
					if (!stockDao.isTableExists()) {
						TableUtils.createTableIfNotExists(connectionSource, StockEntity.class);
					}
					try {
						Dao<EstimateEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateEntity.class);
						// These columns were already attempted at step 143. Where they exist, the
						// ALTER throws, the failure is printed and the data stays as it is.
						dao.executeRaw("ALTER TABLE estimate ADD COLUMN discount VARCHAR", new String[0]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
						dao.executeRaw("ALTER TABLE invoices ADD COLUMN discount VARCHAR", new String[0]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						Dao<FlagEntity, Integer> dao = DaoManager.createDao(connectionSource, FlagEntity.class);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN invoice_label VARCHAR DEFAULT 'Invoice'", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN estimate_label VARCHAR DEFAULT '" + Common.settings.getProperty("estimate_title", "Estimate").replace("'", "''") + "'", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN product_label VARCHAR DEFAULT 'Product/Service Name'", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN quantity_label VARCHAR DEFAULT 'Quantity'", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN price_label VARCHAR DEFAULT 'Unit Price'", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN show_address BOOLEAN DEFAULT 1", new String[0]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						// Five hard-coded tips are added with priorities 6, 5, 5, 4 and 4. Any
						// failure is dropped without a trace. Step 145 then deletes all tips and
						// inserts the same five again.
						Dao<TipEntity, Integer> dao = DaoManager.createDao(connectionSource, TipEntity.class);
						TipEntity t1 = new TipEntity();
						TipEntity t2 = new TipEntity();
						TipEntity t3 = new TipEntity();
						TipEntity t4 = new TipEntity();
						TipEntity t5 = new TipEntity();
						t1.setPriority(6);
						t2.setPriority(5);
						t3.setPriority(5);
						t4.setPriority(4);
						t5.setPriority(4);
						t1.setText("<div style=\"font-family:Verdana;font-size:12;margin:5px;\"><p> To start using the program, you can add all your input directly from the <b>new document form</b> with no hassle at all." +
						" You can also opt to import initial data in the Clients and Products reports using the sample Excel files. </p>");
						t2.setText("<div style=\"font-family:Verdana;font-size:12;margin:5px;\"><p> You can keep track of your inventory. Enable or disable this feature by navigating to <b>Settings > Preferences</b>. </p>");
						t3.setText("<div style=\"font-family:Verdana;font-size:12;margin:5px;\"><p> You can add/edit the current stock value for each product in the <b>Products/Services</b> report by enabling the feature in the <b>Preferences</b> screen. </p>");
						t4.setText("<div style=\"font-family:Verdana;font-size:12;margin:5px;\"><p> When you add a new product in the <b>Products/Services</b> report, you can add a current stock value by enabling the feature in the <b>Preferences</b> screen." +
								" The program will automatically adjust the values when you invoice the products. </p>");
						t5.setText("<div style=\"font-family:Verdana;font-size:12;margin:5px;\"><p> To customize the labels that appear on printed documents, go to <b>Settings > Document Preferences</b>. </br>." +
								" For example, you can choose to display <b>Services</b> rather than <b>Products</b>, <b>Rate</b> rather than <b>Unit Price</b>, <b>Quotation</b> rather than <b>Estimate</b> a.s.o. </p>");
						dao.create(t1);
						dao.create(t2);
						dao.create(t3);
						dao.create(t4);
						dao.create(t5);
					} catch (Exception e) { }
					v.setVersion(majorVersion + ".1.4.5");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				case 145:
					if (!freshDatabase) {
						BackupRestore.saveVersionedBackup("145");
					}
					try {
					Dao<TipEntity, Integer> tipsDao1 = DaoManager.createDao(connectionSource, TipEntity.class);
					// Every tip, including those seeded from Tips at step 142, is deleted before
					// the five hard-coded tips go back in, so the table ends with only these five.
					tipsDao1.executeRaw("delete from tips", new String[0]);
						TipEntity t1 = new TipEntity();
						TipEntity t2 = new TipEntity();
						TipEntity t3 = new TipEntity();
						TipEntity t4 = new TipEntity();
						TipEntity t5 = new TipEntity();
						t1.setPriority(6);
						t2.setPriority(5);
						t3.setPriority(5);
						t4.setPriority(4);
						t5.setPriority(4);
						t1.setText("<div style=\"font-family:Verdana;font-size:12;margin:5px;\"><p> To start using the program, you can add all your input directly from the <b>new document form</b> with no hassle at all." +
						" You can also opt to import initial data in the Clients and Products reports using the sample Excel files. </p>");
						t2.setText("<div style=\"font-family:Verdana;font-size:12;margin:5px;\"><p> You can keep track of your inventory. Enable or disable this feature by navigating to <b>Settings > Preferences</b>. </p>");
						t3.setText("<div style=\"font-family:Verdana;font-size:12;margin:5px;\"><p> You can add/edit the current stock value for each product in the <b>Products/Services</b> report by enabling the feature in the <b>Preferences</b> screen. </p>");
						t4.setText("<div style=\"font-family:Verdana;font-size:12;margin:5px;\"><p> When you add a new product in the <b>Products/Services</b> report, you can add a current stock value by enabling the feature in the <b>Preferences</b> screen." +
								" The program will automatically adjust the values when you invoice the products. </p>");
						t5.setText("<div style=\"font-family:Verdana;font-size:12;margin:5px;\"><p> To customize the labels that appear on printed documents, go to <b>Settings > Document Preferences</b>. </br>." +
								" For example, you can choose to display <b>Services</b> rather than <b>Products</b>, <b>Rate</b> rather than <b>Unit Price</b>, <b>Quotation</b> rather than <b>Estimate</b> a.s.o. </p>");
						tipsDao1.create(t1);
						tipsDao1.create(t2);
						tipsDao1.create(t3);
						tipsDao1.create(t4);
						tipsDao1.create(t5);
						if (!tipsDao1.isTableExists()) {
							TableUtils.createTableIfNotExists(connectionSource, TipEntity.class);
							try {
								TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
									@Override
									public Void call() throws Exception {
										try {
											for (int i = 0; i < Tips.tips.length; i++) {
												TipEntity t = new TipEntity();
												t.setText(Tips.tips[i]);
												t.setPriority(Tips.tipPriorities[i]);
												tipsDao1.create(t);
											}
											return null;
										} catch (Exception e) {
											e.printStackTrace();
											throw e;
										}
									}
								});
							} catch (Exception e) { e.printStackTrace(); }
						}
					} catch (Exception e) { }
					Dao<CurrencyEntity, Integer> currencyDao = DaoManager.createDao(connectionSource, CurrencyEntity.class);
					// GBP gets a new name and INR gets the single character U+20B9 as its symbol.
					// Only the first row found for each code changes, and a code that is absent is
					// skipped.
					PreparedQuery<CurrencyEntity> prepare = currencyDao.queryBuilder().where().eq("currency_symbol", "GBP").prepare();
					List<CurrencyEntity> query = currencyDao.query(prepare);
					if (query.size() > 0) {
						CurrencyEntity ce = query.get(0);
						ce.setCurrencyName("United Kingdom pound");
						currencyDao.update(ce);
					}
					prepare = currencyDao.queryBuilder().where().eq("currency_symbol", "INR").prepare();
					List<CurrencyEntity> query2 = currencyDao.query(prepare);
					if (query2.size() > 0) {
						CurrencyEntity ce = query2.get(0);
						ce.setSymbol("\u20b9");
						currencyDao.update(ce);
					}
					Dao<TaxComboEntity, Integer> taxComboDao = DaoManager.createDao(connectionSource, TaxComboEntity.class);
					if (!taxComboDao.isTableExists()) {
						TableUtils.createTableIfNotExists(connectionSource, TaxComboEntity.class);
					}
					try {
						// Repeats the columns of step 142 for databases where they failed then. On
						// an existing type column, the first ALTER throws and the second is
						// skipped.
						taxComboDao.executeRaw("ALTER TABLE taxes ADD COLUMN type VARCHAR DEFAULT 'normal'", new String[0]);
						taxComboDao.executeRaw("ALTER TABLE taxes ADD COLUMN explicit_order BOOLEAN DEFAULT 0", new String[0]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						Dao<EstimateEntity, Integer> daoEstimate1 = DaoManager.createDao(connectionSource, EstimateEntity.class);
						daoEstimate1.executeRaw("ALTER TABLE estimate ADD COLUMN sent BOOLEAN DEFAULT 0", new String[0]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						Dao<InvoiceEntity, Integer> daoInvoice1 = DaoManager.createDao(connectionSource, InvoiceEntity.class);
						daoInvoice1.executeRaw("ALTER TABLE invoices ADD COLUMN sent BOOLEAN DEFAULT 0", new String[0]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					v.setVersion(majorVersion + ".1.4.6");
					// The year is stored as 2014, but the year variable is not re-read; control
					// simply falls into case 146 below.
					v.setYear("2014");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				case 146:
					v.setVersion("2.2.0.0");
					v.setYear("2015");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				new JDialogError(Common.mainFrame, e1).setVisible(true);
				System.exit(0);
			}
		case 2014:
			try {
				switch (version) {
				// Only a database stored with year 2014 and key 146 runs this case. One arriving
				// from the 2013 block already holds key 200 and matches nothing here.
				case 146:
					v.setVersion("2.2.0.0");
					v.setYear("2015");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				new JDialogError(Common.mainFrame, e1).setVisible(true);
				System.exit(0);
			}
		case 2015:
			try {
				switch (version) {
				case 200: {
					Dao<CurrencyEntity, Integer> currencyDao = DaoManager.createDao(connectionSource, CurrencyEntity.class);
					// The INR symbol is set again, as at step 145, so databases whose stored year
					// is 2015 get it too. Without an INR row nothing changes.
					PreparedQuery<CurrencyEntity> prepare = currencyDao.queryBuilder().where().eq("currency_symbol", "INR").prepare();
					List<CurrencyEntity> query2 = currencyDao.query(prepare);
					if (query2.size() > 0) {
						CurrencyEntity ce = query2.get(0);
						ce.setSymbol("\u20b9");
						currencyDao.update(ce);
					}
					v.setVersion("2.2.0.1");
					v.setYear("2015");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				}
				case 201:
					try {
						// Three more tips are added, with no check for existing ones.
						Dao<TipEntity, Integer> tipsDao1 = DaoManager.createDao(connectionSource, TipEntity.class);
						TipEntity t4 = new TipEntity();
						t4.setPriority(7);
						t4.setText("<div style=\"font-family:Verdana;font-size:12;margin:5px;\"><p> If you would like to change the title of <b>Quotation Documents</b>, you can do so by going to <b>Settings > Document Preferences</b>. You can choose to display <b>Quotation</b> rather than <b>Estimate</b>.</p>");
						tipsDao1.create(t4);
						TipEntity t5 = new TipEntity();
						t5.setPriority(6);
						t5.setText("<div style=\"font-family:Verdana;font-size:12;margin:5px;\"><p> You can display the amount in words. You can set this in <b>Preferences > Document Preferences</b>.</p>");
						tipsDao1.create(t5);
						TipEntity t6 = new TipEntity();
						t6.setPriority(6);
						t6.setText("<div style=\"font-family:Verdana;font-size:12;margin:5px;\"><p> You can round off the decimal points in the total amount on a document. The program will round off mathematically: decrease to next integer value for decimals smaller than or equal to .49, and increase to next integer value for decimals greater than or equal to .50.</p>");
						tipsDao1.create(t6);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						Dao<ClientEntity, Integer> daoClient = DaoManager.createDao(connectionSource, ClientEntity.class);
						// Clients and company details get tin, and the company also gets pan and
						// stn, all defaulting to the empty string.
						daoClient.executeRaw("ALTER TABLE clients ADD COLUMN tin VARCHAR DEFAULT ''", new String[0]);
					} catch (Exception ex) { ex.printStackTrace(); }
					try {
						Dao<CompanyDetailsEntity, Integer> cdDao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);
						cdDao.executeRaw("ALTER TABLE company_details ADD COLUMN tin VARCHAR DEFAULT ''", new String[0]);
						cdDao.executeRaw("ALTER TABLE company_details ADD COLUMN pan VARCHAR DEFAULT ''", new String[0]);
						cdDao.executeRaw("ALTER TABLE company_details ADD COLUMN stn VARCHAR DEFAULT ''", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					} 
					try {
						Dao<FlagEntity, Integer> dao = DaoManager.createDao(connectionSource, FlagEntity.class);
						// The three flag columns share one try, so if the first one exists the
						// other two are skipped.
						dao.executeRaw("ALTER TABLE flags ADD COLUMN total_without_decimals BOOLEAN DEFAULT 0", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN total_in_words BOOLEAN DEFAULT 0", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN show_signature BOOLEAN DEFAULT 1", new String[0]);
					} catch (Exception ex) { ex.printStackTrace(); }
					try {
						Dao<InvoiceEntity, Integer> daoInvoice = DaoManager.createDao(connectionSource, InvoiceEntity.class);
						daoInvoice.executeRaw("ALTER TABLE invoices ADD COLUMN print_id INTEGER NOT NULL DEFAULT (1)", new String[0]);
					} catch (Exception ex) { ex.printStackTrace(); }
					try {
						Dao<EstimateEntity, Integer> daoEstimate = DaoManager.createDao(connectionSource, EstimateEntity.class);
						daoEstimate.executeRaw("ALTER TABLE estimate ADD COLUMN print_id INTEGER NOT NULL DEFAULT (1)", new String[0]);
					} catch (Exception ex) { ex.printStackTrace(); }
					try {
						// The A5 row is inserted with the id from PageSize.a5Id and no existence
						// check. A failed insert is printed and the step goes on.
						PageSizeEntity a5 = new PageSizeEntity();
						a5.setId(PageSize.a5Id);
						a5.setFormat("A5");
						PageSize.insertRecord(connectionSource, a5);
					} catch (Exception ex) { ex.printStackTrace(); }
					v.setVersion("2.2.0.2");
					v.setYear("2015");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				case 202:
					try {
						Dao<FlagEntity, Integer> dao = DaoManager.createDao(connectionSource, FlagEntity.class);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN shipping_price INTEGER DEFAULT 0", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN replace_quantity BOOLEAN DEFAULT 0", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN show_shipping BOOLEAN DEFAULT 0", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN shipping_label VARCHAR DEFAULT 'Shipping & Packaging'", new String[0]);
					} catch (Exception ex) { ex.printStackTrace(); }
					try {
						Dao<TaxEntity, Integer> taxDao = DaoManager.createDao(connectionSource, TaxEntity.class);
						// Both cess taxes are stored first, because the multi tax's rate is built
						// from their percentages and the combo rows below refer to all three.
						TaxEntity eCess = new TaxEntity();
						eCess.setDeleted("n");
						eCess.setTaxName("Education Cess");
						eCess.setTaxPercentage(new BigDecimal(2));
						taxDao.create(eCess);
						TaxEntity sCess = new TaxEntity();
						sCess.setDeleted("n");
						sCess.setTaxName("SHE Cess");
						sCess.setTaxPercentage(new BigDecimal(1));
						taxDao.create(sCess);
						// Each cess is applied as a share of the base rate. With base 14, she =
						// 14/100 × 1 = 0.14 and education = 14/100 × 2 = 0.28, so the stored rate
						// is 14 + 0.14 + 0.28 = 14.42 at scale 2. Dividing a BigDecimal by 100 is
						// always exact, so divide needs no MathContext here.
						BigDecimal percentage = new BigDecimal(14);
						BigDecimal she = percentage.divide(new BigDecimal(100)).multiply(sCess.getTaxPercentage());
						BigDecimal education = percentage.divide(new BigDecimal(100)).multiply(eCess.getTaxPercentage());
						TaxEntity tax = new TaxEntity();
						tax.setTaxName("Service Tax");
						tax.setTaxPercentage(percentage.add(she).add(education).setScale(2, RoundingMode.HALF_UP));
						tax.setType("multi");
						tax.setExplicitOrder(false);
						// The multi tax is made the default only when Tax.countActiveMinusTwo
						// returns 0.
						if (0 == Tax.countActiveMinusTwo(connectionSource)) {
							tax.setIsDefaultTax(true);
						}
						taxDao.create(tax);
						// A deleted plain 14% Service Tax row carries the base part. The three
						// TaxComboEntity rows below link the multi tax, as main tax, to that base
						// row and to both cesses as components.
						TaxEntity taxEntity = new TaxEntity();
						taxEntity.setTaxName("Service Tax");
						taxEntity.setTaxPercentage(percentage.setScale(2, RoundingMode.HALF_UP));
						taxEntity.setDeleted("y");
						taxDao.create(taxEntity);
						Dao<TaxComboEntity, Integer> taxComboDao = DaoManager.createDao(connectionSource, TaxComboEntity.class);
						TaxComboEntity tc0 = new TaxComboEntity();
						tc0.setComponentTax(taxEntity);
						tc0.setMainTax(tax);
						taxComboDao.create(tc0);
						TaxComboEntity tc1 = new TaxComboEntity();
						tc1.setComponentTax(eCess);
						tc1.setMainTax(tax);
						taxComboDao.create(tc1);
						TaxComboEntity tc2 = new TaxComboEntity();
						tc2.setComponentTax(sCess);
						tc2.setMainTax(tax);
						taxComboDao.create(tc2);
					} catch (Exception ex) { ex.printStackTrace(); }
					v.setVersion("2.2.0.3");
					v.setYear("2015");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				case 203:
					try {
						Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
						// Existing estimates get type 'q' and existing invoices get type 's'
						// through the column defaults.
						estimateDao.executeRaw("ALTER TABLE estimate ADD COLUMN type VARCHAR DEFAULT 'q'", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
						invoiceDao.executeRaw("ALTER TABLE invoices ADD COLUMN type VARCHAR DEFAULT 's'", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<FlagEntity, Integer> dao = DaoManager.createDao(connectionSource, FlagEntity.class);
						// All eleven flag columns share one try, so the first one that already
						// exists stops the rest.
						dao.executeRaw("ALTER TABLE flags ADD COLUMN indian_format INTEGER DEFAULT 0", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN show_up_column INTEGER DEFAULT 1", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN decimals INTEGER DEFAULT 2", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN show_um_column INTEGER DEFAULT 0", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN show_tax_column INTEGER DEFAULT 0", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN show_tax_percentage INTEGER DEFAULT 0", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN excise_duty VARCHAR DEFAULT '12.5'", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN hide_amount INTEGER DEFAULT 0", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN um_label VARCHAR DEFAULT 'UoM'", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN tax_label VARCHAR DEFAULT 'Tax'", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN replace_paypal INTEGER DEFAULT 0", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
						// Every Service Tax row is marked deleted, then a 12% multi tax is built
						// as at step 202. With cess rates 1 and 2 it becomes 12 + 0.12 + 0.24 =
						// 12.36. If findEducationCess or findSheCess returns null, the multiply
						// throws and the rest of this try is skipped, after the deletion has
						// already been written.
						dao.executeRaw("update taxes set deleted='y' where tax_name = 'Service Tax'", new String[0]);
						TaxEntity eCess = Tax.findEducationCess(connectionSource);
						TaxEntity sCess = Tax.findSheCess(connectionSource);
						BigDecimal p = new BigDecimal(12);
						BigDecimal s = p.divide(new BigDecimal(100)).multiply(sCess.getTaxPercentage());
						BigDecimal e = p.divide(new BigDecimal(100)).multiply(eCess.getTaxPercentage());
						TaxEntity t = new TaxEntity();
						t.setTaxName("Service Tax");
						t.setTaxPercentage(p.add(s).add(e).setScale(2, RoundingMode.HALF_UP));
						t.setType("multi");
						t.setExplicitOrder(false);
						dao.create(t);
						TaxEntity te = new TaxEntity();
						te.setTaxName("Service Tax");
						te.setTaxPercentage(p.setScale(2, RoundingMode.HALF_UP));
						te.setDeleted("y");
						dao.create(te);
						Dao<TaxComboEntity, Integer> tcd = DaoManager.createDao(connectionSource, TaxComboEntity.class);
						TaxComboEntity tce0 = new TaxComboEntity();
						tce0.setComponentTax(te);
						tce0.setMainTax(t);
						tcd.create(tce0);
						TaxComboEntity tce1 = new TaxComboEntity();
						tce1.setComponentTax(eCess);
						tce1.setMainTax(t);
						tcd.create(tce1);
						TaxComboEntity tce2 = new TaxComboEntity();
						tce2.setComponentTax(sCess);
						tce2.setMainTax(t);
						tcd.create(tce2);
						// A plain 14% Service Tax and a 0.5% cess form a composed 14.5% tax. new
						// BigDecimal(double) gives exactly 0.5 and 14.5 because both are exact
						// binary fractions. The composed tax becomes the default only if no
						// default tax exists yet.
						TaxEntity t2 = new TaxEntity();
						t2.setTaxName("Service Tax");
						t2.setTaxPercentage(new BigDecimal(14));
						dao.create(t2);
						TaxEntity sbCess = new TaxEntity();
						sbCess.setDeleted("n");
						sbCess.setTaxName("Swachh Bharat Cess");
						sbCess.setTaxPercentage(new BigDecimal(.5));
						dao.create(sbCess);
						TaxEntity te1 = new TaxEntity();
						te1.setTaxName("Service Tax");
						te1.setTaxPercentage(new BigDecimal(14.5));
						te1.setType("composed");
						te1.setExplicitOrder(false);
						if (null == Tax.findDefaultTax(connectionSource)) {
							te1.setIsDefaultTax(true);
						}
						dao.create(te1);
						TaxComboEntity tce4 = new TaxComboEntity();
						tce4.setComponentTax(t2);
						tce4.setMainTax(te1);
						tcd.create(tce4);
						TaxComboEntity tce5 = new TaxComboEntity();
						tce5.setComponentTax(sbCess);
						tce5.setMainTax(te1);
						tcd.create(tce5);
					} catch (Exception ex) { ex.printStackTrace(); }
					// Step 203 moves the year to 2016 and the key to 210.
					v.setVersion("2.2.1.0");
					v.setYear("2016");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				}
				v.setVersion("2.2.1.0");
				v.setYear("2016");
				Version.updateCurrent(connection, v);
		        currentVers = v.getVersion();
		        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
				try {
					version = Integer.parseInt(currentNumbers.replace(".", ""));
				} catch(NumberFormatException e) {
					//if wrong version format do nothing
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				new JDialogError(Common.mainFrame, e1).setVisible(true);
				System.exit(0);
			}
		case 2016:
			try {
				// r carries the release notes of whichever step is running and is replaced by a
				// new Release in each one.
				Release r;
				switch (version) {
				case 210:
					try {
						Dao<FlagEntity, Integer> fe = DaoManager.createDao(connectionSource, FlagEntity.class);
						// The seven flag columns share one try, so the first existing one stops
						// the rest.
						fe.executeRaw("ALTER TABLE flags ADD COLUMN fisc_year_start VARCHAR NULL", new String[0]);
						fe.executeRaw("ALTER TABLE flags ADD COLUMN end_fisc_year BOOLEAN DEFAULT 0", new String[0]);
						fe.executeRaw("ALTER TABLE flags ADD COLUMN use_document_prefix BOOLEAN DEFAULT 0", new String[0]);
						fe.executeRaw("ALTER TABLE flags ADD COLUMN prefix_separator VARCHAR", new String[0]);
						fe.executeRaw("ALTER TABLE flags ADD COLUMN use_date_prefix BOOLEAN DEFAULT 0", new String[0]);
						fe.executeRaw("ALTER TABLE flags ADD COLUMN show_delivery_note_amount INTEGER DEFAULT 0", new String[0]);
						fe.executeRaw("ALTER TABLE flags ADD COLUMN po_number_label VARCHAR DEFAULT 'P.O. Number'", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
						invoiceDao.executeRaw("ALTER TABLE invoices ADD COLUMN fiscal_year VARCHAR NULL", new String[0]);
						invoiceDao.executeRaw("ALTER TABLE invoices ADD COLUMN number_prefix VARCHAR", new String[0]);
						invoiceDao.executeRaw("ALTER TABLE invoices ADD COLUMN second_number VARCHAR", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<ReleaseEntity, Integer> releaseDao = DaoManager.createDao(connectionSource, ReleaseEntity.class);
						// release_notes is created by hand with IF NOT EXISTS so that
						// Release.insert below has a table to write to.
						releaseDao.executeRaw("CREATE TABLE IF NOT EXISTS `release_notes` (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, version VARCHAR NOT NULL, year VARCHAR NOT NULL, release_notes VARCHAR NULL, show_notes BOOLEAN DEFAULT 0)", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Step 210 inserts the release row. Every later step builds a new Release and
					// passes it to Release.updateCurrent instead, each time with show_notes set.
					r = new Release();
					r.setVersion("2.2.1.1");
					r.setYear("2016");
					r.addReleaseNote(" - filter by city in Clients and Invoice Reports;");
					r.addReleaseNote(" - added multiple email templates to choose from when sending a document;");
					r.addReleaseNote(" - Prefix and second number can now be added to your Invoice Number;");
					r.addReleaseNote(" - Amount Due is now updated on the invoice documents as you make payment;");
					r.addReleaseNote(" - PO number field name can be customized;");
					r.addReleaseNote(" - Amount column can be removed from Delivery Notes;");
					r.addReleaseNote(" - You can now reset the invoicing number (reset fiscal year).");
					r.setShowNotes(true);
					Release.insert(connectionSource, r);
					v.setVersion("2.2.1.1");
					v.setYear("2016");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				case 211:
					// Step 211 only replaces the release notes and stores 2.2.1.2.
					r = new Release();
					r.setVersion("2.2.1.2");
					r.setYear("2016");
					r.addReleaseNote(" - Fixed empty column & Preview Error bugs;");
					r.addReleaseNote(" - filter by city in Clients and Invoice Reports;");
					r.addReleaseNote(" - added multiple email templates to choose from when sending a document;");
					r.addReleaseNote(" - Prefix and second number can now be added to your Invoice Number;");
					r.addReleaseNote(" - Amount Due is now updated on the invoice documents as you make payment;");
					r.addReleaseNote(" - PO number field name can be customized;");
					r.addReleaseNote(" - Amount column can be removed from Delivery Notes;");
					r.addReleaseNote(" - You can now reset the invoicing number (reset fiscal year).");
					r.setShowNotes(true);
					Release.updateCurrent(connectionSource, r);
					v.setVersion("2.2.1.2");
					v.setYear("2016");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				case 212:
					r = new Release();
					r.setVersion("2.2.1.3");
					r.setYear("2016");
					r.addReleaseNote(" - Template 1 design improved;");
					r.setShowNotes(true);
					Release.updateCurrent(connectionSource, r);
					try {
						Dao<FlagEntity, Integer> fe = DaoManager.createDao(connectionSource, FlagEntity.class);
						// The label columns all share one try, like the other multi-column blocks.
						fe.executeRaw("ALTER TABLE flags ADD COLUMN odt_activated BOOLEAN DEFAULT 1", new String[0]);
						fe.executeRaw("ALTER TABLE flags ADD COLUMN use_pin_code BOOLEAN DEFAULT 1", new String[0]);
						fe.executeRaw("ALTER TABLE flags ADD COLUMN tax_invoice_label VARCHAR DEFAULT 'Tax Invoice'", new String[0]);
						fe.executeRaw("ALTER TABLE flags ADD COLUMN retail_invoice_label VARCHAR DEFAULT 'Retail Invoice'", new String[0]);
						fe.executeRaw("ALTER TABLE flags ADD COLUMN excise_invoice_label VARCHAR DEFAULT 'Excise Invoice'", new String[0]);
						fe.executeRaw("ALTER TABLE flags ADD COLUMN proforma_label VARCHAR DEFAULT 'Proforma Invoice'", new String[0]);
						fe.executeRaw("ALTER TABLE flags ADD COLUMN challan_label VARCHAR DEFAULT 'Delivery Note'", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
						invoiceDao.executeRaw("ALTER TABLE invoices ADD COLUMN excise_duty VARCHAR NULL", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<TaxEntity, Integer> taxDao = DaoManager.createDao(connectionSource, TaxEntity.class);
						// Every tax loses its default flag before the new composed tax is created
						// as the default. If serviceTax or sbTax is not found, the sum below
						// throws and the catch prints it. This UPDATE has already been written by
						// then, so no tax is the default.
						taxDao.executeRaw("UPDATE taxes SET is_default_tax=0", new String[0]);
						TaxEntity serviceTax = Tax.findByKeyValues(connectionSource, 
							new KeyValuePair("tax_name", "Service Tax"),
							new KeyValuePair("deleted", "n"),
							new KeyValuePair("type", "normal"));
						//create Krishi Kalyan Cess
						TaxEntity krishiCess = new TaxEntity();
						krishiCess.setDeleted("n");
						krishiCess.setTaxName("Krishi Kalyan Cess");
						krishiCess.setTaxPercentage(new BigDecimal(0.5));
						taxDao.create(krishiCess);
						//get Swachh Bharat
						TaxEntity sbTax = Tax.findSwachhBharatCess(connectionSource);
						//Create Composed Tax
						TaxEntity tax = new TaxEntity();
						tax.setTaxName("Service Tax");
						// The composed rate is the plain sum of its three parts at scale 2. For
						// example, a 14% Service Tax with two 0.5% cesses gives 15.00.
						tax.setTaxPercentage(serviceTax.getTaxPercentage().add(krishiCess.getTaxPercentage()).add(sbTax.getTaxPercentage()).setScale(2, RoundingMode.HALF_UP));
						tax.setType("composed");
						tax.setExplicitOrder(false);
						tax.setIsDefaultTax(true);
						taxDao.create(tax);
						//add taxes to combo
						Dao<TaxComboEntity, Integer> taxComboDao = DaoManager.createDao(connectionSource, TaxComboEntity.class);
						TaxComboEntity tc0 = new TaxComboEntity();
						tc0.setComponentTax(serviceTax);
						tc0.setMainTax(tax);
						taxComboDao.create(tc0);
						TaxComboEntity tc1 = new TaxComboEntity();
						tc1.setComponentTax(krishiCess);
						tc1.setMainTax(tax);
						taxComboDao.create(tc1);
						TaxComboEntity tc2 = new TaxComboEntity();
						tc2.setComponentTax(sbTax);
						tc2.setMainTax(tax);
						taxComboDao.create(tc2);
						//unset the default flag on the composed Service Tax found by type
						TaxEntity oldMultiServiceTax = Tax.findByKeyValues(connectionSource, 
								new KeyValuePair("tax_name", "Service Tax"),
								new KeyValuePair("deleted", "n"),
								new KeyValuePair("type", "composed"));
						oldMultiServiceTax.setIsDefaultTax(false);
						taxDao.update(oldMultiServiceTax);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// The state is looked up with the city pattern Hyderabad* as written. If a
						// row is found, it moves to state Telangana with city Hyderabad; if not,
						// nothing changes.
						State hyderabad = State.findByFullLocation(connectionSource, "Andhra Pradesh", "", "Hyderabad*", "India");
						if (hyderabad != null) {
							hyderabad.setState("Telangana");
							hyderabad.setCity("Hyderabad");
							State.updateState(connectionSource, hyderabad);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					v.setVersion("2.2.1.3");
					v.setYear("2016");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				case 213:
					// Step 213 adds VAT, retires the Service Tax rows and cesses created by
					// earlier steps, and adds one flags column.
					r = new Release();
					r.setVersion("2.2.2.0");
					r.setYear("2016");
					r.addReleaseNote("1. Modifications & Improvements to Templates 1,2 & A5;");
					r.addReleaseNote("2. <b>New Feature</b>: Add Surcharge to any Tax;");
					r.addReleaseNote("3. <b>New Feature</b>: Add Original/Duplicate/Triplicate labels;");
					r.addReleaseNote("4. <b>New Feature</b>: MAC Version;");
					r.addReleaseNote("5. <b>New Feature</b>: Ability to delete Invoice Payments;");
					r.addReleaseNote("6. <b>New Feature</b>: Ability to change default Invoice Titles;");
					r.addReleaseNote("7. <b>Improvement: New Service Tax with KKC added</b>;");
					r.addReleaseNote("8. Improvement: Contact name can now be shown;");
					r.addReleaseNote("9. Improvement: Private notes now appear in XLS export;");
					r.addReleaseNote("10. Improvement: PIN Code replaces ZIP;");
					r.addReleaseNote("11. Fixed Numerous Small Bugs & Improvements.");
					r.setShowNotes(true);
					Release.updateCurrent(connectionSource, r);
					try {
						Dao<TaxEntity, Integer> taxDao = DaoManager.createDao(connectionSource, TaxEntity.class);
						//create VAT
						TaxEntity vat = new TaxEntity();
						vat.setDeleted("n");
						vat.setTaxName("VAT");
						// VAT is stored at 5.5%, exact from the double because 5.5 is a binary
						// fraction.
						vat.setTaxPercentage(new BigDecimal(5.5));
						taxDao.create(vat);
						//mark the old service taxes as deleted
						TaxEntity serviceTax = Tax.findByKeyValues(connectionSource, 
								new KeyValuePair("tax_name", "Service Tax"),
								new KeyValuePair("deleted", "n"),
								new KeyValuePair("type", "multi"),
								new KeyValuePair("tax_percentage", new BigDecimal("12.36")));
						// The 12.36% multi tax and the 14.5% composed tax that step 203 created
						// are found by exact keys and marked deleted. The four updates in this try
						// are separate writes, not one transaction.
						serviceTax.setDeleted("y");
						taxDao.update(serviceTax);
						serviceTax = Tax.findByKeyValues(connectionSource, 
								new KeyValuePair("tax_name", "Service Tax"),
								new KeyValuePair("deleted", "n"),
								new KeyValuePair("type", "composed"),
								new KeyValuePair("tax_percentage", new BigDecimal("14.5")));
						serviceTax.setDeleted("y");
						taxDao.update(serviceTax);
						//take cess taxes and update deleted to "y"
						//get education cess
						TaxEntity educationCess = Tax.findEducationCess(connectionSource);
						// The education and SHE cess rows are marked deleted too. The combo rows
						// that name them as components are left in place.
						educationCess.setDeleted("y");
						//update deleted to "y"
						taxDao.update(educationCess);
						TaxEntity sheCess = Tax.findSheCess(connectionSource);
						sheCess.setDeleted("y");
						taxDao.update(sheCess);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<FlagEntity, Integer> fe = DaoManager.createDao(connectionSource, FlagEntity.class);
						// Showing the contact name defaults to true.
						fe.executeRaw("ALTER TABLE flags ADD COLUMN show_contact_name BOOLEAN DEFAULT 1", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					v.setVersion("2.2.2.0");
					v.setYear("2016");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						
					}
				case 220:
					// Step 220 rebuilds the estimate tables and adds transport, cancellation,
					// payment and label columns across several tables.
					r = new Release();
					r.setVersion("2.2.2.1");
					r.setYear("2016");
					r.addReleaseNote("1. New <b>Design for Invoice Preview</b> section with new UX;");
					r.addReleaseNote("2. Original, Duplicate, Triplicate documents now save to one pdf file;");
					r.addReleaseNote("3. <b>Invoice header</b> will only appear on the first page;");
					r.addReleaseNote("4. Option to add <b>Transport labels (like e-sugam)</b> on invoices;");
					r.addReleaseNote("5. Option to Rename the Original, Duplicate, Triplicate labels;");
					r.addReleaseNote("6. Option to <b>cancel an invoice</b>;");
					r.addReleaseNote("7. Option to hide shipping date on Challan;");
					r.addReleaseNote("8. Option to make Invoice from Quote;");
					r.addReleaseNote("9. Option to not have decimals for Quantity column;");
					r.addReleaseNote("10. Export invoice report now shows payments & PO number;");
					r.addReleaseNote("11. Report for quotations now shows if it was converted to invoice;");
					r.addReleaseNote("12. Excise invoice - option to <b>add a Cess tax</b> to the Excise tax %;");
					r.addReleaseNote("13. New fields in Client billing: VAT, PAA & in comp details: VAT no;");
					r.addReleaseNote("14. Total on Quotation is now Total Amount instead of Total Quotation;");
					r.addReleaseNote("15. Changes and optimizations to all invoice templates;");
					r.addReleaseNote("16. Default location for saving pdfs is now set.");
					r.setShowNotes(true);
					Release.updateCurrent(connectionSource, r);
					try {
						Dao<EstimateEntity, Integer> eDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
						// The estimate tables are copied into new tables built from fixed CREATE
						// statements, with the old tables renamed aside first. INSERT ... SELECT *
						// copies columns by position, so each new column list must match the old
						// table's column order and count.
						// The copy runs in one transaction: if the old table does not fit the fixed
						// layout, the renames are rolled back and the estimate tables stay as they are.
						TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

							@Override
							public Void call() throws Exception {
								eDao.executeRaw("ALTER TABLE estimate RENAME TO tmp_estimate;", new String[0]);
								eDao.executeRaw("CREATE TABLE IF NOT EXISTS `estimate` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , `number` VARCHAR NOT NULL , `issue_date` VARCHAR NULL , `valid_until` VARCHAR , `company_details_id` INTEGER REFERENCES company_details (id) , `client_id` INTEGER REFERENCES clients (id) , `client_name` VARCHAR NOT NULL , `client_code` VARCHAR , `client_email` VARCHAR , `client_telephone` VARCHAR , `client_contact` VARCHAR , `client_billing_address` VARCHAR , `client_billing_zip` VARCHAR , `client_billing_city` VARCHAR , `client_shipping_address` VARCHAR , `client_shipping_zip` VARCHAR , `client_shipping_city` VARCHAR , `is_paid` BOOLEAN , `is_draft` BOOLEAN , `total_no_tax` VARCHAR , `total_tax` VARCHAR , `total_all` VARCHAR , `internal_notes` VARCHAR , `estimate_notes` VARCHAR , `deleted` VARCHAR DEFAULT 'n' NOT NULL , `color` VARCHAR DEFAULT '3D6B86' NOT NULL , `po_number` VARCHAR DEFAULT '' NOT NULL , `logo` VARCHAR DEFAULT '' , `page_size_id` INTEGER REFERENCES page_size (id) , `client_billing_state_id` INTEGER REFERENCES states (id) , `client_shipping_state_id` INTEGER REFERENCES states (id) , `flag_id` INTEGER REFERENCES flags (id) , `layout` INTEGER NOT NULL , `discount` VARCHAR , `sent` BOOLEAN DEFAULT 0, `print_id` INTEGER NOT NULL DEFAULT (1), `type` VARCHAR DEFAULT 'q');", new String[0]);
								eDao.executeRaw("INSERT INTO estimate SELECT * FROM tmp_estimate;", new String[0]);
						
								// estimate_products and estimate_conversions are moved aside and
								// copied the same way, each new table referring to estimate by
								// name.
								Dao<EstimateProductEntity, Integer> eP = DaoManager.createDao(connectionSource, EstimateProductEntity.class);
								eP.executeRaw("ALTER TABLE estimate_products RENAME TO tmp_estimate_products;", new String[0]);
								eP.executeRaw("CREATE TABLE IF NOT EXISTS `estimate_products` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , `product_id` INTEGER REFERENCES products (id) , `estimate_id` INTEGER REFERENCES \"estimate\" (id) , `name` VARCHAR NOT NULL , `description` VARCHAR , `measuring_unit` VARCHAR , `price` VARCHAR NOT NULL , `quantity` VARCHAR NOT NULL , `has_tax_included` BOOLEAN , `tax_id` INTEGER REFERENCES taxes (id) , `total_no_tax` VARCHAR , `total_tax` VARCHAR , `total_all` VARCHAR , `is_discount` BOOLEAN , `discount_percentage` INTEGER NOT NULL );", new String[0]);
								eP.executeRaw("INSERT INTO estimate_products SELECT * FROM tmp_estimate_products;", new String[0]);
						
								Dao<EstimateConversionEntity, Integer> eC = DaoManager.createDao(connectionSource, EstimateConversionEntity.class);
								eC.executeRaw("ALTER TABLE estimate_conversions RENAME TO tmp_estimate_conversions;", new String[0]);
								eC.executeRaw("CREATE TABLE IF NOT EXISTS `estimate_conversions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , `estimate_id` INTEGER REFERENCES \"estimate\" (id) , `invoice_id` INTEGER REFERENCES invoices (id));", new String[0]);
								eC.executeRaw("INSERT INTO estimate_conversions SELECT * FROM tmp_estimate_conversions;", new String[0]);
								// The moved-aside tables are dropped in reverse order, dependents
								// before tmp_estimate.
								eC.executeRaw("DROP TABLE tmp_estimate_conversions;", new String[0]);

								eP.executeRaw("DROP TABLE tmp_estimate_products;", new String[0]);
								eDao.executeRaw("DROP TABLE tmp_estimate;", new String[0]);
								return null;
							}
						});
						
						// These columns come after the copy, because the hard-coded layout above
						// has only the columns the old table is expected to hold. They share the
						// surrounding try, so if the transaction fails they are skipped too.
						eDao.executeRaw("ALTER TABLE estimate ADD COLUMN quantity_no_decimal BOOLEAN DEFAULT 0", new String[0]);
						eDao.executeRaw("ALTER TABLE estimate ADD COLUMN pay_email VARCHAR NULL", new String[0]);
						eDao.executeRaw("ALTER TABLE estimate ADD COLUMN pay_online BOOLEAN DEFAULT 0", new String[0]);
						eDao.executeRaw("ALTER TABLE estimate ADD COLUMN hide_shipping_date BOOLEAN DEFAULT 0", new String[0]);
						// Every estimate is set unpaid, whatever it held before.
						eDao.executeRaw("UPDATE estimate SET is_paid=0", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
						// The nine invoice columns share one try; the first existing one stops the
						// rest.
						dao.executeRaw("ALTER TABLE invoices ADD COLUMN use_transport BOOLEAN DEFAULT 0", new String[0]);
						dao.executeRaw("ALTER TABLE invoices ADD COLUMN delivery_note VARCHAR NULL", new String[0]);
						dao.executeRaw("ALTER TABLE invoices ADD COLUMN vehicle_number VARCHAR NULL", new String[0]);
						dao.executeRaw("ALTER TABLE invoices ADD COLUMN esugam VARCHAR NULL", new String[0]);
						dao.executeRaw("ALTER TABLE invoices ADD COLUMN lr_number VARCHAR NULL", new String[0]);
						dao.executeRaw("ALTER TABLE invoices ADD COLUMN shipping_method VARCHAR NULL", new String[0]);
						dao.executeRaw("ALTER TABLE invoices ADD COLUMN excise_cess VARCHAR NULL", new String[0]);
						dao.executeRaw("ALTER TABLE invoices ADD COLUMN cancelled BOOLEAN DEFAULT 0", new String[0]);
						dao.executeRaw("ALTER TABLE invoices ADD COLUMN quantity_no_decimal BOOLEAN DEFAULT 0", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<ClientEntity, Integer> dao = DaoManager.createDao(connectionSource, ClientEntity.class);
						dao.executeRaw("ALTER TABLE clients ADD COLUMN pan VARCHAR NULL", new String[0]);
						dao.executeRaw("ALTER TABLE clients ADD COLUMN vat_number VARCHAR NULL", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<PaymentEntity, Integer> dao = DaoManager.createDao(connectionSource, PaymentEntity.class);
						dao.executeRaw("ALTER TABLE payments ADD COLUMN advance BOOLEAN DEFAULT 0", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<EstimatePaymentEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimatePaymentEntity.class);
						// estimate_payments links a payment to an estimate with an amount and a
						// deleted marker that defaults to 'n'.
						dao.executeRaw("CREATE TABLE IF NOT EXISTS `estimate_payments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
								"payment_id INTEGER REFERENCES payments (id), " +
								"estimate_id INTEGER REFERENCES estimate (id), " +
								"amount VARCHAR NOT NULL, " +
								"deleted VARCHAR DEFAULT 'n' NOT NULL)", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<FlagEntity, Integer> dao = DaoManager.createDao(connectionSource, FlagEntity.class);
						// The four copy labels default to plain English names.
						dao.executeRaw("ALTER TABLE flags ADD COLUMN copy_type_original VARCHAR DEFAULT 'Original Copy'", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN copy_type_dupl VARCHAR DEFAULT 'Duplicate'", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN copy_type_tripl VARCHAR DEFAULT 'Triplicate'", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN copy_type_quadr VARCHAR DEFAULT 'Quadruplicate'", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					v.setVersion("2.2.2.1");
					v.setYear("2016");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				case 221:
					r = new Release();
					r.setVersion("2.2.2.2");
					r.setYear("2016");
					r.addReleaseNote("1. Tax Group with Tax2 on (Amount+Tax1) for Octroi;");
					r.addReleaseNote("2. <b>Net Received Amount</b> shown on Invoice (if activated);");
					r.addReleaseNote("3. Ability to show header on invoice next pages;");
					r.addReleaseNote("4. Transport labels on Model2;");
					r.addReleaseNote("5. Report fixed on lower resolutions (balance now shown);");
					r.addReleaseNote("6. Totals section on invoice rearranged to correct order;");
					r.addReleaseNote("7. A5 invoice can now have multiple pages;");
					r.addReleaseNote("8. Renamed label did not print;");
					r.addReleaseNote("9. Add longer VAT no;");
					r.addReleaseNote("10. Licensing issue with company name;");
					r.addReleaseNote("11. Emailing did not work with capital letters;");
					r.addReleaseNote("12. Multiple small bugs and UX issues fixed.");
					r.setShowNotes(true);
					Release.updateCurrent(connectionSource, r);
					try {
						Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
						// Existing taxes get tax_on_taxable_value 0 through the default.
						dao.executeRaw("ALTER TABLE taxes ADD COLUMN tax_on_taxable_value BOOLEAN DEFAULT 0", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<FlagEntity, Integer> dao = DaoManager.createDao(connectionSource, FlagEntity.class);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN a5_more_pages BOOLEAN DEFAULT 0", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN header_on_all_pages BOOLEAN DEFAULT 1", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN show_net_received BOOLEAN DEFAULT 0", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					v.setVersion("2.2.2.2");
					v.setYear("2016");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				case 222:
					// Step 222 only replaces the release notes and stores 2.2.2.3.
					r = new Release();
					r.setVersion("2.2.2.3");
					r.setYear("2016");
					r.addReleaseNote("1. Multiple small bugs");
					r.addReleaseNote("");
					r.addReleaseNote("<b>Version 2.2.2</b>");
					r.addReleaseNote("1. Tax Group with Tax2 on (Amount+Tax1) for Octroi;");
					r.addReleaseNote("2. <b>Net Received Amount</b> shown on Invoice (if activated);");
					r.addReleaseNote("3. Ability to show header on invoice next pages;");
					r.addReleaseNote("4. Transport labels on Model2;");
					r.addReleaseNote("5. Report fixed on lower resolutions (balance now shown);");
					r.addReleaseNote("6. Totals section on invoice rearranged to correct order;");
					r.addReleaseNote("7. A5 invoice can now have multiple pages;");
					r.addReleaseNote("8. Renamed label did not print;");
					r.addReleaseNote("9. Add longer VAT no;");
					r.addReleaseNote("10. Licensing issue with company name;");
					r.addReleaseNote("11. Emailing did not work with capital letters;");
					r.addReleaseNote("12. Multiple small bugs and UX issues fixed.");
					r.setShowNotes(true);
					Release.updateCurrent(connectionSource, r);
					v.setVersion("2.2.2.3");
					v.setYear("2016");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				case 223:
					r = new Release();
					r.setVersion("2.2.2.4");
					// Both this release and the version stored at the end of this step carry year
					// 2017. The block that follows the switch therefore ends with the next year
					// block reading key 224.
					r.setYear("2017");
					r.addReleaseNote("1. <b>New Feature</b>: Add \"Service Category\" label for invoices;");
					r.addReleaseNote("2. <b>New Feature</b>: Generate sales by product/service report;");
					r.addReleaseNote("3. <b>New Feature</b>: Add Purchase Rate and Inventory Features;");
					r.addReleaseNote("4. <b>New Feature</b>: Add SKU number & search by it. (Inventory Features);");
					r.addReleaseNote("5. Improvement: Select type of invoice when converting Quote;");
					r.addReleaseNote("6. Improvement: Selector for Vat Tin No. <b>or</b> CST Tin No. label;");
					r.addReleaseNote("7. Improvement: Selector for PO No, Ref. No or Enquiry No. in Quotes;");
					r.addReleaseNote("8. Improvement: Show discount editor on edit invoice screen;");
					r.addReleaseNote("9. Change: \"Tax\" column automatically appears on all documents;");
					r.addReleaseNote("10. Bug with discount showing in tax column fixed;");
					r.addReleaseNote("11. Bug with cancelled invoices total value of the month in reports;");
					r.addReleaseNote("12. Bug with amount due not showing correctly in saved PDF invoices;");
					r.addReleaseNote("13. Other small bugs fixed.");
					r.setShowNotes(true);
					Release.updateCurrent(connectionSource, r);
					try {
						Dao<EstimateEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateEntity.class);
						// po_number_label defaults to 0 for existing estimates.
						dao.executeRaw("ALTER TABLE estimate ADD COLUMN po_number_label INTEGER NOT NULL DEFAULT (0)", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<ServiceTaxServiceEntity, Integer> dao = DaoManager.createDao(connectionSource, ServiceTaxServiceEntity.class);
						// The table is created without IF NOT EXISTS. On a repeat the CREATE
						// throws, and the CSV import below is skipped along with it.
						dao.executeRaw("CREATE TABLE service_tax_services (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, service_category VARCHAR NOT NULL, introduction_date VARCHAR, deleted VARCHAR DEFAULT 'n' NOT NULL, ac_tax_collection VARCHAR, ac_other_receipts VARCHAR, ac_deduct_refunds VARCHAR, ac_education_cess VARCHAR)", new String[0]);
						// ServiceTaxServices.csv is opened relative to the process's working
						// directory. If it is absent, the FileNotFoundException is printed and the
						// table stays empty.
						Scanner sc = new Scanner(new File("ServiceTaxServices.csv"));
						while (sc.hasNext()) {
							String line = sc.nextLine();
							if (line != null && !"".equals(line)) {
								// Only lines with exactly six ';'-separated fields are stored, and
								// field 0 is not used. String.split drops trailing empty fields,
								// so a line ending in ';' yields fewer than six and is skipped.
								// For 1;"Works";10;20;30;40, the category is Works and the four
								// account fields become 0010, 0020, 0030 and 0040.
								String[] fields = line.split(";");
								if (fields.length == 6) {
									ServiceTaxServiceEntity e1 = new ServiceTaxServiceEntity();
									if (fields[1] != null) {
										e1.setServiceCategory(fields[1].replaceAll("\"", ""));
									}
									if (fields[2] != null) {
										e1.setTaxCollection("00" + fields[2]);
									}
									if (fields[3] != null) {
										e1.setOtherReceipts("00" + fields[3]);
									}
									if (fields[4] != null) {
										e1.setDeductRefunds("00" + fields[4]);
									}
									if (fields[4] != null) {
										e1.setEducationCess("00" + fields[5]);
									}
									dao.create(e1);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<CompanyDetailsEntity, Integer> dao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);
						dao.executeRaw("ALTER TABLE company_details ADD COLUMN tax_label INTEGER NOT NULL DEFAULT (0)", new String[0]);
						// service_category_id refers to the table filled just above.
						dao.executeRaw("ALTER TABLE company_details ADD COLUMN service_category_id INTEGER REFERENCES service_tax_services (id)", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<ProductEntity, Integer> dao = DaoManager.createDao(connectionSource, ProductEntity.class);
						// Existing products default to type 'p'; later steps treat 's' as the
						// other type.
						dao.executeRaw("ALTER TABLE products ADD COLUMN type VARCHAR NOT NULL DEFAULT 'p'", new String[0]);
						dao.executeRaw("ALTER TABLE products ADD COLUMN sku VARCHAR", new String[0]);
						dao.executeRaw("ALTER TABLE products ADD COLUMN purchase_rate VARCHAR", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<InvoiceProductEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceProductEntity.class);
						dao.executeRaw("ALTER TABLE invoice_products ADD COLUMN type VARCHAR NOT NULL DEFAULT 'p'", new String[0]);
						dao.executeRaw("ALTER TABLE invoice_products ADD COLUMN sku VARCHAR", new String[0]);
						dao.executeRaw("ALTER TABLE invoice_products ADD COLUMN purchase_rate VARCHAR", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<StockEntity, Integer> dao = DaoManager.createDao(connectionSource, StockEntity.class);
						// The five stock figure columns are added without defaults; step 224 sets
						// them all to 0.
						dao.executeRaw("ALTER TABLE stocks ADD COLUMN sold_quantity VARCHAR", new String[0]);
						dao.executeRaw("ALTER TABLE stocks ADD COLUMN sold_total_amount VARCHAR", new String[0]);
						dao.executeRaw("ALTER TABLE stocks ADD COLUMN cogs VARCHAR", new String[0]);
						dao.executeRaw("ALTER TABLE stocks ADD COLUMN gross_margin VARCHAR", new String[0]);
						dao.executeRaw("ALTER TABLE stocks ADD COLUMN gross_margin_percent VARCHAR", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
						dao.executeRaw("ALTER TABLE invoices ADD COLUMN product_inline_discount BOOLEAN DEFAULT 1", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<EstimateProductEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateProductEntity.class);
						dao.executeRaw("ALTER TABLE estimate_products ADD COLUMN type VARCHAR NOT NULL DEFAULT 'p'", new String[0]);
						dao.executeRaw("ALTER TABLE estimate_products ADD COLUMN sku VARCHAR", new String[0]);
						dao.executeRaw("ALTER TABLE estimate_products ADD COLUMN purchase_rate VARCHAR", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					v.setVersion("2.2.2.4");
					v.setYear("2017");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				}
				// update the document preferences of the __default__ database
				try {
					// This sits after the inner switch, so it runs every time the 2016 block is
					// entered, whatever step ran. A second connection is opened to the database
					// named __default__ on Common.serverName and closed once its latest flag row
					// is handled.
					SBConnection defaultConnection = new SBConnection(DBConnection.openConnection(Common.serverName, "__default__"));
					Flag f = Flag.findLatestFlag(defaultConnection.getConnection());
					boolean changed = false;
					// Each option is changed only where it differs, and the row is written only if
					// at least one changed. If findLatestFlag returns null, the first call throws
					// and the catch prints it; the upgrade goes on.
					if (!f.isTotalWithoutDecimals()) {
						f.setTotalWithoutDecimals(true);
						changed = true;
					}
					if (!f.isTotalInWords()) {
						f.setTotalInWords(true);
						changed = true;
					}
					if (!f.isShowShipping()) {
						f.setShowShipping(true);
						changed = true;
					}
					if (!f.isIndianFormat()) {
						f.setIndianFormat(true);
						changed = true;
					}
					if (!"Qty".equals(f.getQuantityLabel())) {
						f.setQuantityLabel("Qty");
						changed = true;
					}
					if (changed) {
						Flag.updateFlag(defaultConnection.getConnection(), f);
					}
					defaultConnection.getConnection().close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					// This block also sits after the switch. The None tax and the two cess taxes
					// are created only when their lookups return null, so it can run on every
					// start without adding duplicates.
					Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
					TaxEntity t = Tax.findNoneTax(connectionSource);
					if (t == null) {
						t = new TaxEntity();
						t.setDeleted("y");
						t.setTaxName("None");
						t.setTaxPercentage(BigDecimal.ZERO);
						dao.create(t);
					}
					t = Tax.findSwachhBharatCess(connectionSource);
					if (t == null) {
						t = new TaxEntity();
						t.setDeleted("n");
						t.setTaxName("Swachh Bharat Cess");
						t.setTaxPercentage(new BigDecimal(0.5));
						dao.create(t);
					}
					t = Tax.findKrishiKalyanCess(connectionSource);
					if (t == null) {
						t = new TaxEntity();
						t.setDeleted("n");
						t.setTaxName("Krishi Kalyan Cess");
						t.setTaxPercentage(new BigDecimal(0.5));
						dao.create(t);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				new JDialogError(Common.mainFrame, e).setVisible(true);
				System.exit(0);
			}
		case 2017:
			// This block's handler neither prints nor exits. An exception escaping any step ends
			// the block silently, and control goes straight to the final call.
			try {
				Release r;
				switch (version) {
				case 224:
					// Step 224 creates the purchase side: vendors, purchase orders and their
					// lines, bills with lines and payments, and the link between orders and bills.
					r = new Release();
					r.setVersion("2.2.3.0");
					r.setYear("2017");
					r.addReleaseNote("1. <b>New License types & cost structure.</b> <i>Existing users are <b>not affected</b></i>;");
					r.addReleaseNote("2. <b>New Feature</b>: Create purchase orders. Activate from Settings;");
					r.addReleaseNote("3. <b>New Feature</b>: Create Bill(s);");
					r.addReleaseNote("4. <b>New Feature</b>: Turn purchase orders in bills;");
					r.addReleaseNote("5. <b>New Feature</b>: Reports for purchase orders & bills;");
					r.addReleaseNote("6. <b>New Feature</b>: Add Vendor & vendor type;");
					r.addReleaseNote("7. Improvement: Add TIN <b>or</b> VAT number in settings;");
					r.addReleaseNote("8. Improvement: End of fiscal year now resets all types of documents;");
					r.addReleaseNote("9. Improvement: Added CFT in UOM list;");
					r.addReleaseNote("10. Improvement: Add default notes for each type of document;");
					r.addReleaseNote("11. Improvement: Option to change date format to dd-mm-yyyy;");
					r.addReleaseNote("12. Improvement: Selector in transp. labels for e-Sugam No & Waybill No;");
					r.addReleaseNote("13. Change: Option to add PO date in documents;");
					r.addReleaseNote("14. Bug with importing products solved;");
					r.addReleaseNote("15. Other small bugs fixed.");
					r.setShowNotes(true);
					Release.updateCurrent(connectionSource, r);
					try {
						Dao<VendorEntity, Integer> dao = DaoManager.createDao(connectionSource, VendorEntity.class);
						// The vendor, purchase order and bill tables use plain CREATE TABLE. On a
						// repeat each one throws, the failure is printed, and the existing table
						// stays as it is.
						dao.executeRaw("CREATE TABLE `vendors` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , `name` VARCHAR NOT NULL , `code` VARCHAR , `email` VARCHAR , `telephone` VARCHAR , `contact` VARCHAR , `billing_address` VARCHAR , `billing_zip` VARCHAR , `billing_city` VARCHAR , `shipping_address` VARCHAR , `shipping_zip` VARCHAR , `shipping_city` VARCHAR , `billing_state_id` INTEGER REFERENCES states (id) , `shipping_state_id` INTEGER REFERENCES states (id) , `details` VARCHAR , `details_public` VARCHAR , `deleted` VARCHAR DEFAULT 'n' NOT NULL , `tin` VARCHAR DEFAULT '', `pan` VARCHAR NULL, `vendor_code` VARCHAR NULL, `vat_number` VARCHAR NULL)", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
						dao.executeRaw("CREATE TABLE purchase_order (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , `number` VARCHAR NOT NULL , `issue_date` VARCHAR NULL , `valid_until` VARCHAR , `company_details_id` INTEGER REFERENCES company_details (id) , `vendor_id` INTEGER REFERENCES vendors (id) , `vendor_name` VARCHAR NOT NULL , `vendor_code` VARCHAR , `vendor_email` VARCHAR , `vendor_phone` VARCHAR , `vendor_contact` VARCHAR , `vendor_billing_address` VARCHAR , `vendor_billing_zip` VARCHAR , `vendor_billing_city` VARCHAR , `vendor_shipping_address` VARCHAR , `vendor_shipping_zip` VARCHAR , `vendor_shipping_city` VARCHAR , `is_paid` BOOLEAN , `is_draft` BOOLEAN , `total_no_tax` VARCHAR , `total_tax` VARCHAR , `total_all` VARCHAR , `internal_notes` VARCHAR , `purchase_order_notes` VARCHAR , `deleted` VARCHAR DEFAULT 'n' NOT NULL , `color` VARCHAR DEFAULT '3D6B86' NOT NULL , `po_number` VARCHAR DEFAULT '' NOT NULL , `logo` VARCHAR DEFAULT '' , `page_size_id` INTEGER REFERENCES page_size (id) , `vendor_billing_state_id` INTEGER REFERENCES states (id) , `vendor_shipping_state_id` INTEGER REFERENCES states (id) , `flag_id` INTEGER REFERENCES flags (id) , `layout` INTEGER NOT NULL , `discount` VARCHAR , `sent` BOOLEAN DEFAULT 0, `print_id` INTEGER NOT NULL DEFAULT (1), `type` VARCHAR DEFAULT 'q', quantity_no_decimal BOOLEAN DEFAULT 0, pay_email VARCHAR NULL, pay_online BOOLEAN DEFAULT 0, hide_shipping_date BOOLEAN DEFAULT 0, po_number_label INTEGER NOT NULL DEFAULT (0),fiscal_year VARCHAR NULL)", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<PurchaseOrderProductEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderProductEntity.class);
						dao.executeRaw("CREATE TABLE `purchase_order_products` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , `product_id` INTEGER REFERENCES products (id) , `purchase_order_id` INTEGER REFERENCES purchase_order (id) , `name` VARCHAR NOT NULL , `description` VARCHAR , `measuring_unit` VARCHAR , `price` VARCHAR NOT NULL , `quantity` VARCHAR NOT NULL , `has_tax_included` BOOLEAN , `tax_id` INTEGER REFERENCES taxes (id) , `total_no_tax` VARCHAR , `total_tax` VARCHAR , `total_all` VARCHAR , `is_discount` BOOLEAN , `discount_percentage` INTEGER NOT NULL , type VARCHAR NOT NULL DEFAULT 'p', sku VARCHAR, purchase_rate VARCHAR)", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
						dao.executeRaw("CREATE TABLE `bills` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , `number` VARCHAR NOT NULL , `issue_date` VARCHAR NOT NULL , `due_date` VARCHAR , `company_details_id` INTEGER REFERENCES company_details (id) , `vendor_id` INTEGER REFERENCES vendors (id) , `vendor_name` VARCHAR NOT NULL , `vendor_code` VARCHAR , `vendor_email` VARCHAR , `vendor_phone` VARCHAR , `vendor_contact` VARCHAR , `vendor_billing_address` VARCHAR , `vendor_billing_zip` VARCHAR , `vendor_billing_city` VARCHAR , `vendor_shipping_address` VARCHAR , `vendor_shipping_zip` VARCHAR , `vendor_shipping_city` VARCHAR , `is_paid` BOOLEAN , `is_draft` BOOLEAN , `total_no_tax` VARCHAR , `total_tax` VARCHAR , `total_all` VARCHAR , `internal_notes` VARCHAR , `bill_notes` VARCHAR , `deleted` VARCHAR DEFAULT 'n' NOT NULL , `color` VARCHAR DEFAULT 'E58B00' NOT NULL , `po_number` VARCHAR DEFAULT '' , `logo` VARCHAR DEFAULT '' , `page_size_id` INTEGER REFERENCES page_size (id) , `vendor_billing_state_id` INTEGER REFERENCES states (id) , `vendor_shipping_state_id` INTEGER REFERENCES states (id) , `pay_email` VARCHAR , `pay_online` BOOLEAN , `flag_id` INTEGER REFERENCES flags (id) , `layout` INTEGER NOT NULL , `discount` VARCHAR , sent BOOLEAN DEFAULT 0, print_id INTEGER NOT NULL DEFAULT (1), type VARCHAR DEFAULT 's', fiscal_year VARCHAR NULL, number_prefix VARCHAR, second_number VARCHAR, excise_duty VARCHAR NULL, use_transport BOOLEAN DEFAULT 0, delivery_note VARCHAR NULL, vehicle_number VARCHAR NULL, esugam VARCHAR NULL, lr_number VARCHAR NULL, shipping_method VARCHAR NULL, excise_cess VARCHAR NULL, cancelled BOOLEAN DEFAULT 0, quantity_no_decimal BOOLEAN DEFAULT 0, product_inline_discount BOOLEAN DEFAULT 1)", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<BillPaymentEntity, Integer> dao = DaoManager.createDao(connectionSource, BillPaymentEntity.class);
						dao.executeRaw("CREATE TABLE `bill_payments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , `payment_id` INTEGER REFERENCES payments (id) , `bill_id` INTEGER REFERENCES bills (id) , `amount` VARCHAR NOT NULL , `deleted` VARCHAR DEFAULT 'n' NOT NULL )", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<BillProductEntity, Integer> dao = DaoManager.createDao(connectionSource, BillProductEntity.class);
						dao.executeRaw("CREATE TABLE `bill_products` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , `product_id` INTEGER REFERENCES products (id) , `bill_id` INTEGER REFERENCES bills (id) , `name` VARCHAR NOT NULL , `description` VARCHAR , `measuring_unit` VARCHAR , `price` VARCHAR NOT NULL , `quantity` VARCHAR NOT NULL , `has_tax_included` BOOLEAN , `tax_id` INTEGER REFERENCES taxes (id) , `total_no_tax` VARCHAR , `total_tax` VARCHAR , `total_all` VARCHAR , `is_discount` BOOLEAN , `discount_percentage` INTEGER NOT NULL , type VARCHAR NOT NULL DEFAULT 'p', sku VARCHAR, purchase_rate VARCHAR)", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<PurchaseOrderConversionEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderConversionEntity.class);
						dao.executeRaw("CREATE TABLE purchase_order_conversions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , purchase_order_id INTEGER REFERENCES purchase_order (id) , bill_id INTEGER REFERENCES bills (id))", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<CompanyDetailsEntity, Integer> dao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);
						// gstin is nullable, and tax_id_label defaults to 0 for the existing
						// company rows.
						dao.executeRaw("ALTER TABLE company_details ADD COLUMN gstin VARCHAR NULL", new String[0]);
						dao.executeRaw("ALTER TABLE company_details ADD COLUMN tax_id_label INTEGER NOT NULL DEFAULT (0)", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<EstimateEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateEntity.class);
						dao.executeRaw("ALTER TABLE estimate ADD COLUMN fiscal_year VARCHAR NULL", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<BillProductEntity, Integer> dao = DaoManager.createDao(connectionSource, BillProductEntity.class);
						// Raw SQL ignores the DAO's entity type, so the bill products DAO serves
						// only as a handle for creating fisc_year.
						dao.executeRaw("CREATE TABLE fisc_year (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , document_type VARCHAR NOT NULL, start_number VARCHAR NOT NULL, active BOOLEAN DEFAULT 1)", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<FlagEntity, Integer> dao = DaoManager.createDao(connectionSource, FlagEntity.class);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN use_second_number BOOLEAN DEFAULT 0", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN change_dosc_df BOOLEAN DEFAULT 0", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN basic_inventory BOOLEAN DEFAULT 0", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN inventory_docs BOOLEAN DEFAULT 0", new String[0]);
						dao.executeRaw("ALTER TABLE flags ADD COLUMN rmv_product_qty_decimals BOOLEAN DEFAULT 0", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
						dao.executeRaw("ALTER TABLE invoices ADD COLUMN esugam_label INTEGER NOT NULL DEFAULT 0", new String[0]);
						dao.executeRaw("ALTER TABLE invoices ADD COLUMN po_date VARCHAR", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<EstimateEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateEntity.class);
						dao.executeRaw("ALTER TABLE estimate ADD COLUMN po_date VARCHAR", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
						dao.executeRaw("ALTER TABLE purchase_order ADD COLUMN po_date VARCHAR", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
						dao.executeRaw("ALTER TABLE bills ADD COLUMN po_date VARCHAR", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<ClientEntity, Integer> dao = DaoManager.createDao(connectionSource, ClientEntity.class);
						dao.executeRaw("ALTER TABLE clients ADD COLUMN gstin VARCHAR NULL", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<VendorEntity, Integer> dao = DaoManager.createDao(connectionSource, VendorEntity.class);
						dao.executeRaw("ALTER TABLE vendors ADD COLUMN gstin VARCHAR NULL", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<StockEntity, Integer> dao = DaoManager.createDao(connectionSource, StockEntity.class);
						// Every stock row's five figures are set to 0, including rows that already
						// held values.
						dao.executeRaw("UPDATE stocks SET sold_quantity=0, sold_total_amount=0, cogs=0, gross_margin=0, gross_margin_percent=0", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					v.setVersion("2.2.3.0");
					v.setYear("2017");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				case 230:
					// Step 230 only replaces the release notes and stores 2.2.3.1.
					r = new Release();
					r.setVersion("2.2.3.1");
					r.setYear("2017");
					r.addReleaseNote("1. <b>New License types & cost structure.</b> <i>Existing users are <b>not affected</b></i>;");
					r.addReleaseNote("2. <b>New Feature</b>: Create purchase orders. Activate from Settings;");
					r.addReleaseNote("3. <b>New Feature</b>: Create Bill(s);");
					r.addReleaseNote("4. <b>New Feature</b>: Turn purchase orders in bills;");
					r.addReleaseNote("5. <b>New Feature</b>: Reports for purchase orders & bills;");
					r.addReleaseNote("6. <b>New Feature</b>: Add Vendor & vendor type;");
					r.addReleaseNote("7. Improvement: Add TIN <b>or</b> VAT number in settings;");
					r.addReleaseNote("8. Improvement: End of fiscal year now resets all types of documents;");
					r.addReleaseNote("9. Improvement: Added CFT in UOM list;");
					r.addReleaseNote("10. Improvement: Add default notes for each type of document;");
					r.addReleaseNote("11. Improvement: Option to change date format to dd-mm-yyyy;");
					r.addReleaseNote("12. Improvement: Selector in transp. labels for e-Sugam No & Waybill No;");
					r.addReleaseNote("13. Change: Option to add PO date in documents;");
					r.addReleaseNote("14. Bug with importing products solved;");
					r.addReleaseNote("15. Other small bugs fixed.");
					r.setShowNotes(true);
					Release.updateCurrent(connectionSource, r);
					v.setVersion("2.2.3.1");
					v.setYear("2017");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				case 231:
					r = new Release();
					r.setVersion("2.2.3.2");
					r.setYear("2017");
					r.addReleaseNote("1. <b>NEW Feature (India)</b>: GST taxation options;");
					r.addReleaseNote("2. <b>New Feature</b>: Bill of Supply document (GST composition);");
					r.addReleaseNote("3. Change: GST template modification;");
					r.addReleaseNote("4. Change: GST taxes added;");
					r.addReleaseNote("5. Change: Challan template change for GST;");
					r.addReleaseNote("6. Change: HSN and SAC fields added to Items & templates;");
					r.addReleaseNote("7. [FIX] COGS & Gross Margin bugs repaired.");
					r.setShowNotes(true);
					Release.updateCurrent(connectionSource, r);
					try {
						Dao<ProductEntity, Integer> pDao = DaoManager.createDao(connectionSource, ProductEntity.class);
						// hsn and sac are added to the product and line tables as nullable text of
						// up to 30 characters.
						pDao.executeRaw("ALTER TABLE products ADD COLUMN hsn VARCHAR(30) NULL", new String[0]);
						pDao.executeRaw("ALTER TABLE products ADD COLUMN sac VARCHAR(30) NULL", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<InvoiceProductEntity, Integer> pDao = DaoManager.createDao(connectionSource, InvoiceProductEntity.class);
						pDao.executeRaw("ALTER TABLE invoice_products ADD COLUMN hsn VARCHAR(30) NULL", new String[0]);
						pDao.executeRaw("ALTER TABLE invoice_products ADD COLUMN sac VARCHAR(30) NULL", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<InvoiceEntity, Integer> iDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
						iDao.executeRaw("ALTER TABLE invoices ADD COLUMN gst_type VARCHAR(5) NULL", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<CompanyDetailsEntity, Integer> cDao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);
						// taxation_type defaults to 1 for existing company rows; step 232 then
						// sets it from the gst_activated flag.
						cDao.executeRaw("ALTER TABLE company_details ADD COLUMN taxation_type INTEGER NOT NULL DEFAULT (1)", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<EstimateEntity, Integer> iDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
						iDao.executeRaw("ALTER TABLE estimate ADD COLUMN gst_type VARCHAR(5) NULL", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<EstimateProductEntity, Integer> pDao = DaoManager.createDao(connectionSource, EstimateProductEntity.class);
						pDao.executeRaw("ALTER TABLE estimate_products ADD COLUMN hsn VARCHAR(30) NULL", new String[0]);
						pDao.executeRaw("ALTER TABLE estimate_products ADD COLUMN sac VARCHAR(30) NULL", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					v.setVersion("2.2.3.2");
					v.setYear("2017");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				case 232:
					r = new Release();
					r.setVersion("2.2.3.3");
					r.setYear("2017");
					r.addReleaseNote("1. FIX: State DB changed and state code added for GST;");
					r.addReleaseNote("2. BUG: switching to non-gst company sometimes crashed SB;");
					r.addReleaseNote("3. BUG: can view or delete old invoices;");
					r.addReleaseNote("4. BUG: Invoice Export now shows CGST, IGST, SGST columns;");
					r.addReleaseNote("5. FIX: Item Export and Import now have HSN/SAC;");
					r.addReleaseNote("6. FIX: Invoice type is now default based on last invoice made;");
					r.addReleaseNote("7. FIX: GST template now has a totals bar on the bottom;");
					r.addReleaseNote("8. FIX: Transport label character limit increased;");
					r.addReleaseNote("9. FIX: Added option to not add taxes to Amount column;");
					r.addReleaseNote("10. FIX: Purchase Order now has GST columns;");
					r.addReleaseNote("11. FIX: Original, Duplicate, Triplicate modified for GST;");
					r.addReleaseNote("12. GST activation flow changed (now from Company).");
					r.setShowNotes(true);
					Release.updateCurrent(connectionSource, r);
					try {
						// A 'GST rate' tax at 0% is marked deleted through the Tax bean when
						// present, and left alone when absent.
						TaxEntity te = Tax.findByNameAndPercentage(connectionSource, "GST rate", BigDecimal.ZERO);
						if (te != null) {
							Tax t = new Tax(te);
							t.setDeleted("y");
							t.update();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<StateEntity, Integer> sDao = DaoManager.createDao(connectionSource, StateEntity.class);
						// tin and state_code are added empty here and filled by updateStateCodes
						// below.
						sDao.executeRaw("ALTER TABLE states ADD COLUMN tin VARCHAR(5) NULL", new String[0]);
						sDao.executeRaw("ALTER TABLE states ADD COLUMN state_code VARCHAR(5) NULL", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// A gst_activated value of "true" maps to taxation type 0, and "false" or
						// empty maps to 2. Any other value, null included, leaves the type as
						// stored, although cd.update still runs. With no company details row, cd
						// is null and the catch prints the failure.
						CompanyDetails cd = CompanyDetails.findLatest(connectionSource);
						Config config = new Config();
						String gstActivated = config.getFlag("gst_activated", connectionSource);
						if ("true".equals(gstActivated)) { 
							cd.setTaxationType(0);
						} else if ("false".equals(gstActivated) || "".equals(gstActivated)) {
							cd.setTaxationType(2);
						}
						cd.update();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Fills state_code and tin by state name. Step 234 calls it again after step
					// 233 merges spellings.
					updateStateCodes(connectionSource);
					try {
						Dao<PurchaseOrderEntity, Integer> poDao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
						poDao.executeRaw("ALTER TABLE purchase_order ADD COLUMN gst_type VARCHAR(5) NULL", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<PurchaseOrderProductEntity, Integer> pDao = DaoManager.createDao(connectionSource, PurchaseOrderProductEntity.class);
						pDao.executeRaw("ALTER TABLE purchase_order_products ADD COLUMN hsn VARCHAR(30) NULL", new String[0]);
						pDao.executeRaw("ALTER TABLE purchase_order_products ADD COLUMN sac VARCHAR(30) NULL", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Flag f = Flag.findLatestFlag(connectionSource);
						// The copy labels of the latest flag row are overwritten, whatever they
						// held; the quadruplicate label is left as it is.
						f.setCopyTypeOriginal("Original for Recipient");
						f.setCopyTypeDupl("Duplicate for Transporter");
						f.setCopyTypeTripl("Triplicate for Transporter");
						Flag.updateFlag(connectionSource, f);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<StockEntity, Integer> sDao = DaoManager.createDao(connectionSource, StockEntity.class);
						// For non-deleted products of type 's', stock rows get zero cost figures
						// and a NULL quantity; products of any other type are untouched. Step 233
						// repeats the same statement.
						sDao.executeRaw("UPDATE stocks SET cogs=0, gross_margin=0, gross_margin_percent=0, quantity=NULL WHERE product_id IN (SELECT id FROM products WHERE deleted='n' AND type='s')", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					v.setVersion("2.2.3.3");
					v.setYear("2017");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				case 233:
					r = new Release();
					r.setVersion("2.2.3.4");
					r.setYear("2017");
					r.addReleaseNote("1. <b>Feature - A5 Invoice available</b>;");
					r.addReleaseNote("2. Feature - Proforma Invoice enabled;");
					r.addReleaseNote("3. <b>Feature - GSTR1 report enabled</b>;");
					r.addReleaseNote("4. Feature - Reverse charge option added;");
					r.addReleaseNote("5. <b>Feature - Option to hide Qty & Price columns</b>;");
					r.addReleaseNote("6. Change - Goods/Services separation removed;");
					r.addReleaseNote("7. Change - Added COG to inventory report;");
					r.addReleaseNote("8. FIX - Can view pre-GST documents;");
					r.addReleaseNote("9. FIX - Uploading clients with GSTIN issues;");
					r.addReleaseNote("10. FIX - Keep track of stocks in negative;");
					r.addReleaseNote("11. FIX - New city/state selector issues;");
					r.addReleaseNote("12. FIX - Taxes not imported correctly;");
					r.addReleaseNote("13. FIX - Discount in Invoice report;");
					r.addReleaseNote("14. FIX - Vendor address in PO;");
					r.addReleaseNote("15. FIX - Multiple bugs with Bills;");
					r.addReleaseNote("16. FIX - POs and Bill reports with GST split.");
					r.setShowNotes(true);
					Release.updateCurrent(connectionSource, r);
					try {
						Dao<StateEntity, Integer> dao = DaoManager.createDao(connectionSource, StateEntity.class);
						// Several spellings of one state are merged onto a single name. This
						// changes what updateStateCodes does at step 234: 'Andhra pradesh' rows
						// are now 'Andhra Pradesh' and get AP and 28 there, not the AD and 37 the
						// lower-case spelling would get.
						dao.executeRaw("UPDATE states SET state='Andhra Pradesh' WHERE state='Andhra pradesh'", new String[0]);
						dao.executeRaw("UPDATE states SET state='Jammu and Kashmir' WHERE state='Jammu & Kashmir'", new String[0]);
						dao.executeRaw("UPDATE states SET state='Madhya Pradesh' WHERE state='Madhya pradesh'", new String[0]);
						dao.executeRaw("UPDATE states SET state='Tamil Nadu' WHERE state='Tamil nadu'", new String[0]);
						dao.executeRaw("UPDATE states SET state='Tamil Nadu' WHERE state='TamilNadu'", new String[0]);
						dao.executeRaw("UPDATE states SET state='West Bengal' WHERE state='West bengal'", new String[0]);
						dao.executeRaw("UPDATE states SET state='Maharashtra' WHERE state='maharashtra'", new String[0]);
						dao.executeRaw("UPDATE states SET tin='28' WHERE state='Andhra Pradesh'", new String[0]);
						// The new state row is inserted without an existence check, so a repeat of
						// this step adds it again.
						dao.executeRaw("INSERT INTO states (state, county, city, country, tin, state_code) VALUES ('Andhra Pradesh (New)', '', 'Amadalavalasa', 'India', '37', 'AD')", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<StockEntity, Integer> dao = DaoManager.createDao(connectionSource, StockEntity.class);
						dao.executeRaw("UPDATE stocks SET cogs=0, gross_margin=0, gross_margin_percent=0, quantity=NULL WHERE product_id IN (SELECT id FROM products WHERE deleted='n' AND type='s')", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<VendorEntity, Integer> dao = DaoManager.createDao(connectionSource, VendorEntity.class);
						// Existing vendors default to ship_my_address true.
						dao.executeRaw("ALTER TABLE vendors ADD COLUMN ship_my_address BOOLEAN DEFAULT 1", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
						dao.executeRaw("ALTER TABLE invoices ADD COLUMN reverse_charges BOOLEAN DEFAULT 0", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<EstimateEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateEntity.class);
						dao.executeRaw("ALTER TABLE estimate ADD COLUMN po_date_label INTEGER NOT NULL DEFAULT (0)", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<PurchaseOrderEntity, Integer> dao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
						dao.executeRaw("ALTER TABLE purchase_order ADD COLUMN po_date_label INTEGER NOT NULL DEFAULT (0)", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// This call is outside any try, so a failure here reaches the 2017 block's
					// empty handler and the rest of the step is skipped.
					brivomex.beans.Config.saveValue(connectionSource, "gross_margin_notice", "true");
					try {
						Dao<BillEntity, Integer> dao = DaoManager.createDao(connectionSource, BillEntity.class);
						dao.executeRaw("ALTER TABLE bills ADD COLUMN gst_type VARCHAR(5) NULL", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					v.setVersion("2.2.3.4");
					v.setYear("2017");
					Version.updateCurrent(connection, v);
			        currentVers = v.getVersion();
			        currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
				case 234:
					r = new Release();
					r.setVersion("2.2.3.5");
					r.setYear("2017");
					r.addReleaseNote("1. Feature: Option to show split Total GST by rate % on documents;");
					r.addReleaseNote("2. Feature: Place of supply setting in GST documents;");
					r.addReleaseNote("3. Feature: Template improvements to fit more items;");
					r.addReleaseNote("4. Feature: Option to hide Amount & Tax columns in Challan;");
					r.addReleaseNote("5. Feature: UTGST & SEZ options & support;");
					r.addReleaseNote("6. Feature: GSTR1 report format for LegalRaasta;");
					r.addReleaseNote("7. Fix - Small Quote & proforma fixes;");
					r.addReleaseNote("8. Fix - Custom city state code now appears;");
					r.addReleaseNote("9. Fix - Discount fixes to be applied on Taxable value;");
					r.addReleaseNote("10. Fix - A4 invoice multi-page spacing limits for items;");
					r.addReleaseNote("11. Fix - Bills of supply now have HSN/SAC column;");
					r.addReleaseNote("12. Fix - GSTR1 bugs and fixes;");
					r.addReleaseNote("13. Fix - Open older bills and POs;");
					r.addReleaseNote("14. Fix - Total shown in Sales by report;");
					r.addReleaseNote("15. Fix - A5 separate labels on A4 prints;");
					r.addReleaseNote("16. Fix - Amount in words darkened;");
					r.addReleaseNote("17. Fix - Edit item also shows purchase rate;");
					r.addReleaseNote("18. Fix - Reports window stretched in certain cases;");
					r.addReleaseNote("19. Fix - Bills not saving in TEST DB;");
					r.addReleaseNote("20. Fix - Indian formatting in totals.");
					r.setShowNotes(true);
					Release.updateCurrent(connectionSource, r);
					try {
						Dao<BillProductEntity, Integer> bpDao = DaoManager.createDao(connectionSource, BillProductEntity.class);
						// Bill lines with no purchase rate take their price as purchase rate.
						bpDao.executeRaw("UPDATE bill_products SET purchase_rate=price WHERE purchase_rate IS NULL", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<FlagEntity, Integer> fDao = DaoManager.createDao(connectionSource, FlagEntity.class);
						fDao.executeRaw("ALTER TABLE flags ADD COLUMN show_dn_tax BOOLEAN DEFAULT 0", new String[0]);
						fDao.executeRaw("ALTER TABLE flags ADD COLUMN show_dn_price BOOLEAN DEFAULT 0", new String[0]);
						// Of the new flag columns, the GST rates and both totals default to shown,
						// and the delivery note tax and price default to hidden.
						fDao.executeRaw("ALTER TABLE flags ADD COLUMN show_gst_rates BOOLEAN DEFAULT 1", new String[0]);
						fDao.executeRaw("ALTER TABLE flags ADD COLUMN show_total_tax BOOLEAN DEFAULT 1", new String[0]);
						fDao.executeRaw("ALTER TABLE flags ADD COLUMN show_total_before_tax BOOLEAN DEFAULT 1", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<InvoiceEntity, Integer> iDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
						// supply_state_id is added to all four document tables as a nullable
						// reference to states.
						iDao.executeRaw("ALTER TABLE invoices ADD COLUMN supply_state_id INTEGER REFERENCES states (id)", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<EstimateEntity, Integer> iDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
						iDao.executeRaw("ALTER TABLE estimate ADD COLUMN supply_state_id INTEGER REFERENCES states (id)", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<PurchaseOrderEntity, Integer> iDao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
						iDao.executeRaw("ALTER TABLE purchase_order ADD COLUMN supply_state_id INTEGER REFERENCES states (id)", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<BillEntity, Integer> iDao = DaoManager.createDao(connectionSource, BillEntity.class);
						iDao.executeRaw("ALTER TABLE bills ADD COLUMN supply_state_id INTEGER REFERENCES states (id)", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<BillProductEntity, Integer> pDao = DaoManager.createDao(connectionSource, BillProductEntity.class);
						pDao.executeRaw("ALTER TABLE bill_products ADD COLUMN hsn VARCHAR(30) NULL", new String[0]);
						pDao.executeRaw("ALTER TABLE bill_products ADD COLUMN sac VARCHAR(30) NULL", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<StateEntity, Integer> dao = DaoManager.createDao(connectionSource, StateEntity.class);
						// The 'Outside India' state has country India and no code. No statement in
						// updateStateCodes matches its name, so it keeps no code.
						StateEntity se = new StateEntity();
						se.setState("Outside India");
						se.setCountry("India");
						dao.create(se);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<ClientEntity, Integer> dao = DaoManager.createDao(connectionSource, ClientEntity.class);
						// SEZ defaults to false for existing clients and vendors.
						dao.executeRaw("ALTER TABLE clients ADD COLUMN SEZ BOOLEAN DEFAULT 0", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<VendorEntity, Integer> dao = DaoManager.createDao(connectionSource, VendorEntity.class);
						dao.executeRaw("ALTER TABLE vendors ADD COLUMN SEZ BOOLEAN DEFAULT 0", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<InvoiceEntity, Integer> iDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
						iDao.executeRaw("ALTER TABLE invoices ADD COLUMN discount_all VARCHAR(15) NULL", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs again after step 233's renames, so the merged names get the codes
					// listed for them.
					updateStateCodes(connectionSource);
					try {
						Dao<EstimateEntity, Integer> iDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
						// The three discount_all columns for estimates, purchase orders and bills
						// drop their failures without printing.
						iDao.executeRaw("ALTER TABLE estimate ADD COLUMN discount_all VARCHAR(15) NULL", new String[0]);
					} catch (Exception e) {
					}
					try {
						Dao<PurchaseOrderEntity, Integer> iDao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
						iDao.executeRaw("ALTER TABLE purchase_order ADD COLUMN discount_all VARCHAR(15) NULL", new String[0]);
					} catch (Exception e) {
					}
					try {
						Dao<BillEntity, Integer> iDao = DaoManager.createDao(connectionSource, BillEntity.class);
						iDao.executeRaw("ALTER TABLE bills ADD COLUMN discount_all VARCHAR(15) NULL", new String[0]);
					} catch (Exception e) {
					}
					try {
						Dao<EstimateEntity, Integer> iDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
						// number_prefix is added to estimates and purchase orders with a
						// 15-character width.
						iDao.executeRaw("ALTER TABLE estimate ADD COLUMN number_prefix VARCHAR(15)", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<PurchaseOrderEntity, Integer> iDao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
						iDao.executeRaw("ALTER TABLE purchase_order ADD COLUMN number_prefix VARCHAR(15)", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Config config = new Config();
						// The relabelling cannot run twice without changing values again, so a
						// config flag records that it ran, and a "true" flag skips it. For
						// po_number_label, 3 serves as a temporary value: 0 goes to 3 and then to
						// 2, 1 goes to 0, and 2 goes to 1, a rotation of the three values.
						String updated = config.getFlag("po_selector_updated", connectionSource);
						if (!"true".equals(updated)) {
							Dao<PurchaseOrderEntity, Integer> purchaseOrderDao = DaoManager.createDao(connectionSource, PurchaseOrderEntity.class);
							purchaseOrderDao.executeRaw("UPDATE purchase_order SET po_number_label=3 WHERE po_number_label=0", new String[0]);
							purchaseOrderDao.executeRaw("UPDATE purchase_order SET po_number_label=0 WHERE po_number_label=1", new String[0]);
							purchaseOrderDao.executeRaw("UPDATE purchase_order SET po_number_label=1 WHERE po_number_label=2", new String[0]);
							purchaseOrderDao.executeRaw("UPDATE purchase_order SET po_number_label=2 WHERE po_number_label=3", new String[0]);
							// po_date_label has no temporary value. A 0 goes to 2 in the first
							// statement and to 1 in the third, a 1 goes to 0, and a 2 goes to 1,
							// so rows that held 0 or 2 both end at 1.
							purchaseOrderDao.executeRaw("UPDATE purchase_order SET po_date_label=2 WHERE po_date_label=0", new String[0]);
							purchaseOrderDao.executeRaw("UPDATE purchase_order SET po_date_label=0 WHERE po_date_label=1", new String[0]);
							purchaseOrderDao.executeRaw("UPDATE purchase_order SET po_date_label=1 WHERE po_date_label=2", new String[0]);
							// The flag is set only after all seven updates succeed; a failure
							// before it leaves the flag unset.
							config.setFlag(connectionSource, "po_selector_updated", "true");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					v.setVersion("2.2.3.5");
					v.setYear("2017");
					Version.updateCurrent(connection, v);
					currentVers = v.getVersion();
					currentNumbers = currentVers.substring(currentVers.indexOf(".")+1, currentVers.length());
					try {
						version = Integer.parseInt(currentNumbers.replace(".", ""));
					} catch(NumberFormatException e) {
						//if wrong version format do nothing
					}
					try {
						Dao<InvoiceProductEntity, Integer> iDao = DaoManager.createDao(connectionSource, InvoiceProductEntity.class);
						// use_inline_discount defaults to false on all four line tables.
						iDao.executeRaw("ALTER TABLE invoice_products ADD COLUMN use_inline_discount BOOLEAN DEFAULT 0", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<EstimateProductEntity, Integer> iDao = DaoManager.createDao(connectionSource, EstimateProductEntity.class);
						iDao.executeRaw("ALTER TABLE estimate_products ADD COLUMN use_inline_discount BOOLEAN DEFAULT 0", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<PurchaseOrderProductEntity, Integer> iDao = DaoManager.createDao(connectionSource, PurchaseOrderProductEntity.class);
						iDao.executeRaw("ALTER TABLE purchase_order_products ADD COLUMN use_inline_discount BOOLEAN DEFAULT 0", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Dao<BillProductEntity, Integer> iDao = DaoManager.createDao(connectionSource, BillProductEntity.class);
						iDao.executeRaw("ALTER TABLE bill_products ADD COLUMN use_inline_discount BOOLEAN DEFAULT 0", new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
			}
		}
		// Runs for every database that reaches here, from any year block or from none. Failures
		// above either end the process first or, in the 2017 block, are swallowed before this
		// call.
		in.gardatec.Updates.upgradeDatabase(connection, company);
	}

	/**
	 * Runs the statements of BASE_SCHEMA in one transaction when the database has no tables.
	 * Returns true when it did.
	 */
	private static boolean applyBaseSchemaIfEmpty(JdbcConnectionSource connectionSource) throws Exception {
		// The Version DAO is only a handle for raw SQL. The table count from sqlite_master comes
		// back as text, so "0" means no tables; a missing first row is treated as empty too.
		Dao<VersionEntity, Integer> versionDao = DaoManager.createDao(connectionSource, VersionEntity.class);
		GenericRawResults<String[]> tables = versionDao.queryRaw("SELECT count(*) FROM sqlite_master WHERE type='table'", new String[0]);
		String[] count = tables.getFirstResult();
		tables.close();
		if (count != null && !"0".equals(count[0])) {
			return false;
		}
		StringBuilder sql = new StringBuilder();
		// The script is read from the classpath. A missing resource throws, and the caller shows
		// the error and exits.
		try (InputStream in = Updates.class.getResourceAsStream(BASE_SCHEMA)) {
			if (in == null) {
				throw new Exception("Missing resource " + BASE_SCHEMA);
			}
			// Lines are read as UTF-8. Each kept line gets a newline, so statements that span
			// lines stay separated by whitespace.
			Scanner sc = new Scanner(in, "UTF-8");
			while (sc.hasNextLine()) {
				String line = sc.nextLine();
				// whole-line comments only; the statements hold no "--" of their own
				if (!line.trim().startsWith("--")) {
					sql.append(line).append('\n');
				}
			}
		}
		// Splitting on every ';' requires that no statement holds a semicolon inside a literal or
		// body. Blank text after the last ';' is skipped below.
		final String[] statements = sql.toString().split(";");
		// All statements run in one transaction, and SQLite rolls back DDL too. A failure
		// therefore leaves no tables, and the next start tries the whole script again.
		TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				for (String statement : statements) {
					if (!statement.trim().isEmpty()) {
						versionDao.executeRaw(statement.trim(), new String[0]);
					}
				}
				return null;
			}
		});
		// Reached only after the script has committed; the caller uses the true result to skip the
		// per-step backups.
		return true;
	}

    // Fills in state code and TIN for each state; several spellings of the same state name are covered
    private static void updateStateCodes(JdbcConnectionSource connectionSource){
        try {
            // Each statement matches the name exactly and case-sensitively under SQLite's default
            // collation, which is why variant spellings have their own lines. States not listed
            // keep their values. All statements share one try, so the first failure, such as
            // missing columns, stops the rest and is only printed.
            Dao<StateEntity,Integer> stateDao = DaoManager.createDao(connectionSource,StateEntity.class);
            stateDao.executeRaw("UPDATE states SET state_code='AN',tin='35' WHERE state='Andaman and Nicobar Islands'");
            stateDao.executeRaw("UPDATE states SET state_code='AP',tin='28' WHERE state='Andhra Pradesh'");
            // The lower-case 'Andhra pradesh' gets a code and tin different from 'Andhra Pradesh'
            // above, so the two spellings are not interchangeable here.
            stateDao.executeRaw("UPDATE states SET state_code='AD',tin='37' WHERE state='Andhra pradesh'");
            stateDao.executeRaw("UPDATE states SET state_code='AR',tin='12' WHERE state='Arunachal Pradesh'");
            stateDao.executeRaw("UPDATE states SET state_code='AS',tin='18' WHERE state='Assam'");
            stateDao.executeRaw("UPDATE states SET state_code='BH',tin='10' WHERE state='Bihar'");
            stateDao.executeRaw("UPDATE states SET state_code='CH',tin='04' WHERE state='Chandigarh'");
            stateDao.executeRaw("UPDATE states SET state_code='CT',tin='22' WHERE state='Chhattisgarh'");
            stateDao.executeRaw("UPDATE states SET state_code='DN',tin='26' WHERE state='Dadra and Nagar Haveli'");
            stateDao.executeRaw("UPDATE states SET state_code='DD',tin='25' WHERE state='Daman and Diu'");
            stateDao.executeRaw("UPDATE states SET state_code='DL',tin='07' WHERE state='Delhi'");
            stateDao.executeRaw("UPDATE states SET state_code='GA',tin='30' WHERE state='Goa'");
            stateDao.executeRaw("UPDATE states SET state_code='GJ',tin='24' WHERE state='Gujarat'");
            stateDao.executeRaw("UPDATE states SET state_code='HR',tin='06' WHERE state='Haryana'");
            stateDao.executeRaw("UPDATE states SET state_code='HP',tin='02' WHERE state='Himachal Pradesh'");
            stateDao.executeRaw("UPDATE states SET state_code='JK', tin='01' WHERE state='Jammu & Kashmir'");
            stateDao.executeRaw("UPDATE states SET state_code='JK', tin='01' WHERE state='Jammu and Kashmir'");
            stateDao.executeRaw("UPDATE states SET state_code='JH', tin='20' WHERE state='Jharkhand'");
            stateDao.executeRaw("UPDATE states SET state_code='KA', tin='29' WHERE state='Karnataka'");
            stateDao.executeRaw("UPDATE states SET state_code='KL', tin='32' WHERE state='Kerala'");
            stateDao.executeRaw("UPDATE states SET state_code='LD', tin='31' WHERE state='Lakshadweep'");
            stateDao.executeRaw("UPDATE states SET state_code='MP', tin='23' WHERE state='Madhya Pradesh'");
            stateDao.executeRaw("UPDATE states SET state_code='MP', tin='23' WHERE state='Madhya pradesh'");
            stateDao.executeRaw("UPDATE states SET state_code='MH', tin='27' WHERE state='Maharashtra'");
            stateDao.executeRaw("UPDATE states SET state_code='MN', tin='14' WHERE state='Manipur'");
            stateDao.executeRaw("UPDATE states SET state_code='ME', tin='17' WHERE state='Meghalaya'");
            stateDao.executeRaw("UPDATE states SET state_code='MI', tin='15' WHERE state='Mizoram'");
            stateDao.executeRaw("UPDATE states SET state_code='NL', tin='13' WHERE state='Nagaland'");
            stateDao.executeRaw("UPDATE states SET state_code='OR', tin='21' WHERE state='Odisha'");
            stateDao.executeRaw("UPDATE states SET state_code='PY', tin='34' WHERE state='Puducherry'");
            stateDao.executeRaw("UPDATE states SET state_code='PB', tin='03' WHERE state='Punjab'");
            stateDao.executeRaw("UPDATE states SET state_code='RJ', tin='08' WHERE state='Rajasthan'");
            stateDao.executeRaw("UPDATE states SET state_code='SK', tin='11' WHERE state='Sikkim'");
            stateDao.executeRaw("UPDATE states SET state_code='TN', tin='33' WHERE state='Tamil Nadu'");
            stateDao.executeRaw("UPDATE states SET state_code='TN', tin='33' WHERE state='Tamil nadu'");
            stateDao.executeRaw("UPDATE states SET state_code='TN', tin='33' WHERE state='TamilNadu'");
            stateDao.executeRaw("UPDATE states SET state_code='TS', tin='36' WHERE state='Telangana'");
            stateDao.executeRaw("UPDATE states SET state_code='TR', tin='16' WHERE state='Tripura'");
            stateDao.executeRaw("UPDATE states SET state_code='UP', tin='09' WHERE state='Uttar Pradesh'");
            stateDao.executeRaw("UPDATE states SET state_code='UT', tin='05' WHERE state='Uttarakhand'");
            stateDao.executeRaw("UPDATE states SET state_code='WB', tin='19' WHERE state='West Bengal'");
            stateDao.executeRaw("UPDATE states SET state_code='WB', tin='19' WHERE state='West bengal'");
            // Lower-case 'maharashtra' rows get the same code and tin as 'Maharashtra'.
            stateDao.executeRaw("UPDATE states SET state_code='MH', tin='27' WHERE state='maharashtra'");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
