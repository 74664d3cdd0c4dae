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
	
	

	/**
	 * Returns the stock's detail lines ordered by pallet, then product order. The inner join drops
	 * lines that have no Product row.
	 */
	protected StockDetailResult loadStockDetails(StockDetailRequest request)
	{
		List<StockDetail> details;
		String sql;
		StockDetailResult result;
		ProductsResult cacheResult;
		ProductsRequest cacheRequest;
		final HashMap<UUID, Product> productsById;

		// Null flags, so the map holds every product, including inactive and unpicked ones.
		cacheRequest = new ProductsRequest(null,null);
		cacheResult = (ProductsResult)dispatchRequest(cacheRequest);
		productsById = cacheResult.getById();

		sql = "SELECT StockDetail.* FROM StockDetail" +
				" inner join Product on PRD_GUID=SKD_PRD_GUID where SKD_STK_GUID=?" +
				" ORDER BY SKD_PALLET, PRD_ORDER" ;
		details = executor.query(StockDetail.class, sql, new RowCallback<StockDetail>() {
			@Override
			public void onRow(StockDetail value) {
				value.setProduct(productsById.get(value.getProductGuid()));
			}}, request.getStockId());

		result = new StockDetailResult(details);
		return result;
	}



	@Override
	protected BaseResult handleRequest(Request request)
	{
		return loadStockDetails((StockDetailRequest)request);
	}

}
