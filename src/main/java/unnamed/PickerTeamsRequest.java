/*
 * Immutable request that carries a date and a house guid to PickerListHandler. Both are set once
 * in the constructor and only read back.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;

/**
 * Handled by PickerListHandler. The constructor's houseGuid is stored as guid.
 */
@HandledBy(handler = PickerListHandler.class)
public class PickerTeamsRequest extends Request {

    private final Date date;
    private final UUID guid;

    public PickerTeamsRequest(Date date, UUID houseGuid) {
        this.date = date;
        this.guid = houseGuid;
    }

    public Date getDate() {
        return date;
    }

    public UUID getGuid() {
        return guid;
    }
}
