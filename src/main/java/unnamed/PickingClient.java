/*
 * Fetches picking overviews and totals from the picking service. It returns null when the device
 * is offline or a request throws a runtime exception.
 */
package unnamed;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PickingClient extends RestServiceBase implements PickingApi {

    /**
     * Formats dates for the query strings as year, month and day joined by hyphens; only the
     * calendar date is sent, so the time of day is dropped.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
    private final NetworkChecker connectivity;

    public PickingClient(Session session, NetworkChecker connectivity) {
        super("picking", true, session);
        this.connectivity = connectivity;
    }

    @Override
    public PickingOverview getOverview(Date date) {
        if (!connectivity.isOnline()) return null;
        URL url = buildUrl("overview?date=" + dateFormat.format(date));
        try {
            return get(url, PickingOverview.class);
        } catch (RuntimeException ex) {
        }
        return null;
    }

    @Override
    public PickingTotals getTotals(Date fromDate, Date toDate) {
        if (!connectivity.isOnline()) return null;
        URL url = buildUrl("total?fromdate=" + dateFormat.format(fromDate) + "&todate=" + dateFormat.format(toDate));
        try {
            return get(url, PickingTotals.class);
        } catch (RuntimeException ex) {
        }
        return null;
    }
}
