package brivomex.beans;

import in.gardatec.gst.Gstr1ReportRow;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.jasper.Document;

/**
 * An invoice that adds report and total calculations to its stored entity. The CODE_S and CODE_T
 * constants are shown without any use here.
 */
public class Invoice extends InvoiceEntity implements Document {

    public static final String CODE_S = "s";
    public static final String CODE_T = "t";

    /**
     * Shared divisors for halving tax and for turning percentages into fractions.
     */
    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private List<InvoiceProduct> legacyProducts = new ArrayList<>();

    /**
     * @return Invoice total[0] value and total[1] rounded value if
     * flag.isTotalWithoutDecimals
     */
    public BigDecimal[] getRecalculateTotals() {
        BigDecimal[] totals = new BigDecimal[2];
        BigDecimal totalnt = BigDecimal.ZERO;
        if (this.invoiceProducts != null) {
            for (InvoiceProductEntity invEntity : this.invoiceProducts) {
                totalnt = totalnt.add(invEntity.getTotalNoTax());
            }
        }
        // The shipping price enters the net total only when shipping is shown and a price is set.
        if (this.flag.isShowShipping() && this.flag.getShippingPrice() != null) {
            totalnt = totalnt.add(this.flag.getShippingPrice());
        }
        boolean totalWithoutDecimals = this.flag.isTotalWithoutDecimals();
        // Precision falls back to 2 decimals when there are no flags. The total is then scaled
        // twice: once at the general precision, and once at 0 when totals without decimals are
        // set. For example, 1234.567 with 2 decimals gives 1234.57 and 1235.
        int generalPrecision = this.flag == null ? 2 : this.flag.getDecimals().intValue();
        int totalPrecision = totalWithoutDecimals ? 0 : generalPrecision;
        totals[0] = totalnt.setScale(generalPrecision, RoundingMode.HALF_UP);
        totals[1] = totalnt.setScale(totalPrecision, RoundingMode.HALF_UP);
        return totals;
    }

