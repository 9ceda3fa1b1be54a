/*
 * Talks to the configured server with XML-RPC built by hand and sent over HTTP. connect and
 * downloadFile both go through execute. On each call, execute reads the server and port from the
 * settings, encodes the method and its parameters, posts them, and turns the reply into Java
 * values with decodeResponse and decodeValue. Replies become an Integer, Boolean, Double, byte[],
 * String, List, Map or null. A fault, a non-200 status, a bad setting or an unreadable reply all
 * become an IOException: connect reports it to the user, and downloadFile passes it on to its
 * caller.
 */
package brivomex.xmlrpc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import brivomex.Common;
import brivomex.Config;
import brivomex.Messages;

/**
 * Client of the program's network server, at the host and port kept in the settings ("server",
 * "port"). Calls are XML-RPC requests sent by HTTP POST to http://host:port/RPC2. Methods called:
 * "connect" (no parameters) and "downloadFile" (the file's path relative to the program folder,
 * answered with the file's content as base64).
 */
public final class Client {

    /**
     * Milliseconds allowed for opening the TCP connection.
     */
    private static final int connectTimeout = 5000;
    /**
     * Milliseconds that each blocking read of the answer may wait.
     */
    private static final int readTimeout = 60000;

    private Client() {
    }

    /**
     * Checks that the server set in the settings answers. When it does not, the user is told and
     * false is returned.
     */
    public static boolean connect() {
        try {
            // Only whether the call succeeds matters here; its result is thrown away.
            execute("connect");
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            // The address is shown as read from the settings, so it reads ":" when both values are
            // empty.
            Messages.showMessage(Common.mainFrame, "Could not connect to the server " + getServerAddress() + ": " + ex.getMessage(), "Network client");
            return false;
        }
    }

