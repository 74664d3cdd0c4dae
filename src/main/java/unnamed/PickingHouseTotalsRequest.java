/*
 * Immutable request that carries a date and a house guid to PickingTotalLoader, which @HandledBy
 * names. Both values are set once in the constructor and only read back.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;

/**
 * Per-product picking totals of one house on one date. The second argument is the house guid.
 */
@HandledBy(handler = PickingTotalLoader.class)
public class PickingHouseTotalsRequest  extends Request {
	private final Date date;
	private final UUID houseGuid;
	public PickingHouseTotalsRequest(Date date, UUID houseGuid) {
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
