/*
 * Pairs a house id with a date. PickedProductsHandler flags the products that were picked in that
 * house on that day.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;

@HandledBy(handler = PickedProductsHandler.class)
public class HouseDateRequest extends Request
{
	private final UUID houseId;
	private final Date date;
	
	public HouseDateRequest(UUID houseId, Date date)
	{
		this.houseId = houseId;
		this.date = date;
	}

	public UUID getHouseId()
	{
		return houseId;
	}

	public Date getDate()
	{
		return date;
	}
}
