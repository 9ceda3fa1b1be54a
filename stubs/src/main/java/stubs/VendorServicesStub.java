package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the vendor's web services that the program calls (the addresses in SBConstants
 * and Common's update address), for a machine that can not reach them. The program is pointed at
 * it with service_url_override=http://127.0.0.1:PORT in ./sb.properties (see Common.serviceUrl),
 * which keeps each address's path:
 * <ul>
 * <li>update server: GET /latest_version.xml answers the newest version description (a version
 * newer than the program's 2.2.4.8) and /downloads/... serves the files it names;</li>
 * <li>ad configuration: GET /ad_config.xml answers the plan prices (YEARLY_PRICE,
 * PREMIUM_INVENTORY_PRICE, INVENTORY_UPGRADE_PRICE);</li>
 * <li>licence server: /is_valid_licence/, /is-new-license/ always answer "nok" (refused);</li>
 * <li>free-licence server: /insert_free_licence/ always answers "nok" (refused);</li>
 * <li>payment server: POST /buy-invoicing-software/ answers "unpaid" unless a test called
 * setPaid(true); a GET shows a stand-in purchase page;</li>
 * <li>lead server: /insert_india_lead/ keeps each lead as a file under leads/ and answers "ok";</li>
 * <li>feedback server: /feedback/, /feedback-india/ keep each message as a file under feedback/
 * and answer "ok".</li>
 * </ul>
 * Files are kept under the folder given at start. Uses only the JDK.
 * <p>
 * Run: java stubs.VendorServicesStub [port] [folder]
 */
public class VendorServicesStub {

    public static final int DEFAULT_PORT = 18080;
    public static final String YEARLY_PRICE = "2999";
    public static final String PREMIUM_INVENTORY_PRICE = "4499";
    public static final String INVENTORY_UPGRADE_PRICE = "1500";

    private final int requestedPort;
    private final File folder;
    private HttpServer server;
    private volatile boolean paid = false;
    private volatile String latestVersion = "2.2.4.9";
    private volatile String latestYear = "2021";
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger counter = new AtomicInteger();

    public VendorServicesStub(int port, File folder) {
        this.requestedPort = port;
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : ".");
        VendorServicesStub stub = new VendorServicesStub(port, folder);
        if (args.length > 2) {
            stub.setLatestVersion(args[2], stub.latestYear);
        }
        stub.start();
        System.out.println("vendor services stand-in on " + stub.getBaseUrl() + ", files under " + folder.getAbsolutePath());
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/latest_version.xml", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange);
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n"
                        + "  <version>" + latestVersion + "</version>\n"
                        + "  <year>" + latestYear + "</year>\n"
                        + "  <installer>" + base + "/downloads/Invoicing-" + latestVersion + ".zip</installer>\n"
                        + "  <patch>" + base + "/downloads/patch-" + latestVersion + ".zip</patch>\n"
                        + "  <url>" + base + "/downloads/Invoicing-" + latestVersion + ".zip</url>\n"
                        + "</update>\n";
                answer(exchange, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/downloads/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange);
                String name = exchange.getRequestURI().getPath().substring("/downloads/".length());
                // The body is one line of text, not a zip archive, even though the name ends in
                // .zip. Code that unpacks the download will fail on it.
                byte[] content = ("Stand-in update file " + name + " of version " + latestVersion + "\n")
                        .getBytes(StandardCharsets.UTF_8);
                answer(exchange, 200, "application/octet-stream", content);
            }
        });
        server.createContext("/ad_config.xml", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange);
                String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ad_config>\n"
                        + "  <yearly_price>" + YEARLY_PRICE + "</yearly_price>\n"
                        + "  <premium_inventory_price>" + PREMIUM_INVENTORY_PRICE + "</premium_inventory_price>\n"
                        + "  <inventory_upgrade_price>" + INVENTORY_UPGRADE_PRICE + "</inventory_upgrade_price>\n"
                        + "</ad_config>\n";
                answer(exchange, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
            }
        });
        HttpHandler refuse = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange);
                answerText(exchange, "nok");
            }
        };
        server.createContext("/is_valid_licence/", refuse);
        server.createContext("/is-new-license/", refuse);
        server.createContext("/insert_free_licence/", refuse);
        server.createContext("/buy-invoicing-software/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = record(exchange);
                if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                    store("orders", body);
                    answerText(exchange, paid ? "paid" : "unpaid");
                } else {
                    answer(exchange, 200, "text/html; charset=UTF-8", ("<html><body><h1>Purchase page (stand-in)</h1>"
                            + "<p>Orders are answered as unpaid on this machine.</p></body></html>").getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.createContext("/insert_india_lead/", storing("leads"));
        server.createContext("/feedback/", storing("feedback"));
        server.createContext("/feedback-india/", storing("feedback"));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange);
                answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The value for the service_url_override setting.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * Only a test sets an order as paid; the stand-in answers "unpaid" otherwise.
     */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /**
     * The version the update description names (2.2.4.9 unless a test sets another).
     */
    public void setLatestVersion(String version, String year) {
        this.latestVersion = version;
        this.latestYear = year;
    }

    /**
     * "METHOD /path" of every request received, in order.
     */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public File getFeedbackFolder() {
        return new File(folder, "feedback");
    }

    public File getLeadsFolder() {
        return new File(folder, "leads");
    }

    /**
     * The files kept in one of the folders (feedback, leads, orders), oldest first.
     */
    public List<File> storedFiles(String kind) {
        File[] files = new File(folder, kind).listFiles();
        if (files == null) {
            return new ArrayList<File>();
        }
        Arrays.sort(files);
        return new ArrayList<File>(Arrays.asList(files));
    }

    private HttpHandler storing(final String kind) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = record(exchange);
                store(kind, body);
                answerText(exchange, "ok");
            }
        };
    }

    /**
     * Keeps a received form as a text file: one "name: value" line per field, then the raw body.
     */
    private void store(String kind, String body) throws IOException {
        File dir = new File(folder, kind);
        dir.mkdirs();
        StringBuilder text = new StringBuilder();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            text.append(URLDecoder.decode(name, StandardCharsets.UTF_8)).append(": ")
                    .append(URLDecoder.decode(value, StandardCharsets.UTF_8)).append('\n');
        }
        text.append("--- raw ---\n").append(body).append('\n');
        String name = String.format("%s-%d-%04d.txt", kind, System.currentTimeMillis(), counter.incrementAndGet());
        Files.write(new File(dir, name).toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String record(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
        }
        return body.toString(StandardCharsets.UTF_8);
    }

    private static void answerText(HttpExchange exchange, String text) throws IOException {
        answer(exchange, 200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}
