package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import brivomex.Common;
import in.gardatec.stream.CustomInputStream;
import in.gardatec.utils.HttpUtil;

public class UpdateCheckTest {

    private VendorServicesStub stub;

    @Before
    public void startStandIn() throws Exception {
        stub = new VendorServicesStub(0, java.nio.file.Files.createTempDirectory("vendor-stub").toFile());
        stub.start();
        // Points the service lookups at the stub for each test; the override is removed again
        // after.
        Common.settings.setProperty(Common.serviceUrlOverrideKey, stub.getBaseUrl());
    }

    @After
    public void stopStandIn() {
        Common.settings.remove(Common.serviceUrlOverrideKey);
        stub.stop();
    }

    @Test
    public void newerVersionIsOfferedAndItsInstallerDownloads() throws Exception {
        Common.checkForUpdates(Common.companies);

        assertTrue(stub.getRequests().contains("GET /latest_version.xml"));
        assertEquals("2.2.4.9", Common.lastVersion.getVersion());
        assertEquals("2021", Common.lastVersion.getYear());
        assertTrue(Common.installerMessage, Common.installerMessage.startsWith(stub.getBaseUrl() + "/downloads/"));
        assertTrue(Common.patchMessage, Common.patchMessage.startsWith(stub.getBaseUrl() + "/downloads/"));
        // the main window offers the update only with a download link
        assertTrue(Common.updateUrl, Common.updateUrl.startsWith(stub.getBaseUrl() + "/downloads/"));

        // as JDialogUpdate downloads it: a plain http address, validated (2xx with a length)
        CustomInputStream stream = HttpUtil.fetchStream(new URL(Common.installerMessage), 0, false, null, true, true);
        try (InputStream in = stream.getInputStream()) {
            assertTrue(stream.getSize() > 0);
            // The bytes read must equal the advertised size, so the download is complete.
            assertTrue(in.readAllBytes().length == stream.getSize());
        }
    }

    @Test
    public void sameVersionOffersNothing() {
        // Advertising the running version itself means no update is offered: every message and the
        // update link stay empty.
        stub.setLatestVersion(Common.getVersion(), "2021");
        Common.checkForUpdates(Common.companies);

        assertEquals(Common.getVersion(), Common.lastVersion.getVersion());
        assertEquals("", Common.installerMessage);
        assertEquals("", Common.patchMessage);
        assertEquals("", Common.updateUrl);
    }

    @Test
    public void planPricesAreReadFromTheAdConfiguration() {
        // Cleared first so the assertions can't pass on prices left over from earlier.
        Common.yearlyPrice = "";
        Common.premiumInventoryPrice = "";
        Common.fetchAdConfig();

        assertTrue(stub.getRequests().contains("GET /ad_config.xml"));
        assertEquals(VendorServicesStub.YEARLY_PRICE, Common.yearlyPrice);
        assertEquals(VendorServicesStub.PREMIUM_INVENTORY_PRICE, Common.premiumInventoryPrice);
        assertEquals(VendorServicesStub.INVENTORY_UPGRADE_PRICE, Common.inventoryUpgradePrice);
    }
}
