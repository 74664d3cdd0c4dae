package unnamed;

import java.util.Date;
import java.util.UUID;

/**
 * Filter for a date-range report from one opening stock. The first constructor adds a selected
 * stock and leaves allProducts false. The second sets allProducts, with a null selectedStockId.
 */
@HandledBy(handler = StockValuationHandler.class)
public class ReportFilterRequest extends Request
{
	private final Date from;
	private final Date to;
	private final UUID openingStockId;
	private final boolean allProducts;
	private final UUID selectedStockId;
	private final boolean activeOnly;
	
	public ReportFilterRequest(Date from, Date to, UUID openingStockId,
			UUID selectedStockId, boolean activeOnly)
	{
		this.from = from;
		this.to = to;
		this.openingStockId = openingStockId;
		this.allProducts = false;
		this.selectedStockId = selectedStockId;
		this.activeOnly = activeOnly;
		
	}
	
	public ReportFilterRequest(Date from, Date to, UUID openingStockId, boolean activeOnly)
	{
		this.from = from;
		this.to = to;
		this.openingStockId = openingStockId;
		this.allProducts = true;
		this.selectedStockId = null;
		this.activeOnly = activeOnly;
	}
	
	
	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}

	public UUID getOpeningStockId() {
		return openingStockId;
	}

	public UUID getSelectedStockId() {
		return selectedStockId;
	}

	public boolean isAllProducts() {
		return allProducts;
	}

	public boolean isActiveOnly() {
		return activeOnly;
	}

}
