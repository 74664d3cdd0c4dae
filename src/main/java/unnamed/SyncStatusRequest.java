/*
 * Asks for the sync status, optionally naming a direction to start syncing in.
 */
package unnamed;

@HandledBy(handler = SyncStatusHandler.class)
public class SyncStatusRequest extends Request {

    private final SyncDirection direction;


    /**
     * Status only: the handler never starts a sync when the direction is null.
     */
    public SyncStatusRequest() {
        this.direction = null;
    }


    public SyncStatusRequest(SyncDirection direction) {
        this.direction = direction;
    }

    public SyncDirection getDirection() {
        return direction;
    }
}
