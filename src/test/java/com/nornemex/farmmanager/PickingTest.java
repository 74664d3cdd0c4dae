/*
 * Robolectric flow tests for recording pickings. From Home the user goes from house to team to
 * picker, then to a product quantity screen, and Done saves PickingRecord rows to the local
 * database. The static helpers here are shared with other tests in the package. They act on
 * whatever list fragment is in R.id.container, lay lists out by hand so rows have views, and idle
 * the main looper after each action so fragment changes and dialogs settle. Several tests swap the
 * AsyncTask executor for a queue so a screen can be left before its data arrives, then run the
 * queued tasks late. The last test checks PickerAdapter's text filter without any screen.
 */
package com.nornemex.farmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.ListFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.eventbus.EventBus;

import com.nornemex.farmmanager.ui.HomeActivity;
import com.nornemex.farmmanager.ui.PickingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import unnamed.Database;
import unnamed.DateUtils;
import unnamed.House;
import unnamed.PickedQuantityEvent;
import unnamed.HouseListFragment;
import unnamed.Picker;
import unnamed.PickerAdapter;
import unnamed.PickerProductQuantityFragment;
import unnamed.PickerSelection;
import unnamed.PickingRecord;
import unnamed.ProductListFragment;
import unnamed.PickerListFragment;
import unnamed.ServiceLocatorHolder;
import unnamed.SyncManager;

/** Issue 5: Record pickings and the date selection, from Home against the stubs/ farm server. */
@RunWith(RobolectricTestRunner.class)
public class PickingTest extends AppFlow {
    /**
     * Package-visible for other tests. It sorts first in records(), so index 0 there is this
     * product.
     */
    static final String PRODUCT_1 = "D0000000-0000-0000-0000-000000000001";
    private static final String HOUSE_1 = "A0000000-0000-0000-0000-000000000001";
    private static final String ANNA = "C0000000-0000-0000-0000-000000000001";

