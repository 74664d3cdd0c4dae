/*
 * Returns the product types whose type equals the request code, both as a list and as a map by
 * code. The whole table, ordered by ptt_code, is loaded once through the value cache under key
 * "producttype" and then filtered on each request.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class ProductTypeHandler extends ExecutorHandler
{
    private ValueCache cache;

    public ProductTypeHandler(Database executor, ValueCache cache)
    {
        super(executor);
        this.cache = cache;
    }

	protected ProductTypeResult loadProductTypes(final ProductTypeRequest request)
	{
        List<ProductType> data = this.cache.get("producttype", new Callable<List<ProductType>>() {
            @Override
            public List<ProductType> call() {
                String sql = "select * from producttype order by ptt_code";
                return executor.query(ProductType.class, sql);
            }
        }
        );
        HashMap<String, ProductType> result = new HashMap<String, ProductType>();
        List<ProductType> filtered = new ArrayList<ProductType>();
        for(ProductType item: data)
        {
            // The match is exact and case-sensitive. If two rows share a code, both stay in the
            // list but the later one replaces the earlier in the map.
            if (item.type.equals(request.getCode()))
            {
                filtered.add(item);
                result.put(item.code, item);
            }
           
        }
		return new ProductTypeResult(filtered, result);
	}
	
	@Override
	protected BaseResult handleRequest(Request request)
	{
		return loadProductTypes((ProductTypeRequest)request);
	}}
