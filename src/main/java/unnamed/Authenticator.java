/*
 * Contract for checking credentials, authorising a user and registering a device;
 * OnlineAuthenticator and CachingAuthenticator implement it.
 */
package unnamed;

import java.util.UUID;

public interface Authenticator {
    AuthResult authenticate(UUID deviceId, UUID farmId, String username, String password);

    AuthorisationResponse authorise(String username, String password);

    boolean registerDevice(String username, String password, DeviceRegistration info);
}
