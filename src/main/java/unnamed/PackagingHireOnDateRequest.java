package unnamed;

import java.util.Date;
import java.util.UUID;

/**
 * Asks for the packaging hire balance of one contract and packaging type as of a date. Only the
 * day part of the date is used.
 */
@HandledBy(handler=PackagingHireOnDateRequestHandler.class)
public class PackagingHireOnDateRequest extends Request {

    private UUID contractGuid;
    private UUID packagingGuid;
    private Date date;

    public PackagingHireOnDateRequest(UUID contractGuid, UUID packagingGuid, Date date) {

        this.contractGuid = contractGuid;
        this.packagingGuid = packagingGuid;
        this.date = date;

    }

    public UUID getPackagingGuid() {
        return packagingGuid;
    }

    public UUID getContractGuid() {
        return contractGuid;
    }

    public Date getDate() {
        return date;
    }
}
