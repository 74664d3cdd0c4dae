package unnamed;

import java.util.UUID;

/**
 * Requests the latest hire for each packaging type on one contract.
 */
@HandledBy(handler = PackagingLastHiresRequestHandler.class)
public class PackagingLastHiresRequest extends Request {

    private UUID contractGuid;

    public PackagingLastHiresRequest(UUID contractGuid)
    {
        this.contractGuid = contractGuid;
    }

    public UUID getContractGuid() {
        return contractGuid;
    }
}