    /** Types into the search field of the toolbar's search item. */
    private static void search(AppCompatActivity screen, int item, String text) {
        // Idling first lets the toolbar menu be built before its search item is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(item).getActionView()).setQuery(text, false);
        // setQuery with submit false filters as if the text were typed, and idling lets the
        // filtered list redraw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the screen now shown in the activity's container, laid out. */
    static ListView list(AppCompatActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        // Throws ClassCastException if the current screen is not a ListFragment, which pins down
        // which screen a step expects.
        ListView list = ((ListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
        list.measure(0, 0);
        // Rows only get child views after layout. A height of 4000 pixels gives every row in these
        // short lists one.
        list.layout(0, 0, 480, 4000);
        return list;
    }

    static void tap(AppCompatActivity screen, int position) {
        ListView list = list(screen);
        // The row view, the position and an id equal to the position go to the click listener. The
        // row must be laid out, or getChildAt returns null.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view with this id in a row of the current list. */
    static void click(AppCompatActivity screen, int row, int id, int times) {
        View view = list(screen).getChildAt(row).findViewById(id);
        // Each click is one step of the picker, so times = 2 on a fresh row gives a quantity of 2.
        for (int i = 0; i < times; i++) view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void menu(AppCompatActivity screen, int id) {
        shadowOf(screen).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        // The most recent dialog shown, cast to the AppCompat type these screens use.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sync() throws InterruptedException {
        ServiceLocatorHolder.getInstance().lookup(SyncManager.class).startBoth();
        // awaitSync waits for the run to end, so server rows can be read straight after.
        AppFlow.awaitSync();
    }

    /** Taps the Home entry with this title; the screen it starts, built but not yet created. */
    static <T extends Activity> ActivityController<T> build(HomeActivity home, String title) throws Exception {
        // Home lists its entries in a RecyclerView; laying it out gives each entry a view whose
        // title can be matched.
        RecyclerView entries = home.findViewById(android.R.id.list);
        entries.measure(0, 0);
        entries.layout(0, 0, 480, 4000);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((android.widget.TextView) entries.getChildAt(i).findViewById(R.id.title)).getText().toString().equals(title)) {
                entries.getChildAt(i).performClick();
                // The click only records the started intent. The activity class is loaded by the
                // name in the intent's component and built with that intent, so the caller decides
                // when to create it.
                Intent intent = shadowOf(home).getNextStartedActivity();
                return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
            }
        }
        throw new AssertionError("no Home entry " + title);
    }

    private static List<PickingRecord> records() {
        return ServiceLocatorHolder.getInstance().lookup(Database.class)
                .query(PickingRecord.class, "SELECT * FROM PickingRecord ORDER BY PRE_PRD_GUID");
    }

    @Test
    public void recordsAPickingAndEditsItFromThePicker() throws Exception {
        PickingActivity screen = AppFlow.open(AppFlow.home(), "Record pickings");
        List<PickedQuantityEvent> events = new ArrayList<>();
        // A subscriber on the app's EventBus collects every PickedQuantityEvent posted during the
        // test.
        ServiceLocatorHolder.getInstance().lookup(EventBus.class).register(new Object() {
            @Subscribe
            public void picked(PickedQuantityEvent event) {
                events.add(event);
            }
        });
        tap(screen, 0);                                   // House 1
        tap(screen, 1);                                   // team A
        tap(screen, 0);                                   // 101 - Anna: no picks yet, quantity screen
        click(screen, 0, R.id.numberPicker, 2);           // Closed cup: 2 by taps
        tap(screen, 1);                                   // Open cup: 1 crate of 8 + 2 typed
        ((EditText) dialog().findViewById(R.id.extraInput)).setText("1");
        ((EditText) dialog().findViewById(R.id.quantityText)).setText("2");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Done saves the counts as records and returns to the picker list, as the asserts below
        // confirm.
        menu(screen, R.id.menu_done);

        List<PickingRecord> saved = records();
        assertEquals(2, saved.size());
        assertEquals(2, saved.get(0).getQuantity());
        // The second product holds the typed crate and units: 1 × 8 + 2 = 10.
        assertEquals(10, saved.get(1).getQuantity());
        // Records are dated at the start of the chosen day, which is today by default.
        assertEquals(DateUtils.startOfDay(new java.util.Date()), saved.get(0).getDate());
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PickerListFragment);
        // Once the picker has records, the divider view in its row is visible.
        assertEquals(View.VISIBLE, list(screen).getChildAt(0).findViewById(R.id.divider).getVisibility());

        tap(screen, 0);                                   // Anna again: her records, edited one by one
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProductListFragment);
        assertEquals(2, list(screen).getCount());
        click(screen, 0, R.id.numberPicker, 1);           // 2 -> 3
        menu(screen, R.id.item_packer_quantity);          // add more: 1, then leave and save
        click(screen, 0, R.id.numberPicker, 1);
        // Leaving with unsaved counts asks for confirmation. The positive button saves, bringing
        // the first product to 3 + 1 = 4.
        screen.onBackPressed();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, records().get(0).getQuantity());
        assertEquals(3, events.size());                   // recorded, then two edits
        for (PickedQuantityEvent event : events) {
            // Every event names the same house and picker as the first record.
            assertEquals(saved.get(0).getHouseGuid(), event.getHouseGuid());
            assertEquals(saved.get(0).getPickerGuid(), event.getPickerGuid());
        }

        sync();
        // Server rows are keyed by upper-case GUID text, so the local GUID is upper-cased to find
        // the row.
        Map<String, String> row = server.rows(AppFlow.FARM, "PickingRecord").get(saved.get(0).getGuid().toString().toUpperCase());
        assertEquals("4", row.get("PRE_QUANTITY"));
        assertEquals(PRODUCT_1, row.get("PRE_PRD_GUID"));
        // Still two rows, because the edits updated the uploaded record instead of adding new
        // ones.
        assertEquals(2, server.rows(AppFlow.FARM, "PickingRecord").size());
    }

