package unnamed;

/**
 * Without a direction it only reports status. With one, it may also start a sync that way.
 */
@HandledBy(handler = SyncStatusHandler.class)
public class SyncStatusRequest extends Request {

    private final SyncDirection syncState;


    public SyncStatusRequest() {
        this.syncState = null;
    }


    public SyncStatusRequest(SyncDirection syncState) {
        this.syncState = syncState;
    }

    public SyncDirection getSyncState() {
        return syncState;
    }
}
