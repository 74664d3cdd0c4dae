/*
 * Immutable request for a date's picker selection list. The one-argument constructor leaves
 * houseGuid null, which makes PickingListLoader consider records from every house.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;

@HandledBy(handler = PickingListLoader.class)
public class PickingListRequest extends Request {
	private final Date date;
	private final UUID houseGuid;
	
	public PickingListRequest(Date date) {
		this(date, null);
	}
	public PickingListRequest(Date date, UUID houseGuid) {
		this.date = date;
		this.houseGuid = houseGuid;
	}
	public Date getDate() {
		return date;
	}
	public UUID getHouseGuid() {
		return houseGuid;
	}
	
	
	
}
