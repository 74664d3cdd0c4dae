/*
 * Reports whether sync work is pending and whether the network is reachable. When both are true
 * and the request names a direction, it also starts a sync in that direction.
 */
package unnamed;

public class SyncStatusHandler extends ExecutorHandler {

    private final SyncEngine syncEngine;
    private final NetworkChecker networkChecker;
    private final SyncManager syncManager;

    public SyncStatusHandler(Database database, SyncEngine syncEngine, NetworkChecker networkChecker, SyncManager syncManager) {
        super(database, true);
        this.syncEngine = syncEngine;
        this.networkChecker = networkChecker;
        this.syncManager = syncManager;
    }

    protected SyncStatusResponse checkSyncStatus(SyncStatusRequest request) {
        boolean hasPending = syncEngine.hasPending();
        boolean canGoOnline = false;
        // The network is checked only when something is pending, so canGoOnline stays false
        // otherwise, even on a live connection.
        if (hasPending) canGoOnline = networkChecker.isOnline();
        // A null direction makes this a status query only. Example: with work pending and the
        // device online, a request with a direction starts the sync, while a request without one
        // just reports true, true.
        if (request.getDirection() != null)
            if (hasPending && canGoOnline) {
                syncManager.start(request.getDirection());
            }

        return new SyncStatusResponse(hasPending, canGoOnline);
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return checkSyncStatus((SyncStatusRequest) request);
    }
}
