/*
 * Product rows are read once per cache lifetime under key "product", ordered by PRD_ORDER and then
 * name. Each row gets linkedGuid from its newest ProductAudit row. Every call then resets flagged
 * on the cached objects and builds a new list and GUID map of the products that pass the filters.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Loads the product list through the cache and filters it by the request's active and picked flags.
 */
public class ProductsHandler extends ExecutorHandler 
{
    private ValueCache cache; 

    public ProductsHandler(Database executor, ValueCache cache)
    {
        super(executor, true);
        this.cache = cache;
    }

	protected ProductsResult loadProducts(ProductsRequest request)
	{
		Log.d("GetProducts", "Start");
		List<Product> loading;

        loading = this.cache.get("product", new Callable<List<Product>>() {
            @Override
            public List<Product> call() {
                List<Product> data;
                Log.d("GetProducts", "Loading");
                String sql = "SELECT * FROM Product ORDER BY PRD_ORDER, PRD_NAME asc";

                data = executor.query(Product.class, sql);
                for(Product item:data)
                {
                    // The GUID is upper-cased to match the stored text form. DESC ordering with
                    // LIMIT 1 picks the audit row with the latest start date, and there is one
                    // query per product on the first load.
                    List<ProductAudit> audit = executor.query(ProductAudit.class, "SELECT * FROM ProductAudit WHERE PRA_PRD_GUID=? ORDER BY PRA_START_DATE DESC LIMIT 1", item.getGuid().toString().toUpperCase(Locale.UK));
                    if (audit != null && audit.size() > 0)
                    {
                        item.linkedGuid = audit.get(0).guid;
                    }
                }
                return data;
            }
        }
        );

		Log.d("GetProducts", "Filtering");
		List<Product> products;
		HashMap<UUID, Product> productMap = new HashMap<UUID, Product>();
		
		products = new ArrayList<Product>(loading.size());
		// A null flag counts as false, so ProductsRequest(null, null) returns every product.
		boolean activeOnly = request.getActiveOnly() != null && request.getActiveOnly();
		boolean pickedOnly = request.getPickedOnly() != null && request.getPickedOnly();
		
		for (Product product:loading)
		{
			// The reset clears flags left by PickedProductsHandler on the shared cached instances,
			// including products that the filter then excludes.
			product.flagged = false;
			// A product is kept unless it fails an enabled filter. For example, with activeOnly
			// true, an inactive product is dropped whatever its picked value.
			if ((product.active || !activeOnly) && (product.picked || !pickedOnly))
			{
				products.add(product);
				productMap.put(product.guid, product);
			}
		}

		Log.d("GetProducts", "Complete");
		return new ProductsResult(products, productMap);
	}
	
	
	@Override
	protected BaseResult handleRequest(Request request)
	{
		return loadProducts((ProductsRequest)request);
	}

}
