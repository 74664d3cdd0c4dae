/*
 * Persists one RegistrationInfo as encrypted JSON in the key-value store and keeps it in memory
 * after the first load or save. getRegistration serves the in-memory copy, falling back to an
 * empty RegistrationInfo when nothing is stored or decryption fails, so it never returns null.
 * saveRegistration replaces the copy and writes the encrypted entry.
 */
package unnamed;

import android.text.TextUtils;

import java.util.concurrent.locks.ReentrantLock;

public class RegistrationStore {

    private final String registrationKey = "registration";
    private final String dataKey = "data";
    private StringEncryptor cipher;
    private KeyValueStore store;
    /**
     * Static, so it orders access across every RegistrationStore instance, while synchronized
     * guards only one instance.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    private RegistrationInfo cached;

    public RegistrationStore(KeyValueStore store, StringEncryptor cipher) {
        this.store = store;
        this.cipher = cipher;
    }

    private RegistrationInfo parseRegistration(String encrypted) {
        try {
            String key = buildKey();
            String json = cipher.decrypt(encrypted, key);
            return GsonUtils.fromJson(RegistrationInfo.class, json);
        } catch (Exception ex) {
            Analytics.logException(ex, "reg");
            return null;
        }
    }

    /**
     * The key depends only on the installation id, written three times and joined by colons.
     */
    private String buildKey(){
        return String.format("%s:%s:%s", InstallationId.getInstallationId(),
            InstallationId.getInstallationId(), InstallationId.getInstallationId());
    }

    public synchronized RegistrationInfo getRegistration() {
        lock.lock();
        try {
            // Returns the cached object itself, so changes a caller makes to it are seen by later
            // callers even before any save.
            if (cached != null) return cached;
            RegistrationInfo registration = null;
            try {
                if (store.open(registrationKey)) {
                    String encrypted = store.get(dataKey);
                    if (!TextUtils.isEmpty(encrypted)) {
                        registration = parseRegistration(encrypted);
                    }
                }
            } catch (Exception ex) {
                Analytics.logException(ex, "reg");
            }
            if (registration == null) {
                registration = new RegistrationInfo();
            }
            // The empty fallback is cached too, so a failed read is not retried until
            // saveRegistration replaces it.
            cached = registration;
            return registration;
        } finally {
            lock.unlock();
        }
    }

    public synchronized void saveRegistration(RegistrationInfo registration) {
        lock.lock();
        try {
            String json = GsonUtils.toJson(registration, GsonUtils.NamingStyle.UpperCamelCase);
            String key = buildKey();
            String encrypted = cipher.encrypt(json, key);
            // The in-memory copy is updated before the write, so it is served even if put or save
            // then throws; save runs whether or not put succeeds.
            cached = registration;
            store.open(registrationKey);
            try {
                store.put(dataKey, encrypted);
            } finally {
                store.save();
            }
        } finally {
            lock.unlock();
        }
    }

    public enum Status {
        Missing,
        Success,
        Pending
    }
}
