/*
 * Verdicts a SyncRowFilter gives per row; SyncEngine.fetchBatch returns Full once its batch limit
 * is reached.
 */
package unnamed;

public enum FilterResult {
    No,
    Yes,
    Full
}
