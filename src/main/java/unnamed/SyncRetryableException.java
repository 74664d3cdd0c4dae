/*
 * Marks a sync error as retryable; SyncSchemaHelper.handleSyncError attempts schema repair only
 * for this type.
 */
package unnamed;

public class SyncRetryableException extends SyncRuntimeException {

    private static final long serialVersionUID = 1L;

    public SyncRetryableException(String message) {
        super(message);
    }

    public SyncRetryableException(Throwable cause) {
        super(cause);
    }
}
