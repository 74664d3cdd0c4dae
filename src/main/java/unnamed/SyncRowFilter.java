/*
 * Per-row decision passed to the outbound DAO when it fetches a batch.
 */
package unnamed;

public interface SyncRowFilter {
    FilterResult filter(Transaction row);
}
