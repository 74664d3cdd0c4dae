/*
 * Records harvest weight checks. The user picks a house, a picker entry and a product from dialogs
 * fed by three lookups loaded at start, enters a weight in WeightEntryFragment, and each confirmed
 * check is dispatched as a HarvestWeightCheckRequest, after which an upward sync begins. The
 * lookup lists and current selections live in fields; each dialog stores its choice and pushes it
 * to the fragment found by the tag "HarvestWeightCheckFragment". onWeightConfirmed reads
 * selectedHouse and selectedItem, so the house and product dialogs must have been used first.
 */
package com.nornemex.farmmanager.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.nornemex.farmmanager.R;
import com.nornemex.farmmanager.core.DateOnly;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import unnamed.BaseActivity;
import unnamed.SyncManager;
import unnamed.Analytics;
import unnamed.HarvestWeight;
import unnamed.HarvestWeightCheckResult;
import unnamed.House;
import unnamed.HouseListRequest;
import unnamed.HouseListResponse;
import unnamed.HarvestWeightCheckRequest;
import unnamed.ProductsRequest;
import unnamed.PickerSelection;
import unnamed.PickingListRequest;
import unnamed.PickingListResult;
import unnamed.Product;
import unnamed.ProductsResult;
import unnamed.RequestDispatcher;
import unnamed.DispatchCallback;
import unnamed.ServiceLocator;
import unnamed.ServiceLocatorHolder;
import unnamed.SyncDirection;
import unnamed.WeightEntryFragment;

/**
 * Activity for entering harvest weight checks.
 */

public class HarvestWeightChecksActivity extends BaseActivity implements WeightEntryFragment.WeightEntryListener
{
    private List<House> houses;
    /**
     * Picker entries for the current date; the chosen one is only handed to the fragment, while
     * the picker guid saved with a check comes from onWeightConfirmed's argument.
     */
    private List<PickerSelection> harvests;
    private List<Product> products;
    /**
     * Each selection is null until its dialog is used, and it is replaced by every later choice.
     */
    private House selectedHouse;
    private PickerSelection selectedHarvest;
    private Product selectedItem;

    /**
     * The three lookups load asynchronously. Each list stays null until its response arrives, and
     * its selection dialog does not open until then. Harvests are requested for the current date.
     */
    private void loadLookups() {
        // The dispatcher is looked up again on each call rather than kept in a field.
        RequestDispatcher service = ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class);
        HouseListRequest housesRequest = new HouseListRequest(null, null);
        service.dispatch(housesRequest, new DispatchCallback<HouseListRequest, HouseListResponse>() {
            @Override
            public void onComplete(HouseListResponse data, HouseListRequest request) {
                houses = data.getHouses();
            }
        });

        PickingListRequest harvestsRequest = new PickingListRequest(new Date());
        service.dispatch(harvestsRequest, new DispatchCallback<PickingListRequest, PickingListResult>() {
            @Override
            public void onComplete(PickingListResult data, PickingListRequest request) {
                harvests = data.getItems();
            }
        });

