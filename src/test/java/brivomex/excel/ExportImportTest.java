/*
 * Round-trips spreadsheet data through Export and Import, each test in a company just opened by
 * CompanyFixture. Clients go from one company into another through an exported file; vendor and
 * product sheets are written with jxl by hand, header in row 0 and one record in row 1, to check
 * imports of short or partly empty rows; and a credit note export is read back to inspect its
 * columns. Files are given relative paths, so they land in the working folder.
 */
package brivomex.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.beans.Client;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Vendor;
import brivomex.entities.ProductEntity;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExportImportTest {

    @Test
    public void clientsExportedFromOneCompanyAreImportedIntoAnother() throws Exception {
        CompanyFixture.open("Export Source");

        State karnataka = State.findByStateCountry(Common.connection.getConnection(), "Karnataka", "India");
        Client first = new Client();
        first.setName("Asha Traders");
        first.setContact("Asha");
        first.setEmail("asha@example.com");
        first.setTelephone("98200 00001");
        first.setBillingAddress("12 Market Road");
        first.setBillingZip("400001");
        // The first client takes the company's own state, which the fixture sets to Maharashtra;
        // the second uses Karnataka, so the import must keep two different states.
        first.setBillingState(Common.companyDetails.getState());
        first.setShippingState(Common.companyDetails.getState());
        first.setGstin("27ABCDE1234F1Z5");
        first.setPan("ABCDE1234F");
        Client.createClient(Common.connection.getConnection(), first);

        Client second = new Client();
        second.setName("Bengal Stores");
        second.setBillingAddress("4 Lake View");
        second.setBillingState(karnataka);
        second.setShippingState(karnataka);
        Client.createClient(Common.connection.getConnection(), second);

        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(first.getId());
        ids.add(second.getId());
        File file = new File("clients-export.xls");
        Export.exportClients(file, NameType.clientFields, ids);

        // Opening another company switches Common.connection, so the import below writes into a
        // database that never held these clients.
        CompanyFixture.open("Import Target");
        assertNull(Client.findByName(Common.connection.getConnection(), "Asha Traders"));

        Import.importClients(file);

        Client asha = Client.findByName(Common.connection.getConnection(), "Asha Traders");
        assertNotNull(asha);
        assertEquals("Asha", asha.getContact());
        assertEquals("asha@example.com", asha.getEmail());
        assertEquals("12 Market Road", asha.getBillingAddress());
        assertEquals("27ABCDE1234F1Z5", asha.getGstin());
        assertEquals("ABCDE1234F", asha.getPan());
        assertEquals("Maharashtra", asha.getBillingState().getState());

        Client bengal = Client.findByName(Common.connection.getConnection(), "Bengal Stores");
        assertNotNull(bengal);
        assertEquals("Karnataka", bengal.getBillingState().getState());
        assertEquals("India", bengal.getBillingState().getCountry());
        // Both were found above, so each count is at least one; a sum of 2 means each client was
        // imported exactly once.
        assertEquals(2, Client.countByName(Common.connection.getConnection(), "Asha Traders")
                + Client.countByName(Common.connection.getConnection(), "Bengal Stores"));
    }

    @Test
    public void vendorSheetWithoutTheGstinColumnIsImported() throws Exception {
        CompanyFixture.open("Vendor Import");
        File file = new File("vendors-16-columns.xls");
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet("Vendors", 0);
        // Sixteen values, one under each header taken from the first 16 entries of
        // NameType.vendorFields, with empty strings where the row has no data.
        String[] row = {"Patil Suppliers", "Patil", "", "patil@example.com", "98200 00002", "7 Mill Lane", "411001",
                "Pune", "Maharashtra", "India", "7 Mill Lane", "411001", "Pune", "Maharashtra", "India", ""};
        for (int c = 0; c < 16; c++) {
            sheet.addCell(new Label(c, 0, NameType.vendorFields.get(c).name));
            sheet.addCell(new Label(c, 1, row[c]));
        }
        // The workbook is written and closed before Import opens the same file.
        workbook.write();
        workbook.close();

        Import.importVendors(file);

        Vendor patil = Vendor.findByName(Common.connection.getConnection(), "Patil Suppliers");
        assertNotNull(patil);
        assertEquals("patil@example.com", patil.getEmail());
    }

    @Test
    public void productRowWithEmptyTypeKeepsItsHsnCode() throws Exception {
        CompanyFixture.open("Product Import");
        File file = new File("products-empty-type.xls");
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet("Products", 0);
        // Thirteen values under generic headers Column 0 to Column 12, several of them empty;
        // after import the product must have type p and keep 7214 as its HSN code.
        String[] row = {"Steel Rod", "250", "Pieces", "", "12 mm", "", "200", "INR", "7214", "SR-12", "18", "", ""};
        for (int c = 0; c < row.length; c++) {
            sheet.addCell(new Label(c, 0, "Column " + c));
            sheet.addCell(new Label(c, 1, row[c]));
        }
        workbook.write();
        workbook.close();

        Import.importProducts(file, false);

        ProductEntity rod = Product.findByName(Common.connection.getConnection(), "Steel Rod");
        assertNotNull(rod);
        assertEquals("p", rod.getType());
        assertEquals("7214", rod.getHsn());
    }

    @Test
    public void creditNotesExportShowsTheTaxColumnWhenALaterNoteIsNonGst() throws Exception {
        CompanyFixture.open("Credit Notes Export");
        Client client = new Client();
        client.setName("Kale Stores");
        client.setBillingState(Common.companyDetails.getState());
        client.setShippingState(Common.companyDetails.getState());
        Client.createClient(Common.connection.getConnection(), client);

        // the first note is GST-model, the second the old non-GST model
        ArrayList<Integer> ids = new ArrayList<>();
        // The loop numbers the notes from the list size: CN1 for the "g" note, then CN2 for the
        // note with a null GST type.
        for (String gstType : new String[]{"g", null}) {
            ids.add(CompanyFixture.saveCreditNote("CN" + (ids.size() + 1), client, client.getName(), gstType).getId());
        }
        File file = new File("credit-notes-export.xls");
        Export.exportCreditNotes(file, NameType.documentFields, ids, "All");

        Workbook workbook = Workbook.getWorkbook(file);
        // Column view 5 is the sixth column, counted from zero; with one exported note having a
        // null GST type it must not be hidden.
        assertFalse(workbook.getSheet(0).getColumnView(5).isHidden());
        workbook.close();
    }
}
