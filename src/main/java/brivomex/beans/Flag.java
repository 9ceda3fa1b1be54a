/*
 * Wraps the settings row stored in FlagEntity and adds static DAO helpers. findLatestFlag reads
 * the row with the highest id and returns it as a Flag built by the copy constructor. saveFlag
 * inserts and updateFlag overwrites by id, each through a DAO made from the passed connection. The
 * fiscal-year rollover code in FiscYear reads, copies and saves these flags. copyTypeOptions
 * builds the list of copy-label choices.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.FlagEntity;

@DatabaseTable(tableName = "flags")
public class Flag extends FlagEntity{
	
	/**
	 * Only Flag(Integer) assigns this; objects built by the other constructors keep it null.
	 */
	private Dao<FlagEntity, Integer> mainDao;
	private JdbcConnectionSource connectionSource;
	
	{
		// Runs for every constructor, including the copy constructor, though only Flag(Integer)
		// uses the value.
		connectionSource = Common.connection.getConnection();
	}
        
        /**
         * Only the fields assigned here carry over into the copy. findLatestFlag returns such a
         * copy and checkFiscalYearEnd saves it back as a new row, so any FlagEntity field left out
         * here would be saved at its default. Unlike FiscYear's copy constructor, this one creates
         * no DAO.
         */
        public Flag(FlagEntity flagEntity){
            id = flagEntity.getId();
            valueWithTax = flagEntity.getValueWithTax();
            showAddress = flagEntity.isShowAddress();
            invoiceLabel = flagEntity.getInvoiceLabel();
            taxInvoiceLabel = flagEntity.getTaxInvoiceLabel();
            retailInvoiceLabel = flagEntity.getRetailInvoiceLabel();
            exciseInvoiceLabel = flagEntity.getExciseInvoiceLabel();
            proformaLabel = flagEntity.getProformaLabel();
            challanLabel = flagEntity.getChallanLabel();
            poNumberLabel = flagEntity.getPoNumberLabel();
            estimateLabel = flagEntity.getEstimateLabel();
            productLabel = flagEntity.getProductLabel();
            quantityLabel = flagEntity.getQuantityLabel();
            priceLabel = flagEntity.getPriceLabel();
            totalWithoutDecimals = flagEntity.isTotalWithoutDecimals();
            totalInWords = flagEntity.isTotalInWords();
            showSignature = flagEntity.isShowSignature();
            replaceQuantity = flagEntity.isReplaceQuantity();
            showShipping = flagEntity.isShowShipping();
            shippingLabel = flagEntity.getShippingLabel();
            shippingPrice = flagEntity.getShippingPrice();
            replacePaypal = flagEntity.isReplacePaypal();
            hideAmount = flagEntity.isHideAmount();
            showDeliveryNoteAmount = flagEntity.isShowDeliveryNoteAmount();
            umLabel = flagEntity.getUmLabel();
            taxLabel = flagEntity.getTaxLabel();
            exciseDuty = flagEntity.getExciseDuty();
            showTaxColumn = flagEntity.isShowTaxColumn();
            showTaxPercentage = flagEntity.isShowTaxPercentage();
            showUmColumn = flagEntity.isShowUmColumn();
            showUPColumn = flagEntity.isShowUPColumn();
            decimals = flagEntity.getDecimals();
            indianFormat = flagEntity.isIndianFormat();
            documentPrefix = flagEntity.isDocumentPrefix();
            prefixSeparator = flagEntity.getPrefixSeparator();
            prefixAsDate = flagEntity.isPrefixAsDate();
            endFiscYear = flagEntity.isEndFiscYear();
            fiscYearStart = flagEntity.getFiscYearStart();
            pinCode = flagEntity.isPinCode();
            odtActivated = flagEntity.isOdtActivated();
            showContactName = flagEntity.isShowContactName();
            copyTypeOriginal = flagEntity.getCopyTypeOriginal();
            copyTypeDupl = flagEntity.getCopyTypeDupl();
            copyTypeTripl = flagEntity.getCopyTypeTripl();
            copyTypeQuadr = flagEntity.getCopyTypeQuadr();
            headerOnAllPages = flagEntity.isHeaderOnAllPages();
            showNetReceived = flagEntity.isShowNetReceived();
            allowA5MorePages = flagEntity.isAllowA5MorePages();
            secondNumber = flagEntity.isSecondNumber();
            docsDateFromat = flagEntity.isDocsDateFromat();
            basicInventory = flagEntity.isBasicInventory();
            inventoryDocs = flagEntity.isInventoryDocs();
            rmvProductQtyDecimals = flagEntity.isRmvProductQtyDecimals();
            showGstTaxRates = flagEntity.isShowGstTaxRates();
            showTotalTax = flagEntity.isShowTotalTax();
            showTotalBeforeTax = flagEntity.isShowTotalBeforeTax();
            showDnTax = flagEntity.isShowDnTax();
            showDnPrice = flagEntity.isShowDnPrice();
            clientNoteLabel = flagEntity.getClientNoteLabel();
            inclusiveTax = flagEntity.isInclusiveTax();
            splitCalcCgst = flagEntity.isSplitCalcCgst();
            hindiKeyboard = flagEntity.isHindiKeyboard();
            grandTotal = flagEntity.isGrandTotal();
            fiscalYearDate = flagEntity.getFiscalYearDate();
            resetNumberingFy = flagEntity.isResetNumberingFy();
            discountLabel = flagEntity.getDiscountLabel();
            showDiscountColumn = flagEntity.isShowDiscountColumn();
            purchaseOrderLabel = flagEntity.getPurchaseOrderLabel();
        }
	
	/**
	 * All fields keep their defaults and no DAO is made.
	 */
	public Flag(){
		
	}
	
	/**
	 * Sets only valueWithTax; every other field keeps its default.
	 */
	public Flag(boolean tax){
		valueWithTax = tax;
	}
	
	/**
	 * With a non-null, non-zero id, refresh loads that row into this object. Errors are printed,
	 * leaving mainDao possibly null.
	 */
	public Flag(Integer id) {
		if(connectionSource != null){
			try{
				mainDao = DaoManager.createDao(connectionSource, FlagEntity.class);
				if(id != null && id != 0){
					setId(id);
					mainDao.refresh(this);
				}
			} catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Always inserts. checkFiscalYearEnd sets the id to 0 before calling this so the advanced
	 * settings go in as a new row.
	 */
	public static void saveFlag(JdbcConnectionSource connection, Flag flag) throws SQLException{
		Dao<FlagEntity, Integer> flagDao = DaoManager.createDao(connection, FlagEntity.class);
		flagDao.create(flag);
	}
	
	/**
	 * Sorting by id in descending order with a limit of 1 picks the newest row. An empty table
	 * returns null, which callers must handle.
	 */
	public static Flag findLatestFlag(JdbcConnectionSource connection) throws SQLException {
		Dao<FlagEntity, Integer> flagDao = DaoManager.createDao(connection, FlagEntity.class);
		PreparedQuery<FlagEntity> flagPQ = flagDao.queryBuilder()
			.orderBy("id", false)
			.limit(1L).prepare(); // means only return 1
		List<FlagEntity> flagList = flagDao.query(flagPQ);
		if (flagList.size() > 0) {
			return new Flag(flagList.get(0));
		}
		return null;
	}
	
	/**
	 * Index 0 is always "Show Nothing", followed by the values of getCopyTypeOriginal,
	 * getCopyTypeDupl, getCopyTypeTripl and getCopyTypeQuadr in that order, so a selected index
	 * maps to those positions. A null flag gives null rather than an empty array.
	 */
	public static String[] copyTypeOptions(FlagEntity flag){
		String[] copies = null;
		if(flag != null){
			copies = new String[]{ "Show Nothing", flag.getCopyTypeOriginal(),
				flag.getCopyTypeDupl(), flag.getCopyTypeTripl(),
				flag.getCopyTypeQuadr() };
		}
		return copies;
	}

	/**
	 * Overwrites the row whose id matches flag's. renewFiscalYear uses this to change the current
	 * settings row in place.
	 */
	public static void updateFlag(JdbcConnectionSource connectionSource, Flag flag) throws SQLException {
		Dao<FlagEntity, Integer> flagDao = DaoManager.createDao(connectionSource, FlagEntity.class);
		flagDao.update(flag);
	}
	
}
