/*
 * Asks the auth manager to authorise a username and password. It reports whether the returned
 * status was Authorised, plus the farm GUID from the response.
 */
package unnamed;

import android.text.TextUtils;

import java.util.UUID;

public class LoginHandler extends AbstractHandler<LoginRequest, LoginResult> {

    private final AuthManager accessService;

    public LoginHandler(AuthManager accessService) {
        this.accessService = accessService;
    }

    @Override
    public LoginResult handle(LoginRequest request) {
        AuthorisationResponse response = accessService.authorise(request.getUsername(), request.getPassword());
        LoginResult result = new LoginResult();
        result.setAuthorised(response.getStatus() == AuthStatus.Authorised);
        // The farm GUID arrives as text. Null or empty text leaves the result GUID null; otherwise
        // UUID.fromString parses it and throws on a malformed value.
        if (!TextUtils.isEmpty(response.getFarmGuid())) {
            result.setGuid(UUID.fromString(response.getFarmGuid()));
        }
        return result;
    }
}
