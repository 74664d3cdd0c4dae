/*
 * Turns a clock request into stored time entries and outgoing sync messages. handleRequest casts
 * the request and hands it to saveTimeSheets. That method walks every schedule's entries and sets
 * each entry's date, total and breaks. It then writes the entry through the inherited executor and
 * enqueues one low-priority "Time" message for it. The session supplies the farm and device GUIDs
 * only on inserts, and a new formatter is built on every call, so no formatter is shared between
 * calls.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

/**
 * Saves each submitted time entry locally and queues one "Time" sync message per entry.
 */
public class TimeSheetSaveHandler extends ExecutorHandler {

    /**
     * Read only on the insert path, for the farm and device GUIDs.
     */
    private final Session session;
    /**
     * Receives every message built here, one per entry, each after that entry's local write.
     */
    private final SyncMessageSink messageSink;

    public TimeSheetSaveHandler(Database database, Session session, SyncMessageSink messageSink) {
        super(database, false);
        this.session = session;
        this.messageSink = messageSink;
    }

    /**
     * Entries without a GUID are inserted and send a full insert message. Entries that already
     * have one are updated and send only their GUID and time fields. Always returns an empty
     * result.
     */
    protected TimeSyncResult saveTimeSheets(ClockRequest request) {
        // Times are sent as 24-hour "HH:mm:ss". The fixed UK locale keeps the output independent
        // of device settings.
        DateFormat outputFormat = new SimpleDateFormat("HH:mm:ss", Locale.UK);

        // Entries are handled in request order, schedule by schedule, so their messages are queued
        // in that same order.
        for (PickerSchedule schedule : request.getItems()) {
            for (TimeEntry entry : schedule.getEntries()) {
                // Replaces the entry date with a DateOnly built from it, so the stored row and the
                // message carry the same value.
                DateOnly date = new DateOnly(entry.getDate());
                entry.setDate(date);

                // Breaks are reset before computeTotal and are recalculated only for a positive
                // total, then subtracted. For example, a total of 8 with breaks of 0.5 is saved
                // and sent as 7.5.
                if (request.getSelectAll() && entry.getWorkType() != null) {
                    entry.breaks = 0;
                    entry.computeTotal();
                    if (entry.total > 0) {
                        entry.breaks = entry.getWorkType().breakMinutesUpTo(entry.total);
                        entry.total -= entry.breaks;
                    }
                } else {
                    // Without select-all or a work type, the entry's existing breaks are kept and
                    // nothing is subtracted from the total here.
                    entry.computeTotal();
                }
                SyncMessage message;

                // A null GUID marks a new entry. The GUID is set before the insert so the row and
                // the message share it.
                boolean doUpdate = entry.getGuid() != null;
                if (!doUpdate) {
                    entry.setGuid(UUID.randomUUID());
                    executor.insert(entry);
                    message = new SyncMessage("Time", SyncMessage.Operation.Insert, SyncMessage.Priority.Low);
                    message.setValue("TMS_GUID", entry.getGuid());
                    // Only inserts carry the identity, device, picker, date and work type columns.
                    message.setValue("TMS_FRM_GUID", session.getIdentity().getFarmGuid());
                    message.setValue("TMS_DEV_GUID", session.getIdentity().getDeviceGuid());
                    message.setValue("TMS_PKR_GUID", entry.getPickerGuid());
                    message.setValue("TMS_DATE", date);
                    if (entry.getWorkTypeGuid() != null) {
                        message.setValue("TMS_WKT_GUID", entry.getWorkTypeGuid());
                    }
                } else {
                    // An existing entry is updated in place and keeps the GUID it arrived with.
                    executor.update(entry);
                    message = new SyncMessage("Time", SyncMessage.Operation.Update, SyncMessage.Priority.Low);
                    message.setValue("TMS_GUID", entry.getGuid());
                }

                // Null start or end times are left out of the message rather than sent empty.
                if (entry.getStartTime() != null)
                    message.setValue("TMS_STARTTIME", outputFormat.format(entry.getStartTime()));
                if (entry.getEndTime() != null)
                    message.setValue("TMS_ENDTIME", outputFormat.format(entry.getEndTime()));

                // Breaks, total and house GUID are sent on inserts and updates alike, carrying the
                // values computed above.
                message.setValue("TMS_BREAKS", entry.getBreaks());
                message.setValue("TMS_TOTAL", entry.getTotal());
                message.setValue("TMS_HSE_GUID", entry.houseGuid);

                // Enqueued only after the insert or update call has returned, so an exception from
                // the executor stops the loop with no message for that entry, while earlier
                // entries stay queued.
                messageSink.enqueue(message);
            }
        }

        // The result is built with no data, whatever the number of entries processed.
        return new TimeSyncResult();
    }

    /**
     * The request must be a ClockRequest; any other type fails the cast.
     */
    @Override
    protected BaseResult handleRequest(Request request) {
        return saveTimeSheets((ClockRequest) request);
    }
}
