/*
 * Immutable carrier of schedule items and a select-all flag. The list reference is stored as
 * given, so later changes to the caller's list show through getItems.
 */
package unnamed;

import java.util.List;

/**
 * Carries picker schedule items and a select-all flag. The annotation routes it to TimeSheetSaveHandler.
 */
@HandledBy(handler = TimeSheetSaveHandler.class)
public class ClockRequest extends Request {

    private final List<PickerSchedule> items;
    private final boolean selectAll;

    public ClockRequest(List<PickerSchedule> items, boolean selectAll) {
        this.items = items;
        this.selectAll = selectAll;
    }

    public List<PickerSchedule> getItems() {
        return items;
    }
    public boolean getSelectAll() {
        return selectAll;
    }
}
