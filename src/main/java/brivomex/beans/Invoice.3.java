package brivomex.beans;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import brivomex.Common;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.jasper.Document;
import brivomex.utils.SBStringUtils;

/**
 * Builds the tabular rows a report fills from: 20 string columns per line in GST mode, 12 in
 * classic mode, each row numbered from 1 in list order.
 */
public class Invoice extends InvoiceEntity implements Document {

	private static final BigDecimal TWO = new BigDecimal(2);
	private static final BigDecimal HUNDRED = new BigDecimal(100);
	private List<InvoiceProduct> legacyProducts = new ArrayList<>();

	@Override
	public Object[][] getDataForPrint() {

		boolean valueWithTax = false;
		if (this.getFlag() != null)
			valueWithTax = this.getFlag().getValueWithTax();

		// Fraction digits default to 2 without a flag; otherwise both minimum and maximum follow
		// the flag's decimals so amounts print with a fixed count of digits.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(this.getFlag() == null ? 2 : this.getFlag().getDecimals().intValue());
		nf.setMaximumFractionDigits(this.getFlag() == null ? 2 : this.getFlag().getDecimals().intValue());

		ArrayList<String[]> data = new ArrayList<>();
		int no = 1;

		// GST layout is used only when the config property is exactly "true" and a GST type is
		// set; anything else falls through to the classic layout.
		if ("true".equals(Common.config.getProperty("gst_activated")) && this.gstType != null) {
			boolean sameState = this.isSameState();
			// Reverse-charge and "Export with IGST" invoices always show line totals without tax,
			// even when the flag asks for values with tax.
			if (valueWithTax && (this.reverseCharges || "Export with IGST".equals(this.exchangeExportType))) {
				valueWithTax = false;
			}
			// GST mode reads the flag without a null check, so an invoice with gst_activated and a
			// gstType must carry a flag.
			boolean showQuantityColumn = !this.getFlag().isReplaceQuantity();
			boolean showPriceColumn = this.getFlag().isShowUPColumn();
			// Foreign-currency column 18 is filled only when the currency symbol is not "INR" and
			// a rate is set; otherwise it prints zero.
			boolean multiCurrency = this.exchangeCurrency != null && !"INR".equals(this.exchangeCurrency.getCurrencySymbol()) && this.exchangeRate != null;
			// Entity products take precedence; legacy products are read only when invoiceProducts
			// is null, so an empty entity list yields no rows rather than falling back.
			if (this.invoiceProducts != null) {

				for (InvoiceProductEntity invEntity : this.invoiceProducts) {

					boolean description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
					String descriptionProduct = description ? invEntity.getDescription().trim() : "";
					String hsn = null;

					if ("s".equals(invEntity.getType()))
						if (invEntity.getSac() != null && !"".equals(invEntity.getSac().trim()))
							hsn = invEntity.getSac();
					if ("p".equals(invEntity.getType()))
						if (invEntity.getHsn() != null && !"".equals(invEntity.getHsn().trim()))
							hsn = invEntity.getHsn();

					if (hsn == null)
						hsn = "";

					BigDecimal price = invEntity.getPrice();
					// use the global discount unless the line uses its own
					BigDecimal disct = discountAll != null && !invEntity.isUseInlineDiscount() ? discountAll : invEntity.getDiscountPercentage();

					StringBuilder discountSb = new StringBuilder();
					// A discount of any nonzero sign is shown as a label; the shorter "-Disc."
					// form is used only when both quantity and unit price columns are printed,
					// leaving less room.
					if (disct.compareTo(BigDecimal.ZERO) != 0) {
						if (showQuantityColumn && showPriceColumn)
							discountSb.append("-Disc. ");
						else
							discountSb.append("-Discount ");
						discountSb.append(disct).append("%");
					} else if (flag.isInclusiveTax()) {
						price = invEntity.getTotalNoTax().divide(invEntity.getQuantity(), 2, RoundingMode.HALF_UP);
					}

					BigDecimal totalInr;
					if (valueWithTax) {
						totalInr = invEntity.getTotalAll().setScale(2, RoundingMode.HALF_UP);
					} else {
						totalInr = invEntity.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
					}

					String total = SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(totalInr));

					BigDecimal valueCGst = BigDecimal.ZERO;
					BigDecimal valueSGst = BigDecimal.ZERO;
					BigDecimal valueIGst = BigDecimal.ZERO;
					BigDecimal valueCess = BigDecimal.ZERO;

					BigDecimal percentCGst = BigDecimal.ZERO;
					BigDecimal percentSGst = BigDecimal.ZERO;
					BigDecimal percentIGst = BigDecimal.ZERO;
					BigDecimal percentCess = BigDecimal.ZERO;

					BigDecimal taxValue = invEntity.getTotalTax();
					// round the tax unless CGST/SGST is split-calculated on exclusive tax
					if (!flag.isSplitCalcCgst() || flag.isInclusiveTax())
						taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);

					// Zero or negative tax leaves all GST amounts and percentages at zero.
					if (BigDecimal.ZERO.compareTo(taxValue) < 0) {

						// Each half is rounded on its own, so an odd last cent is duplicated:
						// 10.01 gives 5.01 CGST and 5.01 SGST, summing to 10.02.
						if (sameState) {
							// same state
							valueCGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);

							// The rate is halved for display, e.g. 18 becomes 9.00% CGST and 9.00%
							// SGST.
							percentCGst = invEntity.getTax().getTaxPercentage().divide(TWO, 2, RoundingMode.HALF_UP);

							valueSGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);

							percentSGst = invEntity.getTax().getTaxPercentage().divide(TWO, 2, RoundingMode.HALF_UP);
						} else {
							// different state
							valueIGst = taxValue.setScale(2, RoundingMode.HALF_UP);
							percentIGst = invEntity.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
						}

					}

