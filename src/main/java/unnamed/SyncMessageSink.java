package unnamed;

/**
 * Receives SyncMessages to send; TimeSheetSaveHandler calls it once per saved entry.
 */
public interface SyncMessageSink {
    void enqueue(SyncMessage message);
}
