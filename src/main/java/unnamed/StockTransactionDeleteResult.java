/*
 * Empty result type declared for stock transaction deletes.
 */
package unnamed;

public class StockTransactionDeleteResult extends BaseResult {

}
