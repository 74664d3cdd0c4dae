/*
 * Deletes one loaded time entry from the local database. It then queues a Time delete message
 * carrying the entry's GUID.
 */
package unnamed;

public class TimeDeleteHandler extends ExecutorHandler {

    private final SyncMessageSender changeLog;

    public TimeDeleteHandler(Database executor, SyncMessageSender changeLog) {
        super(executor, false);
        this.changeLog = changeLog;
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return deleteTimeEntry((TimeDeleteRequest)request);
    }

    protected TimeDeleteResult deleteTimeEntry(TimeDeleteRequest request) {

        executor.delete(request.getTimeEntry());

        // Queued at Low priority, while the stock and contact handlers use Normal.
        SyncMessage message = new SyncMessage("Time", SyncMessage.Operation.Delete, SyncMessage.Priority.Low);
        message.setValue("TMS_GUID", request.getTimeEntry().getGuid());
        changeLog.enqueue(message);

        return new TimeDeleteResult();
    }
}
