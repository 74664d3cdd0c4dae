/*
 * Stores a new picking record locally and queues its insert message for sync, using the builder
 * inherited from PickingRecordWriter.
 */
package unnamed;

import java.util.Date;

public class PickingRecordSaveHandler extends PickingRecordWriter {

    private final SyncMessageSink queue;

    public PickingRecordSaveHandler(Database database, Session session, SyncMessageSink queue) {
        super(database, false, session);
        this.queue = queue;
    }

    protected PickingRecordSaveResponse savePickingRecord(PickingRecordSaveRequest request) {
        PickingRecord pickingRecord = request.getPickingRecord();
        // The created time is stamped here and overwrites any value from the caller, so the stored
        // row and the message carry the same time.
        pickingRecord.createdTime = new Date();

        // The row is inserted first, and the message is then built from this same object.
        executor.insert(pickingRecord);

        SyncMessage message = buildRecordInsert(pickingRecord);
        queue.enqueue(message);

        return new PickingRecordSaveResponse();
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return savePickingRecord((PickingRecordSaveRequest) request);
    }

}
