/*
 * Writes a new quantity to one stored picking record, queues a sync update for it, then announces
 * the change on the event bus. The stored row is reloaded by the guid of the request's record, and
 * only the quantity and a fresh update time are copied onto it. The event is posted through the
 * main looper, so subscribers run on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.common.eventbus.EventBus;

import java.util.Date;

public class PickedQuantityUpdateHandler extends PickingRecordWriter {

    private final SyncMessageSink changeLog;
    private final EventBus eventBus;

    public PickedQuantityUpdateHandler(Database database, SyncMessageSink changeLog, Session session, EventBus eventBus) {
        super(database, false, session);
        this.changeLog = changeLog;
        this.eventBus = eventBus;
    }

    protected PickedQuantityUpdateResult updatePickedQuantity(PickedQuantityUpdateRequest request) {
        Log.d("UpdatePickedQuantity", request.getPicking().getComment() + " :" + request.getPicking().getQuantity());

        // Only the guid and quantity of the request's record are read; any other edits on that
        // object are not written.
        final PickingRecord record = executor.findById(PickingRecord.class, request.getPicking().getGuid());
        record.setQuantity(request.getPicking().getQuantity());
        record.setUpdatedTime(new Date());
        executor.update(record);

        SyncMessage message = buildRecordUpdate(record);
        changeLog.enqueue(message);

        // The post runs later on the main thread, so the event can fire after this method has
        // returned; record is final so the anonymous Runnable can capture it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    eventBus.post(new PickedQuantityEvent(record.getDate(), record.getPickerGuid(), record.getHouseGuid()));
                }
            }
        );

        return new PickedQuantityUpdateResult();
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return updatePickedQuantity((PickedQuantityUpdateRequest)request);
    }
}
