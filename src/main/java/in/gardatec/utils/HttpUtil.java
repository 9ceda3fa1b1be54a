/*
 * Static HTTP(S) helpers that pass every URL through Common.serviceUrl before connecting.
 * fetchSecureStream is the main path: https goes through HttpsURLConnection, and any other
 * protocol falls to fetchStream. Both apply an optional read timeout, an optional early connect,
 * an optional body write and an optional status and length check, then wrap the stream with its
 * content length. fetchInputStream and fetchString are thin layers over it, and
 * fetchFollowingRedirects handles one redirect hop by hand.
 */
package in.gardatec.utils;

import in.gardatec.exception.InvalidHttpResponseException;
import in.gardatec.stream.CustomInputStream;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import brivomex.Common;

public class HttpUtil {

    /**
     * The address the request goes to: vendor addresses follow the settings' service override
     * (Common.serviceUrl), any other URL is kept.
     */
    private static URL target(URL url) throws Exception {
        return new URL(Common.serviceUrl(url.toString()));
    }

    /**
     * timeout sets only the read timeout, and only when it is positive; the connect timeout stays
     * at the JVM default.
     */
    public static CustomInputStream fetchStream(URL url, final int timeout, boolean doOutput, String data, boolean useConnect,
            boolean validateUrlConnection) throws Exception {

        url = target(url);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        if (timeout > 0) {
            urlConnection.setReadTimeout(timeout);
        }

        if (useConnect) {
            urlConnection.connect();
        }
        
        // Asking for the output stream turns the request into a POST. The body is written in the
        // platform default charset, then flushed and closed before any response is read.
        if (doOutput) {
            urlConnection.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();
        }

        // Status must be 2xx by integer division. 204 passes (204/100 = 2) but its content length
        // 0 fails the second test; 301 gives 3 and fails; a response without a length (-1) also
        // fails.
        if (validateUrlConnection && (urlConnection.getResponseCode() / 100 != 2 || urlConnection.getContentLength() < 1)) {
            throw new InvalidHttpResponseException();
        }

        return new CustomInputStream(urlConnection.getInputStream(), urlConnection.getContentLength());
    }

    public static InputStream fetchFollowingRedirects(URL url, final int timeout) throws Exception {

        url = target(url);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        urlConnection.setReadTimeout(timeout);
        
        // setFollowRedirects is a static, JVM-wide default that affects every later
        // HttpURLConnection. HttpURLConnection does not follow redirects that switch between http
        // and https, so a 301, 302 or 303 can still arrive here.
        urlConnection.setInstanceFollowRedirects(true);
        HttpURLConnection.setFollowRedirects(true);

        boolean redirect = false;

        int status = urlConnection.getResponseCode();

        if (status != HttpURLConnection.HTTP_OK) {
            if (status == HttpURLConnection.HTTP_MOVED_TEMP
                    || status == HttpURLConnection.HTTP_MOVED_PERM
                    || status == HttpURLConnection.HTTP_SEE_OTHER) {

                redirect = true;
            }
        }

        if (redirect) {

            // get redirect url from "location" header field
            String newUrl = urlConnection.getHeaderField("Location");

            // The Location value must be an absolute URL; a relative or missing one makes new URL
            // throw MalformedURLException.
            url = new URL(newUrl);

            // An http target is opened directly, without the serviceUrl rewrite or the timeout;
            // any other protocol goes through fetchInputStream, which applies both.
            if ("http".equals(url.getProtocol())) {
                urlConnection = (HttpURLConnection) url.openConnection();
                return urlConnection.getInputStream();
            } else {
                return fetchInputStream(url, timeout, false, "");
            }
        }

        return urlConnection.getInputStream();
    }

    /*
        DOES NOT CLOSE internally
     */
    public static InputStream fetchInputStream(URL url, final int timeout, boolean doOutput, String data) throws Exception {

        // No early connect and no validation; the size is dropped and the caller owns the stream.
        return fetchSecureStream(url, timeout, doOutput, data, false, false).getInputStream();
    }

    public static CustomInputStream fetchSecureStream(URL url, final int timeout, boolean doOutput, String data, boolean useConnect,
            boolean validateUrlConnection) throws Exception {

        // Rewriting first means the protocol test below sees the final address.
        url = target(url);
        // A vendor address overridden to plain http (a local stand-in) is fetched without TLS.
        if (!"https".equalsIgnoreCase(url.getProtocol())) {
            return fetchStream(url, timeout, doOutput, data, useConnect, validateUrlConnection);
        }
        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

        if (timeout > 0) {
            urlConnection.setReadTimeout(timeout);
        }

        if (useConnect) {
            urlConnection.connect();
        }

        if (doOutput) {
            urlConnection.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();
        }

        if (validateUrlConnection && (urlConnection.getResponseCode() / 100 != 2 || urlConnection.getContentLength() < 1)) {
            throw new InvalidHttpResponseException();
        }

        return new CustomInputStream(urlConnection.getInputStream(), urlConnection.getContentLength());
    }

    /**
     * readLine drops line endings, so a body "a\nb" comes back as "ab"; a null stream or any
     * exception gives null.
     */
    public static String fetchString(URL url, final int timeout, boolean doOutput, String data) {
        
        try {
            InputStream is = fetchInputStream(url, timeout, doOutput, data);

            if (is == null) {
                return null;
            }

            StringBuilder builder = new StringBuilder();

            String inputLine;
            BufferedReader in = new BufferedReader(new InputStreamReader(is));

            while ((inputLine = in.readLine()) != null) {
                builder.append(inputLine);
            }

            in.close();

            return builder.toString();
            
        } catch (Exception ex) {
            
            ex.printStackTrace();
        }
        
        return null;
    }
}
