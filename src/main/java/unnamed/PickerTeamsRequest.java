package unnamed;

import java.util.Date;
import java.util.UUID;

/**
 * Handled by PickerListHandler. The constructor's pickerGuid is stored as guid.
 */
@HandledBy(handler = PickerListHandler.class)
public class PickerTeamsRequest extends Request {

    private final Date date;
    private final UUID guid;

    public PickerTeamsRequest(Date date, UUID pickerGuid) {
        this.date = date;
        this.guid = pickerGuid;
    }

    public Date getDate() {
        return date;
    }

    public UUID getGuid() {
        return guid;
    }
}
