package in.gardatec.gst.excel;
import in.gardatec.gst.Gstr4ReportRow;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import brivomex.Common;
import brivomex.beans.Bill;
import brivomex.beans.CreditNote;
import brivomex.beans.Flag;
import brivomex.beans.State;
import brivomex.entities.BillEntity;
import brivomex.entities.CreditNoteEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.StateEntity;
import brivomex.excel.NameType;

/**
 * Builds the GSTR-4 Excel export with jxl. Every data sheet keeps row 0 for its header, so each
 * row counter starts at 1.
 */
public class ExportGSTReport {
  private static final BigDecimal TWO = new BigDecimal(2);

  private static final BigDecimal THREE = new BigDecimal(3);
  private static final String EXPORT_WITH_IGST = "Export with IGST";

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
    writeBoldColumnsAutosize(workbook, NameType.GSTR4_B2B_COLUMNS, "4-A&B(B2B)", 0, 0);
    b2bSheet = workbook.getSheet("4-A&B(B2B)");
    // *************************** Sheet 4C(B2BUR) ************************
    writeBoldColumnsAutosize(workbook, NameType.GSTR4_B2BUR_COLUMNS, "4C(B2BUR)", 1, 0);
    WritableSheet b2bURSheet = workbook.getSheet("4C(B2BUR)");
    // *************************** Sheet 4D(IMPS) ************************
    writeBoldColumnsAutosize(workbook, NameType.GSTR4_IMPS_COLUMNS, "4D(IMPS)", 2, 0);
    WritableSheet impsSheet = workbook.getSheet("4D(IMPS)");
    // *************************** Sheet 5B(CDNR) ************************
    writeBoldColumnsAutosize(workbook, NameType.GSTR4_CDNR_COLUMNS, "5B(CDNR)", 3, 0);
    WritableSheet cdnrSheet = workbook.getSheet("5B(CDNR)");
    // *************************** Sheet 5B(CDNUR) ************************
    writeBoldColumnsAutosize(workbook, NameType.GSTR4_CDNUR_COLUMNS, "5B(CDNUR)", 4, 0);
    WritableSheet cdnUrSheet = workbook.getSheet("5B(CDNUR)");
    // *************************** Sheet 6(TXOS) ************************
    writeBoldColumnsAutosize(workbook, NameType.GSTR4_TXOS_COLUMNS, "6(TXOS)", 5, 0);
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

}
