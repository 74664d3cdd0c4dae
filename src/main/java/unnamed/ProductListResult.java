/*
 * Wraps the product list from PickedProductsHandler, where flagged marks products picked that day.
 */
package unnamed;

import java.util.List;

public class ProductListResult extends BaseResult
{
	private final List<Product> products;
	
	public ProductListResult(List<Product> products)
	{
		this.products = products;
	}

	public List<Product> getProducts()
	{
		return products;
	}

}
