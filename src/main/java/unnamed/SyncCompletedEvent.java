package unnamed;

/**
 * Posted on the main thread when a sync run finishes without error.
 */
public class SyncCompletedEvent {
}
