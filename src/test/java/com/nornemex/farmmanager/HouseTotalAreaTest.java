/*
 * Robolectric tests that drive the house-total and area-recording screens from Home, then check
 * both the local database rows and what a sync uploads to the test server. Each test opens a
 * screen by its menu label and acts on it through the PickingTest helpers (tap, click, menu,
 * dialog, press). It idles the main looper so that posted work and background results land before
 * anything is asserted. Local state is read through the Database found in ServiceLocatorHolder,
 * and remote state through server.rows for the farm and table. Several tests cover lifecycle
 * edges: recreation, a fragment created before its view exists, and a stored size read that has
 * not yet finished.
 */
package com.nornemex.farmmanager;

import static com.nornemex.farmmanager.PickingTest.click;
import static com.nornemex.farmmanager.PickingTest.dialog;
import static com.nornemex.farmmanager.PickingTest.list;
import static com.nornemex.farmmanager.PickingTest.menu;
import static com.nornemex.farmmanager.PickingTest.press;
import static com.nornemex.farmmanager.PickingTest.sync;
import static com.nornemex.farmmanager.PickingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.lifecycle.Lifecycle;

import com.nornemex.farmmanager.ui.AreaActivity;
import com.nornemex.farmmanager.ui.HomeActivity;
import com.nornemex.farmmanager.ui.NumberPicker;
import com.nornemex.farmmanager.ui.PickingHouseTotalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.nornemex.farmmanager.core.DateOnly;

import unnamed.Database;
import unnamed.HouseListFragment;
import unnamed.HouseProductQuantityFragment;
import unnamed.PickingArea;
import unnamed.PickingAreaFragment;
import unnamed.PickingHouseTotal;
import unnamed.PickingHouseTotalQuantitiesFragment;
import unnamed.RequestDispatcher;
import unnamed.SavePickingAreasRequest;
import unnamed.ServiceLocatorHolder;

/** Issue 6: Record house totals and Record area, from Home against the stubs/ farm server. */
@RunWith(RobolectricTestRunner.class)
public class HouseTotalAreaTest extends AppFlow {

    /**
     * Returns every row of the table, mapped to the given type. Callers that read get(0) therefore
     * depend on the table holding just the row they expect. The table name is concatenated
     * straight into the SQL, so only fixed table names from this class are passed.
     */
    private static <T> List<T> rows(Class<T> type, String table) {
        return ServiceLocatorHolder.getInstance().lookup(Database.class).query(type, "SELECT * FROM " + table);
    }

    /** Home as it shows after the first sync brought this device's permissions (Record area = Y). */
    private static AreaActivity openArea() throws Exception {
        // The activity returned here is not used; a separate HomeActivity is built, idled and
        // synced before the menu entry is looked up, because the entry is only offered after that
        // sync.
        AppFlow.home();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppFlow.awaitSync();
        return AppFlow.open(home, "Record area");
    }

    @Test
    public void recordsHouseTotalsEditsAndAddsMore() throws Exception {
        // Worked path: the first entry stores 2, the edit raises it to 3, and "add more" adds 1,
        // so the single row ends at 4 both on screen and on the server.
        PickingHouseTotalActivity screen = AppFlow.open(AppFlow.home(), "Record house totals");
        tap(screen, 0);                                   // House 1: no totals yet, quantity screen
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HouseProductQuantityFragment);
        // The last argument is how far the picker at that row is raised, as the later edit from 2
        // to 3 with a value of 1 shows.
        click(screen, 0, R.id.numberPicker, 2);
        menu(screen, R.id.menu_done);
        assertEquals(2, rows(PickingHouseTotal.class, "PickingHouseTotal").get(0).getQuantity());

