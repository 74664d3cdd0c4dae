/*
 * Four transaction states, used by StockTransaction's status column.
 */
package unnamed;

public enum StockStatus {
    Ordered,
    Pending,
    Verified,
    Complete
}
