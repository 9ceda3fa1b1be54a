package brivomex.util.sleekdetection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingWorker;

/**
 * Finds the SMTP settings for an email address in the background: it tries the usual mail hosts
 * of the address's domain on the usual submission ports, and takes the first one that greets as
 * an SMTP server. TLS is set when the server offers STARTTLS. The result is null when nothing
 * answers or the search is stopped.
 */
public class SleekDetection extends SwingWorker<SleekResponse, Void> {

    /**
     * Hosts are tried prefix by prefix, each on every port in order; the empty prefix tries the
     * bare domain last. In the worst case that is nine probes, each of which can wait several
     * timeouts.
     */
    private static final String[] HOST_PREFIXES = {"smtp.", "mail.", ""};
    private static final int[] PORTS = {587, 25, 2525};
    private static final int TIMEOUT_MILLIS = 3000;

    /**
     * This field is volatile because setStop is called from a thread other than the worker. It is
     * checked only between probes, so a probe already running finishes first.
     */
    private volatile boolean stop = false;
    private String mail = "";

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public boolean isStop() {
        return stop;
    }

    public void setMail(String mail) {
        this.mail = mail == null ? "" : mail.trim();
    }

    @Override
    protected SleekResponse doInBackground() {
        int at = mail.lastIndexOf('@');
        // With no "@", or nothing after it, there is no domain to probe.
        if (at < 0 || at == mail.length() - 1) {
            return null;
        }
        String domain = mail.substring(at + 1).toLowerCase();
        for (String prefix : HOST_PREFIXES) {
            for (int port : PORTS) {
                if (stop) {
                    return null;
                }
                SleekResponse response = probe(prefix + domain, port);
                if (response != null) {
                    return response;
                }
            }
        }
        return null;
    }

    /**
     * Greets the server with EHLO; null unless it answers as an SMTP server.
     */
    private SleekResponse probe(String host, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MILLIS);
            // The connect timeout covers only the connection. This read timeout keeps readLine
            // from hanging on a server that never speaks.
            socket.setSoTimeout(TIMEOUT_MILLIS);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            OutputStream out = socket.getOutputStream();
            // 220 is the SMTP greeting. Any other reply, or an empty one when the stream closes,
            // means the host is not taken.
            if (!readReply(in).startsWith("220")) {
                return null;
            }
            out.write("EHLO localhost\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            String ehlo = readReply(in);
            // QUIT is sent before the EHLO reply is checked, so the session is closed in both
            // cases. Its answer is not read.
            out.write("QUIT\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            if (!ehlo.startsWith("250")) {
                return null;
            }
            // The port is passed on as text. STARTTLS is matched anywhere in the joined reply,
            // ignoring case.
            return new SleekResponse(host, Integer.toString(port), ehlo.toUpperCase().contains("STARTTLS"));
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Reads one SMTP reply, joining the lines of a multi-line reply ("250-..." up to "250 ...").
     */
    private static String readReply(BufferedReader in) throws IOException {
        StringBuilder reply = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            reply.append(line).append('\n');
            // A hyphen after the three-digit code means more lines follow. A space or a shorter
            // line ends the reply, as does the end of the stream.
            if (line.length() < 4 || line.charAt(3) != '-') {
                break;
            }
        }
        return reply.toString();
    }
}
