package unnamed;

import java.util.UUID;

/**
 * Provides access to the current sync state.
 */
public class ClientStateProvider {

    private final Database database;

    private SyncContext cachedState;

    public ClientStateProvider(Database database) {
        cachedState = null;
        this.database = database;
    }

    /**
     * Retrieves the current client sync state.
     * @param frame The ID of the frame we want to retrieve the sync state for.
     * @return The current sync state.
     */
    public SyncContext getClientState(UUID frame) {
        // After the first call the cached state is returned whatever frame is passed.
        if (cachedState != null) return cachedState;
        SyncSubscription subscription = database.findById(SyncSubscription.class, frame);
        // A missing subscription is created with a random id and inserted, so later lookups for
        // the same frame find it.
        if (subscription == null) {
            subscription = new SyncSubscription();
            subscription.setFrameGuid(frame);
            subscription.setSubscriptionId(UUID.randomUUID());
            database.insert(subscription);
        }
        cachedState = new SyncContext();
        cachedState.setFrameGuid(subscription.getSubscriptionId());
        cachedState.setDeviceGuid(subscription.getFrameGuid());
        return cachedState;
    }

}
