package in.gardatec.gst.excel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import in.gardatec.gst.excel.json.InvoiceJsonObj;
import in.gardatec.gst.excel.json.InvoiceObj;
import in.gardatec.gst.excel.json.Item;
import in.gardatec.gst.frames.records.PaymentDocumentRecord;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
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
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.entities.InvoiceProductEntity;
import brivomex.excel.NameType;
import brivomex.frames.records.Record;

public class ExportGSTReport {
	private static final BigDecimal TWO = new BigDecimal(2);
	private static final BigDecimal THREE = new BigDecimal(3);
	private static final BigDecimal FIVE = new BigDecimal(5);
	private static final BigDecimal EIGHTEEN = new BigDecimal(18);
	private static final String EXPORT_WITH_IGST = "Export with IGST";
	
	public static void writeInvoiceJson(File jsonFile, Invoice invoice) throws IOException {
		List<Item> items = new ArrayList<>();
		Integer mainHsnCode = null;
		BigDecimal hsnTaxAmount = BigDecimal.ZERO;
		if (invoice.getInvoiceProducts() != null) {
			int i = 1;
			for (InvoiceProductEntity pe : invoice.getInvoiceProducts()) { // loop for each item in invoice
				// Items of type "s" get no entry and no item number, so numbering stays
				// consecutive over the remaining items.
				if("s".equals(pe.getType())) { 
					continue;
				}
				Item item = new Item();
				// Item numbers start at 1.
				item.setItemNo(i++);
				item.setProductName(pe.getName());
				item.setProductDesc(pe.getDescription());
				// A null HSN leaves the item without a code and out of the main HSN choice; a
				// non-numeric HSN is handled the same way.
				if(pe.getHsn() != null) {
					try {
						Integer hsnCode = Integer.parseInt(pe.getHsn());
						item.setHsnCode(hsnCode);
						// the item with the highest total value gives the main HSN code
						if(mainHsnCode == null || hsnTaxAmount.compareTo(pe.getTotalAll()) < 1) {
							mainHsnCode = hsnCode;
							hsnTaxAmount = pe.getTotalAll();
						}
					} catch (NumberFormatException e) {
						// non-numeric HSN code is left out
					}
				}
				item.setQuantity(pe.getQuantity());
				String uom = toUnitCode(pe.getMeasuringUnit());
				item.setQtyUnit(uom);
				item.setTaxableAmount(pe.getTotalNoTax());
				BigDecimal percentSGst = BigDecimal.ZERO; BigDecimal percentIGst = BigDecimal.ZERO; BigDecimal percentCess = BigDecimal.ZERO;
				BigDecimal taxValue = pe.getTotalTax();
				// Tax is rounded to 2 places unless the CGST split is calculated and tax is
				// exclusive; the rounded value only decides whether any rate is set, and the item
				// amounts are not changed.
				if (!invoice.getFlag().isSplitCalcCgst() || invoice.getFlag().isInclusiveTax()) {
					taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
				}
				// A rate is written only when the tax is strictly positive, so zero-tax items
				// report 0 for CGST, SGST and IGST even if the product has a tax percentage.
				if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
					if (invoice.isSameState()) {
						// Within the same state the percentage is split evenly into CGST and SGST,
						// e.g. 18 gives 9.00 each; otherwise the full percentage goes to IGST.
						percentSGst = pe.getTax().getTaxPercentage().divide(TWO, 2, RoundingMode.HALF_UP);
					} else {
						percentIGst = pe.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
					}
				}
				// Cess rate is reported only when the invoice shows cess; the cess amount below is
				// always copied, with null taken as zero.
				if(invoice.isShowCess()) {
					percentCess = pe.getCessPercentage();
				}
				item.setCgstRate(percentSGst);
				item.setSgstRate(percentSGst);
				item.setIgstRate(percentIGst);
				item.setCessRate(percentCess);
				BigDecimal cessAmount = pe.getCessValue() != null ? pe.getCessValue() : BigDecimal.ZERO;
				item.setCessNonAdvol(cessAmount);
				items.add(item);
			} // end loop each item
		} // end if products
		
