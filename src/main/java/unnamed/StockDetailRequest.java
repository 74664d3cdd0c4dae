/*
 * Identifies the stock record whose details StockDetailHandler loads, matched against
 * SKD_STK_GUID.
 */
package unnamed;

import java.util.UUID;

@HandledBy(handler = StockDetailHandler.class)
public class StockDetailRequest extends Request
{
	private final UUID stockId;
	
	public StockDetailRequest(UUID stockId)
	{
		this.stockId = stockId;
	}

	public UUID getStockId()
	{
		return stockId;
	}

}
