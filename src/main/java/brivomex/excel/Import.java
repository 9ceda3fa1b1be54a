/*
 * Reads the first sheet of a jxl Excel workbook and upserts clients, vendors or products from it,
 * skipping row 0 as the header. Each method wraps all its rows in one ORMLite transaction on
 * Common.connection, so an exception in any row rolls back every write from that call. For each
 * row it matches an existing record by name and resolves or creates the State rows for billing and
 * shipping locations. It then either inserts a new bean or updates one wrapped around the found
 * entity. Products also resolve or create a Tax by percentage, pick a Currency, and, when stocks
 * are enabled, write Stock and StockHistory records.
 */
package brivomex.excel;

import com.j256.ormlite.misc.TransactionManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.Callable;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import brivomex.Common;
import brivomex.beans.Client;
import brivomex.beans.Currency;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Stock;
import brivomex.beans.StockHistory;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.ClientEntity;
import brivomex.entities.CurrencyEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.entities.VendorEntity;

public class Import {

	/**
	 * The column count is checked before the transaction starts, so a sheet with the wrong layout
	 * fails with no database writes.
	 */
	public static void importClients(File mfile) throws Exception {
		Workbook workbook = Workbook.getWorkbook(mfile);
		final Sheet sheet  = workbook.getSheet(0);
		if(sheet.getColumns() != 18 && sheet.getColumns() != 19){
			throw new Exception("The number of columns does not match!");
		}
		// Every row is written through this one transaction, including new State rows, so one
		// failing row discards the whole import.
		TransactionManager.callInTransaction(Common.connection.getConnection(), new Callable<Void>() {

			@Override
			public Void call() throws Exception {

				// Starts at 1 because row 0 holds the column headers.
				for(int i = 1; i < sheet.getRows(); i++){
					String name = sheet.getCell(0, i).getContents();
					String contact = sheet.getCell(1, i).getContents();
					String tin = sheet.getCell(2, i).getContents();
					String email = sheet.getCell(3, i).getContents();
					String phone = sheet.getCell(4, i).getContents();
					String billingAddress = sheet.getCell(5, i).getContents();
					String billingZip = sheet.getCell(6, i).getContents();
					String billingCity = sheet.getCell(7, i).getContents();
					String billingState = sheet.getCell(8, i).getContents();
					String billingCountry = sheet.getCell(9, i).getContents();
					String shippingAddress = sheet.getCell(10, i).getContents();
					String shippingZip = sheet.getCell(11, i).getContents();
					String shippingCity = sheet.getCell(12, i).getContents();
					String shippingState = sheet.getCell(13, i).getContents();
					String shippingCountry = sheet.getCell(14, i).getContents();
					String details = sheet.getCell(15, i).getContents();
					String gstin = null;
					if(sheet.getCell(16, i) != null && sheet.getCell(16, i).getContents() != null){ 
						gstin = sheet.getCell(16, i).getContents();
					}
					String pan = null;
					if(sheet.getCell(17, i) != null && sheet.getCell(17, i).getContents() != null){ 
						pan = sheet.getCell(17, i).getContents();
					}

					// All cells are read first, but a row with a blank or whitespace-only name
					// writes nothing and is skipped.
					if(name == null || name.trim().isEmpty()){
						// Invalid line
						continue;
					}
					
					// Normalize billingCountry name
					if(billingCountry != null){
						billingCountry = billingCountry.trim();
						billingCountry = State.countryName(billingCountry);
					}
					if(billingState != null)
						billingState = billingState.trim();
					if(billingCity != null)
						billingCity = billingCity.trim();
					ClientEntity existingClient = null;
					// With zero or one client of this name, the name alone decides the match. With
					// two or more, the billing country, state and city pick one. For example, two
					// clients named "Acme" in different cities are told apart by the row's city,
					// and if neither matches, a new client is inserted. The state passed here is
					// the trimmed cell text, before the India conversion further down.
					int count = Client.countByName(Common.connection.getConnection(), name);
					if(count < 2){
						existingClient = Client.findByName(Common.connection.getConnection(), name);
					}else{
						existingClient = Client.findByNameAndLocation(Common.connection.getConnection(), name,
								billingCountry, billingState, billingCity);
					}
					boolean bIsNull = (existingClient == null);
					Client client = null;
					// Wrapping the found entity makes the later update() write to that same
					// record.
					if(bIsNull)
						client = new Client();
					else	
						client = new Client(existingClient);

					// For India, the state cell goes through State.stateNameForCode before the
					// State lookup, so the stored State row uses the converted value.
					if("India".equals(billingCountry) && billingState != null)
						billingState = State.stateNameForCode(billingState);

					State billingSB = null;
					// Each distinct city/state/country combination gets its own State row: it is
					// reused if found and inserted otherwise. Only Indian rows get a state code
					// and tin filled in.
					StateEntity billingSE = State.findByCityStateCountry(Common.connection.getConnection(), billingCity, billingState, billingCountry);
					boolean india = "India".equals(billingCountry);
					if(billingSE == null){
						State bState = new State();
						bState.setState(billingState);
						bState.setCity(billingCity);
						bState.setCountry(billingCountry);
						if(india){
							bState.setStateCode(State.codeForState(billingState));
							bState.setTin(State.tinForState(billingState));
						}
						bState.insert();
						billingSB = bState;
					} else {
						billingSB = new State(billingSE); 
					}

					State shippingSB = null;
					// Shipping values are normalized the same way as billing ones but only after
					// the client match, so they never affect which client is chosen.
					if(shippingCountry != null){
						shippingCountry = shippingCountry.trim();
						shippingCountry = State.countryName(shippingCountry);	
					}
					if(shippingState != null)
						shippingState = shippingState.trim();
					if(shippingCity != null)
						shippingCity = shippingCity.trim();

					if("India".equals(shippingCountry) && shippingState != null)
						shippingState = State.stateNameForCode(shippingState);

					StateEntity shippingSE = State.findByCityStateCountry(Common.connection.getConnection(), shippingCity, shippingState, shippingCountry);
					if(shippingSE == null){
						State sState = new State();
						sState.setState(shippingState);
						sState.setCity(shippingCity);
						sState.setCountry(shippingCountry);
						if("India".equals(shippingCountry)){
							sState.setStateCode(State.codeForState(shippingState));
							sState.setTin(State.tinForState(shippingState));
						}
						sState.insert();
						shippingSB = sState;
					} else {
						shippingSB = new State(shippingSE);
					}

					// Every field is overwritten from the sheet, so an empty cell replaces an
					// existing value on update.
					client.setName(name);
					client.setContact(contact);
					client.setEmail(email);
					client.setTelephone(phone);
					client.setBillingAddress(billingAddress);
					client.setBillingZip(billingZip);
					client.setBillingCity(billingCity);
					client.setBillingState(billingSB);
					client.setShippingAddress(shippingAddress);
					client.setShippingZip(shippingZip);
					client.setShippingCity(shippingCity);
					client.setShippingState(shippingSB);
					client.setDetails(details);
					client.setTin(tin);
					client.setGstin(gstin);
					// A matched client that was marked deleted becomes "n" again, so importing it
					// brings it back.
					client.setDeleted("n");
					client.setPan(pan);

					// bIsNull was fixed at lookup time and decides between insert and update.
					if(bIsNull){
						client.insert();
					}else{
						client.update();
					}					
				}

				return null;
			}

		});		

	}


