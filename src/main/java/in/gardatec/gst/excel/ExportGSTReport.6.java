package in.gardatec.gst.excel;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import brivomex.beans.Invoice;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.State;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.StateEntity;
import brivomex.excel.NameType;

public class ExportGSTReport {

    private static final BigDecimal TWO = new BigDecimal(2);
    private static final BigDecimal THREE = new BigDecimal(3);
    private static final String EXPORT_WITH_IGST = "Export with IGST";

    public static void writeSalesReport(File file, List<InvoiceEntity> invoices) throws IOException, WriteException, BiffException {
        // Workbook with the sales invoice, HSN summary and documents issued sheets
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        // The sheets are placed at indexes 0, 1 and 2 in this order and are looked up again by the
        // same names, so a name changed in one place must be changed in the other.
        writeBoldColumnsAutosize(workbook, NameType.SALES_INVOICE_COLUMNS, "Sales Invoice", 0, 0);
        WritableSheet invoiceSheet = workbook.getSheet("Sales Invoice");
        writeBoldColumnsAutosize(workbook, NameType.HSN_SUMMARY_COLUMNS, "HSN Summary", 1, 0);
        WritableSheet hsnSheet = workbook.getSheet("HSN Summary");
        writeBoldColumnsAutosize(workbook, NameType.DOCUMENTS_ISSUED_COLUMNS, "Documents Issued", 2, 0);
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
     * Accumulator for one product across all non-cancelled invoices. Every number starts at zero,
     * so the additions in the merge branch never meet a null unless a first invoice line stored
     * one.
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
            hsnCode = "";
            description = "";
            unit = "";
            quantity = BigDecimal.ZERO;
            totalValue = BigDecimal.ZERO;
            igstAmount = BigDecimal.ZERO;
            taxableValue = BigDecimal.ZERO;
            igst = BigDecimal.ZERO;
            sgst = BigDecimal.ZERO;
            cess = BigDecimal.ZERO;
            centralTax = BigDecimal.ZERO;
        }

    }

}
