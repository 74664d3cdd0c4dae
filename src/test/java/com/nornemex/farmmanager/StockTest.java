/*
 * Exercises stock takes and the stock summary through the real screens, after AppFlow.home has
 * signed in and opened Home. Helpers find the fragment in R.id.container, force list and calendar
 * layout so rows exist as child views, and run main-looper work after each tap. Pickings and stock
 * transactions bypass the UI and go through RequestDispatcher, then sync pushes and pulls data so
 * both the local database and the fake server's rows can be checked. Expected figures are weights
 * in kg: "Closed cup 250g" counts 0.25 per unit, "Open cup 400g" counts 0.4, and a crate holds 8
 * units.
 */
package com.nornemex.farmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.nornemex.farmmanager.core.DateOnly;
import com.nornemex.farmmanager.ui.HomeActivity;
import com.nornemex.farmmanager.ui.StockOverviewActivity;
import com.nornemex.farmmanager.ui.StockTakeActivity;
import com.squareup.timessquare.CalendarCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import unnamed.Database;
import unnamed.Direction;
import unnamed.House;
import unnamed.Picker;
import unnamed.PickingRecord;
import unnamed.PickingRecordSaveRequest;
import unnamed.PickingTotalCache;
import unnamed.Product;
import unnamed.RequestDispatcher;
import unnamed.Request;
import unnamed.ServiceLocatorHolder;
import unnamed.Stock;
import unnamed.StockDetail;
import unnamed.StockTransaction;
import unnamed.StockTransactionDetail;
import unnamed.StockTransactionSaveRequest;
import unnamed.SyncManager;

@RunWith(RobolectricTestRunner.class)
public class StockTest extends AppFlow {
    /**
     * Product and contact GUIDs are looked up in the synced Product table or set on transactions.
     * Each test relies on the server's seeded data containing them.
     */
    private static final String CLOSED_CUP = "D0000000-0000-0000-0000-000000000001";
    private static final String OPEN_CUP = "D0000000-0000-0000-0000-000000000002";
    private static final String CUSTOMER = "E0000000-0000-0000-0000-000000000001";

    /**
     * Runs everything queued on the paused Robolectric main looper, so clicks, dispatched requests
     * and fragment transactions take effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View fragmentView(FragmentActivity screen) {
        // Every screen hosts its current fragment in R.id.container. A null fragment or view here
        // means the expected screen is not showing.
        return screen.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private static ListView list(FragmentActivity screen) {
        ListView list = fragmentView(screen).findViewById(android.R.id.list);
        // A ListView only creates child views during layout, so it is measured and laid out 4000
        // pixels tall. That way getChildAt can reach every row the tests expect, not only the
        // visible ones.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static void click(FragmentActivity screen, int id) {
        fragmentView(screen).findViewById(id).performClick();
        // Clicks go to views inside the hosted fragment, and idling afterwards lets the resulting
        // dialogs, transactions or saves finish.
        idle();
    }

    private static void sync() throws InterruptedException {
        // Sync runs in both directions and the test waits for it, so local edits reach the server
        // and server rows such as picking totals come back.
        ServiceLocatorHolder.getInstance().lookup(SyncManager.class).startBoth();
        AppFlow.awaitSync();
    }

    private static <T> List<T> rows(Class<T> type, String sql, Object... args) {
        return ServiceLocatorHolder.getInstance().lookup(Database.class).query(type, sql, args);
    }

    private static void typeIn(FragmentActivity screen, int id, String text) {
        Fragment form = screen.getSupportFragmentManager().findFragmentById(R.id.container);
        AppFlow.type(form, id, text);
    }

    private static void dispatch(Request request) {
        // The result callback does nothing. Outcomes are checked afterwards through database or
        // server rows once the looper has idled.
        ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class).dispatch(request, (result, r) -> { });
        idle();
    }

    private static Product product(String guid) {
        // Throws if the GUID is not in the local Product table, so the product must already have
        // been synced.
        return rows(Product.class, "SELECT * FROM Product WHERE PRD_GUID=?", UUID.fromString(guid)).get(0);
    }

    /** Taps the given day (days before today) in the calendar and confirms before/after picking. */
    private static void confirmDay(FragmentActivity screen, int daysAgo, boolean before) {
        // The day is counted back from today, and only its day-of-month number is used to find the
        // calendar cell.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        // The calendar must also be laid out before its cells exist as views that can be searched.
        View calendar = fragmentView(screen).findViewById(R.id.calendarView);
        calendar.measure(0, 0);
        calendar.layout(0, 0, 480, 4000);
        cell(calendar, Integer.toString(day.get(Calendar.DAY_OF_MONTH))).performClick();
        ((ToggleButton) fragmentView(screen).findViewById(R.id.beforeToggle)).setChecked(before);
        click(screen, R.id.confirmButton);
    }

