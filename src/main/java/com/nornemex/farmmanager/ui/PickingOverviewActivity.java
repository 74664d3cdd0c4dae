/*
 * Shows a day's picking report, which is loaded for the selected date through the dispatcher and
 * read back by the hosted fragments through the host interfaces. Picking a date in the toolbar
 * button's dialog calls updateDate, which relabels the button and asks for a reload. A successful
 * load is stored in overview and also posted on the event bus. Selecting a product row stores its
 * house and product and pushes a detail fragment, and that fragment's name, pack and picking
 * queries are answered from those two selections. The crate-mode flag is shared by setCrateMode,
 * isCrateMode and isShowCrates, and each change is broadcast as a Toggle event.
 */
package com.nornemex.farmmanager.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.common.eventbus.EventBus;
import com.nornemex.farmmanager.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import androidx.appcompat.app.ActionBar;
import unnamed.BaseActivity;
import unnamed.DatePickerFragment;
import unnamed.DispatcherAdapter;
import unnamed.HouseSummary;
import unnamed.LocaleDateFormats;
import unnamed.PickingDayRequest;
import unnamed.PickingLine;
import unnamed.PickingListFragment;
import unnamed.PickingOverview;
import unnamed.PickingOverviewFragment;
import unnamed.ProductDetailFragment;
import unnamed.ProductTotal;
import unnamed.ReportResult;
import unnamed.ServiceLocatorHolder;
import unnamed.FarmRepository;
import unnamed.Analytics;
import unnamed.DispatchCallback;
import unnamed.Toggle;
import unnamed.WeightUnit;

public class PickingOverviewActivity extends BaseActivity implements DatePickerFragment.DateSelectedListener, PickingOverviewFragment.PickingOverviewHost, ProductDetailFragment.DetailHost, PickingListFragment.ListHost {

    /**
     * Date whose report is requested; onInitialize and onDateSelected replace it through
     * updateDate.
     */
    private Date selectedDate = new Date();

    /**
     * Last report that loaded; null until the first load completes, and a failed load keeps the
     * previous one.
     */
    private PickingOverview overview;

    private DispatcherAdapter dataLoader;
    private EventBus eventBus;
    private FarmRepository settingsProvider;

    /**
     * Crate mode flag; isCrateMode and isShowCrates both return it.
     */
    private boolean pickingMode;

    /**
     * House of the row last chosen in onItemSelected; the detail queries compare ids against it.
     */
    private HouseSummary selectedFlush;

    private ProductTotal selectedProduct;

