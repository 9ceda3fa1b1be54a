/*
 * Runs a purchase-to-bill flow on a fresh company with stock tracking on. A vendor, an 8% tax and
 * a product are created, and two lines are built with JDialogIssueBill.buildRecord and summed by
 * computeTotals. Those lines are copied one by one into PurchaseOrderProduct items on a
 * PurchaseOrder, which generate() stores. The stored order is reloaded, turned back into bill
 * lines with recordsFromPurchaseOrder, and saved as a Bill linked to it. The test expects a
 * PurchaseOrderConversion from the order to the bill, a bill total still at 85.32, and a product
 * stock of the 15 units billed.
 */
package brivomex.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.Config;
import brivomex.beans.Bill;
import brivomex.beans.FiscYear;
import brivomex.beans.PageSize;
import brivomex.beans.Product;
import brivomex.beans.PurchaseOrder;
import brivomex.beans.PurchaseOrderConversion;
import brivomex.beans.PurchaseOrderProduct;
import brivomex.beans.Stock;
import brivomex.beans.Tax;
import brivomex.beans.Vendor;
import brivomex.entities.BillProductEntity;
import brivomex.frames.records.InvoiceProductRecord;
import brivomex.frames.records.Record;

/**
 * A purchase order saved as its dialog fills it, then turned into a bill the way
 * JDialogIssueBill(PurchaseOrder) loads it and its Save button stores it. Both dialogs need a
 * display, so their helpers and bean steps are driven directly.
 */
public class JDialogIssuePurchaseOrderTest {

