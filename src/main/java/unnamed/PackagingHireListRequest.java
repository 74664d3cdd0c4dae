package unnamed;

import java.util.UUID;

/**
 * Requests the recent hire history for one contract and one packaging type.
 */
@HandledBy(handler=PackagingHireListRequestHandler.class)
public class PackagingHireListRequest extends Request {

    private UUID contractGuid;
    private UUID packagingGuid;

    public PackagingHireListRequest(UUID contractGuid, UUID packagingGuid) {

        this.contractGuid = contractGuid;
        this.packagingGuid = packagingGuid;

    }

    public UUID getContractGuid() {
        return contractGuid;
    }

    public UUID getPackagingGuid() {
        return packagingGuid;
    }
}