		// With no products, or only type "s" products, nothing is written and any existing file is
		// left as it is.
		if(!items.isEmpty()) { // no JSON file is written without items
			List<InvoiceObj> billList = new ArrayList<>();
			InvoiceObj invoiceObj = new InvoiceObj();
			invoiceObj.setUserGstin(invoice.getCompanyDetails().getGstin());
			invoiceObj.setSupplyType("O");
			invoiceObj.setSubSupplyType(1); 
			invoiceObj.setDocType("INV");
			invoiceObj.setDocNo(invoice.getFullNumber());
			String date = null;
			// Without an issue date the document date stays unset and the transport document date
			// below becomes an empty string.
			if(invoice.getIssueDate() != null ) {
				java.text.DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
				date = formatter.format(invoice.getIssueDate());
				invoiceObj.setDocDate(date);	
			}
			invoiceObj.setTransType(1);
			invoiceObj.setFromGstin(invoice.getCompanyDetails().getGstin());
			invoiceObj.setFromTrdName(invoice.getCompanyDetails().getName());
			invoiceObj.setFromAddr1(invoice.getCompanyDetails().getAddress());
			invoiceObj.setFromAddr2("");
			if(invoice.getCompanyDetails().getCity() != null) {
				// Asterisks are stripped from the city before it is used as the place name; a null
				// city gives an empty place.
				invoiceObj.setFromPlace(invoice.getCompanyDetails().getCity().replaceAll("\\*", ""));
			} else {
				invoiceObj.setFromPlace("");
			}
			// A zip that does not parse as an integer leaves the pincode unset; a null zip also
			// fails to parse and is ignored the same way.
			try {
				invoiceObj.setFromPincode(Integer.parseInt(invoice.getCompanyDetails().getZip()));
			} catch (NumberFormatException e) {
				// ignore
			}
			if(invoice.getCompanyDetails().getState() != null && invoice.getCompanyDetails().getState().getTin() != null) {
				try {
					Integer stateCode = Integer.parseInt(invoice.getCompanyDetails().getState().getTin());
					invoiceObj.setFromStateCode(stateCode);					
					// The company state code is used both as the from code and as the actual from
					// code.
					invoiceObj.setActualFromStateCode(stateCode);					
				} catch (NumberFormatException e) {
					// ignore
				}
			}
			invoiceObj.setToGstin(invoice.getClient().getGstin());
			invoiceObj.setToTrdName(invoice.getClientShippingName());
			invoiceObj.setToAddr1(invoice.getClientShippingAddress());
			invoiceObj.setToAddr2("");
			if(invoice.getClientShippingCity() != null) {
				invoiceObj.setToPlace(invoice.getClientShippingCity().replaceAll("\\*", ""));
			} else {
				invoiceObj.setToPlace("");
			}
			try {
				invoiceObj.setToPincode(Integer.parseInt(invoice.getClientShippingZip()));
			} catch (NumberFormatException e) {
				// ignore
			}
			if(invoice.getClientShippingState() != null && invoice.getClientShippingState().getTin() != null) { 
				try {
					Integer stateCode = Integer.parseInt(invoice.getClientShippingState().getTin());
					// The "to" state code comes from the shipping state, while the actual "to"
					// state code below comes from the billing state.
					invoiceObj.setToStateCode(stateCode);
				} catch (NumberFormatException e) {
					// ignore
				}
			}
			if(invoice.getClientBillingState() != null && invoice.getClientBillingState().getTin() != null) { 
				try {
					Integer stateCode = Integer.parseInt(invoice.getClientBillingState().getTin());
					invoiceObj.setActualToStateCode(stateCode);
				} catch (NumberFormatException e) {
					// ignore
				}
			}
			invoiceObj.setTotalValue(invoice.getTotalNoTax());
			// Array order is CGST, SGST, IGST, cess, then non-advalorem cess; the setters depend
			// on this order.
			BigDecimal[] taxes = invoice.getTaxTotals(true);
			invoiceObj.setCgstValue(taxes[0]);
			invoiceObj.setSgstValue(taxes[1]);
			invoiceObj.setIgstValue(taxes[2]);
			invoiceObj.setCessValue(taxes[3]);
			invoiceObj.setTotalNonAdvolVal(taxes[4]);
			invoiceObj.setTotInvValue(invoice.getTotalAll());
			BigDecimal otherValue = invoice.getTotalDiscountGst();
			// if discount set it to negative
			if(BigDecimal.ZERO.compareTo(otherValue) < 0) {
				otherValue = otherValue.negate();
			}
			invoiceObj.setOtherValue(otherValue);
			invoiceObj.setTransMode(1);
			if(invoice.getShipBillDistance() != null) {
				// Distance is cut to its integer part, not rounded.
				invoiceObj.setTransDistance(invoice.getShipBillDistance().intValue());
			}
			invoiceObj.setTransporterName(invoice.getTransporterName());
			invoiceObj.setTransporterId(invoice.getTransporterId());
			invoiceObj.setTransDocNo("");
			if(date != null) {
				invoiceObj.setTransDocDate(date);
			} else {
				invoiceObj.setTransDocDate("");
			}
			invoiceObj.setVehicleNo(invoice.getVehicleNumber());
			invoiceObj.setVehicleType("R");
			if(mainHsnCode != null) {
				invoiceObj.setMainHsnCode(mainHsnCode);
			}
			invoiceObj.setItemList(items);
			billList.add(invoiceObj);	
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			InvoiceJsonObj obj = new InvoiceJsonObj();
			obj.setVersion("1.0.0621");
			obj.setBillLists(billList);
			// The writer is closed only when serialisation succeeds; an exception from toJson
			// leaves it open.
			Writer writer = new FileWriter(jsonFile);
			gson.toJson(obj, writer);
			writer.close();
		}
	}
	
	/**
	 * Writes one sheet named "Documents": the interval in cell (0,0), one row per payment
	 * document, then a bold totals row.
	 */
	public static void writePaymentDocumentsReport(File f, String interval, List<Record> paymentDocuments)  throws IOException, WriteException {
		WritableWorkbook workbook = Workbook.createWorkbook(f);
		createSheetWithColumns(workbook, NameType.advancePaymentFields, "Documents", 1);
		WritableSheet sheet = workbook.getSheet("Documents");
		// Two decimals are used when the latest flag cannot be read for any reason.
		Integer decimals = 2;
		try {
			decimals = Flag.findLatestFlag(brivomex.Common.connection.getConnection()).getDecimals();
		} catch (Exception e) {
			// ignore
		}
		// Spaces are removed from the shared date pattern before formatting pay dates.
		SimpleDateFormat dateFormat = new SimpleDateFormat(brivomex.Common.dateFormatPattern.replace(" ", ""));
		BigDecimal sumPmntAmounts = BigDecimal.ZERO, sumUsedAmounts = BigDecimal.ZERO, sumAvlAmounts = BigDecimal.ZERO;
		sheet.addCell(new Label(0, 0, interval));
		// Both the note format and the totals format start from the format of the interval cell,
		// so they share its font.
		CellFormat defaultFormat = sheet.getCell(0, 0).getCellFormat();
		WritableFont font = new WritableFont(defaultFormat.getFont());
		WritableCellFormat cellFormat = new WritableCellFormat(defaultFormat);
		cellFormat.setFont(font);
		cellFormat.setWrap(true);
		cellFormat.setAlignment(Alignment.LEFT);
		// document rows start at row index 2
		int row = 2;
		for (Record r : paymentDocuments) {
			// Every record must be a PaymentDocumentRecord; any other type fails with a
			// ClassCastException.
			PaymentDocumentRecord pr = (PaymentDocumentRecord) r;
			sheet.addCell(new Label(0, row, pr.getClientName()));
			sheet.addCell(new Label(1, row, pr.getNumber()));
			sheet.addCell(new Label(2, row, dateFormat.format(pr.getPayDate())));
			sheet.addCell(new Label(3, row, pr.getType()));
			// Each amount is rounded before it is summed, so the totals equal the sum of the shown
			// values, e.g. 1.005 and 2.005 at 2 decimals show 1.01 and 2.01 and total 3.02.
			BigDecimal pmntAmount = pr.getAmount().setScale(decimals, RoundingMode.HALF_UP);
			BigDecimal usedAmount = pr.getAmountUsed().setScale(decimals, RoundingMode.HALF_UP);
			BigDecimal avlAmount = pr.getAvailableCredit().setScale(decimals, RoundingMode.HALF_UP);
			sumPmntAmounts = sumPmntAmounts.add(pmntAmount);
			sumUsedAmounts = sumUsedAmounts.add(usedAmount);
			sumAvlAmounts = sumAvlAmounts.add(avlAmount);
			sheet.addCell(new Label(4, row, pmntAmount.toPlainString()));
			sheet.addCell(new Label(5, row, usedAmount.toPlainString()));
			sheet.addCell(new Label(6, row, avlAmount.toPlainString()));
			sheet.addCell(new Label(7, row, pr.getPaymentType()));
			// The note cell is left empty when there is no note.
			if (pr.getNote() != null) {
				sheet.addCell(new Label(8, row, pr.getNote(), cellFormat));
			}
			row++;
		} // end for
		WritableFont totalFont = new WritableFont(defaultFormat.getFont());
		WritableCellFormat totalFormat = new WritableCellFormat(defaultFormat);
		totalFont.setBoldStyle(WritableFont.BOLD);
		totalFormat.setFont(totalFont);
		totalFormat.setWrap(true);
		totalFormat.setAlignment(Alignment.CENTRE);
		int amountsRow = paymentDocuments.size();
		// totals go one blank row below the last document row
		sheet.addCell(new Label(0, amountsRow + 3, "TOTAL PAYMENT DOCUMENTS", totalFormat));
		sheet.addCell(new Label(4, amountsRow + 3, sumPmntAmounts.setScale(decimals, RoundingMode.HALF_UP).toPlainString(), totalFormat));
		sheet.addCell(new Label(5, amountsRow + 3, sumUsedAmounts.setScale(decimals, RoundingMode.HALF_UP).toPlainString(), totalFormat));
		sheet.addCell(new Label(6, amountsRow + 3, sumAvlAmounts.setScale(decimals, RoundingMode.HALF_UP).toPlainString(), totalFormat));
		workbook.write();
		workbook.close();		
	}
		
	/**
	 * Deletes the children first, then the file or directory itself, because a directory must be
	 * empty to be deleted; failed deletes are not reported.
	 */
	private static void deleteRecursively(File file) {
		File[] contents = file.listFiles();
		if (contents != null) {
			for (File f : contents) {
				deleteRecursively(f);
			}
		}
		file.delete();		
	}
	
	/**
	 * Maps a unit name to a UQC description; null and unknown names give "Others".
	 */
	private static String toUqcDescription(String uom) {
		String uqc = "Others";
		if(uom == null) return uqc;
		if("Piece".equals(uom) || "Pieces".equals(uom)) {
			uqc = "Pieces";
		} else if ("Set".equals(uom) || "Sets".equals(uom)) {
			uqc = "Sets";
		} else if ("Gram".equals(uom)) {
			uqc = "Grammes";
		} else if ("Kilogram".equals(uom)) {
			uqc = "Kilograms";
		} else if ("Centimetres".equals(uom)) {
			uqc = "Centimeters";
		} else if ("Meter".equals(uom)) {
			uqc = "Meters";
		} else if ("Square Meters".equals(uom)) {
			uqc = "Square Meters";
		} else if ("Cubic Meters".equals(uom)) {
			uqc = "Cubic Meters";
		} else if ("Boxes".equals(uom)) {
			uqc = "Box";
		} else if ("Ton".equals(uom)) {
			uqc = "Tonnes";
		}
		return uqc;
	}
	
	/**
	 * Same mapping as the description, written as CODE-DESCRIPTION; null and unknown names give
	 * "OTH-OTHERS".
	 */
	private static String toUqcCode(String uom) {
		String uqc = "OTH-OTHERS";
		if(uom == null) return uqc;
		if("Piece".equals(uom) || "Pieces".equals(uom)) {
			uqc = "PCS-PIECES";
		} else if ("Set".equals(uom) || "Sets".equals(uom)) {
			uqc = "SET-SETS";
		} else if ("Gram".equals(uom)) {
			uqc = "GMS-GRAMMES";
		} else if ("Kilogram".equals(uom)) {
			uqc = "KGS-KILOGRAMS";
		} else if ("Centimetres".equals(uom)) {
			uqc = "CMS-CENTIMETERS";
		} else if ("Meter".equals(uom)) {
			uqc = "MTR-METERS";
		} else if ("Square Meters".equals(uom)) {
			uqc = "SQM-SQUARE METERS";
		} else if ("Cubic Meters".equals(uom)) {
			uqc = "CBM-CUBIC METERS";
		} else if ("Boxes".equals(uom)) {
			uqc = "BOX-BOX";
		} else if ("Ton".equals(uom)) {
			uqc = "TON-TONNES";
		}
		return uqc;
	}
	
	/**
	 * Short unit code for the JSON items; null and unknown names give "OTH", and only this mapping
	 * also knows "Litres".
	 */
	private static String toUnitCode(String uom) {
		String unit = "OTH";
		if(uom == null) return unit;
		if("Piece".equals(uom) || "Pieces".equals(uom)) {
			unit = "PCS";
		} else if ("Set".equals(uom) || "Sets".equals(uom)) {
			unit = "SET";
		} else if ("Gram".equals(uom)) {
			unit = "GMS";
		} else if ("Kilogram".equals(uom)) {
			unit = "KGS";
		} else if ("Centimetres".equals(uom)) {
			unit = "CMS";
		} else if ("Meter".equals(uom)) {
			unit = "MTR";
		} else if ("Square Meters".equals(uom)) {
			unit = "SQM";
		} else if ("Cubic Meters".equals(uom)) {
			unit = "CMB";
		} else if ("Boxes".equals(uom)) {
			unit = "BOX";
		} else if ("Ton".equals(uom)) {
			unit = "TON";
		} else if ("Litres".equals(uom)) {
			unit = "LTR";
		}
		return unit;
	}
	
	/**
	 * Row holder for an HSN summary; every field starts empty or zero, so unset values are written
	 * as blank or 0.
	 */
	static class HsnReportRow {
		public String hsnCode = "";
		public String description = "";
		public String unit = "";
		public BigDecimal quantity = BigDecimal.ZERO;
		public BigDecimal totalValue = BigDecimal.ZERO;
		public BigDecimal igstAmount = BigDecimal.ZERO;
		public BigDecimal taxableValue = BigDecimal.ZERO;
		public BigDecimal igst = BigDecimal.ZERO;
		public BigDecimal centralTax = BigDecimal.ZERO;
		public BigDecimal sgst = BigDecimal.ZERO;
		public BigDecimal cess = BigDecimal.ZERO;
		
		public HsnReportRow() {}
	}
	
	/**
	 * Row holder for a B2CS summary; all fields default to empty strings or zero.
	 */
	static class B2csReportRow {
		public String type = "";
		public String placeOfSupply = "";
		public BigDecimal rate = BigDecimal.ZERO;
		public BigDecimal taxableValue = BigDecimal.ZERO;
		public BigDecimal cessAmount = BigDecimal.ZERO;
		public String ecomGstin = "";
		
		public B2csReportRow() {}
		
		@Override
		public String toString() {
			// Output used for logging; the label for placeOfSupply is "suppplyPlace".
			return "type=" + type + "; suppplyPlace=" + placeOfSupply +
					"; rate=" + rate.toString() +
					"; taxableValue=" + taxableValue.toString() +
					"; cessAmount=" + cessAmount.toString() +
					"; ecomGstin=" + ecomGstin;
		}
	}
	
	/**
	 * Row holder for item-wise figures, including return fields; all amounts default to zero.
	 */
	static class ItemWiseReportRow {
		public String productName = "";
		public String hsnCode = "";
		public BigDecimal quantity = BigDecimal.ZERO;
		public BigDecimal taxableValue = BigDecimal.ZERO;
		public BigDecimal igstRate = BigDecimal.ZERO;
		public BigDecimal igstAmount = BigDecimal.ZERO;
		public BigDecimal cgstRate = BigDecimal.ZERO;
		public BigDecimal cgstAmount = BigDecimal.ZERO;
		public BigDecimal sgstRate = BigDecimal.ZERO;
		public BigDecimal sgstAmount = BigDecimal.ZERO;
		public BigDecimal cessRate = BigDecimal.ZERO;
		public BigDecimal cessAmount = BigDecimal.ZERO;
		public BigDecimal totalValue = BigDecimal.ZERO;
		public BigDecimal netValue = BigDecimal.ZERO;
		public BigDecimal grossValue = BigDecimal.ZERO;
		public BigDecimal refundAmount = BigDecimal.ZERO;
		public BigDecimal adjustment = BigDecimal.ZERO;
		public BigDecimal adjustedValue = BigDecimal.ZERO;
		public BigDecimal taxRate = BigDecimal.ZERO;
		public BigDecimal taxAmount = BigDecimal.ZERO;
		public BigDecimal cessValue = BigDecimal.ZERO;
		
		public BigDecimal returnQuantity = BigDecimal.ZERO;
		public BigDecimal returnValue = BigDecimal.ZERO;
		public BigDecimal returnTax = BigDecimal.ZERO;
		public BigDecimal netTax = BigDecimal.ZERO;
		public BigDecimal totalTax = BigDecimal.ZERO;
	}

}
