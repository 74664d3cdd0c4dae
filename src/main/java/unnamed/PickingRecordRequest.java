/*
 * Immutable request keyed by house, picker and date. includeUnpicked makes PickingRecordLoader
 * append unsaved records for active, picked products that have no record for that combination.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;

@HandledBy(handler = PickingRecordLoader.class)
public class PickingRecordRequest extends Request {
	private final UUID houseGuid;
	private final UUID pickerGuid;
	private final Date date;
	private final boolean includeUnpicked;
	public PickingRecordRequest(UUID houseGuid, UUID pickerGuid, Date date, boolean includeUnpicked) {
		this.houseGuid = houseGuid;
		this.pickerGuid = pickerGuid;
		this.date = date;
		this.includeUnpicked = includeUnpicked;
	}
	public UUID getHouseGuid() {
		return houseGuid;
	}
	public UUID getPickerGuid() {
		return pickerGuid;
	}
	public Date getDate() {
		return date;
	}
	public boolean isIncludeUnpicked() {
		return includeUnpicked;
	}
	
	
}
