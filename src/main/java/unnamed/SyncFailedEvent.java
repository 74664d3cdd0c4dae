/*
 * Event posted on the main thread when a SyncManager sync throws; it carries the exception.
 */
package unnamed;

public class SyncFailedEvent {

    private Exception exception;

    public SyncFailedEvent(Exception exception) {

        this.exception = exception;
    }

    public Exception getException() {
        return this.exception;
    }
}