    /**
     * Searches the view tree depth-first and returns the first cell in the current month that can
     * be selected and shows the given day number, or null if none does. Cells from neighbouring
     * months that show the same number are skipped.
     */
    private static CalendarCellView cell(View view, String dayOfMonth) {
        if (view instanceof CalendarCellView) {
            CalendarCellView cell = (CalendarCellView) view;
            return cell.isCurrentMonth() && cell.isSelectable()
                    && cell.getDayOfMonthTextView().getText().toString().equals(dayOfMonth) ? cell : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarCellView cell = cell(((ViewGroup) view).getChildAt(i), dayOfMonth);
                if (cell != null) return cell;
            }
        }
        return null;
    }

    /** Stock take from Home: a count of crates of 8 "Closed cup 250g" on a day, saved. */
    private static void addCount(HomeActivity home, int daysAgo, boolean before, int crates) {
        // The same steps as the full test below, but with a crate count only. The first product in
        // the picker is taken, no loose count is typed, so 2 crates give 16 units, or 4.0 kg.
        StockTakeActivity screen = AppFlow.open(home, "Stock take");
        shadowOf(screen).clickMenuItem(R.id.add_stock_take);
        idle();
        confirmDay(screen, daysAgo, before);
        click(screen, R.id.addProduct);
        click(screen, R.id.productEditProduct);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        typeIn(screen, R.id.productEditCrateCount, Integer.toString(crates));
        click(screen, R.id.productEditConfirm);
        shadowOf(screen).clickMenuItem(R.id.saveStockTake);
        idle();
    }

    /** Records a picking of "Closed cup 250g" today, queued for upload. */
    private static void pick(int quantity) {
        // The record takes the first House and the first Picker in the local tables and today's
        // date. It is saved through the same request the app uses, so sync uploads it like any
        // other picking.
        PickingRecord picking = new PickingRecord();
        picking.setGuid(UUID.randomUUID());
        picking.setDate(new DateOnly(new Date()));
        picking.setHouseGuid(rows(House.class, "SELECT * FROM House").get(0).guid);
        picking.setPickerGuid(rows(Picker.class, "SELECT * FROM Picker").get(0).guid);
        picking.setProductGuid(UUID.fromString(CLOSED_CUP));
        picking.setQuantity(quantity);
        dispatch(new PickingRecordSaveRequest(picking));
    }

    private static void transaction(Direction direction, String productGuid, int quantity) {
        // The detail holds the product and unit count. The transaction weight is derived as
        // quantity times product weight, for example 16 × 0.4 = 6.4 for the open cups.
        StockTransactionDetail detail = new StockTransactionDetail();
        detail.setProduct(product(productGuid));
        detail.setQuantity(quantity);
        StockTransaction transaction = new StockTransaction();
        transaction.setDirection(direction);
        transaction.setDate(new DateOnly(new Date()));
        transaction.setCreatedDate(new Date());
        transaction.setContactGuid(UUID.fromString(CUSTOMER));
        transaction.setWeight(quantity * product(productGuid).weight);
        transaction.setDetails(new ArrayList<>(Collections.singletonList(detail)));
        // Summaries start as an empty mutable list and the transaction is saved without extra
        // options.
        transaction.summaries = new ArrayList<>();
        dispatch(new StockTransactionSaveRequest(transaction, null, false));
    }

    /**
     * Reads one TextView from each laid-out row of the list, in row order, giving the column the
     * assertions compare with.
     */
    private static List<String> column(FragmentActivity screen, int id) {
        ListView list = list(screen);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void tapRow(FragmentActivity screen, int position) {
        ListView list = list(screen);
        // Passes the row's own child view and position, as a real tap on the list would.
        list.performItemClick(list.getChildAt(position), position, 0);
        idle();
    }

    @Test
    public void stockTakeAddEditRefuseAndDelete() throws Exception {
        // AppFlow.home gives a registered, signed-in device with Home open.
        HomeActivity home = AppFlow.home();
        StockTakeActivity screen = AppFlow.open(home, "Stock take");

        // add a count for today, before picking: 3 crates of 8 plus 5 loose of "Closed cup 250g"
        shadowOf(screen).clickMenuItem(R.id.add_stock_take);
        idle();
        // With today picked and before-picking set, the line entered next is 3 crates of 8 plus 5
        // loose, which the list shows as "3x8 + 5".
        confirmDay(screen, 0, true);
        click(screen, R.id.addProduct);
        click(screen, R.id.productEditProduct);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(null, 0, 0);
        idle();
        typeIn(screen, R.id.productEditCrateCount, "3");
        typeIn(screen, R.id.productEditCount, "5");
        typeIn(screen, R.id.productEditPallet, "P1");
        click(screen, R.id.productEditConfirm);
        TextView line = list(screen).getChildAt(0).findViewById(android.R.id.text2);
        assertEquals("3x8 + 5", line.getText().toString());
        shadowOf(screen).clickMenuItem(R.id.saveStockTake);
        idle();
        assertEquals("Stock take saved", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        List<Stock> stocks = rows(Stock.class, "SELECT * FROM Stock");
        assertEquals(1, stocks.size());
        // The saved Stock is flagged start of day because before picking was chosen. Its weight is
        // 29 units × 0.25 = 7.25 kg, and the detail keeps the total 29 alongside the crate count
        // 3, the crate size 8 and the pallet.
        assertTrue(stocks.get(0).isStartOfDay());
        assertEquals(7.25, stocks.get(0).getWeight(), 0.001);
        List<StockDetail> details = rows(StockDetail.class, "SELECT * FROM StockDetail");
        assertEquals(29, details.get(0).getQuantity());
        assertEquals(Integer.valueOf(3), details.get(0).getCrateQuantity());
        assertEquals(Integer.valueOf(8), details.get(0).getCrateSize());
        assertEquals("P1", details.get(0).getPallet());
        sync();
        // After sync the server holds the same single Stock and a detail with quantity 29.
        Map<String, String> detail = server.rows(AppFlow.FARM, "StockDetail").values().iterator().next();
        assertEquals("29", detail.get("SKD_QUANTITY"));
        assertEquals(1, server.rows(AppFlow.FARM, "Stock").size());

        // a second count for the same date and flag is refused
        screen = AppFlow.open(home, "Stock take");
        TextView take = list(screen).getChildAt(0).findViewById(android.R.id.text1);
        // The existing take is labelled "before picking". Choosing the same day and flag again
        // opens the "Stock Take Already Exists" dialog instead of a new form.
        assertTrue(take.getText().toString().endsWith("before picking"));
        shadowOf(screen).clickMenuItem(R.id.add_stock_take);
        idle();
        confirmDay(screen, 0, true);
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Stock Take Already Exists", title.getText().toString());
        screen.finish();

        // open the count, change its line, save
        screen = AppFlow.open(home, "Stock take");
        // Opening the take and confirming its day leads to the line list. Tapping the line and
        // clearing the loose count leaves 3 × 8 = 24 units, so the weight becomes 24 × 0.25 = 6.0
        // kg, locally and after sync on the server.
        tapRow(screen, 0);
        click(screen, R.id.confirmButton);
        tapRow(screen, 0);
        typeIn(screen, R.id.productEditCount, "");
        click(screen, R.id.productEditConfirm);
        shadowOf(screen).clickMenuItem(R.id.saveStockTake);
        idle();
        assertEquals(24, rows(StockDetail.class, "SELECT * FROM StockDetail").get(0).getQuantity());
        assertEquals(6.0, rows(Stock.class, "SELECT * FROM Stock").get(0).getWeight(), 0.001);
        sync();
        assertEquals("24", server.rows(AppFlow.FARM, "StockDetail").values().iterator().next().get("SKD_QUANTITY"));

        // long-press, confirm: the count is deleted
        screen = AppFlow.open(home, "Stock take");
        ListView takes = list(screen);
        // The long-click listener is called directly and the positive button confirms. Both local
        // tables must then be empty, and after sync the server tables too.
        takes.getOnItemLongClickListener().onItemLongClick(takes, takes.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rows(Stock.class, "SELECT * FROM Stock").size());
        assertEquals(0, rows(StockDetail.class, "SELECT * FROM StockDetail").size());
        sync();
        assertEquals(0, server.rows(AppFlow.FARM, "Stock").size());
        assertEquals(0, server.rows(AppFlow.FARM, "StockDetail").size());
    }

    @Test
    public void stockSummaryEstimatesFromCountPickingAndTransactions() throws Exception {
        // Both cup products get the system code "MUSH" on the server before Home is opened, so the
        // synced products share it. The grouped view after menu_hide_empty is checked against
        // that.
        for (String guid : new String[]{CLOSED_CUP, OPEN_CUP}) {
            Map<String, String> row = new LinkedHashMap<>(server.rows(AppFlow.FARM, "Product").get(guid));
            row.put("PRD_SYSTEM_CODE", "MUSH");
            server.putRow(AppFlow.FARM, "Product", row);
        }
        HomeActivity home = AppFlow.home();
        addCount(home, 1, false, 2);
        pick(40);
        transaction(Direction.In, OPEN_CUP, 16);
        transaction(Direction.Out, CLOSED_CUP, 8);
        sync();

        // current stock: yesterday's count 16 x 0.25, picking 40 x 0.25 from the server, +16 x 0.4, -8 x 0.25
        StockOverviewActivity screen = AppFlow.open(home, "Stock summary");
        shadowOf(screen).clickMenuItem(R.id.addStockTake);
        idle();
        // Rows read count 4.0, picking 10.0, in 6.4, out -2.0 and total 18.4 (4.0 + 10.0 + 6.4 -
        // 2.0). The picking figure comes from a GET picking/total request, not from the local
        // record.
        assertEquals(Arrays.asList("4.0Kg", "10.0Kg", "6.4Kg", "-2.0Kg", "18.4Kg"), column(screen, R.id.stockCountEntryQuantity));
        assertTrue(server.getRequests().contains("GET picking/total"));
        tapRow(screen, 1);
        assertEquals(Arrays.asList("Closed cup 250g"), column(screen, android.R.id.text1));
        shadowOf(screen).clickMenuItem(R.id.crateListShowCrates);
        // In crate mode the picking drill-down shows 40 units ÷ 8 = 5 crates.
        assertEquals(Arrays.asList("5"), column(screen, android.R.id.text2));
        shadowOf(screen).clickMenuItem(android.R.id.home);
        idle();
        tapRow(screen, 2);
        assertEquals(Arrays.asList("Open cup 400g"), column(screen, android.R.id.text1));
        shadowOf(screen).clickMenuItem(android.R.id.home);
        idle();
        tapRow(screen, 4);
        assertEquals(Arrays.asList("Closed cup 250g", "Open cup 400g"), column(screen, android.R.id.text1));
        // Total drill-down: closed cups come to 16 + 40 - 8 = 48 units, or 6 crates, and open cups
        // to 16 units, or 2 crates. After menu_hide_empty the list shows one "Mushrooms" row with
        // 8, equal to 6 + 2.
        assertEquals(Arrays.asList("6", "2"), column(screen, android.R.id.text2));
        shadowOf(screen).clickMenuItem(R.id.menu_hide_empty);
        idle();
        assertEquals(Arrays.asList("Mushrooms"), column(screen, android.R.id.text1));
        assertEquals(Arrays.asList("8"), column(screen, android.R.id.text2));
        screen.finish();

        // a count today after picking of 5 crates: the Difference row is 10.0 - 18.4, with its warning
        addCount(home, 0, false, 5);
        screen = AppFlow.open(home, "Stock summary");
        tapRow(screen, 0);
        List<String> labels = column(screen, R.id.stockCountEntryLabel);
        assertEquals("Difference", labels.get(labels.size() - 1));
        assertEquals("-8.4Kg", column(screen, R.id.stockCountEntryQuantity).get(labels.size() - 1));
        TextView warning = fragmentView(screen).findViewById(android.R.id.text1);
        assertEquals("Not enough booked in to pickers or too many despatched.", warning.getText().toString());
        tapRow(screen, labels.size() - 1);
        // The Difference drill-down shows a single row reading 8, 5 and -3 in its count, weight
        // and extra labels.
        assertEquals(Arrays.asList("8"), column(screen, R.id.countLabel));
        assertEquals(Arrays.asList("5"), column(screen, R.id.weightLabel));
        assertEquals(Arrays.asList("-3"), column(screen, R.id.extraLabel));
    }

    @Test
    public void shortfallKeepsItsSignInCrateMode() throws Exception {
        HomeActivity home = AppFlow.home();
        // Yesterday's 2 crates are 16 units and 2 go out, so 14 are expected. Today's count of 1
        // crate gives 8, leaving an extra of -6.
        addCount(home, 1, false, 2);
        transaction(Direction.Out, CLOSED_CUP, 2);
        addCount(home, 0, false, 1);

        StockOverviewActivity screen = AppFlow.open(home, "Stock summary");
        tapRow(screen, 0);
        tapRow(screen, list(screen).getChildCount() - 1);
        assertEquals(Arrays.asList("-6"), column(screen, R.id.extraLabel));
        shadowOf(screen).clickMenuItem(R.id.menu_crate_mode);
        idle();
        // In crate mode the shortfall is shown as 0 with the signed unit figure in brackets, so
        // the minus sign survives.
        assertEquals(Arrays.asList("0(-6)"), column(screen, R.id.extraLabel));
    }

    @Test
    public void emptyLineIsRefusedAndARemovedLineIsDeletedOnSave() throws Exception {
        HomeActivity home = AppFlow.home();
        StockTakeActivity screen = AppFlow.open(home, "Stock take");
        shadowOf(screen).clickMenuItem(R.id.add_stock_take);
        idle();
        // Confirm stays disabled until a day is chosen. On the product line it stays disabled both
        // before a product is picked and after picking one with no count typed.
        assertFalse(fragmentView(screen).findViewById(R.id.confirmButton).isEnabled());
        confirmDay(screen, 0, true);
        click(screen, R.id.addProduct);
        assertFalse(fragmentView(screen).findViewById(R.id.productEditConfirm).isEnabled());
        click(screen, R.id.productEditProduct);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        assertFalse(fragmentView(screen).findViewById(R.id.productEditConfirm).isEnabled());
        typeIn(screen, R.id.productEditCount, "4");
        click(screen, R.id.productEditConfirm);
        shadowOf(screen).clickMenuItem(R.id.saveStockTake);
        idle();
        sync();
        assertEquals(1, server.rows(AppFlow.FARM, "StockDetail").size());

        screen = AppFlow.open(home, "Stock take");
        tapRow(screen, 0);
        click(screen, R.id.confirmButton);
        ListView lines = list(screen);
        // Long-pressing a line inside the open take removes it with a "Product Removed" toast.
        // Saving then leaves the Stock with weight 0.0 and no details, and sync deletes the detail
        // on the server.
        lines.getOnItemLongClickListener().onItemLongClick(lines, lines.getChildAt(0), 0, 0);
        assertEquals("Product Removed", ShadowToast.getTextOfLatestToast());
        shadowOf(screen).clickMenuItem(R.id.saveStockTake);
        idle();
        assertEquals(0.0, rows(Stock.class, "SELECT * FROM Stock").get(0).getWeight(), 0.001);
        assertEquals(0, rows(StockDetail.class, "SELECT * FROM StockDetail").size());
        sync();
        assertEquals(0, server.rows(AppFlow.FARM, "StockDetail").size());
    }

    @Test
    public void pickingTotalsAreCachedUntilRefreshed() throws Exception {
        HomeActivity home = AppFlow.home();
        addCount(home, 1, false, 2);
        StockOverviewActivity screen = AppFlow.open(home, "Stock summary");
        shadowOf(screen).clickMenuItem(R.id.addStockTake);
        idle();
        // The second row is the picking figure. Before any picking exists it is 0.0 kg, and that
        // result is stored.
        assertEquals("0.0Kg", column(screen, R.id.stockCountEntryQuantity).get(1));
        screen.finish();

        pick(40);
        sync();
        screen = AppFlow.open(home, "Stock summary");
        shadowOf(screen).clickMenuItem(R.id.addStockTake);
        idle();
        // After a picking of 40 is synced, reopening still shows 0.0 kg, and the server has seen
        // only one GET picking/total. The total therefore came from the stored value, not from a
        // new request.
        assertEquals("0.0Kg", column(screen, R.id.stockCountEntryQuantity).get(1));
        assertEquals(1, Collections.frequency(server.getRequests(), "GET picking/total"));
        shadowOf(screen).clickMenuItem(R.id.stockCountListShowEmpty);
        idle();
        // After the stockCountListShowEmpty menu item, picking reads 40 × 0.25 = 10.0 kg and the
        // total 4.0 + 10.0 = 14.0 kg. One PickingTotalCache row remains, and the total drill-down
        // shows 16 + 40 = 56 units.
        assertEquals("10.0Kg", column(screen, R.id.stockCountEntryQuantity).get(1));
        assertEquals("14.0Kg", column(screen, R.id.stockCountEntryQuantity).get(2));
        assertEquals(1, rows(PickingTotalCache.class, "SELECT * FROM PickingTotalCache").size());
        tapRow(screen, 2);
        assertEquals(Arrays.asList("56"), column(screen, android.R.id.text2));
    }

    @Test
    public void pickingOfAProductNotOnTheDeviceIsLeftOutOfTheDrillDowns() throws Exception {
        HomeActivity home = AppFlow.home();
        addCount(home, 1, false, 2);
        pick(40);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A server-side picking of 8 units for a product GUID that is not in the device's Product
        // table, dated today at midnight in the server's date format.
        server.putRow(AppFlow.FARM, "PickingRecord", DispatchTest.row("PRE_GUID", "E7000000-0000-0000-0000-000000000001",
                "PRE_FRM_GUID", AppFlow.FARM, "PRE_DATE", today + "T00:00:00", "PRE_HSE_GUID", "A0000000-0000-0000-0000-000000000001",
                "PRE_PKR_GUID", "C0000000-0000-0000-0000-000000000001", "PRE_PRD_GUID", "D0000000-0000-0000-0000-0000000000FF",
                "PRE_QUANTITY", "8"));
        sync();

        StockOverviewActivity screen = AppFlow.open(home, "Stock summary");
        shadowOf(screen).clickMenuItem(R.id.addStockTake);
        idle();
        // Picking stays at 10.0 kg and both drill-downs list only "Closed cup 250g", whose total
        // stays 56 units. The 8 units of the product missing from the device leave no row.
        assertEquals("10.0Kg", column(screen, R.id.stockCountEntryQuantity).get(1));
        tapRow(screen, 1);
        assertEquals(Arrays.asList("Closed cup 250g"), column(screen, android.R.id.text1));
        shadowOf(screen).clickMenuItem(android.R.id.home);
        idle();
        tapRow(screen, 2);
        assertEquals(Arrays.asList("Closed cup 250g"), column(screen, android.R.id.text1));
        assertEquals(Arrays.asList("56"), column(screen, android.R.id.text2));
    }
}
