/*
 * Authenticates a request by passing its user and form GUIDs, username and password to the auth
 * manager. Only the returned status is copied into a new result.
 */
package unnamed;

public class AuthorizationHandler extends AbstractHandler<AuthorizationRequest, AuthorizationResult> {

    private final AuthManager authenticator;

    public AuthorizationHandler(AuthManager authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public AuthorizationResult handle(AuthorizationRequest request) {

        AuthResult res = authenticator.authenticate(request.userGuid, request.formGuid, request.username, request.password);

        AuthorizationResult result = new AuthorizationResult();
        result.status = res.getStatus();

        return result;
    }
}
