/*
 * Result of SyncEngine.fetchBatch: the outbound transactions taken, the cursor advanced past them,
 * and whether more rows remain beyond the limit.
 */
package unnamed;

import java.util.List;

public class SyncBatch {

    private SyncCursor cursor;
    private List<Transaction> messages;
        /**
         * True only when the row filter reported Full; SyncService keeps pushing batches while it
         * is set.
         */
        private boolean hasMore;

    public SyncCursor getCursor() {
        return cursor;
    }

    public void setCursor(SyncCursor cursor) {
        this.cursor = cursor;
    }

    public void setMessages(List<Transaction> messages) {
        this.messages = messages;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<Transaction> getMessages() {
        return messages;
    }

    public boolean isHasMore() {
        return hasMore;
    }
    
}
