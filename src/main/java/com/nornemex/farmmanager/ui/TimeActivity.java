/*
 * Runs a timesheet flow in one container, where each screen replaces the last: a date picker, then
 * a pager over that day's schedules, then bulk or single-entry edit screens. Picking a date loads
 * the schedules into records. The clock-on picking, clock-on non-picking, clock-off and show-all
 * actions each set the mode flags and filter records into filteredRecords for the bulk list.
 * Schedules chosen there come back through showPendingRecords. onSave or applyRangeEdit then use
 * pendingRecords once, send a ClockRequest and pop two screens. A setting read at start decides
 * whether houses are loaded as filters.
 */
package com.nornemex.farmmanager.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nornemex.farmmanager.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ActionButtonsFragment;
import unnamed.Analytics;
import unnamed.BaseActivity;
import unnamed.BulkEditFragment;
import unnamed.ResultCallback;
import unnamed.DispatchCallback;
import unnamed.ClockRequest;
import unnamed.TimeSyncResult;
import unnamed.HouseListRequest;
import unnamed.DateSelectFragment;
import unnamed.DetailsPagerFragment;
import unnamed.TimeEntryEditFragment;
import unnamed.House;
import unnamed.HouseListResponse;
import unnamed.PickerSchedule;
import unnamed.RequestDispatcher;
import unnamed.ServiceLocatorHolder;
import unnamed.SettingKeyRequest;
import unnamed.SettingValueResult;
import unnamed.ShiftListFragment;
import unnamed.TimeDeleteRequest;
import unnamed.TimeDeleteResult;
import unnamed.TimeEntriesFragment;
import unnamed.TimeEntry;
import unnamed.TimeEntryFragment;
import unnamed.TimeSheetRequest;
import unnamed.TimeSheetResponse;
import unnamed.WorkTypeKind;

