/*
 * Mapped row of the WorkType table describing one kind of work for a farm, with its hourly rate
 * and earliest start time. Its parent and break list are transient and are filled by callers, not
 * loaded with the row. breakMinutesUpTo reads that list, so it returns 0 until breaks are added.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

@Table(value = "WorkType")
public class WorkType {

    @Column(value = "WKT_GUID")
    @PrimaryKey
    public UUID guid;

    @Column(value = "WKT_FRM_GUID")
    public UUID farmGuid;

    @Column(value = "WKT_NAME")
    public String name;

    /**
     * Stored kind, one of Picking, Hourly or Salary.
     */
    @Column(value = "WKT_TYPE")
    public WorkTypeKind kind;

    @Column(value = "WKT_NONPICKING_WKT_GUID")
    public UUID nonPickingGuid;

    @Column(value = "WKT_HOUR_RATE")
    public double hourRate;

    @Column(value = "WKT_EARLIEST_STARTTIME")
    public Date earliestStartTime;


    /**
     * Not persisted; set only through setParent.
     */
    @Transient
    private WorkType parent;

    /**
     * Final and created empty. getBreaks returns this live list without copying, so callers add
     * breaks through it.
     */
    @Transient
    private final ArrayList<WorkTypeBreak> breaks = new ArrayList<>();

    public WorkType() {

    }

    // Sum of the fixed break durations that start at or before the given time.
    public int breakMinutesUpTo(int time) {
        int retVal = 0;
        for (WorkTypeBreak b : this.breaks) {
            // The check is inclusive. Only fixed breaks with both boxed fields set are counted. For
            // example, breaks at 120 (15) and 240 (30) with time 240 give 45.
            if (Boolean.TRUE.equals(b.isFixedDuration) && b.timeFromStart != null && b.fixedDuration != null
                    && b.timeFromStart.intValue() <= time)
                retVal += b.fixedDuration.intValue();
        }

        // Returns 0 for an empty list or a time earlier than every break. The time and the result
        // use the same units as timeFromStart and fixedDuration.
        return retVal;
    }

    public UUID getGuid() {
        return this.guid;
    }

    public void setParent(WorkType parent) {
        this.parent = parent;
    }

    public void setKind(WorkTypeKind kind) {
        this.kind = kind;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGuid(UUID guid) {
        this.guid = guid;
    }

    public UUID getFarmGuid() {
        return this.farmGuid;
    }

    public void setFarmGuid(UUID farmGuid) {
        this.farmGuid = farmGuid;
    }

    public String getName() {
        return this.name;
    }

    public void setNonPickingGuid(UUID nonPickingGuid) {
        this.nonPickingGuid = nonPickingGuid;
    }

    public WorkTypeKind getKind() {
        return this.kind;
    }

    public UUID getNonPickingGuid() {
        return this.nonPickingGuid;
    }

    public WorkType getParent() {
        return this.parent;
    }

    public ArrayList<WorkTypeBreak> getBreaks() {
        return this.breaks;
    }
}
