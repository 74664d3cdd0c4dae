/*
 * Wraps the stock transactions returned by StockTransactionHandler, in the order that handler's
 * query sorted them.
 */
package unnamed;

import java.util.List;

public class StockTransactionResult extends BaseResult {
    private List<StockTransaction> transactions;

    public StockTransactionResult(List<StockTransaction> transactions) {
        this.transactions = transactions;
    }

    public List<StockTransaction> getTransactions() {
        return transactions;
    }
}
