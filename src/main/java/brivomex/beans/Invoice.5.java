package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import in.gardatec.jasper.JRItemRecord;
import in.gardatec.jasper.JRItemsConfig;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import brivomex.Common;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.jasper.Document;
import brivomex.utils.SBStringUtils;

public class Invoice extends InvoiceEntity implements Document {

  public static final String INVOICE_KEY = "invoice";

  private static final BigDecimal TWO = new BigDecimal(2);
  private static final BigDecimal HUNDRED = new BigDecimal(100);
  public static final String CODE_S = "s";
  public static final String CODE_T = "t";

  private List<InvoiceProduct> legacyProducts = new ArrayList<>();
  private Estimate estimate = null;
  private Integer formerId = 0;
  private Payment payment = null;
  private InvoicePayment invoicePayment = null;

  private Dao<InvoiceEntity, Integer> dao;

  public String getFullNumber() {
    StringBuilder invoiceNumber = new StringBuilder();
    if (this.flag.isDocumentPrefix()) {
      if (this.numberPrefix != null && this.numberPrefix.length() > 0) {
        invoiceNumber.append(this.numberPrefix);
      }
      if (this.flag.getPrefixSeparator() != null) {
        invoiceNumber.append(this.flag.getPrefixSeparator());
      }
    }
    invoiceNumber.append(this.number);
    if (this.secondNumber != null && this.secondNumber.length() > 0) {
      invoiceNumber.append("-");
      invoiceNumber.append(this.secondNumber);
    }
    return invoiceNumber.toString();
  }

