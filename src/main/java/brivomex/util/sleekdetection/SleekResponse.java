package brivomex.util.sleekdetection;

/**
 * SMTP settings found for an email address: host, port and whether the server offers TLS.
 */
public class SleekResponse {

    private final String smtp;
    private final String port;
    private final boolean tls;

    /**
     * port holds the number as text; tls is true when the server offered STARTTLS.
     */
    public SleekResponse(String smtp, String port, boolean tls) {
        this.smtp = smtp;
        this.port = port;
        this.tls = tls;
    }

    public String getSmtp() {
        return smtp;
    }

    public String getPort() {
        return port;
    }

    public boolean isTls() {
        return tls;
    }
}
