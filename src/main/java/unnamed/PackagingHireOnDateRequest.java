package unnamed;

import java.util.Date;
import java.util.UUID;

/**
 * Asks for the packaging hire balance of one contact and packaging type as of a date. Only the
 * day part of the date is used.
 */
@HandledBy(handler=PackagingHireOnDateRequestHandler.class)
public class PackagingHireOnDateRequest extends Request {

    private UUID contactGuid;
    private UUID packagingGuid;
    private Date date;

    public PackagingHireOnDateRequest(UUID contactGuid, UUID packagingGuid, Date date) {

        this.contactGuid = contactGuid;
        this.packagingGuid = packagingGuid;
        this.date = date;

    }

    public UUID getPackagingGuid() {
        return packagingGuid;
    }

    public UUID getContactGuid() {
        return contactGuid;
    }

    public Date getDate() {
        return date;
    }
}
