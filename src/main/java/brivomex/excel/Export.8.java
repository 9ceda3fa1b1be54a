package brivomex.excel;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jxl.CellView;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import brivomex.Common;
import brivomex.beans.Estimate;
import brivomex.beans.EstimateConversion;
import brivomex.beans.Flag;
import brivomex.beans.PurchaseOrder;
import brivomex.beans.PurchaseOrderConversion;
import brivomex.entities.EstimateEntity;
import brivomex.entities.PurchaseOrderEntity;

public class Export {
	private static final String paymentsLabel = "Payments";
	private static final BigDecimal HUNDRED = new BigDecimal(100);

	public static void exportEstimates(File file,
			ArrayList<NameType> columnNameTypeArrayList,
			ArrayList<Integer> arrayListIds, String period)
			throws IOException, WriteException, SQLException {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		writeColumns(workbook, columnNameTypeArrayList, "Documents", 1);
		WritableSheet Estimates_sheet = workbook.getSheet("Documents");
		// Falls back to 2 decimals when the latest flag cannot be read. Any failure is swallowed,
		// so the export still runs.
		Integer digits = 2;
		try {
			Flag latest = Flag.findLatestFlag(Common.connection
					.getConnection());
			digits = latest.getDecimals();
		} catch (Exception e) {
		}
		// Load the selected rows, keeping the order of the given ids
		Dao<EstimateEntity, Integer> daoForEstimate = DaoManager.createDao(
				Common.connection.getConnection(), EstimateEntity.class);
		// The IN clause limits the query to the chosen ids, and the CASE ordering puts the rows
		// back in the caller's order. Without it, rows would come back in database order.
		PreparedQuery<EstimateEntity> query = daoForEstimate.queryBuilder()
				.orderByRaw(buildOrderBy(arrayListIds)).where()
				.in("id", arrayListIds.toArray()).prepare();
		List<EstimateEntity> estimateEntities = daoForEstimate.query(query);
		// Spaces are removed from the shared date pattern before formatting the date cells.
		SimpleDateFormat sdf = new SimpleDateFormat(Common.dateFormatPattern
				.replace(" ", ""));
		// Rows 0 and 1 are taken by the period and the header that writeColumns(..., 1) writes, so
		// data starts at row 2. Every column gets a cell, with an empty string for null, so no
		// cell in a row is left unset.
		for (int i = 0; i < estimateEntities.size(); i++) {
			Estimate estimate = new Estimate(estimateEntities.get(i));
			if (estimate.getClientName() != null) {
				Estimates_sheet
						.addCell(new Label(0, i + 2, estimate.getClientName()));
			} else {
				Estimates_sheet.addCell(new Label(0, i + 2, ""));
			}
			if (estimate.getNumber() != null) {
				Estimates_sheet.addCell(new Label(1, i + 2, estimate.getNumber()));
			} else {
				Estimates_sheet.addCell(new Label(1, i + 2, ""));
			}
			if (estimate.getPoNumber() != null) {
				Estimates_sheet.addCell(new Label(2, i + 2, estimate.getPoNumber()));
			} else {
				Estimates_sheet.addCell(new Label(2, i + 2, ""));
			}
			if (estimate.getIssueDate() != null) {
				Estimates_sheet.addCell(new Label(3, i + 2, sdf.format(estimate
						.getIssueDate())));
			} else {
				Estimates_sheet.addCell(new Label(3, i + 2, ""));
			}
			if (estimate.getValidUntil() != null) {
				Estimates_sheet.addCell(new Label(4, i + 2, sdf.format(estimate
						.getValidUntil())));
			} else {
				Estimates_sheet.addCell(new Label(4, i + 2, ""));
			}
			if (estimate.getTotalNoTax() != null) {
				Estimates_sheet.addCell(new Label(5, i + 2, estimate
						.getTotalNoTax().setScale(digits, RoundingMode.HALF_UP)
						.toString()));
			} else {
				Estimates_sheet.addCell(new Label(5, i + 2, ""));
			}
			if (estimate.getTotalTax() != null) {
				Estimates_sheet.addCell(new Label(6, i + 2, estimate
						.getTotalTax().setScale(digits, RoundingMode.HALF_UP)
						.toString()));
			} else {
				Estimates_sheet.addCell(new Label(6, i + 2, ""));
			}
			if (estimate.getDiscount() != null) {
				try {
					// The discount is taken as a percentage of the total including tax. For
					// example, 10 × (1000 + 180) / 100 = 118.00. A null total throws here and
					// leaves an empty cell. Dividing by 100 always terminates, so divide() without
					// a scale cannot fail for lack of a terminating decimal.
					BigDecimal discountAmount = estimate.getDiscount()
							.multiply(
									estimate.getTotalNoTax().add(
											estimate.getTotalTax())).divide(
							HUNDRED);
					Estimates_sheet.addCell(new Label(7, i + 2, discountAmount
							.setScale(digits, RoundingMode.HALF_UP).toString()));
				} catch (Exception e) {
					e.printStackTrace();
					Estimates_sheet.addCell(new Label(7, i + 2, ""));
				}
			} else {
				Estimates_sheet.addCell(new Label(7, i + 2, ""));
			}
			if (estimate.getTotalAll() != null) {
				Estimates_sheet.addCell(new Label(8, i + 2, estimate
						.getTotalAll().setScale(digits, RoundingMode.HALF_UP)
						.toString()));
			} else {
				Estimates_sheet.addCell(new Label(8, i + 2, ""));
			}
			// N/A is kept only when the conversion lookup fails. Otherwise the cell says whether a
			// conversion record exists for this estimate.
			String invoiced = "N/A";
			try {
				EstimateConversion estimateConversion = EstimateConversion
						.findByEstimateId(Common.connection.getConnection(),
								estimate.getId());
				if (estimateConversion != null) {
					invoiced = "Yes";
				} else {
					invoiced = "No";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Estimates_sheet.addCell(new Label(9, i + 2, invoiced));

			String docType;
			// The type must be non-null. Any code other than q or p is labelled Delivery.
			if (estimate.getType().equals("q")) {
				docType = "Quotation";
			} else if (estimate.getType().equals("p")) {
				docType = "Proforma";
			} else {
				docType = "Delivery";
			}
			Estimates_sheet.addCell(new Label(10, i + 2, docType));
		}

		// The period text goes in the top-left cell, above the header row.
		Estimates_sheet.addCell(new Label(0, 0, period));

		// write() must come before close(), or the workbook file is left incomplete.
		workbook.write();
		workbook.close();
	}

	public static void exportEstimatesWithTax(File file,
			ArrayList<NameType> columnNameTypeArrayList,
			ArrayList<Integer> arrayListIds, String period)
			throws IOException, WriteException, SQLException {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		writeColumns(workbook, columnNameTypeArrayList, "Documents", 1);
		WritableSheet Estimates_sheet = workbook.getSheet("Documents");
		Integer digits = 2;
		try {
			Flag latest = Flag.findLatestFlag(Common.connection
					.getConnection());
			digits = latest.getDecimals();
		} catch (Exception e) {
		}
		// Load the selected rows, keeping the order of the given ids
		Dao<EstimateEntity, Integer> daoForEstimate = DaoManager.createDao(
				Common.connection.getConnection(), EstimateEntity.class);
		PreparedQuery<EstimateEntity> query = daoForEstimate.queryBuilder()
				.orderByRaw(buildOrderBy(arrayListIds)).where()
				.in("id", arrayListIds.toArray()).prepare();
		List<EstimateEntity> estimateEntities = daoForEstimate.query(query);
		SimpleDateFormat sdf = new SimpleDateFormat(Common.dateFormatPattern
				.replace(" ", ""));
		boolean hideTax = true;
		for (int i = 0; i < estimateEntities.size(); i++) {
			Estimate estimate = new Estimate(estimateEntities.get(i));
			if (estimate.getClientName() != null) {
				Estimates_sheet
						.addCell(new Label(0, i + 2, estimate.getClientName()));
			} else {
				Estimates_sheet.addCell(new Label(0, i + 2, ""));
			}
			if (estimate.getNumber() != null) {
				Estimates_sheet.addCell(new Label(1, i + 2, estimate.getNumber()));
			} else {
				Estimates_sheet.addCell(new Label(1, i + 2, ""));
			}
			if (estimate.getPoNumber() != null) {
				Estimates_sheet.addCell(new Label(2, i + 2, estimate.getPoNumber()));
			} else {
				Estimates_sheet.addCell(new Label(2, i + 2, ""));
			}
			if (estimate.getIssueDate() != null) {
				Estimates_sheet.addCell(new Label(3, i + 2, sdf.format(estimate
						.getIssueDate())));
			} else {
				Estimates_sheet.addCell(new Label(3, i + 2, ""));
			}
			if (estimate.getValidUntil() != null) {
				Estimates_sheet.addCell(new Label(4, i + 2, sdf.format(estimate
						.getValidUntil())));
			} else {
				Estimates_sheet.addCell(new Label(4, i + 2, ""));
			}
			// Unlike the other columns, this one has no null check. A null total before tax throws
			// here, so the null branch of the later check on the same total can never be reached.
			BigDecimal totalBeforeTaxDiscount = estimate.getTotalNoTax().setScale(digits, RoundingMode.HALF_UP);
			Estimates_sheet.addCell(new Label(5, i + 2, totalBeforeTaxDiscount.toPlainString()));
			// The discount source depends on whether the document uses GST.
			BigDecimal totalNoTaxDiscount = estimate.getGstType() != null ? estimate.getTotalDiscountGst() : estimate.getTotalDiscount();
            if (totalNoTaxDiscount != null) {
				Estimates_sheet.addCell(new Label(6, i + 2, totalNoTaxDiscount.setScale(digits, RoundingMode.HALF_UP).toPlainString()));
			} else {
				Estimates_sheet.addCell(new Label(6, i + 2, ""));
			}
			if (estimate.getTotalNoTax() != null) {
            	// The discount is subtracted only when it is positive. A zero, negative or missing
            	// discount leaves the taxable value equal to the total before discount. For
            	// example, 1000.00 with a discount of 50.00 gives 950.00.
            	if(totalNoTaxDiscount != null && totalNoTaxDiscount.compareTo(BigDecimal.ZERO) > 0) {
            		totalBeforeTaxDiscount = totalBeforeTaxDiscount.subtract(totalNoTaxDiscount).setScale(digits, RoundingMode.HALF_UP);
            	}
				Estimates_sheet.addCell(new Label(7, i + 2, totalBeforeTaxDiscount.toPlainString()));
			} else {
				Estimates_sheet.addCell(new Label(7, i + 2, ""));
			}
			if (estimate.getTotalTax() != null) {
				BigDecimal totalTax = estimate.getTotalTax().setScale(digits, RoundingMode.HALF_UP);
				BigDecimal CGST = BigDecimal.ZERO,	SGST = BigDecimal.ZERO,	IGST = BigDecimal.ZERO,	CESS = BigDecimal.ZERO, totalTaxAmount = BigDecimal.ZERO;
				// Without a GST type, the whole tax goes in the plain tax column and the GST split
				// columns stay 0. With a GST type, the plain column stays 0 and the four breakdown
				// slots are used, in the order CGST, SGST, IGST, CESS. The breakdown values are
				// written at their own scale and are not rounded to digits.
				if(estimate.getGstType() == null) {
					totalTaxAmount = totalTax;
					hideTax = false;
				} else {
					BigDecimal[] taxesBreakdown = estimate.getTaxesTotals();
	            	if(taxesBreakdown[0] != null) {
	            		CGST = taxesBreakdown[0];
	            	}
	            	if(taxesBreakdown[1] != null) {
	            		SGST = taxesBreakdown[1];
	            	}
	            	if(taxesBreakdown[2] != null) {
	            		IGST = taxesBreakdown[2];
	            	}
	            	if(taxesBreakdown[3] != null) {
	            		CESS = taxesBreakdown[3];
	            	}
				}
				Estimates_sheet.addCell(new Label(8, i + 2, totalTaxAmount.toPlainString()));
				Estimates_sheet.addCell(new Label(9, i + 2, CGST.toPlainString()));
				Estimates_sheet.addCell(new Label(10, i + 2, SGST.toPlainString()));
				Estimates_sheet.addCell(new Label(11, i + 2, IGST.toPlainString()));
				Estimates_sheet.addCell(new Label(12, i + 2, CESS.toPlainString()));
			} else {
				Estimates_sheet.addCell(new Label(8, i + 2, ""));
				Estimates_sheet.addCell(new Label(9, i + 2, ""));
				Estimates_sheet.addCell(new Label(10, i + 2, ""));
				Estimates_sheet.addCell(new Label(11, i + 2, ""));
				Estimates_sheet.addCell(new Label(12, i + 2, ""));
			}
			// When the flag asks for totals without decimals, the total is first rounded to a
			// whole number and then padded back to the display scale. With digits 2, 123.456
			// becomes 123 and is shown as 123.00. This differs from the purchase order export,
			// which rounds only to digits.
			int scale = estimate.getFlag().isTotalWithoutDecimals() ? 0 : digits;
			if (estimate.getTotalAll() != null) {
				BigDecimal total = estimate
						.getTotalAll().setScale(scale, RoundingMode.HALF_UP);
				Estimates_sheet.addCell(new Label(13, i + 2, total.setScale(digits, RoundingMode.HALF_UP).toPlainString()));
			} else {
				Estimates_sheet.addCell(new Label(13, i + 2, ""));
			}
			String invoiced = "N/A";
			try {
				EstimateConversion estimateConversion = EstimateConversion
						.findByEstimateId(Common.connection.getConnection(),
								estimate.getId());
				if (estimateConversion != null) {
					invoiced = "Yes";
				} else {
					invoiced = "No";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Estimates_sheet.addCell(new Label(14, i + 2, invoiced));

			String docType;
			if (estimate.getType().equals("q")) {
				docType = "Quotation";
			} else if (estimate.getType().equals("p")) {
				docType = "Proforma";
			} else {
				docType = "Delivery";
			}
			Estimates_sheet.addCell(new Label(15, i + 2, docType));
		}

		Estimates_sheet.addCell(new Label(0, 0, period));
		
		// Column 8 holds the plain tax total, which is filled only for documents without a GST
		// type. If every exported row has a GST type, that column would be all zeros, so it is
		// hidden. A sheet with no rows also hides it.
		if(hideTax) {
			CellView cellView = new CellView();
	        cellView.setHidden(true);
	        Estimates_sheet.setColumnView(8, cellView);
		}

		workbook.write();
		workbook.close();
	}

	public static void exportPurchaseOrders(File file,
			ArrayList<NameType> columnNameTypeArrayList,
			ArrayList<Integer> arrayListIds, String period)
			throws IOException, WriteException, SQLException {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		writeColumns(workbook, columnNameTypeArrayList, "Purchase Orders", 1);
		WritableSheet PurchaseOrders_sheet = workbook
				.getSheet("Purchase Orders");
		Integer digits = 2;
		try {
			Flag latest = Flag.findLatestFlag(Common.connection
					.getConnection());
			digits = latest.getDecimals();
		} catch (Exception e) {
		}
		// Load the selected rows, keeping the order of the given ids
		Dao<PurchaseOrderEntity, Integer> daoForPurchaseOrder = DaoManager
				.createDao(Common.connection.getConnection(),
						PurchaseOrderEntity.class);
		PreparedQuery<PurchaseOrderEntity> query = daoForPurchaseOrder
				.queryBuilder().orderByRaw(buildOrderBy(arrayListIds)).where()
				.in("id", arrayListIds.toArray()).prepare();
		List<PurchaseOrderEntity> purchaseOrderEntities = daoForPurchaseOrder
				.query(query);
		SimpleDateFormat sdf = new SimpleDateFormat(Common.dateFormatPattern
				.replace(" ", ""));
		for (int i = 0; i < purchaseOrderEntities.size(); i++) {
			PurchaseOrder purchaseOrder = new PurchaseOrder(purchaseOrderEntities.get(i));
			if (purchaseOrder.getVendorName() != null) {
				PurchaseOrders_sheet.addCell(new Label(0, i + 2,
						purchaseOrder.getVendorName()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(0, i + 2, ""));
			}
			// The vendor must be non-null. Only its GSTIN is checked for null here.
			if (purchaseOrder.getVendor().getGstin() != null) {
				PurchaseOrders_sheet.addCell(new Label(1, i + 2,
						purchaseOrder.getVendor().getGstin()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(1, i + 2, ""));
			}
			if (purchaseOrder.getNumber() != null) {
				PurchaseOrders_sheet.addCell(new Label(2, i + 2,
						purchaseOrder.getNumber()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(2, i + 2, ""));
			}
			if (purchaseOrder.getPoNumber() != null) {
				PurchaseOrders_sheet.addCell(new Label(3, i + 2, purchaseOrder.getPoNumber()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(3, i + 2, ""));
			}
			if (purchaseOrder.getIssueDate() != null) {
				PurchaseOrders_sheet.addCell(new Label(4, i + 2,
						sdf.format(purchaseOrder.getIssueDate())));
			} else {
				PurchaseOrders_sheet.addCell(new Label(4, i + 2, ""));
			}
			if (purchaseOrder.getValidUntil() != null) {
				PurchaseOrders_sheet.addCell(new Label(5, i + 2,
						sdf.format(purchaseOrder.getValidUntil())));
			} else {
				PurchaseOrders_sheet.addCell(new Label(5, i + 2, ""));
			}
			if (purchaseOrder.getTotalNoTax() != null) {
				PurchaseOrders_sheet.addCell(new Label(6, i + 2, purchaseOrder
						.getTotalNoTax()
						.setScale(digits, RoundingMode.HALF_UP).toString()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(6, i + 2, ""));
			}
			if (purchaseOrder.getTotalTax() != null) {
				PurchaseOrders_sheet.addCell(new Label(7, i + 2, purchaseOrder
						.getTotalTax().setScale(digits, RoundingMode.HALF_UP)
						.toString()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(7, i + 2, ""));
			}
			
			if (purchaseOrder.getTotalAll() != null) {
				PurchaseOrders_sheet.addCell(new Label(8, i + 2, purchaseOrder
						.getTotalAll().setScale(digits, RoundingMode.HALF_UP)
						.toString()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(8, i + 2, ""));
			}

			/*IF ORDER WAS BILLED?*/
			String billed = "N/A";
			try {
				PurchaseOrderConversion purchaseOrderConversion = PurchaseOrderConversion.findByPurchaseOrderId(Common.connection.getConnection(), purchaseOrder.getId());
				if(purchaseOrderConversion != null) {
					billed = "Yes";
				}else {
					billed = "No";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			PurchaseOrders_sheet.addCell(new Label(9, i + 2, billed));

		}

		PurchaseOrders_sheet.addCell(new Label(0, 0, period));
		workbook.write();
		workbook.close();
	}

	public static void exportPurchaseOrdersWithTax(File file,
			ArrayList<NameType> columnNameTypeArrayList,
			ArrayList<Integer> arrayListIds, String period)
			throws IOException, WriteException, SQLException {
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		writeColumns(workbook, columnNameTypeArrayList, "Purchase Orders", 1);
		WritableSheet PurchaseOrders_sheet = workbook
				.getSheet("Purchase Orders");
		Integer digits = 2;
		try {
			Flag latest = Flag.findLatestFlag(Common.connection
					.getConnection());
			digits = latest.getDecimals();
		} catch (Exception e) {
		}
		// Load the selected rows, keeping the order of the given ids
		Dao<PurchaseOrderEntity, Integer> daoForPurchaseOrder = DaoManager
				.createDao(Common.connection.getConnection(),
						PurchaseOrderEntity.class);
		PreparedQuery<PurchaseOrderEntity> query = daoForPurchaseOrder
				.queryBuilder().orderByRaw(buildOrderBy(arrayListIds)).where()
				.in("id", arrayListIds.toArray()).prepare();
		List<PurchaseOrderEntity> purchaseOrderEntities = daoForPurchaseOrder
				.query(query);
		SimpleDateFormat sdf = new SimpleDateFormat(Common.dateFormatPattern
				.replace(" ", ""));
		boolean hideTax = true;
		for (int i = 0; i < purchaseOrderEntities.size(); i++) {
			PurchaseOrder purchaseOrder = new PurchaseOrder(purchaseOrderEntities.get(i));
			if (purchaseOrder.getVendorName() != null) {
				PurchaseOrders_sheet.addCell(new Label(0, i + 2,
						purchaseOrder.getVendorName()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(0, i + 2, ""));
			}
			if (purchaseOrder.getVendor().getGstin() != null) {
				PurchaseOrders_sheet.addCell(new Label(1, i + 2,
						purchaseOrder.getVendor().getGstin()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(1, i + 2, ""));
			}
			if (purchaseOrder.getNumber() != null) {
				PurchaseOrders_sheet.addCell(new Label(2, i + 2,
						purchaseOrder.getNumber()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(2, i + 2, ""));
			}
			if (purchaseOrder.getPoNumber() != null) {
				PurchaseOrders_sheet.addCell(new Label(3, i + 2, purchaseOrder.getPoNumber()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(3, i + 2, ""));
			}
			if (purchaseOrder.getIssueDate() != null) {
				PurchaseOrders_sheet.addCell(new Label(4, i + 2,
						sdf.format(purchaseOrder.getIssueDate())));
			} else {
				PurchaseOrders_sheet.addCell(new Label(4, i + 2, ""));
			}
			if (purchaseOrder.getValidUntil() != null) {
				PurchaseOrders_sheet.addCell(new Label(5, i + 2,
						sdf.format(purchaseOrder.getValidUntil())));
			} else {
				PurchaseOrders_sheet.addCell(new Label(5, i + 2, ""));
			}
			if (purchaseOrder.getTotalNoTax() != null) {
				PurchaseOrders_sheet.addCell(new Label(6, i + 2, purchaseOrder
						.getTotalNoTax()
						.setScale(digits, RoundingMode.HALF_UP).toString()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(6, i + 2, ""));
			}
			if (purchaseOrder.getTotalTax() != null) {
				BigDecimal totalTax = purchaseOrder
						.getTotalTax().setScale(digits, RoundingMode.HALF_UP);
				BigDecimal CGST = BigDecimal.ZERO,	SGST = BigDecimal.ZERO,	IGST = BigDecimal.ZERO,	CESS = BigDecimal.ZERO, totalTaxAmount = BigDecimal.ZERO;
				// Same split as for estimates: either the plain tax total is filled, or the
				// CGST/SGST/IGST/CESS breakdown is, never both.
				if(purchaseOrder.getGstType() == null) {
					totalTaxAmount = totalTax;
					hideTax = false;
				} else {
					BigDecimal[] taxesBreakdown = purchaseOrder.getTaxesTotals();
	            	if(taxesBreakdown[0] != null) {
	            		CGST = taxesBreakdown[0];
	            	}
	            	if(taxesBreakdown[1] != null) {
	            		SGST = taxesBreakdown[1];
	            	}
	            	if(taxesBreakdown[2] != null) {
	            		IGST = taxesBreakdown[2];
	            	}
	            	if(taxesBreakdown[3] != null) {
	            		CESS = taxesBreakdown[3];
	            	}
				}
				PurchaseOrders_sheet.addCell(new Label(7, i + 2, totalTaxAmount.toPlainString()));
				PurchaseOrders_sheet.addCell(new Label(8, i + 2, CGST.toPlainString()));
				PurchaseOrders_sheet.addCell(new Label(9, i + 2, SGST.toPlainString()));
				PurchaseOrders_sheet.addCell(new Label(10, i + 2, IGST.toPlainString()));
				PurchaseOrders_sheet.addCell(new Label(11, i + 2, CESS.toPlainString()));
            	
			} else {
				PurchaseOrders_sheet.addCell(new Label(7, i + 2, ""));
				PurchaseOrders_sheet.addCell(new Label(8, i + 2, ""));
				PurchaseOrders_sheet.addCell(new Label(9, i + 2, ""));
				PurchaseOrders_sheet.addCell(new Label(10, i + 2, ""));
				PurchaseOrders_sheet.addCell(new Label(11, i + 2, ""));
			}
			if (purchaseOrder.getTotalAll() != null) {
				PurchaseOrders_sheet.addCell(new Label(12, i + 2, purchaseOrder
						.getTotalAll().setScale(digits, RoundingMode.HALF_UP)
						.toString()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(12, i + 2, ""));
			}

			/*IF ORDER WAS BILLED?*/
			String billed = "N/A";
			try {
				PurchaseOrderConversion purchaseOrderConversion = PurchaseOrderConversion.findByPurchaseOrderId(Common.connection.getConnection(), purchaseOrder.getId());
				if(purchaseOrderConversion != null) {
					billed = "Yes";
				}else {
					billed = "No";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			PurchaseOrders_sheet.addCell(new Label(13, i + 2, billed));
			
			// The advance payment goes in the last column, after the billed flag.
			if (purchaseOrder.getAdvancePayment() != null) {
				PurchaseOrders_sheet.addCell(new Label(14, i + 2, purchaseOrder
						.getAdvancePayment().setScale(digits, RoundingMode.HALF_UP)
						.toString()));
			} else {
				PurchaseOrders_sheet.addCell(new Label(14, i + 2, ""));
			}
		}
		
		// Column 7 holds the plain tax total, which is filled only for orders without a GST type.
		// If every exported order has a GST type, the column is hidden. A sheet with no rows also
		// hides it.
		if(hideTax) {
			CellView cellView = new CellView();
	        cellView.setHidden(true);
	        PurchaseOrders_sheet.setColumnView(7, cellView);
		}

		PurchaseOrders_sheet.addCell(new Label(0, 0, period));
		workbook.write();
		workbook.close();
	}

	// Builds an ORDER BY clause that keeps the rows in the order of the given ids
	public static String buildOrderBy(ArrayList<Integer> arrayListIds) {
		if (arrayListIds.isEmpty()) {
			return "id";
		}

		String result = "CASE id ";
		for (int i = 0; i < arrayListIds.size(); i++) {
			// Ids are Integers and are concatenated straight into the SQL text. A duplicate id
			// adds a second WHEN that can never match, since the first one wins.
			result += "WHEN " + arrayListIds.get(i) + " THEN " + i + " ";
		}
		result += "END";
		return result;
	}
}