        tap(screen, 0);                                   // reopened: the totals screen lists the row
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PickingHouseTotalQuantitiesFragment);
        assertEquals(1, list(screen).getCount());
        click(screen, 0, R.id.picker_quantity, 1);        // edit: 2 -> 3
        assertEquals(3, rows(PickingHouseTotal.class, "PickingHouseTotal").get(0).getQuantity());
        menu(screen, R.id.actionAdd);                     // add more: + 1
        click(screen, 0, R.id.numberPicker, 1);
        menu(screen, R.id.menu_done);
        // The added 1 is merged into the listed row's 3 instead of appearing as a second row, so
        // the first list child shows 4.
        assertEquals(4.0, ((NumberPicker) list(screen).getChildAt(0).findViewById(R.id.picker_quantity)).getValue(), 0);

        sync();
        Map<String, String> row = server.rows(AppFlow.FARM, "PickingHouseTotal").values().iterator().next();
        assertEquals("4", row.get("PHT_QUANTITY"));
        assertEquals(PickingTest.PRODUCT_1, row.get("PHT_PRD_GUID"));
        assertNotNull(row.get("PHT_UPDATED_TIME"));
        // Exactly one server row proves that the edit and the addition updated the same record
        // rather than uploading new ones.
        assertEquals(1, server.rows(AppFlow.FARM, "PickingHouseTotal").size());
    }

    @Test
    public void savesWindowSettingsAndPickerAreas() throws Exception {
        // The stored window size starts at 1.5 with windows off. The test changes both and checks
        // that they reach the server as settings.
        AreaActivity screen = openArea();
        EditText size = screen.findViewById(R.id.sizeText);
        ToggleButton windows = screen.findViewById(R.id.windowToggle);
        assertEquals("1.5", size.getText().toString());
        assertFalse(windows.isChecked());
        size.setText("2");
        windows.performClick();
        // The idle lets the work posted by the text change and the toggle run before the settings
        // view is left.
        shadowOf(Looper.getMainLooper()).idle();

        // Leaving the settings view brings up the house list, so the following tap selects its
        // first house.
        screen.findViewById(R.id.backButton).performClick();
        tap(screen, 0);                                   // House 1, area 200 = 100 windows of 2
        assertEquals(4, list(screen).getCount());
        // With windows on and a size of 2, house area 200 gives 200 / 2 = 100 windows, which is
        // why the total is counted against 100.0 windows.
        click(screen, 0, R.id.picker, 3);                 // 3 windows for 101 - Anna
        assertEquals("Total: 3.0 of 100.0 windows", ((TextView) screen.findViewById(R.id.total)).getText().toString());
        menu(screen, R.id.actionSave);
        // The stored area is windows times window size: 3 × 2.0 = 6.0.
        assertEquals(6.0, rows(PickingArea.class, "PickingArea").get(0).getArea(), 0);

        sync();
        assertEquals("6.0", server.rows(AppFlow.FARM, "PickingArea").values().iterator().next().get("PAR_AREA"));
        Map<String, Map<String, String>> settings = server.rows(AppFlow.FARM, "Setting");
        // The size typed as "2" is uploaded as "2.0", showing it is held as a double; the toggle
        // goes up as "Y".
        assertEquals("2.0", settings.get("E3000000-0000-0000-0000-000000000001").get("SET_VALUE"));
        assertEquals("Y", settings.get("E3000000-0000-0000-0000-000000000002").get("SET_VALUE"));
    }

    @Test
    public void typedAreaUpdatesTheStoredRowAndLeavingCanDiscard() throws Exception {
        // Windows stay off here, so totals are in plain area against 200.0 with no "windows"
        // suffix.
        AreaActivity screen = openArea();
        screen.findViewById(R.id.backButton).performClick();
        tap(screen, 0);
        click(screen, 1, R.id.picker, 2);                 // 102 - Ben: 2, saved as a new row
        menu(screen, R.id.actionSave);

        tap(screen, 0);                                   // reopened: Ben's stored row, typed 2.5
        tap(screen, 1);
        ((EditText) dialog().findViewById(R.id.quantityText)).setText("2.5");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The typed 2.5 replaces the row's stored 2 rather than adding to it, so the total reads
        // 2.5, not 4.5.
        assertEquals("Total: 2.5 of 200.0", ((TextView) screen.findViewById(R.id.total)).getText().toString());
        menu(screen, R.id.actionSave);
        List<PickingArea> saved = rows(PickingArea.class, "PickingArea");
        // A single row after the second save shows it updated the stored row instead of inserting
        // another.
        assertEquals(1, saved.size());
        assertEquals(2.5, saved.get(0).getArea(), 0);

        tap(screen, 0);
        click(screen, 0, R.id.picker, 1);                 // Anna: 1, then Back and Cancel
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.confirm_discard_areas), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // The negative button still leaves the screen for the house list, and the unsaved value of
        // 1 is dropped, so the row count stays at one.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HouseListFragment);
        assertEquals(1, rows(PickingArea.class, "PickingArea").size());
    }

    @Test
    public void newAreaLeftAtZeroIsInsertedOnceSavedWithAValue() throws Exception {
        // Builds a PickingArea by hand and saves it through the RequestDispatcher, without any
        // screen. This isolates the rule that a new row is only inserted when its area is
        // non-zero.
        AppFlow.home();
        PickingArea area = new PickingArea();
        area.setDate(new DateOnly(new Date()));
        area.setHouseGuid(UUID.fromString("A0000000-0000-0000-0000-000000000001"));
        area.setPackerGuid(UUID.fromString("C0000000-0000-0000-0000-000000000001"));
        area.setArea(1);
        area.setArea(0);                                  // set, then back to zero: not stored
        RequestDispatcher dispatcher = ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class);
        // The callback ignores the result; the looper idle that follows is what lets the request
        // finish before the table is read.
        dispatcher.dispatch(new SavePickingAreasRequest(Collections.singletonList(area)), (result, r) -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows(PickingArea.class, "PickingArea").isEmpty());

        area.setArea(3);                                  // edited to 3 and saved again
        dispatcher.dispatch(new SavePickingAreasRequest(Collections.singletonList(area)), (result, r) -> { });
        shadowOf(Looper.getMainLooper()).idle();
        // The same object, never stored by the first save, is inserted now that its area is 3.
        assertEquals(3.0, rows(PickingArea.class, "PickingArea").get(0).getArea(), 0);
        sync();
        assertEquals("3.0", server.rows(AppFlow.FARM, "PickingArea").values().iterator().next().get("PAR_AREA"));
    }

    @Test
    public void recreatedAreaScreenKeepsTheHouseAndWindowSettings() throws Exception {
        AppFlow.home();
        // The activity is built directly rather than from Home, so only its own saved state
        // carries the values across recreation.
        ActivityController<AreaActivity> controller = Robolectric.buildActivity(AreaActivity.class).setup();
        AreaActivity screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.sizeText)).setText("2");
        screen.findViewById(R.id.windowToggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.backButton).performClick();
        tap(screen, 0);                                   // House 1, area 200

        screen = controller.recreate().get();             // e.g. a rotation
        shadowOf(Looper.getMainLooper()).idle();
        // These reads go through reflection by field name. Renaming houseName, houseArea,
        // useWindows or windowArea breaks the test without any compile error.
        assertEquals("House 1", ReflectionHelpers.getField(screen, "houseName"));
        assertEquals(200, (int) ReflectionHelpers.getField(screen, "houseArea"));
        assertTrue(ReflectionHelpers.<Boolean>getField(screen, "useWindows"));
        assertEquals(2.0, ReflectionHelpers.<Double>getField(screen, "windowArea"), 0);
    }

    @Test
    public void areasArrivingBeforeTheListIsBuiltAreShownWithIt() throws Exception {
        AreaActivity screen = openArea();
        // The fragment is capped at CREATED, so it starts loading while it has no view. The later
        // move to RESUMED must then apply data that arrived earlier.
        PickingAreaFragment areas = PickingAreaFragment.newInstance("House 1",
                UUID.fromString("A0000000-0000-0000-0000-000000000001"), Calendar.getInstance(), 200, false, 2);
        screen.getSupportFragmentManager().beginTransaction().add(R.id.container, areas, "early")
                .setMaxLifecycle(areas, Lifecycle.State.CREATED).commitNow();
        // This idle delivers the pickers' areas while the fragment has no view or list adapter
        // yet.
        shadowOf(Looper.getMainLooper()).idle();          // the pickers' areas arrive, no view yet
        screen.getSupportFragmentManager().beginTransaction()
                .setMaxLifecycle(areas, Lifecycle.State.RESUMED).commitNow();
        // The four rows and the zero total appear only if the data held from before the view
        // existed is applied when the view is built.
        assertEquals(4, areas.getListAdapter().getCount());
        assertEquals("Total: 0.0 of 200.0", ((TextView) areas.getView().findViewById(R.id.total)).getText().toString());
    }

    @Test
    public void sizeTypedOrStateSavedBeforeTheStoredSizeArrives() throws Exception {
        AppFlow.home();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppFlow.awaitSync();
        List<Runnable> pending = new ArrayList<>();
        // Collecting the tasks in a list instead of running them holds the stored-size read open
        // for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);   // the stored size is still being read

        AreaActivity typed = AppFlow.open(home, "Record area");
        ((EditText) typed.findViewById(R.id.sizeText)).setText("2");
        // The typed value is taken into windowArea at once, although the stored size has not been
        // read.
        assertEquals(2.0, (double) ReflectionHelpers.getField(typed, "windowArea"), 0);

        // A second screen is recreated while its read is still held. This checks that saving and
        // restoring state before that read completes still yields a working view.
        ActivityController<AreaActivity> rotated = PickingTest.<AreaActivity>build(home, "Record area").setup();
        shadowOf(Looper.getMainLooper()).idle();
        rotated.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(rotated.get().findViewById(R.id.sizeText));

        // Switching to an inline executor before draining means that any task posted while the
        // held ones run executes at once, instead of being added to a list nothing drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pending.forEach(Runnable::run);
        // No assertion follows: the test passes if the late results land on the typed and
        // recreated screens without throwing.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
