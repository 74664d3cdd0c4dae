/*
 * Runs one sync at a time on a background thread and reports its progress through an EventBus.
 * start launches a SyncThread unless one is already running. The thread posts a started event,
 * checks the network and the saved authentication, runs SyncService.sync for the chosen direction,
 * and then posts a completed or a failed event. All events are posted through a main-looper
 * Handler, and the thread clears its own reference when it ends, so isRunning turns false and a
 * new start is accepted.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.common.eventbus.EventBus;

public class SyncManager {

    private final SyncService syncService;
    private final AuthManager authenticator;
    private final EventBus eventBus;
    private final NetworkChecker connectivity;

    public SyncManager(SyncService syncService, AuthManager authenticator, EventBus eventBus, NetworkChecker connectivity) {
        this.syncService = syncService;
        this.authenticator = authenticator;
        this.eventBus = eventBus;
        this.connectivity = connectivity;
    }

    private void checkAuthenticated() {
        AuthResult result = authenticator.authenticateSaved();
        // Needs both a successful result and Authorised status; anything else throws, and the
        // throw is reported as a failed event.
        if (!(result.isSuccess() && result.getStatus() == AuthStatus.Authorised))
            throw new RuntimeException("Failed to authenticate.");
    }

    class SyncThread extends Thread {
        private SyncDirection direction;

        private SyncThread() {
        }

        @Override
        public void run() {
            super.run();

            try {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventBus.post(new SyncStartedEvent());
                    }
                });
                // Offline and authentication failures throw into the catch below, so they surface
                // as a SyncFailedEvent instead of ending the thread uncaught.
                if (!connectivity.isOnline())
                    throw new RuntimeException("No Connection");
                checkAuthenticated();

                // Converts by enum name: Both and Up map to their values, and Down falls through
                // to DOWN.
                SyncDirectionValue value = SyncDirectionValue.parse(direction.name());
                syncService.sync(value);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventBus.post(new SyncCompletedEvent());
                    }
                });
            } catch (final Exception ex) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventBus.post(new SyncFailedEvent(ex));
                    }
                });
                // The exception is also logged to analytics under a fixed tag.
                Analytics.logException(ex, "ss");
            } finally {
                // Runs on both paths, so a failed sync does not block later starts.
                syncThread = null;
            }
        }
    } // end SyncThread class

    private SyncThread syncThread;
    /**
     * Bound to the main looper, so events reach subscribers on the main thread whichever thread
     * creates the manager.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A call made while a thread is running is ignored, not queued.
     */
    public void start(SyncDirection direction) {
        if (syncThread != null)
            return;

        syncThread = new SyncThread();
        // direction is set before start(), so the new thread sees it when run begins.
        syncThread.direction = direction;
        syncThread.start();
    }

    public boolean isRunning() {
        return syncThread != null;
    }

    /*
     * Shortcut to starting a sync in both directions.
     */
    public void startBoth() {
        start(SyncDirection.Both);
    }
}
