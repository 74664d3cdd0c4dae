/*
 * Holds the time entries exactly as the handler built them, with work types already attached.
 */
package unnamed;

import java.util.List;

public class TimeEntriesResult extends BaseResult {
	private final List<TimeEntry> entries;

	public TimeEntriesResult( List<TimeEntry> entries )
	{

		this.entries = entries;
	}

	public List<TimeEntry> getEntries() {
		return entries;
	}
}
