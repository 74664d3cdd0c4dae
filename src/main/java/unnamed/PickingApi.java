/*
 * Picking data queries for a single date or for a from and to date range.
 */
package unnamed;

import java.util.Date;

public interface PickingApi {
    PickingOverview getOverview(Date date);
    PickingTotals getTotals(Date fromDate, Date toDate);
}
