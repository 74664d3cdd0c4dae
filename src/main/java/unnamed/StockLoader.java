/*
 * Queries Stock rows matching the request date and start-of-day flag, and wraps one of them, or
 * null, in a StockResult.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.List;

public class StockLoader extends ExecutorHandler {

	public StockLoader(Database database) {
		super(database, true);
	}

	protected StockResult loadStock(StockDayRequest request) {
		List<Stock> stocks = executor.query(Stock.class, "SELECT * FROM Stock WHERE STK_DATE=? AND STK_START_OF_DAY=?", 
				new DateOnly(request.getDate()), request.isStartOfDay());
		// When several rows match, only the first returned is used. No match gives a result whose
		// stock is null.
		if (stocks.size() > 0) {
			return new StockResult(stocks.get(0));
		}
		return new StockResult(null);
	}


	@Override
	protected BaseResult handleRequest(Request req) {
		return loadStock((StockDayRequest) req);
	}

}
