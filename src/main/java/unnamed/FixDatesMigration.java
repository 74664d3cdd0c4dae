/*
 * Sets the date columns of six tables to midnight by keeping each value's first ten characters and
 * appending T00:00:00, which drops any time part. The updates run only when the stored version is
 * below 5; the to argument is not used.
 */
package unnamed;

import android.util.Log;

class FixDatesMigration implements MigrationManager.Migration {

    private final int targetVersion = 5;

    @Override
    public void migrate(int from, int to) {
        String status;

        // A from of 5 or more means this step already ran, so nothing is rerun and only the status
        // is logged.
        if (from >= targetVersion) {
            status = "already applied";
        } else {
            Database db = ServiceLocatorHolder.getInstance().lookup(Database.class);
            db.execSql("UPDATE PickingRecord set PRE_DATE = substr(PRE_DATE,1,10)||'T00:00:00'");
            db.execSql("UPDATE Time set TMS_DATE = substr(TMS_DATE,1,10)||'T00:00:00'");
            db.execSql("UPDATE PickingHouseTotal set PHT_DATE = substr(PHT_DATE,1,10)||'T00:00:00'");
            db.execSql("UPDATE StockTransaction set STN_DATE = substr(STN_DATE,1,10)||'T00:00:00'");
            db.execSql("UPDATE Stock set STK_DATE = substr(STK_DATE,1,10)||'T00:00:00'");
            db.execSql("UPDATE PickingArea set PAR_DATE = substr(PAR_DATE,1,10)||'T00:00:00'");
            status = "applied";
        }

        Log.d("FixDates", status);
    }
}
