/*
 * Robolectric flow tests for the picking summary, the harvester overview and the screensaver
 * dream. Pickings are saved through the app's RequestDispatcher and uploaded with SyncManager, so
 * the summary screens load what the stub server returns for that day. The summary is a ViewPager
 * with a total page plus one page per house, each a list fragment found by its POSITION argument.
 * Helpers lay out lists and pagers by hand so their child views exist, and read each row as its
 * visible texts joined by " | ". Loaded days are cached in the PickingOverviewCache table, which
 * the tests use to check replacement and the offline fallback.
 */
package com.nornemex.farmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.nornemex.farmmanager.core.DateOnly;
import com.nornemex.farmmanager.ui.HarvesterOverviewActivity;
import com.nornemex.farmmanager.ui.HomeActivity;
import com.nornemex.farmmanager.ui.PickingOverviewActivity;
import com.nornemex.farmmanager.ui.PickingOverviewDayDream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import unnamed.DispatchCallback;
import unnamed.Database;
import unnamed.PickingListFragment;
import unnamed.PickingOverview;
import unnamed.PickingOverviewCache;
import unnamed.PickingRecord;
import unnamed.PickingRecordSaveRequest;
import unnamed.RequestDispatcher;
import unnamed.ServiceLocatorHolder;
import unnamed.SyncManager;

@RunWith(RobolectricTestRunner.class)
public class PickingOverviewTest extends AppFlow {
    /**
     * Fixed GUIDs for two houses, two pickers and two products; the pickings below refer to them.
     */
    private static final String HOUSE1 = "A0000000-0000-0000-0000-000000000001";
    private static final String HOUSE2 = "A0000000-0000-0000-0000-000000000002";
    private static final String ANNA = "C0000000-0000-0000-0000-000000000001";
    private static final String BEN = "C0000000-0000-0000-0000-000000000002";
    private static final String CLOSED = "D0000000-0000-0000-0000-000000000001";
    private static final String OPEN = "D0000000-0000-0000-0000-000000000002";

    /**
     * Set by uploadPickings, or directly, and used to open the summary screens from Home.
     */
    private HomeActivity home;
    private Calendar yesterday;

    @Before
    public void setUpData() throws Exception {
        // Calendar.add with a negative day rolls back across month and year boundaries, so
        // yesterday is also correct on the first of a month.
        yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
    }

    /** Opens Home, then saves the day's pickings as the app does and uploads them: 16 + 4 closed cups, 10 open cups. */
    private void uploadPickings(Calendar day) throws InterruptedException {
        home = AppFlow.home();
        pick(day, HOUSE1, ANNA, CLOSED, 16);
        pick(day, HOUSE2, BEN, CLOSED, 4);
        // Day totals: 20 of the first product across both houses and 10 of the second, with house
        // 2 holding 4 of the first and all 10 of the second.
        pick(day, HOUSE2, ANNA, OPEN, 10);
        // startBoth then awaitSync uploads the saved records. Three server rows show that all
        // three saves reached the local store before syncing.
        ServiceLocatorHolder.getInstance().lookup(SyncManager.class).startBoth();
        AppFlow.awaitSync();
        assertEquals(3, server.rows(AppFlow.FARM, "PickingRecord").size());
    }