					if (this.showCess) {

						percentCess = invEntity.getCessPercentage();

						// Cess is a percentage of the tax-free total plus any positive fixed cess
						// value, e.g. 1000 * 1 / 100 = 10.00, plus a fixed 5 gives 15.00.
						if (BigDecimal.ZERO.compareTo(percentCess) < 0) {

							valueCess = invEntity.getTotalNoTax().multiply(percentCess).divide(HUNDRED, 2, RoundingMode.HALF_UP);

						}

						if (invEntity.getCessValue() != null && BigDecimal.ZERO.compareTo(invEntity.getCessValue()) < 0) {
							valueCess = valueCess.add(invEntity.getCessValue()).setScale(2, RoundingMode.HALF_UP);
						}
					}

					BigDecimal totalInCurrency = BigDecimal.ZERO;
					// Totals are converted by dividing rupees by the exchange rate, e.g. 8300.00 /
					// 83 = 100.00.
					if (multiCurrency)
						totalInCurrency = totalInr.divide(this.exchangeRate, 2, RoundingMode.HALF_UP);

					// Column order is positional and must match the GST report layout; index 3
					// holds HSN for products or SAC for services.
					String[] dataRow = new String[] { String.valueOf(no) // 0
							, invEntity.getName() // 1
							, descriptionProduct // 2
							, hsn // 3
							, (invEntity.getMeasuringUnit() == null ? "" : invEntity.getMeasuringUnit()) // 4
							, invEntity.getQuantity().toPlainString() // 5
							, SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(price)) // 6
							, discountSb.toString() // 7
							, SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax())) // 8
							, total // 9
							, SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(valueCGst)) // 10
							, percentCGst.toString() + "%" // 11
							, SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(valueSGst)) // 12
							, percentSGst.toString() + "%" // 13
							, SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(valueIGst)) // 14
							, percentIGst.toString() + "%" // 15
							, SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(valueCess)) // 16
							, percentCess.toString() + "%" // 17
							, SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(totalInCurrency.setScale(2, RoundingMode.HALF_UP))) // 18
							, "0" // 19 spare
					};
					data.add(dataRow);
					no++;
				}
			} else if (this.legacyProducts != null) {

				for (InvoiceProduct invEntity : this.legacyProducts) {

					boolean description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
					String descriptionProduct = description ? invEntity.getDescription().trim() : "";
					String hsn = null;

					if ("s".equals(invEntity.getType()))
						if (invEntity.getSac() != null && !"".equals(invEntity.getSac().trim()))
							hsn = invEntity.getSac();
					if ("p".equals(invEntity.getType()))
						if (invEntity.getHsn() != null && !"".equals(invEntity.getHsn().trim()))
							hsn = invEntity.getHsn();

					if (hsn == null)
						hsn = "";

					BigDecimal price = invEntity.getPrice();
					// use the global discount unless the line uses its own
					BigDecimal disct = discountAll != null && !invEntity.isUseInlineDiscount() ? discountAll : invEntity.getDiscountPercentage();

					StringBuilder discountSb = new StringBuilder();
					if (disct.compareTo(BigDecimal.ZERO) != 0) {
						if (showQuantityColumn && showPriceColumn)
							discountSb.append("-Disc. ");
						else
							discountSb.append("-Discount ");
						discountSb.append(disct).append("%");
					} else if (flag.isInclusiveTax()) {
						price = invEntity.getTotalNoTax().divide(invEntity.getQuantity(), 2, RoundingMode.HALF_UP);
					}

					BigDecimal totalInr;
					if (valueWithTax) {
						totalInr = invEntity.getTotalAll().setScale(2, RoundingMode.HALF_UP);
					} else {
						totalInr = invEntity.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
					}

					String total = SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(totalInr));

					BigDecimal valueCGst = BigDecimal.ZERO;
					BigDecimal valueSGst = BigDecimal.ZERO;
					BigDecimal valueIGst = BigDecimal.ZERO;
					BigDecimal valueCess = BigDecimal.ZERO;

					BigDecimal percentCGst = BigDecimal.ZERO;
					BigDecimal percentSGst = BigDecimal.ZERO;
					BigDecimal percentIGst = BigDecimal.ZERO;
					BigDecimal percentCess = BigDecimal.ZERO;

					BigDecimal taxValue = invEntity.getTotalTax();
					// round the tax unless CGST/SGST is split-calculated on exclusive tax
					if (!flag.isSplitCalcCgst() || flag.isInclusiveTax())
						taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);

					if (BigDecimal.ZERO.compareTo(taxValue) < 0) {

						if (sameState) {
							// same state
							valueCGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);

							percentCGst = invEntity.getTax().getTaxPercentage().divide(TWO, 2, RoundingMode.HALF_UP);

							valueSGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);

							percentSGst = invEntity.getTax().getTaxPercentage().divide(TWO, 2, RoundingMode.HALF_UP);
						} else {
							// different state
							valueIGst = taxValue;
							percentIGst = invEntity.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
						}

					}

					if (this.showCess) {

						percentCess = invEntity.getCessPercentage();

						if (BigDecimal.ZERO.compareTo(percentCess) < 0) {

							valueCess = invEntity.getTotalNoTax().multiply(percentCess).divide(HUNDRED, 2, RoundingMode.HALF_UP);

						}

						if (invEntity.getCessValue() != null && BigDecimal.ZERO.compareTo(invEntity.getCessValue()) < 0) {
							valueCess = valueCess.add(invEntity.getCessValue()).setScale(2, RoundingMode.HALF_UP);
						}
					}

					BigDecimal totalInCurrency = BigDecimal.ZERO;
					if (multiCurrency)
						totalInCurrency = totalInr.divide(this.exchangeRate, 2, RoundingMode.HALF_UP);

					String[] dataRow = new String[] { String.valueOf(no) // 0
							, invEntity.getName() // 1
							, descriptionProduct // 2
							, hsn // 3
							, (invEntity.getMeasuringUnit() == null ? "" : invEntity.getMeasuringUnit()) // 4
							, invEntity.getQuantity().toPlainString() // 5
							, SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(price)) // 6
							, discountSb.toString() // 7
							, SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax())) // 8
							, total // 9
							, SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(valueCGst)) // 10
							, percentCGst.toString() + "%" // 11
							, SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(valueSGst)) // 12
							, percentSGst.toString() + "%" // 13
							, SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(valueIGst)) // 14
							, percentIGst.toString() + "%" // 15
							, SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(valueCess)) // 16
							, percentCess.toString() + "%" // 17
							, SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(totalInCurrency.setScale(2, RoundingMode.HALF_UP))) // 18
							, "0" // 19 spare
					};
					data.add(dataRow);
					no++;
				}
			}

			// A blank row keeps the report from receiving an empty data set; its width must stay
			// at 20 to match the GST columns.
			if (data.isEmpty())
				data.add(new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" });

		} else {
			/*
			 * classic billing
			 */
			if (this.invoiceProducts != null) {

				for (InvoiceProductEntity invEntity : this.invoiceProducts) {

					boolean description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
					String descriptionProduct = description ? invEntity.getDescription().trim() : "";

					String total = "";

					// Classic rows show the tax as its name followed by the rate, e.g. "VAT 5%".
					String strTax = invEntity.getTax().getTaxName() + " " + invEntity.getTax().getTaxPercentage() + "%";

					// Entity rows label a discount "-Discount n%", while legacy rows below show
					// only "-n%".
					String strDiscount = invEntity.getDiscountPercentage().compareTo(BigDecimal.ZERO) == 0 ? "" : "-Discount " + invEntity.getDiscountPercentage() + "%";

					if (valueWithTax) {
						total = SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalAll()));

					} else {
						total = SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax()));

					}
					String[] dataRow = new String[] { String.valueOf(no) // 0
							, invEntity.getName() // 1
							, descriptionProduct // 2
							, (invEntity.getMeasuringUnit() == null ? "" : invEntity.getMeasuringUnit()) // 3
							, invEntity.getQuantity().toPlainString() // 4
							, SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getPrice())) // 5
							, strDiscount // 6
							, SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax())) // 7
							, total // 8
							, SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalAll().subtract(invEntity.getTotalNoTax()).setScale(2, RoundingMode.HALF_UP))) // 9
							, strTax // 10
							, "0" // 11 spare
					};
					data.add(dataRow);
					no++;
				}
			} else if (this.legacyProducts != null) {

				for (InvoiceProduct invEntity : this.legacyProducts) {

					boolean description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
					String descriptionProduct = description ? invEntity.getDescription().trim() : "";

					String total = "";
					String strTax = invEntity.getTax().getTaxName() + " " + invEntity.getTax().getTaxPercentage() + "%";

					String strDiscount = invEntity.getDiscountPercentage().compareTo(BigDecimal.ZERO) == 0 ? "" : "-" + invEntity.getDiscountPercentage() + "%";

					if (valueWithTax) {
						total = SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalAll()));

					} else {
						total = SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax()));

					}
					String[] dataRow = new String[] { String.valueOf(no) // 0
							, invEntity.getName() // 1
							, descriptionProduct // 2
							, (invEntity.getMeasuringUnit() == null ? "" : invEntity.getMeasuringUnit()) // 3
							, invEntity.getQuantity().toPlainString() // 4
							, SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getPrice())) // 5
							, strDiscount // 6
							, SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalNoTax())) // 7
							, total // 8
							, SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(), nf.format(invEntity.getTotalAll().subtract(invEntity.getTotalNoTax()).setScale(2, RoundingMode.HALF_UP))) // 9
							, strTax // 10
							, "0" // 11 spare
					};
					data.add(dataRow);
					no++;
				}
			}
			// Blank placeholder row with the 12 columns of the classic layout.
			if (data.isEmpty())
				data.add(new String[] { "", "", "", "", "", "", "", "", "", "", "", "" });
		}
		return data.toArray(new String[0][]);// convert list to array
	}
}
