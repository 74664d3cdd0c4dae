/*
 * Adds per-product picked totals for a whole house on one day, regardless of picker. Each
 * product's quantity is added to that day's house total, or a new total is inserted. Every change
 * is saved locally and queued as a sync message. Existing totals are read once per request and
 * matched in memory. Unlike PickingHandler, no event is posted.
 */
package unnamed;

import android.util.Log;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PickingTotalHandler extends PickingHouseTotalWriter {

    /**
     * Receives one house-total insert or update message for each product.
     */
    private final SyncMessageSink changeLog;

    public PickingTotalHandler(Database db, Session session, SyncMessageSink changeLog) {
        super(db, session);
        this.changeLog = changeLog;
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return recordTotals((PickingTotalRequest)request);
    }

    protected PickingTotalResult recordTotals(PickingTotalRequest request) {

        // An empty quantity map leaves the database untouched and sends no messages.
        if (request.getQuantities().size() > 0) {

            // Creation time shared by every total inserted in this request.
            Date now = new Date();

            // there should only one DateOnly per request, so, reuse it
            final DateOnly date = new DateOnly(request.getDate());

            // The lookup filters only by date and house; the farm and device GUIDs stored on
            // inserted rows play no part in matching.
            List<PickingHouseTotal> totals = executor.query(PickingHouseTotal.class, "SELECT * FROM PickingHouseTotal WHERE PHT_DATE=? AND PHT_HSE_GUID=?", date, request.getHouseGuid());

            for (Map.Entry<UUID, Integer> reading : request.getQuantities().entrySet()) {

                // find the current quantity for this house and product combination ...
                PickingHouseTotal current = null;
                for (PickingHouseTotal total : totals) {
                    // Product GUIDs are compared with UUID.equals, and the first matching total is
                    // reused.
                    if (total.getProductGuid().equals(reading.getKey())) {
                        current = total;
                        break;
                    }
                }

                if (current != null) {

                    // Quantities add up: an existing total of 40 with a reading of 10 becomes 50.
                    current.setQuantity(current.getQuantity() + reading.getValue().intValue());
                    current.setUpdatedTime(new Date());

                    // update the local database ...

                    executor.update(current);

                    // and enqueue a message ...

                    SyncMessage syncMessage = buildHouseTotalUpdate(current);
                    changeLog.enqueue(syncMessage);

                } else {

                    // A new total takes its farm and device GUIDs from the session identity, which
                    // the picking records inserted by PickingHandler do not set.
                    PickingHouseTotal insert = new PickingHouseTotal();
                    insert.setGuid(UUID.randomUUID());
                    insert.setFarmGuid(session.getIdentity().getFarmGuid());
                    insert.setDate(date);
                    insert.setCreatedTime(now);
                    insert.setHouseGuid(request.getHouseGuid());
                    insert.setProductGuid(reading.getKey());
                    insert.setQuantity(reading.getValue().intValue());
                    insert.setDeviceGuid(session.getIdentity().getDeviceGuid());

                    // insert to the local database ...

                    executor.insert(insert);

                    // enqueue an insert message ...

                    SyncMessage syncMessage = buildHouseTotalInsert(insert);
                    changeLog.enqueue(syncMessage);

                    Log.d("InsertPickingHouseTotal", Integer.toString(reading.getValue()));
                }
            }
        }
        // Returns an empty result whether or not anything was written.
        return new PickingTotalResult();
    }
}