  /**
   * Invoice amount balance.
   * @param exceptInvoicePaymentId id of invoice payment to ignore
   * @return amount in money
   */
  public BigDecimal getAmountDue(int exceptInvoicePaymentId) {
    BigDecimal amountDue = BigDecimal.ZERO;
    try {
      Dao<InvoiceEntity, Integer> dao =
          DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
      StringBuilder query = new StringBuilder();
      query
          .append("SELECT i.id, i.total_all, (SELECT SUM(amount) FROM invoice_payments ip WHERE ip.invoice_id=i.id AND ip.deleted='n'")
          .append(" AND ip.id!=").append(exceptInvoicePaymentId).append(") paid_amount")
          .append(", f.total_without_decimals FROM invoices i INNER JOIN flags f ON f.id=i.flag_id WHERE i.deleted='n' AND i.cancelled=0 AND ")
          .append("i.id=").append(this.id);
      GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString());
      List<String[]> results = queryRaw.getResults();
      for (String[] row : results) {
        try {
          BigDecimal ta = new BigDecimal((row[1] != null) ? row[1] : "0");
          // SUM over no payment rows gives NULL, which is read here as zero paid.
          BigDecimal paid = new BigDecimal((row[2] != null) ? row[2] : "0");
          boolean roundedOff = "1".equals(row[3]);
          // With total_without_decimals set to "1" the stored total is rounded to whole units
          // before payments are subtracted, so 100.50 becomes 101 and a payment of 100.50 leaves
          // 0.50 due.
          BigDecimal generalTotalAll = ta.setScale(roundedOff ? 0 : 2, RoundingMode.HALF_UP);
          // Only one row can match the id; when the invoice is deleted, cancelled or absent the
          // loop never runs and zero is returned.
          amountDue = generalTotalAll.subtract(paid);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return amountDue;
  }

  public BigDecimal[] getTaxSources() {
    BigDecimal[] taxSources = {BigDecimal.ZERO, BigDecimal.ZERO};

    BigDecimal shipPrice = BigDecimal.ZERO;
    BigDecimal shipTaxValue = BigDecimal.ZERO;

    if (this.flag.isShowShipping() && this.flag.getShippingPrice() != null) {
      shipPrice = this.flag.getShippingPrice();
      if ("true".equals(Common.config.getValue("gst_activated")) && this.gstType != null) {
        BigDecimal shipTaxPercent = BigDecimal.ZERO;
        // Exports under bond or LUT carry no shipping tax, so only the shipping price is removed
        // from the tax source base.
        if (!"Export under Bond/LUT".equals(this.exchangeExportType) && this.shippingTax != null) {
          shipTaxPercent = this.shippingTax.getTaxPercentage();
          if (this.flag.isInclusiveTax()) {
            // With inclusive tax the shipping price already holds the tax, so it is split back
            // out: 118 at 18% gives 100 of value and 18 of tax, each kept to 10 places.
            BigDecimal valueExclusiveTax = shipPrice.multiply(HUNDRED).divide(
                HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
            shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(
                HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
            shipPrice = valueExclusiveTax;
          } else {
            shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED);
          }
        }
        // Shipping tax is rounded to two places except under split CGST with exclusive tax, where
        // the unrounded value is kept for the later split.
        if (!this.flag.isSplitCalcCgst() || this.flag.isInclusiveTax()) {
          shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
        }
      }
    }


    // Tax source applies only when enabled and the rate is above zero; otherwise both slots stay
    // zero.
    if (taxSourceEnabled && this.taxSource.compareTo(BigDecimal.ZERO) > 0) {
      int generalPrecision = this.flag == null ? 2 : this.flag.getDecimals().intValue();

      BigDecimal discountAmountTotal = getTotalDiscountGst();
      // The base is the untaxed total less line discounts and shipping, so 1000 with 100 discount
      // and 50 shipping gives 850.
      BigDecimal totalValueForCalcTaxSource = this.totalNoTax.subtract(discountAmountTotal)
          .subtract(shipPrice);

      // Type 2 (TCS 206C(1H)) takes the base with tax, but without the shipping tax.
      if (this.taxSourceType.intValue() == 2) {
        totalValueForCalcTaxSource = totalValueForCalcTaxSource.add(this.totalTax)
            .subtract(shipTaxValue);
      }

      // Slot 0 holds TDS; types 1 and 2 both land in slot 1. The base is rounded to two places
      // before the rate, and the result goes to the document's decimals.
      if (this.taxSourceType.intValue() == 0) {
        taxSources[0] = totalValueForCalcTaxSource.setScale(2, RoundingMode.HALF_UP)
            .multiply(this.taxSource).divide(HUNDRED,
                generalPrecision, RoundingMode.HALF_UP);
      } else {
        taxSources[1] = totalValueForCalcTaxSource.setScale(2, RoundingMode.HALF_UP)
            .multiply(this.taxSource).divide(HUNDRED,
                generalPrecision, RoundingMode.HALF_UP);
      }
    }

    return taxSources;
  }

  public static int getUnpaidInvoicesCount() {
    int result = 0;
    try {
      Dao<InvoiceEntity, Integer> dao =
          DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
      Calendar calendar = Calendar.getInstance();
      Date today = calendar.getTime();
      Flag flag = Flag.findLatestFlag(Common.connection.getConnection());
      StringBuilder query = new StringBuilder();
      query.append("SELECT i.id, i.total_all, (SELECT SUM(amount) FROM invoice_payments ip WHERE ip.invoice_id=i.id AND ip.deleted='n') paid_amount, f.total_without_decimals FROM invoices i INNER JOIN flags f ON f.id=i.flag_id WHERE i.deleted='n' AND i.cancelled=0");

      // The count is limited to the current fiscal year when fiscal years are closed; otherwise to
      // a window ending today.
      if (flag.isEndFiscYear() && flag.getFiscalYearDate() == null) {
        query.append(" AND i.fiscal_year IS NULL");
      } else if (flag.isEndFiscYear() && flag.getFiscalYearDate() != null) {
        String currentFiscalYear = FiscYear.fiscalYearLabel(true, flag.getFiscalYearDate());
        query.append(" AND i.fiscal_year = '").append(currentFiscalYear).append("'");
      } else {
        // Calendar.set with -4 on MONTH is lenient and rolls back into the previous year, so the
        // start is not simply four months ago.
        calendar.set(Calendar.MONTH, -4);
        Date startDate = calendar.getTime();
        query.append(" AND i.issue_date BETWEEN '")
            .append(Common.isoDateFormat.format(startDate)).append("' AND '")
            .append(Common.isoDateFormat.format(today)).append("'");
      }

      GenericRawResults<String[]> queryRaw = dao.queryRaw(query.toString());
      List<String[]> results = queryRaw.getResults();
      for (String[] row : results) {
        try {
          BigDecimal totalAll = new BigDecimal((row[1] != null) ? row[1] : "0");
          BigDecimal paid = new BigDecimal((row[2] != null) ? row[2] : "0");
          boolean roundedOff = "1".equals(row[3]);
          // An invoice counts as unpaid only when its rounded total exceeds what was paid;
          // overpaid and exactly paid ones are skipped.
          if (totalAll.setScale(roundedOff ? 0 : 2, RoundingMode.HALF_UP).compareTo(paid) > 0) {
            result++;
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return result;
  }

  public JRItemsConfig getItemsConfig() {
    JRItemsConfig config = new JRItemsConfig();
    boolean valueWithTax = false;
    if (this.getFlag() != null) {
      valueWithTax = this.getFlag().getValueWithTax();
    }
    NumberFormat nf = NumberFormat.getInstance();
    nf.setMinimumFractionDigits(this.getFlag() == null ? 2 : this.getFlag().getDecimals().intValue());
    nf.setMaximumFractionDigits(this.getFlag() == null ? 2 : this.getFlag().getDecimals().intValue());

    int no = 1;
    boolean sameState = isSameState();
    // Reverse charge and export with IGST always show line values without tax, whatever the flag
    // says.
    if (valueWithTax && (this.reverseCharges || "Export with IGST".equals(this.exchangeExportType))) {
      valueWithTax = false;
    }

    boolean showQuantityColumn = !this.getFlag().isReplaceQuantity();
    boolean showPriceColumn = this.getFlag().isShowUPColumn();
    boolean multiCurrency = this.exchangeCurrency != null &&
        !"INR".equals(this.exchangeCurrency.getCurrencySymbol()) && this.exchangeRate != null;

    boolean showDiscColumn = false;

    // Current product entities take priority; the legacy list is used only when the entity list is
    // null.
    if (invoiceProducts != null) {
      for (InvoiceProductEntity product : invoiceProducts) {
        JRItemRecord record = buildItemRecord(no, showQuantityColumn, showPriceColumn, valueWithTax,
            sameState, multiCurrency, nf, product);

        // Cess above zero turns on the cess column; the discount column is then shown only if a
        // line carrying cess also has a discount.
        if (BigDecimal.ZERO.compareTo(record.getCess()) < 0) {
          config.setShowCessColumn(true);
          if (BigDecimal.ZERO.compareTo(record.getDisc()) < 0 && !showDiscColumn) {
            showDiscColumn = true;
          }
        }

        config.getRecords().add(record);
        no++;
      }
    } else if (legacyProducts != null) {
      for (InvoiceProduct product : legacyProducts) {
        JRItemRecord record = buildItemRecord(no, showQuantityColumn, showPriceColumn, valueWithTax,
            sameState, multiCurrency, nf, product);

        if (BigDecimal.ZERO.compareTo(record.getCess()) < 0) {
          config.setShowCessColumn(true);
          if (BigDecimal.ZERO.compareTo(record.getDisc()) < 0 && !showDiscColumn) {
            showDiscColumn = true;
          }
        }

        config.getRecords().add(record);
        no++;
      }
    }

    config.setShowDiscColumn(showDiscColumn);
    config.setShowValueColumn(!showDiscColumn);
    config.setDiscountColumnLabel(this.flag.getDiscountLabel());

    // Without cess the discount column follows the flag and the value column is always shown; with
    // cess and no discount the discount column slot is relabelled "Cess".
    if (!config.isShowCessColumn()) {
      config.setShowDiscColumn(this.flag.isShowDiscountColumn());
      config.setShowValueColumn(true);
    } else if (!config.isShowDiscColumn()) {
      config.setDiscountColumnLabel("Cess");
    }

    return config;
  }

  private JRItemRecord buildItemRecord(int no, boolean showQuantityColumn, boolean showPriceColumn,
                                       boolean valueWithTax, boolean sameState, boolean multiCurrency,
                                       NumberFormat nf, InvoiceProductEntity product) {
    // A null product gives a null record, which the callers would then fail on when reading cess.
    if (product == null) {
      return null;
    }

    JRItemRecord record = new JRItemRecord(Integer.toString(no));

    boolean description = (product.getDescription() != null && !product.getDescription().isEmpty());
    String descriptionProduct = description ? product.getDescription().trim() : "";

    String hsn = null;

    // Services show their SAC code and goods ("p") their HSN code; blank codes print as empty
    // text.
    if (CODE_S.equals(product.getType()) && product.getSac() != null &&
        !"".equals(product.getSac().trim())) {
      hsn = product.getSac();
    } else if ("p".equals(product.getType()) && product.getHsn() != null &&
        !"".equals(product.getHsn().trim())) {
      hsn = product.getHsn();
    }

    hsn = hsn == null ? "" : hsn;
    BigDecimal price = product.getPrice();
    // The invoice-wide discount overrides the line's own percentage unless the line opts for an
    // inline discount.
    BigDecimal disct = this.discountAll != null && !product.isUseInlineDiscount() ?
        this.discountAll : product.getDiscountPercentage();

    // With inclusive tax and no discount, the rate shown is recomputed from the untaxed line
    // total, so 3 units at 354 untaxed show 118.00.
    if (disct.compareTo(BigDecimal.ZERO) == 0 && this.flag.isInclusiveTax()) {
      price = product.getTotalNoTax().divide(product.getQuantity(), 2, RoundingMode.HALF_UP);
    }


    BigDecimal totalInr;
    if (valueWithTax) {
      totalInr = product.getTotalAll().setScale(2, RoundingMode.HALF_UP);
    } else {
      totalInr = product.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
    }

    String total = SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(),
        nf.format(totalInr));

    BigDecimal valueCGst = BigDecimal.ZERO;
    BigDecimal valueSGst = BigDecimal.ZERO;
    BigDecimal valueIGst = BigDecimal.ZERO;
    BigDecimal valueCess = BigDecimal.ZERO;
    BigDecimal percentIGst = BigDecimal.ZERO;

    BigDecimal taxValue = product.getTotalTax();
    // Tax is rounded to two places except under split CGST with exclusive tax; the CGST/SGST
    // halves are each rounded, so 10.01 gives 5.01 twice.
    if (!this.flag.isSplitCalcCgst() || this.flag.isInclusiveTax()) {
      taxValue = taxValue.setScale(2, RoundingMode.HALF_UP);
    }

    if (BigDecimal.ZERO.compareTo(taxValue) < 0) {
      // Same-state sales split the tax into CGST and SGST; others show it all as IGST with its
      // percentage.
      if (sameState) {
        valueCGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
        valueSGst = taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
      } else {
        valueIGst = taxValue.setScale(2, RoundingMode.HALF_UP);
        percentIGst = product.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
      }
    }

    if (this.showCess) {
      BigDecimal percentCess = product.getCessPercentage();
      if (BigDecimal.ZERO.compareTo(percentCess) < 0) {
        // Cess combines a percentage of the untaxed total with any fixed cess value, so 2% of 500
        // plus 5 gives 15.00.
        valueCess = ((product.getTotalNoTax().multiply(percentCess))
            .divide(HUNDRED, 2, RoundingMode.HALF_UP));
      }
      if (product.getCessValue() != null &&
          BigDecimal.ZERO.compareTo(product.getCessValue()) < 0) {
        valueCess = valueCess.add(product.getCessValue()).setScale(2, RoundingMode.HALF_UP);
      }
    }

    record.setCess(valueCess);
    record.setCessAmount(SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(),
        nf.format(valueCess)));
    record.setDescription(descriptionProduct);
    // The discount uses the list price, not the recomputed rate, so 10% of 3 units at 120 is 36.
    BigDecimal discountValue = disct.divide(HUNDRED).multiply(product.getPrice())
        .multiply(product.getQuantity());
    record.setDisc(discountValue);

    record.setDiscount(SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(),
        nf.format(discountValue)));
    record.setHsn(hsn);
    record.setItem(product.getName());
    record.setNo(Integer.toString(no));
    record.setQty(product.getQuantity().toPlainString());
    record.setRate(SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(),
        nf.format(price)));

    if (sameState) {
      record.setTaxAmount1(SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(),
          nf.format(valueCGst)));
      record.setTaxAmount2(SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(),
          nf.format(valueSGst)));
      record.setTaxPercent(product.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP).toString());
    } else {
      record.setTaxAmount1(SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(),
          nf.format(valueIGst)));
      // Interstate lines leave the second tax column as plain "0".
      record.setTaxAmount2("0");
      record.setTaxPercent(percentIGst.toString());
    }

