package brivomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.VendorServicesStub;

public class PlanPricesTest {

    private VendorServicesStub stub;

    @Before
    public void startStandIn() throws Exception {
        stub = new VendorServicesStub(0, java.nio.file.Files.createTempDirectory("vendor-stub").toFile());
        stub.start();
        Common.settings.setProperty(Common.serviceUrlOverrideKey, stub.getBaseUrl());
    }

    @After
    public void stopStandIn() {
        Common.settings.remove(Common.serviceUrlOverrideKey);
        stub.stop();
    }

    @Test
    public void pricesAreReadFromTheAdConfiguration() {
        Common.yearlyPrice = "";
        Common.premiumInventoryPrice = "";
        Common.fetchAdConfig();

        assertTrue(stub.getRequests().contains("GET /ad_config.xml"));
        assertEquals(VendorServicesStub.YEARLY_PRICE, Common.yearlyPrice);
        assertEquals(VendorServicesStub.PREMIUM_INVENTORY_PRICE, Common.premiumInventoryPrice);
    }
}
