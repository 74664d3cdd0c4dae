/*
 * Calls the auth service through the RestServiceBase helpers, setting the caller's credentials on
 * the base before each request. authenticate posts the device and farm GUIDs and maps HTTP 200 to
 * the server's result, 401 to Unauthorised, and anything else to NotAvailable. authorise maps its
 * outcome to a status, and registerDevice to a boolean.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class OnlineAuthenticator extends RestServiceBase implements Authenticator {

    private NetworkChecker connectivity;
    private RegistrationStore registrationStore;

    public OnlineAuthenticator(RegistrationStore registrationStore, Session session, NetworkChecker connectivity) {
        super("auth", true, session);
        this.registrationStore = registrationStore;
        this.connectivity = connectivity;
    }


    @Override
    public AuthResult authenticate(UUID deviceId, UUID farmId, String username, String password) {
        Log.d("Authentication", "start authenticate");
        // With no network the method skips the request and goes straight to the NotAvailable
        // result below.
        if (connectivity.isOnline()) {
            try {
                setCredentials(new Credentials(username, password));
                URL url = buildUrl("authenticate");
                DeviceRegistration request = new DeviceRegistration();
                // deviceId and farmId must be non-null; a null throws inside the try and ends as
                // NotAvailable.
                request.setDeviceGuid(deviceId.toString());
                request.setFarmGuid(farmId.toString());

                Holder<Integer> statusCode = new Holder<>();
                AuthResult result = post(url, request, AuthResult.class, statusCode);
                if (statusCode.getValue() == HttpURLConnection.HTTP_OK) {
                    if (result != null) {
                        result.setOnline(true);
                        // keep the stored device PIN in step with the one the server returned
                        RegistrationInfo registration = registrationStore.getRegistration();
                        // Saves only when the server sent a PIN that differs from the stored one;
                        // a null server PIN leaves the stored PIN alone.
                        if (result.getDevicePin() != null && !result.getDevicePin().equals(registration.getDevicePin())) {
                            registration.setDevicePin(result.getDevicePin());
                            registrationStore.saveRegistration(registration);
                        }
                        return result;
                    }
                } else {
                    // A 200 with a null body skips this branch and falls through to NotAvailable.
                    // Only 401 becomes Unauthorised; every other status is logged and also becomes
                    // NotAvailable.
                    boolean unauthorised = statusCode.getValue() == HttpURLConnection.HTTP_UNAUTHORIZED;
                    ServiceException ex = ServiceException.unexpectedResponse(statusCode.getValue(), "", HttpURLConnection.HTTP_OK);
                    Analytics.logException(ex, "auth");
                    if (unauthorised) {
                        AuthResult unAuthResult = new AuthResult();
                        unAuthResult.setStatus(AuthStatus.Unauthorised);
                        unAuthResult.setOnline(true);
                        return unAuthResult;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Analytics.logException(ex, "auth");
            }
        }
        Log.d("Authentication", "end authenticate");
        AuthResult result = new AuthResult();
        // CachingAuthenticator checks only this NotAvailable status to switch to its cache, and
        // the cache result it then returns has online set to false.
        result.setStatus(AuthStatus.NotAvailable);
        result.setOnline(true);
        return result;
    }

    @Override
    public AuthorisationResponse authorise(final String username, final String password) {
        // Starts from an Unauthorised response, which is returned for any non-200 status or
        // exception. On 200 the status depends only on whether a farm GUID is present.
        setCredentials(new Credentials(username, password));
        AuthorisationResponse authResponse = new AuthorisationResponse();
        authResponse.setStatus(AuthStatus.Unauthorised);
        URL url = buildUrl("authorise");
        try {
            Holder<Integer> statusCode = new Holder<>();
            AuthorisationResponse response = post(url, null, AuthorisationResponse.class, statusCode);
            if (statusCode.getValue() == HttpURLConnection.HTTP_OK) {
                response.setStatus(!TextUtils.isEmpty(response.getFarmGuid()) ? AuthStatus.Authorised : AuthStatus.Unauthorised);
                return response;
            }
        } catch (Exception ex) {
            Log.d("OnlineAuthentication", "Exception:"+ex.getMessage());
        }
        return authResponse;
    }

    @Override
    public boolean registerDevice(String username, String password, DeviceRegistration info) {
        setCredentials(new Credentials(username, password));
        URL url = buildUrl("device/register");
        try {
            // Success means the post completed without throwing; no response body is read.
            postWithoutResponse(url, info);
            return true;
        } catch (Exception ex) {
            Analytics.logException(ex, "auth");
            return false;
        }
    }

}
