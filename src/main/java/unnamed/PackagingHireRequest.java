package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.Date;
import java.util.UUID;

@HandledBy(handler = PackagingHireHandler.class)
public class PackagingHireRequest extends Request {

    private UUID stockGuid;
    private UUID contractGuid;
    private Date date;

    public PackagingHireRequest(UUID stockGuid, UUID contractGuid, Date date) {
        this.stockGuid = stockGuid;
        this.contractGuid = contractGuid;
        this.date = date;
    }

    public UUID getStockGuid() {
        return stockGuid;
    }

    public UUID getContractGuid() {
        return contractGuid;
    }

    /**
     * Builds a new DateOnly on each call, or returns null when no date was given.
     */
    public DateOnly getDate() {
        return date == null ? null : new DateOnly(date);
    }
}
