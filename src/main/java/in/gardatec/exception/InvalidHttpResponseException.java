package in.gardatec.exception;

import java.io.IOException;

/**
 * Thrown when a server answers with a non-2xx status or with no content.
 */
public class InvalidHttpResponseException extends IOException {

    private static final long serialVersionUID = 1L;

    public InvalidHttpResponseException() {
        // Because it extends IOException, callers that already catch I/O failures also catch this
        // bad-response case.
        super("Invalid HTTP response");
    }
}
