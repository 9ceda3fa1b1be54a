package brivomex.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import stubs.VendorServicesStub;

/**
 * Against the licence stand-in: the licence check, the free licence and a licence order are
 * refused (an order stays unpaid unless the test marks it paid, and then the licence server
 * still refuses), and the company keeps counting its trial days.
 */
public class LicenceStubTest {

    private VendorServicesStub stub;

    @Before
    public void startStandIn() throws Exception {
        // The stub keeps the files it receives, such as orders, in a fresh temporary folder for
        // each test; its base URL is read only after start.
        stub = new VendorServicesStub(0, java.nio.file.Files.createTempDirectory("vendor-stub").toFile());
        stub.start();
        // Points the service calls in Common at the stub; the key is removed in stopStandIn so
        // later tests use the normal address.
        Common.settings.setProperty(Common.serviceUrlOverrideKey, stub.getBaseUrl());
    }

    @After
    public void stopStandIn() {
        Common.settings.remove(Common.serviceUrlOverrideKey);
        stub.stop();
    }

    @Test
    public void licenceIsRefusedAndTrialGoesOn() throws Exception {
        CompanyFixture.open("Licence");
        String name = Common.companyDetails.getName();
        int before = Common.getLicenseStatus(Common.connection);

        assertFalse(Common.isValidLicense(name));
        // The request list goes into the failure message to show what was actually sent.
        assertTrue(stub.getRequests().toString(), stub.getRequests().stream().anyMatch(r -> r.startsWith("POST /is")));

        assertFalse(JDialogChoosePlan.requestFreeLicense(name));
        assertTrue(stub.getRequests().contains("POST /insert_free_licence/"));

        assertFalse(JDialogRegister.placeOrder("PREMIUM Yearly", name, "shop@example.com", "123"));
        // The refused order is still stored once in the stub's "orders" files.
        assertEquals(1, stub.storedFiles("orders").size());
        stub.setPaid(true);
        assertFalse("a paid order still needs the licence server's yes", JDialogRegister.placeOrder("PREMIUM Yearly", name, "shop@example.com", "123"));

        int status = Common.getLicenseStatus(Common.connection);
        assertTrue("no licence may be stored: " + status, status >= 0 && status != 23833);
        // Nothing the refusals did may change the company's licence status.
        assertEquals(before, status);
        // A fresh company is still inside the 16-day trial.
        assertTrue(status < 16);
    }
}
