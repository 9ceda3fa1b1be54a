/*
 * Runs JDialogGstRegistration's request sending against a VendorServicesStub server. Before each
 * test the stub starts with a new temporary directory, and its base URL is put under
 * Common.serviceUrlOverrideKey so sendRequest posts there. After the test the override is removed
 * and the stub is stopped. The test sends two complete requests, checks that one with an empty
 * telephone is reported incomplete, and reads the two stored lead files.
 */
package in.gardatec.gst.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import brivomex.Common;
import brivomex.CompanyFixture;
import stubs.VendorServicesStub;

/**
 * GST registration requests sent the way the dialog's Send Request button does reach the lead
 * stand-in's store; a request with an empty required field is refused before sending.
 */
public class GstRegistrationStubTest {

    private VendorServicesStub stub;

    @Before
    public void startStandIn() throws Exception {
        // A new temporary directory means the leads store starts empty, so the count of two below
        // holds.
        stub = new VendorServicesStub(0, Files.createTempDirectory("vendor-stub-gst").toFile());
        stub.start();
        Common.settings.setProperty(Common.serviceUrlOverrideKey, stub.getBaseUrl());
    }

    @After
    public void stopStandIn() {
        // Removing the override before stopping keeps later code from using the stopped server's
        // URL.
        Common.settings.remove(Common.serviceUrlOverrideKey);
        stub.stop();
    }

    @Test
    public void requestsAreKeptAndIncompleteOnesRefused() throws Exception {
        CompanyFixture.open("GstRegistration");

        assertTrue(JDialogGstRegistration.isComplete("Kaveri Stores", "kaveri@example.com", "9820012345"));
        assertTrue(JDialogGstRegistration.sendRequest("GST Registration", "Kaveri Stores", "kaveri@example.com", "9820012345", "Nashik"));
        assertTrue(JDialogGstRegistration.isComplete("Godavari Traders", "godavari@example.com", "9822054321"));
        assertTrue(JDialogGstRegistration.sendRequest("GST Return Filing", "Godavari Traders", "godavari@example.com", "9822054321", "Pune"));
        // This request is only checked, never sent, so it adds no file.
        assertFalse(JDialogGstRegistration.isComplete("Narmada Mart", "narmada@example.com", ""));

        List<File> stored = stub.storedFiles("leads");
        assertEquals(2, stored.size());
        // The assertions take the stored files to be listed in sending order, each holding its
        // fields as key: value text.
        String first = new String(Files.readAllBytes(stored.get(0).toPath()), StandardCharsets.UTF_8);
        String second = new String(Files.readAllBytes(stored.get(1).toPath()), StandardCharsets.UTF_8);
        assertTrue(first, first.contains("service: GST Registration") && first.contains("name: Kaveri Stores")
                && first.contains("telephone: 9820012345") && first.contains("city: Nashik"));
        assertTrue(second, second.contains("service: GST Return Filing") && second.contains("email: godavari@example.com")
                && second.contains("city: Pune"));
    }
}
