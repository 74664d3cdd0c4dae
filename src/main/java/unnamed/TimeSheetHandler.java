/*
 * Builds the time sheet for one date: one schedule per picker, filled with that date's time
 * entries in start-time order. It dispatches a picker list request to get pickers and work types,
 * and a house list request to get houses, then indexes both by guid. It then streams that date's
 * Time rows through a callback. The callback links each entry to its work type and house and adds
 * it to its picker's schedule.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class TimeSheetHandler extends ExecutorHandler {

    public TimeSheetHandler(Database database) {
        super(database, true);
    }

    protected TimeSheetResponse fetchTimeSheet(TimeSheetRequest request) {

        DateOnly reqDate = new DateOnly(request.getDate());

        // The result also supplies the work types keyed by guid, which the callback uses for
        // lookups.
        PickerListResult pickerListResult = (PickerListResult) dispatchRequest(new PickerListRequest(true));

        List<Picker> pickers = pickerListResult.getPickers();
        final HashMap<UUID, WorkType> workTypesById = pickerListResult.getWorktypesById();
        final List<PickerSchedule> schedules = new ArrayList<>();
        final HashMap<UUID, PickerSchedule> schedulesByPicker = new HashMap<>();
        for (Picker picker : pickers) {
            // Schedules keep the picker list's order, and the map lets the callback find each one
            // by guid. If a picker guid appears twice, only the later schedule stays in the map.
            PickerSchedule schedule = new PickerSchedule(picker, request.getDate());
            schedules.add(schedule);
            schedulesByPicker.put(picker.guid, schedule);
        }

        // Every house returned is indexed by guid so the callback can attach it to entries.
        HouseListResponse houseListResult = (HouseListResponse) dispatchRequest(new HouseListRequest(null, null));
        final HashMap<UUID, House> housesByGuid = new HashMap<>();
        for (House house : houseListResult.getHouses()) {
            housesByGuid.put(house.guid, house);
        }

        // Because of the ORDER BY, each schedule receives its entries in start-time order.
        executor.query(TimeEntry.class,
                        "SELECT * FROM Time where TMS_DATE =? ORDER BY TMS_STARTTIME asc",
                        new RowCallback<TimeEntry>() {
                            @Override
                            public void onRow(TimeEntry row) {

                                if (row.getWorkTypeGuid() != null) {
                                    row.setWorkType(workTypesById.get(row.getWorkTypeGuid()));
                                    // A work type guid that is not in the map aborts the whole
                                    // query with a RuntimeException whose message is empty.
                                    if (row.getWorkType() == null) {
                                        throw new RuntimeException("");
                                    }
                                }

                                PickerSchedule schedule = schedulesByPicker.get(row.getPickerGuid());
                                // Entries for pickers that are not in the list are dropped.
                                if (schedule != null) {
                                    schedule.getEntries().add(row);
                                }

                                if (row.houseGuid != null) {
                                    // An unknown house guid leaves the house null.
                                    row.setHouse(housesByGuid.get(row.houseGuid));
                                }
                            }
                        },
                reqDate);
        return new TimeSheetResponse(schedules);
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return fetchTimeSheet((TimeSheetRequest) request);
    }
}
