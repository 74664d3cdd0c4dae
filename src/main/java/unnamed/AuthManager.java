/*
 * Passes sign-in calls to a CachingAuthenticator and keeps the Session in step with the outcome. A
 * successful authenticate stores the credentials, farm and device ids as the session identity, and
 * authenticateSaved later reads that identity back to repeat the check. authorise downgrades a
 * response with no farm GUID to Unauthorised, and registerDevice passes straight through.
 */
package unnamed;

import android.text.TextUtils;

import java.util.UUID;

public class AuthManager {
    private final CachingAuthenticator authenticator;
    private final Session session;

    public AuthManager(CachingAuthenticator authenticator, Session session) {
        this.authenticator = authenticator;
        this.session = session;
    }

    /**
     * Re-checks the identity already held in the session, so the session must hold an identity
     * with credentials before this is called.
     */
    public AuthResult authenticateSaved() {
        return authenticator.authenticate(
            session.getIdentity().getDeviceGuid(),
            session.getIdentity().getFarmGuid(),
            session.getIdentity().getCredentials().getUsername(),
            session.getIdentity().getCredentials().getPassword()
        );
    }

    public AuthResult authenticate(UUID deviceId, UUID farmId, String username, String password) {
        AuthResult result = authenticator.authenticate(deviceId, farmId, username, password);
        // Only an Authorised result replaces the session identity; Unauthorised, Pending or
        // NotAvailable results leave any earlier identity in place.
        if (result.getStatus() == AuthStatus.Authorised) {
            Credentials credentials = new Credentials(username, password);
            session.setIdentity(new Session.Identity(credentials, farmId, deviceId));
        }
        return result;
    }

    public AuthorisationResponse authorise(String username, String password) {
        AuthorisationResponse response = authenticator.authorise(username, password);
        // A null or empty farm GUID counts as a failed authorisation, whatever status the
        // authenticator set.
        if (TextUtils.isEmpty(response.getFarmGuid())) {
            response.setStatus(AuthStatus.Unauthorised);
        }
        return response;
    }

    public boolean registerDevice(String username, String password, DeviceRegistration registration) {
        return authenticator.registerDevice(username, password, registration);
    }
}
