/*
 * Robolectric tests walk the Record time screen. Rows seeded on the fake server arrive at the
 * first sync, and `openDay` opens the screen from Home and confirms the preselected day. Helpers
 * then press toolbar items, buttons, dialog buttons and list rows, idling the main looper after
 * each so fragment transactions and dialogs settle. Results are read three ways: the Pickers page
 * text through `shiftRow`, the local Time table through `times`, and the server rows after
 * `upload`. The pager in `R.id.container` hosts its pages as child fragments, so `page` searches
 * its child fragment manager rather than the activity's.
 */
package com.nornemex.farmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.nornemex.farmmanager.ui.HomeActivity;
import com.nornemex.farmmanager.ui.TimeActivity;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import unnamed.ActionButtonsFragment;
import unnamed.Database;
import unnamed.DateUtils;
import unnamed.DetailsPagerFragment;
import unnamed.ServiceLocatorHolder;
import unnamed.ShiftListFragment;
import unnamed.SyncManager;
import unnamed.TimeEntry;

@RunWith(RobolectricTestRunner.class)
public class TimeTest extends AppFlow {
    /**
     * Picker and work-type guids that must match the server's seeded rows. The expected texts show
     * the two pickers as the first and second rows of the Pickers page, and the work types as
     * Picking and Nonpicking.
     */
    private static final String ANNA = "C0000000-0000-0000-0000-000000000001";
    private static final String PICKING = "B0000000-0000-0000-0000-000000000001";
    private static final String BEN = "C0000000-0000-0000-0000-000000000002";
    private static final String CLEANING = "B0000000-0000-0000-0000-000000000002";

    /**
     * Prefixes the device's current local date in `yyyy-MM-dd'T'` form, so `today("08:00:00")`
     * gives today's date, a T, then 08:00:00. That is the text form the Time rows use.
     */
    private static String today(String time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'").format(new Date()) + time;
    }

    /** A Time row entered on the server, downloaded at the first sync. */
    private void serverTime(String guid, String picker, String workType, String start, String end, String breaks) {
        // An open shift is stored as the text NULL in `TMS_ENDTIME` rather than as a missing key.
        // `TMS_DATE` is midnight of today and `TMS_TOTAL` starts at 0.
        Map<String, String> row = new LinkedHashMap<>();
        row.put("TMS_GUID", guid);
        row.put("TMS_PKR_GUID", picker);
        row.put("TMS_DATE", today("00:00:00"));
        row.put("TMS_STARTTIME", today(start));
        row.put("TMS_ENDTIME", end == null ? "NULL" : today(end));
        row.put("TMS_BREAKS", breaks);
        row.put("TMS_TOTAL", "0");
        row.put("TMS_WKT_GUID", workType);
        server.putRow(AppFlow.FARM, "Time", row);
    }

    /** Opens "Record time" from Home and presses Done on the calendar (today is selected). */
    private TimeActivity openDay() throws Exception {
        HomeActivity home = AppFlow.home();
        TimeActivity screen = AppFlow.open(home, "Record time");
        menu(screen, R.id.menu_done);
        return screen;
    }

