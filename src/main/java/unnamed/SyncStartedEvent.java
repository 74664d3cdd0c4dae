package unnamed;

/**
 * Posted on the main thread when a sync run starts.
 */
public class SyncStartedEvent {
}
