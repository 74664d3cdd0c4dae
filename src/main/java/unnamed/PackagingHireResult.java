/*
 * Pairs a stock transaction's detail lines, which are null when no stock GUID was given, with one
 * hire summary row per packaging type.
 */
package unnamed;

import java.util.List;

public class PackagingHireResult extends BaseResult {

    private final List<StockTransactionDetail> details;
    private final List<TransactionSummary> rows;

    public PackagingHireResult(List<StockTransactionDetail> details, List<TransactionSummary> rows) {
        this.details = details;
        this.rows = rows;
    }

    public List<StockTransactionDetail> getDetails() {
        return details;
    }

    public List<TransactionSummary> getRows() {
        return rows;
    }
}
