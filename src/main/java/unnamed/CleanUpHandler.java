/*
 * Deletes picking records and time entries dated before a cutoff fourteen days back from now. It
 * logs one line for each row it reads. The request carries no data.
 */
package unnamed;

import android.util.Log;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.Calendar;
import java.util.List;

public class CleanUpHandler extends ExecutorHandler {


    public CleanUpHandler(Database db) {
        super(db, false);
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return cleanUp((CleanUpRequest)request);
    }

    // Removes picking records and time entries older than 14 days.
    protected CleanUpResult cleanUp(CleanUpRequest request) {

        // The cutoff is the current clock time minus 14 days, wrapped in a DateOnly. For example,
        // run on day D, only rows whose date is before D minus 14 days are selected.
        Calendar compareDate = Calendar.getInstance();
        compareDate.add(Calendar.DAY_OF_MONTH, -14);
        final DateOnly sqlDate = new DateOnly(compareDate.getTime());

        List<PickingRecord> pickingRecords = executor.query(PickingRecord.class, "SELECT * FROM PickingRecord WHERE PRE_DATE < ? ", sqlDate);
        if(pickingRecords.size() > 0)
        {
            for(PickingRecord pickingRecord : pickingRecords){

                String action = "PickingRecord - wrong date";
                // Each selected row is checked again with before() against the same cutoff. Only
                // rows that pass are deleted; the rest are logged with the "wrong date" text and
                // kept.
                if(pickingRecord.getDate().before(sqlDate)) {
                    action = "PickingRecord";
                    executor.delete(pickingRecord);
                }

                Log.d("CleanUp", action);
            }
        }

        // Time entries get the same two-step check, reading the Time table by TMS_DATE.
        List<TimeEntry> timeEntries = executor.query(TimeEntry.class, "SELECT * FROM Time WHERE TMS_DATE < ? ", sqlDate);
        if(timeEntries.size() > 0)
        {
            for(TimeEntry timeEntry : timeEntries)
            {
                String action = "Time - wrong date";
                if(timeEntry.getDate().before(sqlDate)) {
                    action = "Time";
                    executor.delete(timeEntry);
                }

                Log.d("CleanUp", action);
            }
        }

        return null;
    }
}
