package unnamed;

import java.util.UUID;

/**
 * Requests the latest hire for each packaging type of one contact.
 */
@HandledBy(handler = PackagingLastHiresRequestHandler.class)
public class PackagingLastHiresRequest extends Request {

    private UUID contactGuid;

    public PackagingLastHiresRequest(UUID contactGuid)
    {
        this.contactGuid = contactGuid;
    }

    public UUID getContactGuid() {
        return contactGuid;
    }
}
