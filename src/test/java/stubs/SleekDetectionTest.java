package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import brivomex.util.sleekdetection.SleekDetection;
import brivomex.util.sleekdetection.SleekResponse;

public class SleekDetectionTest {

    @Test
    public void findsTheStandInForAnAddressOfItsDomain() throws Exception {
        // Started on its default port, because detection probes fixed ports and is expected to
        // report 2525.
        SmtpStub smtp = new SmtpStub(SmtpStub.DEFAULT_PORT, java.nio.file.Files.createTempDirectory("mail-detect").toFile());
        smtp.start();
        try {
            SleekDetection detection = new SleekDetection();
            detection.setMail("shop@localhost");
            detection.execute();
            // get blocks until detection finishes or 60 seconds pass.
            SleekResponse response = detection.get(60, TimeUnit.SECONDS);

            assertNotNull("the SMTP stand-in was not found", response);
            assertEquals("2525", response.getPort());
            assertEquals("localhost", response.getSmtp());
            assertFalse(response.isTls());
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void findsNothingWhereNoServerAnswers() throws Exception {
        SleekDetection detection = new SleekDetection();
        // The .invalid domain never resolves, so detection must end with no result. 120 seconds
        // gives every probe time to fail.
        detection.setMail("shop@nothing-serves-here.invalid");
        detection.execute();
        assertNull(detection.get(120, TimeUnit.SECONDS));
    }
}
