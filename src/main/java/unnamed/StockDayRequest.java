/*
 * Immutable request for a date's stock row; startOfDay picks the row whose STK_START_OF_DAY
 * matches.
 */
package unnamed;

import java.util.Date;

@HandledBy(handler = StockLoader.class)
public class StockDayRequest extends Request {
	private final Date date;
	private final boolean startOfDay;
	public StockDayRequest(Date date, boolean startOfDay) {
		this.date = date;
		this.startOfDay = startOfDay;
	}
	public Date getDate() {
		return date;
	}
	public boolean isStartOfDay() {
		return startOfDay;
	}
	
	
}