	/**
	 * Follows the same row flow as importClients, but vendors have no pan column and take gstin
	 * from an optional seventeenth column.
	 */
	public static void importVendors(File mfile) throws Exception {
		Workbook workbook = Workbook.getWorkbook(mfile);
		final Sheet sheet  = workbook.getSheet(0);
		// The extra column is optional; at 16 columns gstin stays null.
		if(sheet.getColumns() != 16 && sheet.getColumns() != 17){
			throw new Exception("The number of columns does not match!");
		}
		TransactionManager.callInTransaction(Common.connection.getConnection(), new Callable<Void>() {

			@Override
			public Void call() throws Exception {

				// Row 0 is the header, and all rows share the transaction started above.
				for(int i = 1; i < sheet.getRows(); i++){
					String name = sheet.getCell(0, i).getContents();
					String contact = sheet.getCell(1, i).getContents();
					String tin = sheet.getCell(2, i).getContents();
					String email = sheet.getCell(3, i).getContents();
					String phone = sheet.getCell(4, i).getContents();
					String billingAddress = sheet.getCell(5, i).getContents();
					String billingZip = sheet.getCell(6, i).getContents();
					String billingCity = sheet.getCell(7, i).getContents();
					String billingState = sheet.getCell(8, i).getContents();
					String billingCountry = sheet.getCell(9, i).getContents();
					String shippingAddress = sheet.getCell(10, i).getContents();
					String shippingZip = sheet.getCell(11, i).getContents();
					String shippingCity = sheet.getCell(12, i).getContents();
					String shippingState = sheet.getCell(13, i).getContents();
					String shippingCountry = sheet.getCell(14, i).getContents();
					String details = sheet.getCell(15, i).getContents();
					String gstin = null;
					// The column-count guard stops column 16 being read on a 16-column sheet.
					if(sheet.getColumns() > 16 && sheet.getCell(16, i) != null && sheet.getCell(16, i).getContents() != null){ 
						gstin = sheet.getCell(16, i).getContents();
					}

					if(name == null || name.trim().isEmpty()){
						// Invalid line
						continue;
					}
					
					// Normalize billingCountry name
					if(billingCountry != null){
						billingCountry = billingCountry.trim();
						billingCountry = State.countryName(billingCountry);
					}
					if(billingState != null)
						billingState = billingState.trim();
					if(billingCity != null)
						billingCity = billingCity.trim();
					VendorEntity existingVendor = null;
					int count = Vendor.countByName(Common.connection.getConnection(), name);
					// With two or more vendors of the same name, the billing location picks among
					// them, just as for clients.
					if(count < 2){
						existingVendor = Vendor.findByName(Common.connection.getConnection(), name);
					}else{
						existingVendor = Vendor.findByNameAndLocation(Common.connection.getConnection(), 
								name ,billingCountry, billingState, billingCity);
					}
					boolean bIsNull = (existingVendor == null);
					Vendor vendor = null;
					if(bIsNull)
						vendor = new Vendor();
					else
						vendor = new Vendor(existingVendor);

					if("India".equals(billingCountry) && billingState != null)
						billingState = State.stateNameForCode(billingState);

					State billingSB = null;
					StateEntity billingSE = State.findByCityStateCountry(Common.connection.getConnection(), billingCity, billingState, billingCountry);
					boolean india = "India".equals(billingCountry);
					if(billingSE == null){
						State bState = new State();
						bState.setState(billingState);
						bState.setCity(billingCity);
						bState.setCountry(billingCountry);
						if(india){
							bState.setStateCode(State.codeForState(billingState));
							bState.setTin(State.tinForState(billingState));
						}
						bState.insert();
						billingSB = bState;
					} else {
						billingSB = new State(billingSE); 
					}

					State shippingSB = null;
					if(shippingCountry != null){
						shippingCountry = shippingCountry.trim();
						shippingCountry = State.countryName(shippingCountry);
					}
					if(shippingState != null)
						shippingState = shippingState.trim();
					if(shippingCity != null)
						shippingCity = shippingCity.trim();

					if("India".equals(shippingCountry) && shippingState != null)
						shippingState = State.stateNameForCode(shippingState);

					StateEntity shippingSE = State.findByCityStateCountry(Common.connection.getConnection(), shippingCity, shippingState, shippingCountry);
					if(shippingSE == null){
						State sState = new State();
						sState.setState(shippingState);
						sState.setCity(shippingCity);
						sState.setCountry(shippingCountry);
						if("India".equals(shippingCountry)){
							sState.setStateCode(State.codeForState(shippingState));
							sState.setTin(State.tinForState(shippingState));
						}
						sState.insert();
						shippingSB = sState;
					} else {
						shippingSB = new State(shippingSE);
					}

					vendor.setName(name);
					vendor.setContact(contact);
					vendor.setEmail(email);
					vendor.setTelephone(phone);
					vendor.setBillingAddress(billingAddress);
					vendor.setBillingZip(billingZip);
					vendor.setBillingCity(billingCity);
					vendor.setBillingState(billingSB);
					vendor.setShippingAddress(shippingAddress);
					vendor.setShippingZip(shippingZip);
					vendor.setShippingCity(shippingCity);
					vendor.setShippingState(shippingSB);
					vendor.setDetails(details);
					vendor.setTin(tin);
					vendor.setGstin(gstin);
					// Like clients, a previously deleted vendor matched by name is marked not
					// deleted again.
					vendor.setDeleted("n");

					if(bIsNull){
						vendor.insert();
					}else{
						vendor.update();
					}					
				}

				return null;
			}

		});


	}

