package stubs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import brivomex.Common;
import brivomex.Config;
import brivomex.xmlrpc.Client;

/**
 * The program's network client connects to the stand-in and downloads a file it serves.
 */
public class NetworkServerStubTest {

    @Test
    public void clientConnectsAndDownloads() throws Exception {
        // The stub serves files under served. The client saves the download under the same
        // relative path in the working directory.
        File served = new File("served");
        File source = new File(served, "template/note.txt");
        source.getParentFile().mkdirs();
        byte[] content = "template content".getBytes(StandardCharsets.UTF_8);
        Files.write(source.toPath(), content);

        // With port 0 the stub picks a free port, and the client settings then point at it.
        NetworkServerStub stub = new NetworkServerStub(0, served);
        stub.start();
        Common.settings.setProperty(Config.serverAddress, "127.0.0.1");
        Common.settings.setProperty(Config.serverPort, Integer.toString(stub.getPort()));
        try {
            assertTrue(Client.connect());
            File target = new File("template/note.txt");
            Client.downloadFile(target);
            assertArrayEquals(content, Files.readAllBytes(target.toPath()));
            try {
                Client.downloadFile(new File("template/missing.txt"));
                // Thrown outside the IOException catch, so it is not swallowed when no fault
                // arrives.
                throw new AssertionError("a missing file must be answered with a fault");
            } catch (IOException expected) {
                assertTrue(expected.getMessage().contains("No such file"));
            }
        } finally {
            // Removed so later tests don't connect to the stopped stub.
            Common.settings.remove(Config.serverAddress);
            Common.settings.remove(Config.serverPort);
            stub.stop();
        }
    }
}
