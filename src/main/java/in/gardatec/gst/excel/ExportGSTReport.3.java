package in.gardatec.gst.excel;

import in.gardatec.gst.Gstr1ReportRow;

import java.io.File;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivomex.Common;
import brivomex.Config;
import brivomex.Ziper;
import brivomex.beans.CreditNote;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.entities.CreditNoteEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.StateEntity;

/**
 * Builds the GSTR-1 return as seven CSV sheets (b2b, b2cl, b2cs, exp, hsn, cdnr, cdnur) and
 * delivers them as one zip archive.
 */
public class ExportGSTReport {

    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal THREE = new BigDecimal(3);
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    
    private static final String EXPORT_WITH_IGST = "Export with IGST";
        
    /**
     * One HSN summary line, summed over every invoice product that shares the same HSN code and
     * tax rate. All numeric fields start at zero so the merge branch can add to them without null
     * checks.
     */
    static class HsnReportRow {
        public String hsnCode;
        public String description;
        public String unit;        
        public BigDecimal quantity;
        public BigDecimal totalValue;
        public BigDecimal igstAmount;
        public BigDecimal taxableValue;
        public BigDecimal igst;
        public BigDecimal centralTax;
        public BigDecimal sgst;
        public BigDecimal cess;

        public HsnReportRow() {
            this.hsnCode = "";
            this.description = "";
            this.unit = "";
            this.quantity = BigDecimal.ZERO;
            this.totalValue = BigDecimal.ZERO;
            this.igstAmount = BigDecimal.ZERO;
            this.taxableValue = BigDecimal.ZERO;
            this.igst = BigDecimal.ZERO;
            this.centralTax = BigDecimal.ZERO;
            this.sgst = BigDecimal.ZERO;
            this.cess = BigDecimal.ZERO;
        }
    }
    
    /**
     * One B2CS summary line, summed over every small consumer invoice that shares the same place
     * of supply and rate. Amounts start at zero so later invoices can be added straight on.
     */
    static class B2csReportRow {
        public String type;
        public String placeOfSupply;
        public BigDecimal rate;
        public BigDecimal taxableValue;
        public BigDecimal cessAmount;
        public String ecomGstin;

        public B2csReportRow() {
            this.type = "";
            this.placeOfSupply = "";
            this.rate = BigDecimal.ZERO;
            this.taxableValue = BigDecimal.ZERO;
            this.cessAmount = BigDecimal.ZERO;
            this.ecomGstin = "";
        }

        @Override
        public String toString() {
            return "type=" + type +
                    "; suppplyPlace=" + placeOfSupply +
                    "; rate=" + rate.toString() +
                    "; taxableValue=" + taxableValue.toString() +
                    "; cessAmount=" + cessAmount.toString() +
                    "; ecomGstin=" + ecomGstin;
        }
    }

