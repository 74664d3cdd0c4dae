/*
 * Returns the active, picked product list, flagging each product that has a picking record with
 * positive quantity for the request's day and house. Products come from a dispatched
 * ProductsRequest, and records are matched to them by lower-cased GUID strings.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.HashMap;
import java.util.List;

public class PickedProductsHandler extends ExecutorHandler
{

	public PickedProductsHandler(Database executor)
	{
		super(executor);
	}
	
	protected ProductListResult loadPickedProducts(HouseDateRequest request)
	{
		List<PickingRecord> records;
		List<Product> result;

		ProductsRequest localRequest = new ProductsRequest(true, true);
		ProductsResult cacheResult = (ProductsResult) dispatchRequest(localRequest);
		Product item;
		result = cacheResult.getProducts();
		// Keys are lower-cased GUID text, so records whose GUID text differs in case still find
		// their product.
		HashMap<String, Product> map = new HashMap<String, Product>(result.size());			
		for (Product product: result)
		{
			map.put(product.guid.toString().toLowerCase(), product);
		}
		// GROUP BY returns one row per product, and only the product GUID column is selected.
		String sql = "SELECT PRE_PRD_GUID FROM PickingRecord WHERE " +
				"PRE_DATE=? " +
				" AND PRE_HSE_GUID=? " +
				" AND PRE_QUANTITY>0 " +
				" GROUP BY PRE_PRD_GUID ";
		// The date is wrapped in DateOnly so that matching is by day only.
		records = executor.query(PickingRecord.class, sql, new DateOnly(request.getDate()), request.getHouseId());
		for (PickingRecord record:records)
		{
			item = map.get(record.getProductGuid().toString().toLowerCase());
			if (item != null)
			{
				// The flag is set on the shared cached Product instances. ProductsHandler resets
				// it to false on every load.
				item.flagged = true;
			}
		}

		return new ProductListResult(result);		
	}
	
	
	@Override
	protected BaseResult handleRequest(Request request)
	{
		return loadPickedProducts((HouseDateRequest)request);
	}
}
