/*
 * Loads the detail rows of one stock record, ordered by pallet and then by product order. As each
 * row is read, its Product is attached from the unfiltered product map.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class StockDetailHandler extends ExecutorHandler
{
	public StockDetailHandler(Database executor)
	{
		super(executor, true);
	}
	
	

	protected StockDetailResult loadStockDetails(StockDetailRequest request)
	{
		List<StockDetail> details;
		String sql;
		final HashMap<UUID, Product> productsById;

		productsById = ((ProductsResult)dispatchRequest(new ProductsRequest(null,null))).getById();

		// The inner join drops any detail whose product has no row in Product.
		sql = "SELECT StockDetail.* FROM StockDetail" +
				" inner join Product on PRD_GUID=SKD_PRD_GUID where SKD_STK_GUID=?" +
				" ORDER BY SKD_PALLET, PRD_ORDER" ;
		details = executor.query(StockDetail.class, sql, new RowCallback<StockDetail>() {
			@Override
			public void onRow(StockDetail value) {
				// Runs for each row as it is read, before the list is returned.
				value.setProduct(productsById.get(value.getProductGuid()));
			}}, request.getStockId());

		return new StockDetailResult(details);
	}



	@Override
	protected BaseResult handleRequest(Request request)
	{
		return loadStockDetails((StockDetailRequest)request);
	}

}
