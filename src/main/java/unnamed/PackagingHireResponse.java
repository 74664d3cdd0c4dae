/*
 * A result carrying the guid of a packaging hire, fixed when the object is built.
 */
package unnamed;

import java.util.UUID;

public class PackagingHireResponse extends BaseResult {

    private final UUID guid;

    public PackagingHireResponse(UUID guid) {
        this.guid = guid;
    }

    public UUID getGuid() {
        return guid;
    }
}
