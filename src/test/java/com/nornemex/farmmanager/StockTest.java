package com.nornemex.farmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.nornemex.farmmanager.ui.HomeActivity;
import com.nornemex.farmmanager.ui.LoginActivity;
import com.nornemex.farmmanager.ui.StockTakeActivity;
import com.squareup.timessquare.CalendarCellView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import stubs.FarmServer;
import unnamed.Database;
import unnamed.ServiceLocatorHolder;
import unnamed.Stock;
import unnamed.StockDetail;
import unnamed.SyncManager;

@RunWith(RobolectricTestRunner.class)
public class StockTest {
    private FarmServer server;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ReflectionHelpers.setStaticField(LoginActivity.class, "sessionStarted", false);
        server = AppFlow.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View fragmentView(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private static ListView list(FragmentActivity screen) {
        ListView list = fragmentView(screen).findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static void click(FragmentActivity screen, int id) {
        fragmentView(screen).findViewById(id).performClick();
        idle();
    }

    private static CalendarCellView today(View view) {
        if (view instanceof CalendarCellView && ((CalendarCellView) view).isToday()) {
            return (CalendarCellView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarCellView cell = today(((ViewGroup) view).getChildAt(i));
                if (cell != null) return cell;
            }
        }
        return null;
    }

    /** Taps today in the calendar and confirms with the before/after toggle as it is. */
    private static void confirmToday(FragmentActivity screen) {
        View calendar = fragmentView(screen).findViewById(R.id.calendarView);
        calendar.measure(0, 0);
        calendar.layout(0, 0, 480, 4000);
        today(calendar).performClick();
        click(screen, R.id.confirmButton);
    }

    private static void sync() throws InterruptedException {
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

    @Test
    public void stockTakeAddEditRefuseAndDelete() throws Exception {
        HomeActivity home = AppFlow.home();
        StockTakeActivity screen = AppFlow.open(home, "Stock take");

        // add a count for today, before picking: 3 crates of 8 plus 5 loose of "Closed cup 250g"
        shadowOf(screen).clickMenuItem(R.id.add_stock_take);
        idle();
        confirmToday(screen);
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
        assertTrue(stocks.get(0).isStartOfDay());
        assertEquals(7.25, stocks.get(0).getWeight(), 0.001);
        List<StockDetail> details = rows(StockDetail.class, "SELECT * FROM StockDetail");
        assertEquals(29, details.get(0).getQuantity());
        assertEquals(Integer.valueOf(3), details.get(0).getCrateQuantity());
        assertEquals(Integer.valueOf(8), details.get(0).getCrateSize());
        assertEquals("P1", details.get(0).getPallet());
        sync();
        Map<String, String> detail = server.rows(AppFlow.FARM, "StockDetail").values().iterator().next();
        assertEquals("29", detail.get("SKD_QUANTITY"));
        assertEquals(1, server.rows(AppFlow.FARM, "Stock").size());

        // a second count for the same date and flag is refused
        screen = AppFlow.open(home, "Stock take");
        TextView take = list(screen).getChildAt(0).findViewById(android.R.id.text1);
        assertTrue(take.getText().toString().endsWith("before picking"));
        shadowOf(screen).clickMenuItem(R.id.add_stock_take);
        idle();
        confirmToday(screen);
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Stock Take Already Exists", title.getText().toString());
        screen.finish();

        // open the count, change its line, save
        screen = AppFlow.open(home, "Stock take");
        ListView takes = list(screen);
        takes.performItemClick(takes.getChildAt(0), 0, 0);
        idle();
        click(screen, R.id.confirmButton);
        ListView lines = list(screen);
        lines.performItemClick(lines.getChildAt(0), 0, 0);
        idle();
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
        takes = list(screen);
        takes.getOnItemLongClickListener().onItemLongClick(takes, takes.getChildAt(0), 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rows(Stock.class, "SELECT * FROM Stock").size());
        assertEquals(0, rows(StockDetail.class, "SELECT * FROM StockDetail").size());
        sync();
        assertEquals(0, server.rows(AppFlow.FARM, "Stock").size());
    }
}
