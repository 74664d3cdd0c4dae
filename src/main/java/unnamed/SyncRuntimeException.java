/*
 * Base unchecked exception for sync errors.
 */
package unnamed;

public class SyncRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SyncRuntimeException(String message) {
        super(message);
    }

    public SyncRuntimeException(Throwable cause) {
        // Keeps only the cause's message; the cause itself is not chained.
        super(cause.getMessage());
    }
}
