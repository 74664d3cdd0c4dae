/*
 * Provides builders that turn a time entry or a picking record into a SyncMessage inserting a row
 * into the Time or PickingRecord table, stamped with the farm and device GUIDs from the session
 * identity. Its migrate method only logs, under the FixDates tag, when the old version is 5 or
 * more.
 */
package unnamed;

import android.util.Log;

import java.text.DateFormat;

public class PickingRecordMigration implements MigrationManager.Migration {

    private final int targetVersion = 5;

    public PickingRecordMigration() { }

    /**
     * Required fields are always set. Work type, start time and end time are added only when
     * non-null, so those keys are absent rather than null. Start and end are rendered with the
     * caller's DateFormat, while TMS_DATE is passed through as stored.
     */
    private SyncMessage buildTimeRecord(DateFormat format, Session session, TimeEntry timeEntry) {
        SyncMessage time = new SyncMessage("Time", SyncMessage.Operation.Insert, SyncMessage.Priority.Normal);
        time.setValue("TMS_GUID", timeEntry.getGuid());
        time.setValue("TMS_FRM_GUID", session.getIdentity().getFarmGuid());
        time.setValue("TMS_DEV_GUID", session.getIdentity().getDeviceGuid());
        time.setValue("TMS_PKR_GUID", timeEntry.getPickerGuid());
        time.setValue("TMS_DATE", timeEntry.getDate());
        if (timeEntry.getWorkTypeGuid() != null) {
            time.setValue("TMS_WKT_GUID", timeEntry.getWorkTypeGuid());
        }
        if (timeEntry.getStartTime() != null) {
            time.setValue("TMS_STARTTIME", format.format(timeEntry.getStartTime()));
        }
        if (timeEntry.getEndTime() != null) {
            time.setValue("TMS_ENDTIME", format.format(timeEntry.getEndTime()));
        }
        time.setValue("TMS_BREAKS", timeEntry.getBreaks());
        time.setValue("TMS_TOTAL", timeEntry.getTotal());
        time.setValue("TMS_HSE_GUID", timeEntry.houseGuid);
        return time;
    }

    protected SyncMessage buildPickingRecord(PickingRecord p, Session s) {
        SyncMessage record = new SyncMessage("PickingRecord", SyncMessage.Operation.Insert, SyncMessage.Priority.Normal);
        record.setValue("PRE_GUID", p.getGuid());
        record.setValue("PRE_FRM_GUID", s.getIdentity().getFarmGuid());
        record.setValue("PRE_DEV_GUID", s.getIdentity().getDeviceGuid());
        record.setValue("PRE_HSE_GUID", p.getHouseGuid());
        record.setValue("PRE_PKR_GUID", p.getPickerGuid());
        record.setValue("PRE_PRD_GUID", p.getProductGuid());
        record.setValue("PRE_DATE", p.getDate());
        // The created time goes through DateUtils.formatIsoDateTime, unlike PRE_DATE, which is
        // copied as it is.
        record.setValue("PRE_CREATED_TIME", DateUtils.formatIsoDateTime(p.getCreatedTime()));
        record.setValue("PRE_QUANTITY", p.getQuantity());
        return record;
    }

    @Override
    public void migrate(int from, int to) {
        if (from >= targetVersion) {
            Log.d("FixDates", "already applied");
        }
    }
}
