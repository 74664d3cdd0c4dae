/*
 * Holds one schedule per picker, in the order the picker list returned them.
 */
package unnamed;

import java.util.List;

public class TimeSheetResponse extends BaseResult {
    private final List<PickerSchedule> workTimes;

    public TimeSheetResponse(List<PickerSchedule> workTimes) {
        this.workTimes = workTimes;
    }

    public List<PickerSchedule> getWorkTimes() {
        return workTimes;
    }
}
