package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Represents a queue of operations the service would like to perform.
 */
public class TransactionQueue {

    private final Database database;

    private final AnchorStore anchorStore;

    private final List<SyncEnvelope> pending = new ArrayList<>();

    /**
     * Sorts by priority, then id, both ascending, in the same order OutboundQueueDao's queries
     * use, so canAdvance sees each priority's ids in increasing order.
     */
    private final Comparator<SyncEnvelope> comparator = new Comparator<SyncEnvelope>() {
        // Integer.compareTo is used instead of subtraction, so large ids cannot overflow the
        // result.
        public int comparePriority(SyncEnvelope lhs, SyncEnvelope rhs) {
            return Integer.valueOf(lhs.getMessage().getPriority()).compareTo(rhs.getMessage().getPriority());
        }

        public int compareIds(SyncEnvelope lhs, SyncEnvelope rhs) {
            return Integer.valueOf(lhs.getMessage().getId()).compareTo(rhs.getMessage().getId());
        }

        @Override
        public int compare(SyncEnvelope lhs, SyncEnvelope rhs) {
            int priority = comparePriority(lhs, rhs);
            if (priority != 0) return priority;
            return compareIds(lhs, rhs);
        }
    };

    public TransactionQueue(Database database, AnchorStore anchorStore) {
        this.database = database;
        this.anchorStore = anchorStore;
    }

    /**
     * Adds a transaction directly to the pending operations queue.
     * @param subscriptionId The ID of the subscription.
     * @param farmGuid The GUID of the farm.
     * @param transaction The transaction to add to the queue.
     */
    public void enqueue(UUID subscriptionId, UUID farmGuid, Transaction transaction) {
        TransactionValidator.validate(transaction);
        pending.add(new SyncEnvelope(subscriptionId, farmGuid, transaction));
    }

    /**
     * Clears the pending operations from the queue.
     * @param listener The {@link SyncRecordListener} that will respond to the transactions in the queue.
     * @return Always {@code false}; errors are thrown.
     */
    public boolean flush(final SyncRecordListener listener) {

        // An empty queue returns without opening a database transaction.
        if (pending.isEmpty()) return false;

        Collections.sort(pending, comparator);

        try {

            // The listener calls, the anchor checks and setLocalAnchor all run inside one
            // database.transaction call.
            database.transaction(new Runnable() {
                @Override
                public void run() {
                    SyncCursor server = anchorStore.getAnchors().getRemote();
                    while (!pending.isEmpty()) {
                        // The envelope is removed before it is handled, so it is never handed to
                        // the listener twice.
                        SyncEnvelope envelope = pending.get(0);
                        pending.remove(0);
                        listener.onRecord(
                                envelope.getSubscriptionId(),
                                envelope.getFarmGuid(), -1,
                                envelope.getMessage());
                        // The check runs after listener.onRecord, so when it throws, that record
                        // has already been given to the listener.
                        if (!server.canAdvance(
                                envelope.getMessage().getPriority(),
                                envelope.getMessage().getId())) {
                            throw new SyncRuntimeException("Anchor (last" + envelope.getMessage().getPriority() + "=" + envelope.getMessage().getId()
                                                           + ") must be greater than the current Anchor ( " + envelope.getMessage().getPriority()
                                                           + "=" + server.getCounter(envelope.getMessage().getPriority()) + ")");
                        }
                        server.advanceCounter(envelope.getMessage().getPriority(), envelope.getMessage().getId());
                    }
                    anchorStore.setLocalAnchor(server);
                }

            });

            // Returns false on success as well; only an exception signals failure.
            return false;

        } catch (RuntimeException ex) {
            // After any failure the remaining envelopes are dropped, so a later flush does not
            // replay them, and the exception still propagates.
            pending.clear();
            throw ex;
        }

    }

}
