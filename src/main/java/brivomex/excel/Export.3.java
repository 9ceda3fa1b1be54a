package brivomex.excel;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.CellFormat;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import brivomex.Common;
import brivomex.beans.Client;
import brivomex.beans.Product;
import brivomex.beans.Stock;
import brivomex.beans.Vendor;
import brivomex.entities.ClientEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.VendorEntity;
import brivomex.frames.records.ProductRecordQuantity;
import brivomex.frames.records.Record;

public class Export {
	private static final String paymentsLabel = "Payments";

	private static final BigDecimal TWO = new BigDecimal(2);

	/**
	 * Writes one sheet row per client that loadClientRows returns. Row 0 holds the column header,
	 * so client i goes to row i + 1. Null fields become empty strings, so every column 0 to 18
	 * gets a cell.
	 */
	public static void exportClients(File file, ArrayList<NameType> columns, ArrayList<Integer> ids) throws IOException, WriteException, SQLException {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		writeColumnsDefaultRow(workbook, columns, "Clients");
		WritableSheet sheet = workbook.getSheet("Clients");

		// Rows come back in the order the database returns them, not the order of ids. A client
		// whose row failed to load is left out, so later clients move up a row.
		List<ClientExportRow> clients = loadClientRows(ids);
		for (int i = 0; i < clients.size(); i++) {
			ClientExportRow client = clients.get(i);
			if (client.getName() != null)
				sheet.addCell(new Label(0, i + 1, client.getName()));
			else
				sheet.addCell(new Label(0, i + 1, ""));
			if (client.getContact() != null)
				sheet.addCell(new Label(1, i + 1, client.getContact()));
			else
				sheet.addCell(new Label(1, i + 1, ""));
			if (client.getTin() != null)
				sheet.addCell(new Label(2, i + 1, client.getTin()));
			else
				sheet.addCell(new Label(2, i + 1, ""));
			if (client.getEmail() != null)
				sheet.addCell(new Label(3, i + 1, client.getEmail()));
			else
				sheet.addCell(new Label(3, i + 1, ""));
			if (client.getPhone() != null)
				sheet.addCell(new Label(4, i + 1, client.getPhone()));
			else
				sheet.addCell(new Label(4, i + 1, ""));
			if (client.getBillingAddress() != null)
				sheet.addCell(new Label(5, i + 1, client.getBillingAddress()));
			else
				sheet.addCell(new Label(5, i + 1, ""));
			if (client.getBillingZip() != null)
				sheet.addCell(new Label(6, i + 1, client.getBillingZip()));
			else
				sheet.addCell(new Label(6, i + 1, ""));
			if (client.getBillingCity() != null)
				sheet.addCell(new Label(7, i + 1, client.getBillingCity()));
			else
				sheet.addCell(new Label(7, i + 1, ""));
			if (client.getBillingState() != null)
				sheet.addCell(new Label(8, i + 1, client.getBillingState()));
			else
				sheet.addCell(new Label(8, i + 1, ""));
			if (client.getBillingCountry() != null)
				sheet.addCell(new Label(9, i + 1, client.getBillingCountry()));
			else
				sheet.addCell(new Label(9, i + 1, ""));
			if (client.getShippingAddress() != null)
				sheet.addCell(new Label(10, i + 1, client.getShippingAddress()));
			else
				sheet.addCell(new Label(10, i + 1, ""));
			if (client.getShippingZip() != null)
				sheet.addCell(new Label(11, i + 1, client.getShippingZip()));
			else
				sheet.addCell(new Label(11, i + 1, ""));
			if (client.getShippingCity() != null)
				sheet.addCell(new Label(12, i + 1, client.getShippingCity()));
			else
				sheet.addCell(new Label(12, i + 1, ""));
			if (client.getShippingState() != null)
				sheet.addCell(new Label(13, i + 1, client.getShippingState()));
			else
				sheet.addCell(new Label(13, i + 1, ""));
			if (client.getShippingCountry() != null)
				sheet.addCell(new Label(14, i + 1, client.getShippingCountry()));
			else
				sheet.addCell(new Label(14, i + 1, ""));
			if (client.getDetails() != null)
				sheet.addCell(new Label(15, i + 1, client.getDetails()));
			else
				sheet.addCell(new Label(15, i + 1, ""));
			
			if (client.getGstin() != null) {				
				sheet.addCell(new Label(16, i + 1, client.getGstin()));
			}
			else {
				sheet.addCell(new Label(16, i + 1, ""));
			}
			
			if (client.getPan() != null) {				
				sheet.addCell(new Label(17, i + 1, client.getPan()));
			}
			else {
				sheet.addCell(new Label(17, i + 1, ""));
			}
			
			// The grand total is always set by loadClientRows before a row is added to the list,
			// so it has no null check.
			sheet.addCell(new Label(18, i + 1, client.getGrandTotal()));
		}

		// Nothing reaches the file until write(). close() must follow to release the workbook.
		workbook.write();
		workbook.close();
	}

