/*
 * Moves transactions between the local outbound queue, the server and an inbound queue. On the
 * outbound side, fetchBatch takes rows past the local cursor up to a limit, commitRemote stores a
 * cursor as the remote anchor and commitLocal has the outbound DAO delete rows before a cursor. On
 * the inbound side, applyMessages queues fetched messages and computes an advanced cursor, and
 * processQueue drains the inbound queue through the message handler. A failure while draining is
 * recorded as a SyncClientException insert in the outbound queue and then rethrown.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class SyncEngine {

    private final TransactionQueue inboundQueue;
    private final TransactionRunner messageHandler;
    private final AnchorStore anchorStore;
    private final OutboundQueueDao outboundQueue;

    public SyncEngine(OutboundQueueDao outboundQueue, TransactionQueue inboundQueue, TransactionRunner messageHandler, AnchorStore anchorStore) {

        this.outboundQueue = outboundQueue;

        this.inboundQueue = inboundQueue;
        this.messageHandler = messageHandler;
        this.anchorStore = anchorStore;
    }

    /*
     * Returns a new advancement of the cursor if the changes got applied.
     * */
    public SyncCursor applyMessages(SyncContext clientInfo, SyncCursor remoteCursor, List<Transaction> messages) {
        // Works on a copy, so the caller's cursor is not changed. Each message advances the
        // counter chosen by its priority (1 to 3) to its id; an id at or below that counter, or a
        // priority outside 1 to 3, leaves the cursor unchanged.
        SyncCursor result = remoteCursor.copy();
        for (Transaction message : messages) {
            // Every message is queued, even one whose id does not advance the cursor.
            inboundQueue.enqueue(clientInfo.getSubscriptionId(), clientInfo.getFarmGuid(), message);
            result.advanceCounter(message.getPriority(), message.getId());
        }
        return result;
    }

    /*
     * Returns the next batch of outbound messages together with the advanced anchor.
     * */
    public SyncBatch fetchBatch(final int maxRecords) {
        // The local cursor is the lower bound: a row is taken only if its id exceeds the counter
        // for its priority. For example, with local counters (5,0,0), a priority 1 row with id 7
        // is taken and next becomes (7,0,0), while a priority 1 row with id 4 is skipped.
        SyncCursor anchors = anchorStore.getAnchors().getLocal();
        SyncCursor next = anchors.copy();

        // The holders let the anonymous filter update the count and the flag, because captured
        // locals must be effectively final.
        final Holder<Integer> count = new Holder<>();
        count.setValue(0);
        final Holder<Boolean> hasMore = new Holder<>();
        hasMore.setValue(false);

        List<Transaction> msgs = outboundQueue.fetchTransactions(anchors, maxRecords, new SyncRowFilter() {
            @Override
            public FilterResult filter(Transaction row) {
                // After maxRecords rows are taken, the next row offered sets hasMore and gets
                // Full, so hasMore is true only when at least one row beyond the limit was seen.
                // With maxRecords 0, the first row already gets Full.
                if (count.getValue() >= maxRecords) {
                    hasMore.setValue(true);
                    return FilterResult.Full;
                }

                // The test uses the starting anchors, not next, so rows of one priority need not
                // arrive in id order. next ends at the highest id taken because advanceCounter
                // refuses lower values.
                if (anchors.canAdvance(row.getPriority(), row.getId())) {
                    next.advanceCounter(row.getPriority(), row.getId());
                    count.setValue(count.getValue() + 1);
                    return FilterResult.Yes;
                } else {
                    return FilterResult.No;
                }
            }
        });

        SyncBatch result = new SyncBatch();
        result.setCursor(next);
        result.setMessages(msgs);
        result.setHasMore(hasMore.getValue());
        return result;
    }

    /**
     * Passes the cursor to the DAO's deleteBefore, which drops outbound rows up to that cursor by
     * its own rule.
     */
    public void commitLocal(SyncCursor anchors) {
        outboundQueue.deleteBefore(anchors);
    }

    /*
     * Writes a message to the local database message queue.
     * */
    public void enqueueMessage(Transaction trans) {
        outboundQueue.insert(trans);
    }

    protected void logSyncError(UUID subscriptionId, UUID farmGuid, Transaction trans, Exception ex) {
        // Builds an INSERT for the SyncClientException table at priority 1. Field names and values
        // are parallel lists, so the order of the adds below must match.
        Transaction os = new Transaction();
        os.setTable("SyncClientException");
        os.setPriority(1);
        os.setType("INSERT");

        List<String> cols = new ArrayList<>();
        cols.add("EXC_OBQ_ID");
        cols.add("EXC_TXN_GUID");
        cols.add("EXC_SUB_ID");
        cols.add("EXC_FRM_GUID");
        cols.add("EXC_TIME");
        cols.add("EXC_TYPE_NAME");
        cols.add("EXC_MESSAGE");
        cols.add("EXC_STACK_TRACE");
        os.setFieldNames(cols);

        List<String> vals = new ArrayList<>();
        vals.add(String.valueOf(trans.getId()));
        vals.add(trans.getGuid());
        // The subscription id is upper-cased with a fixed locale, while the farm GUID keeps UUID's
        // lowercase text form.
        vals.add(subscriptionId.toString().toUpperCase(Locale.UK));
        vals.add(farmGuid.toString());
        vals.add(DateUtils.formatDateTime(new Date()));
        vals.add(ex.getClass().toString());
        vals.add(ex.getMessage());
        // The full stack trace is rendered to a string through a StringWriter.
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        vals.add(writer.toString());
        os.setValues(vals);

        // The report goes through the normal outbound queue, so it is pushed on a later sync like
        // any other row.
        enqueueMessage(os);
    }

    /*
     * Returns true if the local pending outbound-queue has pending items.
     * */
    public boolean hasPending() {
        // Pending means rows past the local cursor, as the DAO judges them.
        SyncCursor anchors = anchorStore.getAnchors().getLocal();
        return outboundQueue.hasPending(anchors);
    }

    public void processQueue() {
        // The holders keep the last record handed to the listener, so the catch block can report
        // which message failed.
        final Holder<UUID> subIdHolder = new Holder<>();
        final Holder<UUID> frmGuidHolder = new Holder<>();
        final Holder<Integer> counterHolder = new Holder<>();
        final Holder<Transaction> messageHolder = new Holder<>();

        try {
            // flush is called again and again until it returns false; the loop body is empty and
            // all the work happens in the listener.
            while (inboundQueue.flush(new SyncRecordListener() {
                @Override
                public void onRecord(UUID subId, UUID frmGuid, int counter, Transaction message) {
                    subIdHolder.setValue(subId);
                    frmGuidHolder.setValue(frmGuid);
                    counterHolder.setValue(counter);
                    messageHolder.setValue(message);

                    messageHandler.execute(subId, frmGuid, message);
                }
            })) ;
        } catch (RuntimeException ex) {
            // The error is written to the outbound queue first and then rethrown, so the caller
            // still sees the failure.
            logSyncError(subIdHolder.getValue(), frmGuidHolder.getValue(), messageHolder.getValue(), ex);
            throw ex;
        }
    }

    /**
     * Stores the cursor as the remote anchor; getRemoteAnchor reads it back through getAnchors.
     */
    public void commitRemote(SyncCursor cursor) {
        anchorStore.setRemoteAnchor(cursor);
    }

    public SyncCursor getRemoteAnchor() {
        return anchorStore.getAnchors().getRemote();
    }
}
