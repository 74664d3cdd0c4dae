/*
 * Writes a new quantity to one stored picking house total and queues a sync update for it. The
 * stored row is reloaded by the guid of the request's total, gets the requested quantity and a
 * fresh update time, is updated, and the inherited buildHouseTotalUpdate turns it into the queued
 * message. No event is posted.
 */
package unnamed;

import android.util.Log;

import java.util.Date;

public class PickingHouseTotalUpdateHandler extends PickingHouseTotalWriter {

    private final SyncMessageSink changeLog;

    public PickingHouseTotalUpdateHandler(Database database, Session session, SyncMessageSink changeLog) {
        super(database, session);
        this.changeLog = changeLog;
    }

    protected PickingHouseTotalUpdateResult updatePickingHouseTotal(PickingHouseTotalUpdateRequest request) {
        Log.d("UpdatePickingHouseTotal", request.getHouseTotal().getLabel() + " :" + request.getHouseTotal().getQuantity());

        // Other fields edited on the request's object are ignored; only its guid and quantity are
        // read.
        PickingHouseTotal houseTotal = executor.findById(PickingHouseTotal.class, request.getHouseTotal().getGuid());
        houseTotal.setQuantity(request.getHouseTotal().getQuantity());
        houseTotal.setUpdatedTime(new Date());
        executor.update(houseTotal);

        SyncMessage message = buildHouseTotalUpdate(houseTotal);
        changeLog.enqueue(message);

        return new PickingHouseTotalUpdateResult();
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return updatePickingHouseTotal((PickingHouseTotalUpdateRequest)request);
    }
}
