/*
 * Carries a stock transaction to save, the details to delete and whether to produce a despatch
 * report. The handler saves the details held on the transaction itself; this list names only
 * removals.
 */
package unnamed;

import java.util.List;

@HandledBy(handler = StockTransactionSaveHandler.class)
public class StockTransactionSaveRequest extends Request {

    private final StockTransaction transaction;
    /**
     * May be null, which the handler treats as nothing to delete.
     */
    private List<StockTransactionDetail> details;
    /**
     * When true, the handler returns the generated despatch document file.
     */
    private final boolean printReport;

    public StockTransactionSaveRequest(StockTransaction transaction, List<StockTransactionDetail> details, boolean printReport) {
        this.transaction = transaction;
        this.details = details;
        this.printReport = printReport;
    }

    public StockTransaction getTransaction() {
        return transaction;
    }
    public List<StockTransactionDetail> getDetails() {
        return details;
    }
    public boolean getPrintReport() {
        return printReport;
    }
}
