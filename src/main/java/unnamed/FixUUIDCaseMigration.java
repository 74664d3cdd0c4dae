/*
 * Rewrites the listed GUID columns in PickingRecord, Time and PickingHouseTotal to upper case. It
 * acts only when the stored version is below 3 and ignores the to argument.
 */
package unnamed;

import android.util.Log;

class FixUUIDCaseMigration implements MigrationManager.Migration {

    private final int targetVersion = 3;

    @Override
    public void migrate(int from, int to) {
        String status;

        if (from >= targetVersion) {
            status = "already applied";
        } else {
            // The Database comes from the global service locator, so it must be registered before
            // migrations run.
            Database db = ServiceLocatorHolder.getInstance().lookup(Database.class);
            // Each statement updates every row of its table; upper is idempotent, so running it
            // again would leave the data unchanged.
            db.execSql("UPDATE PickingRecord set PRE_HSE_GUID = upper(PRE_HSE_GUID)");
            db.execSql("UPDATE PickingRecord set PRE_PKR_GUID = upper(PRE_PKR_GUID)");
            db.execSql("UPDATE PickingRecord set PRE_PRD_GUID = upper(PRE_PRD_GUID)");
            db.execSql("UPDATE PickingRecord set PRE_GUID = upper(PRE_GUID)");
            db.execSql("UPDATE Time set TMS_PKR_GUID = upper(TMS_PKR_GUID)");
            db.execSql("UPDATE Time set TMS_GUID = upper(TMS_GUID)");
            db.execSql("UPDATE PickingHouseTotal set PHT_GUID = upper(PHT_GUID)");
            db.execSql("UPDATE PickingHouseTotal set PHT_HSE_GUID = upper(PHT_HSE_GUID)");
            db.execSql("UPDATE PickingHouseTotal set PHT_PRD_GUID = upper(PHT_PRD_GUID)");
            status = "applied";
        }

        Log.d("FixUUIDCase", status);
    }
}
