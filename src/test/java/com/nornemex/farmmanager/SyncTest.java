/*
 * Robolectric tests drive the app's sync against the fake `server` inherited from AppFlow. Each
 * test gets to Home through AppFlow, then queues or seeds rows. It triggers a sync in one of four
 * ways: tapping the home list's first row, calling `SyncManager.startBoth`, broadcasting a
 * connectivity change, or pausing the activity. It then waits with `AppFlow.awaitSync` and checks
 * local tables, server rows and the server's request log. The static helpers reach app services
 * through `ServiceLocatorHolder`, so they assume AppFlow has already set the app up. The main
 * looper is idled after each dispatch, broadcast or pause, because callbacks and UI updates are
 * posted there and would not run before the assertions otherwise.
 */
package com.nornemex.farmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornemex.farmmanager.core.DateOnly;
import com.nornemex.farmmanager.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import unnamed.DispatchCallback;
import unnamed.Database;
import unnamed.DatabaseHelper;
import unnamed.EntityManager;
import unnamed.GsonUtils;
import unnamed.Holder;
import unnamed.House;
import unnamed.PickingRecord;
import unnamed.PickingRecordSaveRequest;
import unnamed.PickingRecordSaveResponse;
import unnamed.RequestDispatcher;
import unnamed.ServiceLocatorHolder;
import unnamed.Session;
import unnamed.SyncBatch;
import unnamed.SyncEngine;
import unnamed.SyncHttpClient;
import unnamed.SyncManager;
import unnamed.SyncSubscription;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppFlow {
    /**
     * Guid of a house among the server's seeded rows. `recordPicking` files every record under it,
     * and the sync tests push changed rows with this same guid so they can read the house back by
     * key.
     */
    private static final String HOUSE_1 = "A0000000-0000-0000-0000-000000000001";

    private static <T> T lookup(Class<T> type) {
        return ServiceLocatorHolder.getInstance().lookup(type);
    }

    /**
     * Reads the subtitle of the home list's first row, which the tests treat as the sync status
     * line. Under Robolectric no layout pass has run, so the list is measured and laid out by
     * hand; without that `getChildAt(0)` has no row to return. The tall 480 by 4000 frame gives
     * room for the first row to be created.
     */
    private static String syncSubtitle(HomeActivity home) {
        RecyclerView list = home.findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return ((TextView) list.getChildAt(0).findViewById(R.id.subtitle)).getText().toString();
    }

    /**
     * Clicking the first row starts a sync. `awaitSync` then blocks until it ends, so callers can
     * assert straight after this returns.
     */
    private static void tapSync(HomeActivity home) throws InterruptedException {
        RecyclerView list = home.findViewById(android.R.id.list);
        list.getChildAt(0).performClick();
        AppFlow.awaitSync();
    }

    /**
     * Saves a picking record through the same `RequestDispatcher` the screens use, so it reaches
     * the local table and the sync queue. The callback is empty because tests check the effect
     * through the engine and the server instead. A fresh random guid each call means repeated
     * calls add records rather than replace one.
     */
    private static void recordPicking(int quantity) {
        PickingRecord record = new PickingRecord();
        record.setGuid(UUID.randomUUID());
        record.setDate(new DateOnly(new java.util.Date()));
        record.houseGuid = UUID.fromString(HOUSE_1);
        record.pickerGuid = UUID.fromString("C0000000-0000-0000-0000-000000000001");
        record.productGuid = UUID.fromString("D0000000-0000-0000-0000-000000000001");
        record.setQuantity(quantity);
        lookup(RequestDispatcher.class).dispatch(new PickingRecordSaveRequest(record),
                new DispatchCallback<PickingRecordSaveRequest, PickingRecordSaveResponse>() {
                    @Override
                    public void onComplete(PickingRecordSaveResponse response, PickingRecordSaveRequest request) {
                    }
                });
        // The dispatch completes on the main looper, so idling it makes the save finish before the
        // caller starts an upload.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first column of the first row as text, or null when the query yields no rows.
     * Try-with-resources closes the cursor even if reading throws.
     */
    private static String scalar(String sql, String... args) {
        try (Cursor cursor = lookup(DatabaseHelper.class).query(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Builds an ordered column-to-value map from alternating name and value arguments. For
     * example, `row("A", "1", "B", "2")` gives `{A=1, B=2}`. Arguments must come in pairs; with an
     * odd count `pairs[i + 1]` throws `ArrayIndexOutOfBoundsException`.
     */
    private static Map<String, String> row(String... pairs) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        return row;
    }

    /**
     * The first sync, run inside `AppFlow.home`, must load all three seeded houses and the farm,
     * and end with the completed status. A house changed on the server then arrives on the next
     * tap. With the server failing, the status changes to the not-up-to-date message.
     */
    @Test
    public void syncDownFillsTheTablesPageByPageAndBringsLaterChanges() throws Exception {
        HomeActivity home = AppFlow.home();

        Database db = lookup(Database.class);
        assertEquals(3, db.query(House.class, "SELECT * FROM House").size());
        assertEquals("Hill Farm", scalar("SELECT FRM_NAME FROM Farm"));
        // Counting `GET sync/out/` requests shows the download was paged: at least two pages were
        // fetched for the first sync.
        assertTrue(server.getRequests().stream().filter(r -> r.startsWith("GET sync/out/")).count() >= 2);
        assertEquals(home.getString(R.string.sync_completed), syncSubtitle(home));

        server.putRow(AppFlow.FARM, "House", row("HSE_GUID", HOUSE_1, "HSE_NAME", "Tunnel 1", "HSE_FRM_GUID", AppFlow.FARM));
        tapSync(home);
        assertEquals("Tunnel 1", scalar("SELECT HSE_NAME FROM House WHERE HSE_GUID = ?", HOUSE_1));

        // `failing` is the fake server's switch for error replies. Only the status text is
        // asserted afterwards.
        server.failing = true;
        tapSync(home);
        assertEquals(home.getString(R.string.sync_failed_data_not_uptodate), syncSubtitle(home));
    }

    /**
     * Counts logged requests that start with the prefix. For example, "GET sync/out/" matches
     * every page fetch whatever follows the slash.
     */
    private long requests(String request) {
        return server.getRequests().stream().filter(r -> r.startsWith(request)).count();
    }

    /**
     * With two rows per page, the three seeded houses already need several pages at the first
     * sync.
     */
    @Test
    public void aPullFetchesEachPageOnceAndStopsAtThePageMarkedEof() throws Exception {
        server.pageSize = 2;
        HomeActivity home = AppFlow.home();
        assertEquals(3, lookup(Database.class).query(House.class, "SELECT * FROM House").size());
        assertEquals(home.getString(R.string.sync_completed), syncSubtitle(home));
        // Baseline of page fetches so far, so the next check counts only what the tap adds.
        long pages = requests("GET sync/out/");

        tapSync(home);

        // A pull with nothing new must cost exactly one request. That shows the client stops at
        // the page marked eof instead of asking again.
        assertEquals(pages + 1, requests("GET sync/out/"));
        // The two parses pin the JSON mapping: eof true gives `hasMore` false, and eof false gives
        // `hasMore` true.
        assertFalse(GsonUtils.fromJson(SyncHttpClient.FetchResponse.class, "{\"eof\":true,\"txns\":[]}", GsonUtils.NamingStyle.None).hasMore);
        assertTrue(GsonUtils.fromJson(SyncHttpClient.FetchResponse.class, "{\"eof\":false,\"txns\":[]}", GsonUtils.NamingStyle.None).hasMore);
    }

    /**
     * 26 records is one more than the batch size of 25. So `fetchBatch(25)` returns a full batch
     * with `hasMore` set, and a full sync must post twice: 25 records, then 1.
     */
    @Test
    public void moreQueuedChangesThanOneBatchAllUploadInBatchesOf25() throws Exception {
        AppFlow.home();
        for (int quantity = 1; quantity <= 26; quantity++) {
            recordPicking(quantity);
        }
        SyncEngine engine = lookup(SyncEngine.class);
        SyncBatch batch = engine.fetchBatch(25);
        assertEquals(25, batch.getMessages().size());
        assertTrue(batch.isHasMore());
        // Baseline of uploads already made, so the later check counts only the posts this sync
        // adds.
        long uploads = requests("POST sync/in");

        lookup(SyncManager.class).startBoth();
        AppFlow.awaitSync();

        assertEquals(26, server.rows(AppFlow.FARM, "PickingRecord").size());
        assertEquals(uploads + 2, requests("POST sync/in"));
        assertFalse(engine.hasPending());
    }

    /**
     * A failed upload must leave the queued change pending so the next sync retries it. Once the
     * server recovers, the queue empties and quantity 8 shows up as the server's `PRE_QUANTITY`
     * text.
     */
    @Test
    public void syncUpSendsQueuedChangesAndKeepsThemWhileTheServerFails() throws Exception {
        AppFlow.home();
        recordPicking(8);
        SyncEngine engine = lookup(SyncEngine.class);
        assertTrue(engine.hasPending());

        server.failing = true;
        lookup(SyncManager.class).startBoth();
        AppFlow.awaitSync();
        assertTrue(engine.hasPending());

        server.failing = false;
        lookup(SyncManager.class).startBoth();
        AppFlow.awaitSync();
        assertFalse(engine.hasPending());
        // The server holds only this one picking record, so the first value of its row map is the
        // upload.
        Map<String, String> uploaded = server.rows(AppFlow.FARM, "PickingRecord").values().iterator().next();
        assertEquals("8", uploaded.get("PRE_QUANTITY"));
    }

    /**
     * Pushes rows for a table the device has never had (Crop) and for a column an existing table
     * lacks (`HSE_NOTES`). After one tap both read back locally. The request log shows the client
     * fetched the Crop schema from `sync/schema`.
     */
    @Test
    public void aTableOrColumnTheDeviceLacksIsCreatedFromTheServerSchema() throws Exception {
        HomeActivity home = AppFlow.home();
        server.putRow(AppFlow.FARM, "Crop", row("CRP_GUID", "99000000-0000-0000-0000-000000000001", "CRP_NAME", "Oyster"));
        server.putRow(AppFlow.FARM, "House", row("HSE_GUID", HOUSE_1, "HSE_NAME", "House 1", "HSE_NOTES", "wet"));

        tapSync(home);

        assertEquals("Oyster", scalar("SELECT CRP_NAME FROM Crop"));
        assertEquals("wet", scalar("SELECT HSE_NOTES FROM House WHERE HSE_GUID = ?", HOUSE_1));
        assertTrue(server.getRequests().contains("GET sync/schema/Crop"));
    }

    /**
     * A second HomeActivity is built after `AppFlow.home` so its menu reflects the permissions
     * from the first sync: 14 items. One permission is switched to `DPM_ALLOWED` "N", carrying an
     * extra `DPM_NOTE` column. A fresh HomeActivity after the next sync must then show 13 items,
     * so the change reached the cached menu.
     */
    @Test
    public void aChangeAppliedAfterTheSchemaRetryReachesTheCachedHomeMenu() throws Exception {
        AppFlow.home();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppFlow.awaitSync();
        assertEquals(14, ((RecyclerView) home.findViewById(android.R.id.list)).getAdapter().getItemCount());
        for (Map<String, String> permission : server.rows(AppFlow.FARM, "DevicePermission").values()) {
            if (permission.get("DPM_PERMISSION").equals("Picking/WeightCheck/Start")) {
                // Copies the row before editing, so the server's stored map is replaced through
                // `putRow` rather than changed in place during the loop over its values.
                Map<String, String> changed = new LinkedHashMap<>(permission);
                changed.put("DPM_ALLOWED", "N");
                changed.put("DPM_NOTE", "off");
                server.putRow(AppFlow.FARM, "DevicePermission", changed);
            }
        }

        tapSync(home);

        HomeActivity after = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppFlow.awaitSync();
        assertEquals(13, ((RecyclerView) after.findViewById(android.R.id.list)).getAdapter().getItemCount());
    }

    /**
     * Uses a separate `plain.db` with a bare EntityManager. A row keyed by a UUID must be found
     * again by `findById`. A `saveAll` that fails on a null element must close its transaction and
     * leave the element before it unsaved.
     */
    @Test
    public void entityManagerWithoutConvertersFindsItsUuidRowsAndEndsAFailedSaveAll() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "plain.db");
        helper.open();
        EntityManager manager = new EntityManager(helper);
        manager.ensureTable(SyncSubscription.class);
        SyncSubscription subscription = new SyncSubscription();
        subscription.setFarmGuid(UUID.randomUUID());
        subscription.setSubscriptionId(UUID.randomUUID());
        manager.insert(subscription);

        assertEquals(subscription.getSubscriptionId(), manager.findById(SyncSubscription.class, subscription.getFarmGuid()).getSubscriptionId());

        SyncSubscription next = new SyncSubscription();
        next.setFarmGuid(UUID.randomUUID());
        // The null element is expected to throw `IllegalArgumentException`, which is caught so the
        // state after the failure can be checked. If `next` had been saved, the final `assertNull`
        // fails.
        try {
            manager.saveAll(Arrays.asList(next, null));
        } catch (IllegalArgumentException expected) {
        }
        assertFalse(manager.isInTransaction());
        assertNull(manager.findById(SyncSubscription.class, next.getFarmGuid()));
    }

    /**
     * An empty Holder and one holding true must differ, yet each must equal itself, since
     * `indexOf`, `remove` and `contains` all go through `equals`.
     */
    @Test
    public void holderEqualsItselfWithOrWithoutAValue() {
        Holder<Boolean> empty = new Holder<>();
        Holder<Boolean> set = new Holder<>();
        set.setValue(true);
        List<Holder<Boolean>> holders = new ArrayList<>(Arrays.asList(empty, set));

        assertFalse(empty.equals(set));
        assertEquals(1, holders.indexOf(set));
        assertTrue(holders.remove(set));
        assertTrue(holders.contains(empty));
    }

    @Test
    public void eachConnectivityChangeUploadsPendingChanges() throws Exception {
        AppFlow.home();
        // Each pass queues one record and sends `CONNECTIVITY_ACTION`. The server must then hold
        // as many rows as passes made, so every broadcast uploads, not just the first.
        for (int picks = 1; picks <= 2; picks++) {
            recordPicking(3);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            AppFlow.awaitSync();

            assertEquals(picks, server.rows(AppFlow.FARM, "PickingRecord").size());
        }
    }

    @Test
    public void leavingTheAppSyncsPendingChangesAfterHalfASecond() throws Exception {
        // Signs in without `AppFlow.home`, so the test keeps the ActivityController and can pause
        // the activity itself.
        AppFlow.signIn(AppFlow.register("pw"), "1234");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        AppFlow.awaitSync();
        recordPicking(5);

        // After pause the upload waits. At 400 ms nothing has reached the server; after 200 ms
        // more, 600 ms in all, the single record has arrived. The delay therefore falls between
        // those two bounds.
        home.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(server.rows(AppFlow.FARM, "PickingRecord").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AppFlow.awaitSync();

        assertEquals(1, server.rows(AppFlow.FARM, "PickingRecord").size());
    }

    /**
     * A `DeviceMessage` of type `REUPLOAD`, addressed to this device, asks for records in a date
     * range to be sent again. The range here is wide enough to cover the record uploaded by the
     * first tap. The two taps after pushing it give the message time to be downloaded, handled and
     * reported back.
     */
    @Test
    public void deviceMessageReuploadsTheDateRangeAndIsMarkedDone() throws Exception {
        HomeActivity home = AppFlow.home();
        recordPicking(4);
        tapSync(home);
        // Upper-cased to match the upper-case guid text that the server rows use.
        String device = lookup(Session.class).getIdentity().getDeviceGuid().toString().toUpperCase();
        String message = "DD000000-0000-0000-0000-000000000001";
        server.putRow(AppFlow.FARM, "DeviceMessage", row("DMG_GUID", message, "DMG_FRM_GUID", AppFlow.FARM, "DMG_DEV_GUID", device,
                "DMG_DATE", "2026-01-01T00:00:00", "DMG_STATE", "N", "DMG_TYPE", "REUPLOAD",
                "DMG_CONTENT", "{\"fromDate\":\"2000-01-01 00:00\",\"toDate\":\"2100-01-01 00:00\"}"));

        tapSync(home);
        tapSync(home);

        Map<String, String> done = server.rows(AppFlow.FARM, "DeviceMessage").get(message);
        // State "P" and the content text show the message was processed and reported one record
        // and no times.
        assertEquals("P", done.get("DMG_STATE"));
        assertTrue(done.get("DMG_CONTENT").contains("Records: 1 Times: 0"));
    }
}
