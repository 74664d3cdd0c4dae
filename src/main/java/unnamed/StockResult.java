/*
 * Result holding one stock row, or null when none matched.
 */
package unnamed;

public class StockResult extends BaseResult {
	
	private final Stock stock;
	public StockResult(Stock stock) {
		this.stock = stock;
	}
	public Stock getStock() {
		return stock;
	}
	

}