	/**
	 * There is no column-count check here. Each optional column is read inside its own try, so a
	 * missing or malformed cell falls back to that field's default instead of failing the row.
	 */
	public static void importProducts(File mfile, boolean basicInventory) throws Exception {
		Workbook workbook = Workbook.getWorkbook(mfile);
		final Sheet sheet  = workbook.getSheet(0);
		// Read once before the transaction, so every row in this import uses the same stock
		// setting.
		final boolean stocks = Common.isStockEnabled();

		TransactionManager.callInTransaction(Common.connection.getConnection(), new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				for(int i = 1; i < sheet.getRows(); i++){
					String name = sheet.getCell(0, i).getContents();
					String price = sheet.getCell(1, i).getContents();
					String uom = sheet.getCell(2, i).getContents();
					String type = "Product";
					BigDecimal quantity = BigDecimal.ZERO;
					String description = "";
					BigDecimal purchaseRate = BigDecimal.ZERO;
					BigDecimal cessPercent = BigDecimal.ZERO;
					BigDecimal cessValue = BigDecimal.ZERO;
					String purchaseCurrency = null;
					String hsn = null;
					String sac = null;
					String sku = null;
					String tax = null;
					// Quantity (column 3) is read only when stocks are enabled. Text that does not
					// parse as a number becomes 0.
					if(stocks){
						try{
							quantity = new BigDecimal(sheet.getCell(3, i).getContents());
						}catch(Exception ex){
							quantity = BigDecimal.ZERO;
						}
					}
					// The description stays "" when the sheet has four or fewer columns.
					Cell descCell = sheet.getColumns() > 4 ? sheet.getCell(4, i) : null;
					if(descCell != null) {
						description = descCell.getContents();
					}
					try{
						type = sheet.getCell(5, i).getContents();
					}catch(Exception ex){
						type = "Product";
					}
					try{
						purchaseRate = new BigDecimal(sheet.getCell(6, i).getContents());
					}catch(Exception ex){
						purchaseRate = BigDecimal.ZERO;
					}
					try{
						purchaseCurrency = sheet.getCell(7, i).getContents();
					}catch(Exception ex){
						purchaseCurrency = null;
					}
					// If reading column 8 throws, both hsn and sac are cleared.
					try{
						// One shared column is stored as sac for type "Service" and as hsn for any
						// other type.
						String hsnSac = sheet.getCell(8, i).getContents();
						if(!"Service".equals(type))
							hsn = hsnSac;
						else
							sac = hsnSac;
					}catch(Exception ex){
						hsn = null;
						sac = null;
					}
					try{
						sku = sheet.getCell(9, i).getContents();
					}catch(Exception ex){
						sku = null;
					}
					if(sheet.getColumns() > 10 && sheet.getCell(10, i) != null)
						tax = sheet.getCell(10, i).getContents();
					// This parse only checks the value: new BigDecimal(null) or a non-numeric
					// string throws, and tax becomes null.
					try{
						new BigDecimal(tax);
					}catch(Exception ex){
						tax = null;
					}
					try{
						cessPercent = new BigDecimal(sheet.getCell(11, i).getContents());
					}catch(Exception ex){
						cessPercent = BigDecimal.ZERO;
					}
					try{
						cessValue = new BigDecimal(sheet.getCell(12, i).getContents());
					}catch(Exception ex){
						cessValue = BigDecimal.ZERO;
					}

					// The name check comes after all parsing, so a blank-name row still has its
					// cells read but writes nothing.
					if(name == null || name.trim().isEmpty()){
						continue;
					}
					// A null or empty tax is looked up as 0%. For example, tax "18" reuses an
					// active 18% tax if there is one, and otherwise creates "Imported Tax" at 18.
					TaxEntity taxEntity = Tax.findActiveByPercentage
							(Common.connection.getConnection(), new BigDecimal(tax != null && !tax.isEmpty() ? tax : "0"));
					Tax taxBean;
					if(taxEntity == null) {
						taxBean = new Tax();
						taxBean.setTaxName("Imported Tax");
						taxBean.setTaxPercentage(new BigDecimal(tax != null && !tax.isEmpty() ? tax : "0"));
						// The new tax is marked deleted "y" when the gst_activated config flag is
						// "true", and "n" otherwise.
						taxBean.setDeleted("true".equals(Common.config.getFlag("gst_activated")) ? "y" : "n");
						taxBean.create();
					} else {
						taxBean = new Tax(taxEntity);
					}
					// Unlike clients and vendors, products are matched by name only, with no
					// disambiguation.
					ProductEntity existingProduct = Product.findByName(Common.connection.getConnection(), name);
					boolean isNull = (existingProduct == null);
					Product product = null;
					if(isNull){
						product = new Product();
					}else{
						product = new Product(existingProduct);
					}

					// A blank currency cell defaults to "INR", and a symbol with no match also
					// falls back to the INR record.
					if(purchaseCurrency == null || "".equals(purchaseCurrency.trim()))
						purchaseCurrency = "INR";
					CurrencyEntity ce = Currency.findBySymbol(Common.connection.getConnection(), 
							purchaseCurrency);
					if(ce == null)
						ce = Currency.findBySymbol(Common.connection.getConnection(), "INR");
					Currency purchaseCurrencyBean = new Currency(ce);

					try{
						product.setName(name);
						// Commas are removed before parsing, so "1,250.50" becomes 1250.50. A
						// price that still does not parse throws here: the stack trace is printed
						// and the row is skipped, but a Tax created above for it stays.
						product.setPrice(new BigDecimal(price != null && !price.isEmpty() ? price.replace(",","") : "0"));
						product.setMeasuringUnit(uom);
						product.setTax(taxBean);
						product.setDescription(description);
						// Services are stored as type "s" with a null quantity, and everything
						// else as "p".
						if("Service".equals(type)){
							product.setType("s");
							quantity = null;
						}else{
							product.setType("p");
						}
						product.setPurchaseRate(purchaseRate);
						product.setPurchaseCurrency(purchaseCurrencyBean);
						product.setHsn(hsn);
						product.setSac(sac);
						product.setSku(sku);
						product.setCessPercentage(cessPercent);
						product.setCessValue(cessValue);
					}catch(Exception ex){
						ex.printStackTrace();
						 continue;
					}

					// The product is saved before the stock step, which looks up its stock by
					// product.getId().
					if(isNull){
						product.create();
					}else{
						product.update();
					}

					// create stock record
					if(stocks){
						// A product without stock gets a new Stock at the sheet quantity, plus an
						// "Entry" history for non-services. An existing stock is set to the sheet
						// quantity, not added to: stock 10 with sheet value 4 becomes 4, and the
						// history records 4 with old quantity 10.
						Stock stock = Stock.findByProductId(Common.connection.getConnection(), 
								Integer.valueOf(product.getId()));
						if(stock == null){
							stock = new Stock();
							stock.setProduct(product);
							stock.setQuantity(quantity);
							if(!"Service".equals(type)){
								StockHistory h = new StockHistory();
								h.setAddedDate(new Date());
								h.setDescription("Entry");
								h.setQuantity(quantity);
								stock.addHistory(h);
							}
							stock.saveNew();
						} else {
							stock.setProduct(product);
							BigDecimal oldQty = stock.getQuantity();
							stock.setQuantity(quantity);
							stock.updateStock();
							if(!"Service".equals(type)){
								StockHistory h = new StockHistory();
								h.setAddedDate(new Date());
								h.setDescription("Entry");
								h.setQuantity(quantity);
								h.setOldQuantity(oldQty);
								h.setStock(stock);
								h.saveNew();
							}
						}
					}
				}
				return null;
			}

		});

	}

}
