/*
 * Answers this device's pending re-upload requests by queuing its picking records and time entries
 * again as low-priority sync inserts. resendDeviceMessages reads the device messages with type
 * REUPLOAD and state N, oldest first. It parses each message's JSON content into a date range and
 * passes that range to resendPickingRecords and then resendTimeEntries. Each message is then
 * deleted locally, and an update carrying state P and a count summary is queued. Farm and device
 * guids come from the shared session, and every message goes to the same sink.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nornemex.farmmanager.core.DateOnly;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeviceMessageResendHandler extends ExecutorHandler {
    private final SyncMessageSink queue;
    private final Session session;


    public DeviceMessageResendHandler(Database database, SyncMessageSink queue, Session session) {
        super(database, false);
        this.queue = queue;
        this.session = session;
    }

    /**
     * Selects rows created after fromDate, or updated after it, but only if they were created
     * before toDate. A null updated time never passes the second test. Returns the number of rows
     * queued.
     */
    private int resendPickingRecords(Date fromDate, Date toDate) {
         List<PickingRecord> pickingRecords = executor.query(PickingRecord.class,
                 "SELECT * from PickingRecord where " +
                         "(PRE_CREATED_TIME > ? OR (PRE_UPDATED_TIME IS NOT NULL AND PRE_UPDATED_TIME > ?)) " +
                         "AND PRE_CREATED_TIME < ?",
                 fromDate, fromDate, toDate);

        for (PickingRecord dbRow : pickingRecords) {

            // A row that was never edited falls back to its created time, so PRE_UPDATED_TIME is
            // always filled in.
            Date updatedTime = dbRow.updatedTime != null
                    ? dbRow.updatedTime
                    : dbRow.getCreatedTime();


            // Sent as an Insert carrying the full set of fields, with farm and device guids taken
            // from the session.
            SyncMessage message = new SyncMessage("PickingRecord", SyncMessage.Operation.Insert, SyncMessage.Priority.Low);
            message.setValue("PRE_GUID", dbRow.getGuid());
            message.setValue("PRE_FRM_GUID", session.getIdentity().getFarmGuid());
            message.setValue("PRE_DEV_GUID", session.getIdentity().getDeviceGuid());
            message.setValue("PRE_HSE_GUID", dbRow.getHouseGuid());
            message.setValue("PRE_PKR_GUID", dbRow.getPickerGuid());
            message.setValue("PRE_PRD_GUID", dbRow.getProductGuid());
            message.setValue("PRE_DATE", dbRow.getDate());
            message.setValue("PRE_CREATED_TIME", DateUtils.formatIsoDateTime(dbRow.getCreatedTime()));
            message.setValue("PRE_UPDATED_TIME", DateUtils.formatIsoDateTime(updatedTime));
            message.setValue("PRE_QUANTITY", dbRow.getQuantity());
            queue.enqueue(message);
        }

        return pickingRecords.size();
    }



    /**
     * fromDate is excluded and toDate is included. Returns the number of entries queued.
     */
    private int resendTimeEntries(Date fromDate, Date toDate) {
        List<TimeEntry> entries = executor.query(TimeEntry.class,
                "SELECT * FROM Time where TMS_DATE > ? and TMS_DATE <= ? ORDER BY TMS_STARTTIME asc",
                fromDate, toDate);

        // Built once per call, because SimpleDateFormat is not thread-safe. Only the time of day
        // is kept: half past two in the afternoon becomes "14:30:00".
        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.UK);
        for (TimeEntry dbRow : entries) {
            DateOnly date = new DateOnly(dbRow.getDate());

            SyncMessage message = new SyncMessage("Time", SyncMessage.Operation.Insert, SyncMessage.Priority.Low);
            message.setValue("TMS_GUID", dbRow.getGuid());
            message.setValue("TMS_FRM_GUID", session.getIdentity().getFarmGuid());
            message.setValue("TMS_DEV_GUID", session.getIdentity().getDeviceGuid());
            message.setValue("TMS_PKR_GUID", dbRow.getPickerGuid());
            message.setValue("TMS_DATE", date);
            // Optional fields are set only when present, so absent values are left out of the
            // message.
            if (dbRow.getWorkTypeGuid() != null)
                message.setValue("TMS_WKT_GUID", dbRow.getWorkTypeGuid());
            if (dbRow.getStartTime() != null)
                message.setValue("TMS_STARTTIME", timeFormat.format(dbRow.getStartTime()));
            if (dbRow.getEndTime() != null)
                message.setValue("TMS_ENDTIME", timeFormat.format(dbRow.getEndTime()));
            message.setValue("TMS_BREAKS", dbRow.getBreaks());
            message.setValue("TMS_TOTAL", dbRow.getTotal());
            message.setValue("TMS_HSE_GUID", dbRow.houseGuid);

            queue.enqueue(message);
        }

        return entries.size();
    }



    protected DeviceMessageResendResponse resendDeviceMessages(DeviceMessageResendRequest request) {

        List<DeviceMessage> deviceMessages = executor.query(DeviceMessage.class,
                "SELECT * FROM DeviceMessage where DMG_DEV_GUID =? AND DMG_STATE =? AND DMG_TYPE =? ORDER BY DMG_DATE ASC ",
                session.getIdentity().getDeviceGuid(),
                "N",
                "REUPLOAD");

        // With no request pending, an empty response is returned before any parser is built.
        if (deviceMessages.size() == 0)
            return new DeviceMessageResendResponse();

        // Dates in the content must follow this pattern, with hours and minutes but no seconds. A
        // value that doesn't match makes fromJson throw.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm")
                .create();

        for (DeviceMessage message : deviceMessages) {

            DateRangeResponse response = gson.fromJson(message.content, DateRangeResponse.class);
            Date fromDate = response.fromDate;
            Date toDate = response.toDate;
            int pickingRecordCount = resendPickingRecords(fromDate, toDate);
            int timeRecordCount = resendTimeEntries(fromDate, toDate);
            // Example: 3 picking records and 2 time entries give "Records: 3 Times: 2".
            response.result = "Records: " + pickingRecordCount + " Times: " + timeRecordCount;
            message.state = "P";
            // The local row is removed, so the state change reaches the server only through the
            // update queued below.
            executor.delete(message);

            SyncMessage update = new SyncMessage("DeviceMessage", SyncMessage.Operation.Update, SyncMessage.Priority.Low);
            update.setValue("DMG_GUID", message.guid);
            update.setValue("DMG_STATE", message.state);
            // The response, now holding its result, is serialised again with upper camel case
            // names and sent as the new content.
            update.setValue("DMG_CONTENT", GsonUtils.toJson(response, GsonUtils.NamingStyle.UpperCamelCase));
            queue.enqueue(update);
        }

        return new DeviceMessageResendResponse();
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        // The cast relies on @HandledBy routing only DeviceMessageResendRequest to this handler.
        return resendDeviceMessages((DeviceMessageResendRequest) request);
    }
}