    /**
     * Fetches the file, by its path relative to the program folder, from the server and writes it
     * at the same path here.
     */
    public static void downloadFile(File file) throws IOException {
        // Backslashes become forward slashes, so the Windows path help\a.htm reaches the server as
        // help/a.htm.
        Object content = execute("downloadFile", file.getPath().replace('\\', '/'));
        // Only a base64 result decodes to byte[], so a string, a null or any other type counts as
        // no content.
        if (!(content instanceof byte[])) {
            throw new IOException("The server sent no content for " + file.getPath());
        }
        // Missing folders are created first. If they still cannot be made, opening the stream
        // below throws.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Any existing file at that path is overwritten with the downloaded bytes.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write((byte[]) content);
        }
    }

    private static String getServerAddress() {
        String server = Common.settings.getProperty(Config.serverAddress, "").trim();
        String port = Common.settings.getProperty(Config.serverPort, "").trim();
        return server + ":" + port;
    }

    /**
     * Sends one XML-RPC call and returns its result. A fault answer, an HTTP error or no answer
     * throws IOException.
     */
    private static Object execute(String method, Object... params) throws IOException {
        String server = Common.settings.getProperty(Config.serverAddress, "").trim();
        String port = Common.settings.getProperty(Config.serverPort, "").trim();
        // The settings are read on every call, so a changed address applies to the next request.
        if (server.isEmpty() || port.isEmpty()) {
            throw new IOException("No server address or port is set");
        }

        int portNumber;
        try {
            // A non-numeric port is reported as an IOException, like every other failure in this
            // method.
            portNumber = Integer.parseInt(port);
        } catch (NumberFormatException ex) {
            throw new IOException("Invalid port: " + port);
        }

        // The body is built before the connection opens, so its exact length is known for the
        // fixed-length mode below.
        byte[] request = encodeRequest(method, params);
        HttpURLConnection connection = (HttpURLConnection) new URL("http", server, portNumber, "/RPC2").openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            // Sends a Content-Length of exactly request.length, and the write below must supply
            // exactly that many bytes.
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            // Reading the status completes the request and waits for the answer's headers.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("The server answered " + code + " " + connection.getResponseMessage());
            }
            try (InputStream in = connection.getInputStream()) {
                // XML-RPC reports faults inside a 200 answer, so the body is always decoded, and
                // decodeResponse turns a fault into the IOException thrown from here.
                return decodeResponse(readAll(in));
            }
        } finally {
            // This runs on every path, after success or an exception, to release the connection.
            connection.disconnect();
        }
    }

    private static byte[] encodeRequest(String method, Object... params) {
        // The call is written as one UTF-8 XML document: the method name, then each parameter
        // wrapped in param and value elements, in the order given.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodCall><methodName>");
        xml.append(escape(method)).append("</methodName><params>");
        for (Object param : params) {
            xml.append("<param>");
            encodeValue(xml, param);
            xml.append("</param>");
        }
        xml.append("</params></methodCall>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void encodeValue(StringBuilder xml, Object value) {
        xml.append("<value>");
        // Java types map to XML-RPC types by instanceof checks. Anything else, Long included, goes
        // out as a string of its String.valueOf text.
        if (value instanceof Integer) {
            xml.append("<i4>").append(value).append("</i4>");
        } else if (value instanceof Boolean) {
            xml.append("<boolean>").append(((Boolean) value) ? "1" : "0").append("</boolean>");
        } else if (value instanceof Double) {
            xml.append("<double>").append(value).append("</double>");
        } else if (value instanceof byte[]) {
            xml.append("<base64>").append(Base64.getEncoder().encodeToString((byte[]) value)).append("</base64>");
        } else {
            xml.append("<string>").append(escape(String.valueOf(value))).append("</string>");
        }
        xml.append("</value>");
    }

    private static String escape(String text) {
        // The ampersand is replaced first, so the entities added for the angle brackets are not
        // escaped a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Object decodeResponse(byte[] response) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Refusing DOCTYPE declarations stops the parser from reading entity definitions that
            // an answer could declare.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(response));
        } catch (Exception ex) {
            throw new IOException("The server answer could not be read: " + ex.getMessage());
        }
        Element root = document.getDocumentElement();
        // A fault takes precedence over params. Its value is normally a struct holding
        // faultString; any other value becomes the message through String.valueOf.
        Element fault = child(root, "fault");
        if (fault != null) {
            Object detail = decodeValue(child(fault, "value"));
            String message = detail instanceof Map ? String.valueOf(((Map<?, ?>) detail).get("faultString")) : String.valueOf(detail);
            throw new IOException(message);
        }
        Element params = child(root, "params");
        Element param = params == null ? null : child(params, "param");
        // An answer with no param gives null instead of an error.
        if (param == null) {
            return null;
        }
        return decodeValue(child(param, "value"));
    }

    /**
     * Decodes one value element by looking at its first child element, building nested lists and
     * maps by calling itself.
     */
    private static Object decodeValue(Element value) throws IOException {
        if (value == null) {
            return null;
        }
        Element typed = firstElement(value);
        // Text placed directly inside value, with no type element, is a string. It is returned
        // without trimming.
        if (typed == null) {
            // A value without a type element is a string.
            return value.getTextContent();
        }
        String type = typed.getTagName();
        // Numbers, booleans and base64 are read from the trimmed text, while the string case below
        // keeps its whitespace.
        String text = typed.getTextContent().trim();
        try {
            switch (type) {
                case "string":
                    return typed.getTextContent();
                case "i4":
                case "int":
                    return Integer.valueOf(text);
                case "boolean":
                    // Accepts "1" and also "true" in any letter case. Anything else, including
                    // "0", is false.
                    return "1".equals(text) || "true".equalsIgnoreCase(text);
                case "double":
                    return Double.valueOf(text);
                case "base64":
                    // The MIME decoder ignores line breaks and other characters outside the base64
                    // alphabet, which long base64 text may contain.
                    return Base64.getMimeDecoder().decode(text);
                case "nil":
                    return null;
                case "array": {
                    List<Object> list = new ArrayList<Object>();
                    Element data = child(typed, "data");
                    if (data != null) {
                        // Only value elements are collected, so the whitespace text between them
                        // is skipped.
                        for (Node n = data.getFirstChild(); n != null; n = n.getNextSibling()) {
                            if (n instanceof Element && "value".equals(((Element) n).getTagName())) {
                                list.add(decodeValue((Element) n));
                            }
                        }
                    }
                    return list;
                }
                case "struct": {
                    Map<String, Object> map = new LinkedHashMap<String, Object>();
                    for (Node n = typed.getFirstChild(); n != null; n = n.getNextSibling()) {
                        if (n instanceof Element && "member".equals(((Element) n).getTagName())) {
                            Element name = child((Element) n, "name");
                            // A member with no name is stored under the empty key. A repeated name
                            // keeps its last value, while the map keeps the position of that
                            // name's first appearance.
                            map.put(name == null ? "" : name.getTextContent(), decodeValue(child((Element) n, "value")));
                        }
                    }
                    return map;
                }
                default:
                    // An unknown type comes back as its trimmed text.
                    return text;
            }
        } catch (IllegalArgumentException ex) {
            // Integer.valueOf and Double.valueOf throw NumberFormatException and the decoder
            // throws on bad base64. Both are IllegalArgumentExceptions, so this one catch covers
            // them.
            throw new IOException("Invalid " + type + " value in the server answer: " + text);
        }
    }

    private static Element child(Element parent, String name) {
        // Finds the first direct child with that tag. Deeper elements are not searched.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(((Element) n).getTagName())) {
                return (Element) n;
            }
        }
        return null;
    }

    /**
     * Skips text and whitespace nodes and returns the first element, which is the type element of
     * a value.
     */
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
        // Reads until the end of the stream in 8 KB pieces, so the whole body is held in memory
        // before it is parsed.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
