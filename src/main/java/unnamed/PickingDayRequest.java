package unnamed;

import java.util.Date;

/**
 * Day report request handled by PickingDayHandler. PickingSummaryLoader reads its sheet.
 */
@HandledBy(handler = PickingDayHandler.class)
public class PickingDayRequest extends Request {
	private final Date date;

	public PickingDayRequest(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return date;
	}
	
	

}