    /** Presses a toolbar menu item, as shown (the screens compare the item itself). */
    private static void menu(TimeActivity screen, int id) {
        // Idling first lets the toolbar menu exist before `performIdentifierAction` looks up the
        // id. Idling after lets the screen change it triggers complete.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the view of whatever fragment fills `R.id.container` now. Idling first makes any
     * pending replacement take effect, so callers find buttons on the screen actually shown.
     */
    private static View shown(TimeActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private static void click(TimeActivity screen, int id) {
        // The lookup throws if the current screen has no view with that id, which fails the test
        // at the step that went wrong.
        shown(screen).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a time button and sets the time in its dialog. */
    private static void pickTime(TimeActivity screen, int button, int hour, int minute) {
        // The cast below assumes the button opened a `TimePickerDialog` and that it is the latest
        // dialog.
        click(screen, button);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Setting the time and pressing the positive button delivers the time to the screen's
        // listener, as a user's OK would.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the pager's first page presses the button, ticks the listed rows and confirms. */
    private static void bulk(TimeActivity screen, int button, int... rows) {
        // The action buttons sit on a pager page, so the button is found through `page`. The list
        // that follows is on the screen it opens.
        page(screen, ActionButtonsFragment.class).getView().findViewById(button).performClick();
        ListView list = shown(screen).findViewById(android.R.id.list);
        for (int row : rows) {
            // `performItemClick` needs a row view, so `getView` builds a fresh one for the
            // position; the position also serves as the row id.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        }
        click(screen, R.id.bulk_edit_confirm);
    }

    /**
     * Reads one picker's Time rows straight from the local database, so checks see what was saved
     * before any upload.
     */
    private static List<TimeEntry> times(String picker) {
        return ServiceLocatorHolder.getInstance().lookup(Database.class)
                .query(TimeEntry.class, "SELECT * FROM Time WHERE TMS_PKR_GUID=?", UUID.fromString(picker));
    }

    private void upload() throws InterruptedException {
        ServiceLocatorHolder.getInstance().lookup(SyncManager.class).startBoth();
        AppFlow.awaitSync();
    }

    /**
     * Returns the first child fragment of the pager that is of the given type. If none matches,
     * the `AssertionError` names the type and the pager, so a test shows clearly which screen it
     * was on instead.
     */
    private static Fragment page(TimeActivity screen, Class<?> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pager = screen.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no page " + type.getSimpleName() + " in " + pager);
    }

    /** The rows of the Pickers page as "title | entries". */
    private static String shiftRow(TimeActivity screen, int position) {
        // The adapter builds a detached row for the position: `text1` holds the picker title and
        // `scheduleEntry` the day's entries, joined by a pipe.
        ListView list = ((ShiftListFragment) page(screen, ShiftListFragment.class)).getListView();
        android.view.View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText() + " | "
                + ((TextView) row.findViewById(R.id.scheduleEntry)).getText();
    }

    /**
     * Two seeded rows for the first picker give a finished Picking shift with its 30m break and an
     * open Nonpicking shift with no end. The second picker has no rows, so the text after the pipe
     * is empty.
     */
    @Test
    public void doneLoadsTheDaysTimeSheet() throws Exception {
        serverTime("D0000000-0000-0000-0000-000000000001", ANNA, PICKING, "08:00:00", "12:30:00", "30");
        serverTime("D0000000-0000-0000-0000-000000000002", ANNA, CLEANING, "13:00:00", null, "0");

        TimeActivity screen = openDay();

        assertEquals(DetailsPagerFragment.class, screen.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertEquals("101 - Anna | Picking 8:00 AM to 12:30 PM (30m break)\nNonpicking from 1:00 PM", shiftRow(screen, 0));
        assertEquals("102 - Ben | ", shiftRow(screen, 1));
    }

    @Test
    public void bulkClockOnThenClockOffWithWorkTypeBreaks() throws Exception {
        // The `KioskTimePerHouse` setting set to Y makes a clock-on record a house. This shows as
        // House 1 in the row text and as `TMS_HSE_GUID` on upload.
        Map<String, String> perHouse = new LinkedHashMap<>();
        perHouse.put("SET_GUID", "E3000000-0000-0000-0000-0000000000A1");
        perHouse.put("SET_FRM_GUID", AppFlow.FARM);
        perHouse.put("SET_KEY", "KioskTimePerHouse");
        perHouse.put("SET_VALUE", "Y");
        server.putRow(AppFlow.FARM, "Setting", perHouse);
        // Picking has its fixed 30m break at 240m; a set-time break and a break that is not of
        // fixed duration add nothing.
        server.putRow(AppFlow.FARM, "WorkTypeBreak", DispatchTest.row("BRK_GUID", "B1000000-0000-0000-0000-000000000002",
                "BRK_WKT_GUID", PICKING, "BRK_SET_TIME", today("12:00:00"), "BRK_TIME_FROM_START", "NULL",
                "BRK_IS_FIXED_DURATION", "N", "BRK_IS_SET_TIME_DATA", "Y", "BRK_FIXED_DURATION", "NULL"));
        server.putRow(AppFlow.FARM, "WorkTypeBreak", DispatchTest.row("BRK_GUID", "B1000000-0000-0000-0000-000000000003",
                "BRK_WKT_GUID", PICKING, "BRK_TIME_FROM_START", "120",
                "BRK_IS_FIXED_DURATION", "N", "BRK_IS_SET_TIME_DATA", "N", "BRK_FIXED_DURATION", "15"));
        TimeActivity screen = openDay();

        // Clock-on ticks both pickers, sets start 8:00 and types a 15-minute break. After saving,
        // the pager is back and the second picker's row shows an open Picking shift in House 1.
        bulk(screen, R.id.addItemButton, 0, 1);
        pickTime(screen, R.id.entry_edit_start, 8, 0);
        ((EditText) shown(screen).findViewById(R.id.entry_edit_breaks)).setText("15");
        click(screen, R.id.entry_edit_save);

        assertEquals(DetailsPagerFragment.class, screen.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertEquals("102 - Ben | Picking  House 1 from 8:00 AM (15m break)", shiftRow(screen, 1));
        assertNull(times(BEN).get(0).getEndTime());
        assertEquals(View.VISIBLE, page(screen, ActionButtonsFragment.class).getView().findViewById(R.id.saveButton).getVisibility());

        // Clock-off ticks only the first picker and sets the end to 17:00. The span 8:00 to 17:00
        // is 540 minutes; less the 30 in `TMS_BREAKS` that leaves the expected total of 510.
        bulk(screen, R.id.saveButton, 0);
        pickTime(screen, R.id.endTimeButton, 17, 0);
        click(screen, R.id.noBreakBox);
        menu(screen, R.id.save_time_entry);
        upload();

        Map<String, String> anna = server.rows(AppFlow.FARM, "Time").get(times(ANNA).get(0).getGuid().toString().toUpperCase());
        assertEquals("08:00:00", anna.get("TMS_STARTTIME"));
        assertEquals("17:00:00", anna.get("TMS_ENDTIME"));
        assertEquals("30", anna.get("TMS_BREAKS"));
        assertEquals("510", anna.get("TMS_TOTAL"));
        // Clock-off updates the existing entry instead of adding a second one for that picker.
        assertEquals(1, times(ANNA).size());
        Map<String, String> ben = server.rows(AppFlow.FARM, "Time").get(times(BEN).get(0).getGuid().toString().toUpperCase());
        assertEquals("15", ben.get("TMS_BREAKS"));
        assertEquals("A0000000-0000-0000-0000-000000000001", ben.get("TMS_HSE_GUID"));
        // The second picker was not clocked off, so the uploaded row still has no end time.
        assertNull(ben.get("TMS_ENDTIME"));
    }

    /** Opens Anna on the Pickers page, then her first entry. */
    private static ListView annasEntries(TimeActivity screen) {
        ListView shifts = ((ShiftListFragment) page(screen, ShiftListFragment.class)).getListView();
        shifts.performItemClick(shifts.getAdapter().getView(0, null, shifts), 0, 0);
        return shown(screen).findViewById(android.R.id.list);
    }

    /**
     * The seeded 8:00 to 12:30 entry is edited to end at 13:00. That is 300 minutes less the 30
     * break, a total of 270. A long press and confirming the dialog then delete the entry locally
     * and empty the list, and the next upload removes it from the server.
     */
    @Test
    public void editsThenDeletesOnePickersEntry() throws Exception {
        serverTime("D0000000-0000-0000-0000-000000000001", ANNA, PICKING, "08:00:00", "12:30:00", "30");
        TimeActivity screen = openDay();

        ListView entries = annasEntries(screen);
        // The subtitle names the picker whose entries are listed.
        assertEquals("101 - Anna", screen.getSupportActionBar().getSubtitle());
        entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
        pickTime(screen, R.id.entry_edit_end, 13, 0);
        click(screen, R.id.entry_edit_save);

        TimeEntry row = times(ANNA).get(0);
        assertEquals(270, row.getTotal());
        upload();
        assertEquals("13:00:00", server.rows(AppFlow.FARM, "Time").get("D0000000-0000-0000-0000-000000000001").get("TMS_ENDTIME"));

        // The list is read again from the fragment now shown, after returning from the edit
        // screen.
        entries = shown(screen).findViewById(android.R.id.list);
        entries.getOnItemLongClickListener().onItemLongClick(entries, entries.getAdapter().getView(0, null, entries), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(times(ANNA).isEmpty());
        assertEquals(0, entries.getAdapter().getCount());
        upload();
        assertTrue(server.rows(AppFlow.FARM, "Time").isEmpty());
    }

    /**
     * Saving a new entry with no start time must show the refusal message and write nothing.
     * Ending the seeded 8:00 entry at 7:00 then saves it with total 0 instead of a negative count,
     * since 7:00 less 8:00 is already minus 60 before the break.
     */
    @Test
    public void rangeWithoutStartIsRefusedAndEndBeforeStartCountsNoTime() throws Exception {
        serverTime("D0000000-0000-0000-0000-000000000001", ANNA, PICKING, "08:00:00", "12:30:00", "30");
        TimeActivity screen = openDay();

        bulk(screen, R.id.addItemButton, 1);
        click(screen, R.id.entry_edit_save);
        assertEquals("A start time is required",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(times(BEN).isEmpty());
        // Two home presses back out of the refused entry to the pager, where `annasEntries` finds
        // the Pickers page again.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        shadowOf(screen).clickMenuItem(android.R.id.home);

        ListView entries = annasEntries(screen);
        entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
        pickTime(screen, R.id.entry_edit_end, 7, 0);
        click(screen, R.id.entry_edit_save);

        assertEquals(0, times(ANNA).get(0).getTotal());
    }

    @Test
    public void firstOfferedDayStaysSelectedInTheAfternoon() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Makes local time about 15:00: `offset` is 15 minus the current UTC hour, so at 20 UTC it
        // is -5 and the zone becomes GMT-05:00. Only at 0 UTC does it exceed 14; subtracting 24
        // then gives GMT-09:00. `%+03d` prints the sign and two digits.
        int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
        try {                                             // it is now mid-afternoon here
            TimeActivity screen = AppFlow.open(AppFlow.home(), "Record time");
            Calendar first = Calendar.getInstance();
            // The first offered day is `pageLimit` minus 1 days back, taken at its start of day so
            // it compares equal to the calendar's selected date.
            first.add(Calendar.DAY_OF_MONTH, 1 - HomeActivity.pageLimit);
            Date firstDay = DateUtils.startOfDay(first.getTime());
            ((CalendarPickerView) screen.findViewById(R.id.calendar_view)).selectDate(firstDay);
            menu(screen, R.id.menu_done);
            assertEquals(DetailsPagerFragment.class, screen.getSupportFragmentManager().findFragmentById(R.id.container).getClass());

            // Going back from the pager must show the calendar still on the day being edited, not
            // today.
            shadowOf(screen).clickMenuItem(android.R.id.home);
            shown(screen);                                // the calendar again, on the day being edited
            assertEquals(firstDay, ((CalendarPickerView) screen.findViewById(R.id.calendar_view)).getSelectedDate());
        } finally {
            // Restores the default zone, which is shared by the whole JVM, so later tests do not
            // run in the shifted zone.
            TimeZone.setDefault(zone);
        }
    }
}
