/*
 * An instance-based counterpart of the HttpUtil fetch methods, without the service URL rewrite.
 * The constructor reads one X.509 certificate from a file into an in-memory key store and builds a
 * TrustManagerFactory from it. Each fetchSecureStream call builds a fresh TLSv1.2 SSLContext from
 * those trust managers and filters its default cipher suites against excludedCipherSuites. It then
 * installs a wrapping socket factory that forces the filtered list onto each socket it creates.
 * fetchInputStream, fetchString and the https branch of fetchFollowingRedirects go through
 * fetchSecureStream; fetchStream uses the JVM's default TLS settings.
 */
package in.gardatec.utils;

import in.gardatec.exception.InvalidHttpResponseException;
import in.gardatec.stream.CustomInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Opens HTTPS connections that trust the certificate loaded from the given
 * path and disable every cipher suite containing one of the excluded patterns.
 */
@Deprecated
public class SSLExcludeCipherConnectionHelper {

    /**
     * Matched as substrings, so "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256" is dropped while
     * "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256" stays, because in "_ECDHE_" the D follows C, not an
     * underscore.
     */
    private String[] excludedCipherSuites = new String[]{"_DHE_", "_DH_"}; //cipher suites containing these substrings are disabled
    private String trustCertPath = null;
    /**
     * Null until loadTrustCertificate succeeds; if loading failed in the constructor, the
     * getTrustManagers call in fetchSecureStream throws NullPointerException.
     */
    private TrustManagerFactory trustManagerFactory;

    /**
     * Stores the caller's array itself, and null turns filtering off. Filtering runs on each
     * fetchSecureStream call, so a new list applies from the next call on.
     */
    public void setExludedCipherSuites(String[] exludedCipherSuites) {
        this.excludedCipherSuites = exludedCipherSuites;
    }

