/*
 * Immutable input for recording picks: the day, house and picker, plus a map from product GUID to
 * quantity picked.
 */
package unnamed;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.UUID;

@HandledBy(handler = PickingHandler.class)
public class PickingRequest extends Request {

    private final Date date;

    private final UUID houseGuid;

    private final UUID pickerGuid;

    /**
     * LinkedHashMap keeps insertion order, so products are processed and their sync messages
     * queued in the order the caller added them. The map is stored by reference, not copied.
     */
    private final LinkedHashMap<UUID, Integer> quantities;

    /**
     * Takes house before picker, the same order as PickingExistsRequest.
     */
    public PickingRequest(Date date, UUID houseGuid, UUID pickerGuid, LinkedHashMap<UUID, Integer> quantities) {

        this.date = date;
        this.houseGuid = houseGuid;
        this.pickerGuid = pickerGuid;
        this.quantities = quantities;
    }

    public UUID getPickerGuid() {
        return this.pickerGuid;
    }

    public UUID getHouseGuid() {
        return this.houseGuid;
    }

    public LinkedHashMap<UUID, Integer> getQuantities() {
        return this.quantities;
    }

    public Date getDate() {
        return date;
    }
}
