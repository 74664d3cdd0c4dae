/*
 * Hosts the picking flow for the selected date: the house list, the house's day detail, a team
 * filter, the picker list, then either a picker's product list or a quantity editor. Listener
 * callbacks from each fragment record the choice in fields and push the next fragment onto the
 * back stack with slide animations. The fields are written to and read from the saved-instance
 * bundle, so the choices survive recreation. Back and the home button ask the tagged quantity
 * editor to confirm discarding before leaving it.
 */
package com.nornemex.farmmanager.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.nornemex.farmmanager.R;

import java.util.Date;
import java.util.UUID;

import unnamed.DateSelectActivity;
import unnamed.DayDetailFragment;
import unnamed.House;
import unnamed.HouseListFragment;
import unnamed.PickerListFragment;
import unnamed.PickerProductQuantityFragment;
import unnamed.PickerSelection;
import unnamed.ProductListFragment;
import unnamed.ProductQuantityFragment;
import unnamed.TeamFilter;
import unnamed.Analytics;

public class PickingActivity extends DateSelectActivity implements HouseListFragment.HouseListListener, PickerListFragment.PickerSelectedListener, ProductQuantityFragment.ProductsAddedListener, DayDetailFragment.DayDetailListener {

    /**
     * FLAG_ONE stores teamSelected and FLAG_TWO stores noTeamSelected; saving and restoring must
     * keep this pairing.
     */
    private static final String KEY_TEAM_FLAG_ONE = "PickingActivity.TeamSelected";
    private static final String KEY_TEAM_FLAG_TWO = "PickingActivity.NoTeamSelected";
    private static final String KEY_TEAM = "PickingActivity.CurrentTeam";
    private static final String KEY_PICKER_GUID = "PickingActivity.CurrentPickerGuid";
    private static final String KEY_HOUSE_GUID = "PickingActivity.CurrentHouseGuid";
    private static final String KEY_HOUSE = "PickingActivity.CurrentHouse";
    private static final String KEY_DATE = "PickingActivity.Date";
    private static final String KEY_PICKER = "PickingActivity.CurrentPicker";
    /**
     * Choices built up as the user goes deeper. They are written in onSaveInstanceState and read
     * back in onInitialize, so the fragment factories get the same house, picker and team after
     * recreation.
     */
    private UUID houseGuid;
    private UUID pickerGuid;
    private String houseName;
    private String pickerName;
    private String teamName;
    private boolean teamSelected = false;
    /**
     * The defaults match the flags onItemSelected computes for a null item: noTeamSelected true
     * and teamSelected false.
     */
    private boolean noTeamSelected = true;

