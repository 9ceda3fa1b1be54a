package in.gardatec.gst.excel;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import brivomex.Common;
import brivomex.beans.State;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.excel.NameType;

public class ExportGSTReport {
	private static final BigDecimal TWO = new BigDecimal(2);
	private static final BigDecimal THREE = new BigDecimal(3);
	private static final BigDecimal FIVE = new BigDecimal(5);
	private static final BigDecimal SIX = new BigDecimal(6);
	private static final BigDecimal TWELVE = new BigDecimal(12);
	private static final BigDecimal EIGHTEEN = new BigDecimal(18);
	private static final BigDecimal TWENTY_EIGHT = new BigDecimal(28);
	private static final BigDecimal HUNDRED = new BigDecimal(100);
	private static final String EXPORT_WITH_IGST = "Export with IGST";

	public static void writeItemWiseGstSummary(File file, List<InvoiceEntity> invoices, String client, String dateRange)
			throws IOException, WriteException, BiffException {

		// createWorkbook replaces any existing content of the file; the workbook holds a single
		// sheet at index 0.
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		WritableSheet sheet = workbook.createSheet("ItemWiseSalesGSTSummary", 0);

		WritableFont boldFont = new WritableFont(WritableFont.ARIAL, 10);
		WritableCellFormat boldFormatCentre = new WritableCellFormat(NumberFormats.TEXT);
		boldFont.setBoldStyle(WritableFont.BOLD);
		boldFormatCentre.setFont(boldFont);
		boldFormatCentre.setWrap(true);
		boldFormatCentre.setAlignment(Alignment.CENTRE);

		WritableCellFormat boldFormatRight = new WritableCellFormat(NumberFormats.TEXT);
		boldFormatRight.setFont(boldFont);
		boldFormatRight.setWrap(true);
		boldFormatRight.setAlignment(Alignment.RIGHT);

		WritableCellFormat boldFormatLeft = new WritableCellFormat(NumberFormats.TEXT);
		boldFormatLeft.setFont(boldFont);
		boldFormatLeft.setWrap(true);
		boldFormatLeft.setAlignment(Alignment.LEFT);

		WritableCellFormat boldFormatDecimal = new WritableCellFormat(NumberFormats.FORMAT3);
		boldFormatDecimal.setFont(boldFont);
		boldFormatDecimal.setWrap(true);
		boldFormatDecimal.setAlignment(Alignment.CENTRE);
		boldFormatDecimal.setLocked(false);

		WritableFont font = new WritableFont(WritableFont.ARIAL, 10);
		WritableCellFormat formatDecimal = new WritableCellFormat(NumberFormats.FORMAT3);
		formatDecimal.setFont(font);
		formatDecimal.setWrap(true);
		formatDecimal.setAlignment(Alignment.RIGHT);
		formatDecimal.setLocked(false);

		WritableCellFormat format = new WritableCellFormat(NumberFormats.TEXT);
		format.setFont(font);
		format.setWrap(true);
		format.setAlignment(Alignment.LEFT);

		WritableCellFormat formatCenter = new WritableCellFormat(NumberFormats.TEXT);
		formatCenter.setFont(font);
		formatCenter.setWrap(true);
		formatCenter.setAlignment(Alignment.CENTRE);

		WritableCellFormat formatLeft = new WritableCellFormat(NumberFormats.TEXT);
		formatLeft.setFont(font);
		formatLeft.setWrap(true);
		formatLeft.setAlignment(Alignment.LEFT);

		StringBuilder headerText = new StringBuilder();

		headerText.append(Common.companyDetails.getName());
		headerText.append("\nGSTIN No.: ");
		// A null GSTIN leaves the label with nothing after it, while a null client or date range
		// is appended as the text "null".
		if (Common.companyDetails.getGstin() != null) {
			headerText.append(Common.companyDetails.getGstin());
		}

		headerText.append("\nCLIENT: ");
		headerText.append(client);
		headerText.append("\nDate: ");
		headerText.append(dateRange);

		sheet.addCell(new Label(1, 0, headerText.toString(), boldFormatLeft));
		// The header text is merged over columns 1 to 2 and rows 0 to 3; wrapping in the bold left
		// format makes its line breaks show.
		sheet.mergeCells(1, 0, 2, 3);
		sheet.addCell(new Label(1, 5, "Item-wise Sales GST Summary", boldFormatCentre));
		// The sheet name passed here must match the one created above so the bold autosized column
		// headings land on this sheet, at row 6.
		writeBoldColumnsAutosize(workbook, NameType.itemListFields, "ItemWiseSalesGSTSummary", 0, 6);

		Map<Integer, ItemWiseReportRow> products = new HashMap<>();
		BigDecimal totalCgst1 = BigDecimal.ZERO;
		BigDecimal totalSgst1 = BigDecimal.ZERO;
		BigDecimal totalCgst3 = BigDecimal.ZERO;
		BigDecimal totalSgst3 = BigDecimal.ZERO;
		BigDecimal totalCgst5 = BigDecimal.ZERO;
		BigDecimal totalSgst5 = BigDecimal.ZERO;
		BigDecimal totalCgst6 = BigDecimal.ZERO;
		BigDecimal totalSgst6 = BigDecimal.ZERO;
		BigDecimal totalCgst12 = BigDecimal.ZERO;
		BigDecimal totalSgst12 = BigDecimal.ZERO;
		BigDecimal totalCgst18 = BigDecimal.ZERO;
		BigDecimal totalSgst18 = BigDecimal.ZERO;
		BigDecimal totalCgst28 = BigDecimal.ZERO;
		BigDecimal totalSgst28 = BigDecimal.ZERO;
		BigDecimal totalIgst1 = BigDecimal.ZERO;
		BigDecimal totalIgst3 = BigDecimal.ZERO;
		BigDecimal totalIgst5 = BigDecimal.ZERO;
		BigDecimal totalIgst6 = BigDecimal.ZERO;
		BigDecimal totalIgst12 = BigDecimal.ZERO;
		BigDecimal totalIgst18 = BigDecimal.ZERO;
		BigDecimal totalIgst28 = BigDecimal.ZERO;
		BigDecimal totalZeroRated = BigDecimal.ZERO;
		BigDecimal totalCess = BigDecimal.ZERO;
		boolean zeroProvided = false;
		boolean cgst1Provided = false;
		boolean cgst3Provided = false;
		boolean cgst5Provided = false;
		boolean cgst6Provided = false;
		boolean cgst12Provided = false;
		boolean cgst18Provided = false;
		boolean cgst28Provided = false;
		boolean igst1Provided = false;
		boolean igst3Provided = false;
		boolean igst5Provided = false;
		boolean igst6Provided = false;
		boolean igst12Provided = false;
		boolean igst18Provided = false;
		boolean igst28Provided = false;
		boolean cessProvided = false;

		for (InvoiceEntity invoice : invoices) {
			// An SEZ client is always treated as another state, so its tax is reported as IGST
			// even when the state names match.
			boolean sameState = (!invoice.getClient().isSez() && State.sameState(
					invoice.getCompanyDetails().getState(), invoice.getClientBillingState()));
			boolean isShowCess = invoice.isShowCess();
			if (invoice.getInvoiceProducts() != null) {
				for (InvoiceProductEntity ipe : invoice.getInvoiceProducts()) {
					// totalAll is rounded to two places before use; it only feeds the zero-rated
					// column, so rounding here keeps row and grand totals consistent with each
					// other.
					BigDecimal totalAll = ipe.getTotalAll().setScale(2, RoundingMode.HALF_UP);
					BigDecimal cgst = BigDecimal.ZERO;
					BigDecimal sgst = BigDecimal.ZERO;
					BigDecimal igst = BigDecimal.ZERO;
					BigDecimal cess = BigDecimal.ZERO;

					// sameState already requires a non-SEZ client, so this second SEZ test never
					// changes the outcome; SEZ and other-state lines fall to the IGST branch.
					if (sameState && !(invoice.getClient().isSez())) {
						// The full tax is split evenly and each half is rounded on its own, so a
						// tax of 0.05 gives 0.03 CGST and 0.03 SGST, summing to 0.06 rather than
						// 0.05.
						cgst = ipe.getTotalTax().divide(TWO).setScale(2, RoundingMode.HALF_UP);
						sgst = ipe.getTotalTax().divide(TWO).setScale(2, RoundingMode.HALF_UP);
					} else {
						// An IGST line keeps the whole tax in one amount, so cgst and sgst stay
						// zero and only the igst value reaches the row and totals.
						igst = ipe.getTotalTax().setScale(2, RoundingMode.HALF_UP);
					}

					// Cess is computed only when the invoice shows cess and a cess percentage is
					// set; a fixed cess value with no percentage is never counted.
					if (isShowCess) {
						if (ipe.getCessPercentage() != null) {
							// CESS is applied on the total without tax, plus any fixed cess value
							cess = ipe.getTotalNoTax().multiply(ipe.getCessPercentage()).divide(HUNDRED);
							if (ipe.getCessValue() != null) {
								cess = cess.add(ipe.getCessValue());
							}
							// Rounding happens after the fixed cess is added, so 31.254 plus a
							// fixed 1.00 becomes 32.25 in one rounding step rather than two.
							cess = cess.setScale(2, RoundingMode.HALF_UP);
						}
					}

					// Rows are keyed by product id, so lines of the same product across all
					// invoices merge into one row even if their names or HSN codes differ; the
					// first name seen is kept.
					ItemWiseReportRow row = products.get(ipe.getProduct().getId());
					if (row != null) {
						// Actually at this point hsn and sac may be null for products already inserted
						if (row.hsnCode == null || "".equals(row.hsnCode.trim())) {
							// Type "s" selects the SAC code; any other type, including null,
							// selects HSN.
							row.hsnCode = "s".equals(ipe.getType()) ? ipe.getSac() : ipe.getHsn();
						}

						row.quantity = row.quantity.add(ipe.getQuantity());
						// The rate is matched by compareTo, so 5 and 5.00 are the same slab; a
						// rate outside 0, 1, 3, 5, 6, 12, 18 and 28 adds quantity and cess but no
						// tax to any column or total.
						if (BigDecimal.ZERO.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
							// Zero-rated lines add their rounded line total, not a tax, to this
							// column and to the zero-rated total.
							row.netTax = row.netTax.add(totalAll);
							totalZeroRated = totalZeroRated.add(totalAll);
							zeroProvided = true;

						} else if (BigDecimal.ONE.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
							// Each slab stores its CGST, SGST and IGST in three row fields whose
							// names do not match their content; the output loop writes each field
							// to the column of its slab, so field and column must change together.
							row.taxableValue = row.taxableValue.add(cgst);
							row.igstRate = row.igstRate.add(sgst);
							row.adjustedValue = row.adjustedValue.add(igst);
							totalCgst1 = totalCgst1.add(cgst);
							totalSgst1 = totalSgst1.add(sgst);
							totalIgst1 = totalIgst1.add(igst);
							// Only one flag is set per line, since a line is either split
							// CGST/SGST or whole IGST; the flags later decide which columns stay
							// visible.
							if (sameState) {
								cgst1Provided = true;
							} else {
								igst1Provided = true;
							}

						} else if (THREE.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
							row.igstAmount = row.igstAmount.add(cgst);
							row.cgstRate = row.cgstRate.add(sgst);
							row.taxRate = row.taxRate.add(igst);
							totalCgst3 = totalCgst3.add(cgst);
							totalSgst3 = totalSgst3.add(sgst);
							totalIgst3 = totalIgst3.add(igst);
							if (sameState) {
								cgst3Provided = true;
							} else {
								igst3Provided = true;
							}

						} else if (FIVE.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
							row.cgstAmount = row.cgstAmount.add(cgst);
							row.sgstRate = row.sgstRate.add(sgst);
							row.taxAmount = row.taxAmount.add(igst);
							totalCgst5 = totalCgst5.add(cgst);
							totalSgst5 = totalSgst5.add(sgst);
							totalIgst5 = totalIgst5.add(igst);
							if (sameState) {
								cgst5Provided = true;
							} else {
								igst5Provided = true;
							}

						} else if (SIX.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
							row.sgstAmount = row.sgstAmount.add(cgst);
							row.cessRate = row.cessRate.add(sgst);
							row.cessValue = row.cessValue.add(igst);
							totalCgst6 = totalCgst6.add(cgst);
							totalSgst6 = totalSgst6.add(sgst);
							totalIgst6 = totalIgst6.add(igst);
							if (sameState) {
								cgst6Provided = true;
							} else {
								igst6Provided = true;
							}

						} else if (TWELVE.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
							row.cessAmount = row.cessAmount.add(cgst);
							row.totalValue = row.totalValue.add(sgst);
							row.returnQuantity = row.returnQuantity.add(igst);
							totalCgst12 = totalCgst12.add(cgst);
							totalSgst12 = totalSgst12.add(sgst);
							totalIgst12 = totalIgst12.add(igst);
							if (sameState) {
								cgst12Provided = true;
							} else {
								igst12Provided = true;
							}

						} else if (EIGHTEEN.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
							row.netValue = row.netValue.add(cgst);
							row.grossValue = row.grossValue.add(sgst);
							row.returnValue = row.returnValue.add(igst);
							totalCgst18 = totalCgst18.add(cgst);
							totalSgst18 = totalSgst18.add(sgst);
							totalIgst18 = totalIgst18.add(igst);
							if (sameState) {
								cgst18Provided = true;
							} else {
								igst18Provided = true;
							}

						} else if (TWENTY_EIGHT.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
							row.refundAmount = row.refundAmount.add(cgst);
							row.adjustment = row.adjustment.add(sgst);
							row.returnTax = row.returnTax.add(igst);
							totalCgst28 = totalCgst28.add(cgst);
							totalSgst28 = totalSgst28.add(sgst);
							totalIgst28 = totalIgst28.add(igst);
							if (sameState) {
								cgst28Provided = true;
							} else {
								igst28Provided = true;
							}
						}
						// Only positive cess is added and flags the cess column; zero or negative
						// cess leaves both untouched.
						if (cess.compareTo(BigDecimal.ZERO) > 0) {
							row.totalTax = row.totalTax.add(cess);
							totalCess = totalCess.add(cess);
							cessProvided = true;
						}
					} else {
						// First entry for a product
						row = new ItemWiseReportRow();
						// New rows start from ItemWiseReportRow defaults for every field not set
						// here, and the output loop calls setScale on each field, so those
						// defaults must not be null.
						row.productName = ipe.getName();
						row.hsnCode = "s".equals(ipe.getType()) ? ipe.getSac() : ipe.getHsn();
						row.quantity = ipe.getQuantity();

						if (BigDecimal.ZERO.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
							row.netTax = totalAll;
							totalZeroRated = totalZeroRated.add(totalAll);
							zeroProvided = true;

						} else if (BigDecimal.ONE.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
							row.taxableValue = cgst;
							row.igstRate = sgst;
							row.adjustedValue = igst;
							totalCgst1 = totalCgst1.add(cgst);
							totalSgst1 = totalSgst1.add(sgst);
							totalIgst1 = totalIgst1.add(igst);
							if (sameState) {
								cgst1Provided = true;
							} else {
								igst1Provided = true;
							}

						} else if (THREE.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
							row.igstAmount = cgst;
							row.cgstRate = sgst;
							row.taxRate = igst;
							totalCgst3 = totalCgst3.add(cgst);
							totalSgst3 = totalSgst3.add(sgst);
							totalIgst3 = totalIgst3.add(igst);
							if (sameState) {
								cgst3Provided = true;
							} else {
								igst3Provided = true;
							}
						}
						else if (FIVE.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
							row.cgstAmount = cgst;
							row.sgstRate = sgst;
							row.taxAmount = igst;
							totalCgst5 = totalCgst5.add(cgst);
							totalSgst5 = totalSgst5.add(sgst);
							totalIgst5 = totalIgst5.add(igst);
							if (sameState) {
								cgst5Provided = true;
							} else {
								igst5Provided = true;
							}
						}
						else if (SIX.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
							row.sgstAmount = cgst;
							row.cessRate = sgst;
							row.cessValue = igst;
							totalCgst6 = totalCgst6.add(cgst);
							totalSgst6 = totalSgst6.add(sgst);
							totalIgst6 = totalIgst6.add(igst);
							if (sameState) {
								cgst6Provided = true;
							} else {
								igst6Provided = true;
							}
						}
						else if (TWELVE.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
							row.cessAmount = cgst;
							row.totalValue = sgst;
							row.returnQuantity = igst;
							totalCgst12 = totalCgst12.add(cgst);
							totalSgst12 = totalSgst12.add(sgst);
							totalIgst12 = totalIgst12.add(igst);
							if (sameState) {
								cgst12Provided = true;
							} else {
								igst12Provided = true;
							}
						}
						else if (EIGHTEEN.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
							row.netValue = cgst;
							row.grossValue = sgst;
							row.returnValue = igst;
							totalCgst18 = totalCgst18.add(cgst);
							totalSgst18 = totalSgst18.add(sgst);
							totalIgst18 = totalIgst18.add(igst);
							if (sameState) {
								cgst18Provided = true;
							} else {
								igst18Provided = true;
							}
						}
						else if (TWENTY_EIGHT.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
							row.refundAmount = cgst;
							row.adjustment = sgst;
							row.returnTax = igst;
							totalCgst28 = totalCgst28.add(cgst);
							totalSgst28 = totalSgst28.add(sgst);
							totalIgst28 = totalIgst28.add(igst);
							if (sameState) {
								cgst28Provided = true;
							} else {
								igst28Provided = true;
							}
						}
						if (cess.compareTo(BigDecimal.ZERO) > 0) {
							row.totalTax = cess;
							totalCess = totalCess.add(cess);
							cessProvided = true;
						}

						// Insert product in the map
						products.put(ipe.getProduct().getId(), row);
					}
				}
			}
		}

		// Data rows start at row 7, below the header block merged over rows 0 to 3, the title at
		// row 5 and the column headings written at row 6.
		int rowIndex = 7;
		// HashMap iteration gives no fixed order, so product rows may appear in any order between
		// runs.
		for (Integer id : products.keySet()) {
			ItemWiseReportRow row = products.get(id);

			// The serial number is rowIndex minus 4, so the first product is numbered 3, not 1.
			sheet.addCell(new Label(0, rowIndex, Integer.toString(rowIndex - 4), formatCenter));
			if (row.productName != null) {
				sheet.addCell(new Label(1, rowIndex, row.productName, formatLeft));
			} else {
				sheet.addCell(new Label(1, rowIndex, "", formatLeft));
			}
			if (row.hsnCode != null) {
				sheet.addCell(new Label(2, rowIndex, row.hsnCode, formatCenter));
			} else {
				sheet.addCell(new Label(2, rowIndex, "", formatCenter));
			}
			sheet.addCell(
					new Number(3, rowIndex, row.quantity.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
			sheet.addCell(new Number(4, rowIndex, row.taxableValue.setScale(2, RoundingMode.HALF_UP).doubleValue(),
					formatDecimal));
			sheet.addCell(new Number(5, rowIndex, row.igstRate.setScale(2, RoundingMode.HALF_UP).doubleValue(),
					formatDecimal));
			sheet.addCell(new Number(6, rowIndex, row.igstAmount.setScale(2, RoundingMode.HALF_UP).doubleValue(),
					formatDecimal));
			sheet.addCell(
					new Number(7, rowIndex, row.cgstRate.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
			sheet.addCell(new Number(8, rowIndex, row.cgstAmount.setScale(2, RoundingMode.HALF_UP).doubleValue(),
					formatDecimal));
			sheet.addCell(
					new Number(9, rowIndex, row.sgstRate.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
			sheet.addCell(new Number(10, rowIndex, row.sgstAmount.setScale(2, RoundingMode.HALF_UP).doubleValue(),
					formatDecimal));
			sheet.addCell(
					new Number(11, rowIndex, row.cessRate.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
			sheet.addCell(new Number(12, rowIndex, row.cessAmount.setScale(2, RoundingMode.HALF_UP).doubleValue(),
					formatDecimal));
			sheet.addCell(new Number(13, rowIndex, row.totalValue.setScale(2, RoundingMode.HALF_UP).doubleValue(),
					formatDecimal));
			sheet.addCell(
					new Number(14, rowIndex, row.netValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
			sheet.addCell(new Number(15, rowIndex, row.grossValue.setScale(2, RoundingMode.HALF_UP).doubleValue(),
					formatDecimal));
			sheet.addCell(new Number(16, rowIndex, row.refundAmount.setScale(2, RoundingMode.HALF_UP).doubleValue(),
					formatDecimal));
			sheet.addCell(
					new Number(17, rowIndex, row.adjustment.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
			sheet.addCell(new Number(18, rowIndex, row.adjustedValue.setScale(2, RoundingMode.HALF_UP).doubleValue(),
					formatDecimal));
			sheet.addCell(
					new Number(19, rowIndex, row.taxRate.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
			sheet.addCell(
					new Number(20, rowIndex, row.taxAmount.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
			sheet.addCell(
					new Number(21, rowIndex, row.cessValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
			sheet.addCell(new Number(22, rowIndex, row.returnQuantity.setScale(2, RoundingMode.HALF_UP).doubleValue(),
					formatDecimal));
			sheet.addCell(new Number(23, rowIndex, row.returnValue.setScale(2, RoundingMode.HALF_UP).doubleValue(),
					formatDecimal));
			sheet.addCell(
					new Number(24, rowIndex, row.returnTax.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
			sheet.addCell(
					new Number(25, rowIndex, row.netTax.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
			sheet.addCell(
					new Number(26, rowIndex, row.totalTax.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));

			rowIndex++;
		}

		// The grand total row follows the last product row; with no products it lands on row 7.
		sheet.addCell(new Label(1, rowIndex, "Grand total", boldFormatRight));
		// Grand totals reuse the slab layout: for each slab the CGST total goes to the first
		// column of its pair and SGST to the second, and IGST totals fill columns 18 to 24.
		sheet.addCell(
				new Number(4, rowIndex, totalCgst1.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(
				new Number(5, rowIndex, totalSgst1.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(
				new Number(6, rowIndex, totalCgst3.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(
				new Number(7, rowIndex, totalSgst3.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(
				new Number(8, rowIndex, totalCgst5.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(
				new Number(9, rowIndex, totalSgst5.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(
				new Number(10, rowIndex, totalCgst6.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(
				new Number(11, rowIndex, totalSgst6.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(
				new Number(12, rowIndex, totalCgst12.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(
				new Number(13, rowIndex, totalSgst12.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(
				new Number(14, rowIndex, totalCgst18.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(
				new Number(15, rowIndex, totalSgst18.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(
				new Number(16, rowIndex, totalCgst28.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(
				new Number(17, rowIndex, totalSgst28.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(
				new Number(18, rowIndex, totalIgst1.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(
				new Number(19, rowIndex, totalIgst3.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(
				new Number(20, rowIndex, totalIgst5.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(
				new Number(21, rowIndex, totalIgst6.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(
				new Number(22, rowIndex, totalIgst12.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(
				new Number(23, rowIndex, totalIgst18.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(
				new Number(24, rowIndex, totalIgst28.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(new Number(25, rowIndex, totalZeroRated.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
		sheet.addCell(new Number(26, rowIndex, totalCess.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));

		// One hidden CellView is shared by every column that had no data, so a slab column
		// disappears from the sheet while its zero cells remain.
		CellView cellView = new CellView();
		cellView.setHidden(true);

		// A CGST/SGST pair is hidden only when no same-state line used that slab; columns 0 to 3
		// are never hidden.
		if (!cgst1Provided) {
			sheet.setColumnView(4, cellView);
			sheet.setColumnView(5, cellView);
		}
		if (!cgst3Provided) {
			sheet.setColumnView(6, cellView);
			sheet.setColumnView(7, cellView);
		}
		if (!cgst5Provided) {
			sheet.setColumnView(8, cellView);
			sheet.setColumnView(9, cellView);
		}
		if (!cgst6Provided) {
			sheet.setColumnView(10, cellView);
			sheet.setColumnView(11, cellView);
		}
		if (!cgst12Provided) {
			sheet.setColumnView(12, cellView);
			sheet.setColumnView(13, cellView);
		}
		if (!cgst18Provided) {
			sheet.setColumnView(14, cellView);
			sheet.setColumnView(15, cellView);
		}
		if (!cgst28Provided) {
			sheet.setColumnView(16, cellView);
			sheet.setColumnView(17, cellView);
		}

		// Each IGST slab has a single column, hidden when no other-state or SEZ line used that
		// rate.
		if (!igst1Provided) {
			sheet.setColumnView(18, cellView);
		}
		if (!igst3Provided) {
			sheet.setColumnView(19, cellView);
		}
		if (!igst5Provided) {
			sheet.setColumnView(20, cellView);
		}
		if (!igst6Provided) {
			sheet.setColumnView(21, cellView);
		}
		if (!igst12Provided) {
			sheet.setColumnView(22, cellView);
		}
		if (!igst18Provided) {
			sheet.setColumnView(23, cellView);
		}
		if (!igst28Provided) {
			sheet.setColumnView(24, cellView);
		}

		if (!zeroProvided) {
			sheet.setColumnView(25, cellView);
		}
		if (!cessProvided) {
			sheet.setColumnView(26, cellView);
		}

		// Nothing reaches the file until write; close must follow so the workbook is finished, and
		// an exception before this point leaves the file incomplete.
		workbook.write();
		workbook.close();
	}
}
