/*
 * Retryable sync exception that keeps a separate detail string alongside the exception message.
 */
package unnamed;

public class SyncFailureException extends SyncRetryableException {

    private static final long serialVersionUID = 1L;

    private final String detail;

    public SyncFailureException(String detail) {
        // The message is empty here, so getDetail is the only way to read the text; with a cause,
        // the message comes from the cause instead.
        super("");
        this.detail = detail;
    }

    public SyncFailureException(String detail, Throwable cause) {
        super(cause);
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
