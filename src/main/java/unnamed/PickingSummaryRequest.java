/*
 * Request for one picker's summary on a date; the loader filters day lines by this picker's guid.
 */
package unnamed;

import java.util.Date;

@HandledBy(handler = PickingSummaryLoader.class)
public class PickingSummaryRequest extends Request {
	private Date date;
	private Picker picker;
	public PickingSummaryRequest(Date date, Picker picker) {
		this.date = date;
		this.picker = picker;
	}
	public Date getDate() {
		return date;
	}
	public Picker getPicker() {
		return picker;
	}

}
