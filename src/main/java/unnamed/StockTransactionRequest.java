/*
 * Selects stock transactions of one direction, either the most recent fifty or those dated within
 * an inclusive range. StockTransactionHandler reads latestOnly to choose the query.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.Date;

@HandledBy(handler = StockTransactionHandler.class)
public class StockTransactionRequest extends Request {
    /**
     * True only for the direction-only constructor, where both dates stay null and are ignored.
     */
    private final boolean latestOnly;
    private final Date fromDate;
    private final Date toDate;
    private final Direction direction;

    /***
     * Used to request the 50 most recent stock transactions
     */
    public StockTransactionRequest(Direction direction) {
        this.latestOnly = true;
        this.fromDate = null;
        this.toDate = null;
        this.direction = direction;
    }

    /**
     * Used to get the stock transactions for a date range
     */
    StockTransactionRequest(final DateOnly fromDate, final DateOnly toDate, Direction direction) {
        this.latestOnly = false;
        // DateOnly values are kept as plain Date fields and passed straight to the BETWEEN query
        // as its bounds.
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.direction = direction;
    }

    public boolean getLatestOnly() {
        return latestOnly;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public Direction getDirection() {
        return direction;
    }
}
