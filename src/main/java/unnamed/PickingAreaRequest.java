/*
 * Immutable request for a date and house. PickingAreaLoader passes both to PickingListRequest and
 * uses them to find stored areas.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;

@HandledBy(handler = PickingAreaLoader.class)
public class PickingAreaRequest extends Request {
	private final Date date;
	private final UUID houseGuid;
	public PickingAreaRequest(Date date, UUID houseGuid) {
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
