/*
 * Holds the filtered products both in load order and keyed by GUID. ProductsHandler fills both
 * with the same cached Product instances, so a change made through one shows in the other.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ProductsResult extends BaseResult
{
	private final List<Product> products;
	private final HashMap<UUID, Product> byId;
	
	public ProductsResult(List<Product> products, HashMap<UUID, Product> byId)
	{
		this.products = products;
		this.byId = byId;
	}

	public List<Product> getProducts()
	{
		return products;
	}

	public HashMap<UUID, Product> getById()
	{
		return byId;
	}
}
