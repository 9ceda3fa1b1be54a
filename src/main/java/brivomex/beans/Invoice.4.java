package brivomex.beans;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import in.gardatec.gst.Gstr1ReportRow;
import in.gardatec.gst.Utils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import brivomex.Common;
import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.CreditNoteEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.jasper.Document;
import brivomex.util.PayPalUtilities;
import brivomex.utils.SBStringUtils;

/**
 * Builds the parameter map for one invoice report: labels, provider and client blocks, GST summary
 * rows, tax lines, totals, payment lines and transport details. It reads the entity fields as they
 * stand and adds no rows to the database.
 */
public class Invoice extends InvoiceEntity implements Document {

    public final static String CODE_S = "s";
    public final static String CODE_T = "t";
    public final static String CODE_E = "e";
    
    /**
     * Tax-line labels that get the "#cur_sym#" prefix in the values column when the flag asks for
     * the total-before-tax row. The strings must match the keys put into the taxes map below
     * exactly, or the prefix is lost.
     */
    private final List<String> KNOWN_TAX_LABELS = Arrays.asList("Total Tax Amount", "Tax Under Reverse Charge", "Total Cess Amount", "Kerala Flood Cess 1%");

    /**
     * Indexed by the entity's esugamLabel field. An index outside 0..2 throws
     * ArrayIndexOutOfBoundsException while the report is being built.
     */
    public static final String[] ESUGAM_LABELS = {"EWB No", "Waybill No", "e-Sugam No"};

    /**
     * Indexed by lrLabel. Only 0 and 1 are valid.
     */
    public static final String[] LR_LABELS = {"LR No.", "GR No."};

    public static final String EXPORT_UNDER_BOND = "Export under Bond/LUT";

    private static final BigDecimal TWO = new BigDecimal(2);

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * Taken once when the object is built. It is used only for the payment sums further down; the
     * tax-component lookups ask Common.connection again on each call.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    private List<InvoiceProduct> legacyProducts = new ArrayList<>();

    /**
     * Non-zero means the payment sums are looked up under this id instead of id. The invoice row
     * that is saved keeps its payments under formerId.
     */
    private Integer formerId = 0;

    private Payment payment = null;

    private InvoicePayment invoicePayment = null;

    public static final String INVOICE_KEY = "invoice";

