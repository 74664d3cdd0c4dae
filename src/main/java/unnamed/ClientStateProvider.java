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
     * @param farmGuid The ID of the farm we want to retrieve the sync state for.
     * @return The current sync state.
     */
    public SyncContext getClientState(UUID farmGuid) {
        // After the first call the cached state is returned whatever farm is passed.
        if (cachedState != null) return cachedState;
        SyncSubscription subscription = database.findById(SyncSubscription.class, farmGuid);
        // A missing subscription is created with a random id and inserted, so later lookups for
        // the same farm find it.
        if (subscription == null) {
            subscription = new SyncSubscription();
            subscription.setFarmGuid(farmGuid);
            subscription.setSubscriptionId(UUID.randomUUID());
            database.insert(subscription);
        }
        cachedState = new SyncContext();
        cachedState.setSubscriptionId(subscription.getSubscriptionId());
        cachedState.setFarmGuid(subscription.getFarmGuid());
        return cachedState;
    }

}
