package in.gardatec.gst.excel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import brivomex.Common;
import brivomex.Config;
import brivomex.SBConstants;
import brivomex.Ziper;
import brivomex.beans.Bill;
import brivomex.beans.BillPayment;
import brivomex.beans.CompanyDetails;
import brivomex.beans.CreditNote;
import brivomex.beans.DebitNote;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.entities.BillEntity;
import brivomex.entities.BillPaymentEntity;
import brivomex.entities.BillProductEntity;
import brivomex.entities.CreditNoteEntity;
import brivomex.entities.CreditNoteProductEntity;
import brivomex.entities.DebitNoteEntity;
import brivomex.entities.DebitNoteProductEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoicePaymentEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.StateEntity;
import brivomex.excel.NameType;
import brivomex.frames.records.Record;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import in.gardatec.gst.Gstr1ReportRow;
import in.gardatec.gst.Gstr4ReportRow;
import in.gardatec.gst.excel.json.InvoiceJsonObj;
import in.gardatec.gst.excel.json.InvoiceObj;
import in.gardatec.gst.excel.json.Item;
import in.gardatec.gst.frames.records.PaymentDocumentRecord;
import jxl.CellView;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.CellFormat;
import jxl.format.VerticalAlignment;
import jxl.read.biff.BiffException;
import jxl.write.DateFormat;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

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
     * Sets one column format per entry of typeArray and writes its name as a header in row id;
     * column i matches typeArray entry i.
     */
    private static void createSheetWithColumns(WritableWorkbook workbook, ArrayList<NameType> typeArray, String sheetName, int id) throws WriteException{
        // Index 0 puts the new sheet first; each later call pushes earlier sheets right, so sheets
        // end up in reverse order of creation.
        WritableSheet excelSheet = workbook.createSheet(sheetName, 0);
        for(int i = 0; i < typeArray.size(); i++) {
            // A new font and format are built for every column, so they are never shared between
            // columns.
            WritableFont font = new WritableFont(WritableFont.ARIAL, 10);
            WritableCellFormat regularcf;
            switch(typeArray.get(i).type) {
                case DATE:
                    // Spaces are stripped from the shared date pattern, so a pattern such as "dd
                    // MMM yyyy" becomes "ddMMMyyyy" in this sheet.
                    regularcf = new WritableCellFormat(new DateFormat(Common.dateFormatPattern.replace(" ", "")));
                    break;
                case STRING:
                    regularcf = new WritableCellFormat(NumberFormats.TEXT);
                    break;
                case NUMBER:
                    regularcf = new WritableCellFormat(NumberFormats.INTEGER);
                    break;
                case DECIMAL:
                    regularcf =  new WritableCellFormat(NumberFormats.FORMAT3);
                    break;
                default :
                    regularcf = new WritableCellFormat(NumberFormats.DEFAULT);
                    break;
            }
            regularcf.setAlignment(Alignment.CENTRE);
            regularcf.setVerticalAlignment(VerticalAlignment.TOP);
            regularcf.setFont(font);
            CellView cv = new CellView();
            cv.setFormat(regularcf);
            cv.setAutosize(true);
            // The column view sets the default format for cells added to this column later without
            // their own format.
            excelSheet.setColumnView(i, cv);
            //Write the column header cell in the given row
            WritableCellFormat topRowFormat = new WritableCellFormat(font);
            topRowFormat.setAlignment(Alignment.CENTRE);
            topRowFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
            excelSheet.addCell(new Label(i, id, typeArray.get(i).name, topRowFormat)); 
        }
    }

    
    /**
     * Same as the autosize variant except that column widths stay fixed; keep the two in step when
     * changing formats.
     */
    private static void writeBoldColumnsNoAutosize(WritableWorkbook workbook, ArrayList<NameType> columnNames, String sheetName, int sheetId, int row) throws WriteException {
        //Reuse the sheet if it exists, else create it
        WritableSheet excelSheet = workbook.getSheet(sheetName);
        if(excelSheet == null) {
            excelSheet = workbook.createSheet(sheetName, sheetId);
        }
        WritableFont boldFont = new WritableFont(WritableFont.ARIAL, 10);
        boldFont.setBoldStyle(WritableFont.BOLD);
        // The sheet is still created before this return, so a null column list yields an empty
        // sheet rather than no sheet.
        if(columnNames == null){ //No columns whatsoever to be printed
            return;
        }
        // An empty list writes no headers but leaves the sheet in place.
        for(int i = 0; i< columnNames.size(); i++) {
            WritableCellFormat cf;
            switch(columnNames.get(i).type) {
                case DATE:
                    // Unlike createSheetWithColumns, this uses a fixed date pattern and ignores
                    // Common.dateFormatPattern.
                    cf = new WritableCellFormat(new DateFormat("dd-MMM-yyyy"));
                break;
                case STRING:
                    cf = new WritableCellFormat(NumberFormats.TEXT);
                    break;
                case NUMBER:
                    cf = new WritableCellFormat(NumberFormats.INTEGER);
                    break;
                case DECIMAL:
                    cf = new WritableCellFormat(NumberFormats.FORMAT3);
                    break;
                default:
                    cf = new WritableCellFormat(NumberFormats.DEFAULT);
            }
            cf.setAlignment(Alignment.CENTRE);
            cf.setVerticalAlignment(VerticalAlignment.TOP);
            cf.setFont(boldFont);
            // Unlocked so these cells remain editable if the sheet is later protected.
            cf.setLocked(false);
            CellView cv = new CellView();
            cv.setFormat(cf);
            cv.setAutosize(false);
            excelSheet.setColumnView(i, cv);
            WritableCellFormat wCellcf = new WritableCellFormat(boldFont);
            wCellcf.setAlignment(Alignment.CENTRE);
            wCellcf.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
            wCellcf.setLocked(false);
            // Header text always goes in the given row, starting at column 0, overwriting any cell
            // already there.
            Label topRowLabel = new Label(i, row, columnNames.get(i).name, wCellcf);
            excelSheet.addCell(topRowLabel);
        }
    }

    
    /**
     * Writes bold, bordered headers into row row of sheetName, creating the sheet at position
     * sheetId only when no sheet of that name exists.
     */
    private static void writeBoldColumnsAutosize(WritableWorkbook workbook, ArrayList<NameType> columnNames, String sheetName, int sheetId, int row) throws WriteException {
        //Reuse the sheet if it exists, else create it
        WritableSheet excelSheet = workbook.getSheet(sheetName);
        if(excelSheet == null) {
            excelSheet = workbook.createSheet(sheetName, sheetId);
        }
        WritableFont boldFont = new WritableFont(WritableFont.ARIAL, 10);
        boldFont.setBoldStyle(WritableFont.BOLD);
        if(columnNames == null){ //No columns whatsoever to be printed
            return;
        }
        for(int i = 0; i< columnNames.size(); i++) {
            WritableCellFormat cf;
            switch(columnNames.get(i).type) {
                case DATE:
                    cf = new WritableCellFormat(new DateFormat("dd-MMM-yyyy"));
                break;
                case STRING:
                    cf = new WritableCellFormat(NumberFormats.TEXT);
                    break;
                case NUMBER:
                    cf = new WritableCellFormat(NumberFormats.INTEGER);
                    break;
                case DECIMAL:
                    cf = new WritableCellFormat(NumberFormats.FORMAT3);
                    break;
                default:
                    cf = new WritableCellFormat(NumberFormats.DEFAULT);
            }
            cf.setAlignment(Alignment.CENTRE);
            cf.setVerticalAlignment(VerticalAlignment.TOP);
            cf.setFont(boldFont);
            cf.setLocked(false);
            CellView cv = new CellView();
            cv.setFormat(cf);
            // Autosize lets the column width follow its contents; the no-autosize variant keeps
            // the default width.
            cv.setAutosize(true);
            excelSheet.setColumnView(i, cv);
            WritableCellFormat wCellcf = new WritableCellFormat(boldFont);
            wCellcf.setAlignment(Alignment.CENTRE);
            wCellcf.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
            wCellcf.setLocked(false);
            Label topRowLabel = new Label(i, row, columnNames.get(i).name, wCellcf);
            excelSheet.addCell(topRowLabel);
        }
    }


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
        public BigDecimal taxRate;
        public BigDecimal taxableValue;
        /**
         * igst holds the integrated tax amount; taxRate holds the row's tax rate.
         */
        public BigDecimal igst;
        public BigDecimal centralTax;
        public BigDecimal sgst;
        public BigDecimal cess;

        public HsnReportRow() {
            hsnCode = "";
            description = "";
            totalValue = BigDecimal.ZERO;
            taxRate = BigDecimal.ZERO;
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
        writeBoldColumnsAutosize(wb, NameType.b2bSummaryFields, "b2b", 0, 1);
        WritableSheet sheet0 = wb.getSheet("b2b");
        Label lab = new Label(0, 0, "Summary For B2B", boldFormat);
        sheet0.addCell(lab);
        writeBoldColumnsAutosize(wb, NameType.b2bInvoiceFields, "b2b", 0, 3);

        //1
        writeBoldColumnsAutosize(wb, NameType.b2bSummaryTotalFields, "b2cl", 1, 1);
        WritableSheet sheet1 = wb.getSheet("b2cl");
        Label lab1 = new Label(0, 0, "Summary For B2CL", boldFormat);
        sheet1.addCell(lab1);
        writeBoldColumnsAutosize(wb, NameType.b2bInvoiceTaxFields, "b2cl", 1, 3);

        //2
        writeBoldColumnsAutosize(wb, NameType.b2bTotalFields, "b2cs", 2, 1);
        WritableSheet sheet2 = wb.getSheet("b2cs");
        Label lab2 = new Label(0, 0, "Summary For B2CS", boldFormat);
        sheet2.addCell(lab2);
        writeBoldColumnsAutosize(wb, NameType.b2cFields, "b2cs", 2, 3);

        //3
        writeBoldColumnsAutosize(wb, NameType.creditNoteSummaryFields, "cdnr", 3, 1);
        WritableSheet sheet3 = wb.getSheet("cdnr");
        Label lab3 = new Label(0, 0, "Summary For CDNR", boldFormat);
        sheet3.addCell(lab3);
        writeBoldColumnsAutosize(wb, NameType.creditNoteFields, "cdnr", 3, 3);

        //4
        writeBoldColumnsAutosize(wb, NameType.debitNoteSummaryFields, "cdnur", 4, 1);
        WritableSheet sheet4 = wb.getSheet("cdnur");
        Label lab4 = new Label(0, 0, "Summary For CDNUR", boldFormat);
        sheet4.addCell(lab4);
        writeBoldColumnsAutosize(wb, NameType.urCreditNoteFields, "cdnur", 4, 3);

        //5
        writeBoldColumnsAutosize(wb, NameType.shippingBillSummaryFields, "exp", 5, 1);
        WritableSheet sheet5 = wb.getSheet("exp");
        Label lab5 = new Label(0, 0, "Summary For EXP", boldFormat);
        sheet5.addCell(lab5);
        writeBoldColumnsAutosize(wb, NameType.exportFields, "exp", 5, 3);

        //6
        writeBoldColumnsAutosize(wb, NameType.hsnSummaryFields, "hsn", 6, 1);
        WritableSheet sheet6 = wb.getSheet("hsn");
        Label lab6 = new Label(0, 0, "Summary For HSN", boldFormat);
        sheet6.addCell(lab6);
        writeBoldColumnsAutosize(wb, NameType.hsnFields, "hsn", 6, 3);

        //7
        writeBoldColumnsAutosize(wb, NameType.cancelledDocsSummaryFields, "docs", 7, 1);
        WritableSheet sheet7 = wb.getSheet("docs");
        Label lab7 = new Label(0, 0, "Summary of documents issued during the tax period", boldFormat);
        sheet7.addCell(lab7);
        writeBoldColumnsAutosize(wb, NameType.documentSeriesFields, "docs", 7, 3);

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
                    hr.taxRate = shipTaxPercentage.setScale(2, RoundingMode.HALF_UP);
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
                        hr.centralTax = taxes[0];
                        hr.sgst = taxes[1];
                        hr.igst = taxes[2];
                        hr.cess = taxes[3];
                        hr.taxRate = tax.getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                        products.put(hsnKey, hr);
                    } else{
                        hr.totalValue = hr.totalValue.add(totalAll).setScale(2, RoundingMode.HALF_UP);
                        hr.taxableValue = hr.taxableValue.add(ipe.getTotalNoTax().setScale(2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
                        hr.quantity = hr.quantity.add(ipe.getQuantity()).setScale(2, RoundingMode.HALF_UP);
                        hr.centralTax = hr.centralTax.add(taxes[0]).setScale(2, RoundingMode.HALF_UP);
                        hr.sgst = hr.sgst.add(taxes[1]).setScale(2, RoundingMode.HALF_UP);
                        hr.igst = hr.igst.add(taxes[2]).setScale(2, RoundingMode.HALF_UP);
                        hr.cess = hr.cess.add(taxes[3]).setScale(2, RoundingMode.HALF_UP);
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
            if(hr.taxRate != null){
                num = new jxl.write.Number(5, hsnIdx, hr.taxRate.doubleValue(), formatDecimal);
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


    // Writes the GSTR-1 CSV sheets into gstr1Temp and zips them into file.
    public static void exportGstr1Csv(String gstr1Temp, File file, List<InvoiceEntity> invoices, List<CreditNoteEntity> creditNotes) throws Exception {
        // The folder path is used as a plain string prefix below ("gstr1Temp + b2b.csv"), so it
        // must end with a path separator for the files to land inside it.
        File gstr1TempDir = new File(gstr1Temp);
        // Any earlier temp folder is removed first so stale CSVs are not zipped with the new ones.
        if(gstr1TempDir.exists()) {
            deleteRecursively(gstr1TempDir);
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
                        // The product's tax rate, written under the "Rate" column of the HSN
                        // sheet.
                        row.taxRate = tax.getTaxPercentage().setScale(2, RoundingMode.HALF_UP);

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

            if(row.taxRate != null) {
                hsn.append(row.taxRate.toString()); hsn.append(CSV_DELIMITER);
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
        deleteRecursively(gstr1TempDir);
    }



    /**
     * Exports the GSTR-3B report to the given file
     */
    public static void exportGstr3bReport(File file, List<InvoiceEntity> invoices, List<CreditNoteEntity> creditNotes, List<DebitNoteEntity> debitNotes, List<BillEntity> bills, String dateRange) throws IOException, WriteException, BiffException {

        // The bold font is set on the format before its style is changed. Both refer to the same
        // font object, so the format still shows bold.
        WritableFont boldFont = new WritableFont(WritableFont.ARIAL, 10);
        WritableCellFormat boldFormat = new WritableCellFormat(NumberFormats.TEXT);
        boldFont.setBoldStyle(WritableFont.BOLD);
        boldFormat.setFont(boldFont);
        boldFormat.setWrap(true);
        boldFormat.setAlignment(Alignment.LEFT);


        // The workbook is created at the start but written only at the end, after every cell is
        // placed.
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        //Create a sheet
        writeBoldColumnsNoAutosize(workbook, NameType.gstr3bOutwardFields, "GSTR-3B", 0, 5);
        WritableSheet sheet = workbook.getSheet("GSTR-3B");

        WritableFont font = new WritableFont(WritableFont.ARIAL, 10);
        WritableCellFormat formatGeneral = new WritableCellFormat(NumberFormats.TEXT);
        formatGeneral.setFont(font);
        formatGeneral.setWrap(true);
        formatGeneral.setAlignment(Alignment.CENTRE);
        formatGeneral.setLocked(false);

        WritableCellFormat formatGeneralHeader = new WritableCellFormat(NumberFormats.TEXT);
        formatGeneralHeader.setFont(font);
        formatGeneralHeader.setWrap(true);
        formatGeneralHeader.setAlignment(Alignment.CENTRE);
        formatGeneralHeader.setLocked(false);
        formatGeneralHeader.setBorder(Border.ALL, BorderLineStyle.THIN);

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

        WritableCellFormat formatDecimalBold = new WritableCellFormat(NumberFormats.FORMAT3);
        formatDecimalBold.setFont(boldFont);
        formatDecimalBold.setWrap(true);
        formatDecimalBold.setAlignment(Alignment.RIGHT);
        formatDecimalBold.setLocked(false);

        WritableCellFormat formatBoldHeader = new WritableCellFormat(NumberFormats.TEXT);
        formatBoldHeader.setFont(boldFont);
        formatBoldHeader.setWrap(true);
        formatBoldHeader.setAlignment(Alignment.CENTRE);
        formatBoldHeader.setLocked(false);
        formatBoldHeader.setBorder(Border.ALL, BorderLineStyle.THIN);

        int idx = 0;


        try{
            // Any failure while reading company details is silently swallowed. In that case only
            // the rows written before the failure appear, and idx counts only those rows.
            CompanyDetails cd = CompanyDetails.findLatest(Common.connection.getConnection());
            // A null GSTIN is printed as an empty value after the label.
            sheet.addCell(new Label(0, idx, "GSTIN: " + (cd.getGstin() != null ? cd.getGstin(): ""), boldFormat));
            sheet.mergeCells(0, idx, 1, idx);
            idx++;
            sheet.addCell(new Label(0, idx, "Company name: " + cd.getName(), boldFormat));
            sheet.mergeCells(0, idx, 1, idx);
            idx++;
            sheet.addCell(new Label(0, idx, "Date range: " + dateRange, boldFormat));
            sheet.mergeCells(0, idx, 1, idx);
            idx++;
        }catch(Exception e){}

        // This leaves a blank row between the company block and section 3.1.
        idx++;
        sheet.addCell(new Label(0, idx, "3.1 Details of Outward Supplies and inward supplies liable to reverse charge", formatGeneralHeader));
        sheet.mergeCells(0, idx, 5, idx);
        idx+=2;

        //Decimals
        Integer precision = 2;
        try {
            precision = Flag.findLatestFlag(Common.connection.getConnection()).getDecimals();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //Outward Taxable  supplies  (other than zero rated, nil rated and exempted)
        BigDecimal suppliesOutwardTaxableValue = BigDecimal.ZERO; //Total taxable value
        BigDecimal suppliesOutwardIgst = BigDecimal.ZERO; //Integrated tax
        BigDecimal suppliesOutwardCgst = BigDecimal.ZERO; //Central tax
        BigDecimal suppliesOutwardSgst = BigDecimal.ZERO; //State/UT tax
        BigDecimal suppliesOutwardCess = BigDecimal.ZERO; //Cess

        //Outward Taxable  supplies  (zero rated )
        BigDecimal suppliesZeroTaxableValue = BigDecimal.ZERO; //Total taxable value
        BigDecimal suppliesZeroIgst = BigDecimal.ZERO; //Integrated tax
        BigDecimal suppliesZeroCess = BigDecimal.ZERO; //Cess


        //Inward supplies (liable to reverse charge)
        BigDecimal suppliesInwardTaxableValue = BigDecimal.ZERO; //Total taxable value
        BigDecimal suppliesInwardIgst = BigDecimal.ZERO; //Integrated tax
        BigDecimal suppliesInwardCgst = BigDecimal.ZERO; //Central tax
        BigDecimal suppliesInwardSgst = BigDecimal.ZERO; //State/UT tax
        BigDecimal suppliesInwardCess = BigDecimal.ZERO; //Cess

        //
        // 4. Eligible ITC
        //
        BigDecimal allOtherIgst = BigDecimal.ZERO; //Integrated tax
        BigDecimal allOtherCgst = BigDecimal.ZERO; //Central tax
        BigDecimal allOtherSgst = BigDecimal.ZERO; //State/UT tax
        BigDecimal allOtherCess = BigDecimal.ZERO; //Cess


        //Loop through invoices
        for (InvoiceEntity invoiceEntity : invoices) {
            // Cancelled invoices add nothing to any 3.1 or 4 total.
            if(invoiceEntity.isCancelled()){continue;}
            // Reverse-charge invoices are skipped entirely here, so the later check on
            // invoice.isReverseCharges() is always false inside this loop.
            if(invoiceEntity.isReverseCharges()){continue;}
            Invoice invoice = new Invoice(invoiceEntity);

            // The supply state falls back to the client billing state when no supply state is set.
            StateEntity supplyState = invoice.getSupplyState() != null ? invoice.getSupplyState() : invoice.getClientBillingState();
            // Supplies to "Outside India", or reverse-charge invoices, still add their taxable
            // value, but their IGST and cess are left out of the totals.
            boolean skipGstTaxValue = "Outside India".equals(supplyState.getState()) || invoice.isReverseCharges();

            Flag flag = new Flag(invoice.getFlag());
            boolean splitCals = flag.isSplitCalcCgst();
            boolean inclusiveTax = flag.isInclusiveTax();

            if(invoice.getTotalTax()!=null){
                //Get the products
                for (InvoiceProductEntity p : invoice.getInvoiceProducts()) {
                    BigDecimal totalTax = p.getTotalTax();
                    BigDecimal cess = BigDecimal.ZERO;
                    if (invoice.isShowCess() && p.getCessPercentage() != null) {
                        // The cess percentage is applied to the untaxed line value, and any fixed
                        // cess value is added on top. For example, 1000 at 1% plus a fixed 5 gives
                        // a cess of 15.
                        cess = p.getTotalNoTax().multiply(p.getCessPercentage()).divide(HUNDRED);
                        if(p.getCessValue() != null) {
                            cess = cess.add(p.getCessValue());
                        }
                    }

                    // Line tax is rounded to 2 places unless split CGST calculation is on and
                    // prices exclude tax. In that case the full-precision tax is kept, so each
                    // half is rounded separately further down.
                    if (!splitCals || inclusiveTax) {
                        totalTax = totalTax.setScale(2, RoundingMode.HALF_UP);
                    }

                    //If zero tax
                    if (!"Export with IGST".equals(invoice.getExchangeExportType()) && BigDecimal.ZERO.compareTo(totalTax) == 0) {
                        suppliesZeroTaxableValue = suppliesZeroTaxableValue.add(p.getTotalNoTax()).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        if(!skipGstTaxValue) {
                            suppliesZeroIgst = suppliesZeroIgst.add(totalTax).setScale(precision, BigDecimal.ROUND_HALF_UP);
                            suppliesZeroCess = suppliesZeroCess.add(cess).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        }
                    } else if (invoice.isSameState()) {
                        // Dividing by TWO always terminates, so no scale is needed here. Each half
                        // is rounded on its own, so with precision 2 a tax of 10.05 gives 5.03 for
                        // both CGST and SGST, and the two halves add up to 10.06.
                        BigDecimal cgst = totalTax.divide(in.gardatec.gst.excel.ExportGSTReport.TWO).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        BigDecimal sgst = totalTax.divide(in.gardatec.gst.excel.ExportGSTReport.TWO).setScale(precision, BigDecimal.ROUND_HALF_UP);

                        suppliesOutwardTaxableValue = suppliesOutwardTaxableValue.add(p.getTotalNoTax()).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        suppliesOutwardCgst = suppliesOutwardCgst.add(cgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        suppliesOutwardSgst = suppliesOutwardSgst.add(sgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        suppliesOutwardCess = suppliesOutwardCess.add(cess).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    } else {
                        //Other state (IGST)
                        suppliesOutwardTaxableValue = suppliesOutwardTaxableValue.add(p.getTotalNoTax()).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        if(!skipGstTaxValue) {
                            suppliesOutwardIgst = suppliesOutwardIgst.add(totalTax).setScale(precision, BigDecimal.ROUND_HALF_UP);
                            suppliesOutwardCess = suppliesOutwardCess.add(cess).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        }
                    }
                }
            }

            BigDecimal shipPrice = flag.getShippingPrice();
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            // Shipping counts only when it is shown and strictly positive. A zero or negative
            // shipping price adds nothing.
            if (flag.isShowShipping() && shipPrice.compareTo(BigDecimal.ZERO) == 1) {
                //Calculate the tax
                if (invoice.getShippingTax() != null) {
                    BigDecimal shipTaxPercent = invoice.getShippingTax().getTaxPercentage();
                    if (flag.isInclusiveTax()) {
                        // Inclusive shipping price is split into net value and tax at scale 10.
                        // For example, 118 at 18% gives 100 net and 18 tax. The net value then
                        // replaces shipPrice for every total below.
                        BigDecimal valueExclusiveTax = shipPrice.multiply(HUNDRED).divide(HUNDRED.add(shipTaxPercent), 10, BigDecimal.ROUND_HALF_UP);
                        shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED.add(shipTaxPercent), 10, BigDecimal.ROUND_HALF_UP);
                        shipPrice = valueExclusiveTax;
                    } else {
                        // Dividing by HUNDRED always terminates, so the exact product is kept with
                        // no rounding.
                        shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED);
                    }
                    if (!splitCals || inclusiveTax) {
                        shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                }

                //If zero tax
                if (!"Export with IGST".equals(invoice.getExchangeExportType()) && BigDecimal.ZERO.compareTo(shipTaxValue) == 0) {
                    suppliesZeroTaxableValue = suppliesZeroTaxableValue.add(shipPrice).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    if(!skipGstTaxValue) {
                        suppliesZeroIgst = suppliesZeroIgst.add(shipTaxValue).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    }
                } else if (invoice.isSameState()) {
                    BigDecimal cgst = shipTaxValue.divide(in.gardatec.gst.excel.ExportGSTReport.TWO).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    BigDecimal sgst = shipTaxValue.divide(in.gardatec.gst.excel.ExportGSTReport.TWO).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    suppliesOutwardTaxableValue = suppliesOutwardTaxableValue.add(shipPrice).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    suppliesOutwardCgst = suppliesOutwardCgst.add(cgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    suppliesOutwardSgst = suppliesOutwardSgst.add(sgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
                } else {
                    //Other state (IGST)
                    suppliesOutwardTaxableValue = suppliesOutwardTaxableValue.add(shipPrice).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    if(!skipGstTaxValue){
                        suppliesOutwardIgst = suppliesOutwardIgst.add(shipTaxValue).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    }
                }
            }
        }


        //Loop debit notes / Vendor credit notes
        for (DebitNoteEntity dn : debitNotes) {
            if(dn.isCancelled()){continue;}
            // Debit notes raised for vendors are left out of outward supplies.
            if("Vendor".equals(dn.getClientType())){continue;}
            BigDecimal cgst = BigDecimal.ZERO;
            BigDecimal sgst = BigDecimal.ZERO;
            // SEZ clients are always treated as interstate, so their tax goes to IGST and is never
            // split into CGST and SGST.
            boolean sameState = dn.getClient().isSez() ? false : State.sameState(dn.getCompanyDetails().getState(), dn.getClientBillingState());


            Flag flag = new Flag(dn.getFlag());
            boolean splitCals = flag.isSplitCalcCgst();
            boolean inclusiveTax = flag.isInclusiveTax();

            if(dn.getTotalTax() != null) {

                //Get the products
                for (DebitNoteProductEntity p : dn.getDebitNoteProducts()) {
                    // Debit note lines carry no cess, so cess stays zero for every debit note row.
                    BigDecimal totalTax = p.getTotalTax();
                    BigDecimal cess = BigDecimal.ZERO;

                    if (!splitCals || inclusiveTax) {
                        totalTax = totalTax.setScale(2, RoundingMode.HALF_UP);
                    }

                    //If zero tax
                    if (!"Export with IGST".equals(dn.getInvoice().getExchangeExportType()) && BigDecimal.ZERO.compareTo(totalTax) == 0) {
                        suppliesZeroTaxableValue = suppliesZeroTaxableValue.add(p.getTotalNoTax()).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        suppliesZeroIgst = suppliesZeroIgst.add(totalTax).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        suppliesZeroCess = suppliesZeroCess.add(cess).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    } else if (sameState) {
                        cgst = totalTax.divide(in.gardatec.gst.excel.ExportGSTReport.TWO).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        sgst = totalTax.divide(in.gardatec.gst.excel.ExportGSTReport.TWO).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        suppliesOutwardTaxableValue = suppliesOutwardTaxableValue.add(p.getTotalNoTax()).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        suppliesOutwardCgst = suppliesOutwardCgst.add(cgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        suppliesOutwardSgst = suppliesOutwardSgst.add(sgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        suppliesOutwardCess = suppliesOutwardCess.add(cess).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    } else {
                        //Other state (IGST)
                        suppliesOutwardTaxableValue = suppliesOutwardTaxableValue.add(p.getTotalNoTax()).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        suppliesOutwardIgst = suppliesOutwardIgst.add(totalTax).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        suppliesOutwardCess = suppliesOutwardCess.add(cess).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    }
                }
            }

            BigDecimal shipPrice = flag.getShippingPrice();
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            // Same shipping rule as for invoices: shown and strictly positive only.
            if (flag.isShowShipping() && shipPrice.compareTo(BigDecimal.ZERO) == 1) {
                //Calculate the tax
                if (dn.getShippingTax() != null) {
                    BigDecimal shipTaxPercent = dn.getShippingTax().getTaxPercentage();
                    if (flag.isInclusiveTax()) {
                        BigDecimal valueExclusiveTax = shipPrice.multiply(HUNDRED).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                        shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                        shipPrice = valueExclusiveTax;
                    } else {
                        shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED);
                    }
                    if (!splitCals || inclusiveTax) {
                        shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                }

                //If zero tax
                if (!"Export with IGST".equals(dn.getInvoice().getExchangeExportType()) && BigDecimal.ZERO.compareTo(shipTaxValue) == 0) {
                    suppliesZeroTaxableValue = suppliesZeroTaxableValue.add(shipPrice).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    suppliesZeroIgst = suppliesZeroIgst.add(shipTaxValue).setScale(precision, BigDecimal.ROUND_HALF_UP);
                } else if (sameState) {
                    // Here the halves are rounded to precision directly in the division, rather
                    // than by a setScale after an exact division.
                    cgst = shipTaxValue.divide(in.gardatec.gst.excel.ExportGSTReport.TWO, precision, BigDecimal.ROUND_HALF_UP);
                    sgst = shipTaxValue.divide(in.gardatec.gst.excel.ExportGSTReport.TWO, precision, BigDecimal.ROUND_HALF_UP);
                    suppliesOutwardTaxableValue = suppliesOutwardTaxableValue.add(shipPrice).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    suppliesOutwardCgst = suppliesOutwardCgst.add(cgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    suppliesOutwardSgst = suppliesOutwardSgst.add(sgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
                } else {
                    //Other state (IGST)
                    suppliesOutwardTaxableValue = suppliesOutwardTaxableValue.add(shipPrice).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    suppliesOutwardIgst = suppliesOutwardIgst.add(shipTaxValue).setScale(precision, BigDecimal.ROUND_HALF_UP);
                }
            }
        }


        //Loop Credit notes
        for (CreditNoteEntity cn : creditNotes) {
            BigDecimal cgst = BigDecimal.ZERO;
            BigDecimal sgst = BigDecimal.ZERO;
            boolean sameState = cn.getClient().isSez() ? false : State.sameState(cn.getCompanyDetails().getState(), cn.getClientBillingState());
            Flag flag = new Flag(cn.getFlag());
            boolean splitCals = flag.isSplitCalcCgst();
            boolean inclusiveTax = flag.isInclusiveTax();

            if(cn.getTotalTax() != null) {

                //Get the products
                for (CreditNoteProductEntity p : cn.getCreditNoteProducts()) {

                    BigDecimal totalTax = p.getTotalTax();
                    BigDecimal cess = BigDecimal.ZERO;
                    // On credit notes, only the percentage cess is counted. A fixed cess value is
                    // not added.
                    if (cn.isShowCess() && p.getCessPercentage() != null) {
                        cess = p.getTotalNoTax().multiply(p.getCessPercentage()).divide(HUNDRED);
                    }

                    if (!splitCals || inclusiveTax) {
                        totalTax = totalTax.setScale(2, RoundingMode.HALF_UP);
                    }

                    //If zero tax
                    if (!"Export with IGST".equals(cn.getInvoice().getExchangeExportType()) && BigDecimal.ZERO.compareTo(totalTax) == 0) {
                        suppliesZeroTaxableValue = suppliesZeroTaxableValue.subtract(p.getTotalNoTax()).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        suppliesZeroIgst = suppliesZeroIgst.subtract(totalTax).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        suppliesZeroCess = suppliesZeroCess.subtract(cess).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    } else if (sameState) {
                        // Each half is rounded to precision as part of the division.
                        cgst = totalTax.divide(TWO, precision, BigDecimal.ROUND_HALF_UP);
                        sgst = totalTax.divide(TWO, precision, BigDecimal.ROUND_HALF_UP);

                        suppliesOutwardTaxableValue = suppliesOutwardTaxableValue.subtract(p.getTotalNoTax()).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        suppliesOutwardCgst = suppliesOutwardCgst.subtract(cgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        suppliesOutwardSgst = suppliesOutwardSgst.subtract(sgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        suppliesOutwardCess = suppliesOutwardCess.subtract(cess).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    } else {
                        //Other state (IGST)
                        suppliesOutwardTaxableValue = suppliesOutwardTaxableValue.subtract(p.getTotalNoTax()).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        suppliesOutwardIgst = suppliesOutwardIgst.subtract(totalTax).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        suppliesOutwardCess = suppliesOutwardCess.subtract(cess).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    }
                }
            }

            BigDecimal shipPrice = flag.getShippingPrice();
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            // Same rule as above, written as greater than zero.
            if (flag.isShowShipping() && shipPrice.compareTo(BigDecimal.ZERO) > 0) {
                //Calculate the tax
                if (cn.getShippingTax() != null) {
                    BigDecimal shipTaxPercent = cn.getShippingTax().getTaxPercentage();
                    if (flag.isInclusiveTax()) {
                        BigDecimal valueExclusiveTax = shipPrice.multiply(HUNDRED).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                        shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                        shipPrice = valueExclusiveTax;
                    } else {
                        shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED);
                    }
                    if (!splitCals || inclusiveTax) {
                        shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                }

                //If zero tax
                if (!"Export with IGST".equals(cn.getInvoice().getExchangeExportType()) && BigDecimal.ZERO.compareTo(shipTaxValue) == 0) {
                    suppliesZeroTaxableValue = suppliesZeroTaxableValue.subtract(shipPrice).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    suppliesZeroIgst = suppliesZeroIgst.subtract(shipTaxValue).setScale(precision, BigDecimal.ROUND_HALF_UP);
                } else if (sameState) {
                    cgst = shipTaxValue.divide(TWO, precision, BigDecimal.ROUND_HALF_UP);
                    sgst = shipTaxValue.divide(TWO, precision, BigDecimal.ROUND_HALF_UP);
                    suppliesOutwardTaxableValue = suppliesOutwardTaxableValue.subtract(shipPrice).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    suppliesOutwardCgst = suppliesOutwardCgst.subtract(cgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    suppliesOutwardSgst = suppliesOutwardSgst.subtract(sgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
                } else {
                    //Other state (IGST)
                    suppliesOutwardTaxableValue = suppliesOutwardTaxableValue.subtract(shipPrice).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    suppliesOutwardIgst = suppliesOutwardIgst.subtract(shipTaxValue).setScale(precision, BigDecimal.ROUND_HALF_UP);
                }
            }
        }


        //
        //4. Eligible ITC
        //
        BigDecimal inwardZeroInterState = BigDecimal.ZERO; //Inward zero from Interstate
        BigDecimal inwardZeroIntraState = BigDecimal.ZERO; //Inward zero from Intrastate

        BigDecimal importGoodsIgst = BigDecimal.ZERO; //Integrated tax for import of goods
        BigDecimal importGoodsCess = BigDecimal.ZERO; //Cess for import of goods
        BigDecimal importServicesIgst = BigDecimal.ZERO; //Integrated tax for import of services
        BigDecimal importServicesCess = BigDecimal.ZERO; //Cess tax for import of services

        //Loop through bills
        for (BillEntity bill : bills) {
            // A GSTIN counts as provided only when it is non-null and non-empty. A blank GSTIN
            // counts as not provided.
            boolean gstinProvided = bill.getVendor().getGstin() != null && !"".equals(bill.getVendor().getGstin());
            boolean sameState = State.sameState(bill.getVendorBillingState(), bill.getCompanyDetails().getState());
            boolean sez = bill.getVendor().isSez();
            // A bill with no vendor billing state, or with a country other than india (compared
            // ignoring case), counts as an import.
            boolean importGs = bill.getVendorBillingState() == null ? true : !"india".equals(bill.getVendorBillingState().getCountry().toLowerCase());

            for (BillProductEntity p : bill.getBillProducts()) {
                // Bill tax is rounded to precision before it is split into halves, unlike
                // invoices, which round to 2 places.
                BigDecimal totalTax = p.getTotalTax().setScale(precision, BigDecimal.ROUND_HALF_UP);
                BigDecimal cess = BigDecimal.ZERO;
                if (bill.isShowCess()) {
                    if (p.getCessPercentage() != null) {
                        cess = p.getTotalNoTax().multiply(p.getCessPercentage()).divide(HUNDRED);
                    }
                    if(p.getCessValue()!=null){
                        cess = cess.add(p.getCessValue());
                    }
                }
                //Handle inward zero supply
                if (!importGs && !sez && BigDecimal.ZERO.compareTo(totalTax) == 0) {
                    if (sameState) {
                        inwardZeroIntraState = inwardZeroIntraState.add(p.getTotalNoTax()).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    } else {
                        inwardZeroInterState = inwardZeroInterState.add(p.getTotalNoTax()).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    }
                }

                // SEZ and import lines add only tax and cess to the import rows, never a taxable
                // value. The continue keeps them out of reverse charge and all other ITC.
                if (sez || importGs) {
                    //Import values
                    if ("s".equals(p.getType())) {
                        importServicesIgst = importServicesIgst.add(totalTax).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        importServicesCess = importServicesCess.add(cess).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    } else {
                        importGoodsIgst = importGoodsIgst.add(totalTax).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        importGoodsCess = importGoodsCess.add(cess).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    }
                    continue;
                }


                //3. Inward supplies liable to reverse charge (other than 1 & 2 above)
                if ((gstinProvided && bill.isReverseCharges()) || !gstinProvided) {
                    suppliesInwardTaxableValue = suppliesInwardTaxableValue.add(p.getTotalNoTax()).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    if (sameState) {
                        BigDecimal cgst = totalTax.divide(TWO).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        BigDecimal sgst = totalTax.divide(TWO).setScale(precision, BigDecimal.ROUND_HALF_UP);

                        suppliesInwardCgst = suppliesInwardCgst.add(cgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        suppliesInwardSgst = suppliesInwardSgst.add(sgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    } else {
                        //Other state (IGST)
                        suppliesInwardIgst = suppliesInwardIgst.add(totalTax).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    }
                    suppliesInwardCess = suppliesInwardCess.add(cess).setScale(precision, BigDecimal.ROUND_HALF_UP);
                } else {
                    //5. All other ITC
                    if (sameState) {
                        BigDecimal cgst = totalTax.divide(TWO).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        BigDecimal sgst = totalTax.divide(TWO).setScale(precision, BigDecimal.ROUND_HALF_UP);

                        allOtherCgst = allOtherCgst.add(cgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        allOtherSgst = allOtherSgst.add(sgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    } else {
                        //Other state (IGST)
                        allOtherIgst = allOtherIgst.add(totalTax).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    }
                    allOtherCess = allOtherCess.add(cess).setScale(precision, BigDecimal.ROUND_HALF_UP);
                }

            }

            //Handle shipping
            Flag flag = new Flag(bill.getFlag());
            BigDecimal shipPrice = flag.getShippingPrice();
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            // The inclusive setting for bill shipping comes from the bill, not from the flag, and
            // shipping tax is rounded to 2 places only when inclusive.
            boolean inclusiveTax = bill.isInclusiveTax();
            // Bill shipping uses the same positive-price rule as sales shipping.
            if (flag.isShowShipping() && shipPrice.compareTo(BigDecimal.ZERO) == 1) {
                //Calculate the tax
                if (bill.getShippingTax() != null) {
                    BigDecimal shipTaxPercent = bill.getShippingTax().getTaxPercentage();
                    if (inclusiveTax) {
                        BigDecimal valueExclusiveTax = shipPrice.multiply(HUNDRED).divide(HUNDRED.add(shipTaxPercent), 10, BigDecimal.ROUND_HALF_UP);
                        shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED.add(shipTaxPercent), 10, BigDecimal.ROUND_HALF_UP);
                        shipPrice = valueExclusiveTax;
                    } else {
                        shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED);
                    }
                    if (inclusiveTax) {
                        shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
                    }
                }

                // SEZ shipping tax goes to import of goods only when the vendor has a GSTIN. SEZ
                // vendors without a GSTIN fall into the reverse-charge branch. Shipping never goes
                // to import of services.
                if (sez && gstinProvided) {
                    importGoodsIgst = importGoodsIgst.add(shipTaxValue).setScale(precision, BigDecimal.ROUND_HALF_UP);
                } else if ((gstinProvided && bill.isReverseCharges()) || !gstinProvided) {
                    suppliesInwardTaxableValue = suppliesInwardTaxableValue.add(shipPrice).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    if (sameState) {
                        BigDecimal cgst = shipTaxValue.divide(TWO).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        BigDecimal sgst = shipTaxValue.divide(TWO).setScale(precision, BigDecimal.ROUND_HALF_UP);

                        suppliesInwardCgst = suppliesInwardCgst.add(cgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        suppliesInwardSgst = suppliesInwardSgst.add(sgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    } else {
                        //Other state (IGST)
                        suppliesInwardIgst = suppliesInwardIgst.add(shipTaxValue).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    }
                } else {
                    //5. All other ITC
                    if (sameState) {
                        BigDecimal cgst = shipTaxValue.divide(TWO).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        BigDecimal sgst = shipTaxValue.divide(TWO).setScale(precision, BigDecimal.ROUND_HALF_UP);

                        allOtherCgst = allOtherCgst.add(cgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
                        allOtherSgst = allOtherSgst.add(sgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    } else {
                        //Other state (IGST)
                        allOtherIgst = allOtherIgst.add(shipTaxValue).setScale(precision, BigDecimal.ROUND_HALF_UP);
                    }
                }
            }

        }


        //Create sheet
        sheet.addCell(new Label(0, idx, "(a) Outward Taxable  supplies  (other than zero rated, nil rated and exempted)", formatText));
        sheet.addCell(new jxl.write.Number(1, idx, suppliesOutwardTaxableValue.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(2, idx, suppliesOutwardIgst.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(3, idx, suppliesOutwardCgst.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(4, idx, suppliesOutwardSgst.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(5, idx, suppliesOutwardCess.doubleValue(), formatDecimal));
        idx++;

        sheet.addCell(new Label(0, idx, "(b) Outward Taxable  supplies  (zero rated )", formatText));
        sheet.addCell(new jxl.write.Number(1, idx, suppliesZeroTaxableValue.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(2, idx, suppliesZeroIgst.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(5, idx, suppliesZeroCess.doubleValue(), formatDecimal));
        idx++;

        sheet.addCell(new Label(0, idx, "(c) Other Outward Taxable  supplies (Nil rated, exempted)", formatText));
        // Nil-rated and non-GST outward rows are always written as zero.
        sheet.addCell(new jxl.write.Number(1, idx, BigDecimal.ZERO.doubleValue(), formatDecimal));
        idx++;

        sheet.addCell(new Label(0, idx, "(d) Inward supplies (liable to reverse charge)", formatText));
        sheet.addCell(new jxl.write.Number(1, idx, suppliesInwardTaxableValue.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(2, idx, suppliesInwardIgst.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(3, idx, suppliesInwardCgst.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(4, idx, suppliesInwardSgst.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(5, idx, suppliesInwardCess.doubleValue(), formatDecimal));
        idx++;

        sheet.addCell(new Label(0, idx, "(e) Non-GST Outward supplies", formatText));
        sheet.addCell(new jxl.write.Number(1, idx, BigDecimal.ZERO.doubleValue(), formatDecimal));
        idx++;

        sheet.addCell(new Label(0, idx, "Total", formatDecimalBold));

        // Zero-rated supplies carry no CGST or SGST, so only the IGST, cess and taxable totals
        // include them.
        BigDecimal totalTaxableValue = suppliesOutwardTaxableValue.add(suppliesZeroTaxableValue).add(suppliesInwardTaxableValue);
        BigDecimal totalIgst = suppliesOutwardIgst.add(suppliesZeroIgst).add(suppliesInwardIgst);
        BigDecimal totalCgst = suppliesOutwardCgst.add(suppliesInwardCgst);
        BigDecimal totalSgst = suppliesOutwardSgst.add(suppliesInwardSgst);
        BigDecimal totalCess = suppliesOutwardCess.add(suppliesZeroCess).add(suppliesInwardCess);

        sheet.addCell(new jxl.write.Number(1, idx, totalTaxableValue.doubleValue(), formatDecimalBold));
        sheet.addCell(new jxl.write.Number(2, idx, totalIgst.doubleValue(), formatDecimalBold));
        sheet.addCell(new jxl.write.Number(3, idx, totalCgst.doubleValue(), formatDecimalBold));
        sheet.addCell(new jxl.write.Number(4, idx, totalSgst.doubleValue(), formatDecimalBold));
        sheet.addCell(new jxl.write.Number(5, idx, totalCess.doubleValue(), formatDecimalBold));

        idx += 3;

        //4. Eligible ITC
        sheet.addCell(new Label(0, idx, "4. Eligible ITC", formatGeneralHeader));
        sheet.mergeCells(0, idx, 4, idx);
        idx++;
        // The header row takes the current idx, and the post-increment moves the first ITC row
        // below it.
        writeBoldColumnsNoAutosize(workbook, NameType.itcFields, "GSTR-3B", 0, idx++);

        sheet.addCell(new Label(0, idx++, "(A) ITC Available (Whether in full or part)", formatText));
        sheet.addCell(new Label(0, idx, "(1) Import of goods", formatText));
        // Import rows have no CGST or SGST, so their cess goes in column 4 and columns 2 and 3
        // stay blank.
        sheet.addCell(new jxl.write.Number(1, idx, importGoodsIgst.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(4, idx, importGoodsCess.doubleValue(), formatDecimal));
        idx++;

        sheet.addCell(new Label(0, idx, "(2) Import of services", formatText));
        sheet.addCell(new jxl.write.Number(1, idx, importServicesIgst.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(4, idx, importServicesCess.doubleValue(), formatDecimal));
        idx++;

        sheet.addCell(new Label(0, idx, "(3) Inward supplies liable to reverse charge (other than 1 &2 above)", formatText));
        sheet.addCell(new jxl.write.Number(1, idx, suppliesInwardIgst.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(2, idx, suppliesInwardCgst.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(3, idx, suppliesInwardSgst.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(4, idx, suppliesInwardCess.doubleValue(), formatDecimal));
        idx++;

        //(4) Inward supplies from ISD
        sheet.addCell(new Label(0, idx++, "(4) Inward supplies from ISD", formatText));

        sheet.addCell(new Label(0, idx, "(5) All other ITC", formatText));
        sheet.addCell(new jxl.write.Number(1, idx, allOtherIgst.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(2, idx, allOtherCgst.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(3, idx, allOtherSgst.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(4, idx, allOtherCess.doubleValue(), formatDecimal));
        idx++;

        //(B)	ITC Reversed
        sheet.addCell(new Label(0, idx++, "(B) ITC Reversed", formatText));

        //(1) As per Rule 42 & 43 of SGST/CGST rules
        sheet.addCell(new Label(0, idx++, "(1) As per Rule 42 & 43 of SGST/CGST rules", formatText));

        //(2) Others
        sheet.addCell(new Label(0, idx++, "(2) Others", formatText));

        //(C) Net ITC Available (A)-(B)
        BigDecimal itcCIgst = importGoodsIgst.add(importServicesIgst).add(suppliesInwardIgst).add(allOtherIgst).setScale(precision, BigDecimal.ROUND_HALF_UP);
        BigDecimal itcCCgst = suppliesInwardSgst.add(allOtherSgst).setScale(precision, BigDecimal.ROUND_HALF_UP); //opposite
        BigDecimal itcCSgst = suppliesInwardCgst.add(allOtherCgst).setScale(precision, BigDecimal.ROUND_HALF_UP); //opposite
        BigDecimal itcCCess = suppliesInwardCess.add(allOtherCess).setScale(precision, BigDecimal.ROUND_HALF_UP);

        sheet.addCell(new Label(0, idx, "(C) Net ITC Available (A)-(B)", formatText));
        sheet.addCell(new jxl.write.Number(1, idx, itcCIgst.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(2, idx, itcCCgst.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(3, idx, itcCSgst.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(4, idx, itcCCess.doubleValue(), formatDecimal));
        idx++;

        //(D) Ineligible ITC
        sheet.addCell(new Label(0, idx++, "(D) Ineligible ITC", formatText));

        //(1) As per section 17(5) of CGST//SGST Act
        sheet.addCell(new Label(0, idx++, "(1) As per section 17(5) of CGST//SGST Act", formatText));
        //(2) Others
        sheet.addCell(new Label(0, idx++, "(2) Others", formatText));

        idx += 2;

        //Values of exempt, Nil-rated and non-GST inward supplies
        sheet.addCell(new Label(0, idx, "5. Values of exempt, Nil-rated and non-GST inward supplies", formatGeneralHeader));
        sheet.mergeCells(0, idx, 2, idx);
        idx++;

        writeBoldColumnsNoAutosize(workbook, NameType.exemptSuppliesFields, "GSTR-3B", 0, idx++);

        sheet.addCell(new Label(0, idx, "From a supplier under composition scheme, Exempt and Nil rated supply", formatText));
        sheet.addCell(new jxl.write.Number(1, idx, inwardZeroInterState.doubleValue(), formatDecimal));
        sheet.addCell(new jxl.write.Number(2, idx, inwardZeroIntraState.doubleValue(), formatDecimal));
        idx++;

        sheet.addCell(new Label(0, idx++, "Non GST supply", formatText));
        sheet.addCell(new Label(0, idx, "Total", formatDecimalBold));
        // The total row repeats the single data row, because the non-GST row holds no values.
        sheet.addCell(new jxl.write.Number(1, idx, inwardZeroInterState.doubleValue(), formatDecimalBold));
        sheet.addCell(new jxl.write.Number(2, idx, inwardZeroIntraState.doubleValue(), formatDecimalBold));
        idx+=3;


        //5.1 Interest & late fee payable
        sheet.addCell(new Label(0, idx, "5.1 Interest & late fee payable", formatGeneralHeader));
        sheet.mergeCells(0, idx, 4, idx);
        idx++;

        writeBoldColumnsNoAutosize(workbook, NameType.interestFields, "GSTR-3B", 0, idx++);
        sheet.addCell(new Label(0, idx++, "Interest", formatText));
        // Together with the increment above, this leaves two blank rows before section 3.2.
        idx+=2;

        //3.2
        sheet.addCell(new Label(0, idx, "3.2  Of the supplies shown in 3.1 (a), details of inter-state supplies made to unregistered persons, composition taxable person and UIN holders", formatGeneralHeader));
        sheet.mergeCells(0, idx, 6, idx);
        idx++;

        sheet.addCell(new Label(0, idx, "Place of Supply(State/UT)", formatBoldHeader));
        // The place-of-supply cell spans both header rows, and each group header spans its two
        // value columns.
        sheet.mergeCells(0, idx, 0, idx + 1);
        sheet.addCell(new Label(1, idx, "Supplies made to Unregistered Persons", formatBoldHeader));
        sheet.mergeCells(1, idx, 2, idx);
        sheet.addCell(new Label(3, idx, "Supplies made to Composition Taxable Persons", formatBoldHeader));
        sheet.mergeCells(3, idx, 4, idx);
        sheet.addCell(new Label(5, idx, "Supplies made to UIN holders", formatBoldHeader));
        sheet.mergeCells(5, idx, 6, idx);

        idx++;
        sheet.addCell(new Label(1, idx, "Total Taxable value", formatBoldHeader));
        sheet.addCell(new Label(2, idx, "Amount of Integrated Tax", formatBoldHeader));
        sheet.addCell(new Label(3, idx, "Total Taxable value", formatBoldHeader));
        sheet.addCell(new Label(4, idx, "Amount of Integrated Tax", formatBoldHeader));
        sheet.addCell(new Label(5, idx, "Total Taxable value", formatBoldHeader));
        sheet.addCell(new Label(6, idx, "Amount of Integrated Tax", formatBoldHeader));
        idx++;


        // This list of supply state ids makes sure each place of supply gets one row, even though
        // many invoices share a state.
        List<Integer> addedStates = new ArrayList<>();
        BigDecimal totalTaxVal = BigDecimal.ZERO;
        BigDecimal totalIgstVal = BigDecimal.ZERO;

        //For each invoice check
        for (InvoiceEntity invoice0 : invoices) {
            // Only unregistered clients (no GSTIN, or a blank one) on invoices that are not
            // reverse charge are listed.
            if(invoice0.isReverseCharges() || (invoice0.getClient().getGstin() != null && !invoice0.getClient().getGstin().trim().isEmpty())){continue;}
            StateEntity supplyState = invoice0.getSupplyState() != null ? invoice0.getSupplyState() : invoice0.getClientBillingState();
            if(addedStates.contains(supplyState.getId())){continue;}

            boolean sameState = State.sameState(invoice0.getCompanyDetails().getState(), invoice0.getClientBillingState());
            // Intra-state invoices are skipped unless the client is an SEZ client, which is always
            // treated as interstate.
            if(!invoice0.getClient().isSez() && sameState){continue;}

            BigDecimal totalTaxableValue2 = BigDecimal.ZERO;
            BigDecimal totalIgst2 = BigDecimal.ZERO;

            //For each clientbillingstate from unregistered customers
            for(InvoiceEntity invoice1 : invoices){
                if(invoice1.isReverseCharges()){continue;}
                // For "Outside India", the taxable value is counted but IGST is not.
                boolean skipGstTaxValue = "Outside India".equals(supplyState.getState());
                if(invoice1.getClient().getGstin() != null && !invoice1.getClient().getGstin().trim().isEmpty()){continue;}
                StateEntity supplyState1 = invoice1.getSupplyState() != null ? invoice1.getSupplyState() : invoice1.getClientBillingState();
                if(supplyState.getId() != supplyState1.getId()){continue;}

                boolean sameState1 = State.sameState(invoice1.getCompanyDetails().getState(), invoice1.getClientBillingState());
                if(!invoice1.getClient().isSez() && sameState1){continue;}

                //Are interstate
                totalTaxableValue2 = totalTaxableValue2.add(invoice1.getTotalNoTax());
                if(!skipGstTaxValue) {
                    totalIgst2 = totalIgst2.add(invoice1.getTotalTax());
                }
            }

            // The label is built as "code - state", or just whichever part is present. It is empty
            // when both are null.
            StringBuilder sp = new StringBuilder();
            if(!"Outside India".equals(supplyState.getState())) {
                boolean stateCodeProvided = false;
                if (supplyState.getStateCode() != null) {
                    sp.append(supplyState.getStateCode());
                    stateCodeProvided = true;
                }
                if (supplyState.getState() != null) {
                    if (stateCodeProvided) {
                        sp.append(" - ");
                    }
                    sp.append(supplyState.getState());
                }
            }else{
                sp.append("Outside India");
            }
            sheet.addCell(new Label(0, idx, sp.toString(), formatText));
            sheet.addCell(new jxl.write.Number(1, idx, totalTaxableValue2.doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(2, idx, totalIgst2.doubleValue(), formatDecimal));
            totalTaxVal = totalTaxVal.add(totalTaxableValue2);
            totalIgstVal = totalIgstVal.add(totalIgst2);

            // The state is recorded only after its row is written, so later invoices with the same
            // state are skipped.
            addedStates.add(supplyState.getId());
            idx++;
        }

        sheet.addCell(new Label(0, idx, "Total", formatDecimalBold));
        sheet.addCell(new jxl.write.Number(1, idx, totalTaxVal.doubleValue(), formatDecimalBold));
        sheet.addCell(new jxl.write.Number(2, idx, totalIgstVal.doubleValue(), formatDecimalBold));
        // Column 0 holds the long row labels, and columns 1 to 6 hold the values.
        sheet.setColumnView(0, 50);
        for (int x = 1; x < 7; x++) {
            sheet.setColumnView(x, 25);
        }

        // Nothing reaches the file until write, and close must follow it to finish the workbook.
        workbook.write();
        workbook.close();
    }


  /**
   * Writes a GSTR-4 style workbook to the file with six sheets: B2B, B2BUR and IMPS from the
   * bills, CDNR and CDNUR from the credit notes, and TXOS from the invoices. Nothing reaches the
   * file until workbook.write() at the end, so an exception from any addCell leaves no usable
   * output. The workbook is also not closed on that path.
   */
  public static void exportReport(File file, List<BillEntity> billEntityList, List<CreditNoteEntity> creditNoteEntityList, List<InvoiceEntity> invoiceEntityList) throws Exception {

    // The header format is Arial 10 bold, left-aligned and wrapped. The header rows themselves are
    // written by writeBoldColumnsAutosize.
    WritableFont boldFont = new WritableFont(WritableFont.ARIAL, 10);
    WritableCellFormat bold = new WritableCellFormat(NumberFormats.TEXT);
    boldFont.setBoldStyle(WritableFont.BOLD);
    bold.setFont(boldFont);
    bold.setWrap(true);
    bold.setAlignment(Alignment.LEFT);
    // Create the workbook
    WritableWorkbook workbook = Workbook.createWorkbook(file);
    WritableSheet b2bSheet;
    // *************************** Sheet 4-A&B(B2B) ************************
    writeBoldColumnsAutosize(workbook, NameType.purchaseInvoiceFields, "4-A&B(B2B)", 0, 0);
    b2bSheet = workbook.getSheet("4-A&B(B2B)");
    // *************************** Sheet 4C(B2BUR) ************************
    writeBoldColumnsAutosize(workbook, NameType.unregisteredInvoiceFields, "4C(B2BUR)", 1, 0);
    WritableSheet b2bURSheet = workbook.getSheet("4C(B2BUR)");
    // *************************** Sheet 4D(IMPS) ************************
    writeBoldColumnsAutosize(workbook, NameType.smallInvoiceFields, "4D(IMPS)", 2, 0);
    WritableSheet impsSheet = workbook.getSheet("4D(IMPS)");
    // *************************** Sheet 5B(CDNR) ************************
    writeBoldColumnsAutosize(workbook, NameType.purchaseCreditNoteFields, "5B(CDNR)", 3, 0);
    WritableSheet cdnrSheet = workbook.getSheet("5B(CDNR)");
    // *************************** Sheet 5B(CDNUR) ************************
    writeBoldColumnsAutosize(workbook, NameType.creditNoteRegisterFields, "5B(CDNUR)", 4, 0);
    WritableSheet cdnUrSheet = workbook.getSheet("5B(CDNUR)");
    // *************************** Sheet 6(TXOS) ************************
    writeBoldColumnsAutosize(workbook, NameType.taxRateTurnoverFields, "6(TXOS)", 5, 0);
    WritableSheet txosSheet = workbook.getSheet("6(TXOS)");

    // The body formats are unlocked. Text cells are left-aligned, dates and yes/no values are
    // centred, and numbers use FORMAT3 right-aligned.
    WritableFont font = new WritableFont(WritableFont.ARIAL, 10);
    WritableCellFormat formatGeneral = new WritableCellFormat(NumberFormats.TEXT);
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

    WritableCellFormat formatDecimalBold = new WritableCellFormat(NumberFormats.FORMAT3);
    formatDecimalBold.setFont(boldFont);
    formatDecimalBold.setWrap(true);
    formatDecimalBold.setAlignment(Alignment.RIGHT);
    formatDecimalBold.setLocked(false);
    // All dates are written as dd-MM-yyyy text, not as date cells. A null date gives an empty
    // string.
    java.text.DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
    // The fallback of 2 decimals is used when the flag lookup throws. In that case the stack trace
    // is only printed and the export goes on. If getDecimals() returns null, the setScale calls
    // later fail on unboxing.
    Integer precision = 2; // set a default value
    try {
      precision = Flag.findLatestFlag(Common.connection.getConnection()).getDecimals();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    int b2bRow = 1;
    int b2bUrRow = 1;

    for (int i = 0; i < billEntityList.size(); i++) {
      Bill bill = new Bill(billEntityList.get(i));
      // The place of supply is the bill's supply state when one is set. Otherwise the vendor
      // billing state is used.
      StateEntity place = bill.getSupplyState() != null ? bill.getSupplyState() : bill.getVendorBillingState();
      String gst_No = bill.getVendor().getGstin();
      String invoiceNo = bill.getInvoiceNumber();
      // A blank or whitespace-only vendor invoice number falls back to the bill's own number.
      if (invoiceNo == null || "".equals(invoiceNo.trim())) {
        invoiceNo = bill.getNumber();
      }
      String invoiceDate = bill.getIssueDate() != null ? df.format(bill.getIssueDate()) : "";
      String placeOfSupply = "";
      if (place != null) {
        StringBuilder sb = new StringBuilder();
        // The TIN prefix and its dash are written only when the TIN is non-blank, giving
        // "TIN-State" or just "State".
        if (place.getTin() != null && !"".equals(place.getTin().trim())) {
          sb.append(place.getTin());
          sb.append("-");
        }
        sb.append(place.getState());
        placeOfSupply = sb.toString();
      }
      String reverseCharge = bill.isReverseCharges() ? "Yes" : "No";
      String invoiceType = "Regular";
      boolean roundTotal2Zero = bill.getFlag().isTotalWithoutDecimals();
      BigDecimal totalPay = bill.getTotalAll();
      // When the bill is flagged for totals without decimals, the total is rounded to a whole
      // number first and then rescaled to the export precision. For example, 1234.56 becomes 1235
      // and then 1235.00 at precision 2.
      if (roundTotal2Zero) {
        totalPay = totalPay.setScale(0, RoundingMode.HALF_UP);
      }
      // Each row's invoice value is rescaled to the export precision so it is written with the
      // same scale as the tax columns.
      totalPay = totalPay.setScale(precision, RoundingMode.HALF_UP);

      // tax rows grouped by rate
      Map<BigDecimal, Gstr4ReportRow> rowMap = bill.buildGstr4Rows(true,"p");
      // Bills whose vendor has a non-blank GSTIN go to the B2B sheet. All other bills go to B2BUR.
      // Each bill lands on exactly one of the two.
      if (bill.getVendor().getGstin() != null && !"".equals(bill.getVendor().getGstin().trim())) {
        for (BigDecimal rate : rowMap.keySet()) {
          Gstr4ReportRow rollingRow = rowMap.get(rate);
          b2bSheet.addCell(new Label(0, b2bRow, gst_No, formatText));// gst no
          b2bSheet.addCell(new Label(1, b2bRow, invoiceNo, formatText));// inv no
          b2bSheet.addCell(new Label(2, b2bRow, invoiceDate, formatGeneral));// inv dt
          // totalPay cannot be null at this point, because setScale has already been called on it.
          // The empty-label branch is never reached for the invoice value.
          if (totalPay != null) {
            jxl.write.Number number = new jxl.write.Number(3, b2bRow, totalPay.doubleValue(), formatDecimal);
            b2bSheet.addCell(number);// inv value
          } else {
            b2bSheet.addCell(new Label(3, b2bRow, "", formatDecimal));// inv value
          }
          b2bSheet.addCell(new Label(4, b2bRow, placeOfSupply, formatText));// place of supply
          b2bSheet.addCell(new Label(5, b2bRow, reverseCharge, formatGeneral));// reverse charge
          b2bSheet.addCell(new Label(6, b2bRow, invoiceType, formatText));// invoice type
          // Every amount column is rounded HALF_UP to the export precision before it is turned
          // into a double. A null amount produces an empty text cell instead of a number.
          if (rollingRow.rate != null) {
            double _rate = rollingRow.rate.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(7, b2bRow, _rate, formatDecimal);
            b2bSheet.addCell(number);// rate
          } else {
            b2bSheet.addCell(new Label(7, b2bRow, "", formatDecimal));// rate
          }
          if (rollingRow.value != null) {
            double _taxableValue = rollingRow.value.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(8, b2bRow, _taxableValue, formatDecimal);
            b2bSheet.addCell(number);// tax value
          } else {
            b2bSheet.addCell(new Label(8, b2bRow, "", formatDecimal));// tax value
          }
          if (rollingRow.igst != null) {
            double _taxableValue = rollingRow.igst.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(9, b2bRow, _taxableValue, formatDecimal);
            b2bSheet.addCell(number);// integrated tax amt
          } else {
            b2bSheet.addCell(new Label(9, b2bRow, "", formatDecimal));// integrated tax amt
          }
          if (rollingRow.cgst != null) {
            double _taxableValue = rollingRow.cgst.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(10, b2bRow, _taxableValue, formatDecimal);
            b2bSheet.addCell(number);// central tax amt
          } else {
            b2bSheet.addCell(new Label(10, b2bRow, "", formatDecimal));// central tax amt
          }
          if (rollingRow.sgst != null) {
            double _taxableValue = rollingRow.sgst.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(11, b2bRow, _taxableValue, formatDecimal);
            b2bSheet.addCell(number);// state tax amt
          } else {
            b2bSheet.addCell(new Label(11, b2bRow, "", formatDecimal));// state tax amt
          }
          if (rollingRow.cess != null) {
            double _taxableValue = rollingRow.cess.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(12, b2bRow, _taxableValue, formatDecimal);
            b2bSheet.addCell(number);// cess amt
          } else {
            b2bSheet.addCell(new Label(12, b2bRow, "", formatDecimal));// cess amt
          }
          b2bRow++;
        }
      } else {
        for (BigDecimal rate : rowMap.keySet()) {
          Gstr4ReportRow rollingRow = rowMap.get(rate);
          b2bURSheet.addCell(new Label(0, b2bUrRow, invoiceNo, formatText));// inv no
          b2bURSheet.addCell(new Label(1, b2bUrRow, invoiceDate, formatGeneral));// inv dt
          if (totalPay != null) {
            jxl.write.Number number = new jxl.write.Number(2, b2bUrRow, totalPay.doubleValue(), formatDecimal);
            b2bURSheet.addCell(number);// inv value
          } else {
            b2bURSheet.addCell(new Label(2, b2bUrRow, "", formatDecimal));// inv value
          }
          b2bURSheet.addCell(new Label(3, b2bUrRow, placeOfSupply, formatText));// place of supply
          b2bURSheet.addCell(new Label(4, b2bUrRow, bill.isSameState() ? "Intra State" : "Inter State", formatText));// supply type
          if (rollingRow.rate != null) {
            double _rate = rollingRow.rate.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(5, b2bUrRow, _rate, formatDecimal);
            b2bURSheet.addCell(number);// rate
          } else {
            b2bURSheet.addCell(new Label(5, b2bUrRow, "", formatDecimal));// rate
          }
          if (rollingRow.value != null) {
            double _taxableValue = rollingRow.value.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(6, b2bUrRow, _taxableValue, formatDecimal);
            b2bURSheet.addCell(number);// tax value
          } else {
            b2bURSheet.addCell(new Label(6, b2bUrRow, "", formatDecimal));// tax value
          }
          if (rollingRow.igst != null) {
            double _taxableValue = rollingRow.igst.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(7, b2bUrRow, _taxableValue, formatDecimal);
            b2bURSheet.addCell(number);// integrated tax
          } else {
            b2bURSheet.addCell(new Label(7, b2bUrRow, "", formatDecimal));// integrated tax
          }
          if (rollingRow.cgst != null) {
            double _taxableValue = rollingRow.cgst.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(8, b2bUrRow, _taxableValue, formatDecimal);
            b2bURSheet.addCell(number);// central tax
          } else {
            b2bURSheet.addCell(new Label(8, b2bUrRow, "", formatDecimal));// central tax
          }
          if (rollingRow.sgst != null) {
            double _taxableValue = rollingRow.sgst.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(9, b2bUrRow, _taxableValue, formatDecimal);
            b2bURSheet.addCell(number);// state tax
          } else {
            b2bURSheet.addCell(new Label(9, b2bUrRow, "", formatDecimal));// state tax
          }
          if (rollingRow.cess != null) {
            double _taxableValue = rollingRow.cess.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(10, b2bUrRow, _taxableValue, formatDecimal);
            b2bURSheet.addCell(number);// cess calculationAmount
          } else {
            b2bURSheet.addCell(new Label(10, b2bUrRow, "", formatDecimal));// cess calculationAmount
          }
          b2bUrRow++;
        }
      }
    }

    int impsRow = 1;
    // This is a second pass over the same bill list. Bills that are inter-state and reverse-charge
    // are also written to IMPS, even when they already appear on B2B or B2BUR.
    for (int i = 0; i < billEntityList.size(); i++) {
      Bill bill = new Bill(billEntityList.get(i));
      StateEntity place = bill.getSupplyState() != null ? bill.getSupplyState() : bill.getVendorBillingState();
      if (!bill.isSameState() && bill.isReverseCharges()) {
        // IMPS uses the bill's own number, unlike the B2B sheets, which prefer the vendor invoice
        // number.
        String invoiceNo = bill.getNumber() != null ? bill.getNumber() : "";
        String invoiceDate = bill.getIssueDate() != null ? df.format(bill.getIssueDate()) : "";
        String placeOfSupply = "";
        if (place != null) {
          StringBuilder sb = new StringBuilder();
          if (place.getTin() != null && !"".equals(place.getTin().trim())) {
            sb.append(place.getTin());
            sb.append("-");
          }
          sb.append(place.getState());
          placeOfSupply = sb.toString();
        }
        boolean roundTotal2Zero = bill.getFlag().isTotalWithoutDecimals();
        BigDecimal totalPay = bill.getTotalAll();
        if (roundTotal2Zero) {
          totalPay = totalPay.setScale(0, RoundingMode.HALF_UP);
        }
        totalPay = totalPay.setScale(precision, RoundingMode.HALF_UP);
        // tax rows grouped by rate
        Map<BigDecimal, Gstr4ReportRow> rowMap = bill.buildGstr4Rows(true,"s");
        for (BigDecimal rate : rowMap.keySet()) {
          Gstr4ReportRow rollingRow = rowMap.get(rate);
          impsSheet.addCell(new Label(0, impsRow, invoiceNo, formatText));// inv no
          impsSheet.addCell(new Label(1, impsRow, invoiceDate, formatGeneral));// inv dt
          if (totalPay != null) {
            jxl.write.Number number = new jxl.write.Number(2, impsRow, totalPay.doubleValue(), formatDecimal);
            impsSheet.addCell(number);// inv value
          } else {
            impsSheet.addCell(new Label(2, impsRow, "", formatDecimal));// inv value
          }
          impsSheet.addCell(new Label(3, impsRow, placeOfSupply, formatText));// place of supply
          if (rollingRow.rate != null) {
            double _rate = rollingRow.rate.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(4, impsRow, _rate, formatDecimal);
            impsSheet.addCell(number);// rate
          } else {
            impsSheet.addCell(new Label(4, impsRow, "", formatDecimal));// rate
          }
          if (rollingRow.value != null) {
            double _taxableValue = rollingRow.value.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(5, impsRow, _taxableValue, formatDecimal);
            impsSheet.addCell(number);// tax value
          } else {
            impsSheet.addCell(new Label(5, impsRow, "", formatDecimal));// tax value
          }
          if (rollingRow.igst != null) {
            double _taxableValue = rollingRow.igst.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(6, impsRow, _taxableValue, formatDecimal);
            impsSheet.addCell(number);// integrated tax
          } else {
            impsSheet.addCell(new Label(6, impsRow, "", formatDecimal));// integrated tax
          }
          if (rollingRow.cess != null) {
            double _taxableValue = rollingRow.cess.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(7, impsRow, _taxableValue, formatDecimal);
            impsSheet.addCell(number);// cess calculationAmount
          } else {
            impsSheet.addCell(new Label(7, impsRow, "", formatDecimal));// cess calculationAmount
          }

          impsRow++;
        }
      }
    }

    int cdnrRow = 1;
    int cdnUrRow = 1;
    for (int i = 0; i < creditNoteEntityList.size(); i++) {
      CreditNote creditNote = new CreditNote(creditNoteEntityList.get(i));
      // Cancelled credit notes are skipped and do not advance either row counter.
      if (creditNote.isCancelled()) {
        continue;
      }
      // A SEZ client always counts as inter-state. Otherwise the note is intra-state only when the
      // company state and the client billing state match.
      boolean sameState = !creditNote.getClient().isSez() && State.sameState(creditNote.getCompanyDetails().getState(), creditNote.getClientBillingState());
      String gst_No = creditNote.getClient().getGstin();
      String invoiceNo = creditNote.getNumber() != null ? creditNote.getNumber() : "";
      String invoiceDate = creditNote.getIssueDate() != null ? df.format(creditNote.getIssueDate()) : "";
      String invoiceNo2 = creditNote.getInvoiceNumber() != null ? creditNote.getInvoiceNumber() : "";
      String invoiceDate2 = creditNote.getInvoiceIssueDate() != null ? df.format(creditNote.getInvoiceIssueDate()) : "";
      String reverseCharge = "No";
      boolean roundTotal2Zero = creditNote.getFlag().isTotalWithoutDecimals();
      BigDecimal totalPay = creditNote.getTotalAll();
      if (roundTotal2Zero) {
        totalPay = totalPay.setScale(0, RoundingMode.HALF_UP);
      }
      totalPay = totalPay.setScale(precision, RoundingMode.HALF_UP);
      // tax rows grouped by rate
      Map<BigDecimal, Gstr4ReportRow> rowMap = creditNote.buildGstr4Rows(true);
      // The same split as for bills applies: credit notes whose client has a non-blank GSTIN go to
      // CDNR, and the rest go to CDNUR.
      if (creditNote.getClient().getGstin() != null && !"".equals(creditNote.getClient().getGstin().trim())) {
        for (BigDecimal rate : rowMap.keySet()) {
          Gstr4ReportRow rollingRow = rowMap.get(rate);
          cdnrSheet.addCell(new Label(0, cdnrRow, gst_No, formatText));// gst no
          cdnrSheet.addCell(new Label(1, cdnrRow, invoiceNo, formatText));// cd note no
          cdnrSheet.addCell(new Label(2, cdnrRow, invoiceDate, formatGeneral));// cd dt
          cdnrSheet.addCell(new Label(3, cdnrRow, invoiceNo2, formatText));// orig form ID
          cdnrSheet.addCell(new Label(4, cdnrRow, invoiceDate2, formatGeneral));// orig form dt
          // The reverse charge value is written twice on CDNR, in column 5 and column 8, and both
          // are always "No".
          cdnrSheet.addCell(new Label(5, cdnrRow, "No", formatGeneral));// reverse charge
          cdnrSheet.addCell(new Label(6, cdnrRow, "Credit Note", formatGeneral));// invoice type
          cdnrSheet.addCell(new Label(7, cdnrRow, sameState ? "Intra State" : "Inter State", formatGeneral));// supply type
          cdnrSheet.addCell(new Label(8, cdnrRow, reverseCharge, formatGeneral));// reverse charge
          if (totalPay != null) {
            jxl.write.Number number = new jxl.write.Number(9, cdnrRow, totalPay.doubleValue(), formatDecimal);
            cdnrSheet.addCell(number);// inv value
          } else {
            cdnrSheet.addCell(new Label(9, cdnrRow, "", formatDecimal));// inv value
          }
          if (rollingRow.rate != null) {
            double _rate = rollingRow.rate.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(10, cdnrRow, _rate, formatDecimal);
            cdnrSheet.addCell(number);// rate
          } else {
            cdnrSheet.addCell(new Label(10, cdnrRow, "", formatDecimal));// rate
          }
          if (rollingRow.value != null) {
            double _taxableValue = rollingRow.value.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(11, cdnrRow, _taxableValue, formatDecimal);
            cdnrSheet.addCell(number);// tax value
          } else {
            cdnrSheet.addCell(new Label(11, cdnrRow, "", formatDecimal));// tax value
          }
          if (rollingRow.igst != null) {
            double _taxableValue = rollingRow.igst.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(12, cdnrRow, _taxableValue, formatDecimal);
            cdnrSheet.addCell(number);// integrated tax
          } else {
            cdnrSheet.addCell(new Label(12, cdnrRow, "", formatDecimal));// integrated tax
          }
          if (rollingRow.cgst != null) {
            double _taxableValue = rollingRow.cgst.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(13, cdnrRow, _taxableValue, formatDecimal);
            cdnrSheet.addCell(number);// central tax
          } else {
            cdnrSheet.addCell(new Label(13, cdnrRow, "", formatDecimal));// central tax
          }
          if (rollingRow.sgst != null) {
            double _taxableValue = rollingRow.sgst.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(14, cdnrRow, _taxableValue, formatDecimal);
            cdnrSheet.addCell(number);// state tax
          } else {
            cdnrSheet.addCell(new Label(14, cdnrRow, "", formatDecimal));// state tax
          }
          if (rollingRow.cess != null) {
            double _taxableValue = rollingRow.cess.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(15, cdnrRow, _taxableValue, formatDecimal);
            cdnrSheet.addCell(number);// cess calculationAmount
          } else {
            cdnrSheet.addCell(new Label(15, cdnrRow, "", formatDecimal));// cess calculationAmount
          }
          cdnrRow++;
        }
      } else {
        for (BigDecimal rate : rowMap.keySet()) {
          Gstr4ReportRow rollingRow = rowMap.get(rate);
          cdnUrSheet.addCell(new Label(0, cdnUrRow, invoiceNo, formatText));// cd note no
          cdnUrSheet.addCell(new Label(1, cdnUrRow, invoiceDate, formatGeneral));// cd dt
          cdnUrSheet.addCell(new Label(2, cdnUrRow, invoiceNo2, formatText));// orig form ID
          cdnUrSheet.addCell(new Label(3, cdnUrRow, invoiceDate2, formatGeneral));// orig form dt
          cdnUrSheet.addCell(new Label(4, cdnUrRow, "No", formatGeneral));// reverse Charge
          cdnUrSheet.addCell(new Label(5, cdnUrRow, "Credit Note", formatGeneral));// invoice type
          cdnUrSheet.addCell(new Label(6, cdnUrRow, sameState ? "Intra State" : "Inter State", formatGeneral));// supply type
          // The source type column is always written empty.
          cdnUrSheet.addCell(new Label(7, cdnUrRow, "", formatGeneral));//source type
          if (totalPay != null) {
            jxl.write.Number number = new jxl.write.Number(8, cdnUrRow, totalPay.doubleValue(), formatDecimal);
            cdnUrSheet.addCell(number);// inv value
          } else {
            cdnUrSheet.addCell(new Label(8, cdnUrRow, "", formatDecimal));// inv value
          }
          if (rollingRow.rate != null) {
            double _rate = rollingRow.rate.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(9, cdnUrRow, _rate, formatDecimal);
            cdnUrSheet.addCell(number);// rate
          } else {
            cdnUrSheet.addCell(new Label(9, cdnUrRow, "", formatDecimal));// rate
          }
          if (rollingRow.value != null) {
            double _taxableValue = rollingRow.value.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(10, cdnUrRow, _taxableValue, formatDecimal);
            cdnUrSheet.addCell(number);// tax value
          } else {
            cdnUrSheet.addCell(new Label(10, cdnUrRow, "", formatDecimal));// tax value
          }
          if (rollingRow.igst != null) {
            double _taxableValue = rollingRow.igst.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(11, cdnUrRow, _taxableValue, formatDecimal);
            cdnUrSheet.addCell(number);// integrated tax
          } else {
            cdnUrSheet.addCell(new Label(11, cdnUrRow, "", formatDecimal));// integrated tax
          }
          if (rollingRow.cgst != null) {
            double _taxableValue = rollingRow.cgst.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(12, cdnUrRow, _taxableValue, formatDecimal);
            cdnUrSheet.addCell(number);// central tax
          } else {
            cdnUrSheet.addCell(new Label(12, cdnUrRow, "", formatDecimal));// central tax
          }
          if (rollingRow.sgst != null) {
            double _taxableValue = rollingRow.sgst.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(13, cdnUrRow, _taxableValue, formatDecimal);
            cdnUrSheet.addCell(number);// state tax
          } else {
            cdnUrSheet.addCell(new Label(13, cdnUrRow, "", formatDecimal));// state tax
          }
          if (rollingRow.cess != null) {
            double _taxableValue = rollingRow.cess.setScale(precision, RoundingMode.HALF_UP).doubleValue();
            jxl.write.Number number = new jxl.write.Number(14, cdnUrRow, _taxableValue, formatDecimal);
            cdnUrSheet.addCell(number);// cess calculationAmount
          } else {
            cdnUrSheet.addCell(new Label(14, cdnUrRow, "", formatDecimal));// cess calculationAmount
          }
          cdnUrRow++;
        }
      }
    }

    BigDecimal totalTurnover = BigDecimal.ZERO;
    // The turnover is the sum of all invoice totals, each rounded the same way as the per-row
    // totals before it is added. An empty invoice list gives a turnover of zero and zero tax.
    for (InvoiceEntity invoiceEntity : invoiceEntityList) {
      boolean roundTotal2Zero = invoiceEntity.getFlag().isTotalWithoutDecimals();
      BigDecimal totalPay = invoiceEntity.getTotalAll();
      if (roundTotal2Zero) {
        totalPay = totalPay.setScale(0, RoundingMode.HALF_UP);
      }
      totalPay = totalPay.setScale(precision, RoundingMode.HALF_UP);
      totalTurnover = totalTurnover.add(totalPay);
    }
    // This rescale only normalises the scale of the sum. Every term was already rounded to the
    // same precision, so the value does not change.
    totalTurnover = totalTurnover.setScale(precision, RoundingMode.HALF_UP);

    // The rate cell is hard-coded to 1, which matches the two half-percent tax columns added
    // together.
    jxl.write.Number number = new jxl.write.Number(0, 1, 1, formatDecimal);
    txosSheet.addCell(number);// rate
    double tno = totalTurnover.doubleValue();
    number = new jxl.write.Number(1, 1, tno, formatDecimal);
    txosSheet.addCell(number);// turnover

    // each of the two tax columns gets half a percent of the turnover
    BigDecimal cgst = totalTurnover.divide(new BigDecimal(200), precision, RoundingMode.HALF_UP);
    number = new jxl.write.Number(2, 1, cgst.doubleValue(), formatDecimal);
    txosSheet.addCell(number);// central tax
    number = new jxl.write.Number(3, 1, cgst.doubleValue(), formatDecimal);
    txosSheet.addCell(number);// state tax

    // All the cells have now been defined
    workbook.write();
    // Close the workbook
    workbook.close();

  }


    public static void writeSalesReport(File file, List<InvoiceEntity> invoices) throws IOException, WriteException, BiffException {
        // Workbook with the sales invoice, HSN summary and documents issued sheets
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        // The sheets are placed at indexes 0, 1 and 2 in this order and are looked up again by the
        // same names, so a name changed in one place must be changed in the other.
        writeBoldColumnsAutosize(workbook, NameType.invoiceRegisterFields, "Sales Invoice", 0, 0);
        WritableSheet invoiceSheet = workbook.getSheet("Sales Invoice");
        writeBoldColumnsAutosize(workbook, NameType.hsnDetailFields, "HSN Summary", 1, 0);
        WritableSheet hsnSheet = workbook.getSheet("HSN Summary");
        writeBoldColumnsAutosize(workbook, NameType.documentSeriesSummaryFields, "Documents Issued", 2, 0);
        WritableSheet docsSheet = workbook.getSheet("Documents Issued");
        java.text.DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        WritableFont font1 = new WritableFont(WritableFont.ARIAL, 10);
        WritableCellFormat formatText = new WritableCellFormat(NumberFormats.TEXT);
        formatText.setFont(font1);
        formatText.setWrap(true);
        formatText.setAlignment(Alignment.LEFT);
        formatText.setLocked(false);

        WritableCellFormat formatDate = new WritableCellFormat(NumberFormats.DEFAULT);
        formatDate.setFont(font1);
        formatDate.setWrap(true);
        formatDate.setAlignment(Alignment.LEFT);
        formatDate.setLocked(false);

        WritableCellFormat formatDecimal = new WritableCellFormat(NumberFormats.FORMAT3);
        formatDecimal.setFont(font1);
        formatDecimal.setWrap(true);
        formatDecimal.setAlignment(Alignment.RIGHT);
        formatDecimal.setLocked(false);

        WritableCellFormat formatInteger = new WritableCellFormat(NumberFormats.INTEGER);
        formatInteger.setFont(font1);
        formatInteger.setWrap(true);
        formatInteger.setAlignment(Alignment.CENTRE);
        formatInteger.setLocked(false);
        // unregistered interstate sales above this total are reported as B2CL
        BigDecimal b2FlagAmount = new BigDecimal("250000");
        // Row 0 of each sheet holds the header, so data rows start at 1.
        int index = 1;
        int cancelled = 0;
        Map<Integer, HsnReportRow> products = new HashMap<>();
        for (int i = 0; i < invoices.size(); i++) {
            Invoice invoice = new Invoice(invoices.get(i));
            if (invoice.isCancelled()) {
                cancelled++;
                continue;
            }
            StateEntity state = null;
            if (invoice.getSupplyState() != null) {
                state = invoice.getSupplyState();
            } else {
                state = invoice.getClientBillingState();
            }
            // Whether tax is split into central and state parts for the HSN sheet depends on the
            // client's billing state, while the place of supply and the B2CL test use the supply
            // state when one is set.
            boolean sameState = State.sameState(invoice.getCompanyDetails().getState(), invoice.getClientBillingState());
            String companyGstin = invoice.getClient().getGstin();
            String number = invoice.getNumber() != null ? invoice.getNumber() : "";
            String date = invoice.getIssueDate() != null ? df.format(invoice.getIssueDate()) : "";
            String place = "";
            if (state != null) {
                place = state.getState();
            }
            String reverseCharge = "";
            if (invoice.isReverseCharges()) {
                reverseCharge = "Yes";
            } else {
                reverseCharge = "No";
            }
            String ecommerceGstin = "";
            Map<BigDecimal, Invoice.Gstr1LegalRaastaRow> map = invoice.getGstr1LegalRaastaRows();

            String saleType = "B2CS";
            if (invoice.getClient().getGstin() != null && !"".equals(invoice.getClient().getGstin().trim())) {
                saleType = "B2B";
            } else {
                // B2CL needs an unregistered client, a total strictly above 250000 and a place of
                // supply in another state than the company; an amount of exactly 250000 stays
                // B2CS.
                if (b2FlagAmount.compareTo(invoice.getTotalAll()) == -1 && !State.sameState(invoice.getCompanyDetails().getState(), state)) {
                    saleType = "B2CL";
                }
            }
            BigDecimal invoiceValue = invoice.getTotalAll().setScale(2, RoundingMode.HALF_UP);
            // one row per tax rate of the invoice
            for (BigDecimal rate : map.keySet()) {
                Invoice.Gstr1LegalRaastaRow row = map.get(rate);
                invoiceSheet.addCell(new Label(0, index, companyGstin, formatText));
                invoiceSheet.addCell(new Label(1, index, invoice.getClient().getName(), formatText));
                invoiceSheet.addCell(new Label(2, index, number, formatText));
                invoiceSheet.addCell(new Label(3, index, date, formatDate));
                invoiceSheet.addCell(new Label(4, index, place, formatText));
                if (invoiceValue != null) {
                    invoiceSheet.addCell(new jxl.write.Number(5, index, invoiceValue.doubleValue(), formatDecimal));
                } else {
                    invoiceSheet.addCell(new Label(5, index, "", formatDecimal));
                }
                if (row.taxRate != null) {
                    double rate1 = row.taxRate.setScale(2, RoundingMode.HALF_UP).doubleValue();
                    invoiceSheet.addCell(new jxl.write.Number(6, index, rate1, formatDecimal));
                } else {
                    invoiceSheet.addCell(new Label(6, index, "", formatDecimal));
                }
                if (row.taxableValue != null) {
                    double totalNoTax = row.taxableValue.setScale(2, RoundingMode.HALF_UP).doubleValue();
                    invoiceSheet.addCell(new jxl.write.Number(7, index, totalNoTax, formatDecimal));
                } else {
                    invoiceSheet.addCell(new Label(7, index, "", formatDecimal));
                }
                if (row.igstAmount != null) {
                    double value = row.igstAmount.setScale(2, RoundingMode.HALF_UP).doubleValue();
                    invoiceSheet.addCell(new jxl.write.Number(8, index, value, formatDecimal));
                } else {
                    invoiceSheet.addCell(new jxl.write.Number(8, index, 0, formatDecimal));
                }
                if (row.cgstAmount != null) {
                    double value = row.cgstAmount.setScale(2, RoundingMode.HALF_UP).doubleValue();
                    invoiceSheet.addCell(new jxl.write.Number(9, index, value, formatDecimal));
                } else {
                    invoiceSheet.addCell(new jxl.write.Number(9, index, 0, formatDecimal));
                }
                if (row.sgstAmount != null) {
                    double value = row.sgstAmount.setScale(2, RoundingMode.HALF_UP).doubleValue();
                    invoiceSheet.addCell(new jxl.write.Number(10, index, value, formatDecimal));
                } else {
                    invoiceSheet.addCell(new jxl.write.Number(10, index, 0, formatDecimal));
                }
                if (row.cessAmount != null) {
                    double value = row.cessAmount.setScale(2, RoundingMode.HALF_UP).doubleValue();
                    invoiceSheet.addCell(new jxl.write.Number(11, index, value, formatDecimal));
                } else {
                    invoiceSheet.addCell(new Label(11, index, "", formatDecimal));
                }
                invoiceSheet.addCell(new Label(12, index, reverseCharge, formatText));
                // SEZ clients override the sale type: a zero tax rate row is reported without
                // payment and any other rate with payment, so one invoice can show both labels on
                // different rows.
                if (invoice.getClient().isSez() && BigDecimal.ZERO.compareTo(rate) == 0) {
                    invoiceSheet.addCell(new Label(13, index, "SEZ Without Payment", formatText));
                } else if (invoice.getClient().isSez()) {
                    invoiceSheet.addCell(new Label(13, index, "SEZ With Payment", formatText));
                } else {
                    invoiceSheet.addCell(new Label(13, index, saleType, formatText));
                }
                invoiceSheet.addCell(new Label(14, index, ecommerceGstin, formatText));
                index++;
            }
            // Loaded products take precedence; the lazy list is read only when the loaded list is
            // null. Cancelled invoices never reach this point, so they add nothing to the HSN
            // totals.
            if (invoice.getInvoiceProducts() != null) {
                for (InvoiceProductEntity ipe : invoice.getInvoiceProducts()) {
                    // Rows are keyed by product id, so two products that share an HSN code still
                    // give two lines, and one product's HSN code, name and unit are taken from the
                    // first invoice line that mentions it.
                    HsnReportRow row = products.get(ipe.getProduct().getId());
                    if (row == null) {
                        row = new HsnReportRow();
                        row.hsnCode = ipe.getHsn();
                        row.description = ipe.getName();
                        row.unit = toUqcDescription(ipe.getMeasuringUnit());
                        row.totalValue = ipe.getTotalAll();
                        row.taxableValue = ipe.getTotalNoTax();
                        row.quantity = ipe.getQuantity();
                        if (sameState) {
                            // The first invoice that adds a product decides how that product's tax
                            // is split: intra-state halves go to central tax and SGST, inter-state
                            // tax goes whole to IGST. A later invoice of the other kind adds to
                            // the other bucket, so one HSN row can carry both splits.
                            row.centralTax = ipe.getTotalTax().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            row.sgst = ipe.getTotalTax().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                        } else {
                            row.igst = ipe.getTotalTax();
                        }
                        products.put(ipe.getProduct().getId(), row);

                    } else {
                        // Running sums are rounded to two places after every addition, so a
                        // quantity of 1.005 added to 2 becomes 3.01.
                        row.totalValue = row.totalValue.add(ipe.getTotalAll()).setScale(2, RoundingMode.HALF_UP);
                        row.taxableValue = row.taxableValue.add(ipe.getTotalNoTax()).setScale(2, RoundingMode.HALF_UP);
                        row.quantity = row.quantity.add(ipe.getQuantity()).setScale(2, RoundingMode.HALF_UP);
                        if (sameState) {
                            // divide(TWO) without a scale is exact, since halving a decimal always
                            // terminates; for example 18.25 / 2 gives 9.125, which HALF_UP then
                            // rounds to 9.13. Both halves get the same rounding, so CGST plus SGST
                            // can exceed the tax by up to a paisa, here 18.26 against 18.25.
                            BigDecimal cgst = ipe.getTotalTax().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            BigDecimal sgst = ipe.getTotalTax().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            row.centralTax = row.centralTax.add(cgst).setScale(2, RoundingMode.HALF_UP);
                            row.sgst = row.sgst.add(sgst).setScale(2, RoundingMode.HALF_UP);
                        } else {
                            BigDecimal igst = ipe.getTotalTax();
                            row.igst = row.igst.add(igst).setScale(2, RoundingMode.HALF_UP);
                        }
                    }
                }
            } else if (invoice.getLazyProducts() != null) {
                for (InvoiceProduct ip : invoice.getLazyProducts()) {
                    HsnReportRow row = products.get(ip.getProduct().getId());
                    if (row == null) {
                        row = new HsnReportRow();
                        row.hsnCode = ip.getHsn();
                        row.description = ip.getName();
                        row.unit = toUqcDescription(ip.getMeasuringUnit());
                        row.totalValue = ip.getTotalAll();
                        row.taxableValue = ip.getTotalNoTax();
                        row.quantity = ip.getQuantity();
                        if (sameState) {
                            // Here the quotient is rounded to two places inside the divide, which
                            // gives the same result as divide followed by setScale(2, HALF_UP) in
                            // the other branches.
                            row.centralTax = ip.getTotalTax().divide(TWO, 2, RoundingMode.HALF_UP);
                            row.sgst = ip.getTotalTax().divide(TWO, 2, RoundingMode.HALF_UP);
                        } else {
                            row.igst = ip.getTotalTax();
                        }
                        products.put(ip.getProduct().getId(), row);

                    } else {
                        row.totalValue = row.totalValue.add(ip.getTotalAll()).setScale(2, RoundingMode.HALF_UP);
                        row.taxableValue = row.taxableValue.add(ip.getTotalNoTax()).setScale(2, RoundingMode.HALF_UP);
                        row.quantity = row.quantity.add(ip.getQuantity()).setScale(2, RoundingMode.HALF_UP);
                        if (sameState) {
                            BigDecimal cgst = ip.getTotalTax().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            BigDecimal sgst = ip.getTotalTax().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                            row.centralTax = row.centralTax.add(cgst).setScale(2, RoundingMode.HALF_UP);
                            row.sgst = row.sgst.add(sgst).setScale(2, RoundingMode.HALF_UP);
                        } else {
                            BigDecimal igst = ip.getTotalTax();
                            row.igst = row.igst.add(igst).setScale(2, RoundingMode.HALF_UP);
                        }
                    }
                }
            }
        }
        //print the HSN values here
        int hsnIndex = 1;
        // The order of HSN rows follows the HashMap's key order for the product ids.
        for (Integer id : products.keySet()) {
            HsnReportRow row = products.get(id);
            if (row.hsnCode != null && !"".equals(row.hsnCode.trim())) {
                hsnSheet.addCell(new Label(0, hsnIndex, row.hsnCode.trim(), formatText));
            } else {
                hsnSheet.addCell(new Label(0, hsnIndex, "", formatText));
            }
            // Descriptions are cut to their first 30 characters.
            if (row.description != null && row.description.length() > 30) {
                hsnSheet.addCell(new Label(1, hsnIndex, row.description.substring(0, 30), formatText));
            } else if (row.description != null) {
                hsnSheet.addCell(new Label(1, hsnIndex, row.description, formatText));
            } else {
                hsnSheet.addCell(new Label(1, hsnIndex, "", formatText));
            }
            if (row.unit != null) {
                hsnSheet.addCell(new Label(2, hsnIndex, row.unit, formatText));
            } else {
                hsnSheet.addCell(new Label(2, hsnIndex, "", formatText));
            }

            if (row.quantity != null) {
                hsnSheet.addCell(new jxl.write.Number(3, hsnIndex, row.quantity.doubleValue(), formatDecimal));
            } else {
                hsnSheet.addCell(new Label(3, hsnIndex, "", formatDecimal));
            }
            if (row.totalValue != null) {
                hsnSheet.addCell(new jxl.write.Number(4, hsnIndex, row.totalValue.doubleValue(), formatDecimal));
            } else {
                hsnSheet.addCell(new Label(4, hsnIndex, "", formatDecimal));
            }
            if (row.taxableValue != null) {
                hsnSheet.addCell(new jxl.write.Number(5, hsnIndex, row.taxableValue.doubleValue(), formatDecimal));
            } else {
                hsnSheet.addCell(new Label(5, hsnIndex, "", formatDecimal));
            }
            if (row.igst != null) {
                hsnSheet.addCell(new jxl.write.Number(6, hsnIndex, row.igst.doubleValue(), formatDecimal));
            } else {
                hsnSheet.addCell(new Label(6, hsnIndex, "", formatDecimal));
            }
            if (row.centralTax != null) {
                hsnSheet.addCell(new jxl.write.Number(7, hsnIndex, row.centralTax.doubleValue(), formatDecimal));
            } else {
                hsnSheet.addCell(new Label(7, hsnIndex, ""));
            }
            if (row.sgst != null) {
                hsnSheet.addCell(new jxl.write.Number(8, hsnIndex, row.sgst.doubleValue(), formatDecimal));
            } else {
                hsnSheet.addCell(new Label(8, hsnIndex, ""));
            }
            if (row.cess != null) {
                hsnSheet.addCell(new jxl.write.Number(9, hsnIndex, row.cess.doubleValue(), formatDecimal));
            } else {
                hsnSheet.addCell(new Label(9, hsnIndex, "", formatDecimal));
            }
            hsnIndex++;
        }
        String first = "";
        String last = "";
        if (!invoices.isEmpty()) {
            // The first list entry is written as the last number and the final entry as the first,
            // so the range is right when the list runs from newest to oldest. Cancelled invoices
            // count here too, and with one invoice both ends are the same number.
            last = invoices.get(0).getNumber();
            first = invoices.size() > 1 ? invoices.get(invoices.size() - 1).getNumber() : invoices.get(0).getNumber();
        }
        WritableCellFormat formatInteger2 = new WritableCellFormat(NumberFormats.INTEGER);
        formatInteger2.setFont(font1);
        formatInteger2.setWrap(true);
        formatInteger2.setAlignment(Alignment.RIGHT);
        formatInteger2.setLocked(false);
        docsSheet.addCell(new Label(0, 1, "Invoice for outward supply", formatText));
        docsSheet.addCell(new Label(1, 1, first, formatText));
        docsSheet.addCell(new Label(2, 1, last, formatText));
        // Total issued counts every invoice passed in, cancelled ones included; the net count is
        // that total less the cancelled ones.
        docsSheet.addCell(new jxl.write.Number(3, 1, invoices.size(), formatInteger2));
        docsSheet.addCell(new jxl.write.Number(4, 1, cancelled, formatInteger2));
        docsSheet.addCell(new jxl.write.Number(5, 1, (invoices.size() - cancelled), formatInteger2));
        // Write and close the workbook
        workbook.write();
        workbook.close();
    }




    /**
     * Each invoice goes on row i + 2, so rows 0 and 1 are not used for data. Row 0 later holds the
     * interval text. Cancelled invoices still get a row, but they are kept out of the running sums
     * for taxable value, grand total, amount paid and balance.
     */
    public static void writeGstr1Report(File file, List<InvoiceEntity> invoices, String interval)
            throws IOException, WriteException {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        createSheetWithColumns(workbook, NameType.clientInvoiceFields, "Documents", 1);
        WritableSheet sheet = workbook.getSheet("Documents");

        // Defaults to 2 decimals. If the flag lookup fails for any reason, the exception is
        // swallowed and the default is kept, so the export still runs.
        Integer precision = 2;
        try {
            precision = Flag.findLatestFlag(Common.connection.getConnection()).getDecimals();
        } catch (Exception ex) {}

        WritableCellFormat paymentsFormat = null;
        // Spaces are removed from the shared date pattern before use. PO, issue and due dates all
        // use this formatter.
        SimpleDateFormat sdf = new SimpleDateFormat(Common.dateFormatPattern.replace(" ", ""));
        BigDecimal sumTotalNoTax = BigDecimal.ZERO;
        BigDecimal sumTotalAll = BigDecimal.ZERO;
        BigDecimal sumAmountPaid = BigDecimal.ZERO;
        BigDecimal sumBalance = BigDecimal.ZERO;
        BigDecimal totalCgst1 = BigDecimal.ZERO;
        BigDecimal totalCgst3 = BigDecimal.ZERO;
        BigDecimal totalCgst5 = BigDecimal.ZERO;
        BigDecimal totalCgst6 = BigDecimal.ZERO;
        BigDecimal totalCgst12 = BigDecimal.ZERO;
        BigDecimal totalCgst18 = BigDecimal.ZERO;
        BigDecimal totalCgst28 = BigDecimal.ZERO;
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

        int i = 0;
        for (InvoiceEntity inv : invoices) {
            Invoice invoice = new Invoice(inv);
            /*************************************************************************
                    Client Name
             *************************************************************************/
            if (invoice.getClientName() != null) {
                sheet.addCell(new Label(0, (i + 2), invoice.getClientName()));
            } else {
                sheet.addCell(new Label(0, (i + 2), ""));
            }

            /*************************************************************************
                    Flag
             *************************************************************************/
            Flag flag = new Flag(invoice.getFlag());

            /*************************************************************************
                    State
             *************************************************************************/
            State supplyState = new State(invoice.getSupplyState());

            // Builds the state label as "code - name". The separator is added only when a code was
            // written first, so a missing code gives just the name. "Outside India" is written
            // as-is, without any code.
            StringBuilder sp = new StringBuilder();
            if (supplyState != null){
                if (!"Outside India".equals(supplyState.getState())){
                    boolean stateCodeProvided = false;
                    if (supplyState.getStateCode() != null){
                        sp.append(supplyState.getStateCode());
                        stateCodeProvided = true;
                    }
                    if (supplyState.getState() != null){
                        if (stateCodeProvided){
                            sp.append(" - ");
                        }
                        sp.append(supplyState.getState());
                    }
                } else {
                    sp.append("Outside India");
                }
            }
            sheet.addCell(new Label(1, (i+2), sp.toString()));

            /*************************************************************************
                    GSTIN
             *************************************************************************/
            if (invoice.getClient().getGstin() != null) {
                sheet.addCell(new Label(2, (i + 2), invoice.getClient().getGstin()));
            } else {
                sheet.addCell(new Label(2, (i + 2), ""));
            }

            /*************************************************************************
                    Invoice Number
             *************************************************************************/
            if (invoice.getNumber() != null) {
                sheet.addCell(new Label(3, (i + 2), invoice.getNumber()));
            } else {
                sheet.addCell(new Label(3, (i + 2), ""));
            }


            /*************************************************************************
                    PO Number
             *************************************************************************/
            if (invoice.getPoNumber() != null) {
                sheet.addCell(new Label(4, (i + 2), invoice.getPoNumber()));
            } else {
                sheet.addCell(new Label(4, (i + 2), ""));
            }


            /*************************************************************************
                    PO Date
             *************************************************************************/
            if (invoice.getPoDate() != null) {
                sheet.addCell(new Label(5, (i + 2), sdf.format(invoice.getPoDate())));
            } else {
                sheet.addCell(new Label(5, (i + 2), ""));
            }


            /*************************************************************************
                    Issue Date
             *************************************************************************/
            if (invoice.getIssueDate() != null) {
                sheet.addCell(new Label(6, (i + 2), sdf.format(invoice.getIssueDate())));
            } else {
                sheet.addCell(new Label(6, (i + 2), ""));
            }


            /*************************************************************************
                    Due Date
             *************************************************************************/
            if (invoice.getDueDate() != null) {
                sheet.addCell(new Label(7, (i + 2), sdf.format(invoice.getDueDate())));
            } else {
                sheet.addCell(new Label(7, (i + 2), ""));
            }


            /*************************************************************************
                    Shipping Charge
             *************************************************************************/
            BigDecimal shipPrice = BigDecimal.ZERO;
            BigDecimal shipTaxValue = BigDecimal.ZERO;
            // Shipping is shown only when shipping is enabled and its price is positive. Tax is
            // applied only when a shipping tax with a positive percentage is set. applyTaxById
            // returns the adjusted price in [0] and the tax in [1]. Which of the two changes
            // depends on the inclusive-tax flag.
            if (flag.isShowShipping() && flag.getShippingPrice().compareTo(BigDecimal.ZERO) > 0) {
                shipPrice = flag.getShippingPrice().setScale(precision, RoundingMode.HALF_UP);
                if ((invoice.getShippingTax() != null) && invoice.getShippingTax().getTaxPercentage().compareTo(BigDecimal.ZERO) > 0) {
                    BigDecimal[] bd = Tax.applyTaxById(shipPrice, shipTaxValue, invoice.getShippingTax().getId(), flag.isInclusiveTax());
                    shipPrice = bd[0];
                    shipTaxValue = bd[1];
                }
            }
            // A zero shipping price leaves the cell blank rather than writing "0".
            if (shipPrice.compareTo(BigDecimal.ZERO) > 0){
                sheet.addCell(new Label(8, (i + 2), shipPrice.toPlainString()));
            } else {
                sheet.addCell(new Label(8, (i + 2), ""));
            }


            /*************************************************************************
                    Total Before Tax
             *************************************************************************/
            BigDecimal totalBeforeTax = invoice.getTotalNoTax().setScale(precision, RoundingMode.HALF_UP);
            sheet.addCell(new Label(9, (i + 2), totalBeforeTax.toPlainString()));

            /*************************************************************************
                              Total Discount
            *************************************************************************/
            BigDecimal discount = invoice.getTotalDiscountGst();
            if (discount != null) {
                sheet.addCell(new Label(10, (i + 2), discount.setScale(precision,RoundingMode.HALF_UP).toPlainString()));
            } else {
                sheet.addCell(new Label(10, (i + 2), ""));
            }

            /*************************************************************************
                              Total Value
             *************************************************************************/
            if (invoice.getTotalNoTax() != null) {
                if (discount != null && discount.compareTo(BigDecimal.ZERO) > 0) {
                    // Column 11 shows the value after discount. For example, 1000.00 before tax
                    // with a 50.00 discount gives 950.00. A null or non-positive discount leaves
                    // the pre-tax value unchanged.
                    totalBeforeTax = totalBeforeTax.subtract(discount).setScale(precision, RoundingMode.HALF_UP);
                }
                if(!invoice.isCancelled()) {
                    sumTotalNoTax = sumTotalNoTax.add(totalBeforeTax);
                }
                sheet.addCell(new Label(11, (i + 2), totalBeforeTax.toPlainString()));
            } else {
                sheet.addCell(new Label(11, (i + 2), ""));
            }

            // Keys are looked up with BigDecimal.equals, which also compares scale. A row stored
            // under 5.00 would not match FIVE (scale 0) and would be silently skipped, so the map
            // must use scale-0 rate keys.
            Map<BigDecimal, Gstr1ReportRow> map = invoice.getGstr1ReportRows(true);
            BigDecimal cess = BigDecimal.ZERO;
            if (map.get(BigDecimal.ONE) != null) {
                Gstr1ReportRow row = map.get(BigDecimal.ONE);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (invoice.isSameState()) {
                    // For a same-state invoice, the tax is split in half and the same half goes
                    // into two adjacent columns. For example, a tax of 90.05 at precision 2
                    // becomes 45.03 in each column (HALF_UP), so the two columns add up to 90.06.
                    // An invoice from another state puts the whole tax in the single column
                    // further right.
                    cgst = row.taxValue.divide(TWO, precision, RoundingMode.HALF_UP);
                    // The Provided flags record whether any invoice used this rate in this split.
                    // They decide which columns stay visible at the end.
                    cgst1Provided = true;
                } else {
                    igst = row.taxValue;
                    igst1Provided = true;
                }
                totalCgst1 = totalCgst1.add(cgst);
                totalIgst1 = totalIgst1.add(igst);
                cess = cess.add(row.cess);

                sheet.addCell(new Label(12, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(13, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(26, (i + 2), igst.toPlainString()));
            }
            if (map.get(THREE) != null) {
                Gstr1ReportRow row = map.get(THREE);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (invoice.isSameState()) {
                    cgst = row.taxValue.divide(TWO, precision, RoundingMode.HALF_UP);
                    cgst3Provided = true;
                } else {
                    igst = row.taxValue;
                    igst3Provided = true;
                }
                totalCgst3 = totalCgst3.add(cgst);
                totalIgst3 = totalIgst3.add(igst);
                cess = cess.add(row.cess);

                sheet.addCell(new Label(14, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(15, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(27, (i + 2), igst.toPlainString()));
            }
            if (map.get(FIVE) != null) {
                Gstr1ReportRow row = map.get(FIVE);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (invoice.isSameState()) {
                    cgst = row.taxValue.divide(TWO, precision, RoundingMode.HALF_UP);
                    cgst5Provided = true;
                } else {
                    igst = row.taxValue;
                    igst5Provided = true;
                }
                totalCgst5 = totalCgst5.add(cgst);
                totalIgst5 = totalIgst5.add(igst);
                cess = cess.add(row.cess);

                sheet.addCell(new Label(16, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(17, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(28, (i + 2), igst.toPlainString()));
            }
            if (map.get(SIX) != null) {
                Gstr1ReportRow row = map.get(SIX);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (invoice.isSameState()) {
                    cgst = row.taxValue.divide(TWO, precision, RoundingMode.HALF_UP);
                    cgst6Provided = true;
                } else {
                    igst = row.taxValue;
                    igst6Provided = true;
                }
                totalCgst6 = totalCgst6.add(cgst);
                totalIgst6 = totalIgst6.add(igst);
                cess = cess.add(row.cess);

                sheet.addCell(new Label(18, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(19, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(29, (i + 2), igst.toPlainString()));
            }
            if (map.get(TWELVE) != null) {
                Gstr1ReportRow row = map.get(TWELVE);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (invoice.isSameState()) {
                    cgst = row.taxValue.divide(TWO, precision, RoundingMode.HALF_UP);
                    cgst12Provided = true;
                } else {
                    igst = row.taxValue;
                    igst12Provided = true;
                }
                totalCgst12 = totalCgst12.add(cgst);
                totalIgst12 = totalIgst12.add(igst);
                cess = cess.add(row.cess);

                sheet.addCell(new Label(20, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(21, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(30, (i + 2), igst.toPlainString()));
            }
            if (map.get(EIGHTEEN) != null) {
                Gstr1ReportRow row = map.get(EIGHTEEN);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (invoice.isSameState()) {
                    cgst = row.taxValue.divide(TWO, precision, RoundingMode.HALF_UP);
                    cgst18Provided = true;
                } else {
                    igst = row.taxValue;
                    igst18Provided = true;
                }
                totalCgst18 = totalCgst18.add(cgst);
                totalIgst18 = totalIgst18.add(igst);
                cess = cess.add(row.cess);

                sheet.addCell(new Label(22, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(23, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(31, (i + 2), igst.toPlainString()));
            }
            if (map.get(TWENTY_EIGHT) != null) {
                Gstr1ReportRow row = map.get(TWENTY_EIGHT);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (invoice.isSameState()) {
                    cgst = row.taxValue.divide(TWO, precision, RoundingMode.HALF_UP);
                    cgst28Provided = true;
                } else {
                    igst = row.taxValue;
                    igst28Provided = true;
                }
                totalCgst28 = totalCgst28.add(cgst);
                totalIgst28 = totalIgst28.add(igst);
                cess = cess.add(row.cess);

                sheet.addCell(new Label(24, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(25, (i + 2), cgst.toPlainString()));
                sheet.addCell(new Label(32, (i + 2), igst.toPlainString()));
            }
            // The zero-rated column shows the row's value, not a tax amount, because there is no
            // tax to split.
            if (map.get(BigDecimal.ZERO) != null) {
                Gstr1ReportRow row = map.get(BigDecimal.ZERO);
                totalZeroRated = totalZeroRated.add(row.value);
                zeroProvided = true;
                cess = cess.add(row.cess);
                sheet.addCell(new Label(33, (i + 2), row.value.toPlainString()));
            }
            // Cess from every rate row, including zero-rated, adds up into one per-invoice figure
            // in column 34.
            totalCess = totalCess.add(cess);
            sheet.addCell(new Label(34, (i + 2), cess.toPlainString()));

            /*************************************************************************
                    Tax Sources
             *************************************************************************/
            BigDecimal[] taxSources = invoice.getTaxSources();
            // Index 0 and index 1 of getTaxSources go to columns 35 and 36. Both elements must be
            // non-null.
            sheet.addCell(new Label(35, (i + 2), taxSources[0].toPlainString()));
            sheet.addCell(new Label(36, (i + 2), taxSources[1].toPlainString()));

            /*************************************************************************
                    Total
             *************************************************************************/
            int totalPrecision = (flag.isTotalWithoutDecimals() ? 0 : precision);

            BigDecimal totalAll = BigDecimal.ZERO;
            if (invoice.getTotalAll() != null) {
                totalAll = invoice.getTotalAll().setScale(totalPrecision, RoundingMode.HALF_UP);
                if (!invoice.isCancelled()) {
                    sumTotalAll = sumTotalAll.add(totalAll);
                }
                sheet.addCell(new Label(37, (i + 2), totalAll.setScale(precision, RoundingMode.HALF_UP).toPlainString()));
            } else {
                sheet.addCell(new Label(37, (i + 2), ""));
            }

            /*************************************************************************
                    Status
             *************************************************************************/
            String statusValue = "Partial";
            // The order of the checks matters. Cancelled wins over everything. Next, paid being at
            // least the total counts as "Paid". Only after that does zero or negative paid mean
            // "Unpaid"; anything between is "Partial". When getTotalAll is null, totalAll stays 0,
            // so the "Paid" check comes first and matches even when nothing was paid.
            BigDecimal totalPaid = InvoicePayment.sumPaid(Common.connection.getConnection(), invoice.getId(), precision);
            if (invoice.isCancelled()){
                statusValue = "Cancelled";
            } else if (totalPaid.compareTo(totalAll) >= 0){
                statusValue = "Paid";
            } else if (totalPaid.compareTo(BigDecimal.ZERO) <= 0){
                statusValue = "Unpaid";
            }
            sheet.addCell(new Label(38, (i + 2), statusValue));

            /*************************************************************************
                    Amount Paid
             *************************************************************************/
            if (totalPaid != null) {
                if (!invoice.isCancelled()) {
                    sumAmountPaid = sumAmountPaid.add(totalPaid);
                }
                sheet.addCell(new Label(39, i + 2, totalPaid.toPlainString()));
            } else {
                sheet.addCell(new Label(39, i + 2, ""));
            }

            /*************************************************************************
                    Balance
             *************************************************************************/
            boolean isNegativeBalance = false;
            // The balance is the rounded total minus the amount paid. For example, a total of
            // 500.00 with 520.00 paid gives -20.00. That is written as "(20.00)" with "Cr." in the
            // next column. A zero or positive balance is written plainly with "Dr.".
            BigDecimal needsToBePaid = totalAll.setScale(totalPrecision, RoundingMode.HALF_UP);
            BigDecimal balance = needsToBePaid.subtract(totalPaid).setScale(precision, RoundingMode.HALF_UP);
            isNegativeBalance = balance.compareTo(BigDecimal.ZERO) < 0;
            if (!invoice.isCancelled()) {
                sumBalance = sumBalance.add(balance);
            }

            sheet.addCell(new Label(40, i + 2, (isNegativeBalance
                    ? "(" + balance.setScale(precision, RoundingMode.HALF_UP).negate().toPlainString() + ")"
                    : balance.setScale(precision, RoundingMode.HALF_UP).toPlainString())));
            sheet.addCell(new Label(41, i + 2, (isNegativeBalance ? "Cr." : "Dr.")));

            /*************************************************************************
                    Date Of First Payment
             *************************************************************************/
            String firstPaymentDate = "";
            StringBuilder payments = new StringBuilder();
            try {
                Dao<InvoicePaymentEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), InvoicePaymentEntity.class);
                // Rows are ordered by pay date, newest first. Only deleted='n' payments linked
                // through invoice_payments are read.
                GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT p.id, p.amount, p.type, p.note, p.pay_date " +
                        "FROM payments p " +
                        "INNER JOIN invoice_payments ip ON p.id=ip.payment_id " +
                        "WHERE p.deleted='n' AND ip.invoice_id=" + invoice.getId() + " ORDER BY p.pay_date DESC");
                List<String[]> results = rawResults.getResults();
                int count = 1;
                boolean first = true;
                if (results.size() > 0){
                    for (String[] row : results){
                        // Column 4 of the query (pay_date) must be in the short date format. A
                        // parse failure jumps to the catch and stops the loop.
                        Date parse = SBConstants.shortDateFormat.parse(row[4]);
                        String format = Common.monthDayYearFormat.format(parse);
                        // Only the first row sets firstPaymentDate. With the descending order,
                        // that is the most recent pay date.
                        if (first){
                            firstPaymentDate = format;
                        }
                        first = false;
                        // Entries are numbered from 1 and separated by newlines, so the wrapped
                        // cell shows one payment per line.
                        if (payments.toString().isEmpty()){
                            payments.append(count);
                        } else {
                            payments.append("\n").append(count);
                        }
                        payments.append(". Payment Type: ").append(row[2]);
                        payments.append("; Amount: ").append(invoice.getCompanyDetails().getCurrency().getSymbol());
                        // A null amount is shown as 0. Amounts here always use 2 decimals,
                        // whatever precision the flag sets.
                        payments.append(new BigDecimal(row[1] == null ? "0" : row[1]).setScale(2, RoundingMode.HALF_UP));
                        payments.append("; Payment Date: ").append(format);
                        // An empty note is shown as "None". A null note throws and ends the loop
                        // through the catch.
                        payments.append("; Notes: ").append(row[3].isEmpty() ? "None" : row[3]);
                        count++;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            sheet.addCell(new Label(42, i + 2, firstPaymentDate));

            /*************************************************************************
                    Notes
             *************************************************************************/
            sheet.addCell(new Label(43, i + 2, (invoice.getInternalNotes() != null ? invoice.getInternalNotes() : "")));

            /*************************************************************************
             *                      All Payments
             *************************************************************************/
            if (paymentsFormat == null) {
                CellFormat defaultFormat = sheet.getCell(41, i + 2).getCellFormat();
                WritableFont paymentsFont = new WritableFont(defaultFormat.getFont());
                paymentsFormat = new WritableCellFormat(defaultFormat);
                paymentsFormat.setFont(paymentsFont);
                paymentsFormat.setWrap(true);
                paymentsFormat.setAlignment(Alignment.LEFT);
            }
            sheet.addCell(new Label(44, i + 2, payments.toString(), paymentsFormat));

            i++;
        }
        /*************************************************************************
                Document Date Interval
         *************************************************************************/
        sheet.addCell(new Label(0, 0, interval));
        // The bold format is copied from the cell at (0, 0), so that cell must be written first.
        CellFormat defaultFormat = sheet.getCell(0, 0).getCellFormat();
        WritableFont boldFont = new WritableFont(defaultFormat.getFont());
        WritableCellFormat boldFormat = new WritableCellFormat(defaultFormat);

        boldFont.setBoldStyle(WritableFont.BOLD);

        boldFormat.setFont(boldFont);
        boldFormat.setWrap(true);
        boldFormat.setAlignment(Alignment.CENTRE);
        /*************************************************************************
                Total Records
         *************************************************************************/
        int size = invoices.size();
        // Data fills rows 2 to size + 1. The totals go on size + 3, leaving row size + 2 blank.
        // This assumes every invoice in the list produced exactly one row.
        sheet.addCell(new Label(0, size + 3, "TOTAL INVOICES", boldFormat));
        sheet.addCell(new Label(11, size + 3, sumTotalNoTax.toPlainString(), boldFormat));
        // Each rate's half total is written to both of its paired columns, matching the per-row
        // layout.
        sheet.addCell(new Label(12, size + 3, totalCgst1.toPlainString(), boldFormat));
        sheet.addCell(new Label(13, size + 3, totalCgst1.toPlainString(), boldFormat));
        sheet.addCell(new Label(14, size + 3, totalCgst3.toPlainString(), boldFormat));
        sheet.addCell(new Label(15, size + 3, totalCgst3.toPlainString(), boldFormat));
        sheet.addCell(new Label(16, size + 3, totalCgst5.toPlainString(), boldFormat));
        sheet.addCell(new Label(17, size + 3, totalCgst5.toPlainString(), boldFormat));
        sheet.addCell(new Label(18, size + 3, totalCgst6.toPlainString(), boldFormat));
        sheet.addCell(new Label(19, size + 3, totalCgst6.toPlainString(), boldFormat));
        sheet.addCell(new Label(20, size + 3, totalCgst12.toPlainString(), boldFormat));
        sheet.addCell(new Label(21, size + 3, totalCgst12.toPlainString(), boldFormat));
        sheet.addCell(new Label(22, size + 3, totalCgst18.toPlainString(), boldFormat));
        sheet.addCell(new Label(23, size + 3, totalCgst18.toPlainString(), boldFormat));
        sheet.addCell(new Label(24, size + 3, totalCgst28.toPlainString(), boldFormat));
        sheet.addCell(new Label(25, size + 3, totalCgst28.toPlainString(), boldFormat));
        sheet.addCell(new Label(26, size + 3, totalIgst1.toPlainString(), boldFormat));
        sheet.addCell(new Label(27, size + 3, totalIgst3.toPlainString(), boldFormat));
        sheet.addCell(new Label(28, size + 3, totalIgst5.toPlainString(), boldFormat));
        sheet.addCell(new Label(29, size + 3, totalIgst6.toPlainString(), boldFormat));
        sheet.addCell(new Label(30, size + 3, totalIgst12.toPlainString(), boldFormat));
        sheet.addCell(new Label(31, size + 3, totalIgst18.toPlainString(), boldFormat));
        sheet.addCell(new Label(32, size + 3, totalIgst28.toPlainString(), boldFormat));
        sheet.addCell(new Label(33, size + 3, totalZeroRated.toPlainString(), boldFormat));
        sheet.addCell(new Label(34, size + 3, totalCess.toPlainString(), boldFormat));
        // The grand total is rescaled here because its parts may have been rounded to 0 decimals.
        sheet.addCell(new Label(37, size + 3, sumTotalAll.setScale(precision, RoundingMode.HALF_UP).toPlainString(), boldFormat));
        sheet.addCell(new Label(39, size + 3, sumAmountPaid.toPlainString(), boldFormat));
        sheet.addCell(new Label(40, size + 3, sumBalance.toPlainString(), boldFormat));

        /*************************************************************************
            Hide unused columns
         *************************************************************************/
        CellView cellView = new CellView();
        cellView.setHidden(true);
        if (!cgst1Provided) {
            sheet.setColumnView(12, cellView);
            sheet.setColumnView(13, cellView);
        }
        if (!cgst3Provided) {
            sheet.setColumnView(14, cellView);
            sheet.setColumnView(15, cellView);
        }
        if (!cgst5Provided) {
            sheet.setColumnView(16, cellView);
            sheet.setColumnView(17, cellView);
        }
        if (!cgst6Provided) {
            sheet.setColumnView(18, cellView);
            sheet.setColumnView(19, cellView);
        }
        if (!cgst12Provided) {
            sheet.setColumnView(20, cellView);
            sheet.setColumnView(21, cellView);
        }
        if (!cgst18Provided) {
            sheet.setColumnView(22, cellView);
            sheet.setColumnView(23, cellView);
        }
        if (!cgst28Provided) {
            sheet.setColumnView(24, cellView);
            sheet.setColumnView(25, cellView);
        }
        if (!igst1Provided) sheet.setColumnView(26, cellView);
        if (!igst3Provided) sheet.setColumnView(27, cellView);
        if (!igst5Provided) sheet.setColumnView(28, cellView);
        if (!igst6Provided) sheet.setColumnView(29, cellView);
        if (!igst12Provided) sheet.setColumnView(30, cellView);
        if (!igst18Provided) sheet.setColumnView(31, cellView);
        if (!igst28Provided) sheet.setColumnView(32, cellView);
        if (!zeroProvided) sheet.setColumnView(33, cellView);
        if (totalCess.compareTo(BigDecimal.ZERO) == 0){
            sheet.setColumnView(34, cellView);
        }

        // Nothing is saved to the file until write(). close() must come after it.
        workbook.write();
        workbook.close();
    }


    /**
     * Writes one sheet named "Documents", with one row per bill starting at row 2 and a bold
     * totals row at bills.size() + 3, so one blank row sits between the last bill and the totals.
     * Rows 0 and 1 are never written by the loop, and row 0 later gets monthName. The workbook is
     * only saved by the write() at the end, so an exception before that leaves nothing written.
     */
    public static void exportBills(File file, List<BillEntity> bills, String monthName) throws IOException, WriteException {
        WritableWorkbook ww = Workbook.createWorkbook(file);
        createSheetWithColumns(ww, NameType.vendorInvoiceFields,"Documents",1);
        WritableSheet ws = ww.getSheet("Documents");
        WritableCellFormat paymentCellFormat = null;
        // This defaults to 2 places if the latest flag cannot be read.
        Integer decimals = 2;
        try {
            decimals = Flag.findLatestFlag(Common.connection.getConnection()).getDecimals();
        } catch (Exception ignored) {
        }

        // Spaces are removed from the shared date pattern before it is used for the bill dates.
        SimpleDateFormat df = new SimpleDateFormat(Common.dateFormatPattern.replace(" ", ""));
        BigDecimal totalTotal = BigDecimal.ZERO;
        BigDecimal totalTotalIncTax = BigDecimal.ZERO;
        BigDecimal totalAmountPaid = BigDecimal.ZERO;
        BigDecimal totalBalance = BigDecimal.ZERO;
        totalTotal.setScale(decimals, RoundingMode.HALF_UP);
        totalTotalIncTax.setScale(decimals, RoundingMode.HALF_UP);
        totalAmountPaid.setScale(decimals, RoundingMode.HALF_UP);
        totalBalance.setScale(decimals, RoundingMode.HALF_UP);
        // Item tax
        BigDecimal t1 = BigDecimal.ZERO;
        BigDecimal t3 = BigDecimal.ZERO;
        BigDecimal t5 = BigDecimal.ZERO;
        BigDecimal t6 = BigDecimal.ZERO;
        BigDecimal t12 = BigDecimal.ZERO;
        BigDecimal t18 = BigDecimal.ZERO;
        BigDecimal t28 = BigDecimal.ZERO;
        BigDecimal ind1 = BigDecimal.ZERO;
        BigDecimal ind3 = BigDecimal.ZERO;
        BigDecimal ind5 = BigDecimal.ZERO;
        BigDecimal ind6 = BigDecimal.ZERO;
        BigDecimal ind12 = BigDecimal.ZERO;
        BigDecimal ind18 = BigDecimal.ZERO;
        BigDecimal ind28 = BigDecimal.ZERO;
        BigDecimal ndt = BigDecimal.ZERO;
        BigDecimal cess = BigDecimal.ZERO;
        boolean ndtFound = false;
        boolean t1Found = false;
        boolean t3Found = false;
        boolean t5Found = false;
        boolean t6Found = false;
        boolean t12Found = false;
        boolean t18Found = false;
        boolean t28Found = false;
        boolean ind1Found = false;
        boolean ind3Found = false;
        boolean ind5Found = false;
        boolean ind6Found = false;
        boolean ind12Found = false;
        boolean ind18Found = false;
        boolean ind28Found = false;
        int i = 0;

        for (BillEntity billEntity : bills) {

            Bill bill = new Bill(billEntity);
            if (bill.getVendorName() != null) {
                ws.addCell(new Label(0, i + 2, bill.getVendorName()));
            } else {
                ws.addCell(new Label(0, i + 2, ""));
            }

            Flag flag = new Flag(bill.getFlag());

            // The supply state takes precedence over the vendor's billing state. When neither is
            // set, the state cell is left empty.
            StateEntity state = bill.getSupplyState() != null ? bill.getSupplyState() : bill.getVendorBillingState();
            StringBuilder stateBuilder = new StringBuilder();
            if (state != null) {
                // "Outside India" is written on its own, without a state code. Any other state is
                // written as "code - name", using whichever parts are present.
                if (!"Outside India".equals(state.getState())) {
                    boolean append = false;
                    if (state.getStateCode() != null) {
                        stateBuilder.append(state.getStateCode());
                        append = true;
                    }

                    if (state.getState() != null) {
                        if (append) {
                            stateBuilder.append(" - ");
                        }
                        stateBuilder.append(state.getState());
                    }
                } else {
                    stateBuilder.append("Outside India");
                }
            }
            ws.addCell(new Label(1, i + 2, stateBuilder.toString()));

            if (bill.getVendor().getGstin() != null) {
                ws.addCell(new Label(2, i + 2, bill.getVendor().getGstin()));
            } else {
                ws.addCell(new Label(2, i + 2, ""));
            }
            if (bill.getNumber() != null) {
                ws.addCell(new Label(3, i + 2, bill.getNumber()));
            } else {
                ws.addCell(new Label(3, i + 2, ""));
            }
            if (bill.getPoNumber() != null) {
                ws.addCell(new Label(4, i + 2, bill.getPoNumber()));
            } else {
                ws.addCell(new Label(4, i + 2, ""));
            }
            //add purchase order Date
            if (bill.getPoDate() != null) {
                ws.addCell(new Label(5, i + 2, df.format(bill.getPoDate())));
            } else {
                ws.addCell(new Label(5, i + 2, ""));
            }

            if (bill.getIssueDate() != null) {
                ws.addCell(new Label(6, i + 2, df.format(bill.getIssueDate())));
            } else {
                ws.addCell(new Label(6, i + 2, ""));
            }
            if (bill.getDueDate() != null) {
                ws.addCell(new Label(7, i + 2, df.format(bill.getDueDate())));
            } else {
                ws.addCell(new Label(7, i + 2, ""));
            }
            BigDecimal sp = BigDecimal.ZERO;
            BigDecimal sptx = BigDecimal.ZERO;
            // Shipping is reported only when it is shown on the bill and positive. With a positive
            // shipping tax, applyTaxById returns the adjusted amount and its tax in that order.
            if (flag.isShowShipping()) {
                if (flag.getShippingPrice().compareTo(BigDecimal.ZERO) > 0) {
                    sp = flag.getShippingPrice().setScale(decimals, RoundingMode.HALF_UP);
                    if (bill.getShippingTax() != null && bill.getShippingTax().getTaxPercentage().compareTo(BigDecimal.ZERO) > 0) {
                        BigDecimal[] shippingTaxes = Tax.applyTaxById(sp, sptx, bill.getShippingTax().getId(), flag.isInclusiveTax());
                        sp = shippingTaxes[0];
                        sptx = shippingTaxes[1];
                    }
                }
            }
            if (sp.compareTo(BigDecimal.ZERO) > 0) {
                ws.addCell(new Label(8, i + 2, sp.toPlainString()));
            } else {
                ws.addCell(new Label(8, i + 2, ""));
            }
            //Add Total before Discount and Tax
            BigDecimal tb = bill.getTotalNoTax().setScale(decimals, RoundingMode.HALF_UP);
            ws.addCell(new Label(9, i + 2, tb.toPlainString()));
            //Add total Discount Amount
            BigDecimal td = bill.getTotalDiscountGst();
            if (td != null) {
                ws.addCell(new Label(10, i + 2, td.setScale(decimals, RoundingMode.HALF_UP).toPlainString()));
            } else {
                ws.addCell(new Label(10, i + 2, ""));
            }

            //Add Total Cost after discount
            if (bill.getTotalNoTax() != null) {
                if (td != null) {
                    if (td.compareTo(BigDecimal.ZERO) > 0) {
                        // The after-discount figure subtracts the discount only when the discount
                        // is positive. Otherwise it equals the pre-discount total.
                        tb = tb.subtract(td).setScale(decimals, RoundingMode.HALF_UP);
                    }

                }
                // Cancelled bills still get a full row, but they are left out of every running
                // total in the footer.
                if (!bill.isCancelled()) {
                    totalTotal = totalTotal.add(tb);
                }
                ws.addCell(new Label(11, i + 2, tb.toPlainString()));
            } else {
                ws.addCell(new Label(11, i + 2, ""));
            }
            // The rows are keyed by tax rate. BigDecimal map lookups use equals, which compares
            // scale, so the scale-0 constants match a key of 5 but not one of 5.00. Each rate
            // found fills only its own columns, and the columns of rates the bill lacks stay
            // empty.
            Map<BigDecimal, Gstr1ReportRow> data = bill.buildGstr1Rows(true);
            BigDecimal itemCesses = BigDecimal.ZERO;
            if (data.get(BigDecimal.ONE) != null) {
                Gstr1ReportRow row = data.get(BigDecimal.ONE);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (bill.isSameState()) {
                    // For an intra-state bill the rate's tax is split evenly, and the same half
                    // goes into both columns of the pair. For example, a tax of 101.00 gives 50.50
                    // and 50.50, but a tax of 0.05 at 2 decimals gives 0.03 twice, so the pair can
                    // total 0.01 more than the row's tax.
                    cgst = row.taxValue.divide(TWO, decimals, RoundingMode.HALF_UP);
                    // The found flags only record that a rate occurred, even with a zero tax. They
                    // decide which columns are left visible at the end.
                    t1Found = true;
                } else {
                    // For an inter-state bill the whole tax goes to the single IGST column for
                    // this rate (26 to 32), and the pair columns stay empty.
                    igst = row.taxValue;
                    ind1Found = true;
                }
                t1 = t1.add(cgst);
                ind1 = ind1.add(igst);
                itemCesses = itemCesses.add(row.cess);
                ws.addCell(new Label(12, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(13, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(26, i + 2, igst.toPlainString()));

            }
            if (data.get(THREE) != null) {
                Gstr1ReportRow row = data.get(THREE);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (bill.isSameState()) {
                    cgst = row.taxValue.divide(TWO, decimals, RoundingMode.HALF_UP);
                    t3Found = true;
                } else {
                    igst = row.taxValue;
                    ind3Found = true;
                }
                t3 = t3.add(cgst);
                ind3 = ind3.add(igst);
                itemCesses = itemCesses.add(row.cess);
                ws.addCell(new Label(14, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(15, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(27, i + 2, igst.toPlainString()));

            }
            if (data.get(FIVE) != null) {
                Gstr1ReportRow row = data.get(FIVE);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (bill.isSameState()) {
                    cgst = row.taxValue.divide(TWO, decimals, RoundingMode.HALF_UP);
                    t5Found = true;
                } else {
                    igst = row.taxValue;
                    ind5Found = true;
                }
                t5 = t5.add(cgst);
                ind5 = ind5.add(igst);
                itemCesses = itemCesses.add(row.cess);
                ws.addCell(new Label(16, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(17, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(28, i + 2, igst.toPlainString()));

            }
            if (data.get(SIX) != null) {
                Gstr1ReportRow row = data.get(SIX);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (bill.isSameState()) {
                    cgst = row.taxValue.divide(TWO, decimals, RoundingMode.HALF_UP);
                    t6Found = true;
                } else {
                    igst = row.taxValue;
                    ind6Found = true;
                }
                t6 = t6.add(cgst);
                ind6 = ind6.add(igst);
                itemCesses = itemCesses.add(row.cess);
                ws.addCell(new Label(18, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(19, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(29, i + 2, igst.toPlainString()));
            }
            if (data.get(TWELVE) != null) {
                Gstr1ReportRow row = data.get(TWELVE);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (bill.isSameState()) {
                    cgst = row.taxValue.divide(TWO, decimals, RoundingMode.HALF_UP);
                    t12Found = true;
                } else {
                    igst = row.taxValue;
                    ind12Found = true;
                }
                t12 = t12.add(cgst);
                ind12 = ind12.add(igst);
                itemCesses = itemCesses.add(row.cess);
                ws.addCell(new Label(20, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(21, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(30, i + 2, igst.toPlainString()));
            }
            if (data.get(EIGHTEEN) != null) {
                Gstr1ReportRow row = data.get(EIGHTEEN);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (bill.isSameState()) {
                    cgst = row.taxValue.divide(TWO, decimals, RoundingMode.HALF_UP);
                    t18Found = true;
                } else {
                    igst = row.taxValue;
                    ind18Found = true;
                }
                t18 = t18.add(cgst);
                ind18 = ind18.add(igst);
                itemCesses = itemCesses.add(row.cess);
                ws.addCell(new Label(22, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(23, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(31, i + 2, igst.toPlainString()));
            }
            if (data.get(TWENTY_EIGHT) != null) {
                Gstr1ReportRow row = data.get(TWENTY_EIGHT);
                BigDecimal cgst = BigDecimal.ZERO;
                BigDecimal igst = BigDecimal.ZERO;
                if (bill.isSameState()) {
                    cgst = row.taxValue.divide(TWO, decimals, RoundingMode.HALF_UP);
                    t28Found = true;
                } else {
                    igst = row.taxValue;
                    ind28Found = true;
                }
                t28 = t28.add(cgst);
                ind28 = ind28.add(igst);
                itemCesses = itemCesses.add(row.cess);
                ws.addCell(new Label(24, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(25, i + 2, cgst.toPlainString()));
                ws.addCell(new Label(32, i + 2, igst.toPlainString()));
            }
            // The zero-rate entry reports the taxable value, not a tax, in column 33. Its cess
            // still counts toward the bill's cess total.
            if (data.get(BigDecimal.ZERO) != null) {
                Gstr1ReportRow row = data.get(BigDecimal.ZERO);
                ndt = ndt.add(row.value);
                ndtFound = true;
                itemCesses = itemCesses.add(row.cess);
                ws.addCell(new Label(33, i + 2, row.value.toPlainString()));
            }
            cess = cess.add(itemCesses);
            ws.addCell(new Label(34, i + 2, itemCesses.toPlainString()));
            // When totals are shown without decimals, the bill total is rounded to whole units
            // first and then padded back out. For example, 1234.56 becomes 1235 and prints as
            // 1235.00. The same rounded value drives the status and the balance.
            int totalScale = flag.isTotalWithoutDecimals() ? 0 : decimals;
            BigDecimal totalAll = BigDecimal.ZERO;
            if (bill.getTotalAll() != null) {
                totalAll = bill.getTotalAll().setScale(totalScale, RoundingMode.HALF_UP);
                if (!bill.isCancelled()) {
                    totalTotalIncTax = totalTotalIncTax.add(totalAll);
                }
                ws.addCell(new Label(35, i + 2, totalAll.setScale(decimals, RoundingMode.HALF_UP).toPlainString()));

            } else {
                ws.addCell(new Label(35, i + 2, ""));
            }

            String paymentStatus = "Partial";
            BigDecimal amountPaid = BillPayment.getPaidTotal(Common.connection.getConnection(), bill.getId(), decimals);
            // Create Payment Status Here
            if (bill.isCancelled()) {
                paymentStatus = "Cancelled";
            } else if (totalAll.compareTo(amountPaid) == 0 || totalAll.compareTo(amountPaid) == -1) {
                paymentStatus = "Paid";
            } else if (amountPaid.compareTo(BigDecimal.ZERO) == 0 || amountPaid.compareTo(BigDecimal.ZERO) == -1) {
                paymentStatus = "Unpaid";
            }
            ws.addCell(new Label(36, i + 2, paymentStatus));

            // Amount Paid
            if (amountPaid != null) {
                if (!bill.isCancelled()) {
                    totalAmountPaid = totalAmountPaid.add(amountPaid);
                }
                ws.addCell(new Label(37, i + 2, amountPaid.toPlainString()));
            } else {
                ws.addCell(new Label(37, i + 2, ""));
            }
            boolean isCr = false;
            BigDecimal tot = totalAll.setScale(totalScale, RoundingMode.HALF_UP);
            // A negative balance means an overpayment. It is shown in parentheses without the sign
            // and marked "Cr." in column 39. For example, a total of 100 with 120 paid shows
            // "(20.00)" and "Cr.".
            BigDecimal balance = ((tot).subtract(amountPaid)).setScale(decimals, RoundingMode.HALF_UP);
            if (balance != null) {
                isCr = balance.compareTo(BigDecimal.ZERO) == -1;
                if (!bill.isCancelled()) {
                    totalBalance = totalBalance.add(balance);
                }
                ws.addCell(new Label(38, i + 2, isCr ? "(" + (balance.setScale(decimals, RoundingMode.HALF_UP)).negate().toPlainString() + ")" : (balance.setScale(decimals, RoundingMode.HALF_UP)).toPlainString()));
            } else {
                ws.addCell(new Label(38, i + 2, ""));

            }

            ws.addCell(new Label(39, i + 2, isCr ? "Cr." : "Dr."));

            // Internal Bill Notes
            ws.addCell(new Label(41, i + 2, bill.getInternalNotes() != null ? bill.getInternalNotes() : ""));

            //Payment Entry Date
            String date = "";
            StringBuilder sb = new StringBuilder();
            try {
                Dao<BillPaymentEntity, Integer> paymentDao = DaoManager.createDao(Common.connection.getConnection(), BillPaymentEntity.class);
                // Payments come newest first, so the first row's date is the one placed in column
                // 40 as the latest payment date.
                GenericRawResults<String[]> payments = paymentDao.queryRaw("SELECT p.id, p.amount, p.type, p.note, p.pay_date FROM payments p INNER JOIN bill_payments ip ON p.id=ip.payment_id WHERE p.deleted='n' AND ip.bill_id=" + bill.getId() + " ORDER BY p.pay_date DESC");
                List<String[]> resultArray = payments.getResults();
                int number = 1;
                boolean firstTime = true;
                if (resultArray.size() > 0) {
                    for (String[] payment : resultArray) {
                        Date payDate = SBConstants.shortDateFormat.parse(payment[4]);
                        SimpleDateFormat valueFormat = Common.monthDayYearFormat;
                        String payDateStr = valueFormat.format(payDate);
                        if (firstTime) {
                            date = payDateStr;
                        }
                        firstTime = false;
                        if (!sb.toString().isEmpty()) {
                            sb.append("\n");
                        }
                        sb.append(number);
                        sb.append(". Payment Type: ");
                        sb.append(payment[2]);
                        sb.append("; Amount: ");
                        sb.append(bill.getCompanyDetails().getCurrency().getSymbol());
                        // Payment amounts in the notes always use 2 places whatever the decimals
                        // setting, and a null amount prints as 0.00.
                        sb.append(new BigDecimal(payment[1] == null ? "0" : payment[1]).setScale(2, RoundingMode.HALF_UP));
                        sb.append("; Payment Date: ");
                        sb.append(payDateStr);
                        sb.append("; Notes: ");
                        // An empty note is written as "None".
                        sb.append(payment[3].isEmpty() ? "None" : payment[3]);
                        number += 1;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            ws.addCell(new Label(40, i + 2, date));

            // The format is built once, from the first row's column 39 cell, and then reused.
            // Wrapping lets the newline-separated payment list show on several lines.
            if (paymentCellFormat == null) {
                CellFormat cf = ws.getCell(39, i + 2).getCellFormat();
                WritableFont cellFont = new WritableFont(cf.getFont());
                paymentCellFormat = new WritableCellFormat(cf);
                paymentCellFormat.setFont(cellFont);
                paymentCellFormat.setWrap(true);
                paymentCellFormat.setAlignment(Alignment.LEFT);

            }

            ws.addCell(new Label(42, i + 2, sb.toString(), paymentCellFormat));
            i++;
        }

        ws.addCell(new Label(0, 0, monthName));
        //Get the cell format of current Cell
        CellFormat cellFormat = ws.getCell(0, 0).getCellFormat();

//Get the cell font from the cell Format
        WritableFont cellFont = new WritableFont(cellFormat.getFont());
//Create a new Cell Format
        WritableCellFormat newFormat = new WritableCellFormat(cellFormat);

//Set Font properties like bold or italic
        cellFont.setBoldStyle(WritableFont.BOLD);
//Now, Set the new cell font to cell format
        newFormat.setFont(cellFont);
//Set Wrap property in the cell format
        newFormat.setWrap(true);
        newFormat.setAlignment(Alignment.CENTRE);
        // The totals row leaves a one-row gap after the last bill, which is at row bills.size() +
        // 1.
        int trow = bills.size() + 3;
        ws.addCell(new Label(0, trow, "TOTAL BILLS", newFormat));
        ws.addCell(new Label(11, trow, totalTotal.toPlainString(), newFormat));
       final  CellView cellView;
        ws.addCell(new Label(12, trow, t1.toPlainString(), newFormat));
        ws.addCell(new Label(13, trow, t1.toPlainString(), newFormat));
        ws.addCell(new Label(14, trow, t3.toPlainString(), newFormat));
        ws.addCell(new Label(15, trow, t3.toPlainString(), newFormat));
        ws.addCell(new Label(16, trow, t5.toPlainString(), newFormat));
        ws.addCell(new Label(17, trow, t5.toPlainString(), newFormat));
        ws.addCell(new Label(18, trow, t6.toPlainString(), newFormat));
        ws.addCell(new Label(19, trow, t6.toPlainString(), newFormat));
        ws.addCell(new Label(20, trow, t12.toPlainString(), newFormat));
        ws.addCell(new Label(21, trow, t12.toPlainString(), newFormat));
        ws.addCell(new Label(22, trow, t18.toPlainString(), newFormat));
        ws.addCell(new Label(23, trow, t18.toPlainString(), newFormat));
        ws.addCell(new Label(24, trow, t28.toPlainString(), newFormat));
        ws.addCell(new Label(25, trow, t28.toPlainString(), newFormat));
        ws.addCell(new Label(26, trow, ind1.toPlainString(), newFormat));
        ws.addCell(new Label(27, trow, ind3.toPlainString(), newFormat));
        ws.addCell(new Label(28, trow, ind5.toPlainString(), newFormat));
        ws.addCell(new Label(29, trow, ind6.toPlainString(), newFormat));
        ws.addCell(new Label(30, trow, ind12.toPlainString(), newFormat));
        ws.addCell(new Label(31, trow, ind18.toPlainString(), newFormat));
        ws.addCell(new Label(32, trow, ind28.toPlainString(), newFormat));
        ws.addCell(new Label(33, trow, ndt.toPlainString(), newFormat));
        ws.addCell(new Label(34, trow, cess.toPlainString(), newFormat));
        ws.addCell(new Label(35, trow, totalTotalIncTax.setScale(decimals, RoundingMode.HALF_UP).toPlainString(), newFormat));
        ws.addCell(new Label(37, trow, totalAmountPaid.toPlainString(), newFormat));
        ws.addCell(new Label(38, trow, totalBalance.toPlainString(), newFormat));


        // Hide zero amount columns
        cellView = new CellView();
        cellView.setHidden(true);
        if (!t1Found) {
            ws.setColumnView(12, cellView);
            ws.setColumnView(13, cellView);
        }
        if (!t3Found) {
            ws.setColumnView(14, cellView);
            ws.setColumnView(15, cellView);
        }
        if (!t5Found) {
            ws.setColumnView(16, cellView);
            ws.setColumnView(17, cellView);
        }
        if (!t6Found) {
            ws.setColumnView(18, cellView);
            ws.setColumnView(19, cellView);
        }
        if (!t12Found) {
            ws.setColumnView(20, cellView);
            ws.setColumnView(21, cellView);
        }
        if (!t18Found) {
            ws.setColumnView(22, cellView);
            ws.setColumnView(23, cellView);
        }
        if (!t28Found) {
            ws.setColumnView(24, cellView);
            ws.setColumnView(25, cellView);
        }
        if (!ind1Found) {
            ws.setColumnView(26, cellView);

        }
        if (!ind3Found) {
            ws.setColumnView(27, cellView);
        }
        if (!ind5Found) {
            ws.setColumnView(28, cellView);
        }
        if (!ind6Found) {
            ws.setColumnView(29, cellView);
        }
        if (!ind12Found) {
            ws.setColumnView(30, cellView);
        }
        if (!ind18Found) {
            ws.setColumnView(31, cellView);
        }
        if (!ind28Found) {
            ws.setColumnView(32, cellView);
        }
        if (!ndtFound) {
            ws.setColumnView(33, cellView);
        }
        if (cess.compareTo(BigDecimal.ZERO) == 0) {
            ws.setColumnView(34, cellView);
        }
        // The workbook must be written before it is closed, or the sheet contents are lost.
        ww.write();
        ww.close();
    }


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

			// The serial number is rowIndex minus 6, so the first product is numbered 1.
			sheet.addCell(new Label(0, rowIndex, Integer.toString(rowIndex - 6), formatCenter));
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


    /**
     * Writes to the given file and closes the workbook at the end. Each product id becomes one
     * sheet row, and a grand-total row follows. Columns for rate groups no bill used are hidden.
     */
    public static void writeItemWiseSummary(File file, List<BillEntity> bills, String vendor, String dateRange) throws IOException, WriteException, BiffException {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet("ItemWisePurchasesGSTSummary", 0);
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
        // Bold numeric format for the grand-total row. FORMAT3 shows the two-decimal values the
        // method writes.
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
        // Four header lines go into one cell: company name, GSTIN, vendor and date range. A null
        // GSTIN leaves the label with nothing after it.
        StringBuilder headerText = new StringBuilder();
        headerText.append(Common.companyDetails.getName());
        headerText.append("\nGSTIN No.: ");
        if (Common.companyDetails.getGstin() != null) {
            headerText.append(Common.companyDetails.getGstin());
        }
        headerText.append("\nVENDOR: ");
        headerText.append(vendor);
        headerText.append("\nDate: ");
        headerText.append(dateRange);
        sheet.addCell(new Label(1, 0, headerText.toString(), boldFormatLeft));
        // Spans columns 1 to 2 and rows 0 to 3, so the four wrapped header lines have room. Rows 4
        // and 5 stay outside the merge for the title.
        sheet.mergeCells(1, 0, 2, 3);
        sheet.addCell(new Label(1, 5, "Item-wise Purchases GST Summary", boldFormatCentre));
        // Column headings go on row 6, so item data starts at row 7.
        writeBoldColumnsAutosize(workbook, NameType.itemListGstFields, "ItemWisePurchasesGSTSummary", 0, 6);
        // Keyed by product id. Lines for the same product on different bills add into one row.
        Map<Integer, ItemWiseReportRow> products = new HashMap<>();
        // Grand totals per rate and tax kind. They feed the total row, so they must receive the
        // same values that go into the rows.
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
        // Each flag records whether any line fell into that rate group. A group whose flag stays
        // false has its columns hidden after the data is written.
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
        for (BillEntity bill : bills) {
            // An SEZ vendor always counts as inter-state and is taxed as IGST, even when the
            // states match.
            boolean sameState = !bill.getVendor().isSez() && State.sameState(bill.getVendorBillingState(), bill.getCompanyDetails().getState());
            boolean isShowCess = bill.isShowCess();
            // A bill with a null product list adds no item rows, but its shipping block below
            // still runs.
            if (bill.getBillProducts() != null) {
                for (BillProductEntity ipe : bill.getBillProducts()) {
                    // Zero-rated lines report the line total, kept to two decimals so row sums
                    // match the grand total.
                    BigDecimal totalAll = ipe.getTotalAll().setScale(2, RoundingMode.HALF_UP);
                    BigDecimal cgst = BigDecimal.ZERO;
                    BigDecimal sgst = BigDecimal.ZERO;
                    BigDecimal igst = BigDecimal.ZERO;
                    BigDecimal cess = BigDecimal.ZERO;
                    // Same-state tax is split evenly into CGST and SGST, each rounded separately.
                    // Example: total tax 10.05 gives 5.025, which rounds to 5.03 for each half.
                    // The halves then sum to 10.06.
                    if (sameState) {
                        // Dividing by two always terminates, so no scale or rounding mode is
                        // needed before setScale.
                        cgst = ipe.getTotalTax().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                        sgst = ipe.getTotalTax().divide(TWO).setScale(2, RoundingMode.HALF_UP);
                    } else {
                        igst = ipe.getTotalTax().setScale(2, RoundingMode.HALF_UP);
                    }
                    // Cess counts only when the bill shows cess. It is the percentage part on the
                    // pre-tax amount plus any fixed cess value. Example: 200 at 2% plus 5 gives
                    // 9.00.
                    if (isShowCess) {
                        if (ipe.getCessPercentage() != null) {
                            // Dividing by 100 always terminates, so the exact quotient is kept
                            // until the two-decimal rounding below.
                            cess = ipe.getTotalNoTax().multiply(ipe.getCessPercentage()).divide(HUNDRED);
                        }
                        if (ipe.getCessValue() != null) {
                            cess = cess.add(ipe.getCessValue());
                        }
                        cess = cess.setScale(2, RoundingMode.HALF_UP);
                    }
                    // A product seen before is merged into its existing row. The first occurrence
                    // fixes the product name.
                    ItemWiseReportRow row = products.get(ipe.getProduct().getId());
                    if (row != null) {
                        // A blank or missing HSN/SAC on the stored row is filled from this line.
                        // Services (type "s") use the SAC, and goods use the HSN.
                        if (row.hsnCode == null || "".equals(row.hsnCode.trim())) {
                            row.hsnCode = "s".equals(ipe.getType()) ? ipe.getSac() : ipe.getHsn();
                        }
                        row.quantity = row.quantity.add(ipe.getQuantity());
                        // Rates are matched with compareTo, so 5 and 5.00 fall into the same
                        // bucket. A rate outside 0, 1, 3, 5, 6, 12, 18 and 28 adds only quantity
                        // and cess.
                        if (BigDecimal.ZERO.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
                            row.netTax = row.netTax.add(totalAll);
                            totalZeroRated = totalZeroRated.add(totalAll);
                            zeroProvided = true;
                        } else if (BigDecimal.ONE.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
                            // The 1% group is stored in taxableValue, igstRate and adjustedValue.
                            // These are written to columns 4, 5 and 18, the same columns as
                            // totalCgst1, totalSgst1 and totalIgst1. Every rate group below
                            // follows this field-to-column pairing, so a field and its total must
                            // move together.
                            row.taxableValue = row.taxableValue.add(cgst);
                            row.igstRate = row.igstRate.add(sgst);
                            row.adjustedValue = row.adjustedValue.add(igst);
                            totalCgst1 = totalCgst1.add(cgst);
                            totalSgst1 = totalSgst1.add(sgst);
                            totalIgst1 = totalIgst1.add(igst);
                            // Each line sets only one flag. A same-state line has zero IGST, and
                            // an inter-state line has zero CGST and SGST.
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
                        // Only positive cess is added, so the cess column stays hidden when no
                        // line has cess.
                        if (cess.compareTo(BigDecimal.ZERO) > 0) {
                            row.totalTax = row.totalTax.add(cess);
                            totalCess = totalCess.add(cess);
                            cessProvided = true;
                        }
                    } else {
                        // First sighting of a product. Fields for the other rate groups are left
                        // at their initial values from ItemWiseReportRow.
                        row = new ItemWiseReportRow();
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
                        } else if (FIVE.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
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
                        } else if (SIX.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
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
                        } else if (TWELVE.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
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
                        } else if (EIGHTEEN.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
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
                        } else if (TWENTY_EIGHT.compareTo(ipe.getTax().getTaxPercentage()) == 0) {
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
                        // The row is stored only after it is fully set, keyed the same way as the
                        // lookup above.
                        products.put(ipe.getProduct().getId(), row);
                    }
                }
            }
            // Shipping tax is worked out for bills that carry a shipping tax rate. A missing
            // shipping price counts as zero.
            if (bill.getShippingTax() != null) {
                BigDecimal shipPrice = BigDecimal.ZERO;
                BigDecimal shipTaxValue = BigDecimal.ZERO;
                if (bill.getFlag().getShippingPrice() != null) {
                    shipPrice = bill.getFlag().getShippingPrice();
                }
                BigDecimal shipTaxPercent = bill.getShippingTax().getTaxPercentage();
                if (bill.isInclusiveTax()) {
                    // For inclusive prices, the tax is backed out of the gross. Example: 118 at
                    // 18% gives 118×100/118 = 100 exclusive and 118×18/118 = 18 tax. A scale of 10
                    // is needed because 100 plus the rate may not divide exactly.
                    BigDecimal valueExclusiveTax = shipPrice.multiply(HUNDRED).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                    shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED.add(shipTaxPercent), 10, RoundingMode.HALF_UP);
                    shipPrice = valueExclusiveTax;
                } else {
                    // For exclusive prices, tax is simply price × rate / 100. Example: 100 at 18%
                    // gives 18.
                    shipTaxValue = shipPrice.multiply(shipTaxPercent).divide(HUNDRED);
                }
                shipTaxValue = shipTaxValue.setScale(2, RoundingMode.HALF_UP);
            }
        }
        // Rows 0 to 6 hold the header, title and column headings.
        int rowIndex = 7;
        // Rows come out in HashMap key order, not bill or name order.
        for (Integer id : products.keySet()) {
            ItemWiseReportRow row = products.get(id);
            // The serial number is derived from the sheet row. Example: the first data row, 7,
            // shows 1.
            sheet.addCell(new Label(0, rowIndex, Integer.toString(rowIndex - 6), formatCenter));
            // A null name or HSN is written as an empty text cell, so every column in the row gets
            // a cell.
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
            // Every numeric cell is rounded to two decimals before conversion to double for jxl.
            sheet.addCell(new jxl.write.Number(3, rowIndex, row.quantity.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(4, rowIndex, row.taxableValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(5, rowIndex, row.igstRate.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(6, rowIndex, row.igstAmount.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(7, rowIndex, row.cgstRate.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(8, rowIndex, row.cgstAmount.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(9, rowIndex, row.sgstRate.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(10, rowIndex, row.sgstAmount.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(11, rowIndex, row.cessRate.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(12, rowIndex, row.cessAmount.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(13, rowIndex, row.totalValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(14, rowIndex, row.netValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(15, rowIndex, row.grossValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(16, rowIndex, row.refundAmount.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(17, rowIndex, row.adjustment.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(18, rowIndex, row.adjustedValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(19, rowIndex, row.taxRate.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(20, rowIndex, row.taxAmount.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(21, rowIndex, row.cessValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(22, rowIndex, row.returnQuantity.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(23, rowIndex, row.returnValue.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(24, rowIndex, row.returnTax.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(25, rowIndex, row.netTax.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            sheet.addCell(new jxl.write.Number(26, rowIndex, row.totalTax.setScale(2, RoundingMode.HALF_UP).doubleValue(), formatDecimal));
            rowIndex++;
        }
        // The grand total has no quantity cell. Columns 4 to 26 follow the same rate layout as the
        // item rows.
        sheet.addCell(new Label(1, rowIndex, "Grand total", boldFormatRight));
        sheet.addCell(new jxl.write.Number(4, rowIndex, totalCgst1.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(5, rowIndex, totalSgst1.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(6, rowIndex, totalCgst3.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(7, rowIndex, totalSgst3.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(8, rowIndex, totalCgst5.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(9, rowIndex, totalSgst5.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(10, rowIndex, totalCgst6.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(11, rowIndex, totalSgst6.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(12, rowIndex, totalCgst12.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(13, rowIndex, totalSgst12.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(14, rowIndex, totalCgst18.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(15, rowIndex, totalSgst18.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(16, rowIndex, totalCgst28.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(17, rowIndex, totalSgst28.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(18, rowIndex, totalIgst1.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(19, rowIndex, totalIgst3.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(20, rowIndex, totalIgst5.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(21, rowIndex, totalIgst6.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(22, rowIndex, totalIgst12.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(23, rowIndex, totalIgst18.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(24, rowIndex, totalIgst28.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(25, rowIndex, totalZeroRated.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        sheet.addCell(new jxl.write.Number(26, rowIndex, totalCess.setScale(2, RoundingMode.HALF_UP).doubleValue(), boldFormatDecimal));
        // One hidden CellView is reused for every column that has no data.
        CellView cellView = new CellView();
        cellView.setHidden(true);
        // CGST and SGST for a rate are hidden as a pair, since a same-state line always fills
        // both.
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
        // Each IGST rate has a single column, hidden on its own.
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
        // Nothing reaches the file until write. Closing afterwards releases the file, and an
        // exception before this point skips both calls.
        workbook.write();
        workbook.close();
    }


    /**
     * Export e-way bill to excel
     *
     * @param file exported file
     */
    public static void exportEWayBill(File file, Invoice invoice) throws IOException, WriteException {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        // The header sheet must be created before fetching it by name on the next line, which
        // relies on this exact sheet name.
        writeBoldColumnsAutosize(workbook, NameType.ewayBillFields, "eWayBill", 0, 0);

        WritableSheet sheet = workbook.getSheet("eWayBill");

        // Don't make e-way bill for cancelled invoice
        if (invoice.isCancelled()) {
            workbook.write();
            workbook.close();
            return;
        }

        // create formatters
        final WritableFont font = new WritableFont(WritableFont.ARIAL, 10);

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

        WritableCellFormat formatGeneral = new WritableCellFormat(NumberFormats.TEXT);
        formatGeneral.setFont(font);
        formatGeneral.setWrap(true);
        formatGeneral.setAlignment(Alignment.CENTRE);
        formatGeneral.setLocked(false);

        java.text.DateFormat df = new SimpleDateFormat("dd.MM.yyyy");

        // prepare data to be exported
        String type, cell05, cell06, cell10, cell11, cell12, cell13, cell15, cell16, cell17, cell19, cell20, cell28, cell29,
                cell30, cell31, cell18, cell07;
        double cell32, cell33;

        type = "Tax Invoice";
        if ("b".equals(invoice.getType())) {
            type = "Bill of Supply";
        }

        cell05 = invoice.getIssueDate() != null ? df.format(invoice.getIssueDate()) : "";
        cell06 = invoice.getCompanyDetails().getGstin() != null ? invoice.getCompanyDetails().getGstin() : "";

        cell10 = invoice.getCompanyDetails().getAddress() != null ? invoice.getCompanyDetails().getAddress() : "";
        cell11 = invoice.getCompanyDetails().getCity() != null ? invoice.getCompanyDetails().getCity() : "";
        cell12 = invoice.getCompanyDetails().getZip() != null ? invoice.getCompanyDetails().getZip() : "";

        cell13 = "";
        if (invoice.getCompanyDetails().getState() != null && invoice.getCompanyDetails().getState().getState() != null) {
            cell13 = invoice.getCompanyDetails().getState().getState();
        }

        cell15 = invoice.getClientShippingName();
        cell16 = invoice.getClient().getGstin() != null ? invoice.getClient().getGstin() : "";
        cell17 = invoice.getClientShippingAddress() != null ? invoice.getClientShippingAddress() : "";
        cell18 = "";
        cell19 = invoice.getClientShippingCity() != null ? invoice.getClientShippingCity() : "";
        cell20 = invoice.getClientShippingZip() != null ? invoice.getClientShippingZip() : "";

        cell30 = "";
        cell31 = "";
        if (invoice.getClientShippingState() != null && invoice.getClientShippingState().getState() != null) {
            cell30 = invoice.getClientShippingState().getState();
        }
        if (invoice.getClientBillingState() != null && invoice.getClientBillingState().getState() != null) {
            cell31 = invoice.getClientBillingState().getState();
        }

        // The invoice grand total is repeated on every product row, not divided among the lines.
        BigDecimal invTotal = invoice.getTotalAll().setScale(2, RoundingMode.HALF_UP);

        // write data to row
        if (invoice.getInvoiceProducts() != null) {
            // Data rows start at 1 because row 0 holds the header.
            int idx = 1;
            for (InvoiceProductEntity ipe : invoice.getInvoiceProducts()) {
                // Exclude service, only do goods
                if ("s".equals(ipe.getType())) {
                    continue;
                }

                cell07 = ipe.getHsn() != null ? ipe.getHsn() : "";

                cell28 = ipe.getDescription() != null ? ipe.getDescription() : "";
                cell29 = ipe.getMeasuringUnit() != null ? ipe.getMeasuringUnit() : "";
                // Quantity and taxable value are rounded to 2 places before conversion to double
                // for the numeric cells.
                cell32 = ipe.getQuantity().setScale(2, RoundingMode.HALF_UP).doubleValue();

                cell33 = ipe.getTotalNoTax().setScale(2, RoundingMode.HALF_UP).doubleValue();

                StringBuilder sb = new StringBuilder();

                BigDecimal sgstv = BigDecimal.ZERO;
                BigDecimal igstv = BigDecimal.ZERO;
                BigDecimal cessv = BigDecimal.ZERO;
                BigDecimal sgstp = BigDecimal.ZERO;
                BigDecimal igstp = BigDecimal.ZERO;
                BigDecimal cessp = BigDecimal.ZERO;

                BigDecimal tax = ipe.getTotalTax();
                // With split CGST calculation on exclusive tax, the raw tax is kept unrounded so
                // the halving below rounds only once; otherwise it is rounded to 2 places first.
                if (!invoice.getFlag().isSplitCalcCgst() || invoice.getFlag().isInclusiveTax()) {
                    tax = tax.setScale(2, RoundingMode.HALF_UP);
                }

                // Tax is split or assigned only when positive; a zero or negative tax leaves every
                // GST value and rate at zero, so the rate string reads all zeros.
                if (BigDecimal.ZERO.compareTo(tax) < 0) {
                    if (invoice.isSameState()) {
                        // Same-state supply splits the tax evenly into central and state halves,
                        // each rounded to 2 places; e.g. 18.05 gives 9.03 per half (HALF_UP), so
                        // the two halves can sum one paisa above the line tax.
                        sgstv = tax.divide(TWO, 2, RoundingMode.HALF_UP);
                        sgstp = ipe.getTax().getTaxPercentage().divide(TWO, 2, RoundingMode.HALF_UP);
                    } else {
                        igstv = tax.setScale(2, RoundingMode.HALF_UP);
                        igstp = ipe.getTax().getTaxPercentage().setScale(2, RoundingMode.HALF_UP);
                    }
                }

                // Cess is only computed when the invoice shows cess; a cess rate of zero or below
                // leaves the cess value at zero, e.g. 1000 at 12 gives 120.00.
                if (invoice.isShowCess()) {
                    cessp = ipe.getCessPercentage();
                    if (BigDecimal.ZERO.compareTo(cessp) < 0) {
                        cessv = ipe.getTotalNoTax().multiply(cessp).divide(HUNDRED, 2, RoundingMode.HALF_UP);
                    }
                }

                BigDecimal othersv = ipe.getCessValue() != null ? ipe.getCessValue() : BigDecimal.ZERO;
                // The rate column repeats the halved rate twice (central and state), then the
                // integrated rate, the cess rate and the other cess value, joined by "+".
                sb.append(sgstp.toString()).append("+").append(sgstp.toString()).append("+").append(igstp.toString()).append("+").append(cessp.toString()).append("+").append(othersv.toString());

                // Calculate inline product, or discount all
                BigDecimal discount = BigDecimal.ZERO;
                // The invoice-wide discount applies unless the product uses its own inline
                // discount, in which case the product's percentage is used; the result is written
                // negative.
                if (invoice.getDiscountAll() != null && !ipe.isUseInlineDiscount()) {
                    // Discount all when product is not marked to use discount
                    discount = invoice.getDiscountAll().divide(HUNDRED).multiply(ipe.getPrice()).multiply(ipe.getQuantity());
                    discount = discount.negate();
                } else if (ipe.getDiscountPercentage() != null) {
                    // Discount on single product
                    discount = ipe.getDiscountPercentage().divide(HUNDRED).multiply(ipe.getPrice()).multiply(ipe.getQuantity());
                    discount = discount.negate();
                }

                // add new cell to sheet
                sheet.addCell(new Label(0, idx, "Outward", format));
                sheet.addCell(new Label(1, idx, "Supply", format));
                sheet.addCell(new Label(2, idx, type, format));
                sheet.addCell(new Label(3, idx, invoice.getFullNumber(), format));
                sheet.addCell(new Label(4, idx, cell05, formatGeneral));
                sheet.addCell(new Label(5, idx, "Regular", format));
                sheet.addCell(new Label(6, idx, invoice.getCompanyDetails().getName(), format));
                sheet.addCell(new Label(7, idx, cell06, format));
                sheet.addCell(new Label(8, idx, cell10, format));
                // The same address string fills both address columns.
                sheet.addCell(new Label(9, idx, cell10, format));
                sheet.addCell(new Label(10, idx, cell11, format));
                sheet.addCell(new Label(11, idx, cell12, format));
                sheet.addCell(new Label(12, idx, cell13, format));
                // The company state fills both state columns.
                sheet.addCell(new Label(13, idx, cell13, format));
                sheet.addCell(new Label(14, idx, cell15, format));
                sheet.addCell(new Label(15, idx, cell16, format));
                sheet.addCell(new Label(16, idx, cell17, format));
                sheet.addCell(new Label(17, idx, cell18, format));
                sheet.addCell(new Label(18, idx, cell19, format));
                sheet.addCell(new Label(19, idx, cell20, format));
                // Billing state goes in the earlier column and shipping state in the later one.
                sheet.addCell(new Label(20, idx, cell31, format));
                sheet.addCell(new Label(21, idx, cell30, format));
                sheet.addCell(new Label(22, idx, ipe.getName(), format));
                sheet.addCell(new Label(23, idx, cell28, format));
                sheet.addCell(new Label(24, idx, cell07, format));
                sheet.addCell(new Label(25, idx, cell29, format));
                sheet.addCell(new jxl.write.Number(26, idx, cell32, formatDecimal));
                sheet.addCell(new jxl.write.Number(27, idx, cell33, formatDecimal));
                sheet.addCell(new Label(28, idx, sb.toString(), format));
                sheet.addCell(new jxl.write.Number(29, idx, sgstv.doubleValue(), formatDecimal));
                sheet.addCell(new jxl.write.Number(30, idx, sgstv.doubleValue(), formatDecimal));
                sheet.addCell(new jxl.write.Number(31, idx, igstv.doubleValue(), formatDecimal));
                sheet.addCell(new jxl.write.Number(32, idx, cessv.doubleValue(), formatDecimal));
                sheet.addCell(new jxl.write.Number(33, idx, othersv.doubleValue(), formatDecimal));
                sheet.addCell(new jxl.write.Number(34, idx, discount.doubleValue(), formatDecimal));
                sheet.addCell(new jxl.write.Number(35, idx, invTotal.doubleValue(), formatDecimal));
                sheet.addCell(new Label(36, idx, "Road", format));
                // Without a distance the cell is written as an empty text label so the column
                // stays present.
                if (invoice.getShipBillDistance() != null) {
                    sheet.addCell(new jxl.write.Number(37, idx, invoice.getShipBillDistance().doubleValue(), formatDecimal));
                } else {
                    sheet.addCell(new Label(37, idx, "", format));
                }
                sheet.addCell(new Label(38, idx, invoice.getTransporterName() != null ? invoice.getTransporterName() : "", format));
                sheet.addCell(new Label(39, idx, invoice.getTransporterId() != null ? invoice.getTransporterId() : "", format));
                // Columns left as empty labels keep the row width fixed at 44 columns, up to 43.
                sheet.addCell(new Label(40, idx, "", format));
                sheet.addCell(new Label(41, idx, "", format));
                sheet.addCell(new Label(42, idx, invoice.getVehicleNumber() != null ? invoice.getVehicleNumber() : "", format));
                sheet.addCell(new Label(43, idx, "", format));

                // increase idx
                idx++;
            }
        }

        workbook.write();
        workbook.close();
    }

	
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
