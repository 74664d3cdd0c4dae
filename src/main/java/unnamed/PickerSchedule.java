/*
 * PickerSchedule collects one picker's time entries for one date. After every add it sorts the
 * entries by start time and trims any entry that runs past the next one's start. New entries take
 * their date from the schedule and their picker guid from the picker. addPeriod picks a work type
 * from the picker's current assignment, while addHousePeriod always copies it and also records a
 * house. describe and describeEntries turn entries into readable text.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PickerSchedule{

    private final List<TimeEntry> entries = new ArrayList<>();
    private final Picker picker;
    private final Date date;

    /**
     * The prefix is Picking when the entry has no work type or a Picking one. A house adds its
     * name padded with spaces, so "Picking " plus " H1 " gives a double space. Times are rendered
     * by formatTime; with neither start nor end, nothing is added. Breaks above zero append, for
     * example, " (15m break)".
     */
    public static String describe(TimeEntry te){
        String description = (te.getWorkType() == null || te.getWorkType().getKind() == WorkTypeKind.Picking) ? "Picking " : "Nonpicking ";
        description += (te.getHouse() != null ? " " + te.getHouse().name  + " " : "");
        if (te.getStartTime() != null && te.getEndTime() != null)
            description += LocaleDateFormats.formatTime(te.getStartTime()) + " to " + LocaleDateFormats.formatTime(te.getEndTime());
        else if (te.getStartTime() != null)
            description += "from " + LocaleDateFormats.formatTime(te.getStartTime());
        else if (te.getEndTime() != null)
            description += "no start time, end: " + LocaleDateFormats.formatTime(te.getEndTime());
        if (te.getBreaks() > 0)
            description += String.format(" (%sm break)", te.getBreaks());
        return description;
    }

    /**
     * Sorts by start time, so every entry must have a non-null start time. Then, for each entry
     * except the last, a missing end time or one after the next start is set to that next start.
     * For example, 08:00-12:00 followed by 11:00-14:00 becomes 08:00-11:00. The last entry's end
     * is left as is.
     */
    private void adjustEndTimes(){

        Collections.sort(entries, new Comparator<TimeEntry>(){
            @Override
            public int compare(TimeEntry object1, TimeEntry object2) {
                return compareByStart(object1, object2);
            }

            public int compareByStart(TimeEntry te1, TimeEntry te2) {
                return te1.getStartTime().compareTo(te2.getStartTime());
            }
        });
        int lastEntryIndex = entries.size() - 1;
        for (int i = 0; i < entries.size(); ++i){
            TimeEntry te = entries.get(i);
            // The last entry has no following entry to clip against.
            if (i == lastEntryIndex)
                continue;
            TimeEntry nextEntry = entries.get(i + 1);
            if (te.getEndTime() == null || te.getEndTime().after(nextEntry.getStartTime()))
                te.setEndTime(nextEntry.getStartTime());
        }
    }

    public PickerSchedule(Picker picker, Date date){
        this.picker = picker;
        this.date = date;
    }

    public Picker getPicker() {
        return picker;
    }

    public void addPeriod(Date startTime, Date endTime, int breaks){
        TimeEntry te = new TimeEntry();
        te.setDate(new DateOnly(this.date));
        te.setStartTime(startTime);
        te.setEndTime(endTime);
        te.setBreaks(breaks);
        te.setPickerGuid(getPicker().getGuid());
        // With an assignment of kind Picking whose parent is non-picking, the entry takes the
        // assignment's non-picking guid and the parent. With a non-picking assignment, it takes
        // the picker's work type guid and the assignment itself. In every other case, including a
        // null assignment, the work type is not set here.
        if (getPicker().getAssignment() != null){
            if (getPicker().getAssignment().getKind() == WorkTypeKind.Picking && getPicker().getAssignment().getParent() != null && getPicker().getAssignment().getParent().getKind() != WorkTypeKind.Picking){
                // picking assignment whose parent is a non-picking work type
                te.setWorkTypeGuid(getPicker().getAssignment().getNonPickingGuid());
                te.setWorkType(getPicker().getAssignment().getParent());
            }
            else if (getPicker().getAssignment().getKind() != WorkTypeKind.Picking){
                te.setWorkTypeGuid(getPicker().getWorkTypeGuid());
                te.setWorkType(getPicker().getAssignment());
            }
        }
        entries.add(te);
        // Re-sorting after each add keeps entries in start order, which also reorders anything a
        // caller got earlier from getEntries.
        adjustEndTimes();
    }

    /**
     * Always copies the picker's work type and assignment. A null house gives a null houseGuid and
     * house.
     */
    public void addHousePeriod(Date startTime, Date endTime, int breaks, House house){
        TimeEntry te = new TimeEntry();
        te.setDate(new DateOnly(this.date));
        te.setStartTime(startTime);
        te.setEndTime(endTime);
        te.setBreaks(breaks);
        te.setPickerGuid(getPicker().getGuid());
        te.setWorkTypeGuid(getPicker().getWorkTypeGuid());
        te.houseGuid = (house != null) ? house.getGuid() : null;
        te.setWorkType(getPicker().getAssignment());
        te.setHouse(house);
        entries.add(te);
        adjustEndTimes();
    }

    public Date getDate() {
        return date;
    }

    public List<TimeEntry> getEntries() {
        // Returns the live list, so a caller's changes bypass the sorting and trimming done on
        // add.
        return entries;
    }

    /**
     * Joins the describe output of each entry, in start order, with a newline between entries and
     * none before the first. No entries gives an empty string.
     */
    public CharSequence describeEntries(){
        if (entries == null || entries.size() == 0) return "";
        CharSequence text = "";
        // addNL starts true only to mark the first entry, which gets no preceding newline. After
        // that it stays false.
        boolean addNL = true;
        for (TimeEntry te : entries){
            if (!addNL)
                text += "\n";
            text += describe(te);
            addNL = false;
        }
        return text;
    }
}
