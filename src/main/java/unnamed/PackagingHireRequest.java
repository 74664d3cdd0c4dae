/*
 * Carries the stock transaction, contact and date that PackagingHireHandler reports on; any of
 * them may be null.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.Date;
import java.util.UUID;

@HandledBy(handler = PackagingHireHandler.class)
public class PackagingHireRequest extends Request {

    private UUID stockGuid;
    private UUID contactGuid;
    private Date date;

    public PackagingHireRequest(UUID stockGuid, UUID contactGuid, Date date) {
        this.stockGuid = stockGuid;
        this.contactGuid = contactGuid;
        this.date = date;
    }

    public UUID getStockGuid() {
        return stockGuid;
    }

    public UUID getContactGuid() {
        return contactGuid;
    }

    /**
     * Builds a new DateOnly on each call and passes null through, which lets the handler skip the
     * hire lookup.
     */
    public DateOnly getDate() {
        return date == null ? null : new DateOnly(date);
    }
}
