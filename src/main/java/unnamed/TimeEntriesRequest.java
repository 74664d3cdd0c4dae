/*
 * Asks for one picker's time entries on one day, holding the date as a DateOnly.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.Date;
import java.util.UUID;

@HandledBy(handler = TimeEntriesRequestHandler.class)
public class TimeEntriesRequest extends Request {

	private final UUID pickerGuid;
	private final DateOnly date;

	public TimeEntriesRequest(UUID pickerGuid, Date date) {

		this.pickerGuid = pickerGuid;

		// The given Date is wrapped in a DateOnly once, at construction, and the handler binds
		// that wrapper in its query.
		this.date = new DateOnly(date);
	}

	public UUID getPickerGuid() {
		return pickerGuid;
	}

	public DateOnly getDate() {
		return date;
	}
}
