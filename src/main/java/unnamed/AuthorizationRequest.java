/*
 * Public fields with the user and form GUIDs and the credentials that AuthorizationHandler reads.
 */
package unnamed;

import java.util.UUID;

@HandledBy(handler = AuthorizationHandler.class)
public class AuthorizationRequest extends Request {

    public UUID userGuid;

    public UUID formGuid;

    public String username;

    public String password;
}
