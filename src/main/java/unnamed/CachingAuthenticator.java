/*
 * Wraps an online authenticator with an encrypted on-device cache, so sign-in can still be checked
 * when the server cannot be reached. An Authorised online result overwrites the cache with the
 * password's SHA-256 hash, stored as JSON and encrypted under a key derived from the credentials.
 * Any other online answer except NotAvailable blanks the cache. On NotAvailable, or when no online
 * authenticator was given, the entry is decrypted with the key derived from the submitted
 * credentials and its hash is compared with the password's.
 */
package unnamed;

import android.text.TextUtils;

import java.util.UUID;

public class CachingAuthenticator implements Authenticator {
    /**
     * offlineKey selects the store area and dataKey the single entry in it, so each new cached
     * sign-in overwrites the previous one.
     */
    private final String dataKey = "data";
    private final String offlineKey = "Offline";
	private final Authenticator onlineAuthenticator;
    private final KeyValueStore store;
    private final StringEncryptor cipher;

	public CachingAuthenticator(OnlineAuthenticator onlineAuthenticator, KeyValueStore store, StringEncryptor cipher) {
		this.onlineAuthenticator = onlineAuthenticator;
        this.store = store;
        this.cipher = cipher;
	}

    private CachedCredentials loadCached(String requestKey) {
        if (store.open(offlineKey)) {
            String encrypted = store.get(dataKey);
            if (!TextUtils.isEmpty(encrypted)) {
                return parseCached(requestKey, encrypted);
            }
        }
        return null;
    }

    /**
     * Overwrites the entry with an empty string rather than removing it; save runs even if put
     * throws, and any failure is only logged.
     */
    private void clearCache() {
        try {
            if (store.open(offlineKey)) {
                try {
                    store.put(dataKey, "");
                } finally {
                    store.save();
                }
            }
        } catch (Exception ex) {
            Analytics.logException(ex, "OfflineAuth");
        }
    }

    /**
     * The result starts as NotAvailable and keeps that status when nothing usable is cached.
     * Because the decryption key includes the password hash, a different password also derives a
     * different key. Whether it ends as Unauthorised or NotAvailable therefore depends on how
     * decrypt and parsing respond to that key.
     */
    private AuthResult authenticateOffline(String username, String password) {
        AuthResult result = new AuthResult();
        result.setOnline(false);
        result.setStatus(AuthStatus.NotAvailable);
        String requestKey = buildRequestKey(username, password);
        CachedCredentials cached = loadCached(requestKey);
        if (cached != null) {
            String token = cipher.sha256(password);
            if (matchesHash(token, cached.getToken())) {
                result.setStatus(AuthStatus.Authorised);
            } else {
                result.setStatus(AuthStatus.Unauthorised);
            }
        }
        return result;
    }

    private boolean matchesHash(String token, String cached) {
        return token.equals(cached);
    }

    private void cacheCredentials(String username, String password) {
        try {
            store.open(offlineKey);
            String requestKey = buildRequestKey(username, password);
            String encrypted = encryptCredentials(requestKey, password);
            store.put(dataKey, encrypted);
            store.save();
        } catch (Exception ex) {
            Analytics.logException(ex, "OfflineAuth");
        }
    }

    private String encryptCredentials(String requestKey, String password) {
        CachedCredentials cached = new CachedCredentials();
        cached.setToken(cipher.sha256(password));
        String json = GsonUtils.toJson(cached, GsonUtils.NamingStyle.UpperCamelCase);
        return cipher.encrypt(json, requestKey);
    }

    /**
     * Decryption or parse exceptions are swallowed and reported as null, which loadCached passes
     * on as no cached entry.
     */
    private CachedCredentials parseCached(String requestKey, String cached) {
        try {
            String json = cipher.decrypt(cached, requestKey);
            return GsonUtils.fromJson(CachedCredentials.class, json);
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Joins the installation id, username, password hash and a fixed service address with colons.
     * The same credentials on an unchanged installation give the same key, which lets a later
     * offline check decrypt the stored entry.
     */
    private String buildRequestKey(String username, String password) {
        return String.format(
            "%s:%s:%s:%s",
            InstallationId.getInstallationId(),
            username,
            cipher.sha256(password),
            "https://api.example/services/"
        );
    }

    @Override
    public AuthResult authenticate(UUID deviceId, UUID farmId, String username, String password) {
        if (onlineAuthenticator == null) {
            return authenticateOffline(username, password);
        } else {
            AuthResult result = onlineAuthenticator.authenticate(deviceId, farmId, username, password);
            // NotAvailable returns the cache's result in place of the online one. Authorised
            // refreshes the cache. Unauthorised or Pending erase it, so a rejected password cannot
            // pass offline against the old entry.
            switch (result.getStatus()) {
                case NotAvailable:
                    return authenticateOffline(username, password);
                case Authorised:
                    cacheCredentials(username, password);
                    break;
                default:
                    clearCache();
                    break;
            }
            return result;
        }
    }

    @Override
    public AuthorisationResponse authorise(String username, String password) {
        return onlineAuthenticator.authorise(username, password);
    }

    @Override
    public boolean registerDevice(String username, String password, DeviceRegistration info) {
        return onlineAuthenticator.registerDevice(username, password, info);
    }
}
