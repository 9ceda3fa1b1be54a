package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the program's network server, which brivomex.xmlrpc.Client talks to: XML-RPC
 * calls sent by HTTP POST to http://host:port/RPC2. It answers "connect" (no parameters) with
 * true and "downloadFile(path)" with the content, as base64, of the file at that path (relative,
 * '/'-separated) under the folder given at start; a missing file, a path leaving the folder or any
 * other method is answered with an XML-RPC fault. Listens on the loopback address. Uses only the
 * JDK.
 * <p>
 * Run: java stubs.NetworkServerStub [port] [folder]
 */
public class NetworkServerStub {

    public static final int DEFAULT_PORT = 18081;

    private final int requestedPort;
    private final File root;
    private HttpServer server;

    public NetworkServerStub(int port, File root) {
        this.requestedPort = port;
        this.root = root;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File root = new File(args.length > 1 ? args[1] : ".");
        NetworkServerStub stub = new NetworkServerStub(port, root);
        stub.start();
        System.out.println("network server stand-in on 127.0.0.1:" + stub.getPort() + "/RPC2, serving files of " + root.getAbsolutePath());
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/RPC2", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] answer;
                if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                    answer = fault(1, "Only POST is accepted");
                } else {
                    answer = call(readAll(exchange.getRequestBody()));
                }
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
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

    private byte[] call(byte[] request) {
        String method;
        List<String> params = new ArrayList<String>();
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(request));
            Element root = document.getDocumentElement();
            NodeList names = root.getElementsByTagName("methodName");
            method = names.getLength() == 0 ? "" : names.item(0).getTextContent().trim();
            NodeList values = root.getElementsByTagName("param");
            for (int i = 0; i < values.getLength(); i++) {
                Element value = firstElement((Element) values.item(i));
                Element typed = value == null ? null : firstElement(value);
                params.add(typed == null ? (value == null ? "" : value.getTextContent()) : typed.getTextContent());
            }
        } catch (Exception ex) {
            return fault(2, "The request could not be read: " + ex.getMessage());
        }
        switch (method) {
            case "connect":
                return response("<boolean>1</boolean>");
            case "downloadFile": {
                if (params.isEmpty()) {
                    return fault(3, "downloadFile needs the file path");
                }
                try {
                    File base = root.getCanonicalFile();
                    File file = new File(base, params.get(0)).getCanonicalFile();
                    if (!file.toPath().startsWith(base.toPath())) {
                        return fault(4, "The path is outside the served folder: " + params.get(0));
                    }
                    if (!file.isFile()) {
                        return fault(5, "No such file: " + params.get(0));
                    }
                    return response("<base64>" + Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())) + "</base64>");
                } catch (IOException ex) {
                    return fault(6, ex.getMessage());
                }
            }
            default:
                return fault(7, "Unknown method: " + method);
        }
    }

    private static byte[] response(String value) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodResponse><params><param><value>" + value
                + "</value></param></params></methodResponse>").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] fault(int code, String message) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodResponse><fault><value><struct>"
                + "<member><name>faultCode</name><value><int>" + code + "</int></value></member>"
                + "<member><name>faultString</name><value><string>" + escape(message) + "</string></value></member>"
                + "</struct></value></fault></methodResponse>").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }
}
