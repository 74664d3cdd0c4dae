/*
 * Immutable event posted on the event bus after picked quantities are saved. It names the day,
 * picker and house whose records changed.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;

public class PickedQuantityEvent {

    private final Date date;

    private final UUID pickerGuid;

    private final UUID houseGuid;

    public PickedQuantityEvent(Date date, UUID pickerGuid, UUID houseGuid) {

        this.date = date;
        this.pickerGuid = pickerGuid;
        this.houseGuid = houseGuid;
    }

    public Date getDate() {
        return date;
    }

    public UUID getPickerGuid() {
        return pickerGuid;
    }

    public UUID getHouseGuid() {
        return houseGuid;
    }
}