    private void showHouseFragment() {
        // Needs houseName and houseGuid from onHouseSelected.
        DayDetailFragment fragment = DayDetailFragment.newInstance(houseName,  selectedDate.getTime(), houseGuid);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    private void showProductQuantityFragment() {
        // The title joins house and picker, so house "A" and picker "B" give "A - B".
        PickerProductQuantityFragment fragment = PickerProductQuantityFragment.newInstance(houseName + " - " + pickerName, selectedDate.getTime(), houseGuid, pickerGuid);
        // The tag lets onBackPressed and the home button find this fragment and ask it about
        // discarding.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.container, fragment, "ProductQuantityPickerFragment").addToBackStack(null).commit();
    }

    private void showProductListFragment() {
        ProductListFragment fragment = ProductListFragment.newInstance(houseName + " - " + pickerName, selectedDate.getTime(), houseGuid, pickerGuid);
        // The tag lets onBack find this fragment and reload its products.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.container, fragment, "ProductListFragment")
                .addToBackStack(null).commit();
    }

    @Override
    public void onInitialize(Bundle savedInstanceState) {
        setContentView(R.layout.picking_activity);
        if (savedInstanceState != null) {
            // If the key is absent, the current selectedDate is kept as the fallback.
            selectedDate.setTime(new Date(savedInstanceState.getLong(KEY_DATE, selectedDate.getTime().getTime())));
            houseGuid = (UUID)savedInstanceState.getSerializable(KEY_HOUSE_GUID);
            pickerGuid = (UUID)savedInstanceState. getSerializable(KEY_PICKER_GUID);
            houseName = savedInstanceState.getString(KEY_HOUSE);
            pickerName = savedInstanceState.getString(KEY_PICKER);
            teamName = savedInstanceState.getString(KEY_TEAM);
            teamSelected = savedInstanceState.getBoolean(KEY_TEAM_FLAG_ONE);
            noTeamSelected = savedInstanceState.getBoolean(KEY_TEAM_FLAG_TWO);
        }
        // The house list is placed as the root without a back-stack entry, even when state is
        // being restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new HouseListFragment()).commit();
        super.onInitialize(savedInstanceState);
        ActionBar helper = getSupportActionBar();
        if (helper != null) {
            helper.setDisplayHomeAsUpEnabled(true);
        }
        Analytics.trackEvent(this.getClass().getSimpleName(), "Opened");
    }


    @Override
    public void onHouseSelected(House house) {
        this.houseGuid = house.getGuid();
        this.houseName = house.getName();
        showHouseFragment();
    }

    @Override
    public void onItemPicked(PickerSelection picker) {
        this.pickerGuid = picker.getPicker().getGuid();
        // The display name comes from the selection's toString and is used in fragment titles.
        this.pickerName = picker.toString();
        // Selected pickers go to their product list; the others go to the quantity editor.
        if (picker.isSelected()) {
            showProductListFragment();
        } else {
            showProductQuantityFragment();
        }
    }

    @Override
    public void onItemSelected(TeamFilter item) {
        teamName = null;
        if (item != null) {
            teamName = item.getName();
        }
        // Everyone or null gives noTeamSelected true and teamSelected false. NoTeamFilter gives
        // false and true. Any other filter gives false and false, with only teamName set.
        noTeamSelected = (item == null) || (item instanceof TeamFilter.EveryoneTeamFilter);
        teamSelected = (item != null) && (item instanceof TeamFilter.NoTeamFilter);
        // For a null item the top back-stack entry is popped before the new picker list is pushed.
        if (item == null) {
            getSupportFragmentManager().popBackStack();
        }
        PickerListFragment fragment = PickerListFragment.newInstance(houseName, selectedDate.getTime(), houseGuid, noTeamSelected, teamSelected, teamName);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        PickerProductQuantityFragment fragment = (PickerProductQuantityFragment)getSupportFragmentManager().findFragmentByTag("ProductQuantityPickerFragment");
        // Back goes ahead only when no quantity editor is found or confirmDiscard returns false;
        // when it returns true, this press is not passed on.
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
            // Same rule as onBackPressed, but a back-stack pop takes the place of the default back
            // handling.
            PickerProductQuantityFragment fragment = (PickerProductQuantityFragment)getSupportFragmentManager().findFragmentByTag("ProductQuantityPickerFragment");
            if ((fragment == null) || !fragment.confirmDiscard()) {
                getSupportFragmentManager().popBackStack();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mirrors onInitialize: the date as epoch milliseconds, the guids as Serializable values,
        // and both team flags under their paired keys.
        outState.putLong(KEY_DATE, selectedDate.getTime().getTime());
        outState.putString(KEY_HOUSE, houseName);
        outState.putSerializable(KEY_HOUSE_GUID, houseGuid);
        outState.putSerializable(KEY_PICKER_GUID, pickerGuid);
        outState.putString(KEY_PICKER, pickerName);
        outState.putString(KEY_TEAM, teamName);
        outState.putBoolean(KEY_TEAM_FLAG_TWO, noTeamSelected);
        outState.putBoolean(KEY_TEAM_FLAG_ONE, teamSelected);
    }

    @Override
    public void onBack() {
        // Reloads the product list only if that tagged fragment is present.
        ProductListFragment fragment = (ProductListFragment)getSupportFragmentManager().findFragmentByTag("ProductListFragment");
        if (fragment != null) {
            fragment.loadProducts();
        }
    }
}
