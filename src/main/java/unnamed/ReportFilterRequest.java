package unnamed;

import java.util.Date;
import java.util.UUID;

/**
 * Filter for a date-range report over one house. The first constructor selects one product and
 * leaves allProducts false. The second selects all products, with a null productId.
 */
@HandledBy(handler = StockValuationHandler.class)
public class ReportFilterRequest extends Request
{
	private final Date from;
	private final Date to;
	private final UUID houseId;
	private final boolean allProducts;
	private final UUID productId;
	private final boolean activeOnly;
	
	public ReportFilterRequest(Date from, Date to, UUID houseId,
			UUID productId, boolean activeOnly)
	{
		this.from = from;
		this.to = to;
		this.houseId = houseId;
		this.allProducts = false;
		this.productId = productId;
		this.activeOnly = activeOnly;
		
	}
	
	public ReportFilterRequest(Date from, Date to, UUID houseId, boolean activeOnly)
	{
		this.from = from;
		this.to = to;
		this.houseId = houseId;
		this.allProducts = true;
		this.productId = null;
		this.activeOnly = activeOnly;
	}
	
	
	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}

	public UUID getHouseId() {
		return houseId;
	}

	public UUID getProductId() {
		return productId;
	}

	public boolean isAllProducts() {
		return allProducts;
	}

	public boolean isActiveOnly() {
		return activeOnly;
	}

}
