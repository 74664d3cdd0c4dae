/*
 * Mapped row of the Time table for one picker's work on one day. It holds start and end times,
 * break minutes, a total, and the GUIDs of its work type and house. The WorkType and House objects
 * are transient and hold only what callers attach. The setters never recompute total, so
 * computeTotal must be called after changing the date, times or breaks.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

import java.util.Date;
import java.util.UUID;

@Table(value = "Time")
public class TimeEntry {

    @Column(value = "TMS_GUID")
    @PrimaryKey
    public UUID guid;

    @Column(value = "TMS_PKR_GUID")
    @Unique
    public UUID pickerGuid;

    @Column(value = "TMS_DATE")
    @Unique
    public DateOnly date;

    @Column(value = "TMS_STARTTIME")
    public Date startTime;

    @Column(value = "TMS_ENDTIME")
    public Date endTime;

    /**
     * Break minutes that computeTotal subtracts from the worked span.
     */
    @Column(value = "TMS_BREAKS")
    public int breaks;

    @Column(value = "TMS_TOTAL")
    public int total;

    @Column(value = "TMS_WKT_GUID")
    public UUID workTypeGuid;

    @Column(value = "TMS_HSE_GUID")
    public UUID houseGuid;

    /**
     * Not persisted; stays null until a caller sets it.
     */
    @Transient
    private WorkType workType;

    @Transient
    private House house;

    public UUID getGuid() {
        return this.guid;
    }

    public TimeEntry() {
    }

    public void setBreaks(int breaks) {
        this.breaks = breaks;
    }

    public void setHouse(House house) {
        this.house = house;
    }

    public void setWorkType(WorkType workType) {
        this.workType = workType;
    }

    public void setDate(DateOnly date) {
        this.date = date;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setGuid(UUID guid) {
        this.guid = guid;
    }

    public UUID getPickerGuid() {
        return this.pickerGuid;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setPickerGuid(UUID pickerGuid) {
        this.pickerGuid = pickerGuid;
    }

    public DateOnly getDate() {
        return this.date;
    }

    public void setWorkTypeGuid(UUID workTypeGuid) {
        this.workTypeGuid = workTypeGuid;
    }

    public Date getStartTime() {
        return this.startTime;
    }

    // Total minutes worked on the entry's date, less breaks; never negative.
    public void computeTotal() {
        if (this.startTime != null && this.endTime != null) {

            // Only the hour and minute of each stored time are kept and placed on the entry's own
            // date, so their seconds and calendar day are ignored. With a null date, Joda's
            // DateTime uses the current instant.
            DateTime day = new DateTime(date);

            DateTime start = new DateTime(this.startTime);
            DateTime startOnDay = new DateTime(day.getYear(), day.getMonthOfYear(), day.getDayOfMonth(), start.getHourOfDay(), start.getMinuteOfHour(), 0);

            DateTime end = new DateTime(this.endTime);
            DateTime endOnDay = new DateTime(day.getYear(), day.getMonthOfYear(), day.getDayOfMonth(), end.getHourOfDay(), end.getMinuteOfHour(), 0);

            // An end earlier in the day than the start gives a negative span, which is clamped to
            // 0. For example, 07:30 to 16:15 is 525 minutes, and with 30 minutes of breaks the
            // total is 495.
            Minutes timeSpan = Minutes.minutesBetween(startOnDay, endOnDay);
            this.total = timeSpan.getMinutes() - this.breaks;
            if (this.total < 0)
                this.total = 0;
        } else{
            // A missing start or end time resets total to 0 instead of keeping an earlier value.
            this.total = 0;
        }
    }

    public Date getEndTime() {
        return this.endTime;
    }

    public int getBreaks() {
        return this.breaks;
    }

    public int getTotal() {
        return this.total;
    }

    public UUID getWorkTypeGuid() {
        return this.workTypeGuid;
    }

    public WorkType getWorkType() {
        return this.workType;
    }

    public House getHouse() {
        return this.house;
    }
}
