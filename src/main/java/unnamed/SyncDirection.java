/*
 * Sync direction given to SyncManager.start, mapped to SyncDirectionValue by name.
 */
package unnamed;

public enum SyncDirection {
    Both,
    Up,
    Down
}
