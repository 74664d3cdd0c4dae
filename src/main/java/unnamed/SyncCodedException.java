/*
 * A SyncFailureException that also carries a string code; as a SyncRetryableException subtype,
 * SyncSchemaHelper.handleSyncError treats it as retryable.
 */
package unnamed;

public class SyncCodedException extends SyncFailureException {

    private static final long serialVersionUID = 1L;

    private final String code;

    public SyncCodedException(String detail, String code) {
        super(detail);
        this.code = code;
    }

    public SyncCodedException(String detail, String code, Throwable cause) {
        super(detail, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
