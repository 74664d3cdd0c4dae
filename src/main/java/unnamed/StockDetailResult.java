/*
 * Holds the detail rows in query order, each with its Product already attached.
 */
package unnamed;

import java.util.List;

public class StockDetailResult extends BaseResult
{
	private final List<StockDetail> details;
	
	public StockDetailResult(List<StockDetail> details)
	{
		this.details = details;
	}

	public List<StockDetail> getDetails()
	{
		return details;
	}

}
