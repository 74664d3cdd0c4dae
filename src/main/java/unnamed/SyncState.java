/*
 * Lifecycle states for a sync run.
 */
package unnamed;

public enum SyncState {
    Unknown,
    Initializing, Started, Error, Complete
}