public class TimeActivity extends BaseActivity implements
    DateSelectFragment.DateListener,
    TimeEntryFragment.TimeEntryListener,
    ActionButtonsFragment.ActionButtonsListener,
    DetailsPagerFragment.DetailsHost,
    TimeEntriesFragment.TimeEntriesListener,
    ShiftListFragment.ShiftListener,
    BulkEditFragment.BulkEditListener,
    TimeEntryEditFragment.EntryEditListener{

  /**
   * The day's schedules from the last TimeSheetRequest response. The clock actions and
   * getItemCount loop over it without a null check, so setDate's response must arrive before they
   * run.
   */
  protected List<PickerSchedule> records;

  private RequestDispatcher recordService;
  /**
   * Starts as the moment the activity was created, and setDate replaces it. getStartTime also
   * returns it.
   */
  private Date date = new Date();
  private boolean timePerHouse;
  /**
   * Empty until the house list response arrives, which then replaces the whole list.
   */
  private List<House> filters = new ArrayList<>();
  /**
   * Each clock action turns exactly one of these three flags on and the other two off, and
   * show-all turns all three off. The flags decide which screen showPendingRecords opens and which
   * kind of period applyRangeEdit adds.
   */
  private boolean pickingMode;
  private boolean nonPickingMode;
  private boolean clockOffMode;
  /**
   * The schedule opened in onShiftSelected. saveEntry sends it and getTimeCard returns it.
   */
  private PickerSchedule currentRecord;
  private TimeEntry selectedEntry;
  /**
   * showPendingRecords sets this, and onSave or applyRangeEdit take it and clear it. Each mode
   * action also clears it at its start.
   */
  private List<PickerSchedule> pendingRecords;
  /**
   * The subset shown in the bulk list, read through getPendingRecords.
   */
  private List<PickerSchedule> filteredRecords;

  @Override
  public TimeEntry getSelectedEntry() {
    return selectedEntry;
  }

  @Override
  public List<House> getFilters() {
    return filters;
  }

  @Override
  public boolean isTimePerHouse() {
    return timePerHouse;
  }

  @Override
  public Date getDate() {
    return date;
  }

  @Override
  public void onInitialize(Bundle savedInstanceState) {
    super.onInitialize(savedInstanceState);
    this.recordService = ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class);
    setContentView(R.layout.activity_time);

    setSupportActionBar(findViewById(R.id.toolbar));
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    // The date picker is never added to the back stack, so an up press while it shows finishes the
    // activity.
    transaction.replace(R.id.container, new DateSelectFragment());
    transaction.commit();

    final SettingKeyRequest setting = new SettingKeyRequest("KioskTimePerHouse");
    this.recordService.dispatch(setting, new DispatchCallback<SettingKeyRequest, SettingValueResult>() {
      @Override
      public void onComplete(SettingValueResult result, SettingKeyRequest request) {
        // Any value other than exactly "Y", null included, turns per-house timing off and skips
        // the house fetch.
        timePerHouse = "Y".equals(result.getValue());
        if (!timePerHouse) {
          return;
        }
        // Nesting the house request in the setting callback means houses load only after the
        // setting says "Y".
        recordService.dispatch(new HouseListRequest(null, null), new DispatchCallback<HouseListRequest, HouseListResponse>() {
          @Override
          public void onComplete(HouseListResponse result, HouseListRequest request) {
            filters = result.getHouses();
          }
        });
      }
    });

    ActionBar bar = getSupportActionBar();
    if (bar != null) {
      bar.setDisplayHomeAsUpEnabled(true);
    }
    Analytics.trackEvent(getClass().getSimpleName(), "Opened");
  }


  @Override
  public void requestEntries(ResultCallback<List<PickerSchedule>> callback) {
    // Hands over records at once; this is null if no date has been picked yet.
    callback.accept(records);
  }

  @Override
  public void onShiftSelected(PickerSchedule schedule) {
    currentRecord = schedule;
    TimeEntriesFragment f = new TimeEntriesFragment();
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
    transaction.replace(R.id.container, f);
    transaction.addToBackStack(null);
    transaction.commit();
  }

  @Override
  public void onEntryUpdated(TimeEntry entry) {

  }

  @Override
  public void setDate(Date date) {
    this.date = date;
    // Each response pushes a new pager onto the back stack, so every date picked adds one screen.
    this.recordService.dispatch(new TimeSheetRequest(this.date), new DispatchCallback<TimeSheetRequest, TimeSheetResponse>() {
      @Override
      public void onComplete(TimeSheetResponse response, TimeSheetRequest request) {
        records = response.getWorkTimes();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.container, new DetailsPagerFragment());
        transaction.addToBackStack(null);
        transaction.commit();
      }
    });
  }

  @Override
  public void onSave(Date time, Integer breaks, boolean copyToTeam) {
    // Take-and-clear: a second call made before new records are shown returns at once instead of
    // sending again.
    List<PickerSchedule> records = pendingRecords;
    pendingRecords = null;
    if (records == null) {
      return;
    }
    for (PickerSchedule s : records) {
      List<TimeEntry> entries = s.getEntries();
      // Only open entries, those with no end time, get the clock-off time. Given breaks overwrite
      // the value on every entry. Example: entries 8:00–12:00 and 13:00–open, time 17:00, breaks
      // 30; the second entry ends at 17:00 and both get 30.
      for (TimeEntry e : entries) {
        if (e.getEndTime() == null) {
          e.setEndTime(time);
        }
        if (breaks != null) {
          e.setBreaks(breaks);
        }
      }
    }
    // The result is ignored, and the screens pop without waiting for it.
    recordService.dispatch(new ClockRequest(records, copyToTeam), new DispatchCallback<ClockRequest, TimeSyncResult>() {
      @Override
      public void onComplete(TimeSyncResult result, ClockRequest request) {

      }
    });
    FragmentManager fm = getSupportFragmentManager();
    // Two pops remove the edit screen and the bulk list that showFilteredRecords pushed before it.
    fm.popBackStack();
    fm.popBackStack();

  }

  @Override
  public synchronized void applyRangeEdit(Date fromTime, Date toTime, int breakTime, boolean copyToTeam, House house) {
    // Same take-and-clear as in onSave, so a second call does nothing.
    List<PickerSchedule> records = pendingRecords;
    pendingRecords = null;
    if (records == null) {
      return;
    }
    for (PickerSchedule s : records) {
      // In picking mode the period is tied to the given house, and in non-picking mode it has no
      // house. With neither flag on, the schedules are sent unchanged.
      if (this.pickingMode) {
        s.addHousePeriod(fromTime, toTime, breakTime, house);
      } else if (this.nonPickingMode) {
        s.addPeriod(fromTime, toTime, breakTime);
      }
    }
    recordService.dispatch(new ClockRequest(records, copyToTeam), new DispatchCallback<ClockRequest, TimeSyncResult>() {
      @Override
      public void onComplete(TimeSyncResult result, ClockRequest request) {

      }
    });
    FragmentManager fm = getSupportFragmentManager();
    fm.popBackStack();
    fm.popBackStack();
  }

  @Override
  public void showPendingRecords(List<PickerSchedule> records) {
    // With no mode set, as after onShowAllEntries, no screen opens. The records still stay pending
    // until the next action clears them.
    pendingRecords = records;
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
    if (this.pickingMode || this.nonPickingMode) {
      // TimeEntryEditFragment reads getSelectedEntry. A null here marks a bulk range edit, as opposed
      // to the single-entry edit opened from onEntrySelected.
      selectedEntry=null;
      transaction.replace(R.id.container, new TimeEntryEditFragment());
    } else if (this.clockOffMode) {
      // Clock-off opens the time screen, whose onSave closes the open entries.
      transaction.replace(R.id.container, new TimeEntryFragment());
    } else {
      return;
    }

    // The early return above leaves the transaction uncommitted, so nothing changes on screen.
    transaction.addToBackStack(null);
    transaction.commit();
  }

  @Override
  public void onEntryDeleted(TimeEntry selectedEntry) {
    // The result is ignored, and records is not updated here.
    recordService.dispatch(new TimeDeleteRequest(selectedEntry), new DispatchCallback<TimeDeleteRequest, TimeDeleteResult>() {
      @Override
      public void onComplete(TimeDeleteResult result, TimeDeleteRequest request) {

      }
    });
  }

  @Override
  public void onEntrySelected(TimeEntry entry) {
    // A non-null selection tells TimeEntryEditFragment this is a single-entry edit.
    this.selectedEntry = entry;
    TimeEntryEditFragment f = new TimeEntryEditFragment();
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
    transaction.replace(R.id.container, f);
    transaction.addToBackStack(null);
    transaction.commit();
    Analytics.trackEvent(getClass().getSimpleName(), "EditRecord.Show");
  }

  @Override
  public void saveEntry(TimeEntry entry) {
    // The entry argument is not read. What gets sent is the whole schedule opened in
    // onShiftSelected, with copy-to-team off.
    List<PickerSchedule> records = new ArrayList<>();
    records.add(currentRecord);
    recordService.dispatch(new ClockRequest(records, false), new DispatchCallback<ClockRequest, TimeSyncResult>() {
      @Override
      public void onComplete(TimeSyncResult result, ClockRequest request) {

      }
    });
    FragmentManager fm = getSupportFragmentManager();
    // A single pop, since this edit screen sits directly above the entries list.
    fm.popBackStack();
    Analytics.trackEvent(getClass().getSimpleName(), "EditRecord.Save");
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // An empty back stack means the date picker is showing, so up closes the activity; otherwise
      // up acts like back.
      if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
        finish();
      } else {
        getSupportFragmentManager().popBackStack();
      }

      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public Date getStartTime() {
    return this.date;
  }


  @Override
  public void onClockOnPicking() {
    pendingRecords = null;
    this.clockOffMode = false;
    this.pickingMode = true;
    this.nonPickingMode = false;
    List<PickerSchedule> result = new ArrayList<>();
    for (PickerSchedule s : this.records) {
      // Keeps schedules with no assignment or a Picking assignment. Example: a picker with no
      // assignment is kept, while one assigned to a non-Picking kind is skipped.
      if (s.getPicker().getAssignment() != null && s.getPicker().getAssignment().getKind() != WorkTypeKind.Picking) {
        continue;
      }
      result.add(s);
    }
    showFilteredRecords(result);
    Analytics.trackEvent(getClass().getSimpleName(), "ClockOnPicking");
  }

  private void showFilteredRecords(List<PickerSchedule> result) {
    this.filteredRecords = result;
    BulkEditFragment f = new BulkEditFragment();
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
    transaction.replace(R.id.container, f);
    transaction.addToBackStack(null);
    transaction.commit();
  }

  @Override
  public void onClockOnNonPicking() {
    pendingRecords = null;
    this.clockOffMode = false;
    this.pickingMode = false;
    this.nonPickingMode = true;
    List<PickerSchedule> result = new ArrayList<>();
    for (PickerSchedule s : this.records) {
      // Needs an assignment whose kind, or whose parent's kind, is not Picking. A Picking
      // assignment under a non-Picking parent therefore shows in both the picking and non-picking
      // lists, while no assignment shows only in picking.
      if (s.getPicker().getAssignment() != null && (s.getPicker().getAssignment().getKind() != WorkTypeKind.Picking
          || (s.getPicker().getAssignment().getParent() != null && s.getPicker().getAssignment().getParent().getKind() != WorkTypeKind.Picking))) {
        result.add(s);
      }
    }
    showFilteredRecords(result);
    Analytics.trackEvent(getClass().getSimpleName(), "ClockOnNonPicking");
  }

  @Override
  public void onClockOff() {
    pendingRecords = null;
    this.clockOffMode = true;
    this.pickingMode = false;
    this.nonPickingMode = false;
    List<PickerSchedule> result = new ArrayList<>();
    for (PickerSchedule s : this.records) {
      List<TimeEntry> entries = s.getEntries();
      // The break adds a schedule once, on its first open entry, even when several entries are
      // open.
      for (TimeEntry e : entries) {
        if (e.getEndTime() == null) {
          result.add(s);
          break;
        }
      }
    }
    showFilteredRecords(result);
    Analytics.trackEvent(getClass().getSimpleName(), "ClockOff");
  }

  @Override
  public void onShowAllEntries() {
    pendingRecords = null;
    this.clockOffMode = false;
    this.pickingMode = false;
    this.nonPickingMode = false;
    List<PickerSchedule> result = new ArrayList<>();
    for (PickerSchedule s : this.records) {
      List<TimeEntry> entries = s.getEntries();
      // Schedules with no entries are left out.
      if (entries.size() > 0) {
        result.add(s);
      }
    }
    showFilteredRecords(result);
  }

  @Override
  public int getItemCount() {
    //1 while at least one entry is still clocked on, else 0
    for (PickerSchedule s : records) {
      for (TimeEntry e : s.getEntries()) {
        if (e.getEndTime() == null) {
          return 1;
        }
      }
    }
    return 0;
  }

  @Override
  public List<PickerSchedule> getPendingRecords() {
    // Never returns null; before any filter it returns a new empty list.
    return filteredRecords == null ? new ArrayList<PickerSchedule>() : filteredRecords;
  }

  @Override
  public PickerSchedule getTimeCard() {
    return currentRecord;
  }

  @Override
  public void onAddEntry() {
  }
}
