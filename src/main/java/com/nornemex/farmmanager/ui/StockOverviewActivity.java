/*
 * Browses stock reports through a chain of fragments: a stock-take list, then the lines of one
 * estimate, then the records behind one line. Each step stores its selection (selectedStockTake,
 * then selectedRecord) before pushing the next fragment. The fragments call back into loadLines,
 * loadItems and loadRecords, which build requests from those selections. loadLines also keeps the
 * estimate's start and end dates and opening stock for the later loads to reuse, so it has to
 * complete before them. The hide-empty and crate-mode flags are read lazily from shared
 * preferences and written back to them.
 */
package com.nornemex.farmmanager.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.nornemex.farmmanager.R;

import java.util.Date;
import java.util.List;

import androidx.appcompat.app.ActionBar;
import unnamed.Analytics;
import unnamed.BaseActivity;
import unnamed.ResultCallback;
import unnamed.DispatchCallback;
import unnamed.CountSummary;
import unnamed.CrateListFragment;
import unnamed.DispatcherAdapter;
import unnamed.EstimateRequest;
import unnamed.EstimateResult;
import unnamed.StockItemListFragment;
import unnamed.LastStocksRequest;
import unnamed.PickingReportRequest;
import unnamed.ReportFilterRequest;
import unnamed.ReportEntry;
import unnamed.ReportLines;
import unnamed.RequestDispatcher;
import unnamed.ServiceLocatorHolder;
import unnamed.StockCountListFragment;
import unnamed.StockDeleteRequest;
import unnamed.StockDeleteResult;
import unnamed.StockValuationResult;
import unnamed.Stock;
import unnamed.StockOverviewListFragment;
import unnamed.LastStocksResult;
import unnamed.TitledListFragment;

public class StockOverviewActivity extends BaseActivity implements StockItemListFragment.ItemListHost, StockOverviewListFragment.StockTakeCallbacks, CrateListFragment.CrateCallbacks, StockCountListFragment.LineCallbacks {

    /**
     * Sends every request; each reply arrives in a DispatchCallback.
     */
    private DispatcherAdapter stockService;

    /**
     * Stock take chosen in the list, or null for current stock, which showOverview selects.
     */
    private Stock selectedStockTake;

    /**
     * Line chosen in selectLine; loadRecords and getRecordTitle read it.
     */
    private ReportEntry selectedRecord;

    /**
     * Opening stock from the last estimate. loadItems reads its guid, so loadLines must have
     * completed first.
     */
    private Stock baseStockTake;

    /**
     * Period of the last estimate, set by loadLines.
     */
    private Date startDate;
    private Date endDate;
    /**
     * True when the last loadItems ran with no stock take selected; isCompact returns it.
     */
    private boolean currentStockMode;
    /**
     * Boxed so that null means the value has not yet been read from preferences.
     */
    private Boolean groupByCoreProduct;
    private Boolean showCrates;

