/*
 * Holds the loaded time entry to delete; TimeDeleteHandler also reads its GUID for sync.
 */
package unnamed;

@HandledBy(handler = TimeDeleteHandler.class)
public class TimeDeleteRequest extends Request {

    private final TimeEntry timeEntry;

    public TimeDeleteRequest(TimeEntry timeEntry) {
        this.timeEntry = timeEntry;
    }

    public TimeEntry getTimeEntry() {
        return this.timeEntry;
    }
}
