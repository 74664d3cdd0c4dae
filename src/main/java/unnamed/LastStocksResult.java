/*
 * Wraps the stock list returned for a LastStocksRequest; the no-argument constructor leaves the
 * list null.
 */
package unnamed;

import java.util.List;

public class LastStocksResult extends BaseResult {

    private final List<Stock> stocks;

    public LastStocksResult() {
        this.stocks = null;
    }

    public LastStocksResult(List<Stock> stocks) {
        this.stocks = stocks;
    }

    public List<Stock> getStocks() {
        return stocks;
    }
}