    private void pick(Calendar day, String house, String picker, String product, int quantity) {
        PickingRecord record = new PickingRecord();
        // A fresh GUID per record, so three picks make three rows rather than overwriting one.
        record.guid = UUID.randomUUID();
        record.date = new DateOnly(day.getTime());
        record.houseGuid = UUID.fromString(house);
        record.pickerGuid = UUID.fromString(picker);
        record.productGuid = UUID.fromString(product);
        record.quantity = quantity;
        ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class)
                .dispatch(new PickingRecordSaveRequest(record), (DispatchCallback) (response, request) -> { });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses yesterday in the date picker the date button opens. */
    private void chooseYesterday(View dateButton) {
        dateButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH and the picker's month are both zero-based, so the fields pass across
        // unchanged.
        dialog.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> rows(ListView list) {
        // A ListView has no child views until it is measured and laid out, and getChildCount
        // counts only those. A height of 4000 pixels is enough for every row here to get one.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            collect(list.getChildAt(i), row);
            // Texts within a row are joined with " | ", so a product name and its count read as
            // "name | 20".
            rows.add(String.join(" | ", row));
        }
        return rows;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** The visible texts of a row, trimmed. */
    private static void collect(View view, List<String> row) {
        // Hidden TextViews are skipped so the row reads as the user sees it. A TextView is treated
        // as a leaf, and only ViewGroups are descended into.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            row.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), row);
            }
        }
    }

    /** The page at this position of the pager, made current. */
    private static Fragment page(PickingOverviewActivity screen, int position) {
        ViewPager pager = screen.findViewById(R.id.pager);
        // false skips the scroll animation. Measuring and laying out the pager then makes it
        // instantiate its page fragments, whose views appear after idling.
        pager.setCurrentItem(position, false);
        pager.measure(0, 0);
        pager.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment overview = screen.getSupportFragmentManager().findFragmentById(R.id.container);
        // The pager also keeps neighbouring pages alive, so the wanted one is picked by the
        // POSITION argument each page carries, not by list order.
        for (Fragment f : overview.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("POSITION") == position) {
                return f;
            }
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void pickingSummaryShowsTheChosenDayByHouse() throws Exception {
        uploadPickings(yesterday);
        PickingOverviewActivity screen = AppFlow.open(home, "Picking summary");
        chooseYesterday(screen.findViewById(R.id.dateButton));

        assertEquals("Loaded", ShadowToast.getTextOfLatestToast());
        ViewPager pager = screen.findViewById(R.id.pager);
        // Three pages: the total page and one per house, with house 2 last.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("House 2", pager.getAdapter().getPageTitle(2));
        Fragment total = page(screen, 0);
        // The weight follows from the product sizes: 20 × 250 g = 5 kg plus 10 × 400 g = 4 kg
        // gives 9.0Kg.
        assertEquals("9.0Kg", text(total, android.R.id.text1));
        ListView totals = total.getView().findViewById(android.R.id.list);
        assertEquals(List.of("Closed cup 250g | 20", "Open cup 400g | 10"), rows(totals));
        // item_crates switches counts to crates of 8 with the remainder in brackets: 20 = 2 × 8 +
        // 4 gives 2(4), and 10 = 1 × 8 + 2 gives 1(2). The same ListView is read again, so it
        // updates in place.
        shadowOf(screen).clickMenuItem(R.id.item_crates);
        assertEquals(List.of("Closed cup 250g | 2(4)", "Open cup 400g | 1(2)"), rows(totals));

        Fragment house2 = page(screen, 2);
        // House 2 alone: 4 × 250 g + 10 × 400 g = 1 + 4 = 5.0Kg.
        assertEquals("Flush 0 - 5.0Kg", text(house2, android.R.id.text1));
        ListView lines = house2.getView().findViewById(android.R.id.list);
        // Tapping the first line opens a detail fragment for that house and product, still in
        // crates mode, so 4 units read as 0 crates and 4 over.
        lines.performItemClick(lines.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = screen.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(List.of("Total | 0(4)", "102 Ben | 0(4)"), rows(detail.getView().findViewById(android.R.id.list)));
        assertEquals("House 2 - Closed cup 250g - crates", screen.getSupportActionBar().getSubtitle());

        // The same day loaded again replaces its cached copy.
        screen.getSupportFragmentManager().popBackStack();
        // popBackStack is asynchronous, so idling is needed to return to the pager before
        // refreshing.
        shadowOf(Looper.getMainLooper()).idle();
        // Counting toasts before the refresh shows that exactly one new toast came from it, not
        // from the earlier load.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(screen).clickMenuItem(R.id.item_refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Loaded", ShadowToast.getTextOfLatestToast());
        // Two cache rows: one for the day loaded when the screen opened and one for yesterday.
        // Refreshing yesterday did not add a third.
        assertEquals(2, ServiceLocatorHolder.getInstance().lookup(Database.class)
                .query(PickingOverviewCache.class, "SELECT * FROM PickingOverviewCache").size());
    }

    @Test
    public void anotherDayFromAHousePageShowsOnlyThatDaysPages() throws Exception {
        // These pickings are today's, so the screen opens on a day with data and yesterday has
        // none.
        uploadPickings(Calendar.getInstance());
        PickingOverviewActivity screen = AppFlow.open(home, "Picking summary");
        // Page 2 is visited first so a house page exists before the day changes.
        assertEquals("Flush 0 - 5.0Kg", text(page(screen, 2), android.R.id.text1));
        chooseYesterday(screen.findViewById(R.id.dateButton));

        ViewPager pager = screen.findViewById(R.id.pager);
        // Yesterday has no houses, so the adapter drops to the total page alone and the pager
        // moves back to position 0.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        List<String> shown = new ArrayList<>();
        for (Fragment f : screen.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments()) {
            // Detached fragments are pages left over from the previous day; only the attached ones
            // count as shown.
            if (!f.isDetached()) shown.add(text(f, android.R.id.text1) + " " + rows(f.getView().findViewById(android.R.id.list)));
        }
        // Only the empty total page remains, with zero weight and no rows.
        assertEquals(List.of("0.0Kg []"), shown);
    }

    @Test
    public void unreachableServerFailsWithoutCacheAndFallsBackToTheCachedDay() throws Exception {
        uploadPickings(Calendar.getInstance());
        // failing is set before the screen opens, so its first load fails with nothing cached and
        // the pager stays empty.
        server.failing = true;
        PickingOverviewActivity screen = AppFlow.open(home, "Picking summary");
        assertEquals("Failed to load, check your connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount());

        server.failing = false;
        // A successful refresh stores today's overview in the cache.
        shadowOf(screen).clickMenuItem(R.id.item_refresh);
        shadowOf(Looper.getMainLooper()).idle();
        server.failing = true;
        // Clearing toasts first means the "Loaded" checked below comes from this failed refresh,
        // served from the cache.
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.item_refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Loaded", ShadowToast.getTextOfLatestToast());
        // The cached day shows the same 9.0Kg total as a live load.
        assertEquals("9.0Kg", text(page(screen, 0), android.R.id.text1));
    }

    @Test
    public void harvesterOverviewShowsOnePickersDay() throws Exception {
        uploadPickings(yesterday);
        HarvesterOverviewActivity screen = AppFlow.open(home, "Harvester overview");
        Spinner pickers = screen.findViewById(R.id.employeeSpinner);
        // Selection 0 is the first picker, shown by the spinner as sticker and name.
        pickers.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("101 Anna Berg", pickers.getSelectedItem().toString());
        chooseYesterday(screen.findViewById(R.id.dateButton));
        // The load is triggered only after both the picker and the day are chosen.
        screen.findViewById(R.id.loadButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Per-product totals come first, then one row per house and product, for the chosen picker
        // only. That gives 16 in house 1 and 10 in house 2, and the other picker's 4 is absent.
        assertEquals(List.of("Total | Closed cup 250g | 16", "Total | Open cup 400g | 10",
                "House 1 | Closed cup 250g | 16", "House 2 | Open cup 400g | 10"),
                rows(screen.findViewById(R.id.overviewListView)));
    }

    @Test
    public void screensaverIsTheAppsDreamAndRunsInteractiveFullscreen() {
        List<ResolveInfo> dreams = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(new Intent("android.service.dreams.DreamService"), 0);
        // The app's own class is the first service answering the dream action, so the manifest
        // registers it as the dream.
        assertEquals(PickingOverviewDayDream.class.getName(), dreams.get(0).serviceInfo.name);
        PickingOverviewDayDream dream = Robolectric.setupService(PickingOverviewDayDream.class);
        // setupService only creates the service, so the window attach callback is invoked by hand
        // before reading the dream's settings.
        dream.onAttachedToWindow();
        assertTrue(dream.isInteractive());
        assertTrue(dream.isFullscreen());
    }

    @Test
    public void overviewWithoutAHouseListShowsTheTotalPage() throws Exception {
        home = AppFlow.home();
        PickingOverviewActivity screen = AppFlow.open(home, "Picking summary");
        // A page made but not yet shown, with no view, when the overview arrives.
        PickingListFragment hidden = new PickingListFragment();
        // The POSITION argument of 0 makes it a total-page fragment, the same argument page()
        // matches on.
        Bundle position = new Bundle();
        position.putInt(PickingListFragment.ARG_POSITION, 0);
        hidden.setArguments(position);
        // setMaxLifecycle CREATED keeps the fragment from ever creating its view, so a response
        // arriving now meets a null getView().
        screen.getSupportFragmentManager().beginTransaction().add(hidden, "hidden")
                .setMaxLifecycle(hidden, Lifecycle.State.CREATED).commitNow();

        PickingOverview sheet = new PickingOverview();   // as parsed from JSON without "hse"
        // Only the date and an empty totals list are set; the house list is left unset.
        sheet.setUpdatedDate(new Date());
        sheet.setTotals(new ArrayList<>());
        // The activity's private overview field is set directly so the pager builds from this
        // sheet. The bus post then delivers it to subscribers as a real response would.
        ReflectionHelpers.setField(screen, "overview", sheet);
        ServiceLocatorHolder.getInstance().lookup(EventBus.class).post(sheet);
        // Called directly on the fragment that has no view; the test fails with an exception if
        // that path needs one.
        hidden.pickingOverviewResponse(sheet);
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = screen.findViewById(R.id.pager);
        // With no house list the pager still shows one page, titled Total, with a zero weight.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Total", pager.getAdapter().getPageTitle(0));
        assertEquals("0.0Kg", text(page(screen, 0), android.R.id.text1));
    }
}
