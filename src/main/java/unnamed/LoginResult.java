/*
 * Outcome of a login: whether the status was Authorised, and the farm GUID, which stays null when
 * the response had none.
 */
package unnamed;

import java.util.UUID;

public class LoginResult extends BaseResult {

    private boolean authorised;

    private UUID guid;

    public void setGuid(UUID guid) {
        this.guid = guid;
    }

    public void setAuthorised(boolean authorised) {
        this.authorised = authorised;
    }

    public boolean getAuthorised() {
        return this.authorised;
    }

    public UUID getGuid() {
        return this.guid;
    }
}
