/*
 * Runs a loopback SMTP listener: start binds the socket and starts a daemon acceptor thread, which
 * hands each connection to its own daemon thread running serve. serve writes each message accepted
 * by DATA to a .part file and then renames it to .eml, so getMessages, which lists only .eml
 * names, never returns a half-written file.
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for an SMTP mail server (what JDialogEmail sends documents through, with the
 * company's smtp_host/smtp_port flags, and what SleekDetection probes for). It accepts every
 * message: EHLO/HELO, AUTH PLAIN and AUTH LOGIN (any user and password), MAIL, RCPT, DATA, RSET,
 * NOOP, QUIT; no TLS is offered. Each message received is kept as a .eml file in the folder given
 * at start, so a run can read it. Listens on the loopback address. Uses only the JDK.
 * <p>
 * Run: java stubs.SmtpStub [port] [folder]   (port 2525 by default, which SleekDetection probes)
 */
public class SmtpStub {

    public static final int DEFAULT_PORT = 2525;

    private final int requestedPort;
    private final File folder;
    private ServerSocket serverSocket;
    private final AtomicInteger counter = new AtomicInteger();

    public SmtpStub(int port, File folder) {
        this.requestedPort = port;
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : "mail");
        SmtpStub stub = new SmtpStub(port, folder);
        stub.start();
        System.out.println("SMTP stand-in on 127.0.0.1:" + stub.getPort() + ", messages kept in " + folder.getAbsolutePath());
        // the server threads are daemons: keep this process alive
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        folder.mkdirs();
        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread session = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "smtp-stub-session");
                        session.setDaemon(true);
                        session.start();
                    } catch (IOException ex) {
                        if (!serverSocket.isClosed()) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }, "smtp-stub");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public File getFolder() {
        return folder;
    }

    /**
     * The .eml files received so far, oldest first.
     */
    public List<File> getMessages() {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".eml"));
        if (files == null) {
            return new ArrayList<File>();
        }
        Arrays.sort(files);
        return new ArrayList<File>(Arrays.asList(files));
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(60000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = s.getOutputStream();
            reply(out, "220 localhost SMTP stand-in ready");
            String from = "";
            List<String> recipients = new ArrayList<String>();
            String line;
            while ((line = in.readLine()) != null) {
                String upper = line.toUpperCase();
                if (upper.startsWith("EHLO")) {
                    // SIZE is advertised but never enforced when DATA is read.
                    reply(out, "250-localhost greets you\r\n250-AUTH PLAIN LOGIN\r\n250-8BITMIME\r\n250 SIZE 52428800");
                } else if (upper.startsWith("HELO")) {
                    reply(out, "250 localhost");
                } else if (upper.startsWith("AUTH PLAIN")) {
                    if (line.trim().length() <= "AUTH PLAIN".length()) {
                        reply(out, "334 ");
                        in.readLine();
                    }
                    reply(out, "235 2.7.0 Authentication successful");
                } else if (upper.startsWith("AUTH LOGIN")) {
                    if (line.trim().length() <= "AUTH LOGIN".length()) {
                        reply(out, "334 VXNlcm5hbWU6");
                        in.readLine();
                    }
                    reply(out, "334 UGFzc3dvcmQ6");
                    in.readLine();
                    reply(out, "235 2.7.0 Authentication successful");
                } else if (upper.startsWith("AUTH")) {
                    reply(out, "504 5.5.4 Unrecognized authentication type");
                } else if (upper.startsWith("MAIL FROM:")) {
                    from = line.substring("MAIL FROM:".length()).trim();
                    recipients.clear();
                    reply(out, "250 2.1.0 Ok");
                } else if (upper.startsWith("RCPT TO:")) {
                    recipients.add(line.substring("RCPT TO:".length()).trim());
                    reply(out, "250 2.1.5 Ok");
                } else if (upper.startsWith("DATA")) {
                    if (recipients.isEmpty()) {
                        reply(out, "554 5.5.1 No valid recipients");
                        continue;
                    }
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder message = new StringBuilder();
                    message.append("X-Stub-Mail-From: ").append(from).append("\r\n");
                    message.append("X-Stub-Rcpt-To: ").append(String.join(", ", recipients)).append("\r\n");
                    String data;
                    // If the client disconnects before the lone dot, the partial message is still
                    // saved, whereas a standard server discards it.
                    while ((data = in.readLine()) != null && !data.equals(".")) {
                        // dot-stuffing: a leading dot was doubled by the sender
                        message.append(data.startsWith(".") ? data.substring(1) : data).append("\r\n");
                    }
                    String name = String.format("msg-%d-%04d.eml", System.currentTimeMillis(), counter.incrementAndGet());
                    File tmp = new File(folder, name + ".part");
                    Files.write(tmp.toPath(), message.toString().getBytes(StandardCharsets.ISO_8859_1));
                    Files.move(tmp.toPath(), new File(folder, name).toPath());
                    recipients.clear();
                    reply(out, "250 2.0.0 Ok: queued as " + name);
                } else if (upper.startsWith("RSET")) {
                    from = "";
                    recipients.clear();
                    reply(out, "250 2.0.0 Ok");
                } else if (upper.startsWith("NOOP")) {
                    reply(out, "250 2.0.0 Ok");
                } else if (upper.startsWith("QUIT")) {
                    reply(out, "221 2.0.0 Bye");
                    break;
                } else {
                    reply(out, "502 5.5.2 Command not recognized");
                }
            }
        } catch (SocketException ex) {
            // the client went away
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}
