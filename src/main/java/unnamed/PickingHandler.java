/*
 * Adds picked quantities for one picker in one house on one day. Each product's quantity is added
 * to that day's existing picking record, or a new record is created. Every change is written
 * locally and queued as a sync message. The day's records are read once per request and matched by
 * product in memory. After all products are saved, an event is queued onto the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.common.eventbus.EventBus;
import com.nornemex.farmmanager.core.DateOnly;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PickingHandler extends PickingRecordWriter {

    /**
     * Receives one insert or update sync message for each product in the request.
     */
    private final SyncMessageSink changeLog;

    /**
     * Receives one PickedQuantityEvent for each request that has at least one quantity.
     */
    private final EventBus eventBus;

    public PickingHandler(Database db, Session session, SyncMessageSink changeLog, EventBus eventBus) {
        super(db, false, session);
        this.changeLog = changeLog;
        this.eventBus = eventBus;
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return recordPicks((PickingRequest)request);
    }

    protected PickingResult recordPicks(final PickingRequest request) {

        // An empty map returns at once: no query, no writes, no messages and no event.
        if (request.getQuantities().size() > 0) {

            // One creation timestamp shared by every record inserted in this request. Updated
            // records stamp their own new Date() instead.
            Date now = new Date();

            // there should only one DateOnly per request, so, reuse it
            final DateOnly date = new DateOnly(request.getDate());

            // fetch any existing quantities
            List<PickingRecord> records = executor.query(PickingRecord.class, "SELECT * FROM PickingRecord WHERE PRE_DATE =? AND PRE_HSE_GUID=? AND PRE_PKR_GUID=?", date, request.getHouseGuid(), request.getPickerGuid());

            // for each supplied quantity ...
            for (Map.Entry<UUID, Integer> reading : request.getQuantities().entrySet()) {

                // find the current picking record for this quantity, if it exists ...
                PickingRecord current = null;
                for (PickingRecord record : records) {
                    // The first stored record whose product GUID string equals the key, ignoring
                    // case, is taken.
                    if (record.getProductGuid().toString().toLowerCase().equals(reading.getKey().toString().toLowerCase())) {
                        current = record;
                        break;
                    }
                }

                // An existing record has the reading added, not replaced. For example, a stored 12
                // plus a reading of 5 saves 17, and a negative reading lowers the stored value.
                if (current != null) {

                    // add quantity to this picking record ...

                    current.setQuantity(current.getQuantity() + reading.getValue().intValue());
                    // Only updated records get an updated time; the created time stays as first
                    // inserted.
                    current.setUpdatedTime(new Date());

                    // update the local database ...

                    executor.update(current);

                    // and enqueue a message

                    SyncMessage syncMessage = buildRecordUpdate(current);
                    // The update message is built from the record after its quantity and time have
                    // changed.
                    changeLog.enqueue(syncMessage);

                } else {

                    // No record yet for this product on this day. The new record gets a random
                    // GUID, the shared DateOnly and creation time, and the reading as its first
                    // quantity; its updated time is left unset.
                    PickingRecord insert = new PickingRecord();
                    insert.setGuid(UUID.randomUUID());
                    insert.setDate(date);
                    insert.setCreatedTime(now);
                    insert.setHouseGuid(request.getHouseGuid());
                    insert.setProductGuid(reading.getKey());
                    insert.setPickerGuid(request.getPickerGuid());
                    insert.setQuantity(reading.getValue().intValue());

                    // insert to the local database ...

                    executor.insert(insert);

                    // and enqueue a message

                    SyncMessage syncMessage = buildRecordInsert(insert);

                    changeLog.enqueue(syncMessage);

                    Log.d("InsertPickedQuantity", Integer.toString(reading.getValue()));
                }
            }

            // finally, post an event to the event bus ...

            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Posting through a Handler on the main looper runs the event on the main thread,
            // whichever thread ran the request.
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {

                    // The anonymous Runnable captures date and request, which is why both are
                    // final. The event carries the same DateOnly used for the records.
                    PickedQuantityEvent event = new PickedQuantityEvent(date, request.getPickerGuid(), request.getHouseGuid());
                    eventBus.post(event);
                }
            };
            mainHandler.post(myRunnable);
        }

        // Returns an empty result whether or not any quantity was supplied.
        return new PickingResult();
    }
}
