/*
 * Holds the outcome of a stock estimate: the ordered report rows, the period they cover and the
 * stock count the estimate started from. All four are null when no earlier stock count exists.
 */
package unnamed;

import java.util.Date;
import java.util.List;

public class EstimateResult extends BaseResult {
    private final List<ReportEntry> rows;
    private final Date startDate;
    private final Date endDate;
    private final Stock openingStock;

    public EstimateResult(List<ReportEntry> rows, Date startDate, Date endDate, Stock openingStock) {
        this.rows = rows;
        this.startDate = startDate;
        this.endDate = endDate;
        this.openingStock = openingStock;
    }

    public List<ReportEntry> getRows() {
        return rows;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Stock getOpeningStock() {
        return openingStock;
    }
}