        ProductsRequest productsRequest = new ProductsRequest(true, true);
        service.dispatch(productsRequest, new DispatchCallback<ProductsRequest, ProductsResult>() {
            @Override
            public void onComplete(ProductsResult data, ProductsRequest request) {
                products = data.getProducts();
            }
        });
    }

    /**
     * Initializes the Harvest Weight Checks Activity. This method inflates the
     * layout, sets the toolbar title, and either retrieves or creates the
     * `WeightEntryFragment` instance, which is then used to replace the
     * container view. The `loadLookups()` method is called to load necessary
     * data and the activity is tracked using Analytics.
     *
     * @param state Saved instance state, or null.
     */
    @Override
    public void onInitialize(Bundle state) {
        super.onInitialize(state);

        setContentView(R.layout.activity_harvest_weight_checks);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.weight_checks_title);
        // A fragment the manager already holds under the tag is reused, so recreating the activity
        // does not build a second entry form.
        WeightEntryFragment fragment =
                (WeightEntryFragment) getSupportFragmentManager().findFragmentByTag("HarvestWeightCheckFragment");
        if (fragment == null)
            fragment = new WeightEntryFragment();

        getSupportFragmentManager()
                .beginTransaction().replace(R.id.container, fragment, "HarvestWeightCheckFragment").commit();

        loadLookups();

        Analytics.trackEvent(getClass().getSimpleName(), "Opened");
    }

    /**
     * The farm comes from selectedHouse and the rate from selectedItem. Both must have been
     * chosen in the dialogs even though the house and product guids arrive as arguments. The check
     * is dated today.
     */
    @Override
    public void onWeightConfirmed(UUID houseGuid, UUID pickerGuid, UUID productGuid, double quantity) {
        WeightEntryFragment fragment =
                (WeightEntryFragment)
                        getSupportFragmentManager().findFragmentByTag("HarvestWeightCheckFragment");

        // The product shown in the form is reset to the dialog's selection before the check is
        // sent.
        if (fragment != null)
            fragment.setProduct(selectedItem);

        ServiceLocator serviceLocator = ServiceLocatorHolder.getInstance();
        RequestDispatcher service = serviceLocator.lookup(RequestDispatcher.class);
        HarvestWeightCheckRequest request = new HarvestWeightCheckRequest();
        request.data = new HarvestWeight();
        request.data.date = new DateOnly(new Date());
        request.data.pickerGuid = pickerGuid;
        request.data.houseGuid = houseGuid;
        request.data.farmGuid = selectedHouse.farmGuid;
        request.data.productGuid = productGuid;
        // The rate guid is the chosen product's linked guid, and the farm comes from the chosen
        // house.
        request.data.rateGuid = selectedItem.linkedGuid;

        // The target weight is set only when the product has a harvest value; otherwise
        // HarvestWeight keeps its own default.
        if (selectedItem.harvest != null)
            request.data.targetWeight = selectedItem.harvest;

        request.data.weight = quantity;

        service.dispatch(request, new DispatchCallback<HarvestWeightCheckRequest, HarvestWeightCheckResult>()
        {
            @Override
            public void onComplete(HarvestWeightCheckResult data, HarvestWeightCheckRequest request)
            {
                Toast.makeText(HarvestWeightChecksActivity.this, R.string.weight_check_saved, Toast.LENGTH_SHORT).show();

                ServiceLocator serviceLocator = ServiceLocatorHolder.getInstance();
                SyncManager syncManager = serviceLocator.lookup(SyncManager.class);
                // An upward sync starts after every saved check, so each new check is pushed
                // without waiting for another trigger.
                syncManager.start(SyncDirection.Up);
            }
        });
    }

    /**
     * Displays a list of weigh checks to the user and handles the user's selection.
     */
    @Override
    public void onSelectHouseClicked() {
        if (houses == null)
            return;

        // ArrayAdapter shows each house by its toString text.
        final ArrayAdapter<House> adapter =
                new ArrayAdapter<>(
                        this,
                        android.R.layout.select_dialog_singlechoice,
                        houses);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.weight_check_select_house);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                // item is the position tapped in the adapter's list, so getItem returns that
                // house.
                selectedHouse = adapter.getItem(item);

                WeightEntryFragment fragment =
                        (WeightEntryFragment)
                                getSupportFragmentManager().findFragmentByTag("HarvestWeightCheckFragment");

                if (fragment != null)
                    fragment.setHouse(selectedHouse);
            }
        });
        builder.show();
    }

    /**
     * Displays a list of harvests to the user and handles the user's selection.
     */
    @Override
    public void onSelectPickerClicked()
    {
        if (harvests == null)
            return;

        final ArrayAdapter<PickerSelection> adapter =
                new ArrayAdapter<>(
                        this,
                        android.R.layout.select_dialog_singlechoice,
                        harvests);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.weight_check_select_picker);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                // Stored and shown in the form only; onWeightConfirmed takes the picker guid from
                // its argument instead.
                selectedHarvest = adapter.getItem(item);
                WeightEntryFragment fragment =
                        (WeightEntryFragment)
                                getSupportFragmentManager().findFragmentByTag("HarvestWeightCheckFragment");
                if (fragment != null)
                    fragment.setPicker(selectedHarvest);
            }
        });
        builder.show();
    }

    /**
     * Displays a list of products to the user and handles the user's selection.
     */
    @Override
    public void onSelectProductClicked()
    {
        if (products == null)
            return;

        final ArrayAdapter<Product> adapter =
                new ArrayAdapter<>(
                        this,
                        android.R.layout.select_dialog_singlechoice,
                        products);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.weight_check_select_product);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                // This selection supplies the rate guid and target weight in onWeightConfirmed, in
                // addition to being shown in the form.
                selectedItem = adapter.getItem(item);
                WeightEntryFragment fragment =
                        (WeightEntryFragment)
                                getSupportFragmentManager().findFragmentByTag("HarvestWeightCheckFragment");
                if (fragment != null)
                    fragment.setProduct(selectedItem);
            }
        });
        builder.show();
    }
}