    @Test
    public void purchaseOrderConvertsIntoBillAndStockGoesUp() throws Exception {
        CompanyFixture.open("US Purchase");
        // keepStocks is switched on before any document is saved; the stock assertion at the end
        // expects the bill to have updated stock.
        Common.config.setFlag(Config.keepStocks, "true");
        Vendor vendor = new Vendor();
        vendor.setName("Paper Mill Co");
        vendor.setBillingState(Common.companyDetails.getState());
        vendor.setShippingState(Common.companyDetails.getState());
        Vendor.createVendor(Common.connection.getConnection(), vendor);
        Tax tax = JDialogTaxes.addTax("Use Tax", new BigDecimal("8"));
        Product paper = JDialogIssueInvoiceTest.product("Copy paper", "9.00", tax);
        // The purchase rate is set after create(), on the same object the line records are built
        // from.
        paper.setPurchaseRate(new BigDecimal("6.00"));

        // 10 × 6.00 = 60.00 + 4.80 tax; 5 × (4.00 − 5%) = 19.00 + 1.52 tax
        List<Record> lines = new ArrayList<>();
        lines.add(JDialogIssueBill.buildRecord(paper, "Copy paper", "A4", "ream", new BigDecimal("10"), 2,
                new BigDecimal("6.00"), BigDecimal.ZERO, tax, false, 2));
        lines.add(JDialogIssueBill.buildRecord(paper, "Copy paper", "A5", "ream", new BigDecimal("5"), 2,
                new BigDecimal("4.00"), new BigDecimal("5"), tax, false, 2));
        BigDecimal[] totals = JDialogIssueBill.computeTotals(lines, null, BigDecimal.ZERO, 2);
        // The first line is 60.00 + 4.80 = 64.80, the second 19.00 + 1.52 = 20.52, and together
        // they make 85.32.
        assertEquals(0, new BigDecimal("85.32").compareTo(totals[3]));

        PurchaseOrder order = new PurchaseOrder();
        order.setNumber("PO1");
        order.setType("purchaseOrder");
        order.setPoNumberLabel(2);
        order.setPoDateLabel(1);
        order.setIssueDate(new Date());
        order.setValidUntil(new Date());
        order.setCompanyDetails(Common.companyDetails);
        order.setFlag(Common.flag);
        order.setPageSize(new PageSize(1));
        order.setLayout(2);
        order.setInclusiveTax(false);
        order.setVendor(vendor);
        order.setVendorName(vendor.getName());
        order.setIsPaid(false);
        order.setIsDraft(false);
        order.setTotalNoTax(totals[0]);
        order.setTotalTax(totals[1]);
        order.setTotalAll(totals[3]);
        for (Record record : lines) {
            // The cast expects buildRecord to return InvoiceProductRecord lines; any other Record
            // type would throw ClassCastException here.
            InvoiceProductRecord line = (InvoiceProductRecord) record;
            PurchaseOrderProduct item = new PurchaseOrderProduct();
            item.setProduct(line.getProduct());
            item.setName(line.getProductName());
            item.setDescription(line.getDescription());
            item.setMeasuringUnit(line.getMeasuringUnit());
            item.setPrice(line.getPrice());
            item.setQuantity(line.getQuantity());
            item.setType(line.getType());
            item.setPurchaseRate(line.getPurchaseRate());
            item.setHasTaxIncluded(false);
            item.setTax(line.getTax());
            item.setTotalNoTax(line.getValue());
            item.setTotalTax(line.getTaxValue());
            // The line total is tax plus net, e.g. 4.80 + 60.00 = 64.80 for the first line.
            item.setTotalAll(line.getTaxValue().add(line.getValue()));
            item.setIsDiscount(false);
            item.setDiscountPercentage(line.getDiscount());
            order.addLazyProduct(item);
        }
        order.setDocumentPrintId(1);
        order.setFiscalYear(FiscYear.fiscalYearLabel(Common.flag.isEndFiscYear(), Common.flag.getFiscalYearDate()));
        order.generate();

        PurchaseOrder savedOrder = PurchaseOrder.findById(Common.connection.getConnection(), order.getId());
        assertEquals(0, new BigDecimal("85.32").compareTo(savedOrder.getTotalAll()));
        assertEquals(2, savedOrder.getPurchaseOrderProducts().size());

        // The bill lines are rebuilt from the stored order items rather than the original records,
        // so equal grand totals show that prices, discounts and tax survived the save.
        List<Record> billLines = JDialogIssueBill.recordsFromPurchaseOrder(savedOrder, 2);
        BigDecimal[] billTotals = JDialogIssueBill.computeTotals(billLines, null, BigDecimal.ZERO, 2);
        assertEquals(0, totals[3].compareTo(billTotals[3]));

        Bill bill = new Bill();
        // With the stored order set on the bill, the test expects generate() to record the
        // PurchaseOrderConversion found below.
        bill.setPurchaseOrder(savedOrder);
        bill.setNumber("B1");
        bill.setType("bill");
        bill.setPoNumber(savedOrder.getNumber());
        bill.setIssueDate(new Date());
        bill.setDueDate(new Date());
        bill.setPoDate(savedOrder.getIssueDate());
        bill.setCompanyDetails(Common.companyDetails);
        bill.setFlag(Common.flag);
        bill.setLayout(savedOrder.getLayout());
        bill.setPageSize(savedOrder.getPageSize());
        bill.setEsugamLabel(0);
        bill.setLrLabel(0);
        bill.setPayOnline(false);
        bill.setVendor(vendor);
        bill.setVendorName(vendor.getName());
        bill.setIsPaid(false);
        bill.setIsDraft(false);
        bill.setTotalNoTax(billTotals[0]);
        bill.setTotalTax(billTotals[1]);
        bill.setTotalAll(billTotals[3]);
        JDialogIssueBill.addLines(bill, billLines);
        bill.setDocumentPrintId(1);
        bill.setInclusiveTax(false);
        bill.setFiscalYear(FiscYear.fiscalYearLabel(Common.flag.isEndFiscYear(), Common.flag.getFiscalYearDate()));
        bill.generate();

        PurchaseOrderConversion conversion = PurchaseOrderConversion.findByPurchaseOrderId(
                Common.connection.getConnection(), savedOrder.getId());
        assertNotNull(conversion);
        assertEquals(bill.getId(), conversion.getBill().getId());
        // The bill is reloaded through its id constructor, so the checks read stored values rather
        // than the in-memory bean.
        Bill read = new Bill(bill.getId());
        assertEquals(0, new BigDecimal("85.32").compareTo(read.getTotalAll()));
        BigDecimal billed = BigDecimal.ZERO;
        for (BillProductEntity item : read.getBillProducts()) {
            // Quantities are summed over the stored lines: 10 + 5 = 15 reams.
            billed = billed.add(item.getQuantity());
        }
        assertEquals(0, new BigDecimal("15").compareTo(billed));
        Stock stock = Stock.findByProductId(Common.connection.getConnection(), paper.getId());
        assertNotNull(stock);
        // The stock quantity is expected to equal the 15 units billed.
        assertEquals(0, new BigDecimal("15").compareTo(stock.getQuantity()));
    }
}