    @Override
    public void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);

        // Services come from the shared locator and are cast to the type used as the key.
        eventBus = (EventBus) ServiceLocatorHolder.getInstance().resolve(EventBus.class);
        dataLoader = (DispatcherAdapter) ServiceLocatorHolder.getInstance().resolve(DispatcherAdapter.class);
        settingsProvider = (FarmRepository) ServiceLocatorHolder.getInstance().resolve(FarmRepository.class);

        setContentView(R.layout.activity_picking_overview);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // The overview fragment is placed without a back-stack entry, so Home finishes the
        // activity from this screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new PickingOverviewFragment(), null)
                .commit();

        if (toolbar != null) {
            final Button button = toolbar.findViewById(R.id.dateButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The current date goes in as milliseconds so the picker opens on it.
                    bundle.putLong("CurrentDate", selectedDate.getTime());
                    DatePickerFragment dialog = new DatePickerFragment();
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), "datePicker");
                }
            });
        }
        // Starts on today's date, which also triggers the first load.
        updateDate(new Date());

        Analytics.trackEvent(getClass().getSimpleName(), "Opened");
    }

    @Override
    public void onDateSelected(Date date) {
        updateDate(date);
    }

    @Override
    public Date getLastUpdated() {
        return selectedDate;
    }

    @Override
    public PickingOverview getPickingOverview() {
        return overview;
    }

    @Override
    public void setCrateMode(boolean checked) {
        // Repeated values are ignored, so subscribers only see an event on a real change.
        if (checked == pickingMode) return;
        pickingMode = checked;
        if (eventBus != null) {
            Toggle toggle = new Toggle();
            // The Toggle carries the new state to event bus subscribers.
            toggle.setEnabled(pickingMode);
            eventBus.post(toggle);
        }
    }

    @Override
    public boolean isCrateMode() {
        return pickingMode;
    }

    @Override
    public List<ProductTotal> getItems(int index) {
        // Index 0 is the day's overall totals and index n ≥ 1 is house n−1, so index 2 gives the
        // second house's totals. An empty list is returned when no report or no houses are loaded.
        if (overview == null) return new ArrayList<>();
        if (index == 0)
            return overview.getTotals();
        else {
            if (overview.getHouses() == null || overview.getHouses().size() == 0)
                return new ArrayList<>();
            else {
                return overview.getHouses().get(index - 1).getTotals();
            }
        }
    }

    @Override
    public boolean isShowCrates() {
        return pickingMode;
    }

    @Override
    public boolean isWithPacks() {
        // Pack columns show only when a report is loaded and it has a collector total.
        return overview != null && overview.getHasCollectorTotal();
    }

    @Override
    public String getTitle(int index) {
        // The farm's weight unit is appended as text, or nothing when no farm is set.
        WeightUnit unit;
        if (settingsProvider.getFarm() != null)
            unit = settingsProvider.getFarm().getWeightUnit();
        else
            unit = null;
        // Index 0 titles the day total in the default locale, so 12.34 with a unit whose text is
        // kg gives "12.3kg". Other indexes fill flushFormat from house index−1.
        if (index == 0)
            return String.format(Locale.getDefault(), "%.1f%s", overview.getTotalWeight(), unit == null ? "" : unit.toString());
        else {
            HouseSummary summary = overview.getHouses().get(index - 1);
            return String.format(Locale.getDefault(), flushFormat, summary.getFillCount(), summary.getWeight(), unit == null ? "" : unit.toString());
        }
    }

    /**
     * Sets the date, relabels the toolbar button if it is present, and always requests a fresh
     * report.
     */
    private void updateDate(Date date) {
        selectedDate = date;
        Button button = findViewById(R.id.dateButton);

        if (button != null)
            button.setText(LocaleDateFormats.formatDate(selectedDate));

        onOverviewRequested();
    }

    @Override
    public void onItemSelected(ProductTotal row, int section) {

        // Selections are stored first because the detail fragment's host queries read them.
        // Section n maps to house n−1, as in getItems.
        selectedProduct = row;
        selectedFlush = overview.getHouses().get(section - 1);

        Bundle bundle = new Bundle();
        // Only the ids go into the arguments; names and counts are fetched back through the host
        // methods.
        bundle.putSerializable("HOUSE", selectedFlush.getHouseId());
        bundle.putSerializable("PRODUCT", selectedProduct.getProductId());


        ProductDetailFragment fragment = new ProductDetailFragment();
        fragment.setArguments(bundle);
        // The detail is pushed on the back stack, so Home or Back returns to the overview.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.container, fragment, null)
                .addToBackStack(null)
                .commit();

        Analytics.trackEvent(getClass().getSimpleName(), "ShowHouseProductDetails");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            //noinspection ConstantConditions
            case android.R.id.home:
                // Home finishes the activity when the back stack is empty. Otherwise it pops it.
                // Either way the event is consumed.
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
    public String getProductName(UUID productId) {
        // Returns the name only when the id matches the stored selection and an empty string
        // otherwise; getHouseName follows the same rule, and getPackSize returns 0 on a mismatch.
        return selectedProduct != null && selectedProduct.getProductId().equals(productId) ? selectedProduct.getName() : "";
    }

    @Override
    public String getHouseName(UUID houseId) {
        return selectedFlush != null && selectedFlush.getHouseId().equals(houseId) ? selectedFlush.getName() : "";
    }

    @Override
    public int getPackSize(UUID productId) {
        return selectedProduct != null && selectedProduct.getProductId().equals(productId) ? selectedProduct.getRank() : 0;
    }

    @Override
    public List<PickingLine> getPickedItems(UUID productId, UUID houseId) {
        // Lines come from the stored house, filtered by product id; the result is an empty list
        // when no house is selected.
        HouseSummary summary = selectedFlush;
        ArrayList<PickingLine> pickings = new ArrayList<>();
        if (summary == null)
            return pickings;

        for (PickingLine item : summary.getProducts()) {
            if (item.getProductId().equals(productId))
                pickings.add(item);
        }
        return pickings;
    }

    @Override
    public int getPackCount(UUID productId, UUID houseId) {
        // Both counts come from the selected product row and are 0 when no row is selected.
        return selectedProduct != null ? selectedProduct.getPickedQty() : 0;
    }

    @Override
    public int getUnitCount(UUID productId, UUID houseId) {
        return selectedProduct != null ? selectedProduct.getCheckedQty() : 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(R.string.title_activity_picking_overview);
    }

    /**
     * Takes fill count, weight to one decimal and unit text, so 3, 45.67 and kg give "Flush 3 -
     * 45.7kg".
     */
    private static final String flushFormat = "Flush %s - %.1f%s";

    @Override
    public void onOverviewRequested() {

        // The load is asynchronous, and the callback drops the result when the activity is not
        // resumed, so a late reply shows no toast and changes nothing.
        dataLoader.dispatch(new PickingDayRequest(selectedDate), new DispatchCallback<PickingDayRequest, ReportResult>() {
            @Override
            public void onComplete(ReportResult result, PickingDayRequest request) {
                if (!resumed) return;
                // A null sheet counts as a failed load, and overview keeps its previous value.
                if (result.getSheet() == null) {
                    Toast.makeText(PickingOverviewActivity.this, "Failed to load, check your connection.", Toast.LENGTH_LONG).show();
                } else {
                    // The report is stored before posting so fragments that get the event can read
                    // it through getPickingOverview.
                    overview = result.getSheet();
                    eventBus.post(result.getSheet());
                    Toast.makeText(PickingOverviewActivity.this, "Loaded", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