    /**
     * Groups the invoice lines (and optionally the shipping charge) by tax percentage.
     */
    public Map<BigDecimal, Gstr1ReportRow> getGstr1ReportRows(boolean includeShippingCharges) {
        Map<BigDecimal, Gstr1ReportRow> map = new HashMap<>();
        boolean sameState = isSameState();
        if (this.invoiceProducts != null) {
            for (InvoiceProductEntity product : this.invoiceProducts) {
                // Rows are keyed by the tax percentage as a BigDecimal, and HashMap uses equals,
                // which compares scale. So 18 and 18.00 would form separate rows.
                Gstr1ReportRow row = map.get(product.getTax().getTaxPercentage());
                if (row != null) {
                    row.value = row.value.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP)).setScale(2,
                            RoundingMode.HALF_UP);
                    if (this.showCess) {
                        BigDecimal cessAmount = BigDecimal.ZERO;
                        if (product.getCessPercentage() != null) {
                            // Cess is the percentage share of the net amount plus any fixed cess
                            // value. Either part may be null and is then skipped. For example, 200
                            // at 12% plus a fixed 5 gives 29.
                            cessAmount = product.getTotalNoTax().multiply(product.getCessPercentage())
                                    .divide(HUNDRED);
                        }
                        if (product.getCessValue() != null) {
                            cessAmount = cessAmount.add(product.getCessValue());
                        }
                        row.cess = row.cess.add(cessAmount.setScale(2, RoundingMode.HALF_UP));
                    }
                    BigDecimal taxValue = product.getTotalTax();
                    if (this.flag.isSplitCalcCgst() && !this.flag.isInclusiveTax()) {
                        if (sameState) {
                            // Same-state tax under split calculation is halved to 2 places and
                            // then doubled. For example, 10.005 gives 5.00 + 5.00 = 10.00, whereas
                            // plain rounding would give 10.01. Across states the value is left
                            // unrounded here, and it is rounded only when it is added to the row.
                            BigDecimal valueCGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        }
                    } else {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }

                    // Under reverse charge or export with IGST, the row total holds only the
                    // taxable value, although the tax is still added to taxValue. Without this
                    // check, tax the buyer does not pay would appear in the total.
                    if (this.reverseCharges || "Export with IGST".equals(this.exchangeExportType)) {
                        row.total = row.total.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP))
                                .setScale(2, RoundingMode.HALF_UP);
                    } else {
                        row.total = row.total.add(
                                product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue))
                                .setScale(2, RoundingMode.HALF_UP);
                    }
                    row.taxValue = row.taxValue.add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    // Quantity and price are summed across every line at the same rate. Price is
                    // therefore a sum of unit prices, not an average.
                    row.quantity = row.quantity.add(product.getQuantity());
                    row.price = row.price.add(product.getPrice().setScale(2, RoundingMode.HALF_UP)).setScale(2,
                            RoundingMode.HALF_UP);
                    // The row is a mutable object that is already in the map, so this put only
                    // stores it again under the same key.
                    map.put(product.getTax().getTaxPercentage(), row);
                } else {
                    row = new Gstr1ReportRow();
                    row.rate = product.getTax().getTaxPercentage();
                    row.value = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    if (this.showCess) {
                        BigDecimal cessAmount = BigDecimal.ZERO;
                        if (product.getCessPercentage() != null) {
                            cessAmount = product.getTotalNoTax().multiply(product.getCessPercentage())
                                    .divide(HUNDRED);
                        }
                        if (product.getCessValue() != null) {
                            cessAmount = cessAmount.add(product.getCessValue());
                        }
                        row.cess = cessAmount.setScale(2, RoundingMode.HALF_UP);
                    }
                    BigDecimal taxValue = product.getTotalTax();
                    if (this.flag.isSplitCalcCgst() && !this.flag.isInclusiveTax()) {
                        if (sameState) {
                            BigDecimal valueCGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        }
                    } else {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                    row.taxValue = taxValue;

                    if (this.reverseCharges || "Export with IGST".equals(this.exchangeExportType)) {
                        row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    } else {
                        row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue).setScale(2,
                                RoundingMode.HALF_UP);
                    }
                    row.price = product.getPrice().setScale(2, RoundingMode.HALF_UP);
                    row.quantity = product.getQuantity();
                    map.put(product.getTax().getTaxPercentage(), row);
                }
            }
        } else if (this.legacyProducts != null) {
            for (InvoiceProduct product : this.legacyProducts) {
                Gstr1ReportRow row = map.get(product.getTax().getTaxPercentage());
                if (row != null) {
                    row.value = row.value.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP)).setScale(2,
                            RoundingMode.HALF_UP);
                    if (this.showCess) {
                        BigDecimal cessAmount = BigDecimal.ZERO;
                        if (product.getCessPercentage() != null) {
                            cessAmount = product.getTotalNoTax().multiply(product.getCessPercentage())
                                    .divide(HUNDRED);
                        }
                        if (product.getCessValue() != null) {
                            cessAmount = cessAmount.add(product.getCessValue());
                        }
                        row.cess = row.cess.add(cessAmount.setScale(2, RoundingMode.HALF_UP));
                    }
                    BigDecimal taxValue = product.getTotalTax();
                    if (this.flag.isSplitCalcCgst() && !this.flag.isInclusiveTax()) {
                        if (sameState) {
                            // This branch halves first and rounds afterwards, while the other
                            // branches pass the scale to divide. Both forms give the same 2-place
                            // half for a value with few decimals.
                            BigDecimal valueCGst = taxValue.divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        }
                    } else {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }

                    if (this.reverseCharges || "Export with IGST".equals(this.exchangeExportType)) {
                        row.total = row.total.add(product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP))
                                .setScale(2, RoundingMode.HALF_UP);
                    } else {
                        row.total = row.total.add(
                                product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue))
                                .setScale(2, RoundingMode.HALF_UP);
                    }
                    row.taxValue = row.taxValue.add(taxValue).setScale(2, RoundingMode.HALF_UP);
                    row.quantity = row.quantity.add(product.getQuantity());
                    row.price = row.price.add(product.getPrice().setScale(2, RoundingMode.HALF_UP)).setScale(2,
                            RoundingMode.HALF_UP);
                    map.put(product.getTax().getTaxPercentage(), row);
                } else {
                    row = new Gstr1ReportRow();
                    row.rate = product.getTax().getTaxPercentage();
                    row.value = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    if (this.showCess) {
                        BigDecimal cessAmount = BigDecimal.ZERO;
                        if (product.getCessPercentage() != null) {
                            cessAmount = product.getTotalNoTax().multiply(product.getCessPercentage())
                                    .divide(HUNDRED);
                        }
                        if (product.getCessValue() != null) {
                            cessAmount = cessAmount.add(product.getCessValue());
                        }
                        row.cess = cessAmount.setScale(2, RoundingMode.HALF_UP);
                    }
                    BigDecimal taxValue = product.getTotalTax();
                    if (this.flag.isSplitCalcCgst() && !this.flag.isInclusiveTax()) {
                        if (sameState) {
                            BigDecimal valueCGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                            taxValue = valueCGst.add(valueCGst).setScale(2, RoundingMode.HALF_UP);
                        }
                    } else {
                        taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                    row.taxValue = taxValue;

                    if (this.reverseCharges || "Export with IGST".equals(this.exchangeExportType)) {
                        row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    } else {
                        row.total = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).add(taxValue).setScale(2,
                                RoundingMode.HALF_UP);
                    }
                    row.price = product.getPrice().setScale(2, RoundingMode.HALF_UP);
                    row.quantity = product.getQuantity();
                    map.put(product.getTax().getTaxPercentage(), row);
                }
            }
        }

        // Shipping is added only when the caller asks for it and a shipping tax is set. The
        // shipping row counts as one unit at the shipping price, and it merges into any product
        // row with the same percentage.
        if (includeShippingCharges && this.shippingTax != null) {
            BigDecimal shipPrice = BigDecimal.ZERO;
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            if (this.flag.getShippingPrice() != null) {
                shipPrice = getFlag().getShippingPrice();
            }

            // A zero shipping price adds no row, so the map holds only the product rows. This
            // check is done only after confirming that the caller asked for shipping.
            if (shipPrice.compareTo(BigDecimal.ZERO) == 0) {
                // Free shipping
                return map;
            }

            BigDecimal shipTaxPercent = this.shippingTax.getTaxPercentage();

            if (this.flag.isInclusiveTax()) {
                // For inclusive tax the shipping price is split back into its net part and its tax
                // part at 10 places, so that both are still precise before the 2-place rounding
                // further down. For example, 118 at 18% gives 100 net and 18 tax.
                BigDecimal valueExclusiveTax = shipPrice.multiply(HUNDRED).divide(HUNDRED.add(shipTaxPercent), 10,
                        RoundingMode.HALF_UP);
                shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED.add(shipTaxPercent), 10,
                        RoundingMode.HALF_UP);
                shipPrice = valueExclusiveTax;
            } else {
                shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED);
            }

            // The tax is rounded to 2 places before it is split only when split calculation is off
            // or tax is inclusive. Otherwise the unrounded value is halved, and each half is
            // rounded on its own.
            if ((!this.flag.isSplitCalcCgst() || this.flag.isInclusiveTax())) {
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }

            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;
            if (sameState) {
                // Shipping tax from the same state is split evenly into CGST and SGST, each
                // rounded to 2 places. For example, 9.01 gives 4.51 for each half, so the row
                // takes 9.02, not 9.01.
                valueCGst = shipTaxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                valueSGst = shipTaxValue.divide(TWO, 2, RoundingMode.HALF_UP);
            } else {
                valueIGst = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }

            // With split calculation on exclusive tax, the shipping tax becomes the sum of its
            // rounded halves, or the rounded IGST part. This keeps the report equal to the CGST
            // and SGST amounts printed on the invoice.
            if (this.flag.isSplitCalcCgst() && !this.flag.isInclusiveTax()) {
                shipTaxValue = valueCGst.add(valueSGst).add(valueIGst).setScale(2, RoundingMode.HALF_UP);
            } else {
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }
            Gstr1ReportRow row = map.get(shipTaxPercent);
            if (row != null) {
                row.value = row.value.add(shipPrice.setScale(2, RoundingMode.HALF_UP)).setScale(2,
                        RoundingMode.HALF_UP);

                if (this.reverseCharges || "Export with IGST".equals(this.exchangeExportType)) {
                    row.total = row.total.add(shipPrice.setScale(2, RoundingMode.HALF_UP)).setScale(2,
                            RoundingMode.HALF_UP);
                } else {
                    row.total = row.total.add(shipPrice.setScale(2, RoundingMode.HALF_UP).add(shipTaxValue))
                            .setScale(2, RoundingMode.HALF_UP);
                }
                row.taxValue = row.taxValue.add(shipTaxValue).setScale(2, RoundingMode.HALF_UP);
                // Shipping adds exactly one to the quantity of the matching row.
                row.quantity = row.quantity.add(BigDecimal.ONE);
                row.price = row.price.add(shipPrice.setScale(2, RoundingMode.HALF_UP)).setScale(2,
                        RoundingMode.HALF_UP);
                map.put(shipTaxPercent, row);
            } else {
                row = new Gstr1ReportRow();
                row.rate = shipTaxPercent;
                row.value = shipPrice.setScale(2, RoundingMode.HALF_UP);
                row.taxValue = shipTaxValue;

                if (this.reverseCharges || "Export with IGST".equals(this.exchangeExportType)) {
                    row.total = shipPrice.setScale(2, RoundingMode.HALF_UP);
                } else {
                    row.total = shipPrice.setScale(2, RoundingMode.HALF_UP).add(shipTaxValue).setScale(2,
                            RoundingMode.HALF_UP);
                }
                row.price = shipPrice.setScale(2, RoundingMode.HALF_UP);
                row.quantity = BigDecimal.ONE;
                map.put(shipTaxPercent, row);
            }
        }
        return map;
    }

    /**
     * Groups the lines by tax percentage into rows with taxable value, total amount, cess, and the
     * CGST, SGST and IGST split. Shipping is never included.
     */
    public Map<BigDecimal, Gstr1LegalRaastaRow> getGstr1LegalRaastaRows() {
        Map<BigDecimal, Gstr1LegalRaastaRow> map = new HashMap<BigDecimal, Gstr1LegalRaastaRow>();
        boolean sameState = isSameState();
        if (this.invoiceProducts != null) {
            for (InvoiceProductEntity product : this.invoiceProducts) {
                Gstr1LegalRaastaRow row = map.get(product.getTax().getTaxPercentage());
                if (row != null) {
                    // Under reverse charge or export with IGST, the line tax is removed from the
                    // total amount, so the total equals the taxable value plus any other charges
                    // in totalAll.
                    if (this.reverseCharges || "Export with IGST".equals(this.exchangeExportType)) {
                        row.totalAmount = row.totalAmount.add(product.getTotalAll().subtract(product.getTotalTax()));
                    } else {
                        row.totalAmount = row.totalAmount.add(product.getTotalAll());
                    }
                    row.taxableValue = row.taxableValue.add(product.getTotalNoTax());

                    // Here cess is counted only when a cess percentage is set. A fixed cess value
                    // with no percentage is not counted in this report.
                    if (this.showCess && product.getCessPercentage() != null) {
                        BigDecimal cessAmount = product.getTotalNoTax().multiply(product.getCessPercentage())
                                .divide(HUNDRED);
                        if (product.getCessValue() != null) {
                            cessAmount = cessAmount.add(product.getCessValue());
                        }
                        row.cessAmount = row.cessAmount.add(cessAmount.setScale(2, RoundingMode.HALF_UP));
                    }

                    BigDecimal taxValue = product.getTotalTax().setScale(2, RoundingMode.HALF_UP);
                    BigDecimal valueCGst = BigDecimal.ZERO;
                    BigDecimal valueSGst = BigDecimal.ZERO;
                    BigDecimal valueIGst = BigDecimal.ZERO;
                    // Positive tax from the same state is halved into CGST and SGST at 2 places
                    // each. Otherwise all positive tax goes to IGST, and zero or negative tax adds
                    // nothing.
                    if (BigDecimal.ZERO.compareTo(taxValue) < 0 && sameState) {
                        valueCGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                        valueSGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                    } else if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                        valueIGst = taxValue;
                    }
                    row.cgstAmount = row.cgstAmount.add(valueCGst);
                    row.sgstAmount = row.sgstAmount.add(valueSGst);
                    row.igstAmount = row.igstAmount.add(valueIGst);
                    row.quantity = row.quantity.add(product.getQuantity());
                    // Unit prices are summed per rate without rounding, unlike the 2-place price
                    // in the GSTR-1 rows.
                    row.unitPrice = row.unitPrice.add(product.getPrice());
                    map.put(product.getTax().getTaxPercentage(), row);
                } else {
                    row = new Gstr1LegalRaastaRow();
                    if (this.reverseCharges || "Export with IGST".equals(this.exchangeExportType)) {
                        row.totalAmount = product.getTotalAll().subtract(product.getTotalTax());
                    } else {
                        row.totalAmount = product.getTotalAll();
                    }
                    row.taxRate = product.getTax().getTaxPercentage();
                    row.taxableValue = product.getTotalNoTax();

                    if (this.showCess && product.getCessPercentage() != null) {
                        BigDecimal cessAmount = product.getTotalNoTax().multiply(product.getCessPercentage())
                                .divide(HUNDRED);
                        if (product.getCessValue() != null) {
                            cessAmount = cessAmount.add(product.getCessValue());
                        }
                        row.cessAmount = cessAmount.setScale(2, RoundingMode.HALF_UP);
                    }

                    row.igstAmount = BigDecimal.ZERO;
                    row.cgstAmount = BigDecimal.ZERO;
                    row.sgstAmount = BigDecimal.ZERO;
                    BigDecimal taxValue = product.getTotalTax().setScale(2, RoundingMode.HALF_UP);
                    if (BigDecimal.ZERO.compareTo(taxValue) < 0 && sameState) {
                        row.cgstAmount = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                        row.sgstAmount = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                        row.igstAmount = BigDecimal.ZERO;
                    } else if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                        row.igstAmount = taxValue;
                        row.cgstAmount = BigDecimal.ZERO;
                        row.sgstAmount = BigDecimal.ZERO;
                    }
                    row.unitPrice = product.getPrice();
                    row.quantity = product.getQuantity();
                    map.put(product.getTax().getTaxPercentage(), row);
                }
            }
        }
        return map;
    }

    /**
     * Returns the CGST, SGST, IGST and cess totals; with separateCess the fixed cess
     * values are returned apart at index 4.
     */
    public BigDecimal[] getTaxTotals(boolean separateCess) {
        BigDecimal[] taxes = new BigDecimal[separateCess ? 5 : 4];
        BigDecimal totalCgst = BigDecimal.ZERO;
        BigDecimal totalSgst = BigDecimal.ZERO;
        BigDecimal totalIgst = BigDecimal.ZERO;
        BigDecimal totalCess = BigDecimal.ZERO;
        BigDecimal totalCessValue = BigDecimal.ZERO;

        boolean sameState = isSameState();

        if (this.invoiceProducts != null) {
            for (InvoiceProductEntity product : this.invoiceProducts) {
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal sgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                BigDecimal cess = BigDecimal.ZERO;

                BigDecimal taxValue = product.getTotalTax();
                // Line tax is rounded before the split only when split calculation is off or tax
                // is inclusive. Otherwise each half is rounded to 2 places from the unrounded tax.
                if (!this.flag.isSplitCalcCgst() || this.flag.isInclusiveTax()) {
                    taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
                }

                // Zero or negative tax contributes nothing to CGST, SGST or IGST.
                if (BigDecimal.ZERO.compareTo(taxValue) < 0 && sameState) {
                    cgst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                    sgst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                } else if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
                    igst = taxValue;
                }

                if (this.showCess) {
                    if (product.getCessPercentage() != null) {
                        // Percentage cess is kept at full precision per line and rounded only
                        // once, on the final total at index 3.
                        cess = product.getCessPercentage().divide(HUNDRED).multiply(product.getTotalNoTax());
                    }

                    if (product.getCessValue() != null) {
                        totalCessValue = totalCessValue.add(product.getCessValue());
                    }
                }

                totalCgst = totalCgst.add(cgst);
                totalSgst = totalSgst.add(sgst);
                totalIgst = totalIgst.add(igst);
                totalCess = totalCess.add(cess);
            }
        }

        // Unlike the GSTR-1 rows, these totals always include shipping tax whenever a shipping tax
        // is set, and a zero price simply adds zero.
        if (this.shippingTax != null) {
            BigDecimal shipPrice = BigDecimal.ZERO;
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            if (this.flag.getShippingPrice() != null) {
                shipPrice = getFlag().getShippingPrice();
            }
            BigDecimal shipTaxPercent = this.shippingTax.getTaxPercentage();
            if (this.flag.isInclusiveTax()) {
                BigDecimal valueExclusiveTax = shipPrice.multiply(HUNDRED).divide(HUNDRED.add(shipTaxPercent), 10,
                        RoundingMode.HALF_UP);
                shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED.add(shipTaxPercent), 10,
                        RoundingMode.HALF_UP);
                shipPrice = valueExclusiveTax;
            } else {
                shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED);
            }

            if ((!this.flag.isSplitCalcCgst() || this.flag.isInclusiveTax())) {
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }

            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;
            if (sameState) {
                valueCGst = shipTaxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                valueSGst = shipTaxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                totalCgst = totalCgst.add(valueCGst);
                totalSgst = totalSgst.add(valueSGst);
            } else {
                valueIGst = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
                totalIgst = totalIgst.add(valueIGst);
            }
        }

        taxes[0] = totalCgst.setScale(2, RoundingMode.HALF_UP);
        taxes[1] = totalSgst.setScale(2, RoundingMode.HALF_UP);
        taxes[2] = totalIgst.setScale(2, RoundingMode.HALF_UP);

        // With separateCess, fixed cess values are returned at index 4 and index 3 holds only
        // percentage cess. Without it, the array has 4 entries and index 3 holds both.
        if (separateCess) {
            taxes[4] = totalCessValue.setScale(2, RoundingMode.HALF_UP);
        } else {
            totalCess = totalCess.add(totalCessValue);
        }

        taxes[3] = totalCess.setScale(2, RoundingMode.HALF_UP);

        return taxes;
    }

    /**
     * One row of the per-rate report built by getGstr1LegalRaastaRows. Each field holds a sum over
     * every line at that rate.
     */
    public static class Gstr1LegalRaastaRow {

        public BigDecimal totalAmount;
        public BigDecimal taxRate;
        public BigDecimal taxableValue;
        public BigDecimal cessAmount;
        public BigDecimal unitPrice;
        public BigDecimal igstAmount;
        public BigDecimal cgstAmount;
        public BigDecimal sgstAmount;
        public BigDecimal quantity;
    }
}
