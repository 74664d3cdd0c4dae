/*
 * Answers whether any picking record exists for a given date, house and picker. It selects at most
 * one matching GUID, and a non-null GUID means it exists.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.UUID;

public class PickingExistsHandler extends ExecutorHandler {

    public PickingExistsHandler(Database db) {
        super(db, true);
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return checkExists((PickingExistsRequest)request);
    }

    protected PickingExistsResult checkExists(PickingExistsRequest request) {

        // The date is wrapped in DateOnly, as PickingHandler does when it stores PRE_DATE, so the
        // equality test compares like values.
        UUID pickingGuid = executor.queryOne(
                UUID.class,
                "SELECT PRE_GUID FROM PickingRecord WHERE PRE_DATE =? AND PRE_HSE_GUID =? AND PRE_PKR_GUID =? LIMIT 1",
                new DateOnly(request.getDate()), request.getHouseGuid(), request.getPickerGuid());

        boolean exists = pickingGuid != null;

        return new PickingExistsResult(exists);
    }
}
