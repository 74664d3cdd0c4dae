/*
 * Loads one picker's Time rows for the request's date, latest start time first, and attaches to
 * each entry the WorkType from the guid map of a dispatched WorkTypeRequest.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.List;

public class TimeEntriesRequestHandler extends ExecutorHandler {

	public TimeEntriesRequestHandler(Database executor) {
		super(executor);
	}

	protected TimeEntriesResult queryTimeEntries(TimeEntriesRequest request )
	{

		WorkTypeResponse workTypeResponse = (WorkTypeResponse)dispatchRequest(new WorkTypeRequest());

		List<TimeEntry> entries = executor.query(TimeEntry.class,"SELECT * FROM [Time] where TMS_DATE=? AND TMS_PKR_GUID=? order by TMS_STARTTIME DESC",new DateOnly(request.getDate()),request.getPickerGuid());

		for(int k=0;k<entries.size();++k) {

			TimeEntry entry = entries.get(k);

			if(entry.workTypeGuid!=null) {

				// A guid missing from the map sets a null work type; entries with no guid are not
				// touched.
				WorkType workType = workTypeResponse.getWorkTypesById().get(entry.workTypeGuid);

				entry.setWorkType(workType);

			}

		}

		return new TimeEntriesResult(entries);
	}

	@Override
	protected BaseResult handleRequest(Request request) {
		return queryTimeEntries((TimeEntriesRequest)request);
	}
}
