/*
 * Plain holder; both values are stored as given and may be null.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;

/**
 * Carries one date and one guid.
 */
@HandledBy(handler = HouseListLoader.class)
public class HouseListRequest extends Request {
	private Date date;
	private UUID guid;

	public HouseListRequest(Date date, UUID guid) {
		this.date = date;
		this.guid = guid;
	}

	public Date getDate() {
		return date;
	}

	public UUID getGuid() {
		return guid;
	}
}
