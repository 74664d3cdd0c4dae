/*
 * Strategy that renders a Transaction as a single string key.
 */
package unnamed;

public interface SyncKeyFormatter {
    String format(Transaction trans);
}
