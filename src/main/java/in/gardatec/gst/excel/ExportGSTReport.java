package in.gardatec.gst.excel;
import java.math.BigDecimal;
import java.util.ArrayList;

import jxl.CellView;
import jxl.format.Alignment;
import jxl.format.VerticalAlignment;
import jxl.write.DateFormat;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import brivomex.Common;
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
}
