package unnamed;

import java.util.UUID;

/**
 * Requests the recent hire history for one contact and one packaging type.
 */
@HandledBy(handler=PackagingHireListRequestHandler.class)
public class PackagingHireListRequest extends Request {

    private UUID contactGuid;
    private UUID packagingGuid;

    public PackagingHireListRequest(UUID contactGuid, UUID packagingGuid) {

        this.contactGuid = contactGuid;
        this.packagingGuid = packagingGuid;

    }

    public UUID getContactGuid() {
        return contactGuid;
    }

    public UUID getPackagingGuid() {
        return packagingGuid;
    }
}
