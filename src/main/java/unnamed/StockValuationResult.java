package unnamed;

import java.util.List;

/**
 * Holds the label-sorted summary rows built by StockValuationHandler.
 */
public class StockValuationResult extends BaseResult {
    private final List<CountSummary> items;

    public StockValuationResult(List<CountSummary> items) {
        this.items = items;
    }

    public List<CountSummary> getItems() {
        return items;
    }
}