    // Writes the GSTR-1 CSV sheets into gstr1Temp and zips them into file.
    public static void exportGstr1Csv(String gstr1Temp, File file, List<InvoiceEntity> invoices, List<CreditNoteEntity> creditNotes) throws Exception {
        // The folder path is used as a plain string prefix below ("gstr1Temp + b2b.csv"), so it
        // must end with a path separator for the files to land inside it.
        File gstr1TempDir = new File(gstr1Temp);
        // Any earlier temp folder is removed first so stale CSVs are not zipped with the new ones.
        if(gstr1TempDir.exists()) {
            deleteDirectory(gstr1TempDir);
        }
        // Only the last path element is created. mkdir does not create missing parents.
        gstr1TempDir.mkdir();

        String CSV_DELIMITER = ",";
        String CSV_NEW_LINE = System.getProperty("line.separator");

        // unregistered inter-state invoices above this total are reported as B2CL
        BigDecimal b2FlagAmount = new BigDecimal("250000");
        // Dates print as a two-digit day, abbreviated month and four-digit year. The month
        // abbreviation follows the default locale.
        java.text.DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        Map<String, HsnReportRow> products = new HashMap<>();
        Map<String, B2csReportRow> b2csMap = new HashMap<>();
        StringBuilder b2b = new StringBuilder();
        b2b.append("GSTIN/UIN of Recipient"); b2b.append(CSV_DELIMITER); // GSTIN/UIN of Recipient
        b2b.append("Receiver Name"); b2b.append(CSV_DELIMITER); // Receiver Name
        b2b.append("Invoice Number"); b2b.append(CSV_DELIMITER); // Invoice Number
        b2b.append("Invoice date"); b2b.append(CSV_DELIMITER); // Invoice date
        b2b.append("Invoice Value"); b2b.append(CSV_DELIMITER); // Invoice Value
        b2b.append("Place Of Supply"); b2b.append(CSV_DELIMITER); // Place Of Supply
        b2b.append("Reverse Charge"); b2b.append(CSV_DELIMITER); // Reverse Charge
        b2b.append("Invoice Type"); b2b.append(CSV_DELIMITER); // Invoice Type
        b2b.append("E-Commerce GSTIN"); b2b.append(CSV_DELIMITER); // E-Commerce GSTIN
        b2b.append("Rate"); b2b.append(CSV_DELIMITER); // Rate
        b2b.append("Applicable % of Tax Rate"); b2b.append(CSV_DELIMITER); // Applicable % of Tax Rate
        b2b.append("Taxable Value"); b2b.append(CSV_DELIMITER); // Taxable Value
        b2b.append("Cess Amount"); // Cess Amount
        b2b.append(CSV_NEW_LINE);

        StringBuilder b2cl = new StringBuilder();
        b2cl.append("Invoice Number"); b2cl.append(CSV_DELIMITER); // Invoice Number
        b2cl.append("Invoice date"); b2cl.append(CSV_DELIMITER); // Invoice date
        b2cl.append("Invoice Value"); b2cl.append(CSV_DELIMITER); // Invoice Value
        b2cl.append("Place Of Supply"); b2cl.append(CSV_DELIMITER); // Place Of Supply
        b2cl.append("Rate"); b2cl.append(CSV_DELIMITER); // Rate
        b2cl.append("Applicable % of Tax Rate"); b2cl.append(CSV_DELIMITER); // Applicable % of Tax Rate
        b2cl.append("Taxable Value"); b2cl.append(CSV_DELIMITER); // Taxable Value
        b2cl.append("Cess Amount"); b2cl.append(CSV_DELIMITER); // Cess Amount
        b2cl.append("E-Commerce GSTIN"); // E-Commerce GSTIN
        b2cl.append(CSV_NEW_LINE);

        StringBuilder b2cs = new StringBuilder();
        b2cs.append("Type"); b2cs.append(CSV_DELIMITER); // Type
        b2cs.append("Place Of Supply"); b2cs.append(CSV_DELIMITER); // Place Of Supply
        b2cs.append("Rate"); b2cs.append(CSV_DELIMITER); // Rate
        b2cs.append("Applicable % of Tax Rate"); b2cs.append(CSV_DELIMITER); // Applicable % of Tax Rate
        b2cs.append("Taxable Value"); b2cs.append(CSV_DELIMITER); // Taxable Value
        b2cs.append("Cess Amount"); b2cs.append(CSV_DELIMITER); // Cess Amount
        b2cs.append("E-Commerce GSTIN"); // E-Commerce GSTIN
        b2cs.append(CSV_NEW_LINE);

        StringBuilder exp = new StringBuilder();
        exp.append("Export Type"); exp.append(CSV_DELIMITER);
        exp.append("Invoice Number"); exp.append(CSV_DELIMITER);
        exp.append("Invoice date"); exp.append(CSV_DELIMITER);
        exp.append("Invoice Value"); exp.append(CSV_DELIMITER);
        exp.append("Port Code"); exp.append(CSV_DELIMITER);
        exp.append("Shipping Bill Number"); exp.append(CSV_DELIMITER);
        exp.append("Shipping Bill Date"); exp.append(CSV_DELIMITER);
        exp.append("Rate"); exp.append(CSV_DELIMITER);
        exp.append("Taxable Value");
        exp.append(CSV_NEW_LINE);

        // total invoice qty
        // total invoice value
        // taxable value
        // sgst, igst, cgst, cess
        // hsn description
        StringBuilder hsn = new StringBuilder();
        hsn.append("HSN"); hsn.append(CSV_DELIMITER);
        hsn.append("Description"); hsn.append(CSV_DELIMITER);
        hsn.append("UQC"); hsn.append(CSV_DELIMITER);
        hsn.append("Total Quantity"); hsn.append(CSV_DELIMITER);
        hsn.append("Total Value"); hsn.append(CSV_DELIMITER);
        hsn.append("Rate"); hsn.append(CSV_DELIMITER);
        hsn.append("Taxable Value"); hsn.append(CSV_DELIMITER);
        hsn.append("Integrated Tax Amount"); hsn.append(CSV_DELIMITER);
        hsn.append("Central Tax Amount"); hsn.append(CSV_DELIMITER);
        hsn.append("State/UT Tax Amount"); hsn.append(CSV_DELIMITER);
        hsn.append("Cess Amount");
        hsn.append(CSV_NEW_LINE);

        StringBuilder cdnr = new StringBuilder();
        cdnr.append("GSTIN/UIN of Recipient"); cdnr.append(CSV_DELIMITER);
        cdnr.append("Receiver Name"); cdnr.append(CSV_DELIMITER);
        cdnr.append("Invoice/Advance Receipt Number"); cdnr.append(CSV_DELIMITER);
        cdnr.append("Invoice/Advance Receipt date"); cdnr.append(CSV_DELIMITER);
        cdnr.append("Note/Refund Voucher Number"); cdnr.append(CSV_DELIMITER);
        cdnr.append("Note/Refund Voucher date"); cdnr.append(CSV_DELIMITER);
        cdnr.append("Document Type"); cdnr.append(CSV_DELIMITER);
        cdnr.append("Place Of Supply"); cdnr.append(CSV_DELIMITER);
        cdnr.append("Note/Refund Voucher Value"); cdnr.append(CSV_DELIMITER);
        cdnr.append("Rate"); cdnr.append(CSV_DELIMITER);
        cdnr.append("Applicable % of Tax Rate"); cdnr.append(CSV_DELIMITER);
        cdnr.append("Taxable Value"); cdnr.append(CSV_DELIMITER);
        cdnr.append("Cess Amount"); cdnr.append(CSV_DELIMITER);
        cdnr.append("Pre GST");
        cdnr.append(CSV_NEW_LINE);

        StringBuilder cdnur = new StringBuilder();
        cdnur.append("UR Type"); cdnur.append(CSV_DELIMITER);
        cdnur.append("Note/Refund Voucher Number"); cdnur.append(CSV_DELIMITER);
        cdnur.append("Note/Refund Voucher date"); cdnur.append(CSV_DELIMITER);
        cdnur.append("Document Type"); cdnur.append(CSV_DELIMITER);
        cdnur.append("Invoice/Advance Receipt Number"); cdnur.append(CSV_DELIMITER);
        cdnur.append("Invoice/Advance Receipt date"); cdnur.append(CSV_DELIMITER);
        cdnur.append("Place Of Supply"); cdnur.append(CSV_DELIMITER);
        cdnur.append("Note/Refund Voucher Value"); cdnur.append(CSV_DELIMITER);
        cdnur.append("Rate"); cdnur.append(CSV_DELIMITER);
        cdnur.append("Applicable % of Tax Rate"); cdnur.append(CSV_DELIMITER);
        cdnur.append("Taxable Value"); cdnur.append(CSV_DELIMITER);
        cdnur.append("Cess Amount"); cdnur.append(CSV_DELIMITER);
        cdnur.append("Pre GST");
        cdnur.append(CSV_NEW_LINE);

        Config config = Common.config;
        String invoicePrefixInReports = config.getFlag("invoice_prefix_inreports");
        // Only the exact string "true" turns on full numbers. A missing or other value keeps the
        // bare number.
        boolean showFullInvoiceNumber = "true".equals(invoicePrefixInReports);

        for (int i = 0; i < invoices.size(); i++) {
            Invoice invoice = new Invoice(invoices.get(i));
            if(invoice.isCancelled()) {
                continue;
            }
            
            // When no supply state is set, the client's billing state is used as the place of
            // supply.
            StateEntity supplyState = (invoice.getSupplyState() != null) ? invoice.getSupplyState() : invoice.getClientBillingState();
            
            String gstin = invoice.getClient().getGstin();
            String clientName = invoice.getClientName();
            String invoiceNumber = (invoice.getNumber() != null) ? invoice.getNumber() : "";
            // The full number replaces the bare number only for invoices. Credit notes always use
            // the bare number.
            if(showFullInvoiceNumber) {
                invoiceNumber = invoice.getFullNumber();
            }
            
            String issueDate = (invoice.getIssueDate() != null) ? (df.format(invoice.getIssueDate())) : "";
            String placeOfSupply = "";
            if(supplyState != null) {
                StringBuilder sb = new StringBuilder();
                // A TIN, when present, prefixes the state name, for example "27" + "-" +
                // "Maharashtra". A blank TIN leaves only the state name.
                if(supplyState.getTin() != null && !"".equals(supplyState.getTin().trim())) {
                    sb.append(supplyState.getTin());
                    sb.append("-");
                }
                sb.append(supplyState.getState());
                placeOfSupply = sb.toString();
            }

            String reverseCharge = invoice.isReverseCharges() ? "Y" : "N";

            String invoiceType = "Regular";
            String eCommGstin = "";
            String b2csType = "OE";

            boolean roundedOff = invoice.getFlag().isTotalWithoutDecimals();
            BigDecimal invoiceValue = invoice.getTotalAll();
            // Rounded-off invoices are first rounded to whole units and then given two decimals,
            // so 1234.56 becomes 1235.00 while an unrounded invoice stays 1234.56.
            if(roundedOff)invoiceValue = invoiceValue.setScale(0, RoundingMode.HALF_UP);
            invoiceValue = invoiceValue.setScale(2, RoundingMode.HALF_UP);
            // Tax lines are grouped by rate, one CSV row per rate. An invoice with two rates
            // appears on two rows that repeat the same invoice value.
            Map<BigDecimal, Gstr1ReportRow> map = invoice.getGstr1ReportRows(true);
            // Each invoice goes to exactly one sheet, tested in this order: export or SEZ client,
            // then registered client (non-blank GSTIN), then large inter-state consumer (B2CL),
            // then everything else (B2CS). An SEZ client with a GSTIN lands in exp, not b2b,
            // because this test runs first. Reordering the branches moves invoices between sheets.
            if("Outside India".equals(supplyState.getState()) || invoice.getClient().isSez()){
                // exp
                for(BigDecimal rate : map.keySet()) {
                    Gstr1ReportRow row = map.get(rate);
                    String exportType = "";
                    // Any other export type leaves the export type cell empty.
                    if("Export under Bond/LUT".equals(invoice.getExchangeExportType())) {
                        exportType = "WOPAY";
                    }else if(EXPORT_WITH_IGST.equals(invoice.getExchangeExportType())
                    || "SEZ with IGST".equals(invoice.getExchangeExportType())) {
                        exportType = "WPAY";
                    }
                    String portCode = "";
                    if(invoice.getGstPortCode() != null) {
                        portCode = invoice.getGstPortCode().getPortCode();
                    }

                    exp.append(exportType); exp.append(CSV_DELIMITER);
                    exp.append(invoiceNumber); exp.append(CSV_DELIMITER);
                    exp.append(issueDate); exp.append(CSV_DELIMITER);
                    exp.append(invoiceValue); exp.append(CSV_DELIMITER);
                    exp.append(portCode); exp.append(CSV_DELIMITER);
                    exp.append(invoice.getShipBillNumber() != null ? invoice.getShipBillNumber() : ""); exp.append(CSV_DELIMITER);
                    String shipBillDate = (invoice.getShipBillDate() != null) 
                                            ?(df.format(invoice.getShipBillDate()))
                                            : "";
                    exp.append(shipBillDate); exp.append(CSV_DELIMITER);
                    exp.append(rate.setScale(2, RoundingMode.HALF_UP).toString()); exp.append(CSV_DELIMITER);
                    // Both branches end with a delimiter, so every exp row carries one extra empty
                    // field after the taxable value.
                    if(row.value != null){
                        exp.append(row.value.setScale(2, RoundingMode.HALF_UP).toString()); exp.append(CSV_DELIMITER);
                    } else{
                        exp.append(CSV_DELIMITER);
                    }
                    exp.append(CSV_NEW_LINE);
                }
            }else if(invoice.getClient().getGstin() != null && !"".equals(invoice.getClient().getGstin().trim())){
                for(BigDecimal rate : map.keySet()) {
                    Gstr1ReportRow row = map.get(rate);
                    b2b.append(gstin); b2b.append(CSV_DELIMITER);
                    b2b.append(clientName); b2b.append(CSV_DELIMITER);
                    b2b.append(invoiceNumber); b2b.append(CSV_DELIMITER);
                    b2b.append(issueDate); b2b.append(CSV_DELIMITER);
                    if(invoiceValue != null) {
                        b2b.append(invoiceValue.toString()); b2b.append(CSV_DELIMITER);
                    }else{
                        b2b.append(""); b2b.append(CSV_DELIMITER);
                    }
                    b2b.append(placeOfSupply); b2b.append(CSV_DELIMITER);
                    b2b.append(reverseCharge); b2b.append(CSV_DELIMITER);//reverseCharge

                    // compareTo is used so that 0, 0.0 and 0.00 all count as a zero rate.
                    if(invoice.getClient().isSez() && BigDecimal.ZERO.compareTo(rate) == 0) {
                        b2b.append("SEZ supplies without payment"); b2b.append(CSV_DELIMITER);
                    }else if(invoice.getClient().isSez()) {
                        b2b.append("SEZ supplies with payment"); b2b.append(CSV_DELIMITER);
                    } else{
                        b2b.append(invoiceType); b2b.append(CSV_DELIMITER);
                    }
                    b2b.append(eCommGstin); b2b.append(CSV_DELIMITER);
                    if(row.rate != null){
                        b2b.append(row.rate.setScale(2, RoundingMode.HALF_UP).toString()); b2b.append(CSV_DELIMITER);
                    } else{
                        b2b.append(""); b2b.append(CSV_DELIMITER);
                    }
                    // The "Applicable % of Tax Rate" column is always left empty.
                    b2b.append(""); b2b.append(CSV_DELIMITER);
                    if(row.value != null){
                        b2b.append(row.value.setScale(2, RoundingMode.HALF_UP).toString()); b2b.append(CSV_DELIMITER);
                    }else{
                        b2b.append(""); b2b.append(CSV_DELIMITER);
                    }
                    if(row.cess != null) {
                        b2b.append(row.cess.setScale(2, RoundingMode.HALF_UP).toString());
                    }else{
                        b2b.append("");
                    }

                    b2b.append(CSV_NEW_LINE);
                }
            } else if(b2FlagAmount.compareTo(invoice.getTotalAll()) < 0
            && !State.sameState(invoice.getCompanyDetails().getState(), supplyState)
            && !"Outside India".equals(supplyState.getState())) { // b2cl 
                for(BigDecimal rate : map.keySet()) {
                    Gstr1ReportRow row = map.get(rate);
                    b2cl.append(invoiceNumber); b2cl.append(CSV_DELIMITER);
                    b2cl.append(issueDate); b2cl.append(CSV_DELIMITER);
                    if(invoiceValue != null) {
                        b2cl.append(invoiceValue.toString()); b2cl.append(CSV_DELIMITER);
                    }else{
                        b2cl.append(""); b2cl.append(CSV_DELIMITER);
                    }
                    b2cl.append(placeOfSupply); b2cl.append(CSV_DELIMITER);
                    if(row.rate != null){
                        b2cl.append(row.rate.setScale(2, RoundingMode.HALF_UP).toString()); b2cl.append(CSV_DELIMITER);
                    }else{
                        b2cl.append(""); b2cl.append(CSV_DELIMITER);
                    }
                    b2cl.append(""); b2cl.append(CSV_DELIMITER);
                    if(row.value != null){
                        b2cl.append(row.value.setScale(2, RoundingMode.HALF_UP).toString()); b2cl.append(CSV_DELIMITER);
                    }else{
                        b2cl.append(""); b2cl.append(CSV_DELIMITER);
                    }
                    if(row.cess != null) {
                        b2cl.append(row.cess.setScale(2, RoundingMode.HALF_UP).toString()); b2cl.append(CSV_DELIMITER);
                    }else{
                        b2cl.append(""); b2cl.append(CSV_DELIMITER);
                    }
                    b2cl.append(eCommGstin);

                    b2cl.append(CSV_NEW_LINE);
                }
            } else{ // b2cs
                for(BigDecimal rate : map.keySet()) {
                    Gstr1ReportRow rowGstr1 = map.get(rate);
                    // Rows merge on place of supply plus the rate at two decimals, for example
                    // "27-Maharashtra" + "18.00". Invoices with rate 18 and 18.00 therefore share
                    // one row, while each distinct place or rate gets its own row.
                    B2csReportRow row = b2csMap.get(placeOfSupply + rate.setScale(2, RoundingMode.HALF_UP).toString());
                    // The first invoice for a key seeds the row with its own amounts. Later
                    // invoices add to it and round the running sum to two decimals each time.
                    if(row == null) {
                        row = new B2csReportRow();
                        row.type = b2csType;
                        row.placeOfSupply = placeOfSupply;
                        if(rowGstr1.cess != null){
                            row.cessAmount = rowGstr1.cess;
                        }
                        
                        if(rowGstr1.value != null){
                            row.taxableValue = rowGstr1.value;
                        }
                        row.rate = rate.setScale(2, RoundingMode.HALF_UP);
                        row.ecomGstin = eCommGstin;

                        b2csMap.put(placeOfSupply + rate.setScale(2, RoundingMode.HALF_UP).toString(), row);
                    } else {
                        if(rowGstr1.cess != null){
                            row.cessAmount = row.cessAmount.add(rowGstr1.cess).setScale(2, RoundingMode.HALF_UP);
                        }
                        
                        if(rowGstr1.value != null){
                            row.taxableValue = row.taxableValue.add(rowGstr1.value).setScale(2, RoundingMode.HALF_UP);
                        }
                    }
                }
            }
            
            if(invoice.getInvoiceProducts() != null) {
                for (InvoiceProductEntity ip : invoice.getInvoiceProducts()) {
                    // The HSN key is the HSN code followed by the rate, for example "8471" +
                    // "18.00" gives "847118.00". A product with no HSN is keyed by rate alone, so
                    // all HSN-less products at one rate collapse into a single line.
                    String rowKey = ip.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP).toString();
                    if(ip.getHsn() != null) {
                        rowKey = ip.getHsn() + rowKey;
                    }
                    HsnReportRow row = products.get(rowKey);
                    BigDecimal totalAll = ip.getTotalAll().setScale(2, RoundingMode.HALF_UP);
                    BigDecimal discountAmount = BigDecimal.ZERO;
                    // The discount is a percentage of the unit price: 10 / 100 × 500 = 50. The
                    // invoice-wide percentage applies unless the product uses its own inline
                    // discount. If anything in this block throws, such as a null percentage, the
                    // discount stays zero.
                    try {
                        if (invoice.getDiscountAll() != null && !ip.isUseInlineDiscount()) {
                            discountAmount = invoice.getDiscountAll().divide(HUNDRED).multiply(ip.getPrice());
                        }else{
                            discountAmount = ip.getDiscountPercentage().divide(HUNDRED).multiply(ip.getPrice());
                        }
                    }catch(Exception e) {}
                    // Cess counts only when the invoice shows cess. Otherwise both the percentage
                    // and the fixed value go in as zero.
                    BigDecimal cessPercent = (invoice.isShowCess() && ip.getCessPercentage() != null) ? ip.getCessPercentage() : BigDecimal.ZERO;
                    BigDecimal cessValue = (invoice.isShowCess() && ip.getCessValue() != null) ? ip.getCessValue() : BigDecimal.ZERO;
                    Tax tax = new Tax(ip.getTax());
                    // Taxes are computed on the discounted unit price. The result is read as [0]
                    // central, [1] state, [2] integrated, [3] cess, and the assignments below
                    // depend on that order.
                    BigDecimal[] taxes = Tax.calculateTaxes(ip.getPrice().subtract(discountAmount), ip.getQuantity(),
                            cessPercent, cessValue,
                            tax, 10, invoice.isSameState(), invoice.getFlag().isInclusiveTax(),
                            invoice.getFlag().isSplitCalcCgst());
                    if (row == null) {
                        row = new HsnReportRow();
                        row.hsnCode = ip.getHsn();
                        row.description = ip.getName();
                        row.unit = ExportGSTReport.toUqcCode(ip.getMeasuringUnit());
                        row.totalValue = totalAll;
                        row.taxableValue = ip.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                        row.quantity = ip.getQuantity();
                        row.centralTax = taxes[0];
                        row.sgst = taxes[1];
                        row.igst = taxes[2];
                        row.cess = taxes[3];
                        // Despite its name, this field holds the product's tax rate, not an
                        // amount. It is written under the "Rate" column of the HSN sheet.
                        row.igstAmount = tax.getTaxPercentage().setScale(2, RoundingMode.HALF_UP);

                        products.put(rowKey, row);
                    } else {
                        // When merging, each sum is rounded back to two decimals after every
                        // addition. The quantity is rounded too, so fractional quantities beyond
                        // two places are cut down as they accumulate.
                        row.totalValue = row.totalValue.add(totalAll).setScale(2, RoundingMode.HALF_UP);
                        row.taxableValue = row.taxableValue.add(ip.getTotalNoTax().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                        row.quantity = row.quantity.add(ip.getQuantity()).setScale(2, RoundingMode.HALF_UP);
                        row.centralTax = row.centralTax.add(taxes[0]).setScale(2, RoundingMode.HALF_UP);
                        row.sgst = row.sgst.add(taxes[1]).setScale(2, RoundingMode.HALF_UP);
                        row.igst = row.igst.add(taxes[2]).setScale(2, RoundingMode.HALF_UP);
                        row.cess = row.cess.add(taxes[3]).setScale(2, RoundingMode.HALF_UP);
                    }
                }
            }
        }
        
        // Rows come from a HashMap, so the order of lines in b2cs.csv and hsn.csv is unspecified
        // and can differ between runs.
        for(String key : b2csMap.keySet()) {
            B2csReportRow row = b2csMap.get(key);
            b2cs.append(row.type); b2cs.append(CSV_DELIMITER);
            b2cs.append(row.placeOfSupply); b2cs.append(CSV_DELIMITER);
            if(row.rate != null) {
                b2cs.append(row.rate.setScale(2, RoundingMode.HALF_UP).toString()); b2cs.append(CSV_DELIMITER);
            }else{
                b2cs.append(CSV_DELIMITER);
            }
            b2cs.append(""); b2cs.append(CSV_DELIMITER);
            if(row.taxableValue != null) {
                b2cs.append(row.taxableValue.setScale(2, RoundingMode.HALF_UP).toString()); b2cs.append(CSV_DELIMITER);
            }else{
                b2cs.append(CSV_DELIMITER);
            }
            if(row.cessAmount != null) {
                b2cs.append(row.cessAmount.setScale(2, RoundingMode.HALF_UP).toString()); b2cs.append(CSV_DELIMITER);
            }else{
                b2cs.append(CSV_DELIMITER);
            }
            b2cs.append(row.ecomGstin);

            b2cs.append(CSV_NEW_LINE);
        }

        for(String rowKey : products.keySet()) {
            HsnReportRow row = products.get(rowKey);

            if(row.hsnCode == null || "".equals(row.hsnCode.trim())) {
                hsn.append(""); hsn.append(CSV_DELIMITER);
            } else {
                hsn.append(row.hsnCode.trim()); hsn.append(CSV_DELIMITER);
            }
            
            // Descriptions longer than 30 characters are cut to their first 30 characters.
            if(row.description != null && row.description.length() > 30) {
                hsn.append(row.description, 0, 30); hsn.append(CSV_DELIMITER);
            }else if(row.description != null){
                hsn.append(row.description); hsn.append(CSV_DELIMITER);
            }else{
                hsn.append(CSV_DELIMITER);
            }

            if(row.unit != null){
                hsn.append(row.unit); hsn.append(CSV_DELIMITER);
            }else{
                hsn.append(CSV_DELIMITER);
            }

            if(row.quantity != null) {
                hsn.append(row.quantity.toString()); hsn.append(CSV_DELIMITER);
            }else{
                hsn.append(CSV_DELIMITER);
            }

            
            // The HSN columns are written in header order: total value, rate, taxable value,
            // integrated, central, state/UT, cess. A literal comma is the same as CSV_DELIMITER,
            // so an empty cell keeps the columns aligned.
            if(row.totalValue != null) {
                hsn.append(row.totalValue.toString()); hsn.append(CSV_DELIMITER);
            }else{
                hsn.append(",");
            }

            if(row.igstAmount != null) {
                hsn.append(row.igstAmount.toString()); hsn.append(CSV_DELIMITER);
            }else{
                hsn.append(",");
            }

            if(row.taxableValue != null) {
                hsn.append(row.taxableValue.toString()); hsn.append(CSV_DELIMITER);
            }else{
                hsn.append(",");
            }

            if(row.igst != null) {
                hsn.append(row.igst.toString()); hsn.append(CSV_DELIMITER);
            }else{
                hsn.append(",");
            }
            
            if(row.centralTax != null) {
                hsn.append(row.centralTax.toString()); hsn.append(CSV_DELIMITER);
            }else{
                hsn.append(",");
            }
            
            if(row.sgst != null) {
                hsn.append(row.sgst.toString()); hsn.append(CSV_DELIMITER);
            }else{
                hsn.append(",");
            }
            
            // Cess is the last column, so no delimiter follows it. A null cess simply leaves the
            // cell empty.
            if(row.cess != null) {
                hsn.append(row.cess.toString());
            }
            
            hsn.append(CSV_NEW_LINE);
        }

        
        for(CreditNoteEntity note : creditNotes) {
            CreditNote creditNote = new CreditNote(note);
            
            if(creditNote.isCancelled()) {
                continue;
            }
            
            StateEntity supplyState = (creditNote.getSupplyState() != null)
                    ? creditNote.getSupplyState()
                    : creditNote.getClientBillingState();
            
            String gstin = creditNote.getClient().getGstin();
            String clientName = creditNote.getClientName();
            String creditNoteNumber = (creditNote.getNumber() != null) ? creditNote.getNumber() : "";
            
            String creditNoteIssueDate = (creditNote.getIssueDate() != null) ? (df.format(creditNote.getIssueDate())) : "";
            String invoiceNumber = (creditNote.getInvoiceNumber() != null) ? creditNote.getInvoiceNumber() : "";
            String invoiceIssueDate = (creditNote.getInvoiceIssueDate() != null) ? (df.format(creditNote.getInvoiceIssueDate())) : "";
            String placeOfSupply = "";
            if(supplyState != null) {
                StringBuilder sb = new StringBuilder();
                if(supplyState.getTin() != null && !"".equals(supplyState.getTin().trim())) {
                    sb.append(supplyState.getTin());
                    sb.append("-");
                }
                sb.append(supplyState.getState());
                placeOfSupply = sb.toString();
            }
            
            // Rounding follows the same rule as for invoices: a whole-unit round when rounded off,
            // then two decimals.
            boolean roundedOff = creditNote.getFlag().isTotalWithoutDecimals();
            BigDecimal creditNoteTotalAll = creditNote.getTotalAll();
            if(roundedOff) creditNoteTotalAll = creditNoteTotalAll.setScale(0, RoundingMode.HALF_UP);
            creditNoteTotalAll = creditNoteTotalAll.setScale(2, RoundingMode.HALF_UP);
            Map<BigDecimal, Gstr1ReportRow> map = creditNote.buildGstr1Rows(true);
            // A note goes to cdnr when the client has a non-blank GSTIN; otherwise it goes to
            // cdnur.
            if(creditNote.getClient().getGstin()!= null && !"".equals(creditNote.getClient().getGstin().trim())) {
                for(BigDecimal rate : map.keySet()) {
                    Gstr1ReportRow row = map.get(rate);
                    cdnr.append(gstin); cdnr.append(CSV_DELIMITER);
                    cdnr.append(clientName); cdnr.append(CSV_DELIMITER);
                    cdnr.append(invoiceNumber); cdnr.append(CSV_DELIMITER);
                    cdnr.append(invoiceIssueDate); cdnr.append(CSV_DELIMITER);
                    cdnr.append(creditNoteNumber); cdnr.append(CSV_DELIMITER);
                    cdnr.append(creditNoteIssueDate); cdnr.append(CSV_DELIMITER);
                    // The document type is always "C", and Pre GST is always "N" for every row.
                    cdnr.append("C"); cdnr.append(CSV_DELIMITER);
                    cdnr.append(placeOfSupply); cdnr.append(CSV_DELIMITER);
                    cdnr.append(creditNoteTotalAll.toString()); cdnr.append(CSV_DELIMITER);
                    if(row.rate != null) {
                        // Going through double changes how numbers print: 18.00 is written as
                        // "18.0" and 1000.50 as "1000.5". The credit note sheets therefore format
                        // numbers differently from the invoice sheets, which print BigDecimal with
                        // two decimals.
                        double rate1 = row.rate.setScale(2, RoundingMode.HALF_UP).doubleValue();
                        cdnr.append(rate1); cdnr.append(CSV_DELIMITER);
                    } else{
                        cdnr.append(""); cdnr.append(CSV_DELIMITER);
                    }
                    cdnr.append(""); cdnr.append(CSV_DELIMITER);

                    if(row.value != null) {
                        double totalNoTax = row.value.setScale(2, RoundingMode.HALF_UP).doubleValue();
                        cdnr.append(totalNoTax); cdnr.append(CSV_DELIMITER);
                    } else{
                        cdnr.append(CSV_DELIMITER);
                    }

                    if(row.cess != null){
                        double cessAmount = row.cess.setScale(2, RoundingMode.HALF_UP).doubleValue();
                        cdnr.append(cessAmount); cdnr.append(CSV_DELIMITER);
                    } else{
                        cdnr.append(CSV_DELIMITER);
                    }
                    cdnr.append("N");

                    cdnr.append(CSV_NEW_LINE);
                }
            }else{
                // The unregistered type comes from the original invoice, using its billing state
                // and total, not from the credit note's own supply state.
                StateEntity invoiceSupplyState = creditNote.getInvoice().getClientBillingState();
                String urType = "";
                // An SEZ client is always treated as a different state, so such notes never count
                // as same-state.
                boolean sameState = !creditNote.getInvoice().getClient().isSez() && State.sameState(creditNote.getInvoice().getCompanyDetails().getState(), invoiceSupplyState);
                // compareTo returning -1 means the invoice total is above 250000. Combined with a
                // different state, this gives B2CL.
                if(b2FlagAmount.compareTo(creditNote.getInvoice().getTotalAll()) == -1 && !sameState) {
                    urType = "B2CL";
                }else{
                    // Same-state notes under or at the limit keep an empty UR type.
                    if(!sameState) {
                        BigDecimal totalAll = creditNote.getInvoice().getTotalAll().setScale(2, RoundingMode.HALF_UP);
                        // This queries the shared database connection once for every unregistered
                        // inter-state credit note.
                        BigDecimal totalPaid = InvoicePayment.sumPaid(Common.connection.getConnection(), creditNote.getInvoice().getId(), 2);
                        boolean roundedOffInvoice = creditNote.getInvoice().getFlag().isTotalWithoutDecimals();
                        // compareTo below 1 means the amount paid covers the total, compared at
                        // zero decimals when the invoice is rounded off. A fully paid invoice
                        // gives EXPWP; anything still owing gives EXPWOP.
                        if(totalAll.setScale(roundedOffInvoice ? 0 : 2, RoundingMode.HALF_UP).compareTo(totalPaid) < 1) {
                            urType = "EXPWP";
                        }else {
                            urType = "EXPWOP";
                        }
                    }
                }

                for(BigDecimal rate : map.keySet()) {
                    Gstr1ReportRow row = map.get(rate);
                    cdnur.append(urType); cdnur.append(CSV_DELIMITER);
                    cdnur.append(creditNoteNumber); cdnur.append(CSV_DELIMITER);
                    cdnur.append(creditNoteIssueDate); cdnur.append(CSV_DELIMITER);
                    cdnur.append("C"); cdnur.append(CSV_DELIMITER);
                    cdnur.append(invoiceNumber); cdnur.append(CSV_DELIMITER);
                    cdnur.append(invoiceIssueDate); cdnur.append(CSV_DELIMITER);
                    cdnur.append(placeOfSupply); cdnur.append(CSV_DELIMITER);
                    cdnur.append(creditNoteTotalAll.toString()); cdnur.append(CSV_DELIMITER);
                    if(row.rate != null) {
                        double rate1 = row.rate.setScale(2, RoundingMode.HALF_UP).doubleValue();
                        cdnur.append(rate1); cdnur.append(CSV_DELIMITER);
                    } else{
                        cdnur.append(""); cdnur.append(CSV_DELIMITER);
                    }
                    cdnur.append(""); cdnur.append(CSV_DELIMITER);

                    if(row.value != null) {
                        double totalNoTax = row.value.setScale(2, RoundingMode.HALF_UP).doubleValue();
                        cdnur.append(totalNoTax); cdnur.append(CSV_DELIMITER);
                    } else{
                        cdnur.append(CSV_DELIMITER);
                    }
                    if(row.cess != null){
                        double cessAmount = row.cess.setScale(2, RoundingMode.HALF_UP).doubleValue();
                        cdnur.append(cessAmount); cdnur.append(CSV_DELIMITER);
                    } else{
                        cdnur.append(CSV_DELIMITER);
                    }
                    cdnur.append("N");

                    cdnur.append(CSV_NEW_LINE);
                    
                }

            }
            
        }

        // println adds one more line break after the last row's own line break, so each file ends
        // with an empty line.
        PrintWriter writer = new PrintWriter(gstr1Temp + "b2b.csv", "UTF-8");
        writer.println(b2b.toString());
        writer.close();

        writer = new PrintWriter(gstr1Temp + "b2cl.csv", "UTF-8");
        writer.println(b2cl.toString());
        writer.close();

        writer = new PrintWriter(gstr1Temp + "b2cs.csv", "UTF-8");
        writer.println(b2cs.toString());
        writer.close();
        
        writer = new PrintWriter(gstr1Temp +"hsn.csv", "UTF-8");
        writer.println(hsn.toString());
        writer.close();

        writer = new PrintWriter(gstr1Temp +"cdnr.csv", "UTF-8");
        writer.println(cdnr.toString());
        writer.close();

        writer = new PrintWriter(gstr1Temp +"cdnur.csv", "UTF-8");
        writer.println(cdnur.toString());
        writer.close();
        
        writer = new PrintWriter(gstr1Temp +"exp.csv", "UTF-8");
        writer.println(exp.toString());
        writer.close();

        // The temp folder is deleted only after a successful zip. If an exception is thrown
        // earlier, the folder is left behind, and the next run removes it at the start.
        Ziper.compress(gstr1Temp, file);
        deleteDirectory(gstr1TempDir);
    }

}