    record.setTotal(total);
    record.setValue(SBStringUtils.formatIndianGrouping(this.getFlag().isIndianFormat(),
        nf.format(product.getTotalNoTax())));

    record.setUom((product.getMeasuringUnit() == null) ? "" : product.getMeasuringUnit());

    return record;
  }

  /**
   * Find biggest ID in invoices by type.
   * @param type invoice type
   * @return max ID
   */
  public static int getMaxIdByType(String type) {
    int maxId = 0;
    try {
      Dao<InvoiceEntity, Integer> dao =
          DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
      //select max id
      GenericRawResults<String> rawResults = dao.queryRaw("SELECT MAX(id) FROM invoices " +
          "WHERE deleted='n' AND type=?",
          new RawRowMapper<String>() {
            public String firstColumn(
                String[] columnNames,
                String[] resultColumns) {
              return resultColumns[0];
            }

            public String mapRow(
                String[] columnNames,
                String[] resultColumns) throws SQLException {
              return firstColumn(columnNames, resultColumns);
            }
          },
          type
      );
      List<String> maxList = rawResults.getResults();
      // MAX(id) over no rows yields one null row, so 0 is returned either way; errors also give 0.
      if (maxList == null || maxList.isEmpty()) {
        return maxId;
      }
      return maxList.get(0) != null ? Integer.parseInt(maxList.get(0)) : 0;
    } catch (Exception ex) {
      System.err.println(ex.getMessage());
    }
    return maxId;
  }

  /**
   * Client total outstanding.
   *
   * @return total
   */
  private BigDecimal getClientBalance() {
    return Client.computeOutstandingTotal(dao, this.client.getId(), this.id, this.formerId);
  }



  @Override
  public Integer getLayout() {
    return super.getLayout();
  }

  @Override
  public void setLayout(Integer layout) {
    super.setLayout(layout);
  }

  /**
   * The input must hold at least one character; an empty string throws.
   */
  String capitalize(String input) {
    return input.substring(0, 1).toUpperCase() + input.substring(1);
  }



  @Override
  public String getDocumentTypeName() {
    return INVOICE_KEY;
  }


  @Override
  public String getSaveFilePath() {
    return Common.config.getValue("invoices_save_path");
  }

  @Override
  public void setSaveFilePath(String path) {
    Common.config.setValue("invoices_save_path", path);
  }

  @Override
  public int getClientId() {
    return this.client.getId();
  }

  @Override
  public String getColorText() {
    return this.color;
  }

  @Override
  public void setColorText(String color) {
    this.color = color;
  }

  public Estimate getEstimate() {
    return estimate;
  }

  public void setEstimate(Estimate estimate) {
    this.estimate = estimate;
  }

  @Override
  public String getPageSizeText() {
    return this.pageSize.getFormat();
  }

  public Integer getFormerId() {
    return formerId;
  }

  public void setFormerId(Integer formerId) {
    this.formerId = formerId;
  }

  public void setPayment(Payment payment) {
    this.payment = payment;
  }

  public void setInvoicePayment(InvoicePayment invoicePayment) {
    this.invoicePayment = invoicePayment;
  }

  @Override
  public String getDocumentLogo() {
    return this.logo;
  }

  @Override
  public void setDocumentLogo(String logo) {
    this.logo = logo;
  }

  @Override
  public boolean isShowResend() {
    // Resend is offered only for an invoice saved before (former id not 0) that was already sent.
    return this.formerId != 0 && this.sent;
  }

  @Override
  public boolean isGstModel() {
    return this.gstType != null;
  }

  private boolean isSameText(String first, String second) {
    if (first == null && second == null) {
      return true;
    }
    if (first == null && second != null) {
      return false;
    }
    if (first != null && second == null) {
      return false;
    }
    if (first.equals(second)) {
      return true;
    }
    return false;
  }

  public BigDecimal getTotalDiscount() {
    BigDecimal discountAmount = BigDecimal.ZERO;
    BigDecimal discountAmountTotal = BigDecimal.ZERO;


    if (invoiceProducts != null) {
      for (InvoiceProductEntity invEntity : invoiceProducts) {
        // This variant uses each line's own percentage, ignoring the invoice-wide discount.
        discountAmount = invEntity.getDiscountPercentage().divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
        discountAmountTotal = discountAmountTotal.add(discountAmount);

      }
    } else if (legacyProducts != null) {
      for (InvoiceProduct invEntity : legacyProducts) {
        discountAmount = invEntity.getDiscountPercentage().divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
        discountAmountTotal = discountAmountTotal.add(discountAmount);
      }
    }

    // The overall discount applies to the total with tax after line discounts: 10% with 1000
    // untaxed, 100 line discount and 90 tax gives 99 plus 100, so 199.
    if (discount != null) {
      BigDecimal discountValue = discount.divide(HUNDRED);
      discountValue = discountValue.multiply(totalNoTax.subtract(discountAmountTotal).add(totalTax));
      discountValue = discountValue.add(discountAmountTotal);

      return discountValue;
    }
    return discountAmountTotal;
  }

  public BigDecimal getTotalDiscountGst() {
    BigDecimal discountAmount = BigDecimal.ZERO;
    BigDecimal discountAmountTotal = BigDecimal.ZERO;


    if (invoiceProducts != null) {
      for (InvoiceProductEntity invEntity : invoiceProducts) {
        // Unlike getTotalDiscount, this honours the invoice-wide discount for lines without an
        // inline discount, matching the per-line records.
        if (this.discountAll != null && !invEntity.isUseInlineDiscount()) {
          discountAmount = discountAll.divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
        } else {
          discountAmount = invEntity.getDiscountPercentage().divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
        }

        discountAmountTotal = discountAmountTotal.add(discountAmount);
      }
    } else if (legacyProducts != null) {
      for (InvoiceProduct invEntity : legacyProducts) {
        if (this.discountAll != null && !invEntity.isUseInlineDiscount()) {
          discountAmount = discountAll.divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
        } else {
          discountAmount = invEntity.getDiscountPercentage().divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
        }

        discountAmountTotal = discountAmountTotal.add(discountAmount);
      }
    }

    return discountAmountTotal;
  }

  private String getTaxSourceLabel() {
    // Unknown types give an empty label; a null type fails on unboxing.
    switch (this.taxSourceType) {
      case 0:
        return "TDS";
      case 1:
        return "TCS";
      case 2:
        return "TCS 206C(1H)";
      default:
        return "";
    }
  }
}
