/*
 * Holds the date of the requested time sheet. The handler uses it both for the Time query and for
 * each schedule.
 */
package unnamed;

import java.util.Date;

@HandledBy(handler = TimeSheetHandler.class)
public class TimeSheetRequest extends Request {

    private final Date date;

    public TimeSheetRequest(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