    @Test
    public void pastDateIsOfferedMarkedAndRecordedOn() throws Exception {
        PickingActivity screen = AppFlow.open(AppFlow.home(), "Record pickings");
        Button date = screen.findViewById(R.id.dateButton);
        date.performClick();
        // The date button opens a list dialog of allowed days, today first.
        ListView days = dialog().getListView();
        assertEquals(8, days.getCount());                 // today + DaysAllowed 7
        days.performItemClick(null, 1, 1);                // yesterday
        shadowOf(Looper.getMainLooper()).idle();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A past day turns the toolbar to the stale colour and shows the date in the locale's
        // medium format.
        assertEquals(screen.getColor(R.color.toolbarStale), ((ColorDrawable) screen.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(android.text.format.DateFormat.getMediumDateFormat(screen).format(yesterday.getTime()), date.getText().toString());

        tap(screen, 0);                                   // House 1
        tap(screen, 0);                                   // Everyone
        tap(screen, 2);                                   // 103 - Cara
        click(screen, 0, R.id.numberPicker, 1);
        menu(screen, R.id.menu_done);
        // The record takes the chosen past day, at its start, not today.
        assertEquals(DateUtils.startOfDay(yesterday.getTime()), records().get(0).getDate());

        screen.onBackPressed();
        screen.onBackPressed();                           // house list: House 1 flagged for yesterday
        // Back twice returns to the house list, which flags the house that has picks on the chosen
        // day.
        assertTrue(((House) list(screen).getAdapter().getItem(0)).isFlagged());
        date.performClick();
        dialog().getListView().performItemClick(null, 0, 0);   // today: the list is reloaded, no picks
        // Switching back to today reloads the list. With no picks today the flag clears and the
        // toolbar colour changes back.
        assertFalse(((House) list(screen).getAdapter().getItem(0)).isFlagged());
        assertEquals(screen.getColor(R.color.ToolbarSelected), ((ColorDrawable) screen.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void typedFractionIsRefusedAndLeavingCanDiscardTheCounts() throws Exception {
        PickingActivity screen = AppFlow.open(AppFlow.home(), "Record pickings");
        tap(screen, 0);
        tap(screen, 1);
        tap(screen, 1);                                   // 102 - Ben
        tap(screen, 2);
        ((EditText) dialog().findViewById(R.id.quantityText)).setText("2.5");
        // 2.5 is not a whole count, so the positive button stays disabled while it is typed.
        assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // The dialog is dismissed without a quantity; the three taps that follow give the screen
        // unsaved counts for the back check.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        click(screen, 0, R.id.numberPicker, 3);

        screen.onBackPressed();
        // Back with unsaved counts shows the discard alert, matched here by its message resource.
        assertEquals(screen.getString(R.string.discard_alert_message), ((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(dialog(), DialogInterface.BUTTON_NEGATIVE); // Cancel: leave without saving
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PickerListFragment);
        // Nothing was saved, not even the three tapped counts.
        assertTrue(records().isEmpty());
    }

    @Test
    public void tappingASearchResultOpensThatRow() throws Exception {
        PickingActivity screen = AppFlow.open(AppFlow.home(), "Record pickings");
        // The house list's search item filters the list to one row, so position 0 is the match,
        // not the first house of the full list.
        search(screen, R.id.action_search, "House 2");
        tap(screen, 0);                                   // House 2, the only match
        tap(screen, 1);                                   // team A
        tap(screen, 0);                                   // 101 - Anna: quantity screen
        // The product screen's search item has a different id from the house list's.
        search(screen, R.id.menu_search, "Flat");
        tap(screen, 0);                                   // Flat 2kg, the only match
        ((EditText) dialog().findViewById(R.id.quantityText)).setText("3");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        menu(screen, R.id.menu_done);

        List<PickingRecord> saved = records();
        assertEquals(1, saved.size());
        // The product and house GUIDs confirm the tapped rows were the filtered matches, not
        // whatever sat at those positions before filtering.
        assertEquals("D0000000-0000-0000-0000-000000000003", saved.get(0).getProductGuid().toString().toUpperCase());
        assertEquals("A0000000-0000-0000-0000-000000000002", saved.get(0).getHouseGuid().toString().toUpperCase());
        assertEquals(3, saved.get(0).getQuantity());
    }

    @Test
    public void leavingBeforeTheProductsArriveKeepsTheScreenRunning() throws Exception {
        PickingActivity screen = AppFlow.open(AppFlow.home(), "Record pickings");
        tap(screen, 0);
        tap(screen, 1);
        List<Runnable> pending = new ArrayList<>();
        // Tasks are queued instead of run, so the quantity screen opens but its product list has
        // not loaded yet.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        tap(screen, 0);                                   // Anna: the quantity screen waits for its products
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PickerProductQuantityFragment);
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Inline execution is restored before the queued tasks run, so anything they start also
        // runs at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable task : pending) task.run();         // the products arrive after the screen is gone
        shadowOf(Looper.getMainLooper()).idle();
        // The late result does not crash or bring the left screen back; the picker list stays.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PickerListFragment);
    }

    @Test
    public void pickedQuantityEventMarksItsHouseAndPicker() throws Exception {
        PickingActivity screen = AppFlow.open(AppFlow.home(), "Record pickings");
        EventBus bus = ServiceLocatorHolder.getInstance().lookup(EventBus.class);
        // The event is dated at the start of today, the default chosen day.
        java.util.Date today = DateUtils.startOfDay(new java.util.Date());
        // Posting straight to the bus, with no record saved, is enough for the house list to flag
        // house 1.
        bus.post(new PickedQuantityEvent(today, java.util.UUID.fromString(ANNA), java.util.UUID.fromString(HOUSE_1)));
        assertTrue(((House) list(screen).getAdapter().getItem(0)).isFlagged());

        tap(screen, 0);
        tap(screen, 1);                                   // team A: Anna not marked yet
        // The earlier event came before this list existed, and the list loads this picker
        // unmarked.
        assertFalse(((PickerSelection) list(screen).getAdapter().getItem(0)).isSelected());
        bus.post(new PickedQuantityEvent(today, java.util.UUID.fromString(ANNA), java.util.UUID.fromString(HOUSE_1)));
        // A live event for the shown house updates the open list in place.
        assertTrue(((PickerSelection) list(screen).getAdapter().getItem(0)).isSelected());
    }

    @Test
    public void leavingAHouseBeforeItsEmptyTeamListArrivesKeepsTheHouseList() throws Exception {
        HomeActivity home = AppFlow.home();
        // Clearing every team before the screen opens leaves house 1 with no teams.
        ServiceLocatorHolder.getInstance().lookup(Database.class).execSql("UPDATE Picker SET PKR_TEAM=NULL");
        PickingActivity screen = AppFlow.open(home, "Record pickings");
        List<Runnable> pending = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(pending::add);  // House 1 has no teams; its list is still loading
        tap(screen, 0);
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pending.forEach(Runnable::run);                        // the empty list arrives after leaving
        shadowOf(Looper.getMainLooper()).idle();
        // The late, empty team list does not move the screen, so the house list stays in the
        // container.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HouseListFragment);
    }

    @Test
    public void searchWithNoTeamChosenFiltersByTheTextAlone() {
        List<PickerSelection> pickers = new ArrayList<>();
        // The third picker has a null team, so the filter must cope with a missing team.
        for (String[] p : new String[][]{{"101", "Anna", "A"}, {"102", "Ben", "A"}, {"103", "Cara", null}}) {
            Picker picker = new Picker();
            picker.sticker = p[0];
            picker.name = p[1];
            picker.team = p[2];
            pickers.add(new PickerSelection(picker));
        }
        PickerAdapter adapter = new PickerAdapter(org.robolectric.RuntimeEnvironment.getApplication(), pickers);
        // Called with false, false and null first, the state the test name calls no team chosen.
        adapter.setFilter(false, false, null);
        adapter.setFilter("a");                                // Anna of team A and Cara of no team
        // Team letters are not searched. The second picker is in team A but has no "a" in sticker
        // or name, so it stays out.
        assertEquals(2, adapter.getCount());
        adapter.setFilter("ben");
        // Matching ignores case, so "ben" matches one picker.
        assertEquals(1, adapter.getCount());
        // toString joins sticker and name with " - ".
        assertEquals("102 - Ben", adapter.getItem(0).toString());
    }
}
