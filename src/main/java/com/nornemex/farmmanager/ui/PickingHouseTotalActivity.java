/*
 * After a house is chosen, shows a progress dialog and requests that house's picking totals for
 * the selected date. It then opens the totals view when totals exist, or the per-house quantity
 * editor when none do. A result that arrives while the activity is not resumed is held in fields
 * and shown from onResume instead. Back and home consult the quantity editor's discard
 * confirmation, onBack reloads the totals fragment, and the date and house are saved across
 * recreation.
 */
package com.nornemex.farmmanager.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.nornemex.farmmanager.R;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import unnamed.DateSelectActivity;
import unnamed.HouseListFragment;
import unnamed.HouseProductQuantityFragment;
import unnamed.House;
import unnamed.PickingHouseTotal;
import unnamed.PickingHouseTotalQuantitiesFragment;
import unnamed.PickingHouseTotalsRequest;
import unnamed.PickingHouseTotalsResult;
import unnamed.ProductQuantityFragment;
import unnamed.RequestDispatcher;
import unnamed.DispatchCallback;
import unnamed.ServiceLocatorHolder;

public class PickingHouseTotalActivity extends DateSelectActivity implements HouseListFragment.HouseListListener, ProductQuantityFragment.ProductsAddedListener {
  /**
   * These keys use the same strings as the matching keys in PickingActivity.
   */
  private static final String KEY_HOUSE_GUID = "PickingActivity.CurrentHouseGuid";
  private static final String KEY_HOUSE = "PickingActivity.CurrentHouse";
  private static final String KEY_DATE = "PickingActivity.Date";
  private UUID houseGuid;
  private String houseName;
  /**
   * Shown from house selection until the totals are displayed, either in onComplete or in
   * onResume.
   */
  private ProgressDialog loadingDialog;
  /**
   * dataReady, hasData and houseProducts hold a result that arrived while not resumed; onResume
   * consumes them once.
   */
  private boolean dataReady;
  private boolean hasData;
  private List<PickingHouseTotal> houseProducts;
  /**
   * The last chosen house, which onResume needs to open the right fragment for a held result.
   */
  private House house;

  private void showTotalQuantities(House house, List<PickingHouseTotal> results) {
    // The tag lets onBack find this fragment and reload it.
    PickingHouseTotalQuantitiesFragment fragment = PickingHouseTotalQuantitiesFragment.newInstance(house.getName(), house.getGuid(), selectedDate, results);
    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
        .replace(R.id.container, fragment, "PickingHouseTotalQuantitiesFragment").addToBackStack(null).commit();
  }

  private void showHouseQuantities(House house) {
    HouseProductQuantityFragment fragment2 = HouseProductQuantityFragment.newInstance(house.getName(),  selectedDate.getTime(), house.getGuid());
    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
        .replace(R.id.container, fragment2, "ProductQuantityHouseFragment").addToBackStack(null).commit();
  }

  @Override
  public void onInitialize(Bundle savedInstanceState) {
    setContentView(R.layout.picking_activity);
    if (savedInstanceState != null) {
      selectedDate.setTime(new Date(savedInstanceState.getLong(KEY_DATE, selectedDate.getTime().getTime())));
      houseGuid = (UUID)savedInstanceState.getSerializable(KEY_HOUSE_GUID);
      houseName = savedInstanceState.getString(KEY_HOUSE);
    }
    // The house list is the root, with no back-stack entry; with an empty stack the home button
    // finishes the activity.
    getSupportFragmentManager().beginTransaction().replace(R.id.container, new HouseListFragment()).commit();

    super.onInitialize(savedInstanceState);
    ActionBar helper = getSupportActionBar();
    if (helper != null) {
      helper.setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override
  public void onHouseSelected(final House house) {
    this.houseGuid = house.getGuid();
    this.houseName = house.getName();
    this.house = house;
    // A new dialog is created for each house selection.
    loadingDialog = new ProgressDialog(this);
    loadingDialog.setMessage(getString(R.string.loading));
    loadingDialog.show();
    // The request covers the selected date and the chosen house's guid.
    final PickingHouseTotalsRequest request = new PickingHouseTotalsRequest(selectedDate.getTime(), houseGuid);
    ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class).dispatch(request, new DispatchCallback<PickingHouseTotalsRequest, PickingHouseTotalsResult>() {
      @Override
      public void onComplete(PickingHouseTotalsResult result, PickingHouseTotalsRequest request) {
        // Not in the foreground: keep the result until onResume
        if (!resumed) {
          dataReady = true;
          // Null and empty totals both count as no data, which later opens the quantity editor.
          hasData = result.getTotals() != null && result.getTotals().size() > 0;
          houseProducts = result.getTotals();
          return;
        }

        loadingDialog.dismiss();
        // Non-empty totals open the totals view; none open per-house quantity entry.
        if (result.getTotals() == null || result.getTotals().size() <= 0) {
          showHouseQuantities(house);
        } else {
          showTotalQuantities(house, result.getTotals());
        }
      }
    });
  }

  @Override
  public void onBackPressed() {
    HouseProductQuantityFragment fragment = (HouseProductQuantityFragment)getSupportFragmentManager().findFragmentByTag("ProductQuantityHouseFragment");
    // Back goes ahead only when no quantity editor is found or confirmDiscard returns false.
    if ((fragment == null) || !fragment.confirmDiscard()) {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
        this.finish();
        return true;
      }
      HouseProductQuantityFragment fragment = (HouseProductQuantityFragment)getSupportFragmentManager().findFragmentByTag("ProductQuantityHouseFragment");
      if ((fragment == null) || !fragment.confirmDiscard()) {
        getSupportFragmentManager().popBackStack();
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (dataReady) {
      // The flag is cleared first so the held result is shown only once; the dialog is then
      // dismissed and dropped.
      dataReady = false;
      if (loadingDialog != null) {
        loadingDialog.dismiss();
        loadingDialog = null;
      }
      if (hasData) {
        showTotalQuantities(house, houseProducts);
      } else {
        showHouseQuantities(house);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putLong(KEY_DATE, selectedDate.getTime().getTime());
    // Only the date, house name and house guid are written here.
    outState.putString(KEY_HOUSE, houseName);
    outState.putSerializable(KEY_HOUSE_GUID, houseGuid);
  }

  @Override
  public void onBack() {
    // Reloads the totals view only if that tagged fragment is present.
    PickingHouseTotalQuantitiesFragment fragment = (PickingHouseTotalQuantitiesFragment)getSupportFragmentManager().findFragmentByTag("PickingHouseTotalQuantitiesFragment");
    if (fragment != null) {
      fragment.loadData();
    }
  }
}
