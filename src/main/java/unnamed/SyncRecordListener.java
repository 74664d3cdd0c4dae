/*
 * Callback that SyncEngine.processQueue passes to the inbound queue's flush, called once per
 * record.
 */
package unnamed;

import java.util.UUID;

public interface SyncRecordListener {
    void onRecord(UUID subscriptionId, UUID clientId, int counterType, Transaction row);
}