    @Override
    public Map<String, Object> getJasperParams() {

        boolean totalWithoutDecimals = false;
        boolean totalInWords = false;
        boolean showSignature = false;
        boolean showShipping = false;
        boolean replacePaypal = false;
        boolean hideAmount = false;
        boolean showUmColumn = false;
        boolean showTaxPercentage = false;
        boolean showPriceColumn = false;
        boolean showQuantityColumn = false;
        boolean showTaxColumn = false;
        boolean hideGstTaxes = false;
        boolean sameState = this.isSameState();
        boolean showGstRow = false;
        boolean showGrandTotal = false;

        String poLabel = "P.O. Number";

        if (flag != null) {
            totalWithoutDecimals = flag.isTotalWithoutDecimals();
            // On the "free" edition the amount in words is never printed, whatever the flag says.
            totalInWords = flag.isTotalInWords() && !Common.config.getValue("india").equals("free");
            showSignature = flag.isShowSignature();
            showShipping = flag.isShowShipping();
            replacePaypal = flag.isReplacePaypal();
            hideAmount = flag.isHideAmount();
            showTaxPercentage = flag.isShowTaxPercentage();
            showUmColumn = flag.isShowUmColumn();
            // The flag replaces the quantity column, so the column is shown only when it is not
            // replaced.
            showQuantityColumn = flag.isReplaceQuantity() ? false : true;
            showPriceColumn = flag.isShowUPColumn();
            showTaxColumn = flag.isShowTaxColumn();
            poLabel = flag.getPoNumberLabel();
            showGstRow = flag.isShowGstTaxRates();
            showGrandTotal = flag.isGrandTotal();
        }

        // generalPrecision formats line amounts and tax lines. totalPrecision formats the document
        // total and the amount due, and drops to 0 when the total is printed without decimals.
        // Example: with 2 decimals and that option set, 1234.56 shows as 1,235 while the tax lines
        // still show .xx.
        int generalPrecision = flag == null ? 2 : flag.getDecimals();
        NumberFormat nfGeneral = NumberFormat.getInstance();
        nfGeneral.setMinimumFractionDigits(generalPrecision);
        nfGeneral.setMaximumFractionDigits(generalPrecision);
        int totalPrecision = totalWithoutDecimals ? 0 : (getFlag() == null ? 2 : getFlag().getDecimals());
        NumberFormat nfTotal = NumberFormat.getInstance();
        nfTotal.setMinimumFractionDigits(totalPrecision);
        nfTotal.setMaximumFractionDigits(totalPrecision);



        CompanyDetailsEntity cd = companyDetails;

        Map<String, Object> params = new HashMap<>();

        params.put("detail_no", "No");
        params.put("detail_product", flag.getProductLabel());
        params.put("detail_quantity", flag.getQuantityLabel());
        params.put("detail_um", flag.getUmLabel());
        params.put("detail_price", flag.getPriceLabel());
        params.put("detail_amount", "Amount");
        // The GST column labels are used only when GST is switched on in the config and the
        // invoice has a gstType. Otherwise a single tax column is labelled from the flag, or
        // "Excise + Tax" for excise invoices.
        if( "true".equals(Common.config.getValue("gst_activated")) && gstType != null ) {
            params.put("detail_cgst", "CGST");
            String sgst = "SGST";
            // Companies in a union territory print UTGST in place of SGST.
            if(companyDetails.getState() != null && State.isUnionTerritory(companyDetails.getState().getState())){
                sgst = "UTGST";
            }
            params.put("detail_sgst", sgst);
            params.put("detail_igst", "IGST");
            params.put("detail_hsn", "HSN/SAC");
            params.put("detail_cess", "CESS");
        } else {
            params.put("detail_tax", type.equals("e") ? "Excise + Tax" : flag.getTaxLabel());
        }

        params.put("show_tax_percentage", !type.equals("e") && showTaxPercentage);

        params.put("show_ship_to", flag.isShowAddress());
        params.put("show_um_column", showUmColumn);
        params.put("show_price_column", showPriceColumn);
        params.put("show_quantity_column", showQuantityColumn);
        params.put("show_tax_column", showTaxColumn);
        params.put("same_state", sameState);

        // Second-currency output is produced only for a foreign currency with a rate. An INR
        // exchange currency counts as single-currency even when a rate is set.
        boolean multiCurrency = exchangeCurrency != null
                && !"INR".equals(exchangeCurrency.getCurrencySymbol()) && exchangeRate != null;

        params.put("multi_currency", multiCurrency);

        /**
         * compose values for tax related columns / rows if the company prints
         * GST tax rates in the report
         */
        Map<BigDecimal, Gstr1ReportRow> map = null;
        // The per-rate GST summary row is skipped for exports under bond/LUT, since those carry no
        // integrated tax.
        if (showGstRow
                && !"Export under Bond/LUT".equals(exchangeExportType)) {

            // no GST row for a single product line
            if ((invoiceProducts != null && invoiceProducts.size() == 1)
                    || ((legacyProducts != null && legacyProducts.size() == 1))) {
                params.put("show_gst_row", false);
            } else {

                // The map is keyed by tax rate. The same map is reused below for the
                // CGST/SGST/IGST totals, so the report rows are computed only once.
                map = getGstr1ReportRows(false);

                if (map != null && !map.isEmpty()) {

                    boolean singleRow = false;
                    Iterator<BigDecimal> rates = map.keySet().iterator();

                    // the GST row is shown only if some rate has a positive quantity
                    while (rates.hasNext()) {
                        BigDecimal rate = rates.next();

                        Gstr1ReportRow row = map.get(rate);

                        // Rates whose rows all have zero quantity do not justify the summary row.
                        // A single positive quantity is enough to show it.
                        if (row.quantity.compareTo(BigDecimal.ZERO) > 0) {

                            singleRow = true;
                            break;
                        }
                    }

                    if (singleRow) {

                        params.put("show_gst_row", true);

                        StringBuilder taxes = new StringBuilder();
                        StringBuilder qty = new StringBuilder();
                        StringBuilder price = new StringBuilder();
                        StringBuilder amount = new StringBuilder();
                        StringBuilder cgst = new StringBuilder();
                        StringBuilder sgst = new StringBuilder();
                        StringBuilder igst = new StringBuilder();
                        StringBuilder currAmount = new StringBuilder();

                        boolean taxFirst = true;
                        boolean qtyFirst = true;
                        boolean priceFirst = true;
                        boolean amountFirst = true;
                        boolean cgstFirst = true;
                        boolean sgstFirst = true;
                        boolean igstFirst = true;

                        // A TreeSet orders the rates ascending, so each newline-joined column
                        // lists the rates in the same order and the lines stay aligned across
                        // columns.
                        SortedSet<BigDecimal> keys = new TreeSet<>(map.keySet());

                        for (BigDecimal rate : keys) {
                            BigDecimal valueCGst = BigDecimal.ZERO;
                            BigDecimal valueSGst = BigDecimal.ZERO;
                            BigDecimal valueIGst = BigDecimal.ZERO;

                            Gstr1ReportRow row = (Gstr1ReportRow) map.get(rate);

                            if (sameState) {
                                // Within one state the tax is split into equal CGST and SGST
                                // halves, each rounded on its own. Example: 10.01 gives 5.01 +
                                // 5.01 = 10.02, so the halves can exceed the row tax by a paisa.
                                valueCGst = row.taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                                valueSGst = row.taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                            } else {
                                valueIGst = row.taxValue;
                            }

                            // Every column gets a value per rate, zeros included, so line N means
                            // the same rate in every column.
                            if (!cgstFirst) {
                                cgst.append("\n");
                            } else {
                                cgstFirst = false;
                            }
                            cgst.append(valueCGst.toString());

                            if (!sgstFirst) {
                                sgst.append("\n");
                            } else {
                                sgstFirst = false;
                            }
                            sgst.append(valueSGst.toString());

                            if (!igstFirst) {
                                igst.append("\n");
                            } else {
                                igstFirst = false;
                            }
                            igst.append(valueIGst.toString());

                            if (!taxFirst) {
                                taxes.append("\n");
                            } else {
                                taxFirst = false;
                            }

                            taxes.append("@");
                            BigDecimal rowRate = row.rate;
                            // Rates are printed as whole numbers except a rate of exactly 0.1,
                            // which keeps its decimals. Example: 18.00 prints "@18%", 0.10 prints
                            // "@0.10%", and 0.25 prints "@0%".
                            if (rowRate.setScale(2, RoundingMode.HALF_UP).compareTo(new BigDecimal("0.1")) != 0) {
                                taxes.append(rowRate.setScale(0, RoundingMode.HALF_UP).toString());
                            } else {
                                taxes.append(rowRate.toString());
                            }
                            taxes.append("%");

                            if (!qtyFirst) {
                                qty.append("\n");
                            } else {
                                qtyFirst = false;
                            }
                            qty.append(row.quantity.setScale(2, RoundingMode.HALF_UP).toString());

                            if (!priceFirst) {
                                price.append("\n");
                            } else {
                                priceFirst = false;
                            }

                            price.append(row.value.setScale(2, RoundingMode.HALF_UP).toString());

                            // currAmount takes its separator together with amount. Without
                            // multi-currency it ends up as newlines only, and the report is
                            // expected to ignore it then.
                            if (!amountFirst) {
                                amount.append("\n");
                                currAmount.append("\n");
                            } else {
                                amountFirst = false;
                            }
                            BigDecimal amountMain = row.total.setScale(2, RoundingMode.HALF_UP);
                            amount.append(amountMain.toString());

                            if (multiCurrency) {
                                // The exchange rate is applied as a divisor: the main-currency
                                // amount divided by the rate gives the foreign amount. Example:
                                // 8300.00 at rate 83 gives 100.00.
                                BigDecimal amountCurr = amountMain.divide(exchangeRate, 2, RoundingMode.HALF_UP);
                                currAmount.append(amountCurr.toString());
                            }
                        }

                        params.put("gst_row_cgst", cgst.toString());
                        params.put("gst_row_sgst", sgst.toString());
                        params.put("gst_row_igst", igst.toString());
                        params.put("gst_row_tax", taxes.toString());
                        params.put("gst_row_qty", qty.toString());
                        params.put("gst_row_price", price.toString());
                        params.put("gst_row_amount", amount.toString());
                        params.put("gst_row_amount_curr", currAmount.toString());
                    } else {
                        params.put("show_gst_row", false);
                    }
                } else {
                    params.put("show_gst_row", false);
                }
            }
        }

        BigDecimal cgstTotal = BigDecimal.ZERO;
        BigDecimal sgstTotal = BigDecimal.ZERO;
        BigDecimal igstTotal = BigDecimal.ZERO;

        // The totals are needed even when the summary row was not built, so the map is fetched
        // here if the branch above did not fetch it. The result is assumed non-null.
        if (map == null) {
            map = getGstr1ReportRows(false);
        }

        SortedSet<BigDecimal> keys = new TreeSet<>(map.keySet());

        for (BigDecimal rate : keys) {
            BigDecimal valueCGst = BigDecimal.ZERO;
            BigDecimal valueSGst = BigDecimal.ZERO;
            BigDecimal valueIGst = BigDecimal.ZERO;

            Gstr1ReportRow row = (Gstr1ReportRow) map.get(rate);

            // This uses the same split rule as the summary row, so cgst_total plus sgst_total can
            // differ from the total tax by the rounding of each half.
            if (sameState) {
                valueCGst = row.taxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                valueSGst = row.taxValue.divide(TWO, 2, RoundingMode.HALF_UP);

                cgstTotal = cgstTotal.add(valueCGst);
                sgstTotal = sgstTotal.add(valueSGst);
            } else {
                valueIGst = row.taxValue;

                igstTotal = igstTotal.add(valueIGst);
            }
        }
        /**
         * generate general invoice properties
         */

        if (cd.getCurrency() != null) {
            if (cd.isShowCurrencyCode()) {
                params.put("currency_symbol", cd.getCurrency().getCurrencySymbol());
            } else {
                params.put("currency_symbol", cd.getCurrency().getSymbol());
            }
        } else {
            params.put("currency_symbol", "");
        }

        if (type.equals("s")) {
            params.put("title_txt_document", SBStringUtils.capitalize(flag.getInvoiceLabel()));
        } else if (type.equals("t")) {
            params.put("title_txt_document", SBStringUtils.capitalize(flag.getTaxInvoiceLabel()));
        } else if (type.equals("r")) {
            params.put("title_txt_document", SBStringUtils.capitalize(flag.getRetailInvoiceLabel()));
        } else if (type.equals("e")) {
            params.put("title_txt_document", SBStringUtils.capitalize(flag.getExciseInvoiceLabel()));
        } else if ("b".equals(type)) {
            params.put("title_txt_document", "BILL OF SUPPLY");
            // A bill of supply never shows GST taxes. Taxation type 1 on the company also hides
            // them.
            hideGstTaxes = true;
        }

        if (!hideGstTaxes) {
            hideGstTaxes = companyDetails.getTaxationType() != null && companyDetails.getTaxationType() == 1;
        }

        params.put("hide_gst_taxes", hideGstTaxes);

        if (hideGstTaxes) {
            params.put("show_cess_column", false);
        } else {
            params.put("show_cess_column", showCess);
        }

        if (number != null) {

            StringBuilder invoiceNumber = new StringBuilder();

            // The prefix separator is appended whenever document prefixes are on and a separator
            // is set, even if the invoice has no prefix. A number can therefore begin with the
            // separator.
            if (flag.isDocumentPrefix()) {
                if (numberPrefix != null && numberPrefix.length() > 0) {
                    invoiceNumber.append(numberPrefix);
                }
                if (flag.getPrefixSeparator() != null) {
                    invoiceNumber.append(flag.getPrefixSeparator());
                }
            }

            invoiceNumber.append(number);

            if (secondNumber != null && secondNumber.length() > 0) {
                invoiceNumber.append("-");
                invoiceNumber.append(secondNumber);
            }

            // The "numbrer" spelling is the parameter name the report template reads; renaming it
            // here breaks the binding.
            params.put("title_document_numbrer", invoiceNumber.toString());
        } else {
            params.put("title_document_numbrer", "");
        }

        params.put("reverse_charges", reverseCharges ? "Yes" : "No");

        params.put("title_txt_amount_due", "Amount Due");

        BigDecimal totalPaid = BigDecimal.ZERO;

        // The shipping-bill line joins port code, bill number and bill date. A newline goes only
        // after the port code, so the text reads "Port Code: X,\nNo. Y, Date d".
        if ((gstPortCode != null)
                || (shipBillDate != null)
                || (shipBillNumber != null && !shipBillNumber.isEmpty())) {
            StringBuilder sb = new StringBuilder();
            boolean portCodeProvided = false;
            if (gstPortCode != null) {
                portCodeProvided = true;
                sb.append("Port Code: ").append(gstPortCode.getPortCode());
            }

            if (shipBillNumber != null && !shipBillNumber.isEmpty()) {
                if (portCodeProvided) {
                    sb.append(",\n");
                }
                sb.append("No. ").append(shipBillNumber);
            }

            if (shipBillDate != null) {
                if ((shipBillNumber != null && !shipBillNumber.isEmpty()) || !portCodeProvided) {
                    sb.append(", ");
                } else {
                    sb.append(",\n");
                }
                DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                sb.append("Date ").append(df.format(shipBillDate));
            }

            params.put("ship_bill_info", sb.toString());
        }

        String totalDocumentTitle = "Total Amount";
        if (totalAll != null) {

            BigDecimal totalAllLocal = totalAll;

            // formerId 0 with a payment held in memory means that payment is not stored yet, so
            // its amount stands in for the database sum.
            if (formerId == 0 && invoicePayment != null) {
                totalPaid = invoicePayment.getAmount().setScale(totalPrecision, RoundingMode.HALF_UP);
            } else {
                totalPaid = InvoicePayment.sumPaid(connectionSource, (formerId != 0) ? formerId : id, totalPrecision);
            }

            // The amount due is worked out from the total rounded to totalPrecision, so that a
            // rounded total with no decimals agrees with what was paid.
            BigDecimal localTotalAll = totalWithoutDecimals ? totalAll.setScale(totalPrecision, RoundingMode.HALF_UP) : totalAll;
            BigDecimal amountDue = localTotalAll.subtract(totalPaid).setScale(totalPrecision, RoundingMode.HALF_UP);

            String amountDueStr = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfTotal.format(amountDue));
            // A paid invoice shows the remaining due, usually 0. An unpaid one shows the full
            // total with payments not subtracted, while amountDue still feeds the grand total
            // below.
            String t = isPaid ? amountDueStr : SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfTotal.format(totalAllLocal));
            params.put("title_amount_due", t);

