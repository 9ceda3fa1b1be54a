/*
 * Keeps one numbering-reset record per document type and runs the fiscal-year rollover.
 * checkFiscalYearEnd reads the newest Flag. Once that flag's fiscal year date is reached, it
 * either backs up the company folder and calls resetDocumentNumbers, or stores an alert message,
 * and then inserts a new Flag with the date one year later. resetDocumentNumbers saves, for each
 * DocumentType, the current highest document id as the point numbering restarts from. Instance
 * CRUD methods use mainDao, which the constructors build from the shared Common connection, while
 * the static helpers build their own DAO from a passed connection.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;

import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import brivomex.Common;
import brivomex.SBConstants;
import brivomex.Ziper;
import brivomex.entities.FiscYearEntity;

public class FiscYear extends FiscYearEntity{

	/**
	 * Used by insertRecord, findById, updateRecord and deleteRecord. It stays null when the
	 * connection was null or DAO creation threw; initMainDao or setMainDao can set it afterwards.
	 */
	private Dao<FiscYearEntity, Integer> mainDao;
	private JdbcConnectionSource connectionSource;

	{
		// The instance initializer runs before any constructor body, so connectionSource is
		// already set when FiscYear(Integer) tests it.
		connectionSource = Common.connection.getConnection();
	}

	/**
	 * this() chains to FiscYear(0), which creates mainDao but skips refresh because the id is 0.
	 * The copied fields then let the object be updated or deleted through that DAO.
	 */
	public FiscYear(FiscYearEntity fiscYearEntity) {
		this();
		id = fiscYearEntity.getId();
		active = fiscYearEntity.isActive();
		documentType = fiscYearEntity.getDocumentType();
		startNumber = fiscYearEntity.getStartNumber();
		resetNumberFromId = fiscYearEntity.getResetNumberFromId();
	}

	public FiscYear() {
		this(0);
	}

	/**
	 * With a non-null, non-zero id, refresh overwrites this object's fields with the stored row. A
	 * null or 0 id gives an empty record not yet in the table. Exceptions are printed and
	 * swallowed, so mainDao may be left null.
	 */
	public FiscYear(Integer id) {
		if (connectionSource != null) {
			try {
				mainDao = DaoManager.createDao(connectionSource, FiscYearEntity.class);
				if (id != null && id != 0) {
					setId(id);
					mainDao.refresh(this);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// checks if the fiscal year has ended and changes numbering to start from a certain number
	public static void checkFiscalYearEnd(){
		try {
			Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
			// Nothing happens unless fiscal-year-end handling is switched on and a fiscal date is
			// stored.
			if(flag.isEndFiscYear() && flag.getFiscalYearDate() != null){
				Date nowDate = new Date();
				Date fyDate = flag.getFiscalYearDate();
				String now = Common.monthDayYearFormat.format(nowDate);
				String nowFy = Common.monthDayYearFormat.format(fyDate);
				// The string comparison counts the whole fiscal day as reached, even when fyDate's
				// time of day is still later than now, where after() alone would be false.
				if(now.equals(nowFy) || nowDate.after(fyDate)){
					// if the fiscal year has ended
					if(flag.isResetNumberingFy()){
						// if user asked us to reset document numbers
						backupBeforeFiscYearEnd();
						resetDocumentNumbers(); // we now reset the document numbers
					} else {
						// in case user did not ask us, we just tell user to go to preferences and set this option
						// as an alert message
						DateFormat df = new SimpleDateFormat("MMMMM d");
						// Only the month name and day of the stored fiscal date are shown, e.g.
						// "March 31".
						String alertMsg = String.format("Fiscal Year has ended on [%s]. If you would like to "
							+ "reset document numbers, please go to "
							+ "Preferences and select Reset.", df.format(flag.getFiscalYearDate()));
						Common.config.setFlag("fiscal_year_numbering_reset", alertMsg);
					}
					// we now set the fiscal year date to next year
					Calendar calFy = Calendar.getInstance();
					calFy.setTime(fyDate);
					// The year is added to the stored date, not to today. If the stored date lags
					// by more than a year, the new date is still past and the next call rolls it
					// forward again.
					calFy.add(Calendar.YEAR, 1); // adds 1 to year making it next year
					// The previous Flag row is left in place; findLatestFlag always reads the row
					// with the highest id.
					flag.setId(0); // setting zero to create new record
					flag.setFiscalYearDate(calFy.getTime());
					Flag.saveFlag(Common.connection.getConnection(), flag);
					// populating changes
					Common.flag = flag;
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Rebuilds mainDao from the shared connection for objects whose constructor left it null.
	 */
	public void initMainDao() {
		try {
			mainDao = DaoManager.createDao(Common.connection.getConnection(), FiscYearEntity.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void insertRecord() throws Exception{
		mainDao.create(this);
	}

	/**
	 * Does not change this object; it returns a separate entity, or null when no row has that id.
	 */
	public FiscYearEntity findById(Integer id) throws Exception{
		return mainDao.queryForId(id);
	}

	public void updateRecord() throws Exception{
		mainDao.update(this);
	}

	public void deleteRecord() throws Exception{
		mainDao.delete(this);
	}

	/**
	 * Creates a new DAO from the given connection on every call instead of using the object's
	 * mainDao.
	 */
	public static void saveFiscYear(JdbcConnectionSource connection, FiscYear fiscYear) throws SQLException{
		Dao<FiscYearEntity, Integer> fiscYearDao = DaoManager.createDao(connection, FiscYearEntity.class);
		fiscYearDao.create(fiscYear);
	}

	// Returns the active document number reset by doc type
	public static FiscYear findActiveByDocType(JdbcConnectionSource connection, String docType) throws SQLException {
		// The SelectArg makes the document type a bound parameter. Its value is set after
		// prepare() and before the query runs. When several active rows match, only the first one
		// returned is used; null means none matched.
		SelectArg activeArg = new SelectArg();
		Dao<FiscYearEntity, Integer> docTypeDao = DaoManager.createDao(connection, FiscYearEntity.class);
		PreparedQuery<FiscYearEntity> fiscYearPQ = docTypeDao.queryBuilder()
				.where()
				.eq("document_type", activeArg)
				.and()
				.eq("active", true)
				.prepare();
		activeArg.setValue(docType);
		List<FiscYearEntity> docTypeList = docTypeDao.query(fiscYearPQ);
		if (docTypeList.size() > 0) {
			return new FiscYear(docTypeList.get(0));
		}
		return null;
	}

	/**
	 * Returns the next occurrence of the stored month and day, on or after today, keeping the
	 * stored time of day. If today is June 10 and the stored date is April 1, April 1 of this year
	 * has passed, so April 1 of next year is returned. A stored December 31 gives December 31 of
	 * this year, and today's date returns itself.
	 */
	public static Date toCurrentFiscalYearDate(Date fiscYearDate) {
		Calendar nowCal = Calendar.getInstance();
		int currentYear = nowCal.get(Calendar.YEAR); // current year
		nowCal.setTime(fiscYearDate);
		nowCal.set(Calendar.YEAR, currentYear); // current fiscal year
		Date _fiscYearDate = nowCal.getTime();
		Date nowDate = new Date();
		String _nowDate = Common.monthDayYearFormat.format(nowDate);
		String _fiscYear = Common.monthDayYearFormat.format(_fiscYearDate);
		if (!_nowDate.equals(_fiscYear) && _fiscYearDate.before(nowDate)) {
			nowCal.set(Calendar.YEAR, currentYear + 1);
			return nowCal.getTime();
		}
		return _fiscYearDate;
	}

	/**
	 * Builds the "start-end" year label of the fiscal year that the current moment falls in,
	 * treating the stored month and day as its first day. For year Y and an April 1 start,
	 * February 10 gives "(Y-1)-Y" and May 5 gives "Y-(Y+1)".
	 */
	public static String fiscalYearLabel(boolean endFiscYear, Date fiscalYearDate) {
		try {
			if (!endFiscYear || fiscalYearDate == null) {
				return null;
			}
			// cals
			Calendar cal = Calendar.getInstance();
			Date now = cal.getTime(); // date now in Date format
			int nowYear = cal.get(Calendar.YEAR); // present year
			cal.setTime(fiscalYearDate);
			cal.set(Calendar.YEAR, nowYear); // present fiscal year in date format
			Date fiscalYear = cal.getTime(); // present fiscal year in Date format
			// label
			final String label;
			// A result of >= 0 counts the start instant itself as part of the new fiscal year. The
			// stored time of day matters here, unlike the day-string checks elsewhere.
			if (now.compareTo(fiscalYear) >= 0) {
				label = (nowYear) + "-" + (nowYear + 1);
			} else {
				label = (nowYear - 1) + "-" + (nowYear);
			}
			return label;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Works like fiscalYearLabel but places the given date rather than now. A null date lands in
	 * the catch and returns null.
	 */
	public static String fiscalYearLabelForDate(boolean endFiscYear, Date fiscalYearDate, Date date) {
		try {
			if (!endFiscYear || fiscalYearDate == null) {
				return null;
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			int dateYear = cal.get(Calendar.YEAR);
			cal.setTime(fiscalYearDate);
			cal.set(Calendar.YEAR, dateYear);
			Date fiscalYear = cal.getTime();
			// label
			final String label;
			if (date.compareTo(fiscalYear) >= 0) {
				label = (dateYear) + "-" + (dateYear + 1);
			} else {
				label = (dateYear - 1) + "-" + (dateYear);
			}
			return label;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Zips the open company's folder into the backup folder as
	 * "<company>_before_end_fiscal_year_<d>_<m>_<yyyy>.sbf"; a second backup on the same day
	 * overwrites the first.
	 */
	public static void backupBeforeFiscYearEnd() throws Exception {
		Calendar calNow = Calendar.getInstance();
		StringBuilder backupName = new StringBuilder();
		backupName.append(SBConstants.backupPath);
		File backupDir = new File(backupName.toString());
		// mkdir creates only the last directory level of the backup path.
		if (!backupDir.exists()){
			backupDir.mkdir();
		}
		backupName.append(Common.currentCompany.getName())
				.append("_before_end_fiscal_year_")
				.append(calNow.get(Calendar.DATE))
				.append("_")
				.append((calNow.get(Calendar.MONTH) + 1)) // January is 0
				.append("_")
				.append(calNow.get(Calendar.YEAR))
				.append(".sbf");
		Ziper.compress(Common.currentCompany.getPath(), new File(backupName.toString()));
	}

	/**
	 * For every DocumentType, records the current highest id of that document kind as
	 * resetNumberFromId on its active row. A missing row is created with start number "0". Any
	 * failure is rethrown as a RuntimeException; rows already written for earlier types stay
	 * written, and the message below is then not set.
	 */
	public static void resetDocumentNumbers() {
		try {
			for (DocumentType docType : DocumentType.values()) {
				FiscYear fiscYear = findActiveByDocType(Common.connection.getConnection(), docType.toString());
				if (fiscYear == null) {
					fiscYear = new FiscYear();
					fiscYear.setActive(true);
					fiscYear.setDocumentType(docType.toString());
					fiscYear.setStartNumber("0");
					// maxIdForDocType yields 0 when its lookup fails.
					fiscYear.setResetNumberFromId(maxIdForDocType(docType));
					fiscYear.insertRecord();
				} else {
					fiscYear.setResetNumberFromId(maxIdForDocType(docType));
					fiscYear.updateRecord();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
		try {
			// Both callers run this before saving the advanced fiscal date, so the message shows
			// the date that has just ended. Failures here are only printed.
			Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
			DateFormat df = new SimpleDateFormat("MMMMM d");
			String msg = String.format("Fiscal Year has ended on [%s]. All document numbers have been reset.\n"
				+ "Note: a backup with data before the reset was made in C:\\Sleek Bill\\backup", df.format(flag.getFiscalYearDate()));
			Common.config.setFlag("fiscal_year_numbering_reset", msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * When the given date is today, resets numbering and moves the newest Flag's date to the same
	 * month and day next year. That Flag row is updated in place, unlike checkFiscalYearEnd, which
	 * inserts a new one. On any other day, it only makes sure each document type has an active
	 * row, creating missing ones without a reset id.
	 */
	public static void renewFiscalYear(Date fiscalYearDate) throws Exception {
		Date nowDate = new Date();
		String _nowDate = Common.monthDayYearFormat.format(nowDate);
		String _fiscalYear = Common.monthDayYearFormat.format(fiscalYearDate);
		boolean nowFiscalYear = _nowDate.equals(_fiscalYear);
		if (nowFiscalYear) {
			// cals
			Calendar cal = Calendar.getInstance();
			int nowYear = cal.get(Calendar.YEAR);
			cal.setTime(fiscalYearDate);
			// The next year is counted from the current year, not from the year of fiscalYearDate.
			cal.set(Calendar.YEAR, nowYear + 1);
			resetDocumentNumbers();
			Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
			flag.setFiscalYearDate(cal.getTime());
			Flag.updateFlag(Common.connection.getConnection(), flag);
			Common.flag = flag;
		} else {
			for (DocumentType docType : DocumentType.values()) {
				try {
					FiscYear fiscYear = findActiveByDocType(Common.connection.getConnection(), docType.toString());
					if (fiscYear == null) {
						fiscYear = new FiscYear();
						fiscYear.setActive(true);
						fiscYear.setDocumentType(docType.toString());
						fiscYear.setStartNumber("0");
						fiscYear.insertRecord();
					} else {
						// The row is written back exactly as it was loaded, with no field changed.
						fiscYear.updateRecord();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Hands the date to each document class in turn; FiscYear's own rows are not touched here.
	 */
	public static void applyFiscalYearDate(Date fiscalYearDate) {
		Invoice.applyFiscalYear(fiscalYearDate);
		Estimate.archiveBefore(fiscalYearDate);
		PurchaseOrder.resetForFiscalYear(fiscalYearDate);
		Bill.resetNumbering(fiscalYearDate);
		CreditNote.purgeBefore(fiscalYearDate);
		PackingSlip.resetFiscalYear(fiscalYearDate);
		DebitNote.endFiscalYear(fiscalYearDate);
		Expense.updateFiscalYear(fiscalYearDate);
		PaymentDocument.endFiscalYear(fiscalYearDate);
	}

	/**
	 * Maps each DocumentType to its max-id query. Invoice, estimate and payment kinds pass the
	 * code that also ends the enum's text value, e.g. INVOICE_TAX passes "t" and has text
	 * "invoice_t". A constant without a case, or a failing query, yields 0.
	 */
	private static int maxIdForDocType(DocumentType documentType) {
		int maxId = 0;
		try {
			switch(documentType) {
				case INVOICE_STANDARD: maxId = Invoice.getMaxIdByType("s"); break;
				case INVOICE_EXICES: maxId = Invoice.getMaxIdByType("e"); break;
				case INVOICE_RETAIL: maxId = Invoice.getMaxIdByType("r"); break;
				case INVOICE_TAX: maxId = Invoice.getMaxIdByType("t"); break;
				case INVOICE_BILL_OF_SUPPLY: maxId = Invoice.getMaxIdByType("b"); break;
				case ESTIMATE_QUOT: maxId = Estimate.getMaxIdByType("q"); break;
				case ESTIMATE_PROFORMA: maxId = Estimate.getMaxIdByType("p"); break;
				case ESTIMATE_DELIVERY: maxId = Estimate.getMaxIdByType("c"); break;
				case PURCHASE_ORDER: maxId = PurchaseOrder.getMaxId(); break;
				case BILL: maxId = Bill.getMaxId(); break;
				case CREDIT_NOTE: maxId = CreditNote.getMaxId(); break;
				case DEBIT_NOTE: maxId = DebitNote.getMaxId(); break;
				case PACKING_SLIP: maxId = PackingSlip.getMaxId(); break;
				case EXPENSE: maxId = Expense.getMaxId(); break;
				case PAYMENT_DOCUMENT_RECEIVED: maxId = PaymentDocument.findMaxId("r"); break;
				case PAYMENT_DOCUMENT_MADE: maxId = PaymentDocument.findMaxId("m"); break;
				case PAYMENT_DOCUMENT_ADVANCE_PAYMENT: maxId = PaymentDocument.findMaxId("ap"); break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return maxId;
	}

	public Dao<FiscYearEntity, Integer> getMainDao() {
		return mainDao;
	}

	public void setMainDao(Dao<FiscYearEntity, Integer> mainDao) {
		this.mainDao = mainDao;
	}

        /**
         * toString returns the stored text, and that text is what goes into document_type and what
         * findActiveByDocType matches on. If a value changes, rows saved under the old text are no
         * longer found.
         */
        public enum DocumentType {
		INVOICE_STANDARD("invoice_s"),
		INVOICE_EXICES("invoice_e"),
		INVOICE_RETAIL("invoice_r"),
		INVOICE_TAX("invoice_t"),
		INVOICE_BILL_OF_SUPPLY("invoice_b"),
		ESTIMATE_QUOT("estimate_q"),
		ESTIMATE_PROFORMA("estimate_p"),
		ESTIMATE_DELIVERY("estimate_c"),
		PURCHASE_ORDER("purchase_order"),
		BILL("bill"),
		CREDIT_NOTE("credit_note"),
		DEBIT_NOTE("debit_note"),
		PACKING_SLIP("packing_slip"),
		EXPENSE("expense"),
		PAYMENT_DOCUMENT_RECEIVED("payment_document_r"),
		PAYMENT_DOCUMENT_MADE("payment_document_m"),
		PAYMENT_DOCUMENT_ADVANCE_PAYMENT("payment_document_ap");

		private final String value;

		DocumentType(String text) {
			value = text;
		}

		@Override
		public String toString() {
			return value;
		}
	}

}
