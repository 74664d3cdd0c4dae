/*
 * Pairs a stock to save with the details to delete; the handler saves the details held on the
 * stock itself, not this list.
 */
package unnamed;

import java.util.List;

@HandledBy(handler = StockSaveHandler.class)
public class StockSaveRequest extends Request {

    private final Stock stock;
    /**
     * Details to delete; only those with a guid are removed.
     */
    private final List<StockDetail> details;

    public StockSaveRequest(Stock stock, List<StockDetail> details) {
        this.stock = stock;
        this.details = details;
    }

    public Stock getStock() {
        return stock;
    }

    public List<StockDetail> getDetails() {
        return details;
    }
}
