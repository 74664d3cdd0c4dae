/*
 * Empty result returned after a stock and its details are deleted.
 */
package unnamed;

public class StockDeleteResult extends BaseResult {

}