	/**
	 * Builds one export row per non-deleted client in ids. Each values index matches the position
	 * of its column in the SELECT: 0 id, 1 to 8 client fields, 9 and 10 billing state and country,
	 * 11 to 13 shipping fields, 14 and 15 shipping state and country, 16 details, 17 gstin, 18
	 * pan. Adding or reordering a selected column means shifting every index after it.
	 */
	private static List<ClientExportRow> loadClientRows(List<Integer> ids) {
		List<ClientExportRow> list = new ArrayList<ClientExportRow>();
		try {
			Dao<ClientEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class);
			StringBuilder query = new StringBuilder();
			query.append(
					"SELECT c.id, c.name, c.contact, c.tin, c.email, c.telephone, c.billing_address, c.billing_zip, c.billing_city, bs.state, bs.country, c.shipping_address, c.shipping_zip, c.shipping_city, ss.state, ss.country, c.details, c.gstin, c.pan FROM clients c LEFT JOIN states bs ON c.billing_state_id=bs.id LEFT JOIN states ss ON c.shipping_state_id=ss.id WHERE c.deleted='n' AND ");
			query.append("c.id in (");
			// Joins the ids with ", ", with no separator after the last one. For example, ids 3,
			// 7, 9 give "c.id in (3, 7, 9)".
			for (int i = 0; i < ids.size(); i++) {
				query.append(ids.get(i));
				if (ids.size() - 1 != i)
					query.append(", ");
			}
			query.append(")");
			GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString());
			List<String[]> results = queryRaw.getResults();
			for (String[] values : results) {
				// A failure on one client only drops that row. The remaining clients are still
				// added.
				try {
					ClientExportRow row = new ClientExportRow();
					row.setId(Integer.parseInt(values[0]));
					row.setName(values[1]);
					row.setContact(values[2]);
					row.setTin(values[3]);
					row.setEmail(values[4]);
					row.setPhone(values[5]);
					row.setBillingAddress(values[6]);
					row.setBillingZip(values[7]);
					row.setBillingCity(values[8]);
					row.setBillingState(values[9]);
					row.setBillingCountry(values[10]);
					row.setShippingAddress(values[11]);
					row.setShippingZip(values[12]);
					row.setShippingCity(values[13]);
					row.setShippingState(values[14]);
					row.setShippingCountry(values[15]);
					row.setDetails(values[16]);
					
					row.setGstin(values[17]);
					row.setPan(values[18]);
					
					// The outstanding total is computed per client with a separate call, so the
					// cost grows with the number of ids.
					BigDecimal grandTotal = Client.computeOutstandingTotal(dao, row.getId(), 0, 0);
					row.setGrandTotal(grandTotal.toString());
					list.add(row);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Same column layout as the client export, without pan or a total. Vendors are fetched by id
	 * and ordered by buildOrderBy(ids).
	 */
	public static void exportVendors(File file, ArrayList<NameType> columns, ArrayList<Integer> ids) throws IOException, WriteException, SQLException {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		writeColumnsDefaultRow(workbook, columns, "Vendors");
		WritableSheet sheet = workbook.getSheet("Vendors");

		Dao<VendorEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), VendorEntity.class);
		List<VendorEntity> queryForAll = dao.query(dao.queryBuilder().orderByRaw(buildOrderBy(ids)).where().in("id", ids.toArray()).prepare());

		for (int i = 0; i < queryForAll.size(); i++) {
			Vendor vendor = new Vendor(queryForAll.get(i));
			if (vendor.getName() != null)
				sheet.addCell(new Label(0, i + 1, vendor.getName()));
			else
				sheet.addCell(new Label(0, i + 1, ""));
			if (vendor.getContact() != null)
				sheet.addCell(new Label(1, i + 1, vendor.getContact()));
			else
				sheet.addCell(new Label(1, i + 1, ""));
			if (vendor.getTin() != null)
				sheet.addCell(new Label(2, i + 1, vendor.getTin()));
			else
				sheet.addCell(new Label(2, i + 1, ""));
			if (vendor.getEmail() != null)
				sheet.addCell(new Label(3, i + 1, vendor.getEmail()));
			else
				sheet.addCell(new Label(3, i + 1, ""));
			if (vendor.getTelephone() != null)
				sheet.addCell(new Label(4, i + 1, vendor.getTelephone()));
			else
				sheet.addCell(new Label(4, i + 1, ""));
			if (vendor.getBillingAddress() != null)
				sheet.addCell(new Label(5, i + 1, vendor.getBillingAddress()));
			else
				sheet.addCell(new Label(5, i + 1, ""));
			if (vendor.getBillingZip() != null)
				sheet.addCell(new Label(6, i + 1, vendor.getBillingZip()));
			else
				sheet.addCell(new Label(6, i + 1, ""));
			if (vendor.getBillingCity() != null)
				sheet.addCell(new Label(7, i + 1, vendor.getBillingCity()));
			else
				sheet.addCell(new Label(7, i + 1, ""));
			// State and country come from a nested state object. Both that object and its field
			// must be non-null, or the cell is left empty.
			if (vendor.getBillingState() != null && vendor.getBillingState().getState() != null)
				sheet.addCell(new Label(8, i + 1, vendor.getBillingState().getState()));
			else
				sheet.addCell(new Label(8, i + 1, ""));
			if (vendor.getBillingState() != null && vendor.getBillingState().getCountry() != null)
				sheet.addCell(new Label(9, i + 1, vendor.getBillingState().getCountry()));
			else
				sheet.addCell(new Label(9, i + 1, ""));
			if (vendor.getShippingAddress() != null)
				sheet.addCell(new Label(10, i + 1, vendor.getShippingAddress()));
			else
				sheet.addCell(new Label(10, i + 1, ""));
			if (vendor.getShippingZip() != null)
				sheet.addCell(new Label(11, i + 1, vendor.getShippingZip()));
			else
				sheet.addCell(new Label(11, i + 1, ""));
			if (vendor.getShippingCity() != null)
				sheet.addCell(new Label(12, i + 1, vendor.getShippingCity()));
			else
				sheet.addCell(new Label(12, i + 1, ""));
			if (vendor.getShippingState() != null && vendor.getShippingState().getState() != null)
				sheet.addCell(new Label(13, i + 1, vendor.getShippingState().getState()));
			else
				sheet.addCell(new Label(13, i + 1, ""));
			if (vendor.getShippingState() != null && vendor.getShippingState().getCountry() != null)
				sheet.addCell(new Label(14, i + 1, vendor.getShippingState().getCountry()));
			else
				sheet.addCell(new Label(14, i + 1, ""));
			if (vendor.getDetails() != null)
				sheet.addCell(new Label(15, i + 1, vendor.getDetails()));
			else
				sheet.addCell(new Label(15, i + 1, ""));
			
			if (vendor.getGstin() != null) {				
				sheet.addCell(new Label(16, i + 1, vendor.getGstin()));
			}
			else {
				sheet.addCell(new Label(16, i + 1, ""));
			}

		}

		workbook.write();
		workbook.close();
	}

