package unnamed;

public class SyncStatusHandler extends ExecutorHandler {

    private final SyncEngine networkCheck;
    private final NetworkChecker serverCheck;
    private final SyncManager syncStore;

    public SyncStatusHandler(Database database, SyncEngine networkCheck, NetworkChecker serverCheck, SyncManager syncStore) {
        super(database, true);
        this.networkCheck = networkCheck;
        this.serverCheck = serverCheck;
        this.syncStore = syncStore;
    }

    /**
     * A sync starts only when a direction is given, work is pending and the server is online.
     */
    protected SyncStatusResponse checkSyncStatus(SyncStatusRequest request) {
        boolean hasPending = networkCheck.hasPending();
        boolean canGoOnline = false;
        // Connectivity is checked only when something is pending, otherwise canGoOnline stays
        // false.
        if (hasPending) canGoOnline = serverCheck.isOnline();
        if (request.getDirection() != null)
            if (hasPending && canGoOnline) {
                syncStore.start(request.getDirection());
            }

        return new SyncStatusResponse(hasPending, canGoOnline);
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return checkSyncStatus((SyncStatusRequest) request);
    }
}
