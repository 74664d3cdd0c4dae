/*
 * Immutable lookup key of date, house and picker for the picking-exists check.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;

@HandledBy(handler = PickingExistsHandler.class)
public class PickingExistsRequest extends Request {

    private final Date date;

    private final UUID houseGuid;

    private final UUID pickerGuid;

    /**
     * Argument order is date, house, picker, while PickedQuantityEvent takes picker before house.
     * Both are UUIDs, so a swap compiles without error.
     */
    public PickingExistsRequest(Date date, UUID houseGuid, UUID pickerGuid) {
        this.date = date;
        this.houseGuid = houseGuid;
        this.pickerGuid = pickerGuid;
    }

    public Date getDate() {
        return this.date;
    }

    public UUID getHouseGuid() {
        return this.houseGuid;
    }

    public UUID getPickerGuid() {
        return this.pickerGuid;
    }
}