	/**
	 * Data cells use formats copied from the header cell at (0, 0), so they keep the header font.
	 * Wrapping is turned on. The name is left-aligned and all other columns are right-aligned.
	 */
	public static void exportProducts(File file, ArrayList<NameType> columns, ArrayList<Integer> ids, boolean stockEnabled, boolean inventory)
			throws IOException, WriteException, SQLException {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		writeColumnsDefaultRow(workbook, columns, "Products");
		WritableSheet sheet = workbook.getSheet("Products");

		Dao<ProductEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
		List<ProductEntity> queryForAll = dao.query(dao.queryBuilder().orderByRaw(buildOrderBy(ids)).where().in("id", ids.toArray()).prepare());

		CellFormat defaultFormat = sheet.getCell(0, 0).getCellFormat();
		WritableFont font = new WritableFont(defaultFormat.getFont());
		WritableCellFormat nameFormat = new WritableCellFormat(defaultFormat);
		nameFormat.setFont(font);
		nameFormat.setWrap(true);
		nameFormat.setAlignment(Alignment.LEFT);
		WritableCellFormat format = new WritableCellFormat(defaultFormat);
		format.setFont(font);
		format.setWrap(true);
		format.setAlignment(Alignment.RIGHT);

		for (int i = 0; i < queryForAll.size(); i++) {

			Product product = new Product(queryForAll.get(i));
			// Each product is written inside its own try. If a getter fails partway, that row
			// keeps the cells already added, and later products are still exported.
			try {
				if (product.getName() != null)
					sheet.addCell(new Label(0, i + 1, product.getName(), nameFormat));
				else
					sheet.addCell(new Label(0, i + 1, "", nameFormat));
				if (product.getPrice() != null)
					sheet.addCell(new Label(1, i + 1, product.getPrice().toString(), format));
				else
					sheet.addCell(new Label(1, i + 1, "", format));
				if (product.getMeasuringUnit() != null)
					sheet.addCell(new Label(2, i + 1, product.getMeasuringUnit(), format));
				else
					sheet.addCell(new Label(2, i + 1, "", format));
				// Stock is looked up only when stockEnabled is true. Otherwise column 3 is written
				// empty rather than skipped.
				if (stockEnabled) {
					Stock stock = Stock.findByProductId((ConnectionSource) Common.connection.getConnection(), product.getId());
					if (stock != null && stock.getQuantity() != null) {
						// Quantity is rounded to two places, half up. For example, 3.456 becomes
						// 3.46 and 2.345 becomes 2.35.
						sheet.addCell(new Label(3, i + 1, stock.getQuantity().setScale(2, RoundingMode.HALF_UP).toString(), format));
					} else {
						sheet.addCell(new Label(3, i + 1, "", format));
					}
				} else {
					sheet.addCell(new Label(3, i + 1, "", format));
				}
				if (product.getDescription() != null)
					sheet.addCell(new Label(4, i + 1, product.getDescription(), format));
				else
					sheet.addCell(new Label(4, i + 1, "", format));
				// Column 8 holds the SAC code for type "s" and the HSN code for every other type,
				// including null.
				if ("s".equals(product.getType())) {
					sheet.addCell(new Label(5, i + 1, "Service", format));
					sheet.addCell(new Label(8, i + 1, product.getSac() != null ? product.getSac() : "", format));
				} else {
					sheet.addCell(new Label(5, i + 1, "Product", format));
					sheet.addCell(new Label(8, i + 1, product.getHsn() != null ? product.getHsn() : "", format));
				}
				if (product.getPurchaseRate() != null)
					sheet.addCell(new Label(6, i + 1, product.getPurchaseRate().toString(), format));
				else
					sheet.addCell(new Label(6, i + 1, "", format));
				// With no purchase currency, the cell shows "INR" instead of staying empty.
				if (product.getPurchaseCurrency() != null)
					sheet.addCell(new Label(7, i + 1, product.getPurchaseCurrency().getCurrencySymbol(), format));
				else
					sheet.addCell(new Label(7, i + 1, "INR", format));
				if (product.getSku() != null)
					sheet.addCell(new Label(9, i + 1, product.getSku(), format));
				else
					sheet.addCell(new Label(9, i + 1, "", format));
				if (product.getTax() != null && product.getTax().getTaxPercentage() != null)
					sheet.addCell(new Label(10, i + 1, product.getTax().getTaxPercentage().toString(), format));
				else
					sheet.addCell(new Label(10, i + 1, "", format));
				if (product.getCessPercentage() != null)
					sheet.addCell(new Label(11, i + 1, product.getCessPercentage().toString(), format));
				else
					sheet.addCell(new Label(11, i + 1, "", format));
				if (product.getCessValue() != null)
					sheet.addCell(new Label(12, i + 1, product.getCessValue().toString(), format));
				else
					sheet.addCell(new Label(12, i + 1, "", format));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		workbook.write();
		workbook.close();
	}

	/**
	 * When reportType is non-null, row 0 carries the title and date range, and the column header
	 * sits at row 2. Data then starts at row 3; otherwise the header is at row 0 and data starts
	 * at row 1. dataStart is always headerRows + 1.
	 */
	public static void exportProductRecords(File file, ArrayList<NameType> columns, ArrayList<Record> records, String reportType, String fromDate, String toDate)
			throws IOException, WriteException, SQLException {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		// With a report title the column header moves down two rows to leave room for it
		int headerRows = 0;
		int dataStart = 1;
		if (reportType != null) {
			dataStart = 3;
			headerRows = 2;
		}
		writeColumns(workbook, columns, "Products", headerRows);
		WritableSheet sheet = workbook.getSheet("Products");

		// The cell format is read from the header row actually written, so it must use headerRows,
		// not 0.
		CellFormat defaultFormat = sheet.getCell(0, headerRows).getCellFormat();
		WritableFont font = new WritableFont(defaultFormat.getFont());
		WritableCellFormat nameFormat = new WritableCellFormat(defaultFormat);
		nameFormat.setFont(font);
		nameFormat.setWrap(true);
		nameFormat.setAlignment(Alignment.LEFT);
		WritableCellFormat format = new WritableCellFormat(defaultFormat);
		format.setFont(font);
		format.setWrap(true);
		format.setAlignment(Alignment.RIGHT);

		if (reportType != null) {
			WritableFont boldFont = new WritableFont(defaultFormat.getFont());
			WritableCellFormat boldFormat = new WritableCellFormat(defaultFormat);
			boldFont.setBoldStyle(WritableFont.BOLD);
			boldFormat.setFont(boldFont);
			boldFormat.setWrap(true);
			boldFormat.setAlignment(Alignment.CENTRE);

			// The title row fills columns 0, 2, 3 and 4 and leaves column 1 empty. For example, it
			// reads reportType, fromDate, "to", toDate.
			sheet.addCell(new Label(0, 0, reportType, boldFormat));
			sheet.addCell(new Label(2, 0, fromDate, boldFormat));
			sheet.addCell(new Label(3, 0, "to", boldFormat));
			sheet.addCell(new Label(4, 0, toDate, boldFormat));
		}

		for (int i = 0; i < records.size(); i++) {

			// The cast sits outside the try. Every record must be a ProductRecordQuantity, or the
			// whole export stops before anything is written.
			ProductRecordQuantity product = (ProductRecordQuantity) records.get(i);
			try {
				sheet.addCell(new Label(0, i + dataStart, product.getName() != null ? product.getName() : "", nameFormat));
				sheet.addCell(new Label(1, i + dataStart, product.getPurchaseRate() != null ? product.getPurchaseRate() : "", format));
				if (product.getPurchaseCurrency() != null) {
					sheet.addCell(new Label(2, i + dataStart, product.getPurchaseCurrency(), format));
				} else {
					sheet.addCell(new Label(2, i + dataStart, "INR", format));
				}
				if (product.getPrice() != null) {
					// Price, amount, COGS, gross margin and margin percent are rounded to two
					// places, half up. Cost of goods in column 6 is written unrounded.
					sheet.addCell(new Label(3, i + dataStart, product.getPrice().setScale(2, RoundingMode.HALF_UP).toString(), format));
				} else {
					sheet.addCell(new Label(3, i + dataStart, "", format));
				}
				sheet.addCell(new Label(4, i + dataStart, product.getUom() != null ? product.getUom() : "", format));
				sheet.addCell(new Label(5, i + dataStart, product.getQuantity() != null ? product.getQuantity() : "", format));
				if (product.getCog() != null) {
					sheet.addCell(new Label(6, i + dataStart, product.getCog().toString(), format));
				} else {
					sheet.addCell(new Label(6, i + dataStart, "", format));
				}
				sheet.addCell(new Label(7, i + dataStart, product.getQuantitySold() != null ? product.getQuantitySold() : "", format));
				if (product.getAmount() != null) {
					sheet.addCell(new Label(8, i + dataStart, product.getAmount().setScale(2, RoundingMode.HALF_UP).toString(), format));
				} else {
					sheet.addCell(new Label(8, i + dataStart, "", format));
				}
				if (product.getCogs() != null) {
					sheet.addCell(new Label(9, i + dataStart, product.getCogs().setScale(2, RoundingMode.HALF_UP).toString(), format));
				} else {
					sheet.addCell(new Label(9, i + dataStart, "", format));
				}
				if (product.getGrossMargin() != null) {
					sheet.addCell(new Label(10, i + dataStart, product.getGrossMargin().setScale(2, RoundingMode.HALF_UP).toString(), format));
				} else {
					sheet.addCell(new Label(10, i + dataStart, "", format));
				}
				if (product.getGrossMarginPercent() != null) {
					sheet.addCell(new Label(11, i + dataStart, product.getGrossMarginPercent().setScale(2, RoundingMode.HALF_UP).toString(), format));
				} else {
					sheet.addCell(new Label(11, i + dataStart, "", format));
				}
				sheet.addCell(new Label(12, i + dataStart, product.getDesc() != null ? product.getDesc() : "", format));

				sheet.addCell(new Label(13, i + dataStart, "s".equals(product.getType()) ? "Service" : "Product", format));
				sheet.addCell(new Label(14, i + dataStart, product.getHsnSac() != null ? product.getHsnSac() : "", format));
				sheet.addCell(new Label(15, i + dataStart, product.getSku() != null ? product.getSku() : "", format));

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		workbook.write();
		workbook.close();
	}

	/**
	 * Writes a template with one product row and one service row. The service row leaves the
	 * stock, purchase rate and currency cells empty. It never writes column 9.
	 */
	public static void exportSampleProducts(File file, ArrayList<NameType> columns, boolean stockEnabled, boolean inventoryEnabled) throws IOException, WriteException {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		writeColumnsDefaultRow(workbook, columns, "Products");
		WritableSheet sheet = workbook.getSheet("Products");

		sheet.addCell(new Label(0, 1, "Sample Product"));
		sheet.addCell(new Label(1, 1, "12.5"));
		sheet.addCell(new Label(2, 1, "Pieces"));
		sheet.addCell(new Label(3, 1, "10"));
		sheet.addCell(new Label(4, 1, "Sample Product Description"));
		sheet.addCell(new Label(5, 1, "Product"));
		sheet.addCell(new Label(6, 1, "8.5"));
		sheet.addCell(new Label(7, 1, "USD"));
		sheet.addCell(new Label(8, 1, "P12345"));
		sheet.addCell(new Label(9, 1, "222222"));
		sheet.addCell(new Label(10, 1, "5"));
		sheet.addCell(new Label(11, 1, "2"));
		sheet.addCell(new Label(12, 1, "100"));

		sheet.addCell(new Label(0, 2, "Sample Service"));
		sheet.addCell(new Label(1, 2, "20.1"));
		sheet.addCell(new Label(2, 2, "Hours"));
		sheet.addCell(new Label(3, 2, ""));
		sheet.addCell(new Label(4, 2, "Sample Service Description"));
		sheet.addCell(new Label(5, 2, "Service"));
		sheet.addCell(new Label(6, 2, ""));
		sheet.addCell(new Label(7, 2, ""));
		sheet.addCell(new Label(8, 2, "S0000"));
		sheet.addCell(new Label(10, 2, "3"));

		workbook.write();
		workbook.close();
	}

}
