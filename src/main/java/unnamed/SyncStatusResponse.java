/*
 * Holds two flags fixed at construction, plus two answers that are computed from them on each
 * call.
 */
package unnamed;

/**
 * Answer to a sync status check: whether changes are waiting to upload and whether the server can
 * be reached.
 */
public class SyncStatusResponse extends BaseResult {
    private final boolean hasPending;
    private final boolean canGoOnline;

    public SyncStatusResponse(boolean hasPending, boolean canGoOnline) {
        this.hasPending = hasPending;
        this.canGoOnline = canGoOnline;
    }

    public boolean isHasPending() {
        return hasPending;
    }

    public boolean isCanGoOnline() {
        return canGoOnline;
    }

    /**
     * Nothing is waiting to upload.
     */
    public boolean isUpToDate() {
        return !hasPending;
    }

    /**
     * False only when changes are waiting and the server can't be reached.
     */
    public boolean isSuccessful() {
        // With nothing pending the result is true even when offline. Pending changes with the
        // server reachable also give true.
        return !hasPending || canGoOnline;
    }
}
