/*
 * Outcome of a sync: the no-argument constructor means success with no exception, and the other
 * means failure holding the exception.
 */
package unnamed;

class SyncResult {

    private final boolean success;
    private final Exception exception;

    public SyncResult() {
        success = true;
        exception = null;
    }

    public SyncResult(Exception exception) {
        this.exception = exception;
        success = false;
    }

    public Exception getException() {
        return exception;
    }

    public boolean isSuccess() {
        return success;
    }
}
