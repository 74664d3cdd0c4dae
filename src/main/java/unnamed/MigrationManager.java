/*
 * Brings stored data up to version 6 by reading a saved version number, calling each registered
 * migration in list order with that old version, then saving 6. Each migration decides for itself
 * from the old version whether to act.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class MigrationManager {

    private final String VERSION_FILE = "version.dat";

    interface Migration {

        void migrate(int from, int to);
    }

    private final KeyValueStore store;
    private final List<Migration> migrations = new ArrayList<Migration>();
    private final int CURRENT_VERSION = 6;

    public MigrationManager(KeyValueStore store) {
        this.store = store;

        //Add migrations
        migrations.add(new FixDatesMigration());
        migrations.add(new FixUUIDCaseMigration());
        migrations.add(new EmptyMigration());
    }

    public void runMigrations() {
        // A missing file, a missing key or an unparsable value all count as version 0, so the
        // migrations treat the data as never migrated.
        int version = 0;
        if (store.open(VERSION_FILE)) {
            String v = store.get("VERSION");
            try {
                version = Integer.parseInt(v);
            } catch (Exception ex) {
                version = 0;
            }
        }
        // Only an exact match skips the run; any other stored value, even one above 6, calls every
        // migration.
        if (version == CURRENT_VERSION) {
            return;
        }
        for (Migration m : migrations) {
            m.migrate(version, CURRENT_VERSION);
        }
        store.open(VERSION_FILE);
        store.put("VERSION", Integer.toString(CURRENT_VERSION));
        store.save();
    }
}