    /**
     * commit writes synchronously, so the value is stored before the method returns.
     */
    private void saveGroupByCoreProduct(boolean value) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("groupByCoreProduct", value);
        editor.commit();
    }

    private void saveShowCrates(boolean value) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("showCrates", value);
        editor.commit();
    }

    /**
     * Defaults to false when the key has never been written.
     */
    private boolean loadGroupByCoreProduct() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean("groupByCoreProduct", false);
    }

    private boolean loadShowCrates() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean("showCrates", false);

    }

    @Override
    public void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);

        // Resolved under the RequestDispatcher key and cast to DispatcherAdapter.
        stockService = (DispatcherAdapter) ServiceLocatorHolder.getInstance().resolve(RequestDispatcher.class);

        setContentView(R.layout.activity_stock_overview);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // The list is the root fragment with no back-stack entry, so Home from it finishes the
        // activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new StockOverviewListFragment())
                .commit();

        Analytics.trackEvent(getClass().getSimpleName(), "Opened");
    }

    @Override
    public void loadStockTakes(final ResultCallback<List<Stock>> callback) {
        // Does nothing when no dispatcher was resolved, and the callback is then never called.
        if (stockService == null) return;
        stockService.dispatch(new LastStocksRequest(), new DispatchCallback<LastStocksRequest, LastStocksResult>() {
            @Override
            public void onComplete(LastStocksResult result, LastStocksRequest request) {
                // Unlike the other loaders, this passes the result on even when the activity is
                // not resumed.
                callback.accept(result.getStocks());
            }
        });
    }

    @Override
    public void loadLines(final ResultCallback<List<ReportEntry>> callback, boolean update) {

        // selectedStockTake may be null here, which requests the estimate for current stock.
        stockService.dispatch(new EstimateRequest(update, selectedStockTake), new DispatchCallback<EstimateRequest, EstimateResult>() {
            @Override
            public void onComplete(EstimateResult result, EstimateRequest request) {
                // Stored before the resumed check, so later loads still have the period and
                // opening stock even if the screen was paused when the reply came.
                startDate = result.getStartDate();
                endDate = result.getEndDate();
                baseStockTake = result.getOpeningStock();

                if (!resumed) return;
                callback.accept(result.getRows());
            }
        });
    }

    @Override
    public void showStockTake(Stock item) {
        // Stored before the fragment is created so that its load reads the new value.
        selectedStockTake = item;

        StockCountListFragment fragment = new StockCountListFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void selectLine(ReportEntry reportEntry) {
        selectedRecord = reportEntry;

        // Difference and Estimate lines open the stock item list; every other kind opens the crate
        // list.
        TitledListFragment fragment = reportEntry.getKind() == ReportEntry.EntryKind.Difference || reportEntry.getKind() == ReportEntry.EntryKind.Estimate ? new StockItemListFragment() : new CrateListFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();

        Analytics.trackEvent(getClass().getSimpleName(), "ShowStockRecord");
    }

    @Override
    public boolean isHideEmpty() {

        // Read once from preferences and cached; setHideEmpty updates both the cache and the
        // stored value.
        if (groupByCoreProduct == null)
            groupByCoreProduct = loadGroupByCoreProduct();
        return groupByCoreProduct;
    }

    @Override
    public boolean isCrateMode() {
        if (showCrates == null)
            showCrates = loadShowCrates();
        return showCrates;
    }

    @Override
    public void setCrateMode(boolean value) {
        showCrates = value;
        saveShowCrates(value);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            //noinspection ConstantConditions
            case android.R.id.home:
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                    return true;
                } else {
                    getSupportFragmentManager().popBackStack();
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void loadRecords(ResultCallback<List<CountSummary>> callback) {

        // selectedRecord must have been set by selectLine. startDate and endDate come from
        // the last estimate.
        stockService.dispatch(new PickingReportRequest(startDate, endDate, selectedRecord.getGuid(), selectedRecord.getKind(), isHideEmpty()), new DispatchCallback<PickingReportRequest, ReportLines>() {
            @Override
            public void onComplete(ReportLines result, PickingReportRequest request) {
                // Results that arrive while the activity is not resumed are dropped.
                if (!resumed) return;
                callback.accept(result.getLines());
            }
        });
    }

    @Override
    public void deleteStockTake(Stock selectedStockTake) {

        // The delete is sent and its reply is ignored; the toast shows at once, before any reply
        // arrives.
        StockDeleteRequest request = new StockDeleteRequest(selectedStockTake);
        stockService.dispatch(request, new DispatchCallback<StockDeleteRequest, StockDeleteResult>() {
            @Override
            public void onComplete(StockDeleteResult result, StockDeleteRequest request) {
            }
        });

        Toast.makeText(this, "Stock Take Deleted", Toast.LENGTH_LONG).show();
    }

    @Override
    public void loadItems(final ResultCallback<List<CountSummary>> callback) {

        // With a stock take selected, the request carries both the opening stock's guid and the
        // selected take's guid; with none selected, it carries only the opening stock's guid.
        ReportFilterRequest request = selectedStockTake != null
                ? new ReportFilterRequest(startDate, endDate, baseStockTake.getGuid(), selectedStockTake.getGuid(), isHideEmpty())
                : new ReportFilterRequest(startDate, endDate, baseStockTake.getGuid(), isHideEmpty());

        // Recorded for isCompact, so the current-stock view is the compact one.
        currentStockMode = selectedStockTake == null;

        stockService.dispatch(request, new DispatchCallback<ReportFilterRequest, StockValuationResult>() {
            @Override
            public void onComplete(StockValuationResult result, ReportFilterRequest result1) {
                if (!resumed) return;
                callback.accept(result.getItems());
            }
        });
    }

    @Override
    public void showOverview() {
        showStockTake(null);
    }

    @Override
    public boolean isCompact() {
        return currentStockMode;
    }

    @Override
    public String getListTitle() {
        // Gives "Stock at " followed by the take's toString text, or "Current stock" when none is
        // selected.
        return selectedStockTake != null ? "Stock at " + selectedStockTake.toString() : "Current stock";
    }

    @Override
    public String getRecordTitle() {

        // Picking records are titled "Picking" and other kinds use their reference; the title is
        // empty before any selection.
        if (selectedRecord != null)
            return selectedRecord.getKind() == ReportEntry.EntryKind.Picking ? "Picking" : selectedRecord.getReference();
        return "";
    }

    @Override
    public void setHideEmpty(boolean b) {
        groupByCoreProduct = b;
        saveGroupByCoreProduct(b);
    }


    /**
     * Preferences file that holds both flags.
     */
    private static final String PREFS_NAME = "PickingOverviewPreferences";
}
