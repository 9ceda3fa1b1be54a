/*
 * Runs JDialogFeedback.submitFeedback against a VendorServicesStub whose base URL is put in
 * Common.settings under the service override key, then reads the file the stub stored. The stub is
 * started before and stopped after each test, with the override removed first.
 */
package brivomex.frames;

import static org.junit.Assert.assertEquals;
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
import brivomex.Config;
import stubs.VendorServicesStub;

/**
 * Feedback sent the way the feedback dialog's Send button does reaches the stand-in's store.
 */
public class FeedbackStubTest {

    private VendorServicesStub stub;

    @Before
    public void startStandIn() throws Exception {
        // Each test gives the stub a new temporary folder.
        stub = new VendorServicesStub(0, java.nio.file.Files.createTempDirectory("vendor-stub-feedback").toFile());
        stub.start();
        Common.settings.setProperty(Common.serviceUrlOverrideKey, stub.getBaseUrl());
    }

    @After
    public void stopStandIn() {
        Common.settings.remove(Common.serviceUrlOverrideKey);
        stub.stop();
    }

    @Test
    public void feedbackIsStoredByTheStandIn() throws Exception {
        CompanyFixture.open("Feedback");
        // Counted first so the check below needs one more stored file, whatever the folder held
        // before.
        int before = stub.storedFiles("feedback").size();

        JDialogFeedback.submitFeedback(JDialogFeedback.feedbackAddress(), "Asha", "asha@example.com", "Please add a dark theme.");

        List<File> stored = stub.storedFiles("feedback");
        assertEquals(before + 1, stored.size());
        String text = new String(Files.readAllBytes(stored.get(stored.size() - 1).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("message: Please add a dark theme."));
        assertTrue(text, text.contains("email: asha@example.com"));
        // Sending also sets the sent-feedback flag in the company config.
        assertEquals("true", Common.config.getFlag(Config.sentFeedback));
    }
}
