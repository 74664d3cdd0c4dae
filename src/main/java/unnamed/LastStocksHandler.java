/*
 * Answers a LastStocksRequest with up to seven stock counts, newest date first, with the
 * start-of-day flag ascending within a date.
 */
package unnamed;

public class LastStocksHandler extends ExecutorHandler {

    public LastStocksHandler(Database database) {
        super(database, true);
    }

    protected LastStocksResult queryStocks(LastStocksRequest request) {
        return new LastStocksResult(executor.query(Stock.class, "SELECT * FROM Stock ORDER BY STK_DATE DESC, STK_START_OF_DAY ASC LIMIT 7"));
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return queryStocks((LastStocksRequest) request);
    }
}