            if (showGrandTotal) {
                BigDecimal grandTotal = getClientBalance();
                // The grand total is the client balance, plus this invoice's due amount unless the
                // invoice is cancelled.
                if (!cancelled) {
                    grandTotal = grandTotal.add(amountDue);
                }

                String grandTotalStr = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(grandTotal));
                params.put("bottom_grand_total", grandTotalStr);
            }

            if (multiCurrency) {

                String mainCurrCode = companyDetails.getCurrency().getCurrencySymbol();

                params.put("detail_amount", "Amount (" + mainCurrCode + ")");
                params.put("detail_price", flag.getPriceLabel() + " (" + mainCurrCode + ")");
                params.put("detail_igst", "IGST (" + mainCurrCode + ")");
                params.put("detail_cess", "CESS (" + mainCurrCode + ")");

                // The foreign-currency values divide the already rounded main-currency amounts.
                // Example: 1000 at rate 83 with 2 decimals gives 12.05.
                amountDue = amountDue.divide(exchangeRate, totalPrecision, RoundingMode.HALF_UP);
                totalAllLocal = totalAll.setScale(totalPrecision, RoundingMode.HALF_UP).divide(exchangeRate, totalPrecision, RoundingMode.HALF_UP);
                totalDocumentTitle = "Total Amount (" + mainCurrCode + ")";

                params.put("title_txt_amount_due", "Amount Due (" + exchangeCurrency.getCurrencySymbol() + ")");
                amountDueStr = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfTotal.format(amountDue));
                t = isPaid ? amountDueStr : SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfTotal.format(totalAllLocal));

                params.put("title_currency_amount_due", t);
                params.put("detail_currency_amount", "AMOUNT (" + exchangeCurrency.getCurrencySymbol() + ")");
            }
        } else {
            // With no total the amount due prints as zero, in the precision the total would have
            // used.
            params.put("title_amount_due", totalWithoutDecimals ? "0" : "0.00");
        }

        if (hideAmount) {
            // Null rather than an empty string, so the report's null checks hide the amount-due
            // fields completely.
            params.put("title_amount_due", null);
            params.put("showAmountDue", false);
            params.put("title_txt_amount_due", null);
        } else {
            params.put("showAmountDue", true);
        }

        params.put("title_txt_document_date", "Date");
        if (issueDate != null) {
            String d = flag.isDocsDateFromat()
                    ? Common.monthDayYearFormat.format(issueDate)
                    : Common.longDateFormat.format(issueDate);
            params.put("title_document_date", d);
        } else {
            params.put("title_document_date", "");
        }

        if (poDate != null) {
            String d = flag.isDocsDateFromat()
                    ? Common.monthDayYearFormat.format(poDate)
                    : Common.longDateFormat.format(poDate);
            params.put("title_txt_po_date", "P.O. Date");
            params.put("title_po_date", d);
        } else {
            params.put("title_txt_po_date", "");
            params.put("title_po_date", "");
        }

        if (dueDate != null) {
            params.put("title_txt_due_date", "Due Date");
            String d = flag.isDocsDateFromat()
                    ? Common.monthDayYearFormat.format(dueDate)
                    : Common.longDateFormat.format(dueDate);
            params.put("title_due_date", d);
        } else {
            params.put("title_txt_due_date", "");
            params.put("title_due_date", "");
        }

        if (poNumber != null && !poNumber.isEmpty()) {
            poLabel = poLabel != null ? poLabel.replaceAll("&", "&amp;") : poLabel;
            params.put("title_txt_po_number", poLabel);
            StringBuilder pon = new StringBuilder();
            // A P.O. number longer than 40 characters gets a space after its 10th character, which
            // gives the report a place to wrap it.
            if (poNumber.length() > 40) {
                pon.append(poNumber.substring(0, 10)).append(" ").append(poNumber.substring(10));
            } else {
                pon.append(poNumber);
            }
            params.put("title_po_number", pon.toString().replaceAll("&", "&amp;"));
        } else {
            params.put("title_txt_po_number", "");
            params.put("title_po_number", "");
        }

        if (companyDetails != null) {

            String logoLocal = getLogo();
            // "smart_edit_mode" is a marker, not a file name. It clears the logo field of the
            // entity so it is never stored or printed as a logo.
            if (logoLocal != null && logoLocal.equals("smart_edit_mode")) {
                logo = "";
            }

            // Only unsaved invoices (id <= 0) without their own logo take the company logo. Saved
            // invoices keep whatever logo they were stored with.
            if (getId() <= 0 && (getLogo() == null || getLogo().isEmpty())) {
                logoLocal = (logoLocal != null && logoLocal.equals("smart_edit_mode")) ? "" : companyDetails.getLogo();
            }

            // This assignment changes the entity's logo field as a side effect of building the
            // report.
            logo = logoLocal;

            // A logo is passed on only if the file exists under logosPath; a missing file prints
            // no logo instead of failing the fill.
            if (logoLocal != null && !logoLocal.isEmpty() && (new File(Common.logosPath + logoLocal).isFile())) {
                params.put("title_logo", Common.logosPath + logoLocal);
            } else {
                params.put("title_logo", "");
            }

            String sign = companyDetails.getSignaturePicture();
            if (sign != null && !sign.isEmpty() && (new File(Common.logosPath + sign).isFile())) {
                params.put("bottom_signature_picture", Common.logosPath + sign);
            } else {
                params.put("bottom_signature_picture", "");
            }

            StringBuilder zipSb = new StringBuilder();
            if (companyDetails.getZip() != null && !companyDetails.getZip().isEmpty()) {
                zipSb.append(", ");
                // Canada and the United Kingdom label postcodes "Postal Code" whatever the flag
                // says. Elsewhere the flag chooses between "PIN Code" and "Zip".
                if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
                    zipSb.append("Postal Code ");
                } else if (getFlag().isPinCode()) {
                    zipSb.append("PIN Code ");
                } else {
                    zipSb.append("Zip ");
                }
                zipSb.append(companyDetails.getZip());

            } else {
                zipSb.append("");
            }
            String zip = zipSb.toString();
            String address = "";

            if (companyDetails.getAddress() != null && !companyDetails.getAddress().isEmpty()) {
                address = companyDetails.getAddress();
            }

            params.put("title_provider_company_name", companyDetails.getName().replace("&", "&amp;"));
            params.put("title_provider_address", address.replace("&", "&amp;"));
            if (companyDetails.getTelephone() != null) {
                params.put("title_provider_phone", companyDetails.getTelephone());
            } else {
                params.put("title_provider_phone", "");
            }
            params.put("title_provider_fax", "");
            if (companyDetails.getEmail() != null) {
                params.put("title_provider_email", companyDetails.getEmail());
            } else {
                params.put("title_provider_email", "");
            }
            params.put("title_provider_web", companyDetails.getWebsite());
            StateEntity state = companyDetails.getState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s += ", " + state.getState();
                }

                // The location line reads "City, State (code - tin), Zip X, Country". The brackets
                // appear only when a state code or TIN is present.
                if (((state.getStateCode() != null && !"".equals(state.getStateCode().trim()))
                        || (state.getTin() != null && !"".equals(state.getTin().trim())))) {
                    s += " (";
                    boolean stateCode = false;
                    if (state.getStateCode() != null && !"".equals(state.getStateCode().trim())) {
                        s += state.getStateCode();
                        stateCode = true;
                    }
                    if (state.getTin() != null && !"".equals(state.getTin().trim())) {
                        if (stateCode) {
                            s += " - ";
                        }
                        s += state.getTin();
                    }
                    s += ")";
                }

                // When city, state and code are all empty, the ", " before the zip is removed so
                // the line does not start with a comma.
                if (s.isEmpty()) {
                    zip = zip.replace(", ", "");
                }
                s += zip;

                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s += ", " + state.getCountry();
                }

                params.put("title_provider_location", s.replace("&", "&amp;"));
            }
            //Provider Details
            String details = "";
            String details2 = "";
            if (companyDetails.getPan() != null && !companyDetails.getPan().isEmpty()) {
                details2 = "PAN: " + companyDetails.getPan();
            }
            if (companyDetails.getDetails() != null && !companyDetails.getDetails().isEmpty()) {
                details = companyDetails.getDetails().trim();

                if (!details2.isEmpty()) {
                    // details2 escapes "&" here, but details is escaped once at the end. The two
                    // strings must not be escaped twice.
                    details2 += "\n" + companyDetails.getDetails().trim().replace("&", "&amp;");
                } else {
                    details2 = companyDetails.getDetails().trim().replace("&", "&amp;");
                }
            }
            params.put("title_provider_additional_details2", details2);

            //Tax ID Label
            String taxIdLabel = "TIN";
            if (companyDetails.getTaxIdLabel() != null) {
                // getTaxIdLabel is used as an index into taxLabelOptions, and getTaxLabel further
                // down into taxIdLabelOptions. An index outside those arrays throws.
                taxIdLabel = CompanyDetails.taxLabelOptions[companyDetails.getTaxIdLabel()];
            }

            //Provider Tax ID
            if (companyDetails.getTin() != null && !companyDetails.getTin().isEmpty()) {
                details += !details.isEmpty() ? "\n" + taxIdLabel : taxIdLabel;
                details += ": " + companyDetails.getTin();
            }
            
            
            if (companyDetails.getGstin() != null && !companyDetails.getGstin().isEmpty()) {
                details += !details.isEmpty() ? "\nGSTIN: " : "GSTIN: ";
                details += companyDetails.getGstin();
                params.put("title_provider_gstin", companyDetails.getGstin());
            } else {
                params.put("title_provider_gstin", "");
            }

            //Tax Label
            String taxLabel = "Service Tax No";
            if (companyDetails.getTaxLabel() != null) {
                taxLabel = CompanyDetails.taxIdLabelOptions[companyDetails.getTaxLabel()];
            }

            //Provider Service Tax No
            if (companyDetails.getStn() != null && !companyDetails.getStn().isEmpty()) {
                details += !details.isEmpty() ? "\n" + taxLabel + ": " : taxLabel + ": ";
                details += companyDetails.getStn();
            }

            if(companyDetails.getService() != null && companyDetails.getService().getId() != 1){
                // "{service_category}" is a placeholder in the details text. It goes with
                // title_provider_service_category, and is added for every service category except
                // id 1.
                details += "{service_category}";
                params.put("title_provider_service_category", "Service Category: " +  companyDetails.getService().getServiceCategory());
            }
            //Permanent account number - PAN
            if (companyDetails.getPan() != null && !companyDetails.getPan().isEmpty()) {
                details += !details.isEmpty() ? "\nPAN: " : "PAN: ";
                details += companyDetails.getPan();
            }
            params.put("title_provider_additional_details", details.replace("&", "&amp;"));
            //Provider GSTIN
            if (companyDetails.getGstin() != null) {
                params.put("title_provider_additional_gstin", companyDetails.getGstin());
            } else {
                params.put("title_provider_additional_gstin", "");
            }

        } else {
            params.put("bottom_signature_picture", "");
            params.put("title_logo", "");
            params.put("title_provider_company_name", "");
            params.put("title_provider_address", "");
            params.put("title_provider_location", "");
            params.put("title_provider_phone", "");
            params.put("title_provider_fax", "");
            params.put("title_provider_web", "");
            params.put("title_provider_email", "");
            params.put("title_provider_additional_gstin", "");
        }

        params.put("title_billing_title", "Bill to:");
        if (clientName != null) {
            //Client name
            params.put("title_billing_company_name", clientName.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_company_name", "");
        }

        if (flag.isShowContactName() && clientContact != null) {
            //Client contact name
            params.put("title_billing_contact_name", clientContact.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_contact_name", "");
        }

        StringBuilder zipSb = new StringBuilder();
        if (clientBillingZip != null && !clientBillingZip.isEmpty()) {
            zipSb.append(", ");
            if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
                zipSb.append("Postal Code ");
            } else if (getFlag().isPinCode()) {
                zipSb.append("PIN Code ");
            } else {
                zipSb.append("Zip ");
            }
            zipSb.append(clientBillingZip);

        } else {
            zipSb.append("");
        }
        String zipB = zipSb.toString();

        if (clientBillingAddress != null && !clientBillingAddress.isEmpty()) {
            //Client Address
            String shipAddress = clientBillingAddress.trim();
            // Addresses are passed through Utils.wrapLines with 8 before printing.
            shipAddress = Utils.wrapLines(shipAddress, 8);
            params.put("title_billing_address", shipAddress.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_address", "");
        }

        if (clientTelephone != null) {
            //Client phone
            params.put("title_billing_phone", clientTelephone.trim());
        } else {
            params.put("title_billing_phone", "");
        }

        if (clientEmail != null) {
            //Client email
            params.put("title_billing_email", clientEmail);
        } else {
            params.put("title_billing_email", "");
        }

        //Client fax
        params.put("title_billing_fax", "");

        //Client web
        params.put("title_billing_web", "");

        //Client location
        params.put("title_billing_location", "");

        params.put("title_billing_pan", "");

        /**
         * the invoice still prints when the client is missing
         */
        if (client != null) {
            StateEntity state = getClientBillingState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s += ", " + state.getState();
                }
                if (((state.getStateCode() != null && !"".equals(state.getStateCode().trim()))
                        || (state.getTin() != null && !"".equals(state.getTin().trim())))) {
                    s += " (";
                    boolean stateCode = false;
                    if (state.getStateCode() != null && !"".equals(state.getStateCode().trim())) {
                        s += state.getStateCode();
                        stateCode = true;
                    }
                    if (state.getTin() != null && !"".equals(state.getTin().trim())) {
                        if (stateCode) {
                            s += " - ";
                        }
                        s += state.getTin();
                    }
                    s += ")";
                }

                if (s.isEmpty()) {
                    zipB = zipB.replace(", ", "");
                }
                s += zipB;

                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s += ", " + state.getCountry();
                }

                params.put("title_billing_location", s.replace("&", "&amp;"));
            }

            /**
             * client details
             */
            String clientDetails = "";
            StringBuilder sp = new StringBuilder();
            // SEZ clients get "Supplies made to SEZ" in place of "Place of Supply". For both, the
            // state code is preferred, then the state name, with the TIN in brackets after either.
            if (supplyState != null && !client.isSez()) {
                sp.append("Place of Supply: ");

                // "Outside India" is printed as it is; no code or TIN is added.
                if (!"Outside India".equals(supplyState.getState())) {
                    boolean stateProvided = false;
                    if (supplyState.getStateCode() != null) {
                        sp.append(supplyState.getStateCode());
                        stateProvided = true;
                    } else if (supplyState.getState() != null) {
                        sp.append(supplyState.getState());
                        stateProvided = true;
                    }

                    if (stateProvided && supplyState.getTin() != null) {
                        sp.append(" (");
                        sp.append(supplyState.getTin());
                        sp.append(")");
                    } else if (supplyState.getTin() != null) {
                        sp.append(supplyState.getTin());
                    }
                } else {
                    sp.append("Outside India");
                }
            } else if (client.isSez()) {
                sp.append("Supplies made to SEZ");

                if (supplyState != null && !"Outside India".equals(supplyState.getState())) {
                    sp.append(": ");

                    boolean stateProvided = false;
                    if (supplyState.getStateCode() != null) {
                        sp.append(supplyState.getStateCode());
                        stateProvided = true;
                    } else if (supplyState.getState() != null) {
                        sp.append(supplyState.getState());
                        stateProvided = true;
                    }

                    if (stateProvided && supplyState.getTin() != null) {
                        sp.append(" (");
                        sp.append(supplyState.getTin());
                        sp.append(")");
                    } else if (supplyState.getTin() != null) {
                        sp.append(supplyState.getTin());
                    }
                }
            }

            clientDetails = sp.toString();
            params.put("title_billing_supply_place", clientDetails);

            if (client.getDetailsPublic() != null && !client.getDetailsPublic().isEmpty()) {
                clientDetails += clientDetails.isEmpty() ? client.getDetailsPublic() : ("\n" + client.getDetailsPublic());
            }

            StringBuilder sb = new StringBuilder();

            boolean vatExists = false;
            if (client.getVatNumber() != null && !client.getVatNumber().isEmpty()) {
                vatExists = true;
                sb.append("VAT no ");
                sb.append(client.getVatNumber());
            }

            boolean panExists = false;
            if (client.getPan() != null && !client.getPan().isEmpty()) {
                if (vatExists) {
                    sb.append(", ");
                }
                sb.append("PAN no ");
                sb.append(client.getPan());
                panExists = true;
                //Client pan
                params.put("title_billing_pan", "PAN no " + client.getPan());
            }

            boolean tinExists = false;
            if (client.getTin() != null && !client.getTin().isEmpty()) {
                if (vatExists || panExists) {
                    sb.append(", ");
                }
                sb.append("TIN: ");
                sb.append(client.getTin());
                tinExists = true;
            }

            if (client.getGstin() != null && !client.getGstin().isEmpty()) {
                if (vatExists || panExists || tinExists) {
                    sb.append(", ");
                }
                sb.append("GSTIN: ");
                sb.append(client.getGstin());
                params.put("title_billing_gstin", client.getGstin());
            } else {
                params.put("title_billing_gstin", "");
            }

            boolean exchangeCountryProvided = false;
            boolean exchangeCurrencyProvided = false;

            if (exchangeCountry != null && !"".equals(exchangeCountry)) {
                if (!sb.toString().isEmpty()) {
                    sb.append("\n");
                }
                exchangeCountryProvided = true;
                sb.append("Country of Supply: ").append(exchangeCountry);
            }

            if (exchangeCurrency != null) {
                if (!sb.toString().isEmpty()) {
                    sb.append("\n");
                }
                exchangeCurrencyProvided = true;
                // Currency and rate are wrapped in <b> tags, which the styled report field renders
                // as bold.
                sb.append("Currency: <b>").append(exchangeCurrency.getCurrencySymbol()).append("</b>");
            }

            // The conversion rate goes on the same line as country or currency, or on its own line
            // after other details.
            if (exchangeRate != null) {
                if (exchangeCountryProvided || exchangeCurrencyProvided) {
                    sb.append(", ");
                } else if (!sb.toString().isEmpty()) {
                    sb.append("\n");
                }

                sb.append("Conv. Rate: <b>").append(exchangeRate.toString()).append("</b>");
            }

            if (!sb.toString().isEmpty()) {
                clientDetails += (!clientDetails.isEmpty() ? "\n" : "") + sb.toString();
            }

            params.put("title_client_additional_details", clientDetails.replace("&", "&amp;"));
        }//Shipping Company

        // The shipping name is the invoice's shipping name, then the client's shipping name, then
        // the billing name. A blank value counts as not set.
        String shippingClientName = (clientShippingName != null && !clientShippingName.trim().isEmpty())
                ? clientShippingName
                : (client != null && client.getShippingName() != null && !client.getShippingName().trim().isEmpty()
                ? client.getShippingName() : clientName);

        if (shippingClientName != null) {
            //Client name
            params.put("title_shipping_company_name", shippingClientName.trim().replace("&", "&amp;"));
        } else {
            params.put("title_shipping_company_name", "");
        }

        if (flag.isShowContactName() && clientContact != null) {
            //Client contact name
            params.put("title_shipping_contact_name", clientContact.trim().replace("&", "&amp;"));
        } else {
            params.put("title_shipping_contact_name", "");
        }

        zipSb = new StringBuilder();
        if (clientShippingZip != null && !clientShippingZip.isEmpty()) {
            zipSb.append(", ");
            if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
                zipSb.append("Postal Code ");
            } else if (getFlag().isPinCode()) {
                zipSb.append("PIN Code ");
            } else {
                zipSb.append("Zip ");
            }
            zipSb.append(clientShippingZip);

        } else {
            zipSb.append("");
        }
        String zipS = zipSb.toString();

        if (clientShippingAddress != null && !clientShippingAddress.isEmpty()) {
            //Client Address
            String shipAddress = clientShippingAddress.trim();
            shipAddress = Utils.wrapLines(shipAddress, 8);
            params.put("title_shipping_address", shipAddress.trim().replace("&", "&amp;"));
        } else {
            params.put("title_shipping_address", "");
        }

        if (clientTelephone != null) {
            //Client phone
            params.put("title_shipping_phone", clientTelephone.trim());
        } else {
            params.put("title_shipping_phone", "");
        }

        //Client fax
        params.put("title_shipping_fax", "");

        //Client web
        params.put("title_shipping_web", "");

        //Client location
        params.put("title_shipping_location", "");

        //Client email
        params.put("title_shipping_email", clientEmail);

        /**
         * the invoice still prints when the client is missing
         */
        if (client != null) {
            StateEntity state = getClientShippingState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s += ", " + state.getState();
                }
                if (((state.getStateCode() != null && !"".equals(state.getStateCode().trim()))
                        || (state.getTin() != null && !"".equals(state.getTin().trim())))) {
                    s += " (";
                    boolean stateCode = false;
                    if (state.getStateCode() != null && !"".equals(state.getStateCode().trim())) {
                        s += state.getStateCode();
                        stateCode = true;
                    }
                    if (state.getTin() != null && !"".equals(state.getTin().trim())) {
                        if (stateCode) {
                            s += " - ";
                        }
                        s += state.getTin();
                    }
                    s += ")";
                }

                if (s.isEmpty()) {
                    zipS = zipS.replace(", ", "");
                }
                s += zipS;

                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s += ", " + state.getCountry();
                }

                params.put("title_shipping_location", s.replace("&", "&amp;"));
            }
        }

        /**
         * choose the right set of icons for current template
         */
        String iColor = "./images/icons/" + getColorText();

        params.put("icon_address", iColor + "-1.png");
        params.put("icon_web", iColor + "-2.png");
        params.put("icon_email", iColor + "-3.png");
        params.put("icon_phone", iColor + "-4.png");
        params.put("icon_mail", iColor + "-5.png");
        params.put("icon_details", iColor + "-6.png");
        params.put("icon_contact", iColor + "-7.png");

        if( "true".equals(Common.config.getValue("gst_activated")) && gstType != null ) {
            if(flag.isShowTotalBeforeTax()) {
                params.put("bottom_txt_subtotal", "Total before tax");
            } else {
                params.put("bottom_txt_subtotal", "");
            }
        } else {
            params.put("bottom_txt_subtotal", "Subtotal");
        }

        //Text Color
        params.put("color_txt", getColorText());

        if (flag.getClientNoteLabel() != null && !"".equals(flag.getClientNoteLabel())) {
            params.put("bottom_notes_label", flag.getClientNoteLabel());
        } else {
            params.put("bottom_notes_label", "NOTE");
        }

        if (invoiceNotes != null) {
            params.put("bottom_notes", invoiceNotes);
        } else {
            params.put("bottom_notes", "");
        }

        String bottomCondition = "";

        if ("Export under Bond/LUT".equals(exchangeExportType)) {
            bottomCondition = "SUPPLY MEANT FOR EXPORT UNDER BOND OR LETTER OF UNDERTAKING WITHOUT PAYMENT OF INTEGRATED TAX";
            // Exports under bond/LUT always hide the GST taxes, whatever was decided earlier.
            params.put("hide_gst_taxes", true);
        } else if ("Export with IGST".equals(exchangeExportType)) {
            bottomCondition = "SUPPLY MEANT FOR EXPORT ON PAYMENT OF INTEGRATED TAX";
        } else if ("SEZ with IGST".equals(exchangeExportType)) {
            bottomCondition = "SUPPLY TO SEZ UNIT OR SEZ DEVELOPER FOR AUTHORISED OPERATIONS ON PAYMENT OF INTEGRATED TAX";
        }

        params.put("bottom_conditions", bottomCondition);

        params.put("bottom_txt_total_document", totalDocumentTitle);
        if (totalNoTax != null) {
            if( "true".equals(Common.config.getValue("gst_activated")) && gstType != null ) {
                if(flag.isShowTotalBeforeTax()){
                    params.put("bottom_subtotal", SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(totalNoTax.setScale(generalPrecision, RoundingMode.HALF_UP))));
                } else {
                    params.put("bottom_subtotal", "");
                }
            } else {
                params.put("bottom_subtotal", SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(totalNoTax.setScale(generalPrecision, RoundingMode.HALF_UP))));
            }
        } else {
            params.put("bottom_subtotal", "");
        }

        /**
         * the taxes map is a LinkedHashMap so the lines print in insertion order
         */
        BigDecimal exciseTotal = BigDecimal.ZERO;
        BigDecimal exciseCessTotal = BigDecimal.ZERO;

        if (totalTax != null) {
            BigDecimal dp = BigDecimal.ZERO;

            LinkedHashMap<String, BigDecimal> taxes = new LinkedHashMap<>();
            Set<String> taxKeys = new HashSet<>();

            BigDecimal discountAmountTotal = BigDecimal.ZERO;
            BigDecimal discountAmount = BigDecimal.ZERO;
            BigDecimal excisePercentage = BigDecimal.ZERO;
            BigDecimal exciseCessPrecentage = BigDecimal.ZERO;

            // Excise invoices take the duty from exciseDuty, or when it is null from the average
            // worked out over the products.
            if (getType().equals("e")) {
                if (exciseDuty == null) {
                    if (invoiceProducts != null) {
                        excisePercentage = calculateExciseFromEntities(invoiceProducts);
                    } else {
                        excisePercentage = calculateExcise(legacyProducts);
                    }
                } else {
                    excisePercentage = new BigDecimal(exciseDuty);
                }

                if (exciseCess != null) {
                    exciseCessPrecentage = new BigDecimal(exciseCess);
                }
            }

            /**
             * enhance taxes hashmap with the discount value if applicable
             */
            taxes.put("Discount", BigDecimal.ZERO);
            String totalAfterDiscount = "Total After Discount";
            
            String taxSourceLabel = null;
            boolean tds = false;

            if( "true".equals(Common.config.getValue("gst_activated")) && gstType != null ) {
                taxes.put(totalAfterDiscount, BigDecimal.ZERO);
                if(reverseCharges) {
                    taxes.put("Tax Under Reverse Charge", BigDecimal.ZERO);
                } else {
                    taxes.put("Total Tax Amount", BigDecimal.ZERO);
                }
                taxes.put("Total Cess Amount", BigDecimal.ZERO);
                taxes.put("Kerala Flood Cess 1%", BigDecimal.ZERO);
                
                
                // tds is true only for tax source type 0. That line is later printed as a
                // deduction "(-)", other types as an addition.
                if(taxSourceEnabled && taxSource.compareTo(BigDecimal.ZERO) > 0){
                    tds = taxSourceType == 0;
                    taxSourceLabel = getTaxSourceLabel() + " (" + taxSource.stripTrailingZeros().toPlainString() + "%)" ;
                    taxes.put(taxSourceLabel, BigDecimal.ZERO);
                    
                }
            }
            if (type.equals("e")) {
                 taxes.put("Excise Duty (" + excisePercentage.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP).toPlainString() + "%)", BigDecimal.ZERO);
                 taxes.put("Cess (" + exciseCessPrecentage.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP).toPlainString() + "%)", BigDecimal.ZERO);
            }

            // compare is -1 before the first line, 1 while every measuring unit matches, and 0
            // once a unit differs. It stays 0 after that. The quantity total is shown only if all
            // units match.
            int compare = -1;
            BigDecimal qtyItems = BigDecimal.ZERO;
            String previousUom = null;

            BigDecimal cessGstTotal = BigDecimal.ZERO;
            BigDecimal keralaCessTotal = BigDecimal.ZERO;

            if (invoiceProducts != null) {
                for (InvoiceProductEntity invEntity : invoiceProducts) {

                    qtyItems = qtyItems.add(invEntity.getQuantity());
                    if (compare != 0) {
                        if (compare == -1) {
                            previousUom = invEntity.getMeasuringUnit();
                            compare = 1;
                        } else if (isSameText(previousUom, invEntity.getMeasuringUnit())) {
                            compare = 1;
                        } else {
                            compare = 0;
                        }
                    }

                    TaxEntity t = invEntity.getTax();

                    // Excise and excise cess are worked out on each line's value before tax.
                    // Example: 12.5% of 1000 gives 125.
                    BigDecimal exciseAmount = excisePercentage.divide(HUNDRED).multiply(invEntity.getTotalNoTax());
                    exciseTotal = exciseTotal.add(exciseAmount);
                    BigDecimal exciseCessAmount = exciseCessPrecentage.divide(HUNDRED).multiply(invEntity.getTotalNoTax());
                    exciseCessTotal = exciseCessTotal.add(exciseCessAmount);

                    // Total cess amount
                    if (showCess) {
                        if (invEntity.getCessPercentage() != null) {

                            BigDecimal cessAmount = invEntity.getCessPercentage().divide(HUNDRED).multiply(invEntity.getTotalNoTax());
                            cessGstTotal = cessGstTotal.add(cessAmount);
                        }
                        if (invEntity.getCessValue() != null) {
                            cessGstTotal = cessGstTotal.add(invEntity.getCessValue());
                        }
                    }
                    if (keralaCess) {
                        // The Kerala flood cess is 1% of each line's value before tax. Example:
                        // 1500 gives 15.
                        BigDecimal keralaCessValue = invEntity.getTotalNoTax().multiply(new BigDecimal(1)).divide(HUNDRED);
                        keralaCessTotal = keralaCessTotal.add(keralaCessValue);
                    }
                    // The document-wide discount percentage applies only to lines without their
                    // own inline discount. The amount is percent/100 times price times quantity.
                    if (discountAll != null && !invEntity.isUseInlineDiscount()) {
                        discountAmount = discountAll.divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                    } else {
                        discountAmount = invEntity.getDiscountPercentage().divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                    }
                    discountAmountTotal = discountAmountTotal.add(discountAmount);

                    // Lines with the default tax add nothing to the tax lines. They still count
                    // toward quantity, excise, cess and discount above.
                    if (t.getId() == Common.defaultTax.getId()) {
                        continue;
                    }

                    // The line value is raised by excise for the tax calculation only. It is
                    // lowered again at the end of the iteration, so an exception or a continue
                    // between the two would leave the entity changed.
                    invEntity.setTotalNoTax(invEntity.getTotalNoTax().add(exciseAmount).add(exciseCessAmount));
                    if (t.getType().equals("composed")) {

                        try {
                            // dp is always zero here, so value equals the line total before tax.
                            BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(HUNDRED).multiply(invEntity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;

                            List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(), t.getId());

                            taxValue = value;
                            for (TaxEntity taxEntity : combined) {
                                BigDecimal calculatedTax = Tax.computeTaxValue(taxValue, taxEntity.getTaxPercentage());

                                // Composed taxes walk their components in order. With explicit
                                // order, each component's tax is taken off the running base. With
                                // taxOnTaxableValue, each component also taxes the previous
                                // components. Otherwise every component is computed on the
                                // original base.
                                if (t.isExplicitOrder()) {
                                    BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                    taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                    taxValue = auxValue;
                                } else {
                                    if (t.isTaxOnTaxableValue()) {
                                        BigDecimal auxValue = taxValue.add(calculatedTax);
                                        taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                        taxValue = auxValue;
                                    } else {
                                        BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                        taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                    }
                                }

                                // Tax lines are keyed by "Name (percent%)", so the same tax on
                                // several products adds up into one line.
                                BigDecimal val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                                BigDecimal taxToAdd = taxEntity.getTaxValue();
                                if (val == null) {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                                } else {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                                }
                                // taxKeys marks the per-tax lines so that under GST they can be
                                // folded into the single "Total Tax Amount" line later.
                                taxKeys.add(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (t.getType().equals("normal")) {
                        BigDecimal val = taxes.get(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                        BigDecimal calculatedTax = BigDecimal.ZERO;
                        BigDecimal taxToAdd = BigDecimal.ZERO;

                        // When the split calculation is used, the rate is halved and rounded, and
                        // each half is worked out and rounded before doubling. Example: 18% on
                        // 101.11 gives 9% = 9.10, so 18.20, where rounding once would give 18.20
                        // as well but can differ by a paisa.
                        if ("true".equals(Common.config.getValue("gst_activated")) && gstType != null && flag.isSplitCalcCgst() && sameState && !flag.isInclusiveTax()) {
                            BigDecimal percentCGst = t.getTaxPercentage().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            BigDecimal valueCGst = invEntity.getTotalNoTax().multiply(percentCGst).divide(HUNDRED, 2, RoundingMode.HALF_UP);
                            taxToAdd = valueCGst.add(valueCGst);
                        } else {
                            calculatedTax = Tax.computeTaxValue(invEntity.getTotalNoTax(), t.getTaxPercentage());
                            taxToAdd = calculatedTax.subtract(dp.divide(HUNDRED).multiply(calculatedTax));
                            // In every other GST case the line tax is rounded to 2 places, so the
                            // lines add up in rounded amounts.
                            if( "true".equals(Common.config.getValue("gst_activated")) && gstType != null && (!flag.isSplitCalcCgst() || flag.isInclusiveTax())) {
                                taxToAdd = taxToAdd.setScale(2, RoundingMode.HALF_UP);
                            }
                        }

                        if (val == null) {
                            taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", taxToAdd);
                        } else {
                            taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", val.add(taxToAdd));
                        }
                        taxKeys.add(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                    } else {
                        try {
                            BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(HUNDRED).multiply(invEntity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;

                            List<TaxEntity> combined = Tax.loadComponentTaxes(Common.connection.getConnection(), t.getId());

                            // For other tax types, the first component is a percentage of the
                            // value. Each later component is a percentage of the running total of
                            // tax so far, which makes it a tax on tax.
                            taxValue = (value.multiply(combined.get(0).getTaxPercentage())).divide(HUNDRED);
                            combined.get(0).setTaxValue(taxValue);
                            TaxEntity taxEntity = combined.get(0);
                            BigDecimal val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                            BigDecimal taxToAdd = taxEntity.getTaxValue();
                            if (val == null) {
                                taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                            } else {
                                taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                            }
                            taxKeys.add(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");

                            BigDecimal tv;
                            for (int i = 1; i < combined.size(); i++) {
                                taxEntity = combined.get(i);
                                tv = (taxValue.multiply(taxEntity.getTaxPercentage())).divide(HUNDRED);
                                taxEntity.setTaxValue(tv);
                                taxValue = taxValue.add(tv);

                                val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                                taxToAdd =
                                        taxEntity.getTaxValue();
                                if (val == null) {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                                } else {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                                }

                                taxKeys.add(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // This restores the line value raised for the tax calculation.
                    invEntity.setTotalNoTax(invEntity.getTotalNoTax().subtract(exciseAmount).subtract(exciseCessAmount));
                }
            } else if (legacyProducts != null) {
                for (InvoiceProduct invEntity : legacyProducts) {
                    qtyItems = qtyItems.add(invEntity.getQuantity());
                    if (compare != 0) {
                        if (compare == -1) {
                            previousUom = invEntity.getMeasuringUnit();
                            compare = 1;
                        } else if (isSameText(previousUom, invEntity.getMeasuringUnit())) {
                            compare = 1;
                        } else {
                            compare = 0;
                        }
                    }

                    TaxEntity t = invEntity.getTax();

                    BigDecimal exciseAmount = excisePercentage.divide(HUNDRED).multiply(invEntity.getTotalNoTax());
                    exciseTotal = exciseTotal.add(exciseAmount);
                    BigDecimal exciseCessAmount = exciseCessPrecentage.divide(HUNDRED).multiply(invEntity.getTotalNoTax());
                    exciseCessTotal = exciseCessTotal.add(exciseCessAmount);

                    // Total cess amount
                    if (showCess) {
                        if (invEntity.getCessPercentage() != null) {
                            BigDecimal cessAmount = invEntity.getCessPercentage().divide(HUNDRED).multiply(invEntity.getTotalNoTax());
                            cessGstTotal = cessGstTotal.add(cessAmount);
                        }
                        if (invEntity.getCessValue() != null) {
                            cessGstTotal = cessGstTotal.add(invEntity.getCessValue());
                        }
                    }
                    if (keralaCess) {
                        BigDecimal keralaCessValue = invEntity.getTotalNoTax().multiply(new BigDecimal(1)).divide(HUNDRED);
                        keralaCessTotal = keralaCessTotal.add(keralaCessValue);
                    }
                    if (discountAll != null && !invEntity.isUseInlineDiscount()) {
                        discountAmount = discountAll.divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                    } else {
                        discountAmount = invEntity.getDiscountPercentage().divide(HUNDRED).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                    }
                    // Legacy lines are raised before the default-tax check, so a legacy line with
                    // the default tax skips the restore below and keeps the excise in its value.
                    invEntity.setTotalNoTax(invEntity.getTotalNoTax().add(exciseAmount).add(exciseCessAmount));
                    discountAmountTotal = discountAmountTotal.add(discountAmount);

                    if (t.getId() == Common.defaultTax.getId()) {
                        continue;
                    }
                    if (t.getType().equals("composed")) {

                        try {
                            BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(HUNDRED).multiply(invEntity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;

                            List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(), t.getId());

                            taxValue = value;
                            for (TaxEntity taxEntity : combined) {
                                BigDecimal calculatedTax = Tax.computeTaxValue(taxValue, taxEntity.getTaxPercentage());

                                if (t.isExplicitOrder()) {
                                    BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                    taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                    taxValue = auxValue;
                                } else {
                                    if (t.isTaxOnTaxableValue()) {
                                        BigDecimal auxValue = taxValue.add(calculatedTax);
                                        taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                        taxValue = auxValue;
                                    } else {
                                        BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                        taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                    }
                                }

                                BigDecimal val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                                BigDecimal taxToAdd = taxEntity.getTaxValue();
                                if (val == null) {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                                } else {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                                }

                                taxKeys.add(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (t.getType().equals("normal")) {
                        BigDecimal val = taxes.get(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                        BigDecimal calculatedTax = BigDecimal.ZERO;
                        BigDecimal taxToAdd = BigDecimal.ZERO;

                        if ("true".equals(Common.config.getValue("gst_activated")) && gstType != null && flag.isSplitCalcCgst() && sameState && !flag.isInclusiveTax()) {
                            // The legacy path rounds the half rate within the divide, to the same
                            // 2 places as the entity path.
                            BigDecimal percentCGst = t.getTaxPercentage().divide(TWO, 2, RoundingMode.HALF_UP);
                            BigDecimal valueCGst = invEntity.getTotalNoTax().multiply(percentCGst).divide(HUNDRED, 2, RoundingMode.HALF_UP);
                            taxToAdd = valueCGst.add(valueCGst);
                        } else {
                            calculatedTax = Tax.computeTaxValue(invEntity.getTotalNoTax(), t.getTaxPercentage());
                            taxToAdd = calculatedTax.subtract(dp.divide(HUNDRED).multiply(calculatedTax));
                            if( "true".equals(Common.config.getValue("gst_activated")) && gstType != null && (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) ) {
                                taxToAdd = taxToAdd.setScale(2, RoundingMode.HALF_UP);
                            }
                        }

                        if (val == null) {
                            taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", taxToAdd);
                        } else {
                            taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", val.add(taxToAdd));
                        }
                        taxKeys.add(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                    } else {
                        try {
                            BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(HUNDRED).multiply(invEntity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;

                            List<TaxEntity> combined = Tax.loadComponentTaxes(Common.connection.getConnection(), t.getId());

                            taxValue = (value.multiply(combined.get(0).getTaxPercentage())).divide(HUNDRED);
                            combined.get(0).setTaxValue(taxValue);
                            TaxEntity taxEntity = combined.get(0);
                            BigDecimal val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                            BigDecimal taxToAdd = taxEntity.getTaxValue();
                            if (val == null) {
                                taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                            } else {
                                taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                            }
                            taxKeys.add(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");

                            BigDecimal tv;
                            for (int i = 1; i < combined.size(); i++) {
                                taxEntity = combined.get(i);
                                tv = (taxValue.multiply(taxEntity.getTaxPercentage())).divide(HUNDRED);
                                taxEntity.setTaxValue(tv);
                                taxValue = taxValue.add(tv);

                                val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                                taxToAdd = taxEntity.getTaxValue();
                                if (val == null) {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                                } else {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                                }

                                taxKeys.add(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    invEntity.setTotalNoTax(invEntity.getTotalNoTax().subtract(exciseAmount).subtract(exciseCessAmount));
                }
            }

            // A stored total quantity takes precedence and always shows, with its unit on a second
            // line. Otherwise the summed quantity shows only when every line uses the same unit.
            if (totalQuantity != null && totalQuantity.compareTo(BigDecimal.ZERO) > 0) {
                String totalUom = (totalMeasuringUnit == null || "".equals(totalMeasuringUnit.trim())) ? ""
                        : "\n" + totalMeasuringUnit.trim();
                params.put("total_qty", totalQuantity.setScale(2, RoundingMode.HALF_UP).toString() + totalUom);
                params.put("show_qty_total", true);
            } else {
                params.put("total_qty", qtyItems.toString());
                params.put("show_qty_total", compare == 1);
            }

            BigDecimal totalWith = totalTax;

            // A zero discount removes the discount lines and keeps them out of the totals.
            if (discountAmountTotal.compareTo(BigDecimal.ZERO) != 0) {
                taxes.put("Discount", discountAmountTotal.setScale(getFlag().getDecimals(), BigDecimal.ROUND_HALF_UP));
                totalWith = totalWith.subtract(discountAmountTotal);
                if( "true".equals(Common.config.getValue("gst_activated")) && gstType != null ) {
                    // Total After Discount is recomputed from totalNoTax, not from the line sums,
                    // and is rounded to 2 places.
                    taxes.put(totalAfterDiscount, totalNoTax.subtract(discountAmountTotal).setScale(2, RoundingMode.HALF_UP));
                }
            } else {
                taxes.remove("Discount");
                taxes.remove(totalAfterDiscount);
            }

            params.put("total_before_tax", totalNoTax.subtract(discountAmountTotal).setScale(2, RoundingMode.HALF_UP).toString());

            /**
             * put shipping expenses either in a separate line or in the taxes
             * list (to add to the final sum) if there is a valid price
             * associated with the shipping
             */
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            BigDecimal shipTotalAmount = BigDecimal.ZERO;
            BigDecimal shipPrice = BigDecimal.ZERO;

            // Under GST, shipping gets its own row with rate, tax split and amount. Without GST,
            // the shipping price only becomes a line in the taxes list.
            if (showShipping) {
                String shippingLabel = getFlag().getShippingLabel();

                if (getFlag().getShippingPrice() != null) {
                    shipPrice = getFlag().getShippingPrice();
                }

                if( "true".equals(Common.config.getValue("gst_activated")) && gstType != null ) {
                    params.put("show_shipping_row", true);
                    params.put("shipping_row_label", shippingLabel);
                    params.put("shipping_row_price", shipPrice.setScale(2, RoundingMode.HALF_UP).toString());

                    StringBuilder rateSb = new StringBuilder();

                    BigDecimal shipTaxPercent = BigDecimal.ZERO;
                    // Exports under bond/LUT show no rate text on the shipping row, and the
                    // shipping tax stays zero.
                    if (!"Export under Bond/LUT".equals(exchangeExportType)) {
                        rateSb.append("@");
                        if (shippingTax != null) {
                            shipTaxPercent = shippingTax.getTaxPercentage();
                            if (shipTaxPercent.setScale(2, RoundingMode.HALF_UP).compareTo(new BigDecimal("0.1")) != 0) {
                                rateSb.append(shipTaxPercent.setScale(0, RoundingMode.HALF_UP).toString());
                            } else {
                                rateSb.append(shipTaxPercent.toString());
                            }

                            if (flag.isInclusiveTax()) {
                                // With inclusive tax the price is treated as gross. Example: 118
                                // at 18% gives 100.00 net and 18.00 tax.
                                BigDecimal valueExclusiveTax = shipPrice.multiply(HUNDRED).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                                shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);

                                shipPrice = valueExclusiveTax;
                                params.put("shipping_row_price", shipPrice.setScale(2, RoundingMode.HALF_UP).toString());
                            } else {
                                shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED);
                            }
                        } else {
                            rateSb.append("0");
                        }
                        rateSb.append("%");
                    }

                    params.put("ship_row_rate", rateSb.toString());

                    // The shipping tax is rounded here unless the split calculation is used
                    // without inclusive tax. In that case the two rounded halves make up the value
                    // just below.
                    if (!flag.isSplitCalcCgst() || flag.isInclusiveTax()) {
                        shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
                    }

                    BigDecimal valueCGst = BigDecimal.ZERO;
                    BigDecimal valueSGst = BigDecimal.ZERO;
                    BigDecimal valueIGst = BigDecimal.ZERO;

                    if (sameState) {
                        valueCGst = shipTaxValue.divide(TWO, 2, RoundingMode.HALF_UP);
                        valueSGst = shipTaxValue.divide(TWO, 2, RoundingMode.HALF_UP);

                        if (flag.isSplitCalcCgst() && !flag.isInclusiveTax()) {
                            shipTaxValue = valueCGst.add(valueSGst).setScale(2, RoundingMode.HALF_UP);
                        }

                        // The shipping tax is added to the GST totals worked out from the summary
                        // map, so cgst_total and the like include shipping.
                        cgstTotal = cgstTotal.add(valueCGst);
                        sgstTotal = sgstTotal.add(valueSGst);
                    } else {
                        valueIGst = shipTaxValue.setScale(2, RoundingMode.HALF_UP);

                        igstTotal = igstTotal.add(valueIGst);
                    }

                    params.put("shipping_row_cgst", valueCGst.toString());
                    params.put("shipping_row_sgst", valueSGst.toString());
                    params.put("shipping_row_igst", valueIGst.toString());

                    // Shipping tax is left out of the shipping amount under reverse charge and for
                    // exports with IGST.
                    shipTotalAmount = shipPrice.add(!reverseCharges && !"Export with IGST".equals(exchangeExportType) ? shipTaxValue : BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);

                    BigDecimal shipTotalAmountCurr = BigDecimal.ZERO;

                    if (multiCurrency) {
                        shipTotalAmountCurr = shipTotalAmount.divide(exchangeRate, 2, RoundingMode.HALF_UP);
                    }

                    params.put("shipping_row_amount_curr", shipTotalAmountCurr.toString());
                    params.put("shipping_row_amount", shipTotalAmount.toString());
                } else {
                    params.put("show_shipping_row", false);
                    taxes.put(shippingLabel, shipPrice);
                }
            } else {
                params.put("show_shipping_row", false);

            }

            params.put("cgst_total", cgstTotal.setScale(generalPrecision, RoundingMode.HALF_UP).toString());
            params.put("sgst_total", sgstTotal.setScale(generalPrecision, RoundingMode.HALF_UP).toString());
            params.put("igst_total", igstTotal.setScale(generalPrecision, RoundingMode.HALF_UP).toString());

            cessGstTotal = cessGstTotal.setScale(2, RoundingMode.HALF_UP);
            params.put("cess_total", cessGstTotal.toString());
            if (type.equals("e")) {
                taxes.put("Excise Duty (" + excisePercentage.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP).toPlainString() + "%)", exciseTotal.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP));
                totalWith = totalWith.add(exciseTotal);

                int compared = exciseCessTotal.compareTo(BigDecimal.ZERO);
                if (compared > 0) {
                    totalWith = totalWith.add(exciseCessTotal);
                    taxes.put("Cess (" + exciseCessPrecentage.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP).toPlainString() + "%)", exciseCessTotal.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP));
                } else {
                    taxes.remove("Cess (" + exciseCessPrecentage.setScale(generalPrecision, BigDecimal.ROUND_HALF_UP).toPlainString() + "%)");
                }
            }

            // Extra discount
            try {
                // The extra discount is applied to tax plus the value before tax. The negations
                // cancel, so a positive amount is stored. With no discount set, the failure is
                // caught and no line is added.
                BigDecimal discountValue = discount.divide(HUNDRED);
                discountValue = discountValue
                        .multiply(totalWith.add(totalNoTax))
                        .multiply(new BigDecimal(-1));
                taxes.put("Extra Discount (" + discount + "%)", discountValue.negate());
            } catch (Exception e) {
            }

            if( "true".equals(Common.config.getValue("gst_activated")) && gstType != null ) {
                // Under GST, the individual tax lines are replaced by one total starting from the
                // shipping tax. It is shown only when positive and the flag asks for totals, so a
                // false flag hides the taxes completely.
                BigDecimal ttax = shipTaxValue;
                for (String key : taxKeys) {
                    BigDecimal t = taxes.get(key);
                    ttax = ttax.add(t);
                    taxes.remove(key);
                }

                if (ttax.compareTo(BigDecimal.ZERO) > 0 && flag.isShowTotalTax()) {
                    if(reverseCharges) {
                        taxes.put("Tax Under Reverse Charge", ttax);
                    } else {
                        taxes.put("Total Tax Amount", ttax);
                    }
                } else {
                    if(reverseCharges) {
                        taxes.remove("Tax Under Reverse Charge");
                    } else {
                        taxes.remove("Total Tax Amount");
                    }
                }
                // Total cess amount
                if (cessGstTotal.compareTo(BigDecimal.ZERO) > 0 && flag.isShowTotalTax()) {
                    taxes.put("Total Cess Amount", cessGstTotal);
                } else {
                    taxes.remove("Total Cess Amount");
                }

                if (keralaCessTotal.compareTo(BigDecimal.ZERO) > 0 && flag.isShowTotalTax()) {
                    taxes.put("Kerala Flood Cess 1%", keralaCessTotal);
                } else {
                    taxes.remove("Kerala Flood Cess 1%");
                }
                
                if(taxSourceEnabled && taxSource.compareTo(BigDecimal.ZERO) > 0){
                    
                    // The TCS/TDS base is the value after discount, excluding shipping. Type 2
                    // also counts the goods tax. Example: 1000 base at 1% gives 10.00.
                    BigDecimal totalValueForCalcTaxSource = totalNoTax.subtract(discountAmountTotal).subtract(shipPrice);
                    
                    if(taxSourceType == 2){
                        totalValueForCalcTaxSource = totalValueForCalcTaxSource.add(totalTax).subtract(shipTaxValue);
                    }
                    BigDecimal taxSourceTotalValue = totalValueForCalcTaxSource.setScale(2, RoundingMode.HALF_UP).multiply(taxSource).divide(HUNDRED, generalPrecision, RoundingMode.HALF_UP);
                    taxes.put(taxSourceLabel, taxSourceTotalValue);
                } else {
                    taxes.remove(taxSourceLabel);
                }

                BigDecimal amountTotal = totalNoTax.subtract(discountAmountTotal);

                amountTotal = amountTotal.add(totalTax).setScale(generalPrecision, RoundingMode.HALF_UP);

                params.put("amount_total", amountTotal.toString());
            }

            BigDecimal creditNoteTotal = BigDecimal.ZERO;

            if (creditNotes != null) {
                for (CreditNoteEntity credit : creditNotes) {
                    // Only credit notes with status 0 or 4 that are not marked deleted are counted
                    // as credited.
                    if ((0 == credit.getStatus() || 4 == credit.getStatus())
                            && "n".equals(credit.getDeleted())) {
                        creditNoteTotal = creditNoteTotal.add(credit.getTotalAll());
                    }
                }
            }

            creditNoteTotal = creditNoteTotal.setScale(generalPrecision, RoundingMode.HALF_UP);

            if (creditNoteTotal.compareTo(BigDecimal.ZERO) > 0) {
                taxes.put("Credited", creditNoteTotal);
            }

            StringBuilder sbTaxes = new StringBuilder();
            StringBuilder sbValues = new StringBuilder();

            for (String key : taxes.keySet()) {
                // Keys containing "None" are skipped, so a tax named None never prints.
                if (key != null && !key.contains("None")) {
                    if (sbTaxes.length() > 0) {
                        sbTaxes.append("\n");
                    }
                    sbTaxes.append(key);

                    if (sbValues.length() > 0) {
                        sbValues.append("\n");
                    }

                    // Discounts, credits and TDS are printed as deductions with "(-)". All other
                    // lines print as positive amounts.
                    if (!key.equals("Discount") && !key.contains("Extra Discount") && !key.equals("Credited") && !(key.equals(taxSourceLabel) && tds)) {
                        String taxValue = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(taxes.get(key).setScale(generalPrecision, RoundingMode.HALF_UP)));
                        if(KNOWN_TAX_LABELS.contains(key) && flag.isShowTotalBeforeTax()) {
                           taxValue = "#cur_sym# " + taxValue;
                        }
                        sbValues.append(taxValue);
                    } else {
                        sbValues.append("(-) ").append(SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(taxes.get(key).setScale(generalPrecision, RoundingMode.HALF_UP))));

                    }
                }
            }

            if (totalWithoutDecimals) {
                // The rounding line shows the rounded total minus the exact total, after credits,
                // in the general precision. Example: 1234.56 gives 1235 − 1234.56 = 0.44, and
                // 1234.40 gives "(-) 0.40".
                BigDecimal totalRounded = totalAll.subtract(creditNoteTotal).setScale(totalPrecision, RoundingMode.HALF_UP);
                BigDecimal totalGeneral = totalAll.subtract(creditNoteTotal).setScale(generalPrecision, RoundingMode.HALF_UP);
                BigDecimal roundedOffValue = totalRounded.subtract(totalGeneral).setScale(generalPrecision, BigDecimal.ROUND_HALF_UP);
                String roundedOffString = "";

                if (BigDecimal.ZERO.compareTo(roundedOffValue) > 0) {
                    roundedOffString += "(-) ";
                    roundedOffValue = roundedOffValue.negate();
                }

                roundedOffString += SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(roundedOffValue));

                params.put("bottom_rounded_off_txt", "Rounded off");
                params.put("bottom_rounded_off", roundedOffString);
            } else {
                params.put("bottom_rounded_off_txt", null);
            }

            BigDecimal advance;

            // An advance held in memory is used only for a new invoice with nothing stored yet.
            // Otherwise the advances stored under the former id or the id are summed.
            if (formerId == 0 && id == 0 && payment != null && payment.isAdvance()) {
                advance = payment.getAmount().setScale(generalPrecision, RoundingMode.HALF_UP);
            } else {
                advance = InvoicePayment.sumAdvancePaid(connectionSource, (formerId != 0) ? formerId : id, generalPrecision);
            }

            if (advance.compareTo(BigDecimal.ZERO) > 0) {
                String advancePayment = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(advance));

                params.put("bottom_advance_payment_txt", "Advance Payment");
                params.put("bottom_advance_payment", "(-) " + advancePayment);
            } else {
                params.put("bottom_advance_payment_txt", null);
            }

            // totalPaid stays zero when totalAll is null, so the received line is then never
            // shown.
            if (flag.isShowNetReceived() && totalPaid.compareTo(BigDecimal.ZERO) > 0) {
                String amountReceived = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfGeneral.format(totalPaid));

                params.put("bottom_amount_received_txt", "Amount Received");
                params.put("bottom_amount_received", "(-) " + amountReceived);
            } else {
                params.put("bottom_amount_received_txt", null);
            }

            params.put("bottom_txt_total_tax", sbTaxes.toString());
            
            if( "true".equals(Common.config.getValue("gst_activated")) && gstType != null ) {
                // With no tax lines the subtotal row is dropped. Under GST it is kept if the flag
                // asks for the total before tax.
                if(sbTaxes.toString().isEmpty() && !flag.isShowTotalBeforeTax()) {
                    params.put("bottom_txt_subtotal", "");
                    params.put("bottom_subtotal", "");
                }
            } else {
                if(sbTaxes.toString().isEmpty()) {
                    params.put("bottom_txt_subtotal", "");
                    params.put("bottom_subtotal", "");
                }
            }
            
            params.put("bottom_tax", sbValues.toString());
        } else {
            params.put("bottom_tax", "");
        }

        if (totalAll != null) {
            BigDecimal amountTotal = totalAll.setScale(generalPrecision, RoundingMode.HALF_UP);

            String t = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfTotal.format(totalAll.setScale(totalPrecision, RoundingMode.HALF_UP)));
            params.put("bottom_total_document", t);

            // The amount in words uses at most 2 decimals, and 0 when totals are printed without
            // decimals.
            int wordPrecision = Math.min(totalPrecision, 2);

            if (multiCurrency) {
                params.put("second_currency_symbol", exchangeCurrency.getSymbol());
                params.put("second_currency", exchangeCurrency.getCurrencySymbol());

                // amount_total_currency is overwritten here with the foreign total. It was set in
                // rupees under GST earlier.
                BigDecimal amountTotalInCurrency = amountTotal.divide(exchangeRate, generalPrecision, RoundingMode.HALF_UP);

                params.put("amount_total_currency", amountTotalInCurrency.toString());

                BigDecimal totalInCurrency = totalAll.divide(exchangeRate, totalPrecision, RoundingMode.HALF_UP);
                String totalInCurrencyStr = SBStringUtils.formatIndianGrouping(getFlag().isIndianFormat(), nfTotal.format(totalInCurrency));
                
                params.put("bottom_currency_total_document", totalInCurrencyStr);

                String totalInWords2 = totalInCurrency.setScale(wordPrecision, RoundingMode.HALF_UP).toPlainString();

                params.put("bottom_string_currency_total_document", SBStringUtils.toCurrencyWords(getFlag().isIndianFormat(), totalInWords2, exchangeCurrency.getCurrencySymbol(), totalWithoutDecimals));
            } else {
                params.put("second_currency_symbol", null);
                params.put("second_currency", null);
                params.put("bottom_string_currency_total_document", null);
                params.put("bottom_currency_total_document", null);
            }

            if (totalInWords) {
                String total = totalAll.setScale(wordPrecision, RoundingMode.HALF_UP).toPlainString();
                params.put("bottom_string_total_document", SBStringUtils.toCurrencyWords(getFlag().isIndianFormat(), total, cd.getCurrency().getCurrencySymbol(), totalWithoutDecimals));
            } else {
                params.put("bottom_string_total_document", "");
            }
        } else {
            params.put("bottom_total_document", "");
            params.put("bottom_string_total_document", "");
        }

        // Under GST the subtotal, tax lines and rounding line are merged into one
        // newline-separated pair of label and value columns. The subtotal text is assumed to have
        // been set as a string by this point.
        if( "true".equals(Common.config.getValue("gst_activated")) && gstType != null ) {
            StringBuilder subTxt = new StringBuilder();
            StringBuilder sub = new StringBuilder();
            String subtotalTxt = (String) params.get("bottom_txt_subtotal");
            String subtotal = (String) params.get("bottom_subtotal");

            boolean subTotalProvided = false;

            if (!subtotalTxt.isEmpty()) {
                subTxt.append(subtotalTxt);
                sub.append(subtotal);
                subTotalProvided = true;
            }

            String totalTxt = (String) params.get("bottom_txt_total_tax");
            String total = (String) params.get("bottom_tax");

            boolean totalTaxProvided = false;

            if (!totalTxt.isEmpty()) {
                if (subTotalProvided) {
                    subTxt.append("\n");
                    sub.append("\n");
                }
                subTxt.append(totalTxt);
                sub.append(total);
                totalTaxProvided = true;
            }

            Object rofObjTxt = params.get("bottom_rounded_off_txt");
            Object rofObj = params.get("bottom_rounded_off");

            if (rofObjTxt != null && rofObj != null) {
                String roundOffTxt = (String) rofObjTxt;
                String roundOff = (String) rofObj;

                if (!roundOffTxt.isEmpty()) {
                    if (subTotalProvided || totalTaxProvided) {
                        subTxt.append("\n");
                        sub.append("\n");
                    }
                    subTxt.append(roundOffTxt);
                    sub.append(roundOff);
                }
            }

            params.put("bottom_txt_subtotal", subTxt.toString());
            params.put("bottom_subtotal", sub.toString());
        }

        String exAmount = "";
        if (type.equals("e")) {
            String total = exciseTotal.setScale(totalPrecision, RoundingMode.HALF_UP).toPlainString();
            exAmount = SBStringUtils.toCurrencyWords(getFlag().isIndianFormat(), total, cd.getCurrency().getCurrencySymbol(), false);
            exAmount = "Excise Duty: " + exAmount + (showSignature ? "\n\n" : "");
        }
        // Resetting the local variable after its last use has no effect on the output.
        exciseTotal = BigDecimal.ZERO;
        params.put("bottom_txt_signature", showSignature ? exAmount + "Authorized Signatory" : exAmount);

        params.put("pay_link", "");
        // Without a company currency the PayPal link defaults to USD. With replacePaypal set, the
        // payment e-mail value itself is used as the link.
        if (isPayOnline) {
            String currency = "USD";
            if (cd.getCurrency() != null) {
                currency = getCompanyDetails().getCurrency().getCurrencySymbol();
            }
            String link = "";
            if (!replacePaypal) {
                link = PayPalUtilities.buildCheckoutUrl(getPayEmail(), currency, getTotalAll(), capitalize(getDocumentTypeName()) + " " + getNumber());
            } else {
                link = getPayEmail();
            }
            params.put("pay_link", link);

            params.put("pay_text", replacePaypal ? "Pay Online Now" : "Pay Now with PayPal");
        }

        params.put("show_dn_amount_column", true);

        /**
         * Populate transport labels
         *
         * NOTE: Transport labels will be used in the report to show/hide "Shipment Details"
         * section. We also show this section for shipping method
         */
        if (transportUsed) {
            params.put("show_transport_labels", true);

            StringBuilder sbLong = new StringBuilder(); // The string that shows the list of all transport information labels {eg e-sugam no, LR no, delivery note number, vehicle number} in a single line
            boolean provided = false;

            if (esugam != null && !"".equals(esugam)) {
                String esugamLabelTxt = ESUGAM_LABELS[esugamLabel];

                params.put("transport_esugam_label", esugamLabelTxt + ": ");
                params.put("transport_esugam", esugam);
                sbLong.append(esugamLabelTxt).append(": ").append(esugam);
                provided = true;
            } else {
                params.put("transport_esugam", "");
            }

            if (lrNumber != null
                    && !"".equals(lrNumber)) {
                String lrLabelTxt = LR_LABELS[lrLabel];

                params.put("transport_lr_no", lrLabelTxt + ": " + lrNumber);
                if (provided) {
                    sbLong.append(", ");
                }
                sbLong.append(lrLabelTxt).append(": ").append(lrNumber);

                provided = true;
            } else {
                params.put("transport_lr_no", "");
            }

            if (deliveryNote != null
                    && !"".equals(deliveryNote)) {
                params.put("transport_delivery_note", deliveryNote);
                if (provided) {
                    sbLong.append(", ");
                }
                sbLong.append("Delivery Note: ").append(deliveryNote);
                provided = true;
            } else {
                params.put("transport_delivery_note", "");
            }

            if (vehicleNumber != null && !"".equals(vehicleNumber)) {
                params.put("transport_vehicle_no", vehicleNumber);
                if (provided) {
                    sbLong.append(", ");
                }
                sbLong.append("Vehicle No: ").append(vehicleNumber);
                provided = true;
            } else {
                params.put("transport_vehicle_no", "");
            }

            // Under GST, shipping method and transporter details are added to the long line and
            // also listed one per line in transport_ship_method. Without GST only the method is
            // passed.
            if( "true".equals(Common.config.getValue("gst_activated")) && gstType != null ) {
                StringBuilder sm = new StringBuilder();

                if (shippingMethod != null && !"".equals(shippingMethod)) {
                    if (provided) {
                        sbLong.append(", ");
                    }
                    sbLong.append("Ship. Method: ").append(shippingMethod);
                    sm.append("Ship. Method: ").append(shippingMethod).append("\n");
                    provided = true;
                }

                if (transporterName != null && !"".equals(transporterName)) {
                    if (provided) {
                        sbLong.append(", ");
                    }
                    sbLong.append("Transp. Name: ").append(transporterName);
                    sm.append("Transp. Name: ").append(transporterName).append("\n");
                    provided = true;
                }

                if (transporterId != null && !"".equals(transporterId)) {
                    if (provided) {
                        sbLong.append(", ");
                    }
                    sbLong.append("Transp. ID: ").append(transporterId);
                    sm.append("Transp. ID: ").append(transporterId).append("\n");
                    provided = true;
                }

                if (transporterGstin != null && !"".equals(transporterGstin)) {
                    if (provided) {
                        sbLong.append(", ");
                    }
                    sbLong.append("Transp. GSTIN No: ").append(transporterGstin);
                    sm.append("Transp. GSTIN No: ").append(transporterGstin);
                    provided = true;
                }

                params.put("transporter_labels_long", sbLong.toString());
                params.put("transport_ship_method", sm.toString());
            } else {
                if (shippingMethod != null && !"".equals(shippingMethod)) {
                    params.put("transport_ship_method", shippingMethod);
                    provided = true;
                } else {
                    params.put("transport_ship_method", "");
                }
            }

            params.put("transport_labels_provided", provided);
        } else {
            params.put("show_transport_labels", false);
            params.put("transport_labels_provided", false);
        }
        return params;
    }
}
