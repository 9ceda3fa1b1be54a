/*
 * Tests the quotations report dialog's query and print preview against a company opened through
 * CompanyFixture. Each test saves quotations with the private saveEstimate helper, which sets the
 * client, company, layout and totals before calling generate. The first test queries the
 * quotations back through the static findEstimates with a date range and patterns. The second
 * reloads one quotation by id and reads its Jasper parameters, after updating the company details
 * it prints from.
 */
package brivomex.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Client;
import brivomex.beans.Estimate;
import brivomex.beans.FiscYear;
import brivomex.beans.PageSize;
import brivomex.entities.EstimateEntity;

/**
 * The quotations report loads its table through findEstimates with the issue-date range of its
 * pickers and the patterns of its fields.
 */
public class JDialogEstimatesReportTest {

    @Test
    public void reportListsOnlyQuotationsIssuedInTheRange() throws Exception {
        // The exact counts asserted below rely on the company opened here holding only the two
        // quotations this test saves.
        CompanyFixture.open("QuotesReport");
        Client client = JDialogClientsReportTest.saveClient("Asha Traders", "", "");

        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();
        // One quotation is issued today and one three months back, so only the first falls inside
        // the window built next.
        cal.add(Calendar.MONTH, -3);
        Date earlier = cal.getTime();
        saveEstimate(client, "1", today);
        saveEstimate(client, "2", earlier);

        cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -7);
        Date from = cal.getTime();
        // Going back 7 days and then forward 14 leaves the end 7 days ahead, so today is inside
        // the range and three months ago is not.
        cal.add(Calendar.DAY_OF_MONTH, 14);
        Date to = cal.getTime();

        // The "%%" and "%" patterns match any text, so only the issue-date range filters the
        // result here.
        List<EstimateEntity> found = JDialogEstimatesReport.findEstimates(false, null, from, to, "%%", "%%", "%", "%%");
        assertEquals(1, found.size());
        assertEquals("1", found.get(0).getNumber());
        assertEquals("Asha Traders", found.get(0).getClientName());

        // Moving the start back to the epoch with new Date(0) takes in the older quotation too,
        // giving 2.
        assertEquals(2, JDialogEstimatesReport.findEstimates(false, null, new Date(0), to, "%%", "%%", "%", "%%").size());
        // typed text is bound as a parameter, so a quote in it is just part of the pattern
        assertEquals(0, JDialogEstimatesReport.findEstimates(false, null, new Date(0), to, "%O'Brien%", "%%", "%", "%%").size());
    }

    @Test
    public void previewPrintsTheTaxCaptionsPickedForTheCompany() throws Exception {
        CompanyFixture.open("QuotesCaptions");
        // as the company dialog stores them: the index picked in each caption combo
        Common.companyDetails.setTin("27123456789");
        // Index 1 in each caption combo is expected to print as "CST Tin No" and "VAT", as the
        // assertions below check.
        Common.companyDetails.setTaxIdLabel(1);
        Common.companyDetails.setStn("ST-42");
        Common.companyDetails.setTaxLabel(1);
        // update stores the details before the quotation is saved and reloaded, so the preview's
        // parameters are built from them.
        Common.companyDetails.update();
        Estimate saved = saveEstimate(JDialogClientsReportTest.saveClient("Asha Traders", "", ""), "1", new Date());

        // as the report's preview does
        Estimate printed = new Estimate(saved.getId());
        printed.setDocumentPrintId(1);
        // The captions and their values come together in this one parameter, and the whole string
        // is the message shown if an assertion fails.
        String details = (String) printed.getJasperParams().get("title_provider_additional_details");
        assertTrue(details, details.contains("CST Tin No: 27123456789"));
        assertTrue(details, details.contains("VAT: ST-42"));
    }

    /**
     * Saves a quotation for the client with the given number, using issueDate also as the validity
     * and PO date, with totals of 100.00 and zero tax; generate gives the returned estimate the id
     * that the preview test reloads it by.
     */
    private static Estimate saveEstimate(Client client, String number, Date issueDate) throws Exception {
        Estimate estimate = new Estimate();
        estimate.setType("q");
        estimate.setNumber(number);
        estimate.setIssueDate(issueDate);
        estimate.setValidUntil(issueDate);
        estimate.setPoDate(issueDate);
        estimate.setClient(client);
        estimate.setClientName(client.getName());
        estimate.setClientBillingState(client.getBillingState());
        estimate.setClientShippingState(client.getShippingState());
        estimate.setCompanyDetails(Common.companyDetails);
        estimate.setFlag(Common.flag);
        estimate.setPoNumberLabel(0);
        estimate.setPoDateLabel(0);
        estimate.setPageSize(new PageSize(1));
        // The layout is the latest one read through the company's database connection.
        estimate.setLayout(Estimate.getLatestLayout(Common.connection.getConnection()));
        estimate.setDocumentPrintId(1);
        // The fiscal year label is derived from the same company flag that is set on the estimate
        // above.
        estimate.setFiscalYear(FiscYear.fiscalYearLabel(Common.flag.isEndFiscYear(), Common.flag.getFiscalYearDate()));
        estimate.setTotalNoTax(new BigDecimal("100.00"));
        estimate.setTotalTax(BigDecimal.ZERO);
        estimate.setTotalAll(new BigDecimal("100.00"));
        estimate.generate();
        return estimate;
    }
}
