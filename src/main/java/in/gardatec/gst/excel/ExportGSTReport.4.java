package in.gardatec.gst.excel;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import brivomex.Common;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.State;
import brivomex.entities.BillEntity;
import brivomex.entities.BillProductEntity;
import brivomex.entities.CreditNoteEntity;
import brivomex.entities.CreditNoteProductEntity;
import brivomex.entities.DebitNoteEntity;
import brivomex.entities.DebitNoteProductEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.StateEntity;
import brivomex.excel.NameType;

/**
 * Builds the GSTR-3B spreadsheet from sales invoices, debit notes, credit notes and purchase
 * bills, with all sums kept as BigDecimal until they are written.
 */
public class ExportGSTReport {

    /**
     * Halves each tax into CGST and SGST.
     */
    private final static BigDecimal TWO = new BigDecimal(2);
    /**
     * Turns percentages into fractions.
     */
    private final static BigDecimal HUNDRED = new BigDecimal(100);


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
}
