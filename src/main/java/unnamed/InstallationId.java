/*
 * Returns one random UUID per installation, kept in the "Installation" key-value store and cached
 * in a static field after the first call.
 */
package unnamed;

import java.util.UUID;

public class InstallationId {

    private static final String FILE_NAME = "Installation";
    private static final String ID_KEY = "id";

    private static String cachedId;

    /**
     * Synchronized so two threads on first use cannot generate and save different ids.
     */
    synchronized public static String getInstallationId() {

        if (cachedId == null) {
            KeyValueStore storage =
                    ServiceLocatorHolder.getInstance().lookup(KeyValueStore.class);

            if (storage.open(FILE_NAME)) {
                cachedId = storage.get(ID_KEY);
                // An id already stored is reused and cached.
                if (cachedId != null) return cachedId;
            }
            storage.open(FILE_NAME);
            // No stored id was found, so a new random one is stored and saved for later runs.
            cachedId = UUID.randomUUID().toString();
            storage.put(ID_KEY, cachedId);
            storage.save();
        }

        return cachedId;
    }

}
