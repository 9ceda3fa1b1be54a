package brivomex.beans;

/**
 * Thrown by data access code to abort the work in progress, e.g. to roll back a transaction.
 */
public class SBDaoException extends Exception {

    private static final long serialVersionUID = 1L;

    public SBDaoException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace is not lost.
     */
    public SBDaoException(String message, Throwable cause) {
        super(message, cause);
    }

}
