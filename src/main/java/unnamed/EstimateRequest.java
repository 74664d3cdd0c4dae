/*
 * Carries the inputs for a stock estimate: an optional recorded stock to compare against, and
 * whether cached picking totals must be rebuilt.
 */
package unnamed;

@HandledBy(handler = StockEstimateHandler.class)
public class EstimateRequest extends Request {

    private final boolean forceRebuild;
    private final Stock stock;

    public EstimateRequest(boolean forceRebuild, Stock stock) {
        this.forceRebuild = forceRebuild;
        this.stock = stock;
    }

    public boolean getForceRebuild() {
        return forceRebuild;
    }

    public Stock getStock() {
        return stock;
    }
}
