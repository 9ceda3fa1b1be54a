package in.gardatec.gst.excel;

import in.gardatec.gst.Gstr1ReportRow;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import brivomex.Common;
import brivomex.Config;
import brivomex.beans.BillPayment;
import brivomex.beans.CreditNote;
import brivomex.beans.DebitNote;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.entities.BillEntity;
import brivomex.entities.CreditNoteEntity;
import brivomex.entities.DebitNoteEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.StateEntity;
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

    /**
     * Accumulates one HSN sheet row per HSN code and rate. Fields start at zero or empty so they
     * can be added to.
     */
    static class HsnReportRow {
        public String hsnCode;
        public String description;
        public String unit;
        public BigDecimal quantity;
        public BigDecimal totalValue;
        public BigDecimal igstAmount;
        public BigDecimal taxableValue;
        /**
         * igst holds the integrated tax amount, while igstAmount holds the row's tax rate.
         */
        public BigDecimal igst;
        public BigDecimal centralTax;
        public BigDecimal sgst;
        public BigDecimal cess;

        public HsnReportRow() {
            hsnCode = "";
            description = "";
            totalValue = BigDecimal.ZERO;
            igstAmount = BigDecimal.ZERO;
            taxableValue = BigDecimal.ZERO;
            igst = BigDecimal.ZERO;
            centralTax = BigDecimal.ZERO;
            sgst = BigDecimal.ZERO;
            quantity = BigDecimal.ZERO;
            cess = BigDecimal.ZERO;
            unit = "";
        }
    }

    /**
     * Accumulates one B2CS row per place of supply and rate.
     */
    static class B2csReportRow {
        public String type;
        public String placeOfSupply;
        public BigDecimal rate;
        public BigDecimal taxableValue;
        public BigDecimal cessAmount;
        public String ecomGstin;

        public B2csReportRow() {
            type = "";
            placeOfSupply = "";
            rate = BigDecimal.ZERO;
            taxableValue = BigDecimal.ZERO;
            cessAmount = BigDecimal.ZERO;
            ecomGstin = "";
        }

        @Override
        public String toString() {
            return "type=" + type + "; suppplyPlace=" + placeOfSupply + "; rate=" + rate.toString() + "; taxableValue=" + taxableValue.toString() + "; cessAmount=" + cessAmount.toString() + "; ecomGstin=" + ecomGstin;
        }

    }

    /**
     * Builds the GSTR-1 workbook at f with eight sheets in a fixed order: b2b, b2cl, b2cs, cdnr,
     * cdnur, exp, hsn and docs. On each sheet row 0 holds the title, row 1 the summary headers,
     * row 2 the summary values, row 3 the column headers, and data starts at row 4. Nothing
     * reaches the file until wb.write() at the end, so an exception partway through leaves no
     * usable output.
     */
    public static void exportWorkbook(File f, List<InvoiceEntity> invoicesList, List<CreditNoteEntity> creditNotes, List<BillEntity> billsList, List<DebitNoteEntity> debitNotes) throws Exception {

        WritableFont boldFont = new WritableFont(WritableFont.ARIAL, 10);
        WritableCellFormat boldFormat = new WritableCellFormat(NumberFormats.TEXT);
        boldFont.setBoldStyle(WritableFont.BOLD);
        boldFormat.setFont(boldFont);
        boldFormat.setWrap(true);
        boldFormat.setAlignment(Alignment.CENTRE);

        WritableWorkbook wb = Workbook.createWorkbook(f);

        //0
        writeBoldColumnsAutosize(wb, NameType.B2B_SUMMARY_COLUMNS, "b2b", 0, 1);
        WritableSheet sheet0 = wb.getSheet("b2b");
        Label lab = new Label(0, 0, "Summary For B2B", boldFormat);
        sheet0.addCell(lab);
        writeBoldColumnsAutosize(wb, NameType.B2B_COLUMNS, "b2b", 0, 3);

        //1
        writeBoldColumnsAutosize(wb, NameType.B2CL_SUMMARY_COLUMNS, "b2cl", 1, 1);
        WritableSheet sheet1 = wb.getSheet("b2cl");
        Label lab1 = new Label(0, 0, "Summary For B2CL", boldFormat);
        sheet1.addCell(lab1);
        writeBoldColumnsAutosize(wb, NameType.B2CL_COLUMNS, "b2cl", 1, 3);

        //2
        writeBoldColumnsAutosize(wb, NameType.B2CS_SUMMARY_COLUMNS, "b2cs", 2, 1);
        WritableSheet sheet2 = wb.getSheet("b2cs");
        Label lab2 = new Label(0, 0, "Summary For B2CS", boldFormat);
        sheet2.addCell(lab2);
        writeBoldColumnsAutosize(wb, NameType.B2CS_COLUMNS, "b2cs", 2, 3);

        //3
        writeBoldColumnsAutosize(wb, NameType.CDNR_SUMMARY_COLUMNS, "cdnr", 3, 1);
        WritableSheet sheet3 = wb.getSheet("cdnr");
        Label lab3 = new Label(0, 0, "Summary For CDNR", boldFormat);
        sheet3.addCell(lab3);
        writeBoldColumnsAutosize(wb, NameType.CDNR_COLUMNS, "cdnr", 3, 3);

        //4
        writeBoldColumnsAutosize(wb, NameType.CDNUR_SUMMARY_COLUMNS, "cdnur", 4, 1);
        WritableSheet sheet4 = wb.getSheet("cdnur");
        Label lab4 = new Label(0, 0, "Summary For CDNUR", boldFormat);
        sheet4.addCell(lab4);
        writeBoldColumnsAutosize(wb, NameType.CDNUR_COLUMNS, "cdnur", 4, 3);

        //5
        writeBoldColumnsAutosize(wb, NameType.EXP_SUMMARY_COLUMNS, "exp", 5, 1);
        WritableSheet sheet5 = wb.getSheet("exp");
        Label lab5 = new Label(0, 0, "Summary For EXP", boldFormat);
        sheet5.addCell(lab5);
        writeBoldColumnsAutosize(wb, NameType.EXP_COLUMNS, "exp", 5, 3);

        //6
        writeBoldColumnsAutosize(wb, NameType.HSN_SUMMARY_COLUMNS, "hsn", 6, 1);
        WritableSheet sheet6 = wb.getSheet("hsn");
        Label lab6 = new Label(0, 0, "Summary For HSN", boldFormat);
        sheet6.addCell(lab6);
        writeBoldColumnsAutosize(wb, NameType.HSN_COLUMNS, "hsn", 6, 3);

        //7
        writeBoldColumnsAutosize(wb, NameType.DOCS_SUMMARY_COLUMNS, "docs", 7, 1);
        WritableSheet sheet7 = wb.getSheet("docs");
        Label lab7 = new Label(0, 0, "Summary of documents issued during the tax period", boldFormat);
        sheet7.addCell(lab7);
        writeBoldColumnsAutosize(wb, NameType.DOCS_COLUMNS, "docs", 7, 3);

        //for populating summary
        java.text.DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        // Sets give distinct counts for the summary rows.
        Set<String> b2bClients = new HashSet<String>();
        Set<String> b2bInvoices = new HashSet<String>();
        Set<String> expInvoices = new HashSet<String>();
        Set<String> expShipBills = new HashSet<String>();

        BigDecimal totalB2BInvoiceValue = BigDecimal.ZERO;
        BigDecimal totalB2BTaxableValue = BigDecimal.ZERO;
        BigDecimal totalB2BCess = BigDecimal.ZERO;

        BigDecimal totalB2CLInvoiceValue = BigDecimal.ZERO;
        BigDecimal totalB2CLTaxableValue = BigDecimal.ZERO;
        BigDecimal totalB2CLCess = BigDecimal.ZERO;

        BigDecimal totalB2CSTaxableValue = BigDecimal.ZERO;
        BigDecimal totalB2CSCess = BigDecimal.ZERO;

        BigDecimal totalExpInvoiceValue = BigDecimal.ZERO;
        BigDecimal totalExpTaxableValue = BigDecimal.ZERO;

        BigDecimal totalHsnValue = BigDecimal.ZERO;
        BigDecimal totalHsnTaxableValue = BigDecimal.ZERO;
        BigDecimal totalHsnIntegratedTax = BigDecimal.ZERO;
        BigDecimal totalHsnCentralTax = BigDecimal.ZERO;
        BigDecimal totalHsnStateTax = BigDecimal.ZERO;
        BigDecimal totalHsnCess = BigDecimal.ZERO;

        WritableFont font = new WritableFont(WritableFont.ARIAL, 10);
        final WritableCellFormat formatGeneral = new WritableCellFormat(NumberFormats.TEXT);
        formatGeneral.setFont(font);
        formatGeneral.setWrap(true);
        formatGeneral.setAlignment(Alignment.CENTRE);
        formatGeneral.setLocked(false);

        WritableCellFormat formatText = new WritableCellFormat(NumberFormats.TEXT);
        formatText.setFont(font);
        formatText.setWrap(true);
        formatText.setAlignment(Alignment.LEFT);
        formatText.setLocked(false);

        WritableCellFormat formatDecimal = new WritableCellFormat(NumberFormats.FORMAT3);
        formatDecimal.setFont(font);
        formatDecimal.setWrap(true);
        formatDecimal.setAlignment(Alignment.RIGHT);
        formatDecimal.setLocked(false);

        WritableCellFormat formatInteger = new WritableCellFormat(NumberFormats.INTEGER);
        formatInteger.setFont(font);
        formatInteger.setWrap(true);
        formatInteger.setAlignment(Alignment.CENTRE);
        formatInteger.setLocked(false);

        // Scale 2 makes the threshold compare cleanly with 2-decimal totals. compareTo ignores
        // scale, so the result is the same either way.
        BigDecimal b2FlagAmount = new BigDecimal("250000"); //sales without GSTIN above this total are reported as B2CL
        b2FlagAmount = b2FlagAmount.setScale(2, RoundingMode.HALF_UP);

        // Data rows start at 4, below the title, summary headers, summary values and column
        // headers.
        int b2bIdx = 4; int b2clIdx = 4; int b2csIdx = 4; int expIdx = 4;
        int cancelledInvoiceCount = 0;

        Map<String, HsnReportRow> products = new HashMap<>();
        Map<String, B2csReportRow> b2csMap = new HashMap<>();

        for (InvoiceEntity ie : invoicesList){
            Invoice i = new Invoice(ie);
            // Cancelled invoices are only counted, for the docs sheet, and contribute nothing to
            // any other section.
            if(i.isCancelled()){
                cancelledInvoiceCount++;
                continue;
            }
            // The supply state falls back to the client's billing state. The comparisons below
            // require at least one of them to be set.
            StateEntity supplyState = i.getSupplyState()!= null ? i.getSupplyState() : i.getClientBillingState();
            String gstin = i.getClient().getGstin();
            String clientName = i.getClientName();
            Config config = Common.config;
            // The flag is read for every invoice. When it is "true", the full number replaces the
            // bare one everywhere below, including the set used for the summary count.
            boolean showFullInvoiceNumber = "true".equals(config.getFlag("invoice_prefix_inreports"));
            String invoiceNumber = i.getNumber()!=null ? i.getNumber() : "";
            if(showFullInvoiceNumber){
                invoiceNumber = i.getFullNumber();
            }
            String issueDate = i.getIssueDate()!=null ? df.format(i.getIssueDate()) : "";
            String placeOfSupply = "";
            if(supplyState != null){
                StringBuilder psb = new StringBuilder();
                if(supplyState.getTin()!=null && !"".equals(supplyState.getTin().trim())){
                    psb.append(supplyState.getTin());
                    psb.append("-");
                }
                psb.append(supplyState.getState());
                placeOfSupply = psb.toString();
            }
            String reverseCharge = i.isReverseCharges() ? "Y" : "N";
            String invoiceType = "Regular";
            String eCommGstin = "";
            String saleFromWh = "N";
            String b2csType = "OE";
            boolean roundedOff = i.getFlag().isTotalWithoutDecimals();

            // A total that drops decimals is rounded to whole units first, then shown with 2
            // decimals. For example, 1234.56 becomes 1235, then 1235.00.
            BigDecimal invoiceTotalAll = i.getTotalAll();
            if(roundedOff){
                invoiceTotalAll = invoiceTotalAll.setScale(0, RoundingMode.HALF_UP);
            }
            invoiceTotalAll = invoiceTotalAll.setScale(2, RoundingMode.HALF_UP);
            // One report row per tax rate, keyed by rate. An invoice with two rates produces two
            // lines repeating its header fields.
            Map<BigDecimal, Gstr1ReportRow> map = i.getGstr1ReportRows(true);
            //check for B2B

            if(!"Outside India".equals(supplyState.getState()) && !i.getClient().isSez()){
                /*--B2B Section*/
                if(i.getClient().getGstin() != null && !"".equals(i.getClient().getGstin().trim())){
                    // The invoice total is added once per invoice, not once per rate row, so the
                    // summary does not double count multi-rate invoices.
                    totalB2BInvoiceValue = totalB2BInvoiceValue.add(invoiceTotalAll);
                    b2bClients.add(gstin);
                    // Sets collapse repeated numbers. The summary shows distinct clients and
                    // invoice numbers, not row counts.
                    b2bInvoices.add(invoiceNumber);
                    for(BigDecimal gst : map.keySet()){
                        Gstr1ReportRow gr = map.get(gst);
                        
                        lab = new Label(0, b2bIdx, gstin, formatText);
                        sheet0.addCell(lab);
                        lab = new Label(1, b2bIdx, clientName, formatText);
                        sheet0.addCell(lab);
                        lab = new Label(2, b2bIdx, invoiceNumber, formatText);
                        sheet0.addCell(lab);
                        lab = new Label(3, b2bIdx, issueDate, formatGeneral);
                        sheet0.addCell(lab);
                        jxl.write.Number num;
                        if(invoiceTotalAll != null){
                            num= new jxl.write.Number(4, b2bIdx, invoiceTotalAll.doubleValue(), formatDecimal); 
                            sheet0.addCell(num);
                        } else{
                            lab = new Label(4, b2bIdx, "", formatDecimal);            
                            sheet0.addCell(lab);
                        }
                        lab = new Label(5, b2bIdx, placeOfSupply, formatText);
                        sheet0.addCell(lab);
                        lab = new Label(6, b2bIdx, reverseCharge, formatGeneral);
                        sheet0.addCell(lab);
                        lab = new Label(7, b2bIdx ,"", formatDecimal);
                        sheet0.addCell(lab);
                        // This branch handles only non-SEZ clients, so in practice it always
                        // writes invoiceType.
                        if(i.getClient().isSez() && BigDecimal.ZERO.compareTo(gst) == 0){
                            lab = new Label(8, b2bIdx, "SEZ supplies without payment", formatText);
                            sheet0.addCell(lab);
                        }else if(i.getClient().isSez()){
                            lab = new Label(8, b2bIdx, "SEZ supplies with payment", formatText);
                            sheet0.addCell(lab);
                        }else{
                            lab = new Label(8, b2bIdx, invoiceType, formatText);
                            sheet0.addCell(lab);
                        }
                        lab = new Label(9, b2bIdx, eCommGstin, formatText);
                        sheet0.addCell(lab);
                        if(gr.rate != null){
                            double rate = gr.rate.setScale(2, RoundingMode.HALF_UP).doubleValue();
                        
                            num= new jxl.write.Number(10, b2bIdx, rate, formatDecimal); 
                            sheet0.addCell(num);
                        } else{
                            lab = new Label(10, b2bIdx, "", formatDecimal);            
                            sheet0.addCell(lab);
                        }
                        
                        if(gr.value != null){
                            totalB2BTaxableValue = totalB2BTaxableValue.add(gr.value);
                            double totalNoTax = gr.value.setScale(2, RoundingMode.HALF_UP).doubleValue();
                            num= new jxl.write.Number(11, b2bIdx, totalNoTax, formatDecimal); 
                            sheet0.addCell(num);
                        } else{
                            lab = new Label(11, b2bIdx, "", formatDecimal);            
                            sheet0.addCell(lab);
                        }
                        if(gr.cess != null){
                            totalB2BCess = totalB2BCess.add(gr.cess);
                            double cessValue = gr.cess.setScale(2, RoundingMode.HALF_UP).doubleValue();
                            num= new jxl.write.Number(12, b2bIdx, cessValue, formatDecimal); 
                            sheet0.addCell(num);
                        } else{
                            lab = new Label(12, b2bIdx, "", formatDecimal);            
                            sheet0.addCell(lab);
                        }
                        
                        b2bIdx++;
                    }
                }
                else{
                    // The unrounded invoice total is compared, and only totals strictly above
                    // 250000.00 go to B2CL. Exactly 250000.00 falls through to B2CS.
                    if(b2FlagAmount.compareTo(i.getTotalAll()) < 0){
                        totalB2CLInvoiceValue = totalB2CLInvoiceValue.add(invoiceTotalAll);
                        for(BigDecimal gst : map.keySet()){
                            Gstr1ReportRow gr = map.get(gst);
                            lab = new Label(0, b2clIdx, invoiceNumber, formatText);
                            sheet1.addCell(lab);
                            lab = new Label(1, b2clIdx, issueDate, formatGeneral);
                            sheet1.addCell(lab);
                            if(invoiceTotalAll != null){
                                double invoiceValue = invoiceTotalAll.doubleValue();
                                jxl.write.Number num = new jxl.write.Number(2, b2clIdx, invoiceValue, formatDecimal);
                                sheet1.addCell(num);
                            } else{
                                lab = new Label(2, b2clIdx, "", formatDecimal);
                                sheet1.addCell(lab);
                            }
                            lab = new Label(3, b2clIdx, placeOfSupply, formatText);
                            sheet1.addCell(lab);
                            lab = new Label(4, b2clIdx, "", formatDecimal);
                            sheet1.addCell(lab);
                            if(gr.rate != null){
                                double r = gr.rate.setScale(2, RoundingMode.HALF_UP).doubleValue();
                                jxl.write.Number num = new jxl.write.Number(5, b2clIdx, r, formatDecimal);
                                sheet1.addCell(num);
                            } else{
                               lab = new Label(5, b2clIdx, "", formatDecimal);
                                sheet1.addCell(lab); 
                            }
                            
                            if(gr.value != null){
                                totalB2CLTaxableValue = totalB2CLTaxableValue.add(gr.value);
                                double totalNoTax = gr.value.setScale(2, RoundingMode.HALF_UP).doubleValue();
                                jxl.write.Number num= new jxl.write.Number(6, b2clIdx, totalNoTax, formatDecimal);
                                sheet1.addCell(num);
                            } else{
                                lab = new Label(6, b2clIdx, "", formatDecimal);
                                sheet1.addCell(lab);
                            }
                            if(gr.cess != null){
                                totalB2CLCess = totalB2CLCess.add(gr.cess);
                                double cessAmount = gr.cess.setScale(2, RoundingMode.HALF_UP).doubleValue();
                                jxl.write.Number num= new jxl.write.Number(7, b2clIdx, cessAmount, formatDecimal);
                                sheet1.addCell(num);
                            } else{
                                lab = new Label(7, b2clIdx, "", formatDecimal);
                                sheet1.addCell(lab); 
                            }

                            lab = new Label(8, b2clIdx, eCommGstin, formatText);
                            sheet1.addCell(lab);
                            lab = new Label(9, b2clIdx, saleFromWh, formatText);
                            sheet1.addCell(lab);
                            b2clIdx++;
                        }
                    }
                    else{
                        for(BigDecimal gst : map.keySet()){
                            Gstr1ReportRow gr = map.get(gst);
                            // B2CS rows are merged per place of supply and rate. The key joins the
                            // place string with the rate at scale 2, e.g. "27-Maharashtra18.00".
                            // The scaling makes 18 and 18.0 land on the same key, so invoices from
                            // different customers add into one row.
                            B2csReportRow b2cs = b2csMap.get(placeOfSupply+gst.setScale(2, RoundingMode.HALF_UP).toString());
                            if(b2cs == null){
                                b2cs = new B2csReportRow();
                                b2cs.type = b2csType;
                                b2cs.placeOfSupply = placeOfSupply;
                                if(gr.cess != null){
                                   b2cs.cessAmount = gr.cess; 
                                }
                                if(gr.value != null){
                                    b2cs.taxableValue = gr.value;
                                }
                                b2cs.rate = gst.setScale(2, RoundingMode.HALF_UP);
                                b2cs.ecomGstin = eCommGstin;
                                // The same key expression as the lookup above must be used here,
                                // or later invoices would never find this row and would create
                                // duplicates.
                                b2csMap.put(placeOfSupply+gst.setScale(2, RoundingMode.HALF_UP).toString(), b2cs);
                            }else{
                                if(gr.cess != null){
                                   // Later invoices re-round the running sums to 2 decimals, while
                                   // the first contribution is stored at whatever scale gr
                                   // carried.
                                   b2cs.cessAmount = b2cs.cessAmount.add(gr.cess).setScale(2, RoundingMode.HALF_UP);
                                }
                                if(gr.value != null){
                                   b2cs.taxableValue = b2cs.taxableValue.add(gr.value).setScale(2, RoundingMode.HALF_UP); 
                                }
                            }
                        }
                    }
                }
            }
            else{
                // Invoices supplied outside India or to SEZ clients are reported only on the exp
                // sheet.
                totalExpInvoiceValue = totalExpInvoiceValue.add(invoiceTotalAll);
                expInvoices.add(invoiceNumber);
                if(i.getShipBillNumber()!= null && !"".equals(i.getShipBillNumber().trim())){
                    expShipBills.add(i.getShipBillNumber());
                }
                for(BigDecimal gst : map.keySet()){
                    Gstr1ReportRow gr = map.get(gst);
                    String exportType = "";
                    // Any other export type leaves the column empty.
                    if("Export under Bond/LUT".equals(i.getExchangeExportType()))
                        exportType = "WOPAY";
                    else if(EXPORT_WITH_IGST.equals(i.getExchangeExportType()) || "SEZ with IGST".equals(i.getExchangeExportType()))
                        exportType = "WPAY";
                    String portCode = "";
                    if(i.getGstPortCode() != null){
                        portCode = i.getGstPortCode().getPortCode();
                    }
                    lab = new Label(0, expIdx, exportType, formatText);
                    sheet5.addCell(lab);
                    lab = new Label(1, expIdx, invoiceNumber, formatText);
                    sheet5.addCell(lab);
                    lab = new Label(2, expIdx, issueDate, formatGeneral);
                    sheet5.addCell(lab);
                    double invoiceValue=0.00;
                    if(invoiceTotalAll != null){
                        invoiceValue = invoiceTotalAll.doubleValue();
                    }
                    jxl.write.Number num = new jxl.write.Number(3, expIdx, invoiceValue, formatDecimal);
                    sheet5.addCell(num);
                    lab = new Label(4, expIdx, portCode, formatText);
                    sheet5.addCell(lab);
                    lab = new Label(5, expIdx, i.getShipBillNumber(), formatText);
                    sheet5.addCell(lab);
                    String shipBillDate = i.getShipBillDate()!=null ? df.format(i.getShipBillDate()) : "";
                    lab = new Label(6, expIdx, shipBillDate, formatGeneral);
                    sheet5.addCell(lab);
                    
                    // The rate is written as stored, without the 2-decimal rounding the other
                    // sheets apply.
                    num = new jxl.write.Number(7, expIdx, gst.doubleValue(), formatDecimal);
                    sheet5.addCell(num);
                    if(gr.value != null){
                        // Export taxable values are rounded before summing, unlike the B2B and
                        // B2CL totals, which add unrounded values.
                        totalExpTaxableValue = totalExpTaxableValue.add(gr.value.setScale(2, RoundingMode.HALF_UP));
                        double taxableValue = gr.value.setScale(2, RoundingMode.HALF_UP).doubleValue();
                        num = new jxl.write.Number(8, expIdx, taxableValue, formatDecimal);
                        sheet5.addCell(num);
                    }else{
                        lab = new Label(8, expIdx, "", formatDecimal);
                        sheet5.addCell(lab);
                    }
                    expIdx++;
                }
            }
            // The flag is copied into a Flag bean so shipping and tax settings can be read from
            // it.
            Flag flag = new Flag(i.getFlag());
            boolean splitCals = flag.isSplitCalcCgst();
            boolean inclusiveTax = flag.isInclusiveTax();

            //Shipping charges section for HSN
            BigDecimal shipPrice = flag.getShippingPrice();
            BigDecimal shipTax = BigDecimal.ZERO;
            // Shipping goes into the HSN sheet only when it is shown and its price is above zero.
            if(flag.isShowShipping() && shipPrice.compareTo(BigDecimal.ZERO) > 0){
                // The shipping tax percentage is read before the null check below, so a shipping
                // tax is required whenever shipping is shown with a positive price.
                BigDecimal shipTaxPercentage = i.getShippingTax().getTaxPercentage();
                BigDecimal shipTotalNoTax = shipPrice;
                if(i.getShippingTax() != null){
                    if(flag.isInclusiveTax()){
                    // This backs tax out of a tax-inclusive shipping price. For example, price 118
                    // at 18% gives a net of 118*100/118 = 100 and a tax of 118*18/118 = 18, both
                    // at scale 10.
                    shipTotalNoTax = shipPrice.multiply(HUNDRED).divide(HUNDRED.add(shipTaxPercentage),10,RoundingMode.HALF_UP);
                    shipTax = shipPrice.multiply(shipTaxPercentage).divide(HUNDRED.add(shipTaxPercentage),10,RoundingMode.HALF_UP);
                    shipPrice = shipTotalNoTax;
                    }else {
                        // This uses exact division by 100, which always terminates, so no scale is
                        // needed. For example, 50 at 12% gives 6.
                        shipTax = shipPrice.multiply(shipTaxPercentage).divide(HUNDRED);
                    }
                    // Tax stays unrounded only for exclusive prices with split CGST calculation.
                    // Otherwise it is rounded to 2 decimals before being split or summed.
                    if(!splitCals || inclusiveTax){
                        shipTax = shipTax.setScale(2, RoundingMode.HALF_UP);
                    }
                }
                BigDecimal totalValue = shipTotalNoTax.add(shipTax).setScale(2, RoundingMode.HALF_UP);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal sgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if(i.isSameState()){
                    // Each half is rounded on its own, so the two halves can exceed the whole. For
                    // example, a tax of 0.05 gives 0.025 per half, which rounds up to 0.03 each, a
                    // total of 0.06.
                    cgst = shipTax.divide(TWO, 2, RoundingMode.HALF_UP);
                    sgst = shipTax.divide(TWO, 2, RoundingMode.HALF_UP);
                }else{
                    igst = shipTax.setScale(2, RoundingMode.HALF_UP);
                }
                String shippingProductHsn = "4819";
                // Shipping rows use HSN 4819 and are keyed by code plus rate, e.g. "481918.00". A
                // product line with HSN 4819 at the same rate merges into this same row.
                String hsnKey = shippingProductHsn + shipTaxPercentage.setScale(2, RoundingMode.HALF_UP).toString();
                HsnReportRow hr = products.get(hsnKey);
                if (hr == null){
                    hr = new HsnReportRow();
                    hr.hsnCode = shippingProductHsn;
                    hr.description = "Shipping & Packaging";
                    hr.unit = "OTH-OTHERS";
                    hr.totalValue = totalValue;
                    hr.taxableValue = shipTotalNoTax;
                    // Each invoice's shipping counts as quantity 1, so the row quantity equals the
                    // number of invoices with shipping at this rate.
                    hr.quantity = BigDecimal.ONE;
                    hr.centralTax = cgst;
                    hr.sgst = sgst;
                    hr.igst = igst;
                    hr.cess = BigDecimal.ZERO;
                    hr.igstAmount = shipTaxPercentage.setScale(2, RoundingMode.HALF_UP);
                    products.put(hsnKey, hr);
                } else{
                    hr.totalValue = hr.totalValue.add(totalValue).setScale(2, RoundingMode.HALF_UP);
                    hr.taxableValue = hr.taxableValue.add(shipTotalNoTax).setScale(2, RoundingMode.HALF_UP);
                    hr.quantity = hr.quantity.add(BigDecimal.ONE);
                    hr.centralTax = hr.centralTax.add(cgst).setScale(2, RoundingMode.HALF_UP);
                    hr.sgst = hr.sgst.add(sgst).setScale(2, RoundingMode.HALF_UP);
                    hr.igst = hr.igst.add(igst).setScale(2, RoundingMode.HALF_UP);
                }
            }


            if(i.getInvoiceProducts() != null){
                for(InvoiceProductEntity ipe : i.getInvoiceProducts()){
                    String taxP = ipe.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP).toString();
                    // The key is HSN plus rate at scale 2. When the HSN is null, the key is the
                    // rate alone, so every product without an HSN at that rate shares one row, and
                    // the row takes its name and unit from the first such product.
                    String hsnKey = ipe.getHsn() != null ? ipe.getHsn() + taxP : taxP;
                    HsnReportRow hr = products.get(hsnKey);
                    BigDecimal totalAll = ipe.getTotalAll().setScale(2, RoundingMode.HALF_UP);
                    BigDecimal discountAmt = BigDecimal.ZERO;
                    try{
                        if(i.getDiscountAll()!= null && !ipe.isUseInlineDiscount()){
                            // The invoice-wide discount percentage applies per unit unless the
                            // line uses its own inline discount. For example, 10% on a price of
                            // 200 gives 20. Any exception while computing it, such as a null
                            // percentage, leaves the discount at zero.
                            discountAmt = (i.getDiscountAll().divide(HUNDRED)).multiply(ipe.getPrice());
                        }else{
                            discountAmt = (ipe.getDiscountPercentage().divide(HUNDRED)).multiply(ipe.getPrice());
                        }
                    }catch(Exception e){
                        discountAmt = BigDecimal.ZERO;
                    }
                    // Cess is counted only when the invoice shows cess. Otherwise it is zero even
                    // if the line has a cess set.
                    BigDecimal cessPercent = i.isShowCess() && ipe.getCessPercentage()!= null ? ipe.getCessPercentage() : BigDecimal.ZERO;
                    BigDecimal cessValue = i.isShowCess() && ipe.getCessValue()!= null ? ipe.getCessValue() : BigDecimal.ZERO;
                    
                    Tax tax = new Tax(ipe.getTax());
                    // The taxes are computed on the discounted unit price at scale 10. The array
                    // is read as [0] central, [1] state, [2] integrated, [3] cess.
                    BigDecimal[] taxes = Tax.calculateTaxes(ipe.getPrice().subtract(discountAmt), ipe.getQuantity(), cessPercent, cessValue, tax, 10, i.isSameState(), i.getFlag().isInclusiveTax(), i.getFlag().isSplitCalcCgst());
                    BigDecimal igst[] = taxes;
                    
                    if (hr == null ){
                        hr = new HsnReportRow();
                        hr.hsnCode = ipe.getHsn();
                        hr.description = ipe.getName();
                        hr.unit = toUqcCode(ipe.getMeasuringUnit());
                        hr.totalValue = totalAll;
                        // Taxable value comes from the stored line total, not from the recomputed
                        // taxes above, so the two can differ by rounding.
                        hr.taxableValue = ipe.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                        // The first quantity is stored at its own scale. Later additions rescale
                        // it to 2 decimals.
                        hr.quantity = ipe.getQuantity();
                        hr.centralTax = igst[0];
                        hr.sgst = igst[1];
                        hr.igst = igst[2];
                        hr.cess = igst[3];
                        hr.igstAmount = tax.getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                        products.put(hsnKey, hr);
                    } else{
                        hr.totalValue = hr.totalValue.add(totalAll).setScale(2, RoundingMode.HALF_UP);
                        hr.taxableValue = hr.taxableValue.add(ipe.getTotalNoTax().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                        hr.quantity = hr.quantity.add(ipe.getQuantity()).setScale(2, RoundingMode.HALF_UP);
                        hr.centralTax = hr.centralTax.add(igst[0]).setScale(2, RoundingMode.HALF_UP);
                        hr.sgst = hr.sgst.add(igst[1]).setScale(2, RoundingMode.HALF_UP);
                        hr.igst = hr.igst.add(igst[2]).setScale(2, RoundingMode.HALF_UP);
                        hr.cess = hr.cess.add(igst[3]).setScale(2, RoundingMode.HALF_UP);
                    }
                }
            }
        }

        //Summary for B2B
        jxl.write.Number num = new jxl.write.Number(0, 2, b2bClients.size(), formatInteger);
        sheet0.addCell(num);
        num = new jxl.write.Number(2, 2, b2bInvoices.size(), formatInteger);
        sheet0.addCell(num);
        num = new jxl.write.Number(4, 2, totalB2BInvoiceValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal);
        sheet0.addCell(num);
        num = new jxl.write.Number(11, 2, totalB2BTaxableValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal);
        sheet0.addCell(num);
        num = new jxl.write.Number(12, 2, totalB2BCess.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal);
        sheet0.addCell(num);

        //Summary for B2CL
        num = new jxl.write.Number(0, 2, b2clIdx - 4, formatInteger);
        sheet1.addCell(num);
        num = new jxl.write.Number(2, 2, totalB2CLInvoiceValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal);
        sheet1.addCell(num);
        num = new jxl.write.Number(6, 2, totalB2CLTaxableValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal);
        sheet1.addCell(num);
        num = new jxl.write.Number(7, 2, totalB2CLCess.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal);
        sheet1.addCell(num);

        //Write B2CS Data here ----
         for(String b2csKey: b2csMap.keySet()){
            B2csReportRow b2cs = b2csMap.get(b2csKey);
            lab = new Label(0, b2csIdx, b2cs.type, formatText);
            sheet2.addCell(lab);
            lab = new Label(1, b2csIdx, b2cs.placeOfSupply, formatText);
            sheet2.addCell(lab);
            lab = new Label(2, b2csIdx, "", formatDecimal);
            sheet2.addCell(lab);
            if(b2cs.rate != null){
                double r = b2cs.rate.setScale(2, RoundingMode.HALF_UP).doubleValue();
                num = new jxl.write.Number(3, b2csIdx, r, formatDecimal);
                sheet2.addCell(num);
            } else{
               lab = new Label(3, b2csIdx, "", formatDecimal);
                sheet2.addCell(lab); 
            }
            
            if(b2cs.taxableValue != null){
                totalB2CSTaxableValue = totalB2CSTaxableValue.add(b2cs.taxableValue);
                double totalNoTax = b2cs.taxableValue.setScale(2, RoundingMode.HALF_UP).doubleValue();
                num= new jxl.write.Number(4, b2csIdx, totalNoTax, formatDecimal);
                sheet2.addCell(num);
            } else{
                lab = new Label(4, b2csIdx, "", formatDecimal);
                sheet2.addCell(lab);
            }
            if(b2cs.cessAmount != null){
                totalB2CSCess = totalB2CSCess.add(b2cs.cessAmount);
                double cessAmount = b2cs.cessAmount.setScale(2, RoundingMode.HALF_UP).doubleValue();
                num= new jxl.write.Number(5, b2csIdx, cessAmount, formatDecimal);
                sheet2.addCell(num);
            } else{
                lab = new Label(5, b2csIdx, "", formatDecimal);
                sheet2.addCell(lab); 
            }

            lab = new Label(6, b2csIdx, b2cs.ecomGstin, formatText);
            sheet2.addCell(lab);
            b2csIdx++;
        }
        //Write B2CS Data ends here --
        num = new jxl.write.Number(4, 2, totalB2CSTaxableValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal);
        sheet2.addCell(num);
        num = new jxl.write.Number(5, 2, totalB2CSCess.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal);
        sheet2.addCell(num);

        //Populate EXPORTS sheet
        num = new jxl.write.Number(1, 2, expInvoices.size(), formatInteger);
        sheet5.addCell(num);
        num = new jxl.write.Number(3, 2, totalExpInvoiceValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal);
        sheet5.addCell(num);
        num = new jxl.write.Number(5, 2, expShipBills.size(), formatInteger);
        sheet5.addCell(num);
        num = new jxl.write.Number(8, 2, totalExpTaxableValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal);
        sheet5.addCell(num);

        //Populate HSN
        int hsnIdx = 4;
        Set<String> hsnCount = new HashSet<String>();
        // HashMap iteration order is unspecified, so HSN rows, like B2CS rows, appear in no fixed
        // order.
        for(String k : products.keySet()){
            HsnReportRow hr = products.get(k);
            
            // The count holds distinct trimmed non-blank codes. Rows with no HSN are written but
            // not counted, and a code appearing at two rates counts once.
            if(hr.hsnCode != null && !"".equals(hr.hsnCode.trim())){
                hsnCount.add(hr.hsnCode.trim());
                lab = new Label(0, hsnIdx, hr.hsnCode.trim(), formatGeneral);
                sheet6.addCell(lab);
            }else{
                lab = new Label(0, hsnIdx, "", formatGeneral);
                sheet6.addCell(lab);
            }
            
            // Descriptions are cut to their first 30 characters.
            if(hr.description != null && hr.description.length() > 30){
                lab = new Label(1, hsnIdx, hr.description.substring(0, 30), formatText);
                sheet6.addCell(lab);
            } else if(hr.description != null){
                lab = new Label(1, hsnIdx, hr.description, formatText);
                sheet6.addCell(lab);
            } else {
                lab = new Label(1, hsnIdx, "", formatText);
                sheet6.addCell(lab);
            }
            
            if(hr.unit != null){
                lab = new Label(2, hsnIdx, hr.unit, formatText);
                sheet6.addCell(lab);
            }else{
                lab = new Label(2, hsnIdx, "", formatText);
                sheet6.addCell(lab); 
            }
            if(hr.quantity != null){
                num = new jxl.write.Number(3, hsnIdx, hr.quantity.doubleValue(), formatDecimal);
                sheet6.addCell(num);
            }else{
                lab = new Label(3, hsnIdx, "", formatDecimal);
                sheet6.addCell(lab); 
            }
            if(hr.totalValue != null){
                totalHsnValue = totalHsnValue.add(hr.totalValue);
                num = new jxl.write.Number(4, hsnIdx, hr.totalValue.doubleValue(), formatDecimal);
                sheet6.addCell(num);
            } else {
                lab = new Label(4, hsnIdx, "", formatDecimal);
                sheet6.addCell(lab);
            }
            if(hr.igstAmount != null){
                num = new jxl.write.Number(5, hsnIdx, hr.igstAmount.doubleValue(), formatDecimal);
                sheet6.addCell(num);
            } else {
                lab = new Label(5, hsnIdx, "", formatDecimal);
                sheet6.addCell(lab);
            }
            if(hr.taxableValue != null){
                totalHsnTaxableValue = totalHsnTaxableValue.add(hr.taxableValue);
                num = new jxl.write.Number(6, hsnIdx, hr.taxableValue.doubleValue(), formatDecimal);
                sheet6.addCell(num);
            } else {
                lab = new Label(6, hsnIdx, "", formatDecimal);
                sheet6.addCell(lab);
            }
            if(hr.igst != null){
                totalHsnIntegratedTax = totalHsnIntegratedTax.add(hr.igst);
                num = new jxl.write.Number(7, hsnIdx, hr.igst.doubleValue(), formatDecimal);
                sheet6.addCell(num);
            } else {
                lab = new Label(7, hsnIdx, "", formatDecimal);
                sheet6.addCell(lab);
            }
            if(hr.centralTax != null){
                totalHsnCentralTax = totalHsnCentralTax.add(hr.centralTax);
                num = new jxl.write.Number(8, hsnIdx, hr.centralTax.doubleValue(), formatDecimal);
                sheet6.addCell(num);
            } else {
                lab = new Label(8, hsnIdx, "");
                sheet6.addCell(lab);
            }
            if(hr.sgst != null){
                totalHsnStateTax = totalHsnStateTax.add(hr.sgst);
                num = new jxl.write.Number(9, hsnIdx, hr.sgst.doubleValue(), formatDecimal);
                sheet6.addCell(num);
            } else {
                lab = new Label(9, hsnIdx, "");
                sheet6.addCell(lab);
            }
            if(hr.cess != null){
                totalHsnCess = totalHsnCess.add(hr.cess);
                num = new jxl.write.Number(10, hsnIdx, hr.cess.doubleValue(), formatDecimal);
                sheet6.addCell(num);
            } else {
                lab = new Label(10, hsnIdx, "", formatDecimal);
                sheet6.addCell(lab);
            }
            hsnIdx++;
        }
        num = new jxl.write.Number(0,2, hsnCount.size(),formatInteger);
        sheet6.addCell(num);
        num = new jxl.write.Number(4,2, totalHsnValue.setScale(2, RoundingMode.HALF_UP).doubleValue(),formatDecimal);
        sheet6.addCell(num);
        num = new jxl.write.Number(6,2, totalHsnTaxableValue.setScale(2, RoundingMode.HALF_UP).doubleValue(),formatDecimal);
        sheet6.addCell(num);
        num = new jxl.write.Number(7,2, totalHsnIntegratedTax.setScale(2, RoundingMode.HALF_UP).doubleValue(),formatDecimal);
        sheet6.addCell(num);
        num = new jxl.write.Number(8,2, totalHsnCentralTax.setScale(2, RoundingMode.HALF_UP).doubleValue(),formatDecimal);
        sheet6.addCell(num);
        num = new jxl.write.Number(9,2, totalHsnStateTax.setScale(2, RoundingMode.HALF_UP).doubleValue(),formatDecimal);
        sheet6.addCell(num);
        num = new jxl.write.Number(10,2, totalHsnCess.setScale(2, RoundingMode.HALF_UP).doubleValue(),formatDecimal);
        sheet6.addCell(num);


        //populate credit notes (CDNR and CDNUR)
        BigDecimal totalCdnrValue = BigDecimal.ZERO;
        BigDecimal totalCdnrTaxableValue = BigDecimal.ZERO;
        BigDecimal totalCdnrCess = BigDecimal.ZERO;
        BigDecimal totalCdnurValue = BigDecimal.ZERO;
        BigDecimal totalCdnurTaxableValue = BigDecimal.ZERO;
        BigDecimal totalCdnurCess = BigDecimal.ZERO;

        Set<String> cdnrClients = new HashSet<>();
        Set<String> cdnrInvoices = new HashSet<>();
        Set<String> cdnrNotes = new HashSet<>();

        Set<String> cdnurInvoices = new HashSet<>();
        Set<String> cdnurNotes = new HashSet<>();

        int cdnrIdx = 4;
        int cdnurIdx = 4;
        for(int k = 0; k < creditNotes.size(); k++){
            CreditNote cn = new CreditNote(creditNotes.get(k));
            if(!cn.isCancelled()){
                StateEntity supplyState = cn.getSupplyState()!= null ? cn.getSupplyState() : cn.getClientBillingState();
                String gstin = cn.getClient().getGstin();
                String clientName = cn.getClientName();
                String noteNumber = cn.getNumber()!=null ? cn.getNumber() : "";
                String noteDate = cn.getIssueDate()!=null ? df.format(cn.getIssueDate()) : "";
                String invoiceNumber = cn.getInvoiceNumber() != null ? cn.getInvoiceNumber() : "";
                String invoiceDate = cn.getInvoiceIssueDate()!= null ? df.format(cn.getInvoiceIssueDate()) : "";
                String placeOfSupply = "";
                if(supplyState != null){
                    StringBuilder psb = new StringBuilder();
                    if(supplyState.getTin()!=null && !"".equals(supplyState.getTin().trim())){
                        psb.append(supplyState.getTin());
                        psb.append("-");
                    }
                    psb.append(supplyState.getState());
                    placeOfSupply = psb.toString();
                }
                StringBuilder sb = new StringBuilder();
                // The reason string is "0", then the reason index, a dash and its text, e.g. index
                // 1 gives "01-" followed by REASONS[1]. The index must lie inside REASONS, or an
                // exception aborts the export.
                sb.append("0").append(cn.getReason()).append("-").append(CreditNote.REASONS[cn.getReason()]);
                String reason = sb.toString();

                boolean roundedOff = cn.getFlag().isTotalWithoutDecimals();
                BigDecimal cnTotalAll = cn.getTotalAll();
                if(roundedOff){
                    cnTotalAll = cnTotalAll.setScale(0, RoundingMode.HALF_UP);
                }
                cnTotalAll = cnTotalAll.setScale(2, RoundingMode.HALF_UP);
                Map<BigDecimal, Gstr1ReportRow> map = cn.buildGstr1Rows(true);
                //check for B2B
                if(cn.getClient().getGstin() != null && !"".equals(cn.getClient().getGstin().trim())){
                    totalCdnrValue = totalCdnrValue.add(cnTotalAll);
                    cdnrClients.add(gstin);
                    cdnrInvoices.add(invoiceNumber);
                    cdnrNotes.add(noteNumber);
                    for(BigDecimal gst : map.keySet()){
                        Gstr1ReportRow gr = map.get(gst);
                        lab = new Label(0, cdnrIdx, gstin, formatText);
                        sheet3.addCell(lab);
                        lab = new Label(1, cdnrIdx, clientName, formatText);
                        sheet3.addCell(lab);
                        lab = new Label(2, cdnrIdx, invoiceNumber, formatText);
                        sheet3.addCell(lab);
                        lab = new Label(3, cdnrIdx, invoiceDate, formatGeneral);
                        sheet3.addCell(lab);
                        lab = new Label(4, cdnrIdx, noteNumber, formatText);
                        sheet3.addCell(lab);
                        lab = new Label(5, cdnrIdx, noteDate, formatGeneral);
                        sheet3.addCell(lab);
                        lab = new Label(6, cdnrIdx,"C", formatGeneral);
                        sheet3.addCell(lab);
                        lab = new Label(7, cdnrIdx, placeOfSupply, formatText);
                        sheet3.addCell(lab);
                        if(cnTotalAll != null){
                            num= new jxl.write.Number(8, cdnrIdx, cnTotalAll.doubleValue(), formatDecimal); 
                            sheet3.addCell(num);
                        } else{
                            lab = new Label(8, cdnrIdx, "", formatDecimal);            
                            sheet3.addCell(lab);
                        }
                        lab = new Label(9, cdnrIdx, "", formatDecimal);
                        sheet3.addCell(lab);
                        if(gr.rate != null){
                            double rate = gr.rate.setScale(2, RoundingMode.HALF_UP).doubleValue();
                            num= new jxl.write.Number(10, cdnrIdx, rate, formatDecimal); 
                            sheet3.addCell(num);
                        } else{
                            lab = new Label(10, cdnrIdx, "", formatDecimal);            
                            sheet3.addCell(lab);
                        }
                        
                        if(gr.value != null){
                            totalCdnrTaxableValue = totalCdnrTaxableValue.add(gr.value);
                            double totalNoTax = gr.value.setScale(2, RoundingMode.HALF_UP).doubleValue();
                            num= new jxl.write.Number(11, cdnrIdx, totalNoTax, formatDecimal); 
                            sheet3.addCell(num);
                        } else{
                            lab = new Label(11, cdnrIdx, "", formatDecimal);            
                            sheet3.addCell(lab);
                        }
                        if(gr.cess != null){
                            totalCdnrCess = totalCdnrCess.add(gr.cess);
                            double cessValue = gr.cess.setScale(2, RoundingMode.HALF_UP).doubleValue();
                            num= new jxl.write.Number(12, cdnrIdx, cessValue, formatDecimal); 
                            sheet3.addCell(num);
                        } else{
                            lab = new Label(12, cdnrIdx, "", formatDecimal);            
                            sheet3.addCell(lab);
                        }
                        lab = new Label(13, cdnrIdx, "N", formatGeneral);
                        sheet3.addCell(lab);

                        cdnrIdx++;
                    }
                }
                else{
                    totalCdnurValue = totalCdnurValue.add(cnTotalAll);
                    cdnurInvoices.add(invoiceNumber);
                    cdnurNotes.add(noteNumber);
                    String type = "";
                    // This flag is true for a non-SEZ client billed in the company's own state. In
                    // that case neither branch below assigns a type, and the column stays empty.
                    boolean isExportUnderLUT = !cn.getInvoice().getClient().isSez() && State.sameState(cn.getInvoice().getCompanyDetails().getState(), cn.getInvoice().getClientBillingState());
                    // The threshold test uses the original invoice total, not the note total. A
                    // result of -1 means that total is above 250000.00.
                    if(b2FlagAmount.compareTo(cn.getInvoice().getTotalAll()) == -1 && !isExportUnderLUT){
                        type = "B2CL";
                    } else {
                        if(!isExportUnderLUT){
                            BigDecimal value = cn.getInvoice().getTotalAll().setScale(2, RoundingMode.HALF_UP);
                            // This runs a database query per unregistered credit note, using the
                            // shared connection.
                            BigDecimal paid = InvoicePayment.sumPaid(Common.connection.getConnection(), cn.getInvoice().getId(), 2);
                            boolean roundedOff1 = cn.getInvoice().getFlag().isTotalWithoutDecimals();
                            value = value.setScale(roundedOff1?0:2, RoundingMode.HALF_UP);
                            // The note is EXPWP when the original invoice total is no more than
                            // what has been paid, and EXPWOP otherwise. For example, a total of
                            // 1000.00 with 1000.00 paid gives EXPWP. The total is rounded to whole
                            // units first when the invoice drops decimals.
                            if(value.compareTo(paid) < 1){
                                type = "EXPWP";
                            }else {
                                type = "EXPWOP";
                            }
                        }
                    }

                    for(BigDecimal gst : map.keySet()){
                        Gstr1ReportRow gr = map.get(gst);
                        lab = new Label(0, cdnurIdx, type, formatGeneral);
                        sheet4.addCell(lab);
                        lab = new Label(1, cdnurIdx, noteNumber, formatText);
                        sheet4.addCell(lab);
                        lab = new Label(2, cdnurIdx, noteDate, formatGeneral);
                        sheet4.addCell(lab);
                        lab = new Label(3, cdnurIdx, "C", formatGeneral);
                        sheet4.addCell(lab);
                        lab = new Label(4, cdnurIdx, invoiceNumber, formatText);
                        sheet4.addCell(lab);
                        lab = new Label(5, cdnurIdx, invoiceDate, formatGeneral);
                        sheet4.addCell(lab);
                        lab = new Label(6, cdnurIdx, placeOfSupply, formatText);
                        sheet4.addCell(lab);
                        if(cnTotalAll != null){
                            num= new jxl.write.Number(7, cdnurIdx, cnTotalAll.doubleValue(), formatDecimal); 
                            sheet4.addCell(num);
                        } else{
                            lab = new Label(7, cdnurIdx, "", formatDecimal);            
                            sheet4.addCell(lab);
                        }
                        lab = new Label(8, cdnurIdx, "", formatDecimal);
                        sheet4.addCell(lab);
                        if(gr.rate != null){
                            double rate = gr.rate.setScale(2, RoundingMode.HALF_UP).doubleValue();
                            num= new jxl.write.Number(9, cdnurIdx, rate, formatDecimal); 
                            sheet4.addCell(num);
                        } else{
                            lab = new Label(9, cdnurIdx, "", formatDecimal);            
                            sheet4.addCell(lab);
                        }
                        
                        if(gr.value != null){
                            totalCdnurTaxableValue = totalCdnurTaxableValue.add(gr.value);
                            double totalNoTax = gr.value.setScale(2, RoundingMode.HALF_UP).doubleValue();
                            num= new jxl.write.Number(10, cdnurIdx, totalNoTax, formatDecimal); 
                            sheet4.addCell(num);
                        } else{
                            lab = new Label(10, cdnurIdx, "", formatDecimal);            
                            sheet4.addCell(lab);
                        }
                        if(gr.cess != null){
                            totalCdnurCess = totalCdnurCess.add(gr.cess);
                            double cessValue = gr.cess.setScale(2, RoundingMode.HALF_UP).doubleValue();
                            num= new jxl.write.Number(11, cdnurIdx, cessValue, formatDecimal); 
                            sheet4.addCell(num);
                        } else{
                            lab = new Label(11, cdnurIdx, "", formatDecimal);            
                            sheet4.addCell(lab);
                        }
                        lab = new Label(12, cdnurIdx, "N", formatGeneral);
                        sheet4.addCell(lab);
                        cdnurIdx++;
                    }
                }
            }
        }

        //populate debit notes (CDNR and CDNUR)
        for(int k = 0; k < debitNotes.size(); k++){
            DebitNote dn = new DebitNote(debitNotes.get(k));
            // Cancelled notes and notes raised against vendors are left out entirely.
            if(!dn.isCancelled() && !"Vendor".equals(dn.getClientType())){
                StateEntity supplyState = dn.getSupplyState()!= null ? dn.getSupplyState() : dn.getClientBillingState();
                // The GSTIN comes from the client for client notes and from the vendor otherwise.
                String gstin =  "Client".equals(dn.getClientType()) ? dn.getClient().getGstin() : dn.getVendor().getGstin();
                String noteNumber = dn.getNumber()!=null ? dn.getNumber() : "";
                String noteDate = dn.getIssueDate()!=null ? df.format(dn.getIssueDate()) : "";
                String invoiceNumber = dn.getInvoiceNumber() != null ? dn.getInvoiceNumber() : "";
                String invoiceDate = dn.getInvoiceIssueDate()!= null ? df.format(dn.getInvoiceIssueDate()) : "";
                String placeOfSupply = "";
                if(supplyState != null){
                    StringBuilder psb = new StringBuilder();
                    if(supplyState.getTin()!=null && !"".equals(supplyState.getTin().trim())){
                        psb.append(supplyState.getTin());
                        psb.append("-");
                    }
                    psb.append(supplyState.getState());
                    placeOfSupply = psb.toString();
                }
                StringBuilder sb = new StringBuilder();
                sb.append("0").append(dn.getReason()).append("-").append(DebitNote.REASONS[dn.getReason()]);
                String reason = sb.toString();

                boolean roundedOff = dn.getFlag().isTotalWithoutDecimals();
                BigDecimal dnTotalAll = dn.getTotalAll();
                if(roundedOff){
                    dnTotalAll = dnTotalAll.setScale(0, RoundingMode.HALF_UP);
                }
                dnTotalAll = dnTotalAll.setScale(2, RoundingMode.HALF_UP);
                Map<BigDecimal, Gstr1ReportRow> map = dn.buildGstr1Rows(true);
                //check for B2B
                if(gstin != null && !"".equals(gstin.trim())){
                    totalCdnrValue = totalCdnrValue.add(dnTotalAll);
                    cdnrClients.add(gstin);
                    cdnrInvoices.add(invoiceNumber);
                    cdnrNotes.add(noteNumber);
                    for(BigDecimal gst : map.keySet()){
                        Gstr1ReportRow gr = map.get(gst);
                        lab = new Label(0, cdnrIdx, gstin, formatText);
                        sheet3.addCell(lab);
                        lab = new Label(1, cdnrIdx, invoiceNumber, formatText);
                        sheet3.addCell(lab);
                        lab = new Label(2, cdnrIdx, invoiceDate, formatGeneral);
                        sheet3.addCell(lab);
                        lab = new Label(3, cdnrIdx, noteNumber, formatText);
                        sheet3.addCell(lab);
                        lab = new Label(4, cdnrIdx, noteDate, formatGeneral);
                        sheet3.addCell(lab);
                        lab = new Label(5, cdnrIdx,"D", formatGeneral);
                        sheet3.addCell(lab);
                        lab = new Label(6, cdnrIdx, reason, formatText);
                        sheet3.addCell(lab);
                        lab = new Label(7, cdnrIdx, placeOfSupply, formatText);
                        sheet3.addCell(lab);
                        if(dnTotalAll != null){
                            num= new jxl.write.Number(8, cdnrIdx, dnTotalAll.doubleValue(), formatDecimal); 
                            sheet3.addCell(num);
                        } else{
                            lab = new Label(8, cdnrIdx, "", formatDecimal);            
                            sheet3.addCell(lab);
                        }
                        lab = new Label(9, cdnrIdx, "", formatDecimal);
                        sheet3.addCell(lab);
                        if(gr.rate != null){
                            double rate = gr.rate.setScale(2, RoundingMode.HALF_UP).doubleValue();
                            num= new jxl.write.Number(10, cdnrIdx, rate, formatDecimal); 
                            sheet3.addCell(num);
                        } else{
                            lab = new Label(10, cdnrIdx, "", formatDecimal);            
                            sheet3.addCell(lab);
                        }
                        
                        if(gr.value != null){
                            totalCdnrTaxableValue = totalCdnrTaxableValue.add(gr.value);
                            double totalNoTax = gr.value.setScale(2, RoundingMode.HALF_UP).doubleValue();
                            num= new jxl.write.Number(11, cdnrIdx, totalNoTax, formatDecimal); 
                            sheet3.addCell(num);
                        } else{
                            lab = new Label(11, cdnrIdx, "", formatDecimal);            
                            sheet3.addCell(lab);
                        }
                        if(gr.cess != null){
                            totalCdnrCess = totalCdnrCess.add(gr.cess);
                            double cessValue = gr.cess.setScale(2, RoundingMode.HALF_UP).doubleValue();
                            num= new jxl.write.Number(12, cdnrIdx, cessValue, formatDecimal); 
                            sheet3.addCell(num);
                        } else{
                            lab = new Label(12, cdnrIdx, "", formatDecimal);            
                            sheet3.addCell(lab);
                        }
                        lab = new Label(13, cdnrIdx, "N", formatGeneral);
                        sheet3.addCell(lab);

                        cdnrIdx++;
                    }
                }
                else{
                    totalCdnurValue = totalCdnurValue.add(dnTotalAll);
                    cdnurInvoices.add(invoiceNumber);
                    cdnurNotes.add(noteNumber);
                    StateEntity clientSupplyState;
                    boolean isSez;
                    StateEntity baseState;
                    BigDecimal value;
                    BigDecimal paid;
                    boolean roundedOff1;
                    if("Client".equals(dn.getClientType())){
                        clientSupplyState = dn.getInvoice().getClientBillingState();
                        isSez = dn.getInvoice().getClient().isSez();
                        baseState = dn.getInvoice().getCompanyDetails().getState();
                        value = dn.getInvoice().getTotalAll().setScale(2, RoundingMode.HALF_UP);
                        paid = InvoicePayment.sumPaid(Common.connection.getConnection(), dn.getInvoice().getId(), 2);
                        roundedOff1 = dn.getInvoice().getFlag().isTotalWithoutDecimals();
                    }else{
                        // The note's own supply state is used, falling back to the vendor's
                        // billing state.
                        clientSupplyState = dn.getBill().getSupplyState() != null ? dn.getBill().getSupplyState(): dn.getBill().getVendorBillingState();
                        isSez = dn.getBill().getVendor().isSez();
                        baseState = dn.getClientBillingState();
                        value = dn.getBill().getTotalAll().setScale(2, RoundingMode.HALF_UP);
                        paid = BillPayment.getPaidTotal(Common.connection.getConnection(), dn.getBill().getId(), 2);    
                        roundedOff1 = dn.getBill().getFlag().isTotalWithoutDecimals();
                    }
                    String type = "";
                    // The same rule applies as for credit notes: a non-SEZ party in the same state
                    // leaves the type empty.
                    boolean isExportUnderLUT = !isSez && State.sameState(baseState, clientSupplyState);
                    if(b2FlagAmount.compareTo(value) == -1 && !isExportUnderLUT){
                        type = "B2CL";
                    } else {
                        if(!isExportUnderLUT){
                            // Rounding is applied only here, after the B2CL test, which uses the
                            // 2-decimal value.
                            value = value.setScale(roundedOff1?0:2, RoundingMode.HALF_UP);
                            if(value.compareTo(paid) < 1){
                                type = "EXPWP";
                            }else {
                                type = "EXPWOP";
                            }
                        }
                    }

                    for(BigDecimal gst : map.keySet()){
                        Gstr1ReportRow gr = map.get(gst);
                        lab = new Label(0, cdnurIdx, type, formatGeneral);
                        sheet4.addCell(lab);
                        lab = new Label(1, cdnurIdx, noteNumber, formatText);
                        sheet4.addCell(lab);
                        lab = new Label(2, cdnurIdx, noteDate, formatGeneral);
                        sheet4.addCell(lab);
                        lab = new Label(3, cdnurIdx, "D", formatGeneral);
                        sheet4.addCell(lab);
                        lab = new Label(4, cdnurIdx, invoiceNumber, formatText);
                        sheet4.addCell(lab);
                        lab = new Label(5, cdnurIdx, invoiceDate, formatGeneral);
                        sheet4.addCell(lab);
                        lab = new Label(6, cdnurIdx, reason, formatText);
                        sheet4.addCell(lab);
                        lab = new Label(7, cdnurIdx, placeOfSupply, formatText);
                        sheet4.addCell(lab);
                        if(dnTotalAll != null){
                            num= new jxl.write.Number(8, cdnurIdx, dnTotalAll.doubleValue(), formatDecimal); 
                            sheet4.addCell(num);
                        } else{
                            lab = new Label(8, cdnurIdx, "", formatDecimal);            
                            sheet4.addCell(lab);
                        }
                        lab = new Label(9, cdnurIdx, "", formatDecimal);
                        sheet4.addCell(lab);
                        if(gr.rate != null){
                            double rate = gr.rate.setScale(2, RoundingMode.HALF_UP).doubleValue();
                            num= new jxl.write.Number(10, cdnurIdx, rate, formatDecimal); 
                            sheet4.addCell(num);
                        } else{
                            lab = new Label(10, cdnurIdx, "", formatDecimal);            
                            sheet4.addCell(lab);
                        }
                        
                        if(gr.value != null){
                            totalCdnurTaxableValue = totalCdnurTaxableValue.add(gr.value);
                            double totalNoTax = gr.value.setScale(2, RoundingMode.HALF_UP).doubleValue();
                            num= new jxl.write.Number(11, cdnurIdx, totalNoTax, formatDecimal); 
                            sheet4.addCell(num);
                        } else{
                            lab = new Label(11, cdnurIdx, "", formatDecimal);            
                            sheet4.addCell(lab);
                        }
                        if(gr.cess != null){
                            totalCdnurCess = totalCdnurCess.add(gr.cess);
                            double cessValue = gr.cess.setScale(2, RoundingMode.HALF_UP).doubleValue();
                            num= new jxl.write.Number(12, cdnurIdx, cessValue, formatDecimal); 
                            sheet4.addCell(num);
                        } else{
                            lab = new Label(12, cdnurIdx, "", formatDecimal);            
                            sheet4.addCell(lab);
                        }
                        lab = new Label(13, cdnurIdx, "N", formatGeneral);
                        sheet4.addCell(lab);
                        cdnurIdx++;
                    }
                }
            }
        }

        num = new jxl.write.Number(0, 2, cdnrClients.size(), formatInteger);
        sheet3.addCell(num);

        num = new jxl.write.Number(2, 2, cdnrInvoices.size(), formatInteger);
        sheet3.addCell(num);

        num = new jxl.write.Number(4, 2, cdnrNotes.size(), formatInteger);
        sheet3.addCell(num);

        num = new jxl.write.Number(8, 2, totalCdnrValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal);
        sheet3.addCell(num);

        num = new jxl.write.Number(11, 2, totalCdnrTaxableValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal);
        sheet3.addCell(num);
        num = new jxl.write.Number(12, 2, totalCdnrCess.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal);
        sheet3.addCell(num);

                    //Sum for CDNUR
        num = new jxl.write.Number(1, 2, cdnurInvoices.size(), formatInteger);
        sheet4.addCell(num);

        num = new jxl.write.Number(4, 2, cdnurNotes.size(), formatInteger);
        sheet4.addCell(num);

        num = new jxl.write.Number(7, 2, totalCdnurValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal);
        sheet4.addCell(num);

        num = new jxl.write.Number(10, 2, totalCdnurTaxableValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal);
        sheet4.addCell(num);
        num = new jxl.write.Number(11, 2, totalCdnurCess.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal);
        sheet4.addCell(num);

        //Summary for Docs
        // Sum for documents issued.
        String firstInvoice = "";
        String lastInvoice = "";
        if(!invoicesList.isEmpty()){
            // The list is read as newest first. Element 0 becomes the "to" number and the last
            // element becomes the "from" number. If the caller's ordering changes, the two columns
            // swap. Cancelled invoices are included here, because this reads the raw list.
            lastInvoice = invoicesList.get(0).getNumber();
            firstInvoice = invoicesList.size() > 1 ? invoicesList.get(invoicesList.size() -1 ).getNumber() : invoicesList.get(0).getNumber();
        }
        
        WritableCellFormat formatInteger7 = new WritableCellFormat(NumberFormats.INTEGER);
        formatInteger7.setFont(font);
        formatInteger7.setWrap(true);
        formatInteger7.setAlignment(Alignment.RIGHT);
        formatInteger7.setLocked(false);
        
      // No of Docs issued
        num = new jxl.write.Number(3, 2, invoicesList.size()-cancelledInvoiceCount + billsList.size(), formatInteger7);
        sheet7.addCell(num);

        num = new jxl.write.Number(4, 2, cancelledInvoiceCount, formatInteger7);
        sheet7.addCell(num);
        
        lab = new Label(0, 4, "Invoice for outward supply", formatText);
        sheet7.addCell(lab);
        lab = new Label(1, 4, firstInvoice, formatText);
        sheet7.addCell(lab);
        lab = new Label(2, 4, lastInvoice, formatText);
        sheet7.addCell(lab);
        num = new jxl.write.Number(3, 4, invoicesList.size()-cancelledInvoiceCount, formatInteger7);
        sheet7.addCell(num);
        num = new jxl.write.Number(4, 4, cancelledInvoiceCount, formatInteger7);
        sheet7.addCell(num);

        String firstBill = "";
        String lastBill = "";
        if(!billsList.isEmpty()){
            lastBill = billsList.get(0).getNumber();
            firstBill = billsList.size() > 1 ? billsList.get(billsList.size() -1 ).getNumber() : billsList.get(0).getNumber();
        }
        lab = new Label(0, 5, "Invoice for inward supply from unregistered person", formatText);
        sheet7.addCell(lab);
        lab = new Label(1, 5, firstBill, formatText);
        sheet7.addCell(lab);
        lab = new Label(2, 5, lastBill, formatText);
        sheet7.addCell(lab);
        num = new jxl.write.Number(3, 5, billsList.size(), formatInteger7);
        sheet7.addCell(num);

        // The sheets are built in memory, and write must come before close or the file is left
        // empty.
        wb.write();
        wb.close();
    }
}