    /**
     * Certificate loading errors are printed, not thrown, so construction completes even when the
     * file is missing or unreadable.
     */
    public SSLExcludeCipherConnectionHelper(String trustCertPath) {

        this.trustCertPath = trustCertPath;

        try {
            loadTrustCertificate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The key store holds only this certificate, so connections built from it accept only servers
     * whose chain leads to it, not the JVM's default authorities.
     */
    private void loadTrustCertificate() throws Exception {

        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = new BufferedInputStream(new FileInputStream(trustCertPath));
        Certificate ca;

        try {
            ca = cf.generateCertificate(caInput);
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            caInput.close();
        }

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = "jks";
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // load(null, null) initialises an empty key store; without it, setCertificateEntry throws
        // KeyStoreException.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
        trustManagerFactory.init(keyStore);
    }

    /**
     * Uses no custom trust or cipher filter; an https URL here gets the JVM defaults.
     */
    public CustomInputStream fetchStream(URL url, int timeout, boolean doOutput, String data, boolean useConnect,
            boolean validateUrlConnection) throws Exception {

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        if (timeout > 0) {
            urlConnection.setReadTimeout(timeout);
        }

        // Set before any connect, since doOutput cannot change once the connection is open.
        urlConnection.setDoOutput(doOutput);

        if (useConnect) {
            urlConnection.connect();
        }

        if (doOutput) {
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
     * Same logic as HttpUtil.fetchFollowingRedirects minus the rewrite. The first request uses
     * default TLS settings, and only an https redirect target goes through the custom trust and
     * cipher filter.
     */
    public InputStream fetchFollowingRedirects(URL url, final int timeout) throws Exception {

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        urlConnection.setReadTimeout(timeout);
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

            url = new URL(newUrl);

            // The http redirect is opened without the timeout.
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
    public InputStream fetchInputStream(URL url, final int timeout, boolean doOutput, String data) throws Exception {

        // fetchSecureStream casts to HttpsURLConnection, so the URL must be https; an http URL
        // throws ClassCastException.
        return fetchSecureStream(url, timeout, doOutput, data, false, false).getInputStream();
    }

    public CustomInputStream fetchSecureStream(URL url, final int timeout, boolean doOutput, String data, boolean useConnect,
            boolean validateUrlConnection) throws Exception {

        // A new context for each call. Null key managers mean no client certificate is offered,
        // and a null SecureRandom takes the default source.
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(null, trustManagerFactory.getTrustManagers(), null);

        SSLParameters params = context.getDefaultSSLParameters();
        final List<String> enabledCiphers = new ArrayList<>();
        // Filters the default suites, so suites that are supported but off by default stay
        // disabled.
        for (String cipher : params.getCipherSuites()) {
            // Exclude cipher suites matching an excluded pattern
            boolean exclude = false;
            if (excludedCipherSuites != null) {
                // The !exclude test stops the scan at the first matching pattern.
                for (int i = 0; i < excludedCipherSuites.length && !exclude; i++) {
                    exclude = cipher.contains(excludedCipherSuites[i]);
                }
            }

            if (!exclude) {
                enabledCiphers.add(cipher);
            }
        }

        String[] cArray = new String[enabledCiphers.size()];
        enabledCiphers.toArray(cArray);

        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
        SSLSocketFactory sf
                = context.getSocketFactory();
        // setSSLSocketFactory applies only to this connection and leaves the JVM default factory
        // unchanged.
        sf = new DOSSLSocketFactory(sf, cArray);
        urlConnection.setSSLSocketFactory(sf);

        if (timeout > 0) {
            urlConnection.setReadTimeout(timeout);
        }

        urlConnection.setDoOutput(doOutput);

        if (useConnect) {
            urlConnection.connect();
        }

        if (doOutput) {
            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();
        }

        // The same 2xx and positive-length test as fetchStream.
        if (validateUrlConnection && (urlConnection.getResponseCode() / 100 != 2 || urlConnection.getContentLength() < 1)) {
            throw new InvalidHttpResponseException();
        }

        return new CustomInputStream(urlConnection.getInputStream(), urlConnection.getContentLength());
    }

    /**
     * Line endings are dropped while joining; any failure, including a non-https URL, returns
     * null.
     */
    public String fetchString(URL url, final int timeout, boolean doOutput, String data) {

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
    // ***** INNER CLASSES *****

    private class DOSSLSocketFactory extends SSLSocketFactory {

        /**
         * delegate creates the sockets; enabledCiphers is the filtered list forced onto each one,
         * or null to keep the delegate's choice.
         */
        private SSLSocketFactory delegate = null;
        private String[] enabledCiphers = null;

        private DOSSLSocketFactory(SSLSocketFactory sf, String[] enabledCiphers) {
            this.delegate = sf;
            this.enabledCiphers = enabledCiphers;
        }

        /**
         * Non-SSL or null sockets pass through unchanged.
         */
        private Socket applyCipherSuites(Socket socket) {
            if (enabledCiphers != null) {
                if (socket != null && socket instanceof SSLSocket) {
                    ((SSLSocket) socket).setEnabledCipherSuites(enabledCiphers);
                }
            }
            return socket;
        }

        /**
         * Every overridden factory method routes its socket through applyCipherSuites, so the
         * restriction holds whichever of them the connection calls.
         */
        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return applyCipherSuites(delegate.createSocket(s, host, port, autoClose));
        }

        /**
         * Reports the delegate's defaults unchanged; the filter acts only on created sockets.
         */
        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        /**
         * Reports the filtered list as supported when one is set.
         */
        @Override
        public String[] getSupportedCipherSuites() {
            if (enabledCiphers == null) {
                return delegate.getSupportedCipherSuites();
            } else {
                return enabledCiphers;
            }
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return applyCipherSuites(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port) throws IOException {
            return applyCipherSuites(delegate.createSocket(address, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
            return applyCipherSuites(delegate.createSocket(host, port, localAddress, localPort));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localaddress, int localport) throws IOException {
            return applyCipherSuites(delegate.createSocket(address, port, localaddress, localport));
        }
    };
}
