/*
 * Hosts a three-step flow in one container: a SizeFragment first, then a HouseListFragment, then a
 * PickingAreaFragment for the chosen house. The size step reads and writes the WINDOW_AREA and
 * USE_WINDOWS settings through the located RequestDispatcher, and the activity caches both values
 * in fields. onBack and onConfirm push the house list and record which one was used in dailyArea.
 * Picking a house hands the house, the selected date and the cached window settings to the picking
 * fragment. Back and Up let that fragment keep itself via confirmDiscard, and every field is
 * carried across recreation in the saved Bundle.
 */
package com.nornemex.farmmanager.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.nornemex.farmmanager.R;

import java.util.Date;
import java.util.UUID;

import unnamed.ResultCallback;
import unnamed.DispatchCallback;
import unnamed.DateSelectActivity;
import unnamed.HouseListFragment;
import unnamed.House;
import unnamed.PickingAreaFragment;
import unnamed.RequestDispatcher;
import unnamed.ServiceLocatorHolder;
import unnamed.SetSettingRequest;
import unnamed.SettingKeyRequest;
import unnamed.SettingSaveResult;
import unnamed.SettingValueResult;
import unnamed.SizeFragment;

public class AreaActivity extends DateSelectActivity
    implements SizeFragment.Callback, HouseListFragment.HouseListListener {

  private static final String CURRENT_HOUSE_KEY = "PickingActivity.CurrentHouse";
  private static final String CURRENT_HOUSE_AREA_KEY = "PickingActivity.CurrentHouseArea";
  private static final String DATE_KEY = "PickingActivity.Date";
  private static final String CURRENT_HOUSE_GUID_KEY = "PickingActivity.CurrentHouseGuid";
  /**
   * Same string as CURRENT_HOUSE_KEY, and likewise the area key below matches
   * CURRENT_HOUSE_AREA_KEY, so each pair names one bundle entry.
   */
  private static final String CURRENT_HOUSE_STATE_KEY = "PickingActivity.CurrentHouse";
  private static final String CURRENT_HOUSE_AREA_STATE_KEY = "PickingActivity.CurrentHouseArea";
  private static final String USE_WINDOWS_STATE_KEY = "PickingActivity.UseWindows";
  private static final String WINDOW_AREA_STATE_KEY = "PickingActivity.WindowArea";
  /**
   * True when the house list was opened through onBack, false when opened through onConfirm.
   */
  private boolean dailyArea;
  private UUID houseGuid;
  private String houseName;
  private int houseArea;

  /**
   * Both window values are filled from stored settings by requestWindows and requestSize, and
   * updated by the change callbacks before any save completes.
   */
  private boolean useWindows;
  private double windowArea;

  @Override
  public void onInitialize(Bundle savedInstanceState) {
    // The layout must be in place before any fragment is committed into R.id.container.
    setContentView(R.layout.picking_activity);

    //Restore the activity's state here
    if (savedInstanceState != null) {
      // On recreation the fragment manager restores the fragments itself, so only the fields are
      // read back and no SizeFragment is added again.
      dailyArea =savedInstanceState.getBoolean("DailyArea", false);
      // If no date was saved, the current selectedDate millis are kept.
      selectedDate.setTime(new Date(savedInstanceState.getLong(DATE_KEY, selectedDate.getTime().getTime())));
      houseGuid = (UUID)savedInstanceState.getSerializable(CURRENT_HOUSE_GUID_KEY);
      houseName = savedInstanceState.getString((CURRENT_HOUSE_STATE_KEY));
      houseArea = savedInstanceState.getInt(CURRENT_HOUSE_AREA_STATE_KEY);
      windowArea = savedInstanceState.getDouble(WINDOW_AREA_STATE_KEY, 0.0);
      useWindows = savedInstanceState.getBoolean(USE_WINDOWS_STATE_KEY, false);
    } else {
      // First start only, and with no back-stack entry, so Up from this screen finds a count of 0
      // and finishes the activity.
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.container, new SizeFragment())
          .commit();
    }
    super.onInitialize(savedInstanceState);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override
  public void requestSize(final ResultCallback<Double> callback) {
    RequestDispatcher dispatcher = ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class);
    // Asynchronous: the callback receives the value only after the dispatcher completes, and the
    // field is cached so a later house pick can use it.
    dispatcher.dispatch(new SettingKeyRequest("WINDOW_AREA"), new DispatchCallback<SettingKeyRequest, SettingValueResult>() {
      @Override
      public void onComplete(SettingValueResult r, SettingKeyRequest rq) {
        String size = r.getValue();
        try {
          // "12.5" gives 12.5, while a null or unparsable value such as "abc" throws and falls
          // back to 0.0.
          windowArea = Double.parseDouble(size);
        } catch ( Exception e ){
          windowArea = 0.0;
        }
        callback.accept(windowArea);
      }
    });
  }

  @Override
  public void requestWindows(final ResultCallback<Boolean > callback) {
    RequestDispatcher dispatcher = ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class);
    dispatcher.dispatch(new SettingKeyRequest("USE_WINDOWS"), new DispatchCallback<SettingKeyRequest, SettingValueResult>() {
      @Override
      public void onComplete(SettingValueResult r, SettingKeyRequest rq) {
        String v = r.getValue();
        try {
          // equalsIgnoreCase takes null, so "Y" or "y" gives true and "N", null or anything else
          // gives false.
          useWindows = "Y".equalsIgnoreCase(v);
        } catch ( Exception e ) {
          useWindows = false;
        }
        callback.accept(useWindows);
      }
    });
  }

  @Override
  public void onWindowsChanged(boolean nowActive) {
    useWindows = nowActive;
    RequestDispatcher dispatcher = ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class);
    // Stored as "Y" or "N", which is the form requestWindows reads back.
    dispatcher.dispatch(new SetSettingRequest("USE_WINDOWS", nowActive? "Y" : "N"), new DispatchCallback<SetSettingRequest, SettingSaveResult>() {
      @Override
      public void onComplete(SettingSaveResult result, SetSettingRequest sourceRequest) {
        // The save result is not inspected, because the field already holds the new value.
        return;
      }
    });
  }

  @Override
  public void onSizeChanged(double newSize) {
    windowArea = newSize;
    RequestDispatcher dispatcher = ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class);
    // Double.toString writes, for example, 12.5 as "12.5", which Double.parseDouble in requestSize
    // turns back into 12.5.
    dispatcher.dispatch(new SetSettingRequest("WINDOW_AREA", Double.toString(newSize)), new DispatchCallback<SetSettingRequest, SettingSaveResult>() {
      @Override
      public void onComplete(SettingSaveResult result, SetSettingRequest sourceRequest) {
        return;
      }
    });
  }

  @Override
  public void onHouseSelected(House house) {
    houseGuid = house.getGuid();
    houseName = house.getName();
    houseArea = house.getArea();
    // Receives the window values cached at this moment, so later changes do not reach an existing
    // picking fragment.
    PickingAreaFragment fragment = PickingAreaFragment.newInstance(houseName, houseGuid, selectedDate, houseArea, useWindows, windowArea);
    // The tag is what Back and Up look up, and the back-stack entry makes a pop return to the
    // house list.
    getSupportFragmentManager().beginTransaction()
        .setCustomAnimations(R.anim.enter_anim,R.anim.exit_anim,R.anim.back_enter_anim,R.anim.back_exit_anim)
        .replace(R.id.container, fragment, "PickingAreaFragment")
        .addToBackStack(null)
        .commit();
  }

  @Override
  public void onBackPressed() {
    PickingAreaFragment f = (PickingAreaFragment)getSupportFragmentManager().findFragmentByTag("PickingAreaFragment");
    // A null result means no picking fragment is attached; a true result from confirmDiscard stops
    // the default Back handling from running.
    if ( f == null || !f.confirmDiscard() ) {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
      // With a count of 0, Up finishes the activity; otherwise the picking fragment gets first
      // chance before popBackStack().
      switch ( backStackCount ) {
        case 0:
          finish();
          return true;
        default:
          PickingAreaFragment f = (PickingAreaFragment)getSupportFragmentManager().findFragmentByTag("PickingAreaFragment");
          if ( f == null || !f.confirmDiscard() ) {
            // Pops one entry, going from picking back to the house list or from the house list
            // back to the size screen.
            getSupportFragmentManager().popBackStack();
          }
          return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Called first so the base class saves its own state alongside these fields.
    super.onSaveInstanceState(outState);
    outState.putBoolean("DailyArea", dailyArea);
    // Stored as millis to match the restore in onInitialize.
    outState.putLong(DATE_KEY, selectedDate.getTimeInMillis());
    outState.putSerializable(CURRENT_HOUSE_GUID_KEY, houseGuid);
    outState.putString(CURRENT_HOUSE_STATE_KEY, houseName);
    outState.putInt(CURRENT_HOUSE_AREA_STATE_KEY, houseArea);
    outState.putBoolean(USE_WINDOWS_STATE_KEY,useWindows);
    outState.putDouble(WINDOW_AREA_STATE_KEY, windowArea);

  }

  @Override
  public void onBack() {
    dailyArea = true;
    // Both entry points open the same list and differ only in dailyArea; the named back-stack
    // entry lets Back or Up return to the size screen.
    getSupportFragmentManager().beginTransaction().replace(R.id.container, new HouseListFragment()).addToBackStack("HouseList").commit();

  }

  @Override
  public void onConfirm() {
    dailyArea = false;
    getSupportFragmentManager().beginTransaction().replace(R.id.container, new HouseListFragment()).addToBackStack("HouseList").commit();
  }
}
