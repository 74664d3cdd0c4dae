package unnamed;

/**
 * Receives SyncMessages to send; TimeSyncTask calls it once per saved entry.
 */
public interface SyncMessageSink {
    void enqueue(SyncMessage message);
}
