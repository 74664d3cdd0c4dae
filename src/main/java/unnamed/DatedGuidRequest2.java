package unnamed;

import java.util.Date;
import java.util.UUID;

/**
 * Handled by PickerListHandler. The constructor's pickerGuid is stored as guid.
 */
@HandledBy(handler = PickerListHandler.class)
public class DatedGuidRequest2 extends Request {

    private final Date date;
    private final UUID guid;

    public DatedGuidRequest2(Date date, UUID pickerGuid) {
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
